/*
 * Drives an overseas order entry screen: it builds a TradeOrderOverseaView, attaches symbol,
 * quantity, price and info-group presenters to it, and answers their listener callbacks. A picked
 * symbol may first need a trade-ID lookup on the account's info-query service. onOverseaResult
 * passes the resolved symbol on to setSymbolData, which resets per-symbol state and requests
 * symbol info. That reply requests the live quote, which fills the price and prompts a delayed
 * cost estimate for buys. Dirty flags and the visibility check gate the symbol-info, trade-ID,
 * quote and cost requests, so a hidden screen defers that work until updateAccountView. Buy and
 * sell taps pass trade-type, T-date, trade-ID, quantity and price checks before an order is sent
 * or shown in a confirm view.
 */
package com.garnebex.djmodetrade.order.s.oversea;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.params.OverseaDataParam;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.callback.param.OverseaDataParams;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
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
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.ResultCallback;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.base.OrderValidator;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import com.garnebex.djmodetrade.order.controller.QtyViewPresenter;
import com.garnebex.djmodetrade.order.controller.StockPricePresenter;
import com.garnebex.djmodetrade.order.controller.SymbolInfoHandler;
import com.garnebex.djmodetrade.order.symbol.oversea.widget.OverseaArea;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * 複委託下單畫面的控制器
 */
public class TradeOrderOverseaController extends AbsTradeOrderController
        implements EventReceiver,
        SymbolInfoCallback, TradeService.TradeCallback, ResultCallback, ResultReceiver, TradeRefreshListener,
        TradeOrderConfirmView.ConfirmViewActionListener,
        AbsTradeOrderView.AccountChangeListener, AbsTradeOrderView.FunctionClickListener, AbsTradeOrderView.PriceChangeListener,
        AbsTradeOrderView.QtyChangeListener, AbsTradeOrderView.TabTypeChangeListener,
        TradeOrderOverseaView.CurrencyChangeListener, TradeOrderOverseaView.LimitPriceClickListener, TradeOrderOverseaView.SelectSymbolClickListener {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Class simple name, passed as the first placeholder argument of most debug log lines below.
     */
    private String TAG = getClass().getSimpleName();

    protected static final String NO_UPLIMIT = "0";
    protected static final String NO_DOWNLIMIT = "0";

    /**
     * applyLotSize falls back to DEFAULT_LOTSIZE whenever the lot size is empty or equals
     * INVALID_LOTSIZE. setSymbolData starts from INVALID_LOTSIZE when it is given null data, so a
     * missing symbol shows a lot size of 1.
     */
    public static final String DEFAULT_LOTSIZE = "1";
    public static final String INVALID_LOTSIZE = "-";

    protected TradeOrderOverseaView mView;
    /**
     * Lot size last applied to the qty presenter and the unit text. resetSymbolData sets it to
     * null until the next symbol arrives.
     */
    protected String mLotSize = DEFAULT_LOTSIZE;

    /**
     * Info group handler for unit text, enable state and buttons. It is created in
     * initInfoGroupHandler from setupView, so it stays null if setupView never ran.
     */
    protected TradeOrderOverseaController4 mInfoGroupHandler;
    protected SymbolInfoHandler mSymbolSelectHandler;
    protected QtyViewPresenter mQtyHandler;
    protected StockPricePresenter mPriceHandler;
    protected NewOrderHandler mNewOrderHandler;

    /**
     * Product type taken from the first code in the selected area's ttList, refreshed on each
     * setSymbolData. onEvent compares qty-limit updates against it.
     */
    protected ProductType mTradeType;
    /**
     * Set only by onCurrencyChanged and passed to onInitCurrency during setupView, where it is
     * still null unless a subclass assigned it.
     */
    protected String mSelectedCurrencyID;

    /**
     * Each flag marks data that still has to be requested. A query method called with isNeedReset
     * sets its flag, a successful reply clears it, and resetSymbolData sets all five back to true
     * so a new symbol always starts with fresh requests.
     */
    protected boolean isSymbolInfoDataDirty = true;
    protected boolean isTSInfoDirty = true;
    protected boolean isQtyLimitDirty = true;
    protected boolean isTradePriceDataDirty = true;
    protected boolean isCostDirty = true;

    protected QtyLimitManager mTradeQtyLimitEntry;
    protected TradePriceQuery mTradePriceEntry;
    /**
     * Token for the cost query in flight. onStrResult accepts a reply only when its entry is this
     * same instance, so nulling the field makes a late reply be ignored.
     */
    protected Object mQueryCostEntry;
    /**
     * Info-query service used by the last trade-ID or cost request. onOverseaResult ignores
     * replies from any other service instance.
     */
    protected TradeService mCurrentTsInfoSvc;
    protected QuoteFields mTradePriceItem;
    /**
     * The pending debounced cost task posted on mHandler. scheduleCostQuery cancels and replaces
     * it on every call.
     */
    protected CostQueryTask mCostTsk;
    protected Handler mHandler;

    protected TradeSymbolInfo mSymbolInfo;
    protected SymbolInfoWrapper mSymbolInfoWrapper;
    /**
     * Symbol waiting for its trade-ID lookup. While it is non-null, applySelectedSymbol does not
     * start another lookup for a symbol that has full base info. onOverseaResult clears it once an
     * item is found or an error arrives.
     */
    protected SymbolQuery mRequestSymbolData;

    protected OverseaItemMapResult mTradeIDsResult;
    /**
     * Params carried from a holding into a new order. They are kept across the trade-ID lookup and
     * consumed in onOverseaResult.
     */
    protected TradeParams mTradeHoldingToOrder = null;

    public TradeOrderOverseaController(Context context, AttributeSet attrs) {
        super(context, attrs);

        // initView dereferences mView and the account view, so mView must already be assigned by
        // init when this line runs.
        initView();
    }

    @Override
    protected void init() {
        // Creates only the view. Listeners and presenters are attached later in setupView, once an
        // initial tab is known.
        mView = new TradeOrderOverseaView(mContext);
    }

    private void initView() {
        logger.debug("{}, init", TAG);
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        // All delayed cost tasks go through this main-looper handler, so they run on the UI thread
        // alongside the view callbacks.
        mHandler = new Handler(Looper.getMainLooper());
        mTradeQtyLimitEntry = QtyLimitManager.getInstance();
        // Registration on the shared qty-limit manager is undone in reset. The add and remove
        // calls must stay paired, or the singleton keeps calling this controller.
        mTradeQtyLimitEntry.addCallback(this);

        initAccount();

        // 取得初始的 Tab 類別
        final OrderSide initTabType = TradeDefaults.getInitTabType(mView.getTradeAccount(), com.garnebex.djcore.data.trade.ProductType.Oversea);
        logger.debug("{}, init, initMultiTabType={}", TAG, initTabType);
        // Without an initial tab, setupView never runs, and the presenters and info group handler
        // stay null. Later callbacks that use them rely on setupView having created them.
        if (initTabType != null)
            setupView(initTabType);

        // Paired with removeStatusCallback in reset.
        TradeServiceHost.addStatusCallback(this);
    }

    @Override
    public void reset() {

        // Removes both registrations made in initView. The quote subscription is released
        // separately through releaseTradePriceEntry.
        TradeServiceHost.removeStatusCallback(this);
        mTradeQtyLimitEntry.removeCallback(this);
    }

    /**
     * 帳號相關
     */
    protected void initAccount() {
        logger.debug("{}, initAccount, mView={}", TAG, mView);

        mView.setOnAccountChangeListener(this);
        mView.initAccountView();
    }

    /**
     * 建立主交易畫面
     * @param tabType 一開始預設顯示的 Tab
     */
    private void setupView(OrderSide tabType) {
        mTabType = tabType;
        mView.setTabType(tabType);
        mView.setSelectStockListener(this);

        mSymbolSelectHandler = new SymbolInfoHandler(mContext, mView);
        mSymbolSelectHandler.resetAndUpdate();

        mQtyHandler = new QtyViewPresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.Oversea);
        mQtyHandler.refreshQtyLimit();
        mPriceHandler = new StockPricePresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.Oversea);
        mPriceHandler.refreshPrice();

        initInfoGroupHandler(tabType);
        mView.setOnOverseaSelectSymbolClickListener(this);
        mView.setOnLimitPriceClickListener(this);
        mView.setOnQtyChangeListener(this);
        mView.setOnPriceChangeListener(this);
        mView.setFunctionButtonClickListener(this);

        mView.setOnTabTypeChangeListener(this);
        mView.setOnCurrencyChangeListener(this);
        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceSelectClickListener(mPriceHandler);

        // Inputs are cleared before the view is added, so the first layout shows an empty order.
        mView.resetInputs();
        addView(mView);

        // Passes mSelectedCurrencyID, which is still null at this point. The method has an empty
        // body in this class.
        onInitCurrency(mSelectedCurrencyID);
    }

    @Override
    public AccountType getAccountType() {

        return mView.getAccountType();
    }

    public void initInfoGroupHandler(final OrderSide initTabType) {
        mInfoGroupHandler = new TradeOrderOverseaController4(mContext, initTabType, mView);
        mInfoGroupHandler.refreshUnitMode();
    }

    @Override
    protected void onVisibleChanged(boolean visible) {

        if (visible)
            updateAccountView();
        else
            clearSymbolView();
    }

    /**
     * Picks the account in this order: the active account if one is set; otherwise the view's
     * account if it is a Stock account, adopted through onAccountCheckedChanged; otherwise the
     * first Sub account. If no Sub account exists either, the account spinner is enabled for a
     * manual choice.
     */
    private void updateAccountView() {

        if (mActiveAccount != null)
            mView.setSelectAccount(mActiveAccount);
        else {
            // 如果沒有股票帳號，試試看副帳號
            AccountType accountType = AccountType.Stock;
            TradeAccount currentAccount = mView.getTradeAccount();

            if (!checkAccountType(accountType, currentAccount)) {
                accountType = AccountType.Sub;
                currentAccount = getAccountByType(accountType);

                if (currentAccount != null) {
                    mView.setSelectAccount(currentAccount);
                }
                else {
                    mView.setAccountSpinnerEnabled();
                }
            }
            else {
                onAccountCheckedChanged(false);
            }
        }

        // Runs even when no account was found, so mCurrentAccount may be null here.
        mTradeQtyLimitEntry.setAccount(mCurrentAccount);
        updateBuySellButtons();

        // With a symbol loaded, re-requests what clearSymbolView dropped when the screen was
        // hidden. clearSymbolView also left isTradePriceDataDirty true, so the quote request below
        // actually goes out.
        if (mSymbolData != null) {

            if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
                mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), com.garnebex.djcore.data.trade.ProductType.Oversea, mTradeType, mSymbolData.tradeID);
            }

            if (mTradePriceItem != null) {
                showMsnSymbolState(true, mSymbolData.symbolBaseInfo.getId(),
                        mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            }
            else {
                showMsnSymbolState(false, mSymbolData.symbolBaseInfo.getId(), null, null, null);
            }

            // An invalid current price goes through onLimitPriceClick, which resets the price and
            // forces a fresh quote. A valid price requests the quote without reset, so a price the
            // user typed is kept.
            if (!mView.isPriceValid(mView.getCurrentPrice())) {
                onLimitPriceClick();
            }
            else {
                queryTradePrice(false);
            }

            querySymbolInfo(false);
            queryTSInfo(false);

            if (mTabType == OrderSide.B) {
                queryCost(false);
            }
        }
    }

    /**
     * Counterpart of the restore path in updateAccountView. It unsubscribes the quote and marks it
     * dirty, but keeps mSymbolData, so the same symbol can be re-subscribed when the screen is
     * shown again.
     */
    private void clearSymbolView() {

        if (mSymbolData != null) {

            clearTradePrice(mSymbolData.symbolBaseInfo.getId());
            releaseTradePriceEntry();

            isTradePriceDataDirty = true;
            showMsnSymbolState(false, mSymbolData.symbolBaseInfo.getId(), null, null, null);

            if (AppConfig.mEnableTDateRef) {
                unregisterTDateRef(mCurrentAccount);
            }
        }
    }

    public void showTradeSearch(final Object which, final OverseaArea area, String market, final String mtCode, int ttCode) {
        openTradeSearch(which, area, market, mtCode, ttCode);
    }

    private void openTradeSearch(Object which, OverseaArea area, String market, final String mtCode, int ttCode) {

        // Nothing opens unless area, market and mtCode are all present. isHotOnly is true when the
        // first entry of area.tradeOnlyList is non-zero.
        if (area != null && market != null && !DjHelper.isNullOrEmpty(mtCode)) {
            String listID = "";
            if (mSymbolData != null) {
                listID = mSymbolData.listID;
            }

            boolean isHotOnly = area.tradeOnlyList.get(0) != 0;
            OverseaDataParam paramInfo = OverseaDataParams.createParamInfo(area.name, area.exchList, isHotOnly, market, mtCode, ttCode);
            LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_SEARCH");
            // The search request is sent only when exactly one receiver is registered under
            // TRADE_OPEN_SEARCH. With none or several receivers, nothing happens.
            if (list.size() == 1) {
                ((TradeDataHandler) list.get(0)).handleResultWithOptions(
                        this, com.garnebex.djcore.data.trade.ProductType.Oversea, this, this, which, listID, paramInfo);
            }
        }
    }

    @Override
    public boolean isOrderReady() {

        if (mIsConfirmViewVisible) {
            hideConfirmView();
            return true;
        }

        return false;
    }

    @Override
    public void onResultReceived(SymbolQuery data) {
        // A symbol coming back from the search screen makes the qty presenter reset to its default
        // quantity before the symbol is applied.
        mQtyHandler.setResetToDefault(true);
        applySelectedSymbol(data);
    }

    private void applySelectedSymbol(SymbolQuery data) {
        // needClearData asks for a full clear instead of a new symbol.
        if (data != null && data.needClearData) {
            onCancelOrder();
            return;
        }

        logger.debug("TRACE_SYMBOL_NAME, onSymbolSelected 1, mRequestSymbolData={}, data.symbolBaseInfo={}",
                mRequestSymbolData, data.symbolBaseInfo);

        // 尚未取得交易代號時，先查詢交易代號
        if (mRequestSymbolData == null && data != null && data.symbolBaseInfo != null
                && !(data.symbolBaseInfo instanceof SimpleSymbolInfo)
                || data.symbolBaseInfo == null && !DjHelper.isNullOrEmpty(data.tradeID)) {
            mRequestSymbolData = data;
            queryTSInfo(true);
            return;
        }

        logger.debug("TRACE_SYMBOL_NAME, onSymbolSelected 2, data.symbolBaseInfo={}", data.symbolBaseInfo);

        // For a symbol without full info, the quote is not allowed to overwrite the price field.
        // Full info lets updateTradePriceView fill it.
        if (!isFullSymbolInfo(data)) {
            setIsUpdatePrice(false);
        } else {
            setIsUpdatePrice(true);
        }

        setSymbolData(data);
    }

    // 查詢股票相關

    protected void querySymbolInfo(boolean isNeedReset) {
        logger.debug("querySymbolInfo = " + isNeedReset);

        if (isNeedReset) {
            isSymbolInfoDataDirty = true;
        }

        if (isControllerVisible()) {
            requestSymbolInfo();
        }
    }

    /**
     * Only the buy tab gets a cost estimate. On any other tab the call is ignored entirely,
     * including the dirty flag.
     */
    protected void queryCost(boolean isNeedReset) {
        logger.debug("queryCost = " + isNeedReset);

        if (mTabType == OrderSide.B) {

            if (isNeedReset) {
                isCostDirty = true;
            }

            if (isControllerVisible()) {

                // Dropping the old token first means a reply to a superseded query no longer
                // matches in onStrResult.
                clearQueryCost();
                scheduleCostQuery(isNeedReset);
            }
        }
    }

    protected void resetInfoGroup() {

        mInfoGroupHandler.clearUnitText();
    }

    /**
     * Debounces the query: every call cancels the pending task and posts a new one 300 ms later.
     * For example, typing 1, 10 and 100 within 300 ms sends one query, and it reads qty 100 when
     * the task runs. canRequestCost is checked now, and requestCost checks again at run time.
     */
    private void scheduleCostQuery(boolean isNeedReset) {
        cancelCostTask();

        if (canRequestCost()) {
            mCostTsk = new CostQueryTask();
            mHandler.postDelayed(mCostTsk, 300);
        }
    }

    /**
     * Sets the task's cancel flag and removes its post from the handler, then disables the unit
     * display until a new result arrives.
     */
    private void cancelCostTask() {
        if (mCostTsk != null) {
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            mInfoGroupHandler.setUnitEnabled(false);
        }
    }

    /**
     * Runs from CostQueryTask after the delay. When no query is sent, the unit stays disabled.
     * When one is sent, refreshCostView enables it until onStrResult disables it again.
     */
    private void refreshCost() {

        if (isControllerVisible()) {
            if (requestCost()) {
                refreshCostView();
            } else {
                mInfoGroupHandler.setUnitEnabled(false);
            }
        }
    }

    /**
     * True only when cost is dirty, an account exists, the symbol has full info, qty text is
     * non-empty and non-zero, a price string is available and the tab is buy. For example, qty "0"
     * with price "12.5" gives false. The qty text is expected to hold an integer, because
     * Integer.parseInt throws on anything else.
     */
    protected boolean canRequestCost() {
        boolean ret = false;

        // 是否需要執行查詢試算
        if (isCostDirty &&
                mCurrentAccount != null &&
                isFullSymbolInfo(mSymbolData)) {
            String qty = mView.getCurrentQty();
            if (qty != null && qty.length() > 0) {
                int qtyValue = Integer.parseInt(qty);
                String price = getQueryCosePriceString();
                if (price != null && price.length() > 0) {
                    if (mTabType == OrderSide.B && qtyValue != 0) {
                        ret = true;
                    }
                }
            }
        }

        return ret;
    }

    /**
     * Forgets the in-flight token, so its reply is ignored, and disables the unit display. It does
     * nothing when no query is pending.
     */
    protected void clearQueryCost() {
        if (mQueryCostEntry != null) {
            mQueryCostEntry = null;
            mInfoGroupHandler.setUnitEnabled(false);
        }
    }

    /**
     * Repeats the dirty, account and symbol checks of canRequestCost, because the account or
     * symbol may have changed during the 300 ms delay. The zero-qty and price checks are left to
     * requestCostQuery. A non-null token is what tells the caller that a query went out.
     */
    protected boolean requestCost() {
        boolean ret = false;

        // 是否需要執行查詢試算
        if (isCostDirty &&
                mCurrentAccount != null &&
                isFullSymbolInfo(mSymbolData)) {

            String strValue = mView.getCurrentQty();
            if (strValue != null && strValue.length() > 0) {
                int qty = Integer.parseInt(strValue);
                String price = getQueryCosePriceString();

                logger.debug("{}, requestCost qty = " + qty + ", mPrice = " + price, TAG);
                if (mTabType == OrderSide.B) {
                    mQueryCostEntry = requestCostQuery(mTradeType, qty, price, mSymbolData.symbolBaseInfo.getId(),
                            mSymbolData.tradeID, mCurrentAccount.getAID());
                }

                if (mQueryCostEntry != null) {
                    ret = true;
                }
            }
        }

        return ret;
    }

    /**
     * Sends a buy-side order-with-price calculation on the account's info-query service, always
     * with the STK_CASH account type, and uses a fresh Object as the reply token. It returns null
     * and sends nothing when the account, a non-zero qty or a price is missing.
     */
    private Object requestCostQuery(ProductType tradeType, int qty, String price, String symbolID, String tradeID, String aid) {

        Object queryCostEntry = null;

        if (mCurrentAccount != null) {

            if (qty != 0 && price != null && price.length() > 0) {
                mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager(null)
                        .getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);

                queryCostEntry = new Object();
                mCurrentTsInfoSvc.sendOrderWithPrice(tradeType, aid, symbolID, tradeID, OrderSide.B,
                        com.garnebex.djcoretrade.data.order.AccountType.STK_CASH, qty, price, this, queryCostEntry);
            }
        }

        return queryCostEntry;
    }

    /**
     * Empty price text also yields null. For example, the LIMIT type with "" in the price field
     * gives null, and no cost query follows.
     */
    protected String getQueryCosePriceString() {
        String currentPrice = null;

        // A price is only supplied for the None and LIMIT price types; for every other type this
        // returns null, which blocks the cost query.
        if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
            currentPrice = mView.getCurrentPrice();
            if (!currentPrice.equals("")) {
                return currentPrice;
            }
        }

        return null;
    }

    /**
     * When the status flag for the symbol's exchange is not set, the dirty flag is cleared and
     * symbol info is never requested. onSymbolInfoReady then never fires, so the quote chain that
     * depends on it does not start either.
     */
    private void requestSymbolInfo() {
        logger.debug("{}, requestSymbolInfo", TAG);

        if (!isSymbolFlagSet(mSymbolData)) {
            isSymbolInfoDataDirty = false;
        }

        if (isControllerVisible() &&
                isSymbolInfoDataDirty &&
                isFullSymbolInfo(mSymbolData)) {
            requestSymbolInfoById(mSymbolData.symbolBaseInfo.getId());
        }
    }

    /**
     * The wrapper is fetched lazily from its singleton. Replies arrive in onSymbolInfoReady or
     * onSymbolInfoError, and an empty symbol id sends nothing.
     */
    private void requestSymbolInfoById(String symbolID) {
        logger.debug("{}, requestSymbolInfo, symbolID={}", TAG, symbolID);

        if (mSymbolInfoWrapper == null) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }

        if (!DjHelper.isNullOrEmpty(symbolID)) {
            mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
        }
    }

    protected void updateTradePriceView() {

        if (isControllerVisible() &&
                mTradePriceItem != null) {

            // Until the cached quote reports mIsReady, everything is left as it is, including the
            // loading indicator and the dirty flag. A later onEvent tick calls this method again.
            if (!mTradePriceItem.mIsReady) {
                return;
            }

            showMsnSymbolState(true, mSymbolData.symbolBaseInfo.getId(),
                    mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);

            logger.debug("{}, updateTradePriceItemView 1 = " + mView.getCurrentPrice().length(), TAG);

            // 如果手動選價格，則不更新
            if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {

                if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
                    mPriceHandler.resetPrice();
                } else if (hasPriceData(mTradePriceItem)) {
                    String upLimit = mTradePriceItem.mUpLimit;
                    String downLimit = mTradePriceItem.mDownLimit;
                    mPriceHandler.setUplimitPrice(upLimit);
                    mPriceHandler.setDownlimitPrice(downLimit);

                    String price = mTradePriceItem.mPriceValue;
                    logger.debug("{}, updateTradePriceItemView 2 = " + price, TAG);

                    // 若即時價格不存在，取昨收
                    if (QuoteFormatUtil.isBlankValue(price)) {
                        price = mTradePriceItem.mPreClose;
                    }

                    // 若昨收也不存在，取 mSymbolData.preClose
                    if (QuoteFormatUtil.isBlankValue(price)) {
                        price = mSymbolData.preClose;
                    }

                    logger.debug("{}, updateTradePriceItemView, isKeyboardOpened={}", TAG, TradeKeyboardController.isKeyboardOpen());

                    // 如果未手動設定價格，則設定預設價格
                    if (!QuoteFormatUtil.isBlankValue(price) && getIsUpdatePrice()) {
                        mPriceHandler.setCurrentPrice(price);
                        mPriceHandler.setResetToDefault(false);
                    }
                }

                // Both request flags are cleared after one fill, so later quote ticks do not
                // overwrite a price the user has since typed.
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }

            mView.setPriceLoading(false);
            isTradePriceDataDirty = false;
        }
    }

    /**
     * Both branches enable the unit display. With no pending token, the old unit text is also
     * cleared first.
     */
    private void refreshCostView() {

        if (mQueryCostEntry == null) {
            mInfoGroupHandler.clearUnitText();
            mInfoGroupHandler.setUnitEnabled(true);
        }
        else {
            mInfoGroupHandler.setUnitEnabled(true);
        }
    }

    // 查詢股票價格

    @Override
    public void onEvent(Object sender, Object param) {

        // While hidden, updates are dropped. updateAccountView re-requests the data when the
        // screen is shown again.
        if (!isControllerVisible()) {
            return;
        }

        logger.debug("{}, onDataUpdate, param={}, mSymbolData={}", TAG, param, mSymbolData);

        if (mTradePriceEntry == sender) {

            if (param instanceof String) {
                String symbolName = (String) param;
                if (symbolName.equals(mSymbolData.symbolBaseInfo.getId())) {
                    logger.debug("{}, onDataUpdate, updateTradePriceItemView", TAG);
                    mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolName);
                    logger.debug("{}, onDataUpdate, upperLimit={}, downLimit={}", TAG, mTradePriceItem.mUpLimit, mTradePriceItem.mDownLimit);
                    updateTradePriceView();
                    queryCost(false);
                }
            }
        } else if (mTradeQtyLimitEntry == sender) {
            QtyItem qtyItem = (QtyItem) param;
            if (mTradeType == ProductType.fromCode(qtyItem.tt)) {
                updateQtyLimit(mTradeType);
            }
        }
    }

    @Override
    public void onError(Object sender, NamedItem item) {}

    @Override
    public void onEventWithData(Object sender, String message, String data) {

        if (!isControllerVisible()) {
            return;
        }

        if (mTradePriceEntry == sender) {

            logger.error("onDataError errCode = {}, errorMsg = {}", message, data);
        }
    }

    /**
     * isNeedReset also sets mIsPriceSelectNeedUpdate, so the next ready quote may rewrite the
     * price field.
     */
    protected void queryTradePrice(boolean isNeedReset) {
        logger.debug("{}, queryTradePrice, isForce={}, isControllerVisible()={}", TAG, isNeedReset, isControllerVisible());

        if (isNeedReset) {
            isTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }

        if (isControllerVisible()) {
            requestTradePrice();
        }
    }

    /**
     * Used when no live quote will come. It fills in the symbol's preClose if price updates are
     * allowed, and clears the loading indicator and pending flags so the screen stops waiting.
     */
    private void clearTradePriceState() {

        if (getIsUpdatePrice()) {
            mPriceHandler.setCurrentPrice(mSymbolData.preClose);
            mPriceHandler.setResetToDefault(false);
        }

        isTradePriceDataDirty = false;
        mIsPriceSelectNeedUpdate = false;
        mIsPriceUpdate = false;

        mView.setPriceLoading(false);
    }

    private void requestTradePrice() {
        logger.debug("{}, reqeustTradePrice, isTradePriceDataDirty={}, mCurrentAccount={}, mSymbolData={}",
                TAG, isTradePriceDataDirty, mCurrentAccount, mSymbolData);

        // clearTradePriceState also clears isTradePriceDataDirty, so no subscription follows in
        // this case.
        if (!isSymbolFlagSet(mSymbolData)) {
            clearTradePriceState();
        }

        // 是否需要執行訂閱查詢即時報價
        if (isTradePriceDataDirty &&
                isFullSymbolInfo(mSymbolData) && isDefaultType(mSymbolInfo)) {

            ensureTradePriceEntry();

            // The loading indicator is shown only for the default (None or unset) price type,
            // where the quote fills the price.
            if (mPriceType == null || mPriceType == PriceType.None) {
                mView.setPriceLoading(true);
            }

            logger.debug("{}, reqeustTradePrice", TAG);

            mTradePriceEntry.querySymbols(mSymbolInfo.getSymbolId());

            // 先讀取一次目前的報價
            mTradePriceItem = mTradePriceEntry.getTradePriceItem(mSymbolInfo.getSymbolId());
            updateTradePriceView();
        }
    }

    // 查詢股票交易型態
    protected void queryTSInfo(boolean isNeedReset) {

        if (isNeedReset) {
            isTSInfoDirty = true;
        }

        if (isControllerVisible()) {
            requestTSInfo();
        }
    }

    /**
     * Asks for the trade-ID mapping of the pending symbol by its base id, its trade id, or both;
     * either list may be empty. The entry object is not kept, because onOverseaResult matches
     * replies by service instance instead.
     */
    private void requestTSInfo() {

        if (isControllerVisible() &&
                isTSInfoDirty &&
                mRequestSymbolData != null &&
                mCurrentAccount != null) {

            List<String> symbolNames = new ArrayList<>();
            if (mRequestSymbolData.symbolBaseInfo != null &&
                    !DjHelper.isNullOrEmpty(mRequestSymbolData.symbolBaseInfo.getId())) {
                symbolNames.add(mRequestSymbolData.symbolBaseInfo.getId());
            }

            List<String> tradeIDs = new ArrayList<>();
            if (!DjHelper.isNullOrEmpty(mRequestSymbolData.tradeID)) {
                tradeIDs.add(mRequestSymbolData.tradeID);
            }

            mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager(null)
                    .getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);
            Object entry = new Object();
            mCurrentTsInfoSvc.requestSymbolList(symbolNames, tradeIDs, this, entry);
        }
    }

    /**
     * 查詢股票資訊服務的回報
     * @param symbolID symbolID
     * @param callback callback
     * @param info 資訊
     */
    @Override
    public void onSymbolInfoReady(String symbolID, SymbolInfoCallback callback, TradeSymbolInfo info) {

        if (!isControllerVisible()) {
            return;
        }

        if (mSymbolData != null && mSymbolData.symbolBaseInfo.getId().equals(symbolID)) {
            mSymbolInfo = info;
            mPriceHandler.setSuperSymbolInfo(info);

            isSymbolInfoDataDirty = false;
            updateBuySellButtons();

            queryTradePrice(true);

            logger.debug("onSymbolInfoReady " + info.getSymbolId() + ", sp =" + info.getSp() + ", dp=" + info.getDp()
                            + ", mLotSize=" + mLotSize);
        }
    }

    /**
     * 查詢股票資訊服務的錯誤回報
     * @param errCode err code
     * @param errMsg err msg
     * @param entry entry
     */
    @Override
    public void onSymbolInfoError(String errCode, String errMsg, String entry) {

        // Errors leave isSymbolInfoDataDirty true, so the next querySymbolInfo call requests the
        // info again.
        if (!isControllerVisible()) {
            return;
        }
    }

    /**
     * An empty qty clears the unit text instead of estimating a cost. Any other value forces a new
     * cost estimate, and the buttons are refreshed in both cases.
     */
    @Override
    public void onQtyChanged() {

        if (mView.getCurrentQty() != null && mView.getCurrentQty().length() == 0) {
            resetInfoGroup();
        } else {
            queryCost(true);
        }

        updateBuySellButtons();
    }

    @Override
    public void onPriceTypeChanged(PriceType priceType) {

        logger.debug("{}, onPriceChanged, changeType={}", TAG, priceType);

        // 設定目前的價格類別
        if (priceType != null) {

            if (priceType != PriceType.None) {

                if (priceType == PriceType.LIMIT) {
                    mPriceType = priceType;
                    mIsPriceUpdate = true;
                }
                else {

                    if (mPriceType != priceType) {
                        mPriceType = priceType;

                        mPriceHandler.setCurrentPrice(mView.getCurrentPrice());
                        queryCost(true);
                    }
                }
            }
            else {
                mPriceType = priceType;

                mPriceHandler.setResetToDefault(false);
                queryCost(true);
            }
        } else {
            mPriceType = priceType;
            mIsPriceUpdate = false;
            resetInfoGroup();
        }

        updateBuySellButtons();
    }

    @Override
    public void onSymbolSelected(Object who, OverseaArea area, String market, String mtCode, int ttCode) {

        // Opens the search with match counting ignored by the base class flag before the search
        // screen starts.
        setIgnoreMatchCount(true);
        showTradeSearch(who, area, market, mtCode, ttCode);
    }


    @Override
    public void onCurrencyChanged(String currency) {

        if (mSelectedCurrencyID != currency) {
            mSelectedCurrencyID = currency;
        }
    }

    @Override
    public void onTabTypeSelected(OrderSide tabType) {
        logger.debug("{}, onTabTypeChanged, tabType={}, mTabType={}", TAG, tabType, mTabType);

        if (tabType != mTabType) {
            logger.debug("{}, onTabTypeChanged, tabType={}", TAG, tabType);
            mTabType = tabType;
            queryCost(true);
            mInfoGroupHandler.setTabType(tabType);
            mInfoGroupHandler.updateButtons();
            updateBuySellButtons();
        }
    }

    @Override
    public void onCancelOrder() {
        // Unsubscribes the current symbol's quote before resetSymbolData nulls the symbol, since
        // its id is needed to unsubscribe.
        if (mSymbolData != null) {
            clearTradePrice(mSymbolData.symbolBaseInfo.getId());
        }

        resetSymbolData();
        setIsUpdatePrice(true);

        mPriceType = null;
        mView.resetLimitAndFivePrice();
        mView.setPriceLoading(false);

        clearFieldsByAction(EventType.ON_CLEAR);
    }

    /**
     * Does nothing for the first symbol, because mSymbolData is still null. Otherwise it also
     * resets the symbol selector, quantity and info group.
     */
    private void resetForSymbolChange() {

        if (mSymbolData != null) {

            resetSymbolData();

            mView.resetLimitAndFivePrice();

            mSymbolSelectHandler.resetAndUpdate();
            mQtyHandler.resetQty();

            mInfoGroupHandler.refresh();
        }
    }

    /**
     * Resources that need mSymbolData (the quote subscription, T-date ref, cost task and status
     * display) are released before the field is nulled. Dropping mRequestSymbolData and
     * mTradeHoldingToOrder also makes any pending trade-ID reply be ignored, since onOverseaResult
     * requires mRequestSymbolData.
     */
    private void resetSymbolData() {

        if (mSymbolData != null) {
            mView.updateAccountInfo();

            if (AppConfig.mEnableTDateRef) {
                unregisterTDateRef(mCurrentAccount);
            }

            releaseTradePriceEntry();
            cancelCostTask();

            showMsnSymbolState(false, mSymbolData.symbolBaseInfo.getId(), null, null, null);

            mSymbolData = null;
            mLotSize = null;

            mTradePriceItem = null;

            mQueryCostEntry = null;

            mTradeIDsResult = null;
            mIsTradeIDUpdate = false;
            mOrderObj = null;

            mSymbolInfo = null;
            mTDate = null;
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;

            mRequestSymbolData = null;
            mTradeHoldingToOrder = null;

            isSymbolInfoDataDirty = true;
            isTSInfoDirty = true;
            isQtyLimitDirty = true;
            isTradePriceDataDirty = true;
            isCostDirty = true;

            mIsSendOrderNew = false;
        }
    }

    /**
     * Returns null when the account or symbol is missing, qty is empty, or the price type is None
     * with an empty price. The symbol field prefers the base id and falls back to the trade id. pt
     * is always set to None, and the price and qty texts must parse as a double and an int.
     */
    private com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderRequest(OrderSide orderSide) {
        final com.garnebex.djcoretrade.data.order2.OrderEntry order;

        if (mCurrentAccount == null || mSymbolData == null ||
                mView.getCurrentQty().equals("") || (mPriceType == PriceType.None && mView.getCurrentPrice().equals(""))) {
            order = null;
        } else {
            order = new com.garnebex.djcoretrade.data.order2.OrderEntry();
            order.aid = mCurrentAccount.getAID();
            order.symbol = !DjHelper.isNullOrEmpty(mSymbolData.symbolBaseInfo.getId()) ? mSymbolData.symbolBaseInfo.getId() : mSymbolData.tradeID;

            order.bs = orderSide;
            order.bs1 = orderSide;
            updateOrderTradeID(order, (PairLotSizeResult) null, (TradeSymbolInfo) null);

            order.pt = PriceType.None;
            order.price = Double.parseDouble(mView.getCurrentPrice());
            order.ot = com.garnebex.djcoretrade.data.order.AccountType.STOCK;
            order.qtyOriginal = Integer.parseInt(mView.getCurrentQty());
            order.tt = resolveTradeType(mView.getSelectArea());

            // tdate and session are filled from mTDate only when T-dates are checked; otherwise
            // session is an empty string.
            if (shouldCheckTDate()) {
                order.tdate = mTDate.getOrderDate();
                order.session = mTDate.getSession();
            } else {
                order.session = "";
            }
        }

        return order;
    }

    /**
     * Uses the first code in the area's ttList. A null area or an empty list yields
     * ProductType.None, which makes placeOrder stop.
     */
    private ProductType resolveTradeType(OverseaArea area) {

        ProductType tradeType = ProductType.None;

        if (area != null && area.ttList.size() > 0) {
            tradeType = ProductType.fromCode(area.ttList.get(0));
        }
        else {
            logger.error("handleBuySellClicked", "area is null");
        }

        return tradeType;
    }

    /**
     * Stops silently when no trade type can be found. Each check that follows either shows a
     * message and stops, or passes on to the next step; a missing trade ID asks the user before
     * continuing.
     */
    private void placeOrder(final OrderSide orderSide) {
        final ProductType tradeType = resolveTradeType(mView.getSelectArea());
        if (tradeType == ProductType.None) {
            return;
        }

        if (!isTradeInfoReady(com.garnebex.djcore.data.trade.ProductType.Oversea, null, mTradeIDResult, mSymbolData)) {
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
                    getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_info), true);
            return;
        }

        // With T-date refs enabled, mTDate is kept current by the updateTDate calls on symbol and
        // account changes and by notifyTDateRefDataReady. Otherwise it is fetched here, just
        // before ordering.
        if (!AppConfig.mEnableTDateRef && mCurrentAccount != null) {
            String symbolToQuery = !DjHelper.isNullOrEmpty(mSymbolData.tradeID) ? mSymbolData.tradeID : mSymbolData.symbolBaseInfo.getId();
            mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.Oversea, tradeType, symbolToQuery);
        }

        if (shouldCheckTDate() && mTDate == null) {
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(),
                    getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_tdate), true);
            return;
        }

        if (mSymbolData == null || DjHelper.isNullOrEmpty(mSymbolData.tradeID)) {
            MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true)
                    .setTitle(FullScreenHelper.getActivity().getString(AppResources.StringIds.app_name))
                    .setType(MessageBox.MessageType.MB_YESNO)
                    .setMessage(getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_trade_id), 17)
                    .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                    .buildAndShow()
                    .setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult r, Object data) {
                            // Only IDYES continues to the quantity check. Cancel drops the order
                            // with no further message.
                            if (r == MessageBox.DialogResult.IDYES) {
                                checkQtyAndSubmit(orderSide);
                            }
                        }
                    });
        } else {
            checkQtyAndSubmit(orderSide);
        }
    }

    /**
     * The quantity is checked against the symbol's lot size and the qty presenter's oversea
     * maximum and minimum for mTradeType. The result has three outcomes: valid, invalid but
     * allowed after the user confirms, or rejected.
     */
    private void checkQtyAndSubmit(final OrderSide orderSide) {
        final QtyCheckResult qtyResult = OrderValidator.validateQuantityRange(
                mContext, mCurrentAccount, mSymbolData.lotSize,
                resolveTradeType(mView.getSelectArea()), mView.getCurrentQty(),
                mQtyHandler.getOverseaMaxAmount(mTradeType), mQtyHandler.getOverseaMinAmount(mTradeType));

        // 交易單位是否合法
        logger.debug("{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}", TAG, qtyResult.result, qtyResult.msg);
        if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {
            checkPriceAndSubmit(orderSide);    // 交易單位合法
        } else if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID_CONTINUE) {
            // 若交易單位不合法，則詢問客戶是否繼續委託
            MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                    .setType(MessageBox.MessageType.MB_YESNO)
                    .setMessage(qtyResult.msg, 17)
                    .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                    .buildAndShow()
                    .setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult r, Object data) {
                            if (r == MessageBox.DialogResult.IDYES) {
                                // 若客戶選擇繼續委託，則檢查價格並送單
                                checkPriceAndSubmit(orderSide);
                            }
                        }
                    });
        } else {
            // 交易單位不合法，清除交易單位之輸入
            mView.clearQty();
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), qtyResult.msg, false);
        }
    }

    private void checkPriceAndSubmit(final OrderSide orderSide) {
        // 檢查價格是否在大小限制內
        logger.debug("{}, checkPrice, mSymbolInfo={}, mPriceType={}, mTDate={}, uplimit={}, downlimit={}",
                TAG, mSymbolInfo, mPriceType, mTDate, mPriceHandler.getUplimitPrice(), mPriceHandler.getDownlimitPrice());
        // isPreOrder is true when T-dates are not checked, or when they are checked and the
        // T-date's order type is PreOrder. For example, a checked T-date with any other order type
        // gives false.
        boolean isPreOrder = !shouldCheckTDate() ||
                shouldCheckTDate() && mTDate != null && mTDate.getOrderType() == OrderType.PreOrder;

        final QtyCheckResult priceResult = OrderValidator.validatePrice(mContext, mSymbolInfo,
                com.garnebex.djcore.data.trade.ProductType.Oversea, null, mPriceType, isPreOrder, mView.getCurrentPrice(),
                mPriceHandler.getUplimitPrice(), mPriceHandler.getDownlimitPrice());

        logger.debug("{}, checkPrice, priceResult.result={}, priceResult.msg={}", TAG, priceResult.result, priceResult.msg);

        // Any result other than the three handled here does nothing. In every path the order is
        // built only now, so it reflects the field values at this moment.
        if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {
            // 價格合法，直接打單
            mOrderObj = buildOrderRequest(orderSide);
            // A null order, meaning a required field was missing, silently stops the submission.
            if (mOrderObj != null) {
                if (mIsConfirmViewEnable) {
                    showConfirmView(orderSide);
                } else {
                    sendOrder(mOrderObj);
                }
            }
        } else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
            // 價格超出大小限制，但允許繼續委託，使用者選 OK 才打單
            MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
                    .setType(MessageBox.MessageType.MB_YESNO)
                    .setMessage(priceResult.msg, 17)
                    .setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                    .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                    .buildAndShow()
                    .setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult r, Object data) {
                            if (r == MessageBox.DialogResult.IDYES) {
                                mOrderObj = buildOrderRequest(orderSide);
                                if (mOrderObj != null) {
                                    if (mIsConfirmViewEnable) {
                                        showConfirmView(orderSide);
                                    } else {
                                        sendOrder(mOrderObj);
                                    }
                                }
                            }
                        }
                    });
        } else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID) {
            // 價格超出大小限制，不給繼續
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), priceResult.msg, false);
        }
    }

    @Override
    public void onResetOrder() {

        // onResetOrder places a buy order through the same check chain.
        placeOrder(OrderSide.B);
    }

    @Override
    public void onQuickOrder() {

        // onQuickOrder places a sell order through the same check chain.
        placeOrder(OrderSide.S);
    }

    /**
     * The confirm view is created once and reused. The visible flag is set first, which is what
     * isOrderReady checks.
     */
    private void showConfirmView(OrderSide orderSide) {
        mIsConfirmViewVisible = true;

        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmView(getContext());
            mConfirmView.setOnConfirmViewActionListener(this);
        }

        if (mCurrentAccount != null && mSymbolData != null) {
            OrderEntry entry = new OrderEntry();
            entry.bs = orderSide;
            entry.aid = mCurrentAccount.getDisplayAID();
            entry.xqId1 = mSymbolData.symbolBaseInfo.getId(); //股票代號
            entry.tradeId1 = mSymbolData.tradeID; //交易代號
            // The display pair joins TradeUtil.getParentCode of the base id and trade id with the
            // symbol id shown to the user.
            entry.dispSymbolPair = Pair2.of(TradeUtil.getParentCode(mSymbolData.symbolBaseInfo.getId(), mSymbolData.tradeID), mSymbolData.symbolBaseInfo.getSymbolId());
            entry.tradeType = com.garnebex.djcore.data.trade.ProductType.Oversea; //交易類型
            entry.tt = resolveTradeType(mView.getSelectArea()); //交易類型代號
            entry.pt = mPriceType; //價格類型
            entry.currencyCode = mSymbolData.currencyCode; //交易幣別
            entry.qty = mView.getCurrentQty();   //委託數量
            // A price is shown only for None and LIMIT, matching the types that supply a price for
            // the cost query.
            if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT)
                entry.price = mView.getCurrentPrice();   //委託價格
            mConfirmView.setAccount(mCurrentAccount);
            mConfirmView.setTradeType(com.garnebex.djcore.data.trade.ProductType.Oversea);
            mConfirmView.setOrderConfirmData(entry);
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.OVERSEA);

            if (shouldCheckTDate()) {
                mConfirmView.setTDate(mTDate);
            } else {
                mConfirmView.setTDate(null);
            }

            mConfirmView.setIsNeedTDate(shouldCheckTDate());
            mConfirmView.setIsNonLotSize(mQtyHandler.isNonLotSize());
            mConfirmView.populate();

            // Attached only when exactly one TRADE_OPEN_FULLSCREEN receiver exists; otherwise the
            // view is filled but not shown.
            LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
            if (list.size() == 1) {
                ((ViewAttachListener) list.get(0)).onAttach2(mConfirmView);
            }
        }
    }

    // 用來關閉 confirm view
    @Override
    public void onDismiss() {

        hideConfirmView();
    }

    /**
     * Requires mConfirmView to have been created by showConfirmView. The view is reset in every
     * case, but detached only when exactly one receiver exists.
     */
    private void hideConfirmView() {
        mIsConfirmViewVisible = false;
        LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (list.size() == 1) {
            ((ViewAttachListener) list.get(0)).onDetach2(mConfirmView);
        }

        mConfirmView.reset();
    }

    @Override
    public void onSendOrder(OrderSide orderSide) {

        // mOrderObj was built before the confirm view opened. A null order means there is nothing
        // to send.
        if (mOrderObj == null) {
            return;
        }

        updateTradeAccount(mCurrentAccount, true);
        sendOrder();
    }

    /**
     * 打單，更新打單結果與按鈕
     */
    @Override
    protected void sendOrder() {
        // Also uses mConfirmView whatever the send result is, so it must only be called once the
        // confirm view exists.
        mIsSendOrderNew = sendOrder(mOrderObj);

        if (mIsSendOrderNew) {
            mConfirmView.showSending();
        }

        mConfirmView.setIsSendOrder(mIsSendOrderNew);
    }

    /**
     * 依欄位清單重設對應的畫面
     * @param list 欄位清單
     */
    @Override
    protected void clearFields(List<TradeFieldId> list) {
        if (list != null && list.size() > 0) {
            for (TradeFieldId itemId : list) {
                if (itemId == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    if (mSymbolData != null) {
                        clearTradePrice(mSymbolData.symbolBaseInfo.getId());
                    }
                    resetSymbolData();
                    mInfoGroupHandler.refresh();
                    mView.resetLimitAndFivePrice();
                    mSymbolSelectHandler.resetAndUpdate();
                } else if (itemId == TradeFieldId.FIELD_ID_QTY) {
                    // With a symbol, the existing quantity is clamped into its limits instead of
                    // being wiped.
                    if (mSymbolData != null) {
                        mQtyHandler.clampQtyToLimits();
                    } else {
                        mQtyHandler.resetQty();
                    }
                } else if (itemId == TradeFieldId.FIELD_ID_PRICE) {
                    // Clearing the price re-allows the quote to fill it and drops the price type.
                    // With no symbol, only the limits are recomputed.
                    setIsUpdatePrice(true);
                    mPriceType = null;
                    mView.setPriceLoading(false);

                    if (mSymbolData != null) {
                        mPriceHandler.resetPrice();
                    } else {
                        mPriceHandler.updatePriceLimit();
                    }
                } else if (itemId == TradeFieldId.FIELD_ID_INFO) {
                    mInfoGroupHandler.refresh();
                }
            }
        }
    }

    // Not an override: the confirm view's onCancelOrder shares its name with the clear button's, which onCancelOrder above implements.
    public void onCancelSending() {
        // Cancels the last order handler, if one exists.
        if (mNewOrderHandler != null) {
            mNewOrderHandler.cancel();
        }
    }

    @Override
    public void onQuery() {
        hideConfirmView();
        openFullOrder();
    }

    /**
     * 送出下單要求
     * @return 是否成功送出要求
     */
    private boolean sendOrder(com.garnebex.djcoretrade.data.order2.OrderEntry order) {
        boolean ret = false;

        if (isControllerVisible() && mCurrentAccount != null) {
            updateOrderTradeID(order, (PairLotSizeResult) null, (TradeSymbolInfo) null);
            mNewOrderHandler = new NewOrderHandler(order, mCurrentAccount, shouldCheckTDate(), this);
            if (mIsConfirmViewEnable && mConfirmView != null) {
                mNewOrderHandler.setResultListener(mConfirmView);
            }

            ret = mNewOrderHandler.placeOrder();
        }

        // On a successful send the order token is passed to the confirm view when it is enabled
        // and exists.
        if (ret) {
            // A successful send clears the form for SEND_ORDER.
            clearFieldsByAction(EventType.SEND_ORDER);
            if (mIsConfirmViewEnable && mConfirmView != null) {
                mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
            }
        }

        return ret;
    }

    /**
     * Ignores body and info, and copies the symbol's trade id when it has one; otherwise
     * order.tradeID is left as it was. mSymbolData must be non-null.
     */
    @Override
    protected void updateOrderTradeID(com.garnebex.djcoretrade.data.order2.OrderEntry order, PairLotSizeResult body, TradeSymbolInfo info) {
        if (!DjHelper.isNullOrEmpty(mSymbolData.tradeID)) {
            order.tradeID = mSymbolData.tradeID;
        }
    }

    /**
     * 試算後的回覆
     * @param service service
     * @param result 試算結果
     * @param entry entry
     */
    @Override
    public void onStrResult(TradeService service, StrResult result, Object entry) {

        if (!isControllerVisible()) {
            return;
        }

        // Only the reply to the current cost token is used. A null result returns before
        // isCostDirty is cleared, so the next queryCost tries again.
        if (entry == mQueryCostEntry) {

            if (result == null) {
                return;
            }

            if (result.error != null) {
                logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}", result.error.getName() + "(" + result.error.getCode() + ")");
            } else {
                // The account's currency name is appended unless the result is "-". For example, a
                // result of "1500" with resolved name N shows "1500N".
                if (!result.strResult.equals("-")) {
                    mInfoGroupHandler.setUnitText(result.strResult + getAccountCurrency(mCurrentAccount, mSymbolData.currencyCode));
                } else {
                    mInfoGroupHandler.setUnitText(result.strResult);
                }
            }

            logger.debug("{}, onCalcResult, strResult={}", TAG, result);
            mInfoGroupHandler.setUnitEnabled(false);

            // Cleared on both success and error, so an errored estimate is not retried until a
            // reset.
            isCostDirty = false;
        }
    }

    /**
     * Returns an empty string when there is no account or no name resolves for the currency id.
     */
    private String getAccountCurrency(TradeAccount account, String currencyID) {
        String currencyStr = "";

        if (account != null) {
            String currency = TradeUtil.resolveBrokerName(account.getTSID(), currencyID);
            if (currency != null) {
                currencyStr = currency;
            }
        }

        return currencyStr;
    }

    @Override
    public void onQueryResult(Object queryEntry, Object data) {

        // Handles only replies whose cookie is the current T-date ref entry, and only while the
        // symbol has a trade ID.
        if (mSymbolData != null && !DjHelper.isNullOrEmpty(mSymbolData.tradeID)) {

            QueryResult result = (QueryResult)data;
            if (result.cookie == mQueryDateRefEntry) {
                handleTDateRefResult(result, mSymbolData.tradeID);
            }
        }
    }

    @Override
    protected void notifyTDateRefDataReady(String symbolID, String tradeID, TradeOrder tDate) {

        if (mSymbolData != null && !DjHelper.isNullOrEmpty(mSymbolData.tradeID)) {

            // The trade IDs are compared ignoring case, so "abc" matches "ABC".
            if (mSymbolData.tradeID.compareToIgnoreCase(tradeID) == 0) {
                logger.debug("TRACE_TDATE_REF, notifyTDateRefDataReady, tradeID={}, tDateRecord={}", tradeID, tDate);
                mTDate = tDate;
            }
        }
    }

    /**
     * OverseaItemMap 的回復
     *
     * @param service  service
     * @param tradeIDsResult OverseaItemMapResult
     */
    @Override
    public void onOverseaResult(TradeService service, OverseaItemMapResult tradeIDsResult) {

        if (!isControllerVisible()) {
            return;
        }

        // The reply is accepted only from the service that made the last request and while a
        // lookup is pending.
        if (service == mCurrentTsInfoSvc && tradeIDsResult != null && mRequestSymbolData != null) {
            mTradeIDsResult = tradeIDsResult;

            if (tradeIDsResult.error != null) {
                logger.error("{}, error={}({})", TAG, tradeIDsResult.error.getName(), tradeIDsResult.error.getCode());
                // An error drops the pending request, so a later pick can start a new lookup.
                mRequestSymbolData = null;
            } else {
                OverseaItem item = null;

                String symbolBaseID = "";
                if (mRequestSymbolData.symbolBaseInfo != null) {
                    symbolBaseID = mRequestSymbolData.symbolBaseInfo.getId();
                }

                String tradeID = mRequestSymbolData.tradeID;
                String listID = mRequestSymbolData.listID;

                // The returned map is searched by base id first and then by trade id. When neither
                // matches, mRequestSymbolData and isTSInfoDirty stay set, so a later queryTSInfo
                // asks again.
                boolean isOk = false;
                if (!DjHelper.isNullOrEmpty(symbolBaseID) &&
                        tradeIDsResult.mOverseaItemMap.containsKey(symbolBaseID)) {
                    item = tradeIDsResult.mOverseaItemMap.get(symbolBaseID);
                    isOk = true;
                } else if (!DjHelper.isNullOrEmpty(tradeID) &&
                        tradeIDsResult.mOverseaItemMap.containsKey(tradeID)) {
                    item = tradeIDsResult.mOverseaItemMap.get(tradeID);
                    isOk = true;
                }

                if (isOk) {
                    SymbolQuery symbolQuery = TradeUtil.buildQuoteInfoWithTrade(mRequestSymbolData.symbolBaseInfo, item, listID);
                    logger.debug("TRACE_SYMBOL_NAME, onTradeIDsResult, symbolBaseInfo={}", symbolQuery.symbolBaseInfo);

                    // Holding-to-order runs in two passes. The first pass stores the params and
                    // asks for the trade ID. This second pass arrives with the resolved symbol,
                    // marks the params as already queried and re-enters applyTradeParams, which
                    // then skips the lookup.
                    if (mTradeHoldingToOrder != null) {
                        mTradeHoldingToOrder.mSymbolData = symbolQuery;
                        mTradeHoldingToOrder.mIsQueryTradeID = true;

                        applyTradeParams(mCurrentAccount, mTradeHoldingToOrder);
                        mTradeHoldingToOrder = null;
                    }
                    else {
                        applySelectedSymbol(symbolQuery);
                    }

                    mRequestSymbolData = null;
                    isTSInfoDirty = false;
                }
            }
        }
    }

    /**
     * Resets the price and forces a fresh quote that is allowed to overwrite the price field.
     */
    @Override
    public void onLimitPriceClick() {

        mPriceHandler.resetPrice();

        mIsPriceSelectNeedUpdate = true;
        setIsUpdatePrice(true);
        queryTradePrice(true);
    }

    @Override
    public void refresh() {
    }

    @Override
    public void applyTradeParams(TradeAccount a, TradeParams tradeHoldingToOrder) {

        // Ignored without an account, params or symbol data.
        if (mCurrentAccount == null || tradeHoldingToOrder == null || tradeHoldingToOrder.mSymbolData == null) {
            return;
        }

        if (!tradeHoldingToOrder.mIsQueryTradeID) {
            mTradeHoldingToOrder = tradeHoldingToOrder;
            applySelectedSymbol(tradeHoldingToOrder.mSymbolData);
            return;
        }

        // 選擇開啟的市場
        Exchange mt = SymbolId.parseExchange(tradeHoldingToOrder.mSymbolData.symbolBaseInfo.getId(), false);
        if (mt != null) {
            mView.selectSymbol(mCurrentAccount.getTSID(), mt.getId());
        } else {
            mView.selectSymbolArea(mCurrentAccount.getTSID(), TradeUtil.findOverseaArea(mCurrentAccount.getTSID(), tradeHoldingToOrder.mTT));
        }

        // 處理價格
        boolean isPriceUpdated = false;
        // A carried price blocks the quote from overwriting the field. An empty one lets the quote
        // fill it, and isPriceUpdated records that case.
        if (!isEmpty(tradeHoldingToOrder.mPrice)) {
            setIsUpdatePrice(false);
        } else {
            setIsUpdatePrice(true);
            isPriceUpdated = true;
        }

        // 必須要設定 listID
        if (!DjHelper.isNullOrEmpty(tradeHoldingToOrder.mListID) && tradeHoldingToOrder.mSymbolData != null) {
            tradeHoldingToOrder.mSymbolData.listID = tradeHoldingToOrder.mListID;
        }

        // mQty 為空時使用預設數量
        if (DjHelper.isNullOrEmpty(tradeHoldingToOrder.mQty)) {
            mQtyHandler.setResetToDefault(true);
        }
        else {
            mQtyHandler.setResetToDefault(false);
        }

        // 觸發股票變動事件，更新其它資訊
        setSymbolData(tradeHoldingToOrder.mSymbolData);

        // The carried price is written after setSymbolData, because the symbol change resets
        // the price field.
        if (!isPriceUpdated) {
            mView.setPriceHintText(tradeHoldingToOrder.mPrice); //設定自訂委託價
            mPriceHandler.setResetToDefault(false);
        }

        // 更新委託資訊
        mView.updateFromTradeData(tradeHoldingToOrder);
    }

    /**
     * Lazily takes the quote singleton and registers for updates. releaseTradePriceEntry undoes
     * both steps.
     */
    private void ensureTradePriceEntry() {
        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
    }

    /**
     * Unsubscribes the current symbol before unregistering. Callers such as resetSymbolData run it
     * while mSymbolData is still set, so the symbol is actually unsubscribed.
     */
    private void releaseTradePriceEntry() {
        if (mTradePriceEntry != null) {

            if (mSymbolData != null) {
                mTradePriceEntry.removeSymbols(mSymbolData.symbolBaseInfo.getId());
            }

            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
    }

    /**
     * Rebuilds the quote path from scratch: it drops the subscription and cached item, re-requests
     * symbol info without reset, and forces a quote that may overwrite the price.
     */
    @Override
    protected void reloadXQ() {

        releaseTradePriceEntry();
        mTradePriceItem = null;

        isTradePriceDataDirty = true;
        querySymbolInfo(false);

        setIsUpdatePrice(true);
        queryTradePrice(true);
    }

    /**
     * Drops the service, cost token and order handler, so replies tied to them no longer match. It
     * then re-requests the cost, trade IDs and qty limit.
     */
    @Override
    protected void reload(String errMsg) {
        mCurrentTsInfoSvc = null;
        mQueryCostEntry = null;
        mNewOrderHandler = null;

        isTSInfoDirty = true;
        isCostDirty = true;
        isQtyLimitDirty = true;

        queryCost(false);
        queryTSInfo(false);
        updateQtyLimit(mTradeType);
    }

    @Override
    public void onInfoResult(TradeService service, MarginInfoResult result) {

    }

    @Override
    public void onLotSizeResult(TradeService service, PairLotSizeResult result) {

    }

    protected void onInitCurrency(String currencyID) {

    }

    /**
     * A null item leaves the current limits unchanged.
     */
    private void updateQtyLimit(ProductType tradeType) {

        QtyItem qtyItem = mTradeQtyLimitEntry.getQtyLimit(tradeType);
        if (qtyItem != null) {
            mQtyHandler.setOverseaQtyLimit(tradeType, qtyItem);
        }
    }

    /**
     * Same as resolveTradeType, but it also handles a null ttList and a null result from fromCode,
     * returning None in both cases.
     */
    private ProductType getTradeTypeByArea(OverseaArea area) {
        ProductType tradeType = ProductType.None;

        if (area != null && area.ttList != null && area.ttList.size() > 0) {

            tradeType = ProductType.fromCode(area.ttList.get(0));
            if (tradeType != null) {
                return tradeType;
            }
        }

        tradeType = ProductType.None;
        return tradeType;
    }

    /**
     * For example, a lot size of "-" becomes "1", and the unit text becomes "1" followed by the
     * info group's unit label.
     */
    private void applyLotSize(String lotSize) {

        if (DjHelper.isNullOrEmpty(lotSize) || lotSize.equals(INVALID_LOTSIZE)) {
            mLotSize = DEFAULT_LOTSIZE;
        } else {
            mLotSize = lotSize;
        }

        mQtyHandler.setLotSize(mLotSize);
        mQtyHandler.setQtyEnabled(false);

        String   unitText;
        String   unitStr = mInfoGroupHandler.getUnitLabel(Omits.OmitInt, Omits.OmitInt);

        unitText = mLotSize + unitStr;

        mInfoGroupHandler.setUnitText(unitText);
    }

    /**
     * Runnable posted by scheduleCostQuery. The cancel flag lets cancelCostTask stop a task that
     * the handler would still run.
     */
    private class CostQueryTask implements Runnable {

        private boolean isCancel = false;

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {

            if (!isCancel) {
                refreshCost();
            }
        }
    }

    /**
     * Buy and sell are enabled only with an account, a symbol, and non-empty price and qty texts.
     */
    private void updateBuySellButtons() {
        logger.debug("{}, checkBuySellButtonState, qty={}, qty.length={}",
                TAG, mView.getCurrentQty(), mView.getCurrentQty().length());

        if (mCurrentAccount != null &&
                mSymbolData != null &&
                !DjHelper.isNullOrEmpty(mView.getCurrentPrice()) &&
                !DjHelper.isNullOrEmpty(mView.getCurrentQty())) {
            mView.updateBuySellButton(true, mTabType);
        } else {
            mView.updateBuySellButton(false, mTabType);
        }
    }

    /**
     * Unsubscribes the symbol. The cached quote is dropped only when it belongs to that symbol, so
     * clearing an old symbol keeps the new symbol's quote.
     */
    private void clearTradePrice(String symbolID) {
        if (mTradePriceEntry != null) {
            mTradePriceEntry.removeSymbols(symbolID);

            if (mTradePriceItem != null && mTradePriceItem.getSymbolId().equals(symbolID)) {
                mTradePriceItem = null;
            }
        }
    }

    /**
     * False for null data or missing base info; otherwise it reports the system status flag of the
     * symbol's exchange.
     */
    private boolean isSymbolFlagSet(SymbolQuery symbolData) {

        if (symbolData != null &&
                symbolData.symbolBaseInfo != null) {
            return SystemStatus.getInstance().isStatusFlagSet(symbolData.symbolBaseInfo.getExchangeID());
        }
        else {
            return false;
        }
    }

    @Override
    public void onAccountCheckedChanged(boolean preToast) {

        TradeAccount account = mView.getTradeAccount();

        // Acts only when the view's account is a different object. With preToast, the new account
        // is passed to updateTradeAccount before the switch.
        if (account != mCurrentAccount) {
            if (preToast) {
                updateTradeAccount(account, false);
            }

            mCurrentAccount = account;
            setActiveAccount(account);
            mTradeQtyLimitEntry.setAccount(account);

            // A null account clears the whole order.
            if (account == null) {
                onCancelOrder();
                return;
            }

            // With a symbol, the T-date is refreshed and the cost and trade ID are re-queried for
            // the new account.
            if (mSymbolData != null) {

                if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
                    mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(),
                            com.garnebex.djcore.data.trade.ProductType.Oversea, mTradeType, mSymbolData.tradeID);
                }

                queryCost(true);
                queryTSInfo(true);
            }

            if (mQtyHandler != null) {
                // Clears the oversea qty limits held by the qty presenter on every account switch.
                mQtyHandler.clearOverseaQtyLimits();
            }

            updateBuySellButtons();
        }
    }

    @Override
    public void setSymbolData(SymbolQuery data) {
        // The previous symbol is kept so its quote can be unsubscribed after the new symbol is
        // set.
        SymbolQuery lastSymbolData = mSymbolData;
        mPriceHandler.updatePriceLimit();

        // After a disconnect, the price limits are recomputed once more when the price field holds
        // a number, and then the flag is cleared.
        if (mIsDisconnect) {
            if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
                mPriceHandler.updatePriceLimit();
            }
            mIsDisconnect = false;
        }

        // The reset must run before super.setSymbolData. Otherwise it would null the new
        // mSymbolData and wipe the per-symbol state just assigned.
        resetForSymbolChange();
        super.setSymbolData(data);

        logger.debug("TRACE_SYMBOL_NAME, changeSymbolData, symbolName={}", data.symbolBaseInfo.getSymbolId());

        // The trade type comes from the currently selected area, not from data.
        mTradeType = getTradeTypeByArea(mView.getSelectArea());
        mQtyHandler.setCurrentTT(mTradeType, mView.getCurrentQty());
        mPriceHandler.setTradeType(mTradeType);
        mInfoGroupHandler.setCurrentTradeType(mTradeType);
        mView.setSymbolData(data);

        mSymbolSelectHandler.setSymbolData(data);
        mPriceHandler.setSymbolData(data);
        mInfoGroupHandler.setSymbolData(data);

        mSymbolSelectHandler.updateView();
        mPriceHandler.setResetToDefault(false);

        mInfoGroupHandler.updateButtons();

        mQtyHandler.setSymbolData(data);

        String lotSize = INVALID_LOTSIZE;
        if (data != null) {
            lotSize = data.lotSize;
        }

        applyLotSize(lotSize);
        mQtyHandler.setCurrentTT(mTradeType, lotSize);
        updateQtyLimit(mTradeType);

        if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
            mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(),
                    com.garnebex.djcore.data.trade.ProductType.Oversea, mTradeType, mSymbolData.tradeID);
        }

        // Lets the first ready quote of the new symbol write the price field.
        mIsPriceSelectNeedUpdate = true;

        if (lastSymbolData != null) {
            clearTradePrice(lastSymbolData.symbolBaseInfo.getId());
        }

        clearFieldsByAction(EventType.CHANGE_PRODUCT);
        // Starts the symbol-info, quote and cost chain for the new symbol.
        querySymbolInfo(true);

        // With no exchange status flag, no quote will come, so the price falls back to preClose
        // and loading stops.
        if (!isSymbolFlagSet(mSymbolData)) {
            clearTradePriceState();
        }
    }
}
