/*
 * Copies two values from each data point, the day-trade figure and its rate, into two chart lines.
 * fullConvert2 rebuilds both lines from mTAItems. addEmptyFirstItems prepends the same number of
 * invalid values to both so they can line up with earlier K-line bars, and either method fails if
 * one of the two lines is missing.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.util.ArrayList;

import com.garnebex.djcore.data.model.DataConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DayTradeConverter extends TADataIndicatorConverter {
    private static final Logger logger = LoggerFactory.getLogger(DayTradeConverter.class);

    /**
     * Line positions in mLineMap; the INDEX_SOURCE_ pair below gives positions within each data
     * point's values list.
     */
    protected int INDEX_STOCK_DAY_TRADE = 0;
    protected int INDEX_STOCK_DAY_TRADE_RATE = 1;

    protected int INDEX_SOURCE_STOCK_DAY_TRADE = 0;
    protected int INDEX_SOURCE_STOCK_DAY_TRADE_RATE = 1;

    @Override
    protected boolean fullConvert2() {
        // Fails when the parameter asks for more lines than mLineMap holds.
        if (mParam.getLineCount() > mLineMap.size()) {
            logger.debug("fullConvert: check line count error.");
            return false;
        }

        // No data points: the lines stay untouched and the conversion is not ready, but the call
        // still reports success.
        if (mTAItems.size() == 0) {
            mbIsConvertReady = false;
            return true;
        }

        ArrayList<Double> arrayDayTrade = mLineMap.get(INDEX_STOCK_DAY_TRADE);
        ArrayList<Double> arrayDayTradeRate = mLineMap.get(INDEX_STOCK_DAY_TRADE_RATE);
        if (arrayDayTrade == null || arrayDayTradeRate == null) {
            logger.debug("fullConvert:arrayDayTrade or arrayDayTradeRate is invalid");
            return false;
        }
        arrayDayTrade.clear();
        arrayDayTradeRate.clear();

        Double valueDayTrade, valueDayTradeRate;
        // The reverse loop with insertion at 0 leaves both lines in the same order as mTAItems;
        // for example items [A, B] go in as B then A, giving [A, B].
        for (int i = mTAItems.size() - 1; i >= 0; i--) {
            valueDayTrade = mTAItems.get(i).values.get(INDEX_SOURCE_STOCK_DAY_TRADE).doubleValue();
            valueDayTradeRate = mTAItems.get(i).values.get(INDEX_SOURCE_STOCK_DAY_TRADE_RATE).doubleValue();
            arrayDayTrade.add(0, valueDayTrade);
            arrayDayTradeRate.add(0, valueDayTradeRate);
        }

        mbIsConvertReady = true;

        return true;
    }

    @Override
    protected boolean addEmptyFirstItems(int count) {
        if (count == 0) {
            return true;
        }

        ArrayList<Double> arrayDayTrade = mLineMap.get(INDEX_STOCK_DAY_TRADE);
        ArrayList<Double> arrayDayTradeRate = mLineMap.get(INDEX_STOCK_DAY_TRADE_RATE);
        if (arrayDayTrade == null || arrayDayTradeRate == null) {
            logger.debug("fullConvert:arrayDayTrade or arrayDayTradeRate is invalid");
            return false;
        }

        Double dEmpty = DataConstants.INVALID_VALUE;
        for (int i = 0; i < count; i++) {
            arrayDayTrade.add(0, dEmpty);
            arrayDayTradeRate.add(0, dEmpty);
        }

        return true;
    }
}
