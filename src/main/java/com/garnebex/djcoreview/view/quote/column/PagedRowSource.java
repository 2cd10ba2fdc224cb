/*
 * Abstract base for a paged row source: subclasses give the row count and a TradeDataSource per
 * position, while the base holds a model type, a referenced-row count and public active and cache
 * window bounds.
 */
package com.garnebex.djcoreview.view.quote.column;

import com.garnebex.djcoretrade.base.TradeDataSource;

public abstract class PagedRowSource {

    protected int mModelType;

    protected int mRefedRowCount;

    public PagedRowSource () {
    }

    public void setModelType (int type) {
        this.mModelType = type;
    }

    public void setRefedRowCount (int count) {
        mRefedRowCount = count;
    }

    public int getRefedRowCount () {
        return mRefedRowCount;
    }

    public abstract int getCount ();

    public abstract TradeDataSource getRow (int pos);

    public void release () {
    }

    public int mActiveStart;

    public int mActiveEnd;

    public int mCacheStart;

    public int mCacheEnd;
}
