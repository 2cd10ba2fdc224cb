/*
 * Query parameters for holding lists: the base query fields plus a sort setting and a refresh
 * flag, copyable and compared by value.
 */
package com.garnebex.djcoretrade.holding.list.model;

import com.garnebex.djcoretrade.base.BaseQuery;
import com.garnebex.djcoretrade.holding.list.core.SortOption;

public class HoldingQuery extends BaseQuery {
    public SortOption mSortParam;
    public boolean mRefresh;

    public HoldingQuery()
    {
        mSortParam = new SortOption();
        mRefresh = false;
    }

    public HoldingQuery(HoldingQuery pvSource)
    {
        super(pvSource);
        // Copies the sort option instead of sharing it, so changing the copy's sort leaves the
        // source's sort unchanged.
        mSortParam = new SortOption(pvSource.mSortParam);
        mRefresh = pvSource.mRefresh;
    }

    @Override
    public boolean equals(Object o) {
        if  ((o == null) || !(o instanceof HoldingQuery))
            return false;

        HoldingQuery pvSource = (HoldingQuery)o;
        // The base fields, the sort setting and the refresh flag must all match for two queries to
        // be equal.
        return (super.equals(o) && mSortParam.equals(pvSource.mSortParam) && mRefresh == pvSource.mRefresh);
    }
}
