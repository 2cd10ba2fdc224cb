package com.garnebex.djmodechart2.chart.drawer.subchart;

import android.view.MotionEvent;

/**
 * A touch area that can claim events and answer hit tests for chart and lookup regions.
 */
public interface SubChartTouchTarget {

	/**
	 * @return TRUE 代表事件已處理。 FALSE 事件尚未處理。
	 */
	public boolean handleTouch(MotionEvent event);

	/**
	 * 判斷指定的座標是否會觸碰到 sub-chart drawer。
	 * @return TRUE 代表指定的座標是對到了 sub-chart drawer。FALSE 代表指定的座標不屬於 sub-chart drawer。
	 */
	public boolean hitTest(int x, int y);

	/**
	 * 判斷指定的座標是否會觸碰到 analysis or indicator chart
	 * @return TRUE 代表指定的座標是對到了 analysis or indicator chart。FALSE 代表指定的座標不屬於 analysis or indicator chart。
	 */
	public boolean hitTestLookup(int x, int y);
	
}
