/*
 * Holds the app's configuration: process-wide static feature switches with a static parameter map,
 * plus per-instance identity, language, broker and mode settings. The instance fields are set
 * first. Then initialize derives the app ID, the locale and the trade mode from them, and merges
 * config/appbuildinfo.json, read through AssetLoader, into the shared parameter map. Many alias
 * getters return the same few values under different names. The mode getters let force-disable
 * flags override whatever setTradeMode and setAlertMode stored.
 */
package com.garnebex.djcore.data;

import android.app.Activity;
import android.os.Build;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.preference.EncryptedPreference;

import com.garnebex.djcore.util.DjHelper;

import dj.util.Charsets;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AppConfig {
    private static final Logger logger = LoggerFactory.getLogger(AppConfig.class);

    /**
     * The static switches below are public, writable and shared by the whole process, so a value
     * set anywhere is seen by every reader; the initializers are only starting values.
     */
    public static boolean mForceDisableEmgStock = false; // EmgStock(AS/AT)  is not available.

    public static boolean mForceDisableOversea = false; // Oversea stock is not available.

    public static boolean ENABLE_PATENT = true;

    // 個人權限查詢 導流 券商, 啟用 確認 Session 功能
    public static boolean mEnableTradeOrderConfirmSession = false;

    public static boolean mEnableTDateRef = true;

    public static boolean mEnableTradeBrokerNewFeature = true;

    public static boolean DEFAULT_CHECK_TDATE = true;

    public static boolean mEnableMatchQueryFutSubTotalView = false;

    public static boolean mEnableTradingFilterFromConfig = false;

    public static boolean mEnableHoldingStkGainLossView = false;

    public static boolean mEnableHoldingFutGainLossPremiumsDesc = false;

    public static boolean mEnableNewSymbolPageHTMLMenu = false;

    public static boolean mEnableNewTradeKeyboard = false;

    public static boolean mShowAllTickSubModeName = false;

    public static boolean mCAActivateUseADYear = true;

    public static boolean mEnableTradeSetting= false;

    public static boolean mShowHintArrowInHoldingField = false;

    public static boolean mShowManageTraceAccountSettingView = false;

    //黃金連續月, 期貨商品 顯示提醒每天 14:05 ~ 14:10 會自動轉倉
    public static boolean mShowGoldSymbolUnitHintMsg = false;

    //預設false
    public static boolean mSupportChangeQtyWhenChangePrice = false;

    //複委託 強制顯示 庫存 股數
    public static boolean mForceShowStockQtyDescForAllOT = false;

    public static boolean mEnableHoldingInfo0ToTrade = true;

    public static boolean mShowHoldingToTradeQtyDifferent= true;

    public static boolean mIsForceResetToStockOrder = false;

    public static String mOnlineSignSupportTradeAccoountType = "";

    public static boolean mForceClearNoAccountHintText = false;

    public static boolean mForceNoAccountNoAction = false;

    public static boolean mEnableCustomOptionMOrderBoxLogic = false;

    @Deprecated
    public static boolean mIsAutoSendOrderForCAReady = true;

    public static boolean mIsNewAutoSuggestionEditText = false;

    //是否為 舊版XQM CA
    public static boolean mIsOldXQMStyleCA = false;

    public static boolean mSupportMarginDayTradeRatio = false;
    public static boolean mSupportMarginLSRatio = false;
    public static boolean mSupportMonthlyIncomeRatio = false;

    //是否為 舊版XQM TA
    public static boolean mIsOldXQMStyleTA = false;

    //TA 組合指標鈕, 可顯示自選股圖示
    public static boolean mbTAShowFavIconOnIndicatorButton = false;
    public static boolean mbTAEnableMADeduction = true;

    public static boolean mbTAEnableMainChartDrawVolume = true;

    public static boolean mEnableNewTradeQueryUI = true;

    /**
     * 主圖的指標區與主圖之間，是否有分隔Bar.
     */
    public static boolean mbShowMainChartIndicatorBottomSeparate = false;

    /**
     * 主圖的底部時間與底部查詢區域之間，是否有分隔Bar.
     */
    public static boolean mbShowMainChartBottomSeparate = false;

    /**
     * 主圖的底部時間與底部查詢區域之間，是否有分隔Bar.
     */
    public static boolean mbShowMainChartLookupSpaceBottomSeparate = false;

    /**
     * 副圖(KD, ...)區域是否有Bottom Bar.
     */
    public static boolean mbShowSubChartBottomSeparate = false;

    /**
     * Shared by all instances and filled by initialize from the build-info JSON. Gson turns JSON
     * booleans into Boolean, strings into String and numbers into Double; a repeated merge
     * replaces the values of keys already present.
     */
    protected static HashMap<String, Object> gParameterMap = new HashMap<String, Object>();

    public static Object getParameter(String key) {
        return gParameterMap.get(key);
    }

    /**
     * Falls back to d only when the key is absent; a present value must be a Boolean, or the cast
     * throws ClassCastException, for example for a JSON string "true".
     */
    public static boolean getBooleanParameter(String key, boolean d) {
        if (gParameterMap.containsKey(key)) {
            return (Boolean) gParameterMap.get(key);
        }
        return d;
    }

    /**
     * Same lookup for strings; a JSON number stored under the key is a Double and fails the cast.
     */
    public static String getStringParameter(String key, String d) {
        if (gParameterMap.containsKey(key)) {
            return (String) gParameterMap.get(key);
        }
        return d;
    }
    public String mProdID = "";
    public String mBrokerID = "";
    /**
     * Used as the suffix of the app ID built by updateAppId.
     */
    public String mDeviceID = "GP";
    public String mAppVer = "";
    protected String mAppIDNoDevice = "";
    protected String mAppID = "";
    public String mAppName = "";
    /**
     * Feeds mLang in initialize, the config file names and keys below, and getAppInfoString.
     */
    public String mAppLang = "TW"; // TW CN US
    /**
     * Null until initialize runs, so getLang and its aliases return null before then.
     */
    private LocaleCode mLang = null;
    public String mBugSenseApiKey = "";
    /**
     * Ordered broker IDs; getFirstTSID treats element 0 as the app's own broker.
     */
    public ArrayList<String> mListTSID = new ArrayList<String>();
    public boolean mShowGrantPermissionDescrption = false;
    /**
     * Forced off by initialize on devices below API level 16.
     */
    public boolean mFullScreenActivityMsn = true;
    public boolean mDebugMode = true;
    /**
     * Overwritten by initialize from isDefaultBroker, so a value meant to stick must be set with
     * setTradeMode afterwards.
     */
    public boolean mTradeMode = false;
    public boolean mAlertMode = false;
    public boolean mForceDisableTradeMode = false;
    public boolean mForceDisableAlertMode = false;
    public boolean mDisableAddSubAccount = false;
    public boolean mDisableTradeHoldingFutureMultiple = false;
    public boolean mHideQueryDelQtyDescEmptyItem = false;
    public boolean mAutoLogoutAfterChangePwd = false;
    public ScreenSize mResType = ScreenSize.WH_None;
    public boolean mIsCACheckStatusShowErrorCode = false;
    public boolean mIsCheckServerResult = false;
    public boolean mIsExpireExtend = false;
    public boolean mEnableCaActivate = false;
    public boolean mCanChooseTradeServer = true;
    public boolean mEnablePortfolioPartialUpdate = true;
    public boolean mEnableNewSidebar = true;
    public boolean mEnableWarrantQuote = true;
    public boolean mOpenRelateSymbol = true;
    public boolean mShowRelateButton = true;
    public boolean mEnableSubGroupSecurity = true;

    public boolean mIsFullScreenLoginHolder = false;
    public MinTickType mSymbolChartMinTickType = MinTickType.L2;

    // 顯示 當沖交易提示
    public boolean mShowDayTradeAlert = false;

    public boolean mBillingFullStackPopupView = false;

    // 回報問題頁 顯示聯絡資料欄位
    public boolean mShowReportBugContact = true;


    /**
     * Must run after mProdID, mBrokerID, mDeviceID and mAppLang are set, because each step here
     * reads them. AssetLoader needs its context first; when the asset cannot be read, readAsset
     * returns null and the parameter map is left as it was.
     */
    public void initialize(Activity context) {
        updateAppId();

        mLang = LocaleCode.fromValue(mAppLang);

        // Example: mBrokerID "" or "MDJ" turns trade mode off; any other broker ID turns it on.
        mTradeMode = !isDefaultBroker();
        byte[] data = AssetLoader.readAsset("appbuildinfo.json");
        if (data != null) {
            Gson gson = new Gson();
            Type buildTypeObj = new TypeToken<HashMap<String, Object>>() {
            }.getType();
            // Decodes the bytes as UTF-8 explicitly instead of using the platform default charset.
            HashMap<String, Object> jsonObj = gson.fromJson(new String(data, Charsets.UTF_8), buildTypeObj);
            gParameterMap.putAll(jsonObj);
        }

        // API level 16 is Android 4.1; older devices get the full-screen flag cleared.
        if (Build.VERSION.SDK_INT < 16) {
            mFullScreenActivityMsn = false;
        }
        if (logger != null)
            logger.info("AppVersion : {}", mAppVer);
    }

    //產生 string 格式的 app id
    public void updateAppId() {
        // Example: mProdID "P1", mBrokerID "B2" and mDeviceID "GP" give "P1B2-GP" here and "P1B2"
        // on the next line; both are rebuilt from the current fields on each call.
        mAppID = String.format("%s%s-%s", mProdID, mBrokerID, mDeviceID);
        mAppIDNoDevice = String.format("%s%s", mProdID, mBrokerID);
    }

    /**
     * Builds the ID lazily on first use. Once it is non-empty it is not rebuilt, so after changing
     * the ID fields, call updateAppId directly.
     */
    public String getAppID() {
        if (mAppID.isEmpty()) {
            updateAppId();
        }
        return mAppID;
    }

    /**
     * If mProdID and mBrokerID are both empty the result stays empty, so updateAppId runs again on
     * every call.
     */
    public String getAppIDNoDevice() {
        if (mAppIDNoDevice.isEmpty()) {
            updateAppId();
        }
        return mAppIDNoDevice;
    }

    public LocaleCode getLang() {
        return mLang;
    }

    /*
     * The same values under the names the modes read them by; the language is the one the
     * field and title tables are looked up with.
     */
    public String getAppId() {
        return getAppID();
    }

    public String getAppVersion() {
        return getAppVer();
    }

    public String getVersion() {
        return getAppVer();
    }

    public String getVersionName() {
        return getAppVer();
    }

    public String getAppName() {
        return mAppName;
    }

    public String getBrokerId() {
        return mBrokerID;
    }

    public LocaleCode getLocale() {
        return getLang();
    }

    public boolean isTradeEnabled() {
        return isTradeMode();
    }

    /** The app's own broker: the first of its TSIDs. */
    public String getTsId() {
        return getFirstTSID();
    }

    public String getTSID() {
        return getFirstTSID();
    }

    public LocaleCode getLanguage() {
        return getLang();
    }

    public LocaleCode getAppUserLogInfo() {
        return getLang();
    }

    /**
     * Reads mAppID directly, so the ID part is empty until updateAppId or getAppID has run; a
     * typical result is "P1B2-GP,5.0,TW".
     */
    public String getAppInfoString() {
        return String.format("%s,%s,%s", mAppID, mAppVer, mAppLang);
    }

    /**
     * A null or empty ID, or "MDJ", counts as the default broker; the comparison is
     * case-sensitive.
     */
    public boolean isDefaultBroker() {
        return DjHelper.isNullOrEmpty(mBrokerID) || mBrokerID.equals("MDJ");
    }

    /**
     * Replaces the whole list, keeping the array's order and any duplicates.
     */
    public void setListTSID(String[] asTSIDs) {
        mListTSID.clear();
        for (String tsid : asTSIDs) {
            mListTSID.add(tsid);
        }
    }

    public boolean containsTSID(String brokerID) {
        return mListTSID.contains(brokerID);
    }

    /**
     * Returns the live list, so changes made by a caller alter this config.
     */
    public List<String> getListTSID() {
        return mListTSID;
    }

    /**
     * Returns "" for the default broker even when TSIDs are set, and "" when the list is empty.
     */
    public String getFirstTSID() {
        if (isDefaultBroker()) {
            return "";
        } else if (mListTSID.isEmpty()) {
            return "";
        }
        return mListTSID.get(0);
    }

    /**
     * Falls back to mDebugMode only when AppDebug.isDebuggable throws.
     */
    public boolean isDebug() {
        try {
            return AppDebug.isDebuggable();
        } catch (Exception e) {
            return mDebugMode;
        }
    }

    public void setTradeMode(boolean a_isTradeMode) {
        mTradeMode = a_isTradeMode;
    }

    /**
     * mForceDisableTradeMode wins over any value stored by setTradeMode or initialize.
     */
    public boolean isTradeMode() {
        if (mForceDisableTradeMode)
            return false;
        return mTradeMode;
    }

    public void setAlertMode(boolean a_isAlertMode) {
        mAlertMode = a_isAlertMode;
    }

    public boolean isAlertMode() {
        // 強迫不啟用 就不理
        if (mForceDisableAlertMode)
            return false;
        return mAlertMode;
    }


    public boolean isHideQueryDelQtyDescEmptyItem() {
        return mHideQueryDelQtyDescEmptyItem;
    }

    /** Whether the bug-report form shows (and checks) its phone/email contact block. */
    public boolean isContactEnabled() {
        return mShowReportBugContact;
    }

    public String getAppVer() {
        return mAppVer;
    }

    /**
     * Example: prefix "BROKER" with mAppLang "TW" gives "BROKER_CFG_TW.xml".
     */
    public String getConfigFileName(String prefix) {
        return String.format("%s_CFG_%s.xml", prefix, mAppLang);
    }

    /**
     * With mAppLang "CN" this gives "BROKER_CFG_JSN_CN".
     */
    public String getBrokerConfigKey() {
        return String.format("BROKER_CFG_JSN_%s", mAppLang);
    }

    public String getSymbolWebDataKey() {
        return "SymbolWebData_2020";
    }

    public String getWebUrlKey() {
        return "WebURL";
    }
}
