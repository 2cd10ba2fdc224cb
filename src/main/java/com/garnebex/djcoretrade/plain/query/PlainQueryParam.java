/*
 * Base query criteria for plain lists: a sort option and a refresh flag on top of BaseQuery. The
 * copy constructor gives the copy its own SortOption.
 */
package com.garnebex.djcoretrade.plain.query;

import com.garnebex.djcoretrade.base.BaseQuery;
import com.garnebex.djcoretrade.holding.list.core.SortOption;

public class PlainQueryParam extends BaseQuery {
    public SortOption mSortParam;
    public boolean mRefresh;

    public PlainQueryParam() {
        super();
        mSortParam = new SortOption();
        mRefresh = false;
    }

    public PlainQueryParam(PlainQueryParam p) {
        super(p);
        mSortParam = new SortOption(p.mSortParam);
        mRefresh = p.mRefresh;
    }

    @Override
    public boolean equals(Object obj) {
        // The type check runs before super.equals, so a null or foreign object is rejected here
        // before the base comparison is reached.
        if (obj == null || !(obj instanceof PlainQueryParam))
            return false;
        if (!super.equals(obj))
            return false;

        PlainQueryParam that = (PlainQueryParam)obj;
        return this.mSortParam.equals(that.mSortParam) && this.mRefresh == that.mRefresh;
    }
}
