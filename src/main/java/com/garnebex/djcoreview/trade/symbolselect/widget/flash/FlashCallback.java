package com.garnebex.djcoreview.trade.symbolselect.widget.flash;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.symbol.SymbolInfo;

/**
 * Told by FlashPlacePageView what happened on its list: a group opened or loaded, a symbol picked.
 */
public interface FlashCallback {

    /** A group was opened; isFirstLevelLeaf when it was reached by going back a level. */
    void onDataUpdated(SymbolNode data, boolean isFirstLevelLeaf);

    /** A group without children was opened: its symbols must be loaded. */
    void onDataLoaded(SymbolNode data);

    void onMenuItemSelected(SymbolQuery symbol);

    void onSymbolInfoSelected(SymbolInfo symbolInfo);
}
