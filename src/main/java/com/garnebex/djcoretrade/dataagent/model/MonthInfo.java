/*
 * Copies one FileMeta's month id, names, week name, short-period name and end date, and derives
 * from them whether the month is a short period.
 */
package com.garnebex.djcoretrade.dataagent.model;

import com.garnebex.djcore.data.trade.option.FileMeta;

/**
 * 商品月份資訊
 */
public class MonthInfo {

    private static final String KEY_MONTHID = "monthID";
    private static final String KEY_YEARNAME = "yearName";
    private static final String KEY_MONTHNAME = "monthName";
    private static final String KEY_WEEK_NAME = "shortWeek";
    private static final String KEY_SHORTNAME = "shortPeriodName";
    private static final String KEY_ENDDATE = "enddate";

    private static final String NOT_SHORT_PERIOD_NAME = "";

    private String mMonthID;
    private String mYearName;
    private String mMonthName;
    private String mWeekName;

    private String mShortPeriodName;
    private String mEndDate;
    //是否有短天期名稱
    private boolean isShortPeriod= false;

    /**
     * A null item leaves every field null and the flag false.
     */
    public MonthInfo(FileMeta item) {
        if(item != null) {
            mMonthID = item.getMonthID();
            mYearName = item.getYearName();
            mMonthName = item.getMonthName();
            mWeekName = item.getShortWeek();

            mShortPeriodName = item.getShortPeriodName();
            mEndDate = item.getEndDate();

            // Requires a non-null short-period name, since equals is called on it. The flag is
            // true exactly when the name differs from NOT_SHORT_PERIOD_NAME.
            if (mShortPeriodName.equals(NOT_SHORT_PERIOD_NAME)) {
                isShortPeriod = false;
            } else {
                isShortPeriod = true;
            }
        }
    }

    public String getMonthId() {
        return mMonthID;
    }

    public String getYearName() {
        return mYearName;
    }

    public String getMonthName() {
        return mMonthName;
    }

    public String getWeekName() {
        return mWeekName;
    }

    public String getEndDate() {
        return mEndDate;
    }
    /**
     * Reflects the comparison made once in the constructor.
     */
    public boolean isShortPeriod(){
        return isShortPeriod;
    }
}
