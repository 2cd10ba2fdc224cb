/*
 * Keeps TradeOrderStockControllerV2's behaviour and changes only prepareView, which stores a new
 * DaqTradeOrderStockViewV2 built from mContext in mView.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djmodetrade2.controller.stock.TradeOrderStockControllerV2;

public class DaqTradeOrderStockControllerV2 extends TradeOrderStockControllerV2 {

    public DaqTradeOrderStockControllerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new DaqTradeOrderStockViewV2(mContext);
    }

}
