/*
 * Bundles plain query parameters with a page's start and end index. mVersionChanged is not set by
 * the constructor, so it starts false.
 */
package com.garnebex.djcoretrade.plain.query;

public class PlainPageRequest {
    public PlainQueryParam mQueryParam;
    public int mStartIndex;
    public int mEndIndex;

    public boolean mVersionChanged;

    public PlainPageRequest(PlainQueryParam param, int startIndex, int endIndex) {
        mQueryParam = param;
        mStartIndex = startIndex;
        mEndIndex = endIndex;
    }
}
