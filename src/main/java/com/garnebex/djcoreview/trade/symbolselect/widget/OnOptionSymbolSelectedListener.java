/*
 * Single-method callback that receives a SymbolChangeInfo when a selection is made.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import com.garnebex.djcoretrade.symbol2.SymbolChangeInfo;

public interface OnOptionSymbolSelectedListener {

    public void onOptionSymbolSelected(SymbolChangeInfo symbolChangeInfo);
}
