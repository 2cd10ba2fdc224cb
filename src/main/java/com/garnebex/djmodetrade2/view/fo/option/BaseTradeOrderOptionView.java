/*
 * Abstract base for an option order-entry view that turns user input, quote results and symbol
 * changes into presenter updates and a cost estimate. User edits from the order-type radio group,
 * the quantity and price pickers, the five-price keyboard and the buy/sell control are packed into
 * view-item maps and passed to onChange. Asynchronous results arrive through onTradeRequestData
 * and update lot size, quantity limit, trade id, price and the cost text. A symbol change goes
 * through preChangeSymbolData, which can defer it until a quote lookup returns through
 * handleSymbolInfoUpdate. Cost refreshes are delayed 300 ms on a main-looper Handler, so
 * initTradeOrderSettings must create mHandler before requestCost or cancelCostTask can post or
 * remove a task.
 */
package com.garnebex.djmodetrade2.view.fo.option;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.response.StrResult;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.base.SimpleSymbolInfo;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelection;
import com.garnebex.djcoreview.trade.symbolselect.state.SymbolSelectionData;
import com.garnebex.djcoreview.trade.symbolselect.widget.controller.AbstractSymbolSelect;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceInfo;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.xtabview.DJOrderRadioButton;
import com.garnebex.djmodetrade2.R;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.info.OrderInfo;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.TradeOrderConfirmViewV2;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;
import com.garnebex.djmodetrade2.widget.TradeOrderFOSelectSymbolControl;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses supply the layout, the price-state logic, the order-type formatting and the
 * symbol-info request. This base class holds the shared picker wiring, the cost scheduling and the
 * symbol-change flow for both single-leg (Option) and two-leg (OptionM) trade types.
 */
abstract class BaseTradeOrderOptionView extends AbsTradeOrderViewV2
        implements ActionSheet.OnItemClickListener, TradeOrderFOSelectSymbolControl.SymbolBoxLauncher {

    private static final Logger logger = LoggerFactory.getLogger(BaseTradeOrderOptionView.class);

    protected TradeOrderFOSelectSymbolControl mTradeBarSymbolSelectControl;
    /**
     * A non-null value means a symbol select box is open; onBackPressedInConfirm and
     * dismissSelectBox release it and set it back to null.
     */
    protected AbstractSymbolSelect mSelectBoxHandler;
    /**
     * Set only for the OptionM trade type in onTradeParamsChanged; canRequestCost accepts it in
     * place of mSymbolData.
     */
    protected SymbolSelection mOptionMSymbolData;

    protected View mViewCond;

    protected DJRadioGroup mRgOT;
    protected List<ViewStateItem> mOTList = new ArrayList<>();
    protected View mCondIcon;

    protected View mLLTradeInfoContainer;
    protected TextView mTvTradeInfoLabel;
    protected TextView mTvTradeInfoValue;
    protected XProgressBar mTvTradeInfoProgress;

    protected TextView mRequestPriceBtn;

    /**
     * Set but never read in this class; left for subclasses.
     */
    protected boolean mIsLimitButtonClicked = false;

    /**
     * Price flags that resetPriceState clears together; mIsPriceUpdate is also set when the price
     * type resolves to LIMIT and cleared when it resolves to null.
     */
    protected boolean mIsTradePriceDataDirty = false;
    protected boolean mIsPriceSelectNeedUpdate = false;
    protected boolean mIsPriceUpdate = false;

    /**
     * The pending delayed cost task, or null when none is queued; cancelCostTask cancels it and
     * removes it from mHandler before any replacement is posted.
     */
    private CostRequestTask mCostTsk;
    protected XNumberPicker mQtySelectPicker;
    protected XNumberPicker mPriceSelectPicker;


    /**
     * Cost results are requested only while this is true; a displayed cost result clears it, and
     * refreshTradeState(true) sets it again.
     */
    protected boolean isCostDirty = true;
    /**
     * Becomes true once a positive lot size has been taken from a symbol-info update, and is
     * passed to getLotSizeString on later updates.
     */
    protected boolean mIsLotSizeUpdate = false;

    /**
     * Read by querySymbolInfoIfNeeded together with visibility to decide whether requestSymbolInfo
     * runs; markSymbolInfoDirty sets it.
     */
    protected boolean isSymbolInfoDataDirty = true;

    protected SymbolSelectionData mOptionSymbolData;


    /**
     * Holds a quote symbol id while a symbol query is pending; a non-empty value that matches an
     * incoming symbol-info update completes the deferred symbol change in handleSymbolInfoUpdate.
     */
    protected String mSymbolQuoteID = "";

    /**
     * Bound to the main looper in initTradeOrderSettings, so delayed cost tasks run on the UI
     * thread.
     */
    protected Handler mHandler;

    protected TextView mTvCond;
    /**
     * onItemClick2 reads this list with a 1-based position, and updateCondDisplay searches it by
     * value.
     */
    protected Vector<ViewStateItem> mCondList;

    protected FlashPlaceWidget mTradeFivePriceKeyboard;

    /**
     * Copied from the incoming SymbolQuery in preChangeSymbolData and stamped into every
     * SymbolQuery built by buildSymbolData.
     */
    protected String mListID;


    protected boolean isTradePriceUpdateWithSetting = true;
    /**
     * When true, handleSymbolInfoUpdate only refreshes the symbol views and leaves price state
     * alone; onTradeParamsChanged sets it for a numeric preset price, and onRequestPriceClick
     * clears it.
     */
    protected boolean mForceNoUpdatePriceUI = false;

    private DataCategory mGroupCategory;
    private String mLocalSymId;


    public BaseTradeOrderOptionView(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    protected abstract int getLayoutRes();

    @Override
    protected void initView() {
        // Inflating first is required because every findViewById below looks up children of the
        // subclass layout.
        mInflater.inflate(getLayoutRes(), this);
        this.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        this.setOrientation(LinearLayout.VERTICAL);

        //選擇選擇權類型
        mRgOT = (DJRadioGroup) findViewById(R.id.id_rg_ot);
        mRgOT.setOnCheckedChangedListener(new DJRadioGroup.OnCheckedChangedListener() {
            @Override
            public void onCheckedChanged2(View view, int index) {
                // A change of order type rebuilds the presenter map and adds a request to show the
                // cost info before notifying the presenter.
                Map<TradeFieldId, Vector<Object>> viewMap = mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);
                BaseTradeOrderOptionView.this.addInfoParams(viewMap, true, TradeInfoType.TRADE_INFO_COST);

                onChange(ChangeType.OT_CHANGE, viewMap);
            }
        });

        mViewCond = findViewById(R.id.id_cond_container);
        mCondIcon = findViewById(R.id.id_id_tradebar_cond_icon);
        mTvCond = (TextView) findViewById(R.id.id_tv_cond);

        mLLTradeInfoContainer = findViewById(R.id.id_ll_trade_info_container);
        mTvTradeInfoLabel = (TextView) findViewById(R.id.id_tv_trade_info_label);
        mTvTradeInfoValue = (TextView) findViewById(R.id.id_tv_trade_info_value);
        mTvTradeInfoProgress = (XProgressBar) findViewById(R.id.id_tradebar_info_calcstock_progress);

        mQtySelectPicker = (XNumberPicker) findViewById(R.id.id_trade_bar_qty_select_picker);
        mPriceSelectPicker = (XNumberPicker) findViewById(R.id.id_trade_bar_price_select_btn);



        mTradeFivePriceKeyboard = (FlashPlaceWidget) findViewById(R.id.id_trade_five_price);
        mTradeFivePriceKeyboard.setTradeInfo(mTradeType);
        // Bridges five-price keyboard events: a chosen price becomes a PRICE_BUTTON_CLICK change
        // that carries its price type and price.
        mTradeFivePriceKeyboard.setKeyboardEventCallback(new FivePriceWidget.FivePriceWidgetListener() {
            @Override
            public void onPriceSelected(FivePriceInfo fivePriceInfo) {

                Map<TradeFieldId, Vector<Object>> viewMap = mPresenter.buildViewItemMap(ChangeType.PRICE_BUTTON_CLICK);
                addPriceParam(viewMap, new Pair2<>(fivePriceInfo.getPriceType(), fivePriceInfo.getPrice()));
                onChange(ChangeType.PRICE_BUTTON_CLICK, viewMap);
            }

            @Override
            public void onTradingChanged(boolean isTrading) {
                // The two-leg OptionM type never auto-scrolls; for other types, trading mode
                // scrolls the outer scroll view to the bottom.
                if (com.garnebex.djcore.data.trade.ProductType.OptionM == mTradeType) {
                    return;
                }
                if (isTrading) {
                    if (mOuterScrollView == null) {
                        return;
                    }

                    // Posting delays the scroll until the current layout pass ends, so the scroll
                    // takes the final content height into account.
                    mOuterScrollView.post(new Runnable() {
                        @Override
                        public void run() {
                            mOuterScrollView.fullScroll(View.FOCUS_DOWN);
                        }
                    });
                }

            }
        });

        // Both pickers start disabled here, and the request-price button is bound after them.
        initQtyPicker();
        initHandlers();
        registerKeyboardReceivers();


        mTradeBarSymbolSelectControl = (TradeOrderFOSelectSymbolControl) findViewById(R.id.id_trade_bar_symbol_select_control);
        mTradeBarSymbolSelectControl.setTradeSymbolBoxLauncher(this);
        // A buy/sell switch stores the side, notifies the presenter with no view map, then marks
        // the cost dirty and reschedules it.
        mTradeBarSymbolSelectControl.addBsListener(new TradeOrderFOSelectSymbolControl.BsChangeListener() {
            @Override
            public void onBsChanged(OrderSide orderSide) {
                setBSType(orderSide);

                onChange(ChangeType.BS_CHANGE, null);

                refreshTradeState(true);
            }
        });

        // Assigned last in initView, so this value is in place before any picker event triggers a
        // cost request or dispatch.
        mTT = ProductType.F_OPTION;
    }


    @Override
    public void onAccountChanged(boolean isTradeDataReady, TradeAccount data) {
        super.onAccountChanged(isTradeDataReady, data);
        // A new account can change whether canRequestCost passes, so the cost is marked dirty and
        // rescheduled.
        refreshTradeState(true);
    }


    protected void showTradeInfoProgress(boolean isVisible) {
        logger.debug("TRACE_COST, showTradeInfoProgressBar, visible={}", isVisible);
        if (isVisible) {
            mTvTradeInfoProgress.setVisibility(VISIBLE);
        } else {
            mTvTradeInfoProgress.setVisibility(GONE);
        }
    }

    @Override
    public void setIQuoteService(QuoteService service1) {
        super.setIQuoteService(service1);
        // The keyboard becomes null after onRelease, so services set later are not forwarded to
        // it.
        if (null != mTradeFivePriceKeyboard) {
            mTradeFivePriceKeyboard.setQuoteService(service1);
        }
    }

    @Override
    public void setISymbolService(DataManager service2) {
        super.setISymbolService(service2);
        if (null != mTradeFivePriceKeyboard) {
            mTradeFivePriceKeyboard.setSymbolService(service2);
        }
    }

    /**
     * Init qty number picker
     */
    protected void initQtyPicker() {
        // The picker starts disabled and shows only its hint until something enables it.
        mQtySelectPicker.setHintText(getResources().getString(R.string.string_hint_select_qty));
        setQtyPickerEnabled(false);
        mQtySelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                logger.debug("TRACE_QTY_PRICE_CHANGE, qty={}", mQtySelectPicker.getCurrentValue());
                // Each value change goes through onQtyChanged, which stores the quantity, handles
                // the cost and notifies the presenter.
                onQtyChanged(mQtySelectPicker.getCurrentValue());

            }
        });
        mQtySelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                // Tracks whether the quantity field holds focus; the flag is inherited and shared
                // with the keyboard-closing logic.
                mIsQtyPickerEdit = hasFocus;
            }
        });
        mQtySelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker xNumberPicker, NumericEditText editText) {
                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);

            }
        });
        mQtySelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {

                // Plus and minus steps are not applied here; dispatchOrderEvent sends the current
                // picker state so the presenter can compute the stepped value.
                dispatchOrderEvent(ChangeType.QTY_INCREASE);
            }
        });

        mQtySelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                dispatchOrderEvent(ChangeType.QTY_DECREASE);
            }
        });
        mQtySelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
    }

    /**
     * init price number picker
     */
    protected void initHandlers() {

        // The price picker starts disabled in the same way as the quantity picker.
        setPricePickerEnabled(false);

        mPriceSelectPicker.setOnValueChangeListener(new XNumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChanged() {
                logger.debug("TRACE_QTY_PRICE_CHANGE, price={}", mPriceSelectPicker.getCurrentValue());
                onPriceChanged(mPriceSelectPicker.getCurrentValue());
            }
        });
        mPriceSelectPicker.setOnValueFocusChangeListener(new XNumberPicker.OnValueFocusChangeListener() {
            @Override
            public void onFocusChanged(boolean hasFocus) {
                logger.debug(", mPriceSelectPicker onValueFocusChanged, hasFocus={}", hasFocus);
                mIsPricePickerEdit = hasFocus;
            }
        });
        mPriceSelectPicker.setOnEditClickListener(new XNumberPicker.OnEditClickListener() {
            @Override
            public void onEditClick(XNumberPicker xNumberPicker, NumericEditText editText) {

                openNumericKeyboard(TradeKeyboardConstants.KeyboardType.KEYBOARD_NUMERIC, editText, null);

            }
        });
        mPriceSelectPicker.setOnIncreaseClickListener(new XNumberPicker.OnIncreaseClickListener() {
            @Override
            public void onIncrease() {
                dispatchPriceEvent(ChangeType.PRICE_INCREASE);
            }
        });
        mPriceSelectPicker.setOnDecreaseClickListener(new XNumberPicker.OnDecreaseClickListener() {
            @Override
            public void onDecrease() {
                dispatchPriceEvent(ChangeType.PRICE_DECREASE);
            }
        });
        // Both pickers share the same event handler from the parent view.
        mPriceSelectPicker.setOnEventCallbackListener(getXNumberPickerEventHandler());
    }

    protected void registerKeyboardReceivers() {

        //Request price button
        mRequestPriceBtn = (TextView) findViewById(R.id.id_trade_order_request_price_btn);
        mRequestPriceBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onRequestPriceClick();
            }
        });
    }

    /**
     * 開關價格picker
     */
    protected void setPricePickerEnabled(boolean isEnabled) {
        // Disabling also closes the numeric keyboard if it is editing this picker, so no input
        // goes to an inactive field.
        mPriceSelectPicker.setActiveModeAndReset(isEnabled, false);
        if (!isEnabled) {
            closeKeyboardIfPriceEditing();
        }
    }

    /**
     * 開關數量picker
     */
    protected void setQtyPickerEnabled(boolean isEnabled) {
        mQtySelectPicker.setActiveModeAndReset(isEnabled, false);
        if (!isEnabled) {
            closeKeyboardIfQtyEditing();
        }
    }

    /**
     * 數量改變了
     *
     * @param value
     */
    protected void onQtyChanged(String value) {
        // The picker reports "-1" for no value; for example, "-1" becomes an empty mCurrentQty,
        // while "5" is stored as is.
        if (value.contentEquals(String.valueOf(-1))) {
            mCurrentQty = "";
        } else {
            mCurrentQty = value;
        }


        // An empty qty, including the "-1" marker, shows the cost text without a new request; any
        // other value triggers a cost refresh.
        if (DjHelper.isNullOrEmpty(mCurrentQty)) {
            showTradeInfoCost();
        } else {
            refreshTradeState(true);
        }

        // The presenter is notified on every quantity change, whether the value is empty or not.
        onChange(ChangeType.QTY_CHANGE, mPresenter.buildViewItemMap(ChangeType.QTY_CHANGE));
    }

    protected void onPriceChanged(String currentPrice) {
        logger.debug("TRACE_PRICE_CHANGED, doPriceChange, price={}", currentPrice);
        mCurrentPrice = currentPrice;


        // The presenter derives the price type from the typed text; changePriceType runs only when
        // that type differs from the current one.
        PriceType priceType = mPresenter.resolvePriceType(mPriceType, mCurrentPrice);

        if (priceType != mPriceType) {
            changePriceType(priceType);
        }


        onChange(ChangeType.PRICE_CHANGE, mPresenter.buildViewItemMap(ChangeType.PRICE_CHANGE));
    }


    /**
     * Null clears mIsPriceUpdate and redraws the cost text without a request. None always stores
     * the type and reschedules the cost. LIMIT stores the type and sets mIsPriceUpdate without
     * touching the cost. Any other type reschedules the cost only when it differs from mPriceType.
     */
    public void changePriceType(PriceType priceType) {

        if (priceType != null) {
            if (priceType != PriceType.None) {
                if (priceType == PriceType.LIMIT) {
                    mPriceType = priceType;
                    mIsPriceUpdate = true;
                } else if (mPriceType != priceType) {
                    mPriceType = priceType;
                    refreshTradeState(true);
                }
            } else {
                mPriceType = priceType;
                refreshTradeState(true);
            }
        } else {
            mIsPriceUpdate = false;
            mPriceType = priceType;
            showTradeInfoCost();
        }

        logger.debug("TRACE_PRICE_CHANGED, onPriceChanged, changeType={}, mPriceType={}", priceType, mPriceType);

    }

    /**
     * Both setters lock on this view so that picker writes from different callers do not
     * interleave.
     */
    protected synchronized void setCurrentQty(String qty) {
        mQtySelectPicker.setCurrentValue(qty);
    }

    protected synchronized void setCurrentPrice(String price) {
        mPriceSelectPicker.setCurrentValue(price);
        // Clearing the update flag keeps resetPriceState from wiping a price that was set on
        // purpose, such as a preset holding price.
        setIsUpdatePrice(false);
    }

    /**
     * OptionM accepts only a SymbolSelection and other trade types accept only a
     * SymbolSelectionData; any other object is ignored. A call whose static argument type is
     * SymbolQuery resolves to the abstract overload instead.
     */
    protected void setTradeBarSymbolSelectControl(Object data) {


        if (mTradeType == com.garnebex.djcore.data.trade.ProductType.OptionM) {
            if (data instanceof SymbolSelection) {
                mTradeBarSymbolSelectControl.setSymbolByType(mTradeType, data);
            }
        } else if (data instanceof SymbolSelectionData) {
            mTradeBarSymbolSelectControl.setSymbolByType(mTradeType, data);
        }
    }

    abstract boolean updatePriceState(boolean isPriceRedyRequested, boolean isContentRedy);

    /**
     * Price data counts as present when either the previous close or the current price is
     * non-blank.
     */
    public boolean hasPriceData(QuoteFields quoteData) {
        return quoteData != null && (!QuoteFormatUtil.isBlankValue(quoteData.mPreClose) || !QuoteFormatUtil.isBlankValue(quoteData.mPriceValue));
    }

    @Override
    public void onItemClick2(int id, int position) {
        // The action-sheet position is 1-based, so position 1 selects the first condition in
        // mCondList.
        mTvCond.setText(mCondList.get(position - 1).dispValue);
        mCond = (TimeInForce) mCondList.get(position - 1).value;
    }

    @Override
    protected void initTradeOrderSettings() {
        // Only the Handler is created here; requestCost and cancelCostTask depend on it.
        mHandler = new Handler(Looper.getMainLooper());
    }


    /**
     * 更新交易設定資料
     */
    @Override
    protected void refreshTradeSettings() {

        // With no symbol selected there is nothing to refresh.
        if (TextUtils.isEmpty(mSymbolID)) {
            return;
        }

        refreshTDateRef();
    }

    /**
     * 清除交易頁面 設定參數
     */
    @Override
    protected void clearTradeSettings() {
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderCond();
    }

    @Override
    protected void onRelease() {

        // After release the keyboard reference is null, and each later use checks for null first.
        if (null != mTradeFivePriceKeyboard) {
            mTradeFivePriceKeyboard.hideKeyboard();
            mTradeFivePriceKeyboard = null;
        }

    }

    /**
     * 更新 PricePicker
     *
     * @param isLoading
     */
    public void updatePriceHint(boolean isLoading) {
        // While loading, the hint is blanked so that only the progress indicator shows.
        if (isLoading) {
            mPriceSelectPicker.setHintText("");
        } else {
            mPriceSelectPicker.setHintText(getResources().getString(R.string.string_hint_select_price));
        }
        mPriceSelectPicker.setProgressVisible(isLoading);
    }

    /**
     * 更新request data返回
     *
     */
    @Override
    protected void onTradeRequestData(ViewResult data) {

        // Results without a payload are dropped before the parent class sees them.
        if (null == data || null == data.mTypeObj) {
            return;
        }

        logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}", data.mKind, data.mTypeObj);

        super.onTradeRequestData(data);

        switch (data.mKind) {
            // A cost result without an error arrives as a StrResult and goes to onError, which
            // shows the string and marks the cost as fresh.
            case TYPE_COST_OPTION:
            case TYPE_COST_OPTION_M: {
                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof StrResult) {
                        onError(((StrResult) data.mTypeObj));

                    }
                } else { //Error 訊息
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
            }
            break;
            case TYPE_TRADE_ID: {
                if (data.mError == null) {
                    // A trade-id payload is a PairLotSizeResult; updateTradeId keeps it only when
                    // it matches the current symbol.
                    if (data.mTypeObj != null && data.mTypeObj instanceof PairLotSizeResult) {
                        updateTradeId(((PairLotSizeResult) data.mTypeObj));
                    }
                } else { //Error 訊息
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
            }
            break;
            case TYPE_TRADE_PRICE: {
                if (data.mError == null) {
                    // A price payload pairs a symbol id with its quote fields for
                    // onTradePriceUpdate.
                    if (data.mTypeObj != null && data.mTypeObj instanceof Pair2) {
                        @SuppressWarnings("unchecked")
                        Pair2<String, QuoteFields> result = (Pair2<String, QuoteFields>) data.mTypeObj;

                        onTradePriceUpdate(result.first, result.second);

                    }
                } else { //Error 訊息
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
            }
            break;

            case TYPE_SYMBOL_INFO: {

                // A symbol-info error is neither logged nor handled; only successful payloads
                // reach handleSymbolInfoUpdate.
                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof Pair2) {
                        @SuppressWarnings("unchecked") final
                        Pair2<String, TradeSymbolInfo> result = (Pair2<String, TradeSymbolInfo>) data.mTypeObj;
                        handleSymbolInfoUpdate(result.first, result.second);
                    }
                }
            }
            break;
            case TYPE_QTY_LIMIT: {

                if (data.mError == null) {
                    if (data.mTypeObj != null && data.mTypeObj instanceof QtyItem) {

                        QtyItem item = (QtyItem) data.mTypeObj;

                        updateQtyLimit(item);


                    }
                } else { //Error 訊息
                    logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", data.mKind, data.mError.getMessage() + "(" + data.mError.getCode() + ")");
                }
            }
            break;
            default:
                break;
        }
    }

    /**
     * Shows the result text, hides the progress indicator and clears isCostDirty, so
     * canRequestCost returns false until refreshTradeState(true) runs.
     */
    private void onError(StrResult errorMsg) {
        if (errorMsg != null) {
            mTvTradeInfoValue.setText(errorMsg.strResult);
            showTradeInfoProgress(false);
            isCostDirty = false;
        }
    }

    protected void updateTradeId(PairLotSizeResult tradeIdResult) {
        if (DjHelper.isNullOrEmpty(mSymbolID) || null == tradeIdResult) {
            return;
        }
        // A result for any other symbol is ignored, so a late reply for an earlier selection
        // cannot replace the current trade id.
        if (mSymbolID.equals(tradeIdResult.symbolID1)) {

            mTradeIDResult = tradeIdResult;
        }
    }

    protected boolean refreshWithSymbol(boolean refresh) {
        return queryAndRefresh(refresh, mSymbolID);
    }

    /**
     * The varargs are copied into a Vector for requestTradePrice. When refresh is true the price
     * input is reset, and the loading hint is shown only if a request was actually sent; a null
     * array skips everything and returns false.
     */
    protected final boolean queryAndRefresh(boolean refresh, String... symbols) {
        boolean isRequested = false;
        if (null != symbols) {
            Vector<String> needRequestSymbols = new Vector<>();
            Collections.addAll(needRequestSymbols, symbols);

            isRequested = requestTradePrice(needRequestSymbols);
            if (refresh) {
                resetPriceInput();

                if (isRequested) {
                    updatePriceHint(true);
                }
            }
        }

        return (isRequested);
    }

    /**
     * Request Price before order.
     */
    protected void onRequestPriceClick() {
        // Allows price UI updates again, clears the input, flags that a fresh price should fill
        // the picker, then asks the subclass to update price state as requested and ready.
        mForceNoUpdatePriceUI = false;
        resetPriceInput();
        mIsPriceSelectNeedUpdate = true;
        isTradePriceUpdateWithSetting = false;
        setIsUpdatePrice(true);
        updatePriceState(true, true);
    }

    protected void resetPriceState() {
        // The typed price is cleared only while the update-price flag is set; a price placed by
        // setCurrentPrice has that flag cleared and stays.
        if (getIsUpdatePrice()) {
            resetPriceInput();
        }
        mIsTradePriceDataDirty = false;
        mIsPriceSelectNeedUpdate = false;
        mIsPriceUpdate = false;
        updatePriceHint(false);
    }

    @Override
    public void refresh() {
        super.refresh();
    }

    @Override
    public void refreshAfterSymbolUpdate(String symbolId) {
        super.refreshAfterSymbolUpdate(symbolId);

        refreshTDateRef();

        // Passing false reschedules the cost without marking it dirty, so an estimate that is
        // already fresh is not requested again.
        refreshTradeState(false);

        requestTradeId(mSelectAccount, mSymbolID, mSymbolID2, mExchID);

        if (null != mSymbolInfo) {
            // The quantity limit needs full symbol info, so it is requested only once mSymbolInfo
            // is present.
            requestQtyLimitForSymbol(mSelectAccount, mSymbolInfo, mTT);
        }
    }


    protected void refreshTDateRef() {

        // The trade-date lookup runs only when the app setting enables it and an account is
        // selected.
        if (!AppConfig.mEnableTDateRef) {
            return;
        }
        if (null != mSelectAccount) {
            updateTDate(mSelectAccount, mSelectAccount.getTSID(), mTradeType, mTT);
        }
    }

    /**
     * 設定下單價格
     */
    protected void fillPriceForOrder(PriceType priceType, OrderEntry orderEntry) {
        //receive currentPrice if priceType is None
        if (priceType == null || priceType == PriceType.None) {
            // For a null or None type the typed price text is parsed into the order; for any other
            // type orderEntry.price is left unchanged.
            orderEntry.price = Double.parseDouble(mCurrentPrice);
        }
    }

    @Override
    protected String getRequestTDateID() {
        return mSymbolID;
    }

    protected boolean getCurrentPriceEnable() {
        return mPriceSelectPicker.getActiveMode();
    }

    /**
     * 更新期權參數
     */
    protected void refreshTradeState(boolean isResetCost) {
        // 平倉的情況下, 不需要做以下事情
        if (mOT != AccountType.F_OFFSET) {
            // Nothing is scheduled for F_OFFSET; otherwise any pending task is cancelled before a
            // new one is considered.
            if (isResetCost) {
                isCostDirty = true;
            }
            cancelCost();

            requestCost();
        }
    }

    /**
     * Calls within 300 ms keep replacing the pending task; for example, three quantity taps 100 ms
     * apart leave one task, which runs 300 ms after the last tap.
     */
    protected void requestCost() {
        // 取消現有的Cost Task
        cancelCostTask();

        if (canRequestCost()) {
            mCostTsk = new CostRequestTask();
            mHandler.postDelayed(mCostTsk, 300);
        }
    }



    /**
     * whether can request Cost
     */
    protected boolean canRequestCost() {
        // A cost request needs a dirty cost, an account and symbol data for either layout, then a
        // quantity and formatted order type that are both non-empty. For example, quantity "0", or
        // order type F_OFFSET, returns false.
        if (!isCostDirty
                || mSelectAccount == null
                || ((mSymbolData == null) && (mOptionMSymbolData == null))
                )
            return false;


        String currentQty = mCurrentQty;
        String currentOT = formatOrderType(mOT);

        if (DjHelper.isNullOrEmpty(currentQty) || DjHelper.isNullOrEmpty(currentOT)) {
            return false;
        }

        int qty = Integer.parseInt(currentQty);
        if ((mOT == AccountType.F_OFFSET) || qty == 0) {
            return false;
        }

        return true;
    }

    protected abstract void requestSymbolInfo();

    /**
     * The cancel flag and the Handler removal both stop the task from updating the display, and
     * the progress indicator is hidden because no result will follow.
     */
    protected void cancelCostTask() {
        if (mCostTsk != null) {
            mCostTsk.cancel();
            mHandler.removeCallbacks(mCostTsk);
            mCostTsk = null;
            showTradeInfoProgress(false);
        }
    }


    /**
     * Dispatch Qty change event
     *
     * @param changeType
     */
    protected void dispatchOrderEvent(ChangeType changeType) {

        // Collects the account, the picker text, the symbol, the lot size and the quantity limit
        // so the presenter can apply a step within those rules.
        OrderQtyInfo orderQtyInfo = new OrderQtyInfo();
        orderQtyInfo.tradeAccount = mSelectAccount;
        orderQtyInfo.viewQty = mQtySelectPicker.getCurrentValue();
        orderQtyInfo.symbolID = mSymbolID;
        orderQtyInfo.symbolInfo = mSymbolInfo == null ? null : mSymbolInfo.getDetail();
        orderQtyInfo.tt = mTT;
        orderQtyInfo.lotSize = this.mLotSize;
        orderQtyInfo.qtyLimit = mQtyLimitItem;

        Map<TradeFieldId, Vector<Object>> viewMap = mPresenter.buildViewItemMap(changeType);
        addQtyParam(viewMap, orderQtyInfo);

        onChange(changeType, viewMap);

    }


    protected void updateQtyLimit(QtyItem item) {
        if (null == item) return;

        // A limit is stored only when its product code maps to the current mTT, so a reply for
        // another product type is ignored.
        if (mTT == ProductType.fromCode(item.tt)) {
            mQtyLimitItem = item;
        }
    }

    abstract void onTradePriceUpdate(String symbolID, QuoteFields quoteFields);

    protected abstract String formatOrderType(AccountType orderType);


    protected void dispatchPriceEvent(ChangeType changeType) {
        // Sends the current price text with the upper and lower limits so the presenter can keep a
        // price step inside that range.
        OrderInfo orderInfo = new OrderInfo();
        orderInfo.symbolInfo = mSymbolInfo;
        orderInfo.strPrice = mPriceSelectPicker.getCurrentValue();
        orderInfo.limitPair = new Pair2<>(mUplimit, mDownLimit);

        Map<TradeFieldId, Vector<Object>> viewMap = mPresenter.buildViewItemMap(changeType);
        addPriceParam(viewMap, orderInfo);

        onChange(changeType, viewMap);
    }

    @Override
    protected void attachConfirmView(TradeOrderConfirmViewV2 confirmView) {

    }

    /**
     * 當報價 active symbol info 收到更新 需要更新
     * <li>symbolinfo
     * <li>局部價格區域
     */
    protected void handleSymbolInfoUpdate(String symbolID, TradeSymbolInfo symbolInfo) {


        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, symbolInfo={}, mSymbolData={} ", symbolID, symbolInfo, mSymbolData);


        logger.debug("TRACE_TRADE_ORDER_STATE: handleSymbolInfoUpdate - symbolID={}, mSymbolQuoteID={} ", symbolID, mSymbolQuoteID);
        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID) && mSymbolQuoteID.contentEquals(symbolID)) {
            // The pending id is cleared before the change is applied, so a repeated update for the
            // same id takes the ordinary path.
            mSymbolQuoteID = "";
            SymbolQuery symbolObj = buildSymbolData(symbolInfo);

            changeSymbolData(symbolObj, true);

        } else if (mSymbolData != null) {
            // Leg one and leg two are checked separately, so a single update can refresh both legs
            // if they share a symbol id.
            if (mSymbolData.symbolBaseInfo.getSymbolId().contentEquals(symbolID)) {
                mSymbolInfo = symbolInfo;
                mSymbolID = symbolInfo.getSymbolId();
                mSymbolData.symbolBaseInfo = symbolInfo;
            }
            if (mSymbolData.symbolBaseInfo2 != null) {
                if (mSymbolData.symbolBaseInfo2.getSymbolId().contentEquals(symbolID)) {
                    mSymbolInfo2 = symbolInfo;
                    mSymbolID2 = symbolInfo.getSymbolId();
                    mSymbolData.symbolBaseInfo2 = symbolInfo;
                }
            }


            String lotSize = getLotSizeString(
                    mIsLotSizeUpdate, symbolInfo, mTradeIDResult);
            // A positive lot size is stored and triggers a quantity-limit request, since the limit
            // depends on the lot size.
            if (TradeUtil.isPositiveNumber(lotSize)) {
                mIsLotSizeUpdate = true;
                mLotSize = lotSize;

                requestQtyLimitForSymbol(mSelectAccount, symbolInfo, mTT);
            }

            // A preset price from onTradeParamsChanged sets mForceNoUpdatePriceUI, so the symbol
            // views are redrawn without replacing the price.
            if (!mForceNoUpdatePriceUI) {
                updatePriceState(false, true);
            } else {
                refreshSymbolViews();
            }

        }
    }


    /**
     * Applies the symbol with a forced symbol-info request and a cost reset.
     */
    protected void showConfirmView(SymbolQuery symbolData) {

        changeSymbolData(symbolData, true);

    }

    /**
     * Changes nothing if a quote lookup must run first. When the object differs from the current
     * one, it stores the ids and data, syncs the selection models, requests symbol info and trade
     * id, redraws the views, reschedules the cost and raises CHANGE_PRODUCT. Preset holding values
     * are applied in either case.
     */
    protected void changeSymbolData(SymbolQuery symbolData, boolean forceRequest) {
        if (preChangeSymbolData(symbolData)) {

            // Compares by reference, so passing the same SymbolQuery object again skips the reload
            // but still applies holding values.
            if (mSymbolData != symbolData) {

                setSymbolIds(symbolData.symbolBaseInfo != null ? symbolData.symbolBaseInfo.getSymbolId() : ""
                        , symbolData.symbolBaseInfo2 != null ? symbolData.symbolBaseInfo2.getSymbolId() : "");


                super.setSymbolData(symbolData);


                if (mOptionSymbolData != null) {
                    mOptionSymbolData.setChangeSymbolData(symbolData);
                }

                setTradeBarSymbolSelectControl(symbolData);

                if (AppConfig.mEnableTDateRef && mSelectAccount != null) {
                    updateTDate(
                            mSelectAccount, mSelectAccount.getTSID(),
                            mTradeType, mTT
                    );
                }

                // The exchange id comes from the first leg, which must be present at this point.
                mExchID = mSymbolData.symbolBaseInfo.getExchangeID();

                querySymbolInfoIfNeeded(forceRequest);

                requestTradeId(mSelectAccount, mSymbolID, mSymbolID2, mExchID);

                refreshSymbolViews();

                logger.debug("TRACE_TRADE_ORDER_STATE: changeSymbolData - forceRequest={}, mSymbolData={} ", forceRequest, mSymbolData);
                // forceRequest also decides whether the cost is marked dirty.
                refreshTradeState(forceRequest);

                dispatchEvent(EventType.CHANGE_PRODUCT);

            }

            //Set holding to order price
            if (getHoldingToOrderPrice() != null) {
                if (!getHoldingToOrderPrice().isEmpty()) {
                    setCurrentPrice(getHoldingToOrderPrice());
                } else {
                    onRequestPriceClick();
                    clearHoldingToOrderPrice();
                }
            }

            //Set holding to order qty
            if (getHoldingToOrderQty() != null) {
                // An empty holding quantity resets the picker to its default once and is then
                // cleared.
                if (!getHoldingToOrderQty().isEmpty()) {
                    setCurrentQty(getHoldingToOrderQty());
                } else {
                    resetQtyToDefault();
                    clearHoldingToOrderQty();
                }
            }

        }
    }

    protected void clearSymbolState() {
        clearInputs();

        // The cost text is redrawn only when the symbol data still counts as ready, as decided by
        // isSymbolReady.
        if (isSymbolReady()) {
            showTradeInfoCost();
        }
        mTradeBarSymbolSelectControl.applySingleSymbol((SymbolQuery) null, (OrderSide) null);
        // The quantity limit belongs to the old symbol, so it is dropped along with the symbol
        // selection.
        mQtyLimitItem = null;
    }

    protected abstract void clearInputs();

    /**
     * 清除交易輸入項
     */
    protected void onTradeViewClear(ViewStateItemGroup group) {
        clearSymbolState();
    }

    protected void resetPriceInput() {
        updatePriceHint(false);
        mPriceSelectPicker.setUnitAndValueVisibility(true, false);
    }

    protected void clearQtyInput() {
        setCurrentQty("");
    }

    protected void showTradeInfoCost() {
        // The request is a two-element Vector of the cost info type and true; only a String value
        // that the presenter returns is shown.
        Vector<Object> request = new Vector<>();
        request.add(TradeInfoType.TRADE_INFO_COST);
        request.add(true);
        ViewStateItemGroup viewStateItemGroup = mPresenter.createViewItem(request);

        if (viewStateItemGroup != null && viewStateItemGroup.viewItemMap.containsKey(TradeInfoType.TRADE_INFO_COST)) {
            ViewStateItem finalItem = viewStateItemGroup.viewItemMap.get(TradeInfoType.TRADE_INFO_COST);

            if (finalItem != null && (finalItem.value instanceof String)) {
                mTvTradeInfoValue.setText((String) finalItem.value);
            }
        }

    }

    /**
     * An empty or null argument list checks only the current symbol id.
     */
    protected boolean hasValidSymbols(String... symbols) {
        boolean isAvaliable = false;
        Vector<String> needCheckSymbols = new Vector<>();
        if (null != symbols && symbols.length > 0) {
            Collections.addAll(needCheckSymbols, symbols);
        } else {
            needCheckSymbols.add(mSymbolID);
        }
        isAvaliable = requestSymbols(needCheckSymbols);
        return isAvaliable;
    }

    protected boolean preChangeSymbolData(SymbolQuery symbolData) {
        // When a quote key exists, the symbol query is sent and false is returned. The change then
        // completes later, when handleSymbolInfoUpdate sees the matching id.
        mListID = symbolData.listID;

        logger.debug("TRACE_TRADE_ORDER_STATE: preChangeSymbolData - symbolData={}, mListID={} ", symbolData, mListID);

        Pair2<String, String> quoteObj = getSymbolQuoteKey(symbolData);
        mSymbolQuoteID = quoteObj.first;

        if (!DjHelper.isNullOrEmpty(mSymbolQuoteID)) {
            requestSymbolQuery(mSymbolQuoteID);
            return false;
        }

        return true;

    }

    /**
     * Prefers the detail's quote symbol id, then its trade id; with no detail, or both ids empty,
     * the first value is null. The second value is always null.
     */
    protected Pair2<String, String> getSymbolQuoteKey(SymbolQuery symbolData) {
        String mainQuoteSymbolId = null;
        if (null != symbolData.symbolBaseInfo.getDetail()) {
            if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getQuoteSymbolId())) {
                mainQuoteSymbolId = symbolData.symbolBaseInfo.getDetail().getQuoteSymbolId();
            } else if (!DjHelper.isNullOrEmpty(symbolData.symbolBaseInfo.getDetail().getTradeId())) {
                mainQuoteSymbolId = symbolData.symbolBaseInfo.getDetail().getTradeId();
            }
        }

        String otherQuoteSymbolId = null;

        return new Pair2<>(mainQuoteSymbolId, otherQuoteSymbolId);
    }


    private void querySymbolInfoIfNeeded(boolean forceRequest) {

        logger.debug("querySymbolInfo = " + forceRequest);

        // A forced request always marks the info dirty; otherwise info is requested only while the
        // view is visible and the data is dirty.
        if (forceRequest) {
            markSymbolInfoDirty();
        }

        if ((mIsVisible || forceRequest) && isSymbolInfoDataDirty) {
            requestSymbolInfo();
        }
    }

    protected void markSymbolInfoDirty() {
        isSymbolInfoDataDirty = true;
    }


    /**
     * Builds a SymbolQuery with the current list id; for example, two arguments fill both legs,
     * and no argument leaves both legs unset.
     */
    protected SymbolQuery buildSymbolData(SymbolInfo... symbol) {

        SymbolQuery symbolData = new SymbolQuery();
        symbolData.listID = mListID;

        if (symbol.length > 0)
            symbolData.symbolBaseInfo = symbol[0];
        if (symbol.length > 1)
            symbolData.symbolBaseInfo2 = symbol[1];

        return symbolData;
    }

    /**
     * 更新界面資訊
     */
    protected void updateCondDisplay() {
        // The text is cleared first, so a condition with no match in mCondList shows blank.
        mTvCond.setText("");

        if (mCond != null) {
            for (ViewStateItem item : mCondList) {
                if (item.value.equals(mCond)) {
                    mTvCond.setText(item.dispValue);
                    break;
                }
            }
        }
    }

    protected void setOrderType(AccountType newType) {

        // Setting the current type again returns early, with no cost refresh and no presenter
        // notice.
        if (mOT == newType) return;

        mOT = newType;

        for (int i = 0; i < mRgOT.getChildCount(); i++) {
            DJOrderRadioButton otBtn = (DJOrderRadioButton) mRgOT.getChildAt(i);

            // Buttons are matched by identity between their tag and the type, and only the first
            // match is checked.
            if (mOT == otBtn.getTag()) {
                otBtn.setChecked(true);
                break;
            }
        }
        // Order type affects canRequestCost (F_OFFSET is never costed), so the cost is marked
        // dirty and rescheduled before the presenter is notified.
        refreshTradeState(true);

        Map<TradeFieldId, Vector<Object>> viewMap = mPresenter.buildViewItemMap(ChangeType.OT_CHANGE);
        addInfoParams(viewMap, true, TradeInfoType.TRADE_INFO_COST);
        onChange(ChangeType.OT_CHANGE, viewMap);
    }

    @Override
    protected void onClearButtonClicked() {
        // The subclass inputs are cleared before the parent handles the clear.
        clearInputs();
        super.onClearButtonClicked();
    }

    protected boolean isSymbolReady() {
        if (mSymbolData == null) {
            return false;
        }

        boolean isSymbolReady = false;
        // Option needs a full first leg and OptionM needs both legs full; any other trade type is
        // never ready.
        switch (mTradeType) {
            case Option:
                isSymbolReady = isValidSymbolInfo(mSymbolData.symbolBaseInfo);
                break;
            case OptionM:
                isSymbolReady = isValidSymbolInfo(mSymbolData.symbolBaseInfo) && isValidSymbolInfo(mSymbolData.symbolBaseInfo2);
                break;
            default:
                break;
        }
        return isSymbolReady;
    }

    protected boolean isValidSymbolInfo(SymbolInfo symbolInfo) {
        // A SimpleSymbolInfo is treated as a placeholder, not as loaded detail, so it does not
        // count as valid.
        return symbolInfo != null && !(symbolInfo instanceof SimpleSymbolInfo);
    }

    protected abstract void setTradeBarSymbolSelectControl(SymbolQuery data);

    protected abstract void refreshSymbolViews();


    @Override
    protected boolean isVisibleMatchMode() {
        return mIsFivePriceTableShow;
    }

    @Override
    public void onTradeOrderReady() {
        // Prices are refreshed only while the five-price table is shown.
        if (isVisibleMatchMode()) {
            if (null != mTradeFivePriceKeyboard)
                mTradeFivePriceKeyboard.refreshPrices();
        }
    }

    @Override
    protected FlashPlaceWidget getFivePriceKeyboard() {
        return mTradeFivePriceKeyboard;
    }

    @Override
    protected boolean handleFivePriceWidget(FivePriceWidget widget) {

        // True only for the keyboard instance this view owns, so events from other widgets are not
        // handled here.
        return (widget != null && widget == mTradeFivePriceKeyboard);
    }

    abstract boolean isCostRequestEnabled();

    /**
     * 決定是否要async call calculate cost
     */
    public class CostRequestTask implements Runnable {

        private boolean isCancel = false;

        public void cancel() {
            isCancel = true;
        }

        @Override
        public void run() {
            if (!isCancel) {
                refreshCostDisplay();
            }
        }

        private void refreshCostDisplay() {

            // When cost requests are enabled, the presenter's cost text is shown along with the
            // progress indicator; when disabled, only the progress is hidden.
            boolean isCostRequestEnabled = isCostRequestEnabled();

            if (isCostRequestEnabled) {
                showTradeInfoCost();
            }

            if (isCostRequestEnabled) {
                showTradeInfoProgress(true);
            } else {
                showTradeInfoProgress(false);
            }
        }
    }

    protected void unregisterKeyboardReceivers() {
    }


    @Override
    public boolean onBackPressedInConfirm() {
        // An open select box takes the back press and is dismissed; otherwise the parent handles
        // it.
        if (null != mSelectBoxHandler) {

            dismissSelectBox();
            return true;
        }
        return super.onBackPressedInConfirm();
    }

    protected void dismissSelectBox() {
        if (null != mSelectBoxHandler) {
            mSelectBoxHandler.release();
            mSelectBoxHandler = null;
        }
    }


    @Override
    public void onTradeParamsChanged(TradeAccount tradeAccount, TradeParams openTradePageSetting) {
        // Presets a new order from the given params: it clears the old state, builds the selection
        // model for the trade type, stores price and quantity as holding values, sets the side,
        // then applies the symbol, condition and order type.
        super.onTradeParamsChanged(tradeAccount, openTradePageSetting);

        // The symbol data in the params is read without a null check, and OptionM also reads its
        // second leg.
        logger.debug("TRACE_TRADE_ORDER_STATE: onHoldingToOrder - start >>\n openTradePagePotion.mSymbolData.symbolBaseInfo={}, openTradePagePotion.mSymbolData.symbolBaseInfo2={} ", openTradePageSetting.mSymbolData.symbolBaseInfo, openTradePageSetting.mSymbolData.symbolBaseInfo2);

        // Old holding values are cleared first so that changeSymbolData does not apply leftovers
        // from an earlier preset.
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderCond();

        //Clear symbol state
        clearSymbolState();

        if (mTradeType == com.garnebex.djcore.data.trade.ProductType.OptionM) {

            mOptionMSymbolData = new SymbolSelection();

            mOptionMSymbolData.mFirstBS = openTradePageSetting.mBS1;
            mOptionMSymbolData.mSecondBS = openTradePageSetting.mBS2;
            mOptionMSymbolData.mFirstSymbolID = openTradePageSetting.mSymbolData.symbolBaseInfo.getSymbolId();
            mOptionMSymbolData.mSecondSymbolID = openTradePageSetting.mSymbolData.symbolBaseInfo2.getSymbolId();

        } else {
            mOptionSymbolData = new SymbolSelectionData();

            mOptionSymbolData.setBSType(openTradePageSetting.mBS);
            mOptionSymbolData.setChangeSymbolData(openTradePageSetting.mSymbolData);
        }

        //Apply new setting
        setTradeBarSymbolSelectControl(openTradePageSetting.mSymbolData);

        //Set price and type
        resetPriceInput();

        // A numeric price becomes the holding price and blocks price-UI updates from symbol info.
        // Anything else stores an empty string, which makes changeSymbolData request a live price.
        if (TradeUtil.isNumeric(openTradePageSetting.mPrice)) {

            mForceNoUpdatePriceUI = true;

            setIsUpdatePrice(false);
            setHoldingToOrderPrice(openTradePageSetting.mPrice);
        } else {
            setHoldingToOrderPrice("");
        }

        //Clear picker and set holding qty
        clearQtyInput();
        // An empty quantity is stored as an empty string, which makes changeSymbolData reset the
        // quantity to its default.
        if (!DjHelper.isNullOrEmpty(openTradePageSetting.mQty)) {
            setHoldingToOrderQty(openTradePageSetting.mQty);
        } else {
            setHoldingToOrderQty("");
        }

        //Apply OrderSide
        if (isBuyOrSellAction(openTradePageSetting.mBS)) {
            setBSType(openTradePageSetting.mBS);
        }

        // The symbol must be applied after the holding values are stored, since changeSymbolData
        // consumes them.
        showConfirmView(openTradePageSetting.mSymbolData);

        // The condition is set before setOrderType and again after it, and the second pass also
        // stores it as the holding condition.
        if (TimeInForce.isPresent(openTradePageSetting.mCond)) {
            mCond = openTradePageSetting.mCond;
            updateCondDisplay();
        }

        // setOrderType returns early when the type is unchanged, so the cost refresh and the
        // OT_CHANGE notice happen only for a new type.
        if (AccountType.isPresent(openTradePageSetting.mOT)) {

            setOrderType(openTradePageSetting.mOT);
        }

        //Apply condition setting if exist
        if (TimeInForce.isPresent(openTradePageSetting.mCond)) {
            setHoldingToOrderCond(openTradePageSetting.mCond);
            mCond = openTradePageSetting.mCond;
            updateCondDisplay();
        }

        logger.debug("TRACE_TRADE_ORDER_STATE: onHoldingToOrder - >> openTradePagePotion.mOT={}, openTradePagePotion.mCond={}, openTradePagePotion.mPrice={}, openTradePagePotion.mQty={} , openTradePagePotion.mBS={}, openTradePagePotion.mBS1={}, openTradePagePotion.mBS2={}, openTradePagePotion.mSymbolData.listID={}", openTradePageSetting.mOT, openTradePageSetting.mCond, openTradePageSetting.mPrice, openTradePageSetting.mQty, openTradePageSetting.mBS, openTradePageSetting.mBS1, openTradePageSetting.mBS2, openTradePageSetting.mSymbolData.listID);

        // Account UI refresh
        refreshViewStateByAccount();


    }
}
