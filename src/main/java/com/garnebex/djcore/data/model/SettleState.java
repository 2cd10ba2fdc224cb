package com.garnebex.djcore.data.model;

import com.garnebex.djcore.DataAgentManager;
import com.garnebex.djcore.theme.ThemeManager;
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
    HK_VCM(10),
    HK_PreOpeningSession(11);

    private final int mValue;

    SettleState(int value) {
        mValue = value;
    }

    @Override
    public int getVersionCode() {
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

    /**
     * The state's name as shown beside a price.
     */
    public String getText() {
        int resId;
        switch (this) {
            case Normal: resId = DataAgentManager.StringIds.string_settle_state_normal; break;
            case NotReady: resId = DataAgentManager.StringIds.string_settle_state_not_ready; break;
            case StopTrading: resId = DataAgentManager.StringIds.string_settle_state_stop_trading; break;
            case Settle: resId = DataAgentManager.StringIds.string_settle_state_settle; break;
            case SimTrade1: resId = DataAgentManager.StringIds.string_settle_state_simulate_trading1; break;
            case SimTrade2: resId = DataAgentManager.StringIds.string_settle_state_simulate_trading2; break;
            case SimTrade3: resId = DataAgentManager.StringIds.string_settle_state_simulate_trading3; break;
            case SimulateTrading4: resId = DataAgentManager.StringIds.string_settle_state_simulate_trading4; break;
            case ExtendTrading: resId = DataAgentManager.StringIds.string_settle_state_extend_trading; break;
            case HK_CAS: resId = DataAgentManager.StringIds.settlement_hk_cas; break;
            case HK_VCM: resId = DataAgentManager.StringIds.settlement_hk_vcm; break;
            case HK_PreOpeningSession: resId = DataAgentManager.StringIds.settlement_hk_pre_opening_session; break;
            default: resId = DataAgentManager.StringIds.string_settle_state_invalid; break;
        }
        return ThemeManager.getInstance().getUIText(resId);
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
