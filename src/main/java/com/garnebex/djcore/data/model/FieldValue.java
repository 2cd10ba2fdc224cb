package com.garnebex.djcore.data.model;

/**
 * Sort order of a quote field; the value is the one the quote server's sort filter takes.
 */
public enum FieldValue {
    None(0),
    Ascending(1),
    Descending(2);

    private final int mValue;

    FieldValue(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
