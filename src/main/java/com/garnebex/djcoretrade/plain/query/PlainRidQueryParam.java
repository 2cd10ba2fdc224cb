/*
 * Plain query parameters narrowed by a rid string, which is added to the inherited sort and
 * refresh settings.
 */
package com.garnebex.djcoretrade.plain.query;

import com.garnebex.djcoretrade.holding.list.core.SortOption;

public class PlainRidQueryParam extends PlainQueryParam {
    public String mRID;

    public PlainRidQueryParam() {
        super();
        mSortParam = new SortOption();
        mRefresh = false;
    }

    public PlainRidQueryParam(PlainRidQueryParam p) {
        // Starts from the default base state through super(), then copies the sort as a new
        // SortOption, and copies rid and refresh from p.
        super();
        mSortParam = new SortOption(p.mSortParam);
        mRID = p.mRID;
        mRefresh = p.mRefresh;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || !(obj instanceof PlainRidQueryParam))
            return false;

        // Rid is compared null-safely, so two null rids are equal but a null and a value are not.
        PlainRidQueryParam that = (PlainRidQueryParam)obj;
        return this.mSortParam.equals(that.mSortParam) &&
                (this.mRID == null ? that.mRID == null : this.mRID.equals(that.mRID)) &&
                this.mRefresh == that.mRefresh;
    }
}
