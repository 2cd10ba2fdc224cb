/*
 * Abstract TradeView that exposes a paged set of submodes to the pager adapter and page listener:
 * the page count, the submode at each index, the pager, and SymbolModeBase helpers keyed by
 * submode id, which the adapter creates per position and registers lazily.
 */
package com.garnebex.djmodetick;

import android.content.Context;

import com.garnebex.djcore.data.uiconfig.ViewType;
import com.garnebex.djcoretrade.base.TradeView;
import com.garnebex.djcoreview.view.b.SymbolHandler;
import com.garnebex.djmodetick.alert.SymbolModeBase;

public abstract class TickSymbolHelper extends TradeView {
    protected SymbolHandler mSetSymbolHandler;

    public TickSymbolHelper(Context context)
    {
        super(context);
    }

    protected abstract ViewType getSubmodeAt(int index);

    protected abstract int getPageCount();

    protected abstract SymbolViewPager getViewPager();

    protected abstract SymbolModeBase getHelper(int id);

    protected abstract SymbolModeBase createHelperAtPosition(int index);

    protected abstract SymbolModeBase getHelperAtPosition(int position);

    protected abstract void registerHelper(int id, SymbolModeBase helper);
}
