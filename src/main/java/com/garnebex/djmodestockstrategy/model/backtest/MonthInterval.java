/*
 * Lists the backtest period choices, each holding a number that getVersionCode returns to
 * VersionedItem callers.
 */
package com.garnebex.djmodestockstrategy.model.backtest;

import com.garnebex.djcore.version.VersionedItem;

public enum MonthInterval implements VersionedItem {
	MONTH_INTERVAL_ONE_YEAR(1),
	MONTH_INTERVAL_TWO_YEAR(2),
	MONTH_INTERVAL_THREE_YEAR(3),
	MONTH_INTERVAL_FIVE_YEAR(5),
	/**
	 * This value, -1, is the only one that is not positive. getVersionCode returns it unchanged.
	 */
	MONTH_INTERVAL_OWNER_DEF(-1),
	;

	private int m_value;

	private MonthInterval(int value) {
		m_value = value;
	}

	@Override
	public int getVersionCode() {
		return m_value;
	}
}
