/*
 * Computes one Williams %R line per entry of mDays from the k-line objects. The value at index j
 * uses the highest high and lowest low of objects j to j+days-1 and the close of object j.
 * markConvertReady follows a full rebuild, incremental append, real-time recalculation and
 * changed-line rebuild pattern, keeping counts, mLastParam and update ranges between calls.
 * getExtremum feeds calculateWilliamR for every value, and each value comes straight from its own
 * window, with no dependence on neighbouring values.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_William;

import java.util.ArrayList;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.util.Pair2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 *    Calculate William Line from k-line data
 *    iMAFreq for the days of each line, getExtremum for getExtremum(days, array, k)
 *
 *    William R = (highest high - close) / (lowest low - highest high) * 100
 *
 */
public class WilliamConverter extends ConverterBase {
    private static final Logger logger = LoggerFactory.getLogger(WilliamConverter.class);

    @Override
    public boolean markConvertReady() {
        if (false == isInputValid()){
            return false;
        }

        super.markConvertReady();

        // A full rebuild happens when nothing has been converted yet or when real-time info is in
        // the database now but was not at the last conversion.
        boolean isFullConvert = (0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount)
                                || (!mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB());

        //full conversion
        if (isFullConvert) {
            calcWilliamFull();
            mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            boolean bRTCur = mKLineInfo.isRTInfoExistInDB();
            // With real-time info in the database the real-time count is held at 0, and
            // mLastConvertRTExistInDB set below makes later calls skip the real-time step.
            if (true == bRTCur) {
                mLastConvertRTItemCount = 0;
            }

            mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
            mbIsConvertReady = true;
            mLastConvertRTExistInDB = bRTCur;
            mLastParam = mParam.copy();

            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;

            return true;
        }

        //incremental update history
        int iHistItemsCnt = mKLineInfo.getHistItems().size();
        // This runs before mLastParam is replaced, so isLineChanged still sees the previous days
        // and the incremental step leaves changed lines for the rebuild below.
        if (iHistItemsCnt > mLastConvertHistItemCount) {
            calcWilliamIncremental();
            //update last convert history item count
            mLastConvertHistItemCount = iHistItemsCnt;
        }

        //real time update
        if (false == mLastConvertRTExistInDB) {
            int iRTChangeIndex_Start = mKLineInfo.getRTUpdateStart();
            int iRTChangeIndex_End = mKLineInfo.getRTUpdateEnd();
            // A -1 at either end means the real-time range is empty, so nothing is recalculated
            // and the stored real-time count stays as it was.
            if (-1 == iRTChangeIndex_Start || -1 == iRTChangeIndex_End) {
                //real time item not exceed the latest history item date
            }
            else {
                //real time recalculate
                calcWilliamRealTime();
                //update last convert real time item count
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        //line array changed
        boolean isLineChanged = false;
        // Lines whose days differ from the last parameters were skipped by the incremental and
        // real-time steps, so they are rebuilt whole here.
        if (mLastParam != null) {
            int iLineCnt = mParam.getLineCount();
            for (int i=0; i<iLineCnt; ++i) {
                if (true == isLineChanged(i)) {
                    calcWilliamLine(i);
                    isLineChanged = true;
                }
            }
        }

        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End   = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start   = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End     = mKLineInfo.getRTUpdateEnd();
        // A rebuilt line makes the narrow ranges copied above too small, so the whole object list
        // is reported as changed.
        if (true == isLineChanged) {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
        }

        mbIsConvertReady = true;

        return true;
    }


    /**
     * Calculate all William lines from all k-line items.
     */
    private boolean calcWilliamFull()
    {
        // Rebuilds every line from all objects. Non-positive days stop the loop with false and
        // leave later lines untouched. A line whose days exceed the object count is skipped and
        // keeps its previous content. Each rebuilt line ends with objectCount - days + 1 values.
        TAParam_William param = (TAParam_William)mParam;

        int iObjCnt = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> arrayKLineItem = mKLineInfo.getObjects();

        int iLineCnt = param.getLineCount();
        for (int i=0; i<iLineCnt; ++i) {
            int iMAFreq = param.mDays[i];
            if (iMAFreq <= 0) return false;                     //check
            if (iObjCnt < iMAFreq) continue;                    //check

            ArrayList<Double> arrayLine = mLineMap.get(i);
            arrayLine.clear();

            // This is always 0 because the line was just cleared, so the loop starts at the first
            // object.
            int iHistoryMAItemCnt = arrayLine.size();
            int iRemainCnt = iObjCnt - iHistoryMAItemCnt - iMAFreq + 1;

            for (int j = iHistoryMAItemCnt; j < iHistoryMAItemCnt + iRemainCnt; j++) {
                Double dMAValue = null;

                // With a window maximum high of 20, a minimum low of 10 and a close of 15, the
                // value is (20 - 15) / (10 - 20) * 100 = -50.
                Pair2 pairFreqMaxMin = getExtremum(iMAFreq, arrayKLineItem, j);
                if (null != pairFreqMaxMin) {
                    Double dClose = arrayKLineItem.get(j).mClose;     //get now close price in day d
                    dMAValue = calculateWilliamR(pairFreqMaxMin, dClose);
                }

                if (null != dMAValue) {
                    arrayLine.add(dMAValue);
                }
            }
        }

        return true;
    }


    /**
     * Recalculate a single line after its days parameter changed.
     */
    private boolean calcWilliamLine(int iIndex)
    {
        TAParam_William param = (TAParam_William)mParam;

        int iObjCnt = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> arrayKLineItem = mKLineInfo.getObjects();

        int iLineIndex    = iIndex;
        int iMAFreq = param.mDays[iLineIndex];
        if (iMAFreq <= 0) return false;                     //check
        // Unlike the full rebuild, too few objects here empties the line, and the call still
        // returns true.
        if (iObjCnt < iMAFreq) {                    //check
            mLineMap.get(iIndex).clear();
            return true;
        }

        ArrayList<Double> arrayLine = mLineMap.get(iIndex);
        arrayLine.clear();

        int iHistoryMAItemCnt = arrayLine.size();
        int iRemainCnt = iObjCnt - iHistoryMAItemCnt - iMAFreq + 1;

        for (int j = iHistoryMAItemCnt; j < iHistoryMAItemCnt + iRemainCnt; j++) {
            Double dMAValue = null;

            Pair2 pairFreqMaxMin = getExtremum(iMAFreq, arrayKLineItem, j);
            if (null != pairFreqMaxMin) {
                Double dClose = arrayKLineItem.get(j).mClose;     //get now close price in day d
                dMAValue = calculateWilliamR(pairFreqMaxMin, dClose);
            }

            if (null != dMAValue) {
                arrayLine.add(dMAValue);
            }
        }

        return true;
    }


    private boolean calcWilliamIncremental()
    {

        // Appends values for history objects added since the last conversion. The start index
        // works out to the current line size, and the count to objectCount - lineSize - days + 1,
        // so a line grows to objectCount - days + 1 values. The too-few check here uses the count
        // reduced by getLastUpdateFirstHistItemPosition(), unlike the real-time step, which uses
        // the full count.
        TAParam_William param = (TAParam_William)mParam;

        //adjust object count and get items to process
        int iObjCnt = mKLineInfo.getObjectCount();

        iObjCnt = iObjCnt - mKLineInfo.getLastUpdateFirstHistItemPosition();

        ArrayList<KLineItem> arrayKLineItem = mKLineInfo.getObjects();

        int iLineCnt = param.getLineCount();
        for (int i=0; i<iLineCnt; ++i) {
            if (true == isLineChanged(i)) continue;         //skip re-calc changed line

            int iMAFreq = param.mDays[i];
            if (iMAFreq <= 0) return false;                 //check
            if (iObjCnt < iMAFreq) continue;                //check

            ArrayList<Double> arrayLine    = mLineMap.get(i);

            int iDeleteStart = mKLineInfo.getLastUpdateFirstHistItemPosition();
            int iHistoryMAItemCnt = arrayLine.size() - iDeleteStart;
            int iRemainCnt = iObjCnt - iHistoryMAItemCnt - iMAFreq + 1;
            int iStartIdx = iHistoryMAItemCnt + iDeleteStart;

            for (int j = iStartIdx; j < iStartIdx + iRemainCnt; j++) {
                Double dMAValue = null;

                Pair2 pairFreqMaxMin = getExtremum(iMAFreq, arrayKLineItem, j);
                if (null != pairFreqMaxMin) {
                    Double dClose = arrayKLineItem.get(j).mClose;     //get now close price in day d
                    dMAValue = calculateWilliamR(pairFreqMaxMin, dClose);
                }

                if (null != dMAValue) {
                    arrayLine.add(dMAValue);
                }
            }
        }

        return true;
    }


    /**
     * Calculate new real time item. Recalculates the latest data.
     */
    private boolean calcWilliamRealTime()
    {
        // Rewrites the values inside the real-time range. Each line first gets zeros inserted at
        // its front, getLastUpdateFirstHistItemPosition() minus mLastConvertRTItemCount of them,
        // and none when that difference is not positive. This shifts the existing values before
        // the range is recomputed.
        int iRTChangeIndex_Start = mKLineInfo.getRTUpdateStart();
        int iRTChangeIndex_End = mKLineInfo.getRTUpdateEnd();
        if (-1 == iRTChangeIndex_Start || -1 == iRTChangeIndex_End) {
            return true;
        }

        TAParam_William param = (TAParam_William)mParam;

        //adjust object count and get items to process
        int iObjCnt = mKLineInfo.getObjectCount();
        int iNeedRemoveCnt = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;
        ArrayList<KLineItem> arrayKLineItem = mKLineInfo.getObjects();

        int iLineCnt = param.getLineCount();
        for (int i=0; i<iLineCnt; ++i) {
            if (true == isLineChanged(i)) continue;         //skip re-calc changed line

            int iMAFreq = param.mDays[i];
            if (iMAFreq <= 0) return false;                 //check
            if (iObjCnt < iMAFreq) continue;                //check

            ArrayList<Double> arrayLine = mLineMap.get(i);

            //pad the front of the line for the new real time items
            for (int j=0; j<iNeedRemoveCnt; ++j) {
                arrayLine.add(0, (double)0);
            }

            // The walk starts one past the range end, clamped to the last line index, and moves
            // down to the range start. Since each value comes from its own window, the order does
            // not change the results.
            int iCurIdx = iRTChangeIndex_End + 1;
            if (iCurIdx >= arrayLine.size())
                iCurIdx = arrayLine.size() - 1;

            Pair2 pairFreqMaxMin;

            while (iCurIdx >= iRTChangeIndex_Start) {
                Double dMAValue = null;
                pairFreqMaxMin = getExtremum(iMAFreq, arrayKLineItem, iCurIdx);
                if (null != pairFreqMaxMin) {
                    Double dClose = arrayKLineItem.get(iCurIdx).mClose;     //get now close price in day d
                    dMAValue = calculateWilliamR(pairFreqMaxMin, dClose);
                }
                // Removing and re-inserting keeps the line length; when the window runs past the
                // object list getExtremum gives null and INVALID_VALUE fills the slot.
                arrayLine.remove(iCurIdx);
                if (null != dMAValue) {
                    arrayLine.add(iCurIdx, dMAValue);
                }
                else {
                    arrayLine.add(iCurIdx, DataConstants.INVALID_VALUE);
                }
                --iCurIdx;
            }
        }

        return true;
    }


    /**
     * iMAFreq for for getExtremum frequency, calculate the extremum  max and min for this range
     */
    public Pair2 getExtremum(int iMAFreq, ArrayList<KLineItem> srcArray, int iStartIndex)
    {
        // Returns null for an empty list, non-positive days, or a window running past the list
        // end. Otherwise the first item seeds both extremes. For example, highs 12, 15, 11 with
        // lows 9, 10, 8 yield the pair (15, 8).
        if (null == srcArray || 0 == srcArray.size()) {
            logger.debug("getExtremum-srcArray is invalid.");
            return null;
        }

        int iSrcCnt = srcArray.size();
        if (iMAFreq <= 0) {
            logger.debug("getExtremum:maFreq is an invalid value.");
            return null;
        }

        int iEndIndex = iMAFreq + iStartIndex;
        if (iEndIndex > iSrcCnt) {
            logger.debug("getExtremum-srcArray not enough data");
            return null;
        }

        double dblMaxHigh = 0, dblMinLow = 0;
        for (int i = iStartIndex; i < iEndIndex; i++) {
            KLineItem kItem = srcArray.get(i);
            Double dblTmpHigh = kItem.mHigh;
            Double dblTmpLow = kItem.mLow;
            if (i == iStartIndex) {
                dblMaxHigh = dblTmpHigh;
                dblMinLow = dblTmpLow;
            }
            else {
                if (dblMaxHigh < dblTmpHigh) dblMaxHigh = dblTmpHigh;
                if (dblMinLow > dblTmpLow) dblMinLow = dblTmpLow;
            }
        }

        return new Pair2<Double, Double>(dblMaxHigh, dblMinLow);
    }


    /**
     * Calculate Williams R = (max - close) / (min - max) * 100
     *
     * @param pairFreqMaxMin highest high and lowest low of the range
     * @param dClose today Close price
     * @return William R value, -50 when max equals min
     */
    public Double calculateWilliamR(Pair2 pairFreqMaxMin, double dClose)
    {
        // Because the denominator min - max is negative, a close within the range gives a value
        // from -100 at the lowest low to 0 at the highest high. For example, max 20, min 10 and
        // close 10 give 10 / -10 * 100 = -100.
        double dMax = (Double) pairFreqMaxMin.first;
        double dMin = (Double) pairFreqMaxMin.second;

        if(dMax != dMin){
            return ((dMax - dClose) / (dMin - dMax)) * 100;
        }
        return -50.0;   //default
    }


    /**
     * Without previous parameters every line counts as changed. Otherwise line i compares mDays[i]
     * with the previous value, and unlike the volume converter no line is exempt.
     */
    protected boolean isLineChanged(int iIndex)
    {
        if (null == mLastParam) return true;
        int iLineIndex = iIndex;

        TAParam_William paramWilliam = (TAParam_William)mParam;
        TAParam_William lastparamWilliam = (TAParam_William)mLastParam;
        return (paramWilliam.mDays[iLineIndex] != lastparamWilliam.mDays[iLineIndex]);
    }

}
