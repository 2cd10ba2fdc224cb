/*
 * Abstract presenter that ties a trade account and a billing query agent to the quote view. The
 * subclass supplies the agent through createBillingApi, builds it in createBillingEntry and
 * provides the query parameters. This class resumes, suspends, queries and disposes that agent as
 * the account, the activity and the visible range change, and it does so only while the account is
 * logged in. Agent callbacks are forwarded to the quote service listener. When accounts are
 * switched, the account must be set before the entry is rebuilt and the range is refreshed.
 */
package com.garnebex.djmodebilling2.quote;

import android.util.Pair;

import com.garnebex.djcore.data.account.LoginState;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryParam;
import com.garnebex.djcoretrade.dataagent.billing.QueryUpdate;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoreview.view.quote.QuoteBasePresenter;
import com.garnebex.djmodebilling2.controller2.BillingViewListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BillingQuoteController<QueryParam extends BillingQueryParam> extends QuoteBasePresenter
        implements ResponseCallback {

    private static final Logger logger = LoggerFactory.getLogger(BillingQuoteController.class);
    /**
     * View-side entry agent set from outside; the spot subclass hands each agent it creates to it.
     */
    protected EntryAgent mBillingEntryAgent;
    /**
     * Source of the active row range and target of the loading and close calls. When it is null,
     * refreshes query by index instead.
     */
    protected BillingViewListener mBillingViewController;

    protected abstract QueryParam createQueryParam();

    protected abstract void createBillingEntry();

    /**
     * Stores the account even when it is null. The current agent is disposed if there is no
     * account or the account is not logged in.
     */
    public void setTradeAccount4(TradeAccount tradeAccount) {
        mTradeAccount = tradeAccount;
        if (mTradeAccount == null || mTradeAccount.getLoginState() != LoginState.LOGINED) {
            disposeEntry();
        }
    }

    public void setTradeQueryController(EntryAgent controller) {
        mBillingEntryAgent = controller;
    }

    /**
     * Without an account nothing happens. Otherwise the account's trade service is connected and a
     * fresh entry is built.
     */
    @Override
    public void onSymbolChanged(String symbol) {
        if (mTradeAccount != null) {
            connectTradeService(mTradeAccount.getTSID());
            createBillingEntry();
        }
    }

    @Override
    public void setActive(boolean isActive) {
        // Only a present but logged-out account blocks this; a null account still lets the agent
        // resume or suspend.
        if (mTradeAccount != null && mTradeAccount.getLoginState() != LoginState.LOGINED) {
            return;
        }

        if(createBillingApi() != null) {
            if (isActive) {
                createBillingApi().resume();
            } else {
                createBillingApi().suspend();
            }
        }
    }

    @Override
    public void refreshActiveRange() {
        // When logged out, the view is told to close and no query is sent.
        if (mTradeAccount != null && mTradeAccount.getLoginState() != LoginState.LOGINED) {
            if (mBillingViewController != null) mBillingViewController.onClose();
            return;
        }
        if(createBillingApi() != null) {
            if (mBillingViewController != null) {
                logger.info("requestQuoteData => {} ~ {}",
                        mBillingViewController.getActiveStart(),
                        mBillingViewController.getActiveEnd());

                // The range sent is the view's active start and end; for example, an active start
                // of 0 and end of 20 become Pair(0, 20).
                createBillingApi().queryByRange(createQueryParam(),
                        new Pair<Integer, Integer>(mBillingViewController.getActiveStart(),
                                mBillingViewController.getActiveEnd()));
            } else {
                // With no view listener, the query goes by index with -1.
                createBillingApi().queryByIndex(createQueryParam(), -1);
            }
        } else {
            // With no agent yet, the error is shown instead of a query.
            showServiceStartError();
        }
    }

    @Override
    public void onActivate() {
    }

    @Override
    public void onRowUpdate(int row, com.garnebex.djcoreview.view.quote.ModeRange oldRange, com.garnebex.djcoreview.view.quote.ModeRange newRange, com.garnebex.djcoretrade.schema.SortOptions.SortItem sortItem) {

    }

    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        disposeEntry();
    }

    @Override
    public void updateRange(com.garnebex.djcoreview.view.quote.ModeRange oldRange, com.garnebex.djcoreview.view.quote.ModeRange newRange) {

    }

    @Override
    public boolean isTradable() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    /**
     * Every row reports as selected.
     */
    @Override
    public boolean isRowSelected(int row) {
        return true;
    }

    @Override
    public String getTitle() {
        return null;
    }

    /**
     * Ignored for a null or logged-out account, and also when no trade service is bound. Otherwise
     * the order matters: the account is set first because the spot subclass builds the agent from
     * its account key, and the range refresh needs that new agent.
     */
    public void switchTradeAccount(TradeAccount tradeAccount) {
        if (tradeAccount == null) return;
        if (tradeAccount != null && tradeAccount.getLoginState() != LoginState.LOGINED) {
            return;
        } else if (mTSSvc != null) {
            setTradeAccount(tradeAccount);
            createBillingEntry();
            refreshActiveRange();
        }
    }

    @Override
    public void onSuccess(Object cmd, Object ret, CommandStatus status) {
        if (mQuoteServiceListener != null) {
            mQuoteServiceListener.onSymbolDataUpdate(ret, status);
        } else {
            logger.warn("{} already dispose.", status.mid);
        }
    }

    @Override
    public void onComplete2(Object cmd, Object ret) {
        // ret must be a QueryUpdate; its updated row indices are passed on with 0 as the first
        // argument.
        QueryUpdate queryUpdate = (QueryUpdate) ret;
        if (mQuoteServiceListener != null) {
            mQuoteServiceListener.onFieldsUpdated(0, queryUpdate.updateStatus.updateRowIndices);
        }
    }

    @Override
    public void onError(Object cmd, NamedItem ret) {
        if (mQuoteServiceListener != null) {
            mQuoteServiceListener.onSymbolData(cmd, ret);
        }
    }

    /**
     * Called on pause and for a logged-out account; does nothing before an agent exists.
     */
    private void disposeEntry() {
        if (createBillingApi() != null) {
            createBillingApi().dispose();
        }
    }
}
