package com.garnebex.djcore.data.model;

/**
 * Market of a symbol.
 */
public interface MarketInfo {
    /**
     * The market (st) value, see MarketType.
     */
    int getType();
}
