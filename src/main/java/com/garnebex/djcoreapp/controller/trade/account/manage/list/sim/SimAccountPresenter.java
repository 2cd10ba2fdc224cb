/*
 * Builds the simulated-account list. Logins are grouped by key, and each group gets a campus-group
 * subtitle or a system-account subtitle. When no group yields rows, a single add-account entry is
 * added. updateView asks the manager for campus data, then rebuilds and redraws once it is ready,
 * in addition to the parent's own update.
 */
package com.garnebex.djcoreapp.controller.trade.account.manage.list.sim;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.trade.account.AccountType;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.item.LoginItem;
import com.garnebex.djcoreapp.controller.trade.account.item.SubtitleItem;
import com.garnebex.djcoreapp.controller.trade.accountlist.AccountListContract;
import com.garnebex.djcoreapp.controller.trade.accountlist.AccountListPresenter;
import com.garnebex.djcoreapp.controller.trade.accountlist.AddAccountItem;
import com.garnebex.djcoretrade.response.SubGroupResult;

import java.util.List;
import java.util.Map;

/**
 * 模擬交易帳戶集合Presenter
 */
@SuppressWarnings("WeakerAccess")
public class SimAccountPresenter extends AccountListPresenter {

    public SimAccountPresenter(AccountListContract.AccountView view) {
        super(view, AccountType.SimAccount);
    }

    @Override
    public void updateView() {
        // The callback reloads and redraws only after campus data arrives, so group names can be
        // resolved. super.updateView runs right after the request is issued, without waiting for
        // it.
        mTradeAccountManager.queryCampusData(new TradeAccountManager.CampusDataListener() {
            @Override
            public void onCampusDataReady() {
                loadData();
                mView.showAccounts(mAccountDataList, !mIsDataEmpty);
            }
        });
        super.updateView();
    }

    @Override
    protected void loadData() {
        /* 1. 讀取登入Accounts */
        mAccountDataList.clear();
        Map<String, List<LoginInfo>> subGroupLoginsMap = mTradeAccountManager.getAccountListMap(AccountType.SimAccount);
        for (String subGroup : subGroupLoginsMap.keySet()) {
            List<LoginInfo> logins = subGroupLoginsMap.get(subGroup);
            if (logins == null || logins.isEmpty()) {
                continue;
            }

            if (DjHelper.isSysCampusKey(subGroup)) {
                // Campus keys carry a prefix that is stripped to get the group code. If no group
                // info is found, the generic campus subtitle is used instead.
                String groupCode = DjHelper.stripSysCampusPrefix(subGroup);
                SubGroupResult.SubGroup group = mTradeAccountManager.getGroupInfo(groupCode);
                if (group == null) {
                    mAccountDataList.add(new SubtitleItem(AppResources.StringRes.string_trade_account_campusAccount));
                } else {
                    mAccountDataList.add(new SubtitleItem(group));
                }
            } else if (DjHelper.isSysTrade(subGroup)) {
                mAccountDataList.add(new SubtitleItem(AppResources.StringRes.string_trade_account_systemAccount));
            } else continue;

            for (LoginInfo loginInfo : logins) {
                mAccountDataList.add(new LoginItem(loginInfo));
            }
        }

        /* 2. check if account is empty */
        mIsDataEmpty = mAccountDataList.isEmpty();
        // Unlike the real-account list, the empty case keeps the same list object and adds one
        // add-account item to it.
        if (mIsDataEmpty) {
            // 顯示+號
            mAccountDataList.add(new AddAccountItem(AccountType.SimAccount));
        }
    }
}
