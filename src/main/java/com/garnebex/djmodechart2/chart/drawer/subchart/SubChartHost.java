package com.garnebex.djmodechart2.chart.drawer.subchart;

/**
 * Sub-chart 的宿主。
 */
public interface SubChartHost {
}
