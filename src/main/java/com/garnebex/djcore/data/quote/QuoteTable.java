/*
 * Declares the quote data of one symbol: values and Field objects by field id, settle state,
 * detail, market layout, and whether it has loaded.
 */
package com.garnebex.djcore.data.quote;

import com.garnebex.djcore.data.model.MarketData;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.field.Field;

public interface QuoteTable {

    QuoteValue getValue(int fieldId);

    /**
     * Alias that returns whatever getValue returns for the same id.
     */
    default QuoteValue getQuoteValue(int fieldId) { return getValue(fieldId); }

    SettleState getDataSource();

    void setField(int fieldId, Field field);

    QuoteValue getRowValue(int fieldId);

    SettleState getQuoteTable();

    StockDetail getConfig();

    Field getField(int fieldId);

    MarketData getLayout();

    Field getFieldById(int fieldId);

    boolean isLoaded();

}
