/*
 * Splits each TA data point into three chart lines: slot 0 becomes the sale-quantity line at key
 * 1, and slot 1, the holding value, is written to both key 0 and key 2. fullConvert2 rebuilds all
 * three from mTAItems. addEmptyFirstItems pads their fronts together so they stay the same length,
 * and getValue scales results for the TW_TSE market.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.DataPoint;
import com.garnebex.djcore.data.model.MarketType;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SaleQuantityHoldingConverter extends TADataIndicatorConverter {
    private final static Logger logger = LoggerFactory.getLogger(SaleQuantityHoldingConverter.class);

    /**
     * Line keys in mLineMap; both holding lines always receive identical values.
     */
    protected int INDEX_HOLDING1 = 0;
    protected int INDEX_SALE_QUANTITY = 1;
    protected int INDEX_HOLDING2 = 2;

    /**
     * Slots read from each DataPoint's values list.
     */
    protected int INDEX_SOURCE_SALE_QUANTITY = 0;
    protected int INDEX_SOURCE_HOLDING = 1;

    @Override
    protected boolean fullConvert2(){
        if(mParam.getLineCount() > mLineMap.size()){
            logger.debug("fullConvert: check line count error.");
            return false;
        }

        if(0 == mTAItems.size()){
            mbIsConvertReady = false;
            return true;
        }

        ArrayList<Double> arraySaleQuantity = mLineMap.get(INDEX_SALE_QUANTITY);
        ArrayList<Double> arrayHolding1 = mLineMap.get(INDEX_HOLDING1);
        ArrayList<Double> arrayHolding2 = mLineMap.get(INDEX_HOLDING2);
        if(null == arraySaleQuantity || null == arrayHolding1 || null == arrayHolding2){
            logger.debug("fullConvert:arraySaleQuantity or arrayHolding1/2 is invalid");
            return false;
        }

        arraySaleQuantity.clear();
        arrayHolding1.clear();
        arrayHolding2.clear();

        int itemCount = mTAItems.size();
        int sourceSQIndex = getSaleQuantityIndex();
        int sourceHIndex = getHoldingIndex();
        // Walking from the end and inserting at the front keeps the points' order. A null point,
        // or one with null values, adds nothing to any line, so the lines can be shorter than
        // mTAItems.
        for (int i = itemCount - 1; i >= 0; i--) {
            DataPoint srcDP = mTAItems.get(i);
            if (null == srcDP || null == srcDP.values) {
                continue;
            }

            arraySaleQuantity.add(0, srcDP.values.get(sourceSQIndex));
            Double holding = srcDP.values.get(sourceHIndex);
            arrayHolding1.add(0, holding);
            arrayHolding2.add(0, holding);
        }

        mbIsConvertReady = true;
        return true;

    }

    @Override
    protected boolean addEmptyFirstItems(int count){
        if(0 == count)
            return true;

        ArrayList<Double> arraySaleQuantity = mLineMap.get(INDEX_SALE_QUANTITY);
        ArrayList<Double> arrayHolding1 = mLineMap.get(INDEX_HOLDING1);
        ArrayList<Double> arrayHolding2 = mLineMap.get(INDEX_HOLDING2);
        if(null == arraySaleQuantity || null == arrayHolding1 || null == arrayHolding2){
            logger.debug("addEmptyFirstItem:arraySaleQuantity or arrayHolding1/2 is invalid");
            return false;
        }

        // Pads all three lines together so they keep equal lengths.
        Double invalidValue = DataConstants.INVALID_VALUE;
        for(int i = 0; i < count; i++) {
            arraySaleQuantity.add(0, invalidValue);
            arrayHolding1.add(0, invalidValue);
            arrayHolding2.add(0, invalidValue);
        }

        return true;
    }

    @Override
    public double getValue(int index, int lineIndex) {
        double value = super.getValue(index, lineIndex);
        // The error sentinel is returned unscaled so callers can still recognise it.
        if(TADataIndicatorConverter.ERROR_VALUE == value){
            return value;
        }

        // TW_TSE values are scaled by 10000.
        if(MarketType.TW_TSE == mST){
            // A stored 1.25, for example, reads back as 12500.
            value = value * 10000;
        }

        return value;

    }

    /**
     * Source slots are exposed through methods so subclasses can remap them.
     */
    protected int getSaleQuantityIndex(){
        return INDEX_SOURCE_SALE_QUANTITY;
    }

    protected int getHoldingIndex(){
        return INDEX_SOURCE_HOLDING;
    }

}
