/*
 * Runs the two-leg futures spread order panel, from picking a symbol pair through to sending the
 * order. A chosen pair is resolved leg by leg, then handed to the symbol service, which turns it
 * into one traded spread symbol. That spread symbol drives symbol info, the price subscription and
 * the status shown on the view. Trade-ID and lot-size data, margin cost and the trading date are
 * queried separately, and the order is checked for quantity and price before it is sent directly
 * or through a confirm view. Each kind of remote data has a dirty flag that its request checks and
 * its reply clears, and most requests run only while the page is visible. The conversion result
 * must arrive before the spread's symbol info and price can be fetched.
 */
package com.garnebex.djmodetrade.order.multi.future.controller2;

import android.content.Context;
import android.view.Gravity;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.option.ConversionListener;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.data.trade.option.TradeSide;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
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
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.callback.ResultListener;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodetrade.R;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiSubView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderMultiView2;
import com.garnebex.djmodetrade.order.multi.AbsTradeOrderSubPresenter;
import com.garnebex.djmodetrade.order.multi.AccountSubPresenter;
import com.garnebex.djmodetrade.order.multi.PriceSubPresenter2;
import com.garnebex.djmodetrade.order.multi.SymbolTitlePresenter2;
import com.garnebex.djmodetrade.order.multi.TradeInfoController2;
import com.garnebex.djmodetrade.order.m.future.TradeOrderFutureView;
import com.garnebex.djmodetrade.order.base.OrderPriceValidator;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * One object serves as the listener for the view, symbol-info replies, trade-service replies,
 * price and quantity-limit events, and the confirm view. Every asynchronous answer therefore lands
 * back here and is told apart by source identity, a token object or a symbol ID.
 */
public class FutureMultiOrderController extends AbsTradeOrderSubPresenter implements EventReceiver,
        SymbolInfoCallback, TradeService.TradeCallback, TradeRefreshListener, ResultListener,
        TradeOrderConfirmView.ConfirmViewActionListener,
        TradeOrderFutureView.CondTypeChangeListener, TradeOrderFutureView.OrderTypeChangeListener,
        TradeOrderFutureView.LimitPriceClickListener, AbsTradeOrderView2.AccountChangeListener,
        AbsTradeOrderView2.FunctionClickListener, AbsTradeOrderView2.PriceChangeListener,
        AbsTradeOrderView2.QtyChangeListener, AbsTradeOrderView2.SymbolSelectClickListener {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Simple class name, passed as the first argument of most debug lines so log output shows
     * which controller wrote it.
     */
    protected String TAG = getClass().getSimpleName();

    // Symbol and Symbol Info Data
    protected String mListID;
    // 報價商品代碼 - 第一商品
    protected String mSymbolQuoteID;
    /**
     * Lookup key for the second leg while its symbol info is being fetched; an empty string means
     * no lookup is pending for that leg.
     */
    protected String mSymbolQuoteID2;
    /**
     * Holds the first leg's resolved info between passes of setSymbolData, so buildSymbolPair can
     * rebuild a complete pair once the other leg's lookup returns.
     */
    protected SymbolInfo mRequestSymbolInfo1;
    /**
     * Holds the second leg's info across lookup passes; setSymbolData stores it on every call so
     * it survives a first-leg lookup.
     */
    protected SymbolInfo mRequestSymbolInfo2;

    /**
     * Symbol info for the converted spread symbol (index 0 of the conversion result); set in
     * onSymbolInfoReady and used for tradeability, price-limit and trading-state checks.
     */
    protected TradeSymbolInfo mFutureSymbolInfo;
    /**
     * Fetched info for the first leg; its stock detail feeds the quantity handler and its trade ID
     * is used when no trading-date reference is configured.
     */
    protected TradeSymbolInfo mSymbolInfo1;
    protected TradeSymbolInfo mSymbolInfo2;

    /**
     * Gates the pair-to-spread conversion request. Only an accepted conversion reply clears it;
     * updateFutureSymbolInfo(true) and onConnectionStatus set it again.
     */
    private boolean isFutureSymbolInfoDirty = true;

    // 套利價差換算結果
    protected SymbolConversion mCurrentFutureMakeSplitResult;

    protected SymbolTitlePresenter2 mSymbolSelectHandler;
    /**
     * Kept after an order is placed so onCancelOrder can cancel it and sendOrder can pass its
     * order token to the confirm view.
     */
    protected NewOrderHandler mNewOrderHandler;

    protected boolean mIsSearchVisible = false;

    /**
     * Dirty flags for the spread symbol's info and for each leg's info. All start true,
     * updateSymbolInfoData(true) sets all three, and onSymbolInfoReady clears the one matching the
     * reply's symbol ID.
     */
    protected boolean isFutureSymbolInfoDataDirty = true;
    protected boolean isSymbolInfoData1Dirty = true;
    protected boolean isSymbolInfoData2Dirty = true;

    /**
     * Picks the default time-in-force for the current account, registers for quantity-limit events
     * and account changes, and makes sure the symbol-info wrapper singleton is available before
     * any lookup. unregister removes the quantity-limit callback added here.
     */
    public FutureMultiOrderController(Context context,
                                     TradeOrderFutureView2 futureView,
                                     AbsTradeOrderMultiSubView2 view,
                                     AbsTradeOrderController2 controller) {
        super(context, futureView, view, controller);
        mCondType = TradeDefaults.getDefaultTradeCondition(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.FutureM);
        mView.setOnAccountChangeListener(this);

        mTradeQtyLimitEntry.addCallback(this);

        if (mSymbolInfoWrapper == null) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }
    }

    /**
     * Wires the view's symbol-select, tab, quantity, price and limit-price events to this
     * controller.
     */
    @Override
    protected void onInit() {
        mView.setOnSelectSymbolClickListener(this);
        mView.setOnTabTypeChangeListener(this);
        mView.setOnQtyChangeListener(this);
        mView.setOnPriceChangeListener(this);
        mView.setOnLimitPriceClickListener(this);
    }

    /**
     * Builds new title, quantity, price and info sub-presenters on each reset, all for the FutureM
     * product with F_FUTURE as the quantity trade type. The view's quantity and price select
     * clicks are then pointed at the new instances, so clicks reach the presenters now in use.
     */
    @Override
    protected void onReset() {
        mSymbolSelectHandler = new SymbolTitlePresenter2(mContext, mView,
                true, com.garnebex.djcore.data.trade.ProductType.FutureM);
        mSymbolSelectHandler.refresh();

        mQtyHandler = new AccountSubPresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.FutureM);
        mQtyHandler.setCurrentTT(ProductType.F_FUTURE);
        mQtyHandler.refreshQtyLimit();
        mPriceHandler = new PriceSubPresenter2(mContext, mView, com.garnebex.djcore.data.trade.ProductType.FutureM);
        mPriceHandler.refreshPrice();
        mInfoHandler = new TradeInfoController2(mContext, mView, com.garnebex.djcore.data.trade.ProductType.FutureM);
        mInfoHandler.reset();

        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceSelectClickListener(mPriceHandler);
    }

    @Override
    protected void onRefresh() {
        refreshAccountState();
    }

    /**
     * Undoes the quantity-limit registration made in the constructor so this controller stops
     * receiving those events.
     */
    @Override
    public void unregister() {
        super.unregister();
        mTradeQtyLimitEntry.removeCallback(this);
    }

    /**
     * Resolving a pair takes more than one pass. If a leg's stock detail has a quote ID (its NID
     * first, then its quote ID, as the other order boxes read them), that ID is stored, symbol
     * info is requested, and the method returns. onSymbolInfoReady then clears the stored ID and calls
     * this method again with the fetched info. The pair is applied only after neither leg needs a
     * lookup.
     */
    @Override
    public void setSymbolData(SymbolQuery symbol) {
        // The list ID and second leg are stored before any lookup, so a later pass rebuilt from
        // onSymbolInfoReady keeps them.
        mListID = symbol.listID;
        mRequestSymbolInfo2 = symbol.symbolBaseInfo2;
        // reset quote ids
        mSymbolQuoteID = "";
        // Both pending IDs are cleared on every pass; a leg that needs no lookup then leaves its
        // ID empty, and onSymbolInfoReady ignores replies whose ID no longer matches a pending
        // one.
        mSymbolQuoteID2 = "";
        if (symbol.symbolBaseInfo.getStockDetail() != null) {
            // The lookup key is the detail's exchange value, or its market name when the exchange
            // is empty; if both are empty the leg is taken as already resolved.
            if (!DjHelper.isNullOrEmpty(symbol.symbolBaseInfo.getStockDetail().getExchange())) {
                mSymbolQuoteID = symbol.symbolBaseInfo.getStockDetail().getExchange();
            } else if (!DjHelper.isNullOrEmpty(symbol.symbolBaseInfo.getStockDetail().getMarketName())) {
                mSymbolQuoteID = symbol.symbolBaseInfo.getStockDetail().getMarketName();
            }
            // The method returns while the first leg is being fetched, so the second leg is not
            // examined in this pass. For example, if the first leg's detail has a non-empty
            // exchange, that value is requested; the reply reaches onSymbolInfoReady, which clears
            // mSymbolQuoteID and calls this method again with the fetched info.
            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
                requestSymbolInfo(mSymbolQuoteID);
                return;
            }
        }

        // The second leg follows the same rule, but only after the first leg needed no lookup in
        // this pass.
        if (symbol.symbolBaseInfo2.getStockDetail() != null) {
            if (!DjHelper.isNullOrEmpty(symbol.symbolBaseInfo2.getStockDetail().getExchange())) {
                mSymbolQuoteID2 = symbol.symbolBaseInfo2.getStockDetail().getExchange();
            } else if (!DjHelper.isNullOrEmpty(symbol.symbolBaseInfo2.getStockDetail().getMarketName())) {
                mSymbolQuoteID2 = symbol.symbolBaseInfo2.getStockDetail().getMarketName();
            }
            if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2)) {
                requestSymbolInfo(mSymbolQuoteID2);
                return;
            }
        }

        // Reached only when neither leg started a lookup in this pass.
        applySymbolPair(symbol);
    }

    /**
     * Installs a resolved pair: clears the old pair's state, stores the new pair, points every
     * sub-presenter at it, and starts the conversion, trade-ID and account refresh chain.
     */
    private void applySymbolPair(SymbolQuery symbol) {

        // The previous conversion result is captured first because resetSymbolIfNeeded sets
        // mCurrentFutureMakeSplitResult to null. Without this copy the old spread's cached price
        // item could not be cleared further down.
        SymbolConversion curSymbolSetting = mCurrentFutureMakeSplitResult;

        mPriceHandler.updatePriceLimit();

        // After a disconnect, the price limit is refreshed once more when the view still shows a
        // numeric price, and the flag is cleared so this extra refresh happens only once.
        if (mIsDisconnect) {
            if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
                mPriceHandler.updatePriceLimit();
            }
            mIsDisconnect = false;
        }

        // Must run before super.setSymbolData, because clearing the old state sets mSymbolData to
        // null. It does nothing when no pair was set yet.
        resetSymbolIfNeeded();

        super.setSymbolData(symbol);

        // mSymbolData is read right after the super call, so the quantity handler gets the stock
        // detail of the newly stored first leg.
        updateQtyHandler(ProductType.F_FUTURE, mSymbolData.symbolBaseInfo.getStockDetail());

        mParentView.setSymbolData(symbol);
        mSymbolSelectHandler.setSymbolData(symbol);
        mSymbolSelectHandler.refreshView();

        mView.setMarketEnabled(false);
        mInfoHandler.refresh();

        // Both leg IDs are shown until the conversion callback replaces them with the spread ID
        // and an empty second name.
        mView.setSymbols(symbol.symbolBaseInfo.getSymbolId(),
                mSymbolData.symbolBaseInfo2.getSymbolId());

        // The quantity and price handlers are keyed to the first leg for now; the conversion
        // callback later re-keys the price handler to the spread symbol.
        mQtyHandler.setSymbolData(symbol.symbolBaseInfo.getSymbolId());
        mPriceHandler.setSymbolData(symbol.symbolBaseInfo.getSymbolId());
        mQtyHandler.setCurrentTT(ProductType.F_FUTURE);
        mQtyHandler.setQtyEnabled(false);

        // A quantity carried over from a holding is applied once and then cleared, so later pair
        // changes do not reuse it.
        if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
            mView.setCurrentQty(mView.getHoldingToOrderQty());
            mView.setHoldingToOrderQty("");
        }

        mPriceHandler.setResetToDefault(false);
        mView.setMarketEnabled(false);

        // When trading-date references are enabled, the trading date is prepared from the
        // account's TSID and the first leg's symbol ID.
        if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
            prepareOrder(mCurrentAccount,
                    mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.FutureM, ProductType.F_FUTURE,
                    symbol.symbolBaseInfo.getSymbolId());
        }

        // Marks price data stale and asks for the next price item to update the selection;
        // updateQtyHandler(false) keeps the quantity from resetting to its default.
        isTradePriceDataDirty = true;
        mIsPriceSelectNeedUpdate = true;
        updateQtyHandler(false);

        // Drops the old spread's cached price item, using the ID captured before the reset.
        if (curSymbolSetting != null) {
            clearTradePriceItem(curSymbolSetting.mResultSymbolID.get(0));
        }

        mParentController.resetFieldsForAction(EventType.CHANGE_PRODUCT);

        /* 登入好商品要做的事 */
        updateFutureSymbolInfo(true);

        // 是否有相關的 Trade ID
        updateTSInfo(true);

        refreshAccountState();
    }

    /**
     * Enables the buy and sell buttons when there is an account and both the price and quantity
     * text are non-empty. The leg and spread symbol info are logged but do not affect the result.
     */
    protected void updateBuySellButtonState() {
        logger.debug(
                "{}, checkBuySellButtonState, mCurrentAccount={}, mCurrentFutureMakeSplitResult={}, mSymbolInfo1={}, mSymbolInfo2={}, mPrice={}, qty={}",
                TAG, mCurrentAccount, mCurrentFutureMakeSplitResult,
                mSymbolInfo1, mSymbolInfo2,
                mView.getCurrentPrice(), mView.getCurrentQty());
        if (mCurrentAccount != null
                && !DjHelper.isNullOrEmpty(mView.getCurrentPrice())
                && !DjHelper.isNullOrEmpty(mView.getCurrentQty())) {
            mParentView.updateView(true, mView.getTabType(),
                    AbsTradeOrderMultiView2.OrderMode.MULTI);
        } else {
            mParentView.updateView(false, mView.getTabType(),
                    AbsTradeOrderMultiView2.OrderMode.MULTI);
        }
    }

    @Override
    public void onSymbolSelected(Object source) {
        onSearchRequested();
    }

    public void onSearchRequested() {
        openSymbolSearch();
    }

    /**
     * Asks the search screen to open with the current list ID and a side taken from the tab (Buy
     * for B, Sell for S, otherwise null). The request is sent only when exactly one receiver is
     * registered for the open-search event; with zero or several receivers nothing happens. The
     * controller itself is passed for each listener argument.
     */
    private void openSymbolSearch() {
        String listId = "";
        if (mSymbolData != null) {
            listId = mSymbolData.listID;
        }
        TradeSide side = null;
        if (mView.getTabType() == OrderSide.B) {
            side = TradeSide.Buy;
        } else if (mView.getTabType() == OrderSide.S) {
            side = TradeSide.Sell;
        }
        LinkedList<Object> listeners = EventBus
                .getReceivers("TRADE_FO_OPEN_SEARCH");
        if (listeners.size() == 1) {
            TradeDataCallback listener = (TradeDataCallback) listeners.get(0);
            listener.notifyResult(this, com.garnebex.djcore.data.trade.ProductType.FutureM, this,
                    this, listId, side, null);
        }
    }

    /**
     * Returns true only when a confirm view was showing, closing it as it does so; otherwise it
     * returns false and leaves everything unchanged.
     */
    @Override
    public boolean isOrderAllowed() {
        if (isConfirmViewVisible() == true) {
            closeConfirmView();
            return true;
        }
        return false;
    }

    @Override
    protected void onVisibilityChanged(boolean isVisible) {
        if (isVisible) {
            onShowPage();
        } else {
            onHidePage();
        }
    }

    /**
     * Runs each time the page becomes visible. It restores the account, condition and status, then
     * re-runs the requests that were deferred while the page was hidden.
     */
    private void onShowPage() {
        // The account is chosen in this order: the current account, then the view's account if it
        // already has a future-type account, then the parent's future account, and finally the
        // no-account state.
        if (getCurrentAccount() != null) {
            mView.setSelectAccount(getCurrentAccount());
        } else {
            if (containsAccountSymbol(AccountType.Future,
                    mView.getTradeAccount()) == false) {
                TradeAccount account = mParentController
                        .getAccountByType(AccountType.Future);
                if (account != null) {
                    mView.setSelectAccount(account);
                } else
                    mView.showNoAccount();
            } else {
                onAccountCheckedChanged(false);
            }
        }

        // 注入新帳號
        mTradeQtyLimitEntry.setAccount(mCurrentAccount);

        logger.debug("{}, onVisible, orderType={}, mCond={}", TAG, mOrderType, mCondType);
        mParentView.updateCondition(mCondType);
        mParentView.showQuote(mOrderType);

        // With trade settings on, the condition comes from the Future product default and the
        // parent is told to reset; otherwise the stored condition is re-applied without a reset.
        if (TradeUtil.isTradeSettingEnabled()) {
            TimeInForce cond = TradeDefaults.getDefaultTradeCondition(
                    mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Future);
            mParentView.updateConditionWithReset(cond, true);
        } else {
            mParentView.updateConditionWithReset(mCondType, false);
        }
        updateBuySellButtonState();

        // The view's status controls get the spread symbol's settle, state and status when a price
        // item is cached; with no item they get only the ID, and with no conversion result they
        // are disabled.
        if (mCurrentFutureMakeSplitResult != null
                && mCurrentFutureMakeSplitResult.mResultSymbolID != null
                && mCurrentFutureMakeSplitResult.mResultSymbolID.size() > 0) {
            if (mTradePriceItem != null) {
                // update radio group available state
                forwardStatusUpdate(true, mCurrentFutureMakeSplitResult.mResultSymbolID.get(0),
                        mTradePriceItem.mSettle,
                        mTradePriceItem.mState,
                        mTradePriceItem.mSymbolStatus);
            } else {
                // update radio group available state
                forwardStatusUpdate(false, mCurrentFutureMakeSplitResult.mResultSymbolID.get(0),
                        null, null, null);
            }
        } else {
            // update radio group available state
            forwardStatusUpdate(false, null, null, null, null);
        }

        mQtyHandler.clearCache();

        QtyRuleCenter.setTradeType(com.garnebex.djcore.data.trade.ProductType.FutureM);

        if (mSymbolData != null) {

            if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
                prepareOrder(mCurrentAccount,
                        mCurrentAccount.getTSID(),
                        com.garnebex.djcore.data.trade.ProductType.FutureM, ProductType.F_FUTURE,
                        mSymbolData.symbolBaseInfo.getSymbolId());
            }

            // The first leg's stock detail is used only if its info has already been fetched;
            // otherwise null is passed to the limit lookup and to initTrade.
            TradeSymbolInfo symbolInfo = null;
            if (mSymbolInfo1 != null) {
                symbolInfo = mSymbolInfo1;
            }

            StockDetail stockDetail = null;
            if (symbolInfo != null) {
                stockDetail = symbolInfo.getStockDetail();
            }

            QtyItem qtyLimit = mTradeQtyLimitEntry.getQtyLimit(ProductType.F_FUTURE, stockDetail);
            // The current lot size, as text, is passed to initTrade with the limits for the first
            // leg.
            String tmpQty = String.valueOf(mQtyHandler.getLotSize());
            mQtyHandler.initTrade(com.garnebex.djcore.data.trade.ProductType.FutureM, mSymbolData.symbolBaseInfo.getSymbolId(), ProductType.F_FUTURE, stockDetail, qtyLimit, tmpQty);
            // Without trade settings, an invalid view price resets the price and repeats the
            // limit-price flow, while a valid price refreshes without marking the data stale. With
            // settings, the lot size is refreshed and the price is re-fetched in the
            // settings-based format.
            if (TradeUtil.isTradeSettingEnabled() == false) {
                // update trade price information
                if (mView.isValidPrice(mView.getCurrentPrice()) == false) {
                    mPriceHandler.resetPrice();
                    onLimitPriceClick();
                } else {
                    updateTradePrice(false);
                }
                mIsPriceSelectNeedUpdate = true;
                updateTradePriceItemView();
            } else {
                isTradePriceUpdateWithSetting = true;
                refreshLotSize();
                isTradePriceDataDirty = true;

                setUpdatePrice(true);
                updateTradePrice(true);
            }
            // These update calls do not clear flags, so only data still marked stale from while
            // the page was hidden is requested again.
            updateSymbolInfoData(false);
            updateTSInfo(false);
            updateCost(false);
        }
    }

    /**
     * Applies only when a conversion result exists. It drops the cached price item, gives up the
     * price subscription and marks price data stale, so onShowPage fetches it fresh; the status
     * controls are disabled for the spread symbol.
     */
    private void onHidePage() {
        logger.debug("{}, onInVisible, mSymbolData={}", TAG, mSymbolData);
        if (mCurrentFutureMakeSplitResult != null
                && mCurrentFutureMakeSplitResult.mResultSymbolID != null
                && mCurrentFutureMakeSplitResult.mResultSymbolID.size() > 0) {
            clearTradePriceItem(mCurrentFutureMakeSplitResult.mResultSymbolID
                    .get(0));

            releaseTradePriceEntry();

            isTradePriceDataDirty = true;

            forwardStatusUpdate(false,
                    mCurrentFutureMakeSplitResult.mResultSymbolID.get(0),
                    null, null, null);
        }
    }

    /**
     * Acts only when the view's account is a different object from the current one. A change is
     * broadcast only for user clicks, then quantity limits, account state and, for a loaded pair,
     * the trading date and trade-ID query follow the new account.
     */
    @Override
    public void onAccountCheckedChanged(boolean isUserClick) {
        TradeAccount newAccount = mView.getTradeAccount();
        if (newAccount != mCurrentAccount) {
            if (isUserClick) {
                notifyAccountChanged(newAccount, false);
            }
            mCurrentAccount = newAccount;
            mTradeQtyLimitEntry.setAccount(newAccount);
            refreshAccountState();

            setCurrentAccount(mCurrentAccount);

            /*判別是否啟用預設交易時間*/
            if (mSymbolData != null) {
                if (AppConfig.mEnableTDateRef && newAccount != null) {
                    prepareOrder(
                            newAccount,
                            newAccount.getTSID(),
                            com.garnebex.djcore.data.trade.ProductType.FutureM, ProductType.F_FUTURE,
                            mSymbolData.symbolBaseInfo.getSymbolId());
                }

                // The trade-ID query depends on the account's TSID, so it is marked stale and sent
                // again.
                updateTSInfo(true);
            }

            updateBuySellButtonState();

            mParentView.setSelectAccount(newAccount);
        }
    }

    /**
     * When an account is selected the view is enabled, but quantity entry and the market option
     * stay disabled until later steps enable them.
     */
    @Override
    protected void onAccountSelected() {
        mView.enableView();
        if (mSymbolSelectHandler != null)
            mSymbolSelectHandler.refreshView();
        if (mQtyHandler != null) {
            mQtyHandler.setQtyEnabled(false);
        }

        mView.setMarketEnabled(false);
        updateBuySellButtonState();
    }

    @Override
    protected void onAccountEmpty() {
        mView.disableView();
    }

    /**
     * Handles price-type changes. A change from the stored type refreshes the parent's condition.
     * None also resets the condition to ROD when the parent asks for a reset. LIMIT sets
     * mIsPriceUpdate so the next price item overwrites the price. Any other type copies the view's
     * price into the handler, but only when the type actually changes. A null type turns price
     * updates off.
     */
    @Override
    public void onPriceTypeChanged(PriceType changeType) {
        logger.debug("{}, onPriceChanged, mPrice={}, changeType={}",
                TAG, mView.getCurrentPrice(), changeType);

        if (changeType != null) {
            if (changeType != mPriceType) {
                mParentView.updateCondition(mCondType);
            }

            if (changeType == PriceType.None) {
                if (mParentView.isResetCond()) {
                    mParentView.updateConditionWithReset(TimeInForce.ROD, true);
                }
            }
            mParentView.resetCond();

            // For example, going from LIMIT to another non-None type stores the new type and
            // copies the shown price into the handler; choosing LIMIT again only sets
            // mIsPriceUpdate and leaves the price until the next item arrives.
            if (changeType != PriceType.None) {
                if (changeType == PriceType.LIMIT) {
                    mPriceType = changeType;
                    mIsPriceUpdate = true;
                } else {
                    if (mPriceType != changeType) {
                        mPriceType = changeType;
                        mPriceHandler.setCurrentPriceValue(mView.getCurrentPrice());
                    }
                }
            } else {
                mPriceType = changeType;
            }

        } else {
            mPriceType = changeType;
            mIsPriceUpdate = false;
        }

        logger.debug("{}, onPriceChanged, mIsPriceNeedUpdate={}",
                TAG, mIsPriceUpdate);
        updateBuySellButtonState();
    }

    /**
     * An empty quantity clears the margin display instead of querying; any other value, including
     * null, schedules a new cost query.
     */
    @Override
    public void onQtyChanged() {
        if (mView.getCurrentQty() != null && mView.getCurrentQty().length() == 0) {
            resetInfoView();
        } else {
            updateCost(true);
        }

        updateBuySellButtonState();
    }

    /**
     * A repeat of the same order type is ignored. A new type is stored even while hidden, but the
     * view is updated only when visible, and only F_AUTO and F_OPENINT re-query the cost.
     */
    @Override
    public void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType type) {

        if (mOrderType == type) {
            return;
        }

        logger.debug("{}, onOrderTypeChanged, orderType={}", TAG, type);

        mOrderType = type;
        if (isVisible()) {
            applyOrderType(type);
            if (type == com.garnebex.djcoretrade.data.order.AccountType.F_AUTO || type == com.garnebex.djcoretrade.data.order.AccountType.F_OPENINT) {
                updateCost(true);
            }
        }
    }

    /**
     * Quantity entry is enabled only when the quantity field is empty; the price selection is
     * marked for update and the info panel switches to the new order type.
     */
    protected void applyOrderType(com.garnebex.djcoretrade.data.order.AccountType type) {
        if (isVisible()) {
            mIsPriceSelectNeedUpdate = true;

            if (mView.getCurrentQty().length() == 0) {
                mQtyHandler.setQtyEnabled(true);
            } else {
                mQtyHandler.setQtyEnabled(false);
            }

            updateTradePriceItemView();
            mInfoHandler.setOrderType(type);
            mInfoHandler.refresh();
        }
    }

    /**
     * Stores a newly picked time-in-force; nothing is refreshed here, and the value is read later
     * when building the order and the confirm data.
     */
    @Override
    public void onSymbolSelected(TimeInForce cond) {
        logger.debug("{}, onCondTypeChanged, mCond={}", TAG, cond);

        if (mCondType != cond) {
            mCondType = cond;
        }
    }

    @Override
    public void onTabTypeSelected(OrderSide type) {

        mSymbolSelectHandler.setTabType(type);
        mSymbolSelectHandler.refreshView();

        updateBuySellButtonState();
    }

    // Callback functions
    @Override
    public void onLimitPriceClick() {
        mPriceHandler.resetPrice();
        mIsPriceSelectNeedUpdate = true;
        isTradePriceUpdateWithSetting = false;
        mPriceType = PriceType.LIMIT;
        setUpdatePrice(true);
        updateTradePrice(true);
    }

    /**
     * With isClear the conversion is marked stale. The request goes out only while visible;
     * otherwise the flag stays set until a later call.
     */
    protected void updateFutureSymbolInfo(boolean isClear) {
        if (isClear) {
            isFutureSymbolInfoDirty = true;
        }

        if (isVisible()) {
            requestFutureSymbolInfo();
        }
    }

    @Override
    protected boolean checkSymbolRule(SymbolQuery symbol) {
        // Adds the pair requirement to the base rule, so conversion, trade-ID and cost requests
        // all skip a query that lacks a proper second leg.
        return super.checkSymbolRule(symbol) && isSymbolPairValid(symbol);
    }

    /**
     * 商品是否滿足換算規則
     */
    private boolean isSymbolPairValid(SymbolQuery symbol) {
        return symbol != null && symbol.symbolBaseInfo2 != null &&
                !(symbol.symbolBaseInfo2 != null && symbol.symbolBaseInfo2 instanceof SimpleSymbolInfo);
    }

    /**
     * Asks the symbol service to convert the two legs into one spread symbol. The reply is applied
     * only when it still matches the current pair, because the user may have picked another pair
     * while waiting; a stale, null or empty reply leaves the dirty flag set.
     */
    private void requestFutureSymbolInfo() {
        if (isFutureSymbolInfoDirty && checkSymbolRule(mSymbolData)) {
            mSymbolInfoWrapper.getSymbolService().setTradeTarget(
                    mSymbolData.symbolBaseInfo.getSymbolId(),
                    mSymbolData.symbolBaseInfo2.getSymbolId(),
                    new ConversionListener() {
                        @Override
                        public void onSymbolConverted(SymbolConversion splitResult) {
                            if (splitResult == null
                                    || mSymbolData == null
                                    || !splitResult
                                    .matchesSourcePair(
                                            mSymbolData.symbolBaseInfo.getSymbolId(),
                                            mSymbolData.symbolBaseInfo2.getSymbolId())) {
                                return;
                            }
                            logger.debug("onDataReady Marked");

                            // An empty result list also leaves isFutureSymbolInfoDirty true, so
                            // the next call asks again.
                            if (splitResult.mResultSymbolID.size() <= 0) {
                                return;
                            }

                            mCurrentFutureMakeSplitResult = splitResult;

                            // update symbol name
                            mView.setSymbols(
                                    mCurrentFutureMakeSplitResult.mResultSymbolID
                                            .get(0), "");
                            mPriceHandler.setSymbolData(splitResult.mResultSymbolID.get(0));
                            if (!DjHelper.isNullOrEmpty(mView.getHoldingToOrderQty())) {
                                mView.setCurrentQty(mView.getHoldingToOrderQty());
                                mView.setHoldingToOrderQty("");
                            }

                            mPriceHandler.setResetToDefault(false);
                            mIsPriceSelectNeedUpdate = true;
                            // Having a spread symbol makes it possible to fetch its info, so all
                            // three info flags are cleared and requested together. The conversion
                            // flag is cleared only after this succeeds.
                            updateSymbolInfoData(true);

                            isFutureSymbolInfoDirty = false;

                            logger.debug(
                                    "{}, onDataReady, mIsPriceNeedUpdate={}", TAG,
                                    mIsPriceSelectNeedUpdate);
                        }
                    });
        }
    }

    /**
     * An empty ID is ignored. Replies come back through onSymbolInfoReady, which matches them by
     * symbol ID.
     */
    protected void requestSymbolInfo(String symbolID) {
        if (!DjHelper.isNullOrEmpty(symbolID)) {
            if (mSymbolInfoWrapper == null) {
                mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
            }

            logger.debug("{}, requestSymbolInfo, symbolID={}", TAG, symbolID);
            mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
        }
    }

    protected void updateSymbolInfoData(boolean isClear) {
        if (isClear) {
            isFutureSymbolInfoDataDirty = true;
            isSymbolInfoData1Dirty = true;
            isSymbolInfoData2Dirty = true;
        }

        if (isVisible()) {
            requestSymbolInfoData();
        }
    }

    /**
     * 詢價標的資料獲取
     */
    private void requestSymbolInfoData() {
        if (mSymbolInfoWrapper == null) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }

        if (isFutureSymbolInfoDataDirty && mCurrentFutureMakeSplitResult != null) {
            mSymbolInfoWrapper.requestSymbolInfo(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0), this);
        }
        // 套利商品1
        if (isSymbolInfoData1Dirty && mSymbolData != null
                && mSymbolData.symbolBaseInfo != null) {
            mSymbolInfoWrapper.requestSymbolInfo(mSymbolData.symbolBaseInfo.getSymbolId(), this);
        }
        // 套利商品2
        if (isSymbolInfoData2Dirty && mSymbolData != null
                && mSymbolData.symbolBaseInfo2 != null) {
            mSymbolInfoWrapper.requestSymbolInfo(mSymbolData.symbolBaseInfo2.getSymbolId(), this);
        }

    }

    /**
     * Clears the cached price item only when the price entry exists and the item belongs to the
     * given symbol; items for other symbols are kept.
     */
    public void clearTradePriceItem(String symbolId) {
        if (mTradePriceEntry != null && mTradePriceItem != null
                && mTradePriceItem.getSymbolId().equals(symbolId)) {
            mTradePriceItem = null;
        }
    }

    /**
     * With isClear, price data is marked stale and the selection is marked for update; the request
     * itself runs only while visible.
     */
    protected void updateTradePrice(boolean isClear) {
        if (isClear) {
            isTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }
        if (isVisible()) {
            requestTradePrice();
        }
    }

    /**
     * Stops and clears the price view when the spread symbol cannot be traded. Otherwise a fetch
     * needs stale data and a passing limit check. The spread symbol is subscribed and its cached
     * item shown only when its settle data is ready; if not, a later onEvent with true calls this
     * again.
     */
    private void requestTradePrice() {
        if (mFutureSymbolInfo != null && !TradeUtil
                .isSymbolTradeable(mFutureSymbolInfo.getSymbolId(), false)) {
            clearTradePriceView();
            return;
        }
        logger.debug("TRACE_FUTURE_PRICE, reqeustTradePrice, isTradePriceDataDirty={}, checkPriceLimit(mFutureSymbolInfo)={}, mPriceType={}",
                isTradePriceDataDirty, checkPriceLimit(mFutureSymbolInfo), mPriceType);
        if (isTradePriceDataDirty && checkPriceLimit(mFutureSymbolInfo)) {
            ensureTradePriceEntry();

            if (mTradePriceEntry.isSymbolIDSettleReady(mFutureSymbolInfo.getSymbolId())) {
                // The loading indicator is shown only for null, LIMIT or None price types, the
                // types whose price is filled from the item.
                if (mPriceType == null
                        || mPriceType == PriceType.LIMIT
                        || mPriceType == PriceType.None) {
                    mView.setPriceLoading(true);
                }

                String symbolID = mFutureSymbolInfo.getSymbolId();

                logger.debug("{}, reqeustTradePrice, FutureM, symbolID={}", TAG,
                        symbolID);
                mTradePriceEntry.querySymbols(symbolID);
                // Reads whatever item the entry already holds right after subscribing.
                // updateTradePriceItemView skips it until it is marked ready, and later updates
                // arrive through onEvent.
                mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolID);

                logger.debug(
                        "{}, reqeustTradePrice, FutureM, symbolID={}, mTradePriceItem={}",
                        TAG, symbolID, mTradePriceItem);

                updateTradePriceItemView();
            }
        }

    }

    /**
     * The shown price is blanked only when price updates are on. The flags are then cleared so a
     * late item does not fill the price back in.
     */
    protected void clearTradePriceView() {
        if (isUpdatePrice()) {
            mPriceHandler.setCurrentPriceValue("");
            mPriceHandler.setResetToDefault(false);
        }
        isTradePriceDataDirty = false;
        mIsPriceSelectNeedUpdate = false;
        mIsPriceUpdate = false;
        mView.setPriceLoading(false);
    }

    protected void updateTSInfo(boolean isClear) {
        if (isClear) {
            isTSInfoDirty = true;
        }
        if (isVisible()) {
            requestTradeIdInfo();
        }
    }

    /**
     * Requests trade-ID and lot-size data for both legs from the account's trade-info service. A
     * fresh tag object is sent, but onLotSizeResult matches the reply by service identity and both
     * leg IDs.
     */
    private void requestTradeIdInfo() {
        if (isVisible() && isTSInfoDirty
                && checkSymbolRule(mSymbolData)
                && mCurrentAccount != null) {
            mCurrentTsInfoSvc = getTsInfoService(mCurrentAccount.getTSID());

            if (mCurrentTsInfoSvc != null) {
                Object tag = new Object();
                mCurrentTsInfoSvc.requestWithType(
                        mSymbolData.symbolBaseInfo.getSymbolId(),
                        mSymbolData.symbolBaseInfo2.getSymbolId(),
                        mSymbolData.symbolBaseInfo.getExchangeID(), this, tag);
            } else {
                logger.error("requestTradeID, mCurrentTsInfoSvc is null");
            }
        }
    }

    /**
     * Offset orders return before the flag is set, so they never mark the cost stale and never
     * query margin.
     */
    protected void updateCost(boolean isClear) {
        /* 平倉時不用計算保證金 */
        if (mOrderType == com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET) {
            return;
        }
        if (isClear) {
            isCostDirty = true;
        }
        if (isVisible()) {
            // The old token is dropped before scheduling, so any reply still in flight no longer
            // matches in onStrResult.
            clearQueryCost();
            scheduleCostQuery(isClear);
        }
    }

    /**
     * Debounces cost queries. Each call cancels the pending task and posts a new one 300 ms later,
     * so typing several digits quickly produces one query 300 ms after the last change.
     */
    private void scheduleCostQuery(boolean isClear) {
        cancelCostQuery();

        if (canQueryCost()) {
            mCostTsk = new CostTask();
            mHandler.postDelayed(mCostTsk, 300L);
        }
    }

    /**
     * Cancels and removes the pending task and hides the info progress indicator, so a cancelled
     * query leaves no spinner.
     */
    private void cancelCostQuery() {
        if (mCostTsk != null) {
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            mView.setInfoProgressVisible(false);
        }
    }

    /**
     * Requires stale cost, an account, a pair and a non-zero quantity for a non-offset order. The
     * quantity text must be an integer string, since parseInt throws on anything else. For
     * example, "0" gives false and "3" with F_AUTO gives true.
     */
    protected boolean canQueryCost() {
        if (isCostDirty == true && mCurrentAccount != null
                && mSymbolData != null) {
            String qtyStr = mView.getCurrentQty();
            if (!DjHelper.isNullOrEmpty(qtyStr)) {
                int qty = Integer.parseInt(qtyStr);
                if (mOrderType != com.garnebex.djcoretrade.data.order.AccountType.F_OFFSET
                        && qty != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Setting the token to null makes the reply to any earlier query fail the identity check in
     * onStrResult.
     */
    protected void clearQueryCost() {
        if (mQueryCostEntry != null) {
            mQueryCostEntry = null;
            mView.setInfoProgressVisible(false);
        }
    }

    protected void resetInfoView() {
        if (isVisible()) {
            mInfoHandler.showEmptyBailMoney();
        }
    }

    /**
     * Sends the cost query. The new mQueryCostEntry object is
     * the token that onStrResult matches by identity, so replies to older queries are ignored.
     */
    @Override
    protected boolean requestCost() {

        // Repeats the checks here because the query runs after the 300 ms delay, when state may
        // have changed since it was scheduled.
        if (isCostDirty == false ||
                mCurrentAccount == null || !checkSymbolRule(mSymbolData)) {
            return false;
        }

        String qtyStr = mView.getCurrentQty();
        if (qtyStr == null || qtyStr.length() <= 0) {
            return false;
        }

        int curQty = 0;

        curQty = Integer.parseInt(qtyStr);

        if (curQty == 0) {
            return false;
        }

        // update cost
        String session = "";
        if (mTDate != null) {
            session = mTDate.getSession();
        }
        if (!isControllerReady()) {
            session = "0";
        }
        mQueryCostEntry = new Object();
        // The service is taken fresh from the trade manager for the account's TSID and replaces
        // mCurrentTsInfoSvc. onLotSizeResult compares against this same field.
        mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager(null)
                .getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);
        mCurrentTsInfoSvc.sendQueryByTrade(mSymbolData.symbolBaseInfo.getSymbolId(), mOrderType, curQty, session,
                this, mQueryCostEntry);
        return true;
    }

    /**
     * Shows a ready price item: it updates the status controls, then, when a price update is
     * pending, sets the up and down limits and fills in the price. A non-ready item returns early
     * and leaves the loading state and dirty flag as they are.
     */
    protected void updateTradePriceItemView() {
        if (isVisible() && mTradePriceItem != null) {
            logger.debug("TRACE_FUTURE_PRICE, updateTradePriceItemView, mTradePriceItem.mIsReady={}",
                    mTradePriceItem.mIsReady);
            if (!mTradePriceItem.mIsReady) {
                return;
            }

            // update radio group available state
            if (mCurrentFutureMakeSplitResult != null
                    && mCurrentFutureMakeSplitResult.mResultSymbolID != null
                    && mCurrentFutureMakeSplitResult.mResultSymbolID.size() > 0) {
                forwardStatusUpdate(true, mCurrentFutureMakeSplitResult.mResultSymbolID.get(0),
                        mTradePriceItem.mSettle,
                        mTradePriceItem.mState,
                        mTradePriceItem.mSymbolStatus);
            } else {
                // update radio group available state
                forwardStatusUpdate(false, null, null, null, null);
            }

            logger.debug(
                    "{}, TRACE_FUTURE_PRICE, updateTradePriceItemView, mIsPriceSelectNeedUpdate={}, mIsPriceUpdate={}, settle={}",
                    TAG, mIsPriceSelectNeedUpdate, mIsPriceUpdate,
                    mTradePriceItem.mSettle);

            // Runs only when the selection or the price type asked for an update. Both flags are
            // cleared afterwards whatever the outcome, so each request changes the price at most
            // once.
            if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                // A trading state of -1 on the spread symbol resets the price instead of filling
                // it.
                if (mFutureSymbolInfo != null
                        && mFutureSymbolInfo.getTradingState() == -1) {
                    mPriceHandler.resetPrice();
                } else if (onResult5(mTradePriceItem)) {
                    String uplimitString = mTradePriceItem.mUpLimit;
                    String downlimitString = mTradePriceItem.mDownLimit;

                    logger.debug(
                            "{}, TRACE_FUTURE_PRICE, updateTradePriceItemView, FutureM, symbolID={}, uplimitString={}, downlimitString={}",
                            TAG, mCurrentFutureMakeSplitResult.mResultSymbolID
                                    .get(0), uplimitString,
                            downlimitString);
                    mPriceHandler.setUplimitPrice(uplimitString);
                    mPriceHandler.setDownlimitPrice(downlimitString);

                    // The price is formatted for the current tab side; the settings-based format
                    // is used when the refresh came from the trade-settings path.
                    String priceString = formatPrice(
                            mView.getTabType(), mTradePriceItem,
                            isTradePriceUpdateWithSetting);
                    // After a limit-button click, the value of the account's default limit field
                    // takes the place of the formatted price unless it is blank. A field ID of -1
                    // keeps the formatted price. The click flag is reset either way.
                    if (mView.isLimitBtnClicked()) {
                        int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mCurrentAccount, PriceType.LIMIT);
                        if (fieldID != -1) {
                            String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
                            logger.debug(
                                    "updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}",
                                    fieldID, tmpPrice, priceString);
                            if (!QuoteFormatUtil.isBlankValue(tmpPrice)) {
                                priceString = tmpPrice;
                            }
                        }
                        mView.resetLimitClicked();
                    }

                    if (priceString != null && priceString.length() > 0
                            && !QuoteFormatUtil.isBlankValue(priceString)) {

                        logger.debug(
                                "TRACE_FUTURE_PRICE, updateTradePriceItemView, symbolID={}, priceString={}, isUpdatePrice={}",
                                mCurrentFutureMakeSplitResult.mResultSymbolID
                                        .get(0), priceString,
                                isUpdatePrice());
                        // The price field is overwritten only when price updates are on;
                        // onPositionList turns them off.
                        if (isUpdatePrice()) {
                            mPriceHandler.setCurrentPriceValue(priceString);
                            mPriceHandler.setResetToDefault(false);
                        }
                    }
                }
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }
            mView.setPriceLoading(false);
            isTradePriceDataDirty = false;
        }
    }

    // Callback functions
    @Override
    public void onClearOrder() {
        if (mCurrentFutureMakeSplitResult != null) {
            clearTradePriceItem(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
        }
        clearSymbolState();
        setUpdatePrice(true);

        mView.setMarketEnabled(false);
        mView.setPriceLoading(false);

        mParentController.resetFieldsForAction(EventType.ON_CLEAR);

        if (TradeUtil.isTradeSettingEnabled()) {
            TimeInForce cond = TradeDefaults.getDefaultTradeCondition(
                    mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Future);
            mParentView.updateCondition(cond);
            mParentView.updateConditionWithReset(cond, true);
        } else {
            mParentView.updateCondition(mCondType);
            mParentView.updateConditionWithReset(mParentView.getDefaultCond(), true);
        }
    }

    /**
     * Called before a new pair is installed. It checks mSymbolData before clearSymbolState sets it
     * to null, so the title, quantity and info reset only when a pair was actually shown.
     */
    private void resetSymbolIfNeeded() {
        if (mSymbolData != null) {
            clearSymbolState();
            mParentView.updateView(false,
                    mView.getTabType(),
                    AbsTradeOrderMultiView2.OrderMode.MULTI);
            mParentView.updateConditionWithReset(mParentView.getDefaultCond(), true);
            mView.setMarketEnabled(false);
            mSymbolSelectHandler.clearSymbol();
            mQtyHandler.resetQty();
            mInfoHandler.refresh();
        }
    }

    /**
     * Resets everything tied to the current pair. The price subscription is released and the cost
     * query cancelled before mSymbolData is set to null, because releaseTradePriceEntry removes
     * the subscribed symbol only while a pair is present.
     */
    protected void clearSymbolState() {
        if (mSymbolData != null) {
            mParentView.updateView(false,
                    mView.getTabType(),
                    AbsTradeOrderMultiView2.OrderMode.MULTI);
            mView.showNoAccount();

            if (AppConfig.mEnableTDateRef) {
                onAccountLoaded(mCurrentAccount);
            }
            releaseTradePriceEntry();

            cancelCostQuery();

            // Status is sent for the spread ID before the conversion result is cleared a few lines
            // below.
            if (mCurrentFutureMakeSplitResult != null
                    && mCurrentFutureMakeSplitResult.mResultSymbolID != null
                    && mCurrentFutureMakeSplitResult.mResultSymbolID.size() > 0) {
                forwardStatusUpdate(false,
                        mCurrentFutureMakeSplitResult.mResultSymbolID.get(0),
                        null, null, null);
            } else {
                // update radio group available state
                forwardStatusUpdate(false, null, null, null, null);
            }

            mSymbolData = null;

            mIsTradeIDUpdate = false;
            mIsLotSizeUpdate = false;
            mTradeIDResult = null;
            mQueryCostEntry = null;
            mCurrentFutureMakeSplitResult = null;
            mTradePriceItem = null;
            mFutureSymbolInfo = null;
            mSymbolInfo1 = null;
            mSymbolInfo2 = null;
            mTDate = null;

            mOrderObj = null;
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;

            mIsSendOrderNew = false;

            // Clearing the pending lookup IDs and stored legs means replies to an abandoned lookup
            // no longer match in onSymbolInfoReady.
            mListID = "";
            // 報價商品代碼 - 第一商品
            mSymbolQuoteID = "";
            mSymbolQuoteID2 = "";
            mRequestSymbolInfo1 = null;
            mRequestSymbolInfo2 = null;
        }
    }

    /**
     * Returns null when hidden, with no account or pair, with an empty quantity, or with a None
     * price type and an empty price. The trading date and session are set only when the controller
     * is ready; otherwise the session is empty.
     */
    private com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide side) {
        if (isVisible() && mCurrentAccount != null
                && mSymbolData != null) {
            if (!mView.getCurrentQty().equals("")
                    && !(mPriceType == PriceType.None && mView
                    .getCurrentPrice().equals(""))) {
                com.garnebex.djcoretrade.data.order2.OrderEntry orderObj = new com.garnebex.djcoretrade.data.order2.OrderEntry();
                orderObj.aid = mCurrentAccount.getAID();
                fillSymbol(mSymbolData, side, orderObj);
                orderObj.pt = mPriceType;
                fillPrice(mPriceType, orderObj);
                orderObj.ot = mOrderType;
                orderObj.cond = mCondType;
                orderObj.qtyOriginal = Integer.parseInt(mView.getCurrentQty());
                orderObj.tt = ProductType.F_FUTURE;
                if (isControllerReady()) {
                    orderObj.tdate = mTDate.getTDate();
                    orderObj.session = mTDate.getSession();
                } else {
                    orderObj.session = "";
                }
                return orderObj;
            }
        }
        return null;
    }

    /**
     * Before checking, tries to prepare the trading date if none is known. The query uses the
     * first leg's symbol ID, or the first leg's trade ID when date references are off. A ready
     * controller with still no date shows an error and stops.
     */
    private void placeOrderBySide(final OrderSide bs) {

        if (mTDate == null && mCurrentAccount != null) {
            String querySymbol = "";
            if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
                querySymbol = mSymbolData.symbolBaseInfo.getSymbolId();
            }

            if (!AppConfig.mEnableTDateRef) {
                querySymbol = mSymbolInfo1 != null ? mSymbolInfo1.getTradeID() : "";
            }
            prepareOrder(mCurrentAccount,
                    mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.FutureM, ProductType.F_FUTURE, querySymbol);
        }

        if (isControllerReady() && mTDate == null) {
            MessageBox.MessageBoxFactory.showMessage(
                    FullScreenHelper.getActivity(),
                    mContext.getResources().getString(
                            R.string.err_msg_trade_order_tdate), true);
            return;
        }

        // Check if update TradeId data
        if (!checkTradeId(mTradeIDResult, mSymbolInfo1, mSymbolInfo2)) {
            MessageBox.MessageBoxFactory.create(
                    FullScreenHelper.getActivity(), true)
                    .setTitle(
                            FullScreenHelper.getActivity().getString(
                                    R.string.app_name))
                    .setType(MessageBox.MessageType.MB_YESNO)
                    .setMessage(
                            mContext.getResources()
                                    .getString(R.string.err_msg_trade_order_trade_id),
                            Gravity.CENTER)
                    .setButtonText(
                            MessageBox.ButtonType.OK,
                            R.string.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.CANCEL,
                            R.string.messageBoxCancel).buildAndShow()
                    .setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(
                                MessageBox.DialogResult result,
                                Object obj) {
                            if (result == MessageBox.DialogResult.IDYES) {
                                handleBuySellClicked(bs);
                            }
                        }
                    });
        } else
            handleBuySellClicked(bs);
    }

    /**
     * Validates the quantity first, against the lot size and the min and max limits. Price is
     * checked only when a trading date exists; without one nothing happens. A valid price builds
     * the order; a continuable invalid price asks first; a hard invalid price only shows the
     * message.
     */
    private void handleBuySellClicked(final OrderSide bs) {
        QtyCheckResult qtyCheckResult = OrderPriceValidator.createStockOrder(mContext, mCurrentAccount,
                com.garnebex.djcore.data.trade.ProductType.FutureM, mSymbolInfo1, String.valueOf(mQtyHandler.getLotSize()),
                ProductType.F_FUTURE, mView.getCurrentQty(), mQtyHandler.getMinQtyText(),
                mQtyHandler.getMaxQtyText());
        logger.debug(
                "{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}",
                TAG,
                qtyCheckResult.result, qtyCheckResult.msg);

        if (qtyCheckResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {
            logger.debug(
                    "{}, handleBuySellClicked, mFutureSymbolInfo={}, mPriceType={}, mTDate={}",
                    TAG, mFutureSymbolInfo, mPriceType, mTDate);
            // UI阻擋，出單的先決條件要能確認交易時間
            if (mTDate != null) {
                // 預約單不用判斷停損停利限制
                boolean isPreOrder = !isControllerReady()
                        || (isControllerReady() && mTDate != null && mTDate
                        .getOrderType() == OrderType.PreOrder);

                QtyCheckResult priceCheckResult = OrderPriceValidator.validateMarketPrice(mContext, mFutureSymbolInfo,
                        ProductType.F_FUTURE, mPriceType, isPreOrder,
                        mView.getCurrentPrice(),
                        mPriceHandler.getUplimitPrice(),
                        mPriceHandler.getDownlimitPrice());
                logger.debug(
                        "{}, handleBuySellClicked, priceResult.result={}, priceResult.msg={}",
                        TAG, priceCheckResult.result, priceCheckResult.msg);

                if (priceCheckResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {
                    // The order is built at this point, from the view's current values, and then
                    // goes to the confirm view or straight to sendOrder.
                    mOrderObj = buildOrderEntry(bs);
                    if (mOrderObj != null) {
                        if (mIsConfirmViewEnable) {
                            showConfirmView(bs);
                        } else {
                            sendOrder(mOrderObj);
                        }
                    }
                } else if (priceCheckResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
                    MessageBox.MessageBoxFactory.create(
                            FullScreenHelper.getActivity(), false)
                            .setTitle(
                                    FullScreenHelper.getActivity().getString(
                                            R.string.app_name))
                            .setType(MessageBox.MessageType.MB_YESNO)
                            .setMessage(
                                    priceCheckResult.msg,
                                    Gravity.CENTER)
                            .setButtonText(
                                    MessageBox.ButtonType.OK,
                                    R.string.messageBoxConfirm)
                            .setButtonText(
                                    MessageBox.ButtonType.CANCEL,
                                    R.string.messageBoxCancel).buildAndShow()
                            .setResultCallback(new MessageBox.ResultCallback() {
                                @Override
                                public void onResult(MessageBox.DialogResult result,
                                                     Object obj) {
                                    if (result == MessageBox.DialogResult.IDYES) {
                                        mOrderObj = buildOrderEntry(bs);
                                        if (mOrderObj != null) {
                                            if (mIsConfirmViewEnable) {
                                                showConfirmView(bs);
                                            } else {
                                                sendOrder(mOrderObj);
                                            }
                                        }
                                    }
                                }
                            });
                } else if (priceCheckResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID) {
                    MessageBox.MessageBoxFactory.showMessage(
                            FullScreenHelper.getActivity(),
                            priceCheckResult.msg, false);
                }
            }
        } else {
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), qtyCheckResult.msg, false);
        }
    }

    @Override
    public void onBuyOrder() {
        // send order
        placeOrderBySide(OrderSide.B);
    }

    @Override
    public void onSellOrder() {
        // send order
        placeOrderBySide(OrderSide.S);
    }

    /**
     * Creates the confirm view once and reuses it, sharing the reference with the parent
     * controller. It fills the view with the order details and attaches it through the single
     * full-screen receiver, if exactly one is registered.
     */
    private void showConfirmView(OrderSide bs) {
        setConfirmViewEnable(true);
        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmView(mContext);
            mConfirmView.setOnConfirmViewActionListener(this);
        }

        mParentController.mConfirmView = mConfirmView;

        if (mCurrentAccount != null && mSymbolData != null) {

            OrderEntry confirmData = new OrderEntry();
            confirmData.bs = bs;
            confirmData.aid = mCurrentAccount.getDisplayAID();
            confirmData.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
            confirmData.xqId2 = mSymbolData.symbolBaseInfo2.getSymbolId();
            confirmData.tradeId1 = getTradeId(mTradeIDResult, mSymbolInfo1);
            confirmData.tradeId2 = getTradeId2(mTradeIDResult, mSymbolInfo2);

            String symbolStr = buildSymbolPairText();
            confirmData.dispSymbolPair = Pair2.of(symbolStr, "");
            confirmData.tradeType = com.garnebex.djcore.data.trade.ProductType.FutureM;
            confirmData.tt = ProductType.F_FUTURE;
            confirmData.ot = mOrderType;
            confirmData.cond = mCondType;
            confirmData.pt = mPriceType;
            confirmData.qty = mView.getCurrentQty();
            // mTDate is not null here, because handleBuySellClicked only builds and confirms when
            // a trading date exists.
            confirmData.session = mTDate.getSession();
            // The price is shown only for None and LIMIT price types, the same types fillPrice
            // reads a price for.
            if (mPriceType == PriceType.None
                    || mPriceType == PriceType.LIMIT) {
                confirmData.price = mView.getCurrentPrice();
            }

            mConfirmView.setAccount(mCurrentAccount);
            mConfirmView.setTradeType(com.garnebex.djcore.data.trade.ProductType.FutureM);
            mConfirmView.setOrderConfirmData(confirmData);
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.MULTI);
            if (isControllerReady()) {
                mConfirmView.setTDate(mTDate);
            } else {
                mConfirmView.setTDate(null);
            }
            mConfirmView.setIsNeedTDate(isControllerReady());
            mConfirmView.populate();

            LinkedList<Object> listeners = EventBus
                    .getReceivers("TRADE_OPEN_FULLSCREEN");
            if (listeners.size() == 1) {
                ViewAttachListener listener = (ViewAttachListener) listeners
                        .get(0);
                listener.onAttach2(mConfirmView);
            }
        }
    }

    /**
     * Describes each leg's direction for the confirm view, matching fillSymbol. On the B tab the
     * text is the sell label and the first leg's name, a line break, then the buy label and the
     * second leg's name; S is the reverse, and any other tab gives an empty string.
     */
    private String buildSymbolPairText() {
        if (mSymbolData.symbolBaseInfo != null
                && mSymbolData.symbolBaseInfo2 != null) {
            String buy = mContext.getResources().getString(
                    R.string.string_trade_buy);
            String sell = mContext.getResources().getString(
                    R.string.string_trade_sell);
            if (mView.getTabType() == OrderSide.B) {
                return sell + " " + mSymbolData.symbolBaseInfo.getSymbolName()
                        + "\n" + buy + " "
                        + mSymbolData.symbolBaseInfo2.getSymbolName();
            } else if (mView.getTabType() == OrderSide.S) {
                return buy + " " + mSymbolData.symbolBaseInfo.getSymbolName()
                        + "\n" + sell + " "
                        + mSymbolData.symbolBaseInfo2.getSymbolName();
            }
        }
        return "";
    }

    /**
     * Writes the latest trade IDs into the order, then creates a new handler for this order. When
     * the confirm view is enabled it receives the results. On success the parent resets its fields
     * and the confirm view gets the order token.
     */
    private boolean sendOrder(com.garnebex.djcoretrade.data.order2.OrderEntry order) {

        if (!isVisible() || mCurrentAccount == null) {
            return false;
        }

        mIsTradeIDUpdate = false;

        boolean isSuccess = true;

        updateTradeId(order, mTradeIDResult, mSymbolInfo1, mSymbolInfo2);
        mNewOrderHandler = new NewOrderHandler(order, mCurrentAccount, isControllerReady(), this);

        if (mIsConfirmViewEnable && mConfirmView != null) {
            mNewOrderHandler.setResultListener(mConfirmView);
        }
        if (!mNewOrderHandler.placeOrder()) {
            isSuccess = false;
        }

        if (isSuccess) {
            mParentController.resetFieldsForAction(EventType.SEND_ORDER);
            if (mConfirmView != null) {
                mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
            }
        }
        return isSuccess;
    }

    @Override
    public void onCancelOrder() {
        if (mNewOrderHandler != null) {
            mNewOrderHandler.cancel();
        }
    }

    @Override
    public void onQuery() {
        closeConfirmView();
        resetOrderState();
    }

    /**
     * Only an order already built by handleBuySellClicked can be sent. The account is broadcast
     * first, then the send goes through onCertReady, the same path a successful certificate flow
     * takes.
     */
    @Override
    public void onSendOrder(final OrderSide bs) {
        if (mOrderObj == null)
            return;

        notifyAccountChanged(mCurrentAccount, true);
        onCertReady();
    }

    /**
     * Sends the stored order and tells the confirm view whether it went out. It uses mConfirmView,
     * which showConfirmView creates.
     */
    @Override
    protected void onCertReady() {
        mIsSendOrderNew = sendOrder(mOrderObj);
        if (mIsSendOrderNew) {
            mConfirmView.showSending();
        }
        mConfirmView.setIsSendOrder(mIsSendOrderNew);
    }

    /**
     * Resets parts of the form for each listed field. The symbol-name field clears the whole pair.
     * Quantity and price refresh or reset depending on whether a pair is loaded. Info and the
     * button group refresh their own parts.
     */
    @Override
    protected void onTradeInfoList(List<TradeFieldId> fieldList) {
        if (fieldList == null || fieldList.size() <= 0) {
            return;
        }
        for (TradeFieldId fieldID : fieldList) {
            if (fieldID == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                if (mCurrentFutureMakeSplitResult != null) {
                    clearTradePriceItem(mCurrentFutureMakeSplitResult.mResultSymbolID.get(0));
                }
                clearSymbolState();
                mInfoHandler.refresh();
                mView.setMarketEnabled(false);
                mSymbolSelectHandler.clearSymbol();
            } else if (fieldID == TradeFieldId.FIELD_ID_QTY) {
                if (mSymbolData != null) {
                    mQtyHandler.updateQtyUI();
                } else {
                    mQtyHandler.resetQty();
                }
            } else if (fieldID == TradeFieldId.FIELD_ID_PRICE) {
                setUpdatePrice(true);
                mView.setPriceLoading(false);
                if (mSymbolData != null) {
                    mPriceHandler.resetPrice();
                } else {
                    mPriceHandler.updatePriceLimit();
                }
            } else if (fieldID == TradeFieldId.FIELD_ID_INFO) {
                mInfoHandler.refresh();
            } else if (fieldID == TradeFieldId.FIELD_ID_BUTTON_GROUP) {
                mView.setMarketEnabled(false);
            }
        }
    }

    @Override
    protected void onBuyList(List<TradeFieldId> defaults) {
        if (defaults == null || defaults.size() < 1) {
            return;
        }
        for (TradeFieldId id : defaults) {
            if (id == TradeFieldId.FIELD_ID_QTY) {
                if (mSymbolData != null) {

                }
            } else if (id == TradeFieldId.FIELD_ID_PRICE) {
                if (mSymbolData != null) {

                }
            }
        }
    }

    /**
     * A price field in this list turns automatic price filling off, so later price items no longer
     * overwrite the price field.
     */
    @Override
    protected void onPositionList(List<TradeFieldId> fieldList) {
        if (fieldList == null || fieldList.size() <= 0) {
            return;
        }
        for (TradeFieldId fieldID : fieldList) {
            if (fieldID == TradeFieldId.FIELD_ID_PRICE) {
                setUpdatePrice(false);
            }
        }
    }

    @Override
    public void onDismiss() {
        closeConfirmView();
    }

    /**
     * Turns the confirm flag off, detaches the view through the single full-screen receiver (if
     * exactly one is registered) and resets it; mConfirmView must already exist.
     */
    private void closeConfirmView() {
        setConfirmViewEnable(false);
        LinkedList<Object> listeners = EventBus
                .getReceivers("TRADE_OPEN_FULLSCREEN");
        if (listeners.size() == 1) {
            ViewAttachListener listener = (ViewAttachListener) listeners.get(0);
            listener.onDetach2(mConfirmView);
        }
        mConfirmView.reset();
    }

    /**
     * A price is parsed only for null, None or LIMIT price types. For other types the com.garnebex.djcoretrade.data.order2.OrderEntry price is
     * left unset.
     */
    private void fillPrice(PriceType priceType, com.garnebex.djcoretrade.data.order2.OrderEntry data) {
        if (priceType == null || priceType == PriceType.None || priceType == PriceType.LIMIT) {
            data.price = Double.parseDouble(mView.getCurrentPrice());
        }
    }

    /**
     * The two legs take opposite sides. An order of side B sells the first leg and buys the
     * second; S buys the first and sells the second. Any other side leaves the side fields unset.
     */
    private void fillSymbol(SymbolQuery symbol, OrderSide bs, com.garnebex.djcoretrade.data.order2.OrderEntry data) {
        data.symbol = symbol.symbolBaseInfo.getSymbolId();
        data.symbol2 = symbol.symbolBaseInfo2.getSymbolId();
        updateTradeId(data, mTradeIDResult, mSymbolInfo1, mSymbolInfo2);
        if (bs == OrderSide.B) {
            data.bs = OrderSide.B;
            data.bs1 = OrderSide.S;
            data.bs2 = OrderSide.B;
        } else if (bs == OrderSide.S) {
            data.bs = OrderSide.S;
            data.bs1 = OrderSide.B;
            data.bs2 = OrderSide.S;
        }
    }

    /**
     * Rebuilds a query from two leg infos and the stored list ID, used when a lookup finishes and
     * setSymbolData runs again.
     */
    protected SymbolQuery buildSymbolPair(SymbolInfo dealerSymbolInfo,
                                          SymbolInfo dealerSymbolInfo2) {
        SymbolQuery uiSymbolInfo = new SymbolQuery();
        uiSymbolInfo.listID = mListID;
        uiSymbolInfo.symbolBaseInfo = dealerSymbolInfo;
        uiSymbolInfo.symbolBaseInfo2 = dealerSymbolInfo2;

        return uiSymbolInfo;
    }

    /**
     * Replies that arrive while hidden are dropped and their flags stay stale. Pending pair
     * lookups are matched first and restart setSymbolData. Other replies are matched against the
     * spread, first leg and second leg IDs in that order, so an ID equal to both legs fills only
     * the first.
     */
    @Override
    public void onSymbolInfoReady(String symbolID, SymbolInfoCallback api,
                                  TradeSymbolInfo symbolInfo) {
        if (!isVisible()) {
            return;
        }

        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)
                && mSymbolQuoteID.equals(symbolID)) {
            mSymbolQuoteID = "";
            mRequestSymbolInfo1 = symbolInfo;
            setSymbolData(buildSymbolPair(symbolInfo, mRequestSymbolInfo2));
            return;
        } else if (!DjHelper.isNullOrEmpty(mSymbolQuoteID2)
                && mSymbolQuoteID2.equals(symbolID)) {
            mSymbolQuoteID2 = "";
            mRequestSymbolInfo2 = symbolInfo;
            setSymbolData(buildSymbolPair(mRequestSymbolInfo1, symbolInfo));
            return;
        }

        if (mCurrentFutureMakeSplitResult != null
                && mCurrentFutureMakeSplitResult.mResultSymbolID.get(0)
                .equals(symbolID)) {
            mFutureSymbolInfo = symbolInfo;
            mPriceHandler.setSuperSymbolInfo(symbolInfo);
            isFutureSymbolInfoDataDirty = false;
        } else if (mSymbolData != null
                && mSymbolData.symbolBaseInfo.getSymbolId().equals(
                symbolID)) {

            mSymbolInfo1 = symbolInfo;
            isSymbolInfoData1Dirty = false;

        } else if (mSymbolData != null
                && mSymbolData.symbolBaseInfo2.getSymbolId().equals(symbolID)) {

            mSymbolInfo2 = symbolInfo;
            isSymbolInfoData2Dirty = false;
        }

        // Once both legs are clean this block runs on every later reply too, including the
        // spread's own info. That later run asks for the price again once mFutureSymbolInfo is
        // available.
        if (!isSymbolInfoData1Dirty && !isSymbolInfoData2Dirty) {
            // set data
            mSymbolData.symbolBaseInfo = mSymbolInfo1;
            mSymbolData.symbolBaseInfo2 = mSymbolInfo2;

            mParentView.setSymbolData(mSymbolData);
            mSymbolSelectHandler.setSymbolData(mSymbolData);
            mSymbolSelectHandler.refreshView();

            mQtyHandler.setSymbolInfo(mSymbolInfo1.getStockDetail());

            updateQtyHandler(ProductType.F_FUTURE, mSymbolInfo1.getStockDetail());

            // Checking symbol status
            if (checkOrderCondition(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo1,
                    mTradeIDResult)) {
                mIsLotSizeUpdate = true;
            }

            updateTradePrice(true);
        }

        updateBuySellButtonState();

        logger.debug("{}, onSymbolInfoReady, symbolInfo={}", TAG, symbolInfo.toString());
    }

    @Override
    public void onSymbolInfoError(String symbolID, String errCode,
                                  String errMsg) {
    }

    /**
     * Price entry events: true means settle data is ready and a fetch is retried without marking
     * data stale. A symbol ID refreshes the item only for the current spread symbol, and only once
     * its settle data is ready. A quantity-limit event is assumed to carry a QtyItem and is
     * applied only for F_FUTURE once the first leg is known.
     */
    @Override
    public void onEvent(Object source, Object data) {
        if (!isVisible()) {
            return;
        }

        if (mTradePriceEntry == source) {
            if (data != null) {
                if (data instanceof Boolean) {
                    boolean isSymbolSettleReady = (Boolean) data;
                    logger.debug("TRACE_PRICE_SETTLE, onDataUpdate, isSymbolSettleReady={}", source, isSymbolSettleReady);
                    if (isSymbolSettleReady) {
                        // refresh price related data
                        updateTradePrice(false);
                    }

                } else if (data instanceof String) {
                    String symbolID = (String) data;
                    if (mTradePriceEntry.isSymbolIDSettleReady(symbolID)) {
                        if (mCurrentFutureMakeSplitResult != null
                                && symbolID
                                .equals(mCurrentFutureMakeSplitResult.mResultSymbolID
                                        .get(0))) {
                            mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolID);
                            logger.debug(
                                    "{}, onDataUpdate TradePrice, FutureM, symbolID={}, mPrice={}, preclose={}, uplimitString={}, downlimitString={}",
                                    TAG,
                                    mCurrentFutureMakeSplitResult.mResultSymbolID
                                            .get(0), mTradePriceItem.mPriceValue,
                                    mTradePriceItem.mPreClose, mTradePriceItem.mUpLimit,
                                    mTradePriceItem.mDownLimit);
                            updateTradePriceItemView();

                            updateBuySellButtonState();
                        }
                    }
                }
            }
        } else if (mTradeQtyLimitEntry == source
                && ProductType.fromCode(((QtyItem) data).tt) == ProductType.F_FUTURE
                && mSymbolInfo1 != null) {
            updateQtyHandler(ProductType.F_FUTURE, mSymbolInfo1.getStockDetail());
        }
    }

    @Override
    public void onEventWithData(Object source, String errCode, String errMsg) {
        if (!isVisible()) {
            return;
        }

        if (mTradePriceEntry == source) {
            logger.error("onDataError errCode = {}, errorMsg = {}",
                    errCode, errMsg);
        }
    }

    /**
     * Only the reply carrying the current token is used. A null result leaves the cost stale; an
     * error is logged and the old value stays; either way a handled reply clears the stale flag
     * and turns the info section off.
     */
    @Override
    public void onStrResult(TradeService svc, StrResult result, Object obj) {
        if (!isVisible()) {
            return;
        }

        if (obj == mQueryCostEntry) {
            if (result == null) {
                return;
            }

            if (result.error != null) {
                logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}",
                        result.error.getName() + "(" + result.error.getCode()
                                + ")");

            } else {

                mInfoHandler.setBailMoneyValue(result.strResult);

            }
            mInfoHandler.setInfoEnabled(false);
            isCostDirty = false;
        }
    }

    @Override
    public void onInfoResult(TradeService svc, MarginInfoResult info) {

    }

    /**
     * Accepts a result only from the current service and only when both leg IDs match the loaded
     * pair. It is stored even when it carries an error, which is only logged. The trade IDs for
     * the order and confirm view come from this stored result.
     */
    @Override
    public void onLotSizeResult(TradeService svc, PairLotSizeResult result) {
        if (!isVisible()) {
            return;
        }

        if (svc == mCurrentTsInfoSvc && mSymbolData != null
                && mSymbolData.symbolBaseInfo != null
                && mSymbolData.symbolBaseInfo2 != null && result != null) {
            SymbolInfo symbolInfo1 = mSymbolData.symbolBaseInfo;
            SymbolInfo symbolInfo2 = mSymbolData.symbolBaseInfo2;

            if (symbolInfo1.getSymbolId().equals(result.symbolID1)
                    && symbolInfo2.getSymbolId().equals(result.symbolID2)) {
                mTradeIDResult = result;
                isTSInfoDirty = false;

                // Checking symbol status
                if (checkOrderCondition(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo1,
                        mTradeIDResult)) {
                    mIsLotSizeUpdate = true;
                }

                if (result.error != null) {
                    logger.error("{}, error={}({})", TAG, result.error.getName(), result.error.getCode());
                }
            }

        }
    }

    @Override
    public void onOverseaResult(TradeService svc, OverseaItemMapResult result) {
    }

    @Override
    public void onQueryError(Object source, NamedItem error) {
    }

    /**
     * A new trading date can change the session used for the margin query, so the cost is asked
     * for again when a pair is loaded.
     */
    @Override
    public void updateTDate(String session, TradeOrder result) {
        super.updateTDate(session, result);

        if (mSymbolData != null) {
            updateCost(true);
        }
    }

    /**
     * A pair picked in search resets the quantity to its default and turns price filling on before
     * the pair goes through the normal setSymbolData resolution.
     */
    @Override
    public void onResult(SymbolQuery symbol) {

        updateQtyHandler(true);

        setUpdatePrice(true);

        setSymbolData(symbol);
    }

    public void updateQtyHandler(boolean qtyRefresh) {
        mQtyHandler.setResetToDefault(qtyRefresh);
    }

    /**
     * Gets the price-query singleton and registers this controller once; releaseTradePriceEntry
     * undoes both.
     */
    private void ensureTradePriceEntry() {
        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
    }

    /**
     * Unsubscribes the spread symbol while a pair is loaded, then removes the callback and drops
     * the reference, so the next ensureTradePriceEntry registers again.
     */
    private void releaseTradePriceEntry() {
        if (mTradePriceEntry != null) {
            // Remove all symbols from price
            if (mSymbolData != null)
                mTradePriceEntry
                        .removeSymbols(mCurrentFutureMakeSplitResult.mResultSymbolID
                                .get(0));
            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
    }

    /**
     * After a reconnect, the subscription and the cached item are dropped, and the price is
     * fetched again to subscribe fresh.
     */
    @Override
    protected void onReconnect() {
        releaseTradePriceEntry();
        // unregister -> register
        mTradePriceItem = null;
        isTradePriceDataDirty = true;
        updateSymbolInfoData(false);
        setUpdatePrice(true);
        updateTradePrice(true);
    }

    /**
     * Drops the service reference, the cost token and the order handler. Replies tied to them no
     * longer match, and onCancelOrder does nothing until a new order. Trade-ID, conversion and
     * cost are all marked stale and requested again.
     */
    @Override
    protected void onConnectionStatus(String status) {
        mCurrentTsInfoSvc = null;
        mQueryCostEntry = null;
        mNewOrderHandler = null;

        isTSInfoDirty = true;
        isFutureSymbolInfoDirty = true;
        isCostDirty = true;

        if (AppConfig.mEnableTDateRef
                && mCurrentAccount != null
                && mSymbolData != null) {
            prepareOrder(mCurrentAccount,
                    mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.FutureM, ProductType.F_FUTURE,
                    mSymbolData.symbolBaseInfo.getSymbolId());
        }

        updateFutureSymbolInfo(false);

        updateCost(false);
        updateTSInfo(false);

        if (mSymbolInfo1 != null) {
            updateQtyHandler(ProductType.F_FUTURE, mSymbolInfo1.getStockDetail());
        }
    }

    /**
     * A successful certificate flow sends the stored order through onCertReady; other statuses are
     * ignored here.
     */
    @Override
    public void onCertFlowNotify(ICertProvider source, CertFlowContext result) {
        if (result.status == CertFlowContext.FlowStatus.SUCCESS) {
            onCertReady();
        }
    }

    @Override
    public void refresh() {
    }

    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult source) {

    }

    @Override
    public void onCertFlowError(CertFlowContext result, ICertOperationResult errorData) {

    }
}
