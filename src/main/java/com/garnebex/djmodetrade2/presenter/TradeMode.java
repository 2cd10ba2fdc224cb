/*
 * Contract for a per-product order presenter, as returned by TradeModeFactory. It takes its field
 * values from an OrderParams, reports through a Handler.Callback, and turns ChangeType and reset
 * events into ViewStateItemGroup maps keyed by TradeFieldId. It also checks quantity and price,
 * answers TradeRequestType actions and submits order entries for certification. The field builders
 * take loosely typed Vector<Object> arguments, which implementations sort by runtime type.
 */
package com.garnebex.djmodetrade2.presenter;

import android.os.Handler;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * TradeMode - 依商品類別處理委託欄位與委託流程的介面
 */
public interface TradeMode {
    // ==================== Property 設定 ====================
    /** 設定外部參數提供者 */
    void setParams(OrderParams params);
    /** 設置回調處理器 */
    void setCallback(Handler.Callback callback);

    // ==================== 視圖建立 ====================
    Map<TradeFieldId, Vector<Object>> buildViewItemMap(ChangeType eventType);
    /**
     * Takes a per-field argument map of the shape buildViewItemMap returns and turns it into
     * finished groups for the same event.
     */
    Map<TradeFieldId, ViewStateItemGroup> buildViewItemMapWith(ChangeType eventType, Map<TradeFieldId, Vector<Object>> stateOfItems);
    ViewStateItemGroup createViewItem(Vector<Object> vector);
    /**
     * Takes the same EventType and ClearMode pair that EmgStockTradeMode's getResetFieldList and
     * buildResetMap switch on.
     */
    Map<TradeFieldId, ViewStateItemGroup> buildResetViewItemMap(EventType eventType, ClearMode clearMode);

    // ==================== 欄位建立 ====================
    ViewStateItemGroup createTtItem(Vector<Object> vector);
    ViewStateItemGroup createOtItem(Vector<Object> vector);
    ViewStateItemGroup createConditionItem(Vector<Object> vector);
    ViewStateItemGroup createPriceItem(Vector<Object> vector);
    ViewStateItemGroup createBsItem(Vector<Object> vector);
    /**
     * In EmgStockTradeMode the vector may carry a ChangeType, a TradeLimitInfo and a Boolean, in
     * any order.
     */
    ViewStateItemGroup createQtyItem(Vector<Object> vector);
    ViewStateItemGroup createInfoItem(Vector<Object> vector);
    ViewStateItemGroup createOrderBtnItem(Vector<Object> vector);
    ViewStateItemGroup createAreaItem(Vector<Object> vector);

    // ==================== 計算與轉換 ====================
    QtyCheckResult checkOrderQty(TradeLimitInfo tradeLimitInfo);
    /**
     * Quantity checks take a TradeLimitInfo and price checks take an OrderInfo; both return a
     * QtyCheckResult.
     */
    QtyCheckResult checkOrderPrice(OrderInfo orderInfo);
    QuoteField getQuoteField(OrderSide bs);

    // ==================== 商品適配 ====================
    PriceType resolvePriceType(PriceType pt, String strPrice);

    /**
     * Takes the djcore ProductType, the same enum TradeModeFactory switches on, not the
     * order-level one from djcoretrade.
     */
    boolean isSupportedTradeType(ProductType tradeType);

    // ==================== 事件處理 ====================
    boolean handleAction(TradeRequestType tradeRequestType, Vector<Object> vector);

    // ==================== 憑證 ====================
    Pair2<String, Boolean> certifyOrder(OrderEntry orderEntry, boolean isEncryption, TradeAccount tradeAccount, ICertFlowCallback iCertFlowCallback, NewOrderHandler.ResultListener listener);
    /**
     * The overloads differ only by an optional certificate result pair; they mirror
     * OrderValidator's certifyOrder and certifyOrders without the Context argument.
     */
    Pair2<String, Boolean> certifyOrder(OrderEntry orderEntry, boolean isEncryption, TradeAccount tradeAccount, ICertFlowCallback iCertFlowCallback, Pair2<ICertOperationResult, String> certOperationResultStringPair2, NewOrderHandler.ResultListener listener);
    /**
     * The batch forms pair the Boolean with a list of strings instead of a single string.
     */
    Pair2<List<String>, Boolean> certifyOrders(List<OrderEntry> orderEntries, boolean isEncryption, TradeAccount tradeAccount, ICertFlowCallback iCertFlowCallback, Pair2<ICertOperationResult, String> certOperationResultStringPair2, NewOrderHandler.ResultListener listener);
    Pair2<List<String>, Boolean> certifyOrders(List<OrderEntry> orderEntries, boolean isEncryption, TradeAccount tradeAccount, ICertFlowCallback iCertFlowCallback, NewOrderHandler.ResultListener listener);

    // ==================== 生命週期 ====================
    void destroy();
    void refresh();
}
