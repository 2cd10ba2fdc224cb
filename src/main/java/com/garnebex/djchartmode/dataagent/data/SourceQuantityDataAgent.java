/*
 * Quantity conversion that reads source slot 0 and, for the TW_TSE market, scales each returned
 * value by 10000.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcore.data.model.MarketType;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Source Quantity 成交量資料轉換
 * 使用 數值陣列集 index 的 0 儲存 原始數值 集合
 */
public class SourceQuantityDataAgent extends QuantityDataAgent {
    private static final Logger logger = LoggerFactory.getLogger(SourceQuantityDataAgent.class);

    protected int INDEX_SOURCE_QUANTITY = 0;

    @Override
    protected int getSourceIndex() {
        return INDEX_SOURCE_QUANTITY;
    }

    @Override
    public double getValue(int item_index, int line_idx) {
        double value = super.getValue(item_index, line_idx);
        if(ERROR_VALUE == value) {
            return ERROR_VALUE;
        }

        // The scale applies to both lines because line_idx is not checked, e.g. 12.5 becomes
        // 125000; ERROR_VALUE is returned unscaled.
        if(MarketType.TW_TSE == mST){
            value = (value * 10000);
        }

        return value;
    }
}
