package com.garnebex.djcoreview.view.onlinesigning;

/**
 * 線上簽署合約內文顯示監聽器
 *
 */
public interface OnlineSignDetailsListener {

	/**
	 * 簽署
	 *
	 */
	public void onConfirm(String docmentID,	String docmentTitle, String docmentVersion);

	/**
	 * 取消
	 */
	public void onCancel2();
}
