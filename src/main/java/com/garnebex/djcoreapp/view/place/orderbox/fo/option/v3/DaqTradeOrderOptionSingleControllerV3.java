/*
 * Hosts the single-leg option order view inside the trade-order controller framework. prepareView
 * creates a DaqTradeOrderOptionSingleViewV3 in the inherited mView, and addViewToParent attaches
 * that same field, so prepareView has to run first. Disposal and account changes are passed
 * straight to the base class. Visibility, data init, events and symbol changes are ignored here,
 * and getRequestTDateID supplies no trading-date request ID.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option.v3;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;

public class DaqTradeOrderOptionSingleControllerV3 extends AbsBaseTradeOrderController {
    public DaqTradeOrderOptionSingleControllerV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new DaqTradeOrderOptionSingleViewV3(mContext);
    }

    @Override
    public void onDispose() {
        super.onDispose();
    }

    @Override
    public void onAccountChanged(boolean isUserInit, TradeAccount account) {
        super.onAccountChanged(isUserInit, account);
    }

    @Override
    protected void addViewToParent() {
        addView(mView);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {

    }

    @Override
    protected void initData() {

    }

    @Override
    public String getRequestTDateID() {
        return null;
    }

    @Override
    public void onEventWithData(Object source, String event, String data) {

    }

    @Override
    public void onEvent(Object source, Object event) {

    }

    @Override
    public void onSymbolDataChanged(SymbolQuery symbolData) {

    }
}
