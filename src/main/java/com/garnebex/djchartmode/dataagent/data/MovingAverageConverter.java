/*
 * Computes one exponential moving average line per period in TAParam_MA.m_periods from item
 * closes, stored in mLineMap. setConvertReady does a full rebuild on the first pass, when realtime
 * data becomes DB-backed or when history grows. Otherwise it patches the realtime update range,
 * then rebuilds any line whose period changed since the last param copy. The update index ranges
 * are then published, and a rebuilt line widens the history range to all items and clears the
 * realtime range. computeMARange seeds from a simple average of the last window and walks toward
 * index 0.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_MA;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MovingAverageConverter extends ReconvertBaseConverter {
    private final static Logger logger = LoggerFactory.getLogger(MovingAverageConverter.class);

    @Override
    public boolean setConvertReady() {
        if (!isReady())
            return false;
        super.setConvertReady();

        if ( 0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount)
        {
            resetConvert();
            return true;
        }

        if (false == mLastConvertRTExistInDB )
        {
            if ( true == mKLineInfo.isRTInfoExistInDB() )
            {
                resetConvert();
                return true;
            }
        }
        int histItemCount = mKLineInfo.getHistItems().size();
        // Any history growth triggers a full rebuild here rather than an append.
        if ( histItemCount > mLastConvertHistItemCount )
        {
            resetConvert();
            return true;
        }

        if ( false == mLastConvertRTExistInDB){
            int rtUpdateStart = mKLineInfo.getRTUpdateStart();
            int rtUpdateEnd = mKLineInfo.getRTUpdateEnd();
            if ( -1 != rtUpdateStart && -1 != rtUpdateEnd )
            {
                convertRealtimePart();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        // The realtime patch skips lines whose period changed, so those lines are rebuilt whole by
        // convertLine in this loop.
        boolean isNeedToConvertAll = false;
        if ( null != mLastParam )
        {
            int lineCount = mParam.getLineCount();
            for (int i = 0; i < lineCount; i++)
            {
                if ( true == isLineChanged(i))
                {
                    isNeedToConvertAll = true;
                    convertLine(i);
                }
            }
        }

        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();

        if ( isNeedToConvertAll )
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
     * Same bookkeeping as a full rebuild elsewhere: a realtime count of 0 when realtime info is in
     * the DB, a history range over every object, and a realtime range of -1.
     */
    private void resetConvert(){
        convertAllLines();
        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();

        boolean infoExist = mKLineInfo.isRTInfoExistInDB();
        if ( true == infoExist )
            mLastConvertRTItemCount = 0;

        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = infoExist;
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    /**
     * A period of zero or below stops with false and leaves later lines untouched; a line with
     * fewer items than its period is skipped and keeps its old values.
     */
    private boolean convertAllLines()
    {
        TAParam_MA mParam = (TAParam_MA)this.mParam;
        int itemCount = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> srcItems = mKLineInfo.getObjects();
        int lineCount = mParam.getLineCount();

        for ( int lineIndex = 0 ; lineIndex < lineCount; lineIndex++)
        {
            int maFreq = mParam.m_periods[lineIndex];

            if (maFreq <= 0) return false;
            if (itemCount < maFreq) continue;

            ArrayList<Double> arrayMA = (ArrayList<Double>) this.mLineMap.get(lineIndex);
            arrayMA.clear();

            computeMARange(srcItems, arrayMA, maFreq, 0, itemCount-1);
        }

        return true;
    }

    private boolean convertLine(int lineIndex)
    {
        TAParam_MA mParam = (TAParam_MA)this.mParam;
        int itemCount = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> srcItems = mKLineInfo.getObjects();
        int lineCount = mParam.getLineCount();

        if ( lineIndex < 0 || lineIndex >= lineCount )
        {
            return false;
        }

        int maFreq = mParam.m_periods[lineIndex];

        if (maFreq <= 0) return false;

        ArrayList<Double> arrayMA = (ArrayList<Double>) this.mLineMap.get(lineIndex);
        arrayMA.clear();
        // Cleared before this check, so a line too short for its period ends up empty.
        if (itemCount < maFreq) return true;

        computeMARange(srcItems, arrayMA, maFreq, 0, itemCount-1);
        return true;
    }

    /**
     * For each unchanged line, prepends diffIndex zeros (the first history position at the last
     * update minus the realtime count at the last convert) and then recomputes
     * rtUpdateStart..rtUpdateEnd.
     */
    private boolean convertRealtimePart(){
        int rtUpdateStart = mKLineInfo.getRTUpdateStart();
        int rtUpdateEnd = mKLineInfo.getRTUpdateEnd();
        if ( -1 == rtUpdateStart || -1 == rtUpdateEnd )
            return true;

        TAParam_MA mParam = (TAParam_MA)this.mParam;
        int itemCount = mKLineInfo.getObjectCount();
        int lastUpdateFirstHistIdx = mKLineInfo.getLastUpdateFirstHistItemPosition();
        int diffIndex = lastUpdateFirstHistIdx - mLastConvertRTItemCount;
        ArrayList<KLineItem> srcItems = mKLineInfo.getObjects();
        int lineCount = mParam.getLineCount();

        for ( int lineIndex = 0 ; lineIndex < lineCount; lineIndex++)
        {
            if ( true == isLineChanged(lineIndex ))
                continue;

            int maFreq = mParam.m_periods[lineIndex];

            if (maFreq <= 0) return false;
            if (itemCount < maFreq) continue;

            ArrayList<Double> arrayMA = (ArrayList<Double>) this.mLineMap.get(lineIndex);
            for ( int i = 0 ; i < diffIndex ; i++ )
                arrayMA.add(0, 0.0);

            computeMARange(srcItems, arrayMA, maFreq, rtUpdateStart, 0 + rtUpdateEnd );
        }

        return true;
    }


    // Exponential smoothing with factor 2 / (maFreq + 1), walking from end down to start.
    protected boolean computeMARange(ArrayList<KLineItem> arraySrc, ArrayList<Double> arrayMA,
                                     int maFreq, int start, int end) {

        // The last index with a full window; a range reaching it works in tail mode, where the
        // seed is the simple average of closes from maItemCount to the end and each value is
        // inserted at start, so the list grows. Example with closes [10,12,14] and period 2: the
        // seed at index 1 is 13; index 0 gives 13+(10-13)*2/3 = 11; the list becomes [11,13].
        int maItemCount = arraySrc.size() - maFreq;
        if ( end > maItemCount )
            end = maItemCount;
        if ( start > end )
            return true;

        boolean isLastRangeIncludeTail = false;
        if ( end == maItemCount )
            isLastRangeIncludeTail = true;

        double lastMAVal;
        double curMAVal;
        if ( end == maItemCount )
        {
            lastMAVal = calculateAverage(maFreq,arraySrc, end);
        }
        else
        {
            // Outside tail mode the seed is the stored value after end if one exists; values are
            // then overwritten in place.
            if ( end + 1 >= arrayMA.size() )
                lastMAVal = calculateAverage(maFreq,arraySrc, end);
            else
                lastMAVal = arrayMA.get(end+1);
        }

        int MovingAvgQuotient = 2;
        Double coef = (double) (MovingAvgQuotient) / (maFreq + 1);

        for (int i = end ; i >= start; i-- )
        {
            if ( end == i && end == maItemCount )
            {
                curMAVal = lastMAVal;
                arrayMA.add(start, curMAVal);
                continue;
            }

            KLineItem item = arraySrc.get(i);
            double newMA = item.mClose - lastMAVal;

            newMA *= coef;
            curMAVal = lastMAVal + newMA;
            lastMAVal = curMAVal;

            if ( true == isLastRangeIncludeTail )
            {
                arrayMA.add(start, curMAVal);
            }
            else
            {
                arrayMA.remove(i);
                arrayMA.add(i, curMAVal);
            }
        }

        return true;
    }

    /**
     * Mean close over maFreq items from posIndex; returns ERROR_VALUE for an empty or null source,
     * a maFreq of zero or below, or a window past the end.
     */
    public Double calculateAverage(int maFreq, ArrayList<KLineItem> arraySrc, int posIndex)
    {
        if ( arraySrc == null || arraySrc.size() == 0 )
        {
            logger.debug( "calculateAverage-srcArray is invalid.");
            return ERROR_VALUE;
        }

        int count = arraySrc.size();

        if (maFreq <= 0)
        {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return ERROR_VALUE;
        }

        if ( (posIndex + maFreq) > count)
        {
            logger.debug( "calculateAverage-srcArray not enough data");
            return ERROR_VALUE;
        }

        Double average = 0.0;
        KLineItem item;

        int endIndex = posIndex + maFreq;
        for (int i = posIndex; i < endIndex; i++)
        {
            item = arraySrc.get(i);
            average += item.mClose;
        }

        average /= maFreq;

        return average;
    }

    protected boolean isLineChanged( int lineIndex )
    {
        // With no earlier param, every line counts as changed.
        if ( null == mLastParam )
            return true;

        // Both params must be TAParam_MA with at least lineIndex+1 periods.
        TAParam_MA rtParam = (TAParam_MA) mParam;
        TAParam_MA lastParam = (TAParam_MA) this.mLastParam;

        if ( rtParam.m_periods[lineIndex] != lastParam.m_periods[lineIndex])
            return true;
        else
            return false;
    }
}
