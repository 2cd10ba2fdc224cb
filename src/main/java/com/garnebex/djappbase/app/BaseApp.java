/*
 * Acts as the Android Application base that wires the shared services and configuration for the
 * client, keeping a static reference to itself that getInstance returns. When the base context is
 * attached it creates the logger and loads the DEV, SIT, UAT and RTM server groups into
 * ServerRegistry. The host activity then calls initApp, which records build info, prepares folders
 * and starts the symbol, trade, session and quote services. onInitAppObjects runs once at start
 * for the theme and tables, and again after login for per-dataset config and preferences. finiApp
 * stops the services in the reverse of their start order, and subclasses supply views and
 * controllers through the abstract factory methods.
 */
package com.garnebex.djappbase.app;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.StrictMode;
import android.view.View;

import androidx.multidex.MultiDexApplication;

import com.garnebex.djappbase.AppResources;
import com.garnebex.djappbase.controller.announce.AnnounceManager;
import com.garnebex.djappbase.controller.login.LoginContract;
import com.garnebex.djappbase.service.PageLoader;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djappbase.service.bundle.FileManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataFileIds;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.DataProvider;
import com.garnebex.djcore.data.DataRoot;
import com.garnebex.djcore.data.DataStorage;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.alert.AlertItemView;
import com.garnebex.djcore.data.alert.AlertPanelView;
import com.garnebex.djcore.data.alert.AlertSettingView;
import com.garnebex.djcore.data.alert.AlertViewFactory;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.UserSession;
import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcore.data.model.DataCategory;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.quote.QuoteService;
import com.garnebex.djcore.data.trade.ProductType;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.data.trade.config.broker.BrokerList.Broker;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.ErrorInfo;
import com.garnebex.djcore.event.EventCallback;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DeviceInfo;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ServerConfigManager;
import com.garnebex.djcore.util.ServerType;
import com.garnebex.djcoretrade.spot.transport.SpotSocketChannel;
import com.garnebex.djdatasvc.QuoteService.DJQuoteService;
import com.garnebex.djdatasvc.SymbolService.DataModel.DJDirectory;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;
import com.garnebex.djdatasvc.SymbolService.alert.AlertService;
import com.garnebex.djdatasvc.WebService.DataModel.DJAppConfig;
import com.garnebex.djdatasvc.WebService.DataModel.DJSymbolWebData;
import com.garnebex.djdatasvc.WebService.DataModel.DJWebURLConfig;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.djdatasvc.net.ServerRegistry;
import com.garnebex.djdatasvc.session.SessionDataService;
import com.garnebex.djdatasvc.trade.TradeDataService;
import com.garnebex.djmodealert.AlertConditionSettingView;
import com.garnebex.djmodealert.AlertMonitor.AlertMonitorView;
import com.garnebex.djmodealert.SensorAlertView;
import com.garnebex.webservice.WebServiceManager;
import com.garnebex.djcore.crypto.TimestampedCipher;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.webservice.api.ServiceOption;

import dj.util.Charsets;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import pkts.ConnectPacket;

/**
 * Implements DataProvider so the data layer can reach the current services, the bundle storage and
 * the host activity through one object.
 */
public abstract class BaseApp  extends MultiDexApplication implements DataProvider {
    /**
     * Set in the constructor, so getInstance returns null until Android has constructed the
     * Application object; a later construction replaces it.
     */
    private static BaseApp mAppInstance;
    /**
     * Created in attachBaseContext, so initApp, finiApp and the other logging methods rely on
     * Android having attached the base context first.
     */
    private static Logger logger;

    // === visible to derived======
    protected AppConfig mAppBuildInfo = new AppConfig();
    /**
     * Set by initApp and returned by getContext, so DataProvider users get the activity, not the
     * application, and get null before initApp.
     */
    protected Activity mMainActivity;
    /**
     * Defaults to true; subclasses may change it, and isSupportXPNS reports it.
     */
    protected boolean mIsSupportXPNS = true;

    /**
     * Created lazily by getPageManager.
     */
    protected PageLoader mPageMgr;
    /**
     * Created lazily by getBundleManager, but loadThemeJson, onInitAppObjects and
     * loadSymbolDirectory read this field directly, so it must already be set when they run.
     */
    protected FileManager mBundleMgr;
    /**
     * Filled by initServices and set back to null by releaseServices, as are the user, trade and
     * quote service fields below.
     */
    protected SymbolDataManager mSymbolSvc;
    protected SessionDataService mUserSvc;
    protected TradeDataService mTradeSvc;
    protected DataRoot mFileSvc;
    protected DJQuoteService mQuoteSvc;
    /**
     * Set from outside through setAppConfig; updateCustomGroups and onInitAppObjects read its
     * limits and group names.
     */
    protected DJAppConfig mDJAppConfig;
    protected DJWebURLConfig mDJWebURLConfig;
    protected DJSymbolWebData mDJSymbolWebData;


    // =====================================================================
    public BaseApp(){
        // Registers this object so the static getInstance can reach it from code that holds no
        // Context.
        mAppInstance = BaseApp.this;
    }
    public static BaseApp getInstance() {
        return mAppInstance;
    }
    


    /**
     * Filled by loadServerConfig; a server type with no group in the configuration leaves its
     * array null, and it is passed to ServerRegistry as null.
     */
    protected String[] XTM_DEBUG_SERVER = null, XTM_UAT_SERVER = null, XTM_RTM_SERVER = null, XTM_SIT_SERVER = null;
    protected String[] XTM_DEBUG_SERVER_DESC = null, XTM_UAT_SERVER_DESC = null, XTM_RTM_SERVER_DESC = null, XTM_SIT_SERVER_DESC = null;

    /**
     * ServerConfigManager must be initialised with the base context before any group lookup, so
     * this only works once attachBaseContext has called super.
     */
    protected void loadServerConfig() {
        ServerConfigManager.init(getBaseContext());
        ServerConfigManager.ServerGroup devGroup = ServerConfigManager.findServerGroup(ServerType.DEV);
        if (devGroup != null) {
            XTM_DEBUG_SERVER = devGroup.getServers();
            XTM_DEBUG_SERVER_DESC = devGroup.getServerDescs();
        }
        ServerConfigManager.ServerGroup sitGroup = ServerConfigManager.findServerGroup(ServerType.SIT);
        if (sitGroup != null) {
            XTM_SIT_SERVER = sitGroup.getServers();
            XTM_SIT_SERVER_DESC = sitGroup.getServerDescs();
        }
        ServerConfigManager.ServerGroup uatGroup = ServerConfigManager.findServerGroup(ServerType.UAT);
        if (uatGroup != null) {
            XTM_UAT_SERVER = uatGroup.getServers();
            XTM_UAT_SERVER_DESC = uatGroup.getServerDescs();
        }
        ServerConfigManager.ServerGroup rtmGroup = ServerConfigManager.findServerGroup(ServerType.RTM);
        if (rtmGroup != null) {
            XTM_RTM_SERVER = rtmGroup.getServers();
            XTM_RTM_SERVER_DESC = rtmGroup.getServerDescs();
        }
    }

    /**
     * loadServerConfig runs first so that ServerRegistry receives the filled arrays rather than
     * the initial nulls.
     */
    protected void initServers(){
        loadServerConfig();
        ServerRegistry.configure(XTM_DEBUG_SERVER, XTM_UAT_SERVER, XTM_RTM_SERVER, XTM_SIT_SERVER);
        ServerRegistry.setServerDescs(XTM_DEBUG_SERVER_DESC, XTM_UAT_SERVER_DESC, XTM_RTM_SERVER_DESC, XTM_SIT_SERVER_DESC);
    }

    @Override
    protected void attachBaseContext(Context base){
        // getBaseContext, used by loadServerConfig, only returns the context after this super
        // call, so it has to come first.
        super.attachBaseContext(base);
        logger = LoggerFactory.getLogger(BaseApp.class);
        // Servers are registered here, before any activity exists, so ServerRegistry.getServerType
        // is already set up when initApp builds the folder names.
        initServers();
    }
    
    /**
     * Fails with an exception if the package manager cannot find this package; everything after
     * that lookup, including initServices, is then skipped.
     */
    public void initApp(Activity host) throws Exception{
        logger.info("BaseApp.initApp()");
        mMainActivity = host;
        // WebServiceManager gets the option object that WebServiceHelper holds, before any later
        // step can issue web calls.
        WebServiceManager.init(getServiceOption());

        // build info & device info
        PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
        mAppBuildInfo.mAppVer = pInfo.versionName;
        mAppBuildInfo.mAppName = host.getResources().getString(AppResources.Strings.app_name);
        // The version and name are set before initialize(host) runs on the build info.
        mAppBuildInfo.initialize(host);

        // The app info string is read only after initialize(host) has run, and the same AppConfig
        // object is published through AppContextHolder for code that has no BaseApp reference.
        WebServiceHelper.setAppVer(mAppBuildInfo.getAppInfoString());
        AppContextHolder.setAppBuildInfo(mAppBuildInfo);

        // On SDK levels above 9, installs a thread policy that permits all operations for the
        // calling thread.
        if (Build.VERSION.SDK_INT > 9) {
            StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().permitAll().build());
        }

        // init folders
        DeviceInfo.getDeviceId(BaseApp.this);
        // Folders are rooted at the app ID without the device part, and a sub folder is named
        // after the server type; for ServerType.UAT, name() gives "UAT".
        AppFileUtil.initFolders(BaseApp.this, mAppBuildInfo.getAppIDNoDevice());
        AppFileUtil.setSubFolder(ServerRegistry.getServerType().name());

        // Services start last, once the build info and folders they may use are in place.
        initServices();
    }
    // =====================================================================
    private ServiceOption getServiceOption(){
        return WebServiceHelper.serviceOption;
    }

    // =====================================================================
    public boolean finiApp(){
        logger.info("BaseApp.finiApp()");
        releaseServices();
        return true;
    }
    
    // =====================================================================
    public ArrayList<String> getPageIds(boolean onlyBasic, String tsidSocialTrade){
        boolean isMdj = TradeSystem.isXqOrMdj(tsidSocialTrade);
        if (isMdj){
            return null;
        }
        return onlyBasic ? getBasicPageIds() : getFullPageIds();
    }
    /**
     * Always the two fixed page ids, in this order.
     */
    protected ArrayList<String> getBasicPageIds(){
        ArrayList<String> result = new ArrayList<String>();
        result.add("1000");
        result.add("1001");

        return result;
    }
    /**
     * Decides on "Style" from the build info's first TSID, not from the TSID given to getPageIds.
     * If that TSID is not Xq or Mdj the result is ["1002", "Style", "TSConfig"]; otherwise it is
     * ["1002", "TSConfig"].
     */
    protected ArrayList<String> getFullPageIds(){
        ArrayList<String> result = new ArrayList<String>();
        result.add("1002");

        // === for none xqe or mdj
        String tsidSocialTrade = mAppBuildInfo.getFirstTSID();
        boolean isMdj = TradeSystem.isXqOrMdj(tsidSocialTrade);
        if (!isMdj){
            result.add("Style");
        }

        result.add("TSConfig");
        return  result;
    }


    // =====================================================================
    protected void initUITheme() throws Exception{
        logger.info("initUITheme");
        if (ThemeManager.getShared() != null){
            logger.info("initUITheme reused");
            return;
        }

        // === load UI theme
        byte[] data_theme = loadThemeJson();
        String json = "";
        if (data_theme != null){
            json = new String(data_theme, Charsets.UTF_8);
        }
        ThemeManager.loadConfig(mMainActivity, json);
    }
    /**
     * Reads the preference object from AppObjectStore and copies its default-colour flag into
     * ThemeManager; the post-login phase of onInitAppObjects calls it last.
     */
    protected void initAppPreference(){
        AppPreferences pref = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        ThemeManager.getInstance().setUseDefaultColorSetting(pref.isUseDefaultColorSetting());
    }
    /**
     * Subclasses can override this to supply the theme from elsewhere; returning null makes
     * initUITheme pass an empty string.
     */
    protected byte[] loadThemeJson(){
        return mBundleMgr.readFile("theme.json");
    }
    /**
     * Clears bits in the first broker's supportType when AppConfig forces a product off, and
     * changes that cached broker object in place. If the mask is 7 and EmgStock's version code is
     * 2, disabling gives 7 & ~2 = 5. No broker means nothing changes.
     */
    public void adjustBrokerSupport(){
        Broker broker = TradeDataManager.getInstance().getTradeCache().brokers.findBroker(null);
        if (broker != null){
            int mask = broker.supportType;
            int emgStockMask = ProductType.EmgStock.getVersionCode();
            int overseaMask = ProductType.Oversea.getVersionCode();

            if (AppConfig.mForceDisableEmgStock){
                mask &= ~emgStockMask;
            }

            if (AppConfig.mForceDisableOversea){
                mask &= ~overseaMask;
            }

            broker.supportType = mask;
        }
    }

    public boolean isSupportXPNS(){
        return mIsSupportXPNS;
    }
    public Activity getMainActivity(){
        return mMainActivity;
    }
    /**
     * The user id is set before restoreFromStore so the restore reads this user's saved values.
     * The risk-notice flag is saved as true after the restore, so it ends true whatever was
     * stored.
     */
    protected void initPreference(String userId){
        logger.debug("initPreference, mUserID={}", userId);
        AppPreferences pref = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        pref.setUserId(userId);
        pref.restoreFromStore();
        pref.saveFlashPlaceRiskNoticeConfirm(true);
    }
    /**
     * Uses the factory methods, so subclasses can swap the loader or the preference type; the
     * tables are built in this fixed order after the preference is saved.
     */
    protected void initAppObjects(){
        AppDataLoader init = createInitializer();
        init.savePreference(createPreference());
        init.initFieldTable();
        init.initTitleTable();
        init.initSpreadTable();
        init.initReportTable();
        init.initTradeFieldTable();
        init.initTradeTitleTable();
        init.initPatchTradeFieldTable();
        init.initMultiTradeTitleTable();
        init.initSettingConfig();
        init.initTabInfo();
    }
    /**
     * Override to give initAppObjects a subclassed loader.
     */
    protected AppDataLoader createInitializer(){
        return new AppDataLoader();
    }
    /**
     * Override to give initAppObjects a subclassed preference type.
     */
    protected AppPreferences createPreference(){
        return new AppPreferences();
    }
    /**
     * Empty hook; it runs after the per-dataset config files are loaded, and only when a user
     * session exists.
     */
    protected void onPostConfig(){

    }
    /**
     * Empty hook; it runs in the post-login phase only when the build info is in trade mode.
     */
    protected void onPostInit(){

    }

    /**
     * With onStart true it only loads the theme and tables. Otherwise it runs the post-login
     * setup, which needs mBundleMgr set and the AppPreference table already in AppObjectStore.
     */
    public void onInitAppObjects(boolean onStart, String account) throws Exception{
        logger.debug("onInitAppObjects {} {}", onStart, account);
        if (onStart){
            initUITheme();
            initAppObjects();    // for AppPreference
        }else{
            UserSession uinfo = TradeAuthManager.getInstance().getUserInfo();
            // Without a session the dataset, config loading, onPostConfig and initPreference are
            // skipped, but the menu, URL, trade-mode and app-preference steps still run. The
            // dataset is set before getUIConfigFileName so that the UI config file name follows
            // the user's dataset.
            if (uinfo != null){
                // set DataSet of DataFileIds
                DataFileIds.setDataSet(uinfo.getDataSet());

                // load UI config and chart config files
                AppObjectStore.loadConfigData(
                        mBundleMgr.openStream(DataFileIds.getUIConfigFileName()),
                        mBundleMgr.openStream("ta_v2.json"),
                        mBundleMgr.openStream("chart_v2.json"),
                        mBundleMgr.openStream("chart_odd.json"));
                onPostConfig();
            }
            // set AppConfig for UIConfig
            if (mDJAppConfig != null && AppObjectStore.get(DataTableType.UIConfig) != null){
                ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).setMaxFreqQuoteGroup(mDJAppConfig.mMaxFreqQuoteGroup);
                ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).setMaxRecentSymbol(mDJAppConfig.mMaxRecentSymbol);
            }

            // The UIConfig limits above are copied only when both the config and mDJAppConfig
            // exist; setAppConfig makes the same copy when the config arrives later. New loader
            // instances are used here, not createInitializer, so a subclass's loader does not
            // apply to these two steps.
            new AppDataLoader().initUiMenuConfig();
            new AppDataLoader().initUrlsaConfig();

            if (AppContextHolder.getAppBuildInfo().isTradeMode()){
                onPostInit();
            }

            if (uinfo != null){
                // Preferences are keyed by the user's encrypted full ID, so each user gets
                // separate stored values.
                initPreference(uinfo.getEncryptUserFullIDForFileName());
            }
            initAppPreference();
        }
    }
    /**
     * Returns an empty string when no user session exists; otherwise it returns the build info's
     * config file name for the user's dataset.
     */
    public String getUserDataSetKey(){
        // check user dataset
        UserSession uinfo = TradeAuthManager.getInstance().getUserInfo();
        if (uinfo != null) {
            return mAppBuildInfo.getConfigFileName(uinfo.getDataSet());
        }
        return "";
    }
    public String getBuildTag(){
        return mAppBuildInfo.getWebUrlKey();
    }
    public String getBuildSubtype(){
        return mAppBuildInfo.getSymbolWebDataKey();
    }
    public abstract AnnounceManager createController(Context context, String userFullIDWithTSID);
    public abstract View createPageView(Context context, LoginInfo account);
    public abstract LoginContract createLoginController();

    public SymbolDataManager getSymbolService(){
        return mSymbolSvc;
    }
    public SessionDataService getUserService(){
        return mUserSvc;
    }
    public TradeDataService getTradeService(){
        return mTradeSvc;
    }
    public DJQuoteService getQuoteService(){
        return mQuoteSvc;
    }
    /**
     * Encodes the logged-in user's password for the apps of the same maker that the launcher
     * opens; they read it back from "PWD" and "Date" (see XpnsMessage).
     */
    public CredentialHelper getCredentialHelper(){
        // A new helper is returned on each call; it holds no fields.
        return new CredentialHelper();
    }

    /**
     * Has no state, so one instance can be used for many calls.
     */
    public static class CredentialHelper {
        /**
         * @return (cipher text, timestamp), or null when the password cannot be encrypted
         */
        public Pair2<String, String> encodePassword(String userId, String password){
            // Any failure is logged and turned into null, so callers must check for null before
            // using the pair.
            try {
                // The timestamp comes from the time of this call.
                return new TimestampedCipher().encryptWithTimestamp(userId, password, new Date());
            } catch (Exception e) {
                LoggerFactory.getLogger(BaseApp.class).error("encodePassword {}", e.getMessage());
                return null;
            }
        }
    }

    /**
     * Created on the first call and reused after that.
     */
    public PageLoader getPageManager(){
        if (mPageMgr == null){
            mPageMgr = new PageLoader();
        }

        return mPageMgr;
    }
    /**
     * Created on the first call and reused after that; the getDataStorage path relies on this.
     */
    public FileManager getBundleManager(){
        if (mBundleMgr == null){
            mBundleMgr = new FileManager();
        }
        return mBundleMgr;
    }



    // === implement DataProvider
	public DataManager getSymbolDataService(){
        // Returns the SymbolDataManager seen as a DataManager; it is null before initServices and
        // after releaseServices.
        return getSymbolService();
    }
    @Override
    public SystemStatus getDataSource(){
        return getUserService();
    }
    @Override
    public DataStorage getDataStorage(){
        // Goes through getBundleManager, so unlike direct uses of mBundleMgr it creates the
        // manager when it is still missing.
        return getBundleManager();
    }
    @Override
    public QuoteService getDataType(){
        return mQuoteSvc;
    }

    /**
     * Default gives no view; subclasses override it to supply one.
     */
    public View createDefaultView(Context context, TradeAccount trdAcnt){
        return null;
    }
    public abstract View createHomeView(Context context);
    public abstract View createQuoteView(Context context);
    public abstract View createTradeView(Context context);
    public abstract boolean isPageSupported(String pageID);

    @Override
    public Context getContext(){
        return mMainActivity;
    };
    public AppConfig getAppBuildInfo(){
        return mAppBuildInfo;
    };

    /**
     * Starts the services in this order: symbol, trade, spot channel reset, session, quote.
     * releaseServices stops them in the reverse order. The symbol service gets this object as its
     * host so it can reach the other services through DataProvider.
     */
    protected void initServices(){
        // symbol service and alert view factory
        mSymbolSvc = SymbolDataManager.getInstance();
        mSymbolSvc.setAppSvcHost(this);
        // Registers the views AlertService builds for alert lists, panels and settings; each view
        // is created when AlertService asks for it.
        AlertService.setCreateAlertListView(new AlertViewFactory() {
            @Override
            public AlertItemView createItemView(Context context, ModeHost host, String data){
                boolean quickMode = false;
                // Item views are always built with quick mode off and the SC_ALL message type,
                // with the toolbar hidden and the data string as the symbol and an empty keyword.
                SensorAlertView view = new SensorAlertView(context, quickMode, PushMsgType.SC_ALL);
                view.setToolbarVisible(false);
                view.setHost(host);
                view.setSymbolAndKeyword(data, "");
                view.setEnabled(true);
                return view;
            }
            @Override
            public AlertPanelView createPanelView(Context context,  DataManager svc, String hint){
                AlertMonitorView view = new AlertMonitorView(context, svc, hint);
                // Reads the symbol service when each panel is created, not at registration, so a
                // panel built after releaseServices would find it null.
                view.setAlertConditionSvc(getSymbolDataService().getAlertConditionSvc());
                return view;
            }
            @Override
            public AlertSettingView createSettingView(Context context){
                return new AlertConditionSettingView(context);
            }
        });
        mTradeSvc = TradeDataService.getService();
        mTradeSvc.onStart();

        // reset spot socket channels
        SpotSocketChannel.resetChannelGroup();

        mUserSvc = SessionDataService.getInstance4();
        mUserSvc.onStart();

        mQuoteSvc = DJQuoteService.getInstance();
        mQuoteSvc.initialize();
    }
    /**
     * Null checks let a second call skip services already released; the spot channel group is
     * closed on every call, even when no service was running.
     */
    protected void releaseServices(){
        if (mQuoteSvc != null){
            mQuoteSvc.terminate();
            mQuoteSvc = null;
        }
        if (mUserSvc != null){
            mUserSvc.onStop();
            mUserSvc = null;
        }
        if (mTradeSvc != null){
            mTradeSvc.onStop();
            mTradeSvc = null;
        }
        if (mSymbolSvc != null){
            // check symbol key status
            checkSymbolKeyStatus();
            mSymbolSvc.setAppSvcHost(null);
            mSymbolSvc.shutdown();
            mSymbolSvc = null;
        }

        // Closed after all services have stopped.
        SpotSocketChannel.closeChannelGroup(1000);
    }
    /**
     * Needs a logged-in session, mSymbolSvc and mBundleMgr. The dataset is given to the symbol
     * service before its directory key is requested, and the directory arrives asynchronously
     * through saveCache.
     */
    public void loadSymbolDirectory(final EventCallback cb){
        final UserSession member = TradeAuthManager.getInstance().getUserInfo();
        mSymbolSvc.setDataSet(member.getDataSet());

        mBundleMgr.saveCache(mSymbolSvc.getDirectoryKey(), new EventCallback() {
            @Override
            public void onResult(Object data) {
                try {
                    // Any failure in this block, whether a wrong data type, an XML parse error or
                    // a load error, reaches cb.onError as an app-domain ErrorInfo with an empty
                    // code.
                    InputStream is = (InputStream) data;
                    DJDirectory directory = DjHelper.readXml(DJDirectory.class, is);
                    SessionDataService.getInstance4().setDelayQuoteTypeMap(directory.getDelayQuoteTypeMap());
                    // The connect packet is sent before the directory loads, and the delay-quote
                    // map is set before either step.
                    connectSymbolService();
                    // Loads the directory with the session's exchanges and news and an empty last
                    // argument; cb, when given, is told only after the load returns.
                    mSymbolSvc.loadDirectory(directory, member.getExchs(), member.getNews(), "");
                    if (cb != null){
                        cb.onResult(null);
                    }
                }catch(Exception e){
                    logger.error("{}", e);
                    if (cb != null) {
                        cb.onError(new ErrorInfo(ErrorInfo.ErrorDomain.AppDoamin, "", e.getMessage()));
                    }
                }
            }
            @Override
            public void onError(ErrorInfo err){
                // Errors from saveCache reach cb unchanged; without a callback they are dropped.
                if (cb != null){
                    cb.onError(err);
                }
            }
        });
    }
    /**
     * Builds keys as "<group>_<DATASET>"; with a group name "SB" and dataset "hk" the key is
     * "SB_HK". Trade mode maps 14 categories and other modes map 6. Without a session the mapping
     * stays empty but is still passed on. With a session, mDJAppConfig must be set.
     */
    public void updateCustomGroups(){
        HashMap<DataCategory, String> mapping = new HashMap<>();
        UserSession member = TradeAuthManager.getInstance().getUserInfo();

        if (member != null) {
            String dataset = member.getDataSet();
            if (AppContextHolder.getAppBuildInfo().isTradeMode()) {
                mapping.put(DataCategory.Sidebar, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSidebar, dataset.toUpperCase()));
                mapping.put(DataCategory.SidebarPortfolio, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSidebarPortfolio, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolSearch, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSymbolSearch, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeStockEmg, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSymbolTradeStockEmg, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeStock, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSymbolTradeStock, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeEmg, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSymbolTradeEmg, dataset.toUpperCase()));


                mapping.put(DataCategory.SymbolTradeHK, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSymbolTradeHK, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeUS, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSymbolTradeUS, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeSH, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSymbolTradeSH, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeSZ, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSymbolTradeSZ, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeSHSZ, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSymbolTradeSHSZ, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeCN, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSymbolTradeCN, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeJP, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSymbolTradeJP, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeOversea, String.format("%s_%s", mDJAppConfig.mCustomGroupTrade.mSymbolTradeOversea, dataset.toUpperCase()));
            } else {
                mapping.put(DataCategory.Sidebar, String.format("%s_%s", mDJAppConfig.mCustomGroup.mSidebar, dataset.toUpperCase()));
                mapping.put(DataCategory.SidebarPortfolio, String.format("%s_%s", mDJAppConfig.mCustomGroup.mSidebarPortfolio, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolSearch, String.format("%s_%s", mDJAppConfig.mCustomGroup.mSymbolSearch, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeStockEmg, String.format("%s_%s", mDJAppConfig.mCustomGroup.mSymbolTradeStockEmg, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeStock, String.format("%s_%s", mDJAppConfig.mCustomGroup.mSymbolTradeStock, dataset.toUpperCase()));
                mapping.put(DataCategory.SymbolTradeEmg, String.format("%s_%s", mDJAppConfig.mCustomGroup.mSymbolTradeEmg, dataset.toUpperCase()));
            }
        }

        mSymbolSvc.setCustomGroupMapping(mapping);
    }
    /**
     * Builds the connect packet from the build info's app ID, version and language, the session's
     * JD user and key, and ServerManager's RT values; it needs a logged-in session.
     */
    protected void connectSymbolService(){
        UserSession mem = TradeAuthManager.getInstance().getUserInfo();
        ConnectPacket pck = new ConnectPacket(999, mAppBuildInfo.getAppID(), mem.getJDUserID(), mem.getJDKey(),
                "", ServerManager.mSessionRT, mAppBuildInfo.mAppVer, mAppBuildInfo.mAppLang, ServerManager.mExtraRT);
        mSymbolSvc.onConnectPacket(pck);
    }
    /**
     * Copies the limits into UIConfig at once when it is already loaded; otherwise the post-login
     * phase of onInitAppObjects copies them after loading.
     */
    public void setAppConfig(DJAppConfig v){
        mDJAppConfig = v;
        if (AppObjectStore.get(DataTableType.UIConfig) != null){
            ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).setMaxFreqQuoteGroup(mDJAppConfig.mMaxFreqQuoteGroup);
            ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).setMaxRecentSymbol(mDJAppConfig.mMaxRecentSymbol);
        }
    }
    public DJAppConfig getAppConfig(){
        return mDJAppConfig;
    }
    public void setWebURLConfig(DJWebURLConfig v){
        mDJWebURLConfig = v;
    }
    public DJWebURLConfig getWebURLConfig(){
        return mDJWebURLConfig;
    }
    public void setSymbolWebData(DJSymbolWebData v){
        mDJSymbolWebData = v;
    }
    public DJSymbolWebData getSymbolWebData(){
        return mDJSymbolWebData;
    }
    /**
     * Needs mSymbolSvc to be set; releaseServices calls it only inside its null check.
     */
    public void checkSymbolKeyStatus(){
        mSymbolSvc.checkKeyCreateStatus();
    }

    public abstract View createMainView(Context context);

    /**
     * Empty hook for subclasses to react when the app goes to the background.
     */
    public void onAppBackground(){
    }
}
