/*
 * Order kinds with integer codes from -1 to 2, which getVersionCode returns. fromValue looks a
 * code up in a table built from all constants and gives None when the code is not found.
 */
package com.garnebex.djcoretrade.tradeapi;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum OrderType implements VersionedItem {
	None(-1),
	Trade(0),
	PreOrder(1),
	Stop(2);
	
	protected int m_value;
	
	OrderType(int value) {
		m_value = value;
	}
	
	static IdItemMap<OrderType> _lookupTable = new IdItemMap<OrderType>(OrderType.values());
	public static OrderType fromValue(int value) {
		return _lookupTable.getOrDefault(value, OrderType.None);
	}

	@Override
	public int getVersionCode() {
		return m_value;
	}
}
