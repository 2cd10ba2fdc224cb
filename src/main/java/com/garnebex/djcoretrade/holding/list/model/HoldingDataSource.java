/*
 * Marker sub-interface of DataSource for holding lists; it adds no methods.
 */
package com.garnebex.djcoretrade.holding.list.model;

import com.garnebex.djcoretrade.holding.list.core.DataSource;

public interface HoldingDataSource<T> extends DataSource<T> {
}
