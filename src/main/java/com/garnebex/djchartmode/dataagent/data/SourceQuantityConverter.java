/*
 * Specializes the quantity data agent only by returning source index 0 from getSourceIndex; all
 * other behaviour is inherited.
 */
package com.garnebex.djchartmode.dataagent.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 實際成交量線編譯器，直接沿用實際成交量
 */
public class SourceQuantityConverter extends QuantityDataAgent
{
    private static final Logger logger = LoggerFactory.getLogger(SourceQuantityConverter.class);
    protected int INDEX_SOURCE_QUANTITY = 0;

    @Override
    protected int getSourceIndex()
    {
        return INDEX_SOURCE_QUANTITY;
    }

}
