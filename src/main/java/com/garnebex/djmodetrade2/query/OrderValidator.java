/*
 * Contract of the order model behind the order box. Listeners registered here receive request
 * results, the request methods return whether a request was sent, and the certify methods place
 * one or several order entries. The last group covers teardown and the state of the pending cost
 * calculation; DefaultOrderValidator implements it.
 */
package com.garnebex.djmodetrade2.query;

import android.content.Context;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;

import java.util.List;
import java.util.Vector;

/**
 * OrderValidator - 交易委託 model 介面
 */
public interface OrderValidator {
    // ==================== 事件監聽 ====================
    void setListener(EventReceiver listener);
    /**
     * In DefaultOrderValidator, setListener ignores null and duplicates, so one removeListener
     * call detaches a listener completely.
     */
    void removeListener(EventReceiver listener);

    // ==================== 檢查 ====================
    boolean checkOrder(TradeAccount tradeAccount, StockDetail symbolInfo, ProductType tt, Vector<Object> objects);

    /**
     * The cost requests (oversea, stock, option pair, futures, single option) take quantities as
     * text. DefaultOrderValidator returns false when the text is not a non-negative integer, and
     * lets through only the reply of the latest request.
     */
    boolean requestOverseaCost(TradeAccount tradeAccount, ProductType tt, String aid, String symbolID, String tradeID, OrderSide bs, AccountType ot, String strQty, String strPrice);

    boolean requestStockMarginInfo(TradeAccount tradeAccount, String symbolID);

    boolean requestCalcStock(TradeAccount tradeAccount, String symbolID, OrderSide bs, ProductType tt, AccountType ot, String strQty, String price1);

    /**
     * The two submitOrder overloads differ by a second symbol and side; in DefaultOrderValidator
     * both request an option cost calculation.
     */
    boolean submitOrder(TradeAccount tradeAccount, String symbolID, OrderSide bs, String symbolID2, OrderSide bs2, String qty, String price);

    boolean queryFutureCost(TradeAccount tradeAccount, String symbolID, AccountType ot, String session, String qty);

    boolean submitOrder(TradeAccount tradeAccount, String symbolID, OrderSide bs, String qty, String price);

    /**
     * In DefaultOrderValidator, checkQty asks for trade IDs and lot sizes, forwarding qty1 and
     * qty2 as given.
     */
    boolean checkQty(TradeAccount tradeAccount, String symbolID, String qty1, int qty2, Vector<Object> objects);

    boolean requestTradeIds(TradeAccount tradeAccount, List<String> symbolIDs, List<String> tradeIDs, Vector<Object> objects);

    boolean checkBatchArray(TradeAccount tradeAccount, ProductType[] tts, String[] additions, Vector<Object> objects);

    boolean makeFutureSymbol(String symbolID, String exchID, Vector<Object> objects);

    /**
     * In DefaultOrderValidator, checkInput starts a symbol-info lookup for the input text.
     */
    boolean checkInput(String input, Vector<Object> errors);

    /**
     * In DefaultOrderValidator, the one-argument checkErrors unsubscribes price updates for the
     * listed symbols and the two-argument one subscribes them.
     */
    boolean checkErrors(Vector<String> errors);
    boolean checkErrors(Vector<String> errors, Vector<Object> objects);

    // ==================== 憑證 ====================
    Pair2<String, Boolean> certifyOrder(Context context, OrderEntry orderEntry, TradeAccount tradeAccount, boolean isDebug, ICertFlowCallback callback, NewOrderHandler.ResultListener listener);
    /**
     * The overload with a certificate pair hands its first and second values to the handler's
     * cookie variant.
     */
    Pair2<String, Boolean> certifyOrder(Context context, OrderEntry orderEntry, TradeAccount tradeAccount, boolean isDebug, ICertFlowCallback callback, Pair2<ICertOperationResult, String> certOperationResultStringPair2, NewOrderHandler.ResultListener listener);
    Pair2<List<String>, Boolean> certifyOrders(Context context, List<OrderEntry> orderEntries, TradeAccount tradeAccount, boolean isDebug, ICertFlowCallback callback, NewOrderHandler.ResultListener listener);
    Pair2<List<String>, Boolean> certifyOrders(Context context, List<OrderEntry> orderEntries, TradeAccount tradeAccount, boolean isDebug, ICertFlowCallback callback, Pair2<ICertOperationResult, String> certOperationResultStringPair2, NewOrderHandler.ResultListener listener);

    // ==================== 其他 ====================
    void clear();
    /** 取消成本試算 */
    boolean cancelCost();
    /**
     * In DefaultOrderValidator, isBusy, isCancelable and isDone depend only on whether a cost
     * calculation is pending, and isClosed turns true after clear.
     */
    boolean isBusy();
    boolean isCancelable();
    boolean isDone();
    boolean isClosed();
}
