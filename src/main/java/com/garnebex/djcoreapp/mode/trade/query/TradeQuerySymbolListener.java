/*
 * Callback that receives the id string of a selected symbol.
 */
package com.garnebex.djcoreapp.mode.trade.query;

public interface TradeQuerySymbolListener {
    void onSymbolSelected(String symbolId);
}
