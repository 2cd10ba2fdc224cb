/*
 * Same shape as the TimeInForce holder but for AccountType: a list, an enable flag, the djcore
 * ProductType and one AccountType in ot, all public; toString prints them.
 */
package com.garnebex.djcoretrade.defaults;

import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.data.order.AccountType;

import java.util.List;

public class DefaultTradeOTItem {
    public List<AccountType> list;
    public boolean enable;
    public  ProductType tradeType;
    public  AccountType ot;

    @Override
    public String toString() {
        return "DefaultTradeOTItem{" +
                "list=" + list +
                ", enable=" + enable +
                ", tradeType=" + tradeType +
                ", ot=" + ot +
                '}';
    }
}
