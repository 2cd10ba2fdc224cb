/*
 * Wraps a MatchView as an EntryAgent, passing row, count and state reads through to it and mapping
 * the agent's lifecycle calls onto the view's own lifecycle methods. Each method checks the held
 * view for null first, so with no view set the adapter reports no rows, a count of 0 and a null
 * state. onPause clears the reference, so later calls, onResume included, do nothing until
 * setTradeDataEntry supplies a view again.
 */
package com.garnebex.djmodeordermatch.ordermatch.view;

import com.garnebex.djcoretrade.match.query.MatchQueryParam;
import com.garnebex.djcoretrade.match.query.MatchView;
import com.garnebex.djcoretrade.schema.FieldLookup;
import com.garnebex.djcoreview.trade.view.EntryAgent;

public class OrderMatchTradeDataAdapter implements EntryAgent {

    private MatchView<MatchQueryParam> mTradeDataEntry;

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
        // Reload reaches the view as onDestroy; the reference stays held afterwards.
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
    public com.garnebex.djcore.base.BasePresenter.View2.ViewState getFieldHolder() {
        if (mTradeDataEntry == null) {
            return null;
        }
        return mTradeDataEntry.getState();
    }

    @Override
    public void onPause() {
        if (mTradeDataEntry != null) {
            // The view gets onStart while still referenced, then is dropped, and the adapter
            // becomes empty.
            mTradeDataEntry.onStart();
            mTradeDataEntry = null;
        }
    }

    @Override
    public void onResume() {
        if (mTradeDataEntry != null) {
            // Refresh happens only while a view is held, so a resume straight after onPause has no
            // effect.
            mTradeDataEntry.refresh();
        }
    }

    public void setTradeDataEntry(MatchView view) {
        mTradeDataEntry = view;
    }

    public MatchView getTradeDataEntry() {
        return mTradeDataEntry;
    }
}
