/*
 * A QuantityDataAgent whose getSourceIndex returns the protected field INDEX_SOURCE_QUANTITY, set
 * to 1.
 */
package com.garnebex.djchartmode.dataagent.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class QuantityDataAgent2 extends QuantityDataAgent{
    private static final Logger logger = LoggerFactory.getLogger(QuantityDataAgent2.class);
    
    protected int INDEX_SOURCE_QUANTITY = 1;
    
    @Override
    protected int getSourceIndex() {
        return this.INDEX_SOURCE_QUANTITY;
    }
}
