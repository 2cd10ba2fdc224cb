/*
 * Enumerates the two symbol info kinds INFO and TA, each holding a numeric string code that
 * getName returns; BY_VALUE_MAP is built from both constants.
 */
package com.garnebex.djcoreapp.controller.symbol.kind;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum SymbolInfoType implements NamedItem {
    INFO("1"),
    TA("2");

    @Override
    public String getName() {
        return mValue;
    }

    static NamedMap<SymbolInfoType> BY_VALUE_MAP = new NamedMap<SymbolInfoType>(values());
    private String mValue = "";

    SymbolInfoType(String value) {
        mValue = value;
    }
}
