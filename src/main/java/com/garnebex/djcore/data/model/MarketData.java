package com.garnebex.djcore.data.model;

import java.util.HashMap;
import java.util.List;

/**
 * Quote snapshot of a symbol: header fields, settle state, quote values.
 */
public interface MarketData
{
    boolean hasData();
    SettleState getSettleFlag();
    SettleState getSettleFlagAlt();
    List<HashMap> getTickMaps(QuoteDataType tickType);
    Object getValue(int _feild_id);
    int getTDate();

    /*
     * The same calls under the names the modes use.
     */
    default SettleState getSettleState() { return getSettleFlag(); }
    default int getTradeDate() { return getTDate(); }
}
