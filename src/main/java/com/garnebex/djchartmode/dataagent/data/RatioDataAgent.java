package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Ratio 的資料轉換
 * 使用 數值陣列集 index 的 0 儲存 原始數值 集合
 */
public class RatioDataAgent extends TADataIndicatorConverter {
    private static final Logger logger = LoggerFactory.getLogger(RatioDataAgent.class);

    protected int INDEX_RATIO = 0;
    protected int INDEX_SOURCE_RATIO = 0;

    @Override
    protected boolean fullConvert2() {
        // Fails without changing data when fewer lines are prepared than the parameter needs.
        if(mParam.getLineCount() > mLineMap.size()) {
            logger.debug("fullConvert: check line count error.");
            return false;
        }

        int nTAItemCount = mTAItems.size();
        // No items marks the converter not ready but still returns success.
        if(0 == nTAItemCount) {
            mbIsConvertReady = false;
            return true;
        }

        ArrayList<Double> arrayData = mLineMap.get(INDEX_RATIO);
        if(null==arrayData) {
            logger.debug("fullConvert:arrayRatio or arrayDiff is invalid");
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
        // A zero count is a no-op; a negative count also adds nothing because the loop below does
        // not run.
        if(0 == nCount) {
            return true;
        }
        ArrayList<Double> arrayData = mLineMap.get(INDEX_RATIO);
        if(null==arrayData) {
            logger.debug("addEmptyFirstItem:arrayRatio or arrayDiff is invalid");
            return false;
        }

        Double value = DataConstants.INVALID_VALUE;
        for(int i = 0; i < nCount; i++) {
            arrayData.add(0, value);
        }
        return true;
    }

    protected int getSourceIndex() {
        return INDEX_SOURCE_RATIO;
    }
}
