/*
 * Same shape as HoldingItemSource: a column label provider that returns one typed value.
 */
package com.garnebex.djcoretrade.holding.list.model;

import com.garnebex.djcoretrade.holding.list.core.ColumnLabelProvider;

public interface HoldingValueSource<T> extends ColumnLabelProvider {
    public T getValue();
}
