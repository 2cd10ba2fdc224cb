/*
 * Computes the three Alligator lines from bar midpoints ((high + low) / 2). Each line is a
 * smoothed moving average of the midpoints, shifted by a fixed number of positions into a plot
 * list in mLineMap. setConvertReady chooses between a full rebuild (convertAll, then fullConvert)
 * and an in-place real-time patch (convertRTPart). It then stores the bar counts and update ranges
 * that the next call compares against. mMP holds the midpoints and mAlligator_Info_Map holds each
 * line's unshifted smoothed series; both persist between calls, so the real-time patch relies on
 * them still lining up with the bar list from the previous conversion.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_Aligator;

import java.util.ArrayList;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 鰐魚指標(Alligator)相關的資料轉換類別
 */
public class AlligatorAgent extends ReconvertBaseConverter {

    private static final Logger logger = LoggerFactory.getLogger(AlligatorAgent.class);

    /** 記錄中間價格(High + Low)/2 */
    protected ArrayList<Double> mMP;

    /** 暫存計算完第二次(SMMA)的Alligator結果(下順序為Jaw、Teeth、Lip) */
    protected HashMap mAlligator_Info_Map;

    /** 求 Alligator 時，暫存中間值的 HashMap key 值 */
    protected int SMOOTHING_INDEX_JAW;
    protected int SMOOTHING_INDEX_TEETH;
    protected int SMOOTHING_INDEX_LIP;

    /** 求Alligator第二次時，與 SMMA 平均的係數值 */
    protected int FREQ_JAW;
    protected int FREQ_TEETH;
    protected int FREQ_LIP;

    /** Alligator 第三次時，位移的天數 */
    protected int GETDAYS_JAW;
    protected int GETDAYS_TEETH;
    protected int GETDAYS_LIP;

    /**
     * Field initializers run before the constructor body, while these int fields are still 0, so
     * these three arrays start out holding only zeros.
     */
    protected int SMOOTHING_ARRAY[] = { SMOOTHING_INDEX_JAW, SMOOTHING_INDEX_TEETH, SMOOTHING_INDEX_LIP };
    protected int FREQ_ARRAY[] = { FREQ_JAW, FREQ_TEETH, FREQ_LIP };
    protected int GETDAYS_ARRAY[] = { GETDAYS_JAW, GETDAYS_TEETH, GETDAYS_LIP };

    /**
     * Line i (0, 1, 2) uses smoothing period FREQ_ARRAY[i] (13, 8, 5) and shift GETDAYS_ARRAY[i]
     * (8, 5, 3). Only three entries exist, so the parameter's line count must not exceed three, or
     * the loops in fullConvert and convertRTPart index past these arrays.
     */
    public AlligatorAgent() {
        mAlligator_Info_Map = null;

        mMP = new ArrayList<Double>();

        /** 求 Alligator 時，暫存中間值的 HashMap key 值 */
        SMOOTHING_INDEX_JAW = 0;
        SMOOTHING_INDEX_TEETH = 1;
        SMOOTHING_INDEX_LIP = 2;

        /** 求Alligator第二次時，與 SMMA 平均的係數值 */
        FREQ_JAW = 13;
        FREQ_TEETH = 8;
        FREQ_LIP = 5;

        /** Alligator 第三次時，位移的天數。*/
        GETDAYS_JAW = 8;
        GETDAYS_TEETH = 5;
        GETDAYS_LIP = 3;

        // Must come after the assignments above; rebuilding the arrays here is what replaces the
        // zeros captured by the field initializers.
        SMOOTHING_ARRAY = new int[] {SMOOTHING_INDEX_JAW, SMOOTHING_INDEX_TEETH,
                SMOOTHING_INDEX_LIP};
        FREQ_ARRAY = new int[]{FREQ_JAW, FREQ_TEETH, FREQ_LIP};
        GETDAYS_ARRAY = new int[] {GETDAYS_JAW, GETDAYS_TEETH, GETDAYS_LIP};

    }

    /**
     * Returns false only when the base reports not ready; otherwise returns true. A full rebuild
     * happens on the first conversion (both stored counts 0), when real-time bars have newly
     * appeared in the database, or whenever the history count has grown. Any other call only
     * patches the real-time range.
     */
    @Override
    public boolean setConvertReady()
    {
        if (false == isReady()) {
            return false;
        }

        // Must run before any conversion so that fullConvert and convertRTPart find one list per
        // line in mAlligator_Info_Map.
        initAlligatorMap();

        super.setConvertReady();

        if ((0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) ||
                (mLastConvertRTExistInDB == false && true == mKLineInfo.isRTInfoExistInDB())) {
            convertAll();
            return true;
        }

        // 歷史資料有更新，全部重新計算
        if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCount) {
            convertAll();
            return true;
        }

        // The patch runs only while the real-time bars were not in the database at the last
        // conversion. Storing the real-time count afterwards means the next call pads only bars
        // that arrive after this one.
        if (!mLastConvertRTExistInDB) {
            // 即時，從上次轉換的最後即時資料開始計算到最後
            int rtstart = mKLineInfo.getRTUpdateStart();
            int rtend = mKLineInfo.getRTUpdateEnd();
            if (-1 != rtstart && -1 != rtend) {
                convertRTPart();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        // After a patch, records the parameters and the bar list's current update ranges;
        // convertAll sets its own values instead.
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        mbIsConvertReady = true;

        return true;
    }

    /**
     * When real-time bars are already in the database, the stored real-time count becomes 0 and
     * mLastConvertRTExistInDB becomes true, which disables the real-time patch in setConvertReady.
     * The update range then marks the whole bar list as history and no real-time range (-1).
     */
    private void convertAll()
    {
        fullConvert();

        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bExist = mKLineInfo.isRTInfoExistInDB();
        if (true == bExist)
            mLastConvertRTItemCount = 0;
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();

        mbIsConvertReady = true;

        mLastConvertRTExistInDB = bExist;

        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    /**
     * Returns false when the bar list is empty (prepareMidPrices rejects nEnd = -1) or a period is
     * negative. A line whose period exceeds the bar count is skipped, and its lists keep whatever
     * they held before.
     */
    private boolean fullConvert() {
        TAParam_Aligator mTAParam_Aligator = ((TAParam_Aligator)  mParam);

        int nKLineSize = mKLineInfo.getObjectCount();

        int nFreq = 0;

        /** 求Alligator第二次移動平均值 */
        ArrayList<Double> arAlligatorData_JAW;
        ArrayList<Double> arrPlotValue;

        int nArraySize = 0;

        // 1.計算每一筆K線資料的中間值
        mMP.clear();
        // The midpoints are appended after the clear, so mMP ends with one entry per bar,
        // index-aligned with mKLineInfo.getObjects().
        if(!this.prepareMidPrices(0, nKLineSize-1)) {
            return false;
        }

        int nlineCount = mTAParam_Aligator.getLineCount();

        for (int i = 0; i < nlineCount; i++) {
            nFreq = FREQ_ARRAY[i];

            if(nFreq < 0) {
                logger.debug("fullConvert, param error : nFreq = {}", nFreq);
                return false;
            }
            if (nKLineSize < nFreq) continue;

            arAlligatorData_JAW = (ArrayList<Double>)mAlligator_Info_Map.get(i);
            arAlligatorData_JAW.clear();
            // smoothFull prepends, so the list is cleared first; it ends with the same length as
            // mMP.
            smoothFull(mMP, arAlligatorData_JAW, nFreq, 0, mMP.size()-1);

            arrPlotValue = (ArrayList<Double>) mLineMap.get(i);
            arrPlotValue.clear();

            int nGetDays = GETDAYS_ARRAY[i];

            nArraySize = arAlligatorData_JAW.size();

            // Example with 30 smoothed values, period 13 and shift 8: nStartPos is 9, and the loop
            // fills plot[0..9] with smoothed[8..17], so plot[j] = smoothed[j + nGetDays]. The last
            // nFreq - 1 smoothed values (18..29 here) are never plotted.
            int nStartPos = (arAlligatorData_JAW.size() - FREQ_ARRAY[i] - nGetDays);
            // Fewer than nFreq + nGetDays values would make nStartPos negative, so the plot list
            // stays empty after its clear.
            if (nArraySize < nFreq + nGetDays)
                continue;

            for (int j = nStartPos; j >= 0; j--) {
                int index = j + nGetDays;
                if(index >= 0 && index < nArraySize)
                    arrPlotValue.add(0, arAlligatorData_JAW.get(index));
            }
        }

        return true;
    }

    /**
     * Patches only the real-time range: it prepends placeholders for new bars, rewrites their
     * midpoints, re-smooths from one position past nRTEnd down to nRTStart, and rewrites the same
     * plot positions. It falls back to fullConvert when a smoothed list does not match mMP in
     * length.
     */
    private boolean convertRTPart() {
        // 即時，從上次轉換的最後即時資料開始計算到最後
        int nRTStart = mKLineInfo.getRTUpdateStart();
        int nRTEnd = mKLineInfo.getRTUpdateEnd();
        if (-1 == nRTStart || -1 == nRTEnd) // 沒有即時資料
            return true;

        TAParam_Aligator mTAParam_Aligator = ((TAParam_Aligator)  mParam);

        int nKLineSize = mKLineInfo.getObjectCount();

        int nFreq = 0;

        /** 求Alligator第二次移動平均值 */
        ArrayList<Double> arAlligatorData_JAW;
        ArrayList<Double> arrPlotValue;

        int nArraySize = 0;

        // Number of real-time bars added since the last conversion. Each gets a zero placeholder
        // at the front of mMP and of every processed line's lists, so existing positions shift and
        // stay aligned with the bar list; zero or a negative count adds nothing.
        int nHistSize = (mKLineInfo.getRTItemCount() - mLastConvertRTItemCount);

        // 1.計算每一筆K線資料的中間值
        this.padFront(mMP, nHistSize);
        // prepareMidPricesRT replaces entries in place, so it depends on the padding above having
        // made mMP long enough to reach nRTEnd.
        if(!this.prepareMidPricesRT(nRTStart, nRTEnd)) {
            return false;
        }

        int nlineCount = mTAParam_Aligator.getLineCount();

        for (int i = 0; i < nlineCount; i++) {
            nFreq = FREQ_ARRAY[i];

            if(nFreq < 0) {
                logger.debug("convertRTItemsPart, param error : nFreq = {}", nFreq);
                return false;
            }
            if (nKLineSize < nFreq) continue;

            arAlligatorData_JAW = (ArrayList<Double>)mAlligator_Info_Map.get(i);
            padFront(arAlligatorData_JAW, nHistSize);
            // A line skipped while the bars were fewer than its period was never smoothed.
            if (arAlligatorData_JAW.size() != mMP.size())
                return fullConvert();
            // Passing nRTEnd + 1 also recomputes the entry just past the real-time range. Example
            // with nRTStart = 0, nRTEnd = 0 and period 5: the seed is smoothed[2], then
            // smoothed[1] = (mp[1] + 4 * smoothed[2]) / 5, and smoothed[0] follows from that.
            smoothPart(mMP, arAlligatorData_JAW, nFreq, nRTStart, nRTEnd+1);

            arrPlotValue = (ArrayList<Double>) mLineMap.get(i);
            padFront(arrPlotValue, nHistSize);

            //平移。arrPlotValue的大小就是分配線可以畫的大小
            int nGetDays = GETDAYS_ARRAY[i];

            nArraySize = arAlligatorData_JAW.size();

            // 表示arAlligatorData_JAW的資料不足
            if (nArraySize < nFreq + nGetDays)
                continue;

            // Walks the same positions as the smoothing above and keeps the fullConvert relation
            // plot[j] = smoothed[j + nGetDays]. Positions outside either list are left unchanged.
            for (int j = nRTEnd + 1; j >= nRTStart; j--) {
                int index = j + nGetDays;
                int nSize = arrPlotValue.size();
                if(index >= 0 && index < nArraySize && j < nSize) {
                    Double fGet = arAlligatorData_JAW.get(index);
                    arrPlotValue.remove(j);
                    arrPlotValue.add(j, fGet);
                }
            }
        }

        return true;
    }

    /**
     * The zeros are placeholders; the real-time pass overwrites only the positions inside its
     * update range.
     */
    private void padFront(ArrayList<Double> arr, int size) {
        if (size <= 0)
            return;
        Double dv = 0.0;
        for (int i=0; i<size; ++i) {
            arr.add(0, dv);
        }
    }

    /**************************************************************************************************
     * 函數名稱: prepareMidPrices
     * 參數說明:
     *      nStart[in]:info陣列index，開始每一筆K線要轉換成中間值
     *      nEnd[in]:info陣列index，結束每一筆K線要轉換成中間值
     * 說    明:
     *      每一次準備多筆K線資料的中間值，會用一個ArrayList結構來裝。
     **************************************************************************************************/
    private boolean prepareMidPrices(int nStart, int nEnd)
    {
        ArrayList<Object> arrKLine = mKLineInfo.getObjects();
        int nKLineSize = arrKLine.size();

        //check params
        if( (nStart < 0) || (nKLineSize <= nEnd ) || (nStart > nEnd) )
        {
            // Rejects a negative start, an end at or past the bar count, and a reversed range. An
            // empty bar list always fails this check, whatever the arguments.
            logger.debug("prepareMPArray-param error, nStart = {}, nEnd = {}", nStart, nEnd);
            return false;
        }

        //check if nEnd is over last KLine
        if (nEnd > nKLineSize-1) {
            nEnd = nKLineSize-1;
        }
        KLineItem item = null;
        Double dValue = 0.0;
        for(int index = nStart; index <= nEnd; index++)
        {
            item = (KLineItem)arrKLine.get(index);
            // Example: high 12 and low 8 give a midpoint of 10.
            dValue = (item.mHigh + item.mLow) / 2.0;

            // Appends, so a full rebuild must clear mMP first or the midpoints would be doubled.
            mMP.add(dValue);
        }
        return true;
    }

    /**************************************************************************************************
     * 函數名稱: prepareMidPricesRT
     * 參數說明:
     *      nStart[in]:info陣列index，開始每一筆K線要轉換成中間值
     *      nEnd[in]:info陣列index，結束每一筆K線要轉換成中間值
     * 說    明:
     *      每一次準備多筆K線資料的中間值，替換ArrayList結構中同一位置的舊值。
     **************************************************************************************************/
    private boolean prepareMidPricesRT(int nStart, int nEnd)
    {
        ArrayList<Object> arrKLine = mKLineInfo.getObjects();
        int nKLineSize = arrKLine.size();

        //check params
        if( (nStart < 0) || (nKLineSize <= nEnd ) || (nStart > nEnd) )
        {
            logger.debug("prepareMPArray_RT-param error, nStart = {}, nEnd = {}", nStart, nEnd);
            return false;
        }

        if (nEnd > nKLineSize - 1) {
            nEnd = nKLineSize - 1;
        }

        KLineItem item = null;
        Double dValue = 0.0;
        int index = nStart;

        for(; index <= nEnd; index++)
        {
            item = (KLineItem)arrKLine.get(index);
            dValue = (item.mHigh + item.mLow) / 2.0;

            // Removing and then adding at the same index replaces the value without changing the
            // size, so mMP must already hold index nEnd.
            mMP.remove(index);
            mMP.add(index, dValue);
        }
        return true;
    }

    /**
     * 求Alligator第二次 平均值 全部
     */
    protected boolean smoothFull(ArrayList<Double> arrMiddleVal, ArrayList<Double> arrValueMap, int nFreq, int nStart, int nEnd)
    {
        // Seeds from the last element of arrMiddleVal (index nSize, not nEnd) and works toward
        // nStart, prepending (value + (nFreq - 1) * previous) / nFreq at each step.
        int nSize = arrMiddleVal.size() - 1;
        if (nEnd > nSize) {
            nEnd = nSize;
        }
        // An empty midpoint list makes nEnd -1, so nothing is added.
        if (nStart > nEnd) {
            return true;
        }

        // Example with nFreq 5: a last midpoint of 10 is stored as is; the midpoint before it, 15,
        // gives (15 + 4 * 10) / 5 = 11.
        double dAverage = 0.0f;
        int nSmoothIndex = nSize;
        for (int nIndex = nEnd; nIndex >= nStart; nIndex--) {
            if (nEnd == nIndex) {
                dAverage = arrMiddleVal.get(nSmoothIndex).doubleValue();
                arrValueMap.add(0, dAverage);
            }
            else {
                dAverage = ((arrMiddleVal.get(nIndex).doubleValue()) + (nFreq - 1) * dAverage) / nFreq;
                arrValueMap.add(0, dAverage);
            }
        }

        return true;
    }

    /**
     * 求Alligator第二次 平均值 部分
     */
    protected boolean smoothPart(ArrayList<Double> arrMiddleVal, ArrayList<Double> arrValueMap, int nFreq, int nStart, int nEnd)
    {
        int nSize = arrMiddleVal.size() - 1;
        if (nEnd > nSize) {
            nEnd = nSize;
        }
        if (nStart > nEnd) {
            return true;
        }

        // 從最後一筆開始，或接續下一筆已算好的平均值
        double dAverage;
        // Continues from the already-smoothed entry after nEnd, so entries beyond nEnd must
        // already be current. At the list end it restarts from the raw midpoint, as smoothFull
        // does.
        if (nEnd == nSize) {
            dAverage = arrMiddleVal.get(nSize).doubleValue();
        }
        else {
            dAverage = arrValueMap.get(nEnd + 1).doubleValue();
        }
        int nIndex = nEnd;
        for (; nIndex >= nStart; nIndex--) {
            if (nIndex == nSize) {
                dAverage = arrMiddleVal.get(nIndex).doubleValue();
                arrValueMap.remove(nIndex);
                arrValueMap.add(nIndex, dAverage);
            }
            else {
                dAverage = ((arrMiddleVal.get(nIndex).doubleValue()) + (nFreq - 1) * dAverage) / nFreq;
                arrValueMap.remove(nIndex);
                arrValueMap.add(nIndex, dAverage);
            }
        }

        return true;
    }

    private void initAlligatorMap() {
        // Built only once, with boxed Integer keys 0..lineCount-1 that match the int lookups
        // elsewhere. A later change in line count takes effect only after reset has set the map to
        // null.
        if (null == mAlligator_Info_Map) {
            mAlligator_Info_Map = new HashMap();

            int lineCount = mParam.getLineCount();

            ArrayList<Double> arrTemp;
            for(int i = 0; i < lineCount; i++) {
                arrTemp = new ArrayList<Double>();
                mAlligator_Info_Map.put(i, arrTemp);
            }
        }
    }

    /**
     * 清除資料
     */
    @Override
    public void reset()
    {
        if (mAlligator_Info_Map != null)
        {
            // Relies on the keys being 0..size-1, as initAlligatorMap creates them. The map is
            // then set to null so that the next setConvertReady rebuilds it.
            int nPlotLineSize = mAlligator_Info_Map.size();
            ArrayList<Double> arTmp = null;
            for (int i = 0; i < nPlotLineSize; i++)
            {
                arTmp = (ArrayList<Double>)mAlligator_Info_Map.get(i);
                arTmp.clear();
            }

            for (int i = 0; i < nPlotLineSize; i++) {
                mAlligator_Info_Map.remove(i);
            }
            mAlligator_Info_Map = null;
        }

        super.reset();
    }
}
