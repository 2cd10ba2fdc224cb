/*
 * Provides the shared state and order flow behind a trade-order entry screen: the selected
 * account, symbol IDs, side, quantity, price, and the trade IDs and T-date resolved for them. A
 * tap on Buy or Sell runs through submitBuySell and handleBuySellClicked, which check
 * tradeability, T-date, trade IDs, quantity and price, build the order through subclass hooks, and
 * then either show the confirmation view or pass the order to the presenter's certifyOrder. Data
 * requests go to the presenter's handleAction as positional Vector parameters, and T-date answers
 * come back through handleMessage and onTradeRequestData. Field refreshes arrive as maps keyed by
 * TradeFieldId, which updateViewItems routes to abstract per-field renderers. Visibility, account
 * and event-bus callbacks drive re-requests, keyboard receiver registration and outer scroll view
 * wiring, so registerReceivers, setPresenter and setBottomButtons must run before the view is
 * used.
 */
package com.garnebex.djmodetrade2.view;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djcore.base.callbacks.ExitCallbacks;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.SymbolInfo;
import com.garnebex.djcore.data.model.SymbolType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoreview.trade.ViewAttachListener;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djcoreview.widget.controls.AutoSuggestionEditTextController;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FivePriceWidget;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.numerickeyboard.KeyboardStyle;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.scrollview.ControllableScrollView;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djcoretrade.base.TradeScreenHost;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoretrade.data.cert.CertCenter;
import com.garnebex.djcoretrade.data.cert.CertFlowContext;
import com.garnebex.djcoretrade.data.cert.ICertFlowCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationCallback;
import com.garnebex.djcoretrade.data.cert.ICertOperationResult;
import com.garnebex.djcoretrade.data.cert.ICertProvider;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.data.order.PriceType;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoretrade.data.setting.QuoteField;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.price.QuoteFields;
import com.garnebex.djcoretrade.dataagent.symbolInfo.TradeSymbolInfo;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.defaults.SymbolTradeHelper;
import com.garnebex.djcoretrade.defaults.TradeFieldId;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.DataProvider;
import com.garnebex.djcoretrade.response.PairLotSizeResult;
import com.garnebex.djcoretrade.response.QtyItem;
import com.garnebex.djcoretrade.tradequery.QueryResult;
import com.garnebex.djcoretrade.tradeapi.OrderType;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.tradeapi.TradeOrderFactory;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.OrderAction;
import com.garnebex.djmodetrade2.TradeHelper;
import com.garnebex.djmodetrade2.TradeInfoType;
import com.garnebex.djmodetrade2.TradeRequestType;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.ChangeType;
import com.garnebex.djmodetrade2.presenter.OrderParams;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.presenter.info.OrderQtyInfo;
import com.garnebex.djmodetrade2.presenter.info.TradeLimitInfo;
import com.garnebex.djmodetrade2.view.model.OrderEntry;
import com.garnebex.djmodetrade2.view.model.ExtraInfo;
import com.garnebex.djmodetrade2.view.model.ViewResult;
import com.garnebex.djmodetrade2.view.model.ViewStateItem;
import com.garnebex.djmodetrade2.view.model.ViewStateItemGroup;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkt.field.values.Omits;

/**
 * Abstract base view for the trade-order screen (version 2).
 * <p>
 * This class extends {@link AbsBaseTradeOrderViewV2} and implements several listener interfaces
 * to coordinate UI interactions, presenter callbacks, and keyboard events.
 * <p>
 * Responsibilities include:
 * <ul>
 *   <li>Manage order entry UI state (BS, quantity, price, product/order/condition types)</li>
 *   <li>Dispatch events to the presenter and update view items</li>
 *   <li>Handle UI button interactions (clear, buy, sell)</li>
 *   <li>Coordinate with the five-price keyboard, confirmation view, and number pickers</li>
 *   <li>Manage trade-related data flows (TDate, trade ID, quantity/price updates, costs, margin info)</li>
 * </ul>
 * This class focuses on view behavior; concrete implementations must implement the specific
 * abstract methods for order-type behaviors and rendering.
 */
public abstract class AbsTradeOrderViewV2 extends AbsBaseTradeOrderViewV2 implements Handler.Callback, EventBus.EventListener, ExitCallbacks.ExitListener, ICertFlowCallback,
        NewOrderHandler.ResultListener, OrderParams, TradeOrderConfirmViewV2.ConfirmViewActionListener {

    protected static final Logger logger = LoggerFactory.getLogger(AbsTradeOrderViewV2.class);

    /**
     * Whether the confirmation view is enabled.
     */
    protected boolean mIsConfirmViewEnable = DEFAULT_CONFIRM_VIEW_ENABLE;

    /**
     * Whether the confirmation view is currently visible.
     */
    protected boolean mIsConfirmViewVisible = false;

    /**
     * Confirmation view instance shown before sending an order.
     */
    public TradeOrderConfirmViewV2 mConfirmView;

    /**
     * Flag indicating that the price picker is in the editing state.
     */
    protected boolean mIsPricePickerEdit = false;

    /**
     * Flag indicating that the quantity picker is in the editing state.
     */
    protected boolean mIsQtyPickerEdit = false;

    /**
     * Whether this view is currently visible.
     */
    protected boolean mIsVisible;

    /**
     * Primary symbol data for trading.
     */
    protected SymbolQuery mSymbolData;

    /**
     * Symbol identifier strings used by data providers/controllers.
     */
    protected String mSymbolID = "";
    /**
     * Second symbol ID, sent next to mSymbolID by requestTradeId; setSymbolIds overwrites it only
     * when it is given a non-null value, and clearSymbolData sets it to null.
     */
    protected String mSymbolID2 = "";

    /**
     * Currently selected quantity string.
     */
    protected String mCurrentQty = INIT_QTY;

    /**
     * Currently selected price string.
     */
    protected String mCurrentPrice = INIT_PRICE;

    /**
     * Trade ID resolution result (paired lot size info) if available.
     */
    protected PairLotSizeResult mTradeIDResult = null;

    /**
     * Cached holding-to-order bridge values for cross-view navigation.
     */
    private OrderSide mHoldingToOrderBS = null;
    /**
     * These holding-to-order values are read and written only through the paired set, get and
     * clear methods further down, and they stay null until a subclass sets them.
     */
    private String mHoldingToOrderQty = null;
    private String mHoldingToOrderPrice = null;
    private com.garnebex.djcoretrade.data.order.AccountType mHoldingToOrderOT = null;
    private TimeInForce mHoldingToOrderCond = null;

    /**
     * Global view state (NORMAL/DISABLE) used by bottom buttons.
     */
    public ViewState mViewState = ViewState.NORMAL;

    /**
     * Exchange ID passed with trade ID requests. Uses "omit" constant if unknown.
     */
    protected int mExchID = Omits.OmitInt;

    /**
     * Whether the T-date needs checking.
     */
    private boolean mNeedCheckTDate = AppConfig.DEFAULT_CHECK_TDATE;

    /**
     * Tracks whether trade IDs have been set to avoid repeatedly overwriting them.
     */
    protected boolean mIsTradeIDUpdate = false;

    /**
     * Whether price field is allowed to be updated when quotes arrive.
     */
    private boolean mIsUpdatePrice = true;

    /**
     * Transient flags representing send-order lifecycle and connectivity.
     */
    protected boolean mIsSendOrderNew = false;
    /**
     * Set to true by onConnectionStatusChanged for any status other than the two
     * Connected_Continued states, and copied to the confirmation view there.
     */
    protected boolean mIsDisconnect = false;
    /**
     * Last value applied by setScrollViewScrollable; it is applied to the outer scroll view again
     * each time the view becomes visible.
     */
    protected boolean mIsScrollable = true;
    /**
     * Toggled by the five-price show-table and hide-table events, but only after
     * handleFivePriceWidget has accepted the widget.
     */
    protected boolean mIsFivePriceTableShow = false;

    /**
     * Scroll view readiness flags (external scroll view discovery & keyboard offsets).
     */
    protected boolean mIsOutScrollViewReady = false;
    /**
     * Becomes true once notifyFivePriceScrollReady has handed the outer scroll view to the
     * keyboard widget, so that hand-off happens at most once until onDetach resets both scroll
     * flags.
     */
    protected boolean mIsFivePriceSetScrollView = false;

    /**
     * Tracks account initialization completion.
     */
    protected boolean mIsAccountInitReady = false;

    /**
     * Message.what value that handleMessage recognises; the message obj must be a ViewResult to
     * reach onTradeRequestData.
     */
    public static final int ON_EVENT_MESSAGE = 100;

    /** Default trade/order/condition types. */
    public ProductType mDefaultTT;
    protected com.garnebex.djcoretrade.data.order.AccountType mDefaultOT;
    protected TimeInForce mDefaultCond;

    /** Selected order field values used for building orders and queries. */
    protected com.garnebex.djcoretrade.data.order.AccountType mOT;        // Order Type
    protected ProductType mTT;            // Trade Type
    /**
     * Changed through setBSType. refreshAccountChange adds a side parameter to the account-change
     * map only while this is null and the account is not yet initialised.
     */
    protected OrderSide mBSType;            // BS Type
    /**
     * Lot size kept as a string. getLotSize parses it only when it is a positive number, and
     * getDefaultLotSize replaces it only with a positive value.
     */
    protected String mLotSize;
    protected TimeInForce mCond;

    /** Resolved symbol metadata and trade ids. */
    protected TradeSymbolInfo mSymbolInfo;
    /**
     * Second leg's symbol info. It is the fallback source for trade ID #2 and one of the three
     * sources that isTradeIdReady accepts.
     */
    protected TradeSymbolInfo mSymbolInfo2;
    protected PriceType mPriceType;
    /**
     * Account type that onVisibilityChanged passes to getAccountByType to look up the host's
     * account when the view is shown.
     */
    protected AccountType mAccountType;
    protected TradeAccount mSelectAccount;
    /**
     * Holding data buffered while the view was hidden; onVisibilityChanged replays it through
     * onTradeParamsChanged on the next show and then sets both fields to null, so it is applied
     * once.
     */
    protected TradeAccount mBufferHoldingToOrderAccount;
    protected TradeParams mBufferHoldingToOrderData;

    protected QuoteFields mTradePriceItem;
    protected QuoteFields mTradePriceItem2;

    /** T-date reference item. */
    protected TradeOrder mTDate;

    /** Upper/lower of price limit. */
    protected String mUplimit;
    protected String mDownLimit;
    protected String mUplimit2;
    protected String mDownLimit2;

    /** data for order. */
    protected com.garnebex.djcoretrade.data.order2.OrderEntry mOrderObj;
    /**
     * Token that certifyOrder returned for the last order that started sending. onResult3 ignores
     * every result while this is empty and compares fallback results against it.
     */
    protected String mOrderToken;

    /** Initial and reset values for price, quantity and cost fields. */
    public static final String RESET_CALCSTOCK_VALUE = "-";
    public static final String INIT_PRICE = "";
    public static final String INIT_QTY = "";    // default quantity is empty
    public static final String DEFAULT_PRICE = "";

    /** Quantity limit item for current symbol/account. */
    protected QtyItem mQtyLimitItem;

    /** Delay used before requesting costs for UX debouncing. */
    protected static final long DELAY_REQUEST_COST_TIMMER = 300;

    /** Default switch for confirmation view. */
    protected static final boolean DEFAULT_CONFIRM_VIEW_ENABLE = true;

    /** Number picker event handler showing hints. */
    protected NumberPickerHandler mXNumberPickerEventHandler;

    /** Touch listener for the outer scroll view. */
    protected View.OnTouchListener mScrollViewOnTouchListener;

    /** Lists of supported trade options for dynamic rendering. */
    protected List<ProductType> mSupportTTList = new ArrayList<>();
    protected List<DJToolbarRadioButton> mSupportTTBtnList = new ArrayList<DJToolbarRadioButton>();
    protected List<com.garnebex.djcoretrade.data.order.AccountType> mSupportOTList = new ArrayList<>();
    protected List<DJToolbarRadioButton> mSupportOTBtnList = new ArrayList<DJToolbarRadioButton>();
    protected List<TimeInForce> mSupportCondList = new ArrayList<>();
    protected List<DJToolbarRadioButton> mSupportCondBtnList = new ArrayList<DJToolbarRadioButton>();

    /**
     * Constructs a trade order view (V2) and initializes base inflate.
     */
    public AbsTradeOrderViewV2(Context context, AttributeSet attr) {
        // initView runs inside this constructor, so a subclass override of initView or
        // getBackgroundColor executes before the subclass's own field initialisers have run.
        super(context, attr);
        initView();
    }

    /**
     * Hook for refreshing the entire view. Default updates symbol info only.
     */
    protected void refresh() {
        // Only re-requests trade IDs, and updateSymbolInfo does nothing while mIsVisible is false.
        updateSymbolInfo(false);
    }

    /**
     * Hook for responding to account/symbol updates. Default identical to {@link #refresh()}.
     */
    protected void refreshAfterSymbolUpdate(String tsid) {
        // Called by onConnectionStatusChanged for user IDs other than TradeSystem.XQ, with the
        // user ID passed as the TSID.
        updateSymbolInfo(false);
    }

    /**
     * Inflates the base layout and sets background if provided.
     */
    protected void initView() {
        // Inflates into this view itself, so the base layout's children become children of this
        // view.
        mInflater.inflate(AppResIds.LayoutRes.layout_trade_order_subview_base, this);

        // A zero colour means no override; a subclass returns a non-zero colour from
        // getBackgroundColor to replace the layout's own background.
        int bgColor = getBackgroundColor();
        if (bgColor != 0) {
            setBackgroundColor(bgColor);
        }
    }

    /**
     * Initializes settings, dispatches INIT and registers receivers.
     */
    public void registerReceivers() {

        // Subclass settings are initialised first, so the INIT event builds its reset view state
        // against them.
        initTradeOrderSettings();

        dispatchEvent(EventType.INIT);

        // The five-price keyboard receiver name stays registered for the whole attached lifetime;
        // onDetach unregisters the same name and removes the exit listener.
        EventBus.register("TradeFivePriceKeyboardV2Receiver", this);
        ExitCallbacks.addListener(this);
    }

    /**
     * Sets the bottom action buttons (Clear/Buy/Sell) and wires click behavior.
     */
    @Override
    public boolean setBottomButtons(final TextView[] btns) {
        // The buttons go to the base class first; clearModeChange then applies the presenter's
        // area-item state to mBottomButtons.
        super.setBottomButtons(btns);

        this.clearModeChange(ClearMode.DEFAULT);
        for (TextView btn : btns) {
            if (btn != null) {
                btn.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Taps are routed by the OrderAction stored in the button's tag, which
                        // setButtonState writes, so the same button can act as Buy or Sell
                        // depending on its current tag. Enum constants compare correctly by
                        // identity, and a button whose tag matches no case ignores the tap.
                        if (v.getTag() == OrderAction.CLEAR) {
                            onClearButtonClicked();
                        } else if (v.getTag() == OrderAction.BUY) {
                            onBuyButtonClicked();
                        } else if (v.getTag() == OrderAction.SELL) {
                            onSellButtonClicked();
                        }
                    }
                });
            }
        }

        return true;
    }

    /**
     * Re-applies the state of the bottom order buttons (Clear/Buy/Sell) in the given clear mode:
     * when the buttons are set, when symbol info arrives and after an order is sent.
     */
    protected void clearModeChange(ClearMode clearMode) {
        // The INIT event is paired with the given mode as the event object. Passing a null group
        // makes updateOrderButtonGroup fetch the presenter's area item itself.
        updateOrderButtonGroup(new Pair2<EventType, ClearMode>(EventType.INIT, clearMode), null);
    }

    /**
     * Applies a group of button states to the bottom buttons. The event object is either a Pair2
     * of EventType and ClearMode or a ChangeType, and only group keys that are OrderAction values
     * are applied, each through setButtonState.
     */
    protected void updateOrderButtonGroup(Object obj, ViewStateItemGroup group) {

        // Nothing happens without an event object or before setBottomButtons has supplied the
        // buttons.
        if ((obj == null) || (mBottomButtons == null)) {
            return;
        }

        if (obj instanceof Pair2) {
            Pair2 data = (Pair2) obj;
            EventType eventType = (EventType) data.first;
            ClearMode clearMode = (ClearMode) data.second;
            switch (clearMode) {
                case DEFAULT:
                    break;
                case KEEP:
                    break;
                case CLEAR:
                    break;
                case DISABLE:
                    break;
            }
        } else if (obj instanceof ChangeType) {
            ChangeType changeType = (ChangeType) obj;
        }

        // A null group means the caller wants the current area item from the presenter.
        if (group == null) {

            group = mPresenter.createAreaItem(null);
        }

        logger.debug("updateOrderButtonGroupWithOrderViewStateItemGroup, event={}, itemGroup={}, isChanged={}", obj, group, true);
        // Keys that are not OrderAction values, such as other field IDs in the group, are skipped.
        for (Object key : group.viewItemMap.keySet()) {

            if (key instanceof OrderAction) {

                ViewStateItem viewItem = group.viewItemMap.get(key);
                setButtonState((OrderAction) key, viewItem);
            }
        }
    }

    /**
     * Handles the Clear button click; resets keyboard and dispatches ON_CLEAR.
     */
    protected void onClearButtonClicked() {
        logger.debug("onClick, onClearButtonClicked");
        // The keyboard is closed before ON_CLEAR is dispatched, and dispatchEvent then applies the
        // reset state for all four clear modes.
        TradeKeyboardController.closeKeyboard();
        dispatchEvent(EventType.ON_CLEAR);
    }

    /**
     * Handles the Buy button click; closes keyboard and submits a BUY order with confirm.
     */
    protected void onBuyButtonClicked() {
        logger.debug("onClick, onBuyButtonClicked");
        // Passing false for isForce means the tradeability, T-date and trade-ID checks all run
        // before the quantity and price checks.
        TradeKeyboardController.closeKeyboard();
        // 下單流程
        submitBuySell(false, OrderSide.B);
    }

    /**
     * Handles the Sell button click; closes keyboard and submits a SELL order with confirm.
     */
    protected void onSellButtonClicked() {
        logger.debug("onClick, onSellButtonClicked");
        TradeKeyboardController.closeKeyboard();
        // 下單流程
        submitBuySell(false, OrderSide.S);
    }

    /**
     * Submits a Buy/Sell flow.
     * <p>
     * This is the user trigger point. It performs checks (trade readiness, T-date requirement,
     * trade ID readiness), then converges to {@link #handleBuySellClicked(OrderSide)}.
     *
     * @param isForce whether to skip the checks and go straight to the order handling
     * @param bs      Buy/Sell type
     */
    public void submitBuySell(boolean isForce, final OrderSide bs) {

        // A forced submit goes straight to the quantity and price checks and skips every check
        // below.
        if (isForce) {
            handleBuySellClicked(bs);
        } else {
            // For a Stock trade type with STK_ODD, and for EmgStock, isSymbolTradeAllowed reads
            // symbolData.symbolBaseInfo, so mSymbolData must be set before those can be submitted.
            // A refusal shows the order-info error and stops.
            if (isSymbolTradeAllowed(mTradeType, mTT, mTradeIDResult, mSymbolData) == false) {

                MessageBox.MessageBoxFactory.showMessage(getContext(), getContext().getResources().getString(AppResIds.StringIds.err_msg_trade_order_info), true);
                return;
            } else if (mTDate == null) {
                // With no T-date yet, a fetch is attempted for the selected account. Whether
                // mTDate is filled in time depends on AppConfig.mEnableTDateRef: the factory path
                // in updateTDate sets it at once, while the request path sets it later in
                // handleTDateResult.
                TradeAccount tradeAccount = mSelectAccount;
                if (tradeAccount != null) {
                    updateTDate(tradeAccount, tradeAccount.getTSID(), mTradeType, mTT);
                }
            }

            // TDate 無資料
            if (isTDateRequired()) {

                logger.debug("TRACE_TDATE_REF_UPDATE, handleBuySellClicked, mTDate={}", mTDate);
                // When the host requires a T-date and none has been found, the order stops here
                // with the T-date error box.
                if (mTDate == null) {
                    MessageBox.MessageBoxFactory.showMessage(getContext(), getContext().getResources().getString(AppResIds.StringIds.err_msg_trade_order_tdate), true);
                    return;
                }
            }

            // TradeIds 不齊全
            if (isTradeIdReady(mTradeIDResult, mSymbolInfo, mSymbolInfo2) == false) {

                // Missing trade IDs do not block the order outright: IDYES continues to
                // handleBuySellClicked, and any other answer drops the order.
                MessageBox.MessageBoxFactory.create(getContext(), true)
                        .setTitle(getContext().getString(AppResIds.StringIds.app_name))
                        .setType(MessageBox.MessageType.MB_YESNO)
                        .setMessage(getContext().getResources().getString(AppResIds.StringIds.err_msg_trade_order_trade_id), Gravity.CENTER)
                        .setButtonText(MessageBox.ButtonType.OK, AppResIds.StringIds.messageBoxConfirm)
                        .setButtonText(MessageBox.ButtonType.CANCEL, AppResIds.StringIds.messageBoxCancel)
                        .buildAndShow()
                        .setResultCallback(new MessageBox.ResultCallback() {
                            @Override
                            public void onResult(MessageBox.DialogResult result, Object obj) {
                                if (result == MessageBox.DialogResult.IDYES) {
                                    handleBuySellClicked(bs);
                                }
                            }
                        });
            } else {

                handleBuySellClicked(bs);
            }
        }
    }

    /**
     * Internal handler after validation; builds the order, runs price checks, and either
     * shows confirm view or queries order directly depending on {@link #mIsConfirmViewEnable}.
     *
     * @param bs     Buy/Sell
     */
    private void handleBuySellClicked(final OrderSide bs) {

        // A null result from the presenter ends the flow with no message.
        QtyCheckResult qtyResult = this.checkQty(false);
        if (qtyResult == null) {
            return;
        }

        if (qtyResult.result == QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID) {

            logger.debug("handleBuySellClicked, mSymbolInfo={}, mTradeType={}, mTDate={}", mSymbolInfo, mTradeType, mTDate);
            // Without a trade type nothing is sent, even though the quantity check passed.
            if (mTradeType == null) {
                return;
            }

            if (isTDateRequired() == true && isTDateRequired() == true) {

                if (mTDate != null && mTDate.getOrderType() == OrderType.PreOrder) {
                }
            }

            // checkPrice is a subclass hook, and its outcome decides whether the order is built at
            // once, built after the user confirms, or refused with a message.
            QtyCheckResult priceResult = this.checkPrice(false);
            if (priceResult == null) {
                return;
            }

            logger.debug("handleBuySellClicked, priceResult.result={}, priceResult.msg={}", priceResult.result, priceResult.msg);

            if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_VALID) {

                // buildOrderEntry may return null, and then nothing is shown or sent. The built
                // order stays in mOrderObj, where onSendClick and sendOrder pick it up.
                mOrderObj = this.buildOrderEntry(bs);

                if (mOrderObj != null) {
                    if (mIsConfirmViewEnable) {
                        showConfirmView(bs);
                    } else {
                        // 沒有確認頁直接送單
                        queryNewOrder(mOrderObj);
                    }
                }
            } else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID_CONTINUE) {

                // For RESULT_PRICE_INVALID_CONTINUE the user is asked first. On IDYES the order is
                // built inside the callback from the field values at that moment, then shown for
                // confirmation or sent directly, as in the valid case.
                final OrderSide tmpAT = bs;
                MessageBox.MessageBoxFactory.create(getContext(), false)
                        .setType(MessageBox.MessageType.MB_YESNO)
                        .setMessage(priceResult.msg, Gravity.CENTER)
                        .setButtonText(MessageBox.ButtonType.OK, AppResIds.StringIds.messageBoxConfirm)
                        .setButtonText(MessageBox.ButtonType.CANCEL, AppResIds.StringIds.messageBoxCancel)
                        .buildAndShow()
                        .setResultCallback(new MessageBox.ResultCallback() {
                            @Override
                            public void onResult(MessageBox.DialogResult result, Object obj) {
                                if (result == MessageBox.DialogResult.IDYES) {
                                    mOrderObj = buildOrderEntry(tmpAT);

                                    if (mOrderObj != null) {
                                        if (mIsConfirmViewEnable) {
                                            showConfirmView(tmpAT);
                                        } else {
                                            // 沒有確認頁直接送單
                                            queryNewOrder(mOrderObj);
                                        }
                                    }
                                }
                            }
                        });
            } else if (priceResult.result == QtyCheckResult.QtyCheckStatus.RESULT_PRICE_INVALID) {

                MessageBox.MessageBoxFactory.showMessage(getContext(), priceResult.msg, false);
            }
        } else {
            // Quantity errors show the presenter's message and stop before the price check runs.
            MessageBox.MessageBoxFactory.showMessage(getContext(), qtyResult.msg, false);
        }
    }

    /**
     * Validates quantity against limits unless skipped.
     */
    protected QtyCheckResult checkQty(boolean isSkip) {

        // The limit info carries the account, trade type, symbol info, lot size, TT and current
        // quantity for the presenter to judge. Passing true skips the presenter and reports a
        // valid quantity.
        if (isSkip == false) {

            TradeLimitInfo limitInfo = new TradeLimitInfo();
            limitInfo.tradeAccount = mSelectAccount;
            limitInfo.tradeType = mTradeType;
            limitInfo.symbolInfo = mSymbolInfo;
            limitInfo.strLotSize = mLotSize;
            limitInfo.tt = mTT;
            limitInfo.strQty = mCurrentQty;

            return mPresenter.checkOrderQty(limitInfo);
        } else {

            QtyCheckResult result = new QtyCheckResult();
            result.result = QtyCheckResult.QtyCheckStatus.RESULT_QTY_VALID;
            return result;
        }
    }

    /**
     * Attaches the confirmation view to the screen.
     */
    protected abstract void attachConfirmView(TradeOrderConfirmViewV2 view);

    /**
     * Shows the confirmation view with a summarized order.
     */
    protected void showConfirmView(OrderSide bs) {

        // The keyboard is closed so it does not remain open over the confirmation view.
        if (TradeKeyboardController.isKeyboardOpen()) {
            TradeKeyboardController.closeKeyboard();
        }

        // onBackPressedInConfirm and hideConfirmView both depend on this flag.
        mIsConfirmViewVisible = true;
        // The confirmation view is created once and reused, and this view becomes its listener for
        // cancel, confirm, send and query actions.
        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmViewV2(this.getContext());
            mConfirmView.setOnConfirmViewActionListener(this);
        }

        // The confirmation content is filled and attached only when an account is selected and the
        // symbol ID is not empty.
        if (mSelectAccount != null && !DjHelper.isNullOrEmpty(mSymbolID)) {

            OrderEntry uiOrderEntry = this.buildConfirmEntry(bs);
            mConfirmView.setAccount(mSelectAccount);
            mConfirmView.setTradeType(mTradeType);
            mConfirmView.setOrderConfirmData(uiOrderEntry);
            mConfirmView.setConfirmSymbolStyle(TradeOrderConfirmViewV2.SymbolStyle.SINGLE);

            // The T-date is passed only when the host requires one, so a cached mTDate is not
            // shown for orders that do not need it.
            if (isTDateRequired()) {
                mConfirmView.setTDate(mTDate);
            } else {

                mConfirmView.setTDate(null);
            }
            mConfirmView.setIsNeedTDate(isTDateRequired());

            // The subclass attaches the view first and prepareView runs next; then the full-screen
            // host, if any, receives it.
            this.attachConfirmView(mConfirmView);

            mConfirmView.prepareView();

            // The receiver under TRADE_OPEN_FULLSCREEN acts as the host, and the step runs only
            // when exactly one is registered. The same receiver is cast to ViewAttachListener here
            // and to TradeScreenHost elsewhere, so it must implement both interfaces.
            LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
            if (receivers.size() == 1) {
                ViewAttachListener sh = (ViewAttachListener) receivers.get(0);
                sh.onAttach2(mConfirmView);
            }
        }
    }

    /**
     * Hides the confirmation view and resets its internal state.
     */
    protected void hideConfirmView() {
        mIsConfirmViewVisible = false;

        // Mirrors showConfirmView: the single full-screen host detaches the view before it is
        // reset.
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (receivers.size() == 1) {
            ViewAttachListener sh = (ViewAttachListener) receivers.get(0);
            sh.onDetach2(mConfirmView);
        }
        mConfirmView.reset();
    }

    /**
     * Confirm-view cancel callback.
     */
    @Override
    public void onCancel() {

        hideConfirmView();
    }

    /**
     * Confirm-view confirm callback (default no-op).
     */
    @Override
    public void onConfirm() {
    }

    /**
     * Confirm-view send callback; requests new account and sends the order.
     */
    @Override
    public void onSendClick() {

        // Without a built order the send request is ignored.
        if (mOrderObj == null) {
            return;
        }

        // The account is forwarded to the host as valid before the send pipeline starts.
        requestNewOrderAccount(mSelectAccount, true);

        sendOrder();
    }

    /**
     * Confirm-view query callback; finalizes state and returns to caller.
     */
    @Override
    public void onQueryClick() {

        // After a query request the view is hidden, and onOrderCompleted then picks where to go.
        hideConfirmView();
        onOrderCompleted();
    }

    /**
     * Completion hook after order-related actions; navigates to TradeScreen or notifies host.
     */
    public void onOrderCompleted() {
        // With a required T-date the full-screen host is switched with showTradeScreen; otherwise
        // the view host is asked to refresh.
        if (isTDateRequired()) {

            showTradeScreen();
        } else {

            notifyViewHostBack();
        }
    }

    /**
     * Show the Trade Screen (e.g. after trade completed).
     */
    private void showTradeScreen() {

        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (receivers.size() == 1) {
            TradeScreenHost sh = (TradeScreenHost) receivers.get(0);
            sh.showScreen(2);
        }
    }

    /**
     * Notifies host view to go back.
     */
    protected void notifyViewHostBack() {
        // Without a view host nothing happens.
        if (mViewHost != null) {
            mViewHost.refreshView();
        }
    }

    /**
     * Shows stock info on host UI (e.g. limit-up/limit-down info).
     */
    protected void showStockInfo(boolean bUpLimit, String upLimitStr, SettleState upState, String downLimitStr, String downState) {
        if (mViewHost != null) {
            mViewHost.showStockInfo(bUpLimit, upLimitStr, upState, downLimitStr, downState);
        }
    }

    /**
     * Finds a best-matching account from host by type, else falls back to current.
     */
    protected TradeAccount getAccountByType(AccountType type) {
        TradeAccount resultAccount = null;

        // The host's account is used only when its account type equals the requested one;
        // otherwise the selected account is returned, which can itself be null.
        if (mViewHost != null) {
            TradeAccount temp = mViewHost.getOrderInfo(type);
            if ((temp != null && temp.getAccountType() == type)) {
                resultAccount = temp;
            }
        }
        if (resultAccount == null) {
            resultAccount = mSelectAccount;
        }
        return resultAccount;
    }

    /**
     * Sends a new order.
     * <p>
     * Injects trade IDs into the order and sends it through the presenter.
     *
     * @return true if a new order send flow started, false otherwise
     */
    protected boolean queryNewOrder(com.garnebex.djcoretrade.data.order2.OrderEntry orderEntry) {

        // Sending happens only while the view is visible and both an account and an order are
        // present; otherwise false is returned and no event is fired.
        String orderToken = null;

        boolean isSendOrder = false;
        if (mIsVisible == true) {
            if (mSelectAccount != null && orderEntry != null) {

                // Trade IDs are written into the order here, after confirmation, from the current
                // trade-ID result and symbol infos. Resetting mIsTradeIDUpdate lets a later
                // updateTradeId call write an ID again.
                mIsTradeIDUpdate = false;
                updateTradeIds(orderEntry, mTradeIDResult, mSymbolInfo, mSymbolInfo2);

                NewOrderHandler.ResultListener listener = null;
                // Result callbacks go to the confirmation view when it is enabled and exists;
                // otherwise onResult3 and onError of this view receive them.
                if (mIsConfirmViewEnable && mConfirmView != null) {

                    listener = mConfirmView;
                } else {

                    listener = this;
                }

                // certifyOrder returns a pair whose first element is the order token and whose
                // second tells whether sending started.
                Pair2 pair2 = mPresenter.certifyOrder(orderEntry, isTDateRequired(), mSelectAccount, this, listener);

                isSendOrder = (Boolean) pair2.second;
                orderToken = (String) pair2.first;
            }
        }

        logger.debug("TRACE_NEWORDER_STATE, queryNewOrder, isSendOrder={}", isSendOrder);
        // The token is stored and SEND_ORDER dispatched only when sending started; this is the
        // token onResult3 compares against.
        if (isSendOrder == true) {
            mOrderToken = orderToken;
            dispatchEvent(EventType.SEND_ORDER);
        }

        return isSendOrder;
    }

    /**
     * Updates only trade ID #1 from available sources.
     */
    protected void updateTradeId(com.garnebex.djcoretrade.data.order2.OrderEntry orderEntry, PairLotSizeResult tradeIdResult, TradeSymbolInfo tradeSymbolInfo) {

        // Once an ID is written, the flag blocks further writes until queryNewOrder resets it. An
        // empty resolved ID leaves both the order and the flag unchanged.
        if (!mIsTradeIDUpdate) {
            String tradeId1 = resolveTradeId1(tradeIdResult, tradeSymbolInfo);

            if (DjHelper.isNullOrEmpty(tradeId1) == false) {
                orderEntry.tradeID = tradeId1;
                mIsTradeIDUpdate = true;
            }
        }
    }

    /**
     * Updates both trade IDs (#1 and #2) from available sources.
     */
    protected void updateTradeIds(com.garnebex.djcoretrade.data.order2.OrderEntry orderEntry, PairLotSizeResult tradeIdResult, TradeSymbolInfo tradeSymbolInfo, TradeSymbolInfo tradeSymbolInfo2) {

        // Unlike updateTradeId, this ignores mIsTradeIDUpdate and writes each leg whenever a
        // non-empty ID resolves; an empty resolution keeps the value already in the order.
        String tradeId1 = resolveTradeId1(tradeIdResult, tradeSymbolInfo);

        if (DjHelper.isNullOrEmpty(tradeId1) == false) {
            orderEntry.tradeID = tradeId1;
        }

        String tradeId2 = resolveTradeId2(tradeIdResult, tradeSymbolInfo2);

        if (DjHelper.isNullOrEmpty(tradeId2) == false) {
            orderEntry.tradeID2 = tradeId2;
        }
    }

    /**
     * Resolves primary trade ID (leg #1) from result/symbol info.
     */
    protected String resolveTradeId1(PairLotSizeResult tradeIdResult, TradeSymbolInfo tradeSymbolInfo) {

        // The lot-size result takes precedence over symbol info. For example, tradeID1 "A" and a
        // symbol trade ID "B" give "A", while an empty tradeID1 gives "B"; with neither source, an
        // empty string is returned.
        String id = "";
        if (tradeIdResult != null && DjHelper.isNullOrEmpty(tradeIdResult.tradeID1) == false) {
            id = tradeIdResult.tradeID1;
        } else if (tradeSymbolInfo != null && DjHelper.isNullOrEmpty(tradeSymbolInfo.getTradeID()) == false) {
            id = tradeSymbolInfo.getTradeID();
        }

        return id;
    }

    /**
     * Resolves secondary trade ID (leg #2) from result/symbol info.
     */
    protected String resolveTradeId2(PairLotSizeResult tradeIdResult, TradeSymbolInfo tradeSymbolInfo2) {

        // Same precedence for leg #2, reading tradeID2 from the result and the trade ID of the
        // second symbol info.
        String id = "";
        if (tradeIdResult != null && DjHelper.isNullOrEmpty(tradeIdResult.tradeID2) == false) {
            id = tradeIdResult.tradeID2;
        } else if (tradeSymbolInfo2 != null && DjHelper.isNullOrEmpty(tradeSymbolInfo2.getTradeID()) == false) {
            id = tradeSymbolInfo2.getTradeID();
        }

        return id;
    }

    /**
     * Parses lot size from {@link #mLotSize} or falls back to default for the trade type.
     */
    protected int getLotSize() {

        int lotSize = 0;

        // A positive numeric mLotSize such as "1000" parses to 1000; any other value falls back to
        // TradeUtil's default lot size for mTradeType.
        if (TradeUtil.isPositiveNumber(mLotSize)) {
            lotSize = Integer.parseInt(mLotSize);
        } else {

            lotSize = Integer.valueOf(TradeUtil.getLotSize(mTradeType, (Object) null));
        }

        return lotSize;
    }

    /**
     * Resets quantity back to default and refreshes qty item.
     */
    protected void resetQtyToDefault() {

        updateQtyFields(true);
    }

    /**
     * Refreshes quantity items on view state.
     */
    protected void updateQtyFields(boolean isFixValue) {
        // The flag is the only parameter to createBsItem, and the returned group is rendered by
        // updateQtyItem with a null event.
        Vector<Object> params = new Vector<Object>();
        params.add(isFixValue);

        this.updateQtyItem(null, mPresenter.createBsItem(params));
    }

    /**
     * Refreshes price-related items (e.g., displayed price) based on presenter state.
     */
    protected void updatePriceFields(PriceType priceType, String newPrice) {

        // Price type and new price travel together as one Pair2; updatePriceItem renders the
        // presenter's group with a null event.
        Vector<Object> params = new Vector<Object>();
        params.add(new Pair2(priceType, newPrice));

        this.updatePriceItem(null, mPresenter.createPriceItem(params));
    }

    /**
     * Executes the final send pipeline:
     * 1) complete the order (including trade IDs) and send it via presenter,
     * 2) start confirm-view transfer progress.
     */
    protected void sendOrder() {

        // The result is kept in mIsSendOrderNew, which onCertFlowNotify checks so that a
        // successful cert flow sends again only when this attempt did not already start.
        mIsSendOrderNew = queryNewOrder(mOrderObj);

        // The confirm view is updated only when it exists. onCertFlowNotify can reach this path
        // even when the confirm view is disabled.
        if (mConfirmView != null) {
            // Transfer progress and the token are shown only when sending started, while the send
            // flag is passed to the confirmation view in either case.
            if (mIsSendOrderNew) {
                mConfirmView.startTransfer();
                mConfirmView.setOrderToken(mOrderToken);
            }
            mConfirmView.setIsSendOrder(mIsSendOrderNew);
        }
    }

    /**
     * Determines whether a trade order can proceed based on T-date requirement.
     *
     * @param tOrder the trade order to evaluate
     * @return true if pre-order is valid or not required
     */
    protected boolean isPreOrderOrNotTDate(TradeOrder tOrder) {
        // True when no T-date is required, or when one is required and the order's type is
        // PreOrder. For example, a null order passes only when isTDateRequired is false.
        return (isTDateRequired() == false) || (isTDateRequired() == true && tOrder != null && tOrder.getOrderType() == OrderType.PreOrder);
    }

    /**
     * Whether this view requires a T-date reference.
     */
    protected boolean isTDateRequired() {

        // Host readiness serves as the T-date requirement; without a host the AppConfig default is
        // returned.
        if (mViewHost != null) {
            return mViewHost.isReady();
        }

        return AppConfig.DEFAULT_CHECK_TDATE;
    }

    /**
     * Checks readiness of trade IDs for both leg #1 and paired actions.
     *
     * @return true when any acceptable trade ID source exists
     */
    protected boolean isTradeIdReady(PairLotSizeResult tradeIDResult, TradeSymbolInfo symbolInfo, TradeSymbolInfo symbolInfo2) {

        // Any of three sources passes: a non-empty tradeID1 in the lot-size result, or a non-empty
        // trade ID on either symbol info whose trading state is 0. For example, a null result,
        // symbolInfo in state 1 and symbolInfo2 in state 0 with ID "X" is ready.
        return (tradeIDResult != null && DjHelper.isNullOrEmpty(tradeIDResult.tradeID1) == false) || (isRankZero(symbolInfo) && DjHelper.isNullOrEmpty(symbolInfo.getTradeID()) == false) || (isRankZero(symbolInfo2) && DjHelper.isNullOrEmpty(symbolInfo2.getTradeID()) == false);
    }

    /**
     * Indicates whether the symbol's rank is exactly zero (business-specific rule).
     */
    protected boolean isRankZero(SymbolInfo symbolInfo) {

        // Null symbol info counts as not zero, which also keeps the getTradeID calls in
        // isTradeIdReady from running on null.
        return symbolInfo != null && symbolInfo.getTradingState() == 0;
    }

    /**
     * Checks whether the symbol is tradeable by its name.
     */
    public boolean checkSymbolTradeable(SymbolInfo symbolInfo) {
        boolean isTradeable = false;

        if (symbolInfo != null) {
            // TradeUtil decides from the symbol ID alone, and null symbol info is reported as not
            // tradeable.
            isTradeable = TradeUtil.isSymbolTradeable(symbolInfo.getSymbolId(), false);
        }
        return isTradeable;
    }

    /**
     * Returns true if string represents a known {@link PriceType}.
     */
    protected boolean hasPriceType(String inputType) {

        return !DjHelper.isNullOrEmpty(inputType) && TradeViewHelper.parsePriceType(inputType) != null;
    }

    /**
     * Returns true when the action is either BUY or SELL.
     */
    protected boolean isBuyOrSellAction(OrderSide orderAction) {
        return (TradeViewHelper.isBuyAction(orderAction) || TradeViewHelper.isSellAction(orderAction));
    }

    /**
     * Compares two {@link SymbolQuery} by name to determine whether a change occurred.
     */
    protected boolean isSymbolChanged(SymbolQuery prevQuery, SymbolQuery newQuery) {

        // The result is false when either query or its base info is missing or the previous ID is
        // null. IDs are compared ignoring case, so "abc" and "ABC" count as the same symbol.
        return prevQuery != null && prevQuery.symbolBaseInfo != null && prevQuery.symbolBaseInfo.getSymbolId() != null &&
                newQuery != null && newQuery.symbolBaseInfo != null &&
                !prevQuery.symbolBaseInfo.getSymbolId().equalsIgnoreCase(newQuery.symbolBaseInfo.getSymbolId());
    }

    /**
     * Evaluates whether a trade is allowed by trade type and lot size rules.
     * <p>
     * Applies special rules for stock (odd lot), Oversea, and emergency stock pathways.
     */
    protected boolean isSymbolTradeAllowed(com.garnebex.djcore.data.trade.ProductType tradeType, ProductType tt, PairLotSizeResult pairLotSizeResult, SymbolQuery symbolData) {

        boolean isTradeAllowed = true;
        // && binds tighter than ||, so this branch covers Stock only with STK_ODD, but EmgStock
        // with any TT value.
        if (tradeType == com.garnebex.djcore.data.trade.ProductType.Stock && tt == ProductType.STK_ODD || tradeType == com.garnebex.djcore.data.trade.ProductType.EmgStock) {

            // symbolData must not be null here. A stock key from TradeHelper marks the symbol as
            // odd-lot capable and allows the trade whatever the lot-size result holds.
            boolean isStockOddLot = TradeHelper.getStockKey(pairLotSizeResult, symbolData.symbolBaseInfo) != null;

            // Without a stock key, trading is refused when the lot-size result is missing, its st1
            // equals the ST_NONE version code, or lotSize1 is zero or negative.
            if ((isStockOddLot == false) &&
                    (pairLotSizeResult == null || pairLotSizeResult.st1 == com.garnebex.djcore.data.model.MarketType.ST_NONE.getVersionCode() || pairLotSizeResult.lotSize1 <= 0)) {
                isTradeAllowed = false;
            }
        } else if (tradeType == com.garnebex.djcore.data.trade.ProductType.Oversea) {

            // Oversea trading needs a non-empty tradeID on mSymbolData.
            if (DjHelper.isNullOrEmpty(mSymbolData.tradeID)) {
                isTradeAllowed = false;
            }
        }

        return isTradeAllowed;
    }

    /**
     * --------------------------------------------------------------------------------
     * Presenter
     * --------------------------------------------------------------------------------
     **/
    /**
     * Binds the MVP presenter and registers required callbacks/params.
     */
    @Override
    public void setPresenter(TradeMode presenter) {
        super.setPresenter(presenter);

        // The presenter gets this view as both its callback and its OrderParams source, so getters
        // such as getBS, getQty and getPrice below feed it the current order fields.
        if (presenter != null) {
            presenter.setCallback(this);
            presenter.setParams(this);
        }
    }

    /**
     * Sets the account type used to resolve host accounts.
     */
    public void setAccountType(AccountType account) {
        mAccountType = account;
    }

    /**
     * Gets the current account type selection.
     */
    protected AccountType getAccountType() {
        return mAccountType;
    }

    /**
     * Handles back press by hiding the confirmation view if it is visible.
     */
    public boolean onBackPressedInConfirm() {
        // The return value is taken before hiding, so true means the back press was used to close
        // the confirmation view.
        boolean isHandled = (mIsConfirmViewVisible);

        do {

            if (mIsConfirmViewVisible) {

                hideConfirmView();
                break;
            }
        } while (false);

        return isHandled;
    }

    /**
     * Lifecycle from host: starts/stops data updates when the view becomes visible/invisible.
     */
    public void onVisibilityChanged(boolean isVisible) {
        mIsVisible = isVisible;
        // Confirmation use is reset to the default and then taken from the presenter's trade-type
        // support, the same rule onExit applies.
        mIsConfirmViewEnable = DEFAULT_CONFIRM_VIEW_ENABLE;
        if (mPresenter != null)
            mIsConfirmViewEnable = mPresenter.isSupportedTradeType(mTradeType);

        SymbolQuery symbolData = mSymbolData;
        if (isVisible) {
            // When shown, the host's account for mAccountType is applied before the visibility
            // change map is built, so the view items reflect that account.
            TradeAccount account = getAccountByType(mAccountType);
            if (account != null) {

                onAccountChanged(false, account);
            }
        }

        Map<TradeFieldId, Vector<Object>> viewItemMap = mPresenter.buildViewItemMap(ChangeType.VISIBLE_CHANGE);
        // Passing null adds nothing, so the presenter's map goes to onChange unchanged.
        addPriceParam(viewItemMap, null);
        onChange(ChangeType.VISIBLE_CHANGE, viewItemMap);

        if (isVisible) {
            // The host learns the trade type, and the host and listener learn the current side,
            // each time the view is shown.
            setActiveTradeType(mTradeType);
            notifyOrderSide(mBSType);

            // 取消暫存
            if (mBufferHoldingToOrderData != null) {

                // Holding data that arrived while hidden is replayed once here and then dropped.
                onTradeParamsChanged(mBufferHoldingToOrderAccount, mBufferHoldingToOrderData);
                mBufferHoldingToOrderAccount = null;
                mBufferHoldingToOrderData = null;
            }

            // Trade IDs are re-requested and subclass settings refreshed after the account is in
            // place.
            updateSymbolInfo(false);
            refreshTradeSettings();

            // Outer scroll view wiring and keyboard receivers are set up on every show, and the
            // receivers are removed again in the hidden branch below.
            getOuterScrollView();

            registerKeyboardReceivers();

            setScrollViewScrollable(mIsScrollable);

            if (isVisibleMatchMode()) {
                scrollToBottom();
            }
        } else {

            // Hiding closes any open suggestion list and the keyboard before the subclass settings
            // are cleared.
            hideAutoSuggestionMask();
            TradeKeyboardController.closeKeyboard(false);
            clearTradeSettings();
            unregisterKeyboardReceivers();
        }
    }

    /**
     * Hides the auto-suggestion list if open (used when the view is hidden).
     */
    private void hideAutoSuggestionMask() {
        // 若有開出自動完成，則關閉它
        if (AutoSuggestionEditTextController.isSuggestionListOpen()) {
            AutoSuggestionEditTextController.closeSuggestionList(false);
        }
    }

    /**
     * Lifecycle: view detach cleanup.
     */
    public void onDetach() {
        // Resetting both scroll flags lets a later show hand the scroll view to the five-price
        // widget again.
        mIsFivePriceSetScrollView = false;
        mIsOutScrollViewReady = false;
        onRelease();

        // The presenter is refreshed once and released, so setPresenter must run again before this
        // view is reused.
        if (mPresenter != null) {
            mPresenter.refresh();
            mPresenter = null;
        }
        // Cleared so the next onAccountChanged pushes the initial account item again.
        mIsAccountInitReady = false;
        EventBus.unregister("TradeFivePriceKeyboardV2Receiver", this);

        ExitCallbacks.removeListener(this);
    }

    /**
     * Framework callback when subclass releases resources.
     */
    protected abstract void onRelease();

    /**
     * Signals the active trade type to the host screen.
     */
    private void setActiveTradeType(com.garnebex.djcore.data.trade.ProductType type) {
        // Same single-host rule as the confirmation view: the trade type is sent only when exactly
        // one full-screen receiver is registered.
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (receivers.size() == 1) {
            TradeScreenHost sh = (TradeScreenHost) receivers.get(0);
            sh.setActiveTradeType(type);
        }
    }

    /**
     * Host notifies account changes; updates order account and triggers presenters.
     */
    public void onAccountChanged(boolean isRetryHolding, TradeAccount account) {

        logger.info("TRACE_NEW_ORDER_ACCOUNT, onAccountChanged, tradeAccount={}", account);
        if (account != null) {

            logger.info("TRACE_NEW_ORDER_ACCOUNT, onAccountChanged, mSelectAccount={}, mSelectAccount.getDispAID()={}, " +
                            "mSelectAccount.getDispName()={}, mSelectAccount.getRowKey()={}, mSelectAccount.getModelId()={}, " +
                            "mSelectAccount.getTSID()={}, mSelectAccount.getLoginState()={}",
                    account, account.getDispAID(), account.getDispName(), account.getRowKey(), account.getModelId(), account.getTSID(), account.getLoginState());
        }

        // The block runs only when TradeUtil.isSameBroker reports a difference, so selecting an
        // account that it treats as the same leaves symbol data, quantity limits and T-date
        // untouched.
        if (!TradeUtil.isSameBroker(account, mSelectAccount)) {

            mSelectAccount = account;
            logger.info("TRACE_NEW_ORDER_ACCOUNT, onAccountChanged, mSelectAccount={}", account);
            if (mSelectAccount != null) {
                logger.info("TRACE_NEW_ORDER_ACCOUNT, onAccountChanged, mSelectAccount={}, mSelectAccount.getDispAID()={}, " +
                                "mSelectAccount.getDispName()={}, mSelectAccount.getRowKey()={}, mSelectAccount.getModelId()={}, " +
                                "mSelectAccount.getTSID()={}, mSelectAccount.getLoginState()={}",
                        mSelectAccount, mSelectAccount.getDispAID(), mSelectAccount.getDispName(), mSelectAccount.getRowKey(), mSelectAccount.getModelId(), mSelectAccount.getTSID(), mSelectAccount.getLoginState());
            }

            // A holding retry also forwards the account to the host, marked as not valid.
            if (isRetryHolding) {

                requestNewOrderAccount(account, false);
            }

            // Symbol-dependent requests need a symbol ID: the quantity limit, a T-date when
            // AppConfig.mEnableTDateRef is on, and then trade IDs.
            if (!DjHelper.isNullOrEmpty(mSymbolID)) {

                requestQtyLimitForSymbol(account, mSymbolInfo, mTT);
                if (AppConfig.mEnableTDateRef && account != null)
                    this.updateTDate(account, account.getTSID(), mTradeType, mTT);

                updateSymbolInfo(true);
            }

            refreshAccountChange();
        }

        // The first account notification after construction or detach pushes the presenter's OT
        // item, built with true, through updateBsItem; later notifications skip it.
        if (!mIsAccountInitReady) {

            Vector<Object> params = new Vector<Object>();
            params.add(true);
            ViewStateItemGroup accountChangeGroup = mPresenter.createOtItem(params);

            updateBsItem(ChangeType.ACCOUNT_CHANGE, accountChangeGroup);
            mIsAccountInitReady = true;
        }
    }

    /**
     * Refreshes UI bound to account changes (info and Buy/Sell indicators).
     */
    protected void refreshAccountChange() {

        Map<TradeFieldId, Vector<Object>> accountChangeMap = mPresenter.buildViewItemMap(ChangeType.ACCOUNT_CHANGE);
        // The account-change map gets cost info parameters with isJudgeAlways set to true.
        addInfoParams(accountChangeMap, true, TradeInfoType.TRADE_INFO_COST);

        // A side parameter is added only before account init and while no side has been chosen.
        if (!mIsAccountInitReady && mBSType == null) {

            addBsParam(accountChangeMap, true);

        }

        onChange(ChangeType.ACCOUNT_CHANGE, accountChangeMap);
    }

    /**
     * Re-reads from the presenter whether the confirmation view is enabled.
     */
    @Override
    public void onExit() {

        mIsConfirmViewEnable = DEFAULT_CONFIRM_VIEW_ENABLE;
        if (mPresenter != null)
            mIsConfirmViewEnable = mPresenter.isSupportedTradeType(mTradeType);
    }

    /**
     * Requests trade IDs for the current symbols while the view is visible.
     */
    protected void updateSymbolInfo(boolean isForceUpdate) {

        // Trade-ID requests go out only while visible, with the account, both symbol IDs and the
        // exchange ID in that order.
        if (mIsVisible == true) {

            requestTradeId(mSelectAccount, mSymbolID, mSymbolID2, mExchID);
        }
    }

    /**
     * Forwards the account to the host for a new order.
     */
    protected void requestNewOrderAccount(TradeAccount account, boolean isValid) {
        if (mViewHost != null) {

            mViewHost.updateOrderInfo(account, isValid);
        }
    }

//endregion

    /**
     * --------------------------------------------------------------------------------
     * Callback Function
     * --------------------------------------------------------------------------------
     **/
    public void onConnectionStatusChanged(Object sender, String userID, SpotConnectionManager.SpotStatus connStatus, ConnectionInfo connInfo) {

        logger.debug("onStatusChange, connStatus={}", connStatus);
        // Connected_Continued_FAIL clears the disconnect flag and refreshes: the XQ user ID
        // refreshes everything, and any other user ID is passed on as a TSID.
        // Connected_Continued_OK only clears the flag, and every other status sets it.
        if (connStatus == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL) {

            mIsDisconnect = false;
            if (userID.equals(TradeSystem.XQ)) {

                refresh();
            } else {

                refreshAfterSymbolUpdate(userID);
            }
        } else if (connStatus == SpotConnectionManager.SpotStatus.Connected_Continued_OK) {

            mIsDisconnect = false;
        } else {

            mIsDisconnect = true;
        }

        // The confirmation view is kept in step with the disconnect flag whenever it exists.
        if (mConfirmView != null) {

            mConfirmView.setIsDisconnet(mIsDisconnect);
        }
    }

//endregion

//region ### Function ListView ###

    /**
     * --------------------------------------------------------------------------------
     * Function ListView
     * --------------------------------------------------------------------------------
     **/
    @Override
    protected void getOuterScrollView() {

        // A scroll view found earlier only needs its touch listener and the five-price hand-off
        // again.
        if (mOuterScrollView != null) {

            mOuterScrollView.setOnTouchListener(getScrollViewOnTouchListener());
            notifyFivePriceScrollReady();
            return;
        }

        View viewParent = this;
        // The walk goes up the view tree, starting with this view, until it finds the first
        // ControllableScrollView or meets a parent that is not a View (the root's).
        do {

            // 先取上層ScrollView
            if (viewParent instanceof ControllableScrollView) {
                mOuterScrollView = (ControllableScrollView) viewParent;
                mOuterScrollView.setOnTouchListener(getScrollViewOnTouchListener());

                // Readiness waits for the first global layout; the listener removes itself, so it
                // fires once for each discovery.
                ViewTreeObserver observer = mOuterScrollView.getViewTreeObserver();
                observer
                        .addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                            @Override
                            public void onGlobalLayout() {
                                ViewUtils.removeGlobalLayoutListener(mOuterScrollView, this);
                                mIsOutScrollViewReady = true;
                                notifyFivePriceScrollReady();
                            }
                        });
                break;
            }
            viewParent = viewParent.getParent() instanceof View ? (View) viewParent.getParent() : null;
        } while (viewParent != null);
    }

    /**
     * Notifies five-price keyboard that the outer scroll view is ready so it can offset popups.
     */
    protected void notifyFivePriceScrollReady() {
        // Both a ready scroll view and a hand-off not yet done are required. A missing widget
        // still marks the hand-off as done, so it is not retried until onDetach resets the flag.
        if (!mIsOutScrollViewReady || mIsFivePriceSetScrollView) {
            return;
        }

        FlashPlaceWidget widget = getFivePriceKeyboard();
        if (widget != null) {

            widget.setCalculateFivePriceVisibleCountParent(mOuterScrollView);
        }

        mIsFivePriceSetScrollView = true;
    }

    /**
     * Returns a singleton-like touch listener for the outer scroll view; forwards touches to
     * the five-price keyboard.
     */
    protected View.OnTouchListener getScrollViewOnTouchListener() {

        // Created once and reused, so repeated getOuterScrollView calls set the same listener
        // object.
        if (mScrollViewOnTouchListener == null) {

            mScrollViewOnTouchListener = new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    // Touches are consumed only when the five-price keyboard reports so; with no
                    // keyboard the scroll view handles them itself.
                    if (getFivePriceKeyboard() != null) {
                        return getFivePriceKeyboard().onTouchKeyboard(event);
                    }

                    return false;
                }
            };
        }

        return mScrollViewOnTouchListener;
    }

    /**
     * Subclasses must return the five-price keyboard instance to route keyboard APIs.
     */
    abstract protected FlashPlaceWidget getFivePriceKeyboard();

    /**
     * Lazy getter for the number-picker event handler class.
     */
    protected NumberPickerHandler getXNumberPickerEventHandler() {

        if (mXNumberPickerEventHandler == null) {

            mXNumberPickerEventHandler = new NumberPickerHandler();
        }

        return mXNumberPickerEventHandler;
    }

    /**
     * UI handler for number pickers; shows helper toast when symbol is not selected.
     */
    public class NumberPickerHandler implements XNumberPicker.OnEventCallbackListener {

        @Override
        public void onEvent() {

            // The hint toast appears only while no symbol ID is set; otherwise the picker event
            // does nothing here.
            if (DjHelper.isNullOrEmpty(mSymbolID)) {

                ToastHelper.showMessage(getContext(), getContext().getString(AppResIds.StringIds.string_trade_order_select_symbol_hint));
            }
        }
    }

    /**
     * Whether the view should scroll to the bottom when shown.
     */
    protected abstract boolean isVisibleMatchMode();

//endregion

    /**
     * --------------------------------------------------------------------------------
     * Handler Event
     * --------------------------------------------------------------------------------
     **/
    protected abstract void initTradeOrderSettings();

    /**
     * Called from onVisibilityChanged when the view is shown, after trade IDs have been
     * re-requested.
     */
    protected abstract void refreshTradeSettings();

    /**
     * Called from onVisibilityChanged when the view is hidden, after the suggestion list and
     * keyboard are closed.
     */
    protected abstract void clearTradeSettings();

    /**
     * Receives trade request data updates posted to the handler.
     */
    @Override
    public boolean handleMessage(Message msg) {

        // Only ON_EVENT_MESSAGE with a ViewResult payload is handled, and returning false leaves
        // every message marked as not consumed.
        switch (msg.what) {
            case ON_EVENT_MESSAGE:
                if (msg.obj != null && msg.obj instanceof ViewResult) {
                    onTradeRequestData((ViewResult) msg.obj);
                }
                break;
        }

        return false;
    }

    /**
     * No-op default; onVisibilityChanged replays buffered holding data through it.
     */
    public void onTradeParamsChanged(TradeAccount tradeAccount, TradeParams tradeParams) {
    }

    public void onSymbolSelected(SymbolQuery selectedData) {
    }

    /**
     * Callback fired when requested trade data arrives while the view is visible;
     * handles T-date results.
     */
    protected void onTradeRequestData(ViewResult rootNodeData) {

        // Results arriving while the view is hidden are dropped, and only TYPE_TDATE results are
        // handled here.
        if (mIsVisible == true && rootNodeData != null) {

            logger.debug("TEST_REQUEST_DATA, onTradeRequestDataUpdate, data.kind={}, data.Obj={}", rootNodeData.mKind, rootNodeData.mTypeObj);

            switch (rootNodeData.mKind) {
                case TYPE_TDATE: {

                    handleTDateResult(rootNodeData);
                    break;
                }
                default:
            }
        }
    }

    /**
     * --------------------------------------------------------------------------------
     * T-Date
     * --------------------------------------------------------------------------------
     **/
    public void updateTDate(TradeAccount tradeAccount, String tsId, com.garnebex.djcore.data.trade.ProductType tradeType, ProductType productType) {

        // The trade data provider is looked up by TSID; a missing provider or a null product type
        // means no T-date work at all.
        DataProvider dataProvider = DataAgentFactory.getTradeManager(null).getTradeSvc(tsId);

        if (productType != null && dataProvider != null) {

            // For EmgStock the product type is replaced by TradeUtil's effective type for this
            // account before either path uses it.
            if (tradeType != null && tradeType == com.garnebex.djcore.data.trade.ProductType.EmgStock) {
                productType = TradeUtil.getEffectiveType(tradeAccount, tradeType, productType);
            }

            // With the ref feature off, the T-date comes straight from the TDate service's order
            // factory; with it on, a presenter request goes out and the answer arrives in
            // handleTDateResult.
            if (!AppConfig.mEnableTDateRef) {
                TradeOrderFactory tradeOrderFactory = (TradeOrderFactory) dataProvider.getService(SubSvcType.TDate);
                if (tradeOrderFactory != null) {

                    TradeOrder tDate = tradeOrderFactory.createOrder(productType, getRequestTDateID());
                    logger.debug("updateTDate, tDate={}", tDate);
                    // A null order from the factory keeps the previous mTDate.
                    if (tDate != null) {

                        logger.debug("updateTDate, tDate.date={}", tDate.getTDate());
                        mTDate = tDate;
                    }
                }
            } else {
                requestTDate(tradeAccount, tradeType, productType, getRequestTDateID());
            }

        }
    }

    /**
     * Date ID that both T-date paths send with the product type.
     */
    protected abstract String getRequestTDateID();

    /**
     * Requests the T-date reference through the presenter.
     */
    protected boolean requestTDate(TradeAccount account, com.garnebex.djcore.data.trade.ProductType tradeType, ProductType productType, String tDateID) {

        // Product type and date ID are wrapped in one-element arrays, and the Vector positions are
        // account, trade type, product types and date IDs.
        Vector<Object> params = new Vector<Object>();
        ProductType[] productTypes = {productType};
        String[] dateIDs = {tDateID};

        params.add(account);
        params.add(tradeType);
        params.add(productTypes);
        params.add(dateIDs);

        return mPresenter.handleAction(TradeRequestType.TYPE_TDATE, params);
    }

    /**
     * Scans every T-date reference and keeps one whose XQ ID or trade ID matches mSymbolID
     * ignoring case; with several matches the last one wins. Errors are only logged and leave
     * mTDate as it was.
     */
    protected void handleTDateResult(ViewResult viewResult) {
        if (viewResult.mError == null) {

            if (viewResult.mTypeObj != null && viewResult.mTypeObj instanceof QueryResult) {

                QueryResult queryResult = (QueryResult) viewResult.mTypeObj;
                if (queryResult.mTDateRefResult != null && queryResult.mTDateRefResult.size() > 0) {

                    for (TDateRefRecord tdateRef : queryResult.mTDateRefResult) {

                        if (DjHelper.isNullOrEmpty(mSymbolID) == false &&
                                (mSymbolID.compareToIgnoreCase(tdateRef.getXqId()) == 0 || mSymbolID.compareToIgnoreCase(tdateRef.getTradeId()) == 0)) {

                            setTDate(TradeHelper.createQuoteInfo(tdateRef));
                        }
                    }
                }
            }
        } else {

            logger.error("onTradeRequestDataUpdate, type={}, error.msg={}", viewResult.mKind, viewResult.mError.getName() + "(" + viewResult.mError.getCode() + ")");
        }
    }

    /**
     * A null argument leaves the current T-date in place.
     */
    protected void setTDate(TradeOrder qate) {
        if (qate != null) {

            mTDate = qate;
        }
    }

    /**
     * Request TradeID 1 & 2 from Presenter
     */
    protected boolean requestTradeId(TradeAccount account, String symId1, String symId2, int exchID) {

        Vector<Object> params = new Vector<Object>();
        params.add(account);
        params.add(symId1);
        params.add(symId2);
        params.add(exchID);
        return mPresenter.handleAction(TradeRequestType.TYPE_TRADE_ID, params);
    }

    protected boolean requestSymbolInfo(String symId) {

        Vector<Object> params = new Vector<Object>();
        params.add(symId);
        return mPresenter.handleAction(TradeRequestType.TYPE_SYMBOL_INFO, params);
    }

    /**
     * Requests symbol info for each non-empty ID; true when at least one request was sent.
     */
    protected boolean requestSymbols(Vector<String> symbolIDs) {
        // For example, IDs {"A", "B"} where the request for "A" is rejected and the one for "B"
        // accepted still return true.
        boolean isSent = false;
        for (String symbolID : symbolIDs) {
            if (!DjHelper.isNullOrEmpty(symbolID) && requestSymbolInfo(symbolID)) {
                isSent = true;
            }
        }
        return isSent;
    }

    protected boolean requestMakeFutureSymbol(String symid, String exchId) {

        Vector<Object> params = new Vector<Object>();
        params.add(symid);
        params.add(exchId);
        return mPresenter.handleAction(TradeRequestType.TYPE_MAKE_FUTURE_SYMBOL, params);
    }

    /**
     * A null list sends nothing and returns false.
     */
    protected boolean requestTradePrice(Vector<String> symids) {

        if (symids != null) {

            Vector<Object> params = new Vector<Object>();
            params.add(symids);
            return mPresenter.handleAction(TradeRequestType.TYPE_TRADE_PRICE, params);
        }
        return false;
    }

    /**
     * The stock detail comes from the symbol info when present; otherwise null is sent as the
     * detail.
     */
    protected void requestQtyLimitForSymbol(TradeAccount account, TradeSymbolInfo tradeSymbolInfo, ProductType productType) {

        StockDetail sd = null;
        if (tradeSymbolInfo != null) {
            sd = tradeSymbolInfo.getDetail();
        }

        this.requestQtyLimit(account, sd, productType);
    }

    protected boolean requestQtyLimit(TradeAccount tradeAccount, StockDetail stockDetail, ProductType productType) {

        Vector<Object> params = new Vector<Object>();
        params.add(tradeAccount);
        params.add(stockDetail);
        params.add(productType);
        return mPresenter.handleAction(TradeRequestType.TYPE_QTY_LIMIT, params);
    }

    /**
     * A null list sends nothing and returns false.
     */
    protected boolean requestCancelPrice(Vector<String> symids) {

        if (symids != null) {

            Vector<Object> params = new Vector<Object>();
            params.add(symids);
            return mPresenter.handleAction(TradeRequestType.TYPE_CANCEL_PRICE, params);
        }
        return false;
    }

    // 個股
    protected boolean requestCostStock(TradeAccount tradeAccount, String symid, OrderSide bsTYpe, ProductType productType, com.garnebex.djcoretrade.data.order.AccountType ot, PriceType priceType, String price, String qty, QuoteFields tradePriceItem) {

        // Vector positions are account, symbol, side, product type, OT, price type, price,
        // quantity and quote fields, in that order.
        Vector<Object> params = new Vector<Object>();
        params.add(tradeAccount);
        params.add(symid);
        params.add(bsTYpe);
        params.add(productType);
        params.add(ot);
        params.add(priceType);
        params.add(price);
        params.add(qty);
        params.add(tradePriceItem);
        return mPresenter.handleAction(TradeRequestType.TYPE_COST_STOCK, params);
    }

    protected boolean cancelCost() {

        // The cancel request carries no parameters.
        return mPresenter.handleAction(TradeRequestType.TYPE_CANCEL_COST, null);
    }

    // 期貨
    protected boolean requestCostFuture(TradeAccount tradeAccount, String symid, com.garnebex.djcoretrade.data.order.AccountType ot, String tradeInfo, String qty) {

        Vector<Object> params = new Vector<Object>();
        params.add(tradeAccount);
        params.add(symid);
        params.add(ot);
        params.add(tradeInfo);
        params.add(qty);
        return mPresenter.handleAction(TradeRequestType.TYPE_COST_FUTURE, params);
    }

    // 單腳選擇權
    protected boolean requestCostOption(TradeAccount tradeAccount, String symid, OrderSide bsTYpe, com.garnebex.djcoretrade.data.order.AccountType ot, PriceType priceType, String price, String qty, QuoteFields tradePriceItem) {

        Vector<Object> params = new Vector<Object>();
        params.add(tradeAccount);
        params.add(symid);
        params.add(bsTYpe);
        params.add(ot);
        params.add(priceType);
        params.add(price);
        params.add(qty);
        params.add(tradePriceItem);
        return mPresenter.handleAction(TradeRequestType.TYPE_COST_OPTION, params);
    }

    // 多腳選擇權
    protected boolean requestCostOptionM(TradeAccount tradeAccount, String symid, OrderSide bs1, String symid2, OrderSide bs2,
                                         String ratio1, String ratio2, PriceType priceType, QuoteFields tradePriceItem, QuoteFields tradePriceItem2) {

        // Positions are account, both legs' symbol and side, their two ratios, one price type and
        // both quote field items.
        Vector<Object> params = new Vector<Object>();
        params.add(tradeAccount);
        params.add(symid);
        params.add(bs1);
        params.add(symid2);
        params.add(bs2);
        params.add(ratio1);
        params.add(ratio2);
        params.add(priceType);
        params.add(tradePriceItem);
        params.add(tradePriceItem2);
        return mPresenter.handleAction(TradeRequestType.TYPE_COST_OPTION_M, params);
    }

    // 國外
    protected boolean requestCostOversea(TradeAccount tradeAccount, ProductType productType, String symid, String exID, OrderSide bsTYpe, com.garnebex.djcoretrade.data.order.AccountType ot, String price, String qty) {

        // Here the product type sits second, before the symbol and exchange ID, unlike the stock
        // cost request.
        Vector<Object> params = new Vector<Object>();
        params.add(tradeAccount);
        params.add(productType);
        params.add(symid);
        params.add(exID);
        params.add(bsTYpe);
        params.add(ot);
        params.add(price);
        params.add(qty);
        return mPresenter.handleAction(TradeRequestType.TYPE_COST_OVERSEA, params);
    }

    protected boolean requestStockMarginInfo(TradeAccount account, String symid) {

        Vector<Object> params = new Vector<Object>();
        params.add(account);
        params.add(symid);
        return mPresenter.handleAction(TradeRequestType.TYPE_STOCK_MARGIN_INFO, params);

    }
//endregion

    /**
     * --------------------------------------------------------------------------------
     * View Updated
     * --------------------------------------------------------------------------------
     **/
    public void onChange(ChangeType changeType, Map<TradeFieldId, Vector<Object>> viewItemMap) {

        // Without a prepared map the presenter builds the default one for the change type.
        if (viewItemMap == null) {

            viewItemMap = mPresenter.buildViewItemMap(changeType);
        }

        Map<TradeFieldId, ViewStateItemGroup> viewStateItemMap = mPresenter.buildViewItemMapWith(changeType, viewItemMap);

        // The symbol name is applied first. extractSymbolNameField removes it from the main map,
        // so the second call does not render it again.
        updateViewItems(changeType, extractSymbolNameField(viewStateItemMap));
        updateViewItems(changeType, viewStateItemMap);
    }

    // 增加Info Params到要Update Param
    protected void addInfoParams(Map<TradeFieldId, Vector<Object>> viewItemMap, boolean isJudgeAlways, TradeInfoType... packageInfoTypes) {
        // Only an existing FIELD_ID_INFO entry is extended, first with the flag and then with a
        // Vector of info types, which may be empty. For example, passing true and TRADE_INFO_COST
        // appends true and [TRADE_INFO_COST].
        if (viewItemMap.containsKey(TradeFieldId.FIELD_ID_INFO)) {
            Vector<Object> updateParams = viewItemMap.get(TradeFieldId.FIELD_ID_INFO);
            updateParams.add(isJudgeAlways);

            Vector<TradeInfoType> infoParams = new Vector<TradeInfoType>();
            if (packageInfoTypes.length > 0) {
                for (TradeInfoType element : packageInfoTypes) {
                    infoParams.add(element);
                }
            }
            updateParams.add(infoParams);
        }
    }

    protected void addPriceParam(Map<TradeFieldId, Vector<Object>> viewItemMap, Object param) {
        // A null param or a missing price key leaves the map untouched.
        if (viewItemMap.containsKey(TradeFieldId.FIELD_ID_PRICE) && param != null) {
            Vector<Object> updateParams = viewItemMap.get(TradeFieldId.FIELD_ID_PRICE);
            updateParams.add(param);
        }
    }

    // 增加Qty  Params到要Update Param
    protected void addQtyParam(Map<TradeFieldId, Vector<Object>> viewItemMap, Object param) {
        // A null param or a missing quantity key leaves the map untouched.
        if (viewItemMap.containsKey(TradeFieldId.FIELD_ID_QTY) && param != null) {
            Vector<Object> updateParams = viewItemMap.get(TradeFieldId.FIELD_ID_QTY);
            updateParams.add(param);
        }
    }

    protected void addBsParam(Map<TradeFieldId, Vector<Object>> viewItemMap, Object param) {
        // A null param or a missing side key leaves the map untouched.
        if (viewItemMap.containsKey(TradeFieldId.FIELD_ID_BS) && param != null) {
            Vector<Object> updateParams = viewItemMap.get(TradeFieldId.FIELD_ID_BS);
            updateParams.add(param);
        }
    }

    /**
     * --------------------------------------------------------------------------------
     * Events
     * --------------------------------------------------------------------------------
     **/
    // Builds the view state for the event in each clear mode and applies it,
    // symbol name field first.
    public void dispatchEvent(EventType eventType) {

        // The modes run as KEEP, CLEAR, DEFAULT and DISABLE, each with its own reset map. Each
        // pass can write the same fields, so where two modes set one field the later mode's state
        // is the one left showing.
        ClearMode mode = ClearMode.KEEP;
        Map<TradeFieldId, ViewStateItemGroup> symbol_name_extract_map = mPresenter.buildResetViewItemMap(eventType, mode);
        Map<TradeFieldId, ViewStateItemGroup> symbol_name_map = extractSymbolNameField(symbol_name_extract_map);
        updateViewItems(new Pair2(eventType, mode), symbol_name_map);

        // The symbol name entry was removed from this map above, so it carries only the remaining
        // fields.
        updateViewItems(new Pair2(eventType, mode), symbol_name_extract_map);

        mode = ClearMode.CLEAR;
        symbol_name_extract_map = mPresenter.buildResetViewItemMap(eventType, mode);
        symbol_name_map = extractSymbolNameField(symbol_name_extract_map);
        updateViewItems(new Pair2(eventType, mode), symbol_name_map);

        updateViewItems(new Pair2(eventType, mode), symbol_name_extract_map);

        mode = ClearMode.DEFAULT;
        symbol_name_extract_map = mPresenter.buildResetViewItemMap(eventType, mode);
        symbol_name_map = extractSymbolNameField(symbol_name_extract_map);
        updateViewItems(new Pair2(eventType, mode), symbol_name_map);

        updateViewItems(new Pair2(eventType, mode), symbol_name_extract_map);

        mode = ClearMode.DISABLE;
        symbol_name_extract_map = mPresenter.buildResetViewItemMap(eventType, mode);
        symbol_name_map = extractSymbolNameField(symbol_name_extract_map);
        updateViewItems(new Pair2(eventType, mode), symbol_name_map);

        updateViewItems(new Pair2(eventType, mode), symbol_name_extract_map);
    }

    /**
     * Clears all cached symbol-related references.
     */
    protected void clearSymbolData() {

        // Symbol IDs become null rather than empty; setSymbolData and setSymbolIds set them again.
        mSymbolData = null;
        mSymbolID = null;
        mSymbolID2 = null;

        mSymbolInfo = null;
        mSymbolInfo2 = null;
    }

    /**
     * Moves the SYMBOL_NAME field into its own map so it can be applied first.
     */
    private Map<TradeFieldId, ViewStateItemGroup> extractSymbolNameField(Map<TradeFieldId, ViewStateItemGroup> viewItemMap) {
        // A LinkedHashMap keeps insertion order, and the input map is changed in place, losing its
        // symbol name entry.
        Map<TradeFieldId, ViewStateItemGroup> symbolNameUpdatedViewItemMap = new LinkedHashMap<TradeFieldId, ViewStateItemGroup>();

        if (viewItemMap != null) {
            TradeFieldId[] updatedField = {
                    TradeFieldId.FIELD_ID_SYMBOL_NAME
            };

            for (TradeFieldId tradeFieldId : updatedField) {
                if (viewItemMap.containsKey(tradeFieldId)) {
                    symbolNameUpdatedViewItemMap.put(tradeFieldId, viewItemMap.get(tradeFieldId));
                    viewItemMap.remove(tradeFieldId);
                }
            }
        }

        return symbolNameUpdatedViewItemMap;
    }

    /**
     * Iterates over a view item map and dispatches each field's group to its update method.
     */
    protected void updateViewItems(Object obj, Map<TradeFieldId, ViewStateItemGroup> viewItemMap) {

        // A null or empty map does nothing.
        if (viewItemMap == null || viewItemMap.size() == 0) {
            return;
        }

        // Fields are visited in the map's own iteration order, and fields without a case are
        // ignored.
        for (TradeFieldId tradeFieldId : viewItemMap.keySet()) {
            ViewStateItemGroup vsig = viewItemMap.get(tradeFieldId);

            switch (tradeFieldId) {
                case FIELD_ID_BS:
                    updateBsItem(obj, vsig);
                    break;
                case FIELD_ID_TT_GROUP:
                    updateTtItem(obj, vsig);
                    break;
                case FIELD_ID_OT_GROUP:
                    updateOtItem(obj, vsig);
                    break;
                case FIELD_ID_COND_GROUP:
                    updateCondItem(obj, vsig);
                    break;
                case FIELD_ID_QTY:
                    updateQtyItem(obj, vsig);
                    break;
                case FIELD_ID_SYMBOL_NAME:
                    updateSymbolItem(obj, vsig);
                    break;
                case FIELD_ID_BUTTON_GROUP:
                    updateButtonItem(obj, vsig);
                    break;
                case FIELD_ID_ORDER_BTN_GROUP:
                    updateOrderButtonGroup(obj, vsig);
                    break;
                case FIELD_ID_PRICE:
                    updatePriceItem(obj, vsig);
                    break;
                case FIELD_ID_INFO:
                    updateInfoItem(obj, vsig);
                    break;
                default:
            }
        }
    }

    /**
     * 外部Caller Clear spec fields
     */
    public void clearFields(List<TradeFieldId> tradeFieldIds) {

        if (tradeFieldIds == null || tradeFieldIds.size() <= 0) {
            return;
        }

        for (TradeFieldId tradeFieldId : tradeFieldIds) {

            // Each listed field is cleared with a Pair2 of ON_CLEAR and CLEAR and a group from the
            // presenter. A null group skips that field, and IDs without a branch are ignored.
            if (tradeFieldId == TradeFieldId.FIELD_ID_SYMBOL_NAME) {

                ViewStateItemGroup vsig = mPresenter.createQtyItem(null);
                if (vsig != null) {
                    updateSymbolItem(new Pair2<EventType, ClearMode>(EventType.ON_CLEAR, ClearMode.CLEAR), vsig);
                }
            } else if (tradeFieldId == TradeFieldId.FIELD_ID_QTY) {

                ViewStateItemGroup vsig = mPresenter.createBsItem(null);
                if (vsig != null) {
                    updateQtyItem(new Pair2(EventType.ON_CLEAR, ClearMode.CLEAR), vsig);
                }
            } else if (tradeFieldId == TradeFieldId.FIELD_ID_BUTTON_GROUP) {

                ViewStateItemGroup vsig = mPresenter.createConditionItem(null);
                if (vsig != null) {
                    updateButtonItem(new Pair2(EventType.ON_CLEAR, ClearMode.CLEAR), vsig);
                }
            } else if (tradeFieldId == TradeFieldId.FIELD_ID_PRICE) {

                ViewStateItemGroup vsig = mPresenter.createPriceItem(null);
                if (vsig != null) {
                    updatePriceItem(new Pair2(EventType.ON_CLEAR, ClearMode.CLEAR), vsig);
                }
            } else if (tradeFieldId == TradeFieldId.FIELD_ID_INFO) {

                ViewStateItemGroup vsig = mPresenter.createViewItem((Vector<Object>) null);
                if (vsig != null) {
                    updateInfoItem(new Pair2(EventType.ON_CLEAR, ClearMode.CLEAR), vsig);
                }
            }
        }
    }

    /***********************
     * 事件                        *
     ***********************/
    public void setBSType(OrderSide bs) {

        if (bs != mBSType) {
            mBSType = bs;
        }
    }

    protected void notifyOrderSide(OrderSide bsType) {

        // The host and the event listener each receive the side only when they are present.
        if (mViewHost != null) {

            mViewHost.setOrderSide(bsType);
        }

        if (mEventListener != null) {
            mEventListener.onSideChanged(bsType);
        }
    }

    /**
     * Stored as given; submitBuySell, queryNewOrder and isTradeIdReady read it.
     */
    public void setTradeIDResult(PairLotSizeResult value) {
        mTradeIDResult = value;
    }

    /**
     * Returning false makes handleFivePriceEvent ignore the event; the widget passed in is null
     * when the event object is not a FivePriceWidget.
     */
    protected abstract boolean handleFivePriceWidget(FivePriceWidget widget);

    /**
     * The renderers below are called with a Pair2 of EventType and ClearMode, a ChangeType, or
     * null as the event, depending on whether the update came from dispatchEvent or clearFields,
     * onChange, or the qty and price field helpers.
     */
    protected abstract void updateBsItem(Object event, ViewStateItemGroup group);

    protected abstract void updateQtyItem(Object event, ViewStateItemGroup group);

    protected abstract void updatePriceItem(Object event, ViewStateItemGroup group);

    protected abstract void updateInfoItem(Object event, ViewStateItemGroup group);

    protected abstract void updateCondItem(Object event, ViewStateItemGroup group);

    protected abstract void updateOtItem(Object event, ViewStateItemGroup group);

    protected abstract void updateTtItem(Object event, ViewStateItemGroup group);

    protected abstract void updateButtonItem(Object event, ViewStateItemGroup group);

    /**
     * Updates the symbol field.
     */
    protected abstract void updateSymbolItem(Object event, ViewStateItemGroup group);

//endregion

    public void setIsUpdatePrice(boolean value) {
        mIsUpdatePrice = value;
    }

    public boolean getIsUpdatePrice() {
        return mIsUpdatePrice;
    }

    /**
     * --------------------------------------------------------------------------------
     * View State
     * --------------------------------------------------------------------------------
     **/

    public void setViewStateNormal() {

        mViewState = ViewState.NORMAL;
    }

    public void setViewStateDisable() {

        mViewState = ViewState.DISABLE;
    }

    public ViewState getViewState() {

        return mViewState;
    }

    /**
     * Requests symbol data from the symbol service.
     */
    protected void requestSymbolQuery(String symId) {
        if (DjHelper.isNullOrEmpty(symId) == false) {
            requestSymbolInfo(symId);
        }
    }

    /**
     * Stores symbol data and takes the symbol ID from it.
     */
    protected void setSymbolData(SymbolQuery symbolData) {

        // mSymbolID is taken from the data only when its base info exists; otherwise the previous
        // ID remains, and mSymbolID2 is not touched.
        mSymbolData = symbolData;
        if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
            mSymbolID = mSymbolData.symbolBaseInfo.getSymbolId();
        }
    }

    protected void setSymbolIds(String symbolId1, String symbolId2) {

        // A null second ID keeps the previous mSymbolID2, so this method cannot clear it;
        // clearSymbolData does that.
        mSymbolID = symbolId1;
        if (symbolId2 != null) {
            mSymbolID2 = symbolId2;
        }
    }

    public void openNumericKeyboard(TradeKeyboardConstants.KeyboardType keyboardType, NumericEditText editText, View parentRootView) {

        // The keyboard is opened by posting a config on the event bus, and its symbol ID is empty
        // when no symbol data is loaded.
        String symbolId = "";
        if (mSymbolData != null && mSymbolData.symbolBaseInfo != null) {
            symbolId = mSymbolData.symbolBaseInfo.getSymbolId();
        }

        TradeKeyboardConstants.KeyboardConfig config = new TradeKeyboardConstants.KeyboardConfig(keyboardType, editText, null, symbolId, "", parentRootView, KeyboardStyle.STYLE3, TradeKeyboardConstants.PushType.PUSH_TYPE_HEIGHT_All);
        EventBus.post("KeyboardControllerReceiver", "KeyboardControllerOpen", config);
    }

    protected void setHoldingToOrderBS(OrderSide value) {
        mHoldingToOrderBS = value;
    }

    protected OrderSide getHoldingToOrderBS() {
        return mHoldingToOrderBS;
    }

    protected void setHoldingToOrderPrice(String value) {
        mHoldingToOrderPrice = value;
    }

    protected String getHoldingToOrderPrice() {
        return mHoldingToOrderPrice;
    }

    protected void setHoldingToOrderQty(String value) {
        mHoldingToOrderQty = value;
    }

    protected String getHoldingToOrderQty() {
        return mHoldingToOrderQty;
    }

    protected void setHoldingToOrderOT(com.garnebex.djcoretrade.data.order.AccountType value) {
        mHoldingToOrderOT = value;
    }

    protected com.garnebex.djcoretrade.data.order.AccountType getHoldingToOrderOT() {
        return mHoldingToOrderOT;
    }

    protected void clearHoldingToOrderBS() {
        mHoldingToOrderBS = null;
    }

    protected void clearHoldingToOrderPrice() {
        mHoldingToOrderPrice = null;
    }

    protected void clearHoldingToOrderQty() {
        mHoldingToOrderQty = null;
    }

    protected void clearHoldingToOrderOT() {
        mHoldingToOrderOT = null;
    }

    protected void clearHoldingToOrderCond() {
        mHoldingToOrderCond = null;
    }

    protected void setHoldingToOrderCond(TimeInForce value) {
        mHoldingToOrderCond = value;
    }

    protected TimeInForce getHoldingToOrderCond() {
        return mHoldingToOrderCond;
    }

    public boolean isTradeLoggedIn() {
        // The result comes from SymbolTradeHelper.isForceClearNoAccountHint.
        return SymbolTradeHelper.isForceClearNoAccountHint();
    }

    // 刷新Symbol View Set NoAccount帳號狀態
    public void refreshViewStateByAccount() {
        // The view state changes only when that check returns true; then a null account disables
        // it and any selected account makes it normal.
        if (isTradeLoggedIn()) {
            if (mSelectAccount == null) {
                setViewStateDisable();
            } else {
                setViewStateNormal();
            }
        }
    }

    public boolean isSupportedOrderMode() {
        return false;
    }

    /***********************
     * 委託欄位                *
     ***********************/
    @Override
    public TradeAccount getTradeAccount() {
        return mSelectAccount;
    }

    @Override
    public OrderSide getBS() {

        return mBSType;
    }

    @Override
    public ProductType getTT() {

        return mTT;
    }

    @Override
    public com.garnebex.djcoretrade.data.order.AccountType getOT() {

        return mOT;
    }

    public TimeInForce getCond() {

        return mCond;
    }

    @Override
    public String getQty() {
        return mCurrentQty;
    }

    @Override
    public String getPrice() {
        return mCurrentPrice;
    }

    @Override
    public PriceType getPT() {

        return mPriceType;
    }

    @Override
    public String getSymbolID() {
        return mSymbolID;
    }

    @Override
    //將外界需要的資料透過Interface回饋出去
    //會將物件放到 mTypeObjs  取出時要做型別轉換
    public ExtraInfo getExtraInfo(ExtraInfo.ExtraType extraType) {
        // Unhandled extra types return null. Values go into mTypeObjs as a Vector holding either
        // the visible flag or one OrderQtyInfo.
        ExtraInfo extraInfo = null;
        switch (extraType) {
            case EXTRA_TYPE_VISIBLE: {
                extraInfo = new ExtraInfo();
                extraInfo.mType = extraType;
                extraInfo.mTypeObjs = new Vector<Object>();
                extraInfo.mTypeObjs.add(mIsVisible);
                break;
            }
            case EXTRA_TYPE_QTY_RULE_PARAM: {
                extraInfo = new ExtraInfo();
                extraInfo.mType = extraType;
                extraInfo.mTypeObjs = new Vector<Object>();
                OrderQtyInfo qtyRuleInfo = new OrderQtyInfo();
                qtyRuleInfo.tradeAccount = mSelectAccount;
                qtyRuleInfo.viewQty = mCurrentQty;
                qtyRuleInfo.symbolID = mSymbolID;
                // The symbol detail is null when no symbol info has been resolved.
                qtyRuleInfo.symbolInfo = mSymbolInfo != null ? mSymbolInfo.getDetail() : null;
                qtyRuleInfo.tt = mTT;
                qtyRuleInfo.lotSize = mLotSize;
                qtyRuleInfo.qtyLimit = mQtyLimitItem;
                extraInfo.mTypeObjs.add(qtyRuleInfo);
                break;
            }
            default:
                break;
        }

        return extraInfo;
    }

    /**
     * --------------------------------------------------------------------------------
     * 五檔
     * --------------------------------------------------------------------------------
     **/
    public String getTradePriceString(OrderSide value, QuoteFields tradePriceItem, boolean isTradePriceUpdateWithSetting) {

        String priceString = "";
        // A null quote item gives an empty string.
        if (tradePriceItem != null) {

            // With the setting flag and trade settings on, the presenter's QuoteField for the side
            // picks the bid, ask or last price, falling back to the last price and then the
            // previous close when blank. For example, side B with field Bid, a blank bid and a
            // price of 10.5 gives 10.5.
            boolean isNeedConvertPrice = true;
            if (isTradePriceUpdateWithSetting == true) {
                priceString = tradePriceItem.mPriceValue;

                if (TradeUtil.isTradeSettingEnabled()) {
                    QuoteField tradePriceType = mPresenter.getQuoteField(value);

                    // A null QuoteField leaves isNeedConvertPrice true, so the generic rule below,
                    // price and then previous close, runs instead.
                    if (tradePriceType != null) {
                        if (tradePriceType == QuoteField.Clear) {
                            // Clear leaves the price empty
                            priceString = "";
                        } else {
                            switch (tradePriceType) {
                                case Bid:
                                    priceString = tradePriceItem.mBidValue;
                                    break;
                                case Ask:
                                    priceString = tradePriceItem.mAskValue;
                                    break;
                                case Price:
                                    priceString = tradePriceItem.mPriceValue;
                                    break;
                                default:
                                    break;
                            }

                            if (QuoteFormatUtil.isBlankValue(priceString)) {
                                priceString = tradePriceItem.mPriceValue;
                            }

                            if (QuoteFormatUtil.isBlankValue(priceString)) {
                                priceString = tradePriceItem.mPreClose;
                            }
                        }
                        isNeedConvertPrice = false;
                    }
                    logger.debug("getTradePriceString, tradeSetting, isTradePriceUpdateWithSetting={}, bs={}, tradePriceType={}, priceString={}, mTradePriceItem={}", isTradePriceUpdateWithSetting, value, tradePriceType, priceString, tradePriceItem);
                }
            }

            // This path also runs when the setting flag is false: the last price is used, or the
            // previous close when the price is blank.
            if (isNeedConvertPrice) {
                logger.debug("getTradePriceString, isTradePriceUpdateWithSetting={}, priceString={}, mTradePriceItem={}", isTradePriceUpdateWithSetting, priceString, tradePriceItem);
                priceString = tradePriceItem.mPriceValue;
                if (QuoteFormatUtil.isBlankValue(priceString)) {
                    priceString = tradePriceItem.mPreClose;
                }
            }
        }

        return priceString;
    }

    public abstract void onTradeOrderReady();

    /**
     * --------------------------------------------------------------------------------
     * Progress ing
     * --------------------------------------------------------------------------------
     **/
    protected void setIgnoreMatchCount2(boolean isSet) {
        // The flag reaches the full-screen host only when exactly one receiver is registered.
        LinkedList<Object> receivers = EventBus.getReceivers("TRADE_OPEN_FULLSCREEN");
        if (receivers.size() == 1) {
            TradeScreenHost sh = (TradeScreenHost) receivers.get(0);
            sh.setIgnoreMatchCount(isSet);
        }
    }

    /**
     * Returns "0" unless hasLotSize1 is false and TradeUtil's lot size for mTradeType is numeric;
     * hasLotSize1 true yields "0" every time.
     */
    public String getLotSizeString(boolean hasLotSize1, TradeSymbolInfo tradeSymbolInfo, PairLotSizeResult pairLotSizeResult) {
        String lotSize;

        lotSize = String.valueOf(0);
        if (hasLotSize1 == false) {

            String lotSizeStr = TradeUtil.getLotSize(mTradeType, pairLotSizeResult);
            if (TradeUtil.isNumeric(lotSizeStr)) {

                lotSize = lotSizeStr;
            }
        }

        return lotSize;
    }

    protected void getDefaultLotSize() {
        boolean hasLotSize1 = false;

        // Passes false and no lot-size data, so TradeUtil's type default is used; only a positive
        // result replaces mLotSize, and "0" leaves it as it was.
        String lotSizeStr = getLotSizeString(hasLotSize1, null, null);
        if (TradeUtil.isPositiveNumber(lotSizeStr)) {
            mLotSize = lotSizeStr;
        }
    }

    /**
     * --------------------------------------------------------------------------------
     * button
     * --------------------------------------------------------------------------------
     **/
    public void handleBuySellEvent(boolean isVisible, OrderSide bsType) {

        // 買賣別控制買賣按鈕enable
        if (bsType == OrderSide.B) {

            // Side B toggles with the BUY action and S with SELL, and both land on the second
            // bottom button in setButtonEnabled; any other side disables that button.
            setButtonEnabled(OrderAction.BUY, isVisible);
        } else if (bsType == OrderSide.S) {

            setButtonEnabled(OrderAction.SELL, isVisible);
        } else {

            setButtonEnabled(null, false);
        }
    }

    public void setButtonState(OrderAction orderAction, ViewStateItem viewItem) {

        // At least two bottom buttons are needed: index 0 is Clear and index 1 is the buy/sell
        // button.
        if ((viewItem == null) || (mBottomButtons == null) || (mBottomButtons.length < 2)) {
            return;
        }

        TextView clearButton = mBottomButtons[0];
        TextView buySellButton = mBottomButtons[1];

        if ((clearButton != null) && (orderAction == OrderAction.CLEAR)) {

            clearButton.setText(viewItem.dispValue);
            clearButton.setTag(orderAction);
            clearButton.setBackgroundResource(AppResIds.DrawableIds.drawable_trade_order_bg_corner_3dp_white);

            // Clear is enabled with a non-empty symbol ID, or with a present side other than None.
            clearButton.setEnabled(DjHelper.isNullOrEmpty(mSymbolID) == false || (OrderSide.isPresent(mBSType) && mBSType != OrderSide.None));
        } else if (buySellButton != null) {

            buySellButton.setText(viewItem.dispValue);
            buySellButton.setTag(orderAction);

            // The NONE action still shows its text but disables the button.
            buySellButton.setEnabled(orderAction != OrderAction.NONE);

            // Only positive resource IDs are applied. getButtonBackground gives -1 for unmapped
            // actions and getSubViewType gives -1 by default, which keep the current drawable and
            // text colour.
            int redButtonBGResId = getButtonBackground(mSelectAccount, orderAction);
            if (redButtonBGResId > 0) {
                buySellButton.setBackgroundResource(redButtonBGResId);
            }

            int layoutResId = getSubViewType(mSelectAccount);
            if (layoutResId > 0) {
                buySellButton.setTextColor(ContextCompat.getColorStateList(getContext(), layoutResId));
            }
        }
    }

    protected int getButtonBackground(TradeAccount tradeAccount, OrderAction orderAction) {
        int redButtonBGResId = -1;
        if (orderAction == OrderAction.NONE) {

            redButtonBGResId = AppResIds.DrawableIds.drawable_trade_order_bg_corner_3dp_white;
        } else if (orderAction == OrderAction.BUY) {

            redButtonBGResId = AppResIds.DrawableIds.drawable_trade_order_bg_corner_3dp_red;
        } else if (orderAction == OrderAction.SELL) {

            redButtonBGResId = AppResIds.DrawableIds.drawable_trade_order_bg_corner_3dp_green;
        }

        return redButtonBGResId;
    }

    /**
     * -1 means no text colour override; a subclass can return a colour state list resource here.
     */
    protected int getSubViewType(TradeAccount account) {
        return -1;
    }

    public void setButtonEnabled(OrderAction orderAction, boolean isEnabled) {

        if ((mBottomButtons == null) || (mBottomButtons.length < 2)) {
            return;
        }

        TextView clearButton = mBottomButtons[0];
        TextView buySellButton = mBottomButtons[1];

        // Any action other than CLEAR, including null, targets the buy/sell button.
        if ((clearButton != null) && (orderAction == OrderAction.CLEAR)) {

            clearButton.setEnabled(isEnabled);
        } else if (buySellButton != null) {

            buySellButton.setEnabled(isEnabled);
        }
    }

    protected abstract OrderEntry buildConfirmEntry(OrderSide bs);

    protected abstract com.garnebex.djcoretrade.data.order2.OrderEntry buildOrderEntry(OrderSide bs);

    /**
     * handleBuySellClicked acts only on RESULT_PRICE_VALID, RESULT_PRICE_INVALID_CONTINUE and
     * RESULT_PRICE_INVALID; a null result or any other status ends the flow with no message.
     */
    protected abstract QtyCheckResult checkPrice(boolean isSkip);

    protected void refreshOrderButtons(Object obj) {

        if (mPresenter == null) {
            return;
        }

        // A null area item skips the update; a non-null one is applied through
        // updateOrderButtonGroup with the caller's event object.
        ViewStateItemGroup vsig = mPresenter.createAreaItem(null);
        if (vsig != null) {
            updateOrderButtonGroup(obj, vsig);
        }
    }

    protected void refreshTtGroup(Object obj, boolean isTTVisible) {

        if (mPresenter == null) {
            return;
        }

        // The visibility flag is the only parameter to createOrderBtnItem, and the result is
        // rendered by updateTtItem.
        Vector<Object> params = new Vector<Object>();
        params.add(isTTVisible);
        ViewStateItemGroup vsig = mPresenter.createOrderBtnItem(params);

        if (vsig != null) {
            updateTtItem(obj, vsig);
        }
    }

    /**
     * Zero keeps the layout's own background, as initView skips setBackgroundColor for it.
     */
    protected int getBackgroundColor() {
        return 0;
    }

    public View getExtraView() {
        return null;
    }

    /**
     * --------------------------------------------------------------------------------
     * Keyboard
     * --------------------------------------------------------------------------------
     **/
    private void registerKeyboardReceivers() {
        // Registered on each show and removed on each hide by onVisibilityChanged, while the
        // five-price receiver stays registered from registerReceivers until onDetach.
        EventBus.register("KeyboardControllerReceiver", this);
        EventBus.register("AutoSuggestionControllerReceiver", this);
    }

    private void unregisterKeyboardReceivers() {
        EventBus.unregister("KeyboardControllerReceiver", this);
        EventBus.unregister("AutoSuggestionControllerReceiver", this);
    }

    protected void closeKeyboardIfPriceEditing() {
        if (mIsPricePickerEdit) {
            TradeKeyboardController.closeKeyboard();
        }
    }

    protected void closeKeyboardIfQtyEditing() {
        if (mIsQtyPickerEdit) {
            TradeKeyboardController.closeKeyboard();
        }
    }

    @Override
    public void onEvent(String event, String eventId, Object obj) {
        // Events under other receiver names fall through with no action.
        switch (event) {
            case "TradeFivePriceKeyboardV2Receiver": {
                handleFivePriceEvent(eventId, obj);
                break;
            }
            case "AutoSuggestionControllerReceiver": {
                handleAutoSuggestionEvent(eventId);
                break;
            }
        }
    }

    private void handleAutoSuggestionEvent(String eventId) {
        switch (eventId) {
            // Scrolling is locked while a suggestion mask is shown and unlocked when it is hidden.
            case "AutoSuggestionControllerShowMask": {
                setScrollViewScrollable(false);
                break;
            }
            case "AutoSuggestionControllerHideMask": {
                setScrollViewScrollable(true);
                break;
            }
        }
    }

    private void handleFivePriceEvent(String eventId, Object obj) {
        FivePriceWidget fivePriceKeyboard = null;
        if (obj instanceof FivePriceWidget) {

            fivePriceKeyboard = (FivePriceWidget) obj;
        }

        // A subclass can reject the widget, and then the table flag is left untouched.
        if (handleFivePriceWidget(fivePriceKeyboard) == false) {

            return;
        }

        switch (eventId) {
            case "TradeFivePriceKeyboardV2ShowTable": {
                mIsFivePriceTableShow = true;
            }
            break;
            case "TradeFivePriceKeyboardV2HideTable": {
                mIsFivePriceTableShow = false;
            }
        }
    }

    private void setScrollViewScrollable(boolean isScroll) {
        // Without an outer scroll view the request is dropped and mIsScrollable keeps its old
        // value, which a later show applies again.
        if (mOuterScrollView == null) {
            return;
        }
        mIsScrollable = isScroll;
        mOuterScrollView.setScrollable(isScroll);
    }

    public enum ViewState {
        NORMAL,
        DISABLE,
    }

    // ICertFlowCallback
    @Override
    public void onAutomationCertFlowNotify(ICertOperationResult certOperationResult) {

    }

    @Override
    public void onCertFlowCancel() {
        //Override me
    }

    @Override
    public void onCertFlowError(CertFlowContext certFlowContext, ICertOperationResult certOperationResult) {
        //Override me
    }

    @Override
    public void onCertFlowNotify(ICertProvider certProvider, CertFlowContext certFlowContext) {
        // A send is triggered only after a successful cert flow, when the cert center's operation
        // callback asks for auto-send for the selected account's TSID and this attempt has not
        // already started sending.
        if (certFlowContext.status == CertFlowContext.FlowStatus.SUCCESS) {
            ICertOperationCallback operateCallback = CertCenter.getInstance().getOperationCallback();

            if ((operateCallback != null) &&
                    (mSelectAccount != null) &&
                    (operateCallback.isNeedAutoSendOrder(mSelectAccount.getTSID())) &&
                    (mIsSendOrderNew == false)) {
                sendOrder();
            }
        }
    }

    // implements ResultListener
    @Override
    public void onError(NamedItem error) {
        // New-order errors are only logged here.
        logger.error("TRACE_NEWORDER_STATE, onNewOrderError, errorCode={}, errorMsg={}", error.getCode(), error.getName());
    }

    @Override
    public void onResult3(String orderToken, boolean isFallback, OrderResponse status, boolean isSentToServer) {

        logger.debug("TRACE_NEWORDER_STATE, onNewOrderResult, token={}, mOrderToken={}, status={}, status.state={}", orderToken, mOrderToken, status, status.state);
        // Results that arrive before any order started sending are ignored.
        if (DjHelper.isNullOrEmpty(mOrderToken)) {

            return;
        }

        // Only fallback results for the current token are inspected, and their OK or Error state
        // is logged.
        if (isFallback == true) {

            if (mOrderToken.equals(orderToken)) {

                if (status.state == OrderState.OK) {

                    logger.debug("TRACE_NEWORDER_STATE, onNewOrderResult, send NewOrder SUCCESS!!! dispNo={}, stateMsg={}, isPreOrder={}", status.dispNo, status.stateMsg, status.isPreOrder);
                } else if (status.state == OrderState.Error) {

                    logger.debug("TRACE_NEWORDER_STATE, onNewOrderResult, ERROR, errorCode={}, errorMsg={}", status.error.getCode(), status.error.getName());
                }
            }
        }
    }
}
