/*
 * Future controller for multi mode: prepareView creates a TradeOrderFutureMultiViewV2 and
 * addViewToParent adds it as this layout's child. All other work comes from the base controller.
 * The data, visibility and event hooks do nothing here, and getRequestTDateID returns null.
 */
package com.garnebex.djmodetrade2.controller.fo;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;
import com.garnebex.djmodetrade2.view.fo.future.TradeOrderFutureMultiViewV2;

public class TradeOrderFutureMultiControllerV2 extends AbsBaseTradeOrderController {


    public TradeOrderFutureMultiControllerV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void prepareView() {

        // Runs from setTradeType before initControllers, which needs this view.
        mView = new TradeOrderFutureMultiViewV2(mContext);

    }

    @Override
    public void onDispose() {
        super.onDispose();
    }

    @Override
    public void onAccountChanged(boolean isUITrigger, TradeAccount tradeAccount) {  super.onAccountChanged(isUITrigger, tradeAccount);   }


    @Override
    public void onSymbolDataChanged(SymbolQuery symbolData) {

    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void addViewToParent() {
        // Called from initView after the view has registered its receivers.
        addView(mView);
    }

    @Override
    public void onEvent(Object sender, Object eventData) {

    }

    @Override
    public void onEventWithData(Object sender, String cmd, String data) {

    }

    @Override
    public String getRequestTDateID() {
        return null;
    }
}
