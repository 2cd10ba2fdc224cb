/*
 * Factory contract that returns a TradeMode for a product type and a single-order flag.
 */
package com.garnebex.djmodetrade2.presenter;

import com.garnebex.djcore.data.trade.ProductType;

/**
 * 委託模式工廠，依商品類型建立對應的 TradeMode
 */
public interface TradeModeCreator {
    TradeMode create(ProductType tradeType, boolean isSingleOrder);
}
