/*
 * Computes MACD lines from the K-line items held by mKLineInfo. Each bar's typical price goes into
 * mArrayPt, short and long EMAs of it are kept in mEMAMap, DIF is their difference, the MACD line
 * is an EMA of DIF, and OSC is DIF minus MACD. setConvertReady chooses between a full rebuild and
 * an incremental pass over the real-time update range, then records counts and ranges for the next
 * call. Each EMA runs from the highest index down to 0, so the highest index is treated as the
 * earliest bar and new bars are added at the front.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.ta.param.TAParam_MACD;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MACDDataAgent extends ReconvertBaseConverter {

    private static final Logger logger = LoggerFactory.getLogger(MACDDataAgent.class);

    /**
     * These are keys into mLineMap for the three output lines, while INDEX_EMA1 and INDEX_EMA2 are
     * keys into mEMAMap, so the same numbers name different lists.
     */
    public int INDEX_DIF = 0;
    public int INDEX_MACD = 1;
    public int INDEX_OSC = 2;
    public int INDEX_EMA1 = 0;
    public int INDEX_EMA2 = 1;
    /**
     * Each of the DIF short, DIF long and MACD periods must fall in this inclusive range before a
     * full rebuild runs.
     */
    public int LIMIT_DAY_MAX = 360;
    public int LIMIT_DAY_MIN = 1;
    protected ArrayList<Double> mArrayPt = new ArrayList<>();
    protected ArrayList<Double> mArrayEMA1 = new ArrayList<>();
    protected ArrayList<Double> mArrayEMA2 = new ArrayList<>();
    protected HashMap<Integer, ArrayList> mEMAMap = null;

    @Override
    public boolean setConvertReady() {
        // 先透過父類別確認此Converter是否可以進行轉換。
        if (!isReady()) {
            return false;
        }

        // Built lazily; reset drops the map, so this rebuilds it around the same two EMA lists,
        // which reset has already cleared.
        if (mEMAMap == null) {
            mEMAMap = new HashMap();
            mEMAMap.put(INDEX_EMA1, mArrayEMA1);
            mEMAMap.put(INDEX_EMA2, mArrayEMA2);
        }
        super.setConvertReady();

        // 尚未計算過、即時資料改為從DB取得、或歷史資料筆數增加時，需全部重算。
        if ((mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0) ||
                (false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB())) {
            fullConvertLines();
            return true;
        }

        // A longer history than at the last conversion is handled only by a full rebuild.
        if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCount) {
            fullConvertLines();
            return true;
        }

        // Incremental work runs only while real-time data is not taken from DB, and only when both
        // ends of the real-time update range are set (not -1).
        if (false == mLastConvertRTExistInDB) {
            int nRTUpdateStart = mKLineInfo.getRTUpdateStart();
            int nRTUpdateEnd = mKLineInfo.getRTUpdateEnd();
            if (-1 != nRTUpdateStart && -1 != nRTUpdateEnd) {
                incrementalConvert();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }
        // Snapshots the parameters and copies the source's update ranges, marking which indices
        // changed in this pass.
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
        mbIsConvertReady = true;
        return true;
    }

    private void fullConvertLines() {

        fullConvertParam();

        // 當即時資料都是從DB取得，
        // 即時資料的計算，都交給fullConvert計算，
        // 此時增量計算，就不要計算即時資料。
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bCurrent = mKLineInfo.isRTInfoExistInDB();
        if (true == bCurrent) {
            mLastConvertRTItemCount = 0;
        }
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bCurrent;
        mLastParam = mParam.copy();
        // After a full rebuild the history range covers every object, from 0 to count-1, and the
        // real-time range is cleared to -1.
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    /**
     * Rebuilds every array in dependency order: typical prices, both EMAs, DIF, the MACD EMA over
     * DIF, then OSC, each step reading the one before it. It returns false before clearing
     * anything when a period lies outside 1..360, leaving the previous lines in place.
     */
    private boolean fullConvertParam() {

        TAParam_MACD param = (TAParam_MACD) mParam;
        int nKLineItemCount = mKLineInfo.getObjectCount();

        // DIF_SHORT、DIF_LONG、MACD 為 0 等不合法的資料，會造成計算問題。
        if ((LIMIT_DAY_MIN <= param.mDIF_SHORT && LIMIT_DAY_MAX >= param.mDIF_SHORT) &&
                (LIMIT_DAY_MIN <= param.mDIF_LONG && LIMIT_DAY_MAX >= param.mDIF_LONG) &&
                (LIMIT_DAY_MIN <= param.mMACD && LIMIT_DAY_MAX >= param.mMACD)) {

        } else {
            logger.debug("fullConvert, param error.");
            return false;
        }
        // Prepare Typical Price Array
        mArrayPt.clear();
        ArrayList<Double> arrayEMA1 = (ArrayList<Double>) mEMAMap.get(INDEX_EMA1);
        ArrayList<Double> arrayEMA2 = (ArrayList<Double>) mEMAMap.get(INDEX_EMA2);
        arrayEMA1.clear();
        arrayEMA2.clear();
        ArrayList<Double> arrayDIF = mLineMap.get(INDEX_DIF);
        ArrayList<Double> arrayMACD = mLineMap.get(INDEX_MACD);
        ArrayList<Double> arrayOSC = mLineMap.get(INDEX_OSC);
        arrayDIF.clear();
        arrayMACD.clear();
        arrayOSC.clear();
        // Calculate Typical Price Array
        preparePtArray(0, nKLineItemCount - 1);
        // Calculate short and long EMA
        int[] arrayEMAParam = new int[]{param.mDIF_SHORT, param.mDIF_LONG};
        for (int i = 0; i < 2; i++) {
            ArrayList<Double> arrayEMA = (ArrayList<Double>) mEMAMap.get(i);
            // Each EMA is seeded with the last typical price, the earliest bar, so mArrayPt must
            // hold at least one element here.
            calcEMA(mArrayPt, arrayEMA, arrayEMAParam[i], 0, mArrayPt.size() - 1, mArrayPt.get(mArrayPt.size() - 1));
        }
        // Prepare DIF Array
        prepareDIFArray(0, arrayEMA2.size() - 1);
        // Calculate EMA of DIF, which is the MACD Line
        calcEMA(arrayDIF, arrayMACD, param.mMACD, 0, arrayDIF.size() - 1, 0);
        // Prepare OSC Array
        prepareOSCArray(0, arrayMACD.size() - 1);

        return true;
    }

    /**
     * Pads every array with nPadCount zeros at index 0, so earlier values move up by that many
     * positions, then recomputes only nStartIndex through nEndIndex+1 in the same order as the
     * full rebuild. Extending the range one past the end lets calcEMA seed from the stored value
     * beyond it. For example, a last update position of 5 with 3 real-time items converted before
     * adds 2 zeros to each array; a count of 0 or less adds none.
     */
    private boolean incrementalConvert() {
        int nStartIndex = mKLineInfo.getRTUpdateStart();
        int nEndIndex = mKLineInfo.getRTUpdateEnd();
        if (-1 == nStartIndex || -1 == nEndIndex) {
            return true;
        }
        TAParam_MACD param = (TAParam_MACD) mParam;
        int nKLineItemCount = mKLineInfo.getObjectCount();
        int nPadCount = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount;
        ArrayList<Double> arrayDIF = mLineMap.get(INDEX_DIF);
        ArrayList<Double> arrayMACD = mLineMap.get(INDEX_MACD);
        ArrayList<Double> arrayOSC = mLineMap.get(INDEX_OSC);
        padFront(mArrayPt, nPadCount);
        preparePtArray(nStartIndex, nEndIndex + 1);
        // Calculate short and long EMA
        TAParam_MACD paramEMA = (TAParam_MACD) mParam;
        int[] arrayEMAParam = new int[]{paramEMA.mDIF_SHORT, paramEMA.mDIF_LONG};
        for (int i = 0; i < 2; i++) {
            ArrayList<Double> arrayEMA = (ArrayList<Double>) mEMAMap.get(i);
            padFront(arrayEMA, nPadCount);
            calcEMA(mArrayPt, arrayEMA, arrayEMAParam[i], nStartIndex, nEndIndex + 1, mArrayPt.get(mArrayPt.size() - 1));
        }
        // Prepare DIF Array
        padFront(arrayDIF, nPadCount);
        prepareDIFArray(nStartIndex, nEndIndex + 1);
        // Calculate EMA of DIF
        padFront(arrayMACD, nPadCount);
        calcEMA(arrayDIF, arrayMACD, paramEMA.mMACD, nStartIndex, nEndIndex + 1, 0);
        // Prepare OSC Array
        padFront(arrayOSC, nPadCount);
        prepareOSCArray(nStartIndex, nEndIndex + 1);

        return true;
    }

    /**
     * When the range reaches the last K-line item, values are inserted at nStart, which builds the
     * list after it has been cleared; otherwise each slot is replaced in place with remove then
     * add. The loop walks downward, so inserting at nStart leaves the values in source order.
     */
    private boolean preparePtArray(int nStart, int nEnd) {

        ArrayList<KLineItem> listObjects = mKLineInfo.getObjects();
        int nListSize = listObjects.size();
        // nEnd equal to the list size is accepted here and clamped on the next line.
        if (nStart < 0 || nListSize < nEnd || nStart > nEnd) {
            logger.debug("preparePtArray-param error, nStart = {}, nEnd = {}", nStart, nEnd);
            return false;
        }
        if (nEnd > nListSize - 1) nEnd = nListSize - 1;

        boolean bAddToTop = (nEnd == listObjects.size() - 1) ? true : false;

        for (int i = nEnd; i >= nStart; i--) {
            Double dValue = calcTypicalPrice(listObjects, i);
            if (true == bAddToTop) {
                mArrayPt.add(nStart, dValue);
            } else {
                mArrayPt.remove(i);
                mArrayPt.add(i, dValue);
            }
        }
        return true;
    }

    /**
     * Bounded by the long-EMA list size, with the same clamp and insert-or-replace rule as
     * preparePtArray; DIF is the short EMA minus the long EMA at the same index.
     */
    private boolean prepareDIFArray(int nStart, int nEnd) {
        ArrayList<Double> arrayEMA1 = (ArrayList<Double>) mEMAMap.get(INDEX_EMA1);
        ArrayList<Double> arrayEMA2 = (ArrayList<Double>) mEMAMap.get(INDEX_EMA2);
        ArrayList<Double> arrayDIF = mLineMap.get(INDEX_DIF);
        int nListSize = arrayEMA2.size();
        if (nStart < 0 || nListSize < nEnd || nStart > nEnd) {
            logger.debug("prepareDIFArray-param error, nStart = {}, nEnd = {}", nStart, nEnd);
            return false;
        }
        if (nEnd > nListSize - 1) nEnd = nListSize - 1;
        boolean bAddToTop = (nEnd == nListSize - 1) ? true : false;

        for (int i = nEnd; i >= nStart; i--) {
            Double dValue = arrayEMA1.get(i) - arrayEMA2.get(i);

            if (true == bAddToTop) {
                arrayDIF.add(nStart, dValue);
            } else {
                arrayDIF.remove(i);
                arrayDIF.add(i, dValue);
            }
        }
        return true;
    }

    /**
     * OSC at each index is DIF minus MACD, bounded by the MACD list size; for example, DIF 1.2 and
     * MACD 0.8 give 0.4.
     */
    private boolean prepareOSCArray(int nStart, int nEnd) {
        ArrayList<Double> arrayDIF = mLineMap.get(INDEX_DIF);
        ArrayList<Double> arrayMACD = mLineMap.get(INDEX_MACD);
        ArrayList<Double> arrayOSC = mLineMap.get(INDEX_OSC);
        int nListSize = arrayMACD.size();
        if (nStart < 0 || nListSize < nEnd || nStart > nEnd) {
            logger.debug("prepareOSCArray-param error, nStart = {}, nEnd = {}", nStart, nEnd);
            return false;
        }
        if (nEnd > nListSize - 1) nEnd = nListSize - 1;

        boolean bAddToTop = (nEnd == nListSize - 1) ? true : false;
        for (int i = nEnd; i >= nStart; i--) {
            Double dValue = arrayDIF.get(i) - arrayMACD.get(i);

            if (true == bAddToTop) {
                arrayOSC.add(nStart, dValue);
            } else {
                arrayOSC.remove(i);
                arrayOSC.add(i, dValue);
            }
        }

        return true;
    }

    /**
     * Out-of-range indices return DataConstants.INVALID_VALUE. Close is weighted twice, so high
     * 12, low 8 and close 10 give (20+12+8)/4 = 10.
     */
    protected Double calcTypicalPrice(ArrayList<KLineItem> arrayItem, int nIndex) {
        if (nIndex < 0 || nIndex >= arrayItem.size()) {
            return DataConstants.INVALID_VALUE;
        }
        KLineItem item = arrayItem.get(nIndex);
        Double dHigh = item.mHigh;
        Double dLow = item.mLow;
        Double dClose = item.mClose;
        return ((2 * dClose) + dHigh + dLow) / 4;
    }

    /**
     * Runs the recursion from nEnd down to nStart with alpha = 2/(nLength+1). For nLength 12,
     * alpha is 2/13, so a previous EMA of 100 and a value of 113 give 100 + 2/13×13 = 102. When
     * the range reaches the last element, that slot holds the seed itself (dReturnFirst, or the
     * source's last value if dReturnFirst is INVALID_VALUE) and results are inserted at nStart.
     * Otherwise the seed is the stored result just past nEnd, or the source value there if none is
     * stored, and results replace existing slots.
     */
    protected boolean calcEMA(ArrayList<Double> arrayItem, ArrayList<Double> arrayReturn, int nLength, int nStart, int nEnd, double dReturnFirst) {
        int nListSize = arrayItem.size() - 1;
        int nTempStart = nStart;
        int nTempEnd = nEnd;
        if (nTempEnd > nListSize) nTempEnd = nListSize;
        if (nTempStart > nTempEnd) return true;
        if (nTempEnd < 0) return true;
        boolean bAddToTop = (nTempEnd == nListSize) ? true : false;
        double dPreviousEMAValue = 0;

        if (nTempEnd == nListSize) {
            if (DataConstants.INVALID_VALUE == dReturnFirst) {
                dPreviousEMAValue = arrayItem.get(nListSize);
            } else {
                dPreviousEMAValue = dReturnFirst;
            }

        } else {
            if ((nTempEnd + 1) >= arrayReturn.size()) {
                dPreviousEMAValue = arrayItem.get(nTempEnd + 1);
            } else {
                dPreviousEMAValue = arrayReturn.get(nTempEnd + 1);
            }
        }

        Double dAlpha = 2.0 / (nLength + 1);

        for (int nLoop = nTempEnd; nLoop >= nStart; nLoop--) {

            if (nTempEnd == nLoop && nTempEnd == nListSize) {
                arrayReturn.add(nStart, dPreviousEMAValue);
                continue;
            }
            Double dEMA = dPreviousEMAValue + (dAlpha * (arrayItem.get(nLoop) - dPreviousEMAValue));
            dPreviousEMAValue = dEMA;

            if (bAddToTop == true) {
                arrayReturn.add(nStart, dEMA);
            } else {
                // A slot missing from the output is logged and skipped rather than appended.
                if (nLoop >= arrayReturn.size()) {
                    logger.info("calculateEMA:RT part Out of Boundary.");
                } else {
                    arrayReturn.remove(nLoop);
                    arrayReturn.add(nLoop, dEMA);
                }
            }
        }
        return true;
    }

    private void padFront(ArrayList<Double> arrayBuffer1, int nPadCount) {
        if (0 >= nPadCount) {
            return;
        }
        Double dZero = 0.0;
        for (int i = 0; i < nPadCount; ++i) {
            arrayBuffer1.add(0, dZero);
        }
    }

    /**
     * Hides the last mDIF_LONG+1 entries, the earliest bars; with 100 entries and a long period of
     * 26 it reports 73.
     */
    @Override
    public int getObjectCountAt(int nLineIndex) {
        if (mLineMap == null) {
            return 0;
        }
        ArrayList<Double> arrayBuffer = (ArrayList<Double>) mLineMap.get(nLineIndex);
        if (arrayBuffer == null) {
            return 0;
        }

        //扣掉長EMA週期需要補上回的資料數，與其DIF的前一個位置。
        TAParam_MACD param = (TAParam_MACD) mParam;
        return arrayBuffer.size() - param.mDIF_LONG - 1;
    }

    @Override
    public double getValue(int nIndex, int nLineIndex) {
        if (mLineMap == null) {
            return ERROR_VALUE;
        }

        if (nLineIndex < 0 || nLineIndex >= mParam.getLineCount()) {
            return ERROR_VALUE;
        }
        ArrayList<Double> temp = (ArrayList<Double>) mLineMap.get(nLineIndex);
        if (temp == null || nIndex < 0 || nIndex >= temp.size()) {
            return ERROR_VALUE;
        }

        //扣掉長EMA週期需要補上回的資料數，與其DIF的前一個位置。
        TAParam_MACD param = (TAParam_MACD) mParam;
        // Uses the same cutoff as getObjectCountAt: with 100 entries and a long period of 26,
        // indices 73 and above return ERROR_VALUE.
        if (nIndex >= temp.size() - param.mDIF_LONG - 1) {
            return ERROR_VALUE;
        }
        return temp.get(nIndex).doubleValue();
    }

    /**
     * Clears both EMA lists and drops the map, so the next setConvertReady builds it again before
     * any conversion.
     */
    @Override
    public void reset() {
        super.reset();
        if (mEMAMap != null) {
            for (int i = INDEX_EMA1; i <= INDEX_EMA2; i++) {
                ArrayList<Double> temp = (ArrayList<Double>) mEMAMap.get(i);
                temp.clear();
            }
            for (int i = 0; i <= INDEX_EMA2; i++) {
                mEMAMap.remove(i);
            }
            mEMAMap = null;
        }
    }

}
