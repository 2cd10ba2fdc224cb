/*
 * Bundles match query parameters with the start and end index of the page to load. mVersionChanged
 * is not set here, so it starts false.
 */
package com.garnebex.djcoretrade.match.query;

public class MatchPageRequest {
    public MatchQueryParam mQueryParam;
    public int mStartIndex;
    public int mEndIndex;

    public boolean mVersionChanged;

    public MatchPageRequest(MatchQueryParam param, int startIndex, int endIndex) {
        mQueryParam = param;
        mStartIndex = startIndex;
        mEndIndex = endIndex;
    }
}
