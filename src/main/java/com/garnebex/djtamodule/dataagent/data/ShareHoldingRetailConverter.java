/*
 * Adds the param's mLevel to the change check: a level different from the one stored at the last
 * conversion makes needFullConvert true and the inherited isConvertReady false.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_ShareHoldingRetail;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ShareHoldingRetailConverter extends ShareHoldingConverter {
    private final static Logger logger = LoggerFactory.getLogger(ShareHoldingRetailConverter.class);

    @Override
    protected boolean needFullConvert() {
        if ( super.needFullConvert() )
            return true;
        // Both casts require the current and stored params to be TAParam_ShareHoldingRetail; this
        // point is reached only once a stored copy exists.
        TAParam_ShareHoldingRetail paramNext = (TAParam_ShareHoldingRetail) mParam;
        TAParam_ShareHoldingRetail paramLast = (TAParam_ShareHoldingRetail) mLastParam;
        if ( (paramNext.mLevel != paramLast.mLevel) )
            return true;
        return false;
    }
}
