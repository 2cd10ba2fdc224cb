/*
 * Abstract order entry view that routes a new order through an optional order presenter, a
 * confirmation dialog and the order result callbacks. Subclasses supply the presenter through
 * createOrderHelper, the order settings through getOrderSetting, the five price keyboard, and
 * where the confirm view is attached. registerReceivers must run first, because it creates the
 * presenter that most later callbacks use. A buy or sell click goes to the presenter, whose
 * onQueryOrder callback opens the confirm dialog. onSymbolSelected then confirms or sends the
 * order, and onResult3 or onError drive the presenter's process dialog. The view also binds the
 * five price keyboard to its outer scroll view and reacts to connection status.
 */
package com.garnebex.djcoreapp.view.place.orderbox;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;

import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.view.place.neworder.BaseOrderPresenter;
import com.garnebex.djcoreapp.view.place.neworder.OrderParams;
import com.garnebex.djcoreapp.view.place.neworder.TradeOrderMarker;
import com.garnebex.djcoreapp.view.place.widget.AbsBaseTradeOrderConfirmView;
import com.garnebex.djcoreapp.view.place.widget.ConfirmSymbolStyle;
import com.garnebex.djcoreapp.view.place.widget.ConfirmViewActionListener;
import com.garnebex.djcoreapp.view.place.widget.TradeOrderConfirmViewV3;
import com.garnebex.djcoretrade.data.order2.OrderEntry;
import com.garnebex.djcoretrade.data.order2.OrderResponse;
import com.garnebex.djcoretrade.data.order2.OrderState;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.event.ClearMode;
import com.garnebex.djcoretrade.event.EventType;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.tradeapi.TradeOrder;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoretrade.neworder.NewOrderHandler;
import com.garnebex.djcoretrade.i.c.a.datacenter.QtyCheckResult;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardConstants;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.widget.controls.XNumberPicker;
import com.garnebex.djcoreview.widget.fivepricekeyboard.FlashPlaceWidget;
import com.garnebex.djcoreview.widget.h.MaskPopup;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.numerickeyboard.KeyboardStyle;
import com.garnebex.djcoreview.widget.numerickeyboard.NumericEditText;
import com.garnebex.djcoreview.widget.scrollview.ControllableScrollView;
import com.garnebex.djmodetrade2.OrderAction;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.ViewEventListener;

public abstract class DaqAbsTradeOrderViewV2 extends AbsTradeOrderViewV2 implements BaseOrderPresenter.QueryNewOrderListener,
        ConfirmViewActionListener {
    /**
     * Presenter for buy/sell clicks and the process dialog. It stays null unless a subclass
     * overrides createOrderHelper. onVisibilityChanged, onExit, onResult3, onError and
     * onOrderCompleted use it directly, so a subclass that reaches those callbacks needs a
     * non-null presenter.
     */
    protected BaseOrderPresenter mOrderHelper;
    /**
     * When true, a sent order sets the presenter's process dialog flag and clears the order mode.
     * It also changes back handling in the confirm view and how onResult3 and onError treat the
     * dialog.
     */
    protected boolean mNeedSendOrderPending = true;
    protected Handler mHandler;
    protected View.OnTouchListener mScrollViewOnTouchListener;
    protected AbsTradeOrderViewV2.NumberPickerHandler mXNumberPickerEventHandler;

    /**
     * mIsOutScrollViewReady turns true after the outer scroll view's first global layout.
     * mIsFivePriceSetScrollView keeps the keyboard from being bound to that scroll view more than
     * once. onRelease resets both.
     */
    protected boolean mIsOutScrollViewReady = false;
    protected boolean mIsFivePriceSetScrollView = false;
    protected boolean mIsFlashPlaceOpened = false;
    /**
     * Current confirm view. It is built lazily in showConfirmView and set to null when its dialog
     * is dismissed, so the next confirmation builds a new one.
     */
    public AbsBaseTradeOrderConfirmView mConfirmView;
    public MessageBox mConfirmViewMessageBox;

    public DaqAbsTradeOrderViewV2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public void registerReceivers() {
        // Runs before super.registerReceivers so that mOrderHelper already exists for the base
        // registration and for every later callback that uses it.
        mHandler = new Handler(Looper.getMainLooper());
        setupOrderHelper();
        super.registerReceivers();
    }

    /**
     * Copies the view's current confirm-view flag, host and pending setting into the presenter and
     * registers this view as its query and result listener. A null presenter leaves submitBuySell
     * and onSymbolSelected on their base-class paths.
     */
    protected void setupOrderHelper() {
        mOrderHelper = createOrderHelper();
        if (mOrderHelper != null) {
            mOrderHelper.setConfirmViewEnable(mIsConfirmViewEnable);
            mOrderHelper.setViewHost(mViewHost);
            mOrderHelper.setQueryNewOrderListener(this);
            mOrderHelper.setOnNewOrderResultListener((NewOrderHandler.ResultListener) this);
            mOrderHelper.setProcessDialogShown(mNeedSendOrderPending);
        }
    }

    /**
     * 五檔面版還沒被打開前，視為關閉狀態
     */
    protected boolean isFlashPlaceClosed() {
        return !mIsFlashPlaceOpened;
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        // Until the five price panel is opened, visibility goes through the base class, and the
        // presenter's confirm-view flag is refreshed. The process dialog is made cancelable only
        // while visible. Once the panel is open, only mIsVisible is recorded.
        if (isFlashPlaceClosed()) {
            super.onVisibilityChanged(visible);
            mOrderHelper.setConfirmViewEnable(mIsConfirmViewEnable);
            mOrderHelper.setProcessDialogCancelable(visible);
        } else {
            mIsVisible = visible;
        }
    }

    @Override
    public void onTradeParamsChanged(TradeAccount account, TradeParams quote) {
        super.onTradeParamsChanged(account, quote);
        // When TradeViewHelper maps quote.mPT to a name, that name is written as the quote's
        // price. Otherwise the price is left as the base class set it.
        if (quote != null) {
            String priceTypeName = TradeViewHelper.getPriceTypeName(quote.mPT);
            if (priceTypeName != null) {
                quote.setPrice(priceTypeName);
            }
        }
    }

    @Override
    public void onExit() {
        super.onExit();
        mOrderHelper.setConfirmViewEnable(mIsConfirmViewEnable);
    }

    @Override
    protected void onClearButtonClicked() {
        super.onClearButtonClicked();
        // Refreshes the box for the current side, then logs a page view for the clear action with
        // a null parameter, which gives empty id and extra strings.
        OrderBoxUtils.refreshOrderBox(getContext(), this, mBSType);
        reportUserLoggerPv(UserLogConstants.PageId.PAGE_TRADE_PLACE_CLEAR.getValue(), null);
    }

    @Override
    public boolean onBackPressedInConfirm() {
        // With pending enabled and no process dialog on screen, this returns true without calling
        // the base handling.
        if (mNeedSendOrderPending && !mOrderHelper.isProcessDialogShowing()) {
            return true;
        }
        return super.onBackPressedInConfirm();
    }

    @Override
    protected void sendOrder() {
        // mIsSendOrderNew records whether queryNewOrder actually sent the order.
        OrderEntry tradeOrder = mOrderObj;
        mIsSendOrderNew = queryNewOrder(tradeOrder);
    }

    @Override
    protected boolean queryNewOrder(OrderEntry tradeOrder) {
        String token = null;
        boolean isSendOrder = false;
        // Certification runs only when the view is visible, an account is selected and an order
        // exists; otherwise false is returned and nothing is dispatched. The trade id update flag
        // is cleared and the trade id refreshed before certifyOrder is called.
        if (mIsVisible && mSelectAccount != null && tradeOrder != null) {
            mIsTradeIDUpdate = false;
            updateTradeId(tradeOrder, mTradeIDResult, mSymbolInfo);
            final Pair2<String, Boolean> returnToken =
                    mPresenter.certifyOrder(tradeOrder, isTDateRequired(), mSelectAccount, this, this);
            // certifyOrder returns the token and whether to send. For example, (token, true) leads
            // to the pending request, a stored mOrderToken and a SEND_ORDER event, while (token,
            // false) discards the token.
            isSendOrder = returnToken.second;
            token = returnToken.first;
        }
        logger.debug("TRACE_NEWORDER_STATE, queryNewOrder, isSendOrder={}", isSendOrder);
        if (isSendOrder) {
            if (mNeedSendOrderPending) {
                requestSendOrder(true);
            }
            mOrderToken = token;
            dispatchEvent(EventType.SEND_ORDER);
        }
        return isSendOrder;
    }

    /**
     * Gives the number picker the shared trade place background; a null picker is ignored.
     */
    protected void setPickerBackground(XNumberPicker picker) {
        if (picker != null) {
            ViewUtils.setBackgroundResource(getContext(), picker, AppResources.DrawableRes.bg_widget_trade_place_xnumberpicker);
        }
    }

    protected void applyPickerBackground(XNumberPicker pickerView) {
        if (pickerView != null) {
            ViewUtils.setBackgroundResource(getContext(), pickerView, AppResources.DrawableRes.bg_widget_trade_place_xnumberpicker);
        }
    }


    @Override
    protected abstract FlashPlaceWidget getFivePriceKeyboard();

    protected String addCalStockPrefix(String vType) {
        // Prefixes the calstock string resource unless the type is null, empty or "-". For
        // example, "-" comes back unchanged, while any other value gets the prefix.
        if (!DjHelper.isNullOrEmpty(vType) && !vType.equalsIgnoreCase("-")) {
            vType = getContext().getResources().getString(AppResources.StringRes.string_calstock_prefix) + vType;
        }
        return vType;
    }

    @Override
    public void openNumericKeyboard(TradeKeyboardConstants.KeyboardType type, NumericEditText editText, View anchor) {
        // A missing symbol or base info gives an empty symbol name. The keyboard always uses
        // STYLE4 with the full-height push type, and the request is posted on the event bus to the
        // keyboard controller receiver instead of being opened here.
        String symbolName = ((mSymbolData == null) || (mSymbolData.symbolBaseInfo == null)) ? "" : mSymbolData.symbolBaseInfo.getSymbolName();
        KeyboardStyle keyboardStyle = KeyboardStyle.STYLE4;
        TradeKeyboardConstants.KeyboardConfig config = new TradeKeyboardConstants.KeyboardConfig(type, editText, null, symbolName, "", anchor, keyboardStyle, TradeKeyboardConstants.PushType.PUSH_TYPE_HEIGHT_All);
        EventBus.post("KeyboardControllerReceiver", "KeyboardControllerOpen", config);
    }

    /**
     * Does nothing when no view host is attached; the overload below also passes a listener to the
     * host.
     */
    protected void forwardToViewHost(AccountType accountType, ProductType prodId, String priceType) {
        if (mViewHost != null) {
            mViewHost.submitOrder(accountType, prodId, priceType);
        }
    }

    protected void forwardToViewHost(AccountType accountType, ProductType prodId, String PT, ViewEventListener listener) {
        if (mViewHost != null) {
            mViewHost.submitOrderWithListener(accountType, prodId, PT, listener);
        }
    }

    protected void openLightingOrderSettingPage() {
        CommandBus.dispatchCommand(new UrlCommand(CommandId.OPEN_LIGHTING_ORDER_SETTING_PAGE));
    }

    @Override
    public void submitBuySell(boolean isBuy, OrderSide singleRow) {
        // Without a presenter, the base class handles the click. With one, a null order setting
        // (the default from getOrderSetting) drops the click. Otherwise, subclass extras and the
        // settings are applied before the presenter handles the click.
        if (mOrderHelper == null) {
            super.submitBuySell(isBuy, singleRow);
        } else {
            OrderParams params = getOrderSetting();
            if (params != null) {
                setExtraDataToOrderHelper(mOrderHelper);
                mOrderHelper.applyOrderContext(params);
                mOrderHelper.onBuySellClicked(isBuy, singleRow);
            }
        }
    }

    /**
     * Drops every value carried over from a holding (side, price, quantity, OT and condition).
     */
    protected void clearHoldingToOrderData() {
        clearHoldingToOrderBS();
        clearHoldingToOrderPrice();
        clearHoldingToOrderQty();
        clearHoldingToOrderOT();
        clearHoldingToOrderCond();
    }

    protected boolean isSubmitEnabled() {
        return false;
    }

    protected OrderParams getOrderSetting() {
        return null;
    }

    /**
     * Called by submitBuySell right before applyOrderContext, so subclass data is already on the
     * presenter when the settings are applied.
     */
    protected void setExtraDataToOrderHelper(BaseOrderPresenter orderHelper) {
        // for sub class
    }

    @Override
    public void onQueryOrder(OrderSide parmSingleRow, TradeOrderMarker marker) {
        // The presenter calls back here, as its registered query listener, to open the confirm
        // dialog; the marker is not used.
        showConfirmView(parmSingleRow);
    }

    @Override
    public void onOrderCancel() {
        // Only touches the confirm view while it is marked visible.
        if (mIsConfirmViewVisible && mConfirmView != null) {
            mConfirmView.refresh();
        }
    }

    @Override
    public void onProcessDismiss() {
        if (mIsConfirmViewVisible && mConfirmView != null) {
            mConfirmView.reset();
        }
    }

    @Override
    public void onOrderSubmitted() {
        // Same steps as the send branch of queryNewOrder, but no token is stored.
        if (mNeedSendOrderPending) {
            requestSendOrder(true);
        }
        dispatchEvent(EventType.SEND_ORDER);
    }

    @Override
    protected void setTDate(TradeOrder tradeRef) {
        super.setTDate(tradeRef);
        logger.debug("TRACE_TDATE_STATE, handleTDateRefDataUpdate, tradeType={}", mTradeType, tradeRef);
        // After the base class stores the T-date, an open confirm view receives the order info
        // together with the reference's order number.
        if (mConfirmView != null && tradeRef != null) {
            mConfirmView.setOrderInfo(isTDateRequired(), tradeRef, tradeRef.getOrderNo(), mTT);
        }
    }

    @Override
    public void onTDateUpdated(TradeOrder[] response) {
    }

    @Override
    protected OrderEntry buildOrderEntry(OrderSide parmSingleRow) {
        return null;
    }

    @Override
    protected QtyCheckResult checkPrice(boolean isConfirmViewReturn) {
        return null;
    }

    @Override
    protected void showConfirmView(OrderSide parmSingleRow) {
        // Any open trade keyboard is closed before the confirm dialog is built.
        if (TradeKeyboardController.isKeyboardOpen()) {
            TradeKeyboardController.closeKeyboard();
        }
        mIsConfirmViewVisible = true;
        // A newly built confirm view starts with confirm disabled and reports its actions back to
        // this view.
        if (mConfirmView == null) {
            mConfirmView = new TradeOrderConfirmViewV3(getContext());
            mConfirmView.setOnConfirmViewActionListener(this);
            mConfirmView.setConfirmEnabled(false);
        }

        logger.info("TRACE_NEW_ORDER_ACCOUNT, openConfirmView, mSelectAccount={}", mSelectAccount);
        if (mSelectAccount != null) {
            logger.info("TRACE_NEW_ORDER_ACCOUNT, openConfirmView, mSelectAccount={}, mSelectAccount.getDispAID()={}, " +
                            "mSelectAccount.getDispName()={}, mSelectAccount.getRowKey()={}, mSelectAccount.getModelId()={}, " +
                            "mSelectAccount.getTSID()={}, mSelectAccount.getLoginState()={}",
                    mSelectAccount, mSelectAccount.getDisplayAID(), mSelectAccount.getDisplayName(), mSelectAccount.getRowKey(),
                    mSelectAccount.getModelID(), mSelectAccount.getTSID(), mSelectAccount.getLoginState());
        }
        // Without a selected account or a symbol id, no dialog is shown.
        if (mSelectAccount == null) {
            return;
        }
        if (DjHelper.isNullOrEmpty(mSymbolID)) {
            return;
        }
        final com.garnebex.djmodetrade2.view.model.OrderEntry confirmData = buildConfirmEntry(parmSingleRow);

        mConfirmView.setAccount(mSelectAccount);
        mConfirmView.setTradeType(mTradeType);
        mConfirmView.setOrderConfirmData(confirmData);
        mConfirmView.setConfirmSymbolStyle(ConfirmSymbolStyle.SINGLE);
        // The T-date is passed only when one is required, and the view is marked loading in
        // exactly that case.
        if (isTDateRequired()) {
            mConfirmView.setTDate(mTDate);
        } else {
            mConfirmView.setTDate(null);
        }
        mConfirmView.setLoading(isTDateRequired());
        // The subclass places the view first; the view is cleared before the message box wraps it.
        attachConfirmView(mConfirmView);
        mConfirmView.clear();
        showConfirmMessageBox(mConfirmView);
    }

    protected abstract void attachConfirmView(AbsBaseTradeOrderConfirmView view);

    @Override
    protected void hideConfirmView() {
        // Marks the confirm view hidden and dismisses its dialog if a message box was ever built.
        mIsConfirmViewVisible = false;
        if (mConfirmViewMessageBox != null) {
            mConfirmViewMessageBox.getDialog().dismiss();
        }

    }

    public void showConfirmMessageBox(View confirmView) {
        // A new button-less message box wraps the view on every call. It can be cancelled, shows a
        // mask behind it, and on dismissal hides the mask, restores the view's content and drops
        // mConfirmView.
        mConfirmViewMessageBox =
                MessageBox.MessageBoxFactory.create(getContext(), false)
                        .setType(MessageBox.MessageType.MB_NO_BUTTON)
                        .setCustomView(confirmView, false)
                        .build();
        mConfirmViewMessageBox.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                // Once the view has been dropped, a further dismissal does nothing.
                if (mConfirmView == null) return;
                mIsConfirmViewVisible = false;
                mConfirmView.showContent();
                mConfirmView = null;
                MaskPopup.hideMask();
            }
        });

        Dialog dialog = mConfirmViewMessageBox.getDialog();
        dialog.setCancelable(true);
        MaskPopup.showMask(null);
        dialog.show();
    }

    protected void requestSendOrder(boolean requestSend) {
        // Sets the presenter's process dialog flag, then puts the order mode back to
        // ClearMode.DEFAULT.
        mOrderHelper.setProcessDialogFlag(requestSend);
        clearModeChange(ClearMode.DEFAULT);
    }

    @Override
    public void onSymbolSelected(OrderSide parmSingleRow) {
        // With a presenter, the account is requested and the presenter confirms the order. Without
        // one, a missing mOrderObj stops here; otherwise the order goes through sendOrder and
        // queryNewOrder.
        if (mOrderHelper != null) {
            requestNewOrderAccount(mSelectAccount, true);
            mOrderHelper.confirmOrder();
        } else {
            if (mOrderObj == null) {
                return;
            }
            requestNewOrderAccount(mSelectAccount, true);

            sendOrder();
        }
    }

    @Override
    public void onResult3(
            String orderToken,
            boolean isPreOrder,
            OrderResponse response,
            boolean isPending) {
        // Only pre-order results whose token equals the presenter's current, non-empty token are
        // handled. With pending enabled, the process dialog is reset first; if it is still enabled
        // afterwards, nothing more is shown. Otherwise, an Error state puts the error code and
        // name in the dialog, and any other state hides the dialog.
        if (!DjHelper.isNullOrEmpty(mOrderHelper.getOrderToken())) {
            if (isPreOrder && mOrderHelper.getOrderToken().equals(orderToken)) {
                if (mNeedSendOrderPending) {
                    mOrderHelper.resetProcessDialog();
                    if (mOrderHelper.isProcessDialogEnabled()) {
                        return;
                    }
                }
                if (response.state == OrderState.Error) {
                    if (mNeedSendOrderPending) {
                        mOrderHelper.setProcessDialogLoading(false);
                    }
                    mOrderHelper.setProcessDialogMessage(response.error.getCode(), response.error.getName());
                } else {
                    mOrderHelper.hideProcessDialog();
                }
                if (isPreOrder && mOrderHelper.getOrderToken().equals(orderToken)) {
                    if (response.state == OrderState.OK) {
                        logger.info("TRACE_NEWORDER_STATE, onNewOrderResult, send NewOrder SUCCESS!!! dispNo={}, stateMsg={}, isPreOrder={}",
                                response.dispNo, response.stateMsg, response.isPreOrder);
                    } else if (response.state == OrderState.Error) {
                        logger.info("TRACE_NEWORDER_STATE, onNewOrderResult, ERROR, errorCode={}, errorMsg={}", response.error.getCode(), response.error.getName());
                    }
                }
            }

        }
    }

    @Override
    public void onError(NamedItem response) {
        // With pending enabled, the dialog is reset and its loading stopped; the error itself is
        // only logged.
        if (mNeedSendOrderPending) {
            mOrderHelper.resetProcessDialog();
            mOrderHelper.setProcessDialogLoading(false);
        }
        logger.error("TRACE_NEWORDER_STATE, onNewOrderError, errorCode={}, errorMsg={}", response.getCode(), response.getName());
    }

    @Override
    public void onOrderCompleted() {
        // Loading is stopped before the base completion handling runs.
        mOrderHelper.setProcessDialogLoading(false);
        super.onOrderCompleted();
    }

    @Override
    protected boolean hasPriceType(String symbolID) {
        // A symbol has a price type when it is non-empty and TradeViewHelper can parse one from
        // it.
        return !DjHelper.isNullOrEmpty(symbolID) && TradeViewHelper.parsePriceType(symbolID) != null;
    }


    /**
     * Default is null, which keeps submitBuySell and onSymbolSelected on their presenter-free
     * paths.
     */
    protected BaseOrderPresenter createOrderHelper() {
        return null;
    }

    @Override
    protected OnTouchListener getScrollViewOnTouchListener() {
        // Built once and reused. While a five price keyboard exists, its onTouchKeyboard result
        // decides whether a touch on the outer scroll view is consumed; otherwise the touch passes
        // through.
        if (mScrollViewOnTouchListener == null) {
            mScrollViewOnTouchListener = new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    if (getFivePriceKeyboard() != null) {
                        return getFivePriceKeyboard().onTouchKeyboard(event);
                    }
                    return false;
                }
            };
        }
        return mScrollViewOnTouchListener;
    }

    @Override
    protected NumberPickerHandler getXNumberPickerEventHandler() {
        if (mXNumberPickerEventHandler == null) {
            mXNumberPickerEventHandler = new AbsTradeOrderViewV2.NumberPickerHandler();
        }
        return mXNumberPickerEventHandler;
    }

    @Override
    protected void getOuterScrollView() {
        // When the scroll view is already known, the listener is reattached and binding is retried
        // at once. Binding still happens only if the ready flag is set.
        if (mOuterScrollView != null) {
            mOuterScrollView.setOnTouchListener(getScrollViewOnTouchListener());
            notifyFivePriceScrollReady();
            return;
        }
        // 往上尋找外層的 ControllableScrollView
        View current = this;
        // The walk starts at this view itself and climbs parents until it finds a
        // ControllableScrollView or runs out of View parents.
        do {
            if (current instanceof ControllableScrollView) {
                mOuterScrollView = (ControllableScrollView) current;
                mOuterScrollView.setOnTouchListener(getScrollViewOnTouchListener());
                // Readiness waits for the first global layout after discovery. The listener
                // removes itself, so it fires only once.
                mOuterScrollView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                    @Override
                    public void onGlobalLayout() {
                        ViewUtils.removeOnGlobalLayoutListener(mOuterScrollView, this);
                        mIsOutScrollViewReady = true;
                        notifyFivePriceScrollReady();
                    }
                });
                return;
            }
            // The climb stops when a parent is not a View, so a view with no scroll view ancestor
            // leaves mOuterScrollView null.
            current = current.getParent() instanceof View ? (View) current.getParent() : null;
        } while (current != null);
    }


    @Override
    protected void notifyFivePriceScrollReady() {
        // Binds the keyboard at most once, and only after the outer scroll view has laid out;
        // onRelease clears both flags.
        if (mIsOutScrollViewReady && !mIsFivePriceSetScrollView) {
            bindFivePriceScrollParent();
            mIsFivePriceSetScrollView = true;
        }
    }

    protected void bindFivePriceScrollParent() {
        FlashPlaceWidget fivePrice = getFivePriceKeyboard();
        if (fivePrice != null) {
            // Hands the outer scroll view to the keyboard as the parent for its visible count
            // calculation; a null keyboard skips this.
            fivePrice.setCalculateFivePriceVisibleCountParent(mOuterScrollView);
        }
    }

    protected void reportUserLoggerPv(int pageValue, Object param) {
        // Derives the id and extra strings from the page value and parameter, then sends them with
        // this view to UserLogDispatcher.
        final String id = getPageParam(pageValue, param);
        final String p = getPageExtra(pageValue, param);
        logger.debug("reportUserLoggerPv, pv={}, id={}, p={}", pageValue, id, p);
        UserLogDispatcher.logEventWithDetails(this, pageValue, id, p
        );
    }

    // 切換商品時：true 為 "1"，false 為 "2"
    protected String getPageParam(int id, Object obj) {
        // Only the change-symbol page with a Boolean parameter yields a value; every other page, a
        // null or a non-Boolean gives an empty string.
        if (id == UserLogConstants.PageId.PAGE_TRADE_PLACE_CHANGE_SYMBOL.getValue()) {
            if (obj != null && obj instanceof Boolean) {
                return Boolean.parseBoolean(obj.toString()) ? "1" : "2";
            }
        }

        return "";
    }

    /**
     * The default extra is empty for every page.
     */
    protected String getPageExtra(int id, Object obj) {
        return "";
    }

    @Override
    protected void showStockInfo(boolean isOnOverdueTime, String uid, SettleState stateWeb, String pendingCancelQty, String bkgCxl) {

    }

    @Override
    protected void onRelease() {
        // Drops the cached touch listener and clears both scroll flags, while mOuterScrollView
        // itself is kept.
        mScrollViewOnTouchListener = null;
        mIsFivePriceSetScrollView = false;
        mIsOutScrollViewReady = false;
    }

    @Override
    public void onConnectionStatusChanged(Object key, String tsid, SpotConnectionManager.SpotStatus connStatus, ConnectionInfo conn) {
        logger.debug("onStatusChange, connStatus={}", connStatus);
        // Connected_Continued_FAIL and Connected_Continued_OK both count as connected. The FAIL
        // case also reloads: fully for TradeSystem.XQ, and per symbol for any other tsid. Every
        // other status marks the view disconnected, and an open confirm view shows its info area
        // only while disconnected.
        if (connStatus == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL) {
            mIsDisconnect = false;
            if (tsid.equals(TradeSystem.XQ)) {
                this.refresh();
            } else {
                this.refreshAfterSymbolUpdate(tsid);
            }
        } else if (connStatus == SpotConnectionManager.SpotStatus.Connected_Continued_OK) {
            mIsDisconnect = false;
        } else {
            mIsDisconnect = true;
        }
        if (mConfirmView != null) {
            mConfirmView.setInfoVisible(mIsDisconnect);
        }
    }

    /**
     * 憑證相關的帳號改用圓角背景，其他不變
     */
    @Override
    protected int getButtonBackground(TradeAccount account, OrderAction action) {
        // For these accounts, a NONE action gets the white corner background and every other
        // action the orange one; other accounts use the base background.
        if (TradeUtil.isCertRelated(account)) {
            if (action == OrderAction.NONE) {
                return AppResources.DrawableRes.drawable_trade_order_bg_corner_3dp_white;
            } else {
                return AppResources.DrawableRes.drawable_trade_order_bg_corner_3dp_orange;
            }
        }
        return super.getButtonBackground(account, action);
    }

    /**
     * 憑證相關的帳號改用另一組按鈕文字顏色
     */
    @Override
    protected int getSubViewType(TradeAccount account) {
        if (TradeUtil.isCertRelated(account)) {
            return AppResources.ColorRes.text_selector_trade_order_button_systrade;
        } else {
            return AppResources.ColorRes.text_selector_trade_order_button;
        }
    }
}
