/*
 * Places a list of order entries as one signed batch: each entry becomes a NewOrder, a cert
 * signature is obtained (or an empty one when the account has no CA), and every order is stamped
 * with a fresh token and a cookie. The handler then records one tracking event per order and hands
 * the single batch to the account's order-placement RequestFactory. start() signs the first order
 * itself, while startWithCertCookie reuses a signature and cookie obtained earlier. The handler
 * registers itself as the RequestListener, so onResponse and onError pass outcomes to the
 * ResultListener given to setResultListener; while no listener is set, callbacks are only logged.
 */
package com.garnebex.djcoretrade.neworder;

import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.data.cert.CASignType;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderBatch;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.order.tracking.ExchangeMarket;
import com.garnebex.djcoretrade.order.tracking.OrderAction;
import com.garnebex.djcoretrade.order.tracking.TradeEventTracker;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.holding.request.ActiveCheck;
import com.garnebex.djcoretrade.holding.request.RequestFactory;
import com.garnebex.djcoretrade.holding.request.RequestListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handle batch new-order work flow:
 * 1. generate NewOrder
 * 2. request cert signature
 * 3. request place order
 * <p>
 * Results are passed on to the result listener.
 */
public class BatchOrderPlacementHandler implements RequestListener {
    final protected Logger logger = LoggerFactory.getLogger(this.getClass());
    protected String TAG = this.getClass().getSimpleName();

    /** whether the trade date needs checking */
    protected boolean mNeedCheckTDate = true;

    protected TradeAccount mCurrentAccount;
    protected List<OrderEntry> mOrderList;
    /**
     * Request returned by createBatchRequest; a successful response or any error sets it back to
     * null.
     */
    protected ActiveCheck mPlacementRequest;
    protected ICertFlowCallback mICertFlowCallback;
    protected NewOrderHandler.ResultListener mResultListener;
    /**
     * Tokens of the current batch, in the same order as the converted orders; each start clears
     * them.
     */
    protected List<String> mOrderTokenList = new ArrayList<>();
    /**
     * Reset to false by each start and passed through to onResult3 with every response.
     */
    protected boolean isCanceled;

    public BatchOrderPlacementHandler(List<OrderEntry> orderList,
                                      TradeAccount currentAccount, boolean needCheckTDate, ICertFlowCallback callback) {
        mOrderList = orderList;
        mCurrentAccount = currentAccount;
        mNeedCheckTDate = needCheckTDate;
        mICertFlowCallback = callback;
    }

    /**
     * Starts placement with a signature result and cookie obtained earlier; if either is null it
     * falls back to start(), which signs on its own. Returns true only when the batch request was
     * created.
     */
    public boolean startWithCertCookie(final ICertOperationResult certResult, String cookie) {
        if (certResult == null || cookie == null) {
            return start();
        }
        boolean startResult = false;
        if (mOrderList != null && mOrderList.size() > 0) {
            isCanceled = false;
            mOrderTokenList.clear();
            CertSignature certSignature = null;

            TradeManagerService factory = DataAgentFactory.getTradeManager(null);
            String accountId = mCurrentAccount.getTSID();
            DataProvider dataProvider = factory.getTradeSvc(accountId);
            if (dataProvider == null) {
                return startResult;
            }

            ArrayList<NewOrder> orders = new ArrayList<>(mOrderList.size());
            convertOrders(mOrderList, orders);

            RequestFactory orderFactory = (RequestFactory) dataProvider.getService(SubSvcType.OrderPlacement);
            // Accounts without CA get an empty signature whatever certResult holds; with CA, any
            // result code other than NOERROR leaves it null, so nothing is submitted and false is
            // returned.
            if (!mCurrentAccount.hasCA()) {
                certSignature = new CertSignature();
            } else if (certResult.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
                certSignature = (CertSignature) certResult.resultData();
            }
            if (certSignature != null) {
                try {
                    for (NewOrder order : orders) {
                        // Each token is the identity hash of a throwaway object, stored both on
                        // the order and in mOrderTokenList, which getOrderTokens exposes.
                        String token = String.valueOf(System.identityHashCode(new Object()));
                        mOrderTokenList.add(token);

                        order.token = token;
                        // Unlike start(), every order shares the caller's cookie instead of
                        // getting one built per order.
                        order.cookie = cookie;
                    }
                    // build batch order
                    ArrayList<OrderBatch<NewOrder>> ordBatches = new ArrayList<>(orders.size());
                    // All orders go into one OrderBatch carrying the one signature, so the outer
                    // list holds a single batch.
                    OrderBatch<NewOrder> orderBatch = new OrderBatch<>();
                    orderBatch.orders = orders;
                    orderBatch.ca = certSignature;
                    ordBatches.add(orderBatch);

                    submitPlacement(orderFactory, ordBatches, certSignature);
                    startResult = true;
                } catch (Exception ex) {
                    logger.error("BatchNewOrderHandler start() error, ex.msg={}", ex.getMessage());
                }
            }
        }

        return startResult;
    }

    /**
     * Runs the full flow without prior signing: convert, sign when the account has CA, stamp
     * tokens and per-order cookies, submit. Returns false for a null or empty list, a missing data
     * provider, a failed signature or a thrown exception.
     */
    public boolean start() {
        boolean startResult = false;

        if (mOrderList != null && mOrderList.size() > 0) {
            isCanceled = false;
            mOrderTokenList.clear();
            CertSignature certSignature = null;

            TradeManagerService factory = DataAgentFactory.getTradeManager(null);
            String accountId = mCurrentAccount.getTSID();
            DataProvider dataProvider = factory.getTradeSvc(accountId);
            if (dataProvider == null) {
                return startResult;
            }

            ArrayList<NewOrder> orders = new ArrayList<>(mOrderList.size());
            convertOrders(mOrderList, orders);

            RequestFactory orderFactory = (RequestFactory) dataProvider.getService(SubSvcType.OrderPlacement);

            if (!mCurrentAccount.hasCA()) {
                certSignature = new CertSignature();
            } else {
                // Only the first converted order is signed, and that signature then covers the
                // whole batch; mICertFlowCallback is handed to CertCenter along with it.
                ICertOperationResult result = CertCenter.getInstance().signData(mCurrentAccount,
                        orders.get(0), mICertFlowCallback, CASignType.UNDEFINED);
                ICertOperationResult.CertResultCode resultCode = result.resultCode();
                if (resultCode == ICertOperationResult.CertResultCode.NOERROR) {
                    certSignature = (CertSignature) result.resultData();
                }
            }
            if (certSignature != null) {
                try {
                    for (NewOrder order : orders) {
                        String token = String.valueOf(System.identityHashCode(new Object()));
                        mOrderTokenList.add(token);

                        order.token = token;
                        // The cookie is built per order from the signature and is the empty string
                        // when no operation callback is registered.
                        order.cookie = getOrderCookie(mCurrentAccount, order, certSignature, null);
                    }
                    // build batch order
                    ArrayList<OrderBatch<NewOrder>> ordBatches = new ArrayList<>(orders.size());
                    OrderBatch<NewOrder> orderBatch = new OrderBatch<>();
                    orderBatch.orders = orders;
                    orderBatch.ca = certSignature;
                    ordBatches.add(orderBatch);

                    submitPlacement(orderFactory, ordBatches, certSignature);
                    startResult = true;
                } catch (Exception ex) {
                    logger.error("BatchNewOrderHandler start() error, ex.msg={}", ex.getMessage());
                }
            }
        }

        return startResult;
    }

    /**
     * Asks CertCenter's registered operation callback for the cookie; returns "" when none is
     * registered, so orders still go out with an empty cookie.
     */
    protected String getOrderCookie(TradeAccount account, NewOrder order, CertSignature certSignature, Object extData) {
        String cookie = "";
        ICertOperationCallback callback = CertCenter.getInstance().getOperationCallback();
        if (callback != null) {
            cookie = callback.getOrderNewCookie(account, order, certSignature, extData);
        }
        return cookie;
    }

    /**
     * Records one NEW tracking event per order before the request is created, deriving the market
     * from the symbol's exchange; a symbol whose exchange can't be parsed or mapped is tracked
     * with a null market. The new request replaces any previous mPlacementRequest.
     */
    public void submitPlacement(RequestFactory orderFactory, ArrayList<OrderBatch<NewOrder>> ordBatches, CertSignature certSignature) {
        Exchange exchange;
        for (OrderBatch<NewOrder> ordBatch : ordBatches) {
            if (ordBatch != null && ordBatch.orders != null) {
                for (NewOrder order : ordBatch.orders) {
                    exchange = SymbolId.parseExchange(order.symbol, false);
                    ExchangeMarket exchangeMarket = null;
                    if (exchange != null) {
                        exchangeMarket = TradeEventTracker.toExchangeMarket(exchange);
                    }
                    TradeEventTracker.trackOrder(this, mCurrentAccount, OrderAction.NEW, exchangeMarket);
                }
            }
        }
        mPlacementRequest = orderFactory.createBatchRequest(ordBatches, this);
    }

    /**
     * Appends one NewOrder per non-null entry to newOrders without clearing it, so the output can
     * be shorter than the input. Quantity comes from qtyOriginal, esCurrency from payCurrency,
     * accType from the current account, and a null session becomes "0".
     */
    public void convertOrders(List<OrderEntry> orderList, List<NewOrder> newOrders) {
        if (orderList != null && newOrders != null) {
            NewOrder newOrd;
            for (OrderEntry order : orderList) {
                if (order != null) {
                    newOrd = new NewOrder();
                    newOrd.accType = mCurrentAccount.getAccType();
                    newOrd.aid = order.aid;
                    newOrd.tdate = order.tdate;
                    newOrd.tt = order.tt;
                    newOrd.ot = order.ot;
                    newOrd.symbol = order.symbol;
                    newOrd.symbol2 = order.symbol2;
                    newOrd.bs = order.bs;
                    newOrd.bs1 = order.bs1;
                    newOrd.bs2 = order.bs2;
                    newOrd.tradeID = order.tradeID;
                    newOrd.tradeID2 = order.tradeID2;
                    newOrd.qty = order.qtyOriginal;
                    newOrd.pt = order.pt;
                    newOrd.price = order.price;
                    newOrd.cond = order.cond;
                    newOrd.session = order.session != null ? order.session : "0";
                    newOrd.esCurrency = order.payCurrency;
                    newOrders.add(newOrd);
                }
            }
        }
    }

    /**
     * Returns the list itself, which the next start clears and refills.
     */
    public List<String> getOrderTokens() {
        return mOrderTokenList;
    }

    public void setResultListener(NewOrderHandler.ResultListener listener) {
        mResultListener = listener;
    }

    public void clearPlacementRequest() {
        mPlacementRequest = null;
    }

    @Override
    public void onResponse(String token, boolean success, OrderResponse response) {
        logger.debug("onOrderResult " + response.state);

        if (mResultListener != null) {
            mResultListener.onResult3(token, success, response, isCanceled);
        }
        if (success) {
            clearPlacementRequest();
        }
    }

    @Override
    public void onError(NamedItem error) {
        logger.debug("onOrderError code = " + error.getCode() + ", msg = " + error.getName());
        if (mResultListener != null) {
            mResultListener.onError(error);
        }
        clearPlacementRequest();
    }

    @Override
    public void onStatusChanged(CancelStatus cancelStatus) {
        logger.debug("onCancelReturn cancelStatus = " + cancelStatus);
    }
}
