package com.garnebex.djmodetrade2.presenter;

/**
 * 委託欄位變更事件類型
 */
public enum ChangeType {
	/** 交易種類(TT)切換 */
	TT_CHANGE,

	/** OT 欄位變更 */
	OT_CHANGE,

	/** 條件變更 */
	COND_CHANGE,

	/** 價格變更 */
	PRICE_CHANGE,
	/**
	 * Step events for the price field, kept apart from a typed PRICE_CHANGE.
	 */
	PRICE_INCREASE,
	PRICE_DECREASE,

	/** 數量變更 */
	QTY_CHANGE,
	/**
	 * Step events for the quantity field.
	 */
	QTY_INCREASE,
	QTY_DECREASE,

	/** 買賣別(BS)切換 */
	BS_CHANGE,

	/**
	 * A price preset button was pressed.
	 */
	PRICE_BUTTON_CLICK,

	/** 切換委託帳號 */
	ACCOUNT_CHANGE,

	/**
	 * Field visibility or area switches.
	 */
	VISIBLE_CHANGE,

	AREA_CHANGE,

	/** 幣別變更 */
	CURRENCY_CHANGE,
}
