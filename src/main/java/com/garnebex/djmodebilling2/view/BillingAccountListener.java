/*
 * Connects an account toolbar to the billing content. show registers the toolbar with the trade
 * manager, binds this listener to its button and pushes the helper's current account to the
 * toolbar and every controller as a refresh; hide undoes both registrations. A button click,
 * accepted only while shown, reads the toolbar's selected account, stores it in the billing helper
 * and forwards it as an account change. Both paths first select the account in the toolbar, then
 * notify each content view controller in order, then the web controller. setAccountListView must
 * run before show, bindListener or the data agent methods, which use the toolbar without a null
 * check.
 */
package com.garnebex.djmodebilling2.view;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.service.FlagListener;
import com.garnebex.djcoretrade.service.StatusListener;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djmodebilling2.BillingModeBase;
import com.garnebex.djmodebilling2.controller2.BillingViewListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BillingAccountListener implements TradeQueryToolbarView.ButtonClickListener {

    private static final Logger logger = LoggerFactory.getLogger(BillingAccountListener.class);

    /**
     * Per instance, so hiding one listener does not block clicks on the others.
     */
    private boolean mVisible = false;

    private TradeQueryToolbarView mAccountListView;

    private BillingViewListener[] mTradeBillingViewControllers;

    private TradeBillingViewControllerBase mTradeBillingWebController;

    private BillingModeBase mBillingHelper;

    public BillingAccountListener()
    {
        // The billing helper from the config manager must be a BillingModeBase, because show and
        // onButtonClick call its account methods.
        mBillingHelper = (BillingModeBase)BillingConfigManager.getInstance().getBillingHelper();
    }

    public void setContentViewControllers(BillingViewListener... controllers)
    {
        mTradeBillingViewControllers = controllers;
    }

    public void setWebController(TradeBillingViewControllerBase webController)
    {
        mTradeBillingWebController = webController;
    }

    /**
     * Configures the toolbar to hide the account management view and use the translucent border
     * style before initView builds it.
     */
    public void setAccountListView(final TradeQueryToolbarView accountListView)
    {
        mAccountListView = accountListView;

        mAccountListView.setShowAccountManageView(false);
        mAccountListView.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.TYPE_BORDER_TRANSLUCENT);
        mAccountListView.initView();
    }

    public void bindListener()
    {
        mAccountListView.setOnButtonClickListener(this);
    }

    public void unbindListener()
    {
        mAccountListView.setOnButtonClickListener(null);
    }

    public void attachDataAgents()
    {
        // The toolbar itself is registered, so it must implement both StatusListener and
        // FlagListener; the has checks keep repeated show calls from adding it twice.
        TradeManagerService tradeManager = DataAgentFactory.getTradeManager("");
        if(tradeManager != null)
        {
            if (!tradeManager.hasAccountChangeListener((StatusListener)mAccountListView))
            {
                tradeManager.addAccountChangeListener((StatusListener) mAccountListView);
            }

            if (!tradeManager.hasReAuthListener( (FlagListener)mAccountListView))
            {
                tradeManager.addReAuthListener((FlagListener) mAccountListView);
            }
        }
    }

    public void detachDataAgents()
    {
        TradeManagerService tradeManager = DataAgentFactory.getTradeManager("");
        if(tradeManager != null)
        {
            // Both listeners are removed without checking, unlike the guarded adds in
            // attachDataAgents.
            tradeManager.removeAccountChangeListener((StatusListener)mAccountListView);
            tradeManager.removeReAuthListener( (FlagListener)mAccountListView);
        }
    }

    public void clearSelectedAccount()
    {
        if(mAccountListView != null)
        {
            mAccountListView.setSelectedTradeAccount(null);
        }
    }

    public void show()
    {
        mVisible = true;

        attachDataAgents();
        bindListener();

        TradeAccount accEntry = mBillingHelper.getCurrentAccount();
        // With no current account the toolbar selection is cleared and no refresh is sent;
        // otherwise the toolbar gets the account's type and TSID before the controllers refresh.
        if (accEntry == null)
        {
            clearSelectedAccount();
        }
        else
        {
            if(mAccountListView != null)
            {
                mAccountListView.setAccountTypeAndTsid(accEntry.getAccType(), accEntry.getTSID());
            }
            dispatchRefresh(accEntry);
        }
    }

    public void hide()
    {
        mVisible = false;

        detachDataAgents();
        unbindListener();
    }

    @Override
    public void onButtonClick()
    {
        // Clicks are ignored until a toolbar and at least one kind of controller are set, and
        // while the listener is hidden.
        if (mAccountListView == null || ((mTradeBillingViewControllers == null) && (mTradeBillingWebController == null)))
        {
            return;
        }

        if (!mVisible)
        {
            return;
        }

        TradeAccount selectedAccount = mAccountListView.getSelectedAccount();
        // The helper is updated before any listener hears of the change, so a listener that reads
        // the helper sees the new account.
        mBillingHelper.onAccountChanged(selectedAccount);
        dispatchAccountChanged(selectedAccount);
    }


    private void dispatchAccountChanged(TradeAccount account)
    {
        updateToolbarAccount(account);

        if (mTradeBillingViewControllers != null)
        {
            for (BillingViewListener viewListener : mTradeBillingViewControllers)
            {
                viewListener.onAccountChanged(account);
            }
        }

        if (mTradeBillingWebController != null)
        {
            mTradeBillingWebController.onAccountChanged(account);
        }
    }

    private void dispatchRefresh(TradeAccount account)
    {
        updateToolbarAccount(account);

        if (mTradeBillingViewControllers != null)
        {
            for (BillingViewListener viewListener : mTradeBillingViewControllers)
            {
                viewListener.onAccountRefresh(account);
            }
        }

        if (mTradeBillingWebController != null)
        {
            mTradeBillingWebController.onAccountRefresh(account);
        }
    }

    private void updateToolbarAccount(final TradeAccount account)
    {
        if (mAccountListView != null)
        {
            // A null account clears the toolbar selection instead of selecting by type.
            if (account != null)
            {
                mAccountListView.selectAccountByType(account, account.getAccType());
            }
            else
            {
                mAccountListView.setSelectedTradeAccount(null);
            }
        }

    }
}
