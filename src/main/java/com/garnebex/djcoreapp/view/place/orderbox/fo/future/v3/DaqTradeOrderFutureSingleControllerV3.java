/*
 * Wires a futures order controller to its single-symbol order view. prepareView creates a
 * DaqTradeOrderFutureSingleViewV3 into mView, and addViewToParent attaches that same mView, so
 * mView must be set before it is added. Disposal and account changes forward to the base
 * controller, and the other callbacks are empty.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.future.v3;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;

public class DaqTradeOrderFutureSingleControllerV3 extends AbsBaseTradeOrderController {

    public DaqTradeOrderFutureSingleControllerV3(Context mContext, AttributeSet attrs) {
        super(mContext, attrs);
    }

    @Override
    protected void prepareView() {
        mView = new DaqTradeOrderFutureSingleViewV3(mContext);
    }

    @Override
    protected void onVisibilityChanged(boolean visibility) {

    }

    @Override
    public void onDispose() {
        super.onDispose();
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onSymbolDataChanged(SymbolQuery symbolData) {

    }

    @Override
    public void onAccountChanged(boolean refresh, TradeAccount account) {
        super.onAccountChanged(refresh, account);
    }

    @Override
    public void onEvent(Object source, Object data) {

    }

    @Override
    public void onEventWithData(Object source, String tag, String data) {

    }

    @Override
    protected void addViewToParent() {
        addView(mView);
    }

    @Override
    public String getRequestTDateID() {
        // Returns null, so this controller supplies no trade-date request ID.
        return null;
    }
}
