/*
 * Abstract main page fragment that hosts the app shell: a sliding sidebar, a launcher panel, a
 * system-page frame and a bottom toolbar built from the app config's top menu. On first view
 * creation, initViews looks up the layout and installs a one-shot layout listener that sizes the
 * sidebar, and initServices registers for connection, login and account callbacks, starts the
 * match-report and portfolio-notify services (in-process or bound, by a build flag) and builds the
 * toolbar. Spot connection changes drive the toolbar status icon and a delayed connecting notice
 * in the match-report view. Incoming intents wait in mIntent until initModes can run after the
 * view exists, and releaseResources2 undoes the registrations on terminate.
 */
package com.garnebex.djappbase.controller.main;

import android.animation.Animator;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.IBinder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import androidx.slidingpanelayout.widget.SlidingPaneLayout;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.announce.AnnounceManager;
import com.garnebex.djappbase.controller.announce.AnnounceViewListener;
import com.garnebex.djappbase.controller.launcher.LauncherController;
import com.garnebex.djappbase.controller.launcher.LauncherController2;
import com.garnebex.djappbase.controller.msn.MsnController;
import com.garnebex.djappbase.controller.portfolio.portfolionotify.PortfolioNotifyService;
import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djappbase.page.FullScreenPageContainer;
import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djappbase.page.PageTransitionAnimator;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.service.gcm.MatchReportService;
import com.garnebex.djappbase.service.urlscheme.CustomUrlRegistry;
import com.garnebex.djappbase.widget.AppStatusButton;
import com.garnebex.djappbase.widget.SymbolSettingGridView;
import com.garnebex.djcore.base.callbacks.LoginStateCallbacks;
import com.garnebex.djcore.base.callbacks.MemoryCallbacks;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.event.SystemEvent;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DeviceInfo;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.IntentUtil;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.service.ServiceCallback;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoreview.widget.XSlidingPanelLayout;
import com.garnebex.djcoreview.widget.buttongridview.ButtonGridView;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.WebService.DataModel.DJAppConfig;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemCommand;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemMenu;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemMenuCaptionItem;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemMenuItem;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.AppCfg.ElemMenuPopup;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djmodealert.SensorBadgeController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registered as a listener with TradeServiceHost, LoginStateCallbacks and TradeAuthManager in
 * initServices; releaseResources2 removes those same three registrations.
 */
public abstract class MainController extends DJPageFragment
        implements XToolbarView.OnCreateItemListener
        , XToolbarView.OnItemClickListener
        , AccountListener
        , LoginStateCallbacks.LoginStateListener
        , SpotConnectionManager.StatusChangeListener
        , AnnounceViewListener
{

    /**
     * Used only when the build flag mFullScreenActivityMsn is off; on connect it repeats the
     * in-process setup from initServices: take the service, show its page through the page host,
     * refresh its view and start the sensor badge controller.
     */
    protected class MatchReportServiceConnection implements ServiceConnection
    {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // The cast requires the binder to come from MatchReportService; any other binder
            // throws ClassCastException here.
            mMatchReportService = ((MatchReportService.MatchReportBinder) service).getService();
            mMatchReportService.showPage(mIPageContainerHost);
            updateMatchReportView();
            if (mGlobalSensorDataHolder != null) {
                mGlobalSensorDataHolder.start();
            }
        }
        @Override
        public void onServiceDisconnected(ComponentName name) {
            // Clearing the reference makes every null check on mMatchReportService skip the
            // service until it reconnects.
            mMatchReportService = null;
        }
    };

    private class PortfolioNotifyServiceConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            PortfolioNotifyService.LocalBinder binder = (PortfolioNotifyService.LocalBinder) service;
            mPortfolioNotifyService = binder.getService();
            // ensureController runs before setPageContainerHost, the same order as the in-process
            // path in initServices.
            mPortfolioNotifyService.ensureController();
            mPortfolioNotifyService.setPageContainerHost(mIPageContainerHost);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mPortfolioNotifyService = null;
        }
    }


    protected static final Logger logger = LoggerFactory.getLogger(MainController.class);


    /**
     * Fraction of the root view width given to the sidebar; a dock 1080 pixels wide gives
     * round(1080 * 0.872) = round(941.76) = 942 pixels.
     */
    private static final float SIDEBAR_WIDTH_PERCENTAGE = 0.872f;

    protected View mViewDock = null;
    protected ViewGroup mMainDock;
    protected ViewGroup mSlideView;
    protected XSlidingPanelLayout mSidebarPanel;
    protected LinearLayout mSidebarView;
    protected SidebarPanelListener mMyPanelSlideListener;
    protected FrameLayout mLauncherHolder;
    protected FrameLayout mSyspageHolder;
    protected ViewGroup mToolbarContainer;
    protected XToolbarView mToolbarView;
    protected UIConfig mUiConfig;
    protected ViewTreeObserver.OnGlobalLayoutListener mOnGlobalLayoutListener = null;
    protected AnnounceManager mAnnounceController;
    protected boolean mHasShowAnnounceView = false;
    protected boolean mFirstLaunchApp;


    protected final int FIELD_PADDING = 6;
    protected boolean mIsChangeToSymbolPageFromHomePage;


    /**
     * Status of the XQ trade system, kept apart from the others; starts Disconnected until
     * initServices reads the current value.
     */
    protected SpotConnectionManager.SpotStatus mXQMRTConnStatus = SpotConnectionManager.SpotStatus.Disconnected;
    /**
     * Last reported status for every other trade-system ID; a new report for the same ID
     * overwrites the old one.
     */
    protected HashMap<String, SpotConnectionManager.SpotStatus> mTradeStatusMap = new HashMap<>();
    /**
     * All three counters are reset and recomputed on each onStatusChange call.
     */
    protected int mConnectedCount = 0;
    protected int mConnectingCount = 0;
    protected int mDisconnectedCount = 0;

    protected boolean mbInEditMode = false;


    /**
     * Milliseconds a Connecting state must last before the match-report view shows it: 4000 ms is
     * 4 seconds.
     */
    protected static final long SHOW_CONNECTING_DELAY = 4000;


    final protected static String POPUP_KEY = "單商品";


    protected static final String PROFILE_KEY_PORTFOLIO_DISPLAY_MODE = "PORTFOLIO_DISPLAY_MODE";


    protected final static int TYPE_XQ = 0;
    protected final static int TYPE_XT = 1;



    protected View.OnClickListener mAppStatusButtonClickListener;
    /**
     * Lets checkCertificate start the certificate login at most once per instance.
     */
    protected boolean mfirstcheckca = true;

    protected SymbolInfoWrapper mSymbolInfoWrapper = null;

    protected boolean mEnableAnnounce = false;
    protected AppStatusButton mAppStatusButton;
    protected boolean mFirstLaunch = true;
    protected boolean mIngoreFirstSimulateUpdate;

    protected boolean mbIsFacebookLogin = false;
    protected String mCurrentPageID = "";
    protected String mUserID = "";
    protected ElemMenuPopup mCurrentPopupMenu = null;


    /**
     * Gate for initModes; set at the end of onViewCreated, so intents that arrive earlier wait in
     * mIntent.
     */
    protected boolean mMainViewCreated = false;
    /**
     * Injected by setLauncher; it is attached to mLauncherHolder only in initViews, so it must be
     * set before the content view is created. Launcher toggling, back handling and intent handling
     * do nothing until isConfigReady is true.
     */
    protected LauncherController2 mLauncher = null;
    /**
     * Changed only by setLauncherVisible; onStop and onResume read it, and shutdown returns it.
     */
    protected boolean mIsLauncherVisible = false;
    protected AppPreferences mAppPreference;


    protected ViewGroup mMsnLayoutHolder = null;
    protected MatchReportService mMatchReportService = null;
    protected MatchReportServiceConnection mMatchReportServiceConnection = null;
    protected SensorBadgeController mGlobalSensorDataHolder = null;
    /**
     * Pending delayed task; non-null means a connecting notice is already scheduled, so repeated
     * Connecting reports do not stack timers.
     */
    protected Runnable mShowConnectingMessageRunnable = null;
    protected PortfolioNotifyService mPortfolioNotifyService = null;
    protected PortfolioNotifyServiceConnection mPortfolioNotifyServiceConnection = null;


    /**
     * Intent waiting for initModes; cleared once handled or discarded.
     */
    protected Intent mIntent = null;


    /**
     * While true, handleCustomUrl stores the command in mCustomUrlCmd instead of dispatching it;
     * only the most recent one is kept.
     */
    protected boolean mPendingCustomUrlLaunch = false;
    protected UrlCommand mCustomUrlCmd = null;

    public MainController() {
        super();
        // Clears the inherited mPopupable flag for the main page.
        mPopupable = false;
    }


    /**
     * Toggles both services together; a service not yet created or connected is null and its half
     * is skipped.
     */
    public void showMatchReportView(boolean bShow) {
        logger.debug("{}, showMatchReportView, isShow={}", "MainController", bShow);
        if (mMatchReportService != null) {
            mMatchReportService.setVisible(bShow);
        }
        if (mPortfolioNotifyService != null) {
            mPortfolioNotifyService.setShowView(bShow);
        }
    }

    @Override
    protected View createContentView(LayoutInflater inflater, ViewGroup container) {
        // The view is inflated once and cached, so initViews, and through it initServices and
        // initToolbar, run only on the first call. With a non-null container, inflate attaches the
        // layout to it and returns that container.
        if (mViewDock == null) {
            mViewDock = inflater.inflate(AppResources.AppLayout.layout_main, container);
            initViews();
        }
        return mViewDock;
    }

    @Override
    protected int getContainerId() {
        // Returns the syspage frame id, the same frame setLauncherVisible animates against the
        // launcher holder.
        return AppResources.AppId.id_syspage_framelayout;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Only when no page is shown yet: the home page loads now, while showing the launcher and
        // initModes are posted to the main thread. mMainViewCreated is set synchronously below, so
        // it is already true when the posted initModes runs.
        if (null == mCurrentDJPageBase) {
            loadHomePage();

            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    setLauncherVisible(true);
                }
            });

            MainThread.post(new Runnable() {
                @Override
                public void run() {
                    initModes();
                }
            });
        }
        // Set even when a page already exists, so later handleIntent calls are not held back.
        mMainViewCreated = true;
    }

    protected void initViews() {
        mMainDock = (ViewGroup) mViewDock.findViewById(AppResources.AppId.id_main_layout);
        mSidebarPanel = (XSlidingPanelLayout) mViewDock.findViewById(AppResources.AppId.id_sidebar_drawer);
        mSidebarView = (LinearLayout) mViewDock.findViewById(AppResources.AppId.id_sidebar_view);
        mLauncherHolder = (FrameLayout) mViewDock.findViewById(AppResources.AppId.id_launcher_holder);
        mSyspageHolder = (FrameLayout) mViewDock.findViewById(AppResources.AppId.id_syspage_framelayout);

        if (mLauncher != null) {
            View launcherView = mLauncher.getLauncherView();
            if (launcherView != null) {
                // A view that already has a parent makes addView throw, so the launcher view is
                // detached from a holder left over from an earlier view tree.
                if (launcherView.getParent() != null && launcherView.getParent() != mLauncherHolder) {
                    ((ViewGroup) launcherView.getParent()).removeView(launcherView);
                }
                mLauncherHolder.addView(launcherView);
            }
        }

        mToolbarContainer = (ViewGroup) mMainDock.findViewById(AppResources.AppId.id_main_bottom);
        mUiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);


        // Widths are zero before layout, so setupSidebar waits for the first layout pass; the
        // listener removes itself and clears the field, so it runs once.
        mOnGlobalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                if (mSidebarPanel != null) {
                    ViewUtils.removeGlobalLayoutListener(mSidebarPanel, mOnGlobalLayoutListener);
                    mOnGlobalLayoutListener = null;
                    setupSidebar();
                }
            }
        };

        mSidebarPanel.getViewTreeObserver().addOnGlobalLayoutListener(mOnGlobalLayoutListener);

        // Services start only after the views are found, because initToolbar at its end needs
        // mToolbarContainer.
        initServices();
    }

    protected void initServices() {

        // Each registration in this group is undone in releaseResources2.
        TradeServiceHost.addStatusCallback(this);

        LoginStateCallbacks.addListener(this);

        TradeAuthManager.getInstance2().addAccountListener(this);

        // Seeds mXQMRTConnStatus with the current status instead of waiting for the first
        // onStatusChange callback.
        mXQMRTConnStatus = TradeServiceHost.getConnectionStatus("");

        AppDebug.setDumpLog(false);

        mAppPreference = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);

        // Turns user logging on and sends one record for the current user.
        destroy();

        mGlobalSensorDataHolder = SensorBadgeController.getInstance();

        // With the flag set, both services are created in-process and onCreate is called by hand,
        // with no binding; mMsnLayoutHolder must be set by setMsnLayoutHolder before this.
        // Otherwise both are bound with BIND_AUTO_CREATE and wired up later in the connection
        // callbacks.
        if (BaseApp.getInstance().getAppBuildInfo().mFullScreenActivityMsn) {

            mMatchReportService = new MatchReportService();
            mMatchReportService.setLayoutHolder(mMsnLayoutHolder);
            mMatchReportService.onCreate();
            mMatchReportService.showPage(mIPageContainerHost);

            if (mGlobalSensorDataHolder != null) {
                mGlobalSensorDataHolder.start();
            }

            mPortfolioNotifyService = new PortfolioNotifyService();
            mPortfolioNotifyService.onCreate();
            mPortfolioNotifyService.ensureController();
            mPortfolioNotifyService.setPageContainerHost(mIPageContainerHost);

        } else {

            Intent iMatchReport = new Intent(getActivity(), MatchReportService.class);
            mMatchReportServiceConnection = new MatchReportServiceConnection();
            getActivity().bindService(iMatchReport, mMatchReportServiceConnection, Context.BIND_AUTO_CREATE);

            Intent iPortfolioNotify = new Intent(getActivity(), PortfolioNotifyService.class);
            mPortfolioNotifyServiceConnection = new PortfolioNotifyServiceConnection();
            FullScreenHelper.getActivity().bindService(iPortfolioNotify, mPortfolioNotifyServiceConnection, Context.BIND_AUTO_CREATE);
        }

        // Built last, after the services, using getStatusButton and getToolbarItems.
        initToolbar();
    }

    /**
     * Logging must be enabled and initialized with the full-screen activity before sendUserLog
     * queues its record.
     */
    protected void destroy(){

        UserLogDispatcher.setEnabled(true);
        UserLogDispatcher.init(FullScreenHelper.getActivity());

        sendUserLog(TradeAuthManager.getInstance2().getUserInfo().getUserFullID());
    }

    /**
     * Builds a LinkedHashMap so the parameters keep their insertion order: AppID, UserID, Res, OS,
     * Ver, Host. Res joins the two display-size values with '*', so 1080 and 1920 give 1080*1920.
     * After logging, a WebUserApi system event carrying the web user model goes on the EventBus.
     */
    private void sendUserLog(String newtradeid) {
        LinkedHashMap<String, String> not_tradePageLog = new LinkedHashMap<>();

        not_tradePageLog.put("AppID", AppContextHolder.getAppBuildInfo().getAppId());
        not_tradePageLog.put("UserID", newtradeid);
        Pair2 sizePair = DeviceInfo.getDisplaySize(getActivity());
        not_tradePageLog.put("Res", sizePair.first + "*" + sizePair.second);
        not_tradePageLog.put("OS", DeviceInfo.getOsVersion());
        not_tradePageLog.put("Ver", AppContextHolder.getAppBuildInfo().getVersion());
        not_tradePageLog.put("Host", DeviceInfo.getModel());
        UserLogDispatcher.logParams(not_tradePageLog);
        EventBus.post(new SystemEvent(SystemEvent.SystemEventKind.WebUserApi, WebServiceHelper.getUserModel()));

    }

    protected void initToolbar() {
        // Inflated with attachToRoot false and added explicitly, so mToolbarView is the toolbar
        // itself rather than its container. getStatusButton builds the status button and
        // getToolbarItems builds the item list.
        mToolbarView = (XToolbarView) LayoutInflater.from(getActivity()).inflate(AppResources.AppLayout.layout_default_main_tool_bar, mToolbarContainer, false);
        mToolbarContainer.addView(mToolbarView);
        mToolbarView.setOnXToolbarViewCreateItem(this);
        mToolbarView.setAppStatusItem(getStatusButton());
        mToolbarView.setItems(getToolbarItems());
        mToolbarView.setOnXToolbarViewItemClick(this);
    }

    public static void setupTradeDataAgent() {

        // Installs the accessor only once; later calls keep whichever accessor was set first.
        if (DataAgentFactory.getBillingParamAccessor() != null) {
            return;
        }

        // Each billing-param request is routed through the page manager's loadPage with the given
        // URL.
        DataAgentFactory.setBillingParamAccessor(new ServiceCallback() {
            @Override
            public void send(String url, final EventCallback cb) {

                BaseApp.getInstance().getPageManager().loadPage(url, new EventCallback() {
                    @Override
                    public void onResult(Object result) {
                        // An exception thrown by the caller's onResult is logged and swallowed
                        // here, so it does not reach the page manager; errors are forwarded
                        // unchanged.
                        try {
                            cb.onResult(result);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                            logger.error("{}", ex);
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        cb.onError(error);
                    }
                });
            }
        });
    }

    protected void setupSidebar() {
        // Uses the measured dock width, which is why this waits for the first layout; a 1080-pixel
        // dock gives a 942-pixel sidebar. The parallax distance equals the sidebar width.
        int w = Math.round(mViewDock.getWidth() * SIDEBAR_WIDTH_PERCENTAGE);
        mSidebarView.getLayoutParams().width = w;
        // A transparent fade color stops the sliding pane from dimming the main content.
        mSidebarPanel.setSliderFadeColor(Color.TRANSPARENT);
        mSidebarPanel.setParallaxDistance(w);
        // The slide listener is attached here, so pages get sidebar open and close events only
        // after the first layout.
        mMyPanelSlideListener = new SidebarPanelListener();
        mSidebarPanel.setPanelSlideListener(mMyPanelSlideListener);
    }

    public void setEnableAnnounce(boolean enableAnnounce) {
        mEnableAnnounce = enableAnnounce;
    }

    public void setUserID(String userId) {
        mUserID = userId;
    }

    public void setFirstLaunchApp(boolean firstLaunchApp) {
        mFirstLaunchApp = firstLaunchApp;
    }

    /**
     * Only the first call flips mFirstLaunch to false; later calls just log and return.
     */
    public void handleResume() {

        logger.info("resume");
        if (mFirstLaunch == false) {
            return;
        } else {
            mFirstLaunch = false;
        }
    }

    /**
     * Order matters: showAnnounceIfNeeded dereferences mAnnounceController, which initAnnounce
     * creates.
     */
    protected void handleShow(boolean initData) {
        checkCertificate(initData);
        initAnnounce();
        showAnnounceIfNeeded();
    }

    protected void checkCertificate(boolean useful) {
        // Logs in only when useful is true; a false call leaves the flag set, so a later true call
        // still logs in.
        if (mfirstcheckca && useful) {
            TradeAuthManager.getInstance2().login(null, null, true);
            mfirstcheckca = false;

        }
    }

    protected void initAnnounce() {
        // Created once with the TSID of the user at that time; releaseResources2 only resets it,
        // so it is not recreated later.
        if (mAnnounceController == null) {
            mAnnounceController = BaseApp.getInstance().createController(getActivity(), TradeAuthManager.getInstance2().getUserInfo().getTSID());
            mAnnounceController.setAnnounceViewListener(this);
        }
    }

    /**
     * An intent that arrived while the announcement was shown is handled once it closes.
     */
    @Override
    public void onDismissed() {
        // initModes returns at once when no intent is stored.
        initModes();
    }

    protected boolean showAnnounceIfNeeded() {
        // Runs at most once per instance and only when enabled; the flag is set before the call,
        // so a false result is not retried.
        if (mEnableAnnounce && mHasShowAnnounceView == false) {
            mHasShowAnnounceView = true;
            return mAnnounceController.showIfChanged(2, null);
        }
        return false;
    }

    @Override
    public void terminate() {
        super.terminate();
        // The base terminate runs first, then this page's own listeners and views are released.
        releaseResources2();
    }

    public void releaseResources2() {

        logger.info("destroy");

        // Cancelled first so a pending connecting task cannot run after teardown. Service
        // controllers are released and unbound in startPane, not here.
        cancelConnectingMessage();

        TradeServiceHost.removeStatusCallback(this);

        LoginStateCallbacks.removeListener(this);

        TradeAuthManager.getInstance2().removeAccountListener(this);

        mUiConfig = null;

        if (mAppStatusButton != null) {
            mAppStatusButton.setOnClickListener(null);
        }

        if (mLauncherHolder != null) {
            // Detaches the launcher view so it can be added to another holder.
            mLauncherHolder.removeAllViews();
        }
        mLauncher = null;

        if (mToolbarView != null) {
            mToolbarView.clear();
            mToolbarView = null;
        }

        if (mMainDock != null) {
            mMainDock.removeAllViews();
        }

        if (mSidebarView != null) {
            mSidebarView.removeAllViews();
        }

        if (mSidebarPanel != null) {
            mSidebarPanel.removeAllViews();
            mSidebarPanel.setPanelSlideListener(null);
            mSidebarPanel = null;
        }

        mMyPanelSlideListener = null;


        if (mGlobalSensorDataHolder != null) {
            mGlobalSensorDataHolder.release();
            mGlobalSensorDataHolder = null;
        }

        if (mAnnounceController != null) {
            // Reset rather than nulled, so initAnnounce will not create a new controller for this
            // instance.
            mAnnounceController.reset();
        }
    }

    @Override
    public void onLoginStateChanged(boolean loggedIn) {
        // Login opens the sidebar and logout closes it; before the sidebar views exist,
        // openSidebar returns false and nothing happens.
        openSidebar(loggedIn);
    }

    @Override
    public void onStatusChange(Object sender, String tsID, SpotConnectionManager.SpotStatus connStatus, ConnectionInfo endPoint) {

        logger.debug("onStatusChange tsID = {}, connStatus = {}, endPoint = {}", tsID, connStatus, endPoint);

        // tsID must be non-null. The three counters come from mXQMRTConnStatus alone, so exactly
        // one is 1 after each call; other systems' statuses are only stored in the map.
        if (tsID.equals(TradeSystem.XQ.getSID())) {
            mXQMRTConnStatus = connStatus;
        } else {
            mTradeStatusMap.put(tsID, connStatus);
        }

        mConnectedCount = 0;
        mConnectingCount = 0;
        mDisconnectedCount = 0;
        if (SpotConnectionManager.SpotStatus.isConnectedState(mXQMRTConnStatus)) {
            mConnectedCount++;
        } else if (mXQMRTConnStatus == SpotConnectionManager.SpotStatus.Connecting) {
            mConnectingCount++;
        } else {
            mDisconnectedCount++;
        }

        // Worked case: XQ reports Connecting, so mConnectingCount is 1, the icon shows Connecting
        // and the delayed notice is scheduled. A later connected report gives mConnectedCount 1,
        // the Connected icon, a cancelled notice and Connected_Continued_OK in the view.
        if (mConnectingCount > 0) {
            setConnectionStatusIcon(SpotConnectionManager.SpotStatus.Connecting);
        } else if (mConnectedCount == 0) {
            setConnectionStatusIcon(SpotConnectionManager.SpotStatus.Disconnected);
        } else {
            setConnectionStatusIcon(SpotConnectionManager.SpotStatus.Connected_Continued_OK);
        }

        // Sensor badges refresh on every connected report for XQ.
        if (SpotConnectionManager.SpotStatus.isConnectedState(mXQMRTConnStatus)) {
            if (mGlobalSensorDataHolder != null) {
                mGlobalSensorDataHolder.refresh();
            }
        }

        // A Connecting state reaches the view only after the delay; any other state cancels the
        // pending notice and updates the view at once.
        if (mMatchReportService != null) {
            if (mConnectingCount > 0) {
                showConnectingMessage();
            } else {
                cancelConnectingMessage();
                if (mConnectedCount == 0) {
                    mMatchReportService.getView().updateNetworkState(SpotConnectionManager.SpotStatus.Disconnected);
                } else {
                    mMatchReportService.getView().updateNetworkState(SpotConnectionManager.SpotStatus.Connected_Continued_OK);
                }
            }
        }
    }

    /**
     * Synchronized with cancelConnectingMessage so the check and set of the field stay consistent.
     * If a notice is already scheduled, the first timer keeps running, so a Connecting state
     * lasting past 4 seconds shows one notice.
     */
    protected synchronized void showConnectingMessage() {

        if (mShowConnectingMessageRunnable != null) {
            return;
        }

        mShowConnectingMessageRunnable = new Runnable() {

            @Override
            public void run() {
                mMatchReportService.getView().updateNetworkState(SpotConnectionManager.SpotStatus.Connecting);
                // Clearing the field after running lets the next Connecting period schedule a new
                // notice.
                mShowConnectingMessageRunnable = null;
            }
        };
        MainThread.postDelayed(mShowConnectingMessageRunnable, SHOW_CONNECTING_DELAY);
    }

    protected synchronized void cancelConnectingMessage() {
        if (mShowConnectingMessageRunnable != null) {
            MainThread.cancel(mShowConnectingMessageRunnable);
            mShowConnectingMessageRunnable = null;
        }
    }

    protected void setConnectionStatusIcon(SpotConnectionManager.SpotStatus connStatus) {
        // A no-op until getStatusButton has built the button; statuses that are neither
        // Connecting, connected nor Disconnected leave the icon unchanged.
        if (mAppStatusButton == null) {
            return;
        }

        if (connStatus == SpotConnectionManager.SpotStatus.Connecting) {
            mAppStatusButton.setAppNetworkStatusIcon(AppStatusButton.NetworkStatusIcon.Connecting);
        } else if (SpotConnectionManager.SpotStatus.isConnectedState(connStatus)) {
            mAppStatusButton.setAppNetworkStatusIcon(AppStatusButton.NetworkStatusIcon.Connected);
        } else if (connStatus == SpotConnectionManager.SpotStatus.Disconnected) {
            mAppStatusButton.setAppNetworkStatusIcon(AppStatusButton.NetworkStatusIcon.Disconnected);
        }
    }

    protected boolean openSidebar(boolean open) {
        // Returns false before initViews and after releaseResources2 has cleared the panel.
        if (mSidebarPanel == null || mSidebarView == null) {
            return false;
        }
        if (open) {
            mSidebarPanel.openPane();
        } else {
            mSidebarPanel.closePane();
        }
        return true;
    }

    protected AppStatusButton getStatusButton() {
        // Each call builds a new button and stores it, so setConnectionStatusIcon always targets
        // the most recent one.
        mAppStatusButton = AppStatusButton.create(getActivity());
        mAppStatusButton.setTextColor(AppResources.AppColor.color_main_toolbar_text);
        mAppStatusButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // With a ready launcher the button toggles it; otherwise it asks the host to open
                // the system settings command.
                if (mLauncher != null && mLauncher.isConfigReady()) {
                    setLauncherVisible(!mIsLauncherVisible);
                } else {
                    mIPageContainerHost.onCommand(new UrlCommand(CommandId.SYS_SETTING));
                }
            }
        });
        return mAppStatusButton;
    }

    /** A syspage command (the host hands it here) opens its page in this container; others go to the host. */
    @Override
    public void onCommand(UrlCommand djcmd) {
        if (djcmd.mScheme == UrlScheme.SYSPAGE) {
            navigatePage(djcmd);
            return;
        }
        super.onCommand(djcmd);
    }

    public void loadHomePage() {
        // The HOME command must exist in the app config; its result is dereferenced without a
        // check. getModeByID gets the same URL and is an empty hook here.
        ElemCommand cmd = BaseApp.getInstance().getAppConfig().findCommand("HOME");
        navigatePage(UrlParser.parseUrl(cmd.mUrl));
        getModeByID(cmd.mUrl);
    }

    @Override
    public View onItemClick(View view, String title, String xmlUrl, View toolbar) {

        // If the launcher is showing, it is hidden first so the tapped item's content is visible.
        if (shutdown()) {
            resumePane();
        }

        // xmlUrl must be non-null; an empty URL marks a menu caption whose items open in a popup.
        // The clicked view is always returned.
        if (xmlUrl.isEmpty()) {
            showTopMenuPopup(view, title);
        }

        return view;
    }

    protected void showTopMenuPopup(View view, final String menuName) {

        ElemMenu menu = BaseApp
                .getInstance()
                .getAppConfig()
                .mTopMenu.findTopMenu(menuName);
        if (menu == null) {
            logger.error("Cannot find menu {}", menuName);
            return;
        }

        // Only the first popup of the menu is used, so the menu needs at least one. It is kept in
        // a field so the click callback reads the menu current at click time.
        mCurrentPopupMenu = menu.mPopups.get(0);
        if (mCurrentPopupMenu == null) {
            return;
        }

        ArrayList<String> itemStrs = new ArrayList<>();
        // Item texts go in menu order, so a button index matches the same index in mItems.
        for (ElemMenuItem menuItem : mCurrentPopupMenu.mItems) {
            itemStrs.add(menuItem.mText);
        }


        SymbolSettingGridView gridView = new SymbolSettingGridView(getActivity());

        gridView.setItems(itemStrs);

        gridView.setTitle(mCurrentPopupMenu.mText);

        gridView.show(view, true, new ButtonGridView.OnButtonClickListener() {

            @Override
            public void onButtonClick(int idx) {
                if (mCurrentPopupMenu == null) {
                    return;
                }


                // Drops clicks when no host is set or the index is past the item list.
                if (mIPageContainerHost == null || idx >= mCurrentPopupMenu.mItems.size()) { // Out of index
                    return;
                }
                mIPageContainerHost.onCommand(UrlParser.parseUrl(mCurrentPopupMenu.mItems.get(idx).mUrl));
            }
        });
    }


    /**
     * Returns null when the app config is not loaded; otherwise looks up the caption item for the
     * URL.
     */
    protected ElemMenuCaptionItem findMenuCaption(String xtUrl) {
        DJAppConfig appConfig = BaseApp.getInstance().getAppConfig();
        if (appConfig == null) {
            logger.error("BaseApp.instance().appConfig() is null");
            return null;
        }
        return appConfig.mTopMenu.mMenuCaption.findMenuCaptionItem(xtUrl);
    }

    /**
     * Subclass filter applied to each toolbar item after its id is set; returning false leaves the
     * item out.
     */
    protected abstract boolean isItemAvailable(XToolbarView.Item tc);

    /**
     * Returns null when the app config is missing, otherwise one item per caption that passes the
     * filters. An icon named x resolves drawables x and x_on, and getIdentifier yields 0 for a
     * missing drawable. An exception in one caption is logged and skips only that caption.
     */
    protected List<XToolbarView.Item> getToolbarItems() {

        List<XToolbarView.Item> releaseResourcess = new ArrayList<>();

        DJAppConfig appConfig = BaseApp.getInstance().getAppConfig();
        if (appConfig == null) {

            logger.error("BaseApp.instance().appConfig() is null");
            return null;

        } else {

            boolean hasTradeSupport = AppContextHolder.getAppBuildInfo().isTradeEnabled();

            for (ElemMenuCaptionItem item : appConfig.mTopMenu.mMenuCaption.mItems) {

                try {

                    XToolbarView.Item tc = new XToolbarView.Item();

                    int resID = 0;
                    int resID_ON = 0;

                    String iconName = item.mIcon;
                    if (iconName != null && !iconName.isEmpty()) {
                        resID = getActivity().getResources().getIdentifier(item.mIcon, "drawable", getActivity().getPackageName());
                        resID_ON = getActivity().getResources().getIdentifier(item.mIcon + "_on", "drawable", getActivity().getPackageName());
                    }

                    // The id falls back to mTID when mID is empty, so trade captions still get an
                    // id for isItemAvailable and findCommand.
                    if (item.mID != null && !item.mID.isEmpty()) {
                        tc.id = item.mID;
                    } else {
                        tc.id = item.mTID;
                    }

                    // Captions with a trade id are dropped when the build has trading disabled.
                    if (!hasTradeSupport && item.mTID != null && !item.mTID.isEmpty()) {
                        continue;
                    }

                    if (isItemAvailable(tc) == false) {
                        continue;
                    }

                    tc.icon = item.mIcon;
                    tc.iconID = resID;
                    tc.iconID_ON = resID_ON;
                    tc.name = item.mText;
                    tc.url = item.mUrl;
                    tc.className = item.mClass;
                    tc.textColorKey = AppResources.AppColor.color_main_toolbar_text;
                    tc.textColorKey_ON = AppResources.AppColor.color_main_toolbar_text_on;

                    // An empty URL is filled from the command with the same id; its icon is used
                    // only if the caption had none, and only iconID, not iconID_ON, is
                    // re-resolved.
                    if (tc.url.isEmpty()) {
                        ElemCommand cmd = BaseApp.getInstance().getAppConfig().findCommand(tc.id);
                        if (cmd != null) {
                            tc.url = cmd.mUrl;

                            if (tc.icon.isEmpty()) {
                                tc.icon = cmd.mIcon;
                                if (tc.icon != null && !tc.icon.isEmpty()) {
                                    tc.iconID = getActivity().getResources().getIdentifier(cmd.mIcon, "drawable", getActivity().getPackageName());
                                }
                            }
                        }
                    }

                    releaseResourcess.add(tc);

                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("{}", e);
                }
            }
        }

        return releaseResourcess;
    }

    protected void updateMatchReportView() {
        if (mMatchReportService != null) {
            // Refreshes the match-report view only when the service exists.
            mMatchReportService.refreshView();
        }
    }

    @Override
    public void notifyLoggedOut(Object sender, AccountListener.LogoutInfo logout) {

        if (mMatchReportService != null) {
            // Logging out hides the match-report view; the service itself stays.
            mMatchReportService.hideView();
        }
    }

    @Override
    public void notifyLogin(Object sender) {

    }

    @Override
    public void notifyLoginResult(Object sender, String loginResult, String errorMessage) {
        // The inventory reloads on every login result, whatever loginResult and errorMessage hold.
        SymbolDataManager.getInstance().reloadInventory();
    }

    @Override
    public void notifyLoginError(Object sender, String errorMessage) {

    }

    @Override
    public void notifyAccountChanged(Object sender, String acno, boolean totalAccount) {
    }

    public void setFacebookLogin(boolean bIsFacebookLogin) {
        mbIsFacebookLogin = bIsFacebookLogin;
    }

    @Override
    public void onPause() {
        super.onPause();
        logger.debug("onPause");
    }

    @Override
    public void onStart() {
        super.onStart();
        logger.debug("onStart");
    }

    @Override
    public void onStop() {
        super.onStop();
        logger.debug("onStop");

        // The launcher is hidden but mIsLauncherVisible stays true, so onResume shows it again.
        if (mLauncher != null && mLauncher.isConfigReady() && mIsLauncherVisible) {
            mLauncher.hide();
        }

    }

    @Override
    public void onResume() {

        // Any exception, including one from super.onResume, is caught and logged at debug level.
        try{
            super.onResume();
            logger.debug("onResume");
            handleResume();

            if (mLauncher != null && mLauncher.isConfigReady() && mIsLauncherVisible) {
                mLauncher.show();
            }

        }catch (Exception ex){
            logger.debug("{}",ex);
        }

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onModeWindowNotify(Object sender, ModeAction event, List<?> params, Object status) {
        logger.debug("onModeWindowNotify {} {} {} {}", sender, event, params, status);
        // SideBar requires the sidebar panel to exist, and ChangeSideBar requires status to be a
        // View. Every action is then forwarded to the host, even those handled here, except
        // PauseMSN with a non-Boolean status, which returns early.
        switch (event) {
            case SideBar:
                if (mSidebarPanel.isOpen()) {
                    mSidebarPanel.closePane();
                } else {
                    mSidebarPanel.openPane();
                }
                break;
            case PauseMSN:
                if (!(status instanceof Boolean)) {
                    return;
                }
                if (mMatchReportService != null) {
                    mMatchReportService.setMsnEnabled((Boolean) status);
                }
                break;
            case ChangeSideBar:
                if (status != null) {
                    mSidebarView.removeAllViews();
                    View contentView = (View) status;

                    // A view that already has a parent cannot be added again, so it is detached
                    // before going into the sidebar.
                    if (contentView.getParent() != null) {
                        ((ViewGroup) contentView.getParent()).removeView(contentView);
                    }

                    mSidebarView.addView(contentView);
                }
                break;
            default:
                break;
        }
        mIPageContainerHost.onModeWindowNotify(sender, event, params, status);
    }

    @Override
    public boolean onBackPressed() {

        // Back is consumed in this order: collapse the MSN multi-panel, close the sidebar, show a
        // hidden launcher, let the launcher handle it, else the base class. With the sidebar
        // closed and the launcher hidden, one back press shows the launcher.
        if (mMatchReportService != null) {
            MsnController msnController = mMatchReportService.getView();
            if (msnController != null && msnController.isMultiPanelShowing()) {
                msnController.collapseMultiPanel();
                return true;
            }
        }
        if (mSidebarPanel != null && mSidebarPanel.isOpen()) {
            mSidebarPanel.closePane();
            return true;
        } else if (mLauncher != null && mLauncher.isConfigReady()) {
            if (!mIsLauncherVisible) {
                setLauncherVisible(true);
                return true;
            } else if (mLauncher.onBackPressed()) {
                return true;
            }
        }
        return super.onBackPressed();
    }

    @Override
    public String getBackButtonResName() {
        return super.getBackButtonResName();
    }


    public void setLauncher(LauncherController2 launcher) {
        // Must be called before the content view is created, since initViews is the only place the
        // launcher view is added to its holder.
        mLauncher = launcher;
    }

    /**
     * Pops the pages stacked above this main page, so the main page is on top again.
     */
    public void resetToMain() {
        if (mDJPageContainerStack == null) {
            return;
        }
        while (mDJPageContainerStack.getCurrentPage() != this) {
            // A null from popTop means nothing is left to pop; breaking stops the loop when this
            // page is not in the stack.
            if (mDJPageContainerStack.popTop() == null) {
                break;
            }
        }
    }

    /**
     * Brings the main page back on top; with loadHome it also opens the home page.
     */
    public void showMainPage(boolean loadHome) {
        resetToMain();
        if (loadHome) {
            loadHomePage();
        }
    }

    public void setTabBarVisible(boolean visible) {
        if (mToolbarContainer != null) {
            mToolbarContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
        }
    }

    public void setLauncherVisible(boolean visible) {

        // A no-op until the launcher config is ready, or when the state already matches; the flag
        // changes before any view work.
        if (mLauncher == null || !mLauncher.isConfigReady()) {
            return;
        }

        if (visible == mIsLauncherVisible) {
            return;
        }

        mIsLauncherVisible = visible;

        // A custom launcher is pushed as a full-screen page that slides in from the bottom, and
        // hiding pops the top page. Otherwise the launcher holder and syspage frame are animated
        // against each other.
        if (mLauncher.isCustomLauncher()) {
            if (visible) {
                FullScreenPageContainer container = new FullScreenPageContainer();
                container.setContentView(mLauncher.getLauncherView());
                container.setPopupable(false);
                mDJPageContainerStack.add(container, PageTransition.in_bottom_out_bottom);
            } else {
                mDJPageContainerStack.popTop();
            }
        } else {

            Animator animatorIn, animatorOut;

            if (visible) {

                animatorIn = PageTransitionAnimator.createAnimator(mViewDock, PageTransition.in_left_out_left, true);
                animatorOut = PageTransitionAnimator.createAnimator(mViewDock, PageTransition.in_right_out_right, false);

                animatorIn.setTarget(mLauncherHolder);
                animatorOut.setTarget(mSyspageHolder);

                animatorIn.start();
                animatorOut.start();

                // The holder is made visible before the launcher is shown in it.
                mLauncherHolder.setVisibility(View.VISIBLE);
                mLauncher.show();
            } else {

                animatorIn = PageTransitionAnimator.createAnimator(mViewDock, PageTransition.in_right_out_right, true);
                animatorOut = PageTransitionAnimator.createAnimator(mViewDock, PageTransition.in_left_out_left, false);

                animatorIn.setTarget(mSyspageHolder);
                animatorOut.setTarget(mLauncherHolder);

                mLauncher.hide();
            }

            animatorIn.start();
            animatorOut.start();
        }
    }

    public void startPane() {

        // In-process services only have their controllers released; bound services also have their
        // controllers released and are then unbound.
        if (BaseApp.getInstance().getAppBuildInfo().mFullScreenActivityMsn) {
            if (mMatchReportService != null) {
                mMatchReportService.releaseController();
            }
            if (mPortfolioNotifyService != null) {
                mPortfolioNotifyService.releaseController();
            }
        } else {
            if (mMatchReportServiceConnection != null) {
                if (mMatchReportService != null) {
                    mMatchReportService.releaseController();
                }
                FullScreenHelper.getActivity().unbindService(mMatchReportServiceConnection);
            }
            if (mPortfolioNotifyServiceConnection != null) {
                if (mPortfolioNotifyService != null) {
                    mPortfolioNotifyService.releaseController();
                }
                FullScreenHelper.getActivity().unbindService(mPortfolioNotifyServiceConnection);
            }
        }


    }


    public void setEnableAnnounceHint(String symbolId) {
        // Removes the symbol from the MSN view and refreshes it; a no-op without the service or
        // its view.
        if (mMatchReportService == null || mMatchReportService.getView() == null) {
            return;
        }
        mMatchReportService.getView().removeSymbolAndRefresh(symbolId);
    }

    protected void stopPane() {
        // Notifies the memory callbacks of a low-memory condition.
        MemoryCallbacks.notifyLowMemory();
    }


    public void updateMatchReport(List<?> data) {
        if (mMatchReportService != null) {
            // Expects [Boolean isMessage, String param] plus two more Strings when isMessage is
            // true: [true, "p", "a", "b"] calls showNotice(true, "p", "a", "b"), and [false, "p"]
            // calls showNotice(false, "p", "", "").
            boolean isMessage = (Boolean) data.get(0);
            String param = (String) data.get(1);
            if (isMessage) {
                mMatchReportService.showNotice(isMessage, param, (String) data.get(2), (String) data.get(3));
            } else {
                mMatchReportService.showNotice(isMessage, param, "", "");
            }
        }
    }

    public void setMatchReportMessage(int type, CharSequence param1, CharSequence param2) {
        if (mMatchReportService != null) {
            // Forwarded only when the match-report service exists.
            mMatchReportService.showCategoryMessage(type, param1, param2);
        }
    }

    public void pausePane() {
        if (mMatchReportService != null) {
            // Refreshes the service's messages when it exists.
            mMatchReportService.refreshMessages();
        }
    }

    public void resumePane() {
        // Hides the launcher; onItemClick uses this when shutdown returns true.
        setLauncherVisible(false);
    }

    public boolean shutdown() {
        // Returns the launcher visibility flag.
        return mIsLauncherVisible;
    }

    public void handleIntent(Intent intent) {
        // If the view does not exist yet, the intent stays stored for the initModes posted by
        // onViewCreated or run by onDismissed.
        mIntent = intent;
        initModes();
    }

    protected void initModes() {
        if (mIntent == null) return;

        if (!mMainViewCreated) return;

        if (mIntent.getData() != null) {

            Uri uri = mIntent.getData();

            // Launcher custom URLs are handled even when the launcher config is not ready; other
            // intents are discarded below in that case.
            if (CustomUrlRegistry.isLauncherUrl(uri)) {
                handleCustomUrl(uri);
                mIntent = null;
                return;
            }
        }

        if (mLauncher == null || !mLauncher.isConfigReady()) {
            mIntent = null;
            return;
        }

        // An intent with no EXTRA_TEXT is left in mIntent when the launcher is ready.
        if (mIntent.hasExtra(Intent.EXTRA_TEXT)) {

            final String extraText = mIntent.getStringExtra(Intent.EXTRA_TEXT);

            UrlCommand cmdUrl = UrlParser.parseUrl(extraText);

            if (cmdUrl.mScheme == UrlScheme.HTTP || cmdUrl.mScheme == UrlScheme.HTTPS) {
                // The posted task casts mLauncher to LauncherController, so the bookmark path
                // requires that subtype.
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        setLauncherVisible(true);
                        ((LauncherController) mLauncher).addBookmark(extraText);
                    }
                });

                // Blanks the extra on the Intent object itself, so the same Intent no longer
                // carries the URL if it is handled again.
                IntentUtil.putStringExtra(mIntent, Intent.EXTRA_TEXT, "");

                mIntent = null;
            } else {
                // Clears mIntent; the nested initModes call then returns at its first check.
                handleIntent(null);
            }
        }
    }

    public void setMsnLayoutHolder(ViewGroup msnLayoutHolder) {
        mMsnLayoutHolder = msnLayoutHolder;
    }

    protected void handleCustomUrl(Uri uri) {

        // URIs that convert to no command are ignored.
        UrlCommand urlCmd = CustomUrlRegistry.convertToCmdUrl(uri);
        if (urlCmd == null) return;

        if (mPendingCustomUrlLaunch) {
            mCustomUrlCmd = urlCmd;
            return;
        } else {
            mCustomUrlCmd = null;
        }

        // The command goes to the host as a Command mode action with this page as sender.
        mIPageContainerHost.onModeWindowNotify(this, ModeAction.Command, null, urlCmd);
    }

    /**
     * Empty hook called by loadHomePage with the home command's URL.
     */
    protected void getModeByID(String s) {
    }

    public void deactivate() {
        //默认什么也不做
    }

    /**
     * Reports open and closed states to the current page as a single Boolean parameter; slide
     * progress is not reported.
     */
    class SidebarPanelListener implements SlidingPaneLayout.PanelSlideListener {

        @Override
        public void onPanelOpened(View panel) {
            ArrayList<Boolean> param = new ArrayList<Boolean>();
            param.add(new Boolean(true));
            // Assumes a current page exists whenever the sidebar opens or closes.
            getCurrentPage().action(ModeEvent.SidebarStateChange, this, param, null);
        }

        @Override
        public void onPanelClosed(View panel) {
            ArrayList<Boolean> param = new ArrayList<Boolean>();
            param.add(new Boolean(false));
            getCurrentPage().action(ModeEvent.SidebarStateChange, this, param, null);
        }

        @Override
        public void onPanelSlide(View panel, float slideOffset) {
        }
    }

    @Override
    public boolean onCreateItem(String id) {
        // Returns false for every id.
        return false;
    }
}
