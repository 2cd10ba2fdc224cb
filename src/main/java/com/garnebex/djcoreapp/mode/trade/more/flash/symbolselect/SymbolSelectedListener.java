/*
 * Callback that receives the SymbolQuery a symbol picker reports as chosen.
 */
package com.garnebex.djcoreapp.mode.trade.more.flash.symbolselect;

import com.garnebex.djcore.util.symbol.SymbolQuery;

public interface SymbolSelectedListener {
    void onSymbolSelected(SymbolQuery selectedItem);
}
