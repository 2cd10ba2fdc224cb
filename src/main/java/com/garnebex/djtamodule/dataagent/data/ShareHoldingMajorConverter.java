/*
 * Adds the param's mLevel to the change check: a level different from the one stored at the last
 * conversion makes needFullConvert true and the inherited isConvertReady false.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_ShareHoldingMajor;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareHoldingMajorConverter extends ShareHoldingConverter {
    private final static Logger logger = LoggerFactory.getLogger(ShareHoldingMajorConverter.class);

    @Override
    protected boolean needFullConvert() {
        if ( super.needFullConvert() )
            return true;
        // Both casts require the current and stored params to be TAParam_ShareHoldingMajor; this
        // point is reached only once a stored copy exists.
        TAParam_ShareHoldingMajor paramNext = (TAParam_ShareHoldingMajor) mParam;
        TAParam_ShareHoldingMajor paramLast = (TAParam_ShareHoldingMajor) mLastParam;
        if ( (paramNext.mLevel != paramLast.mLevel) )
            return true;
        return false;
    }
}
