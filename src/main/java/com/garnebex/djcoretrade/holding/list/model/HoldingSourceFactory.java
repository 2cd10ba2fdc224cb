/*
 * Creates the list data source for an index, which reports through the given callback.
 */
package com.garnebex.djcoretrade.holding.list.model;

import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;

public interface HoldingSourceFactory {
    public HoldingDataSource<HoldingQuery> createSource(int pvIndex, ResponseCallback pvResLsnr);
}
