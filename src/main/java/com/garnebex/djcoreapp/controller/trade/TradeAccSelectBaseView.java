/*
 * Base for the account-selection panels. The constructor stores the contract, then calls loadItems
 * and initView in that order, so subclasses build their data before inflating the views that use
 * it. Subclass field initializers have not yet run during these two calls.
 */
package com.garnebex.djcoreapp.controller.trade;

import android.content.Context;
import android.view.KeyEvent;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.garnebex.djcore.base.callbacks.KeyEventListener;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcoreview.widget.button.XButton;

@Deprecated
public abstract class TradeAccSelectBaseView extends LinearLayout implements KeyEventListener, TradeKeyEventHandler {

    protected TradeAccViewContract mTradeAccManager;
    protected ListView mSecurityListView;
    protected XButton mCloseBtn;

    public TradeAccSelectBaseView(Context context, TradeAccViewContract tradeAccManager) {
        super(context, null);
        mTradeAccManager = tradeAccManager;
        loadItems();
        initView();
    }

    protected abstract void loadItems();

    protected abstract void initView();

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        return false;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is consumed on key up: listening stops and the contract refreshes its accounts. Key
        // down is never consumed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            EventBus.unregister("CALLBACK_KEYEVENT", this);
            mTradeAccManager.refreshAccounts();
            return true;
        }
        return false;
    }

    @Override
    public abstract void setRegisterKeyEvent(boolean isRegister);
}
