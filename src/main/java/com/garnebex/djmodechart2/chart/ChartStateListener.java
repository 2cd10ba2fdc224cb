/*
 * Callback that reports whether the chart is now enabled.
 */
package com.garnebex.djmodechart2.chart;

public interface ChartStateListener
{
    void onStateChanged(boolean enabled);
}
