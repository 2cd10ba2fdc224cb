package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

/**
 * Position view of an auto-trade sensor message (m_buysell): 1 long, 2 short, 3 range.
 */
public enum BuySellFlag implements VersionedItem {
    None(0),
    Long(1),
    Short(2),
    Range(3);

    private final int mValue;

    BuySellFlag(int value) {
        mValue = value;
    }

    @Override
    public int getVersionCode() {
        return mValue;
    }

    static IdItemMap<BuySellFlag> BY_VALUE_MAP = new IdItemMap<BuySellFlag>(BuySellFlag.values());

    public static BuySellFlag fromValue(int value) {
        return BY_VALUE_MAP.getOrDefault(value, None);
    }
}
