package com.garnebex.djcoreview.view.onlinesigning;

/**
 * 列表點擊事件
 *
 */
public interface OnlineSignItemClickListener {
	/**
	 * 第i欄項目的簽署鍵，被點擊
	 *
	 * @param item
	 *            項目座標index = i
	 */
	public void onItemSignClick (int item);
}
