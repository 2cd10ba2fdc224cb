/*
 * Treats the share-holding parameter as changed when no earlier one was saved or when its mLevel
 * differs from the saved one. The casts are reached only with a saved parameter, and they expect
 * both parameters to be TAParam_ShareHoldingMajor.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_ShareHoldingMajor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareHoldingMajorConverter extends ShareHoldingCountConverter {
    private static final Logger logger = LoggerFactory.getLogger(ShareHoldingMajorConverter.class);

    @Override
    protected boolean isParamChanged() {
        if (super.isParamChanged()) {
            return true;
        }

        TAParam_ShareHoldingMajor param = (TAParam_ShareHoldingMajor) mParam;
        TAParam_ShareHoldingMajor lastParam = (TAParam_ShareHoldingMajor) mLastParam;

        if (param.mLevel != lastParam.mLevel) {
            return true;
        }

        return false;
    }
}
