/*
 * Plain holder of the strings that describe one month entry: its ID, year and month names, a short
 * period name, an end date and a short week. BaseContract and OptionGroupData keep these in
 * ordered lists.
 */
package com.garnebex.djcore.data.trade.option;

public class FileMeta {

    /**
     * Every field stays null until its setter runs, and no value is checked or parsed here.
     */
    private String mMonthID;
    private String mYearName;
    private String mMonthName;
    private String mShortPeriodName;
    private String mEndDate;
    private String mShortWeek;

    public FileMeta() {
    }

    public void setMonthID(String mMonthID) {
        this.mMonthID = mMonthID;
    }

    public String getMonthID() {
        return mMonthID;
    }

    public void setYearName(String mYearName) {
        this.mYearName = mYearName;
    }

    public String getYearName() {
        return mYearName;
    }

    public void setMonthName(String mShortName) {
        this.mMonthName = mShortName;
    }

    public String getMonthName() {
        return mMonthName;
    }

    public void setShortPeriodName(String mLongName) {
        this.mShortPeriodName = mLongName;
    }

    public String getShortPeriodName() {
        return mShortPeriodName;
    }

    public void setEndDate(String mEndDate) {
        this.mEndDate = mEndDate;
    }

    public String getEndDate() {
        return mEndDate;
    }

    public void setShortWeek(String mShortWeek) {
        this.mShortWeek = mShortWeek;
    }

    public String getShortWeek() {
        return mShortWeek;
    }
}
