package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Quantity 成交量的資料轉換
 * 使用 數值陣列集 index 的 0 儲存 原始數值 集合
 * 使用 數值陣列集 index 的 1 儲存 差額 集合
 */
public class QuantityDataAgent extends TADataIndicatorConverter {
    private static final Logger logger = LoggerFactory.getLogger(QuantityDataAgent.class);

    protected int INDEX_QUANTITY = 0;
    protected int INDEX_DIFF = 1;

    @Override
    protected boolean fullConvert2() {
        if(mParam.getLineCount() > mLineMap.size()) {
            logger.debug("fullConvert: check line count error.");
            return false;
        }

        int nTAItemCount = mTAItems.size();
        if(0 == nTAItemCount) {
            mbIsConvertReady = false;
            return true;
        }

        ArrayList<Double> arrayData = mLineMap.get(INDEX_QUANTITY);
        ArrayList<Double> arrayDiff = mLineMap.get(INDEX_DIFF);
        if((null==arrayData) || (null==arrayDiff)) {
            logger.debug("fullConvert:arrayQuantity or arrayDiff is invalid");
            return false;
        }
        arrayData.clear();
        arrayDiff.clear();
        Double value = 0.0;
        int nTAItems = mTAItems.size();
        int idx = getSourceIndex();

        //由後往前, 依序填入來源值及與前一筆(較新)的差額
        Double prevValue = 0.0;
        for(int index = (nTAItems-1); index >= 0; index--) {
            value = mTAItems.get(index).values.get(idx).doubleValue();
            arrayData.add(0, value);
            Double diff = value - prevValue;
            arrayDiff.add(0, diff);
            prevValue = value;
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
        ArrayList<Double> arrayData = mLineMap.get(INDEX_QUANTITY);
        ArrayList<Double> arrayDiff = mLineMap.get(INDEX_DIFF);
        if((null==arrayData) || (null==arrayDiff)) {
            logger.debug("addEmptyFirstItem:arrayQuantity or arrayDiff is invalid");
            return false;
        }

        // Both lines are padded with the invalid marker together so their indexes stay paired.
        Double value = DataConstants.INVALID_VALUE;
        for(int i = 0; i < nCount; i++) {
            arrayData.add(0, value);
            arrayDiff.add(0, value);
        }
        return true;
    }

    protected int getSourceIndex() {
        // -1 names no slot; SourceQuantityDataAgent returns 0.
        return -1; //由子類別覆寫
    }
}
