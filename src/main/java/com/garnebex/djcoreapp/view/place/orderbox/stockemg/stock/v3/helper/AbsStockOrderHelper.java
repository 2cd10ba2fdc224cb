/*
 * Base for helpers that fill part of a stock order view. Each helper holds the context, the target
 * view, a multi-symbol flag and the latest symbol data. setSymbolData only stores the data, and
 * refresh redraws through the subclass's updateView, so the data must be set first for a redraw to
 * show it.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.helper;

import android.content.Context;

import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.DaqAbsBaseTradeOrderStockEmgViewV3;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 股票單元格大部分輔助形式
 *
 */
public abstract class AbsStockOrderHelper
{
    private final static Logger logger = LoggerFactory.getLogger(AbsStockOrderHelper.class);

    protected SymbolQuery mSymbolData;
    protected DaqAbsBaseTradeOrderStockEmgViewV3 mView;
    protected Context mContext;
    protected boolean mHasMultiSymbol;

    public AbsStockOrderHelper(Context context, DaqAbsBaseTradeOrderStockEmgViewV3 view, boolean multi)
    {
        mContext = context;
        mView = view;
        mHasMultiSymbol = multi;
    }

    protected abstract void updateView();

    public void refresh()
    {
        // refresh adds nothing to updateView, so callers rely entirely on the subclass to read
        // mSymbolData.
        updateView();
    }

    public void setSymbolData(SymbolQuery data)
    {
        mSymbolData = data;
    }


}
