/*
 * Hosts one trade order view inside a FrameLayout and relays services, accounts, visibility and
 * connection status to it. Setup runs in order: setTradeType stores the product type, has the
 * subclass build mView in prepareView, then initControllers configures that view, registers this
 * controller for quantity-limit and connection-status callbacks and lets the subclass load its
 * data. initView later registers the view's receivers and attaches it. Each service setter stores
 * its value and forwards it only if the view already exists. onDispose drops the view, so later
 * null-guarded calls do nothing.
 */
package com.garnebex.djmodetrade2.controller;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.garnebex.djcore.base.presenter.EventReceiver;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.symbol.SymbolQuery;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.data.order.OrderSide;
import com.garnebex.djcoretrade.dataagent.qtylimit.QtyLimitManager;
import com.garnebex.djcoretrade.defaults.TradeParams;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djmodetrade2.ModeMarker;
import com.garnebex.djmodetrade2.presenter.TradeMode;
import com.garnebex.djmodetrade2.presenter.TradeModeCreator;
import com.garnebex.djmodetrade2.view.AbsTradeOrderViewV2;
import com.garnebex.djmodetrade2.view.TradeOrderViewHost;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class AbsBaseTradeOrderController extends FrameLayout implements EventReceiver, SpotConnectionManager.StatusChangeListener {

    protected final Logger logger = LoggerFactory.getLogger(getClass());
    protected String TAG = getClass().getSimpleName();

    /**
     * Last visibility applied by setControllerVisible; repeated calls with the same value are
     * ignored.
     */
    protected boolean mIsVisible = false;

    protected ModeMarker mTradeEventCallback; /* mode call back */
    protected ControllerEventListener mEventListener;   /* event listener */

    /**
     * Supplies the selected account that syncAccount copies into this controller's view.
     */
    protected AbsBaseTradeOrderContainer mParentController;   /* parent */

    protected Context mContext;
    protected TradeModeCreator mIPresenterHelper;
    /**
     * Created lazily by getPresenter; it is a separate object from the presenter handed to the
     * view in setIPresenterHelper and setControllerVisible.
     */
    protected TradeMode mPresenter;
    protected AbsTradeOrderViewV2 mView;
    protected TradeOrderViewHost mViewHost;
    protected QuoteService mIQuoteService;
    protected DataManager mISymbolService;
    protected UIConfig mUIConfig;   /* UI config */

    protected static final String DEFAULT_LOTSIZE = "1000";
    protected ProductType mTradeType;

    protected static final long DELAY_REQUEST_COST_TIMER = 300;
    protected Handler mHandler;

    protected AccountType mAccountType;

    protected QtyLimitManager mTradeQtyLimitEntry;

    public AbsBaseTradeOrderController(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setClipChildren(false);
    }

    /**
     * mView is used here without a null check, so call this only after setTradeType has built the
     * view and before onDispose.
     */
    public void setIControllerEventListener(ControllerEventListener eventListener) {
        this.mEventListener = eventListener;
        mView.setIControllerEventListener(eventListener);
    }

    public void setAccountType(AccountType accountType) {
        logger.debug("setAccountType, accountType={}", accountType);
        this.mAccountType = accountType;

        if (mView != null) {
            mView.setAccountType(accountType);
        }
    }

    /**
     * prepareView must run before initControllers, because initControllers calls setTradeType on
     * the mView that prepareView creates.
     */
    public void setTradeType(ProductType tradeType) {
        logger.debug("setTradeType, tradeType={}", tradeType);
        this.mTradeType = tradeType;
        prepareView();
        initControllers();
    }

    /**
     * Getter/Setter for presenter and creator
     */
    public TradeModeCreator getIPresenterHelper() {
        return mIPresenterHelper;
    }

    /**
     * Gives the view a presenter only if it has none yet, so a second helper never replaces an
     * existing presenter. If the view does not exist yet, the presenter is attached later by
     * setControllerVisible.
     */
    public void setIPresenterHelper(TradeModeCreator presenterHelper) {
        logger.debug("setIPresenterHelper, presenterHelper={}", presenterHelper);

        this.mIPresenterHelper = presenterHelper;
        if (mView != null && mView.getPresenter() == null && presenterHelper != null) {

            mView.setPresenter(mIPresenterHelper.create(mTradeType, isMultiMode()));
        }
    }

    public abstract String getRequestTDateID();


    /**
     * Expects prepareView to have created mView. Receivers are registered before the subclass
     * attaches the view to this layout.
     */
    public void initView() {
        logger.debug("TRACE_CONTROLLER_LIFECYCLE, initView");

        mView.registerReceivers();

        addViewToParent();

    }

    public void setIQuoteService(QuoteService quoteService) {
        logger.debug("setIQuoteService, quoteService={}", quoteService);
        this.mIQuoteService = quoteService;
        if (mView != null) {
            mView.setIQuoteService(quoteService);
        }
    }

    public QuoteService getIQuoteService() {
        return mIQuoteService;
    }

    public void setISymbolService(DataManager symbolService) {
        logger.debug("setISymbolService, symbolService={}", symbolService);
        this.mISymbolService = symbolService;
        if (mView != null) {
            mView.setISymbolService(symbolService);
        }
    }

    public DataManager getISymbolService() {
        return mISymbolService;
    }

    public void setITradeOrderViewHost(TradeOrderViewHost viewHost) {

        this.mViewHost = viewHost;

        if (mView != null)
            mView.setITradeOrderViewHost(viewHost);
    }

    public TradeOrderViewHost getITradeOrderViewHost() {
        return mViewHost;
    }

    /**
     * Registers this controller with the QtyLimitManager singleton and with TradeServiceHost;
     * initData runs after the UI config and main-thread handler are set, so subclasses can use
     * both there.
     */
    protected void initControllers() {
        logger.debug("TRACE_CONTROLLER_LIFECYCLE, init");

        mView.setTradeType(mTradeType);

        mUIConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        mHandler = new Handler(Looper.getMainLooper());

        mTradeQtyLimitEntry = QtyLimitManager.getInstance();
        mTradeQtyLimitEntry.addCallback(this);

        initData();

        TradeServiceHost.addStatusCallback(this);
    }

    public void setParent(AbsBaseTradeOrderContainer parent) {
        this.mParentController = parent;
    }

    public void setTradeEventCallback(ModeMarker tradeEventCallback) {
        this.mTradeEventCallback = tradeEventCallback;
    }

    /**
     * Returns null while no presenter helper has been set; once created, the presenter is reused
     * for every later call.
     */
    protected TradeMode getPresenter() {
        if (mPresenter == null && mIPresenterHelper != null) {
            mPresenter = mIPresenterHelper.create(mTradeType, isMultiMode());
        }
        return mPresenter;
    }

    /**
     * Passed to every presenter the helper creates; single-mode controllers keep the default
     * false.
     */
    public boolean isMultiMode() {
        return false;
    }

    /**
     * Returns false when there is no view; otherwise it returns whatever the view reports for the
     * given buttons.
     */
    public boolean validateViews(TextView[] views) {
        boolean result = false;
        if (mView != null)
            result = mView.setBottomButtons(views);
        return result;
    }

    public void onAccountChanged(boolean isUITrigger, TradeAccount tradeAccount) {
        logger.debug("TRACE_CONTROLLER_LIFECYCLE, onAccountChanged, isUITrigger={}, tradeAccount={}", isUITrigger, tradeAccount);
        mView.onAccountChanged(isUITrigger, tradeAccount);
    }

    public void onDispose() {
        logger.debug("TRACE_CONTROLLER_LIFECYCLE, onDispose");
        if (mView != null) {
            mView.onDetach();
            mView = null;
        }
    }

    /**
     * Only a real change in visibility does anything. On becoming visible, the view first gets a
     * presenter if it lacks one and the parent's account is synced. Only then are the view and the
     * subclass told about the new state.
     */
    public void setControllerVisible(boolean isVisible) {

        logger.debug("TRACE_CONTROLLER_LIFECYCLE, onVisible, isVisible={}", isVisible);

        if (mIsVisible != isVisible) {
            if (isVisible) {
                if (mView != null && mView.getPresenter() == null && mIPresenterHelper != null) {
                    mView.setPresenter(mIPresenterHelper.create(mTradeType, isMultiMode()));
                }

                syncAccount();
            }

            mIsVisible = isVisible;

            mView.onVisibilityChanged(isVisible);
            onVisibilityChanged(isVisible);
        }
    }


    /**
     * Compares by reference. For example, if the parent holds account A and the view holds B, the
     * view is switched to A as a non-UI change; if both are A, nothing happens.
     */
    protected void syncAccount() {
        if (mParentController != null && mView != null) {
            TradeAccount selectAccount = mParentController.mSelectAccount;
            if (selectAccount != mView.getTradeAccount()) {
                onAccountChanged(false, selectAccount);
            }
        }
    }

    public TradeAccount getTradeAccount() {
        return mView != null ? mView.getTradeAccount() : null;
    }

    public View getExtraView() {
        return mView != null ? mView.getExtraView() : null;
    }

    public boolean hasSymbol() {
        return mView != null && !DjHelper.isNullOrEmpty(mView.getSymbolID());
    }

    /**
     * Must assign mView, since initControllers and initView use it directly afterwards.
     */
    protected abstract void prepareView();

    public abstract void onSymbolDataChanged(SymbolQuery symbolData);

    protected abstract void onVisibilityChanged(boolean isVisible);

    protected abstract void initData();

    protected abstract void addViewToParent();

    @Override
    public void onStatusChange(Object runnerObject, String identifier, SpotConnectionManager.SpotStatus connStatus, ConnectionInfo info) {
        logger.debug("{}, onStatusChange, connStatus={}", TAG, connStatus);
        if (mView != null) {
            mView.onConnectionStatusChanged(runnerObject, identifier, connStatus, info);
        }
    }

    /**
     * Forwards a back press to the view's confirm step and always returns false, whether or not a
     * view exists.
     */
    public boolean processOrder() {
        if (mView != null) {
            mView.onBackPressedInConfirm();
        }
        return false;
    }

    public void onTradeData(TradeAccount tradeAccount, TradeParams tradeParams) {
        if (mView != null) {
            mView.onTradeParamsChanged(tradeAccount, tradeParams);
        }
    }

    public void refreshView() {
        if (mView != null) {
            mView.onTradeOrderReady();
        }
    }

    /**
     * Receives symbol-data updates and order-side changes; the listener is stored here and also
     * handed to the view.
     */
    public interface ControllerEventListener {
        void onSymbolDataUpdate(SymbolQuery symbolData);

        void onSideChanged(OrderSide side);
    }

}
