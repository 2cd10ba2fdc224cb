/*
 * Builds a text detail source for an index that reports to the given callback.
 */
package com.garnebex.djcoretrade.holding.list.model;

import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;

public interface HoldingDetailSourceFactory {
    public HoldingTextSource<HoldingQuery> createDetailSource(int pvIndex, ResponseCallback pvResLsnr);
}
