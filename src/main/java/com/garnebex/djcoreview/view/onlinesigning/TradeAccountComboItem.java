/*
 * Combobox entry that pairs a display label with a TradeAccount, which it returns as its value.
 */
package com.garnebex.djcoreview.view.onlinesigning;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoreview.widget.combobox.ComboboxItem;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeAccountComboItem implements ComboboxItem {

    private static final Logger logger = LoggerFactory.getLogger(TradeAccountComboItem.class);

	private String			mDisplayText	= "";
	private TradeAccount 	mITradeAccount   = null;

	public TradeAccountComboItem(String displayText, TradeAccount iTradeAccount) {
		mDisplayText = displayText;
		mITradeAccount = iTradeAccount;
	}

	@Override
	public String getLabel() {
		return mDisplayText;
	}

	@Override
	public Object getValue() {
		return mITradeAccount;
	}

	@Override
	public boolean matches(ComboboxItem targetItem) {
		boolean bMache = false;
		if ( targetItem == null )
			return false;

		if ( mDisplayText.equals( targetItem.getLabel()) == false )
			return false;

		// Equal labels are not enough: the value must be the very same TradeAccount instance,
		// compared with == rather than equals, so an equal but separate account object does not
		// match.
		bMache = (mITradeAccount == targetItem.getValue())? true: false;

		return bMache;
	}
}
