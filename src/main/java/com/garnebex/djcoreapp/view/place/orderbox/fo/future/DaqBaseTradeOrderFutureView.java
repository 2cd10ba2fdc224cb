/*
 * Builds the abstract order-entry panel for single-leg and two-leg futures, and turns each user
 * action on its widgets into a presenter request. initView inflates the subclass layout, finds the
 * quantity picker, price picker, five-price keyboard, symbol-select control and OT tab bar, then
 * wires their listeners. Each listener asks mPresenter.buildViewItemMap for an item map, adds its
 * own parameters and passes the map to onChange with a ChangeType. The bit mask mFieldFlagFixed
 * records which fields were set explicitly, so that arriving quotes do not overwrite them. Symbol
 * changes pass through preChangeSymbolData and applySymbolData, while subclasses supply the
 * symbol, quote, cost and layout requests.
 */
package com.garnebex.djcoreapp.view.place.orderbox.fo.future;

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
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.orderbox.DaqAbsTradeOrderViewV2;
import com.garnebex.djcoreapp.view.place.orderbox.OrderBoxUtils;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DJTitleTabBar;
import com.garnebex.djcoreapp.view.place.orderbox.widget.DaqTradeOrderFOSelectSymbolControl;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcoreapp.view.place.widget.ConfirmSymbolStyle;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradePageHolder;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.symbol.SymbolUtils;
import com.garnebex.djcoreview.trade.callback.TradeDataCallback;
import com.garnebex.djcoreview.trade.symbolselect.widget.TradeSymbolSelectView;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.layoututil.RequestLayoutBlockRelativeLayout;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.tab.DJTabBar;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.ViewEventListener;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Shared base for the futures order views. Subclasses supply the layout, the symbol, price and
 * cost requests and the reset hooks, and this class owns the widget wiring, the field-flag
 * bookkeeping and the symbol-apply sequence.
 */
public abstract class DaqBaseTradeOrderFutureView extends DaqAbsTradeOrderViewV2 implements DaqTradeOrderFOSelectSymbolControl.OrderButtonListener {

    private static final Logger logger = LoggerFactory.getLogger(DaqBaseTradeOrderFutureView.class);
    /**
     * Created on the main looper in initTradeOrderSettings and set to null in onRelease.
     */
    protected Handler mHandler;

    /**
     * This view registers itself on the control as its OrderButtonListener, so buy/sell button
     * checks come back through onOrderButtonChecked.
     */
    protected DaqTradeOrderFOSelectSymbolControl
            mTradeBarSymbolSelectControl;
    protected FlashPlaceWidget
            mTradeFivePriceKeyboard;
    protected XNumberPicker mQtySelectPicker, mPriceSelectPicker;
    protected TextView  mTradeInfoLabel, mTradeInfoValue;
    protected ViewGroup mTradeInfoContainer;
    protected View      mTradeInfoProgress;

    /**
     * Fallback list ID that getSelectSymbolListID passes to SymbolUtils.resolveName.
     */
    protected static final String DEFAULT_SYMBOL_SELECT_LISTID = "FITXN";
    /**
     * Taken from every incoming SymbolQuery in preChangeSymbolData, even when applying it is
     * deferred, and copied into new queries by buildSymbolData.
     */
    protected String          mListID;
    /**
     * Holds the quote ID of the latest incoming symbol data. When it is non-empty the symbol is
     * looked up with requestSymbolQuery instead of being applied directly.
     */
    protected String          mSymbolQuoteID                 = "";

    protected TextView
            mRequestPriceBtn;

    protected DJTitleTabBar mOTTabBar;
    protected DJRadioGroup mBtnGroupOT;

    protected List<DJToolbarRadioButton> mVisibleOTButtonList;
    protected TradeSymbolSelectView mSearchBox;
    protected TradeDataCallback     mFOSearchCallback;
    protected SymbolConversion mCurrentFutureMakeSplitResult = null;
    /**
     * Cleared by resetPriceState and by updateTradePriceItemView once a ready quote has been
     * processed.
     */
    protected boolean
            mIsTradePriceDataDirty                           = false;
    /**
     * mIsPriceUpdate is set when the price type becomes LIMIT, and mIsPriceSelectNeedUpdate is set
     * by requestPriceData. Either one lets the next ready quote write a price, and both are
     * cleared after that attempt.
     */
    protected boolean mIsPriceUpdate                         = false, mIsPriceSelectNeedUpdate = false;
    /**
     * isTradePriceUpdateWithSetting is passed to getTradePriceString when a quote price is
     * written, and requestPriceData turns it off.
     */
    protected boolean
                      isTradePriceUpdateWithSetting          = true, isCostDirty = true;

    protected boolean isTSInfoDirty             = true;
    protected boolean
                      mIsLotSizeUpdate          = false;
    /**
     * Set again by markSymbolInfoDirty.
     */
    protected boolean
            isSymbolInfoDataDirty               = true;
    /**
     * One-shot switch: the next price write in updateTradePriceItemView prefers the account's
     * default limit-price quote field, then turns this off.
     */
    protected boolean
                      mIsLimitButtonClicked     = false;
    /**
     * Bit mask of FieldFlag values whose fields count as fixed. A fixed PRICE, for example, blocks
     * quote-driven price writes.
     */
    protected int
                      mFieldFlagFixed           = 0;
    /**
     * Turned off by requestPriceData.
     */
    protected boolean
            mForceNoUpdatePriceUI               = false;

    public DaqBaseTradeOrderFutureView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Order matters here: the layout must be inflated before any findViewById, and every widget
     * must be found before the init helpers run, because they use the fields without null checks.
     */
    @Override
    protected void initView() {
        setOrientation(LinearLayout.VERTICAL);
        // The subclass layout must contain every ID looked up below. Only the symbol-select
        // control is null-checked before use.
        mInflater.inflate(getLayoutRes(), this);
        // 初始化背景色
        setBackgroundColor(ViewUtils.getColor(getContext(), AppResources.ColorRes.Black));

        // init quantity selector
        mQtySelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_qtyselect_picker);

        // init info trade container
        mTradeInfoContainer = (ViewGroup) findViewById(AppResources.IdRes.id_ll_trade_info_container);
        mTradeInfoLabel = (TextView) findViewById(AppResources.IdRes.id_ll_trade_info_label);
        mTradeInfoValue = (TextView) findViewById(AppResources.IdRes.id_tv_trade_info_value);
        mTradeInfoProgress = findViewById(AppResources.IdRes.id_tradebar_info_calcstock_progress);

        mPriceSelectPicker = (XNumberPicker) findViewById(AppResources.IdRes.id_tradebar_priceselect_btn);

        // init symbol select control
        mTradeBarSymbolSelectControl = (DaqTradeOrderFOSelectSymbolControl) findViewById(AppResources.IdRes.id_tradebar_symbolselect_control);

        mTradeFivePriceKeyboard = (FlashPlaceWidget) findViewById(AppResources.IdRes.id_trade_order_five_price_keyboard);

        // Each helper attaches listeners to a widget found above, so these calls have to stay
        // after the lookups.
        initSymbolSelectControl();
        initQtyPicker();
        initPricePicker();
        initFivePriceKeyboard();

        mVisibleOTButtonList = new ArrayList<>();
        // The product type is fixed to futures here, and the quantity step requests send it to the
        // presenter as tt.
        mTT = ProductType.F_FUTURE;
        mOTTabBar = (DJTitleTabBar) findViewById(AppResources.IdRes.id_ot_tabbar);
        mRequestPriceBtn = (TextView) findViewById(AppResources.IdRes.id_trade_order_request_price_btn);
        // The manual price button runs the same forced quote refresh that requestPriceData
        // performs.
        mRequestPriceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                requestPriceData();
            }
        });

    }



    /**
     * Detaches listeners and drops widget references, then calls onReleaseView so the subclass can
     * do its own cleanup. Methods that touch the pickers, the keyboard or the tab bar must not run
     * after this.
     */
    protected void releaseViews() {
        mOTTabBar = null;
        if(mRequestPriceBtn != null){
            mRequestPriceBtn.setOnClickListener(null);
            mRequestPriceBtn = null;
        }

        if (mBtnGroupOT != null) {
            mBtnGroupOT.setOnCheckedChangedListener(null);
            mBtnGroupOT.removeAllViews();
            mBtnGroupOT = null;
        }
        mCond = null;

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
        onReleaseView();
    }

    /**
     * Reports the active mode of the price picker, which setPriceEditable switches on and off.
     */
    protected boolean getCurrentPriceEnable() {
        return mPriceSelectPicker.getActiveMode();
    }

    /**
     * Rebuilds the OT tabs from a map of view items. Only entries whose key and value are both
     * AccountType become tabs. The tab ID is the version code as a string and the tab text is
     * dispValue: a type with version code 3, for example, becomes the tab "3". A null or empty map
     * leaves the tabs, mOT and the click listener untouched.
     */
    protected void updateOTTabs(Map<Object, ViewStateItem> ots, AccountType selectedAccountType) {
        if (mOTTabBar == null)
            return;

        if (ots != null && ots.size() > 0) {
            mVisibleOTButtonList.clear();
            // mOT is cleared before the tabs are rebuilt, so without a selectedAccountType the
            // call selectOTTab(mOT) gets null and selects no tab.
            mOT = null;
            //建構OT tab所呈現文字
            Set<Object> keys = ots.keySet();
            List<Pair2<String, String>> orderTypeIDs = new ArrayList<Pair2<String, String>>(keys.size());
            AccountType orderType;
            Pair2<String, String> id;
            ViewStateItem viewItem;
            for (Object key : keys) {
                if (!(key instanceof AccountType))
                    continue;

                viewItem = ots.get(key);
                Object tmpViewItemOT = viewItem.value;
                if (tmpViewItemOT instanceof AccountType) {
                    orderType = (AccountType) tmpViewItemOT;
                    id = new Pair2<String, String>(String.valueOf(orderType.getVersionCode()), viewItem.dispValue);
                    orderTypeIDs.add(id);
                }
            }

            // When no entry qualifies, the old tab list stays in place, but mOT is still cleared
            // and the click listener is still replaced.
            if (orderTypeIDs.size() > 0) {
                if (mOTTabBar != null) {
                    mOTTabBar.setTabItemList(orderTypeIDs);
                    if (selectedAccountType != null) {
                        selectOTTab(selectedAccountType);
                    }
                    else {
                        selectOTTab(mOT);
                    }
                }
            }

            // 設置 TabBar 點擊事件
            mOTTabBar.setTabBarOnClickListener(new DJTabBar.TabClickListener() {
                @Override
                public boolean onPreTabBarItemClick(int index, String tabText, View tabView) {
                    return false;
                }

                @Override
                public void onTabBarItemClick(int index, String tabText, View tabView) {
                    // The tapped tab text is resolved together with the FUTOPT version code before
                    // it is passed to changeOT.
                    changeOT(AccountType.fromCodeString(AccountType.FUTOPT.getVersionCode(), tabText));
                }
            });
        }
    }

    /**
     * The selector string is built the same way as the tab IDs in updateOTTabs, so both must keep
     * using String.valueOf of the version code.
     */
    protected void selectOTTab(AccountType accountType){
        if(mOTTabBar != null && accountType != null)
            mOTTabBar.selectTab(String.valueOf(accountType.getVersionCode()));
    }

    /**
     * The OT flag is cleared before the equality check, so tapping the current tab still marks OT
     * as not fixed even though nothing else happens.
     */
    protected void changeOT(AccountType accountType) {
        clearFieldFlag(FieldFlag.OT);
        if (mOT == accountType) return;
        this.mOT = accountType;
        // A new order type changes the margin, so cost is requested with force, and the OT_CHANGE
        // map also carries cost info parameters.
        requestCost(true);

        // 選擇新的OT後也要更新一次保證金
        Map<TradeFieldId, Vector<Object>> tradeItems = mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);
        addInfoParams(tradeItems, true, TradeInfoType.TRADE_INFO_COST);

        onChange(ChangeType.OT_CHANGE, tradeItems);
    }

    /**
     * Storing a condition directly marks COND as not fixed.
     */
    protected void setCond(TimeInForce cond) {
        this.mCond = cond;
        clearFieldFlag(FieldFlag.COND);
    }

    /**
     * Offers three choices in the order None, B and S, since the LinkedHashMap keeps insertion
     * order. None is the default, and resetToDefault tells the control to go back to it.
     */
    protected void setBSOptions() {
        ViewStateItemGroup
                viewItemGroup = new ViewStateItemGroup();
        OrderSide defaultBS = OrderSide.None;

        Map<Object, ViewStateItem> viewItemMap = new LinkedHashMap<>();
        OrderSide[] bsOptions;
        OrderSide orderSideItem;
        ViewStateItem viewItem;
        bsOptions = new OrderSide[]{OrderSide.None, OrderSide.B, OrderSide.S};


        for (int i = 0; i < bsOptions.length; i++) {
            orderSideItem = bsOptions[i];
            if (orderSideItem == null) continue;

            viewItem = new ViewStateItem();
            viewItem.dispValue = TradeViewHelper.getBuySellLabel(getContext(), orderSideItem);
            viewItem.value = orderSideItem;
            viewItemMap.put(orderSideItem, viewItem);

            if (orderSideItem == defaultBS) {
                viewItemGroup.defaultViewItem = viewItem;
            }
        }
        viewItemGroup.resetToDefault = true;
        viewItemGroup.viewItemMap = viewItemMap;
        mTradeBarSymbolSelectControl.updateActionButtons(true, viewItemGroup);
    }

    protected abstract boolean requestPriceUpdate(boolean forceRequest, boolean setEqualToLast);


    /**
     * Applies a set of parameters handed over from another page, for example from a holding. The
     * order is deliberate: holding values and flags are cleared, the symbol UI is reset, then
     * price, quantity and side are staged as holding values, and setSymbolData consumes them in
     * applySymbolData. openTradePage and its mSymbolData must be non-null, because the first log
     * call reads them.
     */
    @Override
    public void onTradeParamsChanged(TradeAccount account, TradeParams openTradePage) {
        super.onTradeParamsChanged(account, openTradePage);
        logger.debug("TRACE_TRADE_ORDER_STATE: onHoldingToOrder - start >>\n"
                        + " openTradePagePotion.mSymbolData.symbolBaseInfo={}, openTradePagePotion.mSymbolData.symbolBaseInfo2={} "
                , openTradePage.mSymbolData.symbolBaseInfo, openTradePage.mSymbolData.symbolBaseInfo2);

        clearHoldingToOrderData();
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderBS();

        resetFieldFlags();
        clearSymbolUI();

        setTradeBarSymbolSelectControl(openTradePage.mSymbolData);

        // A valid price, whether numeric or one of the two market-price labels, is staged and
        // marked as fixed. Anything else stages "", which makes applySymbolData request a fresh
        // quote price.
        resetPriceInput();
        if (isValidPriceString(openTradePage.mPrice)) {
            setFieldFlag(FieldFlag.PRICE);
            setHoldingToOrderPrice(openTradePage.mPrice);
        } else
            setHoldingToOrderPrice("");

        logger.debug("TRACE_HOLDING_QTY, onHoldingToOrder, openTradePagePotion.mQty={}", openTradePage.mQty);
        // clearQtyInput goes through setQty, which sets the QTY flag. A staged non-empty quantity
        // is fixed, and "" makes applySymbolData fall back to resetQtyToDefault.
        clearQtyInput();
        if (!DjHelper.isNullOrEmpty(openTradePage.mQty)) {
            setFieldFlag(FieldFlag.QTY);
            setHoldingToOrderQty(openTradePage.mQty);
        } else
            setHoldingToOrderQty("");

        // A buy or sell side is applied at once, None shows the three-way side choice, and any
        // other side is only kept as the holding side.
        if (openTradePage.mBS != null) {
            setHoldingToOrderBS(openTradePage.mBS);
            if (isBuyOrSellAction(openTradePage.mBS))
                setBSType(openTradePage.mBS);
            else if (openTradePage.mBS == OrderSide.None)
                setBSOptions();
        }

        setSymbolData(openTradePage.mSymbolData);

        // Only the tab selection and the OT flag are changed here, and mOT itself is not assigned
        // in this method.
        if (AccountType.isPresent(openTradePage.mOT)) {
            selectOTTab(openTradePage.mOT);
            setFieldFlag(FieldFlag.OT);
        }

        logger.debug("TRACE_TRADE_ORDER_STATE: onHoldingToOrder - >> openTradePagePotion.mOT={}, openTradePagePotion.mCond={}, openTradePagePotion.mPrice={}, openTradePagePotion.mQty={} , openTradePagePotion.mBS={}, openTradePagePotion.mBS1={}, openTradePagePotion.mBS2={}, openTradePagePotion.mSymbolData.listID={}"
                , openTradePage.mOT, openTradePage.mCond, openTradePage.mPrice, openTradePage.mQty, openTradePage.mBS, openTradePage.mBS1, openTradePage.mBS2, openTradePage.mSymbolData.listID);

        refreshViewStateByAccount();
    }

    /**
     * Turning editing off also closes the numeric keyboard when it is currently editing the price.
     */
    protected void setPriceEditable(boolean editable) {
        mPriceSelectPicker.setActiveModeAndReset(editable, false);
        if (!editable)
            closeKeyboardIfPriceEditing();
    }

    /**
     * Same as setPriceEditable, but for the quantity picker and its keyboard.
     */
    protected void setQtyEditable(boolean editable) {
        mQtySelectPicker.setActiveModeAndReset(editable, false);
        if (!editable)
            closeKeyboardIfQtyEditing();
    }

    protected void initSymbolSelectControl() {
        if (mTradeBarSymbolSelectControl != null) {
            mTradeBarSymbolSelectControl.addOrderButtonListener(this);
            ViewUtils.setBackgroundDrawable(getContext(), mTradeBarSymbolSelectControl, AppResources.DrawableRes.drawable_corner_3dp_bg_00);
        }
    }

    /**
     * 初始化選擇張數Picker
     */
    protected void initQtyPicker() {
        // When SymbolTradeHelper reports isForceClearNoAccountHint, the picker is told to keep
        // showing its value while disabled.
        if (SymbolTradeHelper.isForceClearNoAccountHint())
            mQtySelectPicker.setEnableValueWithDisableState(true);

        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                logger.debug(" mQtySelectPicker, onValueChanged, value={}", mQtySelectPicker.getCurrentValue());
                onQtyChanged(mQtySelectPicker.getCurrentValue());
            }
        });
        // Records whether the quantity field has focus and logs a page view whenever it gains
        // focus.
        mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                mIsQtyPickerEdit = hasFocus;
                if (hasFocus)
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY.getValue(), (Object) null);
            }
        });

        //當QtyPicker被點選時，呼叫數字鍵盤(更改交易張數)
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText numEditText) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, numEditText, null);
            }
        });

        //--選擇張數增加時
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            // Marks the quantity as not fixed, then gives the presenter a snapshot of account,
            // current quantity, symbol, product type, lot size and quantity limit along with
            // QTY_INCREASE. mSymbolInfo may be null, in which case symbolInfo is sent as null.
            @Override
            public void onIncrease() {
                clearFieldFlag(FieldFlag.QTY);
                OrderQtyInfo info = new OrderQtyInfo();
                info.tradeAccount = mSelectAccount;
                info.viewQty = mCurrentQty;
                info.symbolID = mSymbolID;
                info.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
                info.tt = mTT;
                info.lotSize = mLotSize;
                info.qtyLimit = mQtyLimitItem;

                Map<TradeFieldId, Vector<Object>> tradeItems = mPresenter.buildViewItemMap(ChangeType.QTY_INCREASE);
                addQtyParam(tradeItems, info);
                onChange(ChangeType.QTY_INCREASE, tradeItems);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_INCREASE.getValue(), (Object) null);

            }
        });

        //當選擇張數減時
        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                // Mirrors the increase handler with QTY_DECREASE. The quantity flag is cleared in
                // the same way, and the same snapshot is sent.
                clearFieldFlag(FieldFlag.QTY);
                OrderQtyInfo info = new OrderQtyInfo();
                info.tradeAccount = mSelectAccount;
                info.viewQty = mCurrentQty;
                info.symbolID = mSymbolID;
                info.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
                info.tt = mTT;
                info.lotSize = mLotSize;
                info.qtyLimit = mQtyLimitItem;

                Map<TradeFieldId, Vector<Object>> tradeItems = mPresenter.buildViewItemMap(ChangeType.QTY_DECREASE);
                addQtyParam(tradeItems, info);
                onChange(ChangeType.QTY_DECREASE, tradeItems);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_QTY_DECREASE.getValue(), (Object) null);
            }
        });

        // Both pickers share the event handler from getXNumberPickerEventHandler.
        mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        setPickerBackground(mQtySelectPicker);
    }

    /**
     * 初始化選擇價格Picker
     */
    protected void initPricePicker() {
        if (SymbolTradeHelper.isForceClearNoAccountHint())
            mPriceSelectPicker.setEnableValueWithDisableState(true);

        //當PricePicker值變更時
        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {

            @Override
            public void onValueChanged() {
                doPriceChange(mPriceSelectPicker.getCurrentValue());
            }
        });

        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                logger.debug(", mPriceSelectPicker onValueFocusChanged, hasFocus={}", hasFocus);
                // On focus gain the price hint comes back and the progress indicator is hidden
                // through updatePriceInput(false).
                mIsPricePickerEdit = hasFocus;
                if (hasFocus) {
                    updatePriceInput(false);
                }
                if (hasFocus)
                    reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE.getValue(), (Object) null);
            }
        });

        //當PricePicker被點選時呼叫數字鍵盤(使用者選擇價格)
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker picker, NumericEditText numEditText) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, numEditText, null);
            }
        });

        //當選擇價格增加時
        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            // Sends the current price string, the symbol info and the latest upper and lower
            // limits, in that pair order, with PRICE_INCREASE. Unlike the quantity steppers, this
            // handler leaves the PRICE flag as it is.
            @Override
            public void onIncrease() {

                OrderInfo info = new OrderInfo();
                info.symbolInfo = mSymbolInfo;
                info.strPrice = mCurrentPrice;
                info.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);

                Map<TradeFieldId, Vector<Object>> tradeItems = mPresenter.buildViewItemMap(ChangeType.PRICE_INCREASE);
                addPriceParam(tradeItems, info);
                onChange(ChangeType.PRICE_INCREASE, tradeItems);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_INCREASE.getValue(), (Object) null);
            }
        });

        //當選擇價格減少時
        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            // Same payload as the increase handler, sent with PRICE_DECREASE.
            @Override
            public void onDecrease() {

                OrderInfo info = new OrderInfo();
                info.symbolInfo = mSymbolInfo;
                info.strPrice = mCurrentPrice;
                info.limitPair = new Pair2<String, String>(mUplimit, mDownLimit);

                Map<TradeFieldId, Vector<Object>> tradeItems = mPresenter.buildViewItemMap(ChangeType.PRICE_DECREASE);
                addPriceParam(tradeItems, info);
                onChange(ChangeType.PRICE_DECREASE, tradeItems);
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_PRICE_DECREASE.getValue(), (Object) null);
            }
        });

        mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
        applyPickerBackground(mPriceSelectPicker);
    }

    protected void initFivePriceKeyboard() {
        mTradeFivePriceKeyboard.setKeyboardEventCallback(new FivePriceWidget.FivePriceWidgetListener() {
            @Override
            public void onPriceSelected(FivePriceInfo price) {
                onFivePriceButtonClick(price);
            }

            // When the trading mode changes, a parent of type RequestLayoutBlockRelativeLayout is
            // asked for a real relayout. On entering trading, the outer scroll view jumps to the
            // bottom in a posted runnable so that it runs after that layout pass.
            @Override
            public void onTradingChanged(boolean trading) {
                if (getParent() instanceof RequestLayoutBlockRelativeLayout) {
                    ((RequestLayoutBlockRelativeLayout) getParent()).requestLayoutSuper();
                }
                if (trading) {
                    if (mOuterScrollView == null) return;
                    mOuterScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mOuterScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }
            }
        });
        mTradeFivePriceKeyboard.setFlashPlaceButtonClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // A null flash-place symbol ID makes the button do nothing.
                String symbolId = getFlashPlaceSymbolID();
                if (symbolId != null) {
                    // mIsFlashPlaceOpened stays true until the host calls back.
                    // registerKeyboardReceivers then applies any trade page the flash-place screen
                    // left in TradePageHolder.
                    mIsFlashPlaceOpened = true;
                    forwardToViewHost(mAccountType, mTradeType, symbolId, new ViewEventListener() {
                        @Override
                        public void onEvent() {
                            mIsFlashPlaceOpened = false;
                            registerKeyboardReceivers();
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

    /**
     * The keyboard only gets the service once initView has found it, and the null check covers
     * calls that arrive earlier.
     */
    @Override
    public void setIQuoteService(QuoteService quoteService) {
        super.setIQuoteService(quoteService);
        if (this.mTradeFivePriceKeyboard != null) {
            this.mTradeFivePriceKeyboard.setQuoteService(quoteService);
        }
    }

    @Override
    public void setISymbolService(DataManager symbolService) {
        super.setISymbolService(symbolService);
        if (this.mTradeFivePriceKeyboard != null) {
            this.mTradeFivePriceKeyboard.setSymbolService(symbolService);
        }
    }

    /**
     * With a null or empty args array, the plain getString is used instead of the formatting
     * overload.
     */
    protected String getFormattedString(int stringResId, Object... args) {
        if (args != null && args.length > 0)
            return getContext().getString(stringResId, args);
        return getContext().getString(stringResId);
    }

    /**
     * Setting a flag that is already set changes nothing, because of the bitwise OR.
     */
    protected final void setFieldFlag(FieldFlag flag) {
        mFieldFlagFixed |= flag.flag;
    }

    /**
     * XOR is applied only when the bit is set, so clearing never turns a bit on. With PRICE (32)
     * and QTY (16) set, the mask is 48; clearing QTY gives 32, and clearing QTY again leaves 32.
     */
    protected final void clearFieldFlag(FieldFlag flag) {
        if (hasFieldFlag(flag)) {
            mFieldFlagFixed ^= flag.flag;
        }
    }

    /**
     * The check compares all bits of the flag, so it tells whether that one flag is currently set.
     */
    protected final boolean hasFieldFlag(FieldFlag flag) {
        return (mFieldFlagFixed & flag.flag) == flag.flag;
    }

    protected void resetFieldFlags() {
        mFieldFlagFixed = 0;
    }

    @Override
    protected void initTradeOrderSettings() {
        mHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Applies, exactly once, a TradeParams that another page left for this trade type. It is
     * removed from the holder before use, even when it holds no symbol base info and is ignored.
     * It returns true only when the parameters were applied through onTradeParamsChanged.
     */
    protected boolean registerKeyboardReceivers() {
        TradeParams openTradePage = TradePageHolder.getTradePage(mTradeType);
        if (openTradePage != null) {
            TradePageHolder.removeTradePage(mTradeType);
            if (openTradePage.mSymbolData != null && openTradePage.mSymbolData.symbolBaseInfo != null) {
                // When the parked symbol matches the current flash-place symbol, the user's
                // quantity, price, OT and condition overwrite the parked values. The side is
                // always taken from this view.
                if (openTradePage.mSymbolData.symbolBaseInfo.getSymbolId().equalsIgnoreCase(getFlashPlaceSymbolID())) {
                    // 若是返回期貨交易單要使用原來使用者輸入的價量
                    openTradePage.mQty = mCurrentQty;
                    openTradePage.mPrice = mCurrentPrice;
                    openTradePage.mOT = mOT;
                    openTradePage.mCond = mCond;
                }
                openTradePage.mBS = mBSType;
                onTradeParamsChanged(mSelectAccount, openTradePage);
                return true;
            }
        }
        return false;
    }

    /**
     * A parked trade page takes precedence, and the usual refresh is skipped when one was applied.
     */
    @Override
    protected void refreshTradeSettings() {
        if (registerKeyboardReceivers())
            return;


        if (mSymbolData != null) {
            if (AppConfig.mEnableTDateRef && mSelectAccount != null){
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, ProductType.F_FUTURE);
            }

            logger.debug("TRACE_SYMBOL_ID: doVisible - getSymbolID()={}, mSymbolData={} ", getSymbolID(), mSymbolData);
            // The symbol data and cost are refreshed here without forcing the request.
            boolean forceRequest = false;
            requestSymbolData(forceRequest);

            logger.debug("TRACE_TRADE_ORDER_STATE: doVisible - forceRequest={} ", forceRequest);
            requestCost(forceRequest);
        }
    }

    /**
     * Only the staged holding values are dropped, and the field flags are kept.
     */
    @Override
    protected void clearTradeSettings() {
        clearHoldingToOrderData();
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderBS();
    }

    @Override
    protected void onRelease() {
        releaseViews();
        mHandler = null;
    }

    /**
     * Flags and holding values are reset before onResetView and the super call, so stale fixed
     * flags or staged values cannot survive the clear.
     */
    @Override
    protected void onClearButtonClicked() {
        resetFieldFlags();
        clearHoldingToOrderData();
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderBS();
        onResetView();
        super.onClearButtonClicked();
    }

    @Override
    public void onOrderButtonChecked(OrderSide bsIndex) {
        // Button checks always refresh the UI, unlike the direct onTradeParamsChanged path.
        setBSType(bsIndex, true);
    }

    /**
     * Single-symbol style for Future and multi-symbol style for FutureM, while other trade types
     * keep the current style.
     */
    @Override
    protected void attachConfirmView(AbsBaseTradeOrderConfirmView confirmView) {
        if (confirmView == null)
            return;

        if (mTradeType == com.garnebex.djcore.data.trade.ProductType.Future)
            mConfirmView.setConfirmSymbolStyle(ConfirmSymbolStyle.SINGLE);
        else if (mTradeType == com.garnebex.djcore.data.trade.ProductType.FutureM)
            mConfirmView.setConfirmSymbolStyle(ConfirmSymbolStyle.MULTI);
    }

    @Override
    protected void setSymbolData(SymbolQuery newSymbolData) {
        applySymbolData(newSymbolData, true);
    }

    @Override
    public void onSymbolSelected(SymbolQuery newSymbolData) {
        super.onSymbolSelected(newSymbolData);
        setSymbolData(newSymbolData);
    }

    /**
     * The picker reports "-1" for no value, and that is stored as an empty quantity. An empty
     * quantity clears trade inputs instead of requesting cost, and QTY_CHANGE is sent in both
     * cases. qty must be non-null.
     */
    protected void onQtyChanged(String qty) {
        if (qty.equals(String.valueOf(-1)))
            this.mCurrentQty = "";
        else
            this.mCurrentQty = qty;

        if (DjHelper.isNullOrEmpty(mCurrentQty)) {
            clearTradeInputs();
        } else {
            requestCost(true);
        }
        onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
    }

    /**
     * 當價格選擇器變更時
     */
    protected void doPriceChange(String value) {
        logger.debug("TRACE_PRICE_CHANGED, doPriceChange, price={}", value);
        this.mCurrentPrice = value;
        PriceType priceType = mPresenter.resolvePriceType(mPriceType, this.mCurrentPrice);
        if (priceType != mPriceType)
            onPriceTypeChanged(priceType);
        onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
    }

    protected void onFivePriceButtonClick(FivePriceInfo price) {
        Map<TradeFieldId, Vector<Object>> tradeItems = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
        // The presenter gets the tapped level as a pair of price type and price.
        addPriceParam(tradeItems, new Pair2<>(price.getPriceType(), price.getPrice()));
        onChange(ChangeType.PRICE_BUTTON_CLICK, tradeItems);
    }

    /**
     * A buy or sell page view is logged only when the side actually changes, but the side is
     * stored every time. With refreshUI it also sends BS_CHANGE with a null map, refreshes the
     * order box and notifies listeners of the side.
     */
    protected void setBSType(OrderSide newBSType, boolean refreshUI) {
        if (newBSType != mBSType) {
            if (TradeViewHelper.isBuyAction(newBSType))
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_BUY_CLICK.getValue(), (Object) null);
            else if (TradeViewHelper.isSellAction(newBSType))
                reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_SELL_CLICK.getValue(), (Object) null);
        }

        this.mBSType = newBSType;
        if (refreshUI) {
            onChange(ChangeType.BS_CHANGE, (Map<TradeFieldId, Vector<Object>>) null);
            OrderBoxUtils.refreshOrderBox(getContext(), this, newBSType);
            notifyOrderSide(mBSType);
        }
    }

    protected abstract void onSetupComplete();

    /**
     * Called from clearSymbolUI and from the clear button before the base class runs its own
     * clear.
     */
    protected abstract void onResetView();
    /**
     * Called after a new symbol has been stored and its data, info and cost have been requested.
     */
    protected abstract void onSymbolChanged();
    protected abstract void onReleaseView();
    protected abstract int getLayoutRes();
    protected void markSymbolInfoDirty() {
        isSymbolInfoDataDirty = true;

    }

    /**
     * 判斷變更產品新舊是否相同
     */
    protected boolean isResultSymbolChanged(SymbolConversion oldResult, SymbolConversion newResult) {
        boolean isChaged = (oldResult != null && oldResult.mResultSymbolID != null && oldResult.mResultSymbolID.size() > 0)
                && (newResult != null && newResult.mResultSymbolID != null && newResult.mResultSymbolID.size() > 0
                && !oldResult.mResultSymbolID.get(0).equalsIgnoreCase(newResult.mResultSymbolID.get(0)));
        return isChaged;
    }

    /**
     * Accepts numeric text or either of the two localized market-price labels.
     */
    public boolean isValidPriceString(String price) {
        return TradeUtil.isNumeric(price) ||
                price.equals(getFormattedString(AppResources.StringRes.string_market_price)) ||
                price.equals(getFormattedString(AppResources.StringRes.string_marketrange_price));
    }


    /**
     * A single future needs a valid first leg, and a FutureM needs both legs to be valid. Any
     * other trade type, or null symbol data, is invalid.
     */
    protected boolean isSymbolDataValid() {
        if (mSymbolData == null)
            return false;

        boolean isValid = false;
        switch (mTradeType) {
            case Future:
                isValid = isValidSymbolBaseInfo(mSymbolData.symbolBaseInfo);
                break;
            case FutureM:
                isValid = isValidSymbolBaseInfo(mSymbolData.symbolBaseInfo)
                        && isValidSymbolBaseInfo(mSymbolData.symbolBaseInfo2);
                break;
            default:
                isValid = false;
                break;
        }
        return isValid;
    }

    protected boolean isValidSymbolBaseInfo(SymbolInfo symbolBaseInfo) {
        // A SimpleSymbolInfo counts as not yet resolved and is rejected together with null.
        return symbolBaseInfo != null && !(symbolBaseInfo instanceof SimpleSymbolInfo);
    }

    /**
     * Resets the visible price only while price updating is on, then drops every pending price
     * refresh and shows the price hint.
     */
    protected void resetPriceState() {
        if (getIsUpdatePrice())
            resetPriceInput();

        mIsTradePriceDataDirty = false;
        mIsPriceSelectNeedUpdate = false;
        mIsPriceUpdate = false;
        updatePriceInput(false);

    }

    protected boolean checkCurrentSymbol() {
        // mSymbolData must be non-null here.
        return checkSymbolTradeable(mSymbolData.symbolBaseInfo);
    }

    /**
     * A quote counts as priced when either the previous close or the current price is not blank.
     */
    protected boolean hasQuotePrice(QuoteFields quoteData) {
        return quoteData != null && (!QuoteFormatUtil.isBlankValue(quoteData.mPreClose) || !QuoteFormatUtil.isBlankValue(quoteData.mPriceValue));
    }

    /**
     * Turns a ready quote into limits, symbol info and possibly a price. A price is written only
     * when a refresh was requested, the symbol's trading state is not -1 (the input is reset
     * instead), the quote has a price, the chosen price string is not blank, price updating is on
     * and PRICE is not fixed. For example, after requestPriceData the first ready quote with a
     * price fills the picker, and setPrice then fixes PRICE so later quotes leave it alone.
     */
    protected void updateTradePriceItemView() {
        if (!mIsVisible || mTradePriceItem == null) return;

        logger.debug("TRACE_PRICE_SETTLE, TEST_SYMBOLQUOTE_READY, updateTradePriceItemView, mTradePriceItem={}, mIsPriceNeedUpdate={}, mIsPriceUpdate={}, isReady={}"
                , mTradePriceItem, mIsPriceSelectNeedUpdate, mIsPriceUpdate, mTradePriceItem.mIsReady);

        if (mTradePriceItem.mIsReady) {
            if (hasQuotePrice(mTradePriceItem)) {
                // The limits are copied only from quotes that carry a price, so an empty quote
                // keeps the previous limits.
                mUplimit = mTradePriceItem.mUpLimit;
                mDownLimit = mTradePriceItem.mDownLimit;
            }

            // mSymbolData and its symbolBaseInfo must be set whenever a ready quote arrives.
            showStockInfo(true, mSymbolData.symbolBaseInfo.getSymbolId(), mTradePriceItem.mSettle, mTradePriceItem.mState, mTradePriceItem.mSymbolStatus);

            if (mIsPriceSelectNeedUpdate || mIsPriceUpdate) {
                if (mSymbolInfo != null && mSymbolInfo.getTradingState() == -1) {
                    resetPriceInput();
                } else {
                    logger.debug("TRACE_PQ_CHECK: updateTradePriceItemView - mTradePriceItem={} ", mTradePriceItem);
                    if (hasQuotePrice(mTradePriceItem)) {
                        logger.debug("TRACE_PQ_CHECK: updateTradePriceItemView - update price limit mUplimit={}, mDownLimit={} ", mUplimit, mDownLimit);
                        String priceString = getTradePriceString(this.mBSType, mTradePriceItem, isTradePriceUpdateWithSetting);

                        if (mIsLimitButtonClicked) {
                            // A field ID of -1 means the account has no default limit-price field,
                            // so the price string from getTradePriceString is kept.
                            int limitFieldId = TradeDefaults.getDefaultPtPriceFieldId(mSelectAccount, PriceType.LIMIT);
                            if (limitFieldId != -1) {
                                String tmpPrice = mTradePriceItem.getFieldValue(limitFieldId);
                                logger.debug("updateTradePriceItemView, isLimitBtnClicked, fieldID={}, tmpPrice={}, priceString={}", limitFieldId, tmpPrice, priceString);
                                if (!QuoteFormatUtil.isBlankValue(tmpPrice))
                                    priceString = tmpPrice;
                            }
                            mIsLimitButtonClicked = false;
                        }

                        if (priceString != null && priceString.length() > 0 && !QuoteFormatUtil.isBlankValue(priceString)) {
                            if (getIsUpdatePrice() && !hasFieldFlag(FieldFlag.PRICE)) {
                                setPrice(priceString);
                            }
                        }
                    }
                }
                // Both request flags are cleared even when nothing was written, so one ready quote
                // uses up a refresh request.
                mIsPriceUpdate = false;
                mIsPriceSelectNeedUpdate = false;
            }
            updatePriceInput(false);
            mIsTradePriceDataDirty = false;
        }
    }

    /**
     * Resets the visible price and asks the next ready quote to fill it, without the setting-based
     * price choice. It then forces both the request and the subscription.
     */
    protected void requestPriceData() {
        mForceNoUpdatePriceUI = false;
        resetPriceInput();
        mIsPriceSelectNeedUpdate = true;
        isTradePriceUpdateWithSetting = false;
        setIsUpdatePrice(true);
        boolean forceRequest = true;
        boolean forceSubscribe = true;
        requestPriceUpdate(forceRequest, forceSubscribe);

    }

    /**
     * The QTY flag is always set once the default quantity has been applied.
     */
    @Override
    protected void resetQtyToDefault() {
        clearFieldFlag(FieldFlag.QTY);
        super.resetQtyToDefault();
        setFieldFlag(FieldFlag.QTY);
    }

    @Override
    public void onTradeOrderReady() {
        // Trading on the five-price keyboard is stopped only while the five-price table is shown.
        if (isVisibleMatchMode() && mTradeFivePriceKeyboard != null) {
            mTradeFivePriceKeyboard.stopTrading();
        }
    }

    @Override
    protected boolean isVisibleMatchMode() {
        return mIsFivePriceTableShow;
    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard() {
        return mTradeFivePriceKeyboard;
    }

    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget keyboard) {
        // Only the keyboard owned by this view is handled, matched by identity.
        return keyboard != null && keyboard == mTradeFivePriceKeyboard;
    }

    @Override
    protected String getRequestTDateID() {
        return mSymbolID;
    }

    /**
     * Applies symbol data once preChangeSymbolData allows it. A different object re-stores the
     * symbol IDs ("" for a missing leg) and re-requests TDate, symbol data, info and cost before
     * CHANGE_PRODUCT is dispatched. The same object skips the reload, but the staged price and
     * quantity below are still applied.
     */
    protected void applySymbolData(SymbolQuery newSymbolData, boolean forceRequest) {
        if (preChangeSymbolData(newSymbolData)) {
            if (this.mSymbolData != newSymbolData) {
                setSymbolIds(newSymbolData.symbolBaseInfo != null ? newSymbolData.symbolBaseInfo.getSymbolId() : "", newSymbolData.symbolBaseInfo2 != null ? newSymbolData.symbolBaseInfo2.getSymbolId() : "");
                super.setSymbolData(newSymbolData);
                setTradeBarSymbolSelectControl(newSymbolData);

                if (AppConfig.mEnableTDateRef && mSelectAccount != null)
                    updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);

                // This reads mSymbolData after super.setSymbolData, so it relies on that call
                // having stored newSymbolData with a non-null symbolBaseInfo.
                this.mExchID = mSymbolData.symbolBaseInfo.getExchangeID();
                requestSymbolData(forceRequest);

                updateSymbolInfo(forceRequest);

                requestCost(forceRequest);
                onSymbolChanged();

                logger.debug("TRACE_TRADE_ORDER_STATE: changeSymbolData - forceRequest={}, mSymbolData={} ", forceRequest, this.mSymbolData);
                dispatchEvent(EventType.CHANGE_PRODUCT);
            }

            // A null staged price means nothing was staged. A non-empty one is set and fixed, and
            // "" asks for a fresh quote price before the staged value is dropped.
            if (getHoldingToOrderPrice() != null) {
                if (!getHoldingToOrderPrice().isEmpty())
                    setPrice(getHoldingToOrderPrice());
                else {
                    requestPriceData();
                    clearHoldingToOrderPrice();
                }
            }

            // A non-empty staged quantity is set and fixed, and "" restores the default quantity
            // before the staged value is dropped.
            if (getHoldingToOrderQty() != null) {
                if (!getHoldingToOrderQty().isEmpty())
                    setQty(getHoldingToOrderQty());
                else {
                    resetQtyToDefault();
                    clearHoldingToOrderQty();
                }
            }
            clearModeChange(ClearMode.DEFAULT);
        }
    }

    /**
     * Returns false for null data and for data that carries a quote ID. In the second case only
     * the symbol query is started, and nothing is applied in this call.
     */
    protected boolean preChangeSymbolData(SymbolQuery newSymbolData) {
        if (newSymbolData == null) {
            return false;
        }

        this.mListID = newSymbolData.listID;

        logger.debug("TRACE_TRADE_ORDER_STATE: preChangeSymbolData - symbolData={}, mListID={} ", newSymbolData, mListID);

        Pair2<String, String> quoteIdPair = getQuoteIdPair(newSymbolData);
        this.mSymbolQuoteID = quoteIdPair.first;
        // 有報價代碼時先查詢商品，不在此套用
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
            requestSymbolQuery(mSymbolQuoteID);
            return false;
        }

        return true;
    }

    /**
     * The primary quote ID is preferred over the plain quote ID, and the second element is always
     * null. When newSymbolInfo is non-null, its symbolBaseInfo must be non-null too.
     */
    protected Pair2<String, String> getQuoteIdPair(SymbolQuery newSymbolInfo) {
        String quoteID1 = null;
        String quoteID2 = null;
        if (newSymbolInfo != null && newSymbolInfo.symbolBaseInfo.getDetail() != null) {
            if (!DjHelper.isNullOrEmpty(newSymbolInfo.symbolBaseInfo.getDetail().getPrimaryQuoteID()))
                quoteID1 = newSymbolInfo.symbolBaseInfo.getDetail().getPrimaryQuoteID();
            else if (!DjHelper.isNullOrEmpty(newSymbolInfo.symbolBaseInfo.getDetail().getQuoteID()))
                quoteID1 = newSymbolInfo.symbolBaseInfo.getDetail().getQuoteID();
        }
        return new Pair2<>(quoteID1, quoteID2);
    }

    /**
     * Uses at most the first two infos as first and second leg and ignores any extra ones. With no
     * arguments only the list ID is set.
     */
    protected SymbolQuery buildSymbolData(SymbolInfo... symbolInfos) {
        SymbolQuery symbolData = new SymbolQuery();
        symbolData.listID = mListID;
        if (symbolInfos.length > 0)
            symbolData.symbolBaseInfo = symbolInfos[0];
        if (symbolInfos.length > 1)
            symbolData.symbolBaseInfo2 = symbolInfos[1];
        return symbolData;
    }

    /**
     * LIMIT also sets mIsPriceUpdate so that the next ready quote can fill the price. Null stores
     * null and cancels that pending update, while None and the other types are only stored.
     */
    public void onPriceTypeChanged(PriceType newPriceType) {

        if (newPriceType != null) {
            if (newPriceType == PriceType.None) {
                this.mPriceType = newPriceType;
            } else if (newPriceType == PriceType.LIMIT) {
                this.mPriceType = newPriceType;
                mIsPriceUpdate = true;
            } else {

                if (this.mPriceType != newPriceType) {
                    this.mPriceType = newPriceType;
                }
            }
        } else {
            mIsPriceUpdate = false;
            this.mPriceType = newPriceType;
        }

        logger.debug("TRACE_PRICE_CHANGED, onPriceChanged, changeType={}, mPriceType={}", newPriceType, mPriceType);
    }

    @Override
    public void refresh() {
        super.refresh();

        // Without a symbol ID the refresh stops after the base class, and otherwise symbol data
        // and the price subscription are both forced.
        if (!DjHelper.isNullOrEmpty(getSymbolID())) {
            requestSymbolData(true);
            setIsUpdatePrice(true);
            boolean forceRequest = true;
            boolean forceSubscribe = true;
            requestPriceUpdate(forceRequest, forceSubscribe);
        }
    }

    @Override
    public void refreshAfterSymbolUpdate(String symbolID) {
        super.refreshAfterSymbolUpdate(symbolID);

        // TDate is refreshed only when a symbol is set, and cost is requested without force.
        if (AppConfig.mEnableTDateRef && mSelectAccount != null) {
            if (!DjHelper.isNullOrEmpty(mSymbolID))
                updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
        }

        logger.debug("TRACE_TRADE_ORDER_STATE: onXTContinuedFAIL - forceRequest={}, tsID={} ", false, symbolID);

        requestCost(false);
    }

    @Override
    public void onAccountChanged(boolean isUserOperated, TradeAccount account) {
        super.onAccountChanged(isUserOperated, account);
        // A different account can change cost, so cost is always requested with force.
        requestCost(true);
    }


    protected abstract void requestSymbolData(boolean forceRequest);

    protected abstract boolean updatePriceData(boolean forceSubscribe, String... symbolIds);

    protected abstract boolean requestQuote(String... symbolIds);

    /**
     * A null result disables the flash-place button, and registerKeyboardReceivers compares it
     * with a parked symbol.
     */
    abstract String getFlashPlaceSymbolID();

    protected abstract boolean requestOrderData(boolean forceHint);

    protected abstract void onUpdateUI();

    /**
     * forceRequest is true after user changes such as OT, quantity or account, and false on
     * visibility and symbol-update refreshes.
     */
    protected abstract void requestCost(boolean forceRequest);

    protected abstract void setTradeBarSymbolSelectControl(SymbolQuery newSymbolData);

    protected String getSelectSymbolListID() {
        return SymbolUtils.resolveName(mSymbolInfo, DEFAULT_SYMBOL_SELECT_LISTID);
    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 orderConfirmView) {
    }

    protected void setTradeInfoText(String value) {
        // A null value leaves the previous text in place.
        if (value != null) {
            mTradeInfoValue.setText(value);
        }
    }

    protected void setTradeInfoProgressVisible(boolean visible) {
        if (visible) {
            mTradeInfoProgress.setVisibility(View.VISIBLE);
        } else {
            mTradeInfoProgress.setVisibility(View.GONE);
        }
    }

    /**
     * Marking PRICE as fixed stops updateTradePriceItemView from replacing this value with quote
     * prices.
     */
    protected void setPrice(String priceString) {
        mPriceSelectPicker.setCurrentValue(priceString);
        setFieldFlag(FieldFlag.PRICE);
    }

    protected void setQty(String qty) {
        logger.debug("TRACE_HOLDING_QTY, setQty, qty={}", qty);
        // Setting "" through here still marks QTY as fixed.
        mQtySelectPicker.setCurrentValue(qty);
        setFieldFlag(FieldFlag.QTY);
    }

    /**
     * The progress indicator is visible only while a real cost request is running.
     */
    protected void updateCostRequesting(boolean isRealRequest) {
        if (isRealRequest) {
            setTradeInfoProgressVisible(true);
        } else {
            setTradeInfoProgressVisible(false);
        }

        logger.debug("TRACE_TRADE_ORDER_STATE: updateViewWithCostRequesting - isRealRequest={}, true:null, false:empty ", isRealRequest);
    }

    protected void setFivePriceSymbol() {
        // The keyboard gets the current symbol ID through setLastPrice.
        mTradeFivePriceKeyboard.setLastPrice(getSymbolID());
    }

    /**
     * true shows the spinner with an empty hint, and false hides it and shows the select-price
     * hint.
     */
    protected void updatePriceInput(boolean isNeedUpdate) {
        if (isNeedUpdate) {
            mPriceSelectPicker.setHintText("");
        } else {
            mPriceSelectPicker.setHintText(getFormattedString(AppResources.StringRes.string_hint_select_price));
        }
        mPriceSelectPicker.setProgressVisible(isNeedUpdate);
    }

    /**
     * Inputs are cleared only when a symbol was set before. The select control is reset with a
     * null symbol and side, the quantity limit is dropped and the keyboard is closed.
     */
    protected void clearSymbolUI() {
        onResetView();
        if (!DjHelper.isNullOrEmpty(mSymbolID)) {
            clearTradeInputs();
        }
        mTradeBarSymbolSelectControl.applySymbolData((SymbolQuery) null, (OrderSide) null);
        mQtyLimitItem = null;
        mTradeFivePriceKeyboard.closeKeyboard();
    }

    protected abstract void clearTradeInputs();

    protected void onDefaultApplied(ViewStateItemGroup viewItemGroup) {
        clearSymbolUI();
    }

    protected void resetPriceInput() {
        // Shows the hint state, then calls setUnitAndValueVisibility(true, false) on the price
        // picker.
        updatePriceInput(false);
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    protected void clearQtyInput() {
        // Because this goes through setQty, clearing the quantity also sets QTY in the field
        // flags.
        setQty("");
    }

    // define fix-state
    protected enum FieldFlag {
        /**
         * Each constant owns a distinct bit (1, 2, 4, 8, 16, 32), so the flags combine in
         * mFieldFlagFixed without overlapping.
         */
        SYMBOL_NAME(1),
        SYMBOL_BS(1 << 1),
        OT(1 << 2),
        COND(1 << 3),
        QTY(1 << 4),
        PRICE(1 << 5);

        /**
         * Single-bit mask used by setFieldFlag, clearFieldFlag and hasFieldFlag.
         */
        private int flag;

        FieldFlag(int flag) {
            this.flag = flag;
        }
    }


}
