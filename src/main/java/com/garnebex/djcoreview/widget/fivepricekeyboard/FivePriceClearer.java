/*
 * Resets the bid and ask sides of a five-price display to a "0" count and a "-" price with zero
 * values, clearing bid before ask.
 */
package com.garnebex.djcoreview.widget.fivepricekeyboard;

import android.widget.TextView;

public class FivePriceClearer {

    /**
     * All four fields are package-private and used without null checks, so they must be assigned
     * before clear runs.
     */
    FivePriceButtonV2 mBidButton;
    FivePriceButtonV2 mAskButton;
    TextView mBidCountTextView;
    TextView mAskCountTextView;

    public void clear() {
        clearBid();
        clearAsk();
    }

    void clearBid() {
        mBidCountTextView.setText("0");
        mBidButton.update("-", 0, 0);
        mBidButton.setEmpty();
    }

    void clearAsk() {
        mAskCountTextView.setText("0");
        mAskButton.update("-", 0, 0);
        mAskButton.setEmpty();
    }
}
