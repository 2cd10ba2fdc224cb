/*
 * Lets the tick view request tick batches, query the display count and report which tab was
 * chosen.
 */
package com.garnebex.djmodetick.view.simulatetick;

public interface SimulateTickHelper {
    void requestTicks(int cnt);
    void requestInitialTicks(int cnt);
    int getDisplayCount();

    void onPreMarketSelected();
    void onBeforeCloseSelected();
}
