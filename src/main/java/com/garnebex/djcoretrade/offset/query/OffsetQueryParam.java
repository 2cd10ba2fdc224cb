/*
 * Query criteria for offset (沖銷) lists: sort order, summary filter, refresh and detail flags and
 * an optional rid on top of BaseQuery. The copy constructor builds a new SortOption, so the copy
 * can be re-sorted without affecting the source.
 */
package com.garnebex.djcoretrade.offset.query;

import com.garnebex.djcoretrade.base.BaseQuery;
import com.garnebex.djcoretrade.holding.list.core.SortOption;
import com.garnebex.djcoretrade.holding.list.core.SummaryMode;

public class OffsetQueryParam extends BaseQuery {
    public SortOption mSortParam;
    public SummaryMode mFilterSum;
    public boolean mRefresh;
    public boolean mQueryDetail;

    public String mRid;

    /**
     * Defaults are summary mode Sum, a fresh SortOption, both flags false and a null rid.
     */
    public OffsetQueryParam() {
        super();
        mFilterSum = SummaryMode.Sum;
        mSortParam = new SortOption();
        mRefresh = false;
        mQueryDetail = false;
    }

    public OffsetQueryParam(OffsetQueryParam p) {
        super(p);
        mFilterSum = p.mFilterSum;
        mSortParam = new SortOption(p.mSortParam);
        mRefresh = p.mRefresh;
        mRid = p.mRid;
        mQueryDetail = p.mQueryDetail;
    }

    @Override
    public boolean equals(Object obj) {
        // The base-class comparison runs first and any mismatch there ends the check.
        if (!super.equals(obj))
            return false;
        if (obj == null || !(obj instanceof OffsetQueryParam))
            return false;

        OffsetQueryParam that = (OffsetQueryParam)obj;
        // Rid is compared null-safely: two null rids are equal, while one null against a value is
        // not.
        return this.mSortParam.equals(that.mSortParam) &&
                this.mRefresh == that.mRefresh &&
                (this.mRid == null ? that.mRid == null : this.mRid.equals(that.mRid)) &&
                this.mQueryDetail == that.mQueryDetail;
    }
}
