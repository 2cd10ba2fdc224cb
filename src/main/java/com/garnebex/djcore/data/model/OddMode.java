package com.garnebex.djcore.data.model;

/**
 * Update mode of a quote sort request: bit 1 simulated (pre-open) updates, bit 2 odd-lot quotes.
 */
public enum OddMode {
    NORMAL(0),
    SIMULATE(1),
    ODD(2),
    ODD_SIMULATE(3);

    private final int mValue;

    OddMode(int value) {
        mValue = value;
    }

    public int getValue() {
        return mValue;
    }
}
