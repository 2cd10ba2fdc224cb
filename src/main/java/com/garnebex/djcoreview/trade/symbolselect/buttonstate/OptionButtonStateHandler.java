package com.garnebex.djcoreview.trade.symbolselect.buttonstate;

import android.content.Context;

import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.OptionType;

/**
 * The put side of OptionButtonStrategy (Strategy21 beside Strategy20 in the same group): the
 * tables are styled by the same rules, and it handles selections whose second leg is a put.
 */
public class OptionButtonStateHandler extends OptionButtonStrategy {

	public OptionButtonStateHandler(Context context) {
		super(context);
	}

	@Override
	public boolean matches(SymbolSelection selection) {
		return selection != null && selection.mSecondCPType.equals(OptionType.Put.getName());
	}
}
