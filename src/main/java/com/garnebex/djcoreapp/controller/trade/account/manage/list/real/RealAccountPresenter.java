/*
 * Builds the real-account list for AccountListPresenter. Logins from the manager are grouped by
 * trade-system id, and each group is led by a broker subtitle. When no group yields rows,
 * mIsDataEmpty is set and the list is replaced with one placeholder per non-system broker. The
 * view receives that state as the negated hasItems flag. A certificate-result listener is added in
 * onStart and removed in onStop; it marks matching login rows and redraws.
 */
package com.garnebex.djcoreapp.controller.trade.account.manage.list.real;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcoreapp.controller.trade.account.AccountType;
import com.garnebex.djcoreapp.controller.trade.account.CertResultCallback;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.LoginItem;
import com.garnebex.djcoreapp.controller.trade.account.item.SubtitleItem;
import com.garnebex.djcoreapp.controller.trade.accountlist.AccountListContract;
import com.garnebex.djcoreapp.controller.trade.accountlist.AccountListPresenter;
import com.garnebex.djcoreapp.controller.trade.account.select.broker.BrokerProvider;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 實體交易帳戶集合Presenter
 */
@SuppressWarnings("WeakerAccess")
public class RealAccountPresenter extends AccountListPresenter {

    /* Listeners */
    private CertResultCallback mCAStatusListener = new CertResultCallback() {
        @Override
        public void onResult(TradeAccount tradeAccount, ICertOperationResult result) {
            // With a null account or result no match is possible, so nothing is marked or redrawn.
            if (tradeAccount == null || result == null) return;
            boolean isFound = false;
            for (ItemType item : mAccountDataList) {
                if (!(item instanceof LoginItem))
                    continue;
                AccountService accountService = mTradeAccountManager.getAccountService();
                LoginItem loginItem = (LoginItem) item;
                UserAccountData accData = accountService.getAccountData(loginItem.getLoginParam());
                // Any login whose sub-account data or account list is missing is skipped, and
                // later items are still checked.
                if (accData == null || accData.getAccounts() == null) {
                    continue;
                }
                // Rows match by row key, ignoring case. A match ends the scan for that login only,
                // so every login holding the account gets the result.
                for (TradeAccount account : accData.getAccounts()) {
                    if (!account.getRowKey().equalsIgnoreCase(tradeAccount.getRowKey()))
                        continue;
                    isFound = true;
                    loginItem.setCertResult(result);
                    break;
                }
            }
            if (isFound) {
                // The second argument tells the view whether real login rows or broker
                // placeholders are being shown.
                mView.showAccounts(mAccountDataList, !mIsDataEmpty);
            }
        }
    };

    public RealAccountPresenter(AccountListContract.AccountView view) {
        super(view, AccountType.RealAccount);
    }

    @Override
    public void onStart() {
        super.onStart();
        mTradeAccountManager.addCAStatusListener(mCAStatusListener);
    }

    @Override
    public void onStop() {
        // Only this class's certificate listener is removed here.
        mTradeAccountManager.removeCAStatusListener(mCAStatusListener);
    }

    @Override
    protected void loadData() {
        /* 1. 讀取登入Accounts */
        mAccountDataList.clear();
        // Each key is a trade-system id. Group order follows the key order of the map the manager
        // returns.
        Map<String, List<LoginInfo>> tsidLoginsMap = mTradeAccountManager.getAccountListMap(AccountType.RealAccount);
        for (String tsid : tsidLoginsMap.keySet()) {
            List<LoginInfo> logins = tsidLoginsMap.get(tsid);
            if (logins == null || logins.isEmpty()) {
                continue;
            }
            // A group whose broker cannot be resolved is dropped entirely, its logins included.
            Broker broker = mTradeAccountManager.getBroker(tsid);
            if(broker == null)
                continue;

            // 加上Subtitle
            mAccountDataList.add(new SubtitleItem(broker));
            for (LoginInfo loginInfo : logins) {
                mAccountDataList.add(new LoginItem(loginInfo));
            }
        }

        /* 2. check if account is empty */
        mIsDataEmpty = mAccountDataList.isEmpty();
        // The placeholder list replaces the list object rather than filling it; the next loadData
        // clears whichever list is current.
        if (mIsDataEmpty) {
            // 顯示emptyDataView
            mAccountDataList = createPlaceholderAccounts();
        }
    }

    /**
     * Wraps each broker from the manager's id-to-broker map in a BrokerProvider whose type is
     * fixed at 4, skipping system-trade ids. The result is empty if every broker is a system one.
     */
    private List<ItemType> createPlaceholderAccounts(){
        List<ItemType> brokerList = new ArrayList<>();
        for (Broker broker : mTradeAccountManager.getTsIdBrokerMap().values()) {
            // 過濾掉系統帳號
            if(TradeSystem.isSystemTrade(broker.tsid))
                continue;
            BrokerProvider brokerItem = new BrokerProvider(broker) {
                @Override
                public int getType() {
                    return 4;
                }
            };
            brokerList.add(brokerItem);
        }
        return brokerList;
    }
}
