/*
 * Builds a controller that shows a multi-strategy option order view: prepareView creates the view
 * and addViewToParent attaches it to this controller, so prepareView has to run first. Account
 * changes and disposal are passed to the base class, while the visibility, symbol, event and data
 * hooks do nothing.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.option.v3;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderController;

public class DaqTradeOrderOptionMultiControllerV3 extends AbsBaseTradeOrderController {

    private static final boolean ENABLE_OPTION_STRATEGY_ORDER = true;

    public DaqTradeOrderOptionMultiControllerV3(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    @Override
    protected void prepareView() {
        // Each call builds a fresh view and replaces any earlier mView reference.
        mView = new DaqTradeOrderOptionMultiStrategyViewV3(mContext);
    }

    @Override
    public void onDispose() {
        super.onDispose();
    }


    @Override
    public void onAccountChanged(boolean isAccountNameChanged, TradeAccount tradeAccount) {
        super.onAccountChanged(isAccountNameChanged,tradeAccount);
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
    }

    @Override
    protected void addViewToParent() {
        // Attaches whatever mView holds at this moment.
        this.addView(mView);
    }

    @Override
    protected void initData() {

    }

    @Override
    public void onSymbolDataChanged(SymbolQuery query) {

    }


    @Override
    public void onEvent(Object object, Object type) {

    }

    @Override
    public void onEventWithData(Object object, String type, String data) {

    }

    @Override
    public String getRequestTDateID() {
        // No trade date ID is supplied, so callers receive null.
        return null;
    }
}
