/*
 * Loads every trade account except the first into a new list and hands it to the view. It passes
 * the accounts chosen for deletion to a CertDeleteController and keeps the loading state until
 * that controller reports it is finished. While the controller is processing, handleBack returns
 * true.
 */
package com.garnebex.djcoreapp.controller.trade.account.delete;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcoreapp.controller.trade.account.CertDeleteController;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeleteAccountPresenter implements DeleteAccountContract.Presenter {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    private DeleteAccountContract.View2 mView = null;

    protected TradeAccountManager mTradeAccountManager = TradeAccountManager.getInstance();

    List<LoginInfo> mSubAccountList;
    protected CertDeleteController mDeleteTradeAccountHelper;

    public DeleteAccountPresenter(DeleteAccountContract.View2 view) {
        mView = view;
        mDeleteTradeAccountHelper = new CertDeleteController(mTradeAccountManager);
    }

    @Override
    public synchronized boolean handleBack() {
        return mDeleteTradeAccountHelper.isProcessing();
    }

    @Override
    public void loadAccounts() {
        // Working on a copy keeps the removal of the first entry local to this list; with no
        // accounts nothing is removed and the view gets an empty list.
        mSubAccountList = new ArrayList<>(mTradeAccountManager.getAllAccounts());
        if(!mSubAccountList.isEmpty()){
            mSubAccountList.remove(0);
        }
        mView.showAccounts(mSubAccountList);
    }

    @Override
    public void deleteAccounts(List<LoginInfo> deletedAccountList) {
        // Even with nothing chosen, hideLoading is still called, so the view takes the same path
        // it takes after a deletion finishes.
        if (deletedAccountList == null || deletedAccountList.isEmpty()) {
            mView.hideLoading();
            return;
        }

        mView.showLoading();

        // The loading state stays on until the controller calls onFinished.
        mDeleteTradeAccountHelper.deleteAccounts(deletedAccountList, new CertDeleteController.DeleteFinishListener() {
            @Override
            public void onFinished() {
                mView.hideLoading();
            }
        });
    }

}
