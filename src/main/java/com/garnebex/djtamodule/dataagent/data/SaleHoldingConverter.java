package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.DataPoint;
import com.garnebex.djcore.data.model.MarketType;

/**
 * 賣出量與持有量的指標資料轉換類別
 *
 * 賣出量與持有量在資料物件內的位置編號，
 * 由 getSourceSaleQuantityIndex() 與 getSourceHoldingIndex() 決定。
 */
public class SaleHoldingConverter extends TADataConverter {

    /** log 工具  */
    private static final Logger logger = LoggerFactory.getLogger(SaleHoldingConverter.class);

    /** 指標陣列與資料來源的 index  */
    protected int INDEX_HOLDING1 = 0;
    /**
     * Line keys and source positions are separate numberings: line keys say where a value is
     * stored, source positions say where it is read in DataPoint.values.
     */
    protected int INDEX_SALE_QUANTITY = 1;
    protected int INDEX_HOLDING2 = 2;
    protected int INDEX_SOURCE_SALE_QUANTITY = 0;
    protected int INDEX_SOURCE_HOLDING = 1;

    @Override
    protected boolean fullConvert3() {

        // 檢查轉換狀態
        if ( mParam.getLineCount() > mLineMap.size() ) {
            logger.debug("fullConvert: check line count error.");
            return false;
        }
        // An empty item list only clears the ready flag and counts as success.
        if ( mTAItems.size() == 0 ) {

            mbIsConvertReady = false;
            return true;
        }

        // get arrays
        ArrayList arraySaleQuantity = mLineMap.get(INDEX_SALE_QUANTITY);
        ArrayList arrayHolding1     = mLineMap.get(INDEX_HOLDING1);
        ArrayList arrayHolding2     = mLineMap.get(INDEX_HOLDING2);
        // 檢查 array
        if ( arraySaleQuantity == null || arrayHolding1  == null || arrayHolding2  == null ) {

            logger.debug("fullConvert:arraySaleQuantity or arrayHolding1/2 is invalid");
            return false;
        }

        // 清空 arrays，全部重算
        arraySaleQuantity.clear();
        arrayHolding1.clear();
        arrayHolding2.clear();

        // 記錄資料數量
        int iCount = mTAItems.size();

        // 根據時間排列資料來源 arrays
        int index = getSourceSaleQuantityIndex();
        int index2 = getSourceHoldingIndex();
        // Walking backward and inserting at index 0 keeps mTAItems order. A null item, or one
        // whose values are null, is skipped and adds no entry to any line.
        for (int i=iCount-1; i>=0; i--) {

            DataPoint dataPoint = mTAItems.get(i);
            if ( dataPoint == null )
                continue;
            if ( dataPoint.values == null )
                continue;

            // 填入賣出量與持有量
            arraySaleQuantity.add(0, dataPoint.values.get(index));
            Double dHolding = dataPoint.values.get(index2);
            // The same holding value goes into both holding lines.
            arrayHolding1.add(0, dHolding);
            arrayHolding2.add(0, dHolding);
        }

        mbIsConvertReady = true;

        return true;
    }

    @Override
    protected boolean addEmptyFirstItems(int diffCount) {

        if ( diffCount == 0 )
            return true;

        // get arrays
        ArrayList arraySaleQuantity = mLineMap.get(INDEX_SALE_QUANTITY);
        ArrayList arrayHolding1     = mLineMap.get(INDEX_HOLDING1);
        ArrayList arrayHolding2     = mLineMap.get(INDEX_HOLDING2);
        // 檢查 array
        if ( arraySaleQuantity == null || arrayHolding1 == null || arrayHolding2 == null ) {

            logger.debug("addEmptyFirstItem:arraySaleQuantity or arrayHolding1/2 is invalid");
            return false;
        }

        Double dData = DataConstants.INVALID_VALUE;

        // All three lines get the same number of leading INVALID_VALUE entries, so they stay
        // aligned with each other.
        for (int i=0; i<diffCount; i++) {

            arraySaleQuantity.add(0, dData);
            arrayHolding1.add(0, dData);
            arrayHolding2.add(0, dData);
        }

        return true;
    }

    @Override
    public double getValueAt(int index, int lineIndex) {

        double dValue = super.getValueAt(index, lineIndex);
        // ERROR_VALUE is returned unscaled so callers can still recognise it. Any other TW_TSE
        // value is multiplied, so 0.35 becomes 3500.
        if ( ERROR_VALUE == dValue )
            return ERROR_VALUE;

        // TW_TSE 的數值乘以 10000
        if ( MarketType.TW_TSE == mST)
            dValue *= 10000;

        return dValue;
    }

    /**
     * 取得賣出量在資料物件內的位置編號
     * @return      int
     */
    protected int getSourceSaleQuantityIndex() {

        // These getters are protected, so a subclass can read from other source positions without
        // changing fullConvert3.
        return INDEX_SOURCE_SALE_QUANTITY;
    }

    /**
     * 取得持有量在資料物件內的位置編號
     * @return      int
     */
    protected int getSourceHoldingIndex() {

        return INDEX_SOURCE_HOLDING;
    }
}
