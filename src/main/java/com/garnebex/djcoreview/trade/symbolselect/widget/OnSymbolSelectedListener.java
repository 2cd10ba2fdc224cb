/*
 * Single-method callback that receives a BsTypeChangeInfo when a selection is made.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import com.garnebex.djcoretrade.symbol2.BsTypeChangeInfo;

public interface OnSymbolSelectedListener {

    public void onSymbolSelected(BsTypeChangeInfo bsTypeChangeInfo);
}
