/*
 * Same shape for the order-package ProductType, with a list and one value in tt, while tradeType
 * uses the djcore ProductType; toString prints all four fields.
 */
package com.garnebex.djcoretrade.defaults;

import com.garnebex.djcoretrade.data.order.ProductType;

import java.util.List;

public class DefaultTradeTTItem {
    public List<ProductType> list;
    public boolean enable;
    public com.garnebex.djcore.data.trade.ProductType tradeType;
    public ProductType tt;

    @Override
    public String toString() {
        return "DefaultTradeTTItem{" +
                "list=" + list +
                ", enable=" + enable +
                ", tradeType=" + tradeType +
                ", tt=" + tt +
                '}';
    }
}
