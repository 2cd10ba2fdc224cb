/*
 * Computes one RSI line per period in TAParam_RSI.mDays from K-line closes. For each line,
 * prepareUpDown stores close-to-close gains in Ut and absolute losses in Dt. calculateSmoothed
 * turns these into UPt and DNt, and the line value is UPt*100/(UPt+DNt), kept in mLineMap under
 * the line index. The four working lists of each line live in mRSI_Info_Map, which initInfoMap
 * allocates lazily and reset discards. setConvertReady chooses a full rebuild of all lines, an
 * incremental rewrite of the RT update range, and a per-line rebuild for lines whose period
 * changed since mLastParam was copied; each stage reads the lists the previous stage wrote.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.ta.param.TAParam_RSI;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RsiAgent extends ReconvertBaseConverter {

    private static final Logger logger = LoggerFactory.getLogger(RsiAgent.class);

    /**
     * One map per RSI line, each holding four Double lists under INDEX_Ut..INDEX_DNt; its length
     * is fixed by the line count at allocation.
     */
    protected HashMap[] mRSI_Info_Map = null;

    /**
     * Keys into each mRSI_Info_Map entry; the loops in initInfoMap and reset rely on them running
     * consecutively from INDEX_Ut to INDEX_DNt.
     */
    protected  int INDEX_Ut  = 0;
    protected  int INDEX_Dt  = 1;
    protected  int INDEX_UPt = 2;
    protected  int INDEX_DNt = 3;

    /**
     * Inclusive bounds on each mDays value; a period outside 1..90 makes a convert method log and
     * return false.
     */
    protected int LIMIT_DAY_MAX = 90;
    protected int LIMIT_DAY_MIN = 1;

    @Override
    public boolean setConvertReady() {
        if (!isReady()) {
            return false;
        }

        // Allocation must come before any conversion, since every path below reads mRSI_Info_Map.
        initInfoMap();

        super.setConvertReady();

        // A full rebuild happens when nothing has been converted yet or RT info is newly present
        // in the DB; the early return skips the per-line parameter check below.
        if ((mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0) ||
                (mLastConvertRTExistInDB == false && true == mKLineInfo.isRTInfoExistInDB())) {
            resetConvertState();
            return true;
        } else if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCount) {
            resetConvertState();
            return true;
        } else {
            if (mLastConvertRTExistInDB == false) { //前一次計算時，尚不存在RT資訊
                int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
                int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();

                if (-1 != nRTUpdateStart && -1 != nRTUpdateEnd) {
                    // convertRtItemsPart must run before mLastParam is replaced below, because it
                    // uses isParamChanged to skip lines whose period changed.
                    convertRtItemsPart();
                    mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
                }
            }

            boolean bFullConvert = false;

            // Without an earlier parameter copy no line is rebuilt here; otherwise each line whose
            // period differs from the last copy is rebuilt on its own.
            if (null != mLastParam) {
                int nLineCount = mParam.getLineCount();
                for(int i = 0; i < nLineCount; ++i) {
                    if (true == isParamChanged(i)) {
                        fullConvertLine(i);
                        bFullConvert = true;
                    }
                }
            }

            mLastParam = mParam.copy();

            mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
            mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();

            mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
            mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

            // Any per-line rebuild widens the reported update range to the whole object list and
            // sets the RT range to -1.
            if (true == bFullConvert) {
                mHistUpdateIndex_Start = 0;
                mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
                mRTUpdateIndex_Start = -1;
                mRTUpdateIndex_End = -1;
            }

            mbIsConvertReady = true;

            return true;
        }
    }

    /**
     * Runs fullConvert over all lines, then records counts and parameters. With RT info in the DB,
     * the stored RT count becomes 0, and later calls skip incremental RT work because
     * mLastConvertRTExistInDB is true. The reported update range becomes every object, with the RT
     * range -1.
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
     * Rebuilds the four working lists and the RSI list of every line. A period outside the limits
     * stops the loop and returns false, leaving later lines unconverted. A line with fewer than
     * period+1 objects is skipped without clearing its lists.
     */
    private boolean fullConvert() {
        TAParam_RSI param = (TAParam_RSI) mParam;

        int nCurItemSize = mKLineInfo.getObjectCount();

        int nLineCount = param.getLineCount();
        for (int i = 0; i < nLineCount; ++i) {
            int nRSIFreq = param.mDays[i];

            //day range check
            if (LIMIT_DAY_MIN > nRSIFreq || LIMIT_DAY_MAX < nRSIFreq) {
                logger.debug("fullConvert, param error : maFreq = {}", nRSIFreq);
                return false;
            }

            if (nCurItemSize < (nRSIFreq + 1)) { //資料筆數未達RSI計算週期，直接回傳不算
                continue;
            }

            // Ut and Dt are cleared so that prepareUpDown, given the full range, rebuilds them by
            // inserting at the front; they end with one entry per adjacent pair, size - 1 in all.
            ArrayList<Double> arrayUt = (ArrayList<Double>)mRSI_Info_Map[i].get(INDEX_Ut);
            ArrayList<Double> arrayDt = (ArrayList<Double>)mRSI_Info_Map[i].get(INDEX_Dt);
            arrayUt.clear();
            arrayDt.clear();

            //calculate ut dt
            if (false == prepareUpDown(i, 0, nCurItemSize - 1)) {
                return false;
            }

            // UPt and DNt end with Ut.size() - period + 1 entries; e.g. 11 objects and period 5
            // give 10 Ut entries and 6 smoothed ones.
            ArrayList<Double> arrayUPt = (ArrayList<Double>)mRSI_Info_Map[i].get(INDEX_UPt);
            ArrayList<Double> arrayDNt = (ArrayList<Double>)mRSI_Info_Map[i].get(INDEX_DNt);
            arrayUPt.clear();
            arrayDNt.clear();

            //calculate UPt
            calculateSmoothed(arrayUt, arrayUPt, nRSIFreq, 0, arrayUt.size() - 1);

            //calculate DNt
            calculateSmoothed(arrayDt, arrayDNt, nRSIFreq, 0, arrayDt.size() - 1);

            ArrayList<Double> arrayRSI = (ArrayList<Double>) mLineMap.get(i);
            arrayRSI.clear();

            // nSize is read after the clear, so it is 0, and a zero UPt+DNt sum inserts
            // DataConstants.INVALID_VALUE.
            int nSize = arrayRSI.size();

            //calculate rsi
            Double denominator = 0.0;
            Double rsi = 0.0;
            // Walks from the highest index down and inserts at the front, so RSI[k] lines up with
            // UPt[k]; e.g. UPt 1.25 and DNt 0.25 give 1.25*100/1.5 = 83.33.
            for (int k = arrayUPt.size() - 1; k >= 0; --k) {
                denominator = 0.0;

                denominator = arrayUPt.get(k) + arrayDNt.get(k);
                if (0.0 == denominator) { //分母為零，不計算RSI數值
                    if ((k == (arrayUPt.size() - 1) && ((nSize - 1) == k)) || nSize == 0)
                        arrayRSI.add(0, DataConstants.INVALID_VALUE);
                    else
                        arrayRSI.add(0, arrayRSI.get(k + 1));
                } else {
                    rsi = arrayUPt.get(k) * 100.0 / denominator;
                    arrayRSI.add(0, rsi);
                }
            }
        }

        return true;
    }

    /**
     * Rebuilds one line after its period changed, with the same steps as one pass of fullConvert.
     * Unlike fullConvert, too few objects clears that line's four working lists and its RSI list,
     * so no values from the old period remain.
     */
    private boolean fullConvertLine(int nLineIndex) {
        TAParam_RSI param = (TAParam_RSI) mParam;

        int nCurItemSize = mKLineInfo.getObjectCount();

        int nRSIFreq = param.mDays[nLineIndex];

        //day range check
        if (LIMIT_DAY_MIN > nRSIFreq || LIMIT_DAY_MAX < nRSIFreq) {
            logger.debug("fullConvert, param error : maFreq = {}", nRSIFreq);
            return false;
        }

        if (nCurItemSize < (nRSIFreq + 1)) { //資料筆數未達RSI計算週期，直接回傳不算
            for(int x = INDEX_Ut; x <= INDEX_DNt; ++x) {
                ((ArrayList<Double>)mRSI_Info_Map[nLineIndex].get(x)).clear();
            }
            ((ArrayList<Double>) mLineMap.get(nLineIndex)).clear();
            return true;
        }

        ArrayList<Double> arrayUt = (ArrayList<Double>)mRSI_Info_Map[nLineIndex].get(INDEX_Ut);
        ArrayList<Double> arrayDt = (ArrayList<Double>)mRSI_Info_Map[nLineIndex].get(INDEX_Dt);
        arrayUt.clear();
        arrayDt.clear();

        //calculate ut dt
        if (false == prepareUpDown(nLineIndex, 0, nCurItemSize - 1)) {
            return false;
        }

        ArrayList<Double> arrayUPt = (ArrayList<Double>)mRSI_Info_Map[nLineIndex].get(INDEX_UPt);
        ArrayList<Double> arrayDNt = (ArrayList<Double>)mRSI_Info_Map[nLineIndex].get(INDEX_DNt);
        arrayUPt.clear();
        arrayDNt.clear();

        //calculate UPt
        calculateSmoothed(arrayUt, arrayUPt, nRSIFreq, 0, arrayUt.size() - 1);

        //calculate DNt
        calculateSmoothed(arrayDt, arrayDNt, nRSIFreq, 0, arrayDt.size() - 1);

        ArrayList<Double> arrayRSI = (ArrayList<Double>) mLineMap.get(nLineIndex);
        arrayRSI.clear();

        int nSize = arrayRSI.size();

        //calculate rsi
        Double denominator = 0.0;
        Double rsi = 0.0;
        for (int k = arrayUPt.size() - 1; k >= 0; --k) {
            denominator = 0.0;

            denominator = arrayUPt.get(k) + arrayDNt.get(k);
            if (0.0 == denominator) { //分母為零，不計算RSI數值
                if ((k == (arrayUPt.size() - 1) && ((nSize - 1) == k)) || nSize == 0)
                    arrayRSI.add(0, DataConstants.INVALID_VALUE);
                else
                    arrayRSI.add(0, arrayRSI.get(k + 1));
            } else {
                rsi = arrayUPt.get(k) * 100.0 / denominator;
                arrayRSI.add(0, rsi);
            }
        }

        return true;
    }

    /**
     * Prepends nNeedAddRTItemsCount zeros to every list of each unchanged line, then recomputes
     * Ut/Dt, UPt/DNt and RSI from index nRTUpdateEnd+1 down to nRTUpdateStart by replacing slots.
     * Returns true without work when either RT bound is -1, and false when a period is out of
     * range or prepareUpDown rejects the range.
     */
    private boolean convertRtItemsPart() {
        int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
        int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();
        if (-1 == nRTUpdateStart || -1 == nRTUpdateEnd)
            return true;

        TAParam_RSI param = (TAParam_RSI) mParam;

        int nCurItemSize = mKLineInfo.getObjectCount();

        int nNeedAddRTItemsCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;

        int nLineCount = param.getLineCount();
        for (int i = 0; i < nLineCount; ++i) {
            // Changed lines are left for fullConvertLine, which setConvertReady runs afterwards.
            if (true == isParamChanged(i)) { //參數沒有變更，才增量rt data
                continue;
            }

            int nRSIFreq = param.mDays[i];

            //day range check
            if (LIMIT_DAY_MIN > nRSIFreq || LIMIT_DAY_MAX < nRSIFreq) {
                logger.debug("convertRTItemsPart, param error : maFreq = {}", nRSIFreq);
                return false;
            }

            if (nCurItemSize < (nRSIFreq + 1)) { //資料筆數未達RSI計算週期，直接回傳不算
                continue;
            }

            ArrayList<Double> arrayUt = (ArrayList<Double>)mRSI_Info_Map[i].get(INDEX_Ut);
            ArrayList<Double> arrayDt = (ArrayList<Double>)mRSI_Info_Map[i].get(INDEX_Dt);

            prependZeros(arrayUt, nNeedAddRTItemsCount);
            prependZeros(arrayDt, nNeedAddRTItemsCount);

            //calculate ut dt
            if (false == prepareUpDown(i, nRTUpdateStart, nRTUpdateEnd + 1)) {
                return false;
            }

            ArrayList<Double> arrayUPt = (ArrayList<Double>)mRSI_Info_Map[i].get(INDEX_UPt);
            ArrayList<Double> arrayDNt = (ArrayList<Double>)mRSI_Info_Map[i].get(INDEX_DNt);

            prependZeros(arrayUPt, nNeedAddRTItemsCount);
            prependZeros(arrayDNt, nNeedAddRTItemsCount);

            //calculate UPt
            calculateSmoothed(arrayUt, arrayUPt, nRSIFreq, nRTUpdateStart, nRTUpdateEnd + 1);

            //calculate DNt
            calculateSmoothed(arrayDt, arrayDNt, nRSIFreq, nRTUpdateStart, nRTUpdateEnd + 1);

            if (nNeedAddRTItemsCount > 0) {
                logger.debug("nNeedAddRTItemsCount = {}, nRTUpdateStart = {}, nRTUpdateEnd = {}.",
                        nNeedAddRTItemsCount, nRTUpdateStart, (nRTUpdateEnd + 1));
            }

            ArrayList<Double> arrayRSI = (ArrayList<Double>) mLineMap.get(i);

            prependZeros(arrayRSI, nNeedAddRTItemsCount);

            int nSize = arrayRSI.size();

            //calculate rsi
            Double denominator = 0.0;
            Double rsi = 0.0;
            // The upper index is capped at the last RSI slot so get and remove stay in bounds.
            int nIndex = (nRTUpdateEnd + 1) >= arrayRSI.size() ? (arrayRSI.size() - 1) : (nRTUpdateEnd + 1);
            for (int k = nIndex; k >= nRTUpdateStart; --k) {
                denominator = 0.0;

                denominator = arrayUPt.get(k) + arrayDNt.get(k);
                if (0.0 == denominator) { //分母為零，不計算RSI數值
                    // A zero sum writes INVALID_VALUE only at the very last slot; elsewhere it
                    // copies the value at k+1, which this loop has already rewritten when k+1 lies
                    // in its range.
                    if ((k == nIndex && (nSize - 1) == k)) {
                        rsi = DataConstants.INVALID_VALUE;
                        arrayRSI.remove(k);
                        arrayRSI.add(k, rsi);
                    }
                    else {
                        rsi = arrayRSI.get(k + 1);
                        arrayRSI.remove(k);
                        arrayRSI.add(k, rsi);
                    }
                } else {
                    rsi = arrayUPt.get(k) * 100.0 / denominator;
                    arrayRSI.remove(k);
                    arrayRSI.add(k, rsi);
                }
            }
        }

        return true;
    }

    /**
     * Inserts range zeros at the front of the given list, moving existing values to higher indexes
     * so the recompute can overwrite the new leading slots; a range of zero or less does nothing.
     */
    private void prependZeros(ArrayList<Double> array, int range) {
        if (range <= 0) {
            return;
        }

        Double zero = 0.0;

        for (int i = 0; i < range; i++) {
            array.add(0, zero);
        }
    }

    /**
     * Fills Ut and Dt from close differences: for index i, a positive close[i] - close[i+1] goes
     * to Ut and the absolute value of a negative one to Dt, with the other list getting 0. When
     * nEnd is the last object index, that index is skipped (it has no i+1) and entries are
     * inserted at nStart while walking down, building the lists in index order; otherwise each
     * slot i is replaced. Example: closes 12, 10, 11 give Ut = [2, 0] and Dt = [0, 1].
     */
    private boolean prepareUpDown(int nLineIndex, int nStart, int nEnd) {
        ArrayList<Object> items = mKLineInfo.getObjects();

        int nSize = items.size();

        if (nStart < 0 || nSize <= nEnd || nStart > nEnd) {
            logger.debug("prepareUtAndDt-param error, nStart = {}, nEnd = {}", nStart, nEnd);
            return false;
        }

        boolean bIsFirstIndex = false;

        ArrayList<Double> arrayUt = (ArrayList<Double>)mRSI_Info_Map[nLineIndex].get(INDEX_Ut);
        ArrayList<Double> arrayDt = (ArrayList<Double>)mRSI_Info_Map[nLineIndex].get(INDEX_Dt);

        int nMaxIndex = nSize - 1;
        if (nEnd > nMaxIndex)
            nEnd = nMaxIndex;
        if (nEnd == nMaxIndex)
            bIsFirstIndex = true;

        // Steps one index lower so the pair just before nStart is refreshed too.
        if (nStart > 0)
            nStart -= 1;

        for (int i = nEnd; i >= nStart; --i) {
            if (i != nEnd || i != nMaxIndex) {
                double differenceOfClose = 0.0;

                int nSizeUT = arrayUt.size();

                differenceOfClose = ((KLineItem)items.get(i)).mClose -
                        ((KLineItem)items.get(i + 1)).mClose;
                if (true == bIsFirstIndex) {
                    if (0.0 < differenceOfClose) {
                        arrayUt.add(nStart, differenceOfClose);
                        arrayDt.add(nStart, 0.0);
                    } else if (0.0 > differenceOfClose) {
                        arrayUt.add(nStart, 0.0);
                        arrayDt.add(nStart, Math.abs(differenceOfClose));
                    } else {
                        arrayUt.add(nStart, 0.0);
                        arrayDt.add(nStart, 0.0);
                    }
                } else {
                    arrayUt.remove(i);
                    arrayDt.remove(i);
                    if (0.0 < differenceOfClose) {
                        arrayUt.add(i, differenceOfClose);
                        arrayDt.add(i, 0.0);
                    } else if (0.0 > differenceOfClose) {
                        arrayUt.add(i, 0.0);
                        arrayDt.add(i, Math.abs(differenceOfClose));
                    } else {
                        arrayUt.add(i, 0.0);
                        arrayDt.add(i, 0.0);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Returns true when no earlier parameter copy exists, so a first conversion counts every line
     * as changed; otherwise compares only the period of the given line.
     */
    protected boolean isParamChanged(int nLineIndex) {
        if (null == mLastParam)
            return true;

        TAParam_RSI currentRSIParam = (TAParam_RSI) mParam;
        TAParam_RSI lastRSIParam = (TAParam_RSI) mLastParam;

        return currentRSIParam.mDays[nLineIndex] != lastRSIParam.mDays[nLineIndex];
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
     * Applies s = (src[i] + s*(maFreq-1)) / maFreq from higher to lower index, with end clamped to
     * srcArray.size() - maFreq. At that index the seed is the mean of the last maFreq entries, and
     * with bIsFirstIndex set every value is inserted at start, building desArray in index order.
     * For a lower end the seed is desArray[end+1] (or the mean when desArray is too short) and
     * slots are replaced. Example with maFreq 2 and Ut = [2, 0, 1]: seed (0+1)/2 = 0.5, then (2 +
     * 0.5)/2 = 1.25, giving [1.25, 0.5].
     */
    protected boolean calculateSmoothed(ArrayList<Double> srcArray, ArrayList<Double> desArray,
                                        int maFreq, int start, int end) {
        int nMaxSmoothedEndIndex = srcArray.size() - maFreq;
        if (end > nMaxSmoothedEndIndex) {
            end = nMaxSmoothedEndIndex;
        }

        if (start > end) { //數值全為0，不算SMOOTHED
            return true;
        }

        boolean bIsFirstIndex = false;
        double smoothedValue = 0.0;

        if (end == nMaxSmoothedEndIndex) {
            smoothedValue = calculateAverage(maFreq, srcArray, end);
            bIsFirstIndex = true;
        } else {
            int nCheck = end + 1;
            if (nCheck >= desArray.size()) { //因資料不足SC(包含0)，不計算SC value
                smoothedValue = calculateAverage(maFreq, srcArray, end);
            } else {
                smoothedValue = desArray.get(nCheck);
            }
        }

        for (int i = end; i >= start; --i) {
            if (end == i && end == nMaxSmoothedEndIndex) {
                desArray.add(start, smoothedValue);//the oldest smooth info
            } else {
                smoothedValue = (srcArray.get(i) + smoothedValue * (maFreq - 1)) / maFreq;

                if (true == bIsFirstIndex) {
                    desArray.add(start, smoothedValue);
                } else {
                    desArray.remove(i);
                    desArray.add(i, smoothedValue);
                }
            }
        }

        return true;
    }

    /**
     * Allocates the per-line maps only when none exist, so the line count is taken from mParam at
     * first use and kept until reset.
     */
    private void initInfoMap() {
        if (null == mRSI_Info_Map) {
            int nLineCount = mParam.getLineCount();
            mRSI_Info_Map = new HashMap[nLineCount];
            for(int i = 0; i < nLineCount; ++i) {
                HashMap<Integer, Object> rsiMap = new HashMap<>();

                for(int x = INDEX_Ut; x <= INDEX_DNt; ++x) {
                    ArrayList<Double> arrayRSI = new ArrayList<>();
                    rsiMap.put(x, arrayRSI);
                }

                mRSI_Info_Map[i] = rsiMap;
            }
        }
    }

    /**
     * Clears and removes each working list and drops the map array so the next setConvertReady
     * allocates it again, then calls the base reset.
     */
    @Override
    public void reset()
    {
        if (null != mRSI_Info_Map) {
            int nLineCount = mParam.getLineCount();
            for(int i = 0; i < nLineCount; ++i) {
                //clear map ArrayList
                for(int x = INDEX_Ut; x <= INDEX_DNt; ++x) {
                    ArrayList<Double> arrayRSI = (ArrayList<Double>)mRSI_Info_Map[i].get(x);
                    arrayRSI.clear();
                }
                //remove map ArrayList
                for(int x = INDEX_Ut; x <= INDEX_DNt; ++x) {
                    mRSI_Info_Map[i].remove(x);
                }
            }
            //set map[i] Null
            for(int i = 0; i < nLineCount; ++i) {
                mRSI_Info_Map[i] = null;
            }

            mRSI_Info_Map = null;
        }
        super.reset();
    }
}
