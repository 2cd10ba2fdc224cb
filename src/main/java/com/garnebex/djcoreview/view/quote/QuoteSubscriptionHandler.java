/*
 * Keeps quote subscriptions in step with row ranges of a SymbolListModel: each range is walked,
 * rows whose per-item ref flag actually flips are collected, and their symbol IDs go to
 * QuoteService in one subscribeAll or unsubscribeAll call. The per-item flag keeps a symbol from
 * being subscribed or unsubscribed twice when ranges overlap. updateRange handles the old range
 * before the new one, each subscribing only when its RefMode is ACTIVE and unsubscribing
 * otherwise. Most other presenter callbacks are empty or return fixed values.
 */
package com.garnebex.djcoreview.view.quote;

import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.f.d.model.ModelConfig.RefMode;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.schema.SortOptions.SortItem;
import com.garnebex.djcoreview.view.quote.column.QuoteSymbolItem;
import com.garnebex.djcoreview.view.quote.column.SymbolListModel;

public class QuoteSubscriptionHandler extends QuoteBasePresenter {

    private static final Logger logger = LoggerFactory.getLogger(QuoteSubscriptionHandler.class);

    private QuoteService mQuoteService;
    private SymbolListModel mDataEntry;

    public QuoteSubscriptionHandler(ModeHost host, SymbolListModel data) {
        // The quote service is fetched from the host once and reused for every range.
        mQuoteService = host.QuoteSvc();
        mDataEntry = data;
    }

    @Override
    public void clearState() {
    }

    @Override
    public void refreshActiveRange() {
        // Example: with 10 rows an active range starting at 12 is skipped, while 5..20 processes
        // rows 5..9 because the walk stops at the row count.
        int nrow = mDataEntry.getCount();
        if (nrow == 0) return;

        if (nrow >= mDataEntry.mActiveStart) {
            updateSubscription(mDataEntry.mActiveStart, mDataEntry.mActiveEnd, true);
        }
    }

    @Override
    public void setActive(boolean isActive) {

        // Applies to the model's current active range; true subscribes, false unsubscribes.
        updateSubscription(mDataEntry.mActiveStart, mDataEntry.mActiveEnd, isActive);
    }

    @Override
    public void onRowUpdate(int row, ModeRange prevRange, ModeRange currRange, SortItem focus) {
    }

    @Override
    public void updateRange(final ModeRange oldRange, final ModeRange newRange) {
        setTradeAccount(oldRange);
        setTradeAccount(newRange);
    }

    @Override
    public void onActivate() {
        // Unsubscribes the model's current active range.
        updateSubscription(mDataEntry.mActiveStart, mDataEntry.mActiveEnd, false);
    }

    private void setTradeAccount(ModeRange range) {
        if (range != null) {
            // A null range is ignored; any mode other than ACTIVE unsubscribes.
            final boolean isRef = (range.getMode() == RefMode.ACTIVE);
            updateSubscription(range.getStart(), range.getEnd(), isRef);
        }
    }

    private void updateSubscription(int startRow, int endRow, boolean isRef) {

        // Example: rows 5..3 give -1 and are logged and skipped; rows 5..4 give 0, so the service
        // still gets an empty list.
        int ntotal = endRow - startRow + 1;

        if (ntotal < 0) {
            logger.info("ref count error: {} ~ {}", startRow, endRow);
            return;
        }

        Vector<String> symbols = new Vector<String>(ntotal);

        int nrow = mDataEntry.getCount();
        for (int i = startRow; i <= endRow; i++) {
            // Rows past the model's count end the walk, so a range may run beyond the list.
            if (i >= nrow) break;
            QuoteSymbolItem item = mDataEntry.getFilteredItem(i);
            // Subtitle rows name no symbol and are skipped; a row not yet drawn (dirty) is
            // subscribed like any other, as the lists rebuild their rows and then refresh.
            if (item != null && !item.isSubtitle()) {
                if (updateItemSubscription(item, isRef)) {
                    symbols.add(item.getSymbolID());
                }
            }
        }

        // One batched service call per range, holding only items whose flag changed.
        if (isRef) {
            mQuoteService.subscribeAll(symbols);
        } else {
            mQuoteService.unsubscribeAll(symbols);
        }
    }

    private boolean updateItemSubscription(QuoteSymbolItem item, boolean isSub) {
        // returns true only if the item's ref state changed
        if (isSub) {
            if (item.isQuoteRef()) return false;
            item.setQuoteRef(true);
        } else {
            if (!item.isQuoteRef()) return false;
            item.setQuoteRef(false);
        }
        return true;
    }

    /**
     * Fixed answers: this handler reports no selected rows and is never tradable, multi-select or
     * enabled.
     */
    @Override
    public boolean isRowSelected(int row) {
        return false;
    }


    @Override
    public String getTitle() {
        // N/A
        return null;
    }

    @Override
    public BillingQueryAgent createBillingApi() {
        // N/A
        return null;
    }

    @Override
    public boolean isTradable() {
        return false;
    }

    @Override
    public boolean isMultiSelect() {
        return false;
    }

    @Override
    public boolean isEnabled() {
        return false;
    }

    @Override
    public void onSymbolChanged(final String mCurrSymbolID) {

    }

    @Override
    public void onResume() {
    }

    @Override
    public void onPause() {
    }
}
