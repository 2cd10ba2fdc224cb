/*
 * Settable implementation of IOptionGroup: each getter returns what its setter last stored, with
 * nothing derived or checked.
 */
package com.garnebex.djcore.data.trade.option;

import java.util.List;

public class OptionGroupData implements IOptionGroup {
    private String mCID;
    private String mCName;
    private boolean mHasShortDay;
    /**
     * Starts at 0 and is never checked against the size of mOptionMonthInfoList, so with a null or
     * empty list index 0 names no entry.
     */
    private int mDefaultMonthIndex;
    /**
     * Null until setOptionMonthInfoList runs. The setter keeps the caller's list itself, so later
     * changes to that list show here.
     */
    private List<FileMeta> mOptionMonthInfoList;

    public OptionGroupData() {

    }

    public void setContractID(String mCID) {
        this.mCID = mCID;
    }

    @Override
    public String getContractID() {
        return mCID;
    }

    public void setContractName(String mCName) {
        this.mCName = mCName;
    }

    @Override
    public String getContractName() {
        return mCName;
    }

    public void setOptionMonthInfoList(List<FileMeta> mOptionMonthInfoList) {
        this.mOptionMonthInfoList = mOptionMonthInfoList;
    }

    @Override
    public List<FileMeta> getOptionMonthInfoList() {
        return mOptionMonthInfoList;
    }

    public void setHasShortDay(boolean mHasShortDay) {
        this.mHasShortDay = mHasShortDay;
    }

    @Override
    public boolean hasShortDay() {
        return mHasShortDay;
    }

    public void setDefaultMonthIndex(int index_) {
        mDefaultMonthIndex = index_;
    }

    @Override
    public int getDefaultMonthIndex() {
        return mDefaultMonthIndex;
    }
}
