package com.garnebex.djcore.data.model;

/**
 * Product of a symbol (what StockDetail.getProductInfo hands out); no caller reads a member yet.
 */
public interface ProductInfo {
}
