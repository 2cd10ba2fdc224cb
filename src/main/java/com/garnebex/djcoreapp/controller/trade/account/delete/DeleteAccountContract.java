/*
 * Declares both sides of the account-deletion screen: the view shows accounts and a loading state,
 * and the presenter loads, deletes and answers back presses.
 */
package com.garnebex.djcoreapp.controller.trade.account.delete;

import com.garnebex.djcore.data.login.LoginInfo;

import java.util.List;

public class DeleteAccountContract {

    interface View2 {

        void showAccounts(List<LoginInfo> accountList);

        void showLoading();

        void hideLoading();

    }

    interface Presenter {
        void loadAccounts();
        void deleteAccounts(List<LoginInfo> deletedAccountList);

        boolean handleBack();
    }

}
