/*
 * Drives the host activity through its app states (Startup, Main and LowMemory), swapping the
 * startup page or the main page into one page container stack as login and logout happen. Activity
 * lifecycle calls, account and connection listeners, preference changes and event-bus events all
 * feed into it, and most are reposted to the main thread before they touch views or pages.
 * Commands from pages, in-app web views, push messages and timers go through execCommand into
 * handleCommand, which opens browsers, popup web views, symbol pages or logout flows. initData and
 * finiData register and release the shared services in mirrored order around each login session.
 * Subclasses supply the main controller, push-message processing and mode-window handling.
 */
package com.garnebex.djappbase.controller.mainframe;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;

import androidx.core.app.NotificationManagerCompat;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.activity.HostActivity;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.launcher.LauncherController2;
import com.garnebex.djappbase.controller.main.MainController;
import com.garnebex.djappbase.controller.message.InstantMessageView;
import com.garnebex.djappbase.controller.startup.ResultCallback;
import com.garnebex.djappbase.controller.startup.StartupController;
import com.garnebex.djappbase.controller.symbol2.SymbolPageContainer;
import com.garnebex.djappbase.controller.symbol2.SymbolPageContainerBase;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djappbase.page.FullScreenPageContainer;
import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djappbase.page.PageCommandListener;
import com.garnebex.djappbase.page.PageContainer;
import com.garnebex.djappbase.page.PageTransition;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.service.gcm.DeviceTokenUploader;
import com.garnebex.djappbase.service.gcm.GcmRegistrar;
import com.garnebex.djappbase.service.gcm.LoginStatusStore;
import com.garnebex.djappbase.service.gcm.XpnsMessage;
import com.garnebex.djappbase.service.urlscheme.CustomUrlRegistry;
import com.garnebex.djappbase.support.PushSettings;
import com.garnebex.djappbase.widget.inappwebview.InAppCallback;
import com.garnebex.djappbase.widget.inappwebview.InAppWebView;
import com.garnebex.djappbase.widget.inappwebview.InAppWebViewClient;
import com.garnebex.djappbase.widget.inappwebview.InAppWebViewLoader;
import com.garnebex.djappbase.widget.inappwebview.InAppWebViewOptions;
import com.garnebex.djcore.base.callbacks.AppStateCallback;
import com.garnebex.djcore.base.callbacks.AppStateCallback.AppState;
import com.garnebex.djcore.base.callbacks.ForegroundCallbacks;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.PushMessage;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.account.AccountGroup;
import com.garnebex.djcore.data.account.AccountListener;
import com.garnebex.djcore.data.account.AccountListener.LogoutInfo;
import com.garnebex.djcore.data.account.AccountListener.LogoutReason;
import com.garnebex.djcore.data.account.AccountType;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.message.MessageTimeStore;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.event.EventBus;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.event.SystemEvent;
import com.garnebex.djcore.mode.DataEventDispatcher;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeWindowListener;
import com.garnebex.djcore.symbol.OpenSymbolRequest;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.FullScreenHelper;
import com.garnebex.djcore.util.NetworkMonitor;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.symbol.SymbolModes;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreview.facebook.FacebookHelper;
import com.garnebex.djcoreview.util.DialogQueue;
import com.garnebex.djcoreview.util.SoftKeyboardHelper;
import com.garnebex.djcoreview.view.onlinesigning.OnlineSignPresenter;
import com.garnebex.djcoreview.view.onlinesigning.spot.SpotOnlineSigningController;
import com.garnebex.djcoreview.view.popupwebview.CloseWindowNotify;
import com.garnebex.djcoreview.view.popupwebview.SystemWebviewPopupWindow;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.TitleMessageGravityDialog;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.h.PopupTracker;
import com.garnebex.djcoretrade.dataagent.DataAgentFactory;
import com.garnebex.djcoretrade.dataagent.TradeManagerService;
import com.garnebex.djcoretrade.dataagent.symbolInfo.SymbolInfoWrapper;
import com.garnebex.djcoretrade.data.setting.TradeSettingHelper;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djdatasvc.QuoteService.DJQuoteService;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.djdatasvc.session.SessionDataService;
import com.garnebex.djmodealert.SensorBadgeController;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.Timer;
import java.util.TimerTask;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Controller for Host Activity.
 *
 */
public abstract class MainFrameControllerBase implements ResultCallback, PageCommandListener, ModePageListener, GcmRegistrar.GcmRegisterListener, AppPreferences.ChangeListener, AccountListener, AppStateCallback, ForegroundCallbacks.ForegroundListener, ModeWindowListener, SpotConnectionManager.StatusChangeListener {
    protected static final Logger logger = LoggerFactory.getLogger(MainFrameControllerBase.class);
    /**
     * Trade-module value that stands for every broker; notifyLogin checks the same text,
     * case-insensitively, when it is the only entry.
     */
    public final static String TRADEMODULE_ALL = "ALL";
    /**
     * Set true in onPause and false in onResume. While true, logout dialogs are queued until
     * resume and the trade service may be switched off when not connected.
     */
    protected boolean mInBackground = false;

    /**
     * Root view inflated in initViews. It holds the page container, the touch-catching overlay and
     * the instant message box, and getViewDock hands it to the activity.
     */
    protected ViewGroup mViewDock = null;


    /**
     * Holds the pages of mDJPageContainerStack; initViews may push it below the status bar.
     */
    protected AddViewCheckFrameLayout mFragmentContainer = null;
    /**
     * Overlay made visible for 300 ms by blockTouchBriefly each time a command starts.
     */
    protected ViewGroup mCatchTouchView = null;

    /**
     * Created in initData and disposed in finiData; its user info supplies the message and the
     * chosen value for the auth chooser dialog.
     */
    protected TradeAuthManager mDSAuthMgr = null;

    /**
     * Set to the same activity as mMainActivity in onCreate; used for resources, dialogs, services
     * and starting activities.
     */
    protected HostActivity mContext;
    /**
     * Last status reported through onStatusChange; pauseTradeIfBackground reads it to decide
     * whether the trade service may keep running.
     */
    protected SpotConnectionManager.SpotStatus mNetworkStatus = SpotConnectionManager.SpotStatus.None;
    protected DJMrtNetworkStatus mDJMrtNetworkStatus = new DJMrtNetworkStatus();
    protected OtherPlatformChecker mReconnectHelper = new OtherPlatformChecker();


    /**
     * Created in initViews. Many methods use it without a null check, so they require onCreate to
     * have built the views.
     */
    protected PageContainer mDJPageContainerStack = null;
    /**
     * Exists only while the app is in, or heading into, Startup; set to null on entering Main, in
     * onLogout and in releasePages, so the next Startup builds a fresh one.
     */
    protected StartupController mStartupController = null;
    /**
     * Created lazily on the first switch to Main and kept across later switches until releasePages
     * drops it.
     */
    protected MainController mMainController = null;

    /**
     * Terminated in releasePages; closeHomePageContainer pops it when it is the current page.
     */
    protected FullScreenPageContainer mHomePageContainer = null;
    protected AppState mAppCurState = AppState.None;
    /**
     * True only for the first startup page built in this process; doSwitchAppState clears it right
     * after use.
     */
    protected boolean mIsFirstLoginPerExec = true;
    /**
     * Both flags are taken from the logout reason in notifyLoggedOut and read when the next
     * startup controller is built.
     */
    protected boolean mIsAutoLogout = false;
    protected boolean mIsResetLogout = false;

    /**
     * When true and a logout is caused by a different user, onLogout restores the stashed push
     * message so it is handled after the next login.
     */
    protected boolean mIsAutoLogin = false;
    protected String mUserSymbolID;
    protected String mUserID;
    protected String mUserBaseUrl;
    /**
     * Pending background auto logout. onStop starts it; onStart, a logout and onDestroy cancel it.
     */
    protected DisposableTimer mBKAutoLogoutTimer = null;
    protected boolean mIsLogin = false;
    /**
     * True only when a home page was supplied and reports its configuration as ready on the last
     * switch to Main.
     */
    protected boolean mHasHomePage = false;
    protected LauncherController2 mHomePage = null;
    /**
     * Pending command URL for the home page. executeHomePageCommand runs it once and resets it to
     * an empty string.
     */
    protected String mHomePageCommandString = "";
    protected HostActivity mMainActivity = null;

    protected HashMap<View, FullScreenPageContainer> mFullScreenStackMap = new HashMap<View, FullScreenPageContainer>();

    protected DeviceTokenUploader mSetDeviceTokenHelper = new DeviceTokenUploader();

    /**
     * Pending push or URL request. It is processed when the app reaches Main, or handed to the
     * startup controller while in Startup.
     */
    protected XpnsMessage mXPNSMessage = null;
    protected XpnsMessage mXPNSMessageTmp = null;
    /**
     * Package name of the app that sent the request; onBackPressed returns to it once and then
     * clears it.
     */
    protected String mXPNSMessageCaller = "";
    /**
     * Pending intent; processIntent keeps it until the state is Main, then hands it to the main
     * controller exactly once.
     */
    protected Intent mIntent = null;
    /**
     * Set when a home command with a scheme other than SYSPAGE runs. A back press handled by the
     * stack then returns to the main page.
     */
    protected boolean mJumpBackToHomePage;
    protected boolean mFirstLaunchApp;
    protected boolean mOpenSymbolHtmlPage = false;
    protected String[] mHelpFileIDs = null;
    /**
     * Reset to false on every switch to Startup, so the first Connected_Continued status in Main
     * only sets it and later ones reload user data.
     */
    protected boolean mQueryData = false;
    protected InstantMessageView mInstantMessageView;
    protected RegularLogoutService mRegularLogoutService = null;
    protected RegularLogoutConnection mRegularLogoutServiceConnection = null;
    /**
     * Dialogs built while the activity is in the background; onResume shows them.
     */
    protected DialogQueue mShowDialogOnResume = new DialogQueue();
    protected SystemWebviewPopupWindow mSystemWebViewWindow = null;
    /**
     * Taken from the popup command's arguments. It is notified once when the popup closes through
     * its close button or an exit confirmation, then set to null.
     */
    protected CloseWindowNotify mCloseWebViewPopupWindowNotify = null;
    /**
     * Close button of the popup web view. It notifies the close callback once, turns off
     * soft-input adjustment, then dispatches NAV_BACK through the command bus to leave the popup
     * page.
     */
    protected View.OnClickListener mPopupWebViewWindowOnCloseListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mCloseWebViewPopupWindowNotify != null) {
                mCloseWebViewPopupWindowNotify.close();
                mCloseWebViewPopupWindowNotify = null;
            }
            if (mSystemWebViewWindow != null) {
                mSystemWebViewWindow.setSoftInputAdjust(false);
            }
            CommandBus.dispatchCommandId(CommandId.NAV_BACK);
        }
    };

    /**
     * Given to every InAppWebView made by createInAppWebView, so requests from web content
     * re-enter the normal command pipeline.
     */
    protected InAppCallback mInAppWebViewActionListener = new InAppCallback() {
        @Override
        public void notifyReady() {
            // Readiness of a web view ends the full-screen popup mode, with this callback as the
            // sender.
            MainFrameControllerBase.this.onModeWindowNotify(this, ModeAction.EndFullScreenPopupView, null, null);
        }

        @Override
        public void handleRequest(UrlCommand cmd) {
            execCommand(cmd);
        }

        @Override
        public void handleUrl(String url) {
            // URLs from the web view are parsed into a command and handled the same way as page
            // commands.
            execCommand(UrlParser.parseUrl(url));
        }

        @Override
        public void handleScript(String url) {
            // Scripts reported by the web view are opened as an external URL through an
            // ACTION_VIEW intent.
            openExternalUrl(url);
        }
    };

    /**
     * Only one signing flow is kept; showOnlineSigning and finiData release the old one before
     * dropping it.
     */
    protected OnlineSignPresenter mOnlineSignFlowManager = null;

    /**
     * Created lazily by showSymbolPage and terminated in releasePages.
     */
    protected SymbolPageContainerBase mSymbolPageContainer = null;
    protected SymbolPageContainerBase mOddSymbolPageContainer = null;

    /**
     * Registers this instance as the command host, so commands sent through CommandBus, such as
     * NAV_BACK from the popup close button, reach onCommand here.
     */
    public MainFrameControllerBase() {
        CommandBus.setCommandHost(this);
    }



    /**
     * Any pending message is cleared first, so a command other than "xpns_request_init" leaves
     * nothing pending; the init command builds a message from the bundle and processes it right
     * away.
     */
    public void handleXpnsRequest(String command, Bundle bundle) {
        mXPNSMessage = null;
        if (command.equals("xpns_request_init")) {
            mXPNSMessage = new XpnsMessage(bundle);
            processXpnsMessage();
        }

    }

    /**
     * Launcher URLs become a custom URL request and any other URI a push message; either way it
     * replaces the pending message and is processed at once.
     */
    public void handleXpnsUri(Uri uri) {
        if (CustomUrlRegistry.isLauncherUrl(uri)) {
            mXPNSMessage = new CustomUrlRegistry.CustomUrlRequest(uri);
        } else {
            mXPNSMessage = new XpnsMessage(uri);
        }

        processXpnsMessage();
    }

    // to be override
    protected abstract void processXpnsMessage();

    /**
     * Called from handleBundleExtra, onStart and 500 ms after entering Main. Outside Main the
     * intent stays stored, so it is handled after login rather than lost.
     */
    protected void processIntent() {
        Intent intent = mIntent;
        if (intent == null) {
            return;
        }
        logger.debug("processIntent {}", mIntent);

        if (mAppCurState == AppState.Main) {
            mMainController.handleIntent(mIntent);
            mIntent = null;
        }
    }

    public void handleBundleExtra(Intent intent) {
        logger.debug("processBundleExtra {}", intent);
        mIntent = intent;
        processIntent();
    }

    public void setHomePage(LauncherController2 mDJPageHome) {
        this.mHomePage = mDJPageHome;
    }



    /**
     * State changes can arrive off the main thread, so the switch is posted because it replaces
     * pages and touches views.
     */
    @Override
    public void onStateChanged(final AppState state, final String reason) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                switchAppState(state, reason);
            }
        });
    }


    public View getViewDock() {
        return mViewDock;
    }


    /**
     * Keeps the activity and builds the views. An exception from initViews is logged and
     * swallowed, which leaves the page stack unset for later calls.
     */
    public void onCreate(HostActivity hostActivity) {
        logger.info("onCreate");
        this.mContext = hostActivity;
        this.mMainActivity = hostActivity;



        try {
            initViews();
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("doInit exception:{}", e);
        }

    }

    /**
     * Cancels any pending auto logout and unbinds the regular logout service; the unbind is a
     * no-op if finiData already did it.
     */
    public void onDestroy() {
        logger.info("onDestroy");

        ForegroundCallbacks.removeListener(this);

        stopAutoLogoutTimer();

        unbindRegularLogoutService();
    }

    /**
     * Marks the controller and the page stack as in the background before onStop runs
     * pauseTradeIfBackground.
     */
    public void onPause() {
        logger.info("onPause");
        mInBackground = true;
        if (mDJPageContainerStack != null) {
            mDJPageContainerStack.setInBackground(true);
        }

        SymbolDataManager.getInstance().startSymbolService();
        UserLogDispatcher.stop();
    }

    /**
     * Re-enables the trade service that pauseTradeIfBackground may have disabled, then checks
     * other platforms and shows dialogs queued while in the background.
     */
    public void onResume() {
        logger.info("onResume");

        mInBackground = false;
        TradeServiceHost.setServiceEnabled(true);
        if (mDJPageContainerStack != null) {
            mDJPageContainerStack.setInBackground(false);
        }

        // reconnect other Platform if any
        mReconnectHelper.checkOtherPlatformOnline(mReconnectCallback);
        UserLogDispatcher.start();
        mShowDialogOnResume.showQueued();
    }

    /**
     * When reconnection is needed, the user picks which auth to activate and the choice stops the
     * symbol service; otherwise the service is stopped at once.
     */
    private OtherPlatformChecker.Callback mReconnectCallback = new OtherPlatformChecker.Callback() {
        @Override
        public void onResult(boolean reconn) {
            if (reconn) {
                showJDAuthChooser();
            } else {
                SymbolDataManager.getInstance().stopSymbolService();
            }
        }
    };

    /**
     * Non-cancelable choice: the confirm button activates auth 2 and the cancel button auth 0,
     * both through setActiveJDAuth2.
     */
    protected void showJDAuthChooser() {
        DialogFactory.getInstance().createTitleMessageDialog(mContext)
                .setTitleRes(AppResources.AppResources2.login_jdauth_chooser_title)
                .setMessage(mDSAuthMgr.getUserInfo().getWords())
                .setCancelable(false)
                .setCancelVisible(true)
                .setConfirmButton(AppResources.AppResources2.login_jdauth_chooser_jdauth_tw, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setActiveJDAuth2(2);
                    }
                })
                .setCancelButton(AppResources.AppResources2.login_jdauth_chooser_jdauth_market, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        setActiveJDAuth2(0);
                    }
                })
                .apply();

    }

    /**
     * Stores the chosen auth on the current user info, then stops the symbol service.
     */
    protected void setActiveJDAuth2(int jdAuth) {
        mDSAuthMgr.getUserInfo().setActiveJDAuth(jdAuth);
        SymbolDataManager.getInstance().stopSymbolService();
    }


    /**
     * Three cases. After LowMemory while logged in, it reloads the symbol directory and returns to
     * Main. In Main, it cancels any pending background logout and processes pending push and
     * intent requests. In Startup, it passes the pending push message to the startup controller.
     */
    public void onStart() {
        logger.info("onStart");
        logger.info("System Show Notification:{}", NotificationManagerCompat.from(mContext).areNotificationsEnabled());
        if (mAppCurState == AppState.LowMemory && mIsLogin) {
            BaseApp.getInstance().loadSymbolDirectory((EventCallback) null);
            // switchAppState runs synchronously here, so the Main branch just below already sees
            // the restored state.
            this.switchAppState(AppState.Main, "");
        }
        if (mAppCurState == AppState.Main) {
            if (mMainController != null) {
                mMainController.setFirstLaunchApp(mFirstLaunchApp);
            }

            // if auto-logout timer is pending, stop it
            if (mBKAutoLogoutTimer != null) {
                mBKAutoLogoutTimer.dispose();
                mBKAutoLogoutTimer = null;
            }

            //check XPNSMessage Request
            processXpnsMessage();

            // check Intent Request
            processIntent();
        } else if (mAppCurState == AppState.Startup) {

            // Hands the pending push message to the startup page, then asks it to handle anything
            // it has pending.
            mStartupController.setPageContainerStack(mXPNSMessage);

            mStartupController.handlePendingMessage();
        }
    }



    /**
     * Dismisses popups. In Main it starts the auto logout timer, so staying in the background for
     * the configured minutes logs out.
     */
    public void onStop() {
        logger.info("onStop");

        PopupTracker.dismissAll();

        // save recent symbols immediately
        if (mAppCurState == AppState.Main) {
            startAutoLogoutTimer();
            SymbolDataManager.getInstance().saveRecentSymbols();
        }

        // Relies on onPause having already set mInBackground.
        pauseTradeIfBackground();

        AppDebug.isDebuggable();
    }

    public void onConfigurationChanged(final Configuration newConfig) {

    }

    /**
     * Back handling order: turn off soft-input adjustment, let the page stack consume the press,
     * else return once to a calling app, else ask to exit. It always returns true, so the activity
     * never runs its own back behaviour.
     */
    public boolean onBackPressed() {
        logger.info("onBackPressed");
        if (mSystemWebViewWindow != null) {
            mSystemWebViewWindow.setSoftInputAdjust(false);
        }

        // When the stack handles the press, jumpBackToHome may also bring up the main page if a
        // home command had opened another page.
        if (mDJPageContainerStack.handleBackPressed()) {
            jumpBackToHome();
            return true;
        }

        // The caller is cleared only when returning to it succeeds; otherwise the exit
        // confirmation follows.
        if (mXPNSMessageCaller != null && !mXPNSMessageCaller.isEmpty()) {
            if (backToCaller(mXPNSMessageCaller)) {
                mXPNSMessageCaller = null;
                return true;
            }
        }

        MainThread.post(new Runnable() {
            @Override
            public void run() {
                confirmExit();
            }
        });

        return true;
    }

    /**
     * Only names containing a dot are treated as packages: "com.example.app" is launched through
     * its launch intent as a new single-top task, while a name without a dot, or a package with no
     * launch intent, returns false.
     */
    protected boolean backToCaller(String packageName) {


        // launch activity if caller is a package
        if (packageName.contains(".")) {
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(packageName);
            if (intent == null) {
                logger.error("backToCaller error : {}", packageName);
                return false;
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(intent);
            return true;
        }

        return false;
    }

    /**
     * OK closes any popup close callback and calls logoutAndRestart(null); Cancel leaves
     * everything as it is.
     */
    public void confirmExit() {
        ThemeManager.getInstance();
        MessageBox messageBox = MessageBox.MessageBoxFactory.create(mContext, true)
                .setType(MessageBox.MessageType.MB_OKCANCEL)
                .setMessageResource(AppResources.AppResources2.ids_mainframe_mbox_confirmexit)
                .setButtonText(MessageBox.ButtonType.OK, AppResources.AppResources2.messageBoxConfirm)
                .setButtonText(MessageBox.ButtonType.CANCEL, AppResources.AppResources2.messageBoxCancel)
                .buildAndShow();
        messageBox.setTitle(mContext.getString(AppResources.AppResources2.messageWarning));
        messageBox.setResultCallback(new MessageBox.ResultCallback() {
            @Override
            public void onResult(MessageBox.DialogResult result, Object optionRc) {
                if (result == MessageBox.DialogResult.IDOK) {
                    if (mCloseWebViewPopupWindowNotify != null) {
                        mCloseWebViewPopupWindowNotify.close();
                        mCloseWebViewPopupWindowNotify = null;
                    }
                    logoutAndRestart(null);
                }
            }
        });
    }

    /**
     * Acts only when the sender is a TradeAuthManager. Trade mode is off when the cache has no
     * brokers, otherwise it follows the user's tradeable flag. A trade-module list of just "ALL"
     * (any case) expands to every cached broker id; any other list, such as ["A","ALL"], is used
     * as given; a null list leaves the ids unchanged.
     */
    @Override
    public void notifyLogin(Object dataAgent) {

        logger.info("onAppLogin");
        mIsLogin = true;

        if (dataAgent instanceof TradeAuthManager) {
            // get user info
            UserSession info = ((TradeAuthManager) dataAgent).getUserInfo();
            AppConfig appBuildInfo = AppContextHolder.getAppBuildInfo();

            if (TradeDataManager.getInstance().getTradeCache().brokers == null)
                appBuildInfo.setTradeMode(false);
            else {
                appBuildInfo.setTradeMode(info.isTradeable());

                String[] tsidList = info.getTradeModule();

                if (tsidList != null) {

                    if (tsidList.length == 1 && tsidList[0].equalsIgnoreCase("ALL")) {
                        if (TradeDataManager.getInstance().getTradeCache() != null)
                            appBuildInfo.setListTSID(TradeDataManager.getInstance().getTradeCache().getBrokerIds());
                    } else {
                        appBuildInfo.setListTSID(tsidList);
                    }
                }
            }

            // Publishes the session, records the logged-in flag, clears symbol caches and starts
            // the regular logout service if it is bound.
            SessionDataService.getInstance4().setMemberInfo(info);
            LoginStatusStore.setLoginStatus(mContext, true);
            mContext.setUserSession(info);


            SymbolDataManager.getInstance().clearCaches();
            startRegularLogoutService();
        }

    }

    /**
     * Stops timers and services, then either finishes the logout at once when there is no message,
     * or shows a non-cancelable dialog whose dismissal finishes it. In the background the dialog
     * is queued, so the startup switch waits until onResume shows it and the user dismisses it.
     */
    @Override
    public void notifyLoggedOut(Object dataAgent, LogoutInfo event) {
        logger.info("onAppLogout. Reason={}", event.reason);
        mIsLogin = false;

        ForegroundCallbacks.notifyForegroundChanged(false);

        // Recorded here so the next startup controller learns whether this was a background auto
        // logout or a settings reset.
        mIsAutoLogout = (event.reason == LogoutReason.BackgroundAutoLogout);
        mIsResetLogout = (event.reason == LogoutReason.ResetSetting);

        try {
            // 1. Release timer.
            stopAutoLogoutTimer();

            pauseRegularLogoutService();

            // The steps run inside one try, so an exception stops the remaining steps and is only
            // logged.
            mDJPageContainerStack.notifyPagesVisible();

            // 4. Stop quote service.
            SymbolDataManager.getInstance().stopQuoteService();

            // 5. Release resources
            TradeServiceHost.releaseDataService();

            // 6. show logout message (if any)
            final String message = buildLogoutMessage(event);
            if ((message == null) || message.isEmpty()) {
                onLogout(event);
                showStartupState();

                clearSessionServices();
            } else {
                logger.info("show logout dialog {}", message);

                TitleMessageGravityDialog dialog = (TitleMessageGravityDialog) DialogFactory.getInstance().createTitleMessageGravityDialog(mContext)
                        .setTitleRes(AppResources.AppResources2.app_name)
                        .setMessage(message)
                        .setMessageGravity(Gravity.CENTER_HORIZONTAL)
                        .setCancelable(false)
                        .setOnDismissListener(new DialogInterface.OnDismissListener() {
                            @Override
                            public void onDismiss(DialogInterface dialog) {
                                // 7. Handles logout
                                onLogout(event);
                                showStartupState();
                                clearSessionServices();
                            }
                        });

                if (mInBackground) {
                    mShowDialogOnResume.enqueue(dialog);
                } else {
                    dialog.apply();
                }

            }



        } catch (Exception e) {
            logger.error("{}", e);
        }
    }

    /**
     * Resets the event bus and data dispatcher and dumps quote registrations; it runs after the
     * startup switch has been posted.
     */
    private void clearSessionServices() {
        EventBus.init();
        DataEventDispatcher.destroy();
        DJQuoteService.getInstance().dumpRegister();
    }

    /**
     * Posted rather than run directly, so it executes after the current logout handling returns.
     */
    private void showStartupState() {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                switchAppState(AppState.Startup, "");
            }
        });
    }

    /**
     * Tears down the session: login flag, pages, popups, both dialog trackers, finiData and symbol
     * data. The state goes back to None so the next switch rebuilds everything. The old startup
     * view is detached from its parent and the controller dropped, so Startup creates a new one.
     * Exceptions are logged, and onLogoutCompleted runs in every case.
     */
    protected void onLogout(LogoutInfo event) {
        try {
            LoginStatusStore.setLoginStatus(mContext, false);
            mDJPageContainerStack.clearAll();
            PopupTracker.dismissAll();
            DialogTracker.dismissAll();
            com.garnebex.djcoreview.widget.messagebox.DialogTracker.dismissAll();
            finiData();
            SymbolDataManager.getInstance().clearSymbolData();
            mAppCurState = AppState.None;
            buildLogoutMessage(event);
            if (mStartupController != null) {
                View view = mStartupController.getView();
                if (view.getParent() != null) {
                    ((ViewGroup) view.getParent()).removeView(view);
                }
                mStartupController = null;
            }
            TradeAuthManager.getInstance2().resetSession();
            // With auto login, a logout caused by a different user restores the stashed push
            // message, so it is processed after the new login.
            if (mIsAutoLogin && event.reason == LogoutReason.DiffUser) {
                mXPNSMessage = mXPNSMessageTmp;
            }
            UserLogDispatcher.startUploadTimer();
            UserLogDispatcher.stopUploadTimer();
            if (mInstantMessageView != null) {
                mInstantMessageView.dismiss();
            }
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("onAppLogout exception={}", e);
        }
        mContext.onLogoutCompleted();
    }

    /**
     * Posted to the main thread; onSessionReAuth is an empty hook here for subclasses.
     */
    @Override
    public void notifyAccountChanged(Object sender, final String tsid, final boolean reload) {

        logger.debug("onSpotSessionReAuth at TSID={} TradeAccountChange={}", tsid, reload);
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                onSessionReAuth(tsid, reload);
            }
        });
    }

    /**
     * Posted to the main thread; onSessionReAuthing is an empty hook here for subclasses.
     */
    @Override
    public void notifyLoginError(Object sender, final String tsid) {
        logger.info("onSpotSessionReAuthing at TSID={}", tsid);

        MainThread.post(new Runnable() {
            @Override
            public void run() {

                onSessionReAuthing(tsid);
            }
        });
    }

    /**
     * Keeps the first and last characters and replaces the middle with six asterisks whatever its
     * length, for example "A12345Z" becomes "A******Z".
     */
    private String maskUserId(String userId){
        String part = userId.substring(1, userId.length()-1);
        return userId.replace(part, "******");
    }

    /**
     * Only logs the event with the user id masked.
     */
    @Override
    public void notifyLogout(Object dataAgent, String tsid, String userID) {
        logger.info("onTradeAccountAdded. TSID={} UID={}", tsid, maskUserId(userID));
    }

    /**
     * Logs with the user id masked, then uploads the device token.
     */
    @Override
    public void notifyReAuth(Object dataAgent, String tsid, String userID) {
        logger.info("onTradeAccountRemoved. TSID={} UID={}", tsid, maskUserId(userID));
        sendDeviceToken();
    }

    /**
     * Disables the trade service only when both in the background and not connected; onResume
     * turns it back on.
     */
    protected void pauseTradeIfBackground() {
        if (mInBackground && !SpotConnectionManager.SpotStatus.isConnectedState(mNetworkStatus)) {
            TradeServiceHost.setServiceEnabled(false);
        }
    }

    /**
     * Stores the status and re-checks the background pause first, then acts only in Main. Both
     * Connected_Continued statuses share one branch: the first after Startup just sets mQueryData,
     * later ones reload portfolio, favorites, groups and indicator data; for the XQ system, the
     * push data center is stopped first.
     */
    @Override
    public void onStatusChange(Object sender, final String tsid, final SpotConnectionManager.SpotStatus status, ConnectionInfo info) {
        logger.debug("onStatusChange {} {} {} {}", sender, tsid, status, info);
        mNetworkStatus = status;

        // trade module pause/resume
        pauseTradeIfBackground();
        if (mAppCurState != AppState.Main)
            return;

        ThemeManager.getInstance();
        switch (status) {
            case Connected_Continued_OK:

            case Connected_Continued_FAIL:
                if (mQueryData) {
                    if (tsid.equals(TradeSystem.XQ.getSID()))
                        SymbolDataManager.getInstance().stopPushDataCenter();

                    SymbolDataManager.getInstance().loadPortfolio();
                    SymbolDataManager.getInstance().loadFavoriteQuotes();
                    SymbolDataManager.getInstance().loadGroups();
                    SymbolDataManager.getInstance().loadFavIndicatorData();
                    SymbolDataManager.getInstance().loadChartFavIndicatorData();
                } else {
                    mQueryData = true;
                }
                break;

            default:
                break;
        }

    }

    /**
     * The listener is one-shot: it is removed, then registerPushToken runs again and now finds the
     * token.
     */
    @Override
    public void onRegistered(String regId) {
        GcmRegistrar.removeRegisterListener(this);

        registerPushToken();
        if (mMainController != null) {
            mMainController.deactivate();
        }
    }

    /**
     * Without a token and with Play Services available, it registers for the token and fetches it,
     * and onRegistered calls back here. Without Play Services it gives up. With a token it
     * initialises push with it.
     */
    protected void registerPushToken() {
        String token = GcmRegistrar.getRegistrationId(mContext);
        if (DjHelper.isNullOrEmpty(token)) {
            if (GcmRegistrar.isPlayServicesAvailable(mContext)) {

                GcmRegistrar.addRegisterListener(this);
                GcmRegistrar.fetchFcmToken(mContext);
            }
            return;
        }

        mSetDeviceTokenHelper.initXpns(token);
    }

    /**
     * Called on every switch to Main; it applies the wake-lock preference and listens for later
     * changes.
     */
    protected void initPreference() {
        logger.debug("initPreference");
        AppPreferences pref = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        pref.addCallback(this);
        turnScreenOn(pref.isWakeLock());
    }

    @Override
    public void onPreferencesChanged(AppPreferences pref) {
        turnScreenOn(pref.isWakeLock());

    }

    /**
     * Posted to the main thread, where window flags are changed. The screen stays on when
     * AppConfig.ENABLE_PATENT is set or the wake-lock preference is on.
     */
    protected void turnScreenOn(final boolean on) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                logger.debug("turnScreenOn {}", on);

                Activity activity = mContext;
                if (AppConfig.ENABLE_PATENT || on) {
                    activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                } else {
                    activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
                }
            }
        });
    }


    /**
     * Inflates the dock and, for full-screen activity builds, moves the page container below the
     * status bar by its height. It then creates and registers the page stack, enters Startup
     * directly rather than through a posted switch, and adds the foreground listener and the
     * instant message view.
     */
    protected void initViews() throws Exception {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        if (inflater == null)
            return;

        mViewDock = (ViewGroup) inflater.inflate(AppResources.AppLayout.layout_mainframe, null);
        mViewDock.setBackgroundColor(Color.TRANSPARENT);

        mCatchTouchView = (ViewGroup) mViewDock.findViewById(AppResources.AppId.id_catch_touch);
        mFragmentContainer = (AddViewCheckFrameLayout) mViewDock.findViewById(AppResources.AppId.id_djpage_container_stack);

        if (BaseApp.getInstance().getAppBuildInfo().mFullScreenActivityMsn) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams) mFragmentContainer.getLayoutParams();
            mlp.topMargin = ViewUtils.getStatusBarHeight(mContext);
            mFragmentContainer.setLayoutParams(mlp);
        }

        mDJPageContainerStack = new PageContainer(mContext, mFragmentContainer);
        mDJPageContainerStack.setInBackground(mInBackground);
        PageContainerHolder.initPageContainerStack(mDJPageContainerStack);

        doSwitchAppState(AppState.Startup, "");

        ForegroundCallbacks.addListener(this);
        initInstantMessageView();
    }

    /**
     * Any previous message view is removed before a new one is added, so the box holds only one.
     */
    protected void initInstantMessageView() {
        ViewGroup rlInstantMsgBox = (ViewGroup) mViewDock.findViewById(AppResources.AppId.RelativeLayout_InstantMsgBox);
        if (mInstantMessageView != null) {
            rlInstantMsgBox.removeView(mInstantMessageView);
        }
        mInstantMessageView = new InstantMessageView(mContext);
        rlInstantMsgBox.addView(mInstantMessageView);
    }



    /**
     * Registration order matters: finiData undoes these steps in reverse. Binding the regular
     * logout service is asynchronous, so mRegularLogoutService stays null until onServiceConnected
     * and calls to start or stop it before then do nothing.
     */
    protected void initData() {
        logger.info("initData");

        // setup APP last-login flag
        LoginStatusStore.setLoginStatus(mContext, false);

        EventBus.register(this);

        // setup TradeServiceHost
        TradeServiceHost.initDataService();
        TradeServiceHost.setNetworkStatus(mDJMrtNetworkStatus);
        NetworkMonitor.start(mContext);
        mDJMrtNetworkStatus.register();

        mDSAuthMgr = new TradeAuthManager();
        // Remembers non-empty user ids from successful logins; the next switch to Main passes the
        // id to the main controller.
        mDSAuthMgr.setLoginListener(new TradeAuthManager.LoginListener() {
            @Override
            public void onLoginSuccess(String userID) {
                if (DjHelper.isNullOrEmpty(userID))
                    return;

                mUserID = userID;
            }
        });

        TradeAuthManager.getInstance2().addAccountListener(this);

        // listen to spot network status
        TradeServiceHost.addStatusCallback(this);

        SymbolInfoWrapper.create(BaseApp.getInstance().getSymbolDataService());

        Intent intent = new Intent(mContext, RegularLogoutService.class);
        mRegularLogoutServiceConnection = new RegularLogoutConnection();
        mContext.bindService(intent, mRegularLogoutServiceConnection, Context.BIND_AUTO_CREATE);
    }

    /**
     * Guarded by the connection field, so the second call (finiData, then onDestroy) does nothing.
     */
    private void unbindRegularLogoutService() {
        if (mRegularLogoutServiceConnection != null) {
            mContext.unbindService(mRegularLogoutServiceConnection);
            mRegularLogoutServiceConnection = null;
            mRegularLogoutService = null;
        }
    }

    /**
     * Undoes initData in reverse order, then clears quote data, symbol info, pages, the signing
     * flow and static helpers, so a later initData starts from nothing.
     */
    protected void finiData() {
        logger.info("finiData");
        // setup APP last-login flag
        LoginStatusStore.setLoginStatus(mContext, false);
        FacebookHelper.logOut2();

        unbindRegularLogoutService();
        // same order as initData() but reverse
        mDJMrtNetworkStatus.unregister();
        NetworkMonitor.stop();

        TradeAuthManager.getInstance2().removeAccountListener(this);
        mDSAuthMgr.dispose();

        TradeServiceHost.removeStatusCallback(this);
        TradeServiceHost.releaseDataService();


        EventBus.unregister(this);

        // force to clear DataTypes
        BaseApp.getInstance().getQuoteService().prepareRemoveAllQuoteData();

        SymbolInfoWrapper.destroy();

        releasePages();

        if (mOnlineSignFlowManager != null) {
            mOnlineSignFlowManager.releaseResources();
            mOnlineSignFlowManager = null;
        }

        // release static references
        SoftKeyboardHelper.releaseAll();
        TradeSettingHelper.clearInstance();
    }

    /**
     * Each page is terminated and its field set to null, so the next Main or Startup switch
     * recreates them. The launcher home page is released but its reference kept.
     */
    protected void releasePages() {
        mDJPageContainerStack.clearAll();
        terminatePage(mMainController);
        terminatePage(mSymbolPageContainer);
        terminatePage(mStartupController);
        terminatePage(mHomePageContainer);
        terminatePage(mOddSymbolPageContainer);
        mSymbolPageContainer = null;
        mStartupController = null;
        mMainController = null;
        mHomePageContainer = null;
        mOddSymbolPageContainer = null;

        if (mHomePage != null) {
            mHomePage.release();
        }
    }

    /**
     * Exceptions from the switch are logged and swallowed, so callers on posted runnables are not
     * interrupted.
     */
    public void switchAppState(final AppState state, final String reason) {
        try {
            doSwitchAppState(state, reason);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("doSwitchAppState exception:{}", e);
        }
    }

    /**
     * LowMemory trims memory only when it is a change and the user is logged in; when not logged
     * in it returns without changing state. Startup leaves full screen, resets mQueryData and runs
     * initData unless logged in. Main sets up preferences, groups, push and the main controller.
     * The state is then recorded and the chosen page replaces the stack contents.
     */
    protected void doSwitchAppState(AppState state, String reason) throws Exception {
        if (state == AppState.LowMemory && state != mAppCurState) {
            // do nothing if not login
            if (!mIsLogin)
                return;

            doTrimMemory();
        }

        if (state == AppState.Startup) {
            FullScreenHelper.setFullScreen(false);
            mQueryData = false;

            if (!mIsLogin)
                initData();
        }

        DJPageFragment jumpPage = null;

        if (state == AppState.Main) {
            // register preferences listener
            initPreference();

            BaseApp.getInstance().updateCustomGroups();

            SymbolDataManager.getInstance().reload();

            AppPreferences preferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
            preferences.loadPushNotificationSettings();

            registerPushToken();

            // True only when the main controller is created in this call, meaning the first Main
            // since creation or since pages were released.
            mFirstLaunchApp = (mMainController == null);
            if (mMainController == null) {
                mMainController = createMainController();
                mMainController.setMsnLayoutHolder((ViewGroup) mViewDock.findViewById(AppResources.AppId.id_msn_layout_holder));
                
                mMainController.setPageContainerHost(this);
                mMainController.setEnableAnnounce(mFirstLaunchApp);
                MainController.setupTradeDataAgent();
                mMainController.deactivate();
            }
            // The home page is prepared on every Main switch, and mHasHomePage reflects whether
            // its configuration is ready.
            if(mHomePage != null) {
                mHomePage.prepare();
                mHomePage.setHomePageEventListener(this);
                mHasHomePage = mHomePage.isConfigReady();
            } else {
                mHasHomePage = false;
            }

            mMainController.setLauncher(mHomePage);
            mMainController.setFirstLaunchApp(mFirstLaunchApp);
            mMainController.setUserID(mUserID);

            mMainController.addAnimationStyle(PageTransition.none);
            jumpPage = mMainController;

            if (mStartupController != null) {
                mStartupController.addAnimationStyle(PageTransition.none);
            }

            SensorBadgeController.obtain(BaseApp.getInstance().getSymbolDataService());


            if(mHasHomePage) mHomePage.setIsLogin(mIsLogin);
            // The startup page has been replaced by the main page, so its controller is dropped.
            mStartupController = null;

        } else if (state == AppState.Startup) {
            // A startup controller is built only when none exists; an existing one is reused as it
            // is. The reason is set only on a newly built one.
            if (mStartupController == null) {
                boolean isStartController = false;
                if (mStartupController == null) {
                    isStartController = true;
                    mStartupController = createStartupController();
                    mStartupController.setAutoLogout(mIsAutoLogout);
                    mStartupController.setAppStateNotification(this);
                    mStartupController.setPageContainerHost(this);
                }

                mStartupController.setPageContainerStack(mXPNSMessage);
                mStartupController.addAnimationStyle(PageTransition.none);
                mStartupController.setJumpPageCommand(mHomePageCommandString);

                if (isStartController) {
                    mStartupController.setReason(reason);
                }


                // A settings reset makes the startup page behave as on the first login of this
                // run.
                if (mIsResetLogout) {
                    mStartupController.setFirstLoginPerExec(true);
                } else {
                    mStartupController.setFirstLoginPerExec(mIsFirstLoginPerExec);
                }
                mIsFirstLoginPerExec = false;
            }

            jumpPage = mStartupController;
        }

        mAppCurState = state;

        if (jumpPage != null) {
            mDJPageContainerStack.replace(jumpPage);
        }

        // The home command, pending push message and pending intent each run 500 ms after the main
        // page replaces the stack.
        if (mAppCurState == AppState.Main) {
            // handle home page
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    showHomePageCommand();
                }
            }, 500);

            // check XPNSMessage Request
            if (mXPNSMessage != null) {
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mJumpBackToHomePage = false;
                        processXpnsMessage();
                    }
                }, 500);
            }

            // check Intent Request
            if (mIntent != null) {
                MainThread.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        processIntent();
                    }
                }, 500);
            }

        }
    }

    /**
     * User-initiated, different-user and reset logouts show nothing. Known forced reasons map to
     * fixed strings. ReAuthFail and the fallback insert the error code and message, and the
     * fallback uses empty strings when there is no error.
     */
    protected String buildLogoutMessage(LogoutInfo event) {
        if ((event.reason == LogoutReason.FromUser) || (event.reason == LogoutReason.DiffUser)) {
            // no message if user initiates logout
            return null;
        } else if (event.reason == LogoutReason.ResetSetting) {
            return null;
        } else if (event.reason == LogoutReason.BackgroundAutoLogout) {
            return mContext.getString(AppResources.AppResources2.ids_logout_backgroundauto);
        } else if (event.reason == LogoutReason.ReAuthFail) {
            return mContext.getString(AppResources.AppResources2.ids_logout_reauthfail, event.error.getCode(), event.error.getMessage());
        } else if (event.reason == LogoutReason.ForceLogout_DupUser) {
            return mContext.getString(AppResources.AppResources2.ids_logout_dupuser);
        } else if (event.reason == LogoutReason.ForceLogout_AutoLogout) {
            return mContext.getString(AppResources.AppResources2.ids_logout_autologout);
        } else {
            // force logout by server
            return (event.error != null) ?
                    mContext.getString(AppResources.AppResources2.ids_logout_unknown, event.error.getCode(), event.error.getMessage()) :
                    mContext.getString(AppResources.AppResources2.ids_logout_unknown, "", "");
        }
    }

    /**
     * Saves recent symbols before finiData releases the data services, then restarts the activity
     * with the given command.
     */
    public void logoutAndRestart(String cmd) {

        SymbolDataManager.getInstance().saveRecentSymbols();
        finiData();
        mMainActivity.restartApp(cmd);
    }

    @Override
    public void onForegroundChanged(boolean isForeground) {
        if (mMainController != null)
            mMainController.setFacebookLogin(isForeground);
    }

    /**
     * The TEL scheme opens the dialer with the number from mCtx, and failures are only logged.
     * Every other scheme is chosen by command id.
     */
    protected void handleCommand(UrlCommand cmd) {
        String title = null;
        boolean fixedTitle = true;
        switch (cmd.mScheme) {
            case TEL:
                try {
                    String number = cmd.mCtx;
                    mMainActivity.startActivity(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", number, null)));
                } catch (Exception e) {
                    logger.error("{}", e);
                }
                return;
            default:
                switch (cmd.mCmdID) {
                    case OPEN_BROWSER:
                        // An options object takes precedence over the URL and its arguments.
                        if (cmd.mUserObj instanceof InAppWebViewOptions) {
                            openWebView((InAppWebViewOptions) cmd.mUserObj);
                            break;
                        }
                        // "FixedTitle" wins over "Title" and locks the title: args {Title:"News"}
                        // give "News" and not fixed, {Title:"News", FixedTitle:"Help"} give "Help"
                        // and fixed, and no args give a null title, not fixed.
                        if (cmd.mArgs != null) {
                            title = cmd.mArgs.get("Title");
                            if (cmd.mArgs.containsKey("FixedTitle")) {
                                title = cmd.mArgs.get("FixedTitle");
                            } else {
                                fixedTitle = false;
                            }
                        } else {
                            fixedTitle = false;
                        }
                        openBrowser(cmd.mUrl, title, fixedTitle, false);
                        break;
                    case POPUP_WEBVIEW_WINDOW_EXECUTE_LOADURL_COMMAND:
                        if (mSystemWebViewWindow != null) {
                            String url = (String) cmd.mUserObj;
                            if (url != null && !url.isEmpty()) {
                                mSystemWebViewWindow.loadUrl(url);
                            }
                        }
                        break;
                    case POPUP_WEBVIEW_WINDOW:
                        showPopupWebViewWindow(cmd);
                        break;
                    case OPEN_BROWSER_LOGOUT:
                        openUrlAndLogout(cmd.mUrl, cmd.mUserObj);
                        break;
                    // Uploads the token, then falls through so the push token is re-registered as
                    // well when in Main.
                    case SET_XTM_DEVICE_TOKEN:
                        sendDeviceToken();
                        // falls through
                    case PUSH_MSG_ON_OFF:
                        if (mAppCurState == AppState.Main) {
                            registerPushToken();
                        }
                        break;
                    case HOME:
                        // Pops pages until the main controller is on top.
                        popToPage(mMainController);
                        break;
                    default:
                        break;
                }
                return;
        }
    }

    /**
     * Can be called from any thread, such as the auto logout Timer thread, because the work is
     * posted to the main thread; each command first blocks touches for a moment.
     */
    public final void execCommand(final UrlCommand djCmd) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                if (mInBackground) {
                    logger.info("observation: execCommand in background {} {}", djCmd.mCmdID, djCmd.mCtx);
                }
                blockTouchBriefly();
                handleCommand(djCmd);
            }
        });
    }

    protected void openExternalUrl(String url) {
        mMainActivity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    /**
     * A null client builds the view with its default client; every view gets the shared action
     * listener.
     */
    private InAppWebView createInAppWebView(InAppWebViewClient client) {
        InAppWebView view;
        if (client != null) {
            view = new InAppWebView(mContext, client);
        } else {
            view = new InAppWebView(mContext);
        }
        view.setActionListener(mInAppWebViewActionListener);
        return view;
    }

    /**
     * Three paths: a URL loader drives loading itself; a front page only shows the view; otherwise
     * the URL is loaded directly. In each, dismiss-when-leave opens a popup, else a stacked
     * full-screen view, and params carries the transition's index.
     */
    protected void openWebView(InAppWebViewOptions options) {
        String title = options.getTitle();
        ArrayList<Integer> params = new ArrayList<>();
        PageTransition transition = options.getInOutAnim();
        params.add(getTransitionIndex(transition == null ? InAppWebViewOptions.DEFAULT_IN_OUT_ANIM : transition));
        InAppWebViewLoader loader = options.getUrlLoader();
        boolean fixedTitle = false;
        if (loader != null) {
            InAppWebView view = createInAppWebView(options.getWebViewClient());
            InAppWebViewLoader viewLoader = options.getUrlLoader();
            view.setOptions(options);
            viewLoader.setWebView(view);
            // A non-empty fixed title replaces the plain title and locks it.
            if (!DjHelper.isNullOrEmpty(options.getFixedTitle())) {
                title = options.getFixedTitle();
                fixedTitle = true;
            }
            if (!DjHelper.isNullOrEmpty(title)) {
                viewLoader.setTitle(title, fixedTitle);
            }
            viewLoader.startLoad();
            if (options.isDismissWhenLeave()) {
                onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, params, view);
            } else {
                onModeWindowNotify(this, ModeAction.StartFullScreenStackView, params, view);
            }
        } else if (options.hasFrontPage()) {
            InAppWebView view = createInAppWebView(options.getWebViewClient());
            view.setOptions(options);
            if (options.isDismissWhenLeave()) {
                onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, params, view);
            } else {
                onModeWindowNotify(this, ModeAction.StartFullScreenStackView, params, view);
            }
        } else {
            // With no extra hosts and a URL that is not allowed in-app, the URL opens externally,
            // or nothing happens when it is empty.
            boolean hasAllowedHosts = options.getExtraHosts() != null && options.getExtraHosts().length > 0;
            String url = options.getUrl();
            if (!hasAllowedHosts && !InAppWebView.isUrlAllowed(url, true)) {
                if (!DjHelper.isNullOrEmpty(url)) {
                    InAppWebView.openExternal(mContext, null, Uri.parse(url));
                }
            } else {
                boolean fixed;
                if (!DjHelper.isNullOrEmpty(options.getFixedTitle())) {
                    title = options.getFixedTitle();
                    fixed = true;
                } else {
                    fixed = false;
                }
                InAppWebView view = createInAppWebView(options.getWebViewClient());
                view.setOptions(options);
                view.markInAnim();
                // Post data takes precedence over inline content, which takes precedence over a
                // plain load with headers.
                if (options.getPostData() != null) {
                    view.postUrl(url, options.getPostData(), title, fixed);
                } else if (!DjHelper.isNullOrEmpty(options.getContent())) {
                    view.loadData(url, options.getContent(), options.getContentEncoding(), title, fixed);
                } else {
                    view.loadUrl(url, options.getHeaders(), title, fixed);
                }
                if (options.isDismissWhenLeave()) {
                    onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, params, view);
                } else {
                    onModeWindowNotify(this, ModeAction.StartFullScreenStackView, params, view);
                }
            }
        }
    }

    /**
     * Returns the transition's position among the enum constants, for example the third constant
     * gives 2; null or not found gives 0.
     */
    protected int getTransitionIndex(PageTransition transition) {
        if (transition != null) {
            PageTransition[] transitions = PageTransition.values();
            for (int i = 0; i < transitions.length; i++) {
                if (transitions[i] == transition) {
                    return i;
                }
            }
        }
        return 0;
    }

    /**
     * Plain browser request: no headers, no match report, and the allowed-URL check applies.
     */
    protected InAppWebView openBrowser(String url, String title, boolean fixedTitle, boolean popup) {
        return openBrowserPage(url, (Map<String, String>) null, title, fixedTitle, (short) 0, popup, false);
    }

    /**
     * Unless forceInApp is set, URLs not allowed in-app open externally and the method returns
     * null. Otherwise a new web view loads the URL with the default transition, as a popup or a
     * stacked view.
     */
    protected InAppWebView openBrowserPage(String url, Map<String, String> headers, String title, boolean fixedTitle, short matchReport, boolean popup, boolean forceInApp) {
        InAppWebView view = null;
        if (!forceInApp && !InAppWebView.isUrlAllowed(url, true)) {
            if (!DjHelper.isNullOrEmpty(url)) {
                InAppWebView.openExternal(mContext, null, Uri.parse(url));
            }
        } else {
            view = createInAppWebView((InAppWebViewClient) null);
            view.markInAnim();
            // A match report value of zero or below leaves the view without the notification.
            if (matchReport > 0) {
                view.setMatchReportNotification(matchReport);
            }
            view.loadUrl(url, headers, title, fixedTitle);
            ArrayList<Integer> params = new ArrayList<Integer>();
            params.add(getTransitionIndex(InAppWebViewOptions.DEFAULT_IN_OUT_ANIM));
            if (popup) {
                onModeWindowNotify(this, ModeAction.StartFullScreenPopupView, params, view);
            } else {
                onModeWindowNotify(this, ModeAction.StartFullScreenStackView, params, view);
            }
        }
        return view;
    }

    /**
     * Any existing popup window is terminated first, so only one exists. With a user object, title
     * bar, title, URL, WebView, script interfaces and close callback come from the command;
     * otherwise the title is blank, the title bar is shown and no interfaces are added. An empty
     * URL loads about:blank.
     */
    protected void showPopupWebViewWindow(UrlCommand cmd) {
        if (cmd == null) {
            return;
        }
        WebView webView = null;
        if (mSystemWebViewWindow != null) {
            mSystemWebViewWindow.terminate2();
            mSystemWebViewWindow = null;
        }
        mCloseWebViewPopupWindowNotify = null;
        mSystemWebViewWindow = new SystemWebviewPopupWindow(mContext, null);
        mSystemWebViewWindow.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mSystemWebViewWindow.setCloseClickListener(mPopupWebViewWindowOnCloseListener);
        String url = cmd.mUrl;
        boolean titleBarVisible;
        ArrayList<Object> list;
        String title;
        if (cmd.mUserObj != null) {
            titleBarVisible = mSystemWebViewWindow.isShowCaptionBar(cmd);
            title = mSystemWebViewWindow.getTitleParam(cmd);
            url = mSystemWebViewWindow.getUrlParam(cmd);
            webView = mSystemWebViewWindow.getWebViewParam(cmd);
            list = mSystemWebViewWindow.getJsInterfaces(cmd);
            mCloseWebViewPopupWindowNotify = mSystemWebViewWindow.getCloseWindowNotify(cmd);
        } else {
            title = "";
            list = null;
            titleBarVisible = true;
        }
        mSystemWebViewWindow.setTitleLayoutVisible(titleBarVisible);
        String loadUrl = url == null || url.isEmpty() ? "about:blank" : url;
        // A WebView supplied by the command is used as it is; otherwise one is created for the
        // URL.
        WebView view = webView == null ? mSystemWebViewWindow.createWebView(loadUrl, list) : webView;
        mSystemWebViewWindow.setWebView(view);
        mSystemWebViewWindow.setTitle(title);
        mSystemWebViewWindow.setVisible(true);
        mSystemWebViewWindow.setSoftInputAdjust(true);
        pushFullScreenView(mSystemWebViewWindow);
    }

    /**
     * Collects account groups across all TSIDs and stops when there are none. TRADE_ACCOUNT_TYPE
     * is a comma list of type codes, and containing the None code means accept all: "1,3" keeps
     * only accounts whose type code is 1 or 3. Switching accounts is enabled only when more than
     * one account is collected.
     */
    protected void showOnlineSigning(UrlCommand cmd) {
        if (cmd == null) {
            return;
        }
        AccountGroup activeGroup = null;
        if (mOnlineSignFlowManager != null) {
            mOnlineSignFlowManager.releaseResources();
            mOnlineSignFlowManager = null;
        }
        mOnlineSignFlowManager = new OnlineSignPresenter(mContext, this);
        ArrayList<AccountGroup> groups = new ArrayList<>();
        ArrayList<TradeAccount> tradeAccounts = new ArrayList<>();
        TradeManagerService service = DataAgentFactory.getTradeManager("");
        for (String tsid : service.getTSIDList()) {
            groups.addAll(service.getAccounts(tsid));
        }
        if (groups.size() == 0) {
            logger.info("accList size should not be 0.");
            return;
        }
        HashMap<String, String> args = cmd.mArgs;
        String rawTypes;
        HashSet<String> accountTypes;
        boolean acceptAll;
        if (args != null && (rawTypes = cmd.mArgs.get("TRADE_ACCOUNT_TYPE")) != null) {
            accountTypes = parseAccountTypes(rawTypes);
            acceptAll = accountTypes.contains("" + AccountType.None.getVersionCode());
        } else {
            accountTypes = null;
            acceptAll = true;
        }
        for (AccountGroup group : groups) {
            if (!acceptAll && accountTypes != null) {
                ArrayList<TradeAccount> accounts = group.getAccounts();
                int count = accounts.size();
                for (int i = 0; i < count; i++) {
                    TradeAccount account = accounts.get(i);
                    if (accountTypes.contains("" + account.getAccountType().getVersionCode())) {
                        tradeAccounts.add(account);
                    }
                }
                continue;
            }
            tradeAccounts.addAll(group.getAccounts());
        }
        int size = tradeAccounts.size();
        if (size == 0) {
            logger.info("tradeAccList size should not be 0.");
            return;
        }
        mOnlineSignFlowManager.setAccountList(tradeAccounts);
        // The active account comes from the command, else the static presenter value. If still
        // missing or of a rejected type, the first account of the first valid group is used, else
        // the first collected account.
        TradeAccount activeAccount = mOnlineSignFlowManager.extractActiveAccount(cmd);
        if (activeAccount == null) {
            activeAccount = OnlineSignPresenter.mParam_ActiveAccount;
        }
        if (activeAccount == null || !acceptAll && !accountTypes.contains("" + activeAccount.getAccountType().getVersionCode())) {
            for (AccountGroup group : groups) {
                if (group.isValid()) {
                    activeGroup = group;
                    break;
                }
            }
            activeAccount = activeGroup == null ? tradeAccounts.get(0) : activeGroup.getAccounts().get(0);
        }
        mOnlineSignFlowManager.setActiveAccount(activeAccount);
        Boolean switchable = size > 1;
        mOnlineSignFlowManager.setSwitchAccountEnabled(switchable);
        mOnlineSignFlowManager.startSignFlow(activeAccount, SpotOnlineSigningController.QUERY_ALL_LISTS);
        mOnlineSignFlowManager.showSignItemsView(activeAccount.getDisplayAID());
    }

    /**
     * Page commands share the posted execCommand path with web view and timer commands.
     */
    @Override
    public void onCommand(UrlCommand cmd) {
        execCommand(cmd);
    }

    /**
     * Notifications from any thread are posted and handed to the subclass on the main thread.
     */
    @Override
    public final void onModeWindowNotify(final Object sender, final ModeAction notify, final List<?> params, final Object useObj) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                handleModeWindowNotify(sender, notify, params, useObj);
            }
        });
    }

    /**
     * Looks up a drawable resource by name; inScaled false decodes it at its stored pixel size
     * without density scaling. An unknown name gives identifier 0 and a null drawable.
     */
    protected Drawable loadDrawableByName(String name) {
        int identifier = mMainActivity.getResources().getIdentifier(name, "drawable", mMainActivity.getPackageName());
        BitmapDrawable drawable;
        if (identifier > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(mMainActivity.getResources(), identifier, options);
            drawable = new BitmapDrawable(mMainActivity.getResources(), bitmap);
        } else {
            drawable = null;
        }
        return drawable;
    }

    /**
     * Starts the push data center, saves recent symbols and removes the sidebar group, then asks
     * the auth manager to log out with the reason. The logout itself then arrives through
     * notifyLoggedOut.
     */
    protected void handleLogoutReason(LogoutReason reason) {
        try {
            // start data (push core)
            SymbolDataManager.getInstance().startPushDataCenter();

            // save recent symbols
            SymbolDataManager sdm = SymbolDataManager.getInstance();
            sdm.saveRecentSymbols();
            sdm.removeSidebarGroup();

            // raise LOGOUT (with reason)
            TradeAuthManager modelMgr = TradeAuthManager.getInstance2();
            modelMgr.logout(reason);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("{}", e);
        }
    }

    /**
     * Wraps the view in a new full-screen page that slides in and out from the bottom.
     */
    protected void pushFullScreenView(View view) {
        FullScreenPageContainer container = new FullScreenPageContainer();
        container.setContentView(view);
        mDJPageContainerStack.add(container, PageTransition.in_bottom_out_bottom);
    }

    @Override
    public void onResult2(String jumpkey) {
        setHomePageCommand(jumpkey, null);
    }

    /**
     * The command is always stored. When logged in it runs now after resetting to main; otherwise
     * it runs 500 ms after the next switch to Main.
     */
    protected void setHomePageCommand(String command, HashMap<String, String> args) {
        this.mHomePageCommandString = command;
        if (mIsLogin) {
            if (mMainController != null) {
                mMainController.resetToMain();
            }
            executeHomePageCommand(args);
        }
    }

    /**
     * Acts only after a home command set the flag and the current page is popupable; the flag is
     * cleared before the main page is shown.
     */
    protected void jumpBackToHome() {
        if (mJumpBackToHomePage) {
            if (!mDJPageContainerStack.getCurrentPage().isPopupable()) {
                return;
            }
            mJumpBackToHomePage = false;
            if (mMainController != null) {
                mMainController.showMainPage(true);
            }
        }
    }

    protected void showHomePageCommand() {
        executeHomePageCommand(null);
    }

    /**
     * Runs the stored command once and then clears it. Given args are merged into the parsed
     * command's args, so a key in args replaces the same key from the URL.
     */
    protected void executeHomePageCommand(HashMap<String, String> args) {
        if (!DjHelper.isNullOrEmpty(mHomePageCommandString)) {
            UrlCommand cmd = UrlParser.parseUrl(mHomePageCommandString);
            if (cmd.mScheme != UrlScheme.SYSPAGE) {
                mJumpBackToHomePage = true;
            }
            if (args != null && args.size() > 0) {
                if (cmd.mArgs != null) {
                    cmd.mArgs.putAll(args);
                } else {
                    cmd.mArgs = args;
                }
            }
            execCommand(cmd);
            mHomePageCommandString = "";
        }
    }

    /**
     * Key events go to the current page; with no current page they are reported as not handled.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (mDJPageContainerStack.getCurrentPage() != null) {
            return mDJPageContainerStack.getCurrentPage().dispatchKeyDown(keyCode, event);
        }
        return false;
    }

    public boolean onKeyUp(int keyCode, KeyEvent event) {
        if (mDJPageContainerStack.getCurrentPage() != null) {
            return mDJPageContainerStack.getCurrentPage().dispatchKeyUp(keyCode, event);
        }
        return false;
    }

    /**
     * Pops pages one at a time until the given page is the current one.
     */
    protected void popToPage(DJPageFragment page) {
        while (mDJPageContainerStack.getCurrentPage() != page) {
            mDJPageContainerStack.popTop();
        }
    }

    protected void startRegularLogoutService() {
        if (mRegularLogoutService != null) {
            mRegularLogoutService.startRegularLogout();
        }
    }

    protected void pauseRegularLogoutService() {
        if (mRegularLogoutService != null) {
            mRegularLogoutService.stopRegularLogout();
        }
    }

    /**
     * Any previous timer is cancelled first. A preference of 0 or less disables auto logout; 5
     * minutes schedules the logout after 5 * 60 * 1000 = 300000 ms.
     */
    private void startAutoLogoutTimer() {
        stopAutoLogoutTimer();
        AppPreferences pref = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        int minutes = pref.getAutoLogoutMinutes();
        if (minutes > 0) {
            logger.info("startAutoLogoutTimer {}", minutes);
            mBKAutoLogoutTimer = new DisposableTimer(new TimerTask() {
                @Override
                public void run() {
                    // The task runs on the Timer thread. execCommand moves the logout onto the
                    // main thread, and the reason tells notifyLoggedOut to set mIsAutoLogout.
                    UrlCommand cmd = new UrlCommand(CommandId.LOGOUT);
                    cmd.mUserObj = LogoutReason.BackgroundAutoLogout;
                    execCommand(cmd);
                }
            }, pref.getAutoLogoutMinutes() * 60 * 1000);
        }
    }

    private void stopAutoLogoutTimer() {
        if (mBKAutoLogoutTimer != null) {
            logger.info("stopAutoLogoutTimer");
            mBKAutoLogoutTimer.dispose();
            mBKAutoLogoutTimer = null;
        }
    }

    protected void closeHomePageContainer() {
        if (mDJPageContainerStack.getCurrentPage() == mHomePageContainer) {
            mDJPageContainerStack.popTop();
        }
    }

    // shows the touch-catching overlay for a short moment while a command starts
    protected void blockTouchBriefly() {
        // Runs only when the overlay is not already visible, so overlapping commands do not queue
        // extra hide callbacks; it hides again 300 ms later.
        if (mCatchTouchView.getVisibility() != View.VISIBLE) {
            mCatchTouchView.setVisibility(View.VISIBLE);
            MainThread.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mCatchTouchView.setVisibility(View.INVISIBLE);
                }
            }, 300);
        }
    }

    public void setTabBarVisible(boolean visible) {
        if (mMainController != null) {
            mMainController.setTabBarVisible(visible);
        }
    }

    /**
     * The app id must match case-insensitively. ALL matches anyone; XQFullID needs the same user
     * id ignoring case; XQPartalID needs the id inside the full id. Trade types accept "XQ,123" as
     * TSID XQ and user 123, or a bare id with a null TSID. A match counts only when isMessageNewer
     * also agrees.
     */
    protected boolean isMessageTargeted(PushMessage message) {
        UserSession session = TradeAuthManager.getInstance2().getUserInfo();
        int compare = AppContextHolder.getAppBuildInfo().getAppID().compareToIgnoreCase(message.mAppID);
        boolean targeted = false;
        if (compare == 0) {
            boolean matched = true;
            switch (message.mIDType) {
                case ALL:
                    break;
                case XQFullID:
                    if (session.getJDUserID().compareToIgnoreCase(message.mUserID) == 0) {
                        break;
                    }
                    matched = false;
                    break;
                case XQPartalID:
                    if (session.getUserFullID().toUpperCase().contains(message.mUserID.toUpperCase())) {
                        break;
                    }
                    matched = false;
                    break;
                case TradeFullAID:
                case TradePartalID: {
                    String[] parts = message.mUserID.split(",");
                    String tsid = null;
                    String uid;
                    if (parts.length > 1) {
                        tsid = parts[0];
                        uid = parts[1];
                    } else {
                        uid = message.mUserID;
                    }
                    if (TradeAuthManager.getInstance2().hasTradeAccount(tsid, uid)) {
                        break;
                    }
                    matched = false;
                    break;
                }
                default:
                    matched = false;
                    break;
            }
            if (matched) {
                targeted = isMessageNewer(message);
            }
        }
        return targeted;
    }

    /**
     * Keeps the last time per message type. A message is newer only when its time is strictly
     * later, and then its time is stored, so an equal time is rejected. The first message of a
     * type is always newer and sets the time.
     */
    protected boolean isMessageNewer(PushMessage message) {
        MessageTimeStore store = AppContextHolder.getMessageTimeStore();
        boolean hasTime = store.hasTime(message.mMsgType);
        boolean newer = true;
        if (hasTime) {
            double lastTime = store.getTime(message.mMsgType);
            double time = message.mTime.getTime();
            if (time > lastTime) {
                store.setTime(message.mMsgType, time);
            } else {
                newer = false;
            }
        } else {
            store.setTime(message.mMsgType, message.mTime.getTime());
        }
        return newer;
    }

    /**
     * Events from the event bus are posted and handled on the main thread.
     */
    public final void onEvent(final SystemEvent event) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                handleSystemEvent(event);
            }
        });
    }

    /**
     * A duplicate user forces a logout. Real-time messages are first filtered by target and time,
     * then a forced logout runs with a null reason or an instant message is shown. A quote server
     * switch picks the first other market server and does nothing when there is none.
     */
    protected void handleSystemEvent(SystemEvent event) {
        switch (event.mKind) {
            case DupUser:
                handleLogoutReason(LogoutReason.ForceLogout_DupUser);
                break;

            case RTMsg:
                final PushMessage rtMessage = (PushMessage) event.mTypeObj;
                logger.debug("onEvent {}", event.mKind);

                // Filter out RTMsg not to the target
                if (!isMessageTargeted(rtMessage))
                    return;

                switch (rtMessage.mMsgType) {
                    case FORCE_LOGOUT:
                        logger.info("RTMsg FORCE_LOGOUT");
                        handleLogoutReason(null);
                        break;
                    case INSTANT_MESSAGE:
                        logger.info("RTMsg INSTANT_MESSAGE");
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                mInstantMessageView.addMessage(rtMessage);
                            }
                        });

                        break;
                    default:
                        // Do Nothing.
                        break;
                }
                break;
            case SwitchQuoteServer:
                logger.info("DJEvtMsgApp SwitchQuoteServer");
                ArrayList<ServerManager.MarketServer> otherSevers = ServerManager.getOtherMarketServers();
                
                if(otherSevers == null || otherSevers.size() == 0)
                    return;

                ServerManager.MarketServer server = otherSevers.get(0);
                UrlCommand cmd = new UrlCommand(CommandId.SWITCH_QUOTE_SERVER);
                cmd.putArg("ServerID", server.mID);
                execCommand(cmd);
                break;
            default:
                break;
        }
    }

    /**
     * Subclasses may override this to supply their own startup page.
     */
    protected StartupController createStartupController() {
        return new StartupController();
    }

    
    
    /**
     * A null company is ignored. Otherwise the request is built from its code and market types and
     * always forces a mode change.
     */
    protected void openSymbolPage(StockDetail companyInfo, SymbolModes.Mode mode, String subModeID, Object param, String listID) {

        if (companyInfo == null) {
            return;
        }

        OpenSymbolRequest symbolRequest = new OpenSymbolRequest();
        symbolRequest.mSymbolID = companyInfo.getCode();
        symbolRequest.mST = companyInfo.getMarketType();
        symbolRequest.mSST = companyInfo.getSubSymbolType();
        symbolRequest.mModeID = mode.getName();
        symbolRequest.mSubModeID = subModeID;
        symbolRequest.mListID = listID;
        symbolRequest.mForceChangeMode = true;
        symbolRequest.mUserObject = param;
        showSymbolPage(symbolRequest);
    }
    
    /**
     * When the symbol page is already current, the symbol opens in place. Otherwise the back
     * button drawable is taken from the current page first, then the container is brought to the
     * top and a page event logged. The container is created on first use.
     */
    protected void showSymbolPage(OpenSymbolRequest symbolRequest) {

        if (symbolRequest != null) {
            SymbolDataManager.getInstance().deleteRecord(symbolRequest.mSymbolID);
        }

        boolean isCurrentSymbolPage = (mDJPageContainerStack.getCurrentPage() == mSymbolPageContainer);
        Drawable bgDrawable = isCurrentSymbolPage ? null : loadDrawableByName(mDJPageContainerStack.getCurrentPage().getBackButtonResName());

        if (mSymbolPageContainer == null) {
            mSymbolPageContainer = createSymbolPageContainer();
        }

        if (mSymbolPageContainer != null) {
            mSymbolPageContainer.openSymbol(symbolRequest);
        }

        if (!isCurrentSymbolPage)
            mSymbolPageContainer.onBackgroundChanged(bgDrawable);

        if (!isCurrentSymbolPage) {
            mDJPageContainerStack.bringToTop(mSymbolPageContainer, PageTransition.in_right_out_right, PageTransition.in_left_out_left);
            UserLogDispatcher.logEvent(this, UserLogConstants.PageId.PAGE_SYMBOL.getValue());
        }


    }
    
    
    /**
     * Same flow as showSymbolPage but without the page log. It depends on a subclass overriding
     * createOddSymbolPageContainer, which returns null here.
     */
    protected void showOddSymbolPage(OpenSymbolRequest symbolRequest){
        if (symbolRequest != null) {
            SymbolDataManager.getInstance().deleteRecord(symbolRequest.mSymbolID);
        }

        boolean isCurrentSymbolPage = (mDJPageContainerStack.getCurrentPage() == mOddSymbolPageContainer);
        Drawable bgDrawable = isCurrentSymbolPage ? null : loadDrawableByName(mDJPageContainerStack.getCurrentPage().getBackButtonResName());

        if (mOddSymbolPageContainer == null) {
            mOddSymbolPageContainer = createOddSymbolPageContainer();
        }

        if (mOddSymbolPageContainer != null) {
            mOddSymbolPageContainer.openSymbol(symbolRequest);
        }

        if (!isCurrentSymbolPage)
            mOddSymbolPageContainer.onBackgroundChanged(bgDrawable);

        if (!isCurrentSymbolPage) {
            mDJPageContainerStack.bringToTop(mOddSymbolPageContainer, PageTransition.in_right_out_right, PageTransition.in_left_out_left);
        }
    }



    /**
     * Opens the URL in another app, then logs out as user-initiated, so no logout message is
     * shown.
     */
    protected void openUrlAndLogout(final String isLogoutAt, Object param) {
        mContext.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(isLogoutAt)));
        handleLogoutReason(LogoutReason.FromUser);
    }



    /**
     * Acts only on an XTM server and only when a device token exists; it uploads the token with
     * the OS version and the enabled push types.
     */
    protected void sendDeviceToken() {
        if (!ServerRegistry.isXtm())
            return;

        final AppConfig appConfig = AppContextHolder.getAppBuildInfo();
        final UserSession userSession = TradeAuthManager.getInstance2().getUserInfo();

        String deviceToken = GcmRegistrar.getRegistrationId(mContext);
        if (!DjHelper.isNullOrEmpty(deviceToken)) {
            String deviceVersion = android.os.Build.VERSION.RELEASE;
            String pushSettings = PushSettings.getEnabledTypes();
            mSetDeviceTokenHelper.uploadToXtm(appConfig, userSession, deviceVersion, deviceToken, pushSettings);
        }
    }

    /**
     * StringTokenizer skips empty fields and the set drops duplicates: "1,,3,1" gives {"1","3"}.
     */
    private HashSet<String> parseAccountTypes(String rawTypes) {
        HashSet<String> accountTypes = new HashSet<String>();
        StringTokenizer tokenizer = new StringTokenizer(rawTypes, ",");
        while (tokenizer.hasMoreTokens()) {
            accountTypes.add(tokenizer.nextToken());
        }
        return accountTypes;
    }


    protected void terminatePage(DJPageFragment page) {
        if (page != null) {
            page.terminate();
        }
    }

    /**
     * Default symbol container, wired to this controller as its page host.
     */
    protected SymbolPageContainerBase createSymbolPageContainer() {
        SymbolPageContainerBase container = new SymbolPageContainer();
        container.setPageContainerHost(this);
        return container;
    }

    /**
     * Releases pages, quote service and symbol data; onStart later switches back to Main when the
     * user is still logged in.
     */
    protected void doTrimMemory() {

        logger.info("doTrimMemory");

        releasePages();

        SymbolDataManager.getInstance().stopQuoteService();
        SymbolDataManager.getInstance().release();
        DJQuoteService.getInstance().removeAllRegister();

        DataEventDispatcher.forceResume();
    }

    public AppState getAppState() {
        return mAppCurState;
    }

    /**
     * Returns null here; subclasses that show odd-lot symbol pages override it.
     */
    protected SymbolPageContainerBase createOddSymbolPageContainer() {
        return null;
    }

    /**
     * Receives every mode window notification on the main thread, including those from web views
     * and the full-screen view requests made here.
     */
    protected abstract void handleModeWindowNotify(Object modeWindow, ModeAction action, List<?> params, Object useObj);

    @Override
    public void notifyLoginResult(Object sender, final String tsid, final String userID) {

    }

    /**
     * Empty hook, called on the main thread after an account change.
     */
    public void onSessionReAuth(String tsid, boolean reload) {

    }

    /**
     * Called once per main controller lifetime, on the first switch to Main after creation or
     * after releasePages.
     */
    protected abstract MainController createMainController();

    /**
     * Empty hook, called on the main thread after a login error.
     */
    public void onSessionReAuthing(String tsid) {

    }

    /**
     * Delivered through the event bus registration made in initData.
     */
    public void onEvent(DataEvent event) {
        // the push definitions came after the Main state read them: the enabled push types follow them
        if (event.mKind == DataEvent.DataEventKind.PushMsgDefinition) {
            ((AppPreferences) AppObjectStore.get(DataTableType.AppPreference)).loadPushNotificationSettings();
        }
    }


    /**
     * One-shot timer on its own non-daemon thread. dispose cancels it and nulls it, so a second
     * call does nothing.
     */
    protected static class DisposableTimer {
        protected boolean m_disposed;
        protected boolean m_trigger;
        protected Timer m_timer;

        /**
         * The interval is a delay in milliseconds before the single run.
         */
        public DisposableTimer(TimerTask task, int interval) {
            m_timer = new Timer(false);
            m_timer.schedule(task, interval);
        }

        public void dispose() {
            m_disposed = true;
            if (m_timer != null) {
                m_timer.cancel();
                m_timer = null;
            }
        }
    }


    /**
     * Keeps mRegularLogoutService in step with the binding made in initData.
     */
    private class RegularLogoutConnection implements ServiceConnection {

        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            // We've bound to LocalService, cast the IBinder and get LocalService instance
            RegularLogoutService.LocalBinder binder = (RegularLogoutService.LocalBinder) service;
            mRegularLogoutService = binder.getService();
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mRegularLogoutService = null;
        }
    }
}
