/*
 * Drives an Android order-entry panel for overseas securities. It wires the market-area, buy/sell
 * and currency radio groups, the symbol control, the quantity and price pickers and the five-price
 * keyboard. Each user edit updates local state such as mCurrentQty, mCurrentPrice and mPriceType,
 * then goes to the presenter through onChange with a map from mPresenter.buildViewItemMap.
 * Presenter replies come back through onTradeRequestData, which dispatches on the result kind.
 * Choosing a symbol takes two steps. A symbol without a resolved trade ID is parked in
 * mRequestSymbolData and looked up through requestTSInfo, and onTradeIDsResult then feeds the
 * resolved SymbolQuery back into onSymbolSelected or onTradeParamsChanged. Dirty flags such as
 * isCostDirty, isTSInfoDirty and isSymbolInfoDataDirty are cleared only when matching results
 * arrive, so later refresh calls retry any request that is still outstanding.
 */
package com.garnebex.djcoreapp.view.place.orderbox.oversea;

import android.content.Context;
import android.text.TextUtils;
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
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.field.MultipleLineTextField;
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
import com.garnebex.djcoreapp.view.place.orderbox.OrderBoxUtils;
import com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh.SymbolSelectRefresher;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcoreapp.view.place.widget.ConfirmSymbolStyle;
import com.garnebex.djcoreapp.view.place.widget.TradeOrderConfirmViewV3;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.callback.param.OverseaDataParams;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade.TradeModeResources;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeRequestType;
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

/**
 * Acts as its own listener for radio-group changes, five-price keyboard events and trade refresh
 * callbacks. Pending symbol and holding-to-order state live in the fields declared below, while
 * most order state lives in the parent class.
 */
public class DaqTradeOrderOverseaViewV2
        extends DaqAbsTradeBaseTradeOrderOverseaPresenterCbView
        implements TradeRefreshListener,
        DJRadioGroup.OnCheckedChangedListener,
        FivePriceWidget.FivePriceWidgetListener {

    /**
     * Lot-size marker treated like an empty lot size; setLotSize replaces either one with
     * DEFAULT_LOTSIZE.
     */
    public static final String INVALID_LOTSIZE = "-";
    public static final String DEFAULT_LOTSIZE = "1";
    /**
     * Upper bound read by handleQtyLimit; a server maximum above this value is rewritten to 0
     * before the parent class sees it.
     */
    public static final String MAX_VALID_QTY = "1000000";
    /**
     * Server value meaning "no upper limit"; handleQtyLimit turns it into 0, just as it does
     * values over MAX_VALID_QTY.
     */
    public static final int SPOT_NO_UPLIMIT_QTY = -1;

    /**
     * Receiver for symbols picked in the search page. It is created lazily by openSymbolSearch,
     * reused on later searches, and dropped in onRelease.
     */
    protected ResultReceiver mSymbolSearchSelectStockListener;
    /**
     * Last trade-ID map returned by the presenter; onViewReset nulls it whenever the symbol
     * changes.
     */
    protected OverseaItemMapResult mTradeIDsResult;
    /**
     * One-shot flag read by updateTradePriceItemView. While set, the next price fill prefers the
     * account's default limit-price quote field, and the flag is then cleared.
     */
    protected boolean mIsLimitButtonClicked = false;
    /**
     * Created in initTradeOrderSettings and given each newly selected or pending symbol. Methods
     * that call it without a null check assume settings were initialised first.
     */
    protected SymbolSelectRefresher mSymbolSelectHandler;
    /**
     * Symbol waiting for its trade ID. Non-null means requestTSInfo may send a lookup, and
     * onTradeIDsResult ignores results while it is null.
     */
    protected SymbolQuery mRequestSymbolData;
    /**
     * Trade parameters held across the trade-ID lookup started by onTradeParamsChanged.
     * onTradeIDsResult consumes them and then nulls this field.
     */
    protected TradeParams mTradeHoldingToOrder = null;

    public DaqTradeOrderOverseaViewV2(Context context){
        this(context, null);
    }

    public DaqTradeOrderOverseaViewV2(Context context, AttributeSet attrs){
        super(context, attrs);
    }

    /**
     * Inflates the layout, binds every child view into inherited fields, then attaches listeners.
     * The binding must finish before any listener is set, because the listeners dereference these
     * fields.
     */
    @Override
    protected void initView(){
        mInflater.inflate(AppResources.LayoutRes.layout_daq_trade_order_subview_oversea, this);

        // A color of 0 is skipped, so the layout's own background stays in place.
        int tmpColor = getBackgroundColor();
        if(tmpColor != 0){
            setBackgroundColor(tmpColor);
        }

        mAreaGroup  = findViewById(AppResources.IdRes.id_tradebar_area_group);
        mBSGroup    = findViewById(AppResources.IdRes.id_action_type_bs);
        mCurrencyGroup = findViewById(AppResources.IdRes.id_tradebar_currency_group);
        mSelectSymbolControl = findViewById(AppResources.IdRes.id_tradebar_symbolselect_control);
        mSelectSymbolName = findViewById(AppResources.IdRes.id_tradebar_symbolselect_control_name);
        mQtySelectPicker = findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);
        mPriceSelectPicker = findViewById(AppResources.IdRes.id_tradebar_priceselect_picker);
        mTradeFivePriceKeyboard = findViewById(AppResources.IdRes.id_trade_order_five_price_keyboard);

        mInfoCalcStockViewGroup = findViewById(AppResources.IdRes.id_tradebar_info_calcstock_group);
        mInfoCalcStockLabel = findViewById(AppResources.IdRes.id_tradebar_info_calcstock_label);
        mInfoCalcStockValueView = findViewById(AppResources.IdRes.id_tradebar_info_calcstock_value);
        mInfoCalcStockProgress = findViewById(AppResources.IdRes.id_tradebar_info_calcstock_progress);

        mInfoTradeUnitGroup = findViewById(AppResources.IdRes.id_tradebar_trade_unit_group);
        mInfoTradeUnitLabel = findViewById(AppResources.IdRes.id_tradebar_trade_unit_label);
        mInfoTradeUnitView = findViewById(AppResources.IdRes.id_tradebar_trade_unit_value);
        mInfoTradeUnitStringView = findViewById(AppResources.IdRes.id_tradebar_trade_unit_string);

        // The same listener instance serves the area, buy/sell and currency groups;
        // onCheckedChanged2 tells them apart by the view argument.
        mAreaGroup.setOnCheckedChangedListener(this);
        initSymbolNameField();
        mBSGroup.setOnCheckedChangedListener(this);
        mCurrencyGroup.setOnCheckedChangedListener(this);

        // Symbol selections made through the parent class's listener field come back to this
        // view's onSymbolSelected.
        mSelectStockListener = this;

        mSelectSymbolControl.setEditControlFocusable(false);
        mSelectSymbolControl.setTradeType(ProductType.Oversea);
        mSelectSymbolControl.setFontIndex(2);
        mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControlV2.OnEventListener() {
            @Override
            public void onSearchAnimationRequested(Object animInfo) {
                // The match-count flag is set before the search opens so the search page starts in
                // that mode.
                setIgnoreMatchCount2(true);
                openSymbolSearch(animInfo);
            }
        });
        updateSymbolControlState();
        styleSymbolControl(mSelectSymbolControl);

        mTradeFivePriceKeyboard.setKeyboardEventCallback(this);
        mTradeFivePriceKeyboard.setFlashPlaceButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Forwarding needs a symbol; with mSymbolID null the click does nothing.
                if(mSymbolID != null){
                    forwardToViewHost(mAccountType, mTradeType, mSymbolID);
                }
            }
        });

        mTradeFivePriceKeyboard.setFlashPlaceSettingButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the flash-place (lighting order) settings page.
                openLightingOrderSettingPage();
            }
        });
        mTradeFivePriceKeyboard.setTradeInfo(ProductType.Oversea);

        mQtySelectPicker.setHintColor(AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);
        // When the forced clear of the no-account hint applies, the picker keeps showing its value
        // while disabled. The price picker gets the same treatment further down.
        if(SymbolTradeHelper.isForceClearNoAccountHint()){
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                String tmpQty = mQtySelectPicker.getCurrentValue();
                // The picker reports an empty entry as the string "-1". It is stored as "" so the
                // isNullOrEmpty checks below and canQueryCost treat it as no quantity.
                if(tmpQty.equals(String.valueOf(-1))){
                    mCurrentQty = "";
                }else mCurrentQty = tmpQty;
                if((mSymbolData != null) && (mQtyChangeListener != null)) {
                    mQtyChangeListener.onChange();
                }
                // With no quantity only the cost text is redrawn. Any other value asks for a fresh
                // cost, which canQueryCost may still refuse, for example for a sell order or a
                // zero quantity.
                if(DjHelper.isNullOrEmpty(mCurrentQty)){
                    updateCostText();
                }else queryCost(true);

                // The presenter is told last, after mCurrentQty and the cost state already reflect
                // the new value.
                onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
            }
        });
        mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // Records whether the quantity field is being edited. The page-view log fires only
                // when focus is gained, not when it is lost.
                mIsQtyPickerEdit = hasFocus;
                if(hasFocus) {
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY.getValue(), null);
                }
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
                // Gathers the current quantity, account, symbol, lot size and quantity limit, and
                // attaches them to the change map through addQtyParam. The presenter therefore
                // computes the stepped value from this snapshot rather than from the picker text.
                OrderQtyInfo qtyInfo = new OrderQtyInfo();
                qtyInfo.tradeAccount = mSelectAccount;
                qtyInfo.viewQty = mCurrentQty;
                qtyInfo.symbolID = mSymbolID;
                // Symbol detail is null until onSymbolInfoReady has stored symbol info for the
                // current symbol.
                qtyInfo.symbolInfo = (mSymbolInfo != null)? mSymbolInfo.getDetail(): null;
                qtyInfo.tt = getTT();
                qtyInfo.lotSize = mLotSize;
                qtyInfo.qtyLimit = mQtyLimitItem;
                Map<TradeFieldId, Vector<Object>> data = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
                addQtyParam(data, qtyInfo);
                onChange(ChangeType.QTY_INCREASE, data);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_INCREASE.getValue(), null);
            }
        });
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                // Mirror of the increase handler, differing only in the change type sent and the
                // page logged.
                OrderQtyInfo qtyInfo = new OrderQtyInfo();
                qtyInfo.tradeAccount = mSelectAccount;
                qtyInfo.viewQty = mCurrentQty;
                qtyInfo.symbolID = mSymbolID;
                qtyInfo.symbolInfo = (mSymbolInfo != null)? mSymbolInfo.getDetail(): null;
                qtyInfo.tt = getTT();
                qtyInfo.lotSize = mLotSize;
                qtyInfo.qtyLimit = mQtyLimitItem;
                Map<TradeFieldId, Vector<Object>> data = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
                addQtyParam(data, qtyInfo);
                onChange(ChangeType.QTY_DECREASE, data);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_DECREASE.getValue(), null);
            }
        });
        if(SymbolTradeHelper.isForceClearNoAccountHint()) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // The typed price decides the price type. onPriceTypeChanged runs when the
                // resolved type differs from mPriceType, or when it is None while the text is
                // numeric. Example: if mPriceType is None and the resolver returns None for
                // "12.5", isTT is true and onPriceTypeChanged(None) re-queries the cost even
                // though the type did not change.
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                PriceType tmpPt = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);
                boolean isTT = (tmpPt == PriceType.None) &&  TradeUtil.isNumeric(mCurrentPrice);
                if(isTT || (tmpPt != mPriceType)){
                    onPriceTypeChanged(tmpPt);
                }
                logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, mCurrentPrice={}, mPriceType={}", mCurrentPrice, mPriceType);
                onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
            }
        });
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // Gaining focus hides the picker's progress indicator and, except for after-hours
                // trading, shows the select-price hint.
                mIsPricePickerEdit = hasFocus;
                if(hasFocus) {
                    setUnitVisible(false);
                    if(getTT() != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                        setHintText(getContext().getResources().getString(AppResources.StringRes.string_hint_select_price));
                    }
                }
                if(hasFocus) {
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE.getValue(), null);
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
                // The price step uses the current price plus the (upper, lower) limit pair from
                // the last quote, so the presenter can keep the stepped price inside the daily
                // limits.
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.symbolInfo = mSymbolInfo;
                orderInfo.strPrice = mCurrentPrice;
                orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);
                Map<TradeFieldId, Vector<Object>> data = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
                addPriceParam(data, orderInfo);
                onChange(ChangeType.PRICE_INCREASE, data);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_INCREASE.getValue(), null);
            }
        });
        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                // Same payload as the increase handler, sent as a decrease.
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.symbolInfo = mSymbolInfo;
                orderInfo.strPrice = mCurrentPrice;
                orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);
                Map<TradeFieldId, Vector<Object>> data = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
                addPriceParam(data, orderInfo);
                onChange(ChangeType.PRICE_DECREASE, data);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_DECREASE.getValue(), null);
            }
        });
        // Both pickers share the handler returned by getXNumberPickerEventHandler.
        mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        setPickerBackground(mQtySelectPicker);
        applyPickerBackground(mPriceSelectPicker);
    }

    /**
     * Makes the symbol name clickable and gives it a multi-line text field. onPriceUpdate and
     * clearSymbolName later write that field's value directly.
     */
    private void initSymbolNameField(){
        bindClickListener(mSelectSymbolName);
        MultipleLineTextField symbolNameField = new MultipleLineTextField();
        symbolNameField.setOptionalColor(TradeModeResources.ColorIds.color_SYM_TitleTextFG);
        mSelectSymbolName.setField(symbolNameField);
    }

    @Override
    protected int getBackgroundColor() {
        return ViewUtils.getColor(getContext(), AppResources.ColorRes.Black);
    }

    /**
     * The symbol refresher needs the settings set up by the parent class, so it is created after
     * the super call and refreshed at once.
     */
    @Override
    protected void initTradeOrderSettings() {
        super.initTradeOrderSettings();
        mSymbolSelectHandler = new SymbolSelectRefresher(getContext(), this);
        mSymbolSelectHandler.refresh();
    }

    /**
     * Reconnects everything that clearTradeSettings detached. The symbol-control receiver is built
     * once and re-registered on each call. With a current symbol, it re-requests the trade date,
     * quantity limit, symbol info and trade IDs, and re-queries the cost for buy orders only.
     */
    @Override
    protected void refreshTradeSettings() {
        if(mSelectSymbolControl != null){
            if(mSymbolControlSelectStockListener == null){
                mSymbolControlSelectStockListener = new ResultReceiver() {
                    @Override
                    public void onResultReceived(final SymbolQuery result) {
                        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), false);
                        resetAndSelectSymbol(result);
                    }
                };
            }
            mSelectSymbolControl.addSelectSymbolControlCallback(mSymbolControlSelectStockListener);
        }
        if(mSymbolData != null){
            if(AppConfig.mEnableTDateRef && mSelectAccount != null) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, getTT());
            }
            requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, getTT());
            if(mTradePriceItem != null) {
                showStockInfo(true, mSymbolID, mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            }else showStockInfo(false, mSymbolID, null, null, null);
            querySymbolInfo(false);
            requestTSInfo(false);
            if(mBSType == OrderSide.B) {
                queryCost(false);
            }
        }
        // A lookup still pending from an earlier selection is retried. requestTSInfo(false) only
        // sends it if isTSInfoDirty is still set.
        if(mRequestSymbolData != null){
            requestTSInfo(false);
        }
    }

    /**
     * Counterpart of refreshTradeSettings: removes the same receiver, hides stock info and drops
     * any holding-to-order buy/sell state.
     */
    @Override
    protected void clearTradeSettings() {
        if(mSelectSymbolControl != null){
            mSelectSymbolControl.removeSelectSymbolControlCallback(mSymbolControlSelectStockListener);
        }
        if(mSymbolData != null){
            showStockInfo(false, mSymbolID, null, null, null);
        }
        clearHoldingToOrderBS();
    }

    /**
     * onViewReset must run before the keyboard is nulled, because it calls closeKeyboard on
     * mTradeFivePriceKeyboard without a null check. Any method called after release that touches
     * the keyboard or the symbol control unguarded would throw.
     */
    @Override
    protected void onRelease() {
        onViewReset();
        if(mTradeFivePriceKeyboard != null){
            mTradeFivePriceKeyboard.hideKeyboard();
            mTradeFivePriceKeyboard = null;
        }
        if(mSelectSymbolControl != null){
            mSelectSymbolControl.clearData();
            mSelectSymbolControl = null;
        }
        mSymbolSearchSelectStockListener = null;
        super.onRelease();
    }

    /**
     * Checks the tab that matches the side. If no tab matches, the current check is left
     * unchanged.
     */
    @Override
    protected void updateBSTypeView(OrderSide type) {
        View targetBtn = findTabView(mBSGroup, type);
        if(targetBtn != null) {
            mBSGroup.check(targetBtn.getId());
        }
    }

    /**
     * The order box is rebuilt for the new side before the cost is requested. canQueryCost only
     * allows the cost query for buy orders.
     */
    @Override
    protected void handleBuySellClicked(OrderSide orderSide) {
        OrderBoxUtils.refreshOrderBox(getContext(), this, orderSide);
        queryCost(true);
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
     * Setting the price by hand turns off quote-driven updates, so updateTradePriceItemView will
     * not overwrite it until something calls setIsUpdatePrice(true), as refresh does.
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

    @Override
    public void setUnitVisible(boolean isVisible) {
        mPriceSelectPicker.setProgressVisible(isVisible);
    }

    /**
     * The trade ID is shown as both the code and the display text. An empty name resets the name
     * field to the placeholder instead of leaving the old symbol's name.
     */
    @Override
    public void onPriceUpdate(String tradeID, String name, SettleState settle) {
        mSelectSymbolControl.setSymbolText(tradeID, tradeID);
        if(!TextUtils.isEmpty(name)) {
            mSelectSymbolName.getField().value = name;
            mSelectSymbolName.invalidate();
        }else clearSymbolName();
    }

    /**
     * Null-safe, because it can run from onStart before the name field has been given its text
     * field.
     */
    protected void clearSymbolName(){
        if(mSelectSymbolName != null && mSelectSymbolName.getField() != null) {
            mSelectSymbolName.getField().value = INVALID_SYMBOL_NAME;
            mSelectSymbolName.invalidate();
        }
    }

    public void setSettleState(SettleState settle) {
        mSelectSymbolControl.setSettleState(settle);
    }

    @Override
    public void onSizeChanged(int order, int oldOrder) {
        // Order 0 is ignored, so the symbol control keeps its previous settle index.
        if(order != 0) mSelectSymbolControl.setSettleIndex(order);
    }

    @Override
    public void onStart() {
        // The price request uses the symbol ID read before onViewReset, which calls
        // clearSymbolData and nulls the per-symbol caches.
        if(mSymbolData != null){
            requestSymbolPrice(mSymbolData.symbolBaseInfo.getSymbolID());
        }

        onViewReset();
        mSelectSymbolControl.refreshEditText();
        clearSymbolName();
    }

    /**
     * Opens symbol search only when an area, an account and a non-empty TSID are all present;
     * otherwise the request is dropped silently.
     */
    private void openSymbolSearch(Object animInfo){
        if((mSelectArea == null) || (mSelectAccount == null) || (DjHelper.isNullOrEmpty(mSelectAccount.getTSID()))) return;

        String listID = mSymbolData != null? mSymbolData.listID: "";
        // The first entry of the area's trade-only list decides the mode: any non-zero value
        // limits the search to tradable symbols.
        boolean isTradeOnly = mSelectArea.tradeOnlyList.get(0).intValue() != 0;
        String tTsID = mSelectAccount.getTSID();
        OverseaDataParam paramInfo = OverseaDataParams.createParamInfo(mSelectArea.name, mSelectArea.exchList, isTradeOnly, "", tTsID, TEST_OVERSEA_DATA_COUNT);

        LinkedList<Object> recList = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        // Search opens only when exactly one receiver is registered for "TRADE_OPEN_SEARCH". With
        // none, or with several, nothing happens.
        if(recList.size() == 1) {
            if(mSymbolSearchSelectStockListener == null){
                mSymbolSearchSelectStockListener = new ResultReceiver() {
                    @Override
                    public void onResultReceived(final SymbolQuery result) {
                        // The true argument is logged as page parameter "1" by getPageParam, which
                        // marks the change as coming from the search page.
                        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), true);
                        resetAndSelectSymbol(result);
                    }
                };
            }
            TradeDataHandler handler = (TradeDataHandler) recList.get(0);
            handler.handleResultWithOptions(this, ProductType.Oversea, this, mSymbolSearchSelectStockListener, animInfo, listID, paramInfo);
        }
    }

    /**
     * Loading puts the price picker into active mode and resets it. Leaving loading also closes
     * the keyboard if the price field is being edited.
     */
    @Override
    public void setLoading(boolean mIsLoading) {
        mPriceSelectPicker.setActiveModeAndReset(mIsLoading, true);
        if(!mIsLoading){
            closeKeyboardIfPriceEditing();
        }
    }

    public void setPriceActiveMode(boolean isLoading, boolean isResetValue, boolean isResetProgress) {
        if (!isLoading) {
            closeKeyboardIfPriceEditing();
        }
    }

    @Override
    public void setHintText(String text) {
        mPriceSelectPicker.setHintText(text);
    }

    @Override
    public void setButtonState(boolean isLoading, boolean isResetValue) {
        // The quantity picker follows the loading state; leaving it closes the keyboard if the
        // quantity field is being edited.
        mQtySelectPicker.setActiveModeAndReset(isLoading, isResetValue);
        if(!isLoading) {
            closeKeyboardIfQtyEditing();
        }
    }

    public void setQtyActiveMode(boolean isLoading, boolean isResetValue, boolean isResetProgress) {
        mQtySelectPicker.setActiveMode(isLoading, isResetValue, isResetProgress);
        if(!isLoading){
            closeKeyboardIfQtyEditing();
        }
    }

    @Override
    public void setQtyEnabled(boolean isVisible) {
        // The force flag wins over the argument, so the quantity unit stays hidden whenever it is
        // set.
        if(FORCE_DISABLE_QTY_UNIT){
            mQtySelectPicker.setHasUnit(false);
        }else mQtySelectPicker.setHasUnit(isVisible);
    }

    @Override
    public void setQtyHintText(String text) {
        mQtySelectPicker.setHintText(text);
    }

    @Override
    public void onStop() {
        // The after-hours hint color is used only when a symbol ID exists and the trade type is
        // STK_AFTER. Every other case falls back to the normal picker hint color.
        int colorId;
        if(!DjHelper.isNullOrEmpty(getID())){
            if(getTT() == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER){
                colorId = AppResources.ColorRes.text_color_tradebar_stock_subview_tt_after_price;
            }else colorId = AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
        }else colorId = AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
        mPriceSelectPicker.setHintColor(colorId);
    }

    @Override
    public void setUnitText(String unit) {
        logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", unit);
        mQtySelectPicker.setUnitText(unit);
    }

    @Override
    public void setViewState(boolean isResetProgress, boolean isResetValue) {
        mQtySelectPicker.setUnitAndValueVisibility(isResetProgress, isResetValue);
    }

    @Override
    public void setPriceEnabled(boolean isEnabled) {
        // Three cases. Enabled only refreshes the quantity hint. Disabled with a symbol re-enables
        // the quantity and sets the select-stock hint. Disabled without a symbol resets the hints
        // for the trade type.
        if(isEnabled){
            updateQtyHint();
        }else if(mSymbolData != null){
            setQtyEnabled(true);
            // mCurrentQty must be non-null here. An empty quantity resets the picker with its
            // value hidden, while a non-empty one is kept and only the button state is reset with
            // values.
            if(mCurrentQty.length() == 0){
                setViewState(true, false);
                if(getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL){
                    setButtonState(true, false);
                }
            }else if(getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL){
                setButtonState(true, true);
            }
            setQtyHintText(getContext().getResources().getString(TradeModeResources.StringIds.string_hint_select_stk));
        }else{
            updateHintsForType(mTradeType, getTT());
        }
    }

    /**
     * Drops every value tied to the previous symbol and marks cost and symbol info dirty, so the
     * next symbol triggers fresh queries. Stock info is hidden and the pending cost cancelled only
     * when a symbol ID exists.
     */
    @Override
    protected void onViewReset() {
        if(!DjHelper.isNullOrEmpty(getID())){
            showStockInfo(false, mSymbolID, null, null, null);
            cancelCost();
        }
        clearSymbolData();
        mTDate = null;
        mOrderObj = null;
        // OmitInt marks the exchange as unknown until setSymbolData parses one.
        mExchID = Omits.OmitInt;
        mTradePriceItem = null;
        mSymbolInfo = null;
        mUplimit = null;
        mDownLimit = null;
        mTradeIDResult = null;
        mTradeIDsResult = null;
        mQtyLimitItem = null;
        mLotSize = null;
        mIsTradeIDUpdate = false;
        mIsSendOrderNew = false;
        mIsPriceUpdate = false;
        mIsPriceSelectNeedUpdate = false;
        isCostDirty = true;
        mIsLotSizeUpdate = false;
        isSymbolInfoDataDirty = true;
        mTradeFivePriceKeyboard.closeKeyboard();
    }

    /**
     * Readiness depends only on the current symbol carrying a non-empty trade ID; the lot-size and
     * symbol-info arguments are not consulted.
     */
    @Override
    protected boolean isTradeIdReady(PairLotSizeResult pairLotSizeResult, TradeSymbolInfo localSymbolInfo, TradeSymbolInfo serverSymbolInfo) {
        if(mSymbolData != null && !DjHelper.isNullOrEmpty(mSymbolData.tradeID)){
            return true;
        }
        return false;
    }

    /**
     * Shows or hides the spinner beside the estimated-cost value. cancelCost, setCostRequesting
     * and updateCostResult all route through here.
     */
    public void refreshInfoCalcStockProgressBar(boolean isVisible) {
        logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", isVisible);
        if (isVisible) {
            mInfoCalcStockProgress.setVisibility(View.VISIBLE);
        } else {
            mInfoCalcStockProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onSymbolCleared() {
        onClearButtonClicked();
    }

    @Override
    public void onPriceSelected(FivePriceInfo info){
        // A null selection is ignored. Otherwise the price type and price from the tapped row are
        // sent to the presenter as one pair.
        if(info == null){
            return;
        }
        Map<TradeFieldId, Vector<Object>> data = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
        addPriceParam(data,  new Pair2<>(info.getPriceType(), info.getPrice()));
        onChange(ChangeType.PRICE_BUTTON_CLICK, data);
    }

    @Override
    public void onTradingChanged(boolean isTrading) {
        // Acts only when trading starts and an outer scroll view exists. The scroll is posted so
        // it runs after the pending layout pass has placed the expanded content.
        if(!isTrading){
            return;
        }
        if(mOuterScrollView == null){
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
    protected void onClearButtonClicked() {
        // As in onStart, the symbol ID is read before onViewReset clears the symbol data.
        if(mSymbolData != null){
            requestSymbolPrice(mSymbolData.symbolBaseInfo.getSymbolID());
        }

        onViewReset();
        super.onClearButtonClicked();
    }

    @Override
    public void setIQuoteService(QuoteService quoteService) {
        // The keyboard gets the same quote service as the parent class. It is skipped after
        // onRelease has nulled the keyboard.
        super.setIQuoteService(quoteService);
        if(mTradeFivePriceKeyboard != null){
            mTradeFivePriceKeyboard.setQuoteService(quoteService);
        }
    }

    @Override
    public void setISymbolService(DataManager symbolService) {
        super.setISymbolService(symbolService);
        if(mTradeFivePriceKeyboard != null){
            mTradeFivePriceKeyboard.setSymbolService(symbolService);
        }
    }

    @Override
    public void onCheckedChanged2(View view, int checkedId) {
        // Routes the change by source group. A change from an unknown group is ignored.
        if(view == mBSGroup) {
            onTabChanged(checkedId);
        }else if(view == mAreaGroup){
            setSelectArea(getAreaByButtonId(mAreaGroup, checkedId), false);
        }else if(view == mCurrencyGroup){
            onCurrencyChanged(getCurrencyByButtonId(mCurrencyGroup, checkedId));
        }
    }

    @Override
    public void onAccountChanged(boolean isChanged, TradeAccount account) {
        super.onAccountChanged(isChanged, account);
        updateSymbolControlState();
        // requestTSInfo(true) always marks trade IDs dirty. It only sends a request when a lookup
        // is pending in mRequestSymbolData, so with a settled symbol the flag just waits for a
        // later call.
        if(mSymbolData != null){
            requestTSInfo(true);
        }
    }

    /**
     * Areas are stored on each button under the area-id tag key. Returns null when the group has
     * no button with that id.
     */
    protected TradeMarketInfo getAreaByButtonId(DJRadioGroup group, int buttonId){
        TradeMarketInfo res = null;
        DJOrderRadioButton targetBtn = group.findViewById(buttonId);
        if(targetBtn != null){
            res = (TradeMarketInfo) targetBtn.getTag(AppResources.IdRes.id_trade_place_oversea_area);
        }
        return res;
    }

    /**
     * The field is set before building the map, so the presenter receives the newly chosen
     * currency.
     */
    private void onCurrencyChanged(CurrencyItem targetItem){
        mSelectCurrency = targetItem;
        onChange(ChangeType.CURRENCY_CHANGE, mPresenter.buildViewItemMap(ChangeType.CURRENCY_CHANGE));
    }

    /**
     * Unlike the area lookup, currencies sit in the button's plain, unkeyed tag.
     */
    protected CurrencyItem getCurrencyByButtonId(DJRadioGroup group, int buttonId){
        CurrencyItem res = null;
        DJOrderRadioButton targetBtn = group.findViewById(buttonId);
        if(targetBtn != null){
            res = (CurrencyItem) targetBtn.getTag();
        }
        return res;
    }

    public void refresh3() {

    }

    @Override
    public boolean isHintVisible(String pricePickerStr) {
        // Always false here, so in onTradeParamsChanged the price always goes down the branch that
        // re-enables quote-driven updates and refreshes the price.
        return false;
    }

    @Override
    protected void updateTtItem(Object orderBtnInfo, ViewStateItemGroup orderBtnGroup) {

    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView) {
    }

    /**
     * None stores the type and re-queries the cost. LIMIT stores it and marks the price for
     * refilling from the next quote, without a cost query here. Any other type re-queries only
     * when it actually changed. Null becomes None for after-hours trading, turns off the price
     * refill and redraws the cost text.
     */
    @Override
    protected void onPriceTypeChanged(PriceType pt) {
        super.onPriceTypeChanged(pt);
        if(pt != null){
            if(pt == PriceType.None){
                mPriceType = pt;
                queryCost(true);
            }else if(pt == PriceType.LIMIT){
                mPriceType = pt;
                mIsPriceUpdate = true;
            }else{
                if(mPriceType != pt){
                    mPriceType = pt;
                    queryCost(true);
                }
            }
        }else {
            if(getTT() == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER){
                mPriceType = PriceType.None;
            }else {
                mPriceType = pt;
            }
            mIsPriceUpdate = false;
            updateCostText();
        }
    }

    /**
     * Packs the current view state into OrderParams. mSymbolData must be non-null, since the trade
     * type is derived from its symbol ID. Missing symbol info is replaced by one built from the
     * current ID. The extra data list holds the area first and the currency second.
     */
    @Override
    protected OrderParams getOrderSetting(){
        OrderParams StockOrderParam = new OrderParams();
        StockOrderParam.mTDate = this.mTDate;
        StockOrderParam.mTradeIDResult = mTradeIDResult;
        StockOrderParam.mChangeSymbolData = this.mSymbolData;
        StockOrderParam.mTradeAccount = this.mSelectAccount;
        StockOrderParam.mTradeType = mTradeType;
        StockOrderParam.mSymbolInfo = (mSymbolInfo != null)? mSymbolInfo:
                new TradeSymbolInfo(getID());
        StockOrderParam.mLotSize = this.mLotSize;
        StockOrderParam.mBS = this.mBSType;
        // The trade type is computed from the selected area and symbol, not taken from the cached
        // mTT.
        StockOrderParam.mTT = TradeHelper.getTradeTypeBySymbol(mSelectArea, this.mSymbolData.symbolBaseInfo.getSymbolID());
        StockOrderParam.mQty = this.mCurrentQty;
        StockOrderParam.mPT = this.mPriceType;
        StockOrderParam.mUpLimit = this.mUplimit;
        StockOrderParam.mDownLimit = this.mDownLimit;
        StockOrderParam.mPrice = this.mCurrentPrice;
        StockOrderParam.mExtraDatas.add(mSelectArea);
        StockOrderParam.mExtraDatas.add(mSelectCurrency);
        return StockOrderParam;
    }

    /**
     * The entry's trade ID is overwritten only when the symbol has a non-empty one; otherwise the
     * existing value stays.
     */
    protected void setTradeID(OrderEntry entry){
        if(!DjHelper.isNullOrEmpty(mSymbolData.tradeID)) {
            entry.tradeID = mSymbolData.tradeID;
        }
    }

    protected void setCurrency(OrderEntry entry){
        if(mSelectCurrency != null){
            // currencyOrderFlag is copied only when a currency is selected; otherwise payCurrency
            // is left as it was.
            entry.payCurrency = mSelectCurrency.currencyOrderFlag;
        }
    }

    /**
     * Builds the confirmation data from current state. It needs a selected account and symbol
     * data, which showConfirmView checks before calling. The price is included only for None and
     * LIMIT types; other price types send no price.
     */
    @Override
    protected com.garnebex.djmodetrade2.view.model.OrderEntry buildConfirmEntry(OrderSide orderSide){
        com.garnebex.djmodetrade2.view.model.OrderEntry entry = new com.garnebex.djmodetrade2.view.model.OrderEntry();
        entry.bs = orderSide;
        entry.aid = mSelectAccount.getDisplayAID();
        entry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolID();
        entry.tradeId1 = mSymbolData.tradeID;
        entry.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, mSymbolData);
        entry.tradeType = ProductType.Oversea;
        entry.tt = TradeHelper.getTradeTypeBySymbol(mSelectArea, mSymbolData.symbolBaseInfo.getSymbolID());
        entry.pt = mPriceType;
        entry.currencyCode = mSymbolData.currencyCode;
        entry.qty = mCurrentQty;
        entry.orderCurrency = mSelectCurrency;
        if(mPriceType == PriceType.None || mPriceType == PriceType.LIMIT){
            entry.price = mCurrentPrice;
        }
        return  entry;
    }

    /**
     * Clears any pending lookup so the incoming symbol can start a fresh trade-ID request, and
     * drops the buy/sell side carried over from a holding.
     */
    protected void resetAndSelectSymbol(final SymbolQuery result){
        mRequestSymbolData = null;
        clearHoldingToOrderBS();
        onSymbolSelected(result);
    }

    @Override
    public void onSymbolSelected(SymbolQuery symbolData){
        // A clear request never selects anything. An empty symbol ID clears the whole symbol;
        // otherwise the field values are cleared only when trade settings are disabled.
        if(symbolData != null && symbolData.needClearData){
            if(DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getSymbolID())){
                onSymbolCleared();
            }else if(!TradeUtil.isTradeSettingEnabled()){
                clearFieldValues();
            }
            return;
        }
        // symbols not yet resolved to a trade ID are looked up through requestTSInfo first
        if(mRequestSymbolData == null && symbolData != null && symbolData.symbolBaseInfo != null
                && !(symbolData.symbolBaseInfo instanceof SimpleSymbolInfo)
                || symbolData != null && symbolData.symbolBaseInfo == null && !DjHelper.isNullOrEmpty(symbolData.tradeID)){
            mRequestSymbolData = symbolData;
            mSymbolSelectHandler.setSymbolData(symbolData);
            mSymbolSelectHandler.doRefresh();
            requestTSInfo(true);
            return;
        }
        // Symbols that already carry simple base info are applied directly, without a trade-ID
        // lookup.
        setSymbolData(symbolData);
    }

    @Override
    public void setSymbolData(SymbolQuery symbolData){
        // Runs the full reset only when a different SymbolQuery object arrives. The mode clear and
        // account refresh at the end run in both cases.
        if(symbolData != mSymbolData){
            SymbolQuery lastSymbolData = mSymbolData;
            // The previous symbol's price request is issued only when isSymbolChanged reports a
            // change.
            if(isSymbolChanged(lastSymbolData, symbolData)){
                requestSymbolPrice(lastSymbolData.symbolBaseInfo.getSymbolID());
            }
            // After a disconnect, a numeric price left in the picker is reset before the new
            // symbol loads, and the disconnect flag is cleared.
            if(mIsDisconnect){
                if(TradeUtil.isNumeric(mCurrentPrice)){
                    resetPriceInput();
                }
                mIsDisconnect = false;
            }
            // The reset runs before the new data is stored, so the nulling of per-symbol caches
            // does not wipe the incoming values.
            onViewReset();
            super.setSymbolData(symbolData);
            mSymbolID = TradeUtil.getSymbolOrTradeId(symbolData);
            mOrderHelper.setSymbolInfo(new TradeSymbolInfo(getID()));
            mSymbolSelectHandler.setSymbolData(symbolData);
            mSymbolSelectHandler.doRefresh();
            Exchange exch = SymbolId.parseExchange(mSymbolID, false);
            // An unparseable symbol ID leaves the exchange ID at 0, not at the OmitInt that
            // onViewReset set.
            mExchID = exch != null? exch.getExchID(): 0;
            if(AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(getID())) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, getTT());
            }
            querySymbolInfo(true);
            resetQtyToDefault();
            queryCost(true);
            // With null symbol data the lot size becomes "-", which setLotSize turns into "1".
            setLotSize(symbolData != null? symbolData.lotSize: INVALID_LOTSIZE);
            dispatchEvent(EventType.CHANGE_PRODUCT);
            // The trade unit is drawn from mLotSize, which setLotSize has just normalised.
            updateTradeUnit(mLotSize);
        }
        clearModeChange(ClearMode.DEFAULT);
        refreshViewStateByAccount();
    }

    /**
     * Example: "100" is stored as is, while null, "" or "-" all become "1". The update flag is set
     * in every case.
     */
    protected void setLotSize(String lotSize){
        if(!DjHelper.isNullOrEmpty(lotSize) && !lotSize.equals(INVALID_LOTSIZE)){
            mLotSize = lotSize;
        }else mLotSize = DEFAULT_LOTSIZE;
        mIsLotSizeUpdate = true;
    }

    protected void updateTradeUnit(String lotSize){
        // Only a positive numeric lot size is shown with formatted quantity text. The stock key is
        // looked up only for stock symbols, and anything else falls back to updateUnitText.
        if(TradeUtil.isPositiveNumber(lotSize)){
            setPriceText(lotSize, formatQtyText(lotSize, isStockSymbol(mSymbolData)? TradeHelper.getStockKey(mTradeIDResult, mSymbolData.symbolBaseInfo): null));
        }else updateUnitText();
    }

    /**
     * A true argument marks the data dirty, and that flag stays set until onTradeIDsResult finds a
     * match. A call that returns early, because the view is hidden, nothing is pending or no
     * account is set, keeps the dirty state, so a later requestTSInfo(false) still sends the
     * lookup.
     */
    protected void requestTSInfo(boolean isDirty){
        if(isDirty){
            isTSInfoDirty = true;
        }
        if(!mIsVisible || !isTSInfoDirty || (mRequestSymbolData == null) || (mSelectAccount == null)) return;
        List<String> xqList = new ArrayList<>();
        // The symbol-ID list and the trade-ID list each hold at most one entry. Either may be
        // empty, and the request is sent even when both are empty.
        if(mRequestSymbolData.symbolBaseInfo != null && !DjHelper.isNullOrEmpty(mRequestSymbolData.symbolBaseInfo.getSymbolID())){
            xqList.add(mRequestSymbolData.symbolBaseInfo.getSymbolID());
            logger.debug("TRACE_OVERSEA_TRADEID, requestTradeIDs, mRequestSymbolData.symbolBaseInfo.getSymbolID()={}", mRequestSymbolData.symbolBaseInfo.getSymbolID());
        }
        List<String> tradeIDList = new ArrayList<>();
        if(!DjHelper.isNullOrEmpty(mRequestSymbolData.tradeID)){
            tradeIDList.add(mRequestSymbolData.tradeID);
            logger.debug("TRACE_OVERSEA_TRADEID, requestTradeIDs, mRequestSymbolData.tradeID={}", mRequestSymbolData.tradeID);
        }
        requestTradeIDs(mSelectAccount, xqList, tradeIDList);
    }

    /**
     * The presenter receives the account, the symbol-ID list and the trade-ID list in that
     * positional order inside one Vector.
     */
    protected boolean requestTradeIDs(TradeAccount account, List<String> xqList, List<String> tradeIDList){
        Vector<Object> data = new Vector<>();
        data.add(account);
        data.add(xqList);
        data.add(tradeIDList);
        return mPresenter.handleAction(TradeRequestType.TYPE_TRADE_IDS, data);
    }

    /**
     * The progress spinner is hidden before the parent cancels the request.
     */
    @Override
    protected boolean cancelCost(){
        refreshInfoCalcStockProgressBar(false);
        return super.cancelCost();
    }

    @Override
    public com.garnebex.djcoretrade.data.order.ProductType getTT() {
        // The trade type is recomputed from the selected area on every call, and mTT is
        // overwritten as a side effect.
        mTT = TradeHelper.getDefaultTradeType(mSelectArea);
        return mTT;
    }

    /**
     * A cost is allowed only with a closed flash-place panel, a dirty cost, an account, a stock
     * symbol, a numeric non-zero quantity, a numeric LIMIT or None price and a buy side. Example:
     * qty "100", price "12.5", LIMIT, side B gives true; qty "0" or side S gives false.
     */
    @Override
    protected boolean canQueryCost(){
        boolean res = false;
        if(isFlashPlaceClosed() && isCostDirty && (mSelectAccount!= null) ){
            boolean isStockSymbol = isStockSymbol(mSymbolData);
            if(isStockSymbol && TradeUtil.isNumeric(mCurrentQty)){
                // isNumeric is checked first; the quantity is read as a double, so large or
                // decimal values parse as well.
                double qty = Double.parseDouble(mCurrentQty);
                boolean isPriceValid = (mPriceType == PriceType.LIMIT || mPriceType == PriceType.None)
                        && TradeUtil.isNumeric(mCurrentPrice) ;
                res = isPriceValid && (mBSType == OrderSide.B) && (qty != 0);
            }
        }
        return res;
    }

    @Override
    protected boolean doCostRequest(){
        // Always requests with the STK_CASH account type and dereferences mSymbolData, so
        // canQueryCost must have confirmed a stock symbol first.
        return requestCostOversea(mSelectAccount, getTT(), mSymbolData.symbolBaseInfo.getSymbolID(), mSymbolData.tradeID, mBSType,
                AccountType.STK_CASH, mCurrentQty, mCurrentPrice);
    }

    @Override
    protected com.garnebex.djcoretrade.data.order.ProductType getRequestCostTT() {
        return  getTT();
    }

    @Override
    protected AccountType getRequestCostOT() {
        return getOT();
    }

    @Override
    protected String getRequestCostQty(){
        return mCurrentQty;
    }

    @Override
    protected void setCostRequesting(boolean isRequesting) {
        // The spinner simply follows the request state.
        if(isRequesting){
            refreshInfoCalcStockProgressBar(true);
        }else refreshInfoCalcStockProgressBar(false);
    }

    @Override
    protected void setCostText(String costText) {
        // addCalStockPrefix adds a prefix to the text before it is shown.
        mInfoCalcStockValueView.setText(addCalStockPrefix(costText));
    }

    /**
     * Writes the trade-unit value and its text into the trade-unit views. updateTradeUnit calls it
     * with the lot size and formatted quantity text.
     */
    @Override
    protected void setPriceText(String unit, String currencyText) {
        logger.debug("refreshInfoTradeUnitValue, value={}", unit);
        mInfoTradeUnitView.setText(unit);
        mInfoTradeUnitStringView.setText(currencyText);
    }

    @Override
    protected boolean isVisibleMatchMode() {
        // Match mode counts as visible exactly when the five-price table is showing.
        return mIsFivePriceTableShow;
    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard() {
        return mTradeFivePriceKeyboard;
    }

    @Override
    public void onTradeOrderReady() {
        // Trading on the five-price keyboard stops once an order is ready, but only in match mode.
        if(isVisibleMatchMode() && (mTradeFivePriceKeyboard != null)){
            mTradeFivePriceKeyboard.stopTrading();
        }
    }

    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget fivePriceKeyboard) {
        // Only this view's own keyboard instance is claimed.
        return ((fivePriceKeyboard != null) && (fivePriceKeyboard == mTradeFivePriceKeyboard));
    }

    private static final String TEST_OVERSEA_DATA_ALL = "";
    /**
     * Passed as the item count when building search parameters in openSymbolSearch.
     */
    private static final int TEST_OVERSEA_DATA_COUNT = 30;

    @Override
    protected void onTradeRequestData(ViewResult data){
        // Results that arrive while hidden are dropped without reaching the parent. State they
        // would have refreshed stays dirty, so later refresh calls request it again.
        if(!mIsVisible || (data == null)) return;
        super.onTradeRequestData(data);
        logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}, mSymbolData={}", data.mKind, data.mTypeObj, mSymbolData);
        switch (data.mKind){
            case TYPE_COST_OVERSEA:
                if(data.mError == null){
                    // Each kind is handled only when the payload has the expected type; any other
                    // payload is ignored without logging.
                    if((data.mTypeObj != null) && (data.mTypeObj instanceof StrResult)){
                        updateCostResult((StrResult) data.mTypeObj);
                    }
                }else{
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            case TYPE_SYMBOL_INFO:
                if(data.mError == null){
                    if((data.mTypeObj != null) && (data.mTypeObj instanceof Pair2)){
                        Pair2<String, TradeSymbolInfo> result = (Pair2<String, TradeSymbolInfo>)data.mTypeObj;
                        onSymbolInfoReady(result.first, result.second);
                    }
                }else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    if(!mIsVisible) return;
                    // On a symbol-info error the payload is the failed symbol ID. The unit text is
                    // reset only when it matches the current symbol, so a late error for an
                    // earlier symbol leaves the display alone.
                    if((data.mTypeObj != null) && (data.mTypeObj instanceof String)){
                        String targetSymbolId = (String)data.mTypeObj;
                        if(!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(targetSymbolId)){
                            updateUnitText();
                        }
                    }
                }
                break;
            case TYPE_TRADE_IDS:
                if(data.mError == null){
                    if((data.mTypeObj != null) && (data.mTypeObj instanceof OverseaItemMapResult)){
                        onTradeIDsResult((OverseaItemMapResult) data.mTypeObj);
                    }
                }else{
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            case TYPE_TRADE_PRICE:
                if(data.mError == null){
                    if((data.mTypeObj != null) && (data.mTypeObj instanceof Pair2)){
                        Pair2<String, QuoteFields> result = (Pair2<String, QuoteFields>) data.mTypeObj;
                        onTradePriceUpdated(result.first, result.second);
                    }
                }else{
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            case TYPE_QTY_LIMIT:
                if(data.mError == null){
                    if((data.mTypeObj != null) && (data.mTypeObj instanceof QtyItem)){
                        handleQtyLimit((QtyItem) data.mTypeObj);
                    }
                }else{
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            default:break;
        }
    }

    @Override
    protected void handleTDateResult(ViewResult data) {
        // Each record is compared case-insensitively with the trade-date request ID, on either its
        // symbol ID or its trade ID. setTDate is called for every match, so when several records
        // match, the last one wins.
        if(data.mError == null){
            if((data.mTypeObj != null) && (data.mTypeObj instanceof QueryResult)){
                QueryResult result = (QueryResult) data.mTypeObj;
                if((result.mTDateRefResult != null) && (result.mTDateRefResult.size() > 0)){
                    for(TDateRefRecord record: result.mTDateRefResult){
                        // A null request ID becomes "", which matches only records whose symbol ID
                        // or trade ID is also empty.
                        String xqId = getRequestTDateID() != null? getRequestTDateID(): "";
                        boolean isTDateMatchXQID = xqId.compareToIgnoreCase(record.getXqId()) == 0
                                || xqId.compareToIgnoreCase(record.getTradeId()) == 0;
                        if(isTDateMatchXQID){
                            setTDate(TradeHelper.createQuoteInfo(record));
                        }
                    }
                }
            }
        }else {
            logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
        }
    }

    protected void updateTDate(String tradeId, TradeOrder tDate){
        // The trade date is kept only when it matches the current symbol's trade ID, compared
        // case-insensitively. A response for a previous symbol is discarded.
        if(tDate != null && mSymbolData != null && !DjHelper.isNullOrEmpty(mSymbolData.tradeID) && mSymbolData.tradeID.compareToIgnoreCase(tradeId) == 0){
            mTDate = tDate;
        }
    }

    /**
     * Only a non-null result clears isCostDirty. A null result leaves the cost dirty, so the next
     * queryCost can try again.
     */
    protected void updateCostResult(StrResult costResult){
        if(costResult != null){
            setCostText(buildCostText(costResult));
            refreshInfoCalcStockProgressBar(false);
            isCostDirty = false;
        }
    }

    protected String buildCostText(StrResult costResult){
        String res = "";
        if(costResult != null){
            // The value is followed by the broker text resolved for the account's TSID and the
            // symbol's currency code. Example: "1,234" with no account or no resolved name stays
            // "1,234". mSymbolData must be non-null here.
            res = costResult.strResult + getCurrencyText(mSelectAccount, mSymbolData.currencyCode);
        }
        return res;
    }

    protected String getCurrencyText(TradeAccount account, String currencyCode){
        String res = "";
        if(account != null){
            String brokerName = TradeUtil.resolveBrokerName(account.getTSID(), currencyCode);
            if(brokerName != null){
                res = brokerName;
            }
        }
        return res;
    }

    /**
     * Info for a symbol other than the current one is ignored. A match stores the info, clears its
     * dirty flag, then asks for the quantity limit, which depends on that info.
     */
    private void onSymbolInfoReady(String symbolID, TradeSymbolInfo symbolInfo){
        if((mSymbolData != null) && mSymbolData.symbolBaseInfo.getSymbolID().equals(symbolID)){
            mSymbolInfo = symbolInfo;
            mOrderHelper.setSymbolInfo(mSymbolInfo);
            logger.debug("onSymbolInfoReady " + symbolInfo.getSymbolID() + ", sp =" + symbolInfo.getSp());
            isSymbolInfoDataDirty = false;
            clearModeChange(ClearMode.DEFAULT);
            requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, getTT());
            updateSymbolInfo(false);
        }
    }

    /**
     * The pending symbol is looked up in the returned map, first by its symbol ID and then by its
     * trade ID. If neither matches, the request stays pending and isTSInfoDirty stays set, so
     * later refreshes retry it.
     */
    private void onTradeIDsResult(OverseaItemMapResult tradeIDsResult){
        if(tradeIDsResult != null && mRequestSymbolData != null){
            mTradeIDsResult = tradeIDsResult;

            boolean isTradeIdReady = false;
            OverseaItem tradeIDItem = null;
            String symbolID = mRequestSymbolData.symbolBaseInfo != null? mRequestSymbolData.symbolBaseInfo.getSymbolID(): "";
            String tradeID = mRequestSymbolData.tradeID;
            String listID = mRequestSymbolData.listID;
            if(!DjHelper.isNullOrEmpty(symbolID) && tradeIDsResult.mOverseaItemMap.containsKey(symbolID)){
                tradeIDItem = tradeIDsResult.mOverseaItemMap.get(symbolID);
                isTradeIdReady = true;
            }else if(!DjHelper.isNullOrEmpty(tradeID) && tradeIDsResult.mOverseaItemMap.containsKey(tradeID)){
                tradeIDItem = tradeIDsResult.mOverseaItemMap.get(tradeID);
                isTradeIdReady = true;
            }
            logger.debug("TRACE_OVERSEA_TRADEID, onTradeIDsResult, isTradeIdsReady={}", isTradeIdReady);
            if(isTradeIdReady){
                // With a holding in progress, the resolved symbol completes the held parameters
                // and goes back through onTradeParamsChanged, now flagged as resolved. Otherwise
                // it goes through normal selection.
                SymbolQuery symbolQuery = TradeUtil.buildQuoteInfoWithTrade(mRequestSymbolData.symbolBaseInfo, tradeIDItem, listID);
                logger.debug("TRACE_OVERSEA_TRADEID, TRACE_SYMBOL_NAME, onTradeIDsResult, symbolBaseInfo={}", symbolQuery.symbolBaseInfo);
                if(mTradeHoldingToOrder != null){
                    mTradeHoldingToOrder.mSymbolData = symbolQuery;
                    mTradeHoldingToOrder.mIsQueryTradeID = true;
                    onTradeParamsChanged(mSelectAccount, mTradeHoldingToOrder);
                    mTradeHoldingToOrder = null;
                }else onSymbolSelected(symbolQuery);
                // Cleared only after the call above, so onSymbolSelected still sees a pending
                // request while this symbol is applied.
                mRequestSymbolData = null;
                isTSInfoDirty = false;
            }
        }
    }

    @Override
    protected void handleQtyLimit(QtyItem qtyLimitItem) {
        // Changes the passed item before the parent handles it. Example: max 2,000,000 exceeds
        // 1,000,000 and becomes 0, max -1 becomes 0, and max 500 is unchanged. A null item goes to
        // the parent as is.
        if(qtyLimitItem != null){
            int maxQty = Integer.parseInt(MAX_VALID_QTY);
            if((qtyLimitItem.max > maxQty) || (qtyLimitItem.max == SPOT_NO_UPLIMIT_QTY)){
                qtyLimitItem.max = 0;
            }
        }
        super.handleQtyLimit(qtyLimitItem);
    }

    private void onTradePriceUpdated(String symbolID, QuoteFields tradePriceItem){
        // Quotes are matched to the current symbol case-insensitively. A quote for any other
        // symbol, or an empty one, is ignored.
        if(!DjHelper.isNullOrEmpty(symbolID) && symbolID.equalsIgnoreCase(mSymbolID) && (tradePriceItem != null)){
            mTradePriceItem = tradePriceItem;
            updateTradePriceItemView();
            queryCost(false);
        }
    }

    /**
     * Applies a ready quote. It stores the price limits, shows settle and state, and, when a price
     * refill was requested, picks the price to show. Quotes that are not ready yet return early
     * and leave the data dirty.
     */
    protected void updateTradePriceItemView(){
        if(mIsVisible && (mTradePriceItem != null)){
            logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}", mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);
            if(!mTradePriceItem.mIsReady) return;

            // The limits are overwritten only when the quote carries price data; otherwise the
            // previous limits stay.
            if(hasPriceData(mTradePriceItem)){
                mUplimit = mTradePriceItem.mUpLimit;
                mDownLimit = mTradePriceItem.mDownLimit;
            }
            showStockInfo(true, mSymbolID, mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            setSettleState(mTradePriceItem.mSettle);
            if(mIsPriceSelectNeedUpdate || mIsPriceUpdate){
                // A trading state of -1 in the symbol info clears the price input and reapplies
                // the trade type instead of filling a price.
                if((mSymbolInfo != null) && (mSymbolInfo.getTradingState() == -1)){
                    resetPriceInput();
                    onTradeTypeSelected(getTT());
                }else if(!hasPriceData(mTradePriceItem)){
                    onTradeTypeSelected(getTT());
                }else {
                    String priceString = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);
                    // After the limit button, the account's default limit field from the quote
                    // overrides the side-based price unless that field is blank. A return of -1
                    // means there is no such field.
                    if(mIsLimitButtonClicked){
                        int initTabType = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);
                        if(initTabType != -1){
                            String tmpPrice = mTradePriceItem.getFieldValue(initTabType);
                            logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", initTabType, tmpPrice, priceString);
                            if(!QuoteFormatUtil.isBlankValue(tmpPrice)){
                                priceString = tmpPrice;
                            }
                        }
                        mIsLimitButtonClicked = false;
                    }
                    // A blank price falls back to the trade type's defaults. A real price is
                    // written only while quote-driven updates are on, so a price the user set by
                    // hand survives.
                    if(priceString == null || priceString.length() <= 0 || QuoteFormatUtil.isBlankValue(priceString)) {
                        onTradeTypeSelected(getTT());
                    }else if(getIsUpdatePrice()){
                        setCurrentPrice(priceString);
                    }
                }
                // Both flags are cleared so each request fills the price once, not on every later
                // quote.
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }
            setUnitVisible(false);
            mIsTradePriceDataDirty = false;
        }
    }

    @Override
    protected BaseOrderPresenter createOrderHelper() {
        return new OverseaOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    @Override
    public void onTradeParamsChanged(TradeAccount requestAccount, TradeParams tradeParams){
        super.onTradeParamsChanged(requestAccount, tradeParams);
        clearHoldingToOrderBS();
        mTradeHoldingToOrder = null;
        if((mSelectAccount != null) && (tradeParams != null) && (tradeParams.mSymbolData != null)){
            if(!tradeParams.mIsQueryTradeID){
                Exchange exch = SymbolId.parseExchange(tradeParams.mSymbolData.symbolBaseInfo.getSymbolID(), false);
                Broker.OverseaSetting.ExchangeCodeType exchCode2;
                if(exch != null) {
                    exchCode2 = TradeDefaults.getOverseaAreaByExch(mSelectAccount.getTSID(), exch.getExchID());
                }else exchCode2 = TradeUtil.findOverseaArea(mSelectAccount.getTSID(), tradeParams.mTT);
                if(exchCode2 != null){
                    // An area with a button on screen is selected through the group. Otherwise, if
                    // the area is found, it is assigned directly without any button change.
                    if(hasAreaForCode(mSelectAccount.getTSID(), exchCode2)){
                        selectAreaByCode(mSelectAccount.getTSID(), exchCode2);
                    }else {
                        TradeMarketInfo areaInfo = findAreaByCode(mSelectAccount.getTSID(), exchCode2);
                        if(areaInfo != null){
                            mSelectArea = areaInfo;
                        }
                    }
                }

                // The params are held before selection, so the lookup result reaches
                // onTradeIDsResult with something to complete.
                mTradeHoldingToOrder = tradeParams;
                mRequestSymbolData = null;
                onSymbolSelected(tradeParams.mSymbolData);
            }else{
                // Despite its name, the flag holds the result of isHintVisible. Here that is
                // always false, so priceState becomes 1 and quote-driven price updates are turned
                // on.
                boolean isValidPrice = isHintVisible(tradeParams.mPrice);
                int priceState;
                if(isValidPrice){
                    setIsUpdatePrice(false);
                    priceState = 0;
                }else{
                    setIsUpdatePrice(true);
                    priceState = 1;
                }
                // A list ID sent with the params overrides the one on the resolved symbol data.
                if(!DjHelper.isNullOrEmpty(tradeParams.mListID)){
                    if(tradeParams.mSymbolData != null){
                        tradeParams.mSymbolData.listID = tradeParams.mListID;
                    }
                }
                setSymbolData(tradeParams.mSymbolData);
                if(priceState == 0){
                    resetPriceInput();
                    updatePriceFields(PriceType.None, tradeParams.mPrice);
                }
                clearHoldingToOrderQty();
                // Buy and sell check their tab, None clears the group, and any other side is only
                // recorded as the holding's side.
                if(tradeParams.mBS != null){
                    setHoldingToOrderBS(tradeParams.mBS);
                    if(isBuyOrSellAction(tradeParams.mBS)){
                        updateBSTypeView(tradeParams.mBS);
                    }else if(tradeParams.mBS == OrderSide.None){
                        mBSGroup.clearCheck();
                    }
                }
                // A quantity from the holding is used when present; otherwise the default quantity
                // is restored.
                if(!DjHelper.isNullOrEmpty(tradeParams.mQty)){
                    setCurrentQty(tradeParams.mQty);
                }else resetQtyToDefault();
                if(!isValidPrice){
                    refreshPrice(true);
                }
                refreshViewStateByAccount();
            }
        }
    }

    @Override
    public void setViewStateDisable() {
        // Disables symbol editing and puts both pickers into inactive mode, with the quantity
        // value reset.
        super.setViewStateDisable();
        mSelectSymbolControl.setEnabled(false);
        mSelectSymbolName.setEnabled(false);
        setQtyActiveMode(false, true, false);
        mTradeFivePriceKeyboard.reset();
        setPriceActiveMode(false, false, false);
        handleBuySellEvent(false, mBSType);
    }

    @Override
    public void setViewStateNormal() {
        super.setViewStateNormal();
        mSelectSymbolControl.setEnabled(true);
        mSelectSymbolName.setEnabled(true);
        // The price picker enters loading mode only for a selected symbol outside after-hours
        // trading.
        if((mSymbolData != null) && (getTT() != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER)){
            setLoading(true);
        }else setLoading(false);
        if(mSymbolSelectHandler != null){
            mSymbolSelectHandler.doRefresh();
        }
        if(!DjHelper.isNullOrEmpty(getID())) {
            // The keyboard's last price is set only when a symbol ID exists.
            mTradeFivePriceKeyboard.setLastPrice(getSymbolID());
        }
        clearModeChange(ClearMode.DEFAULT);
    }

    @Override
    protected void attachConfirmView(AbsBaseTradeOrderConfirmView view) {
        // Sets the style on the field, not on the argument. showConfirmView calls this after
        // setting SINGLE, so OVERSEA is the style the dialog ends up with.
        mConfirmView.setConfirmSymbolStyle(ConfirmSymbolStyle.OVERSEA);
    }

    @Override
    protected void showConfirmView(OrderSide orderSide) {
        // An open numeric keyboard is closed before the dialog appears. The dialog view is built
        // once and reused, and it is filled only when an account and a symbol ID are present.
        if(TradeKeyboardController.isKeyboardOpen()){
            TradeKeyboardController.closeKeyboard();
        }
        mIsConfirmViewVisible = true;
        if(mConfirmView == null){
            mConfirmView = new TradeOrderConfirmViewV3(getContext());
            mConfirmView.setOnConfirmViewActionListener(this);
        }
        if((mSelectAccount != null) && (!DjHelper.isNullOrEmpty(getID()))){
            com.garnebex.djmodetrade2.view.model.OrderEntry orderEntry = buildConfirmEntry(orderSide);
            mConfirmView.setAccount(mSelectAccount);
            mConfirmView.setTradeType(mTradeType);
            mConfirmView.setOrderConfirmData(orderEntry);
            mConfirmView.setConfirmSymbolStyle(ConfirmSymbolStyle.SINGLE);
            // The trade date is passed, and the dialog shown as loading, only when a trade date is
            // required.
            if(isTDateRequired()) {
                mConfirmView.setTDate(mTDate);
            }else mConfirmView.setTDate(null);
            mConfirmView.setLoading(isTDateRequired());
            attachConfirmView(mConfirmView);
            mConfirmView.clear();
            showConfirmMessageBox((View) mConfirmView);
        }
    }

    @Override
    public void refresh(){
        // Forces a full price and symbol-info reload. The cached quote is dropped and quote-driven
        // price updates are turned back on.
        super.refresh();
        mTradePriceItem = null;
        mIsTradePriceDataDirty = true;
        querySymbolInfo(false);
        setIsUpdatePrice(true);
        updateSymbolInfo(true);
    }

    @Override
    public void refreshAfterSymbolUpdate(final String cpID){
        super.refreshAfterSymbolUpdate(cpID);
        // Both flags are marked dirty before the requests below, so queryCost and
        // requestTSInfo(false) are allowed to run again.
        isTSInfoDirty = true;
        isCostDirty = true;
        if(AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(getID())) {
            updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, getTT());
        }
        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, getTT());
        queryCost(false);
        requestTSInfo(false);
    }

    /**
     * Trade dates are keyed by trade ID, not symbol ID, and an empty string is returned when no
     * symbol is set.
     */
    @Override
    protected String getRequestTDateID(){
        if(mSymbolData != null) {
            return mSymbolData.tradeID;
        }
        return "";
    }

    /**
     * The trade-place page logs the current symbol ID. A symbol change logs "1" when picked from
     * search (true) and "2" when picked from the symbol control (false). Any other page, or a
     * non-Boolean argument, logs "".
     */
    @Override
    protected String getPageParam(int pagId, Object o){
        String res = "";
        if(pagId == UserLogConstants.PageId.PAGE_TRADE_PLACE.getValue()){
            res = getID();
        }else if(pagId == UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue()){
            if(o != null && (o instanceof Boolean)){
                boolean test = (Boolean)o;
                if(test){
                    res = "1";
                }else res = "2";
            }
        }
        return res;
    }
}
