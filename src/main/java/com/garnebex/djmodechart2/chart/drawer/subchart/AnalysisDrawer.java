/*
 * Empty marker interface whose instance ScrollableDrawer keeps as mTADrawer.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart;

public interface AnalysisDrawer {
}
