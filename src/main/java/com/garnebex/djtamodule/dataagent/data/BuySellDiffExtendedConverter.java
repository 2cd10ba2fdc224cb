/*
 * Adds nothing to the buy/sell conversion: fullConvert3 only calls the parent's, so it fills the
 * same diff, buy and sell lines.
 */
package com.garnebex.djtamodule.dataagent.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuySellDiffExtendedConverter extends BuySellDiffConverter {
    private final Logger logger = LoggerFactory.getLogger(BuySellDiffExtendedConverter.class);

    @Override
    protected boolean fullConvert3() {
        return super.fullConvert3();
    }
}
