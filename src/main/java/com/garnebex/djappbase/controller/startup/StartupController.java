/*
 * Runs the app's startup as a chain of numbered actions. Each step does one job, such as the
 * network check, server lookup, bundle and config downloads, trade-service connection, login,
 * per-user file sync, disclaimer or home page. On success a step calls advanceAction, which posts
 * the next id from mStepArray onto the main thread. mAction, mParameter and mActionIndex form a
 * shared cursor that retries, error dialogs and status callbacks use to repost or test the running
 * step. The chain starts on the first onResume and ends at action 32, which hands control to the
 * main page.
 */
package com.garnebex.djappbase.controller.startup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.garnebex.djappbase.R;
import com.garnebex.djappbase.activity.HostActivity;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.login.ChangePasswordLayout;
import com.garnebex.djappbase.controller.DisclaimDialog;
import com.garnebex.djappbase.controller.announce.AnnounceManager;
import com.garnebex.djappbase.controller.announce.AnnounceViewListener;
import com.garnebex.djappbase.controller.homepage.HomePageManager;
import com.garnebex.djappbase.controller.login.LoginContract;
import com.garnebex.djappbase.controller.changepassword.popup.ChangePasswordPopupView;
import com.garnebex.djappbase.support.ActivityHelper;
import com.garnebex.djappbase.support.FileDownloadTask;
import com.garnebex.djappbase.support.FileDownloadTask.Entry2;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.DJPageFragment;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.service.bundle.BundleCallback;
import com.garnebex.djappbase.service.bundle.BundleManager;
import com.garnebex.djappbase.service.bundle.BundleType;
import com.garnebex.djappbase.service.gcm.XpnsMessage;
import com.garnebex.djappbase.service.urlscheme.CustomUrlRegistry;
import com.garnebex.djappbase.widget.inappwebview.InAppWebView;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.BrokerConfig;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker.ServiceConfig.BrokerServer;
import com.garnebex.djcore.data.warrant.ConditionManager;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.ErrorInfo.ErrorDomain;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.base.callbacks.AppStateCallback;
import com.garnebex.djcore.base.callbacks.AppStateCallback.AppState;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.BrokerFilters;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.CostTimer;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.NetworkConfig;
import com.garnebex.djcore.util.NetworkMonitor;
import com.garnebex.djcore.util.ServerConfigManager;
import com.garnebex.djcore.util.ServerType;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager;
import com.garnebex.djcoretrade.spot.connection.SpotConnectionManager.SpotStatus;
import com.garnebex.djcoretrade.spot.connection.SpotSvcSiteManager;
import com.garnebex.djcoretrade.net.endpoint.BrokerEntry;
import com.garnebex.djcoretrade.net.endpoint.ConnectionInfo;
import com.garnebex.djcoretrade.service.TradeServiceHost;
import com.garnebex.djcoretrade.defaults.DefaultTradeSettings;
import com.garnebex.djcoretrade.defaults.TradeDefaults;
import com.garnebex.djcoretrade.qtyrule.QtyRuleCenter;
import com.garnebex.djcoreview.util.DialogQueue;
import com.garnebex.djcoreview.widget.XProgressBar;
import com.garnebex.djcoreview.widget.dialog3.DialogFactory;
import com.garnebex.djcoreview.widget.dialog3.OsVersionTooOldDialog;
import com.garnebex.djcoreview.widget.imageview.BitmapFitImageView;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.ButtonType;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.DialogResult;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.MessageType;
import com.garnebex.djcoreview.widget.messagebox.MessageBox.ResultCallback;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;
import com.garnebex.djcoreview.widget.dialog.DialogTracker;
import com.garnebex.djdatasvc.WebService.DataModel.DJAppConfig;
import com.garnebex.djdatasvc.WebService.DataModel.DJSymbolWebData;
import com.garnebex.djdatasvc.WebService.DataModel.DJVersion;
import com.garnebex.djdatasvc.WebService.DataModel.DJWebURLConfig;
import com.garnebex.djdatasvc.WebService.DataModel.ElemXml.Login.ElemServicePoint;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The listener interfaces route callbacks from the login controller, the announcement view, spot
 * connection status and the action sheet into this class, where they feed the same advanceAction
 * chain.
 */
public class StartupController extends DJPageFragment implements HostActivity.HostActivityListener, ChangePasswordLayout.ChangePasswordEventListener, AnnounceViewListener, LoginContract.LoginCallback, SpotConnectionManager.StatusChangeListener, ActionSheet.OnItemClickListener {
    protected static final Logger logger = LoggerFactory.getLogger(StartupController.class);

    /**
     * Tag values passed to applyJdAuthChoice. The TW tag selects setActiveJDAuth(1). Any other
     * value, the market tag included, selects 0.
     */
    private static final int TAG_JDAUTH_CHOOSE_MARKET = 1;
    private static final int TAG_JDAUTH_CHOOSE_TW     = 2;

    private static boolean mShowServerChooser = false;

    protected Object mLock = new Object();

    protected FrameLayout mLoginHolder;
    protected FrameLayout mChangePWHolder;
    protected FrameLayout mSplashContainer;

    protected ViewGroup				mViewDock;
    protected TextView              mProgressLabel;
    protected TextView              mVersionText;
    protected XProgressBar          mProgressCursor;
    protected XProgressBar          mDownloadProgressBar;
    protected BitmapFitImageView    mSplashImageView;
    protected ImageView             mSplashLogoImageView;
    protected LoginContract mLoginController;
    protected AnnounceManager       mAnnounceController;

    protected UserSession   mAppAccount;
    protected LoginInfo mAppLoginParam;
    protected BaseApp mApp;

    /**
     * Trade system ids still waiting for a connected status after action 18. onStatusChange
     * removes each id as it connects and advances once the list becomes empty.
     */
    protected ArrayList<String> mListTSID = new ArrayList<>();

    /**
     * Set by onLoginDone. While it is false and the login holder already has children, showLogin
     * pauses the existing controller instead of building a new one.
     */
    protected boolean mIsLogin = false;


    /**
     * When true, showLogin leaves the login controller unreleased at its end.
     */
    protected boolean mIsAutoLogin = false;

    /**
     * Either this flag or mIsFirstLoginPerExec makes showLogin show the login input, with the
     * announcement check first in trade mode. Otherwise showLogin only clears the view.
     */
    protected boolean mIsAutoLogout = false;
    protected boolean mIsFirstLoginPerExec = true;
    /**
     * Passed by onResume through restartAction to initStartup, which shows it in a message box
     * when it is not empty.
     */
    protected String mReason = "";
    protected String mJumpPageCommand = "";

    protected Context mContext;

    /**
     * mRetryCount counts automatic reposts of the current step and is reset by advanceAction and
     * by a retry dialog's OK. mSpotRetryCount counts Disconnected events since startTradeService
     * last ran. Both are compared against mMaxRetryCount.
     */
    protected int mRetryCount = 0;
    protected int mSpotRetryCount = 0;
    protected final int mMaxRetryCount = 8;
    /**
     * Filled by checkAppVersion from the downloaded version document and read later by
     * checkUninstallPackages, which skips its work while this is null.
     */
    protected DJVersion mVerInfo = null;

    /**
     * When false, setProgressCursorVisible leaves the cursor's visibility untouched.
     */
    protected boolean mShowProgressCursor = true;
    /**
     * Push message given to the login controller in showLogin and handlePendingMessage. It is
     * cleared at action 32.
     */
    protected XpnsMessage mXPNSMessage = null;
    private AppStateCallback mAppStateNotification;
    /**
     * While this box is showing, showLogin does not release the login controller. The box's
     * dismiss listener releases it instead.
     */
    private MessageBox mLogoutReasonBox = null;
    /**
     * Created on the first advance in debuggable builds, then logs a lap for each step that
     * completes.
     */
    private CostTimer mTickMeter = null;
    /**
     * Dialogs created while the fragment is not resumed wait here. onResume shows them on every
     * resume after the first.
     */
    protected DialogQueue mShowDialogOnResume = new DialogQueue();

    // action ids in startup order, see dispatchAction()
    protected int[] mStepArray = new int[] {
            0, 1, 3, 2, 4, 6, 33, 5, 14, 15, 18, 19, 20, 30, 36, 35, 21, 31, 7, 34, 8, 9, 10, 23, 24,
            25, 26, 27, 28, 29, 37, 32
    };

    /**
     * Guards onResume so that the sequence starts only once.
     */
    protected  boolean mActionStarted = false;
    /**
     * Id of the step now running, as set by processAction. Retries, error dialogs and
     * onStatusChange read it.
     */
    protected int mAction = 0;
    /**
     * Argument of the running step, reused unchanged by scheduleRetry.
     */
    protected Object mParameter = null;
    /**
     * Position in mStepArray of the step last advanced to. advanceAction increments it before
     * posting, so index 0 is skipped on a restart.
     */
    protected int mActionIndex = 0;

    public StartupController() {}

    /**
     * This callback receives AppState.Main from notifyMainPage when the sequence finishes.
     */
    public void setAppStateNotification(AppStateCallback callback) {
        mAppStateNotification = callback;
    }

    public void setPageContainerStack(XpnsMessage msg) {
        mXPNSMessage = msg;
    }

    public void setJumpPageCommand(String cmd) {
        mJumpPageCommand = cmd;
    }

    public void setAutoLogout(boolean isAutoLogout) {
        mIsAutoLogout = isAutoLogout;
    }

    public void setFirstLoginPerExec(boolean isFirstLogin) {
        mIsFirstLoginPerExec = isFirstLogin;
    }

    /**
     * Handles work that arrives mid-sequence. At the final action 32 it re-sends the main-state
     * notification. At the login step 21 it forwards a push message to the login controller, but
     * only if the message has a user id and a valid id type. The false argument differs from the
     * true that showLogin passes.
     */
    public void handlePendingMessage() {
        if (mAction == 32) {
            notifyMainPage();
        }
        if (mXPNSMessage != null && !DjHelper.isNullOrEmpty(mXPNSMessage.mUserID)
                && mXPNSMessage.isValidIdType()
                && mAction == 21) {
            if (mLoginController != null) {
                mLoginController.handleGcmMessage(mXPNSMessage, false);
            }
        }
    }

    /**
     * Maps an action id to its step method. Ids with no case and below 1000 do nothing, such as
     * 17, which breaks out at once. Each handler is expected to end by calling advanceAction, a
     * retry, or a dialog whose buttons do one of these, or the chain stops.
     */
    protected void dispatchAction(int id, Object param) {
        switch (id) {
            case 1:
                initStartup((String)param);
                break;
            case 2:
                checkServerChooser();
                break;
            case 3:
                checkNetwork(param);
                break;
            case 4:
                loadServicePoint();
                break;
            case 5:
                loadBrokerConfig();
                break;
            case 6:
                downloadSysBundles(false);
                break;
            case 7:
                downloadUserBundles(false);
                break;
            case 8:
                loadAppConfig();
                break;
            case 9:
                loadWebUrlConfig();
                break;
            case 10:
                loadSymbolConfig();
                break;
            case 11:
                resolveServer((String)param);
                break;
            case 14:
                startFullInitTask(TradeSystem.XQ.getSID());
                break;
            case 15:
                checkAppVersion();
                break;
            case 16:
                checkUninstallPackages();
                break;
            case 17:
                break;
            case 18:
                startTradeService();
                break;
            case 19:
                prepareTsid((String)param);
                break;
            case 20:
                // With the default broker there is nothing extra to initialise. Otherwise an init
                // task runs for the broker id, and InitAppTask only calls onInitAppObjects when
                // the id equals the XQ SID.
                if (AppContextHolder.getAppResources().isDefaultBroker()) {
                    advanceAction(null);
                } else {
                    startFullInitTask(AppContextHolder.getAppResources().mBrokerID);
                }
                break;
            case 21:
                showLogin();
                break;
            case 23:
                // Runs after login at step 21, so the user info is expected to be present. XQ or
                // MDJ users skip the per-broker file sync.
                if (TradeSystem.isXqOrMdj(TradeAuthManager.getInstance2().getUserInfo().getTSID())) {
                    advanceAction(null);
                } else {
                    syncTradeFilesFor(TradeAuthManager.getInstance2().getUserInfo().getTSID());
                }
                break;
            case 24:
                startPartialInitTask(TradeSystem.XQ.getSID());
                break;
            case 25:
                if (TradeSystem.isXqOrMdj(TradeAuthManager.getInstance2().getUserInfo().getTSID())) {
                    advanceAction(null);
                } else {
                    startPartialInitTask(TradeAuthManager.getInstance2().getUserInfo().getTSID());
                }
                break;
            case 26:
                showDisclaimer();
                break;
            case 27:
                clearAppSession();
                break;
            case 28:
                initWarrantQuote();
                break;
            case 29:
                startSymbolService();
                break;
            case 30:
                skipStep();
                break;
            case 31:
                openChangePassword();
                break;
            case 32:
                stopTradeListening();
                break;
            case 33:
                // The remote pass of the system bundles runs only when remote update is enabled.
                // Otherwise the step passes straight through.
                if (ServerRegistry.useRemoteUpdate()) {
                    downloadSysBundles(true);
                } else {
                    advanceAction(null);
                }
                break;
            case 34:
                if (ServerRegistry.useRemoteUpdate()) {
                    downloadUserBundles(true);
                } else {
                    advanceAction(null);
                }
                break;
            case 35:
                initInAppWebView();
                break;
            case 36:
                initUrlLauncher();
                break;
            case 37:
                loadHomePage();
                break;
            default:
                // for AP customized action id
                if (id >= 1000) {
                    onCustomAction(id, param);
                }
                break;
        }
    }


    /**
     * Hook for custom action ids. An override must call advanceAction or a retry path itself,
     * because dispatchAction does not advance for it.
     */
    protected void onCustomAction(int id, Object param) {
    }

    /**
     * Records the id and parameter before dispatching, so that scheduleRetry and error dialogs can
     * repost exactly this step.
     */
    public void processAction(int next, Object param) {
        logger.debug("processAction {} {}", next, param);
        mAction = next;
        mParameter =param;
        dispatchAction(next, param);
    }

    @Override
    public void onLoginComplete(UserSession account, LoginInfo loginParam) {
        mAppAccount = account;
        mAppLoginParam = loginParam;

        DialogFactory.getInstance()
                .createTitleMessageDialog(getContext())
                .setTitleRes(R.string.login_jdauth_chooser_title)
                .setMessage(account.getWords())
                .setCancelable(false)
                .setCancelVisible(true)
                .setConfirmButton(R.string.login_jdauth_chooser_jdauth_tw, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyJdAuthChoice(TAG_JDAUTH_CHOOSE_TW);
                    }
                })
                .setCancelButton(R.string.login_jdauth_chooser_jdauth_market, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        applyJdAuthChoice(TAG_JDAUTH_CHOOSE_MARKET);
                    }
                })
                .apply();
    }

    /**
     * Does nothing when no account was kept by onLoginComplete. Otherwise it sets the active type
     * and resubmits the same login request through the login controller.
     */
    protected void applyJdAuthChoice(int jdAuthChoice) {
        if (mAppAccount != null) {
            if (jdAuthChoice == TAG_JDAUTH_CHOOSE_TW) {
                mAppAccount.setActiveJDAuth(1);
            } else {
                mAppAccount.setActiveJDAuth(0);
            }
            if (mLoginController != null) {
                mLoginController.onLoginRequest(mAppAccount, mAppLoginParam);
            }
        }
    }


    @Override
    public void onItemClick2(int index, int tag) {
        applyJdAuthChoice(tag);
    }

    /**
     * Swaps the login form for the splash logo, passes true to setScreenOn and advances past the
     * login step, usually to 31. mIsLogin is set after the advance is posted, which is still
     * before the posted step runs.
     */
    public void onLoginDone() {
        logger.debug("onLoginDone");
        mLoginHolder.setVisibility(View.INVISIBLE);
        mSplashLogoImageView.setVisibility(View.VISIBLE);

        setScreenOn(true);
        setProgressLabelVisible(true);
        advanceAction(null);
        mIsLogin = true;
    }

    @Override
    public void onDismissed() {
        prepareLoginView();
        showLoginInput();
        mLoginController.release();
    }

    @Override
    public void onLoginSuccess(UserSession account) {
        if (account.IsFirstLogin_NoAccountData()){
            mLoginHolder.setVisibility(View.INVISIBLE);
            mSplashLogoImageView.setVisibility(View.VISIBLE);
            advanceAction(null);
        } else {
            onLoginDone();
        }
    }


    public View getViewDock() {
        return mViewDock;
    }

    @Override
    protected View createContentView(LayoutInflater infalter, final ViewGroup container) {
        mContext = getActivity();
        mViewDock = (ViewGroup) infalter.inflate(R.layout.layout_startup, null);
        return mViewDock;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        mLoginHolder = (FrameLayout) mViewDock.findViewById(R.id.id_login_holder);
        mChangePWHolder = (FrameLayout) mViewDock.findViewById(R.id.id_changePW_holder);
        mSplashContainer = (FrameLayout) mViewDock.findViewById(R.id.id_startup_splash_container);

        mProgressCursor = (XProgressBar) mViewDock.findViewById(R.id.id_startup_progress_cursor);
        mDownloadProgressBar = (XProgressBar) mViewDock.findViewById(R.id.id_startup_download_progressbar);
        mProgressLabel = (TextView) mViewDock.findViewById(R.id.id_startup_progress_text);
        mVersionText = (TextView) mViewDock.findViewById(R.id.id_startup_version_text_view);
        mVersionText.setText("V" + AppContextHolder.getAppResources().getAppVer());

        mSplashImageView = (BitmapFitImageView)mViewDock.findViewById(R.id.id_startup_image_splash);
        mSplashLogoImageView = (ImageView)mViewDock.findViewById(R.id.id_startup_image_logo);
    }

    public void setReason(String reasonMsg) {
        mReason = reasonMsg;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        logger.debug("onCreate {}", this.getClass().getSimpleName());
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        logger.debug("onDestroy {}", this.getClass().getSimpleName());

        releaseControllers();
        if (mSplashImageView != null) {
            mSplashImageView.setBitmap(null);
        }
    }

    /**
     * Resets the cursor and advances: the index goes from 0 to 1, so mStepArray[1], action 1
     * (initStartup), runs with the reason as its logout message. Clearing the login holder keeps
     * showLogin's reuse check from firing on a stale view.
     */
    protected void restartAction(String reason) {
        mAction = 0;
        mActionIndex = 0;
        if (mLoginHolder != null) mLoginHolder.removeAllViews();
        advanceAction(reason);
    }


    /**
     * Detaches the announcement controller from this page and resets it, refreshes and drops the
     * login controller, and empties the login holder.
     */
    protected void releaseControllers() {
        if (mAnnounceController != null) {
            mAnnounceController.setPageHost((PageWindowListener)null);
            mAnnounceController.setAnnounceViewListener((AnnounceViewListener)null);
            mAnnounceController.reset();
            mAnnounceController = null;
        }
        if (mLoginController != null) {
            mLoginController.refresh();
            mLoginController = null;
        }
        if (mLoginHolder != null) mLoginHolder.removeAllViews();
    }

    /**
     * Reposts the current step with its original parameter after 500 ms, giving a failing network
     * call a short pause before it runs again.
     */
    protected void scheduleRetry() {
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {
                postAction(mAction, mParameter);
            }
        }, 500L);
    }

    /**
     * Moves the chain forward by one. It runs on the main thread and passes the given param as the
     * next step's argument, for example the broker id from startTradeService to prepareTsid.
     */
    public void advanceAction(final Object param) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                // In debuggable builds the lap is logged before the index moves, so it is labelled
                // with the step that just finished.
                if (AppDebug.isDebuggable()) {
                    if (mTickMeter == null) {
                        mTickMeter = new CostTimer(this.getClass().getSimpleName());
                    } else {
                        mTickMeter.logLap("action id " + mStepArray[mActionIndex]);
                    }

                }

                // The retry budget belongs to each step, so moving on restores the full count for
                // the next one.
                mRetryCount = 0;
                ++mActionIndex;
                try {
                    // Posting again instead of dispatching directly lets the step start in a later
                    // main-thread turn. Advancing past the last index throws, and the error is
                    // logged here.
                    postAction(mStepArray[mActionIndex], param);
                } catch (Exception e) {
                    e.printStackTrace();
                    logger.error("doNextAction: index {} of {}",  mActionIndex, mStepArray);
                }
            }
        });
    }


    /**
     * Queues a step to run on the main thread through processAction.
     */
    protected void postAction(int next, Object param) {
        MainThread.post(new PostActionRunnable(next, param));
    }

    /**
     * Carries an action id and its argument to processAction on the main thread.
     */
    protected class PostActionRunnable implements Runnable {

        public int mNextAction;
        public Object mParam;

        public PostActionRunnable(int next, Object param) {
            mNextAction = next;
            mParam = param;
        }

        @Override
        public void run() {
            processAction(mNextAction, mParam);
        }

    }

    /**
     * Posted from download callbacks to update the label and the progress bar on the main thread.
     * Note the constructor order of resource, total, then count.
     */
    private class ProgressUpdater implements Runnable {

        int mResID;
        int mCount;
        int mTotal;

        public ProgressUpdater(int resID, int total, int count) {
            mResID = resID;
            mTotal = total;
            mCount = count;
        }

        @Override
        public void run() {
            // Appends the counter to the step text. With count 3 and total 10 the label ends in
            // "(3/10)", and the bar gets max 10 and progress 3.
            mProgressLabel.setText(String.format("%s(%d/%d)", mContext.getString(mResID), mCount, mTotal));
            setDownloadMax(mTotal);
            setDownloadProgress(mCount);
        }
    }


    /**
     * Honours mShowProgressCursor: when that flag is false, calls here do not change the cursor.
     */
    protected void setProgressCursorVisible(boolean visible) {
        if (mShowProgressCursor) {
            mProgressCursor.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
        }
    }

    protected void setProgressLabelVisible(boolean visible) {
        mProgressLabel.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setDownloadProgressVisible(boolean visible) {
        mDownloadProgressBar.setVisibility(visible ? View.VISIBLE : View.INVISIBLE);
    }

    protected void setDownloadMax(int value) {
        mDownloadProgressBar.setMax(value);
    }

    protected void setDownloadProgress(int value) {
        mDownloadProgressBar.setProgress(value);
    }

    protected void incrementDownloadProgress(int diff) {
        mDownloadProgressBar.incrementProgressBy(diff);
    }

    /**
     * Tells the registered app-state callback to move to the main state. Without a callback
     * nothing happens.
     */
    protected void notifyMainPage() {
        if (mAppStateNotification != null) {
            mAppStateNotification.onStateChanged(AppState.Main, "");
        }
    }

    /**
     * Parses the string as a URL command and dispatches it on the command bus. The cancel and exit
     * paths pass null or a failure string here.
     */
    protected void openPage(String jumpPageCommand) {
        CommandBus.dispatchCommand(UrlParser.parseUrl(jumpPageCommand));
    }

    /**
     * Sets the splash background and, when a logo is given, places the logo once after layout.
     */
    protected void showSplash(int bgRes, Integer logoRes) {
        if (mSplashImageView != null) {
            mSplashImageView.setBitmap(bgRes);
        }
        if (mSplashLogoImageView != null && logoRes != null) {
            mSplashLogoImageView.setImageResource(logoRes);
            mSplashLogoImageView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
                @Override
                public void onGlobalLayout() {
                    // The listener removes itself first, so the margin is set from the first
                    // layout only.
                    ViewUtils.removeOnGlobalLayoutListener(mSplashLogoImageView, this);

                    if (mSplashLogoImageView.getParent() == null) return;

                    // Places the logo a ninth of the parent's height from the top, so a parent
                    // 1800 px high gives a 200 px top margin.
                    int marginTop = ((ViewGroup)mSplashLogoImageView.getParent()).getHeight() / 9;
                    FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams)mSplashLogoImageView.getLayoutParams();
                    lp.topMargin = marginTop;

                    mSplashLogoImageView.setLayoutParams(lp);
                }
            });
        }
    }


    /**
     * Asks the app for the trade system ids whose files need syncing, either only the defaults or
     * those for the given id.
     */
    protected ArrayList<String> loadTsidList(boolean isDefaultOnly, String tsid) {
        return mApp.getPageIds(isDefaultOnly, tsid);
    }

    /**
     * Step 1. Shows the splash, shows any logout message, caches the app instance and sets the
     * label colour before advancing.
     */
    protected void initStartup(String logoutMsg) {
        logger.info("onAction_Init, logoutMsg={}", logoutMsg);

        showSplash(R.drawable.splash, R.drawable.splash_logo);

        if (!DjHelper.isNullOrEmpty(logoutMsg)) {
            mLogoutReasonBox = MessageBox.MessageBoxFactory.create(mContext, true)
                    .setTitle(mContext.getString(R.string.app_name))
                    .setType(MessageType.MB_OK)
                    .setMessage(logoutMsg)
                    .setButtonText(ButtonType.OK, R.string.messageBoxConfirm)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            if (mLoginController != null) mLoginController.release();
                        }
                    })
                    .buildAndShow();

            // A message box cannot be shown before the page resumes, so it waits in
            // mShowDialogOnResume until onResume.
            if (isResumed()) {
                mLogoutReasonBox.show();
            } else {
                mShowDialogOnResume.enqueue(mLogoutReasonBox);
            }
        } else {
            DjHelper.isNullOrEmpty(logoutMsg);
        }

        // Later steps such as loadServicePoint and the init tasks read mApp, so it must be set
        // before the chain moves on.
        mApp = BaseApp.getInstance();

        // After the first layout, the label's colour follows the splash image: white text on a
        // dark image, black otherwise.
        mViewDock.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                ViewUtils.removeOnGlobalLayoutListener(mViewDock, this);

                BitmapFitImageView splash = (BitmapFitImageView) mViewDock.findViewById(R.id.id_startup_image_splash);
                boolean isDark = splash.isDark();

                int textColor = isDark ? Color.WHITE : Color.BLACK;
                mProgressLabel.setTextColor(textColor);
            }
        });
        advanceAction(null);
    }


    /**
     * Builds the spot service map from the external file if the user accepts it, otherwise from
     * the given map text. The result becomes the next step's argument. A parse failure of the map
     * text is only logged, and with null map text nothing is advanced.
     */
    protected void resolveServer(String mapString) {
        SpotSvcSiteManager servicePoint = loadExternalSpotMap();
        if (servicePoint != null) {
            advanceAction(servicePoint);
        } else if (mapString != null) {
            try {
                servicePoint = new ServiceConfigParser().parseServices(mapString);
                advanceAction(servicePoint);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("onAction_GetServer error: {}", mapString);
            }
        }
    }

    /**
     * Returns null when the external file is absent or the user does not confirm. On a read or
     * parse error it shows an error message and returns null.
     */
    protected SpotSvcSiteManager loadExternalSpotMap() {
        final String filePath = "/spotsvcmap.xml";
        String mapContent = "";

        if (!AppFileUtil.existsInExternal(filePath)) {
            return null;
        }
        MessageBox idialog = MessageBox.MessageBoxFactory.create(mContext, true)
                .setTitle(mContext.getString(R.string.app_name))
                .setType(MessageType.MB_OKCANCEL)
                .setMessage("請問是否要使用外部SpotSiteMap檔案 ?")
                .buildAndShow();

        // Blocks until the user answers the prompt. Only OK goes on to read the file.
        if (idialog.showBlocking() != DialogResult.IDOK) {
            return null;
        }

        SpotSvcSiteManager servicePoint = null;

        try {
            mapContent = AppFileUtil.readExternalText(filePath, Charset.forName("UTF-8"));
            servicePoint = new ServiceConfigParser().parseServices(mapContent);

        } catch (Exception e) {
            e.printStackTrace();
            logger.error("parse {} error={}", filePath, e);

            MessageBox.MessageBoxFactory.showMessage(mContext, "讀取外部SpotSiteMap檔案發生錯誤 !", true);
        }

        return servicePoint;
    }


    @Override
    public void onStatusChange(Object sender, String tsid, SpotStatus status, ConnectionInfo conn) {

        if (mAction != 29 && mAction != 18) {
            return;
        }

        if (SpotStatus.isConnectedState(status)) {
            // Once the list is empty, further connected events are ignored, so one connect cannot
            // advance the chain twice.
            if (mListTSID.size() == 0) return;
            mListTSID.remove(tsid);
            if (mListTSID.size() == 0) {
                onSpotStatusDone(tsid);
            }
        } else switch (status) {
            case Disconnected: {

                // Each disconnect counts toward mMaxRetryCount. A non-XQ id that has connection
                // info gets the spot failure text, and anything else gets the quote failure text.
                mSpotRetryCount = mSpotRetryCount + 1;
                String progress;
                if (!TradeSystem.XQ.getSID().equals(tsid) && conn != null) {
                    progress = mContext.getString(R.string.ids_startup_progress_connectspot_fail);
                } else {
                    progress = mContext.getString(R.string.ids_startup_progress_connectquote_fail);
                }
                mProgressLabel.setText(progress);

                // On the eighth disconnect it drops the pending connections and asks the user. OK
                // reposts the step, and startTradeService then resets this counter.
                if (mSpotRetryCount >= mMaxRetryCount) {
                    disconnectSpot();
                    showRetryDialog(progress);
                }
            }
            break;


            // Shows the address being dialled for a non-XQ id with connection info, and the quote
            // text otherwise.
            case Connecting: {
            String progress;
            if (!TradeSystem.XQ.getSID().equals(tsid) && conn != null) {
                progress = mContext.getString(R.string.ids_startup_progress_connectspot, conn.getAddress());
            } else {
                progress = mContext.getString(R.string.ids_startup_progress_connectqoute);
            }
            mProgressLabel.setText(progress);
        }
        break;

            default:
                break;
        }
    }

    /**
     * For XQ or the default broker the next step gets null. Otherwise it gets the id, so
     * prepareTsid syncs that broker's files.
     */
    protected void onSpotStatusDone(String tsid) {
        if (tsid.equals(TradeSystem.XQ.getSID()) || AppContextHolder.getAppResources().isDefaultBroker()) {
            advanceAction(null);
        } else {
            advanceAction(tsid);
        }
    }


    /**
     * Step 19. A null id means XQ. A non-XQ id under the default broker is passed straight on, and
     * every other case syncs the default trade files for the id.
     */
    protected void prepareTsid(String jdTsid) {

        if (jdTsid == null) jdTsid = TradeSystem.XQ.getSID();

        if (!jdTsid.equals(TradeSystem.XQ.getSID()) && AppContextHolder.getAppResources().isDefaultBroker()) {
            advanceAction(jdTsid);
        } else {
            syncTradeFiles(true, jdTsid);
        }
    }

    /**
     * Downloads the trade files for the ids from loadTsidList and advances with the tsid when the
     * download finishes. An empty or null list advances at once with null. A failure shows a sync
     * error whose retry reposts the step with this tsid.
     */
    protected void syncTradeFiles(boolean isDefaultOnly, final String _tsID) {
        ArrayList<String> listTSID = loadTsidList(isDefaultOnly, _tsID);

        if (listTSID == null || listTSID.size() == 0 ) {
            advanceAction(null);
            return;
        }

        mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_syncfile));

        // For XQ or MDJ ids no FileDownloadTask is started here.
        if (TradeSystem.isXqOrMdj(_tsID)) {
            return;
        }
        new FileDownloadTask(_tsID, new FileDownloadTask.Callback() {

            @Override
            public void onError(FileDownloadTask task, String errCode, String errMsg) {
                logger.error("onSyncFail. TSID={}, Err={}, Msg={}", _tsID, errCode, errMsg);
                showSyncError(_tsID, errMsg);
            }

            @Override
            public void onEntries(FileDownloadTask source, ArrayList<Entry2> entries) {
                if (entries.size() > 0) {
                    setDownloadProgressVisible(true);
                    setDownloadProgress(0);
                    setDownloadMax(entries.size());
                    mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_downloadfile, 1, entries.size()));
                }
            }

            @Override
            public void onProgress(FileDownloadTask source, int index) {
                incrementDownloadProgress(1);
                ArrayList<Entry2> entries = source.getEntries();
                mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_downloadfile, index + 1, entries.size()));
            }

            @Override
            public void onComplete(FileDownloadTask source) {
                source.getEntries();
                setDownloadProgressVisible(false);
                advanceAction(_tsID);
            }
        }).execute(listTSID);
    }


    /**
     * Full initialisation, as used by steps 14 and 20.
     */
    protected void startFullInitTask(String tsid) {
        new InitAppTask(tsid).execute(true);
    }

    /**
     * Runs the app object initialisation off the main thread and reports the result on the main
     * thread. Only the XQ id triggers onInitAppObjects. Any other id reports success without that
     * call.
     */
    private class InitAppTask extends AsyncTask<Boolean, Integer, Boolean> {

        private String m_tsID;

        public InitAppTask(String tsid) {
            m_tsID = tsid;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_initappobject));
        }

        @Override
        protected Boolean doInBackground(Boolean... params) {
            Boolean success = true;
            Boolean isFullInit = params[0];

            try {
                if (m_tsID.equals(TradeSystem.XQ.getSID())) {
                    mApp.onInitAppObjects(isFullInit, AppContextHolder.getAppResources().mBrokerID);
                }
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("onInitAppObject exception={}", e);
                success = false;
            }
            return success;
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);

            handleInitResult(success);
        }


        /**
         * On success it advances. On failure it deletes the cached files that the init may have
         * used, then opens the failure command, which ends the chain.
         */
        protected void handleInitResult(Boolean success) {
            if (success) {
                mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_initappobject_done));
                advanceAction(null);
            } else {
                // The XQ store is cleared on every failure. The broker store is cleared when the
                // broker is not the default, and otherwise the task's own store is cleared unless
                // its id is XQ or MDJ.
                AppContextHolder.getFileStore(TradeSystem.XQ.getSID()).deleteAllFiles();

                if (!AppContextHolder.getAppResources().isDefaultBroker()) {
                    AppContextHolder.getFileStore(AppContextHolder.getAppResources().mBrokerID).deleteAllFiles();
                } else if (!TradeSystem.isXqOrMdj(m_tsID)) {
                    AppContextHolder.getFileStore(m_tsID).deleteAllFiles();
                }
                openPage(mContext.getString(R.string.ids_startup_initappobject_fail));
            }
        }

    }


    /**
     * Drops the spot connections still waiting to connect.
     */
    protected void disconnectSpot() {
        // Iterates over a copy, so the loop is unaffected if mListTSID changes while the services
        // disconnect.
        for (String tsid : new ArrayList<>(mListTSID)) {
            TradeServiceHost.disconnectService(tsid);
        }
    }

    /**
     * Partial initialisation, used after login by steps 24 and 25.
     */
    protected void startPartialInitTask(final String tsid) {
        new InitAppTask(tsid).execute(false);
    }


    /**
     * Step 27. Puts the app through its background handling, then continues.
     */
    protected void clearAppSession() {
        mApp.onAppBackground();
        advanceAction(null);
    }

    /**
     * Final step 32. Stops listening for spot status, hides the progress UI, drops the push
     * message and switches to the main page. It does not advance, so the chain ends here.
     */
    protected void stopTradeListening() {

        TradeServiceHost.removeStatusCallback(this);

        setDownloadProgressVisible(false);
        setProgressLabelVisible(false);
        mXPNSMessage = null;

        notifyMainPage();
    }

    /**
     * Step 2. The server chooser is offered only in debug mode. Otherwise the step passes through.
     */
    protected void checkServerChooser() {
        if (!AppContextHolder.getAppResources().isDebug()) {
            advanceAction(null);
        } else {
            showServerChooser();
        }
    }


    /**
     * Adds one radio button per spot server. Ids count up from INDEX_START and each button is
     * tagged with its BrokerServer.
     */
    private void addBrokerServers(LayoutInflater inflater, RadioGroup group, BrokerServer[] brokers) {
        if (brokers == null || brokers.length == 0) return;

        int itemId = ServerConfigManager.INDEX_START;
        for(BrokerServer broker : brokers) {
            final RadioButton rb = (RadioButton) inflater.inflate(R.layout.layout_server_chooser_radio_button, null);
            group.addView(rb);
            rb.setId(itemId++);
            rb.setTag(broker);
            rb.setText(broker.name);
        }
    }

    /**
     * Converts the type name with Enum.valueOf, which throws IllegalArgumentException for a name
     * that is not a ServerType.
     */
    private void addServerGroup(LayoutInflater inflater, RadioGroup group, String strType) {
        addServerButtons(inflater, group, Enum.valueOf(ServerType.class, strType));
    }

    /**
     * Adds one button per server of the type, with id equal to the type's base id plus the index.
     * Nothing is added when either list is empty or when the server and name arrays differ in
     * length.
     */
    private void addServerButtons(LayoutInflater inflater, RadioGroup group, ServerType servType) {
        // add buttons
        String[] serverArray;
        String[] serverNames;

        serverArray = ServerRegistry.getServerList(servType);
        if (serverArray == null || serverArray.length == 0) return;

        serverNames = ServerRegistry.getServerNames(servType);
        if (serverNames == null || serverNames.length == 0) return;
        if (serverNames.length != serverArray.length) return;

        for(int i = 0; i < serverArray.length; i++) {
            final RadioButton rb = (RadioButton)inflater.inflate(R.layout.layout_server_chooser_radio_button, null);
            group.addView(rb);
            rb.setId(servType.getBaseId() + i);
            rb.setTag(serverArray[i]);
            rb.setText(serverNames[i]);
        }
    }

    /**
     * Uses the configured chooser's server types. If none is configured, it falls back to the DEV
     * chooser in debuggable builds and the RTM chooser otherwise. If that lookup also fails, the
     * DEV, UAT and RTM groups are added directly.
     */
    private void addServerChoices(LayoutInflater inflater, RadioGroup group) {

        ServerConfigManager.AppServerChooser servers = ServerConfigManager.getCurrentAppServerChooser();
        if (servers == null) {
            if (AppDebug.isDebuggable()) {
                servers = ServerConfigManager.findServerChooser(ServerType.DEV);
            } else {
                servers = ServerConfigManager.findServerChooser(ServerType.RTM);
            }
        }

        if (servers != null) {
            for(String serverType : servers.mServerList) {
                addServerGroup(inflater, group, serverType);
            }
        } else {
            addServerButtons(inflater, group, ServerType.DEV);
            addServerButtons(inflater, group, ServerType.UAT);
            addServerButtons(inflater, group, ServerType.RTM);
        }


    }

    /**
     * Shows a debug dialog to pick the quote server and spot server. Both buttons close it and
     * advance. If the chooser config cannot load, the step is skipped.
     */
    private void showServerChooser() {

        if (!ServerConfigManager.init(mContext)) {
            logger.error("chooseQuoteTradeServer cannot load config");
            advanceAction(null);
            return;
        }

        LayoutInflater inflater = (LayoutInflater)getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View viewServerChooser = inflater.inflate(R.layout.layout_server_chooser_2, null);

        final AlertDialog dlg = new AlertDialog.Builder(getActivity()).create();

        RadioGroup quoteGroup = (RadioGroup) viewServerChooser.findViewById(R.id.quoteGroup);
        RadioGroup tradeGroup = (RadioGroup) viewServerChooser.findViewById(R.id.tradeGroup);
        View tradeGroupContainer = viewServerChooser.findViewById(R.id.tradeGroupContainer);
        dlg.setView(viewServerChooser);

        // restore the serverType as default value
        if (AppDebug.isDebuggable()) {
            ServerConfigManager.setServerType(ServerType.DEV);
        } else {
            ServerConfigManager.setServerType(ServerType.RTM);
        }


        addServerChoices(inflater, quoteGroup);


        //
        //  for trade group
        //

        BrokerServer[] brokers = ServerConfigManager.getCurrentSpotServers();

        if (brokers == null || brokers.length == 0) {
            tradeGroupContainer.setVisibility(View.GONE);
        } else {
            addBrokerServers(inflater, tradeGroup, brokers);
        }

        // The checked radio id is stored as the index, and the OK handler maps it back to a type
        // and position.
        quoteGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ServerConfigManager.mQuoteServerIndex = checkedId;
            }
        });

        tradeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                ServerConfigManager.mTradeServerIndex = checkedId;
            }
        });

        viewServerChooser.findViewById(R.id.okBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                dlg.dismiss();

                String[] serverList = null;
                int nInnerChoice;
                ServerType choice = ServerType.None;

                // The checks run from SIT down to DEV, so they rely on base ids ordered SIT > RTM
                // > UAT > DEV. For example, with an RTM base of 200 a checked id of 202 selects
                // the third RTM server.
                if (ServerConfigManager.mQuoteServerIndex >= ServerType.SIT.getBaseId()) {
                    serverList = ServerRegistry.getServerList(ServerType.SIT);
                    nInnerChoice = ServerConfigManager.mQuoteServerIndex - ServerType.SIT.getBaseId();
                    choice = ServerType.SIT;
                } else if (ServerConfigManager.mQuoteServerIndex >= ServerType.RTM.getBaseId()) {
                    serverList = ServerRegistry.getServerList(ServerType.RTM);
                    nInnerChoice= ServerConfigManager.mQuoteServerIndex - ServerType.RTM.getBaseId();
                    choice = ServerType.RTM;
                } else if (ServerConfigManager.mQuoteServerIndex >= ServerType.UAT.getBaseId()) {
                    serverList = ServerRegistry.getServerList(ServerType.UAT);
                    nInnerChoice = ServerConfigManager.mQuoteServerIndex - ServerType.UAT.getBaseId();
                    choice = ServerType.UAT;
                } else {
                    serverList= ServerRegistry.getServerList(ServerType.DEV);
                    nInnerChoice = ServerConfigManager.mQuoteServerIndex - ServerType.DEV.getBaseId();
                    choice = ServerType.DEV;
                }
                if (serverList != null) {
                    // Narrows the chosen type's server list to the single picked entry.
                    ServerRegistry.setServerList(choice, new String[]{serverList[nInnerChoice]});
                }


                advanceAction(null);
            }

        });

        // Cancel clears both choices to INDEX_NONE and continues with the defaults.
        viewServerChooser.findViewById(R.id.cancelBtn).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ServerConfigManager.mQuoteServerIndex = ServerConfigManager.INDEX_NONE;
                ServerConfigManager.mTradeServerIndex = ServerConfigManager.INDEX_NONE;
                dlg.dismiss();
                advanceAction(null);
            }
        });

        // Pre-selects the first DEV server in debuggable builds and the first RTM server
        // otherwise.
        if (AppDebug.isDebuggable()) {
            quoteGroup.check(ServerType.DEV.getBaseId());
        } else {
            quoteGroup.check(ServerType.RTM.getBaseId());
        }

        tradeGroup.check(ServerConfigManager.getDefaultSpotServerIndex());

        dlg.setCancelable(false);
        // When the page is not resumed, the dialog waits for onResume.
        if (isResumed()) {
            dlg.show();
        } else {
            mShowDialogOnResume.enqueue(dlg);
        }


    }

    /**
     * Reposts the current step after 500 ms until eight retries have been used, then asks the
     * user. Counts 0 to 7 retry, so the ninth failure in a row shows the dialog.
     */
    protected void retryAfterError(String msg) {
        if (mRetryCount < mMaxRetryCount) {
            ++mRetryCount;
            scheduleRetry();
        } else {
            showRetryDialog(msg);
        }
    }


    /**
     * Retry dialog. OK resets the retry count and reposts the current step. Exit opens a null
     * command instead.
     */
    protected void showRetryDialog(final String errorMsg) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                MessageBox.MessageBoxFactory.create(mContext, true)
                        .setTitle(mContext.getString(R.string.app_name))
                        .setType(MessageType.MB_OKCANCEL)
                        .setMessage(errorMsg)
                        .setButtonText(ButtonType.OK, R.string.ids_startup_mbox_retry)
                        .setButtonText(ButtonType.CANCEL, R.string.ids_startup_mbox_exit)
                        .buildAndShow()
                        .setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(DialogResult result, Object userData) {
                                if (result == DialogResult.IDOK) {
                                    mRetryCount = 0;
                                    scheduleRetry();
                                } else {
                                    openPage(null);
                                }
                            }
                        })
                ;
            }
        });
    }


    /**
     * Step 4. Asks the name server for the service point list, stores the server time and builds
     * the web server table, then advances on the main thread. Errors reset the server and go
     * through the retry path.
     */
    protected void loadServicePoint() {
        String server = ServerRegistry.getCurrentServer();

        mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_getserver, server));
        setProgressCursorVisible(true);
        setProgressLabelVisible(true);

        WebServiceHelper.getNameServerModel().getService(mApp.getAppBuildInfo().getAppID(),
                new RequestCallback<String>() {

                    @Override
                    public void onSuccess(Response<String> response) {
                        // Parsing runs inside the callback, and only the UI update and the advance
                        // are posted to the main thread.
                        try {
                            InputStream stream = response.getStream();
                            ElemServicePoint splashServer = DjHelper.readXml(ElemServicePoint.class, stream);
                            BaseApp.getInstance().getUserService().setServerTime(splashServer.getServerTime());

                            ServerManager.buildWebServers(splashServer.Services.itmes);
                            stream.close();
                        } catch (Exception e) {
                            e.printStackTrace();
                            reportServiceError(new ErrorInfo(ErrorDomain.AppDoamin,"", e.getMessage()));
                            return;
                        }
                        // The progress update and the advance run on the main thread. A failure
                        // there is reported like a request error.
                        MainThread.post(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    setProgressCursorVisible(false);
                                    mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_getserver_done));
                                    advanceAction(null);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                    reportServiceError(new ErrorInfo(ErrorDomain.AppDoamin, "", e.getMessage()));
                                }
                            }
                        });
                    }


                    @Override
                    public void onError(final ServiceException error) {
                        MainThread.post(new Runnable() {

                            @Override
                            public void run() {
                                reportServiceError(DjHelper.toErrorResult(error));
                            }
                        });
                    }

                    // Resets the current server and releases the name server model before the
                    // retry, so the repost makes a fresh request. The message ends with "B_" and
                    // the name of the failed server.
                    void reportServiceError(ErrorInfo error) {
                        String serverName = ServerRegistry.getCurrentServer();
                        ServerRegistry.resetServer();
                        WebServiceHelper.releaseNameServerModel();
                        logger.error("SpotSvcSiteMap.onQueryError. errCode={} errMsg={}", error.mErrCode, error.mErrMsg);

                        // show reconnect dialog
                        String msg = mContext.getString(R.string.ids_startup_mbox_getservererror);
                        msg += "\nB_" + serverName;
                        retryAfterError(msg);
                    }

                });
    }


    /**
     * Loads the broker config from the stream, rebuilds the trade defaults and quantity rules,
     * publishes the supported trade ids, filters the brokers and applies the network timeout, then
     * advances.
     */
    protected void applyBrokerConfig(InputStream is) {
        BaseApp.getInstance().getTradeService().mBrokerConfig = BrokerConfig.load(is);

        // 建立預設交易設定
        TradeDefaults.setBrokerConfig(TradeDataManager.getInstance().getTradeCache());
        DefaultTradeSettings.setBrokerConfig(TradeDataManager.getInstance().getTradeCache());
        QtyRuleCenter.init();

        //更新支援的TSID資訊
        BrokerConfiguration brokerConfig = TradeDataManager.getInstance().getTradeCache();
        BaseApp.getInstance().getAppBuildInfo().setListTSID(brokerConfig.getBrokerIds());

        // 剔除不支援的BrokerID
        keepSupportedBrokers(brokerConfig);

        mApp.adjustBrokerSupport();

        // The config timeout is in seconds: 30 becomes 30000 ms for both the network and handshake
        // timeouts. A value of 0 or less keeps the current timeouts.
        if (brokerConfig.rtTimeout > 0) {
            NetworkConfig.TimeoutNetwork = brokerConfig.rtTimeout * 1000;
            NetworkConfig.TimeoutHandshaking = NetworkConfig.TimeoutNetwork;
        }

        advanceAction(null);
    }

    /**
     * Rebuilds the broker list in place. Brokers whose page is not supported are dropped.
     * System-trade brokers are kept first, in their original order. Every other broker is kept
     * only when an RSA key asset exists for its id, and these are appended in the config's sort
     * order.
     */
    private void keepSupportedBrokers(BrokerConfiguration brokerConfig) {
        if (brokerConfig == null
                || brokerConfig.brokers == null
                || brokerConfig.brokers.brokers == null) {
            return;
        }

        ArrayList<Broker> arrayBroker = brokerConfig.brokers.brokers;
        Map<String, Broker> supportBroker = new HashMap<>();
        ArrayList<Broker> newArray = new ArrayList<>();
        for (Broker broker : arrayBroker) {
            //使用證券代號過濾不需要支援的TSID
            if (!BaseApp.getInstance().isPageSupported(broker.tsid)) continue;

            //判斷是否屬於複委託
            if (TradeSystem.isSystemTrade(broker.tsid)) {
                newArray.add(broker);
                continue;
            }
            //判斷是否有私鑰
            try {
                // Opening the asset only checks that it exists. An IOException leaves the broker
                // out.
                InputStream in = mContext.getAssets().open("config/RSA/private_key.der." + broker.tsid);
                in.close();
                supportBroker.put(broker.tsid, broker);    //沒有exception再加入
            } catch (IOException e) {
            }

        }
        // Supported non-system brokers missing from the sort array are not added back.
        String stockTsid[] = brokerConfig.getBrokerSortArray();
        for (String tsid : stockTsid) {
            Broker broker = supportBroker.get(tsid);
            if (broker != null) {
                newArray.add(broker);
            }
        }
        brokerConfig.brokers.brokers = newArray;
    }

    /**
     * Step 5. Uses the locally stored broker config when it can be opened, and otherwise downloads
     * it. A download failure goes through the retry path.
     */
    protected void loadBrokerConfig() {

        mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_brokerfile));
        InputStream is = BaseApp.getInstance().getDataStorage().openStream(
                BaseApp.getInstance().getAppBuildInfo().getBrokerConfigKey());

        if (is != null) {
            applyBrokerConfig(is);
            return;
        }

        WebServiceHelper.getGetFileModel(ServerRegistry.useRemoteUpdate())
                .getFileWithLastModified("", mApp.getAppBuildInfo().getAppID(),
                        BaseApp.getInstance().getAppBuildInfo().getBrokerConfigKey(),
                        new RequestCallback<String>() {
                            @Override
                            public void onSuccess(Response<String> response) {
                                applyBrokerConfig(response.getStream());
                            }

                            @Override
                            public void onError(ServiceException error) {
                                logger.error("{}", error);
                                reportBrokerError(DjHelper.toErrorResult(error));
                            }

                            void reportBrokerError(ErrorInfo error) {

                                logger.error("onAction_fetchBrokerConfig errCode={} errMsg={}", error.mErrCode, error.mErrMsg);
                                retryAfterError(mContext.getString(R.string.ids_startup_mbox_syncfileerror));
                            }
                        });
    }

    /**
     * Step 8. Reads the app config from the data set named by the user's key. A missing key or a
     * read error triggers a retry.
     */
    protected void loadAppConfig() {
        mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_appcfgfile));
        String AppConfigKey = BaseApp.getInstance().getUserDataSetKey();
        if (DjHelper.isNullOrEmpty(AppConfigKey)) {
            retryAfterError(mContext.getString(R.string.ids_startup_mbox_syncfileerror));
            return;
        }

        try {
            DJAppConfig appConfig = DjHelper.readXml(DJAppConfig.class,
                    BaseApp.getInstance().getDataStorage().openStream(AppConfigKey));
            BaseApp.getInstance().setAppConfig(appConfig);
            advanceAction(null);
        } catch (Exception e) {
            logger.error("{}", e);
            retryAfterError(mContext.getString(R.string.ids_startup_mbox_syncfileerror));
        }
    }


    /**
     * Step 9. Reads the web URL config from the stream keyed by the build tag. Failures are
     * retried.
     */
    protected void loadWebUrlConfig() {
        try {
            DJWebURLConfig webURLConfig = DjHelper.readXml(DJWebURLConfig.class,
                    BaseApp.getInstance().getDataStorage().openStream(BaseApp.getInstance().getBuildTag()));
            BaseApp.getInstance().setWebURLConfig(webURLConfig);
            advanceAction(null);
        } catch (Exception e) {
            logger.error("{}", e);
            retryAfterError(mContext.getString(R.string.ids_startup_mbox_syncfileerror));
        }
    }

    /**
     * Step 10. Reads the symbol web data from the stream keyed by the build subtype. Failures are
     * retried.
     */
    protected void loadSymbolConfig() {
        mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_symbolwdfile));

        try {
            DJSymbolWebData symbolWebData = DjHelper.readXml(DJSymbolWebData.class,
                    BaseApp.getInstance().getDataStorage().openStream(BaseApp.getInstance().getBuildSubtype()));
            BaseApp.getInstance().setSymbolWebData(symbolWebData);
            advanceAction(null);
        } catch (Exception e) {
            logger.error("{}", e);
            retryAfterError(mContext.getString(R.string.ids_startup_mbox_syncfileerror));
        }

    }

    /**
     * Steps 6 and 33. Fetches the DataX and TempUpdate bundles, from local data or remotely
     * depending on the flag. Success merges the new file map, clears cached web icons and
     * advances. Failure shows a sync error whose retry reposts the step.
     */
    protected void downloadSysBundles(final boolean isRemote) {
        mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_sysfile));

        List<BundleType> bundleType = new ArrayList<>();
        bundleType.addAll(Arrays.asList(BundleType.DataX, BundleType.TempUpdate));

        setDownloadProgressVisible(true);
        final BundleManager bundleRunner = BaseApp
                .getInstance()
                .getBundleManager()
                .createBundleList(bundleType, isRemote);


        bundleRunner.start(new BundleCallback() {
            @Override
            public void onFileChecked(String bundleID, boolean isSuccess,
                                      int handleBundleCount, int totalCount) {
                logger.debug("bundleID({}) isSuccess({}) handleBundleCount({}) totalCount({})",
                        bundleID, isSuccess, handleBundleCount, totalCount);
            }

            @Override
            public void onFileUpdated(String fileID, String bundleID,
                                      int downloadCount, int totalCount, int handledBundleCount, int totalBundleCount) {
                logger.debug("fileID({}) bundleID({}) downloadCount({}) totalCount({}) handledBundleCount({}) totalBundleCount({})",
                        fileID, bundleID, downloadCount, totalCount, handledBundleCount, totalBundleCount);

                // Progress may arrive off the main thread, so the update is posted.
                MainThread.post(new ProgressUpdater(R.string.ids_startup_progress_sysfile, totalCount, downloadCount));
            }

            @Override
            public void onResult(final boolean bSuccess, final String strErr) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if(bSuccess) {
                            // The file map of this run is merged into the app's bundle manager, so
                            // later lookups see the updated files.
                            BaseApp.getInstance().getBundleManager().addFileMap(bundleRunner.getFileMap());
                            BaseApp.getInstance().getBundleManager().clearWebIcons();
                            setDownloadProgressVisible(false);
                            advanceAction(null);
                        } else {
                            // handle user error
                            showSyncError(TradeSystem.XQ.getSID(), strErr);
                        }
                    }
                });
            }
        });

    }

    /**
     * Step 29. Loads the symbol directory and moves on through onSpotStatusDone with the XQ id,
     * which advances with null whether the load succeeded or failed.
     */
    protected void startSymbolService() {
        mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_connectqoute));

        BaseApp.getInstance().loadSymbolDirectory(new EventCallback() {
            @Override
            public void onResult(Object data) {
                onSpotStatusDone(TradeSystem.XQ.getSID());
            }

            @Override
            public void onError(ErrorInfo err) {
                logger.error("onAction_StartSymbolService errCode={} errMsg={}", err.mErrCode, err.mErrMsg);
                // treat as success
                onSpotStatusDone(TradeSystem.XQ.getSID());
            }
        });
    }

    /**
     * Steps 7 and 34. Same flow as the system bundles but for DataSetX and GroupX, and without
     * clearing web icons.
     */
    protected void downloadUserBundles(final boolean isRemote) {
        mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_userfile));

        final BundleManager bundleRunner = BaseApp.getInstance().getBundleManager()
                .createBundleList(Arrays.asList(BundleType.DataSetX, BundleType.GroupX), isRemote);

        setDownloadProgressVisible(true);
        bundleRunner.start(new BundleCallback() {
            @Override
            public void onFileChecked(String bundleID, boolean isSuccess,
                                      int handleBundleCount, int totalCount) {
                logger.debug("bundleID({}) isSuccess({}) handleBundleCount({}) totalCount({})",
                        bundleID, isSuccess, handleBundleCount, totalCount);
            }

            @Override
            public void onFileUpdated(String fileID, String bundleID,
                                      int downloadCount, int totalCount, int handledBundleCount, int totalBundleCount) {
                logger.debug("fileID({}) bundleID({}) downloadCount({}) totalCount({}) handledBundleCount({}) totalBundleCount({})",
                        fileID, bundleID, downloadCount, totalCount, handledBundleCount, totalBundleCount);
                MainThread.post(new ProgressUpdater(R.string.ids_startup_progress_userfile, totalCount, downloadCount));
            }

            @Override
            public void onResult(final boolean bSuccess, final String strErr) {
                MainThread.post(new Runnable() {
                    @Override
                    public void run() {
                        if(bSuccess) {
                            BaseApp.getInstance().getBundleManager().addFileMap(bundleRunner.getFileMap());
                            setDownloadProgressVisible(false);
                            advanceAction(null);
                        } else {
                            // handle user error
                            showSyncError(TradeSystem.XQ.getSID(), strErr);
                        }
                    }
                });
            }
        });
    }

    /**
     * Prefixes the sync error text to the detail and shows the retry or exit dialog.
     */
    protected void showSyncError(String tsid, String errMsg) {
        String msg = mContext.getString(R.string.ids_startup_mbox_syncfileerror) + "\n" + errMsg;
        showErrorDialog(tsid, msg);
    }

    /**
     * The tsid travels as the dialog's user data. OK reposts the current step with it as the
     * argument, and exit opens a null command.
     */
    protected void showErrorDialog(final String tsid, final String errMsg) {
        MainThread.post(new Runnable() {
            @Override
            public void run() {
                MessageBox.MessageBoxFactory.create(mContext, true)
                        .setTitle(mContext.getString(R.string.app_name))
                        .setUserData(tsid)
                        .setType(MessageType.MB_OKCANCEL)
                        .setMessage(errMsg)
                        .setButtonText(ButtonType.OK, R.string.ids_startup_mbox_retry)
                        .setButtonText(ButtonType.CANCEL, R.string.ids_startup_mbox_exit)
                        .buildAndShow()
                        .setResultCallback(new ResultCallback() {
                            @Override
                            public void onResult(DialogResult result, Object userData) {
                                String tsid = (String)userData;
                                if (result == DialogResult.IDOK) {
                                    postAction(mAction, tsid);
                                } else {
                                    openPage(null);
                                }

                            }
                        })
                ;
            }
        });
    }

    /**
     * Step 3. After a 100 ms delay it redraws the page and continues if a network is available.
     * Otherwise it asks the user.
     */
    protected void checkNetwork(final Object param) {
        MainThread.postDelayed(new Runnable() {
            @Override
            public void run() {

                mViewDock.invalidate();

                if (NetworkMonitor.isNetworkAvailable(mContext)) {
                    advanceAction(null);
                    return;
                }
                showNoNetworkDialog();
            }
        }, 100L);
    }

    /**
     * The OK button opens the system settings. Both buttons then repost the network check after
     * 500 ms, so the dialog returns until a network appears.
     */
    protected void showNoNetworkDialog() {

        MessageBox.MessageBoxFactory.create(mContext, true)
                .setTitle(mContext.getString(R.string.app_name))
                .setType(MessageType.MB_OKCANCEL)
                .setMessage(mContext.getString(R.string.string_GEN_NoActiveNetwork))
                .setButtonText(ButtonType.OK, R.string.string_UIT_Setting)
                .setButtonText(ButtonType.CANCEL, R.string.ids_startup_mbox_retry)
                .buildAndShow()
                .setResultCallback(new ResultCallback() {
                    @Override
                    public void onResult(DialogResult result, Object userData) {
                        if (result == DialogResult.IDOK) {
                            mIPageContainerHost.onCommand(new UrlCommand(CommandId.ANDROID_SYSTEM_SETTING));
                        }
                        scheduleRetry();
                    }
                });
    }


    /**
     * Step 18. Registers the broker service map. With the default broker it advances at once,
     * passing the broker id. Otherwise it reconnects the broker and waits for onStatusChange to
     * advance once the broker reports connected.
     */
    protected void startTradeService() {

        mSpotRetryCount = 0;
        SpotSvcSiteManager socketFactory = null;
        try {
            ServiceConfigParser parser = new ServiceConfigParser();
            socketFactory = parser.loadBrokerServices();
            TradeServiceHost.addSpotListener(socketFactory);
        } catch (Exception e) {
            e.printStackTrace();
            logger.error("{}", e);
            // A failed map load stops the step for a non-default broker. With the default broker
            // the failure is logged and the step still advances.
            if (!AppContextHolder.getAppResources().isDefaultBroker()) {
                retryAfterError(mContext.getString(R.string.ids_startup_mbox_getservererror));
                return;
            }
        }

        if (AppContextHolder.getAppResources().isDefaultBroker()) {
            advanceAction(AppContextHolder.getAppResources().mBrokerID);
        } else {

            // The broker id must be listed before the status callback is added, so its connected
            // event is counted.
            mListTSID.add(AppContextHolder.getAppResources().mBrokerID);
            TradeServiceHost.addStatusCallback(this);
            try {
                TradeServiceHost.disconnectService(AppContextHolder.getAppResources().mBrokerID);
            } catch (Exception e) {
                e.printStackTrace();
                logger.error("onAction_StartTradeService, error.msg={}", e.getMessage());
            }
            // The label shows the address of the first endpoint of the first service location for
            // the broker.
            ConnectionInfo connectionInfo = socketFactory.findSite(AppContextHolder.getAppResources().mBrokerID)
                    .getListSvcLocation().get(0).getEndPoint(0);
            mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_connectspot, connectionInfo.getAddress()));
        }

    }


    /**
     * Step 21. Builds and attaches the login controller, hides the progress UI and swaps the logo
     * for the form. On the first login of a run or after an auto logout, trade mode may show an
     * announcement first. The login then waits for LoginCallback events.
     */
    protected void showLogin() {
        // A login view that is already attached and not yet used is paused and kept, instead of
        // being rebuilt.
        if (mLoginHolder.getChildCount() > 0 && !mIsLogin) {
            if (mLoginController != null) {
                mLoginController.onPause();
            }
            return;
        }

        String controllerJsonStr = AppContextHolder.getAppResources().isTradeMode() ? "layout_login_xt" : "layout_login_xq";

        if (DjHelper.isNullOrEmpty(controllerJsonStr)) {
            openPage(mContext.getString(R.string.app_fail_nulllogincontroller));
            return;
        }

        // A null controller opens the failure command and stops the chain.
        mLoginController = mApp.createLoginController();
        if (mLoginController == null) {
            openPage(mContext.getString(R.string.app_fail_initlogincontroller));
            return;
        }

        mLoginController.init(mContext, this);

        boolean showAnnounce = false;

        setProgressLabelVisible(false);
        setDownloadProgressVisible(false);
        setScreenOn(false);
        mLoginController.attachView(mLoginHolder);
        mLoginController.setLoginCallback(this);

        mLoginHolder.setVisibility(View.VISIBLE);
        mSplashLogoImageView.setVisibility(View.INVISIBLE);

        // When an announcement is shown, the view preparation waits for onDismissed.
        if (mIsFirstLoginPerExec || mIsAutoLogout) {
            if (AppContextHolder.getAppResources().isTradeMode()) {
                if (mAnnounceController == null) {
                    mAnnounceController = BaseApp.getInstance().createController(mContext, AppContextHolder.getAppResources().getAppID());
                    mAnnounceController.setPageHost((PageWindowListener)this);
                }
                showAnnounce = showAnnounce();
                if (!showAnnounce) {
                    prepareLoginView();
                    showLoginInput();
                }
            } else {
                prepareLoginView();
                showLoginInput();
            }
        } else {
            prepareLoginView();
        }


        // The true flag marks delivery during login setup. handlePendingMessage passes false for
        // later messages.
        mLoginController.handleGcmMessage(mXPNSMessage, true);

        // Release is held back while auto login is on, while an announcement is up, or while the
        // logout box is showing. The last two release the controller from their own dismiss
        // handlers.
        if (!mIsAutoLogin && !showAnnounce
                && (mLogoutReasonBox == null || !mLogoutReasonBox.getDialog().isShowing())) {
            mLoginController.release();
        }

    }


    /**
     * Passes the flag to ActivityHelper.setScreenShotDisabled for the host activity: showLogin
     * passes false, and onLoginDone passes true.
     */
    private void setScreenOn(boolean isOn) {
        ActivityHelper.setScreenShotDisabled(this.getActivity(), isOn);
    }

    /**
     * Registers this page for the dismiss callback and returns whether the announcement was shown
     * because it changed.
     */
    protected boolean showAnnounce() {
        mAnnounceController.setAnnounceViewListener((AnnounceViewListener) this);
        return mAnnounceController.showIfChanged(1, null);
    }

    /**
     * Clears the login form when a controller exists.
     */
    private void prepareLoginView() {
        if (mLoginController != null) {
            mLoginController.clear();
        }
    }

    /**
     * Calls setInputEnabled(false) on the controller when one exists.
     */
    private void showLoginInput() {
        if (mLoginController != null) {
            mLoginController.setInputEnabled(false);
        }
    }

    /**
     * A null id means XQ. Unlike prepareTsid this is not limited to the default trade files.
     */
    protected void syncTradeFilesFor(String tsid) {
        if (tsid == null) tsid = TradeSystem.XQ.getSID();
        syncTradeFiles(false, tsid);
    }


    //
    // parse "1.21.43" -> 43
    //
    protected long parseVersionCode(String vlist) {
        // Null or empty input gives -1, as does a last segment that is not a number, so "1.21.x"
        // gives -1. Earlier segments are parsed but never compared, so "2.0.1" gives 1.
        if (DjHelper.isNullOrEmpty(vlist)) return -1;
        String[] strNums = TextUtils.split(vlist, "\\.");

        Long[] nums = new Long[strNums.length];
        for(int i = 0; i < nums.length; i++) {
            try {
                nums[i] = Long.parseLong(strNums[i]);
            } catch (NumberFormatException e) {
                nums[i] = (long) -1;
            }
        }
        return (strNums.length > 0) ? nums[strNums.length - 1] : -1;
    }

    /**
     * Step 15. Reads the version document. On an old OS it warns and moves on. Without a download
     * link it advances. Otherwise it compares the last version segments and offers an upgrade,
     * which may be forced. Errors are retried.
     */
    public void checkAppVersion() {
        AppDebug.isDebuggable();

        mProgressLabel.setText(mContext.getString(R.string.ids_startup_check_upgrade));
        BaseApp.getInstance()
                .getBundleManager()
                .saveData("VERSION", new EventCallback() {

                    @Override
                    public void onResult(Object data) {
                        try {
                            mVerInfo = DjHelper.readXml(DJVersion.class, (InputStream) data);
                            // A minimum OS level above the device's SDK level goes to the warning
                            // path, which advances when it is done.
                            if (mVerInfo.mMinOSVersion != null
                                    && Build.VERSION.SDK_INT < mVerInfo.mMinOSVersion) {
                                showOldOsWarning(mVerInfo);
                                return;
                            }

                            if (DjHelper.isNullOrEmpty(mVerInfo.mLink)) {
                                advanceAction(null);
                                return;
                            }

                            AppConfig appBuild = mApp.getAppBuildInfo();
                            // For an app at "1.21.43" and a server at "1.22.45", 43 < 45, so the
                            // upgrade prompt appears.
                            long serverVerCODE = parseVersionCode(mVerInfo.mLastVer);
                            long currentVerCODE = parseVersionCode(appBuild.mAppVer);

                            final boolean serverForceUpgrade;
                            // A force version wins over the flag: with "1.22.44", 44 > 43, so
                            // declining the upgrade exits. Without a force version, only
                            // mForceUpgrade == 1 forces it.
                            if (!DjHelper.isNullOrEmpty(mVerInfo.mForceUpgradeVersion)) {
                                long upgradeVerCODE = parseVersionCode(mVerInfo.mForceUpgradeVersion);
                                serverForceUpgrade = (upgradeVerCODE > currentVerCODE);

                            } else {
                                serverForceUpgrade = (mVerInfo.mForceUpgrade == 1);
                            }

                            if (currentVerCODE < serverVerCODE) {
                                String msg = String.format(mContext.getString(R.string.ids_version_compare), appBuild.mAppVer, mVerInfo.mLastVer);
                                msg += mVerInfo.mModDesc;
                                final boolean isForceUpgrade = serverForceUpgrade;
                                MessageBox.MessageBoxFactory.create(mContext, true)
                                        .setTitle(mContext.getString(R.string.app_name))
                                        .setUserData(mVerInfo)
                                        .setType(MessageType.MB_OKCANCEL)
                                        .setButtonText(ButtonType.OK, R.string.messageBoxConfirm)
                                        .setButtonText(ButtonType.CANCEL, R.string.messageBoxCancel)
                                        .setMessage(msg)
                                        .buildAndShow()
                                        .setResultCallback(new ResultCallback() {
                                            @Override
                                            public void onResult(DialogResult result, Object userData) {
                                                DJVersion version = (DJVersion) userData;
                                                // Accepting dispatches the link and then opens a
                                                // null command. Declining continues unless the
                                                // upgrade is forced.
                                                if (result == DialogResult.IDOK) {
                                                    String url = version.mLink;
                                                    CommandBus.dispatchCommand(UrlParser.parseUrl(url));
                                                    openPage(null);
                                                } else{
                                                    if (isForceUpgrade) {
                                                        openPage(null);
                                                    } else {
                                                        advanceAction(null);
                                                    }
                                                }
                                            }
                                        })
                                ;
                            } else {
                                advanceAction(null);
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                            logger.debug(e.getMessage());
                            showUpgradeError(new ErrorInfo(ErrorDomain.AppDoamin, "", e.getMessage()));
                        }
                    }

                    @Override
                    public void onError(ErrorInfo error) {
                        showUpgradeError(error);
                    }

                    void showUpgradeError(ErrorInfo error) {
                        logger.error("onAction_CheckUpgrade errCode={} errMsg={}", error.mErrCode, error.mErrMsg);
                        retryAfterError(mContext.getString(R.string.ids_startup_mbox_syncfileerror));
                    }

                });
    }

    /**
     * Shows the description unless it is empty or the user opted out in settings. Either way the
     * chain advances, after the dialog is dismissed when one is shown.
     */
    private void showOldOsWarning(DJVersion version) {
        if (!DjHelper.isNullOrEmpty(version.mMinOSVersionDesc)
                && !AppContextHolder.getAppSetting().getBoolean(PreferenceKey.DONT_SHOW_VERSION_TOO_OLD)) {
            OsVersionTooOldDialog versionTooOldDialog = new OsVersionTooOldDialog(getContext());
            versionTooOldDialog
                    .setMessage(version.mMinOSVersionDesc)
                    .setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                            advanceAction(null);
                        }
                    });
            versionTooOldDialog.show();
            return;
        }
        advanceAction(null);
    }

    /**
     * Advances when no version info or no package list exists. Otherwise it prompts once for each
     * listed package.
     */
    public void checkUninstallPackages() {
        if (mVerInfo == null) {
            advanceAction(null);
            return;
        }

        if (mVerInfo.mUninstallPackage == null || mVerInfo.mUninstallPackage.size() == 0) {
            advanceAction(null);
        } else {
            promptUninstall(mVerInfo.mUninstallPackage.iterator());
        }
    }


    /**
     * The same iterator is shared across the dialog callbacks, so each answer moves on to the next
     * package, and the chain advances when none remain.
     */
    protected void promptUninstall(final Iterator<DJVersion.ElemUninstallPackage> iter) {
        if (!iter.hasNext()) {
            advanceAction(null);
            return;
        }

        try {
            String msg;

            DJVersion.ElemUninstallPackage item = iter.next();
            PackageManager pm = mContext.getPackageManager();
            // A package that is not installed throws here, and the catch skips to the next item.
            PackageInfo pinfo = pm.getPackageInfo(item.mPackage, 0);
            msg = pm.getApplicationLabel(pinfo.applicationInfo).toString() + " ";
            msg += pinfo.versionName;
            msg += "\n";

            msg += item.mDescription;


            MessageBox.MessageBoxFactory.create(mContext, true)
                    .setTitle(mContext.getString(R.string.app_name))
                    .setUserData(pinfo.packageName)
                    .setType(MessageType.MB_OKCANCEL)
                    .setButtonText(ButtonType.OK, R.string.messageBoxConfirm)
                    .setButtonText(ButtonType.CANCEL, R.string.messageBoxCancel)
                    .setMessage(msg)
                    .buildAndShow()
                    .setResultCallback(new ResultCallback(){

                        @Override
                        public void onResult(DialogResult result, Object userData) {
                            if (result == DialogResult.IDOK) {
                                Intent intent = new Intent(Intent.ACTION_UNINSTALL_PACKAGE);
                                intent.setData(Uri.parse("package:" + userData));
                                startActivity(intent);
                            }
                            promptUninstall(iter); //采用递归的方式挨个显示提示信息
                        }
                    })
            ;
        } catch (Exception e) {
            logger.debug("{}", e);
            promptUninstall(iter);
        }
    }


    /**
     * Step 26. Without a disclaimer text the step passes. Otherwise the chain moves on only when
     * the dialog closes with the user's agreement.
     */
    public void showDisclaimer() {

        UserSession userinfo = TradeAuthManager.getInstance2().getUserInfo();

        String disclaima = null;

        if (userinfo != null) {
            disclaima = userinfo.getDisClaimer();
        }

        if (disclaima == null || disclaima.isEmpty()) {
            advanceAction(null);
            return;
        }
        DialogTracker.show(DisclaimDialog.create(mContext, disclaima), new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                DisclaimDialog myDlg = (DisclaimDialog)dialog;
                // Closing the dialog without agreeing leaves the chain at this step.
                if ( myDlg.isUserAgreed() ) {
                    advanceAction(null);
                }
            }
        });
    }


    /**
     * Step 28. When warrant quotes are enabled it refreshes the warrant data, showing progress,
     * and advances when count reaches max. Otherwise it passes through.
     */
    protected void initWarrantQuote() {
        mProgressLabel.setText(mContext.getString(R.string.ids_startup_progress_userfile));
        setDownloadProgressVisible(true);

        if (AppContextHolder.getAppResources().mEnableWarrantQuote) {
            ConditionManager dl = BaseApp.getInstance().getSymbolDataService().getWarrantDownloader();
            dl.setListener(new ConditionManager.ProgressListener() {
                @Override
                public void onProgress(int count, int max) {

                    MainThread.post(new ProgressUpdater(R.string.ids_startup_progress_userfile,
                            count, max));

                    // On completion the listener detaches itself before the advance is posted.
                    if (count == max) {
                        setDownloadProgressVisible(false);
                        BaseApp.getInstance().getSymbolDataService().getWarrantDownloader()
                                .setListener((ConditionManager.ProgressListener) null);

                        MainThread.post(new Runnable(){
                            @Override
                            public void run() {
                                advanceAction(null);
                            }
                        });
                    }
                }
            });
            dl.refresh();
        } else {
            advanceAction(null);
        }

    }

    /**
     * Host callback. Clears this page as the activity's listener, then continues the chain.
     */
    @Override
    public void clearHostListener() {
        ((HostActivity)getActivity()).setHostActivityListener((HostActivity.HostActivityListener)null);
        advanceAction(null);
    }

    /**
     * Step 30 does nothing but move on.
     */
    protected void skipStep() {
        advanceAction(null);
    }


    /**
     * Step 31. Runs only for a first login without account data. Brokers that change the password
     * on the web get a browser command with the change URL and the user id. Other users get the
     * in-app change popup. Neither branch advances here.
     */
    protected void openChangePassword() {
        UserSession userinfo = TradeAuthManager.getInstance2().getUserInfo();
        if (!userinfo.IsFirstLogin_NoAccountData()){
            advanceAction(null);
            return;
        }
        String tsid = userinfo.getTSID();

        if (BrokerFilters.isChangeMimaWeb(tsid)) {
            String changePwUrl = "";
            // The first trade id uses the generic link, and other ids use their broker's own link.
            if (AppContextHolder.getAppResources().getFirstTSID().equals(userinfo.getTSID())) {
                changePwUrl = BrokerFilters.getUrl("ChangePasswordLink");
            } else {
                changePwUrl = BrokerFilters.getChangeMimaUrl(userinfo.getTSID(), "ChangePasswordLink");
            }
            UrlCommand urlCommand = new UrlCommand(CommandId.OPEN_BROWSER_LOGOUT);
            urlCommand.mUrl = changePwUrl;
            urlCommand.mUserObj = userinfo.getUserID();
            CommandBus.dispatchCommand(urlCommand);
        } else {
            LoginInfo param = new LoginInfo();
            param.mLoginType = userinfo.getLoginType();
            param.mMimaType = userinfo.getPasswordType();
            param.mBranchID = userinfo.getBranchID();
            param.mTSID = tsid;
            param.mUserID = userinfo.getUserID();
            param.mDisplayUserName = param.mUserID;

            // The login info built above fills the popup, which is shown in the change-password
            // holder.
            ChangePasswordPopupView examPopup = (ChangePasswordPopupView) BaseApp.getInstance().createPageView(this.getActivity(), param);
            mChangePWHolder.setVisibility(View.VISIBLE);
            examPopup.show(mChangePWHolder);
        }
    }

    /**
     * Step 35. Both runnables given to initInAppWhiteList advance, so the chain continues
     * whichever one runs.
     */
    protected void initInAppWebView() {
        InAppWebView.initInAppWhiteList(new Runnable() {

            @Override
            public void run() {
                advanceAction(null);
            }
        }, new Runnable() {

            @Override
            public void run() {
                advanceAction(null);
            }
        });
    }

    /**
     * Step 36. Starts loading the URL scheme config in the background. A failure to start is only
     * logged, and the chain advances either way.
     */
    protected void initUrlLauncher() {
        try {
            CustomUrlRegistry.loadConfigInBackground();
        } catch (Exception e) {
            logger.warn("init UrlLauncher fail! maybe some issues when CustomUrl visit", e);
        }

        advanceAction(null);
    }

    /**
     * Step 37. With a cached home page it refreshes in the background, uses the cache and advances
     * at once. Without one it waits for the fetch and advances on success or error alike, logging
     * the error.
     */
    protected void loadHomePage() {
        HomePageManager.getInstance().initPageInfo(TradeAuthManager.getInstance2().getUserInfo().getTSID());

        if (HomePageManager.getInstance().hasCache()) {
            HomePageManager.getInstance().fetchHomePageInfo(null);
            HomePageManager.getInstance().initByCache();

            advanceAction(null);
        } else {
            HomePageManager.getInstance().fetchHomePageInfo(new RequestCallback<String>() {
                @Override
                public void onSuccess(Response<String> response) {
                    advanceAction(null);
                    logger.debug("HomePageInfoHandler: get remote HomePageInfo of user done");
                }

                @Override
                public void onError(ServiceException e) {
                    logger.info("HomePageInfoHandler: get remote HomePageInfo of user fail, load as default; cause {}", e.getMessage());

                    advanceAction(null);
                }
            });
        }
    }

    /**
     * Returns 0 for the container id.
     */
    @Override
    protected int getContainerId() {
        return 0;
    }

    @Override
    protected String getPageTag() {
        return "StartupController";
    }

    /**
     * The first resume with no action run yet starts the sequence with mReason. Later resumes show
     * dialogs that were queued while the page was in the background.
     */
    @Override
    public void onResume() {
        super.onResume();

        logger.debug("onResume");

        if (mAction == 0 && !mActionStarted) {
            mActionStarted = true;
            restartAction(mReason);
        } else {
            mShowDialogOnResume.showQueued();
        }
    }


}
