/*
 * Drives the placing of a new order from an order form: a subclass supplies the product-specific
 * checks and builds the OrderEntry, and this base class runs the shared flow. applyOrderContext
 * loads the form state. onBuySellClicked then runs the quantity check, the price check and the
 * trade ID check. submitOrder either hands the order to the listener's confirmation step or sends
 * it straight away. Sending goes through the TradeMode presenter's certifyOrder or certifyOrders,
 * whose certificate callbacks may send the order a second time with a fetched cookie.
 * mIsSendOrderNew, mOrderObj, mOrderToken and mTradeAccount carry state between these steps, and
 * results come back through onResult3 matched against mOrderToken.
 */
package com.garnebex.djcoreapp.view.place.neworder;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreapp.AppRes.StringRes;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertOperationResultCallback;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.CertSignature;
import com.garnebex.djcoretrade.data.order2.NewOrder;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradeapi.TradeOrderFactory;
import com.garnebex.djcoreview.trade.display.TradeViewHelper;
import com.garnebex.djcoreview.view.ViewRes.StringResources;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog;
import com.garnebex.djcoreview.widget.dialog3.IconMessageDialog2;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.view.TradeOrderViewHost;
import com.garnebex.djmodetrade2.view.model.ViewResult;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Presenter的Abstract Class, 實作類別要繼承此Abstract Class, 並實作個別商品販下單相關邏輯
 */
public abstract class BaseOrderPresenter implements Handler.Callback, TradeOrderMarker, NewOrderHandler.ResultListener {
    /**
     * Static and shared by every subclass, so all log lines carry this class's name whichever
     * presenter wrote them.
     */
    protected static final Logger logger = LoggerFactory.getLogger(BaseOrderPresenter.class);

    protected Context mContext;
    protected TradeOrderViewHost mViewHost;
    protected NewOrderHandler.ResultListener mOnNewOrderResultListener;
    /**
     * When true, submitOrder only asks the listener to confirm, and hideProcessDialogIfEnabled and
     * confirmOrder's cancel notice take effect; when false, submitOrder sends at once.
     */
    protected boolean mIsConfirmViewEnable = true;  // 預設true,啟用交易確認View
    /**
     * Set from the send result in submitOrder, confirmOrder and sendOrdersWithCert; the
     * certificate callbacks read it so an order that already went out is not sent again.
     */
    protected boolean mIsSendOrderNew = false;  // 下單是否送出

    /**
     * Used as the log tag object for TradeViewHelper.dumpOrderLog; when null, this presenter is
     * used instead.
     */
    protected Object mParent;
    /**
     * Receives the order lifecycle callbacks; every call site checks it for null, so a presenter
     * with no listener still sends but tells nobody.
     */
    protected QueryNewOrderListener mQueryNewOrderListener;
    /**
     * Built by the subclass's createOrderPresenter when the constructor is given null; it
     * certifies and sends orders, resolves price types and handles trade-date queries.
     */
    protected TradeMode mOrderPresenter; // 訂單送出Presenter, 來自OrderParams

    /**
     * Trade-date record, replaced by applyOrderContext, by updateTDate's local path and by
     * applyTDate.
     */
    protected TradeOrder        mTDate;
    protected SymbolQuery  mChangeSymbolData;      // 自動換商品相關資訊
    /**
     * Lot-size lookup result; its tradeID1 and tradeID2 take precedence over the symbol trade IDs,
     * and its st1 and lotSize1 decide canSendOrderType.
     */
    protected PairLotSizeResult mTradeIDResult;
    protected TradeSymbolInfo   mSymbolInfo;            // 原始商品
    protected TradeSymbolInfo   mSymbolInfo2;           // 自動換後商品
    protected TradeAccount mTradeAccount;
    /**
     * If this is null, handleBuySellClicked stops without a message after a valid quantity check.
     */
    protected com.garnebex.djcore.data.trade.ProductType     mTradeType;
    protected AccountType   mOT;
    protected ProductType   mTT;
    protected TimeInForce   mCond;
    protected PriceType     mPT;
    protected OrderSide     mBS, mBS2;

    /**
     * Quantity as typed, handed unparsed to checkQty through TradeLimitInfo.
     */
    protected String mQty;
    protected String mUpLimit;      // 漲停(合理)價
    protected String mDownLimit;    // 跌停(合理)價
    protected String mPrice;
    protected      Pair2<String, String>   mLimitPair;
    protected      Pair2<String, String>   mLimitPair2;

    /**
     * Tokens returned by certifyOrders for the last batch that had an account and a non-empty
     * list.
     */
    protected List<String> mOrderTokenList;
    /**
     * Token of the last single order that certifyOrder reported as sent; onResult3 ignores every
     * result while it is empty and logs details only for a matching token.
     */
    protected String mOrderToken;

    /**
     * Lot size kept as text and passed to checkQty as strLotSize.
     */
    protected String mLotSize;

    /**
     * The entry built by the last submitOrder call, kept so confirmOrder can send it after
     * confirmation; it is also overwritten when the build returns null.
     */
    protected OrderEntry mOrderObj;

    /**
     * Owns the pending dialog shown after a send; the setProcessDialog methods and friends only
     * forward to it.
     */
    protected SendOrderDialogHelper mQueryNewOrderProcessDialogHelper;

    /**
     * onQueryOrder is asked to confirm an order, onTDateUpdated follows applyTDate,
     * onOrderSubmitted follows a successful send, onOrderCancel follows errors and cancels, and
     * onProcessDismiss follows hideProcessDialogIfEnabled.
     */
    public interface QueryNewOrderListener {
        void onQueryOrder(OrderSide bs, TradeOrderMarker orderMarker);
        void onTDateUpdated(TradeOrder[] orders);
        void onOrderSubmitted();
        void onOrderCompleted();
        void onOrderCancel();
        void onProcessDismiss();
    }

    /**
     * applyOrderContext overwrites this value, so call it after the context is applied if both are
     * used.
     */
    public void setSymbolInfo(TradeSymbolInfo symbolInfo) {
        mSymbolInfo = symbolInfo;
    }

    /**
     * Pass false to make submitOrder send the order at once, with no confirmation step.
     */
    public void setConfirmViewEnable(boolean isEnable){
        mIsConfirmViewEnable = isEnable;
    }

    /**
     * When orderPresenter is null, createOrderPresenter runs inside this constructor, before any
     * subclass field initializers, so an implementation can rely only on the context and params
     * passed in.
     */
    public BaseOrderPresenter(Context context, Object parent, TradeMode orderPresenter, OrderParams params) {
        mContext = context;
        mParent = parent;
        mOrderPresenter = (orderPresenter == null)? createOrderPresenter(context, params): orderPresenter;

        mQueryNewOrderProcessDialogHelper = new SendOrderDialogHelper(context);
    }

    /**
     * Takes this package's OrderParams, not the TradeMode one the constructor uses, and copies
     * every field even when it is null. It must run before onBuySellClicked, because the checks
     * and the send read these fields.
     */
    public void applyOrderContext(com.garnebex.djcoreapp.view.place.neworder.OrderParams params) {
        mTDate = params.mTDate;
        mTradeIDResult = params.mTradeIDResult;
        mChangeSymbolData = params.mChangeSymbolData;
        mTradeAccount = params.mTradeAccount;
        mTradeType = params.mTradeType;
        mSymbolInfo = params.mSymbolInfo;
        mSymbolInfo2 = params.mSymbolInfo2;
        mLotSize = params.mLotSize;
        mTT = params.mTT;
        mOT = params.mOT;
        mCond = params.mCond;
        mPT = params.mPT;
        mQty = params.mQty;
        mUpLimit = params.mUpLimit;
        mDownLimit = params.mDownLimit;
        mPrice = params.mPrice;
        mLimitPair = params.mLimitPair;
        mLimitPair2 = params.mLimitPair2;
        mBS = params.mBS;
        mBS2 = params.mBS2;
    }

    /**
     * The host's isReady result becomes isTradeDateRequired; with no host, the AppConfig default
     * applies.
     */
    public void setViewHost(TradeOrderViewHost viewHost) {
        mViewHost = viewHost;
    }

    /**
     * Also gives the same listener to the dialog helper, so the presenter and the dialog report to
     * one receiver.
     */
    public void setQueryNewOrderListener(QueryNewOrderListener listener) {
        mQueryNewOrderListener = listener;
        mQueryNewOrderProcessDialogHelper.setQueryNewOrderListener(listener);
    }

    /**
     * When set, this listener replaces the presenter as the result listener handed to
     * certifyOrder(s), so onResult3 and onError here no longer receive results.
     */
    public void setOnNewOrderResultListener(NewOrderHandler.ResultListener listener) {
        mOnNewOrderResultListener = listener;
    }

    /**
     * Asks the registered certificate callback whether a CA exists for the account; with no
     * callback registered, the CA counts as ready.
     */
    protected boolean isCaReady(TradeAccount tAccount) {
        ICertOperationCallback tOpCb = CertCenter.getInstance().getOperationCallback();
        return tOpCb != null ? tOpCb.isCaExists(tAccount) : true;
    }

    /**
     * Pre-orders skip the product-type check. Other orders for odd-lot or emerging stock with no
     * stock key or usable lot size get an OK-only message box, and nothing is sent.
     */
    public void onBuySellClicked(boolean isPreOrder, OrderSide bs) {
        if (isPreOrder) {
            handleBuySellClicked(bs);
        } else {
            if (!canSendOrderType(mTradeType, mTT, mTradeIDResult, mChangeSymbolData)) {
                MessageBox.MessageBoxFactory.create(mContext, true)
                        .setType(MessageBox.MessageType.MB_OK)
                        .setMessage(mContext.getResources().getString(StringRes.err_msg_trade_order_info))
                        .setTitle(ThemeManager.getInstance().getUIText(StringResources.app_name))
                        .setButtonText(MessageBox.ButtonType.OK, StringResources.messageBoxConfirm)
                        .buildAndShow()
                        .show();
            } else {
                handleBuySellClicked(bs);
            }
        }
    }

    /**
     * Two gates run in order, quantity then price. A null result from either stops the flow
     * silently, and a non-valid quantity shows its message without checking the price.
     */
    protected void handleBuySellClicked(final OrderSide bs) {

        QtyCheckResult qtyCheckResult = buildOrderRequest(false);
        if (qtyCheckResult == null) {
            return;
        }

        if (qtyCheckResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {
            logger.debug("handleBuySellClicked, mSymbolInfo={}, mTradeType={}, mTDate={}", mSymbolInfo, mTradeType, mTDate);
            if(null == mTradeType) {
                return;
            } else if(isTradeDateRequired() && isTradeDateRequired()){
                if(null != mTDate) {
                    // the trade date order type is read here but not enforced
                    final OrderType orderType = mTDate.getOrderType();
                    final OrderType preOrderType = OrderType.PreOrder;
                }
            }
            // Unconfirmed check; the subclass returns one of three price statuses, and any other
            // status falls through with no action.
            final QtyCheckResult priceResult = checkPrice(false);
            if (priceResult == null) {
                return;
            }
            logger.debug("handleBuySellClicked, priceResult.result={}, priceResult.msg={}",
                    priceResult.result, priceResult.msg);
            if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {
                checkTradeIdThenSend(bs);
            } else if(priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
                // With a null cancel action, dismissing the warning sends nothing; only the
                // continue button goes on to the trade ID check.
                showPriceConfirmDialog(priceResult.msg,
                        null, // cancel click
                        new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                checkTradeIdThenSend(bs);
                            }
                        } // continue !!
                );
            } else if(priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID) {
                showErrorMessage(priceResult.msg);
            }
        } else {
            showErrorMessage(qtyCheckResult.msg);
        }
    }

    /**
     * Not cancelable, so the user must press the OK button to close it.
     */
    protected void showErrorMessage(String msg) {
        IconMessageDialog dialog = new IconMessageDialog(mContext);
        dialog.getDialog().setCancelable(false);
        dialog.setMessage(msg);
        dialog.setConfirmTextRes(StringRes.string_order_error_msg_ok);
        dialog.apply();
    }

    /**
     * Not cancelable; the sub action is the cancel button and the main action is the OK button, so
     * one of the two must be pressed.
     */
    protected void showPriceConfirmDialog(String msg,
                                          View.OnClickListener dismisClick,
                                          View.OnClickListener confirmClick) {
        IconMessageDialog2 dialog = new IconMessageDialog2(mContext);
        dialog.setMessage(msg);
        dialog.getDialog().setCancelable(false);
        dialog.setSubAction(StringRes.string_order_error_msg_cancel, dismisClick);
        dialog.setMainAction(StringRes.string_order_error_msg_ok, confirmClick);
        dialog.show();
    }

    /**
     * With no trade ID from any source, a yes/no box is shown on the full-screen helper's
     * activity; only YES submits, and NO drops the order without notifying the listener.
     */
    protected void checkTradeIdThenSend(final OrderSide bs) {
        if (hasTradeId(mTradeIDResult, mSymbolInfo, mSymbolInfo2)) {
            submitOrder(bs);
        } else {
            MessageBox.MessageBoxFactory.create(com.garnebex.djcore.util.FullScreenHelper.getActivity(), true)
                    .setTitle(com.garnebex.djcore.util.FullScreenHelper.getActivity().getString(AppResIds.StringIds.app_name))
                    .setType(MessageBox.MessageType.MB_YESNO)
                    .setMessage(mContext.getResources().getString(AppResIds.StringIds.err_msg_trade_order_trade_id), Gravity.CENTER) //判斷有缺TradeId訊息
                    .setButtonText(MessageBox.ButtonType.YES, AppResIds.StringIds.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.NO, AppResIds.StringIds.messageBoxCancel)
                    .buildAndShow()
                    .setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult dialogResult, Object o) {
                            if(dialogResult == MessageBox.DialogResult.IDYES) {
                                submitOrder(bs);
                            }
                        }
                    });
        }
    }

    /**
     * The subclass builds the entry, and a null entry means nothing further happens. The result is
     * stored before the null check, so confirmOrder always sees the latest attempt. With the
     * confirmation view on, the presenter passes itself as the TradeOrderMarker, and sending waits
     * for confirmOrder.
     */
    protected void submitOrder(final OrderSide bs) {
        final OrderEntry t_orderObj = buildOrderEntry(bs);
        mOrderObj = t_orderObj;
        if (t_orderObj != null) {
            if(mIsConfirmViewEnable){
                if (mQueryNewOrderListener != null) {
                    mQueryNewOrderListener.onQueryOrder(bs, this);
                }
            }else{
                // 直接送出下單due to mIsConfirmViewEnable
                mIsSendOrderNew = sendOrderWithCert(t_orderObj, null, null, isCaReady(mTradeAccount));
            }

        }

    }

    /**
     * Returns false and sends nothing unless both the account and the entry are set. Trade IDs are
     * filled into the entry first, so they travel with the certified order. A null
     * preGetOrderNewCookieResult starts a fresh certification. A non-null one comes from
     * onCertResult's second round and passes the earlier result with its cookie string.
     * certifyOrder returns the token first and the sent flag second.
     */
    protected boolean sendOrderWithCert(final OrderEntry orderObj,
                                        final ICertOperationResult preGetOrderNewCookieResult,
                                        final String preGetCookieStr,
                                        final boolean isCAExists) {
        boolean isSendOrder = false;
        String t_orderToken = null;
        final TradeAccount tradeAccount = mTradeAccount;
        if (tradeAccount != null && orderObj != null) {
            fillTradeIds(orderObj, mTradeIDResult, mSymbolInfo, mSymbolInfo2);
            NewOrderHandler.ResultListener t_listener = (mOnNewOrderResultListener != null) ?  mOnNewOrderResultListener: this;
            if(mParent != null) {
                TradeViewHelper.dumpOrderLog(mParent, orderObj, null);
            } else {
                TradeViewHelper.dumpOrderLog(this, orderObj, null);
            }
            if(preGetOrderNewCookieResult == null) {
                // The callback keeps orderObj in a field so every certificate event acts on this
                // same entry: automated results go to onCertResult, manual success to
                // onCertFlowSuccess, errors to onNewOrderError and cancels to
                // notifyOrderCancelled.
                Pair2<String, Boolean> stringSendOrderPair = mOrderPresenter.certifyOrder(orderObj, isTradeDateRequired(), mTradeAccount, new ICertFlowCallback() {
                    OrderEntry mOrderEntry = orderObj;

                    @Override
                    public void onAutomationCertFlowNotify(ICertOperationResult certResult) {
                        onCertResult(mOrderEntry, certResult, isCAExists);
                    }

                    @Override
                    public void onCertFlowNotify(ICertProvider certProvider, CertFlowContext context) {
                        onCertFlowSuccess(mOrderEntry, certProvider, context);
                    }

                    @Override
                    public void onCertFlowError(CertFlowContext context, ICertOperationResult result) {
                        onNewOrderError(result);
                    }

                    @Override
                    public void onCertFlowCancel() {
                        notifyOrderCancelled();
                    }
                }, t_listener);
                isSendOrder = stringSendOrderPair.second;
                t_orderToken = stringSendOrderPair.first;
            } else {
                // Same callback routing as the fresh path, plus the pair of the earlier
                // certificate result and its cookie string, so certification can reuse them.
                Pair2<String, Boolean> stringSendOrderPair = mOrderPresenter.certifyOrder(orderObj, isTradeDateRequired(), mTradeAccount, new ICertFlowCallback() {
                    OrderEntry mOrderEntry = orderObj;

                    @Override
                    public void onAutomationCertFlowNotify(ICertOperationResult certResult) {
                        onCertResult(mOrderEntry, certResult, isCAExists);
                    }

                    @Override
                    public void onCertFlowNotify(ICertProvider certProvider, CertFlowContext context) {
                        onCertFlowSuccess(mOrderEntry, certProvider, context);
                    }

                    @Override
                    public void onCertFlowError(CertFlowContext context, ICertOperationResult result) {
                        onNewOrderError(result);
                    }

                    @Override
                    public void onCertFlowCancel() {
                        notifyOrderCancelled();
                    }
                }, new Pair2<>(preGetOrderNewCookieResult, preGetCookieStr), t_listener);
                isSendOrder = stringSendOrderPair.second;
                t_orderToken = stringSendOrderPair.first;
            }


        }
        logger.debug("TRACE_NEWORDER_STATE, queryNewOrder, isSendOrder={}", isSendOrder);
        // The token is replaced only when the order was sent, so a failed attempt leaves the
        // previous token for onResult3 to match.
        if (isSendOrder) {
            mOrderToken = t_orderToken;
            mQueryNewOrderProcessDialogHelper.beginSendOrderPending();
            if (mQueryNewOrderListener != null) {
                mQueryNewOrderListener.onOrderSubmitted();
            }
        }
        return isSendOrder;
    }

    /**
     * The view host's readiness when a host is set, else AppConfig.DEFAULT_CHECK_TDATE; it gates
     * fillTDate, fillSession and isPreOrderAllowed and is passed on to certification.
     */
    public boolean isTradeDateRequired() {
        return (mViewHost != null)? mViewHost.isReady(): AppConfig.DEFAULT_CHECK_TDATE;
    }

    /**
     * Receives the ViewResult that handleMessage takes from messages with what equal to 100.
     */
    protected abstract void handleViewResult(ViewResult result);

    /**
     * Return null to cancel submitOrder without any message.
     */
    protected abstract OrderEntry buildOrderEntry(OrderSide bs);

    /**
     * Return null to stop silently; otherwise set one of the three price statuses and a msg that
     * is shown to the user.
     */
    protected abstract QtyCheckResult checkPrice(boolean isConfirmed);

    /**
     * Called from buildOrderRequest; RESULT_QTY_VALID lets handleBuySellClicked go on, any other
     * status shows msg, and null stops silently.
     */
    protected abstract QtyCheckResult checkQty(TradeLimitInfo limitInfo);

    /**
     * Runs inside the base constructor, only when no TradeMode was passed in.
     */
    protected abstract TradeMode createOrderPresenter(Context context, OrderParams params);

    /**
     * Supplies the symbol for updateTDate's local trade-date lookup and for its queryTDate
     * request.
     */
    protected abstract String getSymbol();

    /**
     * Without the trade-date check, every order is allowed; with it, the order must be non-null
     * and of type PreOrder. For example, with isReady true and a null order, the result is false.
     */
    protected boolean isPreOrderAllowed(TradeOrder order) {
        return (!isTradeDateRequired())?  true: //non-checking tdate, true always
               (isTradeDateRequired() && order != null && order.getOrderType() == OrderType.PreOrder);
    }

    /**
     * True if any one of three sources holds a non-empty ID: the lot result's tradeID1, or
     * symbolInfo or symbolInfo2 whose trading state is 0. A symbol in any other state does not
     * count even with an ID.
     */
    protected boolean hasTradeId(PairLotSizeResult resultInfo, TradeSymbolInfo symbolInfo, TradeSymbolInfo symbolInfo2) {
        return (resultInfo != null && !DjHelper.isNullOrEmpty(resultInfo.tradeID1)) ||
                (isStatusZero(symbolInfo) && !DjHelper.isNullOrEmpty(symbolInfo.getTradeID())) ||
                (isStatusZero(symbolInfo2) && !DjHelper.isNullOrEmpty(symbolInfo2.getTradeID()));
    }

    /**
     * A null symbol counts as not zero, which keeps hasTradeId from calling getTradeID on null.
     */
    protected boolean isStatusZero(SymbolInfo symbolInfo) {
        return (symbolInfo != null && symbolInfo.getTradingState() == 0);
    }

    // odd-lot and emerging-stock orders need a stock key or a valid lot size
    protected boolean canSendOrderType(com.garnebex.djcore.data.trade.ProductType productType, ProductType tt, PairLotSizeResult pairLotSizeResult, SymbolQuery symbolQuery) {
        // Every other product type passes. For example, an emerging stock with no symbolQuery, st1
        // set and lotSize1 equal to 0 fails, and the caller shows its error box.
        boolean result = false;
        if(!((productType == com.garnebex.djcore.data.trade.ProductType.Stock && tt == ProductType.STK_ODD) ||
            productType == com.garnebex.djcore.data.trade.ProductType.EmgStock)) {
            result = true;
        } else {
            // A stock key found from the lot result and the symbol base info is enough by itself;
            // the lot-size branch is tried only when this one fails.
            if(symbolQuery != null && TradeHelper.getStockKey(pairLotSizeResult, symbolQuery.symbolBaseInfo) != null) {
                result = true;
            } else if (pairLotSizeResult != null &&
                    pairLotSizeResult.st1 != MarketType.ST_NONE.getVersionCode() &&
                    pairLotSizeResult.lotSize1 > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * tradeAccount must be non-null, because its TSID is read first. Nothing happens without a
     * product type or a trade service. Emerging stock has its type replaced by
     * TradeUtil.getEffectiveType before the lookup.
     */
    public void updateTDate(TradeAccount tradeAccount,
                            String symbol,
                            com.garnebex.djcore.data.trade.ProductType tradeType,
                            ProductType tt) {
        DataProvider dp = DataAgentFactory.getTradeManager(null).getTradeSvc(tradeAccount.getTSID());
        if (tt != null && dp != null) {
            ProductType setedTT = tt;
            if (tradeType != null && tradeType == com.garnebex.djcore.data.trade.ProductType.EmgStock) {
                setedTT = TradeUtil.getEffectiveType(tradeAccount, tradeType, setedTT);
            }

            // either build the trade date locally or query it through the presenter
            if (!AppConfig.mEnableTDateRef) {
                // The local path builds the trade date right away and replaces mTDate only when
                // the factory returns one; the query path leaves mTDate as it is, and applyTDate
                // can set it later.
                TradeOrderFactory t_orderFactory = (TradeOrderFactory) dp.getService(SubSvcType.TDate);
                if (t_orderFactory != null) {
                    TradeOrder tDate = t_orderFactory.createOrder(setedTT, getSymbol());
                    logger.debug("updateTDate, tDate={}", tDate);
                    if (tDate != null) {
                        logger.debug("updateTDate, tDate.date={}", tDate.getOrderDate());
                        mTDate = tDate;
                    }
                }
            } else {
                queryTDate(tradeAccount, tradeType, new ProductType[]{setedTT}, new String[]{getSymbol()});
            }
        }
    }

    /**
     * Replaces mRequestTDateSymbols with a copy of the requested symbols, then packs the account,
     * the config type, the type array and the symbol array into the Vector in that order for
     * handleAction. Its return value is passed back unchanged.
     */
    public boolean queryTDate(TradeAccount gateTAccount,
                              com.garnebex.djcore.data.trade.ProductType gateConfigTT,
                              ProductType[] ttArray,
                              String[] symbolArray) {
        mRequestTDateSymbols = new ArrayList<>();
        mRequestTDateSymbols.addAll(Arrays.asList(symbolArray));
        Vector<Object> data = new Vector<>();
        data.add(gateTAccount);
        data.add(gateConfigTT);
        data.add(ttArray);
        data.add(symbolArray);
        return mOrderPresenter.handleAction(TradeRequestType.TYPE_TDATE, data);
    }
    /**
     * Symbols of the most recent trade-date query, replaced on every queryTDate call.
     */
    protected List<String> mRequestTDateSymbols;

    /**
     * Unconfirmed calls copy the form fields into a TradeLimitInfo and return checkQty's result
     * unchanged, including null. Confirmed calls skip the check.
     */
    public QtyCheckResult buildOrderRequest(boolean isConfirmed) {
        if (!isConfirmed) {
            TradeLimitInfo limitInfo = new TradeLimitInfo();
            limitInfo.tradeAccount = mTradeAccount;
            limitInfo.tradeType = mTradeType;
            limitInfo.symbolInfo = mSymbolInfo;
            limitInfo.strLotSize = mLotSize;
            limitInfo.tt = mTT;
            limitInfo.strQty = mQty;
            return checkQty(limitInfo);
        }
        // no check requested, the quantity is treated as valid
        QtyCheckResult validResult = new QtyCheckResult();
        validResult.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID;
        return validResult;
    }

    /**
     * Prefers the lot result's tradeID1, then the symbol's ID, else an empty string, which
     * fillTradeIds then skips.
     */
    protected String getTradeId1(PairLotSizeResult resultInfo, TradeSymbolInfo symbolInfo) {
        if(resultInfo != null && !DjHelper.isNullOrEmpty(resultInfo.tradeID1)) {
            return resultInfo.tradeID1;
        } else if(symbolInfo != null && !DjHelper.isNullOrEmpty(symbolInfo.getTradeID())) {
            return symbolInfo.getTradeID();
        }
        return "";
    }

    /**
     * Same rule with tradeID2; fillTradeIds calls it with symbolInfo2, so a null lot result and a
     * swapped symbol with an ID give that ID as the second trade ID.
     */
    protected String getTradeId2(PairLotSizeResult resultInfo, TradeSymbolInfo symbolInfo) {
        if(resultInfo != null && !DjHelper.isNullOrEmpty(resultInfo.tradeID2)) {
            return resultInfo.tradeID2;
        } else if(symbolInfo != null && !DjHelper.isNullOrEmpty(symbolInfo.getTradeID())) {
            return symbolInfo.getTradeID();
        }
        return "";
    }

    /**
     * Writes only non-empty IDs, so an ID the subclass already set on the entry stays when no
     * source has one.
     */
    protected void fillTradeIds(OrderEntry newOrder, PairLotSizeResult resultInfo, TradeSymbolInfo symbolInfo, TradeSymbolInfo symbolInfo2) {
        final String tradeId1 = getTradeId1(resultInfo, symbolInfo);
        if(!DjHelper.isNullOrEmpty(tradeId1)) {
            newOrder.tradeID = tradeId1;
        }
        final String tradeId2 = getTradeId2(resultInfo, symbolInfo2);
        if(!DjHelper.isNullOrEmpty(tradeId2)) {
            newOrder.tradeID2 = tradeId2;
        }
    }

    public String getOrderToken() {
        return mOrderToken;
    }

    public List<String> getOrderTokenList() {
        return mOrderTokenList;
    }

    /**
     * A given price type is returned unchanged. A null one is delegated to the TradeMode presenter
     * when there is one; otherwise a numeric price such as "12.5" gives PriceType.None, and a
     * non-numeric one leaves null.
     */
    protected PriceType resolveTradeType(String price, PriceType orderType) {
        PriceType result = orderType;
        if(orderType == null) {
            if(mOrderPresenter != null) {
                result = mOrderPresenter.resolvePriceType(orderType, price);
            } else if(TradeUtil.isNumeric(price)) {
                result = PriceType.None;
            }
        }
        return result;
    }

    /**
     * Sends the stored mOrderObj with a fresh CA check, then sends onOrderCancel to the listener
     * when the confirmation view is on and there is no account, the account has no CA, or the CA
     * is ready.
     */
    public void confirmOrder() {
        mIsSendOrderNew = sendOrderWithCert(mOrderObj, null, null, isCaReady(mTradeAccount));
        CertCenter.getInstance().getOperationCallback();

        TradeAccount tAccount = mTradeAccount;
        if ((tAccount == null || !tAccount.hasCA() || isCaReady(mTradeAccount))
                && mIsConfirmViewEnable) {
            notifyOrderCancelled();
        }

    }

    /**
     * After-hours orders (STK_AFTER) and any price type other than null or None keep their price
     * unset. Otherwise the text is parsed, so "25.3" gives 25.3, and non-numeric text throws
     * NumberFormatException.
     */
    protected void fillPrice(ProductType tt, PriceType orderType, OrderEntry orderObj, String price) {
        if ((tt != ProductType.STK_AFTER) && (orderType == null || orderType == PriceType.None)) {
            orderObj.price = Double.parseDouble(price);
        }
    }

    /**
     * Copies the trade date only when the check is on and a record exists; otherwise tdate keeps
     * whatever the entry already had.
     */
    protected void fillTDate(OrderEntry t_orderObj, TradeOrder tdateOrder) {
        if (isTradeDateRequired() && tdateOrder != null) {
            t_orderObj.tdate = tdateOrder.getOrderDate();
        }
    }

    /**
     * Same conditions as fillTDate; the record's order number becomes the session.
     */
    protected void fillSession(OrderEntry t_orderObj, TradeOrder tdateOrder) {
        if (isTradeDateRequired() && tdateOrder != null) {
            t_orderObj.session = tdateOrder.getOrderNo();
        }
    }

    /**
     * A null order is ignored; otherwise it replaces mTDate and is reported to the listener as a
     * one-element array.
     */
    protected void applyTDate(TradeOrder order) {
        if(order != null) {
            mTDate = order;
            if (mQueryNewOrderListener != null) {
                mQueryNewOrderListener.onTDateUpdated(new TradeOrder[]{order});
            }
        }
    }

    /**
     * Only what equal to 100 carrying a ViewResult is routed. Returning false lets the Handler
     * still run its own handleMessage.
     */
    @Override
    public boolean handleMessage(Message msg) {
        if(msg.what == 100 && msg.obj != null && msg.obj instanceof ViewResult) {
            handleViewResult((ViewResult) msg.obj);
        }
        return false;
    }

    /**
     * Handles an automated certificate result: the dialog is hidden on the calling thread, and the
     * rest runs on the main thread. Only NOERROR with CertSignature data goes on. If no CA existed
     * at send time, the callback's isNeedAutoSendOrder decides for the account's TSID, and with no
     * callback or account it sends. The order cookie is then fetched and, if nothing was sent yet,
     * sendOrderWithCert runs again with the result and the cookie.
     */
    protected void onCertResult(OrderEntry orderObj,
                                ICertOperationResult resultCookie,
                                boolean isCaExits) {
        hideProcessDialogIfEnabled();

        MainThread.post(new Runnable() {
            private void realRun() {
                if(resultCookie != null) {
                    if(resultCookie.resultCode() == ICertOperationResult.CertResultCode.NOERROR) {
                        boolean isSendDirectly = true;
                        if(!isCaExits) {
                            ICertOperationCallback callback = CertCenter.getInstance().getOperationCallback();
                            if(callback != null && mTradeAccount != null) {
                                String tsid = mTradeAccount.getTSID();
                                isSendDirectly = callback.isNeedAutoSendOrder(tsid);
                            }
                        }
                        if (isSendDirectly && resultCookie.resultData() instanceof CertSignature) {
                            CertSignature cookie = (CertSignature) resultCookie.resultData();
                            NewOrder order = new NewOrder();
                            // Copies the account and the entry into a NewOrder, because the cookie
                            // request signs that form of the order and not the OrderEntry.
                            TradeUtil.fillOrderFields(mTradeAccount, orderObj, order);

                            ICertOperationCallback tOpCb = CertCenter.getInstance().getOperationCallback();
                            if(tOpCb != null) {
                                tOpCb.getOrderNewCookie(mTradeAccount, order, cookie, null, new ICertOperationResultCallback() {
                                    @Override
                                    public void onComplete(TradeAccount tAccount, ICertOperationResult result) {
                                        if(result != null &&
                                                result.resultCode() == ICertOperationResult.CertResultCode.NOERROR &&
                                                !mIsSendOrderNew) {
                                            if(result.resultData() instanceof String) {
                                                String strCookie = (String) result.resultData();
                                                sendOrderWithCert(orderObj, resultCookie, strCookie, true);
                                            }
                                        }
                                    }
                                });

                            }

                        }
                    }
                }
            }

            @Override
            public void run() {
                realRun();
            }
        });

    }

    /**
     * Batch form of onCertResult: a null or empty list only hides the dialog. The auto-send check
     * runs before the result check, only the first entry is used to build the NewOrder for the
     * cookie, and the whole list is then sent again.
     */
    protected void onCertResultList(List<OrderEntry> orderObj,
                                    ICertOperationResult resultCookie,
                                    boolean isCaExits) {
        hideProcessDialogIfEnabled();

        if(orderObj != null && orderObj.size() > 0) {

            MainThread.post(new Runnable() {
                private void realRun() {

                    boolean isSendDirectly = true;
                    if(!isCaExits) {
                        ICertOperationCallback callback = CertCenter.getInstance().getOperationCallback();
                        if(callback != null && mTradeAccount != null) {
                            String tsid = mTradeAccount.getTSID();
                            isSendDirectly = callback.isNeedAutoSendOrder(tsid);
                        }
                    }
                    if(isSendDirectly) {
                        if (resultCookie != null &&
                                resultCookie.resultCode() == ICertOperationResult.CertResultCode.NOERROR &&
                                resultCookie.resultData() instanceof CertSignature) {
                            CertSignature cookie = (CertSignature) resultCookie.resultData();
                            NewOrder order = new NewOrder();
                            TradeUtil.fillOrderFields(mTradeAccount, orderObj.get(0), order);

                            ICertOperationCallback tOpCb = CertCenter.getInstance().getOperationCallback();
                            if(tOpCb != null) {
                                tOpCb.getOrderNewCookie(mTradeAccount, order, cookie, null, new ICertOperationResultCallback() {
                                    @Override
                                    public void onComplete(TradeAccount tAccount, ICertOperationResult result) {
                                        if(result != null &&
                                                result.resultCode() == ICertOperationResult.CertResultCode.NOERROR &&
                                                !mIsSendOrderNew) {
                                            if(result.resultData() instanceof String) {
                                                String strCookie = (String) result.resultData();
                                                sendOrdersWithCert(orderObj, mTradeAccount, resultCookie, strCookie, true);
                                            }

                                        }
                                    }
                                });
                            }
                        }
                    }
                }
                @Override
                public void run() {
                    realRun();
                }
            });
        }
    }

    /**
     * Checks CA readiness for the given account, not mTradeAccount, before starting a fresh batch
     * send.
     */
    public void sendOrders(List<OrderEntry> orderList, TradeAccount tradeAccount) {
        sendOrdersWithCert(orderList, tradeAccount, null, null, isCaReady(tradeAccount));
    }

    /**
     * Replaces mTradeAccount with the given account even when it is null, so later single orders
     * use it. Unlike the single path, trade IDs are not filled and the pending dialog is not
     * started. mIsSendOrderNew is always overwritten, with false when the inputs are missing.
     */
    public void sendOrdersWithCert(final List<OrderEntry> orderList,
                                   final TradeAccount tradeAccount,
                                   final ICertOperationResult preGetCookie,
                                   final String preGetCookieStr,
                                   final boolean isCAExists) {
        boolean isSendOrder = false;
        List<String> t_orderTokenList = null;
        mTradeAccount = tradeAccount;
        if (tradeAccount != null && orderList != null && orderList.size() > 0) {
            NewOrderHandler.ResultListener t_listener = (mOnNewOrderResultListener != null) ? mOnNewOrderResultListener : this;
            if(preGetCookie == null) {
                // result have token list and isSendOrder
                Pair2<List<String>, Boolean> stringSendOrderPair = mOrderPresenter.certifyOrders(orderList, isTradeDateRequired(), tradeAccount, new ICertFlowCallback() {
                    List<OrderEntry> mOrderEntryList = orderList;

                    @Override
                    public void onAutomationCertFlowNotify(ICertOperationResult certResult) {
                        onCertResultList(mOrderEntryList, certResult, isCAExists);
                    }

                    @Override
                    public void onCertFlowNotify(ICertProvider certProvider, CertFlowContext context) {
                        onCertFlowSuccessList(mOrderEntryList, certProvider, context);
                    }

                    @Override
                    public void onCertFlowError(CertFlowContext context, ICertOperationResult result) {
                        onNewOrderError(result);
                    }

                    @Override
                    public void onCertFlowCancel() {
                        notifyOrderCancelled();
                    }
                }, t_listener);
                isSendOrder = stringSendOrderPair.second;
                t_orderTokenList = stringSendOrderPair.first;
            } else {
                // Reuses the earlier certificate result and cookie string from onCertResultList's
                // second round; the callback routing matches the fresh path.
                Pair2<List<String>, Boolean> stringSendOrderPair = mOrderPresenter.certifyOrders(orderList, isTradeDateRequired(), tradeAccount, new ICertFlowCallback() {
                    List<OrderEntry> mOrderEntryList = orderList;

                    @Override
                    public void onAutomationCertFlowNotify(ICertOperationResult certResult) {
                        onCertResultList(mOrderEntryList, certResult, isCAExists);
                    }

                    @Override
                    public void onCertFlowNotify(ICertProvider certProvider, CertFlowContext context) {
                        onCertFlowSuccessList(mOrderEntryList, certProvider, context);
                    }

                    @Override
                    public void onCertFlowError(CertFlowContext context, ICertOperationResult result) {
                        onNewOrderError(result);
                    }

                    @Override
                    public void onCertFlowCancel() {
                        notifyOrderCancelled();
                    }
                }, new Pair2<>(preGetCookie, preGetCookieStr), t_listener);
                isSendOrder = stringSendOrderPair.second;
                t_orderTokenList = stringSendOrderPair.first;
            }
            // The token list is replaced only when an account and a non-empty list were given,
            // even if certifyOrders reported nothing sent.
            mOrderTokenList = t_orderTokenList;
        }
        mIsSendOrderNew = isSendOrder;
        if (isSendOrder) {
            if (mQueryNewOrderListener != null) {
                mQueryNewOrderListener.onOrderSubmitted();
            }
        }
    }

    /**
     * With the confirmation view off, the listener never gets onProcessDismiss from the
     * certificate callbacks.
     */
    protected void hideProcessDialogIfEnabled() {
        if(mIsConfirmViewEnable) {
            if (mQueryNewOrderListener != null) {
                mQueryNewOrderListener.onProcessDismiss();
            }
        }
    }

    /**
     * Every error and cancel path ends here.
     */
    protected void notifyOrderCancelled() {
        if (mQueryNewOrderListener != null) {
            mQueryNewOrderListener.onOrderCancel();
        }
    }

    /**
     * Hides the dialog, logs the code and message only when a result is given, and always notifies
     * the cancel.
     */
    protected void onNewOrderError(ICertOperationResult result) {
        hideProcessDialogIfEnabled();
        if(result != null) {
            logger.error("TRACE_NEWORDER_STATE, onNewOrderError, errorCode={}, errorMsg={}", result.resultCode(), result.resultMsg());
        }
        notifyOrderCancelled();
    }

    /**
     * Only a SUCCESS status can send, and only when a callback and an account exist and
     * isNeedAutoSendOrder allows it. The send is skipped if something already went out. Any other
     * status hides the dialog and sends no cancel notice.
     */
    protected void onCertFlowSuccess(OrderEntry orderObj,
                                     ICertProvider certProvider,
                                     CertFlowContext context) {
        hideProcessDialogIfEnabled();
        if (context.status == CertFlowContext.FlowStatus.SUCCESS) {
            ICertOperationCallback callback = CertCenter.getInstance().getOperationCallback();
            if(callback != null && mTradeAccount != null) {
                boolean isSendAllowed = callback.isNeedAutoSendOrder(mTradeAccount.getTSID());
                if (isSendAllowed && !mIsSendOrderNew) {
                    sendOrderWithCert(orderObj, null, null, true);
                }
            }
        }

    }

    /**
     * Batch form of onCertFlowSuccess, sending the same list again through sendOrdersWithCert with
     * mTradeAccount.
     */
    protected void onCertFlowSuccessList(List<OrderEntry> orderObj,
                                     ICertProvider certProvider,
                                     CertFlowContext context) {
        hideProcessDialogIfEnabled();
        if (context.status == CertFlowContext.FlowStatus.SUCCESS) {
            ICertOperationCallback callback = CertCenter.getInstance().getOperationCallback();
            if(callback != null && mTradeAccount != null) {
                boolean isSendAllowed = callback.isNeedAutoSendOrder(mTradeAccount.getTSID());
                if (isSendAllowed && !mIsSendOrderNew) {
                    sendOrdersWithCert(orderObj, mTradeAccount, null, null, true);
                }
            }
        }

    }

    /**
     * This method and the ones after it forward straight to the dialog helper, so owners can
     * configure and drive the pending dialog that a successful single send opens.
     */
    public void setProcessDialogShown(boolean isEnabled) {
        mQueryNewOrderProcessDialogHelper.setNeedSendOrderPending(isEnabled);
    }

    public void setProcessDialogCancelable(boolean isCancelable) {
        mQueryNewOrderProcessDialogHelper.setEnableSendOrderDialog(isCancelable);
    }

    public void setProcessDialogFlag(boolean isShowing) {
        mQueryNewOrderProcessDialogHelper.showSendOrderPending(isShowing);
    }

    public void setProcessDialogLoading(boolean isLoading) {
        mQueryNewOrderProcessDialogHelper.updateSendOrderPendingDialog(isLoading);
    }

    public void hideProcessDialog() {
        mQueryNewOrderProcessDialogHelper.showOrderSuccess();
    }

    public void setProcessDialogMessage(String title, String message) {
        mQueryNewOrderProcessDialogHelper.showSendOrderFailDialog(title, message);
    }

    public void resetProcessDialog() {
        mQueryNewOrderProcessDialogHelper.cancelNewOrderDialogStateTask();
    }

    /**
     * Returns the helper's isSendOrderPendingFinished value as it is.
     */
    public boolean isProcessDialogShowing() {
        return mQueryNewOrderProcessDialogHelper.isSendOrderPendingFinished();
    }

    public boolean isProcessDialogEnabled() {
        return mQueryNewOrderProcessDialogHelper.isSendOrderPendingDelayDialogShow();
    }

    /**
     * Default result handling when no other listener is set. It only logs and changes no state or
     * UI. status must be non-null, since its state is read for the first log line. Nothing past
     * that line runs until this presenter holds a token, and details are logged only for a
     * successful result whose token matches.
     */
    @Override
    public void onResult3(String gateToken, boolean isSuccess, OrderResponse status, boolean reserveInfo) {
        logger.debug("TRACE_NEWORDER_STATE, onNewOrderResult, token={}, mOrderToken={}, status={}, status.state={}",
                gateToken,
                mOrderToken,
                status,
                status.state);
        if (DjHelper.isNullOrEmpty(mOrderToken)) {
            return;
        }


        if (isSuccess) {
            if (mOrderToken.equals(gateToken)) {
                if (status.state == OrderState.OK) {
                    logger.debug("TRACE_NEWORDER_STATE, onNewOrderResult, send NewOrder SUCCESS!!! dispNo={}, stateMsg={}, isPreOrder={}",
                            status.dispNo,
                            status.stateMsg,
                            status.isPreOrder);
                } else if (status.state == OrderState.Error) {
                    logger.debug("TRACE_NEWORDER_STATE, onNewOrderResult, ERROR, errorCode={}, errorMsg={}",
                            status.error.getCode(),
                            status.error.getName()
                    );
                }
            }
        }
    }

    /**
     * Log only; the listener gets no cancel or error callback from here.
     */
    @Override
    public void onError(NamedItem error) {
        logger.error("TRACE_NEWORDER_STATE, onNewOrderError, errorCode={}, errorMsg={}",
                error.getCode(),
                error.getName()
        );
    }
}
