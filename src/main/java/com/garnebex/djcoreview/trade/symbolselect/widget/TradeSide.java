/*
 * Trade direction with Buy as 0 and Sell as 1; the number is exposed as the version code, and
 * fromValue looks it up through an IdItemMap.
 */
package com.garnebex.djcoreview.trade.symbolselect.widget;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum TradeSide implements VersionedItem {
    Buy(0), Sell(1);

     static IdItemMap<TradeSide> BY_VALUE_MAP = new IdItemMap<>(
        TradeSide.values());

    private int mValue = 0;

    TradeSide(int value) {
        mValue = value;
    }
    @Override
    public int getVersionCode() {
        return mValue;
    }

    public static TradeSide fromValue(int newValue) {
        return BY_VALUE_MAP.get(newValue);
    }

}
