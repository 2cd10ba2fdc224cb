/*
 * Simulated-account screen built on AccountListView. It creates a SimAccountPresenter and sets the
 * add button's label and click action; layout and item handling come from the parent.
 */
package com.garnebex.djcoreapp.controller.trade.account.manage.list.sim;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.ViewController;
import com.garnebex.djcoreapp.controller.trade.accountlist.AccountListContract;
import com.garnebex.djcoreapp.controller.trade.accountlist.AccountListView;

/**
 * 模擬交易帳戶集合View
 */
@SuppressWarnings("WeakerAccess")
public class SimAccountView extends AccountListView {

    @Override
    protected AccountListContract.AccountPresenter createPresenter(AccountListContract.AccountView view) {
        return new SimAccountPresenter(view);
    }

    public SimAccountView(Context context, ViewGroup container, ViewController viewController) {
        super(context, container, viewController);
    }

    @Override
    protected void initAddAccountView(TextView addAccountTextView) {
        addAccountTextView.setText(AppResources.StringRes.string_trade_account_addSimAccount);
        addAccountTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clicking opens group selection through the view controller by key, with no extra
                // data.
                mViewController.addAnimation("TRADE_ACC_SELECT_GROUP", null);
            }
        });
    }

}
