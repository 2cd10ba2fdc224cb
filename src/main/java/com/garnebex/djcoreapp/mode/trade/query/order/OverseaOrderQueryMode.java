/*
 * Order query screen for the Sub account type, which the base maps to ProductType.Oversea for
 * filter storage, and which logs its own page id whenever it becomes visible.
 */
package com.garnebex.djcoreapp.mode.trade.query.order;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;

public class OverseaOrderQueryMode extends OrderQueryModeBase {
	// ===========================================================
	// Constructors, use public if necessary
	// ===========================================================
	public OverseaOrderQueryMode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OverseaOrderQueryMode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ===========================================================
	// Override Methods, like onCreate(), onDestroy(), also from extends or implements, like onClick(), onItemClick()
	// ===========================================================
	@Override
	protected void clearSymbolFilter() {
		// Set from the base constructor, before the controller is created, so the controller and
		// getTradeType both see Sub.
		mAccountType = AccountType.Sub;
	}

	@Override
	protected void onVisible() {
		super.onVisible();

		// Logged after the superclass visibility handling, tagged with this mode and an empty
		// extra value.
		UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_TRADE_ORDER_OVERSEA.getValue(), "");
	}
}
