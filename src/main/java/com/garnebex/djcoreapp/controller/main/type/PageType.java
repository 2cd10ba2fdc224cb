/*
 * Lists the main page types, each keyed by a string name, with lookup from that name back to the
 * constant.
 */
package com.garnebex.djcoreapp.controller.main.type;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum PageType implements NamedItem {
    NONE(""),
    HOME("Home"),
    PORTFOLIO("A99"),
    QUOTE("A05"),
    TRADE("Trade"),
    NEWS("N01"),
    ALERT("X01");

    PageType(String s) {
        mValue = s;
    }

    /**
     * The field initializer runs before the constructor body, so each constant ends up with the
     * value passed to its constructor.
     */
    private String mValue = "";

    @Override
    public String getName() {
        return mValue;
    }

    static NamedMap<PageType> BY_VALUE_MAP = new NamedMap<>(PageType.values());

    public static PageType fromValue(String value) {
        return BY_VALUE_MAP.get(value);
    }
}
