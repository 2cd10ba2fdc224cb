/*
 * Shared base of NewOrder, ModifyOrder and CustomOrder; each subclass constructor sets formType so
 * receivers can tell the three apart.
 */
package com.garnebex.djcoretrade.data.order2;

import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;

import java.util.Date;

public class OrderRequest {
    public String token;
    public TimeInForce cond;
    /**
     * Uses the djcore.data.account AccountType, not the data.order one that NewOrder.ot uses.
     */
    public AccountType accType;
    public ProductType tt;
    public String aid;
    public FormType formType;
    public int qty;
    public PriceType pt;
    public double price;
    public enum FormType {
        NEW,
        MOD,
        CUS,
    }

    public Date tdate;
}
