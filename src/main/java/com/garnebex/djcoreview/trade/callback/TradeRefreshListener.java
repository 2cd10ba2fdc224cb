/*
 * Single-method callback asking its implementor to refresh, taking no arguments.
 */
package com.garnebex.djcoreview.trade.callback;

public interface TradeRefreshListener {
    void refresh();
}
