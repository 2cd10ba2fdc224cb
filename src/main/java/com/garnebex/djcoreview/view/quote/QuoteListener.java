/*
 * Callbacks for quote views: changed field IDs at a row offset, optionally flagged dirty, and
 * per-key symbol data or status.
 */
package com.garnebex.djcoreview.view.quote;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CommandStatus;

public interface  QuoteListener {
    void onFieldsUpdated(int offset, int[] fids);

    void onFieldsUpdatedFlagged(int offset, int[] fids, boolean isDirty);

    void onSymbolData(Object key, NamedItem item);

    void onSymbolDataUpdate(Object key, CommandStatus status);
}
