/*
 * Drives a stock order entry form that switches between a regular mode, where a product type and
 * time-in-force pair is picked from a popup menu, and an odd-lot mode, where the type comes from a
 * two-button radio group. Edits on the qty and price pickers become change maps built by
 * mPresenter and go to onChange. Replies to the asynchronous symbol, price, lot size, cost,
 * qty-limit and margin queries arrive through onTradeRequestData and refresh the cached state and
 * the info marks. updateTtItem and updateCondItem each fill one half of the menu data, and
 * buildTTCondMap combines them only once both ready flags are set. Incoming TradeParams are
 * buffered while the view is hidden; otherwise they are applied in a fixed order: symbol, price,
 * side, product type, condition, account type, then qty.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.quoteodd;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.StockOrderEntry;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.helper.StockOrderHeaderHelper;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.data.setting.TradeSettingKey;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StockMarginInfo;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.ViewEventListener;
import com.garnebex.djmodetrade2.view.helper.StockMarginInfoDialog;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import pkt.field.values.Omits;

/**
 * The view is its own listener for the side and account-type radio groups (onCheckedChanged2), the
 * product-type dock (onClick), the popup menu (onItemClick2) and both five-price keyboards
 * (onPriceSelected, onTradingChanged). Most per-symbol state (mSymbolID, mTT, mOT, mCond, prices,
 * limits, dirty flags) lives in fields it inherits, and it mutates them directly.
 */
public class DaqTradeOrderStockQuoteOddView extends DaqAbsTradeOrderStockQuoteOddViewBase
                                            implements View.OnClickListener,
                                                       TradeRefreshListener,
                                                       ActionSheet.OnItemClickListener,
                                                       DJRadioGroup.OnCheckedChangedListener,
                                                       FivePriceWidget.FivePriceWidgetListener
{
    /**
     * Created in initTradeOrderSettings. setSymbolData and onSymbolInfoReady push the current
     * SymbolQuery into it and then call updateView, so the header matches the selected symbol.
     */
    protected StockOrderHeaderHelper mSymbolSelectHandler;


    /**
     * Maps the string from buildTTCondKey to the product type and condition pair it encodes. It is
     * insertion-ordered, so iteration order is both the order of the popup items and the order
     * that selectTTCondByIndex uses to resolve a tapped index. It stays null until buildTTCondMap
     * has run once with both ready flags set.
     */
    protected Map<String, Pair2<ProductType, TimeInForce>> mTTCondMap;
    /**
     * Holds only the non-odd and odd product types that resolveAccountFlag allows for the selected
     * account, in presenter order. updateTtItem clears and refills it.
     */
    protected Map<ProductType, ViewStateItem> mTTViewItemMap;
    /**
     * Holds the condition items from the last updateCondItem rebuild. Their display text is
     * appended to the STK_NORMAL label and menu entries.
     */
    protected Map<TimeInForce, ViewStateItem> mCondViewItemMap;
    /**
     * Each flag is false while its map is being refilled and true afterwards. buildTTCondMap
     * returns early unless both are true, so the combined menu map exists only after both item
     * groups have arrived at least once.
     */
    protected boolean mIsTTDateReady = false;
    protected boolean mIsCondDateReady = false;


    public DaqTradeOrderStockQuoteOddView(Context context, AttributeSet attr)
    {
        super(context, attr);
    }

    public DaqTradeOrderStockQuoteOddView(Context context)
    {
        this(context, null);
    }

    /**
     * The view is passed in both listener roles. isSupportedOrderMode is true in this class.
     */
    @Override
    protected BaseOrderPresenter createOrderHelper()
    {
        return new StockOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    /**
     * The maps are allocated before the base registration runs. updateTtItem and updateCondItem
     * call clear() on them without a null check, so they must exist before any item group can be
     * delivered.
     */
    @Override
    public void registerReceivers()
    {
        mTTViewItemMap = new LinkedHashMap<>();
        mCondViewItemMap = new LinkedHashMap<>();
        super.registerReceivers();
    }

    @Override
    protected void initView()
    {
        // Inflates into this view itself, so every findViewById below resolves against that
        // layout.
        mInflater.inflate(AppResources.LayoutRes.layout_daq_trade_order_subview_stock_quote_odd, this);

        int backgroundColor = getBackgroundColor();
        // Zero means no override, and the layout's own background is kept.
        if (backgroundColor != 0) {
            setBackgroundColor(backgroundColor);
        }

        mBSGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_action_type_bs);
        mSelectSymbolControl = (TradeOrderSelectSymbolControlV2) findViewById(AppResources.IdRes.id_tradebar_symbolselect_control);

        mOTGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_tradebar_ordertypegroup);
        mTTGroupDock = findViewById(AppResources.IdRes.id_id_tradebar_tradetypegroup_dock);
        mTTGroup = (TextView) findViewById(AppResources.IdRes.id_id_tradebar_tradetypegroup_item);
        mTTIcon = findViewById(AppResources.IdRes.id_id_tradebar_tradetypegroup_icon);
        mQtySelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);
        mPriceSelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_priceselect_picker);
        mRequestPriceBtn = (TextView) findViewById(AppResources.IdRes.id_trade_order_request_price_btn);
        mTradeInfoDock = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_info_dock);
        mInfoMarkDT = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_mark_short_sell_dt);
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
        mTradeFivePriceKeyboard = (FlashPlaceWidget) findViewById(AppResources.IdRes.id_trade_order_five_price_keyboard_normal);
        mOddTradeFivePriceKeyboard = (FlashPlaceWidget) findViewById(AppResources.IdRes.id_trade_order_five_price_keyboard_odd);
        mTTSetGroupDock = (ViewGroup) findViewById(AppResources.IdRes.id_trade_stock_normal_tt_group);
        mTTOddGroupDock = (ViewGroup) findViewById(AppResources.IdRes.id_trade_stock_odd_tt_group);
        mOddTTGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_tradebar_odd_tt_group);


        // Must run before the listeners below: it inflates mTTSetOddGroup, which getExtraView
        // hands out, and wires its mode switch.
        initTTSetOddGroup();

        mBSGroup.setOnCheckedChangedListener(this);
        mOTGroup.setOnCheckedChangedListener(this);
        mTTGroupDock.setOnClickListener(this);


        // The form starts in regular mode, with the product-type dock shown and the odd radio dock
        // hidden.
        switchTTDock(false);
        // Maps the checked odd button to STK_QUOTE_ODD or STK_ODD. onTimeInForceChanged drops odd
        // types while mIsTTSet is true, so these buttons take effect only in odd mode.
        mOddTTGroup.setOnCheckedChangedListener(new DJRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged2(View view, int checkedId) {
                onTimeInForceChanged(getTTByBtnId(checkedId));
            }
        });


        // Picks made in the symbol control, in the search screen and through the receiver added in
        // refreshTradeSettings all end up in this view's onResultReceived.
        mSelectStockListener = this;
        mSelectSymbolControl.setEditControlFocusable(false);
        mSelectSymbolControl.setTradeType(com.garnebex.djcore.data.trade.ProductType.Stock);
        mSelectSymbolControl.setFontIndex(2);
        mSelectSymbolControl.addSelectSymbolControlCallback(mSelectStockListener);
        mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControlV2.OnEventListener() {
            @Override
            public void onSearchAnimationRequested(Object source) {
                // 強制 qty focus
                setIgnoreMatchCount2(true);
                openSymbolSearch(source);
            }
        });

        setupFivePriceKeyboards();


        mQtySelectPicker.setHintColor(AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChanged()
            {
                String qtyString = mQtySelectPicker.getCurrentValue();
                // The picker reports the string "-1" when it holds no value. That is stored as an
                // empty quantity, so the cost is not queried and showCostInfo shows the idle cost
                // state instead.
                if (qtyString.equals(String.valueOf(-1))) {
                    mCurrentQty = "";
                } else {
                    mCurrentQty = qtyString;
                }
                // Qty listeners are told only once a symbol has been chosen. Without a symbol a
                // quantity change has no order to affect.
                if (mSymbolData != null && mQtyChangeListener != null) {
                    mQtyChangeListener.onQtyChanged();
                }
                if (!DjHelper.isNullOrEmpty(mCurrentQty)) {
                    queryCost(true);
                } else {
                    showCostInfo();
                }
                // The presenter receives a QTY_CHANGE map after the cost call, so its view items
                // reflect the already stored mCurrentQty.
                onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
            }
        });
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener()
        {
            @Override
            public void onValueChanged()
            {
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();

                boolean priceChangeToSpecific = false;
                // The presenter derives the price type from the typed text. For example, a label
                // such as the up-limit text can resolve to a named type, while digits resolve to a
                // plain price.
                PriceType selectedType = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);
                // For STK_AFTER the type is forced to None, and the selection is re-applied even
                // when mPriceType is already None. For example, with mTT = STK_AFTER and
                // mPriceType = None, each edit still calls onPriceTypeSelected(None), which runs
                // queryCost(true).
                if (mTT == ProductType.STK_AFTER) {
                    selectedType = PriceType.None;
                    priceChangeToSpecific = true;
                }
                if (priceChangeToSpecific || selectedType != mPriceType) {
                    onPriceTypeSelected(selectedType);
                }

                logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, mCurrentPrice={}, mPriceType={}", mCurrentPrice, mPriceType);

                onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
            }
        });
        mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus)
            {
                // Records whether the qty field is being edited. The shared keyboard-closing
                // helpers consult this state when qty editing is disabled.
                mIsQtyPickerEdit = hasFocus;
                if (hasFocus) {
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY.getValue(), null);
                }
            }
        });
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus)
            {
                mIsPricePickerEdit = hasFocus;

                if (hasFocus) {
                    // Taking focus hides the price loading indicator, so a pending quote refresh
                    // does not show a spinner over what the user types.
                    setPriceLoading(false);
                }
                if (hasFocus) {
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE.getValue(), null);
                }
            }
        });

        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener()
        {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                // Both pickers open the same numeric keyboard. The picker's own edit text is
                // passed so the keyboard writes into it.
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener()
        {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });

        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener()
        {
            @Override
            public void onIncrease()
            {
                increaseQty();
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_INCREASE.getValue(), null);
            }
        });
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener()
        {
            @Override
            public void onDecrease()
            {
                decreaseQty();
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_DECREASE.getValue(), null);
            }
        });

        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener()
        {
            @Override
            public void onIncrease()
            {
                increasePrice();
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_INCREASE.getValue(), null);
            }
        });
        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener()
        {
            @Override
            public void onDecrease()
            {
                decreasePrice();
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_DECREASE.getValue(), null);
            }
        });

        // Both pickers share one event handler from the base class, so picker events are handled
        // the same way for qty and price.
        mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());

        bindRequestPriceClick();

        // A tap anywhere on the info dock opens the margin detail dialog for the current margin
        // info.
        mStockMarginInfoDetailHandler = new StockMarginInfoDialog(getContext());
        mTradeInfoDock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                refreshStockMarginDetail();
            }
        });
    }

    /**
     * Builds the regular/odd mode switch. It is inflated without a parent because getExtraView
     * hands it to the host to place.
     */
    protected void initTTSetOddGroup() {
        mTTSetOddGroup = (DJRadioGroup) mInflater.inflate(AppResources.LayoutRes.layout_stock_tt_set_odd_group_view, null);

        mTTSetOddGroup.setOnCheckedChangedListener(new DJRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged2(View view, int checkedId) {
                boolean isTTSetChanged = false;
                ProductType selectedTT = null;
                TimeInForce selectedCond = null;
                boolean isSelectedOddTT = false;

                // Odd mode takes the currently checked odd button and fixes the condition to ROD.
                if (checkedId == mTTOddBtnId) {
                    // Odd Mode
                    int oddID = mOddTTGroup.getCheckedRadioButtonId();
                    selectedTT = getTTByBtnId(oddID);
                    isSelectedOddTT = true;
                    selectedCond = TimeInForce.ROD;
                } else if (checkedId == mTTSetBtnId) {
                    // Set Mode
                    if (mTTGroup.getTag() != null) {
                        Pair2<ProductType, TimeInForce> pair2 = (Pair2<ProductType, TimeInForce>) (mTTGroup.getTag());
                        selectedTT = pair2.first;
                        selectedCond = pair2.second;
                    }
                    isSelectedOddTT = false;
                }

                // The mode flips when the previous mIsTTSet differs from the new regular/odd
                // state. For example, going from regular (true) to odd sets isTTSetChanged.
                if (mIsTTSet != !isSelectedOddTT) {
                    // changed
                    isTTSetChanged = true;
                }
                mIsTTSet = !isSelectedOddTT;

                // onTimeInForceChanged runs after mIsTTSet has been updated. It rejects any trade type that
                // does not match the current mode, so this order matters.
                if (ProductType.isPresent(selectedTT)) {
                    onTimeInForceChanged(selectedTT);
                }
                if (TimeInForce.isPresent(selectedCond)) {
                    setCondSelection(selectedCond);
                }

                // Runs after the type change, so it tests the new mTT and shows the fee dialog
                // only when an odd type is now active.
                showOddFeeConfirm();

                switchTTDock(isSelectedOddTT);
                switchOddKeyboard(isSelectedOddTT);
                refreshTradeInfoMarks();
                // The price is re-fetched only on a real mode flip. onTradeParamsChanged clears
                // mForceUpdateSetOddPrice while it applies a supplied price, so a flip during that
                // window does not replace that price.
                if (isTTSetChanged && mForceUpdateSetOddPrice) {
                    refreshOddPrice();
                }
                updateOddTTVisibility(mTTDatas, mSymbolInfo);

                // A DEFAULT clear-mode change is raised only when a symbol is loaded, so the
                // dependent views re-evaluate for the new mode.
                if (mSymbolData != null) {
                    clearModeChange(ClearMode.DEFAULT);
                }
            }
        });
    }

    /**
     * Both keyboards report price picks and trading changes back to this view. Only the normal one
     * is marked as continuous trading, and the odd one is bound to STK_ODD for its flash-place
     * action.
     */
    protected void setupFivePriceKeyboards()
    {
        mTradeFivePriceKeyboard.setKeyboardEventCallback(this);
        mTradeFivePriceKeyboard.setContinuousTrading(true);
        mTradeFivePriceKeyboard.setTradeInfo(com.garnebex.djcore.data.trade.ProductType.Stock);
        mTradeFivePriceKeyboard.setFlashPlaceButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                // Set before forwarding and cleared by the host's return event, which also
                // re-applies buffered params through restoreTradeParams.
                mIsFlashPlaceOpened = true;

                if (mSymbolID != null) {
                    forwardToViewHost(mAccountType, mTradeType, mSymbolID, new ViewEventListener() {
                        @Override
                        public void onEvent()
                        {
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

        mOddTradeFivePriceKeyboard.setKeyboardEventCallback(this);
        mOddTradeFivePriceKeyboard.setFlashPlaceTrade(com.garnebex.djcore.data.trade.ProductType.Stock, ProductType.STK_ODD);
        mOddTradeFivePriceKeyboard.setFlashPlaceButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v)
            {
                mIsFlashPlaceOpened = true;

                if (mSymbolID != null) {
                    forwardToViewHost(mAccountType, mTradeType, mSymbolID, new ViewEventListener() {
                        @Override
                        public void onEvent()
                        {
                            mIsFlashPlaceOpened = false;
                            restoreTradeParams();
                        }
                    });
                }
            }
        });
        mOddTradeFivePriceKeyboard.setFlashPlaceSettingButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLightingOrderSettingPage();
            }
        });


        // The odd keyboard starts hidden, matching the regular mode chosen in initView.
        switchOddKeyboard(false);
    }

    @Override
    protected void notifyFivePriceScrollReady() {
        // Binds the outer scroll view only once, when it is ready; mIsFivePriceSetScrollView
        // prevents repeats. bindFivePriceScrollParent below rebinds without that guard.
        if (mIsOutScrollViewReady && !mIsFivePriceSetScrollView) {
            if (mTradeFivePriceKeyboard != null) {
                mTradeFivePriceKeyboard.setCalculateFivePriceVisibleCountParent(mOuterScrollView);
            }
            if (mOddTradeFivePriceKeyboard != null) {
                mOddTradeFivePriceKeyboard.setCalculateFivePriceVisibleCountParent(mOuterScrollView);
            }
            mIsFivePriceSetScrollView = true;
        }
    }

    @Override
    protected void bindFivePriceScrollParent() {
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setCalculateFivePriceVisibleCountParent(mOuterScrollView);
        }
        if (mOddTradeFivePriceKeyboard != null) {
            mOddTradeFivePriceKeyboard.setCalculateFivePriceVisibleCountParent(mOuterScrollView);
        }
    }

    protected void increaseQty()
    {
        // Builds a snapshot of everything the presenter needs to step the quantity up: account,
        // current text, symbol detail, product type, lot size and qty limit. The presenter gets it
        // in the QTY_INCREASE map.
        OrderQtyInfo qtyInfo = new OrderQtyInfo();
        qtyInfo.tradeAccount = mSelectAccount;
        qtyInfo.viewQty = mCurrentQty;
        qtyInfo.symbolID = mSymbolID;
        qtyInfo.symbolInfo = (mSymbolInfo != null) ? mSymbolInfo.getDetail() : null;
        qtyInfo.tt = mTT;
        qtyInfo.lotSize = mLotSize;
        qtyInfo.qtyLimit = mQtyLimitItem;
        Map<TradeFieldId, Vector<Object>> changeParams = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
        addQtyParam(changeParams, qtyInfo);
        onChange(ChangeType.QTY_INCREASE, changeParams);
    }

    protected void decreaseQty()
    {
        // Same snapshot as increaseQty. Only the change type differs, so the presenter applies the
        // step downwards.
        OrderQtyInfo qtyInfo = new OrderQtyInfo();
        qtyInfo.tradeAccount = mSelectAccount;
        qtyInfo.viewQty = mCurrentQty;
        qtyInfo.symbolID = mSymbolID;
        qtyInfo.symbolInfo = (mSymbolInfo != null) ? mSymbolInfo.getDetail() : null;
        qtyInfo.tt = mTT;
        qtyInfo.lotSize = mLotSize;
        qtyInfo.qtyLimit = mQtyLimitItem;
        Map<TradeFieldId, Vector<Object>> changeParams = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
        addQtyParam(changeParams, qtyInfo);
        onChange(ChangeType.QTY_DECREASE, changeParams);
    }

    protected void increasePrice()
    {
        // The pair is ordered (up limit, down limit). Both are null until updateTradePriceItemView
        // has set them from a quote with price data.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.symbolInfo = mSymbolInfo;
        orderInfo.strPrice = mCurrentPrice;
        orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);
        Map<TradeFieldId, Vector<Object>> changeParams = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
        addPriceParam(changeParams, orderInfo);
        onChange(ChangeType.PRICE_INCREASE, changeParams);
    }

    protected void decreasePrice()
    {
        // Mirrors increasePrice with the decrease change type.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.symbolInfo = mSymbolInfo;
        orderInfo.strPrice = mCurrentPrice;
        orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);
        Map<TradeFieldId, Vector<Object>> changeParams = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
        addPriceParam(changeParams, orderInfo);
        onChange(ChangeType.PRICE_DECREASE, changeParams);
    }

    @Override
    protected int getBackgroundColor()
    {
        return ViewUtils.resolveColor(getContext(), AppResources.ColorRes.Black);
    }

    @Override
    protected void initTradeOrderSettings()
    {
        // The default selection comes after the base settings and the header helper exist. The
        // mode switch starts on regular, and the odd group preselects STK_QUOTE_ODD, so a switch
        // to odd mode has a checked button to read.
        super.initTradeOrderSettings();
        mSymbolSelectHandler = new StockOrderHeaderHelper(getContext(), this);
        mSymbolSelectHandler.refresh();

        checkTTGroupBtn(mTTSetOddGroup, ProductType.STK_NORMAL);
        selectOddTT(ProductType.STK_QUOTE_ODD);
    }

    @Override
    public void setIQuoteService(QuoteService service) {
        // Both keyboards get the same service. The null checks matter because onRelease sets the
        // keyboards to null.
        super.setIQuoteService(service);
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setQuoteService(service);
        }
        if (mOddTradeFivePriceKeyboard != null) {
            mOddTradeFivePriceKeyboard.setQuoteService(service);
        }
    }

    @Override
    public void setISymbolService(DataManager service) {
        super.setISymbolService(service);
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setSymbolService(service);
        }
        if (mOddTradeFivePriceKeyboard != null) {
            mOddTradeFivePriceKeyboard.setSymbolService(service);
        }
    }

    @Override
    protected void refreshTradeSettings() {
        if (mSelectSymbolControl != null) {
            // The receiver is created once and re-added on each refresh; clearTradeSettings
            // removes it again. Its result is reported with flag false, while search results use
            // true.
            if (mSymbolControlSelectStockListener == null) {
                mSymbolControlSelectStockListener = new ResultReceiver() {
                    @Override
                    public void onResultReceived(SymbolQuery data) {
                        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), false);
                        if (mSelectStockListener != null) {
                            mSelectStockListener.onResultReceived(data);
                        }
                    }
                };
            }
            mSelectSymbolControl.addSelectSymbolControlCallback(mSymbolControlSelectStockListener);
        }
        showOddFeeConfirm();

        // When restoreTradeParams returns true, the remaining symbol queries are skipped.
        if (restoreTradeParams()) {
            return;
        }

        if (mSymbolData != null) {
            if (AppConfig.mEnableTDateRef) {
                if (mSelectAccount != null) {
                    updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
                }
            }
            requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
            querySymbolInfo(false);
            queryTradeSymbolInfo(false);
            // cost
            if (mBSType == OrderSide.B) {
                if ((mTT == ProductType.STK_AFTER) &&
                        (mOT == AccountType.STK_CASH || mOT == AccountType.STK_MARGIN_LONG))
                {
                    queryCost(true);
                } else {
                    queryCost(false);
                }
            } else if (mBSType == OrderSide.S) {
                if (mTT == ProductType.STK_AFTER && mOT == AccountType.STK_MARGIN_SHORT)
                {
                    queryCost(true);
                } else {
                    queryCost(false);
                }
            }
        }
    }

    @Override
    protected void clearTradeSettings()
    {
        // Counterpart of refreshTradeSettings. It removes the symbol-control receiver and drops
        // any holding-to-order price, qty, account type and condition.
        if (mSelectSymbolControl != null) {
            mSelectSymbolControl.removeSelectSymbolControlCallback(mSymbolControlSelectStockListener);
        }
        SymbolQuery symbolData = mSymbolData;
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();
        clearHoldingToOrderCond();
    }

    @Override
    protected void onRelease() {
        // After the keyboards are set to null, methods that null-check them skip them.
        onInfoReset();

        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.hideKeyboard();
            mTradeFivePriceKeyboard = null;
        }
        if (mOddTradeFivePriceKeyboard != null) {
            mOddTradeFivePriceKeyboard.hideKeyboard();
            mOddTradeFivePriceKeyboard = null;
        }
    }

    @Override
    protected void onBSTypeChanged(OrderSide newBSType)
    {
        // Any side change requests a cost, because canRequestCost accepts different account types
        // for buy and sell.
        queryCost(true);
    }

    @Override
    public void onAccountChanged(boolean isSuccess, TradeAccount tradeAccount)
    {
        super.onAccountChanged(isSuccess, tradeAccount);
        // The day-trade button depends on the account, so it is re-evaluated with the new account
        // and the cached margin info.
        checkDayTradeButton(mTT, tradeAccount, mStockMarginInfo);
    }

    @Override
    public void onCheckedChanged2(View view, int checkedId)
    {
        if (view == mBSGroup) {
            onBSTabChanged(checkedId);
        } else if (view == mOTGroup) {
            onOrderTypeTabChanged( checkedId);
        }
    }

    @Override
    public void updateOrderTypeGroupView(AccountType ot) {
        super.updateOrderTypeGroupView(ot);
        updateDayTradeCheck();
    }

    @Override
    protected void onTimeInForceChanged(ProductType tt)
    {
        // Enforces the mode: in regular mode odd types are dropped, and in odd mode non-odd types
        // are dropped. For example, mIsTTSet true with STK_QUOTE_ODD returns at once, and mIsTTSet
        // false with STK_NORMAL also returns.
        if (mIsTTSet) {
            if (isOddLotType(tt)) {
                return;
            }
        } else {
            if (!isOddLotType(tt)) {
                return;
            }
        }

        super.onTimeInForceChanged(tt);

        // The trade date is refreshed only when the feature flag is on and both an account and a
        // symbol are present.
        if (AppConfig.mEnableTDateRef) {
            if (mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
            }
        }

        // The qty limit is requested with the incoming type, since limits differ per product type.
        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, tt);

        // cost
        queryCost(true);
        // day-trade button check
        checkDayTradeButton(tt, mSelectAccount, mStockMarginInfo);

    }

    @Override
    protected void checkDayTradeButton(ProductType tt, TradeAccount tradeAccount, StockMarginInfo stockMarginInfo) {
        // Visibility is decided as if for STK_NORMAL with day trading allowed, so only the account
        // decides it; odd types then hide the button. The enabled state uses the real type and the
        // symbol's canDayTrade flag. For example, a visible button for a symbol whose margin info
        // says canDayTrade false is shown but disabled.
        boolean canSymbolDayTrade = false;

        if (stockMarginInfo != null) {
            canSymbolDayTrade = stockMarginInfo.canDayTrade;
        }

        boolean showDayTrade = TradeDefaults.isShowSellDayTrade(OrderSide.S, ProductType.STK_NORMAL, tradeAccount, true);
        if (TradeUtil.isOddType(tt)) {
            showDayTrade = false;
        }
        logger.debug("TRACE_DAY_TRADE, checkDayTradeBtnState, stockMarginInfo={}, canSymbolDayTrade={}, showDayTrade={}", stockMarginInfo, canSymbolDayTrade, showDayTrade);
        setDayTradeVisible(showDayTrade);
        if (showDayTrade) {
            boolean dayTradeSupported = TradeDefaults.isShowSellDayTrade(OrderSide.S, tt, tradeAccount, canSymbolDayTrade);
            if (dayTradeSupported) {
                setDayTradeEnabled(true);
            } else {
                setDayTradeEnabled(false);
            }
        }

        // Runs whether or not the button is shown, so the day-trade check state follows the latest
        // visibility and enablement.
        updateDayTradeCheck();
    }

    @Override
    protected void setOrderType(AccountType ot)
    {
        // After the base switch, the cost is re-queried and the four side-dependent info marks go
        // to the presenter with the OT_CHANGE map.
        super.setOrderType(ot);
        // cost
        queryCost(true);
        Map<TradeFieldId, Vector<Object>> changeParams = mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);
        addInfoParams(changeParams, true,
                TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC,
                TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC,
                TradeInfoType.TRADE_INFO_MARK_DT,
                TradeInfoType.TRADE_INFO_MARGES_DESC
        );
        onChange(ChangeType.OT_CHANGE, changeParams);
    }

    @Override
    protected void notifyOrderSide(OrderSide bsType)
    {
        // Sends the same four info marks as setOrderType, under BS_CHANGE.
        super.notifyOrderSide(bsType);
        Map<TradeFieldId, Vector<Object>> changeParams = mPresenter.buildViewItemMap(ChangeType.BS_CHANGE);
        addInfoParams(changeParams, true,
                TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC,
                TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC,
                TradeInfoType.TRADE_INFO_MARK_DT,
                TradeInfoType.TRADE_INFO_MARGES_DESC
        );
        onChange(ChangeType.BS_CHANGE, changeParams);
    }

    @Override
    protected void onPriceTypeSelected(PriceType selectedType)
    {
        // None stores the type and asks for a cost. LIMIT stores it and sets mIsPriceUpdate, so
        // the next updateTradePriceItemView enters its price-update block. Other types ask for a
        // cost only when they differ from the current one.
        super.onPriceTypeSelected(selectedType);
        if (selectedType != null) {
            if (selectedType == PriceType.None) {
                mPriceType = selectedType;
                queryCost(true);
            } else if (selectedType == PriceType.LIMIT) {
                mPriceType = selectedType;
                mIsPriceUpdate = true;
            } else {
                if (mPriceType != selectedType) {
                    mPriceType = selectedType;
                    queryCost(true);
                }
            }
        } else {
            // A null selection clears the type, except under STK_AFTER where it becomes None. The
            // cost area then shows its idle state.
            if (mTT == ProductType.STK_AFTER) {
                mPriceType = PriceType.None;
            } else {
                mPriceType = selectedType;
            }
            mIsPriceUpdate = false;
            showCostInfo();
        }
    }

    protected void setCondSelection(TimeInForce cond) {
        // Only stores the condition. The label and menu are updated by selectTTWithCond, which
        // calls this.
        if (mCond != cond) {
            mCond = cond;
        }
    }

    @Override
    public ExtraInfo getExtraInfo(ExtraInfo.ExtraType type)
    {
        // For the margin-info type the base result is replaced by one that carries
        // mStockMarginInfo, which can be null when no margin reply has arrived. All other types
        // return the base result unchanged.
        ExtraInfo extraInfo = super.getExtraInfo(type);
        switch (type) {
            case EXTRA_TYPE_STOCK_MARGIN_INFO:
                extraInfo = new ExtraInfo();
                extraInfo.mType = type;
                extraInfo.mTypeObjs = new Vector<>();
                extraInfo.mTypeObjs.add(mStockMarginInfo);
                break;
            default:
                break;
        }
        return extraInfo;
    }

    @Override
    public View getExtraView() {
        // Returns the regular/odd switch built in initTTSetOddGroup, so the host can place it
        // outside this layout.
        return mTTSetOddGroup;
    }

    @Override
    public String getCurrentQty()
    {
        return mCurrentQty;
    }

    @Override
    public String getCurrentPrice()
    {
        return mCurrentPrice;
    }

    @Override
    public void setCurrentPrice(String selectedPrice)
    {
        // The price is written to the picker, and price updating is then turned off.
        // updateTradePriceItemView writes quote prices only while getIsUpdatePrice is true, so an
        // explicit price is not overwritten by later quotes.
        mPriceSelectPicker.setCurrentValue(selectedPrice);
        setIsUpdatePrice(false);
    }

    @Override
    public void onPriceReset()
    {
        setPriceLoading(false);
        // Hides the spinner and shows the picker's unit without a value, leaving an empty price
        // field.
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public void setCurrentQty(String selectedQty)
    {
        mQtySelectPicker.setCurrentValue(selectedQty);
    }

    @Override
    public void setPriceLoading(boolean visible)
    {
        mPriceSelectPicker.setProgressVisible(visible);
    }

    public void refreshOddPrice() {
        // Re-fetches the price with flag false. Used after a regular/odd mode flip, when the other
        // session's price applies.
        refreshPrice(false);
    }

    @Override
    public void updateSettleInfo(String symbolString, String securityType, SettleState settleState)
    {
        mSelectSymbolControl.setSymbolText(symbolString, securityType);
    }

    public void setSettleState(SettleState settleState) {
        mSelectSymbolControl.setSettleState(settleState);
    }

    @Override
    public void setTabStyle(int id, int position)
    {
        // An id of 0 leaves the settle index unchanged.
        if (id != 0) {
            mSelectSymbolControl.setSettleIndex(id);
        }
    }

    @Override
    public void onQtyReset()
    {
        // The price is queried for the current symbol before onInfoReset clears the symbol data.
        if (mSymbolData != null) {
            queryPriceBySymbol(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        onInfoReset();
        mSelectSymbolControl.refreshEditText();
    }

    public void setTradeSettingsFlags(boolean disablePriceEdit, boolean disableQtyEdit, boolean canShowFivePriceButton) {
        // All three flags go to the qty picker. When the first flag is false, an open qty keyboard
        // is closed.
        mQtySelectPicker.setActiveMode(disablePriceEdit, disableQtyEdit, canShowFivePriceButton);
        if (!disablePriceEdit) {
            closeKeyboardIfQtyEditing();
        }
    }

    @Override
    protected void onInfoReset()
    {
        // A cost request exists only for a chosen symbol, so the cancel runs only then.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            cancelCost();
        }

        clearSymbolData();

        clearStockMarginInfo();
        // All per-symbol caches are dropped, and the cost and symbol-info dirty flags are raised
        // so the next queries refetch. The last two calls then recompute the day-trade button and
        // odd buttons without margin or symbol info.
        mTDate = null;
        mOrderObj = null;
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
        isCostDirty = true;
        mIsLotSizeUpdate = false;
        isSymbolInfoDataDirty = true;
        checkDayTradeButton(mTT, mSelectAccount, mStockMarginInfo);
        updateOddTTVisibility(mTTDatas, mSymbolInfo);
    }

    @Override
    public boolean isValidInput(String price) {
        // Accepts numeric text or exactly one of the three localized labels. For example, "12.5"
        // and the up-limit label text pass, while an arbitrary word fails; onTradeParamsChanged
        // uses this to decide whether a supplied price is kept.
        return TradeUtil.isNumeric(price) ||
               price.equals(getContext().getResources().getString(AppResources.StringRes.string_uplimit_price)) ||
               price.equals(getContext().getResources().getString(AppResources.StringRes.string_downlimit_price)) ||
               price.equals(getContext().getResources().getString(AppResources.StringRes.string_pre_price))
               ;
    }

    public void refreshCalcStockProgress(boolean isShow) {
        // Shows or removes the spinner next to the cost value. GONE releases its layout space.
        logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", isShow);
        if (isShow) {
            mInfoCalcStockProgress.setVisibility(View.VISIBLE);
        } else {
            mInfoCalcStockProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setCostText(String value)
    {
        mInfoCalcStockValueView.setText(value);
    }

    @Override
    public void setUnitInfo(String label, String unit) {
        logger.debug("refreshInfoTradeUnitValue, value={}", label);
        // The lot size label and its unit are shown in separate text views.
        mInfoTradeUnitView.setText(label);
        mInfoTradeUnitStringView.setText(unit);
    }

    @Override
    public void setPriceEnabled(boolean visible) {
        // The value is reset with the new active state. Disabling also closes the numeric keyboard
        // if it is editing the price.
        mPriceSelectPicker.setActiveModeAndReset(visible, true);
        if (!visible) {
            closeKeyboardIfPriceEditing();
        }
    }

    @Override
    public void setPriceHint(String hintString) {
        mPriceSelectPicker.setHintText(hintString);
    }

    @Override
    public void onHintReset() {
        // Odd mode uses the plain hint colour. The after-session colour applies only when a symbol
        // is chosen and mTT is STK_AFTER.
        int colorID = AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
        if (DjHelper.isNullOrEmpty(mSymbolID)) {
            colorID = AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
        } else {
            if (mTT == ProductType.STK_AFTER) {
                colorID = AppResources.ColorRes.text_color_tradebar_stock_subview_tt_after_price;
            } else {
                colorID = AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
            }
        }
        mPriceSelectPicker.setHintColor(colorID);
    }

    @Override
    public void setQtyEnabled(boolean disablePriceEdit, boolean isNeedReset)
    {
        // Qty counterpart of setPriceEnabled. The caller decides whether the current value is
        // reset.
        mQtySelectPicker.setActiveModeAndReset(disablePriceEdit, isNeedReset);
        if (!disablePriceEdit) {
            // when not enabled
            closeKeyboardIfQtyEditing();
        }
    }

    @Override
    public void setUnitVisible(boolean hasUnit)
    {
        // FORCE_DISABLE_QTY_UNIT takes precedence over the requested unit state.
        if (FORCE_DISABLE_QTY_UNIT) {
            mQtySelectPicker.setHasUnit(false);
        } else {
            mQtySelectPicker.setHasUnit(hasUnit);
        }
    }

    @Override
    public void setUnitHint(String unitText)
    {
        logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", unitText);
        mQtySelectPicker.setUnitText(unitText);
    }

    @Override
    public void setQtyHint(String hintString) {
        mQtySelectPicker.setHintText(hintString);
    }

    @Override
    public void setQtyVisibility(boolean visibleState, boolean disableValue)
    {
        // Delegates to the picker. The second argument controls whether the value is disabled
        // along with the visibility change.
        mQtySelectPicker.setUnitAndValueVisibility(visibleState, disableValue);
    }

    @Override
    public void refreshQtyState(boolean disable)
    {
        // true delegates to updateQtyState. false handles STK_NORMAL and STK_AFTER, odd types, and
        // leaves any other type unchanged.
        if (disable) {
            updateQtyState();
        } else {
            // For regular types with a symbol, the generic qty hint is shown and the non-lot state
            // is applied. Without a symbol, only the type-specific hints are set.
            if (mTT == ProductType.STK_NORMAL || mTT == ProductType.STK_AFTER) {
                if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                    setQtyHint(getContext().getResources().getString(AppResources.StringRes.string_hint_select_qty));
                    updateNonLotState();
                } else {
                    updateHintState(mTradeType, mTT);
                }
            } else if (isOddLotType(mTT)) {
                // In odd mode with a symbol, the odd unit text is shown. An empty quantity keeps
                // its value and a filled one is reset, and this happens only in the NORMAL view
                // state.
                if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                    setUnitVisible(true);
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
                    updateHintState(mTradeType, mTT);
                }
            }
        }
    }

    protected void openSymbolSearch(Object callingSource) {
        // Passes the current list id so the search opens in that list; it is empty when no symbol
        // is loaded.
        String listId = "";
        if (mSymbolData != null) {
            listId = mSymbolData.listID;
        }

        SearchParams searchParams = new SearchParams();
        searchParams.mIsSymbolTradeStockEmg = TradeViewHelper.isAllStockEnabled();
        searchParams.mUseObj = new ResultReceiver() {
            @Override
            public void onResultReceived(SymbolQuery data) {
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), true);
                if (mSelectStockListener != null) {
                    mSelectStockListener.onResultReceived(data);
                }
            }
        };
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        // The search is dispatched only when exactly one receiver is registered under that key.
        // With none or several, the tap does nothing.
        if (receivers.size() == 1) {
            TradeDataHandler handler = (TradeDataHandler) receivers.get(0);
            handler.handleResultWithSource(this, com.garnebex.djcore.data.trade.ProductType.Stock, this, searchParams, callingSource, listId);
        }
    }

    @Override
    protected void clearSymbolData2()
    {
        // Clearing the symbol takes the same path as the clear button, including dropping buffered
        // params.
        onClearButtonClicked();
    }

    @Override
    protected boolean cancelCost()
    {
        // The spinner is hidden before the base cancels, so no spinner stays up for a cancelled
        // request.
        refreshCalcStockProgress(false);
        return super.cancelCost();
    }

    @Override
    protected boolean canRequestCost()
    {
        logger.debug("costTrace, queryCost, canRequestCost, isCostDirty={}, mSelectAccount={}, mSymbolID={}, mCurrentQty={}, mCurrentPrice={}, mBSType={}, mOT={}", isCostDirty, mSelectAccount, mSymbolID, mCurrentQty, mCurrentPrice, mBSType, mOT);
        // A cost is requested only when the cached cost is dirty, an account is selected, the
        // symbol is valid for ordering and the quantity is a whole number. onCostReady clears the
        // dirty flag, so a repeat request waits for a new change.
        if (isCostDirty && (mSelectAccount != null) && isSymbolValidForOrder(mSymbolData)) {
            if (TradeUtil.isInteger(mCurrentQty)) {
                // Safe to parse here only because isInteger was checked first; a decimal quantity
                // asks for no cost.
                int qty = Integer.parseInt(mCurrentQty);
                // STK_AFTER accepts any price. LIMIT and None need numeric text, and the named
                // types need non-numeric text. For example, LIMIT with "25.5" is valid, and
                // UPLIMIT with "25.5" is not.
                boolean isValidPrice = (mTT == ProductType.STK_AFTER || ((mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) && TradeUtil.isNumeric(mCurrentPrice)) || (!TradeUtil.isNumeric(mCurrentPrice) && (mPriceType == PriceType.UPLIMIT || mPriceType == PriceType.DOWNLIMIT || mPriceType == PriceType.REFPRICE || mPriceType == PriceType.MARKET)));
                if (isValidPrice) {
                    // The quantity must be non-zero. A buy must be on STK_CASH or STK_MARGIN_LONG,
                    // and a sell on STK_MARGIN_SHORT. For example, B, "1000", STK_CASH returns
                    // true, and S on STK_CASH returns false.
                    if ((mBSType == OrderSide.B) && (qty != 0) && (mOT == AccountType.STK_CASH || mOT == AccountType.STK_MARGIN_LONG)) {
                        // cost stock
                        logger.debug("costTrace, queryCost, canRequestCost, TRUE");
                        return true;
                    } else if ((mBSType == OrderSide.S) && (qty != 0) && (mOT == AccountType.STK_MARGIN_SHORT)) {
                        // cost stock
                        logger.debug("costTrace, queryCost, canRequestCost, TRUE");
                        return true;
                    }
                }
            }
        }
        logger.debug("costTrace, queryCost, canRequestCost, FALSE");
        return false;
    }

    @Override
    protected ProductType getRequestCostTT() {
        // This and the next two getters give the cost request the current product type, account
        // type and quantity text. The cost therefore reflects the form at the time of the query.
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
    protected void setCostLoading(boolean isLoading)
    {
        // Maps the base class's loading state onto the cost spinner.
        if (isLoading) {
            refreshCalcStockProgress(true);
        } else {
            refreshCalcStockProgress(false);
        }
    }

    @Override
    public void setSymbolData(SymbolQuery symbolData)
    {
        // Only a different SymbolQuery object triggers the full reset and the queries. The same
        // object skips straight to onProductTypeChanged.
        if (symbolData != mSymbolData) {
            SymbolQuery oldSymbol = mSymbolData;
            if (isSymbolChanged(oldSymbol, symbolData)) {
                // The price query runs with the old id while mSymbolData still holds the old
                // symbol.
                queryPriceBySymbol(oldSymbol.symbolBaseInfo.getSymbolId());
            }
            // The reset must come before super.setSymbolData, because it clears the symbol data it
            // would otherwise wipe after the new symbol is stored.
            onInfoReset();
            super.setSymbolData(symbolData);
            mOrderHelper.setSymbolInfo(new TradeSymbolInfo(mSymbolID));
            mSymbolSelectHandler.setSymbolData(symbolData);
            mSymbolSelectHandler.updateView();
            // exchange
            Exchange exchange = SymbolId.parseExchange(mSymbolID, false);
            // The exchange id is 0 when the symbol id does not parse to an exchange.
            mExchID = (exchange != null) ? exchange.getId() : 0;
            if (AppConfig.mEnableTDateRef) {
                if (mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
                    updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
                }
            }
            querySymbolInfo(true);
            queryTradeSymbolInfo(true);
            queryPrice(true);
            resetQtyToDefault();
            queryCost(true);
            dispatchEvent(EventType.CHANGE_PRODUCT);
            // A positive default lot size is shown at once. onTradeIdReady may replace it when the
            // lot size reply arrives.
            if (isSymbolValidForOrder(mSymbolData)) {
                getDefaultLotSize();
                if (TradeUtil.isPositiveNumber(mLotSize)) {
                    Pair2 pair = TradeHelper.getStockKey(null, mSymbolData.symbolBaseInfo);
                    String unit = "";

                    if (pair != null) {
                        unit = TradeViewHelper.getUnitLabel(getContext(), ((Integer) pair.first).intValue(), ((Integer) pair.second).intValue());
                    }
                    setUnitInfo(mLotSize, unit);
                }
            }
        }
        onProductTypeChanged(mTT);

    }

    protected boolean isOddTTSelectable(ProductType tt) {
        // Returns true for any odd type when either odd button is enabled, not only the button for
        // that type. For example, STK_ODD returns true when only the quote-odd button is enabled.
        if (isOddLotType(tt)) {
            // check quote odd
            View quoteOddBtn = findOddTTButton(ProductType.STK_QUOTE_ODD);
            View oddBtn = findOddTTButton(ProductType.STK_ODD);
            if (quoteOddBtn != null && quoteOddBtn.isEnabled()) {
                return true;
            } else if (oddBtn != null && oddBtn.isEnabled()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void onTradeParamsChanged(TradeAccount tradeAccount, TradeParams data)
    {
        // While hidden, only the latest params and account are kept, and later calls overwrite
        // earlier ones. onClearButtonClicked discards them.
        if (!mIsVisible) {
            mBufferHoldingToOrderData = data;
            mBufferHoldingToOrderAccount = tradeAccount;
            return;
        }
        super.onTradeParamsChanged(tradeAccount, data);
        logger.debug("TRACE_QTY, onHoldingToOrder, qty={}", data.mQty);
        // Params without a symbol apply only side, type, condition and account type through
        // applyHoldingOrder. They clear the form first when mForceClearOrderUI is set.
        if (data != null && (data.mSymbolData == null || data.mSymbolData.symbolBaseInfo == null)) {
            if (data.mForceClearOrderUI) {
                onClearButtonClicked();
            }
            applyHoldingOrder(data);
            return;
        }

        // clear old data
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();
        clearHoldingToOrderCond();

        // A valid price (numeric or a known label) is kept and live quote updates are turned off.
        // Anything else, including an empty string, turns them on.
        boolean isPriceUpdate = true;
        if (isValidInput(data.mPrice)) {
            isPriceUpdate = false;
            setIsUpdatePrice(false);
        } else {
            isPriceUpdate = true;
            setIsUpdatePrice(true);
        }

        // The list id is copied onto the symbol before it is stored, so a later search opens in
        // that list.
        if (!DjHelper.isNullOrEmpty(data.mListID) && data.mSymbolData != null) {
            data.mSymbolData.listID = data.mListID;
        }
        setSymbolData(data.mSymbolData);
        // Numeric text is applied as price type None. A label is parsed into its price type, for
        // example the up-limit label into its named type.
        if (!isPriceUpdate) {
            setHoldingToOrderPrice(data.mPrice);
            mForceUpdateSetOddPrice = false;
            if (TradeUtil.isNumeric(data.mPrice)) {
                updatePriceFields(PriceType.None, data.mPrice);
            } else {
                mPriceType = TradeViewHelper.parsePriceType(data.mPrice);
                updatePriceFields(mPriceType, data.mPrice);
            }

        } else {
            setHoldingToOrderPrice("");
        }

        if (isBuyOrSellAction(data.mBS)) {
            updateBSView(data.mBS);
        } else if (data.mBS == OrderSide.None) {
            mBSGroup.clearCheck();
        }

        // Regular types are selected through their view item, and odd types through the odd radio
        // group. The mode switch is then checked to match.
        if (ProductType.isPresent(data.mTT) || isOddTTSelectable(data.mTT)) {
            if (!isOddLotType(data.mTT)) {
                ViewStateItem item = findItemByValue(mTTDatas, data.mTT);
                if (item != null) {
                    updateTTSelection(item);
                }
            } else {
                selectOddTT(data.mTT);
            }
            checkTTGroupBtn(mTTSetOddGroup, data.mTT);
        }

        // A missing type or condition falls back to the current one, so supplying only a condition
        // keeps the current product type.
        if (ProductType.isPresent(data.mTT) || TimeInForce.isPresent(data.mCond)) {
            if (TimeInForce.isPresent(data.mCond)) {
                setHoldingToOrderCond(data.mCond);
            }
            selectTTWithCond(ProductType.isPresent(data.mTT) ? data.mTT : mTT,
                             TimeInForce.isPresent(data.mCond) ? data.mCond : mCond);
        } else {
            clearHoldingToOrderCond();
        }

        if (AccountType.isPresent(data.mOT)) {
            setHoldingToOrderOT(data.mOT);
            if (findOTButton(mOTGroup, data.mOT) != null) {
                // Day trade has no account-type button of its own to select, so it checks the
                // day-trade tab instead.
                if (data.mOT == AccountType.STK_DAYTRADE) {
                    setDayTradeTabChecked(true);
                } else {
                    selectOT(data.mOT);
                }
            }
        }

        // qty
        if (!DjHelper.isNullOrEmpty(data.mQty)) {
            setHoldingToOrderQty(data.mQty);
            setCurrentQty(data.mQty);
        } else {
            resetQtyToDefault();
        }
        // price
        if (!isValidInput(data.mPrice)) {
            refreshPrice(true);
        }

        // Re-enables price refreshes on mode flips, which were held off while the supplied price
        // was applied.
        mForceUpdateSetOddPrice = true;

        refreshViewStateByAccount();

    }

    protected void applyHoldingOrder(TradeParams data) {

        // Unlike onTradeParamsChanged, OrderSide.None does not clear the side selection here, and
        // isOddTTSelectable is not consulted.
        if (isBuyOrSellAction(data.mBS)) {
            updateBSView(data.mBS);
        }

        if (ProductType.isPresent(data.mTT)) {
            if (!isOddLotType(data.mTT)) {
                ViewStateItem item = findItemByValue(mTTDatas, data.mTT);
                if (item != null) {
                    updateTTSelection(item);
                }
            } else {
                selectOddTT(data.mTT);
            }
            checkTTGroupBtn(mTTSetOddGroup, data.mTT);
        }

        if (ProductType.isPresent(data.mTT) || TimeInForce.isPresent(data.mCond)) {
            if (TimeInForce.isPresent(data.mCond)) {
                setHoldingToOrderCond(data.mCond);
            }
            selectTTWithCond(ProductType.isPresent(data.mTT) ? data.mTT : mTT, TimeInForce.isPresent(data.mCond) ? data.mCond : mCond);
        } else {
            clearHoldingToOrderCond();
        }

        if (AccountType.isPresent(data.mOT)) {
            setHoldingToOrderOT(data.mOT);
            if (findOTButton(mOTGroup, data.mOT) != null) {
                if (data.mOT == AccountType.STK_DAYTRADE) {
                    setDayTradeTabChecked(true);
                } else {
                    selectOT(data.mOT);
                }
            }
        }

    }

    private View findOTButton(DJRadioGroup radioGroup, AccountType ot) {
        // Returns the first child whose tag is the same AccountType, or null. Every child's tag
        // must be an AccountType or null for the cast to succeed.
        View btn = null;
        if (radioGroup != null) {
            View tmp;
            AccountType tag;
            for (int i = 0; i < radioGroup.getChildCount(); i++) {
                tmp = radioGroup.getChildAt(i);
                if (tmp != null) {
                    tmp = radioGroup.getChildAt(i);
                    tag = (AccountType)tmp.getTag();
                    if (tag == ot) {
                        btn = tmp;
                        break;
                    }
                }
            }
        }
        return btn;
    }

    @Override
    public void setViewStateDisable() {
        // Locks the symbol control, keyboards and pickers and resets both five-price keyboards, so
        // a disabled form shows no stale quote.
        super.setViewStateDisable();
        mSelectSymbolControl.setEnabled(false);
        setTradeSettingsFlags(false, true, false);
        mTradeFivePriceKeyboard.reset();
        mOddTradeFivePriceKeyboard.reset();
        setQtyPickerFlags(false, false, false);
        handleBuySellEvent(false, mBSType);
    }

    @Override
    public void setViewStateNormal() {
        super.setViewStateNormal();
        mSelectSymbolControl.setEnabled(true);

        // Price entry is enabled only with a symbol and outside STK_AFTER. The after-session price
        // is not user-editable.
        if (mSymbolData != null && mTT != ProductType.STK_AFTER) {
            setPriceEnabled(true);
        } else {
            setPriceEnabled(false);
        }

        if (mSymbolSelectHandler != null) {
            mSymbolSelectHandler.updateView();
        }
        // Only the keyboard currently shown gets the last price, so the hidden one is not
        // refreshed needlessly.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            if (mTradeFivePriceKeyboard.getVisibility() == View.VISIBLE) {
                mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
            }
            if (mOddTradeFivePriceKeyboard.getVisibility() == View.VISIBLE) {
                mOddTradeFivePriceKeyboard.setLastPrice(mSymbolID);
            }
        }
        queryCost(false);
        clearModeChange(ClearMode.DEFAULT);
    }

    @Override
    public void onPriceSelected(FivePriceInfo info)
    {
        // A tapped row's type and price go to the presenter as a pair. The presenter decides how
        // the pickers change.
        if (info == null) {
            return;
        }
        Map<TradeFieldId, Vector<Object>> changeParams = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
        addPriceParam(changeParams, new Pair2<>(info.getPriceType(), info.getPrice()));
        onChange(ChangeType.PRICE_BUTTON_CLICK, changeParams);
    }

    @Override
    public void onTradingChanged(boolean isContinuousTrading)
    {
        // Only a switch into continuous trading scrolls. The scroll is posted so it runs after the
        // pending layout has made the keyboard's new height known.
        if (!isContinuousTrading) {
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
    public void onClick(View v)
    {
        // Only the product-type dock is handled here; the other clickable views have their own
        // listeners.
        if (v == mTTGroupDock) {
            showTTCondPopup();
        }
    }

    @Override
    protected void onClearButtonClicked()
    {
        // Besides the info reset, buffered params are dropped, so a later show does not re-apply
        // them through restoreTradeParams.
        if (mSymbolData != null) {
            queryPriceBySymbol(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        onInfoReset();
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();
        clearHoldingToOrderCond();
        mBufferHoldingToOrderData = null;
        mBufferHoldingToOrderAccount = null;
        super.onClearButtonClicked();
    }

    @Override
    protected void onTradeRequestData(ViewResult data)
    {
        // Replies that arrive while hidden or empty are ignored before the base sees them. Each
        // branch below also checks the payload type before casting, and errors are only logged.
        if (!mIsVisible || data == null) {
            return;
        }
        logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}", data.mKind, data.mTypeObj);
        super.onTradeRequestData(data);

        switch (data.mKind) {
            case TYPE_STOCK_MARGIN_INFO:
                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof MarginInfoResult) {
                        onStockMarginReady((MarginInfoResult) data.mTypeObj);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            case TYPE_COST_STOCK:
                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof StrResult) {
                        onCostReady((StrResult) data.mTypeObj);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            case TYPE_SYMBOL_INFO:
                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof Pair2<?, ?>) {
                        Pair2 p = (Pair2) data.mTypeObj;
                        onSymbolInfoReady((String) p.first, (TradeSymbolInfo) p.second);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    if (!mIsVisible) {
                        break;
                    }
                    // On a symbol-info error whose payload is the current symbol id, the unit hint
                    // is shown instead of the missing lot info.
                    if (data.mTypeObj != null && data.mTypeObj instanceof String) {
                        String symbolID = (String) data.mTypeObj;
                        if (!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(symbolID)) {
                            showUnitHint();
                        }
                    }
                }
                break;
            case TYPE_TRADE_ID:
                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof PairLotSizeResult) {
                        onTradeIdReady((PairLotSizeResult) data.mTypeObj);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            case TYPE_TRADE_PRICE:
                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof Pair2<?, ?>) {
                        Pair2 p = (Pair2) data.mTypeObj;
                        onTradePriceReady((String) p.first, (QuoteFields) p.second);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            case TYPE_QTY_LIMIT:
                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof QtyItem) {
                        onQtyLimitReceived((QtyItem) data.mTypeObj);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            default:
                break;
        }
    }

    private void onCostReady(StrResult result) {
        // Clears the dirty flag, so canRequestCost refuses further requests until something marks
        // the cost dirty again.
        if (result != null) {
            setCostText(result.strResult);
            refreshCalcStockProgress(false);
            isCostDirty = false;
        }
    }

    private void onSymbolInfoReady(String symbolID, TradeSymbolInfo symbolInfo) {
        // Replies for any symbol other than the current one are dropped, since a symbol change can
        // happen while a query is in flight.
        if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolID)) {
            mSymbolInfo = symbolInfo;
            mOrderHelper.setSymbolInfo(symbolInfo);
            mSymbolID = symbolInfo.getSymbolId();
            mSymbolData.symbolBaseInfo = symbolInfo;
            mSymbolSelectHandler.setSymbolData(mSymbolData);
            mSymbolSelectHandler.updateView();
            // The qty limit is re-requested now that symbol details exist, and the price query
            // runs with flag false.
            requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);
            logger.debug("onSymbolInfoReady " + symbolInfo.getSymbolId() + ", sp =" + symbolInfo.getSp());
            isSymbolInfoDataDirty = false;
            clearModeChange(ClearMode.DEFAULT);
            updateOddTTVisibility(mTTDatas, symbolInfo);
            queryPrice(false);
        }
    }

    private void onTradeIdReady(PairLotSizeResult data) {
        // The reply must match the current symbol through symbolID1 and needs mSymbolInfo to
        // compute the lot size. A missing mSymbolData at this point would fail on the dereference.
        if (!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolInfo != null && data != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(data.symbolID1)) {
            mTradeIDResult = data;

            refreshQtyState(false);
            String lotSize = getLotSizeString(mIsLotSizeUpdate, mSymbolInfo, data);

            // Only a positive lot size is stored, marked as updated and shown with its unit.
            if (TradeUtil.isPositiveNumber(lotSize)) {
                mIsLotSizeUpdate = true;
                mLotSize = lotSize;
                Pair2 pair = TradeHelper.getStockKey(data, mSymbolData.symbolBaseInfo);
                String unit = "";

                if (pair != null) {
                    unit = TradeViewHelper.getUnitLabel(getContext(), ((Integer) pair.first).intValue(), ((Integer) pair.second).intValue());
                }
                setUnitInfo(lotSize, unit);
            }
            // Trade-id and margin replies can arrive in either order. Whichever comes second
            // clears isTSInfoDirty, as onStockMarginReady does too.
            if (mTradeIDResult != null && mStockMarginInfo != null) {
                isTSInfoDirty = false;
            }
        }
    }

    private void onTradePriceReady(String symbolID, QuoteFields data) {
        // Symbol ids are compared ignoring case here, unlike the exact comparisons in the other
        // ready handlers.
        if (!DjHelper.isNullOrEmpty(symbolID) && symbolID.equalsIgnoreCase(mSymbolID)) {
            if (data != null) {
                mTradePriceItem = data;
                updateTradePriceItemView();
                queryCost(false);
            }
        }
    }

    @Override
    protected void clearPriceState() {
        // The type-dependent price state is reapplied before the base clears the price.
        onProductTypeChanged(mTT);
        super.clearPriceState();
    }

    protected void updateTradePriceItemView() {
        // Runs only while visible and with a cached quote. An unready quote returns early without
        // clearing the loading state or the dirty flag.
        if (mIsVisible && mTradePriceItem != null) {
            logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}", mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);
            if (!mTradePriceItem.mIsReady) {
                return;
            }
            if ( hasPriceData(mTradePriceItem) ) {
                // In odd mode the limits come from the odd quote fields. Otherwise they come from
                // the regular ones.
                mUplimit = TradeUtil.getUpLimitOrOdd(mTradePriceItem, isOddLotType(mTT));
                mDownLimit = TradeUtil.getDownLimitOrOdd(mTradePriceItem, isOddLotType(mTT));
            }
            setSettleState(TradeUtil.getSettleOrOdd(mTradePriceItem, isOddLotType(mTT)));
            if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                // A trading state of -1 resets the price instead of writing a quote price.
                if ((mSymbolInfo != null) && (mSymbolInfo.getTradingState() == -1)) {
                    onPriceReset();
                    onProductTypeChanged(mTT);
                } else {
                    String priceString = null;
                    if (hasPriceData(mTradePriceItem) ) {
                        priceString = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);
                        // After the limit button, the price comes from a fixed quote field in odd
                        // mode, or from the account's limit price text otherwise. A blank value
                        // keeps the price chosen just before, and the flag is consumed either way.
                        if (mIsLimitButtonClicked) {
                            if (isOddLotType(mTT)) {
                                String tmpPrice = mTradePriceItem.getFieldValue(30022);
                                logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", 30022, tmpPrice, priceString);
                                if (!QuoteFormatUtil.isBlankValue(tmpPrice)) {
                                    priceString = tmpPrice;
                                }
                            } else {
                                String tmpPrice = TradeUtil.getLimitPriceText(mSelectAccount, mTradePriceItem);
                                if (!QuoteFormatUtil.isBlankValue(tmpPrice)) {
                                    priceString = tmpPrice;
                                }
                            }
                            mIsLimitButtonClicked = false;

                        }
                    }
                    // A non-blank price is written only while quote updates are on and outside
                    // STK_AFTER. A blank price reapplies the product-type price state instead.
                    if (priceString != null && (priceString.length() > 0) && !QuoteFormatUtil.isBlankValue(priceString)) {
                        if (getIsUpdatePrice() && mTT != ProductType.STK_AFTER) {
                            setCurrentPrice(priceString);
                        }
                    } else {
                        onProductTypeChanged(mTT);
                    }
                }
                // Both update flags are cleared only after a price-update pass, so the next quote
                // does not overwrite the picker again.
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }

            setPriceLoading(false);
            mIsTradePriceDataDirty = false;
        }
    }

    @Override
    public boolean hasPriceData(QuoteFields field) {
        boolean result = false;
        // In odd mode, price data exists when either the odd previous close or the odd intraday
        // price is non-blank. Every other case defers to the base check.
        if ( isOddLotType(mTT) && (field != null) &&
                ((!QuoteFormatUtil.isBlankValue(field.mOddPreCloseValue)) ||
                 (!QuoteFormatUtil.isBlankValue(field.mOddIntradayPriceValue))
                ) ) {
            result = true;
        } else {
            result = super.hasPriceData(field);
        }
        return result;
    }

    @Override
    public String getTradePriceString(OrderSide type, QuoteFields field, boolean withSetting) {
        // Odd types use the odd quote fields. All other types use the base rules.
        if ( isOddLotType(mTT)) {
            return getOddPriceString(type, field, withSetting);
        } else {
            return super.getTradePriceString(type, field, withSetting);
        }
    }

    public String getOddPriceString(OrderSide type, QuoteFields field, boolean withSetting) {
        // Returns "" for a null field. Without settings, and when no setting is stored, it falls
        // back to the odd intraday price and then the odd previous close. For example, a Bid
        // setting with a blank odd bid 1 and intraday "50.1" returns "50.1". A Clear setting
        // returns "" with no fallback.
        String priceString = "";
        boolean applyDefault;
        if (field != null) {
            if (withSetting) {
                String settingPrice = field.mOddIntradayPriceValue;    // default is last price
                QuoteField priceField = null;
                if (type == OrderSide.B) {
                    priceField = (QuoteField) TradeSettingHelper.getInstance().getSetting(TradeSettingKey.TRADE_PRICE_TYPE_B);
                } else if (type == OrderSide.S) {
                    priceField = (QuoteField) TradeSettingHelper.getInstance().getSetting(TradeSettingKey.TRADE_PRICE_TYPE_S);
                }
                if (priceField != null) {
                    if (priceField != QuoteField.Clear) {
                        if (priceField == QuoteField.Price) {
                            settingPrice = field.mOddIntradayPriceValue;
                        } else if (priceField == QuoteField.Bid) {
                            settingPrice = field.mOddBestBid1Value;
                        } else if (priceField == QuoteField.Ask) {
                            settingPrice = field.mOddBestAsk1Value;
                        }

                        if (QuoteFormatUtil.isBlankValue(settingPrice)) {
                            priceString = field.mOddIntradayPriceValue;
                        } else {
                            priceString = settingPrice;
                        }
                        if (QuoteFormatUtil.isBlankValue(priceString)) {
                            priceString = field.mOddPreCloseValue;
                        }
                    }
                    applyDefault = false;
                } else {
                    priceString = settingPrice;
                    applyDefault = true;
                }
            } else {
                applyDefault = true;
            }
            if (applyDefault) {
                // default
                logger.debug("getTradeOddPriceString, isTradePriceUpdateWithSetting={}, priceString={}, mTradePriceItem={}", withSetting, priceString, field);
                priceString = field.mOddIntradayPriceValue;
                if (QuoteFormatUtil.isBlankValue(priceString)) {
                    priceString = field.mOddPreCloseValue;
                }
            }
        }
        return priceString;
    }

    @Override
    protected OrderParams getOrderSetting() {
        OrderParams orderSetting = super.getOrderSetting();
        // The current condition is added to the order settings, since the base settings do not
        // carry it.
        orderSetting.mCond = mCond;
        return orderSetting;
    }


    @Override
    protected OrderEntry buildConfirmEntry(OrderSide bs)
    {
        // Needs a selected account and loaded symbol data, both dereferenced below. The day-trade
        // flag is null without margin info, and otherwise true only for the DAYTRADE_YES and
        // DAYTRADE_YES_BUY_FIRST codes.
        OrderEntry orderEntry = new OrderEntry();
        orderEntry.bs = bs;
        orderEntry.aid = mSelectAccount.getDisplayAID();
        orderEntry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
        orderEntry.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        orderEntry.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, mSymbolData);
        orderEntry.tradeType = com.garnebex.djcore.data.trade.ProductType.Stock;
        orderEntry.tt = mTT;
        orderEntry.ot = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
        orderEntry.cond = mCond;
        orderEntry.pt = mPriceType;
        orderEntry.qty = mCurrentQty;
        orderEntry.canSymbolDayTrade = (mStockMarginInfo != null) ? Boolean.valueOf((mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES.getVersionCode()) || (mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES_BUY_FIRST.getVersionCode())) : null;

        // Only a plain or limit price carries a price string. Named types such as UPLIMIT leave
        // price unset.
        if ((mPriceType == PriceType.None) || (mPriceType == PriceType.LIMIT)) {
            orderEntry.price = mCurrentPrice;
        }

        return orderEntry;
    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView) {
        if (confirmView == null) {
            return;
        }
        // The confirm view gets the margin info and whether the lot size marks a non-lot quantity.
        confirmView.setStockMarginInfo(mStockMarginInfo);
        confirmView.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
    }


    @Override
    protected QtyCheckResult checkPrice(boolean isQtyRangeRuleEnumble) {
        // When the flag is true the price counts as valid without checks. Otherwise the presenter
        // checks it against type, pre-order state and the cached limits.
        if (isQtyRangeRuleEnumble) {
            QtyCheckResult result = new QtyCheckResult();
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
            return result;
        } else {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.symbolInfo = mSymbolInfo;
            orderInfo.tradeType = mTradeType;
            orderInfo.tt = mTT;
            orderInfo.pt = mPriceType;
            orderInfo.isPreOrder = isPreOrderOrNotTDate(mTDate);
            orderInfo.strPrice = mCurrentPrice;
            String uplimit = mUplimit;
            String downlimit = mDownLimit;
            orderInfo.limitPair = new Pair2<>(uplimit, downlimit);

            return mPresenter.checkOrderPrice(orderInfo);
        }
    }

    @Override
    public void refresh()
    {
        // The cached quote is dropped and marked dirty. Quote updates are turned on so the
        // re-queried price fills the picker.
        super.refresh();
        mTradePriceItem = null;
        mIsTradePriceDataDirty = true;
        querySymbolInfo(false);
        setIsUpdatePrice(true);
        queryPrice(true);
    }

    @Override
    public void refreshAfterSymbolUpdate(String message)
    {
        // A symbol update marks trade-symbol info and cost dirty before re-querying them and the
        // qty limit.
        super.refreshAfterSymbolUpdate(message);
        isTSInfoDirty = true;
        isCostDirty  = true;

        if (AppConfig.mEnableTDateRef) {
            if (mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
            }
        }
        queryTradeSymbolInfo(false);
        queryCost(false);
        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
    }

    @Override
    protected boolean isVisibleMatchMode() {
        // The table visibility flag decides the match mode that onTradeOrderReady checks.
        return mIsFivePriceTableShow;
    }

    @Override
    protected void attachConfirmView(AbsBaseTradeOrderConfirmView v) {
        if (v == null) {
            return;
        }
        v.setStockMarginInfo(mStockMarginInfo);
        v.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
    }

    @Override
    public void onTradeOrderReady()
    {
        // With the five-price table shown, both keyboards stop trading once the order is ready.
        if (isVisibleMatchMode()) {
            if (mTradeFivePriceKeyboard != null) {
                mTradeFivePriceKeyboard.stopTrading();
            }
            if (mOddTradeFivePriceKeyboard != null) {
                mOddTradeFivePriceKeyboard.stopTrading();
            }
        }
    }

    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget v) {
        // Claims only this view's two keyboards, so events from any other five-price widget are
        // left to the base.
        return v != null && (v == mTradeFivePriceKeyboard || v == mOddTradeFivePriceKeyboard);
    }

    protected void showOddFeeConfirm() {
        // A non-empty broker name replaces the default message. Because of && ordering, the
        // once-a-day check, which stores today's date, runs only when there is a message to show.
        if (isOddLotType(mTT)) {
            String msg = getContext().getResources().getString(AppResources.StringRes.string_trade_quote_odd_stock_fee_default_msg);
            if (!DjHelper.isNullOrEmpty(TradeDefaults.getBrokerName(mSelectAccount))) {
                msg = TradeDefaults.getBrokerName(mSelectAccount);
            }

            if (!DjHelper.isNullOrEmpty(msg) && shouldShowOddFeeMsgToday()) {
                DialogFactory.getInstance().createTitleMessageDialog(getContext())
                        .setTitleRes(AppResources.StringRes.string_trade_quote_odd_stock_fee_confirm_title)
                        .setMessage(msg)
                        .setCancelable(false)
                        .setConfirmTextRes(AppResources.StringRes.string_trade_quote_odd_stock_fee_confirm_ok)
                        .apply();
            }
        }
    }

    // the fee message is shown at most once a day
    protected boolean shouldShowOddFeeMsgToday() {
        // The date is formatted with the device's default time zone. When the stored string equals
        // today's, nothing is shown. Otherwise today's string is stored, so the dialog appears at
        // most once per formatted day.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dayForShowMessage = sdf.format(Calendar.getInstance().getTime());
        AppPreferences appPrefs = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        EncryptedPreference preference = AppContextHolder.getAppSetting();
        String preJDay = preference.getString(appPrefs.buildKey(PreferenceKey.STOCK_ODD_FEE_MSG_TODAY), false);
        boolean needShow = true;
        if (preJDay != null) {
            if (dayForShowMessage.equalsIgnoreCase(preJDay)) {
                // same day don't show
                needShow = false;
            }
        }
        if (needShow) {
            preference.putString(appPrefs.buildKey(PreferenceKey.STOCK_ODD_FEE_MSG_TODAY), dayForShowMessage, false);
        }
        return needShow;
    }

    protected void onStockMarginReady(MarginInfoResult result) {
        // Needs a selected account, since its AID is read without a null check. Replies for
        // another account or symbol are ignored.
        if (result != null && mSelectAccount.getAID().equals(result.aid) && !DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(result.symbolID)) {
            setStockMarginInfo(result.info);
            checkDayTradeButton(mTT, mSelectAccount, mStockMarginInfo);
            refreshTradeInfoMarks();
            if (mTradeIDResult != null && mStockMarginInfo != null) {
                isTSInfoDirty = false;
            }
        }
    }


    protected void refreshTradeInfoMarks() {
        // The four side-dependent marks plus the main-control note go to the presenter in one
        // request.
        Vector<TradeInfoType> marks = new Vector<>();
        marks.add(TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC);
        marks.add(TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC);
        marks.add(TradeInfoType.TRADE_INFO_MARK_DT);
        marks.add(TradeInfoType.TRADE_INFO_MARGES_DESC);
        marks.add(TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC);
        showTradeMessages(marks);
    }

    @Override
    protected void showTradeMessages(Vector<TradeInfoType> infoMarks) {
        if (mPresenter == null) {
            return;
        }
        // The presenter takes a Vector<Object>, so the typed marks are copied over. A null group
        // from the presenter leaves the info area unchanged.
        Vector<Object> infoMarks2 = new Vector<>();
        for (TradeInfoType type : infoMarks) {
            infoMarks2.add(type);
        }
        ViewStateItemGroup m = mPresenter.createViewItem(infoMarks2);
        if (m != null) {
            updateInfoItem(null, m);
        }
    }

    @Override
    protected void updateCondItem(Object event, ViewStateItemGroup itemGroup) {
        logger.debug("updateCondGroupWithOrderViewStateItemGroup, itemGroup={}", itemGroup);
        if (itemGroup == null) {
            return;
        }
        if (mTTGroupDock == null) {
            return;
        }
        boolean isChangedEvent;
        boolean hasHoldingCond;

        // Rebuilds for clear-mode DISABLE or DEFAULT, for any ChangeType event, and for a null
        // event. VISIBLE_CHANGE while a holding condition exists keeps the current map. A default
        // item in the group also forces a rebuild.
        if (event instanceof Pair2<?, ?>) {
            Pair2 p = (Pair2) event;
            EventType eventType = (EventType) p.first;
            ClearMode clearMode = (ClearMode) p.second;
            switch (clearMode) {
                case DISABLE:
                case DEFAULT:
                    isChangedEvent = true;
                    break;
                default:
                    isChangedEvent = false;
                    break;
            }
            hasHoldingCond = false;
        } else if (!(event instanceof ChangeType)) {
            isChangedEvent = false;
            hasHoldingCond = false;
        } else {
            ChangeType type = (ChangeType) event;
            switch (type) {
                case VISIBLE_CHANGE:
                    isChangedEvent = true;
                    hasHoldingCond = getHoldingToOrderCond() != null;
                    break;
                default:
                    isChangedEvent = true;
                    hasHoldingCond = false;
                    break;
            }
        }
        boolean isNullEvent = event == null;

        if (itemGroup == null) {
            itemGroup = mPresenter.createInfoItem(null);
        }

        boolean useDefault;
        if (itemGroup.defaultViewItem != null) {
            isChangedEvent = true;
            useDefault = true;
        } else {
            useDefault = false;
        }
        // A holding condition overrides everything else, so a condition supplied through
        // TradeParams is not replaced by the group's items.
        if (hasHoldingCond) {
            isNullEvent = false;
            isChangedEvent = false;
        }

        if (isNullEvent || isChangedEvent) {
            Object key;
            ViewStateItem item;
            mIsCondDateReady = false;
            mCondViewItemMap.clear();
            // Only TimeInForce keys with non-null items are kept, in presenter order.
            for (Object obj : itemGroup.viewItemMap.keySet()) {
                key = obj;
                if (key instanceof TimeInForce) {
                    TimeInForce tt = (TimeInForce) key;
                    item = itemGroup.viewItemMap.get(key);
                    if (item != null) {
                        mCondViewItemMap.put(tt, item);
                    }
                }
            }
            mIsCondDateReady = true;
            // build map
            buildTTCondMap(mTTViewItemMap.entrySet(), mCondViewItemMap.entrySet());
            // A default condition is applied together with the current product type.
            if (useDefault && itemGroup.defaultViewItem != null && (itemGroup.defaultViewItem.value instanceof TimeInForce)) {
                selectTTWithCond(mTT, (TimeInForce) itemGroup.defaultViewItem.value);
            }
            if (mSymbolData != null) {
                clearModeChange(ClearMode.DEFAULT);
            }
        }
    }

    @Override
    protected void updateTtItem(Object event, ViewStateItemGroup itemGroup) {
        if (mTTGroupDock == null || itemGroup == null) {
            return;
        }

        boolean isStateChanged;
        boolean isEnabled;
        boolean isForceUpdate;
        boolean useDefault;

        // DISABLE rebuilds with the dock disabled, and DEFAULT rebuilds it enabled. ACCOUNT_CHANGE
        // and a null event force a rebuild, since resolveAccountFlag depends on the account. A
        // default item forces one as well.
        if (event instanceof Pair2<?, ?>) {
            Pair2 p = (Pair2) event;
            EventType eventType = (EventType) p.first;
            ClearMode clearMode = (ClearMode) p.second;
            switch (clearMode) {
                case DISABLE:
                    isStateChanged = true;
                    isEnabled = false;
                    break;
                case DEFAULT:
                    isStateChanged = true;
                    isEnabled = true;
                    break;
                default:
                    isStateChanged = false;
                    isEnabled = true;
                    break;
            }
            isForceUpdate = false;
        } else if (event instanceof ChangeType) {
            ChangeType type = (ChangeType) event;
            switch (type) {
                case ACCOUNT_CHANGE:
                    isStateChanged = false;
                    isEnabled = true;
                    isForceUpdate = true;
                    break;
                default:
                    isStateChanged = false;
                    isEnabled = true;
                    isForceUpdate = false;
                    break;
            }
        } else {
            isStateChanged = false;
            isEnabled = true;
            isForceUpdate = false;
        }
        if (event == null) {
            isForceUpdate = true;
        }
        if (itemGroup.defaultViewItem != null) {
            isStateChanged = true;
            useDefault = true;
        } else {
            useDefault = false;
        }
        logger.debug("updateTTGroupWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}", event, isStateChanged, useDefault, itemGroup.resetToDefault);
        if (isForceUpdate || isStateChanged) {
            Object key;
            ViewStateItem item;
            boolean isTTEnabled;

            // Both the regular dock and the odd group take the same enabled state. mSupportTTList
            // and mTTDatas are replaced with new lists.
            mIsTTDateReady = false;
            mTTViewItemMap.clear();
            mSupportTTList = new ArrayList<>();
            mTTGroupDock.setEnabled(isEnabled);
            mOddTTGroup.setEnabled(isEnabled);

            mTTDatas = new Vector<>();
            for (Object obj : itemGroup.viewItemMap.keySet()) {
                key = obj;
                if (key instanceof ProductType) {
                    ProductType tt = (ProductType) key;
                    mSupportTTList.add(tt);
                    item = itemGroup.viewItemMap.get(key);
                    // Types blocked by resolveAccountFlag still go into mSupportTTList but not
                    // into the map or mTTDatas, so they appear in neither the menu nor the odd
                    // buttons.
                    isTTEnabled = resolveAccountFlag(mSelectAccount, true, tt);
                    if (item != null && isTTEnabled) {
                        mTTViewItemMap.put(tt, item);
                        mTTDatas.add(item);
                    }
                }
            }
            mIsTTDateReady = true;
            // build map
            buildTTCondMap(mTTViewItemMap.entrySet(), mCondViewItemMap.entrySet());
            // A default product type is applied with the current condition.
            if (useDefault && itemGroup.defaultViewItem != null && itemGroup.defaultViewItem.value != null && itemGroup.defaultViewItem.value instanceof ProductType) {
                selectTTWithCond((ProductType) itemGroup.defaultViewItem.value, mCond);
            }
            updateTTIcon();
            updateOddTTVisibility(mTTDatas, mSymbolInfo);
        }
    }

    @Override
    protected void updateTTIcon() {
        // The dropdown icon appears only with at least two menu choices. It is INVISIBLE rather
        // than GONE, so the label keeps its position.
        checkTTQualification();
        if (mTTCondMap == null || mTTCondMap.size() < 2) {
            if (mTTIcon.getVisibility() == View.VISIBLE) {
                mTTIcon.setVisibility(View.INVISIBLE);
            }
        } else {
            if (mTTIcon.getVisibility() != View.VISIBLE) {
                mTTIcon.setVisibility(View.VISIBLE);
            }
        }
    }

    private String buildTTCondKey(ProductType tt, TimeInForce cond) {
        // Null parts become None. The key is the two version codes joined as text; for example,
        // codes 3 and 1 give "31".
        if (tt == null) {
            tt = ProductType.None;
        }
        if (cond == null) {
            cond = TimeInForce.None;
        }
        return tt.getVersionCode() + "" + cond.getVersionCode();
    }

    @Override
    protected void updateTTSelection(ViewStateItem item)
    {
        // Changing the product type keeps the current condition.
        if (item != null && item.value != null && item.value instanceof ProductType) {
            selectTTWithCond((ProductType) item.value, mCond);
        }
    }

    protected void showTTCondPopup()
    {
        buildTTCondMenu();
    }

    @Override
    public void onItemClick2(int index, int itemID)
    {
        selectTTCondByIndex(index, itemID);
    }

    protected void checkTTGroupBtn(DJRadioGroup radioGroup, ProductType tt) {
        // Non-odd types check the regular side of the switch and odd types the odd side. This
        // drives the mode switch listener.
        if (radioGroup != null) {
            if (!isOddLotType(tt)) {
                radioGroup.check(mTTSetBtnId);
            } else {
                radioGroup.check(mTTOddBtnId);
            }
        }
    }

    protected void updateOddTTVisibility(Vector<ViewStateItem> data, TradeSymbolInfo symbolParam) {
        // The quote-odd button is visible only when STK_QUOTE_ODD is in mTTDatas. Unless the
        // always-enabled flag is set, it is disabled only when the symbol info matches the current
        // symbol and is not foreign.
        if (data == null) {
            return;
        }

        // quote ODD
        boolean quoteOddEnabled = true;
        View quoteOddButton;

        boolean isHasQuoteOdd = false;
        ViewStateItem quoteOddItem = findItemByValue(mTTDatas, ProductType.STK_QUOTE_ODD);
        if (quoteOddItem != null) {
            isHasQuoteOdd = true;
        }
        quoteOddButton = findOddTTButton(ProductType.STK_QUOTE_ODD);
        if (isHasQuoteOdd) {
            if (quoteOddButton != null && quoteOddButton.getVisibility() != View.VISIBLE) {
                quoteOddButton.setVisibility(View.VISIBLE);
            }
            if (TradeUtil.isAlwaysEnabled()) {
                quoteOddEnabled = true;
            } else {
                if (symbolParam == null || DjHelper.isNullOrEmpty(mSymbolID) || !mSymbolID.equalsIgnoreCase(symbolParam.getSymbolId()) || symbolParam.getDetail().isForeign()) {
                    quoteOddEnabled = true;
                } else {
                    quoteOddEnabled = false;
                }
            }
            quoteOddButton.setEnabled(quoteOddEnabled);
        } else {
            if (quoteOddButton != null && quoteOddButton.getVisibility() == View.VISIBLE) {
                quoteOddButton.setVisibility(View.GONE);
            }
            quoteOddEnabled = true;
        }

        // ODD
        boolean oddEnabled = false;
        View oddButton;

        // The odd button's state comes from whether STK_ODD is offered and whether the account
        // allows it.
        oddButton = findOddTTButton(ProductType.STK_ODD);
        if (oddButton != null) {
            ViewStateItem oddItem = findItemByValue(data, ProductType.STK_ODD);
            boolean isHasOdd = oddItem != null;
            oddEnabled = resolveAccountFlag(mSelectAccount, isHasOdd, ProductType.STK_ODD);
            oddButton.setEnabled(oddEnabled);
        }

        boolean ttDirty;
        // A new odd type is chosen when no type is set and an odd button is enabled, or when the
        // current odd type has just been disabled. For example, mTT = STK_ODD with the odd button
        // disabled marks the selection dirty.
        if (!ProductType.isPresent(mTT) && (quoteOddEnabled || oddEnabled)) {
            mOddTTGroup.clearCheck();
            ttDirty = true;
        } else if ((oddEnabled || mTT != ProductType.STK_ODD) && (quoteOddEnabled || mTT != ProductType.STK_QUOTE_ODD)) {
            ttDirty = false;
        } else {
            ttDirty = true;
        }
        boolean oddSelected = false;
        if (ttDirty) {
            // autoselect
            ProductType value;
            // Picks the first enabled odd type in data order. If none is found while in odd mode,
            // mTT falls back to None.
            for (ViewStateItem item : data) {
                if (item == null) {
                    continue;
                }
                value = (ProductType) item.value;
                if (isOddLotType(value)) {
                    if ((quoteOddEnabled && (value == ProductType.STK_QUOTE_ODD)) || (oddEnabled && (value == ProductType.STK_ODD))) {
                        oddSelected = true;
                        selectOddTT(value);
                        break;
                    }
                }
            }

            if (!oddSelected && !mIsTTSet) {
                mTT = ProductType.None;
            }
        }

    }

    protected void selectOddTT(ProductType tt)
    {
        // Non-odd types are ignored. A type without a button id gives -1, which the > 0 guard
        // skips.
        if (!isOddLotType(tt)) {
            return;
        }
        int viewId = getOddTTBtnId(tt);
        if (viewId > 0) {
            mOddTTGroup.check(viewId);
        }
    }

    protected int getOddTTBtnId(ProductType tt) {
        // STK_QUOTE_ODD maps to the intraday button and STK_ODD to the after button. Any other
        // type gives -1. getTTByBtnId is the reverse mapping.
        int viewId = -1;
        if (isOddLotType(tt)) {
            if (tt == ProductType.STK_QUOTE_ODD) {
                viewId = mOddTTIntradayBtnId;
            } else if (tt == ProductType.STK_ODD) {
                viewId = mOddTTAfterBtnId;
            }
        }
        return viewId;
    }

    protected View findOddTTButton(ProductType tt) {
        // Returns null for non-odd types, so callers must null-check before changing a button.
        if (isOddLotType(tt)) {
            return mOddTTGroup.findViewById(getOddTTBtnId(tt));
        }
        return null;
    }

    private void buildTTCondMap(Set<Map.Entry<ProductType, ViewStateItem>> ttItems, Set<Map.Entry<TimeInForce, ViewStateItem>> condItems)
    {
        // Needs both halves. Odd types are skipped because they live in the odd radio group.
        // STK_NORMAL pairs with every condition, and other types only with ROD. For example,
        // NORMAL and AFTER with three conditions give four entries.
        if (!mIsTTDateReady || !mIsCondDateReady) {
            return;
        }
        if (ttItems == null || condItems == null) {
            return;
        }

        mTTCondMap = new LinkedHashMap<>();
        ProductType tt;
        TimeInForce cond;
        for (Map.Entry<ProductType, ViewStateItem> entry : ttItems) {
            if (entry == null) {
                continue;
            }
            tt = entry.getKey();
            if (!isOddLotType(tt)) {
                if (tt == ProductType.STK_NORMAL) {
                    for (Map.Entry<TimeInForce, ViewStateItem> condEntry : condItems) {
                        if (condEntry == null) {
                            continue;
                        }
                        cond = condEntry.getKey();
                        mTTCondMap.put(buildTTCondKey(tt, cond), new Pair2<>(tt, cond));
                    }
                } else {
                    // 別種掛單只能下ROD
                    mTTCondMap.put(buildTTCondKey(tt, TimeInForce.ROD), new Pair2<>(tt, TimeInForce.ROD));
                }
            }
        }
    }

    protected void selectTTWithCond(ProductType tt, TimeInForce cond)
    {
        // Odd types are ignored here. The type change and condition are applied even when the maps
        // are not ready yet, and only the label update needs them.
        if (isOddLotType(tt)) {
            return;
        }

        onTimeInForceChanged(tt);
        setCondSelection(cond);
        if (mTTViewItemMap == null || mCondViewItemMap == null || mTTCondMap == null) {
            return;
        }
        if (!mTTViewItemMap.containsKey(tt)) {
            return;
        }
        ViewStateItem item = mTTViewItemMap.get(tt);
        if (item != null) {
            String dispText = item.dispValue;
            ProductType value = (ProductType) item.value;
            // The condition text is appended only for STK_NORMAL with a matching menu entry. That
            // entry exists only if the condition was in mCondViewItemMap when the map was last
            // built.
            if ((value == ProductType.STK_NORMAL) && (mTTCondMap.get(buildTTCondKey(value, cond)) != null)) {
                dispText += mCondViewItemMap.get(cond).dispValue;
            }
            // The tag lets the mode switch restore this pair when returning to regular mode.
            mTTGroup.setTag(new Pair2<ProductType, TimeInForce>(tt, cond));
            mTTGroup.setText(dispText);
        }
    }

    protected void buildTTCondMenu()
    {
        // Items follow mTTCondMap order, so positions line up with selectTTCondByIndex. For
        // STK_NORMAL an entry is highlighted only when both parts match; for other types the
        // product type alone decides.
        ActionSheet condActionSheet = new ActionSheet(getContext()).create();
        ProductType tt;
        TimeInForce cond;
        String dispText;
        ActionSheet.ItemColor itemColor;
        Pair2<ProductType, TimeInForce> pair2;
        if (mTTCondMap != null) {
            for (Map.Entry<String, Pair2<ProductType, TimeInForce>> entry : mTTCondMap.entrySet()) {
                if (entry == null || mTTViewItemMap == null || mCondViewItemMap == null) {
                    continue;
                }
                pair2 = entry.getValue();
                tt = pair2.first;
                cond = pair2.second;
                dispText = buildTTCondDisplayText(tt, cond);
                if (mTT == ProductType.STK_NORMAL) {
                    itemColor = (mTT == tt) && (mCond == cond) ? ActionSheet.ItemColor.Selected : ActionSheet.ItemColor.Normal;
                } else {
                    itemColor = (mTT == tt) ? ActionSheet.ItemColor.Selected : ActionSheet.ItemColor.Normal;
                }
                if (itemColor == ActionSheet.ItemColor.Selected) {
                    condActionSheet.addItem(dispText, ActionSheet.ItemColor.Selected, this, 0);
                } else {
                    condActionSheet.addItem(dispText, ActionSheet.ItemColor.Normal, this, 0);
                }
            }
        }
        condActionSheet.show();
    }

    // index is 1-based in the order of mTTCondMap
    private void selectTTCondByIndex(int index, int id)
    {
        // index is taken as 1-based. Out-of-range values and a missing map are ignored. For
        // example, index 1 selects the first key in insertion order.
        if (mTTCondMap == null || (index <= 0) || (index > mTTCondMap.size())) {
            return;
        }
        String key = (String) mTTCondMap.keySet().toArray()[index - 1];
        Pair2<ProductType, TimeInForce> pair2 = mTTCondMap.get(key);
        if (pair2 != null) {
            selectTTWithCond(pair2.first, pair2.second);
        }
    }

    private String buildTTCondDisplayText(ProductType tt, TimeInForce cond)
    {
        // Returns "" when the type is not in the map. The condition text is appended only for
        // STK_NORMAL and only when that condition has an item.
        String dispText = "";
        if (mTTViewItemMap == null || !mTTViewItemMap.containsKey(tt)) {
            return dispText;
        }
        ViewStateItem item = mTTViewItemMap.get(tt);
        dispText = (item != null) ? item.dispValue : "";
        if (tt == ProductType.STK_NORMAL && mCondViewItemMap != null) {
            dispText += (mCondViewItemMap.get(cond) != null) ? (mCondViewItemMap.get(cond).dispValue) : "";
        }
        return dispText;
    }

    protected void switchOddKeyboard(boolean isOdd) {
        // The trading state is carried over: if the keyboard being hidden was trading, the one
        // being shown is opened; otherwise it is stopped. The hidden one is then reset, and the
        // shown one gets the last price.
        if (isOdd) {
            if (mTradeFivePriceKeyboard.isTrading()) {
                mOddTradeFivePriceKeyboard.showKeyboard();
            } else {
                mOddTradeFivePriceKeyboard.stopTrading();
            }
            if (mOddTradeFivePriceKeyboard.getVisibility() != View.VISIBLE) {
                mOddTradeFivePriceKeyboard.setVisibility(View.VISIBLE);
            }
            if (mTradeFivePriceKeyboard.getVisibility() == View.VISIBLE) {
                mTradeFivePriceKeyboard.setVisibility(View.GONE);
            }
            if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                mOddTradeFivePriceKeyboard.setLastPrice(mSymbolID);
            }
            mTradeFivePriceKeyboard.reset();
        } else {
            if (mOddTradeFivePriceKeyboard.isTrading()) {
                mTradeFivePriceKeyboard.showKeyboard();
            } else {
                mTradeFivePriceKeyboard.stopTrading();
            }
            if (mOddTradeFivePriceKeyboard.getVisibility() == View.VISIBLE) {
                mOddTradeFivePriceKeyboard.setVisibility(View.GONE);
            }
            if (mTradeFivePriceKeyboard.getVisibility() != View.VISIBLE) {
                mTradeFivePriceKeyboard.setVisibility(View.VISIBLE);
            }
            mOddTradeFivePriceKeyboard.reset();
            if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
            }
        }
    }

    protected void switchTTDock(boolean isOdd) {
        // Shows one product-type dock and hides the other. A visibility is written only when it
        // actually changes.
        if (isOdd) {
            if (mTTOddGroupDock.getVisibility() != View.VISIBLE) {
                mTTOddGroupDock.setVisibility(View.VISIBLE);
            }
            if (mTTSetGroupDock.getVisibility() == View.VISIBLE) {
                mTTSetGroupDock.setVisibility(View.GONE);
            }
        } else {
            if (mTTOddGroupDock.getVisibility() == View.VISIBLE) {
                mTTOddGroupDock.setVisibility(View.GONE);
            }
            if (mTTSetGroupDock.getVisibility() != View.VISIBLE) {
                mTTSetGroupDock.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    protected boolean isOddLotType(ProductType tt) {
        // Extends the base check with STK_QUOTE_ODD. Every mode test in this view goes through
        // this method.
        boolean isOddType = super.isOddLotType(tt);
        if (!isOddType && tt == ProductType.STK_QUOTE_ODD) {
            isOddType = true;
        }
        return isOddType;
    }

    @Override
    protected boolean resolveAccountFlag(TradeAccount account, boolean isTTs, ProductType tt) {
        // STK_AFTER and STK_ODD are turned off for accounts whose TSID is a system trade or campus
        // id. Everything else keeps the given flag. For example, STK_ODD with such an account
        // returns false even when isTTs is true.
        boolean enabled = isTTs;
        if (tt == ProductType.STK_AFTER || tt == ProductType.STK_ODD) {
            if (account != null && !DjHelper.isNullOrEmpty(account.getTSID())) {
                if (DjHelper.isSysTrade(account.getTSID()) || DjHelper.isSysCampus(account.getTSID())) {
                    enabled = false;
                }
            }
        }
        return enabled;
    }

    /**
     * This is the inverse of getOddTTBtnId. An unknown id yields None, which onTimeInForceChanged will then
     * treat as non-odd.
     */
    protected ProductType getTTByBtnId(int id) {
        ProductType tt = ProductType.None;
        if (id == mOddTTIntradayBtnId) {
            tt = ProductType.STK_QUOTE_ODD;
        } else if (id == mOddTTAfterBtnId) {
            tt = ProductType.STK_ODD;
        }
        return tt;
    }

    public void onRefreshRequested() {
    }

    public void setQtyPickerFlags(boolean enable, boolean isNeedReset, boolean canShowFivePriceButton)
    {
    }

    /**
     * This value is passed to StockOrderEntry in createOrderHelper.
     */
    @Override
    public boolean isSupportedOrderMode() {
        return true;
    }

}
