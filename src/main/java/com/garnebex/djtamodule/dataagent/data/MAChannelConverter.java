/*
 * Builds a moving-average channel in mLineMap. Line INDEX_MA holds the simple average of closing
 * prices over m_period bars, and each enabled higher line holds that average scaled up by a
 * multiple of m_upPercent or down by a multiple of m_downPercent. markConvertReady rebuilds
 * everything through restartConvert on the first run, when realtime data starts being kept in the
 * DB, or when the parameters change. Otherwise it appends averages for new history bars and
 * recomputes the realtime range in place. Averages after the first are slid from a neighbouring
 * average rather than re-summed, and inserts and removals touch every enabled line together.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_MAChannel;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MAChannelConverter extends ConverterBase
{
    private static final Logger logger = LoggerFactory.getLogger(MAChannelConverter.class);

    /**
     * These are keys into mLineMap: the MA line is key 0, the upper lines come next and the lower
     * lines follow them.
     */
    protected int INDEX_MA = 0;
    protected int INDEX_UB1 = 1;
    protected int INDEX_UB2 = 2;
    protected int INDEX_UB3 = 3;
    protected int INDEX_LB1 = 4;
    protected int INDEX_LB2 = 5;
    protected int INDEX_LB3 = 6;

    /**
     * This is the last key of the upper lines, set on the first markConvertReady from
     * (getLineCount()-1)/2. For example, 7 lines give 3, so keys 1..3 are upper lines and 4..6 are
     * lower lines.
     */
    protected int mParamLineMax = -1;   //上、下線個數的截止位置

    @Override
    public boolean markConvertReady()
    {
        //is convertable
        if (false == super.isInputValid())
            return false;

        if (-1 == mParamLineMax)
        {
            mParamLineMax = (((TAParam_MAChannel) mParam).getLineCount() - 1) / 2;
        }

        super.markConvertReady();

        //nothing converted yet
        if (mLastConvertRTItemCount == 0 &&
            mLastConvertHistItemCount == 0)
        {
            restartConvert();
            return true;
        }
        //狀態有切換(由無跑馬燈資料變成有)
        else if (false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB())
        {
            restartConvert();
            return true;
        }
        //Param有改變
        else if (true == isParamChanged())
        {
            restartConvert();
            return true;
        }

        //已轉換bar數小於 目前歷史資料的筆數
        final int nNewHistLength = mKLineInfo.getHistItems().size(); //歷史資料大小
        // New history bars are appended without a rebuild. The saved count then moves to the new
        // length, so the next call only reacts to further growth.
        if (nNewHistLength > mLastConvertHistItemCount)
        {
            //append new data
            appendNewBars();

            mLastConvertHistItemCount = nNewHistLength; //目前歷史資料大小
        }

        //is realtime data-part
        if (false == mLastConvertRTExistInDB)
        {
            final int nSrcStart = mKLineInfo.getRTUpdateStart();
            final int nSrcEnd = mKLineInfo.getRTUpdateEnd();
            if (-1 != nSrcStart && -1 != nSrcEnd)
            {
                convertRealTime();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        //update lastParam
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();

        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        mbIsConvertReady = true;

        return true;
    }

    private void restartConvert()
    {
        //perform full convert
        fullConvert();

        // The realtime count is set to 0 when realtime data is in the DB, so convertRealTime later
        // takes its insert count from the first history position alone.
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();

        final boolean bRTInfoExist = mKLineInfo.isRTInfoExistInDB();
        if (true == bRTInfoExist)
            mLastConvertRTItemCount = 0;

        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bRTInfoExist;

        //cache latest param
        mLastParam = mParam.copy();

        //update for hint
        mHistUpdateIndex_Start = 0;
        // After a rebuild every slot counts as changed, and -1 marks that no separate realtime
        // range remains.
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;

        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    private boolean fullConvert()
    {
        TAParam_MAChannel param = (TAParam_MAChannel)mParam;
        final int nNetItemCount = mKLineInfo.getObjectCount();
        final ArrayList<KLineItem> allDataList = mKLineInfo.getObjects();

        //clear old lines
        clearLines();

        final int maFreq = param.m_period;
        // A non-positive period, or fewer bars than the period, returns false with every line left
        // empty by the clear above.
        if (maFreq <= 0)
        {
            return false;
        }

        //can not do computation
        if (nNetItemCount < maFreq)
            return false;

        final int nLineCount = param.getLineCount();
        final int nUpPercent = param.m_upPercent;
        final int nDownPercent = param.m_downPercent;
        final int nSplitLine = mParamLineMax;

        //perform MA Line
        final ArrayList<Double> lineMA = (ArrayList<Double>) mLineMap.get(INDEX_MA);
        //the starting position
        final int nLastMALinePos = lineMA.size();

        //append number to do changes
        int nDoMACount = nNetItemCount - nLastMALinePos - maFreq + 1;
        // nLastMALinePos is 0 after clearLines, so the loop produces bars - period + 1 averages;
        // for example, 10 bars with period 3 give 8. The average at index i covers closes i
        // through i+period-1.
        for (int nIndex = nLastMALinePos; nIndex < nLastMALinePos + nDoMACount; nIndex++)
        {
            //get avg.
            Double maValue = 0.0;

            // Only index 0 is summed in full. Each later average drops the close leaving the
            // window (index-1) and adds the close entering it (index+period-1).
            if (0 == nIndex)
            {
                maValue = calculateAverage(maFreq, allDataList, nIndex);
            }
            else
            {
                final Double dblLastMALineMember = lineMA.get(nIndex - 1);
                final Double negativeValue = allDataList.get(nIndex - 1).mClose;
                final Double overflowValue = allDataList.get(nIndex + maFreq - 1).mClose;

                maValue = slideAverage(maFreq, dblLastMALineMember, negativeValue, overflowValue);
            }

            //add new MA member
            if (null != maValue)
            {
                lineMA.add(maValue);
            }

            //calculate 上、下 lines
            for (int nLine = INDEX_UB1; nLine < nLineCount; nLine++)
            {
                //is Line enabled?
                if (false == ((TAParam_MAChannel) mParam).isLineEnable(nLine))
                    continue;

                int nTimes = nLine;
                if (nLine > nSplitLine)
                    nTimes = nLine - nSplitLine;

                Double dblPercent = 1.0;
                if (nLine <= nSplitLine)
                    dblPercent = (nTimes * nUpPercent + 100) / 100.0;
                else
                    dblPercent = (100 - nTimes * nDownPercent) / 100.0;
                ArrayList<Double> lineNew = (ArrayList<Double>) mLineMap.get(nLine);
                lineNew.add(maValue * dblPercent);
            }

        }
        return true;
    }

    private boolean appendNewBars()
    {
        TAParam_MAChannel param = (TAParam_MAChannel)mParam;
        final int nNetItemCount = mKLineInfo.getObjectCount();

        //substract two values
        final int nMod = nNetItemCount - mKLineInfo.getLastUpdateFirstHistItemPosition();

        final ArrayList<KLineItem> allDataList = mKLineInfo.getObjects();

        // A non-positive period returns false, while too few bars returns true with nothing
        // appended.
        final int maFreq = param.m_period;
        if (maFreq <= 0)
            return false;

        //can not do computation
        if (nNetItemCount < maFreq)
            return true;

        final int nLineCount = param.getLineCount();
        final int nUpPercent = param.m_upPercent;
        final int nDownPercent = param.m_downPercent;
        final int nSplitLine = mParamLineMax;

        //perform MA Line
        final ArrayList<Double> lineMA = (ArrayList<Double>) mLineMap.get(INDEX_MA);
        final int nLastMALinePos = mKLineInfo.getLastUpdateFirstHistItemPosition();

        //append number to do changes
        final int nDoMACount = nNetItemCount - lineMA.size() - maFreq + 1;
        //the starting position
        final int nStartPos = nLastMALinePos + lineMA.size() - nLastMALinePos;
        // nStartPos reduces to lineMA.size(), so new averages go after the last stored one, and
        // the count is the number of averages the current bar total still lacks. For example, 8
        // stored averages, 12 bars and period 3 give two new averages, at indexes 8 and 9.
        for (int nIndex = nStartPos; nIndex < nStartPos + nDoMACount; nIndex++)
        {
            //get avg.
            Double maValue = 0.0;

            if (0 == nIndex)
            {
                maValue = calculateAverage(maFreq, allDataList, nIndex);
            }
            else
            {
                final Double dblLastMALineMember = lineMA.get(nIndex - 1);
                final Double negativeValue = allDataList.get(nIndex - 1).mClose;
                final Double overflowValue = allDataList.get(nIndex + maFreq - 1).mClose;

                maValue = slideAverage(maFreq, dblLastMALineMember, negativeValue, overflowValue);
            }

            //add new MA member
            if (null != maValue)
            {
                lineMA.add(maValue);
            }

            //calculate 上、下 lines
            for (int nLine = INDEX_UB1; nLine < nLineCount; nLine++)
            {
                //is Line enabled?
                if (false == ((TAParam_MAChannel) mParam).isLineEnable(nLine))
                    continue;

                int nTimes = nLine;
                if (nLine > nSplitLine)
                    nTimes = nLine - nSplitLine;

                Double dblPercent = 1.0;
                if (nLine <= nSplitLine)
                    dblPercent = (nTimes * nUpPercent + 100) / 100.0;
                else
                    dblPercent = (100 - nTimes * nDownPercent) / 100.0;
                ArrayList<Double> lineNew = (ArrayList<Double>) mLineMap.get(nLine);
                lineNew.add(maValue * dblPercent);
            }

        }
        return true;
    }

    /**
     * Recomputes the averages and bands over the realtime range in place, walking from nSrcEnd+1,
     * clamped to the last MA index, down to nSrcStart.
     */
    private boolean convertRealTime()
    {
        final int nSrcStart = mKLineInfo.getRTUpdateStart();
        final int nSrcEnd = mKLineInfo.getRTUpdateEnd();
        if (-1 == nSrcStart || -1 == nSrcEnd)
        {
            //do nothing
            return true;
        }

        TAParam_MAChannel param = (TAParam_MAChannel)mParam;
        final int nNetItemCount = mKLineInfo.getObjectCount();

        //prepare new lines
        final int nModCount = mKLineInfo.getLastUpdateFirstHistItemPosition() - mLastConvertRTItemCount; //insert count

        // nModCount above counts the bars prepended since the last realtime pass: the first
        // history position minus the realtime count recorded then.
        final ArrayList<KLineItem> allDataList = mKLineInfo.getObjects();

        final int maFreq = param.m_period;
        if (maFreq <= 0)
            return false;

        //can not do computation
        if (nNetItemCount < maFreq)
            return true;

        final int nLineCount = param.getLineCount();
        final int nUpPercent = param.m_upPercent;
        final int nDownPercent = param.m_downPercent;
        final int nSplitLine = mParamLineMax;

        //perform MA Line
        ArrayList<Double> lineMA = (ArrayList<Double>) mLineMap.get(INDEX_MA);

        // Inserts nModCount zeros in front of each enabled line, as long as the count is
        // positive.
        insertLeadingZeros(nModCount);

        int nIndex = nSrcEnd + 1;
        //clamp to the last MA position
        if (nIndex >= lineMA.size())
            nIndex = lineMA.size() - 1;

        for (; nIndex >= nSrcStart; nIndex--)
        {
            Double maValue = 0.0;
            // The last MA index has no later average to slide from, so its window is summed in
            // full. Elsewhere, the average at nIndex+1 is shifted by dropping the close at
            // nIndex+period and adding the close at nIndex.
            if (1+nIndex >= lineMA.size())
            {
                maValue = calculateAverage(maFreq, allDataList, nIndex);
            }
            else
            {
                final Double dblNextMALineMember = lineMA.get(nIndex + 1);
                final Double negativeValue = allDataList.get(nIndex + maFreq).mClose;
                final Double overflowValue = allDataList.get(nIndex).mClose;
                maValue = slideAverage(maFreq, dblNextMALineMember, negativeValue, overflowValue);
            }

            //remove all layers
            removeLineAt(nIndex);

            //add new MA member
            if (null != maValue)
            {
                // The old slot was just removed from every enabled line, so inserting at nIndex
                // replaces it and keeps the lengths unchanged. A null average is stored as
                // INVALID_VALUE.
                lineMA.add(nIndex, maValue);
            }
            else
            {
                lineMA.add(nIndex, DataConstants.INVALID_VALUE);
            }

            //calculate 上、下 lines
            for (int nLine = INDEX_UB1; nLine < nLineCount; nLine++)
            {
                //is Line enabled?
                if (false == ((TAParam_MAChannel) mParam).isLineEnable(nLine))
                    continue;

                int nTimes = nLine;
                if (nLine > nSplitLine)
                    nTimes = nLine - nSplitLine;

                Double dblPercent = 1.0;
                if (nLine <= nSplitLine)
                    dblPercent = (nTimes * nUpPercent + 100) / 100.0;
                else
                    dblPercent = (100 - nTimes * nDownPercent) / 100.0;
                // Band values are inserted at nIndex using the same multipliers as in fullConvert.
                ArrayList<Double> lineOld = (ArrayList<Double>) mLineMap.get(nLine);
                lineOld.add(nIndex, maValue * dblPercent);
            }

        }
        return true;
    }

    /**
     * Returns the plain mean of closes from startPos through startPos+maFreq-1. It returns
     * ERROR_VALUE for a null or empty list, a non-positive period, or a window that runs past the
     * end; for example, start 8 with period 3 on 10 bars needs 11 > 10.
     */
    public Double calculateAverage(int maFreq, ArrayList<KLineItem> srcArray, int startPos)
    {
        //validate
        if (null == srcArray || 0 == srcArray.size())
        {
            if (AppDebug.isDebuggable())
                logger.debug("calculateAverage-srcArray is invalid.");

            return ERROR_VALUE;
        }

        final int nArraySize = srcArray.size();

        if (maFreq <= 0)
        {
            if (AppDebug.isDebuggable())
                logger.debug("calculateAverage:maFreq is an invalid value.");

            return ERROR_VALUE;
        }

        //not enough data to calculate
        if (startPos + maFreq > nArraySize)
        {
            if (AppDebug.isDebuggable())
                logger.debug("calculateAverage-srcArray not enough data");

            return ERROR_VALUE;
        }

        final int nEndIndex = startPos + maFreq;
        Double sum = 0.0;
        for (int i = startPos; i < nEndIndex; i++)
        {
            sum += srcArray.get(i).mClose;
        }

        //compute avg.
        Double dblFreq = (maFreq + 0.0);
        sum = sum / dblFreq;

        return sum;
    }

    /**
     * Shifts an average by one bar without re-summing. For example, the window 1, 2, 3 averages 2;
     * dropping 1 and adding 4 gives 2 - (1-4)/3 = 3.
     */
    public Double slideAverage(int maFreq, Double prevOne, Double negativeValue, Double overflowValue)
    {
        return prevOne - (negativeValue - overflowValue) / (maFreq + 0.0);
    }

    /**
     * Returns true when no parameter has been saved yet; otherwise the result follows
     * TAParam_MAChannel.equals. markConvertReady saves mLastParam after each pass.
     */
    private boolean isParamChanged()
    {
        if (null == mLastParam)
            return true;

        TAParam_MAChannel lastParam = (TAParam_MAChannel)mLastParam;
        TAParam_MAChannel currParam = (TAParam_MAChannel)mParam;

        if (false == currParam.equals(lastParam))
            return true;

        return false;
    }

    /**
     * Empties the list under each key 0..size-1 but keeps the lists themselves, so fullConvert can
     * refill them in place.
     */
    private void clearLines()
    {
        if (null != mLineMap)
        {
            final int nLineCount= mLineMap.size();
            ArrayList<Double> line = null;
            for (int nIndex = 0; nIndex < nLineCount; nIndex++)
            {
                line = (ArrayList<Double>) mLineMap.get(nIndex);
                line.clear();
            }
        }
    }

    private void insertLeadingZeros(int nCount)
    {
        if (nCount <= 0)
            return;

        if (null != mLineMap)
        {
            TAParam_MAChannel param = (TAParam_MAChannel)mParam;
            Double value = 0.0;

            final int nLineCount= mLineMap.size();
            for (int i = 0; i < nLineCount; i++)
            {
                // Only enabled lines get the zeros, so disabled lines keep their length.
                if (true == param.isLineEnable(i))
                {
                    ArrayList<Double> line = (ArrayList<Double>) mLineMap.get(i);
                    for (int n = 0; n < nCount; n++)
                        line.add(0, value);
                }
            }
        }
    }

    /**
     * Drops slot nPos from each enabled line; a negative position is ignored. convertRealTime
     * inserts a replacement right after, so the lengths return to what they were.
     */
    private void removeLineAt(int nPos)
    {
        if (nPos < 0)
            return;

        if (null != mLineMap)
        {
            TAParam_MAChannel param = (TAParam_MAChannel)mParam;

            final int nLineCount= mLineMap.size();
            for (int i = 0; i < nLineCount; i++)
            {
                if (true == param.isLineEnable(i))
                {
                    ArrayList<Double> line = (ArrayList<Double>) mLineMap.get(i);
                    line.remove(nPos);
                }
            }
        }
    }
}
