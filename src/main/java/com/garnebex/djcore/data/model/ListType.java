/*
 * Enum of list kinds with integer codes that fromValue resolves through an IdItemMap; the codes
 * are sparse and do not follow declaration order.
 */
package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum ListType implements VersionedItem {
    UNDEFINE(1),
    PORTFOLIO(0),
    /**
     * CATEGORY reuses UNDEFINE's code 1, which works only because UNDEFINE is declared first;
     * PORTFOLIO, declared between them, holds 0.
     */
    CATEGORY(UNDEFINE.getVersionCode()),
    SECTOR(2),
    SL(3),
    BIDASK(4),
    OPTION(5),
    TWDFIX(6),
    HKFIX(7),
    TWTRADE(8),
    ALERT(9),
    FUTURECON(10),
    HKTRADE(11),
    ALERTV2(12),
    CNCATEGORY(13),
    VIPASPHK(14),
    JPTRADE(15),
    USTRADE(16),
    EMGTRADE(17),
    HFOPTION(18),
    SEARCH(23),
    SL_TW(24),
    SL_HK(25),
    SL_CN(26),
    IOS_NEWS(50),
    IOS_KEYWORD(51),
    IOS_SYMBOLGROUP(52),
    PATTERN(53),
    RECENT_DATA(54),
    FREQUENCY_ACT(55),
    CUSTOM_LIST(56),
    INVENTORY(57),
    FO_FUTURE_SYMBOL(58),
    FO_OPTION_SYMBOL(59),
    HISTORY(60),
    OEM1(105);

    static IdItemMap<ListType> BY_VALUE_MAP = new IdItemMap<>(ListType.values());
    private int value = 0;

    private ListType(int value) {
        this.value = value;
    }

    @Override
    public int getVersionCode() {
        return value;
    }

    public static ListType fromValue(int value) {
        return BY_VALUE_MAP.get(value);
    }
}
