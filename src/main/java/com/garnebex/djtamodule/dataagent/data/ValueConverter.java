/*
 * Copies one value per TA item, at the index returned by getSourceValueIndex, into the line stored
 * under INDEX_VALUE in mLineMap, with no calculation of its own. fullConvert3 rebuilds that line
 * in item order, and addEmptyFirstItems inserts INVALID_VALUE placeholders at its front. Both
 * override TADataConverter methods.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;

public class ValueConverter extends TADataConverter {

    private static final Logger logger = LoggerFactory.getLogger(ValueConverter.class);

    protected int INDEX_VALUE = 0;
    protected int INDEX_SOURCE_VALUE = 0;


    @Override
    protected boolean fullConvert3()
    {
        //line count 不应大于当前list个数
        if(mParam.getLineCount()>mLineMap.size()) {
            if (AppDebug.isDebuggable())
                logger.debug("fullConvert: check line count error.");
            return false;
        }
        // An empty item list leaves the line unchanged and marks the conversion not ready, but
        // still returns true.
        if(mTAItems.size()==0)
        {
            mbIsConvertReady = false;
            return true;
        }

        ArrayList<Object> arrayValue = (ArrayList<Object>) mLineMap.get(INDEX_VALUE);

        if(arrayValue==null) {
            if (AppDebug.isDebuggable())
                logger.debug("fullConvert:arrayValue is invalid");
            return false;
        }
        arrayValue.clear();

        int nTAItemCount = mTAItems.size();
        int nSrcValueIndex = getSourceValueIndex();
        // Iterating from the end and inserting each value at index 0 keeps the line in the order
        // of mTAItems.
        for (int i = nTAItemCount - 1; i >= 0; i --) {
            arrayValue.add(0, mTAItems.get(i).values.get(nSrcValueIndex).doubleValue());
        }

        mbIsConvertReady = true;
        return true;
    }

    @Override
    protected boolean addEmptyFirstItems(int nEmptyItem)
    {
        if(0==nEmptyItem)
            return true;

        ArrayList<Object> arrayValue = (ArrayList<Object>) mLineMap.get(INDEX_VALUE);

        if(arrayValue==null) {
            if (AppDebug.isDebuggable())
                logger.debug("addEmptyFirstItem:arrayDiff is invalid");
            return false;
        }
        Double dbValue2 = DataConstants.INVALID_VALUE;
        // A negative count adds nothing, since the loop does not run.
        for(int i = 0;i<nEmptyItem;i++)
        {
            arrayValue.add(0,dbValue2);
        }
        return true;
    }

    /**
     * 根据不同的情况,返回不同的Source Value Index
     */
    protected int getSourceValueIndex()
    {
        // Fixed at 0 here; a subclass can override this to pick another index in each item's
        // values.
        return INDEX_SOURCE_VALUE;
    }

}
