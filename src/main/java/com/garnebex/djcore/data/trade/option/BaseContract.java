/*
 * Shared state for option contract data: identifier strings, an ATM strike string, an ordered list
 * of month entries, a readiness flag and a default month index. Subclasses fill it through the
 * setters and addMonthInfo, and set the readiness flag themselves because this class has no setter
 * for it.
 */
package com.garnebex.djcore.data.trade.option;

import java.util.ArrayList;
import java.util.List;

public class BaseContract {
    protected String mContractID;
    protected String mContractName;
    protected String mSpotID;
    protected String mFutureID;
    protected String mATMExecurise;

    /**
     * Starts false and can only be changed from a subclass, as FullOptionData and OptionMonthData
     * do in their setReady.
     */
    protected boolean mIsReady = false;
    protected int mDefaultMonthIndex = 0;

    protected List<FileMeta> mMonthInfoList = new ArrayList<FileMeta>();

    public BaseContract() {
    }

    public void setContractID(String mContractID) {
        this.mContractID = mContractID;
    }

    public String getContractID() {
        return mContractID;
    }

    public void setContractName(String mContractName) {
        this.mContractName = mContractName;
    }

    public String getContractName() {
        return mContractName;
    }

    public String getSpotID() {
        return mSpotID;
    }

    public void setSpotID(String mSpotID) {
        this.mSpotID = mSpotID;
    }

    public String getFutureID() {
        return mFutureID;
    }

    public void setFutureID(String mFutureID) {
        this.mFutureID = mFutureID;
    }

    public void setATMExecurise(String mATMExecurise) {
        this.mATMExecurise = mATMExecurise;
    }

    public String getATMExecurise() {
        return mATMExecurise;
    }

    /**
     * Appends in call order with no duplicate check, so the month list keeps insertion order.
     */
    public void addMonthInfo(FileMeta m_) {
        mMonthInfoList.add(m_);
    }

    /**
     * Returns the live list, so changes made by the caller show in this object.
     */
    public List<FileMeta> getMonthInfoList() {
        return mMonthInfoList;
    }

    public boolean isReady() {
        return mIsReady;
    }

    public void setDefaultMonthIndex(int index_) {
        mDefaultMonthIndex = index_;
    }

    public int getDefaultMonthIndex() {
        return mDefaultMonthIndex;
    }
}
