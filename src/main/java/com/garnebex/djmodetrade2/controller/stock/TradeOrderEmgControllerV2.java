/*
 * A controller for emerging-stock orders that builds a TradeOrderEmgViewV2 as its view, attaches
 * it directly and forwards each symbol change to that view's onSymbolSelected; its event handlers,
 * visibility hook and data initialisation do nothing.
 */
package com.garnebex.djmodetrade2.controller.stock;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;
import com.garnebex.djmodetrade2.view.stockemg.emg.TradeOrderEmgViewV2;

public class TradeOrderEmgControllerV2 extends AbsBaseTradeOrderController {

    public TradeOrderEmgControllerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new TradeOrderEmgViewV2(mContext);
    }

    @Override
    protected void addViewToParent() {
        addView(mView);
    }

    /**
     * Returns null, so this controller supplies no trade-date request ID.
     */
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

    /**
     * Only delegates to the base class and adds no controllers of its own.
     */
    @Override
    protected void initControllers() {
        super.initControllers();
    }

    @Override
    public void onEvent(Object sender, Object event) {

    }

    @Override
    public void onEventWithData(Object sender, String event, String data) {

    }
}
