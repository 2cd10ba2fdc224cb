/*
 * Callback receiving a menu's dismissal, or its selected SymbolNode with optional SymbolInfo.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcoretrade.symbol.SymbolInfo;

public interface ComboOrderBoxListener
{
    public void onFutureMenuDismiss();

    public void onFutureMenuSelect(SymbolNode node, SymbolInfo symbolInfo);
}
