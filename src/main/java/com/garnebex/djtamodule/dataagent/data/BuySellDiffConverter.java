/*
 * Turns precomputed TA items that each carry a buy and a sell value into three chart lines: buy
 * minus sell, buy, and sell. fullConvert3 rebuilds all three from mTAItems in item order.
 * addEmptyFirstItems pads their fronts with invalid values, so the parent's K-line alignment can
 * move the first item to the K-line entry with the same date.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuySellDiffConverter extends TADataConverter {
    private final Logger logger = LoggerFactory.getLogger(BuySellDiffConverter.class);

    //Line index
    protected int INDEX_DIFF = 0;
    protected int INDEX_BUY = 1;
    protected int INDEX_SELL = 2;

    //TA channel index
    protected int INDEX_SOURCE_BUY = 0;
    protected int INDEX_SOURCE_SELL = 1;
    @Override
    protected boolean fullConvert3() {
        // Fails when the param asks for more lines than mLineMap holds, before any line is
        // touched.
        if ( mParam.getLineCount() > mLineMap.size() ){
            logger.debug("fullConvert: check line count error.");
            return false;
        }
        // No items is not an error: it returns true, leaves the lines as they were and marks the
        // converter not ready.
        if ( mTAItems.size() == 0 ){
            mbIsConvertReady = false;
            return true;
        }
        ArrayList<Double> arrayDiff = mLineMap.get(INDEX_DIFF);
        ArrayList<Double> arrayBuy = mLineMap.get(INDEX_BUY);
        ArrayList<Double> arraySell = mLineMap.get(INDEX_SELL);
        if ( null == arrayDiff ){
            logger.debug("fullConvert:arrayDiff is invalid");
            return false;
        }
        arrayDiff.clear();
        arrayBuy.clear();
        arraySell.clear();
        // Walking backwards and inserting at 0 keeps item order: items [A, B] give [B], then [A,
        // B]. A buy of 120 and a sell of 80 store a diff of 40.
        for ( int index = mTAItems.size()-1 ; index >= 0 ; index-- ){
            Double dBuy = mTAItems.get(index).values.get(INDEX_SOURCE_BUY).doubleValue();
            Double dSell = mTAItems.get(index).values.get(INDEX_SOURCE_SELL).doubleValue();
            arrayDiff.add(0, dBuy - dSell);
            arrayBuy.add(0, dBuy);
            arraySell.add(0, dSell);
        }
        mbIsConvertReady = true;
        return true;
    }

    @Override
    protected boolean addEmptyFirstItems(int nItemCountToAdd) {
        if ( 0 == nItemCountToAdd ){
            return true;
        }
        ArrayList arrayDiff = mLineMap.get(INDEX_DIFF);
        ArrayList arrayBuy = mLineMap.get(INDEX_BUY);
        ArrayList arraySell = mLineMap.get(INDEX_SELL);
        if ( null == arrayDiff ){
            logger.debug("addEmptyFirstItem:arrayDiff is invalid");
            return false;
        }
        // The same count of placeholders goes into all three lines, so they keep equal length.
        Double dInvalid = DataConstants.INVALID_VALUE;
        for ( int nCount = 0 ; nCount < nItemCountToAdd ; nCount++ ){
            arrayDiff.add(0, dInvalid);
            arrayBuy.add(0, dInvalid);
            arraySell.add(0, dInvalid);
        }
        return true;
    }
}
