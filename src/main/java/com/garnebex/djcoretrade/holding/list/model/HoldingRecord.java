/*
 * Plain data holder for one holding row: ids, a product type and an order side, an offset group of
 * side, quantity, product type and account type, and three text fields.
 */
package com.garnebex.djcoretrade.holding.list.model;

import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;

public class HoldingRecord {
    public String xqID;
    public String tradeID;
    public ProductType tt;
    public OrderSide bs;
    public OrderSide bsOffset;
    public int qtyOffset;
    public ProductType ttOffset;
    public AccountType otOffset;
    public String qtyInfo0;
    public String kind;
    public String currency;
}
