/*
 * Enumerates day-trade permission levels, each carrying an integer code returned by
 * getVersionCode. A static IdItemMap built from values() serves fromValue lookups.
 */
package com.garnebex.djcore.data.trade;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum DayTradeType implements VersionedItem {
    /** 不可當沖 = 0 */
    DAYTRADE_NO(0),

    /** 可當沖 = 1 */
    DAYTRADE_YES(1),

    /** 只有先買才能當沖 = 2 */
    DAYTRADE_YES_BUY_FIRST(2)
    ;

    private int value = 0;

    private DayTradeType(int v) {
        value = v;
    }

    @Override
    public int getVersionCode() {
        return value;
    }

    /**
     * Built once when the enum class initializes, so it already holds all three constants by the
     * time fromValue is called.
     */
    static IdItemMap<DayTradeType> BY_VALUE_MAP = new IdItemMap<DayTradeType>(DayTradeType.values());

    public static DayTradeType fromValue(int v) {
        return BY_VALUE_MAP.get(v);
    }
}
