/*
 * Drives the stock order-entry panel for continuous trading. It inflates the layout and wires the
 * quantity and price pickers, the five-price keyboard, the buy/sell group and the trade-type
 * picker. User edits go to the presenter as a change type plus a field map built by
 * mPresenter.buildViewItemMap. Asynchronous results (symbol info, quote, margin info, quantity
 * limit, trade id, cost) come back through onTradeRequestData and update shared state such as
 * mSymbolID, mTT, mCond, mCurrentQty, mCurrentPrice and the dirty flags. Trade-type and
 * time-in-force item groups are collected into two maps and then merged into one keyed list, which
 * feeds the action sheet and maps a tapped row back to a type/condition pair.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderbox.OrderBoxUtils;
import com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh.StockSymbolRefresher;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DJTitleTabBar;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DaqSymbolDTStateControl;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.ViewEventListener;
import com.garnebex.djmodetrade2.view.helper.StockMarginInfoDialog;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import pkt.field.values.Omits;

/**
 * 連續交易
 */
public class DaqTradeOrderStockContinuousTradingViewV2 extends DaqAbsTradeOrderStockViewBaseV2 implements TradeRefreshListener, DJRadioGroup.OnCheckedChangedListener, FivePriceWidget.FivePriceWidgetListener {

	/**
	 * Created in initTradeOrderSettings. It is given the current symbol data and refreshed each
	 * time a symbol is selected or its trade info arrives.
	 */
	protected StockSymbolRefresher mSymbolSelectHandler;
	
	/**
	 * Maps each trade type offered by the latest item group to its view item. It is rebuilt by
	 * updateTtItem, and its LinkedHashMap order sets the order of rows in the trade-type sheet.
	 */
	protected Map<com.garnebex.djcoretrade.data.order.ProductType, ViewStateItem> mTTViewItemMap;
	/**
	 * Maps each time-in-force offered by the latest item group to its view item. It is rebuilt by
	 * updateCondItem and holds only keys whose item was non-null.
	 */
	protected Map<TimeInForce, ViewStateItem> mCondViewItemMap;

	/**
	 * When true, updateTradePriceItemView prefers the account's default limit-price quote field
	 * over the computed price text, then resets the flag so it applies to one quote update only.
	 */
	protected boolean mIsLimitButtonClicked = false;
	/**
	 * Holds the merged type/condition choices, keyed by buildTTCondKey and kept in insertion
	 * order. The sheet rows and selectTTCondByIndex both depend on that order, so row N always
	 * means the Nth entry.
	 */
	protected Map<String, Pair2<com.garnebex.djcoretrade.data.order.ProductType, TimeInForce>> mTTCondMap;
	/**
	 * Cleared while mTTViewItemMap is being rebuilt and set once it is complete. rebuildTTCondMap
	 * only runs when this flag and mIsCondDateReady are both true.
	 */
	protected boolean mIsTTDateReady = false;
	/**
	 * Same role as mIsTTDateReady, for mCondViewItemMap.
	 */
	protected boolean mIsCondDateReady = false;

	public DaqTradeOrderStockContinuousTradingViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	public DaqTradeOrderStockContinuousTradingViewV2(Context context) {
		this(context, null);
	}

	/**
	 * This view always accepts order mode.
	 */
	@Override
	public boolean isSupportedOrderMode() {
		return true;
	}

	/**
	 * Creates the two item maps before the base registration runs, so later updateTtItem and
	 * updateCondItem calls always find them. Each registration starts them empty.
	 */
	@Override
	public void registerReceivers() {
		mTTViewItemMap = new LinkedHashMap<com.garnebex.djcoretrade.data.order.ProductType, ViewStateItem>();
		mCondViewItemMap = new LinkedHashMap<TimeInForce, ViewStateItem>();
		super.registerReceivers();
	}

	/**
	 * Inflates the continuous-trading layout, looks up every child view and attaches all
	 * listeners. It must run before any method that touches the pickers, the keyboard or the
	 * symbol control, because those fields are set only here.
	 */
	@Override 
	protected void initView() {
		mInflater.inflate(AppResources.LayoutRes.layout_daq_trade_order_subview_stock_continuous_trading, this);
		// getBackgroundColor below resolves to the Black resource. A result of 0 leaves the
		// inflated background untouched.
		int colorBackground = getBackgroundColor();
		if (colorBackground != 0) {
			setBackgroundColor(colorBackground);
		}
		
		mBSGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_action_type_bs);
		mSelectSymbolDock = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_symbolselect_control_dock);
		mSelectSymbolControl = (TradeOrderSelectSymbolControlV2) findViewById(AppResources.IdRes.id_tradebar_symbolselect_control);
		mSelectSymbolName = (TextView) findViewById(AppResources.IdRes.id_tradebar_symbolselect_control_name);
		mSymbolDTStateControl = (DaqSymbolDTStateControl) findViewById(AppResources.IdRes.id_symbol_dt_state_control);
		
		mTTTabBar = findViewById(AppResources.IdRes.id_id_tradebar_tradetypegroup_dock);
		mTTGroup = (TextView) findViewById(AppResources.IdRes.id_id_tradebar_tradetypegroup_item);
		
		mOTTabBar = (DJTitleTabBar) findViewById(AppResources.IdRes.id_ot_tabbar);
		mQtySelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);
		mPriceSelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_priceselect_picker);
		mRequestPriceBtn = (TextView) findViewById(AppResources.IdRes.id_trade_order_request_price_btn);
		
		mTradeFivePriceKeyboard = (FlashPlaceWidget) findViewById(AppResources.IdRes.id_trade_order_five_price_keyboard);
		
		mTradeInfoDock = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_info_dock);
		mInfoMarkShortSellDesc = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_mark_short_sell_desc);
		mInfoMarkWarnMsgDesc = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_mark_warn_msg_desc);
		mInfoQtyMargesDesc = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_qty_marges_desc);
		mInfoMainControlDesc = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_main_control_desc);
		
		mInfoCalcStockViewGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_group);
		mInfoCalcStockLabel = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_label);
		mInfoCalcStockValueView = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_value);
		mInfoCalcStockProgress = (XProgressBar) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_progress);
		mInfoTradeUnitGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_trade_unit_group);
		mInfoTradeUnitLabel = (TextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_label);
		mInfoTradeUnitView = (TextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_value);
		mInfoTradeUnitStringView = (TextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_string);
		
		this.bindClickListener(mSelectSymbolName);
		mTTTabBar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				showTradeTypePicker();
			}
		});
		// The tab tag is parsed into an AccountType using the stock version code. Clicks and
		// programmatic selections both end in selectOTTab, so both paths behave the same.
		mOTTabBar.setTabBarOnClickListener(new DJTabBar.TabClickListener() {
			@Override
			public void onTabBarItemClick(int position, String tag, View v) {
				selectOTTab(AccountType.fromCodeString(AccountType.STOCK.getVersionCode(), tag));
			}
			@Override
			public boolean onPreTabBarItemClick(int position, String tag, View v) { return false; }
		});
		mOTTabBar.setOnTabBarItemSelectedListener(new DJTabBar.TabSelectedListener() {
			@Override
			public void onTabSelected(int position, String tag, View v) {
				selectOTTab(AccountType.fromCodeString(AccountType.STOCK.getVersionCode(), tag));
			}
		});
		mBSGroup.setOnCheckedChangedListener(this);
		
		// Results from the search screen and from the symbol control are both forwarded through
		// mSelectStockListener, which is this view.
		mSelectStockListener = this;
		mSelectSymbolControl.setEditControlFocusable(false); 
		mSelectSymbolControl.setTradeType(ProductType.Stock);
		mSelectSymbolControl.setFontIndex(2);
		mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControlV2.OnEventListener() {
			@Override
			public void onSearchAnimationRequested(Object event) {
				// The match-count flag is set before the search opens, so it is already in place
				// when a result comes back.
				setIgnoreMatchCount2(true);
				openSymbolSearch(event);
			}
		});
		styleSymbolControl(mSelectSymbolControl);
		
		mTradeFivePriceKeyboard.setKeyboardEventCallback(this);
		// Puts the keyboard in continuous-trading mode before any quote or symbol reaches it.
		mTradeFivePriceKeyboard.setContinuousTrading(true);
		mTradeFivePriceKeyboard.setFlashPlaceButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flag is set before opening and cleared when the flash-place view closes, and
				// the trade page it left is applied then.
				mIsFlashPlaceOpened = true;
				// Without a symbol there is nothing to forward, so the flash-place view is not
				// opened.
				if (mSymbolID != null) {
					forwardToViewHost(mAccountType, mTradeType, mSymbolID, new ViewEventListener() {
						@Override
						public void onEvent() {
							mIsFlashPlaceOpened = false;
							applyTradePage();
						}
					});
				}
			}
		});
		mTradeFivePriceKeyboard.setFlashPlaceSettingButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openLightingOrderSettingPage();
			}
		});
		mTradeFivePriceKeyboard.setTradeInfo(ProductType.Stock);
		
		mQtySelectPicker.setHintColor(AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);
		// When the forced-clear setting is on, the picker keeps its value visible while disabled.
		// The same setting is applied to the price picker further down.
		if (SymbolTradeHelper.isForceClearNoAccountHint()) {
			mQtySelectPicker.setEnableValueWithDisableState(true);
		}
		mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged() {
				// user change qty
				String qty = mQtySelectPicker.getCurrentValue();
				// The picker reports "-1" when it has no value. That is stored as an empty
				// quantity, so getCurrentQty returns "" rather than "-1".
				if (qty.equals(String.valueOf(-1))) {
					mCurrentQty = "";
				} else {
					mCurrentQty = qty;
				}
				
				// The external quantity listener is only told about changes once a symbol is
				// loaded.
				if (mSymbolData != null && mQtyChangeListener != null) {
					mQtyChangeListener.onChange();
				}
				
				// An empty quantity cannot be priced, so the cost label is refreshed without a
				// request. Any other quantity triggers queryCost(true).
				if (DjHelper.isNullOrEmpty(mCurrentQty)) {
					updateCostText();
				} else {
					queryCost(true);
				}
				onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
			}
		});
		if (SymbolTradeHelper.isForceClearNoAccountHint()) {
			mPriceSelectPicker.setEnableValueWithDisableState(true);
		}
		mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged() {
				// Resolves the price type from the typed text. After-hours orders are always
				// forced to PriceType.None. A numeric price with type None also forces the call,
				// even when the type is unchanged. Example: mPriceType None, text "12.5": resolved
				// None and numeric, so onPriceTypeChanged(None) runs and queries the cost again.
				mCurrentPrice = mPriceSelectPicker.getCurrentValue();
				PriceType resolvedPriceType = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);
				boolean canSetPriceType = false;
				if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
					resolvedPriceType = PriceType.None;
					canSetPriceType = true;
				}
				if (resolvedPriceType == PriceType.None && TradeUtil.isNumeric(mCurrentPrice)) {
					canSetPriceType = true;
				}
				if (canSetPriceType || resolvedPriceType != mPriceType) {
					onPriceTypeChanged(resolvedPriceType);
				}
				logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, mCurrentPrice={}, mPriceType={}", mCurrentPrice, mPriceType);
				onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
			}
		});
		
		mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				// Records whether the quantity editor has focus, and logs a page view only when
				// focus is gained.
				mIsQtyPickerEdit = hasFocus;
				if (hasFocus) {
					reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY.getValue(), null);
				}
			}
		});
		mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				mIsPricePickerEdit = hasFocus;
				if (hasFocus) {
					// setUnitVisible(false) hides the price picker's progress indicator. The
					// select-price hint is skipped for after-hours orders.
					setUnitVisible(false);
					if (mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
						setHintText(getContext().getResources().getString(AppResources.StringRes.string_hint_select_price));
					}
				}
				if (hasFocus) {
					reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE.getValue(), null);
				}
			}
		});
		// The quantity and price editors open the same numeric keyboard type, with no extra
		// argument.
		mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
			@Override
			public void onEditClick(XNumberPicker picker, NumericEditText editor) {
				openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editor, null);
			}
		});
		mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
			@Override
			public void onEditClick(XNumberPicker picker, NumericEditText editor) {
				openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editor, null);
			}
		});
		mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
			@Override
			public void onIncrease() {
				increaseQty();
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_INCREASE.getValue(), null);
			}
		});
		mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
			@Override
			public void onDecrease() {
				decreaseQty();
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_DECREASE.getValue(), null);
			}
		});
		mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
			@Override
			public void onIncrease() {
				increasePrice();
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_INCREASE.getValue(), null);
			}
		});
		mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
			@Override
			public void onDecrease() {
				decreasePrice();
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_DECREASE.getValue(), null);
			}
		});
		// The same event handler is shared by both pickers.
		mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
		mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
		
		initRequestPriceButton();
		setPickerBackground(mQtySelectPicker);
		applyPickerBackground(mPriceSelectPicker);
		// The dialog helper is created once per inflation. Tapping the info dock reloads the
		// margin info that this helper displays.
		mStockMarginInfoDetailHandler = new StockMarginInfoDialog(getContext());
		
		mTradeInfoDock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadStockMarginInfo();
			}
		});
	}
	/**
	 * Captures the current quantity, account, symbol detail, trade type, lot size and quantity
	 * limit, and attaches them to the QTY_INCREASE change map. The presenter can then compute the
	 * next step from this snapshot. mSymbolInfo may still be null before symbol info arrives, in
	 * which case the detail is sent as null.
	 */
	protected void increaseQty() { 
		OrderQtyInfo qtyInfo = new OrderQtyInfo();
		qtyInfo.tradeAccount = mSelectAccount;
		qtyInfo.viewQty = mCurrentQty;
		qtyInfo.symbolID = mSymbolID;
		qtyInfo.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
		qtyInfo.tt = mTT;
		qtyInfo.lotSize = mLotSize;
		qtyInfo.qtyLimit = mQtyLimitItem;
		
		Map<TradeFieldId, Vector<Object>> changeMap = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
		addQtyParam(changeMap, qtyInfo);
		onChange(ChangeType.QTY_INCREASE, changeMap);
	}
	/**
	 * Mirror of increaseQty with the QTY_DECREASE change type and the same snapshot fields.
	 */
	protected void decreaseQty() { 
		OrderQtyInfo qtyInfo = new OrderQtyInfo();
		qtyInfo.tradeAccount = mSelectAccount;
		qtyInfo.viewQty = mCurrentQty;
		qtyInfo.symbolID = mSymbolID;
		qtyInfo.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
		qtyInfo.tt = mTT;
		qtyInfo.lotSize = mLotSize;
		qtyInfo.qtyLimit = mQtyLimitItem;
		
		Map<TradeFieldId, Vector<Object>> changeMap = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
		addQtyParam(changeMap, qtyInfo);
		onChange(ChangeType.QTY_DECREASE, changeMap);
	}
	/**
	 * Sends the current price text with the up/down limit pair to the presenter. Both limits are
	 * null until a ready quote with price data arrives, and again after onViewReset.
	 */
	protected void increasePrice() { 
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.symbolInfo = mSymbolInfo;
		orderInfo.strPrice = mCurrentPrice;
		orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);
		
		Map<TradeFieldId, Vector<Object>> changeMap = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
		addPriceParam(changeMap, orderInfo);
		onChange(ChangeType.PRICE_INCREASE, changeMap);
	}
	/**
	 * Mirror of increasePrice for PRICE_DECREASE.
	 */
	protected void decreasePrice() { 
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.symbolInfo = mSymbolInfo;
		orderInfo.strPrice = mCurrentPrice;
		orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);
		
		Map<TradeFieldId, Vector<Object>> changeMap = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
		addPriceParam(changeMap, orderInfo);
		onChange(ChangeType.PRICE_DECREASE, changeMap);
	}

	@Override
	protected int getBackgroundColor() {
		return ViewUtils.getColor(getContext(), AppResources.ColorRes.Black);
	}
	/**
	 * The refresher is built only after the base settings are initialised, then refreshed once
	 * straight away.
	 */
	@Override
	protected void initTradeOrderSettings() {
		super.initTradeOrderSettings();
		mSymbolSelectHandler = new StockSymbolRefresher(getContext(), this);
		mSymbolSelectHandler.refresh();
	}
	/**
	 * The keyboard is null after onRelease, so the service is forwarded only while it exists.
	 */
	@Override
	public void setIQuoteService(QuoteService service) {
		super.setIQuoteService(service);
		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.setQuoteService(service);
		}
	}
	@Override
	public void setISymbolService(DataManager manager) {
		super.setISymbolService(manager);
		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.setSymbolService(manager);
		}
	}
	
	/**
	 * Re-attaches the symbol-control callback and re-runs the per-symbol queries when the settings
	 * are refreshed. The callback is created lazily and reused, so clearTradeSettings removes the
	 * exact instance that was added.
	 */
	@Override
	protected void refreshTradeSettings() {
		if (mSelectSymbolControl != null) {
			if (mSymbolControlSelectStockListener == null) {
				mSymbolControlSelectStockListener = new ResultReceiver() {
					@Override
					public void onResultReceived(SymbolQuery symbolData) {
						reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), false);
						if (mSelectStockListener != null) {
							mSelectStockListener.onResultReceived(symbolData);
						}
					}
				};
			}
			mSelectSymbolControl.addSelectSymbolControlCallback(mSymbolControlSelectStockListener);
		}

		// A trade page that was applied replaces the refresh.
		boolean isBlocked = applyTradePage();
		if (isBlocked) {
			return;
		}
		if (hasStockWarning(mSelectAccount, mStockMarginInfo)) {
			showMessage(mStockMarginInfo.warning);
		}
		
		if (mSymbolData != null) {
			if (AppConfig.mEnableTDateRef && mSelectAccount != null) {
				updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
			}
			requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
			if(mTradePriceItem != null) {
				showStockInfo(true, mSymbolID, mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
			} else {
				showStockInfo(false, mSymbolID, null, null, null);
			}
			querySymbolInfo(false);
			queryTSInfo(false);
			
			// For after-hours orders, cost is queried with true for buys on cash or margin-long
			// accounts and for sells on margin-short accounts. All other buy and sell cases pass
			// false. When no side is chosen, no cost is queried.
			if (mBSType == OrderSide.B) {
				if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER && (mOT == AccountType.STK_CASH || mOT == AccountType.STK_MARGIN_LONG)) {
					queryCost(true);
				} else {
					queryCost(false);
				}
			} else if (mBSType == OrderSide.S) {
				if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER && (mOT == AccountType.STK_MARGIN_SHORT)) {
					queryCost(true);
				} else {
					queryCost(false);
				}
			}
		}
	}
	
	/**
	 * Undoes refreshTradeSettings. It detaches the callback, hides the stock info and drops every
	 * held-over order value: side, price, quantity, account type and condition.
	 */
	@Override
	protected void clearTradeSettings() {
		if (mSelectSymbolControl != null) {
			mSelectSymbolControl.removeSelectSymbolControlCallback(mSymbolControlSelectStockListener);
		}
		if (mSymbolData != null) {
			showStockInfo(false, mSymbolID, null, null, null);
		}
		clearHoldingToOrderBS();
		clearHoldingToOrderPrice();
		clearHoldingToOrderQty();
		clearHoldingToOrderOT();
		clearHoldingToOrderCond();
	}
	
	@Override
	protected void onRelease() {
		// The state is reset while the keyboard and symbol control still exist, because
		// onViewReset uses them. They are released afterwards.
		onViewReset();
		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.hideKeyboard();
			mTradeFivePriceKeyboard = null;
		}
		if (mSelectSymbolControl != null) {
			mSelectSymbolControl.clearData();
			mSelectSymbolControl = null;
		}
		
		// The base release runs last, after this view has dropped its own widgets.
		super.onRelease();
	}

	/**
	 * Each buy/sell click re-queries the cost and refreshes the order box for the chosen side.
	 */
	@Override
	protected void handleBuySellClicked(OrderSide side) {
		queryCost(true);
		OrderBoxUtils.refreshOrderBox(getContext(), this, side);
	}

	/**
	 * The price request for the current symbol is made before onViewReset clears the symbol data
	 * that supplies its id.
	 */
	@Override
	public void onStart() {
		if (mSymbolData != null) {
			requestSymbolPrice(mSymbolData.symbolBaseInfo.getSymbolId());
		}
		onViewReset();
		mSelectSymbolControl.refreshEditText();
		resetSymbolName();
	}
	/**
	 * Drops every cached per-symbol result and sets the flags so the next queries fetch again.
	 * isCostDirty and isSymbolInfoDataDirty become true and the update flags become false. Cost is
	 * cancelled only when a symbol id is set. This method uses mTradeFivePriceKeyboard, so it must
	 * run before the keyboard is released.
	 */
	@Override
	protected void onViewReset() {
		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			showStockInfo(false, mSymbolID, null, null, null);
			cancelCost();
		}
		this.clearSymbolData();
		updateBSGroupBackgrounds();
		this.mTDate = null;
		this.mOrderObj = null;
		// After a reset the exchange id is the omitted marker. onSymbolSelected later sets a
		// parsed id, or 0 when the exchange cannot be parsed.
		this.mExchID = Omits.OmitInt;
		this.mTradePriceItem = null;
		this.mSymbolInfo = null;
		this.mUplimit = null;
		this.mDownLimit = null;
		this.mTradeIDResult = null;
		this.mQtyLimitItem = null;
		this.mLotSize = null;
		this.mIsTradeIDUpdate = false;
		this.mIsSendOrderNew = false;
		this.mIsPriceUpdate = false;
		this.mIsPriceSelectNeedUpdate = false;
		this.isCostDirty = true;
		this.mIsLotSizeUpdate = false;
		this.isSymbolInfoDataDirty = true;
		mTradeFivePriceKeyboard.closeKeyboard();
		updateDayTradeState(mTT, mSelectAccount, mStockMarginInfo, true);
	}
	/**
	 * Same start as onStart, then every held-over order value is dropped before the base class
	 * handles the button.
	 */
	@Override
	protected void onClearButtonClicked() {
		if (mSymbolData != null) {
			requestSymbolPrice(mSymbolData.symbolBaseInfo.getSymbolId());
		}
		onViewReset();
		clearHoldingToOrderBS();
		clearHoldingToOrderPrice();
		clearHoldingToOrderQty();
		clearHoldingToOrderOT();
		clearHoldingToOrderCond();
		super.onClearButtonClicked();
	}
	/**
	 * Dispatches request results by kind, but only while the view is visible and the result is
	 * non-null. Each success case checks the payload's runtime type before casting and ignores
	 * anything else. Errors are only logged, except symbol-info errors, which may also refresh the
	 * unit text.
	 */
	@Override
	protected void onTradeRequestData(ViewResult data) {
		if (mIsVisible && data != null) {
			logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}", data.mKind, data.mTypeObj);
			super.onTradeRequestData(data);
			switch (data.mKind) {
				case TYPE_STOCK_MARGIN_INFO:
					if (data.mError == null) {
						if (data.mTypeObj != null && data.mTypeObj instanceof MarginInfoResult) {
							handleMarginInfo((MarginInfoResult) data.mTypeObj);
						}
					} else {
						logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
					}
					break;
				case TYPE_COST_STOCK:
					if (data.mError == null) {
						if (data.mTypeObj != null && data.mTypeObj instanceof StrResult) {
							handleCostResult((StrResult) data.mTypeObj);
						}
					} else {
						logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
					}
					break;
				case TYPE_SYMBOL_INFO:
					if (data.mError == null) {
						if (data.mTypeObj != null && data.mTypeObj instanceof Pair2) {
							Pair2<String, TradeSymbolInfo> symbolInfo = (Pair2<String, TradeSymbolInfo>) data.mTypeObj;
							handleSymbolInfo(symbolInfo.first, symbolInfo.second);
						}
					} else {
						logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
						// SymbolInfo失敗之後，要重打
						if (!mIsVisible) {
							return;
						}
						// On a symbol-info error the payload may be the failed symbol id. The unit
						// text is refreshed only when that id still matches the current symbol.
						if (data.mTypeObj != null && data.mTypeObj instanceof String) {
							String symbolID = (String) data.mTypeObj;
							if (!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(symbolID)) {
								updateUnitText();
							}
						}
					}
					break;
				case TYPE_TRADE_PRICE:
					if (data.mError == null) {
						if (data.mTypeObj != null && data.mTypeObj instanceof Pair2) {
							Pair2<String, QuoteFields> price = (Pair2<String, QuoteFields>) data.mTypeObj;
							handleTradePrice(price.first, price.second);
						}
					} else {
						logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
					}
					break;
				case TYPE_QTY_LIMIT:
					if (data.mError == null) {
						if (data.mTypeObj != null && data.mTypeObj instanceof QtyItem) {
							handleQtyLimit((QtyItem) data.mTypeObj);
						}
					} else {
						logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
					}
					break;
				case TYPE_TRADE_ID:
					if (data.mError == null) {
						if (data.mTypeObj != null && data.mTypeObj instanceof PairLotSizeResult) {
							handleTradeIdResult((PairLotSizeResult) data.mTypeObj);
						}
					} else {
						logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
					}
					break;
				default:
					break;
			}
		}
	}
	/**
	 * Shows the cost and hides its spinner. Clearing isCostDirty makes canQueryCost refuse further
	 * requests until a reset, a symbol update or a refresh marks the cost dirty again.
	 */
	private void handleCostResult(StrResult result) {
		if (result != null) {
			setCostText(result.strResult);
			setCostProgressVisible(false);
			this.isCostDirty = false;
		}
	}
	/**
	 * Responses for a symbol other than the loaded one are ignored. A matching response replaces
	 * the base info, re-points mSymbolID at the returned id and refreshes the symbol refresher.
	 */
	private void handleSymbolInfo(String symbolId, TradeSymbolInfo info) {
		if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolId)) {
			this.mSymbolInfo = info;
			mOrderHelper.setSymbolInfo(mSymbolInfo);
			mSymbolID = info.getSymbolId();
			mSymbolData.symbolBaseInfo = info;
			mSymbolSelectHandler.setSymbolData(mSymbolData);
			mSymbolSelectHandler.doRefresh();
			// Example: a lot size of "1000" is positive, so it is stored, the quantity limit is
			// re-requested and the unit label is set. A non-positive or non-numeric value leaves
			// the old lot size in place. setPriceText writes the trade-unit labels, not the price
			// picker.
			String newValue = this.getLotSizeString(this.mIsLotSizeUpdate, info, this.mTradeIDResult);
			if (TradeUtil.isPositiveNumber(newValue)) {
				this.mIsLotSizeUpdate = true;
				this.mLotSize = newValue;
				requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
				this.setPriceText(newValue, this.formatQtyText(newValue, TradeHelper.getStockKey(mTradeIDResult, info)));
			}
			logger.debug("onSymbolInfoReady " + info.getSymbolId() + ", sp =" + info.getSp());
			this.isSymbolInfoDataDirty = false;
			clearModeChange(ClearMode.DEFAULT);
			// The quote is queried only after symbol info is in place, since the price logic reads
			// mSymbolInfo.
			queryTradePrice(false);
		}
	}
	/**
	 * Applies a trade-id result only when a symbol and its info are loaded and the result's first
	 * symbol matches the loaded symbol. setPriceEnabled(false) then refreshes the quantity hints
	 * for the current trade type.
	 */
	private void handleTradeIdResult(PairLotSizeResult result) {
		if (!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolInfo != null && result != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(result.symbolID1)) {
			this.mTradeIDResult = result;
			setPriceEnabled(false);
			String newValue = this.getLotSizeString(this.mIsLotSizeUpdate, this.mSymbolInfo, result);
			if (TradeUtil.isPositiveNumber(newValue)) {
				this.mIsLotSizeUpdate = true;
				this.mLotSize = newValue;
				this.setPriceText(newValue, this.formatQtyText(newValue, TradeHelper.getStockKey(result, mSymbolData.symbolBaseInfo)));
			}
			// TS info counts as clean only once both the trade-id result and the margin info
			// exist. handleMarginInfo applies the same rule, so whichever result arrives second
			// clears the flag.
			if (mTradeIDResult != null && mStockMarginInfo != null) {
				isTSInfoDirty = false;
			}
		}
	}
	/**
	 * Symbol ids are compared case-insensitively. Quotes for any other symbol are dropped.
	 */
	private void handleTradePrice(String symbolId, QuoteFields item) {
		if (!DjHelper.isNullOrEmpty(symbolId) && symbolId.equalsIgnoreCase(mSymbolID) && item != null) {
			this.mTradePriceItem = item;
			updateTradePriceItemView();
		}
	}
	
	/**
	 * Re-applies the current trade type before the base class resets the price flags.
	 */
	@Override
	protected void resetPriceFlags() {
		onTradeTypeSelected(mTT);
		super.resetPriceFlags();
	}

	/**
	 * Applies a ready quote to the view. Limits are copied only when the quote has price data. The
	 * price picker is filled only when a price update was requested through
	 * mIsPriceSelectNeedUpdate or mIsPriceUpdate. Both flags are cleared afterwards, so each
	 * request fills the price at most once.
	 */
	protected void updateTradePriceItemView() {
		if (mIsVisible && mTradePriceItem != null) {
			logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}",
					mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);
			if (!mTradePriceItem.mIsReady) {
				return;
			}
			if (hasPriceData(mTradePriceItem)) {
				mUplimit = mTradePriceItem.mUpLimit;
				mDownLimit = mTradePriceItem.mDownLimit;
			}
			showStockInfo(true, mSymbolID, mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
			setSettleState(mTradePriceItem.mSettle);
			if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
				// A trading state of -1 in the symbol info clears the price input instead of
				// filling it.
				if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
					resetPriceInput();
					onTradeTypeSelected(mTT);
				} else if (hasPriceData(mTradePriceItem)) {
					String priceText = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);
					if (mIsLimitButtonClicked) {
						int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);
						// A field id of -1 means the account has no default limit-price field, and
						// a blank quote value keeps the computed price text.
						if (fieldID != -1) {
							String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
							logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}",
									fieldID, tmpPrice, priceText);
							if (!QuoteFormatUtil.isBlankValue(tmpPrice)) {
								priceText = tmpPrice;
							}
						}
						mIsLimitButtonClicked = false;
					}
					if (priceText != null && priceText.length() > 0 && !QuoteFormatUtil.isBlankValue(priceText)) {
						// setCurrentPrice turns auto-update off, so later quotes stop overwriting
						// the price the user now sees. After-hours orders never get an auto-filled
						// price.
						if (getIsUpdatePrice() && mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
							setCurrentPrice(priceText);
						}
					} else {
						onTradeTypeSelected(mTT);
					}
				} else {
					onTradeTypeSelected(mTT);
				}
				mIsPriceUpdate = false;
				mIsPriceSelectNeedUpdate = false;
			}
			setUnitVisible(false);
			mIsTradePriceDataDirty = false;
		}
	}

	/**
	 * Drops the cached quote and marks it dirty. It re-queries symbol info, turns auto price
	 * update on and then queries the quote, so the fresh quote can fill the price.
	 */
	@Override
	public void refresh() {
		super.refresh();
		mTradePriceItem = null;
		mIsTradePriceDataDirty = true;
		querySymbolInfo(false);
		setIsUpdatePrice(true);
		queryTradePrice(true);
	}

	@Override
	public void refreshAfterSymbolUpdate(String value) {
		super.refreshAfterSymbolUpdate(value);
		// The cost is marked dirty before queryCost, because canQueryCost refuses while
		// isCostDirty is false.
		isTSInfoDirty = true;
		isCostDirty = true;
		if (AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
			updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
		}
		queryTSInfo(false);
		queryCost(false);
		requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
	}

	/**
	 * Margin info is applied only when it matches both the selected account's id and the loaded
	 * symbol. It then refreshes the day-trade state and the five info rows, and shows any stock
	 * warning.
	 */
	protected void handleMarginInfo(MarginInfoResult result) {
		if (result != null && mSelectAccount.getAID().equals(result.aid) && !DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(result.symbolID)) {
			setStockMarginInfo(result.info);
			updateDayTradeState(mTT, mSelectAccount, mStockMarginInfo, true);
			Vector<TradeInfoType> types = new Vector<TradeInfoType>();
			types.add(TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC);
			types.add(TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC);
			types.add(TradeInfoType.TRADE_INFO_MARK_DT);
			types.add(TradeInfoType.TRADE_INFO_MARGES_DESC);
			types.add(TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC);
			showTradeInfoList(types);
			if (hasStockWarning(mSelectAccount, result.info)) {
				showMessage(result.info.warning);
			}
			if (mTradeIDResult != null && mStockMarginInfo != null) {
				isTSInfoDirty = false;
			}
		}
	}
	
	/**
	 * The day-trade state is re-evaluated for the new account right after the base class switches
	 * it.
	 */
	@Override
	public void onAccountChanged(boolean isInit, TradeAccount account) {
		super.onAccountChanged(isInit, account);
		updateDayTradeState(mTT, account, mStockMarginInfo, true);
	}

	/**
	 * Only the buy/sell group drives tab changes here.
	 */
	@Override
	public void onCheckedChanged2(View source, int checkedId) {
		if (source == mBSGroup) {
			onTabChanged(checkedId);
		}
	}
	
	/**
	 * Re-checks the day-trade selection after the base class redraws the account-type tabs.
	 */
	@Override
	public void updateOrderTypeView(AccountType type) {
		super.updateOrderTypeView(type);
		checkDayTradeSelection();
	}
	
	/**
	 * After the base class switches the type, it refreshes the T-date, then the quantity limit and
	 * cost for the new type, then the day-trade state.
	 */
	@Override
	protected void setTradeType2(com.garnebex.djcoretrade.data.order.ProductType type) {
		super.setTradeType2(type);
		if (AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
			updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
		}
		requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, type);
		queryCost(true);
		updateDayTradeState(type, mSelectAccount, mStockMarginInfo, true);
	}
	
	protected void setCond(TimeInForce cond) {
		if (this.mCond != cond) {
			this.mCond = cond;
		}
	}
	
	/**
	 * Records the new price type. LIMIT only marks a price update so the next quote fills a limit
	 * price, with no cost query. MARKET and None always re-query the cost, while other types
	 * re-query only when the type changes. A null type becomes None for after-hours orders and
	 * null otherwise, turns auto-fill off and refreshes the cost label without a request.
	 */
	@Override
	protected void onPriceTypeChanged(PriceType priceType) {
		super.onPriceTypeChanged(priceType);
		if (priceType != null) {
			if (priceType != PriceType.None) {
				if (priceType == PriceType.LIMIT) {
					this.mPriceType = priceType;
					this.mIsPriceUpdate = true;
				} else if (priceType == PriceType.MARKET) {
					this.mPriceType = priceType;
					queryCost(true);
				} else if (this.mPriceType != priceType) {
					this.mPriceType = priceType;
					queryCost(true);
				}
			} else {
				this.mPriceType = priceType;
				queryCost(true);
			}
		} else {
			if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
				this.mPriceType = PriceType.None;
			} else {
				this.mPriceType = priceType;
			}
			this.mIsPriceUpdate = false;
			updateCostText();
		}
	}

	/**
	 * For the stock-margin-info type, the base result is replaced with a new ExtraInfo whose
	 * single object is mStockMarginInfo, which may be null. Other types return the base result
	 * unchanged.
	 */
	@Override
	public ExtraInfo getExtraInfo(ExtraInfo.ExtraType type) {
		ExtraInfo info = super.getExtraInfo(type);
		switch (type) {
			case EXTRA_TYPE_STOCK_MARGIN_INFO: {
				info = new ExtraInfo();
				info.mType = type;
				info.mTypeObjs = new Vector<Object>();
				info.mTypeObjs.add(mStockMarginInfo);
				break;
			}
			default:
				break;
		}
		return info;
	}

	/**
	 * The base settings carry no time-in-force, so the current condition is added here.
	 */
	@Override
	protected OrderParams getOrderSetting() {
		OrderParams params = super.getOrderSetting();
		params.mCond = mCond;
		return params;
	}

	/**
	 * Adds the current condition to the confirmation entry, the same way as getOrderSetting.
	 */
	@Override
	protected OrderEntry buildConfirmEntry(OrderSide bS) {
		OrderEntry order = super.buildConfirmEntry(bS);
		order.cond = mCond;
		return order;
	}
	@Override
	public String getCurrentQty() {
		return mCurrentQty;
	}
	@Override
	public String getCurrentPrice() {
		return mCurrentPrice;
	}
	/**
	 * Writing a price here also disables auto price update, so incoming quotes no longer replace
	 * it.
	 */
	@Override
	public void setCurrentPrice(String price) {
		mPriceSelectPicker.setCurrentValue(price);
		setIsUpdatePrice(false);
	}
	@Override
	public void resetPriceInput() {
		setUnitVisible(false);
		mPriceSelectPicker.setUnitAndValueVisibility(true, false);
	}
	@Override
	public void setCurrentQty(String qty) {
		mQtySelectPicker.setCurrentValue(qty);
	}
	
	/**
	 * Toggles the price picker's progress indicator; the flag is passed straight through.
	 */
	@Override
	public void setUnitVisible(boolean isSet) {
		mPriceSelectPicker.setProgressVisible(isSet);
	}
	
	/**
	 * The symbol id is used for both control arguments. An empty name falls back to
	 * resetSymbolName.
	 */
	@Override
	public void onPriceUpdate(String symbolID, String symbolName, SettleState settle) {
		mSelectSymbolControl.setSymbolText(symbolID, symbolID);
		if (!TextUtils.isEmpty(symbolName)) {
			mSelectSymbolName.setText(symbolName);
		} else {
			resetSymbolName();
		}
	}
	
	public void setSettleState(SettleState settle) {
		mSelectSymbolControl.setSettleState(settle);
	}
	
	/**
	 * A zero width is skipped, so the settle indicator keeps its last index.
	 */
	@Override
	public void onSizeChanged(int w, int h) {
		if (w != 0) {
			mSelectSymbolControl.setSettleIndex(w);
		}
	}
	
	/**
	 * True for numeric text or for one of the three localized limit/reference labels. Text that
	 * fails the numeric check must not be null, because equals is called on it.
	 */
	@Override
	public boolean isHintVisible(String text) {
		return TradeUtil.isNumeric(text) ||
				text.equals(getContext().getResources().getString(AppResources.StringRes.string_uplimit_price)) ||
				text.equals(getContext().getResources().getString(AppResources.StringRes.string_downlimit_price)) ||
				text.equals(getContext().getResources().getString(AppResources.StringRes.string_pre_price));
	}
	
	/**
	 * GONE is used rather than INVISIBLE, so the hidden spinner takes no space in the row.
	 */
	public void setCostProgressVisible(boolean visible) {
		logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", visible);
		if (visible) {
			mInfoCalcStockProgress.setVisibility(View.VISIBLE);
		} else {
			mInfoCalcStockProgress.setVisibility(View.GONE);
		}
	}
	
	/**
	 * The value is formatted as a decimal before it is shown.
	 */
	@Override
	protected void setCostText(String value) {
		value = TradeUtil.formatDecimal(value);
	    mInfoCalcStockValueView.setText(value);
	}
	
	@Override
	public void setPriceText(String value, String unit) {
		logger.debug("refreshInfoTradeUnitValue, value={}", value);
		this.mInfoTradeUnitView.setText(value);
		this.mInfoTradeUnitStringView.setText(unit);
	}
	/**
	 * Switches the price picker's active mode and resets it. Leaving loading mode also closes the
	 * keyboard if the price is being edited.
	 */
	@Override
	public void setLoading(boolean isLoading) {
		this.mPriceSelectPicker.setActiveModeAndReset(isLoading, true);
		if (!isLoading) {
			closeKeyboardIfPriceEditing();
		}
	}
	@Override
	public void setHintText(String text) {
		mPriceSelectPicker.setHintText(text);
	}
	
	/**
	 * With a symbol loaded and an after-hours type, the price hint uses the after-hours colour.
	 * Otherwise it uses the default picker hint colour.
	 */
	@Override
	public void onStop() {
		// update picker text hint color
		int textHintColor = AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
				textHintColor = AppResources.ColorRes.text_color_tradebar_stock_subview_tt_after_price;
			}
		}
		mPriceSelectPicker.setHintColor(textHintColor);
	}
	
	@Override
	public void setViewState(boolean isNormal, boolean clean) {
		mQtySelectPicker.setActiveModeAndReset(isNormal, clean);
		if (!isNormal) {
			// clear flag
			closeKeyboardIfQtyEditing();
		}
	}
	public void setViewStateFlags(boolean valid, boolean done, boolean limit) {
	}
	
	/**
	 * Deactivating the quantity picker also closes the keyboard if the quantity is being edited.
	 */
	public void setQtyActiveMode(boolean isActive, boolean isClear, boolean isUnit) {
		mQtySelectPicker.setActiveMode(isActive, isClear, isUnit);
		if (!isActive) {
			// clear flag
			closeKeyboardIfQtyEditing();
		}
	}
	
	@Override
	public void setQtyEnabled(boolean hasUnit) {
		// The FORCE_DISABLE_QTY_UNIT switch overrides the caller and always removes the unit.
		if (FORCE_DISABLE_QTY_UNIT) {
			mQtySelectPicker.setHasUnit(false);
		} else {
			mQtySelectPicker.setHasUnit(hasUnit);
		}
	}
	@Override
	public void setUnitText(String text) {
		logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", text);
		mQtySelectPicker.setUnitText(text);
	}
	@Override
	public void setQtyHintText(String text) {
		mQtySelectPicker.setHintText(text);
	}
	/**
	 * Forwards the two flags unchanged to the quantity picker's setUnitAndValueVisibility.
	 */
	@Override
	public void setButtonState(boolean plusEnabled, boolean minusEnabled) {
		mQtySelectPicker.setUnitAndValueVisibility(plusEnabled, minusEnabled);
	}

	/**
	 * A reset refreshes the quantity hint only. Normal and after-hours types show the
	 * select-quantity hint and the lot-size state once a symbol is loaded, and the generic hints
	 * otherwise. Odd-lot with a symbol switches the picker to odd units. Any other type changes
	 * nothing. Example: odd-lot with an empty quantity in NORMAL state enables only the plus
	 * button and calls setViewState(true, false); a non-empty quantity calls setViewState(true,
	 * true).
	 */
	@Override
	public void setPriceEnabled(boolean isReset) {
		if (isReset) {
			updateQtyHint();
		} else if (mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL && mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
			if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
				if (!DjHelper.isNullOrEmpty(mSymbolID)) {
					setQtyEnabled(true);
					if (DjHelper.isNullOrEmpty(mCurrentQty)) {
						setButtonState(true, false);
						if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
							setViewState(true, false);
						}
					} else if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
						setViewState(true, true);
					}
					setQtyHintText(getContext().getResources().getString(AppResources.StringRes.string_hint_select_stk));
					setUnitText(getContext().getResources().getString(AppResources.StringRes.odd_unit));
				} else {
					updateHintsForType(mTradeType, mTT);
				}
			}
		} else if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			setQtyHintText(getContext().getResources().getString(AppResources.StringRes.string_hint_select_qty));
			updateLotSizeState();
		} else {
			updateHintsForType(mTradeType, mTT);
		}
	}

	/**
	 * Builds the search request with the current list id, or "" when no symbol is loaded. The
	 * selected result is forwarded through mSelectStockListener. The page-view flag here is true,
	 * while the symbol-control path logs false.
	 */
	protected void openSymbolSearch(Object event) {
		String listID = mSymbolData != null ? mSymbolData.listID : "";
		SearchParams params = new SearchParams();
		params.mIsSymbolTradeStockEmg = TradeViewHelper.isAllStockEnabled();
		params.mUseObj = new ResultReceiver() {
			@Override
			public void onResultReceived(SymbolQuery symbolData) {
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), true);
				if (mSelectStockListener != null) {
					mSelectStockListener.onResultReceived(symbolData);
				}
			}
		};
		LinkedList<Object> handlers = EventBus.getReceivers("TRADE_OPEN_SEARCH");
		// The request is sent only when exactly one receiver is registered for the open-search
		// event. With none or several, nothing opens.
		if (handlers.size() == 1) {
			((TradeDataHandler) handlers.get(0)).handleResultWithSource(this, ProductType.Stock, this, params, event, listID);
		}
	}

	/**
	 * Clearing the symbol behaves exactly like the clear button.
	 */
	@Override
	protected void onSymbolCleared() {
		onClearButtonClicked();
	}

	/**
	 * The spinner is hidden before the base class cancels the request.
	 */
	@Override
	protected boolean cancelCost() {
		setCostProgressVisible(false);
		return super.cancelCost();
	}

	/**
	 * Allows a cost request only when flash-place is closed, the cost is dirty, an account and a
	 * stock symbol exist, the quantity is a non-zero integer and a side is chosen. The integer
	 * check runs before parseInt so that parseInt cannot fail on text such as "1.5".
	 */
	@Override
	protected boolean canQueryCost() {
		logger.debug("costTrace, queryCost, canRequestCost, isCostDirty={}, mSelectAccount={}, mSymbolID={}, mCurrentQty={}, mCurrentPrice={}, mBSType={}, mOT={}",
				isCostDirty, mSelectAccount, mSymbolID, mCurrentQty, mCurrentPrice, mBSType, mOT);
		if (isFlashPlaceClosed() && isCostDirty && mSelectAccount != null && isStockSymbol(mSymbolData) && TradeUtil.isInteger(mCurrentQty)) {
			// The whole-number check above is done first so that parseInt can run.
			int qty = Integer.parseInt(mCurrentQty);
			// && binds tighter than ||. After-hours is always ready. LIMIT or None needs a numeric
			// price. UPLIMIT, DOWNLIMIT, REFPRICE and MARKET need non-numeric text. Example: LIMIT
			// with "25.3", qty "1000", buy gives true; the same with qty "0" gives false.
			boolean isPriceReady = mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER
					|| (mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) && TradeUtil.isNumeric(mCurrentPrice)
					|| !TradeUtil.isNumeric(mCurrentPrice) && (mPriceType == PriceType.UPLIMIT
					|| mPriceType == PriceType.DOWNLIMIT
					|| mPriceType == PriceType.REFPRICE
					|| mPriceType == PriceType.MARKET);
			if (isPriceReady && (TradeViewHelper.isBuyAction(mBSType) || TradeViewHelper.isSellAction(mBSType)) && qty != 0) {
				logger.debug("costTrace, queryCost, canRequestCost, TRUE");
				return true;
			}
		}
		logger.debug("costTrace, queryCost, canRequestCost, FALSE");
		return false;
	}

	/**
	 * The base cost request reads the trade type, account type and quantity from these getters.
	 */
	@Override
	protected com.garnebex.djcoretrade.data.order.ProductType getRequestCostTT() {
		return mTT;
	}

	@Override
	protected AccountType getRequestCostOT() {
		return mOT;
	}

	@Override
	protected String getRequestCostQty() {
		return mCurrentQty;
	}
	
	/**
	 * Ties the cost spinner to the request state.
	 */
	@Override
	protected void setCostRequesting(boolean isRequesting) {
		if (isRequesting) {
			setCostProgressVisible(true);
		} else {
			setCostProgressVisible(false);
		}
	}
	
	// symbol change
	@Override
	public void onSymbolSelected(SymbolQuery symbolData) {
		if (symbolData != mSymbolData) {
			SymbolQuery oldSymbolData = mSymbolData;
			if (isSymbolChanged(oldSymbolData, symbolData)) {
				// A price request is sent for the previous symbol's id before the reset replaces
				// mSymbolData.
				this.requestSymbolPrice(oldSymbolData.symbolBaseInfo.getSymbolId());
			}
			onViewReset();
			super.onSymbolSelected(symbolData);
			mOrderHelper.setSymbolInfo(new TradeSymbolInfo(mSymbolID));
			mSymbolSelectHandler.setSymbolData(symbolData);
			mSymbolSelectHandler.doRefresh();
			Exchange e = SymbolId.parseExchange(mSymbolID, false);
			mExchID = e != null ? e.getId() : 0;
			if (AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
				updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
			}
			
			querySymbolInfo(true);
			queryTSInfo(true);
			updateSymbolInfo(true);
			invalidatePrice();
			queryCost(true);
			dispatchEvent(EventType.CHANGE_PRODUCT);
		}
		onTradeTypeSelected(mTT);
		clearModeChange(ClearMode.DEFAULT);
	}
	
	/**
	 * Pre-fills the order from outside parameters. Held-over values are cleared first, and then
	 * each parameter that is present is applied and recorded again. A price that passes
	 * isHintVisible (numeric or a limit/reference label) is kept, and auto price update is turned
	 * off. Any other price text turns auto update on and clears the held price.
	 */
	@Override
	public void onTradeParamsChanged(TradeAccount account, TradeParams params) {
		super.onTradeParamsChanged(account, params);
		logger.debug("TRACE_QTY, onHoldingToOrder, qty={}", params.mQty);
		clearHoldingToOrderBS();
		clearHoldingToOrderPrice();
		clearHoldingToOrderQty();
		clearHoldingToOrderOT();
		clearHoldingToOrderCond();
		
		boolean isPriceUpdate = false;
		if (isHintVisible(params.mPrice)) {
			isPriceUpdate = false;
			setIsUpdatePrice(isPriceUpdate);
		} else {
			isPriceUpdate = true;
			setIsUpdatePrice(isPriceUpdate);
		}
		
		if (!DjHelper.isNullOrEmpty(params.mListID) && params.mSymbolData != null) {
			params.mSymbolData.listID = params.mListID;
		}
		// The symbol is selected after the auto-update flag is set and before the price is
		// written, so the reset inside onSymbolSelected runs before the given price is applied.
		onSymbolSelected(params.mSymbolData);
		
		if (!isPriceUpdate) {
			setHoldingToOrderPrice(params.mPrice);
			if (TradeUtil.isNumeric(params.mPrice)) {
				updatePriceFields(PriceType.None, params.mPrice);
			} else {
				mPriceType = TradeViewHelper.parsePriceType(params.mPrice);
				updatePriceFields(mPriceType, params.mPrice);
			}
		} else {
			setHoldingToOrderPrice("");
		}
		
		// A buy or sell side checks that side, OrderSide.None clears the group, and a null side
		// leaves the group unchanged.
		if (params.mBS != null) {
			setHoldingToOrderBS(params.mBS);
			if (isBuyOrSellAction(params.mBS)) {
				updateBSTypeView(params.mBS);
			} else if (params.mBS == OrderSide.None) {
				mBSGroup.clearCheck();
			}
		}
		
		// A missing type or condition falls back to the current mTT or mCond. When a condition is
		// given, useCond makes applyTradeTypeAndCond force STK_NORMAL.
		if (com.garnebex.djcoretrade.data.order.ProductType.isPresent(params.mTT) || TimeInForce.isPresent(params.mCond)) {
			if (TimeInForce.isPresent(params.mCond)) {
				setHoldingToOrderCond(params.mCond);
			}
			com.garnebex.djcoretrade.data.order.ProductType tt = com.garnebex.djcoretrade.data.order.ProductType.isPresent(params.mTT) ? params.mTT : mTT;
			TimeInForce cond = TimeInForce.isPresent(params.mCond) ? params.mCond : mCond;
			applyTradeTypeAndCond(tt, cond, TimeInForce.isPresent(params.mCond), com.garnebex.djcoretrade.data.order.ProductType.isPresent(params.mTT));
		} else {
			clearHoldingToOrderCond();
		}
		
		if (AccountType.isPresent(params.mOT)) {
			setHoldingToOrderOT(params.mOT);
			// The day-trade account type is shown through the day-trade tab rather than the
			// account-type tab bar.
			if (params.mOT == AccountType.STK_DAYTRADE) {
				setDayTradeTabChecked(true);
			} else {
				selectOTTab(params.mOT);
			}
		} else {
			clearHoldingToOrderOT();
		}
		
		if (!DjHelper.isNullOrEmpty(params.mQty)) {
			setHoldingToOrderQty(params.mQty);
			setCurrentQty(params.mQty);
		} else {
			resetQtyToDefault();
		}
		
		// Only when auto price update is on does the price refresh from the quote.
		if (!isHintVisible(params.mPrice)) {
			refreshPrice(true);
		}
		refreshViewStateByAccount();
	}
	
	/**
	 * Disables symbol input, deactivates and clears the quantity picker, resets the keyboard and
	 * marks the buy/sell action as disabled for the current side.
	 */
	@Override
	public void setViewStateDisable() {
		super.setViewStateDisable();
		mSelectSymbolControl.setEnabled(false);
		setQtyActiveMode(false, true, false);
		mTradeFivePriceKeyboard.reset();
		setViewStateFlags(false, false, false);
		
		handleBuySellEvent(false, mBSType);
	}
	
	/**
	 * Re-enables input. The price picker goes into loading mode only when a symbol is loaded and
	 * the type is not after-hours, and the keyboard gets the symbol's last price.
	 */
	@Override
	public void setViewStateNormal() {
		super.setViewStateNormal();
		mSelectSymbolControl.setEnabled(true);
		if (mSymbolData != null && mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
			setLoading(true);
		} else {
			setLoading(false);
		}
		
		if (mSymbolSelectHandler != null) {
			mSymbolSelectHandler.doRefresh();
		}
		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
		}
		queryCost(false);
		clearModeChange(ClearMode.DEFAULT);
	}
	
	// keyboard callback
	@Override
	public void onPriceSelected(FivePriceInfo item) {
		if (item == null) {
			return;
		}
		Map<TradeFieldId, Vector<Object>> changeMap = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
		addPriceParam(changeMap, new Pair2(item.getPriceType(), item.getPrice()));
		onChange(ChangeType.PRICE_BUTTON_CLICK, changeMap);
	}
	
	@Override
	protected boolean isVisibleMatchMode() {
		return mIsFivePriceTableShow;
	}
	
	/**
	 * Trading on the keyboard is stopped only while the five-price table is shown.
	 */
	@Override
	public void onTradeOrderReady() {
		if (isVisibleMatchMode() && mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.stopTrading();
		}
	}
	
	/**
	 * Claims only this view's own keyboard instance, compared by reference.
	 */
	@Override
	protected boolean handleFivePriceWidget(FivePriceWidget keyboard) {
		return keyboard != null && keyboard == mTradeFivePriceKeyboard;
	}
	
	@Override
	public void onTradingChanged(boolean isTrading) {
		if (!isTrading) {
			return;
		}
		// scroll down
		if (mOuterScrollView == null) {
			return;
		}
		// The scroll is posted rather than run directly, so it happens after the current UI work
		// has finished.
		mOuterScrollView.post(new Runnable() {
			@Override
			public void run() {
				mOuterScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}
	
	/**
	 * Rebuilds the condition map from an item group. A Pair2 event updates only for DEFAULT or
	 * DISABLE clear modes, any ChangeType updates, and a null event resets. A default item forces
	 * an update. A VISIBLE_CHANGE while a held-over condition exists cancels both update and
	 * reset, so the held condition survives.
	 */
	@Override
	protected void updateCondItem(Object event, ViewStateItemGroup itemGroup) {
		logger.debug("updateCondGroupWithOrderViewStateItemGroup, itemGroup={}", itemGroup);
		if (itemGroup != null && mTTTabBar != null) {
			boolean resetToDefault = false;
			boolean needUpdate = false;
			boolean ignoreNeedUpdate = false;
			if (event instanceof Pair2) {
				Pair2 p2 = (Pair2) event;
				EventType type = (EventType) p2.first;
				ClearMode mode = (ClearMode) p2.second;
				switch (mode) {
					case DEFAULT:
					case DISABLE:
						needUpdate = true;
						break;
				}
			} else if (event instanceof ChangeType) {
				ChangeType d = (ChangeType) event;
				switch (d) {
					case VISIBLE_CHANGE: {
						TimeInForce cond = getHoldingToOrderCond();
						if (cond != null) {
							ignoreNeedUpdate = true;
						}
						needUpdate = true;
						break;
					}
					default: {
						needUpdate = true;
						break;
					}
				}
			}
			if (event == null) {
				resetToDefault = true;
			}
			if (itemGroup == null) {
				itemGroup = mPresenter.createInfoItem(null);
			}
			boolean hasDefault = false;
			if (itemGroup.defaultViewItem != null) {
				hasDefault = true;
				needUpdate = true;
			}
			if (ignoreNeedUpdate) {
				needUpdate = false;
				resetToDefault = false;
			}
			if (resetToDefault || needUpdate) {
				mIsCondDateReady = false;
				mCondViewItemMap.clear();
				Object[] keys = itemGroup.viewItemMap.keySet().toArray();
				for (Object key : keys) {
					if (key instanceof TimeInForce) {
						TimeInForce condVal = (TimeInForce) key;
						ViewStateItem viewItem = itemGroup.viewItemMap.get(key);
						if (viewItem != null) {
							mCondViewItemMap.put(condVal, viewItem);
						}
					}
				}
				// The ready flag is set only after the map is fully rebuilt, and the merged map is
				// rebuilt once the type map is also ready.
				mIsCondDateReady = true;
				rebuildTTCondMap(mTTViewItemMap.entrySet(), mCondViewItemMap.entrySet());
				// apply the default cond manually
				if (hasDefault && itemGroup.defaultViewItem != null) {
					if (itemGroup.defaultViewItem.value instanceof TimeInForce) {
						TimeInForce cond = (TimeInForce) itemGroup.defaultViewItem.value;
						// The default condition is applied with useCond true, which also switches
						// the type to STK_NORMAL.
						applyTradeTypeAndCond(mTT, cond, true, false);
					}
				}
			}
		}
	}
	// event: Pair2<EventType, ClearMode> or ChangeType
	@Override
	protected void updateTtItem(Object event, ViewStateItemGroup itemGroup) {
		// Rebuilds the trade-type map and the supported-type list. DEFAULT enables the tab bar and
		// DISABLE disables it. A ChangeType event alone causes no rebuild; only a default item or
		// a null event does.
		if (mTTTabBar != null && itemGroup != null) {
			boolean resetToDefault = false;
			boolean needUpdate = false;
			boolean isEnabled = true;
			if (event instanceof Pair2) {
				Pair2 p2 = (Pair2) event;
				EventType type = (EventType) p2.first;
				ClearMode mode = (ClearMode) p2.second;
				switch (mode) {
					case DEFAULT:
						needUpdate = true;
						isEnabled = true;
						break;
					case DISABLE:
						needUpdate = true;
						isEnabled = false;
						break;
				}
			} else if (event instanceof ChangeType) {
				ChangeType d = (ChangeType) event;
			}
			if (event == null) {
				resetToDefault = true;
			}
			boolean useDefault = false;
			if (itemGroup.defaultViewItem != null)	{
				useDefault = true;
				needUpdate = true;
			}
			logger.debug("updateTTGroupWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}", event, needUpdate, useDefault, itemGroup.resetToDefault);
			if (resetToDefault || needUpdate) {
				mIsTTDateReady = false;
				mTTViewItemMap.clear();
				mSupportTTList = new ArrayList<com.garnebex.djcoretrade.data.order.ProductType>(); // must clear here
				mTTTabBar.setEnabled(isEnabled);
				Object[] keys = itemGroup.viewItemMap.keySet().toArray();
				for (Object key : keys) {
					if (key instanceof com.garnebex.djcoretrade.data.order.ProductType) {
						com.garnebex.djcoretrade.data.order.ProductType tt = (com.garnebex.djcoretrade.data.order.ProductType) key;
						// Every trade-type key is listed as supported, even when its view item is
						// null, while the map keeps only non-null items.
						mSupportTTList.add(tt);
						ViewStateItem viewItem = itemGroup.viewItemMap.get(key);
						if (viewItem != null) {
							mTTViewItemMap.put(tt, viewItem);
						}
					}
				}
				mIsTTDateReady = true;
				rebuildTTCondMap(mTTViewItemMap.entrySet(), mCondViewItemMap.entrySet());
				if (useDefault && itemGroup.defaultViewItem != null && itemGroup.defaultViewItem.value != null) {
					if (itemGroup.defaultViewItem.value instanceof com.garnebex.djcoretrade.data.order.ProductType) {
						// The default type is applied with useDefaultCond true, so after-hours and
						// odd-lot types get ROD.
						applyTradeTypeAndCond((com.garnebex.djcoretrade.data.order.ProductType) itemGroup.defaultViewItem.value, mCond, false, true);
					}
				}
			}
		}
	}
	
	/**
	 * Builds the merged-map key by concatenating the type's and the condition's version codes as
	 * text. A null type or condition is replaced by its None value first.
	 */
	private String buildTTCondKey(com.garnebex.djcoretrade.data.order.ProductType type, TimeInForce cond) {
		if (type == null) {
			type = com.garnebex.djcoretrade.data.order.ProductType.None;
		} 
		if (cond == null) {
			cond = TimeInForce.None;
		}
		return "" + type.getVersionCode() + cond.getVersionCode();
	}
	
	/**
	 * A non-type value, or a null item, is ignored.
	 */
	@Override
	protected void updateTTItem(ViewStateItem item) {
		if (item != null && item.value != null) {
			if (item.value instanceof com.garnebex.djcoretrade.data.order.ProductType) {
				applyTradeTypeAndCond((com.garnebex.djcoretrade.data.order.ProductType) item.value, mCond, false, true);
			}
		}
	}
	
	@Override
	protected void showTradeTypePicker() {
		showTradeTypeSheet();
	}
	
	/**
	 * Sheet clicks pass the row position, which selectTTCondByIndex treats as 1-based.
	 */
	@Override
	public void onItemClick2(int position, int tag) {
		selectTTCondByIndex(position, tag);
	}
	
	/**
	 * Merges the two maps only when both ready flags are set. STK_NORMAL expands into one entry
	 * per condition, and every other type gets a single entry with TimeInForce.None. Example:
	 * types {STK_NORMAL, STK_ODD} and conditions {c1, c2} give NORMAL+c1, NORMAL+c2, ODD+None, in
	 * that order.
	 */
	private void rebuildTTCondMap(Set<Map.Entry<com.garnebex.djcoretrade.data.order.ProductType, ViewStateItem>> ttEntries, Set<Map.Entry<TimeInForce, ViewStateItem>> condEntries) {
		if (mIsTTDateReady && mIsCondDateReady) {
			if (ttEntries != null && condEntries != null) {
				mTTCondMap = new LinkedHashMap<String, Pair2<com.garnebex.djcoretrade.data.order.ProductType, TimeInForce>>();
				for (Map.Entry<com.garnebex.djcoretrade.data.order.ProductType, ViewStateItem> entry : ttEntries) {
					if (entry == null) {
						continue;
					}
					com.garnebex.djcoretrade.data.order.ProductType tt = entry.getKey();
					if (tt == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL) {
						for (Map.Entry<TimeInForce, ViewStateItem> condEntry : condEntries) {
							if (condEntry == null) {
								continue;
							}
							TimeInForce cond = condEntry.getKey();
							String key = buildTTCondKey(tt, cond);
							mTTCondMap.put(key, new Pair2<com.garnebex.djcoretrade.data.order.ProductType, TimeInForce>(tt, cond));
						}
						continue;
					}
					String key = buildTTCondKey(tt, null);
					mTTCondMap.put(key, new Pair2<com.garnebex.djcoretrade.data.order.ProductType, TimeInForce>(tt, TimeInForce.None));
				}
			}
		}
	}
	
	/**
	 * Chooses the type and condition, applies them, then updates the label. With useCond, a
	 * non-null condition forces STK_NORMAL. Otherwise useDefaultCond gives after-hours and odd-lot
	 * types ROD. setTradeType2 re-runs the type queries. If the maps are not ready, or the type
	 * has no item, the type and condition are still set but the label is left unchanged.
	 */
	protected void applyTradeTypeAndCond(com.garnebex.djcoretrade.data.order.ProductType tt, TimeInForce cond, boolean useCond, boolean useDefaultCond) {
		TimeInForce tmpCond = null;
		if (useCond) {
			// ignore tt, use STK_NORMAL
			tt = (cond != null) ? com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL : tt;
			tmpCond = cond;
		} else {
			if (useDefaultCond && (tt == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER || tt == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD)) {
				tmpCond = TimeInForce.ROD;
			} else {
				tmpCond = cond;
			}
		}
		setTradeType2(tt);
		setCond(tmpCond);
		if (mTTViewItemMap == null || mCondViewItemMap == null || mTTCondMap == null) {
			return;
		}
		// A type that is not a key in mTTViewItemMap has no label to build either.
		ViewStateItem ttItem = mTTViewItemMap.get(tt);
		if (ttItem == null) {
			return;
		}
		String ttText = ttItem.dispValue;
		com.garnebex.djcoretrade.data.order.ProductType realTT = (com.garnebex.djcoretrade.data.order.ProductType) ttItem.value;
		// Only STK_NORMAL labels carry a condition. The condition argument, not tmpCond, is
		// appended when its merged key exists.
		if (realTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL) {
			String key = buildTTCondKey(realTT, cond);
			Pair2<com.garnebex.djcoretrade.data.order.ProductType, TimeInForce> pair = mTTCondMap.get(key);
			if (pair != null) {
				ViewStateItem condItem = mCondViewItemMap.get(cond);
				ttText = ttText + condItem.dispValue;
			}
		}
		mTTGroup.setText(ttText);
	}
	/**
	 * Adds one row per merged entry, in map order, so row positions line up with
	 * selectTTCondByIndex. For STK_NORMAL the row must match both type and condition to be marked
	 * selected; for other types only the type must match. The sheet is shown even when it has no
	 * rows.
	 */
	protected void showTradeTypeSheet() {
		ActionSheet sheet = new ActionSheet(getContext()).create();
		if (mTTCondMap != null) {
			for (Map.Entry<String, Pair2<com.garnebex.djcoretrade.data.order.ProductType, TimeInForce>> entry : mTTCondMap.entrySet()) {
				if (entry == null || mTTViewItemMap == null || mCondViewItemMap == null) {
					continue;
				}
				com.garnebex.djcoretrade.data.order.ProductType tt = entry.getValue().first;
				TimeInForce cond = entry.getValue().second;
				String itemText = getTTDisplayText(tt, cond);
				boolean isSelected = false;
				if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL) {
					isSelected = mTT == tt && mCond == cond;
				} else {
					isSelected = mTT == tt;
				}
				if (isSelected) {
					sheet.addItem(itemText, ActionSheet.ItemColor.Selected, this, 0);
				} else {
					sheet.addItem(itemText, ActionSheet.ItemColor.Normal, this, 0);
				}
			}
		}
		sheet.show();
	}
	
	/**
	 * Position is 1-based: position 2 selects the second merged entry, while 0 or anything past
	 * the size is ignored. The pair is applied as-is, so non-normal types keep TimeInForce.None.
	 */
	private void selectTTCondByIndex(int position, int actionId) {
		if (mTTCondMap != null && position > 0) {
			if ((position > 0) && (position <= mTTCondMap.size())) {
				String key = (String) mTTCondMap.keySet().toArray()[position - 1];
				Pair2<com.garnebex.djcoretrade.data.order.ProductType, TimeInForce> pair = mTTCondMap.get(key);
				if (pair != null) {
					applyTradeTypeAndCond(pair.first, pair.second, false, false);
				}
			}
		}
	}

	/**
	 * Returns the type's display text, with the condition's text appended for STK_NORMAL. A
	 * missing item contributes "", and the whole result is "" when the type map is null.
	 */
	private String getTTDisplayText(com.garnebex.djcoretrade.data.order.ProductType tt, TimeInForce cond) {
		String itemText = "";
		if (mTTViewItemMap != null) {
			ViewStateItem ttItem = mTTViewItemMap.get(tt);
			itemText = ttItem != null ? ttItem.dispValue : itemText;
			if (tt == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL) {
				if (mCondViewItemMap != null) {
					ViewStateItem condItem = mCondViewItemMap.get(cond);
					itemText += (condItem != null ? condItem.dispValue : "");
				}
			}
		}
		return itemText;
	}

	public void onRefresh() {}
}
