/*
 * Computes a volume line and volume moving-average lines from the k-line objects in mKLineInfo and
 * stores them in mLineMap. markConvertReady picks the path. The first run, or real-time info newly
 * reaching the database, triggers a full rebuild. Otherwise it appends new history values,
 * recomputes the real-time range and rebuilds any line whose period changed. The MA value at index
 * j averages the volumes of objects j to j+period-1, and later values are derived from the
 * previous one by a sliding update. The stored counts, mLastParam and the update-index fields
 * carry state between calls and tell callers which range of objects changed.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_Volume;

import java.util.ArrayList;

import com.garnebex.djcore.data.model.DataConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *
 * Calculate Volume Line and Moving Average Lines(period, [period, ...]) from k-line data
 *
 * line index: 0 volume, 1 ma1, 2 ma2, 3 ma3, 4 ma4, 5 ma5, 6 ma6
 *
 */
public class VolumeMaConverter extends ConverterBase {
    private static final Logger logger = LoggerFactory.getLogger(VolumeMaConverter.class);

    protected int INDEX_VOLUME = 0;
    protected int INDEX_MA1 = 1;
    protected int INDEX_MA2 = 2;
    protected int INDEX_MA3 = 3;
    protected int INDEX_MA4 = 4;
    protected int INDEX_MA5 = 5;
    protected int INDEX_MA6 = 6;


    @Override
    public boolean markConvertReady() {
        if (false == isInputValid()){
            return false;
        }

        super.markConvertReady();

        // A full rebuild happens when nothing has been converted yet (both counts 0) or when
        // real-time info is in the database now but was not at the last conversion.
        boolean isFullConvert = (0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount)
                                || (!mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB());

        if (isFullConvert) {
            calcVolumeFull();
            mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            boolean bRTCur = mKLineInfo.isRTInfoExistInDB();
            // Once real-time info is in the database the real-time count is held at 0, and
            // mLastConvertRTExistInDB set below makes later calls skip the real-time step.
            if (true == bRTCur) {
                mLastConvertRTItemCount = 0;
            }

            mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
            mbIsConvertReady = true;
            mLastConvertRTExistInDB = bRTCur;
            mLastParam = mParam.copy();

            // After a full rebuild every object counts as changed and the real-time range is
            // cleared to -1.
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;

            return true;
        }

        int iHistItemsCnt = mKLineInfo.getHistItems().size();

        // Only growth of the history list triggers the append. This runs before mLastParam is
        // replaced, so isLineChanged still compares against the previous parameters and the
        // changed lines are left for the rebuild below.
        if (iHistItemsCnt > mLastConvertHistItemCount) {
            calcMaIncremental();
            mLastConvertHistItemCount = iHistItemsCnt;
        }

        if (false == mLastConvertRTExistInDB) {
            int iRTChangeIndex_Start = mKLineInfo.getRTUpdateStart();
            int iRTChangeIndex_End = mKLineInfo.getRTUpdateEnd();
            if (-1 != iRTChangeIndex_Start && -1 != iRTChangeIndex_End) {
                calcMaRealTime();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        //MA line changed
        boolean isLineChanged = false;
        // Lines whose period differs from the last parameters were skipped by the incremental and
        // real-time steps, so they are rebuilt whole here.
        if (mLastParam != null) {
            int iLineCnt = mParam.getLineCount();
            for (int i=0; i<iLineCnt; ++i) {
                if (true == isLineChanged(i)) {
                    calcMaLine(i);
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
     * Rebuilds every line from all objects. A non-positive period stops the loop with false and
     * leaves the later lines untouched. A line whose period exceeds the object count is skipped
     * and keeps its previous content. The volume line gets one value per object, and an MA line
     * gets objectCount - period + 1 values.
     */
    private boolean calcVolumeFull()
    {
        TAParam_Volume param = (TAParam_Volume)mParam;

        int iObjCnt = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> arrayKLineItem = mKLineInfo.getObjects();
        int iLineCnt = param.getLineCount();

        for (int i=0; i<iLineCnt; ++i) {
            int iMAFreq = 0;

            if (INDEX_VOLUME != i) {
                iMAFreq = param.m_periods[i-1];
                if (iMAFreq <= 0) return false;
                if (iObjCnt < iMAFreq) continue;
            }

            ArrayList<Double> arrayLine = mLineMap.get(i);
            arrayLine.clear();

            // This is always 0 because the line was just cleared, so both loops start at the first
            // object.
            int iHistoryMAItemCnt = arrayLine.size();

            if (INDEX_VOLUME == i) {
                int iRemainCnt = iObjCnt - iHistoryMAItemCnt;
                for (int j=iHistoryMAItemCnt; j<iHistoryMAItemCnt + iRemainCnt; j++) {
                    KLineItem klItem = arrayKLineItem.get(j);                
                    arrayLine.add(klItem.mVolume);
                }
            }
            else {
                int iRemainCnt = iObjCnt - iHistoryMAItemCnt - iMAFreq + 1;
                for (int j=iHistoryMAItemCnt; j<iHistoryMAItemCnt + iRemainCnt; j++) {
                    Double dMAValue = null;

                    // With volumes 10, 20, 30, 40 and period 2, j 0 averages to 15, then j 1 gives
                    // 15 - (10 - 30) / 2 = 25 and j 2 gives 35: three values in all.
                    if (0 == j) {
                        dMAValue = calculateAverage(iMAFreq, arrayKLineItem, j);
                    }
                    else {
                        Double dLastMAValue = arrayLine.get(j-1);
                        Double dOldValue = arrayKLineItem.get(j - 1).mVolume;
                        Double dNewValue = arrayKLineItem.get(j+iMAFreq-1).mVolume;
                        dMAValue = updateAverage(iMAFreq, dLastMAValue, dOldValue, dNewValue);
                    }

                    if (null != dMAValue) {
                        arrayLine.add(dMAValue);
                    }
                }
            }
        }

        return true;
    }


    /**
     * Rebuilds one MA line after its period changed, using the same sliding computation as
     * calcVolumeFull. Index 0 returns true untouched. An index outside the line count, or a
     * non-positive period, returns false.
     */
    private boolean calcMaLine(int iIndex)
    {
        if (INDEX_VOLUME == iIndex) {
            return true;         //do nothing for Volume histogram
        }

        TAParam_Volume param = (TAParam_Volume)mParam;

        int iObjCnt = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> arrayKLineItem = mKLineInfo.getObjects();
        int iLineCnt = param.getLineCount();

        if (iIndex < 0 || iIndex >= iLineCnt) return false;     //check array index

        int iMAFreq = param.m_periods[iIndex-1];
        if (iMAFreq <= 0) return false;     //check freq value

        ArrayList<Double> arrayLine = mLineMap.get(iIndex);
        arrayLine.clear();
        // Too few objects is not an error; the line is left empty.
        if (iObjCnt < iMAFreq) return true;

        int iHistoryMAItemCnt = arrayLine.size();
        int iRemainCnt = iObjCnt - iHistoryMAItemCnt - iMAFreq + 1;

        for (int j=iHistoryMAItemCnt; j<iHistoryMAItemCnt + iRemainCnt; j++) {
            Double dMAValue = null;

            if (0 == j) {
                dMAValue = calculateAverage(iMAFreq, arrayKLineItem, j);
            }
            else {
                Double dLastMAValue = arrayLine.get(j-1);
                Double dOldValue = arrayKLineItem.get(j - 1).mVolume;
                Double dNewValue = arrayKLineItem.get(j+iMAFreq-1).mVolume;
                dMAValue = updateAverage(iMAFreq, dLastMAValue, dOldValue, dNewValue);
            }

            if (null != dMAValue) {
                arrayLine.add(dMAValue);
            }
        }

        return true;
    }


    /**
     * Appends values for history objects added since the last conversion. It skips lines whose
     * period changed, because markConvertReady rebuilds them right after. Note that the
     * too-few-objects test below uses the full object count, not the adjusted one.
     */
    private boolean calcMaIncremental()
    {
        TAParam_Volume param = (TAParam_Volume)mParam;

        //adjust object count and get items to process
        int iObjCnt = mKLineInfo.getObjectCount();
        iObjCnt = iObjCnt - mKLineInfo.getLastUpdateFirstHistItemPosition();
        ArrayList<KLineItem> arrayKLineItem = mKLineInfo.getObjects();

        int iLineCnt = param.getLineCount();
        for (int i=0; i<iLineCnt; ++i) {
            if (true == isLineChanged(i)) continue;     //skip re-calc changed line

            int iMAFreq = 0;
            if (INDEX_VOLUME != i) {
                iMAFreq = param.m_periods[i-1];
                if (iMAFreq <= 0) return false;
                if (mKLineInfo.getObjectCount() < iMAFreq) continue;
            }

            ArrayList<Double> arrayLine = mLineMap.get(i);
            int iDeleteStart = mKLineInfo.getLastUpdateFirstHistItemPosition();
            // The start index works out to the current line size, so values are appended at the
            // line's end. With 10 objects, an MA of period 3 holding 5 values gets 10 - 5 - 3 + 1
            // = 3 more, reaching 10 - 3 + 1 = 8.
            int iHistoryMAItemCnt = arrayLine.size() - iDeleteStart;
            int iStartIdx = iDeleteStart + iHistoryMAItemCnt;

            if (INDEX_VOLUME == i) {
                // For the volume line the count reduces to objectCount minus line size, so the
                // line grows to one value per object.
                int iRemainCnt = iObjCnt - iHistoryMAItemCnt;
                for (int j=iStartIdx; j<iStartIdx + iRemainCnt; j++) {
                    KLineItem klItem = arrayKLineItem.get(j);
                    arrayLine.add(klItem.mVolume);
                }
            }
            else {
                int iRemainCnt = iObjCnt - iHistoryMAItemCnt - iMAFreq + 1;

                for (int j=iStartIdx; j<iStartIdx + iRemainCnt; j++) {
                    Double dMAValue = null;

                    if (0 == j) {
                        dMAValue = calculateAverage(iMAFreq, arrayKLineItem, j);
                    }
                    else {
                        Double dLastMAValue = arrayLine.get(j - 1);
                        Double dOldValue = arrayKLineItem.get(j - 1).mVolume;
                        Double dNewValue = arrayKLineItem.get(j + iMAFreq - 1).mVolume;
                        dMAValue = updateAverage(iMAFreq, dLastMAValue, dOldValue, dNewValue);
                    }

                    if (null != dMAValue) {
                        arrayLine.add(dMAValue);
                    }
                }
            }
        }

        return true;
    }


    /**
     * Rewrites the values inside the real-time update range. Each line first gets zeros inserted
     * at its front, getLastUpdateFirstHistItemPosition() minus mLastConvertRTItemCount of them,
     * and none when that difference is not positive. This shifts the existing values before the
     * range is recomputed.
     */
    private boolean calcMaRealTime()
    {
        int iRTChangeIndex_Start = mKLineInfo.getRTUpdateStart();
        int iRTChangeIndex_End = mKLineInfo.getRTUpdateEnd();
        if (-1 == iRTChangeIndex_Start || -1 == iRTChangeIndex_End)
            return true;

        TAParam_Volume param = (TAParam_Volume)mParam;

        int iObjCnt = mKLineInfo.getObjectCount();
        int iNeedRemoveCnt = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;
        ArrayList<KLineItem> arrayKLineItem = mKLineInfo.getObjects();

        int iLineCnt = param.getLineCount();
        for (int i=0; i<iLineCnt; ++i) {
            if (true == isLineChanged(i)) continue; //skip re-calc changed line

            int iMAFreq = 0;
            if (INDEX_VOLUME != i) {
                iMAFreq = param.m_periods[i-1];
                if (iMAFreq <= 0) return false;
                if (iObjCnt < iMAFreq) continue;
            }

            ArrayList<Double> arrayLine = mLineMap.get(i);

            for (int j=0; j<iNeedRemoveCnt; ++j) {
                arrayLine.add(0, (double)0);
            }

            if (INDEX_VOLUME == i) {
                // The walk starts one past the range end, clamped to the last object, and moves
                // down to the range start, replacing each volume with the object's current one.
                int iCurIdx = iRTChangeIndex_End + 1;
                if (iCurIdx >= arrayKLineItem.size())
                    iCurIdx = arrayKLineItem.size() - 1;

                while (iCurIdx >= iRTChangeIndex_Start) {
                    Double dVolVal = arrayKLineItem.get(iCurIdx).mVolume;
                    arrayLine.remove(iCurIdx);
                    arrayLine.add(iCurIdx, dVolVal);
                    --iCurIdx;
                }
            }
            else {
                int iCurIdx = iRTChangeIndex_End + 1;
                if (iCurIdx >= arrayLine.size())
                    iCurIdx = arrayLine.size() - 1;

                // Going downward matters: each MA is derived from the value at the next higher
                // index, which this loop has already rewritten.
                while (iCurIdx >= iRTChangeIndex_Start) {
                    Double dMAValue = null;

                    // At the last line index there is no neighbour to slide from, so the full
                    // window average is computed instead.
                    if (iCurIdx + 1 >= arrayLine.size()) {
                        dMAValue = calculateAverage(iMAFreq, arrayKLineItem, iCurIdx);
                    }
                    else {
                        // Sliding back one step drops object iCurIdx+period and adds object
                        // iCurIdx. With line [15, 25, 35] and volumes now 50, 20, 30, 40 at period
                        // 2, index 1 gives 35 - (40 - 20) / 2 = 25, and index 0 gives 25 - (30 -
                        // 50) / 2 = 35.
                        Double dLastMAValue = arrayLine.get(iCurIdx + 1);
                        Double dOldValue = arrayKLineItem.get(iCurIdx + iMAFreq).mVolume;
                        Double dNewValue = arrayKLineItem.get(iCurIdx).mVolume;
                        dMAValue = updateAverage(iMAFreq, dLastMAValue, dOldValue, dNewValue);
                    }
                    // Removing and re-inserting keeps the line length, and a null result is stored
                    // as INVALID_VALUE so the index keeps its slot.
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
        }

        return true;
    }


    /**
     *  iMAFreq for Moving Average frequency, srcArray for the source array to calculate the ma value, iStartIndex for the start index of the source array.
     */
    public Double calculateAverage(int iMAFreq, ArrayList<KLineItem> srcArray, int iStartIndex)
    {
        // Returns the plain mean of the volumes of objects iStartIndex to iStartIndex+iMAFreq-1.
        // It returns ERROR_VALUE for an empty list, a non-positive period, or a window running
        // past the list end.
        if (null == srcArray || 0 == srcArray.size()) {
            logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int iSrcCnt = srcArray.size();
        if (iMAFreq <= 0) {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }

        int iEndIndex = iStartIndex + iMAFreq;

        if (iEndIndex > iSrcCnt) {
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double dSum = 0.0;

        for (int i = iStartIndex; i < iEndIndex; i++) {
            dSum += srcArray.get(i).mVolume;
        }

        return dSum / (double)iMAFreq;
    }


    /**
     * Dropping the old volume and adding the new one changes the window sum by new - old, so the
     * mean moves by that amount over the period; 15 with old 10, new 30 and period 2 gives 25.
     */
    public Double updateAverage(int iMAFreq, Double dLastMAValue, Double dOldValue, Double dNewValue)
    {
        return dLastMAValue - ( (dOldValue - dNewValue) / iMAFreq);
    }


    /**
     * Without previous parameters every line, volume included, counts as changed. Otherwise the
     * volume line never does, and MA line i compares m_periods[i-1] with the previous value.
     */
    protected boolean isLineChanged(int iIndex)
    {
        if (null == mLastParam) return true;
        if ( INDEX_VOLUME == iIndex) return false;

        int iLineIndex = iIndex - 1;
        TAParam_Volume paramMa = (TAParam_Volume)mParam;
        TAParam_Volume lastparamMa = (TAParam_Volume)mLastParam;
        return (paramMa.m_periods[iLineIndex] != lastparamMa.m_periods[iLineIndex]);
    }

}
