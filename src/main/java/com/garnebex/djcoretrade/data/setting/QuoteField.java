/*
 * Ties quote field constants to string codes, which getName returns, and looks them up through a
 * NamedMap built from all constants.
 */
package com.garnebex.djcoretrade.data.setting;

import com.garnebex.djcore.version.NamedItem;
import com.garnebex.djcore.util.NamedMap;

public enum QuoteField implements NamedItem {
    Clear("0"),
    Price("48"),
    Bid("6006"),
    Ask("6007");

    /**
     * An enum's static fields are set after its constants, so values() here already holds all
     * four.
     */
    static NamedMap<QuoteField> BY_VALUE_TABLE = new NamedMap<QuoteField>(values());

    private QuoteField(String f) {
        mValue = f;
    }

    @Override
    public String getName() {
        return mValue;
    }

    private String mValue;

    /**
     * What an unknown string returns depends on NamedMap.get; unlike OddLotMode.fromValue, no
     * fallback constant is chosen here.
     */
    public static QuoteField fromValue(String value) {
        return BY_VALUE_TABLE.get(value);
    }
}
