/*
 * Holds the paging and filter state of a push-message query, where -1 and
 * DataConstants.INVALID_GINDEX mark values not yet set.
 */
package com.garnebex.djcore.data.pushmsg;

import com.garnebex.djcore.data.model.DataConstants;

public class PushQueryParams extends DataInfo {
    public int mTotalCount = -1;
    public int mCount = -1;
    public int mIndexBegin = -1;
    public int mIndexEnd = -1;
    public long mDataKey = DataConstants.INVALID_GINDEX;
    public String mFilter = "";

    @Override
    public void reset() {
        mTotalCount = -1;
        mCount = -1;
        mIndexBegin = -1;
        mIndexEnd = -1;
        mFilter = "";
        mDataKey = DataConstants.INVALID_GINDEX;
    }

    @Override
    public void merge(DataInfo src) {
        // Copies every field except mFilter, so the receiver keeps its own filter text; src must
        // be a PushQueryParams or the cast throws ClassCastException.
        PushQueryParams srcItem = (PushQueryParams) src;
        mTotalCount = srcItem.mTotalCount;
        mCount = srcItem.mCount;
        mIndexBegin = srcItem.mIndexBegin;
        mIndexEnd = srcItem.mIndexEnd;
        mDataKey = srcItem.mDataKey;
    }
}
