/*
 * Holds one row of a sensor summary page: public string columns copied from a packet row, plus the
 * group and message indices that identify it.
 */
package com.garnebex.djcore.data.pushmsg.sensorsummary;

public class SensorSummaryRow {
    public String mSensorID = "";//警訊代碼
    public int mSymbolCount = 0;//幾檔觸發
    public int mGIndex = 0;
    public int mMsgIndex = 0;
    public long mDataKey = 0; // (mGIndex << 32) + mMsgIndex

    public String m_symbol_id = "";//代碼
    public String m_symbol_name = "";//名稱
    public String m_time = "";// 日期
    public String m_triggertime = "";// 觸發時點
    public String m_price = "";// 價格
    public String m_total = "";// 總量
    public String m_vol = "";// 量
    public String m_ratio = "";// 漲跌幅
    public String m_ratiochange = "";
    public String m_preclose = "";// 昨收
    public String m_bid = "";// 買進價
    public String m_ask = "";// 賣出價
    public String m_currentkvolume = "";// K線實體量
    public String m_uplimit = "";
    public String m_downlimit = "";
    public String m_msg = "";
    public String m_bsType = "";
    public String m_bsFlag = "";
    public String m_price2 = "";
    public String m_ratio2 = "";
    public String m_sensor_name = "";//警訊名稱
    public String m_desc = "";//警訊描述

    /**
     * Puts mGIndex in the high 32 bits and adds mMsgIndex, so both must be set first. For example,
     * mGIndex 2 and mMsgIndex 5 give 8589934592 + 5 = 8589934597. A negative mMsgIndex is
     * sign-extended, so it subtracts from the high part.
     */
    public void computeDataKey() {
        long dataKey = 0;
        dataKey = mGIndex;
        dataKey = dataKey << 32;
        dataKey += mMsgIndex;
        mDataKey = dataKey;
    }

}
