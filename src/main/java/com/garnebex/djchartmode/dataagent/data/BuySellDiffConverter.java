/*
 * Turns each data point's buy and sell values into three chart lines: buy minus sell, buy, and
 * sell. fullConvert2 rebuilds all three lines from mTAItems in the same order. addEmptyFirstItems
 * pads their front with invalid values so the lines can be aligned with earlier K-line bars.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.util.ArrayList;

import com.garnebex.djcore.data.model.DataConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuySellDiffConverter extends TADataIndicatorConverter {
    private final Logger logger = LoggerFactory.getLogger(BuySellDiffConverter.class);

    /**
     * Positions of the buy and sell values inside each data point's values list.
     */
    protected int INDEX_SOURCE_BUY = 0;
    protected int INDEX_SOURCE_SELL = 1;

    /**
     * Positions of the diff, buy and sell lines in mLineMap; these are separate from the source
     * positions above.
     */
    protected int INDEX_DIFF = 0;
    protected int INDEX_BUY = 1;
    protected int INDEX_SELL = 2;

    public BuySellDiffConverter() {
        super();
    }

    @Override
    protected boolean fullConvert2() {
        // The parameter must not ask for more lines than mLineMap holds; otherwise nothing is
        // converted.
        if (mParam.getLineCount() > mLineMap.size()) {
            logger.debug("fullConvert: check line count error.");
            return false;
        }

        // With no data points the lines are left as they are and the conversion counts as not
        // ready, yet the call still returns true.
        if (mTAItems.size() == 0) {
            mbIsConvertReady = false;
            return true;
        }

        ArrayList<Double> arrayDiff = mLineMap.get(INDEX_DIFF);
        ArrayList<Double> arrayBuy = mLineMap.get(INDEX_BUY);
        ArrayList<Double> arraySell = mLineMap.get(INDEX_SELL);
        // Only the diff line is checked; the buy and sell lines are used without a check.
        // All three lines are cleared before they are filled again.
        if (arrayDiff == null) {
            logger.debug("fullConvert:arrayDiff is invalid");
            return false;
        }
        arrayDiff.clear();
        arrayBuy.clear();
        arraySell.clear();

        Double valueBuy, valueSell, valueDiff;
        // Walking backwards and inserting at 0 keeps the lines in mTAItems order; for example buy
        // 120 and sell 80 give a diff of 40.
        for (int i = mTAItems.size() - 1; i >= 0; i--) {
            valueBuy = mTAItems.get(i).values.get(INDEX_SOURCE_BUY).doubleValue();
            valueSell = mTAItems.get(i).values.get(INDEX_SOURCE_SELL).doubleValue();
            valueDiff = valueBuy - valueSell;

            arrayDiff.add(0, valueDiff);
            arrayBuy.add(0, valueBuy);
            arraySell.add(0, valueSell);
        }

        mbIsConvertReady = true;

        return true;
    }

    @Override
    protected boolean addEmptyFirstItems(int count) {
        if (count == 0) {
            return true;
        }

        ArrayList<Double> arrayDiff = mLineMap.get(INDEX_DIFF);
        ArrayList<Double> arrayBuy = mLineMap.get(INDEX_BUY);
        ArrayList<Double> arraySell = mLineMap.get(INDEX_SELL);
        if (arrayDiff == null) {
            logger.debug("addEmptyFirstItem:arrayDiff is invalid");
            return false;
        }

        Double dEmpty = DataConstants.INVALID_VALUE;
        for (int i = 0; i < count; i++) {
            arrayDiff.add(0, dEmpty);
            arrayBuy.add(0, dEmpty);
            arraySell.add(0, dEmpty);
        }

        return true;
    }
}
