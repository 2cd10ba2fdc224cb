/*
 * Treats the share-holding parameter as changed when no earlier one was saved or when its mLevel
 * differs from the saved one. The casts are reached only with a saved parameter, and they expect
 * both parameters to be TAParam_ShareHoldingRetail.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam_ShareHoldingRetail;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareHoldingRetailConverter extends ShareHoldingCountConverter {
    private static final Logger logger = LoggerFactory.getLogger(ShareHoldingRetailConverter.class);

    @Override
    protected boolean isParamChanged() {
        if (super.isParamChanged()) {
            return true;
        }

        TAParam_ShareHoldingRetail param = (TAParam_ShareHoldingRetail) mParam;
        TAParam_ShareHoldingRetail lastParam = (TAParam_ShareHoldingRetail) mLastParam;

        if (param.mLevel != lastParam.mLevel) {
            return true;
        }

        return false;
    }
}
