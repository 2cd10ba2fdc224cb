/*
 * Groups the two interfaces between the broker-account sidebar presenter and its view. The
 * presenter registers and unregisters, imports a broker portfolio for an account and opens account
 * management, while the view receives the built list of account rows.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar;

import android.content.Context;

import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.PortfolioAccountItem;

import java.util.List;

public class PortfolioSidebarContracts {

    public interface SidebarPresenter {
        void register();

        void unregister();

        void importBrokerPortfolio(UserAccountData account, Context context);

        void openManageAccount();
    }

    public interface AccountListCallback {

        void showAccounts(List<PortfolioAccountItem> accounts);

    }
}
