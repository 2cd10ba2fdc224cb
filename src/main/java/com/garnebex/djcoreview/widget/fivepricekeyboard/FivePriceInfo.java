package com.garnebex.djcoreview.widget.fivepricekeyboard;

import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;

public class FivePriceInfo {
    /**
     * These defaults mean a new instance reports a None side and type and a "-" price until a
     * setter runs.
     */
    private OrderSide mBS = OrderSide.None;
    private PriceType mPT = PriceType.None;
    private String mPrice = "-";

    public void setBuySell(final OrderSide buySell) {
        mBS = buySell;
    }

    public void setPriceType(final PriceType priceType) {
        mPT = priceType;
    }

    /**
     * The price is kept as display text, stored exactly as passed.
     */
    public void setPrice(final String price) {
        mPrice = price;
    }

    public PriceType getPriceType() {
        return mPT;
    }

    public String getPrice() {
        return mPrice;
    }
}
