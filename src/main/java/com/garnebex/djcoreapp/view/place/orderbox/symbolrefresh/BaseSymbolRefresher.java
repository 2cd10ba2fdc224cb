/*
 * Base for refreshers that redraw an order-box view from a symbol: the owner stores a SymbolQuery
 * with setSymbolData, and refresh then runs the subclass's doRefresh, which reads that stored
 * query and calls back into mView.
 */
package com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh;

import android.content.Context;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.DaqAbsBaseTradeOrderStockEmgViewV2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSymbolRefresher {

    private static final Logger logger = LoggerFactory.getLogger(BaseSymbolRefresher.class);

    protected Context mContext;
    protected DaqAbsBaseTradeOrderStockEmgViewV2 mView;
    protected SymbolQuery mSymbolData;
    protected boolean mHasMultiSymbol;

    public BaseSymbolRefresher(Context c, DaqAbsBaseTradeOrderStockEmgViewV2 view, boolean mHasMultiSymbol) {
        mContext = c;
        mView = view;
        this.mHasMultiSymbol = mHasMultiSymbol;
    }

    public void refresh() {
        doRefresh();
    }

    public void setSymbolData(SymbolQuery symbolData) {
        mSymbolData = symbolData;
    }

    /**
     * Implementations must handle a null mSymbolData, since it stays null until setSymbolData is
     * first called.
     */
    protected abstract void doRefresh();
}
