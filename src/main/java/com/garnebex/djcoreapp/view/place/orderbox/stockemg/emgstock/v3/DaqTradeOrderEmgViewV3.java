/*
 * Builds and drives the order-entry form for emerging-market (興櫃) stock: side, trade type (whole
 * lots or odd lots), symbol, quantity and price pickers, a five-price keyboard, and the cost and
 * trade-unit read-outs. User actions on the pickers become ChangeType events, together with a map
 * from mPresenter.buildViewItemMap, and go through onChange. Replies to asynchronous requests
 * arrive in onTradeRequestData and are routed by kind to handlers for cost, symbol info, trade IDs
 * with lot size, quotes and quantity limits. Each handler drops replies for a symbol other than
 * the current one. Most order state lives in inherited fields that onInfoReset clears whenever the
 * symbol changes or the form is cleared, and getOrderSetting, buildOrderEntry and
 * buildConfirmEntry read that state back out.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.emgstock.v3;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.base.eventbus.EventBus;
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
import com.garnebex.djcoreapp.view.place.orderentry.EmgStockOrderEntry;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.helper.StockOrderHeaderHelper;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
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
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import pkt.field.values.Omits;

/**
 * 興櫃股票下單 view
 */
public class DaqTradeOrderEmgViewV3
        extends DaqAbsTradeBaseTradeOrderEmgPresenterCbViewV3
        implements TradeRefreshListener, DJRadioGroup.OnCheckedChangedListener, FivePriceWidget.FivePriceWidgetListener {

    /**
     * Header helper for the selected symbol. It is created in initTradeOrderSettings, not in
     * initView, and it is fed the symbol data whenever the symbol or its symbol info changes.
     */
    protected StockOrderHeaderHelper mSymbolSelectHandler;
    /**
     * One-shot flag. When it is set, updateTradePriceItemView fills the price from the limit price
     * instead of the normal quote price, then clears it.
     */
    protected boolean mIsLimitButtonClicked = false;
    /**
     * Cached result of isOrderAllowed. refreshOddSupport compares against it so the trade-type
     * group learns whether the value actually changed. It starts as true before any account or
     * symbol is known.
     */
    protected boolean mIsOddSupport = true;

    /**
     * Construction only forwards to the superclass; inflation and listener wiring happen in the
     * initView override.
     */
    public DaqTradeOrderEmgViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DaqTradeOrderEmgViewV3(Context context) {
        this(context, null);
    }

    /**
     * 初始化區域
     */
    @Override
    protected void initView() {
        // Inflates the layout into this view, then looks up every child widget and wires its
        // listeners. The widgets must be found before any listener is set on them, and
        // mSelectStockListener must be assigned before it is registered with the symbol control.
        mInflater.inflate(AppResources.LayoutRes.layout_trade_order_subview_emgstock_v3, this);

        // 背景色
        int color = getBackgroundColor();
        // Zero from getBackgroundColor leaves the background defined by the layout untouched; this
        // view returns black, so it is always applied here.
        if (color != 0) {
            setBackgroundColor(color);
        }

        // 設定各個變數
        mBSGroup = findViewById(AppResources.IdRes.id_action_type_bs);
        mTTGroup = findViewById(AppResources.IdRes.id_tradebar_tradetypegroup);
        mSelectSymbolControl = findViewById(AppResources.IdRes.id_tradebar_symbolselect_control);
        mQtySelectPicker = ((XNumberPicker)findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker));
        mPriceSelectPicker = ((XNumberPicker)findViewById(AppResources.IdRes.id_tradebar_priceselect_picker));
        mRequestPriceBtn = (TextView) findViewById(AppResources.IdRes.id_trade_order_request_price_btn);
        mTradeFivePriceKeyboard = findViewById(AppResources.IdRes.id_trade_order_five_price_keyboard);

        // 成本估算
        mInfoCalcStockViewGroup = findViewById(AppResources.IdRes.id_tradebar_info_calcstock_group);
        mInfoCalcStockLabel = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_label);
        mInfoCalcStockValueView = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_value);
        mInfoCalcStockProgress = (XProgressBar) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_progress);

        // 交易單位
        mInfoTradeUnitGroup = findViewById(AppResources.IdRes.id_tradebar_trade_unit_group);
        mInfoTradeUnitLabel = (TextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_label);
        mInfoTradeUnitView = (TextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_value);
        mInfoTradeUnitStringView = (TextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_string);

        // This view is the checked-changed listener for both groups, and onCheckedChanged2 tells
        // them apart by comparing the group reference.
        mBSGroup.setOnCheckedChangedListener(this); // 設定買賣別選取事件
        mTTGroup.setOnCheckedChangedListener(this); // 設定交易別選取事件

        // 選股選件選取回呼事件
        mSelectStockListener = this;

        // The symbol control is not typed into directly. Symbol changes come through the search
        // page (see openSymbolSearch) or through the registered result callbacks.
        mSelectSymbolControl.setEditControlFocusable(false); // 禁止編輯
        mSelectSymbolControl.setTradeType(com.garnebex.djcore.data.trade.ProductType.EmgStock); // 設定交易類別
        mSelectSymbolControl.setFontIndex(2);

        // 選股選件設定選取結果監聽
        mSelectSymbolControl.addSelectSymbolControlCallback(mSelectStockListener);

        // 當選股選件搜尋的時候, 需要處理的事件
        mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControlV2.OnEventListener() {
            @Override
            public void onSearchAnimationRequested(Object objAnim) {
                // The ignore flag is set before the search page opens, so it is already in effect
                // when the search result comes back.
                setIgnoreMatchCount2(true);
                openSymbolSearch(objAnim);
            }
        });

        // 五檔價格鍵盤的事件
        mTradeFivePriceKeyboard.setKeyboardEventCallback(this);
        mTradeFivePriceKeyboard.setTradeInfo(com.garnebex.djcore.data.trade.ProductType.EmgStock);

        // 數量選取
        mQtySelectPicker.setHintColor(AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);

        // The same switch is applied to the price picker further down, so both pickers behave
        // alike under the forced clear-no-account-hint setting.
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }
        // 設定數量改變事件
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // The picker reports "-1" for "no value". That is mapped to an empty mCurrentQty,
                // which the rest of the view treats as "no quantity". For example, canRequestCost
                // rejects it and buildOrderEntry returns null.
                String qtyString = mQtySelectPicker.getCurrentValue();
                if (qtyString.equals(String.valueOf(-1))) {
                    mCurrentQty = "";
                } else {
                    mCurrentQty = qtyString;
                }

                // mCurrentQty is updated before the listener runs and before cost is decided, so
                // both see the new quantity. The listener is only notified once a symbol is
                // selected.
                if (mSymbolData != null && mQtyChangeListener != null) {
                    mQtyChangeListener.onQtyChanged();
                }

                // An empty quantity shows the cost info without querying. Any other value asks for
                // a new cost, which canRequestCost may still refuse (for example for a sell or a
                // zero quantity).
                if (DjHelper.isNullOrEmpty(mCurrentQty)) {
                    showCostInfo();
                } else {
                    queryCost(true);
                }

                // 切換成 qty change 事件
                onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
            }
        });

        // 設定當Picker 取得焦點時事件回呼
        mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean focus) {
                // Tracks whether the quantity is being edited; closeKeyboardIfQtyEditing in
                // setQtyEnabled and setQtySelectPickerActiveMode relies on this kind of editing
                // state.
                mIsQtyPickerEdit = focus;
                if (focus) {
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY.getValue(), null);
                }
            }
        });
        // 設定點選數量編輯時事件回呼
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });
        // 設定點選單位 + 時, 增加數量
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // 取得參數
                OrderQtyInfo info = new OrderQtyInfo();
                // Snapshot of the current order context for the step. The presenter uses the lot
                // size, trade type and quantity limit to work out the next quantity, and this view
                // does not change mCurrentQty itself here. The decrease handler below builds the
                // same snapshot.
                info.tradeAccount = mSelectAccount;
                info.viewQty = mCurrentQty;
                info.symbolID = mSymbolID;
                info.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
                info.tt = mTT;
                info.lotSize = mLotSize;
                info.qtyLimit = mQtyLimitItem;

                // 切換成 qty increase 事件
                Map<TradeFieldId, Vector<Object>> mapChangeData = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
                // The snapshot is added to the change map before onChange, so the QTY_INCREASE
                // handler receives both the generic view items and the quantity context.
                addQtyParam(mapChangeData, info);
                onChange(ChangeType.QTY_INCREASE, mapChangeData);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_INCREASE.getValue(), null);
            }
        });

        // 設定點選單位 - 時, 減少數量
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                OrderQtyInfo info = new OrderQtyInfo();
                info.tradeAccount = mSelectAccount;
                info.viewQty = mCurrentQty;
                info.symbolID = mSymbolID;
                info.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
                info.tt = mTT;
                info.lotSize = mLotSize;
                info.qtyLimit = mQtyLimitItem;

                // 切換成 qty decrease 事件
                Map<TradeFieldId, Vector<Object>> mapChangeData = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
                addQtyParam(mapChangeData, info);
                onChange(ChangeType.QTY_DECREASE, mapChangeData);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_DECREASE.getValue(), null);
            }
        });

        // Mirrors the quantity picker's setting so that disabled-state value display is consistent
        // across both pickers.
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }
        // 設定價格改變事件
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // The price type is resolved from the newly entered price before the PRICE_CHANGE
                // event is sent, so the event sees a price type that matches the price.
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();

                // 依目前價格取得價格類型
                PriceType nextPriceType = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);
                // 價格類型改變時更新
                if (nextPriceType != mPriceType) {
                    // onPriceTypeSelected may set mIsPriceUpdate or start a cost query depending
                    // on the type; see that method for each case.
                    onPriceTypeSelected(nextPriceType);
                }

                logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, mCurrentPrice={}, mPriceType={}", mCurrentPrice, mPriceType);

                // Sent on every price change, including after a price-type switch, so the
                // presenter always sees the latest price.
                onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
            }
        });
        // 設定當Picker 取得焦點時事件回呼
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean focus) {
                mIsPricePickerEdit = focus;

                // 取得焦點時隱藏價格讀取進度
                if (focus) {
                    // A price-loading spinner would otherwise stay visible over a value the user
                    // is now typing.
                    setPriceLoading(false);
                }

                if (focus) {
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE.getValue(), null);
                }
            }
        });
        // 設定點選價格編輯時事件回呼
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText editText) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);
            }
        });

        // 設定點選單位 + 時, 增加價格
        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // 取得參數
                OrderInfo info = new OrderInfo();
                // Price steps are bounded by the cached up and down limits, which
                // updateTradePriceItemView fills from the quote; both are null until a ready quote
                // with price data arrives. The decrease handler below passes the same context.
                info.symbolInfo = mSymbolInfo;
                info.strPrice = mCurrentPrice;
                info.limitPair = new Pair2<>(mUplimit, mDownLimit);
                // 切換成 price increase 事件
                Map<TradeFieldId, Vector<Object>> mapChangeData = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
                addPriceParam(mapChangeData, info);
                onChange(ChangeType.PRICE_INCREASE, mapChangeData);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_INCREASE.getValue(), null);
            }
        });

        // 設定點選單位 - 時, 減少價格
        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                // 取得參數
                OrderInfo info = new OrderInfo();
                info.symbolInfo = mSymbolInfo;
                info.strPrice = mCurrentPrice;
                info.limitPair = new Pair2<>(mUplimit, mDownLimit);
                // 切換成 price decrease 事件
                Map<TradeFieldId, Vector<Object>> mapChangeData = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
                addPriceParam(mapChangeData, info);
                onChange(ChangeType.PRICE_DECREASE, mapChangeData);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_DECREASE.getValue(), null);
            }
        });
        //init Calc cost listener
        mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());

        // 點選請價按鈕
        mRequestPriceBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing false asks for a fresh price at the user's request; onTradeParamsChanged
                // passes true when it needs a price after filling the form from holding data.
                refreshPrice(false);
            }
        });
    }

    @Override
    protected int getBackgroundColor() {
        // A non-zero value, so initView always applies it as the background.
        return ViewUtils.getColor(getContext(), AppResources.ColorRes.Black);
    }

    @Override
    protected void initTradeOrderSettings() {
        super.initTradeOrderSettings();

        // Created here, after the superclass settings, so it exists before setSymbolData or
        // onSymbolInfoReady use it; setViewStateNormal still null-checks it.
        mSymbolSelectHandler = new StockOrderHeaderHelper(getContext(), this);
        mSymbolSelectHandler.refresh();
    }

    @Override
    protected BaseOrderPresenter createOrderHelper() {
        // The order helper for this view is the emerging-stock entry, bound to this view, the
        // shared presenter and the current order-mode support.
        return new EmgStockOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    @Override
    protected OrderParams getOrderSetting() {
        // Copies the current form state into a new parameter object. When no symbol info has
        // arrived yet, a TradeSymbolInfo built only from mSymbolID stands in for it, so
        // mSymbolInfo is never passed on as null.
        OrderParams params = new OrderParams();
        params.mTDate = mTDate;
        params.mTradeIDResult = mTradeIDResult;
        params.mChangeSymbolData = mSymbolData;
        params.mTradeAccount = mSelectAccount;
        params.mTradeType = mTradeType;
        params.mSymbolInfo = mSymbolInfo != null ? mSymbolInfo : new TradeSymbolInfo(mSymbolID);

        params.mLotSize = mLotSize;
        params.mBS = mBSType;
        params.mTT = mTT;
        params.mOT = AccountType.STOCK;

        // 數量
        params.mQty = mCurrentQty;

        // 價格
        params.mPT = mPriceType;

        params.mUpLimit = mUplimit;
        params.mDownLimit = mDownLimit;
        params.mPrice = mCurrentPrice;
        return params;
    }

    @Override
    protected void refreshTradeSettings() {
        // 更新選股回呼
        if (mSelectSymbolControl != null) {
            // The wrapper receiver is created once and reused. That keeps the same instance that
            // clearTradeSettings later removes, and each pick made through it is logged as a
            // symbol change (with FALSE) before being forwarded to mSelectStockListener.
            if (mSymbolControlSelectStockListener == null) {
                mSymbolControlSelectStockListener = new ResultReceiver() {
                    @Override
                    public void onResultReceived(SymbolQuery symbolData) {
                        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), Boolean.FALSE);
                        if (mSelectStockListener != null) {
                            mSelectStockListener.onResultReceived(symbolData);
                        }
                    }
                };
            }
            mSelectSymbolControl.addSelectSymbolControlCallback(mSymbolControlSelectStockListener);
        }

        // Without a selected symbol there is nothing to refresh. With one, the trade date (only
        // when enabled in the app config), the quantity limit and both symbol-info queries are
        // refreshed, and cost is re-queried only for buys, since canRequestCost never allows a
        // sell.
        if (mSymbolData != null) {
            if (AppConfig.mEnableTDateRef) {
                if (mSelectAccount != null) {
                    updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
                }
            }

            requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
            querySymbolInfo(false);
            queryTradeSymbolInfo(false);
            if (mBSType == OrderSide.B) {
                queryCost(false);
            }
        }
    }

    @Override
    protected void clearTradeSettings() {
        // 移除選股回呼監聽
        if (mSelectSymbolControl != null) {
            // Removes the wrapper added in refreshTradeSettings. The holding-to-order price and
            // quantity are then cleared so they are not carried into the next session.
            mSelectSymbolControl.removeSelectSymbolControlCallback(mSymbolControlSelectStockListener);
        }

        SymbolQuery originSymbolData = mSymbolData;
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
    }

    @Override
    protected void onRelease() {
        // 查詢資料在關頁前需刪除
        onInfoReset();

        // The keyboard is hidden and dropped after the query data is reset. Later calls into it,
        // such as setIQuoteService and onTradeOrderReady, null-check it.
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.hideKeyboard();
            mTradeFivePriceKeyboard = null;
        }
    }

    @Override
    protected void updateBSView(OrderSide bs) {
        // Checks the tab found for the given side; if no tab matches, the group is left unchanged.
        View mButton = findBSTabView(mBSGroup, bs);
        if (mButton != null) {
            mBSGroup.check(mButton.getId());
        }
    }

    @Override
    protected void onBSTypeChanged(OrderSide bs) {
        // Switching side re-asks for cost. Because canRequestCost accepts only buys, switching to
        // sell does not start a new estimate.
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

    @Override
    public void setCurrentPrice(String price) {
        // Setting the picker value raises its value-changed callback, so the price-change path
        // (price-type resolution and PRICE_CHANGE) runs for programmatic prices too. The update
        // flag is then cleared; updateTradePriceItemView checks it through getIsUpdatePrice before
        // it overwrites the price again.
        mPriceSelectPicker.setCurrentValue(price);
        setIsUpdatePrice(false);
    }

    @Override
    public void onPriceReset() {
        setPriceLoading(false);
        // Shows the unit but hides the value, leaving the price picker visually empty while the
        // loading spinner is stopped.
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
    public void updateSettleInfo(String symbolId, String symbolName, SettleState settleState) {
        // Only the symbol text is updated here; the settle state is applied separately through
        // setSettleState from updateTradePriceItemView.
        mSelectSymbolControl.setSymbolText(symbolId, symbolName);
    }

    public void setSettleState(SettleState settleState) {
        mSelectSymbolControl.setSettleState(settleState);
    }

    @Override
    public void setTabStyle(int symbolState, int extraState) {
        // Zero means "no settle index", so the control keeps its current one; extraState is not
        // used by this view.
        if (symbolState != 0) {
            mSelectSymbolControl.setSettleIndex(symbolState);
        }
    }

    @Override
    public void onQtyReset() {
        // The current symbol is passed to queryPriceBySymbol before onInfoReset clears the symbol
        // state, while its id is still available.
        if (mSymbolData != null) {
            queryPriceBySymbol(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        onInfoReset();
        mSelectSymbolControl.refreshEditText();
    }

    /**
     * 開啟商品搜尋頁
     */
    private void openSymbolSearch(Object animObj) {
        // An empty list id is sent when no symbol is selected yet.
        String listId = mSymbolData != null ? mSymbolData.listID : "";
        SearchParams params = new SearchParams();
        params.mIsSymbolTradeStockEmg = TradeViewHelper.isAllStockEnabled();
        params.mUseObj = new ResultReceiver() {
            @Override
            public void onResultReceived(SymbolQuery symbolData) {
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), Boolean.TRUE);
                if (mSelectStockListener != null) {
                    mSelectStockListener.onResultReceived(symbolData);
                }
            }
        };
        // The search is opened only when exactly one handler is registered under this key. With
        // zero or several handlers nothing happens and the request is dropped.
        LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        if (list.size() == 1) {
            ((TradeDataHandler) list.get(0)).handleResultWithSource(this, com.garnebex.djcore.data.trade.ProductType.EmgStock, this, params, animObj, listId);
        }
    }

    @Override
    public void setPriceEnabled(boolean enabled) {
        // Disabling also closes the numeric keyboard if it is editing the price, so no input goes
        // to a disabled picker. The quantity setters below follow the same rule.
        mPriceSelectPicker.setActiveModeAndReset(enabled, true);
        if (!enabled) {
            closeKeyboardIfPriceEditing();
        }
    }

    public void setPriceSelectPickerActiveMode(boolean active, boolean showUnit, boolean showValue) {
        mPriceSelectPicker.setActiveMode(active, showUnit, showValue);
        if (!active) {
            closeKeyboardIfPriceEditing();
        }
    }

    @Override
    public void setPriceHint(String hint) {
        mPriceSelectPicker.setHintText(hint);
    }

    @Override
    public void setQtyEnabled(boolean enabled, boolean keepValue) {
        mQtySelectPicker.setActiveModeAndReset(enabled, keepValue);
        if (!enabled) {
            closeKeyboardIfQtyEditing();
        }
    }

    public void setQtySelectPickerActiveMode(boolean active, boolean showUnit, boolean showValue) {
        mQtySelectPicker.setActiveMode(active, showUnit, showValue);
        if (!active) {
            closeKeyboardIfQtyEditing();
        }
    }

    @Override
    public void setUnitVisible(boolean hasUnit) {
        // The FORCE_DISABLE_QTY_UNIT switch overrides the caller, hiding the unit even when
        // hasUnit is true.
        if (FORCE_DISABLE_QTY_UNIT) {
            mQtySelectPicker.setHasUnit(false);
        } else {
            mQtySelectPicker.setHasUnit(hasUnit);
        }
    }

    @Override
    public void setQtyHint(String hint) {
        mQtySelectPicker.setHintText(hint);
    }

    @Override
    public void onHintReset() {
        // The after-hours hint colour is used only when a symbol is selected and the trade type is
        // STK_AFTER; every other case uses the normal hint colour.
        int colorRes = !DjHelper.isNullOrEmpty(mSymbolID)
                ? mTT == ProductType.STK_AFTER
                ? AppResources.ColorRes.text_color_tradebar_stock_subview_tt_after_price
                : AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint
                : AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
        mPriceSelectPicker.setHintColor(colorRes);
    }

    @Override
    public void setUnitHint(String unit) {
        logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", unit);
        mQtySelectPicker.setUnitText(unit);
    }

    @Override
    public void setQtyVisibility(boolean showUnit, boolean showValue) {
        mQtySelectPicker.setUnitAndValueVisibility(showUnit, showValue);
    }

    @Override
    public void refreshQtyState(boolean reset) {
        // A reset defers to updateQtyState. Otherwise the trade type decides: STK_EMG shows the
        // select-quantity hint with the non-lot state, and STK_ODD sets the odd-lot unit and
        // shares hints. Without a symbol, both fall back to updateHintState, and any other trade
        // type changes nothing.
        if (reset) {
            updateQtyState();
        } else if (mTT == ProductType.STK_EMG) {
            if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                setQtyHint(getContext().getResources().getString(AppResources.StringRes.string_hint_select_qty));
                updateNonLotState();
            } else {
                updateHintState(mTradeType, mTT);
            }
        } else if (mTT == ProductType.STK_ODD) {
            if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                setUnitVisible(true);
                // With no quantity, the picker shows the unit without a value and is enabled with
                // its value reset. With a quantity, the value is kept. Both are enabled only in
                // the NORMAL view state.
                if (DjHelper.isNullOrEmpty(mCurrentQty)) {
                    setQtyVisibility(true, false);
                    if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                        setQtyEnabled(true, false);
                    }
                } else if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                    setQtyEnabled(true, true);
                }
                setQtyHint(getContext().getResources().getString(AppResources.StringRes.string_hint_select_stk));
                setUnitHint(getContext().getResources().getString(AppResources.StringRes.odd_unit));
            } else {
                updateHintState(mTradeType, mTT);
            }
        }
    }

    @Override
    protected void onInfoReset() {
        // A pending cost request is cancelled only while a symbol is still selected, before
        // clearSymbolData clears it.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            cancelCost();
        }
        clearSymbolData();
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
        // Marking cost and symbol info dirty lets canRequestCost and the symbol-info queries run
        // again for the next symbol; isCostDirty is cleared only in onCostReady.
        isCostDirty = true;
        mIsLotSizeUpdate = false;
        isSymbolInfoDataDirty = true;
    }

    /**
     * Only toggles between VISIBLE and GONE, so a hidden progress bar takes no layout space.
     */
    public void refreshInfoCalcStockProgressBar(boolean visible) {
        logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", Boolean.valueOf(visible));
        if (visible) {
            mInfoCalcStockProgress.setVisibility(View.VISIBLE);
        } else {
            mInfoCalcStockProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void clearSymbolData2() {
        onClearButtonClicked();
    }

    @Override
    protected boolean cancelCost() {
        // The progress bar is hidden before the superclass cancels, so a cancelled estimate never
        // leaves the spinner running.
        refreshInfoCalcStockProgressBar(false);
        return super.cancelCost();
    }

    @Override
    protected boolean canRequestCost() {
        // Cost is estimated only for a buy with a selected account, a symbol and a numeric
        // non-zero quantity. The whole-number check must come before Integer.parseInt, which would
        // otherwise throw on empty, partly typed or decimal input.
        if (isCostDirty && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID) && TradeUtil.isInteger(mCurrentQty)) {
            int qty = Integer.parseInt(mCurrentQty);
            // 僅限價 (或未指定價格類型) 且有有效價格時才估算
            boolean isPriceValid = (mPriceType == PriceType.LIMIT || mPriceType == PriceType.None)
                    && TradeUtil.isNumeric(mCurrentPrice);
            if (isPriceValid && mBSType == OrderSide.B && qty != 0) {
                return true;
            }
        }
        return false;
    }

    @Override
    protected ProductType getRequestCostTT() {
        return TradeUtil.getEffectiveType(mSelectAccount, mTradeType, mTT);
    }

    @Override
    protected AccountType getRequestCostOT() {
        return AccountType.STK_CASH;
    }

    @Override
    protected String getRequestCostQty() {
        // Converts whole lots into shares for the cost request. For example, quantity "5" with lot
        // size "1000" on STK_EMG gives "5000", while on STK_ODD or without a positive lot size it
        // stays "5". A non-numeric quantity returns null.
        if (TradeUtil.isNumeric(mCurrentQty)) {
            int qty = Integer.parseInt(mCurrentQty);
            // 整股數量需換算成股數
            return String.valueOf(TradeUtil.isPositiveNumber(mLotSize) && mTT == ProductType.STK_EMG
                    ? qty * Integer.parseInt(mLotSize) : qty);
        }
        return null;
    }

    @Override
    protected void setCostLoading(boolean loading) {
        if (loading) {
            refreshInfoCalcStockProgressBar(true);
        } else {
            refreshInfoCalcStockProgressBar(false);
        }
    }

    @Override
    protected void setCostText(String value) {
        mInfoCalcStockValueView.setText(value);
    }

    @Override
    protected void setUnitInfo(String value, String unitText) {
        logger.debug("refreshInfoTradeUnitValue, value={}", value);
        mInfoTradeUnitView.setText(value);
        mInfoTradeUnitStringView.setText(unitText);
    }

    @Override
    protected void onTradeRequestData(ViewResult data) {
        // Replies are ignored while the view is hidden. The superclass sees each reply first, then
        // the kind selects a handler. A handler runs only when there is no error and the payload
        // has the expected type; an error is logged with its message and code.
        if (mIsVisible && data != null) {
            logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}", data.mKind,
                    data.mTypeObj);
            super.onTradeRequestData(data);
            switch (data.mKind) {
                case TYPE_COST_STOCK:
                    if (data.mError == null) {
                        if (data.mTypeObj != null && data.mTypeObj instanceof StrResult) {
                            onCostReady((StrResult) data.mTypeObj);
                        }
                        break;
                    }
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind,
                            data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    break;
                case TYPE_SYMBOL_INFO:
                    if (data.mError == null) {
                        if (data.mTypeObj != null && data.mTypeObj instanceof Pair2) {
                            Pair2 pair = (Pair2) data.mTypeObj;
                            onSymbolInfoReady((String) pair.first, (TradeSymbolInfo) pair.second);
                        }
                        break;
                    }
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind,
                            data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    if (!mIsVisible) {
                        return;
                    }
                    // On a symbol-info error, the payload carries the requested symbol id. The
                    // unit hint is shown only if that id is still the current symbol.
                    if (data.mTypeObj != null && data.mTypeObj instanceof String) {
                        String symbolId = (String) data.mTypeObj;
                        if (!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(symbolId)) {
                            showUnitHint();
                        }
                    }
                    break;
                case TYPE_TRADE_ID:
                    if (data.mError == null) {
                        if (data.mTypeObj != null && data.mTypeObj instanceof PairLotSizeResult) {
                            onTradeIDReady((PairLotSizeResult) data.mTypeObj);
                        }
                        break;
                    }
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind,
                            data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    break;
                case TYPE_TRADE_PRICE:
                    if (data.mError == null) {
                        if (data.mTypeObj != null && data.mTypeObj instanceof Pair2) {
                            Pair2 pair = (Pair2) data.mTypeObj;
                            onTradePriceReady((String) pair.first, (QuoteFields) pair.second);
                        }
                        break;
                    }
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind,
                            data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    break;
                case TYPE_QTY_LIMIT:
                    if (data.mError == null) {
                        if (data.mTypeObj != null && data.mTypeObj instanceof QtyItem) {
                            onQtyLimitReceived((QtyItem) data.mTypeObj);
                        }
                        break;
                    }
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind,
                            data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    break;
                default:
                    break;
            }
        }
    }

    private void onCostReady(StrResult result) {
        // A null result leaves cost dirty, so a later queryCost can still try again; a result
        // clears the dirty flag and stops the spinner.
        if (result != null) {
            setCostText(result.strResult);
            refreshInfoCalcStockProgressBar(false);
            isCostDirty = false;
        }
    }

    private void onSymbolInfoReady(String symbolId, TradeSymbolInfo symbolInfo) {
        // Replies for a symbol other than the current one are dropped, so a late answer for a
        // previous selection cannot overwrite the new symbol's state.
        if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolId)) {
            this.mSymbolInfo = symbolInfo;
            mOrderHelper.setSymbolInfo(symbolInfo);
            mSymbolID = symbolInfo.getSymbolId();
            mSymbolData.symbolBaseInfo = symbolInfo;
            mSymbolSelectHandler.setSymbolData(mSymbolData);
            mSymbolSelectHandler.updateView();
            // The quantity limit is re-requested with the freshly received symbol info, because
            // the earlier request in setSymbolData had only the bare symbol id.
            requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);
            logger.debug("onSymbolInfoReady " + symbolInfo.getSymbolId() + ", sp =" + symbolInfo.getSp());
            isSymbolInfoDataDirty = false;
            clearModeChange(ClearMode.DEFAULT);
            // Odd-lot support depends on the account, trade-ID result and symbol data, so it is
            // re-evaluated once symbol info is in. The price is queried afterwards so that a quote
            // is asked for only after symbol info has been applied.
            refreshOddSupport();
            queryPrice(false);
        }
    }

    protected void refreshOddSupport() {
        // isUpdate is true only when allowance flips, e.g. from true to false when the new symbol
        // or account no longer allows ordering, so refreshTtGroup can tell a real change from a
        // routine refresh.
        boolean isOddSupportTemp = isOrderAllowed(mSelectAccount, mTradeIDResult, mSymbolData);
        boolean isUpdate = false;
        if (mIsOddSupport != isOddSupportTemp) {
            isUpdate = true;
            mIsOddSupport = isOddSupportTemp;
        }
        refreshTtGroup(new Pair2<>(null, ClearMode.DEFAULT), isUpdate);
    }

    private void onTradeIDReady(PairLotSizeResult result) {
        // Nothing is applied until a symbol and its symbol info are both present, because the lot
        // size is derived from the symbol info.
        if (DjHelper.isNullOrEmpty(mSymbolID) || mSymbolInfo == null) {
            return;
        }

        if (result == null) {
            return;
        }

        // Only a result whose first symbol id matches the current symbol is stored.
        if (mSymbolData.symbolBaseInfo.getSymbolId().equals(result.symbolID1)) {
            mTradeIDResult = result;

            // Only a positive lot size is applied. Once one has been applied, mIsLotSizeUpdate is
            // true and is passed back to getLotSizeString on later results; onInfoReset resets it
            // to false.
            String lotSize = getLotSizeString(mIsLotSizeUpdate, mSymbolInfo, result);
            if (TradeUtil.isPositiveNumber(lotSize)) {
                mIsLotSizeUpdate = true;
                mLotSize = lotSize;
                // The unit label comes from the stock key of the trade-ID result; if no key is
                // found the label is empty and only the number is shown.
                Pair2<Integer, Integer> unitInfo = TradeHelper.getStockKey(mTradeIDResult, mSymbolData.symbolBaseInfo);
                String lotSizeText = unitInfo != null ? TradeViewHelper.getUnitLabel(getContext(), unitInfo.first,
                        unitInfo.second) : "";
                // 更新
                setUnitInfo(lotSize, lotSizeText);
            }
            if (mTradeIDResult != null) {
                // The trade-system info counts as current once a trade-ID result for this symbol
                // is held.
                isTSInfoDirty = false;
            }
        }
    }

    private void onTradePriceReady(String symbolId, QuoteFields quoteFields) {
        // The symbol match ignores case. Quotes for other or empty symbol ids are ignored.
        if (DjHelper.isNullOrEmpty(symbolId) || !symbolId.equalsIgnoreCase(mSymbolID)) {
            return;
        }

        if (quoteFields == null) {
            return;
        }

        // The quote is stored before the view update, and cost is re-queried because a new price
        // may change the estimate.
        mTradePriceItem = quoteFields;
        updateTradePriceItemView();
        queryCost(false);
    }

    protected void updateTradePriceItemView() {
        // 收資料當下未visible, 直接return
        if (!mIsVisible) {
            return;
        }

        // Rendering happens only once the view is visible, a quote is present and the quote
        // reports ready. Until then the previous limits and price stay, and the price spinner is
        // not hidden.
        if (mTradePriceItem == null) {
            return;
        }

        logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, " +
                        "mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}",
                mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);

        // 需要收到 ready 才繼續
        if (!mTradePriceItem.mIsReady) {
            return;
        }

        // Limits are copied only from quotes that carry price data; otherwise the previous limits
        // remain.
        if (hasPriceData(mTradePriceItem)) {
            mUplimit = mTradePriceItem.mUpLimit;
            mDownLimit = mTradePriceItem.mDownLimit;
        }

        setSettleState(mTradePriceItem.mSettle);

        // 只有 需要 update 的時候 才需要經過下面流程去設定 price
        if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
            // The picker price is rewritten only when a price-type switch (mIsPriceUpdate) or
            // another path (mIsPriceSelectNeedUpdate) asked for it. A trading state of -1 resets
            // the price instead of filling it.
            if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
                onPriceReset();
                onProductTypeChanged(mTT);
            } else if (hasPriceData(mTradePriceItem)) {
                String priceText = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);

                // 按漲跌停價要用漲跌停價格
                if (mIsLimitButtonClicked) {
                    // A blank limit price keeps the normal quote price. The flag is cleared either
                    // way, so it affects only one fill.
                    String priceText1 = TradeUtil.getLimitPriceText(mSelectAccount, mTradePriceItem);
                    if (!QuoteFormatUtil.isBlankValue(priceText1)) {
                        priceText = priceText1;
                    }
                    mIsLimitButtonClicked = false;
                }
                // An empty or blank price falls back to the product-type defaults. A usable price
                // is written only while updating is allowed, and setCurrentPrice then blocks
                // further overwrites.
                if (priceText == null || priceText.length() <= 0 || QuoteFormatUtil.isBlankValue(priceText)) {
                    onProductTypeChanged(mTT);
                } else {
                    if (getIsUpdatePrice()) {
                        setCurrentPrice(priceText);
                    }
                }
            } else {
                onProductTypeChanged(mTT);
            }

            // 完成後需要將 flag 改回來
            mIsPriceUpdate = false;
            // Both request flags are cleared after any outcome, so later quotes leave a
            // user-edited price alone until an update is asked for again.
            mIsPriceSelectNeedUpdate = false;
        }

        // 隱藏 progressbar
        setPriceLoading(false);

        mIsTradePriceDataDirty = false;
    }

    @Override
    protected OrderEntry buildOrderEntry(OrderSide bs) {
        // Returns null instead of building an order when the account, symbol data or trade type is
        // missing, or when the quantity (or, for price type None, the price) is empty. Callers
        // must handle the null.
        if (mSelectAccount == null ||
                mSymbolData == null || mTradeType == null || mCurrentQty.equals("")
                || (mPriceType == PriceType.None && mCurrentPrice.equals(""))) {
            return null;
        }

        // Builds the order to send from the current form. Side is set into both bs fields, trade
        // ids come from the trade-ID result and symbol info, and the price type is always sent as
        // None with the picker price.
        OrderEntry orderEntry = new OrderEntry();
        orderEntry.aid = mSelectAccount.getAccountId();
        orderEntry.symbol = mSymbolData.symbolBaseInfo.getSymbolId();
        orderEntry.bs = bs;
        orderEntry.bs1 = bs;
        updateTradeIds(orderEntry, mTradeIDResult, mSymbolInfo, null);
        orderEntry.pt = PriceType.None;
        orderEntry.price = Double.parseDouble(mCurrentPrice);

        orderEntry.ot = AccountType.STOCK;
        int qty = Integer.parseInt(mCurrentQty);
        // Whole lots are sent as shares. For example, 3 lots with lot size "1000" on STK_EMG gives
        // 3000; on STK_ODD the quantity 3 is sent as is.
        orderEntry.qtyOriginal = mLotSize != null && mTT == ProductType.STK_EMG ? qty * Integer.parseInt(mLotSize) : qty;

        // The sent trade type is the effective type for the account and product, not mTT as is.
        orderEntry.tt = TradeUtil.getEffectiveType(mSelectAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, mTT);
        // Trade date and session are filled only when required and known; otherwise the session is
        // sent empty and no trade date is set.
        if (isTDateRequired() && mTDate != null) {
            orderEntry.tdate = this.mTDate.getTDate();
            orderEntry.session = this.mTDate.getSession();
        } else {
            orderEntry.session = "";
        }
        return orderEntry;
    }

    @Override
    protected com.garnebex.djmodetrade2.view.model.OrderEntry buildConfirmEntry(final OrderSide bs) {
        // The confirm entry uses the display account id rather than the raw one. mSelectAccount
        // and mSymbolData are used without null checks, so a symbol and an account must be
        // selected before this runs.
        final com.garnebex.djmodetrade2.view.model.OrderEntry entry = new com.garnebex.djmodetrade2.view.model.OrderEntry();
        entry.bs = bs;
        entry.aid = mSelectAccount.getDisplayAccountId();
        entry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
        entry.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        entry.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, mSymbolData);
        entry.tradeType = com.garnebex.djcore.data.trade.ProductType.EmgStock;
        entry.tt = mTT;
        entry.pt = mPriceType;
        entry.qty = mCurrentQty;
        entry.symbolInfo = mSymbolData.symbolBaseInfo;
        // The price is shown on the confirm entry only for None and LIMIT price types; for other
        // types it is left unset.
        if (mPriceType == PriceType.None
                || mPriceType == PriceType.LIMIT) {
            entry.price = mCurrentPrice;
        }
        return entry;
    }

    @Override
    public void setSymbolData(SymbolQuery p) {
        // Setting the same SymbolQuery instance again does nothing, so repeated calls cannot
        // re-issue every request.
        if (p != mSymbolData) {
            SymbolQuery tempSymbolData = mSymbolData;
            // When the symbol really changes, the previous symbol's id is passed to
            // queryPriceBySymbol before the order state is cleared.
            if (isSymbolChanged(tempSymbolData, p)) {
                queryPriceBySymbol(tempSymbolData.symbolBaseInfo.getSymbolId());
            }

            // 先將資訊全部清空才繼續
            onInfoReset();
            // The super call sets mSymbolID from the new data. Every following step reads
            // mSymbolID, so it must run after onInfoReset has cleared the old symbol's state
            // and before the requests below.
            super.setSymbolData(p);
            mOrderHelper.setSymbolInfo(new TradeSymbolInfo(mSymbolID));
            mSymbolSelectHandler.setSymbolData(p);
            mSymbolSelectHandler.updateView();

            // The exchange is parsed from the symbol id; when parsing fails the exchange id
            // becomes 0.
            Exchange exchange = SymbolId.parseExchange(mSymbolID, false);
            mExchID = exchange != null ? exchange.getExchangeId() : 0;

            if (AppConfig.mEnableTDateRef) {
                if (mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
                    updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
                }
            }

            // Both symbol-info queries are forced for a new symbol; replies arrive later through
            // onTradeRequestData.
            querySymbolInfo(true);

            queryTradeSymbolInfo(true);

            resetQtyToDefault();

            queryCost(true);
            dispatchEvent(EventType.CHANGE_PRODUCT); // 告知交易列切換成新的商品

            // For a symbol valid for ordering, a default lot size is applied at once. The label
            // uses no trade-ID result yet, and onTradeIDReady replaces it when the trade IDs
            // arrive.
            if (isSymbolValidForOrder(mSymbolData)) {
                getDefaultLotSize();

                if (TradeUtil.isPositiveNumber(mLotSize)) {
                    Pair2<Integer, Integer> unitInfo = TradeHelper.getStockKey(null, mSymbolData.symbolBaseInfo);
                    String lotSizeText = unitInfo != null ?
                            TradeViewHelper.getUnitLabel(getContext(), unitInfo.first, unitInfo.second)
                            : "";
                    setUnitInfo(mLotSize, lotSizeText);
                }
            }
        }
    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 tradeOrderConfirmThreadWebView) {
        if (tradeOrderConfirmThreadWebView == null) {
            return;
        }

        // 是否是零股
        tradeOrderConfirmThreadWebView.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
    }

    /**
     * 檢查下單價格, 數量是否合法
     *
     * @param orderPriceOnly true=直接視為價格合法，false=依目前價格與數量檢查
     * @return 檢查結果
     */
    @Override
    protected QtyCheckResult checkPrice(boolean orderPriceOnly) {
        // With orderPriceOnly false, the presenter checks the current price against the price
        // type, trade type, pre-order state and cached limits. With true, the price is reported
        // valid without any check.
        if(!orderPriceOnly) {
            OrderInfo info = new OrderInfo();
            info.symbolInfo=mSymbolInfo;
            info.tradeType= mTradeType;
            info.tt=mTT;
            info.pt=mPriceType;
            info.isPreOrder = isPreOrderOrNotTDate(mTDate);
            info.strPrice = mCurrentPrice;
            String upLimit = mUplimit;
            String downLimit = mDownLimit;
            info.limitPair = new Pair2<>(upLimit,downLimit);

            return mPresenter.checkOrderPrice(info);
        }

        QtyCheckResult result = new QtyCheckResult();

        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        return result;
    }

    @Override
    protected void attachConfirmView(AbsBaseTradeOrderConfirmView orderView) {
        // The confirm view is told whether the lot size means odd-lot trading; a null view is
        // ignored. The overload above does the same for the other confirm view type.
        if (orderView == null) {
            return;
        }

        // 是否是零股
        orderView.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
    }

    /**
     * 佈局更新
     */
    @Override
    public void refresh() {
        // The cached quote is dropped and marked dirty before new requests, so a stale quote
        // cannot fill the price once the new one starts arriving.
        super.refresh();

        mTradePriceItem = null;
        mIsTradePriceDataDirty = true;

        // 重設 calc market cost 狀態
        querySymbolInfo(false);

        //重設價格
        setIsUpdatePrice(true);

        // The update flag is set before the price query, so the arriving quote is allowed to
        // rewrite the picker.
        queryPrice(true);
    }

    @Override
    public void refreshAfterSymbolUpdate(String accountId) {
        super.refreshAfterSymbolUpdate(accountId);

        // Both dirty flags are set so the following qty-limit and cost requests run again against
        // the updated symbol; canRequestCost requires isCostDirty.
        isTSInfoDirty = true;
        isCostDirty = true;
        if (AppConfig.mEnableTDateRef) {
            if (mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
            }
        }
        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
        queryCost(false);
    }

    @Override
    protected boolean isVisibleMatchMode() {
        // Match mode is on while the five-price table is shown; onTradeOrderReady stops the
        // keyboard's trading only in that mode.
        return this.mIsFivePriceTableShow;
    }

    @Override
    public void onTradeOrderReady() {
        if (isVisibleMatchMode() && mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.stopTrading();
        }
    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard() {
        return mTradeFivePriceKeyboard;
    }

    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget fivePricePanel) {
        // Only the five-price keyboard owned by this view is handled here; any other panel, or
        // null, returns false.
        return fivePricePanel != null && fivePricePanel == mTradeFivePriceKeyboard;
    }

    // 從 holding 帶入
    @Override
    public void onTradeParamsChanged(final TradeAccount account, final TradeParams tradeData) {
        // While the view is hidden, the latest account and params are only buffered; a later call
        // overwrites an earlier buffered one, and onClearButtonClicked discards it.
        if (!mIsVisible) {
            mBufferHoldingToOrderData = tradeData;
            mBufferHoldingToOrderAccount = account;
            return;
        }

        super.onTradeParamsChanged(account, tradeData);
        // Params without symbol data only clear the form (when forced) and apply side and trade
        // type; the price, quantity and symbol are left alone.
        if (tradeData != null && (tradeData.mSymbolData == null ||
                tradeData.mSymbolData.symbolBaseInfo == null)) {
            if (tradeData.mForceClearOrderUI) {
                onClearButtonClicked();
            }
            applyTradeParams(tradeData);
            return;
        }

        // The holding price and quantity from earlier params are cleared before the new symbol is
        // applied.
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();

        // Since isValidInput returns false in this view, updateMode is false here, so price
        // updating is re-enabled and the price comes from a fresh quote rather than from the
        // params.
        boolean updateMode = isValidInput(tradeData.mPrice);
        if (updateMode) {
            setIsUpdatePrice(false);
        } else {
            setIsUpdatePrice(true);
        }

        // A list id from the params is copied onto the symbol data before setSymbolData, so later
        // searches start from that list.
        if(!DjHelper.isNullOrEmpty(tradeData.mListID) && tradeData.mSymbolData!=null) {
            tradeData.mSymbolData.listID= tradeData.mListID;
        }
        // Setting the symbol resets the order state and starts all symbol requests; the side,
        // trade type and quantity from the params are applied after it so the reset does not wipe
        // them.
        setSymbolData(tradeData.mSymbolData);

        if (updateMode) {
            updatePriceFields(PriceType.None, tradeData.mPrice);
        }

        // The holding quantity is cleared again, since setSymbolData may have refilled it.
        clearHoldingToOrderQty();

        // The side tab is changed only for a buy or sell action; other values keep the current
        // side.
        if (isBuyOrSellAction(tradeData.mBS)) {
            updateBSView(tradeData.mBS);
        }

        // For an emerging trade type, the params choose between the whole-lot and odd-lot tabs; if
        // the matching item is missing, the trade type is left as is.
        if (TradeDefaults.isEmgTTType(mSelectAccount == null ? null : mSelectAccount.getTSID(), tradeData.mTT)) {
            ViewStateItem ttItem;
            if (TradeUtil.isEmgStockOrder(mSelectAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, tradeData.mTT)) {
                ttItem = findItemByValue(mTTDatas, ProductType.STK_EMG);
            } else {
                ttItem = findItemByValue(mTTDatas, ProductType.STK_ODD);
            }
            if (ttItem != null) {
                selectTTItem(ttItem);
            }
        }

        // A given quantity is recorded as the holding quantity and shown; without one the quantity
        // returns to its default.
        if (!DjHelper.isNullOrEmpty(tradeData.mQty)) {
            setHoldingToOrderQty(tradeData.mQty);
            setCurrentQty(tradeData.mQty);
        } else {
            resetQtyToDefault();
        }

        // 無有效價格時需要請價
        if (!isValidInput(tradeData.mPrice)) {
            refreshPrice(true);
        }

        // Done last, so the view state reflects the account after the symbol, side, trade type and
        // quantity have all been applied.
        refreshViewStateByAccount();
    }

    protected void applyTradeParams(TradeParams tradeParams) {
        // Applies only side and trade type, with the same rules as onTradeParamsChanged; it
        // assumes non-null params.
        if (isBuyOrSellAction(tradeParams.mBS)) {
            updateBSView(tradeParams.mBS);
        }

        if (TradeDefaults.isEmgTTType(mSelectAccount == null ? null : mSelectAccount.getTSID(), tradeParams.mTT)) {
            ViewStateItem ttItem;
            if (TradeUtil.isEmgStockOrder(mSelectAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, tradeParams.mTT)) {
                ttItem = findItemByValue(mTTDatas, ProductType.STK_EMG);
            } else {
                ttItem = findItemByValue(mTTDatas, ProductType.STK_ODD);
            }
            if (ttItem != null) {
                selectTTItem(ttItem);
            }
        }
    }

    @Override
    public void setViewStateDisable() {
        super.setViewStateDisable();

        // Locks symbol, quantity and price and resets the five-price keyboard. The quantity picker
        // keeps its unit visible while the price picker hides both unit and value.
        mSelectSymbolControl.setEnabled(false);
        setQtySelectPickerActiveMode(false, true, false);
        mTradeFivePriceKeyboard.reset();
        setPriceSelectPickerActiveMode(false, false, false);
        handleBuySellEvent(false, mBSType);
    }

    @Override
    public void setViewStateNormal() {
        super.setViewStateNormal();

        mSelectSymbolControl.setEnabled(true);
        // Price entry is enabled only with a selected symbol and outside STK_AFTER, where the
        // price comes from elsewhere.
        if (mSymbolData != null && mTT != ProductType.STK_AFTER) {
            setPriceEnabled(true);
        } else {
            setPriceEnabled(false);
        }

        if (mSymbolSelectHandler != null) {
            mSymbolSelectHandler.updateView();
        }

        // The keyboard shows last prices only for a selected symbol.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
        }
        clearModeChange(ClearMode.DEFAULT);
    }

    // 點選五檔價格後
    @Override
    public void onPriceSelected(FivePriceInfo info) {
        if (info == null) {
            return;
        }

        // A tapped five-price level is sent as a PRICE_BUTTON_CLICK with its price type and price;
        // the presenter decides how to apply it.
        Map<TradeFieldId, Vector<Object>> mapData = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
        addPriceParam(mapData, new Pair2<>(info.getPriceType(), info.getPrice()));
        onChange(ChangeType.PRICE_BUTTON_CLICK, mapData);
    }

    @Override
    public void onTradingChanged(boolean isDraging) {
        // Only the start of dragging scrolls; posting the scroll lets it run after the current
        // layout pass.
        if (!isDraging) {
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
    protected void onClearButtonClicked() {
        // The symbol is unregistered before onInfoReset clears the order state.
        if (mSymbolData != null) {
            queryPriceBySymbol(mSymbolData.symbolBaseInfo.getSymbolId());
        }

        // 第一時間重設查詢 id
        onInfoReset();

        // After the reset, the holding data and any buffered params from a hidden-time
        // onTradeParamsChanged are discarded, so they cannot be replayed into the cleared form.
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        mBufferHoldingToOrderData = null;
        mBufferHoldingToOrderAccount = null;
        super.onClearButtonClicked();
    }

    @Override
    public void setIQuoteService(QuoteService iQuoteService){
        super.setIQuoteService(iQuoteService);
            // The keyboard is null after onRelease, so the service is forwarded only while it
            // still exists; setISymbolService below does the same.
            if (mTradeFivePriceKeyboard != null) {
                mTradeFivePriceKeyboard.setQuoteService(iQuoteService);
            }
    }

    @Override
    public void setISymbolService(DataManager iSymbolService) {
        super.setISymbolService(iSymbolService);

            if (mTradeFivePriceKeyboard != null) {
                mTradeFivePriceKeyboard.setSymbolService(iSymbolService);
            }
    }

    @Override
    public void onAccountChanged(boolean toUser, TradeAccount account) {
        super.onAccountChanged(toUser, account);
        // A new account can change whether ordering is allowed, so odd-lot support and the
        // trade-type group are refreshed after the superclass handles the switch.
        refreshOddSupport();

    }

    /*
    ============================== => DJRadioGroup.OnCheckedChangedListener <= ==============================
    */
    @Override
    public void onCheckedChanged2(View group, int checkedId) {
        // Events from the side group and the trade-type group are split by group identity; events
        // from any other group are ignored.
        if (group == mBSGroup) {
            onBSTabChanged(checkedId);
        } else if (group == mTTGroup) {
            onTTChecked(checkedId);
        }
    }

    private void selectTTItem(ViewStateItem ttItem) {
        if (ttItem == null) {
            return;
        }

        // Only items whose value is a ProductType can select a button; other values, or no
        // matching button, leave the group unchanged.
        Object value = ttItem.value;
        if (value != null && value instanceof ProductType) {
            DJOrderRadioButton mTT = findTTButton(mTTGroup, (ProductType) value);
            if (mTT != null) {
                // 設定元件狀態
                mTTGroup.check(mTT.getId());
            }
        }
    }

    /**
     * 依據交易別取得元件
     */
    private DJOrderRadioButton findTTButton(DJRadioGroup group, ProductType target) {
        // Walks the group's children in order and returns the first button whose tag is the target
        // ProductType, compared by identity; null if none matches or the group is null. Every
        // non-null child is cast to DJOrderRadioButton.
        if (group != null) {
            for (int i = 0; i < group.getChildCount(); i++) {
                if (group.getChildAt(i) != null) {
                    DJOrderRadioButton button = (DJOrderRadioButton) group.getChildAt(i);
                    ProductType buttonTT = (ProductType) button.getTag();
                    if (buttonTT == target) {
                        return button;
                    }
                }
            }
        }
        return null;
    }

    /**
     * 依據點選的元件 id 取得對應的交易別
     *
     * @param checkedId 選到的元件 id
     */
    public void onTTChecked(int checkedId) {
        // Only the whole-lot and odd-lot button ids map to a trade type; any other id is ignored.
        ProductType tt = getTTByCheckedId(checkedId);
        if (tt != null) {
            onTimeInForceChanged(tt);
        }
    }

    protected ProductType getTTByCheckedId(int checkedId) {
        // Maps the two known button ids to STK_EMG and STK_ODD; every other id gives null.
        if (checkedId == ID_TT_STK_EMG) {
            return ProductType.STK_EMG;
        }
        if (checkedId == ID_TT_STK_ODD) {
            return ProductType.STK_ODD;
        }
        return null;
    }

    @Override
    protected void onTimeInForceChanged(ProductType tt) {
        // After the superclass switches the trade type, the trade date is refreshed only when
        // config, account and symbol allow it. The quantity limit is requested with the new type
        // and cost is re-queried, since getRequestCostQty converts lots only for STK_EMG.
        super.onTimeInForceChanged(tt);
        if (AppConfig.mEnableTDateRef) {
            if (mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
            }
        }
        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, tt);
        queryCost(true);
    }

    /**
     * 設定下單價格類型
     */
    @Override
    protected void onPriceTypeSelected(PriceType priceType) {
        super.onPriceTypeSelected(priceType);
        // None stores the type and re-queries cost. LIMIT stores it and requests a price fill from
        // the next ready quote. Any other type stores it and re-queries cost only when it differs
        // from the current type.
        if (priceType != null) {
            if (priceType == PriceType.None) {
                this.mPriceType = priceType;
                queryCost(true);
            } else if (priceType == PriceType.LIMIT) {
                this.mPriceType = priceType;
                mIsPriceUpdate = true;
            } else if (this.mPriceType != priceType) {
                this.mPriceType = priceType;
                queryCost(true);
            }
        } else {
            // A null type becomes None under STK_AFTER and stays null otherwise. Either way no
            // price fill is requested and only the cost info is shown.
            if (mTT == ProductType.STK_AFTER) {
                this.mPriceType = PriceType.None;
            } else {
                this.mPriceType = priceType;
            }
            mIsPriceUpdate = false;
            showCostInfo();
        }
    }

    /*
    ============================== <= DJRadioGroup.OnCheckedChangedListener <= ==============================
    */

    public void refresh3() {

    }

    @Override
    public boolean isValidInput(String input) {
        // Every input is rejected here, which fixes onTradeParamsChanged on the path that takes
        // its price from a quote.
        return false;
    }

    @Override
    protected void updateOtItem(Object target, ViewStateItemGroup targetGroup) {
    }
}
