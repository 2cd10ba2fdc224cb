/*
 * Told by FavIndicatorManager2 whether favourite indicator data is still loading.
 */
package com.garnebex.djmodechart2.chart.param;

/** 我的最愛 指標清單動態產生完成等待會呼叫事件 */
public interface FavIndicatorLoadListener {
	void onLoadingChanged(boolean isLoading);
}
