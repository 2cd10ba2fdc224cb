/*
 * Builds the shared futures order-entry panel. It inflates a layout supplied by the subclass and
 * wires quantity and price number pickers, a five-price keyboard, a time-in-force block and an
 * order-type tab bar. Each user action becomes a presenter change map passed to onChange. Symbol
 * changes go through setSymbolData into applySymbolData, which may first divert to a quote query,
 * then records ids, requests data and cost through the abstract request methods, and finally
 * applies any pending holding price and quantity. A bit mask in mFieldFlagFixed records which
 * fields were set explicitly, so later quote-driven updates leave a chosen price alone.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.future.v3;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.option.SymbolConversion;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants.PageId;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.DaqAbsTradeOrderViewV2;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DJTitleTabBar;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcoreapp.view.place.widget.ConfirmSymbolStyle;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradePageHolder;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSymbolSelectView;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockRelativeLayout;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.ViewEventListener;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderFOSelectSymbolControl;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import static com.garnebex.djcore.util.DjHelper.isNullOrEmpty;
import static com.garnebex.djcoretrade.calculate.QuoteFormatUtil.isBlankValue;
import static com.garnebex.djcoretrade.defaults.TradeUtil.isNumeric;

public abstract class DaqBaseTradeOrderFutureViewV3 extends DaqAbsTradeOrderViewV2 implements ActionSheet.OnItemClickListener {
	private static final Logger logger = LoggerFactory.getLogger(DaqBaseTradeOrderFutureViewV3.class);
	/**
	 * Fallback list id handed to SymbolUtils.resolveName by getSelectSymbolListID when the current
	 * symbol info does not supply one.
	 */
	protected static final String DEFAULT_SYMBOL_SELECT_LISTID = "FITXN";

	/**
	 * Quote id resolved for the last symbol passed to hasFlag(SymbolQuery). A non-empty value
	 * means a quote query was sent and the symbol has not been applied yet.
	 */
	protected String mSymbolQuoteID = "";
	protected SymbolConversion mCurrentFutureMakeSplitResult = null;
	/**
	 * Main-looper handler created in initTradeOrderSettings and dropped in onRelease, so it is
	 * null before setup and after release.
	 */
	protected Handler mHandler;

	protected boolean mIsTradePriceDataDirty = false;
	protected boolean mIsPriceUpdate = false;
	/**
	 * Set by requestPriceUpdate so the next updateTradePriceItemView copies a quote price into the
	 * picker. It is cleared again once that update has run.
	 */
	protected boolean mIsPriceSelectNeedUpdate = false;
	/**
	 * Passed to getTradePriceString when a quote arrives. requestPriceUpdate turns it off to ask
	 * for the price without applying settings.
	 */
	protected boolean isTradePriceUpdateWithSetting = true;
	protected boolean isCostDirty = true;
	protected boolean isTSInfoDirty = true;
	protected boolean mIsLotSizeUpdate = false;
	protected boolean isSymbolInfoDataDirty = true;
	/**
	 * One-shot switch. When set, the next price update takes the limit price text instead of the
	 * normal quote price, and then the switch is cleared.
	 */
	protected boolean mIsLimitButtonClicked = false;

	protected View mCondBlock;
	protected TextView mRequestPriceBtn;
	/**
	 * Time-in-force choices shown by the condition picker. onItemClick2 and updateCondText index
	 * and search this vector, so it must be filled before either runs.
	 */
	protected Vector<ViewStateItem> mConds;
	protected TextView mCondTxt;
	protected View mCondIcon;
	protected XNumberPicker mQtySelectPicker;
	protected XNumberPicker mPriceSelectPicker;

	protected ViewGroup mTradeInfoContainer;
	protected TextView mTradeInfoLabel;
	protected TextView mTradeInfoValue;
	protected View mTradeInfoProgress;
	protected TradeSymbolSelectView mSearchBox;
	protected TradeOrderFOSelectSymbolControl mTradeBarSymbolSelectControl;

	protected List<DJOrderRadioButton> mVisibleOTButtonList;
	protected FlashPlaceWidget mTradeFivePriceKeyboard;
	protected TradeDataCallback mFOSearchCallback;
	/**
	 * List id captured from the last SymbolQuery seen by hasFlag. buildSymbolData copies it into
	 * every query it creates.
	 */
	protected String mListID;
	protected DJTitleTabBar mOTTabBar;
	protected DJRadioGroup mBtnGroupOT;

	/**
	 * Single-bit masks for the fields the user or restored parameters have fixed. Distinct powers
	 * of two let several flags share one int, for example QTY and PRICE together give 16 | 32 =
	 * 48.
	 */
	protected enum FieldFlag {
		SYMBOL_NAME(1),
		SYMBOL_BS(1 << 1),
		OT(1 << 2),
		COND(1 << 3),
		QTY(1 << 4),
		PRICE(1 << 5);

		private int flag;

		FieldFlag(int flag) {
			this.flag = flag;
		}
	}

	public DaqBaseTradeOrderFutureViewV3(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void initView() {
		// The lookups below must follow the inflate call, and the init helpers must follow the
		// lookups, because every helper dereferences the views found here.
		this.setOrientation(LinearLayout.VERTICAL);
		mInflater.inflate(getLayoutRes(), this);
		this.setBackgroundColor(ViewUtils.getColor(getContext(), AppResIds.ColorIds.Black));

		this.mCondBlock = findViewById(AppResIds.IdIds.id_tradebar_cond_block);
		this.mCondTxt = findViewById(AppResIds.IdIds.id_tradebar_cond_text);
		this.mCondIcon = findViewById(AppResIds.IdIds.id_id_tradebar_cond_icon);
		this.mQtySelectPicker = findViewById(AppResIds.IdIds.id_tradebar_qtyselect_picker);
		this.mTradeInfoContainer = findViewById(AppResIds.IdIds.id_ll_trade_info_container);
		this.mTradeInfoLabel = findViewById(AppResIds.IdIds.id_ll_trade_info_label);
		this.mTradeInfoValue = findViewById(AppResIds.IdIds.id_tv_trade_info_value);
		this.mTradeInfoProgress = findViewById(AppResIds.IdIds.id_tradebar_info_calcstock_progress);
		this.mPriceSelectPicker = findViewById(AppResIds.IdIds.id_tradebar_priceselect_btn);
		this.mTradeBarSymbolSelectControl = findViewById(AppResIds.IdIds.id_tradebar_symbolselect_control);
		this.mTradeFivePriceKeyboard = findViewById(AppResIds.IdIds.id_trade_order_five_price_keyboard);

		initQtyPicker();
		initPricePicker();
		initFivePriceKeyboard();
		initCondBlock();
		initRequestPriceButton();

		mVisibleOTButtonList = new ArrayList<DJOrderRadioButton>();

		// Marks the panel as trading plain futures. Later calls such as refreshAfterSymbolUpdate
		// and applySymbolData pass this product type to updateTDate.
		mTT = ProductType.F_FUTURE;

		mOTTabBar = findViewById(AppResources.IdRes.id_ot_tabbar);
	}

	protected void initQtyPicker() {
		// In the forced no-account mode the picker keeps showing its value even while disabled.
		if (SymbolTradeHelper.isForceClearNoAccountHint()) {
			mQtySelectPicker.setEnableValueWithDisableState(true);
		}

		mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged() {
				logger.debug(" mQtySelectPicker, onValueChanged, value={}", mQtySelectPicker.getCurrentValue());
				changeQty(mQtySelectPicker.getCurrentValue());
			}
		});
		mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				// Recorded so other code can tell the quantity is being typed. Only gaining focus
				// is reported as a page view.
				mIsQtyPickerEdit = hasFocus;
				if (hasFocus) {
					reportUserLoggerPv(PageId.PAGE_TRADE_PLACE_QTY.getValue(), (Object) null);
				}
			}
		});

		mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
			@Override
			public void onEditClick(XNumberPicker numberPicker, NumericEditText editText) {
				openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
			}
		});
		mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
			@Override
			public void onIncrease() {
				// An explicit step releases the fixed-quantity mark before the presenter
				// recomputes the value.
				removeFlag(FieldFlag.QTY);

				// Snapshot of the current quantity, symbol, lot size and limit that the presenter
				// needs to compute the stepped value. A missing symbol info yields a null detail
				// rather than an exception.
				OrderQtyInfo info = new OrderQtyInfo();
				info.tradeAccount = mSelectAccount;
				info.viewQty = mCurrentQty;
				info.symbolID = mSymbolID;
				info.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getSymbolDetail() : null;
				info.tt = mTT;
				info.lotSize = mLotSize;
				info.qtyLimit = mQtyLimitItem;

				// The presenter builds the base field map for this change type, the quantity
				// context is added to it, and onChange applies the result. The decrease handler
				// repeats this with QTY_DECREASE.
				Map<TradeFieldId, Vector<Object>> fieldDataMap = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
				addQtyParam(fieldDataMap, info);
				onChange(ChangeType.QTY_INCREASE, fieldDataMap);

				reportUserLoggerPv(PageId.PAGE_TRADE_PLACE_QTY_INCREASE.getValue(), (Object) null);
			}
		});
		mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
			@Override
			public void onDecrease() {
				removeFlag(FieldFlag.QTY);

				OrderQtyInfo info = new OrderQtyInfo();
				info.tradeAccount = mSelectAccount;
				info.viewQty = mCurrentQty;
				info.symbolID = mSymbolID;
				info.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getSymbolDetail() : null;
				info.tt = mTT;
				info.lotSize = mLotSize;
				info.qtyLimit = mQtyLimitItem;

				Map<TradeFieldId, Vector<Object>> fieldDataMap = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
				addQtyParam(fieldDataMap, info);
				onChange(ChangeType.QTY_DECREASE, fieldDataMap);

				reportUserLoggerPv(PageId.PAGE_TRADE_PLACE_QTY_DECREASE.getValue(), (Object) null);
			}
		});
		mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
	}

	protected void initPricePicker() {
		if (SymbolTradeHelper.isForceClearNoAccountHint()) {
			mPriceSelectPicker.setEnableValueWithDisableState(true);
		}

		mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
			@Override
			public void onValueChanged() {
				updatePrice(mPriceSelectPicker.getCurrentValue());
			}
		});
		mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
			@Override
			public void onFocusChanged(boolean hasFocus) {
				logger.debug(", mPriceSelectPicker onValueFocusChanged, hasFocus={}", hasFocus);

				// Gaining focus hides the price picker progress indicator so the user can type
				// over a pending quote update.
				mIsPricePickerEdit = hasFocus;
				if (hasFocus) {
					setPricePickerActive(false);

					reportUserLoggerPv(PageId.PAGE_TRADE_PLACE_PRICE.getValue(), (Object) null);
				}
			}
		});
		mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
			@Override
			public void onEditClick(XNumberPicker numberPicker, NumericEditText editText) {
				openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
			}
		});
		mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
			@Override
			public void onIncrease() {
				// Price stepping needs the current price plus the upper and lower limits, so the
				// presenter can keep the stepped price inside them. Unlike quantity stepping, the
				// PRICE flag is left as it is here.
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.symbolInfo = mSymbolInfo;
				orderInfo.strPrice = mCurrentPrice;
				orderInfo.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);

				Map<TradeFieldId, Vector<Object>> map = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
				addPriceParam(map, orderInfo);
				onChange(ChangeType.PRICE_INCREASE, map);

				reportUserLoggerPv(PageId.PAGE_TRADE_PLACE_PRICE_INCREASE.getValue(), (Object) null);
			}
		});
		mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
			@Override
			public void onDecrease() {
				OrderInfo orderInfo = new OrderInfo();
				orderInfo.symbolInfo = mSymbolInfo;
				orderInfo.strPrice = mCurrentPrice;
				orderInfo.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);

				Map<TradeFieldId, Vector<Object>> map = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
				addPriceParam(map, orderInfo);
				onChange(ChangeType.PRICE_DECREASE, map);

				reportUserLoggerPv(PageId.PAGE_TRADE_PLACE_PRICE_DECREASE.getValue(), (Object) null);
			}
		});
		mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
	}

	protected void initRequestPriceButton() {
		mRequestPriceBtn = findViewById(AppResIds.IdIds.id_trade_order_request_price_btn);
		mRequestPriceBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestPriceUpdate();
			}
		});
	}

	/**
	 * 設定價格欄位是否可選取狀態
	 */
	protected void setPriceSelectEnabled(boolean enabled) {
		// Disabling also closes the numeric keyboard if it is editing this field, so no input goes
		// to an inactive picker.
		mPriceSelectPicker.setActiveModeAndReset(enabled, false);
		if (!enabled) {
			closeKeyboardIfPriceEditing();
		}
	}

	/**
	 * 設定數量欄位是否可選取狀態
	 */
	protected void setQtySelectEnabled(boolean enabled) {
		// Same as the price version: disabling closes the keyboard when it is editing quantity.
		mQtySelectPicker.setActiveModeAndReset(enabled, false);
		if (!enabled) {
			closeKeyboardIfQtyEditing();
		}
	}

	protected void initFivePriceKeyboard() {
		mTradeFivePriceKeyboard.setKeyboardEventCallback(new FivePriceWidget.FivePriceWidgetListener() {
			@Override
			public void onPriceSelected(FivePriceInfo priceCellInfo) {
				onPriceButtonClick(priceCellInfo);
			}

			@Override
			public void onTradingChanged(boolean isTrading) {

				// Trading mode changes the keyboard height. A blocking parent layout is asked to
				// pass the layout request through so the new size takes effect.
				if (getParent() instanceof RequestLayoutBlockRelativeLayout) {
					((RequestLayoutBlockRelativeLayout) getParent()).requestLayoutSuper();
				}
				//自動滾動至Keyboard
				if (isTrading) {
					if (mOuterScrollView == null) {
						return;
					}
					// The scroll is posted so it runs after the pending layout pass, when the
					// keyboard is at its full height.
					mOuterScrollView.post(new Runnable() {
						@Override
						public void run() {
							mOuterScrollView.fullScroll(View.FOCUS_DOWN);
						}
					});
				}
			}
		});
		mTradeFivePriceKeyboard.setFlashPlaceButtonClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A null symbol id means there is nothing to place, so the click is ignored.
				String symbolID = getFlashPlaceSymbolID();
				if (symbolID != null) {
					mIsFlashPlaceOpened = true;
					// While the flash-place host is open the flag stays set. Its callback clears
					// the flag and reapplies any parameters stored for this trade type.
					forwardToViewHost(mAccountType, mTradeType, symbolID, new ViewEventListener() {
						@Override
						public void onEvent() {
							mIsFlashPlaceOpened = false;
							restoreTradeParams();
						}
					});
				}
			}
		});
		mTradeFivePriceKeyboard.setFlashPlaceSettingButtonClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				openLightingOrderSettingPage();
			}
		});
	}

	protected void initCondBlock() {
		mCondBlock.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mConds != null) {
					// The picker only opens with at least two choices, since a single condition
					// leaves nothing to pick.
					if (mConds.size() >= 2) {
						ViewStateItem selectedItem = new ViewStateItem(
								TradeViewHelper.getTimeInForceLabel(getContext(), mCond), mCond);
						TradeViewHelper.showOptionPicker(getContext(), mConds, selectedItem, DaqBaseTradeOrderFutureViewV3.this);
					}
				}
			}
		});
	}

	@Override
	public void setIQuoteService(QuoteService quoteService) {
		super.setIQuoteService(quoteService);
		// The keyboard is null after releaseViews, so a late service set only reaches the
		// superclass.
		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.setQuoteService(quoteService);
		}
	}

	@Override
	public void setISymbolService(DataManager dataManager) {
		super.setISymbolService(dataManager);
		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.setSymbolService(dataManager);
		}
	}

	protected String getFormattedString(int id, Object... formatArgs) {

		// Without format arguments the plain getString overload is used, so no formatting is
		// applied to the resource text.
		if (formatArgs != null && (formatArgs.length > 0)) {
			return getContext().getString(id, formatArgs);
		} else {
			return getContext().getString(id);
		}
	}

	@Override
	public void onItemClick2(int id, int index) {
		// id is treated as a 1-based position in mConds, so id 1 selects element 0. Choosing a
		// condition also clears the COND flag.
		mCondTxt.setText(mConds.get(id - 1).dispValue);
		mCond = (TimeInForce) mConds.get(id - 1).value;
		removeFlag(FieldFlag.COND);
	}

	protected final void addFlag(FieldFlag flag) {
		// OR sets the bit without touching the others. Setting a flag that is already set changes
		// nothing.
		mFieldFlagFixed |= flag.flag;
	}

	protected final void removeFlag(FieldFlag flag) {
		// The hasFlag guard is needed because XOR toggles the bit. Without it, removing an unset
		// flag would set it. For example, 48 minus QTY gives 48 ^ 16 = 32.
		if (hasFlag(flag)) {
			mFieldFlagFixed ^= flag.flag;
		}
	}

	protected final boolean hasFlag(FieldFlag flag) {
		// The masked bits must equal the whole flag value. With mFieldFlagFixed = 32, PRICE is
		// present and QTY (16) is not.
		return (mFieldFlagFixed & flag.flag) == flag.flag;
	}

	protected void resetFieldFlags() {
		mFieldFlagFixed = 0;
	}

	/**
	 * Bit set of FieldFlag values for fields the user or restored parameters fixed. A set PRICE
	 * bit stops updateTradePriceItemView from overwriting the price with a quote.
	 */
	protected int mFieldFlagFixed = 0;
	/**
	 * Set when restored parameters carry a price the user should keep. requestPriceUpdate clears
	 * it.
	 */
	protected boolean mForceNoUpdatePriceUI = false;

	@Override
	protected void initTradeOrderSettings() {
		mHandler = new Handler(Looper.getMainLooper());
	}

	protected boolean restoreTradeParams() {
		// The stored parameters are read once and removed right away, so a later refresh cannot
		// apply them again.
		TradeParams potion = TradePageHolder.getTradePage(mTradeType);
		if (potion != null) {
			TradePageHolder.removeTradePage(mTradeType);
			if (potion.mSymbolData != null &&
					potion.mSymbolData.symbolBaseInfo != null) {
				// If the stored symbol is the one the flash-place host used, the panel's current
				// quantity, price, order type and condition replace the stored ones. The buy/sell
				// side is always taken from the panel.
				if (potion.mSymbolData.symbolBaseInfo.getSymbolID()
						.equalsIgnoreCase(getFlashPlaceSymbolID())) {
					// 還原磁貼單預帶
					potion.mQty = mCurrentQty;
					potion.mPrice = mCurrentPrice;
					potion.mOT = mOT;
					potion.mCond = mCond;
				}
				potion.mBS = mBSType;
				onTradeParamsChanged(mSelectAccount, potion);
				// True only when the stored parameters held symbol base info and were reapplied. A
				// missing entry or missing symbol returns false.
				return true;
			}
		}

		return false;
	}

	@Override
	protected void refreshTradeSettings() {
		// Restored parameters drive their own symbol requests through onTradeParamsChanged, so the
		// normal refresh is skipped.
		if (restoreTradeParams()) return;
		// Without symbol data there is nothing to refresh, so the visible panel keeps its current
		// state.
		if (mSymbolData != null) {
			if (AppConfig.mEnableTDateRef && mSelectAccount != null) {
				updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, ProductType.F_FUTURE);
			}
			logger.debug("TRACE_SYMBOL_ID: doVisible - getSymbolID()={}, mSymbolData={} ", getSymbolID(), mSymbolData);
			requestSymbolData(false);
			logger.debug("TRACE_TRADE_ORDER_STATE: doVisible - forceRequest={} ", false);
			requestCost(false);
		}
	}

	@Override
	protected void onRelease() {
		// Views are released before the handler is dropped. releaseViews also lets the subclass
		// release its own views.
		releaseViews();
		mHandler = null;
	}

	@Override
	protected void onClearButtonClicked() {
		resetFieldFlags();
		// Buffered holding data is discarded so clearing the form cannot be undone when the panel
		// next becomes visible.
		mBufferHoldingToOrderData = null;
		mBufferHoldingToOrderAccount = null;
		resetTradeState();
		super.onClearButtonClicked();
	}

	protected abstract void releaseSubViews();

	protected abstract void resetTradeState();

	protected abstract void onSymbolChanged();

	public void setPriceType(PriceType changeType) {
		// Null clears both the type and the pending-update flag. None is stored as is. LIMIT
		// always requests a price update, even when it is already the current type. Any other type
		// is only assigned when it differs.
		if (changeType != null) {
			if (changeType != PriceType.None) {
				if (changeType == PriceType.LIMIT) {
					mPriceType = changeType;
					mIsPriceUpdate = true;

				} else {
					if (mPriceType != changeType) {
						mPriceType = changeType;
					}
				}
			} else {
				mPriceType = changeType;
			}
		} else {
			mIsPriceUpdate = false;
			mPriceType = changeType;
		}

		logger.debug("TRACE_PRICE_CHANGED, onPriceChanged, changeType={}, mPriceType={}", changeType, mPriceType);
	}

	@Override
	public void onTradeParamsChanged(TradeAccount account, TradeParams potion) {
		// 不可見時先暫存, 待顯示後再處理
		if (!mIsVisible) {
			// Only the latest parameters are kept. Each call while hidden overwrites the previous
			// buffer.
			mBufferHoldingToOrderData = potion;
			mBufferHoldingToOrderAccount = account;
			return;
		}
		super.onTradeParamsChanged(account, potion);
		logger.debug("TRACE_TRADE_ORDER_STATE: onHoldingToOrder - start >>\n openTradePagePotion.mSymbolData.symbolBaseInfo={}, openTradePagePotion.mSymbolData.symbolBaseInfo2={} ",
				potion.mSymbolData.symbolBaseInfo, potion.mSymbolData.symbolBaseInfo2);

		resetFieldFlags();

		// 初始化部分值
		resetSymbolView();

		// 設定商品選取
		setTradeBarSymbolSelectControl(potion.mSymbolData);

		resetPriceUi();

		// A numeric price or either market-price label counts as a given price. It is marked fixed
		// and stored as the holding price. Anything else stores an empty holding price, which
		// later triggers a fresh quote-driven price.
		if (isMarketPrice(potion.mPrice)) {
			addFlag(FieldFlag.PRICE);

			mForceNoUpdatePriceUI = true;

			this.setHoldingToOrderPrice(potion.mPrice);
		} else {
			this.setHoldingToOrderPrice("");
		}

		logger.debug("TRACE_HOLDING_QTY, onHoldingToOrder, openTradePagePotion.mQty={}", potion.mQty);
		// The quantity is emptied first, so an empty holding quantity ends in the default quantity
		// instead of the old value.
		clearQty();
		if (!isNullOrEmpty(potion.mQty)) {
			addFlag(FieldFlag.QTY);
			this.setHoldingToOrderQty(potion.mQty);
		} else {
			this.setHoldingToOrderQty("");
		}

		// 預設買賣狀態
		if (isBuyOrSellAction(potion.mBS)) {
			setBSType(potion.mBS);
		}

		// Holding price and quantity must be stored before this call, because applySymbolData
		// consumes them after switching the symbol.
		setSymbolData(potion.mSymbolData);

		// TimeInForce
		if (TimeInForce.isPresent(potion.mCond)) {
			// A present condition of None still refreshes the label but keeps the current mCond
			// and does not fix the field.
			if (TimeInForce.None != potion.mCond) {
				mCond = potion.mCond;
				addFlag(FieldFlag.COND);
			}
			updateCondText();
		}

		// OT
		if (AccountType.isPresent(potion.mOT)) {
			selectOTTab(potion.mOT);
			addFlag(FieldFlag.OT);
		}

		logger.debug("TRACE_TRADE_ORDER_STATE: onHoldingToOrder - >> openTradePagePotion.mOT={}, openTradePagePotion.mCond={}, openTradePagePotion.mPrice={}, openTradePagePotion.mQty={} , openTradePagePotion.mBS={}, openTradePagePotion.mBS1={}, openTradePagePotion.mBS2={}, openTradePagePotion.mSymbolData.listID={}", potion.mOT, potion.mCond, potion.mPrice, potion.mQty, potion.mBS, potion.mBS1, potion.mBS2, potion.mSymbolData.listID);

		refreshViewStateByAccount();
	}

	@Override
	public void refresh() {
		super.refresh();
		// Without a symbol id there is nothing to request, so only the superclass refresh runs.
		if (!isNullOrEmpty(getSymbolID())) {
			requestSymbolData(true);
			setIsUpdatePrice(true);
			requestRefresh(true, true);
		}
	}

	@Override
	public void refreshAfterSymbolUpdate(String tsID) {
		super.refreshAfterSymbolUpdate(tsID);
		if (AppConfig.mEnableTDateRef && mSelectAccount != null && !isNullOrEmpty(mSymbolID)) {
			updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
		}
		logger.debug("TRACE_TRADE_ORDER_STATE: onXTContinuedFAIL - forceRequest={}, tsID={} ", false, tsID);
		requestCost(false);
	}

	@Override
	public void onAccountChanged(boolean changed, TradeAccount account) {
		super.onAccountChanged(changed, account);
		// Cost shown for the previous account is cleared before a forced request for the new one.
		clearCostInfo();
		requestCost(true);
	}

	protected void markSymbolInfoDirty() {
		isSymbolInfoDataDirty = true;
	}

	public boolean isMarketPrice(String price) {
		// True for any numeric string, or for a price equal to the market-price or market-range
		// label text.
		return isNumeric(price) ||
				price.equals(getFormattedString(AppResIds.StringIds.string_market_price)) ||
				price.equals(getFormattedString(AppResIds.StringIds.string_marketrange_price));
	}

	protected boolean isSymbolTypeSupported() {

		if (mSymbolData == null) {
			return false;
		}

		// Single-leg futures need a full primary symbol. The multi-leg type needs both legs. Any
		// other trade type is not supported.
		switch (mTradeType) {
			case Future:
				return isValidSymbolBase(mSymbolData.symbolBaseInfo);
			case FutureM:
				return isValidSymbolBase(mSymbolData.symbolBaseInfo) &&
						isValidSymbolBase(mSymbolData.symbolBaseInfo2);
			default:
				return false;
		}
	}

	protected boolean isValidSymbolBase(SymbolInfo symbolInfo) {
		// A SimpleSymbolInfo is treated as incomplete, so only other non-null symbol infos are
		// accepted.
		return symbolInfo != null &&
				!(symbolInfo instanceof SimpleSymbolInfo);
	}

	protected void resetPriceState() {
		// The price UI is reset only when price updates are enabled. The pending-update flags and
		// the progress indicator are cleared in every case.
		if (getIsUpdatePrice()) {
			resetPriceUi();
		}
		mIsTradePriceDataDirty = false;
		mIsPriceSelectNeedUpdate = false;
		mIsPriceUpdate = false;
		setPricePickerActive(false);
	}

	/**
	 * 檢查商品資料合法性
	 */
	protected boolean isSymbolInfoValid() {
		// Requires mSymbolData to be non-null. Only the primary leg is checked.
		return checkSymbolTradeable(mSymbolData.symbolBaseInfo);
	}

	protected boolean hasValidQuote(QuoteFields quote) {
		// One usable field is enough. A quote with a blank price but a previous close still counts
		// as valid.
		return quote != null && (
				!isBlankValue(quote.mPreClose) || !isBlankValue(quote.mPriceValue)
		);
	}

	protected boolean isResultSymbolChanged(SymbolConversion oldData, SymbolConversion newData) {
		// False unless both results have a non-empty id list. Only the first ids are compared,
		// ignoring case, so "ab" and "AB" count as unchanged.
		return oldData != null && oldData.mResultSymbolID != null && oldData.mResultSymbolID.size() > 0 &&
				newData != null && newData.mResultSymbolID != null && newData.mResultSymbolID.size() > 0 &&
				!oldData.mResultSymbolID.get(0).equalsIgnoreCase(newData.mResultSymbolID.get(0));
	}

	@Override
	protected boolean isVisibleMatchMode() {
		return mIsFivePriceTableShow;
	}

	@Override
	public void onTradeOrderReady() {
		// Trading mode on the keyboard is stopped only while the five-price table is shown.
		if (isVisibleMatchMode()) {
			if(mTradeFivePriceKeyboard != null){
				mTradeFivePriceKeyboard.stopTrading();
			}
		}
	}

	abstract String getFlashPlaceSymbolID();

	@Override
	protected FlashPlaceWidget getFivePriceKeyboard() {
		return this.mTradeFivePriceKeyboard;
	}

	@Override
	protected boolean handleFivePriceWidget(FivePriceWidget keyboard) {
		return keyboard != null && keyboard == mTradeFivePriceKeyboard;
	}

	protected void updateTradePriceItemView() {
		// Nothing happens while the panel is hidden, no price item has arrived, or the item is not
		// ready. The dirty flag then stays as it was for the next call.
		if (mIsVisible && mTradePriceItem != null) {
			logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, " +
							"mIsPriceUpdate={}, isReady={}",
					mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate,
					mTradePriceItem.mIsReady);

			if (!mTradePriceItem.mIsReady) return;

			if (hasValidQuote(mTradePriceItem)) {
				// Limits are refreshed from every valid quote, even when no price update was asked
				// for, so later price steps stay in range.
				mUplimit = mTradePriceItem.mUpLimit;
				mDownLimit = mTradePriceItem.mDownLimit;
			}

			// Update price sell / buy
			if (mIsPriceSelectNeedUpdate ||
					mIsPriceUpdate) {
				if (mSymbolInfo != null &&
						mSymbolInfo.getTradingState() == -1) { // 暫停交易
					resetPriceUi();
				} else {
					logger.debug("TRACE_PQ_CHECK: updateTradePriceItemView - mTradePriceItem={} ", mTradePriceItem);

					if (hasValidQuote(mTradePriceItem)) {
						logger.debug("TRACE_PQ_CHECK: updateTradePriceItemView - update price limit mUplimit={}, mDownLimit={} ",
								mUplimit, mDownLimit);
						final String price = getTradePriceString(mBSType, mTradePriceItem,
								isTradePriceUpdateWithSetting);
						String reqPriceResult = price;
						// A non-blank limit price text replaces the quote price. The switch is
						// cleared whether or not that text was usable.
						if (mIsLimitButtonClicked){
							final String priceLimit = TradeUtil.getLimitPriceText(mSelectAccount, mTradePriceItem);
							if(!isBlankValue(priceLimit))
								reqPriceResult = priceLimit;
							mIsLimitButtonClicked = false;
						}

						if (reqPriceResult != null &&
								reqPriceResult.length() > 0 &&
								!isBlankValue(reqPriceResult)) {
							// A price the user or holding data fixed (PRICE flag) is never
							// overwritten here.
							if (getIsUpdatePrice() && !hasFlag(FieldFlag.PRICE))
								setPrice(reqPriceResult);
						}
					}
				}

				// Both request flags are cleared after every pass, so one quote arrival fills the
				// price at most once per request.
				mIsPriceUpdate = false;
				mIsPriceSelectNeedUpdate = false;
			}

			setPricePickerActive(false);
			mIsTradePriceDataDirty = false;
		}
	}

	@Override
	protected void resetQtyToDefault() {
		// QTY is cleared before the superclass reset and set again afterwards, so the default
		// quantity ends up marked as fixed.
		removeFlag(FieldFlag.QTY);
		super.resetQtyToDefault();
		addFlag(FieldFlag.QTY);
	}

	protected void requestPriceUpdate() {
		// An explicit request overrides any kept holding price. It resets the UI, asks for a price
		// without settings, and forces a subscribed refresh.
		mForceNoUpdatePriceUI = false;
		resetPriceUi();

		mIsPriceSelectNeedUpdate = true;
		isTradePriceUpdateWithSetting = false;

		setIsUpdatePrice(true);
		requestRefresh(true, true);
	}

	// 試算資料部分 -----------------------------------------------------
	protected abstract void clearCostInfo();

	protected abstract void updateCostView();

	protected abstract void updateTradeInfoView();

	// 共用方法
	protected String getSelectSymbolListID() {
		// The symbol info decides the list id, and the fallback constant covers the case where it
		// supplies none.
		return SymbolUtils.resolveName(mSymbolInfo, DEFAULT_SYMBOL_SELECT_LISTID);
	}

	protected abstract void setTradeBarSymbolSelectControl(final SymbolQuery symbolQuery);

	protected abstract boolean requestFieldsOnly(String... fields);

	protected abstract boolean requestFieldsRefresh(boolean forceRequest, String... fields);

	protected boolean getCurrentPriceEnable() {
		return mPriceSelectPicker.getActiveMode();
	}

	protected abstract boolean requestRefresh(boolean forceRequest, boolean isSubs);

	@Override
	protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView) {
		// no-op
	}

	@Override
	protected void attachConfirmView(AbsBaseTradeOrderConfirmView confirmView) {
		// A null view is ignored. Futures get the single-symbol style, the multi-leg type gets the
		// multi style, and other types keep their current style.
		if(confirmView == null) {
			return;
		}

		if(mTradeType == com.garnebex.djcore.data.trade.ProductType.Future) {
			mConfirmView.setConfirmSymbolStyle(ConfirmSymbolStyle.SINGLE);
		} else if (mTradeType == com.garnebex.djcore.data.trade.ProductType.FutureM){
			mConfirmView.setConfirmSymbolStyle(ConfirmSymbolStyle.MULTI);
		}
	}

	protected abstract void requestSymbolData(boolean forceRequest);

	protected abstract void requestCost(boolean forceRequest);

	protected abstract boolean requestBuyingPower(boolean forceRequest);

	@Override
	public void onSymbolSelected(SymbolQuery symbolData) {
		super.onSymbolSelected(symbolData);
		setSymbolData(symbolData);
	}

	@Override
	protected void setSymbolData(SymbolQuery potion) {
		// Symbol changes from outside always force fresh data requests.
		applySymbolData(potion, true);
	}

	protected void applySymbolData(SymbolQuery symbolData, boolean forceRequest) {
		// False means a quote query was started first. Nothing is applied on this call, including
		// pending holding price and quantity.
		if (hasFlag(symbolData)) {

			// The comparison is by reference, so passing the same query object again skips the
			// reload but still applies pending holding values below.
			if (mSymbolData != symbolData) {
				String symbolID = "";
				if (symbolData.symbolBaseInfo != null) { symbolID = symbolData.symbolBaseInfo.getSymbolID(); }

				String symbolID2 = "";
				if (symbolData.symbolBaseInfo2 != null) { symbolID2 = symbolData.symbolBaseInfo2.getSymbolID(); }

				setSymbolIds(symbolID, symbolID2);

				super.setSymbolData(symbolData);
				this.setTradeBarSymbolSelectControl(symbolData);

				if (AppConfig.mEnableTDateRef && mSelectAccount != null) {
					updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
				}

				// mSymbolData is read after super.setSymbolData, which this relies on to have
				// stored the new symbol with a non-null base info.
				mExchID = mSymbolData.symbolBaseInfo.getExchangeID();

				// The data, symbol info and cost requests run before onSymbolChanged, so
				// subclasses react after the new symbol's requests have been issued.
				requestSymbolData(forceRequest);
				updateSymbolInfo(forceRequest);
				requestCost(forceRequest);

				onSymbolChanged();

				logger.debug("TRACE_TRADE_ORDER_STATE: changeSymbolData - forceRequest={}, mSymbolData={} ", forceRequest, mSymbolData);

				dispatchEvent(EventType.CHANGE_PRODUCT);

				// The default lot size is only looked up when every leg needs is a full symbol.
				if (isSymbolTypeSupported()) {
					getDefaultLotSize();
				}
			}

			// Null means no holding price is pending. Empty means one was requested but none was
			// given, so a fresh quote price is asked for. Either way the value is consumed.
			if (getHoldingToOrderPrice() != null) {
				if (!getHoldingToOrderPrice().isEmpty()) {
					setPrice(getHoldingToOrderPrice());
					clearHoldingToOrderPrice();
				} else {
					requestPriceUpdate();
					clearHoldingToOrderPrice();
				}
			}
			// Same rule for quantity: a given value is set and marked fixed, an empty one falls
			// back to the default quantity.
			if (getHoldingToOrderQty() != null) {
				if (!getHoldingToOrderQty().isEmpty()) {
					setQty(getHoldingToOrderQty());
					clearHoldingToOrderQty();
				} else {
					resetQtyToDefault();
					clearHoldingToOrderQty();
				}
			}
		}
	}

	protected boolean hasFlag(SymbolQuery symbolData) {
		// Side effects run on every call: the list id is stored and the quote id is recomputed
		// before the decision.
		mListID = symbolData.listID;
		logger.debug("TRACE_TRADE_ORDER_STATE: preChangeSymbolData - symbolData={}, mListID={} ", symbolData, mListID);
		// Only the first id of the pair is used. resolveQuoteIds never fills the second.
		mSymbolQuoteID = resolveQuoteIds(symbolData).first;

		// 有報價代碼時先查詢報價, 之後再套用商品
		if (!isNullOrEmpty(mSymbolQuoteID)) {
			requestSymbolQuery(mSymbolQuoteID);
			return false;
		}
		return true;
	}

	protected Pair2<String, String> resolveQuoteIds(SymbolQuery symbolData) {
		String last1 = null;
		String last2 = null;

		// The primary quote id is preferred and the plain quote id is the fallback. Both stay null
		// without symbol detail. symbolBaseInfo itself must be non-null.
		if (symbolData.symbolBaseInfo.getSymbolDetail() != null) {
			if (!isNullOrEmpty(symbolData.symbolBaseInfo.getSymbolDetail().getPrimaryQuoteID())) {
				last1 = symbolData.symbolBaseInfo.getSymbolDetail().getPrimaryQuoteID();
			} else if (!isNullOrEmpty(symbolData.symbolBaseInfo.getSymbolDetail().getQuoteID())) {
				last1 = symbolData.symbolBaseInfo.getSymbolDetail().getQuoteID();
			}
		}
		return new Pair2<>(last1, last2);
	}

	protected SymbolQuery buildSymbolData(SymbolInfo... symbolInfos) {
		SymbolQuery data = new SymbolQuery();
		data.listID = mListID;
		// The first info becomes the primary leg and the second the other leg. Extra entries are
		// ignored, and no arguments gives a query with only the list id.
		if (symbolInfos.length > 0) {
			data.symbolBaseInfo = symbolInfos[0];
		}
		if (symbolInfos.length > 1) {
			data.symbolBaseInfo2 = symbolInfos[1];
		}
		return data;
	}

	protected void changeOT(AccountType newOT) {
		// Any order-type choice releases the fixed flag, even if it repeats the current type.
		removeFlag(FieldFlag.OT);

		if (mOT == newOT) return;

		mOT = newOT;

		requestCost(true);

		Map<TradeFieldId, Vector<Object>> fieldDataMap = mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);
		// A real change needs new cost figures, so a forced cost request is sent and the cost info
		// type is added to the change map.
		addInfoParams(fieldDataMap, true, new TradeInfoType[]{TradeInfoType.TRADE_INFO_COST});
		onChange(ChangeType.OT_CHANGE, fieldDataMap);
	}

	protected void changeQty(String viewQty) {
		// "-1" from the picker means no quantity and is stored as empty. An empty quantity clears
		// the cost instead of requesting it.
		if (viewQty.equals(String.valueOf(-1))) {
			mCurrentQty = "";
		} else {
			mCurrentQty = viewQty;
		}

		if (isNullOrEmpty(mCurrentQty)) {
			clearCostInfo();
		} else {
			requestCost(true);
		}

		onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
	}

	protected void updatePrice(String viewPrice) {
		logger.debug("TRACE_PRICE_CHANGED, doPriceChange, price={}", viewPrice);
		mCurrentPrice = viewPrice;

		// The presenter may infer a different price type from the typed text. setPriceType then
		// applies its rules, for example marking a price update for LIMIT.
		PriceType newChangeType = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);
		if (newChangeType != mPriceType) {
			setPriceType(newChangeType);
		}

		onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
	}

	protected void onPriceButtonClick(FivePriceInfo priceCellInfo) {
		Map<TradeFieldId, Vector<Object>> fieldDataMap = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
		// The clicked cell's price type and price travel with the change map so the presenter can
		// fill the price field from the keyboard.
		addPriceParam(fieldDataMap, new Pair2<PriceType, String>(priceCellInfo.getPriceType(), priceCellInfo.getPrice()));
		onChange(ChangeType.PRICE_BUTTON_CLICK, fieldDataMap);
	}

	protected void changeBsType(OrderSide newBS, boolean forceRequest) {
		// Only a real side change is logged. The side is stored every time, and the presenter is
		// notified with a null map only when forceRequest is true.
		if (newBS != mBSType) {
			if (TradeViewHelper.isBuyAction(newBS)) {
				reportUserLoggerPv(PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(), (Object) null);
			} else if (TradeViewHelper.isSellAction(newBS)) {
				reportUserLoggerPv(PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(), (Object) null);
			}
		}

		setBSType(newBS);
		if (forceRequest) {
			onChange(ChangeType.BS_CHANGE, (Map) null);
		}
	}

	protected void updateOTTabBar(Map<Object, ViewStateItem> items, AccountType selectOT) {
		if (mOTTabBar == null) {
			return;
		}

		if (items != null && items.size() > 0) {
			mVisibleOTButtonList.clear();

			// The order type is cleared before the tabs are rebuilt. With no selectOT the later
			// selectOTTab(mOT) receives null and selects no tab.
			this.mOT = null;

			Set<Object> keySet = items.keySet();
			List<Pair2<String, String>> tabKeyValuePairs = new ArrayList<>(keySet.size());

			for (Object key : keySet) {
				// Only entries whose key and value are both AccountType become tabs. The tab value
				// is the version code as a string, which the click handler decodes back.
				if (key instanceof AccountType) {
					ViewStateItem dispItem = items.get(key);
					if (dispItem.value instanceof AccountType) {
						AccountType otValue = (AccountType) dispItem.value;
						Pair2<String, String> tabItem =
								new Pair2<String, String>(String.valueOf(otValue.getVersionCode()), dispItem.dispValue);
						tabKeyValuePairs.add(tabItem);
					}
				}
			}

			mOTTabBar.setTabBarOnClickListener(new DJTabBar.TabClickListener() {
				@Override
				public void onTabBarItemClick(final int previousSelected, final String value, final View clickedItemView) {
					// The tab string is decoded against FUTOPT's version code, and changeOT then
					// applies the type and requests cost.
					changeOT(AccountType.fromCodeString(AccountType.FUTOPT.getVersionCode(), value));
				}

				@Override
				public boolean onPreTabBarItemClick(int tabIndex, String value, View view) {
					return false;
				}
			});

			if (tabKeyValuePairs.size() > 0) {

				if (mOTTabBar != null) {
					mOTTabBar.setTabItemList(tabKeyValuePairs);
					if (selectOT != null) {
						selectOTTab(selectOT);
					} else {
						selectOTTab(mOT);
					}
				}
			}
		}
	}

	protected void selectOTTab(AccountType ot) {
		if(mOTTabBar != null && ot != null) {
			mOTTabBar.selectTab(String.valueOf(ot.getVersionCode()));
		}
	}

	protected abstract int getLayoutRes();

	private void releaseViews() {
		mOTTabBar = null;
		// The listener is removed before the children so no callback fires while the group is torn
		// down.
		if (mBtnGroupOT != null) {
			mBtnGroupOT.setOnCheckedChangedListener(null);
			mBtnGroupOT.removeAllViews();
			mBtnGroupOT = null;
		}
		mCondBlock = null;
		mCond = null;
		mConds = null;
		mCondTxt = null;
		mTradeInfoValue = null;
		mQtySelectPicker = null;
		mPriceSelectPicker = null;
		if (mTradeFivePriceKeyboard != null) {
			mTradeFivePriceKeyboard.hideKeyboard();
			mTradeFivePriceKeyboard = null;
		}
		if (mVisibleOTButtonList != null) {
			mVisibleOTButtonList.clear();
			mVisibleOTButtonList = null;
		}
		// The subclass releases its own views last, after the shared references are cleared.
		releaseSubViews();
	}

	protected void updateCondText() {
		// The label is cleared first, so an unset or unmatched condition leaves it blank. The
		// first matching entry wins.
		mCondTxt.setText("");
		if (mCond != null) {
			for (int i = 0; i < mConds.size(); i++) {
				if (mConds.get(i).value.equals(mCond)) {
					mCondTxt.setText(mConds.get(i).dispValue);
					break;
				}
			}
		}
	}

	protected void setTradeInfoValue(String value) {
		// Null leaves the previous text in place rather than blanking it.
		if (value != null) {
			mTradeInfoValue.setText(value);
		}
	}

	protected void setTradeInfoProgressVisible(boolean visible) {
		if (visible) {
			mTradeInfoProgress.setVisibility(VISIBLE);
		} else {
			mTradeInfoProgress.setVisibility(GONE);
		}
	}

	protected void setPrice(String newPrice) {
		mPriceSelectPicker.setCurrentValue(newPrice);
		// Setting a price marks it fixed, so quote updates in updateTradePriceItemView will not
		// replace it.
		addFlag(FieldFlag.PRICE);
	}

	protected void setQty(String qty) {
		logger.debug("TRACE_HOLDING_QTY, setQty, qty={}", qty);
		mQtySelectPicker.setCurrentValue(qty);
		addFlag(FieldFlag.QTY);
	}

	protected void clearQty() {
		// An empty quantity still sets the QTY flag, because setQty always marks the field.
		setQty("");
	}

	protected void setCostRequesting(boolean isRealRequest) {
		// True shows the progress indicator while cost is being fetched, and false hides it.
		if (isRealRequest) {
			setTradeInfoProgressVisible(true);
		} else {
			setTradeInfoProgressVisible(false);
		}
		logger.debug("TRACE_TRADE_ORDER_STATE: updateViewWithCostRequesting - isRealRequest={}, true:null, false:empty ", isRealRequest);
	}

	protected void updateFivePriceSymbol() {
		mTradeFivePriceKeyboard.setLastPrice(getSymbolID());
	}

	@Override
	protected void clearTradeSettings() {
		// no-op for future
	}

	protected void setPricePickerActive(boolean active) {
		mPriceSelectPicker.setProgressVisible(active);
	}

	protected void resetSymbolView() {
		resetTradeState();
		// Cost info is cleared only when a symbol was present before the reset.
		if (!isNullOrEmpty(mSymbolID))
			clearCostInfo();

		// Clearing the selector and quantity limit leaves no stale symbol until the next
		// setTradeBarSymbolSelectControl call.
		mTradeBarSymbolSelectControl.applySingleSymbol((SymbolQuery) null, (OrderSide) null);
		mQtyLimitItem = null;
	}

	protected void onViewStateGroupChanged(ViewStateItemGroup currentGroup) {
		resetSymbolView();
	}

	protected void resetPriceUi() {
		// Hides the progress indicator and updates the picker's unit and value visibility in one
		// step, used wherever a quote-driven price is about to be replaced.
		setPricePickerActive(false);
		mPriceSelectPicker.setUnitAndValueVisibility(true, false);
	}

	@Override
	protected String getRequestTDateID() {
		return mSymbolID;
	}
}
