/*
 * Hosts one order-entry controller per product type inside a vertical LinearLayout, with an
 * account spinner and an optional single/multi selector above a dock that holds the controllers.
 * Controllers are inflated lazily by resolveTradeType, cached in mTradeOrderControllerMap and
 * reused; only the one for mCurrentTradeType is shown, and only while the container is marked
 * visible. Callers construct the view, inject the parent, services and callbacks through the
 * setters, then call initContainer; resolveTradeType reads mParentController without a check, so
 * setParent must come first. Spinner account changes, symbol data and connection status changes
 * arrive here and go either to the current controller or to abstract hooks that subclasses
 * implement.
 */
package com.garnebex.djmodetrade2.controller;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.base.TradeScreenController;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoreview.trade.widget.TradeQueryToolbarView;
import com.garnebex.djcoreview.widget.chekablebutton.DJRadioGroup;
import com.garnebex.djmodetrade2.AppResIds;
import com.garnebex.djmodetrade2.ModeMarker;
import com.garnebex.djmodetrade2.SelectionMode;
import com.garnebex.djmodetrade2.presenter.TradeModeCreator;
import com.garnebex.djmodetrade2.view.TradeOrderViewHost;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Listens for connection status (onStatusChange), the single/multi radio group (onCheckedChanged2)
 * and controller events (onSideChanged, a no-op here).
 */
public abstract class AbsBaseTradeOrderContainer extends LinearLayout
        implements SpotConnectionManager.StatusChangeListener, DJRadioGroup.OnCheckedChangedListener,
        AbsBaseTradeOrderController.ControllerEventListener {

    protected final Logger logger = LoggerFactory.getLogger(this.getClass());
    /**
     * Per-instance tag holding the runtime subclass's simple name, used as a log prefix.
     */
    protected String TAG = getClass().getSimpleName();

    protected TradeScreenController mParentController;
    protected ModeMarker mTradeEventCallback;
    protected QuoteService mQuoteService;
    protected DataManager mSymbolService;
    protected TradeOrderViewHost mViewHost;
    protected TradeModeCreator mIPresenterHelper;

    protected ProductType mInitTradeType;
    /**
     * Null until the first single/multi change; onSingleMultiChanged compares it by reference.
     */
    protected SelectionMode mSMType;
    protected ProductType mCurrentTradeType;
    /**
     * One controller per product type. Only resolveTradeType adds entries, and none are removed
     * here, so a missing key means that type has not been shown yet.
     */
    protected Map<ProductType, AbsBaseTradeOrderController> mTradeOrderControllerMap = new HashMap<>();

    /**
     * Set by onStatusChange: false after Connected_Continued_OK or Connected_Continued_FAIL, true
     * for any other status.
     */
    protected boolean mIsDisconnect = false;
    /**
     * Gate for showing controllers. It changes only through setContainerVisible, which activates
     * or hides the current controller on each flip.
     */
    protected boolean mIsVisible = false;
    protected boolean mIsConfirmViewEnable = true;
    /**
     * Checked-button ids that onSingleMultiChanged maps to SelectionMode.SINGLE and MULTI; they
     * are protected and non-final, so a subclass may reassign them before the group is used.
     */
    protected int mSingleBtnId = AppResIds.id.id_tradebar_btn_single;
    protected int mMultiBtnId = AppResIds.id.id_tradebar_btn_multi;

    protected UIConfig mUIConfig;
    protected ControllerListener mOnStkFutureSwitchListener;

    protected Context mContext;
    protected LayoutInflater mInflater;

    protected TradeQueryToolbarView mAccountSpinner;
    protected DJRadioGroup mSingleMultiGroup;
    protected ViewGroup mSubControllerDock;
    protected Button mStkFutureSwitchControl;

    protected TradeAccount mActiveAccount;
    protected TradeAccount mSelectAccount;

    /**
     * initSubModules runs from initContainer after mUIConfig is loaded; getControllerLayoutId
     * returns -1 for a type that has no controller.
     */
    protected abstract void initSubModules();
    public abstract int getControllerLayoutId(ProductType tradeType);
    protected abstract void setupControllers();
    protected abstract void onConnectionError(String sid);
    protected abstract void onReconnectRequired();
    public abstract AccountType getAccountType();

    public interface ControllerListener {
    }

    /**
     * initView and setupControllers run inside this constructor, before any subclass field
     * initializers or constructor body, so overrides of them must not rely on subclass instance
     * fields.
     */
    public AbsBaseTradeOrderContainer(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        initView();
        setupControllers();
    }

    protected void initView() {
        setOrientation(LinearLayout.VERTICAL);
        inflateBaseLayout();

        // findViewById returns null for any id the inflated layout lacks; the group is
        // null-checked, but addSubControllerView and setupAccountSpinner require the dock and the
        // spinner to exist.
        mAccountSpinner = findViewById(AppResIds.id.id_tradebar_combobox_account);
        mSingleMultiGroup = findViewById(AppResIds.id.id_tradebar_single_multi_group);
        mSubControllerDock = findViewById(AppResIds.id.id_trade_order_controller_dock);

        if (mSingleMultiGroup != null) {
            // The listener is registered only when the group exists, which is why
            // onCheckedChanged2 can read mSingleMultiGroup without a check.
            mSingleMultiGroup.setOnCheckedChangedListener(this);
            if (isSingleMultiEnabled()) {
                mSingleMultiGroup.setVisibility(View.VISIBLE);
            } else {
                mSingleMultiGroup.setVisibility(View.GONE);
            }
        }

        // 0 leaves the background as it is; any other value goes to setBackgroundColor as a color
        // int, not a resource id.
        int maskID = getBackgroundColor();
        if (maskID != 0) {
            setBackgroundColor(maskID);
        }
    }

    /**
     * The default hides the single/multi group; the same flag also selects the 130sp right margin
     * in applySpinnerPadding.
     */
    protected boolean isSingleMultiEnabled() {
        return false;
    }

    protected void inflateBaseLayout() {
        mInflater.inflate(AppResIds.layout.layout_trade_order_container_base, this);
    }

    protected int getBackgroundColor() { return 0; }

    public View getExtraView() {
        return null;
    }

    /**
     * Called from initContainer so the group starts on the single button.
     */
    protected void initDefaultSingleMultiButton() {
        if (mSingleMultiGroup != null) {
            logger.debug("initOrderSingleMultiGroupDefaultButton, this={}", this);
            mSingleMultiGroup.check(mSingleBtnId);
        }
    }

    protected void setupAccountSpinner() {
        applySpinnerStyle();
        applySpinnerPadding();
    }

    protected void applySpinnerStyle() {
        mAccountSpinner.setToolbarStyle(TradeQueryToolbarView.ToolbarStyle.TYPE_BORDER_TRANSLUCENT);
        mAccountSpinner.setApplyNoAccountButtonStyle(true);
        mAccountSpinner.initView();
    }

    /**
     * Dimensions are rounded to whole pixels, e.g. a dimension that resolves to 20.5px becomes 21.
     * The right margin uses the 130sp dimension when isSingleMultiEnabled is true, otherwise it
     * matches the 8sp left margin.
     */
    protected void applySpinnerPadding() {
        int leftMargin;
        int rightMargin;

        leftMargin = Math.round(mContext.getResources().getDimension(AppResIds.dimen.dimen_size_8sp));
        rightMargin = isSingleMultiEnabled() ?
                Math.round(mContext.getResources().getDimension(AppResIds.dimen.dimen_size_130sp)) :
                Math.round(mContext.getResources().getDimension(AppResIds.dimen.dimen_size_8sp));

        mAccountSpinner.setAccountMargins(leftMargin, 0, rightMargin, 0);

        int paddingLeft = Math.round(mContext.getResources().getDimension(AppResIds.dimen.dimen_size_8sp));
        mAccountSpinner.setPadding(paddingLeft, 0, 0, 0);
    }

    /**
     * An Android view can have only one parent, and addView throws if it already has one, so a
     * controller is detached from any old parent before it is docked.
     */
    protected void addSubControllerView(View controllerView) {
        if (controllerView.getParent() != null) {
            ((ViewGroup) controllerView.getParent()).removeView(controllerView);
        }
        mSubControllerDock.addView(controllerView);
    }

    /**
     * Backfills only a current controller that still has no helper; controllers built later
     * receive it in resolveTradeType.
     */
    public void setIPresenterHelper(TradeModeCreator helper) {
        mIPresenterHelper = helper;
        AbsBaseTradeOrderController currentController = getCurrentController();
        if (currentController != null && currentController.getIPresenterHelper() == null) {
            currentController.setIPresenterHelper(mIPresenterHelper);
        }
    }

    public void setInitTradeType(ProductType initTradeType) {
        this.mInitTradeType = initTradeType;
    }

    /**
     * Must follow construction and the setters. UIConfig is loaded first so mUIConfig is already
     * set when initSubModules runs; then the default button is set, the spinner is styled and the
     * container registers for connection status.
     */
    public void initContainer() {
        logger.debug("{}, init", TAG);
        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        initSubModules();

        initDefaultSingleMultiButton();
        setupAccountSpinner();
        TradeServiceHost.addStatusCallback(this);
    }

    public void setParent(TradeScreenController parent) {
        this.mParentController = parent;
    }

    public void setTradeEventCallback(ModeMarker callback) {
        this.mTradeEventCallback = callback;
    }

    public void setQuoteService(QuoteService quoteService) {
        this.mQuoteService = quoteService;
    }

    public void setSymbolService(DataManager symbolService) {
        this.mSymbolService = symbolService;
    }

    public void setViewHost(TradeOrderViewHost viewHost) {
        this.mViewHost = viewHost;
    }

    public void setActiveAccount(TradeAccount activeAccount) {
        this.mActiveAccount = activeAccount;
    }

    public TradeAccount getActiveAccount() {
        return mActiveAccount;
    }

    public TradeAccount getSelectAccount() {
        return mSelectAccount;
    }

    /**
     * Returns the current controller's processOrder result, or false when no trade type has been
     * resolved yet.
     */
    public boolean checkControllerReady() {
        AbsBaseTradeOrderController currentController = getCurrentController();
        if (currentController != null) {
            return currentController.processOrder();
        }
        return false;
    }

    /**
     * Activating re-resolves mCurrentTradeType, which does nothing while it is still null;
     * deactivating only hides the current controller and leaves the others as they are.
     */
    protected void setControllerActive(boolean active) {
        if (active) {
            resolveTradeType(mCurrentTradeType);
        } else {
            AbsBaseTradeOrderController currentController = getCurrentController();
            if (currentController != null) {
                currentController.setControllerVisible(false);
            }
        }
    }

    /**
     * Calls onDispose on each cached controller but keeps them in the map, so a later
     * resolveTradeType reuses them without inflating again.
     */
    public void refreshControllers() {
        Set<ProductType> controllerKeySets = mTradeOrderControllerMap.keySet();
        for (ProductType tradeType : controllerKeySets) {
            AbsBaseTradeOrderController controller = mTradeOrderControllerMap.get(tradeType);
            if (controller == null) {
                continue;
            }
            controller.onDispose();
        }
    }

    public void switchTradeType(ProductType tradeType) {
        resolveTradeType(tradeType);
    }

    /**
     * Repeated calls for the same type reuse the cached controller and only redo the service
     * backfill, visibility and activation.
     */
    protected void resolveTradeType(ProductType tradeType) {
        if (tradeType == null) {
            return;
        }
        logger.debug("TRACE_TRADETYPE_UPDATE, showSubController, tradeType={}", tradeType);

        AbsBaseTradeOrderController orderController = mTradeOrderControllerMap.get(tradeType);
        if (orderController == null) {
            int controllerId = getControllerLayoutId(tradeType);
            // -1 marks a type with no controller layout; the method then returns without touching
            // mCurrentTradeType.
            if (controllerId == -1) {
                return;
            }

            // Inflated with a null root, so the layout's root must be an
            // AbsBaseTradeOrderController. Parent, type and presenter helper are set before
            // initView, and the rest of the wiring after it.
            orderController = (AbsBaseTradeOrderController) mInflater.inflate(controllerId, null);
            orderController.setParent(this);
            orderController.setTradeType(tradeType);
            orderController.setIPresenterHelper(mIPresenterHelper);
            orderController.initView();
            orderController.setAccountType(getAccountType());
            orderController.setIControllerEventListener(this);
            orderController.setTradeEventCallback(mTradeEventCallback);

            addSubControllerView(orderController);
            mTradeOrderControllerMap.put(tradeType, orderController);
        }

        // Services are filled in on every call, not only at creation, so setters called after a
        // controller was built still reach it; any non-null value the controller already has is
        // kept.
        if (orderController.getIQuoteService() == null) {
            orderController.setIQuoteService(mQuoteService);
        }
        if (orderController.getISymbolService() == null) {
            orderController.setISymbolService(mSymbolService);
        }
        if (orderController.getITradeOrderViewHost() == null) {
            orderController.setITradeOrderViewHost(mViewHost);
        }

        // Example: with Future and Option controllers cached and the container visible, resolving
        // Option makes Option VISIBLE and Future INVISIBLE; while the container is hidden, both
        // become INVISIBLE.
        updateSubControllerVisible(isContainerVisible(), tradeType);

        // A false result is only logged, and the switch still completes.
        boolean showBottomBtn = orderController.validateViews(mParentController.getBottomButtons());
        if (!showBottomBtn) {
            logger.debug("{} not init bottom buttons", orderController.getClass().getSimpleName());
        }

        // Assigned after validateViews, so getCurrentController still returns the previous
        // controller during the calls above.
        mCurrentTradeType = tradeType;
        activateTradeType(tradeType);
    }

    protected void updateSubControllerVisible(boolean isVisibleType, ProductType tradeType) {
        Set<ProductType> controllerKeySets = mTradeOrderControllerMap.keySet();
        for (ProductType tType : controllerKeySets) {
            AbsBaseTradeOrderController controller = mTradeOrderControllerMap.get(tType);
            if (controller == null) {
                continue;
            }
            // INVISIBLE rather than GONE keeps each hidden controller's layout space in the dock.
            int mode = tType == tradeType && isVisibleType ? View.VISIBLE : View.INVISIBLE;
            controller.setVisibility(mode);
            logger.debug("updateSubControllerVisible, tradeType={}, controller={}, visible={}", tradeType, controller, controller.getVisibility());
        }
    }

    protected void activateTradeType(ProductType tradeType) {
        // Skipped while the container is hidden. Otherwise every other cached controller is turned
        // off through setControllerVisible before the chosen one is turned on, separately from the
        // Android view visibility set earlier.
        if (!isContainerVisible()) {
            return;
        }

        Set<ProductType> controllerKeySets = mTradeOrderControllerMap.keySet();
        for (ProductType tType : controllerKeySets) {
            AbsBaseTradeOrderController controller = mTradeOrderControllerMap.get(tType);
            if (controller == null) {
                continue;
            }

            if (tType != tradeType) {
                controller.setControllerVisible(false);
            }
        }

        AbsBaseTradeOrderController orderController = mTradeOrderControllerMap.get(tradeType);
        if (orderController != null) {
            orderController.setControllerVisible(true);
        }
    }

    /**
     * Null before any type has been resolved, since mCurrentTradeType starts null and the map only
     * gets non-null keys.
     */
    public AbsBaseTradeOrderController getCurrentController() {
        return mTradeOrderControllerMap.get(mCurrentTradeType);
    }

    public boolean isContainerVisible() {
        return mIsVisible;
    }

    /**
     * Acts only on a real change, so repeated calls with the same value don't re-resolve or hide
     * the controller.
     */
    public void setContainerVisible(boolean visible) {
        if (mIsVisible != visible) {
            mIsVisible = visible;
            setControllerActive(visible);
        }
    }

    public TradeAccount getTradeAccount() {
        AbsBaseTradeOrderController currentController = getCurrentController();
        if (currentController != null) {
            return currentController.getTradeAccount();
        }
        return null;
    }

    public void applyActiveAccount(TradeAccount account, boolean forceApply) {
        // Skips when not forced and the account is the same reference as mSelectAccount.
        // handleAccountChanged updates mSelectAccount first, so it has to pass forceApply true to
        // get through.
        if (!(forceApply || account != mSelectAccount)) {
            return;
        }

        logger.debug("TRACE_ACTIVE_ACCOUNT, setTradeOrderActiveAccount, account={}", account);
        setActiveAccount(account);
        if (mParentController != null) {
            mParentController.setTradeOrderActiveAccount(account);
        }
    }

    public void setOnStkFutureSwitchListener(ControllerListener listener) {
        mOnStkFutureSwitchListener = listener;
    }

    /**
     * No-op until a subclass sets mStkFutureSwitchControl. The button is shown when the list has
     * at least one account and made INVISIBLE for null or empty, and visibility is only touched
     * when it differs.
     */
    protected void updateStkFutureSwitch(List<TradeAccount> filterTypeAccounts) {
        if (mStkFutureSwitchControl == null) {
            return;
        }

        boolean isToggleEnabled = filterTypeAccounts != null && filterTypeAccounts.size() != 0;
        if (isToggleEnabled) {
            if (mStkFutureSwitchControl.getVisibility() != View.VISIBLE) {
                mStkFutureSwitchControl.setVisibility(View.VISIBLE);
            }
        } else {
            if (mStkFutureSwitchControl.getVisibility() == View.VISIBLE) {
                mStkFutureSwitchControl.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * The switch is refreshed before the early return, so it follows the account list even when
     * the selection is unchanged. Changes are detected by reference: a new account is stored in
     * mSelectAccount, pushed as active only for the trade-order controller or when forceSyncUI is
     * set, and always passed to the current controller.
     */
    protected void handleAccountChanged(boolean isTradeOrderController, boolean forceSyncUI, AccountType accountType) {
        if (mAccountSpinner == null) {
            return;
        }

        updateStkFutureSwitch(AccountService.getInstance().getAccountsByType(accountType, mAccountSpinner.getTSID()));

        TradeAccount tmpAccount = mAccountSpinner.getSelectedAccount();
        logger.debug("{}, TRACE_ORDER_TYPE, handleAccountChanged, tmpAccount={}, mSelectAccount={}", TAG, tmpAccount, mSelectAccount);
        if (mSelectAccount == tmpAccount) {
            return;
        }

        logger.debug("handleAccountChanged");
        mSelectAccount = tmpAccount;
        if (isTradeOrderController || forceSyncUI) {
            applyActiveAccount(tmpAccount, true);
        }

        AbsBaseTradeOrderController currentController = getCurrentController();
        if (currentController != null) {
            currentController.onAccountChanged(isTradeOrderController, tmpAccount);
        }
    }

    /**
     * Requires mAccountSpinner to exist; a null active account leaves the spinner selection as it
     * is.
     */
    public void syncActiveAccountToSpinner() {
        if (mActiveAccount != null) {
            mAccountSpinner.setSelectedAccountAndNofity(mActiveAccount);
        }
    }

    @Override
    public void onCheckedChanged2(View group, int checkedId) {
        if (group.getId() == mSingleMultiGroup.getId()) {
            logger.debug("TRACE_CHECK_CHANGE, onCheckedChanged, onSingleMultiGroupChanged, checkedId={}", checkedId);
            onSingleMultiChanged(checkedId);
        }
    }

    /**
     * An id that matches neither button gives null, which still counts as a change when a mode was
     * set. Example: going from single to multi sets MULTI and resolves getTradeTypeForMode(MULTI),
     * which by default is the current type, so the same controller is shown again.
     */
    private void onSingleMultiChanged(int checkedId) {
        SelectionMode newMode = null;
        if (checkedId == mSingleBtnId) {
            newMode = SelectionMode.SINGLE;
        } else if (checkedId == mMultiBtnId) {
            newMode = SelectionMode.MULTI;
        }

        if (newMode != mSMType) {
            mSMType = newMode;
            resolveTradeType(getTradeTypeForMode(newMode));
        }
    }

    /**
     * The default keeps the current type; subclasses can map a mode to a different product type.
     */
    protected ProductType getTradeTypeForMode(SelectionMode mode) {
        return mCurrentTradeType;
    }

    @Override
    public void onSideChanged(OrderSide orderSide) {
    }

    /**
     * Data without symbol data is dropped; otherwise it goes to the current controller, if there
     * is one.
     */
    public void handleSymbolChange(TradeAccount account, TradeParams data) {
        if (data == null || data.mSymbolData == null) {
            return;
        }
        dispatchSymbolToController(account, data);
    }

    protected void dispatchSymbolToController(TradeAccount account, TradeParams data) {
        AbsBaseTradeOrderController currentController = getCurrentController();
        if (currentController != null) {
            currentController.onTradeData(account, data);
        }
    }

    /**
     * Calls refreshView on every cached controller, visible or not.
     */
    public void resumeControllers() {
        Set<ProductType> controllerKeySets = mTradeOrderControllerMap.keySet();
        for (ProductType tradeType : controllerKeySets) {
            AbsBaseTradeOrderController controller = mTradeOrderControllerMap.get(tradeType);
            if (controller == null) {
                continue;
            }
            controller.refreshView();
        }
    }

    @Override
    public void onStatusChange(Object sender, String connId, SpotConnectionManager.SpotStatus connStatus, ConnectionInfo connInfo) {
        logger.debug("{}, onStatusChange, connStatus={}", TAG, connStatus);
        // On Connected_Continued_FAIL the XQ trade system gets onReconnectRequired and any other
        // connection gets onConnectionError with its id; Connected_Continued_OK clears
        // mIsDisconnect and any other status sets it.
        if (connStatus == SpotConnectionManager.SpotStatus.Connected_Continued_FAIL) {
            mIsDisconnect = false;
            if (connId.equals(TradeSystem.XQ)) {
                onReconnectRequired();
            } else {
                onConnectionError(connId);
            }
        } else {
            if (connStatus == SpotConnectionManager.SpotStatus.Connected_Continued_OK) {
                mIsDisconnect = false;
            } else {
                mIsDisconnect = true;
            }
        }
    }

    protected String getSubViewName() {
        return "";
    }
}
