package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;

/**
 * Told by FlashPlaceTradeSelectMenu which symbol the user took from the flash-order symbol menu.
 */
public interface FlashPlaceMenuListener {

    void onMenuItemSelected(SymbolQuery item);

    void onMenuItemRemoved(SymbolQuery item);

    void onSymbolSelected(SymbolSelectionData changeSymbolData);
}
