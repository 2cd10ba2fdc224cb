/*
 * Stock order controller: prepareView builds a TradeOrderStockViewV2 into mView, addViewToParent
 * attaches it through attachStockView, and each symbol change is passed to the view's
 * onSymbolSelected. Event handlers, visibility changes and data initialisation are left empty, and
 * no trade-date request ID is given. A subclass can swap the view by overriding prepareView alone.
 */
package com.garnebex.djmodetrade2.controller.stock;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;
import com.garnebex.djmodetrade2.view.stockemg.stock.TradeOrderStockViewV2;

/**
 *
 * 現股 Controller
 */
public class TradeOrderStockControllerV2 extends AbsBaseTradeOrderController {

    public TradeOrderStockControllerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new TradeOrderStockViewV2(mContext);
    }

    /**
     * Attaches whatever prepareView put into mView, so that view must already have been built.
     */
    @Override
    protected void addViewToParent() {
        attachStockView();
    }

    @Override
    public String getRequestTDateID() {
        return null;
    }

    @Override
    public void onSymbolDataChanged(SymbolQuery symbolData) {
        mView.onSymbolSelected(symbolData);
    }

    @Override
    protected void onVisibilityChanged(boolean shouldAnimate) {
    }

    @Override
    protected void initData() {
    }

    private void attachStockView() {
        addView(mView);
    }

    @Override
    public void onEvent(Object sender, Object event) {

    }

    @Override
    public void onEventWithData(Object sender, String event, String data) {

    }
}
