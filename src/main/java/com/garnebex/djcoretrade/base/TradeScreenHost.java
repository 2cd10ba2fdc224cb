/*
 * Contract for the screen that hosts trade pages. It holds the active account, takes a product
 * type, switches to one of the SCREEN_ constants, and can be told to ignore the match count.
 */
package com.garnebex.djcoretrade.base;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;

public interface TradeScreenHost
{
	public static final int SCREEN_NONE 		= 0;
	public static final int SCREEN_ORDER 		= 1;
	public static final int SCREEN_ORDERQUERY	= 2;
	public static final int SCREEN_MATCHQUERY 	= 3;
	public static final int SCREEN_HOLDINGQUERY = 4;
	public static final int SCREEN_BILLING 		= 5;

	TradeAccount getActiveAccount();
	
	void setActiveAccount(TradeAccount account);
	
	void setActiveTradeType(ProductType type);
	
	void showScreen(int screen);
	
	void setIgnoreMatchCount(boolean ignore);
}
