/*
 * Enumerates event types, each with a short string code, and maps a code back to its constant.
 */
package com.garnebex.djcoretrade.event;

import com.garnebex.djcore.util.DjHelper;

public enum EventType {
    INIT(""), ON_CLEAR("0"), SEND_ORDER("1"), CHANGE_PRODUCT("2");
    private String value;

    EventType(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Does a case-insensitive linear scan. Null or empty input and unknown codes give null, so
     * INIT, whose code is empty, is never returned here.
     */
    public static EventType fromValue(String value) {
        if (!DjHelper.isNullOrEmpty(value)) {
            for (EventType t : values()) {
                if (t.getValue().equalsIgnoreCase(value)) {
                    return t;
                }
            }
        }
        return null;
    }
}
