/*
 * Exposes an offset summary row: its count, description, price and the OffsetEntry behind it.
 */
package com.garnebex.djcoretrade.offset.query;

import com.garnebex.djcoretrade.holding.list.core.ColumnLabelProvider;

public interface OffsetSummaryView extends ColumnLabelProvider {
    Integer getCount();
    String getDesc();
    Double getPrice();

    OffsetEntry getOffsetEntry();
}
