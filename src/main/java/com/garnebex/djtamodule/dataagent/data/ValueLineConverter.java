package com.garnebex.djtamodule.dataagent.data;

import java.util.ArrayList;

import com.garnebex.djcore.data.AppDebug;

import app.chart2.IndicatorType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Builds a single value line from the source value of the TA items.
 */
public class ValueLineConverter extends TADataConverter {
    private static final Logger logger = LoggerFactory.getLogger(ValueLineConverter.class);

    /**
     * Both default to 0: INDEX_VALUE is the slot in mLineMap and INDEX_SOURCE_VALUE is the
     * position inside each TA item's values list.
     */
    protected int INDEX_VALUE = 0;
    protected int INDEX_SOURCE_VALUE = 0;

    @Override
    protected boolean fullConvert3()
    {
        // The line map must hold at least as many lines as the parameter asks for; otherwise the
        // conversion fails without touching any line.
        if (mParam.getLineCount() > mLineMap.size()) {
            if (AppDebug.isDebuggable()) logger.debug("fullConvert: check line count error.");
            return false;
        }

        // Having no TA items is not an error: the call returns true but the converter stays not
        // ready.
        if (0 == mTAItems.size()) {
            mbIsConvertReady = false;
            return true;
        }

        ArrayList<Double> arrayValue = mLineMap.get(INDEX_VALUE);
        if (null == arrayValue) {
            if (AppDebug.isDebuggable()) logger.debug("fullConvert:arrayValue is invalid");
            return false;
        }
        arrayValue.clear();
        int itemCnt = mTAItems.size();
        int iIdx = getSourceValueIndex();

        // Walking backwards and inserting at index 0 keeps the order of mTAItems, so items with
        // values 3, 5, 8 give the line [3, 5, 8].
        for (int i=itemCnt-1; i>=0; i--) {
            arrayValue.add(0, mTAItems.get(i).values.get(iIdx).doubleValue());
        }

        mbIsConvertReady = true;
        return true;
    }


    @Override
    protected boolean addEmptyFirstItems(int iCnt) {
        ArrayList<Double> arrayValue = mLineMap.get(INDEX_VALUE);
        if (null == arrayValue) {
            if (AppDebug.isDebuggable()) logger.debug("addEmptyFirstItem:arrayValue is invalid");
            return false;
        }

        IndicatorType eModelID = mKLineInfo.getModelID();

        // Day models prepend iCnt copies of the quote volume price, so iCnt 3 adds three equal
        // values at the front.
        if (IndicatorType.MID_DayData == eModelID || IndicatorType.MID_AdjDayData == eModelID) {

            double dQuoteVolumePrice = mKLineInfo.getQuoteVolumePrice();
            for (int i=0; i<iCnt; ++i) {
                arrayValue.add(0, dQuoteVolumePrice);
            }
        }
        else if (IndicatorType.MID_WeekData == eModelID || IndicatorType.MID_AdjWeekData == eModelID
                    || IndicatorType.MID_MonthData == eModelID || IndicatorType.MID_AdjMonthData == eModelID) {

            double dQuoteVolumePrice = mKLineInfo.getQuoteVolumePrice();

            // For week and month models a count of 0 folds the quote volume price into the
            // existing first value unless the TA data is already merged, so 100 plus 5 becomes
            // 105. Any other count prepends exactly one value, not iCnt.
            if (0 == iCnt) {
                if (false == mKLineInfo.isTADataDBMerged()) {
                    Double dFirstValue = arrayValue.get(0);
                    Double dNewFirstValue = dFirstValue + dQuoteVolumePrice;
                    arrayValue.remove(0);
                    arrayValue.add(0, dNewFirstValue);
                }
            }
            else {
                arrayValue.add(0, dQuoteVolumePrice);
            }
        }
        else {
            // An unknown model leaves the line unchanged, yet the method still returns true.
            if (AppDebug.isDebuggable()) logger.debug("addEmptyFirstItem:error KLine model id.");
        }

        return true;
    }


    protected int getSourceValueIndex()
    {
        return INDEX_SOURCE_VALUE;
    }

}
