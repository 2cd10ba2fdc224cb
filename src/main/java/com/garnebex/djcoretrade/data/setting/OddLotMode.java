/*
 * Maps odd-lot mode constants to their string codes and back.
 */
package com.garnebex.djcoretrade.data.setting;

public enum OddLotMode {
    NONE("-1"),
    NORMAL("0"),
    ODD("7");

    private String value;

    OddLotMode(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Linear search over all constants. Any string without a match, including null, yields NONE:
     * "7" gives ODD, while "5" gives NONE.
     */
    public static OddLotMode fromValue(String value) {
        for (OddLotMode mode : OddLotMode.values()) {
            if (mode.getValue().equals(value)) {
                return mode;
            }
        }
        return NONE;
    }
}
