/*
 * Shows the symbols the user is subscribed to inside a home market-index widget, passing page type
 * "4" to the base mode. Creating the widget calls refresh, which attaches a SubscriptionPresenter
 * to the host, asks the symbol service to refresh and registers the presenter, and then registers
 * this object on the EventBus. When a GetPurchaseData DataEvent arrives, the result is moved onto
 * the UI thread through mUiThreadHandler. There it is fed to the presenter, and each row whose
 * original start and end dates pass the date checks becomes a MarketIndexSymbol for the home
 * widget. After that first result is shown, the object leaves the EventBus. onDestroy clears the
 * handler, which drops any pending post.
 */
package com.garnebex.djcoreapp.mode.home.marketindex;

import android.content.Context;

import com.garnebex.djcore.data.model.item.QuoteItemResult;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.mode.MessageHandler;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreapp.mode.config.marketindex.MarketIndexSymbol;
import com.garnebex.djcoreapp.mode.home.widget.HomeWidget;
import com.garnebex.djmodestocksubscription.SubscriptionCallback;
import com.garnebex.djmodestocksubscription.model.StockSubscriptionInfo;
import com.garnebex.djmodestocksubscription.model.SubscriptionPresenter;

import dj.util.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

public class HomeSubscriptionWidgetMode extends MarketIndexMode implements SubscriptionCallback {
    private static final String SUBSCRIPTION_WIDGET_PAGE_TYPE = "4";
    private SubscriptionPresenter mDataEntry;
    /**
     * Posts work onto the UI thread; onDestroy clears it and sets it to null.
     */
    private MessageHandler mUiThreadHandler = new MessageHandler();

    public HomeSubscriptionWidgetMode(Context context, ModeHost modeHost) {
        super(context, modeHost, SUBSCRIPTION_WIDGET_PAGE_TYPE);
    }

    /**
     * Builds the base widget first, then starts a data request and subscribes to the event bus, so
     * the answer is handled by onEvent.
     */
    @Override
    protected HomeWidget createWidget(Context context, ModeHost modeHost) {
        HomeWidget homeWidget = super.createWidget(context, modeHost);
        refresh();
        updateShield();
        return homeWidget;
    }

    /**
     * Registers this object on the EventBus so that onEvent receives DataEvents;
     * unregisterEventBus undoes this once a result has been shown.
     */
    public void updateShield() {
        EventBus.register(this);
    }

    public void unregisterEventBus() {
        EventBus.unregister(this);
    }

    /**
     * The presenter must exist and be attached before the request is sent, which is why
     * prepareDataEntry runs first; the presenter is registered afterwards.
     */
    public void refresh() {
        prepareDataEntry();
        getData();

        if (mDataEntry != null) {
            mDataEntry.register();
        }

    }

    /**
     * Reuses the presenter across calls, but attaches the current host and this callback again on
     * each call.
     */
    private void prepareDataEntry() {
        if (mDataEntry == null) {
            mDataEntry = new SubscriptionPresenter();
        }
        mDataEntry.attach(mHost);
        mDataEntry.setCallback(this);
    }

    /**
     * The SubscriptionCallback notifications do nothing here; the widget is updated only from
     * onEvent.
     */
    @Override
    public void showMessage(String message) {
    }

    @Override
    public void setLoading(boolean loading) {
    }

    @Override
    public void onUpdated() {
    }

    public void getData() {
        if (mHost != null) {
            // The answer arrives as GetPurchaseData; the subscribed list is kept by the alert
            // repository, whose updates reach the presenter registered in refresh.
            mHost.SymbolSvc().refresh();
        }
    }

    /**
     * Returns true when DateUtil.compareDate(now, parsed source) is negative, where now is the
     * presenter's current date read as yyyy/MM/dd. It returns false for an empty source, a source
     * containing '-', or any parse failure, which is logged. A null or empty pattern falls back to
     * yyyyMMdd.
     */
    private boolean isBeforeDate(String source, String formatPattern) {
        try {
            if (!DjHelper.isNullOrEmpty(source) && !source.contains("-")) {
                if (DjHelper.isNullOrEmpty(formatPattern)) {
                    formatPattern = "yyyyMMdd";
                }
                Date date = DateUtil.parseDate(source, formatPattern);
                Date now = DateUtil.parseDate(mDataEntry.getCurrDate(), "yyyy/MM/dd");
                return DateUtil.compareDate(now, date) < 0;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }

        return false;
    }

    /**
     * Mirror of isBeforeDate that returns true when the comparison is positive. The same inputs
     * fall back to false, so a missing or dashed end date never marks an item as past.
     */
    private boolean isAfterDate(String source, String formatPattern) {
        try {
            if (!DjHelper.isNullOrEmpty(source) && !source.contains("-")) {
                if (DjHelper.isNullOrEmpty(formatPattern)) {
                    formatPattern = "yyyyMMdd";
                }
                Date date = DateUtil.parseDate(source, formatPattern);
                Date now = DateUtil.parseDate(mDataEntry.getCurrDate(), "yyyy/MM/dd");
                return DateUtil.compareDate(now, date) > 0;
            }
        } catch (Exception e) {
            logger.error(e.getMessage());
        }


        return false;
    }

    /**
     * Handles only GetPurchaseData. It needs a non-null result, a non-null dataList and an
     * existing widget before anything is shown.
     */
    public void onEvent(DataEvent event) {
        switch (event.mKind) {
            case GetPurchaseData:
                final QuoteItemResult result = (QuoteItemResult) event.mTypeObj;
                if (result != null && result.dataList != null && mWidget != null) {
                    showSubscribedSymbols(result);
                }
                break;
        }
    }

    /**
     * The presenter parses the result on the UI thread before getItemCount and getColumns are
     * read, so the row count always matches the latest result.
     */
    private void showSubscribedSymbols(final QuoteItemResult result) {
        mUiThreadHandler.post(new Runnable() {
            @Override
            public void run() {
                mDataEntry.onDataReceived(mContext, result);

                List<MarketIndexSymbol> stockIds = new ArrayList<>();
                for (int i = 0; i < mDataEntry.getItemCount(); i++) {
                    Map<StockSubscriptionInfo.GroupField, Pair2<String, String>> columns = mDataEntry.getColumns(i);
                    Pair2<String, String> startPair = columns.get(StockSubscriptionInfo.GroupField.ORIG_START_DATE);
                    Pair2<String, String> endPair = columns.get(StockSubscriptionInfo.GroupField.ORIG_END_DATE);

                    // An item is kept only when both checks are false. Because both checks return
                    // false on empty, dashed or unparsable dates, such dates never exclude an
                    // item.
                    boolean beforeNow = isBeforeDate(startPair.second, null);
                    boolean afterNow = isAfterDate(endPair.second, null);
                    if (!afterNow && !beforeNow) {
                        String subId = columns.get(StockSubscriptionInfo.GroupField.STOCK_ID).second;
                        String subName = columns.get(StockSubscriptionInfo.GroupField.STOCK_NAME).second;
                        MarketIndexSymbol marketIndexSymbol = new MarketIndexSymbol();
                        marketIndexSymbol.mSymbolID = subId;
                        marketIndexSymbol.mSymbolName = subName;

                        stockIds.add(marketIndexSymbol);


                    }
                }

                // An empty list leaves the widget's symbols unchanged, but the progress indicator
                // is still hidden and the empty state is still updated.
                if (stockIds.size() > 0) {
                    mHomeWidget.setSymbolItemsAndAddView(stockIds);
                }
                setProgressVisible(false);
                updateEmptyState();
                // After this, later GetPurchaseData events are ignored until updateShield
                // registers this object again.
                unregisterEventBus();
            }
        });
    }

    /**
     * The handler is cleared before the base teardown so that a pending post cannot reach a
     * destroyed widget; nulling it makes repeated calls harmless.
     */
    @Override
    protected void onDestroy() {
        if (mUiThreadHandler != null) {
            mUiThreadHandler.clearHandler();
            mUiThreadHandler = null;
        }
        super.onDestroy();
    }
}
