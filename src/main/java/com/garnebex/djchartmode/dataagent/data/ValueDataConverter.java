package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.DataPoint;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ValueDataConverter extends TADataIndicatorConverter {

    private static final Logger logger = LoggerFactory.getLogger(ValueDataConverter.class);

    protected int INDEX_VALUE = 0; // 線段index
    protected int INDEX_SOURCE_VALUE = 0; // TAItem中來源資訊index

    @Override
    protected boolean fullConvert2() {
        // 參數檢查
        int INDEX = mLineMap.size();
        int lineCount = mParam.getLineCount();
        // Fails when the parameter asks for more lines than mLineMap holds.
        if (lineCount > INDEX) {
            logger.debug("fullConvert: check line count error.");
            return false;
        }

        // No items is not an error, but the converter is left not ready.
        if (0 == mTAItems.size()) {
            mbIsConvertReady = false;
            return true; // 無資料 不用轉換
        }

        ArrayList lineMapArray = mLineMap.get(INDEX_VALUE);
        if (null == lineMapArray) {
            logger.debug("fullConvert:arrayValue is invalid");
            return false;
        }
        lineMapArray.clear();

        int count = mTAItems.size();
        int sourceValueIndex = getSourceValueIndex();
        // Walks backward and inserts at index 0, so the line ends up in the same order as
        // mTAItems.
        for (int i = count - 1; i >= 0; i--) {
            DataPoint taItem = mTAItems.get(i);
            lineMapArray.add(0, taItem.values.get(sourceValueIndex).doubleValue());
        }

        mbIsConvertReady = true;
        return true;
    }

    @Override
    protected boolean addEmptyFirstItems(int emptyCount) {
        // A negative count also adds nothing, since the loop below never runs.
        if (0 == emptyCount) {
            return true;
        }

        ArrayList diffArray = mLineMap.get(INDEX_VALUE);
        if (null == diffArray) {
            logger.debug("addEmptyFirstItem:arrayDiff is invalid");
            return false;
        }

        Double Empty = DataConstants.INVALID_VALUE;
        for (int i = 0; i < emptyCount; i++) {
            diffArray.add(0, Empty);
        }

        return true;
    }

    protected int getSourceValueIndex() {
        return this.INDEX_SOURCE_VALUE;
    }

}
