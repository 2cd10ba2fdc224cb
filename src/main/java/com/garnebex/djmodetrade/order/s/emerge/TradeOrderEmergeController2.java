/*
 * Drives an emerging-stock order entry screen. It builds TradeOrderEmergeView2, wires presenters
 * for the symbol title, quantity, limit price and info group, and reacts to changes of account,
 * symbol, trade type, side, quantity and price. A symbol change goes through setSymbolData, which
 * clears the previous symbol and forces symbol-info and trade-ID requests. The symbol-info reply
 * sets the lot size and forces a trade price query, and price updates in turn feed the price
 * limits and a delayed buy-cost query. Dirty flags, plus checks on isVisible2, decide which
 * requests are sent again. Buy and sell run submitOrder, validateAndSubmit and buildOrder, then
 * either the confirm view or sendOrderEntry through a NewOrderHandler.
 */
package com.garnebex.djmodetrade.order.s.emerge;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.qtylimit.QtyLimitManager;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.ResultCallback;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.OrderDataConverter;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.base.OrderPriceValidator;
import com.garnebex.djmodetrade.order.base.OrderValidator;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;
import com.garnebex.djmodetrade.order.controller.LimitPricePresenter;
import com.garnebex.djmodetrade.order.controller.StockQtyPresenter;
import com.garnebex.djmodetrade.order.controller.SymbolTitleViewPresenter;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Serves as the listener for its own view, for the price, quantity-limit, symbol-info and
 * trade-service callbacks, and for the confirm view. Fields such as mSymbolData, mCurrentAccount,
 * mTabType, mPriceType and mTDate are inherited from AbsTradeOrderController2 and shared with it.
 */
public class TradeOrderEmergeController2 extends AbsTradeOrderController2
        implements EventReceiver, SymbolInfoCallback, TradeService.TradeCallback, ResultCallback,
        TradeRefreshListener, ResultReceiver, TradeOrderConfirmView.ConfirmViewActionListener,
        AbsTradeOrderView2.AccountChangeListener,
        AbsTradeOrderView2.FunctionClickListener,
        AbsTradeOrderView2.PriceChangeListener,
        AbsTradeOrderView2.QtyChangeListener,
        AbsTradeOrderView2.SymbolSelectClickListener,
        AbsTradeOrderView2.TabTypeChangeListener,
        TradeOrderEmergeView2.OnLimitPriceClickListener,
        TradeOrderEmergeView2.OnTradeTypeChangeListener
{

    /**
     * Built per tab type in initInfoGroup. Many callbacks below dereference it, so they rely on
     * setupForTabType having already run.
     */
    protected TradeOrderEmergeController22 mInfoGroupHandler;
    protected TradeOrderEmergeView2 mView;

    private static final Logger logger = LoggerFactory.getLogger(TradeOrderEmergeController2.class);

    private static final String TAG = TradeOrderEmergeController2.class.getSimpleName();

    /**
     * Lot size kept as a decimal string, with "0" meaning no lot size is known yet. For STK_EMG it
     * multiplies the entered quantity in requestBuyCost and buildOrder, and divides a prefilled
     * quantity in onAccountChanged.
     */
    protected String mLotSize = String.valueOf(0);

    /**
     * Each dirty flag is set when a fresh reply is needed. Symbol info is cleared in
     * onSymbolInfoReady, TS info in onLotSizeResult, and trade price in updateTradePriceItemView
     * or clearTradePriceState.
     */
    protected boolean isSymbolInfoDataDirty = true;
    protected boolean isTSInfoDirty = true;
    protected boolean isTradePriceDataDirty = true;

    protected static final String NO_UPLIMIT = "0";
    protected static final String NO_DOWNLIMIT = "0";
    /**
     * Cleared only in onStrResult, when the reply token matches mQueryCostEntry.
     */
    protected boolean isCostDirty = true;


    /**
     * Bound to the main looper and used here only to post the delayed CostQueryTask.
     */
    protected Handler mHandler;
    protected ProductType mTradeType;
    protected SymbolInfoWrapper mSymbolInfoWrapper;
    protected TradeSymbolInfo mSymbolInfo;

    protected QuoteFields mTradePriceItem;

    /**
     * Identity token of the latest buy-cost request. onStrResult ignores any reply whose token is
     * not this exact object, so replacing or nulling it discards late replies.
     */
    protected Object mQueryCostEntry;

    /**
     * The TradePriceQuery singleton, obtained lazily in ensureTradePriceEntry and released in
     * releaseTradePriceEntry. onEvent compares its sender against this reference.
     */
    protected TradePriceQuery mTradePriceEntry;

    protected SymbolTitleViewPresenter mSymbolSelectHandler;
    protected LimitPricePresenter mPriceHandler;
    protected NewOrderHandler mNewOrderHandler;
    /**
     * The service used by the last TS-info or cost request. onLotSizeResult accepts replies only
     * from this instance, and onConnectionFail nulls it.
     */
    protected TradeService mCurrentTsInfoSvc;
    protected CostQueryTask mCostTsk;


    public TradeOrderEmergeController2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    /**
     * Creates the order view.
     */
    @Override
    protected void initViews() {
        // initData and initAccount dereference mView, so the view must exist before they run.
        mView = new TradeOrderEmergeView2(mContext);
    }
    /**
     * Loads the UI config, registers for qty limits, initializes the account
     * and, when an initial tab type exists, the sub views' handlers.
     */
    @Override
    protected void initData() {
        logger.debug("{}, init", TAG);

        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        mHandler = new Handler(Looper.getMainLooper());
        // Registers for quantity-limit updates, which arrive in onEvent with a QtyItem.
        // onPageReset removes the callback again.
        mTradeQtyLimitEntry = QtyLimitManager.getInstance();
        mTradeQtyLimitEntry.addCallback(this);

        initAccount();
        // Requests the limit for the effective type of the account and STK_EMG. The return value
        // is not used here, and refreshAccountView reads the limit again later.
        mTradeQtyLimitEntry.getQtyLimit(TradeUtil.getEffectiveType(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, ProductType.STK_EMG));

        // The presenters, the info group and the view listeners are created only when a default
        // tab type exists. Without one, mPriceHandler, mSymbolSelectHandler and mInfoGroupHandler
        // stay null.
        OrderSide initTabType = TradeDefaults.getInitTabType(mView.getTradeAccount(), com.garnebex.djcore.data.trade.ProductType.EmgStock);
        logger.debug("{}, init, initMultiTabType={}", TAG, initTabType);
        if (initTabType != null) {
            setupForTabType(initTabType);
        }
        // Removed again in onPageReset, together with the quantity-limit callback.
        TradeServiceHost.addStatusCallback(this);
    }

    @Override
    protected void initHandlers() {
        refreshAccountState();
    }

    @Override
    public void onPageReset() {
        TradeServiceHost.removeStatusCallback(this);
        mTradeQtyLimitEntry.removeCallback(this);

    }

    /**
     * Registers for account changes before building the account view, so the first selection the
     * view makes can reach onAccountCheckedChanged.
     */
    protected void initAccount() {
        logger.debug("{}, initAccount, mView={}", TAG, mView);
        mView.setOnAccountChangeListener(this);
        mView.initAccountView();
    }

    /**
     * Stores the side, creates the presenters in a fixed order, and only then wires the listeners
     * that call into them. The view is added to this layout after its inputs are reset.
     */
    private void setupForTabType(OrderSide tabType) {
        mTabType = tabType;
        mView.setTabType(tabType);

        mView.setSelectStockListener(this);

        mSymbolSelectHandler = new SymbolTitleViewPresenter(mContext, mView);
        mSymbolSelectHandler.refresh();

        mQtyHandler = new StockQtyPresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.EmgStock);
        mQtyHandler.refreshQtyLimit();

        mPriceHandler = new LimitPricePresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.EmgStock);
        mPriceHandler.refreshPrice();

        // Must run after mView exists. It replaces any earlier info group handler.
        initInfoGroup(tabType);

        mView.setOnSelectSymbolClickListener(this);
        mView.setOnLimitPriceClickListener(this);
        mView.setOnQtyChangeListener(this);

        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceChangeListener(this);
        mView.setOnPriceSelectClickListener(mPriceHandler);
        mView.setFunctionButtonClickListener(this);
        mView.setOnTabTypeChangeListener(this);
        mView.setOnTradeTypeChangeListener(this);
        mView.resetInputs();
        addView(mView);

        // Runs last, because it touches mQtyHandler, mPriceHandler and mInfoGroupHandler, which
        // are all created above.
        refreshForTradeType(mTradeType);
    }

    @Override
    public AccountType getAccountType() {
        return mView.getAccountType();
    }

    /**
     * Initialize info group's view and handler
     */
    public void initInfoGroup(OrderSide tabType) {
        // The info group handler takes the side at construction; later side changes reach it
        // through setTabType in onTabTypeSelected.
        mInfoGroupHandler = new TradeOrderEmergeController22(
                mContext, tabType, mView);
        mInfoGroupHandler.refreshUnitMode();
    }

    @Override
    protected void onVisibilityChanged(boolean visible) {
        // When shown, refreshAccountView re-arms the pending queries. When hidden,
        // onSymbolReactivated drops the price subscription and the T-date registration, so no
        // price updates are held for an invisible screen.
        if (visible) {
            refreshAccountView();
        } else {
            onSymbolReactivated();
        }
    }

    private void refreshAccountView() {

        // An active account chosen elsewhere takes precedence. Otherwise the view's account is
        // kept if it is a Stock account; if not, the account getAccountByType returns is selected,
        // or only the spinner is refreshed when there is none.
        if (mActiveAccount != null) {
            mView.setSelectedAccount(mActiveAccount);
        } else {
            if (!isAccountMatchType(AccountType.Stock, mView.getTradeAccount())) {
                TradeAccount account = getAccountByType(AccountType.Stock);
                if (account != null) {
                    mView.setSelectedAccount(account);
                } else {
                    mView.updateAccountSpinner();
                }
            } else {
                // Syncs mCurrentAccount with the view's account without publishing the change.
                onAccountCheckedChanged(false);
            }
        }
        mTradeQtyLimitEntry.setAccount(mCurrentAccount);
        updateBuySellButtonState();

        // Clears the quantity cache and sets the rule center's product type before initTrade below
        // uses them.
        mQtyHandler.clearCache();
        QtyRuleCenter.setTradeType(com.garnebex.djcore.data.trade.ProductType.EmgStock);

        // With a symbol loaded, every query below is re-armed without forcing, so only data still
        // marked dirty is requested again.
        if (mSymbolData != null) {
            if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
                updateTDate(mCurrentAccount, mCurrentAccount.getTSID(),
                        com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType, mSymbolData.symbolBaseInfo.getSymbolId());
            }

            // Reads the cached quantity limit for the effective type of the current account and
            // trade type. It is passed to initTrade together with the stock detail, or null when
            // no symbol info is known yet.
            QtyItem qtyLimit = mTradeQtyLimitEntry.getQtyLimit(TradeUtil.getEffectiveType(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType));
            StockDetail detail = mSymbolInfo != null ? mSymbolInfo.getStockDetail() : null;

            mQtyHandler.initTrade(com.garnebex.djcore.data.trade.ProductType.EmgStock, mSymbolData.symbolBaseInfo.getSymbolId(), ProductType.STK_EMG,
                detail, qtyLimit, mLotSize);

            // Forwards the cached price item if one exists, otherwise reports that no price is
            // available for the symbol.
            if (mTradePriceItem != null) {
                forwardOrderAction(true, mSymbolData.symbolBaseInfo.getSymbolId(),
                        mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            } else {
                forwardOrderAction(false, mSymbolData.symbolBaseInfo.getSymbolId(),
                        null, null, null);
            }
            // An invalid typed price is reset and a forced price hint is requested. A valid one
            // keeps its value, and the price is requested again only if still dirty.
            if (!mView.isValidPrice(mView.getCurrentPrice())) {
                mPriceHandler.resetPrice();
                onPriceHintRequested();
            } else {
                queryTradePrice(false);
            }
            querySymbolInfo(false);
            queryTsInfo(false);
            // Cost is queried only on the buy side, matching the check inside queryCost.
            if (mTabType == OrderSide.B) {
                queryCost(false);
            }
        }
    }


    @Override
    protected void updateQtyHandler(ProductType tt, String lotsize) {

        // Converts the trade type into the effective type for the current account before the base
        // class updates the quantity presenter.
        super.updateQtyHandler(TradeUtil.getEffectiveType(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, tt), lotsize);
    }

    /**
     * Runs when the screen is hidden. It marks the price dirty so that becoming visible again
     * re-queries it.
     */
    private void onSymbolReactivated() {
        if (mSymbolData != null) {

            clearTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());

            releaseTradePriceEntry();
            isTradePriceDataDirty = true;
            forwardOrderAction(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);

            if (AppConfig.mEnableTDateRef) {
                unregisterTDateRef(mCurrentAccount);
            }
        }
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // Implementations
    //
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void onDataUpdated(Object param) {
        // A selection from the view is forwarded to the search receiver, not applied directly.
        onSymbolSelectedInternal(param);
    }

    private void onSymbolSelectedInternal(Object param) {
        String listId = mSymbolData != null ? mSymbolData.listID : "";
        // Hands the request over only when exactly one "TRADE_OPEN_SEARCH" receiver is registered;
        // with none or several, nothing happens. This controller is passed in as the callback
        // arguments.
        LinkedList<Object> listeners = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        if (1 == listeners.size()) {
            ((TradeDataHandler) listeners.get(0)).handleResult(this,
                    com.garnebex.djcore.data.trade.ProductType.EmgStock, this, this, param, listId);
        }
    }

    @Override
    public boolean checkInputValid() {
        // Returns true only when it has just closed a visible confirm view. Otherwise the input is
        // left alone and false is returned.
        if (mIsConfirmViewVisible) {
            hideConfirmView();
            return true;
        }
        return false;
    }

    @Override
    public void onResultReceived(SymbolQuery data) {

        // A clearing request with an empty symbol ID clears the whole order, while one with a
        // symbol ID only resets the symbol state. In both cases no new data is applied. This path
        // dereferences data.symbolBaseInfo.
        if (null != data && data.needClearData) { 
            if (DjHelper.isNullOrEmpty(data.symbolBaseInfo.getSymbolId())) {
                onClearOrder();
            } else {
                resetState();
            }
            return;
        }

        // A newly chosen symbol resets the quantity to its default. Price updates are allowed only
        // when the symbol info is already ready.
        mQtyHandler.setResetToDefault(true);
        if (!isSymbolInfoReady(data)) {
            setIsUpdatePrice(false);
        } else {
            setIsUpdatePrice(true);
        }

        setSymbolData(data);
    }

    @Override 
    public void onAccountCheckedChanged(boolean isNotify) {
        TradeAccount account = mView.getTradeAccount();
        // This is a reference comparison, so choosing the same account object again does nothing.
        if (account != mCurrentAccount) {

            // Publishes the new active account only when the change came from the user, not when
            // it is synced internally.
            if (isNotify) {
                notifyActiveAccount(account, false);
            }

            mCurrentAccount = account;
            setActiveAccount(account);

            mTradeQtyLimitEntry.setAccount(mCurrentAccount);

            refreshAccountState();
            
            if (null != mSymbolData) { 
                if (AppConfig.mEnableTDateRef && null != mCurrentAccount) {
                    updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType,
                        mSymbolData.symbolBaseInfo.getSymbolId());
                }

                // Cost and trade ID depend on the account, so both are forced. The symbol info
                // does not depend on it and is not queried again.
                queryCost(true);
                queryTsInfo(true);
            }
            updateBuySellButtonState();
        }
    }

    @Override
    public void setSymbolData(SymbolQuery data) {
        // Keeps the previous symbol so its price subscription can be dropped after the switch.
        SymbolQuery oldData = mSymbolData;
        mPriceHandler.updatePriceLimit();

        // After a disconnect, a numeric typed price triggers another limit refresh, and the
        // disconnect flag is then cleared.
        if (mIsDisconnect) { 
            if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
                mPriceHandler.updatePriceLimit();
            }
            mIsDisconnect = false;
        }

        // resetState nulls mSymbolData and releases the price entry, so it must run before the
        // base class stores the new symbol.
        resetState();
        super.setSymbolData(data);

        // The trade type goes to every presenter before the new symbol data, so their
        // setSymbolData calls see the current type.
        mQtyHandler.setTradeType(mTradeType, mView.getCurrentQty());
        mPriceHandler.setTradeType(mTradeType);
        mInfoGroupHandler.setCurrentTradeType(mTradeType);

        mView.setSymbolData(data);
        mSymbolSelectHandler.setSymbolData(data);

        mQtyHandler.setSymbolData(data);
        mPriceHandler.setSymbolData(data);
        mInfoGroupHandler.setSymbolData(data);

        mSymbolSelectHandler.updateView();

        // The quantity input is disabled for the new symbol; onLotSizeResult disables it again
        // when the trade ID arrives.
        mQtyHandler.setQtyEnabled(false);
        mPriceHandler.setResetToDefault(false);
        mInfoGroupHandler.updateButtons();

        if (AppConfig.mEnableTDateRef && mCurrentAccount != null && data != null) {
            updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType,
                data.symbolBaseInfo.getSymbolId());
        }

        // Marks the price dirty and forces a price-selection update, so the first ready price
        // reply fills the price field.
        isTradePriceDataDirty = true;
        mIsPriceSelectNeedUpdate = true;
        mQtyHandler.setResetToDefault(false);

        // Drops the previous symbol's price subscription and cached item, if the entry still holds
        // them.
        if (null != oldData) {
            clearTradePrice(oldData.symbolBaseInfo.getSymbolId());
        }

        // Only symbol info and trade ID are requested here. The price query follows from
        // onSymbolInfoReady once the symbol info is known.
        resetFieldsForAction(EventType.CHANGE_PRODUCT);
        querySymbolInfo(true);
        queryTsInfo(true);
        refreshAccountState();
    }

    private void updateBuySellButtonState() {
        logger.debug("{}, checkBuySellButtonState, qty={}, qty.length={}", TAG, mView.getCurrentQty(), mView.getCurrentQty().length());

        // The button is enabled only when account, symbol, price text and quantity text are all
        // present. For example, a price "12.5" with an empty quantity keeps it disabled.
        if (mCurrentAccount == null || mSymbolData == null ||
                DjHelper.isNullOrEmpty(mView.getCurrentPrice()) || DjHelper.isNullOrEmpty(mView.getCurrentQty())) {

            mView.updateBuySellButton(false, mTabType);
            return;
        }

        mView.updateBuySellButton(true, mTabType);
    }

    protected void refreshForTradeType(ProductType tt) {
        logger.debug("TRACE_QTY_UNIT, refreshViewWithTradeType, tradeType={}", tt);
        mQtyHandler.setTradeType(tt, mView.getCurrentQty());
        // STK_EMG puts the quantity presenter in lot mode and STK_ODD takes it out. Any other type
        // leaves that flag unchanged.
        if (ProductType.STK_EMG == tt) { 
            mQtyHandler.setIsEmgTTTypeNormal(true);
        } else if (ProductType.STK_ODD == tt) { 
            mQtyHandler.setIsEmgTTTypeNormal(false);
        }

        // Odd lots always keep quantity entry enabled. Other types enable it only while the
        // quantity field is empty, so a filled-in quantity for STK_EMG is locked.
        if (tt == ProductType.STK_ODD || mView.getCurrentQty().length() == 0) {
            mQtyHandler.setQtyEnabled(true);
        } else { 
            mQtyHandler.setQtyEnabled(false);
        }
        refreshPriceForTradeType(tt);
        mInfoGroupHandler.setCurrentTradeType(tt);
        updateBuySellButtonState();
    }



    private void refreshPriceForTradeType(ProductType tt) {
        mPriceHandler.setTradeType(tt);

        mPriceHandler.setResetToDefault(false);
    }

    /**
     * Stops the price query for the symbol and drops its cached price item.
     */
    private void clearTradePrice(String symbolId) {
        // Does nothing without a price entry. The cached item is dropped only when it belongs to
        // the given symbol, so another symbol's price survives.
        if (mTradePriceEntry != null) {
            mTradePriceEntry.removeSymbols(symbolId);

            if (mTradePriceItem != null &&
                    mTradePriceItem.getSymbolId().equals(symbolId)) {
                mTradePriceItem = null;
            }
        }
    }

    protected void querySymbolInfo(boolean forceQuery) {
        logger.debug("querySymbolInfo = " + forceQuery);
        // A forced call marks the data dirty. The request then needs visibility, and
        // requestSymbolInfo also checks the dirty flag and whether the symbol is ready.
        if (forceQuery) {
            isSymbolInfoDataDirty = true;
        }
        if (isVisible2()) {
            requestSymbolInfo();
        }
    }

    protected void queryCost(boolean forceQuery) {
        logger.debug("queryCost = " + forceQuery);
        // Does nothing on the sell side. On the buy side the old token is dropped first, so a
        // reply still in flight is ignored when it arrives.
        if (mTabType == OrderSide.B) {
            if (forceQuery) {
                isCostDirty = true;
            }
            if (isVisible2()) {

                clearQueryCost();

                scheduleCostQuery(forceQuery);
            }
        }
    }

    protected void clearInfoGroup() {
        mInfoGroupHandler.reset();
    }

    private void scheduleCostQuery(boolean forceQuery) {

        // Cancels any pending task and posts a new one 300 ms later, so fast quantity or price
        // edits collapse into a single request. Nothing is posted when canQueryCost fails.
        cancelCostTask();

        if (canQueryCost()) {
            mCostTsk = new CostQueryTask();
            mHandler.postDelayed(mCostTsk, 300);
        }
    }

    private void cancelCostTask() {
        if (mCostTsk != null) {
            // Sets the cancel flag and also removes the task from the handler queue. The unit is
            // disabled only when a task existed.
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            mInfoGroupHandler.setUnitEnabled(false);
        }
    }

    private void refreshCostIfNeeded() {

        // Runs from CostQueryTask. A sent request leaves the unit state to updateCostView. When
        // nothing is sent, the unit is disabled.
        if (isVisible2()) {
            if (requestCost()) {
                updateCostView();
            } else {
                mInfoGroupHandler.setUnitEnabled(false);
            }
        }
    }

    protected boolean canQueryCost() {
        // Mirrors the checks in requestCost, and also requires a price and a non-zero quantity.
        // For example, quantity "5" with price "12.3" on the buy side passes, while "0" fails. The
        // quantity text must parse as an int, otherwise parseInt throws NumberFormatException.
        if (isCostDirty
                && mCurrentAccount != null
                && isSymbolInfoReady(mSymbolData)) {

            String qtyStr = mView.getCurrentQty();
            if (qtyStr != null && qtyStr.length() > 0) {
                int qty = Integer.parseInt(qtyStr);
                String mPrice = getOrderPrice(mTradeType);
                if (mPrice != null && mPrice.length() > 0 && (mTabType == OrderSide.B) && qty != 0) {
                    return true;
                }
            }
        }
        return false;
    }

    protected void clearQueryCost() {
        if (mQueryCostEntry != null) {
            // Dropping the token makes onStrResult ignore any reply to it; the unit is disabled
            // only if a token existed.
            mQueryCostEntry = null;
            mInfoGroupHandler.setUnitEnabled(false);
        }
    }

    protected boolean requestCost() {
        if (isCostDirty
                && mCurrentAccount != null
                && isSymbolInfoReady(mSymbolData)) {

            String qtyStr = mView.getCurrentQty();
            if (qtyStr != null && qtyStr.length() > 0) {
                int qty = Integer.parseInt(qtyStr);
                String mPrice = getOrderPrice(mTradeType);
                logger.debug("{}, requestCost qty = " + qty + ", mPrice = " + mPrice, TAG);
                // Only the buy side creates a token. Without one, the method returns false even
                // though all the other checks passed.
                if (mTabType == OrderSide.B) {
                    mQueryCostEntry = requestBuyCost(TradeUtil.getEffectiveType(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType), qty, mPrice,
                        mSymbolData.symbolBaseInfo.getSymbolId(), mCurrentAccount.getAID());
                }

                if (mQueryCostEntry != null) {
                    return true;
                }
            }
        }
        return false;
    }

    private Object requestBuyCost(ProductType tt, int qty, String mPrice, String symbolID, String AID) {
        Object token = null;
        // Returns null when there is no account, the quantity is 0 or the price is empty.
        // requestCost then reports that no request was sent.
        if (mCurrentAccount != null && (qty != 0) && (mPrice != null && mPrice.length() > 0)) {
            // Looks up the InfoQuery service for the account's TS ID and stores it in
            // mCurrentTsInfoSvc, which replaces the service that onLotSizeResult compares against.
            mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager((Object) null)
                    .getTradeSvc(mCurrentAccount.getTSID())
                    .getService(SubSvcType.InfoQuery);
            // A new Object serves as a unique token. onStrResult matches the reply by identity
            // against mQueryCostEntry.
            token = new Object();
            int orderQty = qty;

            // For STK_EMG the quantity is entered in lots and is converted to shares. For example,
            // 3 lots with lot size "1000" sends 3000. Odd-lot quantities are sent unchanged.
            if (mLotSize != null && mTradeType == ProductType.STK_EMG) {
                orderQty = qty * Integer.parseInt(mLotSize);
            }
            logger.debug("TRACE_TT_ODD, requestBuyCost, tt={}", tt);
            mCurrentTsInfoSvc.sendOrder(tt, AID, symbolID,
                    OrderSide.B, com.garnebex.djcoretrade.data.order.AccountType.STK_CASH, orderQty, mPrice, this, token);
        }
        return token;
    }

    protected String getOrderPrice(ProductType tradeType) {
        String price = null;
        // Returns the typed price only when mPriceType is PriceType.None. For any other value,
        // including null, it returns null, and empty text also gives null.
        if (mPriceType != PriceType.None) {
            if (mPriceType == PriceType.None) {
            } else {
                return null;
            }
        }
        price = mView.getCurrentPrice();
        if (!price.equals("")) {
            return price;
        }
        return null;
    }

    private void requestSymbolInfo() {
        logger.debug("{}, requestSymbolInfo", TAG);

        // Asks only while visible, dirty and ready, so repeated non-forced calls do not send the
        // same request again.
        if (isVisible2() && isSymbolInfoDataDirty && isSymbolInfoReady(mSymbolData)) {
            requestSymbolInfoById(mSymbolData.symbolBaseInfo.getSymbolId());
        }
    }

    private void requestSymbolInfoById(String symbolId) {
        logger.debug("{}, requestSymbolInfo, symbolID={}", TAG, symbolId);

        // The wrapper singleton is fetched lazily. An empty symbol ID sends nothing, and replies
        // arrive in onSymbolInfoReady or onSymbolInfoError.
        if (mSymbolInfoWrapper == null) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }
        if (!DjHelper.isNullOrEmpty(symbolId)) { 
            mSymbolInfoWrapper.requestSymbolInfo(symbolId, this);
        }
    }

    protected void updateTradePriceItemView() {
        if (isVisible2() && mTradePriceItem != null) {
            logger.debug("updateTradePriceItemView, mTradePriceItem.symbolID={}, mTradePriceItem.isReady={}",
                    mTradePriceItem.getSymbolId(), mTradePriceItem.mIsReady);

            // An item that is not ready is ignored and the dirty flag stays set, so a later update
            // for the symbol tries again.
            if (!mTradePriceItem.mIsReady) {
                return;
            }

            forwardOrderAction(true, mSymbolData.symbolBaseInfo.getSymbolId(),
                    mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);

            mView.setSymbolBaseInfo(mTradePriceItem.mSettle);
            logger.debug("{}, updateTradePriceItemView 1 = " + mView.getCurrentPrice().length(), TAG);

            // Price fields are overwritten only when a selection update is pending or a limit
            // order was just chosen in onPriceTypeChanged. Otherwise the user's typed price is
            // kept.
            if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                // A market type of -1 resets the price instead of filling in quote values.
                if (null != mSymbolInfo && mSymbolInfo.getMarketType() == -1) {
                    mPriceHandler.resetPrice();
                } else {

                    if (hasQuotePrice(mTradePriceItem)) {
                        String mUplimitPrice = mTradePriceItem.mUpLimit;
                        String mDownlimitPrice = mTradePriceItem.mDownLimit;

                        mPriceHandler.setUplimitPrice(mUplimitPrice);
                        mPriceHandler.setDownlimitPrice(mDownlimitPrice);

                        String mCurrentPrice = mTradePriceItem.mPriceValue;
                        logger.debug("{}, updateTradePriceItemView 2 = " + mCurrentPrice, TAG);

                        // A blank last price falls back to the previous close. For example, before
                        // the first trade the field shows yesterday's close.
                        if (QuoteFormatUtil.isBlankValue(mCurrentPrice)) {
                            mCurrentPrice = mTradePriceItem.mPreClose;
                        }

                        logger.debug("{}, updateTradePriceItemView, isKeyboardOpened={}", TAG,
                                TradeKeyboardController.isKeyboardOpen());
                        // Fills the price only when updates are allowed. onAccountChanged turns
                        // this off for a prefilled price, and onResultReceived turns it off when
                        // the symbol info was not ready at selection time.
                        if ((mCurrentPrice != null)
                                && (mCurrentPrice.length() > 0)
                                && !QuoteFormatUtil.isBlankValue(mCurrentPrice)
                                && getIsUpdatePrice()) { // force update price

                            mPriceHandler.setCurrentPrice(mCurrentPrice);
                            mPriceHandler.setResetToDefault(false);
                        }
                    }  
                }
                // Both update flags are cleared even if no price was written, so later ticks leave
                // the field alone.
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }
            mView.setPriceLoading(false);

            isTradePriceDataDirty = false;
        }
    }

    private void updateCostView() {
        // Without a pending token the info group is reset first. In both branches the unit is
        // enabled.
        if (mQueryCostEntry == null) { 
            mInfoGroupHandler.reset();
            mInfoGroupHandler.setUnitEnabled(true);
        } else {
            mInfoGroupHandler.setUnitEnabled(true);
        }
    }

    @Override
    public void onEvent(Object sender, Object param) {
        // Updates are dropped while hidden; refreshAccountView re-arms the queries once the screen
        // is visible again.
        if (!isVisible2()) {
            return;
        }
        logger.debug("{}, onDataUpdate, param={}, mSymbolData={}", TAG, param, mSymbolData);
        if (mTradePriceEntry == sender) {
            if (param != null) {
                // A Boolean reports that settle data became ready, and true triggers a price
                // request. A String carries the symbol ID of a price update.
                if (param instanceof Boolean) {
                    boolean isSymbolSettleReady = (Boolean) param;
                    logger.debug("TRACE_PRICE_SETTLE, onDataUpdate, isSymbolSettleReady={}", sender, isSymbolSettleReady);
                    if (isSymbolSettleReady) {
                        queryTradePrice(false);
                    }
                } else if (param instanceof String) {
                    String symbolID = (String) param;
                    // Applies only to the current symbol, and only once its settle data is ready.
                    // Updates for other symbols are ignored.
                    if (mTradePriceEntry.isSymbolIDSettleReady(symbolID) && symbolID.equals(mSymbolData.symbolBaseInfo.getSymbolId())) {
                        logger.debug("{}, onDataUpdate, updateTradePriceItemView", TAG);
                        mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolID);
                        logger.debug("{}, onDataUpdate, upperLimit={}, downLimit={}", TAG, mTradePriceItem.mUpLimit, mTradePriceItem.mDownLimit);
                        updateTradePriceItemView();

                        // A new price can change the buy cost. The call is not forced, so it only
                        // runs while the cost is still dirty.
                        queryCost(false);
                    }
                }
            }
        } else if (mTradeQtyLimitEntry == sender) {
            QtyItem item = (QtyItem) param;
            // Applies a quantity limit only when its type code matches the selected trade type.
            if (mTradeType == ProductType.fromCode(item.tt)) {

                updateQtyHandler(mTradeType, mLotSize);
            }
        }
    }

    @Override
    public void onEventWithData(Object sender, String errmsg, String errmsg2) {
        if (!isVisible2()) {
            return;
        }

        // Errors from the price query are only logged; the price state is left as it was.
        if (mTradePriceEntry == sender) { 
            logger.error("onDataError errCode = {}, errorMsg = ", errmsg, errmsg2);
        }
    }

    protected void queryTradePrice(boolean forceQuery) {
        logger.debug("{}, queryTradePrice, isForce={}, isVisible()={}", TAG, forceQuery, isVisible2());
        // A forced call also forces the price-selection update, so the next ready reply overwrites
        // the price field.
        if (forceQuery) {
            isTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }
        if (isVisible2()) {
            requestTradePrice();
        }
    }

    private void requestTradePrice() {
        // When a symbol is loaded but not tradeable, the price state is cleared and no request is
        // sent.
        if ((null != mSymbolData) && !(mSymbolData.symbolBaseInfo != null && TradeUtil.isSymbolTradeable(mSymbolData.symbolBaseInfo.getSymbolId(), false))) { 
            clearTradePriceState();
            return;
        }

        logger.debug("{}, reqeustTradePrice, isTradePriceDataDirty={}, mCurrentAccount={}, mSymbolData={}", TAG,
                isTradePriceDataDirty, mCurrentAccount, mSymbolData);

        // Needs a dirty flag, a ready symbol and a successful symbol-info result, so it waits for
        // onSymbolInfoReady.
        if (isTradePriceDataDirty && isSymbolInfoReady(mSymbolData) && isResultOk(mSymbolInfo)) {
            ensureTradePriceEntry();

            // Until the settle data is ready nothing is sent. A later onEvent with Boolean true
            // calls queryTradePrice again.
            if (mTradePriceEntry.isSymbolIDSettleReady(mSymbolData.symbolBaseInfo.getSymbolId())) {
                // The loading indicator is shown only for the default price type, or when no price
                // type is selected.
                if (mPriceType == null || mPriceType == PriceType.None) {
                    mView.setPriceLoading(true);
                }
                logger.debug("{}, reqeustTradePrice", TAG);
                mTradePriceEntry.querySymbols(mSymbolData.symbolBaseInfo.getSymbolId());
                // Reads the cached item right away. If it is not ready yet,
                // updateTradePriceItemView ignores it and the update from onEvent fills it in
                // later.
                mTradePriceItem = mTradePriceEntry.getTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
                updateTradePriceItemView();
            } 
        }
    }

    protected void clearTradePriceState() {
        // The typed price is cleared only when updates are allowed, so a prefilled price survives.
        if (getIsUpdatePrice()) {
            mPriceHandler.setCurrentPrice("");
            mPriceHandler.setResetToDefault(false);
        }

        isTradePriceDataDirty = false;
        mIsPriceSelectNeedUpdate = false;
        mIsPriceUpdate = false;
        mView.setPriceLoading(false);
    }

    protected void queryTsInfo(boolean forceQuery) {
        if (forceQuery) {
            isTSInfoDirty = true;
        }
        if (isVisible2()) {
            requestTradeId();
        }
    }

    private void requestTradeId() {
        // Needs visibility, a dirty flag, an account and a ready symbol. The reply is matched in
        // onLotSizeResult by service instance and symbol ID.
        if (isVisible2() && isTSInfoDirty && mCurrentAccount != null && isSymbolInfoReady(mSymbolData)) {
            mCurrentTsInfoSvc = getTradeInfoService(mCurrentAccount.getTSID());
            if (mCurrentTsInfoSvc != null) {
                Object token = new Object();
                Exchange exchange = SymbolId.parseExchange(mSymbolData.symbolBaseInfo.getSymbolId(), false);
                // An exchange that cannot be parsed is sent as 0.
                int exchangeValue = exchange != null ? exchange.getValue() : 0; 
                mCurrentTsInfoSvc.requestWithType(mSymbolData.symbolBaseInfo.getSymbolId(), null,
                        exchangeValue, this, token);
            } else {
                logger.error("requestTradeID, mCurrentTsInfoSvc is null");
            }
        }
    }

    @Override
    public void onSymbolInfoReady(String symbolId, SymbolInfoCallback token, TradeSymbolInfo result) {
        if (!isVisible2()) {
            return;
        }

        // A reply for a symbol other than the current one is dropped as stale.
        if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolId)) {
            mSymbolInfo = result;
            // The returned info replaces the symbol's base info, and every presenter is given the
            // updated symbol data again.
            mSymbolData.symbolBaseInfo = result;

            mView.setSymbolData(mSymbolData);
            mSymbolSelectHandler.setSymbolData(mSymbolData);
            mQtyHandler.setSymbolData(mSymbolData);
            mPriceHandler.setSymbolData(mSymbolData);
            mInfoGroupHandler.setSymbolData(mSymbolData);

            mSymbolSelectHandler.updateView();

            mQtyHandler.setSymbolInfo(result.getStockDetail());
            mPriceHandler.setSuperSymbolInfo(result);

            // When applyLotSize accepts the result, the lot size and the unit text are updated.
            // For example, lot size 1000 with its label gives "1000" followed by the label.
            if (applyLotSize(mIsLotSizeUpdate, mQtyHandler,
                    result, mTradeIDResult)) {

                mIsLotSizeUpdate = true;
                mLotSize = String.valueOf(mQtyHandler.getLotSize());

                updateQtyHandler(mTradeType, mLotSize);

                String lotsize = mLotSize;

                final Pair2<Integer, Integer> pair2 = OrderDataConverter.toStockTypePair(
                        mTradeIDResult, mSymbolData.symbolBaseInfo);

                String unit = pair2 != null
                    ? mInfoGroupHandler.getUnitLabel(pair2.first, pair2.second)
                    : "";
                mInfoGroupHandler.setTradeUnitValue(lotsize + unit);
            }
            // Marks the symbol info as clean before the forced price query, because
            // requestTradePrice now sees a successful mSymbolInfo.
            isSymbolInfoDataDirty = false;

            updateBuySellButtonState();

            queryTradePrice(true);
            logger.debug("onSymbolInfoReady " + result.getSymbolId() + ", sp =" + result.getSp()
                    + ", dp=" + result.getDp() + ", mLotSize=" + mLotSize);
        }
    }

    @Override
    public void onSymbolInfoError(String symbolId, String errCode, String errorMsg) {
        if (!isVisible2()) {
            return;
        }

        // Only the current symbol's error clears the trade unit value.
        if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolId)) {
            mInfoGroupHandler.clearTradeUnitValue();
        }
    }

    
    @Override
    public void onQtyChanged() {
        // An empty quantity clears the info group. Any other value forces a new cost query.
        if (mView.getCurrentQty() != null && mView.getCurrentQty().length() == 0) {
            clearInfoGroup();
        } else {
            queryCost(true);
        }
        updateBuySellButtonState();
    }

    @Override
    public void onPriceTypeChanged(PriceType prieType) {
        logger.debug("{}, onPriceChanged, changeType={}", TAG, prieType);
        // null means the price type was cleared. None is the default typed price and forces a cost
        // query. LIMIT only marks that the next price reply should fill the field. Other types
        // apply only when they differ from the current one.
        if (prieType != null) {
            if (prieType != PriceType.None) {
                if (prieType == PriceType.LIMIT) {
                    mPriceType = prieType;
                    mIsPriceUpdate = true;
                } else {
                    if (prieType != mPriceType) {
                        mPriceType = prieType;

                        // Pushes the current text back into the price presenter before the forced
                        // cost query.
                        mPriceHandler.setCurrentPrice(mView.getCurrentPrice());
                        queryCost(true);
                    }
                }
            } else { 
                mPriceType = prieType;
                queryCost(true);
            }
        } else {
            mPriceType = prieType;
            mIsPriceUpdate = false;
            clearInfoGroup();
        }
        updateBuySellButtonState();
    }

    @Override
    public void onSymbolSelected(Object result) {
        // Sets the ignore-match-count flag to true before the selection is forwarded like any
        // other data update.
        applyIgnoreMatchCount(true);
        onDataUpdated(result);
    }

    @Override
    public void onTradeTypeChanged(ProductType tradeType) {
        logger.debug("TRACE_QTY_UNIT, onTradeTypeChanged, mTradeType={}, tradeType={}", mTradeType, tradeType);
        // Repeating the same trade type does nothing.
        if (mTradeType != tradeType) {
            mTradeType = tradeType;
            if (AppConfig.mEnableTDateRef && mCurrentAccount != null && mSymbolData != null) {
                updateTDate(mCurrentAccount, mCurrentAccount.getTSID(),
                        com.garnebex.djcore.data.trade.ProductType.EmgStock, tradeType,
                        mSymbolData.symbolBaseInfo.getSymbolId());
            }

            // The effective type for the quantity presenter is updated first. The views are then
            // refreshed, the old cost is cleared and a new one is forced.
            updateQtyHandler(tradeType, mLotSize);
            refreshForTradeType(tradeType);
            clearInfoGroup();

            queryCost(true);
        }

    }

    @Override
    public void onTabTypeSelected(OrderSide type) {
        logger.debug("{}, onTabTypeChanged, tabType={}, mTabType={}", TAG, type, mTabType);
        // Switching to the sell side makes queryCost return at once, because cost is queried only
        // for buys.
        if (type != mTabType) {
            logger.debug("{}, onTabTypeChanged, tabType={}", TAG, type);
            mTabType = type;
            queryCost(true);

            mInfoGroupHandler.setTabType(type);
            mInfoGroupHandler.updateButtons();
            updateBuySellButtonState();
        }
    }

    @Override
    public void onClearOrder() {
        // The price subscription is removed while the symbol ID is still available, before
        // clearSymbolData nulls it.
        if (null != mSymbolData) {
            clearTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        clearSymbolData();

        // After clearing, prices may be filled in again and the price type is unset, so the next
        // symbol starts from defaults.
        setIsUpdatePrice(true);
        mPriceType = null;
        mView.resetInputs();
        mView.setPriceLoading(false);
        resetFieldsForAction(EventType.ON_CLEAR);
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // Reset
    //
    // /////////////////////////////////////////////////////////////////////////
    private void resetState() {
        // Only acts when a symbol is loaded; the inputs and presenters are reset after its data is
        // cleared.
        if (mSymbolData != null) {
            clearSymbolData();

            mView.resetInputs();
            mSymbolSelectHandler.refresh();
            mQtyHandler.resetQty();

            mInfoGroupHandler.refresh();
        }
    }

    private void clearSymbolData() {
        if (mSymbolData != null) {
            // Unsubscribing comes first, because releaseTradePriceEntry and forwardOrderAction
            // still read the old symbol ID.
            mView.updateAccountInfo();

            if (AppConfig.mEnableTDateRef) {
                unregisterTDateRef(mCurrentAccount);
            }

            releaseTradePriceEntry();
            cancelCostTask();

            forwardOrderAction(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);

            // Resets every per-symbol result, so replies or flags for the old symbol cannot leak
            // into the next one.
            mSymbolData = null;
            mLotSize = String.valueOf(0);
            mTradePriceItem = null;
            mQueryCostEntry = null;

            mTradeIDResult = null;
            mIsTradeIDUpdate = false;
            mIsLotSizeUpdate = false;
            mOrderObj = null;
            mSymbolInfo = null;
            mTDate = null;

            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
            mIsSendOrderNew = false;
        }
    }

    private com.garnebex.djcoretrade.data.order2.OrderEntry buildOrder(OrderSide action) {
        // Returns null unless there is an account, a symbol, a trade type and a quantity, plus
        // either a non-default price type or a typed price.
        if (mCurrentAccount != null && mSymbolData != null && mTradeType != null
                && !mView.getCurrentQty().equals("")
                && (mPriceType != PriceType.None || !mView.getCurrentPrice().equals(""))) {

            com.garnebex.djcoretrade.data.order2.OrderEntry order = new com.garnebex.djcoretrade.data.order2.OrderEntry();
            order.aid = mCurrentAccount.getAID();
            order.symbol = mSymbolData.symbolBaseInfo.getSymbolId();
            order.bs = action;
            order.bs1 = action;

            applyTradeId(order, mTradeIDResult, mSymbolInfo);

            order.pt = PriceType.None;
            // The price text must parse as a double, otherwise parseDouble throws
            // NumberFormatException.
            order.price = Double.parseDouble(mView.getCurrentPrice());
            order.ot = com.garnebex.djcoretrade.data.order.AccountType.STOCK;

            int qty = Integer.parseInt(mView.getCurrentQty());

            // Converts lots into shares for STK_EMG. For example, quantity "2" with lot size
            // "1000" gives qtyOriginal 2000.
            if (mLotSize != null && mTradeType == ProductType.STK_EMG) { 
                qty = qty * Integer.parseInt(mLotSize);
            }

            order.qtyOriginal = qty;
            order.tt = TradeUtil.getEffectiveType(mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType);

            // The trade date and session are set only when T-date checking applies. Otherwise the
            // session is left empty.
            if (isCheckTDate()) {
                order.tdate = mTDate.getTDate();
                order.session = mTDate.getSession();
            } else {
                order.session = "";
            }

            return order;
        }
        return null;

    }

    private void submitOrder(final OrderSide action) {
        // An invalid order type stops the order with an error message before any other check runs.
        if (!isOrderTypeValid(com.garnebex.djcore.data.trade.ProductType.EmgStock, null, mTradeIDResult, mSymbolData)) {
            MessageBox.MessageBoxFactory.showMessage(
                    FullScreenHelper.getActivity(),
                    getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_info),
                    true);
            return;
        }

        // Requests a T-date if none is known yet. When checking is required and mTDate is still
        // null right afterwards, the order is refused.
        if (mTDate == null && mCurrentAccount != null) {
            updateTDate(mCurrentAccount, mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType, mSymbolData.symbolBaseInfo.getSymbolId());
        }

        if (isCheckTDate() && mTDate == null) {
            MessageBox.MessageBoxFactory.showMessage(
                    FullScreenHelper.getActivity(),
                    getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_tdate),
                    true);
            return;
        }

        // Without a trade ID the user is asked to confirm, and only a yes continues to validation.
        if (!hasTradeId(mTradeIDResult, mSymbolInfo, null)) {

            MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true)
                    .setTitle(FullScreenHelper.getActivity().getString(AppResources.StringIds.app_name))
                    .setType(MessageBox.MessageType.MB_YESNO)
                    .setMessage(getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_trade_id),
                            Gravity.CENTER)
                    .setButtonText(MessageBox.ButtonType.OK,
                            AppResources.StringIds.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.CANCEL,
                                   AppResources.StringIds.messageBoxCancel).buildAndShow()
                    .setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult result, Object token) {
                            if (result == MessageBox.DialogResult.IDYES) {
                                validateAndSubmit(action);
                            }
                        }
                    });
        } else {
            validateAndSubmit(action);
        }
    }

    private void validateAndSubmit(final OrderSide action) {
        // Quantity is validated first, with the lot size and the presenter's min and max texts.
        // The price is checked only after a valid quantity.
        QtyCheckResult qtyCheckResult = OrderPriceValidator.createStockOrder(
                mContext, mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, mSymbolInfo,
                String.valueOf(mQtyHandler.getLotSize()), mTradeType,
                mView.getCurrentQty(), mQtyHandler.getMinQtyText(),
                mQtyHandler.getMaxQtyText());

        logger.debug("{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}",
                TAG, qtyCheckResult.result, qtyCheckResult.msg);

        if (qtyCheckResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {
            logger.debug("{}, handleBuySellClicked, mSymbolInfo={}, mTradeType={}, " +
                            "mPriceType={}, mTDate={}, uplimit={}, downlimit={}", TAG, mSymbolInfo, mTradeType, mPriceType,
                    mTDate, mPriceHandler.getUplimitPrice(), mPriceHandler.getDownlimitPrice());

            if (mTradeType != null) {

                QtyCheckResult priceCheckResult = OrderValidator.validatePrice(mContext,
                        mSymbolInfo, com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType, mPriceType,
                        !isCheckTDate()
                                || isCheckTDate() && mTDate != null && (mTDate.getOrderType() == OrderType.PreOrder)? true : false,
                        mView.getCurrentPrice(),
                        mPriceHandler.getUplimitPrice(),
                        mPriceHandler.getDownlimitPrice());

                logger.debug("{}, handleBuySellClicked, priceResult.result={}, priceResult.msg={}",
                        TAG, priceCheckResult.result, priceCheckResult.msg);

                // A valid price builds the order and either opens the confirm view or sends it
                // directly. The continuable case asks first and then does the same. An invalid
                // price only shows its message.
                if (priceCheckResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {
                    mOrderObj = buildOrder(action);
                    if (mOrderObj != null) {
                        if (mIsConfirmViewEnable) {
                            showConfirmView(action);
                        } else {
                            sendOrderEntry(mOrderObj);
                        }
                    }
                } else if (priceCheckResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
                    MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                        .setType(MessageBox.MessageType.MB_YESNO)
                        .setMessage(priceCheckResult.msg, Gravity.CENTER)
                        .setButtonText(MessageBox.ButtonType.OK,
                                AppResources.StringIds.messageBoxConfirm)
                        .setButtonText(MessageBox.ButtonType.CANCEL,
                                AppResources.StringIds.messageBoxCancel)
                        .buildAndShow().setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult result, Object token) {
                            if (result == MessageBox.DialogResult.IDYES) {
                                mOrderObj = buildOrder(action);
                                if (mOrderObj != null) {
                                    if (mIsConfirmViewEnable) {
                                        showConfirmView(action);
                                    } else {
                                        sendOrderEntry(mOrderObj);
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
            MessageBox.MessageBoxFactory.showMessage(
                    FullScreenHelper.getActivity(),
                     qtyCheckResult.msg, false);
        }
    }

    @Override
    public void onBuyOrder() {
        submitOrder(OrderSide.B);
    }

    @Override
    public void onSellOrder() {
        submitOrder(OrderSide.S);
    }

    private void showConfirmView(OrderSide action) {
        // The visibility flag is set before creating the view, so checkInputValid and onQuery
        // treat it as open.
        mIsConfirmViewVisible = true;
        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmView(getContext());
            mConfirmView.setOnConfirmViewActionListener(this);
        }

        if (mCurrentAccount != null && mSymbolData != null) {
            OrderEntry order = new OrderEntry();
            order.bs = action;

            order.aid = mCurrentAccount.getDisplayAID();
            order.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
            order.tradeId1 = resolveTradeId(mTradeIDResult, mSymbolInfo);
            order.dispSymbolPair = Pair2.of(
                    mSymbolData.symbolBaseInfo.getDisplaySymbolId() + " " + mSymbolData.symbolBaseInfo.getSymbolName(),
                    "");
            order.tradeType = com.garnebex.djcore.data.trade.ProductType.EmgStock;
            order.tt = mTradeType;

            order.pt = mPriceType;
            // The confirm view shows the raw quantity text, which is in lots for STK_EMG, while
            // mOrderObj holds the converted share count.
            order.qty = mView.getCurrentQty();
            order.symbolInfo = mSymbolData.symbolBaseInfo;

            // A price is shown only for the default and limit price types.
            if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
                order.price = mView.getCurrentPrice();
            }
            mConfirmView.setAccount(mCurrentAccount);
            mConfirmView.setTradeType(com.garnebex.djcore.data.trade.ProductType.EmgStock);
            mConfirmView.setOrderConfirmData(order);
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.SINGLE);
            if (isCheckTDate()) {
                mConfirmView.setTDate(mTDate);
            } else {
                mConfirmView.setTDate(null);
            }
            mConfirmView.setIsNeedTDate(isCheckTDate());
            mConfirmView.setIsNonLotSize(mQtyHandler.isNonLotSize());

            mConfirmView.populate();

            LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
            // Attaches the view only when exactly one "TRADE_OPEN_FULLSCREEN" receiver exists.
            // hideConfirmView detaches it the same way.
            if (1 == list.size()) {
                ((ViewAttachListener) list.get(0)).onAttach2(mConfirmView);
            }
        }
    }

    @Override
    public void onDismiss() {
        hideConfirmView();
    }

    private void hideConfirmView() {
        mIsConfirmViewVisible = false;

        LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (1 == list.size()) {
            ((ViewAttachListener) list.get(0)).onDetach2(mConfirmView);
        }

        mConfirmView.reset();
    }

    @Override
    public void onSendOrder(OrderSide action) {
        // Does nothing unless an order was built earlier by validateAndSubmit.
        if (mOrderObj == null) {
            return;
        }
        notifyActiveAccount(mCurrentAccount, true);
        sendOrderAfterCert();
    }

    @Override
    protected void sendOrderAfterCert() {
        // The confirm view shows the sending state only when the send started, and it is told the
        // outcome either way.
        mIsSendOrderNew = sendOrderEntry(mOrderObj);

        if (mIsSendOrderNew) {
            mConfirmView.showSending();
        }
        mConfirmView.setIsSendOrder(mIsSendOrderNew);
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // Account callbacks
    //
    // /////////////////////////////////////////////////////////////////////////
    @Override
    public void onAccountMissing() {
        // The view is disabled while no account is available, and re-enabled in onAccountReady.
        mView.setViewDisabled();
    }

    @Override
    public void onAccountReady() {
        mView.setViewNormal();
        if (mSymbolSelectHandler != null) {
            mSymbolSelectHandler.updateView();
        }
        if (mQtyHandler != null) {
            mQtyHandler.setQtyEnabled(false);
        }
        // The quantity input and the five-price selection start disabled, and the buy and sell
        // buttons are re-evaluated.
        mView.updateFivePriceEnabled(false);
        updateBuySellButtonState();
    }

    @Override
    protected void clearFields(List<TradeFieldId> fields) {
        if (fields != null && fields.size() > 0) {

            for (TradeFieldId id : fields) {

                // Clearing the symbol first removes its price subscription while the ID is still
                // known, then resets data, the info group, inputs and the title.
                if (id == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    if (null != mSymbolData) {
                        clearTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());
                    }

                    clearSymbolData();
                    mInfoGroupHandler.refresh();
                    mView.resetInputs();
                    mSymbolSelectHandler.refresh();
                } else if (id == TradeFieldId.FIELD_ID_QTY) {
                    // With a symbol the quantity UI is refreshed, and without one the quantity is
                    // reset.
                    if (null != mSymbolData) {
                        mQtyHandler.updateQtyUI();
                    } else {
                        mQtyHandler.resetQty();
                    }
                } else if (id == TradeFieldId.FIELD_ID_PRICE) {
                    // Clearing the price re-allows automatic filling and unsets the price type.
                    // Price or limits are then reset depending on whether a symbol is loaded.
                    setIsUpdatePrice(true);
                    mPriceType = null;
                    mView.setPriceLoading(false);

                    if (null != mSymbolData) {
                        mPriceHandler.resetPrice();
                    } else {
                        mPriceHandler.updatePriceLimit();
                    }
                } else if (id == TradeFieldId.FIELD_ID_INFO) {

                    mInfoGroupHandler.refresh();
                }
            }
        }
    }

    @Override
    protected void setFieldsDefault(List<TradeFieldId> fields) {
    }

    @Override
    protected void keepFields(List<TradeFieldId> fields) {
    }

    @Override
    public void onCancelOrder() {
        // Cancels the order handler from the last send, if one exists.
        if (mNewOrderHandler != null) {
            mNewOrderHandler.cancel();
        }
    }

    @Override
    public void onQuery() {
        hideConfirmView();

        onDismiss();
    }

    private boolean sendOrderEntry(com.garnebex.djcoretrade.data.order2.OrderEntry order) {
        boolean isSendNewOrder = false;
        if (isVisible2() && mCurrentAccount != null) {
            // The trade ID is applied to the order again just before sending. The update flag is
            // reset first.
            mIsTradeIDUpdate = false;

            applyTradeId(order, mTradeIDResult, mSymbolInfo);

            mNewOrderHandler = new NewOrderHandler(order, mCurrentAccount,
                    isCheckTDate(), this);

            // The confirm view receives the handler's results only when confirmation is enabled
            // and the view exists.
            if (mIsConfirmViewEnable && mConfirmView != null) {
                mNewOrderHandler.setResultListener(mConfirmView);
            }

            // The handler is stored so onCancelOrder can cancel it. placeOrder reports whether
            // sending started.
            isSendNewOrder = mNewOrderHandler.placeOrder();
        }

        // The order token is passed to the confirm view only when it exists.
        if (isSendNewOrder) {
            // After a successful send the fields are reset for the SEND_ORDER event.
            resetFieldsForAction(EventType.SEND_ORDER);
            if (mConfirmView != null) {
                mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
            }
        }
        return isSendNewOrder;
    }

    @Override
    public void onStrResult(TradeService invoker, StrResult result, Object token) {
        if (!isVisible2()) {
            return;
        }

        // Only the reply to the current cost token is handled; replies to replaced or cleared
        // tokens fall through.
        if (token == mQueryCostEntry) {
            if (result == null) {
                return;
            }
            if (result.error != null) {
                logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}",
                        result.error.getName() + "(" + result.error.getCode() + ")");
            } else {
                mInfoGroupHandler.setUnitText(result.strResult);
            }

            logger.debug("{}, onCalcResult, strResult={}", TAG, result);
            // Even an error reply disables the unit and marks the cost clean, so it is not
            // requested again until forced.
            mInfoGroupHandler.setUnitEnabled(false);
            isCostDirty = false;
        }
    }

    @Override
    public void onLotSizeResult(TradeService invoker, PairLotSizeResult result) {
        if (!isVisible2()) {
            return;
        }

        // Ignores replies from an older service, empty replies, and replies for any symbol but the
        // current one.
        if (invoker != mCurrentTsInfoSvc || result == null
                || mSymbolData == null
                || mSymbolData.symbolBaseInfo == null
                || !mSymbolData.symbolBaseInfo.getSymbolId().equals(result.symbolID1)) {
            return;
        }

        // The result is stored and the TS info marked clean even when it carries an error, which
        // is logged afterwards.
        mTradeIDResult = result;

        isTSInfoDirty = false;

        mView.setTradeIDResult(result);
        mQtyHandler.setTradeIDResult(result);
        mQtyHandler.setQtyEnabled(false);

        // When applyLotSize accepts the result, the lot size and unit label are updated. This uses
        // the same formula as onSymbolInfoReady.
        if (applyLotSize(mIsLotSizeUpdate, mQtyHandler,
                mSymbolInfo, result)) {

            mIsLotSizeUpdate = true;
            mLotSize = String.valueOf(mQtyHandler.getLotSize());
            final Pair2<Integer, Integer> pair2 = OrderDataConverter.toStockTypePair(
                    mTradeIDResult, mSymbolData.symbolBaseInfo);

            String unit = pair2 != null
                ? mInfoGroupHandler.getUnitLabel(pair2.first, pair2.second)
                : "";
            mInfoGroupHandler.setTradeUnitValue(mLotSize + unit);
        }

        if (result.error != null) {
            logger.error("{}, error={}({})", TAG, result.error.getName(), result.error.getCode());
        }
    }

    @Override
    public void onPriceHintRequested() {

        // Resets the price and forces both the selection update and a new price request, so the
        // next ready reply fills the field.
        mPriceHandler.resetPrice();
        mIsPriceSelectNeedUpdate = true;
        setIsUpdatePrice(true);
        queryTradePrice(true);
    }

    @Override
    public void onAccountChanged(TradeAccount account, TradeParams param) {
        // With no prefilled quantity, the quantity presenter resets to its default.
        if (DjHelper.isNullOrEmpty(param.mQty)) {
            mQtyHandler.setResetToDefault(true);
        } else {
            mQtyHandler.setResetToDefault(false);
        }

        // A prefilled price is applied after setSymbolData, because the symbol change resets the
        // inputs.
        boolean isNeedResetPrice = !isBlank(param.mPrice);
        // A prefilled price turns off automatic filling, so price replies do not overwrite it.
        if (!isNeedResetPrice) {
            setIsUpdatePrice(true);
        } else {
            setIsUpdatePrice(false);
        }

        // Copies the list ID into the symbol data before it is applied.
        if (!DjHelper.isNullOrEmpty(param.mListID) && param.mSymbolData != null) {
            param.mSymbolData.listID = param.mListID;
        }
        setSymbolData(param.mSymbolData);

        if (isNeedResetPrice) {
            mView.resetPrice(param.mPrice); 
        }

        // Converts a cash holding quantity in shares into lots for STK_EMG, with a prefilled lot
        // size taking precedence. For example, "3000" with lot size "1000" gives "3". Integer
        // division drops the remainder, so "2500" gives "2".
        if (mView.isEmgSupported() && param.mTT == ProductType.STK_EMG &&
                (param.mOT == com.garnebex.djcoretrade.data.order.AccountType.STK_CASH) && TradeUtil.isNumeric(param.mQty)) {
            int lotSize = Integer.parseInt(mLotSize);
            if (TradeUtil.isNumeric(param.mLotSize)) {
                lotSize = Integer.parseInt(param.mLotSize);
            }
            logger.debug("onHoldingToOrder, lotSize={}", lotSize);
            param.mQty = String.valueOf(Integer.parseInt(param.mQty) / lotSize);
        }
        if (!DjHelper.isNullOrEmpty(param.mQty)) {
            param.mQty = mQtyHandler.translateText(param.mQty);
        }
        mView.onOrderPrefill(param);
        refreshAccountState(); 
    }

    // /////////////////////////////////////////////////////////////////////////
    //
    // Inner classes
    //
    // /////////////////////////////////////////////////////////////////////////

    /**
     * Delayed cost query; does nothing once cancelled.
     */
    private class CostQueryTask implements Runnable {
        /**
         * Set by cancel. run then skips the cost refresh, even if the task was already taken from
         * the queue.
         */
        private boolean isCancel = false;

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {
            if (!isCancel) {
                refreshCostIfNeeded();
            }
        }
    }

    private void ensureTradePriceEntry() {
        // Obtains the singleton and registers for its updates only once, until
        // releaseTradePriceEntry clears the reference.
        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
    }

    private void releaseTradePriceEntry() {
        // Removes the current symbol and the callback before dropping the reference, so this
        // controller stops receiving price events.
        if (mTradePriceEntry != null) {
            if (mSymbolData != null) {
                mTradePriceEntry.removeSymbols(mSymbolData.symbolBaseInfo.getSymbolId());
            }
            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
    }

    @Override
    protected void onReconnect() {

        // After a reconnect the price entry and item are rebuilt. The symbol info is requested if
        // still dirty, and the price is forced.
        releaseTradePriceEntry();
        mTradePriceItem = null;

        isTradePriceDataDirty = true;
        querySymbolInfo(false);

        setIsUpdatePrice(true);
        queryTradePrice(true);
    }

    @Override
    protected void onConnectionFail(String errorMsg) {

        // Dropping the service, token and order handler makes onLotSizeResult and onStrResult
        // ignore late replies from before the failure.
        mCurrentTsInfoSvc = null;
        mQueryCostEntry = null;
        mNewOrderHandler = null;

        // TS info and cost are marked dirty and requested again. Each request is sent only when
        // its own preconditions hold.
        isTSInfoDirty = true;
        isCostDirty = true;

        if (AppConfig.mEnableTDateRef && mCurrentAccount != null && mSymbolData != null) {
            updateTDate(mCurrentAccount, mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType, mSymbolData.symbolBaseInfo.getSymbolId());
        }

        queryCost(false);
        queryTsInfo(false);

        updateQtyHandler(mTradeType, mLotSize);
    }

    @Override
    public void onInfoResult(TradeService invoker, MarginInfoResult result) {
         
    }

    @Override
    public void refresh() {
        
    }

    @Override
    public void onOverseaResult(TradeService invoker, OverseaItemMapResult overseaResult) {
         
    }

    @Override
    public void onError(Object sender, NamedItem error) { 
    }
}
