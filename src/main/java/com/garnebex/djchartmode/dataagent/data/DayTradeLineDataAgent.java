/*
 * Reads each item's value from source slot 3, while keeping the single-line conversion and front
 * padding of LineDataAgent.
 */
package com.garnebex.djchartmode.dataagent.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 當沖資訊的資料處理
 */
public class DayTradeLineDataAgent extends LineDataAgent {
    private static final Logger logger = LoggerFactory.getLogger(DayTradeLineDataAgent.class);

    protected int INDEX_SOURCE_DAYTRADE = 3;

    @Override
    protected int getSourceIndex() {
        return INDEX_SOURCE_DAYTRADE;
    }
}
