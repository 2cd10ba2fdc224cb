/*
 * Column label provider that also returns one typed value.
 */
package com.garnebex.djcoretrade.holding.list.model;

import com.garnebex.djcoretrade.holding.list.core.ColumnLabelProvider;

public interface HoldingItemSource<T> extends ColumnLabelProvider {
    public T getValue();
}
