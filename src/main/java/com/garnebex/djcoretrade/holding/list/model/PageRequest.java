/*
 * Bundles a query with a start and an end index for one page, storing the values as given without
 * checking them.
 */
package com.garnebex.djcoretrade.holding.list.model;

public class PageRequest {
    public HoldingQuery mQueryParam;
    public int mStartIndex;
    public int mEndIndex;

    public PageRequest(HoldingQuery pvQueryParam, int pvStartIndex, int pvEndIndex)
    {
        mQueryParam = pvQueryParam;
        mStartIndex = pvStartIndex;
        mEndIndex = pvEndIndex;
    }
}
