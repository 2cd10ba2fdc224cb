package com.garnebex.djcoreview.trade.symbolselect.widget;

import com.garnebex.djcore.data.model.SymbolNode;
import com.garnebex.djcoretrade.symbol.SymbolInfo;

/**
 * FoMenuPagerAdapter calls onOptionMenuSelect with the tapped node and a null SymbolInfo.
 */
public interface OptionMenuListener
{
    public void onOptionMenuDismiss();

    public void onOptionMenuSelect(SymbolNode node, SymbolInfo symbolInfo);
}
