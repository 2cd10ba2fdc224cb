/*
 * Extends the paging loader with row access by index and update merging.
 */
package com.garnebex.djcore.data.pushmsg.sensorsummary;

public interface SensorSummaryStore extends SummaryLoader {
    SymbolSummary getRow(int index);

    boolean merge(SymbolSummaryUpdate update);

    void apply(SymbolSummaryUpdate update);
}
