/*
 * Order actions whose getName code, such as "n" for NEW, TradeEventTracker logs as the order type.
 */
package com.garnebex.djcoretrade.order.tracking;

import com.garnebex.djcore.version.NamedItem;

public enum OrderAction implements NamedItem {
    NEW("n"),
    DELETE("d"),
    MOD_QTY("cq"),
    MOD_PRICE("cp");

    private String mValue;

    OrderAction(String value) {
        mValue = value;
    }

    @Override
    public String getName() {
        return mValue;
    }
}
