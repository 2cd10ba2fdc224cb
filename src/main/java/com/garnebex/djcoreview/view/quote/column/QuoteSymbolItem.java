/*
 * Plain holder for one quote-list row: its symbol and display IDs, whether it is a subtitle, its
 * quote table, its chart presenter, and two flags for a quote reference and pending changes.
 * Nothing here acts on the flags; owners set and check them through the accessors.
 */
package com.garnebex.djcoreview.view.quote.column;

import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcoreview.chart.TradeChartPresenter;

public class QuoteSymbolItem {
    protected String mSymbolID;
    protected String mDisplayID;
    protected boolean mIsSubtitle;
    protected QuoteTable mQuoteDataTable;
    /**
     * Only records whether the owner holds a quote reference. Nothing here adds or drops one.
     */
    protected boolean mIsQuoteRef;
    protected boolean mIsDirty;
    protected TradeChartPresenter mSymbolChartWrapper;
    /**
     * Only sets the field to null and does nothing to the table itself.
     */
    public void clearQuoteDataTable()
    {
        if(mQuoteDataTable != null)
        { mQuoteDataTable = null; }
    }
    public TradeChartPresenter getSymbolChartWrapper() {
        return mSymbolChartWrapper;
    }

    public void setSymbolChartWrapper(TradeChartPresenter wrapper) {
        mSymbolChartWrapper = wrapper;
    }
    public boolean isQuoteRef() {
        return mIsQuoteRef;
    }

    public void setQuoteRef(boolean isRef) {
        mIsQuoteRef = isRef;
    }
    public boolean isDirty() {
        return mIsDirty;
    }

    public void setDirty(boolean isDirty) {
        mIsDirty = isDirty;
    }
    public void setQuoteDataTable(QuoteTable qdtbl)
    {
        mQuoteDataTable = qdtbl;
    }
    public QuoteTable getQuoteDataTable() { return mQuoteDataTable; }
    public String getSymbolID() {
        return mSymbolID;
    }

    public void setSymbolID(String symbolID) {
        mSymbolID = symbolID;
    }

    public String getDisplayID() {
        return mDisplayID;
    }

    public void setDisplayID(String displayID) {
        mDisplayID = displayID;
    }

    public boolean isSubtitle() {
        return mIsSubtitle;
    }

    public void setSubtitle(boolean isSubtitle) {
        mIsSubtitle = isSubtitle;
    }
}
