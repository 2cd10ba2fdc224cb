/*
 * Adds no behaviour to OptionMOrderSymbolSelect; the constructor forwards the context, mode host,
 * data manager and product type to the parent unchanged.
 */
package com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh;

import android.content.Context;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcoreapp.view.place.symbolselect.OptionMOrderSymbolSelect;

public class SymbolSelectBox extends OptionMOrderSymbolSelect {

    public SymbolSelectBox(Context d, ModeHost m, DataManager dm, ProductType tt) {
        super(d, m, dm, tt);
    }

}
