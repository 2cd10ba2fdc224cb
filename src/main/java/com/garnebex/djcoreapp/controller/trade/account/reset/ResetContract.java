/*
 * Pairs the presenter and view interfaces of the account-reset page. AccountResetPresenter
 * implements Presenter and AccountResetView implements View2, and each holds the other only
 * through these types.
 */
package com.garnebex.djcoreapp.controller.trade.account.reset;

import com.garnebex.djcore.base.request.AidResetRequest;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.item.TradeAccountItem;

import java.util.List;
import java.util.Set;

public class ResetContract {
    interface Presenter {
        void setLoginParam(LoginInfo loginParam);
        void loadAccounts();
        void resetAccounts(Set<TradeAccountItem> itemList);
        boolean isResetting();
    }

    interface View2 {
        /**
         * Called by the presenter before a reset request to show the busy state, not to fetch
         * rows.
         */
        void loadAccounts();
        void showResetResult(Broker broker, AidResetRequest response);
        void showResetError(Broker broker, String mID, String errMsg);
        void setAccounts(List<ItemType> accountList);
    }
}
