/*
 * Pairs a presenter contract for the account list (lifecycle, reload, delete and add) with the
 * view contract it drives: progress, account rows, the add-account dialog and the broker limit
 * notice.
 */
package com.garnebex.djcoreapp.controller.trade.account.list;

import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcoreapp.controller.trade.account.item.ItemType;
import com.garnebex.djcoreapp.controller.trade.account.login.spinner.LoginDialog;

import java.util.List;

public class AccountContract {

    interface Presenter {
        void start();

        void deleteAccounts(List<LoginInfo> loginInfos);

        void stop();

        // 重新載入帳戶並更新畫面
        void refresh();

        void addAccount();
    }

    interface View2 {
        void showProgress();

        void openAddAccount(LoginDialog.LoginDialogParams dialogParams);

        void showAccounts(List<ItemType> items);

        void hideProgress();

        /**
         * BaseAccountPresenter calls this instead of opening the add dialog when the account limit
         * for the broker is reached.
         */
        void showBrokerLimit();
    }
}
