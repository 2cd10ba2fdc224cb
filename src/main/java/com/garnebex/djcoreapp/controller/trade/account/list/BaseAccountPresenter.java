/*
 * Keeps a list of login rows for the account screen and pushes it to the view. start registers two
 * listeners on the TradeAccountManager. One is a dismiss listener that rebuilds every row. The
 * other is a certificate-result listener that stamps a result on matching rows and redraws. stop
 * is needed to unregister both. Deletion runs through CertDeleteController behind a progress
 * indicator. Adding an account either opens the login dialog or shows the broker limit notice.
 */
package com.garnebex.djcoreapp.controller.trade.account.list;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcoreapp.controller.trade.account.CertDeleteController;
import com.garnebex.djcoreapp.controller.trade.account.CertResultCallback;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.ViewDismissListener;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.LoginItem;
import com.garnebex.djcoreapp.controller.trade.account.login.spinner.LoginDialog;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseAccountPresenter implements AccountContract.Presenter {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /* Components */
    protected TradeAccountManager mTradeAccountManager;
    protected AccountContract.View2 mView;

    /* Components */
    protected CertDeleteController mDeleteTradeAccountHelper;

    /* Data */
    protected List<ItemType> mAccountDataList;

    /* Listeners */
    private ViewDismissListener mAccRefreshListener = new ViewDismissListener() {
        @Override
        public void onDismiss() {
            // Any dismissal reported by the manager triggers a full reload, so the list is rebuilt
            // from the manager rather than patched.
            refresh();
        }
    };
    private CertResultCallback mCAStatusListener = new CertResultCallback() {
        @Override
        public void onResult(TradeAccount tradeAccount, ICertOperationResult result) {
            // With either argument null nothing can be matched, so no row is marked and the view
            // is not redrawn.
            if (tradeAccount == null || result == null) return;
            boolean isFound = false;
            for (ItemType item : mAccountDataList) {
                if (!(item instanceof LoginItem))
                    continue;
                // Each login row's sub-accounts are looked up from the account service by that
                // row's login parameter.
                AccountService accountService = mTradeAccountManager.getAccountService();
                LoginItem loginItem = (LoginItem) item;
                UserAccountData accData = accountService.getAccountData(loginItem.getLoginParam());
                // A login without sub-account data is skipped.
                if (accData == null || accData.getAccounts() == null) {
                    continue;
                }
                // Row keys are compared ignoring case. A match sets the result and ends the scan
                // for this login only, and later logins are still searched, so several rows can
                // receive the same result.
                for (TradeAccount account : accData.getAccounts()) {
                    if (!account.getRowKey().equalsIgnoreCase(tradeAccount.getRowKey()))
                        continue;
                    isFound = true;
                    loginItem.setCertResult(result);
                    break;
                }
            }
            // The view is redrawn once, after the loop, and only if at least one row was marked.
            if (isFound) {
                mView.showAccounts(mAccountDataList);
            }
        }
    };

    /**
     * Starts with an empty list and loads nothing until refresh is called. The listeners added in
     * start stay on the manager until stop removes them.
     */
    public BaseAccountPresenter(AccountContract.View2 view) {
        mAccountDataList = new ArrayList<>();
        mTradeAccountManager = TradeAccountManager.getInstance();
        mView = view;
        mDeleteTradeAccountHelper = new CertDeleteController(mTradeAccountManager);
    }

    @Override
    public void start() {
        mTradeAccountManager.addListener(mAccRefreshListener);
        mTradeAccountManager.addCAStatusListener(mCAStatusListener);
    }

    @Override
    public void stop() {
        mTradeAccountManager.removeListener(mAccRefreshListener);
        mTradeAccountManager.removeCAStatusListener(mCAStatusListener);
    }

    @Override
    public void refresh() {
        // Loading must come first so the view receives the fresh rows rather than the previous
        // ones.
        loadAccounts();
        mView.showAccounts(mAccountDataList);
    }

    /**
     * Clears and refills the same list object in place, adding one LoginItem per login in the
     * order the manager returns them.
     */
    protected void loadAccounts() {
        /* 讀取登入Accounts */
        mAccountDataList.clear();
        List<LoginInfo> infoList = mTradeAccountManager.getAllAccounts();
        for (LoginInfo loginInfo : infoList) {
            mAccountDataList.add(new LoginItem(loginInfo));
        }
    }

    @Override
    public void deleteAccounts(List<LoginInfo> loginInfos) {
        // A null or empty list skips deletion, but hideProgress is still called so any progress
        // shown by the caller is cleared.
        if (loginInfos == null || loginInfos.isEmpty()) {
            mView.hideProgress();
            return;
        }
        mView.showProgress();

        // Progress stays visible until the controller reports completion through this listener.
        mDeleteTradeAccountHelper.deleteAccounts(loginInfos, new CertDeleteController.DeleteFinishListener() {
            @Override
            public void onFinished() {
                mView.hideProgress();
            }
        });
    }

    @Override
    public void addAccount() {
        // The current user's TSID serves as the broker id for the dialog, and the branch spinner
        // is hidden.
        String iid = TradeAuthManager.getInstance2().getUserInfo().getTSID();
        LoginDialog.LoginDialogParams params = new LoginDialog.LoginDialogParams();
        params.brokerID = iid;
        params.isBranchSpinnerVisible = false;
        // The limit applies only when the id matches TISC. If the user already holds one or more
        // accounts for it (for example a size of 1), the limit notice is shown and the dialog is
        // not opened. Any other id always opens the dialog.
        if (TradeSystem.TISC.matchesId(iid)) {
            if (TradeAuthManager.getInstance2().getAccountsForUser(iid).size() > 0) {
                // 超過限制，彈出提示訊息
                mView.showBrokerLimit();
                return;
            }
        }
        mView.openAddAccount(params);
    }

}
