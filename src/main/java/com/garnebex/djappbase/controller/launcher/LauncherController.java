/*
 * Builds and drives the launcher home page. It reads a language-specific launcher configuration
 * from the bundle manager, filters its data by the trading account's exchanges, asks the page
 * manager for the launcher mode config, and creates the LauncherPage that renders it. Afterwards
 * it passes visibility, back presses, login state and callbacks on to that page. It also handles
 * the page's notifications: launching menu items as installed apps, store pages or browser URLs,
 * routing command strings, and loading or saving favorites through the quote web service. Until
 * prepare() has produced a page, show, hide, getLauncherView and isConfigReady have nothing to act
 * on.
 */
package com.garnebex.djappbase.controller.launcher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebIconDatabase;

import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;
import com.garnebex.webservice.ServiceException;
import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djappbase.controller.startup.ResultCallback;
import com.garnebex.djappbase.page.CommandBus;
import com.garnebex.djappbase.page.ModePageListener;
import com.garnebex.djappbase.page.PageWindowListener;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.support.LogoutDialog;
import com.garnebex.djcore.base.callbacks.AppStateCallback;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.launcher.LauncherData;
import com.garnebex.djcore.data.launcher.LauncherSettings;
import com.garnebex.djcore.data.launcher.MenuItem2;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.mode.ModeAction;
import com.garnebex.djcore.mode.ModeConfig;
import com.garnebex.djcore.mode.ModeEvent;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.CommandId;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.UrlCommand;
import com.garnebex.djcore.util.UrlParser;
import com.garnebex.djcore.util.UrlScheme;
import com.garnebex.djcoreview.widget.messagebox.MessageBox;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.WebService.client.xqm.QuoteServiceApi;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djmodelauncher.theme.ThemeManager;

import dj.util.Charsets;

import java.io.InputStream;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Also acts as the PageWindowListener of the page it creates, because setupLauncherPage passes
 * this as the page host, so the page's window notifications come back to onModeWindowNotify.
 */
public class LauncherController implements LauncherController2, PageWindowListener {
    //Members
    protected Activity              mActivity						= null;
    /**
     * Receives every mode-window notification that onModeWindowNotify does not handle itself.
     */
    protected ModePageListener      mIPageContainerHost				= null;
    /**
     * Kept here as well as on the page, so a callback set before the page exists is still copied
     * onto it in setupLauncherPage.
     */
    protected AppStateCallback      mAppStateNotification			= null;
    protected ResultCallback mHomePageEventListener 		= null;

    //Launcher Data
    protected LauncherSettings mLauncherConfig		= null;
    /**
     * Holds the config's launcher data after the exchange filter; favorites are restored into it
     * and serialized from it.
     */
    protected LauncherData     mLauncherData		= null;
    /**
     * Stays null until the page manager delivers the mode config, and becomes null again in
     * release().
     */
    protected LauncherPage     mLauncherPage		= null;

    /**
     * Decides whether favorites are uploaded and whether a login warning is shown before a command
     * is forwarded.
     */
    protected boolean               mIsLogin							= false;

    private static final Logger logger = LoggerFactory.getLogger(LauncherController.class);

    public LauncherController(Activity activity, ModePageListener iPageContainer) {
        mActivity = activity;
        mIPageContainerHost = iPageContainer;

        // Opens the WebView icon database in a private "icons" directory only on API levels up to
        // JELLY_BEAN_MR2; newer devices skip this step.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.JELLY_BEAN_MR2) {
            WebIconDatabase.getInstance().open(activity.getDir("icons", Context.MODE_PRIVATE).getPath());
        }
    }

    @Override
    public boolean onBackPressed() {
        // A back press is consumed only when a page exists and that page reports it handled the
        // press.
        if (mLauncherPage != null)
            return mLauncherPage.onBackPressed();

        return false;
    }

    @Override
    public void show() {
        // Runs start then resume, and hide() runs the reverse (pause then stop), following the
        // usual lifecycle order.
        if (mLauncherPage != null) {
            mLauncherPage.start();
            mLauncherPage.resume();
        }
    }

    @Override
    public void hide() {
        if (mLauncherPage != null) {
            mLauncherPage.pause();
            mLauncherPage.stop();
        }
    }

    /**
     * The bundle file key is the format string filled with the app language; with the default
     * format and a language value of en, the key is LAUNCHER_DATA_en.
     */
    protected void loadLauncherConfig() {
        String configKey = String.format(getConfigKeyFormat(), BaseApp.getInstance().getAppBuildInfo().mAppLang);
        byte[] launcherConfig = BaseApp.getInstance().getBundleManager().readFile(configKey);
        // When the file is missing, mLauncherConfig and mLauncherData keep their earlier values
        // (null on first use), so prepare() does not fetch the mode.
        if (launcherConfig == null)
            return;

        // exchs stays null when there is no account info, and that null is passed to
        // applyExchFilter as is.
        String[] exchs = null;
        if (TradeAuthManager.getInstance().getAccountInfo() != null) {
            exchs = TradeAuthManager.getInstance().getAccountInfo().getExchs();
        }

        // The bytes are decoded as UTF-8 before parsing.
        mLauncherConfig = LauncherSettings.parse(new String(launcherConfig, Charsets.UTF_8));
        if (mLauncherConfig != null) {
            mLauncherData = mLauncherConfig.getLauncherData();
            if (mLauncherData != null)
                mLauncherData.applyExchFilter(exchs);
        }
    }

    /**
     * Factory that subclasses can override to supply a different page type.
     */
    protected LauncherPage createLauncherPage() {
        return new LauncherJustPageController();
    }

    /**
     * The config, host and mode data are set before create(mActivity). The stored callbacks are
     * then copied onto the new page. Any exception is logged and not rethrown.
     */
    protected void setupLauncherPage(ModeConfig modeConfig) {
        try {
            mLauncherPage = createLauncherPage();
            mLauncherPage.setLauncherConfig(mLauncherConfig);
            mLauncherPage.setPageHost(this);
            mLauncherPage.setPageData(modeConfig);
            mLauncherPage.create(mActivity);
            mLauncherPage.setAppStateNotification(mAppStateNotification);
            mLauncherPage.setHomePageEventListener(mHomePageEventListener);
        } catch (Exception e) {
            e.printStackTrace();

            logger.error("Unsupported Mode class: %s {}", e);
        }
    }

    /**
     * Loads the page registered under getLauncherKey(); the result object is expected to be a
     * ModeConfig and is handed to setupLauncherPage.
     */
    protected void fetchLauncherMode() {
        BaseApp.getInstance().getPageManager().loadPage(
                getLauncherKey(),
                new EventCallback() {
                    @Override
                    public void onResult(Object o) {
                        try {
                            setupLauncherPage((ModeConfig) o);
                        } catch (Exception e) {
                            e.printStackTrace();

                            logger.error("{}", e);
                        }
                    }
                    @Override
                    public void onError(ErrorInfo errorInfo) {

                    }
                }
        );
    }

    /**
     * The order is fixed: config first, the mode fetch only when launcher data parsed, and the
     * theme before any view is created.
     */
    @Override
    public void prepare() {
        loadLauncherConfig();

        if (mLauncherData != null) {
            fetchLauncherMode();
        }

        //Setup theme before creating view
        ThemeManager.initialize(mActivity);

        // The page exists here only if the page manager ran its callback during loadPage;
        // otherwise no view is created in this call.
        if(mLauncherPage != null) {
            if (mLauncherPage.getView() == null) {
                mLauncherPage.createView(null);
            }
        }
    }

    @Override
    public View getLauncherView() {
        if (mLauncherPage == null)
            return null;

        return mLauncherPage.getView();
    }

    /**
     * The base launcher reports false; subclasses may override.
     */
    @Override
    public boolean isCustomLauncher() {
        return false;
    }

    @Override
    public boolean isConfigReady() {
        // Ready only when both config and page exist and the config reports launcher data.
        if (mLauncherConfig == null || mLauncherPage == null)
            return false;

        return mLauncherConfig.hasLauncherData();
    }

    /**
     * Logging in triggers a favorites download from the server. Logging out only updates the flag
     * and the page.
     */
    @Override
    public void setIsLogin(boolean isLogin) {
        mIsLogin = isLogin;

        if (mLauncherPage != null)
            mLauncherPage.setIsLogin(isLogin);

        if (mIsLogin)
            fetchMyFavorite();
    }

    @Override
    public void setAppStateNotification(AppStateCallback appStateCallback) {
        mAppStateNotification = appStateCallback;

        if (mLauncherPage != null)
            mLauncherPage.setAppStateNotification(appStateCallback);
    }

    @Override
    public void setHomePageEventListener(ResultCallback homePageEventListener) {
        mHomePageEventListener = homePageEventListener;

        if (mLauncherPage != null)
            mLauncherPage.setHomePageEventListener(homePageEventListener);
    }

    @Override
    public void onCommand(UrlCommand urlCommand) {
        CommandBus.dispatchCommand(urlCommand);
    }

    /**
     * Handles three actions here: a LauncherLaunchItem carries a MenuItem2, a Command carries a
     * String, and LauncherSaveMyFavorite carries nothing used. Every other action goes to the
     * container host.
     */
    @Override
    public void onModeWindowNotify(Object sender, ModeAction mAction, List<?> mModePaneList, Object mObject) {
        switch (mAction) {
            case LauncherLaunchItem:
                launchItem((MenuItem2) mObject);
                break;
            case Command:
                handleCommand((String) mObject);
                break;
            case LauncherSaveMyFavorite:
                saveMyFavorite();
                break;

            default:
                mIPageContainerHost.onModeWindowNotify(sender, mAction, mModePaneList, mObject);
                break;
        }
    }

    /**
     * Only while logged in, the favorites are serialized with the data source's last update time
     * and uploaded.
     */
    protected void saveMyFavorite() {
        if (mIsLogin) {
            uploadFavorites(mLauncherData.serializeFavoritesAt(BaseApp.getInstance().getDataSource().getLastUpdate()));
        }
    }

    /**
     * An id containing a dot is treated as an Android package name, for example com.example.app;
     * any other id opens item.url in the browser.
     */
    protected void launchItem(MenuItem2 item) {
        if (item.id.contains(".")) {
            PackageManager pacMan = mActivity.getPackageManager();
            Intent intent = pacMan.getLaunchIntentForPackage(item.id);
            // The app is not installed, so the store page or the item URL is opened instead.
            if (intent == null) {
                //未安裝程式轉到Market或Url
                openMarketOrUrl(item.id, item.url);
                return;
            } else {
                // The app is installed and url2 is non-empty, so url2 is opened with its
                // placeholders filled instead of launching the app.
                if (item.url2 != null && !item.url2.isEmpty()) {
                    openUrlWithParams(item.url2);
                    return;
                }
            }

            Bundle bundle = new Bundle();

            // Only packages whose id contains "garnebex" get login fields. UID is added when login
            // info exists. Date and IDType are added only when password encoding returns a pair.
            // PWD is added only when that pair's first value is non-null.
            if (item.id.contains("garnebex")) {
                LoginInfo loginInfo = TradeAuthManager.getInstance().getLoginInfo();
                if (loginInfo != null) {
                    bundle.putString("UID", loginInfo.mUserID);

                    Pair2 pasRec = BaseApp.getInstance().getCredentialHelper().encodePassword(loginInfo.mUserID, loginInfo.mMima);
                    if (pasRec != null) {
                        bundle.putString("Date", (String) pasRec.second);
                        if (pasRec.first != null) {
                            bundle.putString("PWD", (String) pasRec.first);
                        }

                        bundle.putString("IDType", "XQ");
                    }
                }
            }

            // The caller package and item.url travel inside a nested bundle under
            // garnebex_init_page_bundle.
            bundle.putString("caller", mActivity.getPackageName());
            bundle.putString("djcmd", item.url);
            bundle.putString("garnebex_init_page_request_id", "xpns_request_init");

            intent.putExtra("garnebex_init_page_bundle", bundle);
            // setFlags replaces the flags that came with the launch intent, so the final flags are
            // exactly SINGLE_TOP plus NEW_TASK.
            intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mActivity.startActivity(intent);
        } else {
            openBrowser(item.url);
        }
    }

    protected void openUrlWithParams(String url) {
        url = url.replace("[AppID]", Uri.encode(AppContextHolder.getAppBuildInfo().getAppId()));

        LoginInfo loginInfo = TradeAuthManager.getInstance().getLoginInfo();
        if (loginInfo != null) {
            Pair2 pasRec = BaseApp.getInstance().getCredentialHelper().encodePassword(loginInfo.mUserID, loginInfo.mMima);
            if (pasRec != null) {
                url = url.replace("[Date]", Uri.encode((String) pasRec.second))
                        .replace("[UID]", Uri.encode(loginInfo.mUserID));

                if (pasRec.first != null) {
                    url = url.replace("[PWD]", Uri.encode((String) pasRec.first));
                }

                url = url.replace("[IDType]", "XQ");
            }
        }

        // Opens the finished URL with ACTION_VIEW in whatever app handles it.
        Uri uri = Uri.parse(url);
        mActivity.startActivity(new Intent(Intent.ACTION_VIEW, uri));
    }

    /**
     * Checks run in order: http/https opens the browser, the HELP id shows help, tel goes to the
     * command bus, LOGOUT asks for confirmation, and anything else is forwarded to the home page
     * listener.
     */
    protected void handleCommand(final String command) {
        UrlCommand urlCommand = UrlParser.parseUrl(command);

        if (urlCommand.mScheme == UrlScheme.HTTP || urlCommand.mScheme == UrlScheme.HTTPS) {
            openBrowser(urlCommand.mUrl);
        } else if (urlCommand.mCmdID == CommandId.HELP) {
            showHelp();
        } else if (urlCommand.mScheme == UrlScheme.TEL) {
            CommandBus.dispatchCommand(urlCommand);
        } else if (urlCommand.mCmdID == CommandId.LOGOUT) {
            LogoutDialog.showLogoutConfirm(mActivity);
        } else {
            if (mIsLogin) {
                mHomePageEventListener.onResult2(command);
            } else {
                // When not logged in, a null or empty loginWarning forwards the command at once.
                // Otherwise the warning is shown and the command is forwarded only when the box is
                // dismissed.
                if (mLauncherConfig.getLauncherData().loginWarning == null || mLauncherConfig.getLauncherData().loginWarning.isEmpty()) {
                    mHomePageEventListener.onResult2(command);
                } else {
                    showLoginWarning(
                            mLauncherConfig.getLauncherData().loginWarning
                            , new DialogInterface.OnDismissListener() {
                                @Override
                                public void onDismiss(DialogInterface dialog) {
                                    mHomePageEventListener.onResult2(command);
                                }
                            }
                    );
                }
            }
        }
    }

    private void showHelp() {
        CommandBus.dispatchCommandId(CommandId.HELP);
    }

    /**
     * The box is built and shown with the title and OK type, then given its message and dismiss
     * listener and shown again. The dismiss listener is what runs the pending command.
     */
    private void showLoginWarning(String text, DialogInterface.OnDismissListener listner) {
        MessageBox mMsgBox = MessageBox.MessageBoxFactory.create(mActivity, true);
        mMsgBox.setTitle(mActivity.getString(AppResources.AppResources2.app_name));
        mMsgBox.setType(MessageBox.MessageType.MB_OK);
        mMsgBox.buildAndShow();

        mMsgBox.setMessage(text);
        mMsgBox.setOnDismissListener(listner);
        mMsgBox.show();
    }

    protected void openMarketOrUrl(String appId, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.setData(Uri.parse("market://details?id=" + appId));
        if (intent.resolveActivity(mActivity.getPackageManager()) != null) {
            mActivity.startActivity(intent);
        } else {
            if (url.isEmpty()) {
                openBrowser("http://play.google.com/store/apps/details?id=" + appId);
            } else {
                openBrowser(url);
            }
        }
    }

    /**
     * Wraps the URL in an OPEN_BROWSER command and sends it through the command bus instead of
     * starting an intent directly.
     */
    protected void openBrowser(String url) {
        Map<String, Object> params = new HashMap<>();
        UrlCommand urlCommand = new UrlCommand(CommandId.OPEN_BROWSER);
        urlCommand.mUrl = url;
        CommandBus.dispatchCommand(urlCommand);
    }

    /**
     * Sends the stored lastUpdated timestamp, or an empty string when none is known, together with
     * the app id, user full id and session server.
     */
    protected void fetchMyFavorite() {
        AppConfig appConfig = AppContextHolder.getAppBuildInfo();
        SystemStatus systemStatus = BaseApp.getInstance().getDataSource();
        QuoteServiceApi quoteService = WebServiceHelper.getDataModel();
        String lastUpdatedTime = "";
        if (mLauncherData != null && mLauncherData.myFavorite != null && mLauncherData.myFavorite.lastUpdated != null)
            lastUpdatedTime = mLauncherData.myFavorite.lastUpdated;

        quoteService.getFavApp(
                lastUpdatedTime
                , appConfig.getAppId()
                , systemStatus.getStatusInfo().getUserFullID()
                , ServerManager.mSessionSvc
                , new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            InputStream inStream = response.getStream();
                            // A null stream is ignored. An empty body is replaced with "{}", so
                            // onFavoriteFetched always receives a JSON object string.
                            if(inStream != null) {
                                byte[] data = AppFileUtil.readBytes(inStream);
                                if (data == null || data.length <= 0) {
                                    data = "{}".getBytes(Charsets.UTF_8);
                                }

                                onFavoriteFetched(new String(data, Charsets.UTF_8));
                            }
                        } catch (Exception e) {
                            logger.error(
                                    "onAction_fetchFavApp() success {}", e);
                        }
                    }

                    @Override
                    public void onError(ServiceException serviceException) {
                        logger.error(
                                "onAction_fetchFavApp() failure {}", serviceException);
                    }
                }
        );
    }

    /**
     * Restoring favorites and updating the page are posted to MainThread, whatever thread the
     * response arrived on. Nothing is done when mLauncherData is null.
     */
    protected void onFavoriteFetched(final String json) {
        if (mLauncherData != null) {
            MainThread.post(
                    new Runnable() {
                        @Override
                        public void run() {
                            mLauncherData.restoreFavorites(json);
                            if (mLauncherPage != null) {
                                mLauncherPage.action(ModeEvent.LauncherMyFavoriteUpdated, this, null, null);
                            }

                            mLauncherData.serializeFavoritesAt((Date) null);
                        }
                    }
            );
        }
    }

    /**
     * The server's reply is only logged on success, and failures are only logged; nothing is
     * retried.
     */
    protected void uploadFavorites(String json) {
        AppConfig appConfig = AppContextHolder.getAppBuildInfo();
        SystemStatus systemStatus = BaseApp.getInstance().getDataSource();
        WebServiceHelper.getDataModel().setFavApp(
                appConfig.getAppId()
                , systemStatus.getStatusInfo().getUserFullID()
                , ServerManager.mSessionSvc
                , json
                , new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> response) {
                        try {
                            InputStream inStream = response.getStream();
                            if(inStream != null) {
                                byte[] data = AppFileUtil.readBytes(inStream);
                                if (data != null && data.length > 0) {
                                    String json = new String(data, Charsets.UTF_8);
                                    logger.info(
                                            "uploadMyFavoriteToServer success {}", json);
                                }
                            }
                        } catch (Exception e) {

                            logger.error("{}", e);
                        }
                    }

                    @Override
                    public void onError(ServiceException serviceException) {
                        logger.error(
                                "uploadMyFavoriteToServer failure {}", serviceException);
                    }
                }
        );
    }

    /**
     * The headline is passed as the event object of LauncherAddBookmark; nothing happens without a
     * page.
     */
    public void addBookmark(String headline) {
        if (mLauncherPage != null)
            mLauncherPage.action(ModeEvent.LauncherAddBookmark, this, null, headline);
    }

    /**
     * Only the page is destroyed and dropped; config, data and callbacks remain, so a later
     * prepare() builds a new page from fresh config.
     */
    @Override
    public void release() {
        if (mLauncherPage != null) {
            mLauncherPage.destroy();
            mLauncherPage = null;
        }
    }

    /**
     * Subclasses can override this key format and getLauncherKey to read different bundle entries
     * and pages.
     */
    protected String getConfigKeyFormat() {
        return "LAUNCHER_DATA_%s";
    }

    protected String getLauncherKey() {
        return "LAUNCHER";
    }
}
