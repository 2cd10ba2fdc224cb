/*
 * Public-field holder of one symbol's quantity inputs: the typed quantity text, product type,
 * quantity limit, lot size text, symbol and account.
 */
package com.garnebex.djmodetrade2.presenter.info;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.response.QtyItem;

public class OrderQtyInfo {
    public String viewQty;
    public ProductType tt;
    public QtyItem qtyLimit;
    public String lotSize;
    public String symbolID;
    public StockDetail symbolInfo;
    public TradeAccount tradeAccount;
}
