/*
 * Request for a new order that adds trade IDs, symbols, sides, session and validity settings to
 * the shared OrderRequest fields; the constructor tags it NEW so it can be told apart from MOD and
 * CUS requests.
 */
package com.garnebex.djcoretrade.data.order2;

import com.garnebex.djcoretrade.data.order.DealType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.ValidityType;

public class NewOrder extends OrderRequest {
    public String tradeID;
    public String tradeID2;
    public OrderSide bs, bs1, bs2;
    public String orderNo;
    public String symbol;
    public String symbol2;
    public int timeType;
    public String session;
    public String gtcDate;
    public DealType es;
    public String esCurrency;
    public ValidityType svp;
    /**
     * AccountType from the data.order package, separate from the inherited accType, whose type is
     * the djcore.data.account one.
     */
    public AccountType ot;
    public String cookie = "";


    public NewOrder() {
        this.formType = FormType.NEW;
    }

    /**
     * Output is labelled OrderNew and mixes inherited fields (tdate, tt, pt, price, cond, qty,
     * token) with local ones; orderNo, gtcDate, es and svp are not printed.
     */
    @Override
    public String toString() {
        return "OrderNew{" +
                "tdate=" + tdate +
                ", tradeID=" + tradeID +
                ", tradeID2=" + tradeID2 +
                ", tt=" + tt +
                ", ot=" + ot +
                ", symbol='" + symbol + '\'' +
                ", symbol2='" + symbol2 + '\'' +
                ", bs=" + bs +
                ", bs1=" + bs1 +
                ", bs2=" + bs2 +
                ", pt=" + pt +
                ", price=" + price +
                ", cond=" + cond +
                ", qty=" + qty +
                ", session=" + session +
                ", cookie=" + cookie +
                ", token=" + token +
                '}';
    }
}
