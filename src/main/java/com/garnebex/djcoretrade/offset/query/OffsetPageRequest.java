/*
 * Pairs offset query parameters with the start and end index of the page requested.
 */
package com.garnebex.djcoretrade.offset.query;

public class OffsetPageRequest {
    public OffsetQueryParam mQueryParam;
    public int mStartIndex;
    public int mEndIndex;

    public OffsetPageRequest(OffsetQueryParam param, int startIndex, int endIndex) {
        mQueryParam = param;
        mStartIndex = startIndex;
        mEndIndex = endIndex;
    }
}
