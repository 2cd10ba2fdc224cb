/*
 * Converts trade directions to and from code strings: fromString tests each constant's string in
 * turn, returning ALL for an empty string and null for unmatched text.
 */
package com.garnebex.djcoretrade.data.order;

public enum Direction {
    None("0"), BUY("1"), SELL("2"), ALL("");

    private final String valString;

    Direction(String value) {
        this.valString = value;
    }

    public static Direction fromString(String value) {
        if (value.equals(BUY.valString))
            return BUY;
        if (value.equals(SELL.valString))
            return SELL;
        if (value.equals(None.valString))
            return None;
        if (value.equals(ALL.valString))
            return ALL;
        return null;
    }

    public String getValue() {
        return valString;
    }
}
