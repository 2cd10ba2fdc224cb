/*
 * Exposes a symbol's ids, name, state codes and StockDetail; the default methods give other names
 * for the same values.
 */
package com.garnebex.djcore.data.model;

public interface SymbolInfo {
    String getDisplaySymbolId();
    String getSymbolName();
    String getSymbolId();
    int getTradingState();
    int getSubType();
    int getExchangeID();
    int getMarketType();
    StockDetail getDetail();

    /*
     * The same attributes under the names the trade modes read them by.
     */
    default String getSymbolID() { return getSymbolId(); }
    default String getId() { return getSymbolId(); }
    default StockDetail getStockDetail() { return getDetail(); }
    default StockDetail getSymbolDetail() { return getDetail(); }
    /**
     * getSettleValue and getRegionType both return getTradingState, and getMarketCode returns
     * getMarketType, so changing one getter changes every alias built on it.
     */
    default int getSettleValue() { return getTradingState(); }
    default int getRegionType() { return getTradingState(); }
    default int getMarketCode() { return getMarketType(); }
    default int getStockType() { return getSubType(); }
}
