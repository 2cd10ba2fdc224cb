/*
 * Maintains an accumulation/distribution line over the bars of mKLineInfo, stored as line
 * INDEX_ADI in mLineMap with one value per bar at the same index. Each value at index i builds on
 * the bar and the stored value at i+1, so the last index is the zero starting point.
 * setConvertReady chooses between a full rebuild and a partial rebuild of the real-time update
 * range. A full rebuild clears and zero-fills the line, then walks from the last index down to 0.
 * A partial rebuild first prepends a zero slot for each new real-time item. Both paths leave the
 * converted counts, a parameter copy and the update ranges for the next call to compare against.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ADIConverter  extends ReconvertBaseConverter {

    private static final Logger logger = LoggerFactory.getLogger(ADIConverter.class);

    /**
     * Key of the accumulation/distribution line in mLineMap; every read and write of the line in
     * this class goes through it.
     */
    public int INDEX_ADI = 0;

    public ADIConverter() {

    }

    @Override
    public boolean setConvertReady() {
        // While the base reports not ready, returns false without touching the line.
        if(!this.isReady()) {
            return false;
        }
        super.setConvertReady();

        // A full rebuild runs when nothing has been converted yet (both saved counts are zero) or
        // when real-time info has become stored in the database since the last conversion.
        if( (0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount) ||
                (false == mLastConvertRTExistInDB && true == mKLineInfo.isRTInfoExistInDB())) {
            convertAll();
            return true;
        }
        else if(mKLineInfo.getHistItems().size() > mLastConvertHistItemCount) {
            convertAll();
            return true;
        }
        // Partial real-time work happens only while real-time info was not in the database at the
        // last conversion and both ends of the real-time update range are set (not -1).
        if(false == mLastConvertRTExistInDB) {
            int rtUpdateIdxStart = mKLineInfo.getRTUpdateStart();
            int rtUpdateIdxEnd = mKLineInfo.getRTUpdateEnd();
            if(-1 != rtUpdateIdxStart && -1 != rtUpdateIdxEnd) {
                calculatePartialRT();
                mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
            }
        }

        // Saves the parameter and this pass's update ranges as reported by mKLineInfo, so callers
        // can read which indexes changed.
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();
        mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();
        mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();
        mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();
        mbIsConvertReady = true;
        return true;
    }

    //==============================================================================================
    // method for private
    //==============================================================================================
    private void convertAll() {
        calculateFull();
        // The saved real-time count is forced to 0 whenever real-time info is in the database.
        mLastConvertRTItemCount    = mKLineInfo.getRTItems().size();
        boolean bRTExist = mKLineInfo.isRTInfoExistInDB();
        if(true == bRTExist) {
            mLastConvertRTItemCount = 0;
        }
        mLastConvertHistItemCount  = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;
        mLastConvertRTExistInDB = bRTExist;
        mLastParam = mParam.copy();
        // After a full rebuild, the whole range 0..size-1 is reported as updated and the real-time
        // range as none (-1).
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    private boolean calculateFull() {

        int klineDataCount = mKLineInfo.getObjectCount();

        clearLines();
        // calculateAdiAt replaces slots, so the line must hold exactly one slot per bar first;
        // clearing and then prepending klineDataCount zeros gives that.
        prependZeros(klineDataCount);
        // Walks from the last index down to 0 because each value reads the already computed value
        // at index+1.
        for(int i = klineDataCount - 1; i >= 0; i--) {
            calculateAdiAt(i);
        }

        return true;
    }

    private boolean calculatePartialRT() {
        int rtUpdateIdxStart = mKLineInfo.getRTUpdateStart();
        int rtUpdateIdxEnd = mKLineInfo.getRTUpdateEnd();
        if(-1 == rtUpdateIdxStart || -1 == rtUpdateIdxEnd ) return true;
        // Prepends one zero per real-time item added since the last conversion, so existing values
        // stay lined up with their bars; e.g. 3 items before and 5 now prepend 2.
        int differenceRTCount = mKLineInfo.getRTItemCount() - mLastConvertRTItemCount;
        prependZeros(differenceRTCount);
        // Recomputes from the end of the update range toward its start, again so that index+1 is
        // done first.
        for(int i = rtUpdateIdxEnd; i >= rtUpdateIdxStart; i--) {
            calculateAdiAt(i);
        }
        return true;
    }

    private void clearLines() {
        int lineCount = this.mLineMap.size();
        for(int i = 0; i < lineCount; i++) {
            // Clears every line in mLineMap, not only INDEX_ADI, and the cast assumes each line
            // holds Double values.
            ArrayList<Double> line = (ArrayList<Double>)this.mLineMap.get(i);
            line.clear();
        }
    }

    private boolean calculateAdiAt(int index) {
        ArrayList<Object> klineDataList = mKLineInfo.getObjects();
        int klineDataCount = klineDataList.size();

        // Out-of-range indexes are logged and reported as false; the callers here ignore the
        // result.
        if (index < 0 || klineDataCount <= index) {
            logger.debug("calculateADI : error index.");
            return false;
        }

        ArrayList<Double> adiLine = (ArrayList<Double>)this.mLineMap.get(INDEX_ADI);

        // the last item has no previous item, its AD value is zero.
        if(klineDataCount - 1 == index) {
            // Removing and then adding at the same index replaces the slot in place, so the line
            // length does not change here.
            adiLine.remove(index);
            adiLine.add(index, 0.0);
            return true;
        }

        // Treats the bar at index+1 as the previous one and uses its close and its stored line
        // value.
        double lastClosePrice = ((KLineItem)klineDataList.get(index + 1)).mClose;
        double lastADValue = adiLine.get(index + 1).doubleValue();

        KLineItem currentData = (KLineItem)klineDataList.get(index);
        double currentClose = currentData.mClose;

        double currentHigh = currentData.mHigh;
        double currentLow = currentData.mLow;
        // Widens the bar's range to include the previous close, so a gap counts toward the move.
        double actualLow = Math.min(currentLow, lastClosePrice);
        double actualHigh = Math.max(currentHigh, lastClosePrice);

        double currentADValue = 0;
        // Worked example with previous close 10, low 9.5 and high 11: a close of 10.8 adds 10.8 -
        // 9.5 = 1.3, a close of 9.7 subtracts 11 - 9.7 = 1.3, and a close of 10 keeps the previous
        // value.
        if(currentClose > lastClosePrice) {
            currentADValue = lastADValue + (currentClose - actualLow);
        }
        else if(currentClose < lastClosePrice) {
            currentADValue = lastADValue - (actualHigh - currentClose);
        }
        else {
            currentADValue = lastADValue;
        }

        adiLine.remove(index);
        adiLine.add(index, currentADValue);
        return true;
    }

    private void prependZeros(int count) {
        if(count <= 0) {
            return;
        }

        // Inserts at the front, which shifts every existing value up one index per zero.
        ArrayList<Double> zerosList = (ArrayList<Double>)this.mLineMap.get(INDEX_ADI);
        for(int i = 0; i < count; i++) {
            zerosList.add(0, 0.0);
        }
    }
}
