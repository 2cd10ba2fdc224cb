/*
 * Holds the app's single home page widget configuration and keeps it in step with a local
 * preference cache and the server. initPageInfo loads the full page definition from a bundle file,
 * or from the packaged asset if that fails, and indexes its page modes by id. setPageSetting then
 * records the current page, picks the broker page or the general page as its default, and builds
 * the mode, visible-id and message-count lists from that default. fetchHomePageInfo downloads a
 * page, then caches and applies it, with overlapping callers sharing one request;
 * uploadWidgetConfig sends user settings and stores and applies them once the server accepts them.
 * initPageInfo must run first, because later calls read the definition and mode map it sets.
 */
package com.garnebex.djappbase.controller.homepage;

import com.google.gson.Gson;
import com.garnebex.djappbase.app.BaseApp;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.widget.WidgetConfig;
import com.garnebex.djcore.data.widget.WidgetSettings;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.util.AppFileUtil;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.GsonUtil;
import com.garnebex.djdatasvc.WebService.WebServiceHelper;
import com.garnebex.djdatasvc.net.ServerManager;
import com.garnebex.webservice.ServiceException;
import com.garnebex.webservice.api.RequestCallback;
import com.garnebex.webservice.api.Response;

import dj.util.Charsets;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 *  首頁資訊
 *
 *  cache
 *   version: mAppSetting.getString( getHomePageInfoKey() + ".ver" )
 *   config content: mAppSetting.getString( getHomePageInfoKey() )
 *   如果沒有cache檔案 就拿 assets 裡的 HomePageInfo.json
 *
 *
 * HomePageInfo
 *   pageSetting: 預設
 *   brokers: 分點別
 *   pageModes: 主頁面, 各模塊
 *
 *
 * Function:
 *   initPageInfo( accountID ): 初始化
 *   fetchHomePageInfo( callback ): 取主資料
 *   uploadWidgetConfig( widgetConfig, callback ): 上傳, 成功後存檔並刷新首頁
 */
public class HomePageManager {

    /**
     * Returned by getMsgCount whenever no count can be found or parsed.
     */
    public static final int DEFAULT_MSG_COUNT = 1;  //預設的未讀訊息數量

    //首頁預設資料（存放首頁Widget資訊、各區塊名稱....）
    private WidgetConfig mDefaultPageInfo;
    //目前首頁設定資料
    private WidgetConfig.DefaultPage mPageSetting;
    /**
     * The page that the current setting falls back to: the account's broker page or the general
     * pageSetting, chosen in setPageSetting. All derived lists are built from it.
     */
    private WidgetConfig.DefaultPage mDefaultPageSetting;

    //Preference
    private EncryptedPreference mAppSetting;
    private Gson mGson;

    private final Logger logger= LoggerFactory.getLogger(this.getClass());
    /**
     * True while a fetch is outstanding. Callbacks added during that time wait in _CallbackSet,
     * and the one reply answers all of them.
     */
    private boolean isFetching=false;                       //是否正在抓取首頁資訊
    private HashSet<RequestCallback<String>> _CallbackSet;  //抓取首頁資訊的Task Callback

    //可選的首頁模組及固定欄位
    private List<WidgetConfig.PageMode> mAllPageModeList;  //首頁全部可選的項目ID及模組資訊
    private List<String> mVisibleModeIdList;//顯示的ID列表
    private List<WidgetConfig.PageMode> mAllWidgetModeList;//widget選單列表
    private List<String> mVisibleWidgetModeIdList; //顯示的widget選單列表
    /**
     * Every page mode in the loaded definition, keyed by id; a later duplicate id replaces an
     * earlier one. Built in initPageInfo and used to resolve the ids in the list strings.
     */
    private Map<String, WidgetConfig.PageMode> mIdPageModeMap;
    /**
     * Message-count options keyed by mode id, read by getMsgCount. Stays null until the lists are
     * first built.
     */
    private Map<String, WidgetConfig.ConfigOption> mIdMsgCountMap;

    /**
     * 是否支援新手說明
     */
    public static final boolean isSupportNewCardHint = false;
    /**
     * 是否加密Preference
     */
    public static final boolean PreferenceEncrypted = false;

    /**
     * Private, so the instance is obtained only through getInstance. The holder class delays
     * creation until first use, and class initialization runs that creation once.
     */
    private HomePageManager(){
        mAppSetting = AppContextHolder.getAppSetting();
        this.mGson = new Gson();
        isFetching = false;
        _CallbackSet = new HashSet<>();
    }

    private static class SingletonHolder{
        private static final HomePageManager INSTANCE = new HomePageManager();
    }

    public static HomePageManager getInstance(){
        return SingletonHolder.INSTANCE;
    }

    /**
     * Prefers the cached bundle file and falls back to the asset only when the cache yields no
     * config. The mode map is built even when both fail (it is then empty), but a page is chosen
     * only if a config loaded. An accountID that is a key in brokers makes that broker page both
     * current and default; otherwise the general pageSetting is used.
     */
    public void initPageInfo(String accountID) {
        mDefaultPageInfo=loadCachedPageInfo();
        if(mDefaultPageInfo==null){
            mDefaultPageInfo=loadAssetPageInfo();
        }
        mIdPageModeMap=buildPageModeMap(mDefaultPageInfo);
        if(mDefaultPageInfo!=null){
            mDefaultPageInfo.pageSetting.normalizeDisplay();
            if(mDefaultPageInfo.brokers != null && mDefaultPageInfo.brokers.containsKey(accountID)){
                mDefaultPageInfo.brokers.get(accountID).normalizeDisplay();
                setPageSetting(mDefaultPageInfo.brokers.get(accountID).copyPage(), accountID);
            }else{
                applyPageSetting( mDefaultPageInfo.pageSetting.copyPage() );
            }
        }
    }

    private WidgetConfig loadCachedPageInfo(){
        //讀取cache檔案
        byte[] bytes = BaseApp.getInstance().getBundleManager().readFile("HomePageInfo");
        // The bytes are decoded as UTF-8 JSON. A null result sends initPageInfo to the asset copy.
        return GsonUtil.fromJson(new String(bytes, Charsets.UTF_8), WidgetConfig.class);
    }
    private WidgetConfig loadAssetPageInfo(){
        WidgetConfig config=null;
        try {
            try (InputStream is= BaseApp.getInstance().getContext().getAssets().open("HomePageInfo.json")) {
                config=GsonUtil.fromStream(is, WidgetConfig.class);
            }
        } catch (Exception e) {
            // A failure to open or parse the asset is only printed, and null is returned for the
            // caller to handle.
            e.printStackTrace();
        }
        return config;
    }

    private Map<String, WidgetConfig.PageMode> buildPageModeMap(WidgetConfig mDefaultPageInfo) {
        Map<String, WidgetConfig.PageMode> map=new HashMap<>();
        if(mDefaultPageInfo!=null) {
            if(mDefaultPageInfo.pageModes!=null) {
                for(WidgetConfig.PageMode mode :mDefaultPageInfo.pageModes){
                    map.put(mode.id, mode);
                }
            }
        }
        return map;
    }

    public String getHomePageInfoKey(){
        // The key comes from the AppPreferences object in AppObjectStore, so that object must be
        // registered before any cache method runs.
        return ((AppPreferences)AppObjectStore.get( DataTableType.AppPreference))
                .getKey(PreferenceKey.HOME_PAGE_INFO);
    }

    public String getHomePageInfoVersionKey() {
        // If the content key were K, the version would be stored under K.ver.
        return getHomePageInfoKey().concat(".ver");
    }

    /**
     * 取得原始主頁資料
     */
    public WidgetConfig.DefaultPage getDefaultPageSetting() {
        // Needs a default chosen by an earlier setPageSetting call that received a valid page.
        return mDefaultPageSetting.copyPage();
    }

    /**
     * Get 目前首頁設定資料
     */
    public WidgetConfig.DefaultPage getPageSetting() {
        // With no current setting, the caller gets the default through copyPage. Otherwise the
        // caller gets the live current object, so changes to it alter this manager's state. A
        // display count of zero or less is normalized first.
        if(mPageSetting ==null){
            return mDefaultPageSetting.copyPage();
        }else{
            if(mPageSetting.widgetDisplayCount <=0 ){
                mPageSetting.normalizeDisplay();
            }
            return mPageSetting;
        }
    }

    /**
     * 儲存首頁資訊
     */
    public void saveHomePageInfo( WidgetSettings widgetSettings ){
        WidgetSettings homePageInfo=widgetSettings;
        // A config without a widget list is not stored. Instead the cached copy is removed, so
        // hasCache then reports false.
        if (!isValidConfig(homePageInfo) ) {
            clearCache();
        }else {
            mAppSetting.putString(getHomePageInfoKey(), mGson.toJson(homePageInfo), PreferenceEncrypted);
        }
    }

    public void savePageSetting( WidgetConfig.DefaultPage pageSetting ){
        // DefaultPage is a WidgetSettings, so it goes through the same validity check and JSON
        // storage.
        saveHomePageInfo( pageSetting );
    }

    public void saveVersion( String version ) {
        // A null or empty version is ignored, and whatever version was stored before is kept.
        if(!DjHelper.isNullOrEmpty(version) ) {
            mAppSetting.putString(getHomePageInfoVersionKey(), version, PreferenceEncrypted);
        }
    }

    public void clearCache() {
        // Removes only the content; the version entry under the .ver key stays.
        mAppSetting.removeKey(getHomePageInfoKey());
    }

    public boolean hasCache() {
        return !DjHelper.isNullOrEmpty(mAppSetting.getString(getHomePageInfoKey(),PreferenceEncrypted));
    }

    public void initByCache() {
        String homePageJson = mAppSetting.getString(getHomePageInfoKey(),PreferenceEncrypted);
        if(DjHelper.isNullOrEmpty(homePageJson)){
            return;
        }
        // The cached JSON is read back as a DefaultPage. An entry without a widget list is
        // ignored, and the current setting stays unchanged.
        WidgetConfig.DefaultPage homePageInfo=mGson.fromJson(homePageJson, WidgetConfig.DefaultPage.class);
        if (isValidConfig(homePageInfo) ){
            applyPageSetting( homePageInfo );
            logger.debug("initByCache - set HomePageInfo as local cache ");
        }
    }

    public void applyConfig( WidgetSettings widgetSettings ) {
        WidgetConfig.DefaultPage pageInfo = null;
        if( isValidConfig( widgetSettings )){
            // The JSON round trip turns generic settings into a DefaultPage. Invalid input passes
            // null on, which clears the current setting, so getPageSetting falls back to the
            // default.
            pageInfo = GsonUtil.fromJson(GsonUtil.toJson(widgetSettings), WidgetConfig.DefaultPage.class);
            pageInfo.normalizeDisplay();
        }
        applyPageSetting( pageInfo );
    }

    public void applyPageSetting( WidgetConfig.DefaultPage pageSetting ) {
        // No account is passed, so a valid page gets the general pageSetting as its default.
        setPageSetting(pageSetting,null);
    }

    /**
     * 設定目前首頁資料
     * @param pageSetting 待設定之首頁資料
     */
    public void setPageSetting( WidgetConfig.DefaultPage pageSetting , String accountID ) {
        // An invalid page clears the current setting and returns early, leaving the default and
        // the derived lists as they were.
        if ( isValidConfig( pageSetting ) ) {
            mPageSetting =pageSetting;
        } else {
            mPageSetting =null;
        }
        if(mPageSetting ==null) {
            return;
        }

        // Needs mDefaultPageInfo loaded by initPageInfo. A null or unknown account falls back to
        // the general pageSetting.
        if( accountID == null || mDefaultPageInfo.brokers == null || !mDefaultPageInfo.brokers.containsKey(accountID) ) {
            mDefaultPageSetting = mDefaultPageInfo.pageSetting;
        } else {
            mDefaultPageSetting = mDefaultPageInfo.brokers.get( accountID );
        }

        // Lists are rebuilt only when the new page has no home list or none were built yet. After
        // that, applying another page that has a home list keeps the earlier lists. They are built
        // from the default page, not the current one.
        if( mPageSetting.homeList == null || mAllPageModeList == null ) {
            refreshLists( mDefaultPageSetting );
        }
    }

    private boolean isValidConfig( WidgetSettings widgetSettings ) {
        //僅檢查是否有記錄個別場景Widget清單即可
        if(widgetSettings == null) {
            return false;
        }
        return widgetSettings.widgetList != null;
    }

    /**
     * 根據PageSetting重新建立各類資料List
     * @param pageSettings Home Page Setting
     */
    private void refreshLists( WidgetConfig.DefaultPage pageSettings ) {
        // buildMsgCountMap also reads mDefaultPageSetting. The only caller passes that same
        // object, so only its own msgCounts are used.
        mAllPageModeList = buildHomePageModes( pageSettings );
        mVisibleModeIdList = buildVisibleModeIds( pageSettings );
        mAllWidgetModeList = buildWidgetModes( pageSettings );
        mVisibleWidgetModeIdList = buildVisibleWidgetIds( pageSettings );
        mIdMsgCountMap = buildMsgCountMap( pageSettings);
    }

    public WidgetConfig.PageMode[] getPageModes() {
        // The order follows the HashMap, not the definition.
        return mIdPageModeMap.values().toArray(new WidgetConfig.PageMode[0]);
    }

    private List<WidgetConfig.PageMode> buildHomePageModes( WidgetConfig.DefaultPage pageSetting ) {
        if ( pageSetting == null) {
            return null;
        }
        // homeList must be non-null. The comma list is split without trimming, kept in order, and
        // ids that have no mode are dropped; for example "news,quote,x" with no mode x yields the
        // modes for news and quote.
        String[] ids= pageSetting.homeList.list.split(",");
        List<WidgetConfig.PageMode> pageModes=new ArrayList<>();
        for(String id:ids){
            if(mIdPageModeMap.get(id)!=null) {
                pageModes.add(mIdPageModeMap.get(id));
            }
        }
        return pageModes;
    }

    private List<String> buildVisibleModeIds( WidgetConfig.DefaultPage pageSetting ) {
        if ( pageSetting == null) {
            return null;
        }
        // Unlike the mode lists, every id is kept, known or not. An empty display string yields
        // one empty id, because splitting "" gives [""].
        String[] ids= pageSetting.homeList.display.split(",");
        List<String> list = new ArrayList<>();
        for( String id : ids ) {
            list.add( id );
        }
        return list;
    }

    private List<WidgetConfig.PageMode> buildWidgetModes( WidgetConfig.DefaultPage pageSetting ) {
        if ( pageSetting == null) {
            return null;
        }
        // Same as buildHomePageModes but over widgetList.list, so widgetList must be non-null
        // here.
        String[] ids= pageSetting.widgetList.list.split(",");
        List<WidgetConfig.PageMode> pageModes=new ArrayList<>();
        for(String id:ids){
            if(mIdPageModeMap.get(id)!=null) {
                pageModes.add(mIdPageModeMap.get(id));
            }
        }
        return pageModes;
    }

    private List<String> buildVisibleWidgetIds( WidgetConfig.DefaultPage pageSetting ) {
        // A null widgetList returns null here instead of failing.
        if ( pageSetting == null || pageSetting.widgetList==null) {
            return null;
        }
        String ids = pageSetting.widgetList.display;
        String[] list= ids.split(",");
        ArrayList<String> visibleIds=new ArrayList<>();
        Collections.addAll(visibleIds,list);
        return visibleIds;
    }

    public List<String> getVisibleModeIds() {
        return mVisibleModeIdList;
    }

    public WidgetConfig.PageMode getPageMode(String modeId){
        // String.valueOf turns a null id into "null", which matches only a mode with that literal
        // id.
        return mIdPageModeMap.get(String.valueOf(modeId));
    }

    private Map<String, WidgetConfig.ConfigOption> buildMsgCountMap( WidgetConfig.DefaultPage pageSetting ) {
        Map<String, WidgetConfig.ConfigOption>  result=new HashMap<>();

        // Given a page other than the default, the default's options go in first and the page's
        // options then replace any with the same id; default a=1 with page a=3 gives a=3. Both
        // msgCounts must be non-null.
        if( mDefaultPageSetting != pageSetting ) {
            for( WidgetConfig.ConfigOption configOption : mDefaultPageSetting.msgCounts ) {
                result.put(configOption.id, configOption);
            }
        }

        for( WidgetConfig.ConfigOption configOption : pageSetting.msgCounts ) {
            result.put(configOption.id, configOption);
        }
        return result;
    }

    /**
     * 取得未讀訊息數量
     * @param modeId 首頁模組
     * @return 未讀訊息數量
     */
    public int getMsgCount(String modeId){
        if(mIdMsgCountMap==null){
            return DEFAULT_MSG_COUNT;
        }else{
            // The option's value is parsed as an int: "5" gives 5. "abc" or a missing option gives
            // DEFAULT_MSG_COUNT, and a parse failure is logged. Before the lists are built, the
            // result is also DEFAULT_MSG_COUNT.
            WidgetConfig.ConfigOption option=mIdMsgCountMap.get(modeId);
            int retval;
            if(option!=null) {
                try {
                    retval = Integer.valueOf(option.value);
                } catch (NumberFormatException e) {
                    logger.error("Parse MsgCount Id error {}", option.value);
                    retval = DEFAULT_MSG_COUNT;
                }
            }else{
                retval = DEFAULT_MSG_COUNT;
            }
            return retval;
        }
    }

    public boolean isFetching(){
        return isFetching;
    }

    /**
     * 抓取首頁資訊資料
     */
    public void fetchHomePageInfo( RequestCallback<String> callback ){
        if(callback != null) {
            // Registered before the busy check, so a caller arriving mid-fetch is still answered
            // by the running request. Because this is a set, the same callback object added twice
            // is called once.
            _CallbackSet.add(callback);     //先將Callback記錄
        }

        if(this.isFetching) {
            //非同步, 還在抓中就直接離開
            return;
        }

        isFetching=true;    //抓完就設為false
        final AppConfig appConfig=AppContextHolder.getAppBuildInfo();
        SystemStatus systemStatus= BaseApp.getInstance().getDataSource();
        // The request sends an empty first argument, the app id, the encrypted user id and the
        // session service.
        WebServiceHelper.getDataModel().getHomePageInfo("",appConfig.getAppID(), systemStatus.getStatusInfo().getEncryptUserFullID(), ServerManager.mSessionSvc,
                new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> rs) {
                if( rs != null ) {
                    try {
                        String homePageInfo = rs.getData();
                        logger.debug("fetchHomePageInfo - homePageInfo from Server {}",homePageInfo);
                        //轉成DefaultPage 存進去
                        if(!DjHelper.isNullOrEmpty(homePageInfo)) {
                            WidgetConfig.DefaultPage dpSettings = GsonUtil.fromJson(homePageInfo, WidgetConfig.DefaultPage.class);
                            // Saved before it is applied. A page without a widget list clears the
                            // cache and is applied as null, which resets the current setting.
                            HomePageManager.getInstance().savePageSetting(dpSettings);
                            HomePageManager.getInstance().applyPageSetting(dpSettings);
                        }
                    } finally {
                        // The finally block runs even if parsing or saving throws, so the flag is
                        // reset and waiting callers are still notified.
                        isFetching = false;
                        if( _CallbackSet.isEmpty() ) {
                            return;
                        }
                        //所有callback在這一次打完
                        List<RequestCallback<String>> targets = new ArrayList<>(_CallbackSet);
                        // The set is emptied before callbacks run, so one that calls
                        // fetchHomePageInfo inside onSuccess registers for a new fetch.
                        _CallbackSet.clear();
                        for( RequestCallback<String> target : targets ) {
                            target.onSuccess(rs);
                        }
                    }
                } else {
                    // A null response is still passed through onSuccess, as null, to every waiting
                    // callback.
                    isFetching=false;
                    if( _CallbackSet.isEmpty() ) {
                        return;
                    }
                    List<RequestCallback<String>> targets = new ArrayList<>(_CallbackSet);
                    _CallbackSet.clear();
                    for( RequestCallback<String> target : targets ) {
                        target.onSuccess(rs);
                    }
                }
            }

            @Override
            public void onError(ServiceException exx) {
                // The error goes to all waiting callbacks and the set is emptied, so nothing stays
                // registered after a failed fetch.
                isFetching=false;   //抓完就設為false
                if( _CallbackSet.isEmpty() ) {
                    return;
                }
                List<RequestCallback<String>> targets = new ArrayList<>(_CallbackSet);
                _CallbackSet.clear();
                for(RequestCallback<String> target:targets){
                    target.onError(exx);
                }
            }
        });
    }

    public void uploadWidgetConfig( final WidgetSettings widgetConfig, final RequestCallback<String> callback ) {
        WidgetSettings widgetSettings = widgetConfig;
        // Serialized before the request; the widgetConfig object itself is what gets saved and
        // applied on success.
        String json = GsonUtil.toJson(widgetSettings);

        uploadWidgetSettingsToServer(json, new RequestCallback<String>() {
            @Override
            public void onSuccess(Response<String> rs) {
                // Local state changes only after the server accepts the upload; on error nothing
                // is saved or applied. applyConfig also normalizes the display settings.
                saveHomePageInfo(widgetConfig);//user data
                applyConfig( widgetConfig );  //刷新首頁
                if(callback != null){
                    callback.onSuccess(rs);
                }
            }

            @Override
            public void onError(ServiceException exx) {
                if( callback != null ) {
                    callback.onError(exx);
                }
            }
        });
    }

    private void uploadWidgetSettingsToServer( final String data, final RequestCallback<String> callback ) {
        final AppConfig appConfig=AppContextHolder.getAppBuildInfo();
        SystemStatus systemStatus= BaseApp.getInstance().getDataSource();

        WebServiceHelper.getDataModel().setHomePageInfo(appConfig.getAppID(), systemStatus.getStatusInfo().getEncryptUserFullID(),
                ServerManager.mSessionSvc, data,
                new RequestCallback<String>() {
                    @Override
                    public void onSuccess(Response<String> rs) {
                        // The outer finally makes the callback run even if reading the response
                        // fails; exceptions inside are only logged.
                        try {
                            String ver=null;
                            try {
                                Map<String, String> headers = rs.getHeaders();
                                if (headers != null) {
                                    // The revision header becomes the stored version. If it is
                                    // absent, ver stays null and saveVersion keeps the old value.
                                    ver = headers.get("X-Xqmsvc-Userdata-Rev");
                                }
                                InputStream stream = rs.getStream();
                                String jsonRs;
                                if (stream != null) {
                                    // The body is read only for logging.
                                    byte[] bytes = AppFileUtil.readBytes(stream);
                                    if (bytes != null && bytes.length > 0) {
                                        jsonRs = new String(bytes, Charsets.UTF_8);
                                        logger.info("upload HomePageInfo (Widget Settings) To Server success rs {}", jsonRs);
                                    }
                                }
                                HomePageManager.getInstance().saveVersion(ver);
                                logger.info("upload HomePageInfo (Widget Settings) To Server success ver {} ", ver);
                            } catch (Exception e) {
                                logger.error("process response of requestSetHomePageInfo fail! ", e);
                            }
                        } finally {
                            if (callback != null) {
                                callback.onSuccess(rs);
                            }
                        }
                    }

                    @Override
                    public void onError(ServiceException exx) {
                        logger.error("uploadHomeWidgetSettingToServer failure ", exx);
                        if (callback != null) callback.onError(exx);
                    }
                });
    }

}
