/*
 * Builds a percent line from the third value of each data point and decides readiness from whether
 * the indicator parameter has changed since the last conversion. Of the three line positions, only
 * the percent line is filled or padded. isParamChanged is the hook that subclasses extend with
 * their own parameter checks.
 */
package com.garnebex.djchartmode.dataagent.data;

import java.util.ArrayList;

import com.garnebex.djcore.data.model.DataConstants;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareHoldingCountConverter extends TADataIndicatorConverter {
    private static final Logger logger = LoggerFactory.getLogger(ShareHoldingCountConverter.class);

    /**
     * Positions within each data point's values list; the INDEX_LINE_ fields below are positions
     * in mLineMap, ordered the other way round.
     */
    protected int INDEX_PEOPLE = 0;
    protected int INDEX_AMOUNT = 1;
    protected int INDEX_PERCENT = 2;

    protected int INDEX_LINE_PERCENT = 0;
    protected int INDEX_LINE_AMOUNT = 1;
    protected int INDEX_LINE_PEOPLE = 2;

    @Override
    protected boolean fullConvert2() {
        if (mParam.getLineCount() > mLineMap.size()) {
            logger.debug("fullConvert: check line count error.");
            return false;
        }

        if (mTAItems.size() == 0) {
            mbIsConvertReady = false;
            return true;
        }

        ArrayList<Double> arrayPercent = mLineMap.get(INDEX_LINE_PERCENT);
        if (arrayPercent == null) {
            logger.debug("fullConvert:arrayPercent is invalid");
            return false;
        }
        arrayPercent.clear();

        Double value;
        // Filling from the end and inserting at 0 keeps the percent line in mTAItems order.
        for (int i = mTAItems.size() - 1; i >= 0; i--) {
            value = mTAItems.get(i).values.get(INDEX_PERCENT).doubleValue();
            arrayPercent.add(0, value);
        }

        mbIsConvertReady = true;

        return true;
    }

    @Override
    public boolean isConvertReady() {
        if (!mbIsConvertReady) {
            return mbIsConvertReady;
        }

        // Once converted, readiness depends on isParamChanged, so a first convert with no last
        // parameter reports false.
        return !isParamChanged();
    }

    /**
     * Reports a change only when no parameter has been saved yet; a saved one counts as unchanged
     * here.
     */
    protected boolean isParamChanged() {
        if (mLastParam == null) {
            return true;
        }

        return false;
    }

    @Override
    protected boolean addEmptyFirstItems(int count) {
        // Prepends count invalid values to the percent line only; a count of zero does nothing.
        if (count == 0) {
            return true;
        }

        ArrayList<Double> arrayPercent = mLineMap.get(INDEX_LINE_PERCENT);
        if (arrayPercent == null) {
            logger.debug("addEmptyFirstItem:arrayDiff is invalid");
            return false;
        }

        Double value;
        Double dEmpty = DataConstants.INVALID_VALUE;
        for (int i = 0; i < count; i++) {
            value = dEmpty;
            arrayPercent.add(0, value);
        }

        return true;
    }
}
