/*
 * Uses the parent's buy, sell and diff conversion unchanged; the fullConvert2 override only
 * delegates to it.
 */
package com.garnebex.djchartmode.dataagent.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuySellDiffAltConverter extends BuySellDiffConverter {
    private final Logger logger = LoggerFactory.getLogger(BuySellDiffAltConverter.class);

    @Override
    protected boolean fullConvert2() {
        return super.fullConvert2();
    }
}
