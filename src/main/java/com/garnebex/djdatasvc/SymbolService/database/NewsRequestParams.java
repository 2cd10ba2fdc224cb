/*
 * Bundles the arguments of one headline request into public fields set by the constructor:
 * provider id, date, starting sequence number, count, a real-time flag and a UI-notify flag.
 */
package com.garnebex.djdatasvc.SymbolService.database;

public class NewsRequestParams {
    public String mProviderID;
    public int mDate;
    public int mStartSeqNo;
    public int mCount;
    public boolean mIsRT;
    public boolean mIsNotifyUI;

    public NewsRequestParams(String providerId, int date, int startSeqNo, int count, boolean isRT, boolean isNotifyUI) {
        mIsRT = isRT;
        mCount = count;
        mProviderID = providerId;
        mDate = date;
        mIsNotifyUI = isNotifyUI;
        mStartSeqNo = startSeqNo;
    }
}
