/*
 * Data source of offset entries that takes new results through addEntry and exposes its
 * PremiumHolder agent.
 */
package com.garnebex.djcoretrade.offset.query;

import com.garnebex.djcoretrade.data.response.ResultListener;
import com.garnebex.djcoretrade.dataagent.oiquery.PremiumHolder;
import com.garnebex.djcoretrade.holding.list.core.DataSource;

public interface OffsetView<T> extends DataSource<T> {
    void addEntry(ResultListener result);
    PremiumHolder getAgent();
}
