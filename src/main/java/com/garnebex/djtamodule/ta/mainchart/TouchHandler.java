/*
 * Lets a chart forward raw touch events and switch scrolling on or off.
 */
package com.garnebex.djtamodule.ta.mainchart;

import android.view.MotionEvent;

public interface TouchHandler {
	boolean onTouch(MotionEvent event);
	void    setScrollable(boolean able);
}
