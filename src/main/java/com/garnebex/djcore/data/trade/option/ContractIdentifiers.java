/*
 * Holds four related identifier strings: a month plus call, put and one more contract ID, each set
 * and read on its own.
 */
package com.garnebex.djcore.data.trade.option;

public class ContractIdentifiers {
    public ContractIdentifiers() {
    }

    /**
     * All four fields start as empty strings rather than null, so a getter returns null only after
     * its setter was given null.
     */
    private String mMonth = "";
    private String mCallID = "";
    private String mPutID = "";
    private String mWContract = "";

    public void setMonth(String mMonth) {
        this.mMonth = mMonth;
    }

    public String getMonth() {
        return mMonth;
    }

    public void setCallID(String mCallID) {
        this.mCallID = mCallID;
    }

    public String getCallID() {
        return mCallID;
    }

    public void setPutID(String mPutID) {
        this.mPutID = mPutID;
    }

    public String getPutID() {
        return mPutID;
    }

    public void setWContract(String mWContract) {
        this.mWContract = mWContract;
    }

    public String getWContract() {
        return mWContract;
    }

}
