package com.garnebex.djchartmode.ta.main;

import android.view.MotionEvent;

/**
 * Entry point for feeding touch events to a chart.
 */
public interface ChartTouchHandler {

    /**
     * When false, touches not claimed by child listeners are not consumed.
     */
    void setScrollable(boolean value);

    /**
     * Dispatches the given touch event to the appropriate internal handler.
     *
     * @param event The MotionEvent from the touch system
     * @return true if the event was consumed
     */
    boolean onTouch(MotionEvent event);
}
