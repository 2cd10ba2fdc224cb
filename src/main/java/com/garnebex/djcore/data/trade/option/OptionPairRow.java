/*
 * One strike price row pairing a call and a put. Each side has a display name, a symbol ID and
 * three int values, and the row has one strike price string.
 */
package com.garnebex.djcore.data.trade.option;

public class OptionPairRow {

    /**
     * All fields are null or 0 until the matching setter runs, so a row with only one side set
     * keeps these defaults on the other side.
     */
    private String mCallDisplayName;
    private String mCallSymbolID;

    private int mCallST;
    private int mCallSST;
    private int mCallState;

    private String mPutDisplayName;
    private String mPutSymbolID;

    private int mPutST;
    private int mPutSST;
    private int mPutState;

    private String mStrikePrice;

    public OptionPairRow() {
    }

    /**
     * Replaces all five call-side values together, so a partial update must pass the old values
     * back in.
     */
    public void setCallData(String displayName_, String symbolID_, int st_, int sst_, int state_) {
        mCallDisplayName = displayName_;
        mCallSymbolID = symbolID_;
        mCallST = st_;
        mCallSST = sst_;
        mCallState = state_;
    }

    public String getCallDisplayName() {
        return mCallDisplayName;
    }

    public String getCallSymbolID() {
        return mCallSymbolID;
    }

    public int getCallST() {
        return mCallST;
    }

    public int getCallSST() {
        return mCallSST;
    }

    /**
     * Put-side counterpart of setCallData, which also replaces all five values at once.
     */
    public void setPutData(String displayName_, String symbolID_, int st_, int sst_, int state_) {
        mPutDisplayName = displayName_;
        mPutSymbolID = symbolID_;
        mPutST = st_;
        mPutSST = sst_;
        mPutState = state_;
    }

    public String getPutDisplayName() {
        return mPutDisplayName;
    }

    public String getPutSymbolID() {
        return mPutSymbolID;
    }

    public int getPutST() {
        return mPutST;
    }

    public int getPutSST() {
        return mPutSST;
    }

    public void setStrikePrice(String mStrikePrice) {
        this.mStrikePrice = mStrikePrice;
    }

    public String getStrikePrice() {
        return mStrikePrice;
    }
}
