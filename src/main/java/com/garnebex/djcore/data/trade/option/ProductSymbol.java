/*
 * Pair of a symbol ID and a month with no setters, as held in StrikePriceRow's call and put lists.
 */
package com.garnebex.djcore.data.trade.option;

public class ProductSymbol {
    private String mSymbolID;
    private String mMonth;

    /**
     * Leaves both values null.
     */
    public ProductSymbol() {
    }

    public ProductSymbol(String mSymbolID, String mMonth) {
        this.mSymbolID = mSymbolID;
        this.mMonth = mMonth;
    }

    public String getSymbolID() {
        return mSymbolID;
    }

    public String getMonth() {
        return mMonth;
    }
}
