/*
 * Holds a contract's id, name, month list, current month and ATM exercise, as built by
 * TradeDataConverter.toContractSummary from option month data.
 */
package com.garnebex.djcoretrade.dataagent.model;

import java.util.List;

/**
 * 合約摘要 (含目前月份)
 */
public class ContractSummary {

    private final static int FIELD_PARAM=0;
    private final static int FIELD_CTRID=1;
    private final static int FIELD_CTRNAME=2;
    private final static int FIELD_MONTHS=3;
    private final static int FIELD_CURMONTH=4;
    private final static int FIELD_ATMEXERCISE=5;


    private String mParam;
    private String mCtrID;
    private String mCtrName;
    private List<MonthInfo> monthsList;
    private String mCurrentMonth;
    private String mAtmExercise;

    /**
     * Fields are stored as passed with no null or empty checks, so the getters return null
     * wherever the source data held null.
     */
    public ContractSummary(String ctrId,String ctrName,List<MonthInfo> monthsList,String curMonth,String atmExercise) {
        mCtrID = ctrId;
        mCtrName = ctrName;
        this.monthsList = monthsList;
        mCurrentMonth = curMonth;
        mAtmExercise = atmExercise;
    }

    public String getCtrId() {
        return mCtrID;
    }

    public String getCtrName() {
        return mCtrName;
    }

    public String getCurrentMonth() {
        return mCurrentMonth;
    }
}
