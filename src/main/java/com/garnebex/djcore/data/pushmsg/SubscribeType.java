/*
 * Subscription categories identified by numbered string codes, plus None. fromValue resolves a
 * code to its constant through a name map built from all constants.
 */
package com.garnebex.djcore.data.pushmsg;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

/**
 * @description 訂閱類別
 */
public enum SubscribeType implements NamedItem {
    SymbolSensor("1"),
    SymbolChart("2"),
    SymbolTick("3"),
    SymbolNews("4"),
    TradePlace("5"),
    TradeOrder("6"),
    TradeMatch("7"),
    TradeHolding("8"),
    SymbolPurchase("9"),
    SymbolCalendar("10"),
    Announcement("11"),
    HawkEye("12"),
    InvestmentAdviser("13"),
    AutoTrade("14"),
    XSAT("15"),
    None("");

    static NamedMap<SubscribeType> BY_VALUE_MAP = new NamedMap<SubscribeType>(SubscribeType.values());

    private String value = "";

    SubscribeType(String value) {
        this.value = value;
    }

    @Override
    public String getName() {
        return value;
    }

    /**
     * For example, fromValue("12") gives HawkEye. These codes differ from PushMsgType codes:
     * TradeOrder is "6" here but "5" there.
     */
    public static SubscribeType fromValue(String value) {
        return BY_VALUE_MAP.get(value);
    }
}
