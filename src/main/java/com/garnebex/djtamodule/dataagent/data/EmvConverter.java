package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_EMV;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * @class EmvConverter
 * @brief Convert KLineInfo to EMV data.
 * M1: Ease of Movement, M2: simple Moving Average of M1
 *
 */
public class EmvConverter extends ConverterBase {
    private static final Logger logger = LoggerFactory.getLogger(EmvConverter.class);

    /**
     * Line keys in mLineMap: the EMV line and its simple moving average.
     */
    protected int INDEX_EMV     = 0;
    protected int INDEX_EMV_SMA = INDEX_EMV + 1;

    /**
     * The period must lie between 1 and 720 inclusive, or no conversion runs.
     */
    protected int LIMIT_DAY_MAX = 720;
    protected int LIMIT_DAY_MIN = 1;

    /**
     * FACTOR scales the raw EMV so that typical values are not tiny fractions.
     */
    protected final int FACTOR = 10000;

    @Override
    public boolean markConvertReady() {
        // early return
        if (!isInputValid()) {
            return false;
        }

        // mark for update in base::
        super.markConvertReady();

        if (0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) {
            fullConvert();
            return true;
        } else if (!mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB()) {
            // RT data is now stored in DB, so the layer has to update all data instead of only the new incoming data.
            fullConvert();
            return true;
        } else {
            // the hist part or RT part has new data to convert
            int newTotal = mKLineInfo.getHistItems().size();
            if (newTotal > mLastConvertHistItemCount) {
                appendEmvLines();
                mLastConvertHistItemCount = newTotal;
            }
            // Case-1. We have new data to convert, just deal with the range indicated by the RT update start & end.
            if (!mLastConvertRTExistInDB) {
                int startIndex = mKLineInfo.getRTUpdateStart();
                int endIndex = mKLineInfo.getRTUpdateEnd();
                if (-1 != startIndex && -1 != endIndex) {
                    convertRealtimePart();
                    // Record the realtime count after conversion, since convertRealtimePart
                    // uses the old count to size the prepend.
                    mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
                }
            }
        }

        mLastParam = mParam.copy();

        // set current convert range for refresh UI.
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End   = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start   = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End     = mKLineInfo.getRTUpdateEnd();



        mbIsConvertReady = true;
        return true;
    }

    private void fullConvert()
    {
        calculateEmvAll();

        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
        boolean bRTDataExistInDB = mKLineInfo.isRTInfoExistInDB();
        if ( true == bRTDataExistInDB) {
            mLastConvertRTItemCount = 0;
        }

        mLastConvertHistItemCount = mKLineInfo.getHistItems().size();

        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bRTDataExistInDB;
        mLastParam = mParam.copy();

        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End   = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start   = -1;
        mRTUpdateIndex_End     = -1;
    }

    /**
     * Recalculate the EMV and SMA lines for all data.
     */
    private boolean calculateEmvAll() {
        TAParam_EMV param = (TAParam_EMV) mParam;
        int higherTotal = mKLineInfo.getObjectCount();
        int nFreq = param.mDay;

        // return false if can not convert anything
        if(! ((LIMIT_DAY_MIN <= nFreq) && (nFreq <= LIMIT_DAY_MAX)))
        {
            if (AppDebug.isDebuggable()) {
                logger.debug("fullConvert, param error : emvFreq = {}", nFreq);
            }
            return false;
        }

        // Each EMV point reads the object at ii+1, and the SMA needs more than nFreq points, so at
        // or below the period nothing is built.
        if (higherTotal <= nFreq){
            return true;
        }

        int start = 0, end = 0;

        ArrayList<Double> emvArray = mLineMap.get(INDEX_EMV);
        emvArray.clear();
        start = 0;
        end = higherTotal - 1;
        // The line is filled with higherTotal-1 zeros because the last object has no next item to
        // compare with.
        appendZeros(INDEX_EMV, end);
        // emvEnd resolves to higherTotal-2, so calculateEmvRange never reads past the last object.
        int emvStart = 0, emvEnd = emvArray.size() - 1;
        calculateEmvRange(emvStart, emvEnd);

        ArrayList<Double> emvSmaArray = mLineMap.get(INDEX_EMV_SMA);
        emvSmaArray.clear();
        // The SMA line has end - nFreq + 1 slots, one for each full window of the EMV line.
        appendZeros(INDEX_EMV_SMA, end - nFreq + 1);
        start = 0;
        end = emvSmaArray.size() - 1;
        calculateSmaRange(emvArray, emvSmaArray, nFreq, start, end);

        return true;
    }

    /**
     * Append the items added since the last conversion and calculate only that part.
     */
    private boolean appendEmvLines() {
        int higherTotal = mKLineInfo.getObjectCount();
        int nFreq = ((TAParam_EMV)mParam).mDay;

        // return false if can not convert anything
        if(! ((LIMIT_DAY_MIN <= nFreq) && (nFreq <= LIMIT_DAY_MAX)))
        {
            if (AppDebug.isDebuggable()) {
                logger.debug("fullConvert, param error : emvFreq = {}", nFreq);
            }
            return false;
        }

        if (higherTotal <= nFreq) {
            return true;
        }

        // The old data size is total - (this update size).
        int historyCount = mLastConvertHistItemCount;
        int RTCount = mLastConvertRTItemCount;
        ArrayList<Double> emvArray = mLineMap.get(INDEX_EMV);
        if (emvArray.isEmpty()) {
            // nothing was built before, so build all lines now.
            return calculateEmvAll();
        }

        // For speed up, we just need to convert the last part:
        int emvStart = emvArray.size() - 1, emvEnd = emvArray.size() - 1;
        // startIndex is the number of objects added since the last conversion. For example, 100
        // objects with 90 history and 5 realtime converted before gives 5.
        int startIndex = higherTotal - historyCount - RTCount;

        appendZeros(INDEX_EMV, startIndex);
        emvEnd = emvArray.size() - 1;
        calculateEmvRange(emvStart, emvEnd);


        // from EMV array to SMA array:
        ArrayList<Double> emvSmaArray = mLineMap.get(INDEX_EMV_SMA);
        // The old last SMA slot is recalculated too, since its window now reaches into the new EMV
        // values.
        int smaStart = emvSmaArray.size() - 1;
        appendZeros(INDEX_EMV_SMA, startIndex);
        int pointsNeedCalculate = emvSmaArray.size() - 1;
        calculateSmaRange(emvArray, emvSmaArray, nFreq, smaStart, pointsNeedCalculate);

        return true;
    }

    /**
     * Convert real time part of the data array.
     * New realtime items are prepended as placeholders, then the RT update range is recalculated.
     * @return false on an invalid parameter
     */
    private boolean convertRealtimePart() {
        int RTUpdateStart = mKLineInfo.getRTUpdateStart();
        int RTUpdateEnd = mKLineInfo.getRTUpdateEnd();
        if (-1 == RTUpdateStart || -1 == RTUpdateEnd) {
            return true;
        }

        TAParam_EMV param = (TAParam_EMV) mParam;
        int higherTotal = mKLineInfo.getObjectCount();

        // build new list base on last list
        int lastConvert_historyCount = mKLineInfo.getLastUpdateFirstHistItemPosition();
        int diffCount   = lastConvert_historyCount - mLastConvertRTItemCount;
        int nFreq = param.mDay;

        // return false if can not convert anything
        if(! ((LIMIT_DAY_MIN <= nFreq) && (nFreq <= LIMIT_DAY_MAX)))
        {
            if (AppDebug.isDebuggable()) {
                logger.debug("convertRTItemsPart, param error : emvFreq = {}", nFreq);
            }
            return false;
        }

        // This check uses less-than, unlike the full and append paths, which return at or below
        // the period.
        if (higherTotal < nFreq) {
            return true;
        }

        ArrayList<Double> emvArray = mLineMap.get(INDEX_EMV);
        int emvStart = RTUpdateStart;
        int emvEnd = RTUpdateEnd;
        // Placeholders are prepended because new realtime items sit at low indices, which keeps
        // existing values aligned with their objects.
        prependZeros(INDEX_EMV, diffCount);
        calculateEmvRange(emvStart, emvEnd);


        // calculate SMA emv->emv_sma:
        ArrayList<Double> emvSmaArray = mLineMap.get(INDEX_EMV_SMA);
        int smaStart = RTUpdateStart;
        // The SMA range reuses the RT indices; calculateSmaRange clamps the end to its own last
        // computable point.
        int pointsNeedCalculate = RTUpdateEnd;
        prependZeros(INDEX_EMV_SMA, diffCount);
        calculateSmaRange(emvArray, emvSmaArray, nFreq, smaStart, pointsNeedCalculate);

        return true;
    }

    /**
     * Calculate EMV values for the given range.
     * Notice that use additinal 1 point before inputed range to get correct result.
     */
    private boolean calculateEmvRange(int firstIndex, int lastIndex) {
        int higherTotal = mKLineInfo.getObjectCount();
        ArrayList<KLineItem> source = mKLineInfo.getObjects();

        ArrayList<Double> lineArray = mLineMap.get(INDEX_EMV);
        int start = firstIndex;
        int end   = lastIndex;
        // The end is limited both by the object count and by lastIndex; it stays at or below
        // higherTotal-2, because ii+1 is read.
        end = higherTotal - 2;
        if (end > lastIndex)
            end = lastIndex;
        // get 1 more point for correct value
        if (start > 0) {
            // One extra point before the range is recalculated, because that point depends on the
            // item at the range start.
            start = start - 1;
        }

        for (int ii = end; ii >= start; ii--) {
            // Ease Of Movement
            // (H + L) / 2 - (H+1 + L+1) / 2   totalMinus
            // H - L   price Range
            double high0     = source.get(ii + 1).mHigh;
            double low0      = source.get(ii + 1).mLow;
            double tempValue = (high0 + low0) / 2.0;

            double high1     =  source.get(ii+0).mHigh;
            double low1      = source.get(ii+0).mLow;
            double totalMinus= (high1 + low1) / 2.0 - tempValue;
            double totalAdd  = (high1 - low1);

            double emv = 0.0;
            {
                double totalVolume= source.get(ii+0).mVolume;
                // Zero volume yields 0 instead of a division by zero.
                if( 0 != totalVolume)	// when it's 0, set emv = 0.0
                    emv = FACTOR * totalMinus * totalAdd / totalVolume;
            }

            // Values replace existing slots, so the line must already hold placeholders up to end.
            lineArray.remove(ii);
            lineArray.add(ii, emv);

        }	// all available

        return true;
    }

    protected boolean calculateSmaRange(ArrayList<Double> srcArray, ArrayList<Double> lowerLine,
                                        int freq, int start, int end)
    {
        int srcCount = srcArray.size();

        // Limit the range to the last computable point.
        if (end > (srcCount - freq)) {
            end = srcCount - freq;
        }

        // nothing to convert
        if (start > end) {
            return true;
        }

        double lastValue = 0;

        // Fill lastValue:
        if (end == srcCount - freq) {
            // At the last computable point there is no later SMA value to roll from, so the plain
            // average seeds the rollback.
            lastValue = calculateAverage(freq, srcArray, end);
        } else {
            // Try to recursively get "lastValue" from cache value:
            int cachedLastIndex = end + 1;
            if (cachedLastIndex >= lowerLine.size()) {
                lastValue = calculateAverage(freq, srcArray, end);
            } else {
                lastValue = lowerLine.get(cachedLastIndex);
            }
        }

        // goes from large to small to modify, so it's (ii--).
        for (int ii = end; ii >= start; --ii) {

            // the last computable point takes the plain average
            if (end == ii && end == (srcCount - freq)) {
                lowerLine.remove(ii);
                lowerLine.add(ii, lastValue);
                continue;
            }

            // Moving the window down one index drops value ii+freq and adds value ii, so the sum
            // changes by their difference divided by freq.
            double value = calculateSmaStep(freq, lastValue, srcArray.get(ii+freq), srcArray.get(ii));
            lowerLine.remove(ii);
            lowerLine.add(ii, value);
            // Prepare for next step:
            lastValue = value;
        }	// for(int ii=end; ii >= start; ii--)
        return true;
    }

    public Double calculateAverage(int maFreq, ArrayList<Double> srcArray, int index)
    {
        Double retv = ERROR_VALUE;

        // return error value for invalid request
        if(srcArray == null || srcArray.size() == 0){
            if (AppDebug.isDebuggable()) {
                logger.debug("calculateAverage-srcArray is invalid.");
            }
            return retv;
        }
        int srcSize = srcArray.size();
        if(maFreq <= 0)
        {
            if (AppDebug.isDebuggable()) {
                logger.debug("calculateAverage:maFreq is an invalid value.");
            }
            return retv;
        }

        int end = index + maFreq;
        if(end > srcSize){
            if (AppDebug.isDebuggable()) {
                logger.debug("calculateAverage-srcArray not enough data");
            }
            return retv;
        }

        Double sum = 0.0;
        for(int ii=index; ii<end; ii++){
            double value = srcArray.get(ii).doubleValue();
            sum = sum + value;
        }

        retv = sum / maFreq;
        return retv;
    }

    /**
     * For example, freq 5, last 10, back 20 and front 15 gives 10 - (20-15)/5 = 9.
     */
    public Double calculateSmaStep(int freq, Double lastValue, Double backValue,  Double frontValue) {
        Double sub = (backValue - frontValue);
        Double dMeanSub = sub / freq;
        return lastValue - dMeanSub;
    }

    private void  prependZeros(int index, int totalZeros) {
        if (totalZeros <= 0)
            return;
        ArrayList<Double> array = mLineMap.get(index);
        Double value = 0.0;
        for (int ii = 0; ii < totalZeros; ii++) {
            array.add(0, value);
        }
    }

    private void  appendZeros(int index, int totalZeros) {
        if (totalZeros <= 0)
            return;
        ArrayList<Double> array = mLineMap.get(index);
        Double value = 0.0;
        for (int ii = 0; ii < totalZeros; ii++) {
            array.add(value);
        }
    }


}
