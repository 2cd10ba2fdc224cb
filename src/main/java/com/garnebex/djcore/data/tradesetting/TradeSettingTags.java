/*
 * Holds integer Android string resource ids used as tag keys for trade setting items and groups.
 * The values are ids, not the tag text, so comparing them with a String tag such as
 * SettingItem.tag needs the text resolved through the app's resources first. The constants fall
 * into item tags, volume group tags, after-order group tags, maximum volume limits and a reset
 * entry.
 */
package com.garnebex.djcore.data.tradesetting;

import com.garnebex.djcore.R;

public class TradeSettingTags
{
	// setting item tags, taken from string resources
	public static final int TAG_STOCK_TRADE_CONFIRM 	= R.string.trade_setting_item_tag_stockTradeConfirm;
	public static final int TAG_FUTURE_TRADE_CONFIRM 	= R.string.trade_setting_item_tag_futureTradeConfirm;
	public static final int TAG_OPTION_TRADE_CONFIRM 	= R.string.trade_setting_item_tag_optionTradeConfirm;
	public static final int TAG_OVERSEA_FUTURE_TRADE_CONFIRM = R.string.trade_setting_item_tag_overseaFutureTradeConfirm;
	public static final int TAG_BUY_SELL_DIRECTION 	 	= R.string.trade_setting_item_tag_bsdirect;
	public static final int TAG_DEFAULT_TRADE_STOCK_TYPE = R.string.trade_setting_item_tag_trade_stk_default_tt;
	public static final int TAG_TRADE_STOCK_ORDER_TYPE 	 = R.string.trade_setting_item_tag_trade_stk_ot;
	public static final int TAG_TRADE_STOCK_CONDITION 	 = R.string.trade_setting_item_tag_trade_stk_cond;
	public static final int TAG_TRADE_FUTURE_CONDITION	 = R.string.trade_setting_item_tag_trade_fut_cond;
	public static final int TAG_TRADE_OPTION_CONDITION 	 = R.string.trade_setting_item_tag_trade_opt_cond;
	public static final int TAG_BUY_PRICE_TYPE 			= R.string.trade_setting_item_tag_buy_pt;
	public static final int TAG_SELL_PRICE_TYPE 		= R.string.trade_setting_item_tag_sell_pt;
	
	/**
	 * These four point at resources named as group tags, unlike the item-tag resources above, so
	 * they key setting groups rather than single items.
	 */
	public static final int TAG_STOCK_VOLUME 		 	= R.string.trade_setting_item_group_tag_stk_volume;
	public static final int TAG_STOCK_ODD_VOLUME 		 = R.string.trade_setting_item_group_tag_stk_odd_volume;
	public static final int TAG_FUTURE_VOLUME 		 	= R.string.trade_setting_item_group_tag_fut_volume;
	public static final int TAG_OPTION_VOLUME 		 	= R.string.trade_setting_item_group_tag_opt_volume;
	
	/**
	 * Also group-tag resources, split into an after-send-order set for symbol, quantity and price
	 * and an after-change-product pair for quantity and price.
	 */
	public static final int TAG_AFTER_SEND_ORDER_SYMBOL   = R.string.trade_setting_item_group_tag_send_order_symbol;
	public static final int TAG_AFTER_SEND_ORDER_QTY   = R.string.trade_setting_item_group_tag_send_order_qty;
	public static final int TAG_AFTER_SEND_ORDER_PRICE = R.string.trade_setting_item_group_tag_send_order_price;
	public static final int TAG_AFTER_CHANGE_PRODUCT_QTY   = R.string.trade_setting_item_group_tag_change_product_qty;
	public static final int TAG_AFTER_CHANGE_PRODUCT_PRICE = R.string.trade_setting_item_group_tag_change_product_price;

	/**
	 * The switch tag comes first, followed by the per-market maximum volume tags.
	 */
	public static final int TAG_MAX_ORDER_QTY_SWITCH  = R.string.trade_setting_item_tag_maxOrderQtySwitch;
	public static final int TAG_MAX_STOCK_VOLUME 	= R.string.trade_setting_item_tag_maxSTKVolume;
	public static final int TAG_MAX_STOCK_ODD_VOLUME 	= R.string.trade_setting_item_tag_maxSTKOddVolume;
	public static final int TAG_MAX_FUTURE_VOLUME 	 	= R.string.trade_setting_item_tag_maxFURVolume;
	public static final int TAG_MAX_OPTION_VOLUME 		= R.string.trade_setting_item_tag_maxOPTVolume;
	public static final int TAG_MAX_OVERSEA_FUTURE_VOLUME = R.string.trade_setting_item_tag_maxOverseaFURVolume;

	/**
	 * Reuses a resource from the system setting tag set rather than the trade setting set.
	 */
	public static final int TAG_RESET_TRADE_SETTING = R.string.system_setting_item_tag_resetDefault;
}
