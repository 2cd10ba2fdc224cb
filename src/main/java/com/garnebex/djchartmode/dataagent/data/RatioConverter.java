/*
 * Builds a single ratio line at key 0 of mLineMap by copying one value slot, slot 2 by default,
 * out of each TA data point in mTAItems. The line is kept index-aligned with the points.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class RatioConverter extends TADataIndicatorConverter {
    private final static Logger logger = LoggerFactory.getLogger(RatioConverter.class);

    protected int INDEX_RATIO = 0;
    protected int INDEX_SOURCE_RATIO = 2;

    @Override
    protected boolean fullConvert2(){
        if(mParam.getLineCount() > mLineMap.size()){
            logger.debug("fullConvert: check line count error.");
            return false;
        }

        // No points is not an error; the converter is just left not ready.
        if(0 == mTAItems.size()){
            mbIsConvertReady = false;
            return true;
        }

        ArrayList<Double> arrayRatio = mLineMap.get(INDEX_RATIO);
        if(null == arrayRatio){
            logger.debug("fullConvert:arrayRatio is invalid");
            return false;
        }

        arrayRatio.clear();

        int itemCount = mTAItems.size();
        int sourceRatio = getRatioIndex();
        // Filling from the last point and inserting at the front keeps the points' order.
        for (int i = itemCount - 1; i >= 0; i--) {
            // Points too short to hold the ratio slot get an invalid value, so the line stays as
            // long as mTAItems.
            if(sourceRatio >= mTAItems.get(i).values.size()){
                logger.info("fullConvert()::no data, symbolID={}, i={}", mSymbolID, i);
                arrayRatio.add(0, DataConstants.INVALID_VALUE);
                continue;
            }
            arrayRatio.add(0, mTAItems.get(i).values.get(sourceRatio).doubleValue());
        }

        mbIsConvertReady = true;
        return true;

    }

    /**
     * Prepends count invalid values so the line stays aligned with points added at the front.
     */
    @Override
    protected boolean addEmptyFirstItems(int count){
        if(0 == count)
            return true;

        ArrayList<Double> arrayRatio = mLineMap.get(INDEX_RATIO);

        if(null == arrayRatio){
            logger.debug("addEmptyFirstItem:arrayRatio is invalid");
            return false;
        }

        Double invalidValue = DataConstants.INVALID_VALUE;
        for(int i = 0; i < count; i++)
            arrayRatio.add(0, invalidValue);

        return true;
    }

    /**
     * Subclasses can override this to read a different slot.
     */
    protected int getRatioIndex(){ return INDEX_SOURCE_RATIO; }
}
