/*
 * Turns a XsSensorSymbolSummaryUpdatePacketV2 into the same paging fields as SymbolSummaryUpdate.
 * Each row becomes a SensorSummaryRow carrying a sensor ID and symbol count instead of trigger
 * count, type and condition IDs. The constructor copies the status strings, then the counters from
 * m_d, then the rows. A null packet or an omitted data block leaves the -1 counters and an empty
 * list.
 */
package com.garnebex.djcore.data.pushmsg.sensorsummary;

import java.util.Vector;

import pkts.XsSensorSymbolSummaryUpdatePacketV2;

public class SymbolSummaryUpdateV2 {
    public String mErr = "";
    public String mMsg = "";
    public String mFilter = "";
    public int mServercount = -1;
    public int mStartidx = -1;
    public int mEndidx = -1;
    public int mCount = -1;
    public int mMore = -1; //>0會繼續下一頁...否則最後一頁
    public Vector<SensorSummaryRow> mList = new Vector<SensorSummaryRow>();


    public SymbolSummaryUpdateV2(XsSensorSymbolSummaryUpdatePacketV2 pkt) {
        // With a null packet, every field keeps its default.
        if (pkt == null) return;

        mErr = pkt.m_err;
        mMsg = pkt.m_msg;
        mFilter = pkt.m_filter;
        // m_omit_d skips m_d entirely, so only the error, message and filter strings are set.
        if (pkt.m_omit_d) return;
        mServercount = pkt.m_d.m_servercount;
        mStartidx = pkt.m_d.m_startidx;
        mEndidx = pkt.m_d.m_endidx;
        mCount = pkt.m_d.m_count;
        mMore = pkt.m_d.m_more;
        // The counters above are already copied even when the row list is null.
        if (pkt.m_d.m_l != null) {
            for (XsSensorSymbolSummaryUpdatePacketV2.Row aRow : pkt.m_d.m_l) {
                SensorSummaryRow aSensorSummary = new SensorSummaryRow();
                aSensorSummary.mGIndex = aRow.m_gidx;
                aSensorSummary.mMsgIndex = aRow.m_msgidx;
                aSensorSummary.mSensorID = aRow.m_sensor_id;
                aSensorSummary.mSymbolCount = aRow.m_symbol_count;
                // Placed after mGIndex and mMsgIndex are set; computing it earlier would pack
                // zeros.
                aSensorSummary.computeDataKey();

                aSensorSummary.m_symbol_id = aRow.m_symbol_id; //代碼
                aSensorSummary.m_symbol_name = aRow.m_symbol_name; //名稱
                aSensorSummary.m_time = aRow.m_time; //日期
                aSensorSummary.m_triggertime = aRow.m_triggertime; //觸發時點
                aSensorSummary.m_price = aRow.m_price; //價格
                aSensorSummary.m_total = aRow.m_total; //總量
                aSensorSummary.m_vol = aRow.m_vol; //量
                aSensorSummary.m_ratio = aRow.m_ratio; //漲跌幅
                aSensorSummary.m_ratiochange = aRow.m_ratiochange;
                aSensorSummary.m_preclose = aRow.m_preclose; //昨收
                aSensorSummary.m_bid = aRow.m_bid; //買進價
                aSensorSummary.m_ask = aRow.m_ask; //賣出價
                aSensorSummary.m_currentkvolume = aRow.m_currentkvolume; //K線實體量
                aSensorSummary.m_uplimit = aRow.m_uplimit;
                aSensorSummary.m_downlimit = aRow.m_downlimit;
                aSensorSummary.m_msg = aRow.m_msg;
                aSensorSummary.m_bsType = aRow.m_bsType;
                aSensorSummary.m_bsFlag = aRow.m_bsFlag;
                aSensorSummary.m_price2 = aRow.m_price2;
                aSensorSummary.m_ratio2 = aRow.m_ratio2;
                aSensorSummary.m_sensor_name = aRow.m_sensor_name; //警訊名稱
                aSensorSummary.m_desc = aRow.m_desc; //警訊描述

                // Each packet row yields exactly one SensorSummaryRow, appended in list order.
                mList.add(aSensorSummary);
            }
        }
    }

}
