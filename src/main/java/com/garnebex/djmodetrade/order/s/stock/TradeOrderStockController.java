/*
 * Drives the stock order-entry screen: it creates a TradeOrderStockView, builds the symbol,
 * quantity, price, button-group and info-group presenters around it, and answers the view's
 * listener callbacks by pushing the current tab, trade type, order type and symbol into each
 * presenter. A symbol change fans out into several asynchronous queries (symbol info, trade-price
 * quotes, margin info, trade ID and lot size, and a delayed cost calculation). Their replies come
 * back through callbacks that first check the controller is visible and that the reply matches the
 * current symbol, account, service or request token. Each query has a dirty flag that a reRequest
 * argument sets and a matching reply clears, so repeated refreshes skip data that is already
 * current. Placing an order goes through checkAndSubmit, then quantity and price validation, then
 * either the confirm view or a NewOrderHandler directly, while clearSymbolData drops every
 * per-symbol cache when the symbol goes away.
 */
package com.garnebex.djmodetrade.order.s.stock;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.Gravity;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.price.TradePriceQuery;
import com.garnebex.djcoretrade.dataagent.qtylimit.QtyLimitManager;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoCallback;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult.QtyCheckStatus;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.tradeapi.ResultCallback;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.ButtonType;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageType;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.OrderDataConverter;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView;
import com.garnebex.djmodetrade.order.controller.QtyViewPresenter;
import com.garnebex.djmodetrade.order.controller.StockPricePresenter;
import com.garnebex.djmodetrade.order.controller.SymbolTitlePresenter;
import com.garnebex.djmodetrade.order.base.OrderValidator;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * TradeOrderStockController
 * All trade of stock's interaction with data collaborate logic
 *
 */
public class TradeOrderStockController extends AbsTradeOrderController implements EventReceiver, SymbolInfoCallback, TradeService.TradeCallback, ResultCallback,
        TradeRefreshListener, ResultReceiver, TradeOrderConfirmView.ConfirmViewActionListener, AbsTradeOrderView.AccountChangeListener, AbsTradeOrderView.FunctionClickListener,
        AbsTradeOrderView.PriceChangeListener, AbsTradeOrderView.QtyChangeListener, AbsTradeOrderView.SymbolSelectClickListener, AbsTradeOrderView.TabTypeChangeListener,
        TradeOrderStockView.LimitPriceClickListener, TradeOrderStockView.OrderTypeChangeListener, TradeOrderStockView.TradeTypeChangeListener {
    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Prefix for every log line written by this controller, so subclasses log under their own
     * simple name.
     */
    private String TAG = getClass().getSimpleName();
    protected TradeOrderStockView mView;                                 //  TradeOrderStockView control
    protected SymbolTitlePresenter mSymbolSelectHandler;                              //  Symbol select handler
    protected StockPricePresenter mPriceHandler;                               //  Price handler
    protected TradeOrderStockPresenter mButtonGroupHandler;                                      //  Button group handler
    protected TradeOrderStockInfoPresenter mInfoGroupHandler;                                        //  Information group handler

    /**
     * Bound to the main looper in initialize, so a posted CostQueryTask runs on the UI thread
     * alongside the listener callbacks; cancelCostTask removes pending posts from it.
     */
    protected Handler mHandler;                          //  Handler for delayed task
    protected boolean mIsSearchVisible = false;                    //  Search view visibility flag
    /**
     * Declared with the order package's AccountType, not the imported account AccountType; only
     * onOrderTypeChanged assigns it, and the cost logic compares it against STK_CASH,
     * STK_MARGIN_LONG and STK_MARGIN_SHORT.
     */
    protected com.garnebex.djcoretrade.data.order.AccountType mOrderType;                      //  Order type
    /**
     * Assigned only in onTradeTypeChanged; STK_AFTER, STK_ODD and STK_NORMAL each change how
     * price, quantity and cost are handled below.
     */
    protected ProductType mTradeType;                      //  TradeType=整零股
    /**
     * Written by onInfoResult when a reply matches the current account and symbol, and nulled by
     * clearSymbolData and reload; a null value makes the confirm view's day-trade flag null.
     */
    protected StockMarginInfo mStockMarginInfo = null;                 //  Stock's margin information
    protected SymbolInfoWrapper mSymbolInfoWrapper;                    //  Symbol information query wrapper
    /**
     * Set by querySymbolInfo(true) and cleared only in onSymbolInfoReady, so requestSymbolInfo
     * sends nothing while it is false.
     */
    protected boolean isSymbolInfoDataDirty = true;                 //  Dirty flag for symbol info
    protected TradeSymbolInfo mSymbolInfo;                                 //  Symbol information
    /**
     * Shared by the margin-info request and the trade-ID request, so refreshTSInfo(true) and
     * refreshTradeId(true) each force both; it clears only once both mTradeIDResult and
     * mStockMarginInfo are non-null.
     */
    protected boolean isTSInfoDirty = true;                 //  Dirty flag for trade service info
    protected TradeService mCurrentTsInfoSvc;                         //  Current Trade Service information service
    /**
     * Latest quote for the current symbol; getOrderPrice reads its price, limit and previous-close
     * fields, and clearSymbolData and reloadXQ null it.
     */
    protected QuoteFields mTradePriceItem;                      //  Product's trade price item
    protected TradePriceQuery mTradePriceEntry;                         //  Product's trade price entry
    /**
     * Cleared in updateTradePriceItemView only once a quote item reports ready, so an item that is
     * not ready yet leaves the next requestTradePrice free to query again.
     */
    protected boolean isTradePriceDataDirty = true;             //  Dirty flag for trade price
    /**
     * Identity token of the outstanding cost request; onStrResult ignores any reply whose param is
     * not this exact object, and clearing it orphans an older request's reply.
     */
    protected Object mQueryCostEntry;                                    //  Cost query entry
    /**
     * Cleared in onStrResult after a matching reply, even a failed one, so the cost is
     * recalculated only after something calls queryCost(true) again.
     */
    protected boolean isCostDirty = true;                    // Dirty flag for cost query
    protected CostQueryTask mCostTsk;                                                   //  Cost query timer task
    /**
     * A new handler is built for each submitOrder call; sendOrder reads its order token and
     * onCancelOrder2 cancels it.
     */
    protected NewOrderHandler mNewOrderHandler;                                  //  Create order process handler

    /**
     * initialize dereferences mView, so init must already have created the view when this body
     * runs.
     */
    public TradeOrderStockController(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    /**
     * Only creates the view; setupTabType attaches it to this layout.
     */
    @Override
    protected void init() {
        mView = new TradeOrderStockView(mContext);
    }

    /**
     * Registers this controller as a quantity-limit callback and a trade-service status callback;
     * reset removes both. When getInitTabType returns null, setupTabType is skipped, so the
     * presenters stay null and mView is never added to the layout.
     */
    private void initialize() {
        logger.debug("{}, init", TAG);
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        //  Create task queue handler
        mHandler = new Handler(Looper.getMainLooper());
        //  Get trade quantity limits entry reference
        mTradeQtyLimitEntry = QtyLimitManager.getInstance();
        // Quantity-limit updates arrive in onEvent with this entry as the sender.
        mTradeQtyLimitEntry.addCallback(this);
        //  Initialize account related views
        initAccount();
        //  Initialize order tab
        OrderSide tabType = TradeDefaults.getInitTabType(mView.getTradeAccount(), com.garnebex.djcore.data.trade.ProductType.Stock);
        if (tabType != null) {
            setupTabType(tabType);
        }
        //  Register with the trade service host
        TradeServiceHost.addStatusCallback(this);
    }

    /**
     * Pairs with initialize by removing exactly the two callbacks it registered.
     */
    @Override
    public void reset() {
        //  Unregister from the trade service host
        TradeServiceHost.removeStatusCallback(this);
        //  Remove the quantity limit callback
        mTradeQtyLimitEntry.removeCallback(this);
    }

    /**
     * Account changes made in the view are delivered to onAccountCheckedChanged.
     */
    protected void initAccount() {
        logger.debug("{}, initAccount, mView={}", TAG, mView);
        mView.setOnAccountChangeListener(this);
        mView.initAccountView();
    }

    /**
     * Builds every presenter around the shared mView and only then registers listeners, because
     * the quantity-select and price-select listeners are the presenters themselves and would be
     * null otherwise. Called once from initialize, and it adds mView to this layout as its last
     * step.
     */
    private void setupTabType(OrderSide tabType) {
        //  Set order tab type
        mTabType = tabType;
        mView.setTabType(mTabType);
        mView.setSelectStockListener(this);
        //  Construct symbol select handler instance
        mSymbolSelectHandler = new SymbolTitlePresenter(mContext, mView);
        mSymbolSelectHandler.refresh();
        //  Construct Quantity handler instance
        mQtyHandler = new QtyViewPresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.Stock);
        mQtyHandler.refreshQtyLimit();
        //  Construct Price handler instance
        mPriceHandler = new StockPricePresenter(mContext, mView, com.garnebex.djcore.data.trade.ProductType.Stock);
        mPriceHandler.refreshPrice();
        //  Construct Order button group handler
        mButtonGroupHandler = new TradeOrderStockPresenter(mView);
        mButtonGroupHandler.resetFields();
        initInfoGroupHandler(tabType);
        mView.setOnSelectSymbolClickListener(this);
        mView.setOnQtyChangeListener(this);
        mView.setOnQtySelectClickListener(mQtyHandler);
        mView.setOnPriceChangeListener(this);
        mView.setOnPriceSelectClickListener(mPriceHandler);
        mView.setOnLimitPriceClickListener(this);
        mView.setFunctionButtonClickListener(this);
        mView.setOnTabTypeChangeListener(this);
        mView.setOnTradeTypeChangeListener(this);
        mView.setOnOrderChangeListener(this);
        // Sets the view's default order type for the current account; mOrderType itself is not
        // written here and changes only through onOrderTypeChanged.
        mView.onTradeTypeUpdated(TradeDefaults.getDefaultStockOT(com.garnebex.djcore.data.trade.ProductType.Stock, mCurrentAccount));
        mView.resetInputs();
        //  add stock mView to layout
        addView(mView);
    }

    @Override
    public AccountType getAccountType() {
        return mView.getAccountType();
    }

    /**
     * Builds a fresh info presenter for the given tab and refreshes its unit mode, replacing any
     * earlier instance held in mInfoGroupHandler.
     */
    public void initInfoGroupHandler(OrderSide tabType) {
        //  Construct Information group handler
        mInfoGroupHandler = new TradeOrderStockInfoPresenter(mContext, tabType, mView);
        mInfoGroupHandler.refreshUnitMode();
    }

    /**
     * Opens the symbol search view.
     *
     * @param data Data passed on to the search handler.
     */
    @Override
    public void onDataReady(Object data) {
        openSearch(data);
    }

    /**
     * The search list id falls back to an empty string when no symbol is loaded. The request goes
     * to a receiver only when exactly one is registered under "TRADE_OPEN_SEARCH"; with none or
     * several, nothing opens.
     */
    private void openSearch(Object data) {
        //  Get search list id
        String searchListId = mSymbolData != null ? mSymbolData.listID : "";
        LinkedList trdHandlerQueue = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        if (trdHandlerQueue.size() == 1) {
            ((TradeDataHandler) trdHandlerQueue.get(0)).handleResult(this, com.garnebex.djcore.data.trade.ProductType.Stock, this, this, data, searchListId);
        }
    }

    /**
     * Three outcomes: a clearing query with an empty symbol id clears the symbol and resets the
     * price like the clear button; a clearing query with an id only clears the current view and
     * data; anything else, including null, becomes the new symbol. For a new symbol, quote-driven
     * price filling is turned off when the query lacks full symbol info.
     */
    @Override
    public void onResultReceived(SymbolQuery queryData) {
        if ((queryData != null) && (queryData.needClearData == true)) {
            if (DjHelper.isNullOrEmpty(queryData.symbolBaseInfo.getSymbolId())) {
                onCancelOrder();
            } else {
                clearViewAndData();
            }
        } else {
            mQtyHandler.setResetToDefault(true);
            if (!isFullSymbolInfo(queryData)) {
                setIsUpdatePrice(false);
            } else {
                setIsUpdatePrice(true);
            }
            setSymbolData(queryData);
        }
    }

    /**
     * Returns true when this controller has an overlay to consume, either a visible search or a
     * visible confirm view, which it hides as a side effect; otherwise false.
     */
    @Override
    public boolean isOrderReady() {
        if (mIsSearchVisible) {
            return true;
        }
        if (mIsConfirmViewVisible) {
            hideConfirmView();
            return true;
        }
        return false;
    }

    /**
     * Works only when the view's account is a different object from mCurrentAccount. Only a
     * user-driven change is saved through updateTradeAccount; a programmatic one, such as the call
     * from doVisible, just switches the active account and the quantity-limit account.
     */
    @Override
    public void onAccountCheckedChanged(boolean isUserSelected) {
        logger.debug("onAccountChanged, mCurrentAccount={}, mView.getTradeAccount()={}", mCurrentAccount, mView.getTradeAccount());
        TradeAccount view_Account = mView.getTradeAccount();
        if (view_Account != mCurrentAccount) {
            if (isUserSelected == true) {
                updateTradeAccount(view_Account, false);
            }
            //  Change to new account
            mCurrentAccount = view_Account;
            //  Set new active account
            setActiveAccount(view_Account);
            //  Set account to the quantity limit entry
            mTradeQtyLimitEntry.setAccount(view_Account);
            // Day-trade button state depends on the account, so it is recomputed before any
            // per-symbol query.
            mView.updateDayTradeBtnState(mTabType, mTradeType, mOrderType, view_Account, mStockMarginInfo);
            //  If symbol value not null then refresh
            if (mSymbolData != null) {
                //  Retrieve/Refresh new T-Date session
                if (AppConfig.mEnableTDateRef) {
                    if (mCurrentAccount != null && mSymbolData != null) {
                        mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(),
                                com.garnebex.djcore.data.trade.ProductType.Stock, mTradeType, mSymbolData.symbolBaseInfo.getSymbolId());
                    }
                }
                // reRequest is true for all three queries because the cached cost, margin and
                // trade-ID results belong to the previous account.
                queryCost(true);
                refreshTSInfo(true);
                refreshTradeId(true);
            }
            checkBuySellButtonState();
        }
    }

    /**
     * Does nothing when the same query object is passed again. The old query is kept because
     * clearViewAndData nulls mSymbolData, and its symbol id is still needed at the end to release
     * the old quote item.
     */
    @Override
    public void setSymbolData(SymbolQuery queryData) {
        if (queryData != mSymbolData) {
            logger.debug("{}, changeSymbolData, mTradeType={}, mOrderType={}", TAG, mTradeType, mOrderType);
            SymbolQuery oldSymbolData = mSymbolData;
            mPriceHandler.updatePriceLimit();

            // After a disconnect the price limit is refreshed a second time only if the price
            // field holds a number, and the flag is reset so this happens once per disconnect.
            if (mIsDisconnect) {
                if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
                    mPriceHandler.updatePriceLimit();
                }
                mIsDisconnect = false;
            }

            // Clearing runs before super.setSymbolData so that the quote subscription, pending
            // cost task and T-date registration are released for the old symbol while mSymbolData
            // still points at it.
            clearViewAndData();
            super.setSymbolData(queryData);
            mView.setSymbolData(queryData);
            //  Update price hint color
            updatePriceHintColor();
            // Each presenter receives the current trade type and order type before the new symbol,
            // so its first symbol update is laid out for the right modes.
            mQtyHandler.setCurrentTT(mTradeType, mView.getCurrentQty());
            mPriceHandler.setTradeType(mTradeType);
            mButtonGroupHandler.setTradeType(mTradeType);
            mInfoGroupHandler.setCurrentTradeType(mTradeType);
            mQtyHandler.setCurrentOT(mOrderType);
            mPriceHandler.setOrderType(mOrderType);
            mButtonGroupHandler.setOrderType(mOrderType);
            mInfoGroupHandler.setOrderType(mOrderType);
            //  Update UI views
            mSymbolSelectHandler.setSymbolData(queryData);
            mQtyHandler.setSymbolData(queryData);
            mPriceHandler.setSymbolData(queryData);
            mButtonGroupHandler.setSymbolData(queryData);
            mInfoGroupHandler.setSymbolData(queryData);
            mSymbolSelectHandler.updateView();
            mQtyHandler.setQtyEnabled(false);
            mPriceHandler.setResetToDefault(false);
            mButtonGroupHandler.updateFieldVisibility();

            // 要查詢 trading date session
            if (AppConfig.mEnableTDateRef) {
                if (mCurrentAccount != null && queryData != null) {
                    mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), com.garnebex.djcore.data.trade.ProductType.Stock, mTradeType, queryData.symbolBaseInfo.getSymbolId());
                }
            }
            // Marks the quote stale and asks for the price field to be refilled from the next
            // ready quote.
            isTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
            mQtyHandler.setResetToDefault(false);
            logger.debug("{}, changeSymbolData, mPriceType={}, symbolData={}", TAG, mPriceType, mSymbolData);
            mIsPriceSelectNeedUpdate = true;
            // Replays a price type chosen before the switch. With LIMIT this sets mIsPriceUpdate
            // so the next quote fills the field; with another type such as UPLIMIT, changeType
            // equals mPriceType, so the replay only disables price editing and rechecks the
            // buttons.
            if ((mPriceType != null)
                    && (mPriceType != PriceType.None)) {
                logger.debug("{}, changeSymbolData, symbolData={}", TAG, mSymbolData);
                onPriceTypeChanged(mPriceType);
            }
            //  Release the old symbol's trade price item
            if (oldSymbolData != null) {
                clearTradePriceItem(oldSymbolData.symbolBaseInfo.getSymbolId());
            }
            clearFieldsByAction(EventType.CHANGE_PRODUCT);
            // All three queries are forced because their cached results belong to the old symbol;
            // each request goes out only while the controller is visible, and otherwise waits for
            // doVisible.
            querySymbolInfo(true);
            refreshTSInfo(true);
            refreshTradeId(true);
            logger.debug("{}, changeSymbolData, mIsPriceNeedUpdate={}", TAG, mIsPriceUpdate);
        }
    }

    /**
     * The after-hours hint color is used only when a symbol is loaded and the trade type is
     * STK_AFTER; every other case uses the picker's normal hint color.
     */
    private void updatePriceHintColor() {
        logger.debug("{}, updatePriceSelectPickerHintColor, mSymbolData={}, mTradeType={}", TAG, mSymbolData, mTradeType);
        if (mSymbolData != null) {
            if (mTradeType == ProductType.STK_AFTER) {
                mView.setPriceHintColor(AppResources.ColorIds.text_color_tradebar_stock_subview_tt_after_price);
            } else {
                mView.setPriceHintColor(AppResources.ColorIds.color_xnumberpicker_hint_text);
            }
        } else {
            mView.setPriceHintColor(AppResources.ColorIds.color_xnumberpicker_hint_text);
        }
    }

    /**
     * Enables Buy/Sell only with an account, a symbol, a non-empty quantity, and either a
     * non-empty price or the STK_AFTER trade type, which needs no typed price. For example,
     * STK_AFTER with an empty price field and quantity "1000" enables the button. Does nothing
     * while the controller is hidden.
     */
    private void checkBuySellButtonState() {
        if (isControllerVisible()) {
            logger.debug("{}, checkBuySellButtonState, qty={}, qty.length={}, mPrice={}, mPrice.length={}, mTDate={}",
                    TAG, mView.getCurrentQty(), mView.getCurrentQty().length(),
                    mView.getCurrentPrice(), mView.getCurrentPrice().length(), mTDate);
            //  Update Buy/Sell button state
            if ((mCurrentAccount != null) && (mSymbolData != null)
                    && ((mTradeType == ProductType.STK_AFTER) || (DjHelper.isNullOrEmpty(mView.getCurrentPrice()) == false))
                    && (DjHelper.isNullOrEmpty(mView.getCurrentQty()) == false)) {
                mView.updateBuySellButton(true, mTabType);
            } else {
                mView.updateBuySellButton(false, mTabType);
            }
        }
    }

    @Override
    protected void onVisibleChanged(boolean isVisible) {
        if (isVisible) {
            doVisible();
        } else {
            doInvisible();
        }
    }

    /**
     * Account choice goes in this order: the active account first; then, if the view's account is
     * not a Stock account, some Stock account, or just a refresh of the account state when none
     * exists; otherwise the current view account is applied as a non-user change. With a symbol
     * loaded, the price is reset and refilled unless the field shows special text.
     */
    private void doVisible() {
        logger.debug("Robin345, doVisible, account={}, mActiveAccount={}", mView.getTradeAccount(), mActiveAccount);
        AccountType accountType = AccountType.Stock;
        if (mActiveAccount != null) {
            mView.setSelectedAccount(mActiveAccount);
        } else if (!checkAccountType(accountType, mView.getTradeAccount())) {
            TradeAccount account = getAccountByType(accountType);
            if (account != null) {
                mView.setSelectedAccount(account);
            } else {
                mView.refreshAccountState();
            }
        } else {
            onAccountCheckedChanged(false);
        }
        mTradeQtyLimitEntry.setAccount(mCurrentAccount);
        setOrderType(mOrderType);
        checkBuySellButtonState();
        if (mSymbolData != null) {
            if (AppConfig.mEnableTDateRef) {
                if (mCurrentAccount != null) {
                    mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), com.garnebex.djcore.data.trade.ProductType.Stock, mTradeType, mSymbolData.symbolBaseInfo.getSymbolId());
                }
            }
            if (mTradePriceItem != null) {
                showMsnSymbolState(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            } else {
                showMsnSymbolState(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            }
            // A normal price is discarded and refilled through the limit-price path, which forces
            // a quote refresh; special price text is kept and the quote is refreshed only if it is
            // still dirty.
            if (!mView.isSpecialPriceText(mView.getCurrentPrice())) {
                mPriceHandler.resetPrice();
                onLimitPriceClick();
            } else {
                refreshTradePrice(false);
            }
            // On return to view the symbol, margin and trade-ID queries run only if still dirty.
            // Cost is forced only when the stored cost might come from a different price: buying
            // STK_AFTER with STK_CASH or STK_MARGIN_LONG, or selling STK_AFTER with
            // STK_MARGIN_SHORT. For example, buying STK_NORMAL with cash calls queryCost(false).
            if (mTabType == OrderSide.B) {
                querySymbolInfo(false);
                refreshTSInfo(false);
                refreshTradeId(false);
                if ((mTradeType == ProductType.STK_AFTER)
                        && ((mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_CASH)
                        || (mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG))) {
                    queryCost(true);
                } else {
                    queryCost(false);
                }
            } else if (mTabType == OrderSide.S) {
                querySymbolInfo(false);
                refreshTSInfo(false);
                refreshTradeId(false);
                if ((mTradeType == ProductType.STK_AFTER)
                        && (mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT)) {
                    queryCost(true);
                } else {
                    queryCost(false);
                }
            }
        }
    }

    /**
     * Drops the quote subscription and marks the price dirty so the next doVisible subscribes
     * again; with T-date references enabled, the account's T-date registration is also released.
     */
    private void doInvisible() {
        //  Release and clear trade price item
        if (mSymbolData != null) {
            clearTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
            releaseTradePriceEntry();
            isTradePriceDataDirty = true;
            this.showMsnSymbolState(false,
                    mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            if (AppConfig.mEnableTDateRef) {
                unregisterTDateRef(mCurrentAccount);
            }
        }
    }

    /**
     * The work happens in releaseTradePriceEntryInternal, which also unsubscribes mSymbolData, so
     * callers must run it before nulling the symbol, as clearSymbolData does.
     */
    private void releaseTradePriceEntry() {
        releaseTradePriceEntryInternal();
    }

    /**
     * Quantity stays editable for odd-lot trades or when the field is empty; for example,
     * switching to STK_NORMAL with "2000" already entered locks the quantity field. The button
     * presenter then re-lays out its fields for the new type.
     */
    protected void refreshWithTradeType(ProductType tt) {
        if (isControllerVisible()) {
            mQtyHandler.setCurrentTT(tt, mView.getCurrentQty());
            if ((tt == ProductType.STK_ODD) || (mView.getCurrentQty().length() == 0)) {
                mQtyHandler.setQtyEnabled(true);
            } else {
                mQtyHandler.setQtyEnabled(false);
            }
            updatePriceViewWithTradeType(tt);
            mInfoGroupHandler.setCurrentTradeType(tt);
            mButtonGroupHandler.setTradeType(tt);
            mButtonGroupHandler.updateFieldVisibility();
            checkBuySellButtonState();
        }
    }

    /**
     * For STK_NORMAL and STK_ODD, a price field that is not numeric, such as empty or special
     * text, forces a quote refresh to fill it. For STK_AFTER, the after-hours hint is shown and
     * the price type becomes None, since after-hours orders carry no typed price. When reached
     * from onTradeTypeChanged, mTradeType already equals tt.
     */
    private void updatePriceViewWithTradeType(ProductType tt) {
        logger.debug("{}, updatePriceViewWithTradeType, tradeType={}, mIsPriceSelectNeedUpdate={}, mPrice={}",
                TAG, tt, mIsPriceSelectNeedUpdate, mView.getCurrentPrice());
        mPriceHandler.setTradeType(tt);
        updatePriceHintColor();
        if (tt == ProductType.STK_NORMAL || tt == ProductType.STK_ODD) {
            if (TradeUtil.isNumeric(mView.getCurrentPrice()) == false) {
                mIsPriceSelectNeedUpdate = true;
                setIsUpdatePrice(true);
                refreshTradePrice(true);
            }
        } else if (tt == ProductType.STK_AFTER) {
            updatePriceHint(mTradeType);
        }
        if (tt == ProductType.STK_AFTER) {
            mPriceType = PriceType.None;
        }
    }

    /**
     * Despite its name, stores nothing: it relays the current tab and the given order type to the
     * info presenter and rebuilds the info grid's layout and values while visible.
     */
    protected void setOrderType(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        logger.debug("{}, onOrderTypeChanged, refreshViewWithOrderType, isControllerVisible()={}, orderType={}", TAG, isControllerVisible(), orderType);
        if (isControllerVisible()) {
            mInfoGroupHandler.setTabType(mTabType);
            mInfoGroupHandler.setOrderType(orderType);
            //  Refresh information grid
            mInfoGroupHandler.refreshInfoGroupLayout();
            mInfoGroupHandler.refreshInfoGroupValue();
        }
    }

    /**
     * Drops the cached quote only when a price entry exists and the item belongs to symbolId, so
     * an id that is out of date leaves a newer item in place.
     */
    private void clearTradePriceItem(String symbolId) {
        if (mTradePriceEntry != null) {
            if ((mTradePriceItem != null)
                    && (mTradePriceItem.getSymbolId().equals(symbolId))) {
                mTradePriceItem = null;
            }
        }
    }

    /**
     * reRequest only marks the data dirty; the request itself goes out now if visible, or later
     * from doVisible.
     */
    protected void querySymbolInfo(boolean reRequest) {
        logger.debug("querySymbolInfo = " + reRequest);
        if (reRequest) {
            isSymbolInfoDataDirty = true;
        }
        if (isControllerVisible()) {
            requestSymbolInfo();
        }
    }

    /**
     * Cost applies to the buy tab, or to the sell tab with STK_MARGIN_SHORT; for any other
     * combination the call does nothing, not even set the dirty flag. Clearing the previous token
     * first means a late reply to an older calculation no longer matches in onStrResult.
     */
    protected void queryCost(boolean reRequest) {
        logger.debug("queryCost = " + reRequest + ", isCostDirty=" + isCostDirty + ", mStockMarginInfo=" + mStockMarginInfo);
        if ((mTabType == OrderSide.B)
                || ((mTabType == OrderSide.S)
                && (mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT))) {
            if (reRequest) {
                isCostDirty = true;
            }
            if (isControllerVisible()) {
                clearQueryCost();
                requestCostWithTimer(reRequest);
            }
        }
    }

    /**
     * Disables the unit area only when a token was actually outstanding.
     */
    protected void clearQueryCost() {
        if (mQueryCostEntry != null) {
            mQueryCostEntry = null;
            mInfoGroupHandler.setUnitEnabled(false);
        }
    }

    protected void resetInfoGroup() {
        if (isControllerVisible()) {
            mInfoGroupHandler.clearUnitText();
        }
    }

    /**
     * Debounces cost queries: each call cancels the pending task and posts a new one 300 ms later,
     * so a burst of quantity edits produces one request built from the last values.
     */
    private void requestCostWithTimer(boolean reRequest) {
        cancelCostTask();
        logger.debug("{}, costTrace, requestWithTimmer, canRequestCost={}", TAG, canRequestCost());
        if (canRequestCost()) {
            mCostTsk = new CostQueryTask();
            mHandler.postDelayed(mCostTsk, 300);
        }
    }

    /**
     * Setting the cancel flag as well as removing the callback means that if the task object is
     * still run, it does nothing.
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
     * The unit area stays enabled only when a request was actually sent; onStrResult disables it
     * again when the reply arrives.
     */
    private void runQueryTask() {
        if (isControllerVisible()) {
            boolean isRealRequest = requestCost();
            logger.debug("{}, costTrace, runQueryTask, isRealRequest={}", TAG, isRealRequest);
            if (isRealRequest == true) {
                updateCostView();
            } else {
                mInfoGroupHandler.setUnitEnabled(false);
            }
        }
    }

    /**
     * The quantity text must parse as an int, and a zero quantity never qualifies. A buy qualifies
     * with STK_CASH or STK_MARGIN_LONG; STK_MARGIN_SHORT qualifies on either tab. For example, buy
     * tab, STK_MARGIN_SHORT, qty "1000", price "50" returns true here, but requestBuyCost then
     * rejects that order type and returns null.
     */
    protected boolean canRequestCost() {
        logger.debug("{}, costTrace, canRequestCost, isCostDirty={}, mCurrentAccount={}, mSymbolData={}, isPriceChanged={}",
                TAG, isCostDirty, mCurrentAccount, mSymbolData, mView.isPriceSelectAllowed());
        if (isCostDirty && (mCurrentAccount != null)) {
            String qtyString = mView.getCurrentQty();
            if ((qtyString != null) && (qtyString.length() > 0)) {
                int qty = Integer.parseInt(qtyString);
                String mPrice = getOrderPrice(mTradeType);
                logger.debug("{}, canRequestCost, qtyString={}, qty={}, mPrice={}", TAG, qtyString, qty, mPrice);
                if ((mPrice != null) && (mPrice.length() > 0)) {
                    if ((mTabType == OrderSide.B) &&
                            (qty != 0) &&
                            ((mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_CASH)
                                    || (mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG))) {
                        return true;
                    } else if ((qty != 0) && (mOrderType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    /**
     * Re-checks visibility, dirtiness, account and symbol because it runs delayed, after state may
     * have changed. It returns true only when a buy or sell helper sent a request and returned its
     * token.
     */
    protected boolean requestCost() {
        logger.debug("{}, costTrace, requestCost, isVisible={}, isCostDirty={}, mCurrentAccount={}, mSymbolData={}",
                TAG, isControllerVisible(), isCostDirty, mCurrentAccount, mSymbolData);
        if (isControllerVisible() && isCostDirty && (mCurrentAccount != null) && (mSymbolData != null)) {
            String qtyString = mView.getCurrentQty();
            logger.debug("{}, costTrace, requestCost, qtyString={}", TAG, qtyString);
            if ((qtyString != null) && (qtyString.length() > 0)) {
                int qty = Integer.parseInt(qtyString);
                String mPrice = getOrderPrice(mTradeType);
                logger.debug("{}, costTrace, mTabType= " + mTabType + ", mTradeType=" + mTradeType + ", requestCost qty = " + qty + ", mPrice = " + mPrice, TAG);
                if (mTabType == OrderSide.B) {
                    mQueryCostEntry = requestBuyCost(mTradeType, mOrderType, qty, mPrice, mSymbolData.symbolBaseInfo.getSymbolId(), mCurrentAccount.getAID());
                } else if (mTabType == OrderSide.S) {
                    mQueryCostEntry = requestSellCost(mTradeType, mOrderType, qty, mPrice, mSymbolData.symbolBaseInfo.getSymbolId(), mCurrentAccount.getAID());
                }
                if (mQueryCostEntry != null) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Repeats the order-type, quantity and non-empty price checks, then sends the calculation
     * through the account's InfoQuery service. That service also becomes mCurrentTsInfoSvc, which
     * onInfoResult and onLotSizeResult compare senders against. The fresh token object gives the
     * request an identity no other request shares.
     */
    private Object requestBuyCost(ProductType tt, com.garnebex.djcoretrade.data.order.AccountType mOT, int qty, String mPrice, String symbolId, String aid) {
        logger.debug("{}, costTrace, requestBuyCost, mOT={}, qty={}, mPrice={}", TAG, mOT, qty, mPrice);
        if ((isControllerVisible()) && (qty != 0) && ((mOT == com.garnebex.djcoretrade.data.order.AccountType.STK_CASH) || (mOT == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_LONG)) && (mCurrentAccount != null) && (mPrice != null) && (mPrice.length() > 0)) {
            mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager((Object) null).getTradeSvc(mCurrentAccount.getTSID())
                    .getService(SubSvcType.InfoQuery);
            Object token = new Object();
            mCurrentTsInfoSvc.sendOrder(tt, aid, symbolId, OrderSide.B, mOT, qty, mPrice, this, token);
            return token;
        }
        return null;
    }

    /**
     * Accepts only STK_MARGIN_SHORT and any non-null price; returns the token the reply is matched
     * against, or null when nothing was sent.
     */
    private Object requestSellCost(ProductType tt, com.garnebex.djcoretrade.data.order.AccountType orderType, int qty, String mPrice, String symbolId, String aid) {
        logger.debug("{}, costTrace, requestSellCost, mOT={}, qty={}, mPrice={}", TAG, orderType, qty, mPrice);
        if ((isControllerVisible())
                && (qty != 0)
                && (orderType == com.garnebex.djcoretrade.data.order.AccountType.STK_MARGIN_SHORT)
                && (mCurrentAccount != null)
                && (mPrice != null)) {
            Object token = new Object();
            mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager((Object) null).getTradeSvc(mCurrentAccount.getTSID())
                    .getService(SubSvcType.InfoQuery);
            mCurrentTsInfoSvc.sendOrder(tt, aid, symbolId, OrderSide.S, orderType, qty, mPrice, this, token);
            return token;
        }
        return null;
    }

    /**
     * Margin-info refresh; reRequest marks the shared dirty flag, which also makes the next
     * trade-ID request go out.
     */
    protected void refreshTSInfo(boolean reRequest) {
        if (reRequest) {
            isTSInfoDirty = true;
        }
        if (isControllerVisible()) {
            requestTSInfo();
        }
    }

    /**
     * Sets the same isTSInfoDirty flag as refreshTSInfo, so forcing either one forces both.
     */
    protected void refreshTradeId(boolean reRequest) {
        if (reRequest) {
            isTSInfoDirty = true;
        }
        if (isControllerVisible()) {
            requestTradeID();
        }
    }

    /**
     * Resolves the price used for cost: STK_AFTER takes the quote's price, or its previous close
     * when that is not numeric; DOWNLIMIT, UPLIMIT and REFPRICE take the matching quote field
     * unless blank; None and LIMIT take the typed text, with empty text becoming null. A null
     * mPriceType passes both inequality checks and matches no branch, so it yields null, and
     * canRequestCost then returns false.
     */
    protected String getOrderPrice(ProductType tt) {
        String mPrice = null;
        if (tt == ProductType.STK_AFTER) {
            if (mTradePriceItem != null) {
                mPrice = mTradePriceItem.mPriceValue;
                if (TradeUtil.isNumeric(mPrice) == false) {
                    mPrice = mTradePriceItem.mPreClose;
                }
            }
        } else if ((mPriceType != PriceType.None) && (mPriceType != PriceType.LIMIT)) {
            if (mTradePriceItem != null && mPriceType == PriceType.DOWNLIMIT) {
                if (QuoteFormatUtil.isBlankValue(mTradePriceItem.mDownLimit) == false) {
                    mPrice = mTradePriceItem.mDownLimit;
                }
            } else if (mTradePriceItem != null && mPriceType == PriceType.UPLIMIT) {
                if (QuoteFormatUtil.isBlankValue(mTradePriceItem.mUpLimit) == false) {
                    mPrice = mTradePriceItem.mUpLimit;
                }
            } else if (mTradePriceItem != null && mPriceType == PriceType.REFPRICE) {
                if (QuoteFormatUtil.isBlankValue(mTradePriceItem.mPreClose) == false) {
                    mPrice = mTradePriceItem.mPreClose;
                }
            }
        } else {
            mPrice = mView.getCurrentPrice();
            if (!mPrice.equals("")) {
                return mPrice;
            } else {
                return null;
            }
        }
        return mPrice;
    }

    /**
     * Symbol info is requested only when it is dirty and mSymbolData passes isFullSymbolInfo.
     */
    private void requestSymbolInfo() {
        logger.debug("{}, requestSymbolInfo", TAG);
        if (isControllerVisible() && isSymbolInfoDataDirty && isFullSymbolInfo(mSymbolData)) {
            requestSymbolInfoById(mSymbolData.symbolBaseInfo.getSymbolId());
        }
    }

    /**
     * Looks up the wrapper instance lazily; an empty id sends nothing. Replies arrive in
     * onSymbolInfoReady or onSymbolInfoError.
     */
    private void requestSymbolInfoById(String symbolID) {
        logger.debug("{}, requestSymbolInfo, symbolID={}", TAG, symbolID);
        if (mSymbolInfoWrapper == null) {
            mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
        }
        if (DjHelper.isNullOrEmpty(symbolID) == false) {
            mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
        }
    }

    /**
     * Needs a non-empty symbol id as well as an account. onInfoResult accepts margin info only
     * from the service stored in mCurrentTsInfoSvc here, and only for the current account and
     * symbol.
     */
    private void requestTSInfo() {
        if (isControllerVisible() && isTSInfoDirty && (mCurrentAccount != null) && (mSymbolData != null)
                && (mSymbolData.symbolBaseInfo != null) && !DjHelper.isNullOrEmpty(mSymbolData.symbolBaseInfo.getSymbolId())) {
            mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager((Object) null).getTradeSvc(mCurrentAccount.getTSID())
                    .getService(SubSvcType.InfoQuery);
            mCurrentTsInfoSvc.requestSimple(mCurrentAccount.getAID(), mSymbolData.symbolBaseInfo.getSymbolId(), this);
        }
    }

    /**
     * The exchange parsed from the symbol id is sent as its numeric value, or 0 when parsing
     * fails. onLotSizeResult stores the resulting trade-ID data when the reply's first symbol
     * matches the current one.
     */
    private void requestTradeID() {
        //  Request trade id by symbol id
        if (isControllerVisible() && isTSInfoDirty && (mCurrentAccount != null) && (mSymbolData != null)
                && (mSymbolData.symbolBaseInfo != null)) {
            mCurrentTsInfoSvc = getTSInfoSvc(mCurrentAccount.getTSID());
            if (mCurrentTsInfoSvc != null) {
                Object token = new Object();
                Exchange exchange = SymbolId.parseExchange(mSymbolData.symbolBaseInfo.getSymbolId(), false);
                int excSymbolType = 0;
                if (exchange != null) {
                    excSymbolType = exchange.getValue();
                }
                mCurrentTsInfoSvc.requestWithType(mSymbolData.symbolBaseInfo.getSymbolId(), null, excSymbolType, this, token);
            } else {
                logger.error("requestTradeID, mCurrentTsInfoSvc is null");
            }
        }
    }

    /**
     * Applies a quote only when it reports ready; otherwise it returns with the price still dirty,
     * and a later onEvent update brings it back here. The price field is filled only when an
     * update is pending and getIsUpdatePrice allows it, falling back to previous close when the
     * quote price is blank, e.g. blank price and previous close "52.3" fills 52.3. Clearing the
     * pending flags afterwards stops later ticks from overwriting a price the user typed.
     */
    protected void updateTradePriceItemView() {
        if (isControllerVisible()) {
            if (mTradePriceItem != null) {
                logger.debug("TEST_SYMBOLQUOTE_READY, {}, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}", TAG, mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);
                if (!mTradePriceItem.mIsReady) {
                    return;
                }
                showMsnSymbolState(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
                mView.setSymbolInfo(mTradePriceItem.mSettle);
                logger.debug("{}, updateTradePriceItemView 1 = " + mView.getCurrentPrice().length(), TAG);
                if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                    //  A ready state of -1 means the symbol info failed to load
                    if ((mSymbolInfo != null) && (mSymbolInfo.getTradingState() == -1)) {
                        mPriceHandler.resetPrice();
                        updatePriceHint(mTradeType);
                    } else {
                        if (hasPriceData(mTradePriceItem)) {
                            String uplimitPrice = mTradePriceItem.mUpLimit;
                            String downlimitPrice = mTradePriceItem.mDownLimit;
                            mPriceHandler.setUplimitPrice(uplimitPrice);
                            mPriceHandler.setDownlimitPrice(downlimitPrice);
                            String mPrice = mTradePriceItem.mPriceValue;
                            logger.debug("{}, updateTradePriceItemView 2 = " + mPrice, TAG);
                            if (QuoteFormatUtil.isBlankValue(mPrice)) {
                                mPrice = mTradePriceItem.mPreClose;
                            }
                            if ((mPrice != null) && (mPrice.length() > 0) && (QuoteFormatUtil.isBlankValue(mPrice) == false)) {
                                //  Update price view
                                if (getIsUpdatePrice()) {
                                    mPriceHandler.setCurrentPrice(mPrice);
                                    mPriceHandler.setResetToDefault(false);
                                }
                            } else {
                                updatePriceHint(mTradeType);
                            }
                        } else {
                            updatePriceHint(mTradeType);
                        }
                    }
                    mIsPriceUpdate = false;
                    mIsPriceSelectNeedUpdate = false;
                }
                // Price editing is turned off after every ready quote; requestTradePrice turns it
                // on for LIMIT, None or null price types.
                mView.setPriceEditEnabled(false);
                isTradePriceDataDirty = false;
            }
        }
    }

    /**
     * Refreshes the hint color too, so callers need not; STK_AFTER gets the after-hours text and
     * every other type gets the select-price prompt.
     */
    private void updatePriceHint(ProductType tradeType) {
        updatePriceHintColor();
        if (tradeType == ProductType.STK_AFTER) {
            mView.setPriceHintText(mContext.getResources().getString(AppResources.StringIds.string_after_price));
        } else {
            mView.setPriceHintText(mContext.getResources().getString(AppResources.StringIds.string_hint_select_price));
        }
    }

    /**
     * Runs right after a request was sent, enabling the unit area while the reply is pending;
     * onStrResult disables it again.
     */
    private void updateCostView() {
        if (isControllerVisible()) {
            if (mQueryCostEntry == null) {
                mInfoGroupHandler.clearUnitText();
                mInfoGroupHandler.setUnitEnabled(true);
            } else {
                mInfoGroupHandler.setUnitEnabled(true);
            }
        }
    }

    /**
     * Errors are only logged. Replies are accepted only from the current info service and only
     * when the account id and symbol id both match, so a reply for a previous account or symbol is
     * dropped. The TS dirty flag clears only when the trade-ID result has also arrived.
     */
    @Override
    public void onInfoResult(TradeService sender, MarginInfoResult data) {
        if (!isControllerVisible()) {
            return;
        }
        logger.debug("queryStockMarginInfo, onComplete, sender={}, mCurrentTsInfoSvc={}", sender, mCurrentTsInfoSvc);
        if ((sender == mCurrentTsInfoSvc) && (mCurrentAccount != null) && (mSymbolData != null) && (data != null)) {
            if (data.error != null) {
                logger.error("ITSInfoQuerySvc, onComplete, error.msg={}", data.error.getName() + "(" + data.error.getCode() + ")");
            } else {
                SymbolInfo symbolInfo = mSymbolData.symbolBaseInfo;
                logger.debug("queryStockMarginInfo, onComplete, result.error={}, symbolID={}", data.error, data.symbolID);
                if (mCurrentAccount.getAID().equals(data.aid) && symbolInfo.getSymbolId().equals(data.symbolID)) {
                    //  Update margin information
                    mStockMarginInfo = data.info;
                    mInfoGroupHandler.setStockMarginInfo(mStockMarginInfo);
                    mInfoGroupHandler.refreshInfoGroupLayout();
                    mView.setStockMarginInfo(mStockMarginInfo);
                    mView.updateDayTradeBtnState(mTabType, mTradeType, mOrderType, mCurrentAccount, mStockMarginInfo);
                    if ((mTradeIDResult != null) && (mStockMarginInfo != null)) {
                        isTSInfoDirty = false;
                    }
                }
            }
        }
    }

    /**
     * Matches the reply to the pending calculation by token identity. On success the cost text
     * goes to the unit area; on error only a log is written, but in both cases the area is
     * disabled and the cost counts as clean.
     */
    @Override
    public void onStrResult(TradeService sender, StrResult data, Object param) {
        if (!isControllerVisible()) {
            return;
        }
        if (param == mQueryCostEntry) {
            if (data == null) {
                return;
            }
            if (data.error != null) {
                logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}", data.error.getName() + "(" + data.error.getCode() + ")");
            } else {
                mInfoGroupHandler.setUnitText(data.strResult);
            }
            logger.debug("{}, onCalcResult, strResult={}", TAG, data);
            mInfoGroupHandler.setUnitEnabled(false);
            isCostDirty = false;
        }
    }

    /**
     * The trade-ID result is stored even when the reply carries an error, which is logged at the
     * end. When updateLotSize reports a lot size, the unit value becomes the lot size plus the
     * unit label; for example, a lot size of 1000 shows "1000" alone when toStockTypePair returns
     * null.
     */
    @Override
    public void onLotSizeResult(TradeService sender, PairLotSizeResult data) {
        if (!isControllerVisible()) {
            return;
        }
        if ((sender == mCurrentTsInfoSvc) && (mSymbolData != null) && (mSymbolData.symbolBaseInfo != null) && (data != null) && mSymbolData.symbolBaseInfo.getSymbolId().equals(data.symbolID1)) {
            String lotSizeText = null;
            mTradeIDResult = data;
            mQtyHandler.setTradeIDResult(data);
            mQtyHandler.setQtyEnabled(false);
            if ((mTradeIDResult != null) && (mStockMarginInfo != null)) {
                isTSInfoDirty = false;
            }
            if (this.updateLotSize(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo, data)) {
                mIsLotSizeUpdate = true;
                lotSizeText = String.valueOf(mQtyHandler.getLotSize());
                Pair2<Integer, Integer> lotPair = OrderDataConverter.toStockTypePair(data, mSymbolData.symbolBaseInfo);
                String priceText = "";
                if (lotPair != null) {
                    priceText = mInfoGroupHandler.getUnitLabel(lotPair.first, lotPair.second);
                }
                mInfoGroupHandler.setTradeUnitValue(lotSizeText + priceText);
            }
            if (data.error != null) {
                logger.error("{}, error={}({})", TAG, data.error.getName(), data.error.getCode());
            }
        }
    }

    /**
     * Two senders feed this method. The price entry sends a symbol id, and only the current
     * symbol's quote is applied before an unforced cost query, which runs only if cost is still
     * dirty. The quantity-limit entry sends a QtyItem, applied only when its trade-type code maps
     * to the current mTradeType, with lot-size text passed on only once a lot size is known.
     */
    @Override
    public void onEvent(Object sender, Object param) {
        if (!isControllerVisible()) {
            return;
        }
        logger.debug("{}, onDataUpdate, sender={}, param={}", TAG, sender, param);
        if (mTradePriceEntry == sender) {
            if ((param != null) && (param instanceof String)) {
                String symbolId = (String) param;
                if (symbolId.equals(mSymbolData.symbolBaseInfo.getSymbolId())) {
                    mTradePriceItem = mTradePriceEntry.getTradePriceItem(symbolId);
                    logger.debug("onDataUpdate, mTradePriceItem={}", mTradePriceItem);
                    updateTradePriceItemView();
                    queryCost(false);
                }
            }
        } else if (mTradeQtyLimitEntry == sender) {
            QtyItem data = (QtyItem) param;
            String lotSizeText = null;
            if (mTradeType == ProductType.fromCode(data.tt)) {
                if (mIsLotSizeUpdate) {
                    lotSizeText = String.valueOf(mQtyHandler.getLotSize());
                }
                updateQtyHandlerWithTTAndSymbolInfo(mTradeType, lotSizeText);
            }
        }
    }

    /**
     * Price-entry errors are only logged; the view keeps whatever it showed.
     */
    @Override
    public void onEventWithData(Object sender, String errCode, String errorMsg) {
        if (!isControllerVisible()) {
            return;
        }
        if (mTradePriceEntry == sender) {
            logger.error("onDataError errCode = {}, errorMsg = {}", errCode, errorMsg);
        }
    }

    /**
     * Forcing marks the quote dirty and asks for the price field to be refilled from the next
     * ready quote.
     */
    protected void refreshTradePrice(boolean reRequest) {
        if (reRequest) {
            isTradePriceDataDirty = true;
            mIsPriceSelectNeedUpdate = true;
        }
        if (isControllerVisible()) {
            requestTradePrice();
        }
    }

    /**
     * Subscribes to the symbol and then reads the cached item at once, which may not be ready yet;
     * in that case updateTradePriceItemView returns and a later onEvent applies it. A symbol that
     * is not full or not a default type shows a hint instead; a quote that is simply not dirty
     * leaves everything as is.
     */
    private void requestTradePrice() {
        if (isTradePriceDataDirty && isFullSymbolInfo(mSymbolData) && isDefaultType(mSymbolInfo)) {
            initTradePriceEntry();
            logger.debug("{}, reqeustTradePrice, mPriceType={}", TAG, mPriceType);
            if ((mPriceType == null) || (mPriceType == PriceType.LIMIT) || (mPriceType == PriceType.None)) {
                mView.setPriceEditEnabled(true);
            }
            logger.debug("{}, reqeustTradePrice", TAG);
            mTradePriceEntry.querySymbols(mSymbolData.symbolBaseInfo.getSymbolId());
            mTradePriceItem = mTradePriceEntry.getTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
            updateTradePriceItemView();
        } else if (!isFullSymbolInfo(mSymbolData) || !isDefaultType(mSymbolInfo)) {
            updatePriceHint(mTradeType);
        }
    }

    /**
     * Replaces the query's base info with the detailed info and hands it to every presenter again.
     * requestTradePrice checks isDefaultType on mSymbolInfo, which is only now set, so the price
     * is re-requested at the end. Lot size is applied here as well as in onLotSizeResult, since
     * the two replies can arrive in either order.
     */
    @Override
    public void onSymbolInfoReady(String symbolId, SymbolInfoCallback sender, TradeSymbolInfo info) {
        if (!isControllerVisible()) {
            return;
        }
        if ((mSymbolData != null) && (mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolId))) {
            mSymbolInfo = info;
            mSymbolData.symbolBaseInfo = info;
            mView.setSymbolData(mSymbolData);
            mQtyHandler.setSymbolData(mSymbolData);
            mPriceHandler.setSymbolData(mSymbolData);
            mButtonGroupHandler.setSymbolData(mSymbolData);
            mInfoGroupHandler.setSymbolData(mSymbolData);
            mSymbolSelectHandler.setSymbolData(mSymbolData);
            mSymbolSelectHandler.updateView();
            String lotSizeText = null;
            if (this.updateLotSize(mIsLotSizeUpdate, mQtyHandler, info, mTradeIDResult)) {
                mIsLotSizeUpdate = true;
                lotSizeText = String.valueOf(mQtyHandler.getLotSize());
                this.updateQtyHandlerWithTTAndSymbolInfo(mTradeType, lotSizeText);
                Pair2<Integer, Integer> lotPair = OrderDataConverter.toStockTypePair(mTradeIDResult, mSymbolData.symbolBaseInfo);
                String priceText = "";
                if (lotPair != null) {
                    priceText = mInfoGroupHandler.getUnitLabel(lotPair.first, lotPair.second);
                }
                mInfoGroupHandler.setTradeUnitValue(lotSizeText + priceText);
            }
            mPriceHandler.setSuperSymbolInfo(info);
            logger.debug("onSymbolInfoReady " + info.getSymbolId() + ", sp =" + info.getSp());
            isSymbolInfoDataDirty = false;
            checkBuySellButtonState();
            refreshTradePrice(true);
        }
    }

    /**
     * Clears the trade-unit value only for the current symbol; errors for other symbols are
     * ignored.
     */
    @Override
    public void onSymbolInfoError(String symbolId, String errCode, String errorMsg) {
        if (!isControllerVisible()) {
            return;
        }
        if ((mSymbolData != null) && (mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolId))) {
            mInfoGroupHandler.clearTradeUnitValue();
        }
    }

    /**
     * An emptied quantity clears the cost text instead of querying; any other value forces a
     * delayed cost calculation.
     */
    @Override
    public void onQtyChanged() {
        if (DjHelper.isNullOrEmpty(mView.getCurrentQty())) {
            resetInfoGroup();
        } else {
            queryCost(true);
        }
        checkBuySellButtonState();
    }

    /**
     * The hint is cleared only when the picker is not being edited and the symbol has full info.
     * Switching to LIMIT resets the price and forces a quote refresh so the field is refilled from
     * the new quote.
     */
    @Override
    public void onLimitPriceClick() {
        if (!mView.isPricePickerEdit() && isFullSymbolInfo(mSymbolData)) {
            mView.setPriceHintText((String) null);
        }
        mPriceHandler.resetPrice();
        mIsPriceSelectNeedUpdate = true;
        mPriceType = PriceType.LIMIT;
        setIsUpdatePrice(true);
        refreshTradePrice(true);
    }

    /**
     * None forces a cost query; LIMIT only marks the price for refilling from the next quote.
     * Other types act only on an actual change, handing the current price text to the presenter,
     * clearing the cost text and forcing a cost query. For example, UPLIMIT when mPriceType is
     * already UPLIMIT only disables editing and rechecks buttons. A null type becomes None for
     * STK_AFTER and null otherwise, cancelling any pending refill.
     */
    @Override
    public void onPriceTypeChanged(PriceType changeType) {
        logger.debug("{}, onPriceChanged, changeType={}, mPriceType={}", TAG, changeType, mPriceType);
        mView.setPriceEditEnabled(false);
        if (changeType != null) {
            if (changeType == PriceType.None) {
                mPriceType = changeType;
                queryCost(true);
            } else if (changeType == PriceType.LIMIT) {
                mPriceType = changeType;
                mIsPriceUpdate = true;
            } else {
                if (mPriceType != changeType) {
                    mPriceType = changeType;
                    mPriceHandler.setCurrentPrice(mView.getCurrentPrice());
                    resetInfoGroup();
                    queryCost(true);
                }
            }
        } else {
            if (mTradeType == ProductType.STK_AFTER) {
                mPriceType = PriceType.None;
            } else {
                mPriceType = changeType;
            }
            mIsPriceUpdate = false;
            resetInfoGroup();
        }
        logger.debug("{}, onPriceChanged, changeType={}, mIsPriceNeedUpdate={}", TAG, changeType, mIsPriceUpdate);
        checkBuySellButtonState();
    }

    /**
     * Marks the next search to ignore the match count, then opens the search with the given data.
     */
    @Override
    public void onSymbolSelected(Object data) {
        setIgnoreMatchCount(true);
        onDataReady(data);
    }

    /**
     * Runs only on an actual change. Odd-lot trades refresh the quantity UI before the lot size is
     * reapplied, and lot-size text is passed only once a lot size is known. Cost is then forced,
     * because the old figure was computed for the previous trade type.
     */
    @Override
    public void onTradeTypeChanged(ProductType tt) {
        if (mTradeType != tt) {
            mTradeType = tt;
            //  Retrieve/Refresh new T-Date session
            if (AppConfig.mEnableTDateRef) {
                if (mCurrentAccount != null && mSymbolData != null) {
                    mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), com.garnebex.djcore.data.trade.ProductType.Stock, mTradeType, mSymbolData.symbolBaseInfo.getSymbolId());
                }
            }
            if (mTradeType == ProductType.STK_ODD) {
                mQtyHandler.updateQtyUI();
            }
            String lotSizeText = null;
            if (mIsLotSizeUpdate) {
                lotSizeText = String.valueOf(mQtyHandler.getLotSize());
            }
            updateQtyHandlerWithTTAndSymbolInfo(mTradeType, lotSizeText);
            refreshWithTradeType(tt);
            //  Reset the information area
            resetInfoGroup();
            queryCost(true);
        }
    }

    /**
     * Runs only on an actual change: it re-lays out the info grid, clears the old cost text and
     * forces a cost query for the new order type.
     */
    @Override
    public void onOrderTypeChanged(com.garnebex.djcoretrade.data.order.AccountType orderType) {
        logger.debug("onOrderTypeChanged, orderType={}, mOrderType={}", orderType, mOrderType);
        if (mOrderType != orderType) {
            mOrderType = orderType;
            setOrderType(orderType);
            resetInfoGroup();
            queryCost(true);
        }
    }

    /**
     * Forces a cost query for the new side; on the sell tab it does nothing unless the order type
     * is STK_MARGIN_SHORT. The day-trade buttons and info grid are then rebuilt for the new tab.
     */
    @Override
    public void onTabTypeSelected(OrderSide tabType) {
        logger.debug("{}, onTabTypeChanged, tabType={}, mTabType={}", TAG, tabType, mTabType);
        if (tabType != mTabType) {
            logger.debug("{}, onTabTypeChanged, tabType={}", TAG, tabType);
            mTabType = tabType;
            queryCost(true);
            mView.updateDayTradeBtnState(tabType, this.mTradeType, mOrderType, mCurrentAccount, mStockMarginInfo);
            this.setOrderType(mOrderType);
            checkBuySellButtonState();
        }
    }

    /**
     * Clears the symbol and returns the price to its starting state: quote-driven filling on, no
     * price type, editing off.
     */
    @Override
    public void onCancelOrder() {
        if (mSymbolData != null) {
            clearTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        clearSymbolData();
        setIsUpdatePrice(true);
        mPriceType = null;
        mView.setPriceEditEnabled(false);
        //  Update price hint color
        updatePriceHintColor();
        clearFieldsByAction(EventType.ON_CLEAR);
    }

    /**
     * Does nothing when no symbol is loaded; otherwise clears per-symbol state and resets the
     * quantity, button and info presenters.
     */
    private void clearViewAndData() {
        logger.debug("{}, clearViewAndData, mSymbolData={}", TAG, mSymbolData);
        if (mSymbolData != null) {
            clearSymbolData();
            mQtyHandler.resetQty();
            mButtonGroupHandler.clearSymbol();
            mInfoGroupHandler.refreshAll();
        }
    }

    /**
     * The T-date registration, quote subscription and market-state display are released while
     * mSymbolData is still set, because they use its symbol id. Every per-symbol cache is then
     * nulled, so no reply or state from the old symbol survives into the next one.
     */
    private void clearSymbolData() {
        if (mSymbolData != null) {
            mView.updateAccountInfo();
            if (AppConfig.mEnableTDateRef) {
                unregisterTDateRef(mCurrentAccount);
            }
            releaseTradePriceEntry();
            cancelCostTask();
            this.showMsnSymbolState(false,
                    mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
            mSymbolData = null;
            mTradePriceItem = null;
            mQueryCostEntry = null;
            mStockMarginInfo = null;
            mIsTradeIDUpdate = false;
            mIsLotSizeUpdate = false;
            mTradeIDResult = null;
            mOrderObj = null;
            mSymbolInfo = null;
            mTDate = null;
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
            mIsSendOrderNew = false;
        }
    }

    /**
     * Returns null unless visible with an account, a symbol and a non-empty quantity, plus a
     * disabled price field, a price type other than None, or non-empty price text; a null price
     * type passes that last test. The quantity text must parse as an int. T-date and session are
     * copied only when shouldCheckTDate holds; otherwise the session is an empty string.
     */
    private com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide buySell) {
        //  Build the order entry
        if (isControllerVisible() && (mCurrentAccount != null) && (mSymbolData != null) && (mView.getCurrentQty().equals("") == false) && ((mView.getCurrentPriceEnable() == false) || (mPriceType != PriceType.None) || (mView.getCurrentPrice().equals("") == false))) {
            com.garnebex.djcoretrade.data.order2.OrderEntry newOrderEntry = new com.garnebex.djcoretrade.data.order2.OrderEntry();
            newOrderEntry.aid = mCurrentAccount.getAID();
            newOrderEntry.symbol = mSymbolData.symbolBaseInfo.getSymbolId();
            newOrderEntry.bs = buySell;
            newOrderEntry.bs1 = buySell;
            updateOrderTradeID(newOrderEntry, mTradeIDResult, mSymbolInfo);
            newOrderEntry.pt = mPriceType;
            fillPrice(mTradeType, mPriceType, newOrderEntry);
            newOrderEntry.ot = mOrderType;
            newOrderEntry.qtyOriginal = Integer.parseInt(mView.getCurrentQty());
            newOrderEntry.tt = mTradeType;
            if (shouldCheckTDate()) {
                newOrderEntry.tdate = mTDate.getTDate();
                newOrderEntry.session = mTDate.getSession();
            } else {
                newOrderEntry.session = "";
            }
            logger.debug("buildQueryEntry, orderObj.cond={}", newOrderEntry.cond);
            return newOrderEntry;
        }
        return null;
    }

    private void fillPrice(ProductType tradeType, PriceType priceType, com.garnebex.djcoretrade.data.order2.OrderEntry newOrderEntry) {
        // The typed price is parsed only for non-after-hours orders priced by typing (null, None
        // or LIMIT). Double.parseDouble throws NumberFormatException on non-numeric text, so this
        // relies on validatePrice having accepted the field. Other price types leave price unset.
        if ((tradeType != ProductType.STK_AFTER) && (priceType == null || priceType == PriceType.None || priceType == PriceType.LIMIT)) {
            newOrderEntry.price = Double.parseDouble(mView.getCurrentPrice());
        }
    }

    /**
     * Stops with a message when trade info is not ready, or when a T-date is needed and missing.
     * With T-date references disabled, the T-date is fetched here on demand, keyed by the trade ID
     * when known and by the symbol id otherwise. A missing trade ID asks a yes/no question, and
     * only "yes" continues.
     */
    private void checkAndSubmit(OrderSide buySell) {
        if (isTradeInfoReady(com.garnebex.djcore.data.trade.ProductType.Stock, mTradeType, mTradeIDResult, mSymbolData) == false) {
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), this.getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_info), true);
            return;
        }

        if ((AppConfig.mEnableTDateRef == false) && (mCurrentAccount != null)) {
            String symbolId = (mTradeIDResult != null) ? mTradeIDResult.tradeID1 : mSymbolData.symbolBaseInfo.getSymbolId();
            mTDate = updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), com.garnebex.djcore.data.trade.ProductType.Stock, mTradeType, symbolId);
        }
        if (shouldCheckTDate() && (mTDate == null)) {
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), this.getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_tdate), true);
            return;
        }

        boolean isValidTradeId = hasTradeID(mTradeIDResult, mSymbolInfo, null);
        if (!isValidTradeId) {
            MessageBox.MessageBoxFactory
                    .create(FullScreenHelper.getActivity(), true)
                    .setTitle(FullScreenHelper.getActivity().getString(AppResources.StringIds.app_name))
                    .setType(MessageType.MB_YESNO)
                    .setMessage(this.getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_trade_id), Gravity.CENTER)
                    .setButtonText(ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                    .setButtonText(ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                    .buildAndShow()
                    .setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult dlgResult, Object param) {
                            if (dlgResult == MessageBox.DialogResult.IDYES) {
                                handleBuySellClicked(buySell);
                            }
                        }
                    });
        } else {
            handleBuySellClicked(buySell);
        }
    }

    /**
     * Quantity is validated first, then price. Price messages are checked when no T-date is
     * needed, or when the T-date's order type is PreOrder. A valid price, or an invalid price the
     * user agrees to keep, builds the order and shows the confirm view or submits directly; a hard
     * failure shows a message; any other result, or a null mTradeType, does nothing.
     */
    private void handleBuySellClicked(OrderSide buySell) {
        // validate quantity
        QtyCheckResult qtyResult = OrderValidator.validateQuantity(mContext, mCurrentAccount, com.garnebex.djcore.data.trade.ProductType.Stock, mTradeType,
                mView.getCurrentQty(), mQtyHandler.getUplimitQty(), mQtyHandler.getDownlimitQty());
        logger.debug("{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}", TAG, qtyResult.result, qtyResult.msg);
        if (qtyResult.result == QtyCheckStatus.RESULT_QTY_VALID) {
            logger.debug("{}, handleBuySellClicked, mSymbolInfo={}, mTradeType={}, mTDate={}", TAG, mSymbolInfo, mTradeType, mTDate);
            if (mTradeType != null) {
                boolean checkErrorMsg = !shouldCheckTDate()
                        || (shouldCheckTDate()
                        && (mTDate != null)
                        && (mTDate.getOrderType() == OrderType.PreOrder));
                // validate price
                QtyCheckResult priceResult = OrderValidator.validatePrice(mContext, mSymbolInfo, com.garnebex.djcore.data.trade.ProductType.Stock, mTradeType, mPriceType, checkErrorMsg,
                        mView.getCurrentPrice(), mPriceHandler.getUplimitPrice(), mPriceHandler.getDownlimitPrice());
                logger.debug("{}, handleBuySellClicked, priceResult.result={}, priceResult.msg={}", TAG, priceResult.result, priceResult.msg);
                if (priceResult.result == QtyCheckStatus.RESULT_PRICE_VALID) {
                    mOrderObj = buildOrderEntry(buySell);
                    if (mOrderObj != null) {
                        if (mIsConfirmViewEnable) {
                            showConfirmView(buySell);
                        } else {
                            submitOrder(mOrderObj);
                        }
                    }
                } else if (priceResult.result == QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
                    MessageBox.MessageBoxFactory
                            .create(FullScreenHelper.getActivity(), false)
                            .setType(MessageType.MB_YESNO)
                            .setMessage(priceResult.msg, Gravity.CENTER)
                            .setButtonText(ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
                            .setButtonText(ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
                            .buildAndShow().setResultCallback(new MessageBox.ResultCallback() {
                        @Override
                        public void onResult(MessageBox.DialogResult dlgResult, Object extInfo) {
                            if (dlgResult == MessageBox.DialogResult.IDYES) {
                                mOrderObj = buildOrderEntry(buySell);
                                if (mOrderObj != null) {
                                    if (mIsConfirmViewEnable) {
                                        showConfirmView(buySell);
                                    } else {
                                        submitOrder(mOrderObj);
                                    }
                                }
                            }
                        }
                    });
                } else if (priceResult.result == QtyCheckStatus.RESULT_PRICE_INVALID) {
                    MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), priceResult.msg, false);
                }
            }
        } else {
            MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), qtyResult.msg, false);
        }
    }

    /**
     * Submits a buy order through the same check path as onQuickOrder.
     */
    @Override
    public void onResetOrder() {
        checkAndSubmit(OrderSide.B);
    }

    /**
     * Submits a sell order through the same check path as onResetOrder.
     */
    @Override
    public void onQuickOrder() {
        checkAndSubmit(OrderSide.S);
    }

    /**
     * The confirm view is created once and reused. The day-trade flag is null when margin info is
     * unknown and true for DAYTRADE_YES or DAYTRADE_YES_BUY_FIRST. A price is shown only for None
     * and LIMIT types. The view is attached only when exactly one receiver is registered under
     * "TRADE_OPEN_FULLSCREEN".
     */
    private void showConfirmView(OrderSide orderSide) {
        mIsConfirmViewVisible = true;
        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmView(this.getContext());
            mConfirmView.setOnConfirmViewActionListener(this);
        }
        if ((mCurrentAccount != null) && (mSymbolData != null)) {
            OrderEntry orderEntry = new OrderEntry();
            orderEntry.bs = orderSide;
            orderEntry.aid = mCurrentAccount.getDisplayAID();
            orderEntry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
            orderEntry.tradeId1 = getTradeID(mTradeIDResult, mSymbolInfo);
            orderEntry.dispSymbolPair = Pair2.of(mSymbolData.symbolBaseInfo.getDisplaySymbolId() + " " + mSymbolData.symbolBaseInfo.getSymbolName(), "");
            orderEntry.tradeType = com.garnebex.djcore.data.trade.ProductType.Stock;
            orderEntry.tt = mTradeType;
            orderEntry.ot = mOrderType;
            orderEntry.pt = mPriceType;
            orderEntry.qty = mView.getCurrentQty();
            orderEntry.canSymbolDayTrade = (mStockMarginInfo != null)
                    ? (mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES.getVersionCode())
                    || (mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES_BUY_FIRST.getVersionCode())
                    : null;
            if ((mPriceType == PriceType.None) || (mPriceType == PriceType.LIMIT)) {
                orderEntry.price = mView.getCurrentPrice();
            }
            mConfirmView.setAccount(mCurrentAccount);
            mConfirmView.setTradeType(com.garnebex.djcore.data.trade.ProductType.Stock);
            mConfirmView.setOrderConfirmData(orderEntry);
            mConfirmView.setStockMarginInfo(mStockMarginInfo);
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.SINGLE);
            if (shouldCheckTDate()) {
                mConfirmView.setTDate(mTDate);
            } else {
                mConfirmView.setTDate(null);
            }
            mConfirmView.setIsNeedTDate(shouldCheckTDate());
            mConfirmView.setIsNonLotSize(mQtyHandler.isNonLotSize());
            mConfirmView.populate();
            LinkedList trdHandlerQueue = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
            if (trdHandlerQueue.size() == 1) {
                ((ViewAttachListener) trdHandlerQueue.get(0)).onAttach2(mConfirmView);
            }
        }
    }

    /**
     * Closing the confirm view detaches and resets it.
     */
    @Override
    public void onDismiss() {
        hideConfirmView();
    }

    /**
     * Detaches through the single "TRADE_OPEN_FULLSCREEN" receiver when exactly one exists, then
     * resets the view; mConfirmView must already exist.
     */
    private void hideConfirmView() {
        mIsConfirmViewVisible = false;
        LinkedList trdHandlerQueue = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (trdHandlerQueue.size() == 1) {
            ((ViewAttachListener) trdHandlerQueue.get(0)).onDetach2(mConfirmView);
        }
        mConfirmView.reset();
    }

    /**
     * The side argument is not consulted; the order built before the confirm view opened is sent.
     * The account is saved with true first, then the order is submitted.
     */
    @Override
    public void onSendOrder(OrderSide orderSide) {
        if (this.mOrderObj == null) {
            return;
        }
        updateTradeAccount(mCurrentAccount, true);
        this.sendOrder();
    }

    /**
     * Reached from the confirm view, which must exist. The view shows the sending state and
     * receives the handler's order token only when placement succeeded; either way it is told the
     * outcome.
     */
    @Override
    protected void sendOrder() {
        mIsSendOrderNew = submitOrder(this.mOrderObj);
        if (mIsSendOrderNew) {
            mConfirmView.showSending();
            mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
        }
        mConfirmView.setIsSendOrder(mIsSendOrderNew);
    }

    // Not an override: the confirm view's onCancelOrder shares its name with the clear button's, which onCancelOrder above implements.
    public void onCancelOrder2() {
        // With no order placed yet there is nothing to cancel.
        if (mNewOrderHandler != null) {
            mNewOrderHandler.cancel();
        }
    }

    /**
     * Each field id resets one area. Clearing the symbol drops every per-symbol cache. Quantity
     * redraws when a symbol remains and resets otherwise. Price turns quote-driven filling back on
     * and resets the type to null, or to None for STK_AFTER, which carries no typed price.
     */
    @Override
    protected void clearFields(List<TradeFieldId> fields) {
        if ((fields != null) && (fields.size() > 0)) {
            for (TradeFieldId updateField : fields) {
                if (updateField == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
                    if (mSymbolData != null) {
                        clearTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
                    }
                    clearSymbolData();
                    mButtonGroupHandler.clearSymbol();
                    mInfoGroupHandler.refreshAll();
                    mSymbolSelectHandler.refresh();
                } else if (updateField == TradeFieldId.FIELD_ID_QTY) {
                    if (mSymbolData != null) {
                        mQtyHandler.updateQtyUI();
                    } else {
                        mQtyHandler.resetQty();
                    }
                } else if (updateField == TradeFieldId.FIELD_ID_BUTTON_GROUP) {
                    mButtonGroupHandler.clearSymbol();
                } else if (updateField == TradeFieldId.FIELD_ID_PRICE) {
                    setIsUpdatePrice(true);
                    if (mTradeType != ProductType.STK_AFTER) {
                        mPriceType = null;
                    } else {
                        mPriceType = PriceType.None;
                    }
                    mView.setPriceEditEnabled(false);
                    updatePriceHintColor();
                    if (mSymbolData != null) {
                        mPriceHandler.resetPrice();
                    } else {
                        mPriceHandler.updatePriceLimit();
                    }
                } else if (updateField == TradeFieldId.FIELD_ID_INFO) {
                    mInfoGroupHandler.refreshAll();
                }
            }
        }
    }

    /**
     * The confirm view is detached before the full order screen opens.
     */
    @Override
    public void onQuery() {
        hideConfirmView();
        openFullOrder();
    }

    /**
     * Copies the latest trade ID into the order just before placing it, since that result may have
     * arrived after the order was built. The confirm view listens for the result only when it is
     * enabled. A successful placement clears the order fields for the next entry.
     */
    private boolean submitOrder(com.garnebex.djcoretrade.data.order2.OrderEntry orderObj) {
        boolean result = false;
        if (isControllerVisible() && (mCurrentAccount != null)) {
            mIsTradeIDUpdate = false;
            updateOrderTradeID(orderObj, mTradeIDResult, mSymbolInfo);
            logger.debug("queryNewOrder, orderObj.tradeID={}", orderObj.tradeID);
            mNewOrderHandler = new NewOrderHandler(orderObj, mCurrentAccount, shouldCheckTDate(), this);
            if (mIsConfirmViewEnable) {
                if (mConfirmView != null) {
                    mNewOrderHandler.setResultListener(mConfirmView);
                }
            }
            result = mNewOrderHandler.placeOrder();
        }
        if (result) {
            clearFieldsByAction(EventType.SEND_ORDER);
        }
        return result;
    }

    /**
     * A preset quantity stops the quantity from resetting to default; a preset price turns off
     * quote-driven filling before the symbol switch, then is forced into the price field
     * afterwards. When params carries the same symbol object already loaded, setSymbolData does
     * nothing and only the price and view state are applied.
     */
    @Override
    public void applyTradeParams(TradeAccount holdingAccount, TradeParams params) {
        logger.debug("{}, onHoldingToOrder, qty={}", TAG, params.mQty);

        if (!DjHelper.isNullOrEmpty(params.mQty)) {
            mQtyHandler.setResetToDefault(false);
        } else {
            mQtyHandler.setResetToDefault(true);
        }
        if (isEmpty(params.mPrice) == false) {
            setIsUpdatePrice(false);
        } else {
            setIsUpdatePrice(true);
        }

        if (DjHelper.isNullOrEmpty(params.mListID) == false) {
            if (params.mSymbolData != null) {
                params.mSymbolData.listID = params.mListID;
            }
        }
        setSymbolData(params.mSymbolData);
        if (isEmpty(params.mPrice) == false) {
            mPriceHandler.setForceUpdate(true);
            mPriceHandler.setCurrentPrice(params.mPrice);
            mPriceHandler.setResetToDefault(false);
        }
        mView.restoreOrderState(params);
    }

    /**
     * Nothing to refresh; updates are driven by the listener and data callbacks.
     */
    @Override
    public void refresh() {
        //  Empty method
    }

    /**
     * Errors reported here are ignored.
     */
    @Override
    public void onError(Object sender, NamedItem error) {
    }

    /**
     * Overseas results are not used on the stock screen.
     */
    @Override
    public void onOverseaResult(TradeService sender, OverseaItemMapResult data) {
        //  Empty method
    }

    /**
     * Query errors reported here are ignored.
     */
    @Override
    public void onQueryError(Object sender, NamedItem errorItem) {
        //  Empty method
    }

    /**
     * Gets the shared instance and registers this controller only once per subscription;
     * releaseTradePriceEntryInternal undoes both steps.
     */
    private void initTradePriceEntry() {
        if (mTradePriceEntry == null) {
            mTradePriceEntry = TradePriceQuery.getInstance();
            mTradePriceEntry.addCallback(this);
        }
    }

    /**
     * Unsubscribes the current symbol, if any, and removes the callback; nulling the entry makes
     * the next initTradePriceEntry register again.
     */
    private void releaseTradePriceEntryInternal() {
        if (mTradePriceEntry != null) {
            if (mSymbolData != null) {
                mTradePriceEntry.removeSymbols(mSymbolData.symbolBaseInfo.getSymbolId());
            }
            mTradePriceEntry.removeCallback(this);
            mTradePriceEntry = null;
        }
    }

    /**
     * Drops the whole quote subscription and cached item, re-requests symbol info only if still
     * dirty, and forces a new quote so the price field refills.
     */
    @Override
    protected void reloadXQ() {
        releaseTradePriceEntry();
        mTradePriceItem = null;
        isTradePriceDataDirty = true;
        querySymbolInfo(false);
        setIsUpdatePrice(true);
        refreshTradePrice(true);
    }

    /**
     * Drops the cached service, cost token, margin info and order handler and marks both queries
     * dirty, so the unforced refreshes below send fresh requests through a newly fetched service;
     * the lot size is then reapplied from the quantity presenter.
     */
    @Override
    protected void reload(String aid) {
        mCurrentTsInfoSvc = null;
        mQueryCostEntry = null;
        mStockMarginInfo = null;
        mNewOrderHandler = null;
        isTSInfoDirty = true;
        isCostDirty = true;
        refreshTSInfo(false);
        refreshTradeId(false);
        queryCost(false);
        String lotSizeText = null;
        if (mIsLotSizeUpdate) {
            lotSizeText = String.valueOf(mQtyHandler.getLotSize());
        }
        updateQtyHandlerWithTTAndSymbolInfo(mTradeType, lotSizeText);
    }

    /**
     * One instance per posted cost query; cancel marks it so a run that still happens does
     * nothing.
     */
    private class CostQueryTask implements Runnable {
        private boolean isCancel = false;

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {
            logger.debug("{}, costTrace, run, isCancel={}", TAG, isCancel);
            if (isCancel == false) {
                runQueryTask();
            }
        }
    }

}
