/*
 * Option contract data that adds a list of strike price rows to BaseContract and exposes a public
 * readiness setter.
 */
package com.garnebex.djcore.data.trade.option;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides full contract data
 */
public class FullOptionData extends BaseContract implements IOptionContract {

    private List<StrikePriceRow> mFullOptProductRowList = new ArrayList<StrikePriceRow>();

    public void setReady(boolean isReady_) {
        mIsReady = isReady_;
    }

    /**
     * Appends rows in call order, and getFullOptProductRowList returns that same live list.
     */
    public void addFullOptProductRow(StrikePriceRow c_) {
        mFullOptProductRowList.add(c_);
    }

    @Override
    public List<StrikePriceRow> getFullOptProductRowList() {
        return mFullOptProductRowList;
    }

}
