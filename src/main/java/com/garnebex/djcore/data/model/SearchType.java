/*
 * Enumerates search kinds with codes 1 to 4. fromValue maps a code back through a private
 * IdItemMap built from all four constants.
 */
package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum SearchType implements VersionedItem
{
	SameBase(1),
	SameBroker(2),
	Ranking(3),
	Search(4);

	private static IdItemMap<SearchType> mTypeMap = new IdItemMap<SearchType>(SearchType.values());
	private int value = 0;

    SearchType(int val)
    {
        value = val;
	}
	
	@Override
	public int getVersionCode()
	{
		return value;
	}

	public static SearchType fromValue(int val)
    {
        return mTypeMap.get(val);
    }
}
