/*
 * Runs an order-entry screen for the EmgStock product type. It builds a TradeOrderEmergeView and
 * wires that view's listeners either to itself or to the symbol, quantity, price and info-group
 * presenters, then keeps all of them in step as the account, symbol, side and trade type change.
 * Choosing a symbol marks the symbol info, trading ID and quote data dirty. Each query method only
 * sends a request while the controller is visible, and requests held back while hidden are
 * replayed by refreshAccountState when the controller becomes visible again. Asynchronous results
 * come in through the callback interfaces and are applied only when they match the current symbol,
 * entry object or service. A buy or sell passes trade-info, tradable-date, trade-ID, quantity and
 * price checks before the order is built and then either confirmed or sent.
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
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.qtylimit.QtyLimitManager;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.tradeapi.ResultCallback;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.OrderDataConverter;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.base.OrderValidator;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import com.garnebex.djmodetrade.order.controller.QtyViewPresenter;
import com.garnebex.djmodetrade.order.controller.StockPricePresenter;
import com.garnebex.djmodetrade.order.controller.SymbolTitlePresenter;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Order screen controller for emerging stock trading.
 */
public class TradeOrderEmergeController extends AbsTradeOrderController
        implements EventReceiver,
        SymbolInfoCallback, TradeService.TradeCallback, ResultCallback,
        TradeRefreshListener, ResultReceiver,
        TradeOrderConfirmView.ConfirmViewActionListener,
        AbsTradeOrderView.AccountChangeListener,
        AbsTradeOrderView.FunctionClickListener,
        AbsTradeOrderView.PriceChangeListener,
        AbsTradeOrderView.QtyChangeListener,
        AbsTradeOrderView.SymbolSelectClickListener,
        AbsTradeOrderView.TabTypeChangeListener,
        TradeOrderEmergeView.LimitPriceListener,
        TradeOrderEmergeView.TradeTypeChangeListener {

    private final Logger logger = LoggerFactory.getLogger(getClass());

    /**
     * Log lines are prefixed with the simple name of the runtime class, so a subclass logs under
     * its own name.
     */
    private String TAG = getClass().getSimpleName();

    // Managers
    protected Handler mHandler; // For posting the delay task

    /**
     * Trade service used by the last trade ID or cost request. It is overwritten on each such
     * request, and onLotSizeResult ignores results from any other service object, so reload
     * nulling it drops late replies.
     */
    protected TradeService mCurrentTsInfoSvc;
    /**
     * Shared quote query, acquired lazily by ensureTradePriceEntry and released together with its
     * callback by releaseTradePriceEntry. Null means no quote subscription is held. onEvent
     * recognises quote events by comparing their source with this reference.
     */
    protected TradePriceQuery mTradePriceEntry;

    /**
     * Fetched on first use in requestSymbolInfo; replies come back through onSymbolInfoReady or
     * onSymbolInfoError, tagged with the symbol ID.
     */
    protected SymbolInfoWrapper mSymbolInfoWrapper;

    /**
     * Presenters are created in setupTabView. Methods that use them assume it has run, and
     * initController only calls it when TradeDefaults returns an initial side.
     */
    protected SymbolTitlePresenter mSymbolSelectHandler;
    /**
     * Replaced on every send by sendNewOrder and kept so cancelNewOrder can cancel it and the
     * confirm view can get its order token; reload clears it.
     */
    protected NewOrderHandler mNewOrderHandler;
    protected StockPricePresenter mPriceHandler;
    protected TradeOrderEmergeController4 mInfoGroupHandler;

    // Views
    protected TradeOrderEmergeView mView;

    // Data
    protected QuoteFields mTradePriceItem;
    /**
     * Identity token of the pending cost request. requestCostQuery creates a fresh Object for each
     * request, and onStrResult only handles a reply whose entry is this same object, so clearing
     * or replacing it discards older replies.
     */
    protected Object mQueryCostEntry;
    /**
     * Current trade type. It starts null and is assigned only in onTradeTypeChanged;
     * buildOrderRequest returns null and handleBuySellClicked skips the price check while it is
     * null.
     */
    protected ProductType mTradeType;
    /**
     * Lot size as text, '0' until a symbol info or trade ID result copies it from the quantity
     * presenter. For STK_EMG the typed quantity is multiplied by it, e.g. 3 with '1000' sends
     * 3000.
     */
    protected String mLotSize = String.valueOf(0); // Present as string for label text
    protected static final String NO_UPLIMIT = "0";
    protected static final String NO_DOWNLIMIT = "0";

    /**
     * Dirty flags for the three server queries. True means the data must be requested again; a
     * forced query sets the flag and the matching result handler clears it. They start true, so
     * the first visible query always goes out.
     */
    protected boolean isSymbolInfoDataDirty = true;
    protected boolean isTSInfoDirty = true;
    protected boolean isTradePriceDataDirty = true;

    /**
     * Cleared by onStrResult once a reply to the current cost request arrives; shouldQueryCost and
     * requestCost will not query while it is false.
     */
    protected boolean isCostDirty = true;
    /**
     * Symbol info last received for the current symbol. A trading state of -1 makes
     * updateTradePriceItemView reset the price instead of applying quote limits.
     */
    protected TradeSymbolInfo mSymbolInfo;
    /**
     * Pending delayed cost query. At most one exists, because startCostQuery cancels the previous
     * one before posting a new one.
     */
    protected CostQueryTask mCostTsk;

    /**
     * initController dereferences mView, which only the overridden init creates, so it must run
     * after init.
     */
    public TradeOrderEmergeController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initController();
    }

    @Override
    protected void init() {
        // Only creates the view; listeners and presenters are attached later in setupTabView.
        mView = new TradeOrderEmergeView(mContext);
    }

    /**
     * Registers with the qty limit manager and the trade service host, and reset removes both
     * registrations. The tab view and presenters are built only when TradeDefaults gives an
     * initial side for the account shown in the view.
     */
    private void initController() {
        logger.debug("{}, init", TAG);
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        // Bound to the main looper, so delayed cost tasks and runCostQuery run on the UI thread.
        mHandler = new Handler(Looper.getMainLooper());
        mTradeQtyLimitEntry = QtyLimitManager.getInstance();
        mTradeQtyLimitEntry.addCallback(this);
        initAccountView();
        OrderSide initTabType = TradeDefaults.getInitTabType(mView.getTradeAccount(),
                com.garnebex.djcore.data.trade.ProductType.EmgStock);
        logger.debug("{}, init, initMultiTabType={}", TAG, initTabType);
        if (initTabType != null)
            setupTabView(initTabType);
        TradeServiceHost.addStatusCallback(this);
    }

    /**
     * Undoes only the two registrations made in initController; the quote query callback is
     * released separately by releaseTradePriceEntry.
     */
    @Override
    public void reset() {
        TradeServiceHost.removeStatusCallback(this);
        mTradeQtyLimitEntry.removeCallback(this);
    }

    protected void initAccountView() {
        logger.debug("{}, initAccount, mView={}", TAG, mView);
        mView.setOnAccountChangeListener(this);
        mView.initAccountView();
    }

    /**
     * Order matters here. The presenters are built from mView before any listener points at them,
     * the quantity and price select listeners are the presenters themselves, and the view is added
     * only after its inputs are reset. applyTradeTypeChange runs last with mTradeType still null,
     * so neither the STK_EMG nor the STK_ODD setting is applied.
     */
    private void setupTabView(OrderSide mTabType) {
        this.mTabType = mTabType;
        mView.setTabType(mTabType);
        mView.setSelectStockListener(this);

        // Init presenters
        mSymbolSelectHandler = new SymbolTitlePresenter(mContext, mView);
        mSymbolSelectHandler.refresh();
        mQtyHandler = new QtyViewPresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.EmgStock);
        mQtyHandler.refreshQtyLimit();
        mPriceHandler = new StockPricePresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.EmgStock);
        mPriceHandler.refreshPrice();
        createInfoGroupHandler(mTabType);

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
        applyTradeTypeChange(mTradeType);
    }

    @Override
    public AccountType getAccountType() {
        return mView.getAccountType();
    }

    /**
     * Replaces the info-group presenter with one for the given side and refreshes its unit mode;
     * setupTabView is its only caller here.
     */
    public void createInfoGroupHandler(OrderSide tabType) {
        mInfoGroupHandler = new TradeOrderEmergeController4(mContext, tabType, mView);
        mInfoGroupHandler.refreshUnitMode();
    }

    @Override
    protected void onVisibleChanged(boolean isActive) {
        // Becoming visible replays the queries deferred while hidden; becoming hidden drops the
        // quote subscription so quote events stop arriving in the background.
        if (isActive) { // Resume
            refreshAccountState();
        } else { // Stop
            reloadSymbolState();
        }
    }

    /**
     * To update parameters, data and requests/callbacks when the account changes.
     */
    private void refreshAccountState() {
        // An account kept in mActiveAccount takes precedence. Otherwise a non-Stock account in the
        // view is swapped for the Stock account from getAccountByType, and the spinner is
        // refreshed when there is none.
        if (mActiveAccount != null) {
            mView.setSelectedAccount(mActiveAccount);
        } else {
            if (!checkAccountType(AccountType.Stock, mView.getTradeAccount())) {
                TradeAccount tradeAccount = getAccountByType(AccountType.Stock);
                if (tradeAccount != null)
                    mView.setSelectedAccount(tradeAccount);
                else {
                    mView.refreshAccountSpinner();
                }
            } else {
                // The view already shows a Stock account, so only mCurrentAccount is synced with
                // it, without a trade account reset.
                onAccountCheckedChanged(false);
            }
        }
        mTradeQtyLimitEntry.setAccount(mCurrentAccount);
        updateBuySellButtonState();
        // Everything below needs a selected symbol; with none, only the account and the buttons
        // are refreshed.
        if (mSymbolData != null) {
            // Tradable date reference.
            if (AppConfig.mEnableTDateRef && mCurrentAccount != null)
                mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(),
                        com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType, mSymbolData.symbolBaseInfo.getSymbolId());

            if (mTradePriceItem != null)
                showMsnSymbolState(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState,
                        mTradePriceItem.mSymbolStatus);
            else
                showMsnSymbolState(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            // An invalid price in the view is replaced through onLimitPriceClick, which forces a
            // new quote with price overwrite allowed. A valid price keeps the user's entry and
            // only re-queries if the quote is still dirty.
            if (!mView.isValidPrice(mView.getCurrentPrice())) {
                mPriceHandler.resetPrice();
                onLimitPriceClick();
            } else
                queryTradePrice(false);

            // These are not forced, so each request goes out only if its dirty flag is still set,
            // e.g. a trading ID request deferred while the controller was hidden.
            querySymbolInfo(false);
            queryTsInfo(false);
            // Information query
            if (mTabType == OrderSide.B)
                queryCost(false);
        }
    }

    @Override
    protected void updateQtyHandlerWithTTAndSymbolInfo(ProductType tradeType, String mLotSize) {
        // Resolves the effective trade type for the current account before the base class applies
        // quantity limits, so callers in this class pass the raw mTradeType.
        super.updateQtyHandlerWithTTAndSymbolInfo(TradeUtil.getEffectiveType(
                mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, tradeType), mLotSize);
    }

    /**
     * To clear the subscription of price and symbol info online.
     */
    private void reloadSymbolState() {
        // Drops only the quote side and marks it dirty. mSymbolData and the other dirty flags stay
        // as they are, so refreshAccountState can subscribe again on resume.
        if (mSymbolData != null) {
            clearTradePriceEntry(mSymbolData.symbolBaseInfo.getSymbolId());
            releaseTradePriceEntry();
            isTradePriceDataDirty = true;
            showMsnSymbolState(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            // Tradable date reference.
            if (AppConfig.mEnableTDateRef)
                unregisterTDateRef(mCurrentAccount);
        }
    }

    @Override
    public void onDataReady(Object result) {
        openSearchPanel(result);
    }

    /**
     * Hands the result to the receiver registered for TRADE_OPEN_SEARCH only when there is exactly
     * one; with zero or several receivers nothing opens. This controller fills three of the
     * arguments and implements ResultReceiver, whose onResultReceived handles the chosen symbol.
     */
    private void openSearchPanel(Object result) {
        // An empty list ID is sent when no symbol is selected.
        String listID = mSymbolData != null ? mSymbolData.listID : "";
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        if (receivers.size() == 1) {
            TradeDataHandler h = (TradeDataHandler) receivers.get(0);
            h.handleResult(this, com.garnebex.djcore.data.trade.ProductType.EmgStock, this, this, result, listID);
        }
    }

    @Override
    public boolean isOrderReady() {
        // A visible confirm view is closed first, and returning true tells the caller the press
        // was handled.
        if (mIsConfirmViewVisible) {
            hideConfirmView();
            return true;
        }
        // Otherwise return false for default back press behaviour.
        return false;
    }

    /**
     * Handle symbol selection result.
     *
     * @param selectedItem
     */
    @Override
    public void onResultReceived(SymbolQuery selectedItem) {
        // A result flagged needClearData selects nothing. An empty symbol ID clears the whole
        // order as the clear button would; any other ID drops only the current symbol state.
        if (selectedItem != null && selectedItem.needClearData) {
            if (DjHelper.isNullOrEmpty(selectedItem.symbolBaseInfo.getSymbolId()))
                onCancelOrder();
            else
                clearViewState();
            return;
        }
        // The quantity resets to its default for a new symbol; setSymbolData turns this off again
        // once the presenters have the symbol.
        mQtyHandler.setResetToDefault(true);
        // Check if price need to be queried immediately.
        boolean needQueryImmediately = isFullSymbolInfo(selectedItem);
        if (!needQueryImmediately)
            setIsUpdatePrice(false);
        else {
            setIsUpdatePrice(true);
        }
        setSymbolData(selectedItem);
    }

    @Override
    public void onAccountCheckedChanged(boolean isNeedReset) {
        TradeAccount account = mView.getTradeAccount();
        // Acts only when the view's account differs from mCurrentAccount by identity. isNeedReset
        // lets the base class update the trade account before the switch.
        if (account != mCurrentAccount) {
            if (isNeedReset) {
                updateTradeAccount(account, false);
            }
            mCurrentAccount = account;
            setActiveAccount(account);
            mTradeQtyLimitEntry.setAccount(mCurrentAccount);
            if (mSymbolData != null) {
                // Tradable date reference.
                if (AppConfig.mEnableTDateRef && mCurrentAccount != null)
                    mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(),
                            com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType, mSymbolData.symbolBaseInfo.getSymbolId());
                // Forced because both the cost and the trading ID depend on the account's trade
                // service.
                queryCost(true);
                queryTsInfo(true);
            }
            updateBuySellButtonState();
        }
    }

    @Override
    public void setSymbolData(SymbolQuery symbolQuery) {
        // Kept because clearViewState below nulls mSymbolData, and the old quote subscription
        // still has to be removed at the end.
        SymbolQuery oldSymbolData = mSymbolData;

        // After a disconnect, the limits are refreshed a second time when the view holds a numeric
        // price. The flag is then cleared, so this happens once per reconnect.
        mPriceHandler.updatePriceLimit();
        // Refresh current prices when resumed from disconnect.
        if (mIsDisconnect) {
            if (TradeUtil.isNumeric(mView.getCurrentPrice()))
                mPriceHandler.updatePriceLimit();
            mIsDisconnect = false;
        }
        // Must run before super.setSymbolData: clearSymbolData only resets while mSymbolData still
        // holds the previous symbol.
        this.clearViewState(); // Clear old data
        super.setSymbolData(symbolQuery);
        mQtyHandler.setCurrentTT(mTradeType, mView.getCurrentQty());
        mPriceHandler.setTradeType(mTradeType);
        mInfoGroupHandler.setCurrentTradeType(mTradeType);
        mView.setSymbolData(symbolQuery);
        mSymbolSelectHandler.setSymbolData(symbolQuery);
        mQtyHandler.setSymbolData(symbolQuery);
        mPriceHandler.setSymbolData(symbolQuery);
        mInfoGroupHandler.setSymbolData(symbolQuery);

        mSymbolSelectHandler.updateView();
        mQtyHandler.setQtyEnabled(false);
        mPriceHandler.setResetToDefault(false);
        mInfoGroupHandler.updateButtons();
        // Tradable date reference
        if (AppConfig.mEnableTDateRef && mCurrentAccount != null)
            mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType, symbolQuery.symbolBaseInfo.getSymbolId());
        // Set to initial state
        isTradePriceDataDirty = true;
        // Together with the dirty quote flag, this makes the next ready quote re-apply the price
        // limits and the price.
        mIsPriceSelectNeedUpdate = true;
        mQtyHandler.setResetToDefault(false);
        if (oldSymbolData != null) {
            clearTradePriceEntry(oldSymbolData.symbolBaseInfo.getSymbolId());
        }
        clearFieldsByAction(EventType.CHANGE_PRODUCT);
        // Only symbol info and trading ID are forced here. The quote is requested later from
        // onSymbolInfoReady, once isDefaultType can check the received info.
        querySymbolInfo(true);
        queryTsInfo(true);
    }

    /**
     * To update the Buy/Sell button state.
     */
    private void updateBuySellButtonState() {
        logger.debug("{}, checkBuySellButtonState, qty={}, qty.length={}",
                TAG, mView.getCurrentQty(), mView.getCurrentQty().length());
        // The button is enabled only when there is an account, a symbol, and non-empty price and
        // quantity text; the current tab side is passed along with the state.
        if (mCurrentAccount != null && mSymbolData != null &&
                !DjHelper.isNullOrEmpty(mView.getCurrentPrice()) &&
                !DjHelper.isNullOrEmpty(mView.getCurrentQty())) {
            mView.updateBuySellButton(true, mTabType);
        } else {
            mView.updateBuySellButton(false, mTabType);
        }
    }

    /**
     * Applies a trade type change to the quantity, price and info handlers.
     *
     * @param tradeType the trade type (emerging stock or odd lot)
     */
    protected void applyTradeTypeChange(ProductType tradeType) {
        mQtyHandler.setCurrentTT(tradeType, mView.getCurrentQty());
        // STK_EMG marks the quantity presenter as normal and STK_ODD as not; any other value, null
        // included, leaves that setting unchanged.
        if (tradeType == ProductType.STK_EMG)
            mQtyHandler.setIsEmgTTTypeNormal(true);
        else if (tradeType == ProductType.STK_ODD)
            mQtyHandler.setIsEmgTTTypeNormal(false);
        // Quantity input is disabled for any type other than STK_ODD once a quantity has been
        // typed, e.g. STK_EMG with '5' disables it. STK_ODD, or an empty field, enables it.
        if (tradeType != ProductType.STK_ODD && mView.getCurrentQty().length() != 0)
            mQtyHandler.setQtyEnabled(false);
        else
            mQtyHandler.setQtyEnabled(true);

        applyTradeType(tradeType);
        mInfoGroupHandler.setCurrentTradeType(tradeType);
        updateBuySellButtonState();
    }

    private void applyTradeType(ProductType tradeType) {
        mPriceHandler.setTradeType(tradeType);
        mPriceHandler.setResetToDefault(false);
    }

    /**
     * Clear price data after use.
     */
    private void clearTradePriceEntry(String symbolID) {
        // Unsubscribes the symbol and drops the cached quote only if it belongs to that symbol.
        // With no quote query held, nothing changes, including the cached quote.
        if (mTradePriceEntry != null) {
            mTradePriceEntry.removeSymbols(symbolID);
            if (mTradePriceItem != null && mTradePriceItem.getSymbolId().equals(symbolID))
                mTradePriceItem = null;
        }
    }

    /**
     * Query symbol info.
     *
     * @param isDirty
     */
    protected void querySymbolInfo(boolean isDirty) {
        logger.debug("querySymbolInfo = " + isDirty);
        // isDirty only raises the flag. The request is skipped while hidden and sent from
        // refreshAccountState once the controller is visible again.
        if (isDirty)
            isSymbolInfoDataDirty = true;
        if (isControllerVisible()) // Update only in resume state.
            requestSymbolInfoIfDirty();
    }

    /**
     * Query cost.
     *
     * @param isDirty
     */
    protected void queryCost(boolean isDirty) {
        logger.debug("queryCost = " + isDirty);
        // Only the buy side has a cost query; on the sell side the call does nothing, not even
        // mark the cost dirty. Each visible call drops the pending reply and restarts the delay,
        // so a burst of edits yields a single request.
        if (mTabType == OrderSide.B) {
            if (isDirty)
                isCostDirty = true;
            if (isControllerVisible()) { // Update only in resume state.
                clearQueryCostEntry();
                startCostQuery(isDirty);
            }
        }
    }

    protected void clearInfoGroup() {
        // Used when the quantity is emptied, the price type is cleared or the trade type changes,
        // so no outdated cost text stays visible.
        mInfoGroupHandler.clearUnitText();
    }

    /**
     * Query the cost after some delay.
     */
    private void startCostQuery(boolean isDirty) {
        // Cancelling first keeps at most one delayed cost query pending.
        cancelCostTask();

        if (shouldQueryCost()) {
            mCostTsk = new CostQueryTask();
            // A change within this 300 ms window replaces the pending task, so only the last edit
            // is queried.
            long delay = 300L;
            mHandler.postDelayed(mCostTsk, delay);
        }
    }

    private void cancelCostTask() {
        // The unit control is disabled only when a task was actually pending. The cancel flag
        // makes run a no-op even if the task is still dispatched.
        if (mCostTsk != null) {
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            mInfoGroupHandler.setUnitEnabled(false);
        }
    }

    /**
     * Request values and update UIs for unit and buttons.
     */
    private void runCostQuery() {
        // Visibility is checked again because the controller may have been hidden during the
        // delay. A sent request enables the unit control, and onStrResult disables it again when
        // the reply arrives.
        if (isControllerVisible()) {
            boolean isSuccess = requestCost();
            if (isSuccess)
                updateInfoGroupForCost();
            else {
                mInfoGroupHandler.setUnitEnabled(false);
            }
        }
    }

    /**
     * Return if conditions are met for requesting the cost.
     *
     * @return
     */
    protected boolean shouldQueryCost() {
        // Posts a task only for a dirty cost, an account, full symbol info, a non-zero quantity, a
        // price and the buy side; e.g. qty '0' or an empty price returns false. A price exists
        // only for LIMIT or None price types, see getPriceForTrade.
        if (isCostDirty && mCurrentAccount != null
                && isFullSymbolInfo(mSymbolData)) {
            String qty = mView.getCurrentQty();
            if (qty != null && qty.length() > 0) {
                int tmpQty = Integer.parseInt(qty);
                String mPrice = getPriceForTrade(mTradeType);
                if (mPrice != null && mPrice.length() > 0) {
                    if (mTabType == OrderSide.B && tmpQty != 0)
                        return true;
                }
            }
        }
        return false;
    }

    protected void clearQueryCostEntry() {
        if (mQueryCostEntry != null) {
            // Calculation not completed yet, drop the pending entry
            mQueryCostEntry = null;
            mInfoGroupHandler.setUnitEnabled(false);
        }
    }

    /**
     * Make trade cost querying.
     */
    protected boolean requestCost() {
        String qty;
        // Checks the conditions again because they can change during the 300 ms delay. Returns
        // true only when a cost request was sent and its entry stored.
        if (isCostDirty && mCurrentAccount != null && isFullSymbolInfo(mSymbolData) &&
                (qty = mView.getCurrentQty()) != null && qty.length() > 0) {
            int tmpQty = Integer.parseInt(qty);
            String mPrice = getPriceForTrade(mTradeType);
            logger.debug("{}, requestCost qty = " + tmpQty + ", mPrice = " + mPrice, TAG);
            if (mTabType == OrderSide.B)
                mQueryCostEntry = requestCostQuery(mTradeType, tmpQty, mPrice,
                        mSymbolData.symbolBaseInfo.getSymbolId(), mCurrentAccount.getAID());
            return mQueryCostEntry != null;
        }
        return false;
    }

    private Object requestCostQuery(ProductType tradeType, int qty, String price,
                                    String symbolID, String accountID) {
        // The reply is matched by the entry: a fresh Object passed to sendOrder and returned here
        // to become mQueryCostEntry. Null is returned when nothing was sent, e.g. for a zero
        // quantity or an empty price.
        Object entry = null;

        if (mCurrentAccount != null && qty != 0 && price != null && price.length() > 0) {
            // The request goes to the InfoQuery sub-service of the account's trade service, as an
            // STK_CASH buy.
            mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager((Object) null).getTradeSvc(
                    mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);
            entry = new Object();
            // For STK_EMG the typed lot count is multiplied by the lot size, e.g. 2 with mLotSize
            // '500' sends 1000; other types send the quantity as typed.
            int actualQty = qty;
            // Multiply by lot size for emerging stock
            if (mLotSize != null && mTradeType == ProductType.STK_EMG)
                actualQty = qty * Integer.parseInt(mLotSize);
            mCurrentTsInfoSvc.sendOrder(tradeType, accountID, symbolID, OrderSide.B,
                    com.garnebex.djcoretrade.data.order.AccountType.STK_CASH, actualQty, price, this, entry);
        }
        return entry;
    }

    /**
     * Return the price for trade.
     *
     * @param tradeType
     * @return the price that users input, or null when there is none
     */
    protected String getPriceForTrade(ProductType tradeType) {
        String mPrice = null;

        // Only LIMIT or None yield a price: the view's text when it is non-empty, otherwise null.
        // Any other price type, including null, returns null.
        if (mPriceType == PriceType.LIMIT ||
                mPriceType == PriceType.None) {
            String price = mView.getCurrentPrice();
            if (!price.equals("")) { // If no any price input, do not run query.
                mPrice = price;
            }
        }
        return mPrice;
    }

    /**
     * Request Symbol Info.
     */
    private void requestSymbolInfoIfDirty() {
        logger.debug("{}, requestSymbolInfo", TAG);
        // Requires visibility, a dirty flag and full symbol info. The flag stays set until
        // onSymbolInfoReady accepts a reply.
        if (isControllerVisible() && isSymbolInfoDataDirty && isFullSymbolInfo(mSymbolData)) {
            requestSymbolInfo(mSymbolData.symbolBaseInfo.getSymbolId());
        }
    }

    private void requestSymbolInfo(String symbolID) {
        logger.debug("{}, requestSymbolInfo, symbolID={}", TAG, symbolID);
        // The wrapper singleton is fetched on first use. An empty symbol ID sends nothing and
        // leaves the dirty flag set.
        if (mSymbolInfoWrapper == null) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }
        if (!DjHelper.isNullOrEmpty(symbolID))
            mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
    }

    protected void updateTradePriceItemView() {
        // Refresh only when it is resumed.
        if (isControllerVisible()) {
            if (mTradePriceItem != null) {
                logger.debug("updateTradePriceItemView, mTradePriceItem.symbolID={}, mTradePriceItem.isReady={}",
                        mTradePriceItem.getSymbolId(), mTradePriceItem.mIsReady);
                // Not ready yet; a later onEvent for this symbol calls this method again.
                if (!mTradePriceItem.mIsReady)
                    return;
                showMsnSymbolState(true, mSymbolData.symbolBaseInfo.getSymbolId(),
                        mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
                mView.setSymbolInfo(mTradePriceItem.mSettle);

                logger.debug("{}, updateTradePriceItemView 1 = " + mView.getCurrentPrice().length(), TAG);

                // Update price limit.
                if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                    // A symbol info trading state of -1 resets the price and skips the quote
                    // limits.
                    if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
                        mPriceHandler.resetPrice();
                    } else {
                        if (hasPriceData(mTradePriceItem)) {
                            String upLimit = mTradePriceItem.mUpLimit;
                            String downLimit = mTradePriceItem.mDownLimit;
                            mPriceHandler.setUplimitPrice(upLimit);
                            mPriceHandler.setDownlimitPrice(downLimit);
                            String tmpPrice = mTradePriceItem.mPriceValue;
                            logger.debug("{}, updateTradePriceItemView 2 = " + tmpPrice, TAG);
                            // A blank last price falls back to the previous close, e.g. a blank
                            // mPriceValue with mPreClose '12.5' puts 12.5 in the field, but only
                            // when getIsUpdatePrice allows overwriting.
                            if (QuoteFormatUtil.isBlankValue(tmpPrice))
                                tmpPrice = mTradePriceItem.mPreClose;
                            logger.debug("{}, updateTradePriceItemView, isKeyboardOpened={}", TAG,
                                    TradeKeyboardController.isKeyboardOpen());
                            if (tmpPrice != null && tmpPrice.length() > 0 &&
                                    !QuoteFormatUtil.isBlankValue(tmpPrice) && getIsUpdatePrice()) {
                                mPriceHandler.setCurrentPrice(tmpPrice);
                                mPriceHandler.setResetToDefault(false);
                            }
                        }
                    }
                    // Both refresh flags are cleared even when the price was reset, so the next
                    // update does not apply limits again.
                    mIsPriceUpdate = false;
                    mIsPriceSelectNeedUpdate = false;
                }
                mView.setPriceLoading(false);

                // Marks the quote as applied, so requestTradePrice does nothing until a refresh or
                // a symbol change marks it dirty again.
                isTradePriceDataDirty = false;
            }
        }
    }

    /**
     * Update the info group after a cost query was sent.
     */
    private void updateInfoGroupForCost() {
        // Unit can be cleared but should be clickable
        if (mQueryCostEntry == null) {
            // With no pending entry, the old cost text is removed. In both branches the unit
            // control stays enabled.
            mInfoGroupHandler.clearUnitText();
            mInfoGroupHandler.setUnitEnabled(true);
        } else {
            mInfoGroupHandler.setUnitEnabled(true);
        }
    }

    // Event handling - update trade price and qty limit

    /**
     * Data synchronization. Called when a new data arrives on the requested object.
     */
    @Override
    public void onEvent(Object entry, Object param) {
        // Two event sources arrive here, told apart by comparing the entry with the quote query
        // and the qty limit manager. Events are ignored while hidden; refreshAccountState queries
        // again on resume.
        if (!isControllerVisible()) {
            return;
        }

        logger.debug("{}, onDataUpdate, param={}, mSymbolData={}", TAG, param, mSymbolData);
        if (mTradePriceEntry == entry) { // Called when the price data changes.
            if (param instanceof String) {
                String symbolID = (String) param;
                // Must verify that the events belonged to current symbol
                if (symbolID.equals(mSymbolData.symbolBaseInfo.getSymbolId())) {
                    logger.debug("{}, onDataUpdate, updateTradePriceItemView", TAG);
                    // The quote is read back from the query rather than taken from the event. The
                    // cost is then re-queried without forcing, so it runs again only if it is
                    // still marked dirty.
                    mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolID);
                    logger.debug("{}, onDataUpdate, upperLimit={}, downLimit={}", TAG, mTradePriceItem.mUpLimit, mTradePriceItem.mDownLimit);
                    updateTradePriceItemView();
                    queryCost(false);
                }
            }
        } else if (mTradeQtyLimitEntry == entry) { // Qty limit update
            QtyItem param2 = (QtyItem) param;
            // Limits apply per trade type, so an update for another type is ignored, e.g. an
            // STK_ODD limit while STK_EMG is selected.
            ProductType tempTT = ProductType.fromCode(param2.tt);
            // Qty restriction depends on the trade type
            if (mTradeType == tempTT) {
                updateQtyHandlerWithTTAndSymbolInfo(mTradeType, mLotSize);
            }
        }
    }

    @Override
    public void onEventWithData(Object entry, String errCode, String errMsg) {
        if (!isControllerVisible()) {
            return;
        }
        // Quote errors are only logged. The quote stays dirty, so the next queryTradePrice still
        // sends a request.
        if (mTradePriceEntry == entry) { // Called when the price error occurs.
            logger.error("onDataError errCode = {}, errorMsg = ", errCode, errMsg);
        }
    }

    /**
     * Query the trade price.
     *
     * @param isNeedRefresh
     */
    protected void queryTradePrice(boolean isNeedRefresh) {
        logger.debug("{}, queryTradePrice, isForce={}, isControllerVisible()={}", TAG, isNeedRefresh, isControllerVisible());
        // A refresh marks both the quote and the price limits for update; without one, only a
        // quote that is already dirty is requested.
        if (isNeedRefresh) {
            isTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }
        if (isControllerVisible()) // Resume
            requestTradePrice();
    }

    /**
     * Make new price request by trade price item of the symbol ID.
     */
    private void requestTradePrice() {
        logger.debug("{}, reqeustTradePrice, isTradePriceDataDirty={}, mCurrentAccount={}, mSymbolData={}",
                TAG, isTradePriceDataDirty, mCurrentAccount, mSymbolData);
        // Needs a dirty quote, full symbol info and symbol info that isDefaultType accepts. The
        // loading indicator is shown only when the price type is unset or None.
        if (isTradePriceDataDirty && isFullSymbolInfo(mSymbolData) && isDefaultType(mSymbolInfo)) {
            // Create a quote price list if not created yet.
            ensureTradePriceEntry();

            if (mPriceType == null || mPriceType == PriceType.None)
                mView.setPriceLoading(true);
            logger.debug("{}, reqeustTradePrice", TAG);
            mTradePriceEntry.querySymbols(mSymbolData.symbolBaseInfo.getSymbolId());
            // Find the trade price corresponding to the symbol ID
            mTradePriceItem = mTradePriceEntry.getTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
            updateTradePriceItemView();
        }
    }

    /**
     * Make trading ID querying.
     */
    protected void queryTsInfo(boolean isForce) {
        // Same deferral as querySymbolInfo: a forced call raises the flag, and a hidden controller
        // leaves the request to refreshAccountState.
        if (isForce)
            isTSInfoDirty = true;
        if (isControllerVisible()) // Update only when it is resumed.
            requestTradeId();
    }

    /**
     * Requests the trade ID of the current symbol from the trading server.
     */
    private void requestTradeId() {
        // onLotSizeResult accepts results only from the service stored here in mCurrentTsInfoSvc,
        // and only for the current symbol.
        if (isControllerVisible() && isTSInfoDirty && mCurrentAccount != null && isFullSymbolInfo(mSymbolData)) {
            mCurrentTsInfoSvc = getTSInfoSvc(mCurrentAccount.getTSID());
            if (mCurrentTsInfoSvc != null) {
                Object entry = new Object();
                Exchange exchangeInfo = SymbolId.parseExchange(mSymbolData.symbolBaseInfo.getSymbolId(), false);
                // A symbol ID whose exchange cannot be parsed is sent with exchange ID 0.
                int exchangeID = exchangeInfo != null ? exchangeInfo.getValue() : 0;
                mCurrentTsInfoSvc.requestWithType(mSymbolData.symbolBaseInfo.getSymbolId(), null, exchangeID, this, entry);
            } else
                logger.error("requestTradeID, mCurrentTsInfoSvc is null");
        }
    }

    /**
     * Asynchronous symbol info callback.
     *
     * @param tag
     * @param failureCallback
     * @param symbolInfo
     */
    @Override
    public void onSymbolInfoReady(String tag, SymbolInfoCallback failureCallback, TradeSymbolInfo symbolInfo) {
        if (!isControllerVisible()) {
            return;
        }
        // The tag is the symbol ID, so replies for a symbol that has since been replaced are
        // dropped. The received info becomes the symbol's base info and is passed again to the
        // view and every presenter.
        if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(tag)) {
            mSymbolInfo = symbolInfo;
            mSymbolData.symbolBaseInfo = symbolInfo;

            mView.setSymbolData(mSymbolData);
            mSymbolSelectHandler.setSymbolData(mSymbolData);
            mQtyHandler.setSymbolData(mSymbolData);
            mPriceHandler.setSymbolData(mSymbolData);
            mInfoGroupHandler.setSymbolData(mSymbolData);

            mSymbolSelectHandler.updateView();
            mPriceHandler.setSuperSymbolInfo(symbolInfo);
            // When updateLotSize reports an update, the lot size is copied from the quantity
            // presenter and shown with its unit label, e.g. 1000 with an empty label shows '1000'.
            if (updateLotSize(mIsLotSizeUpdate, mQtyHandler, symbolInfo, mTradeIDResult)) {
                // Update view
                mIsLotSizeUpdate = true;
                mLotSize = String.valueOf(mQtyHandler.getLotSize());

                updateQtyHandlerWithTTAndSymbolInfo(mTradeType, mLotSize);
                Pair2<?, ?> pair = OrderDataConverter.toStockTypePair(mTradeIDResult, mSymbolData.symbolBaseInfo);
                String unitLabel = "";
                if (pair != null) {
                    unitLabel = mInfoGroupHandler.getUnitLabel((Integer) pair.first, (Integer) pair.second);
                }
                mInfoGroupHandler.setTradeUnitValue(mLotSize + unitLabel);
            }
            isSymbolInfoDataDirty = false;
            updateBuySellButtonState();
            // Forced only now, because requestTradePrice needs mSymbolInfo for its isDefaultType
            // check.
            queryTradePrice(true);
            logger.debug("onSymbolInfoReady " + symbolInfo.getSymbolId() + ", sp =" + symbolInfo.getSp() + ", dp=" + symbolInfo.getDp() + ", mLotSize=" + mLotSize);
        }
    }

    /**
     * Asynchronous symbol info error callback.
     *
     * @param tag
     * @param error
     */
    @Override
    public void onSymbolInfoError(String tag, String error, String param1) {
        if (!isControllerVisible()) {
            return;
        }
        // On failure for the current symbol, only the trade unit text is cleared. The dirty flag
        // stays set, so a later querySymbolInfo tries again.
        if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(tag)) {
            mInfoGroupHandler.clearTradeUnitValue();
        }
    }

    // Event Listener
    @Override
    public void onQtyChanged() {
        // An emptied quantity clears the cost text instead of querying; any other edit forces a
        // new delayed cost query.
        if (mView.getCurrentQty() != null && mView.getCurrentQty().length() == 0) {
            clearInfoGroup();
        } else {
            queryCost(true);
        }
        updateBuySellButtonState();
    }

    /**
     * To update the view behaviour when price type changes.
     */
    @Override
    public void onPriceTypeChanged(PriceType changType) {
        logger.debug("{}, onPriceChanged, changeType={}", TAG, changType);
        // LIMIT only flags a price refresh for the next quote. Any other non-None type copies the
        // view price into the presenter and forces a cost query when the type changes. None forces
        // one even when unchanged. Null clears the type, the pending refresh and the cost text.
        if (changType != null) {
            if (changType != PriceType.None) {
                if (changType == PriceType.LIMIT) {
                    mPriceType = changType;
                    mIsPriceUpdate = true;
                }
                else if (mPriceType != changType) {
                    mPriceType = changType;
                    mPriceHandler.setCurrentPrice(mView.getCurrentPrice());
                    queryCost(true);
                }
            }
            else {
                mPriceType = changType;
                queryCost(true);
            }
        } else {
            mPriceType = changType;
            mIsPriceUpdate = false;
            clearInfoGroup();
        }
        updateBuySellButtonState();
    }

    /**
     * Opens the symbol search after the symbol select button is clicked.
     */
    @Override
    public void onSymbolSelected(Object x) {
        // Raises the ignore-match-count flag before opening the search panel with the clicked
        // item.
        setIgnoreMatchCount(true);
        onDataReady(x);
    }

    /**
     * To update the view behaviour when trade type changes.
     *
     * @param tradeType
     */
    @Override
    public void onTradeTypeChanged(ProductType tradeType) {
        // The same type does nothing. A new type applies quantity limits for it, updates the
        // presenters and forces a cost query, since the STK_EMG lot multiplication depends on the
        // type.
        if (mTradeType != tradeType) {
            mTradeType = tradeType;
            updateQtyHandlerWithTTAndSymbolInfo(mTradeType, mLotSize);
            applyTradeTypeChange(tradeType);
            clearInfoGroup();
            queryCost(true);
        }
    }

    /**
     * Handle the behaviour after tab type changed.
     *
     * @param tabType
     */
    @Override
    public void onTabTypeSelected(OrderSide tabType) {
        logger.debug("{}, onTabTypeChanged, tabType={}, mTabType={}", TAG, tabType, mTabType);
        // Switching to sell still calls queryCost, which does nothing off the buy side; the
        // info-group buttons follow the new side.
        if (tabType != mTabType) {
            logger.debug("{}, onTabTypeChanged, tabType={}", TAG, tabType);
            mTabType = tabType;
            queryCost(true);
            mInfoGroupHandler.setTabType(tabType);
            mInfoGroupHandler.updateButtons();
            updateBuySellButtonState();
        }
    }

    /**
     * Called when clear button is clicked.
     */
    @Override
    public void onCancelOrder() {
        // Clears the whole order: quote subscription, symbol state, price type and loading state.
        // Quote prices may then overwrite the price field again for the next symbol.
        if (mSymbolData != null)
            clearTradePriceEntry(mSymbolData.symbolBaseInfo.getSymbolId());
        clearSymbolData();
        setIsUpdatePrice(true);
        mPriceType = null;
        mView.refreshTradeTypeState();
        mView.setPriceLoading(false);
        clearFieldsByAction(EventType.ON_CLEAR);
    }

    /**
     * Method for reset view state when clearing symbol data.
     */
    private void clearViewState() {
        // Resets only when a symbol is selected; an empty screen is left as it is.
        if (mSymbolData != null) {
            clearSymbolData();
            mView.refreshTradeTypeState();
            mSymbolSelectHandler.refresh();
            mQtyHandler.resetQty();
            mInfoGroupHandler.refresh();
        }
    }

    private void clearSymbolData() {
        // The quote is released and the cost task cancelled before mSymbolData is nulled, because
        // releaseTradePriceEntry uses the symbol ID. Every per-symbol field then returns to its
        // default, and the lot size goes back to '0'.
        if (mSymbolData != null) {
            mView.updateAccountInfo();

            // Update tradable date info.
            if (AppConfig.mEnableTDateRef)
                unregisterTDateRef(mCurrentAccount);

            releaseTradePriceEntry();
            cancelCostTask();
            showMsnSymbolState(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            mSymbolData = null;
            // Reset all variables to default values.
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

    /**
     * Creation of order data.
     *
     * @param buySellType
     * @return
     */
    private com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderRequest(OrderSide buySellType) {
        // Returns null unless an account, a symbol and a trade type are set, and a quantity was
        // typed with either a non-None price type or a price.
        if (mCurrentAccount != null && mSymbolData != null &&
                mTradeType != null) {
            if (!mView.getCurrentQty().equals("") && (mPriceType != PriceType.None ||
                    !mView.getCurrentPrice().equals(""))) {
                com.garnebex.djcoretrade.data.order2.OrderEntry order = new com.garnebex.djcoretrade.data.order2.OrderEntry();
                order.aid = mCurrentAccount.getAID();
                order.symbol = mSymbolData.symbolBaseInfo.getSymbolId();
                order.bs = buySellType;
                order.bs1 = buySellType;
                updateOrderTradeID(order, this.mTradeIDResult, mSymbolInfo);
                order.pt = PriceType.None;
                order.price = Double.parseDouble(mView.getCurrentPrice());
                order.ot = com.garnebex.djcoretrade.data.order.AccountType.STOCK;
                int qty = Integer.parseInt(mView.getCurrentQty());
                int actualQty = qty;
                // The typed quantity counts lots for STK_EMG, e.g. 4 with mLotSize '1000' gives
                // qtyOriginal 4000; other types keep the typed value.
                if (mLotSize != null && mTradeType == ProductType.STK_EMG)
                    actualQty = qty * Integer.parseInt(mLotSize);
                order.qtyOriginal = actualQty;
                order.tt = TradeUtil.getEffectiveType(
                        mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType);
                // Tradable date and session are filled only when dates are checked; otherwise the
                // session is sent empty.
                if (shouldCheckTDate()) {
                    order.tdate = mTDate.getTDate();
                    order.session = mTDate.getSession();
                } else
                    order.session = "";

                return order;
            }
        }
        return null;
    }

    private void validateAndSubmit(OrderSide buySellType) {
        // Handles both sides. Missing trade info, or a missing tradable date when dates are
        // checked, stops with a message. A missing trade ID only asks for confirmation, and a yes
        // continues with the same side.
        if (!isTradeInfoReady(com.garnebex.djcore.data.trade.ProductType.EmgStock, null, mTradeIDResult, mSymbolData)) {
            boolean isOk = true;
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
                    getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_info), isOk);
            return;
        }

        // At this stage, make tradable date reference if it is disabled.
        if (!AppConfig.mEnableTDateRef && mCurrentAccount != null)
            mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType, mTradeIDResult != null ? mTradeIDResult.tradeID1 : mSymbolData.symbolBaseInfo.getSymbolId());

        // A tradable date is required before the order can proceed.
        if (shouldCheckTDate() && mTDate == null) {
            // When date references are disabled, mTDate is fetched only just above at submit time,
            // so this check sees that fresh value.
            boolean isOk = true;
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
                    getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_tdate), isOk);
            return;
        }

        if (!hasTradeID(mTradeIDResult, mSymbolInfo, null)) {
            MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true).setTitle(
                    FullScreenHelper.getActivity().getString(AppResources.StringIds.app_name))
                    .setType(MessageBox.MessageType.MB_YESNO)
                    .setMessage(getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_trade_id),
                            Gravity.CENTER)
                    .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                    .buildAndShow().setResultCallback(new MessageBox.ResultCallback() {
                @Override
                public void onResult(MessageBox.DialogResult result, Object extraInfo) {
                    if (result == MessageBox.DialogResult.IDYES) {
                        handleBuySellClicked(buySellType);
                    }
                }
            });
        }
        else
            handleBuySellClicked(buySellType);
    }

    /**
     * Checks the quantity against the presenter's limits, then the price; the price check is
     * skipped while mTradeType is null. A valid price builds the order and confirms or sends it.
     * An 'invalid continue' result asks first and does the same on yes. An invalid result only
     * shows the message.
     */
    private void handleBuySellClicked(OrderSide buySellType) {
        // Check lower and upper bound qty limit:
        QtyCheckResult qtyCheckResult = OrderValidator.validateQuantity(
                mContext, mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Stock, mTradeType,
                mView.getCurrentQty(), mQtyHandler.getUplimitQty(), mQtyHandler.getDownlimitQty());
        logger.debug("{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}", TAG, qtyCheckResult.result, qtyCheckResult.msg);
        if (qtyCheckResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {
            logger.debug("{}, handleBuySellClicked, mSymbolInfo={}, mTradeType={}, mPriceType={}, mTDate={}, uplimit={}, downlimit={}", TAG,
                    mSymbolInfo, mTradeType, mPriceType, mTDate, mPriceHandler.getUplimitPrice(), mPriceHandler.getDownlimitPrice());
            if (mTradeType != null)
            {
                // Counts as a pre-order when no tradable date is checked, or when the checked
                // date's order type is PreOrder; the flag is passed to the price validation.
                boolean isPreOrder = !shouldCheckTDate() || (shouldCheckTDate() && mTDate != null && mTDate.getOrderType() == OrderType.PreOrder);
                QtyCheckResult priceCheckResult = OrderValidator.validatePrice(
                        mContext, mSymbolInfo, com.garnebex.djcore.data.trade.ProductType.EmgStock, mTradeType, mPriceType, isPreOrder,
                        mView.getCurrentPrice(), mPriceHandler.getUplimitPrice(), mPriceHandler.getDownlimitPrice());
                logger.debug("{}, handleBuySellClicked, priceResult.result={}, priceResult.msg={}", TAG, priceCheckResult.result, priceCheckResult.msg);
                if (priceCheckResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {
                    mOrderObj = buildOrderRequest(buySellType);
                    if (mOrderObj != null) {
                        if (mIsConfirmViewEnable) {
                            showConfirmView(buySellType);
                        } else {
                            sendNewOrder(mOrderObj);
                        }
                    }
                } else if (priceCheckResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
                    MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                            .setType(MessageBox.MessageType.MB_YESNO)
                            .setMessage(priceCheckResult.msg, Gravity.CENTER)
                            .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                            .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                            .buildAndShow().setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult result, Object extraInfo) {
                            if (result == MessageBox.DialogResult.IDYES) {
                                // Built only after the user confirms, so it uses the view's values
                                // at that moment.
                                mOrderObj = buildOrderRequest(buySellType);
                                if (mOrderObj != null) {
                                    if (mIsConfirmViewEnable) {
                                        showConfirmView(buySellType);
                                    } else {
                                        sendNewOrder(mOrderObj);
                                    }
                                }
                            }
                        }
                    });
                } else if (priceCheckResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID) {
                    boolean isOk = false;
                    MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), priceCheckResult.msg, isOk);
                }
            }
        } else {
            boolean isOk = false;
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), qtyCheckResult.msg, isOk);
        }
    }

    @Override
    public void onResetOrder() {
        // Submits a buy.
        validateAndSubmit(OrderSide.B);
    }

    @Override
    public void onQuickOrder() {
        // Submits a sell.
        validateAndSubmit(OrderSide.S);
    }

    /**
     * Shows the order confirm view.
     *
     * @param buySellType
     */
    private void showConfirmView(OrderSide buySellType) {
        // The confirm view is created once and then reused. Its data holds the display account ID
        // and the quantity as typed, while mOrderObj holds the quantity multiplied for STK_EMG.
        mIsConfirmViewVisible = true;
        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmView(getContext());
            mConfirmView.setOnConfirmViewActionListener(this);
        }

        if (mCurrentAccount != null && mSymbolData != null) {
            OrderEntry order = new OrderEntry();
            order.bs = buySellType;
            order.aid = mCurrentAccount.getDisplayAID();
            order.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
            order.tradeId1 = getTradeID(mTradeIDResult, mSymbolInfo);
            order.dispSymbolPair = Pair2.of(mSymbolData.symbolBaseInfo.getDisplaySymbolId() + " " +
                    mSymbolData.symbolBaseInfo.getSymbolName(), "");
            order.tradeType = com.garnebex.djcore.data.trade.ProductType.EmgStock;
            order.tt = mTradeType;
            order.pt = mPriceType;
            order.qty = mView.getCurrentQty();
            order.symbolInfo = mSymbolData.symbolBaseInfo;
            // The price is shown only for None or LIMIT price types.
            if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT)
                order.price = mView.getCurrentPrice();

            mConfirmView.setAccount(mCurrentAccount);
            mConfirmView.setTradeType(com.garnebex.djcore.data.trade.ProductType.EmgStock);
            mConfirmView.setOrderConfirmData(order);
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.SINGLE);
            if (shouldCheckTDate()) {
                mConfirmView.setTDate(mTDate);
            } else {
                mConfirmView.setTDate(null);
            }
            mConfirmView.setIsNeedTDate(shouldCheckTDate());

            mConfirmView.setIsNonLotSize(mQtyHandler.isNonLotSize());
            mConfirmView.populate();

            // The view is attached only when exactly one TRADE_OPEN_FULLSCREEN receiver is
            // registered.
            LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
            if (receivers.size() == 1) {
                ViewAttachListener l = (ViewAttachListener) receivers.get(0);
                l.onAttach2(mConfirmView);
            }
        }
    }

    @Override
    public void onDismiss() {
        hideConfirmView();
    }

    /**
     * Hide the confirm view.
     */
    private void hideConfirmView() {
        // Mirrors showConfirmView: detaches through the single fullscreen receiver, then resets
        // the view's content for its next use.
        mIsConfirmViewVisible = false;
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (receivers.size() == 1) {
            ViewAttachListener l = (ViewAttachListener) receivers.get(0);
            l.onDetach2(mConfirmView);
        }
        mConfirmView.reset();
    }

    @Override
    public void onSendOrder(OrderSide buySellType) {
        // Requires an order built by handleBuySellClicked; the trade account is updated before
        // sending.
        if (mOrderObj == null)
            return;

        updateTradeAccount(mCurrentAccount, true);
        sendOrder();
    }

    /**
     * Sends the prepared new order.
     */
    @Override
    protected void sendOrder() {
        // The sending state is shown only on success, but the confirm view is told the outcome
        // either way.
        mIsSendOrderNew = sendNewOrder(mOrderObj);
        if (mIsSendOrderNew)
            mConfirmView.showSending();
        mConfirmView.setIsSendOrder(mIsSendOrderNew);
    }

    /**
     * To clear view and parameters of the given fields.
     */
    @Override
    protected void clearFields(List<TradeFieldId> items) {
        // Each listed field is handled on its own, in list order, and fields not named here are
        // ignored. Clearing the symbol first drops its quote subscription; clearing the price lets
        // quotes overwrite the price again and resets the price type.
        if (items != null && items.size() > 0) {
            for (TradeFieldId fieldID : items) {
                if (fieldID == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    if (mSymbolData != null) {
                        clearTradePriceEntry(mSymbolData.symbolBaseInfo.getSymbolId());
                    }
                    clearSymbolData();
                    mInfoGroupHandler.refresh();
                    mView.refreshTradeTypeState();
                    mSymbolSelectHandler.refresh();
                } else if (fieldID == TradeFieldId.FIELD_ID_QTY) {
                    if (mSymbolData != null) {
                        // With a symbol selected, the quantity UI is refreshed rather than
                        // emptied.
                        mQtyHandler.updateQtyUI();
                    } else
                        mQtyHandler.resetQty();
                } else if (fieldID == TradeFieldId.FIELD_ID_PRICE) {
                    setIsUpdatePrice(true);
                    mPriceType = null;
                    mView.setPriceLoading(false);
                    if (mSymbolData != null) {
                        mPriceHandler.resetPrice();
                    } else {
                        mPriceHandler.updatePriceLimit();
                    }
                } else if (fieldID == TradeFieldId.FIELD_ID_INFO) {
                    mInfoGroupHandler.refresh();
                }
            }
        }
    }

    // Not an override: the confirm view's onCancelOrder shares its name with the clear button's, which onCancelOrder above implements.
    public void cancelNewOrder() {
        // Does nothing when no order has been sent since the last reload.
        if (mNewOrderHandler != null) {
            mNewOrderHandler.cancel();
        }
    }

    /**
     * Hides the confirm view when query button is clicked.
     */
    @Override
    public void onQuery() {
        // Closes the confirm view before opening the full order screen.
        hideConfirmView();
        openFullOrder();
    }

    /**
     * Send order request for new order
     *
     * @param orderObj
     * @return
     */
    private boolean sendNewOrder(com.garnebex.djcoretrade.data.order2.OrderEntry orderObj) {
        // Sends nothing and returns false while hidden or without an account.
        boolean isSuccess = false;
        // Can only send new order when it is in resume state and account is not null
        if (isControllerVisible() && mCurrentAccount != null) {
            mIsTradeIDUpdate = false;
            // The trade ID is written into the order again just before sending, since a result may
            // have arrived after the order was built.
            updateOrderTradeID(orderObj, mTradeIDResult, mSymbolInfo);
            // A new handler is created for each send. The confirm view gets its results only when
            // confirmation is enabled and the view exists.
            mNewOrderHandler = new NewOrderHandler(orderObj, mCurrentAccount, shouldCheckTDate(), this);
            if (mIsConfirmViewEnable && mConfirmView != null)
                mNewOrderHandler.setResultListener(mConfirmView);
            isSuccess = mNewOrderHandler.placeOrder();
        }

        if (isSuccess) {
            clearFieldsByAction(EventType.SEND_ORDER);
            // The order token is passed to the confirm view only when it exists.
            if (mConfirmView != null) {
                mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
            }
        }
        return isSuccess;
    }

    // Cost query result
    @Override
    public void onStrResult(TradeService service, StrResult result, Object entry) {
        // Accepts only the reply whose entry is the current mQueryCostEntry, so replies to dropped
        // or replaced requests are ignored. A null result leaves the cost dirty. An error is only
        // logged, but either outcome marks the cost clean and disables the unit control.
        if (!isControllerVisible()) {
            return;
        }
        if (entry == mQueryCostEntry) {
            if(result == null)
                return;
            if (result.error != null) {
                logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}", result.error.getName() + "(" + result.error.getCode() + ")");
            } else {
                mInfoGroupHandler.setUnitText(result.strResult);
            }
            logger.debug("{}, onCalcResult, strResult={}", TAG, result);
            mInfoGroupHandler.setUnitEnabled(false);
            isCostDirty = false;
        }
    }

    // Trade ID query result
    @Override
    public void onLotSizeResult(TradeService service, PairLotSizeResult result) {
        if (!isControllerVisible()) {
            return;
        }
        // Accepts a result only from the service of the last request and for the current symbol.
        // The trade ID result is stored and passed to the view and the quantity presenter even
        // when it carries an error, which is only logged.
        if (service == mCurrentTsInfoSvc // Ignore stale callbacks
                && result != null
                && mSymbolData != null && mSymbolData.symbolBaseInfo != null
                && mSymbolData.symbolBaseInfo.getSymbolId().equals(result.symbolID1)) {
            mTradeIDResult = result;
            isTSInfoDirty = false;
            mView.setTradeIDResult(mTradeIDResult);
            mQtyHandler.setTradeIDResult(mTradeIDResult);
            mQtyHandler.setQtyEnabled(false);
            // Same lot size update as in onSymbolInfoReady, but with the unit label built from
            // this result.
            if (updateLotSize(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo, result)) {
                // Update view
                mIsLotSizeUpdate = true;
                mLotSize = String.valueOf(mQtyHandler.getLotSize());
                Pair2<?, ?> pair = OrderDataConverter.toStockTypePair(result, mSymbolData.symbolBaseInfo);
                String unitLabel = "";
                if (pair != null) {
                    unitLabel = mInfoGroupHandler.getUnitLabel((Integer) pair.first, (Integer) pair.second);
                }
                mInfoGroupHandler.setTradeUnitValue(mLotSize + unitLabel);
            }
            if (result.error != null) {
                logger.error("{}, error={}({})", TAG, result.error.getName(), result.error.getCode());
            }
        }
    }

    @Override
    public void onLimitPriceClick() {
        // Resets the price and forces a quote with price overwrite allowed, so the next ready
        // quote fills in the limits and the last price.
        mPriceHandler.resetPrice();
        mIsPriceSelectNeedUpdate = true;
        setIsUpdatePrice(true);
        queryTradePrice(true);
    }

    /**
     * Set orderData to View.
     *
     * @param account
     * @param orderData
     */
    @Override
    public void applyTradeParams(TradeAccount account, TradeParams orderData) {
        // Fills the screen from external order data. A given quantity or price suppresses the
        // defaults; with a price, quotes may not overwrite it, and that price is placed in the
        // view after setSymbolData. isValidPrice is true when no price was given.
        boolean isValidPrice = false;
        if (!DjHelper.isNullOrEmpty(orderData.mQty))
            mQtyHandler.setResetToDefault(false);
        else
            mQtyHandler.setResetToDefault(true);
        if (!isEmpty(orderData.mPrice)) {
            this.setIsUpdatePrice(false);
        } else {
            this.setIsUpdatePrice(true);
            isValidPrice = true;
        }
        if (!DjHelper.isNullOrEmpty(orderData.mListID) && orderData.mSymbolData != null)
            orderData.mSymbolData.listID = orderData.mListID;
        setSymbolData(orderData.mSymbolData);

        if (!isValidPrice)
            mView.setPriceHintAndValue(orderData.mPrice);

        // For STK_EMG cash orders, a numeric quantity is converted to lots with the data's own lot
        // size when numeric, otherwise mLotSize, e.g. 3000 with '1000' gives '3'. Integer division
        // drops any remainder.
        if (orderData.mTT == ProductType.STK_EMG && orderData.mOT == com.garnebex.djcoretrade.data.order.AccountType.STK_CASH &&
                TradeUtil.isNumeric(orderData.mQty)) {
            int lotSize = Integer.parseInt(mLotSize);
            if (TradeUtil.isNumeric(orderData.mLotSize))
                lotSize = Integer.parseInt(orderData.mLotSize);
            logger.debug("onHoldingToOrder, lotSize={}", lotSize);
            orderData.mQty = String.valueOf(Integer.parseInt(orderData.mQty) / lotSize);
        }
        mView.setOrderData(orderData);
    }

    private void ensureTradePriceEntry() {
        // Registers for quote events once per acquisition; releaseTradePriceEntry is the matching
        // teardown.
        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
    }

    private void releaseTradePriceEntry() {
        // Removes the current symbol and the callback, then drops the reference, so the next
        // request acquires and registers again.
        if (mTradePriceEntry != null) {
            if (mSymbolData != null) {
                mTradePriceEntry.removeSymbols(mSymbolData.symbolBaseInfo.getSymbolId());
            }
            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
    }

    @Override
    protected void reloadXQ() {
        // Restarts the quote side from nothing: releases the subscription, clears the cached quote
        // and forces a fresh quote with price overwrite allowed. Symbol info is requested only if
        // it is still dirty.
        releaseTradePriceEntry();
        mTradePriceItem = null;
        isTradePriceDataDirty = true;
        querySymbolInfo(false);
        setIsUpdatePrice(true);
        queryTradePrice(true);
    }

    @Override
    protected void reload(String serviceId) {
        // After a trade service reload, every reference tied to the service is dropped. Late
        // replies then fail the identity checks in onStrResult and onLotSizeResult, and the cost
        // and trading ID are requested again once visible.
        mCurrentTsInfoSvc = null;
        mQueryCostEntry = null;
        mNewOrderHandler = null;
        isTSInfoDirty = true;
        isCostDirty = true;
        queryCost(false);
        queryTsInfo(false);
        updateQtyHandlerWithTTAndSymbolInfo(mTradeType, mLotSize);
    }

    @Override
    public void onError(Object sender, NamedItem error) {
    }

    @Override
    public void refresh() {

    }

    @Override
    public void onInfoResult(TradeService service, MarginInfoResult result) {

    }

    @Override
    public void onOverseaResult(TradeService service, OverseaItemMapResult result) {

    }

    @Override
    public void onQueryError(Object whichOne, NamedItem error) {

    }

    /**
     * Delayed cost query that can be cancelled before it runs.
     */
    private class CostQueryTask implements Runnable {
        /**
         * Checked at the start of run, so a cancelled task does nothing even if it is still
         * dispatched.
         */
        private boolean isCancel = false;

        public void cancel() {
            this.isCancel = true;
        }

        @Override
        public void run() {
            if (!this.isCancel)
                runCostQuery();
        }
    }
}
