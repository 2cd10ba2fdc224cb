/*
 * Copies an option group's contract id, short-day flag, month list and default month index into a
 * plain settings object.
 */
package com.garnebex.djcoretrade.dataagent.model;

import com.garnebex.djcore.data.trade.option.IOptionGroup;

import java.util.List;

/**
 * 商品設定
 */
public class ContractSetting {

    private final static int FIELD_PARAM=0;
    private final static int FIELD_MONTHS=3;
    private final static int FIELD_CTRID=1;
    private final static int FIELD_CTRNAME=2;
    private final static int FIELD_DEFAULTMINDEX=4;


    private String mParam;
    private String mCtrID;
    private String mCtrName;
    private int mDefaultMIndex;
    private boolean mIsHasShotPeriod = false;
    private List<MonthInfo> mMonthsList;

    /**
     * A null group leaves every field at its default: null id, name and months, a false flag and
     * index 0. Otherwise the name is always set to an empty string.
     */
    public ContractSetting(IOptionGroup item) {
        if(item != null) {
            mCtrID = item.getContractID();
            mCtrName = "";
            mIsHasShotPeriod=item.hasShortDay();
            mMonthsList=TradeDataConverter.toMonthInfos(item.getOptionMonthInfoList());
            mDefaultMIndex=item.getDefaultMonthIndex();
        }
    }


    public String getCtrId() {
        return mCtrID;
    }

}
