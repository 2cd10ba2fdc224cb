/*
 * Keeps every inherited behaviour of TradeOrderEmgControllerV2 except prepareView, which stores a
 * new DaqTradeOrderEmgViewV2 built from mContext in mView.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.emgstock;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djmodetrade2.controller.stock.TradeOrderEmgControllerV2;

public class DaqTradeOrderEmgControllerV2 extends TradeOrderEmgControllerV2 {

    public DaqTradeOrderEmgControllerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new DaqTradeOrderEmgViewV2(mContext);
    }

}
