/*
 * Outcome codes for an order response, with fromValue turning a raw integer back into a constant.
 */
package com.garnebex.djcoretrade.data.order2;

import com.garnebex.djcore.version.VersionedItem;
import com.garnebex.djcore.util.IdItemMap;

public enum  OrderState implements VersionedItem {
    OK(0),
    Cancelled(-3),
    Error(-1);

    protected int m_value;
    OrderState(int value) {
        m_value = value;
    }

    @Override
    public int getVersionCode() {
        return m_value;
    }

    static IdItemMap<OrderState> _lookupTable = new IdItemMap<>(OrderState.values());
    /**
     * Any value missing from the lookup table gives Error, so an unknown code cannot be told apart
     * from a real -1.
     */
    public static OrderState fromValue(int value) {
        return _lookupTable.getOrDefault(value, Error);
    }
}
