/*
 * Loads rows for a node and a field name, then reports through the callback with the same node.
 */
package com.garnebex.djcore.data.field.result;

import com.garnebex.djcore.data.model.SymbolNode;

public interface RowLoader {
    void loadRows(SymbolNode node, String field, RowLoaderCallback callback);

    interface RowLoaderCallback {
        void onRowsLoaded(RowLoader loader, SymbolNode node);
    }
}
