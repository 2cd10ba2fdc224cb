/*
 * Hosts the multi-leg option order view: prepareView creates a TradeOrderOptionMultiView and
 * addViewToParent attaches it to this controller. The event, symbol and visibility callbacks are
 * empty, so symbol changes stop here. Disposal and account changes pass straight to the base
 * class, and getRequestTDateID gives null.
 */
package com.garnebex.djmodetrade2.controller.fo.option;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;
import com.garnebex.djmodetrade2.view.fo.option.TradeOrderOptionMultiView;

public class TradeOrderOptionMultiController extends AbsBaseTradeOrderController {

    public TradeOrderOptionMultiController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {
        // addViewToParent adds whatever mView holds, so it relies on this having run first.
        mView = new TradeOrderOptionMultiView(mContext);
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
    public void onDispose() {
        super.onDispose();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {

    }

    @Override
    public void onSymbolDataChanged(SymbolQuery symbolData) {

    }


    @Override
    public void onAccountChanged(final boolean accountSwitching, TradeAccount account) {
        // No multi-leg handling of its own; only the base class reacts to the account.
        super.onAccountChanged(accountSwitching, account);
    }
}
