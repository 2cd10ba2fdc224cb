/*
 * Single-method callback that passes a received SymbolQuery to its implementor.
 */
package com.garnebex.djcoreview.trade.callback;

import com.garnebex.djcore.util.symbol.SymbolQuery;

public interface ResultReceiver {
    void onResultReceived(SymbolQuery query);
}
