/*
 * Per-exchange authorization record: id, start and end dates, validity, substitute, delay and mEOD
 * flags, and long and short descriptions. The constructor copies each argument into the matching
 * public field, and the fields stay mutable afterwards.
 */
package com.garnebex.djcore.data.login;

public class ExchAuth {
    public String mID;
    public String mStartDate;
    public String mEndDate;
    public boolean mValid;
    public String mSubstitute;
    public boolean mDelay;
    public String mDesc;
    public String mShortDesc;
    public boolean mEOD;

    public ExchAuth(String pID, String pStartDate, String pEndDate, boolean valiad, String pSubstitute, boolean pDelay, String pDesc, String pShortDesc, boolean eod) {
        this.mID = pID;
        this.mStartDate = pStartDate;
        this.mEndDate = pEndDate;
        this.mValid = valiad;
        this.mSubstitute = pSubstitute;
        this.mDelay = pDelay;
        this.mDesc = pDesc;
        this.mShortDesc = pShortDesc;
        this.mEOD = eod;
    }
}
