/*
 * A contract description with its month list and default month index, built by TradeDataConverter
 * from an option contract.
 */
package com.garnebex.djcoretrade.dataagent.model;

import java.util.List;

/**
 * 合約資訊 (含月份清單)
 */
public class ContractInfo {

    private final static int FIELD_PARAM = 0;
    private final static int FIELD_MONTHS = 6;
    private final static int FIELD_CTRID = 1;
    private final static int FIELD_CTRNAME = 2;
    private final static int FIELD_SHOTRDAY = 3;
    private final static int FIELD_CTRSHORTDAY = 4;
    private final static int FIELD_ATMEXECUTISE = 5;


    private String mCtrID;
    private String mCtrName;
    private String mShortDay;
    private String mCtrShortDay;
    private String mAtmExecurise;
    private String mParam;
    private List<MonthInfo> mMonthsList;
    private int mDefaultMonthIndex;

    /**
     * Only the id, name, ATM exercise, months and default index are set here; the short-day and
     * param fields stay null.
     */
    public ContractInfo(String ctrId, String ctrName, String atmExercise, List<MonthInfo> monthsList, int defaultMonthIndex) {
        mCtrID = ctrId;
        mCtrName = ctrName;
        mAtmExecurise = atmExercise;
        mMonthsList = monthsList;
        mDefaultMonthIndex = defaultMonthIndex;
    }

    public String getCtrId() {
        return mCtrID;
    }

    public String getCtrName() {
        return mCtrName;
    }

    public String getAtmExercise() {
        return mAtmExecurise;
    }

    /**
     * Returns the list stored by the constructor itself, so changes made through it show up in
     * this object.
     */
    public List<MonthInfo> getMonthsList() {
        return mMonthsList;
    }

    /**
     * The index is taken as given and is not checked against the size of the month list.
     */
    public int getDefaultMonthIndex() {
        return mDefaultMonthIndex;
    }
}
