/*
 * Groups the text fields for one bid/ask row: a BAColorTextField price for each side plus a
 * displayed size and a size per side, and four field ID strings, all public for direct reading and
 * writing.
 */
package com.garnebex.djcoreview.chart.data.model;

import com.garnebex.djcore.field.BAColorTextField;
import com.garnebex.djcore.field.TextField;

public class BidAskItem {

    /**
     * Placeholder from the private constructor, so every field, IDs included, is null.
     */
    public static final BidAskItem Empty = new BidAskItem();

    public TextField mShowBidSize;
    public BAColorTextField mBidPrice;
    public TextField mBidSize;
    public TextField mShowAskSize;
    public BAColorTextField mAskPrice;
    public TextField mAskSize;

    public String mBidFieldID;
    public String mAskFieldID;
    public String mBidSizeFieldID;
    public String mAskSizeFieldID;

    /**
     * Parameter order differs from field order: both prices first, then each side's displayed size
     * followed by its size.
     */
    public BidAskItem(BAColorTextField mBidPrice,
                      BAColorTextField mAskPrice,
                      TextField mShowBidSize,
                      TextField mBidSize,
                      TextField mShowAskSize,
                      TextField mAskSize) {
        this.mBidPrice = mBidPrice;
        this.mAskPrice = mAskPrice;
        this.mShowBidSize = mShowBidSize;
        this.mBidSize = mBidSize;
        this.mShowAskSize = mShowAskSize;
        this.mAskSize = mAskSize;
        this.mBidFieldID = "";
        this.mAskFieldID = "";
        this.mBidSizeFieldID = "";
        this.mAskSizeFieldID = "";
    }

    private BidAskItem() {
        super();
    }

}
