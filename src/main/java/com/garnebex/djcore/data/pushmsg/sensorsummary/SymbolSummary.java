/*
 * Holds one symbol's entry in a sensor summary update: identity and trigger fields, the packet's
 * string columns and condition IDs, and a long key packed from the group and message indices.
 */
package com.garnebex.djcore.data.pushmsg.sensorsummary;

public class SymbolSummary {

    public String mSymbolID = "";
    public String mSymbolName = "";
    public int mTriggerCount = 0;
    public String mType = "";
    public String mSensorName = "";
    public int mGIndex = 0;
    public int mMsgIndex = 0;
    public long mDataKey = 0; // (mGIndex << 32) + mMsgIndex

    public String m_sensor_id = "";// 警訊代碼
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
    public String m_condid = "";//條件modelID
    public String m_condsubid = "";//條件modelID子項編號

    /**
     * Packs the same way as SensorSummaryRow: mGIndex 1 and mMsgIndex 3 give 4294967296 + 3 =
     * 4294967299. Callers set both indices first, and a negative mMsgIndex, being sign-extended,
     * lowers the high part.
     */
    public void computeDataKey() {
        long dataKey = 0;
        dataKey = mGIndex;
        dataKey = dataKey << 32;
        dataKey += mMsgIndex;
        mDataKey = dataKey;
    }

}
