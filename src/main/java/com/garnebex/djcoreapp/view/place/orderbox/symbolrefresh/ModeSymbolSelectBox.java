/*
 * Adds no behaviour to OptionOrderBox2SymbolSelect; the constructor only hands the context, mode
 * listener, data manager and product type to the parent unchanged.
 */
package com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh;

import android.content.Context;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcoreapp.view.place.symbolselect.OptionOrderBox2SymbolSelect;

public class ModeSymbolSelectBox extends OptionOrderBox2SymbolSelect {

    public ModeSymbolSelectBox(Context d, ModeWindowListener m, DataManager dm, ProductType tt) {
        super(d, m, dm, tt);
    }

}
