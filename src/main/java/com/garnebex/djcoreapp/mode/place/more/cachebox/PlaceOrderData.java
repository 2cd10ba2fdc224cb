/*
 * Gson record for one cached order, with each field mapped to its JSON key. Every field carries
 * @Since(1.0), so all of them are read and written unless a Gson instance is set to an older
 * version. loadGroup turns each record into a PlaceOrderRow. mBS has no default and is null when
 * its key is absent, while the enum fields defaulting to None keep None.
 */
package com.garnebex.djcoreapp.mode.place.more.cachebox;

import com.google.gson.annotations.SerializedName;
import com.google.gson.annotations.Since;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;

public class PlaceOrderData {

    @SerializedName("SymbolID")
    @Since(1.0)
    public String mSymbolId;

    @SerializedName("TradeID")
    @Since(1.0)
    public String mTradeId;

    @SerializedName("TradeType")
    @Since(1.0)
    public com.garnebex.djcore.data.trade.ProductType mTradeType = com.garnebex.djcore.data.trade.ProductType.None;

    @SerializedName("OT")
    @Since(1.0)
    public AccountType mOT = AccountType.None;

    @SerializedName("AccountAid")
    @Since(1.0)
    public String mAccountAid;

    @SerializedName("TT")
    @Since(1.0)
    public ProductType mTT = ProductType.None;

    @SerializedName("BS")
    @Since(1.0)
    public OrderSide mBS;

    @SerializedName("COND")
    @Since(1.0)
    public TimeInForce mCond = TimeInForce.None;

    @SerializedName("PT")
    @Since(1.0)
    public PriceType mPT = PriceType.None;

    @SerializedName("OrderPrice")
    @Since(1.0)
    public String mOrderPrice = "";

    /**
     * A missing quantity reads as 0, which is shown as 0 followed by the unit text.
     */
    @SerializedName("OrderQty")
    @Since(1.0)
    public int mOrderQty;

    @SerializedName("SymbolName")
    @Since(1.0)
    public String mSymbolName;

    @SerializedName("ListID")
    @Since(1.0)
    public String mListID = "";

    @SerializedName("BS1")
    @Since(1.0)
    public OrderSide mBS1 = OrderSide.None;

    @SerializedName("BS2")
    @Since(1.0)
    public OrderSide mBS2 = OrderSide.None;

    @SerializedName("LotSize")
    @Since(1.0)
    public int mLotSize;

    /**
     * Copied into the row's mChecked on load.
     */
    @SerializedName("Checked")
    @Since(1.0)
    public boolean mChecked;
}
