/*
 * Plain holder of the inputs that TradeMode.checkOrderPrice receives; all fields are public and
 * start as null or false.
 */
package com.garnebex.djmodetrade2.presenter.info;

import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;

public class OrderInfo {
    /**
     * tradeType is the djcore product type, while tt is the order-level ProductType from
     * djcoretrade.
     */
    public com.garnebex.djcore.data.trade.ProductType tradeType;
    public ProductType tt;
    public Pair2<String, String> limitPair;
    /**
     * The fields ending in 2 hold a second symbol's limits, side and symbol info.
     */
    public Pair2<String, String> limitPair2;
    public OrderSide bs;
    public OrderSide bs2;
    public PriceType pt;
    public String strPrice;
    public TradeSymbolInfo symbolInfo;
    public TradeSymbolInfo symbolInfo2;

    public boolean isPreOrder;
}
