package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Line 的資料轉換
 */
public class LineDataAgent extends TADataIndicatorConverter {
    private static final Logger logger = LoggerFactory.getLogger(LineDataAgent.class);

    protected int INDEX_LINE_DATA = 0;

    @Override
    protected boolean fullConvert2() {
        // If fewer lines are prepared than the parameter declares, the conversion fails without
        // touching any data.
        if(mParam.getLineCount() > mLineMap.size()) {
            logger.debug("fullConvert: check line count error.");
            return false;
        }

        int nTAItemCount = mTAItems.size();
        if(0 == nTAItemCount) {
            // No items leaves the converter not ready but still reports success, so an empty
            // source is not treated as an error.
            mbIsConvertReady = false;
            return true;
        }

        ArrayList<Double> arrayData = mLineMap.get(INDEX_LINE_DATA);
        if(null==arrayData) {
            logger.debug("fullConvert:arrayData is invalid");
            return false;
        }
        arrayData.clear();
        int nTAItems = mTAItems.size();
        int idx = getSourceIndex();

        //由後往前, 依序將來源值填入線資料
        for(int index = (nTAItems-1); index >= 0; index--) {
            arrayData.add(0, mTAItems.get(index).values.get(idx).doubleValue());
        }
        mbIsConvertReady = true;
        return true;
    }

    //add empty first item
    @Override
    protected boolean addEmptyFirstItems(int nCount)
    {
        if(0 == nCount) {
            return true;
        }
        ArrayList<Double> arrayData = mLineMap.get(INDEX_LINE_DATA);
        if(null==arrayData) {
            logger.debug("addEmptyFirstItem:arrayData is invalid");
            return false;
        }

        Double value = DataConstants.INVALID_VALUE;
        for(int i = 0; i < nCount; i++) {
            arrayData.add(0, value);
        }
        return true;
    }

    /**
     * Slot 2 is the default; DayTradeLineDataAgent overrides it with 3.
     */
    protected int getSourceIndex() {
        return 2;
    }
}
