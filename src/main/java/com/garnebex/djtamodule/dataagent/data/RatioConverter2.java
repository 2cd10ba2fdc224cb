/*
 * Fills a single line with one value per TA data item, taken from the position that
 * getSourceRatioIndex returns (2 here; a subclass can override it).
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.model.DataConstants;

/**
 * 比率的指標資料轉換類別
 *
 * 比率在資料物件內的位置編號，由 getSourceRatioIndex() 決定。
 */
public class RatioConverter2 extends TADataConverter {

    /** log 工具  */
    private static final Logger logger = LoggerFactory.getLogger(RatioConverter2.class);

    /** 指標陣列與資料來源的 index  */
    protected int INDEX_RATIO = 0;
    protected int INDEX_SOURCE_RATIO = 2;

    @Override
    protected boolean fullConvert3() {

        // 檢查轉換狀態
        if ( mParam.getLineCount() > mLineMap.size() ) {
            logger.debug("fullConvert: check line count error.");
            return false;
        }
        // An empty item list is not an error: the converter is marked not ready and true is
        // returned.
        if ( mTAItems.size() == 0 ) {

            mbIsConvertReady = false;
            return true;
        }

        // get arrays
        ArrayList arrayRatio = mLineMap.get(INDEX_RATIO);
        // 檢查 array
        if ( arrayRatio == null ) {

            logger.debug("fullConvert:arrayRatio is invalid");
            return false;
        }

        // 清空 arrays，全部重算
        arrayRatio.clear();

        // 記錄資料數量
        int iCount = mTAItems.size();

        // 根據時間排列資料來源 arrays
        int index = getSourceRatioIndex();
        // Walking from the last item and inserting at index 0 leaves the line in mTAItems order.
        // Items with too few values get INVALID_VALUE so that indexes stay aligned.
        for (int i=iCount-1; i>=0; i--) {

            // check
            if ( index >= mTAItems.get(i).values.size() ) {

                logger.info("fullConvert()::no data, symbolID={}, i={}", mSymbolID, i);
                arrayRatio.add(0, DataConstants.INVALID_VALUE);
                continue;
            }

            // 填入比率
            arrayRatio.add(0, mTAItems.get(i).values.get(index));
        }

        mbIsConvertReady = true;

        return true;
    }

    @Override
    protected boolean addEmptyFirstItems(int diffCount) {

        if ( diffCount == 0 )
            return true;

        // get arrays
        ArrayList arrayRatio = mLineMap.get(INDEX_RATIO);
        // 檢查 array
        if ( arrayRatio == null ) {

            logger.debug("addEmptyFirstItem:arrayRatio is invalid");
            return false;
        }

        Double dData = DataConstants.INVALID_VALUE;

        // Prepending diffCount invalid values shifts the existing entries to later indexes; a
        // diffCount of 0 changes nothing.
        for (int i=0; i<diffCount; i++) {

            arrayRatio.add(0, dData);
        }

        return true;
    }

    /**
     * 取得比率在資料物件內的位置編號
     * @return      int
     */
    protected int getSourceRatioIndex() {

        return INDEX_SOURCE_RATIO;
    }
}
