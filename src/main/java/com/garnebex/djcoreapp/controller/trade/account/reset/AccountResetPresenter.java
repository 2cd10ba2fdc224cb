/*
 * Turns the login's account data into list rows and submits the chosen accounts for reset through
 * the account service's callback-based saveAccountSettings. setLoginParam must come before
 * loadAccounts and any reset, because the account lookup and the broker lookup in the callbacks
 * both read mLoginParam. mIsReseting is true from resetAccounts until either callback runs. The
 * view reads it through isResetting to block closing on back.
 */
package com.garnebex.djcoreapp.controller.trade.account.reset;

import com.garnebex.djcore.base.request.AidResetRequest;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TaskCallback;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.trade.account.TradeAccountManager;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.TradeAccountItem;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class AccountResetPresenter implements ResetContract.Presenter {
    private TradeAccountManager mAccountManager;
    private ResetContract.View2 mView;
    private LoginInfo mLoginParam;
    private boolean mIsReseting = false;

    public AccountResetPresenter(ResetContract.View2 view) {
        mAccountManager = TradeAccountManager.getInstance();
        mView = view;
    }

    public void setLoginParam(LoginInfo loginParam) {
        mLoginParam = loginParam;
    }

    public void loadAccounts() {
        mView.setAccounts(buildAccountItems(mLoginParam));
    }

    /**
     * Returns an empty list when there is no data or no accounts. Otherwise it returns one row per
     * account, in the service's order.
     */
    private List<ItemType> buildAccountItems(final LoginInfo info) {
        List<ItemType> list = new ArrayList<>();
        UserAccountData data = TradeAccountManager.getInstance().getAccountService().getAccountData(info);
        if (data != null && data.getAccounts() != null && !data.getAccounts().isEmpty()) {
            for (TradeAccount acc : data.getAccounts()) {
                list.add(new TradeAccountItem(acc));
            }
        }
        return list;
    }

    @Override
    public boolean isResetting() {
        return mIsReseting;
    }

    @Override
    public void resetAccounts(final Set<TradeAccountItem> itemList) {
        // Puts the view in its busy state before the request goes out: loading overlay shown and
        // back arrow disabled. The result and error paths undo it.
        mView.loadAccounts();
        mIsReseting = true;
        submitReset(itemList);
    }

    private void submitReset(final Set<TradeAccountItem> itemList) {
        List<Integer> tlogList = new ArrayList<>();
        List<String> aidList = new ArrayList<>();
        String tsID = "";
        String pID = "";
        // The two lists grow in step, so index i in each describes the same account. The order is
        // the set's iteration order.
        for (TradeAccountItem item : itemList) {
            TradeAccount acc = item.getTradeAccount();
            // tsID and pID are taken from the first account with a non-empty value and are sent
            // once for the whole batch.
            if (DjHelper.isNullOrEmpty(pID)) {
                pID = acc.getPID();
            }
            if (DjHelper.isNullOrEmpty(tsID)) {
                tsID = acc.getTSID();
            }
            // Stock accounts get LoginType.AID's spot value and any other type gets AID_F's. For
            // example, a Stock account followed by a non-Stock one gives [AID spot value, AID_F
            // spot value].
            tlogList.add(acc.getAccType() == AccountType.Stock ? LoginType.AID.getValueSpot() : LoginType.AID_F.getValueSpot());
            aidList.add(acc.getAID());
        }
        TradeAccountManager.getInstance().getAccountService().saveAccountSettings(tsID, tlogList, pID, aidList, new TaskCallback() {
            @Override
            public void onTaskSuccessful(String tsID, String pID, Object response) {
                mIsReseting = false;
                // The broker is found from the login's TSID, not from the tsID passed to this
                // callback. The response is cast to AidResetRequest.
                Broker broker = mAccountManager.getBroker(mLoginParam.mTSID);
                mView.showResetResult(broker, (AidResetRequest) response);
            }

            @Override
            public void onTaskError(String tsID, String pID, String errorCode, String errorMsg) {
                mIsReseting = false;
                mView.showResetError(mAccountManager.getBroker(mLoginParam.mTSID), errorCode, errorMsg);
            }
        });
    }
}
