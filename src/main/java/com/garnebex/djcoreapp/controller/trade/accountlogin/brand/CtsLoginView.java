/*
 * Login screen that uses its own layout and adds one open-account button to the shared login view.
 * The button's click starts the inherited account registration flow.
 */
package com.garnebex.djcoreapp.controller.trade.accountlogin.brand;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.accountlogin.TradeAccountLoginView;

/**
 * account login view with an open-account button
 */
public class CtsLoginView extends TradeAccountLoginView {

    public CtsLoginView(Context context, ViewController controller) {
        super(context, controller);
    }

    @Override
    protected int getLayoutRes() {
        return AppResources.LayoutRes.layout_trade_account_login_cts;
    }

    @Override
    protected void initTitleBar() {
        // The base setup must run first, because the layout's views and the shared listeners are
        // found there.
        super.initTitleBar();
        initOpenAccountButton();
    }

    //開戶
    private void initOpenAccountButton() {
        // This view is looked up by an ID that must exist in this class's layout. findViewById
        // returns null if the layout lacks it, and setting the listener would then fail.
        TextView button = findViewById(AppResources.IdRes.id_trade_account_login_openAccountTextView);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openAccountRegistration();
            }
        });
    }
}
