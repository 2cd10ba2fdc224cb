/*
 * Kinds of change a ModifyOrder can request, each carrying an integer code returned by
 * getVersionCode: ChangeQty 0, Cancel 1, ChangePrice 2.
 */
package com.garnebex.djcoretrade.data.order2;

import com.garnebex.djcore.version.VersionedItem;

public enum  OrderAction implements VersionedItem {
    ChangeQty(0),

    Cancel(1),

    ChangePrice(2);

    protected int m_value;
    OrderAction(int value) {
        m_value = value;
    }

    @Override
    public int getVersionCode() {
        return m_value;
    }
}
