/*
 * Enumerates alert subtypes by their string codes, with NONE standing for the empty code.
 */
package com.garnebex.djcore.data.alert;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum AlertSubType implements NamedItem {
    NONE(""),
    SUBSCRIPTION("1"),
    CALENDAR("2"),
    NO_SYMBOL_REQUIRED("3"),
    AUCTION("4"),
    NEW_AUCTION("5");

    /**
     * fromValue looks codes up in this NamedMap, which is built from every constant.
     */
    static NamedMap<AlertSubType> BY_VALUE_MAP = new NamedMap<>(values());

    private String mValue = "";

    AlertSubType(String a_value) {
        mValue = a_value;
    }

    @Override
    public String getName() {
        return mValue;
    }

    public static AlertSubType fromValue(String value) {
        return BY_VALUE_MAP.get(value);
    }
}
