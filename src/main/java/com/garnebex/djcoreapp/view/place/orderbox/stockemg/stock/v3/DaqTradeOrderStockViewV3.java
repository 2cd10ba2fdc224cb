/*
 * Runs the stock order-entry box. It builds the layout, wires the buy/sell, account-type and
 * session controls, the quantity and price pickers and the five-price keyboard, and turns each
 * user edit into a presenter change map that goes to onChange. Choosing a symbol goes through
 * setSymbolData, which clears the per-symbol state kept in base-class fields and starts the
 * symbol-info, trade-symbol-info, price and cost queries. Their answers come back through
 * onTradeRequestData and are sent by kind to handlers that fill in margin info, cost text, lot
 * size, quantity limits and the price picker. Cost queries pass through canRequestCost. Orders are
 * built from the current field values by buildOrderEntry and buildConfirmEntry.
 */
package com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3;

import android.content.Context;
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
import com.garnebex.djcore.data.trade.DayTradeType;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.params.SearchParams;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolId;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.view.place.OrderPlaceText;
import com.garnebex.djcoreapp.view.place.orderbox.stockemg.stock.v3.helper.StockOrderHeaderHelper;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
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
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djmodetrade2.AppResIds;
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
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderSelectSymbolControlV2;

import java.util.LinkedList;
import java.util.Map;
import java.util.Vector;

import pkt.field.values.Omits;

/**
 * 下單-股票新畫面
 *
 */
public class DaqTradeOrderStockViewV3 extends DaqAbsTradeOrderStockViewBaseV3 implements
         View.OnClickListener, TradeRefreshListener, ActionSheet.OnItemClickListener,
        DJRadioGroup.OnCheckedChangedListener, FivePriceWidget.FivePriceWidgetListener {

    /**
     * Header helper that shows the chosen symbol. It is created in initTradeOrderSettings and
     * given new symbol data in setSymbolData and onSymbolInfoReady before each updateView. Those
     * two methods use it without a null check, so initTradeOrderSettings must have run first.
     */
    protected StockOrderHeaderHelper mSymbolSelectHandler;

    public DaqTradeOrderStockViewV3(Context context) {
        // Passes a null attribute set, so both constructors go through the same base setup.
        this(context, null);
    }

    public DaqTradeOrderStockViewV3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Inflates the stock layout into this view, binds the widget fields by id and registers every
     * listener. Most methods below use these fields without null checks, so this must run before
     * they are called.
     */
    @Override
    protected void initView() {
        //初始化畫面
        mInflater.inflate(AppResIds.LayoutRes.layout_trade_order_subview_stock, this);

        // Background Color
        int backgroundColor = getBackgroundColor();
        // A color of 0 means no color was given, and the layout's own background is kept.
        if (backgroundColor != 0) {
            setBackgroundColor(backgroundColor);
        }

        //句柄宣告
        mBSGroup = (DJRadioGroup) this.findViewById(AppResIds.IdRes.id_action_type_bs);
        mSelectSymbolControl = (TradeOrderSelectSymbolControlV2) this.findViewById(AppResIds.IdRes.id_tradebar_symbolselect_control);
        mOTGroup = (DJRadioGroup) this.findViewById(AppResIds.IdRes.id_tradebar_ordertypegroup);
        mTTGroupDock = this.findViewById(AppResIds.IdRes.id_id_tradebar_tradetypegroup_dock);
        mTTGroup = (TextView) this.findViewById(AppResIds.IdRes.id_id_tradebar_tradetypegroup_item);
        mTTIcon = this.findViewById(AppResIds.IdRes.id_id_tradebar_tradetypegroup_icon);
        mQtySelectPicker = (XNumberPicker) findViewById(AppResIds.IdRes.id_tradebar_qtyselect_picker);
        mPriceSelectPicker = (XNumberPicker) findViewById(AppResIds.IdRes.id_tradebar_priceselect_picker);
        mRequestPriceBtn = (TextView) findViewById(AppResIds.IdRes.id_trade_order_request_price_btn);
        mTradeFivePriceKeyboard = (FlashPlaceWidget) findViewById(AppResIds.IdRes.id_trade_order_five_price_keyboard);

        mTradeInfoDock = (ViewGroup) findViewById(AppResIds.IdRes.id_tradebar_info_dock);
        mInfoMarkDT = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_mark_short_sell_dt);
        mInfoMarkShortSellDesc = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_mark_short_sell_desc);
        mInfoMarkWarnMsgDesc = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_mark_warn_msg_desc);
        mInfoQtyMargesDesc = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_qty_marges_desc);
        mInfoMainControlDesc = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_main_control_desc);

        mInfoCalcStockViewGroup = (ViewGroup) findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_group);
        mInfoCalcStockLabel = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_label);
        mInfoCalcStockValueView = (TextView) findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_value);
        mInfoCalcStockProgress = (XProgressBar) findViewById(AppResIds.IdRes.id_tradebar_info_calcstock_progress);

        mInfoTradeUnitGroup = (ViewGroup) findViewById(AppResIds.IdRes.id_tradebar_trade_unit_group);
        mInfoTradeUnitLabel = (TextView) findViewById(AppResIds.IdRes.id_tradebar_trade_unit_label);
        mInfoTradeUnitView = (TextView) findViewById(AppResIds.IdRes.id_tradebar_trade_unit_value);
        mInfoTradeUnitStringView = (TextView) findViewById(AppResIds.IdRes.id_tradebar_trade_unit_string);

        //註冊事件
        mBSGroup.setOnCheckedChangedListener(this);
        mOTGroup.setOnCheckedChangedListener(this);
        mTTGroupDock.setOnClickListener(this);

        //註冊代號選擇的監聽器
        mSelectStockListener = this;

        // The symbol field is not directly editable. A tap raises onSearchAnimationRequested
        // instead, which opens the symbol search page through openSymbolSearch.
        mSelectSymbolControl.setEditControlFocusable(false);
        mSelectSymbolControl.setTradeType(ProductType.Stock);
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
        mTradeFivePriceKeyboard.setTradeInfo(ProductType.Stock);
        mTradeFivePriceKeyboard.setFlashPlaceButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Marks flash place as open. The listener given to the host clears the flag again
                // when the host reports back.
                mIsFlashPlaceOpened = true;

                // With no symbol selected there is nothing to forward, so no host page is opened.
                if(null != mSymbolID) {
                    forwardToViewHost(mAccountType, mTradeType, mSymbolID, new ViewEventListener() {
                        @Override
                        public void onEvent() {
                            mIsFlashPlaceOpened = false;
                            // The trade page that flash place left is applied when it closes, so
                            // the order box shows the symbol picked there.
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
        mQtySelectPicker.setHintColor(AppResIds.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint);
        // When the force-clear flag is on, both pickers keep showing their value while disabled.
        // The price picker gets the same setting below.
        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mQtySelectPicker.setEnableValueWithDisableState(true);
        }


        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                // The picker reports "-1" when it holds no value. That is stored as an empty
                // string, so the isNullOrEmpty and isInteger checks elsewhere treat it as no
                // quantity.
                String value = mQtySelectPicker.getCurrentValue();
                if (value.equals(String.valueOf(-1))) {
                    mCurrentQty = "";
                } else {
                    mCurrentQty = value;
                }

                // The quantity listener is told only when a symbol is selected.
                if (null != mSymbolData && null != mQtyChangeListener) {
                    mQtyChangeListener.onQtyChanged();
                }

                // With no quantity, the cost area only shows the current cost info and no query is
                // sent. Any other text forces a new cost query.
                if (DjHelper.isNullOrEmpty(mCurrentQty)) {
                    showCostInfo();
                } else {
                    queryCost(true);
                }

                // Every quantity edit ends with the presenter's QTY_CHANGE map, so the presenter
                // can rebuild the view items that depend on quantity.
                onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
            }
        });

        if (SymbolTradeHelper.isForceClearNoAccountHint()) {
            mPriceSelectPicker.setEnableValueWithDisableState(true);
        }
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                mCurrentPrice = mPriceSelectPicker.getCurrentValue();

                // The presenter works out the price type from the typed text. In the after-hours
                // session the type is forced to None and re-applied on every edit, even if it was
                // None already, so onPriceTypeSelected runs its None branch and queries cost again
                // each time.
                PriceType newPriceType = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);
                boolean updatePT = false;
                if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                    newPriceType = PriceType.None;
                    updatePT = true;
                }

                // In other sessions the type is applied only when it changed, so repeated
                // keystrokes of the same kind do not call onPriceTypeSelected again.
                if (updatePT || newPriceType != mPriceType) {
                    onPriceTypeSelected(newPriceType);
                }

                logger.debug("TRACE_COST, mPriceSelectPicker, onValueChanged, mCurrentPrice={}, mPriceType={}"
                        , mCurrentPrice, mPriceType);

                onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
            }
        });
        mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // Records whether the quantity field is being edited and logs a page view each
                // time it gains focus.
                mIsQtyPickerEdit = hasFocus;
                if (mIsQtyPickerEdit) {
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY.getValue(), null);
                }
            }
        });
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                mIsPricePickerEdit = hasFocus;

                // Gaining focus hides the price spinner. Outside the after-hours session it also
                // swaps the hint for the "select price" text. In the after-hours session the hint
                // is left alone.
                if(hasFocus) {
                    setPriceLoading(false);
                    if(mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                        setPriceHint(getContext().getResources()
                                .getString(AppResIds.StringIds.string_hint_select_price));
                    }
                }


                if(hasFocus){
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE.getValue(), null);
                }
            }
        });

        // Both pickers open the same numeric keyboard, bound to the edit box that was tapped.
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText edit) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, edit, null);
            }
        });

        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText edit) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, edit, null);
            }
        });

        // The step buttons call increaseQty, decreaseQty, increasePrice or decreasePrice. These
        // leave the new value to the presenter rather than changing the picker directly, then log
        // a page view.
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                increaseQty();
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_INCREASE.getValue(),null);
            }
        });
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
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
        // Both pickers share the event handler supplied by the base class.
        mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        bindRequestPriceClick();
    }


    /**
     * Packs the account, current quantity text, symbol, symbol detail, session, lot size and
     * quantity limit into an OrderQtyInfo, attaches it to the QTY_INCREASE map and passes that to
     * onChange. The stepped value is worked out by the presenter, not here. The detail is
     * null-safe because onInfoReset clears mSymbolInfo until the symbol info arrives again.
     */
    protected void increaseQty() {
        OrderQtyInfo orderQtyInfo = new OrderQtyInfo();

        orderQtyInfo.tradeAccount = mSelectAccount;
        orderQtyInfo.viewQty = mCurrentQty;
        orderQtyInfo.symbolID = mSymbolID;
        orderQtyInfo.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
        orderQtyInfo.tt = mTT;
        orderQtyInfo.lotSize = mLotSize;
        orderQtyInfo.qtyLimit = mQtyLimitItem;

        Map<TradeFieldId, Vector<Object>> datas = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
        addQtyParam(datas, orderQtyInfo);
        onChange(ChangeType.QTY_INCREASE, datas);
    }

    /**
     * Mirrors increaseQty with QTY_DECREASE. Both fill the same fields, so a field added to one
     * belongs in the other.
     */
    protected void decreaseQty() {
        OrderQtyInfo orderQtyInfo = new OrderQtyInfo();
        orderQtyInfo.tradeAccount = mSelectAccount;
        orderQtyInfo.viewQty = mCurrentQty;
        orderQtyInfo.symbolID = mSymbolID;
        orderQtyInfo.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
        orderQtyInfo.tt = mTT;
        orderQtyInfo.lotSize = mLotSize;
        orderQtyInfo.qtyLimit = mQtyLimitItem;

        Map<TradeFieldId, Vector<Object>> datas = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
        addQtyParam(datas, orderQtyInfo);
        onChange(ChangeType.QTY_DECREASE, datas);
    }

    /**
     * Sends the current price text with the limits as a pair, upper first and lower second. Both
     * limits stay null until updateTradePriceItemView reads them from a quote that has price data,
     * so a step made before then carries no limits.
     */
    protected void increasePrice() {
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.symbolInfo = mSymbolInfo;
        orderInfo.strPrice = mCurrentPrice;
        orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);

        Map<TradeFieldId, Vector<Object>> datas = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
        addPriceParam(datas, orderInfo);
        onChange(ChangeType.PRICE_INCREASE, datas);
    }

    /**
     * Mirrors increasePrice with PRICE_DECREASE and the same price and limit pair.
     */
    protected void decreasePrice() {
        OrderInfo orderInfo = new OrderInfo();

        orderInfo.symbolInfo = mSymbolInfo;
        orderInfo.strPrice = mCurrentPrice;
        orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);

        Map<TradeFieldId, Vector<Object>> datas = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
        addPriceParam(datas, orderInfo);
        onChange(ChangeType.PRICE_DECREASE, datas);
    }

    /**
     * Supplies the background color that initView applies.
     */
    @Override
    protected int getBackgroundColor(){
        return ViewUtils.getColor(getContext(), AppResIds.ColorRes.Black);
    }

    /**
     * Runs the base setup first, then creates the header helper bound to this view and refreshes
     * it right away.
     */
    @Override
    protected void initTradeOrderSettings(){
        super.initTradeOrderSettings();

        mSymbolSelectHandler = new StockOrderHeaderHelper(getContext(), this);
        mSymbolSelectHandler.refresh();
    }

    /**
     * Forwards the quote service to the five-price keyboard as well. The null check is needed
     * because onRelease clears the keyboard field.
     */
    @Override
    public void setIQuoteService(QuoteService quoteService){
        super.setIQuoteService(quoteService);

        if(null != mTradeFivePriceKeyboard){
            mTradeFivePriceKeyboard.setQuoteService(quoteService);
        }
    }

    /**
     * Forwards the symbol service to the five-price keyboard as well, with the same null check as
     * setIQuoteService.
     */
    @Override
    public void setISymbolService(DataManager symbolService){
        super.setISymbolService(symbolService);

        if(null != mTradeFivePriceKeyboard){
            mTradeFivePriceKeyboard.setSymbolService(symbolService);
        }
    }

    /**
     * Adds the symbol-control callback again. It then stops if restoreTradeParams reports true;
     * otherwise, with a symbol selected, it asks again for the T date, quantity limits, symbol
     * info, trade symbol info and cost.
     */
    @Override
    protected void refreshTradeSettings(){
        //更新資料
        if(null != mSelectSymbolControl){
            // The receiver is created once and reused, so the instance added here is the same one
            // that clearTradeSettings removes. It logs the symbol change with a false flag; the
            // search path in openSymbolSearch logs true.
            if (null == mSymbolControlSelectStockListener) {
                mSymbolControlSelectStockListener = new ResultReceiver() {
                    @Override
                    public void onResultReceived(SymbolQuery symbolData) {
                        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), Boolean.valueOf(false));
                        if (null != mSelectStockListener) {
                            mSelectStockListener.onResultReceived(symbolData);
                        }
                    }
                };
            }
            mSelectSymbolControl.addSelectSymbolControlCallback(mSymbolControlSelectStockListener);
        }

        // A true result from restoreTradeParams ends the refresh here, and none of the symbol
        // queries below are sent.
        if(restoreTradeParams()){
            return;
        }

        //更新標的數值相關變數
        if(null != mSymbolData) {
            if (AppConfig.mEnableTDateRef && mSelectAccount != null) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
            }

            requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);

            querySymbolInfo(false);
            queryTradeSymbolInfo(false);

            // A forced cost query is sent only in the after-hours session and only when the
            // account type is one that canRequestCost accepts for that side: cash or margin long
            // for a buy, margin short for a sell. Every other case sends a non-forced query. A
            // side other than B or S sends none.
            if(mBSType == OrderSide.B){
                if(mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER
                        && (mOT == AccountType.STK_CASH
                        || mOT == AccountType.STK_MARGIN_LONG)){
                    queryCost(true);
                } else {
                    queryCost(false);
                }
            } else if(mBSType == OrderSide.S){
                if(mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER
                        && mOT == AccountType.STK_MARGIN_SHORT){
                    queryCost(true);
                } else {
                    queryCost(false);
                }
            }
        }
    }
    /**
     * Undoes refreshTradeSettings. It removes the symbol-control callback, then clears the
     * holding-to-order price, quantity and account-type states.
     */
    @Override
    protected void clearTradeSettings(){
        if (null != mSelectSymbolControl) {
            mSelectSymbolControl.removeSelectSymbolControlCallback(mSymbolControlSelectStockListener);
        }

        SymbolQuery tmp = mSymbolData;
        //重置價格狀態
        clearHoldingToOrderPrice();
        //重置數量狀態
        clearHoldingToOrderQty();
        //重置OT狀態
        clearHoldingToOrderOT();
    }

    /**
     * Clears the per-symbol info, then hides and drops the keyboard. After this,
     * mTradeFivePriceKeyboard is null.
     */
    @Override
    protected void onRelease(){
        onInfoReset();

        if(null != mTradeFivePriceKeyboard){
            mTradeFivePriceKeyboard.hideKeyboard();
            mTradeFivePriceKeyboard = null;
        }
    }

    /**
     * Cost depends on the side (see canRequestCost), so any side change forces a new cost query.
     */
    @Override
    protected void onBSTypeChanged(final OrderSide clickBS) {
        queryCost(true);
    }

    @Override
    public void onAccountChanged(boolean isSuccess, TradeAccount resultAccount) {
        // After the base class handles the new account, the day-trade button is checked again with
        // that account and the current margin info.
        super.onAccountChanged(isSuccess,resultAccount);
        checkDayTradeButton(mTT,resultAccount,mStockMarginInfo);
    }


    /**
     * Sends radio changes to the handler for the group the view belongs to, matched by identity.
     * Changes from any other view are ignored.
     */
    @Override
    public void onCheckedChanged2(View view, int checkedId) {
        if(view == mBSGroup) {
            //買賣事件
            onBSTabChanged(checkedId);
        } else  if(view == mOTGroup){
            //帳戶類型事件
            onOrderTypeTabChanged(checkedId);
        }
    }

    /**
     * The day-trade check runs after the base class redraws the account-type group, so it sees the
     * new selection.
     */
    @Override
    public void updateOrderTypeGroupView(AccountType newOT) {
        super.updateOrderTypeGroupView(newOT);
        updateDayTradeCheck();
    }

    /**
     * On a session change, it refreshes the T date (only when the feature is on and a symbol and
     * account exist), requests quantity limits for the new session, forces a cost query and checks
     * the day-trade button again.
     */
    @Override
    protected void onTimeInForceChanged(com.garnebex.djcoretrade.data.order.ProductType newTT){
        super.onTimeInForceChanged(newTT);
        if (AppConfig.mEnableTDateRef && mSelectAccount!=null && !DjHelper.isNullOrEmpty(mSymbolID)) {
            updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
        }
        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, newTT);
        queryCost(true);
        checkDayTradeButton(newTT,mSelectAccount,mStockMarginInfo);
    }

    /**
     * After the base class stores the new account type, it forces a cost query. It then sends the
     * OT_CHANGE map with the warning, short-sell, day-trade-mark and margin info rows, so those
     * rows are rebuilt for the new type.
     */
    @Override
    protected void setOrderType(AccountType newOT){
        super.setOrderType(newOT);
        queryCost(true);
        Map<TradeFieldId, Vector<Object>> infos = mPresenter.buildViewItemMap(
               ChangeType.OT_CHANGE);
        addInfoParams(infos, true, TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC, TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC, TradeInfoType.TRADE_INFO_MARK_DT,TradeInfoType.TRADE_INFO_MARGES_DESC);
        onChange(ChangeType.OT_CHANGE, infos);
    }

    /**
     * Same four info rows as setOrderType, rebuilt on a side change after the base class records
     * the new side.
     */
    @Override
    protected void notifyOrderSide(final OrderSide newBS) {
        super.notifyOrderSide(newBS);
        Map<TradeFieldId, Vector<Object>> infos = mPresenter.buildViewItemMap(
                ChangeType.BS_CHANGE);
        addInfoParams(infos, true, TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC, TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC, TradeInfoType.TRADE_INFO_MARK_DT,TradeInfoType.TRADE_INFO_MARGES_DESC);
        onChange(ChangeType.BS_CHANGE, infos);
    }

    /**
     * How each price type is handled. LIMIT is stored and sets mIsPriceUpdate, so the next quote
     * fills the picker; no cost query is sent. Any other non-None type is stored and re-queried
     * only when it differs from the current one. None is always stored and re-queried. A null type
     * stores None in the after-hours session and null otherwise, clears the update flag and shows
     * the cost info without a query.
     */
    @Override
    protected void onPriceTypeSelected(PriceType newPT){
        super.onPriceTypeSelected(newPT);

        if (newPT != null) {
           if(newPT != PriceType.None) {
               // Example: typing "25.3" twice with LIMIT already set stores LIMIT both times and
               // sends no cost query from here.
               if(newPT == PriceType.LIMIT) {
                   mPriceType = newPT;
                   mIsPriceUpdate = true;
               } else {
                   //防止重覆更新
                   if(mPriceType != newPT) {
                       mPriceType = newPT;

                       //狀態有變化，重新試算
                       queryCost(true);
                   }
               }
           } else {
               mPriceType = newPT;

               //狀態有變化，重新試算
               queryCost(true);
           }
        } else {
            // A null type in the after-hours session still leaves mPriceType as None, which
            // canRequestCost and buildConfirmEntry both accept as a priced order.
            if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                mPriceType = PriceType.None;
            } else {
                mPriceType = newPT;
            }
            mIsPriceUpdate = false;
            showCostInfo();
        }
    }

    /**
     * 取得Extra資料
     * @param kind ExtraType
     * @return 資料
     */
    @Override
    public ExtraInfo getExtraInfo(ExtraInfo.ExtraType kind){
        // Only the stock-margin kind is handled here. It replaces the base result with a new
        // one-element vector holding mStockMarginInfo, which is null until margin info arrives for
        // the current account and symbol. Every other kind returns the base value unchanged.
        ExtraInfo infoData = super.getExtraInfo(kind);

        switch (kind) {
            case EXTRA_TYPE_STOCK_MARGIN_INFO:
                infoData = new ExtraInfo();
                infoData.mType = kind;
                infoData.mTypeObjs = new Vector<Object>();
                infoData.mTypeObjs.add(mStockMarginInfo);
                break;
            default:
                break;
        }

        return infoData;
    }

    //-----------------業務----------------------------
    /**取得目前輸入的數量資料**/
    @Override
    public String getCurrentQty() {
        // Returns the stored text as is. It is an empty string when the picker holds its "-1"
        // no-value marker.
        return mCurrentQty;
    }

    /**取得目前輸入的限價資料**/
    @Override
    public String getCurrentPrice() {
        // Returns the last text read from the price picker. This may be a label such as the
        // up-limit text rather than a number.
        return mCurrentPrice;
    }

    @Override
    public void setCurrentPrice(final String price){
        // The update-price flag is cleared after writing the price, so updateTradePriceItemView,
        // which writes only while getIsUpdatePrice is true, will not overwrite it with the next
        // quote.
        mPriceSelectPicker.setCurrentValue(price);

        setIsUpdatePrice(false);
    }

    /**
     * Hides the spinner and shows only the unit, with the value hidden. The picker's stored text
     * is not changed.
     */
    @Override
    public void onPriceReset(){
        //更新數字及Loading圖
        setPriceLoading(false);

        //更新文字提示
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    @Override
    public void setCurrentQty(final String qty){
        mQtySelectPicker.setCurrentValue(qty);
    }

    @Override
    public void setPriceLoading(boolean visible){
        mPriceSelectPicker.setProgressVisible(visible);
    }

    /**
     * Only the id and name are shown. The settle state arrives separately through setSettleState
     * when a quote is processed.
     */
    @Override
    public void updateSettleInfo(String symbolID, String symbolName, SettleState settleState) {
        mSelectSymbolControl.setSymbolText(symbolID,symbolName);
    }

    public void setSettleState(SettleState settleState) {
        mSelectSymbolControl.setSettleState(settleState);
    }

    /**
     * 設定Symbol的動畫Index
     */
    @Override
    public void setTabStyle(int symbolAnimaionIndex, int searchAnimatoinIndex) {
        // An index of 0 leaves the current settle index in place. Only the symbol index is
        // applied; the search index is not used here.
        if(symbolAnimaionIndex != 0 ) {
            mSelectSymbolControl.setSettleIndex(symbolAnimaionIndex);
        }
    }

    /**
     * The symbol id is read before onInfoReset, which clears the symbol data. The edit text is
     * refreshed last, so it reflects the reset.
     */
    @Override
    public void onQtyReset(){
        if(null != mSymbolData) {
            queryPriceBySymbol(mSymbolData.symbolBaseInfo.getSymbolID());
        }

        //重置其他資料(股名、lot size....)
        onInfoReset();

        mSelectSymbolControl.refreshEditText();
    }

    /**
     * 設定數量為啟用狀態
     *
     * @param active 是否啟用數量輸入
     */
    public void setQtyActiveMode(boolean active, boolean isUpdateValue, boolean toEnd){
        // Turning the field off also closes the keyboard if the quantity was being edited, so
        // typing cannot go into an inactive field.
        mQtySelectPicker.setActiveMode(active, isUpdateValue, toEnd);
        if(!active) {
            closeKeyboardIfQtyEditing();
        }
    }

    /**
     * Cancels a pending cost query only when a symbol exists. It then clears the cached per-symbol
     * results, clears the update flags and marks cost and symbol info dirty, so the next queries
     * fetch again. The day-trade check that follows sees null margin info.
     */
    @Override
    protected void onInfoReset() {
        if(!DjHelper.isNullOrEmpty(mSymbolID)) {
            cancelCost();
        }
        //清除標的既資料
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

        mIsTradeIDUpdate = false;
        mIsSendOrderNew = false;
        mIsPriceUpdate = false;
        mIsPriceSelectNeedUpdate = false;

        // isCostDirty being true is the first condition in canRequestCost. onCostResult sets it
        // back to false when a result arrives.
        isCostDirty = true;

        mIsLotSizeUpdate = false;

        isSymbolInfoDataDirty = true;

        checkDayTradeButton(mTT,mSelectAccount,mStockMarginInfo);
    }

    @Override
    public boolean isValidInput(final String text){
        // Accepts numeric text or text exactly equal to one of three localized labels: up limit,
        // down limit or previous price. onTradeParamsChanged uses this to decide whether a carried
        // price is kept.
        return TradeUtil.isNumeric(text)
                || text.equals(getContext().getResources().getString(AppResIds.StringIds.string_uplimit_price))
                || text.equals(getContext().getResources().getString(AppResIds.StringIds.string_downlimit_price))
                || text.equals(getContext().getResources().getString(AppResIds.StringIds.string_pre_price));
    }

    /**
     * 設定試算股數的進度
     * @param isProgress 是否啟用
     */
    public void refreshInfoCalcStockProgressBar(boolean isProgress){
        logger.debug("TRACE_COST, refreshInfoCalcStockProgressBar, visible={}", isProgress);
        // GONE rather than INVISIBLE, so the hidden spinner takes no space in the cost row.
        if(isProgress){
            mInfoCalcStockProgress.setVisibility(VISIBLE);
        } else {
            mInfoCalcStockProgress.setVisibility(GONE);
        }
    }

    @Override
    protected void setCostText(final String stockStr){
        mInfoCalcStockValueView.setText(stockStr);
    }

    /**
     * 更新交易單位的數值及單位文字
     */
    @Override
    public void setUnitInfo(final String value, final String unit) {
        // Sets the number and its unit label as two separate views. Callers pass an empty unit
        // when no stock key can be found.
        logger.debug("refreshInfoTradeUnitValue, value={}", value);
        mInfoTradeUnitView.setText(value);
        mInfoTradeUnitStringView.setText(unit);
    }

    @Override
    public void setPriceEnabled(boolean isActive){
        // Disabling also closes the keyboard if the price was being edited, for the same reason as
        // setQtyActiveMode.
        mPriceSelectPicker.setActiveModeAndReset(isActive, true);
        if(!isActive) {
            closeKeyboardIfPriceEditing();
        }
    }

    @Override
    public void setPriceHint(final String text){
        mPriceSelectPicker.setHintText(text);
    }

    /**
     * 重置價格提示的文字顏色
     */
    @Override
    public void onHintReset(){
        // The after-hours hint color is used only when a symbol is selected and the session is
        // after-hours. Every other case uses the normal hint color.
        int textColorId;
        if(!DjHelper.isNullOrEmpty(mSymbolID)){
            if(mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                textColorId = AppResIds.ColorRes.text_color_tradebar_stock_subview_tt_after_price;
            } else {
                textColorId = AppResIds.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
            }
        } else {
            textColorId = AppResIds.ColorRes.text_color_tradebar_stock_subview_xnumberpicker_hint;
        }
        mPriceSelectPicker.setHintColor(textColorId);
    }

    @Override
    public void setQtyEnabled(boolean active, boolean toEnd) {
        mQtySelectPicker.setActiveModeAndReset(active, toEnd);
        if(!active) {
            closeKeyboardIfQtyEditing();
        }
    }

    @Override
    public void setUnitVisible(boolean hasUnit) {
        // The force-disable flag wins over the caller, so the unit stays hidden whatever is
        // passed.
        if (FORCE_DISABLE_QTY_UNIT) {
            mQtySelectPicker.setHasUnit(false);
        } else {
            mQtySelectPicker.setHasUnit(hasUnit);
        }
    }

    @Override
    public void setUnitHint(final String unit) {
        logger.debug("TRACE_QTY_UNIT, updateQtySelectPickerUnitText, unit={}", unit);
        mQtySelectPicker.setUnitText(unit);
    }

    @Override
    public void setQtyHint(String hint) {
        mQtySelectPicker.setHintText(hint);
    }

    @Override
    public void setQtyVisibility(boolean showUnit, boolean showValue) {
        mQtySelectPicker.setUnitAndValueVisibility(showUnit, showValue);
    }

    @Override
    public void refreshQtyState(boolean newState) {
        // A true state hands off to updateQtyState. A false state is decided by session: normal
        // and after-hours get the quantity hint and the non-lot state; odd-lot gets the odd-lot
        // unit and hint; with no symbol, both fall back to updateHintState. Any other session
        // leaves the field as is.
        if (newState) {
            updateQtyState();
        } else {
            if (mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_NORMAL
                    && mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
                // Odd-lot example: with a symbol and quantity "300", the unit is shown. In the
                // NORMAL view state the field is enabled with toEnd true. With an empty quantity
                // it shows only the unit and is enabled with toEnd false.
                if (mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_ODD) {
                    if (DjHelper.isNullOrEmpty(mSymbolID)) {
                        updateHintState(mTradeType, mTT);
                    } else {
                        setUnitVisible(true);
                        if (DjHelper.isNullOrEmpty(mCurrentQty)) {
                            setQtyVisibility(true, false);
                            if(getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                                setQtyEnabled(true, false);
                            }
                        } else {
                            if(getViewState() == AbsTradeOrderViewV2.ViewState.NORMAL) {
                                setQtyEnabled(true, true);
                            }
                        }
                        setQtyHint(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_stk));
                        setUnitHint(getContext().getResources().getString(AppResIds.StringIds.odd_unit));
                    }
                }
            } else {
                if (DjHelper.isNullOrEmpty(mSymbolID)) {
                    updateHintState(mTradeType, mTT);
                } else {
                    setQtyHint(getContext().getResources().getString(AppResIds.StringIds.string_hint_select_qty));
                    updateNonLotState();
                }
            }
        }
    }

    /**
     * 開啟標的查詢
     */
    protected void openSymbolSearch(Object model){
        // Passes the current list id, or an empty string with no symbol, and a receiver that sends
        // the picked symbol to mSelectStockListener and logs the change with a true flag.
        String curListid = mSymbolData != null ? mSymbolData.listID : "";

        SearchParams params = new SearchParams();
        params.mIsSymbolTradeStockEmg = TradeViewHelper.isAllStockEnabled();
        params.mUseObj = new ResultReceiver() {
            @Override
            public void onResultReceived(SymbolQuery symbolData) {
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue(), Boolean.valueOf(true));
                if (null != mSelectStockListener) {
                    mSelectStockListener.onResultReceived(symbolData);
                }
            }
        };

        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_SEARCH");
        // The search is opened only when exactly one handler is registered under that event name.
        // With none, or with several, nothing happens.
        if(receivers.size() == 1) {
            ((TradeDataHandler) receivers.get(0)).handleResultWithSource(
                    this, ProductType.Stock, this, params, model, curListid);
        }
    }

    /**
     * 清除標的資料
     */
    @Override
    protected void clearSymbolData2() {
        // Clearing the symbol data goes through the same path as the clear button, so
        // holding-to-order state and buffers are reset too.
        onClearButtonClicked();
    }

    @Override
    protected boolean cancelCost() {
        // The spinner is hidden before the base class cancels, so it does not stay on when no
        // result will arrive.
        refreshInfoCalcStockProgressBar(false);
        return super.cancelCost();
    }

    @Override
    protected boolean canRequestCost() {
        // Allows a query only if all of these hold: cost is dirty, an account is selected, the
        // symbol is valid for ordering, the quantity is integer text and the price fits the price
        // type. Then the side and account type must match: a buy with cash or margin long, or a
        // sell with margin short.
        logger.debug("costTrace, queryCost, canRequestCost, isCostDirty={}, mSelectAccount={}, mSymbolID={}, mCurrentQty={}" +
                        ", mCurrentPrice={}, mBSType={}, mOT={}", isCostDirty, mSelectAccount
                , mSymbolID, mCurrentQty, mCurrentPrice, mBSType, mOT);
        if (isCostDirty && mSelectAccount != null
                && isSymbolValidForOrder(mSymbolData)
                && TradeUtil.isInteger(mCurrentQty))
        {
            // This parse is reached only after TradeUtil.isInteger accepted mCurrentQty, so it is
            // expected not to throw. A zero quantity passes here but is rejected by the side
            // checks below.
            int iQty = Integer.parseInt(mCurrentQty);

            // After-hours passes with any price. Otherwise LIMIT or None needs numeric text, and
            // UPLIMIT or DOWNLIMIT needs non-numeric text such as a limit label. Example: buy,
            // cash, "1000", LIMIT "25.3" gives true; the same with margin short gives false.
            if ((mTT == com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) || (((mPriceType == PriceType.LIMIT || mPriceType == PriceType.None) && TradeUtil.isNumeric(mCurrentPrice)) || (!TradeUtil.isNumeric(mCurrentPrice) && (mPriceType == PriceType.UPLIMIT || mPriceType == PriceType.DOWNLIMIT)))){
                if ((mBSType == OrderSide.B)
                        && (iQty != 0)
                        && (mOT == AccountType.STK_CASH || mOT == AccountType.STK_MARGIN_LONG)){
                    logger.debug("costTrace, queryCost, canRequestCost, TRUE");
                    return true;
                } else if ((mBSType == OrderSide.S)
                        && (iQty != 0)
                        && mOT == AccountType.STK_MARGIN_SHORT) {
                    logger.debug("costTrace, queryCost, canRequestCost, TRUE");
                    return true;
                }
            }
        }
        logger.debug("costTrace, queryCost, canRequestCost, FALSE");
        return false;
    }

    @Override
    protected com.garnebex.djcoretrade.data.order.ProductType getRequestCostTT() {
        // The cost query reads the live session, account type and quantity fields at the time it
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
    protected void setCostLoading(boolean flag) {
        // Maps the base class's loading state onto the cost spinner.
        if (flag) {
            refreshInfoCalcStockProgressBar(true);
        } else {
            refreshInfoCalcStockProgressBar(false);
        }
    }

    /**
     * 標的變更，請求標的相關資訊
     */
    @Override
    public void setSymbolData(SymbolQuery newSymbolData) {

        if (newSymbolData != mSymbolData) {
            SymbolQuery oldSymbolData = mSymbolData;

            if(isSymbolChanged(oldSymbolData, newSymbolData)){
                // The price query uses the id of the old symbol, taken before onInfoReset clears
                // it.
                queryPriceBySymbol(oldSymbolData.symbolBaseInfo.getSymbolID());
            }

            // The reset runs before the base stores the new symbol, so no cached result from the
            // old symbol remains once the new id is set.
            onInfoReset();

            //更新資料
            super.setSymbolData(newSymbolData);
            mOrderHelper.setSymbolInfo(new TradeSymbolInfo(mSymbolID));

            mSymbolSelectHandler.setSymbolData(newSymbolData);
            mSymbolSelectHandler.updateView();

            Exchange exch = SymbolId.parseExchange(mSymbolID, false);
            // An id that cannot be parsed gives 0 here. onInfoReset sets the Omits marker instead.
            mExchID = exch != null ? exch.getId() : 0;

            if (AppConfig.mEnableTDateRef && mSelectAccount!=null && !DjHelper.isNullOrEmpty(mSymbolID)) {
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
            }

            //進行後續的資料請求
            querySymbolInfo(true);
            queryTradeSymbolInfo(true);

            updateSymbolInfo(true);

            resetQtyToDefault();

            queryCost(true);

            dispatchEvent(EventType.CHANGE_PRODUCT);

            // The lot-size unit is shown only for a symbol valid for ordering with a positive
            // default lot size. Otherwise it waits for onTradeIDResult.
            if (isSymbolValidForOrder(mSymbolData)) {
                getDefaultLotSize();
                if (TradeUtil.isPositiveNumber(mLotSize)) {
                    Pair2 key = TradeHelper.getStockKey(null, mSymbolData.symbolBaseInfo);
                    String unit = key != null
                            ? TradeViewHelper.getUnitLabel(getContext(), ((Integer) key.first).intValue(),
                            ((Integer) key.second).intValue()) : "";
                    setUnitInfo(mLotSize, unit);
                }
            }
        }

        onProductTypeChanged(mTT);
    }

    /**
     * 處理持倉下單至交易輸入框
     */
    @Override
    public void onTradeParamsChanged(TradeAccount accountData, TradeParams param) {
        // While hidden, the parameters and account are only buffered and nothing on screen
        // changes. onClearButtonClicked drops the buffer.
        if (!mIsVisible) {
            mBufferHoldingToOrderData = param;
            mBufferHoldingToOrderAccount = accountData;
            return;
        }

        super.onTradeParamsChanged(accountData, param);
        logger.debug("TRACE_QTY, onHoldingToOrder, qty={}", param.mQty);
        //1.清除所有輸入的資訊
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();

        //2.更新所有資料，觸發查詢行為
        //  Price
        boolean hasPrice = true;
        // A valid price turns off the update flag, so quotes will not replace it. An invalid price
        // turns the flag on and is fetched by refreshPrice at the end.
        if (isValidInput(param.mPrice)) {
            setIsUpdatePrice(false);
        } else {
            setIsUpdatePrice(true);
            hasPrice = false;
        }

        //標的
        if(!DjHelper.isNullOrEmpty(param.mListID) && param.mSymbolData != null){
            // The list id is copied onto the symbol data before setSymbolData, so the header and
            // later searches see it.
            param.mSymbolData.listID = param.mListID;
        }
        setSymbolData(param.mSymbolData);

        if(hasPrice) {
            setHoldingToOrderPrice(param.mPrice);
            updatePriceFields(PriceType.None, param.mPrice);
        } else {
            setHoldingToOrderPrice("");
        }

        // The quantity holding state is cleared again after setSymbolData and before the carried
        // quantity is applied below.
        clearHoldingToOrderQty();

        //方向
        if (isBuyOrSellAction(param.mBS)) {
            updateBSView(param.mBS);
        } else if (param.mBS == OrderSide.None) {
            mBSGroup.clearCheck();
        }

        //TT
        if (isTTSelectable(param.mTT)) {
            ViewStateItem item = findItemByValue(mTTDatas, param.mTT);
            if (item != null) {
                updateTTSelection(item);
            }
        }

        //OT
        if (AccountType.isPresent(param.mOT)) {
            // The holding state is recorded for any present type, but a button is selected only if
            // the group has one tagged with it. Day trade is selected through the day-trade tab
            // instead.
            setHoldingToOrderOT(param.mOT);
            if (findOTButton(mOTGroup, param.mOT) != null) {
                if (param.mOT == AccountType.STK_DAYTRADE) {
                    setDayTradeTabChecked(true);
                } else {
                    selectOT(param.mOT);
                }
            }
        }

        //數量
        if (!DjHelper.isNullOrEmpty(param.mQty)) {
            // A carried quantity is written to both the holding state and the picker. An empty one
            // falls back to the default quantity.
            setHoldingToOrderQty(param.mQty);
            setCurrentQty(param.mQty);
        } else {
            resetQtyToDefault();
        }

        if(!isValidInput(param.mPrice)) {
            refreshPrice(true);
        }
        refreshViewStateByAccount();
    }

    /**
     * Scans the group's direct children in order and returns the first whose tag is the same
     * AccountType. A null group or no match gives null. Each child's tag is cast to AccountType,
     * so children must carry one or null.
     */
    private View findOTButton(DJRadioGroup otGroup, AccountType ot) {
        if(otGroup != null){
            for(int i=0; i<otGroup.getChildCount(); i++){
                if (otGroup.getChildAt(i) == null) {
                    continue;
                }

                View child = otGroup.getChildAt(i);
                AccountType t = (AccountType) child.getTag();
                if(t == ot){
                    return child;
                }
            }
        }
        return null;
    }

    @Override
    public void setViewStateDisable(){
        // The base class disables first. Then the symbol control and quantity are turned off, with
        // the value kept, and the keyboard and trade mode are reset.
        super.setViewStateDisable();

        //數量
        mSelectSymbolControl.setEnabled(false);
        setQtyActiveMode(false, true, false);

        mTradeFivePriceKeyboard.reset();
        handleTradeModeChange(false, false, false);

        handleBuySellEvent(false, mBSType);
    }

    @Override
    public void setViewStateNormal(){
        // The price picker is enabled only with a symbol selected outside the after-hours session.
        // The header and the keyboard's last price are then refreshed, and a non-forced cost query
        // follows.
        super.setViewStateNormal();

        mSelectSymbolControl.setEnabled(true);
        if (null != mSymbolData && mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER) {
            setPriceEnabled(true);
        } else {
            setPriceEnabled(false);
        }

        if(null != mSymbolSelectHandler) {
            mSymbolSelectHandler.updateView();
        }

        if(!DjHelper.isNullOrEmpty(mSymbolID)){
            mTradeFivePriceKeyboard.setLastPrice(mSymbolID);
        }

        queryCost(false);

        clearModeChange(ClearMode.DEFAULT);
    }

    @Override
    public void onPriceSelected(FivePriceInfo priceInfo) {
        // A null price from the keyboard is ignored. Otherwise the price type and price go to the
        // presenter as a pair in the PRICE_BUTTON_CLICK map.
        if(null == priceInfo) {
            return;
        }

        Map<TradeFieldId, Vector<Object>> datas = mPresenter.buildViewItemMap(
                ChangeType.PRICE_BUTTON_CLICK);
        addPriceParam(datas, new Pair2(priceInfo.getPriceType(), priceInfo.getPrice()));
        onChange(ChangeType.PRICE_BUTTON_CLICK, datas);
    }

    @Override
    public void onTradingChanged(boolean isShow) {
        if(!isShow) {
            return;
        }

        if(null == mOuterScrollView) {
            return;
        }

        // The scroll is posted so it runs after the current layout pass, when the newly shown
        // content has its height.
        mOuterScrollView.post(new Runnable() {
            @Override
            public void run() {
                mOuterScrollView.fullScroll(View.FOCUS_DOWN);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Only the session dock has a click handler. Other views are ignored.
        if(v == mTTGroupDock){
            //盤別事件
            showTradeTypeDialog();
        }
    }

    @Override
    protected void onClearButtonClicked(){

        // The old symbol's id is read before onInfoReset clears it. Holding state and buffered
        // hand-off data are then dropped before the base class clears the rest.
        if(null != mSymbolData) {
            queryPriceBySymbol(mSymbolData.symbolBaseInfo.getSymbolID());
        }

        //重置其他資料(股名、lot size....)
        onInfoReset();

        //重置持倉下單狀態
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();
        mBufferHoldingToOrderData = null;
        mBufferHoldingToOrderAccount = null;

        super.onClearButtonClicked();
    }

    protected void showTradeTypeDialog(){
        // The picker is shown only when there are at least two sessions to choose from. The
        // preselected item is built from the current session's label.
        if(null != mTTDatas && mTTDatas.size() >= 2){
            ViewStateItem item = new ViewStateItem(TradeViewHelper.getTradeTypeLabel(getContext(), mTradeType, mTT),  mTT);
            TradeViewHelper.showOptionPicker(getContext(), mTTDatas, item, this);
        }
    }

    @Override
    public void onItemClick2(int pos, int pressPos) {
        // pos is treated as 1-based: pos 1 selects element 0. With three sessions, pos 3 selects
        // element 2.
        if(null != mTTDatas && pos <= mTTDatas.size()) {
            //更改TT
            updateTTSelection(mTTDatas.get(pos-1));
        }
    }

    @Override
    protected void onTradeRequestData(final ViewResult data){
        // Results are handled only while visible. The base class sees each result first, then it
        // is sent by kind. Errors are logged with message and code. A payload of an unexpected
        // type is ignored.
        if(mIsVisible && null != data) {
            logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}", data.mKind, data.mTypeObj);

            super.onTradeRequestData(data);

            switch (data.mKind) {
                case TYPE_STOCK_MARGIN_INFO:
                    if(null == data.mError) {
                        //Valid Data
                        if (null != data.mTypeObj && data.mTypeObj instanceof MarginInfoResult) {
                            onStockMarginInfo((MarginInfoResult) data.mTypeObj);
                        }
                    } else {
                        //Error處理
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind
                                , data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    }
                    break;

                case TYPE_COST_STOCK:
                    if (null == data.mError) {
                        //valid data
                        if (null != data.mTypeObj && data.mTypeObj instanceof StrResult) {
                            onCostResult((StrResult) data.mTypeObj);
                        }
                    } else {
                        //Error處理
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind
                                , data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    }
                    break;

                case TYPE_SYMBOL_INFO:
                    if(null == data.mError) {
                        //Valid Data
                        if (null != data.mTypeObj && data.mTypeObj instanceof Pair2) {
                            Pair2 symbolInfoPair = (Pair2) data.mTypeObj;
                            onSymbolInfoReady((String) symbolInfoPair.first, (TradeSymbolInfo) symbolInfoPair.second);
                        }
                    } else {
                        //Error處理
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind
                                , data.mError.getMessage() + "(" + data.mError.getCode() + ")");

                        // On a symbol-info error the payload is the symbol id. The unit hint is
                        // shown only if that id is still the current symbol.
                        if(!mIsVisible) {
                            return;
                        }

                        if (null != data.mTypeObj && data.mTypeObj instanceof String) {
                            String symbolID = (String)data.mTypeObj;
                            if(!DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(symbolID)) {
                                showUnitHint();
                            }
                        }
                    }
                    break;

                case TYPE_TRADE_ID:
                    if (null == data.mError) {
                        if(null != data.mTypeObj && data.mTypeObj instanceof PairLotSizeResult) {
                            onTradeIDResult((PairLotSizeResult) data.mTypeObj);
                        }
                    } else {
                        //Error處理
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind
                                , data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    }
                    break;

                case TYPE_TRADE_PRICE:
                    //接到價格來源時
                    if (null == data.mError) {
                        if (null != data.mTypeObj && data.mTypeObj instanceof Pair2) {
                            Pair2 record = (Pair2) data.mTypeObj;
                            onTradePriceResult((String) record.first, (QuoteFields) record.second);
                        }
                    } else {
                        //Error處理
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind
                                , data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    }
                    break;

                case TYPE_QTY_LIMIT:
                    if (null == data.mError) {
                        if (null != data.mTypeObj && data.mTypeObj instanceof QtyItem) {
                            onQtyLimitReceived((QtyItem) data.mTypeObj);
                        }
                    } else {
                        //Error處理
                        logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind
                                , data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * 回覆下單金額 callback
     * @param result 傳回資料
     */
    private void onCostResult(final StrResult result){
        // Shows the text, hides the spinner and marks cost clean. canRequestCost then refuses
        // until onInfoReset or refreshAfterSymbolUpdate marks it dirty again. A null result
        // changes nothing.
        if(null != result) {
            setCostText(result.strResult);
            refreshInfoCalcStockProgressBar(false);
            isCostDirty = false;
        }
    }

    /**
     * 回寫標的基本資訊
     */
    private void onSymbolInfoReady(final String symbolID, final TradeSymbolInfo symbolInfo){
        // Results for any symbol other than the current one are dropped. A match replaces the
        // symbol info, id and header data, asks for quantity limits, marks the info clean and asks
        // for the price again.
        if(null != mSymbolData && mSymbolData.symbolBaseInfo.getSymbolID().equals(symbolID)) {
            mSymbolInfo = symbolInfo;
            mOrderHelper.setSymbolInfo(symbolInfo);

            mSymbolID = symbolInfo.getSymbolID();
            mSymbolData.symbolBaseInfo = symbolInfo;
            mSymbolSelectHandler.setSymbolData(mSymbolData);
            mSymbolSelectHandler.updateView();

            requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);
            logger.debug("onSymbolInfoReady "+symbolInfo.getSymbolID()+", sp ="+symbolInfo.getSp());

            //更新完成
            isSymbolInfoDataDirty = false;

            clearModeChange(ClearMode.DEFAULT);

            //資料更新後，重新詢問價格
            queryPrice(false);
        }
    }

    /**
     * 回寫TradeID和和最小交易單位的結果
     */
    private void onTradeIDResult(PairLotSizeResult result){

        // Applied only with a current symbol, cached symbol info and a result whose first symbol
        // id matches. The quantity state is refreshed before the lot size is set.
        if(!DjHelper.isNullOrEmpty(mSymbolID) && null != mSymbolInfo && null != result) {

            if(mSymbolData.symbolBaseInfo.getSymbolID().equals(result.symbolID1)) {

                mTradeIDResult = result;

                refreshQtyState(false);

                //初始化lot size
                String lotSize = getLotSizeString(mIsLotSizeUpdate, mSymbolInfo, result);

                // mIsLotSizeUpdate is passed into getLotSizeString and set after the first
                // positive lot size. onInfoReset clears it for the next symbol.
                if (TradeUtil.isPositiveNumber(lotSize)) {
                    mIsLotSizeUpdate = true;
                    mLotSize = lotSize;
                    Pair2 key = TradeHelper.getStockKey(result, mSymbolData.symbolBaseInfo);
                    setUnitInfo(lotSize, key != null
                            ? TradeViewHelper.getUnitLabel(getContext(), ((Integer) key.first).intValue(),
                            ((Integer) key.second).intValue()) : "");
                }

                // TS info is marked clean once both the trade-id result and margin info are held.
                // onStockMarginInfo runs the same check, so they may arrive in either order.
                if(mTradeIDResult != null && mStockMarginInfo != null){
                    isTSInfoDirty = false;
                }
            }
        }

    }

    private void onTradePriceResult(final String symbolID, final QuoteFields priceItem){
        // The symbol id is matched ignoring case. A matching quote is cached, shown and followed
        // by a non-forced cost query.
        if(!DjHelper.isNullOrEmpty(symbolID) && symbolID.equalsIgnoreCase(mSymbolID)){
            if(null != priceItem) {

                mTradePriceItem = priceItem;

                updateTradePriceItemView();

                queryCost(false);
            }
        }
    }

    @Override
    protected void clearPriceState(){
        // The session view is redrawn before the base class clears the price state.
        onProductTypeChanged(mTT);
        super.clearPriceState();
    }

    /**
     * 更新價格鍵盤和XNumberPicker畫面
     *
     */
    protected void updateTradePriceItemView() {
        // Works only while visible with a cached quote. A quote that is not ready returns early,
        // leaving the update flags and spinner as they are. A pending update sets the picker once,
        // then both flags are cleared.
        if(mIsVisible && null != mTradePriceItem) {

            logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView" +
                    ", mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}", mTradePriceItem, mIsPriceSelectNeedUpdate,mIsPriceUpdate, mTradePriceItem.mIsReady);

            if(!mTradePriceItem.mIsReady) {
                return;
            }

            if(hasPriceData(mTradePriceItem)) {
                mUplimit = mTradePriceItem.mUpLimit;
                mDownLimit = mTradePriceItem.mDownLimit;

            }

            setSettleState(mTradePriceItem.mSettle);

            if(mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                // A trading state of -1 takes the reset path and the quoted price is not written.
                if(null != mSymbolInfo && mSymbolInfo.getTradingState() == -1) {
                    onPriceReset();
                    onProductTypeChanged(mTT);
                }else if (hasPriceData(mTradePriceItem)) {

                    // 更新
                    String targetPrice = getTradePriceString(mBSType,
                            mTradePriceItem, isTradePriceUpdateWithSetting);

                    // When the limit button was pressed, a non-blank price from the account
                    // replaces the quoted one. The flag is cleared, so this happens for one update
                    // only.
                    if(mIsLimitButtonClicked) {
                        String proposedPriceFromAO = TradeUtil.getLimitPriceText(mSelectAccount,mTradePriceItem);
                        if(!QuoteFormatUtil.isBlankValue(proposedPriceFromAO)) {
                            targetPrice = proposedPriceFromAO;
                        }
                        mIsLimitButtonClicked = false;
                    }
                    if (null == targetPrice
                            || targetPrice.length() <= 0 || QuoteFormatUtil.isBlankValue(targetPrice)) {
                        onProductTypeChanged(mTT);

                    } else {
                        // The picker is written only while the update-price flag is on and outside
                        // the after-hours session.
                        if(getIsUpdatePrice() && mTT != com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER
                                ) {
                            setCurrentPrice(targetPrice);
                        }
                    }
                } else {
                    onProductTypeChanged(mTT);

                }
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }

            //更新數字及Loading圖
            setPriceLoading(false);

            mIsTradePriceDataDirty = false;
        }
    }

    @Override
    protected OrderEntry buildOrderEntry(OrderSide side) {
        // Returns null unless the box is visible, an account, symbol and quantity exist, and a
        // price is present when the price is enabled with type None.
        if(!mIsVisible || mSelectAccount == null || DjHelper.isNullOrEmpty(mSymbolID) || mCurrentQty.equals("")||(getCurrentPriceEnable()&&(mPriceType == PriceType.None&&mCurrentPrice.equals("")))){
            return null;
        }

        OrderEntry entry = new OrderEntry();
        entry.aid = mSelectAccount.getAID();
        entry.symbol = mSymbolID;
        entry.bs = side;
        // Both side fields get the same side.
        entry.bs1 = side;
        updateTradeIds(entry, mTradeIDResult, mSymbolInfo, null);
        entry.pt = mPriceType;
        applyPriceToOrder(mTT, mPriceType, entry);

        entry.ot = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);
        // The quantity must be integer text. The check above rejects only an empty string, so text
        // like "1.5" makes parseInt throw.
        entry.qtyOriginal = Integer.parseInt(mCurrentQty);
        entry.tt = mTT;

        // The trade date and session are set only when a T date is required and known. Otherwise
        // session is an empty string and tdate is not set.
        if(isTDateRequired() && mTDate !=null) {
            entry.tdate = mTDate.getTDate();
            entry.session = mTDate.getSession();
        }else{
            entry.session="";
        }
        logger.debug("TRACE_NEWORDER_STATE, buildQueryEntry, orderObj.cond={}, orderObj.pt={}", entry.cond,entry.pt);
        return entry;
    }

    @Override
    protected com.garnebex.djmodetrade2.view.model.OrderEntry buildConfirmEntry(OrderSide side) {
        // Builds the data the confirm screen shows. mSelectAccount and mSymbolData are used
        // without null checks, so both must be set.
        com.garnebex.djmodetrade2.view.model.OrderEntry orderViewData = new com.garnebex.djmodetrade2.view.model.OrderEntry();

        orderViewData.bs = side;

        orderViewData.aid = mSelectAccount.getDisplayAID();
        orderViewData.xqId1 = mSymbolData.symbolBaseInfo.getSymbolID();
        orderViewData.tradeId1 = resolveTradeId1(mTradeIDResult, mSymbolInfo);
        orderViewData.dispSymbolPair = OrderPlaceText.getSymbolDisplay(getContext(),mTradeType,mBSType,mSymbolData);
        orderViewData.tradeType = ProductType.Stock;
        orderViewData.tt = mTT;
        orderViewData.ot = TradeViewHelper.toDayTradeType(mOT, mIsDayTradeSelect);

        orderViewData.pt = mPriceType;
        orderViewData.qty = mCurrentQty;
        // Three states: null when no margin info is held, true for either of the two
        // day-trade-allowed codes, and false for any other code.
        orderViewData.canSymbolDayTrade = mStockMarginInfo != null ? Boolean.valueOf(mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES.getVersionCode() || mStockMarginInfo.dt == DayTradeType.DAYTRADE_YES_BUY_FIRST.getVersionCode()) : null;
        // A price is filled in only for None and LIMIT. For other types it is not set.
        if(mPriceType == PriceType.None){
            orderViewData.price = mCurrentPrice;
        }else if(mPriceType == PriceType.LIMIT) {
            orderViewData.price = mCurrentPrice;
        }
        return orderViewData;
    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView) {
        if(confirmView == null){
            return;
        }

        confirmView.setStockMarginInfo(mStockMarginInfo);
        // The confirm view is told whether the lot size is an odd-lot size, as reported by
        // TradeUtil.isOddQtyLot.
        if(TradeUtil.isOddQtyLot(mLotSize)){
            confirmView.setIsNonLotSize(true);
        }else{
            confirmView.setIsNonLotSize(false);
        }

    }

    @Override
    protected QtyCheckResult checkQty(boolean force) {

        // A forced check skips validation and returns a price-valid result.
        if(force){
            final QtyCheckResult data = new QtyCheckResult();
            data.result = QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID;
            return data;
        }

        // Checks the price, not the quantity. It passes the session, price type, pre-order flag,
        // price text and limits to the presenter's order-price check.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.symbolInfo = mSymbolInfo;
        orderInfo.tradeType = mTradeType;
        orderInfo.tt = mTT;
        orderInfo.pt = mPriceType;
        orderInfo.isPreOrder = isPreOrderOrNotTDate(mTDate);
        orderInfo.strPrice = mCurrentPrice;
        orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);
        return mPresenter.checkOrderPrice(orderInfo);
    }

    @Override
    public void refresh() {
        super.refresh();

        // Drops the cached quote and marks price data dirty, then asks for symbol info again. The
        // update flag is turned on so the next quote refills the picker through a forced price
        // query.
        mTradePriceItem = null;
        mIsTradePriceDataDirty = true;
        querySymbolInfo(false);
        setIsUpdatePrice(true);
        queryPrice(true);
    }

    @Override
    public void refreshAfterSymbolUpdate(String symbolID) {
        super.refreshAfterSymbolUpdate(symbolID);

        // Both TS info and cost are marked dirty before the queries below, so the cost query is
        // not refused by canRequestCost.
        isTSInfoDirty = true;

        isCostDirty = true;

        //重取tsinfo
        if(AppConfig.mEnableTDateRef && mSelectAccount!=null && !DjHelper.isNullOrEmpty(mSymbolID)) {
            updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
        }

        queryTradeSymbolInfo(false);

        queryCost(false);

        requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
    }

    /**
     * 是否顯示5檔試搓
     * @return true為看到5檔試搓, false為不是看到5檔試搓
     */
    @Override
    protected boolean isVisibleMatchMode(){
        // Reports whether the five-price table is shown.
        return mIsFivePriceTableShow;
    }

    /**
     * 取得5檔試搓的keyboard物件
     */
    @Override
    protected FlashPlaceWidget getFivePriceKeyboard(){
        return mTradeFivePriceKeyboard;
    }

    @Override
    public void onTradeOrderReady() {
        // The keyboard's trading is stopped only while the five-price table is shown.
        if(isVisibleMatchMode() && mTradeFivePriceKeyboard != null){
            mTradeFivePriceKeyboard.stopTrading();
        }
    }

    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget ui){
        // True only for this box's own keyboard, compared by identity.
        return ui != null && ui == mTradeFivePriceKeyboard;
    }

    /**
     * In the after-hours session, or with UPLIMIT or DOWNLIMIT, entry.price is left unset and only
     * entry.pt, set just before, describes the price.
     */
    private void applyPriceToOrder(com.garnebex.djcoretrade.data.order.ProductType newTT, PriceType newPriceType, OrderEntry entry) {
        if((newTT!= com.garnebex.djcoretrade.data.order.ProductType.STK_AFTER)&&(
                newPriceType == null || newPriceType==PriceType.None || newPriceType==PriceType.LIMIT)) {
            // Applies only outside the after-hours session and only when the price type is None,
            // LIMIT or null. The price string is parsed as a plain number, so "12.5" becomes 12.5. A
            // non-numeric or empty price throws NumberFormatException to the caller rather than
            // sending a zero price.
            entry.price = Double.parseDouble(mCurrentPrice);//parse失败直接丟出例外
        }
    }



    protected void onStockMarginInfo(MarginInfoResult result) {
        // Accepted only for the current account and symbol. mSelectAccount is used without a null
        // check. The update also includes the main-control row, which the side and account-type
        // updates leave out.
        if (null != result && mSelectAccount.getAID().equals(result.aid) && !DjHelper.isNullOrEmpty(mSymbolID) && mSymbolID.equals(result.symbolID)){
            mStockMarginInfo = result.info;
            checkDayTradeButton(mTT, mSelectAccount, mStockMarginInfo);
            Vector<TradeInfoType> infoVector = new Vector<>();
            infoVector.add(TradeInfoType.TRADE_INFO_MARK_WARNING_MSG_DESC);
            infoVector.add(TradeInfoType.TRADE_INFO_MARK_SHORT_SELL_DESC);
            infoVector.add(TradeInfoType.TRADE_INFO_MARK_DT);
            infoVector.add(TradeInfoType.TRADE_INFO_MARGES_DESC);
            infoVector.add(TradeInfoType.TRADE_INFO_MAIN_CONTROL_DESC);
            showTradeInfo(infoVector);
            if(mTradeIDResult != null && mStockMarginInfo != null){
                isTSInfoDirty = false;
            }
        }
    }

    @Override
    protected void showTradeInfo(Vector<TradeInfoType> infoTypes){

        // With no presenter nothing is rebuilt.
        if(mPresenter == null){
            return;
        }

        // The types are copied into an Object vector because createViewItem takes generic objects.
        Vector<Object> infoObjs = new Vector<Object>();
        for(TradeInfoType infoType : infoTypes){
            infoObjs.add(infoType);
        }

        ViewStateItemGroup group = mPresenter.createViewItem(infoObjs);

        // A null group leaves the info rows as they are.
        if(group !=null) {
            updateInfoItem(null, group);
        }
    }


    public void refresh3() {
    }

    public void handleTradeModeChange(boolean oldOddPricingEnable, boolean newOddPricingEnable, boolean forceUpdate){
    }
}
