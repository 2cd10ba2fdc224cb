/*
 * Mutable set of public fields describing one order: product types, time in force, account type,
 * session, price type, price and quantity as strings, side, symbol and currency details. toString
 * prints a subset of them for logging.
 */
package com.garnebex.djmodetrade2.view.model;

import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djmodetrade2.widget.CurrencyItem;

public class OrderEntry {

    /**
     * Fully qualified because the imported ProductType, used by tradeType, is a different class.
     */
    public com.garnebex.djcoretrade.data.order.ProductType tt;
    public TimeInForce cond;
    public AccountType ot;
    public String session;
    public PriceType pt;
    public String price;
    public String qty;

    public ProductType tradeType;
    public String tradeId1;
    public String tradeId2;
    public String xqId1;
    public String xqId2;
    public String dispNo;
    /**
     * Boxed, so it can be null as well as true or false.
     */
    public Boolean                canSymbolDayTrade;  //是否可當沖
    public Pair2<String, String>  dispSymbolPair;
    public String currencyCode;     // 實際幣別
    public CurrencyItem orderCurrency;     // 選取幣別

    public OrderSide bs;

    public SymbolInfo symbolInfo;
    public String             aid;
    public boolean isPreOrder = false;        // 是否預先委託

    @Override
    public String toString() {
        // dispSymbolPair must be set before this is called; its two parts are joined with no
        // separator.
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
            "}";
    }
}
