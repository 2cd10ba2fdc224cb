/*
 * Turns the records in mTAItems into two chart lines. Value 0 of each record becomes the net
 * buy/sell line and value 3 the grand-total line, in the same order as the records. Front padding
 * uses INVALID_VALUE, and getValue scales results for the TW_TSE market.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MarketType;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NetBuySellDataAgent extends TADataIndicatorConverter {

    private static final Logger logger = LoggerFactory.getLogger(NetBuySellDataAgent.class);

    protected int INDEX_NETBUYSELL = 0;
    protected int INDEX_GRANDTOTAL = 1;

    protected int SOURCE_INDEX_NETBUYSELL = 0;
    protected int SOURCE_INDEX_GRANDTOTAL = 3;

    @Override
    protected boolean fullConvert2() {
        if (mParam.getLineCount() > mLineMap.size()) {
            logger.debug("fullConvert: check line count error.");
            return false;
        }

        // With no records the converter is marked not ready but still reports success, whereas the
        // line-count and null-line checks report failure.
        if (mTAItems.size() == 0) {
            mbIsConvertReady = false;
            return true;
        }

        ArrayList<Double> arrayNetBuySell = mLineMap.get(INDEX_NETBUYSELL);
        ArrayList<Double> arrayGrandTotal = mLineMap.get(INDEX_GRANDTOTAL);
        if (arrayNetBuySell == null || arrayGrandTotal == null) {
            logger.debug("fullConvert:arrayNetBuySell or arrayGrandTotal is invalid");
            return false;
        }

        arrayNetBuySell.clear();
        arrayGrandTotal.clear();

        int nSize = mTAItems.size();


        Double dPrev = 0.0;

        // Iterating from the last record and inserting at 0 keeps the lines in record order.
        for (int i = nSize - 1; i >= 0; i--) {
            arrayNetBuySell.add(0, Double.valueOf(mTAItems.get(i).values.get(SOURCE_INDEX_NETBUYSELL)));
            arrayGrandTotal.add(0, Double.valueOf(mTAItems.get(i).values.get(SOURCE_INDEX_GRANDTOTAL)));
        }
        mbIsConvertReady = true;
        return true;
    }

    @Override
    protected boolean addEmptyFirstItems(int nLength) {

        if (nLength == 0) {
            return true;
        }

        ArrayList<Double> arrayNetBuySell = mLineMap.get(INDEX_NETBUYSELL);
        ArrayList<Double> arrayGrandTotal = mLineMap.get(INDEX_GRANDTOTAL);
        if (arrayNetBuySell == null || arrayGrandTotal == null) {
            logger.debug("addEmptyFirstItem:arrayNetBuySell or arrayGrandTotal is invalid");
            return false;
        }
        Double dEmpty = DataConstants.INVALID_VALUE;
        for (int i = 0; i < nLength; i++) {
            arrayNetBuySell.add(0, dEmpty);
            arrayGrandTotal.add(0, dEmpty);
        }
        return true;
    }

    @Override
    public double getValue(int nIndex, int nLineIndex) {

        double dValue = super.getValue(nIndex, nLineIndex);
        if (this.ERROR_VALUE == dValue) {
            return this.ERROR_VALUE;
        }
        // For TW_TSE the stored value is multiplied by 10000, so 1.5 becomes 15000; ERROR_VALUE
        // passes through unscaled.
        return (MarketType.TW_TSE == mST) ? dValue * 10000 : dValue;
    }


}
