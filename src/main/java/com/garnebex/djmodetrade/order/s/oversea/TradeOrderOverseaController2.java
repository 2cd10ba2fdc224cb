/*
 * Drives an overseas-market order entry form. It builds symbol, quantity, price and info-group
 * presenters around one view, then fetches trade IDs, symbol info, trade prices, quantity limits
 * and buy-side cost estimates through asynchronous services whose callbacks come back into this
 * class. A picked symbol with full base info, or a bare trade ID, first goes through a trade-ID
 * lookup held in mRequestSymbolData, and only the resolved result reaches setSymbolData, which
 * hands the data to every presenter. Dirty flags decide whether a query is sent again, and most
 * callbacks return early while the controller is not visible. A buy or sell click passes trade-ID,
 * quantity and price checks, any of which may ask the user to continue, before an order is built
 * and placed directly or through a confirm view. setTabType must run before any symbol handling,
 * because it creates the presenters that later calls use.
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
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.ProductType;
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
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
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
import com.garnebex.djmodetrade.order.base.OrderValidator;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderPresenter;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;
import com.garnebex.djmodetrade.order.controller.LimitPricePresenter;
import com.garnebex.djmodetrade.order.controller.StockQtyPresenter;
import com.garnebex.djmodetrade.order.controller.SymbolInfoHandlerV2;
import com.garnebex.djmodetrade.order.symbol.oversea.widget.OverseaArea;
import com.garnebex.djmodetrade.order.model.OrderEntry;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

public class TradeOrderOverseaController2 extends AbsTradeOrderController2 implements EventReceiver, SymbolInfoCallback, TradeService.TradeCallback, ResultCallback, TradeRefreshListener, ResultReceiver,
		TradeOrderConfirmView.ConfirmViewActionListener, AbsTradeOrderView2.AccountChangeListener, AbsTradeOrderView2.FunctionClickListener, AbsTradeOrderView2.PriceChangeListener,
		AbsTradeOrderView2.QtyChangeListener, AbsTradeOrderView2.TabTypeChangeListener, TradeOrderOverseaView2.CurrencyChangeListener, TradeOrderOverseaView2.LimitPriceClickListener, TradeOrderOverseaView2.SelectSymbolClickListener {

	private static final Logger logger = LoggerFactory.getLogger(TradeOrderOverseaController2.class);
	private static final String TAG = TradeOrderOverseaController2.class.getSimpleName();

	/**
	 * applyQtyLimit parses this to the int ceiling 1000000, and a server maximum above it is
	 * replaced by 0 before reaching the quantity presenter.
	 */
	public static final String MAX_VALID_QTY = "1000000";
	/**
	 * Used by applyLotSize whenever the raw lot size is null, empty or INVALID_LOTSIZE.
	 */
	public static final String DEFAULT_LOTSIZE = "1";
	/**
	 * Passed by setSymbolData when data is null; applyLotSize maps it to DEFAULT_LOTSIZE, so "-"
	 * never reaches the quantity presenter.
	 */
	public static final String INVALID_LOTSIZE = "-";
	/**
	 * A QtyItem max equal to this value is treated the same as an over-ceiling max: applyQtyLimit
	 * rewrites it to 0.
	 */
	public static final int SPOT_NO_UPLIMIT_QTY = -1;

	/**
	 * Bound to the main looper, so the 300 ms delayed CostQueryTask runs on the UI thread together
	 * with the view calls it makes.
	 */
	protected Handler mHandler;
	/**
	 * Derived from the selected area in setSymbolData; it selects the quantity limit, is passed to
	 * cost queries, and filters QtyItem updates in onEvent.
	 */
	protected com.garnebex.djcoretrade.data.order.ProductType mTradeType;
	protected TradeOrderOverseaView2 mView;
	/**
	 * Symbol waiting for trade-ID resolution. requestTradeIDs does nothing while it is null, and
	 * onOverseaResult clears it only after a matching item is found.
	 */
	protected SymbolQuery mRequestSymbolData;
	protected SymbolInfoWrapper mSymbolInfoWrapper;
	protected TradeSymbolInfo mSymbolInfo;

	protected SymbolInfoHandlerV2 mSymbolSelectHandler;
	/**
	 * Recreated on every setTabType call; it shows the trade unit and the cost estimate text.
	 */
	protected TradeOrderOverseaController22 mInfoGroupHandler;
	protected AbsTradeOrderPresenter mPriceHandler;

	protected StockQtyPresenter mQtyHandler;
	protected TradePriceQuery mTradePriceEntry;
	/**
	 * Cached quote for the current symbol; clearTradePrice drops it only when its symbol ID
	 * matches the one being cleared.
	 */
	protected QuoteFields mTradePriceItem;

	/**
	 * Pending delayed cost task; cancelCostQuery flags it cancelled and removes it from mHandler
	 * before a new one is posted.
	 */
	protected CostQueryTask mCostTsk;
	/**
	 * Cookie of the latest cost request. onStrResult accepts a result only when its cookie is this
	 * same object, so replacing or nulling it discards older responses.
	 */
	protected Object mQueryCostEntry;
	protected QtyLimitManager mTradeQtyLimitEntry;
	protected String mSelectedCurrencyID;
	/**
	 * Last trade-ID lookup result stored by onOverseaResult, kept even when it carries an error.
	 */
	protected OverseaItemMapResult mTradeIDsResult;

	/**
	 * Info-query service for the current account's TSID, refreshed by each cost or trade-ID
	 * request; onOverseaResult ignores results from any other service instance.
	 */
	protected TradeService mCurrentTsInfoSvc;
	protected NewOrderHandler mNewOrderHandler;

	protected String mLotSize = DEFAULT_LOTSIZE;
	/**
	 * Each dirty flag means the next matching query should actually be sent; a forced query or
	 * resetState sets it, and a successful result clears it.
	 */
	protected boolean isSymbolInfoDataDirty = true;
	protected boolean isTSInfoDirty = true;
	protected boolean isQtyLimitDirty = true;
	protected boolean isTradePriceDataDirty = true;
	protected boolean isCostDirty = true;
	/**
	 * Holding-to-order parameters parked while their symbol goes through trade-ID lookup;
	 * onOverseaResult marks them resolved, passes them back to onAccountChanged and clears this
	 * field.
	 */
	protected TradeParams mTradeHoldingToOrder = null;

	public TradeOrderOverseaController2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		// initData and every listener method dereference mView, so the view is created here,
		// before any of them can run.
		mView = new TradeOrderOverseaView2(mContext);
	}

	@Override
	protected void initData() {
		logger.debug("{}, init", TAG);
		mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
		// A main-looper handler lets cost queries be delayed and coalesced without leaving the UI
		// thread.
		mHandler = new Handler(Looper.getMainLooper());

		mTradeQtyLimitEntry = QtyLimitManager.getInstance();
		// Quantity-limit updates arrive in onEvent with this manager as sender; onPageReset
		// removes the callback again.
		mTradeQtyLimitEntry.addCallback(this);

		initAccountView();

		// When defaults give no initial side, setTabType is skipped, and the presenters and
		// info-group handler remain null until a later setTabType call.
		OrderSide initMultiTabType = TradeDefaults.getInitTabType(mView.getTradeAccount(), ProductType.Oversea);
		logger.debug("{}, init, initMultiTabType={}", TAG, initMultiTabType);
		if (initMultiTabType != null) {
			setTabType(initMultiTabType);
		}

		// Paired with removeStatusCallback in onPageReset, so both registrations are undone
		// together.
		TradeServiceHost.addStatusCallback(this);
	}

	@Override
	public void onPageReset() {
		TradeServiceHost.removeStatusCallback(this);
		mTradeQtyLimitEntry.removeCallback(this);
	}

	protected void initAccountView() {
		logger.debug("{}, initAccount, mView={}", TAG, mView);
		mView.setOnAccountChangeListener(this);
		mView.initAccountView();
	}

	protected void setTabType(OrderSide tabType) {
		this.mTabType = tabType;
		// Each call builds fresh presenters bound to mView, so state kept in the previous
		// presenters is lost when the side is set again.
		mView.setTabType(tabType);
		mView.setSelectStockListener(this);

		mSymbolSelectHandler = new SymbolInfoHandlerV2(mContext, mView);
		mSymbolSelectHandler.resetAndUpdate();
		mQtyHandler = new StockQtyPresenter(mContext, mView, ProductType.Oversea);
		mQtyHandler.refreshQtyLimit();

		mPriceHandler = new LimitPricePresenter(mContext, mView, ProductType.Oversea);
		mPriceHandler.refreshPrice();

		initInfoGroupHandler(tabType);

		// Listeners are attached only after the presenters exist, because the quantity and price
		// presenters are themselves registered as the view's select-click listeners.
		mView.setOnOverseaSelectSymbolClickListener(this);
		mView.setOnLimitPriceClickListener(this);
		mView.setOnQtyChangeListener(this);
		mView.setOnPriceChangeListener(this);
		mView.setFunctionButtonClickListener(this);
		mView.setOnTabTypeChangeListener(this);
		mView.setOnCurrencyChangeListener(this);
		mView.setOnQtySelectClickListener(mQtyHandler);
		mView.setOnPriceSelectClickListener(mPriceHandler);

		mView.resetInputs();
		addView(mView);

		// applyCurrency is a no-op in this class; it is protected, so a subclass may override it
		// to react to the stored currency.
		applyCurrency(mSelectedCurrencyID);
	}

	public void initInfoGroupHandler(OrderSide tabType) {
		mInfoGroupHandler = new TradeOrderOverseaController22(mContext, tabType, mView);
		mInfoGroupHandler.refreshUnitMode();
	}

	@Override
	public AccountType getAccountType() {
		return mView.getAccountType();
	}

	protected void applyCurrency(String currencyID) {
	}

	@Override
	protected void initHandlers() {
	}

	@Override
	public void refresh() {
	}

	@Override
	protected void onVisibilityChanged(boolean visibility) {
		// Becoming visible re-syncs the account and re-issues every query; hiding only drops the
		// price subscription and the order-action state for the current symbol.
		if (visibility) {
			refreshAccountState2();
		} else {
			refreshSymbolState();
		}
	}

	/**
	 * Chooses the account before any query runs. The active account wins. Otherwise, when the
	 * view's account is not a Stock account, the first Sub account is selected or the spinner is
	 * refreshed. When it is a Stock account, onAccountCheckedChanged(false) adopts it without
	 * notifying.
	 */
	private void refreshAccountState2() {
		if (mActiveAccount != null) {
			mView.setSelectedAccount(mActiveAccount);
		} else {
			if (!isAccountMatchType(AccountType.Stock, mView.getTradeAccount())) {
				TradeAccount acc = getAccountByType(AccountType.Sub);
				if (acc != null) {
					mView.setSelectedAccount(acc);
				} else {
					mView.refreshAccountSpinner();
				}
			} else {
				onAccountCheckedChanged(false);
			}
		}

		mTradeQtyLimitEntry.setAccount(mCurrentAccount);

		this.updateBuySellButton();

		// Drops cached quantity data, because limits may differ for the account restored above.
		mQtyHandler.clearCache();

		QtyRuleCenter.setTradeType(ProductType.Oversea);

		// Captured before the queries below, so the trade-ID retry at the end runs only when no
		// symbol was shown on entry.
		boolean hasSymbol = mSymbolData != null;
		if (mSymbolData != null) {
			//取該商品的結算日
			if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
				this.updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Oversea, mTradeType, mSymbolData.tradeID);
			}

			QtyItem qtyItem = mTradeQtyLimitEntry.getQtyLimit(mTradeType);
			StockDetail detail = mSymbolInfo != null ? mSymbolInfo.getStockDetail() : null;
			mQtyHandler.initTrade(ProductType.Oversea, mSymbolData.symbolBaseInfo.getSymbolId(), mTradeType, detail, qtyItem, mLotSize);

			// Re-sends the cached quote state when a quote is cached; otherwise null settle, state
			// and status are passed.
			if (mTradePriceItem != null) {
				forwardOrderAction(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
			} else {
				forwardOrderAction(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
			}

			// Without trade settings, an unusable price in the field triggers onLimitPriceClick,
			// which resets the price and forces a query; a usable price gets a non-forced query
			// that is sent only if price data is still dirty.
			if (!TradeUtil.isTradeSettingEnabled()) {
				if (!mView.isValidPrice(mView.getCurrentPrice())) {
					onLimitPriceClick();
				} else {
					this.queryTradePrice(false);
				}
			} else {
				// With trade settings the field is cleared and the query forced, so the price is
				// chosen again from fresh quote data.
				this.isTradePriceUpdateWithSetting = true;
				clearPriceField();
				this.isTradePriceDataDirty = true;
				setIsUpdatePrice(true);
				this.queryTradePrice(true);
			}

			querySymbolInfo(false);
			this.queryTradeIDs(false);
			// Cost estimates exist only for the buy side; queryCost also checks this itself.
			if (mTabType == OrderSide.B) {
				queryCost(false);
			}
		}

		// A trade-ID lookup still pending from before the controller was hidden is resumed here.
		if (!hasSymbol && mRequestSymbolData != null) {
			this.queryTradeIDs(false);
		}
	}

	private void refreshSymbolState() {
		if (mSymbolData != null) {
			// The symbol is removed from the price query before releaseTradePriceEntry drops the
			// entry, and price data is marked dirty so the next visible refresh queries again.
			clearTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());
			releaseTradePriceEntry();
			isTradePriceDataDirty = true;

			forwardOrderAction(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);

			if (AppConfig.mEnableTDateRef) {
				this.unregisterTDateRef(mCurrentAccount);
			}
		}
	}

	public void openSymbolSearch(Object cookie, OverseaArea area, String symbolID, String tradeID, int priceOpt) {
		showSymbolSearch(cookie, area, symbolID, tradeID, priceOpt);
	}


	private void showSymbolSearch(Object cookie, OverseaArea area, String symbolID, String tradeID, int priceOpt) {
		// Without an area, a symbol ID and a non-empty trade ID, no search is opened.
		if (area == null || symbolID == null || DjHelper.isNullOrEmpty(tradeID)) return;
		String listID = (mSymbolData != null) ? mSymbolData.listID : "";

		// Only the first tradeOnlyList entry is read; any non-zero value sets the flag.
		boolean isTwSpecific = (area.tradeOnlyList.get(0)) != 0;
		OverseaDataParam paramInfo = OverseaDataParams.createParamInfo(area.name, area.exchList, isTwSpecific, symbolID, tradeID, priceOpt);
		LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_SEARCH");
		// The search is dispatched only when exactly one receiver is registered for
		// "TRADE_OPEN_SEARCH"; with zero or several receivers nothing happens. The handler gets
		// this controller as result receiver, so the pick returns through onResultReceived.
		if(receivers.size() == 1) {
			TradeDataHandler handler = (TradeDataHandler) receivers.get(0);
			handler.handleResultWithOptions(this, ProductType.Oversea, this, this, cookie, listID, paramInfo);
		}
	}

	@Override
	public boolean checkInputValid() {
		// Returns true after hiding a visible confirm view, and false when there was none to hide.
		if (mIsConfirmViewVisible) {
			hideConfirmView();
			return true;
		}
		return false;
	}


	@Override
	public void onResultReceived(SymbolQuery data) {
		// Clearing the pending request first makes onSymbolSelected treat the pick as new and
		// start a fresh trade-ID lookup for it.
		mQtyHandler.setResetToDefault(true);
		mRequestSymbolData = null;
		onSymbolSelected(data);
	}

	protected void onSymbolSelected(SymbolQuery data) {
		// A query flagged needClearData only clears the order and never reaches symbol handling.
		if (data != null && data.needClearData) {
			onClearOrder();
			return;
		}

		mPriceHandler.updatePriceLimit();

		// After a disconnect the price limit is refreshed a second time when the field holds a
		// number, then the flag is cleared so this happens once per disconnect.
		if (mIsDisconnect) {
			if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
				mPriceHandler.updatePriceLimit();
			}
			mIsDisconnect = false;
		}
		// resetSymbolView clears mSymbolData and the caches through resetState before either
		// branch below, so neither pass sees the previous symbol.
		resetSymbolView();
		logger.debug("TRACE_OVERSEA_TRADEID, TRACE_SYMBOL_NAME, onSymbolSelected 1, mRequestSymbolData={}, data.symbolBaseInfo={}", mRequestSymbolData, data.symbolBaseInfo);
		// A fully described symbol with no pending request, or a bare trade ID without base info,
		// is first resolved through the trade-ID query; onOverseaResult calls back into this
		// method with the resolved data, and mRequestSymbolData is then set, so the second pass
		// falls through to setSymbolData.
		if ((mRequestSymbolData == null && data != null && data.symbolBaseInfo != null && !(data.symbolBaseInfo instanceof SimpleSymbolInfo))
				|| (data.symbolBaseInfo == null && !DjHelper.isNullOrEmpty(data.tradeID))) {
			mRequestSymbolData = data;
			mSymbolSelectHandler.setSymbolData(mRequestSymbolData);
			mSymbolSelectHandler.updateView();
			queryTradeIDs(true);
			return;
		}
		logger.debug("TRACE_OVERSEA_TRADEID, TRACE_SYMBOL_NAME, onSymbolSelected 2, data.symbolBaseInfo={}", data.symbolBaseInfo);

		// Quote prices may fill the price field only once symbol info is ready; otherwise a later
		// quote will not overwrite the field.
		if (!isSymbolInfoReady(data)) {
			setIsUpdatePrice(false);
		} else {
			setIsUpdatePrice(true);
		}
		setSymbolData(data);
	}


	@Override
	public void onAccountCheckedChanged(boolean notify) {
		TradeAccount selectedAccount = mView.getTradeAccount();
		// Compares by reference, so selecting the same account object again does nothing.
		if (selectedAccount != mCurrentAccount) {
			if (notify) {
				notifyActiveAccount(selectedAccount, false);  //打勾
			}

			mCurrentAccount = selectedAccount;
			setActiveAccount(selectedAccount);   // 選定帳號
			mTradeQtyLimitEntry.setAccount(selectedAccount);
			// Losing the account clears the whole order and skips the symbol refresh.
			if (mCurrentAccount == null) {
				onClearOrder();
				return;
			}
			// With a symbol on screen, the TDate and a forced cost estimate are refreshed.
			// queryTradeIDs only marks trade IDs dirty; it sends a request only if a symbol is
			// still pending lookup.
			if (mSymbolData != null) {
				if (AppConfig.mEnableTDateRef) {
					if (mCurrentAccount != null) {
						this.updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Oversea, mTradeType, mSymbolData.tradeID);
					}
				}
				queryCost(true);
				queryTradeIDs(true);
			}
			updateBuySellButton();
		}
	}

	@Override
	public void setSymbolData(SymbolQuery data) {
		SymbolQuery oldData = mSymbolData;
		super.setSymbolData(data);
		// data and data.symbolBaseInfo are dereferenced here, so callers must pass a symbol with
		// base info.
		logger.debug("TRACE_OVERSEA_TRADEID, TRACE_SYMBOL_NAME, changeSymbolData, symbolName={}", data.symbolBaseInfo.getSymbolName());

		// The trade type is derived before the presenters receive it, since the quantity limit and
		// lot size applied below depend on it.
		mTradeType = getTradeTypeByArea(mView.getSelectArea());
		mQtyHandler.setTradeType(mTradeType, mView.getCurrentQty());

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
		// For example, a lot size of "100" is kept, while null, "" or "-" become DEFAULT_LOTSIZE
		// "1".
		applyLotSize(data != null ? data.lotSize : INVALID_LOTSIZE);

		applyQtyLimit(mTradeType);

		if (AppConfig.mEnableTDateRef && mCurrentAccount != null) {
			this.updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Oversea, mTradeType, mSymbolData.tradeID);
		}

		// Forces the next ready quote to overwrite the price field for the new symbol.
		mIsPriceSelectNeedUpdate = true;
		if (oldData != null) {
			// The old symbol's ID is used, so the previous symbol's price subscription is dropped
			// rather than the new one's.
			clearTradePrice(oldData.symbolBaseInfo.getSymbolId());
		}

		resetFieldsForAction(EventType.CHANGE_PRODUCT);
		querySymbolInfo(true);
		// A symbol whose sub type is not enabled in system status gets preClose as its price
		// instead of waiting for quotes.
		if (!isSymbolEnabled(mSymbolData)) {
			resetPriceView();
		}
	}

	protected void applyQtyLimit(com.garnebex.djcoretrade.data.order.ProductType tradeType) {
		// The QtyItem returned by the manager is changed in place before being passed on. For
		// example, a max of 2000000 becomes 0, a max of -1 becomes 0, and a max of 500 stays 500.
		QtyItem qtyItem = mTradeQtyLimitEntry.getQtyLimit(tradeType);
		if (qtyItem != null) {
			int maxSetQty = Integer.parseInt(MAX_VALID_QTY);
			if (qtyItem.max > maxSetQty || qtyItem.max == SPOT_NO_UPLIMIT_QTY) {
				qtyItem.max = 0;
			}
			mQtyHandler.setQtyLimitItem(qtyItem);
		}
	}

	/**
	 * Returns com.garnebex.djcoretrade.data.order.ProductType.None when the area is missing, has no trade types, or the first code is
	 * unknown.
	 */
	protected com.garnebex.djcoretrade.data.order.ProductType getTradeTypeByArea(OverseaArea area) {
		// Only the first ttList code counts here. getAreaTradeType uses later codes when a
		// symbol's exchange matches a later exchList entry.
		if (area != null && area.ttList != null && area.ttList.size() > 0) {
			com.garnebex.djcoretrade.data.order.ProductType tradeType = com.garnebex.djcoretrade.data.order.ProductType.fromCode(area.ttList.get(0));
			if (tradeType != null) {
				return tradeType;
			}
		}
		return com.garnebex.djcoretrade.data.order.ProductType.None;
	}

	/**
	 * The chosen lot size goes to the quantity presenter, and the unit text shows the lot size
	 * followed by the info group's unit label, such as "100" plus that label.
	 */
	protected void applyLotSize(String lotSizeRaw) {
		if (DjHelper.isNullOrEmpty(lotSizeRaw) || lotSizeRaw.equals(INVALID_LOTSIZE)) {
			mLotSize = DEFAULT_LOTSIZE;
		} else {
			mLotSize = lotSizeRaw;
		}
		mQtyHandler.setLotSize(mLotSize);
		mQtyHandler.setQtyEnabled(false);

		String infoTxt = mInfoGroupHandler.getUnitLabel(Omits.OmitInt, Omits.OmitInt);
		mInfoGroupHandler.setTradeUnitValue(mLotSize + infoTxt);
	}

	protected void clearTradePrice(String symbolID) {
		// When no price entry exists, nothing is removed and a cached item for that symbol is also
		// kept.
		if (mTradePriceEntry != null) {
			mTradePriceEntry.removeSymbols(symbolID);
			if (mTradePriceItem != null && mTradePriceItem.getSymbolId().equals(symbolID)) {
				mTradePriceItem = null;
			}
		}
	}

	protected void updateBuySellButton() {
		logger.debug("{}, checkBuySellButtonState, qty={}, qty.length={}", TAG, mView.getCurrentQty(), mView.getCurrentQty().length());
		// The button is enabled only with an account, a symbol, and non-empty price and quantity
		// text; the tab type is passed in both cases.
		boolean isEnable = (mCurrentAccount != null && mSymbolData != null
				&& !DjHelper.isNullOrEmpty(mView.getCurrentPrice()) && !DjHelper.isNullOrEmpty(mView.getCurrentQty()));

		if (isEnable) {
			mView.updateBuySellButton(true, mTabType);
		} else {
			mView.updateBuySellButton(false, mTabType);
		}
	}

	protected boolean isSymbolEnabled(SymbolQuery mSymbolData) {
		boolean isEnabled = false;
		if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
			// The symbol counts as enabled when the system status flag for its sub type is set; a
			// null symbol or null base info gives false.
			isEnabled = SystemStatus.getInstance().isStatusFlagSet(mSymbolData.symbolBaseInfo.getSubType());
		}
		return isEnabled;
	}


	protected void querySymbolInfo(boolean isForce) {
		logger.debug("TRACE_OVERSEA_TRADEID, querySymbolInfo = " + isForce);
		// Forcing only marks data dirty; requestSymbolInfo still decides whether a request is
		// sent.
		if (isForce) {
			isSymbolInfoDataDirty = true;
		}
		if (isVisible2()) {
			requestSymbolInfo();
		}
	}

	protected void queryCost(boolean isForce) {
		logger.debug("queryCost = " + isForce);
		// On the sell side this returns before touching the dirty flag, so switching sides never
		// leaves a cost request pending.
		if (mTabType != OrderSide.B) return;
		if (isForce) {
			isCostDirty = true;
		}

		if (isVisible2()) {
			// Dropping the old cookie first means an in-flight result from the earlier request no
			// longer matches in onStrResult.
			clearCostQuery();
			startCostQuery(isForce);
		}
	}

	protected void resetInfoGroup() {
		mInfoGroupHandler.clearUnitText();
	}

	private void startCostQuery(boolean isForceReqeust) {
		// Each call cancels the pending task, so rapid edits collapse into one query. For example,
		// typing "1", "10" and "100" within 300 ms of each other sends only the request for 100.
		cancelCostQuery();
		if (canQueryCost()) {
			mCostTsk = new CostQueryTask();
			mHandler.postDelayed(mCostTsk, 300);
		}
	}

	private void cancelCostQuery() {
		if (mCostTsk != null) {
			// Besides removing the queued runnable, the task is flagged so that its run method
			// does nothing even if it still executes.
			mCostTsk.cancel();
			mHandler.removeCallbacks(mCostTsk);
			mCostTsk = null;
			mInfoGroupHandler.setUnitEnabled(false);
		}
	}

	private void runCostQuery() {
		// Re-checks visibility, because the controller may have been hidden during the 300 ms
		// delay.
		if (!isVisible2()) return;
		if (requestCost()) {
			updateCostView();
		} else {
			mInfoGroupHandler.setUnitEnabled(false);
		}
	}

	/**
	 * Requires cost data to be dirty, an account, ready symbol info, non-empty quantity text that
	 * parses as an int, a usable price and the buy side. For example, qty "0" gives false, and qty
	 * "5" with price "12.3" on the buy side gives true.
	 */
	protected boolean canQueryCost() {
		if (isCostDirty && mCurrentAccount != null && isSymbolInfoReady(mSymbolData)) {
			String qtyStr = mView.getCurrentQty();
			if (qtyStr != null && qtyStr.length() > 0) {
				int qty = Integer.parseInt(qtyStr);
				String price = getQueryCosePriceString();
				if (price != null && price.length() > 0 && mTabType == OrderSide.B) {
					if (qty != 0) {
						return true;
					}
				}
			}
		}
		return false;
	}

	protected void clearCostQuery() {
		if (mQueryCostEntry != null) {
			mQueryCostEntry = null;
			mInfoGroupHandler.setUnitEnabled(false);
		}
	}

	protected boolean requestCost() {
		// Repeats the canQueryCost checks because they can change during the delay, and returns
		// true only when a request cookie was created.
		if (isCostDirty && mCurrentAccount != null && isSymbolInfoReady(mSymbolData)) {
			String qtyStr = mView.getCurrentQty();
			if (qtyStr != null && qtyStr.length() > 0) {
				int qty = Integer.parseInt(qtyStr);
				String price = getQueryCosePriceString();

				logger.debug(TAG + ", requestCost qty = " + qty + ", mPrice = " + price);
				if (mTabType == OrderSide.B) {
					// sendCostQuery returns null for a zero quantity or empty price, which makes
					// this method return false.
					mQueryCostEntry = sendCostQuery(mTradeType, qty, price, mSymbolData.symbolBaseInfo.getSymbolId(), mSymbolData.tradeID, mCurrentAccount.getAID());
				}

				if (mQueryCostEntry != null) {
					return true;
				}
			}
		}
		return false;
	}

	private Object sendCostQuery(com.garnebex.djcoretrade.data.order.ProductType tt, int qty, String price, String symbolID, String tradeID, String aid) {
		Object cookie = null;
		if (mCurrentAccount != null && qty != 0 && price != null && price.length() > 0) {
			// The service is looked up again from the account's TSID each time and stored, so a
			// later trade-ID result is compared against the most recent service.
			mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);
			// A fresh Object gives each request a unique identity for matching in onStrResult.
			cookie = new Object();
			// The estimate is always requested for the buy side with a STK_CASH account type,
			// whatever was passed as the price type.
			mCurrentTsInfoSvc.sendOrderWithPrice(tt, aid, symbolID, tradeID, OrderSide.B, com.garnebex.djcoretrade.data.order.AccountType.STK_CASH, qty, price, this, cookie);
		}
		return cookie;
	}

	protected String getQueryCosePriceString() {
		String price = null;
		// Only PriceType.None and LIMIT yield a price for the cost query; any other type returns
		// null, which makes canQueryCost fail.
		if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
			price = mView.getCurrentPrice();
			// An empty field is handled the same way as an unsupported price type.
			if (price.equals("")) {
				price = null;
			}
		}
		return price;
	}


	private void requestSymbolInfo() {
		logger.debug("{}, requestSymbolInfo", TAG);
		// A disabled symbol clears the dirty flag, so no symbol-info request is sent for it.
		if (!isSymbolEnabled(mSymbolData)) {
			isSymbolInfoDataDirty = false;
		}

		if (!isVisible2() || !isSymbolInfoDataDirty || !isSymbolInfoReady(mSymbolData)) return;
		sendSymbolInfoRequest(mSymbolData.symbolBaseInfo.getSymbolId());
	}

	private void sendSymbolInfoRequest(String symbolID) {
		logger.debug("{}, TRACE_OVERSEA_TRADEID, requestSymbolInfo, symbolID={}", TAG, symbolID);

		// The wrapper singleton is fetched lazily on the first request.
		if (mSymbolInfoWrapper == null) {
			mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
		}

		// An empty symbol ID sends nothing, and the dirty flag stays set so a later query retries.
		if (!DjHelper.isNullOrEmpty(symbolID)) {
			mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
		}
	}

	protected void updateTradePriceView() {
		// Nothing is shown until a quote item exists and reports itself ready; the loading
		// indicator and dirty flag are left unchanged until then.
		if (!isVisible2() || mTradePriceItem == null) return;

		if (!mTradePriceItem.mIsReady) {
			return;
		}
		forwardOrderAction(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);

		logger.debug("{}, TRACE_OVERSEA_TRADEID, updateTradePriceItemView 1 = " + mView.getCurrentPrice().length(), TAG);
		// The field is overwritten only when a symbol change, limit-price click or LIMIT type has
		// asked for it. A trading state of -1 resets the price instead, and a blank chosen price
		// falls back to preClose.
		if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
			if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
				//無效現價
				mPriceHandler.resetPrice();
			} else if (hasQuotePrice(mTradePriceItem)) {
				String upLimit = mTradePriceItem.mUpLimit;
				String downLimit = mTradePriceItem.mDownLimit;
				mPriceHandler.setUplimitPrice(upLimit);
				mPriceHandler.setDownlimitPrice(downLimit);

				String price = getTradePriceString(mTabType, mTradePriceItem, isTradePriceUpdateWithSetting);
				if (QuoteFormatUtil.isBlankValue(price)) {
					price = mSymbolData.preClose;
				}

				logger.debug("{}, updateTradePriceItemView, isKeyboardOpened={}", TAG, TradeKeyboardController.isKeyboardOpen());

				// Even with a usable price, getIsUpdatePrice can block the write, for example
				// after keepFields or a holding order that supplied its own price.
				if (!QuoteFormatUtil.isBlankValue(price) && this.getIsUpdatePrice()) {
					mPriceHandler.setCurrentPrice(price);
					mPriceHandler.setResetToDefault(false);
				}
			}
			// Both flags are cleared even when no price was written, so later quote updates do not
			// overwrite user edits until something requests it again.
			mIsPriceUpdate = false;
			mIsPriceSelectNeedUpdate = false;
		}

		mView.setPriceLoading(false);
		isTradePriceDataDirty = false;
	}

	private void updateCostView() {
		// The unit area is enabled in both branches; only a missing cookie also clears the
		// estimate text.
		if (mQueryCostEntry == null) {
			mInfoGroupHandler.clearUnitText();
			mInfoGroupHandler.setUnitEnabled(true);
		} else {
			mInfoGroupHandler.setUnitEnabled(true);
		}
	}

	@Override
	public void onEvent(Object sender, Object data) {
		if(!isVisible2()) return;
		logger.debug("{}, TRACE_OVERSEA_TRADEID, onDataUpdate, param={}, mSymbolData={}", TAG, data, mSymbolData);
		// Two senders reach this method: the trade-price entry, sending a Boolean for settle
		// readiness or a String symbol ID that became ready, and the quantity-limit manager,
		// sending a QtyItem.
		if (mTradePriceEntry == sender) {
			if (data != null) {
				if (data instanceof Boolean) {
					boolean isSymbolSettleReady = (Boolean) data;
					logger.debug("TRACE_OVERSEA_TRADEID, TRACE_PRICE_SETTLE, onDataUpdate, isSymbolSettleReady={}", sender, isSymbolSettleReady);
					// A true readiness flag triggers a non-forced query, which is sent only if
					// price data is still dirty.
					if (isSymbolSettleReady) {
						queryTradePrice(false);
					}
				} else if (data instanceof String) {
					String targetSymbolID = (String) data;
					// Updates for any symbol other than the one on screen are ignored.
					if (mTradePriceEntry.isSymbolIDSettleReady(targetSymbolID) && targetSymbolID.equals(mSymbolData.symbolBaseInfo.getSymbolId())) {
						logger.debug("{}, onDataUpdate, updateTradePriceItemView", TAG);
						mTradePriceItem = mTradePriceEntry.getTradePriceItem(targetSymbolID);
						logger.debug("{}, onDataUpdate, upperLimit={}, downLimit={}", TAG, mTradePriceItem.mUpLimit, mTradePriceItem.mDownLimit);
						updateTradePriceView();
						// A new quote may change the estimate, but this non-forced call sends a
						// query only while cost data is still dirty.
						queryCost(false);
					}
				}
			}
		} else if (mTradeQtyLimitEntry == sender) {
			QtyItem result = (QtyItem) data;
			com.garnebex.djcoretrade.data.order.ProductType resultTT = com.garnebex.djcoretrade.data.order.ProductType.fromCode(result.tt);
			// Limits for other trade types are ignored; a match re-applies the limit through the
			// same ceiling logic.
			if (mTradeType == resultTT) {
				applyQtyLimit(mTradeType);
			}
		}
	}

	@Override
	public void onEventWithData(Object sender, String errorCode, String errorMsg) {
		if(!isVisible2()) return;
		if (mTradePriceEntry == sender) {
			logger.error("onDataError errCode = {}, errorMsg = {}", errorCode, errorMsg);
		}
	}

	protected void queryTradePrice(boolean isForce) {
		logger.debug("{}, TRACE_OVERSEA_TRADEID, queryTradePrice, isForce={}, isVisible()={}", TAG, isForce, isVisible2());
		// Forcing marks price data dirty even while hidden, so the next visible refresh reloads
		// it.
		if (isForce) {
			this.isTradePriceDataDirty = true;
			this.mIsPriceSelectNeedUpdate = true;
		}
		if (!isVisible2()) {
			return;
		}
		requestTradePrice();
	}

	protected void resetPriceView() {
		// preClose is written only when updates are allowed. All price flags are cleared so a
		// stale quote cannot overwrite the field afterwards.
		if (this.getIsUpdatePrice()) {
			mPriceHandler.setCurrentPrice(mSymbolData.preClose);
			mPriceHandler.setResetToDefault(false);
		}
		isTradePriceDataDirty = false;
		mIsPriceSelectNeedUpdate = false;
		mIsPriceUpdate = false;
		mView.setPriceLoading(false);
	}

	private void requestTradePrice() {
		logger.debug("{}, TRACE_OVERSEA_TRADEID, reqeustTradePrice, isTradePriceDataDirty={}, mCurrentAccount={}, mSymbolData={}", TAG, isTradePriceDataDirty, mCurrentAccount, mSymbolData);
		// For a disabled symbol, preClose is shown instead of subscribing to quotes.
		if (!isSymbolEnabled(mSymbolData)) {
			resetPriceView();
			return;
		}

		// Sends nothing unless price data is dirty, symbol info is ready and the symbol-info
		// result is OK.
		if (!isTradePriceDataDirty || !isSymbolInfoReady(mSymbolData) || !isResultOk(mSymbolInfo)) return;
		ensureTradePriceEntry();
		// The symbol is queried and its cached item read at once only when its settle data is
		// ready. Otherwise onEvent calls back here when readiness arrives.
		if (mTradePriceEntry.isSymbolIDSettleReady(mSymbolInfo.getSymbolId())) {
			// The loading indicator is shown only for a null or None price type.
			if (mPriceType == null || mPriceType == PriceType.None) {
				mView.setPriceLoading(true);
			}
			logger.debug("{}, TRACE_OVERSEA_TRADEID, reqeustTradePrice", TAG);
			mTradePriceEntry.querySymbols(mSymbolInfo.getSymbolId());
			mTradePriceItem = mTradePriceEntry.getTradePriceItem(mSymbolInfo.getSymbolId());
			updateTradePriceView();
		}
	}

	protected void queryTradeIDs(boolean isForceReqeust) {
		// A forced request only marks trade IDs dirty; the request itself still needs visibility,
		// a pending symbol and an account.
		if (isForceReqeust) {
			isTSInfoDirty = true;
		}

		if (!isVisible2()) return;
		requestTradeIDs();
	}

	private void requestTradeIDs() {
		if (isVisible2() && isTSInfoDirty) {
			if (mRequestSymbolData == null || mCurrentAccount == null) {
				return;
			}

			// Each list holds at most one entry, and either may be empty when the pending symbol
			// lacks a symbol ID or a trade ID.
			List<String> symbolIDList = new ArrayList<String>();
			if (mRequestSymbolData.symbolBaseInfo != null && !DjHelper.isNullOrEmpty(mRequestSymbolData.symbolBaseInfo.getSymbolId())) {
				symbolIDList.add(mRequestSymbolData.symbolBaseInfo.getSymbolId());
				logger.debug("TRACE_OVERSEA_TRADEID, requestTradeIDs, mRequestSymbolData.symbolBaseInfo.getSymbolID()={}", mRequestSymbolData.symbolBaseInfo.getSymbolId());
			}

			List<String> tradeIDList = new ArrayList<String>();
			if (!DjHelper.isNullOrEmpty(mRequestSymbolData.tradeID)) {
				tradeIDList.add(mRequestSymbolData.tradeID);
				logger.debug("TRACE_OVERSEA_TRADEID, requestTradeIDs, mRequestSymbolData.tradeID={}", mRequestSymbolData.tradeID);
			}

			// The service is stored so that onOverseaResult accepts only its result; the cookie is
			// not kept, so results are matched by service, not by cookie.
			mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);
			Object cookie = new Object();
			mCurrentTsInfoSvc.requestSymbolList(symbolIDList, tradeIDList, this, cookie);
		}
	}

	@Override
	public void onSymbolInfoReady(String symbolID, SymbolInfoCallback sender, TradeSymbolInfo info) {
		if(!isVisible2()) return;
		// Responses for a symbol other than the current one are ignored.
		if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolID)) {
			mSymbolInfo = info;
			mQtyHandler.setSymbolInfo(mSymbolInfo.getStockDetail());
			mPriceHandler.setSuperSymbolInfo(mSymbolInfo);
			isSymbolInfoDataDirty = false;
			updateBuySellButton();
			// Price requests require symbol info, so a forced price query follows as soon as the
			// info arrives.
			queryTradePrice(true);
			logger.debug("onSymbolInfoReady " + mSymbolInfo.getSymbolId() + ", sp =" + mSymbolInfo.getSp() + ", dp=" + mSymbolInfo.getDp() + ", mLotSize=" + mLotSize);
		}
	}

	@Override
	public void onSymbolInfoError(String symbolID, String errorCode, String errorMsg) {
		// Nothing is recorded on error; the dirty flag stays set, so the next querySymbolInfo call
		// retries.
		if (!isVisible2()) {
			return;
		}
	}

	@Override
	public void onQtyChanged() {
		// An emptied quantity clears the estimate text; any other text forces a new cost query,
		// which canQueryCost then checks.
		if (mView.getCurrentQty() != null && mView.getCurrentQty().length() == 0) {
			this.resetInfoGroup();
		} else {
			queryCost(true);
		}
		updateBuySellButton();
	}


	@Override
	public void onPriceTypeChanged(PriceType type) {
		logger.debug("{}, onPriceChanged, changeType={}", TAG, type);
		// None and LIMIT are always applied. Other types act only when they differ from the
		// current one, by re-sending the field's price and forcing a cost query. LIMIT only asks
		// the next quote to fill the price field and does not query cost here.
		if (type != null) {
			if (type == PriceType.None) {
				mPriceType = type;
				mPriceHandler.setResetToDefault(false);
				queryCost(true);
			} else if (type == PriceType.LIMIT) {
				mPriceType = type;
				mIsPriceUpdate = true;
			} else if (mPriceType != type) {    //正常的情形
				mPriceType = type;
				mPriceHandler.setCurrentPrice(mView.getCurrentPrice());
				queryCost(true);
			}
		} else {
			// A null type also stops pending quote updates from writing the price, and clears the
			// estimate text.
			mPriceType = type;
			mIsPriceUpdate = false;
			this.resetInfoGroup();
		}
		updateBuySellButton();
	}

	@Override
	public void onSymbolSelected(Object cookie, OverseaArea area, String symbolID, String tradeID, int priceOpt) {
		// Called when the view's symbol selector is clicked; the search result comes back through
		// onResultReceived.
		this.applyIgnoreMatchCount(true);
		openSymbolSearch(cookie, area, symbolID, tradeID, priceOpt);
	}


	@Override
	public void onCurrencyChanged(String newCurrencyID) {
		// Compares by reference and only stores the ID; applyCurrency is not called from here.
		if (mSelectedCurrencyID != newCurrencyID) {
			mSelectedCurrencyID = newCurrencyID;
		}
	}

	@Override
	public void onTabTypeSelected(OrderSide tabType) {
		logger.debug("{}, onTabTypeChanged, tabType={}, mTabType={}", TAG, tabType, mTabType);
		// mTabType is set before queryCost, so switching to sell makes queryCost return at once,
		// while switching to buy forces a new estimate.
		if (tabType != mTabType) {
			logger.debug("{}, onTabTypeChanged, tabType={}", TAG, tabType);
			mTabType = tabType;

			queryCost(true);
			mInfoGroupHandler.setTabType(mTabType);
			mInfoGroupHandler.updateButtons();
			updateBuySellButton();
		}
	}

	@Override
	public void onClearOrder() {
		// The price subscription is removed first, because resetState nulls mSymbolData and the
		// symbol ID would no longer be available.
		if (mSymbolData != null) {
			clearTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());
		}
		resetState();
		setIsUpdatePrice(true);
		// A null price type later makes getQueryCosePriceString return null, so no cost estimate
		// is sent until a type is chosen.
		mPriceType = null;

		mView.disableLimitAndFivePrice();
		mView.setPriceLoading(false);
		resetFieldsForAction(EventType.ON_CLEAR);
	}

	protected void resetSymbolView() {
		resetState();
		mView.disableLimitAndFivePrice();
		mSymbolSelectHandler.resetAndUpdate();
		mQtyHandler.resetQty();
		mInfoGroupHandler.refresh();
	}

	protected void resetState() {
		// Each cleanup step below reads mSymbolData or the current account, so all of them run
		// before the fields are nulled.
		mView.updateAccountInfo();
		if (AppConfig.mEnableTDateRef) {
			this.unregisterTDateRef(mCurrentAccount);
		}
		releaseTradePriceEntry();
		cancelCostQuery();
		if (mSymbolData != null) {
			forwardOrderAction(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
		}

		mSymbolData = null;
		// mLotSize becomes null rather than DEFAULT_LOTSIZE until the next applyLotSize call.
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
		// Every dirty flag is set, so each query runs fresh for the next symbol.
		isSymbolInfoDataDirty = true;
		isTSInfoDirty = true;
		isQtyLimitDirty = true;
		isTradePriceDataDirty = true;
		isCostDirty = true;
		mIsSendOrderNew = false;
	}


	private com.garnebex.djcoretrade.data.order2.OrderEntry buildOrder(OrderSide buySell) {
		// Returns null without an account or a symbol, with empty quantity text, or with a None
		// type and an empty price.
		if (mCurrentAccount == null || mSymbolData == null || mView.getCurrentQty().equals("") || (mPriceType == PriceType.None && mView.getCurrentPrice().equals(""))) return null;

		com.garnebex.djcoretrade.data.order2.OrderEntry order = new com.garnebex.djcoretrade.data.order2.OrderEntry();
		order.aid = mCurrentAccount.getAID();
		// Uses the symbol ID when present, otherwise the trade ID.
		order.symbol = !DjHelper.isNullOrEmpty(mSymbolData.symbolBaseInfo.getSymbolId()) ? mSymbolData.symbolBaseInfo.getSymbolId() : mSymbolData.tradeID;
		order.bs = buySell;
		order.bs1 = buySell;
		// This override ignores the lot-size and symbol-info arguments and only copies a non-empty
		// trade ID.
		applyTradeId(order, (PairLotSizeResult) null, (TradeSymbolInfo) null);

		order.pt = PriceType.None;
		// Price and quantity are converted from the view's text; for example, "12.5" and "100"
		// become 12.5 and 100.
		order.price = Double.parseDouble(mView.getCurrentPrice());
		order.ot = com.garnebex.djcoretrade.data.order.AccountType.STOCK;
		order.qtyOriginal = Integer.parseInt(mView.getCurrentQty());
		order.tt = this.getAreaTradeType(mSymbolData.symbolBaseInfo.getSymbolId());

		// The TDate's order date and number are copied only when TDate checking applies; otherwise
		// the session is left as an empty string.
		if (isCheckTDate()) {
			order.tdate = mTDate.getOrderDate();
			order.session = mTDate.getOrderNo();
		} else {
			order.session = "";
		}
		return order;
	}

	private com.garnebex.djcoretrade.data.order.ProductType getAreaTradeType(String symbolID) {
		// Matches the symbol's exchange to a position in the area's exchList and reads ttList at
		// that same position. For example, when the exchange equals the second exchList entry, the
		// second ttList code is used. With no match, the first ttList code is used.
		Exchange exch = SymbolId.parseExchange(symbolID, false);
		OverseaArea area = mView.getSelectArea();
		if (area != null && area.exchList.size() > 0 && exch != null) {
			for (int i = 0; i < area.exchList.size(); i++) {
				int exchListID = area.exchList.get(i);

				int exchID = exch.getId();
				if (exchID == exchListID) {
					// A match whose position lies beyond ttList skips to later entries and then to
					// the first-code fallback.
					if (i < area.ttList.size()) {
						return com.garnebex.djcoretrade.data.order.ProductType.fromCode(area.ttList.get(i));
					}
				}
			}
		} else {
			logger.error("getAreaTTWithSymbolID, area={}, exchID={}", area, exch);
		}
		return getTradeTypeByArea(mView.getSelectArea());
	}

	private void validateAndSubmit(final OrderSide buySell) {
		final com.garnebex.djcoretrade.data.order.ProductType tt = getAreaTradeType(mSymbolData.symbolBaseInfo.getSymbolId());
		// An unresolved trade type aborts silently, without a message.
		if (tt == com.garnebex.djcoretrade.data.order.ProductType.None) return;

		if (!isOrderTypeValid(ProductType.Oversea, null, mTradeIDResult, mSymbolData)) {
			MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_info), true);
			return;
		}

		// A TDate lookup is attempted here; if mTDate is still null afterwards and TDate checking
		// applies, the error below is shown.
		if (mTDate == null && mCurrentAccount != null) {
			this.updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Oversea, tt, mSymbolData.tradeID);
		}

		if (isCheckTDate() && mTDate == null) {
			MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_tdate), true);
			return;
		}

		// Without a trade ID the user may still confirm and continue to the quantity check.
		if (mSymbolData != null && !DjHelper.isNullOrEmpty(mSymbolData.tradeID)) {
			validateQty(buySell);
		} else {
			MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true)
					.setTitle(FullScreenHelper.getActivity().getString(AppResources.StringIds.app_name))
					.setType(MessageBox.MessageType.MB_YESNO)
					.setMessage(getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_trade_id), 17)
					.setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
					.setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
					.buildAndShow().setResultCallback(new MessageBox.ResultCallback() {
						@Override
						public void onResult(MessageBox.DialogResult result, Object arg) {
							if (result == MessageBox.DialogResult.IDYES) {
								validateQty(buySell);
							}
						}
					});
		}
	}

	private void validateQty(final OrderSide buySell) {
		// The lot size, trade type and the presenter's min and max texts decide among three
		// outcomes: continue, ask the user, or reject.
		QtyCheckResult qtyResult = OrderValidator.validateQuantityRange(mContext, mCurrentAccount, mSymbolData.lotSize, getAreaTradeType(mSymbolData.symbolBaseInfo.getSymbolId()), mView.getCurrentQty(),
				mQtyHandler.getMinQtyText(), mQtyHandler.getMaxQtyText());
		logger.debug("{}, handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}", TAG, qtyResult.result, qtyResult.msg);
		if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {
			// 數量合法,進行下一步
			checkPriceAndSubmit(buySell);
		} else if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_INVALID_CONTINUE) {
			// 數量不合法,但是可以進行下一步
			MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
					.setType(MessageBox.MessageType.MB_YESNO)
					.setMessage(qtyResult.msg, 17)
					.setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
					.setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
					.buildAndShow().setResultCallback(new MessageBox.ResultCallback() {
						@Override
						public void onResult(MessageBox.DialogResult result, Object arg) {
							if (result == MessageBox.DialogResult.IDYES) {
								checkPriceAndSubmit(buySell);
							}
						}
					});
		} else {
			// 數量不合法
			mView.clearQtyInput();
			MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), qtyResult.msg, false);
		}
	}

	private void checkPriceAndSubmit(final OrderSide buySell) {
		QtyCheckResult priceResult;
		logger.debug("{}, checkPrice, mSymbolInfo={}, mPriceType={}, mTDate={}, uplimit={}, downlimit={}", TAG, mSymbolInfo, mPriceType, mTDate, mPriceHandler.getUplimitPrice(), mPriceHandler.getDownlimitPrice());
		// True when TDate checking is off, or when it is on and the TDate's order type is
		// PreOrder; with checking on and any other order type, or no TDate, it is false.
		boolean isPriceValid = !isCheckTDate() || (isCheckTDate() && mTDate != null && mTDate.getOrderType() == OrderType.PreOrder);
		priceResult = OrderValidator.validatePrice(mContext, mSymbolInfo, ProductType.Oversea, null, mPriceType, isPriceValid,
				mView.getCurrentPrice(), mPriceHandler.getUplimitPrice(), mPriceHandler.getDownlimitPrice());
		logger.debug("{}, checkPrice, priceResult.result={}, priceResult.msg={}", TAG, priceResult.result, priceResult.msg);

		if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {
			// buildOrder may return null, and in that case the click ends without any message.
			mOrderObj = buildOrder(buySell);
			// 通過所有檢查, 準備下單
			if (mOrderObj != null) {
				// With the confirm view enabled, the order is held in mOrderObj until onSendOrder;
				// otherwise it is placed at once.
				if (mIsConfirmViewEnable) {
					showConfirmView(buySell);
				} else {
					sendOrderEntry(mOrderObj);
				}
			}
		} else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
			// 價格不合法
			MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false)
					.setType(MessageBox.MessageType.MB_YESNO)
					.setMessage(priceResult.msg, 17)
					.setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm)
					.setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel)
					.buildAndShow().setResultCallback(new MessageBox.ResultCallback() {
						@Override
						public void onResult(MessageBox.DialogResult result, Object arg) {
							if (result == MessageBox.DialogResult.IDYES) {
								// Same build-and-send path as the valid case, reached only after
								// the user accepts the price warning.
								mOrderObj = buildOrder(buySell);
								// 通過所有檢查, 準備下單
								if (mOrderObj != null) {
									if (mIsConfirmViewEnable) {
										showConfirmView(buySell);
									} else {
										sendOrderEntry(mOrderObj);
									}
								}
							}
						}
					});
		} else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID) {
			// 價格不合法
			MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), priceResult.msg, false);
		}
	}

	@Override
	public void onBuyOrder() {
		validateAndSubmit(OrderSide.B);
	}

	@Override
	public void onSellOrder() {
		validateAndSubmit(OrderSide.S);
	}


	private void showConfirmView(OrderSide orderSide) {
		// The display entry built here is separate from mOrderObj, which stays the order that will
		// actually be sent.
		mIsConfirmViewVisible = true;
		if (mConfirmView == null) {
			mConfirmView = new TradeOrderConfirmView(getContext());
			mConfirmView.setOnConfirmViewActionListener(this);
		}
		if (mCurrentAccount == null || mSymbolData == null) return;
		OrderEntry orderData = new OrderEntry();
		orderData.bs = orderSide;
		orderData.aid = mCurrentAccount.getDisplayAID();
		orderData.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
		orderData.tradeId1 = mSymbolData.tradeID;
		orderData.dispSymbolPair = Pair2.of(TradeUtil.getParentCode(mSymbolData.symbolBaseInfo.getSymbolId(), mSymbolData.tradeID), mSymbolData.symbolBaseInfo.getSymbolName());
		orderData.tradeType = ProductType.Oversea;
		orderData.tt = getAreaTradeType(mSymbolData.symbolBaseInfo.getSymbolId());
		orderData.pt = mPriceType;
		orderData.currencyCode = mSymbolData.currencyCode;
		orderData.qty = mView.getCurrentQty();
		// The price is shown only for None and LIMIT types, matching the types that
		// getQueryCosePriceString accepts.
		if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
			orderData.price = mView.getCurrentPrice();
		}
		mConfirmView.setAccount(mCurrentAccount);
		mConfirmView.setTradeType(ProductType.Oversea);
		mConfirmView.setOrderConfirmData(orderData);
		mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.OVERSEA);
		if (isCheckTDate()) {
			mConfirmView.setTDate(mTDate);
		} else {
			mConfirmView.setTDate(null);
		}
		mConfirmView.setIsNeedTDate(isCheckTDate());
		mConfirmView.setIsNonLotSize(this.mQtyHandler.isNonLotSize());
		mConfirmView.populate();
		// The confirm view is attached only when exactly one full-screen receiver is registered.
		LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
		if (list.size() == 1) {
			ViewAttachListener listener = (ViewAttachListener) list.get(0);
			listener.onAttach2(mConfirmView);
		}
	}

	//////////////////////Dialog - 確認單
	@Override
	public void onDismiss() {
		hideConfirmView();
	}

	private void hideConfirmView() {
		mIsConfirmViewVisible = false;
		// Detaching also needs exactly one full-screen receiver; the view is reset in either case.
		LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
		if (list.size() == 1) {
			ViewAttachListener listener = (ViewAttachListener) list.get(0);
			listener.onDetach2(mConfirmView);
		}
		mConfirmView.reset();
	}

	@Override
	public void onCancelOrder() {
		// Only an order handler already created by sendOrderEntry can be cancelled.
		if (mNewOrderHandler != null) {
			mNewOrderHandler.cancel();
		}
	}

	@Override
	public void onQuery() {
		hideConfirmView();
		openTradeOrder();
	}

	@Override
	public void onSendOrder(OrderSide orderSide) {
		// mOrderObj is set in checkPriceAndSubmit, so a null value means no validated order is
		// waiting.
		if (mOrderObj == null) return;
		notifyActiveAccount(mCurrentAccount, true);  //打勾謹慎下單選項
		sendOrderAfterCert();
	}

	@Override
	protected void sendOrderAfterCert() {
		// The confirm view always learns the outcome, but the sending state is shown only when
		// placement started.
		mIsSendOrderNew = sendOrderEntry(mOrderObj);
		if (mIsSendOrderNew) {
			mConfirmView.showSending();
		}

		mConfirmView.setIsSendOrder(mIsSendOrderNew);
	}

	@Override
	protected void clearFields(List<TradeFieldId> fields) {
		// Each listed field is reset on its own; unknown field IDs are skipped.
		if (fields != null && fields.size() > 0) {
			for (TradeFieldId fieldType : fields) {
				if (fieldType == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
					if (mSymbolData != null) {
						// The price subscription is removed before resetState nulls the symbol.
						clearTradePrice(mSymbolData.symbolBaseInfo.getSymbolId());
					}
					resetState();
					mInfoGroupHandler.refresh();
					mView.disableLimitAndFivePrice();
					mSymbolSelectHandler.resetAndUpdate();
				} else if (fieldType == TradeFieldId.FIELD_ID_QTY) {
					// With a symbol, the quantity UI is refreshed rather than cleared.
					if (mSymbolData != null) {
						mQtyHandler.updateQtyUI();
					} else {
						mQtyHandler.resetQty();
					}
				} else if (fieldType == TradeFieldId.FIELD_ID_PRICE) {
					// Quotes may overwrite the price again; with a symbol the price is reset,
					// without one only the limits are refreshed.
					setIsUpdatePrice(true);
					mPriceType = null;

					mView.setPriceLoading(false);
					if (mSymbolData != null) {
						mPriceHandler.resetPrice();
					} else {
						mPriceHandler.updatePriceLimit();
					}
				} else if (fieldType == TradeFieldId.FIELD_ID_INFO) {
					mInfoGroupHandler.refresh();
				}
			}
		}
	}

	@Override
	protected void setFieldsDefault(List<TradeFieldId> fields) {
		if (fields != null && fields.size() > 0) {
			for (TradeFieldId fieldType : fields) {
				if (fieldType == TradeFieldId.FIELD_ID_QTY) {
					if (mSymbolData != null) {
					}
				} else if (fieldType == TradeFieldId.FIELD_ID_PRICE) {
					if (mSymbolData != null) {
					}
				}
			}
		}
	}

	@Override
	protected void keepFields(List<TradeFieldId> fields) {
		// Only a kept price has an effect: it stops incoming quotes from overwriting the field.
		if (fields != null && fields.size() > 0) {
			for (TradeFieldId fieldType : fields) {
				if (fieldType == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
				} else if (fieldType == TradeFieldId.FIELD_ID_QTY) {
				} else if (fieldType == TradeFieldId.FIELD_ID_PRICE) {
					setIsUpdatePrice(false);
				}
			}
		}
	}

	@Override
	protected void applyTradeId(com.garnebex.djcoretrade.data.order2.OrderEntry order, PairLotSizeResult lotSize, TradeSymbolInfo mSymbolInfo) {
		// Reads mSymbolData, so this requires a selected symbol.
		if (!DjHelper.isNullOrEmpty(mSymbolData.tradeID)) {
			order.tradeID = mSymbolData.tradeID;
		}
	}

	private boolean sendOrderEntry(com.garnebex.djcoretrade.data.order2.OrderEntry orderData) {
		boolean isSuccess = false;
		// Nothing is sent while hidden or without an account, and false is returned.
		if (!isVisible2() || mCurrentAccount == null) {
			return false;
		}
		applyTradeId(orderData, (PairLotSizeResult) null, (TradeSymbolInfo) null);
		mNewOrderHandler = new NewOrderHandler(orderData, mCurrentAccount, this.isCheckTDate(), this);
		// The confirm view receives order results only when it is enabled and already created.
		if (mIsConfirmViewEnable && mConfirmView != null) {
			mNewOrderHandler.setResultListener(mConfirmView);
		}
		// placeOrder's result decides both the field reset below and what the confirm view is
		// told.
		isSuccess = mNewOrderHandler.placeOrder();

		if (isSuccess) {
			this.resetFieldsForAction(EventType.SEND_ORDER);
			// mConfirmView is non-null only after showConfirmView has run once.
			if (mConfirmView != null) {
				mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
			}
		}

		return isSuccess;
	}

	@Override
	public void onStrResult(TradeService service, StrResult result, Object cookie) {
		if(!isVisible2()) return;
		// Only the latest cost request's result is used, matched by cookie identity.
		if (cookie == mQueryCostEntry) {
			if (result == null) {
				return;
			}
			// An error is only logged. A "-" value is shown as is, and any other value gets the
			// account's currency name appended. Each case clears the dirty flag, so no new
			// estimate is sent until something forces it.
			if (result.error != null) {
				logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}", result.error.getName() + "(" + result.error.getCode() + ")");
			} else if (!result.strResult.equals("-")) {
				mInfoGroupHandler.setUnitText(result.strResult + getAccountCurrency(mCurrentAccount, mSymbolData.currencyCode));
			} else {
				mInfoGroupHandler.setUnitText(result.strResult);
			}
			logger.debug("{}, onCalcResult, strResult={}", TAG, result);
			mInfoGroupHandler.setUnitEnabled(false);
			isCostDirty = false;
		}
	}

	private String getAccountCurrency(TradeAccount account, String currencyCode) {
		// Falls back to an empty suffix when there is no account or no resolved name.
		if (account != null) {
			String currency = TradeUtil.resolveBrokerName(account.getTSID(), currencyCode);
			if (currency != null) {
				return currency;
			}
		}
		return "";
	}

	@Override
	public void onLotSizeResult(TradeService service, PairLotSizeResult result) {
	}

	@Override
	public void onInfoResult(TradeService service, MarginInfoResult result) {
	}

	@Override
	public void onQueryResult(Object cookie, Object resultObj) {
		// Results are used only with a symbol that has a trade ID, and only TDate-reference
		// results matched by cookie; unlike most callbacks, visibility is not checked.
		if (mSymbolData == null || DjHelper.isNullOrEmpty(mSymbolData.tradeID)) return;
		QueryResult result = (QueryResult) resultObj;

		if (result.cookie == mQueryDateRefEntry) {
			handleTDateRefResult(result, mSymbolData.tradeID);
		}
	}

	@Override
	protected void notifyTDateRefDataReady(String resultTT, String tradeID, TradeOrder tDateRecord) {
		// The trade ID is compared ignoring case, so "ab1" and "AB1" match; records for other
		// trade IDs are dropped.
		if (mSymbolData != null && !DjHelper.isNullOrEmpty(mSymbolData.tradeID) && (mSymbolData.tradeID.compareToIgnoreCase(tradeID) == 0)) {
			logger.debug("TRACE_TDATE_REF, notifyTDateRefDataReady, tradeID={}, tDateRecord={}", tradeID, tDateRecord);
			this.mTDate = tDateRecord;
		}
	}

	@Override
	public void onAccountReady() {
	}

	@Override
	public void onAccountMissing() {
	}

	@Override
	public void onOverseaResult(TradeService service, OverseaItemMapResult result) {
		if (!isVisible2()) return;

		// Results from any service other than the one stored by the latest request are ignored.
		if (service == mCurrentTsInfoSvc) {
			logger.debug("TRACE_OVERSEA_TRADEID, onTradeIDsResult, result={}, mRequestSymbolData={}", result, mRequestSymbolData);
			if (result != null && mRequestSymbolData != null) {
				mTradeIDsResult = result;
				if (mTradeIDsResult.error != null) {
					logger.error("TRACE_OVERSEA_TRADEID, {}, onTradeIDsResult, error={}({})", TAG, mTradeIDsResult.error.getName(), mTradeIDsResult.error.getCode());
				} else {
					boolean isTradeIdsReady = false;
					String symbolID = "";
					if (mRequestSymbolData.symbolBaseInfo != null) {
						symbolID = mRequestSymbolData.symbolBaseInfo.getSymbolId();
					}
					String tradeID = mRequestSymbolData.tradeID;
					String listID = mRequestSymbolData.listID;

					OverseaItem overseaItem = null;
					// A match under the symbol ID wins, and the trade ID is tried only when there
					// is none. On an error or no match the pending symbol and dirty flag stay set,
					// so the next queryTradeIDs call retries.
					if (!DjHelper.isNullOrEmpty(symbolID) && mTradeIDsResult.mOverseaItemMap.containsKey(symbolID)) {
						overseaItem = mTradeIDsResult.mOverseaItemMap.get(symbolID);
						isTradeIdsReady = true;
					} else if (!DjHelper.isNullOrEmpty(tradeID) && mTradeIDsResult.mOverseaItemMap.containsKey(tradeID)) {
						overseaItem = mTradeIDsResult.mOverseaItemMap.get(tradeID);
						isTradeIdsReady = true;
					}
					logger.debug("TRACE_OVERSEA_TRADEID, onTradeIDsResult, isTradeIdsReady={}", isTradeIdsReady);
					if (isTradeIdsReady) {
						SymbolQuery data = TradeUtil.buildQuoteInfoWithTrade(mRequestSymbolData.symbolBaseInfo, overseaItem, listID);

						logger.debug("TRACE_OVERSEA_TRADEID, TRACE_SYMBOL_NAME, onTradeIDsResult, symbolBaseInfo={}", data.symbolBaseInfo);
						// Marking the holding as resolved sends onAccountChanged down its full
						// path instead of back into another lookup.
						if (mTradeHoldingToOrder != null) {
							mTradeHoldingToOrder.mSymbolData = data;
							mTradeHoldingToOrder.mIsQueryTradeID = true;
							this.onAccountChanged(mCurrentAccount, mTradeHoldingToOrder);
							mTradeHoldingToOrder = null;
						} else {
							// mRequestSymbolData is still set during this call and is cleared only
							// after it returns.
							onSymbolSelected(data);
						}
						mRequestSymbolData = null;
						isTSInfoDirty = false;
					}
				}
			}
		}
	}


	@Override
	public void onLimitPriceClick() {
		// Resets the price, lets the next quote fill it using the plain rule instead of trade
		// settings, and forces a price query.
		mPriceHandler.resetPrice();
		mIsPriceSelectNeedUpdate = true;
		isTradePriceUpdateWithSetting = false;
		this.setIsUpdatePrice(true);
		queryTradePrice(true);
	}

	@Override
	public void onError(Object cookie, NamedItem error) {

	}

	@Override
	public void onAccountChanged(TradeAccount account, TradeParams holdingToOrder) {
		// Any parked holding is dropped first; a missing account, holding or symbol ends the call
		// there.
		mTradeHoldingToOrder = null;
		if (mCurrentAccount == null || holdingToOrder == null || holdingToOrder.mSymbolData == null) return;

		// First pass: the holding is parked and the symbol resolved. When that goes through the
		// trade-ID lookup, onOverseaResult calls back here with mIsQueryTradeID set.
		if (!holdingToOrder.mIsQueryTradeID) {
			mTradeHoldingToOrder = holdingToOrder;
			mRequestSymbolData = null;
			onSymbolSelected(holdingToOrder.mSymbolData);
			return;
		}

		// The area is chosen by the symbol's exchange when it parses, otherwise by the account's
		// TSID and the holding's mTT.
		Exchange exch = SymbolId.parseExchange(holdingToOrder.mSymbolData.symbolBaseInfo.getSymbolId(), false);
		if (exch != null) {
			mView.selectSymbolByIndex(mCurrentAccount.getTSID(), exch.getId());
		} else {
			mView.selectSymbol(mCurrentAccount.getTSID(), TradeUtil.findOverseaArea(mCurrentAccount.getTSID(), holdingToOrder.mTT));
		}

		boolean useDefaultPrice = true;
		// A non-blank holding price stops quotes from overwriting the field, and it is written
		// after setSymbolData below.
		if (!isBlank(holdingToOrder.mPrice)) {
			setIsUpdatePrice(false);
			useDefaultPrice = false;
		} else {
			setIsUpdatePrice(true);
			useDefaultPrice = true;
		}

		if (!DjHelper.isNullOrEmpty(holdingToOrder.mListID) && holdingToOrder.mSymbolData != null) {
			holdingToOrder.mSymbolData.listID = holdingToOrder.mListID;
		}

		// An empty holding quantity lets the presenter fall back to its default quantity.
		if (DjHelper.isNullOrEmpty(holdingToOrder.mQty)) {
			mQtyHandler.setResetToDefault(true);
		} else {
			mQtyHandler.setResetToDefault(false);
		}

		setSymbolData(holdingToOrder.mSymbolData);
		//數量
		if (!DjHelper.isNullOrEmpty(holdingToOrder.mQty) && TradeUtil.isPositiveNumber(holdingToOrder.mLotSize)) {
			holdingToOrder.mQty = mQtyHandler.translateText(holdingToOrder.mQty);
		}


		// Written after setSymbolData, which runs resetFieldsForAction for the product change.
		if (!useDefaultPrice) {
			mView.setPriceValue(holdingToOrder.mPrice);
			mPriceHandler.setResetToDefault(false);
		}
		mView.applyQuote(holdingToOrder);
	}

	private void ensureTradePriceEntry() {
		// The singleton is fetched and this controller registered once per acquisition;
		// releaseTradePriceEntry undoes both.
		if (mTradePriceEntry == null) {
			mTradePriceEntry = TradePriceQuery.getInstance();
			mTradePriceEntry.addCallback(this);
		}
	}

	private void releaseTradePriceEntry() {
		if (mTradePriceEntry != null) {
			// The current symbol is unsubscribed before the callback is removed; nulling the field
			// forces a new registration on next use.
			if (mSymbolData != null) {
				mTradePriceEntry.removeSymbols(mSymbolData.symbolBaseInfo.getSymbolId());
			}

			mTradePriceEntry.removeCallback(this);
			mTradePriceEntry = null;
		}
	}

	@Override
	protected void onReconnect() {
		// The old subscription and cached quote are dropped, symbol info is re-requested if still
		// dirty, and price is re-queried by force.
		releaseTradePriceEntry();
		mTradePriceItem = null;
		isTradePriceDataDirty = true;
		querySymbolInfo(false);
		setIsUpdatePrice(true);
		queryTradePrice(true);
	}

	@Override
	protected void onConnectionFail(String errorMsg) {
		// Clearing the service makes onOverseaResult ignore late results until a new request
		// stores a service again.
		mCurrentTsInfoSvc = null;

		// Pending cost cookies and the order handler are dropped, and the related dirty flags set,
		// so the calls below issue fresh requests.
		mQueryCostEntry = null;
		mNewOrderHandler = null;

		isTSInfoDirty = true;
		isCostDirty = true;
		isQtyLimitDirty = true;

		if (AppConfig.mEnableTDateRef) {
			if (mCurrentAccount != null && mSymbolData != null) {
				updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Oversea, mTradeType, mSymbolData.tradeID);
			}
		}
		logger.debug("TRACE_OVERSEA_TRADEID, onXTContinuedFAIL");
		queryCost(false);
		queryTradeIDs(false);
		// Re-applies the cached limit for the current trade type, with the same ceiling rules.
		applyQtyLimit(mTradeType);
	}


	// Delayed cost query; skipped once cancelled
	private class CostQueryTask implements Runnable {
		/**
		 * Set only by cancel; run then skips runCostQuery.
		 */
		private boolean isCancel;

		public CostQueryTask() {
			isCancel = false;
		}

		public void cancel() {
			isCancel = true;
		}

		@Override
		public void run() {
			// A cancelled task does nothing, so only the latest posted task reaches runCostQuery.
			if (!isCancel) {
				runCostQuery();
			}
		}
	}
}
