/*
 * Keeps one list of simple moving averages of closing prices per configured line in mLineMap,
 * keyed by line number. Entry j averages the closes of items j through j+period-1. Each
 * markConvertReady call chooses its work: a full rebuild on the first pass or when realtime data
 * has just reached the DB; otherwise appendMa for history items added at the end, prependMa for
 * changed realtime items at the front, and calculateLineMa for any line whose period differs from
 * mLastParam. After each pass it copies the parameters and publishes the index ranges that
 * changed.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_MA;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovingAverageConvert extends ConverterBase
{
	private static final Logger logger = LoggerFactory.getLogger(MovingAverageConvert.class);

    @Override
    public boolean markConvertReady()
    {
        // 輸入合法性檢查
        if (false == isInputValid())
            return false;

        super.markConvertReady();

        // && binds tighter than ||, so the full rebuild runs when nothing has been converted yet,
        // or when realtime data was not in the DB last time but is now.
        if (((0 == mLastConvertRTItemCount) && (0 == mLastConvertHistItemCount)) ||
                (mLastConvertRTExistInDB == false && true == mKLineInfo.isRTInfoExistInDB()))
        {
            calculateAllMa();

            mLastConvertRTItemCount = mKLineInfo.getRTItems().size();

            boolean realtimeInfoExistInDB = mKLineInfo.isRTInfoExistInDB();
            if (true == realtimeInfoExistInDB)
            {
                // Realtime items already held in the DB are recorded as zero; because
                // mLastConvertRTExistInDB then becomes true, later passes skip the prependMa
                // branch.
                mLastConvertRTItemCount = 0;
            }

            mLastConvertHistItemCount = mKLineInfo.getHistItems().size();

            mbIsConvertReady = true;
            mLastConvertRTExistInDB = realtimeInfoExistInDB;

            mLastParam = mParam.copy();

            // After a full rebuild every history index is reported as updated, and the realtime
            // range is reported as none (-1).
            mHistUpdateIndex_Start = 0;                                        // 歷史資料中數值有更新的起始與結束索引
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;

            mRTUpdateIndex_Start = -1;                                        // 即時資料中數值有更新的起始與結束索引
            mRTUpdateIndex_End = -1;

            return true;
        }

        int nInputHistItemsCount = mKLineInfo.getHistItems().size();
        // Only a larger history count extends the lines; an equal or smaller count leaves them as
        // they are.
        if ((nInputHistItemsCount > mLastConvertHistItemCount))
        {
            appendMa();
            mLastConvertHistItemCount = nInputHistItemsCount;
        }

        if (false == mLastConvertRTExistInDB)
        {
            int iRTLastModifyItemPosIndex_Start = mKLineInfo.getRTUpdateStart(); // KLineItem update
            int iRTLastModifyItemPosIndex_End = mKLineInfo.getRTUpdateEnd();
            // Memory array have real time information, Table array also have realtime information,
            // but DB does not have time value.
            if ((-1 != iRTLastModifyItemPosIndex_Start) && (-1 != iRTLastModifyItemPosIndex_End))
            {
                // prependMa reads the previous mLastConvertRTItemCount to size its padding, so it
                // must run before the count is updated below.
                prependMa();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        boolean bRedraw = false;

        if (mLastParam != null)  // 處理參數有異動的狀況
        {
            int iLineCount = mParam.getLineCount();

            // A line whose period changed is rebuilt whole here; appendMa and prependMa skip such
            // lines, so they are never patched with averages from the old period.
            for (int i = 0; i < iLineCount; ++i)
            {
                if (true == isPeriodChanged(i))
                {
                    calculateLineMa(i);
                    bRedraw = true;
                }
            }
        }

        // Copied only after the period check, so isPeriodChanged always compares against the
        // previous pass.
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();    // 歷史資料中數值有更新的起始與結束索引
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();    // 即時資料中數值有更新的起始與結束索引
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        // A rebuilt line changes every value, so the ranges taken from mKLineInfo are widened to
        // the whole history range.
        if (true == bRedraw)  // 需要重繪
        {
            mHistUpdateIndex_Start = 0;
            mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
            mRTUpdateIndex_Start = -1;
            mRTUpdateIndex_End = -1;
        }

        mbIsConvertReady = true;

        return true;
    }

    /**
     * Rebuilds every line from scratch. A period of zero or less returns false and leaves the
     * later lines untouched. A line whose period exceeds the item count is skipped before
     * clearing, so it keeps its old values. Example with closes 10, 20, 30, 40 and period 2: three
     * entries, 15, then 15 - (10 - 30)/2 = 25, then 25 - (20 - 40)/2 = 35.
     */
    private boolean calculateAllMa()
    {
        TAParam_MA maParam = (TAParam_MA) mParam;
        int iKLineItemCount = mKLineInfo.getObjectCount();
        ArrayList srcArray = mKLineInfo.getObjects();
        int iLineCount = maParam.getLineCount();

        for (int i = 0; i < iLineCount; ++i)
        {
            int maFreq = maParam.m_periods[i];
            if (maFreq <= 0)
                return false;

            if (iKLineItemCount < maFreq)
                continue;

            ArrayList<Double> lineArray = (ArrayList<Double>) mLineMap.get(i);
            lineArray.clear();

            // After clear() this is 0, so iEndIndex is the number of full windows, count - period
            // + 1.
            int iLineArraySize = lineArray.size();
            int iEndIndex = iKLineItemCount - iLineArraySize - maFreq + 1;

            for (int j = iLineArraySize; j < iLineArraySize + iEndIndex; ++j)
            {
                Double maValue = null;

                if (j == 0)
                    maValue = calculateAverage(maFreq, srcArray, j);
                else
                    maValue = rollingAverage(maFreq, lineArray.get(j - 1), ((KLineItem) srcArray.get(j - 1)).mClose, ((KLineItem) srcArray.get(j + maFreq - 1)).mClose);

                if (maValue != null)
                    lineArray.add(maValue);
            }
        }

        return true;
    }

    /**
     * The same rebuild for a single line. Unlike calculateAllMa, it clears the line before the
     * item-count check, so too few items leave the line empty. A bad line index or a period of
     * zero or less returns false without clearing.
     */
    private boolean calculateLineMa(int iLine)
    {
        TAParam_MA maParam = (TAParam_MA) mParam;
        int iKLineItemCount = mKLineInfo.getObjectCount();
        ArrayList srcArray = mKLineInfo.getObjects();
        int iLineCount = maParam.getLineCount();

        if ((iLine < 0) || (iLine >= iLineCount))
            return false;

        int maFreq = maParam.m_periods[iLine];

        if (maFreq <= 0)
            return false;

        ArrayList<Double> lineArray = (ArrayList<Double>) mLineMap.get(iLine);
        lineArray.clear();
        if (iKLineItemCount < maFreq)
            return true;

        int iLineArraySize = lineArray.size();
        int iEndIndex = iKLineItemCount - iLineArraySize - maFreq + 1;

        for (int i = iLineArraySize; i < iLineArraySize + iEndIndex; ++i)
        {
            Double maValue = null;

            if (i == 0)
                maValue = calculateAverage(maFreq, srcArray, i);
            else
                maValue = rollingAverage(maFreq, lineArray.get(i - 1), ((KLineItem) srcArray.get(i - 1)).mClose, ((KLineItem) srcArray.get(i + maFreq - 1)).mClose);

            if (maValue != null)
                lineArray.add(maValue);
        }
        return true;
    }

    /**
     * Extends each unchanged line at its end. The two uses of getLastUpdateFirstHistItemPosition
     * cancel out, so j runs from the current line size up to count - period. Example: 10 items,
     * period 3 and 5 entries compute j = 5, 6, 7, giving 8 = 10 - 3 + 1 entries.
     */
    private boolean appendMa()
    {
        TAParam_MA maParam = (TAParam_MA) mParam;
        int iKLineItemCount = mKLineInfo.getObjectCount();
        int iKLineFirstLastUpdateID = mKLineInfo.getLastUpdateFirstHistItemPosition();
        int iNewItemCount = iKLineItemCount - iKLineFirstLastUpdateID;
        ArrayList srcArray = mKLineInfo.getObjects();
        int iLineCount = maParam.getLineCount();

        for (int i = 0; i < iLineCount; ++i)
        {
            if (true == isPeriodChanged(i))
                continue;

            int maFreq = maParam.m_periods[i];
            if (maFreq <= 0)
                return false;

            // Too few items in total for one full window means the line is not extended.
            if (iKLineItemCount < maFreq)
                continue;

            ArrayList<Double> lineArray = (ArrayList<Double>) mLineMap.get(i);
            int iLastLineArraySize = mKLineInfo.getLastUpdateFirstHistItemPosition();
            int iNewLineArraySize = lineArray.size() - iLastLineArraySize;

            int iEndIndex = iNewItemCount - iNewLineArraySize - maFreq + 1;
            int iStartIndex = iNewLineArraySize + iLastLineArraySize;

            for (int j = iStartIndex; j < iStartIndex + iEndIndex; ++j)
            {
                Double maValue = null;

                if (j == 0)
                    maValue = calculateAverage(maFreq, srcArray, j);
                else
                    maValue = rollingAverage(maFreq, lineArray.get(j - 1), ((KLineItem) srcArray.get(j - 1)).mClose, ((KLineItem) srcArray.get(j + maFreq - 1)).mClose);

                if (maValue != null)
                    lineArray.add(maValue);
            }
        }

        return true;
    }

    /**
     * iNewItemCount is the first history position minus the realtime count recorded last time;
     * zero or less inserts nothing. The 0.0 placeholders shift existing entries so that entry j
     * still lines up with item j before the updated range is recomputed.
     */
    private boolean prependMa()
    {
        int iRTLastModifyItemPosIndex_Start = mKLineInfo.getRTUpdateStart(); // KLineItem update
        int iRTLastModifyItemPosIndex_End = mKLineInfo.getRTUpdateEnd();
        if ((-1 == iRTLastModifyItemPosIndex_Start) || (-1 == iRTLastModifyItemPosIndex_End))
            return true;

        TAParam_MA maParam = (TAParam_MA) mParam;
        int iKLineItemCount = mKLineInfo.getObjectCount();
        int iKLineFirstLastUpdateID = mKLineInfo.getLastUpdateFirstHistItemPosition();
        int iNewItemCount = iKLineFirstLastUpdateID - mLastConvertRTItemCount;
        ArrayList srcArray = mKLineInfo.getObjects();
        int iLineCount = maParam.getLineCount();

        for (int i = 0; i < iLineCount; ++i)
        {
            if (true == isPeriodChanged(i))
                continue;

            int maFreq = maParam.m_periods[i];
            if (maFreq <= 0)
                return false;

            if (iKLineItemCount < maFreq)
                continue;

            ArrayList<Double> lineArray = (ArrayList<Double>) mLineMap.get(i);
            for (int j = 0; j < iNewItemCount; ++j)
                lineArray.add(0, Double.valueOf(0.0));

            int iStartIndex = 0;
            int iEndIndex = 0;

            // The walk starts one entry past the updated range, capped at the last entry, and
            // moves toward index 0. Every step after the first therefore builds on the entry just
            // written.
            if (iRTLastModifyItemPosIndex_End + 1 >= lineArray.size())
                iEndIndex = lineArray.size() - 1;
            else
                iEndIndex = iRTLastModifyItemPosIndex_End + 1;

            iStartIndex = iRTLastModifyItemPosIndex_Start;

            for (int j = iEndIndex; j >= iStartIndex; --j)
            {
                Double maValue = null;

                // The last entry has nothing above it to roll from, so it is averaged in full.
                // Otherwise window j+1 covers items j+1 to j+period, so stepping down drops item
                // j+period and adds item j.
                if (j + 1 >= lineArray.size())
                    maValue = calculateAverage(maFreq, srcArray, j);
                else
                    maValue = rollingAverage(maFreq, lineArray.get(j + 1), ((KLineItem) srcArray.get(j + maFreq)).mClose, ((KLineItem) srcArray.get(j)).mClose);

                // Remove-then-add replaces entry j in place; a null average is stored as
                // INVALID_VALUE so later indexes stay aligned.
                lineArray.remove(j);
                if (maValue != null)
                    lineArray.add(j, maValue);
                else
                    lineArray.add(j, DataConstants.INVALID_VALUE);
            }
        }

        return true;
    }

    /**
     * Plain mean of the closes of items iStart to iStart+maFreq-1. ERROR_VALUE is returned for
     * null or empty input, for a period of zero or less, and for a window past the end: 5 items
     * with iStart 3 and period 3 would need index 5.
     */
    public Double calculateAverage(int maFreq, ArrayList<KLineItem> srcArray, int iStart)
    {
        if ((null == srcArray) || (0 == srcArray.size()))
        {
            logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int nSize = srcArray.size();

        if (maFreq <= 0)
        {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }

        int iEnd = iStart + maFreq;

        if (iEnd > nSize)
        {
            logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double sum = Double.valueOf(0.0);
        for (int j = iStart; j < iEnd; ++j)
            sum += srcArray.get(j).mClose;

        return sum / (double) maFreq;
    }

    // 以前一個平均值滾動計算: oldAvg - (newItem - lostItem) / maFreq
    public Double rollingAverage(int maFreq, Double oldAvg, Double newItem, Double lostItem)
    {
        // Callers pass the close leaving the window as newItem and the close entering it as
        // lostItem. Example: old 15, leaving 10, entering 30, period 2 gives 15 - (10 - 30)/2 =
        // 25.
        return oldAvg - (newItem - lostItem) / (double) maFreq;
    }

    /**
     * With no previous parameters every line counts as changed. iLine is not range-checked, so it
     * must be below the length of both period arrays.
     */
    protected boolean isPeriodChanged(int iLine)
    {
        if (mLastParam == null)
            return true;

        TAParam_MA maParamNew = (TAParam_MA) mParam;
        TAParam_MA maParamOld = (TAParam_MA) mLastParam;

        if (maParamNew.m_periods[iLine] != maParamOld.m_periods[iLine])
            return true;

        return false;
    }
}
