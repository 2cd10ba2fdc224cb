/*
 * Implements the order-entry panel for overseas markets. It inflates its layout and wires the
 * area, buy/sell and currency radio groups, the quantity and price pickers and the five-price
 * keyboard, and it turns each user action into an onChange call carrying a field map built by
 * mPresenter. Selecting a symbol can first start a trade-ID lookup, and the symbol is only applied
 * once that lookup resolves. onTradeRequestData routes each asynchronous reply (trade IDs, symbol
 * info, trade price, quantity limit, cost) to a handler that updates fields and issues follow-up
 * requests. registerKeyboardReceivers resets the shared symbol state and dirty flags before any
 * new symbol is applied.
 */
package com.garnebex.djmodetrade2.view.oversea;

import android.content.Context;
import android.content.res.Resources;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.OverseaSetting.ExchangeCodeType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.params.OverseaDataParam;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.response.OverseaItem;
import com.garnebex.djcoretrade.response.OverseaItemMapResult;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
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
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.view.helper.SimpleSymbolPresenter;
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
 * The view listens to its own radio groups, to the five-price widget and to trade refreshes. Most
 * fields it assigns, such as mAreaGroup, mPresenter, mSymbolData and mCurrentQty, are not declared
 * here and so come from the superclass.
 */
public class TradeOrderOverseaViewV2 extends AbsTradeBaseTradeOrderOverseaPresenterCbView  implements TradeRefreshListener, DJRadioGroup.OnCheckedChangedListener, FivePriceWidget.FivePriceWidgetListener{
    /**
     * setLotSize uses this lot size when the symbol carries none or carries the INVALID_LOTSIZE
     * marker.
     */
    public static final String DEFAULT_LOTSIZE = "1";
    /**
     * setSymbolData passes this marker when it receives null data, and setLotSize treats it like
     * an empty lot size.
     */
    public static final String INVALID_LOTSIZE = "-";
    /**
     * A quantity of -1 means no upper limit. The quantity picker turns it into an empty
     * mCurrentQty, and setQtyLimitItem turns a max of -1 into 0.
     */
    public static final int SPOT_NO_UPLIMIT_QTY = -1;
    /**
     * setQtyLimitItem parses this as an int, and any limit max above 1000000 is replaced by 0, the
     * same as the no-limit case.
     */
    public static final String MAX_VALID_QTY = "1000000";

    /**
     * updateTradePriceView consumes this flag once: when it is set, the account's default LIMIT
     * quote field replaces the computed price, and the flag is then cleared.
     */
    protected boolean mIsLimitButtonClicked = false;
    /**
     * Holds the last trade-ID map received by onTradeIdsReady; registerKeyboardReceivers nulls it
     * together with the other symbol-bound state.
     */
    protected OverseaItemMapResult mTradeIDsResult;
    /**
     * Holds holding-to-order parameters while their trade IDs are looked up. onTradeParamsChanged
     * parks them here, and onTradeIdsReady feeds them back with mIsQueryTradeID set and then
     * clears the field.
     */
    protected TradeParams mTradeHoldingToOrder = null;
    /**
     * Holds the query waiting for trade-ID resolution. While it is non-null, requestTradeIDs may
     * send a request, and onTradeIdsReady turns it into a full query before clearing it.
     */
    protected SymbolQuery mRequestSymbolData;
    /**
     * Created in initTradeOrderSettings. It receives each selected or pending query and is
     * refreshed whenever the query changes or the view returns to normal state.
     */
    protected SimpleSymbolPresenter mSymbolSelectHandler;

    //Test
    private static final String TEST_OVERSEA_DATA_ALL = "";
    /**
     * Result count passed to OverseaDataParams.createParamInfo when the symbol search is opened.
     */
    private static final int TEST_OVERSEA_DATA_COUNT = 30;

    /**
     * Delegates to the two-argument constructor with no attributes.
     */
    public TradeOrderOverseaViewV2(Context context) {
        this(context, null);
    }

    public TradeOrderOverseaViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initView() {
        mInflater.inflate(AppResIds.LayoutRes.layout_trade_order_subview_oversea, this);
        // A zero color from getBackgroundColor leaves the inflated background as it is.
        int style = getBackgroundColor();
        if (style != 0) {
            setBackgroundColor(style);
        }
        mAreaGroup = (DJRadioGroup)findViewById(AppResIds.IdRes.id_tradebar_area_group);
        mBSGroup = (DJRadioGroup)findViewById(AppResIds.IdRes.id_action_type_bs);
        mCurrencyGroup = (DJRadioGroup) findViewById(AppResIds.IdRes.id_tradebar_currency_group);
        mSelectSymbolControl = (TradeOrderSelectSymbolControlV2)findViewById(AppResIds.IdRes.id_tradebar_symbolselect_control);
        mQtySelectPicker = (XNumberPicker)findViewById(AppResIds.IdRes.id_tradebar_qtyselect_picker);
        mPriceSelectPicker = (XNumberPicker)findViewById(AppResIds.IdRes.id_tradebar_priceselect_picker);
        mTradeFivePriceKeyboard = (FlashPlaceWidget) findViewById(AppResIds.IdRes.id_trade_order_five_price_keyboard);
        mInfoCalcStockViewGroup = (ViewGroup)findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_group);
        mInfoCalcStockLabel = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_label);
        mInfoCalcStockValueView = (TextView)findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_value);
        mInfoCalcStockProgress = (XProgressBar) findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_progress);
        mInfoTradeUnitGroup = (ViewGroup) findViewById(AppResIds.IdRes.id_tradebar_trade_unit_group);
        mInfoTradeUnitLabel = (TextView)findViewById(AppResIds.IdRes.id_tradebar_trade_unit_label);
        mInfoTradeUnitView = (TextView)findViewById(AppResIds.IdRes.id_tradebar_trade_unit_value);
        mInfoTradeUnitStringView = (TextView) findViewById(AppResIds.IdRes.id_tradebar_trade_unit_string);
        mAreaGroup.setOnCheckedChangedListener(this);
        mBSGroup.setOnCheckedChangedListener(this);
        mCurrencyGroup.setOnCheckedChangedListener(this);

        // The view registers itself as the symbol-selection callback of the symbol control.
        mSelectStockListener = this;
        mSelectSymbolControl.setEditControlFocusable(false);
        mSelectSymbolControl.setTradeType(ProductType.Oversea);
        mSelectSymbolControl.setFontIndex(2);
        mSelectSymbolControl.addSelectSymbolControlCallback(mSelectStockListener);
        mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControlV2.OnEventListener() {
            @Override
            public void onSearchAnimationRequested(Object sender) {
                // Sets the match-count flag before openSymbolSearch runs. That method returns
                // without opening anything when the area, the account or the broker ID is missing.
                setIgnoreMatchCount2(true);
                openSymbolSearch(sender);
            }
        });

        refreshAreaGroup();
        mTradeFivePriceKeyboard.setKeyboardEventCallback(this);
        mTradeFivePriceKeyboard.setTradeInfo(ProductType.Oversea);

        mQtySelectPicker.setHintColor(AppResIds.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);
        // When no-account hints are force-cleared, both pickers keep showing their values even
        // while disabled.
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // The picker can show the no-limit value -1, but it is stored as an empty
                // quantity. For example, a picker value of "-1" gives mCurrentQty "" and takes the
                // refreshCostLabel branch instead of a cost query.
                String currentQtyValue = mQtySelectPicker.getCurrentValue();
                if (currentQtyValue.equals(String.valueOf(SPOT_NO_UPLIMIT_QTY))) {
                    mCurrentQty = "";
                } else {
                    mCurrentQty = currentQtyValue;
                }
                // The quantity listener is notified only once a symbol query is set.
                if (mSymbolData != null) {
                    if (mQtyChangeListener != null) {
                        mQtyChangeListener.onChange();
                    }
                }
                // An empty quantity can't be costed, so only the cost label is refreshed; any
                // other value sends a forced cost query, which canQueryCost still filters.
                if (DjHelper.isNullOrEmpty(mCurrentQty)) {
                    refreshCostLabel();
                } else {
                    queryCost(true);
                }

                // Every value change ends by reporting QTY_CHANGE to the presenter with a freshly
                // built field map.
                onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
            }
        });
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText edittext) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, edittext, null);
            }
        });
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // Packs the account, quantity, symbol, trade type, lot size and quantity limit so
                // the presenter can compute the stepped quantity. The decrease handler below is
                // identical except that it uses QTY_DECREASE.
                OrderQtyInfo orderInfo = new OrderQtyInfo();
                orderInfo.tradeAccount = mSelectAccount;
                orderInfo.viewQty = mCurrentQty;
                orderInfo.symbolID = mSymbolID;
                // mSymbolInfo stays null until onSymbolInfoReady accepts a reply, so before that
                // the detail is passed as null.
                orderInfo.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
                orderInfo.tt = getTT();
                orderInfo.lotSize = mLotSize;
                orderInfo.qtyLimit = mQtyLimitItem;
                Map<TradeFieldId, Vector<Object>> presenterParams = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
                addQtyParam(presenterParams, orderInfo);
                onChange(ChangeType.QTY_INCREASE, presenterParams);
            }
        });
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                OrderQtyInfo orderInfo = new OrderQtyInfo();
                orderInfo.tradeAccount = mSelectAccount;
                orderInfo.viewQty = mCurrentQty;
                orderInfo.symbolID = mSymbolID;
                orderInfo.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
                orderInfo.tt = getTT();
                orderInfo.lotSize = mLotSize;
                orderInfo.qtyLimit = mQtyLimitItem;
                Map<TradeFieldId, Vector<Object>> presenterParams = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
                addQtyParam(presenterParams, orderInfo);
                onChange(ChangeType.QTY_DECREASE, presenterParams);
            }
        });
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // resolvePriceType may return a different price type for the typed value. Only a
                // real change calls onTradeInfoChanged, which updates mPriceType and may query the
                // cost again.
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                PriceType checkedPriceType = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);
                if(checkedPriceType!= mPriceType) {
                    onTradeInfoChanged(checkedPriceType);
                }
                logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, mCurrentPrice={}, mPriceType={}", mCurrentPrice, mPriceType);
                onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
            }
        });
        mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // Records whether the quantity editor currently has focus.
                mIsQtyPickerEdit = hasFocus;
            }
        });
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                mIsPricePickerEdit = hasFocus;
                // Focusing the price editor calls setTradeButtonEnabled(false), which hides the
                // price picker's progress. For every trade type except STK_AFTER it also shows the
                // select-price hint.
                if (hasFocus) {
                    setTradeButtonEnabled(false);
                    if (getTT() != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                        Resources res = getContext().getResources();
                        setPriceText(res.getString(AppResIds.StringIds.string_hint_select_price));
                    }
                }
            }
        });
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText edittext) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, edittext, null);
            }
        });
        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                // Gives the presenter the symbol info, the current price and the (mUplimit,
                // mDownLimit) pair for computing the stepped price. The decrease handler differs
                // only in its ChangeType.
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.symbolInfo = mSymbolInfo;
                orderInfo.strPrice = mCurrentPrice;
                orderInfo.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);
                Map<TradeFieldId, Vector<Object>> presenterParams = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
                addPriceParam(presenterParams, orderInfo);
                onChange(ChangeType.PRICE_INCREASE, presenterParams);
            }
        });
        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                OrderInfo orderInfo = new OrderInfo();
                orderInfo.symbolInfo = mSymbolInfo;
                orderInfo.strPrice = mCurrentPrice;
                orderInfo.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);
                Map<TradeFieldId, Vector<Object>> presenterParams = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
                addPriceParam(presenterParams, orderInfo);
                onChange(ChangeType.PRICE_DECREASE, presenterParams);
            }
        });
        // Both pickers get their event callback from getXNumberPickerEventHandler.
        mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());

    }

    @Override
    protected int getBackgroundColor() {
        // Supplies the color that initView applies when it is non-zero.
        return ViewUtils.getColor(getContext(), AppResIds.ColorRes.Black);
    }

    @Override
    protected void initTradeOrderSettings() {
        // The symbol helper is created only after the superclass settings are in place, and it is
        // refreshed once right away.
        super.initTradeOrderSettings();
        mSymbolSelectHandler = new SimpleSymbolPresenter(getContext(), this);
        mSymbolSelectHandler.refresh();
    }

    @Override
    protected void refreshTradeSettings() {
        // With a symbol set, this requests the trade date again (when enabled), then the quantity
        // limit, the trade price and the trade IDs, and for buy orders the cost. Every request
        // here is non-forcing, so requestTradeIDs sends only while isTSInfoDirty is set. A pending
        // mRequestSymbolData also asks for trade IDs again.
        if (mSymbolData != null) {
            if (AppConfig.mEnableTDateRef) {
                if (mSelectAccount != null ) {
                    updateTDate(mSelectAccount, mSelectAccount.getBrokerID(), mTradeType, getTT());
                }
            }
            requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, getTT());
            requestTradePrice(false);

            requestTradeIDs(false);

            if (mBSType == OrderSide.B) {
                queryCost(false);
            }
        }
        if (mRequestSymbolData != null) {
            requestTradeIDs(false);
        }
    }

    @Override
    protected void clearTradeSettings() {
        SymbolQuery symbolData = mSymbolData;
    }

    @Override
    protected void onRelease() {
        // registerKeyboardReceivers cancels any running cost query and resets all symbol-bound
        // state before the five-price keyboard is hidden and dropped.
        registerKeyboardReceivers();
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.hideKeyboard();
            // With the keyboard nulled, the guarded calls in onTradeOrderReady, setIQuoteService
            // and setISymbolService skip it from then on.
            mTradeFivePriceKeyboard = null;
        }

    }

    @Override
    protected void showBSType(OrderSide orderSide) {
        // Checks the tab that getTabIdForBSType maps to the given side.
        mBSGroup.check(getTabIdForBSType(orderSide));

    }

    @Override
    protected void updateBSType(OrderSide orderSide) {
        // A side change sends a forced cost query, and canQueryCost lets it through only for buy
        // orders.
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
        // Setting the price in code also clears the update-price flag. updateTradePriceView then
        // leaves this price alone until the flag is set again, for example by refresh.
        mPriceSelectPicker.setCurrentValue(price);
        setIsUpdatePrice(false);
    }

    @Override
    public void clearPriceInput() {
        // Used wherever the price must be blanked, for example when the market type is -1, after a
        // disconnect, or before a holding price is applied.
        setTradeButtonEnabled(false);
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public void setCurrentQty(String qty) {
        mQtySelectPicker.setCurrentValue(qty);
    }

    @Override
    public void setTradeButtonEnabled(boolean isEnabled) {
        // Only the price picker's progress indicator is switched here.
        mPriceSelectPicker.setProgressVisible(isEnabled);
    }

    @Override
    public void showTradeResult(String msg, String symbolID, SettleState settleState) {
        // Shows the message together with the symbol ID in the symbol control.
        mSelectSymbolControl.setSymbolText(msg, symbolID);
    }

    public void setSymbolSelectData(SettleState settleState) {
        // updateTradePriceView calls this with the settle state of each ready quote.
        mSelectSymbolControl.setSettleState(settleState);
    }

    @Override
    public void onRangeChanged(int index, int page) {
        // An index of 0 leaves the search button's color unchanged.
        if (index != 0) {
            mSelectSymbolControl.setSearchButtonBackgroundColor(index);
        }
    }

    @Override
    public void refreshQtyText() {
        if(mSymbolData != null) {
            // Stops price updates for the current symbol first, then resets the symbol state and
            // refreshes the symbol edit text.
            stopPriceUpdate(mSymbolData.symbolBaseInfo.getSymbolID());
        }
        registerKeyboardReceivers();
        mSelectSymbolControl.refreshEditText();
    }

    private void openSymbolSearch(Object sender) {
        // The search needs a selected area and an account with a broker ID.
        if (mSelectArea == null || mSelectAccount == null || DjHelper.isNullOrEmpty(mSelectAccount.getBrokerID()))
            return;

        String listID = "";
        // The list ID stays empty when no symbol is selected.
        if (mSymbolData != null) {
            listID = mSymbolData.listID;
        }
        boolean bOnlyOpenTrade = false;
        // A non-zero first entry in the area's tradeOnlyList sets bOnlyOpenTrade for the search
        // parameters.
        if (mSelectArea.tradeOnlyList.get(0) != 0) {
            bOnlyOpenTrade = true;
        }

        String keyword = "";
        OverseaDataParam params = OverseaDataParams.createParamInfo(mSelectArea.name, mSelectArea.exchList, bOnlyOpenTrade, keyword, mSelectAccount.getBrokerID(), TEST_OVERSEA_DATA_COUNT);
        // The search goes to the TRADE_OPEN_SEARCH receiver on the event bus only when exactly one
        // receiver is registered; with zero or several, nothing happens.
        LinkedList<Object> handlers = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        if (handlers.size() == 1) {
            ((TradeDataHandler) handlers.get(0)).handleResultWithOptions(this, ProductType.Oversea, this, this, sender, listID,  params);
        }
    }

    @Override
    public void setUnitEnabled(boolean enabled) {
        // The price picker's active mode follows the enabled flag, and disabling also closes the
        // keyboard if the price is being edited.
        mPriceSelectPicker.setActiveModeAndReset(enabled, true);
        if (!enabled) {
            closeKeyboardIfPriceEditing();
        }
    }


    public void updatePriceButtons(boolean enabled, boolean needAlert, boolean checked) {
        if (!enabled) {
            closeKeyboardIfPriceEditing();
        }
    }

    @Override
    public void setPriceText(String hint) {
        mPriceSelectPicker.setHintText(hint);
    }

    @Override
    public void setViewEnabled(boolean enabled, boolean isAutoENable) {
        // Acts only on the quantity picker: it passes the active mode and the auto-enable flag
        // through, and disabling closes the keyboard if the quantity is being edited.
        mQtySelectPicker.setActiveModeAndReset(enabled, isAutoENable);
        if (!enabled) {
            closeKeyboardIfQtyEditing();
        }
    }

    public void setQtyState(boolean isEnable, boolean isRealtimeEneable, boolean hasUnitChanged) {
        mQtySelectPicker.setActiveMode(isEnable, isRealtimeEneable, hasUnitChanged);
        if (!isEnable) {
            closeKeyboardIfQtyEditing();
        }
    }

    @Override
    public void setQtyEnabled(boolean enabled) {
        // When FORCE_DISABLE_QTY_UNIT is true, the quantity unit is turned off whatever the
        // enabled argument says.
        if (FORCE_DISABLE_QTY_UNIT == true){
            mQtySelectPicker.setHasUnit(false);
        } else {
            mQtySelectPicker.setHasUnit(enabled);
        }
    }

    @Override
    public void setQtyHint(String hint) {
        mQtySelectPicker.setHintText(hint);
    }

    @Override
    public void hideAutoSuggestionMask() {
        // The price picker uses the plain hint color when there is no symbol. With a symbol,
        // STK_AFTER gets its own color and every other trade type keeps the plain one.
        int color = AppResIds.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            color = (getTT() == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) ? AppResIds.ColorRes.text_color_tradebar_stock_subview_tt_after_price : AppResIds.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
        }
        mPriceSelectPicker.setHintColor(color);

    }

    @Override
    public void setQtyText(String text) {
        logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", text);
        mQtySelectPicker.setUnitText(text);
    }

    @Override
    public void setButtonsVisible(boolean visible, boolean visible2) {
        // Passes both visibility flags straight to the quantity picker.
        mQtySelectPicker.setUnitAndValueVisibility(visible, visible2);
    }

    @Override
    public void setPriceEnabled(boolean bEnabled) {
        // Enabling only refreshes the stock hint. Disabling shows quantity hints that depend on
        // the trade type, and only STK_EMG and STK_ODD have a branch; any other type does nothing.
        if (bEnabled) {
            refreshStockHint();
        } else {
            // For STK_EMG, a selected symbol gets the select-quantity hint plus the non-lot hint,
            // and no symbol gets the generic selection hint.
            if (getTT() == com.garnebex.djcoretrade.data.order.ProductType.STK_EMG) {
                if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                    Resources res = getContext().getResources();
                    setQtyHint(res.getString(AppResIds.StringIds.string_hint_select_qty));
                    refreshNonLotHint();
                } else {
                    showSelectHint(mTradeType, getTT());
                }
            } else if (getTT() == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                // For STK_ODD with a symbol, the quantity unit is enabled, the select-stock hint
                // is shown and the odd_unit string becomes the unit label.
                if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                    setQtyEnabled(true);
                    // With no quantity only the unit is shown and auto-enable is off; with a
                    // quantity auto-enable is on. In both cases the picker is enabled only in the
                    // NORMAL view state.
                    if (DjHelper.isNullOrEmpty(mCurrentQty)) {
                        setButtonsVisible(true, false);
                        if (getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                            setViewEnabled(true, false);
                        }
                    } else {
                        if (getViewState() == ViewState.NORMAL) {
                            setViewEnabled(true, true);
                        }
                    }
                    Resources res = getContext().getResources();
                    setQtyHint(res.getString(AppResIds.StringIds.string_hint_select_stk));
                    setQtyText(res.getString(AppResIds.StringIds.odd_unit));
                } else {
                    showSelectHint(mTradeType, getTT());
                }
            }
        }
    }

    @Override
    protected void registerKeyboardReceivers() {
        // Resets all symbol-bound state. A running cost query is cancelled only when a symbol ID
        // exists. The quote, limit, trade-ID, lot-size and update fields are then cleared, and the
        // cost and symbol info are marked dirty so the next symbol triggers fresh requests.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            cancelCost();
        }

        clearSymbolData();
        mTDate = null;
        mOrderObj = null;
        // Omits.OmitInt marks that no exchange is known; setSymbolData sets the exchange again
        // from the parsed symbol ID.
        mExchID = Omits.OmitInt;
        mTradePriceItem = null;
        mSymbolInfo = null;
        mUplimit = null;
        mDownLimit = null;
        mTradeIDResult = null;
        mTradeIDsResult = null;
        mQtyLimitItem = null;          // clear qty limit item
        mIsTradeIDUpdate = false;
        mIsSendOrderNew = false;
        mIsPriceUpdate = false;
        mIsPriceSelectNeedUpdate = false;
        isCostDirty = true;
        mIsLotSizeUpdate = false;
        isSymbolInfoDataDirty = true;
    }

    @Override
    protected boolean isTradeIdReady(PairLotSizeResult lotSizeResult, TradeSymbolInfo prevSymbolInfo, TradeSymbolInfo currSymbolInfo) {
        // Ready only when the current query carries a non-empty trade ID; the lot-size and
        // symbol-info arguments play no part in the result.
        return (mSymbolData != null && !DjHelper.isNullOrEmpty(mSymbolData.tradeID));
    }

    public void setCalcStockProgressVisible(boolean visible) {
        // GONE rather than INVISIBLE is used, so the hidden progress bar takes no layout space.
        logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", visible);
        if (visible) {
            mInfoCalcStockProgress.setVisibility(View.VISIBLE);
        } else {
            mInfoCalcStockProgress.setVisibility(View.GONE);
        }
    }

    @Override
    protected void unregisterKeyboardReceivers() {

        // Runs the full clear path: stop price updates, reset the symbol state, then the
        // superclass clear.
        onClearButtonClicked();

    }

    /**
     * isClearData forces a new request by marking the trade-ID info dirty. A request is sent only
     * while that flag is set, the view is visible, and both a pending query and an account exist.
     */
    protected void requestTradeIDs(boolean isClearData) {
        if (isClearData) {
            isTSInfoDirty = true;
        }


        boolean bNeedUpdate = (mIsVisible && isTSInfoDirty
                && mRequestSymbolData != null
                && mSelectAccount != null);
        if (bNeedUpdate) {
            // The symbol ID and the trade ID of the pending query go out as two lists of at most
            // one element each, and either list may be empty.
            List<String> queryXQIDs = new ArrayList<String>();
            if (mRequestSymbolData.symbolBaseInfo != null && !DjHelper.isNullOrEmpty(mRequestSymbolData.symbolBaseInfo.getSymbolID())) {
                queryXQIDs.add(mRequestSymbolData.symbolBaseInfo.getSymbolID());
                logger.debug("TRACE_OVERSEA_TRADEID, requestTradeIDs, mRequestSymbolData.symbolBaseInfo.getSymbolID()={}", mRequestSymbolData.symbolBaseInfo.getSymbolID());
            }

            List<String> queryTradeIDs = new ArrayList<String>();
            if (!DjHelper.isNullOrEmpty(mRequestSymbolData.tradeID)) {
                queryTradeIDs.add(mRequestSymbolData.tradeID);
                logger.debug("TRACE_OVERSEA_TRADEID, requestTradeIDs, mRequestSymbolData.tradeID={}",mRequestSymbolData.tradeID);
            }

            sendTradeIdsRequest(mSelectAccount, queryXQIDs, queryTradeIDs);
        }
    }

    protected boolean sendTradeIdsRequest(TradeAccount account, List<String> bingXQIDs, List<String> bingTradeIDs) {
        // Packs the account, the symbol-ID list and the trade-ID list in this order. The reply is
        // handled under TYPE_TRADE_IDS in onTradeRequestData.
        Vector<Object> vec = new Vector<Object>();
        vec.add(account);
        vec.add(bingXQIDs);
        vec.add(bingTradeIDs);

        return mPresenter.handleAction(TradeRequestType.TYPE_TRADE_IDS, vec);

    }

    @Override
    protected boolean cancelCost() {
        // Hides the cost progress before the superclass cancels the query.
        setCalcStockProgressVisible(false);
        return super.cancelCost();
    }

    @Override
    protected boolean canQueryCost() {
        // Cost is queried only with a dirty cost, an account, full symbol info, a numeric
        // quantity, a numeric price under LIMIT or None, the buy side and a non-zero quantity. For
        // example, qty "10", price "12.5", LIMIT and side B give true, while the same values with
        // side S give false.
        if (isCostDirty && mSelectAccount != null && isFullSymbolInfo(mSymbolData) && TradeUtil.isNumeric(mCurrentQty) ) {
            int qtyVal = Integer.parseInt(mCurrentQty);

            boolean priceExist = ((mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) && TradeUtil.isNumeric(mCurrentPrice)) ? true : false;
            if (priceExist && mBSType == OrderSide.B && qtyVal != 0) {
                return true;
            }
        }
        return false;
    }

   @Override
    protected boolean doCostRequest() {

        // The account type is fixed to STK_CASH here. The reply arrives as TYPE_COST_OVERSEA in
        // onTradeRequestData.
        return  requestCostOversea(mSelectAccount, getTT(), mSymbolData.symbolBaseInfo.getSymbolID(),
                 mSymbolData.tradeID, mBSType, AccountType.STK_CASH,
                mCurrentQty,
                mCurrentPrice);

    }

    @Override
    public com.garnebex.djcoretrade.data.order.ProductType getTT() {

        // The trade type is recomputed from mSelectArea on every call and cached in mTT, so an
        // area change takes effect on the next call.
        mTT = TradeHelper.getDefaultTradeType(mSelectArea);
        return mTT;
    }

    @Override
    protected com.garnebex.djcoretrade.data.order.ProductType getRequestCostTT() {
        // Cost requests reuse the area-derived trade type.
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
    protected void onCostResult(boolean visible) {
        if (visible) {
            setCalcStockProgressVisible(true);
        } else {
            setCalcStockProgressVisible(false);
        }
    }

    @Override
    protected void setCostText(String value) {
        mInfoCalcStockValueView.setText(value);
    }

    @Override
    protected void showMessage(String value, String unit) {
        // Fills the trade-unit value and unit labels. refreshLotSizeView uses it to show the lot
        // size, and the symbol-info error path uses it to clear both labels.
        logger.debug("refreshInfoTradeUnitValue, value={}", value);
        mInfoTradeUnitView.setText(value);
        mInfoTradeUnitStringView.setText(unit);
    }

    @Override
    protected void onTradeRequestData(ViewResult data) {
        // Replies are dropped while the view is hidden or when data is null. The superclass sees
        // each reply first, and then the kind picks the handler. Errors are only logged, except
        // that a symbol-info error for the current symbol also blanks the unit labels.
        if (!mIsVisible || data == null) {
            return;
        }

        logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}, mSymbolData={}", data.mKind, data.mTypeObj, mSymbolData);
        super.onTradeRequestData(data);
        switch (data.mKind) {
            //取得交易單號
            case TYPE_TRADE_IDS:
                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof OverseaItemMapResult) {
                        onTradeIdsReady((OverseaItemMapResult) data.mTypeObj);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            case TYPE_SYMBOL_INFO:
                if (data.mError == null) {
                    // The pair is cast without a type check: its first entry is read as the symbol
                    // ID and its second as the symbol info.
                    if (data.mTypeObj != null && data.mTypeObj instanceof Pair2<?,?>) {
                        Pair2<String, TradeSymbolInfo> symbolInfoPair = (Pair2<String, TradeSymbolInfo>)data.mTypeObj;
                        onSymbolInfoReady(symbolInfoPair.first, symbolInfoPair.second);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    if (!mIsVisible) {
                        return;
                    }

                    // On error the payload may be the symbol ID that failed, and only a match with
                    // mSymbolID clears the unit display.
                    if (data.mTypeObj != null && data.mTypeObj instanceof String) {
                        String symbolID = (String)data.mTypeObj;
                        if (!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(symbolID)) {
                            showMessage("", "");
                        }
                    }
                }
                break;
            case TYPE_TRADE_PRICE:
                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof Pair2<?,?>) {
                        Pair2<String, QuoteFields> obj = (Pair2<String, QuoteFields>)data.mTypeObj;
                        onTradePriceReady(obj.first, obj.second);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            case TYPE_QTY_LIMIT:
                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof QtyItem) {
                        setQtyLimitItem((QtyItem)data.mTypeObj);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;
            case TYPE_COST_OVERSEA:
                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof StrResult) {
                        // A successful cost reply is shown through onError, which writes the cost
                        // text.
                        onError((StrResult)data.mTypeObj);
                    }
                } else {
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
                break;

            default:
                break;

        }
    }

    protected void onError(StrResult strResult) {
        // Writes the formatted cost, hides the progress, and clears isCostDirty. canQueryCost then
        // refuses further cost queries until registerKeyboardReceivers or refreshAfterSymbolUpdate
        // marks the cost dirty again.
        if (strResult != null) {
            this.setCostText(formatCostText(strResult));
            setCalcStockProgressVisible(false);
            isCostDirty = false;

        }
    }

    protected String formatCostText(StrResult strResult) {
        if (strResult != null) {
            // The cost value is followed directly by the unit from formatCostUnit; for example, a
            // result of "1000" with unit "X" gives "1000X".
            return strResult.strResult + formatCostUnit(mSelectAccount, mSymbolData.currencyCode);
        }
        return "";
    }

    protected String formatCostUnit(TradeAccount tradeAccount, String currencyCode) {
        // No account gives no unit, and a null from resolveBrokerName also becomes an empty
        // string.
        if (tradeAccount == null) {
            return "";
        }
        String costUnit = TradeUtil.resolveBrokerName(tradeAccount.getBrokerID(), currencyCode);
        return costUnit != null ? costUnit : "";
    }

    private void onSymbolInfoReady(String symblID, TradeSymbolInfo symbolInfo) {
        // Info for any symbol other than the current one is ignored, so late replies for an
        // earlier symbol are dropped. On a match the info is stored, its dirty flag cleared, and
        // the quantity limit and trade price are requested now that the info exists.
        if (mSymbolData != null && mSymbolData.symbolBaseInfo.getSymbolID().equals(symblID)) {
            mSymbolInfo = symbolInfo;
            logger.debug("onSymbolInfoReady " +symbolInfo.getSymbolID() + ", sp =" + symbolInfo.getSp());
            isSymbolInfoDataDirty = false;
            this.clearModeChange(ClearMode.DEFAULT);
            requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, getTT());
            requestTradePrice(false);
        }
    }

    private void onTradeIdsReady(OverseaItemMapResult result) {
        // The pending query is resolved against the returned map: the symbol-ID key wins and the
        // trade-ID key is the fallback. With no match, both the pending query and the dirty flag
        // stay set, so a later requestTradeIDs can try again.
        if (result != null && mRequestSymbolData != null) {
            this.mTradeIDsResult = result;
            String xqId = (mRequestSymbolData.symbolBaseInfo != null) ? mRequestSymbolData.symbolBaseInfo.getSymbolID() : "";
            String iTradeId = mRequestSymbolData.tradeID;

            String listID = mRequestSymbolData.listID;

            OverseaItem overseaItem = null;
            boolean isTradeIdsReady = false;
            if (!DjHelper.isNullOrEmpty(xqId) && result.mOverseaItemMap.containsKey(xqId)) {
                overseaItem = result.mOverseaItemMap.get(xqId);
                isTradeIdsReady = true;

            } else if (!DjHelper.isNullOrEmpty(iTradeId) && result.mOverseaItemMap.containsKey(iTradeId)) {
                overseaItem = result.mOverseaItemMap.get(iTradeId);
                isTradeIdsReady = true;
            }

            logger.debug("TRACE_OVERSEA_TRADEID, onTradeIDsResult, isTradeIdsReady={}", isTradeIdsReady);
            if (isTradeIdsReady) {
                // The resolved query combines the pending base info, the matched item and the
                // pending list ID.
                SymbolQuery newQuery = TradeUtil.buildQuoteInfoWithTrade(mRequestSymbolData.symbolBaseInfo, overseaItem, listID);
                logger.debug("TRACE_OVERSEA_TRADEID, TRACE_SYMBOL_NAME, onTradeIDsResult, symbolBaseInfo={}", newQuery.symbolBaseInfo);
                // A parked holding-to-order request resumes through onTradeParamsChanged with
                // mIsQueryTradeID true, which takes the branch that applies the symbol directly.
                if (mTradeHoldingToOrder != null) {
                    mTradeHoldingToOrder.mSymbolData = newQuery;
                    mTradeHoldingToOrder.mIsQueryTradeID = true;
                    onTradeParamsChanged(mSelectAccount, mTradeHoldingToOrder);
                    mTradeHoldingToOrder = null;
                } else {
                    // mRequestSymbolData is still set during this call, so the first lookup
                    // condition in onSymbolSelected fails. The resolved query is applied through
                    // setSymbolData unless it has no base info but does have a trade ID.
                    onSymbolSelected(newQuery);
                }
                // The pending query is cleared only after it has been used, so requestTradeIDs
                // stops resending it.
                mRequestSymbolData = null;
                isTSInfoDirty = false;
            }
        }
    }

    @Override
    protected void setQtyLimitItem(QtyItem qtyLimitItem) {
        if (qtyLimitItem != null) {
            // Out-of-range maxima become 0 before the superclass stores the item; for example, a
            // max of 2000000 or -1 becomes 0, while a max of 500 is kept.
            if (qtyLimitItem.max > Integer.parseInt(MAX_VALID_QTY) || qtyLimitItem.max == SPOT_NO_UPLIMIT_QTY) {
                qtyLimitItem.max = 0;
            }
        }
        super.setQtyLimitItem(qtyLimitItem);
    }

    private void onTradePriceReady(String xqId, QuoteFields tradePriceItem) {
        // Only a price for the current symbol is accepted, compared case-insensitively; it then
        // refreshes the price view and sends a non-forced cost query.
        if (!DjHelper.isNullOrEmpty(xqId) && xqId.equalsIgnoreCase(mSymbolID) && tradePriceItem != null) {
            mTradePriceItem = tradePriceItem;
            updateTradePriceView();
            queryCost(false);
        }
    }

    protected void updateTradePriceView() {
        // Nothing happens while the view is hidden, without a price item, or before the item
        // reports mIsReady; in those cases mIsTradePriceDataDirty stays as it was.
        if (!mIsVisible || mTradePriceItem == null) {
            return;
        }
        logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}", mTradePriceItem, mIsPriceSelectNeedUpdate,  mIsPriceUpdate, mTradePriceItem.mIsReady);
        if (!mTradePriceItem.mIsReady) {
            return;
        }
        // The limits are copied only when the item has quote data, so earlier limits survive an
        // empty quote.
        if (hasQuoteData(mTradePriceItem)) {
            mUplimit = mTradePriceItem.mUpLimit;
            mDownLimit = mTradePriceItem.mDownLimit;
        }
        setSymbolSelectData(mTradePriceItem.mSettle);

        // The price field is rewritten only when an update was requested. Both flags are reset
        // afterwards, so one quote fills the price once.
        if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
            // A market type of -1 blanks the price and re-applies the trade type instead of
            // filling in a price.
            if (mSymbolInfo != null && mSymbolInfo.getMarketType() == -1) {
                clearPriceInput();
                onTradeTypeChanged(getTT());
            } else {
                if (hasQuoteData(mTradePriceItem)) {
                    // The price is picked for the current side, with isTradePriceUpdateWithSetting
                    // passed on to getTradePriceString.
                    String newPriceString = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);
                    if (mIsLimitButtonClicked) {
                        // After a limit click, the account's default LIMIT field replaces the
                        // price, but only when the field ID isn't -1 and its value isn't blank.
                        int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);

                        if (fieldID != -1) {
                            String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
                            logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", fieldID, tmpPrice, newPriceString);
                            if (!QuoteFormatUtil.isBlankValue(tmpPrice)) {
                                newPriceString = tmpPrice;
                            }
                        }
                        mIsLimitButtonClicked = false;
                    }

                    // A null, empty or blank price falls back to onTradeTypeChanged. A valid price
                    // is written only while getIsUpdatePrice is true, so a price set through
                    // setCurrentPrice is kept.
                    if (newPriceString == null || newPriceString.length() <= 0 || QuoteFormatUtil.isBlankValue(newPriceString)) {
                        onTradeTypeChanged(getTT());
                    } else {
                        if (getIsUpdatePrice()) {
                            setCurrentPrice(newPriceString);
                        }
                    }
                } else {
                    onTradeTypeChanged(getTT());
                }
            }
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
        }
        // Runs for every ready item: it hides the price progress and marks the price data as
        // fresh.
        setTradeButtonEnabled(false);
        mIsTradePriceDataDirty = false;
    }

    /**
     * Returns null when required data is missing: no account, no symbol query, no trade type, an
     * empty quantity, or price type None with an empty price.
     */
    @Override
    protected com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide orderSide) {
        // filter error
        if (mSelectAccount == null || mSymbolData == null || mTradeType == null
                || mCurrentQty.equals("")
                || (mPriceType == PriceType.None && mCurrentPrice.equals(""))) {
            return null;
        }

        //set order object by filling it
        com.garnebex.djcoretrade.data.order2.OrderEntry order = new com.garnebex.djcoretrade.data.order2.OrderEntry();

        //set account
        order.aid = mSelectAccount.getAccountID();

        //set symbol
        order.symbol = TradeUtil.getSymbolOrTradeId(mSymbolData);

        //edit buy flag
        order.bs = orderSide;
        // The side is written to both bs and bs1.
        order.bs1 = orderSide;
        //set trade id
        setTradeID(order);

        //edit price type
        order.pt = PriceType.None;
        order.price = Double.parseDouble(mCurrentPrice);

        //edit qty
        order.ot = AccountType.STOCK;
        order.qtyOriginal = Integer.parseInt(mCurrentQty);

        //edit trade type
        order.tt = TradeHelper.getTradeTypeBySymbol(mSelectArea, mSymbolData.symbolBaseInfo.getSymbolID());

        //add tdate and session
        if (isTDateRequired()) {
            // tdate and session are taken from mTDate only when isTDateRequired is true; otherwise
            // the session is an empty string and tdate is left unset.
            order.tdate = mTDate.getTDate();
            order.session = mTDate.getSession();
        } else {
            order.session = "";
        }

        // payCurrency is set only when a currency has been selected.
        setCurrency(order);

        return order;
    }

    protected void setTradeID(com.garnebex.djcoretrade.data.order2.OrderEntry order) {
        // An empty trade ID leaves order.tradeID unset.
        if (!DjHelper.isNullOrEmpty(mSymbolData.tradeID)) {
            order.tradeID = mSymbolData.tradeID;
        }
    }

    protected void setCurrency(com.garnebex.djcoretrade.data.order2.OrderEntry order){
        if(mSelectCurrency != null) {
            order.payCurrency = mSelectCurrency.currencyOrderFlag;
        }
    }

    @Override
    protected OrderEntry buildConfirmEntry(OrderSide orderSide) {
        // Builds the entry shown in the confirm view. It does no null checks, so an account and a
        // symbol query must be set first. The price is copied only for None and LIMIT, so any
        // other price type leaves entry.price unset.
        OrderEntry entry = new OrderEntry();
        entry.bs = orderSide;
        entry.aid = mSelectAccount.getDisplayAID();
        entry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolID();
        entry.tradeId1 = mSymbolData.tradeID;
        // The display pair holds the symbol ID and the parent code derived from the symbol ID and
        // trade ID.
        entry.dispSymbolPair = new Pair2<String, String>(mSymbolData.symbolBaseInfo.getSymbolId(), TradeUtil.getParentCode(mSymbolData.symbolBaseInfo.getSymbolID(), mSymbolData.tradeID));
        entry.tradeType = ProductType.Oversea;
        entry.tt = TradeHelper.getTradeTypeBySymbol(mSelectArea, mSymbolData.symbolBaseInfo.getSymbolID());
        entry.pt = mPriceType;
        entry.currencyCode = mSymbolData.currencyCode;
        entry.qty = mCurrentQty;

        if (mPriceType == PriceType.None
                || mPriceType == PriceType.LIMIT) {
            entry.price = mCurrentPrice;
        }
        return entry;
    }

    @Override
    public void onResultReceived(SymbolQuery query) {
        // Clearing the pending lookup first lets onSymbolSelected start a new trade-ID request for
        // this result.
        mRequestSymbolData = null;
        onSymbolSelected(query);
    }

    @Override
    public void onSymbolSelected(SymbolQuery data) {
        // A query flagged needClearData clears instead of selecting. With no symbol ID it runs the
        // full clear path; otherwise the fields are reset only when trade settings are disabled.
        if (data != null && data.needClearData) {
            if (DjHelper.isNullOrEmpty(data.symbolBaseInfo.getSymbolID())) {
                unregisterKeyboardReceivers();
            } else {
                if(!TradeUtil.isTradeSettingEnabled()) {
                    resetFieldViews();
                }

            }
            return;
        }

        // Operator precedence groups this as (no pending request and data has a base info that is
        // not a SimpleSymbolInfo) OR (non-null data whose base info is null and a tradeID is
        // present). Either case first resolves trade IDs before the symbol is applied; otherwise
        // the query is applied directly.
        if (mRequestSymbolData == null && data != null && data.symbolBaseInfo != null
                && !(data.symbolBaseInfo instanceof SimpleSymbolInfo)
                || data != null && data.symbolBaseInfo == null && !DjHelper.isNullOrEmpty(data.tradeID)) {
            // The query is stored as pending and shown through the select helper right away, and a
            // trade-ID request is forced; the symbol itself is applied later from onTradeIdsReady.
            mRequestSymbolData = data;
            mSymbolSelectHandler.setSymbolData(data);
            mSymbolSelectHandler.refresh();
            requestTradeIDs(true);
        } else {
            // null data also ends up here and is passed to setSymbolData.
            setSymbolData(data);
        }
    }

    @Override
    public void setSymbolData(SymbolQuery data) {
        // Only a different query object triggers the reset-and-request sequence, but the price is
        // marked dirty and reloaded in every case.
        if (data != mSymbolData) {

            SymbolQuery oldData = mSymbolData;
            // Price updates for the old symbol are stopped only when the symbol really changes.
            boolean isSymbolIDChanged = this.isSymbolChanged(oldData, data);
            if (isSymbolIDChanged) {
                stopPriceUpdate(oldData.symbolBaseInfo.getSymbolID());
            }
            // After a disconnect, a numeric price is blanked once and the flag is cleared.
            if (mIsDisconnect) {
                if (TradeUtil.isNumeric(mCurrentPrice)) {
                    clearPriceInput();
                }
                mIsDisconnect = false;
            }

            // State is reset before the superclass stores the new query, so no quote, limit or
            // trade ID of the old symbol survives.
            registerKeyboardReceivers();
            super.setSymbolData(data);

            // mSymbolID takes the value from getSymbolOrTradeId for the new query.
            mSymbolID = TradeUtil.getSymbolOrTradeId(data);
            mSymbolSelectHandler.setSymbolData(data);
            mSymbolSelectHandler.refresh();

            Exchange exchange = SymbolId.parseExchange(mSymbolID, false);
            // A symbol ID that yields no exchange gives exchange ID 0.
            mExchID = exchange != null ? exchange.getID() : 0;
            if (AppConfig.mEnableTDateRef) {
                if (mSelectAccount != null && !DjHelper.isNullOrEmpty(getRequestTDateID())) {
                    updateTDate(mSelectAccount, mSelectAccount.getBrokerID(), mTradeType, getTT());
                }
            }
            // mSymbolInfo was nulled by the reset above, so the quantity-limit request here is
            // sent without info; onSymbolInfoReady requests it again once the info arrives.
            requestTradePrice(true);
            requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, getTT());
            queryCost(true);
            // null data passes INVALID_LOTSIZE, which setLotSize maps to the default.
            String lotSize = (data != null) ? data.lotSize : INVALID_LOTSIZE;
            setLotSize(lotSize);
            dispatchEvent(EventType.CHANGE_PRODUCT);
            refreshLotSizeView(mLotSize);
        }
        markPriceDirtyAndReload();
    }

    protected void setLotSize(String lotSize) {
        // For example, null, "" or "-" give "1", while "100" stays "100"; mIsLotSizeUpdate is set
        // in both cases.
        if (DjHelper.isNullOrEmpty(lotSize) || lotSize.equals(INVALID_LOTSIZE)) {
            mLotSize = DEFAULT_LOTSIZE;
        } else {
            mLotSize = lotSize;
        }
        mIsLotSizeUpdate = true;
    }

    protected void refreshLotSizeView(String probablyLotSize) {
        // A positive lot size is shown with the unit for the symbol's market type and subtype when
        // full symbol info exists, and with the OmitInt unit otherwise. Any other value blanks
        // both labels.
        if (TradeUtil.isPositiveNumber(probablyLotSize)) {
            String defaultUnit = TradeViewHelper.getUnitLabel(getContext(), Omits.OmitInt, Omits.OmitInt);
            showMessage(probablyLotSize, isFullSymbolInfo(mSymbolData) ? TradeViewHelper.getUnitLabel(getContext(), mSymbolData.symbolBaseInfo.getMarketType(), mSymbolData.symbolBaseInfo.getSubType()) : defaultUnit);
        } else {
            showMessage("", "");
        }
    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView) {
        // The OVERSEA symbol style is applied to mConfirmView once a non-null view is passed in.
        if (confirmView == null) {
            return;
        }
        mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmViewV2.SymbolStyle.OVERSEA);
    }

    @Override
    protected QtyCheckResult checkPrice(boolean needQtyLimit) {
        // When needQtyLimit is false, the presenter checks the price using the symbol info, trade
        // types, price type, pre-order flag and limits. When it is true, the price is reported
        // valid without any check.
        if (needQtyLimit == false) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.symbolInfo = mSymbolInfo;
            orderInfo.tradeType = mTradeType;
            orderInfo.tt = getTT();
            orderInfo.pt = mPriceType;
            orderInfo.isPreOrder = isPreOrderOrNotTDate(mTDate);
            orderInfo.strPrice = mCurrentPrice;
            orderInfo.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);
            return mPresenter.checkOrderPrice(orderInfo);
        } else {
            QtyCheckResult result = new QtyCheckResult();
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
            return result;
        }

    }

    @Override
    public void refresh() {
        // Drops the cached price and marks it dirty, then requests the price without forcing. It
        // then allows the price to be overwritten again and forces a second request.
        super.refresh();
        mTradePriceItem = null;
        mIsTradePriceDataDirty = true;
        requestTradePrice(false);
        setIsUpdatePrice(true);
        requestTradePrice(true);
    }

    @Override
    public void refreshAfterSymbolUpdate(String symblID) {
        super.refreshAfterSymbolUpdate(symblID);
        // Marks the trade-ID info and the cost dirty so the following non-forced cost query and
        // requestTradeIDs call are allowed to send.
        isTSInfoDirty = true;
        isCostDirty = true;
        if (AppConfig.mEnableTDateRef) {
            if (mSelectAccount != null && !DjHelper.isNullOrEmpty(getRequestTDateID())) {
                updateTDate(mSelectAccount, mSelectAccount.getBrokerID(), mTradeType, getTT());
            }
        }
        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, getTT());
        queryCost(false);
        requestTradeIDs(false);
    }

    @Override
    protected boolean isVisibleMatchMode() {
        // Match mode is the same as whether the five-price table is shown.
        return mIsFivePriceTableShow;
    }

    @Override
    public void onTradeOrderReady() {
        // Prices are refreshed only in match mode and while the keyboard exists; onRelease nulls
        // it.
        if (isVisibleMatchMode() && mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.refreshPrices();
        }
    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard() {
        return mTradeFivePriceKeyboard;
    }

    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget fivePriceKeyboard) {
        // Only this view's own keyboard instance is claimed.
        return fivePriceKeyboard != null && fivePriceKeyboard == mTradeFivePriceKeyboard;
    }

    @Override
    protected String getRequestTDateID() {
        // Uses the trade ID of the current query, or mSymbolID when no query is set. The callers
        // here request a trade date only when the result is non-empty.
        if (mSymbolData != null) {
            return mSymbolData.tradeID;
        }
        return mSymbolID;
    }

    @Override
    public void onTradeParamsChanged(TradeAccount tradeAccount, TradeParams orderToTrade) {
        // Works in two passes. Without mIsQueryTradeID, the area is chosen from the symbol's
        // exchange (or from the trade type when no exchange parses), the params are parked in
        // mTradeHoldingToOrder, and the symbol goes through onSymbolSelected. When that lookup
        // resolves, onTradeIdsReady calls back with the flag set, and the second branch applies
        // the symbol, price, side and quantity.
        super.onTradeParamsChanged(tradeAccount, orderToTrade);
        // Any params parked by an earlier call are dropped on each call.
        mTradeHoldingToOrder = null;
        if (mSelectAccount == null || orderToTrade == null || orderToTrade.mSymbolData == null) {
            return;
        }

        if (!orderToTrade.mIsQueryTradeID) {
            Exchange exchange = SymbolId.parseExchange(orderToTrade.mSymbolData.symbolBaseInfo.getSymbolID(), false);
            ExchangeCodeType exchangeCode = exchange != null ?
                    TradeDefaults.getOverseaAreaByExch(mSelectAccount.getBrokerID(), exchange.getID()) :
                    TradeUtil.findOverseaArea(mSelectAccount.getBrokerID(), orderToTrade.mTT);
            if (exchangeCode != null) {
                // An area that the group holds is selected through selectAreaByCode; otherwise a
                // matching market info found by code is only assigned to mSelectArea.
                if (hasAreaByCode(mSelectAccount.getBrokerID(), exchangeCode)) {
                    selectAreaByCode(mSelectAccount.getBrokerID(), exchangeCode);
                } else {
                    TradeMarketInfo tmpArea;
                    tmpArea = findAreaByCode(mSelectAccount.getBrokerID(), exchangeCode);
                    if (tmpArea != null) {
                        mSelectArea = tmpArea;
                    }
                }
            }
            mTradeHoldingToOrder = orderToTrade;
            // Clearing the pending query lets onSymbolSelected start a fresh lookup for this
            // symbol.
            mRequestSymbolData = null;
            onSymbolSelected(orderToTrade.mSymbolData);
        } else {
            boolean priceNeedUpdate = true;
            if (isValidInput(orderToTrade.mPrice)) {
                setIsUpdatePrice(false);
                priceNeedUpdate = false;
            } else {
                setIsUpdatePrice(true);
            }

            // A non-empty list ID in the params overrides the query's own list ID.
            if (!DjHelper.isNullOrEmpty(orderToTrade.mListID) && orderToTrade.mSymbolData != null) {
                orderToTrade.mSymbolData.listID = orderToTrade.mListID;
            }
            setSymbolData(orderToTrade.mSymbolData);
            if (!priceNeedUpdate) {
                clearPriceInput();
                updatePriceFields(PriceType.None, orderToTrade.mPrice);
            }
            // The quantity from the params replaces the current one, and an empty one clears it.
            clearHoldingToOrderQty();
            if (isBuyOrSellAction(orderToTrade.mBS)) {
                showBSType(orderToTrade.mBS);
            }
            if (!DjHelper.isNullOrEmpty(orderToTrade.mQty)) {
                setCurrentQty(orderToTrade.mQty);
            } else {
                clearQty();
            }
            if (!isValidInput(orderToTrade.mPrice)) {
                reloadPriceData(true);
            }
            refreshViewStateByAccount();
        }
    }

    @Override
    public void setViewStateDisable() {
        // Disables the symbol control, the quantity picker, the five-price keyboard and the price
        // buttons, then passes false to the buy/sell handling for the current side.
        super.setViewStateDisable();
        mSelectSymbolControl.setEnabled(false);
        setQtyState(false, true, false);
        mTradeFivePriceKeyboard.reset();
        updatePriceButtons(false, false, false);
        handleBuySellEvent(false, mBSType);

    }

    @Override
    public void setViewStateNormal() {
        super.setViewStateNormal();
        mSelectSymbolControl.setEnabled(true);
        // The price unit is enabled only with a symbol set and a trade type other than STK_AFTER.
        if (mSymbolData != null && getTT() != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            setUnitEnabled(true);
        } else {
            setUnitEnabled(false);
        }
        if (mSymbolSelectHandler != null) {
            mSymbolSelectHandler.refresh();
        }
        // The five-price keyboard is given the last price only when a symbol ID exists.
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
        }
        clearModeChange(ClearMode.DEFAULT);
    }

    @Override
    public void onPriceSelected(FivePriceInfo priceInfo) {
        // A picked price level reaches the presenter as a (price type, price) pair under
        // PRICE_BUTTON_CLICK; a null pick is ignored.
        if (priceInfo == null) {
            return;
        }
        Map<TradeFieldId, Vector<Object>> presenterParams = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
        addPriceParam(presenterParams, new Pair2(priceInfo.getPriceType(), priceInfo.getPrice()));
        onChange(ChangeType.PRICE_BUTTON_CLICK, presenterParams);
    }

    @Override
    public void onTradingChanged(boolean bidChecked) {
        // Only a checked bid scrolls, and only when an outer scroll view exists. The scroll is
        // posted so it runs from the view's message queue after the current work.
        if (bidChecked == false) {
            return;
        }
        if (mOuterScrollView == null) {
            return;
        }
        mOuterScrollView.post(new Runnable() {
            public void run() {
                //scroll to bottom
                mOuterScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    protected void onClearButtonClicked() {
        // Price updates are stopped while mSymbolData is still available, before the state reset
        // runs.
        if (mSymbolData != null) {
            stopPriceUpdate(mSymbolData.symbolBaseInfo.getSymbolID());
        }
        registerKeyboardReceivers();
        super.onClearButtonClicked();
    }

    @Override
    public void setIQuoteService(QuoteService quoteService) {
        super.setIQuoteService(quoteService);
        // Each service reaches the keyboard only while the keyboard exists.
        if(mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setQuoteService(quoteService);
        }
    }

    @Override
    public void setISymbolService(DataManager iSymbolService) {
        super.setISymbolService(iSymbolService);
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setSymbolService(iSymbolService);
        }
    }

    /*
    * DJ-RadioGroup
    * */

    @Override
    public void onCheckedChanged2(View checkedView, int checkedID) {
        // One handler serves three groups: buy/sell tabs, areas and currencies are told apart by
        // the view that sent the event.
        if (checkedView == mBSGroup) {
            onTabChanged(checkedID);
        } else if (checkedView == mAreaGroup) {
            this.onAreaChanged(getAreaFromGroup(mAreaGroup, checkedID));
        } else if (checkedView == mCurrencyGroup) {
            this.onCurrencyChanged(getCurrencyFromGroup(mCurrencyGroup, checkedID));
        }
    }

    /*
    * Area
    * */
    @Override
    public void onAccountChanged(boolean setDefaultSymbol, TradeAccount account) {
        // After the account switch the area group is refreshed. With a symbol set, a trade-ID
        // request is forced, though requestTradeIDs still sends only when a pending query exists.
        super.onAccountChanged(setDefaultSymbol, account);

        refreshAreaGroup();

        if (mSymbolData != null) {
            requestTradeIDs(true);
        }
    }

    private void onAreaChanged(TradeMarketInfo area) {
        // Stores the area, which is null when no button is found. Because getTT derives the trade
        // type from mSelectArea, the trade type follows. The AREA_CHANGE report carries both the
        // cost and the unit info flags.
        mSelectArea = area;
        Map<TradeFieldId, Vector<Object>> presenterParams = mPresenter.buildViewItemMap(ChangeType.AREA_CHANGE);
        addInfoParams(presenterParams, true, TradeInfoType.TRADE_INFO_COST);
        addInfoParams(presenterParams, true, TradeInfoType.TRADE_INFO_UNIT);
        onChange(ChangeType.AREA_CHANGE, presenterParams);
    }

    protected TradeMarketInfo getAreaFromGroup(DJRadioGroup parent, int checkId) {
        // The area data travels in each button's tag, and a missing button gives null.
        DJOrderRadioButton buttonView = (DJOrderRadioButton)parent.findViewById(checkId);
        return buttonView != null ? (TradeMarketInfo)buttonView.getTag() : null;
    }

    /*
    * Currency
    * */
    private void onCurrencyChanged(CurrencyItem currency) {
        // A null currency leaves payCurrency unset in later orders.
        mSelectCurrency = currency;
        onChange(ChangeType.CURRENCY_CHANGE, mPresenter.buildViewItemMap(ChangeType.CURRENCY_CHANGE));
    }

    protected CurrencyItem getCurrencyFromGroup(DJRadioGroup parent, int checkId) {
        DJOrderRadioButton buttonView = (DJOrderRadioButton)parent.findViewById(checkId);
        return buttonView != null ? (CurrencyItem)buttonView.getTag() : null;
    }

    public void onRefresh() {

    }

    @Override
    public boolean isValidInput(String price) {
        return false;
    }

    @Override
    protected void updateTtItem(Object eventObj, ViewStateItemGroup itemGroup) {

    }

    @Override
    protected void onTradeInfoChanged(PriceType priceType) {
        super.onTradeInfoChanged(priceType);
        if (priceType!= null) {
            if (priceType== PriceType.None) {
                mPriceType = priceType;
                queryCost(true);
            } else if (priceType == PriceType.LIMIT) {
                mPriceType = priceType;
                mIsPriceUpdate = true;
            } else {
                if (mPriceType != priceType) {
                    mPriceType = priceType;
                    queryCost(true);
                }
            }
        } else {
            mPriceType = (getTT() == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) ? PriceType.None : priceType;
            mIsPriceUpdate = false;
            refreshCostLabel();
        }
    }

}
