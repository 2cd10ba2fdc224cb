/*
 * Keeps one oscillator line in which each K-line bar gets its volume weighted by where its close
 * sits between its high and low. setConvertReady chooses between a full recalculation, appending
 * values for new history bars, or refreshing the real-time range. It decides from the history
 * count, real-time count and in-database flag saved by the previous conversion. Every path writes
 * values through calcVAOscAt, which overwrites one slot of the line, so the line is first grown
 * with zeros to the right size.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VAOscConverter extends ReconvertBaseConverter {
    private static final Logger logger = LoggerFactory.getLogger(VAOscConverter.class);

    public int INDEX_VAOsc = 0;

    @Override
    public boolean setConvertReady() {
        if (!isReady()) {
            return false;
        }
        super.setConvertReady();

        // Full recalculation when nothing has been converted yet, or when real-time data has moved
        // into the database since the last conversion.
        if (mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0) {
            recalcAll();
        } else if (!mLastConvertRTExistInDB &&
                true == mKLineInfo.isRTInfoExistInDB()) {
            recalcAll();
        } else {
            // With more history bars than last time, only the new tail is computed. Otherwise
            // real-time bars are refreshed, but only while they were kept outside the database and
            // the K-line reports a valid update range.
            int nASize = mKLineInfo.getHistItems().size();
            if (nASize > mLastConvertHistItemCount) {
                appendNewHistItems();
                mLastConvertHistItemCount = nASize;
            } else {
                if (!mLastConvertRTExistInDB) {
                    int rtBegin = mKLineInfo.getRTUpdateStart();
                    int rtEnd = mKLineInfo.getRTUpdateEnd();
                    if (-1 != rtBegin && -1 != rtEnd) {
                        updateRTItems();
                        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
                    }
                }
            }
            // The incremental paths take their update ranges from the K-line; recalcAll sets its
            // own full range.
            mLastParam = mParam.copy();
            mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
            mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
            mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
            mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
            mbIsConvertReady = true;
        }

        return true;
    }

    private void recalcAll() {
        recalcAllItems();
        int nSize = mKLineInfo.getRTItems().size();

        mLastConvertRTItemCount = nSize;
        boolean rtExist = mKLineInfo.isRTInfoExistInDB();
        // When real-time data is in the database, the saved real-time count is zero, so a later
        // append subtracts nothing for it.
        if (true == rtExist) {
            mLastConvertRTItemCount = 0;
        }
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = rtExist;
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    /**
     * Rebuilds the whole line: clears every line, then sizes the oscillator line with one zero per
     * bar, because calcVAOscAt replaces entries rather than adding them. After that it computes
     * each bar from the last index down to 0.
     */
    private boolean recalcAllItems() {
        // get historical data count
        int nHistItemCount = mKLineInfo.getObjectCount();

        // clear array
        clearLineMaps();

        // prepend zero items
        prependZeros(nHistItemCount);
        // calculate VAOSC
        for (int i = nHistItemCount - 1; i >= 0; i--) {
            calcVAOscAt(i);
        }

        return true;
    }

    private boolean appendNewHistItems() {
        // get historical data count
        int nHistItemCount = mKLineInfo.getObjectCount();

        int nAddedHistItemCount = mLastConvertHistItemCount;
        int nAddedRTItemCount = mLastConvertRTItemCount;

        ArrayList<Double> arrayOSC = mLineMap.get(INDEX_VAOsc);

        // Recalculation starts at the old last index and covers every appended slot. For example,
        // size 100, 103 bars, and 95 history plus 5 real-time saved give 3 zeros and recompute
        // indices 102 down to 99.
        int nStartIndex = arrayOSC.size() - 1;

        int nAppendCount = nHistItemCount - nAddedHistItemCount - nAddedRTItemCount;
        appendZeros(nAppendCount);

        // calculate OSC
        for (int i = arrayOSC.size() - 1; i >= nStartIndex; i--) {
            calcVAOscAt(i);
        }

        return true;
    }

    private boolean updateRTItems() {
        int nAddedRTItemcount = mLastConvertRTItemCount;

        // get kline info
        int nRTBegin = mKLineInfo.getRTUpdateStart();
        int nRTEnd = mKLineInfo.getRTUpdateEnd();

        if (-1 != nRTBegin &&
                -1 != nRTEnd) {
            // New real-time entries go to the front, then the K-line's real-time range is
            // recomputed.
            int nAppendCount = mKLineInfo.getRTItemCount() - nAddedRTItemcount;
            prependZeros(nAppendCount);

            for (int i = nRTEnd; i >= nRTBegin; i--) {
                calcVAOscAt(i);
            }

        }// (-1 != nRTBegin && -1 != nRTEnd)

        return true;
    }

    /* private utility function(s) */

    private void clearLineMaps() {
        int nSize = mLineMap.size();
        ArrayList<Double> arrayD;
        for (int i = 0; i < nSize; i++) {
            arrayD = mLineMap.get(i);
            arrayD.clear();
        }
    }

    private boolean calcVAOscAt(int index) {
        ArrayList<KLineItem> arrayKList = mKLineInfo.getObjects();
        int nKSize = arrayKList.size();
        // Indices outside the K-line list are refused and leave the line unchanged.
        if (index < 0 || nKSize <= index) {
            logger.debug("calculateVAOsc : error index.");
            return false;
        }

        ArrayList<Double> arrayVAOsc = mLineMap.get(INDEX_VAOsc);
        KLineItem kItem = arrayKList.get(index);

        double dLastClose = kItem.mClose;
        double dLastHigh = kItem.mHigh;
        double dLastLow = kItem.mLow;
        double dLastVolume = kItem.mVolume;

        double dMA = 0.0;
        double dDnom = 0.0f;
        double dNum = 0.0;
        // Value = ((close - low) - (high - close)) / (high - low) × volume. For example, high 10,
        // low 6, close 9 and volume 1000 give (3 - 1) / 4 × 1000 = 500. A bar whose high equals
        // its low gives 0.
        dDnom = (dLastHigh - dLastLow);
        if (0.0 != dDnom) {
            dNum = ((dLastClose - dLastLow) - (dLastHigh - dLastClose));
            dNum /= dDnom;
        }

        dMA = dNum * dLastVolume;

        arrayVAOsc.remove(index);
        arrayVAOsc.add(index, dMA);
        return true;
    }

    private void prependZeros(int count) {
        if (count <= 0) {
            return;
        }

        ArrayList<Double> arrayOSC = mLineMap.get(INDEX_VAOsc);
        Double dZero = 0.0;
        for (int i = 0; i < count; i++) {
            arrayOSC.add(0, dZero);
        }// end for i
    }

    private void appendZeros(int count) {
        if (count <= 0) {
            return;
        }

        ArrayList<Double> arrayOSC = mLineMap.get(INDEX_VAOsc);
        Double dZero = 0.0;
        for (int i = 0; i < count; i++) {
            arrayOSC.add(dZero);
        }// end for i
    }
}
