/*
 * Builds and submits a new order for one trade account. The handler converts its OrderEntry into a
 * NewOrder and gets a certificate signature, or an empty one when the account has no CA. It then
 * stamps a token and cookie on the order and has the account's OrderPlacement RequestFactory
 * create the request, with itself as the RequestListener. Replies arrive through onResponse and
 * onError and go to the ResultListener, together with the isCanceled flag. mPlacementRequest holds
 * the live request: cancel() checks it, and it is cleared after an error or an async response.
 */
package com.garnebex.djcoretrade.neworder;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.userlogger.UserLogConstants.PageId;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.data.cert.CASignType;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.order.tracking.ExchangeMarket;
import com.garnebex.djcoretrade.order.tracking.OrderAction;
import com.garnebex.djcoretrade.order.tracking.TradeEventTracker;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.holding.request.ActiveCheck;
import com.garnebex.djcoretrade.holding.request.RequestFactory;
import com.garnebex.djcoretrade.holding.request.RequestListener;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Each instance places orders for the single OrderEntry and account given to its constructor, so
 * placeOrder or placeOrderWithCookie rebuild the same order on every call.
 */
public class NewOrderHandler implements RequestListener {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected String TAG = getClass().getSimpleName();

    protected ResultListener mResultListener;
    protected ActiveCheck mPlacementRequest;
    protected TradeAccount mCurrentAccount;
    protected boolean mNeedCheckTDate = true;
    protected OrderEntry mOrderEntry;
    /**
     * Token of the most recent order that got a signature and was sent; null until then, and
     * returned as-is by getOrderToken.
     */
    protected String mOrderToken;
    /**
     * Reset to false at the start of each placement attempt and set only by cancel() while a
     * request exists; it is handed to onResult3 so the listener can tell a reply to a cancelled
     * order.
     */
    protected boolean isCanceled;

    /**
     * Passed to CertCenter.signData in placeOrder; placeOrderWithCookie does not use it because
     * the signing result is supplied by the caller.
     */
    protected ICertFlowCallback mICertFlowCallback;

    public NewOrderHandler(OrderEntry orderEntry, TradeAccount account, boolean needCheckTDate, ICertFlowCallback callback) {
        mOrderEntry = orderEntry;
        mCurrentAccount = account;
        mNeedCheckTDate = needCheckTDate;
        mICertFlowCallback = callback;

        logger.debug("{}, NewOrderHandler, orderEntry={}, needCheckTDate={}",
                TAG,
                orderEntry.toString(),
                needCheckTDate);
    }

    /**
     * 已取得簽章結果與cookie時的下單route，否則改走placeOrder()
     */
    public boolean placeOrderWithCookie(ICertOperationResult certOpResult, String cookie){
        // Both the signing result and the cookie must be non-null; if either is missing, the
        // method falls back to placeOrder, which signs the order and builds the cookie itself.
        if( certOpResult!=null&&
                cookie!=null){
            isCanceled = false;
            boolean ret = false;
            // The trade service is looked up by the account's TSID, so mCurrentAccount must be
            // non-null here; without a service nothing is sent and false is returned.
            DataProvider dp = DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID());

            if (dp == null) {
                return false;
            }

            NewOrder orderNew = new NewOrder();
            convertOrderEntry(mOrderEntry, orderNew);

            // 送單
            RequestFactory requestFactory = (RequestFactory) dp.getService(SubSvcType.OrderPlacement);

            // An account without a CA gets an empty CertSignature so the order still goes out.
            // With a CA, only a NOERROR result supplies the signature; any other code leaves it
            // null, so nothing is sent and false is returned.
            CertSignature certSignature = null;
            // check 有無憑證
            if(!mCurrentAccount.hasCA()){
                certSignature = new CertSignature();
            }else{
                if(certOpResult.resultCode()==ICertOperationResult.CertResultCode.NOERROR){
                    certSignature = (CertSignature)certOpResult.resultData();
                }
            }

            if(certSignature!=null) {
                ret = true;
                // The token is the decimal string of a fresh object's identity hash code. It is
                // written both to mOrderToken, for getOrderToken, and to the order itself.
                String orderToken = String.valueOf(System.identityHashCode(new Object()));
                mOrderToken = orderToken;
                orderNew.token = orderToken;
                orderNew.cookie = cookie;
                sendPlacementRequest(requestFactory, orderNew, certSignature);
            }
            return ret;
        }

        return placeOrder();
    }

    /**
     * 組好OrderEntry之後的送單流程
     */
    public boolean placeOrder() {
        boolean ret = false;
        isCanceled = false;

        DataProvider dp = DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID());
        if (dp == null) {
            return false;
        }
        logger.info("TRACE_NEW_ORDER_ACCOUNT, start, mCurrentAccount={}", mCurrentAccount);
        if (mCurrentAccount != null) {
            logger.info("TRACE_NEW_ORDER_ACCOUNT, start, mCurrentAccount={}, mCurrentAccount.getDispAID()={}, mCurrentAccount.getDispName()={}, mCurrentAccount.getRowKey()={}, mCurrentAccount.getModelId()={}, mCurrentAccount.getTSID()={}, mCurrentAccount.getLoginState()={}, mCurrentAccount.needVerifyCA()={}",
                    mCurrentAccount,
                    mCurrentAccount.getDisplayAID(),
                    mCurrentAccount.getDisplayName(),
                    mCurrentAccount.getRowKey(),
                    mCurrentAccount.getModelID(),
                    mCurrentAccount.getTSID(),
                    mCurrentAccount.getLoginState(),
                    mCurrentAccount.hasCA());
        }

        NewOrder orderNew = new NewOrder();
        convertOrderEntry(mOrderEntry, orderNew);

        // 送單
        RequestFactory requestFactory = (RequestFactory) dp.getService(SubSvcType.OrderPlacement);

        // Same signature rule as in placeOrderWithCookie, except that signing happens here,
        // synchronously, with the account, the converted order and mICertFlowCallback.
        CertSignature certSignature = null;
        // check 有無憑證
        if(!mCurrentAccount.hasCA()){
            certSignature = new CertSignature();
        }else{
            ICertOperationResult certOpResult = CertCenter.getInstance().signData(mCurrentAccount, orderNew, mICertFlowCallback, CASignType.UNDEFINED);
            if(certOpResult.resultCode()==ICertOperationResult.CertResultCode.NOERROR){
                certSignature = (CertSignature)certOpResult.resultData();
            }
        }

        if(certSignature!=null){
            ret = true;
            String orderToken = String.valueOf(System.identityHashCode(new Object()));
            mOrderToken = orderToken;
            orderNew.token = orderToken;
            // The cookie is built after the token is set, so the cookie builder receives an order
            // that already carries it; no extra data is passed.
            orderNew.cookie = buildOrderCookie(mCurrentAccount, orderNew, certSignature, null);
            sendPlacementRequest(requestFactory, orderNew, certSignature);
        }
        return ret;
    }

    /**
     * Returns an empty string when CertCenter has no operation callback registered; otherwise the
     * registered callback alone decides the cookie from the account, order, signature and extra.
     */
    protected String buildOrderCookie(final TradeAccount account,
                                      final NewOrder orderNew,
                                      final  CertSignature certSignature,
                                      final  Object extra) {
        String cookie = "";
        ICertOperationCallback ccb = CertCenter.getInstance().getOperationCallback();
        if (null != ccb) {
            cookie = ccb.getOrderNewCookie(
                    account,
                    orderNew,
                    certSignature,
                    extra);
        }
        return cookie;
    }

    /**
     * Creates the request with this handler as listener, reports a trade-place page view, then
     * records a NEW order event. The event's exchange market is derived from the order symbol and
     * is null when no exchange can be parsed from it.
     */
    public void sendPlacementRequest(RequestFactory requestFactory, NewOrder orderNew, CertSignature certSignature) {
        logger.debug("{}, placeOrderNew, orderNew.mPrice={}, orderEntry.mPrice={}",
                TAG,
                orderNew.price,
                mOrderEntry.price);
        logger.info("TRACE_NEW_ORDER_ACCOUNT, placeOrderRequest, mCurrentAccount={}", mCurrentAccount);
        if (mCurrentAccount != null) {
            logger.info("TRACE_NEW_ORDER_ACCOUNT, placeOrderRequest, mCurrentAccount={}, mCurrentAccount.getDispAID()={}, mCurrentAccount.getDispName()={}, mCurrentAccount.getRowKey()={}, mCurrentAccount.getModelId()={}, mCurrentAccount.getTSID()={}, mCurrentAccount.getLoginState()={}",
                    mCurrentAccount,
                    mCurrentAccount.getDisplayAID(),
                    mCurrentAccount.getDisplayName(),
                    mCurrentAccount.getRowKey(),
                    mCurrentAccount.getModelID(),
                    mCurrentAccount.getTSID(),
                    mCurrentAccount.getLoginState());
        }
        // Kept so cancel() knows a request exists; onError and async responses set it back to
        // null.
        mPlacementRequest = requestFactory.createRequest(orderNew, certSignature,this);

        reportPageView(PageId.PAGE_TRADE_PLACE.getValue(), orderNew);

        Exchange ex = SymbolId.parseExchange(orderNew.symbol, false);

        ExchangeMarket exchangeMarket = ex==null?null:TradeEventTracker.toExchangeMarket(ex);
        TradeEventTracker.trackOrder(this, mCurrentAccount, OrderAction.NEW, exchangeMarket);
    }

    /**
     * A null order logs nothing. When symbol2 is non-empty both symbols are joined with a comma,
     * e.g. symbol "A" and symbol2 "B" give "A,B".
     */
    protected void reportPageView(int pageId, NewOrder order) {
        if (null == order)
            return;
        String symbol = null;
        if (!DjHelper.isNullOrEmpty(order.symbol2))
            symbol = order.symbol + "," + order.symbol2;
        else
            symbol = order.symbol;
        String p = getTradeTypeCode(pageId, order);
        logger.debug("reportUserLoggerPv, pv={}, id={}, p={}",pageId, symbol, p);
        UserLogDispatcher.logEventWithDetails(this,
                PageId.PAGE_TRADE_PLACE.getValue(), symbol, p);
    }

    /**
     * The day-trade check comes first, so a day-trade buy yields "3" rather than "1"; a plain buy
     * yields "1" and a sell "2". Any other page id, or an order matching none of these, yields "".
     */
    protected String getTradeTypeCode(int pageId, NewOrder orderNew) {
        if (pageId == PageId.PAGE_TRADE_PLACE.getValue()) {
            if (orderNew.ot == AccountType.STK_DAYTRADE)
                return "3";
            if (orderNew.bs == OrderSide.B)
                return "1";
            if (orderNew.bs == OrderSide.S)
                return "2";
        }
        return "";
    }

    /**
     * Copies the entry into the order through TradeUtil using the current account, then logs both
     * prices so a change made during conversion shows up.
     */
    public void convertOrderEntry(OrderEntry orderEntry, NewOrder orderNew) {
        TradeUtil.fillOrderFields(mCurrentAccount, orderEntry, orderNew);
        logger.debug("{}, convertOrderEntryToOrderNew, orderNew.mPrice={}, orderEntry.mPrice={}",
                TAG,
                orderNew.price,
                mOrderEntry.price);
    }

    public void setResultListener(ResultListener resultListener) {
        mResultListener = resultListener;
    }

    public String getOrderToken(){
        return mOrderToken;
    }

    /**
     * Only marks the handler as cancelled, and only when a request exists; the request itself is
     * read just for its isActive state in the log.
     */
    public void cancel() {
        if (mPlacementRequest != null) {
            isCanceled = true;
            logger.debug("{}, placeOrderNew cancel={}", TAG, mPlacementRequest.isActive());
        }
    }

    public void clearPlacementRequest() {
        mPlacementRequest = null;
    }

    @Override
    public void onResponse(String orderToken, boolean asyncResult, OrderResponse response) {
        logger.debug("onOrderResult " + response.state);
        if (mResultListener != null) {
            mResultListener.onResult3(orderToken, asyncResult, response, isCanceled);
        }
        if (asyncResult) {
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
    public void onStatusChanged(CancelStatus status) {
        logger.debug("onCancelReturn cancelStatus = " + status);
    }

    /**
     * Receives replies and errors for orders placed by this handler; set it before placing an
     * order, because replies that arrive while it is null are dropped.
     */
    public interface ResultListener {
        void onResult3(String token, boolean asyncResult, OrderResponse response, boolean isCanceled);
        void onError(NamedItem error);
    }


}
