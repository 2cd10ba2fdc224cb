/*
 * Switch that ChartTouchHandler turns on when lookup starts and off when it stops.
 */
package com.garnebex.djcoreview.chart;

public interface ChartEventHandler {

	public void setEventsEnabled(boolean enable);
}
