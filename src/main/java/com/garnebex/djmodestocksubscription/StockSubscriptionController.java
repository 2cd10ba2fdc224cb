/*
 * Controls the subscription screen. refresh registers for events, clears the stored data and asks
 * the symbol service for the IPO list; the GetPurchaseData reply is handled on the main thread,
 * where it fills the shared SubscriptionPresenter, subscribes each new symbol's quotes and updates
 * both lists. Both the IPO list adapter and the alert adapter read that same presenter, and each
 * view is created the first time it is requested. Trade-price quotes are passed to the list
 * adapter, but only for symbols subscribed here. registerEvents and unregisterEvents are paired
 * through a flag, and destroy unregisters and releases everything.
 */
package com.garnebex.djmodestocksubscription;

import android.content.Context;
import android.view.View;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.item.QuoteItemResult;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djmodestocksubscription.model.StockSubscriptionInfo;
import com.garnebex.djmodestocksubscription.model.SubscriptionPresenter;
import com.garnebex.djmodestocksubscription.view.StockSubscriptionAdapter;
import com.garnebex.djmodestocksubscription.view.StockSubscriptionAlertAdapter;
import com.garnebex.djmodestocksubscription.view.StockSubscriptionAlertView;
import com.garnebex.djmodestocksubscription.view.StockSubscriptionContentView;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Drives the two views of the subscription screen: the IPO list (with live market values and
 * subscribe switches) and the alert list whose checked alerts are removed on save.
 */
public class StockSubscriptionController implements SubscriptionCallback, StockSubscriptionAdapter.JumpCallback,
        StockSubscriptionAlertAdapter.StockSubscriptionAlertAdapterListener, QuoteService.QuoteFieldListener {

    private static final Logger logger = LoggerFactory.getLogger(StockSubscriptionController.class);

    /** 48: trade price, read by the list as the market value. */
    private static final int[] QUOTE_FIELD_IDS = {48};

    /**
     * Records which of the two views was requested last; onUpdated reloads the alert list only
     * while the mode is ALERT_LIST.
     */
    public enum ViewMode {
        SUBS_LIST,
        ALERT_LIST
    }

    /**
     * Notified after each data update and when an alert is marked for deletion.
     */
    public interface SubscriptionListener {
        void onSubscribeChanged();

        void onDeleteItemSelected();
    }

    private final Context mContext;
    private ModeHost mHost;
    private final SubscriptionPresenter mDataEntry = new SubscriptionPresenter();
    private StockSubscriptionContentView mContentView;
    private StockSubscriptionAlertView mAlertView;
    private StockSubscriptionAdapter mAdapter;
    private StockSubscriptionAlertAdapter mAlertAdapter;
    private SubscriptionListener mListener;
    private ViewMode mViewMode = ViewMode.SUBS_LIST;
    private boolean mShowDeleteView = false;
    /**
     * Guards registerEvents and unregisterEvents, so repeated calls do not register twice or
     * unregister something that was never registered.
     */
    private boolean mRegistered = false;
    /**
     * Each symbol with a live quote subscription appears here exactly once, so it can be
     * unsubscribed later and so foreign updates can be filtered out.
     */
    private final List<String> mQuoteSymbols = new ArrayList<>();

    public StockSubscriptionController(Context context) {
        mContext = context;
        mDataEntry.setCallback(this);
    }

    public void setHost(ModeHost host) {
        mHost = host;
        // An adapter that already exists gets the new host as well; an adapter created later picks
        // it up in getContentView.
        mDataEntry.attach(host);
        if (mAdapter != null) {
            mAdapter.setModeHost(host);
        }
    }

    public void setShowDeleteView(boolean showDeleteView) {
        mShowDeleteView = showDeleteView;
        // Passing true switches the mode to the alert list; passing false leaves the current mode
        // unchanged.
        if (showDeleteView) {
            mViewMode = ViewMode.ALERT_LIST;
        }
    }

    public void setSubscriptionListener(SubscriptionListener listener) {
        mListener = listener;
    }

    public ViewMode getViewMode() {
        return mViewMode;
    }

    /**
     * Asks the symbol service for the IPO list again; the answer arrives as GetPurchaseData, so
     * the events are registered first (the mode refreshes before it becomes active).
     */
    public void refresh() {
        // Without a host there is no symbol service to ask, so the call does nothing.
        if (mHost == null) {
            return;
        }
        registerEvents();
        setLoading(true);
        // Old items are dropped before the request so the lists do not show stale entries while
        // the new answer is pending.
        mDataEntry.clearAll();
        mHost.SymbolSvc().refresh();
    }

    public View getContentView(ViewMode mode) {
        mViewMode = mode;
        // The alert view and its adapter are created together on the first request; every request
        // after that clears the checks and reloads the alerts, and the adapter is attached to the
        // list only once.
        if (mode == ViewMode.ALERT_LIST) {
            if (mAlertView == null) {
                mAlertView = new StockSubscriptionAlertView(mContext);
                mAlertAdapter = new StockSubscriptionAlertAdapter(mContext);
                mAlertAdapter.setDataEntry(mDataEntry);
                mAlertAdapter.setAdapterListener(this);
            }
            mAlertAdapter.clearDeleteList();
            mAlertAdapter.loadSubscriptions();
            if (mAlertView.getListView().getAdapter() == null) {
                mAlertView.getListView().setAdapter(mAlertAdapter);
            }
            mAlertAdapter.notifyDataSetChanged();
            return mAlertView;
        }

        // The IPO view and its adapter are created once; each request reattaches the adapter and
        // sets the empty-state view from the current item count.
        if (mContentView == null) {
            mContentView = new StockSubscriptionContentView(mContext);
            mAdapter = new StockSubscriptionAdapter(mContext);
            mAdapter.setModeHost(mHost);
            mAdapter.setDataEntry(mDataEntry);
            mAdapter.setJumpCallback(this);
            mAdapter.createUiThreadHandler();
        }
        mContentView.setAdapter(mAdapter);
        mContentView.setNoDataShown(mDataEntry.getItemCount() == 0);
        return mContentView;
    }

    /** Save: the alerts checked in the alert list are removed, then the checks are cleared. */
    public void clearAlertChecks() {
        if (mAlertAdapter != null) {
            // The checked alerts are committed first, and then the check list is cleared so the
            // next visit starts with nothing checked.
            mAlertAdapter.commitDeletes();
            mAlertAdapter.clearDeleteList();
        }
    }

    /** Leaving the alert list without saving drops the checks that were made there. */
    public void toggleAlertChecks() {
        if (mAlertAdapter != null) {
            mAlertAdapter.clearDeleteList();
            mAlertAdapter.notifyDataSetChanged();
        }
    }

    public void registerEvents() {
        // This returns early when already registered or when no host is set.
        if (mRegistered || mHost == null) {
            return;
        }
        mRegistered = true;
        EventBus.register(this);
        mDataEntry.register();
        // The quote listener is added before any symbol is subscribed, so the first updates are
        // not lost.
        mHost.QuoteSvc().addListener(this);
        subscribeQuotes();
    }

    public void unregisterEvents() {
        if (!mRegistered) {
            return;
        }
        mRegistered = false;
        EventBus.unregister(this);
        mDataEntry.unregister();
        // The quote subscriptions and the listener are removed only when a host is still set.
        if (mHost != null) {
            unsubscribeQuotes();
            mHost.QuoteSvc().removeListener(this);
        }
    }

    public void destroy() {
        unregisterEvents();
        // Errors while releasing the adapters are logged rather than thrown, so the presenter is
        // still released and the host still cleared.
        try {
            if (mAdapter != null) {
                mAdapter.cancelNotifyUpdate();
                mAdapter.releaseUiThreadHandler();
            }
            if (mAlertAdapter != null) {
                mAlertAdapter.release();
            }
        } catch (Exception e) {
            logger.error("destroy", e);
        }
        mDataEntry.release();
        mHost = null;
    }

    public void onEvent(DataEvent event) {
        // Every event kind except GetPurchaseData is ignored.
        if (event.mKind != DataEvent.DataEventKind.GetPurchaseData) {
            return;
        }
        final QuoteItemResult result = (QuoteItemResult) event.mTypeObj;
        // The views and adapters are changed inside this runnable, so the work is moved to the
        // main thread.
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                setLoading(false);
                // A null result still clears the spinner and refreshes the views, using the data
                // that is already stored.
                if (result != null) {
                    mDataEntry.onDataReceived(mContext, result);
                }
                // If events were unregistered before this runnable ran, no new quote subscriptions
                // are made.
                if (mRegistered) {
                    subscribeQuotes();
                }
                onUpdated();
            }
        });
    }

    private void subscribeQuotes() {
        for (StockSubscriptionInfo info : mDataEntry.getInfoList()) {
            String symbol = info.getOrigData().V1;
            // Symbols that are null or empty are skipped, and so are symbols already subscribed,
            // so each symbol is subscribed once.
            if (symbol != null && !symbol.isEmpty() && !mQuoteSymbols.contains(symbol)) {
                mQuoteSymbols.add(symbol);
                mHost.QuoteSvc().subscribe(symbol);
            }
        }
    }

    private void unsubscribeQuotes() {
        for (String symbol : mQuoteSymbols) {
            mHost.QuoteSvc().unsubscribe(symbol);
        }
        // The set is emptied so that a later registerEvents subscribes every symbol again.
        mQuoteSymbols.clear();
    }

    // region SubscriptionCallback
    @Override
    public void showMessage(String message) {
        ToastHelper.showMessage(mContext, message);
    }

    @Override
    public void setLoading(boolean loading) {
        // Either view may not exist yet, and each existing view gets the same loading state.
        if (mContentView != null) {
            mContentView.showProgress(loading);
        }
        if (mAlertView != null) {
            mAlertView.showProgress(loading);
        }
    }

    @Override
    public void onUpdated() {
        setLoading(false);
        if (mContentView != null) {
            mContentView.setNoDataShown(mDataEntry.getItemCount() == 0);
        }
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
        // The alert list is reloaded only while it is the current mode; otherwise getContentView
        // reloads it when the list is next requested.
        if (mAlertAdapter != null && mViewMode == ViewMode.ALERT_LIST) {
            mAlertAdapter.loadSubscriptions();
            mAlertAdapter.notifyDataSetChanged();
        }
        if (mListener != null) {
            mListener.onSubscribeChanged();
        }
    }
    // endregion

    // region JumpCallback
    @Override
    public void onSymbolClick(String symbolID) {
        if (mHost == null) {
            return;
        }
        OpenSymbolRequest request = new OpenSymbolRequest();
        request.mSymbolID = symbolID;
        // The symbol always opens on its summary page, which is forced even when another page is
        // current.
        request.mModeID = SymbolModes.Mode.SymbolSummary.getName();
        request.mForceChangeMode = true;
        mHost.onModeWindowNotify(this, ModeAction.OpenSymbolPage, null, request);
    }

    @Override
    public void onSubscribeClick(String stockID) {
        if (mHost == null) {
            return;
        }
        // The id names the billing page that takes the subscription.
        TradeParams params = new TradeParams();
        // The request opens a billing page, with stockID passed as the name of that page.
        params.mTradeMode = TradeParams.TradeMode.Billing;
        params.mBillingModeName = stockID;
        mHost.onModeWindowNotify(this, ModeAction.OpenBillingPage, null, params);
    }
    // endregion

    // region StockSubscriptionAlertAdapterListener
    @Override
    public void onAlertDeleted() {
        if (mListener != null) {
            mListener.onDeleteItemSelected();
        }
    }
    // endregion

    // region QuoteFieldListener
    @Override
    public int[] getQuoteDataItemFieldID() {
        // Returning null asks for no data-item fields; only the fields in getQuoteFieldID are
        // requested.
        return null;
    }

    @Override
    public int[] getQuoteFieldID() {
        return QUOTE_FIELD_IDS;
    }

    @Override
    public void onQuoteTableUpdate(String symbol, SettleState dataSource, QuoteValue[] values, Field[] fields) {
        // Updates are passed on only when the IPO list adapter exists and the symbol was
        // subscribed here, so quotes for symbols owned elsewhere are ignored.
        if (mAdapter != null && mQuoteSymbols.contains(symbol)) {
            mAdapter.postFieldsUpdate(symbol, fields);
        }
    }
    // endregion
}
