/*
 * Ties reverse-mode constants to string codes, with getValue as an alias of getName, and maps
 * codes back through a NamedMap built from all constants.
 */
package com.garnebex.djcoretrade.data.setting;

import com.garnebex.djcore.version.NamedItem;
import com.garnebex.djcore.util.NamedMap;

public enum ReverseMode implements NamedItem {
    None("0"),
    Same("1"),
    Reverse("2");

    /**
     * Built after the three constants exist, since an enum's static fields are initialised after
     * its constants.
     */
    static NamedMap<ReverseMode> BY_VALUE_MAP = new NamedMap<ReverseMode>(values());

    ReverseMode(String value) {
        mValue = value;
    }

    @Override
    public String getName() {
        return mValue;
    }

    public String getValue() {
        return getName();
    }

    private String mValue;

    /**
     * For a string that is not one of the codes, the result is whatever NamedMap.get gives.
     */
    public static ReverseMode fromValue(String value) {
        return BY_VALUE_MAP.get(value);
    }
}
