/*
 * Computes two chart lines from K-line closes and stores them in mLineMap under INDEX_RC and
 * INDEX_ERC. The first is a rate of change, where RC[i] = (close[i] - close[i+length]) /
 * close[i+length]; the second, ERC, is an exponential moving average of RC over mLENGTH_ERC
 * entries. setConvertReady chooses between a full rebuild through resetConvertState and
 * fullConvert, and an incremental rewrite of the RT update range through convertRtItemsPart. It
 * then records the item counts, a parameter copy and the update index range held in the base class
 * fields. Both paths run computeRateOfChange before calculateEma, because the EMA reads the RC
 * list just written.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_RC;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RateOfChangeAgent extends ReconvertBaseConverter {

    private static final Logger logger = LoggerFactory.getLogger(RateOfChangeAgent.class);

    /**
     * Keys into mLineMap: INDEX_RC selects the RC list and INDEX_ERC the EMA-of-RC list.
     */
    protected int INDEX_RC = 0;
    protected int INDEX_ERC = 1;

    /**
     * Inclusive bounds checked for both mLENGTH and mLENGTH_ERC; a value outside 1..720 makes
     * either convert path log and return false without touching the lines.
     */
    protected int LIMIT_DAY_MAX = 720;
    protected int LIMIT_DAY_MIN = 1;

    @Override
    public boolean setConvertReady() {
        if (!isReady()) {
            return false;
        }

        super.setConvertReady();

        // A full rebuild happens when nothing has been converted yet (both stored counts zero) or
        // when RT info was absent at the last conversion but now exists in the DB; the early
        // return skips the bookkeeping tail below.
        if ((mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0) ||
                (mLastConvertRTExistInDB == false && true == mKLineInfo.isRTInfoExistInDB())) {
            resetConvertState();
            return true;
        } else if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCount) {
            resetConvertState();
            return true;
        } else {
            // Incremental RT work only happens while the last conversion saw no RT info in the DB;
            // otherwise the lines are left as they are and only the bookkeeping below is
            // refreshed.
            if (mLastConvertRTExistInDB == false) { //前一次計算時，尚不存在RT資訊
                int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
                int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();

                if (-1 != nRTUpdateStart && -1 != nRTUpdateEnd) {
                    convertRtItemsPart();
                    // Recording the RT count here makes the next call prepend zeros only for RT
                    // items added after this one.
                    mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
                }
            }
        }

        mLastParam = mParam.copy();

        // Publishes the update range reported by mKLineInfo, whereas the full path reports the
        // whole object range and sets the RT range to -1.
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();

        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        mbIsConvertReady = true;

        return true;
    }

    /**
     * Runs fullConvert and then records counts and parameters. When RT info exists in the DB, the
     * stored RT count becomes 0, and later calls skip incremental RT work because
     * mLastConvertRTExistInDB is true. The reported update range becomes every object (0 to
     * size-1), with the RT range -1.
     */
    private void resetConvertState() {
        fullConvert();
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bExistRTInfo = mKLineInfo.isRTInfoExistInDB();
        if (true == bExistRTInfo)
            mLastConvertRTItemCount = 0;

        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bExistRTInfo;
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    /**
     * Rebuilds RC and ERC from scratch. Example with length 2 and closes 11, 10, 10: nStartIndex
     * is 1, RC gets one slot and RC[0] = (11-10)/10 = 0.1. With an ERC length of 1, ERC gets 1-1 =
     * 0 slots and stays empty.
     */
    private boolean fullConvert() {
        TAParam_RC param = (TAParam_RC) mParam;

        int nCurItemSize = mKLineInfo.getObjectCount();

        int nRCFreq = param.mLENGTH;
        int nERCFreq = param.mLENGTH_ERC;

        //day range check
        if (LIMIT_DAY_MIN > nRCFreq || LIMIT_DAY_MAX < nRCFreq || LIMIT_DAY_MIN > nERCFreq || LIMIT_DAY_MAX < nERCFreq) {
            logger.debug("fullConvert, param error : rcFreq = {}, ercFreq = {}", nRCFreq, nERCFreq);
            return false;
        }

        if (nCurItemSize <= nRCFreq) { //資料筆數小於RC計算週期，直接回傳不算
            return true;
        }

        ArrayList<Double> arrayRC = (ArrayList<Double>) mLineMap.get(INDEX_RC);
        arrayRC.clear();

        // Each RC slot needs a bar length positions further along, so only size - length slots
        // exist; e.g. 10 objects and length 3 give 7 slots.
        int nStartIndex = nCurItemSize - nRCFreq;

        appendZeros(INDEX_RC, nStartIndex);

        //calculate rc
        computeRateOfChange(0, arrayRC.size() - 1);

        ArrayList<Double> arrayERC = (ArrayList<Double>) mLineMap.get(INDEX_ERC);
        arrayERC.clear();

        // ERC gets mLENGTH_ERC fewer slots than RC; if RC has no more entries than that, the count
        // is zero or negative, appendZeros adds nothing and calculateEma returns at once.
        int nERC_Remain_Num = nStartIndex - nERCFreq;

        appendZeros(INDEX_ERC, nERC_Remain_Num);

        //calculate erc
        calculateEma(arrayRC, arrayERC, nERCFreq, 0, arrayERC.size() - 1);

        return true;
    }

    /**
     * Prepends nNeedAddRTItemsCount zeros to both lines, then recomputes RC and ERC over the RT
     * update range (RC also one index lower when start is above 0). Returns true without work when
     * either RT bound is -1, and false when a length is out of range.
     */
    private boolean convertRtItemsPart() {
        int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
        int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();
        if (-1 == nRTUpdateStart || -1 == nRTUpdateEnd)
            return true;

        TAParam_RC param = (TAParam_RC) mParam;

        int nCurItemSize = mKLineInfo.getObjectCount();

        int nNeedAddRTItemsCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;

        int nRCFreq = param.mLENGTH;
        int nERCFreq = param.mLENGTH_ERC;

        //day range check
        if (LIMIT_DAY_MIN > nRCFreq || LIMIT_DAY_MAX < nRCFreq || LIMIT_DAY_MIN > nERCFreq || LIMIT_DAY_MAX < nERCFreq) {
            logger.debug("convertRTItemsPart, param error : rcFreq = {}, ercFreq = {}", nRCFreq, nERCFreq);
            return false;
        }

        // Same test as the full path: RC at index i needs bar i+length, so at least length+1 bars
        // are needed for a value.
        if (nCurItemSize <= nRCFreq) { //資料筆數小於RC計算週期，直接回傳不算
            return true;
        }

        ArrayList<Double> arrayRC = (ArrayList<Double>) mLineMap.get(INDEX_RC);

        // Prepending moves existing RC values up by the count of new RT items before the range is
        // rewritten.
        prependZeros(INDEX_RC, nNeedAddRTItemsCount);

        //calculate rc
        computeRateOfChange(nRTUpdateStart, nRTUpdateEnd);

        ArrayList<Double> arrayERC = (ArrayList<Double>) mLineMap.get(INDEX_ERC);

        prependZeros(INDEX_ERC, nNeedAddRTItemsCount);

        //calculate erc
        calculateEma(arrayRC, arrayERC, nERCFreq, nRTUpdateStart, nRTUpdateEnd);

        return true;
    }

    /**
     * Writes RC[i] for i from end down to start, replacing existing slots, so RC must already hold
     * at least end+1 entries. end is clamped to size - length - 1, the last index that has a
     * comparison bar; e.g. 10 objects and length 3 cap it at 6.
     */
    private boolean computeRateOfChange(int start, int end) {
        int nCurItemSize = mKLineInfo.getObjectCount();

        ArrayList<Object> items = mKLineInfo.getObjects();

        ArrayList<Double> arrayRC = (ArrayList<Double>) mLineMap.get(INDEX_RC);

        int nRCFreq = ((TAParam_RC)mParam).mLENGTH;

        int nMaxRCEndIndex = nCurItemSize - nRCFreq - 1;

        if (end > nMaxRCEndIndex)
            end = nMaxRCEndIndex;

        // Widens the range one index lower so the slot just before start is recomputed too.
        if (start > 0)
            start -= 1;

        for (int i = end; i >= start; --i) {
            double close = ((KLineItem)items.get(i)).mClose;
            double closeFront = ((KLineItem)items.get(i + nRCFreq)).mClose;

            double rateOfChange = (close - closeFront) / closeFront;
            arrayRC.remove(i);
            arrayRC.add(i, rateOfChange);
        }

        return true;
    }

    /**
     * Writes an EMA of inputArray into outputArray slots start..end, walking from higher to lower
     * index with k = 2/(1+emaFreq), and clamps end to inputArray.size() - emaFreq - 1. At that
     * index the seed is the mean of inputArray[end .. end+emaFreq-1]. For a lower end the seed is
     * the stored output at end+1, or that mean if outputArray is too short. Example: emaFreq 2
     * gives k = 2/3, so seed 0.3 and input 0.6 give 0.3 + (2/3)(0.3) = 0.5.
     */
    protected boolean calculateEma(ArrayList<Double> inputArray, ArrayList<Double> outputArray,
                                 int emaFreq, int start, int end) {

        int nMaxEMAEndIndex = inputArray.size() - emaFreq - 1;

        if (end > nMaxEMAEndIndex) {
            end = nMaxEMAEndIndex;
        }

        if (start > end) { //數值全為0，不算EMA
            return true;
        }

        double emaValue = 0.0;

        if (end == nMaxEMAEndIndex)
            emaValue = calculateAverage(emaFreq, inputArray, end);
        else {
            int nCheck = end + 1;
            if( nCheck >= outputArray.size() ) { //因資料不足SMA(包含0)，不計算EMA value
                emaValue = calculateAverage(emaFreq, inputArray, end);
            } else {
                emaValue = outputArray.get(nCheck);
            }

        }

        double k = 2.0 / (1 + emaFreq);

        for (int i = end; i >= start; --i) {
            // the oldest point keeps the seed average
            if (end != i || end != nMaxEMAEndIndex)
                emaValue = emaValue + k * (inputArray.get(i) - emaValue);

            // Replacing by index requires outputArray to already hold slot i; the callers size it
            // with appendZeros or prependZeros first.
            outputArray.remove(i);
            outputArray.add(i, emaValue);
        }

        return true;
    }

    /**
     * Returns the mean of srcArray[nStartIndex .. nStartIndex+nMAFreq-1], or ERROR_VALUE when the
     * list is null or empty, nMAFreq is not positive, or the window runs past the end; e.g. freq 3
     * from index 2 needs at least 5 entries.
     */
    public Double calculateAverage(int nMAFreq, ArrayList<Double> srcArray, int nStartIndex) {
        if (null == srcArray || 0 == srcArray.size()) {
            logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int nSrcArraySize = srcArray.size();

        if (0 >= nMAFreq) {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }

        int nEndIndex = nStartIndex + nMAFreq;
        if (nEndIndex > nSrcArraySize) {
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double avg = 0.0;
        for (int i = nStartIndex; i < nEndIndex; ++i) {
            avg += srcArray.get(i);
        }

        return avg / nMAFreq;
    }

    /**
     * Inserts range zeros at the front of the mLineMap list at nIndex, moving existing values to
     * higher indexes; a range of zero or less does nothing.
     */
    private void prependZeros(int nIndex, int range) {
        if (range <= 0) {
            return;
        }

        ArrayList<Double> newValue = (ArrayList<Double>) mLineMap.get(nIndex);

        Double zero = 0.0;

        for (int i = 0; i < range; i++) {
            newValue.add(0, zero);
        }
    }

    /**
     * Adds range zeros at the end of the mLineMap list at nIndex, creating the slots that
     * computeRateOfChange and calculateEma then overwrite by index; a range of zero or less does
     * nothing.
     */
    private void appendZeros(int nIndex, int range) {
        if (range <= 0) {
            return;
        }

        ArrayList<Double> newValue = (ArrayList<Double>) mLineMap.get(nIndex);

        Double zero = 0.0;

        for (int i = 0; i < range; i++) {
            newValue.add(zero);
        }
    }
}
