/*
 * Each request looks up the account's trade service afresh, sends with this object as the
 * callback, and returns whether it was sent. Replies come back through the TradeService,
 * TradeQuery, symbol-info and price callbacks and are reposted synchronously to every listener.
 * All cost calculations share one volatile CostTag, so starting a new one or calling cancelCost
 * causes any earlier reply to be dropped. Price subscriptions are tracked in mPriceSymbols so that
 * only those symbols' updates are forwarded. clear() unsubscribes, detaches the order handlers'
 * listeners and closes the object for good, after which nothing is posted.
 */
package com.garnebex.djmodetrade2.query;

import android.content.Context;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.error.ErrorInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItemResult;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradequery.QueryResultListener;
import com.garnebex.djcoretrade.tradequery.TradeQuery;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.order.BatchNewOrderHandler;
import com.garnebex.djmodetrade2.view.model.ViewResult;

import java.util.List;
import java.util.Vector;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * DefaultOrderValidator - 沿用 TradeQueryController 的實作
 * Sends the order box's queries (trade id, symbol info, price, T-date, quantity limit, cost and
 * margin calculations) to the trade server's services of the account and hands every answer to
 * the listeners as a ViewResult whose mKind names the request. Orders are signed and placed through
 * NewOrderHandler / BatchNewOrderHandler.
 */
public class DefaultOrderValidator implements OrderValidator, TradeService.TradeCallback,
        TradeService.QtyItemCallback, TradeQuery.QueryCallback, QueryResultListener, SymbolInfoCallback, EventReceiver {
    private static final Logger logger = LoggerFactory.getLogger(DefaultOrderValidator.class);

    /**
     * Copy-on-write, so post can iterate while a listener adds or removes listeners inside
     * onEvent; setListener keeps the entries unique.
     */
    private final List<EventReceiver> mListeners = new CopyOnWriteArrayList<EventReceiver>();
    // tag of the cost calculation in flight; a reply with another tag is stale or cancelled
    private volatile CostTag mCostTag;
    /**
     * Symbols subscribed through checkErrors(errors, objects); onEvent forwards updates only for
     * these, and clear unsubscribes each one.
     */
    private final Vector<String> mPriceSymbols = new Vector<String>();
    /**
     * Only the most recent single and batch handlers are kept, so that clear can detach their
     * result listeners.
     */
    private NewOrderHandler mNewOrderHandler;
    private BatchNewOrderHandler mBatchOrderHandler;
    /**
     * Ensures this object is added as a price callback only once, until clear removes it.
     */
    private boolean mPriceRegistered;
    /**
     * Set only by clear and never reset; once true, post drops every result.
     */
    private boolean mClosed;

    /**
     * Compared by reference in onStrResult, so each cost request gets a new instance; kind is the
     * TradeRequestType the reply is posted under.
     */
    private static class CostTag {
        final TradeRequestType kind;

        CostTag(TradeRequestType kind) {
            this.kind = kind;
        }
    }

    // ==================== 事件監聽 ====================
    @Override
    public void setListener(EventReceiver listener) {
        if (listener != null && !mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    @Override
    public void removeListener(EventReceiver listener) {
        mListeners.remove(listener);
    }

    /**
     * Builds one ViewResult per event and hands that same instance to every listener in turn, on
     * the calling thread.
     */
    private void post(TradeRequestType kind, Object obj, NamedItem error) {
        if (mClosed) {
            return;
        }
        ViewResult result = new ViewResult();
        result.mKind = kind;
        result.mTypeObj = obj;
        result.mError = error;
        for (EventReceiver listener : mListeners) {
            listener.onEvent(this, result);
        }
    }

    /**
     * Returns null when the account is null or its TSID has no provider. The cast is unchecked, so
     * the type is whatever the caller assigns; a SubSvcType paired with the wrong type fails with
     * ClassCastException at that assignment.
     */
    private static <T> T getService(TradeAccount account, SubSvcType type) {
        if (account == null) {
            return null;
        }
        DataProvider provider = DataAgentFactory.getTradeManager(null).getTradeSvc(account.getTSID());
        if (provider == null) {
            return null;
        }
        @SuppressWarnings("unchecked")
        T service = (T) provider.getService(type);
        return service;
    }

    /**
     * Every TradeService request in this class goes to the account's InfoQuery service.
     */
    private static TradeService getInfoService(TradeAccount account) {
        return getService(account, SubSvcType.InfoQuery);
    }

    /** Quantity fields are typed text; an empty or non-numeric one gives -1 and no request. */
    private static int parseQty(String qty) {
        if (DjHelper.isNullOrEmpty(qty)) {
            return -1;
        }
        try {
            // Examples: " 12 " gives 12, "0" gives 0 and "1.5" gives -1; "-3" parses to -3, which
            // the callers' qty < 0 checks also reject.
            return Integer.parseInt(qty.trim());
        } catch (NumberFormatException e) {
            return -1;
        }
    }

    /**
     * Replacing mCostTag is what invalidates any calculation still in flight; the new tag travels
     * with the request and comes back in onStrResult.
     */
    private CostTag startCost(TradeRequestType kind) {
        CostTag tag = new CostTag(kind);
        mCostTag = tag;
        return tag;
    }

    // ==================== 檢查 ====================
    /** TYPE_QTY_LIMIT: futures and options ask by symbol code (or alias), other products by trade type. */
    @Override
    public boolean checkOrder(TradeAccount tradeAccount, StockDetail symbolInfo, ProductType tt, Vector<Object> objects) {
        TradeService service = getInfoService(tradeAccount);
        if (service == null || tt == null) {
            return false;
        }
        if (tt == ProductType.F_FUTURE || tt == ProductType.F_OPTION) {
            if (symbolInfo == null) {
                return false;
            }
            // The symbol code takes precedence over the trade id; with neither, nothing is sent
            // and the method returns false. The reply arrives in onQtyItemResult.
            if (!DjHelper.isNullOrEmpty(symbolInfo.getCode())) {
                service.callByIdWithParam(tt.getVersionCode(), symbolInfo.getCode(), this, tt);
            } else if (!DjHelper.isNullOrEmpty(symbolInfo.getTradeId())) {
                service.requestByIdAsync(tt.getVersionCode(), symbolInfo.getTradeId(), this, tt);
            } else {
                return false;
            }
        } else {
            // Other product types are asked by version code only, with no symbol.
            service.callByIdWithData(tt.getVersionCode(), this, tt);
        }
        return true;
    }

    @Override
    public boolean requestOverseaCost(TradeAccount tradeAccount, ProductType tt, String aid, String symbolID, String tradeID, OrderSide bs, AccountType ot, String strQty, String strPrice) {
        TradeService service = getInfoService(tradeAccount);
        // The quantity is parsed before the null checks; strPrice is passed on as it is, and the
        // reply is posted as TYPE_COST_OVERSEA.
        int qty = parseQty(strQty);
        if (service == null || tt == null || bs == null || ot == null || qty < 0) {
            return false;
        }
        service.sendOrderWithPrice(tt, aid, symbolID, tradeID, bs, ot, qty, strPrice, this, startCost(TradeRequestType.TYPE_COST_OVERSEA));
        return true;
    }

    @Override
    public boolean requestStockMarginInfo(TradeAccount tradeAccount, String symbolID) {
        TradeService service = getInfoService(tradeAccount);
        if (service == null || DjHelper.isNullOrEmpty(symbolID)) {
            return false;
        }
        // Uses the account's AID. The reply comes through onInfoResult as TYPE_STOCK_MARGIN_INFO
        // and carries no cost tag, so cancelCost does not affect it.
        service.requestSimple(tradeAccount.getAID(), symbolID, this);
        return true;
    }

    @Override
    public boolean requestCalcStock(TradeAccount tradeAccount, String symbolID, OrderSide bs, ProductType tt, AccountType ot, String strQty, String price1) {
        TradeService service = getInfoService(tradeAccount);
        int qty = parseQty(strQty);
        if (service == null || tt == null || bs == null || ot == null || qty < 0) {
            return false;
        }
        // price1 may be null, as when EmgStockTradeMode's resolvePrice drops the price; it is
        // forwarded as it is.
        service.sendOrder(tt, tradeAccount.getAID(), symbolID, bs, ot, qty, price1, this, startCost(TradeRequestType.TYPE_COST_STOCK));
        return true;
    }

    /** Two-leg option cost. */
    @Override
    public boolean submitOrder(TradeAccount tradeAccount, String symbolID, OrderSide bs, String symbolID2, OrderSide bs2, String qty, String price) {
        TradeService service = getInfoService(tradeAccount);
        int nQty = parseQty(qty);
        if (service == null || bs == null || bs2 == null || nQty < 0) {
            return false;
        }
        // Unlike the stock request, no product type or AID is sent; both sides must be non-null.
        service.sendQueryPair(symbolID, bs, symbolID2, bs2, nQty, price, this, startCost(TradeRequestType.TYPE_COST_OPTION_M));
        return true;
    }

    @Override
    public boolean queryFutureCost(TradeAccount tradeAccount, String symbolID, AccountType ot, String session, String qty) {
        TradeService service = getInfoService(tradeAccount);
        int nQty = parseQty(qty);
        if (service == null || ot == null || nQty < 0) {
            return false;
        }
        // session is forwarded without a check; ot and a parsable quantity are required.
        service.sendQueryByTrade(symbolID, ot, nQty, session, this, startCost(TradeRequestType.TYPE_COST_FUTURE));
        return true;
    }

    /** Single-leg option cost. */
    @Override
    public boolean submitOrder(TradeAccount tradeAccount, String symbolID, OrderSide bs, String qty, String price) {
        TradeService service = getInfoService(tradeAccount);
        int nQty = parseQty(qty);
        if (service == null || bs == null || nQty < 0) {
            return false;
        }
        // Starting this calculation replaces the tag of any other cost request, whatever its kind.
        service.sendQuery(symbolID, bs, nQty, price, this, startCost(TradeRequestType.TYPE_COST_OPTION));
        return true;
    }

    /** TYPE_TRADE_ID: the trade ids and lot sizes of one or two symbols on an exchange. */
    @Override
    public boolean checkQty(TradeAccount tradeAccount, String symbolID, String qty1, int qty2, Vector<Object> objects) {
        TradeService service = getInfoService(tradeAccount);
        if (service == null) {
            return false;
        }
        // qty1 and qty2 are forwarded as given; the reply is posted from onLotSizeResult as
        // TYPE_TRADE_ID.
        service.requestWithType(symbolID, qty1, qty2, this, TradeRequestType.TYPE_TRADE_ID);
        return true;
    }

    @Override
    public boolean requestTradeIds(TradeAccount tradeAccount, List<String> symbolIDs, List<String> tradeIDs, Vector<Object> objects) {
        TradeService service = getInfoService(tradeAccount);
        if (service == null) {
            return false;
        }
        // The reply is posted from onOverseaResult as TYPE_TRADE_IDS.
        service.requestSymbolList(symbolIDs, tradeIDs, this, TradeRequestType.TYPE_TRADE_IDS);
        return true;
    }

    /** TYPE_TDATE: the trade date of each product type, asked of the account's T-date reference. */
    @Override
    public boolean checkBatchArray(TradeAccount tradeAccount, ProductType[] tts, String[] additions, Vector<Object> objects) {
        TradeQuery query = getService(tradeAccount, SubSvcType.TDateRef);
        if (query == null || tts == null || additions == null) {
            return false;
        }
        // the reply only opens the query; its T-date rows follow as model updates to the registered listeners
        query.registerCallback(this);
        // Completion arrives in onQueryComplete, later rows in onQueryResult and failures in
        // onQueryError, all posted as TYPE_TDATE.
        query.query(tts, additions, this, TradeRequestType.TYPE_TDATE);
        return true;
    }

    @Override
    public boolean makeFutureSymbol(String symbolID, String exchID, Vector<Object> objects) {
        TradePriceQuery priceQuery = TradePriceQuery.getInstance();
        if (priceQuery == null || DjHelper.isNullOrEmpty(symbolID)) {
            return false;
        }
        priceQuery.requestSymbolInfo(symbolID, exchID, new ConversionListener() {
            @Override
            public void onSymbolConverted(SymbolConversion conversion) {
                // Posted as TYPE_MAKE_FUTURE_SYMBOL with the conversion object as payload; exchID
                // is forwarded without a check.
                post(TradeRequestType.TYPE_MAKE_FUTURE_SYMBOL, conversion, null);
            }
        });
        return true;
    }

    /** TYPE_SYMBOL_INFO */
    @Override
    public boolean checkInput(String input, Vector<Object> errors) {
        SymbolInfoWrapper wrapper = SymbolInfoWrapper.getInstance();
        if (wrapper == null || DjHelper.isNullOrEmpty(input)) {
            return false;
        }
        // Success and failure come back through onSymbolInfoReady and onSymbolInfoError
        // respectively.
        wrapper.requestSymbolInfo(input, this);
        return true;
    }

    /** TYPE_CANCEL_PRICE: stops the price updates of the given symbols. */
    @Override
    public boolean checkErrors(Vector<String> errors) {
        TradePriceQuery priceQuery = TradePriceQuery.getInstance();
        if (priceQuery == null || errors == null) {
            return false;
        }
        for (String symbolID : errors) {
            if (!DjHelper.isNullOrEmpty(symbolID)) {
                // Dropping the symbol from mPriceSymbols means onEvent stops forwarding it even if
                // the price source reports it again.
                mPriceSymbols.remove(symbolID);
                priceQuery.removeSymbols(symbolID);
            }
        }
        return true;
    }

    /** TYPE_TRADE_PRICE: subscribes the symbols; each price update arrives as (symbolID, QuoteFields). */
    @Override
    public boolean checkErrors(Vector<String> errors, Vector<Object> objects) {
        TradePriceQuery priceQuery = TradePriceQuery.getInstance();
        if (priceQuery == null || errors == null || errors.isEmpty()) {
            return false;
        }
        // The callback is added on the first subscription only; later calls just add symbols.
        if (!mPriceRegistered) {
            priceQuery.addCallback(this);
            mPriceRegistered = true;
        }
        for (String symbolID : errors) {
            if (DjHelper.isNullOrEmpty(symbolID)) {
                continue;
            }
            if (!mPriceSymbols.contains(symbolID)) {
                mPriceSymbols.add(symbolID);
            }
            // querySymbols is called even for a symbol already tracked, while mPriceSymbols itself
            // stays free of duplicates.
            priceQuery.querySymbols(symbolID);
            // a price already cached is handed over at once
            if (priceQuery.getTradePriceItem(symbolID) != null) {
                post(TradeRequestType.TYPE_TRADE_PRICE, new Pair2<>(symbolID, priceQuery.getTradePriceItem(symbolID)), null);
            }
        }
        return true;
    }

    // ==================== 憑證 ====================
    @Override
    public Pair2<String, Boolean> certifyOrder(Context context, OrderEntry orderEntry, TradeAccount tradeAccount, boolean isDebug, ICertFlowCallback callback, NewOrderHandler.ResultListener listener) {
        return certifyOrder(context, orderEntry, tradeAccount, isDebug, callback, null, listener);
    }

    @Override
    public Pair2<String, Boolean> certifyOrder(Context context, OrderEntry orderEntry, TradeAccount tradeAccount, boolean isDebug, ICertFlowCallback callback, Pair2<ICertOperationResult, String> certOperationResultStringPair2, NewOrderHandler.ResultListener listener) {
        // Nothing is created for a null entry or a null account; the result is (null, false).
        if (orderEntry == null || tradeAccount == null) {
            return new Pair2<String, Boolean>(null, false);
        }
        NewOrderHandler handler = new NewOrderHandler(orderEntry, tradeAccount, isDebug, callback);
        handler.setResultListener(listener);
        // A new handler replaces the stored one, so clear detaches only the latest.
        mNewOrderHandler = handler;
        // Without a certificate pair the order is placed directly; with one, its first and second
        // values go to placeOrderWithCookie. The token is read after sending.
        boolean sent = (certOperationResultStringPair2 == null) ? handler.placeOrder()
                : handler.placeOrderWithCookie(certOperationResultStringPair2.first, certOperationResultStringPair2.second);
        return new Pair2<String, Boolean>(handler.getOrderToken(), sent);
    }

    @Override
    public Pair2<List<String>, Boolean> certifyOrders(Context context, List<OrderEntry> orderEntries, TradeAccount tradeAccount, boolean isDebug, ICertFlowCallback callback, NewOrderHandler.ResultListener listener) {
        return certifyOrders(context, orderEntries, tradeAccount, isDebug, callback, null, listener);
    }

    @Override
    public Pair2<List<String>, Boolean> certifyOrders(Context context, List<OrderEntry> orderEntries, TradeAccount tradeAccount, boolean isDebug, ICertFlowCallback callback, Pair2<ICertOperationResult, String> certOperationResultStringPair2, NewOrderHandler.ResultListener listener) {
        // A null or empty list, or a null account, gives (null, false) without creating a handler.
        if (orderEntries == null || orderEntries.isEmpty() || tradeAccount == null) {
            return new Pair2<List<String>, Boolean>(null, false);
        }
        BatchNewOrderHandler handler = new BatchNewOrderHandler(context, orderEntries, tradeAccount, isDebug, callback);
        handler.setResultListener(listener);
        mBatchOrderHandler = handler;
        // Same choice as in certifyOrder: start() without a pair, and startWithCertCookie with
        // one.
        boolean sent = (certOperationResultStringPair2 == null) ? handler.start()
                : handler.startWithCertCookie(certOperationResultStringPair2.first, certOperationResultStringPair2.second);
        return new Pair2<List<String>, Boolean>(handler.getOrderTokens(), sent);
    }

    // ==================== 其他 ====================
    @Override
    public void clear() {
        // Clearing the tag first causes any cost reply still on its way to be dropped.
        mCostTag = null;
        TradePriceQuery priceQuery = TradePriceQuery.getInstance();
        if (priceQuery != null) {
            if (mPriceRegistered) {
                priceQuery.removeCallback(this);
                mPriceRegistered = false;
            }
            for (String symbolID : mPriceSymbols) {
                priceQuery.removeSymbols(symbolID);
            }
        }
        // The symbol list is emptied even when no price source is available.
        mPriceSymbols.clear();
        if (mNewOrderHandler != null) {
            mNewOrderHandler.setResultListener(null);
            mNewOrderHandler = null;
        }
        if (mBatchOrderHandler != null) {
            mBatchOrderHandler.setResultListener(null);
            mBatchOrderHandler = null;
        }
        // Listeners are dropped and mClosed is set last; no method clears mClosed, so the object
        // cannot be reused.
        mListeners.clear();
        mClosed = true;
    }

    /** 取消成本試算 */
    @Override
    public boolean cancelCost() {
        // Returns true only when a calculation was pending, whose reply will then be ignored.
        boolean pending = mCostTag != null;
        mCostTag = null;
        return pending;
    }

    @Override
    public boolean isBusy() {
        // isBusy and isCancelable both mean a cost calculation is in flight, and isDone is their
        // opposite.
        return mCostTag != null;
    }

    @Override
    public boolean isCancelable() {
        return mCostTag != null;
    }

    @Override
    public boolean isDone() {
        return mCostTag == null;
    }

    @Override
    public boolean isClosed() {
        return mClosed;
    }

    // ==================== 回應 ====================
    @Override
    public void onStrResult(TradeService service, StrResult response, Object callbackTag) {
        // only the latest calculation counts; a cancelled or replaced one is dropped
        if (callbackTag instanceof CostTag && callbackTag == mCostTag) {
            // Example: for cost requests A then B, A's reply carries A's tag, which no longer
            // equals mCostTag, so it is dropped. B's reply clears the tag and is posted under B's
            // kind with the response's error.
            mCostTag = null;
            post(((CostTag) callbackTag).kind, response, response != null ? response.error : null);
        }
    }

    @Override
    public void onInfoResult(TradeService service, MarginInfoResult response) {
        // Margin info is posted whenever it arrives; the cost tag does not gate it.
        post(TradeRequestType.TYPE_STOCK_MARGIN_INFO, response, response != null ? response.error : null);
    }

    @Override
    public void onOverseaResult(TradeService service, OverseaItemMapResult response) {
        post(TradeRequestType.TYPE_TRADE_IDS, response, response != null ? response.error : null);
    }

    @Override
    public void onLotSizeResult(TradeService service, PairLotSizeResult response) {
        post(TradeRequestType.TYPE_TRADE_ID, response, response != null ? response.error : null);
    }

    @Override
    public void onQtyItemResult(TradeService service, QtyItemResult response, Object callbackTag) {
        // A null response posts nothing; otherwise the payload is the QtyItem itself rather than
        // the whole result.
        if (response == null) {
            return;
        }
        post(TradeRequestType.TYPE_QTY_LIMIT, response.qtyItem, response.error);
    }

    @Override
    public void onQueryComplete(TradeQuery query, QueryResult data, Object cookie) {
        post(TradeRequestType.TYPE_TDATE, data, data != null ? data.error : null);
    }

    @Override
    public void onQueryResult(Object query, Object result) {
        // Null rows are skipped.
        if (result != null) {
            post(TradeRequestType.TYPE_TDATE, result, null);
        }
    }

    @Override
    public void onQueryError(Object query, NamedItem error) {
        // A query failure posts a null payload together with the error.
        post(TradeRequestType.TYPE_TDATE, null, error);
    }

    @Override
    public void onSymbolInfoReady(String id, SymbolInfoCallback callback, TradeSymbolInfo symbolInfo) {
        post(TradeRequestType.TYPE_SYMBOL_INFO, new Pair2<>(id, symbolInfo), null);
    }

    @Override
    public void onSymbolInfoError(String id, String recvCmdId, String errorMsg) {
        logger.error("onSymbolInfoError, id={}, cmd={}, msg={}", id, recvCmdId, errorMsg);
        // The error carries the command ID and message; the payload keeps the ID with a null
        // symbol info, so listeners can tell which lookup failed.
        post(TradeRequestType.TYPE_SYMBOL_INFO, new Pair2<String, TradeSymbolInfo>(id, null), new ErrorInfo(recvCmdId, errorMsg));
    }

    /** Price updates from TradePriceQuery: the symbol ID of the updated quote, or a settle flag. */
    @Override
    public void onEvent(Object uiObject, Object paramObjEvent) {
        // Non-string events are ignored, and so are symbols no longer tracked; the price item is
        // read fresh at each update.
        if (paramObjEvent instanceof String) {
            String symbolID = (String) paramObjEvent;
            TradePriceQuery priceQuery = TradePriceQuery.getInstance();
            if (priceQuery != null && mPriceSymbols.contains(symbolID)) {
                post(TradeRequestType.TYPE_TRADE_PRICE, new Pair2<>(symbolID, priceQuery.getTradePriceItem(symbolID)), null);
            }
        }
    }

    @Override
    public void onEventWithData(Object o, String mid, String message) {
    }
}
