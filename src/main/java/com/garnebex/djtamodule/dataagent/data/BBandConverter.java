package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_BBand;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BBandConverter extends ConverterBase
{
    private static final Logger logger = LoggerFactory.getLogger(BBandConverter.class);

    /**
     * Line indices in mLineMap: 0 is the average, 1 to 3 are upper bands and 4 to 6 lower bands
     * for a seven-line parameter.
     */
    protected int INDEX_MA  = 0;
    protected int INDEX_UB1 = 1;
    protected int INDEX_UB2 = 2;
    protected int INDEX_UB3 = 3;
    protected int INDEX_LB1 = 4;
    protected int INDEX_LB2 = 5;
    protected int INDEX_LB3 = 6;

    /**
     * Highest upper-band line index, derived from the parameter's line count as (count-1)/2, e.g.
     * 7 lines give 3; -1 means not computed yet.
     */
    protected int mParamLineMax = -1;

    @Override
    public boolean markConvertReady()
    {
        if ( !isInputValid() )
            return false;

        // Computed on the first call only, so a later change in the line count does not update it.
        if ( -1 == mParamLineMax )
            mParamLineMax = (((TAParam_BBand)mParam).getLineCount()-1)/2;
        super.markConvertReady();
        // First conversion: nothing has been counted yet.
        if ( 0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount )
        {
            fullConvert();
            return true;
        }
        else if ( !mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB() )
        {
            // RT data is now in the DB but was not converted from there yet: full update
            fullConvert();
            return true;
        }

        // if param changed, re-calc, else calc part
        boolean bParamChanged = isParamChanged();
        if ( true == bParamChanged )
        {
            fullConvert();
            return true;
        }
        
        // New history items are appended as further windows at the end of each line rather than
        // triggering a rebuild.
        int nHistItemCount = mKLineInfo.getHistItems().size();
        if ( nHistItemCount > mLastConvertHistItemCount )
        {
            calcHistPart();
            mLastConvertHistItemCount = nHistItemCount;
        }

        // Real-time items are patched only if they were not taken from the database at the last
        // conversion; -1 in either bound means there is no pending update range.
        if ( !mLastConvertRTExistInDB )
        {
            int nRTStart = mKLineInfo.getRTUpdateStart();
            int nRTEnd = mKLineInfo.getRTUpdateEnd();
            if ( -1 != nRTStart && -1 != nRTEnd )
            {
                calcRTPart();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        // Records the parameters so isParamChanged compares the next call against this pass.
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        mbIsConvertReady = true;
        return true;
    }

    /**
     * Recomputes all lines, then stores the counts, the database flag and the parameters as the
     * baseline for incremental calls; the whole object range is reported as updated and no
     * real-time range.
     */
    private void fullConvert()
    {
        calcFullLines();
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bLastConvertRTExistInDB = mKLineInfo.isRTInfoExistInDB();
        if ( true == bLastConvertRTExistInDB )
            mLastConvertRTItemCount = 0;
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();

        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bLastConvertRTExistInDB;
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size()-1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    /**
     * Clears all lines and recomputes every window from item 0 to itemCount-period. A non-positive
     * period returns false with the lines untouched; fewer items than the period clears the lines
     * and returns false.
     */
    private boolean calcFullLines()
    {
        TAParam_BBand theParam = ( TAParam_BBand )mParam;
        int nItemCount = mKLineInfo.getItemCount();
        ArrayList klineArray = mKLineInfo.getObjects();
        int nFreq = theParam.m_period;
        if ( 0 >= nFreq )
            return false;
        else if ( nItemCount < nFreq )
        {
            clearLines();
            return false;
        }

        int nLineCount = theParam.getLineCount();
        float fUpPercent = theParam.m_upPercent;
        float fDownPercent = theParam.m_downPercent;
        int nParamLineMax = mParamLineMax;

        clearLines();

        ArrayList<Double> lineArray = (ArrayList<Double>)mLineMap.get(INDEX_MA);
        // Zero after clearLines, so the loop covers windows 0..itemCount-period; e.g. 10 items and
        // period 3 give 8 windows.
        int nStartCount = lineArray.size();
        Double calcValue;
        int nEndPos = nItemCount-nStartCount-nFreq;
        for ( int i = nStartCount; i <= nStartCount+nEndPos; i++ )
        {
            // The first window is summed directly; each later one slides by one item, dropping
            // close i-1 and adding close i+period-1.
            if ( 0 == i )
                calcValue = calcSimpleMA(nFreq,klineArray,i);
            else
                calcValue = calcRollingMA(nFreq,lineArray.get(i-1),
                        ((KLineItem)klineArray.get(i-1)).mClose,
                        ((KLineItem)klineArray.get(i+nFreq-1)).mClose );
            if ( null != calcValue )
                lineArray.add(calcValue);
            else
                continue;

            // Standard deviation around the window's own average; band lines get no entry for a
            // window whose deviation is null.
            Double MSD = calcStdDev(nFreq,calcValue,klineArray,i);
            if ( null == MSD )
                continue;

            int index;
            for ( index = INDEX_UB1; index < nLineCount; index++ )
            {
                // Disabled band lines receive no entries, so only enabled ones stay aligned with
                // the average line.
                if ( false == theParam.isLineEnable(index) )
                    continue;
                // Upper bands use multiplier m = index and m_upPercent; lower bands restart at m =
                // 1 and use m_downPercent with a negative sign. Example with mParamLineMax 3:
                // index 5 gives m = 2 and offset -MSD*downPercent*2.
                int m = (index <= nParamLineMax) ? index : (index-nParamLineMax);
                Double offset = (index <= nParamLineMax) ? MSD*fUpPercent*m : MSD*(-1d)*fDownPercent*m;
                ((ArrayList<Double>)mLineMap.get(index)).add( calcValue+offset );
            }
        }
        return true;
    }

    /**
     * Extends every line at its end with windows not yet computed, up to the last full window over
     * all items; entries in the real-time part at the front are left alone.
     */
    private boolean calcHistPart()
    {
        TAParam_BBand theParam = ( TAParam_BBand )mParam;
        int nItemCount = mKLineInfo.getItemCount();
        // Items outside the real-time part; with fewer than one period of them nothing is
        // appended.
        int nDiff = nItemCount-mKLineInfo.getRTItemCount();
        ArrayList klineArray = mKLineInfo.getObjects();
        int nFreq = theParam.m_period;
        if ( 0 >= nFreq )
            return false;
        else if ( nDiff < nFreq )
            return true;

        int nLineCount = theParam.getLineCount();
        float fUpPercent = theParam.m_upPercent;
        float fDownPercent = theParam.m_downPercent;
        int nParamLineMax = mParamLineMax;

        ArrayList<Double> lineArray = (ArrayList<Double>)mLineMap.get(INDEX_MA);
        int nStartCount = mKLineInfo.getRTItemCount();
        Double calcValue;
        // Reused as the number of average entries past the real-time part, so the loop starts at
        // the current line length. Example: 100 items, 10 real-time, 80 average entries and period
        // 5 give nDiff 70 and nEndCount 16, so windows 80..95 are added, the last covering items
        // 95..99.
        nDiff = lineArray.size()-nStartCount;
        int nEndCount = nItemCount-nStartCount-nDiff-nFreq+1;

        for ( int i = nDiff+nStartCount; i < nDiff+nStartCount+nEndCount; i++ )
        {
            if ( 0 == i )
                calcValue = calcSimpleMA(nFreq,klineArray,i);
            else
                calcValue = calcRollingMA(nFreq,lineArray.get(i-1),
                        ((KLineItem)klineArray.get(i-1)).mClose,
                        ((KLineItem)klineArray.get(i+nFreq-1)).mClose );
            if ( null != calcValue )
                lineArray.add(calcValue);

            Double MSD = calcStdDev(nFreq,calcValue,klineArray,i);
            if ( null == MSD )
                continue;
            int index;
            for ( index = INDEX_UB1; index < nLineCount; index++ )
            {
                if ( false == theParam.isLineEnable(index) )
                    continue;
                int m = (index <= nParamLineMax) ? index : (index-nParamLineMax);
                Double offset = (index <= nParamLineMax) ? MSD*fUpPercent*m : MSD*(-1d)*fDownPercent*m;
                ((ArrayList<Double>)mLineMap.get(index)).add( calcValue+offset );
            }
        }
        return true;
    }

    /**
     * Recomputes entries nRTStart through nRTEnd+1, clamped to the average line's last index,
     * walking downward so each window slides from the already updated window after it.
     */
    private boolean calcRTPart()
    {
        int nRTStart = mKLineInfo.getRTUpdateStart();
        int nRTEnd = mKLineInfo.getRTUpdateEnd();
        if ( -1 != nRTStart && -1 != nRTEnd )
        {
            TAParam_BBand theParam = ( TAParam_BBand )mParam;
            int nItemCount = mKLineInfo.getItemCount();
            int nEmptyCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
            ArrayList klineArray = mKLineInfo.getObjects();
            int nFreq = theParam.m_period;
            if ( 0 >= nFreq )
                return false;
            else if ( nItemCount < nFreq )
                return true;

            int nLineCount = theParam.getLineCount();
            float fUpPercent = theParam.m_upPercent;
            float fDownPercent = theParam.m_downPercent;
            int nParamLineMax = mParamLineMax;

            int nStartPos = nRTStart;
            int nEndPos = nRTEnd+1;

            ArrayList<Double> lineArray = (ArrayList<Double>)mLineMap.get(INDEX_MA);

            // When new real-time items arrived, a zero slot is inserted at the front of the
            // average line and each enabled band line before recomputing.
            prependEmptyLines(nEmptyCount);

            Double calcValue;
            nEndPos = (nEndPos >= lineArray.size())? (lineArray.size()-1) : nEndPos;
            for ( int i = nEndPos; i >= nStartPos; i-- )
            {
                // The last average entry has no later window to slide from, so it is summed
                // directly. Otherwise window i is window i+1 minus close i+period plus close i;
                // e.g. with period 3 and closes 13,10,11,12, window 1 is 11 and window 0 is
                // 11-(12-13)/3 ≈ 11.33.
                if ( i+1 >= lineArray.size() )
                    calcValue = calcSimpleMA(nFreq,klineArray,i);
                else
                    calcValue = calcRollingMA(nFreq,lineArray.get(i+1),
                            ((KLineItem)klineArray.get(i+nFreq)).mClose,
                            ((KLineItem)klineArray.get(i)).mClose );

                // The old entry at i is removed from the average and every enabled band before the
                // new values are inserted at i; a missing average is stored as
                // DataConstants.INVALID_VALUE so the average line keeps its length.
                removeLineAt(i);
                if ( null != calcValue )
                    lineArray.add(i,calcValue);
                else
                    lineArray.add(i,DataConstants.INVALID_VALUE);

                Double MSD = calcStdDev(nFreq,calcValue,klineArray,i);
                if ( null == MSD )
                    continue;

                int index;
                for ( index = INDEX_UB1; index < nLineCount; index++ )
                {
                    if ( false == theParam.isLineEnable(index) )
                        continue;
                    int m = (index <= nParamLineMax) ? index : (index-nParamLineMax);
                    Double offset = (index <= nParamLineMax) ? MSD*fUpPercent*m : MSD*(-1d)*fDownPercent*m;
                    ((ArrayList<Double>)mLineMap.get(index)).add(i,calcValue+offset);
                }
            }
        }
        return true;
    }

    /**
     * Averages mClose over srcArray[nIndex..nIndex+maFreq-1]; a null or empty array, a
     * non-positive period or a window running past the end returns ERROR_VALUE instead.
     */
    public Double calcSimpleMA( int maFreq,
                                ArrayList<KLineItem> srcArray,
                                int nIndex )
    {
        if ( null == srcArray || 0 == srcArray.size() )
        {
            if ( AppDebug.isDebuggable() )
                logger.debug("calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }
        int nItemCount = srcArray.size();
        if ( 0 >= maFreq )
        {
            if ( AppDebug.isDebuggable() )
                logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }

        // end index (exclusive) of the averaged range
        int nTotalEnd = nIndex + maFreq;

        // check nTotalEnd is bigger than the array size or not
        if ( nTotalEnd > nItemCount )
        {
            if ( AppDebug.isDebuggable() )
                logger.debug("calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }
        Double nSumAllValue = 0d;
        while (nIndex < nTotalEnd)
        {
            nSumAllValue += srcArray.get(nIndex).mClose;
            nIndex++;
        }
        // Return the average of all values
        return nSumAllValue/maFreq;
    }

    /**
     * Slides an average by one item in one step, removing firstClose/maFreq and adding
     * lastClose/maFreq. Example: an average of 11 over 10,11,12, dropping 10 and adding 13, gives
     * 11-(10-13)/3 = 12.
     */
    public Double calcRollingMA( int maFreq,
                                 Double lastMA,
                                 Double firstClose,
                                 Double lastClose )
    {
        return lastMA-(firstClose-lastClose)/maFreq;
    }

    /**
     * Population standard deviation (the sum is divided by maFreq) of the window's closes around
     * maValue, with the same error returns as calcSimpleMA. Example: closes 10,11,12 around 11
     * give squares 1,0,1, a sum of 2, and sqrt(2/3) ≈ 0.816.
     */
    public Double calcStdDev( int maFreq,
                              Double maValue,
                              ArrayList<KLineItem> srcArray,
                              int nIndex )
    {
        if ( null == srcArray || 0 == srcArray.size() )
        {
            if ( AppDebug.isDebuggable() )
                logger.debug("calculateMSD-srcArray is invalid.");
            return ERROR_VALUE;
        }
        int nItemCount = srcArray.size();
        if ( 0 >= maFreq )
        {
            if ( AppDebug.isDebuggable() )
                logger.debug("calculateMSD:maFreq is an invalid value.");
            return ERROR_VALUE;
        }

        // end index (exclusive) of the range
        int nTotalEnd = nIndex + maFreq;

        // check nTotalEnd is bigger than the array size or not
        if ( nTotalEnd > nItemCount )
        {
            if ( AppDebug.isDebuggable() )
                logger.debug("calculateMSD-srcArray not enough data");
            return ERROR_VALUE;
        }
        Double nSumAllValue = 0d;
        Double fVariance = 0d;
        while (nIndex < nTotalEnd)
        {
            fVariance = srcArray.get(nIndex).mClose - maValue;
            fVariance = fVariance*fVariance;
            nSumAllValue = nSumAllValue + fVariance;
            nIndex++;
        }

        // Return the standard deviation
        return Math.sqrt( nSumAllValue/maFreq );
    }

    /**
     * Having no recorded parameters counts as a change; otherwise the current and last parameters
     * are compared with equals.
     */
    private boolean isParamChanged()
    {
        if ( null == mLastParam )
            return true;
        TAParam_BBand curParam = (TAParam_BBand)mParam;
        TAParam_BBand lastParam = (TAParam_BBand)mLastParam;
        return !(curParam.equals(lastParam));
    }

    /**
     * Empties every line list, looked up by keys 0..size-1, but keeps the lists themselves in
     * mLineMap.
     */
    private void clearLines()
    {
        if ( null != mLineMap )
        {
            ArrayList<Double> lineArray;
            int nLineSize = mLineMap.size();
            for ( int n = 0; n < nLineSize; n++ )
            {
                lineArray = (ArrayList<Double>)mLineMap.get(n);
                lineArray.clear();
            }
        }
    }

    /**
     * Only enabled band lines and the average line, which is always filled, are shifted, and
     * removeLineAt follows the same rule, so disabled band lines keep their own, unchanged length.
     */
    private void prependEmptyLines( int nEmptyCount )
    {
        if ( 0 >= nEmptyCount )
            return;
        TAParam_BBand theParam;
        if ( null != mLineMap )
        {
            theParam = ( TAParam_BBand )mParam;
            ArrayList<Double> lineArray;
            Double zero = 0d;
            int nLineSize = mLineMap.size();
            for ( int line = 0; line < nLineSize; line++ )
            {
                if ( INDEX_MA == line || true == theParam.isLineEnable(line) )
                {
                    lineArray = ( ArrayList<Double> )mLineMap.get(line);
                    lineArray.add(0,zero);
                }
            }
        }
    }

    /**
     * Removes entry nIndex from the average line and each enabled band line; a negative index does
     * nothing.
     */
    private void removeLineAt( int nIndex )
    {
        if ( 0 > nIndex )
            return;
        TAParam_BBand theParam;
        if ( null != mLineMap )
        {
            theParam = ( TAParam_BBand )mParam;
            ArrayList<Double> lineArray;
            int nLineSize = mLineMap.size();
            for ( int line = 0; line < nLineSize; line++ )
            {
                if ( INDEX_MA == line || true == theParam.isLineEnable(line) )
                {
                    lineArray = ( ArrayList<Double> )mLineMap.get(line);
                    lineArray.remove(nIndex);
                }
            }
        }
    }
}
