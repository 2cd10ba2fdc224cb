/*
 * Exposes a match summary row: its count, its summary MatchEntry and field lookup by schema name.
 */
package com.garnebex.djcoretrade.match.query;

import com.garnebex.djcore.field.Field;
import com.garnebex.djcoretrade.holding.list.core.ColumnLabelProvider;

public interface MatchSummaryView extends ColumnLabelProvider {
    Integer getCount();
    MatchEntry getSummary();
    @Override
    Field getFieldBySchemaName(String code);
}
