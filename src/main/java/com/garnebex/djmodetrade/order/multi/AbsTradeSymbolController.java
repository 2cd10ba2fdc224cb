/*
 * Holds the Context, AbsTradeOrderMultiSubView, multi-symbol flag and product type given at
 * construction, plus the current SymbolQuery, and leaves all drawing to the subclass's
 * refreshView. Both refresh and clearSymbol redraw, the latter after setting the symbol to null.
 */
package com.garnebex.djmodetrade.order.multi;

import android.content.Context;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.symbol.SymbolQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsTradeSymbolController {
    private final Logger logger = LoggerFactory.getLogger(getClass());

    protected Context mContext;

    protected AbsTradeOrderMultiSubView mView;

    protected boolean mHasMultiSymbol;

    protected ProductType mSymbolType;

    private String TAG = getClass().getSimpleName();

    protected SymbolQuery mSymbolData;

    public AbsTradeSymbolController(Context context, AbsTradeOrderMultiSubView view, boolean hasMultiSymbol, ProductType symbolType) {
        mContext = context;
        mView = view;
        mHasMultiSymbol = hasMultiSymbol;

        mSymbolType = symbolType;
    }

    public void refresh() {
        refreshView();
    }

    protected abstract void refreshView();

    public void clearSymbol() {
        mSymbolData = null;
        refreshView();
    }

    /**
     * Stores the symbol without redrawing; call refresh afterwards to show it.
     */
    public void setSymbolData(SymbolQuery symbolData) {
        mSymbolData = symbolData;
    }
}
