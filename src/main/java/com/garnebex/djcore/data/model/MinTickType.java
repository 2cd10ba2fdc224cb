package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

/**
 * Kind of minute tick the quote server keeps (the mtype of MinTickRef / MinTickUpdate).
 */
public enum MinTickType implements NamedItem {
    L2("L2"),
    OHLC("OHLC"),
    Close("Close");

    private final String mValue;

    MinTickType(String value) {
        mValue = value;
    }

    @Override
    public String getName() {
        return mValue;
    }

    @Override
    public String toString() {
        return mValue;
    }

    static NamedMap<MinTickType> BY_VALUE_MAP = new NamedMap<>(MinTickType.values());

    /**
     * Null for an unknown type.
     */
    public static MinTickType fromValue(String value) {
        return BY_VALUE_MAP.get(value);
    }
}
