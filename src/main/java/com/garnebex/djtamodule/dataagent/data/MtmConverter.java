package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_MTM;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * MTM, Moving Trading Momentum (calculate on close price)
 * <p>
 MTM，本日收盤 - N日前收盤
 MTM SMA。N日的MTM平均(移動平均)
 */

public class MtmConverter extends ConverterBase {
    private static final Logger logger = LoggerFactory.getLogger(MtmConverter.class);

    /**
     * Slots in mLineMap: 0 holds MTM and 1 holds its SMA.
     */
    protected int INDEX_MTM = 0;
    protected int INDEX_MTM_SMA = 1;

    /**
     * Inclusive bounds on mDay. A value outside them makes both compute paths return false and
     * leaves the lines untouched.
     */
    protected int LIMIT_DAY_MAX = 720;  //mtm day limit
    protected int LIMIT_DAY_MIN = 1;

    /**
     * markConvertReady, convert the data.
     * @return
     */
    @Override
    public boolean markConvertReady() {

        // The input check runs before super.markConvertReady, so invalid input skips both the base
        // step and any conversion.
        if (!isInputValid())
            return false;
        super.markConvertReady();
        // A full rebuild is forced on the first conversion (both counts zero), or when real-time
        // data has moved into the database since the last conversion.
        if ((0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) || (false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB())) {
            // 全轉
            fullConvert();
            return true;
        }

        // New history items also force a full rebuild, because the partial path only recomputes
        // the real-time range.
        if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCount) {
            // 全轉
            fullConvert();
            return true;
        }

        // The incremental path runs only when real-time items were not in the database at the last
        // conversion and neither end of the current RT update range is -1.
        if (false == mLastConvertRTExistInDB) {
            int nStartIndex = mKLineInfo.getRTUpdateStart();
            int nEndIndex = mKLineInfo.getRTUpdateEnd();
            if (-1 != nStartIndex && -1 != nEndIndex) {// kLine is updating.
                convertRTItemsPart();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        // This snapshot is taken only on the incremental path. The full-rebuild branches return
        // early because fullConvert stores its own.
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();

        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        mbIsConvertReady = true;
        return true;
    }

    /**
     * 開啟/切換商品後全部轉換
     */
    private void fullConvert() {

        computeFullMtm();

        // The stored RT count becomes 0 when real-time items are in the database. Both this count
        // and the flag feed the rebuild test in markConvertReady on the next call.
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bRTExistInDB = mKLineInfo.isRTInfoExistInDB();

        if (true == bRTExistInDB)
            mLastConvertRTItemCount = 0;

        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();

        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bRTExistInDB;
        mLastParam = mParam.copy();

        // After a full rebuild the whole object list counts as updated, and no RT range is
        // pending.
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;

        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    /**
     * 開啟/切換商品後全部轉換
     * @return
     */
    private boolean computeFullMtm() {

        TAParam_MTM param = (TAParam_MTM)mParam;


        int nVolumeCount = mKLineInfo.getObjectCount();

        int nFreq = param.mDay;

        // An out-of-range N returns false before any line is touched.
        if (!(LIMIT_DAY_MIN <= nFreq && LIMIT_DAY_MAX >= nFreq)) {
            logger.debug("fullConvert, param error : mtmFreq = {}", nFreq);
            return false;
        }

        // With N or fewer objects no MTM value can be formed, so both lines are emptied.
        if (nVolumeCount <= nFreq) {
            mLineMap.get(INDEX_MTM).clear();
            mLineMap.get(INDEX_MTM_SMA).clear();
            return true;
        }

        ArrayList<Double> arrayMtm = mLineMap.get(INDEX_MTM);
        arrayMtm.clear();
        // For example, 10 objects with N=3 give 7 MTM slots (indices 0..6), and all of them are
        // then filled by computeMtmRange.
        appendZeros(INDEX_MTM, nVolumeCount - nFreq);
        computeMtmRange(0, arrayMtm.size() - 1);

        //MTM SMA
        ArrayList<Double> arrayMtmSMA = mLineMap.get(INDEX_MTM_SMA);
        arrayMtmSMA.clear();
        // The SMA length is (count - N) - N + 1, the number of complete N-wide windows over the
        // MTM line: 7 - 3 + 1 = 5 in the example. A non-positive count appends nothing, and
        // calculateSmaRange then returns at once.
        appendZeros(INDEX_MTM_SMA, nVolumeCount - nFreq - nFreq +1);
        calculateSmaRange(arrayMtm, arrayMtmSMA, nFreq, 0, arrayMtmSMA.size() - 1);
        return true;
    }

    /**
     * RTItem增加時轉換RTItem
     *
     * @return
     */

    private boolean convertRTItemsPart() {
        // There is nothing to refresh when either end of the RT update range is -1.
        int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
        int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();

        if (-1 == nRTUpdateStart || -1 == nRTUpdateEnd) {
            return true;
        }

        TAParam_MTM param = (TAParam_MTM)mParam;

        int nVolumeCount = mKLineInfo.getObjectCount();									//有幾根資料
        // Number of real-time items added in front of the first history item since the last
        // conversion; both lines are padded at the front to their expected length so positions
        // stay aligned.
        int nRTCountOfHistFront = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;	//last update 的第一根 hist 前面會有幾根 RTItem
        int nVolumeFreq = param.mDay;

        if (!(LIMIT_DAY_MIN <= nVolumeFreq && LIMIT_DAY_MAX >= nVolumeFreq)) {
            logger.debug("convertRTItemsPart, param error : mtmFreq = {}", nVolumeFreq);
            return false;
        }
        // With too few objects to form an MTM value, the lines are left as they are.
        if (nVolumeCount < nVolumeFreq) {
            return true;
        }

        ArrayList<Double> arrayMtm = mLineMap.get(INDEX_MTM);

        // Front-pads the line by the gap between its expected length (count - N) and its current
        // one, so existing values shift toward the end as new slots open at the front. A zero or
        // negative gap adds nothing.
        fillHeadZeros(INDEX_MTM, (nVolumeCount - nVolumeFreq) - arrayMtm.size());
        // The RT update indices are used directly as MTM indices.
        computeMtmRange(nRTUpdateStart, nRTUpdateEnd);

        //MTM SMA
        ArrayList<Double> arrayMTMSMA = mLineMap.get(INDEX_MTM_SMA);
        // Applies the same front padding to the SMA line, whose expected length is count - 2N + 1.
        fillHeadZeros(INDEX_MTM_SMA, (nVolumeCount - nVolumeFreq - nVolumeFreq + 1) - arrayMTMSMA.size());
        calculateSmaRange(arrayMtm, arrayMTMSMA, nVolumeFreq, nRTUpdateStart, nRTUpdateEnd);
        return true;
    }

    /**
     * 計算指定範圍的Mtm
     *
     * @param nStart
     * @param nEnd
     * @return
     */

    private boolean computeMtmRange(int nStart, int nEnd) {

        int nVolumeCount = mKLineInfo.getObjectCount();
        ArrayList<Object> arrayItems = mKLineInfo.getObjects();

        ArrayList<Double> arrayMtm = mLineMap.get(INDEX_MTM);
        int nMTMFreq =  ((TAParam_MTM)mParam).mDay;

        int nStartIndex = nStart;
        int nEndIndex = nEnd;
        if (nEndIndex > nVolumeCount - nMTMFreq - 1){ //演算最後一筆資料，所以需要nMtmFreq天的前一筆資料
            nEndIndex = nVolumeCount - nMTMFreq - 1; //如果超過陣列範圍，則把尾部設為陣列範圍以內的資料
        }
        // One entry before the requested start is also recomputed, widening the range by one
        // toward index 0.
        if (nStartIndex > 0) {
            nStartIndex -= 1;
        }

        for (int i = nEndIndex; i >= nStartIndex; --i) { // Mtm, 本日收盤 - N日前收盤
            Double dMtm = ((KLineItem) arrayItems.get(i)).mClose - ((KLineItem) arrayItems.get(i + nMTMFreq)).mClose;
            // Removing and then adding at i replaces the entry in place, so the line must already
            // reach index i; the padding calls size it to count - N. For example, with N=3, entry
            // 6 is the close of object 6 minus the close of object 9.
            arrayMtm.remove(i);
            arrayMtm.add(i, dMtm);
        }

        return true;
    }

    /**
     *
     * @param arraySrcData
     * @param arrayDstData
     * @param nFreq
     * @param nStart
     * @param nEnd
     * @return
     */
    protected boolean calculateSmaRange(ArrayList<Double> arraySrcData, ArrayList<Double> arrayDstData, int nFreq, int nStart, int nEnd) {

        // This is the last SMA index whose N-wide window fits in the source. For 7 MTM values and
        // N=3 it is 4, which averages entries 4..6.
        int nEndIndex = arraySrcData.size() - nFreq;
        if (nEnd > nEndIndex) {
            nEnd = nEndIndex;
        }

        // An empty range after clamping is a no-op, for example when the source holds fewer than N
        // values (size 2, N=3 gives nEnd = -1).
        if (nStart > nEnd) {
            return true;
        }

        // The seed for the rolling average depends on the case. It is a fresh average at the
        // clamped end, or a fresh average at nEnd when the destination has no entry after it, or
        // otherwise the stored SMA at nEnd + 1.
        Double lastDataSum = 0d;
        // 只有在重算第一天時,才會是這樣的入口參數
        if (nEnd == nEndIndex) { // arraySrcData.size() - nFreq
            lastDataSum = calculateAverage(nFreq, arraySrcData, nEndIndex);//第一個均線
        }
        else if (nEnd + 1 >= arrayDstData.size()) {
            // 沒有前一根SMA時重新計算平均
            lastDataSum = calculateAverage(nFreq, arraySrcData, nEnd);
        }
        else {
            lastDataSum = arrayDstData.get(nEnd + 1); //previous sma//公式：=（前一根SMA * N - 最舊的收盤 + 最新的收盤 ）/N
        }

        // Walks toward index 0. Each step slides the window one place down, from j+1..j+N to
        // j..j+N-1, dropping source j+N and adding source j. For example, with N=3, SMA[3] =
        // SMA[4] - (mtm[6] - mtm[3]) / 3.
        for (int j = nEnd; j >= nStart; --j) {
            // 只有在重算第一天時，直接放入第一個均線
            if (nEnd == j && nEnd == nEndIndex) {
                arrayDstData.remove(j);
                arrayDstData.add(j, lastDataSum);
            }
            else {
                lastDataSum = updateAverage(nFreq, lastDataSum, arraySrcData.get(j + nFreq), arraySrcData.get(j));
                arrayDstData.remove(j);
                arrayDstData.add(j, lastDataSum);
            }
        }
        return true;
    }

    /**
     * Returns the mean of source entries index..index+N-1. It returns ERROR_VALUE for a null or
     * empty source, for N <= 0, or when the window runs past the end. For example, index 4 with
     * N=3 and size 7 sums entries 4, 5 and 6.
     */
    public Double calculateAverage(final int nFreq, final ArrayList<Double> arraySrcData, int index) {
        if (arraySrcData == null || arraySrcData.size() == 0) {
            logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int dataSize = arraySrcData.size();
        final int nEndIndex = index + nFreq;

        if (nFreq <= 0) {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }
        if (nEndIndex > dataSize) {
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double fResult = 0D;
        for (int i = index; i < nEndIndex; ++i) {
            fResult += arraySrcData.get(i);
        }
        return fResult / nFreq;
    }
    /**
     * 以前一個MA值遞推新的MA值
     *
     * @param nFreq MA的頻率
     * @param previousMA 上一個MA值
     * @param newData 新的資料，要放進去這個MA區間
     * @param oldData 舊的資料，要從MA區間拿掉
     * @return
     */
    public Double updateAverage(final int nFreq, final Double previousMA, final Double newData, final Double oldData) {

        // Subtracts (newData - oldData) / N from the previous average. calculateSmaRange passes
        // the value leaving the window as newData and the value entering as oldData, so the result
        // is the mean of the shifted window.
        double nNum = (newData - oldData) / (double) nFreq;
        return previousMA - nNum;
    }

    /**
     * 向前填0
     *
     * @param nPositoin 要填0的array position
     * @param nCount    要填的數字的=數目
     */
    private void fillHeadZeros(int nPositoin, int nCount) {
        // Prepends 0.0 placeholders that later computation overwrites. A non-positive count does
        // nothing.
        if (nCount <= 0)
            return;

        ArrayList<Double> arrayData = mLineMap.get(nPositoin);
        Double ZERO = 0.0;
        for (int i = 0; i < nCount; ++i) {
            arrayData.add(0, ZERO);
        }
    }

    /**
     * 向後填0
     *
     * @param nPositoin 要填0的array position
     * @param nCount    要填的數字的=數目
     */
    private void appendZeros(int nPositoin, int nCount) {
        // Appends 0.0 placeholders at the tail so that computeMtmRange and calculateSmaRange can
        // replace entries by index.
        if (nCount <= 0)
            return;

        ArrayList<Double> arrayData = mLineMap.get(nPositoin);
        Double ZERO = 0.0;
        for (int i = 0; i < nCount; ++i) {
            arrayData.add(ZERO);
        }
    }

}
