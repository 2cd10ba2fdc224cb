/*
 * Wraps an OffsetView as an EntryAgent, passing row, count and state reads through to it and
 * mapping the agent's lifecycle calls onto the view's own lifecycle methods. Every method first
 * checks the held view for null. Before setTradeDataEntry and after onPause, the adapter therefore
 * reports no rows, a count of 0 and a null state, and it ignores lifecycle calls.
 */
package com.garnebex.djmodeordermatch.holding.view;

import com.garnebex.djcore.base.BasePresenter.View2.ViewState;
import com.garnebex.djcoretrade.offset.query.OffsetQueryParam;
import com.garnebex.djcoretrade.offset.query.OffsetView;
import com.garnebex.djcoretrade.schema.FieldLookup;
import com.garnebex.djcoreview.trade.view.EntryAgent;

public class HoldingTradeDataAdapter implements EntryAgent {

    /**
     * Set from outside through setTradeDataEntry and cleared by onPause; null is the adapter's
     * empty state.
     */
    private OffsetView<OffsetQueryParam> mTradeDataEntry;

    @Override
    public FieldLookup getRow(int index) {
        if (mTradeDataEntry == null) {
            return null;
        }
        return mTradeDataEntry.getItemAt(index);
    }

    @Override
    public void reload() {
        if (mTradeDataEntry == null) {
            return;
        }
        // Reload is passed to the view as onDestroy, but the reference is kept, unlike in onPause.
        mTradeDataEntry.onDestroy();

    }

    @Override
    public void release() {
        if (mTradeDataEntry == null) {
            return;
        }
        mTradeDataEntry.onPause();
    }

    @Override
    public int getCount() {
        if (mTradeDataEntry == null) {
            return 0;
        }
        return mTradeDataEntry.getCount();
    }

    @Override
    public ViewState getFieldHolder() {
        if (mTradeDataEntry == null) {
            return null;
        }
        return mTradeDataEntry.getState();
    }

    @Override
    public void onPause() {
        if (mTradeDataEntry != null) {
            // onStart runs before the reference is cleared so it still reaches the view; after
            // this, every call acts as empty until a view is set again.
            mTradeDataEntry.onStart();
            mTradeDataEntry = null;
        }
    }

    /**
     * Nothing is restored here, so a view dropped in onPause must be supplied again through
     * setTradeDataEntry.
     */
    @Override
    public void onResume() {
    }

    public void setTradeDataEntry(OffsetView<OffsetQueryParam> view) {
        mTradeDataEntry = view;
    }

    public OffsetView<OffsetQueryParam> getTradeDataEntry() {
        return mTradeDataEntry;
    }
}
