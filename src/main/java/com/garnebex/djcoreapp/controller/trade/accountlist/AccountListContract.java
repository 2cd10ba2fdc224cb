/*
 * Pairs the presenter and view interfaces of the trade account list. The view forwards lifecycle
 * calls and taps to the presenter, which loads the items and hands them back through showAccounts
 * or asks for a redraw.
 */
package com.garnebex.djcoreapp.controller.trade.accountlist;

import com.garnebex.djcoreapp.controller.trade.account.AccountType;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.LoginItem;

import java.util.List;

public class AccountListContract {
    public interface AccountPresenter {
        AccountType getAccountType();

        void onStart();

        void onStop();

        void updateView();

        void connectAccount(LoginItem pLoginParam);
    }

    public interface AccountView {
        void showAccounts(List<ItemType> accountList, boolean isShowAddAccountTextView);

        void notifyDataChanged();
    }
}
