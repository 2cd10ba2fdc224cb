/*
 * Turns a XsSensorSymbolSummaryUpdatePacket into plain paging fields and a list of SymbolSummary
 * objects, one per packet row. All the work happens in the constructor, which copies the status
 * strings, then the paging counters from m_d, then the rows. When the packet is null or omits its
 * data block, the counters keep their -1 defaults and the list stays empty.
 */
package com.garnebex.djcore.data.pushmsg.sensorsummary;

import java.util.Vector;

import pkts.XsSensorSymbolSummaryUpdatePacket;

public class SymbolSummaryUpdate {
    public String mErr = "";
    public String mMsg = "";
    public String mFilter = "";
    /**
     * Paging counters default to -1 and are overwritten only when the packet includes m_d.
     */
    public int mServercount = -1;
    public int mStartidx = -1;
    public int mEndidx = -1;
    public int mCount = -1;
    public int mMore = -1; //>0會繼續下一頁...否則最後一頁
    public Vector<SymbolSummary> mList = new Vector<SymbolSummary>();


    public SymbolSummaryUpdate(XsSensorSymbolSummaryUpdatePacket pkt) {
        // A null packet leaves empty strings, -1 counters and an empty list.
        if (pkt == null) return;

        mErr = pkt.m_err;
        mMsg = pkt.m_msg;
        mFilter = pkt.m_filter;
        // With m_omit_d set, m_d is never read, so only the error, message and filter strings are
        // filled.
        if (pkt.m_omit_d) return;
        mServercount = pkt.m_d.m_servercount;
        mStartidx = pkt.m_d.m_startidx;
        mEndidx = pkt.m_d.m_endidx;
        mCount = pkt.m_d.m_count;
        mMore = pkt.m_d.m_more;
        // A null row list still keeps the counters just copied, with mList left empty.
        if (pkt.m_d.m_l != null) {
            for (XsSensorSymbolSummaryUpdatePacket.Row aRow : pkt.m_d.m_l) {
                SymbolSummary aSymbolSummary = new SymbolSummary();
                aSymbolSummary.mSymbolID = aRow.m_symbol_id;
                aSymbolSummary.mSymbolName = aRow.m_symbol_name;
                aSymbolSummary.mTriggerCount = aRow.m_triggercount;
                aSymbolSummary.mGIndex = aRow.m_gidx;
                aSymbolSummary.mMsgIndex = aRow.m_msgidx;
                aSymbolSummary.mSensorName = aRow.m_sensor_name;
                aSymbolSummary.mType = aRow.m_type;
                // Must follow both index assignments, since the key is built from them; called
                // earlier it would pack the zero defaults.
                aSymbolSummary.computeDataKey();

                aSymbolSummary.m_sensor_id = aRow.m_sensor_id;// 警訊代碼
                aSymbolSummary.m_time = aRow.m_time;// 日期
                aSymbolSummary.m_triggertime = aRow.m_triggertime;// 觸發時點
                aSymbolSummary.m_price = aRow.m_price;// 價格
                aSymbolSummary.m_total = aRow.m_total;// 總量
                aSymbolSummary.m_vol = aRow.m_vol;// 量
                aSymbolSummary.m_ratio = aRow.m_ratio;// 漲跌幅
                aSymbolSummary.m_ratiochange = aRow.m_ratiochange;
                aSymbolSummary.m_preclose = aRow.m_preclose;// 昨收
                aSymbolSummary.m_bid = aRow.m_bid;// 買進價
                aSymbolSummary.m_ask = aRow.m_ask;// 賣出價
                aSymbolSummary.m_currentkvolume = aRow.m_currentkvolume;// K線實體量
                aSymbolSummary.m_uplimit = aRow.m_uplimit;
                aSymbolSummary.m_downlimit = aRow.m_downlimit;
                aSymbolSummary.m_msg = aRow.m_msg;
                aSymbolSummary.m_bsType = aRow.m_bsType;
                aSymbolSummary.m_bsFlag = aRow.m_bsFlag;
                aSymbolSummary.m_price2 = aRow.m_price2;
                aSymbolSummary.m_ratio2 = aRow.m_ratio2;
                aSymbolSummary.m_sensor_name = aRow.m_sensor_name;//警訊名稱
                aSymbolSummary.m_desc = aRow.m_desc;//警訊描述
                aSymbolSummary.m_condid = aRow.m_condid;//條件modelID
                aSymbolSummary.m_condsubid = aRow.m_condsubid;//條件modelID子項編號

                // Rows are appended in the iteration order of the packet's list.
                mList.add(aSymbolSummary);
            }
        }
    }

}
