/*
 * Builds the broker-account list for the trade sidebar and keeps it current. register fetches the
 * trade manager, subscribes to account changes and loads the list once. Every later add or remove
 * rebuilds the whole list from TradeAuthManager and hands it to the view. unregister drops the
 * subscription and does nothing if register never ran. Importing a portfolio delegates to
 * BrokerPortfolioImporter's confirm popup, and managing accounts dispatches a command and logs a
 * page event.
 */
package com.garnebex.djcoreapp.mode.quote2.sidebar.trade;

import android.content.Context;

import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcoreapp.mode.quote2.sidebar.BrokerPortfolioImporter;
import com.garnebex.djcoreapp.mode.quote2.sidebar.PortfolioSidebarContracts;
import com.garnebex.djcoreapp.mode.quote2.sidebar.view.PortfolioAccountItem;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.service.StatusListener;

import java.util.ArrayList;

public class TradeSidebarPresenter implements PortfolioSidebarContracts.SidebarPresenter, StatusListener {

    /**
     * 交易系統管理服務
     */
    protected TradeManagerService mTradeManagerSvc;
    /**
     * Receives each rebuilt list through showAccounts.
     */
    protected PortfolioSidebarContracts.AccountListCallback mView;

    public TradeSidebarPresenter(PortfolioSidebarContracts.AccountListCallback view) {
        mView = view;
    }

    @Override
    public void register() {
        mTradeManagerSvc = DataAgentFactory.getTradeManager("");
        // The listener is added before the first load, so any account change from then on triggers
        // a reload.
        mTradeManagerSvc.addAccountChangeListener(this);
        loadAccountList();
    }

    @Override
    public void unregister() {
        if (mTradeManagerSvc != null) {
            mTradeManagerSvc.removeAccountChangeListener(this);
        }
    }

    protected void loadAccountList() {
        ArrayList<String> tsidArr = TradeAuthManager.getInstance2().getSavedUserIds();
        // Without saved ids the method returns without calling the view, so the view keeps
        // whatever list it had.
        if (tsidArr == null) {
            return;
        }

        BrokerConfiguration brokerConfig = TradeDataManager.getInstance().getTradeCache();
        ArrayList<PortfolioAccountItem> newAccountList = new ArrayList<PortfolioAccountItem>();
        for (int i = 0; i < tsidArr.size(); i++) {
            String tsid = tsidArr.get(i);
            // Empty ids, and ids matched by TradeSystem.isXqOrMdj or isSystemTrade, get no rows.
            if (DjHelper.isNullOrEmpty(tsid) || TradeSystem.isXqOrMdj(tsid) || TradeSystem.isSystemTrade(tsid)) {
                continue;
            }

            ArrayList<UserAccountData> uidAccountArr = TradeAuthManager.getInstance2().getAccountsForUser(tsid);
            // An id with no accounts adds neither a title nor any rows.
            if (uidAccountArr == null || uidAccountArr.size() == 0) {
                continue;
            }

            // 建立title item
            PortfolioAccountItem titleItem = new PortfolioAccountItem();
            // The list is flat: one title row per id, with a null account, followed by that id's
            // non-null account rows. For example, ids A (two accounts) and B (none) give [title A,
            // account, account].
            titleItem.mIsTitle = true;
            // The title text comes from the broker configuration's name for this id.
            titleItem.mDisplayText = brokerConfig.brokers.get(tsid).name;
            titleItem.mUIDAccount = null;
            newAccountList.add(titleItem);

            // 建立item for each account
            for (int j = 0; j < uidAccountArr.size(); j++) {
                UserAccountData account = uidAccountArr.get(j);
                if (account == null) {
                    continue;
                }
                PortfolioAccountItem accountItem = new PortfolioAccountItem();
                accountItem.mIsTitle = false;
                accountItem.mDisplayText = account.getDisplayName();
                accountItem.mUIDAccount = account;
                newAccountList.add(accountItem);
            }
        }

        // The view gets a new list on each call, which is empty when every id was skipped.
        mView.showAccounts(newAccountList);
    }

    @Override
    public void importBrokerPortfolio(UserAccountData account, Context context) {
        BrokerPortfolioImporter importer = new BrokerPortfolioImporter(context);
        // Each call uses a fresh importer, so its dialog state belongs to this one import.
        importer.showConfirmImportPopup(account);
    }

    @Override
    public void openManageAccount() {
        CommandBus.dispatchCommand(new UrlCommand(CommandId.OPEN_ASSIST_ACCOUNT));
        UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_PORTFOLIO_MANAGE_ACCOUNT.getValue());
    }

    @Override
    public void onAccountRemoved(Object sender, String tsid, String userMsg) {
        // Both account removal and account addition rebuild the full list; the tsid and message
        // arguments are not used.
        loadAccountList();
    }

    @Override
    public void onAccountAdded(Object sender, String tsid, String userMsg) {
        loadAccountList();
    }
}
