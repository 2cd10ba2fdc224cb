/*
 * Holds a symbol's display id and name, its symbol ID, integer market type, sub type, exchange ID
 * and access state, and an OptionKey group type. Fields are assigned only inside the static
 * factories and have no setters, so an instance does not change once built. fromPairAndQuote reads
 * a display pair and a quote and hands them to create, which fills every field but the group type;
 * fromSymbolData fills only the ids, name and group type.
 */
package com.garnebex.djcoretrade.symbol;

import com.garnebex.djcore.data.model.AccessStatus;
import com.garnebex.djcore.data.model.OptionKey;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolDetail;
import com.garnebex.djcore.util.Pair2;

/**
 * Display and quote attributes of a symbol.
 */
public class SymbolInfo {
    private String mDispID;
    private String mDispName;
    private String mSymbolID;
    private int mST;
    /**
     * Stays OptionKey.Null for objects from create and fromPairAndQuote; only fromSymbolData
     * replaces it.
     */
    private OptionKey mGType = OptionKey.Null;
    private int mSST;
    private int mExchID;
    private int mState;

    // Unpacks dispPair.first/second and the quote accessors; delegates to create().
    public static SymbolInfo fromPairAndQuote(Pair2<String, String> dispPair, StockDetail quoteObj) {
        // A missing pair or quote gives null rather than a partial object, so callers must check.
        if (dispPair == null || quoteObj == null) {
            return null;
        }
        return SymbolInfo.create(
                dispPair.first,
                dispPair.second,
                quoteObj.getCode(),
                quoteObj.getMarketType().getVersionCode(),
                quoteObj.getSubSymbolType(),
                quoteObj.getMarket().getID(),
                AccessStatus.getStatus(quoteObj)
        );
    }

    /**
     * Copies each argument as given, without checks.
     */
    public static SymbolInfo create(
            String dispId, String name, String symbolID,
            int ST, int SST, int exchID, int state
    ) {
        SymbolInfo symbol = new SymbolInfo();
        symbol.mDispID = dispId;
        symbol.mDispName = name;
        symbol.mSymbolID = symbolID;
        symbol.mST = ST;
        symbol.mSST = SST;
        symbol.mExchID = exchID;
        symbol.mState = state;
        return symbol;
    }

    /**
     * symbolData must not be null; mST, mSST, mExchID and mState keep their default 0.
     */
    public static SymbolInfo fromSymbolData(SymbolDetail symbolData) {
        SymbolInfo symbol = new SymbolInfo();
        symbol.mDispID = symbolData.dispID;
        symbol.mDispName = symbolData.dispName;
        symbol.mSymbolID = symbolData.symbolID;
        symbol.mGType = symbolData.gType;
        return symbol;
    }

    public String getDispID() {
        return mDispID;
    }

    public String getDispName() {
        return mDispName;
    }

    public String getSymbolID() {
        return mSymbolID;
    }

    public int getST() {
        return mST;
    }

    public int getSST() {
        return mSST;
    }

    public int getExchID() {
        return mExchID;
    }

    public int getState() {
        return mState;
    }

    public OptionKey getGType() { return mGType; }
}
