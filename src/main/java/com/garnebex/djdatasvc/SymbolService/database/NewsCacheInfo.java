/*
 * Holds four public values that only the constructor sets: a date, a cached count, a real-time
 * flag and an expiry date.
 */
package com.garnebex.djdatasvc.SymbolService.database;

import java.util.Date;

public class NewsCacheInfo {

    public Date mDate;
    public int mCount; // cache總數
    public boolean mIsRT;
    public Date mExpire; // 到期日

    public NewsCacheInfo(Date date, int count, boolean isRT, Date expire) {
        mDate = date;
        mCount = count;
        mIsRT = isRT;
        mExpire = expire;
    }
}
