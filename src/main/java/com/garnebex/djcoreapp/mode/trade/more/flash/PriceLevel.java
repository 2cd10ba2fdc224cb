/*
 * Mutable holder for one price level: a numeric price and its order-price text, bid and ask
 * quantities in several match forms, and per-side lists of PlainOptions rows, which the
 * constructor creates empty.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash;

import java.util.ArrayList;
import java.util.List;

import com.garnebex.djcoretrade.plain.query.PlainOptions;

public class PriceLevel {

    public double mPrice;
    public String mOrderPrice;
    public int mBidQtyCurrent;
    public int mBidQtyCurrentRemoveMatch;
    public int mBidQtyTotalMatch;
    public int mBidQtySingleMatch;
    public int mAskQtyCurrent;
    public int mAskQtyCurrentRemoveMatch;
    public int mAskQtyTotalMatch;
    public int mAskQtySingleMatch;

    public List<PlainOptions> mBidOrderRowList;
    public List<PlainOptions> mAskOrderRowList;

    public PriceLevel() {
        super();
        mBidOrderRowList = new ArrayList<>();
        mAskOrderRowList = new ArrayList<>();
    }
}
