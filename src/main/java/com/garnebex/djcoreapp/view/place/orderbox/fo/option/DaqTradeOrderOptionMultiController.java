/*
 * Multi-leg option controller whose only change is building DaqTradeOrderOptionMultiView, in the
 * controller's context, as its mView.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djmodetrade2.controller.fo.option.TradeOrderOptionMultiController;

public class DaqTradeOrderOptionMultiController extends TradeOrderOptionMultiController {
    public DaqTradeOrderOptionMultiController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new DaqTradeOrderOptionMultiView(mContext);
    }
}
