/*
 * List entry for the add-account row. Its type 2 selects the add-account layout and holder in
 * AccountListAdapter, and its title depends on the account type it was built with.
 */
package com.garnebex.djcoreapp.controller.trade.accountlist;

import android.content.Context;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.AccountType;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;

public class AddAccountItem implements ItemType {
    private AccountType mAccountType;

    public AddAccountItem(AccountType pAccountType) {
        this.mAccountType = pAccountType;
    }

    @Override
    public int getType() {
        return 2;
    }

    public String getTitle(Context pContext) {
        String title = null;

        // Only the real and simulated types have a title; any other type yields null.
        if (AccountType.RealAccount == mAccountType) {
            title = pContext.getString(AppResources.StringRes.string_trade_account_addRealAccount);
        } else if (AccountType.SimAccount == mAccountType) {
            title = pContext.getString(AppResources.StringRes.string_trade_account_addSimAccount);
        }

        return title;
    }
}
