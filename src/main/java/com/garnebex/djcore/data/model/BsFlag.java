package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

/**
 * Direction of a sensor (alert) message: N none (no filter), B buy, S sell, E even.
 */
public enum BsFlag implements VersionedItem {
    N(0),
    B(1),
    S(2),
    E(3);

    private final int mValue;

    BsFlag(int value) {
        mValue = value;
    }

    @Override
    public int getVersionCode() {
        return mValue;
    }

    static IdItemMap<BsFlag> BY_VALUE_MAP = new IdItemMap<BsFlag>(BsFlag.values());

    /**
     * An unknown value gives N.
     */
    public static BsFlag fromValue(int value) {
        return BY_VALUE_MAP.getOrDefault(value, N);
    }
}
