/*
 * Computes bias lines, one per entry of the parameter: the percentage gap between each item's
 * close and the moving average of mBIASs[i] closes starting at that item. mLineMap holds the bias
 * values and mBIAS_Info_Map holds the matching averages. The incremental paths need those averages
 * because each new average is rolled from a neighbouring one. setConvertReady chooses among a full
 * rebuild, appending averages for new history, inserting them at the front for new realtime items,
 * and rebuilding any line whose period changed. Lines with a changed period are skipped by the
 * incremental paths and rebuilt by convertBiasLine, which relies on mLastParam being copied only
 * afterwards.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.ta.param.TAParam_Bias;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BiasDataConverter extends ReconvertBaseConverter {
    private static final Logger logger = LoggerFactory.getLogger(BiasDataConverter.class);

    /**
     * One map per line, each holding three lists under keys 0 to 2; line i reads and writes only
     * the list under key i.
     */
    protected HashMap[] mBIAS_Info_Map = null;
    protected int INDEX_MA0 = 0;
    protected int INDEX_MA1 = 1;
    protected int INDEX_MA2 = 2;

    @Override
    public boolean setConvertReady() {
        if (!isReady()) {
            return false;
        }

        // Built before super.setConvertReady, and only when absent, so the stored averages persist
        // between calls until reset.
        initBiasInfoMap();

        super.setConvertReady();

        // 取得轉換用資料
        // 尚未轉換過，或即時資料由無變有時，全部重新計算
        if ((0 == mLastConvertRTItemCount) && (0 == mLastConvertHistItemCount)
                || (!mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()) /*資料由無變有時重新取*/) {

            // 計算 MAValue
            fullConvertBias();

            mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            boolean isExitInDB = mKLineInfo.isRTInfoExistInDB();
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

            return true;
        }

        // 歷史資料更新
        int historyCount = mKLineInfo.getHistItems().size();
        if (historyCount > mLastConvertHistItemCount) {
            convertNewHistory();
            mLastConvertHistItemCount = historyCount;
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

        //參數改變，重新計算有變動的線段
        boolean isParamChanged = false;
        // isLineChanged still compares against the previous parameter here, so a line whose period
        // changed is rebuilt in full after convertNewHistory and convertNewRealtime skipped it.
        if (mLastParam != null) {
            int lineCount = mParam.getLineCount();
            for (int i = 0; i < lineCount; i++) {
                if (true == isLineChanged(i)) {
                    convertBiasLine(i);
                    isParamChanged = true;
                }
            }
        }

        // Must follow the loop above: copying earlier would make isLineChanged report false, and
        // changed lines would keep averages of the old period.
        mLastParam = mParam.copy();
        // 紀錄資料更新的區間
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
        // 參數修改
        if (isParamChanged) {
            // A period change alters whole lines, so the update range widens to every item and the
            // realtime range is dropped.
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;

            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
        }

        mbIsConvertReady = true;
        return true;
    }

    private boolean fullConvertBias() {
        TAParam_Bias param = (TAParam_Bias) mParam;
        int srcArraySize = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> kLineItems = mKLineInfo.getObjects();
        Double biasCur;
        Double biasVal;
        final double defaultValue = 0;
        int lastIndex;

        int lineCount = param.getLineCount();
        for (int i = 0; i < lineCount; i++) {
            int freq = param.mBIASs[i];

            // A non-positive period stops the whole conversion with false, leaving the remaining
            // lines as they were.
            if (0 >= freq) {
                return false;
            }

            // A line with fewer items than its period keeps its previous contents; unlike in
            // convertBiasLine, it is not cleared.
            if (srcArraySize >= freq) {
                ArrayList arrayBias = mLineMap.get(i);
                ArrayList arrayMaVal = (ArrayList) mBIAS_Info_Map[i].get(i);
                arrayBias.clear();
                arrayMaVal.clear();
                // Both lists were just cleared, so index is 0 and the loop fills every window
                // start from 0 to srcArraySize - freq.
                int index = arrayMaVal.size();

                int totalIndex = srcArraySize - freq + 1 - index;
                lastIndex = index + totalIndex;

                for (int j = index; j < lastIndex; j++) {
                    // 計算MA
                    biasCur = 0.0;
                    // Slot 0 sums its window directly; later slots roll from the previous average,
                    // dropping close j-1 and adding close j+freq-1. E.g. freq 3, closes 10, 11,
                    // 12, 13: average 11, then 11 - (10 - 13) / 3 = 12.
                    if (j == 0) {
                        biasCur = calculateAverage(freq, kLineItems, j);
                    } else {
                        biasCur = calculateNextAverage(freq, (Double) arrayMaVal.get(j - 1),
                                kLineItems.get(j - 1).mClose, kLineItems.get(j + freq - 1).mClose);
                        // Rolled averages below 1e-7 are forced to the default 0.
                        if (biasCur < 0.0000001) {
                            biasCur = defaultValue;
                        }
                    }

                    arrayMaVal.add(biasCur);
                    // A zero average has no defined percentage, so INVALID_VALUE is stored;
                    // otherwise bias = (close - average) * 100 / average, e.g. close 10 against 11
                    // gives about -9.09.
                    if (defaultValue == biasCur.doubleValue()) {
                        arrayBias.add(DataConstants.INVALID_VALUE);
                    } else {
                        biasVal = ((kLineItems.get(j).mClose - biasCur) * 100.0) / biasCur;
                        arrayBias.add(biasVal);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Rebuilds one line and its averages from scratch with the same loop as fullConvertBias, for
     * lines whose period changed. An index outside the line count or a non-positive period returns
     * false with nothing changed.
     */
    private boolean convertBiasLine(int index) {
        TAParam_Bias param = (TAParam_Bias) mParam;
        int srcArraySize = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> kLineItems = mKLineInfo.getObjects();
        Double biasCur;
        Double biasVal;
        final double defaultValue = 0;
        int lastIndex;

        int lineCount = param.getLineCount();
        if (index < 0 || index >= lineCount) {
            return false;
        }

        int freq = param.mBIASs[index];
        if (0 >= freq) {
            return false;
        }

        // Too few items for one average: the line is emptied and this is not treated as an error.
        if (srcArraySize < freq) {
            mLineMap.get(index).clear();
            ((ArrayList) mBIAS_Info_Map[index].get(index)).clear();
            return true;
        }

        ArrayList arrayBias = mLineMap.get(index);
        ArrayList arrayMaVal = (ArrayList) mBIAS_Info_Map[index].get(index);
        arrayBias.clear();
        arrayMaVal.clear();
        // maxIndex is 0 after the clear, so every window start is recomputed.
        int maxIndex = arrayMaVal.size();

        int totalIndex = srcArraySize - freq + 1 - maxIndex;
        lastIndex = maxIndex + totalIndex;

        for (int j = maxIndex; j < lastIndex; j++) {
            // 計算MA
            biasCur = 0.0;
            if (j == 0) {
                biasCur = calculateAverage(freq, kLineItems, j);
            } else {
                biasCur = calculateNextAverage(freq, (Double) arrayMaVal.get(j - 1),
                        kLineItems.get(j - 1).mClose, kLineItems.get(j + freq - 1).mClose);
                if (biasCur < 0.0000001) {
                    biasCur = defaultValue;
                }
            }

            arrayMaVal.add(biasCur);
            if (defaultValue == biasCur.doubleValue()) {
                arrayBias.add(DataConstants.INVALID_VALUE);
            } else {
                biasVal = ((kLineItems.get(j).mClose - biasCur) * 100.0) / biasCur;
                arrayBias.add(biasVal);
            }
        }

        return true;
    }

    private boolean convertNewHistory() {
        TAParam_Bias param = (TAParam_Bias) mParam;
        int currItemCount = mKLineInfo.getObjectCount();
        // newCount is the total item count minus the realtime items, i.e. the history items.
        int newCount = currItemCount - mKLineInfo.getRTItemCount();
        ArrayList<KLineItem> kLineItems = mKLineInfo.getObjects();
        Double biasCur;
        Double biasVal;
        final double defaultValue = 0;
        int maxHistoricalIndex;
        int lastIndex;

        int lineCount = param.getLineCount();
        for (int i = 0; i < lineCount; i++) {

            if (true == isLineChanged(i)) {
                // 此線重新計算
                continue;
            }

            int freq = param.mBIASs[i];
            if (0 >= freq) {
                return false;
            }

            // Skipped when history holds fewer items than the period.
            if (newCount < freq) {
                continue;
            }

            ArrayList arrayBias = mLineMap.get(i);
            ArrayList arrayMaVal = (ArrayList) mBIAS_Info_Map[i].get(i);

            // The loop runs from the current average count up to currItemCount - freq, appending
            // one average per new window start; e.g. 20 items, 2 realtime, freq 5, 14 averages:
            // count 12, totalIndex 2, lastIndex 16, so slots 14 and 15 are added.
            int startIndex = mKLineInfo.getRTItemCount();
            maxHistoricalIndex = arrayMaVal.size();

            int count = maxHistoricalIndex - startIndex;
            int totalIndex = newCount - count - freq + 1;
            lastIndex = startIndex + count + totalIndex;

            for (int j = startIndex + count; j < lastIndex; j++) {
                // 計算MA
                biasCur = 0.0;
                if (j == 0) {
                    biasCur = calculateAverage(freq, kLineItems, j);
                } else {
                    // Each appended average rolls from the last stored one, so the list must
                    // already end at slot j - 1.
                    biasCur = calculateNextAverage(freq, (Double) arrayMaVal.get(j - 1),
                            kLineItems.get(j - 1).mClose, kLineItems.get(j + freq - 1).mClose);
                    if (biasCur < 0.0000001) {
                        biasCur = defaultValue;
                    }
                }

                arrayMaVal.add(biasCur);
                if (defaultValue == biasCur) {
                    arrayBias.add(DataConstants.INVALID_VALUE);
                } else {
                    biasVal = ((kLineItems.get(j).mClose - biasCur) * 100.0) / biasCur;
                    arrayBias.add(biasVal);
                }
            }

        }

        return true;
    }

    private boolean convertNewRealtime() {
        int RTStart = mKLineInfo.getRTUpdateStart();
        int RTEnd = mKLineInfo.getRTUpdateEnd();
        if ((-1 == RTStart) || (-1 == RTEnd)) {
            return true;
        }

        TAParam_Bias param = (TAParam_Bias) mParam;
        int historyCount = mKLineInfo.getObjectCount();
        // Realtime items added since the last convert; this many zero slots go in at the front of
        // both lists of each line being refreshed.
        int newCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
        ArrayList<KLineItem> kLineItems = mKLineInfo.getObjects();
        Double biasCur;

        int lineCount = param.getLineCount();
        for (int i = 0; i < lineCount; i++) {

            if (true == isLineChanged(i)) {
                // 此線重新計算
                continue;
            }

            int freq = param.mBIASs[i];
            if (0 >= freq) {
                return false;
            }

            // Skipped when the total item count is below the period.
            if (historyCount < freq) {
                continue;
            }

            ArrayList arrayMas = mLineMap.get(i);
            ArrayList arrayMaVal = (ArrayList) mBIAS_Info_Map[i].get(i);

            for (int count = 0; count < newCount; count++) {
                arrayMas.add(0, 0.0);
                arrayMaVal.add(0, 0.0);
            }

            // Starts one slot past RTEnd, capped at the last slot, and walks toward index 0 so
            // each rolling step reads a freshly computed average at j + 1.
            int start = RTEnd + 1;
            if (start >= arrayMaVal.size()) {
                start = arrayMaVal.size() - 1;
            }
            for (int j = start; j >= RTStart; j--) {
                biasCur = 0.0;
                // The last slot has no following average and is summed directly; the others roll
                // from j + 1, dropping close j+freq and adding close j. E.g. freq 3, closes 14,
                // 13, 12, 11 from index 0: the average at 1 is 12, and at 0 it is 12 - (11 - 14) /
                // 3 = 13.
                if (j + 1 >= arrayMaVal.size()) {
                    biasCur = calculateAverage(freq, kLineItems, j);
                } else {
                    biasCur = calculateNextAverage(freq, (Double) arrayMaVal.get(j + 1),
                            kLineItems.get(j + freq).mClose, kLineItems.get(j).mClose);
                }

                // Unlike the history paths, the 1e-7 floor here also applies to directly summed
                // averages.
                if (biasCur < 0.0000001) {
                    biasCur = 0.0;
                }

                // Each slot is replaced in place in both lists, keeping averages and bias values
                // aligned by index.
                arrayMaVal.remove(j);
                arrayMaVal.add(j, biasCur);

                arrayMas.remove(j);
                if (0.0 == biasCur) {
                    arrayMas.add(j, DataConstants.INVALID_VALUE);
                } else {
                    Double biasVal = ((kLineItems.get(j).mClose - biasCur) * 100.0) / biasCur;
                    arrayMas.add(j, biasVal);
                }
            }
        }

        return true;
    }

    /**
     * 計算平均值
     *
     * @param maFreq:         平均區間（參數）
     * @param J:              當前recode在原始資料（KLine）裡的index, 要支援提供此項
     */
    public Double calculateAverage(int maFreq, ArrayList<KLineItem> srcArray, int J) {
        // 參數檢查
        if ((null == srcArray) || (0 == srcArray.size())) {
            logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }
        int srcArraySize = srcArray.size();
        if (0 >= maFreq) {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }

        int startIndex = J; // 當前recode在原始資料（KLine）裡的index
        int endIndex = startIndex + maFreq;
        // The window covers J to J + maFreq - 1 and must fit inside srcArray; each failed check
        // returns ERROR_VALUE instead of throwing.
        if (endIndex > srcArraySize) {
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double Sum = 0.0;
        // maFreq 個收盤價總和
        for (int index = startIndex; index < endIndex; index++) {
            Sum += srcArray.get(index).mClose;
        }
        // E.g. closes 10, 11, 12 with maFreq 3 give 33 / 3 = 11.
        return Sum / maFreq;
    }

    /**
     * 計算下一筆平均值
     *
     * @param maFreq:          平均區間（參數）
     * @param currentAverages: 目前平均值（計算完畢）
     * @param yFront:          選定歷史日期的前一天收盤價
     * @param yCurrent:        選定歷史日期的當天收盤價
     */
    public Double calculateNextAverage(int maFreq, Double currentAverages, Double yFront, Double yCurrent) {
        // Rolls the average one step in constant time by removing yFront's share and adding
        // yCurrent's; e.g. 11 - (10 - 13) / 3 = 12.
        return currentAverages - ((yFront - yCurrent) / maFreq);
    }

    /**
     * With no previous parameter every line counts as changed; otherwise only the period at index
     * is compared.
     */
    protected boolean isLineChanged(int index) {
        if (mLastParam == null) {
            return true;
        }

        TAParam_Bias param = (TAParam_Bias) mParam;
        TAParam_Bias lastParam = (TAParam_Bias) mLastParam;

        return (param.mBIASs[index] != lastParam.mBIASs[index]);
    }

    private void initBiasInfoMap() {
        if (null == mBIAS_Info_Map) {
            // Sized by the line count when first built; reset discards it, so the next
            // setConvertReady builds it again.
            int lineCount = mParam.getLineCount();
            mBIAS_Info_Map = new HashMap[lineCount];
            for (int i = 0; i < lineCount; i++) {
                HashMap map = new HashMap();
                for (int j = INDEX_MA0; j <= INDEX_MA2; j++) {
                    ArrayList maVal = new ArrayList();
                    map.put(j, maVal);
                }
                mBIAS_Info_Map[i] = map;
            }
        }
    }

    @Override
    public void reset() {
        // Clears and removes every list before nulling the array, then calls super.reset().
        if (null != mBIAS_Info_Map) {
            int lineCount = mParam.getLineCount();

            for (int i = 0; i < lineCount; i++) {
                for (int j = INDEX_MA0; j <= INDEX_MA2; j++) {
                    ArrayList maVal = (ArrayList) mBIAS_Info_Map[i].get(j);
                    maVal.clear();
                }

                for (int j = INDEX_MA0; j <= INDEX_MA2; j++) {
                    mBIAS_Info_Map[i].remove(j);
                }
            }

            for (int i = 0; i < lineCount; i++) {
                mBIAS_Info_Map[i] = null;
            }

            mBIAS_Info_Map = null;
        }
        super.reset();
    }

}
