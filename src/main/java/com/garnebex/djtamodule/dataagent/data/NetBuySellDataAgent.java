/*
 * Converts technical-analysis items into two chart lines, net buy-sell and grand total, taken from
 * source columns 0 and 3 of each item's values. fullConvert3 rebuilds both lines from scratch, and
 * addEmptyFirstItems pads the front of both with invalid values. getValueAt scales the values read
 * through the superclass for one market.
 */
package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MarketType;

public class NetBuySellDataAgent extends TADataConverter {
    private final static Logger logger = LoggerFactory.getLogger(NetBuySellDataAgent.class);

    protected int INDEX_NETBUYSELL = 0;
    protected int INDEX_GRANDTOTAL = 1;

    protected int SOURCE_INDEX_NETBUYSELL = 0;
    protected int SOURCE_INDEX_GRANDTOTAL = 3;

    @Override
    protected boolean fullConvert3() {
        // The line map must hold at least as many lists as the parameters declare lines; otherwise
        // nothing is converted and false is returned.
        if(this.mParam.getLineCount() > mLineMap.size()) {
            if(AppDebug.isDebuggable()) {
                logger.debug("fullConvert: check line count error.");
            }
            return false;
        }

        // With no items, the lines are left as they are and the data is marked not ready, but the
        // call still returns true.
        if(0 ==  mTAItems.size()) {
            this.mbIsConvertReady = false;
            return true;
        }

        ArrayList<Double> arrayNetBuySell;
        ArrayList<Double> arrayGrandTotal;

        arrayNetBuySell = (ArrayList<Double>) mLineMap.get(this.INDEX_NETBUYSELL);
        arrayGrandTotal = (ArrayList<Double>) mLineMap.get(this.INDEX_GRANDTOTAL);

        if(null == arrayNetBuySell || null == arrayGrandTotal) {
            if(AppDebug.isDebuggable()) {
                logger.debug("fullConvert:arrayNetBuySell or arrayGrandTotal is invalid");
            }
            return false;
        }

		/*===========所有的資料都是從頭丟到尾, 所以必須要先清除===========*/
        arrayNetBuySell.clear();
        arrayGrandTotal.clear();

        // Walks the items from last to first and inserts each value at index 0, so the lines keep
        // the order of mTAItems; with items A, B, C, C is inserted first and A last, so A ends at
        // position 0.
        int end = mTAItems.size();
        int i = end - 1;
        Double dTemp = 0.0;
        for(;i >= 0; i--) {
            dTemp = mTAItems.get(i).values.get(this.SOURCE_INDEX_NETBUYSELL);
            arrayNetBuySell.add(0, dTemp.doubleValue());

            dTemp = mTAItems.get(i).values.get(this.SOURCE_INDEX_GRANDTOTAL);
            arrayGrandTotal.add(0, dTemp.doubleValue());
        }

        this.mbIsConvertReady = true;

        return true;
    }

    @Override
    protected boolean addEmptyFirstItems(int count) {
        if(0 == count)
            return true;

        ArrayList<Double> arrayNetBuySell;
        ArrayList<Double> arrayGrandTotal;

        arrayNetBuySell = (ArrayList<Double>) mLineMap.get(this.INDEX_NETBUYSELL);
        arrayGrandTotal = (ArrayList<Double>) mLineMap.get(this.INDEX_GRANDTOTAL);

        if(null == arrayNetBuySell || null == arrayGrandTotal) {
            if(AppDebug.isDebuggable()) {
                logger.debug("addEmptyFirstItem:arrayNetBuySell or arrayGrandTotal is invalid");
            }
            return false;
        }

        Double dTemp = DataConstants.INVALID_VALUE;
        for(int i = 0; i < count; i++) {
            arrayNetBuySell.add(0, dTemp);
            arrayGrandTotal.add(0, dTemp);
        }

        return true;
    }

    /**
     * 取得資料值
     */
    @Override
    public double getValueAt(int itemIndex, int indexFromLeft) {
        // ERROR_VALUE from the superclass is returned unscaled; for the TW_TSE market other values
        // are multiplied by 10000, so 1.5 becomes 15000.
        double dRet = super.getValueAt(itemIndex, indexFromLeft);
        if(ERROR_VALUE == dRet) {
            return ERROR_VALUE;
        }

        if(MarketType.TW_TSE == mST) {
            dRet = dRet*10000;
        }

        return dRet;
    }
}
