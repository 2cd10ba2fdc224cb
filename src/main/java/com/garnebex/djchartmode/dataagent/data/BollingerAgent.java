package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_BBand;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 布林指標(Bollinger)相關的資料轉換類別
 */
public class BollingerAgent extends ReconvertBaseConverter {

    private static final Logger logger = LoggerFactory.getLogger(BollingerAgent.class);

    /**
     * Keys into mLineMap: 0 is the average, 1..3 are the upper bands and 4..6 the lower bands,
     * matching mParamLineMax = 3 for seven lines.
     */
    protected int INDEX_MA;
    protected int INDEX_UB1;
    protected int INDEX_UB2;
    protected int INDEX_UB3;
    protected int INDEX_LB1;
    protected int INDEX_LB2;
    protected int INDEX_LB3;

    protected int mParamLineMax; // 可計算上下檔的最大組數

    public BollingerAgent()
    {
        INDEX_MA = 0;
        INDEX_UB1 = 1;
        INDEX_UB2 = 2;
        INDEX_UB3 = 3;
        INDEX_LB1 = 4;
        INDEX_LB2 = 5;
        INDEX_LB3 = 6;

        mParamLineMax = -1;
    }

    /**
     * Returns false only when the base reports not ready; every other path returns true.
     */
    @Override
    public boolean setConvertReady()
    {
        if (false == isReady()) {
            return false;
        }

        // Computed only once, from the first parameters seen: 7 lines give (7 - 1) / 2 = 3.
        // Nothing here resets it, so a later change in line count keeps the old split.
        if (-1 == mParamLineMax) {
            mParamLineMax = (((TAParam_BBand) mParam).getLineCount() - 1) / 2;
        }

        super.setConvertReady();

        if ((0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) ||
                (mLastConvertRTExistInDB == false && true == mKLineInfo.isRTInfoExistInDB())) {
            convertAll();
            return true;
        }

        // 參數有異動，全部重新計算
        if (true == paramsChanged()) {
            convertAll();
            return true;
        }

        // Growing history is appended rather than rebuilt. The count is stored after the append so
        // the next call measures growth from here.
        int nHistItemCount = mKLineInfo.getHistItems().size();
        if (nHistItemCount > mLastConvertHistItemCount) {
            convertHistPart(); // 歷史資料有更新，從上次轉換的index開始計算到結尾
            mLastConvertHistItemCount = nHistItemCount;
        }

        if (!mLastConvertRTExistInDB) {
            // 即時，從上次轉換的最後即時資料開始計算到最後
            int rtstart = mKLineInfo.getRTUpdateStart();
            int rtend = mKLineInfo.getRTUpdateEnd();
            if (-1 != rtstart && -1 != rtend) {
                convertRTPart();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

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

        mHistUpdateIndex_Start = 0; // info裡的所有資料都轉換
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    /**
     * A non-positive period returns false and leaves the lines as they are. Fewer bars than the
     * period returns false with every line emptied.
     */
    private boolean fullConvert()
    {
        TAParam_BBand taParam   = (TAParam_BBand) mParam;
        int nKLineCount         = mKLineInfo.getObjectCount();
        ArrayList arrKLine      = mKLineInfo.getObjects();
        Double dAvgValue        = null;
        Double dMSDValue        = null;
        Double dTempValue       = null;

        final int nMAPeriod     = taParam.m_period;
        if (nMAPeriod <= 0) // 防呆
            return false;

        if (nKLineCount < nMAPeriod) { // K線數要大於計算平均值的頻率
            clearLines();
            return false;
        }

        int nLineCount = taParam.getLineCount();
        float dUpPercent   = taParam.m_upPercent;
        float dDownPercent = taParam.m_downPercent;
        int nLineMaxValue = mParamLineMax;

        // 把整條線的值都移掉，重新計算
        clearLines();

        ArrayList<Double> arrPlotValue = (ArrayList<Double>) mLineMap.get(INDEX_MA);
        int nIndex = arrPlotValue.size();
        // The lines were just cleared, so nIndex is 0 and the loop produces nKLineCount -
        // nMAPeriod + 1 averages, for positions 0 through nKLineCount - nMAPeriod, the last
        // position whose window fits.
        int nLastIndex = nKLineCount - nIndex - nMAPeriod;
        for (int i = nIndex; i <= nIndex + nLastIndex; i++) {
            if (0 == i)  {
                dAvgValue = calcAverage(nMAPeriod, arrKLine, i);
            }
            else {
                // Rolls the window forward one step, dropping close[i - 1] and adding close[i +
                // nMAPeriod - 1]. Example with period 3 and closes 10, 11, 12, 13: position 0
                // averages 11, and position 1 is 11 - (10 - 13) / 3 = 12.
                dAvgValue = nextAverage(
                        nMAPeriod,
                        arrPlotValue.get(i-1),
                        ((KLineItem) arrKLine.get(i-1)).mClose,
                        ((KLineItem) arrKLine.get(i + nMAPeriod - 1)).mClose
                );
            }
            if (null != dAvgValue) {
                arrPlotValue.add(dAvgValue);
                dMSDValue = calcStdDev(nMAPeriod, dAvgValue, arrKLine, i);
                if (null != dMSDValue) {
                    for (int j = INDEX_UB1; j < nLineCount; j++) {
                        if (taParam.isLineEnable(j)) {
                            int m = j <= nLineMaxValue ? j : (j - nLineMaxValue);
                            double dUpDn = 1.0;
                            dTempValue = (j <= nLineMaxValue) ? (dMSDValue * dUpPercent * m) : (dMSDValue * dUpDn * (-1.0) * dDownPercent * m);
                            ((ArrayList<Double>) mLineMap.get(j)).add(dAvgValue + dTempValue);
                        }
                    }
                }
            }
        }

        return true;
    }

    /**
     * Appends averages and bands only for history positions that have not been computed yet. It
     * places the real-time bars in the first getRTItemCount positions, with history following
     * them.
     */
    private boolean convertHistPart()
    {
        TAParam_BBand taParam   = (TAParam_BBand) mParam;
        int nKLineCount         = mKLineInfo.getObjectCount();
        int nHistItemCount      = nKLineCount - mKLineInfo.getRTItemCount();
        ArrayList arrKLine      = mKLineInfo.getObjects();
        Double dAvgValue        = null;
        Double dMSDValue        = null;
        Double dTempValue       = null;

        final int nMAPeriod     = taParam.m_period;
        if (nMAPeriod <= 0) // 防呆
            return false;

        // Too few history bars is not an error: the lines are left as they are and true is
        // returned.
        if (nHistItemCount < nMAPeriod) // K線數要大於計算平均值的頻率
            return true;

        int nLineCount = taParam.getLineCount();
        float dUpPercent   = taParam.m_upPercent;
        float dDownPercent = taParam.m_downPercent;
        int nLineMaxValue = mParamLineMax;

        ArrayList<Double> arrPlotValue = (ArrayList<Double>) mLineMap.get(INDEX_MA);
        int nIndex = mKLineInfo.getRTItemCount();

        int nPrevItemCount = arrPlotValue.size() - nIndex;
        // Example with no real-time bars, history grown from 10 to 12 bars and period 5: the
        // average line held 6 entries, so nPrevItemCount is 6, nLastIndex is 12 - 6 - 5 + 1 = 2,
        // and positions 6 and 7 are appended.
        int nLastIndex = nHistItemCount - nPrevItemCount - nMAPeriod + 1;
        for (int i = (nIndex+nPrevItemCount); i < (nIndex+nPrevItemCount+nLastIndex); i++) {
            if (0 == i)  {
                dAvgValue = calcAverage(nMAPeriod, arrKLine, i);
            }
            else {
                dAvgValue = nextAverage(
                        nMAPeriod,
                        arrPlotValue.get(i-1),
                        ((KLineItem) arrKLine.get(i-1)).mClose,
                        ((KLineItem) arrKLine.get(i + nMAPeriod - 1)).mClose
                );
            }

            if (null != dAvgValue) {
                arrPlotValue.add(dAvgValue);
            }
            dMSDValue = calcStdDev(nMAPeriod, dAvgValue, arrKLine, i);
            if (null != dMSDValue) {
                for (int j = INDEX_UB1; j < nLineCount; j++) {
                    if (taParam.isLineEnable(j)) {
                        int m = j <= (nLineMaxValue) ? j : (j - nLineMaxValue);
                        double dUpDn = 1.0;
                        dTempValue = (j <= nLineMaxValue) ? (dMSDValue * dUpPercent * m) : (dMSDValue * dUpDn * (-1.0) * dDownPercent * m);
                        ((ArrayList<Double>) mLineMap.get(j)).add(dAvgValue + dTempValue);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Rewrites the real-time range from its far end back to nRTStart, so the average at i + 1 has
     * already been refreshed by the time position i rolls from it.
     */
    private boolean convertRTPart()
    {
        // 即時，從上次轉換的最後即時資料開始計算到最後
        int nRTIndex = mKLineInfo.getRTUpdateStart();
        int nRTEnd = mKLineInfo.getRTUpdateEnd();
        if (-1 == nRTIndex || -1 == nRTEnd) // 沒有即時資料
            return true;

        TAParam_BBand taParam   = (TAParam_BBand) mParam;
        int nKLineCount         = mKLineInfo.getObjectCount();
        // Number of real-time bars added since the last conversion. Each gets a zero placeholder
        // at the front of the average line and the enabled band lines.
        int nHistItemCount      = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
        ArrayList arrKLine      = mKLineInfo.getObjects();
        Double dAvgValue        = null;
        Double dMSDValue        = null;
        Double dTempValue       = null;

        final int nMAPeriod     = taParam.m_period;
        if (nMAPeriod <= 0) // 防呆
            return false;

        if (nKLineCount < nMAPeriod) // K線數要大於計算平均值的頻率
            return true;

        int nLineCount = taParam.getLineCount();
        float dUpPercent   = taParam.m_upPercent;
        float dDownPercent = taParam.m_downPercent;
        int nLineMaxValue = mParamLineMax;

        ArrayList<Double> arrPlotValue = (ArrayList<Double>) mLineMap.get(INDEX_MA);

        ArrayList<Double> arrTargetLine = null;

        // 先在每條線前端補上空值
        this.padFront(nHistItemCount);

        int nStartIndex = nRTIndex;
        int nLastIndex = nRTEnd;

        // Starts one position past nRTEnd, clamped to the last average position, so the entry next
        // to the range is recomputed as well.
        nLastIndex = nRTEnd + 1;
        if (nLastIndex >= arrPlotValue.size()) {
            nLastIndex = arrPlotValue.size() - 1;
        }

        for (int i = nLastIndex; i >= nStartIndex; i--) {
            // The last average position has no neighbour to roll from, so its window is summed
            // directly.
            if ((i + 1) >= arrPlotValue.size()) {
                dAvgValue = calcAverage(nMAPeriod, arrKLine, i);
            }
            else {
                // Rolls backward: from the window i + 1..i + nMAPeriod it drops close[i +
                // nMAPeriod] and adds close[i]. Example with period 3 and closes 9, 11, 12, 13 at
                // positions 0..3: the average at 1 is 12, so position 0 gets 12 - (13 - 9) / 3 ≈
                // 10.67, which equals (9 + 11 + 12) / 3.
                dAvgValue = nextAverage(
                        nMAPeriod,
                        arrPlotValue.get(i+1),
                        ((KLineItem) arrKLine.get(i + nMAPeriod)).mClose,
                        ((KLineItem) arrKLine.get(i)).mClose
                );
            }

            // 此回合去除舊資料
            removeAt(i);
            // 新資料補回現在的index
            if (dAvgValue != null)
                arrPlotValue.add(i, dAvgValue);
            else
                arrPlotValue.add(i, com.garnebex.djcore.data.model.DataConstants.INVALID_VALUE);

            // Position i has already been removed from the average and every enabled band, and the
            // average has been put back (INVALID_VALUE when null). Band values are reinserted at i
            // only when a deviation comes back non-null.
            dMSDValue = calcStdDev(nMAPeriod, dAvgValue, arrKLine, i);
            if (null != dMSDValue) {
                for (int j = INDEX_UB1; j < nLineCount; j++) {
                    if (taParam.isLineEnable(j)) {
                        int m = j <= (nLineMaxValue) ? j : (j - nLineMaxValue);
                        double dUpDn = 1.0;
                        dTempValue = (j <= nLineMaxValue) ? (dMSDValue * dUpPercent * m) : (dMSDValue * dUpDn * (-1.0) * dDownPercent * m);
                        arrTargetLine = (ArrayList<Double>) mLineMap.get(j);
                        arrTargetLine.add(i, dAvgValue + dTempValue);
                    }
                }
            }
        }

        return true;
    }

    /**
     * Plain mean of nMAPeriod closes starting at nStartIndex. Returns ERROR_VALUE for a null or
     * empty list, a non-positive period, or a window that runs past the end.
     */
    public Double calcAverage(int nMAPeriod, ArrayList<KLineItem> arrKLine, int nStartIndex)
    {
        // check params
        if(arrKLine == null || arrKLine.size() == 0) {
            logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int nKLineCount = arrKLine.size();

        if (nMAPeriod <= 0) {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }
        if ((nStartIndex+nMAPeriod) > nKLineCount) {
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double dAverage = 0.0;
        int nEndIndex = nStartIndex + nMAPeriod;
        for(int i=nStartIndex; i < nEndIndex; i++)
        {
            KLineItem kLineItem = arrKLine.get(i);
            dAverage = dAverage + kLineItem.mClose;
        }
        dAverage = dAverage / nMAPeriod;
        return dAverage;
    }

    /**
     * Slides a window of nMAPeriod by one: dPrevClose leaves and dCurClose enters, each weighted
     * by 1 / nMAPeriod.
     */
    public Double nextAverage(int nMAPeriod, Double dPrevAverage, Double dPrevClose, Double dCurClose)
    {
        return (dPrevAverage - (dPrevClose - dCurClose) / (nMAPeriod));
    }

    /**
     * Population standard deviation of the closes around the given average (it divides by
     * nMAPeriod, not nMAPeriod - 1). Example: closes 10, 12, 14 with average 12 give squared
     * deviations 4, 0 and 4, a mean of 8 / 3, and a deviation of about 1.633.
     */
    public Double calcStdDev(int nMAPeriod, Double dAverage, ArrayList<KLineItem> arrKLine, int nIndex)
    {
        // check params
        if(arrKLine == null || arrKLine.size() == 0) {
            logger.debug("calculateMSD-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int nKLineCount = arrKLine.size();

        if (nMAPeriod <= 0) {
            logger.debug("calculateMSD:maFreq is an invalid value.");
            return ERROR_VALUE;
        }
        if ((nIndex+nMAPeriod) > nKLineCount) {
            logger.debug("calculateMSD-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double dAddVal = 0.0;
        Double dTemp = 0.0;
        int nEndIndex = nIndex+nMAPeriod;
        for (int j = nIndex; j<nEndIndex; j++) {
            KLineItem kLineItem = arrKLine.get(j);
            dTemp = kLineItem.mClose - dAverage;
            dTemp = dTemp*dTemp;
            dAddVal = dAddVal + dTemp;
        }
        dAddVal = dAddVal / nMAPeriod;
        dAddVal = Math.sqrt(dAddVal);

        return dAddVal;
    }

    /**
     * Having no stored parameters counts as a change; otherwise the result depends on
     * TAParam_BBand.equals.
     */
    private boolean paramsChanged() {
        if (null == mLastParam)
            return true;

        return !( ((TAParam_BBand) mParam).equals( ((TAParam_BBand) mLastParam) ) );
    }

    /**
     * Empties every line but keeps its map entry, so fullConvert can append to mLineMap.get(i)
     * right afterwards.
     */
    private void clearLines() {
        ArrayList<Double> arrValue = null;
        int nLineCount = 0;
        if (mLineMap != null)
        {
            nLineCount = mLineMap.size();
            for(int i = 0; i < nLineCount; i++) {
                arrValue = (ArrayList<Double>)mLineMap.get(i);
                arrValue.clear();
            }
        }

    }

    /**
     * Band lines that are not enabled are not padded, so they are never indexed in the real-time
     * path. The average line is always filled, so it is always padded.
     */
    private void padFront(int nHistCount) {
        if (nHistCount <= 0)
            return;
        if (mLineMap == null)
            return;

        TAParam_BBand taParam   = (TAParam_BBand) mParam;

        Double dv = 0.0;

        int nLineCount = mLineMap.size();
        for (int i=0; i<nLineCount; i++) {
            if (INDEX_MA == i || true == taParam.isLineEnable(i)) {
                ((ArrayList<Double>) mLineMap.get(i)).add(0, dv);
            }
        }
    }

    /**
     * Uses the same line selection as padFront, so both change the same lists. A negative index is
     * ignored.
     */
    private void removeAt(int nIndex) {
        if (nIndex < 0)
            return;
        if (mLineMap == null)
            return;

        TAParam_BBand taParam   = (TAParam_BBand) mParam;

        int nLineCount = mLineMap.size();
        for (int i=0; i<nLineCount; i++) {
            if (INDEX_MA == i || true == taParam.isLineEnable(i)) {
                ((ArrayList<Double>) mLineMap.get(i)).remove(nIndex);
            }
        }
    }

}
