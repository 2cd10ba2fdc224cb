/*
 * A LineDataAgent whose getSourceIndex returns the protected, non-final field INDEX_SOURCE_RATIO,
 * which is set to 2.
 */
package com.garnebex.djchartmode.dataagent.data;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 資料來源索引使用 Ratio 欄位的 DataAgent
 */
public class RatioDataAgent2 extends LineDataAgent {
    private static final Logger logger = LoggerFactory.getLogger(RatioDataAgent2.class);
    
    protected int INDEX_SOURCE_RATIO = 2;
    
    @Override
    protected int getSourceIndex() {
        return INDEX_SOURCE_RATIO;
    }
}
