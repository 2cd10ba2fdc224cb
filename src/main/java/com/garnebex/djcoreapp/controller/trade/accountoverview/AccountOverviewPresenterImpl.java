/*
 * Deletes the chosen trade accounts through a CertDeleteController built on the shared
 * TradeAccountManager and brackets the work with the view's loading calls.
 */
package com.garnebex.djcoreapp.controller.trade.accountoverview;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcoreapp.controller.trade.account.CertDeleteController;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;

import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AccountOverviewPresenterImpl implements AccountOverviewContract.AccountOverviewPresenter {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private AccountOverviewContract.AccountOverviewView mView;
    private TradeAccountManager mTradeAccountManager = TradeAccountManager.getInstance();
    /**
     * Created in the constructor from the shared account manager; it carries out the actual
     * deletions and reports completion through a listener.
     */
    protected CertDeleteController mDeleteTradeAccountHelper;

    public AccountOverviewPresenterImpl(AccountOverviewContract.AccountOverviewView view) {
        mView = view;
        mDeleteTradeAccountHelper = new CertDeleteController(mTradeAccountManager);
    }

    @Override
    public void deleteAccounts(List<LoginInfo> accounts) {
        // A null or empty list calls hideLoading without a matching showLoading; on the layout
        // this still leaves delete mode and reloads the lists.
        if(accounts == null||accounts.isEmpty()){
            mView.hideLoading();
            return;
        }

        // The loading view is shown before deletion starts and hidden only when the controller
        // calls onFinished.
        mView.showLoading();
        mDeleteTradeAccountHelper.deleteAccounts(accounts, new CertDeleteController.DeleteFinishListener() {
            @Override
            public void onFinished() {
                mView.hideLoading();
            }
        });
    }
}
