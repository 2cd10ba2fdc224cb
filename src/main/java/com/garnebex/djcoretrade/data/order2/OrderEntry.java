/*
 * Holds one order as shown to a user: identifiers, sides, product, price, quantities as both
 * numbers and display text, status flags, and a list of OrderDetail rows in Detaillist. Quantity
 * text comes from two sources, a confirm text and a plain text, and the five get...QtyDesc methods
 * choose between them. Nothing here keeps the int quantities and their text in step, so whoever
 * fills an entry must set both.
 */
package com.garnebex.djcoretrade.data.order2;

import com.garnebex.djcore.util.ResizableArrayList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.FillStatus;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;

import java.util.Date;

public class OrderEntry {
    public Date tdate;
    public String tradeID;
    public String tradeID2;

    public String cid;
    public OrderSide bs, bs1, bs2;
    public ProductType tt;
    /**
     * AccountType from the data.order package, not the djcore.data.account type used by
     * OrderRequest.accType.
     */
    public AccountType ot;
    public PriceType pt;
    public String dispNo;
    public int rid;

    public double price;
    public String symbol;
    public String symbol2;
    public String currenyDesc;
    public TimeInForce cond;

    /**
     * Starts as an empty list, so it is not null unless reassigned.
     */
    public ResizableArrayList<OrderDetail> Detaillist = new ResizableArrayList<OrderDetail>();
    /**
     * Confirm texts take priority over the matching qty...Desc fields in the getters below.
     */
    public String originalConfirmDesc;
    public String currentConfirmDesc;
    public String cancelConfirmDesc;
    public String matchedConfirmDesc;
    public String maxConfirmDesc;
    public int qtyOriginal;
    public int qtyMax;
    public String qtyMaxDesc;
    public int qtyCurrent;
    public int qtyMatch;
    public boolean isPreOrder;
    public String cookie;
    public String session;

    public String codeMsg;
    public String symbolDesc1;
    public String symbolDesc2;
    public String orderType2Desc;
    public String orderType1Desc;

    /**
     * Independent of the double price field; writing one does not update the other.
     */
    public float pricef;

    public int qtyCancel;
    public String qtyCancelDesc;

    public String qtyMatchDesc;

    public int qtyOffset;

    public int st;
    public String rejectFlag;

    public int canCalcLotSize;

    public double rejectPrice;
    public String rejectPriceDesc;
    public String sellOver;
    public String payCurrency;

    public FillStatus matchFlag;

    public String tradingSessionDesc;
    public String sessionDesc;
    public String tradeDateDesc;

    public boolean isEMGRound;
    public int lotSize;

    public int isFail;

    public String aid;
    public String orderNo;
    public String code;
    public int sst;

    // Each getter prefers the confirm text and falls back to the plain quantity text.
    public String getOriginalQtyDesc() {
        if (!DjHelper.isNullOrEmpty(originalConfirmDesc)) {
            return originalConfirmDesc;
        }
        return qtyOriginalDesc;
    }

    public String getCurrentQtyDesc() {
        if (!DjHelper.isNullOrEmpty(currentConfirmDesc)) {
            return currentConfirmDesc;
        }
        return qtyCurrentDesc;
    }

    public String getCancelQtyDesc() {
        if (!DjHelper.isNullOrEmpty(cancelConfirmDesc)) {
            return cancelConfirmDesc;
        }
        return qtyCancelDesc;
    }
    public String getMatchQtyDesc() {
        if (!DjHelper.isNullOrEmpty(matchedConfirmDesc)) {
            return matchedConfirmDesc;
        }
        return qtyMatchDesc;
    }

    /**
     * Pairs maxConfirmDesc with qtyMaxDesc; both are separate from the int qtyMax.
     */
    public String getMaxQtyDesc() {
        if (!DjHelper.isNullOrEmpty(maxConfirmDesc)) {
            return maxConfirmDesc;
        }
        return qtyMaxDesc;
    }


    /**
     * Fallback text for getCurrentQtyDesc; declared after the getters but used the same way as the
     * other qty...Desc fields.
     */
    public String qtyCurrentDesc;

    public String qtyOriginalDesc;

    /**
     * Prints a subset of fields under the label OrderEntry; identifiers such as orderNo, aid and
     * code, and the confirm texts, are not shown.
     */
    @Override
    public String toString() {
        return "OrderEntry{" +
                "tdate=" + tdate +
                ", tradeID=" + tradeID +
                ", tradeID2=" + tradeID2 +
                ", dispNo='" + dispNo + '\'' +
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
                ", qtyOriginal=" + qtyOriginal +
                ", qtyMax=" + qtyMax +
                ", qtyMaxDesc=" + qtyMaxDesc +
                ", qtyCurrent=" + qtyCurrent +
                ", qtyMatch=" + qtyMatch +
                ", isPreOrder=" + isPreOrder +
                ", cid='" + cid + '\'' +
                ", detail=" + Detaillist +

                ", session=" + session +
                ", cookie=" + cookie +
                ", lotSize=" + lotSize +
                ", canCalcLotSize=" + canCalcLotSize +
                '}';
    }
}
