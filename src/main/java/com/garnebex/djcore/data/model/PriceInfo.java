package com.garnebex.djcore.data.model;

/**
 * Price format of a symbol.
 */
public interface PriceInfo {
    /**
     * Number of decimals of the symbol's prices.
     */
    int getPrecision();
}
