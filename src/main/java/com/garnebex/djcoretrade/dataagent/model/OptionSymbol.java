/*
 * Pairs an option symbol id with its month; only the id can be read back.
 */
package com.garnebex.djcoretrade.dataagent.model;

public class OptionSymbol {

    private String mMonth;
    private String mSymbolID;

    public OptionSymbol(String symbolId, String month) {
        mSymbolID = symbolId;
        mMonth = month;
    }

    public String getSymbolId() {
        return mSymbolID;
    }
}
