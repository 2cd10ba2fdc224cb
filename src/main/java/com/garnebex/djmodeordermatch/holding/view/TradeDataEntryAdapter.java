/*
 * Adapts a HoldingDataSource to the EntryAgent interface so callers such as
 * HoldingProfitCalculator2 can read holding rows by position. The source is injected with
 * setTradeDataEntry, and each method checks it for null first, so an unset adapter gives null
 * rows, a count of 0 and a null state. Lifecycle calls are forwarded under other names: reload
 * calls onDestroy, release calls onPause, and onPause calls onStart and then drops the source.
 */
package com.garnebex.djmodeordermatch.holding.view;

import com.garnebex.djcore.base.BasePresenter.View2.ViewState;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoretrade.schema.FieldLookup;
import com.garnebex.djcoretrade.holding.list.model.HoldingDataSource;
import com.garnebex.djcoretrade.holding.list.model.HoldingQuery;

/**
 * 轉接TradeDataEntry
 */
public class TradeDataEntryAdapter implements EntryAgent {
    private HoldingDataSource<HoldingQuery> mTradeDataEntry;

    @Override
    public FieldLookup getRow(int aPosition) {
        if (mTradeDataEntry == null)
            return null;
        return mTradeDataEntry.getItemAt(aPosition);
    }

    @Override
    public void reload() {
        if (mTradeDataEntry == null)
            return;
        mTradeDataEntry.onDestroy();
    }

    @Override
    public void release() {
        if (mTradeDataEntry == null)
            return;
        mTradeDataEntry.onPause();
    }

    @Override
    public int getCount() {
        if (mTradeDataEntry == null)
            return 0;
        return mTradeDataEntry.getCount();
    }

    @Override
    public ViewState getFieldHolder() {
        if (mTradeDataEntry == null)
            return null;
        return mTradeDataEntry.getState();
    }

    /**
     * This does nothing, so a source dropped by onPause comes back only through setTradeDataEntry.
     */
    @Override
    public void onResume() {

    }

    @Override
    public void onPause() {
        if (mTradeDataEntry != null) {
            mTradeDataEntry.onStart();
            // With the reference cleared, getRow returns null and getCount returns 0 until a new
            // source is set.
            mTradeDataEntry = null;
        }
    }

    public void setTradeDataEntry(HoldingDataSource<HoldingQuery> tradeDataEntry) {
        this.mTradeDataEntry = tradeDataEntry;
    }

    public HoldingDataSource<HoldingQuery> getTradeDataEntry() {
        return mTradeDataEntry;
    }
}
