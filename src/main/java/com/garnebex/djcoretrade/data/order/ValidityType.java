package com.garnebex.djcoretrade.data.order;

import com.garnebex.djcore.version.VersionedItem;
import com.garnebex.djcore.util.IdItemMap;

public enum ValidityType implements VersionedItem {
    /**
     * None and Day share 0, so a plain code does not mark a validity as unset.
     */
    None(0), Day(0), GTC(1);

    static IdItemMap<ValidityType> _lookupTable = new IdItemMap<ValidityType>(values());
    protected int m_value;

    private ValidityType(int value) {
        m_value = value;
    }

    /**
     * Get the corresponding ValidityType code int.
     * @return code The code of ValidityType like 0,1
     */
    @Override
    public int getVersionCode() {
        return m_value;
    }
}
