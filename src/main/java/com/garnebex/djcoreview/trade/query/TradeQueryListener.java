package com.garnebex.djcoreview.trade.query;

/**
 * Listener for trade query updates. Implementors provide query-time display
 * and reset functionality.
 */
public interface TradeQueryListener {

    /** Refresh displayed query timestamp. */
    void updateQueryDateTime();

    /** Notify the receiver of a query reset event. */
    void onQueryReset();
}
