/*
 * Order query screen that adds nothing to OrderQueryModeBase: clearSymbolFilter stays empty, so
 * the account type is whatever the superclass chain set, and getTradeType maps it to a product
 * type or null.
 */
package com.garnebex.djcoreapp.mode.trade.query.order;

import android.content.Context;
import android.util.AttributeSet;

public class OptionOrderQueryMode extends OrderQueryModeBase {
	// ===========================================================
	// Constructors, use public if necessary
	// ===========================================================
	public OptionOrderQueryMode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public OptionOrderQueryMode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
