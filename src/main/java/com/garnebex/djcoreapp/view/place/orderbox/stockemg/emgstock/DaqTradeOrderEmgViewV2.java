/*
 * Builds and drives an order-entry view for EmgStock products: it inflates its layout, wires the
 * buy/sell radio group, the trade-type tab bar, the symbol selector, the quantity and price
 * pickers and a five-price keyboard, and turns user edits into change maps built by mPresenter and
 * passed to onChange. Asynchronous answers arrive in onTradeRequestData, which dispatches by kind
 * to handlers that store symbol info, the trade quote, lot size, quantity limits and cost into
 * fields inherited from the superclass. onViewReset clears that shared state, and setSymbolData
 * resets before re-querying for the new symbol. A cost query runs only when canQueryCost allows
 * it, with the quantity converted to shares by getRequestCostQty.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.emgstock;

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
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.params.SearchParams;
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
import com.garnebex.djcoreapp.view.place.orderbox.OrderBoxUtils;
import com.garnebex.djcoreapp.view.place.orderbox.symbolrefresh.StockSymbolRefresher;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DJTitleTabBar;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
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
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import pkt.field.values.Omits;

/**
 * The view registers itself as the buy/sell group listener (onCheckedChanged2) and as the
 * five-price keyboard callback (onPriceSelected, onTradingChanged) in initView, so these callbacks
 * run on this same instance.
 */
public class DaqTradeOrderEmgViewV2 extends DaqAbsTradeBaseTradeOrderEmgPresenterCbViewV2 implements TradeRefreshListener, DJRadioGroup.OnCheckedChangedListener, FivePriceWidget.FivePriceWidgetListener {
    /**
     * Created in initTradeOrderSettings; setSymbolData and onSymbolInfoReady give it the current
     * symbol data and call doRefresh each time the symbol or its info changes.
     */
    protected StockSymbolRefresher mSymbolSelectHandler;
    /**
     * Read and reset in updateTradePriceItemView: while true, the quote's default LIMIT price
     * field replaces the computed price once, then the flag drops back to false.
     */
    protected boolean mIsLimitButtonClicked = false;
    /**
     * Starts true; onSymbolInfoReady compares it with freshly computed odd-lot support and asks
     * refreshTtGroup to rebuild the trade-type tabs only when the value flips.
     */
    protected boolean mIsOddSupport = true;

    public DaqTradeOrderEmgViewV2(Context context) {
        this(context, null);
    }

    public DaqTradeOrderEmgViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        // Inflates into this view itself, so every findViewById below resolves against this
        // layout; all widget fields are assigned here and later methods assume they are non-null.
        mInflater.inflate(AppResources.LayoutRes.layout_daq_trade_order_subview_emgstock, this);
        // A color of 0 is treated as "none" and leaves the current background as it is; this class
        // returns black, so it always applies a background.
        int backgroundColor = this.getBackgroundColor();
        if (backgroundColor != 0) {
            this.setBackgroundColor(backgroundColor);
        }
        mBSGroup = (DJRadioGroup) findViewById(AppResources.IdRes.id_action_type_bs);
        mSelectSymbolControl = (TradeOrderSelectSymbolControlV2) findViewById(AppResources.IdRes.id_tradebar_symbolselect_control);
        mSelectSymbolName = (TextView) findViewById(AppResources.IdRes.id_tradebar_symbolselect_control_name);
        mTTTabBar = (DJTitleTabBar) findViewById(AppResources.IdRes.id_tt_tabbar);
        mQtySelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);
        mRequestPriceBtn = (TextView) findViewById(AppResources.IdRes.id_trade_order_request_price_btn);
        mPriceSelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_priceselect_picker);
        mTradeFivePriceKeyboard = (FlashPlaceWidget) findViewById(AppResources.IdRes.id_trade_order_five_price_keyboard);
        mInfoCalcStockViewGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_group);
        mInfoCalcStockLabel = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_label);
        mInfoCalcStockValueView = (TextView) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_value);
        mInfoCalcStockProgress = (XProgressBar) findViewById(AppResources.IdRes.id_tradebar_info_calcstock_progress);
        mInfoTradeUnitGroup = (ViewGroup) findViewById(AppResources.IdRes.id_tradebar_trade_unit_group);
        mInfoTradeUnitLabel = (TextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_label);
        mInfoTradeUnitView = (TextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_value);
        mInfoTradeUnitStringView = (TextView) findViewById(AppResources.IdRes.id_tradebar_trade_unit_string);
        this.bindClickListener(this.mSelectSymbolName);
        // Checked-state changes go to onCheckedChanged2, which only reacts when the sender is
        // mBSGroup and then calls onTabChanged.
        mBSGroup.setOnCheckedChangedListener(this);
        // A click and a selection both end in setTradeType2 with the tab's name parsed by
        // ProductType.fromString, so tab names have to be strings that parser understands.
        mTTTabBar.setTabBarOnClickListener(new DJTabBar.TabClickListener() {
            @Override
            public void onTabBarItemClick(int idx, String name, View view) {
                setTradeType2(ProductType.fromString(name));
            }

            @Override
            public boolean onPreTabBarItemClick(int i, String s, View view) {
                return false;
            }
        });
        mTTTabBar.setOnTabBarItemSelectedListener(new DJTabBar.TabSelectedListener() {
            @Override
            public void onTabSelected(int idx, String name, View view) {
                setTradeType2(ProductType.fromString(name));
            }
        });
        // Symbol choices from both the search page (openSymbolSearch) and the selector callback
        // (refreshTradeSettings) are forwarded through this listener, which is the view itself.
        mSelectStockListener = this;
        // The selector text cannot take focus, so tapping it leads to onSearchAnimationRequested
        // and the search page rather than typing.
        mSelectSymbolControl.setEditControlFocusable(false);
        mSelectSymbolControl.setTradeType(com.garnebex.djcore.data.trade.ProductType.EmgStock);
        mSelectSymbolControl.setFontIndex(2);
        mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControlV2.OnEventListener() {
            @Override
            public void onSearchAnimationRequested(Object obj) {
                // The flag is set before every search opened from the selector, so it is already
                // in place when the search result comes back.
                setIgnoreMatchCount2(true);
                openSymbolSearch(obj);
            }
        });
        styleSymbolControl(mSelectSymbolControl);
        mTradeFivePriceKeyboard.setKeyboardEventCallback(this);
        mTradeFivePriceKeyboard.setFlashPlaceButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flash-place button does nothing until a symbol is selected, because
                // forwardToViewHost needs mSymbolID.
                if (null != mSymbolID) {
                    forwardToViewHost(mAccountType, mTradeType, mSymbolID);
                }
            }
        });
        mTradeFivePriceKeyboard.setFlashPlaceSettingButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                openLightingOrderSettingPage();
            }
        });
        mTradeFivePriceKeyboard.setTradeInfo(com.garnebex.djcore.data.trade.ProductType.EmgStock);
        mQtySelectPicker.setHintColor(AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);
        // With this setting the picker keeps showing its value even while it is disabled; the
        // price picker gets the same treatment further down.
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                String currentValue = mQtySelectPicker.getCurrentValue();
                // The picker value "-1" is treated as no quantity and stored as an empty string,
                // so the branch below clears the cost text instead of querying a cost.
                if (currentValue.equals(String.valueOf(-1))) {
                    currentValue = "";
                    mCurrentQty = currentValue;
                } else {
                    mCurrentQty = currentValue;
                }
                // The external quantity listener is told only once a symbol is chosen.
                if ((null != mSymbolData) && null != mQtyChangeListener) {
                    mQtyChangeListener.onChange();
                }
                // Empty quantity only redraws the cost text; otherwise a forced cost query runs,
                // which canQueryCost may still reject (for example on a sell or a non-integer
                // quantity).
                if (DjHelper.isNullOrEmpty(mCurrentQty)) {
                    updateCostText();
                } else {
                    queryCost(true);
                }
                // mCurrentQty is updated before buildViewItemMap runs, so the presenter sees the
                // new quantity in the QTY_CHANGE map.
                onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
            }
        });
        mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // mIsQtyPickerEdit records whether the quantity field has focus; the page-view log
                // is sent only when focus is gained.
                mIsQtyPickerEdit = hasFocus;
                if (hasFocus) {
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY.getValue(), null);
                }
            }
        });
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker xNumberPicker, NumericEditText editText) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC,
                        editText, null);
            }
        });
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // The current quantity state (account, typed value, symbol, lot size, mTT and
                // quantity limit) is packed into OrderQtyInfo and attached to the QTY_INCREASE
                // map, so the step is worked out from this snapshot in the presenter path.
                OrderQtyInfo orderInfo = new OrderQtyInfo();
                orderInfo.tradeAccount = mSelectAccount;
                orderInfo.viewQty = mCurrentQty;
                orderInfo.symbolID = mSymbolID;
                // Symbol info may still be missing right after a symbol change, before
                // onSymbolInfoReady has run; then a null detail is sent.
                orderInfo.symbolInfo = (mSymbolInfo != null ? mSymbolInfo.getDetail() : null);
                orderInfo.tt = mTT;
                orderInfo.lotSize = mLotSize;
                orderInfo.qtyLimit = mQtyLimitItem;

                Map<TradeFieldId, Vector<Object>> ret = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
                addQtyParam(ret, orderInfo);
                onChange(ChangeType.QTY_INCREASE, ret);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_INCREASE.getValue(), null);
            }
        });
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                // Mirrors the increase handler with QTY_DECREASE; both must fill the same
                // OrderQtyInfo fields for the presenter to step consistently.
                OrderQtyInfo orderInfo = new OrderQtyInfo();
                orderInfo.tradeAccount = mSelectAccount;
                orderInfo.viewQty = mCurrentQty;
                orderInfo.symbolID = mSymbolID;
                orderInfo.symbolInfo = (mSymbolInfo != null ? mSymbolInfo.getDetail() : null);
                orderInfo.tt = mTT;
                orderInfo.lotSize = mLotSize;
                orderInfo.qtyLimit = mQtyLimitItem;

                Map<TradeFieldId, Vector<Object>> ret = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
                addQtyParam(ret, orderInfo);
                onChange(ChangeType.QTY_DECREASE, ret);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_DECREASE.getValue(), null);
            }
        });
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                // The price type is derived from the typed text; onPriceTypeChanged runs when the
                // type changes, or when it stays None with numeric text. Example: mPriceType None,
                // user types "12.5", resolver returns None, so onPriceTypeChanged(None) runs and
                // re-queries cost on every such edit.
                PriceType priceType = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);
                if ((priceType == PriceType.None && TradeUtil.isNumeric(mCurrentPrice)) || priceType != mPriceType) {
                    onPriceTypeChanged(priceType);
                }
                logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, mCurrentPrice={}, mPriceType={}",
                        mCurrentPrice, mPriceType);
                // The PRICE_CHANGE map is built after mCurrentPrice and mPriceType are updated, so
                // it carries the new values.
                onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
            }
        });
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                mIsPricePickerEdit = hasFocus;
                if (hasFocus) {
                    // On focus the price picker's progress indicator is hidden and, unless mTT is
                    // STK_AFTER, the select-price hint is shown.
                    setUnitVisible(false);
                    if (mTT != ProductType.STK_AFTER) {
                        setHintText(getContext().getResources().getString(AppResources.StringRes.string_hint_select_price));
                    }
                }
                if (hasFocus) {
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE.getValue(), null);
                }
            }
        });
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker xNumberPicker, NumericEditText editText) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC,
                        editText, null);
            }
        });
        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // Packs symbol info, current price text and the limit pair (up limit first, down
                // limit second) into OrderInfo for the PRICE_INCREASE change, so the step can be
                // kept within the quote's limits.
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.symbolInfo = mSymbolInfo;
                orderInfo.strPrice = mCurrentPrice;
                orderInfo.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);

                Map<TradeFieldId, Vector<Object>> ret = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
                addPriceParam(ret, orderInfo);
                onChange(ChangeType.PRICE_INCREASE, ret);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_INCREASE.getValue(), null);
            }
        });
        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                // Same packing as the increase handler, sent with PRICE_DECREASE.
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.symbolInfo = mSymbolInfo;
                orderInfo.strPrice = mCurrentPrice;
                orderInfo.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);

                Map<TradeFieldId, Vector<Object>> ret = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
                addPriceParam(ret, orderInfo);
                onChange(ChangeType.PRICE_DECREASE, ret);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_DECREASE.getValue(), null);
            }
        });
        // Both pickers share one event handler from getXNumberPickerEventHandler.
        mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        mRequestPriceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The request-price button runs a non-forced price refresh.
                refreshPrice(false);
            }
        });
        this.setPickerBackground(mQtySelectPicker);
        this.applyPickerBackground(mPriceSelectPicker);
    }

    @Override
    protected int getBackgroundColor() {
        // Black is returned, so initView always sets a background for this view.
        return ViewUtils.getColor(getContext(), AppResources.ColorRes.Black);
    }

    @Override
    protected void initTradeOrderSettings() {
        // The superclass settings run first; the refresher is created here, and setSymbolData and
        // onSymbolInfoReady call it without a null check, so this has to have run before a symbol
        // is set.
        super.initTradeOrderSettings();
        mSymbolSelectHandler = new StockSymbolRefresher(getContext(), this);
        mSymbolSelectHandler.refresh();
    }

    @Override
    protected void refreshTradeSettings() {
        if (null != mSelectSymbolControl) {
            // The receiver is created once and reused, so clearTradeSettings can remove exactly
            // the same instance that was added here.
            if (null == mSymbolControlSelectStockListener) {
                mSymbolControlSelectStockListener = new ResultReceiver() {
                    @Override
                    public void onResultReceived(SymbolQuery symbolQuery) {
                        // Logs the symbol change with false, where the search-page receiver in
                        // openSymbolSearch passes true.
                        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), false);
                        if (null != mSelectStockListener) {
                            mSelectStockListener.onResultReceived(symbolQuery);
                        }
                    }
                };
            }
            mSelectSymbolControl.addSelectSymbolControlCallback(mSymbolControlSelectStockListener);
        }
        // With a symbol chosen, the trade date (if enabled), quantity limit, stock info and symbol
        // info are all requested again; stock info is shown from the cached quote when one exists
        // and cleared otherwise.
        if (null != mSymbolData) {
            if (AppConfig.mEnableTDateRef && null != mSelectAccount) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
            }
            requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
            if (null != mTradePriceItem) {
                showStockInfo(true, mSymbolID, mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
            } else {
                showStockInfo(false, mSymbolID, null, null, null);
            }
            querySymbolInfo(false);

            // Cost is only queried on a buy, matching the side check in canQueryCost.
            if (mBSType == OrderSide.B) {
                queryCost(false);
            }
        }
    }

    @Override
    protected void clearTradeSettings() {
        if (null != mSelectSymbolControl) {
            // Removes the receiver added in refreshTradeSettings, then hides stock info and drops
            // any held price and quantity.
            mSelectSymbolControl.removeSelectSymbolControlCallback(mSymbolControlSelectStockListener);
        }
        if (null != mSymbolData) {
            showStockInfo(false, mSymbolID, null, null, null);
        }

        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
    }

    @Override
    protected void onRelease() {
        // onViewReset closes the five-price keyboard, so it has to run before
        // mTradeFivePriceKeyboard is set to null below; the superclass release runs last.
        onViewReset();
        if (null != mTradeFivePriceKeyboard) {
            mTradeFivePriceKeyboard.hideKeyboard();
            mTradeFivePriceKeyboard = null;
        }
        if (null != mSelectSymbolControl) {
            mSelectSymbolControl.clearData();
            mSelectSymbolControl = null;
        }
        super.onRelease();
    }

    @Override
    protected void updateBSTypeView(OrderSide newBSType) {
        // When no tab matches the side, findTabView returns null and the current check stays as it
        // is.
        View tabView = findTabView(mBSGroup, newBSType);
        if (tabView != null) {
            mBSGroup.check(tabView.getId());
        }
    }

    @Override
    protected void handleBuySellClicked(OrderSide newValue) {
        // Re-queries cost for the new side before the order box is refreshed; a sell makes
        // canQueryCost return false.
        queryCost(true);
        OrderBoxUtils.refreshOrderBox(getContext(), this, newValue);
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
        mPriceSelectPicker.setCurrentValue(price);
        // After a price is written explicitly, getIsUpdatePrice turns false, so
        // updateTradePriceItemView will not overwrite it with a later quote until refresh or
        // onTradeParamsChanged sets it back.
        this.setIsUpdatePrice(false);
    }

    @Override
    public void resetPriceInput() {
        setUnitVisible(false);
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public void setCurrentQty(String newValue) {
        mQtySelectPicker.setCurrentValue(newValue);
    }

    @Override
    public void setUnitVisible(boolean visible) {
        // Despite the name, this only toggles the price picker's progress indicator.
        mPriceSelectPicker.setProgressVisible(visible);
    }

    @Override
    public void onPriceUpdate(String data, String symbolName, SettleState state) {
        mSelectSymbolControl.setSymbolText(data, data);
        // An empty symbol name shows INVALID_SYMBOL_NAME instead.
        if (!TextUtils.isEmpty(symbolName)) {
            mSelectSymbolName.setText(symbolName);
        } else {
            showInvalidSymbolName();
        }
    }

    protected void showInvalidSymbolName() {
        if (mSelectSymbolName != null) {
            mSelectSymbolName.setText(INVALID_SYMBOL_NAME);
        }
    }

    public void setSettleState(SettleState state) {
        mSelectSymbolControl.setSettleState(state);
    }

    @Override
    public boolean isHintVisible(String text) {
        // This view never reports a hint as visible, whatever the text.
        return false;
    }

    @Override
    public void onSizeChanged(int w, int h) {
        // A zero width is ignored, so the settle index keeps its previous value until a real width
        // is laid out.
        if (w != 0) {
            mSelectSymbolControl.setSettleIndex(w);
        }
    }

    @Override
    public void onStart() {
        // Requests the current symbol's price before the reset clears mSymbolData, then empties
        // the selector and shows the invalid-name text.
        if (null != mSymbolData) {
            requestSymbolPrice(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        onViewReset();
        mSelectSymbolControl.refreshEditText();
        showInvalidSymbolName();
    }


    protected void openSymbolSearch(Object by) {
        String listID = "";
        // Without a current symbol the search starts with an empty list id.
        if (null != mSymbolData) {
            listID = mSymbolData.listID;
        }

        SearchParams search = new SearchParams();
        // Whether all stock types are searchable comes from TradeViewHelper.
        search.mIsSymbolTradeStockEmg = TradeViewHelper.isAllStockEnabled();
        search.mUseObj = new ResultReceiver() {
            @Override
            public void onResultReceived(SymbolQuery symbolQuery) {
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), true);
                if (null != mSelectStockListener) {
                    mSelectStockListener.onResultReceived(symbolQuery);
                }
            }
        };
        // the search page is opened only when exactly one receiver is registered
        LinkedList<Object> list = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        if (list.size() == 1) {
            // The single receiver is expected to be a TradeDataHandler and gets this view, the
            // EmgStock product, the result receiver, the caller object and the list id.
            TradeDataHandler data = (TradeDataHandler) list.get(0);
            data.handleResultWithSource(this, com.garnebex.djcore.data.trade.ProductType.EmgStock, DaqTradeOrderEmgViewV2.this, search, by, listID);
        }
    }

    @Override
    public void setLoading(boolean isLoading) {
        // Loading switches the price picker's active mode; when loading ends, the keyboard is
        // closed if the price field was being edited.
        mPriceSelectPicker.setActiveModeAndReset(isLoading, true);
        if (!isLoading) {
            closeKeyboardIfPriceEditing();
        }
    }

    @Override
    public void setHintText(String text) {
        mPriceSelectPicker.setHintText(text);
    }

    @Override
    public void setViewState(boolean isActive, boolean showUnit) {
        // Same pattern for the quantity picker: going inactive closes the keyboard if quantity was
        // being edited.
        mQtySelectPicker.setActiveModeAndReset(isActive, showUnit);
        if (!isActive) {
            closeKeyboardIfQtyEditing();
        }
    }

    public void setQtyActiveMode(boolean isActive, boolean showUnit, boolean showHint) {
        mQtySelectPicker.setActiveMode(isActive, showUnit, showHint);
        if (!isActive) {
            closeKeyboardIfQtyEditing();
        }
    }

    @Override
    public void setQtyEnabled(boolean enabled) {
        // FORCE_DISABLE_QTY_UNIT hides the quantity unit regardless of the enabled argument.
        if (FORCE_DISABLE_QTY_UNIT) {
            mQtySelectPicker.setHasUnit(false);
        } else {
            mQtySelectPicker.setHasUnit(enabled);
        }
    }

    @Override
    public void setQtyHintText(String text) {
        mQtySelectPicker.setHintText(text);
    }

    @Override
    public void onStop() {
        int hintColor;
        // The after-hours hint color is used only when a symbol is set and mTT is STK_AFTER; every
        // other case gets the normal hint color.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            if (mTT == ProductType.STK_AFTER) {
                hintColor = AppResources.ColorRes.text_color_tradebar_stock_subview_tt_after_price;
            } else {
                hintColor = AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
            }
        } else {
            hintColor = AppResources.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
        }
        mPriceSelectPicker.setHintColor(hintColor);
    }

    @Override
    public void setUnitText(String unit) {
        // Sets the unit label shown in the quantity picker, for example the odd-lot unit from
        // setPriceEnabled.
        logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", unit);
        mQtySelectPicker.setUnitText(unit);
    }

    @Override
    public void setButtonState(boolean disable, boolean hidden) {
        // The two flags are passed straight on to the quantity picker's unit-and-value visibility.
        mQtySelectPicker.setUnitAndValueVisibility(disable, hidden);
    }

    @Override
    public void setPriceEnabled(boolean enabled) {
        // Enabled simply refreshes the quantity hint; disabled handles STK_EMG and STK_ODD
        // separately, and any other mTT changes nothing.
        if (enabled) {
            updateQtyHint();
        } else {
            if (mTT == ProductType.STK_EMG) {
                // With a symbol, STK_EMG shows the select-quantity hint and refreshes the lot-size
                // state; without one the hints for the trade type are shown.
                if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                    setQtyHintText(getContext().getResources().getString(AppResources.StringRes.string_hint_select_qty));
                    updateLotSizeState();
                } else {
                    updateHintsForType(mTradeType, mTT);
                }
            } else if (mTT == ProductType.STK_ODD) {
                if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                    setQtyEnabled(true);
                    // For odd lots the unit is shown only once a quantity exists: empty quantity
                    // hides it, non-empty shows it, and the picker is reactivated only while the
                    // view state is NORMAL.
                    if (DjHelper.isNullOrEmpty(mCurrentQty)) {
                        setButtonState(true, false);
                        if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                            setViewState(true, false);
                        }
                    } else {
                        if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                            setViewState(true, true);
                        }
                    }
                    setQtyHintText(getContext().getResources().getString(AppResources.StringRes.string_hint_select_stk));
                    setUnitText(getContext().getResources().getString(AppResources.StringRes.odd_unit));
                } else {
                    updateHintsForType(mTradeType, mTT);
                }
            }
        }
    }

    @Override
    protected void onViewReset() {
        // Stock info and the pending cost are cleared only when a symbol was set; the fields below
        // then drop all symbol-derived data and mark symbol info and cost dirty so the next
        // queries run again.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            showStockInfo(false, mSymbolID, null, null, null);
            cancelCost();
        }
        clearSymbolData();
        mTDate = null;
        mOrderObj = null;
        // The exchange id becomes the Omits marker here, while setSymbolData later writes 0 when
        // the exchange cannot be parsed.
        mExchID = Omits.OmitInt;
        mTradePriceItem = null;
        mSymbolInfo = null;
        mUplimit = null;
        mDownLimit = null;
        mTradeIDResult = null;
        mQtyLimitItem = null;
        mLotSize = null;
        mIsTradeIDUpdate = false;
        mIsSendOrderNew = false;
        mIsPriceUpdate = false;
        mIsPriceSelectNeedUpdate = false;
        isCostDirty = true;
        mIsLotSizeUpdate = false;
        isSymbolInfoDataDirty = true;
        // Closing the keyboard last makes a reset also end any open price or quantity entry.
        mTradeFivePriceKeyboard.closeKeyboard();
    }

    public void setCalcStockProgressVisible(boolean isShow) {
        logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", isShow);
        if (isShow) {
            // GONE instead of INVISIBLE also frees the progress bar's space in the layout.
            mInfoCalcStockProgress.setVisibility(View.VISIBLE);
        } else {
            mInfoCalcStockProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void updateOtItem(Object event, ViewStateItemGroup vsItemGroup) {}

    @Override
    protected void onSymbolCleared() {
        // Clearing the symbol takes the same path as the clear button.
        onClearButtonClicked();
    }

    @Override
    protected boolean cancelCost() {
        // The progress bar is hidden before the superclass cancels the pending cost request.
        setCalcStockProgressVisible(false);
        return super.cancelCost();
    }

    @Override
    protected boolean canQueryCost() {
        // Cost needs flash-place closed, a changed input, an account, a symbol and a whole-number
        // quantity; parseInt below relies on that check.
        boolean ret = isFlashPlaceClosed() && this.isCostDirty && null != mSelectAccount && !DjHelper.isNullOrEmpty(mSymbolID) && TradeUtil.isInteger(mCurrentQty);

        // Only LIMIT or None with a numeric price qualifies, and only a nonzero buy. Example: qty
        // "100", LIMIT, price "12.5", side B gives true; qty "0" or side S gives false; any other
        // price type always gives false.
        if (ret) {
            int qty = Integer.parseInt(mCurrentQty);
            boolean priceOK = false;
            if (mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) {
                if (TradeUtil.isNumeric(mCurrentPrice)) {
                    priceOK = true;
                }
            }

            ret = priceOK && (mBSType == OrderSide.B) && qty != 0;
        }

        return ret;
    }

    @Override
    protected ProductType getRequestCostTT() {
        // The cost request uses the effective product type that TradeUtil derives from the
        // account, trade type and mTT.
        return TradeUtil.getEffectiveType(mSelectAccount, mTradeType, mTT);
    }

    @Override
    protected AccountType getRequestCostOT() {
        // Cost requests always use STK_CASH, independent of the selected account.
        return AccountType.STK_CASH;
    }

    @Override
    protected String getRequestCostQty() {
        // Returns null when the quantity text is not numeric. Example: mCurrentQty "3", mLotSize
        // "1000", mTT STK_EMG gives "3000"; the same input with STK_ODD gives "3".
        String qty = null;

        if (TradeUtil.isNumeric(mCurrentQty)) {
            qty = String.valueOf(Integer.parseInt(mCurrentQty));

            // emerging-stock quantity is entered in lots, the cost query needs shares
            if (TradeUtil.isPositiveNumber(mLotSize)
                    && mTT == ProductType.STK_EMG) {
                qty = String.valueOf(Integer.parseInt(qty) * Integer.parseInt(mLotSize));
            }
        }

        return qty;
    }

    @Override
    protected void setCostRequesting(boolean isRequesting) {
        // The progress bar follows the request state: shown while a cost request runs, hidden when
        // it ends.
        if (isRequesting) {
            setCalcStockProgressVisible(true);
        } else {
            setCalcStockProgressVisible(false);
        }
    }

    @Override
    protected void setCostText(String value) {
        // The raw cost string is shown formatted by TradeUtil.formatDecimal.
        mInfoCalcStockValueView.setText(TradeUtil.formatDecimal(value));
    }

    @Override
    protected void setPriceText(String priceText, String unit) {
        logger.debug("refreshInfoTradeUnitValue, value={}", priceText);

        // Fills the trade-unit row; callers pass the lot size and its formatted quantity text.
        mInfoTradeUnitView.setText(priceText);
        mInfoTradeUnitStringView.setText(unit);
    }

    @Override
    protected void onTradeRequestData(ViewResult data) {
        // Results are ignored while the view is hidden or when data is null; the superclass sees
        // each result before the dispatch below.
        if (!mIsVisible || data == null) {
            return;
        }
        logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}", data.mKind,
                data.mTypeObj);
        super.onTradeRequestData(data);

        Object result = data.mTypeObj;
        // Each kind checks the payload type before casting; errors are only logged, except a
        // symbol-info error for the current symbol, which also refreshes the unit text.
        switch (data.mKind) {
            case TYPE_SYMBOL_INFO:
                if (data.mError == null) {
                    if (result != null && result instanceof Pair2) {
                        Pair2<String, TradeSymbolInfo> pair = (Pair2<String, TradeSymbolInfo>) result;
                        onSymbolInfoReady(pair.first, pair.second);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind,
                            data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    if (!mIsVisible) return;

                    // A failed symbol-info request carries the symbol id as a String, used to
                    // check that the error is for the symbol still shown.
                    if (result != null && result instanceof String) {
                        String symbolId = (String) result;
                        if (!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(symbolId)) {
                            updateUnitText();
                        }
                    }
                }
                break;
            case TYPE_TRADE_PRICE:
                if (data.mError == null) {
                    if (result != null && result instanceof Pair2) {
                        Pair2<String, QuoteFields> pair = (Pair2<String, QuoteFields>) result;
                        onTradePriceReady(pair.first, pair.second);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind,
                            data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            case TYPE_TRADE_ID:
                if (data.mError == null) {
                    if (result != null && result instanceof PairLotSizeResult) {
                        onTradeIdResult((PairLotSizeResult) result);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind,
                            data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;

            case TYPE_QTY_LIMIT:
                if (data.mError == null) {
                    if (result != null && result instanceof QtyItem) {
                        handleQtyLimit((QtyItem) result);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind,
                            data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;

            case TYPE_COST_STOCK:
                if (data.mError == null) {
                    if (result != null && result instanceof StrResult) {
                        onCostResult((StrResult) result);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind,
                            data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
        }
    }

    private void onCostResult(StrResult result) {
        // Clearing isCostDirty makes canQueryCost return false until onViewReset or
        // refreshAfterSymbolUpdate sets it again.
        if (null != result) {
            setCostText(result.strResult);
            setCalcStockProgressVisible(false);
            isCostDirty = false;
        }
    }

    private void onSymbolInfoReady(String symbolId, TradeSymbolInfo symbolInfo) {
        // Answers for a symbol that is no longer current are dropped by comparing ids.
        if (null == mSymbolData || !mSymbolData.symbolBaseInfo.getSymbolId().equals(symbolId)) {
            return;
        }
        mSymbolInfo = symbolInfo;
        mOrderHelper.setSymbolInfo(mSymbolInfo);

        // mSymbolID is taken from the returned info, and mSymbolData's base info is replaced, so
        // the refresher gets the updated data before doRefresh.
        mSymbolID = mSymbolInfo.getSymbolId();
        mSymbolData.symbolBaseInfo = symbolInfo;
        this.mSymbolSelectHandler.setSymbolData(mSymbolData);
        this.mSymbolSelectHandler.doRefresh();
        // The lot size is derived from the update flag, the symbol info and any trade-id result
        // already received; only a positive value is stored.
        String lotSize = getLotSizeString(mIsLotSizeUpdate, symbolInfo, mTradeIDResult);

        if (TradeUtil.isPositiveNumber(lotSize)) {
            mIsLotSizeUpdate = true;
            mLotSize = lotSize;

            // With a lot size known, the quantity limit is requested again and the trade-unit row
            // shows the lot size.
            requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);
            setPriceText(lotSize, formatQtyText(lotSize, TradeHelper.getStockKey(mTradeIDResult, symbolInfo)));
        }

        logger.debug("onSymbolInfoReady " + symbolInfo.getSymbolId() + ", sp =" + symbolInfo.getSp());
        isSymbolInfoDataDirty = false;

        // Marks symbol info as received, then resets the clear mode before the tabs are refreshed.
        clearModeChange(ClearMode.DEFAULT);

        boolean isOddSupport = isOddLotAllowed(mSelectAccount, mTradeIDResult, mSymbolData);
        boolean ret = false;

        // the TT tabs only need rebuilding when odd-lot support changed
        if (mIsOddSupport != isOddSupport) {
            mIsOddSupport = isOddSupport;
            ret = !ret;
        }

        refreshTtGroup(new Pair2<String, ClearMode>(null, ClearMode.DEFAULT), ret);
        // The trade quote is requested only after symbol info is in place, so
        // updateTradePriceItemView can check the market type.
        queryTradePrice(false);
    }

    private void onTradeIdResult(PairLotSizeResult tid) {
        // A trade-id result is used only after symbol info has arrived and only when its symbolID1
        // matches the current symbol.
        if (DjHelper.isNullOrEmpty(mSymbolID) || null == mSymbolInfo || null == tid
                || !mSymbolData.symbolBaseInfo.getSymbolId().equals(tid.symbolID1)) {
            return;
        }
        mTradeIDResult = tid;
        // The lot size is recomputed with the trade-id result, so either of the two answers can
        // supply it, whichever carries a positive value.
        String lotSize = getLotSizeString(mIsLotSizeUpdate, mSymbolInfo, mTradeIDResult);

        if (TradeUtil.isPositiveNumber(lotSize)) {
            mIsLotSizeUpdate = true;
            mLotSize = lotSize;

            setPriceText(lotSize, formatQtyText(lotSize, TradeHelper.getStockKey(mTradeIDResult, mSymbolData.symbolBaseInfo)));
        }

        if (null != mTradeIDResult) {
            isTSInfoDirty = false;
        }
    }

    private void onTradePriceReady(String symbolId, QuoteFields priceItem) {
        // The symbol id match ignores case; a quote for another symbol or a null quote is dropped.
        if (DjHelper.isNullOrEmpty(symbolId) || !symbolId.equalsIgnoreCase(mSymbolID) || null == priceItem) {
            return;
        }
        mTradePriceItem = priceItem;
        updateTradePriceItemView();
        // The quote is shown first, then cost is queried again without forcing.
        queryCost(false);
    }

    protected void updateTradePriceItemView() {
        // Nothing is applied while the view is hidden, before a quote exists, or while the quote
        // is not ready.
        if (!mIsVisible || null == mTradePriceItem) {
            return;
        }
        logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}",
                mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);

        if (!mTradePriceItem.mIsReady) return;

        // Limits are taken only from a quote that has price data, so the previous limits stay
        // otherwise.
        if (hasPriceData(mTradePriceItem)) {
            mUplimit = mTradePriceItem.mUpLimit;
            mDownLimit = mTradePriceItem.mDownLimit;
        }
        showStockInfo(true, mSymbolID, mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);
        setSettleState(mTradePriceItem.mSettle);

        // The price picker is filled only when a new symbol or a LIMIT switch asked for it; both
        // flags are cleared after either branch.
        if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
            // A market type of -1 resets the price input and reselects the current trade type
            // instead of filling a price.
            if (null != mSymbolInfo && mSymbolInfo.getMarketType() == -1) {
                resetPriceInput();
                onTradeTypeSelected(mTT);
            } else if (hasPriceData(mTradePriceItem)) {
                String priceString = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);
                if (mIsLimitButtonClicked) {
                    // A field id of -1 means no default LIMIT field for the account, so the
                    // computed price stays.
                    int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);
                    if (fieldID != -1) {
                        String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
                        logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}",
                                fieldID, tmpPrice, priceString);
                        if (!QuoteFormatUtil.isBlankValue(tmpPrice)) {
                            priceString = tmpPrice;
                        }
                    }
                    mIsLimitButtonClicked = false;
                }
                // A null, empty or blank price falls back to onTradeTypeSelected; otherwise the
                // price is written only while getIsUpdatePrice allows it, so an explicit price is
                // not overwritten.
                if (null == priceString || priceString.length() <= 0 ||
                        QuoteFormatUtil.isBlankValue(priceString)) {
                    onTradeTypeSelected(mTT);
                } else {
                    if (getIsUpdatePrice()) {
                        setCurrentPrice(priceString);
                    }
                }
            } else {
                onTradeTypeSelected(mTT);
            }
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
        }
        // The progress indicator is hidden and the quote marked clean even when no price was
        // filled.
        setUnitVisible(false);

        mIsTradePriceDataDirty = false;
    }


    @Override
    protected BaseOrderPresenter createOrderHelper() {
        // Order placement is handled by EmgStockOrderEntry, built with this view and the
        // presenter.
        return new EmgStockOrderEntry(getContext(), this, mPresenter, this, isSupportedOrderMode());
    }

    @Override
    protected boolean isVisibleMatchMode() {
        // Match mode counts as visible when the five-price table is shown.
        return mIsFivePriceTableShow;
    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard() {
        return mTradeFivePriceKeyboard;
    }

    @Override
    protected OrderParams getOrderSetting() {
        OrderParams result = new OrderParams();
        result.mTDate = mTDate;
        result.mTradeIDResult = mTradeIDResult;
        result.mChangeSymbolData = mSymbolData;
        result.mTradeAccount = mSelectAccount;
        result.mTradeType = mTradeType;
        // Before symbol info arrives, a TradeSymbolInfo built from the symbol id alone is sent in
        // its place.
        result.mSymbolInfo = (mSymbolInfo != null ? mSymbolInfo : new TradeSymbolInfo(mSymbolID));
        result.mLotSize = mLotSize;
        result.mBS = mBSType;
        result.mTT = mTT;
        // The order type here is STOCK, unlike the STK_CASH used for cost requests.
        result.mOT = AccountType.STOCK;
        result.mQty = mCurrentQty;
        result.mPT = mPriceType;
        result.mUpLimit = mUplimit;
        result.mDownLimit = mDownLimit;
        result.mPrice = mCurrentPrice;

        return result;
    }

    @Override
    protected OrderEntry buildConfirmEntry(OrderSide bs) {
        OrderEntry entry = new OrderEntry();
        entry.bs = bs;
        // Callers need an account and a symbol selected, since both are read here without null
        // checks.
        entry.aid = mSelectAccount.getAccountId();
        entry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolId();
        entry.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        entry.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(), mTradeType, mBSType, mSymbolData);
        entry.tradeType = com.garnebex.djcore.data.trade.ProductType.EmgStock;
        entry.tt = mTT;
        entry.pt = mPriceType;
        entry.qty = mCurrentQty;
        entry.symbolInfo = mSymbolData.symbolBaseInfo;
        // The price is set only for None and LIMIT; other price types leave entry.price unset.
        if (mPriceType == PriceType.None
                || mPriceType == PriceType.LIMIT) {
            entry.price = mCurrentPrice;
        }
        return entry;
    }

    @Override
    public void setSymbolData(SymbolQuery symbolData) {
        // The same SymbolQuery instance skips the reset and re-query; only clearModeChange still
        // runs.
        if (symbolData != this.mSymbolData) {
            SymbolQuery oldSymbolData = this.mSymbolData;
            if (isSymbolChanged(oldSymbolData, symbolData)) {
                requestSymbolPrice(oldSymbolData.symbolBaseInfo.getSymbolId());
            }
            // The reset runs before super.setSymbolData, so the old symbol's state is cleared
            // before the new mSymbolID is set.
            onViewReset();
            super.setSymbolData(symbolData);
            // The order helper gets a placeholder built from the id until onSymbolInfoReady
            // supplies the real info.
            mOrderHelper.setSymbolInfo(new TradeSymbolInfo(mSymbolID));
            mSymbolSelectHandler.setSymbolData(symbolData);
            mSymbolSelectHandler.doRefresh();
            Exchange exchange = SymbolId.parseExchange(mSymbolID, false);
            // The exchange id is 0 when the symbol id cannot be parsed into an exchange.
            mExchID = exchange != null ? exchange.getExchId() : 0;
            if (AppConfig.mEnableTDateRef && null != mSelectAccount && !DjHelper.isNullOrEmpty(mSymbolID)) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
            }
            // Forces symbol info, resets quantity to its default and forces a cost query, then
            // announces the product change.
            querySymbolInfo(true);
            updateSymbolInfo(true);
            resetQtyToDefault();
            queryCost(true);
            dispatchEvent(EventType.CHANGE_PRODUCT);
        }
        clearModeChange(ClearMode.DEFAULT);
    }

    @Override
    protected void attachConfirmView(AbsBaseTradeOrderConfirmView view) {
        if (view == null) {
            return;
        }
        // The confirm view is told whether the lot size counts as odd.
        view.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
    }

    @Override
    public void onTradeOrderReady() {
        // The five-price keyboard stops trading only in match mode.
        if (isVisibleMatchMode()) {
            if (null != mTradeFivePriceKeyboard) {
                mTradeFivePriceKeyboard.stopTrading();
            }
        }
    }

    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget widget) {
        // Only this view's own keyboard is claimed; any other widget returns false.
        return widget != null && widget == mTradeFivePriceKeyboard;
    }

    @Override
    public void onTradeParamsChanged(TradeAccount account, TradeParams mode) {
        super.onTradeParamsChanged(account, mode);

        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        // Whether a price was passed decides, before setSymbolData runs, whether later quotes may
        // fill the price picker.
        boolean hasPricePriceString = !DjHelper.isNullOrEmpty(mode.mPrice);

        if (hasPricePriceString) {
            setIsUpdatePrice(false);
        } else {
            setIsUpdatePrice(true);
        }
        // A non-empty list id is copied onto the incoming symbol data before it is applied.
        if (!DjHelper.isNullOrEmpty(mode.mListID) && null != mode.mSymbolData) {
            mode.mSymbolData.listID = mode.mListID;
        }

        setSymbolData(mode.mSymbolData);

        if (!hasPricePriceString) {
            setHoldingToOrderPrice("");
        } else {
            setHoldingToOrderPrice(mode.mPrice);
            // A passed price is held and applied with price type None.
            updatePriceFields(PriceType.None, mode.mPrice);
        }

        if (null != mode.mBS) {
            setHoldingToOrderBS(mode.mBS);
            // Buy or sell checks the matching tab; None clears the group, and any other side only
            // sets the held value.
            if (isBuyOrSellAction(mode.mBS)) {
                updateBSTypeView(mode.mBS);
            } else {
                if (mode.mBS == OrderSide.None) {
                    mBSGroup.clearCheck();
                }
            }
        }

        // With no account, the TSID passed is null; only emg trade types move the tab, to STK_EMG
        // or STK_ODD depending on TradeUtil.
        if (TradeDefaults.isEmgTTType(mSelectAccount == null ? null : mSelectAccount.getTSID(), mode.mTT)) {
            if (TradeUtil.isEmgStockOrder(mSelectAccount, com.garnebex.djcore.data.trade.ProductType.EmgStock, mode.mTT)) {
                updateTTTabSelection(ProductType.STK_EMG);
            } else {
                updateTTTabSelection(ProductType.STK_ODD);
            }
        }
        // A passed quantity is held and shown; otherwise the default quantity is restored.
        if (!DjHelper.isNullOrEmpty(mode.mQty)) {
            setHoldingToOrderQty(mode.mQty);
            setCurrentQty(mode.mQty);
        } else {
            resetQtyToDefault();
        }

        if (!hasPricePriceString) {
            // The price is refreshed only when none was passed, so the quote fills it.
            refreshPrice(true);
        }

        // The view state is finally brought in line with the current account.
        refreshViewStateByAccount();
    }

    public void onRefreshRequested() {

    }

    @Override
    protected void onClearButtonClicked() {
        // Requests the current symbol's price before the reset, as onStart does, then drops held
        // values; the superclass handler runs last.
        if (null != mSymbolData) {
            requestSymbolPrice(mSymbolData.symbolBaseInfo.getSymbolId());
        }
        onViewReset();

        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        super.onClearButtonClicked();
    }

    @Override
    public void setViewStateDisable() {
        // The superclass disable runs first; the selector, quantity picker and keyboard are then
        // disabled and the buy/sell buttons turned off for the current side.
        super.setViewStateDisable();
        mSelectSymbolControl.setEnabled(false);
        setQtyActiveMode(false, true, false);
        mTradeFivePriceKeyboard.reset();
        setViewEnabled(false, false, false);
        handleBuySellEvent(false, mBSType);
    }

    @Override
    public void setViewStateNormal() {
        super.setViewStateNormal();
        mSelectSymbolControl.setEnabled(true);

        // The price picker is made active only with a symbol selected and mTT other than
        // STK_AFTER.
        if (null != mSymbolData && mTT != ProductType.STK_AFTER) {
            setLoading(true);
        } else {
            setLoading(false);
        }

        if (null != mSymbolSelectHandler) {
            mSymbolSelectHandler.doRefresh();
        }

        // The keyboard gets the last price for a selected symbol, then the clear mode is reset.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
        }
        clearModeChange(ClearMode.DEFAULT);
    }

    @Override
    public void setIQuoteService(QuoteService service) {
        super.setIQuoteService(service);
        // The quote service is passed on to the keyboard when it still exists.
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setQuoteService(service);
        }
    }

    @Override
    public void setISymbolService(DataManager service) {
        super.setISymbolService(service);
        // The symbol service is passed on to the keyboard when it still exists.
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setSymbolService(service);
        }
    }

    @Override
    public void onPriceSelected(FivePriceInfo priceInfo) {
        if (priceInfo == null) {
            return;
        }
        Map<TradeFieldId, Vector<Object>> ret = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
        // The keyboard's price type and price are sent together with PRICE_BUTTON_CLICK, so the
        // presenter sets both from one tap.
        addPriceParam(ret, new Pair2<>(priceInfo.getPriceType(), priceInfo.getPrice()));
        onChange(ChangeType.PRICE_BUTTON_CLICK, ret);
    }

    @Override
    public void onTradingChanged(boolean trading) {
        // Scrolling happens only when trading starts and a scroll view is attached.
        if (!trading) return;
        if (mOuterScrollView == null) return;

        // Posting delays the scroll until after the pending layout pass, so the scroll reaches the
        // bottom of the new content.
        mOuterScrollView.post(new Runnable() {
            @Override
            public void run() {
                mOuterScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onCheckedChanged2(View group, int checkedId) {
        if (group == mBSGroup) {
            onTabChanged(checkedId);
        }
    }

    @Override
    protected void setTradeType2(ProductType newTT) {
        // After the superclass switches type, the trade date, quantity limit for the new type and
        // cost are refreshed.
        super.setTradeType2(newTT);
        if (AppConfig.mEnableTDateRef && null != mSelectAccount && !DjHelper.isNullOrEmpty(mSymbolID)) {
            updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
        }

        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, newTT);

        queryCost(true);
    }

    @Override
    protected void onPriceTypeChanged(PriceType priceType) {
        super.onPriceTypeChanged(priceType);

        // None sets the type and forces a cost query; LIMIT sets it and marks the price for
        // filling from the next quote; other types query cost only when the type actually changed.
        if (priceType != null) {
            switch (priceType) {
                case None:
                    mPriceType = priceType;
                    queryCost(true);
                    break;
                case LIMIT:
                    mPriceType = priceType;
                    mIsPriceUpdate = true;
                    break;
                default:
                    if (mPriceType != priceType) {
                        mPriceType = priceType;
                        queryCost(true);
                    }
                    break;
            }
        } else {
            // A null type is stored as None under STK_AFTER and as null otherwise; price filling
            // is cancelled and the cost text redrawn.
            if (mTT == ProductType.STK_AFTER) {
                this.mPriceType = PriceType.None;
            } else {
                this.mPriceType = priceType;
            }

            mIsPriceUpdate = false;
            updateCostText();
        }
    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 view) {

    }

    @Override
    public void refresh() {
        // Drops the cached quote, re-queries symbol info, lets the next quote fill the price, and
        // forces a new quote request.
        super.refresh();

        mTradePriceItem = null;
        mIsTradePriceDataDirty = true;
        querySymbolInfo(false);

        setIsUpdatePrice(true);
        queryTradePrice(true);
    }

    @Override
    public void refreshAfterSymbolUpdate(String symbolId) {
        super.refreshAfterSymbolUpdate(symbolId);
        // Marks trade-session info and cost dirty so the queries below run again for the updated
        // symbol.
        this.isTSInfoDirty = true;
        this.isCostDirty = true;

        if (AppConfig.mEnableTDateRef && null != mSelectAccount && !DjHelper.isNullOrEmpty(mSymbolID)) {
            updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
        }
        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);

        queryCost(false);
        updateSymbolInfo(false);
    }

    /**
     * Has no body in this view; setViewStateDisable calls it.
     */
    public void setViewEnabled(boolean isEnabled, boolean showUnit, boolean showHint) {

    }
}
