/*
 * Lists server environments, each with a numeric value, which serves as both version code and base
 * id, and a position index that runs from 0 for the real types and is -1 for None.
 */
package com.garnebex.djcore.util;

import com.garnebex.djcore.version.VersionedItem;

public enum ServerType implements VersionedItem {
	None(-1, -1),
	DEV(1000, 0),
	UAT(2000, 1),
	RTM(3000, 2),
	SIT(4000, 3);
	/**
	 * Built after the constants, so values() is complete; a lookup by value, for example 2000,
	 * yields UAT.
	 */
	static IdItemMap<ServerType> BY_VALUE_MAP = new IdItemMap<ServerType>(ServerType.values());
	private int mValue = -1;
	private int mIndex = -1;
	ServerType(int value, int index) {
		this.mValue = value;
		this.mIndex = index;
	}

	@Override
	public int getVersionCode() {
		return mValue;
	}
	
	public int getIndex()
	{
		return mIndex;
	}

	/**
	 * The first id of the type's range (1000 for DEV, 2000 for UAT, ...).
	 */
	public int getBaseId()
	{
		return mValue;
	}
}
