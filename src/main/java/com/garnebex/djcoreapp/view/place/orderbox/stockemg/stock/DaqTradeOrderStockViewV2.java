/*
 * Drives a stock order-entry panel: it inflates the layout, wires the buy/sell group, the symbol
 * selector, the quantity and price pickers and a five-price keyboard with a flash-place button,
 * and turns each user edit into a field map that mPresenter builds and onChange receives. Data
 * moves in a loop. Edits and lifecycle calls start queries for symbol info, TS info, trade price,
 * quantity limit and cost, and the replies come back through onTradeRequestData, whose handlers
 * update shared fields and views. Dirty flags such as isCostDirty, isSymbolInfoDataDirty and
 * mIsTradePriceDataDirty mark what must be fetched again. onViewReset clears the per-symbol state,
 * so setSymbolData and onTradeParamsChanged must apply new values only after that reset has run.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.OrderBoxUtils;
import com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh.StockSymbolRefresher;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DJTitleTabBar;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DaqSymbolDTStateControl;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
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
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.helper.StockMarginInfoDialog;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import pkt.field.values.Omits;

/**
 * Besides its own listeners, this view handles checks on the buy/sell radio group, events from the
 * five-price keyboard and trade refresh callbacks. Most of the state it reads and writes, such as
 * mSymbolID, mTT, mOT, mCurrentQty and mCurrentPrice, is declared in the base class.
 */
public class DaqTradeOrderStockViewV2 extends DaqAbsTradeOrderStockViewBaseV2 implements TradeRefreshListener, DJRadioGroup.OnCheckedChangedListener, FivePriceWidget.FivePriceWidgetListener {
    /**
     * Created in initTradeOrderSettings. setSymbolData and onSymbolInfoReceived use it without a
     * null check, so initTradeOrderSettings must run before either of them. setViewStateNormal
     * checks it for null before using it.
     */
    protected StockSymbolRefresher mSymbolSelectHandler;
    /**
     * A one-shot flag read by updateTradePriceItemView. While it is set, the next applied quote
     * takes the price from the account's default LIMIT price field when that field has a value. It
     * is cleared as soon as it has been used.
     */
    protected boolean mIsLimitButtonClicked = false;

    /**
     * Delegates with null attributes, so only the base constructor's defaults apply.
     */
    public DaqTradeOrderStockViewV2(Context context) {
        this(context, null);
    }

    public DaqTradeOrderStockViewV2(Context context, AttributeSet atts) {
        super(context, atts);
    }

    @Override
    protected void initView() {
        this.mInflater.inflate(AppResources.LayoutRes.layout_daq_trade_order_subview_stock, this);
        // Reads getBackgroundColor from the override below. A value of 0 skips the call, so the
        // layout's own background stays.
        int bgColor = getBackgroundColor();
        if (bgColor != 0) {
            setBackgroundColor(bgColor);
        }
        // Each lookup expects the inflated layout to hold a view of that id. A view of another
        // widget type would make its cast throw ClassCastException.
        this.mBSGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_action_type_bs);
        this.mSelectSymbolDock = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_symbolselect_control_dock);
        this.mSelectSymbolControl = (TradeOrderSelectSymbolControlV2) findViewById(AppResources.IdRes.id_tradebar_symbolselect_control);
        this.mSelectSymbolName = (TextView) findViewById(AppResources.IdRes.id_tradebar_symbolselect_control_name);
        this.mSymbolDTStateControl = (DaqSymbolDTStateControl) findViewById(AppResources.IdRes.id_symbol_dt_state_control);
        this.mTTTabBar = findViewById(AppResources.IdRes.id_id_tradebar_tradetypegroup_dock);
        this.mTTGroup = (TextView) findViewById(AppResources.IdRes.id_id_tradebar_tradetypegroup_item);
        this.mOTTabBar = (DJTitleTabBar) findViewById(AppResources.IdRes.id_ot_tabbar);
        this.mQtySelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);
        this.mPriceSelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_priceselect_picker);
        this.mRequestPriceBtn = (TextView) findViewById(AppResources.IdRes.id_trade_order_request_price_btn);
        this.mTradeFivePriceKeyboard = (FlashPlaceWidget) findViewById(AppResources.IdRes.id_trade_order_five_price_keyboard);
        this.mTradeInfoDock = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_info_dock);
        this.mInfoMarkShortSellDesc = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_mark_short_sell_desc);
        this.mInfoMarkWarnMsgDesc = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_mark_warn_msg_desc);
        this.mInfoQtyMargesDesc = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_qty_marges_desc);
        this.mInfoMainControlDesc = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_main_control_desc);
        this.mInfoCalcStockViewGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_group);
        this.mInfoCalcStockLabel = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_label);
        this.mInfoCalcStockValueView = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_value);
        this.mInfoCalcStockProgress = (XProgressBar) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_progress);
        this.mInfoTradeUnitGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_trade_unit_group);
        this.mInfoTradeUnitLabel = (TextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_label);
        this.mInfoTradeUnitView = (TextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_value);
        this.mInfoTradeUnitStringView = (TextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_string);
        bindClickListener(this.mSelectSymbolName);
        this.mTTTabBar.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DaqTradeOrderStockViewV2.this.showTradeTypePicker();
            }
        });
        // The tab click and the tab selection both go to the AccountType overload of
        // onPriceSelected, not the FivePriceInfo one further down. The tab's title text is parsed
        // with AccountType.fromCodeString under the STOCK version code, so the tab titles must be
        // parseable account-type codes.
        this.mOTTabBar.setTabBarOnClickListener(new DJTabBar.TabClickListener() {
            @Override
            public boolean onPreTabBarItemClick(int index, String title, View item) {
                return false;
            }

            @Override
            public void onTabBarItemClick(int index, String title, View item) {
                DaqTradeOrderStockViewV2.this.onPriceSelected(AccountType.fromCodeString(AccountType.STOCK.getVersionCode(), title));
            }
        });
        this.mOTTabBar.setOnTabBarItemSelectedListener(new DJTabBar.TabSelectedListener() {
            @Override
            public void onTabSelected(int index, String title, View item) {
                DaqTradeOrderStockViewV2.this.onPriceSelected(AccountType.fromCodeString(AccountType.STOCK.getVersionCode(), title));
            }
        });
        // Only checks on mBSGroup are acted on. onCheckedChanged2 ignores every other group.
        this.mBSGroup.setOnCheckedChangedListener(this);
        // The symbol-control callback in refreshTradeSettings and the search receiver in
        // openSymbolSearch both pass picked symbols to mSelectStockListener. Assigning this view
        // here makes it the handler for both paths.
        this.mSelectStockListener = this;
        this.mSelectSymbolControl.setEditControlFocusable(false);
        this.mSelectSymbolControl.setTradeType(ProductType.Stock);
        this.mSelectSymbolControl.setFontIndex(2);
        this.mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControlV2.OnEventListener() {
            @Override
            public void onSearchAnimationRequested(Object searchKey) {
                // The ignore flag is set before the search opens, so it is already in place when a
                // search result comes back.
                DaqTradeOrderStockViewV2.this.setIgnoreMatchCount2(true);
                DaqTradeOrderStockViewV2.this.openSymbolSearch(searchKey);
            }
        });
        styleSymbolControl(this.mSelectSymbolControl);
        this.mTradeFivePriceKeyboard.setKeyboardEventCallback(this);
        this.mTradeFivePriceKeyboard.setFlashPlaceButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flash-place button does nothing until a symbol is chosen, because the
                // forwarded page is opened for mSymbolID.
                if (DaqTradeOrderStockViewV2.this.mSymbolID != null) {
                    // The flag is raised before forwarding and lowered in the close callback.
                    // While it is up, the flash-place checks in canQueryCost and applyTradePage
                    // see the page as open.
                    DaqTradeOrderStockViewV2.this.mIsFlashPlaceOpened = true;
                    DaqTradeOrderStockViewV2.this.forwardToViewHost(DaqTradeOrderStockViewV2.this.mAccountType, DaqTradeOrderStockViewV2.this.mTradeType, DaqTradeOrderStockViewV2.this.mSymbolID, new ViewEventListener() {
                        @Override
                        public void onEvent() {
                            // When flash place closes, the flag is cleared before the state check,
                            // so the trade page it left is applied.
                            DaqTradeOrderStockViewV2.this.mIsFlashPlaceOpened = false;
                            DaqTradeOrderStockViewV2.this.applyTradePage();
                        }
                    });
                }
            }
        });
        this.mTradeFivePriceKeyboard.setFlashPlaceSettingButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DaqTradeOrderStockViewV2.this.openLightingOrderSettingPage();
            }
        });
        this.mTradeFivePriceKeyboard.setTradeInfo(ProductType.Stock);
        this.mQtySelectPicker.setHintColor(AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);
        // When isForceClearNoAccountHint is on, both pickers keep showing their value while
        // disabled. The same check is repeated for the price picker below.
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            this.mQtySelectPicker.setEnableValueWithDisableState(true);
        }
        this.mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // The picker reports -1 as text for "no quantity". It is stored as an empty
                // string, so code that later tests mCurrentQty for empty, or for a whole number as
                // canQueryCost does, treats it as unset.
                String currentQty = DaqTradeOrderStockViewV2.this.mQtySelectPicker.getCurrentValue();
                if (currentQty.equals(String.valueOf(-1))) {
                    DaqTradeOrderStockViewV2.this.mCurrentQty = "";
                } else {
                    DaqTradeOrderStockViewV2.this.mCurrentQty = currentQty;
                }
                // mQtyChangeListener is told of the change only once a symbol is loaded.
                if (!(DaqTradeOrderStockViewV2.this.mSymbolData == null || DaqTradeOrderStockViewV2.this.mQtyChangeListener == null)) {
                    DaqTradeOrderStockViewV2.this.mQtyChangeListener.onChange();
                }
                // Ordered after mCurrentQty is assigned, because queryCost reads the quantity
                // through getRequestCostQty and canQueryCost. With no quantity the cost text is
                // refreshed without a query. For example, "-1" from the picker becomes "" and
                // calls updateCostText, while "500" calls queryCost(true).
                if (DjHelper.isNullOrEmpty(DaqTradeOrderStockViewV2.this.mCurrentQty)) {
                    DaqTradeOrderStockViewV2.this.updateCostText();
                } else {
                    DaqTradeOrderStockViewV2.this.queryCost(true);
                }
                DaqTradeOrderStockViewV2.this.onChange(ChangeType.QTY_CHANGE, DaqTradeOrderStockViewV2.this.mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
            }
        });
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            this.mPriceSelectPicker.setEnableValueWithDisableState(true);
        }
        this.mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                DaqTradeOrderStockViewV2.this.mCurrentPrice = DaqTradeOrderStockViewV2.this.mPriceSelectPicker.getCurrentValue();
                // mPresenter maps the current price text to a price type. The type change below is
                // reported only when it matters.
                PriceType tradePriceType = DaqTradeOrderStockViewV2.this.mPresenter.resolvePriceType(DaqTradeOrderStockViewV2.this.mPriceType, DaqTradeOrderStockViewV2.this.mCurrentPrice);
                boolean isPriceUpdate = false;
                // In the STK_AFTER session the price type is always forced to None and reported,
                // so every edit calls onPriceTypeChanged(None), which queries cost.
                if (DaqTradeOrderStockViewV2.this.mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                    isPriceUpdate = true;
                    tradePriceType = PriceType.None;
                }
                // A typed numeric price under type None is reported even when mPriceType is
                // already None, because onPriceTypeChanged(None) queries cost every time. Any
                // other type is reported only when it differs from mPriceType.
                if (tradePriceType == PriceType.None && TradeUtil.isNumeric(DaqTradeOrderStockViewV2.this.mCurrentPrice)) {
                    isPriceUpdate = true;
                }
                if (isPriceUpdate || tradePriceType != DaqTradeOrderStockViewV2.this.mPriceType) {
                    DaqTradeOrderStockViewV2.this.onPriceTypeChanged(tradePriceType);
                }
                DaqTradeOrderStockViewV2.this.logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, mCurrentPrice={}, mPriceType={}", DaqTradeOrderStockViewV2.this.mCurrentPrice, DaqTradeOrderStockViewV2.this.mPriceType);
                DaqTradeOrderStockViewV2.this.onChange(ChangeType.PRICE_CHANGE, DaqTradeOrderStockViewV2.this.mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
            }
        });
        this.mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // Records whether the quantity field holds focus. A page view is logged only when
                // focus is gained.
                DaqTradeOrderStockViewV2.this.mIsQtyPickerEdit = hasFocus;
                if (hasFocus) {
                    DaqTradeOrderStockViewV2.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY.getValue(), null);
                }
            }
        });
        this.mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                DaqTradeOrderStockViewV2.this.mIsPricePickerEdit = hasFocus;
                if (hasFocus) {
                    // On focus the price picker's progress indicator is hidden. The "select price"
                    // hint is set in every session except STK_AFTER.
                    DaqTradeOrderStockViewV2.this.setUnitVisible(false);
                    if (DaqTradeOrderStockViewV2.this.mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                        DaqTradeOrderStockViewV2.this.setHintText(DaqTradeOrderStockViewV2.this.getContext().getResources().getString(AppResources.StringRes.string_hint_select_price));
                    }
                }
                if (hasFocus) {
                    DaqTradeOrderStockViewV2.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE.getValue(), null);
                }
            }
        });
        this.mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText valueEdit) {
                // Both pickers open the same numeric keyboard on their own edit field. No extra
                // argument is passed.
                DaqTradeOrderStockViewV2.this.openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, valueEdit, null);
            }
        });
        this.mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText valueEdit) {
                DaqTradeOrderStockViewV2.this.openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, valueEdit, null);
            }
        });
        this.mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // The step is worked out by onChange from the state that increaseQty packs. The
                // log entry is written after the change has been handed on.
                DaqTradeOrderStockViewV2.this.increaseQty();
                DaqTradeOrderStockViewV2.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_INCREASE.getValue(), null);
            }
        });
        this.mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                DaqTradeOrderStockViewV2.this.decreaseQty();
                DaqTradeOrderStockViewV2.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_DECREASE.getValue(), null);
            }
        });
        this.mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                DaqTradeOrderStockViewV2.this.increasePrice();
                DaqTradeOrderStockViewV2.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_INCREASE.getValue(), null);
            }
        });
        this.mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                DaqTradeOrderStockViewV2.this.decreasePrice();
                DaqTradeOrderStockViewV2.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_DECREASE.getValue(), null);
            }
        });
        this.mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        this.mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        initRequestPriceButton();
        setPickerBackground(this.mQtySelectPicker);
        applyPickerBackground(this.mPriceSelectPicker);
        // Built once here for the margin detail. A tap on the info dock reloads the stock margin
        // info.
        this.mStockMarginInfoDetailHandler = new StockMarginInfoDialog(getContext());
        this.mTradeInfoDock.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                DaqTradeOrderStockViewV2.this.reloadStockMarginInfo();
            }
        });
    }

    /**
     * Does not change mCurrentQty itself. It takes a snapshot of account, current quantity text,
     * symbol, symbol detail, mTT, lot size and quantity limit, attaches it to the presenter's
     * QTY_INCREASE field map, and hands the map to onChange. symbolInfo is null until symbol info
     * has arrived, and lotSize and qtyLimit are null after onViewReset until their replies come
     * in.
     */
    protected void increaseQty() {
        OrderQtyInfo parameter = new OrderQtyInfo();
        parameter.tradeAccount = this.mSelectAccount;
        parameter.viewQty = this.mCurrentQty;
        parameter.symbolID = this.mSymbolID;
        parameter.symbolInfo = this.mSymbolInfo != null ? this.mSymbolInfo.getDetail() : null;
        parameter.tt = this.mTT;
        parameter.lotSize = this.mLotSize;
        parameter.qtyLimit = this.mQtyLimitItem;
        Map<TradeFieldId, Vector<Object>> fields = this.mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
        addQtyParam(fields, parameter);
        onChange(ChangeType.QTY_INCREASE, fields);
    }

    /**
     * Same snapshot as increaseQty, but sent with QTY_DECREASE, so only the change type tells the
     * two apart.
     */
    protected void decreaseQty() {
        OrderQtyInfo parameter = new OrderQtyInfo();
        parameter.tradeAccount = this.mSelectAccount;
        parameter.viewQty = this.mCurrentQty;
        parameter.symbolID = this.mSymbolID;
        parameter.symbolInfo = this.mSymbolInfo != null ? this.mSymbolInfo.getDetail() : null;
        parameter.tt = this.mTT;
        parameter.lotSize = this.mLotSize;
        parameter.qtyLimit = this.mQtyLimitItem;
        Map<TradeFieldId, Vector<Object>> fields = this.mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
        addQtyParam(fields, parameter);
        onChange(ChangeType.QTY_DECREASE, fields);
    }

    /**
     * Packs the symbol info, the current price text and the limit pair, with the up limit first
     * and the down limit second, and sends them with PRICE_INCREASE. The limits stay null until
     * updateTradePriceItemView copies them from a ready quote that has price data.
     */
    protected void increasePrice() {
        OrderInfo parameter = new OrderInfo();
        parameter.symbolInfo = this.mSymbolInfo;
        parameter.strPrice = this.mCurrentPrice;
        parameter.limitPair = new Pair2<>(this.mUplimit, this.mDownLimit);
        Map<TradeFieldId, Vector<Object>> fields = this.mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
        addPriceParam(fields, parameter);
        onChange(ChangeType.PRICE_INCREASE, fields);
    }

    /**
     * Mirrors increasePrice with PRICE_DECREASE, so a step is bounded by the same limit pair.
     */
    protected void decreasePrice() {
        OrderInfo parameter = new OrderInfo();
        parameter.symbolInfo = this.mSymbolInfo;
        parameter.strPrice = this.mCurrentPrice;
        parameter.limitPair = new Pair2<>(this.mUplimit, this.mDownLimit);
        Map<TradeFieldId, Vector<Object>> fields = this.mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
        addPriceParam(fields, parameter);
        onChange(ChangeType.PRICE_DECREASE, fields);
    }

    /**
     * Read by initView, which applies the color only when it is not 0.
     */
    @Override
    protected int getBackgroundColor() {
        return ViewUtils.getColor(getContext(), AppResources.ColorRes.Black);
    }

    @Override
    protected void initTradeOrderSettings() {
        // The base settings are initialised first. The refresher is then built with this view as
        // its callback and refreshed once.
        super.initTradeOrderSettings();
        // The refresher holds this view as its callback. setSymbolData and onSymbolInfoReceived
        // push symbol data into it later.
        this.mSymbolSelectHandler = new StockSymbolRefresher(getContext(), this);
        this.mSymbolSelectHandler.refresh();
    }

    /**
     * Also forwards the quote service to the five-price keyboard. The keyboard is null after
     * onRelease, so the null check skips it then.
     */
    @Override
    public void setIQuoteService(QuoteService receiver) {
        super.setIQuoteService(receiver);
        if (this.mTradeFivePriceKeyboard != null) {
            this.mTradeFivePriceKeyboard.setQuoteService(receiver);
        }
    }

    /**
     * Does the same for the symbol service, with the same null check for a released keyboard.
     */
    @Override
    public void setISymbolService(DataManager iSymbolService) {
        super.setISymbolService(iSymbolService);
        if (this.mTradeFivePriceKeyboard != null) {
            this.mTradeFivePriceKeyboard.setSymbolService(iSymbolService);
        }
    }

    @Override
    protected void refreshTradeSettings() {
        if (this.mSelectSymbolControl != null) {
            // Created lazily and reused, so removeSelectSymbolControlCallback in
            // clearTradeSettings removes the very instance that was added here.
            if (this.mSymbolControlSelectStockListener == null) {
                this.mSymbolControlSelectStockListener = new ResultReceiver() {
                    @Override
                    public void onResultReceived(SymbolQuery symbolData) {
                        // Logs the symbol change with false. The search path in openSymbolSearch
                        // logs true instead.
                        DaqTradeOrderStockViewV2.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), Boolean.valueOf(false));
                        if (DaqTradeOrderStockViewV2.this.mSelectStockListener != null) {
                            DaqTradeOrderStockViewV2.this.mSelectStockListener.onResultReceived(symbolData);
                        }
                    }
                };
            }
            this.mSelectSymbolControl.addSelectSymbolControlCallback(this.mSymbolControlSelectStockListener);
        }
        // While flash place is open, the rest of the refresh is skipped. applyTradePage
        // returns true in that case.
        if (!applyTradePage()) {
            // A margin warning, when present, is shown again on each refresh.
            if (hasStockWarning(this.mSelectAccount, this.mStockMarginInfo)) {
                showMessage(this.mStockMarginInfo.warning);
            }
            if (this.mSymbolData != null) {
                // The TDate update needs the config switch and an account. The quantity limit
                // request below uses the current mTT.
                if (AppConfig.mEnableTDateRef && this.mSelectAccount != null) {
                    updateTDate(this.mSelectAccount, this.mSelectAccount.getTSID(), this.mTradeType, this.mTT);
                }
                requestQtyLimitForSymbol(this.mSelectAccount, this.mSymbolInfo, this.mTT);
                if (this.mTradePriceItem != null) {
                    showStockInfo(true, this.mSymbolID, this.mTradePriceItem.mSettle, this.mTradePriceItem.mState, this.mTradePriceItem.mSymbolStatus);
                } else {
                    showStockInfo(false, this.mSymbolID, null, null, null);
                }
                querySymbolInfo(false);
                queryTSInfo(false);
                // Cost is forced (true) only in the STK_AFTER session, for a buy under STK_CASH or
                // STK_MARGIN_LONG, or for a sell under STK_MARGIN_SHORT. For example, a buy in
                // STK_AFTER under STK_MARGIN_SHORT queries with false. When mBSType is neither B
                // nor S, no cost query is made.
                if (this.mBSType == OrderSide.B) {
                    if (this.mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER && (this.mOT == AccountType.STK_CASH || this.mOT == AccountType.STK_MARGIN_LONG)) {
                        queryCost(true);
                    } else {
                        queryCost(false);
                    }
                } else if (this.mBSType == OrderSide.S) {
                    if (this.mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER && this.mOT == AccountType.STK_MARGIN_SHORT) {
                        queryCost(true);
                    } else {
                        queryCost(false);
                    }
                }
            }
        }
    }

    @Override
    protected void clearTradeSettings() {
        // Removes the callback instance that refreshTradeSettings added, hides the stock info
        // while a symbol is set, and drops the three holding-to-order values.
        if (this.mSelectSymbolControl != null) {
            this.mSelectSymbolControl.removeSelectSymbolControlCallback(this.mSymbolControlSelectStockListener);
        }
        if (this.mSymbolData != null) {
            showStockInfo(false, this.mSymbolID, null, null, null);
        }
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();
    }

    @Override
    protected void onRelease() {
        // onViewReset must run first, because it calls closeKeyboard on mTradeFivePriceKeyboard
        // without a null check, and the next lines set that field to null. After release, methods
        // that dereference the keyboard or the symbol control, such as onStart or onPriceUpdate,
        // must not be called.
        onViewReset();
        if (this.mTradeFivePriceKeyboard != null) {
            this.mTradeFivePriceKeyboard.hideKeyboard();
            this.mTradeFivePriceKeyboard = null;
        }
        if (this.mSelectSymbolControl != null) {
            this.mSelectSymbolControl.clearData();
            this.mSelectSymbolControl = null;
        }
        super.onRelease();
    }

    @Override
    protected void handleBuySellClicked(OrderSide type) {
        // A side change makes the cached cost stale, so cost is queried with force before the
        // order box is refreshed for the new side.
        queryCost(true);
        OrderBoxUtils.refreshOrderBox(getContext(), this, type);
    }

    @Override
    public void onAccountChanged(boolean exist, TradeAccount account) {
        // The day-trade state is recomputed from the account that was passed in, together with the
        // current mTT and margin info.
        super.onAccountChanged(exist, account);
        updateDayTradeState(this.mTT, account, this.mStockMarginInfo, true);
    }

    @Override
    public void onCheckedChanged2(View group, int checkedId) {
        if (group == this.mBSGroup) {
            onTabChanged(checkedId);
        }
    }

    @Override
    public void updateOrderTypeView(AccountType ot) {
        // Day-trade selection is checked after the base class has switched the order-type view.
        super.updateOrderTypeView(ot);
        checkDayTradeSelection();
    }

    @Override
    protected void setTradeType2(com.garnebex.djcoretrade.data.order.ProductType tradeType) {
        // After the base switch, the TDate update runs only with an account and a symbol. The
        // quantity limit is requested for the new tradeType argument. Cost is forced, and the
        // day-trade state is recomputed for the new type.
        super.setTradeType2(tradeType);
        if (AppConfig.mEnableTDateRef && this.mSelectAccount != null && !DjHelper.isNullOrEmpty(this.mSymbolID)) {
            updateTDate(this.mSelectAccount, this.mSelectAccount.getTSID(), this.mTradeType, this.mTT);
        }
        requestQtyLimitForSymbol(this.mSelectAccount, this.mSymbolInfo, tradeType);
        queryCost(true);
        updateDayTradeState(tradeType, this.mSelectAccount, this.mStockMarginInfo, true);
    }

    @Override
    protected void onPriceTypeChanged(PriceType ptype) {
        super.onPriceTypeChanged(ptype);
        if (ptype != null) {
            // None is stored and cost is queried on every call, even when the type does not
            // change. LIMIT is stored and marks mIsPriceUpdate, so the next ready quote may fill
            // the price, but no cost query happens here. Any other type queries cost only when it
            // differs from mPriceType; for example, UPLIMIT while UPLIMIT is already stored does
            // nothing here.
            if (ptype == PriceType.None) {
                this.mPriceType = ptype;
                queryCost(true);
            } else if (ptype == PriceType.LIMIT) {
                this.mPriceType = ptype;
                this.mIsPriceUpdate = true;
            } else if (this.mPriceType != ptype) {
                this.mPriceType = ptype;
                queryCost(true);
            }
        } else {
            // A null type falls back to None in the STK_AFTER session and to null otherwise.
            // Pending quote-driven price updates are dropped and the cost text is refreshed.
            if (this.mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                this.mPriceType = PriceType.None;
            } else {
                this.mPriceType = null;
            }
            this.mIsPriceUpdate = false;
            updateCostText();
        }
    }

    @Override
    public ExtraInfo getExtraInfo(ExtraInfo.ExtraType extraType) {
        // For stock margin info, the base class's result is replaced by a new ExtraInfo that holds
        // only mStockMarginInfo, which may be null. Every other type returns the base result
        // unchanged.
        ExtraInfo extra = super.getExtraInfo(extraType);
        switch (extraType) {
            case EXTRA_TYPE_STOCK_MARGIN_INFO:
                extra = new ExtraInfo();
                extra.mType = extraType;
                extra.mTypeObjs = new Vector<>();
                extra.mTypeObjs.add(this.mStockMarginInfo);
                return extra;
            default:
                return extra;
        }
    }

    @Override
    public String getCurrentQty() {
        return this.mCurrentQty;
    }

    @Override
    public String getCurrentPrice() {
        return this.mCurrentPrice;
    }

    @Override
    public void setCurrentPrice(String price) {
        // setIsUpdatePrice(false) comes after the value is set, so updateTradePriceItemView, which
        // writes a quote price only while getIsUpdatePrice is true, will not overwrite a price
        // chosen here.
        this.mPriceSelectPicker.setCurrentValue(price);
        setIsUpdatePrice(false);
    }

    @Override
    public void resetPriceInput() {
        // Hides the price picker's progress indicator, then shows its unit and hides its value.
        setUnitVisible(false);
        this.mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public void setCurrentQty(String qty) {
        this.mQtySelectPicker.setCurrentValue(qty);
    }

    @Override
    public void setUnitVisible(boolean visible) {
        // Controls the price picker's progress indicator, not a unit label.
        this.mPriceSelectPicker.setProgressVisible(visible);
    }

    @Override
    public void onPriceUpdate(String symbolID, String symbolName, SettleState state) {
        // The symbol ID fills both text arguments of the control. An empty name falls back to
        // resetSymbolName.
        this.mSelectSymbolControl.setSymbolText(symbolID, symbolID);
        if (TextUtils.isEmpty(symbolName)) {
            resetSymbolName();
        } else {
            this.mSelectSymbolName.setText(symbolName);
        }
    }

    public void setSettleState(SettleState state) {
        this.mSelectSymbolControl.setSettleState(state);
    }

    @Override
    public void onSizeChanged(int infoMode, int specifiedValue) {
        // A zero infoMode leaves the settle index unchanged.
        if (infoMode != 0) {
            this.mSelectSymbolControl.setSettleIndex(infoMode);
        }
    }

    @Override
    public void onStart() {
        // The current symbol's ID is read and its price requested before onViewReset, which runs
        // clearSymbolData.
        if (this.mSymbolData != null) {
            requestSymbolPrice(this.mSymbolData.symbolBaseInfo.getSymbolID());
        }
        onViewReset();
        this.mSelectSymbolControl.refreshEditText();
        resetSymbolName();
    }

    public void updateQtyPickerState(boolean isTradePriceExist, boolean keepValue, boolean enableUnitText) {
        this.mQtySelectPicker.setActiveMode(isTradePriceExist, keepValue, enableUnitText);
        // The quantity keyboard is closed only when the picker is made inactive.
        if (!isTradePriceExist) {
            closeKeyboardIfQtyEditing();
        }
    }

    @Override
    protected void onViewReset() {
        // Cost is cancelled only while a symbol is set. The reset then clears per-symbol replies,
        // limits and lot size, and sets isCostDirty and isSymbolInfoDataDirty, so the next cost
        // and symbol-info queries are not skipped as up to date.
        if (!DjHelper.isNullOrEmpty(this.mSymbolID)) {
            showStockInfo(false, this.mSymbolID, null, null, null);
            cancelCost();
        }
        clearSymbolData();
        updateBSGroupBackgrounds();
        this.mTDate = null;
        this.mOrderObj = null;
        // Omits.OmitInt marks the exchange as unset until setSymbolData resolves it again.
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
        // The keyboard is dereferenced without a null check, so this reset cannot run after
        // onRelease has set it to null.
        this.mTradeFivePriceKeyboard.closeKeyboard();
        // mStockMarginInfo is not cleared by this reset, so the day-trade state is recomputed with
        // the last received margin info.
        updateDayTradeState(this.mTT, this.mSelectAccount, this.mStockMarginInfo, true);
    }

    @Override
    public boolean isHintVisible(String priceString) {
        // True for numeric text or for the exact up-limit, down-limit or previous-price label
        // strings. onTradeParamsChanged uses it to decide whether an incoming price can be applied
        // as given. For example, "12.3" or the up-limit label returns true, and any other word
        // returns false.
        return TradeUtil.isNumeric(priceString)
                || priceString.equals(getContext().getResources().getString(AppResources.StringRes.string_uplimit_price))
                || priceString.equals(getContext().getResources().getString(AppResources.StringRes.string_downlimit_price))
                || priceString.equals(getContext().getResources().getString(AppResources.StringRes.string_pre_price));
    }

    public void refreshInfoCalcStockProgressBar(boolean show) {
        this.logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", Boolean.valueOf(show));
        // Shown while a cost request is running. onCostReceived and cancelCost hide it.
        if (show) {
            this.mInfoCalcStockProgress.setVisibility(View.VISIBLE);
        } else {
            this.mInfoCalcStockProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void setCostText(String costString) {
        // The cost text is shown after TradeUtil.formatDecimal.
        this.mInfoCalcStockValueView.setText(TradeUtil.formatDecimal(costString));
    }

    @Override
    public void setPriceText(String value, String unitString) {
        // Writes the trade-unit row. onSymbolInfoReceived and onTradeIdReceived call it with the
        // lot size and its formatted unit text.
        this.logger.debug("refreshInfoTradeUnitValue, value={}", value);
        this.mInfoTradeUnitView.setText(value);
        this.mInfoTradeUnitStringView.setText(unitString);
    }

    @Override
    public void setLoading(boolean loading) {
        // The loading argument becomes the price picker's active mode, and the picker is reset.
        // setViewStateNormal passes true only when a symbol is loaded outside the STK_AFTER
        // session. When false, an open price keyboard is closed.
        this.mPriceSelectPicker.setActiveModeAndReset(loading, true);
        if (!loading) {
            closeKeyboardIfPriceEditing();
        }
    }

    @Override
    public void setHintText(String message) {
        this.mPriceSelectPicker.setHintText(message);
    }

    @Override
    public void onStop() {
        // The default hint color is used with no symbol. With a symbol, STK_AFTER uses its own
        // price color and every other session uses the default.
        int colorRes = AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
        if (!DjHelper.isNullOrEmpty(this.mSymbolID)) {
            if (this.mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                colorRes = AppResources.ColorRes.text_color_tradebar_stock_subview_tt_after_price;
            } else {
                colorRes = AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
            }
        }
        this.mPriceSelectPicker.setHintColor(colorRes);
    }

    @Override
    public void setViewState(boolean isTradePriceExist, boolean hasEnoughQty) {
        // When no trade price exists, the quantity picker becomes inactive and an open quantity
        // keyboard is closed.
        this.mQtySelectPicker.setActiveModeAndReset(isTradePriceExist, hasEnoughQty);
        if (!isTradePriceExist) {
            closeKeyboardIfQtyEditing();
        }
    }

    @Override
    public void setQtyEnabled(boolean qtyEnabled) {
        // FORCE_DISABLE_QTY_UNIT wins over the argument and keeps the unit off.
        if (FORCE_DISABLE_QTY_UNIT) {
            this.mQtySelectPicker.setHasUnit(false);
        } else {
            this.mQtySelectPicker.setHasUnit(qtyEnabled);
        }
    }

    @Override
    public void setUnitText(String unitText) {
        this.logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", unitText);
        this.mQtySelectPicker.setUnitText(unitText);
    }

    @Override
    public void setQtyHintText(String message) {
        this.mQtySelectPicker.setHintText(message);
    }

    @Override
    public void setButtonState(boolean isUnitVisible, boolean isValueVisible) {
        this.mQtySelectPicker.setUnitAndValueVisibility(isUnitVisible, isValueVisible);
    }

    @Override
    public void setPriceEnabled(boolean priceEnabled) {
        // Despite its name, this adjusts the quantity picker. true only refreshes the quantity
        // hint. false chooses hints by mTT: STK_NORMAL and STK_AFTER get the "select qty" hint and
        // a lot-size refresh, STK_ODD gets an odd-lot setup, and any other mTT does nothing.
        if (priceEnabled) {
            updateQtyHint();
        } else if (this.mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL || this.mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            if (DjHelper.isNullOrEmpty(this.mSymbolID)) {
                updateHintsForType(this.mTradeType, this.mTT);
            } else {
                setQtyHintText(getContext().getResources().getString(AppResources.StringRes.string_hint_select_qty));
                updateLotSizeState();
            }
        } else if (this.mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
            // With no symbol, STK_ODD only updates the hints for the type and stops here.
            if (DjHelper.isNullOrEmpty(this.mSymbolID)) {
                updateHintsForType(this.mTradeType, this.mTT);
                return;
            }
            setQtyEnabled(true);
            // With an empty quantity the unit is shown without a value, and a NORMAL view is set
            // inactive for quantity. With a quantity such as "300", a NORMAL view is marked as
            // having enough quantity. In any other view state the picker state is left as it is.
            if (DjHelper.isNullOrEmpty(this.mCurrentQty)) {
                setButtonState(true, false);
                if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                    setViewState(true, false);
                }
            } else if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                setViewState(true, true);
            }
            setQtyHintText(getContext().getResources().getString(AppResources.StringRes.string_hint_select_stk));
            setUnitText(getContext().getResources().getString(AppResources.StringRes.odd_unit));
        }
    }

    protected void openSymbolSearch(Object tag) {
        // The list ID travels with the search, so a result can be tied back to the current list.
        // Without symbol data it is "".
        String listID = this.mSymbolData != null ? this.mSymbolData.listID : "";
        SearchParams param = new SearchParams();
        param.mIsSymbolTradeStockEmg = TradeViewHelper.isAllStockEnabled();
        param.mUseObj = new ResultReceiver() {
            @Override
            public void onResultReceived(SymbolQuery symbolData) {
                DaqTradeOrderStockViewV2.this.reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), Boolean.valueOf(true));
                if (DaqTradeOrderStockViewV2.this.mSelectStockListener != null) {
                    DaqTradeOrderStockViewV2.this.mSelectStockListener.onResultReceived(symbolData);
                }
            }
        };
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        // The search opens only when exactly one receiver is registered under "TRADE_OPEN_SEARCH".
        // With none, or with several, nothing happens.
        if (receivers.size() == 1) {
            ((TradeDataHandler) receivers.get(0)).handleResultWithSource(this, ProductType.Stock, this, param, tag, listID);
        }
    }

    @Override
    protected void onSymbolCleared() {
        // Clearing the symbol runs the full clear path, the same as the clear button.
        onClearButtonClicked();
    }

    @Override
    protected boolean cancelCost() {
        // The progress bar is hidden before the base cancel, whatever the base class returns.
        refreshInfoCalcStockProgressBar(false);
        return super.cancelCost();
    }

    @Override
    protected boolean canQueryCost() {
        this.logger.debug("costTrace, queryCost, canRequestCost, isCostDirty={}, mSelectAccount={}, mSymbolID={}, mCurrentQty={}, mCurrentPrice={}, mBSType={}, mOT={}", Boolean.valueOf(this.isCostDirty), this.mSelectAccount, this.mSymbolID, this.mCurrentQty, this.mCurrentPrice, this.mBSType, this.mOT);
        if (isFlashPlaceClosed()) {
            // A cost query needs flash place closed, a dirty cost, an account, a stock symbol and
            // a whole, non-zero quantity.
            if (this.isCostDirty && this.mSelectAccount != null && isStockSymbol(this.mSymbolData) && TradeUtil.isInteger(this.mCurrentQty)) {
                // The whole-number check above must come first, because parseInt throws on text
                // that is not a whole number, such as a decimal quantity.
                int qty = Integer.parseInt(this.mCurrentQty);
                // The price is ready in three cases: always in the STK_AFTER session, with numeric
                // price text under LIMIT or None, or with non-numeric text under UPLIMIT,
                // DOWNLIMIT or REFPRICE. For example, UPLIMIT with "52.3" is not ready, while
                // LIMIT with "52.3" is.
                boolean isPriceReady = this.mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER
                        || (this.mPriceType == PriceType.LIMIT || this.mPriceType == PriceType.None) && TradeUtil.isNumeric(this.mCurrentPrice)
                        || !TradeUtil.isNumeric(this.mCurrentPrice) && (this.mPriceType == PriceType.UPLIMIT
                        || this.mPriceType == PriceType.DOWNLIMIT || this.mPriceType == PriceType.REFPRICE);
                // The side must be a buy or a sell, and the quantity must be non-zero. With
                // quantity "1000", price "52.3" under LIMIT, a buy side and a dirty cost, the
                // result is true. A quantity of "0" gives false.
                if (isPriceReady && (TradeViewHelper.isBuyAction(this.mBSType) || TradeViewHelper.isSellAction(this.mBSType)) && qty != 0) {
                    this.logger.debug("costTrace, queryCost, canRequestCost, TRUE");
                    return true;
                }
            }
            this.logger.debug("costTrace, queryCost, canRequestCost, FALSE");
        }
        return false;
    }

    @Override
    protected com.garnebex.djcoretrade.data.order.ProductType getRequestCostTT() {
        // Supplies the inputs for the cost request: mTT here, then mOT and the quantity text,
        // which is the value canQueryCost validated.
        return this.mTT;
    }

    @Override
    protected AccountType getRequestCostOT() {
        return this.mOT;
    }

    @Override
    protected String getRequestCostQty() {
        return this.mCurrentQty;
    }

    @Override
    protected void setCostRequesting(boolean requesting) {
        // Ties the progress bar to the request state.
        if (requesting) {
            refreshInfoCalcStockProgressBar(true);
        } else {
            refreshInfoCalcStockProgressBar(false);
        }
    }

    @Override
    public void setSymbolData(SymbolQuery symbolData) {
        // The whole reload runs only for a different object. Passing the same reference again only
        // reselects the trade type and resets the clear mode.
        if (symbolData != this.mSymbolData) {
            SymbolQuery oldSymbolData = this.mSymbolData;
            // The old symbol's price is requested while the old data is still held, before
            // onViewReset wipes it.
            if (isSymbolChanged(oldSymbolData, symbolData)) {
                requestSymbolPrice(oldSymbolData.symbolBaseInfo.getSymbolID());
            }
            onViewReset();
            // mSymbolID is used right after the base call, so it must be refreshed by that call
            // before the order helper and the refresher get the new symbol.
            super.setSymbolData(symbolData);
            this.mOrderHelper.setSymbolInfo(new TradeSymbolInfo(this.mSymbolID));
            this.mSymbolSelectHandler.setSymbolData(symbolData);
            this.mSymbolSelectHandler.doRefresh();
            Exchange exchange = SymbolId.parseExchange(this.mSymbolID, false);
            // onViewReset leaves the exchange unset, and it is filled again here. If the ID has no
            // parsable exchange, 0 is stored.
            this.mExchID = exchange != null ? exchange.getId() : 0;
            if (AppConfig.mEnableTDateRef && this.mSelectAccount != null && !DjHelper.isNullOrEmpty(this.mSymbolID)) {
                updateTDate(this.mSelectAccount, this.mSelectAccount.getTSID(), this.mTradeType, this.mTT);
            }
            // Every query is forced after the reset: symbol info, TS info, symbol info update, the
            // default quantity and cost. Then CHANGE_PRODUCT is dispatched.
            querySymbolInfo(true);
            queryTSInfo(true);
            updateSymbolInfo(true);
            resetQtyToDefault();
            queryCost(true);
            dispatchEvent(EventType.CHANGE_PRODUCT);
        }
        onTradeTypeSelected(this.mTT);
        clearModeChange(ClearMode.DEFAULT);
    }

    @Override
    public void onTradeParamsChanged(TradeAccount tradeAccount, TradeParams tp) {
        super.onTradeParamsChanged(tradeAccount, tp);
        this.logger.debug("TRACE_QTY, onHoldingToOrder, qty={}", tp.mQty);
        // Stays true when the incoming price passes isHintVisible, so it can be applied after the
        // symbol reset. Otherwise the holding price is left empty and isUpdatePrice is turned on,
        // so a later quote fills the price.
        boolean canUsePriceDefault = true;
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();
        if (isHintVisible(tp.mPrice)) {
            setIsUpdatePrice(false);
        } else {
            canUsePriceDefault = false;
            setIsUpdatePrice(true);
        }
        // The list ID is copied onto the incoming symbol data only when both are present, so
        // openSymbolSearch can read it later.
        if (!(DjHelper.isNullOrEmpty(tp.mListID) || tp.mSymbolData == null)) {
            tp.mSymbolData.listID = tp.mListID;
        }
        // The holding fields are cleared, then setSymbolData runs, and only then are the holding
        // price, side, session, account type and quantity applied, so the reset inside
        // setSymbolData does not wipe them.
        setSymbolData(tp.mSymbolData);
        if (canUsePriceDefault) {
            setHoldingToOrderPrice(tp.mPrice);
            // A numeric holding price is applied under type None. A label such as the up-limit
            // text is parsed into its price type first. For example, "45.2" leads to
            // updatePriceFields(None, "45.2").
            if (TradeUtil.isNumeric(tp.mPrice)) {
                updatePriceFields(PriceType.None, tp.mPrice);
            } else {
                this.mPriceType = TradeViewHelper.parsePriceType(tp.mPrice);
                updatePriceFields(this.mPriceType, tp.mPrice);
            }
        } else {
            setHoldingToOrderPrice("");
        }
        // Any non-null side is stored. Buy and sell also update the group view, OrderSide.None
        // clears the check, and any other value is only stored.
        if (tp.mBS != null) {
            setHoldingToOrderBS(tp.mBS);
            if (isBuyOrSellAction(tp.mBS)) {
                updateBSTypeView(tp.mBS);
            } else if (tp.mBS == OrderSide.None) {
                this.mBSGroup.clearCheck();
            }
        }
        if (com.garnebex.djcoretrade.data.order.ProductType.isPresent(tp.mTT)) {
            updateTTItem(findItemByType(this.mTTDatas, tp.mTT));
        }
        // STK_DAYTRADE checks the day-trade tab instead of selecting an order-type tab. When no
        // type is present, the holding value is cleared again.
        if (AccountType.isPresent(tp.mOT)) {
            setHoldingToOrderOT(tp.mOT);
            if (tp.mOT == AccountType.STK_DAYTRADE) {
                setDayTradeTabChecked(true);
            } else {
                ensureOTTabSelected(tp.mOT);
            }
        } else {
            clearHoldingToOrderOT();
        }
        // An empty holding quantity falls back to the default quantity.
        if (!DjHelper.isNullOrEmpty(tp.mQty)) {
            setHoldingToOrderQty(tp.mQty);
            setCurrentQty(tp.mQty);
        } else {
            resetQtyToDefault();
        }
        // Pairs with setIsUpdatePrice(true) above. Only when the incoming price was not usable is
        // the price refreshed from quotes.
        if (!isHintVisible(tp.mPrice)) {
            refreshPrice(true);
        }
        refreshViewStateByAccount();
    }

    @Override
    public void setViewStateDisable() {
        // Disabling locks the symbol control, makes the quantity picker inactive while keeping its
        // value, resets the keyboard, and reports the current side as disabled.
        super.setViewStateDisable();
        this.mSelectSymbolControl.setEnabled(false);
        updateQtyPickerState(false, true, false);
        this.mTradeFivePriceKeyboard.reset();
        ignoreStateUpdate(false, false, false);
        handleBuySellEvent(false, this.mBSType);
    }

    @Override
    public void setViewStateNormal() {
        super.setViewStateNormal();
        this.mSelectSymbolControl.setEnabled(true);
        // The price picker is active only with a symbol outside the STK_AFTER session. The
        // keyboard's last price is set only when a symbol ID exists, and cost is then queried
        // without force.
        if (this.mSymbolData == null || this.mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            setLoading(false);
        } else {
            setLoading(true);
        }
        if (this.mSymbolSelectHandler != null) {
            this.mSymbolSelectHandler.doRefresh();
        }
        if (!DjHelper.isNullOrEmpty(this.mSymbolID)) {
            this.mTradeFivePriceKeyboard.setLastPrice(this.mSymbolID);
        }
        queryCost(false);
        clearModeChange(ClearMode.DEFAULT);
    }

    @Override
    public void onPriceSelected(FivePriceInfo fivePriceInfo) {
        // A null selection is ignored. Otherwise the widget's price type and price are passed as a
        // pair with PRICE_BUTTON_CLICK.
        if (fivePriceInfo != null) {
            Map<TradeFieldId, Vector<Object>> fields = this.mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
            addPriceParam(fields, new Pair2(fivePriceInfo.getPriceType(), fivePriceInfo.getPrice()));
            onChange(ChangeType.PRICE_BUTTON_CLICK, fields);
        }
    }

    @Override
    public void onTradingChanged(boolean isTrading) {
        // The scroll is posted to the outer scroll view instead of running inside this callback.
        // It happens only when trading starts and that view exists.
        if (isTrading && this.mOuterScrollView != null) {
            this.mOuterScrollView.post(new Runnable() {
                @Override
                public void run() {
                    DaqTradeOrderStockViewV2.this.mOuterScrollView.fullScroll(130);
                }
            });
        }
    }

    @Override
    protected void onClearButtonClicked() {
        // Like onStart, the current symbol's price is requested before onViewReset clears it. The
        // holding values are dropped before the base clear runs.
        if (this.mSymbolData != null) {
            requestSymbolPrice(this.mSymbolData.symbolBaseInfo.getSymbolID());
        }
        onViewReset();
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();
        super.onClearButtonClicked();
    }

    @Override
    protected void onTradeRequestData(ViewResult viewResult) {
        // Replies are dropped while the view is hidden or when there is no result. Otherwise the
        // base class sees each reply first. An error is only logged, and a payload of an
        // unexpected type is ignored.
        if (this.mIsVisible && viewResult != null) {
            this.logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}", viewResult.mKind, viewResult.mTypeObj);
            super.onTradeRequestData(viewResult);
            switch (viewResult.mKind) {
                case TYPE_STOCK_MARGIN_INFO:
                    if (viewResult.mError == null) {
                        if (viewResult.mTypeObj != null && (viewResult.mTypeObj instanceof MarginInfoResult)) {
                            onStockMarginInfoReceived((MarginInfoResult) viewResult.mTypeObj);
                        }
                        break;
                    }
                    this.logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", viewResult.mKind, viewResult.mError.getMessage() + "(" + viewResult.mError.getCode() + ")");
                    break;
                case TYPE_COST_STOCK:
                    if (viewResult.mError == null) {
                        if (viewResult.mTypeObj != null && (viewResult.mTypeObj instanceof StrResult)) {
                            onCostReceived((StrResult) viewResult.mTypeObj);
                        }
                        break;
                    }
                    this.logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", viewResult.mKind, viewResult.mError.getMessage() + "(" + viewResult.mError.getCode() + ")");
                    break;
                case TYPE_SYMBOL_INFO:
                    if (viewResult.mError == null) {
                        if (viewResult.mTypeObj != null && (viewResult.mTypeObj instanceof Pair2)) {
                            Pair2 pair = (Pair2) viewResult.mTypeObj;
                            onSymbolInfoReceived((String) pair.first, (TradeSymbolInfo) pair.second);
                        }
                        break;
                    }
                    this.logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", viewResult.mKind, viewResult.mError.getMessage() + "(" + viewResult.mError.getCode() + ")");
                    if (!this.mIsVisible) {
                        return;
                    }
                    // On an error, the payload can be the symbol ID as a String. The unit text is
                    // refreshed only if it matches the current symbol.
                    if (viewResult.mTypeObj != null && (viewResult.mTypeObj instanceof String)) {
                        String symbolID = (String) viewResult.mTypeObj;
                        if (!DjHelper.isNullOrEmpty(this.mSymbolID) && this.mSymbolID.equals(symbolID)) {
                            updateUnitText();
                        }
                    }
                    break;
                case TYPE_TRADE_ID:
                    if (viewResult.mError == null) {
                        if (viewResult.mTypeObj != null && (viewResult.mTypeObj instanceof PairLotSizeResult)) {
                            onTradeIdReceived((PairLotSizeResult) viewResult.mTypeObj);
                        }
                        break;
                    }
                    this.logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", viewResult.mKind, viewResult.mError.getMessage() + "(" + viewResult.mError.getCode() + ")");
                    break;
                case TYPE_TRADE_PRICE:
                    if (viewResult.mError == null) {
                        if (viewResult.mTypeObj != null && (viewResult.mTypeObj instanceof Pair2)) {
                            Pair2 pair = (Pair2) viewResult.mTypeObj;
                            onTradePriceReceived((String) pair.first, (QuoteFields) pair.second);
                        }
                        break;
                    }
                    this.logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", viewResult.mKind, viewResult.mError.getMessage() + "(" + viewResult.mError.getCode() + ")");
                    break;
                case TYPE_QTY_LIMIT:
                    if (viewResult.mError == null) {
                        if (viewResult.mTypeObj != null && (viewResult.mTypeObj instanceof QtyItem)) {
                            handleQtyLimit((QtyItem) viewResult.mTypeObj);
                        }
                        break;
                    }
                    this.logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", viewResult.mKind, viewResult.mError.getMessage() + "(" + viewResult.mError.getCode() + ")");
                    break;
                default:
                    break;
            }
        }
    }

    private void onCostReceived(StrResult result) {
        if (result != null) {
            setCostText(result.strResult);
            refreshInfoCalcStockProgressBar(false);
            // Once cleared, canQueryCost returns false until isCostDirty is set again, as
            // onViewReset and refreshAfterSymbolUpdate do.
            this.isCostDirty = false;
        }
    }

    private void onSymbolInfoReceived(String key, TradeSymbolInfo data) {
        // Replies for any symbol other than the loaded one are dropped, so a late reply for a
        // previous symbol changes nothing.
        if (this.mSymbolData != null && this.mSymbolData.symbolBaseInfo.getSymbolID().equals(key)) {
            this.mSymbolInfo = data;
            this.mOrderHelper.setSymbolInfo(data);
            this.mSymbolID = data.getSymbolID();
            // The received info replaces the symbol's base info and is pushed to the refresher,
            // which then redraws.
            this.mSymbolData.symbolBaseInfo = data;
            this.mSymbolSelectHandler.setSymbolData(this.mSymbolData);
            this.mSymbolSelectHandler.doRefresh();
            // Only a positive lot size is applied, then the quantity limit is requested for it.
            // For example, "1000" is stored and shown, while "0" or an empty string leaves the
            // previous mLotSize in place.
            String lotsize = getLotSizeString(this.mIsLotSizeUpdate, data, this.mTradeIDResult);
            if (TradeUtil.isPositiveNumber(lotsize)) {
                this.mIsLotSizeUpdate = true;
                this.mLotSize = lotsize;
                requestQtyLimitForSymbol(this.mSelectAccount, data, this.mTT);
                setPriceText(lotsize, formatQtyText(lotsize, TradeHelper.getStockKey(this.mTradeIDResult, data)));
            }
            this.logger.debug("onSymbolInfoReady " + data.getSymbolID() + ", sp =" + data.getSp());
            // Trade price is queried last, after mSymbolInfo is set, because
            // updateTradePriceItemView reads the trading state from it.
            this.isSymbolInfoDataDirty = false;
            clearModeChange(ClearMode.DEFAULT);
            queryTradePrice(false);
        }
    }

    private void onTradeIdReceived(PairLotSizeResult result) {
        // Applies only to the loaded symbol, and only after symbol info has arrived. A reply for
        // another symbolID1 is ignored.
        if (!DjHelper.isNullOrEmpty(this.mSymbolID) && this.mSymbolInfo != null && result != null && this.mSymbolData.symbolBaseInfo.getSymbolID().equals(result.symbolID1)) {
            this.mTradeIDResult = result;
            // Passing false runs the quantity-hint setup for the current mTT.
            setPriceEnabled(false);
            String lotsize = getLotSizeString(this.mIsLotSizeUpdate, this.mSymbolInfo, result);
            if (TradeUtil.isPositiveNumber(lotsize)) {
                this.mIsLotSizeUpdate = true;
                this.mLotSize = lotsize;
                setPriceText(lotsize, formatQtyText(lotsize, TradeHelper.getStockKey(result, this.mSymbolData.symbolBaseInfo)));
            }
            // The same check appears in onStockMarginInfoReceived, so TS info is marked clean by
            // whichever of the two replies arrives second.
            if (this.mTradeIDResult != null && this.mStockMarginInfo != null) {
                this.isTSInfoDirty = false;
            }
        }
    }

    private void onTradePriceReceived(String symbolID, QuoteFields priceData) {
        // Symbol IDs are compared without regard to case. An empty ID or missing data is ignored.
        if (!DjHelper.isNullOrEmpty(symbolID) && symbolID.equalsIgnoreCase(this.mSymbolID) && priceData != null) {
            this.mTradePriceItem = priceData;
            updateTradePriceItemView();
        }
    }

    @Override
    protected void resetPriceFlags() {
        // The trade type is reselected for mTT before the base flags are reset.
        onTradeTypeSelected(this.mTT);
        super.resetPriceFlags();
    }

    protected void updateTradePriceItemView() {
        // Nothing happens while the view is hidden, with no quote, or before the quote is ready,
        // and mIsTradePriceDataDirty then stays set.
        if (this.mIsVisible && this.mTradePriceItem != null) {
            this.logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}", this.mTradePriceItem, Boolean.valueOf(this.mIsPriceSelectNeedUpdate), Boolean.valueOf(this.mIsPriceUpdate), Boolean.valueOf(this.mTradePriceItem.mIsReady));
            if (!this.mTradePriceItem.mIsReady) {
                return;
            }
            // The limits are taken only from a quote that carries price data. Otherwise the
            // previous limits stay for price steps.
            if (hasPriceData(this.mTradePriceItem)) {
                this.mUplimit = this.mTradePriceItem.mUpLimit;
                this.mDownLimit = this.mTradePriceItem.mDownLimit;
            }
            showStockInfo(true, this.mSymbolID, this.mTradePriceItem.mSettle, this.mTradePriceItem.mState, this.mTradePriceItem.mSymbolStatus);
            setSettleState(this.mTradePriceItem.mSettle);
            // The price is written only when a price update was requested. If getTradingState
            // returns -1, the input is reset instead of filled.
            if (this.mIsPriceSelectNeedUpdate || this.mIsPriceUpdate) {
                if (this.mSymbolInfo != null && this.mSymbolInfo.getTradingState() == -1) {
                    resetPriceInput();
                    onTradeTypeSelected(this.mTT);
                } else if (hasPriceData(this.mTradePriceItem)) {
                    String updatePrice = getTradePriceString(this.mBSType, this.mTradePriceItem, this.isTradePriceUpdateWithSetting);
                    if (this.mIsLimitButtonClicked) {
                        // -1 means the account has no default LIMIT price field, so the computed
                        // price is kept.
                        int fid = TradeDefaults.getDefaultPtPriceFieldId(this.mSelectAccount, PriceType.LIMIT);
                        if (fid != -1) {
                            String quotePrice = this.mTradePriceItem.getFieldValue(fid);
                            this.logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", Integer.valueOf(fid), quotePrice, updatePrice);
                            if (!QuoteFormatUtil.isBlankValue(quotePrice)) {
                                updatePrice = quotePrice;
                            }
                        }
                        this.mIsLimitButtonClicked = false;
                    }
                    // An empty or blank price falls back to trade-type selection. A real price is
                    // set only while getIsUpdatePrice holds and outside STK_AFTER. For example,
                    // "51.0" is applied through setCurrentPrice, which turns isUpdatePrice off.
                    if (updatePrice == null || updatePrice.length() <= 0 || QuoteFormatUtil.isBlankValue(updatePrice)) {
                        onTradeTypeSelected(this.mTT);
                    } else if (getIsUpdatePrice() && this.mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                        setCurrentPrice(updatePrice);
                    }
                } else {
                    onTradeTypeSelected(this.mTT);
                }
                // Both request flags are cleared after one application, so later ticks do not
                // overwrite the price.
                this.mIsPriceUpdate = false;
                this.mIsPriceSelectNeedUpdate = false;
            }
            setUnitVisible(false);
            this.mIsTradePriceDataDirty = false;
        }
    }

    @Override
    public void refresh() {
        super.refresh();
        // The cached quote is dropped and marked dirty. Symbol info is re-queried, isUpdatePrice
        // is turned on so the next quote fills the price, and the trade price is queried with
        // force.
        this.mTradePriceItem = null;
        this.mIsTradePriceDataDirty = true;
        querySymbolInfo(false);
        setIsUpdatePrice(true);
        queryTradePrice(true);
    }

    @Override
    public void refreshAfterSymbolUpdate(String symbolID) {
        super.refreshAfterSymbolUpdate(symbolID);
        // TS info and cost are marked dirty before their queries. canQueryCost returns false while
        // cost is clean.
        this.isTSInfoDirty = true;
        this.isCostDirty = true;
        if (AppConfig.mEnableTDateRef && this.mSelectAccount != null && !DjHelper.isNullOrEmpty(this.mSymbolID)) {
            updateTDate(this.mSelectAccount, this.mSelectAccount.getTSID(), this.mTradeType, this.mTT);
        }
        queryTSInfo(false);
        queryCost(false);
        requestQtyLimitForSymbol(this.mSelectAccount, this.mSymbolInfo, this.mTT);
    }

    @Override
    protected boolean isVisibleMatchMode() {
        // Match mode follows whether the five-price table is showing.
        return this.mIsFivePriceTableShow;
    }

    @Override
    public void onTradeOrderReady() {
        // Trading stops only in match mode and while the keyboard has not been released.
        if (isVisibleMatchMode() && this.mTradeFivePriceKeyboard != null) {
            this.mTradeFivePriceKeyboard.stopTrading();
        }
    }

    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget widget) {
        // True only for this view's own keyboard instance. After release the field is null, so a
        // non-null widget never matches.
        return widget != null && widget == this.mTradeFivePriceKeyboard;
    }

    protected void onStockMarginInfoReceived(MarginInfoResult result) {
        // Margin info is applied only for the selected account and the loaded symbol.
        // mSelectAccount is dereferenced here, so an account must be selected before a reply
        // arrives.
        if (result != null && this.mSelectAccount.getAID().equals(result.aid) && !DjHelper.isNullOrEmpty(this.mSymbolID) && this.mSymbolID.equals(result.symbolID)) {
            setStockMarginInfo(result.info);
            updateDayTradeState(this.mTT, this.mSelectAccount, this.mStockMarginInfo, true);
            // After the margin info is stored, the warning, short-sell, day-trade, margin and
            // main-control rows are redrawn together.
            Vector<TradeInfoType> ll = new Vector<>();
            ll.add(TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC);
            ll.add(TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC);
            ll.add(TradeInfoType.TRADE_INFO_MARK_DT);
            ll.add(TradeInfoType.TRADE_INFO_MARGES_DESC);
            ll.add(TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC);
            showTradeInfoList(ll);
            if (hasStockWarning(this.mSelectAccount, result.info)) {
                showMessage(result.info.warning);
            }
            if (!(this.mTradeIDResult == null || this.mStockMarginInfo == null)) {
                this.isTSInfoDirty = false;
            }
        }
    }

    public void onRefreshRequested() {
    }

    public void ignoreStateUpdate(boolean isForbiddenKeyEdit, boolean isForbiddenLimitPriceEdit, boolean isForbiddenPriceButtonClick) {
    }
}
