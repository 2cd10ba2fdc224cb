/*
 * Plain data holder for one order. It carries account ids, trade and account types, a symbol pair,
 * side, price type, price, time-in-force condition, quantity, a pre-order flag and symbol data,
 * with a toString for logging.
 */
package com.garnebex.djmodetrade.order.model;

import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;

public class OrderEntry {

    /**
     * 帳號系統的唯一碼
     */
    public String aid;

    /**
     * 帳號號碼
     */
    public String dispNo;

    /**
     * 交易類別
     */
    public ProductType tt;

    /**
     * 帳戶類型
     */
    public AccountType ot;

    /**
     * toString joins first and second into one symbol text, so "A" and "B" give "AB".
     */
    public Pair2<String, String> dispSymbolPair;

    /**
     * 買賣別
     */
    public OrderSide bs;

    /**
     * 報價類型
     */
    public PriceType pt;

    /**
     * 委託價格
     */
    public String price;

    /**
     * 委託條件
     */
    public TimeInForce cond;

    /**
     * 委託數量
     */
    public String qty;

    public boolean isPreOrder;

    public String currencyCode;

    public String session;

    public String xqId1;

    public String xqId2;

    public String tradeId1;

    public String tradeId2;

    /**
     * 是否可以日沖
     */
    public Boolean canSymbolDayTrade;

    public SymbolInfo symbolInfo;
    /**
     * Core ProductType, a separate type from the order ProductType held in tt.
     */
    public com.garnebex.djcore.data.trade.ProductType tradeType;

    @Override
    public String toString() {
        // dispSymbolPair must be non-null here, or this throws; only the fields up to isPreOrder
        // are printed.
        return "OrderEntry{" +
               ", aid='" + aid + '\'' +
               ", dispNo='" + dispNo + '\'' +
               ", tt=" + tt +
               ", ot=" + ot +
               ", symbol='" + dispSymbolPair.first + dispSymbolPair.second + '\'' +
               ", bs=" + bs +
               ", pt=" + pt +
               ", price=" + price +
               ", cond=" + cond +
               ", qty=" + qty +
               ", isPreOrder=" + isPreOrder +
               '}';
    }
}
