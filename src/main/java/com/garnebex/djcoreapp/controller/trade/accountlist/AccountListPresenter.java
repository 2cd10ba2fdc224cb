/*
 * Base presenter for the account list. updateView has the subclass fill mAccountDataList through
 * loadData and passes the result to the view. connectAccount starts a login for one row while
 * marking that row as in progress.
 */
package com.garnebex.djcoreapp.controller.trade.accountlist;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcoreapp.controller.trade.account.AccountType;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.LoginItem;

import java.util.ArrayList;
import java.util.List;

public abstract class AccountListPresenter implements AccountListContract.AccountPresenter {
    protected AccountListContract.AccountView mView;
    protected TradeAccountManager mTradeAccountManager = TradeAccountManager.getInstance();
    protected List<ItemType> mAccountDataList = new ArrayList<>();
    /**
     * Subclasses set this in loadData; while it stays true, the add-account text is hidden.
     */
    protected boolean mIsDataEmpty = true;

    public AccountListPresenter(AccountListContract.AccountView pView, AccountType pAccountType) {
        mView = pView;
        mAccountType = pAccountType;
    }

    private AccountType mAccountType;

    @Override
    public AccountType getAccountType() {
        return mAccountType;
    }

    @Override
    public void onStart() {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void connectAccount(final LoginItem data) {
        // The flag is set and the view redrawn before the request, so the row shows progress
        // straight away.
        data.setLogining(true);
        mView.notifyDataChanged();
        LoginInfo loginInfo = data.getLoginParam();
        mTradeAccountManager.getAccountService().login(loginInfo, new TaskCallback() {
            @Override
            public void onTaskSuccessful(String tr, String responseData, Object userData) {
                // On success the result goes to TradeAccountManager; the logining flag is not
                // changed here.
                mTradeAccountManager.notifyLoginSuccess(tr, responseData, Boolean.valueOf(false));
            }

            @Override
            public void onTaskError(String tr, String inputData, String failureMsg, String ErrorMsg) {
                // On failure the flag is cleared and the list redrawn, so the row leaves its
                // progress state.
                data.setLogining(false);
                mView.notifyDataChanged();
            }
        }, false, true);
    }

    @Override
    public void updateView() {
        // The list is passed after loadData returns, so the view shows whatever loadData left in
        // mAccountDataList.
        loadData();
        mView.showAccounts(mAccountDataList, !mIsDataEmpty);
    }

    abstract protected void loadData();
}
