/*
 * Computes one line of BR values from the K-line items held by mKLineInfo and keeps it current as
 * data grows. setConvertReady picks the path: a full rebuild when nothing has been converted yet
 * or realtime data newly appears in the DB; otherwise an append for new history, then a front
 * insert for new realtime items. Each path first adds zero placeholders to slot 0 of mLineMap.
 * calculateBRValues then overwrites a range of those placeholders in place. The stored item
 * counts, the mParam copy and the update ranges tell the next call what has already been
 * converted.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_BR;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BRDataConverter extends ReconvertBaseConverter {
    private static final Logger logger = LoggerFactory.getLogger(BRDataConverter.class);

    protected int INDEX_BR = 0; // 線段index
    /**
     * LIMIT_DAY_MIN and LIMIT_DAY_MAX bound the BR period mDay; outside 2 to 720, each convert
     * path logs, returns false and leaves the line untouched.
     */
    protected int LIMIT_DAY_MAX = 720;
    protected int LIMIT_DAY_MIN = 2;

    @Override
    public boolean setConvertReady() {
        if (!isReady()) {
            return false;
        }

        super.setConvertReady();

        // 取得轉換用資料
        // 尚未轉換過，或即時資料由無變有時，全部重新計算
        if ((0 == mLastConvertRTItemCount) && (0 == mLastConvertHistItemCount)
                || (!mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()) /*資料由無變有時重新取*/) {
            // Since && binds tighter than ||, a full rebuild runs when both counts are still zero,
            // or when realtime data was outside the DB at the last convert and is inside it now.
            fullConvert();
            return true;
        }

        // 歷史資料更新
        int historyCount = mKLineInfo.getHistItems().size();
        if (historyCount > mLastConvertHistItemCount) {
            // convertNewHistory reads mLastConvertHistItemCount to size its append, so the count
            // is advanced only after it returns.
            convertNewHistory();
            mLastConvertHistItemCount = historyCount;
            // Falls through so the realtime update, mLastParam and the update range are also
            // refreshed.
        }

        // 即時資料的更新（即時資料不在資料庫中時）
        if (!mLastConvertRTExistInDB) {
            int RTStart = mKLineInfo.getRTUpdateStart();
            int RTEnd = mKLineInfo.getRTUpdateEnd();
            if ((-1 != RTStart) && (-1 != RTEnd)) {
                convertNewRealtime();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        mLastParam = mParam.copy();
        // 紀錄資料更新的區間
        // 歷史資料和提示資料都有更新的可能
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        mbIsConvertReady = true;
        return true;
    }

    private void fullConvert() {
        fullConvertBR();

        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean isExitInDB = mKLineInfo.isRTInfoExistInDB();
        // When realtime items are in the DB the stored realtime count is 0, so convertNewHistory
        // later counts every new item as history.
        if (true == isExitInDB) {
            mLastConvertRTItemCount = 0;
        }
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;

        mLastConvertRTExistInDB = isExitInDB;
        mLastParam = mParam.copy();
        // 紀錄資料更新的區間
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    private boolean fullConvertBR() {
        TAParam_BR param = (TAParam_BR) mParam;

        int srcArraySize = mKLineInfo.getObjectCount();
        int freq = param.mDay;

        if ((LIMIT_DAY_MIN > freq) || (LIMIT_DAY_MAX < freq)) {
            logger.debug("fullConvert, param error : brFreq = {}", freq);
            return false;
        }

        // With no more items than the period, the line is returned as it was, without being
        // cleared.
        if (srcArraySize <= freq) {
            return true;
        }

        // One slot per window start: 10 items with mDay 5 give 6 slots, indices 0 to 5.
        int totalIndex = srcArraySize - freq + 1;

        ArrayList brArray = (ArrayList<Double>) mLineMap.get(INDEX_BR);
        brArray.clear();
        this.appendZeros(INDEX_BR, totalIndex);
        calculateBRValues(0, brArray.size() - 1);

        return true;
    }

    private boolean convertNewHistory() {
        TAParam_BR param = (TAParam_BR) mParam;
        int currItemCount = mKLineInfo.getObjectCount();
        // Items added since the last convert: the current total minus the history and realtime
        // items already counted.
        int newCount = currItemCount - mLastConvertHistItemCount - mLastConvertRTItemCount;
        int freq = param.mDay;

        if ((LIMIT_DAY_MIN > freq) || (LIMIT_DAY_MAX < freq)) {
            logger.debug("fullConvert, param error : brFreq = {}", freq);
            return false;
        }

        if (currItemCount <= freq) {
            return true;
        }

        ArrayList brArray = (ArrayList<Double>) mLineMap.get(INDEX_BR);
        int brLastIndex = 0;
        if (brArray.size() > 0) {
            brLastIndex = brArray.size() - 1;
        }

        appendZeros(INDEX_BR, newCount);

        // Starts at the old last slot because calculateBRValues cuts windows short at the end of
        // the data, so that slot gains pairs once items are appended; e.g. 10 items, 6 slots, mDay
        // 5, then 2 new items: slots 6 and 7 are appended and slots 4 to 7 are recomputed.
        int brStart = brLastIndex;
        int brEnd = brArray.size() > 0 ? brArray.size() - 1 : 0;
        calculateBRValues(brStart, brEnd);

        return true;
    }

    private boolean convertNewRealtime() {
        int RTStart = mKLineInfo.getRTUpdateStart();
        int RTEnd = mKLineInfo.getRTUpdateEnd();
        if ((-1 == RTStart) || (-1 == RTEnd)) {
            return true;
        }

        TAParam_BR param = (TAParam_BR) mParam;
        int historyCount = mKLineInfo.getObjectCount();
        // Realtime items added since the last convert; this many zero slots go in at the front
        // before the realtime range is recomputed.
        int newCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
        int freq = param.mDay;

        if ((LIMIT_DAY_MIN > freq) || (LIMIT_DAY_MAX < freq)) {
            logger.debug("convertRTItemsPart, param error : brFreq = {}", freq);
            return false;
        }

        if (historyCount < freq) {
            return true;
        }

        ArrayList brArray = (ArrayList<Double>) mLineMap.get(INDEX_BR);
        prependZeros(INDEX_BR, newCount);
        calculateBRValues(RTStart, RTEnd);

        return true;
    }

    private boolean calculateBRValues(int start, int end) {
        int ItemCount = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> kLine = mKLineInfo.getObjects();
        ArrayList brArray = (ArrayList<Double>) mLineMap.get(INDEX_BR);
        int freq = ((TAParam_BR) mParam).mDay;

        // end is clamped to ItemCount - mDay, the last index a full-length window can start at.
        int itemIndex = ItemCount - freq;
        if (end > itemIndex) {
            end = itemIndex;
        }
        // Steps back one slot before start, so the slot just ahead of the changed range is
        // recomputed too.
        int startIndex = start > 0 ? start - 1 : start;

        double br;

        double Pm;
        double Hm;
        int j = 0;
        for (int i = end; i >= startIndex; i--) {
            Pm = 0.0;
            Hm = 0.0;
            for (j = 0; j < freq; j++) {
                // Near the end of the data the window runs out of following items; the slot at
                // ItemCount - mDay sums only mDay - 1 pairs.
                if ((i + j + 1) >= ItemCount) {
                    break;
                }
                // Each pair joins the high and low of item i+j with the close of item i+j+1; e.g.
                // low 9, high 12, close 10 adds 1 to Pm and 2 to Hm, so a one-pair BR would be
                // 200.
                double c0 = kLine.get(i + j + 1).mClose;
                double l0 = kLine.get(i + j).mLow;
                double h0 = kLine.get(i + j).mHigh;
                Pm += (c0 - l0);
                Hm += (h0 - c0);
            }

            if (0.0 != Pm) {
                br = (100.0 * Hm) / Pm;
            } else {
                br = i > (itemIndex + 1) ? 0 : 1000.0;
            }
            // Replaces slot i in place; the slot must already exist, which is why callers add zero
            // placeholders first.
            brArray.remove(i);
            brArray.add(i, br);
        }

        return true;
    }

    /**
     * Appends count zeros, sharing one boxed zero; a count of zero or less does nothing.
     */
    private void appendZeros(int lineIndex, int count) {
        if (count <= 0) {
            return;
        }

        ArrayList dataList = mLineMap.get(lineIndex);

        Double Zero = 0.0;
        for (int i = 0; i < count; i++) {
            dataList.add(Zero);
        }
    }

    /**
     * Inserts count zeros at index 0 one at a time, shifting existing slots to higher indices; a
     * count of zero or less does nothing.
     */
    private void prependZeros(int lineIndex, int count) {
        if (count <= 0) {
            return;
        }

        ArrayList dataList = mLineMap.get(lineIndex);

        Double Zero = 0.0;
        for (int i = 0; i < count; i++) {
            dataList.add(0, Zero);
        }
    }

}
