/*
 * Fills one line (INDEX_RATIO in mLineMap) straight from TA items that already hold their values,
 * taking each item's value at the index returned by getSourceRatioIndex, with no calculation of
 * its own. fullConvert3 rebuilds the whole line in item order, and addEmptyFirstItems pads its
 * front with INVALID_VALUE. Both override TADataConverter methods.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;

public class RatioConverter extends TADataConverter {

    private static final Logger logger = LoggerFactory.getLogger(RatioConverter.class);

    protected int INDEX_RATIO = 0;
    protected int INDEX_SOURCE_RATIO = 0;


    @Override
    protected boolean fullConvert3()
    {
        // More configured lines than line lists counts as an error and returns false.
        if(mParam.getLineCount()>mLineMap.size()) {
            if (AppDebug.isDebuggable())
                logger.debug("fullConvert: check line count error.");
            return false;
        }
        // With no TA items the line is left as is and the conversion is marked not ready, yet true
        // is still returned.
        if(mTAItems.size()==0)
        {
            mbIsConvertReady = false;
            return true;
        }

        ArrayList<Object> arrayRatio = (ArrayList<Object>) mLineMap.get(INDEX_RATIO);

        if(arrayRatio==null) {
            if (AppDebug.isDebuggable())
                logger.debug("fullConvert:arrayRatio or arrayDiff is invalid");
            return false;
        }
        arrayRatio.clear();

        int nTAItemCount = mTAItems.size();
        int nSrcRatioIndex = getSourceRatioIndex();
        // Walking backward and inserting at 0 leaves the line in the same order as mTAItems.
        for (int i = nTAItemCount - 1; i >= 0; i --) {
            arrayRatio.add(0, mTAItems.get(i).values.get(nSrcRatioIndex).doubleValue());
        }

        mbIsConvertReady = true;
        return true;
    }

    @Override
    protected boolean addEmptyFirstItems(int nEmptyItem)
    {
        if(0==nEmptyItem)
            return true;

        ArrayList<Object> arrayRatio = (ArrayList<Object>) mLineMap.get(INDEX_RATIO);

        if(arrayRatio==null) {
            if (AppDebug.isDebuggable())
                logger.debug("addEmptyFirstItem:arrayRatio or arrayDiff is invalid");
            return false;
        }
        Double dbValue2 = DataConstants.INVALID_VALUE;
        // A negative count also adds nothing, because the loop does not run.
        for(int i = 0;i<nEmptyItem;i++)
        {
            arrayRatio.add(0,dbValue2);
        }
        return true;
    }

    /**
     * 根据不同的情况,返回不同的Source Ratio Index
     */
    protected int getSourceRatioIndex()
    {
        // Fixed at 0 here; subclasses can override this to read another index of each item's
        // values.
        return INDEX_SOURCE_RATIO;
    }

}
