/*
 * Buy or sell side with fixed integer codes 0 and 1, reported as the version code and mapped back
 * through fromValue.
 */
package com.garnebex.djcore.data.trade.option;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum TradeSide implements VersionedItem {
    Buy(0),
    Sell(1);

    /**
     * Built from values() when the enum class initializes, after both constants exist.
     */
    static IdItemMap<TradeSide> BY_VALUE_MAP = new IdItemMap(values());

    private int mValue = 0;

    private TradeSide(int value_) {
        mValue = value_;
    }

    @Override
    public int getVersionCode() {
        return mValue;
    }

    public static TradeSide fromValue(int value_) {
        return BY_VALUE_MAP.get(value_);
    }
}
