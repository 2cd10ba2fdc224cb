/*
 * Enumerates the chart periods DAY, WEEK, MONTH and MIN, each holding a numeric string code
 * returned by getName; BY_VALUE_MAP is built from all four.
 */
package com.garnebex.djcoreapp.controller.symbol.kind;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum SymbolPeriod implements NamedItem {
    DAY("1"),
    WEEK("2"),
    MONTH("3"),
    MIN("4");

    @Override
    public String getName() {
        return mValue;
    }

    static NamedMap<SymbolPeriod> BY_VALUE_MAP = new NamedMap<SymbolPeriod>(values());
    private String mValue = "";

    SymbolPeriod(String value) {
        mValue = value;
    }
}
