/*
 * Drives a DaqTradeOrderEmgViewV3 on top of AbsBaseTradeOrderController: prepareView creates the
 * view, addViewToParent adds it as this controller's own child, and symbol changes are forwarded
 * to it. The event callbacks, initData and visibility changes do nothing, and getRequestTDateID
 * supplies no trade-date ID.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.emgstock.v3;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;

public class DaqTradeOrderEmgControllerV3 extends AbsBaseTradeOrderController {

    public DaqTradeOrderEmgControllerV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new DaqTradeOrderEmgViewV3(mContext);
    }

    @Override
    protected void addViewToParent() {
        addView(mView);
    }

    @Override
    public void onSymbolDataChanged(SymbolQuery symbolQuery) {
        // The query is passed through unchanged, and mView is used without a check, so prepareView
        // must have run before any symbol change arrives.
        mView.onSymbolSelected(symbolQuery);
    }

    @Override
    public String getRequestTDateID() {
        return null;
    }

    @Override
    protected void initControllers() {
        super.initControllers();
    }

    @Override
    public void onEvent(Object eventType, Object eventData) {
    }

    @Override
    public void onEventWithData(Object arg0, String arg1, String arg2) {}

    @Override
    protected void initData() {}

    @Override
    protected void onVisibilityChanged(boolean isVisibility) {
    }
}
