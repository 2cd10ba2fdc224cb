/*
 * Single-method callback that delivers a SymbolSelectionData value to its implementor.
 */
package com.garnebex.djcoreview.trade.callback;

import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;

public interface SymbolSelectListener {
    void onSymbolSelected(SymbolSelectionData data);
}
