package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_MA;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @class MovingAverageConverter
 * @brief moving average converter
 */
public class MovingAverageConverter extends ConverterBase {
    private static final Logger logger = LoggerFactory.getLogger(MovingAverageConverter.class);

    /**
     * Let the derived class mark data index for update.
     */
    @Override
    public boolean markConvertReady() {
        // early return
        if (!isInputValid()) {
            return false;
        }

        // mark for update in base::
        super.markConvertReady();

        // Both counters at zero means nothing has been converted yet, or the base class just reset
        // them because history is empty or realtime items started arriving.
        if (0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) {
            fullConvert();
        } else if (!mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()) {
            // RT data is now stored in DB, so the layer has to update all data instead of only the new incoming data.
            fullConvert();
        }
        // Convert according to different case
        else if (mKLineInfo.getHistItems().size() > mLastConvertHistItemCount) {
            // More history items than at the last conversion shifts every index of the line, so
            // only a full recalculation keeps the line aligned with the objects.
            fullConvert();
        } else {
            // Now, decide what kind of convertion we have to do according to different conditions.
            // Case-1. We have new data to convert, just deal with the range indicated by the RT update start & end.
            if (!mLastConvertRTExistInDB) {
                // RT update start and end are -1 when there is no realtime range to update; both
                // must be set before appending.
                int startIndex = mKLineInfo.getRTUpdateStart();
                int endIndex = mKLineInfo.getRTUpdateEnd();
                if (-1 != startIndex && -1 != endIndex) {
                    appendRealtimeLines();
                    // Record the realtime count only after appending, because appendRealtimeLines
                    // uses the previous count to work out how many placeholders to prepend.
                    mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
                }
            }

            // Case-2. We found there's difference between previous converted parameters with current. We have to convert new settings/parameters.
            boolean isBreak = false;
            // With no previous parameters every line would count as changed, so the loop runs only
            // when there is something to compare against.
            if (null != mLastParam) {
                int nEntryCount = mParam.getLineCount();
                for (int ii = 0; ii < nEntryCount; ii++) {
                    if (true == isLineChanged(ii)) {
                        isBreak = true;
                        // A changed period makes the whole line stale, so it is recalculated over
                        // all objects, not just the realtime range.
                        calculateLine(ii);
                    }
                }
            }

            // Copy the parameters after the change check and after appendRealtimeLines, since both
            // compare against the previous parameters.
            mLastParam = mParam.copy();

            // set current convert range for refresh UI.
            mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
            mHistUpdateIndex_End   = mKLineInfo.getHistUpdateEnd();
            mRTUpdateIndex_Start   = mKLineInfo.getRTUpdateStart();
            mRTUpdateIndex_End     = mKLineInfo.getRTUpdateEnd();

            // When any line was fully recalculated, the UI range widens to all history and the RT
            // range is cleared to -1.
            if (1 == (isBreak ? 1 : 0)) {
                mHistUpdateIndex_Start = 0;
                mHistUpdateIndex_End   = mKLineInfo.getObjects().size() - 1;
                mRTUpdateIndex_Start   = -1;
                mRTUpdateIndex_End     = -1;
            }
        }

        mbIsConvertReady = true;
        return true;
    }

    private void fullConvert() {
        calculateAllLines();

        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bRTDataExistInDB = mKLineInfo.isRTInfoExistInDB();
        // When realtime data lives in the DB it is counted as history, so the realtime counter is
        // reset to 0 for the next incremental step.
        if ( true == bRTDataExistInDB) {
            mLastConvertRTItemCount = 0;
        }
        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();

        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bRTDataExistInDB;
        mLastParam = mParam.copy();

        // A full conversion marks every object for refresh; -1 marks the RT range as unused.
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End   = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start   = -1;
        mRTUpdateIndex_End     = -1;
    }

    /**
     * @brief calculate all moving average lines; returns false on an invalid period.
     */
    private boolean calculateAllLines()
    {
        TAParam_MA param = (TAParam_MA) mParam;
        int higherTotal = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> source = mKLineInfo.getObjects();
        int nEntryCount = param.getLineCount();
        for (int ii = 0; ii < nEntryCount; ii++)
        {
            // Any non-positive period stops the loop, so later lines keep their old values.
            int nFreq = param.m_periods[ii];
            if (nFreq <= 0)
                return false;

            // With fewer objects than the period nothing can be averaged, and the old line is kept
            // as it is.
            if (higherTotal >= nFreq)
            {
                ArrayList<Double> lowerLine = mLineMap.get(ii);
                // The list is cleared because calculateMARange inserts values when it calculates
                // to the end, rather than overwriting them.
                lowerLine.clear();
                int start = 0;
                int end = higherTotal - 1;
                calculateMARange(source, lowerLine, nFreq, start, end);
            }
        }

        return true;
    }

    private boolean calculateLine(int lineIndex)
    {
        TAParam_MA param = (TAParam_MA) mParam;
        int higherTotal = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> source = mKLineInfo.getObjects();
        int nEntryCount = param.getLineCount();

        // An index outside the configured lines returns false without touching any list.
        if (lineIndex >= 0 && lineIndex < nEntryCount)
        {
            int nFreq = param.m_periods[lineIndex];
            if (nFreq <= 0)
                return false;

            ArrayList<Double> lowerLine = mLineMap.get(lineIndex);
            lowerLine.clear();
            // if there are enough data to convert
            if (higherTotal >= nFreq)
            {

                int start = 0;
                int end = higherTotal - 1;
                calculateMARange(source, lowerLine, nFreq, start, end);
            }
            return true;
        }

        return false;
    }

    /**
     * Prepend placeholders for new realtime items and recalculate the RT update range of unchanged lines.
     * @return false on an invalid period
     */
    private boolean appendRealtimeLines()
    {
        int start = mKLineInfo.getRTUpdateStart();
        int end   = mKLineInfo.getRTUpdateEnd();
        if (-1 == start || -1 == end)
        {
            return true;
        }

        TAParam_MA param = (TAParam_MA) mParam;
        int higherTotal = mKLineInfo.getObjectCount();

        // build new list base on last list
        int lastConvert_historyCount = mKLineInfo.getLastUpdateFirstHistItemPosition();
        // diffCount is how many new leading slots the objects gained. For example, position 12
        // with 10 realtime items converted last time gives 2 placeholders.
        int diffCount   = lastConvert_historyCount - mLastConvertRTItemCount;

        int nEntryCount = param.getLineCount();
        ArrayList<KLineItem> source = mKLineInfo.getObjects();

        {
            for (int ii = 0; ii < nEntryCount; ii++)
            {
                // if it's changed, it is recalculated by the caller.
                if (true == isLineChanged(ii))
                    continue;

                int nFreq = param.m_periods[ii];
                if (nFreq <= 0)
                    return false;

                if (higherTotal >= nFreq)
                {
                    ArrayList<Double> lowerLine = mLineMap.get(ii);
                    for (int jj = 0; jj < diffCount; jj++) {
                        // Placeholders go at the front because new items sit at low indices; this
                        // shifts older values to stay aligned with their objects.
                        lowerLine.add(0, 0.0);
                    }

                    // Only the RT update range is recalculated; later values come from the cached
                    // entry just after it.
                    calculateMARange(source, lowerLine, nFreq, start, end + 0);
                }
            }
        }

        return true;
    }


    /**
     * Exponential moving average of the close prices over [start, end].
     * @param srcKLine - Reference to source data.
     * @param lowerLine - The result line.
     * @param freq
     * @param start - Convert depends on start index.
     * @param end   - Convert depends on end index.
     * @return always true
     */
    protected boolean calculateMARange(ArrayList<KLineItem> srcKLine, ArrayList<Double> lowerLine, int freq, int start, int end)
    {
        int srcCount = srcKLine.size();

        // Limit the range to the last computable point.
        if (end > (srcCount - freq)) {
            // Index i averages objects i to i+freq-1, so the last computable point is srcCount -
            // freq. For example, 10 objects with period 3 gives index 7.
            end = srcCount - freq;
        }

        // nothing to convert
        if (start > end) {
            return true;
        }

        // If convert range covers computable data range to end,
        // the condition "end == iLastCalculatePoint" is true.
        boolean isCalculateToTheEnd = false;
        int iLastCalculatePoint = srcCount - freq;
        double lastValue = 0;
        // Calculating to the end means the list is being built from empty, so values are inserted
        // rather than replaced.
        if (end == iLastCalculatePoint)
            isCalculateToTheEnd = true;

        // Fill lastValue with first value:
        if (end == iLastCalculatePoint) {
            // The seed at the last computable point is the simple average of its freq closes.
            lastValue = calculateAverage(freq, srcKLine, end);
        } else {
            // Try to recursively get "lastValue" from cache value:
            int cachedLastIndex = end + 1;
            if (cachedLastIndex >= lowerLine.size()) {
                lastValue = calculateAverage(freq, srcKLine, end);
            } else {
                // A cached value at end+1 is the previous step of the EMA, so the recursion
                // continues from it without recalculating further along.
                lastValue = lowerLine.get(cachedLastIndex);
            }
        }

        // This is the standard EMA smoothing factor. For example, period 9 gives 0.2.
        Double factor = 2.0 / (freq + 1);

        // goes from large to small to modify, so it's (ii--).
        for (int ii = end; ii >= start; ii--) {
            if (end == ii && end == iLastCalculatePoint) {
                // Insertion at start while walking down from end leaves the list in ascending
                // index order once the loop finishes.
                lowerLine.add(start, lastValue);
                continue;
            }
            double value = lastValue + factor * (srcKLine.get(ii).mClose - lastValue);
            if (isCalculateToTheEnd) {
                lowerLine.add(start, value);
            } else {
                // In the partial case the slot at ii must already exist, which the prepended
                // placeholders guarantee.
                lowerLine.remove(ii);
                lowerLine.add(ii, value);
            }

            lastValue = value;

        }	// for(...) - set value

        return true;
    }

    public Double calculateAverage(int maFreq, ArrayList<KLineItem> srcArray, int index)
    {
        Double retv = ERROR_VALUE;

        // return error value for invalid request
        if(srcArray == null || srcArray.size() == 0){
            logger.debug("calculateAverage-srcArray is invalid.");
            return retv;
        }
        int srcSize = srcArray.size();
        if(maFreq <= 0)
        {
            logger.debug("calculateAverage:maFreq is an invalid value.");
            return retv;
        }

        // The window runs from index to index+maFreq-1, so it must fit inside the array.
        int end = index + maFreq;
        if(end > srcSize){
            logger.debug("calculateAverage-srcArray not enough data");
            return retv;
        }

        Double sum = 0.0;
        for(int ii=index; ii<end; ii++){
            sum = sum + srcArray.get(ii).mClose;
        }

        retv = sum / maFreq;
        return retv;
    }

    /**
     * Returns true when the line's period differs from the last converted parameters.
     */
    protected boolean isLineChanged(int index)
    {
        if (null == mLastParam)
            return true;

        TAParam_MA param = (TAParam_MA) mParam;
        TAParam_MA lastParam = (TAParam_MA) mLastParam;

        // check maFreq
        boolean maFreqChanged = (param.m_periods[index] != lastParam.m_periods[index]);
        if (maFreqChanged) {
            return true;
        }

        return false;
    }
}
