package com.garnebex.djchartmode.ta.chart;

/**
 * Callback surface a chart view exposes for mapping indexes to positions and reacting to layout.
 */
public interface ChartViewport {
    int getPosition(int index);
    void setVisibleRange(int start, int end);
    void onLayoutChanged(int width, int height, int[] xAxisWH, int[] yAxisWH);
    void setScrollable(boolean scrollable);
}
