package com.garnebex.djcoreview.view.onlinesigning;

import com.garnebex.djcore.data.account.TradeAccount;

/**
 * 線上簽署 相關的事件都必須實作這個物件介面並註冊到mOnlineSignItemsViewListener，
 * 以便將OnlineSignView的事件呼叫觸發
 *
 */
public interface OnlineSignItemsListener {
	
	/**
	 * 按下Item
	 * @param index	位置
	 */
	public void onSignItemClick(int index);
	
	/**
	 * 使用者選取帳號
	 * @param account       trade account
	 */
	public void onAccountSelected(TradeAccount account);
	
	/**
	 * 取消
	 */
	public void onCancel();
}
