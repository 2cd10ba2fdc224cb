/*
 * Same handler base as BaseOrderHandler, but bound to AbsTradeOrderView2. Subclasses render from
 * the stored context, view, multi-symbol flag and symbol query when execute() calls updateView().
 */
package com.garnebex.djmodetrade.order.controller;

import android.content.Context;

import com.garnebex.djcore.util.symbol.SymbolQuery;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseOrderHandlerV2 {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    private String TAG = getClass().getSimpleName();

    protected Context mContext;
    protected boolean mHasMultiSymbol;
    protected AbsTradeOrderView2 mView;
    protected SymbolQuery mSymbolData;

    public BaseOrderHandlerV2(Context context, AbsTradeOrderView2 view, boolean hasMultiSymbol) {
        this.mContext = context;
        this.mView = view;
        this.mHasMultiSymbol = hasMultiSymbol;
    }

    /**
     * No other work happens here, so updateView sees whatever setSymbolData last stored.
     */
    public void execute() {
        updateView();
    }

    public void setSymbolData(SymbolQuery data) {
        this.mSymbolData = data;
    }

    protected abstract void updateView();
}
