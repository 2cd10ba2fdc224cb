/*
 * Holds one detail row of an order, almost entirely as ready-made display text, alongside the
 * typed sides bs, bs1 and bs2 and the row id rid. OrderEntry keeps these rows in its Detaillist.
 * Fields ending in 1 and 2 come in parallel pairs, as bs1 and bs2 do.
 */
package com.garnebex.djcoretrade.data.order2;

import com.garnebex.djcoretrade.data.order.OrderSide;

public class OrderDetail {
    public int rid;
    public String qOriginalDesc;
    public String qCancelDesc;
    public String qMatched2Desc;

    public String codeMsgDesc;
    public String qMatched1Desc;
    public String price1Desc;
    public String price2Desc;
    public String createTimeDesc;
    public String statesDesc;
    public String condDesc;
    public String sellOverDesc;
    public String rejectPriceDesc;
    public String commName1Desc;
    public String commName2Desc;
    public String cp1Desc;
    public String cp2Desc;
    public String optionStrikePrice1Desc;
    public String optionStrikePrice2Desc;
    public String commYM1Desc;
    public String commYM2Desc;
    public String bs1Desc;
    public String bs2Desc;
    public String actionDesc;
    public String ttDesc;
    public String qCurrentDesc;
    public String newDateDesc;
    public String newTimeDesc;
    /**
     * Stored but left out of toString, as are orderType1Desc and orderType2Desc.
     */
    public String displayNoDesc;
    public String orderType2Desc;
    public String orderType1Desc;
    public String sourceDesc;
    /**
     * Typed sides kept next to the bs1Desc and bs2Desc texts; nothing in this class derives one
     * from the other, so both must be set.
     */
    public OrderSide bs, bs1, bs2;

    /**
     * Output is labelled OrderDetailEntry and prints every field except displayNoDesc,
     * orderType1Desc and orderType2Desc. String fields are wrapped in quotes, so a null field
     * prints as 'null' and looks the same as the literal text null; createTimeDesc is the one
     * string printed without quotes.
     */
    @Override
    public String toString() {
        return "OrderDetailEntry{" +
                "qOriginalDesc='" + qOriginalDesc + '\'' +
                ", qCancelDesc='" + qCancelDesc + '\'' +
                ", qMatched1Desc='" + qMatched1Desc + '\'' +
                ", qMatched2Desc='" + qMatched2Desc + '\'' +
                ", price1Desc='" + price1Desc + '\'' +
                ", price2Desc='" + price2Desc + '\'' +
                ", createTimeDesc=" + createTimeDesc +
                ", statesDesc='" + statesDesc + '\'' +
                ", condDesc='" + condDesc + '\'' +
                ", sellOverDesc='" + sellOverDesc + '\'' +
                ", rejectPriceDesc='" + rejectPriceDesc + '\'' +
                ", commName1Desc='" + commName1Desc + '\'' +
                ", commName2Desc='" + commName2Desc + '\'' +
                ", cp1Desc='" + cp1Desc + '\'' +
                ", cp2Desc='" + cp2Desc + '\'' +
                ", optionStrikePrice1Desc='" + optionStrikePrice1Desc + '\'' +
                ", optionStrikePrice2Desc='" + optionStrikePrice2Desc + '\'' +
                ", commYM1Desc='" + commYM1Desc + '\'' +
                ", commYM2Desc='" + commYM2Desc + '\'' +
                ", bs1Desc='" + bs1Desc + '\'' +
                ", bs2Desc='" + bs2Desc + '\'' +
                ", actionDesc='" + actionDesc + '\'' +
                ", ttDesc='" + ttDesc + '\'' +
                ", qCurrentDesc='" + qCurrentDesc + '\'' +
                ", newDateDesc='" + newDateDesc + '\'' +
                ", newTimeDesc='" + newTimeDesc + '\'' +
                ", sourceDesc='" + sourceDesc + '\'' +
                ", codeMsgDesc='" + codeMsgDesc + '\'' +
                ", bs=" + bs +
                ", bs1=" + bs1 +
                ", bs2=" + bs2 +
                ", rid=" + rid +
                '}';
    }
}
