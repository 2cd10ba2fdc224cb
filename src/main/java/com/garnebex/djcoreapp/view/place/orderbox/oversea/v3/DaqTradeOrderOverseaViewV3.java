/*
 * Runs the order entry form for overseas markets. It wires the area, buy/sell and currency radio
 * groups, the quantity and price pickers and the five-price keyboard, and turns each user edit
 * into an onChange call that carries a map built by mPresenter. A chosen symbol that has no
 * resolved trade ID is parked in mRequestSymbolData while a TYPE_TRADE_IDS request goes out.
 * onTradeIdsResult then rebuilds the symbol and feeds it back into onSymbolSelected or
 * onTradeParamsChanged. Replies to requests come back through onTradeRequestData and are routed by
 * kind to handlers for quantity limits, cost, trade IDs, prices and symbol info. Dirty flags gate
 * trade-ID, symbol-info and price requests, which go out only while mIsVisible is true.
 */
package com.garnebex.djcoreapp.view.place.orderbox.oversea.v3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.params.OverseaDataParam;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.OverseaOrderEntry;
import com.garnebex.djcoreapp.view.place.orderbox.oversea.v3.symbol.OverseaSymbolSelectView;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcoreapp.view.place.widget.ConfirmSymbolStyle;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.callback.param.OverseaDataParams;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.CurrencyItem;
import com.garnebex.djmodetrade2.widget.TradeMarketInfo;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import pkt.field.values.Omits;

public class DaqTradeOrderOverseaViewV3 extends DaqAbsTradeBaseTradeOrderOverseaPresenterCbViewV3
		implements TradeRefreshListener, DJRadioGroup.OnCheckedChangedListener, FivePriceWidget.FivePriceWidgetListener {

	/**
	 * When true, the next price fill in updateTradePriceView uses the account's default LIMIT
	 * price field instead of the side-based price, if that field is not blank. The flag is cleared
	 * after that single use.
	 */
	protected boolean mIsLimitButtonClicked = false;
	/**
	 * Sentinel for "no upper limit". A quantity picker value equal to its string form "-1" empties
	 * mCurrentQty, and a quantity limit whose max equals it is reset to 0 in onQtyLimitReceived.
	 */
	public static final int SPOT_NO_UPLIMIT_QTY = -1;
	/**
	 * Upper bound for a usable quantity limit, parsed with Integer.parseInt in onQtyLimitReceived.
	 * A limit whose max is greater than this is reset to 0.
	 */
	public static final String MAX_VALID_QTY = "1000000";
	private static final String TEST_OVERSEA_DATA_ALL = "";
	private static final int TEST_OVERSEA_DATA_COUNT = 30;
	/**
	 * Holding-to-order parameters that wait for a trade ID. onTradeParamsChanged sets this, and
	 * onTradeIdsResult uses it and clears it, replaying the request with mIsQueryTradeID set.
	 */
	protected TradeParams mTradeHoldingToOrder = null;
	/**
	 * Last trade-ID map reply. onInfoReset sets it back to null.
	 */
	protected OverseaItemMapResult mTradeIDsResult;
	/**
	 * Item matched in the last trade-ID reply, or null when nothing matched. It feeds
	 * handleSymbolMatch, updateLotSizeFromItem and the confirm display pair.
	 */
	protected OverseaItem mOverseaItem;
	/**
	 * Symbol waiting for trade-ID resolution; a non-null value means a lookup is pending.
	 * requestTradeIds only sends while this is set, and it is cleared once a reply matches or the
	 * user picks another symbol.
	 */
	protected SymbolQuery mRequestSymbolData;
	/**
	 * Shows the selected symbol. It is built in initTradeOrderSettings, so setSymbolData and
	 * onSymbolSelected depend on that having run.
	 */
	protected OverseaSymbolSelectView mSymbolSelectHandler;
	/**
	 * Receives picks from the search screen. openSymbolSearch creates it lazily and reuses it for
	 * later searches, and onRelease drops it.
	 */
	protected ResultReceiver mSymbolSearchSelectStockListener;


	public DaqTradeOrderOverseaViewV3(Context context) {
		this(context, null);
	}

	public DaqTradeOrderOverseaViewV3(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView() {
		// The layout is inflated into this view itself, so every findViewById below resolves
		// against it.
		this.setOrientation(LinearLayout.VERTICAL);
		mInflater.inflate(AppResources.LayoutRes.layout_trade_order_subview_oversea_v3, this);

		int bgColor = getBackgroundColor();
		// A color of 0 is treated as no override and leaves the inherited background in place.
		if(bgColor != 0){
			setBackgroundColor(bgColor);
		}

		mAreaGroup = (DJRadioGroup)findViewById(AppResources.IdRes.id_tradebar_area_group);
		mBSGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_action_type_bs);
		mCurrencyGroup = (DJRadioGroup)findViewById(AppResources.IdRes.id_tradebar_currency_group);
		mSelectSymbolControl = (TradeOrderSelectSymbolControlV2) findViewById(AppResources.IdRes.id_tradebar_symbolselect_control);
		mQtySelectPicker =(XNumberPicker)findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);
		mPriceSelectPicker =(XNumberPicker)findViewById(AppResources.IdRes.id_tradebar_priceselect_picker);
		mTradeFivePriceKeyboard = (FlashPlaceWidget)findViewById(AppResources.IdRes.id_trade_order_five_price_keyboard);
		mInfoCalcStockViewGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_group);
		mInfoCalcStockLabel = (TextView)findViewById(AppResources.IdRes.id_tradebar_info_calcstock_label);
		mInfoCalcStockValueView = (TextView)findViewById(AppResources.IdRes.id_tradebar_info_calcstock_value);
		mInfoCalcStockProgress = (XProgressBar) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_progress);
		mInfoTradeUnitGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_trade_unit_group);
		mInfoTradeUnitLabel = (TextView)findViewById(AppResources.IdRes.id_tradebar_trade_unit_label);
		mInfoTradeUnitView = (TextView)findViewById(AppResources.IdRes.id_tradebar_trade_unit_value);
		mInfoTradeUnitStringView = (TextView)findViewById(AppResources.IdRes.id_tradebar_trade_unit_string);

		// All three groups report to this view, and onCheckedChanged2 tells them apart by
		// comparing group references.
		mAreaGroup.setOnCheckedChangedListener(this);
		mBSGroup.setOnCheckedChangedListener(this);
		mCurrencyGroup.setOnCheckedChangedListener(this);
		// This view receives symbol picks from the select control itself, via the callback
		// registered just below.
		mSelectStockListener = this;
		mSelectSymbolControl.setEditControlFocusable(false);
		mSelectSymbolControl.setTradeType(com.garnebex.djcore.data.trade.ProductType.Oversea);
		mSelectSymbolControl.setFontIndex(2);
		mSelectSymbolControl.addSelectSymbolControlCallback(mSelectStockListener);
		mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControlV2.OnEventListener() {
			@Override
			public void onSearchAnimationRequested(Object obj) {
				// The ignore-match flag is set before the search screen opens, so openSymbolSearch
				// runs with it already in effect.
				setIgnoreMatchCount2(true);
				openSymbolSearch(obj);
			}
		});

		updateSymbolControlState();

		mTradeFivePriceKeyboard.setKeyboardEventCallback(this);
		mTradeFivePriceKeyboard.setTradeInfo(com.garnebex.djcore.data.trade.ProductType.Oversea);

		mQtySelectPicker.setHintColor(AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);
		// The same flag is checked again for the price picker further down, so both pickers behave
		// alike.
		if (SymbolTradeHelper.isForceClearNoAccountHint()) {
			mQtySelectPicker.setEnableValueWithDisableState(true);
		}
		mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged() {
				// update quantity
				String value = mQtySelectPicker.getCurrentValue();
				// The picker reports the no-limit sentinel as the text "-1". It is mapped to an
				// empty quantity, so cost and order code see no quantity at all.
				if (value.equals(String.valueOf(SPOT_NO_UPLIMIT_QTY))) {
					mCurrentQty = "";
				} else {
					mCurrentQty = value;
				}

				// The quantity listener is only told once a symbol is set.
				if (mSymbolData != null && mQtyChangeListener != null) {
					mQtyChangeListener.onQtyChanged();
				}

				// An empty quantity just shows the cost info. Any other value asks queryCost to
				// refresh, but canRequestCost still rejects zero, non-numeric or sell cases.
				if (DjHelper.isNullOrEmpty(mCurrentQty)) {
					showCostInfo();
				}else {
					queryCost(true);
				}

				// mCurrentQty is updated before the QTY_CHANGE map is built and passed on.
				onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
			}
		});
		mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
			@Override
			public void onEditClick(XNumberPicker picker, NumericEditText view) {
				openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, view, null);
			}
		});
		mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
			@Override
			public void onIncrease() {
				// The step context (account, quantity text, symbol, product type, lot size and
				// quantity limit) goes to the presenter through addQtyParam, so the picker itself
				// does not compute the new quantity.
				OrderQtyInfo info = new OrderQtyInfo();
				info.tradeAccount = mSelectAccount;
				info.viewQty = mCurrentQty;
				info.symbolID = mSymbolID;
				// mSymbolInfo is null until symbol info arrives, and the step is sent without
				// details in that case.
				info.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
				info.tt = getTT();
				info.lotSize = mLotSize;
				info.qtyLimit = mQtyLimitItem;
				Map<TradeFieldId, Vector<Object>> params = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
				addQtyParam(params, info);
				onChange(ChangeType.QTY_INCREASE, params);
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_INCREASE.getValue(), null);
			}
		});
		mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
			@Override
			public void onDecrease() {
				// Mirrors the increase handler with QTY_DECREASE, so changes to one usually belong
				// in both.
				OrderQtyInfo info = new OrderQtyInfo();
				info.tradeAccount = mSelectAccount;
				info.viewQty = mCurrentQty;
				info.symbolID = mSymbolID;
				info.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
				info.tt = getTT();
				info.lotSize = mLotSize;
				info.qtyLimit = mQtyLimitItem;
				Map<TradeFieldId, Vector<Object>> params = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
				addQtyParam(params, info);
				onChange(ChangeType.QTY_DECREASE, params);
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_DECREASE.getValue(), null);
			}
		});

		if (SymbolTradeHelper.isForceClearNoAccountHint()) {
			mPriceSelectPicker.setEnableValueWithDisableState(true);
		}
		// price value builder
		mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged() {
				// update price
				mCurrentPrice = mPriceSelectPicker.getCurrentValue();
				// some prices require switching the price type automatically
				PriceType pt = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);
				// resolvePriceType may map the typed price to a different type. The switch runs
				// before the PRICE_CHANGE map is built, so the map is created after the type is
				// updated.
				if(pt != mPriceType){
					onPriceTypeSelected(pt);
				}
				logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, mCurrentPrice={}, mPriceType={}", mCurrentPrice, mPriceType);
				onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
			}
		});
		mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				// mIsQtyPickerEdit follows focus, so other code can tell whether the user is
				// typing a quantity.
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
					// Focus hides the price spinner. For every type except STK_AFTER it also shows
					// the select-price hint, so the STK_AFTER hint stays on screen.
					setPriceLoading(false);
					if (getTT() != ProductType.STK_AFTER) {
						setPriceHint(getContext().getResources().getString(AppResources.StringRes.string_hint_select_price));
					}
					reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE.getValue(), null);
				}
			}
		});
		mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
			@Override
			public void onEditClick(XNumberPicker picker, NumericEditText view) {
				openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, view, null);
			}
		});
		mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
			@Override
			public void onIncrease() {
				OrderInfo info = new OrderInfo();
				info.symbolInfo = mSymbolInfo;
				info.strPrice = mCurrentPrice;
				// The limits pair is built with the upper limit first and the lower second. Both
				// may be null before a quote with price data arrives.
				info.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);
				Map<TradeFieldId, Vector<Object>> params = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
				addPriceParam(params, info);
				onChange(ChangeType.PRICE_INCREASE, params);
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_INCREASE.getValue(), null);
			}
		});
		mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
			@Override
			public void onDecrease() {
				// Mirrors the increase handler with PRICE_DECREASE.
				OrderInfo info = new OrderInfo();
				info.symbolInfo = mSymbolInfo;
				info.strPrice = mCurrentPrice;
				info.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);
				Map<TradeFieldId, Vector<Object>> params = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
				addPriceParam(params, info);
				onChange(ChangeType.PRICE_DECREASE, params);
				reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_DECREASE.getValue(), null);
			}
		});

		mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
		mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
	}

	@Override
	protected int getBackgroundColor() {
		return ViewUtils.getColor(getContext(), AppResources.ColorRes.Black);
	}

	@Override
	protected void initTradeOrderSettings() {
		// The base settings must be ready before the symbol select handler is built against this
		// view and refreshed once.
		super.initTradeOrderSettings();

		mSymbolSelectHandler = new OverseaSymbolSelectView(getContext(), this);
		mSymbolSelectHandler.refresh();
	}

	@Override
	protected BaseOrderPresenter createOrderHelper() {
		return new OverseaOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
	}

	@Override
	protected OrderParams getOrderSetting() {
		OrderParams data = new OrderParams();
		data.mTDate = mTDate;
		data.mTradeIDResult = mTradeIDResult;
		data.mChangeSymbolData = mSymbolData;
		data.mTradeAccount = mSelectAccount;
		data.mTradeType = mTradeType;
		data.mSymbolInfo = mSymbolInfo != null ? mSymbolInfo
				: new TradeSymbolInfo(getID());
		data.mLotSize = mLotSize;
		data.mBS = mBSType;
		data.mTT = TradeHelper.getTradeTypeBySymbol(mSelectArea, mSymbolData.symbolBaseInfo.getSymbolID());
		data.mQty = mCurrentQty;
		data.mPT = mPriceType;
		data.mUpLimit = mUplimit;
		data.mDownLimit = mDownLimit;
		data.mPrice = mCurrentPrice;
		data.mExtraDatas.add(mSelectArea);
		data.mExtraDatas.add(mSelectCurrency);
		return data;
	}

	@Override
	protected void refreshTradeSettings() {

		// The control callback is created once and reused, then registered again on every refresh.
		if (mSelectSymbolControl != null) {
			if (mSymbolControlSelectStockListener == null) {
				mSymbolControlSelectStockListener = new ResultReceiver() {

					@Override
					public void onResultReceived(SymbolQuery symbol) {
						reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), false);
						changeSymbol(symbol);
					}
				};
			}
			mSelectSymbolControl.addSelectSymbolControlCallback(mSymbolControlSelectStockListener);
		}
		if (mSymbolData != null) {
			// With a symbol set, the trade date, quantity limit, symbol info and trade IDs are
			// refreshed. The false arguments mean only data already marked dirty is requested
			// again.
			if (AppConfig.mEnableTDateRef && mSelectAccount != null) {
				updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, getTT());
			}

			requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, getTT());
			querySymbolInfo(false);
			requestTradeIds(false);

			// Cost is queried only for buys; canRequestCost would reject a sell anyway.
			if (mBSType == OrderSide.B) {
				queryCost(false);
			}
		}
		// A pending unresolved symbol gets another trade-ID attempt here.
		if (mRequestSymbolData != null) {
			requestTradeIds(false);
		}

		if (mSelectAccount == null) {
			if (mTradeHoldingToOrder != null && isValidInput(mTradeHoldingToOrder.mPrice)) {
				updatePriceFields(PriceType.None, mTradeHoldingToOrder.mPrice);
			}
		}
	}

	@Override
	protected void clearTradeSettings() {

		SymbolQuery obj = mSymbolData;
	}


	@Override
	protected void onRelease() {
		onInfoReset();

		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.hideKeyboard();
			mTradeFivePriceKeyboard = null;
		}

		if (mSelectSymbolControl != null) {
			mSelectSymbolControl.clearData();
			mSelectSymbolControl = null;
		}
		mSymbolSearchSelectStockListener = null;
		super.onRelease();
	}


	@Override
	protected void updateBSView(OrderSide bs) {

		View view = findBSTabView(mBSGroup, bs);
		if (view != null) {
			mBSGroup.check(view.getId());
		}
	}

	@Override
	protected void onBSTypeChanged(OrderSide bs) {
		queryCost(true);
	}


	@Override
	public String getCurrentQty() {
		return this.mCurrentQty;
	}

	@Override
	public String getCurrentPrice() {
		return mCurrentPrice;
	}

	@Override
	public void setCurrentPrice(String currentPrice) {
		mPriceSelectPicker.setCurrentValue(currentPrice);
		// a price set by the user stops automatic price updates
		setIsUpdatePrice(false);
	}

	@Override
	public void onPriceReset() {
		setPriceLoading(false);
		mPriceSelectPicker.setUnitAndValueVisibility(true, false);

	}

	@Override
	public void setCurrentQty(String qty) {
		mQtySelectPicker.setCurrentValue(qty);
	}

	@Override
	public void setPriceLoading(boolean visible) {
		mPriceSelectPicker.setProgressVisible(visible);
	}

	@Override
	public void updateSettleInfo(String symbolID, String symbolName, SettleState state) {
		mSelectSymbolControl.setSymbolText(symbolID, symbolName);
	}

	public void setSettleState(SettleState state) {
		mSelectSymbolControl.setSettleState(state);
	}

	@Override
	public void setTabStyle(int areaIndex, int currentIndex) {
		// An area index of 0 leaves the control's settle index as it was.
		if (areaIndex != 0) {
			mSelectSymbolControl.setSettleIndex(areaIndex);
		}
	}

	@Override
	public void onQtyReset() {
		if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
			queryPriceBySymbol(mSymbolData.symbolBaseInfo.getSymbolID());
		}
		onInfoReset();
		mSelectSymbolControl.refreshEditText();
	}

	private void openSymbolSearch(Object obj) {
		TradeAccount account = mSelectAccount;
		// The search opens only with an area, an account and a non-empty TSID; otherwise it
		// returns silently.
		if (mSelectArea == null || account == null || DjHelper.isNullOrEmpty(account.getTSID())) {
			return;
		}
		String tradeId = "";
		if (mSymbolData != null) {
			tradeId = mSymbolData.listID;
		}
		// tradeOnlyList must hold at least one entry. A non-zero first entry asks the search to
		// query trade IDs.
		boolean isQuerytTradeID = mSelectArea.tradeOnlyList.get(0).intValue() != 0;
		OverseaDataParam paramInfo = OverseaDataParams.createParamInfo(mSelectArea.name, mSelectArea.exchList, isQuerytTradeID, "", account.getTSID(), 30);
		LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_SEARCH");
		// The search opens only when exactly one receiver is registered under TRADE_OPEN_SEARCH,
		// and that receiver must be a TradeDataHandler or the cast fails.
		if (list.size() == 1) {
			if (mSymbolSearchSelectStockListener == null) {
				mSymbolSearchSelectStockListener = new ResultReceiver() {

					@Override
					public void onResultReceived(SymbolQuery symbol) {
						reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), true);
						changeSymbol(symbol);
					}
				};
			}
			((TradeDataHandler) list.get(0)).handleResultWithOptions(this, com.garnebex.djcore.data.trade.ProductType.Oversea, this, mSymbolSearchSelectStockListener, obj, tradeId, paramInfo);
		}
	}

	@Override
	public void setPriceEnabled(boolean enable) {
		mPriceSelectPicker.setActiveModeAndReset(enable, true);
		if(!enable)
		{
			closeKeyboardIfPriceEditing();
		}
	}

	/**
	 * Only acts when disabling: it closes the keyboard if the price is being edited, and leaves
	 * the picker itself unchanged.
	 */
	public void applyPriceState(boolean enable, boolean showEmptyText, boolean isShowPrice) {
		if(!enable)
		{
			closeKeyboardIfPriceEditing();
		}
	}

	@Override
	public void setPriceHint(String text) {
		mPriceSelectPicker.setHintText(text);
	}

	@Override
	public void setQtyEnabled(boolean enable, boolean isResetCurrendValue) {
		mQtySelectPicker.setActiveModeAndReset(enable, isResetCurrendValue);

		if(!enable)
		{
			closeKeyboardIfQtyEditing();
		}
	}

	/**
	 * Unlike setQtyEnabled, this also passes the hint flag through to setActiveMode.
	 */
	public void applyQtyState(boolean enable, boolean showHintText, boolean resetValue) {
		mQtySelectPicker.setActiveMode(enable, showHintText, resetValue);

		if(!enable)
		{
			closeKeyboardIfQtyEditing();
		}
	}

	@Override
	public void setUnitVisible(boolean hasUnit) {
		// FORCE_DISABLE_QTY_UNIT overrides the argument and hides the unit whatever the caller
		// asks for.
		if (FORCE_DISABLE_QTY_UNIT) {
			mQtySelectPicker.setHasUnit(false);
		} else {
			mQtySelectPicker.setHasUnit(hasUnit);
		}
	}

	@Override
	public void setQtyHint(String text) {
		mQtySelectPicker.setHintText(text);
	}

	@Override
	public void onHintReset() {
		// Without a symbol ID the default hint color is used. With one, STK_AFTER gets its own
		// price color and every other type the default.
		int hintColor = DjHelper.isNullOrEmpty(getID()) ?
				AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint :
				(getTT() == ProductType.STK_AFTER ?
						AppResources.ColorRes.text_color_tradebar_stock_subview_tt_after_price :
						AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);
		mPriceSelectPicker.setHintColor(hintColor);
	}

	@Override
	public void setUnitHint(String text) {
		logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", text);
		mQtySelectPicker.setUnitText(text);

	}

	@Override
	public void setQtyVisibility(boolean showHintText, boolean showUnitText) {
		mQtySelectPicker.setUnitAndValueVisibility(showHintText, showUnitText);
	}

	@Override
	public void refreshQtyState(boolean isBatchTrade) {
		if (isBatchTrade) {
			updateQtyState();
		} else if (getTT() == ProductType.STK_EMG) {
			if (!DjHelper.isNullOrEmpty(getID())) {
				setQtyHint(getContext().getResources().getString(AppResources.StringRes.string_hint_select_qty));
				updateNonLotState();
			} else {
				updateHintState(mTradeType, getTT());
			}

		} else if (getTT() == ProductType.STK_ODD) {
			if (!DjHelper.isNullOrEmpty(getID())) {
				setUnitVisible(true);
				// For STK_ODD, an empty quantity shows the hint and enables the picker without a
				// reset. An existing quantity is reset on enabling. Both happen only in the NORMAL
				// view state.
				if (DjHelper.isNullOrEmpty(mCurrentQty)) {
					setQtyVisibility(true, false);
					if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
						setQtyEnabled(true, false);
					}
				} else {
					if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
						setQtyEnabled(true, true);
					}
				}
				setQtyHint(getContext().getResources().getString(AppResources.StringRes.string_hint_select_stk));
				setUnitHint(getContext().getResources().getString(AppResources.StringRes.odd_unit));
			} else {
				updateHintState(mTradeType, getTT());
			}
		}
	}

	@Override
	protected void onInfoReset() {

		// Cost is cancelled only while a symbol ID still exists; getID is checked before
		// clearSymbolData runs.
		if (!DjHelper.isNullOrEmpty(getID())) {
			cancelCost();
		}
		clearSymbolData();
		mTDate = null;
		mOrderObj = null;
		// The exchange ID goes back to Omits.OmitInt here, whereas setSymbolData stores 0 when no
		// exchange can be parsed.
		mExchID = Omits.OmitInt;
		mTradePriceItem = null;

		mSymbolInfo = null;
		mUplimit = null;
		mDownLimit = null;
		mTradeIDResult = null;
		mTradeIDsResult = null;
		mQtyLimitItem = null;

		mIsTradeIDUpdate = false;
		mIsSendOrderNew = false;
		mIsPriceUpdate = false;
		mIsPriceSelectNeedUpdate = false;
		// Cost and symbol info are marked dirty, so the next query for a new symbol fetches fresh
		// data.
		isCostDirty = true;
		mIsLotSizeUpdate = false;

		isSymbolInfoDataDirty = true;
	}

	@Override
	protected boolean isTradeIdReady(PairLotSizeResult lotSizeResult, TradeSymbolInfo info, TradeSymbolInfo tdateSymbolInfo) {
		return mSymbolData != null && !DjHelper.isNullOrEmpty(mSymbolData.tradeID);
	}

	@Override
	public boolean isSymbolValidForOrder(SymbolQuery symbol) {
		return super.isSymbolValidForOrder(symbol) && symbol != null && !DjHelper.isNullOrEmpty(symbol.tradeID);

	}

	public void refreshCalcStockProgress(boolean isVisible) {
		logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", isVisible);
		if (isVisible) {
			mInfoCalcStockProgress.setVisibility(View.VISIBLE);
		} else {
			mInfoCalcStockProgress.setVisibility(View.GONE);
		}
	}

	@Override
	protected void clearSymbolData2() {
		onClearButtonClicked();
	}

	protected void requestTradeIds(boolean isNeedRefresh) {

		// The refresh flag only forces the dirty flag. A request goes out only while visible,
		// dirty, with a pending symbol and an account.
		if (isNeedRefresh) {
			isTSInfoDirty = true;
		}
		if (mIsVisible && isTSInfoDirty && mRequestSymbolData != null && mSelectAccount != null) {
			List<String> xqIDs = new ArrayList<>();
			// Either list may end up empty: the symbol ID is added only when symbolBaseInfo has
			// one, and the trade ID only when it is set.
			if (mRequestSymbolData.symbolBaseInfo != null && !DjHelper.isNullOrEmpty(mRequestSymbolData.symbolBaseInfo.getSymbolID())) {
				xqIDs.add(mRequestSymbolData.symbolBaseInfo.getSymbolID());
				logger.debug("TRACE_OVERSEA_TRADEID, requestTradeIDs, mRequestSymbolData.symbolBaseInfo.getSymbolID()={}",
						mRequestSymbolData.symbolBaseInfo.getSymbolID());
			}

			List<String> tradeIDs = new ArrayList<>();
			if (!DjHelper.isNullOrEmpty(mRequestSymbolData.tradeID)) {
				tradeIDs.add(mRequestSymbolData.tradeID);
				logger.debug("TRACE_OVERSEA_TRADEID, requestTradeIDs, mRequestSymbolData.tradeID={}",
						mRequestSymbolData.tradeID);
			}

			// isTSInfoDirty is cleared only in onTradeIdsResult when a match is found, so an
			// unmatched reply leaves it set and the next call retries.
			sendTradeIdRequest(mSelectAccount, xqIDs, tradeIDs);
		}
	}

	protected boolean sendTradeIdRequest(TradeAccount account, List<String> xqIDs, List<String> tradeIDs) {
		// Parameters go to the TYPE_TRADE_IDS action as a Vector in the order account, symbol IDs,
		// trade IDs. The presenter's return value is passed back unchanged.
		Vector<Object> params = new Vector<Object>();
		params.add(account);
		params.add(xqIDs);
		params.add(tradeIDs);
		return mPresenter.handleAction(TradeRequestType.TYPE_TRADE_IDS, params);
	}

	@Override
	protected boolean cancelCost() {
		refreshCalcStockProgress(false);
		return super.cancelCost();
	}

	/**
	 * Example: quantity "100", price "12.5", LIMIT, buy, dirty cost, an account and a valid symbol
	 * give true. Quantity "0", a sell, or a price type other than LIMIT or None gives false.
	 */
	@Override
	protected boolean canRequestCost() {
		// Cost is only requested for buy orders with a numeric non-zero quantity and a numeric
		// price under LIMIT or None price types. The quantity is parsed only after
		// TradeUtil.isNumeric passes.
		return isCostDirty && (mSelectAccount != null) && isValidSymbolEvent(mSymbolData)
				&& TradeUtil.isNumeric(mCurrentQty) && 0 != Double.parseDouble(mCurrentQty)
				&& (mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) && TradeUtil.isNumeric(mCurrentPrice)
				&& mBSType == OrderSide.B;
	}

	/**
	 * Runs only after canRequestCost passed, so mSymbolData and symbolBaseInfo are set. The
	 * account type here is always STK_CASH, while getRequestCostOT returns getOT().
	 */
	@Override
	protected boolean runCostRequest() {
		return requestCostOversea(mSelectAccount, getTT(),
				mSymbolData.symbolBaseInfo.getSymbolID(), mSymbolData.tradeID,
				mBSType, AccountType.STK_CASH,
				mCurrentQty, mCurrentPrice);
	}

	@Override
	protected void querySymbolInfo(boolean isNeedRefresh) {
		logger.debug("querySymbolInfo = " + isNeedRefresh);
		// The refresh flag only marks the data dirty. The request needs visibility, and
		// onSymbolInfoReady clears the flag once the matching reply arrives.
		if (isNeedRefresh) {
			isSymbolInfoDataDirty = true;
		}
		if (mIsVisible && isSymbolInfoDataDirty) {
			requestSymbolInfo(getSymbolInfoID());
		}
	}

	@Override
	protected boolean queryPrice(boolean isNeedRefresh) {
		// Refresh marks both the quote data dirty and the picker as needing a new value, which
		// updateTradePriceView checks.
		if (isNeedRefresh) {
			mIsTradePriceDataDirty = true;
			mIsPriceSelectNeedUpdate = true;
		}

		// An untradeable current symbol clears the price state and returns false. With no symbol
		// at all, a request can still go out for getTradePriceID.
		if (mSymbolData != null && !checkSymbolTradeable(mSymbolData.symbolBaseInfo)) {
			clearPriceState();
			return false;
		} else {
			if (mIsVisible && mIsTradePriceDataDirty) {
				Vector<String> params = new Vector<String>();
				params.add(getTradePriceID());
				return requestTradePrice(params);
			}
			return false;
		}
	}

	/**
	 * Recomputed from mSelectArea on every call and cached in mTT. updateAreaFromAccount reads mTT
	 * directly and so sees the value from the last getTT call.
	 */
	@Override
	public ProductType getTT() {
		mTT = TradeHelper.getDefaultTradeType(mSelectArea);
		return mTT;
	}

	@Override
	protected ProductType getRequestCostTT() {
		return getTT();
	}

	@Override
	protected AccountType getRequestCostOT() {
		return getOT();
	}

	@Override
	protected String getRequestCostQty() {
		return mCurrentQty;
	}

	@Override
	protected void setCostLoading(boolean isLoading) {
		// Maps the cost loading state straight onto the cost spinner.
		if (isLoading) {
			refreshCalcStockProgress(true);
		} else {
			refreshCalcStockProgress(false);
		}
	}

	@Override
	protected void setCostText(String v) {
		mInfoCalcStockValueView.setText(v);
	}

	@Override
	protected void setUnitInfo(String unitValue, String tradeTitle) {
		logger.debug("refreshInfoTradeUnitValue, value={}", unitValue);
		mInfoTradeUnitView.setText(unitValue);
		mInfoTradeUnitStringView.setText(tradeTitle);
	}

	/**
	 * Replies are ignored while invisible. super sees every reply first, then each case checks the
	 * payload's class, so a payload of an unexpected type is dropped without logging. Errors are
	 * logged as message(code).
	 */
	@Override
	protected void onTradeRequestData(ViewResult data) {
		if (!mIsVisible || data == null) {
			return;
		}

		logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}, mSymbolData={}", data.mKind, data.mTypeObj, mSymbolData);

		super.onTradeRequestData(data);
		StrResult strResult = null;
		switch (data.mKind) {
			case TYPE_QTY_LIMIT:
				if (data.mError == null) {
					if (data.mTypeObj != null && data.mTypeObj instanceof QtyItem) {
						onQtyLimitReceived((QtyItem) data.mTypeObj);
					}
				} else {
					logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getErrorMsg() + "(" + data.mError.getErrorCode() + ")");
				}
				break;
			case TYPE_COST_OVERSEA:
				if (data.mError == null) {
					if (data.mTypeObj != null && data.mTypeObj instanceof StrResult) {
						strResult = (StrResult) data.mTypeObj;

						onCostUpdate(strResult);
					}
				} else {
					logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getErrorMsg() + "(" + data.mError.getErrorCode() + ")");
				}

				break;
			case TYPE_TRADE_IDS:
				if (data.mError == null) {
					if (data.mTypeObj != null && data.mTypeObj instanceof OverseaItemMapResult) {
						onTradeIdsResult((OverseaItemMapResult) data.mTypeObj);
					}
				} else {
					logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getErrorMsg() + "(" + data.mError.getErrorCode() + ")");
				}
				break;
			case TYPE_TRADE_PRICE:
				if (data.mError == null) {
					if (data.mTypeObj != null && data.mTypeObj instanceof Pair2) {
						// For prices the payload pairs the price ID with the quote fields;
						// onTradePriceReady drops stale IDs.
						Pair2<String, QuoteFields> pair = (Pair2<String, QuoteFields>) data.mTypeObj;
						onTradePriceReady(pair.first, pair.second);
					}
				} else {
					logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getErrorMsg() + "(" + data.mError.getErrorCode() + ")");
				}

				break;
			case TYPE_SYMBOL_INFO:
				if (data.mError == null) {
					if (data.mTypeObj != null && data.mTypeObj instanceof Pair2) {
						// For symbol info the pair holds the requested ID and its info;
						// onSymbolInfoReady compares the ID with getSymbolInfoID.
						Pair2<String, TradeSymbolInfo> pair = (Pair2<String, TradeSymbolInfo>) data.mTypeObj;
						onSymbolInfoReady(pair.first, pair.second);
					}

				} else {
					logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getErrorMsg() + "(" + data.mError.getErrorCode() + ")");
					if (!mIsVisible) {
						return;
					}
					// reset the info if the failed request is for the current symbol
					if (data.mTypeObj != null && data.mTypeObj instanceof String) {
						String key = (String) data.mTypeObj;

						if (!DjHelper.isNullOrEmpty(getSymbolInfoID()) && getSymbolInfoID().equalsIgnoreCase(key)) {

							showUnitHint();
						}
					}
				}
				break;
			default:
				break;

		}

	}

	@Override
	protected void handleTDateResult(ViewResult data) {

		// Records are matched against the requested ID by symbol ID or by trade ID, ignoring case.
		// Each match calls setTDate, so when several records match, the last one wins.
		if (data.mError == null) {
			if (data.mTypeObj != null && data.mTypeObj instanceof QueryResult) {
				QueryResult result = (QueryResult) data.mTypeObj;
				if (result.mTDateRefResult != null && result.mTDateRefResult.size() > 0) {
					for (TDateRefRecord record : result.mTDateRefResult) {
						String key = getRequestTDateID() != null ? getRequestTDateID() : "";
						if (key.compareToIgnoreCase(record.getXqId()) == 0 ||
								key.compareToIgnoreCase(record.getTradeId()) == 0) {
							setTDate(TradeHelper.createQuoteInfo(record));
						}
					}
				}
			}
		} else {
			logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getErrorMsg() + "(" + data.mError.getErrorCode() + ")");
		}
	}

	private void updateTDate(String tradeId, TradeOrder record) {
		// A null record is ignored. Otherwise it becomes mTDate only when tradeId equals the
		// current symbol's trade ID, ignoring case.
		if (record != null) {
			if (mSymbolData != null && !DjHelper.isNullOrEmpty(mSymbolData.tradeID)
					&& mSymbolData.tradeID.compareToIgnoreCase(tradeId) == 0) {
				mTDate = record;
			}

		}
	}

	protected void onCostUpdate(StrResult strResult) {
		// Clearing isCostDirty makes canRequestCost false until something marks cost dirty again,
		// such as onInfoReset or refreshAfterSymbolUpdate.
		if (strResult != null) {
			setCostText(buildCostText(strResult));
			refreshCalcStockProgress(false);
			isCostDirty = false;
		}
	}

	protected String buildCostText(StrResult strResult) {
		if (strResult != null) {
			// The broker name is appended directly with no separator and is empty when none
			// resolves. mSymbolData must be non-null here.
			return strResult.strResult + formatTradeUnit(mSelectAccount, mSymbolData.currencyCode);
		}
		return "";
	}

	protected String formatTradeUnit(TradeAccount account, String currencyCode) {
		if (account != null) {
			// Returns an empty string for a null account or when no broker name is found for the
			// TSID and currency.
			String brokerName = TradeUtil.resolveBrokerName(account.getTSID(), currencyCode);
			if (brokerName != null) {
				return brokerName;
			}
		}
		return "";
	}

	private void onSymbolInfoReady(String id, TradeSymbolInfo info) {

		// Replies for other IDs, or those arriving with no symbol set, are dropped.
		// getSymbolInfoID must be non-null at this point.
		if (mSymbolData != null && getSymbolInfoID().equalsIgnoreCase(id)) {
			if (mRequestSymbolData != null) {
				mRequestSymbolData.symbolBaseInfo = info;
			}
			// The info is stored in the pending request, the current symbol, mSymbolInfo and the
			// order helper, so all of them hold the same object.
			mSymbolData.symbolBaseInfo = info;
			mSymbolInfo = info;
			mOrderHelper.setSymbolInfo(info);
			logger.debug("onSymbolInfoReady " + info.getSymbolID() + ", sp =" + info.getSp());

			isSymbolInfoDataDirty = false;
			clearModeChange(ClearMode.DEFAULT);

			// After symbol info, the quantity limit, the price, the symbol display and the lot
			// size follow in that order. The last two use mOverseaItem from any earlier trade-ID
			// reply.
			requestQtyLimitForSymbol(mSelectAccount, info, getTT());

			queryPrice(false);
			handleSymbolMatch(mOverseaItem, info);
			updateLotSizeFromItem(mOverseaItem, info);
		}
	}

	private void onTradeIdsResult(OverseaItemMapResult mapResult) {
		if (mapResult != null && mRequestSymbolData != null) {

			mTradeIDsResult = mapResult;

			String xqID = mRequestSymbolData.symbolBaseInfo != null ? mRequestSymbolData.symbolBaseInfo.getSymbolID() : "";
			String tradeID = mRequestSymbolData.tradeID;
			String listID = mRequestSymbolData.listID;
			boolean isTradeIdsReady = false;
			OverseaItem item = null;
			// The symbol ID key is tried before the trade ID. Example: symbol ID "A" missing from
			// the map and trade ID "T" present gives the item under "T". With no match,
			// mOverseaItem becomes null and the request stays pending.
			if (!DjHelper.isNullOrEmpty(xqID) && mapResult.mOverseaItemMap.containsKey(xqID)) {
				item = mapResult.mOverseaItemMap.get(xqID);
				isTradeIdsReady = true;
			} else if (!DjHelper.isNullOrEmpty(tradeID) && mapResult.mOverseaItemMap.containsKey(tradeID)) {
				item = mapResult.mOverseaItemMap.get(tradeID);
				isTradeIdsReady = true;
			}
			mOverseaItem = item;
			logger.debug("TRACE_OVERSEA_TRADEID, onTradeIDsResult, isTradeIdsReady={}", isTradeIdsReady);
			if (isTradeIdsReady) {

				// keep the already loaded symbol info for the same symbol
				if (mSymbolInfo != null && mRequestSymbolData != null && mRequestSymbolData.symbolBaseInfo != null &&
						mSymbolInfo.getSymbolID().equalsIgnoreCase(mRequestSymbolData.symbolBaseInfo.getSymbolID())) {
					mRequestSymbolData.symbolBaseInfo = mSymbolInfo;
				}
				// The symbol is rebuilt from its base info, the matched item and the original
				// listID.
				SymbolQuery data = TradeUtil.buildQuoteInfoFromTrade(mRequestSymbolData.symbolBaseInfo, item, listID);
				logger.debug("TRACE_OVERSEA_TRADEID, TRACE_SYMBOL_NAME, onTradeIDsResult, symbolBaseInfo={}", data.symbolBaseInfo);
				// The holding path replays onTradeParamsChanged with mIsQueryTradeID set, so that
				// method skips area switching and re-resolution. It stores the data again, which
				// the next line clears.
				if (mTradeHoldingToOrder != null) {
					mTradeHoldingToOrder.mSymbolData = data;
					mTradeHoldingToOrder.mIsQueryTradeID = true;
					onTradeParamsChanged(mSelectAccount, mTradeHoldingToOrder);
					mTradeHoldingToOrder = null;
				} else {
					onSymbolSelected(data);
				}
				// The pending symbol is cleared only after dispatch. While onSymbolSelected runs
				// it still sees a pending request, so a symbol with base info goes to
				// setSymbolData instead of starting another lookup.
				mRequestSymbolData = null;
				isTSInfoDirty = false;
			}
		}
	}

	// limits above MAX_VALID_QTY or without an upper limit are reset to 0
	@Override
	protected void onQtyLimitReceived(QtyItem qtyLimitItem) {

		// The item is changed in place before super sees it. Example: max 2000000 becomes 0, max
		// -1 becomes 0, and max 500 is kept.
		if (qtyLimitItem != null) {
			if (qtyLimitItem.max > Integer.parseInt(MAX_VALID_QTY) || qtyLimitItem.max == SPOT_NO_UPLIMIT_QTY) {
				qtyLimitItem.max = 0;
			}
		}

		super.onQtyLimitReceived(qtyLimitItem);

	}

	private void onTradePriceReady(String priceId, QuoteFields item) {
		// Quotes for any ID other than the current trade price ID are dropped, as are null items.
		if (DjHelper.isNullOrEmpty(priceId) || !priceId.equalsIgnoreCase(getTradePriceID()) || item == null) {
			return;
		}
		mTradePriceItem = item;
		updateTradePriceView();
		queryCost(false);
	}

	protected void updateTradePriceView() {

		if (mIsVisible && mTradePriceItem != null) {
			logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}", mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);
			// An unready quote returns early, leaving the dirty flag and spinner as they were, so
			// a later ready quote finishes the update.
			if (!mTradePriceItem.mIsReady) {
				return;
			}

			// Limits are copied only when the quote has price data, otherwise the previous limits
			// stay.
			if (hasPriceData(mTradePriceItem)) {
				mUplimit = mTradePriceItem.mUpLimit;
				mDownLimit = mTradePriceItem.mDownLimit;
			}
			setSettleState(mTradePriceItem.mSettle);

			// The price field is written only when a refresh was asked for by queryPrice(true) or
			// a LIMIT selection.
			if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {

				// A trading state of -1 resets the price and product-type display instead of
				// filling a price.
				if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
					onPriceReset();
					onProductTypeChanged(getTT());
				} else {
					if (hasPriceData(mTradePriceItem)) {
						String price = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);
						if (mIsLimitButtonClicked) {
							int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);
							if (fieldID != -1) {
								String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
								logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", fieldID, tmpPrice, price);
								if (!QuoteFormatUtil.isBlankValue(tmpPrice)) {
									price = tmpPrice;
								}
							}
							mIsLimitButtonClicked = false;
						}
						// A null, empty or blank price falls back to onProductTypeChanged instead
						// of writing the field.
						if (price == null || price.length() <= 0 || QuoteFormatUtil.isBlankValue(price)) {
							onProductTypeChanged(getTT());
						} else {
							// A price set by the user turns off getIsUpdatePrice and is kept here.
							if (getIsUpdatePrice()) {
								setCurrentPrice(price);
							}
						}
					} else {
						onProductTypeChanged(getTT());
					}

				}
				// Both request flags are cleared whatever the outcome, so one quote answers one
				// refresh request.
				mIsPriceUpdate = false;
				mIsPriceSelectNeedUpdate = false;
			}
			setPriceLoading(false);
			mIsTradePriceDataDirty = false;
		}
	}

	@Override
	protected OrderEntry buildOrderEntry(OrderSide bs) {
		// Returns null without an account, symbol or trade type, with an empty quantity, or with
		// price type None and an empty price. mCurrentQty must not be null for the equals call.
		if ((mSelectAccount == null || mSymbolData == null || mTradeType == null || mCurrentQty.equals(""))
				|| (mPriceType == PriceType.None && "".equals(mCurrentPrice)))  {
			return null;
		}
		OrderEntry entry = new OrderEntry();

		entry.aid = mSelectAccount.getAID();
		entry.symbol = TradeUtil.getSymbolOrTradeId(mSymbolData);
		entry.bs = bs;
		entry.bs1 = bs;
		setTradeID(entry);
		entry.pt = PriceType.None;
		// Example: price "12.5" and quantity "100" give 12.5 and 100. A quantity such as "1.5"
		// makes Integer.parseInt throw NumberFormatException. The price type is fixed to None and
		// the account type to STOCK.
		entry.price = Double.parseDouble(mCurrentPrice);
		entry.ot = AccountType.STOCK;
		entry.qtyOriginal = Integer.parseInt(mCurrentQty);
		entry.tt = TradeHelper.getTradeTypeBySymbol(mSelectArea, mSymbolData.symbolBaseInfo.getSymbolID());
		// When a trade date is required, mTDate must be set, because its order date and number are
		// read without a check.
		if (isTDateRequired()) {
			entry.tdate = mTDate.getOrderDate();
			entry.session = mTDate.getOrderNo();
		} else {
			entry.session = "";
		}
		setCurrency(entry);

		return entry;
	}

	protected void setTradeID(OrderEntry entry) {
		// An empty trade ID leaves the entry's trade ID as constructed.
		if (!DjHelper.isNullOrEmpty(mSymbolData.tradeID)) {
			entry.tradeID = mSymbolData.tradeID;
		}
	}

	protected void setCurrency(OrderEntry entry) {
		// Without a selected currency the pay currency is left unset.
		if (mSelectCurrency != null) {
			entry.payCurrency = mSelectCurrency.currencyOrderFlag;
		}
	}

	@Override
	protected com.garnebex.djmodetrade2.view.model.OrderEntry buildConfirmEntry(OrderSide bs) {
		com.garnebex.djmodetrade2.view.model.OrderEntry entry = new com.garnebex.djmodetrade2.view.model.OrderEntry();
		entry.bs = bs;
		entry.aid = mSelectAccount.getDisplayAID();
		entry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolID();
		entry.tradeId1 = mSymbolData.tradeID;
		entry.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, new Pair2(mSymbolData, mOverseaItem));
		entry.tradeType = com.garnebex.djcore.data.trade.ProductType.Oversea;
		entry.tt = TradeHelper.getTradeTypeBySymbol(mSelectArea, mSymbolData.symbolBaseInfo.getSymbolID());
		entry.pt = mPriceType;
		entry.currencyCode = mSymbolData.currencyCode;
		entry.qty = mCurrentQty;
		entry.orderCurrency = mSelectCurrency;
		if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
			entry.price = mCurrentPrice;
		}

		return entry;
	}

	protected void changeSymbol(SymbolQuery symbol) {

		// The pending request is dropped first, so onSymbolSelected treats a full symbol as new
		// and resolves its trade ID again.
		mRequestSymbolData = null;

		clearHoldingToOrderBS();

		onSymbolSelected(symbol);

	}

	@Override
	public void onSymbolSelected(SymbolQuery symbol) {

		// A clear request resets the fields. When trade settings are enabled and the symbol ID is
		// empty, all symbol data is cleared instead.
		if (symbol != null && symbol.needClearData) {
			if (!TradeUtil.isTradeSettingEnabled()) {
				resetFields();
			} else {
				if (!DjHelper.isNullOrEmpty(symbol.symbolBaseInfo.getSymbolID())) {
					resetFields();
				} else {
					clearSymbolData2();
				}
			}
			return;
		}

		// symbols without a trade ID yet are resolved through a trade ID request first
		if ((mRequestSymbolData == null && symbol != null && symbol.symbolBaseInfo != null && !(symbol.symbolBaseInfo instanceof SimpleSymbolInfo))
				|| (symbol != null && symbol.symbolBaseInfo == null && !DjHelper.isNullOrEmpty(symbol.tradeID))) {
			// Example: a picked symbol with full base info and nothing pending goes here. So does
			// one with no base info but with a trade ID. SimpleSymbolInfo symbols skip the lookup.
			mRequestSymbolData = symbol;

			mSymbolSelectHandler.setSymbolData(symbol);
			mSymbolSelectHandler.updateView();

			requestTradeIds(true);


		} else {

			// Resolved symbols switch the area to match the account, drop any holding quantity and
			// are then applied.
			updateAreaFromAccount(symbol, mSelectAccount);

			clearHoldingToOrderQty();

			setSymbolData(symbol);

		}
	}


	// selects the area of the account that matches the symbol's exchange
	protected void updateAreaFromAccount(SymbolQuery data, TradeAccount account) {

		Broker.OverseaSetting.ExchangeCodeType type = null;
		if (data == null || data.symbolBaseInfo == null || account == null) {
			return;
		}
		// The exchange is parsed from the symbol ID. If none parses, the area is looked up from
		// the cached mTT instead.
		Exchange exch = SymbolId.parseExchange(data.symbolBaseInfo.getSymbolID(), false);
		if (exch != null) {
			type = TradeDefaults.getOverseaAreaByExch(account.getTSID(), exch.getExchId());
		} else {
			type = TradeUtil.findOverseaArea(account.getTSID(), mTT);
		}

		// Nothing changes unless the found area differs by name, ignoring case. An unsupported
		// area is assigned to mSelectArea directly, without selectAreaByCode.
		if (type != null && (mSelectArea == null || !type.name.equalsIgnoreCase(mSelectArea.name))) {
			if (isAreaSupported(account.getTSID(), type)) {
				selectAreaByCode(account.getTSID(), type);
			} else {
				TradeMarketInfo tradeData = findAreaByCode(account.getTSID(), type);
				if (tradeData != null) {
					mSelectArea = tradeData;
				}
			}
		}
	}

	protected void handleSymbolMatch(OverseaItem item, TradeSymbolInfo info) {
		// Matches when the item's symbol ID or trade ID equals mSymbolID, or when the info belongs
		// to the current symbol, all ignoring case. item.xqId and item.tradeId must be non-null.
		boolean isXQIDChanged = (item != null && (item.xqId.equalsIgnoreCase(mSymbolID) || item.tradeId.equalsIgnoreCase(mSymbolID))) ||
				(info != null && mSymbolData != null && mSymbolData.symbolBaseInfo != null && info.getSymbolID().equalsIgnoreCase(mSymbolData.symbolBaseInfo.getSymbolID()));

		if (isXQIDChanged) {
			mSymbolSelectHandler.setSymbolData(TradeUtil.buildQuoteInfoFromTrade(info, item, null));
			mSymbolSelectHandler.updateView();
		}
	}


	protected void updateLotSizeFromItem(OverseaItem item, TradeSymbolInfo info) {

		// Uses the same match test as handleSymbolMatch.
		boolean isXQIDChanged = (item != null && (item.xqId.equalsIgnoreCase(mSymbolID) || item.tradeId.equalsIgnoreCase(mSymbolID))) ||
				(info != null && mSymbolData != null && mSymbolData.symbolBaseInfo != null && info.getSymbolID().equalsIgnoreCase(mSymbolData.symbolBaseInfo.getSymbolID()));


		if (isXQIDChanged) {
			SymbolQuery query = TradeUtil.buildQuoteInfoFromTrade(info, item, null);
			String lotSize = query.lotSize;

			// Only a positive lot size is applied. The quantity returns to its default unless a
			// holding quantity is being kept.
			if (TradeUtil.isPositiveNumber(lotSize)) {
				setLotSize(lotSize);
				refreshLotSizeView(mLotSize);
				if (getHoldingToOrderQty() == null) {
					updateQtyFields(true);
				}
			}
		}

	}

	@Override
	public void setSymbolData(SymbolQuery symbol) {
		// The same instance only refreshes the view state, so no state is reset for a repeated
		// pick.
		if (symbol == this.mSymbolData) {
			refreshViewStateByAccount();
			return;
		}
		SymbolQuery oldSymbolQueryData = mSymbolData;

		boolean isSymbolChanged = isSymbolChanged(oldSymbolQueryData, symbol);

		// The previous symbol's price subscription is released before onInfoReset
		// clears the symbol data.
		if (isSymbolChanged) {
			queryPriceBySymbol(oldSymbolQueryData.symbolBaseInfo.getSymbolID());
		}

		// After a disconnect a numeric price is reset once, and the flag is cleared.
		if (mIsDisconnect) {
			if (TradeUtil.isNumeric(mCurrentPrice)) {
				onPriceReset();
			}
			mIsDisconnect = false;
		}

		// Per-symbol state is reset before super stores the new symbol, so nothing from the old
		// symbol survives.
		onInfoReset();
		super.setSymbolData(symbol);

		mSymbolID = TradeUtil.getSymbolOrTradeId(symbol);
		mOrderHelper.setSymbolInfo(new TradeSymbolInfo(getID()));
		mSymbolSelectHandler.setSymbolData(symbol);
		mSymbolSelectHandler.updateView();


		Exchange exch = SymbolId.parseExchange(getID(), false);

		// 0 marks an ID with no parsable exchange.
		mExchID = (exch != null) ? exch.getExchId() : 0;
		if (AppConfig.mEnableTDateRef
				&& mSelectAccount != null
				&& !DjHelper.isNullOrEmpty(getRequestTDateID())) {
			updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, getTT());
		}

		// The order matters: symbol info is refetched, then the quantity is reset to its default,
		// then a cost refresh is forced.
		querySymbolInfo(true);
		resetQtyToDefault();
		queryCost(true);

		// The default lot size for the trade type is replaced by the symbol's value whenever a
		// symbol is given, even if that value is empty.
		String lotSize = TradeUtil.getLotSize(mTradeType, (Object) null);
		if (symbol != null) {
			lotSize = symbol.lotSize;
		}

		setLotSize(lotSize);
		dispatchEvent(EventType.CHANGE_PRODUCT);
		refreshLotSizeView(mLotSize);

		refreshViewStateByAccount();
	}


	protected void setLotSize(String lotSize) {
		// The argument is always stored and mIsLotSizeUpdate is always set, so a null or empty
		// value replaces the previous lot size.
		if (!DjHelper.isNullOrEmpty(lotSize)) {
			mLotSize = lotSize;
		}

		mIsLotSizeUpdate = true;
		mLotSize = lotSize;
	}

	protected void refreshLotSizeView(String lotSize) {
		// Example: "100" shows 100 with the unit label for the symbol's market type and subtype,
		// or the default label without a valid symbol. A non-positive value shows the unit hint.
		if (TradeUtil.isPositiveNumber(lotSize)) {
			String defaultUnit = TradeViewHelper.getUnitLabel(getContext(), Omits.OmitInt, Omits.OmitInt);
			String unit = "";

			if (isValidSymbolEvent(mSymbolData)) {
				unit = TradeViewHelper.getUnitLabel(getContext(), mSymbolData.symbolBaseInfo.getMarketType(), mSymbolData.symbolBaseInfo.getSubType());
			} else {
				unit = defaultUnit;
			}
			setUnitInfo(lotSize, unit);
		} else {
			showUnitHint();
		}
	}

	@Override
	protected void attachConfirmView(AbsBaseTradeOrderConfirmView confirmView) {
		// Styles mConfirmView for oversea symbol display.
		mConfirmView.setConfirmSymbolStyle(ConfirmSymbolStyle.OVERSEA);
	}

	@Override
	protected QtyCheckResult checkPrice(boolean isSkipCheck) {
		// Skipping the check returns RESULT_PRICE_VALID. Otherwise the presenter checks the price
		// against the type, pre-order state and limits.
		if (!isSkipCheck) {
			OrderInfo info = new OrderInfo();
			info.symbolInfo = mSymbolInfo;
			info.tradeType = mTradeType;
			info.tt = getTT();
			info.pt = mPriceType;
			info.isPreOrder = isPreOrderOrNotTDate(mTDate);
			info.strPrice = mCurrentPrice;
			info.limitPair = new Pair2<>(mUplimit, mDownLimit);
			return mPresenter.checkOrderPrice(info);
		}
		QtyCheckResult result = new QtyCheckResult();
		result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
		return result;
	}

	public void onTradeOrderCancel() {
	}


	@Override
	public void refresh() {
		// The cached quote is dropped and automatic price updates are turned on again before
		// queryPrice(true) forces a new price.
		super.refresh();
		mTradePriceItem = null;
		mIsTradePriceDataDirty = true;
		querySymbolInfo(false);
		setIsUpdatePrice(true);
		queryPrice(true);
	}

	@Override
	protected void updateTtItem(Object event, ViewStateItemGroup group) {

	}

	@Override
	public void refreshAfterSymbolUpdate(String id) {
		super.refreshAfterSymbolUpdate(id);

		// Trade-ID and cost data are marked dirty so the calls below fetch them again.
		isTSInfoDirty = true;
		isCostDirty = true;
		if (AppConfig.mEnableTDateRef
				&& mSelectAccount != null
				&& !DjHelper.isNullOrEmpty(getID())) {
			updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, getTT());
		}
		requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, getTT());
		queryCost(false);
		requestTradeIds(false);
	}

	@Override
	protected boolean isPriceRequired() {
		// No price is needed while the user edits the price or without a valid symbol.
		return !isPricePickerEdit() && isValidSymbolEvent(mSymbolData);
	}

	@Override
	protected boolean isVisibleMatchMode() {
		return mIsFivePriceTableShow;
	}

	@Override
	public void onTradeOrderReady() {
		// Trading stops only when the five-price table is shown and the keyboard still exists.
		if (isVisibleMatchMode() && mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.stopTrading();
		}
	}

	@Override
	protected FlashPlaceWidget getFivePriceKeyboard() {
		return mTradeFivePriceKeyboard;
	}

	@Override
	protected boolean handleFivePriceWidget(FivePriceWidget widget) {
		return (widget != null && widget == mTradeFivePriceKeyboard);
	}

	@Override
	protected String getRequestTDateID() {
		// Uses the current symbol's trade ID, which may be null, and falls back to mSymbolID when
		// there is no symbol.
		if (mSymbolData != null) {
			return mSymbolData.tradeID;
		}
		return mSymbolID;
	}

	@Override
	public void onTradeParamsChanged(TradeAccount account, TradeParams data) {


		// While invisible, the parameters are buffered instead of applied; onClearButtonClicked
		// discards the buffer.
		if (!mIsVisible) {
			mBufferHoldingToOrderData = data;
			mBufferHoldingToOrderAccount = account;
			return;
		}

		super.onTradeParamsChanged(account, data);
		mTradeHoldingToOrder = null;
		boolean isEditPrice = false;
		if (data != null && data.mSymbolData != null && data.mSymbolData.symbolBaseInfo != null) {
			// The symbol is rebuilt unless it came back resolved from onTradeIdsResult.
			if (!data.mIsQueryTradeID) {
				data.mSymbolData = TradeUtil.buildQuoteInfoFromTrade(data.mSymbolData.symbolBaseInfo, null, data.mListID);
			}

			mTradeHoldingToOrder = data;

			// With an account and an unresolved symbol, the area is switched and the symbol goes
			// through onSymbolSelected for a trade-ID lookup. onTradeIdsResult later replays these
			// parameters with mIsQueryTradeID set.
			if (mSelectAccount != null && !data.mIsQueryTradeID) {
				// switch to the area of the account that trades the holding's exchange, then query the symbol
				Broker.OverseaSetting.ExchangeCodeType type = null;
				Exchange exch = SymbolId.parseExchange(data.mSymbolData.symbolBaseInfo.getSymbolID(), false);
				if (exch != null) {
					type = TradeDefaults.getOverseaAreaByExch(mSelectAccount.getTSID(), exch.getExchId());
				} else {
					type = TradeUtil.findOverseaArea(mSelectAccount.getTSID(), data.mTT);
				}

				if (type != null) {
					if (isAreaSupported(mSelectAccount.getTSID(), type)) {
						selectAreaByCode(mSelectAccount.getTSID(), type);
					} else {
						TradeMarketInfo tradeData = findAreaByCode(mSelectAccount.getTSID(), type);
						if (tradeData != null) {
							mSelectArea = tradeData;
						}
					}
				}

				mRequestSymbolData = null;
				onSymbolSelected(data.mSymbolData);
				return;
			}

			// A valid supplied price disables quote-driven updates and is written after
			// setSymbolData. Otherwise quotes fill the price and refreshPrice(true) requests one.
			if (isValidInput(data.mPrice)) {
				setIsUpdatePrice(false);
			} else {
				setIsUpdatePrice(true);
				isEditPrice = true;
			}

			if (!DjHelper.isNullOrEmpty(data.mListID) && data.mSymbolData != null) {
				data.mSymbolData.listID = data.mListID;
			}
			setSymbolData(data.mSymbolData);
			if (!isEditPrice) {
				onPriceReset();
				updatePriceFields(PriceType.None, data.mPrice);
			}

			clearHoldingToOrderQty();
			// The side tab changes only for a buy or sell action.
			if (isBuyOrSellAction(data.mBS)) {
				updateBSView(data.mBS);
			}

			// A supplied quantity is kept as the holding quantity so lot-size updates do not reset
			// it; otherwise the default applies.
			if (!DjHelper.isNullOrEmpty(data.mQty)) {
				setHoldingToOrderQty(data.mQty);
				setCurrentQty(data.mQty);
			} else {
				resetQtyToDefault();
			}

			if (!isValidInput(data.mPrice)) {
				refreshPrice(true);
			}

			refreshViewStateByAccount();
		}

	}

	@Override
	public void setViewStateDisable() {
		super.setViewStateDisable();

		mSelectSymbolControl.setEnabled(false);
		applyQtyState(false, true, false);
		mTradeFivePriceKeyboard.reset();
		applyPriceState(false, false, false);
		handleBuySellEvent(false, mBSType);
	}

	@Override
	public void setViewStateNormal() {
		super.setViewStateNormal();
		mSelectSymbolControl.setEnabled(true);
		// The price stays disabled without a symbol or for STK_AFTER.
		if (mSymbolData != null && getTT() != ProductType.STK_AFTER) {
			setPriceEnabled(true);
		} else {
			setPriceEnabled(false);
		}

		if (mSymbolSelectHandler != null) {
			mSymbolSelectHandler.updateView();
		}

		if (!DjHelper.isNullOrEmpty(getID())) {
			mTradeFivePriceKeyboard.setLastPrice(getTradeFivePriceKeyboardID());
		}
		// clear order data
		clearModeChange(ClearMode.DEFAULT);
	}

	@Override
	public void onPriceSelected(FivePriceInfo return_res) {
		// The price type and the price are passed as a pair in that order.
		if (return_res == null) {
			return;
		}

		Map<TradeFieldId, Vector<Object>> params = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
		addPriceParam(params, new Pair2(return_res.getPriceType(), return_res.getPrice()));
		onChange(ChangeType.PRICE_BUTTON_CLICK, params);

	}

	@Override
	public void onTradingChanged(boolean isStartTrade) {

		if (!isStartTrade) {
			return;
		}

		if (mOuterScrollView == null) {
			return;
		}


		// Posting defers the scroll until queued layout work has run, so it reaches the real
		// bottom.
		mOuterScrollView.post(new Runnable() {
			@Override
			public void run() {
				mOuterScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	@Override
	protected void onClearButtonClicked() {
		// Buffered holding data is also dropped, so it cannot replay once the view becomes
		// visible.
		if (mSymbolData != null) {
			// The current symbol's price subscription is released before it is cleared. This
			// assumes symbolBaseInfo is set.
			queryPriceBySymbol(mSymbolData.symbolBaseInfo.getSymbolID());
		}
		clearHoldingToOrderQty();
		mBufferHoldingToOrderData = null;
		mBufferHoldingToOrderAccount = null;

		onInfoReset();
		super.onClearButtonClicked();
	}


	@Override
	public void setIQuoteService(QuoteService iquote) {
		// The service is forwarded to the keyboard only while it exists, since onRelease nulls it.
		super.setIQuoteService(iquote);
		if (mTradeFivePriceKeyboard != null)
			mTradeFivePriceKeyboard.setQuoteService(iquote);
	}

	@Override
	public void setISymbolService(DataManager service) {
		super.setISymbolService(service);
		if (mTradeFivePriceKeyboard != null)
			mTradeFivePriceKeyboard.setSymbolService(service);
	}

	@Override
	public void onCheckedChanged2(View group, int checkedId) {
		// Each group is routed by reference; the area and currency tabs carry their model objects
		// as view tags.
		if (group == mBSGroup) {
			onBSTabChanged(checkedId);
		}
		else if (group == mAreaGroup) {
			onAreaChanged(getAreaFromGroup(mAreaGroup, checkedId));

		} else if (group == mCurrencyGroup) {
			onCurrencyChanged(getCurrencyFromGroup(mCurrencyGroup, checkedId));

		}
	}

	@Override
	protected void attachConfirmView(TradeOrderConfirmViewV2 target) {

	}

	@Override
	public void onAccountChanged(boolean isAutoSelect, TradeAccount defaultAccount) {
		// A first account for an existing symbol makes that symbol pending again, before super
		// runs. The forced trade-ID request then resolves it for the new account.
		if (mSelectAccount == null && defaultAccount != null && mSymbolData != null) {
			mRequestSymbolData = mSymbolData;
		}

		super.onAccountChanged(isAutoSelect, defaultAccount);

		updateSymbolControlState();

		if (mSymbolData != null) {
			requestTradeIds(true);
		}
	}

	private void onAreaChanged(TradeMarketInfo tradeData) {
		mSelectArea = tradeData;
		Map<TradeFieldId, Vector<Object>> params = mPresenter.buildViewItemMap(ChangeType.AREA_CHANGE);
		// The map is marked so that both cost and trade-unit info are refreshed for the new area.
		addInfoParams(params, true, new TradeInfoType[]{TradeInfoType.TRADE_INFO_COST});

		addInfoParams(params, true, new TradeInfoType[]{TradeInfoType.TRADE_INFO_UNIT});
		onChange(ChangeType.AREA_CHANGE, params);
	}

	protected TradeMarketInfo getAreaFromGroup(DJRadioGroup group, int checkedId) {
		// The button tag holds the area, and the result is null when no button has the checked ID.
		DJOrderRadioButton button = (DJOrderRadioButton) group.findViewById(checkedId);
		return button != null ? (TradeMarketInfo) button.getTag() : null;
	}

	private void onCurrencyChanged(CurrencyItem currencyItem) {
		mSelectCurrency = currencyItem;
		onChange(ChangeType.CURRENCY_CHANGE, mPresenter.buildViewItemMap(ChangeType.CURRENCY_CHANGE));
	}

	protected CurrencyItem getCurrencyFromGroup(DJRadioGroup group, int checkedId) {
		DJOrderRadioButton button = (DJOrderRadioButton) group.findViewById(checkedId);
		return button != null ? (CurrencyItem) button.getTag() : null;
	}

	@Override
	protected void onPriceTypeSelected(PriceType type) {
		super.onPriceTypeSelected(type);

		if (type != null) {
			if (type == PriceType.LIMIT) {
				mPriceType = type;
				mIsPriceUpdate = true;

			} else {
				if (type == PriceType.None) {
					mPriceType = type;
					queryCost(true);

				} else {
					if (mPriceType != type) {
						mPriceType = type;
						queryCost(true);
					}
				}
			}
		} else {
			if (getTT() == ProductType.STK_AFTER) {
				mPriceType = PriceType.None;
			} else {
				mPriceType = type;
			}
			mIsPriceUpdate = false;
			showCostInfo();
		}
	}

	/**
	 * Returns false for every argument.
	 */
	@Override
	public boolean isValidInput(String symbolID) {
		return false;
	}

}
