/*
 * Single-method callback through which an implementor receives a SymbolQuery result.
 */
package com.garnebex.djcoreview.trade.callback;

import com.garnebex.djcore.util.symbol.SymbolQuery;

public interface ResultListener {
    void onResult(SymbolQuery query);
}
