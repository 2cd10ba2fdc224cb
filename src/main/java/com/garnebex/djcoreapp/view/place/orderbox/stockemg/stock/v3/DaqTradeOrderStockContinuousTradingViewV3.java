/*
 * Runs a stock order-entry panel for continuous trading and after-hours sessions. It inflates its
 * layout, wires the buy/sell and order-type radio groups, the quantity and price pickers, a
 * five-price keyboard and a trade-type dropdown. Each user action becomes a ChangeType passed to
 * onChange together with a parameter map built by mPresenter. Asynchronous results arrive in
 * onTradeRequestData and are routed by kind to handlers that cache symbol info, lot size, quotes,
 * margin info and quantity limits before refreshing the pickers and cost text. Trade types and
 * time-in-force conditions arrive as separate item groups and are merged into mTTCondMap only once
 * both are ready. That map drives the dropdown label, its icon and the ActionSheet choices.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;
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
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources.ColorRes;
import com.garnebex.djcoreapp.AppResources.IdRes;
import com.garnebex.djcoreapp.AppResources.LayoutRes;
import com.garnebex.djcoreapp.AppResources.StringRes;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.orderentry.StockOrderEntry;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.helper.StockOrderHeaderHelper;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.MarginInfoResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoreview.trade.callback.ResultReceiver;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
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
 * 交易下單區-持股類-成交單-交易中+盤後(連續交易/零股/盤後...等)
 */
@SuppressWarnings("unchecked")
public class DaqTradeOrderStockContinuousTradingViewV3
        extends DaqAbsTradeOrderStockViewBaseV3
        implements View.OnClickListener, TradeRefreshListener, ActionSheet.OnItemClickListener,
        DJRadioGroup.OnCheckedChangedListener, FivePriceWidget.FivePriceWidgetListener {

    /**
     * Keyed by TimeInForce and refilled by updateCondItem; a LinkedHashMap keeps the item group's
     * order. buildTTCondMap and the label builders read it alongside mTTViewItemMap.
     */
    protected Map<TimeInForce, ViewStateItem> mCondViewItemMap;//讓下拉式選單的條目可以被刷新
    /**
     * Null until buildTTCondMap has run with both readiness flags set. Its iteration order is the
     * order of the popup items, and selectTTCond maps a popup index back to an entry through that
     * same order.
     */
    protected Map<String, Pair2<ProductType, TimeInForce>> mTTCondMap;
    /**
     * Created in initTradeOrderSettings; setSymbolData and handleSymbolInfo call it without a null
     * check, so that setup has to run before any symbol is applied.
     */
    protected StockOrderHeaderHelper mSymbolSelectHandler;
    /**
     * Cleared while updateTtItem rebuilds the trade-type map and set again afterwards;
     * buildTTCondMap does nothing unless this flag and mIsCondDateReady are both true.
     */
    protected boolean mIsTTDateReady = false;
    /**
     * The condition-side counterpart of mIsTTDateReady, cleared and re-set by updateCondItem
     * around its rebuild.
     */
    protected boolean mIsCondDateReady = false;
    /**
     * Holds only the trade types that resolveAccountFlag allows for the selected account. The
     * unfiltered list goes to mSupportTTList instead.
     */
    protected Map<ProductType, ViewStateItem> mTTViewItemMap;

    /**
     * Delegates with null attributes so code-created and XML-inflated instances share one path.
     */
    public DaqTradeOrderStockContinuousTradingViewV3(Context context) {
        this(context, null);
    }

    public DaqTradeOrderStockContinuousTradingViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void refresh3() {

    }

    /**
     * Returns the picker-backed value, which is an empty string rather than "-1" when the picker
     * reports no quantity.
     */
    @Override
    public String getCurrentQty() {
        return mCurrentQty;
    }

    @Override
    public String getCurrentPrice() {
        return mCurrentPrice;
    }

    /**
     * Pushes the value into the picker and clears the update-price flag. updateTradePriceItemView
     * checks that flag through getIsUpdatePrice, so later quotes stop overwriting a price once one
     * has been placed here, until refresh or onTradeParamsChanged sets the flag again.
     */
    @Override
    public void setCurrentPrice(String price) {
        mPriceSelectPicker.setCurrentValue(price);
        setIsUpdatePrice(false);
    }

    /**
     * This view is passed in two listener roles, and isSupportedOrderMode, which is always true
     * here, selects the order mode of the StockOrderEntry.
     */
    @Override
    protected BaseOrderPresenter createOrderHelper() {
        return new StockOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    /**
     * Allocates both item maps before the superclass registers anything. updateTtItem and
     * updateCondItem clear and read these maps without null checks.
     */
    @Override
    public void registerReceivers() {
        mTTViewItemMap = new LinkedHashMap<>();
        mCondViewItemMap = new LinkedHashMap<>();
        super.registerReceivers();
    }

    @Override
    protected void initView() {
        // Inflates into this view itself; every findViewById below depends on the ids in this
        // layout.
        mInflater.inflate(LayoutRes.layout_daq_trade_order_subview_stock_continuous_trading_v3, this);

        //初始化背景顏色
        int bgColor = getBackgroundColor();
        // A color of 0 leaves the layout's own background in place.
        if(bgColor != 0) {
            setBackgroundColor(bgColor);
        }
        //買賣類型
        mBSGroup = (DJRadioGroup) findViewById(IdRes.id_action_type_bs);

        mSelectSymbolControl = (TradeOrderSelectSymbolControlV2) findViewById(IdRes.id_tradebar_symbolselect_control);

        mOTGroup = (DJRadioGroup) findViewById(IdRes.id_tradebar_ordertypegroup);

        mTTGroupDock = findViewById(IdRes.id_id_tradebar_tradetypegroup_dock);
        mTTGroup = (TextView) findViewById(IdRes.id_id_tradebar_tradetypegroup_item);
        mTTIcon = findViewById(IdRes.id_id_tradebar_tradetypegroup_icon);

        mQtySelectPicker = (XNumberPicker) findViewById(IdRes.id_tradebar_qtyselect_picker);
        mPriceSelectPicker = (XNumberPicker) findViewById(IdRes.id_tradebar_priceselect_picker);

        mRequestPriceBtn = (TextView) findViewById(IdRes.id_trade_order_request_price_btn);

        mTradeFivePriceKeyboard = (FlashPlaceWidget) findViewById(IdRes.id_trade_order_five_price_keyboard);
        mTradeInfoDock = (ViewGroup) findViewById(IdRes.id_tradebar_info_dock);

        mInfoMarkDT = (TextView) findViewById(IdRes.id_tradebar_info_mark_short_sell_dt);
        mInfoMarkShortSellDesc = (TextView) findViewById(IdRes.id_tradebar_info_mark_short_sell_desc);
        mInfoMarkWarnMsgDesc = (TextView) findViewById(IdRes.id_tradebar_info_mark_warn_msg_desc);
        mInfoQtyMargesDesc = (TextView) findViewById(IdRes.id_tradebar_info_qty_marges_desc);
        mInfoMainControlDesc = (TextView) findViewById(IdRes.id_tradebar_info_main_control_desc);

        mInfoCalcStockViewGroup = (ViewGroup) findViewById(IdRes.id_tradebar_info_calcstock_group);
        mInfoCalcStockLabel = (TextView) findViewById(IdRes.id_tradebar_info_calcstock_label);
        mInfoCalcStockValueView = (TextView) findViewById(IdRes.id_tradebar_info_calcstock_value);
        mInfoCalcStockProgress = (XProgressBar) findViewById(IdRes.id_tradebar_info_calcstock_progress);

        mInfoTradeUnitGroup = (ViewGroup) findViewById(IdRes.id_tradebar_trade_unit_group);
        mInfoTradeUnitLabel = (TextView) findViewById(IdRes.id_tradebar_trade_unit_label);
        mInfoTradeUnitView = (TextView) findViewById(IdRes.id_tradebar_trade_unit_value);
        mInfoTradeUnitStringView = (TextView) findViewById(IdRes.id_tradebar_trade_unit_string);
        // Both radio groups report to onCheckedChanged2, which tells them apart by view identity,
        // and the dock's taps reach onClick.
        mBSGroup.setOnCheckedChangedListener(this);
        mOTGroup.setOnCheckedChangedListener(this);
        mTTGroupDock.setOnClickListener(this);

        // Symbol picks from the control and from the search page both end up in this view's own
        // onResultReceived.
        mSelectStockListener = this;
        // Typing into the symbol field is turned off. A search is started only through
        // onSearchAnimationRequested, which first sets the ignore-match-count flag and then opens
        // the search.
        mSelectSymbolControl.setEditControlFocusable(false);
        mSelectSymbolControl.setTradeType(com.garnebex.djcore.data.trade.ProductType.Stock);
        mSelectSymbolControl.setFontIndex(2);
        mSelectSymbolControl.addSelectSymbolControlCallback(mSelectStockListener);
        mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControlV2.OnEventListener() {
            @Override
            public void onSearchAnimationRequested(Object event) {
                setIgnoreMatchCount2(true);
                showSymbolSearch(event);
            }
        });
        // The keyboard reports back to this view's FivePriceWidgetListener methods,
        // onPriceSelected and onTradingChanged.
        mTradeFivePriceKeyboard.setKeyboardEventCallback(this);
        mTradeFivePriceKeyboard.setContinuousTrading(true);
        mTradeFivePriceKeyboard.setTradeInfo(com.garnebex.djcore.data.trade.ProductType.Stock);
        mTradeFivePriceKeyboard.setFlashPlaceButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {

                // The opened flag is set before forwarding. The host's callback clears it again
                // and calls restoreTradeParams to bring back the parameters in place before the
                // flash-place page opened.
                mIsFlashPlaceOpened = true;
                if (mSymbolID != null) {
                    forwardToViewHost(mAccountType, mTradeType, mSymbolID, new ViewEventListener() {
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
            public void onClick(View view) {
                openLightingOrderSettingPage();
            }
        });
        mQtySelectPicker.setHintColor(ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }
        //單位商品quantity的stepper
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {

                String currValue = mQtySelectPicker.getCurrentValue();
                if (currValue.equals(String.valueOf(-1))) {
                    mCurrentQty = "";
                } else {
                    mCurrentQty = currValue;
                }

                // The quantity listener is told only while a symbol is loaded.
                if (mSymbolData != null && mQtyChangeListener != null) {
                    mQtyChangeListener.onQtyChanged();
                }
                if (DjHelper.isNullOrEmpty(mCurrentQty)) {
                    showCostInfo();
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

                // Recomputes the price type from the typed value, then notifies the presenter with
                // PRICE_CHANGE.
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();

                PriceType nextPriceType = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);
                boolean isPriceTypeChanged = false;
                // In after-hours the type is forced to None and re-applied on every change, even
                // when it is already None. onPriceTypeSelected(None) re-queries cost each time. In
                // a regular session the call happens only when the resolved type differs, so LIMIT
                // followed by LIMIT does nothing.
                if (mTT == ProductType.STK_AFTER) {
                    nextPriceType = PriceType.None;
                    isPriceTypeChanged = true;
                }
                if (isPriceTypeChanged || nextPriceType != mPriceType) {
                    onPriceTypeSelected(nextPriceType);
                }

                logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, mCurrentPrice={}, mPriceType={}", mCurrentPrice, mPriceType);
                onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
            }
        });
        mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // The focus flags record whether the user is editing a picker. On gaining focus,
                // the price spinner is hidden and a page view is logged.
                mIsQtyPickerEdit = hasFocus;
                if(hasFocus) {
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY.getValue(), null);
                }
            }
        });
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                mIsPricePickerEdit = hasFocus;
                if(hasFocus) {
                    setPriceLoading(false);
                }
                if(hasFocus) {
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE.getValue(), null);
                }
            }
        });
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText edit) {
                // Both pickers open the same numeric keyboard on the tapped edit field, without
                // extra arguments.
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, edit, null);
            }
        });
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText edit) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, edit, null);
            }
        });
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                //quantity加一
                increaseQty();

                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_INCREASE.getValue(), null);
            }
        });
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                //quantity減一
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
        // One shared event handler serves both pickers.
        mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        //抓取報價
        bindRequestPriceClick();
    }

    /**
     * Packs the current price and the up/down limit pair into an OrderInfo, so the presenter can
     * compute the next tick within the limits. The limits stay null until updateTradePriceItemView
     * reads them from a quote with price data, and onInfoReset nulls them again.
     */
    protected void increasePrice() {

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.symbolInfo = mSymbolInfo;
        orderInfo.strPrice = mCurrentPrice;
        orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);

        Map<TradeFieldId, Vector<Object>> paramMap = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
        addPriceParam(paramMap, orderInfo);
        onChange(ChangeType.PRICE_INCREASE, paramMap);
    }

    /**
     * Mirror of increasePrice, sending PRICE_DECREASE with the same price and limit data.
     */
    protected void decreasePrice() {

        OrderInfo orderInfo = new OrderInfo();
        orderInfo.symbolInfo = mSymbolInfo;
        orderInfo.strPrice = mCurrentPrice;
        orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);

        Map<TradeFieldId, Vector<Object>> paramMap = mPresenter.buildViewItemMap( ChangeType.PRICE_DECREASE);
        addPriceParam(paramMap, orderInfo);
        onChange(ChangeType.PRICE_DECREASE, paramMap);
    }

    /**
     * Gathers everything the presenter needs to step the quantity: account, current text, symbol,
     * session type, lot size and the limit item from onQtyLimitReceived. The symbol detail is
     * passed as null when no symbol info is loaded yet.
     */
    protected void increaseQty() {

        OrderQtyInfo qtyInfo = new OrderQtyInfo();
        qtyInfo.tradeAccount = mSelectAccount;
        qtyInfo.viewQty = mCurrentQty;
        qtyInfo.symbolID = mSymbolID;
        qtyInfo.symbolInfo = (mSymbolInfo != null ) ? mSymbolInfo.getDetail() : null;
        qtyInfo.tt = mTT;
        qtyInfo.lotSize = mLotSize;
        qtyInfo.qtyLimit = mQtyLimitItem;

        Map<TradeFieldId, Vector<Object>> paramMap = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
        addQtyParam(paramMap, qtyInfo);
        onChange(ChangeType.QTY_INCREASE, paramMap);
    }

    /**
     * Mirror of increaseQty, sending QTY_DECREASE with the same inputs.
     */
    protected void decreaseQty() {

        OrderQtyInfo qtyInfo = new OrderQtyInfo();
        qtyInfo.tradeAccount = mSelectAccount;
        qtyInfo.viewQty = mCurrentQty;
        qtyInfo.symbolID = mSymbolID;
        qtyInfo.symbolInfo = (mSymbolInfo != null ) ? mSymbolInfo.getDetail() : null;
        qtyInfo.tt = mTT;
        qtyInfo.lotSize = mLotSize;
        qtyInfo.qtyLimit = mQtyLimitItem;

        Map<TradeFieldId, Vector<Object>> paramMap = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
        addQtyParam(paramMap, qtyInfo);
        onChange(ChangeType.QTY_DECREASE, paramMap);
    }

    @Override
    protected int getBackgroundColor() {
        return ViewUtils.getColor(getContext(), ColorRes.Black);
    }

    /**
     * The header helper is built after the superclass settings and refreshed at once, so the
     * header shows the current state before any symbol arrives.
     */
    @Override
    protected void initTradeOrderSettings() {
        super.initTradeOrderSettings();
        mSymbolSelectHandler = new StockOrderHeaderHelper(getContext(), this);

        mSymbolSelectHandler.refresh();
    }

    /**
     * The keyboard receives the same service only if it still exists; onRelease drops the
     * reference.
     */
    @Override
    public void setIQuoteService(QuoteService quoteService) {
        super.setIQuoteService(quoteService);
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setQuoteService(quoteService);
        }
    }

    /**
     * Same forwarding as setIQuoteService, for the symbol service.
     */
    @Override
    public void setISymbolService(DataManager symbolService) {
        super.setISymbolService(symbolService);
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setSymbolService(symbolService);
        }
    }

    /**
     * Re-attaches the symbol-control callback and, unless restoreTradeParams takes over,
     * re-requests the data for the loaded symbol. The ResultReceiver is created once and reused,
     * so clearTradeSettings can remove the very instance added here.
     */
    @Override
    protected void refreshTradeSettings() {
        if (mSelectSymbolControl != null) {
            if (mSymbolControlSelectStockListener == null) {
                mSymbolControlSelectStockListener = new ResultReceiver() {
                    @Override
                    public void onResultReceived(SymbolQuery symbolData) {
                        // Logs with false to mark a pick from the inline control; showSymbolSearch
                        // logs the same page with true.
                        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), false);

                        if (mSelectStockListener != null) {
                            mSelectStockListener.onResultReceived(symbolData);
                        }
                    }
                };
            }
            mSelectSymbolControl.addSelectSymbolControlCallback(mSymbolControlSelectStockListener);
        }

        // When restoreTradeParams returns true, the rest of the refresh is skipped.
        if (restoreTradeParams()) {
            return;
        }

        // T-date, quantity limit, symbol info and cost are only re-requested when a symbol is
        // loaded.
        if (mSymbolData != null) {
            String tSID = "";
            if (AppConfig.mEnableTDateRef && mSelectAccount != null) {
                tSID = mSelectAccount.getTSID();
                updateTDate(mSelectAccount, tSID, mTradeType, mTT);
            }

            requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
            querySymbolInfo(false);
            queryTradeSymbolInfo(false);
            // Cost is requested with true only in the after-hours cases that canRequestCost
            // accepts: buying with cash or margin-long, or selling with margin-short. For example,
            // buy, STK_AFTER and STK_CASH pass true, while buy with STK_NORMAL passes false. Any
            // other side requests no cost.
            if (mBSType == OrderSide.B) {
                if (mTT == ProductType.STK_AFTER && (mOT == AccountType.STK_CASH || mOT == AccountType.STK_MARGIN_LONG)) {
                    queryCost(true);
                } else {
                    queryCost(false);
                }
            } else if (mBSType == OrderSide.S) {
                if (mTT == ProductType.STK_AFTER && mOT == AccountType.STK_MARGIN_SHORT) {
                    queryCost(true);
                } else {
                    queryCost(false);
                }
            }
        }
    }

    @Override
    protected void clearTradeSettings() {
        // Undoes refreshTradeSettings by removing the same listener instance, then forgets all
        // four holding-to-order values.
        if (mSelectSymbolControl != null) {
            mSelectSymbolControl.removeSelectSymbolControlCallback(mSymbolControlSelectStockListener);
        }
        SymbolQuery lastSymbolData = mSymbolData;

        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();
        clearHoldingToOrderCond();
    }

    @Override
    protected void onRelease() {
        // Cancels any pending cost and clears per-symbol state before hiding the keyboard. The
        // reference is nulled, so setIQuoteService and setISymbolService skip it afterwards.
        onInfoReset();

        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.hideKeyboard();
            mTradeFivePriceKeyboard = null;
        }
    }

    @Override
    protected void onBSTypeChanged(OrderSide bsType) {
        // Side changes alter which account types canRequestCost accepts, so cost is re-queried.
        queryCost(true);
    }

    @Override
    public void onAccountChanged(boolean success, TradeAccount account) {
        super.onAccountChanged(success, account);
        // The day-trade button depends on the account, so it is re-evaluated after the superclass
        // has handled the switch.
        checkDayTradeButton(mTT, account, mStockMarginInfo);
    }

    @Override
    public void onCheckedChanged2(View view, int id) {
        // Other views calling this listener are ignored.
        if(view == mBSGroup) {
            onBSTabChanged(id);
        } else if(view == mOTGroup) {
            onOrderTypeTabChanged(id);
        }
    }

    @Override
    public void updateOrderTypeGroupView(AccountType apType) {
        super.updateOrderTypeGroupView(apType);
        // The day-trade check is refreshed after the superclass has rebuilt the order-type group.
        updateDayTradeCheck();
    }

    @Override
    protected void onTimeInForceChanged(ProductType tt) {
        super.onTimeInForceChanged(tt);

        // T-date is only refreshed when the feature is on and both an account and a symbol exist.
        String tSID = "";
        if (AppConfig.mEnableTDateRef && (mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID))) {
            tSID = mSelectAccount.getTSID();
            updateTDate(mSelectAccount, tSID, mTradeType, mTT);
        }

        // The quantity limit is requested for the new session type tt, and cost and the day-trade
        // button are recomputed for it.
        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, tt);
        queryCost(true);
        checkDayTradeButton(tt, mSelectAccount, mStockMarginInfo);
    }

    @Override
    protected void setOrderType(AccountType orderType) {
        super.setOrderType(orderType);

        // Cost is re-queried first, then the presenter receives OT_CHANGE with the four info types
        // whose text depends on the order type.
        queryCost(true);

        Map<TradeFieldId, Vector<Object>> paramMap = mPresenter.buildViewItemMap( ChangeType.OT_CHANGE);
        addInfoParams(paramMap, true,
                TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC,
                TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC,
                TradeInfoType.TRADE_INFO_MARK_DT,
                TradeInfoType.TRADE_INFO_MARGES_DESC);
        onChange(ChangeType.OT_CHANGE, paramMap);
    }

    @Override
    protected void notifyOrderSide(OrderSide bsType) {
        super.notifyOrderSide(bsType);

        // Sends the same four info types as setOrderType, tagged BS_CHANGE.
        Map<TradeFieldId, Vector<Object>> paramMap = mPresenter.buildViewItemMap(ChangeType.BS_CHANGE);
        addInfoParams(paramMap, true,
                TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC,
                TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC,
                TradeInfoType.TRADE_INFO_MARK_DT,
                TradeInfoType.TRADE_INFO_MARGES_DESC);
        onChange(ChangeType.BS_CHANGE, paramMap);
    }

    @Override
    protected void onPriceTypeSelected(PriceType priceType) {
        super.onPriceTypeSelected(priceType);

        // None re-queries cost every time. LIMIT only marks mIsPriceUpdate so the next quote fills
        // the picker. Any other type re-queries only on an actual change, so UPLIMIT picked twice
        // queries once. A null type falls back to None in after-hours and null otherwise, drops
        // the pending fill and just redraws the cost info.
        if (priceType != null) {
            if(priceType == PriceType.None) {
                mPriceType = priceType;
                queryCost(true);
            } else if(priceType == PriceType.LIMIT) {
                mPriceType = priceType;
                mIsPriceUpdate = true;
            } else {
                if(mPriceType != priceType) {
                    mPriceType = priceType;
                    queryCost(true);
                }
            }
        } else {
            if (mTT == ProductType.STK_AFTER) {
                mPriceType = PriceType.None;
            } else {
                mPriceType = priceType;
            }
            mIsPriceUpdate = false;
            showCostInfo();
        }

    }

    /**
     * Stores the condition only; the dropdown label is refreshed by applyTTCond, which calls this.
     */
    protected void setCond(TimeInForce cond) {

        if(mCond != cond) {
            mCond = cond;
        }
    }

    @Override
    public ExtraInfo getExtraInfo(ExtraInfo.ExtraType type) {
        // For the margin-info type, the superclass result is replaced by a new ExtraInfo holding
        // mStockMarginInfo, which can be null. Other types return the superclass value unchanged.
        ExtraInfo extraInfo = super.getExtraInfo(type);

        switch (type) {
            case EXTRA_TYPE_STOCK_MARGIN_INFO:
                extraInfo = new ExtraInfo();
                extraInfo.mType = type;
                extraInfo.mTypeObjs = new Vector<>();
                extraInfo.mTypeObjs.add(mStockMarginInfo);
                break;
        }

        return extraInfo;
    }

    @Override
    public void onHintReset() {

        // The after-hours hint color applies only once a symbol is chosen; without a symbol the
        // default is kept whatever the session.
        int nextColor = ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint; // default;
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            //only by mTT
            if (mTT == ProductType.STK_AFTER) {
                nextColor = ColorRes.text_color_tradebar_stock_subview_tt_after_price;
            }
        }

        mPriceSelectPicker.setHintColor(nextColor);
    }

    @Override
    public void onPriceReset() {
        // Hides the spinner, then shows the value while hiding the unit.
        setPriceLoading(false);
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public void setCurrentQty(String newValue) {

        mQtySelectPicker.setCurrentValue(newValue);
    }

    @Override
    public void setPriceLoading(boolean isVisible) {
        mPriceSelectPicker.setProgressVisible(isVisible);
    }

    @Override
    public void updateSettleInfo(String symbolid, String dispSymbolName, SettleState state) {
        //標題
        mSelectSymbolControl.setSymbolText(symbolid, dispSymbolName);
    }

    public void setSettleState(SettleState state) {
        mSelectSymbolControl.setSettleState(state);
    }

    @Override
    public void setTabStyle(int index, int extra) {
        // Index 0 leaves the control's settle index as it is.
        if (index != 0) {
            mSelectSymbolControl.setSettleIndex(index);
        }
    }

    @Override
    public void onQtyReset() {
        // The symbol id is read before onInfoReset, because that call clears the symbol data.
        if (mSymbolData != null) {
            queryPriceBySymbol(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        onInfoReset();
        mSelectSymbolControl.refreshEditText();
    }

    public void setQtyPickerState(boolean isFocusable, boolean isEnable, boolean isVisible) {
        mQtySelectPicker.setActiveMode(isFocusable, isEnable, isVisible);

        // The keyboard is closed only if it is editing the quantity, so it cannot keep typing into
        // a picker that is no longer focusable.
        if (!isFocusable) {
            closeKeyboardIfQtyEditing();
        }
    }

    @Override
    public void setPriceEnabled(boolean isEnable) {
        // Disabling also closes the keyboard if it was editing the price.
        mPriceSelectPicker.setActiveModeAndReset(isEnable, true);
        if (!isEnable) {
            closeKeyboardIfPriceEditing();
        }
    }

    @Override
    public void setPriceHint(String newPriceHint) {
        mPriceSelectPicker.setHintText(newPriceHint);
    }

    @Override
    protected void onInfoReset() {

        // A pending cost request is cancelled only when a symbol was set; then every per-symbol
        // cache is dropped.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            cancelCost();
        }

        clearSymbolData();
        clearStockMarginInfo();

        mTDate = null;
        mOrderObj = null;
        // The exchange id goes back to the Omits.OmitInt value rather than 0. setSymbolData writes
        // 0 when an exchange cannot be parsed.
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
        // The dirty flags are raised so that the next cost and symbol-info requests are not
        // skipped.
        isCostDirty = true;
        mIsLotSizeUpdate = false;
        isSymbolInfoDataDirty = true;

        // Re-evaluated with margin info that clearStockMarginInfo has just reset.
        checkDayTradeButton(mTT, mSelectAccount, mStockMarginInfo);
    }

    @Override
    public boolean isValidInput(String currPrice) {
        // Accepts a numeric price or one of the three localized labels for up limit, down limit
        // and previous price. onTradeParamsChanged uses this to decide whether an incoming price
        // can be applied as it is.
        return TradeUtil.isNumeric(currPrice) ||
                currPrice.equals(getContext().getResources().getString(StringRes.string_uplimit_price)) ||
                currPrice.equals(getContext().getResources().getString(StringRes.string_downlimit_price)) ||
                currPrice.equals(getContext().getResources().getString(StringRes.string_pre_price));
    }

    public void refreshInfoCalcStockProgressBar(boolean isVisible) {

        logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", isVisible);

        if (isVisible) {
            // GONE rather than INVISIBLE, so the hidden spinner takes no space in the cost row.
            mInfoCalcStockProgress.setVisibility(VISIBLE);
        } else {
            mInfoCalcStockProgress.setVisibility(GONE);
        }
    }


    @Override
    protected void setCostText(String costValue) {
        mInfoCalcStockValueView.setText(costValue);
    }

    @Override
    public void setUnitInfo(String tradeUnitValue, String tradeUnitLabel) {

        logger.debug("refreshInfoTradeUnitValue, value={}", tradeUnitValue);

        mInfoTradeUnitView.setText(tradeUnitValue);
        mInfoTradeUnitStringView.setText(tradeUnitLabel);
    }

    @Override
    public void setQtyEnabled(boolean isFocusable, boolean isFault) {

        mQtySelectPicker.setActiveModeAndReset(isFocusable, isFault);

        if (!isFocusable) {
            closeKeyboardIfQtyEditing();
        }
    }

    @Override
    public void setUnitVisible(boolean isHasUnit) {
        // FORCE_DISABLE_QTY_UNIT overrides the caller and always hides the unit.
        if (FORCE_DISABLE_QTY_UNIT) {
            mQtySelectPicker.setHasUnit(false);
        } else {
            mQtySelectPicker.setHasUnit(isHasUnit);
        }
    }

    @Override
    public void setUnitHint(String newQtyUnit) {

        logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", newQtyUnit);

        mQtySelectPicker.setUnitText(newQtyUnit);
    }

    @Override
    public void setQtyHint(String newQtyHint) {
        mQtySelectPicker.setHintText(newQtyHint);
    }

    @Override
    public void setQtyVisibility(boolean isValueVisible, boolean isUnitVisible) {
        mQtySelectPicker.setUnitAndValueVisibility(isValueVisible, isUnitVisible);
    }

    @Override
    public void refreshQtyState(boolean needWaiting) {
        // needWaiting defers to updateQtyState. Otherwise the state depends on the session type.
        // Regular and after-hours with a symbol show the quantity hint and non-lot state. Odd-lot
        // shows the odd unit and enables the picker only in NORMAL view state. In every handled
        // session, no symbol means hint state. Other session types change nothing.
        if (needWaiting) {
            updateQtyState();
        } else {
            if (mTT == ProductType.STK_NORMAL || mTT == ProductType.STK_AFTER) {
                if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                    setQtyHint(getContext().getResources().getString(StringRes.string_hint_select_qty));
                    updateNonLotState();
                } else {
                    updateHintState(mTradeType, mTT);
                }
            } else if (mTT == ProductType.STK_ODD) {
                if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                    setUnitVisible(true);
                    // With an empty quantity the picker shows the value without a unit and is
                    // enabled with false. Otherwise it is enabled with true; the second argument
                    // of setQtyEnabled is passed through as setActiveModeAndReset's second flag.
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
                    setQtyHint(getContext().getResources().getString(StringRes.string_hint_select_stk));
                    setUnitHint(getContext().getResources().getString(StringRes.odd_unit));
                } else {
                    updateHintState(mTradeType, mTT);
                }
            }
        }
    }

    protected void showSymbolSearch(Object msg) {
        // The current list id is handed to the search page, or "" when no symbol is loaded.
        String bouceListID = mSymbolData != null? mSymbolData.listID : "";

        SearchParams searchParams = new SearchParams();
        searchParams.mIsSymbolTradeStockEmg = TradeViewHelper.isAllStockEnabled();
        searchParams.mUseObj = new ResultReceiver() {
            @Override
            public void onResultReceived(SymbolQuery query) {
                // Logs with true to mark a pick made on the search page, then forwards to the
                // shared symbol listener.
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), true);
                if(mSelectStockListener != null) {
                    mSelectStockListener.onResultReceived(query);
                }
            }
        };
        LinkedList<Object> openSearchReceiverList = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        // The search opens only when exactly one receiver is registered under "TRADE_OPEN_SEARCH";
        // with none or several, nothing happens.
        if (openSearchReceiverList.size() == 1) {
            ((TradeDataHandler) openSearchReceiverList.get(0)).handleResultWithSource(this,
                    com.garnebex.djcore.data.trade.ProductType.Stock, this, searchParams, msg, bouceListID);
        }

    }

    @Override
    protected void clearSymbolData2() {
        // Clearing symbol data goes through the full clear-button path, so holding-to-order values
        // and buffered parameters are dropped as well.
        onClearButtonClicked();
    }

    @Override
    protected boolean cancelCost() {
        // The spinner is hidden before the superclass cancels, whatever the superclass returns.
        refreshInfoCalcStockProgressBar(false);
        return super.cancelCost();
    }

    public void setQtyPickerState(boolean isFocusable, boolean isEnable) {
        // Unlike the three-argument form, this only sets visibility and never closes the keyboard.
        mQtySelectPicker.setUnitAndValueVisibility(isFocusable, isEnable);
    }

    @Override
    protected boolean canRequestCost() {
        logger.debug("costTrace, queryCost, canRequestCost, isCostDirty={}, mSelectAccount={}, mSymbolID={}, mCurrentQty={}, mCurrentPrice={}, mBSType={}, mOT={}",
                isCostDirty, mSelectAccount, mSymbolID, mCurrentQty, mCurrentPrice, mBSType, mOT);

        // True only when cost is dirty, an account and a valid symbol exist, the quantity is a
        // non-zero integer and the price suits the price type. Buying also requires cash or
        // margin-long; selling requires margin-short. For example, quantity "2", LIMIT at "35.5",
        // buy and STK_CASH gives true, the same order as a sell gives false, and quantity "0"
        // always gives false.
        if(isCostDirty
                && mSelectAccount != null
                && isValidSymbolEvent(mSymbolData)
                && TradeUtil.isInteger(mCurrentQty)) {
            // TradeUtil.isInteger has already passed for mCurrentQty before it is parsed here.
            int currentQty = Integer.parseInt(mCurrentQty);
            boolean isPriceValid = false;
            // After-hours skips the price check. LIMIT and None need a numeric price. UPLIMIT and
            // DOWNLIMIT need a non-numeric price, which is the label text shown for those types.
            if(mTT == ProductType.STK_AFTER
                    || ((mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) && TradeUtil.isNumeric(mCurrentPrice))
                    || ((!TradeUtil.isNumeric(mCurrentPrice)) && (mPriceType == PriceType.UPLIMIT
                    || mPriceType == PriceType.DOWNLIMIT))) {
                isPriceValid = true;
            }
            if(isPriceValid) {
                if(mBSType == OrderSide.B) {
                    if(currentQty != 0 && (mOT == AccountType.STK_CASH
                            || mOT == AccountType.STK_MARGIN_LONG)) {

                        logger.debug("costTrace, queryCost, canRequestCost, TRUE");

                        return true;
                    }
                }else if(mBSType == OrderSide.S) {
                    if(currentQty != 0 && (mOT == AccountType.STK_MARGIN_SHORT)) {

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
        // The cost request reads the live session, order type and quantity fields at the moment it
        // is built.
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
    protected void setCostLoading(boolean isLoading) {
        //for indicator;
        if(isLoading) {
            refreshInfoCalcStockProgressBar(true);
        } else {
            refreshInfoCalcStockProgressBar(false);
        }
    }

    @Override
    public void setSymbolData(SymbolQuery symbol) {

        // Only a different object triggers the reset. Passing the same reference skips straight to
        // onProductTypeChanged, which runs on every call.
        if(symbol != mSymbolData) {

            SymbolQuery lastSymbolData = mSymbolData;
            // The previous symbol's price query is issued before onInfoReset clears the symbol
            // data.
            if (isSymbolChanged(lastSymbolData, symbol)) {
                queryPriceBySymbol(lastSymbolData.symbolBaseInfo.getSymbolId());
            }

            onInfoReset();
            super.setSymbolData(symbol);
            // The order helper gets a TradeSymbolInfo built from the id alone; handleSymbolInfo
            // replaces it once full symbol info arrives.
            mOrderHelper.setSymbolInfo(new TradeSymbolInfo(mSymbolID));

            mSymbolSelectHandler.setSymbolData(symbol);
            mSymbolSelectHandler.updateView();

            Exchange exchange = SymbolId.parseExchange(mSymbolID, false);
            // An id whose exchange cannot be parsed gives exchange id 0.
            mExchID = exchange != null ? exchange.getId() : 0;

            String tSID = "";
            if (AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
                tSID = mSelectAccount.getTSID();
                updateTDate(mSelectAccount, tSID, mTradeType, mTT);
            }

            // The requests go out after the header update, then the quantity is reset and cost is
            // queried for the new symbol before CHANGE_PRODUCT is dispatched.
            querySymbolInfo(true);
            queryTradeSymbolInfo(true);
            updateSymbolInfo(true);

            resetQtyToDefault();

            queryCost(true);

            dispatchEvent(EventType.CHANGE_PRODUCT);

            // A default lot size is shown at once when it is positive. handleTradeIdResult may
            // replace it when the trade-id result comes in. Without a stock key the unit label
            // stays empty.
            if (isValidSymbolEvent(mSymbolData)) {
                getDefaultLotSize();

                if (TradeUtil.isPositiveNumber(mLotSize)) {

                    Pair2<Integer, Integer> stockKey = TradeHelper.getStockKey(null, mSymbolData.symbolBaseInfo);
                    String label = "";
                    if (stockKey != null) {
                        label = TradeViewHelper.getUnitLabel(getContext(), stockKey.first, stockKey.second);
                    }
                    setUnitInfo(mLotSize, label);
                }
            }
        }
        onProductTypeChanged(mTT);
    }

    /**
     * Applies parameters pushed from elsewhere, such as a holding, in a fixed order. Price mode
     * comes first, then the symbol, which resets per-symbol state, then the price, side, session
     * type with condition, order type and quantity. A final price refresh happens if the price was
     * not usable.
     */
    @Override
    public void onTradeParamsChanged(TradeAccount account, TradeParams tradeParams) {
        // buffer the request until the view becomes visible
        if (!mIsVisible) {
            // While hidden, only the latest parameters and account are kept; an older buffered set
            // is overwritten. onClearButtonClicked drops the buffer.
            mBufferHoldingToOrderData = tradeParams;
            mBufferHoldingToOrderAccount = account;
            return;
        }
        super.onTradeParamsChanged(account, tradeParams);
        logger.debug("TRACE_QTY, onHoldingToOrder, qty={}", tradeParams.mQty);

        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();
        clearHoldingToOrderCond();

        boolean isPriceNeedUpdate = false;

        // A usable price turns off quote auto-fill. An unusable one, such as an empty string,
        // turns it on and leaves the holding price empty so refreshPrice fills it.
        if (isValidInput(tradeParams.mPrice)) {
            setIsUpdatePrice(false);
        } else {
            setIsUpdatePrice(true);
            isPriceNeedUpdate = true;
        }
        // The list id is copied into the symbol data before setSymbolData, so a later
        // showSymbolSearch passes it on.
        if(!DjHelper.isNullOrEmpty(tradeParams.mListID) && tradeParams.mSymbolData != null) {
            tradeParams.mSymbolData.listID = tradeParams.mListID;
        }
        setSymbolData(tradeParams.mSymbolData);

        if (!isPriceNeedUpdate) {
            setHoldingToOrderPrice(tradeParams.mPrice);
            // A numeric price such as "58.3" is applied as type None. A label is mapped back to
            // its price type through parsePriceType.
            if (TradeUtil.isNumeric(tradeParams.mPrice)) {
                updatePriceFields(PriceType.None, tradeParams.mPrice);
            } else {
                mPriceType = TradeViewHelper.parsePriceType(tradeParams.mPrice);
                updatePriceFields(mPriceType, tradeParams.mPrice);
            }
        } else {
            setHoldingToOrderPrice("");
        }
        //買賣類型
        if (isBuyOrSellAction(tradeParams.mBS)) {
            updateBSView(tradeParams.mBS);
        } else {
            if (tradeParams.mBS == OrderSide.None) {
                mBSGroup.clearCheck();
            }
        }

        // The session type is applied only if it is selectable and present in mTTDatas.
        if (isTTSelectable(tradeParams.mTT)) {
            ViewStateItem ttViewStateItem = findItemByValue(mTTDatas, tradeParams.mTT);
            if (ttViewStateItem != null) {
                updateTTSelection(ttViewStateItem);
            }
        }
        // When only one of session type and condition is supplied, the other falls back to the
        // current mTT or mCond. If neither is supplied, the held condition is cleared.
        if (isTTSelectable(tradeParams.mTT) || TimeInForce.isPresent(tradeParams.mCond)) {
            if (TimeInForce.isPresent(tradeParams.mCond)) {
                setHoldingToOrderCond(tradeParams.mCond);
            }
            applyTTCond(isTTSelectable(tradeParams.mTT) ? tradeParams.mTT : mTT, TimeInForce.isPresent(tradeParams.mCond) ? tradeParams.mCond : mCond);
        } else {
            clearHoldingToOrderCond();
        }
        if (AccountType.isPresent(tradeParams.mOT)) {
            setHoldingToOrderOT(tradeParams.mOT);
            // The order type is applied only if a radio child tagged with it exists. Day trade is
            // expressed by checking the day-trade tab instead of selecting a tab.
            View sView = findOrderTypeView(mOTGroup, tradeParams.mOT);
            if (sView != null) {
                if (tradeParams.mOT == AccountType.STK_DAYTRADE) {
                    setDayTradeTabChecked(true);
                } else {
                    selectOT(tradeParams.mOT);
                }
            }
        }

        //qty
        if (!DjHelper.isNullOrEmpty(tradeParams.mQty)) {
            setHoldingToOrderQty(tradeParams.mQty);
            setCurrentQty(tradeParams.mQty);
        } else {
            resetQtyToDefault();
        }

        if (!isValidInput(tradeParams.mPrice)) {
            refreshPrice(true);
        }

        refreshViewStateByAccount();
    }

    /**
     * Linear scan comparing each child's tag with the wanted type. The tags must be AccountType or
     * the cast fails. A null group or no match returns null.
     */
    private View findOrderTypeView(DJRadioGroup orderTypeGroup, AccountType accountType) {
        if (orderTypeGroup != null) {
            for (int i = 0; i < orderTypeGroup.getChildCount(); i++) {
                if (orderTypeGroup.getChildAt(i) != null) {
                    View childView = orderTypeGroup.getChildAt(i);
                    AccountType viewAccountType = (AccountType) childView.getTag();

                    if (viewAccountType == accountType) {
                        return childView;
                    }
                }
            }
        }

        return null;
    }

    @Override
    public void setViewStateDisable() {
        super.setViewStateDisable();

        // Locks the symbol control, hides the quantity value while leaving the picker enabled,
        // resets the keyboard and updates the buy/sell buttons for the disabled state.
        mSelectSymbolControl.setEnabled(false);
        setQtyPickerState(false, true, false);
        mTradeFivePriceKeyboard.reset();
        applyTradeFlags(false, false, false);
        handleBuySellEvent(false, mBSType);
    }

    @Override
    public void setViewStateNormal() {
        super.setViewStateNormal();
        mSelectSymbolControl.setEnabled(true);
        // The price stays disabled without a symbol and in after-hours sessions; only a regular
        // session with a loaded symbol enables it.
        if (mSymbolData != null) {
            if (mTT != ProductType.STK_AFTER) {
                setPriceEnabled(true);
            } else {
                setPriceEnabled(false);
            }
        } else {
            setPriceEnabled(false);
        }

        if (mSymbolSelectHandler != null) {
            mSymbolSelectHandler.updateView();
        }

        // The keyboard's last price is only seeded when a symbol id exists; cost is then
        // re-queried and DEFAULT clear mode is applied.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
        }
        queryCost(false);
        clearModeChange(ClearMode.DEFAULT);
    }

    @Override
    public void onPriceSelected(FivePriceInfo selectedInfo) {
        if(selectedInfo == null) {
            return;
        }
        // The keyboard's price type and price travel as one pair to the presenter under
        // PRICE_BUTTON_CLICK.
        Map<TradeFieldId, Vector<Object>> paramMap = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
        Pair2<PriceType, String> data = new Pair2<>(selectedInfo.getPriceType(), selectedInfo.getPrice());

        addPriceParam(paramMap, data);
        onChange(ChangeType.PRICE_BUTTON_CLICK, paramMap);
    }

    @Override
    public void onTradingChanged(boolean isTrading) {
        // Only the start of trading scrolls. Posting the scroll lets it run after pending layout,
        // so FOCUS_DOWN reaches the newly expanded content.
        if(!isTrading) return;
        //ScrollView
        if(mOuterScrollView == null) return;
        this.mOuterScrollView.post(new Runnable() {
            @Override
            public void run() {
                mOuterScrollView.fullScroll(ScrollView.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v == mTTGroupDock) {
            // Only the trade-type dock is wired to this listener, and a tap opens the
            // session/condition popup.
            onTTDockClicked();
        }
    }

    @Override
    protected void onClearButtonClicked() {
        // The price query for the current symbol is issued before onInfoReset clears the symbol.
        // Holding-to-order values and the hidden-view buffer are also dropped so they are not
        // replayed later.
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
    protected void onTradeRequestData(ViewResult data) {
        // Results received while hidden are dropped without reaching the superclass.
        if(!mIsVisible) {
            return;
        }

        if (data != null) {
            logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}", data.mKind, data.mTypeObj);

            // The superclass sees every result first; this switch then routes each kind after
            // checking the payload type with instanceof. Errors are only logged, as name(code).
            super.onTradeRequestData(data);

            switch (data.mKind) {
                case TYPE_STOCK_MARGIN_INFO:
                    if (data.mError == null) {
                        if (data.mTypeObj != null && data.mTypeObj instanceof MarginInfoResult) {
                            handleStockMarginInfo((MarginInfoResult) data.mTypeObj);
                        }
                    } else {
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getName() + "(" + data.mError.getCode() + ")");
                    }
                    break;

                case TYPE_COST_STOCK:

                    if(data.mError == null) {
                        if (data.mTypeObj != null && data.mTypeObj instanceof StrResult) {
                            // A cost result is written straight into the cost text by onError,
                            // which also stops the spinner.
                            onError((StrResult) data.mTypeObj);
                        }
                    } else {
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getName() + "(" + data.mError.getCode() + ")");
                    }

                    break;
                case TYPE_SYMBOL_INFO:
                    if(data.mError == null) {
                        if(data.mTypeObj != null && data.mTypeObj instanceof Pair2) {

                            Pair2<String/*symbolid*/, TradeSymbolInfo> rData = (Pair2<String, TradeSymbolInfo>)data.mTypeObj;
                            handleSymbolInfo(rData.first, rData.second);
                        }
                    } else {
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getName() + "(" + data.mError.getCode() + ")");

                        if(!mIsVisible) {
                            return;
                        }

                        // On a symbol-info error whose payload is the current symbol id, the unit
                        // hint is shown so the quantity picker is not left waiting.
                        if(data.mTypeObj != null && data.mTypeObj instanceof String) {
                            String symbolId = (String) data.mTypeObj;
                            if(!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(symbolId)) {
                                showUnitHint();
                            }
                        }
                    }
                    break;

                case TYPE_TRADE_ID:
                    if(data.mError == null) {
                        if(data.mTypeObj != null && data.mTypeObj instanceof PairLotSizeResult) {
                            handleTradeIdResult((PairLotSizeResult)data.mTypeObj);
                        }
                    } else {
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getName() + "(" + data.mError.getCode() + ")");
                    }
                    break;

                case TYPE_TRADE_PRICE:
                    if(data.mError == null) {
                        if(data.mTypeObj != null && data.mTypeObj instanceof Pair2) {

                            Pair2<String/*symbolid*/, QuoteFields> rData = (Pair2<String, QuoteFields>)data.mTypeObj;
                            handleTradePrice(rData.first, rData.second);
                        }
                    } else {
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getName() + "(" + data.mError.getCode() + ")");
                    }
                    break;
                case TYPE_QTY_LIMIT:
                    if(data.mError == null) {
                        if(data.mTypeObj != null && data.mTypeObj instanceof QtyItem) {
                            onQtyLimitReceived((QtyItem) data.mTypeObj);
                        }
                    } else {
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getName() + "(" + data.mError.getCode() + ")");
                    }
                    break;
            }
        }
    }

    /**
     * Besides showing the text, clears isCostDirty. canRequestCost then returns false until
     * onInfoReset or refreshAfterSymbolUpdate marks cost dirty again.
     */
    private void onError(StrResult data) {
        if(data != null){
            setCostText(data.strResult);
            refreshInfoCalcStockProgressBar(false);
            isCostDirty = false;

        }
    }

    private void handleSymbolInfo(String aid, TradeSymbolInfo rSymbolInfo) {
        // Results for a symbol other than the current one are ignored. A match replaces the
        // placeholder info and may update mSymbolID, then refreshes the header, the quantity
        // limit, the clear mode and the price.
        if(mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(aid)) {
            mSymbolInfo = rSymbolInfo;
            mOrderHelper.setSymbolInfo(mSymbolInfo);
            mSymbolID = mSymbolInfo.getSymbolId();
            mSymbolData.symbolBaseInfo = rSymbolInfo;
            mSymbolSelectHandler.setSymbolData(mSymbolData);
            mSymbolSelectHandler.updateView();
            requestQtyLimitForSymbol(mSelectAccount, rSymbolInfo, mTT);

            logger.debug("onSymbolInfoReady " + rSymbolInfo.getSymbolId() + ", sp =" + rSymbolInfo.getSp());

            isSymbolInfoDataDirty = false;
            clearModeChange(ClearMode.DEFAULT);

            queryPrice(false);
        }
    }

    private void handleTradeIdResult(PairLotSizeResult data) {
        // Accepted only when symbolID1 matches the current symbol and symbol info is loaded. A
        // non-positive lot size leaves the previous lot size and unit label as they were.
        if(!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolInfo != null
                && data != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(data.symbolID1)) {

            mTradeIDResult = data;
            refreshQtyState(false);
            String lotSize  = getLotSizeString(mIsLotSizeUpdate, mSymbolInfo, data);
            if (TradeUtil.isPositiveNumber(lotSize)) {
                mIsLotSizeUpdate = true;
                mLotSize = lotSize;
                Pair2<Integer, Integer> stockKey = TradeHelper.getStockKey(data, mSymbolData.symbolBaseInfo);
                String label = "";
                if (stockKey != null) {
                    label = TradeViewHelper.getUnitLabel(getContext(), stockKey.first, stockKey.second);
                }
                setUnitInfo(lotSize, label);
            }

            // handleStockMarginInfo runs the same check, so whichever of the two results arrives
            // second clears isTSInfoDirty.
            if(mTradeIDResult != null && mStockMarginInfo != null) {
                isTSInfoDirty = false;
            }
        }
    }

    private void handleTradePrice(String aId, QuoteFields data) {
        // The id match ignores case. A matching quote is cached, drawn and then used for a cost
        // query.
        if(!DjHelper.isNullOrEmpty(aId) && aId.equalsIgnoreCase(mSymbolID) && data != null) {
            mTradePriceItem = data;
            updateTradePriceItemView();
            queryCost(false);
        }
    }

    @Override
    protected void clearPriceState() {
        // onProductTypeChanged runs before the superclass clears the price state.
        onProductTypeChanged(mTT);

        super.clearPriceState();
    }

    /**
     * Applies the cached quote: stores limits, settle state and, if a fill is pending, a price.
     * Both pending-fill flags are cleared after every pass that had one set, whether or not a
     * price was written. Nothing happens while hidden, without a quote or before the quote reports
     * ready.
     */
    protected void updateTradePriceItemView() {
        if(!mIsVisible) {
            return;
        }
        if(mTradePriceItem == null) {
            return;
        }
        logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}",
                mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);

        if (!mTradePriceItem.mIsReady) return;
        // Limits are only refreshed from quotes with price data, so a quote without it keeps the
        // previous limits.
        if (hasPriceData(mTradePriceItem)) {
            mUplimit = mTradePriceItem.mUpLimit;
            mDownLimit = mTradePriceItem.mDownLimit;
        }

        setSettleState(mTradePriceItem.mSettle);

        if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {

            // A trading state of -1 resets the price field instead of filling it.
            if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
                onPriceReset();
                onProductTypeChanged(mTT);
            } else {
                if (hasPriceData(mTradePriceItem)) {

                    String setPrice = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);
                    // After the limit button, the account's limit-price text wins over the
                    // computed price when it is not blank. The button flag is consumed either way.
                    if (mIsLimitButtonClicked) {
                        String accountPrice = TradeUtil.getLimitPriceText(mSelectAccount, mTradePriceItem);
                        if (!QuoteFormatUtil.isBlankValue(accountPrice)) {
                            setPrice = accountPrice;
                        }
                        mIsLimitButtonClicked = false;
                    }
                    if (setPrice != null && setPrice.length() > 0 && !QuoteFormatUtil.isBlankValue(setPrice)) {

                        // The price is written only while auto-update is allowed, and never in
                        // after-hours, where the price picker is disabled.
                        if (getIsUpdatePrice()) {
                            if (mTT != ProductType.STK_AFTER) {
                                setCurrentPrice(setPrice);
                            }
                        }
                    } else {
                        onProductTypeChanged(mTT);
                    }
                } else {
                    onProductTypeChanged(mTT);
                }
            }
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
        }

        setPriceLoading(false);
        mIsTradePriceDataDirty = false;
    }
    @Override
    protected OrderParams getOrderSetting() {
        OrderParams params = super.getOrderSetting();
        // Adds the time-in-force condition, which the superclass settings do not carry.
        params.mCond = mCond;
        return params;
    }

    /**
     * Needs a selected account and loaded symbol data; both are read without null checks.
     */
    @Override
    protected OrderEntry buildConfirmEntry(OrderSide bs) {
        OrderEntry entry = new OrderEntry();
        entry.bs = bs;
        entry.aid = mSelectAccount.getDisplayAID();
        entry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
        entry.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        entry.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, mSymbolData);
        entry.tradeType = com.garnebex.djcore.data.trade.ProductType.Stock;
        entry.tt = mTT;
        // The order type is converted through toDayTradeType using the day-trade selection flag,
        // so a checked day-trade tab becomes a distinct order type.
        entry.ot = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
        entry.cond = mCond;
        entry.pt = mPriceType;
        entry.qty = mCurrentQty;
        // Null when margin info is missing. Otherwise true when the dt code matches either
        // DAYTRADE_YES or DAYTRADE_YES_BUY_FIRST.
        entry.canSymbolDayTrade = mStockMarginInfo != null? (mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES.getVersionCode() || mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES_BUY_FIRST.getVersionCode()) : null;

        // Only None and LIMIT orders carry a price; limit-label types such as UPLIMIT send none.
        if (mPriceType == PriceType.None ||  mPriceType == PriceType.LIMIT) {
            entry.price = mCurrentPrice;
        }
        return entry;
    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView) {
        if (confirmView == null) return;

        // Gives the confirm view the margin info and whether the lot size counts as an odd lot.
        confirmView.setStockMarginInfo(mStockMarginInfo);
        confirmView.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
    }

    @Override
    protected QtyCheckResult checkPrice(boolean isPriceUpdateMode) {
        QtyCheckResult result;

        // When not in price-update mode the presenter validates against the T-date pre-order state
        // and the cached limits. In price-update mode the price is reported valid without any
        // check.
        if (!isPriceUpdateMode) {

            OrderInfo orderInfo = new OrderInfo();
            orderInfo.symbolInfo = mSymbolInfo;
            orderInfo.tradeType = mTradeType;
            orderInfo.tt = mTT;
            orderInfo.pt = mPriceType;
            orderInfo.isPreOrder = isPreOrderOrNotTDate(mTDate);
            orderInfo.strPrice = mCurrentPrice;
            orderInfo.limitPair  = new Pair2<>(mUplimit, mDownLimit);

            result = mPresenter.checkOrderPrice(orderInfo);
        } else {
            result = new QtyCheckResult();
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        }

        return result;
    }

    @Override
    public void refresh() {
        // Drops the cached quote and marks it dirty, so updateTradePriceItemView waits for a fresh
        // one. Auto-update is then allowed before the new price query so that quote can fill the
        // picker.
        super.refresh();

        mTradePriceItem = null;
        mIsTradePriceDataDirty = true;

        querySymbolInfo(false);
        setIsUpdatePrice(true);
        queryPrice(true);
    }

    @Override
    public void refreshAfterSymbolUpdate(String symbolID) {
        super.refreshAfterSymbolUpdate(symbolID);

        // Both dirty flags are raised before the requests so the trade-symbol info and cost
        // queries are not skipped.
        isTSInfoDirty = true;
        isCostDirty = true;

        String TSID = "";
        if (AppConfig.mEnableTDateRef && (mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID))) {
            TSID = mSelectAccount.getTSID();
            updateTDate(mSelectAccount, TSID, mTradeType, mTT);
        }

        queryTradeSymbolInfo(false);
        queryCost(false);

        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
    }

    @Override
    protected boolean isVisibleMatchMode() {
        // The five-price table flag decides match mode.
        return mIsFivePriceTableShow;
    }

    @Override
    protected void attachConfirmView(AbsBaseTradeOrderConfirmView confirmView) {
        // Same setup as the TradeOrderConfirmViewV2 overload, for the base confirm view type.
        if(confirmView == null) {
            return;
        }
        confirmView.setStockMarginInfo(mStockMarginInfo);
        confirmView.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard() {
        return mTradeFivePriceKeyboard;
    }

    @Override
    public void onTradeOrderReady() {
        // Trading on the keyboard stops only in match mode.
        if(isVisibleMatchMode() && mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.stopTrading();
        }
    }

    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget fivePriceWidget) {
        // Only this view's own keyboard is claimed; any other widget, or null, returns false.
        return fivePriceWidget != null && fivePriceWidget == mTradeFivePriceKeyboard;
    }

    protected void handleStockMarginInfo(MarginInfoResult data) {
        // Applied only when both the account id and the symbol id match the current ones; stale
        // results are ignored.
        if(data != null
                && mSelectAccount.getAID().equals(data.aid)
                && !DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(data.symbolID)) {
            setStockMarginInfo(data.info);
            checkDayTradeButton(mTT, mSelectAccount, mStockMarginInfo);
            // Unlike setOrderType and notifyOrderSide, this refresh also includes the main-control
            // description.
            Vector<TradeInfoType> infoTypes = new Vector<>();
            infoTypes.add(TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC);
            infoTypes.add(TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC);
            infoTypes.add(TradeInfoType.TRADE_INFO_MARK_DT);
            infoTypes.add(TradeInfoType.TRADE_INFO_MARGES_DESC);
            infoTypes.add(TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC);

            showTradeInfo(infoTypes);

            if(mTradeIDResult != null && mStockMarginInfo != null) {
                isTSInfoDirty = false;
            }
        }
    }

    @Override
    protected void showTradeInfo(Vector<TradeInfoType> infoTypes) {

        if(mPresenter == null) {
            return;
        }

        // The enum values are copied into a Vector<Object> because createViewItem takes an object
        // vector.
        Vector<Object> types = new Vector<>();
        for(TradeInfoType infoType : infoTypes) {
            types.add(infoType);
        }

        ViewStateItemGroup itemGroup = mPresenter.createViewItem(types);
        if(itemGroup != null) {
            updateInfoItem(null, itemGroup);
        }
    }

    /**
     * Rebuilds the cond items of the trade type popup from the given item group.
     * @param event
     * @param itemGroup
     */
    @Override
    @SuppressWarnings("unchecked")
    protected void updateCondItem(Object event, ViewStateItemGroup itemGroup) {

        // Rebuilds mCondViewItemMap from the group when the event asks for a reset. A Pair2 event
        // resets only on DISABLE or DEFAULT clear mode. Any ChangeType resets. A null event always
        // rebuilds. A default item in the group forces a reset and is then applied.
        logger.debug("updateCondGroupWithOrderViewStateItemGroup, itemGroup={}", itemGroup);

        if(itemGroup == null || mTTGroupDock == null) {
            return;
        }

        boolean resetToDefault = false;
        boolean keepHoldingCond = false;

        if(event instanceof Pair2) {
            Pair2<EventType, ClearMode> dataPair = (Pair2<EventType, ClearMode>)event;
            EventType eventType = dataPair.first;
            ClearMode clearMode = dataPair.second;

            switch (clearMode) {
                case DISABLE:
                case DEFAULT:
                    resetToDefault = true;
                    break;
            }

        }else if(event instanceof ChangeType) {
            ChangeType changeType = (ChangeType)event;

            switch (changeType) {
                case VISIBLE_CHANGE:
                    resetToDefault = true;
                    // On a visibility change with a held condition pending, the reset is later
                    // cancelled so the held condition survives.
                    if (getHoldingToOrderCond() != null) keepHoldingCond = true;
                    break;
                default:
                    resetToDefault = true;
                    break;
            }
        }

        // A null event means no event context, and the items are rebuilt unconditionally.
        boolean nodata = (event == null);

        if(itemGroup == null) {
            itemGroup = mPresenter.createInfoItem(null);

        }
        boolean useDefault = false;
        if(itemGroup.defaultViewItem != null) {
            resetToDefault = true;
            useDefault = true;
        }

        // a pending holding-to-order cond keeps the current cond items
        if(keepHoldingCond) {
            nodata = false;
            resetToDefault = false;
        }

        if (nodata || resetToDefault) {
            mIsCondDateReady = false;
            mCondViewItemMap.clear();

            // Only TimeInForce keys are taken, and null items are skipped.
            for(Object key : itemGroup.viewItemMap.keySet()) {
                if(key instanceof TimeInForce) {
                    TimeInForce cond = (TimeInForce)key;
                    ViewStateItem condViewStateItem = itemGroup.viewItemMap.get(key);
                    if(condViewStateItem != null) {
                        mCondViewItemMap.put(cond, condViewStateItem);
                    }
                }
            }

            // The flag is raised before the merge; buildTTCondMap still waits for the trade-type
            // side as well.
            mIsCondDateReady = true;
            buildTTCondMap(mTTViewItemMap.entrySet(), mCondViewItemMap.entrySet());

            // The default condition is applied with the current session type, which also refreshes
            // the dropdown label.
            if(useDefault && itemGroup.defaultViewItem != null &&
                    itemGroup.defaultViewItem.value instanceof TimeInForce) {
                TimeInForce defaultValue = (TimeInForce)itemGroup.defaultViewItem.value;

                applyTTCond(mTT, defaultValue);
            }
        }
    }

    /**
     * Rebuilds the trade type items from the given item group.
     * @param event
     * @param itemGroup
     */
    @SuppressWarnings("unchecked")
    @Override
    protected void updateTtItem(Object event, ViewStateItemGroup itemGroup) {
        // Rebuilds the session-type items when asked to. DISABLE and DEFAULT clear modes rebuild
        // and set the dock's enabled state. ACCOUNT_CHANGE, a null event or a default item also
        // rebuild. Any other event without a default item leaves everything unchanged.
        if(mTTGroupDock != null && itemGroup != null) {
            boolean isChanged = false;
            boolean enabled = true;
            boolean forceUpdate = false;

            if(event instanceof Pair2) {

                Pair2<EventType, ClearMode> dataPair = (Pair2<EventType, ClearMode>)event;
                EventType eventType = dataPair.first;
                ClearMode clearMode = dataPair.second;

                switch (clearMode) {
                    case DISABLE:
                        isChanged = true;
                        enabled = false;
                        break;
                    case DEFAULT:
                        isChanged = true;
                        enabled = true;
                        break;
                }

            } else if(event instanceof ChangeType) {

                ChangeType changeType = (ChangeType)event;

                switch (changeType) {
                    case ACCOUNT_CHANGE:
                        forceUpdate = true;
                        break;
                    default:
                        break;
                }
            }

            boolean nodata = (event == null);
            if(nodata) {
                forceUpdate = true;
            }

            boolean useDefault = false;
            if(itemGroup.defaultViewItem != null) {
                isChanged = true;
                useDefault = true;
            }

            logger.debug("updateTTGroupWithOrderViewStateItemGroup, event={}, isChanged={}, useDefault={}, itemGroup.resetToDefault={}", event, isChanged, useDefault, itemGroup.resetToDefault);
            if(forceUpdate || isChanged) {

                mIsTTDateReady = false;
                mTTViewItemMap.clear();
                mSupportTTList = new ArrayList<>();
                // Enabled stays true for every path except the DISABLE clear mode.
                mTTGroupDock.setEnabled(enabled);
                mTTDatas = new Vector<ViewStateItem>();
                for(Object key : itemGroup.viewItemMap.keySet()) {
                    if(key instanceof ProductType) {
                        ProductType vTT = (ProductType) key;
                        // mSupportTTList records every offered session type, while the map and
                        // mTTDatas keep only those the account allows.
                        mSupportTTList.add(vTT);
                        ViewStateItem ttViewStateItem = itemGroup.viewItemMap.get(key);
                        boolean isTTEnable = resolveAccountFlag(mSelectAccount, true/*isTradeTypeEnabled*/, vTT);
                        if(ttViewStateItem != null && isTTEnable) {
                            mTTViewItemMap.put(vTT, ttViewStateItem);
                            mTTDatas.add(ttViewStateItem);
                        }
                    }
                }

                mIsTTDateReady = true;
                // The merge runs only if the condition side has already been built; otherwise the
                // later updateCondItem performs it.
                buildTTCondMap(mTTViewItemMap.entrySet(), mCondViewItemMap.entrySet());

                if(useDefault) {
                    if (itemGroup.defaultViewItem != null && itemGroup.defaultViewItem.value != null
                            && itemGroup.defaultViewItem.value instanceof ProductType) {
                        // A default session type is applied with the current condition kept.
                        applyTTCond((ProductType) itemGroup.defaultViewItem.value, mCond);
                    }
                }
                updateTTIcon();
            }
        }
    }

    // the dropdown icon is shown only when there is more than one choice
    @Override
    protected void updateTTIcon(){
        isFlashPlaceClosed();
        // The dropdown icon is hidden, with its space kept, when the merged map is missing or has
        // fewer than two choices.
        if(mTTCondMap == null || mTTCondMap.size() < 2){
            if(mTTIcon.getVisibility() == View.VISIBLE){
                mTTIcon.setVisibility(View.INVISIBLE);
            }
        }else{
            if(mTTIcon.getVisibility() != View.VISIBLE){
                mTTIcon.setVisibility(View.VISIBLE);
            }
        }
    }
    /**
     * The key concatenates the two version codes, with nulls treated as None; for example, codes 3
     * and 1 would give "31".
     */
    private String makeTTCondKey(ProductType vTT, TimeInForce cond) {
        ProductType ttEnum = vTT != null ? vTT : ProductType.None;
        TimeInForce timeInForce = cond != null ? cond : TimeInForce.None;
        return "" + ttEnum.getVersionCode() + timeInForce.getVersionCode();
    }

    @Override
    protected void updateTTSelection(ViewStateItem ttViewStateItem) {
        // Applies the item's session type with the current condition kept; a null item or a
        // non-ProductType value is ignored.
        if(ttViewStateItem != null && ttViewStateItem.value != null && ttViewStateItem.value instanceof ProductType) {
            applyTTCond((ProductType) ttViewStateItem.value, mCond);
        }
    }

    protected void onTTDockClicked() {
        showTTCondPopup();
    }

    @Override
    public void onItemClick2(int index, int id) {
        // The ActionSheet index is passed on as it is; selectTTCond treats index 1 as the first
        // entry.
        selectTTCond(index, id);
    }

    /**
     * Builds the popup choices once both item maps are ready. Only STK_NORMAL is combined with
     * every condition; every other session type gets a single ROD entry. For example, session
     * types NORMAL and ODD with conditions c1 and c2 give three entries: NORMAL+c1, NORMAL+c2 and
     * ODD+ROD.
     */
    private void buildTTCondMap(Set<Map.Entry<ProductType, ViewStateItem>> ttSet,
                                Set<Map.Entry<TimeInForce, ViewStateItem>> condSet) {

        if(!mIsTTDateReady || !mIsCondDateReady) {
            return;
        }

        if(ttSet == null || condSet == null) {
            return;
        }

        mTTCondMap = new LinkedHashMap<>();

        for(Map.Entry<ProductType, ViewStateItem> ttEntry : ttSet) {

            if(ttEntry != null) {

                ProductType itemTT = ttEntry.getKey();
                if(itemTT == ProductType.STK_NORMAL) {

                    for(Map.Entry<TimeInForce, ViewStateItem> condEntry : condSet) {

                        if(condEntry != null) {
                            TimeInForce itemCond = condEntry.getKey();
                            mTTCondMap.put(makeTTCondKey(itemTT, itemCond), new Pair2<>(itemTT, itemCond));
                        }
                    }
                } else {
                    mTTCondMap.put(makeTTCondKey(itemTT, TimeInForce.ROD), new Pair2<ProductType, TimeInForce>(itemTT, TimeInForce.ROD));
                }
            }
        }
    }

    /**
     * Switches the session first, which runs the T-date, quantity-limit, cost and day-trade
     * updates, and then stores the condition. The label is the session text, with the condition
     * text appended only for STK_NORMAL when that pair exists in the merged map. A session type
     * absent from mTTViewItemMap leaves the label as it was.
     */
    protected void applyTTCond(ProductType vTT, TimeInForce cond) {
        onTimeInForceChanged(vTT);
        setCond(cond);

        if(mTTViewItemMap != null && mCondViewItemMap != null && mTTCondMap != null) {
            if(mTTViewItemMap.containsKey(vTT)) {
                ViewStateItem ttViewStateItem = mTTViewItemMap.get(vTT);
                String dispText = ttViewStateItem.dispValue;
                ProductType ttType = (ProductType) ttViewStateItem.value;

                if(ttType == ProductType.STK_NORMAL && mTTCondMap.get(makeTTCondKey(ttType, cond)) != null) {
                    dispText += mCondViewItemMap.get(cond).dispValue;
                }
                mTTGroup.setText(dispText);
            }
        }
    }

    protected void showTTCondPopup() {
        // Items are added in mTTCondMap order, which is the order selectTTCond relies on when
        // mapping an index back.
        ActionSheet ttCondSheet = new ActionSheet(getContext()).create();

        if(mTTCondMap != null) {
            for(Map.Entry<String, Pair2<ProductType, TimeInForce>> condMapEntry : mTTCondMap.entrySet()) {

                if(condMapEntry != null && mTTViewItemMap != null && mCondViewItemMap != null) {

                    ProductType productType = condMapEntry.getValue().first;
                    TimeInForce timeInForce = condMapEntry.getValue().second;

                    String condText = getTTCondDisplayText(productType, timeInForce);
                    ActionSheet.ItemColor curColor = ActionSheet.ItemColor.Normal;
                    boolean isSelected = false;
                    // In a regular session an entry is highlighted only if both session type and
                    // condition match; for other sessions the session type alone decides.
                    if(mTT == ProductType.STK_NORMAL) {

                        if(mTT == productType && mCond == timeInForce) {
                            isSelected = true;
                        }
                    } else {
                        if(mTT == productType) {
                            isSelected = true;
                        }
                    }
                    if(isSelected) {
                        curColor = ActionSheet.ItemColor.Selected;
                        ttCondSheet.addItem(condText, curColor, this, 0);
                    } else {
                        ttCondSheet.addItem(condText, curColor, this, 0);
                    }
                }
            }
        }

        ttCondSheet.show();
    }

    private void selectTTCond(int index, int id) {

        // Indexes from 1 to the map size are accepted, and anything else is ignored. For example,
        // with four entries, index 2 picks the second key in insertion order.
        if(mTTCondMap != null && index > 0 && index <= mTTCondMap.size()) {

            String itemKey = (String)mTTCondMap.keySet().toArray()[index-1];
            Pair2<ProductType, TimeInForce> data = mTTCondMap.get(itemKey);
            if(data != null) {
                applyTTCond(data.first, data.second);
            }
        }
    }

    private String getTTCondDisplayText(ProductType vTT, TimeInForce cond) {
        String condDispText = "";

        // Returns "" for a session type not in the map. Only STK_NORMAL gets the condition text
        // appended, and a missing condition item adds nothing.
        if(mTTViewItemMap != null && mTTViewItemMap.containsKey(vTT)) {
            ViewStateItem ttViewStateItem = mTTViewItemMap.get(vTT);
            String dispText = ttViewStateItem != null ? ttViewStateItem.dispValue : "";
            if(vTT == ProductType.STK_NORMAL) {
                if(mCondViewItemMap != null) {
                    ViewStateItem condViewStateItem = mCondViewItemMap.get(cond);

                    dispText += (condViewStateItem != null? condViewStateItem.dispValue : "");
                }
            }

            condDispText = dispText;
        }

        return condDispText;
    }

    public void applyTradeFlags(boolean ba, boolean sa, boolean all) { }

    /**
     * Always true, and passed into StockOrderEntry when the order helper is created.
     */
    @Override
    public boolean isSupportedOrderMode() {
        return true;
    }
}
