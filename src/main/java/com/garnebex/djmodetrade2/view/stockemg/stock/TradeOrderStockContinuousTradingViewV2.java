/*
 * Runs the stock order-entry panel for continuous trading. It inflates the layout and wires the
 * buy/sell and order-type radio groups, the quantity and price pickers, the five-price keyboard
 * and the symbol search control, and it sends each user edit as a ChangeType through
 * mPresenter.buildViewItemMap and onChange. Replies from services arrive in onTradeRequestData,
 * which dispatches by kind to handlers that store symbol info, trade ids, quotes, quantity limits,
 * margin info and cost results, and most of them check the reply against the current symbol first.
 * Trade type (mTT) and time-in-force (mCond) are joined into mTTCondMap once both item maps are
 * filled, and that map drives the ActionSheet picker and the mTTGroup label.
 * registerKeyboardReceivers wipes the per-symbol state before a new symbol is applied, and a cost
 * estimate is requested only while isCostDirty is set and canQueryCost agrees.
 */
package com.garnebex.djmodetrade2.view.stockemg.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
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
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.view.helper.StockSymbolPresenter;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import pkt.field.values.Omits;

/**
 * Acts as its own listener for TT dock clicks, ActionSheet picks, radio group changes and
 * five-price keyboard events, so every callback below works on the same shared fields of this
 * instance.
 */
public class TradeOrderStockContinuousTradingViewV2 extends AbsBaseTradeOrderStockPresenterCbView
		implements
		View.OnClickListener,
		TradeRefreshListener,
		ActionSheet.OnItemClickListener,
		DJRadioGroup.OnCheckedChangedListener,
		FivePriceWidget.FivePriceWidgetListener {

	/**
	 * These two flags go false while mTTViewItemMap or mCondViewItemMap is being rebuilt and true
	 * once it is filled. buildTTCondMap does nothing until both are true, so the combination map
	 * is built only after both lists have been received.
	 */
	protected boolean	mIsTTDateReady		= false;
	protected boolean	mIsCondDateReady	= false;

	/**
	 * Created in initTradeOrderSettings. It is null before that call, which is why
	 * setViewStateNormal checks it before use.
	 */
	protected StockSymbolPresenter mSymbolSelectHandler;

	// -----------------------------------
	// 類別資訊紀錄
	// -----------------------------------
	protected Map<ProductType, ViewStateItem> mTTViewItemMap;
	/**
	 * Keyed by TimeInForce and filled in updateCondItem only from keys of that type that have a
	 * non-null item. Its insertion order becomes the order of the condition entries in mTTCondMap.
	 */
	protected Map<TimeInForce, ViewStateItem> mCondViewItemMap;
	/**
	 * Maps the key from getTTCondKey to its (trade type, condition) pair. It is not created in
	 * registerReceivers, so it stays null until buildTTCondMap first runs. Its insertion order
	 * decides the ActionSheet item order and the 1-based index that selectTtCond uses.
	 */
	protected Map<String, Pair2<ProductType, TimeInForce>> mTTCondMap;

	// -----------------------------------
	// 建構子
	// -----------------------------------
	public TradeOrderStockContinuousTradingViewV2(Context context) {
		this(context, null);
	}

	public TradeOrderStockContinuousTradingViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void registerReceivers() {
		// LinkedHashMap keeps insertion order. That order carries through into mTTCondMap and so
		// into the order of the items shown in the type picker dialog.
		mTTViewItemMap = new LinkedHashMap<ProductType, ViewStateItem>();
		mCondViewItemMap = new LinkedHashMap<TimeInForce, ViewStateItem>();

		super.registerReceivers();
	}

	// -----------------------------------
	// 初始化view相關資源
	// -----------------------------------
	@Override
	protected void initView() {
		// The layout is inflated with this view as its parent, and every findViewById below
		// depends on it. The casts fail with ClassCastException if the layout puts a different
		// widget type under an id.
		mInflater.inflate(AppResIds.LayoutRes.layout_trade_order_subview_stock_continuous, this);

		// A zero colour is taken to mean no override. getBackgroundColor here returns the Black
		// colour resource, so in this class the background is set.
		int backColor = getBackgroundColor();
		if (backColor != 0) {
			setBackgroundColor(backColor);
		}

		mBSGroup = (DJRadioGroup) findViewById(AppResIds.IdRes.id_action_type_bs);
		mSelectSymbolControl = (TradeOrderSelectSymbolControlV2) findViewById(AppResIds.IdRes.id_tradebar_symbolselect_control);
		mOTGroup = (DJRadioGroup) findViewById(AppResIds.IdRes.id_tradebar_ordertypegroup);
		mTTGroupDock = findViewById(AppResIds.IdRes.id_id_tradebar_tradetypegroup_dock);
		mTTGroup = (TextView) findViewById(AppResIds.IdRes.id_id_tradebar_tradetypegroup_item);
		mTTIcon = findViewById(AppResIds.IdRes.id_id_tradebar_tradetypegroup_icon);
		mQtySelectPicker = (XNumberPicker) findViewById(AppResIds.IdRes.id_tradebar_qtyselect_picker);
		mPriceSelectPicker = (XNumberPicker) findViewById(AppResIds.IdRes.id_tradebar_priceselect_picker);
		mRequestPriceBtn = (TextView) findViewById(AppResIds.IdRes.id_trade_order_request_price_btn);
		mTradeFivePriceKeyboard = (FlashPlaceWidget) findViewById(AppResIds.IdRes.id_trade_order_five_price_keyboard);

		mTradeInfoDock = (ViewGroup) findViewById(AppResIds.IdRes.id_tradebar_info_dock);
		mInfoMarkDT = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_mark_short_sell_dt);
		mInfoMarkShortSellDesc = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_mark_short_sell_desc);
		mInfoMarkWarnMsgDesc = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_mark_warn_msg_desc);
		mInfoQtyMargesDesc = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_qty_marges_desc);
		mInfoMainControlDesc = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_main_control_desc);

		mInfoCalcStockViewGroup = (ViewGroup) findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_group);
		mInfoCalcStockLabel = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_label);
		mInfoCalcStockValueView = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_value);
		mInfoCalcStockProgress = (XProgressBar) findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_progress);
		mInfoTradeUnitGroup = (ViewGroup) findViewById(AppResIds.IdRes.id_tradebar_trade_unit_group);
		mInfoTradeUnitLabel = (TextView) findViewById(AppResIds.IdRes.id_tradebar_trade_unit_label);
		mInfoTradeUnitView = (TextView) findViewById(AppResIds.IdRes.id_tradebar_trade_unit_value);
		mInfoTradeUnitStringView = (TextView) findViewById(AppResIds.IdRes.id_tradebar_trade_unit_string);

		// Both radio groups report to onCheckedChanged2, which tells them apart by view identity.
		mBSGroup.setOnCheckedChangedListener(this);
		mOTGroup.setOnCheckedChangedListener(this);
		// Only the TT dock gets a click listener, and onClick checks for exactly that view.
		mTTGroupDock.setOnClickListener(this);

		// 建立個股搜尋所需的選擇物件
		mSelectStockListener = this;
		// The symbol edit field cannot take focus. Searching starts through
		// onSearchAnimationRequested, which opens the search with mSelectStockListener (this view)
		// as the receiver of the result.
		mSelectSymbolControl.setEditControlFocusable(false);
		mSelectSymbolControl.setTradeType(com.garnebex.djcore.data.trade.ProductType.Stock);
		mSelectSymbolControl.setFontIndex(2);
		mSelectSymbolControl.addSelectSymbolControlCallback(mSelectStockListener);
		mSelectSymbolControl
				.setOnEventListener(new TradeOrderSelectSymbolControlV2.OnEventListener() {
					@Override
					public void onSearchAnimationRequested(Object obj) {
						setIgnoreMatchCount2(true);
						openSymbolSearch(obj);
					}
				});

		// 增加五檔鍵盤事件
		mTradeFivePriceKeyboard.setKeyboardEventCallback(this);
		// Puts the five-price keyboard into continuous-trading mode for stock products before any
		// quote service is attached in setIQuoteService.
		mTradeFivePriceKeyboard.setContinuousTrading(true);
		mTradeFivePriceKeyboard.setTradeInfo(com.garnebex.djcore.data.trade.ProductType.Stock);

		mQtySelectPicker.setHintColor(AppResIds.ColorRes
				.text_color_tradebar_stock_subview_xnumberpicker_hint);

		// When this option is on, the picker keeps showing its value while in the disabled state.
		// The price picker gets the same setting below.
		if (SymbolTradeHelper.isForceClearNoAccountHint()) {
			mQtySelectPicker.setEnableValueWithDisableState(true);
		}

		mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged() {
				String qty = mQtySelectPicker.getCurrentValue();
				// -1為未輸入的預設值, 因此轉換為""來做判斷
				if (qty.equals(String.valueOf(-1))) {
					mCurrentQty = "";
				} else {
					mCurrentQty = qty;
				}

				// The external quantity listener is told only once a symbol is loaded.
				if (mSymbolData != null
						&& mQtyChangeListener != null) {
					mQtyChangeListener.onChange();
				}

				if (DjHelper.isNullOrEmpty(mCurrentQty)) {
					// 清除數量後, 須清除試算交割金額的顯示
					refreshCostLabel();
				} else {
					// Passing true asks for a recalculation. canQueryCost still rejects it unless
					// the quantity is numeric and non-zero and the side and account type match.
					queryCost(true);
				}

				// The presenter map is built after mCurrentQty has been updated, and onChange then
				// applies the QTY_CHANGE result to the view.
				Map<TradeFieldId, Vector<Object>> fieldObjMap
						= mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE);
				onChange(ChangeType.QTY_CHANGE, fieldObjMap);
			}
		});

		if (SymbolTradeHelper.isForceClearNoAccountHint()) {
			mPriceSelectPicker.setEnableValueWithDisableState(true);
		}

		mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged() {
				// The raw picker text is stored as is. It may be a number or one of the limit or
				// previous-price labels that isValidInput accepts, and resolvePriceType turns it,
				// together with the current mPriceType, into a PriceType.
				mCurrentPrice = mPriceSelectPicker.getCurrentValue();

				PriceType priceType = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);
				boolean isNeedUpdate = false;

				// ---------------------------------
				// 處理盤後零股下委託, 需將委託價格類型轉換為None
				// ---------------------------------
				if (mTT == ProductType.STK_AFTER) {
					// For after-hours odd lots the type is forced to None and isNeedUpdate is set,
					// so onTradeInfoChanged runs even when mPriceType is already None; on that
					// path it calls queryCost(true).
					priceType = PriceType.None;
					isNeedUpdate = true;
				}

				// Outside STK_AFTER, onTradeInfoChanged runs only when the resolved type differs.
				// For example, LIMIT resolved while mPriceType is already LIMIT skips it.
				if (isNeedUpdate
						|| priceType != mPriceType) {
					onTradeInfoChanged(priceType);
				}

				logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, "
						+ "mCurrentPrice={}, mPriceType={}", mCurrentPrice, mPriceType);

				Map<TradeFieldId, Vector<Object>> fieldObjMap
						= mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE);
				onChange(ChangeType.PRICE_CHANGE, fieldObjMap);
			}
		});

		mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
			@Override
			public void onFocusChanged(boolean isFocused) {
				// 狀態記錄, 是否正在編輯數量
				mIsQtyPickerEdit = isFocused;
			}
		});

		mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
			@Override
			public void onFocusChanged(boolean isFocused) {
				// 狀態記錄, 是否正在編輯價格
				mIsPricePickerEdit = isFocused;

				// 使用者在選擇價格欄位時, 需要鎖住下單按鈕
				if (isFocused) {
					// setTradeButtonEnabled is done here by hiding the price picker's progress
					// indicator; see its implementation below.
					setTradeButtonEnabled(false);

					// In STK_AFTER the current hint is kept. This matches applyOrderPrice, which
					// sends no price for that trade type.
					if (mTT != ProductType.STK_AFTER) {
						setPriceText(getContext().getResources().getString(
								AppResIds.StringIds.string_hint_select_price));
					}
				}
			}
		});

		mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
			@Override
			public void onEditClick(XNumberPicker picker, NumericEditText editText) {
				// Both pickers open the same numeric keyboard type on their edit field with no
				// extra argument.
				openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
			}
		});

		mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
			@Override
			public void onEditClick(XNumberPicker picker, NumericEditText editText) {
				openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
			}
		});

		// --------------------------------------
		// 數量加減
		// --------------------------------------
		mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
			@Override
			public void onIncrease() {
				// The increase button goes through updateBSGroupBackground, which sends a
				// QTY_INCREASE change built the same way as decreaseQty's QTY_DECREASE.
				updateBSGroupBackground();
			}
		});
		mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
			@Override
			public void onDecrease() {
				decreaseQty();
			}
		});

		// --------------------------------------
		// 價格加減
		// --------------------------------------
		mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
			@Override
			public void onIncrease() {
				increasePrice();
			}
		});
		mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
			@Override
			public void onDecrease() {
				decreasePrice();
			}
		});

		mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
		mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());

		// --------------------------------------
		// 詢價按鈕
		// --------------------------------------
		initRequestPriceButton();
	}

	/**
	 * Copies account, quantity text, symbol id, symbol detail, trade type, lot size and quantity
	 * limit into an OrderQtyInfo. addQtyParam adds it to the QTY_INCREASE field map before
	 * onChange. symbolInfo is null while mSymbolInfo has not arrived.
	 */
	protected void updateBSGroupBackground() {
		OrderQtyInfo orderQtyInfo = new OrderQtyInfo();
		orderQtyInfo.tradeAccount = mSelectAccount;
		orderQtyInfo.viewQty = mCurrentQty;
		orderQtyInfo.symbolID = mSymbolID;
		orderQtyInfo.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
		orderQtyInfo.tt = mTT;
		orderQtyInfo.lotSize = mLotSize;
		orderQtyInfo.qtyLimit = mQtyLimitItem;

		// 透過數量變更, 來重設Type Value
		Map<TradeFieldId, Vector<Object>> fieldObjMap
				= mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
		addQtyParam(fieldObjMap, orderQtyInfo);
		onChange(ChangeType.QTY_INCREASE, fieldObjMap);
	}

	/**
	 * Same snapshot as updateBSGroupBackground, but sent as QTY_DECREASE. mLotSize and
	 * mQtyLimitItem may still be null right after a symbol reset.
	 */
	protected void decreaseQty() {
		OrderQtyInfo orderQtyInfo = new OrderQtyInfo();
		orderQtyInfo.tradeAccount = mSelectAccount;
		orderQtyInfo.viewQty = mCurrentQty;
		orderQtyInfo.symbolID = mSymbolID;
		orderQtyInfo.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
		orderQtyInfo.tt = mTT;
		orderQtyInfo.lotSize = mLotSize;
		orderQtyInfo.qtyLimit = mQtyLimitItem;

		// 透過數量變更, 來重設Type Value
		Map<TradeFieldId, Vector<Object>> fieldObjMap
				= mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
		addQtyParam(fieldObjMap, orderQtyInfo);
		onChange(ChangeType.QTY_DECREASE, fieldObjMap);
	}

	/**
	 * The up/down limit pair comes from the last quote that carried quote data. Both values are
	 * null after registerKeyboardReceivers until updateTradePriceView copies new limits in.
	 */
	protected void increasePrice() {
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.symbolInfo = mSymbolInfo;
		orderInfo.strPrice = mCurrentPrice;
		orderInfo.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);

		// 透過股價變更, 來重設Type Value
		Map<TradeFieldId, Vector<Object>> fieldObjMap
				= mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
		addPriceParam(fieldObjMap, orderInfo);
		onChange(ChangeType.PRICE_INCREASE, fieldObjMap);
	}

	/**
	 * Mirror of increasePrice with PRICE_DECREASE; the same current price text and limit pair are
	 * passed through addPriceParam.
	 */
	protected void decreasePrice() {
		OrderInfo orderInfo = new OrderInfo();
		orderInfo.symbolInfo = mSymbolInfo;
		orderInfo.strPrice = mCurrentPrice;
		orderInfo.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);

		// 透過股價變更, 來重設Type Value
		Map<TradeFieldId, Vector<Object>> fieldObjMap
				= mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
		addPriceParam(fieldObjMap, orderInfo);
		onChange(ChangeType.PRICE_DECREASE, fieldObjMap);
	}

	// -----------------------------------
	// view相關資源
	// -----------------------------------
	@Override
	protected int getBackgroundColor() {
		// Resolved from the Black colour resource. initView applies it only when it is non-zero.
		return ViewUtils.getColor(getContext(), AppResIds.ColorRes.Black);
	}

	// -----------------------------------
	// 初始化設定
	// -----------------------------------
	@Override
	protected void initTradeOrderSettings() {
		super.initTradeOrderSettings();

		// Made after the superclass settings and refreshed once, so the symbol view is ready
		// before the first symbol is selected.
		mSymbolSelectHandler = new StockSymbolPresenter(getContext(), this);
		mSymbolSelectHandler.refresh();
	}

	@Override
	public void setIQuoteService(QuoteService quoteService) {
		super.setIQuoteService(quoteService);

		// The keyboard reference is null after onRelease, so the service is forwarded only while
		// it still exists.
		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.setQuoteService(quoteService);
		}
	}

	@Override
	public void setISymbolService(DataManager symbolService) {
		super.setISymbolService(symbolService);

		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.setSymbolService(symbolService);
		}
	}

	// -----------------------------------
	// refresh相關實作
	// -----------------------------------
	@Override
	protected void refreshTradeSettings() {
		// Does nothing until a symbol is loaded. For buys and sells it re-queries symbol and TS
		// info without forcing, then asks for cost.
		if (mSymbolData != null) {
			// 查詢交易日
			if (AppConfig.mEnableTDateRef
					&& mSelectAccount != null) {
				updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
			}

			// 查詢限金賣股資料
			requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);

			// The cost call is forced (true) only for after-hours odd lots whose side and account
			// type canQueryCost accepts. For example, buy with STK_AFTER and STK_CASH gives
			// queryCost(true), while buy with STK_NORMAL gives queryCost(false).
			if (mBSType == OrderSide.B) {
				querySymbolInfo(false);
				queryTSInfoIfDirty(false);

				if (mTT == ProductType.STK_AFTER
						&& (mOT == AccountType.STK_CASH
						|| mOT == AccountType.STK_MARGIN_LONG)) {
					queryCost(true);
				} else {
					queryCost(false);
				}
			} else if (mBSType == OrderSide.S) {
				querySymbolInfo(false);
				queryTSInfoIfDirty(false);

				if (mTT == ProductType.STK_AFTER
						&& mOT == AccountType.STK_MARGIN_SHORT) {
					queryCost(true);
				} else {
					queryCost(false);
				}
			}
		}
	}

	// -----------------------------------
	// 清空交易設定
	// -----------------------------------
	@Override
	protected void clearTradeSettings() {
		SymbolQuery dataSymbolQuery = mSymbolData;

		// Drops all four values carried over from an earlier holding-to-order request: price,
		// quantity, order type and condition.
		clearHoldingToOrderPrice();
		clearHoldingToOrderQty();
		clearHoldingToOrderOT();
		clearHoldingToOrderCond();
	}

	@Override
	protected void onRelease() {
		// Resets the per-symbol state first, then hides the five-price keyboard and drops the
		// reference. After this getFivePriceKeyboard returns null.
		registerKeyboardReceivers();

		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.hideKeyboard();

			// 釋放物件, 避免持有context
			mTradeFivePriceKeyboard = null;
		}
	}

	// -----------------------------------
	// 初始化及狀態處理
	// -----------------------------------
	@Override
	protected void updateBSType(OrderSide bs) {
		// Only forces a cost recalculation. The rules that tie sides to account types are in
		// canQueryCost.
		queryCost(true);
	}

	@Override
	public void onAccountChanged(boolean autoReceive, TradeAccount account) {
		super.onAccountChanged(autoReceive, account);

		// 處理帳號賣股限制
		checkDayTradeBtnState(mTT, account, mStockMarginInfo);
	}

	// -----------------------------------
	// 變更狀態處理
	// -----------------------------------
	@Override
	public void onCheckedChanged2(View view, int itemCount) {
		// itemCount is passed through as the selection argument to the matching handler.
		if (view == mBSGroup) {
			onTabChanged(itemCount);
		} else if (view == mOTGroup) {
			onOTButtonSelected(itemCount);
		}
	}

	@Override
	public void updateOrderTypeGroupView(AccountType tradeType) {
		super.updateOrderTypeGroupView(tradeType);

		// Runs after super has rebuilt the order type group, so the day trade tab exists before it
		// is selected.
		selectDayTradeTabIfNeeded();
	}

	@Override
	protected void changeTradeType(ProductType tt) {
		super.changeTradeType(tt);

		// The trade date is refreshed only when the feature flag is on, an account is chosen and a
		// symbol is loaded. The quantity limit request below uses the tt argument directly.
		if (AppConfig.mEnableTDateRef
				&& mSelectAccount != null
				&& !DjHelper.isNullOrEmpty(mSymbolID)) {
			updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
		}
		requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, tt);

		// 試算交割金額
		queryCost(true);

		// 處理帳號賣股限制
		checkDayTradeBtnState(tt, mSelectAccount, mStockMarginInfo);
	}

	@Override
	protected void updateOrderType(AccountType orderType) {
		// A new order type can change which side and account pairs canQueryCost accepts, so cost
		// is forced first. The OT_CHANGE map then gets the warning, short-sell, day-trade and
		// margin info lines added.
		super.updateOrderType(orderType);

		// 委託類別變更時, 重新試算
		queryCost(true);

		Map<TradeFieldId, Vector<Object>> fieldObjMap
				= mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);

		addInfoParams(fieldObjMap,
				true,
				TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC,
				TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC,
				TradeInfoType.TRADE_INFO_MARK_DT,
				TradeInfoType.TRADE_INFO_MARGES_DESC);

		onChange(ChangeType.OT_CHANGE, fieldObjMap);
	}

	@Override
	protected void notifyOrderSide(OrderSide bs) {
		super.notifyOrderSide(bs);

		Map<TradeFieldId, Vector<Object>> fieldObjMap
				= mPresenter.buildViewItemMap(ChangeType.BS_CHANGE);

		addInfoParams(fieldObjMap
				, true
				, TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC
				, TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC
				, TradeInfoType.TRADE_INFO_MARK_DT
				, TradeInfoType.TRADE_INFO_MARGES_DESC);

		onChange(ChangeType.BS_CHANGE, fieldObjMap);
	}

	@Override
	protected void onTradeInfoChanged(PriceType price) {
		// None stores the type and forces cost. LIMIT stores it and marks mIsPriceUpdate without a
		// cost query. Any other type forces cost only when it differs, so UPLIMIT while already
		// UPLIMIT does nothing. A null type resets mPriceType (None for STK_AFTER, otherwise
		// null), clears the price-update flag and refreshes the cost label.
		super.onTradeInfoChanged(price);

		if (price != null) {
			if (price == PriceType.None) {
				mPriceType = price;
				queryCost(true);
			} else if (price == PriceType.LIMIT) {
				mPriceType = price;
				mIsPriceUpdate = true;
			} else {
				if (mPriceType != price) {
					mPriceType = price;
					queryCost(true);
				}
			}
		} else {
			if (mTT == ProductType.STK_AFTER) {
				mPriceType = PriceType.None;
			} else {
				mPriceType = price;
			}

			mIsPriceUpdate = false;

			refreshCostLabel();
		}
	}

	// -----------------------------------
	// 其他相關資料變更處理
	// -----------------------------------
	protected void onCondChanged(TimeInForce cond) {
		// Only stores the condition. The mTTGroup label is updated separately by applyTTCond.
		if (mCond != cond) {
			mCond = cond;
		}
	}

	// -----------------------------------
	// 額外資訊
	// -----------------------------------
	@Override
	public ExtraInfo getExtraInfo(ExtraInfo.ExtraType type) {
		// Only EXTRA_TYPE_STOCK_MARGIN_INFO replaces the superclass result. Its single object is
		// mStockMarginInfo, which may be null before margin info arrives.
		ExtraInfo extraInfo = super.getExtraInfo(type);

		switch (type) {
			case EXTRA_TYPE_STOCK_MARGIN_INFO:
				extraInfo = new ExtraInfo();
				extraInfo.mType = type;
				extraInfo.mTypeObjs = new Vector<Object>();
				extraInfo.mTypeObjs.add(mStockMarginInfo);
				break;
			default:
				break;
		}

		return extraInfo;
	}

	// -----------------------------------
	// view狀態控制
	// -----------------------------------
	// 股數控制
	@Override
	public String getCurrentQty() {
		return mCurrentQty;
	}

	// 股價控制
	@Override
	public String getCurrentPrice() {
		return mCurrentPrice;
	}

	@Override
	public void setCurrentPrice(String price) {
		mPriceSelectPicker.setCurrentValue(price);

		// 代表已經更新過價格資訊
		setIsUpdatePrice(false);
	}

	@Override
	public void clearPriceInput() {
		// Keeps the unit visible and hides the value. The progress indicator is hidden first
		// through setTradeButtonEnabled(false).
		setTradeButtonEnabled(false);
		mPriceSelectPicker.setUnitAndValueVisibility(true, false);
	}

	@Override
	public void setCurrentQty(String qty) {
		mQtySelectPicker.setCurrentValue(qty);
	}

	@Override
	public void setTradeButtonEnabled(boolean enabled) {
		// Controls the progress indicator on the price picker; false hides it.
		mPriceSelectPicker.setProgressVisible(enabled);
	}

	@Override
	public void showTradeResult(String symbolID, String symbolName, SettleState settleState) {
		// Only the id and name are shown. Settle state reaches the control separately through
		// setSymbolData from the quote's mSettle field.
		mSelectSymbolControl.setSymbolText(symbolID, symbolName);
	}

	public void setSymbolData(SettleState settleState) {
		mSelectSymbolControl.setSettleState(settleState);
	}

	@Override
	public void onRangeChanged(int currentHitIndex, int total) {
		// An index of 0 leaves the search button colour as it is.
		if (currentHitIndex != 0) {
			mSelectSymbolControl.setSearchButtonBackgroundColor(currentHitIndex);
		}
	}

	@Override
	public void refreshQtyText() {
		if (mSymbolData != null) {
			// The price request for the current symbol is issued before registerKeyboardReceivers
			// clears mSymbolData. onSymbolSelected and onClearButtonClicked use the same order.
			queryTradePriceFor(mSymbolData.symbolBaseInfo.getSymbolID());
		}
		registerKeyboardReceivers();
		mSelectSymbolControl.refreshEditText();
	}

	public void setQtyPickerState(boolean isVisible, boolean enabled, boolean isUnitVisible) {
		mQtySelectPicker.setActiveMode(isVisible, enabled, isUnitVisible);

		// Hiding the quantity picker also closes the keyboard if the quantity was being edited.
		if (isVisible == false) {
			closeKeyboardIfQtyEditing();
		}
	}

	@Override
	protected void registerKeyboardReceivers() {
		// Clears all per-symbol state so that replies for a previous symbol have nothing to attach
		// to. The running cost request is cancelled only when a symbol was loaded.
		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			cancelCost();
		}

		clearSymbolData();

		// 清除限金賣股資料
		mStockMarginInfo = null;

		// 清除交易日資料
		mTDate = null;

		// 清除委託物件
		mOrderObj = null;

		// 清空市場別
		mExchID = Omits.OmitInt;

		mTradePriceItem = null;
		mSymbolInfo = null;
		mUplimit = null;
		mDownLimit = null;
		mTradeIDResult = null;
		mQtyLimitItem = null;

		mIsTradeIDUpdate = false;
		mIsSendOrderNew = false;
		mIsPriceUpdate = false;
		mIsPriceSelectNeedUpdate = false;
		// isCostDirty and isSymbolInfoDataDirty are set to true so the next cost and symbol info
		// queries are not skipped. mExchID gets the omitted marker instead of a real exchange id.
		isCostDirty = true;
		mIsLotSizeUpdate = false;

		isSymbolInfoDataDirty = true;

		// Re-evaluated with mStockMarginInfo just cleared to null, so the day trade state reflects
		// that no margin info is loaded.
		checkDayTradeBtnState(mTT, mSelectAccount, mStockMarginInfo);
	}

	@Override
	public boolean isValidInput(String price) {
		// Accepts a numeric string or exactly one of three localized labels (up limit, down limit,
		// previous price). For example, "12.5" is valid, the up-limit label text is valid, and
		// "abc" is not. onTradeParamsChanged uses this to choose between the holding price and a
		// quote price.
		return TradeUtil.isNumeric(price)
				|| price.equals(getContext().getResources().getString(
						AppResIds.StringIds.string_uplimit_price))
				|| price.equals(getContext().getResources().getString(
						AppResIds.StringIds.string_downlimit_price))
				|| price.equals(getContext().getResources().getString(
						AppResIds.StringIds.string_pre_price));
	}

	// -----------------------------------
	// 更新試算交割金額
	// -----------------------------------
	public void setCalcStockProgressVisible(boolean isVisible) {
		logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", isVisible);

		// GONE removes the bar from layout instead of only hiding it.
		if (isVisible) {
			mInfoCalcStockProgress.setVisibility(View.VISIBLE);
		} else {
			mInfoCalcStockProgress.setVisibility(View.GONE);
		}
	}

	@Override
	protected void setCostText(String costText) {
		mInfoCalcStockValueView.setText(costText);
	}

	// -----------------------------------
	// 更新一般試算交易單位資料
	// -----------------------------------
	@Override
	public void showMessage(String costUnit, String languageResource) {
		// Fills the trade unit value and its label. onSymbolInfoReady and onTradeIdReady call it
		// with the lot size and the unit text from TradeViewHelper.getUnitLabel.
		logger.debug("refreshInfoTradeUnitValue, value={}", costUnit);

		mInfoTradeUnitView.setText(costUnit);
		mInfoTradeUnitStringView.setText(languageResource);
	}

	@Override
	public void setUnitEnabled(boolean enable) {
		// Sets the active mode of the price picker and resets it. Turning it off closes the
		// keyboard if the price was being edited.
		mPriceSelectPicker.setActiveModeAndReset(enable, true);

		if (false == enable) {
			closeKeyboardIfPriceEditing();
		}
	}

	@Override
	public void setPriceText(String text) {
		mPriceSelectPicker.setHintText(text);
	}

	@Override
	public void hideAutoSuggestionMask() {
		// The after-hours colour is used only when a symbol is loaded and mTT is STK_AFTER; every
		// other case gets the standard hint colour, so the initial 0 is never applied.
		int textPriceColor = 0;

		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			if (mTT == ProductType.STK_AFTER) {
				textPriceColor = AppResIds.ColorRes
						.text_color_tradebar_stock_subview_tt_after_price;
			} else {
				textPriceColor = AppResIds.ColorRes
						.text_color_tradebar_stock_subview_xnumberpicker_hint;
			}
		} else {
			textPriceColor = AppResIds.ColorRes
					.text_color_tradebar_stock_subview_xnumberpicker_hint;
		}

		mPriceSelectPicker.setHintColor(textPriceColor);
	}

	@Override
	public void setViewEnabled(boolean isEnabled, boolean isUnitEnabled) {
		// Works on the quantity picker. Disabling it closes the keyboard if the quantity was being
		// edited.
		mQtySelectPicker.setActiveModeAndReset(isEnabled, isUnitEnabled);

		if (false == isEnabled) {
			closeKeyboardIfQtyEditing();
		}
	}

	@Override
	public void setQtyEnabled(boolean hasUnit) {
		// When FORCE_DISABLE_QTY_UNIT is set, the unit is turned off whatever the caller passed.
		if (FORCE_DISABLE_QTY_UNIT) {
			mQtySelectPicker.setHasUnit(false);
		} else {
			mQtySelectPicker.setHasUnit(hasUnit);
		}
	}

	@Override
	public void setQtyText(String unit) {
		logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", unit);
		mQtySelectPicker.setUnitText(unit);
	}

	@Override
	public void setQtyHint(String text) {
		mQtySelectPicker.setHintText(text);
	}

	@Override
	public void setButtonsVisible(boolean isUnitVisible, boolean isValueVisible) {
		mQtySelectPicker.setUnitAndValueVisibility(isUnitVisible, isValueVisible);
	}

	@Override
	public void setPriceEnabled(boolean isVisible) {
		// true only refreshes the stock hint. With false, STK_ODD with a symbol sets up the
		// quantity picker for odd lots. STK_NORMAL or STK_AFTER with a symbol sets the quantity
		// hint and the non-lot hint. STK_ODD or the two normal types without a symbol show the
		// select hint. Any other trade type changes nothing.
		if (isVisible) {
			refreshStockHint();
		} else if (mTT != ProductType.STK_NORMAL && mTT != ProductType.STK_AFTER) {
			if (mTT == ProductType.STK_ODD) {
				if (!DjHelper.isNullOrEmpty(mSymbolID)) {
					setQtyEnabled(true);
					// With no quantity, the unit is shown, the value is hidden and the unit is
					// disabled. With a quantity, both are enabled. Either change applies only in
					// the NORMAL view state.
					if (DjHelper.isNullOrEmpty(mCurrentQty)) {
						setButtonsVisible(true, false);
						if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
							setViewEnabled(true, false);
						}
					} else if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
						setViewEnabled(true, true);
					}
					setQtyHint(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_stk));
					setQtyText(getContext().getResources().getString(AppResIds.StringIds.odd_unit));
				} else {
					showSelectHint(mTradeType, mTT);
				}
			}
		} else if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			setQtyHint(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_qty));
			refreshNonLotHint();
		} else {
			showSelectHint(mTradeType, mTT);
		}
	}

	// -----------------------------------
	// 個股搜尋
	// -----------------------------------
	protected void openSymbolSearch(Object obj) {
		// listID is empty when no symbol is loaded. The search opens only when exactly one
		// receiver is registered for "TRADE_OPEN_SEARCH"; with none or several, nothing happens.
		// That receiver must be a TradeDataHandler or the cast throws.
		String listID = mSymbolData != null ? mSymbolData.listID : "";
		SearchParams searchParams = new SearchParams();
		searchParams.mIsSymbolTradeStockEmg = TradeViewHelper.isEmgStockOnly();
		searchParams.mUseObj = mSelectStockListener;
		LinkedList<Object> handlers = EventBus.getReceivers("TRADE_OPEN_SEARCH");
		// 只有單一處理者時才開啟搜尋
		if (handlers.size() == 1) {
			((TradeDataHandler) handlers.get(0)).handleResultWithSource(this, com.garnebex.djcore.data.trade.ProductType.Stock, this, searchParams, obj, listID);
		}
	}

	@Override
	protected void unregisterKeyboardReceivers() {
		// Runs the full clear path of onClearButtonClicked.
		onClearButtonClicked();
	}

	@Override
	protected boolean cancelCost() {
		// The progress bar is hidden before the superclass cancel, so it is hidden whatever super
		// returns.
		setCalcStockProgressVisible(false);
		return super.cancelCost();
	}

	@Override
	protected boolean canQueryCost() {
		logger.debug("costTrace, queryCost, canRequestCost, isCostDirty={}, mSelectAccount={}, mSymbolID={}, mCurrentQty={}, mCurrentPrice={}, mBSType={}, mOT={}",
				isCostDirty, mSelectAccount, mSymbolID, mCurrentQty, mCurrentPrice, mBSType, mOT);

		// Requires a dirty cost, an account, full symbol info and a numeric quantity. The price is
		// ready when the type is STK_AFTER, when a numeric price goes with LIMIT or None, or when
		// a non-numeric label goes with UPLIMIT or DOWNLIMIT. Then the quantity must be non-zero
		// and the order must be a buy with cash or margin-long, or a sell with margin-short.
		if (isCostDirty && mSelectAccount != null && isFullSymbolInfo(mSymbolData) && TradeUtil.isNumeric(mCurrentQty)) {
			int qty = Integer.parseInt(mCurrentQty);

			// && binds tighter than ||, so this is A || (B && C) || (D && E). For example, LIMIT
			// with "25.3" is ready, UPLIMIT with its label text is ready, and UPLIMIT with "25.3"
			// is not.
			boolean isPriceReady = mTT == ProductType.STK_AFTER
					|| (mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) && TradeUtil.isNumeric(mCurrentPrice)
					|| !TradeUtil.isNumeric(mCurrentPrice)
					&& (mPriceType == PriceType.UPLIMIT || mPriceType == PriceType.DOWNLIMIT);

			if (isPriceReady) {
				if (mBSType == OrderSide.B && qty != 0
						&& (mOT == AccountType.STK_CASH || mOT == AccountType.STK_MARGIN_LONG)) {
					logger.debug("costTrace, queryCost, canRequestCost, TRUE");
					return true;
				}

				if (mBSType == OrderSide.S && qty != 0
						&& mOT == AccountType.STK_MARGIN_SHORT) {
					logger.debug("costTrace, queryCost, canRequestCost, TRUE");
					return true;
				}
			}
		}

		logger.debug("costTrace, queryCost, canRequestCost, FALSE");
		return false;
	}

	@Override
	protected ProductType getRequestCostTT() {
		// These three getters give the cost request the same trade type, order type and quantity
		// that canQueryCost has just checked.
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

	@Override
	protected void onCostResult(boolean isVisible) {
		// The progress bar follows isVisible; this overload takes a flag, while the private
		// overload below takes the result.
		if (isVisible) {
			setCalcStockProgressVisible(true);
		} else {
			setCalcStockProgressVisible(false);
		}
	}

	@Override
	public void onSymbolSelected(SymbolQuery symbolData) {
		// The body runs only for a different SymbolQuery instance; onTradeTypeChanged at the end
		// runs in every case. The reset must happen before super.onSymbolSelected, because the
		// reset clears the symbol fields and mSymbolID is read right after the super call.
		if (symbolData != mSymbolData) {
			SymbolQuery oldSymbolData = mSymbolData;
			// The quote request uses the outgoing symbol's id, before the reset and the new
			// selection replace it.
			if (isSymbolChanged(oldSymbolData, symbolData)) {
				queryTradePriceFor(oldSymbolData.symbolBaseInfo.getSymbolID());
			}

			registerKeyboardReceivers();
			super.onSymbolSelected(symbolData);

			mSymbolSelectHandler.setSymbolData(symbolData);
			mSymbolSelectHandler.refreshSymbolView();

			Exchange exchange = SymbolId.parseExchange(mSymbolID, false);
			// When the exchange cannot be parsed from the id this stores 0, which differs from the
			// omitted marker set during the reset.
			mExchID = exchange != null ? exchange.getId() : 0;

			if (AppConfig.mEnableTDateRef
					&& mSelectAccount != null
					&& !DjHelper.isNullOrEmpty(mSymbolID)) {
				updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
			}

			// Every query for the new symbol is forced, the price is marked for reload, and
			// CHANGE_PRODUCT is sent only after all of them have been issued.
			querySymbolInfo(true);
			queryTSInfoIfDirty(true);
			updateSymbolInfo(true);
			markPriceDirtyAndReload();
			queryCost(true);
			dispatchEvent(EventType.CHANGE_PRODUCT);
		}

		onTradeTypeChanged(mTT);
	}

	// -----------------------------------
	// 庫存帶入下單
	// -----------------------------------
	@Override
	public void onTradeParamsChanged(TradeAccount account, TradeParams holdingInfo) {
		// Applies a holding to the form. Because onSymbolSelected resets the per-symbol state,
		// every value from the holding is applied after that call.
		super.onTradeParamsChanged(account, holdingInfo);

		logger.debug("TRACE_QTY, onHoldingToOrder, qty={}", holdingInfo.mQty);

		clearHoldingToOrderPrice();
		clearHoldingToOrderQty();
		clearHoldingToOrderOT();
		clearHoldingToOrderCond();

		// When the price is not valid input, quote-price filling is turned on so the next quote
		// supplies the price. Otherwise it is off so the holding price stays.
		boolean hasPrice = isValidInput(holdingInfo.mPrice);
		boolean isUseQuotePrice = false;
		if (hasPrice) {
			setIsUpdatePrice(false);
		} else {
			setIsUpdatePrice(true);
			isUseQuotePrice = true;
		}

		if (!DjHelper.isNullOrEmpty(holdingInfo.mListID) && holdingInfo.mSymbolData != null) {
			holdingInfo.mSymbolData.listID = holdingInfo.mListID;
		}

		onSymbolSelected(holdingInfo.mSymbolData);

		// A numeric holding price is applied as PriceType None. A label is parsed into its
		// PriceType first; for example, the up-limit label becomes the matching limit type.
		if (!isUseQuotePrice) {
			setHoldingToOrderPrice(holdingInfo.mPrice);
			if (TradeUtil.isNumeric(holdingInfo.mPrice)) {
				updatePriceFields(PriceType.None, holdingInfo.mPrice);
			} else {
				mPriceType = TradeViewHelper.parsePriceType(holdingInfo.mPrice);
				updatePriceFields(mPriceType, holdingInfo.mPrice);
			}
		} else {
			setHoldingToOrderPrice("");
		}

		if (isBuyOrSellAction(holdingInfo.mBS)) {
			setBSType(holdingInfo.mBS);
		}

		// The trade type is applied only when mTTDatas, which updateTtItem filters by account,
		// contains an item for it.
		if (ProductType.isPresent(holdingInfo.mTT)) {
			ViewStateItem viewItem = findViewItemByType(mTTDatas, holdingInfo.mTT);
			if (viewItem != null) {
				setTTFromViewItem(viewItem);
			}
		}

		// With neither a trade type nor a condition, the held condition is cleared. Otherwise any
		// missing part comes from the current state; for example, only condition c gives
		// applyTTCond(mTT, c).
		if (!ProductType.isPresent(holdingInfo.mTT) && !TimeInForce.isPresent(holdingInfo.mCond)) {
			clearHoldingToOrderCond();
		} else {
			if (TimeInForce.isPresent(holdingInfo.mCond)) {
				setHoldingToOrderCond(holdingInfo.mCond);
			}
			applyTTCond(ProductType.isPresent(holdingInfo.mTT) ? holdingInfo.mTT : mTT,
					TimeInForce.isPresent(holdingInfo.mCond) ? holdingInfo.mCond : mCond);
		}

		if (AccountType.isPresent(holdingInfo.mOT)) {
			setHoldingToOrderOT(holdingInfo.mOT);
			// The order type is selected only when a radio child is tagged with it. STK_DAYTRADE
			// is shown by checking the day trade tab rather than by selecting a radio child.
			if (findOrderTypeView(mOTGroup, holdingInfo.mOT) != null) {
				if (holdingInfo.mOT == AccountType.STK_DAYTRADE) {
					setDayTradeTabChecked(true);
				} else {
					selectOT(holdingInfo.mOT);
				}
			}
		}

		if (!DjHelper.isNullOrEmpty(holdingInfo.mQty)) {
			setHoldingToOrderQty(holdingInfo.mQty);
			setCurrentQty(holdingInfo.mQty);
		} else {
			resetQtyToDefault();
		}

		// Runs the same validity test again so an invalid or missing price triggers a forced price
		// reload for the new symbol.
		if (!isValidInput(holdingInfo.mPrice)) {
			reloadPriceData(true);
		}

		refreshViewStateByAccount();
	}

	// 以tag尋找對應委託類別的按鈕
	private View findOrderTypeView(DJRadioGroup group, AccountType orderType) {
		if (group != null) {
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) != null) {
					View childAt = group.getChildAt(i);
					if ((AccountType) childAt.getTag() == orderType) {
						return childAt;
					}
				}
			}
		}
		return null;
	}

	@Override
	public void setViewStateDisable() {
		super.setViewStateDisable();

		// Turns off symbol selection, hides the quantity picker (closing its keyboard), resets the
		// five-price keyboard and sends a false buy/sell event for the current side.
		mSelectSymbolControl.setEnabled(false);

		setQtyPickerState(false, true, false);
		mTradeFivePriceKeyboard.reset();
		onEmptyFlagsEvent(false, false, false);
		handleBuySellEvent(false, mBSType);
	}

	@Override
	public void setViewStateNormal() {
		super.setViewStateNormal();

		mSelectSymbolControl.setEnabled(true);

		// The price picker is enabled only when a symbol is loaded and the trade type is not
		// STK_AFTER, for which no price is sent.
		if (mSymbolData != null && mTT != ProductType.STK_AFTER) {
			setUnitEnabled(true);
		} else {
			setUnitEnabled(false);
		}

		StockSymbolPresenter symbolSelectHandler = mSymbolSelectHandler;
		if (null != symbolSelectHandler) {
			symbolSelectHandler.refreshSymbolView();
		}

		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
		}

		requestTradePrice(false);

		clearModeChange(ClearMode.DEFAULT);
	}

	@Override
	public void onPriceSelected(FivePriceInfo fivePriceInfo) {
		// A null selection is ignored. Otherwise the keyboard's price type and price go to the
		// presenter as one Pair2 under PRICE_BUTTON_CLICK.
		if (fivePriceInfo == null) {
			return;
		}

		Map<TradeFieldId, Vector<Object>> fieldObjMap
				= mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
		Pair2 priceObj
				= new Pair2(fivePriceInfo.getPriceType(), fivePriceInfo.getPrice());
		addPriceParam(fieldObjMap, priceObj);
		onChange(ChangeType.PRICE_BUTTON_CLICK, fieldObjMap);
	}

	@Override
	public void onTradingChanged(boolean showWarning) {
		if (!showWarning) {
			return;
		}

		if (mOuterScrollView == null) {
			return;
		}

		// Posting runs fullScroll later on the UI thread, after the current callback returns,
		// rather than inside it.
		mOuterScrollView.post(new Runnable() {
			@Override
			public void run() {
				mOuterScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	@Override
	public void onClick(View v) {
		if (v == mTTGroupDock) {
			onTtGroupClick();
		}
	}

	@Override
	protected void onClearButtonClicked() {
		// Requests a quote for the current symbol, wipes per-symbol state and held holding values,
		// and only then lets the superclass finish the clear.
		if (mSymbolData != null) {
			queryTradePriceFor(mSymbolData.symbolBaseInfo.getSymbolID());
		}

		registerKeyboardReceivers();

		clearHoldingToOrderPrice();
		clearHoldingToOrderQty();
		clearHoldingToOrderOT();
		clearHoldingToOrderCond();

		super.onClearButtonClicked();
	}

	// -----------------------------------
	// service回傳結果處理
	// -----------------------------------
	@Override
	protected void onTradeRequestData(ViewResult data) {
		// Replies are dropped while the view is hidden or when data is null. Otherwise super
		// handles the reply first, then each kind goes to its handler only when there is no error
		// and the payload has the expected type; errors are logged with message and code.
		if (mIsVisible && data != null) {
			logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}",
					data.mKind, data.mTypeObj);
			super.onTradeRequestData(data);

			switch (data.mKind) {
				case TYPE_TRADE_ID:
					if (data.mError == null) {
						if (data.mTypeObj != null
								&& data.mTypeObj instanceof PairLotSizeResult) {
							onTradeIdReady((PairLotSizeResult) data.mTypeObj);
						}
					} else {
						logger.error("onTradeRequestDataUpdate, type={}, error.msg={}",
								data.mKind, data.mError.getErrorMessage() + "("
										+ data.mError.getErrorCode() + ")");
					}
					break;

				case TYPE_TRADE_PRICE:
					if (data.mError == null) {
						if (data.mTypeObj != null
								&& data.mTypeObj instanceof Pair2) {
							// The instanceof test checks only the raw Pair2, not its type
							// arguments. A pair holding other types would fail with
							// ClassCastException inside onTradePriceReady.
							Pair2<String, QuoteFields> objPair
									= (Pair2<String, QuoteFields>) data.mTypeObj;
							onTradePriceReady(objPair.first, objPair.second);
						}
					} else {
						logger.error("onTradeRequestDataUpdate, type={}, error.msg={}",
								data.mKind, data.mError.getErrorMessage() + "("
										+ data.mError.getErrorCode() + ")");
					}
					break;

				case TYPE_COST_STOCK:
					if (data.mError == null) {
						if (data.mTypeObj != null
								&& data.mTypeObj instanceof StrResult) {
							onCostResult((StrResult) data.mTypeObj);
						}
					} else {
						logger.error("onTradeRequestDataUpdate, type={}, error.msg={}",
								data.mKind, data.mError.getErrorMessage() + "("
										+ data.mError.getErrorCode() + ")");
					}
					break;

				case TYPE_QTY_LIMIT:
					if (data.mError == null) {
						if (data.mTypeObj != null
								&& data.mTypeObj instanceof QtyItem) {
							setQtyLimitItem((QtyItem) data.mTypeObj);
						}
					} else {
						logger.error("onTradeRequestDataUpdate, type={}, error.msg={}",
								data.mKind, data.mError.getErrorMessage() + "("
										+ data.mError.getErrorCode() + ")");
					}
					break;

				case TYPE_SYMBOL_INFO:
					if (data.mError == null) {
						if (data.mTypeObj != null
								&& data.mTypeObj instanceof Pair2) {
							Pair2<String, TradeSymbolInfo> objPair
									= (Pair2<String, TradeSymbolInfo>) data.mTypeObj;
							onSymbolInfoReady(objPair.first, objPair.second);
						}
					} else {
						logger.error("onTradeRequestDataUpdate, type={}, error.msg={}",
								data.mKind, data.mError.getErrorMessage() + "("
										+ data.mError.getErrorCode() + ")");

						// On a symbol info error the payload may be the requested symbol id. The
						// unit label is refreshed only if that id matches the loaded symbol.
						if (!mIsVisible) {
							return;
						}
						if (data.mTypeObj != null
								&& data.mTypeObj instanceof String) {
							String objPair = (String) data.mTypeObj;
							if (!DjHelper.isNullOrEmpty(mSymbolID)
									&& mSymbolID.equals(objPair)) {
								refreshUnitLabel();
							}
						}
					}
					break;

				case TYPE_STOCK_MARGIN_INFO:
					if (data.mError == null) {
						if (data.mTypeObj != null
								&& data.mTypeObj instanceof MarginInfoResult) {
							onStockMarginInfoReady((MarginInfoResult) data.mTypeObj);
						}
					} else {
						logger.error("onTradeRequestDataUpdate, type={}, error.msg={}",
								data.mKind, data.mError.getErrorMessage() + "("
										+ data.mError.getErrorCode() + ")");
					}
					break;

				default:
					break;
			}
		}
	}

	//-----------------------------------
	//data單獨處理
	//-----------------------------------
	//處理返回交割金額
	private void onCostResult(StrResult strResult) {
		// A null result is ignored. Otherwise clearing isCostDirty makes canQueryCost return false
		// until registerKeyboardReceivers or refreshAfterSymbolUpdate sets it again.
		if (strResult == null) {
			return;
		}

		setCostText(strResult.strResult);

		// 試算結束後, 需取消進度條
		setCalcStockProgressVisible(false);

		isCostDirty = false;
	}

	private void onSymbolInfoReady(String symbolID, TradeSymbolInfo symbolInfo) {
		// 異動資料的symbolID與目前商品不一致時不繼續執行
		if (mSymbolData != null
				&& mSymbolData.symbolBaseInfo.getSymbolID().equals(symbolID)) {
			mSymbolInfo = symbolInfo;
			mSymbolID = mSymbolInfo.getSymbolID();
			mSymbolData.symbolBaseInfo = symbolInfo;

			// 更新代號
			mSymbolSelectHandler.setSymbolData(mSymbolData);
			mSymbolSelectHandler.refreshSymbolView();

			// 顯示交易單位
			String lot = getLotSizeString(mIsLotSizeUpdate, symbolInfo, mTradeIDResult);
			// Only a positive lot size is kept. For example, "1000" sets mLotSize, requests the
			// quantity limit and shows the unit label (or "" when there is no stock key), while
			// "0" or "" changes nothing here.
			if (TradeUtil.isPositiveNumber(lot)) {
				mIsLotSizeUpdate = true;
				mLotSize = lot;
				requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);

				Pair2<Integer, Integer> stockKey = TradeHelper.getStockKey(mTradeIDResult, symbolInfo);
				String lotSizeDesc = stockKey != null ? TradeViewHelper.getUnitLabel(getContext()
						, stockKey.first, stockKey.second) : "";

				showMessage(lot, lotSizeDesc);
			}

			logger.debug("onSymbolInfoReady " + symbolInfo.getSymbolID()
					+ ", sp =" + symbolInfo.getSp());

			// The symbol info is marked fresh, the fields are reset in DEFAULT clear mode, and a
			// non-forced price request follows.
			isSymbolInfoDataDirty = false;

			clearModeChange(ClearMode.DEFAULT);

			requestTradePrice(false);
		}
	}

	// 取得交易ID的內容
	private void onTradeIdReady(PairLotSizeResult tradeIdResult) {
		// Needs a loaded symbol, its symbol info and a reply for the same first symbol id; any
		// other reply is ignored.
		if (!DjHelper.isNullOrEmpty(mSymbolID)
				&& mSymbolInfo != null
				&& tradeIdResult != null) {
			if (mSymbolData.symbolBaseInfo.getSymbolID().equals(tradeIdResult.symbolID1)) {
				mTradeIDResult = tradeIdResult;

				// setPriceEnabled(false) updates the quantity picker hints and unit for the
				// current trade type once trade ids are known.
				setPriceEnabled(false);

				String lot = getLotSizeString(mIsLotSizeUpdate, mSymbolInfo, mTradeIDResult);
				if (TradeUtil.isPositiveNumber(lot)) {
					mIsLotSizeUpdate = true;
					mLotSize = lot;

					Pair2<Integer, Integer> stockKey = TradeHelper.getStockKey(
							mTradeIDResult, mSymbolData.symbolBaseInfo);
					String lotSizeDesc = stockKey != null ? TradeViewHelper.getUnitLabel(getContext()
							, stockKey.first, stockKey.second) : "";
					showMessage(lot, lotSizeDesc);
				}

				// 當收到交易id, 且下單限制也有回來時, 關閉檢查
				if (mTradeIDResult != null && mStockMarginInfo != null) {
					isTSInfoDirty = false;
				}
			}
		}
	}

	private void onTradePriceReady(String symbolID, QuoteFields tradePriceItem) {
		if (DjHelper.isNullOrEmpty(symbolID)) {
			return;
		}

		// Ids are compared without regard to case, so "abc" matches "ABC". An empty id or a null
		// item is ignored.
		if (!symbolID.equalsIgnoreCase(mSymbolID)) {
			return;
		}

		if (tradePriceItem == null) {
			return;
		}

		mTradePriceItem = tradePriceItem;

		// The quote is stored before updateTradePriceView reads it, and the non-forced cost query
		// afterwards can use the refreshed price.
		updateTradePriceView();

		queryCost(false);
	}

	@Override
	protected void resetPriceState() {
		// Reapplies the current trade type before the superclass resets the price state.
		onTradeTypeChanged(mTT);

		super.resetPriceState();
	}

	protected void updateTradePriceView() {
		// Does nothing while the view is hidden or no quote is stored. A quote that is not ready
		// returns early and leaves mIsTradePriceDataDirty set.
		if (mIsVisible
				&& mTradePriceItem != null) {
			logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView,"
							+ " mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}",
					mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate,
					mTradePriceItem.mIsReady);

			if (!mTradePriceItem.mIsReady) {
				return;
			}

			// Limits are copied only from quotes with quote data; otherwise the previous limits
			// stay.
			if (hasQuoteData(mTradePriceItem)) {
				mUplimit = mTradePriceItem.mUpLimit;
				mDownLimit = mTradePriceItem.mDownLimit;
			}

			setSymbolData(mTradePriceItem.mSettle);

			// The picker is filled only when a refresh asked for it through either flag. A trading
			// state of -1 clears the price input; otherwise the side-dependent quote price is
			// used.
			if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
				if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
					clearPriceInput();
					onTradeTypeChanged(mTT);
				} else if (hasQuoteData(mTradePriceItem)) {
					String closePriceString = getTradePriceString(
							mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);

					// 按下限價後, 改用限價欄位的價格
					if (mIsLimitButtonClicked) {
						// After the limit button, the price comes from the account's default limit
						// field when the id is not -1 and the value is not blank. The flag is
						// cleared either way.
						int macsPriceFieldID
								= TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);

						if (macsPriceFieldID != -1) {
							String jsClosePriceString
									= mTradePriceItem.getFieldValue(macsPriceFieldID);
							logger.debug("updateTradePriceItemView, isLimitBtnClicked,"
											+ " fieldID={}, tmpPrice={}, priceString={}",
									macsPriceFieldID, jsClosePriceString, closePriceString);
							if (!QuoteFormatUtil.isBlankValue(jsClosePriceString)) {
								closePriceString = jsClosePriceString;
							}
						}

						// 將按下限價狀態清除
						mIsLimitButtonClicked = false;
					}

					// An empty or blank price falls back to onTradeTypeChanged. Otherwise the
					// price is written only when quote filling is enabled, and never for
					// STK_AFTER.
					if (closePriceString == null
							|| closePriceString.length() <= 0
							|| QuoteFormatUtil.isBlankValue(closePriceString)) {
						onTradeTypeChanged(mTT);
					} else {
						if (getIsUpdatePrice()) {
							// 盤後零股不帶入價格
							if (mTT != ProductType.STK_AFTER) {
								setCurrentPrice(closePriceString);
							}
						}
					}
				} else {
					onTradeTypeChanged(mTT);
				}

				// Both request flags are cleared so later quotes for the same symbol do not
				// overwrite the user's price.
				mIsPriceUpdate = false;
				mIsPriceSelectNeedUpdate = false;
			}

			setTradeButtonEnabled(false);
			mIsTradePriceDataDirty = false;
		}
	}

	// -----------------------------------
	// 取得下單商品物件
	// -----------------------------------
	@Override
	protected com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide bs) {
		// Returns null unless the view is visible, an account and a symbol are set, a quantity is
		// entered, and the price is not empty while the price field is enabled with type None.
		if (mIsVisible
				&& mSelectAccount != null
				&& !DjHelper.isNullOrEmpty(mSymbolID)
				&& !(mCurrentQty.equals(""))
				&& !(getCurrentPriceEnable() && mPriceType == PriceType.None && mCurrentPrice.equals(""))) {
			com.garnebex.djcoretrade.data.order2.OrderEntry orderObj = new com.garnebex.djcoretrade.data.order2.OrderEntry();

			orderObj.aid = mSelectAccount.getAID();
			orderObj.symbol = mSymbolID;
			orderObj.bs = bs;
			orderObj.bs1 = bs;
			updateTradeIds(orderObj, mTradeIDResult, mSymbolInfo, null);

			orderObj.pt = mPriceType;
			// The price is set only for some types; see applyOrderPrice. The order type combines
			// mOT with the day trade selection.
			applyOrderPrice(mTT, mPriceType, orderObj);
			orderObj.ot = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
			orderObj.qtyOriginal = Integer.parseInt(mCurrentQty);
			orderObj.tt = mTT;

			// The trade date and session are copied only when a trade date is required and has
			// been loaded. Otherwise the session is "" and tdate is left unset.
			if (isTDateRequired()
					&& mTDate != null) {
				orderObj.tdate = mTDate.getTDate();
				orderObj.session = mTDate.getSession();
			} else {
				orderObj.session = "";
			}

			if (TimeInForce.isPresent(mCond)) {
				orderObj.cond = mCond;
			}

			logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}",
					orderObj.cond, orderObj.pt);

			return orderObj;
		}

		return null;
	}

	@Override
	protected OrderEntry buildConfirmEntry(OrderSide bs) {
		// Expects an account and symbol data to be loaded, since both are read without checks. The
		// displayed symbol is the display id and the name joined by one space.
		OrderEntry result = new OrderEntry();

		result.bs = bs;
		result.aid = mSelectAccount.getDisplayAID();
		result.xqId1 = mSymbolData.symbolBaseInfo.getSymbolID();
		result.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
		result.dispSymbolPair = Pair2.of(mSymbolData.symbolBaseInfo.getDisplaySymbolId() + " " +
				mSymbolData.symbolBaseInfo.getSymbolName(), "");
		result.tradeType = com.garnebex.djcore.data.trade.ProductType.Stock;
		result.tt = mTT;
		result.ot = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
		result.cond = mCond;

		result.pt = mPriceType;
		result.qty = mCurrentQty;

		// null while margin info is missing. Otherwise true only when dt equals the code for
		// DAYTRADE_YES or for DAYTRADE_YES_BUY_FIRST.
		result.canSymbolDayTrade = mStockMarginInfo != null ?
				mStockMarginInfo.dt == DayTradeType
						.DAYTRADE_YES.getVersionCode()
						|| mStockMarginInfo.dt == DayTradeType
						.DAYTRADE_YES_BUY_FIRST.getVersionCode()
				: null;

		// Only None and LIMIT carry the entered price. Limit-label types leave result.price unset.
		if (mPriceType == PriceType.None) {
			result.price = mCurrentPrice;
		} else if (mPriceType == PriceType.LIMIT) {
			result.price = mCurrentPrice;
		}

		return result;
	}

	@Override
	protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView) {
		if (confirmView == null) {
			return;
		}

		// 確認視窗的限金賣股需要顯示
		confirmView.setStockMarginInfo(mStockMarginInfo);

		// Marks the confirmation as odd-lot based on the lot size last stored by onSymbolInfoReady
		// or onTradeIdReady.
		confirmView.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
	}

	@Override
	protected QtyCheckResult checkPrice(boolean isRequestData) {
		// Without a data request the presenter validates the price against trade type, price type,
		// pre-order state and the up/down limits. With a data request the result is
		// RESULT_PRICE_VALID without any check.
		if (!isRequestData) {
			OrderInfo symbolInfo = new OrderInfo();
			symbolInfo.symbolInfo = mSymbolInfo;
			symbolInfo.tradeType = mTradeType;
			symbolInfo.tt = mTT;
			symbolInfo.pt = mPriceType;
			symbolInfo.isPreOrder = isPreOrderOrNotTDate(mTDate);
			symbolInfo.strPrice = mCurrentPrice;
			symbolInfo.limitPair
					= new Pair2<String, String>(mUplimit, mDownLimit);
			return mPresenter.checkOrderPrice(symbolInfo);
		}

		QtyCheckResult qtyCheckResult = new QtyCheckResult();
		qtyCheckResult.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;

		return qtyCheckResult;
	}

	// ------------------------------
	// 進行TradeInfo資料查詢
	// ------------------------------
	@Override
	public void refresh() {
		super.refresh();

		// The cached quote is dropped and marked dirty. Symbol info is re-queried without forcing,
		// quote-price filling is turned on, and a forced price request follows.
		mTradePriceItem = null;
		mIsTradePriceDataDirty = true;

		querySymbolInfo(false);

		setIsUpdatePrice(true);

		requestTradePrice(true);
	}

	@Override
	public void refreshAfterSymbolUpdate(String symbolID) {
		super.refreshAfterSymbolUpdate(symbolID);

		// Both dirty flags are raised so the non-forced TS info and cost queries below are not
		// skipped.
		isTSInfoDirty = true;
		isCostDirty = true;

		if (AppConfig.mEnableTDateRef
				&& mSelectAccount != null
				&& !DjHelper.isNullOrEmpty(mSymbolID)) {
			updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
		}

		queryTSInfoIfDirty(false);
		queryCost(false);

		requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
	}

	// -----------------------------
	// 五檔鍵盤事件接收
	// -----------------------------

	@Override
	protected boolean isVisibleMatchMode() {
		// Match mode is simply whether the five-price table is shown.
		return mIsFivePriceTableShow;
	}

	@Override
	protected FlashPlaceWidget getFivePriceKeyboard() {
		return mTradeFivePriceKeyboard;
	}

	@Override
	public void onTradeOrderReady() {
		// Trading on the keyboard stops only in match mode and while the keyboard still exists
		// after onRelease.
		if (isVisibleMatchMode() && mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.stopTrading();
		}
	}

	@Override
	protected boolean handleFivePriceWidget(FivePriceWidget keyboard) {
		// Identity check; null or any other widget gives false.
		return keyboard != null && keyboard == mTradeFivePriceKeyboard;
	}

	// -----------------------------------
	// 輔助功能
	// -----------------------------------
	private void applyOrderPrice(ProductType tt, PriceType priceType, com.garnebex.djcoretrade.data.order2.OrderEntry orderObj) {
		// 盤後零股不帶價格
		if (tt != ProductType.STK_AFTER
				&& (priceType == null || priceType == PriceType.None || priceType == PriceType.LIMIT)) {
			orderObj.price = Double.parseDouble(mCurrentPrice);
		}
	}

	protected void onStockMarginInfoReady(MarginInfoResult stockResult) {
		// Replies must match the selected account's AID and the loaded symbol; others are dropped.
		if (stockResult != null
				&& mSelectAccount.getAID().equals(stockResult.aid)
				&& !DjHelper.isNullOrEmpty(mSymbolID)
				&& mSymbolID.equals(stockResult.symbolID)) {
			mStockMarginInfo = stockResult.info;

			checkDayTradeBtnState(mTT, mSelectAccount, mStockMarginInfo);

			// Five info lines are refreshed, one more than the BS and OT change paths, because the
			// main-control description also depends on margin info.
			Vector<TradeInfoType> fieldObjs = new Vector<TradeInfoType>();
			fieldObjs.add(TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC);
			fieldObjs.add(TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC);
			fieldObjs.add(TradeInfoType.TRADE_INFO_MARK_DT);
			fieldObjs.add(TradeInfoType.TRADE_INFO_MARGES_DESC);
			fieldObjs.add(TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC);

			refreshTradeInfo(fieldObjs);

			// 當收到交易id, 且下單限制也有回來時, 關閉檢查
			if (mTradeIDResult != null && mStockMarginInfo != null) {
				isTSInfoDirty = false;
			}
		}
	}

	protected void refreshTradeInfo(Vector<TradeInfoType> infoTypes) {
		// Copies the enum list into a Vector<Object> for createViewItem and applies the resulting
		// group with a null event. Nothing happens without a presenter.
		if (mPresenter == null) {
			return;
		}

		Vector<Object> fieldObjs = new Vector<Object>();
		for (TradeInfoType infoType : infoTypes) {
			fieldObjs.add(infoType);
		}
		ViewStateItemGroup itemGroup = mPresenter.createViewItem(fieldObjs);
		if (itemGroup != null) {
			updateOrderButtonGroup(null, itemGroup);
		}
	}

	// -----------------------------------
	// 類別處理
	// -----------------------------------
	@Override
	protected void updateCondItem(Object event, ViewStateItemGroup itemGroup) {
		// For Pair2 events, DISABLE and DEFAULT rebuild and other modes do not. Every ChangeType
		// rebuilds, but VISIBLE_CHANGE with a held holding condition cancels the rebuild so that
		// condition is kept. A default item forces a rebuild and is applied to the current trade
		// type, unless that cancellation applies.
		logger.debug("updateCondGroupWithOrderViewStateItemGroup, itemGroup={}", itemGroup);

		if (itemGroup == null
				|| mTTGroupDock == null) {
			return;
		}

		boolean isReset = false;
		boolean isChanged = false;
		boolean isUseDefault = false;

		// 狀態分析
		if (event instanceof Pair2) {
			@SuppressWarnings("unchecked")
			Pair2<EventType, ClearMode> infoObj = (Pair2<EventType, ClearMode>) event;
			EventType eventType = infoObj.first;
			ClearMode mode = infoObj.second;

			switch (mode) {
				case DISABLE:
				case DEFAULT:
					isReset = true;
					break;
				default:
					isReset = false;
					break;
			}
		} else if (event instanceof ChangeType) {
			ChangeType changeType = (ChangeType) event;
			switch (changeType) {
				case VISIBLE_CHANGE:
					isReset = true;

					if (getHoldingToOrderCond() != null) {
						isChanged = true;
					}

					break;
				default:
					isReset = true;
					break;
			}
		}

		if (event == null) {
			isReset = true;
		}

		if (itemGroup == null) {
			itemGroup = mPresenter.createInfoItem(null);
		}

		if (itemGroup.defaultViewItem != null) {
			isReset = true;
			isUseDefault = true;
		}

		// 庫存帶入的條件優先, 不重設
		if (isChanged) {
			isReset = false;
		}

		if (event == null
				|| isReset) {
			// Only TimeInForce keys with non-null items are kept. The combination map is rebuilt
			// afterwards, but only once the trade type side is ready too.
			mIsCondDateReady = false;
			mCondViewItemMap.clear();

			for (Object key : itemGroup.viewItemMap.keySet()) {
				if (key instanceof TimeInForce) {
					TimeInForce cond = (TimeInForce) key;
					ViewStateItem viewItem = itemGroup.viewItemMap.get(key);
					if (viewItem != null) {
						mCondViewItemMap.put(cond, viewItem);
					}
				}
			}
			mIsCondDateReady = true;
			buildTTCondMap(mTTViewItemMap.entrySet(), mCondViewItemMap.entrySet());

			if (isUseDefault
					&& itemGroup.defaultViewItem != null) {
				if (itemGroup.defaultViewItem.value instanceof TimeInForce) {
					TimeInForce value = (TimeInForce) itemGroup.defaultViewItem.value;

					applyTTCond(mTT, value);
				}
			}
		}
	}

	@Override
	protected void updateTtItem(Object event, ViewStateItemGroup itemGroup) {
		// For Pair2 events, DISABLE rebuilds with the dock disabled, DEFAULT rebuilds with it
		// enabled, and other modes do not rebuild. Among ChangeType events only ACCOUNT_CHANGE
		// rebuilds. A null event or a default item also rebuilds, and a default item applies its
		// trade type with the current condition.
		if (mTTGroupDock == null) {
			return;
		}
		if (itemGroup == null) {
			return;
		}

		boolean isReset = false;
		boolean isChanged = false;
		boolean isEnabled = true;
		boolean isUseDefault = false;

		// 狀態分析
		if (event instanceof Pair2) {
			@SuppressWarnings("unchecked")
			Pair2<EventType, ClearMode> infoObj = (Pair2<EventType, ClearMode>) event;
			EventType eventType = infoObj.first;
			ClearMode mode = infoObj.second;

			switch (mode) {
				case DISABLE:
					isChanged = true;
					isEnabled = false;
					break;
				case DEFAULT:
					isChanged = true;
					isEnabled = true;
					break;
				default:
					isChanged = false;
					isEnabled = true;
					break;
			}
		} else if (event instanceof ChangeType) {
			ChangeType changeType = (ChangeType) event;
			switch (changeType) {
				case ACCOUNT_CHANGE:
					isReset = true;
					break;
				default:
					isReset = false;
					break;
			}
		}

		if (event == null) {
			isReset = true;
		}

		if (itemGroup.defaultViewItem != null) {
			isUseDefault = true;
			isChanged = true;
		}

		logger.debug("updateTTGroupWithOrderViewStateItemGroup, "
				+ "event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}",
				event, isChanged, isUseDefault, itemGroup.resetToDefault);

		if (isReset
				|| isChanged) {
			mIsTTDateReady = false;
			mTTViewItemMap.clear();
			// mSupportTTList gets every ProductType key, while mTTViewItemMap and mTTDatas keep
			// only types that resolveOddLotFlag allows for the account and that have an item. The
			// support list can therefore be longer than the dialog list.
			mSupportTTList = new ArrayList<ProductType>();

			mTTGroupDock.setEnabled(isEnabled);

			// 彈跳視窗使用的資料
			mTTDatas = new Vector<ViewStateItem>();

			for (Object key : itemGroup.viewItemMap.keySet()) {
				if (key instanceof ProductType) {
					ProductType ttType = (ProductType) key;
					mSupportTTList.add(ttType);

					ViewStateItem viewItem = itemGroup.viewItemMap.get(key);
					// 依目前帳號過濾可操作的類別
					boolean isSelectTT = resolveOddLotFlag(mSelectAccount, true, ttType);

					if (viewItem != null
							&& isSelectTT) {
						mTTViewItemMap.put(ttType, viewItem);

						mTTDatas.add(viewItem);
					}
				}
			}
			mIsTTDateReady = true;
			buildTTCondMap(mTTViewItemMap.entrySet(), mCondViewItemMap.entrySet());

			if (isUseDefault
					&& itemGroup.defaultViewItem != null
					&& itemGroup.defaultViewItem.value != null) {
				if (itemGroup.defaultViewItem.value instanceof ProductType) {
					applyTTCond((ProductType) itemGroup.defaultViewItem.value
							, mCond);
				}
			}

			updateTTIconVisibility();
		}
	}

	@Override
	protected void updateTTIconVisibility() {
		// The icon shows only with at least two combinations. For example, STK_NORMAL with one
		// condition gives 1 and the icon is hidden, while two conditions give 2 and it is shown.
		// INVISIBLE keeps its layout space.
		refreshTTSelection();

		Map<String, Pair2<ProductType, TimeInForce>> ttCondMap = mTTCondMap;
		// 有兩個以上選項時才顯示下拉圖示
		if (ttCondMap != null
				&& ttCondMap.size() >= 2) {
			if (mTTIcon.getVisibility() != View.VISIBLE) {
				mTTIcon.setVisibility(View.VISIBLE);
			}
		} else {
			if (mTTIcon.getVisibility() == View.VISIBLE) {
				mTTIcon.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * Joins the decimal version codes of the trade type and condition; a null falls back to the
	 * None code of its enum. For example, codes 3 and 0 give the key "30".
	 */
	private String getTTCondKey(ProductType tt, TimeInForce cond) {
		int ttValue = 0;
		if (tt == null) {
			ttValue = ProductType.None.getVersionCode();
		} else {
			ttValue = tt.getVersionCode();
		}

		int condValue = 0;
		if (cond == null) {
			condValue = TimeInForce.None.getVersionCode();
		} else {
			condValue = cond.getVersionCode();
		}

		return "" + ttValue + condValue;
	}

	@Override
	protected void setTTFromViewItem(ViewStateItem viewItem) {
		// Only a ProductType value is applied, and the current condition is kept.
		if (viewItem != null
				&& viewItem.value != null) {
			if (viewItem.value instanceof ProductType) {
				applyTTCond((ProductType) viewItem.value
						, mCond);
			}
		}
	}

	// -----------------------------------
	// 彈跳視窗處理
	// -----------------------------------
	protected void onTtGroupClick() {
		// 彈出類別清單
		showTtDialog();
	}

	@Override
	public void onItemClick2(int itemID, int alignment) {
		// itemID is taken as a 1-based position in mTTCondMap key order, matching the order in
		// which showTtDialog added the items.
		selectTtCond(itemID, alignment);
	}

	// 一般類別與每種條件組合, 其他類別只配ROD
	private void buildTTCondMap(Set<Map.Entry<ProductType, ViewStateItem>> ttTypeSet
			, Set<Map.Entry<TimeInForce, ViewStateItem>> condTypeSet) {
		// Builds a new map only when both item maps are ready. For example, trade types STK_NORMAL
		// and STK_ODD with conditions c1, c2, c3 give four entries: NORMAL+c1, NORMAL+c2,
		// NORMAL+c3, then ODD+ROD, in the iteration order of both maps.
		if (mIsTTDateReady
				&& mIsCondDateReady) {
			if (ttTypeSet == null
					|| condTypeSet == null) {
				return;
			}

			mTTCondMap = new LinkedHashMap<String, Pair2<ProductType, TimeInForce>>();
			for (Map.Entry<ProductType, ViewStateItem> ttViewItem : ttTypeSet) {
				if (ttViewItem == null) {
					continue;
				}
				ProductType tt = ttViewItem.getKey();

				if (tt == ProductType.STK_NORMAL) {
					for (Map.Entry<TimeInForce, ViewStateItem> condViewItem : condTypeSet) {
						if (condViewItem == null) {
							continue;
						}
						TimeInForce cond = condViewItem.getKey();
						mTTCondMap.put(getTTCondKey(tt, cond),
								new Pair2<ProductType, TimeInForce>(tt, cond));
					}
				} else {
					mTTCondMap.put(getTTCondKey(tt, TimeInForce.ROD),
							new Pair2<ProductType, TimeInForce>(tt, TimeInForce.ROD));
				}
			}
		}
	}

	protected void applyTTCond(ProductType tt, TimeInForce cond) {
		// The trade type and condition change before the null checks, so state updates even when
		// the label cannot. For STK_NORMAL with a known combination, the condition text is
		// appended to the trade type text without a separator.
		changeTradeType(tt);
		onCondChanged(cond);

		if (mTTViewItemMap == null
				|| mCondViewItemMap == null
				|| mTTCondMap == null) {
			return;
		}

		ViewStateItem ttViewItem = mTTViewItemMap.get(tt);
		if (ttViewItem == null) {
			return;
		}
		String showText = ttViewItem.dispValue;
		ProductType ttValue = (ProductType) ttViewItem.value;

		if (ttValue == ProductType.STK_NORMAL) {
			Pair2<ProductType, TimeInForce> objPair = mTTCondMap.get(getTTCondKey(ttValue, cond));
			if (objPair != null) {
				ViewStateItem condViewItem = mCondViewItemMap.get(cond);
				showText = ttViewItem.dispValue + condViewItem.dispValue;
			}
		}

		mTTGroup.setText(showText);
	}

	protected void showTtDialog() {
		// Adds one item per combination in map order. The current one is red: for STK_NORMAL both
		// the trade type and condition must match, for other types only the trade type. With a
		// null map the sheet is still shown, with no items.
		ActionSheet actionSheet = new ActionSheet(getContext()).create();

		Map<String, Pair2<ProductType, TimeInForce>> ttCondMap = mTTCondMap;
		if (ttCondMap != null) {
			for (Map.Entry<String, Pair2<ProductType, TimeInForce>> ttCondObjPair : ttCondMap.entrySet()) {
				if (ttCondObjPair == null
						|| mTTViewItemMap == null
						|| mCondViewItemMap == null) {
					continue;
				}

				ProductType tt = ttCondObjPair.getValue().first;
				TimeInForce cond = ttCondObjPair.getValue().second;

				String disp = getTtCondText(tt, cond);

				// 目前選取的項目以紅色顯示
				boolean isMatch = mTT == ProductType.STK_NORMAL
						? mTT == tt && mCond == cond : mTT == tt;

				if (isMatch) {
					actionSheet.addItem(disp, ActionSheet.ItemColor.Red, this, 0);
				} else {
					actionSheet.addItem(disp, ActionSheet.ItemColor.Blue, this, 0);
				}
			}
		}

		actionSheet.show();
	}

	private void selectTtCond(int itemID, int alignment) {
		// Accepts 1 up to the map size. With four entries, itemID 4 picks the fourth key, and 0 or
		// 5 is ignored.
		if (mTTCondMap == null) {
			return;
		}
		if (itemID <= 0 || itemID > mTTCondMap.size()) {
			return;
		}

		String objKey = (String) mTTCondMap.keySet().toArray()[itemID - 1];
		Pair2<ProductType, TimeInForce> objPair = mTTCondMap.get(objKey);

		// 進行類別選擇
		if (objPair != null) {
			applyTTCond(objPair.first, objPair.second);
		}
	}

	private String getTtCondText(ProductType tt, TimeInForce cond) {
		// Missing items add "", and only STK_NORMAL gets the condition text appended, so the
		// result can be an empty string.
		String disp = "";

		if (mTTViewItemMap != null) {
			ViewStateItem ttViewItem = mTTViewItemMap.get(tt);

			if (ttViewItem != null) {
				disp = ttViewItem.dispValue;
			}

			if (tt == ProductType.STK_NORMAL
					&& mCondViewItemMap != null) {
				ViewStateItem condViewItem = mCondViewItemMap.get(cond);

				String newText = "";
				if (condViewItem != null) {
					newText = condViewItem.dispValue;
				}

				disp = disp + newText;
			}
		}

		return disp;
	}

	public void refresh3() {
	}

	/**
	 * Has no body in this class, so the call from setViewStateDisable has no effect here.
	 */
	public void onEmptyFlagsEvent(boolean needOpen, boolean isClearMode, boolean isEmergency) {
	}

	// 是否支援多筆委託功能
	@Override
	public boolean isSupportedOrderMode() {
		// Returns true whatever the current state.
		return true;
	}
}
