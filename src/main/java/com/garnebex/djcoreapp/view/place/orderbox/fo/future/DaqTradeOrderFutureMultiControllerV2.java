/*
 * Multi-leg futures controller whose prepareView installs a DaqTradeOrderFutureMultiViewV2 as its
 * view, created from the controller's context.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.future;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djmodetrade2.controller.fo.TradeOrderFutureMultiControllerV2;

public class DaqTradeOrderFutureMultiControllerV2 extends TradeOrderFutureMultiControllerV2 {


    public DaqTradeOrderFutureMultiControllerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new DaqTradeOrderFutureMultiViewV2(mContext);
    }
}
