/*
 * Creates a TradeOrder from a ProductType and an order number string.
 */
package com.garnebex.djcoretrade.tradeapi;

import com.garnebex.djcoretrade.data.order.ProductType;

/**
 * 產生實際的交易單	
 */
public interface TradeOrderFactory {
	TradeOrder createOrder(ProductType acctInfo, String ordNo);
}
