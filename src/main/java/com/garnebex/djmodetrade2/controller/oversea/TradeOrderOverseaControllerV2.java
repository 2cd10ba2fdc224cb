/*
 * Hosts the second overseas order view: prepareView creates a TradeOrderOverseaViewV2 and
 * addViewToParent attaches it. Unlike the option controllers, it sends symbol changes on to its
 * view; the other event and visibility callbacks are empty.
 */
package com.garnebex.djmodetrade2.controller.oversea;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;
import com.garnebex.djmodetrade2.view.oversea.TradeOrderOverseaViewV2;

public class TradeOrderOverseaControllerV2 extends AbsBaseTradeOrderController {

    public TradeOrderOverseaControllerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new TradeOrderOverseaViewV2(mContext);
    }

    @Override
    protected void addViewToParent() {
        addView(mView);
    }

    @Override
    protected void initData() {

    }

    @Override
    public String getRequestTDateID() {
        return null;
    }

    @Override
    public void onEvent(Object evtId, Object data) {

    }

    @Override
    public void onEventWithData(Object evtId, String data, String symbolData) {

    }

    @Override
    protected void onVisibilityChanged(boolean visible) {

    }

    @Override
    protected void initControllers() {
        // Adds nothing to the base controller setup.
        super.initControllers();
    }

    @Override
    public void onSymbolDataChanged(SymbolQuery symbolData) {
        // Calls the view without a null check, so prepareView must already have set mView; the
        // container has filtered out symbols with no id before calling this.
        mView.onSymbolSelected(symbolData);
    }
}
