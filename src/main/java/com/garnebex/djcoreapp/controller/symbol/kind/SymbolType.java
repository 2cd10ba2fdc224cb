/*
 * Enumerates the symbol kinds NONE, SYMBOL and SYMBOL_ODD, each holding the string that getName
 * returns; BY_VALUE_MAP is built from all three constants.
 */
package com.garnebex.djcoreapp.controller.symbol.kind;

import com.garnebex.djcore.util.NamedMap;
import com.garnebex.djcore.version.NamedItem;

public enum SymbolType implements NamedItem {
    NONE(""),
    SYMBOL("Symbol"),
    SYMBOL_ODD("SymbolOdd");

    @Override
    public String getName() {
        return mValue;
    }

    static NamedMap<SymbolType> BY_VALUE_MAP = new NamedMap<SymbolType>(values());
    private String mValue = "";

    SymbolType(String value) {
        mValue = value;
    }
}
