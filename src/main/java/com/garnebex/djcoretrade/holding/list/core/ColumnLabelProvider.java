/*
 * A field lookup that can also turn a field id into a display label.
 */
package com.garnebex.djcoretrade.holding.list.core;

import com.garnebex.djcoretrade.schema.FieldLookup;

public interface ColumnLabelProvider extends FieldLookup {
    public String getLabel(int pvFID);
}
