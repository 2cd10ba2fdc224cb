/*
 * Query order kinds with the same codes as OrderType, -1 to 2, which getVersionCode returns.
 * fromValue looks a code up in a table of all constants and falls back to None when it is not
 * found.
 */
package com.garnebex.djcoretrade.tradequery;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum QueryOrderType implements VersionedItem {
	None(-1),
	Trade(0),
	PreOrder(1),
	Stop(2);
	
	protected int m_value;
	
	QueryOrderType(int value) {
		m_value = value;
	}
	
	static IdItemMap<QueryOrderType> _lookupTable = new IdItemMap<QueryOrderType>(QueryOrderType.values());
	public static QueryOrderType fromValue(int value) {
		return _lookupTable.getOrDefault(value, QueryOrderType.None);
	}

	@Override
	public int getVersionCode() {
		return m_value;
	}
}
