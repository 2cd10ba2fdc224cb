/*
 * Order query screen that sets the account type to Future, so the base resolves ProductType.Future
 * and inflates the shared order-query controller with that type. It also logs its own page-view
 * event each time it becomes visible.
 */
package com.garnebex.djcoreapp.mode.trade.query.order;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;

public class FutureOptionOrderQueryMode extends OrderQueryModeBase {
	// ===========================================================
	// Constructors, use public if necessary
	// ===========================================================
	public FutureOptionOrderQueryMode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FutureOptionOrderQueryMode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ===========================================================
	// Override Methods, like onCreate(), onDestroy(), also from extends or implements, like onClick(), onItemClick()
	// ===========================================================
	@Override
	protected void clearSymbolFilter() {
		// Runs from the base constructor before onCreateView, so the controller created later
		// receives Future; this is the same account type FutureOrderQueryMode sets, and only the
		// page logging differs.
		mAccountType = AccountType.Future;
	}

	@Override
	protected void onVisible() {
		super.onVisible();

		// Logged after the superclass visibility handling, tagged with this mode instance and an
		// empty extra value.
		UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_TRADE_ORDER_FUT_OPT.getValue(), "");
	}
}
