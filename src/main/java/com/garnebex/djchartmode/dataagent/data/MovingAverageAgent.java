/*
 * Keeps one list of moving-average values per configured period in mLineMap and updates it each
 * time setConvertReady runs. Entry j of a line averages the closes of bars j through j+period-1 of
 * mKLineInfo.getObjects(), so a line has period-1 fewer entries than there are bars.
 * setConvertReady chooses between a full rebuild (calculateAllMA), extending the tail for new
 * history bars (calculateAppended), redoing the real-time range at the front (updateRTItems) and
 * rebuilding single lines whose period changed (calculateLine). isPeriodChanged compares mParam
 * with the copy in mLastParam, so that copy is refreshed only after the incremental steps.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcoreview.ta.param.TAParam_MA;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovingAverageAgent extends ReconvertBaseConverter {
    private static final Logger logger = LoggerFactory.getLogger(MovingAverageAgent.class);

    /*****
     * 作為正式準備資料進入點，先準備好資料再透過 getter 等取得可顯示的結果.
     */
    @Override
    public boolean setConvertReady() {

        // Nothing is computed until the base class reports ready; the stored lines and counters
        // are left untouched and false is returned.
        if (!isReady()) {
            return false;
        }


        super.setConvertReady();

        //第一次計算
        if (mLastConvertRTItemCount == 0 && mLastConvertHistItemCount == 0
                || true != mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()) {
            // Reached when both saved counts are zero, or when real-time data was not in the
            // database last time but is now; since && binds tighter than ||, either case alone
            // rebuilds every line.
            calculateAllMA();


            //記錄轉換資料的筆數，用來保留重新轉換的來源資訊
            mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            boolean bRTExist = mKLineInfo.isRTInfoExistInDB();
            if (true == bRTExist) {
                //即時資料筆數認為是 0，在判斷是否需要轉換時使用
                mLastConvertRTItemCount = 0;
            }
            mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
            //資料準備完成
            mbIsConvertReady = true;
            mLastConvertRTExistInDB = bRTExist;

            //複製參數
            mLastParam = mParam.copy();

            //記錄更新資料的範圍
            mHistUpdateIndex_Start = 0;
            // The whole bar range is marked for redraw, and -1 for both real-time bounds means
            // there is no separate real-time range.
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
            return true;
        }

        //歷史資料有新增，往後補算
        int nHistItemCount = mKLineInfo.getHistItems().size();

        // calculateAppended skips lines whose period changed, so it must run before mLastParam is
        // replaced below; those lines are rebuilt afterwards by calculateLine.
        if (nHistItemCount > mLastConvertHistItemCount) {
            calculateAppended();
            mLastConvertHistItemCount = nHistItemCount;
        }

        //檢查即時資料
        if (true != mLastConvertRTExistInDB) {
            int nRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
            int nRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
            if (-1 != nRTUpdateIndex_Start && -1 != nRTUpdateIndex_End) {
                updateRTItems();
                // The saved count is refreshed only after updateRTItems, which uses the previous
                // count to know how many front entries to pad.
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        //計算參數有變動的線
        boolean bPeriodChange = false;
        // With no saved parameters the per-line comparison is skipped; isPeriodChanged would
        // otherwise report every line as changed.
        if (mLastParam != null) {
            int nLineCount = mParam.getLineCount();
            for (int i = 0; i < nLineCount; i++) {
                if (true == isPeriodChanged(i)) {
                    calculateLine(i);
                    bPeriodChange = true;
                }
            }
        }


        //複製參數
        mLastParam = mParam.copy();

        //是否所有歷史資料都需要重畫？
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        //是否所有即時資料都需要重畫？
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
        //只要一條線重畫就需要全部重畫
        if (true == bPeriodChange) {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
        }

        //資料準備完成
        mbIsConvertReady = true;
        return true;
    }

    /**
     * 計算所有的ma線
     */
    private boolean calculateAllMA() {
        // Rebuilds every line from scratch; mLineMap must already hold a list for each line index,
        // since get(i) is used without a null check.
        TAParam_MA ma_param = (TAParam_MA) mParam;
        int nSrcCount = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();
        int nLineCount = ma_param.getLineCount();
        for (int i = 0; i < nLineCount; i++) {
            int nMAFreq = ma_param.m_periods[i];
            // A non-positive period stops the rebuild and returns false; lines already processed
            // keep their new values and later lines keep their old ones.
            if (nMAFreq <= 0) {
                return false;
            }
            // With fewer bars than the period no average exists; the line is skipped without being
            // cleared, whereas calculateLine empties it in that case.
            if (nSrcCount < nMAFreq) {
                continue;
            }
            ArrayList<Double> dst_array = mLineMap.get(i);

            dst_array.clear();

            //重算所有MA線資料
            int nStartIndex = dst_array.size();

            // The list was just cleared, so the start index is 0 and the count equals the number
            // of full windows: for 4 bars and period 2 that is 4 - 0 - 2 + 1 = 3 entries.
            int first_index = nSrcCount - nStartIndex - nMAFreq + 1;

            for (int j = nStartIndex; j < nStartIndex + first_index; j++) {
                Double ma = null;
                // Only entry 0 is averaged directly; each later entry slides the window one bar by
                // dropping close j-1 and adding close j+period-1. With closes 10, 12, 14, 16 and
                // period 2 this gives 11, then 11 - (10 - 14) / 2 = 13, then 15.
                if (j == 0) {
                    //計算第一根MA線的數據需要從平均得來
                    ma = calculateAverage(nMAFreq, srcArray, j);
                } else {
                    //計算後續的MA線資料可推算得來
                    ma = calculateNextMA(nMAFreq,
                            dst_array.get(j - 1),
                            srcArray.get(j - 1).mClose,
                            srcArray.get(j + nMAFreq - 1).mClose);
                }
                if (ma != null) {
                    dst_array.add(ma);
                }
            }
        }
        return true;
    }

    /**
     * 計算指定的ma線
     */
    private boolean calculateLine(int index) {
        // Rebuilds one line with the same sliding-window steps as calculateAllMA; setConvertReady
        // calls it for each line whose period changed.
        TAParam_MA ma_param = (TAParam_MA) mParam;
        int nSrcCount = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();
        int nLineCount = ma_param.getLineCount();
        int i = index;
        // An index outside the configured line count, or a non-positive period, returns false
        // without touching any line.
        if (index < 0 || index >= nLineCount) {
            return false;
        }
        {
            int nMAFreq = ma_param.m_periods[i];
            if (nMAFreq <= 0) {
                return false;
            }
            // Too few bars for the new period leaves the line empty and still counts as success,
            // so no values from the old period remain.
            if (nSrcCount < nMAFreq) {
                mLineMap.get(i).clear();
                return true;
            }
            ArrayList<Double> dst_array = mLineMap.get(i);

            dst_array.clear();

            //重算所有MA線資料
            int nStartIndex = dst_array.size();

            //經計算技術線所需要使用的資料實際上會是原來的資料減去計算技術線的起始 index 之後的數字減去 period 再加 1
            int nEndIndex = nSrcCount - nStartIndex - nMAFreq + 1;

            for (int j = nStartIndex; j < nStartIndex + nEndIndex; j++) {
                Double ma = null;
                if (j == 0) {
                    //計算第一根MA線的數據需要從平均得來
                    ma = calculateAverage(nMAFreq, srcArray, j);
                } else {
                    //計算後續的MA線資料可推算得來
                    ma = calculateNextMA(nMAFreq,
                            dst_array.get(j - 1),
                            srcArray.get(j - 1).mClose,
                            srcArray.get(j + nMAFreq - 1).mClose);
                }
                if (ma != null) {
                    dst_array.add(ma);
                }
            }
        }
        return true;
    }


    /**
     * 將後面歷史分鐘K補資料用.
     */
    private boolean calculateAppended() {
        // Extends each unchanged line at its tail for history bars added since the last
        // conversion; history bars follow the real-time bars in getObjects(), so their count is
        // the total minus the real-time count.
        TAParam_MA ma_param = (TAParam_MA) mParam;
        int nKLineSrcCount = mKLineInfo.getObjectCount();
        int nKLineHistCount = nKLineSrcCount - mKLineInfo.getRTItemCount();
        ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();
        int nLineCount = ma_param.getLineCount();
        for (int i = 0; i < nLineCount; i++) {
            //參數有改變的不能附加補資料程序
            if (true == isPeriodChanged(i)) {
                continue;
            }

            int nMAFreq = ma_param.m_periods[i];
            if (nMAFreq <= 0) {
                return false;
            }
            if (nKLineHistCount < nMAFreq) {
                //資料不足，無法計算 MA
                continue;
            }
            ArrayList<Double> dst_array = mLineMap.get(i);

            int nOffsetIndex = mKLineInfo.getRTItemCount();

            // The line holds the windows starting at each real-time bar plus the history windows
            // already computed; subtracting the real-time offset leaves the history part. Example
            // with no real-time bars, history grown from 5 to 7 and period 3: the line had 3
            // entries, 7 - 3 = 4 bars are unhandled, 4 - 3 + 1 = 2 new windows, so j runs 3 and 4
            // and the line ends with 5 = 7 - 3 + 1 entries.
            int nExistHistCount = dst_array.size() - nOffsetIndex;
            int nUnhandleItemCount = nKLineHistCount - nExistHistCount;

            //實際可算的數量
            int nCanTechCalItemCount = nUnhandleItemCount - nMAFreq + 1;

            //重新計算這次需要處理的資料
            for (int j = nExistHistCount + nOffsetIndex; j < nExistHistCount + nOffsetIndex + nCanTechCalItemCount; j++) {
                Double ma = null;
                // Index 0 is reached only when the line is still empty, so that first window is
                // averaged directly; otherwise each new entry is derived from the one before it.
                if (j == 0) {
                    //計算第一根MA線的數據需要從平均得來
                    ma = calculateAverage(nMAFreq, srcArray, j);
                } else {
                    //計算後續的MA線資料可推算得來
                    ma = calculateNextMA(
                            nMAFreq,
                            dst_array.get(j - 1),
                            srcArray.get(j - 1).mClose,
                            srcArray.get(j + nMAFreq - 1).mClose
                    );
                }
                if (ma != null) {
                    dst_array.add(ma);
                }
            }
        }
        return true;
    }

    /**
     * 處理即時資料有變動的狀況
     */
    private boolean updateRTItems() {
        // Recomputes the real-time update range of each unchanged line in place, walking from past
        // the range end toward the front.
        int nRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        int nRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
        if (-1 == nRTUpdateIndex_Start || -1 == nRTUpdateIndex_End) {
            //沒有即時資料要回補
            return true;
        }

        TAParam_MA ma_param = (TAParam_MA) mParam;

        //重新算即時資料
        int nSrcCount = mKLineInfo.getObjectCount();

        // New real-time bars enter at the front of getObjects(), so this difference is how many
        // padding entries each line needs before indices line up again; zero or a negative value
        // adds none.
        int nNeedAddItemCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
        ArrayList<KLineItem> srcArray = mKLineInfo.getObjects();
        int nLineCount = ma_param.getLineCount();
        for (int i = 0; i < nLineCount; i++) {
            //參數有改變的需要全算
            if (true == isPeriodChanged(i)) {
                continue;
            }

            int nMAFreq = ma_param.m_periods[i];
            if (nMAFreq <= 0) {
                return false;
            }
            if (nSrcCount < nMAFreq) {
                //資料不足，無法計算 MA
                continue;
            }

            ArrayList<Double> dst_array = mLineMap.get(i);

            //前面先補 0
            for (int n = 0; n < nNeedAddItemCount; n++) {
                dst_array.add(0, Double.valueOf(0.0));
            }

            //從更新範圍的尾端往前重算
            int nStartIndex = Math.min(nRTUpdateIndex_End + 1, dst_array.size() - 1);

            //直接將資料計算處理
            for (int j = nStartIndex; j >= nRTUpdateIndex_Start; j--) {
                Double ma = null;
                // Only the last entry has no successor, so it is averaged directly. Otherwise
                // entry j+1 covers closes j+1..j+period; dropping close j+period and adding close
                // j gives entry j's window j..j+period-1.
                if (j + 1 >= dst_array.size()) {
                    //計算第一根MA線的數據需要從平均得來
                    ma = calculateAverage(nMAFreq, srcArray, j);
                } else {
                    //計算後續的MA線資料可推算得來
                    ma = calculateNextMA(
                            nMAFreq,
                            dst_array.get(j + 1),
                            srcArray.get(j + nMAFreq).mClose,
                            srcArray.get(j).mClose
                    );
                }
                //remove 代表放在原來的 index，add 代表放在原來的 index 之前
                dst_array.remove(j);
                if (ma != null) {
                    dst_array.add(j, ma);
                } else {
                    // A null result is stored as DataConstants.INVALID_VALUE so the line keeps
                    // exactly one entry at index j.
                    dst_array.add(j, DataConstants.INVALID_VALUE);
                }
            }
        }
        return true;
    }


    /**
     * 計算平均
     */
    public Double calculateAverage(int maFreq, ArrayList<KLineItem> srcArray, int startIndex) {
        // Returns ERROR_VALUE for a null or empty list, a non-positive period, or a window running
        // past the end; otherwise the plain mean of closes startIndex..startIndex+maFreq-1, e.g.
        // closes 10, 12, 14 with period 3 from index 0 give 12.
        if (srcArray == null || srcArray.size() == 0) {
            logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }
        int nSize = srcArray.size();
        if (maFreq <= 0) {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }
        if (startIndex + maFreq > nSize) {
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }
        Double total = 0d;
        for (int i = startIndex; i < startIndex + maFreq; i++) {
            total += srcArray.get(i).mClose;
        }
        return total / maFreq;
    }

    /**
     * 由相鄰的 MA 推算下一筆 MA：lastMA - (移出的收盤價 lastClose - 移入的收盤價 newClose) / maFreq
     */
    public Double calculateNextMA(int maFreq, Double lastMA, Double lastClose, Double newClose) {
        // Example: a previous average of 20 over closes 18 and 22, with 18 leaving and 26 entering
        // at period 2, gives 20 - (18 - 26) / 2 = 24, the mean of 22 and 26.
        return lastMA - (lastClose - newClose) / maFreq;
    }

    /**
     * 判斷點數是否有改變
     */
    protected boolean isPeriodChanged(int line) {
        // With no saved parameters every line counts as changed, so calculateAppended and
        // updateRTItems skip all lines. Both parameter objects are cast to TAParam_MA and indexed
        // by line, so line must lie within both period arrays.
        if (mLastParam == null) {
            return true;
        }
        TAParam_MA cur = (TAParam_MA) mParam;
        TAParam_MA last = (TAParam_MA) mLastParam;
        if (cur.m_periods[line] != last.m_periods[line]) {
            return true;
        }
        return false;
    }

}
