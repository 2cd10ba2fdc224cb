/*
 * Declares the calls through which order entry code fills and drives an order confirm panel, with
 * no behaviour of its own; a concrete subclass supplies every layout, state and send step. As a
 * LinearLayout, each subclass is an Android view that can be built in code or inflated from XML.
 */
package com.garnebex.djcoreapp.view.place.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djmodetrade2.view.model.OrderEntry;

/**
 * The order confirm panel the order boxes show before an order is sent. The order boxes fill it
 * through these calls; each confirm view lays out and sends the order in its own way.
 */
public abstract class AbsBaseTradeOrderConfirmView extends LinearLayout {

    public AbsBaseTradeOrderConfirmView(Context context) {
        super(context);
    }

    /**
     * The layout inflater uses this two-argument form when the view is declared in XML, so
     * subclasses keep it in order to be usable from layouts.
     */
    public AbsBaseTradeOrderConfirmView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public abstract void setConfirmEnabled(boolean isAutoCloseForSendClick);

    public abstract void reset();

    public abstract void refresh();

    public abstract void setTradeType(ProductType tradeType);

    public abstract void setOnConfirmViewActionListener(ConfirmViewActionListener listener);

    public abstract void setAccount(TradeAccount account);

    public abstract void setOrderConfirmData(OrderEntry confirmData);

    public abstract void setStockMarginInfo(StockMarginInfo stockMarginInfo);

    public abstract void setConfirmSymbolStyle(ConfirmSymbolStyle symbolStyle);

    public abstract void setTDate(TradeOrder tdate);

    public abstract void setLoading(boolean isShowLoading);

    public abstract void setIsNonLotSize(boolean isNonLotSize);

    public abstract void setInfoVisible(boolean isDisconnect);

    public abstract void clear();

    public abstract void showContent();

    /**
     * The tt parameter is the ProductType of the order data package, a different type from the one
     * setTradeType takes, so callers pass the order's own product type here.
     */
    public abstract void setOrderInfo(boolean isNeedTDate, TradeOrder tdate, String session,
                                      com.garnebex.djcoretrade.data.order.ProductType tt);
}
