package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

/**
 * Trading state of a symbol, as the quote server sends it (header fields 871/872 and the
 * settle slot of a price field). Invalid marks a state that was never received.
 */
public enum SettleState implements VersionedItem {
    Invalid(-1),
    Normal(0),
    NotReady(1),
    StopTrading(2),
    Settle(3),
    SimTrade1(4),
    SimTrade2(5),
    SimTrade3(6),
    SimulateTrading4(7),
    ExtendTrading(8),
    HK_CAS(9),
    HK_VCM(10);

    private final int mValue;

    SettleState(int value) {
        mValue = value;
    }

    @Override
    public int getVersionCode() {
        return mValue;
    }

    public int getValue() {
        return mValue;
    }

    /**
     * Settled: the day's final values are in.
     */
    public boolean isFinal() {
        return this == Settle;
    }

    public boolean isClosed() {
        return isFinal();
    }

    /**
     * After settlement the quote's open/high/low/close fields are read from the settle fields.
     */
    public boolean useSettleFields() {
        return isFinal();
    }

    /**
     * Simulated matching whose ticks come as Simulate ticks: the two pre-open rounds and the
     * fourth simulated round.
     */
    public boolean isSimulate() {
        return this == SimTrade1 || this == SimTrade2 || this == SimulateTrading4;
    }

    /**
     * Simulated matching whose ticks come as Simulate2 ticks, shown only when the user's
     * simulated-data setting allows: the third round and extended trading.
     */
    public boolean isSimulate2() {
        return this == SimTrade3 || this == ExtendTrading;
    }

    public boolean isSimulateTrading() {
        return isSimulate() || isSimulate2();
    }

    /**
     * The pre-open simulated rounds.
     */
    public boolean isPreMarket() {
        return this == SimTrade1 || this == SimTrade2;
    }

    static IdItemMap<SettleState> BY_VALUE_MAP = new IdItemMap<SettleState>(SettleState.values());

    /**
     * Null for a value that names no state.
     */
    public static SettleState fromValue(int value) {
        return BY_VALUE_MAP.get(value);
    }

    /**
     * Like fromValue, but an unknown code throws.
     */
    public static SettleState fromCode(int code) {
        SettleState state = BY_VALUE_MAP.get(code);
        if (state == null) {
            throw new IllegalArgumentException("unknown settle state " + code);
        }
        return state;
    }
}
