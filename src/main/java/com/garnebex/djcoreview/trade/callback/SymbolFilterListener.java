/*
 * Single-method callback that hands a SymbolSelection filter state to its implementor.
 */
package com.garnebex.djcoreview.trade.callback;

import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;

public interface SymbolFilterListener {
    void onSymbolFilter(SymbolSelection selection);
}
