/*
 * Base for order-screen handlers that drive an AbsTradeOrderView. It holds the context, the view,
 * a multi-symbol flag and the current symbol query that subclasses render from.
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.util.symbol.SymbolQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseOrderHandler {
    private final Logger logger = LoggerFactory.getLogger(this.getClass());
    private String TAG = this.getClass().getSimpleName();

    protected Context mContext;
    protected boolean mHasMultiSymbol;
    protected AbsTradeOrderView mView;
    protected SymbolQuery mSymbolData;

    public BaseOrderHandler(Context context, AbsTradeOrderView view, boolean hasMultiSymbol) {
        this.mContext = context;
        this.mView = view;
        this.mHasMultiSymbol = hasMultiSymbol;
    }

    /**
     * Does nothing beyond calling updateView(), so setSymbolData must come first if the view is to
     * show the new symbol data.
     */
    public void execute() {
        updateView();
    }

    public void setSymbolData(SymbolQuery data) {
        this.mSymbolData = data;
    }

    protected abstract void updateView();
}
