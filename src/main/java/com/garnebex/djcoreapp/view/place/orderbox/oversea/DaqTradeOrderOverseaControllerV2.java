/*
 * Oversea V2 controller that differs from its parent only in prepareView, which supplies a
 * DaqTradeOrderOverseaViewV2 as mView.
 */
package com.garnebex.djcoreapp.view.place.orderbox.oversea;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djmodetrade2.controller.oversea.TradeOrderOverseaControllerV2;

public class DaqTradeOrderOverseaControllerV2 extends TradeOrderOverseaControllerV2 {

    public DaqTradeOrderOverseaControllerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new DaqTradeOrderOverseaViewV2(mContext);
    }
}
