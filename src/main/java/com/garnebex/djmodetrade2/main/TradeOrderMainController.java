/*
 * Hosts the trade order screen. A radio-button trade bar picks a product type, and for each type a
 * container view is inflated once, docked, cached in mMapOrderController2 and handed the active
 * account. initControllers wires the bar and checks the first visible button; the check event
 * flows through onCheckedChanged2 and normalizeTradeType into the base class's showSubView.
 * Requests to open the page for a symbol arrive in setOpenTradePageOption. When the target
 * container does not exist yet, the TradeParams wait in mUnHandledHoldingToOrderData and are
 * replayed by the next posted check event. The class also serves as the containers' view host: it
 * supplies bottom buttons, trade modes and the active account, and forwards symbol status text to
 * the mode host.
 */
package com.garnebex.djmodetrade2.main;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.base.eventbus.EventBus;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.ActiveAccountManager;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djcoreview.trade.widget.TradeKeyboardController;
import com.garnebex.djcoreview.util.TradeStatusText;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djcoreview.widget.chekablebutton.DJToolbarRadioButton;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.TradeModeState;
import com.garnebex.djmodetrade2.TradeViewHelper;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.presenter.TradeModeFactory;
import com.garnebex.djmodetrade2.controller.AbsBaseTradeOrderContainer;
import com.garnebex.djmodetrade2.view.TradeOrderViewHost;
import com.garnebex.djmodetrade2.view.ViewEventListener;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class TradeOrderMainController extends AbsTradeOrderMainControllerBase implements DJRadioGroup.OnCheckedChangedListener, TradeOrderViewHost {
    private final Logger logger = LoggerFactory.getLogger(TradeOrderMainController.class);

    /**
     * Resolved once when the class is initialised, so later reads of the theme do not change it.
     */
    protected static final int COLOR_BACKGROUND = mUITheme.getUiColor(AppResIds.ColorIds.color_TRA_TradeOrderDefaultBG_2).background;
    private static final int RES_ID_MARGIN_TRADEBAR_BUTTON = AppResIds.DimenIds.dimen_size_5sp;
    protected DJRadioGroup mTradebar;
    protected ViewGroup mSubViewDock;
    /**
     * False until initControllers completes. While false, check events are handled synchronously
     * in onCheckedChanged2, so the default button chosen during setup shows its container at once.
     */
    protected boolean mInitFinish;

    /**
     * Open-page request whose container did not exist when it arrived. The next posted check event
     * replays it. It is cleared when a container takes it, when a plain bar check is handled, or
     * when a new enabled request comes in.
     */
    protected TradeParams mUnHandledHoldingToOrderData;
    /**
     * Buttons currently shown, in bar order. The first one is the default selection, and position
     * decides whether a button gets the left, middle or right background.
     */
    protected List<DJToolbarRadioButton> mVisibleButtonList = new ArrayList<>();

    private TextView mBottomLeftBtn;
    private TextView mBottomRightBtn;
    private int mBtnWidth = 0;

    /**
     * for MSN, prevents showing the same MSN symbol state repeatedly
     */
    private String mLastMsnSymbolStateString = "";
    /**
     * Returned by isReady. Set to false once an order-only page request is applied.
     */
    private boolean mNeedCheckTDate = AppConfig.DEFAULT_CHECK_TDATE;

    //
    // 建構及析構相關
    //

    public TradeOrderMainController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void initControllers() {
        this.setBackgroundColor(COLOR_BACKGROUND);
        mTradebar = (DJRadioGroup) findViewById(AppResIds.id.id_tradebar);
        mSubViewDock = (ViewGroup) findViewById(AppResIds.id.id_trade_order_sub_viewdock);
        // The listener is registered before setupTradeBarButtons, so the default check it triggers
        // reaches onCheckedChanged2 while mInitFinish is still false.
        mTradebar.setOnCheckedChangedListener(this);
        initSupportTradeTypes();
        // mSupportTypes comes from the base class; zero there makes setupTradeBarButtons fall back
        // to the server-supported set.
        setupTradeBarButtons(mSupportTypes);
        mInitFinish = true;
    }

    /**
     * Rebuilds mSupportTradeTypeList from a fixed candidate list, in candidate order, keeping only
     * the types TradeUtil reports as enabled. Unlike the trade bar, the list also includes FutureM
     * and OptionM.
     */
    protected void initSupportTradeTypes() {
        final ProductType[] types = {
                ProductType.Stock, ProductType.Future, ProductType.FutureM, ProductType.Option,
                ProductType.OptionM, ProductType.EmgStock, ProductType.Oversea
        };

        mSupportTradeTypeList.clear();
        for (ProductType type : types) {
            if (TradeUtil.isTradeTypeEnabled(type)) {
                mSupportTradeTypeList.add(type);
            }
        }
    }

    /**
     * supportTypes is a bit-flag set tested with ProductType.containsFlag. If it is zero,
     * TradeDefaults.getSupportedTradeTypes() is used. If that is also zero, no visibility changes
     * and mVisibleButtonList keeps its old contents. Example: flags for Stock and Option show two
     * buttons, Stock with the left background and Option with the right.
     */
    private void setupTradeBarButtons(int supportTypes) {
        int serverSupportTypes = TradeDefaults.getSupportedTradeTypes();
        if (supportTypes == 0) {
            supportTypes = serverSupportTypes;
        }

        mSupportTypes = supportTypes;

        if (supportTypes != 0) {
            // buttonIds and types are parallel arrays. Index i pairs a button with the product
            // type stored as its tag, which handleTradebarChecked later reads back.
            final int[] buttonIds = {
                    AppResIds.id.id_tradebar_stock_button,
                    AppResIds.id.id_tradebar_future_button,
                    AppResIds.id.id_tradebar_option_button,
                    AppResIds.id.id_tradebar_emerge_button,
                    AppResIds.id.id_tradebar_oversea_button
            };

            final ProductType[] types = {
                    ProductType.Stock,
                    ProductType.Future,
                    ProductType.Option,
                    ProductType.EmgStock,
                    ProductType.Oversea
            };

            mVisibleButtonList.clear();
            DJToolbarRadioButton button;
            for (int i = 0; i < types.length; ++i) {
                ProductType type = types[i];
                button = (DJToolbarRadioButton) findViewById(buttonIds[i]);
                button.setTag(type);
                // Oversea is kept out of this branch and decided in its own block below, so it is
                // appended to the visible list only once.
                if (type != ProductType.Oversea && ProductType.containsFlag(type, supportTypes)) {
                    button.setVisibility(View.VISIBLE);
                    mVisibleButtonList.add(button);
                } else {
                    button.setVisibility(View.GONE);
                }

                //EmgStock check
                if (!TradeViewHelper.isEmgStockOnly() && type == ProductType.EmgStock
                        && mVisibleButtonList.contains(button)) {
                    mVisibleButtonList.remove(button);
                    button.setVisibility(View.GONE);
                }

                // Oversea is last in the arrays, so when its flag is in supportTypes it is
                // appended after every other visible button.
                if (type == ProductType.Oversea) {
                    boolean visible = false;
                    if (AppContextHolder.getAppBuildInfo().isDefaultBroker()) {
                        visible = ProductType.containsFlag(type, supportTypes);
                    } else {
                        visible = ProductType.containsFlag(type, supportTypes);
                    }

                    if (visible) {
                        button.setVisibility(View.VISIBLE);
                        mVisibleButtonList.add(button);
                    } else {
                        button.setVisibility(View.GONE);
                    }
                }
            }
        }

        // Runs even when supportTypes stays zero, selecting the first button of whatever list
        // remains.
        selectDefaultButton();
        setTradeOrderButtonBackground(mVisibleButtonList);
    }

    /**
     * With one button, it gets only the left background. With two, they get left then right. With
     * more, every button between the first and last gets the middle background.
     */
    private void setTradeOrderButtonBackground(List<DJToolbarRadioButton> buttonList) {
        for (int i = 0; i < buttonList.size(); i++) {
            if (i == 0) {
                buttonList.get(i).setBackgroundResource(AppResIds.DrawableIds.selector_trade_bar_left_bg);
            } else if (i == buttonList.size() - 1) {
                buttonList.get(i).setBackgroundResource(AppResIds.DrawableIds.selector_trade_bar_right_bg);
            } else {
                buttonList.get(i).setBackgroundResource(AppResIds.DrawableIds.selector_trade_bar_mid_bg);
            }
        }
    }

    /**
     * Checking the button raises onCheckedChanged2. With an empty list, nothing is selected and no
     * container is shown.
     */
    private void selectDefaultButton() {
        if (mVisibleButtonList.size() > 0) {
            DJToolbarRadioButton button = mVisibleButtonList.get(0);
            logger.debug("TRACE_TRADEBAR_INIT, initDefaultButton, button.getId()={}", button.getId());
            mTradebar.check(button.getId());
        }
    }

    @Override
    protected void onStartLifeCycle() {
        // Both registrations are undone under the same names in onStopLifeCycle.
        EventBus.register("KeyboardControllerReceiver", this);
        EventBus.register("SelectSymbolControlReceiver", this);
        // A null current container leaves the active account as it is.
        syncActiveAccount(getCurrentContainer());

        // Only the older keyboard needs the services set statically on TradeKeyboardController.
        if (!AppConfig.mEnableNewTradeKeyboard) {
            TradeKeyboardController.setSymbolSvc(mModeHost.SymbolSvc());
            TradeKeyboardController.setQuoteSvc(mModeHost.QuoteSvc());
        }
    }

    /**
     * With no active account yet, adopts the container's own account. Otherwise it starts from
     * ActiveAccountManager's stored account for the container's type. It uses the container's
     * selected account instead when the current active account is of a different type.
     */
    private void syncActiveAccount(AbsBaseTradeOrderContainer controller) {
        if (controller != null) {
            if (mActiveAccount == null) {
                setTradeOrderActiveAccount(controller.getTradeAccount());
            } else {
                TradeAccount selectAccount = ActiveAccountManager.getActiveAccountFor(controller.getAccountType());
                if (mActiveAccount.getAccType() != controller.getAccountType()) {
                    selectAccount = controller.getSelectAccount();
                }
                logger.debug("TRACE_ACCOUNT_SYNC, doShowSubView, mActiveAccount={}, selectAccount={}", mActiveAccount, selectAccount);
                setTradeOrderActiveAccount(selectAccount);
            }
        }
    }

    @Override
    protected void onStopLifeCycle() {
        EventBus.unregister("KeyboardControllerReceiver", this);
        EventBus.unregister("SelectSymbolControlReceiver", this);
    }

    @Override
    public void onCheckedChanged2(final View group, final int checkedId) {
        // After setup, handling is deferred through MainThread.post. When it runs, a pending
        // open-page request takes precedence over the button that was checked.
        if (!mInitFinish) {
            handleTradebarChecked(group, checkedId);
        } else {
            //使程式以最後一筆為主
            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    // setOpenTradePageOption checks the bar before storing its pending data, so
                    // this posted run finds the data. It shows that type and then hands the data
                    // to the container mapped for it, if one now exists.
                    if (mUnHandledHoldingToOrderData != null) {
                        ProductType tradeType = holdingOrderTradeType(mUnHandledHoldingToOrderData.mTradeType);
                        normalizeTradeType(tradeType);
                        doSubControllerOnHoldingToOrder(tradeType, mUnHandledHoldingToOrderData);
                    } else {
                        handleTradebarChecked(group, checkedId);
                    }
                }
            });
        }
    }

    private void handleTradebarChecked(View group, int checkedId) {
        // The checked view's tag is the ProductType set in setupTradeBarButtons. Clearing the
        // pending data means a plain bar choice discards a request that was never applied.
        normalizeTradeType((ProductType) group.findViewById(checkedId).getTag());
        mUnHandledHoldingToOrderData = null;
    }

    protected void normalizeTradeType(ProductType tradeType) {
        logger.debug("onTradebarTypeChanged, TradeType={}, mCurrentTradeType={}", tradeType, mCurrentTradeType);
        // Re-selecting the current type returns early, so the container is not shown again.
        if (mCurrentTradeType == tradeType) {
            return;
        }

        showSubView(tradeType);
    }

    @Override
    protected void prepareContainer(ProductType tradeType) {
        // Containers are cached per type. The first request for a type inflates its layout, wires
        // services and callbacks, runs initContainer after all setters and docks the view. If
        // getTradeBarButtonId yields -1, the method returns without creating anything or touching
        // the account.
        AbsBaseTradeOrderContainer controller = mMapOrderController2.get(tradeType);
        if (controller == null) {
            int layoutId = getTradeBarButtonId(tradeType, true);
            if (layoutId == -1) return;
            controller = (AbsBaseTradeOrderContainer) mInflater.inflate(layoutId, null);
            controller.setParent(this);
            controller.setTradeEventCallback(TradeModeState.getInstance());
            controller.setQuoteService(mModeHost.QuoteSvc());
            controller.setSymbolService(mModeHost.SymbolSvc());
            controller.setViewHost(this);
            controller.setIPresenterHelper(this);
            controller.setInitTradeType(tradeType);
            controller.initContainer();
            mSubViewDock.addView(controller);
            controller.requestLayout();

            mMapOrderController2.put(tradeType, controller);
        }
        // Unlike syncActiveAccount, an active account of the same type is kept as it is rather
        // than re-read from ActiveAccountManager.
        if (controller != null) {
            if (mActiveAccount == null) {
                logger.debug("TRACE_ACCOUNT_SYNC, doShowSubView, mActiveAccount == null, tradeType={}, controller.getTradeAccount()={}", tradeType, controller.getTradeAccount());
                setTradeOrderActiveAccount(controller.getTradeAccount());
            } else {
                TradeAccount selectAccount = mActiveAccount;
                if (mActiveAccount.getAccType() != controller.getAccountType()) {
                    selectAccount = controller.getSelectAccount();
                }
                logger.debug("TRACE_ACCOUNT_SYNC, doShowSubView, mActiveAccount={}, selectAccount={}", mActiveAccount, selectAccount);
                setTradeOrderActiveAccount(selectAccount);
            }
        }
    }

    @Override
    public TradeMode create(ProductType tradeType, boolean noTrans) {
        return TradeModeFactory.create(getContext(), tradeType, noTrans);
    }

    @Override
    public TextView[] getBottomButtons() {
        // Both buttons are looked up once and cached. Each call then resets them to enabled, empty
        // text, the order-button text colours, no click listener and a black background, so every
        // caller starts from a blank state.
        TextView[] arr = new TextView[2];
        if (mBottomLeftBtn == null) {
            mBottomLeftBtn = (TextView) findViewById(AppResIds.id.id_trade_order_bottom_btn_left);
        }
        arr[0] = mBottomLeftBtn;
        if (mBottomRightBtn == null) {
            mBottomRightBtn = (TextView) findViewById(AppResIds.id.id_trade_order_bottom_btn_right);
        }
        arr[1] = mBottomRightBtn;

        for (TextView v : arr) {
            resetBottomButton(v);
        }
        return arr;
    }

    private void resetBottomButton(TextView bottomButton) {
        bottomButton.setEnabled(true);
        bottomButton.setText("");
        bottomButton.setTextColor(ContextCompat.getColorStateList(mContext, AppResIds.ColorIds.text_selector_trade_order_button));
        bottomButton.setOnClickListener(null);
        bottomButton.setBackgroundResource(android.R.color.black);
    }

    //產品只開EMG，強制只打開標準
    private static ProductType holdingOrderTradeType(ProductType tradeType) {
        // Example: EmgStock with Stock enabled becomes Stock. EmgStock with Stock disabled, or any
        // other type, is returned unchanged.
        return tradeType == ProductType.EmgStock && TradeUtil.isTradeTypeEnabled(ProductType.Stock)
                ? ProductType.Stock : tradeType;
    }

    /**
     * With getContainer true, returns getContainerLayoutId's result. Otherwise returns the bar
     * button id, or -1 for a type without a button, such as FutureM.
     */
    private int getTradeBarButtonId(ProductType tradeType, boolean getContainer) {
        if (getContainer) {
            return getContainerLayoutId(tradeType);
        }
        int id = -1;
        switch (tradeType) {
            case Stock:
                id = AppResIds.id.id_tradebar_stock_button;
                break;
            case Future:
                id = AppResIds.id.id_tradebar_future_button;
                break;
            case Option:
                id = AppResIds.id.id_tradebar_option_button;
                break;
            case EmgStock:
                id = AppResIds.id.id_tradebar_emerge_button;
                break;
            case Oversea:
                id = AppResIds.id.id_tradebar_oversea_button;
                break;
            default:
                break;
        }
        return id;
    }

    @Override
    public void submitOrder(AccountType accountType, ProductType productType, String symbol) {
    }

    @Override
    public void submitOrderWithListener(AccountType accountType, ProductType productType, String symbol, ViewEventListener listener) {

    }

    @Override
    public void setOpenTradePageOption(TradeParams tradeParams) {
        // A request for a disabled type is ignored entirely, and any earlier pending data is kept.
        if (!TradeUtil.isTradeTypeEnabled(tradeParams.mTradeType)) {
            return;
        }
        mUnHandledHoldingToOrderData = null;

        //subViewController workflow
        if (tradeParams.mIsTradeOrderOnly) {
            // An order-only page rebuilds the bar from the request's own supported-type flags
            // instead of selecting a symbol.
            setupTradeBarButtons(tradeParams.mSupportTradeType);
            mNeedCheckTDate = false;
        } else {
            logger.debug("onHoldingToOrder, TradeType={}", tradeParams.mTradeType);
            ProductType tradeType = holdingOrderTradeType(tradeParams.mTradeType);
            int tradeBarButtonId = getTradeBarButtonId(tradeType, false);
            logger.debug("TRACE_TRADEBAR_INIT, setOpenTradePageOption, button.getId()={}", tradeBarButtonId);
            // A type without a bar button skips the check, so the bar selection stays as it was.
            if (tradeBarButtonId != -1) {
                mTradebar.check(tradeBarButtonId);
            }

            if (tradeType != ProductType.None) {
                // When the container already exists, the symbol goes to it at once and nothing is
                // left pending for the posted handler.
                if (mMapOrderController2.get(tradeType) == null) {
                    //可能發生在未初始化前
                    mUnHandledHoldingToOrderData = tradeParams;
                } else {
                    doSubControllerOnHoldingToOrder(tradeType, tradeParams);
                }
            }
        }
    }

    /**
     * When no container exists for the type, this does nothing and the pending data stays. Once a
     * container takes the data, it is cleared.
     */
    private void doSubControllerOnHoldingToOrder(ProductType tradeType, final TradeParams data) {
        AbsBaseTradeOrderContainer controller = mMapOrderController2.get(tradeType);
        logger.debug("onHoldingToOrder, doSubControllerOnHoldingToOrder, tradeType={}, controller={}", tradeType, controller);
        if (controller != null) {
            controller.handleSymbolChange(mActiveAccount, data);
            mUnHandledHoldingToOrderData = null;
        }
    }

    @Override
    public void refreshView() {
        // Builds a fresh Order-mode TradeParams and asks the mode host to open the trade page with
        // it.
        TradeParams data = new TradeParams();
        data.mTradeMode = TradeParams.TradeMode.Order;

        mModeHost.onModeWindowNotify(TradeOrderMainController.this, ModeAction.OpenTradePage, null, data);
    }

    @Override
    public void setOrderSide(OrderSide orderSide) {

    }

    @Override
    public void updateOrderInfo(TradeAccount account, boolean force) {
        logger.debug("TRACE_ACCOUNT_SYNC, setTradeOrderActiveAccount, account={}, forceUpdate={}, mActiveAccount={}", account, force, mActiveAccount);
        // A reference comparison: the same account object is not applied again unless force is
        // set.
        if (force || account != mActiveAccount) {
            setTradeOrderActiveAccount(account);
        }
    }

    @Override
    public void showStockInfo(boolean show, String commKey, SettleState settleState, String symbolSta, String stsRsn) {
        // Nothing is sent for a null or empty commKey.
        if (DjHelper.isNullOrEmpty(commKey)) return;
        List params = new ArrayList();
        if (show) {
            // buildStatusTexts must return at least two entries: the status text first, then its
            // time.
            List<String> statusBarList = TradeStatusText.buildStatusTexts(getContext(), commKey, settleState, symbolSta, stsRsn);
            String statusBarText = statusBarList.get(0);
            String statusBarTime = statusBarList.get(1);
            logger.debug("showMsnSymbolState, show={}, symbolID={}, settle={}, state={}, symbolStatus={}, statusBarText={}, statusBarTime={}, mLastMsnSymbolStateString={}", show, commKey, settleState, symbolSta, stsRsn, statusBarText, statusBarTime, mLastMsnSymbolStateString);
            if (!DjHelper.isNullOrEmpty(statusBarText)) {
                // Only a change of text is forwarded. Example: the same text arriving twice sends
                // one notification, and the second call returns without contacting the host.
                if (DjHelper.isNullOrEmpty(mLastMsnSymbolStateString) || !mLastMsnSymbolStateString.equals(statusBarText)) {
                    logger.debug("showMsnSymbolState, mLastMsnStateString diff!!, mLastMsnSymbolStateString={}, statusBarText={}", mLastMsnSymbolStateString, statusBarList);
                    mLastMsnSymbolStateString = statusBarText;
                    params.add(Boolean.valueOf(true));
                    params.add(commKey);
                    params.add(statusBarText);
                    params.add(statusBarTime);
                    mModeHost.onModeWindowNotify(TradeOrderMainController.this, ModeAction.MsnShowSymbolState, params, null);
                }
                // Returning here skips the hide path even when the text did not change.
                return;
            }
        }

        // Reached when show is false or the status text is empty. It forgets the last text so the
        // next non-empty status is sent again, then sends a hide notification carrying only false
        // and commKey.
        resetLastMsnSymbolStateString();

        logger.debug("showMsnSymbolState, show=false, symbolID={}, settle={}, state={}, symbolStatus={}, mLastMsnSymbolStateString={}", commKey, settleState, symbolSta, stsRsn, mLastMsnSymbolStateString);
        params.add(Boolean.valueOf(false));
        params.add(commKey);
        mModeHost.onModeWindowNotify(TradeOrderMainController.this, ModeAction.MsnShowSymbolState, params, null);
    }

    @Override
    public boolean isReady() {
        return mNeedCheckTDate;
    }

    @Override
    public TradeAccount getOrderInfo(AccountType accountType) {
        // accountType only has to be non-null; its value does not decide which account is
        // returned.
        if (mActiveAccount != null && accountType != null) {
            logger.debug("TRACE_ACTIVE_ACCOUNT, getActiveAccount, mActiveAccount)={}, accountType={}", mActiveAccount, accountType);
            return mActiveAccount;
        }
        return null;
    }

    @Override
    public ModeHost getIMostHost() {
        return mModeHost;
    }

    /**
     * Clearing the remembered text means the next non-empty status in showStockInfo is forwarded
     * even if it matches the previous one.
     */
    public void resetLastMsnSymbolStateString() {
        logger.debug("resetLastMsnSymbolStateString");
        mLastMsnSymbolStateString = "";
    }

    @Override
    public void reset() {
        super.reset();
        // Runs after the base reset, so the containers refresh against the state the base has just
        // reset.
        refreshContainers();
    }
}
