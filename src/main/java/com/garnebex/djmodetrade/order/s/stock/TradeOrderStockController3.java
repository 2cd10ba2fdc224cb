/*
 * Drives a stock order entry form: it builds the view and its presenters, reacts to changes of
 * symbol, account, side, trade type, order type, price and quantity, and turns those inputs into
 * validated orders. Four asynchronous lookups feed the form: symbol info, margin info with trade
 * id, quotes from the trade price entry, and a cost estimate. Each has a dirty flag that a forced
 * query sets and the matching result callback clears. Most requests run only while the form is
 * visible, so showView re-issues them and hideView releases the quote subscription. Buy and sell
 * clicks pass through quantity, price and trade-date checks, then open a confirm view or place the
 * order through NewOrderHandler.
 */
package com.garnebex.djmodetrade.order.s.stock;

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

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.PriceType;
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
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.response.TradeService;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.ResultCallback;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djmodetrade.AppResources;
import com.garnebex.djmodetrade.order.OrderDataConverter;
import com.garnebex.djmodetrade.order.TradeOrderConfirmView;
import com.garnebex.djmodetrade.order.base.OrderPriceValidator;
import com.garnebex.djmodetrade.order.base.OrderValidator;
import com.garnebex.djmodetrade.order.model.OrderEntry;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderController2;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderPresenter;
import com.garnebex.djmodetrade.order.controller.AbsTradeOrderView2;
import com.garnebex.djmodetrade.order.controller.PriceViewPresenter;
import com.garnebex.djmodetrade.order.controller.StockQtyPresenter;
import com.garnebex.djmodetrade.order.controller.SymbolTitleViewPresenter;

import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registers itself as the listener for the view, the quote and quantity-limit entries, the service
 * host and the trade services. Callbacks tell their source apart by comparing the sender or
 * userData with fields such as mTradePriceEntry, mTradeQtyLimitEntry, mCurrentTsInfoSvc and
 * mQueryCostEntry.
 */
public class TradeOrderStockController3 extends AbsTradeOrderController2 implements EventReceiver, SymbolInfoCallback, TradeService.TradeCallback, ResultCallback, TradeRefreshListener, ResultReceiver, TradeOrderConfirmView.ConfirmViewActionListener, AbsTradeOrderView2.AccountChangeListener, AbsTradeOrderView2.FunctionClickListener, AbsTradeOrderView2.PriceChangeListener, AbsTradeOrderView2.QtyChangeListener, AbsTradeOrderView2.SymbolSelectClickListener, AbsTradeOrderView2.TabTypeChangeListener, TradeOrderStockView2.LimitPriceClickListener, TradeOrderStockView2.OrderTypeChangeListener, TradeOrderStockView2.TradeTypeChangeListener {
	private static final Logger logger = LoggerFactory.getLogger(TradeOrderStockController3.class);

	/**
	 * Main-looper handler created in initData. Here it only runs the delayed CostQueryTask, so
	 * cost requests start on the UI thread.
	 */
	protected Handler mHandler;

	/**
	 * Obtained lazily in initTradePriceEntry and set back to null in releaseTradePriceEntry, so a
	 * non-null value means this controller is registered as its callback.
	 */
	protected TradePriceQuery mTradePriceEntry;
	/**
	 * Quote fields cached for the current symbol only. getPriceByType, updateTradePriceView and
	 * showView read it, and it is set to null whenever the symbol changes or the connection is
	 * rebuilt.
	 */
	protected QuoteFields mTradePriceItem;

	/**
	 * Pending delayed cost task. cancelCostTask removes it before a new one is scheduled, so at
	 * most one is queued at a time.
	 */
	protected CostQueryTask mCostTsk;
	/**
	 * Identity token passed as userData with the latest cost request. onStrResult accepts a reply
	 * only if it carries this same instance, so replies to replaced or cleared requests are
	 * ignored.
	 */
	protected Object mQueryCostEntry;

	/**
	 * The InfoQuery service used by the latest request. Every request method reassigns it, and
	 * onInfoResult and onLotSizeResult drop replies whose sender is a different instance.
	 */
	protected TradeService mCurrentTsInfoSvc;
	protected SymbolInfoWrapper mSymbolInfoWrapper;

	/**
	 * Handler of the most recently placed order. onCancelOrder cancels it and sendOrderAfterCert
	 * reads its order token.
	 */
	protected NewOrderHandler mNewOrderHandler;

	protected TradeSymbolInfo mSymbolInfo;
	/**
	 * Holds an AccountType value such as STK_CASH, STK_MARGIN_LONG or STK_MARGIN_SHORT. Together
	 * with mTabType it decides whether a cost query may run.
	 */
	protected AccountType mOrderType;
	/**
	 * Holds STK_NORMAL, STK_ODD, STK_AFTER and similar values. STK_AFTER changes the price rules:
	 * the price comes from the quote item rather than the price field, and the price type is
	 * forced to None.
	 */
	protected com.garnebex.djcoretrade.data.order.ProductType mTradeType;

	/**
	 * The presenters below, except mInfoGroupHandler, are built in setupTabView; mInfoGroupHandler
	 * is built in isSymbolSupported3. Each stays null if initData finds no starting side.
	 */
	protected SymbolTitleViewPresenter mSymbolSelectHandler;
	protected AbsTradeOrderPresenter mPriceHandler;
	protected TradeOrderStockPresenter2 mButtonGroupHandler;
	protected StockOrderPresenter mInfoGroupHandler;
	protected TradeOrderStockView2 mView;

	/**
	 * Read only by checkInputValid. When true, back input is reported as handled.
	 */
	protected boolean mIsSearchVisible = false;

	/**
	 * Set in onInfoResult only when the reply matches the current account and symbol, and cleared
	 * with the symbol or on connection failure. It drives the day-trade button and the confirm
	 * view's day-trade flag.
	 */
	protected StockMarginInfo mStockMarginInfo = null;

	// is symbol changed
	protected boolean isSymbolInfoDataDirty = true;

	/**
	 * Shared by queryTSInfo and queryTradeId. It is cleared only once both mTradeIDResult and
	 * mStockMarginInfo are present, so non-forced calls keep repeating both requests until both
	 * replies have arrived.
	 */
	protected boolean isTSInfoDirty = true;

	// is symbol changed
	protected boolean isTradePriceDataDirty = true;

	// is symbol changed or price or qty changed or normal or trade type changed
	protected boolean isCostDirty = true;

	public TradeOrderStockController3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initViews() {
		// initData, initListeners and setupTabView all dereference mView, so this must run before
		// them.
		mView = new TradeOrderStockView2(mContext);
	}

	@Override
	protected void initData() {
		// Reads the UI config from the shared object store. The cast assumes the stored object
		// under this key is a UIConfig.
		mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
		mHandler = new Handler(Looper.getMainLooper());
		// Uses the shared quantity-limit manager and registers this controller for its updates,
		// which reach onEvent. onPageReset removes the registration.
		mTradeQtyLimitEntry = QtyLimitManager.getInstance();
		mTradeQtyLimitEntry.addCallback(this);
		initListeners();
		
		// When no starting side is returned, setupTabView is skipped, so no presenters are built
		// and the view is never added.
		OrderSide tabType = TradeDefaults.getInitTabType(mView.getTradeAccount(), ProductType.Stock);
		if (tabType != null) {
			setupTabView(tabType);
		}		
		// Paired with removeStatusCallback in onPageReset.
		TradeServiceHost.addStatusCallback(this);
	}

	@Override
	protected void initHandlers() {
		// The account state is refreshed here only; symbol-dependent queries wait until a symbol
		// is set.
		refreshAccountState();
	}

	protected void initListeners() {
		// The listener is attached before the spinner is filled, so if filling it reports a
		// selection, onAccountCheckedChanged receives it.
		mView.setOnAccountChangeListener(this);
		mView.initAccountSpinner();
	}

	/**
	 * Builds the presenters before any listener is attached, because the listener callbacks use
	 * them. The view is added to this layout last, after its inputs are reset.
	 */
	private void setupTabView(OrderSide tabType) {
		mTabType = tabType;
		mView.setTabType(tabType);
		
		mView.setSelectStockListener(this);
		mSymbolSelectHandler = new SymbolTitleViewPresenter(mContext, mView);
		mSymbolSelectHandler.refresh();
		
		mQtyHandler = new StockQtyPresenter(mContext, mView, ProductType.Stock);
		mQtyHandler.refreshQtyLimit();
		mPriceHandler = new PriceViewPresenter(mContext, mView, ProductType.Stock);
		mPriceHandler.refreshPrice();
		
		mButtonGroupHandler = new TradeOrderStockPresenter2(mView);
		mButtonGroupHandler.resetFields();
		// Builds mInfoGroupHandler for the chosen side.
		isSymbolSupported3(tabType);
		
		mView.setOnSelectSymbolClickListener(this);
		mView.setOnQtyChangeListener(this);
		// Quantity and price picker clicks go straight to their presenters; only value changes
		// come back to this controller.
		mView.setOnQtySelectClickListener(mQtyHandler);
		mView.setOnPriceChangeListener(this);
		mView.setOnPriceSelectClickListener(mPriceHandler);
		mView.setOnLimitPriceClickListener(this);
		mView.setFunctionButtonClickListener(this);
		mView.setOnTabTypeChangeListener(this);
		mView.setOnTradeTypeChangeListener(this);
		mView.setOnOrderChangeListener(this);		
		mView.resetInputs();
		addView(mView);		
	}

	@Override
	public com.garnebex.djcore.data.account.AccountType getAccountType() {
		return mView.getAccountType();
	}

	/**
	 * Replaces mInfoGroupHandler with a new presenter for the given side and refreshes its unit
	 * mode. It returns nothing, whatever its name suggests.
	 */
	public void isSymbolSupported3(OrderSide tabType) {
		mInfoGroupHandler = new StockOrderPresenter(mContext, tabType, mView);
		mInfoGroupHandler.refreshUnitMode();
	}

	/**
	 * Undoes both registrations made in initData. The trade price entry is released separately, in
	 * hideView and clearSymbolState.
	 */
	@Override
	public void onPageReset() {
		TradeServiceHost.removeStatusCallback(this);
		mTradeQtyLimitEntry.removeCallback(this);
	}

	@Override
	public void onDataUpdated(Object obj) {
		// With no symbol selected, an empty list id is passed on.
		String listId = (mSymbolData != null) ? mSymbolData.listID : "";
		
		// The search handler is found on the event bus by key and is used only when exactly one
		// receiver is registered; with zero or several, the data is dropped.
		LinkedList<Object> l = EventBus.getReceivers("TRADE_OPEN_SEARCH");
		if(l.size() == 1){
			((TradeDataHandler)l.get(0)).handleResult(this, ProductType.Stock, this, this, obj, listId);
		}		
	}

	@Override
	public void onResultReceived(SymbolQuery queryData) {
		// A clear request with an empty symbol id resets the whole form through onBuyOrder. With a
		// symbol id, fields are cleared only when trade settings are off. A normal result,
		// including a null queryData, takes the second branch, where price filling is allowed only
		// if symbol info is already ready.
		if (queryData != null && queryData.needClearData) {
			if (DjHelper.isNullOrEmpty(queryData.symbolBaseInfo.getSymbolId())) {
				onBuyOrder();
			}
			else if (!TradeUtil.isTradeSettingEnabled()) {
				clearAllFields();
			}

		} else {
			mQtyHandler.setResetToDefault(true);
			if (isSymbolInfoReady(queryData)) {
				setIsUpdatePrice(true);
			} else  {
				setIsUpdatePrice(false);
			}
			setSymbolData(queryData);
		}
	}

	@Override
	public boolean checkInputValid() {
		// Returns true when it handled the input: either search is open, or a confirm view was
		// showing, in which case it is closed as a side effect.
		if(mIsSearchVisible) {
			return true;
		}
		if(mIsConfirmViewVisible){
			hideConfirmView();
			return true;
		}
		return false;		
	}

	@Override
	public void onAccountCheckedChanged(boolean accountChanged) {
		// Accounts are compared by reference, so choosing the same account again does nothing. The
		// current, active and quantity-limit accounts are updated before the refresh and the
		// queries, so those use the new account.
		TradeAccount account = mView.getTradeAccount();

		if (account != mCurrentAccount) {

			// The active account is announced only for changes that come from the spinner.
			// showView passes false.
			if(accountChanged) {
				notifyActiveAccount(account, false);
			}

			mCurrentAccount = account;
			setActiveAccount(account);
			mTradeQtyLimitEntry.setAccount(account);

			refreshAccountState();
			mView.updateDayTradeBtnState(mTabType, mTradeType, mOrderType, account, mStockMarginInfo);
			// With a symbol present, the trade date and the account-dependent lookups are forced
			// again: cost, margin info and trade id.
			if (mSymbolData != null) {
				if (AppConfig.mEnableTDateRef) {
					if (mCurrentAccount != null && mSymbolData != null) {
						updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Stock, mTradeType, mSymbolData.symbolBaseInfo.getSymbolId());
					}
				}

				queryCost(true);
				queryTSInfo(true);
				queryTradeId(true);
			}
			refreshBuySellButtons();			
		}
	}

	@Override
	public void setSymbolData(SymbolQuery queryData) {
		// Runs only for a different SymbolQuery instance, while refreshAccountState at the end
		// runs every time. The old quantity and price are saved before clearViewAndData erases
		// them, so keepFields can restore them during the reset below.
		if (queryData != this.mSymbolData) {
			logger.debug("changeSymbolData, mTradeType={}, mOrderType={}, mPrePrice={}", mTradeType, mOrderType, mPrePrice);

			SymbolQuery lastCode = this.mSymbolData;
			mPreQty = mView.getCurrentQty();
			mPrePrice = mPriceHandler.getCurrentPrice();
			// With trade settings off, the price limits are refreshed, and after a disconnect a
			// numeric price triggers one more refresh before the flag is cleared.
			if (!TradeUtil.isTradeSettingEnabled()) {
				mPriceHandler.updatePriceLimit();
				if (mIsDisconnect) {
					if (TradeUtil.isNumeric(mView.getCurrentPrice())) {
						mPriceHandler.updatePriceLimit();
					}
					mIsDisconnect = false;
				}
			}

			// Must run while mSymbolData still holds the old symbol, because clearSymbolState uses
			// that id to release the quote subscription and then sets the field to null.
			clearViewAndData();

			super.setSymbolData(queryData);
	

			// Each presenter receives the current trade type, the order type and the new symbol;
			// the title presenter receives only the symbol.
			mView.setSymbolData(queryData);
			updatePriceHintColor();
			mQtyHandler.setTradeType(mTradeType, mView.getCurrentQty());
			mPriceHandler.setTradeType(mTradeType);
			mButtonGroupHandler.setTradeType(mTradeType);
			mInfoGroupHandler.setCurrentTradeType(mTradeType);

			mQtyHandler.setCurrentOT(mOrderType);
			mPriceHandler.setOrderType(mOrderType);
			mButtonGroupHandler.setOrderType(mOrderType);
			mInfoGroupHandler.setOrderType(mOrderType);

			mSymbolSelectHandler.setSymbolData(queryData);
			mQtyHandler.setSymbolData(queryData);
			mPriceHandler.setSymbolData(queryData);
			mButtonGroupHandler.setSymbolData(queryData);
			mInfoGroupHandler.setSymbolData(queryData);

			mSymbolSelectHandler.updateView();

			// With trade settings off, quantity input is disabled and the price presenter stops
			// resetting to its default.
			if (!TradeUtil.isTradeSettingEnabled()) {
				mQtyHandler.setQtyEnabled(false);
			}

			if (!TradeUtil.isTradeSettingEnabled()) {
				mPriceHandler.setResetToDefault(false);
			}
			mButtonGroupHandler.updateFieldVisibility();
			if (AppConfig.mEnableTDateRef) {
				if (mCurrentAccount != null && queryData != null) {
					updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Stock, mTradeType, queryData.symbolBaseInfo.getSymbolId());
				}
			}

			// Marks the quote data stale and a price fill as pending, so the next
			// refreshTradePrice requests the new symbol and writes its price.
			isTradePriceDataDirty = true;
			mIsPriceSelectNeedUpdate = true;

			mQtyHandler.setResetToDefault(false);
			
			logger.debug("changeSymbolData, mPriceType={}, symbolData={}", mPriceType, mSymbolData);

			// Re-applies the kept price type. Because the value passed equals mPriceType, an
			// UPLIMIT, DOWNLIMIT or REFPRICE type changes nothing beyond focus mode and buttons,
			// while LIMIT sets mIsPriceUpdate so the next quote fills the price.
			if (mPriceType != null && mPriceType != PriceType.None) {
				logger.debug("changeSymbolData, symbolData={}", mSymbolData);
				onPriceTypeChanged(mPriceType);
			}

			// drop the cached trade price of the previous symbol
			if (lastCode != null) {
				clearTradePriceItem(lastCode.symbolBaseInfo.getSymbolId());
			}

			// Runs the base class's field reset for a product change before the four queries
			// below. The field hooks at the end of this class act on the field ids it passes.
			resetFieldsForAction(EventType.CHANGE_PRODUCT);
			
			// All four are forced; each call still does nothing while the form is hidden.
			querySymbolInfo(true);
			queryTSInfo(true);
			queryTradeId(true);

			logger.debug("changeSymbolData, mIsPriceNeedUpdate={}", mIsPriceUpdate);
			queryCost(true);			
		}

		refreshAccountState();

	}

	/**
	 * STK_AFTER uses its own hint color, and only while a symbol is selected; every other case
	 * uses the picker's default hint color.
	 */
	private void updatePriceHintColor() {
		logger.debug("updatePriceSelectPickerHintColor, mSymbolData={}, mTradeType={}", mSymbolData, mTradeType);
		if (mSymbolData != null) {
			if (mTradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
				mView.setPriceHintColor(AppResources.ColorIds.text_color_tradebar_stock_subview_tt_after_price);
			} else {
				mView.setPriceHintColor(AppResources.ColorIds.color_xnumberpicker_hint_text);
			}

		} else {
			mView.setPriceHintColor(AppResources.ColorIds.color_xnumberpicker_hint_text);
		}
	}

	/**
	 * Enables the side button when account, symbol and quantity are present, and a price is too
	 * unless the trade type is STK_AFTER. For example, STK_AFTER with quantity 1000 and an empty
	 * price enables it, while STK_NORMAL with the same inputs disables it.
	 */
	private void refreshBuySellButtons() {
		if (isVisible2()) {
			logger.debug("checkBuySellButtonState, qty={}, qty.length={}, mPrice={}, mPrice.length={}, mTDate={}", mView.getCurrentQty(), mView.getCurrentQty().length(), mView.getCurrentPrice(), mView.getCurrentPrice().length(), mTDate);
			if (mCurrentAccount != null && mSymbolData != null && (mTradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER || !DjHelper.isNullOrEmpty(mView.getCurrentPrice())) && !DjHelper.isNullOrEmpty(mView.getCurrentQty())){
				mView.updateBuySellButton(true, mTabType);
			} else {
				mView.updateBuySellButton(false, mTabType);
			}
		}
	}

	@Override
	protected void onVisibilityChanged(boolean isVisible) {
		if(isVisible){
			showView();
		}
		else{
			hideView();
		}
	}

	/**
	 * Chooses the account to show. The active account wins. If the view's account is not a stock
	 * account, the first stock account is selected, or the view is refreshed when there is none.
	 * Otherwise onAccountCheckedChanged runs directly, and it does nothing if the account has not
	 * changed.
	 */
	private void showView(){
		logger.debug("Alex204, doVisible, account={}, mActiveAccount={}", mView.getTradeAccount(), mActiveAccount);
        if(mActiveAccount != null) {
            mView.setSelectedAccount(mActiveAccount);
        }
        else if (!isAccountMatchType(com.garnebex.djcore.data.account.AccountType.Stock, mView.getTradeAccount())) {
            TradeAccount viewAccount = getAccountByType(com.garnebex.djcore.data.account.AccountType.Stock);
            if (viewAccount != null) {
                mView.setSelectedAccount(viewAccount);
            }
            else{
                mView.refreshAll();
            }
        }
        else {
            onAccountCheckedChanged(false);
        }

		// mCurrentAccount may still be null here.
		mTradeQtyLimitEntry.setAccount(mCurrentAccount);

		//重新計算實際orderType
		if (TradeUtil.isTradeSettingEnabled()) {
			// With trade settings on, the account's default order type is selected again;
			// otherwise the info group is laid out again for the kept order type.
			mView.selectOrderType(TradeDefaults.getDefaultStockOT(ProductType.Stock, mCurrentAccount));
		} else {
			refreshByOrderType(mOrderType);
		}
	
		refreshBuySellButtons();

		mQtyHandler.resetQty2();
	
		QtyRuleCenter.setTradeType(ProductType.Stock);

		if (mSymbolData != null){
			if (AppConfig.mEnableTDateRef) {
				if (mCurrentAccount != null) {
					updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Stock, mTradeType, mSymbolData.symbolBaseInfo.getSymbolId());
				}
			}

			// Re-initializes the quantity presenter with the limit for the current trade type, the
			// lot size as default quantity, and the stock detail when symbol info is loaded.
			QtyItem item = mTradeQtyLimitEntry.getQtyLimit(mTradeType);
			String qty = String.valueOf(mQtyHandler.getLotSize());
			StockDetail stockDetail = (mSymbolInfo != null) ? mSymbolInfo.getStockDetail() : null;
			mQtyHandler.initTrade(ProductType.Stock, mSymbolData.symbolBaseInfo.getSymbolId(), mTradeType, stockDetail, item, qty);

			// update symbol settle and price limit
			if (mTradePriceItem != null) {
				forwardOrderAction(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
			} else {
				forwardOrderAction(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
			}

			// With trade settings off, a normal price is replaced by a fresh quote through the
			// limit-price path, while a special price is kept and only the quote is refreshed
			// without forcing. With settings on, the price is cleared and a forced quote is
			// applied under the settings.
			if (!TradeUtil.isTradeSettingEnabled()) {
				if (!mView.isPriceSpecial(mView.getCurrentPrice())) {
					mPriceHandler.resetPrice();
					onLimitPriceClick();
				} else {
					refreshTradePrice(false);
				}
			} else {
				isTradePriceUpdateWithSetting = true;
				clearPriceField();
				isTradePriceDataDirty = true;
				setIsUpdatePrice(true);
				refreshTradePrice(true);
			}

			// Lookups are not forced here, so they run only if still dirty. Cost is forced only
			// for STK_AFTER in the combinations that canRequestCost accepts: buy with cash or
			// margin long, and sell with margin short.
			if(mTabType == OrderSide.B){
				querySymbolInfo(false);
				queryTSInfo(false);
				queryTradeId(false);
				if (mTradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER && (mOrderType == AccountType.STK_CASH || mOrderType == AccountType.STK_MARGIN_LONG)) {
					queryCost(true);
				} else {
					queryCost(false);
				}
			} else if(mTabType == OrderSide.S){
				querySymbolInfo(false);
				queryTSInfo(false);
				queryTradeId(false);
				if (mTradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER && mOrderType == AccountType.STK_MARGIN_SHORT) {
					queryCost(true);
				} else {
					queryCost(false);
				}
			}
		}
	}
	
	/**
	 * Drops the cached quote, unsubscribes and marks quote data stale so showView requests it
	 * again. The order action is reported as inactive and the trade-date reference is released.
	 * Nothing happens without a symbol.
	 */
	private void hideView(){

		if (mSymbolData != null){
			clearTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
			onHideCleanup();
			isTradePriceDataDirty = true;
			forwardOrderAction(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);
			if (AppConfig.mEnableTDateRef) {
				unregisterTDateRef(mCurrentAccount);
			}			
		}	
	}

	private void onHideCleanup(){
		releaseTradePriceEntry();
	}

	/**
	 * Quantity input is disabled for any type other than STK_ODD when the field already has text,
	 * and is enabled otherwise. For example, STK_NORMAL with "1000" disables it, and STK_ODD with
	 * "1000" enables it.
	 */
	protected void refreshByTradeType(com.garnebex.djcoretrade.data.order.ProductType tradeType) {
		if (isVisible2()) {
			mQtyHandler.setTradeType(tradeType, mView.getCurrentQty());
			if (tradeType != com.garnebex.djcoretrade.data.order.ProductType.STK_ODD && mView.getCurrentQty().length() != 0)
				mQtyHandler.setQtyEnabled(false);
			else
				mQtyHandler.setQtyEnabled(true);

			updatePriceView(tradeType);
			mInfoGroupHandler.setCurrentTradeType(tradeType);
			mButtonGroupHandler.setTradeType(tradeType);
			mButtonGroupHandler.updateFieldVisibility();
			refreshBuySellButtons();
		}
	}

	/**
	 * For STK_NORMAL or STK_ODD, a non-numeric price such as an empty field is replaced by a
	 * forced quote price, while a typed numeric price is kept. For STK_AFTER, only the hint is
	 * shown and the price type becomes None, because getPriceByType takes that price from the
	 * quote.
	 */
	private void updatePriceView(com.garnebex.djcoretrade.data.order.ProductType tradeType) {
		logger.debug("updatePriceViewWithTradeType, tradeType={}, mIsPriceSelectNeedUpdate={}, mPrice={}", tradeType, mIsPriceSelectNeedUpdate, mView.getCurrentPrice());

		mPriceHandler.setTradeType(tradeType);
		updatePriceHintColor();

		if (tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL || tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
			if (!TradeUtil.isNumeric(mView.getCurrentPrice())) {
				isTradePriceUpdateWithSetting = false;
				mIsPriceSelectNeedUpdate = true;
				setIsUpdatePrice(true);
				refreshTradePrice(true);
			}
		} else if (tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
			showPriceHint(mTradeType);
		}

		if (tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
			mPriceType = PriceType.None;
		}
	}

	/**
	 * Does nothing while hidden, so showView calls it again on return.
	 */
	protected void refreshByOrderType(AccountType orderType) {
		logger.debug("onOrderTypeChanged, refreshViewWithOrderType, isVisible()={}, orderType={}", isVisible2(), orderType);
		
		if (isVisible2()) {
			
			mInfoGroupHandler.setTabType(mTabType);
			mInfoGroupHandler.setOrderType(orderType);
			mInfoGroupHandler.refreshLayout();
			mInfoGroupHandler.refreshInfoGroup();
		}

	}

	/**
	 * Drops the cached quote only if it belongs to the given symbol and an entry exists. With no
	 * entry, the cache is left as it is.
	 */
	private void clearTradePriceItem(String symbolID) {
		if (mTradePriceEntry != null) {
			if (mTradePriceItem != null) {
				if (mTradePriceItem.getSymbolId().equals(symbolID)) {
					mTradePriceItem = null;
				}
			}
		}
	}

	/**
	 * A forced call marks the data stale; a plain call re-requests only while the previous answer
	 * is still missing, because onSymbolInfoReady clears the flag.
	 */
	protected void querySymbolInfo(boolean forceSync) {
		logger.debug("querySymbolInfo = " + forceSync);
		if (forceSync)
			isSymbolInfoDataDirty = true;
		if (isVisible2()) {
			requestSymbolInfo();
		}
	}

	protected void queryCost(boolean forceSync) {

		logger.debug("queryCost = " + forceSync + ", isCostDirty=" + isCostDirty +  ", mStockMarginInfo=" + mStockMarginInfo);
		// Only buy, or sell with margin short, can need a cost. For any other combination the call
		// returns without touching isCostDirty.
		if (mTabType == OrderSide.B || (mTabType == OrderSide.S && mOrderType == AccountType.STK_MARGIN_SHORT)) {

			if (forceSync)
				isCostDirty = true;
			if (isVisible2()) {
				// Drops the token first, so a reply to the previous request no longer matches in
				// onStrResult.
				clearQueryCost();
				requestCostWithTimer(forceSync);
			}

		}
	}

	/**
	 * The unit display is disabled only if a request was outstanding.
	 */
	protected void clearQueryCost() {
		if (mQueryCostEntry != null) {
			mQueryCostEntry = null;
			mInfoGroupHandler.setUnitEnabled(false);
		}
	}

	protected void clearInfoGroup() {
		if (isVisible2()) {
			mInfoGroupHandler.clearUnitText();
		}
	}

	// the cost query runs after a short delay; a newer request cancels the pending one
	private void requestCostWithTimer(boolean forceSync) {
		// canRequestCost is checked when scheduling and requestCost checks again when the task
		// runs, because input can change during the 300 ms delay. Typing 1, 10 and 100 within that
		// time sends one request, for 100.
		cancelCostTask();
		logger.debug("costTrace, requestWithTimmer, canRequestCost={}", canRequestCost());
		if (canRequestCost()) {
			mCostTsk = new CostQueryTask();
			mHandler.postDelayed(mCostTsk, 300);
		}
	}

	/**
	 * Both flags the task as cancelled and removes it from the queue, then disables the unit
	 * display.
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
	 * A one-shot runnable whose cancel flag makes a run that is already dequeued do nothing.
	 */
	private class CostQueryTask implements Runnable {
		private boolean isCancel = false;
		public void cancel() {
			isCancel = true;
		}


		@Override
		public void run() {
			logger.debug("costTrace, run, isCancel={}", isCancel);
			if (!isCancel) runQueryTask();
		}

	}

	/**
	 * After a real request the unit display is enabled while the reply is awaited; otherwise it is
	 * disabled.
	 */
	private void runQueryTask() {
		if (isVisible2()) {
			boolean hasRequest = requestCost();
			logger.debug("costTrace, runQueryTask, isRealRequest={}", hasRequest);
			if (hasRequest) refreshCostView();
			else mInfoGroupHandler.setUnitEnabled(false);
		}
	}
	
	/**
	 * Requires a stale cost, an account, a symbol, a non-empty quantity and a price for the
	 * current trade type. Then only buy with cash or margin long, or margin short on either side,
	 * with a non-zero quantity qualifies. Integer.parseInt throws on text that is not a plain
	 * integer.
	 */
	protected boolean canRequestCost(){

		logger.debug("costTrace, canRequestCost, isCostDirty={}, mCurrentAccount={}, mSymbolData={}, isPriceChanged={}", isCostDirty, mCurrentAccount, mSymbolData, mView.isPriceEditing());

		if(!isCostDirty || mCurrentAccount == null || mSymbolData == null) return false;
		String qtyString = mView.getCurrentQty();
		if(qtyString == null || qtyString.length() <= 0) return false;

		int qty = Integer.parseInt(qtyString);

		// With mPriceType null, as left by onBuyOrder, getPriceByType returns null for any type
		// except STK_AFTER, so no cost is requested until a price type is chosen.
		String price = getPriceByType(mTradeType);
		logger.debug("canRequestCost, mSymbolData={}, qtyString={}, qty={}, mPrice={}, mPriceType={}, mTradePriceItem={}", mSymbolData.symbolBaseInfo.getSymbolId(), qtyString, qty, price, mPriceType, mTradePriceItem);
		if(price == null || price.length() <= 0) return false;

		if(mTabType == OrderSide.B && qty != 0 && (mOrderType == AccountType.STK_CASH || mOrderType == AccountType.STK_MARGIN_LONG)) {
			return true;
		}
		
		if(qty != 0 && mOrderType == AccountType.STK_MARGIN_SHORT) {
			return true;
		}
		return false;
	}

	/**
	 * Repeats the checks made at scheduling time, then sends the request for the current side.
	 * mQueryCostEntry is overwritten even when the side method declines, so a false return also
	 * drops any earlier token.
	 */
	protected boolean requestCost(){
		logger.debug("costTrace, requestCost, isVisible={}, isCostDirty={}, mCurrentAccount={}, mSymbolData={}", isVisible2(), isCostDirty, mCurrentAccount, mSymbolData);
		if(!isVisible2() || !isCostDirty || mCurrentAccount == null || mSymbolData == null) return false;

		String qtyString = mView.getCurrentQty();
		logger.debug("costTrace, requestCost, qtyString={}", qtyString);
		if(qtyString == null || qtyString.length() <= 0) return false;
		int qty = Integer.parseInt(qtyString);

		String price = getPriceByType(mTradeType);
		logger.debug("costTrace, mTabType= " + mTabType + ", mTradeType=" + mTradeType + ", requestCost qty = "+ qty + ", mPrice = " + price);
		if(mTabType == OrderSide.B) {
			mQueryCostEntry = requestBuyCost(mTradeType, mOrderType, qty, price, mSymbolData.symbolBaseInfo.getSymbolId(), mCurrentAccount.getAID());
		}
		else if(mTabType == OrderSide.S) {
			mQueryCostEntry = requestSellCost(mTradeType, mOrderType, qty, price, mSymbolData.symbolBaseInfo.getSymbolId(), mCurrentAccount.getAID());
		}
		return mQueryCostEntry != null;
	}

	/**
	 * Looks up the account's InfoQuery service on each call and sends a cost calculation tagged
	 * with a new token, whose reply reaches onStrResult. A null token means nothing was sent.
	 */
	private Object requestBuyCost(com.garnebex.djcoretrade.data.order.ProductType tradeType, AccountType ot, int qty, String price, String symbolID, String accountID) {
		logger.debug("costTrace, requestBuyCost, symbolID={}, mOT={}, qty={}, mPrice={}", symbolID, ot, qty, price);
		Object queryCostEntry = null;

		if (isVisible2() && qty != 0 && (ot == AccountType.STK_CASH || ot == AccountType.STK_MARGIN_LONG)) {
			if (mCurrentAccount != null && price != null && price.length() > 0) {

				mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);

				queryCostEntry = new Object();
				mCurrentTsInfoSvc.sendOrder(tradeType, accountID, symbolID, OrderSide.B, ot, qty, price, this, queryCostEntry);
			}
		}
		return queryCostEntry;
	}

	/**
	 * Mirrors requestBuyCost for the margin-short sell cost. The token is created before the
	 * service lookup.
	 */
	private Object requestSellCost(com.garnebex.djcoretrade.data.order.ProductType tradeType, AccountType ot, int qty, String price, String symbolID, String accountID){
		logger.debug("costTrace, requestSellCost, mOT={}, qty={}, mPrice={}", ot, qty, price);
		Object queryCostEntry = null;

		if (isVisible2() && qty != 0 && ot == AccountType.STK_MARGIN_SHORT) {			
			if (mCurrentAccount != null && price != null) {
				
				queryCostEntry = new Object();	
				
				mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);
				mCurrentTsInfoSvc.sendOrder(tradeType, accountID, symbolID, OrderSide.S, ot, qty, price, this, queryCostEntry);				
			}
		}
		return queryCostEntry;
	}

	/**
	 * Shares isTSInfoDirty with queryTradeId, so forcing either one makes both requests eligible.
	 */
	protected void queryTSInfo(boolean forceSync) {
		if (forceSync)
			isTSInfoDirty = true;
		if (isVisible2())
			requestTSInfo();
	}

	protected void queryTradeId(boolean forceSync) {
		if (forceSync)
			isTSInfoDirty = true;
		if (isVisible2())
			requestTradeID();
	}

	/**
	 * For STK_AFTER, uses the quote's price value, falling back to the previous close when that is
	 * not numeric, or null without a quote item. Otherwise LIMIT and None use the typed price, or
	 * null when it is empty, while DOWNLIMIT, UPLIMIT and REFPRICE use the quote's down limit, up
	 * limit or previous close unless blank.
	 */
	protected String getPriceByType(com.garnebex.djcoretrade.data.order.ProductType tradeType) {
		String price = null;
		if (tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER ) {
			if (mTradePriceItem != null) {
				String priceValue = mTradePriceItem.mPriceValue;
				if (!TradeUtil.isNumeric(priceValue)) {
					priceValue = mTradePriceItem.mPreClose;
				}
				price = priceValue;
			}
		}
		else {
			if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
				String p = mView.getCurrentPrice();
				if (!p.equals("")) {
					price = p;
				}
			}
			else {
				if (mTradePriceItem != null && mPriceType == PriceType.DOWNLIMIT) {
					if (!QuoteFormatUtil.isBlankValue(mTradePriceItem.mDownLimit)) {
						price = mTradePriceItem.mDownLimit;
					}
				}
				else if (mTradePriceItem != null && mPriceType == PriceType.UPLIMIT) {
					if (!QuoteFormatUtil.isBlankValue(mTradePriceItem.mUpLimit)) {
						price = mTradePriceItem.mUpLimit;
					}
				}								
				else if (mTradePriceItem != null && mPriceType == PriceType.REFPRICE) {
					if (!QuoteFormatUtil.isBlankValue(mTradePriceItem.mPreClose)) {
						price = mTradePriceItem.mPreClose;
					}
				}
			}
		}

		return price;
	}

	private void requestSymbolInfo() {
		logger.debug("requestSymbolInfo");
		// The dirty flag keeps a symbol whose info has already arrived from being requested again.
		if (isVisible2() && isSymbolInfoDataDirty && isSymbolInfoReady(mSymbolData)) {
			requestSymbolInfoById(mSymbolData.symbolBaseInfo.getSymbolId());
		}
	}

	private void requestSymbolInfoById(String symbolID) {
		logger.debug("requestSymbolInfo, symbolID={}", symbolID);
		// Uses the shared wrapper, created on first use. An empty symbol id sends nothing.
		if (mSymbolInfoWrapper == null) mSymbolInfoWrapper = SymbolInfoWrapper.getInstance();
		if (!DjHelper.isNullOrEmpty(symbolID)) {
			mSymbolInfoWrapper.requestSymbolInfo(symbolID, this);
		}
	}

	private void requestTSInfo() {
		if (isVisible2() && isTSInfoDirty && mCurrentAccount != null) {
			if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
				if (!DjHelper.isNullOrEmpty(mSymbolData.symbolBaseInfo.getSymbolId())) {
					// The service field is reassigned before the call, because the result
					// callbacks accept only replies whose sender matches it.
					mCurrentTsInfoSvc = (TradeService) DataAgentFactory.getTradeManager(null).getTradeSvc(mCurrentAccount.getTSID()).getService(SubSvcType.InfoQuery);
					mCurrentTsInfoSvc.requestSimple(mCurrentAccount.getAID(), mSymbolData.symbolBaseInfo.getSymbolId(), this);
				}
			}
		}
	}

	private void requestTradeID() {
		if (isVisible2() && isTSInfoDirty && mCurrentAccount != null) {
			if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
				// The service comes from the base class's lookup and may be null, which is only
				// logged.
				mCurrentTsInfoSvc = getTradeInfoService(mCurrentAccount.getTSID());
				if(mCurrentTsInfoSvc != null){
					Object queryCostEntry = new Object();
					Exchange exchangeObj = SymbolId.parseExchange(mSymbolData.symbolBaseInfo.getSymbolId(), false);
					// Uses 0 as the exchange value when no exchange can be parsed from the symbol
					// id.
					int exchange = (exchangeObj != null) ? exchangeObj.getValue() : 0;
					mCurrentTsInfoSvc.requestWithType(mSymbolData.symbolBaseInfo.getSymbolId(), null, exchange, this, queryCostEntry);
				}
				else{
					logger.error("requestTradeID, mCurrentTsInfoSvc is null");
				}
			}
		}
	}

	/**
	 * Applies a ready quote to the form. Symbol state is always forwarded, but the price field is
	 * touched only while a fill is pending through mIsPriceSelectNeedUpdate or mIsPriceUpdate.
	 * Both flags are cleared afterwards, so later quote updates leave the user's price alone until
	 * a flag is set again.
	 */
	protected void updateTradePriceView() {

		if (isVisible2()) {
			if (mTradePriceItem != null) {

				logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}",
					mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);

				if (!mTradePriceItem.mIsReady) return;

				forwardOrderAction(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);

				mView.setSymbolState(mTradePriceItem.mSettle);

				logger.debug("updateTradePriceItemView 1 = " + mView.getCurrentPrice().length());

				if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
					// A trading state of -1 resets the price and shows the hint instead of filling
					// it.
					if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
						mPriceHandler.resetPrice();
						showPriceHint(mTradeType);
					} else if (hasQuotePrice(mTradePriceItem)) {
						String upLimit = mTradePriceItem.mUpLimit;
						String downLimit = mTradePriceItem.mDownLimit;
						mPriceHandler.setUplimitPrice(upLimit);
						mPriceHandler.setDownlimitPrice(downLimit);
						String price = getTradePriceString(mTabType, mTradePriceItem, isTradePriceUpdateWithSetting);
						// After a limit-button click, the account's default limit-price field from
						// the quote replaces the chosen price when it is not blank, and the click
						// is consumed.
						if (mView.isLimitBtnClicked()) {
							int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mCurrentAccount, PriceType.LIMIT);
							if (fieldID != -1) {
								String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
								logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", fieldID, tmpPrice, price);
								price = !QuoteFormatUtil.isBlankValue(tmpPrice) ? tmpPrice : price;
							}
							mView.resetLimitBtnClicked();
						}
						if (price == null || price.length() <= 0 || QuoteFormatUtil.isBlankValue(price)) {
							showPriceHint(mTradeType);
						}
						else {
							// The price is written only when updates are allowed, for example not
							// after onAccountChanged received an explicit price.
							if (getIsUpdatePrice()) {
								mPriceHandler.setCurrentPrice(price);
								mPriceHandler.setResetToDefault(false);								
							}
						}
					} else {
						showPriceHint(mTradeType);
					}
					mIsPriceUpdate = false;
					mIsPriceSelectNeedUpdate = false;
				}

				mView.setPriceFocusMode(false);
				// Stops requestTradePrice from querying again until a forced refresh marks the
				// data stale.
				isTradePriceDataDirty = false;
			}
		}
	}

	private void showPriceHint(com.garnebex.djcoretrade.data.order.ProductType tradeType) {
		updatePriceHintColor();
		if (tradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
			mView.setPriceHintText(mContext.getResources().getString(AppResources.StringIds.string_after_price));
		}
		else {
			mView.setPriceHintText(mContext.getResources().getString(AppResources.StringIds.string_hint_select_price));
		}
	}
	
	/**
	 * Both branches re-enable the unit display; without a token, the old unit text is also
	 * cleared.
	 */
	private void refreshCostView() {
		if (isVisible2()) {
			if (mQueryCostEntry == null) {
				mInfoGroupHandler.clearUnitText();
				mInfoGroupHandler.setUnitEnabled(true);
			} else {
				mInfoGroupHandler.setUnitEnabled(true);
			}
		}
	}

	@Override
	public void onInfoResult(TradeService svc, MarginInfoResult result) {	
	
		if (!isVisible2()) return;		
		
		logger.debug("queryStockMarginInfo, onComplete, sender={}, mCurrentTsInfoSvc={}", svc, mCurrentTsInfoSvc);
		// Only replies from the latest service for the current account and symbol are kept. An
		// error reply is logged and leaves the previous margin info in place.
		if (svc == mCurrentTsInfoSvc) {
			TradeAccount account = mCurrentAccount;
			if (account == null || mSymbolData == null) {
				return;
			}

			if (result != null) {
				if (result.error != null) {
					logger.error("ITSInfoQuerySvc, onComplete, error.msg={}", result.error.getMessage() + "(" + result.error.getCode() + ")");
				} else {
					SymbolInfo symbolInfo = mSymbolData.symbolBaseInfo;
					logger.debug("queryStockMarginInfo, onComplete, result.error={}, symbolID={}", result.error, result.symbolID);
					if (account.getAID().equals(result.aid) && symbolInfo.getSymbolId().equals(result.symbolID)) {
						mStockMarginInfo = result.info;

						mInfoGroupHandler.setStockInfo(result.info);
						mInfoGroupHandler.refreshLayout();
						mView.setStockMarginInfo(mStockMarginInfo);
						mView.updateDayTradeBtnState(mTabType, mTradeType, mOrderType, mCurrentAccount, mStockMarginInfo);
						// isTSInfoDirty is cleared only once the trade id result from
						// onLotSizeResult has also arrived.
						if (mTradeIDResult != null && mStockMarginInfo != null) {
							isTSInfoDirty = false;
						}
					}
				}
			}
		}
	}

	@Override
	public void onStrResult(TradeService svc, StrResult result, Object userData) {
		if (!isVisible2()) return;

		// Any non-null reply to the current token, including an error, ends the request and clears
		// isCostDirty, so a failed cost is not retried until a later forced query. A null reply
		// returns early and leaves the flag set.
		if (userData == mQueryCostEntry) {
			if (result == null) return;

			if (result.error != null) {
				logger.error("ITSInfoQuerySvc, onCalcResult, error.msg={}", result.error.getMessage() + "(" + result.error.getCode() + ")");
			} else {
				mInfoGroupHandler.setUnitText(result.strResult);
			}

			logger.debug("onCalcResult, strResult={}", result.strResult);

			mInfoGroupHandler.setUnitEnabled(false);
			isCostDirty = false;
		}
	}

	@Override
	public void onLotSizeResult(TradeService svc, PairLotSizeResult result) {
		if (!isVisible2()) return;

		// Accepts a reply only if it comes from the current service and its first symbol id equals
		// the selected symbol.
		if (svc == mCurrentTsInfoSvc) {
			if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
				if (result != null) {
					if (mSymbolData.symbolBaseInfo.getSymbolId().equals(result.symbolID1)) {
						// The result is stored and passed on even when it carries an error, which
						// is only logged after it has been applied.
						mTradeIDResult = result;
						mQtyHandler.setTradeIDResult(result);
						mQtyHandler.setQtyEnabled(false);

						if (mTradeIDResult != null && mStockMarginInfo != null) {
							isTSInfoDirty = false;
						}

						// Once the lot size is applied, mIsLotSizeUpdate makes later quantity
						// refreshes use the lot size as default, and the unit label is rebuilt
						// from the trade id result.
						if (applyLotSize(mIsLotSizeUpdate, mQtyHandler, mSymbolInfo, mTradeIDResult)) {
							mIsLotSizeUpdate = true;

							String qty = String.valueOf(mQtyHandler.getLotSize());
							Pair2<Integer, Integer> pair = OrderDataConverter.toStockTypePair(mTradeIDResult, mSymbolData.symbolBaseInfo);
							String unitText = pair != null ? mInfoGroupHandler.getUnitLabel(pair.first, pair.second) : "";
							mInfoGroupHandler.setTradeUnitValue(qty + unitText);
						}

						if (result.error != null) {
							logger.error("error={}({})", result.error.getMessage(), result.error.getCode());
						}
					}
				}
			}
		}
	}

	// updates from the trade price entry and the qty limit entry
	@Override
	public void onEvent(Object sender, Object result) {
		if (!isVisible2()) return;

		// A Boolean from the price entry only re-runs requestTradePrice once settlement data is
		// ready. A String names a symbol whose data is ready; only the current symbol's item is
		// taken, applied and used for a non-forced cost query.
		if (mTradePriceEntry == sender) {
			if (result != null) {
				if (result instanceof Boolean) {
					boolean isSymbolSettleReady = (Boolean)result;
					logger.debug("TRACE_PRICE_SETTLE, onDataUpdate, isSymbolSettleReady={}", sender, isSymbolSettleReady);
					if (isSymbolSettleReady) {
						refreshTradePrice(false);
					}
				}
				else if (result instanceof String) {
					String requestSymbolID = (String)result;
					logger.debug("TRACE_PRICE_SETTLE, onDataUpdate, requestSymbolID={}, isSymbolSettleReady={}, mTradePriceItem={}", requestSymbolID, mTradePriceEntry.isSymbolIDSettleReady(requestSymbolID), mTradePriceItem);
					if (mTradePriceEntry.isSymbolIDSettleReady(requestSymbolID)) {
						if (requestSymbolID.equals(mSymbolData.symbolBaseInfo.getSymbolId())) {
							mTradePriceItem = mTradePriceEntry.getTradePriceItem(requestSymbolID);
							logger.debug("onDataUpdate, mTradePriceItem={}", mTradePriceItem);
							updateTradePriceView();
							queryCost(false);
						}
					}
				}
			}
		}
		else if (mTradeQtyLimitEntry == sender) {
			// Quantity-limit updates are applied only when their trade-type code maps to the
			// current trade type.
			QtyItem qtyItem = (QtyItem)result;
			if (mTradeType == com.garnebex.djcoretrade.data.order.ProductType.fromCode(qtyItem.tt)) {
				String qty = mIsLotSizeUpdate ? String.valueOf(mQtyHandler.getLotSize()) : null;
				updateQtyHandler(mTradeType, qty);
			}
		}

	}

	@Override
	public void onEventWithData(Object sender, String errorCode, String errorMessage) {
		if (!isVisible2()) return;

		// Errors from the price entry are only logged; the form is left unchanged.
		if (mTradePriceEntry == sender) {
			logger.error("onDataError errCode = {}, errorMsg = ", errorCode, errorMessage);
		}
	}

	protected void refreshTradePrice(boolean forceSync) {
		// A forced call marks quote data stale and a price fill as pending; a plain call
		// re-requests only if the data is still stale.
		if (forceSync) {
			isTradePriceDataDirty = true;
			mIsPriceSelectNeedUpdate = true;
		}
		if (isVisible2())
			requestTradePrice();
	}

	private void requestTradePrice() {

		// A symbol that is not tradeable clears the price and stops here. A null mSymbolData
		// passes this check and is handled by the branches below.
		if (mSymbolData != null && !(mSymbolData.symbolBaseInfo != null && TradeUtil.isSymbolTradeable(mSymbolData.symbolBaseInfo.getSymbolId(), false))) {
			clearPriceView();
			return;
		}

		if (isTradePriceDataDirty && isSymbolInfoReady(mSymbolData) && isResultOk(mSymbolInfo)) {

			// The quote is requested only once settlement data for the symbol is ready. Otherwise
			// nothing happens here, and onEvent calls back in when the entry reports readiness.
			initTradePriceEntry();

			logger.debug("TRACE_PRICE_SETTLE, reqeustTradePrice, symbolID={}, isSymbolSettleReady={}", mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceEntry.isSymbolIDSettleReady(mSymbolData.symbolBaseInfo.getSymbolId()));

			if (mTradePriceEntry.isSymbolIDSettleReady(mSymbolData.symbolBaseInfo.getSymbolId())) {

				// Focus mode is used only when the price is typed in, that is for LIMIT, None or
				// no type.
				if (mPriceType == null || mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) {
					mView.setPriceFocusMode(true);
				}

				logger.debug("reqeustTradePrice");
				mTradePriceEntry.querySymbols(mSymbolData.symbolBaseInfo.getSymbolId());
				// The item read right after subscribing may not be ready yet; updateTradePriceView
				// then returns early and a later event applies it.
				mTradePriceItem = mTradePriceEntry.getTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());

				updateTradePriceView();
			}
		}
		else if (!isSymbolInfoReady(mSymbolData) || !isResultOk(mSymbolInfo)) {
			showPriceHint(mTradeType);
		}

	}

	/**
	 * Blanks the price only when updates are allowed, and always clears the three pending flags so
	 * no later quote refills it.
	 */
	protected void clearPriceView() {
		showPriceHint(mTradeType);
		if (getIsUpdatePrice()) {
			mPriceHandler.setCurrentPrice("");
			mPriceHandler.setResetToDefault(false);			
		}

		isTradePriceDataDirty = false;
		mIsPriceSelectNeedUpdate = false;
		mIsPriceUpdate = false;
		mView.setPriceFocusMode(false);
	}

	//SymbolInfoCallback
	@Override
	public void onSymbolInfoReady(String symbolID, SymbolInfoCallback userData, TradeSymbolInfo symbolInfo) {
		if (!isVisible2()) return;

		// Replaces the symbol's base info with the full info and pushes the updated SymbolQuery to
		// every presenter again.
		if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolID)) {

			mSymbolInfo = symbolInfo;

			mSymbolData.symbolBaseInfo = symbolInfo;

			mView.setSymbolData(mSymbolData);
			mQtyHandler.setSymbolData(mSymbolData);
			mPriceHandler.setSymbolData(mSymbolData);
			mButtonGroupHandler.setSymbolData(mSymbolData);
			mInfoGroupHandler.setSymbolData(mSymbolData);

			mSymbolSelectHandler.setSymbolData(mSymbolData);
			mSymbolSelectHandler.updateView();

			// Applies the lot size, once known, as the default quantity, and rebuilds the unit
			// label from the trade id result.
			if (applyLotSize(mIsLotSizeUpdate, mQtyHandler, symbolInfo, mTradeIDResult)) {
				mIsLotSizeUpdate = true;

				String qty = String.valueOf(mQtyHandler.getLotSize());
				updateQtyHandler(mTradeType, qty);
				Pair2<Integer, Integer> pair = OrderDataConverter.toStockTypePair(mTradeIDResult, mSymbolData.symbolBaseInfo);
				String unitText = pair != null ? mInfoGroupHandler.getUnitLabel(pair.first, pair.second) : "";
				mInfoGroupHandler.setTradeUnitValue(qty + unitText);
			}

			mQtyHandler.setSymbolInfo(symbolInfo.getStockDetail());

			mPriceHandler.setSuperSymbolInfo(mSymbolInfo);

			logger.debug("onSymbolInfoReady " + symbolInfo.getSymbolId() + ", sp =" + symbolInfo.getSp());

			isSymbolInfoDataDirty = false;

			refreshBuySellButtons();
			// requestTradePrice requires ok symbol info, so a quote request waiting on symbol info
			// can go out from here.
			refreshTradePrice(false);
		}
	}

	@Override
	public void onSymbolInfoError(String symbolID, String errCode, String errMsg) {
		if (!isVisible2()) return;

		// isSymbolInfoDataDirty stays set, so the next non-forced querySymbolInfo retries.
		if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolID)) {
			mInfoGroupHandler.clearTradeUnitValue();
		}
	}

	//Listeners
	@Override
	public void onQtyChanged() {
		// An empty quantity clears the cost text; any other value forces a new cost, held back by
		// the 300 ms delay.
		if (DjHelper.isNullOrEmpty(mView.getCurrentQty())){
			clearInfoGroup();
		}
		else{
			queryCost(true);
		}
		refreshBuySellButtons();
	}
	
	@Override
	public void onLimitPriceClick() {
        // Hides the hint unless the picker is being edited or symbol info is not ready.
        if (!mView.isPricePickerEdit() && isSymbolInfoReady(mSymbolData)) {
            mView.setPriceHintText((String) null);
        }
        // Switches to a limit price filled from a forced quote that ignores the trade settings.
        mPriceHandler.resetPrice();
        mIsPriceSelectNeedUpdate = true;
        mPriceType = PriceType.LIMIT;
        isTradePriceUpdateWithSetting = false;
        setIsUpdatePrice(true);
        refreshTradePrice(true);
	}

	@Override
	public void onPriceTypeChanged(PriceType pt) {
		logger.debug("onPriceChanged, changeType={}, mPriceType={}", pt, mPriceType);
		mView.setPriceFocusMode(false);
		if (pt != null) {
			if (pt == PriceType.None) {
				mPriceType = pt;
				queryCost(true);
			}
			else {
				if (pt == PriceType.LIMIT) {
					mPriceType = pt;
					mIsPriceUpdate = true;
				} else {
					if (mPriceType != pt) {
						mPriceType = pt;
						mPriceHandler.setCurrentPrice(mView.getCurrentPrice());
						clearInfoGroup();
						queryCost(true);
					}
				}
			}
		}
		else {
			if (mTradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
				mPriceType = PriceType.None;
			}
			else {
				mPriceType = pt;
			}
			mIsPriceUpdate = false;
			clearInfoGroup();
		}

		logger.debug("onPriceChanged, changeType={}, mIsPriceNeedUpdate={}", pt, mIsPriceUpdate);

		refreshBuySellButtons();
	}

	@Override
	public void onSymbolSelected(Object obj) {		
		// Passes the selected item on through the same path as other data updates.
		applyIgnoreMatchCount(true);
		onDataUpdated(obj);
	}
	
	@Override
	public void onTradeTypeChanged(com.garnebex.djcoretrade.data.order.ProductType tradeType) {
		if(mTradeType != tradeType){
			mTradeType = tradeType;

			if (AppConfig.mEnableTDateRef) {
				if (mCurrentAccount != null && mSymbolData != null) {
					updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Stock, tradeType, mSymbolData.symbolBaseInfo.getSymbolId());
				}
			}

			// Only STK_ODD updates the quantity UI before the handler is refreshed.
			if (mTradeType == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
				mQtyHandler.updateQtyUI();
			}

			String qty = mIsLotSizeUpdate ? String.valueOf(mQtyHandler.getLotSize()) : null;
			updateQtyHandler(mTradeType, qty);

			refreshByTradeType(tradeType);
			clearInfoGroup();
			queryCost(true);
		}
	}

	@Override
	public void onOrderTypeChanged(AccountType orderType) {
		logger.debug("onOrderTypeChanged, orderType={}, mOrderType={}", orderType, mOrderType);
		if (mOrderType != orderType) {
			mOrderType = orderType;
			refreshByOrderType(orderType);
			clearInfoGroup();
			queryCost(true);
		}		
	}
	
	@Override
	public void onTabTypeSelected(OrderSide tabType) {
		logger.debug("onTabTypeChanged, tabType={}, mTabType={}", tabType, mTabType);
		if(tabType != mTabType) {
			logger.debug("onTabTypeChanged, tabType={}", tabType);
			mTabType = tabType;
			queryCost(true);

			mView.updateDayTradeBtnState(mTabType, mTradeType, mOrderType, mCurrentAccount, mStockMarginInfo);
			
			refreshByOrderType(mOrderType);
			refreshBuySellButtons();
		}
	}

	@Override
	public void onBuyOrder() {
		if (mSymbolData != null) {
			clearTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
		}
		clearSymbolState();
		setIsUpdatePrice(true);
		mPriceType = null;
		mView.setPriceFocusMode(false);
		updatePriceHintColor();

		// With trade settings on, the account's default order type is selected again.
		if (TradeUtil.isTradeSettingEnabled()) {
			mView.selectOrderType(TradeDefaults.getDefaultStockOT(ProductType.Stock, mCurrentAccount));
		}

		resetFieldsForAction(EventType.ON_CLEAR);		
	}

	/**
	 * Must run before the new symbol is stored, since clearSymbolState releases resources by the
	 * old symbol id. The default order type is selected whether or not a symbol was set.
	 */
	private void clearViewAndData(){
		logger.debug("clearViewAndData, mSymbolData={}", mSymbolData);
		if(mSymbolData != null) {
			clearSymbolState();
			if (!TradeUtil.isTradeSettingEnabled()) {
				mQtyHandler.resetQty();
			}
			mButtonGroupHandler.clearSymbol();
			mInfoGroupHandler.reload();

		}

		if (TradeUtil.isTradeSettingEnabled()) {
			mView.selectOrderType(TradeDefaults.getDefaultStockOT(ProductType.Stock, mCurrentAccount));
		}
	}
	
	/**
	 * The trade-date reference, quote subscription, pending cost task and order action are
	 * released while mSymbolData still names the old symbol; only then are it and every per-symbol
	 * result reset.
	 */
	private void clearSymbolState(){
		if(mSymbolData != null){

			mView.updateAccountInfo();

			if (AppConfig.mEnableTDateRef) {
				unregisterTDateRef(mCurrentAccount);
			}

			releaseTradePriceEntry();
			cancelCostTask();


			forwardOrderAction(false, mSymbolData.symbolBaseInfo.getSymbolId(), null, null, null);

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
	 * Returns null when the form is hidden, the account or symbol is missing, the quantity is
	 * empty, or the price input is enabled with price type None and an empty price. For example,
	 * STK_NORMAL, LIMIT, quantity 1000 and price 50.5 give an entry with price 50.5.
	 */
	private com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide side){
		if(isVisible2()){
			if(mCurrentAccount != null && mSymbolData != null) {
				if (!mView.getCurrentQty().equals("")) {
					if (!(mView.getCurrentPriceEnable() && mPriceType == PriceType.None && mView.getCurrentPrice().equals(""))) {
						com.garnebex.djcoretrade.data.order2.OrderEntry entry = new com.garnebex.djcoretrade.data.order2.OrderEntry();
						entry.aid = mCurrentAccount.getAID();
						entry.symbol = mSymbolData.symbolBaseInfo.getSymbolId();
						entry.bs = side;
						entry.bs1 = side;

						applyTradeId(entry, mTradeIDResult, mSymbolInfo);

						entry.pt = mPriceType;

						fillOrderPrice(mTradeType, mPriceType, entry);

						entry.ot = mOrderType;
						entry.qtyOriginal = Integer.parseInt(mView.getCurrentQty());
						entry.tt = mTradeType;
						// With trade-date checking on, the entry takes the order date and session
						// from mTDate; otherwise the session is an empty string.
						if (isCheckTDate()) {
							entry.tdate = mTDate.getOrderDate();
							entry.session = mTDate.getSession();
						} else {
							entry.session = "";
						}
						
						logger.debug("buildQueryEntry, orderObj.cond={}, orderObj.pt={}", entry.cond, entry.pt);

						return entry;
					}
				}
			}		
		}
		return null;
	}

	private void fillOrderPrice(com.garnebex.djcoretrade.data.order.ProductType tradeType, PriceType priceType, com.garnebex.djcoretrade.data.order2.OrderEntry entry) {
		// Only typed prices are parsed, using Double.parseDouble. For STK_AFTER or a quote-based
		// price type, entry.price keeps its default value.
		if (tradeType != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER && (priceType == null || priceType == PriceType.None || priceType == PriceType.LIMIT)) {
			entry.price = Double.parseDouble(mView.getCurrentPrice());
		}
	}

	private void validateAndSubmit(OrderSide side) {
		// Runs the checks in order: order type, then trade date, then trade id, stopping with a
		// message at the first failure.
		if (!isOrderTypeValid(ProductType.Stock, mTradeType, mTradeIDResult, mSymbolData)){
			MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_info), true);
			return;
		}

		// Tries to derive a trade date on demand before checking for one.
		if (mTDate == null) {
			if (mCurrentAccount != null) {
				updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Stock, mTradeType, mSymbolData.symbolBaseInfo.getSymbolId());
			}
		}

		if (isCheckTDate()) {
			logger.debug("TRACE_TDATE_REF_UPDATE, handleBuySellClicked, mTDate={}", mTDate);
			if (mTDate == null) {
				MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_tdate), true);
				return;
			}
		}

		// A missing trade id does not block the order. The user is asked, and the order goes on
		// only if they answer yes.
		if (!hasTradeId(mTradeIDResult, mSymbolInfo, null)) {
			MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), true).setTitle(FullScreenHelper.getActivity().getString(AppResources.StringIds.app_name)).setType(MessageBox.MessageType.MB_YESNO).setMessage(getContext().getResources().getString(AppResources.StringIds.err_msg_trade_order_trade_id), Gravity.CENTER).setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm).setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel).buildAndShow().setResultCallback(new MessageBox.ResultCallback() {
				@Override
				public void onResult(MessageBox.DialogResult result, Object userData) {
					if (result == MessageBox.DialogResult.IDYES) {
						checkQtyAndPrice(side);
					}
				}
			});
		}
		else {
			checkQtyAndPrice(side);
		}

	}

	private void checkQtyAndPrice(OrderSide side) {

		QtyCheckResult qtyResult;
		// The quantity is checked against lot size, trade type and the presenter's minimum and
		// maximum before the price is checked.
		qtyResult = OrderPriceValidator.createStockOrder(mContext, mCurrentAccount, ProductType.Stock, mSymbolInfo, String.valueOf(mQtyHandler.getLotSize()), mTradeType, mView.getCurrentQty(), mQtyHandler.getMinQtyText() , mQtyHandler.getMaxQtyText());
		logger.debug("handleBuySellClicked, qtyResult.result={}, qtyResult.msg={}", qtyResult.result, qtyResult.msg);
		if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {
			logger.debug("handleBuySellClicked, mSymbolInfo={}, mTradeType={}, mTDate={}", mSymbolInfo, mTradeType, mTDate);
			// With no trade type, a valid quantity ends here without any message.
			if (mTradeType != null) {

				boolean isValidTDate = true;

				// With trade-date checking on, the date counts as valid only for a pre-order; with
				// checking off it is always valid.
				if (isCheckTDate()) {

					isValidTDate = false;
					if (mTDate != null) {
						if (mTDate.getOrderType() == OrderType.PreOrder) {
							isValidTDate = true;
						}
					}
				}

				QtyCheckResult priceResult = OrderValidator.validatePrice(mContext, mSymbolInfo, ProductType.Stock, mTradeType, mPriceType, isValidTDate, mView.getCurrentPrice(), mPriceHandler.getUplimitPrice(), mPriceHandler.getDownlimitPrice() );

				logger.debug("handleBuySellClicked, priceResult.result={}, priceResult.msg={}", priceResult.result, priceResult.msg);

				// A valid price builds the order at once, a price that may go on asks the user
				// first, and an invalid price shows its message and stops.
				if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {
					mOrderObj = buildOrderEntry(side);
					if (mOrderObj != null) {
						if (mIsConfirmViewEnable) {
							showConfirmView(side);
						} else {
							queryNewOrder(mOrderObj);
						}
					}
				} else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {
					MessageBox.MessageBoxFactory.create(FullScreenHelper.getActivity(), false).setType(MessageBox.MessageType.MB_YESNO).setMessage(priceResult.msg, Gravity.CENTER).setButtonText(MessageBox.ButtonType.OK, AppResources.StringIds.messageBoxConfirm).setButtonText(MessageBox.ButtonType.CANCEL, AppResources.StringIds.messageBoxCancel).buildAndShow().setResultCallback(new MessageBox.ResultCallback() {
						@Override
						public void onResult(MessageBox.DialogResult result, Object userData) {
							if (result == MessageBox.DialogResult.IDYES) {
								mOrderObj = buildOrderEntry(side);
								if (mOrderObj != null) {
									if (mIsConfirmViewEnable) {
										showConfirmView(side);
									} else {
										queryNewOrder(mOrderObj);
									}
								}
							}
						}
					});

				} else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID) {
					MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), priceResult.msg, false);
				}

			}
		} else {
			MessageBox.MessageBoxFactory.showMessage(FullScreenHelper.getActivity(), qtyResult.msg, false);
		}
	}

	@Override
	public void onSellOrder(){
		// Submits on side B.
		validateAndSubmit(OrderSide.B);
	}

	@Override
	public void onClearOrder(){
		// Submits on side S.
		validateAndSubmit(OrderSide.S);
	}

	//確認單
	private void showConfirmView(OrderSide side) {
		// The flag is set first, so checkInputValid's back handling applies from here on.
		mIsConfirmViewVisible = true;
		// The confirm view is created once and reused for later orders.
		if(mConfirmView ==  null) {
			mConfirmView = new TradeOrderConfirmView(getContext());
			mConfirmView.setOnConfirmViewActionListener(this);
		}
		
		if(mCurrentAccount != null && mSymbolData != null) {

			OrderEntry orderObj = new OrderEntry();
			orderObj.bs = side;
			orderObj.aid = mCurrentAccount.getDisplayAID();
			orderObj.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
			// The displayed entry is built separately from mOrderObj, with the display account id
			// and the resolved trade id.
			orderObj.tradeId1 = resolveTradeId(mTradeIDResult, mSymbolInfo);

            String exchange = mSymbolData.symbolBaseInfo.getDisplaySymbolId() + " " + mSymbolData.symbolBaseInfo.getSymbolName();
			orderObj.dispSymbolPair = Pair2.of(exchange, "");
			orderObj.tradeType = ProductType.Stock;
			orderObj.tt = mTradeType;
			orderObj.ot = mOrderType;
			orderObj.pt = mPriceType;

			orderObj.qty = mView.getCurrentQty();

			// null without margin info; otherwise true only when the day-trade code matches either
			// of the two yes codes.
			orderObj.canSymbolDayTrade = mStockMarginInfo != null ? (mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES.getVersionCode() || mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES_BUY_FIRST.getVersionCode()) : null;
			
			// Only typed prices are shown; quote-based price types leave the price empty.
			if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
				orderObj.price = mView.getCurrentPrice();				
			}
			
			mConfirmView.setAccount(mCurrentAccount);
			mConfirmView.setTradeType(ProductType.Stock);

			mConfirmView.setOrderConfirmData(orderObj);
			mConfirmView.setStockMarginInfo(mStockMarginInfo);

			mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmView.SymbolStyle.SINGLE);
			if(isCheckTDate()) {
				mConfirmView.setTDate(mTDate);	
			}
			else {
				mConfirmView.setTDate(null);
			}
			
			mConfirmView.setIsNeedTDate(isCheckTDate());
			mConfirmView.setIsNonLotSize(mQtyHandler.isNonLotSize());			

			mConfirmView.populate();
			
			// The view is shown full screen through the single receiver registered under this key;
			// with zero or several receivers it is not attached.
			LinkedList<Object> l = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
			if(l.size() == 1) {
				((ViewAttachListener)l.get(0)).onAttach2(mConfirmView);
			}
		}	
	}

	@Override
	public void onDismiss() {
		hideConfirmView();
	}

	/**
	 * Detaches the view through the same full-screen receiver and resets it for reuse.
	 */
	private void hideConfirmView(){
		mIsConfirmViewVisible = false;				
		
		LinkedList<Object> l = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
		if(l.size() == 1) {
			((ViewAttachListener)l.get(0)).onDetach2(mConfirmView);
		}
		
		mConfirmView.reset();
	}

	@Override
	public void onSendOrder(OrderSide side) {

		// Needs an order built by buildOrderEntry. The quantity and price are saved first, because
		// a successful send resets fields and keepFields may restore them.
		if (mOrderObj == null) return;
		notifyActiveAccount(mCurrentAccount, true);
		mPreQty = mView.getCurrentQty();
		mPrePrice = mPriceHandler.getCurrentPrice();
		sendOrderAfterCert();
	}

	@Override
	protected void sendOrderAfterCert() {
		// The confirm view switches to its sending state and takes the order token only when
		// placement succeeded; it is told the outcome either way.
		mIsSendOrderNew = queryNewOrder(mOrderObj);
		if (mIsSendOrderNew) {
			mConfirmView.showSending();
			mConfirmView.setOrderToken(mNewOrderHandler.getOrderToken());
		}
		mConfirmView.setIsSendOrder(mIsSendOrderNew);
	}

	@Override
	public void onQuery() {
		hideConfirmView();
		// Closes the confirm view before opening the order query.
		openTradeOrder();
	}

	/**
	 * Re-applies the latest trade id to the entry before placing it. When the confirm view is
	 * enabled, it receives the placement results.
	 */
	private boolean queryNewOrder(com.garnebex.djcoretrade.data.order2.OrderEntry orderObj){
		boolean isSendOk = false;

		if(isVisible2() && mCurrentAccount != null){

			mIsTradeIDUpdate = false;
			applyTradeId(orderObj, mTradeIDResult, mSymbolInfo);

			logger.debug("queryNewOrder, orderObj.tradeID={}", orderObj.tradeID);
			mNewOrderHandler = new NewOrderHandler(orderObj, mCurrentAccount, isCheckTDate(), this);

			if (mIsConfirmViewEnable && mConfirmView != null) {
				mNewOrderHandler.setResultListener(mConfirmView);
			}

			isSendOk = mNewOrderHandler.placeOrder();
		}

		// The send field reset runs only after a successful placement.
		if(isSendOk) {
			resetFieldsForAction(EventType.SEND_ORDER);
		}

		return isSendOk;
	}

	@Override
	public void onCancelOrder() {
		if (mNewOrderHandler != null) {
			mNewOrderHandler.cancel();
		}
	}

	@Override
	public void onAccountChanged(TradeAccount account, TradeParams params) {

		logger.debug("TRACE_QTY, onHoldingToOrder, qty={}", params.mQty);

		if (!DjHelper.isNullOrEmpty(params.mQty)) {
			mQtyHandler.setResetToDefault(false);
		} else {
			mQtyHandler.setResetToDefault(true);
		}

		// The name is inverted: the flag is true when the passed price is blank. A given price
		// turns off quote updates, and it is applied only after setSymbolData, which would
		// otherwise reset it.
		boolean isPriceNotEmpty = false;
		if (!isBlank(params.mPrice)) {
			isPriceNotEmpty = false;
			setIsUpdatePrice(false);
		} else {
			isPriceNotEmpty = true;
			setIsUpdatePrice(true);
		}

		// The list id is copied onto the incoming symbol before it is stored, so onDataUpdated can
		// pass it on later.
		if (!DjHelper.isNullOrEmpty(params.mListID) && params.mSymbolData != null) {
			params.mSymbolData.listID = params.mListID;
		}

		// The symbol is set before the price and quantity are applied, because setSymbolData
		// clears and resets those fields.
		setSymbolData(params.mSymbolData);

		if (!isPriceNotEmpty) {
			mPriceHandler.setForceUpdate(true);
			mPriceHandler.setCurrentPrice(params.mPrice);
			mPriceHandler.setResetToDefault(false);
		}

		if (!DjHelper.isNullOrEmpty(params.mQty)) {
			// The quantity text is converted by the quantity presenter before the params reach the
			// view.
			params.mQty = mQtyHandler.translateText(params.mQty);
		}
		mView.applyOrderParams(params);
		refreshAccountState();

	}

	/**
	 * Registers the callback only when creating the reference, so repeated calls do not register
	 * twice.
	 */
	private void initTradePriceEntry() {
		if (mTradePriceEntry == null) {
			mTradePriceEntry = TradePriceQuery.getInstance();
			mTradePriceEntry.addCallback(this);
		}
	}

	/**
	 * Unsubscribes the current symbol, unregisters the callback and drops the reference; the next
	 * requestTradePrice subscribes again.
	 */
	private void releaseTradePriceEntry() {
		if (mTradePriceEntry != null) {
			if (mSymbolData != null) {
				mTradePriceEntry.removeSymbols(mSymbolData.symbolBaseInfo.getSymbolId());
			}

			mTradePriceEntry.removeCallback(this);
			mTradePriceEntry = null;
		}
	}

	@Override
	public void onAccountMissing() {
		// The view is disabled until onAccountReady restores it.
		mView.setViewDisabled();
	}

	@Override
	public void onAccountReady() {
		mView.setViewNormal();
		if (mSymbolSelectHandler != null) mSymbolSelectHandler.updateView();
		if (mButtonGroupHandler != null) mButtonGroupHandler.updateFieldVisibility();
		// Each presenter is null-checked, since this can run before setupTabView has built them.
		if (mQtyHandler != null) mQtyHandler.setQtyEnabled(false);
		refreshBuySellButtons();
	}

	@Override
	protected void onReconnect() {
		// Discards the old subscription and cached quote so the forced refresh below subscribes
		// again from scratch.
		releaseTradePriceEntry();
		mTradePriceItem = null;
		isTradePriceDataDirty = true;

		querySymbolInfo(false);
		setIsUpdatePrice(true);
		refreshTradePrice(true);
	}

	@Override
	protected void onConnectionFail(String errorMessage) {
		// Drops the service, cost token, margin info and order handler, so late replies from the
		// old connection no longer match.
		mCurrentTsInfoSvc = null;
		mQueryCostEntry = null;
		mStockMarginInfo = null;
		mNewOrderHandler = null;

		// The flags are set here, so the plain queries below still run if the form is visible.
		isTSInfoDirty = true;
		isCostDirty = true;

		if (AppConfig.mEnableTDateRef) {
			if (mCurrentAccount != null && mSymbolData != null) {
				updateTDate(mCurrentAccount, mCurrentAccount.getTSID(), ProductType.Stock, mTradeType, mSymbolData.symbolBaseInfo.getSymbolId());
			}
		}

		queryTSInfo(false);
		queryTradeId(false);
		queryCost(false);

		String qty = mIsLotSizeUpdate ? String.valueOf(mQtyHandler.getLotSize()) : null;
		updateQtyHandler(mTradeType, qty);
	}

	@Override
	public void refresh() {
	}

	@Override
	public void onOverseaResult(TradeService tradeService, OverseaItemMapResult overseaItemMapResult) {

	}
	
	@Override
	public void onError(Object sender, NamedItem error) {
			
	}

	@Override
	protected void clearFields(List<TradeFieldId> fieldIDs) {
		if (fieldIDs != null && fieldIDs.size() > 0) {
			for (TradeFieldId fieldID : fieldIDs) {
				if (fieldID == TradeFieldId.FIELD_ID_SYMBOL_NAME) {
					if (mSymbolData != null) {
						clearTradePriceItem(mSymbolData.symbolBaseInfo.getSymbolId());
					}
					clearSymbolState();
					mButtonGroupHandler.clearSymbol();
					mInfoGroupHandler.reload();
					mSymbolSelectHandler.refresh();
				}
				else if (fieldID == TradeFieldId.FIELD_ID_QTY) {
					// The saved quantity is emptied too, so a later keepFields restores nothing.
					mPreQty = "";
					if (mSymbolData != null) {
						mQtyHandler.updateQtyUI();
					}
					else {
						mQtyHandler.resetQty();
					}
				}
				else if (fieldID == TradeFieldId.FIELD_ID_BUTTON_GROUP) {
					mButtonGroupHandler.clearSymbol();
				}
				else if (fieldID == TradeFieldId.FIELD_ID_PRICE) {
					// Clearing the price stops quote fills. The price type becomes null, or None
					// for STK_AFTER. The price is reset when a symbol exists; otherwise only the
					// limits are refreshed.
					isTradePriceDataDirty = false;
					mPrePrice = "";
					setIsUpdatePrice(false);
					if (mTradeType != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
						mPriceType = null;
					}
					else {
						mPriceType = PriceType.None;
					}
					mView.setPriceFocusMode(false);
					updatePriceHintColor();
					if (mSymbolData != null) {
						mPriceHandler.resetPrice();
					}
					else {
						mPriceHandler.updatePriceLimit();
					}
				}
				else if (fieldID == TradeFieldId.FIELD_ID_INFO) {
					mInfoGroupHandler.reload();
				}
			}
		}
	}

	@Override
	protected void setFieldsDefault(List<TradeFieldId> fieldIDs) {
		if (fieldIDs != null && fieldIDs.size() > 0) {
			clearInfoField();

			for (TradeFieldId fieldID : fieldIDs) {
				if (fieldID == TradeFieldId.FIELD_ID_QTY) {
					clearQtyField();

					if (mSymbolData != null) {
						mQtyHandler.setQtyEnabled(true);
					}
				}
				else if (fieldID == TradeFieldId.FIELD_ID_PRICE) {
					clearPriceField();

					// A defaulted price is refilled from a forced quote that applies the trade
					// settings, but only with a symbol selected.
					if (mSymbolData != null) {
						isTradePriceDataDirty = true;
						isTradePriceUpdateWithSetting = true;
						setIsUpdatePrice(true);
						refreshTradePrice(true);
					}
				}
			}
		}
	}

	@Override
	protected void keepFields(List<TradeFieldId> fieldIDs) {
		if (fieldIDs != null && fieldIDs.size() > 0) {
			for (TradeFieldId fieldID : fieldIDs) {
				if (fieldID == TradeFieldId.FIELD_ID_QTY) {
					// Restores the values that setSymbolData or onSendOrder saved before they
					// were cleared.
					mView.setCurrentQty(mPreQty);
				}
				else if (fieldID == TradeFieldId.FIELD_ID_PRICE) {
					// Price updates are turned off before the saved price is restored, so an
					// arriving quote does not overwrite it.
					setIsUpdatePrice(false);
					mPriceHandler.setCurrentPrice(mPrePrice);
					mPriceHandler.setForceUpdate(true);
					mPriceHandler.setResetToDefault(false);
				}
			}
		}
	}

}
