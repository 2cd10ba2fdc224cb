/*
 * Five-price keyboard variant whose initSupportFunctions chooses which buttons and views are
 * enabled for a product type. The function set is built once: later calls return early, so the
 * first product type passed fixes it.
 */
package com.garnebex.djcoreapp.mode.trade.query.order.view;

import android.content.Context;
import android.util.AttributeSet;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoreview.widget.fivepricekeyboard.TradeFivePriceKeyboardBase;
import com.garnebex.djcoreview.widget.fivepricekeyboard.TradeFivePriceKeyboardV3;

public class DaqDelModFivePriceKeyboard extends TradeFivePriceKeyboardV3 {
	// ===========================================================
	// Constructors, use public if necessary
	// ===========================================================
	public DaqDelModFivePriceKeyboard(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public DaqDelModFivePriceKeyboard(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	// ===========================================================
	// Override Methods, like onCreate(), onDestroy(), also from extends or implements, like onClick(), onItemClick()
	// ===========================================================
	@Override
	protected void initSupportFunctions(ProductType tradeProductType) {
		if (mSupportFunctionManager != null) {
			return;
		}

		mSupportFunctionManager = new TradeFivePriceKeyboardBase.SupportFunctions();

		// Switching on a null product type throws NullPointerException; a type with no case keeps
		// a manager on which none of these setters was called.
		switch (tradeProductType) {
			case Future:
			case FutureM:
			// Future, FutureM and Option share the full set: first column, limit, market and
			// market-range buttons, tick view and five-price table.
			case Option: {
				mSupportFunctionManager.setSupportFirstColumnView(true);
				mSupportFunctionManager.setSupportLimitPriceButton(true);
				mSupportFunctionManager.setSupportMarketButton(true);
				mSupportFunctionManager.setSupportMarketRangeButton(true);
				mSupportFunctionManager.setSupportTickView(true);
				mSupportFunctionManager.setSupportFivePriceTable(true);
				break;
			}
			// OptionM keeps only first column, limit and market buttons, without market-range,
			// tick view or table.
			case OptionM: {
				mSupportFunctionManager.setSupportFirstColumnView(true);
				mSupportFunctionManager.setSupportLimitPriceButton(true);
				mSupportFunctionManager.setSupportMarketButton(true);
				break;
			}
			// Stock replaces the limit and market buttons with down-limit, reference price and
			// up-limit buttons, keeping tick view and table.
			case Stock: {
				mSupportFunctionManager.setSupportFirstColumnView(true);
				mSupportFunctionManager.setSupportDownLimitButton(true);
				mSupportFunctionManager.setSupportRefPriceButton(true);
				mSupportFunctionManager.setSupportUpLimitButton(true);
				mSupportFunctionManager.setSupportTickView(true);
				mSupportFunctionManager.setSupportFivePriceTable(true);
				break;
			}
			// EmgStock gets only the tick view and five-price table, with no price buttons or
			// first column.
			case EmgStock: {
				mSupportFunctionManager.setSupportTickView(true);
				mSupportFunctionManager.setSupportFivePriceTable(true);
				break;
			}
			// Oversea enables just the tick view.
			case Oversea: {
				mSupportFunctionManager.setSupportTickView(true);
				break;
			}
		}
	}
}
