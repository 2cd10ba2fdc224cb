/*
 * Abstract price-entry base for an order sub-view. Subclasses share the symbol type, owning view,
 * context, current price and spread, up and down limit prices and symbol info held here. They
 * implement resetting, refreshing, limit updating and validation of the price.
 */
package com.garnebex.djmodetrade.order.base;

import android.content.Context;

import com.garnebex.djcore.data.spread.Spread;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView;

abstract public class OrderPriceBase {

	public final static String DEFAULT_PRICE = "";
	public final static int DEFAULT_PRICE_LENGTH = 9;

	protected com.garnebex.djcore.data.trade.ProductType mSymbolType;
	protected AbsTradeOrderMultiSubView mView;
	protected Context mContext;
	protected String mCurrentPrice;
	protected Spread mCurrentSpread;
	protected String mUplimitPrice;
	protected String mDownlimitPrice;

	protected TradeSymbolInfo mSuperSymbolInfo;

	public abstract void setResetToDefault (boolean reset);

	abstract public void resetPrice();

	abstract public void refreshPrice();

	abstract public void updatePriceLimit();

	abstract public boolean isPriceValid();

}
