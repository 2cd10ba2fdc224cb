package com.garnebex.djcoretrade.data.order;

import com.garnebex.djcore.version.VersionedItem;

/**
 * Codes run 0 to 2 and there is no lookup from a code.
 */
public enum FillStatus implements VersionedItem {
    None(0), Partial(1), Complete(2);

    protected int m_value;

    private FillStatus(int value) {
        m_value = value;
    }

    /**
     * Get the corresponding FillStatus code int.
     * @return code The code of FillStatus like 0,1,2
     */
    @Override
    public int getVersionCode() {
        return m_value;
    }
}
