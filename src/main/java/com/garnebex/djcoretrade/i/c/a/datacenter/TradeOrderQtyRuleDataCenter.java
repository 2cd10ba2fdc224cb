/*
 * Contract for the shared store of order inputs that quantity checkers read: trade type, current
 * product type, symbol data, stock detail, quantity limit item and lot size, each with a setter
 * and a getter, plus clear to reset them all.
 */
package com.garnebex.djcoretrade.i.c.a.datacenter;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.data.order.ProductType;

public interface TradeOrderQtyRuleDataCenter {
    void setTradeType(com.garnebex.djcore.data.trade.ProductType tradeType);

    com.garnebex.djcore.data.trade.ProductType getTradeType();

    void setCurrentTT(ProductType currentTT);

    ProductType getCurrentTT();

    void setSymbolData(String data);

    String getSymbolData();

    void setSymbolInfo(StockDetail symbolInfo);

    StockDetail getSymbolInfo();

    void setQtyLimitItem(QtyItem qtyLimitItem);

    QtyItem getQtyLimitItem();

    void setLotSize(String lotSize);

    String getLotSize();

    void clear();
}
