/*
 * Single-leg futures controller whose prepareView installs a DaqTradeOrderFutureSingleViewV2 as
 * its view, built through that view's one-argument constructor.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.future;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djmodetrade2.controller.fo.TradeOrderFutureSingleControllerV2;

public class DaqTradeOrderFutureSingleControllerV2 extends TradeOrderFutureSingleControllerV2 {

    public DaqTradeOrderFutureSingleControllerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new DaqTradeOrderFutureSingleViewV2(mContext);
    }
}
