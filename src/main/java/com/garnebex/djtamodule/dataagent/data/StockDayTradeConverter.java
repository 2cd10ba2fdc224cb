package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StockDayTradeConverter extends TADataConverter {
    private final static Logger logger = LoggerFactory.getLogger(StockDayTradeConverter.class);

    //Line index
    protected int INDEX_STOCK_DAY_TRADE = 0;
    protected int INDEX_STOCK_DAY_TRADE_RATE = 1;

    //TA channel index
    protected int INDEX_SOURCE_STOCK_DAY_TRADE = 0;
    protected int INDEX_SOURCE_STOCK_DAY_TRADE_RATE = 1;

    @Override
    protected boolean fullConvert3() {
        // Fails when the param wants more lines than mLineMap holds; no line is changed.
        if ( mParam.getLineCount() > mLineMap.size() ){
            logger.debug("fullConvert: check line count error.");
            return false;
        }
        // No items returns true without clearing the lines, but marks the converter not ready.
        if ( mTAItems.size() == 0 ){
            mbIsConvertReady = false;
            return true;
        }
        ArrayList<Double> arrayDayTrade = mLineMap.get(INDEX_STOCK_DAY_TRADE);
        ArrayList<Double> arrayDayTradeRate = mLineMap.get(INDEX_STOCK_DAY_TRADE_RATE);
        // Both lines must exist, and the check comes before clearing, so a missing one leaves the
        // other untouched.
        if ( null == arrayDayTrade || null == arrayDayTradeRate ){
            logger.debug("fullConvert:arrayDayTrade or arrayDayTradeRate is invalid");
            return false;
        }
        arrayDayTrade.clear();
        arrayDayTradeRate.clear();
        // A reverse walk with inserts at 0 leaves both lines in mTAItems order, one entry per
        // item.
        for ( int index = mTAItems.size()-1 ; index >= 0 ; index-- ){
            arrayDayTrade.add(0, mTAItems.get(index).values.get(INDEX_SOURCE_STOCK_DAY_TRADE).doubleValue());
            arrayDayTradeRate.add(0, mTAItems.get(index).values.get(INDEX_SOURCE_STOCK_DAY_TRADE_RATE).doubleValue());
        }
        mbIsConvertReady = true;
        return true;
    }
    @Override
    protected boolean addEmptyFirstItems(int nItemCountToAdd) {
        if ( 0 == nItemCountToAdd ){
            return true;
        }
        ArrayList arrayDayTrade = mLineMap.get(INDEX_STOCK_DAY_TRADE);
        ArrayList arrayDayTradeRate = mLineMap.get(INDEX_STOCK_DAY_TRADE_RATE);
        if ( null == arrayDayTrade || null == arrayDayTradeRate ){
            logger.debug("fullConvert:arrayDayTrade or arrayDayTradeRate is invalid");
            return false;
        }
        // The same count goes into each line, so the two stay equal in length.
        Double dInvalid = DataConstants.INVALID_VALUE;
        for ( int nCount = 0 ; nCount < nItemCountToAdd ; nCount++ ){
            arrayDayTrade.add(0, dInvalid);
            arrayDayTradeRate.add(0, dInvalid);
        }
        return true;
    }
}
