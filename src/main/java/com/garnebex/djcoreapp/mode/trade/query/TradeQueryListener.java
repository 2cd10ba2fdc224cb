/*
 * Callback contract with two no-argument notifications: onRefresh3 and onClosed.
 */
package com.garnebex.djcoreapp.mode.trade.query;

public interface TradeQueryListener {
    void onRefresh3();

    void onClosed();
}
