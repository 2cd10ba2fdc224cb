package com.garnebex.djcoretrade.data.order;

import com.garnebex.djcore.version.VersionedItem;
import com.garnebex.djcore.util.IdItemMap;

public enum DealType implements VersionedItem {
    /**
     * None and Whole share code 0, so the code alone cannot tell them apart.
     */
    None(0), Whole(0), TradeByTrade(1);

    static IdItemMap<DealType> _lookupTable = new IdItemMap<>(DealType.values());
    protected int m_value;

    private DealType(int value) {
        m_value = value;
    }

    /**
     * Get the corresponding DealType code int.
     * @return code The code of DealType like 0,1
     */
    @Override
    public int getVersionCode() {
        return m_value;
    }
}
