/*
 * Order query screen that skips the order-query controller built by OrderQueryModeBase: its view
 * comes from createContentView, which hands creation to the grandparent's onCreateView. It keeps
 * the account type set by the superclass chain, since clearSymbolFilter is not overridden.
 */
package com.garnebex.djcoreapp.mode.trade.query.order;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ForeignFutureOrderQueryMode extends OrderQueryModeBase {
	// ===========================================================
	// Constructors, use public if necessary
	// ===========================================================
	public ForeignFutureOrderQueryMode(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ForeignFutureOrderQueryMode(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ===========================================================
	// Override Methods, like onCreate(), onDestroy(), also from extends or implements, like onClick(), onItemClick()
	// ===========================================================
	@Override
	protected View onCreateView(LayoutInflater inflater, ViewGroup parent) {
		// Bypassing the base inflation leaves mTradeOrderQueryController unset here, so the base's
		// null-guarded paths (onActive, onDestroy, shouldShowAllSymbol) skip controller work.
		return createContentView(inflater, parent);
	}
}
