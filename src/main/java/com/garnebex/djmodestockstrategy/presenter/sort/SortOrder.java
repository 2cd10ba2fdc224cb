/*
 * Defines three sort orders with codes 0, 1 and 2, exposed as VersionedItem version codes, and an
 * IdItemMap built from all the values.
 */
package com.garnebex.djmodestockstrategy.presenter.sort;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum SortOrder implements VersionedItem {

    NO(0), ASCENDING(1), DESCENDING(2);

    /**
     * Built from values() during class initialisation. It is package-private, so code outside this
     * package cannot reach it.
     */
    static IdItemMap<SortOrder> BY_VALUE_MAP = new IdItemMap<SortOrder>(SortOrder.values());

    private int mVal = 0;
    
    SortOrder(int value) {
        mVal = value;
    }

    @Override
    public int getVersionCode() {
        return mVal;
    }
	
}
