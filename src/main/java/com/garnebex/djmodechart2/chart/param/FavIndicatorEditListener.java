/*
 * Callbacks for favourite-indicator edit changes and for cancelling the edit.
 */
package com.garnebex.djmodechart2.chart.param;

/** 指標變更事件 listener */
public interface FavIndicatorEditListener {
	void onChanged(boolean isEdit);

	/**
	 * 取消編輯我的最愛
	 */
	void onTAEditFavIndicatorViewCancel();
}
