/*
 * Represents one strike price row, mapping each month to the call and put symbols listed for that
 * strike.
 */
package com.garnebex.djcoretrade.dataagent.model;

import com.garnebex.djcore.data.trade.option.ProductSymbol;
import com.garnebex.djcore.data.trade.option.StrikePriceRow;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class OptionChain {

    private final static int FIELD_EXERCISE=1;
    private final static int FIELD_CALLPRODUCT=2;
    private final static int FIELD_PUTPRODUCT=3;
    private final static int FIELD_CALLPRICE =4;
    private final static int FIELD_PUTPRICE =5;

    //履約價
    private String mExercise;

    private Map<String ,Object> mCallPrices;
    private Map<String ,Object> mPutPrices;

    private Map<String ,OptionSymbol> mCallProducts;
    private Map<String ,OptionSymbol> mPutProducts;

    /**
     * A null row returns early and leaves the strike and both product maps null, so the product
     * getters must not be called on such a chain.
     */
    public OptionChain(StrikePriceRow strikePriceRow) {
        if(strikePriceRow == null){
            return;
        }
        mExercise = strikePriceRow.getExPrice();
        mCallProducts = buildProducts(strikePriceRow.getCallProductList());
        mPutProducts = buildProducts(strikePriceRow.getPutProductList());
    }

    /**
     * Keys each product by its month; when two products share a month, the later one in the list
     * replaces the earlier one. A null list gives an empty map.
     */
    private Map<String ,OptionSymbol> buildProducts(List<ProductSymbol> list) {
        Map<String ,OptionSymbol> map = new HashMap<>();
        if(list != null) {
            for (ProductSymbol row : list) {
                OptionSymbol symbol = new OptionSymbol(row.getSymbolID(), row.getMonth());
                map.put(row.getMonth(), symbol);
            }
        }
        return map;
    }

    public String getExercise() {
        return mExercise;
    }

    /**
     * Returns null when no call is listed for that month.
     */
    public OptionSymbol getCallProduct(String key) {
        return mCallProducts.get(key);
    }

    public OptionSymbol getPutProduct(String key) {
        return mPutProducts.get(key);
    }


}
