/*
 * Declares what a touch handler drives on the chart: crosshair, cursor, scale, press state, lookup
 * position and visibility, delayed posting, scrolling and teardown.
 */
package com.garnebex.djtamodule.ta.chart;

public interface TouchController {

    void setCrosshair(int xAxix, int yAxis);

    void setCursor(int x, int y);

    void setScale(float xy);

    void setPressing(boolean bPressing);

    void setLookupPosition(int nIndex, int nX);

    void hideLookup();

    boolean isHolding();

    void postDelayed(Runnable runnable, long postDelayMillis);

    void postLookupDelay(long millis);

    void scrollBy(int scrollX, int scrollY);

    void release();
}
