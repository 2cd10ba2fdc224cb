/*
 * Option data for one month: BaseContract's fields plus the current month ID and a list of
 * call/put rows. matchesContractPair ties the contract ID to that month, and setReady logs every
 * call.
 */
package com.garnebex.djcore.data.trade.option;

import android.util.Log;

import com.garnebex.djcore.util.DjHelper;

import java.util.ArrayList;
import java.util.List;

public class OptionMonthData extends BaseContract implements IOptionMonthData {
    /**
     * Null until setCurrentMonth runs, so before that matchesContractPair returns false for every
     * argument.
     */
    private String mCurrentMonth;
    private List<OptionPairRow> mOptionMonthRowList = new ArrayList<OptionPairRow>();

    public void setCurrentMonth(String month_) {
        mCurrentMonth = month_;
    }

    @Override
    public String getCurrentMonth() {
        return mCurrentMonth;
    }

    public void addOptionMonthRow(OptionPairRow row_) {
        mOptionMonthRowList.add(row_);
    }

    @Override
    public List<OptionPairRow> getOptionMonthRowList() {
        return mOptionMonthRowList;
    }


    /**
     * Returns false whenever either argument is null or empty. Otherwise the contract ID must
     * equal mContractID and the second argument, a month ID, mCurrentMonth exactly.
     */
    @Override
    public boolean matchesContractPair(String contractID_, String underlyingID_) {
        if (DjHelper.isNullOrEmpty(contractID_) || DjHelper.isNullOrEmpty(underlyingID_)) {
            return false;
        }
        // Example: with mContractID "C1" and mCurrentMonth "M1", ("C1", "M1") gives true but
        // ("C1", "M2") gives false.
        if (contractID_.equals(mContractID) && underlyingID_.equals(mCurrentMonth)) {
            return true;
        }
        return false;
    }

    public void setReady(boolean isReady_) {
        // Writes to the Android debug log on every call, even when the value is unchanged.
        Log.d("MonthOptionData", "isReady=" + isReady_);
        mIsReady = isReady_;
    }
}
