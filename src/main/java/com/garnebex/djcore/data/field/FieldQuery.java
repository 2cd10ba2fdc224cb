/*
 * Describes a chainable query: withField and withOrder each return a FieldQuery, and the callback
 * set through setCallback receives added results and query-string changes.
 */
package com.garnebex.djcore.data.field;

import com.garnebex.djcore.data.field.result.RowResult;

public interface FieldQuery {
    FieldQuery withField(StockField field, String value);
    FieldQuery withOrder(OrderField orderField, SortOrder sortOrder);

    void setCallback(FieldQueryCallback callback);

    interface FieldQueryCallback {
        void onFieldAdded(FieldQuery query, RowResult result);
        void onQueryChanged(FieldQuery query, String newQuery);
    }
}
