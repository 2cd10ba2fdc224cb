/*
 * One futures symbol entry: six strings fixed at construction, plus three int values that start at
 * 0 and change only through their setters.
 */
package com.garnebex.djcore.data.trade.option;

public class FutureItem {
    /**
     * The six strings are stored as given with no checks. futName_ becomes mFtrName, which is read
     * back through getFtrName.
     */
    public FutureItem(String symbolID_, String futName_, String dispDate_, String year_, String month_, String shortDay_) {
        mSymbolID = symbolID_;
        mFtrName = futName_;
        mDispDate = dispDate_;
        mYear = year_;
        mMonth = month_;
        mShortDay = shortDay_;

    }

    private String mFtrName;
    private String mSymbolID;
    /**
     * These three ints are the only fields that can change after construction, and each stays 0
     * until its setter runs.
     */
    private int mST;
    private int mSST;
    private int mState;
    private String mDispDate;
    private String mYear;
    private String mMonth;
    private String mShortDay;

    public String getFtrName() {
        return mFtrName;
    }

    public String getSymbolID() {
        return mSymbolID;
    }

    public void setST(int st_) {
        mST = st_;
    }

    public int getST() {
        return mST;
    }

    public void setSST(int sst_) {
        mSST = sst_;
    }

    public int getSST() {
        return mSST;
    }

    public void setState(int state_) {
        mState = state_;
    }

    public int getState() {
        return mState;
    }

    public String getDispDate() {
        return mDispDate;
    }

    public String getYear() {
        return mYear;
    }

    public String getMonth() {
        return mMonth;
    }

    public String getShortDay() {
        return mShortDay;
    }
}
