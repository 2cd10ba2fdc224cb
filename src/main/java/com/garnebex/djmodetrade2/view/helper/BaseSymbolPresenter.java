/*
 * Abstract base for presenters that draw symbol data onto an AbsBaseTradeOrderStockEmgViewV2.
 * Callers store a SymbolQuery with setSymbolData and then call refresh, which hands off to the
 * subclass's refreshSymbolView. Setting data alone does not redraw anything.
 */
package com.garnebex.djmodetrade2.view.helper;

import android.content.Context;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djmodetrade2.view.stockemg.AbsBaseTradeOrderStockEmgViewV2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseSymbolPresenter {

    private static final Logger logger = LoggerFactory.getLogger(BaseSymbolPresenter.class);

    protected AbsBaseTradeOrderStockEmgViewV2 mView;
    /**
     * Fixed at construction; both subclasses in this package pass false.
     */
    protected boolean 						mHasMultiSymbol;
    protected Context						mContext;
    /**
     * Null until setSymbolData is called; the subclasses treat null as no symbol chosen and only
     * refresh the quantity text.
     */
    protected SymbolQuery 				    mSymbolData;

    public BaseSymbolPresenter(Context context, AbsBaseTradeOrderStockEmgViewV2 view,
                               boolean hasMultiSymbol) {
        super();
        mContext = context;
        mView = view;
        mHasMultiSymbol = hasMultiSymbol;
    }

    protected abstract void refreshSymbolView();

    public void refresh() {
        refreshSymbolView();
    }

    public void setSymbolData(SymbolQuery symbolQuery) {
        mSymbolData = symbolQuery;
    }
}
