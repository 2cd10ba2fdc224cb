/*
 * Computes a volume ratio line from the K-line items. Each entry weighs the volume on rising
 * closes against the volume on falling closes over mDay comparisons, each close set against the
 * item one index higher. The line holds item count minus mDay entries, and index i uses items i to
 * i+mDay. markConvertReady chooses a full rebuild, an append for new history at the end, or a
 * recompute of the updated real-time span after prepending room at the front. The choice rests on
 * the history and real-time counts recorded at the last conversion.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_VR;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class VRConverter extends ConverterBase {
    private final static Logger logger = LoggerFactory.getLogger(VRConverter.class);
    protected int INDEX_VR = 0;

    /**
     * Inclusive bounds for mDay; a value outside them makes each compute step log and return false
     * before the line is changed.
     */
    protected int LIMIT_DAY_MAX = 720;
    protected int LIMIT_DAY_MIN = 2;

    @Override
    public boolean markConvertReady() {
        if ( !isInputValid() ) {
            return false;
        }

        // The parent's return value does not affect the outcome here.
        super.markConvertReady();
        // Rebuild when nothing has been converted yet, or when real-time data has moved into the
        // database since the last conversion.
        if( (0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount)
            || (false == mLastConvertRTExistInDB
            && true == mKLineInfo.isRTInfoExistInDB()) ){
            //Complete rebuilt, reset all to default
            rebuildAll();
        } else {
            int historySize = mKLineInfo.getHistItems().size();
            if ( historySize > mLastConvertHistItemCount ){
                //Append new data, new historical items since last convert
                appendHistVR();
                mLastConvertHistItemCount = historySize;
            } else {
                //Convert the range of updated realtime data items.
                //TODO 如果  getRealTimeStartEntryIndex == 0 and getRealTimeEndEntryIndex ==0  就要rebuild all
                if (false == mLastConvertRTExistInDB) {
                    int rtStart = mKLineInfo.getRTUpdateStart();
                    int rtEnd = mKLineInfo.getRTUpdateEnd();
                    if ( -1 != rtStart && -1 != rtEnd ) {
                        convertRTVR();
                        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
                    }
                }
            }
            // The update ranges come from the K-line info, not from the span recomputed here.
            mLastParam = mParam.copy();
            mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();;
            mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();;

            mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();;
            mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();;
        }

        mbIsConvertReady = true;
        return true;
    }

    /**
     * 重新計算全部的VR
     */
    private void rebuildAll(){
        computeAllVR();
        this.mLastConvertRTItemCount = mKLineInfo.getRTItems().size();

        //Revise mLastConvertRTItemCount here
        boolean rtExistInDB = mKLineInfo.isRTInfoExistInDB();
        // A zero real-time count means the next append pads by item count minus history count
        // alone.
        if ( true == rtExistInDB ){
            this.mLastConvertRTItemCount = 0;
        }
        this.mLastConvertHistItemCount = mKLineInfo.getHistItems().size();;
        mbIsConvertReady = true;

        mLastConvertRTExistInDB = rtExistInDB;
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = 0;
        // After a rebuild, the whole object range, 0 to object count minus 1, is reported as
        // updated, with no real-time range.
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    /**
     * compute VR(All)
     * @return success or not
     */
    private boolean computeAllVR(){
        TAParam_VR param = (TAParam_VR)mParam;

        int historySize = mKLineInfo.getItemCount();

        int vrFreq = param.mDay;
        if ( !(LIMIT_DAY_MIN <= vrFreq && LIMIT_DAY_MAX >= vrFreq ) ){
            logger.debug("fullConvert, param error : vrFreq = {}", vrFreq);
            return false;   //Error : param.mDay is beyond limitation
        } else {
            // With no more items than mDay there is no full window, so it returns true and leaves
            // the line as it was.
            if ( historySize <= vrFreq ){
                return true;
            }
        }

        //Clear and resize indexLines
        ArrayList<Double> vrLine = mLineMap.get(INDEX_VR);
        vrLine.clear();
        // Line length is item count minus mDay: 30 items with mDay 26 give 4 entries, indexes 0 to
        // 3.
        appendZeros(INDEX_VR, historySize - vrFreq );
        //Calculate
        calculateVRRange(0, vrLine.size() - 1);

        return true;
    }

    /**
     * append vr Value by history data since last convert
     */

    private boolean appendHistVR() {
        int historySize = mKLineInfo.getItemCount();


        TAParam_VR param = (TAParam_VR)mParam;
        int vrFreq = param.mDay;
        if ( !(LIMIT_DAY_MIN <= vrFreq && LIMIT_DAY_MAX >= vrFreq ) ){
            logger.debug("fullConvert, param error : vrFreq = {}", vrFreq);
            return false;   //Error : param.mDay is beyond limitation
        } else {
            if ( historySize <= vrFreq ){
                return true;
            }
        }

        int lastConvertHistSize = mLastConvertHistItemCount;
        int lastConvertRTSize = mLastConvertRTItemCount;

        ArrayList<Double> vrLine = mLineMap.get(INDEX_VR);
        int old_numArray = 0;

        //First append the difference between new and old history arrays' size
        if ( vrLine.size() > 0)
            old_numArray = vrLine.size()-1;
        // Pads by the items added since the last conversion. Take an 80-entry line with mDay 26,
        // item count 109, and 100 history and 6 real-time items seen before. That adds 3 zeros and
        // recomputes from 79 up to 82, starting at 78 after calculateVRRange's start shift.
        int histArrayDiff = historySize - lastConvertHistSize - lastConvertRTSize;
        appendZeros(INDEX_VR, histArrayDiff);

        int newLineSize = 0;
        if ( vrLine.size() > 0)
            newLineSize = vrLine.size()-1;
        calculateVRRange( old_numArray, newLineSize );

        return true;
    }

    /**
     * Compute the part that realTime data changed.
     * @return success or not
     */
    private boolean convertRTVR() {
        int start = mKLineInfo.getRTUpdateStart();
        int last = mKLineInfo.getRTUpdateEnd();
        //In some weird cases the realtime start and end index are invalid
        if ( -1 == start || -1 == last ){
            return true;
        }

        TAParam_VR param = (TAParam_VR)mParam;
        int historySize = mKLineInfo.getItemCount();

        int rtArraySize = mKLineInfo.getRTItemCount();
        // diff counts new real-time items; they are prepended as zeros, since real-time items take
        // the low indexes.
        int diff = rtArraySize - mLastConvertRTItemCount;

        int vrFreq = param.mDay;
        if ( !(LIMIT_DAY_MIN <= vrFreq && LIMIT_DAY_MAX >= vrFreq ) ){
            logger.debug("convertRTItemsPart, param error : vrFreq = {}", vrFreq);
            return false;   //Error : param.mDay is beyond limitation
        } else if ( historySize <= vrFreq ){
            return true;
        }

        ArrayList<Double> volume = mLineMap.get(INDEX_VR);

        //Prepend zeros for the new realtime items.
        prependZeros( INDEX_VR, diff );
        // Only the span the K-line info reports as updated is recomputed, plus the index below it
        // added by calculateVRRange.
        calculateVRRange(start, last);

        return true;
    }

    private boolean calculateVRRange( int startIdx, int endIdx ) {
        int historySize = mKLineInfo.getItemCount();
        ArrayList<Object> histItems = mKLineInfo.getObjects();
        ArrayList<Double> vrArray = mLineMap.get(INDEX_VR);

        TAParam_VR param = (TAParam_VR)mParam;
        int vrFreq = param.mDay;
        // The end is capped at item count minus mDay, and the start moves down one, so the entry
        // before the given start is recomputed as well.
        endIdx = endIdx <= (historySize - vrFreq) ? endIdx : historySize - vrFreq ;
        startIdx = startIdx > 0 ? startIdx - 1 : startIdx;

        //We should compute the item of start because it depends on last close
        for( int i=endIdx; i>=startIdx; i-- ) {
            double closePrev, closeNow;
            //關鍵, 把值分類為UP, DOWN或EQUAL
            double vrUpSum = 0, vrDownSum = 0;
            double vrEqualSum = 0;
            // Compares each close with the one at the next higher index and adds that item's
            // volume to the up, down or equal sum; the loop stops early at the last item.
            for ( int k = 0; k < vrFreq; k++ ) {
                int kIndex = i + k;
                int kIndexNext = kIndex+1;
                if ( kIndexNext >= historySize ){
                    break;
                }
                closeNow = ((KLineItem) histItems.get(kIndex)).mClose;
                closePrev = ((KLineItem) histItems.get(kIndexNext)).mClose;
                double vrItemVolume = ((KLineItem) histItems.get(kIndex)).mVolume;
                if ( closeNow > closePrev ) {
                    vrUpSum += vrItemVolume;
                } else if ( closeNow < closePrev ){
                    vrDownSum += vrItemVolume;
                } else {
                    vrEqualSum += vrItemVolume;
                }
            }
            //依序為：A1, B1
            double vrA1 = vrUpSum + (vrEqualSum/2);
            double vrB1 = vrDownSum + (vrEqualSum/2);
            // Equal volume is split evenly between both sides. With mDay 2, a rise on volume 300
            // and an unchanged close on volume 200 give A1 400, B1 100 and VR 400. A zero B1
            // yields 1000.
            double vr = (0 != vrB1) ? ((vrA1*100)/vrB1) : 1000.0;

            // Overwrites the placeholder in place; the index must already exist in the line.
            vrArray.remove(i);
            vrArray.add(i, vr);
        }
        return true;
    }


    private void prependZeros( int indexLine, int length ) {
        if ( length <= 0 ) {
            return;
        }
        // Inserts at the front, moving existing entries to higher indexes.
        ArrayList<Double> localDiff = mLineMap.get(indexLine);
        for ( int i=0; i<length; i++ ) {
            localDiff.add(0, 0.0);             //prepend 0
        }
    }

    private void appendZeros( int indexLine, int length ) {
        if ( length <= 0 ) {
            return;
        }
        // Adds at the end and leaves existing indexes unchanged.
        ArrayList<Double> localDiff = mLineMap.get(indexLine);
        for ( int i=0; i<length; i++ ) {
            localDiff.add(0.0);             //append 0
        }
    }
}
