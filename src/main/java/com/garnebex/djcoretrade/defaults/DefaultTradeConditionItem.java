/*
 * Plain public holder for a list of TimeInForce values, an enable flag, the djcore ProductType it
 * applies to and one TimeInForce in cond, with no checks; toString prints all four fields.
 */
package com.garnebex.djcoretrade.defaults;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;

import java.util.List;

public class DefaultTradeConditionItem {
    public List<TimeInForce> list;
    public boolean enable;
    public ProductType tradeType;
    public TimeInForce cond;

    @Override
    public String toString() {
        return "DefaultTradeConditionItem{" +
                "list=" + list +
                ", enable=" + enable +
                ", tradeType=" + tradeType +
                ", cond=" + cond +
                '}';
    }
}
