/*
 * Fills a single percent line from the third value of each TA item and makes readiness depend on
 * whether the param changed since the last successful conversion. The parent's markConvertReady
 * stores mLastParam only after conversion and alignment succeed. Until then needFullConvert
 * reports true and isConvertReady reports false. Subclasses extend needFullConvert with their own
 * param checks.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareHoldingConverter extends TADataConverter {
    private final static Logger logger = LoggerFactory.getLogger(ShareHoldingConverter.class);

    //Line index
    protected int INDEX_LINE_PERCENT = 0;
    protected int INDEX_LINE_AMOUNT = 1;
    protected int INDEX_LINE_PEOPLE = 2;

    //TA channel index
    protected int INDEX_PEOPLE = 0;
    protected int INDEX_AMOUNT = 1;
    protected int INDEX_PERCENT = 2;

    @Override
    protected boolean fullConvert3() {
        // Fails before touching any line when the param wants more lines than mLineMap holds.
        if ( mParam.getLineCount() > mLineMap.size() ){
            if (AppDebug.isDebuggable())
                logger.debug("fullConvert: check line count error.");
            return false;
        }
        // Empty input returns true but clears the ready flag, and the old percent values stay in
        // place.
        if ( mTAItems.size() == 0 ){
            mbIsConvertReady = false;
            return true;
        }
        ArrayList<Double> arrayPercent = mLineMap.get(INDEX_LINE_PERCENT);
        if ( null == arrayPercent ){
            if (AppDebug.isDebuggable())
                logger.debug("fullConvert:arrayPercent is invalid");
            return false;
        }
        arrayPercent.clear();
        // Iterating from the end and inserting at 0 yields percents in the same order as mTAItems,
        // one per item.
        for ( int index = mTAItems.size()-1 ; index >= 0 ; index-- ){
            arrayPercent.add(0, mTAItems.get(index).values.get(INDEX_PERCENT).doubleValue());
        }
        mbIsConvertReady = true;
        return true;
    }
    @Override
    public boolean isConvertReady() {
        // When ready, readiness also requires that needFullConvert() is false; it is true only
        // before the first convert or when a subclass sees a param change.
        if ( false == mbIsConvertReady ){
            return mbIsConvertReady;
        } else {
            return !needFullConvert();
        }
    }
    /**
     * Returns true while no param copy has been stored; the parent stores it at the end of a
     * successful markConvertReady.
     */
    protected boolean needFullConvert() {
        if (null == mLastParam){
            return true;
        }
        return false;
    }

    @Override
    protected boolean addEmptyFirstItems(int nItemCountToAdd) {
        if ( 0 == nItemCountToAdd ){
            return true;
        }
        ArrayList arrayDiff = mLineMap.get(INDEX_LINE_PERCENT);
        if ( null == arrayDiff ){
            if (AppDebug.isDebuggable())
                logger.debug("addEmptyFirstItem:arrayDiff is invalid");
            return false;
        }
        // Each prepended invalid value shifts the real percents one index later, so the first one
        // lands at the K-line entry with the same date.
        Double dInvalid = DataConstants.INVALID_VALUE;
        for ( int nCount = 0 ; nCount < nItemCountToAdd ; nCount++ ){
            arrayDiff.add(0, dInvalid);
        }
        return true;
    }
}
