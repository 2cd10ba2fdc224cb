/*
 * Uses the parent's buy, sell and diff conversion as it is; the fullConvert2 override only hands
 * the work back to it.
 */
package com.garnebex.djchartmode.dataagent.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BuySellDiffBasicConverter extends BuySellDiffConverter {
    private final Logger logger = LoggerFactory.getLogger(BuySellDiffBasicConverter.class);

    @Override
    protected boolean fullConvert2() {
        return super.fullConvert2();
    }
}
