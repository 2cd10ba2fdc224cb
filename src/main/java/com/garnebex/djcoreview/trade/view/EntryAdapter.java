/*
 * Paged row source backed by an EntryAgent: the count comes from the agent, and each requested row
 * is wrapped in a new EntryRow.
 */
package com.garnebex.djcoreview.trade.view;

import com.garnebex.djcoretrade.base.TradeDataSource;
import com.garnebex.djcoreview.view.quote.column.PagedRowSource;

public class EntryAdapter extends PagedRowSource {

    protected EntryAgent mEntryAgent;

    public void setEntryAgent( EntryAgent outlet ) {
        mEntryAgent = outlet;
    }

    @Override
    public int getCount() {
        return ( mEntryAgent == null ) ? 0 : mEntryAgent.getCount();
    }

    @Override
    public TradeDataSource getRow( int relX ) {
        // Needs an agent set; getCount returns 0 without one.
        return new EntryRow( mEntryAgent.getRow( relX ) );
    }

    @Override
    public void release() {
        super.release();
        mEntryAgent = null;
    }
}
