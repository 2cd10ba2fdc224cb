package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;

/**
 * Told by one FlashPlaceMenuView page what was picked on it; the menu forwards the events its page
 * type produces to its FlashPlaceMenuListener.
 */
public interface FlashActionListener {

    void onMenuItemSelected(SymbolQuery symbolQuery);

    void onMenuItemRemoved(SymbolQuery symbolQuery);

    void onSymbolSelected(SymbolSelectionData changeSymbolData);
}
