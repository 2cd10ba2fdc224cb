/*
 * Enumerates clear modes, each carrying a short string code that getName and getValue both return.
 * fromValue turns a code back into a mode through a NamedMap.
 */
package com.garnebex.djcoretrade.event;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum ClearMode implements NamedItem {
    DISABLE(""), CLEAR("0"), DEFAULT("1"), KEEP("2");
    /**
     * Built once from every constant when the enum class initialises.
     */
    static NamedMap<ClearMode> BY_VALUE_MAP = new NamedMap<>(ClearMode.values());
    private String value;

    ClearMode(String value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return value;
    }

    public String getValue() {
        return getName();
    }

    public static ClearMode fromValue(String value) {
        return BY_VALUE_MAP.get(value);
    }
}
