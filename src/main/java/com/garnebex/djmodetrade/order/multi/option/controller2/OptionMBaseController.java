/*
 * Drives a two-leg option order tab: it turns a chosen pair of option legs into symbol info, live
 * quotes, trade ids and a cost estimate, and finally into a paired order. A selection arrives
 * through onSymbolFilter and is reordered to suit its strategy. changeSymbolData then resolves
 * each leg's quote id, and the pair becomes current once neither leg has one left. After that,
 * onSymbolInfoReady, onEvent, onLotSizeResult and onStrResult fill mSymbolInfo1/2,
 * mTradePriceItem1/2, mTradeIDResult and the cost view. Per-leg dirty flags record what must be
 * fetched again, and most requests run only while the tab is visible, so onVisible acts on flags
 * set while hidden. Buy and sell clicks go through validateAndSend and submitOrder, which check
 * trade date, trade ids, quantity and price before either showing the confirm view or placing the
 * order.
 */
package com.garnebex.djmodetrade.order.multi.option.controller2;

import android.content.Context;
import android.view.Gravity;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.ResultCallback;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.callback.SymbolFilterListener;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.symbolselect.state.Strategy;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.MultiOptionSelector;
import com.garnebex.djcoreview.trade.symbolselect.widget.option.multi.OptionType;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.base.OrderPriceValidator;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderSubPresenter;
import com.garnebex.djmodetrade.order.multi.AccountSubPresenter;
import com.garnebex.djmodetrade.order.multi.TradeInfoController2;
import com.garnebex.djmodetrade.order.m.future.TradeOrderFutureView;

import price.step.PriceLimitCalculator;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OptionMBaseController
        extends AbsTradeOrderSubPresenter
        implements EventReceiver, SymbolInfoCallback,
        TradeService.TradeCallback, ResultCallback,
        TradeRefreshListener,
        SymbolFilterListener,
        TradeOrderConfirmView.ConfirmViewActionListener,
        TradeOrderFutureView.CondTypeChangeListener, TradeOrderFutureView.LimitPriceClickListener,
        TradeOrderFutureView.OrderTypeChangeListener, AbsTradeOrderView2.AccountChangeListener,
        AbsTradeOrderView2.FunctionClickListener, AbsTradeOrderView2.PriceChangeListener,
        AbsTradeOrderView2.QtyChangeListener,
        AbsTradeOrderView2.SymbolSelectClickListener {


    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Prefix passed as the first argument to the log lines, set to the runtime class's simple name
     * so subclasses log under their own name.
     */
    protected String TAG = this.getClass().getSimpleName();
    protected boolean mIsSearchVisible = false;

    // *********************************************
    // Symbol/Settle/TradePrice data members
    protected SymbolSelection mOptionMSymbolData;
    /**
     * Symbol info for the first leg, stored by onSymbolInfoReady when the reply's id matches
     * mFirstSymbolID; both leg infos must be non-null before quotes, trade ids or orders are
     * requested.
     */
    protected TradeSymbolInfo mSymbolInfo1;
    protected TradeSymbolInfo mSymbolInfo2;
    /**
     * Latest quote for the first leg from the shared price query; cleared by releaseTradePrice,
     * resetAllState and onReconnect, and refilled from requestTradePriceData or onEvent.
     */
    protected QuoteFields mTradePriceItem1;
    protected QuoteFields mTradePriceItem2;

    /**
     * Per-leg flags meaning symbol info must be fetched again; they start true and are cleared
     * only when the matching reply reaches onSymbolInfoReady.
     */
    protected boolean isSymbolInfo1DataDirty = true;
    protected boolean isSymbolInfo2DataDirty = true;
    /**
     * Per-leg quote flags; updateTradePriceView clears both together, and only after both quotes
     * report ready.
     */
    protected boolean isTradePriceData1Dirty = true;
    protected boolean isTradePriceData2Dirty = true;

    /**
     * Symbol infos collected while a pending selection's quote ids are resolved; buildOptionSymbol
     * pairs the freshly arrived one with the other leg's stored one.
     */
    protected SymbolInfo mRequestSymbolInfo1;
    protected SymbolInfo mRequestSymbolInfo2;
    /**
     * Quote id awaited for the first leg during resolution; empty means nothing is awaited, and
     * onSymbolInfoReady compares incoming ids against it before any normal per-leg handling.
     */
    protected String mSymbolQuoteID;
    protected String mSymbolQuoteID2;
    /**
     * Selection being resolved in changeSymbolData; buildOptionSymbol copies its contract,
     * strategy and per-leg fields into the rebuilt selection.
     */
    protected SymbolSelection mTmpOptionMSymbolData;

    /**
     * Handler for symbol display, rebuilt on every onReset; also used to clear the symbol and to
     * build the pair's display text for the confirm view.
     */
    protected OptionSymbolInfoHandler mSymbolSelectHandler;
    /**
     * Handler of the most recent send, kept so onCancelOrder can cancel it; onConnectionStatus
     * drops it.
     */
    protected NewOrderHandler mNewOrderHandler;

    public OptionMBaseController(Context context, TradeOrderOptionView2 view,
                                 AbsTradeOrderMultiSubView2 tabView,
                                 AbsTradeOrderController2 parentController) {
        super(context, view, tabView, parentController);
        mView.setOnAccountChangeListener(this);
        // The starting time-in-force is the current account's default for the OptionM product
        // type; onVisible and onClearOrder may later change what the parent view shows.
        mCondType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.OptionM);

        // Registers with the quantity limit source so onEvent receives its QtyItem updates;
        // unregister removes the same callback, so the two calls must stay paired.
        mTradeQtyLimitEntry.addCallback(this);
    }

    @Override
    protected void onInit() {
        // Wires the view's symbol, tab, quantity, price and limit-price listeners to this
        // controller; the handlers those listeners rely on are built separately in onReset.
        mView.setOnSelectSymbolClickListener(this);
        mView.setOnTabTypeChangeListener(this);
        mView.setOnQtyChangeListener(this);
        mView.setOnPriceChangeListener(this);
        mView.setOnLimitPriceClickListener(this);
    }

    @Override
    protected void onReset() {
        // Each reset builds fresh symbol, quantity, price and info handlers for the OptionM
        // product, all bound to the same view, so any state held by the previous handlers is
        // dropped.
        mSymbolSelectHandler = new OptionSymbolInfoHandler(mContext, mView, false, com.garnebex.djcore.data.trade.ProductType.OptionM);
        mSymbolSelectHandler.refresh();
        mQtyHandler = new AccountSubPresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.OptionM);
        // Quantity limits are looked up under the F_OPTION trade type, the same type used when
        // orders are built and validated.
        mQtyHandler.setCurrentTT(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION);
        mQtyHandler.refreshQtyLimit();


        mPriceHandler = new OptionPriceRoundHandler(mContext, mView, com.garnebex.djcore.data.trade.ProductType.OptionM);
        mPriceHandler.refreshPrice();
        mInfoHandler = new TradeInfoController2(mContext, mView, com.garnebex.djcore.data.trade.ProductType.OptionM);
        mInfoHandler.reset();

        // The view's quantity and price pickers call straight into the new handlers, so this
        // wiring must follow their creation above.
        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceSelectClickListener(mPriceHandler);
    }

    @Override
    protected void onRefresh() {
        refreshAccountState();
    }

    @Override
    public void unregister() {
        // Base unregistration runs first; the quantity limit callback added in the constructor is
        // removed afterwards.
        super.unregister();
        mTradeQtyLimitEntry.removeCallback(this);
    }

    /**
     * Builds a placeholder TradeSymbolInfo from a bare id: the normalized base id fills both name
     * slots, the numeric fields are zero, and the exchange code is the parsed exchange's id, or 0
     * when the id yields no exchange.
     */
    protected SymbolInfo buildSymbolInfo(String symbolId) {


        int exchangeCode = 0;

        // parseExchange is called once to test for null and once to read the id; with no exchange
        // the code stays 0.
        if (SymbolId.parseExchange(symbolId, false) != null)
            exchangeCode = SymbolId.parseExchange(symbolId, false).getID();
        SymbolInfo info =
                new TradeSymbolInfo(symbolId, SymbolId.normalizeBaseId(symbolId),
                        SymbolId.normalizeBaseId(symbolId), 0, 0, 0, exchangeCode);
        return info;


    }

    /**
     * Resolves a selection leg by leg before applying it. If the first leg has a non-empty mNID1
     * or mQuoteID1, that id is requested and the method returns; onSymbolInfoReady later rebuilds
     * the selection and calls back in. The second leg is handled the same way. Only when neither
     * leg has a quote id left does the selection become current, after the old one has been reset.
     */
    protected void changeSymbolData(SymbolSelection tmpOptionMSymbolData) {
        // The second leg's placeholder info is built up front, since buildOptionSymbol needs it
        // when the first leg's real info arrives.
        mRequestSymbolInfo2 = buildSymbolInfo(tmpOptionMSymbolData.mSecondSymbolID);
        mTmpOptionMSymbolData = tmpOptionMSymbolData;
        // reset quote ids
        mSymbolQuoteID = "";
        // Clearing both awaited ids first means a reply for an earlier resolution no longer
        // matches in onSymbolInfoReady.
        mSymbolQuoteID2 = "";

        // *********************************************
        // Resolve the quote id of the first symbol, then of the second one
        if (!DjHelper.isNullOrEmpty(tmpOptionMSymbolData.mNID1))
            mSymbolQuoteID = tmpOptionMSymbolData.mNID1;
        else if (!DjHelper.isNullOrEmpty(tmpOptionMSymbolData.mQuoteID1))
            mSymbolQuoteID = tmpOptionMSymbolData.mQuoteID1;
        // mNID1 takes priority over mQuoteID1: with mNID1 empty and mQuoteID1 set, the latter is
        // requested.
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
            requestSymbolInfo(mSymbolQuoteID);
        } else {

            if (!DjHelper.isNullOrEmpty(tmpOptionMSymbolData.mNID2))
                mSymbolQuoteID2 = tmpOptionMSymbolData.mNID2;
            else if (!DjHelper.isNullOrEmpty(tmpOptionMSymbolData.mQuoteID2))
                mSymbolQuoteID2 = tmpOptionMSymbolData.mQuoteID2;
            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2)) {
                requestSymbolInfo(mSymbolQuoteID2);
            } else {

                // The previous selection is captured before resetSymbolSelection, because
                // resetAllState nulls mOptionMSymbolData and the old leg ids are still needed to
                // release old quotes below.
                SymbolSelection preOptionMSymbolData = mOptionMSymbolData;

                logger.debug("{}, trace disconnect, changeSymbolData, priceType={}, mPrice={}, isPriceNum={}, mIsDisconnect={}",
                        TAG,
                        mPriceType,
                        mView.getCurrentPrice(),
                        TradeUtil.isNumeric(mView.getCurrentPrice()),
                        mIsDisconnect);
                mPriceHandler.updatePriceLimit();
                // After a disconnect the price limits are refreshed again when the on-screen price
                // is numeric, and the flag is cleared so this happens once per disconnect.
                if (mIsDisconnect) {
                    if (TradeUtil.isNumeric(mView.getCurrentPrice()))
                        mPriceHandler.updatePriceLimit();

                    mIsDisconnect = false;
                }

                // Reset must run while mOptionMSymbolData still holds the old selection, because
                // resetSymbolSelection and resetAllState do nothing when it is null.
                resetSymbolSelection();

                mOptionMSymbolData = tmpOptionMSymbolData;

                logger.debug("{}, changeOptionMSymbolData, {} symbol1={} {} {} {} {}, mTradePriceItem1={}, mSymbol2={} {} {} {} {}, mTradePriceItem2={}, strategy={}",
                        TAG,
                        tmpOptionMSymbolData.mCtrName,
                        mOptionMSymbolData.mFirstSymbolID,
                        mOptionMSymbolData.mFirstBS,
                        mOptionMSymbolData.mFirstMonth,
                        mOptionMSymbolData.mFirstExercise,
                        mOptionMSymbolData.mFirstCPType,
                        mTradePriceItem1,
                        mOptionMSymbolData.mSecondSymbolID,
                        mOptionMSymbolData.mSecondBS,
                        mOptionMSymbolData.mSecondMonth,
                        mOptionMSymbolData.mSecondExercise,
                        mOptionMSymbolData.mSecondCPType,
                        mTradePriceItem2,
                        mOptionMSymbolData.mStrategy);


                // The quantity handler keys on the first leg only, while the tab side follows the
                // second leg's buy or sell side.
                mView.setSymbols(tmpOptionMSymbolData.mFirstSymbolID, tmpOptionMSymbolData.mSecondSymbolID);
                mQtyHandler.setSymbolData(tmpOptionMSymbolData.mFirstSymbolID);
                setTabType(tmpOptionMSymbolData.mSecondBS);
                mInfoHandler.setOrderType(mOrderType);
                mInfoHandler.updateInfoGroupLayout();

                // With trade-date references enabled, the trade date is prepared against the first
                // leg's id for the current account.
                if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
                    prepareOrder(mCurrentAccount,
                            mCurrentAccount.getTSID(),
                            com.garnebex.djcore.data.trade.ProductType.OptionM,
                            com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                            mOptionMSymbolData.mFirstSymbolID);
                }

                // init data dirty status
                isTradePriceDataDirty = true;
                // Marking prices dirty forces the next requestTradePriceData to query both legs
                // and makes the price picker refresh.
                mIsPriceSelectNeedUpdate = true;

                // releaseTradePrice clears a cached quote only when its symbol id matches, so
                // releasing the old leg ids leaves any quotes for the new legs alone.
                if (preOptionMSymbolData != null) {
                    // release pre-symbol data
                    releaseTradePrice(preOptionMSymbolData.mFirstSymbolID);
                    releaseTradePrice(preOptionMSymbolData.mSecondSymbolID);
                }
                // notify parent controller of the product change
                mParentController.resetFieldsForAction(EventType.CHANGE_PRODUCT);
                // request symbol info
                requestSymbolInfoIfDirty(true);
                // Symbol infos for both legs are requested with dirty flags forced, and the
                // account state is refreshed last.
                refreshAccountState();

            }
        }


    }

    protected void setTabType(OrderSide tabType) {
        // The parent switches to multi-leg mode with this side before the tab itself is selected.
        mParentView.updateOrderMode(AbsTradeOrderMultiView2.OrderMode.MULTI, tabType);
        mParentView.setTabType(tabType);
    }

    /**
     * Enables the parent's buy and sell buttons only when an account, both legs' symbol infos, a
     * non-empty price and a non-empty quantity are all present; otherwise they are disabled. The
     * current tab type is passed either way so the parent keeps its side.
     */
    protected void checkBuySellButtonState() {
        logger.debug("{}, checkBuySellButtonState, mCurrentAccount={}, mSymbolInfo1={}, mSymbolInfo2={}, mPrice={}, mIsPriceUpdate={}, mIsPriceSelectNeedUpdate={}, qty={}",
                TAG,
                mCurrentAccount,
                mSymbolInfo1,
                mSymbolInfo2,
                mView.getCurrentPrice(),
                mIsPriceUpdate,
                mIsPriceSelectNeedUpdate,
                mView.getCurrentQty());
        if (mCurrentAccount != null
                && mSymbolInfo1 != null
                && mSymbolInfo2 != null
                && !DjHelper.isNullOrEmpty(mView.getCurrentPrice())
                && !DjHelper.isNullOrEmpty(mView.getCurrentQty())) {
                logger.debug("{}, checkBuySellButtonState, true, mTabType={}, qty={}",
                        TAG,
                        mView.getTabType(),
                        mView.getCurrentQty());
            mParentView.updateView(true, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.MULTI);
        } else {
            logger.debug("{}, checkBuySellButtonState, false, mTabType={}, qty={}",
                    TAG,
                    mView.getTabType(),
                    mView.getCurrentQty());
            mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.MULTI);
        }
    }

    @Override
    public void onSymbolSelected(Object data) {

        // Any symbol pick reported by the view opens the search rather than applying the passed
        // data.
        onSymbolSelectClick();
    }

    public void onSymbolSelectClick() {

        openSymbolSearch();
    }

    private void openSymbolSearch() {

        // The search opens at the current selection's list id, or an empty id when nothing is
        // selected. It is sent only when exactly one receiver is registered under the search key,
        // so with none or several nothing happens. This controller is passed as the listener, so
        // the chosen pair returns through onSymbolFilter.
        String cid = (null != mOptionMSymbolData) ? mOptionMSymbolData.mListID : "";
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_FO_OPEN_SEARCH");
        if (receivers.size() == 1) {
            ((TradeDataCallback) receivers.get(0)).notifyResult(this,
                    com.garnebex.djcore.data.trade.ProductType.OptionM,
                    this,
                    this,
                    cid,
                    null,
                    null);
        }
    }

    @Override
    public boolean isOrderAllowed() {
        // Returns true only when a confirm view was visible, closing it on the way; otherwise
        // returns false.
        if (isConfirmViewVisible()) {
            closeConfirmView();

            return true;
        }
        return false;
    }


    //**********************************
    // Abstract implementation
    //**********************************

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        if (isVisible)
            onVisible();
        else
            onInvisible();
    }

    /**
     * Catch-up run when the tab becomes visible: account, order type and condition display,
     * quantity limits, then, if a selection exists, trade date, quantity setup, status, prices,
     * symbol infos, trade id and cost. Requests skipped while hidden are issued here because their
     * dirty flags stayed set.
     */
    private void onVisible() {
        // *********************************************
        // Update account state
        if (getCurrentAccount() != null) {
            // Account choice falls back in order: the current account; a future-type account from
            // the parent when the view's account is not a future account; the no-account state;
            // otherwise the view's own account is adopted through onAccountCheckedChanged without
            // notifying others.
            mView.setSelectAccount(getCurrentAccount());
        } else if (!containsAccountSymbol(com.garnebex.djcore.data.account.AccountType.Future,
                mView.getTradeAccount())) {
            TradeAccount tmpAccount = mParentController.getAccountByType(com.garnebex.djcore.data.account.AccountType.Future);
            if (tmpAccount != null) {
                mView.setSelectAccount(tmpAccount);
            } else {
                // clear all input
                mView.showNoAccount();
            }
        } else {
            onAccountCheckedChanged(false);
        }

        // *********************************************
        // Order Type/Cond Type
        //

        mTradeQtyLimitEntry.setAccount(mCurrentAccount);


        logger.debug("{}, onVisible, mOrderType={}, mCondType={}", TAG, mOrderType, mCondType);
        // set order type
        mParentView.showQuote(mOrderType);
        // set cond type
        if (TradeUtil.isTradeSettingEnabled()) {
            // get default cond
            TimeInForce condType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Option);
            // With trade settings enabled, the condition shown is the account's default for the
            // Option product type; otherwise the stored mCondType is shown.
            mParentView.updateCondition(condType);
        } else {
            mParentView.updateCondition(mCondType);
        }
        // check buy sell button state
        checkBuySellButtonState();

        // *********************************************
        // Qty Handler
        //
        mQtyHandler.clearCache();

        // The quantity rules are switched to OptionM before the handler is initialised with the
        // first leg.
        QtyRuleCenter.setTradeType(com.garnebex.djcore.data.trade.ProductType.OptionM);

        if (mOptionMSymbolData != null) {

            if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
                prepareOrder(mCurrentAccount,
                        mCurrentAccount.getTSID(),
                        com.garnebex.djcore.data.trade.ProductType.OptionM,
                        com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                        mOptionMSymbolData.mFirstSymbolID);
            }

            // The first leg's stock detail, when its info is loaded, drives the quantity limit
            // lookup; without symbol info a null detail is passed. The default quantity text is
            // the handler's lot size.
            StockDetail stockDetail = null;
            if (mSymbolInfo1 != null)
                stockDetail = mSymbolInfo1.getDetail();
            // update qty holding data

            QtyItem tmpQtyItem = mTradeQtyLimitEntry.getQtyLimit(
                    ProductType.F_OPTION,
                    stockDetail);
            String tmpQty = String.valueOf(mQtyHandler.getLotSize());

            mQtyHandler.initTrade(
                    com.garnebex.djcore.data.trade.ProductType.OptionM,
                    mOptionMSymbolData.mFirstSymbolID,
                    com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                    stockDetail, tmpQtyItem, tmpQty);

            // Status here comes from mTradePriceItem, a field separate from the per-leg items;
            // when it is null, the first leg's status is cleared.
            if (mTradePriceItem != null) {
                forwardStatusUpdate(true,
                        mOptionMSymbolData.mFirstSymbolID,
                        mTradePriceItem.mSettle,
                        mTradePriceItem.mState,
                        mTradePriceItem.mSymbolStatus);
            } else {
                forwardStatusUpdate(false, mOptionMSymbolData.mFirstSymbolID, null, null, null);
            }

            // An invalid on-screen price restarts the limit-price flow, which forces a fresh quote
            // request; a valid price only requests quotes still marked dirty.
            if (!mView.isValidPrice(mView.getCurrentPrice())) {
                mPriceHandler.resetPrice();
                onLimitPriceClick();
            } else {
                requestTradePrices(false);
            }

            updateTradePriceView();

            requestSymbolInfoIfDirty(false);
            requestTradeIdIfDirty(false);

            refreshCost(false);
        }
    }

    private void onInvisible() {

        // Hiding drops both leg quotes and the price subscription and marks both legs dirty, so
        // onVisible queries them again; the symbol status is cleared for the first leg.
        if (mOptionMSymbolData != null) {
            releaseTradePrice(mOptionMSymbolData.mFirstSymbolID);
            releaseTradePrice(mOptionMSymbolData.mSecondSymbolID);
            releaseTradePriceEntry();
            isTradePriceData1Dirty = true;
            isTradePriceData2Dirty = true;
            // clear symbol status
            forwardStatusUpdate(false, mOptionMSymbolData.mFirstSymbolID, null, null, null);
        }

    }

    @Override
    public void onAccountCheckedChanged(boolean b) {
        // Acts only when the view's account differs from the current one. With b true, other
        // listeners are told before the switch. The new account goes to the quantity limit source,
        // the base class and the parent view; with a selection, trade date, cost and trade id are
        // requested again because they depend on the account.
        TradeAccount selectAccount = mView.getTradeAccount();

        if (selectAccount != mCurrentAccount) {
            if (b) {
                notifyAccountChanged(selectAccount,false);
            }

            mCurrentAccount = selectAccount;
            mTradeQtyLimitEntry.setAccount(selectAccount);
            setCurrentAccount(mCurrentAccount);
            refreshAccountState();
            if (mOptionMSymbolData != null) {

                if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
                    prepareOrder(mCurrentAccount,
                            mCurrentAccount.getTSID(),
                            com.garnebex.djcore.data.trade.ProductType.OptionM,
                            com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                            mOptionMSymbolData.mFirstSymbolID);
                }
                // update cost
                refreshCost(true);
                requestTradeIdIfDirty(true);
            }
            checkBuySellButtonState();

            mParentView.setSelectAccount(selectAccount);
        }
    }

    @Override
    protected void onAccountSelected() {

        // Re-enables input for a usable account, refreshes the symbol display if a handler exists,
        // calls setQtyEnabled(false), hides the info progress and rechecks the buttons.
        mView.enableView();
        if (mSymbolSelectHandler != null)
            mSymbolSelectHandler.refreshView();
        if (mQtyHandler != null)
            mQtyHandler.setQtyEnabled(false);
        mView.setInfoProgressVisible(false);
        checkBuySellButtonState();
    }

    @Override
    protected void onAccountEmpty() {

        mView.disableView();
    }

    @Override
    public void onPriceTypeChanged(PriceType priceType) {

        if (priceType != null) {
            // A None type with a pending condition reset forces IOC before the reset flag is
            // cleared below.
            if ((priceType == PriceType.None) && (mParentView.isResetCond())) {
                mParentView.updateConditionWithReset(TimeInForce.IOC, true);
            }
            mParentView.resetCond();

            // LIMIT only marks the price for refresh from quotes. Other non-None types take effect
            // only when they differ from the stored type; then the on-screen price is kept in the
            // handler and cost is recalculated. None always stores the type and recalculates cost.
            // A null type clears the info panel without a cost request.
            if (priceType != PriceType.None) {
                if (priceType == PriceType.LIMIT) {
                    mPriceType = priceType;
                    mIsPriceUpdate = true;
                } else {
                    if (mPriceType != priceType) {
                        mPriceType = priceType;
                        mPriceHandler.setCurrentPriceValue(mView.getCurrentPrice());
                        refreshCost(true);
                    }
                }
            } else {
                mPriceType = priceType;
                refreshCost(true);
            }

        } else {
            mPriceType = priceType;
            mIsPriceUpdate = false;
            clearInfoHandler();
        }
        checkBuySellButtonState();
    }

    @Override
    public void onQtyChanged() {
        // An empty quantity clears the info panel; any other text, including a null return,
        // triggers a cost refresh.
        if (mView.getCurrentQty() != null && mView.getCurrentQty().length() == 0) {
            clearInfoHandler();
        } else {
            refreshCost(true);
        }
        checkBuySellButtonState();
    }

    @Override
    public void onOrderTypeChanged(AccountType orderType) {
        // Repeating the current order type does nothing, and a hidden tab only stores the new
        // type, leaving view updates for later.
        if (mOrderType != orderType) {
            mOrderType = orderType;
            if (isVisible()) {
                updateOrderTypeState(mOrderType);
                refreshCost(true);
            }
        }
    }

    protected void updateOrderTypeState(AccountType orderType) {
        if (isVisible()) {
            // Quantity input is enabled only while the field is empty; the info group is laid out
            // for the new order type and cost is refreshed once more.
            if (mView.getCurrentQty().length() == 0) {
                mQtyHandler.setQtyEnabled(true);
            } else {
                mQtyHandler.setQtyEnabled(false);
            }
            updateTradePriceView();
            mInfoHandler.setOrderType(orderType);
            mInfoHandler.updateInfoGroupLayout();
            refreshCost(true);
        }
    }

    @Override
    public void onTabTypeSelected(OrderSide tabType) {
        logger.debug("{}, onTabTypeChanged, tabType={}", TAG, tabType);
        checkBuySellButtonState();
    }

    //**********************************
    // LimitPriceClickListener
    //**********************************

    @Override
    public void onLimitPriceClick() {
        // Switching to limit price clears the price, lets quotes overwrite it and forces both legs
        // to be queried, so the spread price is filled once both quotes are ready.
        mPriceHandler.resetPrice();
        mIsPriceSelectNeedUpdate = true;
        mPriceType = PriceType.LIMIT;
        setUpdatePrice(true);
        requestTradePrices(true);
    }

    //**************************************
    // Common implementation
    //**************************************

    protected void requestSymbolInfoIfDirty(boolean isDirty) {
        // Dirty flags are set even when the tab is hidden; the request itself waits for
        // visibility, and onVisible picks it up.
        if (isDirty) {
            isSymbolInfo1DataDirty = true;
            isSymbolInfo2DataDirty = true;
        }
        if (isVisible())
            requestSymbolInfos();
    }

    // request stock symbol info
    private void requestSymbolInfos() {
        logger.debug("{}, requestSymbolInfo, isSymbolInfo1DataDirty={}, isSymbolInfo2DataDirty={}, mOptionMSymbolData={}",
                TAG,
                isSymbolInfo1DataDirty,
                isSymbolInfo2DataDirty,
                mOptionMSymbolData);
        // Only legs still marked dirty are requested, and only when a selection exists; flags are
        // cleared in onSymbolInfoReady, not here, so a lost reply leaves them set.
        if (isSymbolInfo1DataDirty || isSymbolInfo2DataDirty) {
            if (mOptionMSymbolData != null) {
                if (isSymbolInfo1DataDirty) {
                    logger.debug("{}, requestSymbolInfo, symbolID1={}", TAG, mOptionMSymbolData.mFirstSymbolID);
                    requestSymbolInfo(mOptionMSymbolData.mFirstSymbolID);
                }
                if (isSymbolInfo2DataDirty) {
                    logger.debug("{}, requestSymbolInfo, symbolID2={}", TAG, mOptionMSymbolData.mSecondSymbolID);
                    requestSymbolInfo(mOptionMSymbolData.mSecondSymbolID);
                }
            }
        }
    }

    protected void requestSymbolInfo(String symbolId) {
        if (!DjHelper.isNullOrEmpty(symbolId)) {
            // Empty ids are ignored; the wrapper singleton is fetched lazily, and replies come
            // back through onSymbolInfoReady or onSymbolInfoError.
            if (mSymbolInfoWrapper == null)
                mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
            logger.debug("{}, requestSymbolInfo, symbolID={}", TAG, symbolId);
            mSymbolInfoWrapper.requestSymbolInfo(symbolId, this);
        }
    }

    public void releaseTradePrice(String symbolId) {
        if (!DjHelper.isNullOrEmpty(symbolId)) {
            logger.debug("{}, unRequestTradePrice, symbolID={}", TAG, symbolId);
            // Clears at most one cached quote per call: the first leg's if its id matches, else
            // the second's. When both legs share an id, callers' two calls clear both.
            if ((mTradePriceItem1 != null)
                    && (mTradePriceItem1.getSymbolId().equals(symbolId))) {
                mTradePriceItem1 = null;
            } else {
                if ((mTradePriceItem2 != null)
                        && (mTradePriceItem2.getSymbolId().equals(symbolId))) {
                    mTradePriceItem2 = null;
                }
            }
        }
    }

    protected void requestTradePrices(boolean isDirty) {
        // Setting the flags also makes updateTradePriceView rewrite the price once both quotes are
        // ready.
        if (isDirty) {
            isTradePriceData1Dirty = true;
            isTradePriceData2Dirty = true;
            mIsPriceSelectNeedUpdate = true;
        }
        if (isVisible()) {
            requestTradePriceData();
        }
    }

    /**
     * Three outcomes: if either leg is not tradeable, price state is cleared; if a leg is dirty
     * and both legs pass checkPriceLimit, dirty legs are queried and cached, but only once both
     * settlements are ready; otherwise nothing. While a settlement is not ready, onEvent calls
     * back in when the price query reports it ready.
     */
    private void requestTradePriceData() {
        // init symbol settle entry
        if ((mOptionMSymbolData != null) &&
                (!TradeUtil.isSymbolTradeable(mOptionMSymbolData.mFirstSymbolID, false)
                        || !TradeUtil.isSymbolTradeable(mOptionMSymbolData.mSecondSymbolID, false))) {
            clearTradePriceState();

        } else if ((isTradePriceData1Dirty || isTradePriceData2Dirty)
                && mOptionMSymbolData != null
                && checkPriceLimit(mSymbolInfo1)
                && checkPriceLimit(mSymbolInfo2)) {

            // The shared price query is obtained, and this controller registered as its callback,
            // only once until releaseTradePriceEntry runs.
            initTradePriceEntry();

            logger.debug("{}, reqeustTradePrice, isTradePriceData1Dirty={}, isTradePriceData2Dirty={}",
                    TAG,
                    isTradePriceData1Dirty,
                    isTradePriceData2Dirty);

            if (mTradePriceEntry.isSymbolIDSettleReady(mOptionMSymbolData.mFirstSymbolID)
                    && mTradePriceEntry.isSymbolIDSettleReady(mOptionMSymbolData.mSecondSymbolID)) {
                if (isTradePriceData1Dirty) {
                    mTradePriceEntry.querySymbols(mOptionMSymbolData.mFirstSymbolID);
                    mTradePriceItem1 = mTradePriceEntry.getTradePriceItem(mOptionMSymbolData.mFirstSymbolID);

                    logger.debug("{}, reqeustTradePrice, mOptionMSymbolData.mFirstSymbolID={}, mTradePriceItem1={}",
                            TAG,
                            mOptionMSymbolData.mFirstSymbolID,
                            mTradePriceItem1);
                }

                if (isTradePriceData2Dirty) {
                    mTradePriceEntry.querySymbols(mOptionMSymbolData.mSecondSymbolID);
                    mTradePriceItem2 = mTradePriceEntry.getTradePriceItem(mOptionMSymbolData.mSecondSymbolID);

                    logger.debug("{}, reqeustTradePrice, mOptionMSymbolData.mSecondSymbolID={}, mTradePriceItem2={}",
                            TAG,
                            mOptionMSymbolData.mSecondSymbolID,
                            mTradePriceItem2);
                }

                // Loading is shown only for null, LIMIT or None types, whose price field is filled
                // from quotes.
                if ((isTradePriceData1Dirty || isTradePriceData2Dirty)
                        && ((mPriceType == null) || (mPriceType == PriceType.LIMIT)
                        || (mPriceType == PriceType.None))) {
                    mView.setPriceLoading(true);
                }

                // A missing quote for either leg clears the info panel, since no spread can be
                // computed.
                if (mTradePriceItem1 == null
                        || mTradePriceItem2 == null) {
                    clearInfoHandler();
                }
                updateTradePriceView();
            }
        }
    }

    protected void clearTradePriceState() {
        // The on-screen price is blanked only while automatic price updates are allowed; the
        // pending flags are cleared so no later quote writes a price.
        if (isUpdatePrice()) {
            mPriceHandler.setCurrentPriceValue("");
            mPriceHandler.setResetToDefault(false);
        }
        isTradePriceDataDirty = false;
        mIsPriceSelectNeedUpdate = false;
        mIsPriceUpdate = false;

        mView.setPriceLoading(false);
    }

    protected void requestTradeIdIfDirty(boolean isDirty) {
        if (isDirty) {
            isTSInfoDirty = true;
        }

        if (isVisible()) {
            requestTradeId();
        }
    }

    private void requestTradeId() {
        // Requests trade ids for the pair from the account's info service, using both leg ids and
        // the exchange id, only when visible, dirty, with an account and a selection, and with
        // both legs passing checkPriceLimit. onLotSizeResult clears isTSInfoDirty when a matching
        // result arrives.
        if (isVisible() && isTSInfoDirty && mCurrentAccount != null
                && mOptionMSymbolData != null
                && checkPriceLimit(mSymbolInfo1)
                && checkPriceLimit(mSymbolInfo2)) {
            mCurrentTsInfoSvc = getTsInfoService(mCurrentAccount.getTSID());
            if (mCurrentTsInfoSvc != null) {
                // A fresh Object serves as the request key.
                Object query = new Object();
                mCurrentTsInfoSvc.requestWithType(
                        mOptionMSymbolData.mFirstSymbolID,
                        mOptionMSymbolData.mSecondSymbolID,
                        mOptionMSymbolData.mExchID, this, query);
            } else {
                logger.error("requestTradeID, mCurrentTsInfoSvc is null");
            }
        }
    }

    protected void refreshCost(boolean isDirty) {
        // Cost is never requested for F_OFFSET orders. Otherwise any in-flight query key is
        // dropped so its late reply is ignored, and a new delayed request is scheduled.
        if (mOrderType != AccountType.F_OFFSET) {
            if (isDirty) {
                isCostDirty = true;
            }

            if (isVisible()) {
                clearQueryCost();
                requestCostWithTimer(isDirty);
            }
        }
    }



    private void requestCostWithTimer(boolean isDirty) {
        // Debounces cost queries: each call cancels the pending task and posts a new CostTask 300
        // ms later, so three quick quantity edits leave one pending task. Nothing is posted when
        // canRequestCost is false.
        cancelCostTimer();

        logger.debug("{}, requestWithTimmer, canRequestCost={}", TAG, canRequestCost());
        if (canRequestCost()) {
            mCostTsk = new CostTask();
            mHandler.postDelayed(mCostTsk, 300L);
        }
    }

    private void cancelCostTimer() {
        // Cancels the task, removes it from the handler queue and hides the progress indicator;
        // with no pending task nothing changes.
        if (mCostTsk != null) {
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            mView.setInfoProgressVisible(false);
        }
    }

    protected boolean canRequestCost() {
        // True only when cost is dirty, an account and a selection exist, quantity and query price
        // are both non-empty, the order type is not F_OFFSET and the quantity is non-zero.
        // Quantity "0" gives false, as does quantity "5" with an empty limit price. The quantity
        // text must parse as an int, or Integer.parseInt throws.
        if (isCostDirty && (mCurrentAccount != null) && (mOptionMSymbolData != null)) {
            String tmpQty = mView.getCurrentQty();
            String tmpPrice = getQueryPrice();
            if ((tmpQty != null) && (tmpQty.length() > 0)
                    && ((tmpPrice != null) && (tmpPrice.length() > 0))) {
                int qty = Integer.parseInt(tmpQty);
                if ((mOrderType != AccountType.F_OFFSET) && (qty != 0)) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void clearQueryCost() {
        // Dropping the key makes onStrResult ignore any reply to the earlier query, because it
        // compares keys by identity.
        if (mQueryCostEntry != null) {
            mQueryCostEntry = null;
            mView.setInfoProgressVisible(false);
        }
    }

    protected void clearInfoHandler() {
        if (isVisible())
            mInfoHandler.refresh();
    }

    // requests the cost of the current pair order
    @Override
    protected boolean requestCost() {
        // Sends a pair cost query with each leg's id and side, the quantity and the query price,
        // tagged with a fresh key that onStrResult checks. Returns true only when a query was
        // sent, which needs a dirty cost, an account, a selection, both sides set and a non-zero
        // quantity.
        if (isCostDirty && (mCurrentAccount != null) && (mOptionMSymbolData != null)) {
            if (mOptionMSymbolData.mFirstBS != null && mOptionMSymbolData.mSecondBS != null) {
                String tmpQtyValue = mView.getCurrentQty();
                if ((tmpQtyValue != null) && (tmpQtyValue.length() > 0)) {
                    int qty = Integer.parseInt(tmpQtyValue);
                    String tmpPrice = getQueryPrice();
                    logger.debug("{}, requestCost, qty={}, mPrice={}", TAG, qty, tmpPrice);
                    if (qty != 0) {
                        mQueryCostEntry = new Object();
                        // The InfoQuery service for the account's TSID replaces mCurrentTsInfoSvc,
                        // which onLotSizeResult also compares against.
                        mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);
                        mCurrentTsInfoSvc.sendQueryPair(
                                mOptionMSymbolData.mFirstSymbolID, mOptionMSymbolData.mFirstBS,
                                mOptionMSymbolData.mSecondSymbolID, mOptionMSymbolData.mSecondBS,
                                qty, tmpPrice, this, mQueryCostEntry);

                        return true;
                    }
                }
            }
        }
        return false;
    }

    private String getQueryPrice() {
        String tmpPrice = null;
        // For None and LIMIT the on-screen price is used, and an empty price gives null. For
        // MARKET the spread is computed from both cached quotes, each falling back to its previous
        // close, and is null when either quote is missing. Any other type gives null, which makes
        // canRequestCost return false.
        if ((mPriceType == PriceType.None) || (mPriceType == PriceType.LIMIT)) {
            String price = mView.getCurrentPrice();
            if (!price.equals("")) {
                tmpPrice = price;
            }
        } else {
            if ((mPriceType == PriceType.MARKET) && (mTradePriceItem1 != null)
                    && (mTradePriceItem2 != null) && (mOptionMSymbolData != null)) {
                tmpPrice = calcSpreadPrice(
                        getPriceString(mOptionMSymbolData.mFirstSymbolID, mTradePriceItem1),
                        getPriceString(mOptionMSymbolData.mSecondSymbolID, mTradePriceItem2),
                        mOptionMSymbolData.mFirstBS, mOptionMSymbolData.mSecondBS);
            }
        }
        return tmpPrice;
    }

    //**********************************
    // TradePrice Update Entry
    //**********************************

    protected void updateTradePriceView() {
        if (isVisible()) {
            logger.debug("updateTradePriceItemView, mTradePriceItem1={}, mTradePriceItem2={}",
                    mTradePriceItem1,
                    mTradePriceItem2);

            // Does nothing until both leg quotes exist and report ready. Then status is forwarded
            // for the first leg and, when a price refresh is pending, the price is reset if either
            // leg's trading state is -1, or written from the spread when onResult5 accepts both
            // quotes. Dirty flags and loading are cleared only on this ready path.
            if (mTradePriceItem1 != null && mTradePriceItem2 != null &&
                    mTradePriceItem1.mIsReady && mTradePriceItem2.mIsReady)
            {
                forwardStatusUpdate(
                        true,
                        mOptionMSymbolData.mFirstSymbolID,
                        mTradePriceItem1.mSettle,
                        mTradePriceItem1.mState,
                        mTradePriceItem1.mSymbolStatus);

                logger.debug("{}, updateTradePriceItemView, settle1={}, settle2={}",
                        TAG, mTradePriceItem1.mSettle, mTradePriceItem2.mSettle);

                if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                    if (mSymbolInfo1 != null && mSymbolInfo1.getTradingState() == -1) {
                        mPriceHandler.resetPrice();
                    } else if (mSymbolInfo2 != null && mSymbolInfo2.getTradingState() == -1) {
                        mPriceHandler.resetPrice();
                    } else if (onResult5(mTradePriceItem1) && onResult5(mTradePriceItem2)) {

                        // set uplimit and downlimit price
                        String uplimitPrice = mTradePriceItem1.mUpLimit;
                        // Up and down price limits come from the first leg's quote only.
                        String downlimitPrice = mTradePriceItem1.mDownLimit;
                        mPriceHandler.setUplimitPrice(uplimitPrice);
                        mPriceHandler.setDownlimitPrice(downlimitPrice);

                        String priceString1 = getPriceString(mOptionMSymbolData.mFirstSymbolID, mTradePriceItem1);
                        String priceString2 = getPriceString(mOptionMSymbolData.mSecondSymbolID, mTradePriceItem2);

                        logger.debug("{}, updateTradePriceItemView 2, priceString1 = " + priceString1 + ", priceString2 = " + priceString2, TAG);
                        // Both leg prices must be present and not blank before the spread is
                        // computed; otherwise the field keeps its current value.
                        if (priceString1 != null && priceString1.length() > 0 && !QuoteFormatUtil.isBlankValue(priceString1)
                                && priceString2 != null && priceString2.length() > 0 && !QuoteFormatUtil.isBlankValue(priceString2)) {
                            String realPriceString = calcSpreadPrice(priceString1, priceString2, mOptionMSymbolData.mFirstBS, mOptionMSymbolData.mSecondBS);
                            logger.debug("{}, symbol1=" + mOptionMSymbolData.mFirstSymbolID
                                    + " , priceString1 = " + priceString1
                                    + ", first BS = " + mOptionMSymbolData.mFirstBS
                                    + ", mSymbol2={}"
                                    + mOptionMSymbolData.mSecondSymbolID
                                    + ", priceString2 = " + priceString2
                                    + ",  mOptionMSymbolData.mSecondBS " + mOptionMSymbolData.mSecondBS
                                    + ", realPriceString = " + realPriceString, TAG);
                            logger.debug("{}, mPrice trace, have mPrice={}", TAG, realPriceString);
                            if (realPriceString != null) {
                                // The spread is written only while price updates are allowed;
                                // onPositionList turns them off so a price taken from a position
                                // is kept.
                                if (isUpdatePrice()) {
                                    mPriceHandler.setCurrentPriceValue(realPriceString);
                                    mPriceHandler.setResetToDefault(false);
                                }
                            }
                        }

                        logger.debug("{}, mPrice trace, no mPrice...", TAG);
                    }
                    // Pending flags are cleared even when no price was written, so later quotes do
                    // not write one until requestTradePrices or onLimitPriceClick marks them
                    // again.
                    mIsPriceUpdate = false;
                    mIsPriceSelectNeedUpdate = false;
                }
                mView.setPriceLoading(false);
                isTradePriceData1Dirty = false;
                isTradePriceData2Dirty = false;
            }
        }
    }

    private String getPriceString(String symbolId, QuoteFields tradePriceItem) {
        String tmpPrice = null;
        // Uses the quote's last price and falls back to the previous close when that value is
        // blank.
        tmpPrice = tradePriceItem.mPriceValue;
        if (QuoteFormatUtil.isBlankValue(tmpPrice)) {
            tmpPrice = tradePriceItem.mPreClose;
        }

        logger.debug("{}, getPriceString, symbolID={}, price={}, preclose={}, result={}",
                TAG, symbolId,
                tradePriceItem.mPriceValue,
                tradePriceItem.mPreClose,
                tmpPrice);
        return tmpPrice;
    }

    private String calcSpreadPrice(String price1, String price2,
                                   OrderSide bs1, OrderSide bs2) {
        // Combines the two leg prices by side: equal sides go to PriceLimitCalculator.add,
        // different sides to subtract with the second leg's price first. For price1 "12.5" and
        // price2 "30" on opposite sides, subtract receives 30.0 then 12.5. A null or non-numeric
        // price is caught and returns null.
        double resultPrice = 0;
        try {
            if (bs1 == bs2) {
                resultPrice = PriceLimitCalculator.add(
                        Double.parseDouble(price1), Double.parseDouble(price2));
            } else {
                resultPrice = PriceLimitCalculator.subtract(
                        Double.valueOf(Double.parseDouble(price2)), Double.valueOf(Double.parseDouble(price1)));
            }

            logger.debug("{}, getCurrentPrice123, mBS1={}, mBS2={}, price1={}, price2={}, mPrice={}",
                    TAG, bs1, bs2, price1, price2, resultPrice);
            // The result is formatted with Double.toString, which gives "5.0" for a value of 5.
            return Double.toString(resultPrice);
        } catch (Exception e) {
            return null;
        }
    }

    //**********************************
    // COND TYPE Action Entry
    //**********************************

    @Override
    public void onSymbolSelected(TimeInForce condType) {
        // This overload receives a condition type and stores it in mCondType, which
        // buildOrderEntry and showConfirmView read.
        mCondType = condType;
    }

    //**********************************
    // Function Action Entry
    //**********************************

    @Override
    public void onClearOrder() {
        // Clears the form: leg quotes are released first while their ids are still known, then all
        // state is reset, price updates re-enabled, buttons disabled, the parent told of ON_CLEAR
        // and the condition reset.
        if (mOptionMSymbolData != null) {
            releaseTradePrice(mOptionMSymbolData.mFirstSymbolID);
            releaseTradePrice(mOptionMSymbolData.mSecondSymbolID);
        }
        mView.setPriceLoading(false);
        resetAllState();
        setUpdatePrice(true);
        mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.MULTI);
        mView.setInfoProgressVisible(false);
        mParentController.resetFieldsForAction(EventType.ON_CLEAR);
        // With trade settings, both the shown and the reset condition become the account's Option
        // default; otherwise the shown condition returns to mCondType and the reset uses the
        // parent view's default.
        if (TradeUtil.isTradeSettingEnabled()) {
            // get default cond
            TimeInForce condType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Option);
            mParentView.updateCondition(condType);
            mParentView.updateConditionWithReset(condType, true);
        } else {
            mParentView.updateCondition(mCondType);
            mParentView.updateConditionWithReset(mParentView.getDefaultCond(), true);
        }
    }

    protected void resetSymbolSelection() {
        // Only acts while a selection exists; besides resetAllState it disables the buttons,
        // resets the condition, clears the symbol and quantity, refreshes price limits and
        // refreshes the info panel.
        if (mOptionMSymbolData != null) {
            resetAllState();
            mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.MULTI);
            mParentView.updateConditionWithReset(mParentView.getDefaultCond(), true);
            mView.setInfoProgressVisible(false);
            mSymbolSelectHandler.clearSymbol();
            mQtyHandler.resetQty();
            mPriceHandler.updatePriceLimit();
            mInfoHandler.refresh();
        }
    }

    protected void resetAllState() {
        // Does nothing without a current selection. releaseTradePriceEntry must run before
        // mOptionMSymbolData is nulled, because it reads the leg ids to unsubscribe them, and
        // cancelCostTimer stops a queued cost query that would otherwise run against the cleared
        // state.
        if (mOptionMSymbolData != null) {
            mView.clearSymbolData();

            // With trade-date references on, the account is passed to onAccountLoaded again.
            if (AppConfig.mEnableTDateRef)
                onAccountLoaded(mCurrentAccount);

            releaseTradePriceEntry();
            cancelCostTimer();
            forwardStatusUpdate(false, mOptionMSymbolData.mFirstSymbolID, null, null, null);
            mSymbolData = null;
            mIsTradeIDUpdate = false;
            mIsLotSizeUpdate = false;
            mTradeIDResult = null;
            mQueryCostEntry = null;
            mOptionMSymbolData = null;
            mTradePriceItem1 = null;
            mTradePriceItem2 = null;
            mSymbolInfo1 = null;
            mSymbolInfo2 = null;
            mTDate = null;
            mOrderObj = null;
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
            mIsSendOrderNew = false;
            mRequestSymbolInfo1 = null;
            mRequestSymbolInfo2 = null;
            mSymbolQuoteID = "";
            mSymbolQuoteID2 = "";
            mTmpOptionMSymbolData = null;
        }
    }

    private com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide orderSide) {
        // Builds the order that is sent. Returns null when hidden, without an account or
        // selection, with an empty quantity, or with a None price type and an empty price. Trade
        // ids come from mTradeIDResult and both symbol infos.
        if (isVisible()
                && mCurrentAccount != null
                && mOptionMSymbolData != null
                && !mView.getCurrentQty().equals("")
                && ((mPriceType != PriceType.None) || (!mView.getCurrentPrice().equals("")))) {
            com.garnebex.djcoretrade.data.order2.OrderEntry orderEntry = new com.garnebex.djcoretrade.data.order2.OrderEntry();
            orderEntry.aid = mCurrentAccount.getAID();
            orderEntry.bs = orderSide;
            orderEntry.symbol = mOptionMSymbolData.mFirstSymbolID;
            orderEntry.symbol2 = mOptionMSymbolData.mSecondSymbolID;
            orderEntry.bs1 = mOptionMSymbolData.mFirstBS;
            orderEntry.bs2 = mOptionMSymbolData.mSecondBS;
            updateTradeId(orderEntry, mTradeIDResult, mSymbolInfo1, mSymbolInfo2);
            orderEntry.pt = mPriceType;
            setOrderPrice(mPriceType, orderEntry);

            orderEntry.ot = mOrderType;
            orderEntry.cond = mCondType;
            // The quantity must be integer text, since Integer.parseInt reads it directly.
            orderEntry.qtyOriginal = Integer.parseInt(mView.getCurrentQty());

            orderEntry.tt = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;

            // Trade date and session are filled only when isControllerReady is true; otherwise the
            // session is empty and tdate stays unset.
            if (isControllerReady()) {
                orderEntry.tdate = mTDate.getTDate();
                orderEntry.session = mTDate.getSession();
            } else {
                orderEntry.session = "";
            }
            return orderEntry;
        }
        return null;
    }

    private void validateAndSend(OrderSide orderSide) {
        /**
         * Get TDate
         */
        if (mTDate == null && mCurrentAccount != null) {
            // The trade-date reference is the first leg's id when trade-date references are
            // enabled, else the first symbol info's org id, and empty when either source is
            // missing.
            String tdateRef = (mOptionMSymbolData != null) ? mOptionMSymbolData.mFirstSymbolID : "";
            if (!AppConfig.mEnableTDateRef)
                tdateRef = (mSymbolInfo1 != null) ? mSymbolInfo1.getOrgId() : "";
            prepareOrder(mCurrentAccount, mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.OptionM, com.garnebex.djcoretrade.data.order.ProductType.F_OPTION, tdateRef);
        }
        // *****************************************
        // 1. Check Tdate
        if (isControllerReady() && mTDate == null) {
            // prepareOrder above may not have stored a date yet, so mTDate can still be null here;
            // the trade-date error is then shown and nothing is sent.
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
                    mContext.getResources().getString(AppResources.StringIds.err_msg_trade_order_tdate), true);
        } else if (!checkTradeId(mTradeIDResult, mSymbolInfo1, mSymbolInfo2)) {
            // validate TradeID
            MessageBox builder =
                    MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true);
            builder.setTitle(FullScreenHelper.getActivity().getString(AppResources.StringIds.app_name))
                    .setType(MessageBox.MessageType.MB_YESNO)
                    .setMessage(mContext.getResources().getString(AppResources.StringIds.err_msg_trade_order_trade_id), Gravity.CENTER)
                    .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                    .build().setResultCallback(new MessageBox.ResultCallback() {
                @Override
                public void onResult(MessageBox.DialogResult result, Object data) {
                    // Only a yes answer continues to submitOrder; cancelling drops the order.
                    if (result == MessageBox.DialogResult.IDYES) {
                        // continue sending order
                        submitOrder(orderSide);
                    }
                }
            });
        } else {
            submitOrder(orderSide);
        }


    }

    private void submitOrder(final OrderSide orderSide) {
        // *****************************************
        // 3. Check qty
        QtyCheckResult qtyValidationResult = OrderPriceValidator.createStockOrder(
                mContext, mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.OptionM, mSymbolInfo1, String.valueOf(mQtyHandler.getLotSize()),
                com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                mView.getCurrentQty(),
                mQtyHandler.getMinQtyText(),
                mQtyHandler.getMaxQtyText());
        logger.debug("{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}",
                TAG,
                qtyValidationResult.result,
                qtyValidationResult.msg);
        if (qtyValidationResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {

            logger.debug("{}, handleBuySellClicked, mPriceType={}, mTDate={}",
                    TAG,
                    mPriceType,
                    mTDate);
            if (mSymbolInfo1 != null && mSymbolInfo2 != null && mOptionMSymbolData.mFirstBS != null && mOptionMSymbolData.mSecondBS != null
                    && mTradePriceItem1 != null && mTradePriceItem2 != null) {

                // *****************************************
                // 4. Check price
                boolean isOnMarket = !isControllerReady() || (isControllerReady() && mTDate != null
                        && mTDate.getOrderType() == OrderType.PreOrder);
                // isOnMarket is true when the controller is not ready, or when the trade date's
                // order type is PreOrder; the validator gets both sides, infos and quotes to check
                // the combined price.
                QtyCheckResult priceValidationResult = OrderPriceValidator.validateLimitPrice(mContext, com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                        mPriceType, isOnMarket,
                        mView.getCurrentPrice(),
                        mOptionMSymbolData.mFirstBS,
                        mOptionMSymbolData.mSecondBS,
                        mSymbolInfo1,
                        mSymbolInfo2,
                        mTradePriceItem1,
                        mTradePriceItem2);

                logger.debug("{}, handleBuySellClicked, priceResult.result={}, priceResult.msg={}",
                        TAG,
                        priceValidationResult.result,
                        priceValidationResult.msg);
                if (priceValidationResult.result == QtyCheckResult.QtyCheckStatus
                        .RESULT_PRICE_VALID) {
                    //create order entry
                    mOrderObj = buildOrderEntry(orderSide);
                    // buildOrderEntry can still return null, for example for a None price type
                    // with an empty price, and then nothing is sent.
                    if (mOrderObj != null) {
                        if (mIsConfirmViewEnable) {
                            showConfirmView(orderSide);
                        } else {
                            sendOrderEntry(mOrderObj);
                        }
                    }
                } else if (priceValidationResult.result == QtyCheckResult.QtyCheckStatus.
                        RESULT_PRICE_INVALID_CONTINUE) {
                    MessageBox builder = MessageBox.MessageBoxFactory
                            .create(FullScreenHelper.getActivity(), false);
                    builder.setType(MessageBox.MessageType.MB_YESNO)
                            .setMessage(priceValidationResult.msg, Gravity.CENTER)
                            .setButtonText(MessageBox.ButtonType.OK,
                                    AppResources.StringIds.messageBoxConfirm)
                            .setButtonText(MessageBox.ButtonType.CANCEL,
                                    AppResources.StringIds.messageBoxCancel)
                            .build().setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult result, Object data) {
                            if (result == MessageBox.DialogResult.IDYES) {
                                // The entry is rebuilt when the user answers, so it reflects the
                                // form at that moment rather than when the dialog opened.
                                mOrderObj = OptionMBaseController.this.buildOrderEntry(orderSide);
                                if (mOrderObj != null) {
                                    if (mIsConfirmViewEnable) {
                                        showConfirmView(orderSide);
                                    } else {
                                        sendOrderEntry(mOrderObj);
                                    }
                                }
                            }
                        }
                    });
                } else if (priceValidationResult.result == QtyCheckResult.QtyCheckStatus
                        .RESULT_PRICE_INVALID) {
                    MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), priceValidationResult.msg, false);
                }
            }
        } else {
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), qtyValidationResult.msg, false);
        }
    }

    @Override
    public void onBuyOrder() {
        validateAndSend(OrderSide.B);
    }

    @Override
    public void onSellOrder() {
        validateAndSend(OrderSide.S);
    }

    private void showConfirmView(OrderSide orderSide) {
        // The confirm view is created once and reused, and the parent controller is given the same
        // instance.
        setConfirmViewVisible(true);
        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmView(mContext);
            mConfirmView.setOnConfirmViewActionListener(this);
        }
        mParentController.mConfirmView = mConfirmView;
        if (mCurrentAccount != null && mOptionMSymbolData != null) {

            // This display entry uses the account text and the trade ids from the lot-size result,
            // unlike the sent order, which uses getAID; the price is shown only for None and LIMIT
            // types.
            OrderEntry entry = new OrderEntry();
            entry.bs = orderSide;
            entry.aid = mCurrentAccount.getAccount();
            entry.xqId1 = mOptionMSymbolData.mFirstSymbolID;
            entry.xqId2 = mOptionMSymbolData.mSecondSymbolID;
            entry.tradeId1 = getTradeId(mTradeIDResult, mSymbolInfo1);
            entry.tradeId2 = getTradeId2(mTradeIDResult, mSymbolInfo2);
            entry.dispSymbolPair = Pair2.of(mSymbolSelectHandler.buildSymbolDisplayText(mOptionMSymbolData), "");
            entry.tradeType = com.garnebex.djcore.data.trade.ProductType.OptionM;
            entry.tt = com.garnebex.djcoretrade.data.order.ProductType.F_OPTION;
            entry.ot = mOrderType;
            entry.cond = mCondType;
            entry.pt = mPriceType;
            entry.qty = mView.getCurrentQty();
            // The session is empty when there is no trade date.
            entry.session = mTDate != null ? mTDate.getSession() : "";
            if ((mPriceType == PriceType.None) || (mPriceType == PriceType.LIMIT))
                entry.price = mView.getCurrentPrice();

            mConfirmView.setAccount(mCurrentAccount);
            mConfirmView.setTradeType(com.garnebex.djcore.data.trade.ProductType.OptionM);
            mConfirmView.setOrderConfirmData(entry);
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.MULTI);
            // The trade date is shown and required on the confirm view only when isControllerReady
            // is true.
            if (isControllerReady()) {
                mConfirmView.setTDate(mTDate);
            } else {
                mConfirmView.setTDate(null);
            }
            mConfirmView.setIsNeedTDate(isControllerReady());
            mConfirmView.populate();
            // The view is attached only when exactly one full-screen receiver is registered.
            LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
            if (receivers.size() == 1) {
                ((ViewAttachListener)receivers.get(0)).onAttach2(mConfirmView);
            }
        }
    }

    private boolean sendOrderEntry(com.garnebex.djcoretrade.data.order2.OrderEntry orderObj) {
        boolean isSend = false;
        // Places the order through a new NewOrderHandler, kept so onCancelOrder can cancel it.
        // Trade ids are written onto the entry again just before placing, since mTradeIDResult may
        // have changed since the entry was built. Returns false when hidden or without an account.
        if (isVisible() && mCurrentAccount != null) {
            mIsTradeIDUpdate = false;
            updateTradeId(orderObj, mTradeIDResult, mSymbolInfo1, mSymbolInfo2);
            mNewOrderHandler = new NewOrderHandler(orderObj, mCurrentAccount, isControllerReady(), this);

            if (mIsConfirmViewEnable && mConfirmView != null) {
                // Results go to the confirm view only when confirmation is enabled and the view
                // exists.
                mNewOrderHandler.setResultListener(mConfirmView);
            }
            isSend = mNewOrderHandler.placeOrder();
        }
        // On success the parent resets its fields for SEND_ORDER before the order token is copied
        // to the confirm view.
        if (isSend) {
            mParentController.resetFieldsForAction(EventType.SEND_ORDER);
            // The order token is kept only when a confirm view exists.
            if (mConfirmView != null) {
                mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
            }
        }
        return isSend;
    }

    @Override
    public void onCancelOrder() {
        if (mNewOrderHandler != null) {
            mNewOrderHandler.cancel();
        }
    }

    @Override
    public void onQuery() {
        // Leaving for a query closes the confirm view and resets the order state.
        closeConfirmView();
        resetOrderState();
    }

    @Override
    public void onSendOrder(OrderSide orderSide) {
        // Sends from the confirm view only when an order was built; listeners are told of the
        // current account with the flag true, then the order goes out through onCertReady.
        if (mOrderObj != null) {
            notifyAccountChanged(mCurrentAccount, true);
            onCertReady();
        }
    }

    @Override
    protected void onCertReady() {
        // Also reached from onCertFlowNotify on a successful certificate flow. The confirm view
        // learns whether the send was accepted and shows sending only when it was.
        mIsSendOrderNew = sendOrderEntry(mOrderObj);
        if (mIsSendOrderNew) {
            mConfirmView.showSending();
        }
        mConfirmView.setIsSendOrder(mIsSendOrderNew);
    }

    @Override
    protected void onTradeInfoList(List<TradeFieldId> fieldList) {
        // Applies parent reset requests field by field: symbol name resets the whole selection,
        // quantity refreshes or resets the quantity, price re-enables updates and resets or
        // re-limits the price, info refreshes the info panel, and the button group hides progress.
        // Other ids are ignored.
        if (fieldList != null && fieldList.size() > 0) {
            for (TradeFieldId fieldId : fieldList) {
                if (fieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    if (mOptionMSymbolData != null) {
                        // Quotes are released before resetAllState nulls the selection and its leg
                        // ids.
                        releaseTradePrice(mOptionMSymbolData.mFirstSymbolID);
                        releaseTradePrice(mOptionMSymbolData.mSecondSymbolID);
                    }
                    resetAllState();
                    mInfoHandler.refresh();
                    mParentView.updateView(false, mView.getTabType(), AbsTradeOrderMultiView2.OrderMode.MULTI);
                    mView.setInfoProgressVisible(false);
                    mSymbolSelectHandler.clearSymbol();
                } else if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    if (mOptionMSymbolData != null) {
                        mQtyHandler.updateQtyUI();
                    } else {
                        mQtyHandler.resetQty();
                    }
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    mView.setPriceLoading(false);
                    setUpdatePrice(true);
                    if (mOptionMSymbolData != null) {
                        mPriceHandler.resetPrice();
                    } else {
                        mPriceHandler.updatePriceLimit();
                    }
                } else if (fieldId == TradeFieldId.FIELD_ID_INFO) {
                    mInfoHandler.refresh();
                } else if (fieldId == TradeFieldId.FIELD_ID_BUTTON_GROUP) {
                    mView.setInfoProgressVisible(false);
                }
            }
        }
    }

    @Override
    protected void onBuyList(List<TradeFieldId> fieldList) {
        if (fieldList != null && fieldList.size() > 0) {
            for (TradeFieldId fieldId : fieldList) {
                if (fieldId == TradeFieldId.FIELD_ID_QTY) {
                    if (mSymbolData != null) {
                    }
                } else if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    if (mSymbolData != null) {
                    }
                }
            }
        }
    }

    @Override
    protected void onPositionList(List<TradeFieldId> fieldList) {
        // A price field from the position list turns off automatic price updates, so later quotes
        // do not overwrite the price it set.
        if (fieldList != null && fieldList.size() > 0) {
            for (TradeFieldId fieldId : fieldList) {
                if (fieldId == TradeFieldId.FIELD_ID_PRICE) {
                    setUpdatePrice(false);
                }
            }
        }
    }

    @Override
    public void onDismiss() {
        closeConfirmView();
    }

    private void closeConfirmView() {
        // Detaches only when exactly one full-screen receiver exists, but always resets the
        // confirm view's contents.
        setConfirmViewVisible(false);
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (receivers.size() == 1) {
            ((ViewAttachListener)receivers.get(0)).onDetach2(mConfirmView);
        }
        mConfirmView.reset();
    }

    /**
     * A price is set only for None, LIMIT or null types, taken from the on-screen price.
     */
    private void setOrderPrice(PriceType priceType, com.garnebex.djcoretrade.data.order2.OrderEntry orderObj) {
        if ((priceType == null) || (priceType == PriceType.None) || (priceType == PriceType.LIMIT)) {
            // For these types the on-screen price must parse as a double; MARKET and other types
            // leave the order price unset.
            orderObj.price = Double.parseDouble(mView.getCurrentPrice());
        }
    }

    //**********************************
    // Trade Entities
    //**********************************

    protected SymbolSelection buildOptionSymbol(SymbolInfo symbolInfo1, SymbolInfo symbolInfo2) {

        // Rebuilds a pending selection from resolved symbol infos: contract, strategy, strikes,
        // call or put types, months, values and sides come from mTmpOptionMSymbolData, while leg
        // ids come from the infos. Quote ids prefer each info's detail and fall back to the
        // pending values when the detail is null.
        SymbolSelection optionSymbol = new SymbolSelection();
        optionSymbol.mListID = mTmpOptionMSymbolData.mListID;
        optionSymbol.mCtrId = mTmpOptionMSymbolData.mCtrId;
        optionSymbol.mCtrName = mTmpOptionMSymbolData.mCtrName;
        optionSymbol.mStrategy = mTmpOptionMSymbolData.mStrategy;
        optionSymbol.mFirstSymbolID = symbolInfo1.getSymbolId();
        optionSymbol.mSecondSymbolID = symbolInfo2.getSymbolId();
        // The exchange id is parsed from the first leg only.
        optionSymbol.mExchID = SymbolId.parseExchange(optionSymbol.mFirstSymbolID, false).getID();
        optionSymbol.mFirstExercise = mTmpOptionMSymbolData.mFirstExercise;
        optionSymbol.mSecondExercise = mTmpOptionMSymbolData.mSecondExercise;
        optionSymbol.mFirstCPType = mTmpOptionMSymbolData.mFirstCPType;
        optionSymbol.mSecondCPType = mTmpOptionMSymbolData.mSecondCPType;
        optionSymbol.mFirstMonth = mTmpOptionMSymbolData.mFirstMonth;
        optionSymbol.mSecondMonth = mTmpOptionMSymbolData.mSecondMonth;
        optionSymbol.mVal1 = mTmpOptionMSymbolData.mVal1;
        optionSymbol.mVal2 = mTmpOptionMSymbolData.mVal2;
        optionSymbol.mFirstBS = mTmpOptionMSymbolData.mFirstBS;
        optionSymbol.mSecondBS = mTmpOptionMSymbolData.mSecondBS;
        optionSymbol.mIsShowStrategy = mTmpOptionMSymbolData.mIsShowStrategy;
        optionSymbol.mNID1 = (symbolInfo1.getDetail() != null) ?
                symbolInfo1.getDetail().getExchange() : mTmpOptionMSymbolData.mNID1;
        optionSymbol.mNID2 = (symbolInfo2.getDetail() != null) ?
                symbolInfo2.getDetail().getExchange() : mTmpOptionMSymbolData.mNID2;
        optionSymbol.mQuoteID1 = (symbolInfo1.getDetail() != null) ?
                symbolInfo1.getDetail().getMarketName() : mTmpOptionMSymbolData.mQuoteID1;
        optionSymbol.mQuoteID2 = (symbolInfo2.getDetail() != null) ?
                symbolInfo2.getDetail().getMarketName() : mTmpOptionMSymbolData.mQuoteID2;

        return optionSymbol;
    }

    //**********************************
    // SymbolInfo Callback
    //**********************************

    @Override
    public void onSymbolInfoReady(String symbolId,
                                  SymbolInfoCallback key, TradeSymbolInfo tradeSymbolInfo) {
        // Three routes. A reply matching an awaited quote id advances the resolution in
        // changeSymbolData. Otherwise, with a current selection, the reply is stored for every leg
        // sharing its id; once both infos exist, strategy and display are refreshed, quantity is
        // set up, and quotes and the trade id are requested. Replies arriving while hidden are
        // dropped, leaving dirty flags set.
        if (isVisible()) {
            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.equals(symbolId)) {
                // reset symbol quote id
                mSymbolQuoteID = "";
                // The awaited id is cleared before changeSymbolData is re-entered, so a duplicate
                // reply falls through to the per-leg handling.
                mRequestSymbolInfo1 = tradeSymbolInfo;

                // build option symbol selection
                SymbolSelection optionSymbol = buildOptionSymbol(tradeSymbolInfo, mRequestSymbolInfo2);

                // update next symbol
                changeSymbolData(optionSymbol);
            } else {
                if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2) && mSymbolQuoteID2.equals(symbolId)) {
                    // reset symbol quote id
                    mSymbolQuoteID2 = "";
                    mRequestSymbolInfo2 = tradeSymbolInfo;

                    // build option symbol selection
                    SymbolSelection optionSymbol = buildOptionSymbol(mRequestSymbolInfo1, tradeSymbolInfo);

                    // update next symbol
                    changeSymbolData(optionSymbol);
                } else {
                    if (mOptionMSymbolData != null) {
                        logger.debug("{}, onSymbolInfoReady, symbolInfo={}", TAG, tradeSymbolInfo.toString());
                        // Both checks run, so when the two legs share an id one reply fills both.
                        if (mOptionMSymbolData.mFirstSymbolID.equals(symbolId)) {
                            mSymbolInfo1 = tradeSymbolInfo;
                            isSymbolInfo1DataDirty = false;
                        }
                        if (mOptionMSymbolData.mSecondSymbolID.equals(symbolId)) {
                            mSymbolInfo2 = tradeSymbolInfo;
                            isSymbolInfo2DataDirty = false;
                        }
                        if (mSymbolInfo1 != null && mSymbolInfo2 != null) {
                            updateSymbolInfo(mOptionMSymbolData, mSymbolInfo1, mSymbolInfo2);

                            // Strategy visibility is recomputed from each leg's call or put type
                            // and strike after updateSymbolInfo has refreshed them.
                            mOptionMSymbolData.mIsShowStrategy = isShowStrategy(
                                    mOptionMSymbolData.mStrategy,
                                    new Pair2<String, String>(
                                            mOptionMSymbolData.mFirstCPType,
                                            mOptionMSymbolData.mFirstExercise
                                    ), new Pair2<String, String>(
                                            mOptionMSymbolData.mSecondCPType,
                                            mOptionMSymbolData.mSecondExercise
                                    )
                            );

                            // update symbol data
                            mSymbolSelectHandler.setSymbolData(mOptionMSymbolData);
                            mSymbolSelectHandler.refreshView();

                            // update symbol
                            mView.setSymbols(mOptionMSymbolData.mFirstSymbolID, mOptionMSymbolData.mSecondSymbolID);
                            mPriceHandler.setSymbolData(mOptionMSymbolData.mFirstSymbolID);
                            mQtyHandler.setCurrentTT(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION);
                            mQtyHandler.setQtyEnabled(false);

                            // A quantity staged from a holding is copied into the field once and
                            // then cleared.
                            if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
                                mView.setCurrentQty(mView.getHoldingToOrderQty());
                                mView.setHoldingToOrderQty("");
                            }
                            mPriceHandler.setResetToDefault(false);
                            mView.setInfoProgressVisible(true);
                            mQtyHandler.setSymbolInfo(mSymbolInfo1.getDetail());
                            updateQtyHandler(
                                    com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                                    mSymbolInfo1.getDetail());
                            setQtyHandlerEnabled(false);

                            // When checkOrderCondition returns true, mIsLotSizeUpdate becomes
                            // true; onLotSizeResult runs the same check with the same flag, so
                            // whichever of the two replies arrives later can set it.
                            if (checkOrderCondition(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo1, mTradeIDResult)) {
                                // reset default QTY
                                mIsLotSizeUpdate = true;
                            }

                            // Quotes and trade id are forced dirty because the legs' infos just
                            // changed.
                            requestTradePrices(true);
                            requestTradeIdIfDirty(true);
                        }
                        checkBuySellButtonState();
                    }
                }
            }
        }
    }

    protected boolean updateSymbolInfo(SymbolSelection optionMSymbol,
                                       TradeSymbolInfo symbolInfo1, TradeSymbolInfo symbolInfo2) {
        // Copies contract id and name from the first leg and per-leg strike, year, month,
        // upper-cased call or put type, short period and end date into the selection, then
        // recomputes its strategy with MultiOptionSelector. Returns false and changes nothing when
        // any argument is null.
        if (optionMSymbol != null && symbolInfo1 != null && symbolInfo2 != null) {
            optionMSymbol.mCtrId = symbolInfo1.getOrgId();
            optionMSymbol.mCtrName = symbolInfo1.getOrgName();
            optionMSymbol.mFirstExercise = symbolInfo1.getExercise();
            optionMSymbol.mSecondExercise = symbolInfo2.getExercise();
            optionMSymbol.mFirstYear = symbolInfo1.getYear();
            optionMSymbol.mSecondYear = symbolInfo2.getYear();
            optionMSymbol.mFirstMonth = symbolInfo1.getMonth();
            optionMSymbol.mSecondMonth = symbolInfo2.getMonth();
            optionMSymbol.mFirstCPType = symbolInfo1.getOptType().toUpperCase();
            optionMSymbol.mSecondCPType = symbolInfo2.getOptType().toUpperCase();
            optionMSymbol.mFirstShortPeriod = symbolInfo1.getShortPeriod();
            optionMSymbol.mSecondShortPeriod = symbolInfo2.getShortPeriod();
            optionMSymbol.mEndDate1 = symbolInfo1.getEndDate();
            optionMSymbol.mEndDate2 = symbolInfo2.getEndDate();

            MultiOptionSelector selector = new MultiOptionSelector();
            optionMSymbol.mStrategy =
                    selector.getStrategyFromInfo(optionMSymbol);

            return true;
        }

        return false;
    }


    protected boolean isShowStrategy(Strategy strategyType,
                                     Pair2<String, String> firstOption,
                                     Pair2<String, String> secondOption) {
        // Returns true for any strategy other than null or StrategyNone; Strategy21 and Strategy31
        // take the strike-order result instead. Returns false when either pair is null. Each pair
        // holds the call or put type first and the strike second.
        boolean isShow = false;

        if (firstOption != null && secondOption != null) {
            if (strategyType != null && strategyType != Strategy.StrategyNone)
                isShow = true;

            // Strategy21 and Strategy31 also depend on the strike order

            if (strategyType != null &&
                    (strategyType == Strategy.Strategy21 ||
                            strategyType == Strategy.Strategy31)) {
                isShow = checkStrikeOrder(firstOption, secondOption);
            }

            logger.debug("{}, isShowStrategy, isShow={}", TAG, isShow);
        }

        return isShow;
    }

    private boolean checkStrikeOrder(Pair2<String, String> firstOption, Pair2<String, String> secondOption) {
        // Needs one call leg and one put leg, matched case-insensitively against the OptionType
        // names in either order; two calls or two puts return false. It then returns true unless
        // the put strike is above the call strike: call 100 with put 95 gives true, with put 105
        // false, and equal strikes true. Strikes must parse as doubles.
        Pair2<String, String> callOption = null;
        Pair2<String, String> putOption = null;

        if (firstOption.first.compareToIgnoreCase(OptionType.Call.getName()) == 0 &&
                secondOption.first.compareToIgnoreCase(OptionType.Put.getName()) == 0) {
            callOption = firstOption;
            putOption = secondOption;
        } else if (firstOption.first.compareToIgnoreCase(OptionType.Put.getName()) == 0 &&
                secondOption.first.compareToIgnoreCase(OptionType.Call.getName()) == 0) {
            callOption = secondOption;
            putOption = firstOption;
        }

        if (callOption != null && putOption != null) {
            double callStrike = Double.parseDouble(callOption.second);
            double putStrike = Double.parseDouble(putOption.second);

            if (putStrike > callStrike)
                return false;
            else
                return true;
        }

        return false;
    }

    @Override
    public void onEvent(Object sender, Object data) {
        // Ignored while hidden. From the price query, Boolean true means settlements became ready
        // and triggers a request for dirty legs; a String names one symbol whose quote changed,
        // which refreshes that leg and, once both legs are cached, the price view and buttons.
        if (!isVisible()) {
            return;
        }
        if (mTradePriceEntry == sender) {
            // handling symbol settle
            if (data != null) {
                if (data instanceof Boolean) {
                    boolean isSymbolSettleReady = (Boolean) data;
                    logger.debug("TRACE_PRICE_SETTLE, onDataUpdate, isSymbolSettleReady={}", sender, isSymbolSettleReady);
                    if (isSymbolSettleReady) {
                        requestTradePrices(false);
                    }
                } else if (data instanceof String) {
                    String symbolId = (String) data;
                    // The symbol must belong to the current pair and have its settlement ready;
                    // updates for other symbols on the shared query are skipped.
                    if (mTradePriceEntry.isSymbolIDSettleReady(symbolId) && (mOptionMSymbolData != null)
                            && ((symbolId.equals(mOptionMSymbolData.mFirstSymbolID))
                            || (symbolId.equals(mOptionMSymbolData.mSecondSymbolID)))) {
                        if (symbolId.equals(mOptionMSymbolData.mFirstSymbolID)) {
                            mTradePriceItem1 = mTradePriceEntry.getTradePriceItem(symbolId);

                            logger.debug("{}, TEST12345, onDataUpdate, mTradePriceItem1={}",
                                    TAG,
                                    mTradePriceItem1);
                        }

                        if (symbolId.equals(mOptionMSymbolData.mSecondSymbolID)) {
                            mTradePriceItem2 = mTradePriceEntry.getTradePriceItem(symbolId);

                            logger.debug("{}, TEST12345, onDataUpdate, mTradePriceItem2={}",
                                    TAG,
                                    mTradePriceItem2);
                        }


                        if ((mTradePriceItem1 != null) && (mTradePriceItem2 != null)) {
                            logger.debug("{}, onDataUpdate, mTradePriceItem1={}, mTradePriceItem2={}",
                                    TAG,
                                    mTradePriceItem1,
                                    mTradePriceItem2);
                            updateTradePriceView();
                            checkBuySellButtonState();
                        }
                    }
                }
            }
        } else if (mTradeQtyLimitEntry == sender) {
            QtyItem item = (QtyItem) data;
            ProductType productType = ProductType.fromCode(item.tt);
            // From the quantity limit source, only F_OPTION items refresh limits, using the first
            // leg's detail; other trade types are ignored.
            if (productType == ProductType.F_OPTION) {
                if (mSymbolInfo1 != null) {
                    updateQtyHandler(productType, mSymbolInfo1.getDetail());
                }
            }

        }
    }


    @Override
    public void onEventWithData(Object sender, String msg, String desc) {
        if (!isVisible()) {
            return;
        }
        // Errors from the price query are only logged; other senders' errors are ignored.
        if (mTradePriceEntry == sender) {
            logger.error("onDataError errCode = {}, errorMsg = {}", msg, desc);
        }
    }



    //**********************************
    // TradeCallback Impl
    //**********************************

    @Override
    public void onStrResult(TradeService svc, StrResult result, Object key) {
        if (!isVisible()) {
            return;
        }
        // Only a reply whose key is the same object as the current mQueryCostEntry is applied, so
        // replies to replaced or cleared queries are dropped. A null result returns without
        // clearing the dirty flag; an error is logged; otherwise the text goes to
        // setBailMoneyValue. In both non-null cases the info is disabled and cost marked clean.
        if (key == mQueryCostEntry) {
            if (result == null) {
                return;
            }
            if (result.error != null) {
                logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}", result.error.getMessage() +
                        "(" + result.error.getCode() + ")");
            } else {
                // update cost view
                mInfoHandler.setBailMoneyValue(result.strResult);
            }
            mInfoHandler.setInfoEnabled(false);
            isCostDirty = false;
        }
    }

    @Override
    public void onSymbolFilter(SymbolSelection optionMSymbol) {
        // Entry point for a pair picked in the search: the quantity handler is set to reset to
        // default, the legs are reordered for the strategy, price updates are allowed, and the
        // selection goes through changeSymbolData.
        logger.debug("{}, onOptionMSelected, disp={}, strategy={}, symbolID1={}, symbol1.BS={}, symbolID2={}, mSymbol2.BS={}",
                TAG,
                optionMSymbol.mCtrName,
                optionMSymbol.mStrategy,
                optionMSymbol.mFirstSymbolID,
                optionMSymbol.mFirstBS,
                optionMSymbol.mSecondSymbolID,
                optionMSymbol.mSecondBS);

        setQtyHandlerEnabled(true);

        // *********************************************
        // 1. Convert option m symbol with Strategy
        SymbolSelection newOptionSymbol =
                convertSymbolWithStrategy(optionMSymbol);

        // *********************************************
        // 2. Send quote price request
        setUpdatePrice(true);

        // *********************************************
        // 3. Change symbol data
        changeSymbolData(newOptionSymbol);
    }

    //**********************************
    // TradeCallback Impl
    //**********************************
    @Override
    public void onOverseaResult(TradeService svc, OverseaItemMapResult result) {

    }

    @Override
    public void onInfoResult(TradeService svc, MarginInfoResult result) {

    }

    @Override
    public void onLotSizeResult(TradeService svc, PairLotSizeResult result) {
        // Accepts only results from the current info service whose two symbol ids match the
        // current legs in the same order, so a late reply for a previous pair is ignored. A
        // matching result is stored and clears isTSInfoDirty even when it carries an error, which
        // is only logged.
        if (svc == mCurrentTsInfoSvc) {
            if (mOptionMSymbolData == null ||
                    mOptionMSymbolData.mFirstSymbolID == null ||
                    mOptionMSymbolData.mSecondSymbolID == null ||
                    result == null)
                return;

            String symbolId1 = mOptionMSymbolData.mFirstSymbolID;
            String symbolId2 = mOptionMSymbolData.mSecondSymbolID;

            // *****************************************
            // Check symbol id before updating data
            if (symbolId1.equals(result.symbolID1) &&
                    symbolId2.equals(result.symbolID2)) {
                mTradeIDResult = result;
                isTSInfoDirty = false;
                if (checkOrderCondition(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo1, mTradeIDResult)) {
                    // reset default QTY
                    mIsLotSizeUpdate = true;
                }
                if (result.error != null) {
                    logger.error("{}, error={}({})", TAG, result.error.getMessage(), result.error.getCode());
                }
            }
        }
    }

    //**********************************
    // QtyHandler Impl
    //**********************************

    public void setQtyHandlerEnabled(boolean isEnabled) {
        // The flag is passed to the quantity handler's setResetToDefault.
        mQtyHandler.setResetToDefault(isEnabled);
    }

    //**********************************
    // Model helper
    //**********************************

    protected SymbolSelection convertSymbolWithStrategy(SymbolSelection optionMSymbol) {
        // Decides per strategy whether to swap the legs: by strike for Strategy00, 01, 10 and 11;
        // by the second leg being a call for Strategy02, 12, 20, 21, 30 and 31; by mVal2 below
        // mVal1 for Strategy32, 33, 40 and 41. Other strategies keep the order. Strategy00 with
        // first strike 100 and second 105 swaps, putting the 105 leg first.
        boolean isConvert = false;

        // mStrategy is switched on directly, so it must be non-null or Java throws a
        // NullPointerException.
        switch (optionMSymbol.mStrategy) {
            case Strategy00:
                isConvert = isSecondExerciseGreater(optionMSymbol);
                break;
            case Strategy01:
                isConvert = isSecondExerciseLess(optionMSymbol);
                break;
            case Strategy02:
                isConvert = isSecondCallType(optionMSymbol);
                break;
            case Strategy10:
                isConvert = isSecondExerciseGreaterCase(optionMSymbol);
                break;
            case Strategy11:
                isConvert = isSecondExerciseLessCase(optionMSymbol);
                break;
            case Strategy12:
                isConvert = isSecondCallType(optionMSymbol);
                break;
            case Strategy20:
                isConvert = isSecondCallType(optionMSymbol);
                break;
            case Strategy21:
                isConvert = isSecondCallType(optionMSymbol);
                break;
            case Strategy30:
                isConvert = isSecondCallType(optionMSymbol);
                break;
            case Strategy31:
                isConvert = isSecondCallType(optionMSymbol);
                break;
            case Strategy32:
                isConvert = isVolumeLess(optionMSymbol);
                break;
            case Strategy33:
                isConvert = isVolumeLess(optionMSymbol);
                break;
            case Strategy40:
                isConvert = isVolumeLess(optionMSymbol);
                break;
            case Strategy41:
                isConvert = isVolumeLess(optionMSymbol);
                break;
            default:
                break;
        }

        logger.debug("{}, convertSymbolWithStrategy, isConvert={}", TAG, isConvert);

        // The swap exchanges id, month, strike, type, side and short period between the legs and
        // keeps contract, list, strategy and exchange; mVal1, mVal2, years and quote ids are not
        // copied.
        if (isConvert) {
            SymbolSelection tmpSymbol = new SymbolSelection();
            tmpSymbol.mCtrId = optionMSymbol.mCtrId;
            tmpSymbol.mListID = optionMSymbol.mListID;
            tmpSymbol.mCtrName = optionMSymbol.mCtrName;
            tmpSymbol.mStrategy = optionMSymbol.mStrategy;
            tmpSymbol.mExchID = optionMSymbol.mExchID;
            tmpSymbol.mFirstSymbolID = optionMSymbol.mSecondSymbolID;
            tmpSymbol.mFirstMonth = optionMSymbol.mSecondMonth;
            tmpSymbol.mFirstExercise = optionMSymbol.mSecondExercise;
            tmpSymbol.mFirstCPType = optionMSymbol.mSecondCPType;
            tmpSymbol.mFirstBS = optionMSymbol.mSecondBS;
            tmpSymbol.mFirstShortPeriod = optionMSymbol.mSecondShortPeriod;
            tmpSymbol.mSecondSymbolID = optionMSymbol.mFirstSymbolID;
            tmpSymbol.mSecondMonth = optionMSymbol.mFirstMonth;
            tmpSymbol.mSecondExercise = optionMSymbol.mFirstExercise;
            tmpSymbol.mSecondCPType = optionMSymbol.mFirstCPType;
            tmpSymbol.mSecondBS = optionMSymbol.mFirstBS;
            tmpSymbol.mSecondShortPeriod = optionMSymbol.mFirstShortPeriod;
            return tmpSymbol;
        }

        return optionMSymbol;
    }

    private boolean isSecondExerciseGreater(SymbolSelection optionMSymbol) {
        // Strikes are compared as numbers, so "95" against "100" compares 95.0 with 100.0;
        // non-numeric strike text makes parseDouble throw.
        return (Double.parseDouble(optionMSymbol.mSecondExercise) >
                Double.parseDouble(optionMSymbol.mFirstExercise));
    }

    private boolean isSecondExerciseLess(SymbolSelection optionMSymbol) {
        return (Double.parseDouble(optionMSymbol.mSecondExercise) <
                Double.parseDouble(optionMSymbol.mFirstExercise));
    }

    private boolean isSecondCallType(SymbolSelection optionMSymbol) {
        // The comparison is case-sensitive against OptionType.Call's name, unlike
        // checkStrikeOrder.
        return (optionMSymbol.mSecondCPType
                .equals(OptionType.Call.getName()));
    }

    private boolean isSecondExerciseGreaterCase(SymbolSelection optionMSymbol) {
        return (Double.parseDouble(optionMSymbol.mSecondExercise) >
                Double.parseDouble(optionMSymbol.mFirstExercise));
    }

    private boolean isSecondExerciseLessCase(SymbolSelection optionMSymbol) {
        return (Double.parseDouble(optionMSymbol.mSecondExercise) <
                Double.parseDouble(optionMSymbol.mFirstExercise));
    }

    private boolean isVolumeLess(SymbolSelection optionMSymbol) {
        // Compares the legs' numeric val fields; equal values keep the order.
        return (optionMSymbol.mVal2 < optionMSymbol.mVal1);
    }

    private void initTradePriceEntry() {
        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
    }

    private void releaseTradePriceEntry() {
        // Unsubscribes both current leg ids and this callback, then drops the reference, so the
        // next initTradePriceEntry registers again; it reads the leg ids and so must run before
        // the selection is cleared.
        if (mTradePriceEntry != null) {
            if (mOptionMSymbolData != null) {
                if (!DjHelper.isNullOrEmpty(mOptionMSymbolData.mFirstSymbolID))
                    mTradePriceEntry.removeSymbols(mOptionMSymbolData.mFirstSymbolID);
                if (!DjHelper.isNullOrEmpty(mOptionMSymbolData.mSecondSymbolID))
                    mTradePriceEntry.removeSymbols(mOptionMSymbolData.mSecondSymbolID);
            }
            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
    }

    @Override
    protected void onReconnect() {
        // After reconnecting, the price subscription and cached quotes are dropped and both legs
        // marked dirty; symbol info requests resume for any leg still dirty, and quotes are
        // re-requested with price updates allowed.
        releaseTradePriceEntry();
        mTradePriceItem1 = null;
        mTradePriceItem2 = null;
        isTradePriceData1Dirty = true;
        isTradePriceData2Dirty = true;
        requestSymbolInfoIfDirty(false);
        setUpdatePrice(true);
        requestTradePrices(true);
    }

    @Override
    protected void onConnectionStatus(String state) {
        // A connection change discards the service handle, cost key and order handler, so replies
        // tied to them are ignored, and marks trade id and cost dirty. Trade date, cost, trade id
        // and quantity limits are then requested again where their inputs exist.
        mCurrentTsInfoSvc = null;
        mQueryCostEntry = null;
        mNewOrderHandler = null;
        isTSInfoDirty = true;
        isCostDirty = true;

        // update tdate
        if (AppConfig.mEnableTDateRef && mCurrentAccount != null && mOptionMSymbolData != null) {
            prepareOrder(mCurrentAccount,
                    mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.OptionM,
                    com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                    mOptionMSymbolData.mFirstSymbolID);
        }

        refreshCost(false);
        requestTradeIdIfDirty(false);
        if (mSymbolInfo1 != null) {
            updateQtyHandler(com.garnebex.djcoretrade.data.order.ProductType.F_OPTION,
                    mSymbolInfo1.getDetail());
        }
    }

    @Override
    public void onCertFlowNotify(ICertProvider provider, CertFlowContext context) {
        // Only a successful certificate flow sends the order; other statuses are ignored.
        if (context.status == CertFlowContext.FlowStatus.SUCCESS) {
            onCertReady();
        }
    }

    @Override
    public void onError(Object key, NamedItem err) {

    }

    @Override
    public void onSymbolInfoError(String symbolID,
                                  String errorCode, String errorMsg) {

    }

    @Override
    public void onQueryResult(Object query, Object data) {
        // Query results are handled against the first leg's id, and only while a selection exists;
        // the data is cast to QueryResult.
        if (mOptionMSymbolData != null && !DjHelper.isNullOrEmpty(mOptionMSymbolData.mFirstSymbolID)) {
            handleEvent((QueryResult) data, mOptionMSymbolData.mFirstSymbolID);
        }
    }

    @Override
    public void updateTDate(String symbolID, TradeOrder tDateRecord) {
        // Accepts a trade-date record only for the first leg, compared case-insensitively, and
        // ignores records for other symbols; validateAndSend, buildOrderEntry and showConfirmView
        // read the stored mTDate.
        if (mOptionMSymbolData != null && !DjHelper.isNullOrEmpty(mOptionMSymbolData.mFirstSymbolID)) {
            if (mOptionMSymbolData.mFirstSymbolID.compareToIgnoreCase(symbolID) == 0) {
                logger.debug("notifyTDateRefDataReady, symbolID={}, tDateRecord={}", symbolID, tDateRecord);
                mTDate = tDateRecord;
            }
        }
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult result) {

    }

    @Override
    public void onCertFlowError(CertFlowContext context, ICertOperationResult result) {

    }
}
