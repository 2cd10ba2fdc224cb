/*
 * Enumerates the symbol feed kinds QUOTE, TICK, ALERT, NEWS and DATA, each carrying a numeric
 * string code that getName returns; BY_VALUE_MAP is built from all five constants.
 */
package com.garnebex.djcoreapp.controller.symbol.kind;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum SymbolFeedType implements NamedItem {
    QUOTE("1"),
    TICK("2"),
    ALERT("3"),
    NEWS("4"),
    DATA("5");

    @Override
    public String getName() {
        return mValue;
    }
    static NamedMap<SymbolFeedType> BY_VALUE_MAP = new NamedMap<SymbolFeedType>(values());
    private String mValue = "";

    SymbolFeedType(String value) {
        mValue = value;
    }
}
