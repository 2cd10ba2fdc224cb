package com.garnebex.djcoretrade.data.order;

import com.garnebex.djcore.version.VersionedItem;
import com.garnebex.djcore.util.IdItemMap;

public enum PriceType implements VersionedItem {
    /**
     * None and LIMIT both carry 0, so asking for code 0 cannot separately reach both.
     */
    None(0), LIMIT(0), UPLIMIT(1), DOWNLIMIT(2), REFPRICE(3), MARKET(4),
    MARKETRANGE(24);

    static IdItemMap<PriceType> _lookupTable = new IdItemMap<>(values());
    protected int m_value;

    private PriceType(int value) {
        m_value = value;
    }

    /**
     * Get the PriceType based on the code. It will return "None" if the code is not expected.
     * @param code The code of PriceType like 0,1,2,3,4,24
     * @return PriceType item the expected one or "None" if it is not expected.
     */
    public static PriceType fromCode(int code) {
        return _lookupTable.getOrDefault(code, None);
    }

    /**
     * Get the corresponding PriceType code int.
     * @return code The code of PriceType like 0,1,2,3,4,24
     */
    @Override
    public int getVersionCode() {
        return m_value;
    }

}
