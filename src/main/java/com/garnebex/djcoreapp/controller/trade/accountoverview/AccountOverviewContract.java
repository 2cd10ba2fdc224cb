/*
 * Defines the contract between the account overview screen and its presenter: the view shows and
 * hides loading, and the presenter deletes accounts.
 */
package com.garnebex.djcoreapp.controller.trade.accountoverview;

import com.garnebex.djcore.data.login.LoginInfo;

import java.util.List;

public class AccountOverviewContract {
    interface AccountOverviewView {
        void showLoading();
        void hideLoading();
    }

    interface AccountOverviewPresenter {
        void deleteAccounts(List<LoginInfo> accounts);
    }
}
