/*
 * Callbacks through which touch handling drives the chart: zoom, scrolling, animation timing,
 * delayed runnables, press state, and crosshair and cursor placement.
 */
package com.garnebex.djchartmode.ta.chart;

public interface ChartActionListener {
    void reset();
    void setZoom(float zoom);
    void scrollTo(int startX, int endY);
    void setAnimationDuration(long duration);
    void postAfter(Runnable runnable, long delay);
    void setPressing(boolean pressing);
    void showCrosshair();
    void setCrosshair(int x, int y);
    void nudgeCursor(int startX, int endY);
    boolean isAnimating();
    void resetCursor(int maskX, int maskY);
}
