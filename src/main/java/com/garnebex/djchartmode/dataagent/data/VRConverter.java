/*
 * Keeps one VR line. For each bar it takes the volume on rising closes plus half the unchanged
 * volume, as a percentage of the falling volume plus half the unchanged volume, over a window of
 * mDay bars. setConvertReady decides between a full rebuild, extending the line for new history
 * bars, or refreshing the real-time range, using the counts and the in-database flag saved at the
 * previous conversion. All paths size the line with zeros and then overwrite entries through
 * calcVROverRange, the only place values are computed.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_VR;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VRConverter extends ReconvertBaseConverter {
    private static final Logger logger = LoggerFactory.getLogger(VRConverter.class);

    protected int INDEX_VR = 0;

    /**
     * Accepted range for mDay; the recalc, append and real-time update paths return false for a
     * value outside 2 to 720.
     */
    protected int LIMIT_DAY_MAX = 720;
    protected int LIMIT_DAY_MIN = 2;

    @Override
    public boolean setConvertReady() {
        if (!isReady()) {
            return false;
        }
        super.setConvertReady();

        // Rebuild everything on the first conversion, or when real-time data has just moved into
        // the database.
        if (mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0) {
            recalcAll();
        } else if (!mLastConvertRTExistInDB &&
                true == mKLineInfo.isRTInfoExistInDB()) {
            recalcAll();
        } else {
            // Grown history gets an incremental append. Otherwise real-time bars are refreshed
            // only while they are kept outside the database and the K-line has a valid update
            // range.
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
            // The incremental paths copy the K-line's update ranges; recalcAll sets a full history
            // range itself.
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
        // With real-time data in the database, the saved real-time count is zero, so
        // appendNewHistItems subtracts nothing for it.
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

    private boolean recalcAllItems() {
        TAParam_VR rsiParam = (TAParam_VR) mParam;

        // get historical data count
        int nHistItemCount = mKLineInfo.getObjectCount();
        int nLineDay = rsiParam.mDay;

        if (LIMIT_DAY_MIN > nLineDay ||
                LIMIT_DAY_MAX < nLineDay) {
            logger.debug("fullConvert, param error : vrFreq = {}", nLineDay);
            return false;
        }

        // Needs more bars than mDay; otherwise the line is left as it was and success is returned.
        if (nHistItemCount <= nLineDay) {
            return true;
        }

        // clear array
        ArrayList<Double> arrayVR = mLineMap.get(INDEX_VR);
        arrayVR.clear();

        // append zero items
        int nAppendCount = nHistItemCount - nLineDay;
        // The line gets the bar count minus mDay entries; for example, 30 bars with mDay 10 give
        // 20 zeros, then indices 0 to 19 are computed.
        appendZeros(INDEX_VR, nAppendCount);

        int nArrayItemCount = arrayVR.size();
        int nCalculateStart = 0;
        int nCalculateEnd = nArrayItemCount - 1;

        // calculate VR
        calcVROverRange(nCalculateStart, nCalculateEnd);

        return true;
    }

    private boolean appendNewHistItems() {
        TAParam_VR rsiParam = (TAParam_VR) mParam;

        // get historica data count
        int nHistItemCount = mKLineInfo.getObjectCount();
        int nLineDay = rsiParam.mDay;

        if (LIMIT_DAY_MIN > nLineDay ||
                LIMIT_DAY_MAX < nLineDay) {
            logger.debug("fullConvert, param error : vrFreq = {}", nLineDay);
            return false;
        }

        if (nHistItemCount <= nLineDay) {
            return true;
        }

        int nAddedHistItemCount = mLastConvertHistItemCount;
        int nAddedRTItemCount = mLastConvertRTItemCount;

        ArrayList<Double> arrayVR = mLineMap.get(INDEX_VR);
        // Recalculation begins at the old last entry (0 for an empty line) and runs to the new
        // end. For example, 20 entries, 32 bars, and 30 history plus 0 real-time saved append 2
        // zeros and compute indices 19 to 21.
        int nStartIndex = (0 < arrayVR.size()) ? (arrayVR.size() - 1) : 0;

        int nAppendCount = nHistItemCount - nAddedHistItemCount - nAddedRTItemCount;
        appendZeros(INDEX_VR, nAppendCount);

        int nCalculateStart = nStartIndex;
        int nCalculateEnd = (0 < arrayVR.size()) ? (arrayVR.size() - 1) : 0;

        calcVROverRange(nCalculateStart, nCalculateEnd);

        return true;
    }

    private boolean updateRTItems() {
        int nAddedRTItemcount = mLastConvertRTItemCount;

        // get kline info
        int nRTBegin = mKLineInfo.getRTUpdateStart();
        int nRTEnd = mKLineInfo.getRTUpdateEnd();

        if (-1 == nRTBegin || -1 == nRTEnd) {
            return true;
        }

        TAParam_VR rsiParam = (TAParam_VR) mParam;

        int nHistItemCount = mKLineInfo.getObjectCount();
        int nRTItemCount = mKLineInfo.getRTItemCount();
        int nLineDay = rsiParam.mDay;

        if (LIMIT_DAY_MIN > nLineDay ||
                LIMIT_DAY_MAX < nLineDay) {
            logger.debug("convertRTItemsPart, param error : vrFreq = {}", nLineDay);
            return false;
        }

        // As in the full calculation, the update needs more bars than mDay.
        if (nHistItemCount <= nLineDay) {
            return true;
        }

        ArrayList<Double> arrayVR = mLineMap.get(INDEX_VR);

        // New real-time entries are prepended before the K-line's real-time range is recomputed.
        int nAppendCount = nRTItemCount - nAddedRTItemcount;
        prependZeros(INDEX_VR, nAppendCount);
        calcVROverRange(nRTBegin, nRTEnd);

        return true;
    }

    /* private utility function(s) */

    private boolean calcVROverRange(int range_0, int range_1) {
        // get historical data count
        int nHistItemCount = mKLineInfo.getObjectCount();

        // get historical array data
        ArrayList<KLineItem> arrayKList = mKLineInfo.getObjects();

        // get VR array
        ArrayList<Double> arrayVR = mLineMap.get(INDEX_VR);

        TAParam_VR param = (TAParam_VR) mParam;
        int nLineDay = param.mDay;

        int nCalculateStart = range_0;
        int nCalculateEnd = range_1;
        // The end is capped at the bar count minus mDay; for example, 30 bars and mDay 10 cap it
        // at 20.
        nCalculateEnd = nCalculateEnd <= nHistItemCount - nLineDay ?
                nCalculateEnd : nHistItemCount - nLineDay;
        // The start moves down one, because the entry below the range compares its close with the
        // bar at range_0.
        if (nCalculateStart > 0) {
            nCalculateStart--;
        }

        KLineItem kItem_dn;
        KLineItem kItem_dn_offset;

        double dLastClose;
        double dLastClose_offset;
        double dLastVolume;
        double dSumVolume_up;
        double dSumVolume_down;
        double dSumVolume_flat;
        double dDenom;
        double dMA = 0.0;
        int nOffsetIndex_dn;
        for (int i = nCalculateEnd; i >= nCalculateStart; i--) {
            dSumVolume_up = 0.0;
            dSumVolume_down = 0.0;
            dSumVolume_flat = 0.0;

            // The window covers bars i to i + mDay - 1, each compared with the next index.
            for (int j = 0; j < nLineDay; j++) {
                nOffsetIndex_dn = i + j;
                // Stops the window early where no next bar exists, so the sums may cover fewer
                // than mDay bars.
                if ((nOffsetIndex_dn + 1) >= nHistItemCount) {
                    break;
                }

                kItem_dn = arrayKList.get(nOffsetIndex_dn);
                kItem_dn_offset = arrayKList.get(nOffsetIndex_dn + 1);
                // A close above the close at the next index counts its volume as up, a lower one
                // as down, and an equal one as flat.
                dLastClose = kItem_dn.mClose;
                dLastClose_offset = kItem_dn_offset.mClose;
                dLastVolume = kItem_dn.mVolume;

                // check up or down
                if (dLastClose > dLastClose_offset) {
                    dSumVolume_up += dLastVolume;

                } else if (dLastClose < dLastClose_offset) {
                    dSumVolume_down += dLastVolume;

                } else {
                    // flat
                    dSumVolume_flat += dLastVolume;
                }
            }// for j

            // For example, up 300, down 100 and flat 200 give (300 + 100) × 100 / (100 + 100) =
            // 200. With no down or flat volume the value is set to 1000.
            dDenom = dSumVolume_down + dSumVolume_flat / 2;
            if (0.0 != dDenom) {
                dMA = (dSumVolume_up + dSumVolume_flat / 2) * 100 / dDenom;
            } else {
                dMA = 1000.0;
            }

            // Replaces the entry in place, so index i must already exist in the line.
            arrayVR.remove(i);
            arrayVR.add(i, dMA);
        }// for i

        return true;
    }

    // append/prepend function
    private void prependZeros(int type, int count) {
        // A count of zero or less leaves the line unchanged.
        if (count <= 0) {
            return;
        }

        ArrayList<Double> arrayData = mLineMap.get(type);
        Double dZero = 0.0;
        for (int i = 0; i < count; i++) {
            arrayData.add(0, dZero);
        }// end for i
    }

    private void appendZeros(int type, int count) {
        if (count <= 0) {
            return;
        }

        ArrayList<Double> arrayData = mLineMap.get(type);
        Double dZero = 0.0;
        for (int i = 0; i < count; i++) {
            arrayData.add(dZero);
        }// end for i
    }
}
