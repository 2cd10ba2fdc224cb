/*
 * Builds and drives the domestic stock order-entry panel. It inflates the layout and wires the
 * buy/sell, order-type and trade-type selectors, the quantity and price pickers and a five-price
 * keyboard, turning user edits into ChangeType events that are passed to mPresenter through
 * onChange. Asynchronous results arrive in onTradeRequestData and are routed by kind; the
 * symbol-info, trade-ID, trade-price and margin-info handlers first discard data for a symbol
 * other than the current one, then update fields such as mSymbolInfo, mLotSize, mTradePriceItem
 * and mStockMarginInfo. Choosing a new symbol through setSymbolData resets per-symbol state via
 * registerKeyboardReceivers before it issues fresh symbol-info, trade-price and cost queries. Cost
 * queries are gated by canQueryCost and the isCostDirty flag, and the collected state is finally
 * packed into an order request by buildOrderEntry and into a confirmation entry by
 * buildConfirmEntry.
 */
package com.garnebex.djmodetrade2.view.stockemg.stock;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.callback.TradeDataHandler;
import com.garnebex.djcoreview.trade.callback.TradeRefreshListener;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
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
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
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
 * 委託介面 -- 國內股票單
 */

public class TradeOrderStockViewV2 extends AbsBaseTradeOrderStockPresenterCbView
        implements View.OnClickListener,
        TradeRefreshListener,
        ActionSheet.OnItemClickListener,
        DJRadioGroup.OnCheckedChangedListener,
        FivePriceWidget.FivePriceWidgetListener {

    /**
     * Created in initTradeOrderSettings and then updated from setSymbolData and onSymbolInfoReady,
     * which use it without a null check, so initTradeOrderSettings must have run before any symbol
     * is set; only setViewStateNormal guards it against null.
     */
    protected StockSymbolPresenter mSymbolSelectHandler;

    /**
     * Delegates to the two-argument constructor with null attributes, so both construction paths
     * share the same parent setup.
     */
    public TradeOrderStockViewV2(Context context) {
        this(context, null);
    }

    public TradeOrderStockViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the stock layout into this view and binds each child by ID, so every lookup below
     * depends on the layout containing that ID; listeners are attached only after all views have
     * been looked up.
     */
    @Override
    protected void initView() {
        mInflater.inflate(AppResIds.LayoutRes.layout_trade_order_subview_stock, this);

        // A returned color of 0 leaves the inflated layout's own background in place; this class
        // returns the resolved black color from getBackgroundColor.
        int bkgColor = getBackgroundColor();
        if (bkgColor != 0) {
            setBackgroundColor(bkgColor);
        }

        mBSGroup         = findViewById(AppResIds.IdRes.id_action_type_bs);
        mSelectSymbolControl = findViewById(AppResIds.IdRes.id_tradebar_symbolselect_control); //下單-股票商品選擇元件
        mOTGroup         = findViewById(AppResIds.IdRes.id_tradebar_ordertypegroup);        // -- 下單類型(庫存/融資/當沖...)
        mTTGroupDock     = findViewById(AppResIds.IdRes.id_id_tradebar_tradetypegroup_dock);
        mTTGroup         = findViewById(AppResIds.IdRes.id_id_tradebar_tradetypegroup_item);
        mTTIcon          = findViewById(AppResIds.IdRes.id_id_tradebar_tradetypegroup_icon);
        mQtySelectPicker = findViewById(AppResIds.IdRes.id_tradebar_qtyselect_picker);      //交易數量選擇
        mPriceSelectPicker = findViewById(AppResIds.IdRes.id_tradebar_priceselect_picker);  //交易價格選擇
        mRequestPriceBtn = findViewById(AppResIds.IdRes.id_trade_order_request_price_btn);
        mTradeFivePriceKeyboard = findViewById(AppResIds.IdRes.id_trade_order_five_price_keyboard);

        mTradeInfoDock                = findViewById(AppResIds.IdRes.id_tradebar_info_dock);
        mInfoMarkDT                   = findViewById(AppResIds.IdRes.id_tradebar_info_mark_short_sell_dt);
        mInfoMarkShortSellDesc        = findViewById(AppResIds.IdRes.id_tradebar_info_mark_short_sell_desc);
        mInfoMarkWarnMsgDesc          = findViewById(AppResIds.IdRes.id_tradebar_info_mark_warn_msg_desc);
        mInfoQtyMargesDesc            = findViewById(AppResIds.IdRes.id_tradebar_info_qty_marges_desc);
        mInfoMainControlDesc          = findViewById(AppResIds.IdRes.id_tradebar_info_main_control_desc);
        mInfoCalcStockViewGroup       = findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_group);
        mInfoCalcStockLabel           = findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_label);
        mInfoCalcStockValueView       = findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_value);
        mInfoCalcStockProgress        = findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_progress);
        mInfoTradeUnitGroup           = findViewById(AppResIds.IdRes.id_tradebar_trade_unit_group);
        mInfoTradeUnitLabel           = findViewById(AppResIds.IdRes.id_tradebar_trade_unit_label);
        mInfoTradeUnitView            = findViewById(AppResIds.IdRes.id_tradebar_trade_unit_value);
        mInfoTradeUnitStringView      = findViewById(AppResIds.IdRes.id_tradebar_trade_unit_string);

        // The BS and OT groups both report to onCheckedChanged2, which tells them apart by group
        // identity; the trade-type dock opens the option picker through onClick.
        mBSGroup.setOnCheckedChangedListener(this);
        mOTGroup.setOnCheckedChangedListener(this);
        mTTGroupDock.setOnClickListener(this);

        // mSelectStockListener must be assigned before it is registered with the symbol control
        // below, and openSymbolSearch later passes the same object as SearchParams.mUseObj.
        this.mSelectStockListener = this;
        mSelectSymbolControl.setEditControlFocusable(false);
        mSelectSymbolControl.setTradeType(ProductType.Stock);
        mSelectSymbolControl.setFontIndex(2);
        mSelectSymbolControl.addSelectSymbolControlCallback(mSelectStockListener);

        mSelectSymbolControl.setOnEventListener(new TradeOrderSelectSymbolControlV2.OnEventListener() {
            @Override
            public void onSearchAnimationRequested(Object tag) {
                // Sets the ignore-match flag before delegating to openSymbolSearch, which only
                // proceeds when exactly one search receiver is registered.
                setIgnoreMatchCount2(true);
                openSymbolSearch(tag);
            }
        });

        mTradeFivePriceKeyboard.setKeyboardEventCallback(this);
        mTradeFivePriceKeyboard.setTradeInfo(ProductType.Stock);

        mQtySelectPicker.setHintColor(AppResIds.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);
        // When the helper forces clearing of the no-account hint, the picker keeps showing its
        // value even while disabled; the same switch is applied to the price picker further down.
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // The picker reports "-1" when there is no quantity, and that is stored as an
                // empty mCurrentQty so canQueryCost and buildOrderEntry see no quantity; for
                // example "-1" becomes "", while "5" is stored as "5".
                String value = mQtySelectPicker.getCurrentValue();
                if (value.equals(String.valueOf(-1))) {
                    mCurrentQty = "";
                }
                else {
                    mCurrentQty = value;
                }
                // The external quantity listener is notified only once a symbol is loaded.
                if (mSymbolData != null) {
                    if (mQtyChangeListener != null) {
                        mQtyChangeListener.onChange();
                    }
                }
                // An empty quantity only resets the cost label; a non-empty one requests a new
                // cost estimate, which canQueryCost can still refuse, for instance when the text
                // is not numeric or does not fit an int.
                if (DjHelper.isNullOrEmpty(mCurrentQty)) {
                    //重設手續費試算
                    refreshCostLabel();
                }
                else {
                    //重新詢問手續費
                    queryCost(true);
                }

                // The presenter receives a QTY_CHANGE map built after mCurrentQty has already been
                // updated, so it sees the new quantity.
                onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
            }
        });

        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // The raw picker text is resolved to a price type by the presenter. For STK_AFTER
                // the type is forced to None and onTradeInfoChanged runs on every change;
                // otherwise it runs only when the type differs. Example: with mPriceType LIMIT and
                // a new value resolving to UPLIMIT, onTradeInfoChanged(UPLIMIT) stores UPLIMIT and
                // requests cost.
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();
                PriceType priceType = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);

                boolean isAfterPrice = false;
                if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER)
                {
                    priceType = PriceType.None;
                    isAfterPrice = true;
                }

                if (isAfterPrice == true || priceType != mPriceType) {
                    onTradeInfoChanged(priceType);
                }

                logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, mCurrentPrice={}, mPriceType={}",
                        mCurrentPrice, mPriceType);

                // The presenter is told of the price change only after mPriceType has been brought
                // up to date above.
                onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
            }
        });
        mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean isFocus) {
                // mIsQtyPickerEdit simply tracks whether the quantity field currently holds focus;
                // the price picker keeps its own flag the same way.
                mIsQtyPickerEdit = isFocus;
            }
        });
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean isFocus) {
                // On gaining focus, setTradeButtonEnabled(false) only hides the price picker's
                // progress indicator, as its body shows. The select-price hint is shown for every
                // trade type except STK_AFTER, whose orders carry no price in applyPriceToEntry.
                mIsPricePickerEdit = isFocus;
                if (isFocus) {
                    setTradeButtonEnabled(false);
                    if (mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                        // 非盤後時顯示選擇價格提示
                        setPriceText(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_price));
                    }
                }
            }
        });

        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener(){
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText view) {
                // Both pickers open the same numeric keyboard type, targeting whichever edit view
                // was tapped.
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, view, null);
            }
        });
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener(){
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText view) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, view, null);
            }
        });
        // The step buttons do not change values here; they forward to increaseQty, decreaseQty,
        // increasePrice and decreasePrice, which pass the current state on to the presenter.
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                increaseQty();
            }
        });
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                decreaseQty();
            }
        });
        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                increasePrice();
            }
        });
        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                decreasePrice();
            }
        });

        // Both pickers share one event handler from the parent; the request-price button is set up
        // last, once the pickers exist.
        mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());

        initRequestPriceButton();
    }

    /**
     * Packs the account, current quantity, symbol, symbol detail, trade type, lot size and
     * quantity limit into an OrderQtyInfo, attaches it to a QTY_INCREASE field map and hands it to
     * onChange. This class does not compute the new quantity itself; it only supplies these
     * values. mSymbolInfo can still be null before symbol info arrives, in which case no detail is
     * passed.
     */
    protected void increaseQty() {
        OrderQtyInfo info = new OrderQtyInfo();
        info.tradeAccount = mSelectAccount;
        info.viewQty = mCurrentQty;
        info.symbolID = mSymbolID;
        info.symbolInfo = (mSymbolInfo != null) ? mSymbolInfo.getDetail() : null;
        info.tt = mTT;
        info.lotSize = mLotSize;
        info.qtyLimit = mQtyLimitItem;
        Map<TradeFieldId, Vector<Object> > fields = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
        addQtyParam(fields, info);

        onChange(ChangeType.QTY_INCREASE, fields);
    }

    /**
     * Mirror of increaseQty tagged QTY_DECREASE; the two fill OrderQtyInfo with the same fields
     * and should stay in step.
     */
    protected void decreaseQty() {
        OrderQtyInfo info = new OrderQtyInfo();
        info.tradeAccount = mSelectAccount;
        info.viewQty = mCurrentQty;
        info.symbolID = mSymbolID;
        info.symbolInfo = (mSymbolInfo != null) ? mSymbolInfo.getDetail() : null;
        info.tt = mTT;
        info.lotSize = mLotSize;
        info.qtyLimit = mQtyLimitItem;
        Map<TradeFieldId, Vector<Object> > fields = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
        addQtyParam(fields, info);

        onChange(ChangeType.QTY_DECREASE, fields);
    }

    /**
     * Passes the symbol info, the current price text and the (upper, lower) limit pair under
     * PRICE_INCREASE. mUplimit and mDownLimit stay null until updateTradePriceView copies them
     * from a quote that has data.
     */
    protected void increasePrice() {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.symbolInfo = mSymbolInfo;
        orderInfo.strPrice = mCurrentPrice;
        orderInfo.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);

        Map<TradeFieldId, Vector<Object> > fields = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
        addPriceParam(fields, orderInfo);
        onChange(ChangeType.PRICE_INCREASE, fields);
    }

    /**
     * Same as increasePrice but tagged PRICE_DECREASE.
     */
    protected void decreasePrice() {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.symbolInfo = mSymbolInfo;
        orderInfo.strPrice = mCurrentPrice;
        orderInfo.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);

        Map<TradeFieldId, Vector<Object> > fields = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
        addPriceParam(fields, orderInfo);
        onChange(ChangeType.PRICE_DECREASE, fields);
    }

    /**
     * Resolved black color that initView applies as this panel's background.
     */
    @Override
    protected int getBackgroundColor() {
        return ViewUtils.getColor(getContext(), AppResIds.ColorRes.Black);
    }

    /**
     * The symbol presenter is created after the parent's settings and refreshed at once, so later
     * symbol changes can push data into it.
     */
    @Override
    protected void initTradeOrderSettings() {
        super.initTradeOrderSettings();
        mSymbolSelectHandler = new StockSymbolPresenter(getContext(), this);
        mSymbolSelectHandler.refresh();
    }

    /**
     * Also forwards the quote service to the five-price keyboard; the null check covers the state
     * after onRelease, which clears the keyboard reference.
     */
    @Override
    public void setIQuoteService(QuoteService iQuoteService) {
        super.setIQuoteService(iQuoteService);
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setQuoteService(iQuoteService);
        }
    }

    /**
     * Same forwarding as setIQuoteService, for the symbol service.
     */
    @Override
    public void setISymbolService(DataManager iSymbolService) {
        super.setISymbolService(iSymbolService);
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.setSymbolService(iSymbolService);
        }
    }

    /**
     * Runs only with a symbol loaded. It re-fetches the trade date (when enabled), the quantity
     * limit, symbol info and TS info, then cost. queryCost gets true only for STK_AFTER with the
     * account types canQueryCost accepts for that side: cash or margin-long for buys, margin-short
     * for sells. Every other case passes false.
     */
    @Override
    protected void refreshTradeSettings() {
        if (mSymbolData != null) {
            if (AppConfig.mEnableTDateRef && mSelectAccount != null) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
            }
            requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
            if (mBSType == OrderSide.B) {
                querySymbolInfo(false);
                queryTSInfoIfDirty(false);
                if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER
                        && (mOT == AccountType.STK_CASH || mOT == AccountType.STK_MARGIN_LONG)) {
                    queryCost(true);
                }
                else {
                    queryCost(false);
                }
            }
            else if (mBSType == OrderSide.S) {
                querySymbolInfo(false);
                queryTSInfoIfDirty(false);
                if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER
                        && mOT == AccountType.STK_MARGIN_SHORT) {
                    queryCost(true);
                }
                else {
                    queryCost(false);
                }
            }
        }
    }

    /**
     * Drops the holding-to-order price, quantity and order type so values carried over from a
     * holding are not reapplied.
     */
    @Override
    protected void clearTradeSettings() {
        SymbolQuery tmpOrderSymbolData = mSymbolData;
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();
    }

    /**
     * Resets per-symbol state through registerKeyboardReceivers, then hides the keyboard and
     * releases the reference; from then on, accessors that null-check mTradeFivePriceKeyboard skip
     * it.
     */
    @Override
    protected void onRelease() {
        registerKeyboardReceivers();
        if (mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.hideKeyboard();
            mTradeFivePriceKeyboard = null;
        }
    }

    /**
     * The new side itself is not used here; cost is re-requested because canQueryCost accepts
     * different account types for buys and sells.
     */
    @Override
    protected void updateBSType(OrderSide mBSType) {
        queryCost(true);
    }

    /**
     * Day-trade availability is checked against the account, so the button state is re-evaluated
     * after the parent has switched accounts.
     */
    @Override
    public void onAccountChanged(boolean isReady, TradeAccount tradeAccount) {
        super.onAccountChanged(isReady, tradeAccount);
        checkDayTradeBtnState(mTT, tradeAccount, mStockMarginInfo);
    }

    /**
     * Routes by which radio group fired: BS goes to onTabChanged and OT to onOTButtonSelected; any
     * other group is ignored.
     */
    @Override
    public void onCheckedChanged2(View group, int checkedId) {
        if (group == mBSGroup) {
            onTabChanged(checkedId);
        }
        else if (group == mOTGroup) {
            onOTButtonSelected(checkedId);
        }
    }

    /**
     * After the parent rebuilds the order-type buttons, the day-trade tab is re-selected when
     * needed.
     */
    @Override
    public void updateOrderTypeGroupView(AccountType currentAccountType) {
        super.updateOrderTypeGroupView(currentAccountType);
        selectDayTradeTabIfNeeded();
    }


    /**
     * Order of steps: the parent switches type; the trade date is refreshed when enabled and a
     * symbol is set; the quantity limit is requested for the new type; cost is re-queried; and the
     * day-trade button state is checked for the new type.
     */
    @Override
    protected void changeTradeType(com.garnebex.djcoretrade.data.order.ProductType tradeType) {
        super.changeTradeType(tradeType);
        if (AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
            updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
        }
        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, tradeType);
        queryCost(true);
        checkDayTradeBtnState(tradeType, mSelectAccount, mStockMarginInfo);
    }

    /**
     * After the parent applies the new order type, cost is re-queried and the presenter receives
     * OT_CHANGE together with the warning, short-sell, day-trade and margin description info
     * items.
     */
    @Override
    protected void updateOrderType(AccountType newOrderType) {
        super.updateOrderType(newOrderType);
        queryCost(true);
        Map<TradeFieldId, Vector<Object> > fields = mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);
        addInfoParams(fields, true,
                TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC,
                TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC,
                TradeInfoType.TRADE_INFO_MARK_DT,
                TradeInfoType.TRADE_INFO_MARGES_DESC);
        onChange(ChangeType.OT_CHANGE, fields);
    }

    /**
     * A buy/sell switch attaches the same four info items as an order-type change.
     */
    @Override
    protected void notifyOrderSide(OrderSide type) {
        super.notifyOrderSide(type);
        Map<TradeFieldId, Vector<Object> > fields = mPresenter.buildViewItemMap(ChangeType.BS_CHANGE);
        addInfoParams(fields, true,
                TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC,
                TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC,
                TradeInfoType.TRADE_INFO_MARK_DT,
                TradeInfoType.TRADE_INFO_MARGES_DESC);
        onChange(ChangeType.BS_CHANGE, fields);
    }

    /**
     * Decides whether a price-type change needs a new cost. None always re-queries. LIMIT only
     * sets mIsPriceUpdate, so the next quote in updateTradePriceView may set the price. Other
     * types re-query only when they differ from the stored type. A null type clears mIsPriceUpdate
     * and resets the cost label, storing None for STK_AFTER and null otherwise.
     */
    @Override
    protected void onTradeInfoChanged(PriceType priceType) {
        super.onTradeInfoChanged(priceType);

        if (priceType != null) {
            if (priceType == PriceType.None) {
                mPriceType = priceType;
                queryCost(true);
            }
            else if (priceType == PriceType.LIMIT) {
                mPriceType = priceType;
                mIsPriceUpdate = true;
            }
            else {
                //如果priceType的狀態改變，再重新拿手續費
                if (this.mPriceType != priceType) {
                    mPriceType = priceType;
                    queryCost(true);
                }
            }
        }
        else {
            if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                mPriceType = PriceType.None;
            }
            else {
                mPriceType = priceType;
            }
            mIsPriceUpdate = false;
            refreshCostLabel();
        }
    }

    //需要自已自訂Extra Type Content
    @Override
    public ExtraInfo getExtraInfo(ExtraInfo.ExtraType type) {
        // Only EXTRA_TYPE_STOCK_MARGIN_INFO is replaced, with a new ExtraInfo holding
        // mStockMarginInfo, which stays null until onStockMarginInfo accepts a result; every other
        // type returns the parent's result unchanged.
        ExtraInfo extraInfo = super.getExtraInfo(type);
        switch (type) {
            case EXTRA_TYPE_STOCK_MARGIN_INFO: {
                extraInfo = new ExtraInfo();
                extraInfo.mType = type;
                extraInfo.mTypeObjs = new Vector<>();
                extraInfo.mTypeObjs.add(mStockMarginInfo);
                break;
            }
            default:
                break;
        }
        return extraInfo;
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
     * Writes the price into the picker and clears the update-price flag. updateTradePriceView only
     * writes a quote price while getIsUpdatePrice() is true, so it will not overwrite this value.
     */
    @Override
    public void setCurrentPrice(String price) {
        mPriceSelectPicker.setCurrentValue(price);
        setIsUpdatePrice(false);
    }

    /**
     * Hides the price picker's progress indicator and calls setUnitAndValueVisibility(true,
     * false); updateTradePriceView uses this when mSymbolInfo reports trading state -1.
     */
    @Override
    public void clearPriceInput() {
        setTradeButtonEnabled(false);
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public void setCurrentQty(String qty) {
        mQtySelectPicker.setCurrentValue(qty);
    }

    /**
     * The flag only sets the price picker's progress visibility; no button is touched here.
     */
    @Override
    public void setTradeButtonEnabled(boolean visible) {
        mPriceSelectPicker.setProgressVisible(visible);
    }

    /**
     * Only the symbol and description text are shown; the settle state is applied separately
     * through setSettle.
     */
    @Override
    public void showTradeResult(String symbolText, String descText, SettleState settle) {
        mSelectSymbolControl.setSymbolText(symbolText, descText);
    }

    /**
     * Shows the settle state on the symbol control; updateTradePriceView calls this for every
     * ready quote.
     */
    public void setSettle(SettleState settle) {
        mSelectSymbolControl.setSettleState(settle);
    }

    /**
     * A zero base-decimal count leaves the search button as it is; tradePriceDecimalPlaces is not
     * used.
     */
    @Override
    public void onRangeChanged(int basePriceDecimalPlaces, int tradePriceDecimalPlaces) {
        if (basePriceDecimalPlaces != 0) {
            mSelectSymbolControl.setSearchButtonBackgroundColor(basePriceDecimalPlaces);
        }
    }

    /**
     * Re-queries the trade price using the current symbol's ID before registerKeyboardReceivers
     * clears the symbol data, then refreshes the symbol edit text.
     */
    @Override
    public void refreshQtyText() {
        if (mSymbolData != null) {
            queryTradePriceFor(mSymbolData.symbolBaseInfo.getSymbolID());
        }
        registerKeyboardReceivers();
        mSelectSymbolControl.refreshEditText();
    }

    /**
     * Unlike setViewEnabled, this uses setActiveMode rather than setActiveModeAndReset; in both
     * methods, disabling the picker closes the keyboard if it is editing the quantity.
     */
    public void applyQtyPickerState(boolean isNeedUpdate, boolean isEdittable, boolean isNeedClearEdit) {
        mQtySelectPicker.setActiveMode(isNeedUpdate, isEdittable, isNeedClearEdit);

        if (!isNeedUpdate) {
            closeKeyboardIfQtyEditing();
        }
    }

    /**
     * Resets per-symbol state: it cancels any outstanding cost request only when a symbol was set,
     * clears symbol data, and nulls margin info, trade date, order object, quote, limits, trade-ID
     * result and quantity limit. The exchange ID is set to Omits.OmitInt.
     */
    @Override
    protected void registerKeyboardReceivers() {
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            cancelCost();
        }
        clearSymbolData();

        mStockMarginInfo = null;
        mTDate = null;
        mOrderObj = null;
        mExchID = Omits.OmitInt;
        mTradePriceItem = null;
        mSymbolInfo = null;
        mUplimit = null;
        mDownLimit = null;
        mTradeIDResult = null;
        mQtyLimitItem = null;

        // The cost and symbol-info flags are set to dirty so that the next queries for the new
        // symbol are not skipped; the update and lot-size flags start false.
        mIsTradeIDUpdate = false;
        mIsSendOrderNew = false;
        mIsPriceUpdate = false;
        mIsPriceSelectNeedUpdate = false;
        isCostDirty = true;

        this.mIsLotSizeUpdate = false;

        isSymbolInfoDataDirty = true;

        // With mStockMarginInfo now null, the day-trade button is re-evaluated as if no margin
        // info were known.
        checkDayTradeBtnState(mTT, mSelectAccount, mStockMarginInfo);
    }

    /**
     * Accepts a numeric string or one of three localized labels: up-limit, down-limit and previous
     * price. onTradeParamsChanged uses this to decide whether an incoming price is kept or
     * reloaded; for example "25.5" is kept, while any other non-numeric text is rejected.
     */
    @Override
    public boolean isValidInput(String priceString) {
        return TradeUtil.isNumeric(priceString)
                || priceString.equals(getContext().getResources().getString(AppResIds.StringIds.string_uplimit_price))
                || priceString.equals(getContext().getResources().getString(AppResIds.StringIds.string_downlimit_price))
                || priceString.equals(getContext().getResources().getString(AppResIds.StringIds.string_pre_price));
    }

    /**
     * Shows or hides the cost spinner; cancelCost, onCostResult and onCostFetched all route
     * through here.
     */
    public void setCalcStockProgressVisible(boolean visible) {
        logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", visible);
        if (visible) {
            mInfoCalcStockProgress.setVisibility(VISIBLE);
        }
        else {
            mInfoCalcStockProgress.setVisibility(GONE);
        }
    }

    /**
     * Writes the cost estimate into the info row; onCostFetched supplies the server string.
     */
    @Override
    protected void setCostText(String info) {
        mInfoCalcStockValueView.setText(info);
    }

    //下方資訊, 提供 "自定義型別訊息" 顯示
    @Override
    public void showMessage(String value, String suffixStr) {
        // onSymbolInfoReady and onTradeIdResult call this with the lot size and its unit label;
        // the suffix is empty when no unit key is found.
        logger.debug("refreshInfoTradeUnitValue, value={}", value);
        mInfoTradeUnitView.setText(value);
        mInfoTradeUnitStringView.setText(suffixStr);
    }

    /**
     * Enables or disables the price picker with a reset and closes an open keyboard on the price
     * field when disabling; setViewStateNormal disables it for STK_AFTER or when no symbol is
     * loaded.
     */
    @Override
    public void setUnitEnabled(boolean enabled) {
        mPriceSelectPicker.setActiveModeAndReset(enabled, true);

        if (!enabled) {
            closeKeyboardIfPriceEditing();
        }
    }

    /**
     * The price hint carries prompts such as the select-price text shown when the price field
     * gains focus.
     */
    @Override
    public void setPriceText(String text) {
        mPriceSelectPicker.setHintText(text);
    }

    /**
     * STK_AFTER with a symbol gets the after-hours hint color; without a symbol, or for any other
     * trade type, the normal picker hint color is used.
     */
    @Override
    public void hideAutoSuggestionMask() {
        int color;
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                color = AppResIds.ColorRes.text_color_tradebar_stock_subview_tt_after_price; // (盤後交易)
            }
            else {
                color = AppResIds.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
            }
        }
        else {
            color = AppResIds.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
        }
        mPriceSelectPicker.setHintColor(color);
    }

    /**
     * Enables or disables the quantity picker with a reset; disabling closes the keyboard if it is
     * editing the quantity.
     */
    @Override
    public void setViewEnabled(boolean isNeedUpdate, boolean isNeedClearEdit) {
        mQtySelectPicker.setActiveModeAndReset(isNeedUpdate, isNeedClearEdit);

        if (!isNeedUpdate) {
            closeKeyboardIfQtyEditing();
        }
    }

    /**
     * FORCE_DISABLE_QTY_UNIT overrides the caller and always hides the unit.
     */
    @Override
    public void setQtyEnabled(boolean isEnableUnit) {
        if (FORCE_DISABLE_QTY_UNIT) {
            mQtySelectPicker.setHasUnit(false);
        }
        else {
            mQtySelectPicker.setHasUnit(isEnableUnit);
        }
    }

    @Override
    public void setQtyText(String text) {
        logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", text);
        mQtySelectPicker.setUnitText(text);
    }

    @Override
    public void setQtyHint(String hint) {
        mQtySelectPicker.setHintText(hint);
    }

    @Override
    public void setButtonsVisible(boolean isVisible, boolean isClearBtnVisible) {
        mQtySelectPicker.setUnitAndValueVisibility(isVisible, isClearBtnVisible);
    }

    /**
     * With true, only the stock hint is refreshed. With false, STK_NORMAL and STK_AFTER show the
     * select-quantity and non-lot hints when a symbol is set. STK_ODD enables the unit, sets the
     * share hint and odd-lot unit label, and in the NORMAL view state enables the picker, clearing
     * the edit only when a quantity already exists. Without a symbol both branches show the select
     * hint; other trade types change nothing.
     */
    @Override
    public void setPriceEnabled(boolean isNeedUpdate) {
        if (isNeedUpdate) {
            refreshStockHint();
        }
        else {
            if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL || mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                    setQtyHint(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_qty));
                    refreshNonLotHint();
                }
                else {
                    showSelectHint(mTradeType, mTT);
                }
            }
            else if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                if (!DjHelper.isNullOrEmpty(mSymbolID)) {
                    setQtyEnabled(true);
                    if (DjHelper.isNullOrEmpty(mCurrentQty)) {
                        setButtonsVisible(true, false);
                        if (this.getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                            //打開數量選擇器
                            setViewEnabled(true, false);
                        }
                    }
                    else {
                        if (this.getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                            //打開數量選擇器
                            setViewEnabled(true, true);
                        }
                    }
                    setQtyHint(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_stk));
                    setQtyText(getContext().getResources().getString(AppResIds.StringIds.odd_unit));
                }
                else {
                    showSelectHint(mTradeType, mTT);
                }
            }
        }
    }

    /**
     * Passes the current list ID (empty when there is no symbol), the all-stock flag and the
     * selection listener to the search handler. The handler is looked up on the event bus under
     * TRADE_OPEN_SEARCH and used only when exactly one receiver is registered; with none or
     * several, nothing opens.
     */
    protected void openSymbolSearch(Object source) {
        String listId = (mSymbolData != null) ? mSymbolData.listID : "";
        SearchParams params = new SearchParams();
        params.mIsSymbolTradeStockEmg = TradeViewHelper.isAllStockEnabled();
        params.mUseObj = mSelectStockListener;
        LinkedList<Object> openSearchListeners = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        if (openSearchListeners.size() == 1) {
            ((TradeDataHandler) openSearchListeners.get(0)).handleResultWithSource(this,
                    ProductType.Stock, this, params, source, listId);
        }
    }

    /**
     * Delegates to onClearButtonClicked, which re-queries the trade price, resets per-symbol state
     * and clears holding-to-order values.
     */
    @Override
    protected void unregisterKeyboardReceivers() {
        onClearButtonClicked();
    }

    /**
     * The cost spinner is hidden before the parent cancels, so it is hidden whether or not there
     * was a request to cancel.
     */
    @Override
    protected boolean cancelCost() {
        setCalcStockProgressVisible(false);
        return super.cancelCost();
    }

    /**
     * Gate for cost requests. It returns false unless cost is dirty, an account and full symbol
     * info are present, and the quantity is numeric and fits an int.
     */
    @Override
    protected boolean canQueryCost() {
        logger.debug("costTrace, queryCost, canRequestCost, isCostDirty={}, mSelectAccount={}, mSymbolID={}, mCurrentQty={}, mCurrentPrice={}, mBSType={}, mOT={}",
                isCostDirty,
                mSelectAccount,
                mSymbolID,
                mCurrentQty,
                mCurrentPrice,
                mBSType,
                mOT);
        if (!isCostDirty || mSelectAccount == null || !isFullSymbolInfo(mSymbolData) || !TradeUtil.isNumeric(mCurrentQty)) {
            logger.debug("costTrace, queryCost, canRequestCost, FALSE");
            return false;
        }

        // A numeric string outside the int range, for example "3000000000", is rejected.
        int qty;
        try {
            qty = Integer.parseInt(mCurrentQty);
        } catch (NumberFormatException e) {
            logger.debug("costTrace, queryCost, canRequestCost, FALSE");
            return false;
        }

        //Price check
        boolean isPriceValid = false;
        // The price is acceptable for STK_AFTER regardless of its text, for None or LIMIT with a
        // numeric price, and for UPLIMIT or DOWNLIMIT with a non-numeric label. Example:
        // STK_NORMAL with LIMIT and "12.5" passes, while UPLIMIT with "12.5" fails.
        if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER
            || ((mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) && TradeUtil.isNumeric(mCurrentPrice) )
            || (!TradeUtil.isNumeric(mCurrentPrice)) && (mPriceType == PriceType.UPLIMIT || mPriceType == PriceType.DOWNLIMIT)) {
            isPriceValid = true;
        }

        // A non-zero quantity and a matching account type are also required: cash or margin-long
        // for buys, margin-short for sells. Example: a buy of 3 with STK_CASH and a valid price
        // gives true, the same sell gives false, and a quantity of 0 always gives false.
        if (isPriceValid) {
            if (mBSType == OrderSide.B && qty != 0)
            {
                if (mOT == AccountType.STK_CASH || mOT == AccountType.STK_MARGIN_LONG) {
                    logger.debug("costTrace, queryCost, canRequestCost, TRUE");
                    return true;
                }
            }
            else if (mBSType == OrderSide.S && qty != 0)
            {
                if (mOT == AccountType.STK_MARGIN_SHORT) {
                    logger.debug("costTrace, queryCost, canRequestCost, TRUE");
                    return true;
                }
            }
        }

        logger.debug("costTrace, queryCost, canRequestCost, FALSE");
        return false;
    }

    /**
     * These three supply the trade type, order type and quantity that are read back for the cost
     * request.
     */
    @Override
    protected com.garnebex.djcoretrade.data.order.ProductType getRequestCostTT() {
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

    /**
     * Mirrors the loading state on the cost spinner.
     */
    @Override
    protected void onCostResult(boolean loading) {
        if (loading) {
            setCalcStockProgressVisible(true);
        }
        else {
            setCalcStockProgressVisible(false);
        }
    }

    /**
     * Work happens only when a different SymbolQuery instance is given; the same instance only
     * re-runs onTradeTypeChanged. On a real symbol change, the trade price is first re-queried for
     * the previous symbol's ID. Then per-symbol state is cleared, the parent and the symbol
     * presenter take the new data, and the exchange ID is parsed from mSymbolID, becoming 0 when
     * parsing fails.
     */
    @Override
    public void setSymbolData(SymbolQuery symbolData) {
        if (symbolData != mSymbolData) {
            SymbolQuery tmpSymbolData = mSymbolData;
            if (isSymbolChanged(tmpSymbolData, symbolData)) {
                queryTradePriceFor(tmpSymbolData.symbolBaseInfo.getSymbolID());
            }

            registerKeyboardReceivers();
            super.setSymbolData(symbolData);
            mSymbolSelectHandler.setSymbolData(symbolData);
            mSymbolSelectHandler.refreshSymbolView();

            Exchange exchange = SymbolId.parseExchange(mSymbolID, false);
            mExchID = (exchange != null) ? exchange.getId() : 0;

            // Trade date, symbol info, TS info, symbol view, price and cost are re-requested after
            // registerKeyboardReceivers has set the dirty flags, and CHANGE_PRODUCT is dispatched
            // last.
            if (AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
            }

            querySymbolInfo(true);
            queryTSInfoIfDirty(true);

            updateSymbolInfo(true);

            markPriceDirtyAndReload();
            queryCost(true);

            dispatchEvent(EventType.CHANGE_PRODUCT);
        }
        onTradeTypeChanged(mTT);
    }

    /**
     * Applies values carried over from a holding. Price validity is decided before setSymbolData,
     * so the update-price flag is already in place for the new symbol; a valid price is kept, and
     * anything else triggers a reload at the end.
     */
    @Override
    public void onTradeParamsChanged(TradeAccount account, TradeParams params) {
        super.onTradeParamsChanged(account, params);
        logger.debug("TRACE_QTY, onHoldingToOrder, qty={}", params.mQty);
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();

        boolean isPriceEmpty = true;
        if (isValidInput(params.mPrice)) {
            isPriceEmpty = false;
            setIsUpdatePrice(false);
        }
        else {
            //重新下載價格
            setIsUpdatePrice(true);
        }

        // A non-empty list ID is copied onto the incoming symbol data before that data is applied.
        if (!DjHelper.isNullOrEmpty(params.mListID) && params.mSymbolData != null) {
            params.mSymbolData.listID = params.mListID;
        }
        // setSymbolData resets per-symbol fields through registerKeyboardReceivers, so price,
        // side, trade type, order type and quantity are applied only after it returns.
        setSymbolData(params.mSymbolData);

        if (!isPriceEmpty) {
            setHoldingToOrderPrice(params.mPrice);
            updatePriceFields(PriceType.None, params.mPrice);
        } else {
            setHoldingToOrderPrice("");
        }

        clearHoldingToOrderQty();

        // The side is applied only when params.mBS is a buy or a sell.
        if (isBuyOrSellAction(params.mBS)) {
            setBSType(params.mBS);
        }

        //Set trade type
        if (com.garnebex.djcoretrade.data.order.ProductType.isPresent(params.mTT)) {
            // The trade type is applied only when it is present and matches an option in mTTDatas.
            ViewStateItem item = findViewItemByType(mTTDatas, params.mTT);
            if (item != null) {
                setTTFromViewItem(item);
            }
        }

        //Set order type
        if (AccountType.isPresent(params.mOT)) {
            // The order type is recorded as the holding value even if no matching button exists; a
            // day-trade type checks the day-trade tab instead of selecting a button.
            setHoldingToOrderOT(params.mOT);
            View holder = findOrderTypeView(mOTGroup, params.mOT);
            if (holder != null) {
                if (params.mOT == AccountType.STK_DAYTRADE) {
                    setDayTradeTabChecked(true);
                }
                else {
                    selectOT(params.mOT);
                }
            }
        }

        // An empty quantity falls back to the default; a price that failed isValidInput is
        // reloaded, and the view state is refreshed for the account last.
        if (!DjHelper.isNullOrEmpty(params.mQty)) {
            setHoldingToOrderQty(params.mQty);
            setCurrentQty(params.mQty);
        }
        else {
            resetQtyToDefault();
        }
        if (!isValidInput(params.mPrice)) {
            reloadPriceData(true);
        }

        refreshViewStateByAccount();
    }

    /**
     * Returns the first child whose tag is the given AccountType, compared by identity; a null
     * group or no match gives null. Every child's tag is cast to AccountType, so tags are expected
     * to be of that type.
     */
    private View findOrderTypeView(DJRadioGroup group, AccountType tag) {
        if (group != null) {
            for (int i = 0; i < group.getChildCount(); ++i) {
                if (group.getChildAt(i) != null) {
                    View child = group.getChildAt(i);
                    if ((AccountType) child.getTag() == tag) {
                        return child;
                    }
                }
            }
        }
        return null;
    }

    /**
     * Disables symbol selection and the quantity picker, resets the five-price keyboard, and
     * passes false for all three flags and for buy/sell handling.
     */
    @Override
    public void setViewStateDisable() {
        super.setViewStateDisable();
        mSelectSymbolControl.setEnabled(false);
        applyQtyPickerState(false, true, false);
        mTradeFivePriceKeyboard.reset();
        onFlagsChanged(false, false, false);
        handleBuySellEvent(false, mBSType);
    }

    /**
     * Re-enables symbol selection. The price picker is enabled only with a symbol loaded and a
     * trade type other than STK_AFTER. Then the symbol view and the keyboard's last price are
     * refreshed, the trade price is requested and the default clear mode is applied.
     */
    @Override
    public void setViewStateNormal() {
        super.setViewStateNormal();
        mSelectSymbolControl.setEnabled(true);

        if (mSymbolData != null && mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            setUnitEnabled(true);
        }
        else {
            setUnitEnabled(false);
        }
        //Update symbol UI
        if (mSymbolSelectHandler != null) {
            mSymbolSelectHandler.refreshSymbolView();
        }

        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
        }
        requestTradePrice(false);
        clearModeChange(ClearMode.DEFAULT);
    }

    /**
     * A null selection is ignored; otherwise the chosen (price type, price) pair goes to the
     * presenter as PRICE_BUTTON_CLICK.
     */
    @Override
    public void onPriceSelected(FivePriceInfo priceInfo) {
        if (priceInfo == null) {
            return;
        }

        Map<TradeFieldId, Vector<Object> > fields = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
        addPriceParam(fields, new Pair2<>(priceInfo.getPriceType(), priceInfo.getPrice()));
        onChange(ChangeType.PRICE_BUTTON_CLICK, fields);
    }

    /**
     * Only switching auto-trading on scrolls the outer container to the bottom, and nothing
     * happens without a scroll view; the scroll is posted to the view's queue so it runs after the
     * current work.
     */
    @Override
    public void onTradingChanged(boolean isAutoTrading) {
        if (!isAutoTrading) {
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

    /**
     * Only the trade-type dock is handled.
     */
    @Override
    public void onClick(View v) {
        if (v == mTTGroupDock) {
            showTradeTypeDialog();
        }
    }

    /**
     * Performs the same reset as the first steps of refreshQtyText, then clears the
     * holding-to-order values, before the parent's clear logic runs.
     */
    @Override
    protected void onClearButtonClicked() {
        if (mSymbolData != null) {
            queryTradePriceFor(mSymbolData.symbolBaseInfo.getSymbolID());
        }
        registerKeyboardReceivers();
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();

        super.onClearButtonClicked();
    }

    /**
     * With fewer than two trade types there is nothing to choose, so no picker is shown. Otherwise
     * the current type, labelled for display, is passed as the selected item, and the choice comes
     * back through onItemClick2.
     */
    private void showTradeTypeDialog() {
        if (mTTDatas == null || mTTDatas.size() < 2) {
            return;
        }

        ViewStateItem item = new ViewStateItem(TradeViewHelper.getTradeTypeLabel(getContext(), mTradeType, mTT), mTT);
        TradeViewHelper.showOptionPicker(getContext(), mTTDatas, item, this);
    }

    /**
     * position is treated as one-based: position 1 selects mTTDatas.get(0).
     */
    @Override
    public void onItemClick2(int position, int id) {
        if ((mTTDatas != null) && position <= mTTDatas.size()) {
            setTTFromViewItem(mTTDatas.get(position - 1));
        }
    }

    @Override
    protected void onTradeRequestData(ViewResult data) {
        if (!mIsVisible) {
            //防止頁面由current 切至 other plan時，會收到onTradeRequestDataUpdate
            return;
        }

        // The parent handles the result first. Then each kind is checked for an error and for the
        // expected payload type before its handler runs; errors are only logged.
        if (data != null) {
            logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}",
                    data.mKind, data.mTypeObj);
            super.onTradeRequestData(data);
            switch (data.mKind) {
                case TYPE_STOCK_MARGIN_INFO: {
                    if (data.mError == null) {
                        if (data.mTypeObj != null && (data.mTypeObj instanceof MarginInfoResult)) {
                            onStockMarginInfo((MarginInfoResult) data.mTypeObj);
                        }
                    }
                    else {
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getName() + "(" + data.mError.getCode() + ")");
                    }
                    break;
                }

                case TYPE_COST_STOCK: {
                    if (data.mError == null) {
                        if (data.mTypeObj != null && (data.mTypeObj instanceof StrResult)) {
                            onCostFetched((StrResult) data.mTypeObj);
                        }
                    }
                    else {
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getName() + "(" + data.mError.getCode() + ")");
                    }
                    break;
                }

                case TYPE_SYMBOL_INFO: {
                    if (data.mError == null) {
                        if (data.mTypeObj != null && (data.mTypeObj instanceof Pair2)) {
                            final Pair2<String, TradeSymbolInfo> tmpPair2 = (Pair2<String, TradeSymbolInfo>) data.mTypeObj;
                            onSymbolInfoReady(tmpPair2.first, tmpPair2.second);
                        }
                    }
                    else {
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getName() + "(" + data.mError.getCode() + ")");
                        // For a failed symbol-info request, the unit label is refreshed only when
                        // the error's symbol ID matches the current symbol.
                        if (!mIsVisible) {
                            return;
                        }

                        if (data.mTypeObj != null && (data.mTypeObj instanceof String)) {
                            final String symbolID = (String) data.mTypeObj;
                            if (DjHelper.isNullOrEmpty(mSymbolID) || !mSymbolID.equals(symbolID)) {
                                //Do nothing
                            }
                            else {
                                refreshUnitLabel();
                            }
                        }
                    }
                    break;
                }

                case TYPE_TRADE_ID: {
                    if (data.mError == null) {
                        if (data.mTypeObj != null && (data.mTypeObj instanceof PairLotSizeResult)) {
                            onTradeIdResult((PairLotSizeResult) data.mTypeObj);
                        }
                    }
                    else {
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getName() + "(" + data.mError.getCode() + ")");
                    }
                    break;
                }

                case TYPE_TRADE_PRICE: {
                    if (data.mError == null) {
                        if (data.mTypeObj != null && (data.mTypeObj instanceof Pair2)) {
                            final Pair2<String, QuoteFields> tmpPair2 = (Pair2<String, QuoteFields>) data.mTypeObj;
                            onTradePriceReady(tmpPair2.first, tmpPair2.second);
                        }
                    }
                    else {
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getName() + "(" + data.mError.getCode() + ")");
                    }
                    break;
                }

                case TYPE_QTY_LIMIT: {
                    if (data.mError == null) {
                        if (data.mTypeObj != null && (data.mTypeObj instanceof QtyItem)) {
                            setQtyLimitItem((QtyItem) data.mTypeObj);
                        }
                    }
                    else {
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getName() + "(" + data.mError.getCode() + ")");
                    }
                    break;
                }

                default:
                    break;
            }
        } // end of if (data != null) {
    }

    /**
     * A null result is ignored. Otherwise the cost text is shown, the spinner hidden and
     * isCostDirty cleared, and because canQueryCost requires it to be true, no further cost query
     * passes until registerKeyboardReceivers or refreshAfterSymbolUpdate marks cost dirty again.
     */
    private void onCostFetched(StrResult result) {
        if (result != null) {
            setCostText(result.strResult);
            setCalcStockProgressVisible(false);
            isCostDirty = false;
        }
    }

    /**
     * Drops results when no symbol is set or when they belong to another symbol. Otherwise it
     * stores the info, adopts its symbol ID and pushes it into the symbol data and the presenter.
     */
    private void onSymbolInfoReady(String symbolID, TradeSymbolInfo data) {
        if (mSymbolData != null) {
            if (!mSymbolData.symbolBaseInfo.getSymbolID().equals(symbolID)) {
                return;
            }
        }
        else { /* mSymbolData == null */
            return;
        }

        mSymbolInfo = data;
        mSymbolID = data.getSymbolID();
        mSymbolData.symbolBaseInfo = data;
        mSymbolSelectHandler.setSymbolData(mSymbolData);
        mSymbolSelectHandler.refreshSymbolView();

        // When the derived lot size is a positive number, it becomes mLotSize, the quantity limit
        // is re-requested and the lot size is shown with its unit label; otherwise the previous
        // mLotSize is kept.
        String lotSize = getLotSizeString(mIsLotSizeUpdate, data, mTradeIDResult);
        //更新下單單位
        if (TradeUtil.isPositiveNumber(lotSize)) {
            mIsLotSizeUpdate = true;
            this.mLotSize = lotSize;
            requestQtyLimitForSymbol(mSelectAccount, data, mTT);
            Pair2<Integer, Integer> unitInfo = TradeHelper.getStockKey(mTradeIDResult, data);
            showMessage(lotSize,
                    (unitInfo != null) ? TradeViewHelper.getUnitLabel(getContext(), unitInfo.first, unitInfo.second) : "");
        }

        logger.debug("onSymbolInfoReady " + data.getSymbolID() + ", sp =" + data.getSp());

        // Symbol info is marked current; then the default clear mode is re-applied and the trade
        // price requested.
        isSymbolInfoDataDirty = false;

        clearModeChange(ClearMode.DEFAULT);

        requestTradePrice(false);
    }

    /**
     * Ignored without a current symbol or symbol info, or when result.symbolID1 differs from the
     * current symbol. The result is stored, the price-enable hints are refreshed and the lot size
     * is applied as in onSymbolInfoReady, but the quantity limit is not re-requested.
     */
    private void onTradeIdResult(PairLotSizeResult result) {
        if (DjHelper.isNullOrEmpty(mSymbolID) || mSymbolInfo == null || result == null) {
            return;
        }
        else if (!mSymbolData.symbolBaseInfo.getSymbolID().equals(result.symbolID1)) {
            return;
        }

        mTradeIDResult = result;
        setPriceEnabled(false);

        String lotSize = getLotSizeString(mIsLotSizeUpdate, mSymbolInfo, result);
        //更新下單單位
        if (TradeUtil.isPositiveNumber(lotSize)) {
            mIsLotSizeUpdate = true;
            mLotSize = lotSize;
            Pair2<Integer, Integer> unitInfo = TradeHelper.getStockKey(result, mSymbolData.symbolBaseInfo);
            showMessage(lotSize,
                    (unitInfo != null) ? TradeViewHelper.getUnitLabel(getContext(), unitInfo.first, unitInfo.second) : "");
        }

        // TS info counts as loaded only once both the trade-ID result and margin info exist;
        // onStockMarginInfo runs the same check, so whichever arrives second clears isTSInfoDirty.
        if (mTradeIDResult != null && mStockMarginInfo != null) {
            isTSInfoDirty = false;
        }
    }

    /**
     * Drops quotes with no symbol ID or for another symbol, compared case-insensitively; a
     * non-null quote is stored, shown and followed by a cost query.
     */
    private void onTradePriceReady(String symbolID, QuoteFields data) {
        if (DjHelper.isNullOrEmpty(symbolID)) {
            return;
        }
        else if (!symbolID.equalsIgnoreCase(mSymbolID)) {
            return;
        }

        if (data != null) {
            mTradePriceItem = data;
            updateTradePriceView();
            queryCost(false);
        }
    }

    /**
     * The trade-type-dependent price view is reset before the parent resets price state.
     */
    @Override
    protected void resetPriceState() {
        onTradeTypeChanged(mTT);
        super.resetPriceState();
    }

    /**
     * Applies the stored quote only when the view is visible and the quote is ready. Limits are
     * copied only when the quote has data, and the settle state is shown for every ready quote; a
     * price is written only while an update is pending.
     */
    protected void updateTradePriceView() {
        if (!mIsVisible || mTradePriceItem == null) {
            return;
        }

        logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}",
                mTradePriceItem,
                mIsPriceSelectNeedUpdate,
                mIsPriceUpdate,
                mTradePriceItem.mIsReady);
        if (!mTradePriceItem.mIsReady) {
            return;
        }

        if (hasQuoteData(mTradePriceItem)) {
            mUplimit = mTradePriceItem.mUpLimit;
            mDownLimit = mTradePriceItem.mDownLimit;
        }

        //Settle變化結算符號
        setSettle(mTradePriceItem.mSettle);

        if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
            // Trading state -1 clears the price input instead of writing a price.
            if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
                clearPriceInput();
                onTradeTypeChanged(mTT);
            }
            else if (hasQuoteData(mTradePriceItem)) {

                String priceString = getTradePriceString(mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);

                // 按下限價鍵時，改用帳號設定的限價欄位
                if (mIsLimitButtonClicked) {
                    // A field ID of -1 keeps the default price string, and so does a blank field
                    // value; the limit-button flag is one-shot and is cleared either way.
                    int fieldID = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);

                    if (fieldID != -1) {
                        String tmpPrice = mTradePriceItem.getFieldValue(fieldID);
                        logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", fieldID, tmpPrice, priceString);
                        if (!QuoteFormatUtil.isBlankValue(tmpPrice)) {
                            priceString = tmpPrice;
                        }
                    }
                    mIsLimitButtonClicked = false;
                }

                // A blank price resets the price view; a real price is written only while
                // getIsUpdatePrice() is true, and never for STK_AFTER.
                if (priceString == null || priceString.length() <= 0 || QuoteFormatUtil.isBlankValue(priceString)) {
                    onTradeTypeChanged(mTT);
                }
                else {
                    if (getIsUpdatePrice() == true
                            && mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                        setCurrentPrice(priceString);
                    }
                }

            }
            else {
                onTradeTypeChanged(mTT);
            }

            // Both pending flags are cleared after every attempt, so a later quote does not
            // rewrite the price unless something sets them again.
            mIsPriceUpdate = false;
            mIsPriceSelectNeedUpdate = false;
        }

        setTradeButtonEnabled(false);
        mIsTradePriceDataDirty = false;
    }

    /**
     * Returns null unless the view is visible with an account, a symbol and a non-empty quantity,
     * and either price entry is disabled, the price type is not None, or a price was entered. The
     * side fills both bs and bs1, the order type is combined with the day-trade selection, and the
     * quantity is parsed as an int. Trade date and session are set only when required and known;
     * otherwise session is empty.
     */
    @Override
    protected com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide bs) {
        if (mIsVisible && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID) && !mCurrentQty.equals("")
                && (!getCurrentPriceEnable() || mPriceType != PriceType.None
                || !mCurrentPrice.equals(""))) {
            com.garnebex.djcoretrade.data.order2.OrderEntry request = new com.garnebex.djcoretrade.data.order2.OrderEntry();
            request.aid = mSelectAccount.getAID();
            request.symbol = mSymbolID;
            request.bs = bs;
            request.bs1 = bs;
            updateTradeIds(request, mTradeIDResult, mSymbolInfo, null);
            request.pt = mPriceType;
            applyPriceToEntry(mTT, mPriceType, request);
            request.ot = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
            request.qtyOriginal = Integer.parseInt(mCurrentQty);
            request.tt = mTT;
            if (isTDateRequired() && mTDate != null) {
                request.tdate = mTDate.getTDate();
                request.session = mTDate.getSession();
            }
            else {
                request.session = "";
            }
            logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}",
                    request.cond, request.pt);
            return request;
        }
        return null;
    }

    /**
     * Builds the confirmation summary, reading mSelectAccount and mSymbolData without null checks,
     * so both must be set. canSymbolDayTrade is null without margin info and true only when its dt
     * code matches DAYTRADE_YES or DAYTRADE_YES_BUY_FIRST. A price is included only for None or
     * LIMIT.
     */
    @Override
    protected OrderEntry buildConfirmEntry(OrderSide bs) {
        OrderEntry entry = new OrderEntry();
        entry.bs = bs;
        entry.aid = mSelectAccount.getDisplayAID();
        entry.xqId1 = mSymbolData.symbolBaseInfo.getSymbolID();
        entry.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        entry.dispSymbolPair = new Pair2<String, String>(mSymbolData.symbolBaseInfo.getDisplaySymbolId() + " " + mSymbolData.symbolBaseInfo.getSymbolId(), "");
        entry.tradeType = ProductType.Stock;
        entry.tt = mTT;
        entry.ot = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
        entry.pt = mPriceType;
        entry.qty = mCurrentQty;
        entry.canSymbolDayTrade = mStockMarginInfo != null
                ? Boolean.valueOf(mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES.getVersionCode()
                || mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES_BUY_FIRST.getVersionCode()) : null;
        if (mPriceType == PriceType.None
                || mPriceType == PriceType.LIMIT) {
            entry.price = mCurrentPrice;
        }
        return entry;
    }

    /**
     * Passes margin info, and whether mLotSize is an odd-lot size, to the confirm view; a null
     * view is ignored.
     */
    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView) {
        if (confirmView == null) {
            return;
        }
        confirmView.setStockMarginInfo(mStockMarginInfo);
        confirmView.setIsNonLotSize(TradeUtil.isOddQtyLot(mLotSize));
    }

    /**
     * With skipCheck, the price is reported valid without any check; otherwise the presenter
     * checks it against symbol info, trade and price type, pre-order state and the (upper, lower)
     * limits.
     */
    @Override
    protected QtyCheckResult checkPrice(boolean skipCheck) {
        if (!skipCheck) {
            OrderInfo orderInfo = new OrderInfo();
            orderInfo.symbolInfo = mSymbolInfo;
            orderInfo.tradeType = mTradeType;
            orderInfo.tt = mTT;
            orderInfo.pt = mPriceType;
            orderInfo.isPreOrder = isPreOrderOrNotTDate(mTDate);
            orderInfo.strPrice = mCurrentPrice;
            orderInfo.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);
            return mPresenter.checkOrderPrice(orderInfo);
        }
        QtyCheckResult result = new QtyCheckResult();
        result.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
        return result;
    }

    /**
     * Drops the cached quote and marks price data dirty, then re-queries symbol info and forces a
     * trade-price request with price updating on, so the fresh quote can rewrite the price.
     */
    @Override
    public void refresh() {
        super.refresh();
        mTradePriceItem = null;
        mIsTradePriceDataDirty = true;
        querySymbolInfo(false);
        setIsUpdatePrice(true);
        requestTradePrice(true);
    }

    /**
     * Marks TS info and cost dirty first, because canQueryCost returns false while isCostDirty is
     * false and the queries below would otherwise be skipped.
     */
    @Override
    public void refreshAfterSymbolUpdate(String aid) {
        super.refreshAfterSymbolUpdate(aid);
        isTSInfoDirty = true;
        isCostDirty = true;
        if (AppConfig.mEnableTDateRef && mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {
            updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
        }
        queryTSInfoIfDirty(false);
        queryCost(false);
        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
    }

    /**
     * Match mode follows whether the five-price table is shown; onTradeOrderReady refreshes the
     * keyboard prices only in that mode.
     */
    @Override
    protected boolean isVisibleMatchMode() {
        return mIsFivePriceTableShow;
    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard() {
        return mTradeFivePriceKeyboard;
    }

    @Override
    public void onTradeOrderReady() {
        if (isVisibleMatchMode()) {
            if (mTradeFivePriceKeyboard != null) {
                mTradeFivePriceKeyboard.refreshPrices();
            }
        }
    }

    /**
     * True only for this view's own five-price keyboard.
     */
    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget widget) {
        return widget != null && widget == mTradeFivePriceKeyboard;
    }

    /**
     * Called by buildOrderEntry after pt is set. The price text is parsed with Double.parseDouble,
     * so mCurrentPrice must be numeric whenever the limit branch is reached; for example "25.5"
     * under LIMIT sets entry.price to 25.5, while STK_AFTER leaves entry.price untouched.
     */
    private void applyPriceToEntry(com.garnebex.djcoretrade.data.order.ProductType timeInForce, PriceType priceType, com.garnebex.djcoretrade.data.order2.OrderEntry entry) {
        boolean isAfterPrice = (timeInForce == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER);
        // A null, None or LIMIT price type is handled as a limit price here, and after-hours orders
        // never carry a price.
        boolean isLimit = (priceType == null || priceType == PriceType.None || priceType == PriceType.LIMIT);
        if (!isAfterPrice && isLimit) {
            entry.price = Double.parseDouble(mCurrentPrice);
        }
    }

    /**
     * Accepts margin info only for the current account and symbol; mSelectAccount must be
     * non-null, since its AID is read first. The day-trade button is then re-evaluated and five
     * info marks are refreshed: the four used on side or order-type changes plus the main-control
     * description.
     */
    protected void onStockMarginInfo(MarginInfoResult result) {
        if (result != null &&
                mSelectAccount.getAID().equals(result.aid) &&
                !DjHelper.isNullOrEmpty(mSymbolID) &&
                mSymbolID.equals(result.symbolID)) {

            mStockMarginInfo = result.info;
            checkDayTradeBtnState(mTT, mSelectAccount, mStockMarginInfo);

            Vector<TradeInfoType> keys = new Vector<>();
            keys.add(TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC);
            keys.add(TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC);
            keys.add(TradeInfoType.TRADE_INFO_MARK_DT);
            keys.add(TradeInfoType.TRADE_INFO_MARGES_DESC);
            keys.add(TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC);
            showTradeInfoMarks(keys);

            if (mTradeIDResult != null && mStockMarginInfo != null) {
                isTSInfoDirty = false;
            }
        }
    }

    /**
     * Does nothing without a presenter; otherwise the keys are copied into a Vector<Object> for
     * createViewItem, and a non-null group updates the info area.
     */
    protected void showTradeInfoMarks(Vector<TradeInfoType> keys) {
        if (mPresenter == null) {
            return;
        }
        Vector<Object> param = new Vector<>();
        for (TradeInfoType keyId : keys) {
            param.add(keyId);
        }
        ViewStateItemGroup group = mPresenter.createViewItem(param);
        if (group != null) {
            updateInfoItem(null, group);
        }
    }

    public void refresh3() {
    }

    public void onFlagsChanged(boolean isCashAccount, boolean isOnInActiveModeFlag, boolean isMarginHolderInActiveModeFlag) {
    }
}
