/*
 * Markets used in trade tracking; getName returns the code that is logged and compared, e.g. HK
 * gives "HKEX".
 */
package com.garnebex.djcoretrade.order.tracking;

import com.garnebex.djcore.version.NamedItem;

public enum ExchangeMarket implements NamedItem {
    HK("HKEX"),
    US("AMEX"),
    SH("SSE"),
    SZ("SZSE"),
    JP("JPX");

    private String mValue;

    ExchangeMarket(String value) {
        mValue = value;
    }

    @Override
    public String getName() {
        return mValue;
    }
}
