/*
 * Declares chart operations for layout by rows, visible index range, scroll toggle and mapping an
 * x coordinate to an index.
 */
package com.garnebex.djtamodule.ta.chart;

public interface ChartInteraction {

    void applyLayout(int width, int height, int[] rowTops, int[] rowHeights);

    void setRange(int startIndex, int endIndex);

    void setScrollable(boolean scrollable);

    int indexAt(int x);
}
