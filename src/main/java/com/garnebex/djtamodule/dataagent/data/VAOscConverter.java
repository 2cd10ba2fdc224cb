/*
 * Computes a volume-weighted oscillator line with one value per K-line item at the same index.
 * markConvertReady takes one of three paths: it rebuilds the whole line, appends values for new
 * history items at the end, or prepends room for new real-time items at the front and recomputes
 * the updated real-time span. The history and real-time counts recorded at the last conversion
 * decide the path, along with whether real-time data was already in the database, and each path
 * updates them.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A converter computing the VA oscillator line from the K-line items.
 */
public class VAOscConverter extends ConverterBase {
    private final static Logger logger = LoggerFactory.getLogger(VAOscConverter.class);

    // Indexes
    public int INDEX_VAOsc = 0;

    @Override
    public boolean markConvertReady() {
        if ( !isInputValid() ) {
            return false;
        }

        // The parent's return value does not affect the outcome here.
        super.markConvertReady();

        // A full rebuild happens when nothing has been converted yet, or when real-time data has
        // moved into the database since the last conversion.
        if( (0 == mLastConvertRTItemCount && 0 == mLastConvertHistItemCount)
            || (false == mLastConvertRTExistInDB
            && true == mKLineInfo.isRTInfoExistInDB()) ){
            rebuildAll();
        } else {
            int historySize = mKLineInfo.getHistItems().size();
            // If history grew, only the added items are computed. Otherwise the real-time span is
            // recomputed, but only while real-time data is not in the database and the K-line info
            // reports a valid update range.
            if ( historySize > mLastConvertHistItemCount) {
                appendHistItems();
                mLastConvertHistItemCount = historySize;
            } else {
                if (false == mLastConvertRTExistInDB) {
                    int rtStart = mKLineInfo.getRTUpdateStart();
                    int rtEnd = mKLineInfo.getRTUpdateEnd();
                    if ( -1 != rtStart && -1 != rtEnd ) {
                        convertRTItems();
                        mLastConvertRTItemCount = mKLineInfo.getRTItems().size();
                    }
                }
            }
            // The update ranges are copied from the K-line info, so this line reports the same
            // changed spans.
            mLastParam = mParam.copy();
            mHistUpdateIndex_Start = mKLineInfo.getHistUpdateStart();;
            mHistUpdateIndex_End = mKLineInfo.getHistUpdateEnd();;

            mRTUpdateIndex_Start = mKLineInfo.getRTUpdateStart();;
            mRTUpdateIndex_End = mKLineInfo.getRTUpdateEnd();;
        }

        mbIsConvertReady = true;

        return true;
    }

    private void rebuildAll() {
        computeAll();
        (this.mLastConvertRTItemCount) = mKLineInfo.getRTItems().size();

        // With real-time data in the database the real-time count is recorded as 0, so the next
        // append pads by item count minus history count alone.
        boolean rtExistInDB = mKLineInfo.isRTInfoExistInDB();
        if ( true == rtExistInDB ) {
            this.mLastConvertRTItemCount = 0;
        }
        this.mLastConvertHistItemCount = mKLineInfo.getHistItems().size();
        mbIsConvertReady = true;

        mLastConvertRTExistInDB = rtExistInDB;
        mLastParam = mParam.copy();
        mHistUpdateIndex_Start = 0;
        mHistUpdateIndex_End = mKLineInfo.getObjects().size() - 1;
        mRTUpdateIndex_Start = -1;
        mRTUpdateIndex_End = -1;
    }

    /**
     * Clears the lines and recomputes the VA oscillator for every K-line item.
     * @return success or not
     */
    private boolean computeAll() {
        int numArray = mKLineInfo.getItemCount();
        clearLines();

        // Adds one zero per item, then overwrites each one from the last index to the first, so
        // the line matches the K-line item count.
        prependZeros( numArray );
        for( int index = numArray-1; index >= 0; index-- ) {
            calculateVAOsc( index );
        }

        return true;
    }

    private boolean appendHistItems() {
        int histArraySize = mKLineInfo.getItemCount();
        int lastHisSize = mLastConvertHistItemCount;
        int lastRtSize = mLastConvertRTItemCount;

        ArrayList<Double> vaosc = mLineMap.get(INDEX_VAOsc);
        int old_numArray = vaosc.size() - 1;    // old_numArray : last index before appending

        // Pads by the items added since the last conversion. With a 100-entry line, item count
        // 103, and 95 history and 5 real-time items seen before, this adds 3 zeros and computes
        // indexes 102 down to 99.
        appendZeros( histArraySize - lastHisSize - lastRtSize );
        for( int index = vaosc.size()-1; index >= old_numArray; index-- ){
            calculateVAOsc( index );
        }
        return true;
    }

    private boolean convertRTItems() {
        int start = mKLineInfo.getRTUpdateStart();
        int last = mKLineInfo.getRTUpdateEnd();
        if ( -1 == start || -1 == last )
            return true;

        int rtArraySize = mKLineInfo.getRTItemCount();
        // New real-time items are prepended as zeros, since they take the low indexes; then the
        // K-line's reported real-time span is recomputed.
        int diff = rtArraySize - mLastConvertRTItemCount;
        prependZeros( diff );

        for ( int i=last; i>=start; i-- )
            calculateVAOsc( i );
        return true;
    }

    private void clearLines(){
        // Looks up lines by the keys 0 to size minus 1 and empties each list in place.
        int mLineMapSize = mLineMap.size();
        for(int i = 0 ; i < mLineMapSize ; i++){
            ArrayList<Double> ptArray = mLineMap.get(i);
            ptArray.clear();
        }
    }

    private boolean calculateVAOsc( int index ) {
        ArrayList<Object> kLineArray = mKLineInfo.getObjects();
        int kLineArraySize = kLineArray.size();
        if ( index < 0 || kLineArraySize <= index ) {
            logger.debug("calculateVAOsc : error index.");
            return false;    //avoid crash
        }

        ArrayList<Double> vaosc = mLineMap.get(INDEX_VAOsc);

        KLineItem kitem = (KLineItem) kLineArray.get(index);
        double  closeNow = kitem.mClose,
                highNow = kitem.mHigh,
                lowNow = kitem.mLow,
                volNow = kitem.mVolume;

        // Measures where the close sits in the bar's range and scales by volume. High 10, low 6
        // and close 9 give (3 - 1) / 4 = 0.5, and with volume 1000 the value is 500. A zero range
        // gives 0.
        double temp = closeNow - lowNow, temp2 = highNow - closeNow, diff = highNow - lowNow;

        double result = 0d;
        if( 0 != diff ) {
            result = ( temp - temp2 )/ diff;
        }

        result = result * volNow;

        // Replaces the placeholder at this index without changing the line length; the index must
        // already exist in the line.
        vaosc.remove(index);
        vaosc.add(index, result);

        return true;
    }

    private void prependZeros( int length ) {
        if ( length <= 0 ) {
            return;
        }
        ArrayList<Double> vaosc = mLineMap.get(INDEX_VAOsc);
        for ( int i=0; i<length; i++ ) {
            vaosc.add(0, 0.0);             //prepend 0
        }
    }

    private void appendZeros( int length ) {
        if ( length <= 0 ) {
            return;
        }
        ArrayList<Double> vaosc = mLineMap.get(INDEX_VAOsc);
        for ( int i=0; i<length; i++ ) {
            vaosc.add(0.0);             //append 0
        }
    }

}
