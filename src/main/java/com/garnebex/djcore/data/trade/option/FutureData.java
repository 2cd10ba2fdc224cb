/*
 * Futures contract data: an ID, a name, a readiness flag and a list of FutureItem entries, filled
 * through setters and read through IFutureContract.
 */
package com.garnebex.djcore.data.trade.option;

import com.garnebex.djcore.util.DjHelper;

import java.util.List;

public class FutureData implements IFutureContract {
    private String mContractID;
    private String mContractName;
    private boolean mIsReady;
    /**
     * Null until setFutureItemList is called, and the setter stores the given list itself rather
     * than a copy.
     */
    private List<FutureItem> mFutureItemList;

    public void setReady(boolean isReady_) {
        mIsReady = isReady_;
    }

    @Override
    public boolean matchesContractID(String contractID_) {
        // Any argument that DjHelper.isNullOrEmpty accepts gives false before any comparison is
        // made.
        if (DjHelper.isNullOrEmpty(contractID_)) {
            return false;
        }
        // This is an exact, case-sensitive match. If no contract ID has been set, equals against
        // null gives false.
        return contractID_.equals(mContractID);
    }

    @Override
    public boolean isReady() {
        return mIsReady;
    }

    public void setContractID(String mContractID) {
        this.mContractID = mContractID;
    }

    @Override
    public String getContractID() {
        return mContractID;
    }

    public void setContractName(String mContractName) {
        this.mContractName = mContractName;
    }

    @Override
    public String getContractName() {
        return mContractName;
    }

    public void setFutureItemList(List<FutureItem> mFutureItemList) {
        this.mFutureItemList = mFutureItemList;
    }

    @Override
    public List<FutureItem> getFutureItemList() {
        return mFutureItemList;
    }
}
