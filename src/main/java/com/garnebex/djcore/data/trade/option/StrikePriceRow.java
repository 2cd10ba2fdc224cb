/*
 * One exercise price with ordered lists of call and put ProductSymbol entries.
 */
package com.garnebex.djcore.data.trade.option;

import java.util.ArrayList;
import java.util.List;

public class StrikePriceRow {
    private String mExPrice;//行使價
    private List<ProductSymbol> mCallProductList = new ArrayList<ProductSymbol>();
    private List<ProductSymbol> mPutProductList = new ArrayList<ProductSymbol>();

    public StrikePriceRow() {
    }

    public void setExPrice(String mExPrice) {
        this.mExPrice = mExPrice;
    }

    public String getExPrice() {
        return mExPrice;
    }

    /**
     * An index of -1 appends. Any other value inserts at that position and shifts later entries
     * right, so it must lie from 0 to the list size or ArrayList throws IndexOutOfBoundsException.
     * Example: with [a, b] and c, index 0 gives [c, a, b] and -1 gives [a, b, c].
     */
    public void addCallProduct(int index_, ProductSymbol p_) {
        if (index_ != -1)
            mCallProductList.add(index_, p_);
        else
            mCallProductList.add(p_);
    }

    public List<ProductSymbol> getCallProductList() {
        return mCallProductList;
    }

    /**
     * Uses the same index rule as addCallProduct, applied to the put list.
     */
    public void addPutProduct(int index_, ProductSymbol p_) {
        if (index_ != -1)
            mPutProductList.add(index_, p_);
        else
            mPutProductList.add(p_);
    }

    public List<ProductSymbol> getPutProductList() {
        return mPutProductList;
    }
}
