/*
 * Adapts a BillingQueryAgent to the EntryAgent view interface. Rows, count and state are read from
 * the wrapped agent, and reload, release and the lifecycle calls resume, suspend or dispose it.
 * Every method tolerates an unset agent by answering null or zero, or by doing nothing.
 */
package com.garnebex.djmodebilling2.entry;

import com.garnebex.djcore.base.BasePresenter;
import com.garnebex.djcoreview.trade.view.EntryAgent;
import com.garnebex.djcoretrade.dataagent.billing.BillingQueryAgent;
import com.garnebex.djcoretrade.schema.FieldLookup;

public class BillingEntryAgent implements EntryAgent {

    protected BillingQueryAgent<?, ?, ?> mEntry = null;

    public void setEntry(BillingQueryAgent<?, ?, ?> entry) {
        mEntry = entry;
    }

    public BillingQueryAgent<?, ?, ?> getEntry() {
        return mEntry;
    }

    @Override
    public FieldLookup getRow(final int rowIndex) {
        if (mEntry == null) return null;
        return (FieldLookup) mEntry.getRow(rowIndex);
    }

    @Override
    public void reload() {
        if (mEntry == null) return;
        mEntry.resume();
    }

    @Override
    public void release() {
        if (mEntry == null) return;
        mEntry.suspend();
    }

    @Override
    public int getCount() {
        if (mEntry == null) return 0;
        return mEntry.getRowCount();
    }

    @Override
    public BasePresenter.View2.ViewState getFieldHolder() {
        if (mEntry == null) return null;
        return mEntry.getState();
    }

    /**
     * Pausing disposes the agent and drops it, so a later onResume does nothing until setEntry
     * supplies a new one.
     */
    @Override
    public void onPause() {
        if (mEntry != null) {
            mEntry.dispose();
            mEntry = null;
        }
    }

    @Override
    public void onResume() {
        if (mEntry != null) {
            mEntry.resume();
        }
    }
}
