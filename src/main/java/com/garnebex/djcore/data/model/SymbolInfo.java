package com.garnebex.djcore.data.model;

/**
 * Read-only symbol attributes, with full detail reached through getDetail.
 */
public interface SymbolInfo {
    String getExchange();
    String getCategory();
    String getName();
    int getRank();
    int getFlags();
    int getPrecision();
    int getStatus();
    StockDetail getDetail();
}
