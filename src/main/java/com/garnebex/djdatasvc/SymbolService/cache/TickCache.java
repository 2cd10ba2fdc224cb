/*
 * Keeps one trading day's tick records for a symbol in a sorted map keyed by integer index, filled
 * from three packet kinds: minute ticks, time ticks and non-time ticks. Each update method clears
 * the records when the trade date changes, stores range indices and a volume multiplier, learns
 * field-number definitions from the first packet, and parses the packet's flat string list into
 * one sparse field map per record. The copy methods clone records, field definitions and the day's
 * high/low into a QuoteSeries, each with its own window rules. A sunrise packet clears the day,
 * and close releases everything. A separate flag and list hold batched tick update events for
 * callers.
 */
package com.garnebex.djdatasvc.SymbolService.cache;

import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djdatasvc.SymbolService.Component.QuoteSeries;
import com.garnebex.djdatasvc.SymbolService.Component.SparseObjectCache;

import dj.util.Triple;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.TreeMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.fields.ArrayFieldObject;

import pkts.MinTickUpdatePacket;
import pkts.SunRisePacket;
import pkts.TickUpdatePacket;

public class TickCache implements Closeable {

    private static final Logger logger = LoggerFactory.getLogger(TickCache.class);

    /**
     * 資料是否為依時間排列的 Tick (TimeTick / MinTick 為 true, NonTimeTick 為 false)
     */
    Boolean mIsTimeTick = null;

    /**
     * 約定交易日期
     */
    Triple<Integer,Integer,Integer> mTDate = null;

    /**
     * 基期日期 (僅 MinTick 封包帶有), if any
     */
    Triple<Integer,Integer,Integer> mBDate = null;

    /**
     * Copied from the packet's m_more on minute and time tick updates, and set to 0 on non-time
     * updates.
     */
    int mMore;

    /**
     * Tick Data Packet 資料存放
     */
    TreeMap<Integer,SparseObjectCache> mRecords = new TreeMap<>();

    /**
     * 資料 FieldNo 欄位對應定義
     */
    ArrayList<Integer> mFieldDef;

    /**
     * 約定的交易時間(Eg. 0800 代表第1筆資料從8點開始) <Hour,Min>
     */
    Pair2<Integer,Integer> mTTime = null;

    /**
     * 當日最低價與最高價, 及其發生時間 <時間, 索引>
     */
    int mLow, mHigh;
    /**
     * Both pairs are (time, index) as built by toTimeIndex. They stay null until the first minute
     * update of a trade date, and are set back to null on a date change and on sunrise, so the
     * copy methods skip extremes while they are null.
     */
    Pair2<Integer,Integer> mLowtime;
    Pair2<Integer,Integer> mHightime;

    /**
     * 有設定 mTimeFreq 等於 1以外的值，代表這個 tick Data 資料裡每一筆之間是間隔幾分鐘的
     */
    int mTimeFreq = 1;

    /**
     * 放大倍數
     */
    int mVolFactor;

    /**
     * Tick Data 的起訖索引
     */
    int mStart, mEnd;

    // 首筆和末筆的索引
    int mFirst, mLast;

    /**
     * 批次等待事件傳送列表
     */
    private boolean mTickUpdateEventPosted = false;
    /**
     * Filled only by addTickUpdate and emptied only by resetTickUpdateEvent. It does not depend on
     * the records map.
     */
    private LinkedList<ArrayList<Object>> mTickUpdateList = new LinkedList<>();

    // 指定 req tick id
    QuoteDataType mTickID;

    /**
     * MinTick 需要額外兩個參數去約定
     */
    FreqType mFreqType;
    MinTickType mMinType;

    /**
     * With this constructor mMinType stays null, so updateMinTick matches none of its record
     * branches and adds no records. mTimeFreq stays 1.
     */
    public TickCache(QuoteDataType tickID) {
        mTickID = tickID;
    }

    /**
     * mTimeFreq is the number of minutes each record covers. toIndex and toTimeIndex divide by it,
     * so with 5 an offset of 0012 becomes slot 12/5+1 = 3.
     */
    public TickCache(FreqType type, MinTickType mtype) {
        this(QuoteDataType.Price);
        mFreqType = type;
        mMinType = mtype;
        mTimeFreq = FreqType.getMinutes(mFreqType);
    }

    public void updateMinTick(MinTickUpdatePacket.Data data) {
        mIsTimeTick = true;
        Triple<Integer, Integer, Integer> tDate = DjHelper.intToTriple(data.m_tdate);
        if (!DjHelper.isSameDate(tDate, mTDate)) {
            mRecords.clear();
            mTDate = tDate;

            // 交易日期有變動, 重設極值資訊
            mHightime = null;
            mLowtime = null;
        }
        mBDate = DjHelper.intToTriple(data.m_basedate);
        // A missing (INT_INVALID) or zero multiplier falls back to 1, so later multiplications
        // leave volumes unchanged.
        mVolFactor = (data.m_ls == DataConstants.INT_INVALID.intValue() || data.m_ls == 0) ? 1 : data.m_ls;
        // Packet offsets are converted to 1-based slot indices. For example, 0130 at 1-minute
        // frequency becomes 90/1+1 = 91.
        mFirst = toIndex(data.m_first);
        mLast = toIndex(data.m_last);
        mStart = toIndex(data.m_start);
        mEnd = toIndex(data.m_end);
        mMore = data.m_more;

        // This must be set before the toTimeIndex calls below, which add it to each offset as the
        // session start.
        mTTime = new Pair2<>(data.m_tradetime / 100, data.m_tradetime % 100);

        Pair2<Integer,Integer> lowTime = toTimeIndex(data.m_lowtime);
        // The new low is kept only when its time is the same as or later than the stored one. A
        // packet carrying an earlier low time leaves the stored low as it is. The high below
        // follows the same rule.
        if (mLowtime == null || lowTime.first >= mLowtime.first) {
            mLow = data.m_low;
            mLowtime = lowTime;
            if (AppDebug.isDebuggable()) {
                logger.debug("Low = {}, time = {} index = {}", mLow, mLowtime.first, mLowtime.second);
            }
        }
        Pair2<Integer,Integer> highTime = toTimeIndex(data.m_hightime);
        if (mHightime == null || highTime.first >= mHightime.first) {
            mHigh = data.m_high;
            mHightime = highTime;
            if (AppDebug.isDebuggable()) {
                logger.debug("mHigh = {}, time = {} index = {}", mHigh, mHightime.first, mHightime.second);
            }
        }
        // A first and last of 0 means the packet carries no data. The records are cleared, but the
        // range and extreme values set above stay.
        if (mFirst == 0 && mLast == 0) {
            mRecords.clear();
            return;
        }
        // 對每一筆 minData, 分析出時間, 成交, 量, 價量, 多空型態
        MinTickUpdatePacket.MinTickData mlist = data.m_list;
        // Each Close record is 3 strings: time offset, price, and the volume pair. The field
        // definitions are built only once, and later packets reuse them. The time goes to field
        // 47, the price to 48, the volume to 51 (attr 1) and the odd-lot volume to 229.
        if (mMinType == MinTickType.Close) {
            if (mFieldDef == null) {
                mFieldDef = new ArrayList<>();
                mFieldAttr = new ArrayList<>();
                mFieldDef.add(47);
                mFieldAttr.add(0);
                mFieldDef.add(48);
                mFieldAttr.add(0);
                mFieldDef.add(51);
                mFieldAttr.add(1);
                mFieldDef.add(229);
                mFieldAttr.add(0);
            }
            for (int i = 0; i < mlist.size(); i += 3) {
                SparseObjectCache rec = new SparseObjectCache(mFieldDef.size());
                // p.first is the clock time stored in field 47, and p.second is the slot index
                // used as the map key.
                Pair2<Integer,Integer> p = toTimeIndex(Integer.parseInt(mlist.get(i)));
                rec.put(mFieldDef.get(0), p.first);
                int price = Integer.parseInt(mlist.get(i+1));
                rec.put(mFieldDef.get(1), price);
                long pq;
                long q;
                String pv = mlist.get(i + 2);
                // The value is "volume-odd-lot volume" (229, in shares). The volume is multiplied by
                // mVolFactor and the odd-lot volume is stored as is. Any other shape stores 0 for both.
                String[] tmp = pv.split("-");
                if (tmp.length == 2) {
                    pq = Long.parseLong(tmp[1]);
                    q = Long.parseLong(tmp[0]) * mVolFactor;
                } else {
                    pq = 0;
                    q = 0;
                }
                rec.put(mFieldDef.get(2), q);
                rec.put(mFieldDef.get(3), pq);
                // Records are keyed by slot, so a later packet covering the same slot replaces the
                // earlier record.
                mRecords.put(p.second, rec);
            }
        } else if (mMinType == MinTickType.OHLC) {
            if (mFieldDef == null) {
                mFieldDef = new ArrayList<>();
                mFieldAttr = new ArrayList<>();
                mFieldDef.add(47);
                mFieldAttr.add(0);
                mFieldDef.add(7);
                mFieldAttr.add(0);
                mFieldDef.add(8);
                mFieldAttr.add(0);
                mFieldDef.add(9);
                mFieldAttr.add(0);
                mFieldDef.add(48);
                mFieldAttr.add(0);
                mFieldDef.add(51);
                mFieldAttr.add(1);
                mFieldDef.add(229);
                mFieldAttr.add(0);
            }
            for (int i = 0; i < mlist.size(); i += 6) {
                SparseObjectCache rec = new SparseObjectCache(mFieldDef.size());
                Pair2<Integer,Integer> p = toTimeIndex(Integer.parseInt(mlist.get(i)));
                rec.put(mFieldDef.get(0), p.first);
                int oin = Integer.parseInt(mlist.get(i + 1));
                rec.put(mFieldDef.get(1), oin);
                int hi = Integer.parseInt(mlist.get(i + 2));
                rec.put(mFieldDef.get(2), hi);
                int low = Integer.parseInt(mlist.get(i + 3));
                rec.put(mFieldDef.get(3), low);
                int c = Integer.parseInt(mlist.get(i + 4));
                rec.put(mFieldDef.get(4), c);

                long pq;
                long q;
                String pv = mlist.get(i + 5);
                String[] tmp = pv.split("-");
                if (tmp.length == 2) {
                    pq = Long.parseLong(tmp[1]);
                    q = Long.parseLong(tmp[0]) * mVolFactor;
                } else {
                    pq = 0;
                    q = 0;
                }
                rec.put(mFieldDef.get(5), q);
                rec.put(mFieldDef.get(6), pq);
                mRecords.put(p.second, rec);
            }
        } else if (mMinType == MinTickType.L2) {
            if (mFieldDef == null) {
                mFieldDef = new ArrayList<>();
                mFieldAttr = new ArrayList<>();
                mFieldDef.add(47);
                mFieldAttr.add(0);
                mFieldDef.add(31001);
                mFieldAttr.add(0);
                mFieldDef.add(31002);
                mFieldAttr.add(0);
                mFieldDef.add(66);
                mFieldAttr.add(0);
                mFieldDef.add(7);
                mFieldAttr.add(0);
                mFieldDef.add(8);
                mFieldAttr.add(0);
                mFieldDef.add(9);
                mFieldAttr.add(0);
                mFieldDef.add(48);
                mFieldAttr.add(0);
                mFieldDef.add(51);
                mFieldAttr.add(1);
                mFieldDef.add(229);
                mFieldAttr.add(0);
                mFieldDef.add(52);
                mFieldAttr.add(1);
            }
            for (int i = 0; i < mlist.size(); i += 10) {
                SparseObjectCache rec = new SparseObjectCache(mFieldDef.size());
                Pair2<Integer,Integer> p = toTimeIndex(Integer.parseInt(mlist.get(i)));
                rec.put(mFieldDef.get(0), p.first);
                int nb1 = Integer.parseInt(mlist.get(i + 1));
                rec.put(mFieldDef.get(1), nb1);
                int na1 = Integer.parseInt(mlist.get(i + 2));
                rec.put(mFieldDef.get(2), na1);
                int aqty = Integer.parseInt(mlist.get(i + 3));
                rec.put(mFieldDef.get(3), aqty);
                int oin = Integer.parseInt(mlist.get(i + 4));
                rec.put(mFieldDef.get(4), oin);
                int hi = Integer.parseInt(mlist.get(i + 5));
                rec.put(mFieldDef.get(5), hi);
                int low = Integer.parseInt(mlist.get(i + 6));
                rec.put(mFieldDef.get(6), low);
                int c = Integer.parseInt(mlist.get(i + 7));
                rec.put(mFieldDef.get(7), c);

                long pq;
                long q;
                String pv = mlist.get(i + 8);
                String[] tmp = pv.split("-");
                if (tmp.length == 2) {
                    pq = Long.parseLong(tmp[1]);
                    q = Long.parseLong(tmp[0]) * mVolFactor;
                } else {
                    pq = 0;
                    q = 0;
                }
                rec.put(mFieldDef.get(8), q);
                rec.put(mFieldDef.get(9), pq);

                int ioi = Integer.parseInt(mlist.get(i + 9));
                rec.put(mFieldDef.get(10), ioi);
                mRecords.put(p.second, rec);
            }
        }
    }

    /**
     * Requires mTTime, which only updateMinTick sets. For example, with mTTime (8,45) and mtime
     * 0130, the minutes are 45+30 = 75, which gives hour 8+1+1 = 10 and minute 15, so the time is
     * 101500. The index is 90/mTimeFreq+1, which is 91 at a frequency of 1.
     */
    protected Pair2<Integer,Integer> toTimeIndex(int mtime) {
        int hour = mtime / 100;
        int min = mtime % 100;
        int time = (mTTime.first + hour + ((mTTime.second + min) / 60)) * 10000 + ((mTTime.second + min) % 60) * 100;
        int index = (hour * 60 + min) / mTimeFreq + 1;
        return new Pair2<>(time, index);
    }

    /**
     * Same slot formula as toTimeIndex, without the clock time. Offset 0000 maps to index 1.
     */
    protected int toIndex(int mtime) {
        int hour = mtime / 100;
        int min = mtime % 100;
        return (hour * 60 + min) / mTimeFreq + 1;
    }

    /**
     * 欄位是否為需乘上 mVolFactor 的量欄位 (1 為是)
     */
    ArrayList<Integer> mFieldAttr;

    /**
     * Range indices are taken from the packet as they are, with no toIndex conversion. Records are
     * cleared only on a date change, so successive packets of the same day accumulate under keys
     * starting at mStart.
     */
    public void updateTimeTick(TickUpdatePacket.TimeTick timeTick) {
        mIsTimeTick = true;
        Triple<Integer,Integer,Integer> tDate = DjHelper.intToTriple(timeTick.m_tdate);
        if (!DjHelper.isSameDate(tDate, mTDate)) {
            mRecords.clear();
            mTDate = tDate;
            // 交易日期有變動, 重設極值資訊
            mHightime = null;
            mLowtime = null;
        }
        mBDate = null;
        mVolFactor = (timeTick.m_ls == DataConstants.INT_INVALID.intValue() || timeTick.m_ls == 0) ? 1 : timeTick.m_ls;

        mFirst = timeTick.m_first;
        mLast = timeTick.m_last;
        mStart = timeTick.m_start;
        mEnd = timeTick.m_end;
        mMore = timeTick.m_more;

        // 對每一筆 TimeTick, 先分析 NewFields
        ArrayList<Integer> fieldDef = null;
        ArrayList<Integer> fieldAttr = null;

        TickUpdatePacket.TimeTickList mList = timeTick.m_list;
        // A later packet with the same field count reuses mFieldDef, even if its field numbers
        // differ.
        if (mFieldDef == null) {
            // 第一次收到 TimeTick
            mFieldDef = new ArrayList<>(timeTick.m_fieldno);
            mFieldAttr = new ArrayList<>(timeTick.m_fieldno);
            for (int i = 0; i < timeTick.m_fieldno; i++) {
                Integer fid = Integer.parseInt(mList.get(i));
                mFieldDef.add(fid);
                mFieldAttr.add(DjHelper.containsVolumeField(fid) ? 1 : 0);
            }
        } else if (mFieldDef.size() != timeTick.m_fieldno) {
            // 有新增欄位封包
            fieldDef = new ArrayList<>(timeTick.m_fieldno);
            fieldAttr = new ArrayList<>(timeTick.m_fieldno);
            for (int i = 0; i < timeTick.m_fieldno; i++) {
                Integer fid = Integer.parseInt(mList.get(i));
                fieldDef.add(fid);
                fieldAttr.add(DjHelper.containsVolumeField(fid) ? 1 : 0);
            }
        }

        // A null fieldDef tells appendRecords to use mFieldDef and mFieldAttr.
        appendRecords(mList, fieldDef, fieldAttr);
    }

    /**
     * Unlike the other updates, this one always clears the records before appending, so each
     * packet replaces the whole content. The range is fixed to 1..m_total, and the extremes are
     * not reset here.
     */
    public void updateNonTimeTick(TickUpdatePacket.NonTimeTick nonTimeTick) {
        mIsTimeTick = false;
        Triple<Integer,Integer,Integer> tDate = DjHelper.intToTriple(nonTimeTick.m_tdate);
        if (!DjHelper.isSameDate(tDate, mTDate)) {
            mRecords.clear();
            mTDate = tDate;
        }
        mBDate = null;
        mVolFactor = (nonTimeTick.m_ls == DataConstants.INT_INVALID.intValue() || nonTimeTick.m_ls == 0) ? 1 : nonTimeTick.m_ls;
        int mtotal = nonTimeTick.m_total;
        mStart = mFirst = 1;
        mLast = mEnd = mtotal;

        mMore = 0;

        TickUpdatePacket.NonTimeTickList mList = nonTimeTick.m_list;
        ArrayList<Integer> fieldDef = null;
        ArrayList<Integer> fieldAttr = null;
        if (mFieldDef == null) {
            // 第一次收到 NonTimeTick
            mFieldDef = new ArrayList<>(nonTimeTick.m_fieldno);
            mFieldAttr = new ArrayList<>(nonTimeTick.m_fieldno);
            for (int i = 0; i < nonTimeTick.m_fieldno; i++) {
                Integer fid = Integer.parseInt(mList.get(i));
                mFieldDef.add(fid);
                mFieldAttr.add(DjHelper.containsVolumeField(fid) ? 1 : 0);
            }
        } else if (mFieldDef.size() != nonTimeTick.m_fieldno) {
            // 有新增欄位封包
            fieldDef = new ArrayList<>(nonTimeTick.m_fieldno);
            fieldAttr = new ArrayList<>(nonTimeTick.m_fieldno);
            for (int i = 0; i < nonTimeTick.m_fieldno; i++) {
                Integer fid = Integer.parseInt(mList.get(i));
                fieldDef.add(fid);
                fieldAttr.add(DjHelper.containsVolumeField(fid) ? 1 : 0);
            }
        }
        mRecords.clear();
        appendRecords(mList, fieldDef, fieldAttr);
    }

    /**
     * The list begins with len field numbers, which are skipped because ri starts at len. Each
     * following run of len values is one record. Keys start at mStart and grow by one per kept
     * record. For example, with len 3 and a list of size 9, two records are stored, at mStart and
     * mStart+1.
     */
    protected void appendRecords(ArrayFieldObject<String> mList, ArrayList<Integer> fieldDef, ArrayList<Integer> fieldAttr) {
        ArrayList<Integer> fieldIndex = (fieldDef == null) ? mFieldDef : fieldDef;
        ArrayList<Integer> volIndex = (fieldDef == null) ? mFieldAttr : fieldAttr;
        // 前 len 個值為欄位定義, 之後每 len 個值為一筆記錄
        int vidx = mStart, ri, vi;
        int len = fieldIndex.size();
        for (ri = len; ri < mList.size(); ) {
            boolean doOC = false;
            boolean type = false;
            SparseObjectCache rec = new SparseObjectCache(len);
            for (vi = 0; vi < len; ++vi) {
                Integer fieldNo;
                // A volume field is multiplied and stored as a string. For example, "12" with a
                // factor of 1000 becomes "12000". ri advances before parsing, so a value that
                // fails to parse leaves that field unset without shifting the remaining fields.
                if (mVolFactor > 1 && volIndex.get(vi) == 1) {
                    try {
                        long v = Long.parseLong(mList.get(ri++)) * mVolFactor;
                        fieldNo = fieldIndex.get(vi);
                        rec.put(fieldNo, String.valueOf(v));
                    } catch (Exception e) {
                        logger.debug("xxxxx {}", e);
                    }
                } else {
                    fieldNo = fieldIndex.get(vi);
                    String fv = mList.get(ri++);
                    // An empty field 67 is stored as a single space.
                    if (fieldNo == 67 && DjHelper.isNullOrEmpty(fv)) {
                        fv = " ";
                    }
                    rec.put(fieldNo, fv);
                    // A field 47 value of "0" marks the record to be dropped.
                    if (fieldNo == 47) {
                        if (fv.equalsIgnoreCase("0")) {
                            doOC = true;
                        }
                    } else if (fieldNo == 197) {
                        if (fv.equalsIgnoreCase("D") || fv.equalsIgnoreCase("P")) {
                            type = true;
                        }
                    }
                }
            }
            // 欄位 47 為 "0" 的記錄不存入
            if (!doOC) {
                // 欄位 197 為 D 或 P 時, 欄位 51 的量除回 mVolFactor
                if (type) {
                    // This divides field 51 back by mVolFactor using integer division. For
                    // example, "12000" becomes "12" when the factor is 1000, which reverses the
                    // multiplication above when field 51 is marked as a volume field.
                    String v = (String) rec.get(51);
                    if (!DjHelper.isNullOrEmpty(v)) {
                        v = String.valueOf(Long.parseLong(v) / mVolFactor);
                        rec.put(51, v);
                    }
                }
                // When this packet has fewer fields than mFieldDef, the remaining positions of
                // mFieldDef are filled with defaults: a space for field 67 and "0" for all others.
                if (fieldDef != null && fieldDef.size() < mFieldDef.size()) {
                    for (vi = fieldDef.size(); vi < mFieldDef.size(); ++vi) {
                        if (mFieldDef.get(vi) == 67) {
                            rec.put(mFieldDef.get(vi), " ");
                        } else {
                            rec.put(mFieldDef.get(vi), "0");
                        }
                    }
                }
                // vidx advances only for stored records, so dropped records do not use up a key.
                mRecords.put(vidx++, rec);
            }
        }
    }

    public void copyRecordsTo(QuoteSeries to, int startPos, int limit) {
        if (to == null) {
            return;
        }
        to.setIsTimeTick(mIsTimeTick);
        // Requires a prior update, since mIsTimeTick is a Boolean that is null until then and is
        // unboxed here. Non-time data always replaces the target's records.
        if (!mIsTimeTick) {
            to.clearRecords();
        }
        if (!DjHelper.isSameDate(to.getTDate(), mTDate)) {
            to.clearRecords();
        }
        to.setTDate(mTDate);
        to.setBDate(mBDate);
        // The field definitions are copied only when the target has none, so the target keeps its
        // first layout.
        if (to.mFieldDef == null && mFieldDef != null) {
            to.mFieldDef = (ArrayList) mFieldDef.clone();
        }

        if (mRecords.size() <= 0) {
            to.clearRecords();
            return;
        }
        final int key = mRecords.firstKey();
        // lastKey holds the record count, not the highest key. It only caps the limit.
        int lastKey = mRecords.size();
        if (startPos <= 0) {
            startPos = key;
        }
        if (limit <= 0) {
            limit = lastKey;
        }
        if (limit > lastKey) {
            limit = lastKey;
        }
        int idx = startPos;
        // i counts visited slots, not copied records, so missing keys use up the limit. For
        // example, with keys 1..5, startPos 4 and limit 0, the limit becomes 5, the loop visits
        // 4..8, and only 4 and 5 are copied.
        for (int i=0; i<limit; idx++) {
            SparseObjectCache rec = mRecords.get(idx);
            if (rec != null) {
                rec = (SparseObjectCache) rec.clone();
                to.mRecords.put(idx, rec);
            }
            i++;
        }
        if (mHightime != null) {
            to.setExtremeInfo(mHigh, mHightime.first, mHightime.second, true);
        }
        if (mLowtime != null) {
            to.setExtremeInfo(mLow, mLowtime.first, mLowtime.second, false);
        }
    }

    /**
     * Unlike the other copy methods, this one neither clears the target nor sets its dates. count
     * is used as an inclusive upper key bound. It returns null both when nothing can be copied and
     * when no gap exists.
     */
    public Pair2<Integer,Integer> copyRecordsInRange(QuoteSeries to, int start, int count) {
        if (to == null) {
            return null;
        }
        if (!hasRecords()) {
            return null;
        }
        to.setIsTimeTick(mIsTimeTick);

        if (to.mFieldDef == null) {
            to.mFieldDef = (ArrayList) mFieldDef.clone();
        }

        int from = Math.max(mRecords.firstKey(), start);
        int to_ = Math.min(mRecords.lastKey(), count);

        for (int idx = from; idx <= to_; idx++) {
            SparseObjectCache rec = mRecords.get(idx);
            if (rec != null) {
                rec = (SparseObjectCache) rec.clone();
                to.mRecords.put(idx, rec);
            }
        }

        if (mHightime != null) {
            to.setExtremeInfo(mHigh, mHightime.first, mHightime.second, true);
        }
        if (mLowtime != null) {
            to.setExtremeInfo(mLow, mLowtime.first, mLowtime.second, false);
        }
        // 起點早於快取首筆時, 回傳尚缺的區間
        if (start < mRecords.firstKey()) {
            // The gap before the cached data is returned as (start, min(firstKey, upper bound)).
            // For example, with keys 10..50, start 1 and count 30, keys 10..30 are copied and
            // (1,10) is returned.
            return new Pair2<>(start, Math.min(mRecords.firstKey(), to_));
        } else {
            return null;
        }
    }

    // 從 from 起複製記錄到 to
    public void copyRecordsLimited(QuoteSeries to, int from, int count) {
        if (to == null) {
            return;
        }

        // Unlike copyRecordsTo, non-time data does not clear the target here. Only a trade date
        // mismatch or an empty cache does.
        to.setIsTimeTick(mIsTimeTick);
        if (to.mFieldDef == null && mFieldDef != null) {
            to.mFieldDef = (ArrayList) mFieldDef.clone();
        }

        if (!DjHelper.isSameDate(to.getTDate(), mTDate)) {
            to.clearRecords();
        }
        to.setTDate(mTDate);
        to.setBDate(mBDate);

        if (mRecords.size() <= 0) {
            to.clearRecords();
            return;
        }

        final int key = mRecords.firstKey();
        int lastKey = mRecords.size();
        if (from <= 0) {
            from = key;
        }
        if (count <= 0) {
            count = lastKey;
        }
        if (count > lastKey) {
            count = lastKey;
        }
        // The loop stops at the highest key, and missing keys do not count. For example, with keys
        // 1, 2, 5 and 6, from 2 and count 3, it copies 2, 5 and 6.
        int idx = from;
        int end = mRecords.lastKey();
        final int max = count;
        int total = 0;
        // Up to max records are copied. Only keys that exist count toward total.
        while(idx <= end && total < max) {
            SparseObjectCache rec = mRecords.get(idx);
            if (rec != null) {
                rec = (SparseObjectCache) rec.clone();
                to.mRecords.put(idx, rec);
                total++;
            }
            idx++;
        }

        if (mHightime != null) {
            to.setExtremeInfo(mHigh, mHightime.first, mHightime.second, true);
        }
        if (mLowtime != null) {
            to.setExtremeInfo(mLow, mLowtime.first, mLowtime.second, false);
        }

    }

    /**
     * This clears the records and extremes and takes the trade date from the value at position 3
     * of the packet data. A following update with that same date therefore does not clear again.
     * The field definitions are kept.
     */
    public void updateSunRise(SunRisePacket sunRisePacket) {
        if (mRecords != null) {
            mHightime = null;
            mLowtime = null;
            mRecords.clear();
        }
        if (sunRisePacket != null) {
            mTDate = DjHelper.intToTriple(Integer.parseInt(sunRisePacket.m_data.get(3)));
        }
    }

    @Override
    public void close() throws IOException {
        // The cache must not be updated after close, because mRecords is left null and the update
        // methods use it without a check.
        if (mRecords != null) {
            for (SparseObjectCache it : mRecords.values()) {
                it.close();
            }
            mRecords.clear();
            mRecords = null;
        }

        if (mFieldDef != null) {
            mFieldDef.clear();
            mFieldDef = null;
        }
        mTDate = null;
        mBDate = null;
        mTTime = null;

        mLowtime = null;
        mHightime = null;
    }

    protected boolean hasRecords() {
        return mRecords != null && mRecords.size() > 0;
    }

    public boolean isTickUpdateEventPosted() {
        return mTickUpdateEventPosted;
    }

    /**
     * The flag and the queued list are separate. Only resetTickUpdateEvent clears both together.
     */
    public void markTickUpdateEventPosted() {
        this.mTickUpdateEventPosted = true;
    }

    public void resetTickUpdateEvent() {
        mTickUpdateEventPosted = false;
        mTickUpdateList.clear();
    }

    public void addTickUpdate(ArrayList<Object> arrayList) {
        mTickUpdateList.add(arrayList);
    }

    public List<ArrayList<Object>> getTickUpdateList() {
        // Returns a new list, so later add or reset calls do not change what the caller holds. The
        // inner lists are shared, not copied.
        return new LinkedList<>(mTickUpdateList);
    }

    public QuoteDataType getTickID() {
        return mTickID;
    }
}
