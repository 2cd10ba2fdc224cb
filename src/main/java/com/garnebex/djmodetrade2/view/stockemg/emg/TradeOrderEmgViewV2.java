/*
 * Order-entry view for emerging-market stocks: it inflates its layout, wires the quantity and
 * price pickers, the buy/sell and trade-type radio groups, the symbol selector and the five-price
 * keyboard, and forwards each user edit to the presenter via onChange with a map from
 * mPresenter.buildViewItemMap. Replies to asynchronous requests arrive in onTradeRequestData,
 * which routes them by kind to handlers that store symbol info, lot size, quotes, quantity limits
 * and cost text in inherited fields. setSymbolData resets per-symbol state through
 * registerKeyboardReceivers before super.setSymbolData, then requests price, TS info, symbol info
 * and cost for the new symbol. Cost queries are gated by canQueryCost and scaled by lot size in
 * getRequestCostQty. buildOrderEntry and buildConfirmEntry turn the same fields into the order and
 * confirmation models.
 */
package com.garnebex.djmodetrade2.view.stockemg.emg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.view.helper.StockSymbolPresenter;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import pkt.field.values.Omits;

/**
 * Both radio groups report to onCheckedChanged2 on this same instance, which tells them apart by
 * reference; the five-price keyboard also receives this instance as its event callback.
 */
public class TradeOrderEmgViewV2 extends AbsTradeBaseTradeOrderEmgPresenterCbView
		implements TradeRefreshListener, DJRadioGroup.OnCheckedChangedListener, FivePriceWidget.FivePriceWidgetListener {

	/**
	 * Created in initTradeOrderSettings; setSymbolData and handleSymbolInfo use it without a null
	 * check, so they rely on initTradeOrderSettings having run first, while setViewStateNormal
	 * checks for null.
	 */
	protected StockSymbolPresenter mSymbolSelectHandler;
	/**
	 * Read once per fill in updateTradePriceView: when true, the quote's default LIMIT price field
	 * replaces the side-based price if that field is not blank, and the flag is then reset to
	 * false.
	 */
	protected boolean mIsLimitButtonClicked = false;
	/**
	 * Last result of checkOddLotLimit; updateOddSupport compares the new result with this value to
	 * tell refreshTtGroup whether support changed. It starts as true, so the first check reports a
	 * change only when support is false.
	 */
	protected boolean mIsOddSupport = true;
	
	public TradeOrderEmgViewV2(Context context) {
		this(context, null);
	}
	
	public TradeOrderEmgViewV2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView() {
		// The layout is attached to this view first, so every findViewById call below resolves
		// against the freshly inflated children.
		mInflater.inflate(AppResIds.LayoutRes.layout_trade_order_subview_emgstock, this);

		int nId;
		// A returned colour of 0 leaves the default background untouched; this class returns the
		// resolved Black colour.
		nId = getBackgroundColor();
		if (nId != 0) setBackgroundColor(nId);
		
		mBSGroup = findViewById(AppResIds.id.id_action_type_bs);
		mTTGroup = findViewById(AppResIds.id.id_tradebar_tradetypegroup);
		
		mSelectSymbolControl = findViewById(AppResIds.id.id_tradebar_symbolselect_control);
		mQtySelectPicker = findViewById(AppResIds.id.id_tradebar_qtyselect_picker);
		
		mPriceSelectPicker = findViewById(AppResIds.id.id_tradebar_priceselect_picker);
		mRequestPriceBtn = findViewById(AppResIds.id.id_trade_order_request_price_btn);
		
		mTradeFivePriceKeyboard = findViewById(AppResIds.id.id_trade_order_five_price_keyboard);

		mInfoCalcStockViewGroup = findViewById(AppResIds.id.id_tradebar_info_calcstock_group);
		mInfoCalcStockLabel = findViewById(AppResIds.id.id_tradebar_info_calcstock_label);
		mInfoCalcStockValueView = findViewById(AppResIds.id.id_tradebar_info_calcstock_value);
		mInfoCalcStockProgress = findViewById(AppResIds.id.id_tradebar_info_calcstock_progress);
		
		mInfoTradeUnitGroup = findViewById(AppResIds.id.id_tradebar_trade_unit_group);
		mInfoTradeUnitLabel = findViewById(AppResIds.id.id_tradebar_trade_unit_label);
		mInfoTradeUnitView = findViewById(AppResIds.id.id_tradebar_trade_unit_value);
		mInfoTradeUnitStringView = findViewById(AppResIds.id.id_tradebar_trade_unit_string);

		mBSGroup.setOnCheckedChangedListener(this);
		mTTGroup.setOnCheckedChangedListener(this);

		// The view itself is the symbol-selection callback, and openSymbolSearch passes the same
		// object as mUseObj, so search results come back to this instance.
		mSelectStockListener = this;
		mSelectSymbolControl.setEditControlFocusable(false);
		mSelectSymbolControl.setTradeType(ProductType.EmgStock);
		mSelectSymbolControl.setFontIndex(2);
		mSelectSymbolControl.addSelectSymbolControlCallback(mSelectStockListener);
		mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControlV2.OnEventListener() {
			@Override
			public void onSearchAnimationRequested(Object obj) {
				setIgnoreMatchCount2(true);
				openSymbolSearch(obj);
			}
		});
		mTradeFivePriceKeyboard.setKeyboardEventCallback(this);
		mTradeFivePriceKeyboard.setTradeInfo(ProductType.EmgStock);

		mQtySelectPicker.setHintColor(AppResIds.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);
		if (SymbolTradeHelper.isForceClearNoAccountHint()) {
			mQtySelectPicker.setEnableValueWithDisableState(true);
		}
		mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged() {
				String strValue = mQtySelectPicker.getCurrentValue();
				// -1 means no quantity has been chosen
				if (strValue.equals(String.valueOf(-1)))
				{
					strValue = "";
				}
				// mCurrentQty is stored before the listener, the cost step and onChange run,
				// because each of them reads it; an empty quantity skips the cost query and only
				// refreshes the cost label.
				mCurrentQty = strValue;

				if (mSymbolData != null)
				{
					if (mQtyChangeListener != null)
					{
						mQtyChangeListener.onChange();
					}
				}
				if (DjHelper.isNullOrEmpty(mCurrentQty)) {
					refreshCostLabel();
				} else {
					queryCost(true);
				}
				
				// The presenter sees every value change as QTY_CHANGE, even when no symbol is set
				// and the change listener was skipped.
				onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
			}
		});
		mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				mIsQtyPickerEdit = hasFocus;
			}
		});
		mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
			@Override
			public void onEditClick(XNumberPicker picker, NumericEditText editText) {
				openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
			}
		});
		mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
			@Override
			public void onIncrease() {
				// Snapshot of account, picker text, symbol, lot size and quantity limit, attached
				// to the QTY_INCREASE map through addQtyParam so the presenter has every input the
				// step needs.
				OrderQtyInfo info = new OrderQtyInfo();
				info.tradeAccount = mSelectAccount;
				info.viewQty = mCurrentQty;
				info.symbolID = mSymbolID;
				// mSymbolInfo is null from the last reset in registerKeyboardReceivers until
				// handleSymbolInfo accepts a reply, so the detail may be null here.
				info.symbolInfo = (mSymbolInfo != null) ? mSymbolInfo.getDetail() : null;
				info.tt = mTT;
				info.lotSize = mLotSize;
				info.qtyLimit = mQtyLimitItem;

				Map<TradeFieldId, Vector<Object>> dataMap = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
				addQtyParam(dataMap, info);
				onChange(ChangeType.QTY_INCREASE, dataMap);
			}
		});
		mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
			@Override
			public void onDecrease() {
				// Same snapshot as the increase handler, sent under QTY_DECREASE.
				OrderQtyInfo info = new OrderQtyInfo();
				info.tradeAccount = mSelectAccount;
				info.viewQty = mCurrentQty;
				info.symbolID = mSymbolID;
				info.symbolInfo = (mSymbolInfo != null) ? mSymbolInfo.getDetail() : null;
				info.tt = mTT;
				info.lotSize = mLotSize;
				info.qtyLimit = mQtyLimitItem;

				Map<TradeFieldId, Vector<Object>> dataMap = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
				addQtyParam(dataMap, info);
				onChange(ChangeType.QTY_DECREASE, dataMap);
			}
		});
		
		if (SymbolTradeHelper.isForceClearNoAccountHint()) {
			mPriceSelectPicker.setEnableValueWithDisableState(true);
		}
		mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged() {
				// The presenter may infer a different price type from the typed text;
				// onTradeInfoChanged runs only on a real change, so mPriceType is already updated
				// when the PRICE_CHANGE map is built.
				mCurrentPrice = mPriceSelectPicker.getCurrentValue();
				PriceType pt = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);
				if (pt != mPriceType) {
					onTradeInfoChanged(pt);
				}
				logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, mCurrentPrice={}, mPriceType={}", mCurrentPrice, mPriceType);
				onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
			}
		});
		mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				mIsPricePickerEdit = hasFocus;
				// Losing focus only updates the flag; gaining it also calls
				// setTradeButtonEnabled(false) and replaces the hint with the select-price text,
				// except when mTT is STK_AFTER.
				if (hasFocus) {
					setTradeButtonEnabled(false);
					if (mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
						setPriceText(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_price));
					}
				}
			}
		});
		mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
			@Override
			public void onEditClick(XNumberPicker picker, NumericEditText editText) {
				openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
			}
		});
		mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
			@Override
			public void onIncrease() {
				OrderInfo info = new OrderInfo();
				info.symbolInfo = mSymbolInfo;
				info.strPrice = mCurrentPrice;
				// The limit pair is ordered up limit first, down limit second, the same order
				// checkPrice uses.
				info.limitPair = new Pair2<>(mUplimit, mDownLimit);
				
				Map<TradeFieldId, Vector<Object>> dataMap = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
				addPriceParam(dataMap, info);
				onChange(ChangeType.PRICE_INCREASE, dataMap);
			}
		});
		mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
			@Override
			public void onDecrease() {
				OrderInfo info = new OrderInfo();
				info.symbolInfo = mSymbolInfo;
				info.strPrice = mCurrentPrice;
				// Same inputs as the increase handler, sent under PRICE_DECREASE.
				info.limitPair = new Pair2<>(mUplimit, mDownLimit);

				Map<TradeFieldId, Vector<Object>> dataMap = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
				addPriceParam(dataMap, info);
				onChange(ChangeType.PRICE_DECREASE, dataMap);
			}
		});
		
		mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
		mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
		
		mRequestPriceBtn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				reloadPriceData(false);
			}
		});
	}

	@Override
	protected int getBackgroundColor() {
		return ViewUtils.getColor(getContext(), AppResIds.ColorRes.Black);
	}

	@Override
	protected void initTradeOrderSettings() {
		super.initTradeOrderSettings();
		// Built after super.initTradeOrderSettings, with this view as its target, and refreshed at
		// once.
		mSymbolSelectHandler = new StockSymbolPresenter(getContext(), this);
		mSymbolSelectHandler.refresh();
	}

	@Override
	protected void refreshTradeSettings() {
		// Nothing is requested until a symbol is set; cost is queried only for buys, matching
		// canQueryCost, which rejects any other side.
		if (mSymbolData != null) {
			if (AppConfig.mEnableTDateRef && mSelectAccount != null) {
				updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
			}
			requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);

			requestTradePrice(false);
			queryTSInfoIfDirty(false);
			
			if (mBSType == OrderSide.B) {
				queryCost(false);
			}
		}
	}
	
	@Override
	protected void clearTradeSettings() {
		SymbolQuery sq = mSymbolData;
		// Only the held price and quantity are cleared here; symbol state stays in place.
		clearHoldingToOrderPrice();
		clearHoldingToOrderQty();
	}
	
	@Override
	protected void onRelease() {
		// Resets per-symbol state first; afterwards mTradeFivePriceKeyboard is null, which
		// onTradeOrderReady, setIQuoteService and setISymbolService check for.
		registerKeyboardReceivers();

		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.hideKeyboard();
			mTradeFivePriceKeyboard = null;
		}
	}

	@Override
	public void onCheckedChanged2(View group, int checkedId) {
		// Reference comparison picks the group; a change from any other view is ignored.
		if (group == mBSGroup) {
			onTabChanged(checkedId);
		} else if (group == mTTGroup) {
			onTtSelected(checkedId);
		}
	}

	private void selectTtButton(ViewStateItem item) {
		// Acts only when the item's value is an order ProductType and a button carrying that tag
		// exists; otherwise the group is left as it was.
		if (item != null && item.value instanceof com.garnebex.djcoretrade.data.order.ProductType) {
			DJOrderRadioButton button = findTtButton(mTTGroup, (com.garnebex.djcoretrade.data.order.ProductType) item.value);
			if (button != null) {
				mTTGroup.check(button.getId());
			}
		}
	}

	/**
	 * Linear search by tag identity returning the first match, or null when the group is null or
	 * nothing matches; every non-null child must be a DJOrderRadioButton tagged with an order
	 * ProductType, or the casts throw.
	 */
	private DJOrderRadioButton findTtButton(DJRadioGroup group, com.garnebex.djcoretrade.data.order.ProductType tt) {
		if (group != null) {
			for (int i = 0; i < group.getChildCount(); i++) {
				if (group.getChildAt(i) != null) {
					final DJOrderRadioButton btn = (DJOrderRadioButton) group.getChildAt(i);
					com.garnebex.djcoretrade.data.order.ProductType data = (com.garnebex.djcoretrade.data.order.ProductType) btn.getTag();
					if (data == tt) {
						return btn;
					}
				}
			}
		}
		return null;
	}

	public void onTtSelected(int viewResId) {
		com.garnebex.djcoretrade.data.order.ProductType tt = getTtByViewId(viewResId);
		if (tt != null) {
			changeTradeType(tt);
		}
	}

	/**
	 * Only the STK_EMG and STK_ODD button ids map to a type; any other id yields null, and
	 * onTtSelected then does nothing.
	 */
	protected com.garnebex.djcoretrade.data.order.ProductType getTtByViewId(int viewResId) {
		com.garnebex.djcoretrade.data.order.ProductType tt = null;
		if (viewResId == ID_TT_STK_EMG) {
			tt = com.garnebex.djcoretrade.data.order.ProductType.STK_EMG;
		} else if (viewResId == ID_TT_STK_ODD) {
			tt = com.garnebex.djcoretrade.data.order.ProductType.STK_ODD;
		}
		return tt;
	}

	@Override
	protected void changeTradeType(com.garnebex.djcoretrade.data.order.ProductType tt) {
		// Super runs first; the TDate refresh also needs a non-empty symbol id, the quantity limit
		// is requested for the new type passed in, and cost is queried again because its quantity
		// depends on the type.
		super.changeTradeType(tt);

		if (AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
			updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
		}
		requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, tt);
		queryCost(true);
	}

	@Override
	protected void showBSType(OrderSide bsType) {
		mBSGroup.check(getTabIdForBSType(bsType));
	}

	@Override
	protected void updateBSType(OrderSide bsType) {
		// A side change only re-queries cost, since canQueryCost accepts buys only.
		queryCost(true);
	}

	@Override
	protected void onTradeInfoChanged(PriceType pt) {
		// None stores the type and queries cost; LIMIT stores it and sets mIsPriceUpdate so the
		// next ready quote fills the picker; any other type queries cost only when it differs from
		// the current one. Example: LIMIT then LIMIT again sets the flag twice and queries
		// nothing.
		super.onTradeInfoChanged(pt);
		if (pt != null) {
			if (pt == PriceType.None) {
				mPriceType = pt;
				queryCost(true);
			} else if (pt == PriceType.LIMIT) {
				mPriceType = pt;
				mIsPriceUpdate = true;
			} else {
				if (mPriceType != pt) {
					mPriceType = pt;
					queryCost(true);
				}
			}
		} else {
			// A null type becomes None under STK_AFTER and stays null otherwise; the pending fill
			// is cancelled and only the cost label is refreshed.
			if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
				mPriceType = PriceType.None;
			} else {
				mPriceType = pt;
			}
			mIsPriceUpdate = false;
			refreshCostLabel();
		}
	}
	
	@Override
	public String getCurrentQty() {
		return mCurrentQty;
	}

	@Override
	public String getCurrentPrice() {
		return mCurrentPrice;
	}

	@Override
	public void setCurrentPrice(String strPrice) {
		// Turning price updates off means updateTradePriceView no longer writes quote prices over
		// this value until setIsUpdatePrice(true) runs again, as in refresh.
		mPriceSelectPicker.setCurrentValue(strPrice);
		setIsUpdatePrice(false);
	}

	@Override
	public void clearPriceInput() {
		setTradeButtonEnabled(false);
		mPriceSelectPicker.setUnitAndValueVisibility(true, false);
	}

	@Override
	public void setCurrentQty(String strQty) {
		mQtySelectPicker.setCurrentValue(strQty);
	}

	@Override
	public void setTradeButtonEnabled(boolean enable) {
		mPriceSelectPicker.setProgressVisible(enable);
	}

	public void setAccount2(SettleState ss) {
		mSelectSymbolControl.setSettleState(ss);
	}

	@Override
	public void onRangeChanged(int decimalPlaces, int color) {
		if (decimalPlaces != 0) {
			mSelectSymbolControl.setSearchButtonBackgroundColor(decimalPlaces);
		}
	}

	@Override
	public void refreshQtyText() {
		// Quote updates are stopped using the symbol id held now, before the reset below clears
		// symbol state; then the edit text is refreshed.
		if (mSymbolData != null) {
			stopPriceUpdate(mSymbolData.symbolBaseInfo.getSymbolId());
		}
		registerKeyboardReceivers();

		mSelectSymbolControl.refreshEditText();
	}
	
	@Override
	public void showTradeResult(String prodid, String prodName, SettleState settle) {
		mSelectSymbolControl.setSymbolText(prodid, prodName);
	}

	private void openSymbolSearch(final Object obj) {
		// keyId stays empty without a symbol; otherwise the symbol's listID, which
		// onTradeParamsChanged may have set, is passed on.
		String keyId = "";
		if (mSymbolData != null) {
			keyId = mSymbolData.listID;
		}

		SearchParams params = new SearchParams();
		params.mIsSymbolTradeStockEmg = TradeViewHelper.isAllStockEnabled();
		params.mUseObj = mSelectStockListener;

		LinkedList<Object> subList = EventBus.getReceivers("TRADE_OPEN_SEARCH");
		// The search opens only when exactly one receiver is registered for TRADE_OPEN_SEARCH;
		// with zero or several, nothing happens. That receiver must be a TradeDataHandler.
		if (subList.size() == 1) {
			((TradeDataHandler) subList.get(0)).handleResultWithSource(this, ProductType.EmgStock, this, params, obj, keyId);
		}
	}
	
	@Override
	public void setUnitEnabled(boolean enable) {
		// Disabling the price unit also closes the keyboard when the price field is being edited.
		mPriceSelectPicker.setActiveModeAndReset(enable, true);
		if (!enable) {
			closeKeyboardIfPriceEditing();
		}
	}
	
	public void onPriceEnableChanged(boolean isEnable, boolean isUnitVisible, boolean isValueVisible) {
		if (!isEnable) {
			closeKeyboardIfPriceEditing();
		}
	}
	
	@Override
	public void setPriceText(String strText) {
		mPriceSelectPicker.setHintText(strText);
	}

	@Override
	public void setViewEnabled(boolean isEnable, boolean useUnit) {
		// The second argument is passed as the picker's useUnit flag; disabling also closes the
		// keyboard if the quantity field is being edited.
		mQtySelectPicker.setActiveModeAndReset(isEnable, useUnit);
		if (!isEnable) {
			closeKeyboardIfQtyEditing();
		}
	}
	
	@Override
	public void setButtonsVisible(boolean increaseDecreaseVisible, boolean isUnitVisible) {
		mQtySelectPicker.setUnitAndValueVisibility(increaseDecreaseVisible, isUnitVisible);
	}
	
	public void setQtyEnabledFlags(boolean isEnable, boolean canInputByText, boolean canInputByButton) {
		mQtySelectPicker.setActiveMode(isEnable, canInputByText, canInputByButton);
		if (!isEnable) {
			closeKeyboardIfQtyEditing();
		}
	}

	@Override
	public void setQtyEnabled(boolean isEnable) {
		// FORCE_DISABLE_QTY_UNIT overrides the argument and always removes the unit.
		if (FORCE_DISABLE_QTY_UNIT) {
			mQtySelectPicker.setHasUnit(false);
		} else {
			mQtySelectPicker.setHasUnit(isEnable);
		}
	}
	
	@Override
	public void setQtyHint(String strHint) {
		mQtySelectPicker.setHintText(strHint);
	}
	
	@Override
	public void hideAutoSuggestionMask() {
		int colorID;
		// The after-hours hint colour is used only when a symbol is set and mTT is STK_AFTER;
		// every other case uses the normal hint colour.
		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
				colorID = AppResIds.ColorRes.text_color_tradebar_stock_subview_tt_after_price;
			} else {
				colorID = AppResIds.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
			}
		} else {
			colorID = AppResIds.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
		}
		mPriceSelectPicker.setHintColor(colorID);
	}

	@Override
	public void setQtyText(String strUnit) {
		logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", strUnit);
		mQtySelectPicker.setUnitText(strUnit);
	}
	
	@Override
	public void setPriceEnabled(boolean enable) {
		// Enabling refreshes the stock hint; disabling sets hints per type, and types other than
		// STK_EMG and STK_ODD get nothing.
		if (enable) {
			refreshStockHint();
		} else {
			// For STK_EMG with a symbol, only the select-quantity hint and the non-lot hint
			// change; without a symbol the generic select hint is shown.
			if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG) {
				if (!DjHelper.isNullOrEmpty(mSymbolID)) {
					setQtyHint(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_qty));

					refreshNonLotHint();
				} else {
					showSelectHint(mTradeType, mTT);
				}
			} else if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
				if (!DjHelper.isNullOrEmpty(mSymbolID)) {
					setQtyEnabled(true);
					// For STK_ODD an empty quantity shows the step buttons without a unit, and the
					// picker is re-enabled, with the unit only when a quantity exists, only while
					// the view state is NORMAL.
					if (DjHelper.isNullOrEmpty(mCurrentQty)) {
						setButtonsVisible(true, false);

						if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
							setViewEnabled(true, false);
						}
					} else {
						if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
							setViewEnabled(true, true);
						}
					}
					// Odd-lot hint and unit text are set whatever the quantity was.
					setQtyHint(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_stk));
					setQtyText(getContext().getResources().getString(AppResIds.StringIds.odd_unit));
				} else {
					showSelectHint(mTradeType, mTT);
				}
			}
		}
	}

	@Override
	protected void registerKeyboardReceivers() {
		// A pending cost query is cancelled only when a symbol was set; the rest clears every
		// per-symbol cache, so replies still tagged with the old symbol fail the id checks in the
		// handlers.
		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			cancelCost();
		}
		clearSymbolData();

		mTDate = null;
		mOrderObj = null;

		// setSymbolData later replaces this with the parsed exchange id, or 0 when parsing fails.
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

		// Marking cost and symbol info dirty lets the next queries pass their dirty gates, for
		// example the isCostDirty check in canQueryCost.
		isCostDirty = true;
		mIsLotSizeUpdate = false;

		isSymbolInfoDataDirty = true;
	}
	
	public void setCalcStockProgressVisible(boolean isVisible) {
		logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", isVisible);
		// GONE rather than INVISIBLE, so the hidden progress bar takes no space in the layout.
		if (isVisible) {
			mInfoCalcStockProgress.setVisibility(View.VISIBLE);
		} else {
			mInfoCalcStockProgress.setVisibility(View.GONE);
		}
	}

	@Override
	protected void unregisterKeyboardReceivers() {
		// Delegates to onClearButtonClicked, which stops quotes, resets state and clears held
		// values.
		onClearButtonClicked();
	}

	@Override
	protected boolean cancelCost() {
		// The progress bar is hidden before the cancel, so it is gone even if super.cancelCost
		// reports nothing to cancel.
		setCalcStockProgressVisible(false);
		return super.cancelCost();
	}
	
	@Override
	protected boolean canQueryCost() {
		// Needs dirty cost, an account, a symbol, a numeric non-zero quantity, a numeric price
		// with type LIMIT or None, and side B. Example: qty "5", LIMIT, a price
		// TradeUtil.isNumeric accepts, side B gives true; qty "0" gives false.
		boolean valid = false;
		if (isCostDirty && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID))
		{
			valid = TradeUtil.isNumeric(mCurrentQty);
			if (valid)
			{
				int nQty = Integer.parseInt(mCurrentQty);
				boolean isPriceValid = (mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) && TradeUtil.isNumeric(mCurrentPrice);
				valid = isPriceValid && (mBSType == OrderSide.B) && (nQty != 0);
			}
		}

		return valid;
	}
	
	@Override
	protected com.garnebex.djcoretrade.data.order.ProductType getRequestCostTT() {
		return TradeUtil.getEffectiveType(mSelectAccount, mTradeType, mTT);
	}
	
	@Override
	protected AccountType getRequestCostOT() {
		// Cost is always requested as a cash stock account type.
		return AccountType.STK_CASH;
	}
	
	@Override
	protected String getRequestCostQty() {
		// Under STK_EMG with a positive lot size the picker counts lots: qty "3", lot "1000" gives
		// "3000". Under STK_ODD, or with no positive lot size, "3" stays "3"; a non-numeric
		// quantity gives null.
		String qty = null;
		if (TradeUtil.isNumeric(mCurrentQty)) {
			int quantity = Integer.parseInt(mCurrentQty);
			if (TradeUtil.isPositiveNumber(mLotSize) && (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG)) {
				qty = String.valueOf(quantity * Integer.parseInt(mLotSize));
			}
			else
			{
				qty = String.valueOf(quantity);
			}
		}
		return qty;
	}
	
	@Override
	protected void onCostResult(boolean isUpdate) {
		// true shows the cost progress bar and false hides it.
		if (isUpdate) {
			setCalcStockProgressVisible(true);
		} else {
			setCalcStockProgressVisible(false);
		}
	}
	
	@Override
	protected void setCostText(String strCost) {
		mInfoCalcStockValueView.setText(strCost);
	}
	
	@Override
	protected void showMessage(String message, String unit) {
		logger.debug("refreshInfoTradeUnitValue, value={}", message);
		mInfoTradeUnitView.setText(message);
		mInfoTradeUnitStringView.setText(unit);
	}

	@Override
	protected void onTradeRequestData(ViewResult data) {
		// Replies are dropped while hidden or null; super handles each reply before the
		// kind-specific handling below.
		if (!mIsVisible) {
			return;
		}
		if (data == null) {
			return;
		}
		
		logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}", data.mKind, data.mTypeObj);
		
		super.onTradeRequestData(data);
		
		switch (data.mKind) {
		case TYPE_SYMBOL_INFO:
			if (data.mError == null) {
				// Success payload is a Pair2 of symbol id and TradeSymbolInfo; the cast is
				// unchecked, so its element types are not verified at runtime.
				if (data.mTypeObj != null && data.mTypeObj instanceof Pair2<?, ?>) {
					@SuppressWarnings("unchecked")
					final Pair2<String, TradeSymbolInfo> pair = (Pair2<String, TradeSymbolInfo>) data.mTypeObj;
					handleSymbolInfo(pair.first, pair.second);
				}
			} else {
				logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
				
				if (mIsVisible) {
					// On error the payload is the symbol id; the unit label is refreshed only when
					// it matches the current symbol.
					if (data.mTypeObj != null && data.mTypeObj instanceof String) {
						final String symbolID = (String) data.mTypeObj;
						if (!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(symbolID)) {
							refreshUnitLabel();
						}
					}
				}
			}
			break;
		case TYPE_TRADE_ID:
			if (data.mError == null) {
				// Trade-id replies carry a PairLotSizeResult; any other payload is ignored.
				if (data.mTypeObj != null && data.mTypeObj instanceof PairLotSizeResult) {
					handleTradeIdResult((PairLotSizeResult) data.mTypeObj);
				}
			} else {
				logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
			}
			break;
		case TYPE_TRADE_PRICE:
			if (data.mError == null) {
				if (data.mTypeObj != null && data.mTypeObj instanceof Pair2<?, ?>) {
					@SuppressWarnings("unchecked")
					final Pair2<String, QuoteFields> pair = (Pair2<String, QuoteFields>) data.mTypeObj;
					handleTradePrice(pair.first, pair.second);
				}
			} else {
				logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
			}
			break;
		case TYPE_QTY_LIMIT:
			if (data.mError == null) {
				// A QtyItem reply becomes the current quantity limit used by the quantity step
				// handlers.
				if (data.mTypeObj != null && data.mTypeObj instanceof QtyItem) {
					setQtyLimitItem((QtyItem) data.mTypeObj);
				}
			} else {
				logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
			}
			break;
		case TYPE_COST_STOCK:
			if (data.mError == null) {
				if (data.mTypeObj != null && data.mTypeObj instanceof StrResult) {
					// A successful cost reply is shown through onError, which writes its text,
					// hides progress and clears isCostDirty.
					onError((StrResult) data.mTypeObj);
				}
			} else {
				logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
			}
			break;
		default:
			break;
		}
	}

	/**
	 * A null reply is ignored; otherwise clearing isCostDirty makes canQueryCost refuse further
	 * queries until a reset or refreshAfterSymbolUpdate marks cost dirty again.
	 */
	private void onError(StrResult response) {
		if (response != null) {
			setCostText(response.strResult);
			setCalcStockProgressVisible(false);
			isCostDirty = false;
		}
	}
	
	private void handleSymbolInfo(String symbolID, TradeSymbolInfo symbolInfo) {
		if (mSymbolData != null) {
			// Replies for a symbol other than the one in mSymbolData are dropped as stale.
			boolean isValid = mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolID);
			if (isValid) {
				mSymbolInfo = symbolInfo;
				mSymbolID = symbolInfo.getSymbolId();
				mSymbolData.symbolBaseInfo = symbolInfo;
				mSymbolSelectHandler.setSymbolData(mSymbolData);
				mSymbolSelectHandler.refreshSymbolView();

				// Only a positive lot size updates mLotSize, requests the quantity limit and shows
				// the lot size with its unit label, which is empty when getStockKey returns null.
				String lotSize = getLotSizeString(mIsLotSizeUpdate, symbolInfo, mTradeIDResult);
				boolean isPositive = TradeUtil.isPositiveNumber(lotSize);
				if (isPositive) {
					mIsLotSizeUpdate = true;
					mLotSize = lotSize;
					requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);

					Pair2<Integer, Integer> unitInfo = TradeHelper.getStockKey(mTradeIDResult, symbolInfo);
					String unit = (unitInfo != null) ? TradeViewHelper.getUnitLabel(getContext(), unitInfo.first, unitInfo.second) : "";
					showMessage(lotSize, unit);
				}
				logger.debug("onSymbolInfoReady " + symbolInfo.getSymbolId() + ", sp =" + symbolInfo.getSp());
				
				// Symbol info is marked clean and odd-lot support is re-evaluated before the price
				// request, so updateTradePriceView can read this info's market type.
				isSymbolInfoDataDirty = false;
				clearModeChange(ClearMode.DEFAULT);
				updateOddSupport();

				requestTradePrice(false);
			}
		}
	}

	protected void updateOddSupport() {
		// Recomputed from account, trade-id result and symbol data, so it runs after symbol info,
		// trade id or account changes.
		boolean isOddSupport = checkOddLotLimit(mSelectAccount, mTradeIDResult, mSymbolData);
		boolean changed = mIsOddSupport != isOddSupport;
		mIsOddSupport = isOddSupport;
		refreshTtGroup(new Pair2<Object, ClearMode>(null, ClearMode.DEFAULT), changed);
	}

	private void handleTradeIdResult(PairLotSizeResult result) {
		boolean isValid = false;
		// Needs a symbol id, stored symbol info from handleSymbolInfo and a reply; replies whose
		// symbolID1 differs from the current symbol are dropped.
		if (!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolInfo != null && result != null) {
			isValid = mSymbolData.symbolBaseInfo.getSymbolId().equals(result.symbolID1);
			if (isValid) {
				mTradeIDResult = result;
				// Lot size is recomputed with this reply; a positive value updates mLotSize and
				// the shown lot size and unit.
				String lotSize = getLotSizeString(mIsLotSizeUpdate, mSymbolInfo, mTradeIDResult);
				boolean isPositive = TradeUtil.isPositiveNumber(lotSize);
				if (isPositive) {
					mIsLotSizeUpdate = true;
					mLotSize = lotSize;
					Pair2<Integer, Integer> unitInfo = TradeHelper.getStockKey(mTradeIDResult, mSymbolData.symbolBaseInfo);
					String unit = (unitInfo != null) ? TradeViewHelper.getUnitLabel(getContext(), unitInfo.first, unitInfo.second) : "";
					showMessage(lotSize, unit);
				}
				// isTSInfoDirty is cleared whenever a reply is accepted, so queryTSInfoIfDirty
				// skips until something marks it dirty again.
				if (mTradeIDResult != null) {
					isTSInfoDirty = false;
				}
			}
		}
	}

	private void handleTradePrice(String symbolID, QuoteFields quote) {
		if (!DjHelper.isNullOrEmpty(symbolID)) {
			// Matching ignores case; a null quote is ignored, otherwise the quote is stored,
			// shown, then used for a cost query.
			if (symbolID.equalsIgnoreCase(mSymbolID)) {
				if (quote != null) {
					mTradePriceItem = quote;
					updateTradePriceView();
					queryCost(false);
				}
			}
		}
	}
	
	protected void updateTradePriceView() {
		// Does nothing while hidden, without a quote, or before the quote reports ready.
		if (mIsVisible && mTradePriceItem != null) {
			logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}", mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);
			if (!mTradePriceItem.mIsReady) {
				return;
			}

			boolean isOK = hasQuoteData(mTradePriceItem);
			// Limits are copied only when the quote has data, so a quote without data keeps the
			// previous limits.
			if (isOK) {
				mUplimit = mTradePriceItem.mUpLimit;
				mDownLimit = mTradePriceItem.mDownLimit;
			}
			
			// The settle state is pushed to the symbol control on every ready quote, whether or
			// not a price is filled.
			setAccount2(mTradePriceItem.mSettle);
			
			if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
				// A market type of -1 clears the price input and hands the type back to
				// onTradeTypeChanged instead of filling a price.
				if (mSymbolInfo != null && mSymbolInfo.getMarketType() == -1) {
					clearPriceInput();
					onTradeTypeChanged(mTT);
				} else {
					if (hasQuoteData(mTradePriceItem)) {
						String price = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);

						if (mIsLimitButtonClicked) {
							int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);
							// A field id of -1 or a blank field value keeps the side-based price.
							if (fieldID != -1) {
								String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
								logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", fieldID, tmpPrice, price);
								if (!QuoteFormatUtil.isBlankValue(tmpPrice)) {
									price = tmpPrice;
								}
							}
							mIsLimitButtonClicked = false;
						}
						
						// A valid price is written only while price updates are on; an empty or
						// blank price falls back to onTradeTypeChanged.
						boolean isPriceValid = price != null && price.length() > 0 && !QuoteFormatUtil.isBlankValue(price);
						if (isPriceValid) {
							if (getIsUpdatePrice()) {
								setCurrentPrice(price);
							}
						} else {
							onTradeTypeChanged(mTT);
						}
					} else {
						onTradeTypeChanged(mTT);
					}
				}
				// Both flags reset in every branch, so each request fills the picker from a quote
				// at most once.
				mIsPriceUpdate = false;
				mIsPriceSelectNeedUpdate = false;
			}

			setTradeButtonEnabled(false);

			// Marks trade price data clean after every processed ready quote.
			mIsTradePriceDataDirty = false;
		}
	}

	@Override
	protected com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide bsType) {
		// An empty quantity, or an empty price with price type None, yields no order.
		if (mSelectAccount == null || mSymbolData == null || mTradeType == null || mCurrentQty.equals(""))
		{
			return null;
		} else if (mPriceType == PriceType.None && mCurrentPrice.equals(""))
		{
			return null;
		}

		String lotSize = mLotSize;

		// The order takes the account AID, the symbol id from mSymbolData, the side in both bs
		// fields, and trade ids resolved from the trade-id result and symbol info.
		com.garnebex.djcoretrade.data.order2.OrderEntry order = new com.garnebex.djcoretrade.data.order2.OrderEntry();
		order.aid = mSelectAccount.getAID();
		order.symbol = mSymbolData.symbolBaseInfo.getSymbolId();
		order.bs = bsType;
		order.bs1 = bsType;
		updateTradeIds(order, mTradeIDResult, mSymbolInfo, null);

		// Price type None and type STOCK are set for every order built here, whatever mPriceType
		// holds.
		order.pt = PriceType.None;
		order.price = Double.parseDouble(mCurrentPrice);
		order.ot = AccountType.STOCK;
		int qty = Integer.parseInt(mCurrentQty);
		// Example: qty "2", lot "1000" under STK_EMG gives 2000; under STK_ODD, or with a null lot
		// size, it gives 2.
		order.qtyOriginal = ((lotSize == null) || (mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_EMG)) ? qty : qty * Integer.parseInt(lotSize);	// 這裡乘上一個lotSize
		order.tt = TradeUtil.getEffectiveType(mSelectAccount, ProductType.EmgStock, mTT);
		
		// With a required TDate, date and session come from mTDate; otherwise session is empty and
		// tdate is left unset.
		if (isTDateRequired()) {
			order.tdate = mTDate.getTDate();
			order.session = mTDate.getSession();
		} else {
			order.session = "";
		}
		
		return order;
	}
	
	@Override
	protected OrderEntry buildConfirmEntry(OrderSide bsType) {
		OrderEntry data = new OrderEntry();
		data.bs = bsType;
		// Unlike buildOrderEntry, this uses the display AID and does no null checks, so it needs
		// an account and symbol data set.
		data.aid = mSelectAccount.getDisplayAID();
		data.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
		data.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
		// Display text joins the display id and the symbol id with a space; the pair's second
		// element is empty.
		data.dispSymbolPair = Pair2.of(mSymbolData.symbolBaseInfo.getDisplaySymbolId() + " " + mSymbolData.symbolBaseInfo.getSymbolId(), "");
		data.tradeType = ProductType.EmgStock;
		data.tt = mTT;
		data.pt = mPriceType;
		// The quantity is the raw picker text, not multiplied by lot size as in buildOrderEntry.
		data.qty = mCurrentQty;
		data.symbolInfo = mSymbolData.symbolBaseInfo;
		// Price is shown only for None or LIMIT; other types leave it unset.
		if (mPriceType == PriceType.None || mPriceType == PriceType.LIMIT) {
			data.price = mCurrentPrice;
		}

		return data;
	}

	@Override
	public void setSymbolData(SymbolQuery data) {
		// Only the identical object returns early; a new object for the same symbol still resets
		// state and requeries.
		if (data == mSymbolData) {
			return;
		}

		SymbolQuery oldData = mSymbolData;
		// Quote updates for the old symbol stop only when the symbol actually changes.
		boolean isSymbolChanged = isSymbolChanged(oldData, data);
		if (isSymbolChanged) {
			stopPriceUpdate(oldData.symbolBaseInfo.getSymbolId());
		}

		// Per-symbol state is cleared before super stores the new data, so no cached value of the
		// old symbol survives.
		registerKeyboardReceivers();

		super.setSymbolData(data);
		
		mSymbolSelectHandler.setSymbolData(data);
		mSymbolSelectHandler.refreshSymbolView();

		// The exchange comes from mSymbolID as left by super.setSymbolData; an unparsable id gives
		// 0.
		Exchange exchange = SymbolId.parseExchange(mSymbolID, false);
		mExchID = (exchange != null) ? exchange.getExchId() : 0;
		
		if (AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
			updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
		}
		
		// Requests are issued with true in this order, then CHANGE_PRODUCT is dispatched; the cost
		// query still passes only when canQueryCost accepts.
		requestTradePrice(true);
		queryTSInfoIfDirty(true);
		querySymbolInfo(true);
		queryCost(true);
		
		dispatchEvent(EventType.CHANGE_PRODUCT);
	}

	@Override
	protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView) {
		if (confirmView == null) {
			return;
		}
		
		// The confirm view is told whether the current lot size counts as an odd-quantity lot.
		confirmView.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
	}

	@Override
	protected QtyCheckResult checkPrice(boolean ignorePrice) {
		QtyCheckResult spData;
		// Without ignorePrice the presenter checks the price against type, pre-order state from
		// mTDate and the limit pair; with it a result marked RESULT_PRICE_VALID is returned
		// directly.
		if (!ignorePrice) {
			OrderInfo info = new OrderInfo();
			info.symbolInfo = mSymbolInfo;
			info.tradeType = mTradeType;
			info.tt = mTT;
			info.pt = mPriceType;
			info.isPreOrder = isPreOrderOrNotTDate(mTDate);
			info.strPrice = mCurrentPrice;

			String upLimit = mUplimit;
			String downLimit = mDownLimit;
			info.limitPair = new Pair2<>(upLimit, downLimit);
			
			spData = mPresenter.checkOrderPrice(info);
		} else {
			spData = new QtyCheckResult();
			spData.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
		}
		
		return spData;
	}

	@Override
	public void refresh() {
		super.refresh();
		// The cached quote is dropped and marked dirty; price updates are turned on before the
		// second request, so its reply may be written into the picker.
		mTradePriceItem = null;
		mIsTradePriceDataDirty = true;
		requestTradePrice(false);
		setIsUpdatePrice(true);
		requestTradePrice(true);
	}
	
	public void refresh3() {
	}

	@Override
	public void refreshAfterSymbolUpdate(String symbol) {
		super.refreshAfterSymbolUpdate(symbol);
		
		// Both dirty flags are set so queryCost and queryTSInfoIfDirty below actually run for the
		// updated symbol.
		isTSInfoDirty = true;
		isCostDirty = true;
		if (AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
			updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
		}
		requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);

		queryCost(false);
		queryTSInfoIfDirty(false);
	}

	@Override
	public boolean isValidInput(String priceString) {
		// Always reports invalid; price checks in this view go through checkPrice instead.
		return false;
	}
	
	/**
	 * 表示是否使用即時五檔對盤
	 * @return 是的話回傳 true
	 */
	@Override
	protected boolean isVisibleMatchMode()
	{
		return mIsFivePriceTableShow;
	}
	
	@Override
	public void onTradeOrderReady()
	{
		if (isVisibleMatchMode() && mTradeFivePriceKeyboard != null)
		{
			mTradeFivePriceKeyboard.refreshPrices();
		}
	}

	@Override
	protected FlashPlaceWidget getFivePriceKeyboard()
	{
		return mTradeFivePriceKeyboard;
	}

	@Override
	protected boolean handleFivePriceWidget(FivePriceWidget keyboard)
	{
		if (keyboard != null && keyboard == mTradeFivePriceKeyboard)
		{
			return true;
		}
		return false;
	}

	@Override
	public void onTradeParamsChanged(TradeAccount account, TradeParams params)
	{
		super.onTradeParamsChanged(account, params);

		clearHoldingToOrderPrice();
		clearHoldingToOrderQty();
		
		// isValidInput returns false in this class, so hasPrice is false: price updates are turned
		// on, updatePriceFields is skipped and reloadPriceData(true) runs.
		boolean hasPrice = isValidInput(params.mPrice);
		if (hasPrice) {
			setIsUpdatePrice(false);
		} else {
			setIsUpdatePrice(true);
		}

		// The list id is copied into the symbol data before setSymbolData, so openSymbolSearch
		// later passes it as keyId.
		if (!DjHelper.isNullOrEmpty(params.mListID)) {
			if (params.mSymbolData != null) {
				params.mSymbolData.listID = params.mListID;
			}
		}
		
		setSymbolData(params.mSymbolData);
		
		if (hasPrice) {
			updatePriceFields(PriceType.None, params.mPrice);
		}
		
		clearHoldingToOrderQty();
		
		if (isBuyOrSellAction(params.mBS)) {
			showBSType(params.mBS);
		}
		
		// The requested type is accepted per account TSID; an EMG order selects the STK_EMG item,
		// anything else the STK_ODD item.
		boolean isTTAccept = TradeDefaults.isEmgTTType((mSelectAccount == null) ? null : mSelectAccount.getTSID(), params.mTT);
		if (isTTAccept) {
			ViewStateItem viewStateItem;
			if (TradeUtil.isEmgStockOrder(mSelectAccount, ProductType.EmgStock, params.mTT)) {
				viewStateItem = findViewItemByType(mTTDatas, com.garnebex.djcoretrade.data.order.ProductType.STK_EMG);
			} else {
				viewStateItem = findViewItemByType(mTTDatas, com.garnebex.djcoretrade.data.order.ProductType.STK_ODD);
			}
			if (viewStateItem != null) {
				selectTtButton(viewStateItem);
			}
		}
		
		// A given quantity is both held and shown; otherwise the quantity returns to its default.
		if (!DjHelper.isNullOrEmpty(params.mQty)) {
			setHoldingToOrderQty(params.mQty);
			setCurrentQty(params.mQty);
		} else {
			resetQtyToDefault();
		}
		
		hasPrice = isValidInput(params.mPrice);
		if (!hasPrice) {
			reloadPriceData(true);
		}

		// The account-based view state is applied last, after symbol, side, type, quantity and
		// price have been set.
		refreshViewStateByAccount();
	}

	@Override
	public void setViewStateDisable()
	{
		super.setViewStateDisable();

		// Disabling turns off the symbol control, sets the quantity picker to not enabled with
		// text input flag true and button input flag false, resets the keyboard and closes any
		// price editing.
		mSelectSymbolControl.setEnabled(false);
		setQtyEnabledFlags(false, true, false);
		mTradeFivePriceKeyboard.reset();
		onPriceEnableChanged(false, false, false);

		handleBuySellEvent(false, mBSType);
	}

	@Override
	public void setViewStateNormal()
	{
		super.setViewStateNormal();

		mSelectSymbolControl.setEnabled(true);

		// The price unit is enabled only with a symbol and a type other than STK_AFTER.
		if (mSymbolData != null && mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER)
		{
			setUnitEnabled(true);
		}
		else
		{
			setUnitEnabled(false);
		}

		if (mSymbolSelectHandler != null) {
			mSymbolSelectHandler.refreshSymbolView();
		}
		if (!DjHelper.isNullOrEmpty(mSymbolID)) {
			// The keyboard is primed with the last price for the current symbol when one is set.
			mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
		}

		clearModeChange(ClearMode.DEFAULT);
	}

	@Override
	public void onPriceSelected(FivePriceInfo priceData)
	{
		if (priceData == null)
		{
			return;
		}
		// A tapped level is sent to the presenter as a (price type, price) pair under
		// PRICE_BUTTON_CLICK; a null tap is ignored.
		Map<TradeFieldId, Vector<Object>> dataMap = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
		addPriceParam(dataMap, new Pair2<>(priceData.getPriceType(), priceData.getPrice()));
		onChange(ChangeType.PRICE_BUTTON_CLICK, dataMap);
	}

	@Override
	public void onTradingChanged(boolean isTrading)
	{
		// Only the switch to trading scrolls; posting to the view's queue runs the scroll to the
		// bottom after the current pass.
		if (!isTrading) {
			return;
		}
		
		if (mOuterScrollView == null) {
			return;
		}
		mOuterScrollView.post(new Runnable() {
			@Override
			public void run() {
				mOuterScrollView.fullScroll(View.FOCUS_DOWN);
			}
		});
	}

	@Override
	protected void updateOtItem(Object data, ViewStateItemGroup ttGroup)
	{
	}

	@Override
	protected void onClearButtonClicked()
	{
		// Quote updates stop first, using the symbol still held, then state and held values are
		// cleared before the base clear runs.
		if (mSymbolData != null) {
			stopPriceUpdate(mSymbolData.symbolBaseInfo.getSymbolId());
		}
		registerKeyboardReceivers();
		
		clearHoldingToOrderPrice();
		clearHoldingToOrderQty();
		 
		super.onClearButtonClicked();
	}
	
	@Override
	public void setIQuoteService(QuoteService quoteService) {
		super.setIQuoteService(quoteService);
		// The keyboard gets the same quote service only if it still exists after onRelease.
		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.setQuoteService(quoteService);
		}
	}
	
	@Override
	public void setISymbolService(DataManager repo) {
		super.setISymbolService(repo);
		// Same forwarding for the symbol service.
		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.setSymbolService(repo);
		}
	}

	@Override
	public void onAccountChanged(boolean isUpdate, TradeAccount account) {
		super.onAccountChanged(isUpdate, account);

		// Odd-lot support depends on the account, so it is re-evaluated after the base handling.
		updateOddSupport();
	}
}
