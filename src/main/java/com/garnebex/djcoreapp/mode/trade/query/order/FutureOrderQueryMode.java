package com.garnebex.djcoreapp.mode.trade.query.order;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.account.AccountType;

public class FutureOrderQueryMode extends OrderQueryModeBase {
	// ===========================================================
	// Constructors, use public if necessary
	// ===========================================================
	public FutureOrderQueryMode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public FutureOrderQueryMode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ===========================================================
	// Override Methods, like onCreate(), onDestroy(), also from extends or implements, like onClick(), onItemClick()
	// ===========================================================
	@Override
	protected void clearSymbolFilter() {
		// Runs inside the base constructor, before onCreateView reads mAccountType for the
		// controller.
		mAccountType = AccountType.Future;
	}
}
