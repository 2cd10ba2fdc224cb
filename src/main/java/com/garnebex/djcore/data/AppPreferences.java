/*
 * Holds the app's per-user display, notification and quick-order settings in memory, loads them
 * either from the encrypted preference store or, on first use, from the server setting config and
 * the current broker's defaults, and writes them back under keys prefixed with the user ID. Field
 * setters that change a value mark the object dirty and synchronously tell every registered
 * ChangeListener. Nothing reaches the store until flushIfDirty or save writes all fields in one
 * transaction. restoreFromStore picks the load path: a stored ready flag of 1 means the stored
 * values are read, otherwise the server config is applied and flushed with the ready flag set.
 * setUserId must come before any load or save, because each user-scoped key is built from mUserID
 * at the moment of the call.
 */
package com.garnebex.djcore.data;

import com.garnebex.djcore.data.account.AccountService;
import com.garnebex.djcore.data.preference.EncryptedPreference;
import com.garnebex.djcore.data.preference.PreferenceKey;
import com.garnebex.djcore.data.preference.SettingsConfig;
import com.garnebex.djcore.data.lightingorder.LightingOrderPriceType;
import com.garnebex.djcore.data.lightingorder.TransactionRevealType;
import com.garnebex.djcore.data.settings.SettingGroup;
import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.pushmsg.model.xml.MsgTypeDef;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.config.broker.BrokerList;
import com.garnebex.djcore.util.CallbackList;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.version.KeyedItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Extends CallbackList; its mArrayCallback holds the ChangeListener instances that
 * markDirtyAndNotify calls after each changed value.
 */
public class AppPreferences extends CallbackList<AppPreferences.ChangeListener> {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Persisted as 1 or 0 under APP_PREFERENCE_READY, and loadPreferenceReady treats only a stored
     * 1 as true, which decides whether stored values or the server config are loaded.
     */
    protected boolean mPreferenceReady;
    protected boolean mWakeLock;
    /**
     * Fallback for mAutoLogoutPeriod when the store holds nothing under its key.
     */
    private final int DEFAULT_AUTOLOGOUTPERIOD = 0;
    protected int mAutoLogoutPeriod;
    protected int mPushNotifyAutoHidePeriod;
    protected int mMatchHintAutoHidePeriod;
    protected boolean mShowSubtitle; //報價,即時,報價提示區內容,開關
    protected boolean mShowMatchHint = true; //成交提示,開關
    /**
     * Filled only by reloadBrokerHints, one entry per broker in the trade cache; a tsid absent
     * from it reads as shown and cannot be set.
     */
    protected Map<String, Boolean> mShowMatchHintMap = new HashMap<>(); //成交提示,開關,key = tsid
    protected boolean mShowOrderHint = false; //委託提示,開關
    protected Map<String, Boolean> mShowOrderHintMap = new HashMap<>(); //委託提示,開關,key = tsid
    protected boolean mShowMatchHintTone = true; //成交提示,聲音
    protected boolean mShowPushNotification = true; //推播通知
    protected boolean mShowPurchaseNotification = true; //購買通知
    /**
     * Filled only by loadPushNotificationSettings from the visible registry types; a flag absent
     * from it reads as off and cannot be set.
     */
    protected Map<String, Boolean> mShowPushNotificationMap = new HashMap<>(); //各種推播提示, key = enable flag
    protected boolean mShowPushNotificationSound = false; //推播通知,聲音
    protected boolean mShowAlertFastTrade = false; //警示紀錄,交易按鈕
    /**
     * Starts at 1, and loadSettings uses the current value as its fallback when nothing is stored.
     */
    protected int mSimTradeDataPolicy = 1;
    protected boolean mShowSymbolStatus = true; //K線,即時報價區,股票狀況
    protected boolean mIsUseDefaultColorSetting = true; //預設色彩
    protected boolean mShowUpDownMark = true; //K線,即時報價區,漲跌標示
    /**
     * Instrument ids passed to setChartDrawerId since the last saveAllToStore, kept so that call
     * can remove their stored keys.
     */
    private Set<Integer> mChartDrawerIDSet = new HashSet<>();

    protected boolean mLightingOrderEnable = true;
    protected boolean mRiskWarningEnable = true;
    protected boolean mOrderConfirmEnable = true;
    protected boolean mDeleteOrderConfirmEnable = true;
    protected LightingOrderPriceType mStockFlagPriceType = LightingOrderPriceType.LimitUpDown;
    protected LightingOrderPriceType mOptionFlagPriceType = LightingOrderPriceType.RangeMarketPrice;
    protected int mAutoLockSec = 10;
    protected TransactionRevealType mTransactionRevealType = TransactionRevealType.Single;
    protected boolean mDragChangePriceEnable = false;
    protected boolean mIsUserFirstEnterApp = true;

    /**
     * Choices offered for the stock, option and reveal settings, rebuilt in place by
     * applyDefaultFlags and handed out directly by the getters.
     */
    protected List<LightingOrderPriceType> mStockFlagPriceOptionList = new ArrayList<>();
    protected List<LightingOrderPriceType> mOptionFlagPriceOptionList = new ArrayList<>();
    protected List<TransactionRevealType> mTransactionRevealOptionList = new ArrayList<>();

    protected AppPreferences.ChangeListener mAppPrefChangeCB;
    /**
     * Set by markDirtyAndNotify, cleared by flushIfDirty after a write and by loadSettings after a
     * load.
     */
    protected boolean mDirty;
    /**
     * Prefix of every user-scoped key; null or empty means keys are used with no prefix.
     */
    protected String mUserID;
    protected List<SettingGroup> mSystemSettingData;

    public void setUserId(String userId) {
        // Only stores the prefix: fields keep their current values until a load runs, and any
        // later flush writes them under the new user's keys.
        mUserID = userId;
    }

    /**
     * Writes every field, the push flags and the per-broker hints to the shared app setting store
     * in one transaction, then clears the flag; with nothing changed since the last load or flush
     * it does nothing. If the write throws, mDirty stays true because it is cleared only
     * afterwards.
     */
    public void flushIfDirty() {
        if (mDirty) {
            saveAllSettings(AppContextHolder.getAppSetting());
            mDirty = false;
        }
    }

    public void save() {
        // Same as flushIfDirty; there is no forced write of unchanged values.
        flushIfDirty();
    }

    /*
     * The same settings under the names the setting pages use.
     */
    public void setKeepScreenOn(boolean value) {
        // Each alias below forwards to the matching field accessor, so the setters still mark
        // dirty and notify only on a real change.
        setWakeLock(value);
    }

    public int getAutoLogoutMinutes() {
        return getAutoLogoutPeriod();
    }

    public int getPushDismissDelay() {
        return getPushNotifyAutoHidePeriod();
    }

    public void setPushNotificationAutoHideTime(int value) {
        setPushNotifyAutoHidePeriod(value);
    }

    public int getMatchDismissDelay() {
        return getMatchHintAutoHidePeriod();
    }

    public void setMatchHintAutoHideTime(int value) {
        setMatchHintAutoHidePeriod(value);
    }

    public boolean isShowQuoteSubtitle() {
        return isShowSubtitle();
    }

    public void setShowQuoteSubtitle(boolean value) {
        setShowSubtitle(value);
    }

    public void setMatchHintTone(boolean value) {
        setShowMatchHintTone(value);
    }

    public boolean isPushNotificationTone() {
        return isShowPushNotificationSound();
    }

    public void setPushNotificationTone(boolean value) {
        setShowPushNotificationSound(value);
    }

    public boolean isPushTypeEnabled(String flagName) {
        // A flag not loaded into the push map reads as false.
        return isShowPushNotificationFor(flagName);
    }

    /** The key of a setting for the current user. */
    public String getKey(final KeyedItem item) {
        // For user "u42" and an item whose key is "K" this gives "u42_K".
        return buildKey(item);
    }

    public String keyOf(final KeyedItem item) {
        // Identical to getKey; both forward to buildKey(item).
        return buildKey(item);
    }

    public boolean isPreferenceReady() {
        return mPreferenceReady;
    }

    public void setPreferenceReady(boolean value) {
        // Only a real change marks dirty and notifies; the other field setters follow the same
        // pattern, so listeners fire once per change, not once per call.
        if (value != mPreferenceReady) {
            mPreferenceReady = value;
            markDirtyAndNotify();
        }
    }

    public boolean isWakeLock() {
        return mWakeLock;
    }

    public void setWakeLock(boolean value) {
        if (value != mWakeLock) {
            mWakeLock = value;
            markDirtyAndNotify();
        }
    }

    public int getAutoLogoutPeriod() {
        return mAutoLogoutPeriod;
    }

    public int getPushNotifyAutoHidePeriod() {
        return mPushNotifyAutoHidePeriod;
    }

    public int getMatchHintAutoHidePeriod() {
        return mMatchHintAutoHidePeriod;
    }

    public void setAutoLogoutPeriod(int value) {
        // Stored as given with no range check; a server value that fails to parse arrives here as
        // 0.
        if (value != mAutoLogoutPeriod) {
            mAutoLogoutPeriod = value;
            markDirtyAndNotify();
        }
    }

    public void setPushNotifyAutoHidePeriod(int value) {
        if (value != mPushNotifyAutoHidePeriod) {
            mPushNotifyAutoHidePeriod = value;
            markDirtyAndNotify();
        }
    }

    public void setMatchHintAutoHidePeriod(int value) {
        if (value != mMatchHintAutoHidePeriod) {
            mMatchHintAutoHidePeriod = value;
            markDirtyAndNotify();
        }
    }

    public boolean isShowSubtitle() {
        return mShowSubtitle;
    }

    public void setShowSubtitle(boolean value) {
        if (value != mShowSubtitle) {
            mShowSubtitle = value;
            markDirtyAndNotify();
        }
    }

    public boolean isShowMatchHint() {
        return mShowMatchHint;
    }

    public void setShowMatchHint(boolean value) {
        if (value != mShowMatchHint) {
            mShowMatchHint = value;
            markDirtyAndNotify();
        }
    }

    public boolean isShowMatchHintFor(String tsid) {
        // Returns true for a tsid not loaded from the broker list, so a broker missing from the
        // trade cache still shows hints.
        if (!mShowMatchHintMap.containsKey(tsid)) {
            return true;
        }
        return mShowMatchHintMap.get(tsid);
    }

    public void setShowMatchHintFor(String tsid, boolean value) {
        // Unknown tsids are ignored rather than added, so the keys stay exactly those
        // reloadBrokerHints put there.
        if (!mShowMatchHintMap.containsKey(tsid)) {
            return;
        }

        Boolean orgValue = mShowMatchHintMap.get(tsid);
        // A stored null falls through and is replaced by the new value.
        if (orgValue != null) {
            if (value == orgValue) {
                return;
            }
        }

        mShowMatchHintMap.put(tsid, value);
        markDirtyAndNotify();
    }

    public boolean isShowOrderHint() {
        return mShowOrderHint;
    }

    public void setShowOrderHint(boolean value) {
        if (value != mShowOrderHint) {
            mShowOrderHint = value;
            markDirtyAndNotify();
        }
    }

    public boolean isShowOrderHintFor(String tsid) {
        // Same rules as the match-hint pair: an unknown tsid reads as true, and the setter never
        // adds one.
        if (!mShowOrderHintMap.containsKey(tsid)) {
            return true;
        }
        return mShowOrderHintMap.get(tsid);
    }

    public void setShowOrderHintFor(String tsid, boolean value) {
        if (!mShowOrderHintMap.containsKey(tsid)) {
            return;
        }

        Boolean orgValue = mShowOrderHintMap.get(tsid);
        if (orgValue != null) {
            if (value == orgValue) {
                return;
            }
        }

        mShowOrderHintMap.put(tsid, value);
        markDirtyAndNotify();
    }

    public boolean isShowMatchHintTone() {
        return mShowMatchHintTone;
    }

    public void setShowMatchHintTone(boolean value) {
        if (value != mShowMatchHintTone) {
            mShowMatchHintTone = value;
            markDirtyAndNotify();
        }
    }

    public void setShowPurchaseNotification(boolean value) {
        if (mShowPurchaseNotification != value) {
            mShowPurchaseNotification = value;
            markDirtyAndNotify();
        }
    }

    public boolean isShowPushNotificationFor(String flagName) {
        // Unlike the two hint maps, a missing key reads as false here.
        if (!mShowPushNotificationMap.containsKey(flagName)) {
            return false;
        }
        return mShowPushNotificationMap.get(flagName);
    }

    public void setShowPushNotificationFor(String flagName, boolean value) {
        // Flags are added only by loadPushNotificationSettings; any other name is ignored.
        if (!mShowPushNotificationMap.containsKey(flagName)) {
            return;
        }

        Boolean orgValue = mShowPushNotificationMap.get(flagName);
        // The Boolean is unboxed for the comparison, so an equal value skips the write and the
        // notification.
        if (orgValue != value) {
            mShowPushNotificationMap.put(flagName, value);
            markDirtyAndNotify();
        }
    }

    public boolean isShowPushNotificationSound() {
        return mShowPushNotificationSound;
    }

    public void setShowPushNotificationSound(boolean value) {
        if (mShowPushNotificationSound != value) {
            mShowPushNotificationSound = value;
            markDirtyAndNotify();
        }
    }

    public boolean isShowAlertFastTrade() {
        return mShowAlertFastTrade;
    }

    public void setShowAlertFastTrade(boolean value) {
        if (mShowAlertFastTrade != value) {
            mShowAlertFastTrade = value;
            markDirtyAndNotify();
        }
    }

    public void setSimTradeDataPolicy(int dataPolicy) {
        // Stored under APP_SIMULATEUPDATE as the raw int.
        if (mSimTradeDataPolicy != dataPolicy) {
            mSimTradeDataPolicy = dataPolicy;
            markDirtyAndNotify();
        }
    }

    public int getSimTradeDataPolicy() {
        return mSimTradeDataPolicy;
    }

    public void setUseDefaultColorSetting(boolean value) {
        if (mIsUseDefaultColorSetting != value) {
            mIsUseDefaultColorSetting = value;
            markDirtyAndNotify();
        }
    }

    public boolean isUseDefaultColorSetting() {
        return mIsUseDefaultColorSetting;
    }

    public void setShowSymbolStatus(boolean value) {
        if (mShowSymbolStatus != value) {
            mShowSymbolStatus = value;
            markDirtyAndNotify();
        }
    }

    public boolean isShowSymbolStatus() {
        return mShowSymbolStatus;
    }

    public void setShowUpDownMark(boolean value) {
        if (mShowUpDownMark != value) {
            mShowUpDownMark = value;
            markDirtyAndNotify();
        }
    }

    public boolean isShowUpDownMark() {
        return mShowUpDownMark;
    }

    public int getIntSetting(String tsid, PreferenceKey key, EncryptedPreference prefs) {
        // Reads an int stored under the given tsid as prefix instead of the current user ID: tsid
        // "T1" and a key whose getKey() is "K" read "T1_K". Returns 0 without touching the store
        // when tsid is null or empty or key or prefs is null.
        int value = 0;
        if (!DjHelper.isNullOrEmpty(tsid) && key != null && prefs != null) {
            String preKey = this.buildKeyFor(tsid, key);
            value = prefs.getInt(preKey);
        }
        return value;
    }

    public String buildKey(final KeyedItem item) {
        // Prefixes the item's key with the current user ID.
        return buildKeyFor(mUserID, item);
    }

    public String getUserKeyFor(String baseKey) {
        // Like buildKey(item), but for a raw string key.
        return buildKey(mUserID, baseKey);
    }

    public String buildKeyFor(String userID, final KeyedItem item) {
        return buildKey(userID, item.getKey());
    }

    public String buildKey(String userID, String baseKey) {
        // Joins with an underscore, so ("u42", "K") gives "u42_K"; a null or empty user ID returns
        // "K" as is, so settings made before a user is set share unprefixed keys.
        if (!DjHelper.isNullOrEmpty(userID)) {
            return userID + '_' + baseKey;
        } else {
            return baseKey;
        }
    }

    protected String pushNotificationKey(String msgType) {
        // With user "u42", a push key of "P" and flag "f" the result is "u42_P_f"; callers pass
        // enable-flag names, the same strings used as push map keys.
        return buildKey(PreferenceKey.APP_SHOWPUSHNOTIFICATION) + '_' + msgType;
    }

    public void saveAllToStore(EncryptedPreference prefs) {
        // Deletes the current user's stored settings in one transaction, then reloads the push
        // map. In-memory fields keep their values and mDirty is not touched.
        prefs.beginTransaction();
        prefs.removeKey(this.buildKey(PreferenceKey.APP_PREFERENCE_READY));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_WAKELOCK));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_AUTOLOGOUTPERIOD));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_PUSH_NOTIFY_AUTO_HIDE_PERIOD));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_MATCH_HINT_AUTO_HIDE_PERIOD));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_SHOWSUBTITLE));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_SHOWMATCHHINT));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_SHOWORDERHINT));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_SHOWMATCHHINTTONE));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_SHOWPUSHNOTIFICATION));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_SHOWPURCHASENOTIFICATION));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_SHOWPUSHNOTIFICATIONSOUND));
        prefs.removeKey(this.buildKey(PreferenceKey.ALERT_RECORD_SHOW_TRADE_BUTTON));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_SIMULATEUPDATE));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_SHOW_DAY_TRADING_INFO));
        prefs.removeKey(this.buildKey(PreferenceKey.APP_SHOW_UP_DOWN_MARK));
        prefs.removeKey(this.buildKey(PreferenceKey.NewsContentFontSize));
        prefs.removeKey(this.buildKey(PreferenceKey.NewsProviderParams));
        prefs.removeKey(this.buildKey(PreferenceKey.LAUNCHER_DATA_FAV_APP));
        prefs.removeKey(this.buildKey(PreferenceKey.HOME_PAGE_INFO));

        // These keys are removed without the user prefix, so they are not scoped to one user.
        prefs.removeKey(PreferenceKey.TAParamPreference.getKey());
        prefs.removeKey(PreferenceKey.WARRANT_SEARCH_HISTORY.getKey());
        prefs.removeKey(PreferenceKey.LAUNCHER_SHOW_DRAG_DROP_HELP.getKey());

        prefs.removeKey(PreferenceKey.APP_SKIP_LOGOUT.getKey());

        prefs.removeKey(this.buildKey(PreferenceKey.FLASH_PLACE_ORDER_CONFIRM_TODAY));
        prefs.removeKey(this.buildKey(PreferenceKey.FLASH_PLACE_DELETE_CONFIRM_TODAY));
        prefs.removeKey(this.buildKey(PreferenceKey.PLACE_CACHE_LIST));
        prefs.removeKey(this.buildKey(PreferenceKey.PLACE_CACHE_KEEP_ORDER_AFTER_SENDING));
        prefs.removeKey(this.buildKey(PreferenceKey.STOCK_STRATEGY_FIRST_OPEN_TUTORIAL));
        prefs.removeKey(this.buildKey(PreferenceKey.STOCK_STRATEGY_USER_DEF_PARA));

        prefs.removeKey(PreferenceKey.CHART_PERMISSION_NOTIFY_DIALOG_SHOWN.getKey());
        prefs.removeKey(this.buildKey(PreferenceKey.STOCK_ODD_FEE_MSG_TODAY));

        prefs.removeKey(this.buildKey(PreferenceKey.APP_COLOR_SETTING_DEFAULT));
        prefs.removeKey(this.buildKey(PreferenceKey.SHOW_COLOR_SETTING_HINT));
        prefs.removeKey(this.buildKey(PreferenceKey.SHOW_IMPORT_BROKER_PORTFOLIO_DIALOG));

        // Per-flag, per-broker and per-instrument keys are removed only for entries held in memory
        // now; stored entries not loaded in this session stay in the store.
        for (String type : mShowPushNotificationMap.keySet()) {
            prefs.removeKey(pushNotificationKey(type));
        }

        for (String type : mShowMatchHintMap.keySet()) {
            prefs.removeKey(matchHintKey(type));
        }

        for (String type : mShowOrderHintMap.keySet()) {
            prefs.removeKey(orderHintKey(type));
        }

        for (Integer id:mChartDrawerIDSet) {
            prefs.removeKey(chartDrawerKey(id));
        }

        // Cleared so the removed drawer keys are not removed again by a later call.
        mChartDrawerIDSet.clear();

        prefs.commitTransaction();

        // Runs after the commit so getInt2 finds no stored flag and each visible type falls back
        // to its registry default; its closing flushIfDirty writes every field back at once if the
        // object was already dirty.
        loadPushNotificationSettings();
    }

    private void loadPreferenceReady(EncryptedPreference prefs) { //restore
        // With a null store nothing is loaded and every field keeps its current value.
        if (prefs != null) {
            int pcf = prefs.getInt(buildKey(PreferenceKey.APP_PREFERENCE_READY));
            // Only a stored 1 counts as ready; every other value sends the load to the server
            // config.
            mPreferenceReady = (pcf == 1);
            if (!mPreferenceReady) { // nothing stored yet: take the setting config
                loadFromServer();
            } else {
                loadSettings(prefs);
            }
        }
    }

    protected void loadSettings(EncryptedPreference prefs) {
        // Assigns fields directly rather than through setters, so loading fires no listener
        // callbacks, and the final mDirty = false drops any change still pending from before the
        // load.
        mWakeLock = (prefs.getInt(buildKey(PreferenceKey.APP_WAKELOCK))) == 1;
        // getInt2 takes an explicit fallback for a missing key: the three periods fall back to 0,
        // match hint, order hint, hint tone, symbol status and up/down mark to on, and push,
        // purchase, push sound and the alert trade button to off.
        mAutoLogoutPeriod = prefs.getInt2(buildKey(PreferenceKey.APP_AUTOLOGOUTPERIOD), DEFAULT_AUTOLOGOUTPERIOD);
        mPushNotifyAutoHidePeriod = prefs.getInt2(buildKey(PreferenceKey.APP_PUSH_NOTIFY_AUTO_HIDE_PERIOD), 0);
        mMatchHintAutoHidePeriod = prefs.getInt2(buildKey(PreferenceKey.APP_MATCH_HINT_AUTO_HIDE_PERIOD), 0);
        mShowSubtitle = (prefs.getInt(buildKey(PreferenceKey.APP_SHOWSUBTITLE))) == 1;
        mShowMatchHint = prefs.getInt2(buildKey(PreferenceKey.APP_SHOWMATCHHINT), 1) == 1;
        mShowOrderHint = prefs.getInt2(buildKey(PreferenceKey.APP_SHOWORDERHINT), 1) == 1;
        mShowMatchHintTone = prefs.getInt2(buildKey(PreferenceKey.APP_SHOWMATCHHINTTONE), 1) == 1;
        mShowPushNotification = prefs.getInt2(buildKey(PreferenceKey.APP_SHOWPUSHNOTIFICATION), 0) == 1;
        mShowPurchaseNotification = prefs.getInt2(buildKey(PreferenceKey.APP_SHOWPURCHASENOTIFICATION), 0) == 1;
        mShowPushNotificationSound = prefs.getInt2(buildKey(PreferenceKey.APP_SHOWPUSHNOTIFICATIONSOUND), 0) == 1;
        mShowAlertFastTrade = prefs.getInt2(buildKey(PreferenceKey.ALERT_RECORD_SHOW_TRADE_BUTTON), 0) == 1;
        // Falls back to the field's current value rather than a constant.
        mSimTradeDataPolicy = prefs.getInt2(buildKey(PreferenceKey.APP_SIMULATEUPDATE), mSimTradeDataPolicy);
        mShowSymbolStatus = prefs.getInt2(buildKey(PreferenceKey.APP_SHOW_DAY_TRADING_INFO), 1) == 1;
        mShowUpDownMark = prefs.getInt2(buildKey(PreferenceKey.APP_SHOW_UP_DOWN_MARK), 1) == 1;
        mIsUseDefaultColorSetting = prefs.getBoolean(buildKey(PreferenceKey.APP_COLOR_SETTING_DEFAULT), mIsUseDefaultColorSetting);
        // Both steps need the trade cache: option lists follow the current user's broker, hint
        // maps follow the broker list, and with no cache they become the fixed lists and empty
        // maps.
        loadFlagSettings(prefs);
        reloadBrokerHints();
        // Writes true straight to the store on every load; this value is not a field and does not
        // go through mDirty.
        saveFlashPlaceRiskNoticeConfirm(true);
        mDirty = false;
    }

    protected void loadFlagSettings(EncryptedPreference prefs) {
        // Rebuilt first so the option lists match the current broker before the chosen values are
        // read.
        applyDefaultFlags(getLightingOrderSetting());

        // Stored ints map back through fromValue; the two price types, the reveal type and drag
        // change have no explicit fallback, while lighting order, risk warning, order confirm and
        // delete confirm default to on and auto lock to 10.
        mStockFlagPriceType = LightingOrderPriceType.fromValue(prefs.getInt(buildKey(PreferenceKey.APP_STOCK_FLAG_PRICE)));
        mOptionFlagPriceType = LightingOrderPriceType.fromValue(prefs.getInt(buildKey(PreferenceKey.APP_OPTION_FLAG_PRICE)));
        mLightingOrderEnable = prefs.getInt2(buildKey(PreferenceKey.APP_LIGHTING_ORDER), 1) == 1;
        mRiskWarningEnable = prefs.getInt2(buildKey(PreferenceKey.APP_RISK_WARNING), 1) == 1;
        mOrderConfirmEnable = prefs.getInt2(buildKey(PreferenceKey.APP_ORDER_CONFIRM), 1) == 1;
        mDeleteOrderConfirmEnable = prefs.getInt2(buildKey(PreferenceKey.APP_DELETE_ORDER_CONFIRM), 1) == 1;
        mAutoLockSec = prefs.getInt2(buildKey(PreferenceKey.APP_AUTO_LOCK_SEC), 10);
        mTransactionRevealType = TransactionRevealType.fromValue(prefs.getInt(buildKey(PreferenceKey.APP_TRANSACTION_REVEAL)));
        mDragChangePriceEnable = prefs.getInt(buildKey(PreferenceKey.APP_DRAG_CHANGE_PRICE)) == 1;
    }

    protected BrokerList.Broker.TradeDefaultSetting.LightOrderSetting getLightingOrderSetting() {
        // Looks up the current user's broker by tsid in the cached broker configuration; null when
        // there is no cache or no match, and callers then use server values or fixed option lists.
        String tsid = AccountService.getInstance().getUserInfo().getTSID();
        BrokerConfiguration brokerConfig = TradeDataManager.getInstance().getTradeCache();
        if (brokerConfig == null) {
            return null;
        }
        BrokerList.Broker broker = brokerConfig.brokers.findBroker(tsid);
        if (broker == null) {
            return null;
        }
        return broker.tradeDefaultSetting.lightingOrderSetting;
    }

    public void loadSettingConfig() {
        // Applies only the quick-order group of the stored server config; the other groups are
        // left alone.
        applyTradingSettings((SettingsConfig) AppObjectStore.get(DataTableType.SettingConfig));
    }

    protected void applyServerSettings(SettingsConfig settingsConfig) {
        // Tags match case-insensitively and unknown ones are ignored; each match goes through a
        // setter, so every changed value marks dirty and notifies at once, and a repeated tag is
        // applied again with the last one winning.
        for (SettingGroup grp : settingsConfig.getSystemSettingGroups()) {
            for (SettingItem itm : grp.items) {
                if (itm.tag.equalsIgnoreCase("autoLogoutPeriod")) {
                    // A value that does not parse becomes 0; for booleans only "1" is true.
                    setAutoLogoutPeriod(parseInt(itm.value));
                } else if (itm.tag.equalsIgnoreCase("wakeLock")) {
                    setWakeLock(parseBoolean(itm.value));
                } else if (itm.tag.equalsIgnoreCase("showQuoteSubTitle")) {
                    setShowSubtitle(parseBoolean(itm.value));
                } else if (itm.tag.equalsIgnoreCase("showOrderHint")) {
                    setShowOrderHint(parseBoolean(itm.value));
                } else if (itm.tag.equalsIgnoreCase("showMatchHint")) {
                    setShowMatchHint(parseBoolean(itm.value));
                } else if (itm.tag.equalsIgnoreCase("matchHintAutoHide")) {
                    setMatchHintAutoHidePeriod(parseInt(itm.value));
                } else if (itm.tag.equalsIgnoreCase("showMatchHintTone")) {
                    setShowMatchHintTone(parseBoolean(itm.value));
                }
            }
        }

    }

    private void reloadBrokerHints() {
        // Cleared first so brokers dropped from the cache lose their entries; with no cache the
        // maps stay empty and every tsid reads as shown.
        mShowMatchHintMap.clear();
        mShowOrderHintMap.clear();
        BrokerConfiguration tradeCache = TradeDataManager.getInstance().getTradeCache();
        if (tradeCache != null && tradeCache.brokers != null && tradeCache.brokers.brokers != null) {
            for (BrokerList.Broker broker : tradeCache.brokers.brokers) {
                // Read straight from the app setting store with a default of true, under keys
                // built from mUserID at this moment.
                boolean matchHintValue = AppContextHolder.getAppSetting().getBoolean(matchHintKey(broker.tsid), true);
                boolean orderHintValue = AppContextHolder.getAppSetting().getBoolean(orderHintKey(broker.tsid), true);
                mShowMatchHintMap.put(broker.tsid, matchHintValue);
                mShowOrderHintMap.put(broker.tsid, orderHintValue);
            }
        }
    }

    private String matchHintKey(String tsid) {
        // User "u42", a match hint key of "M" and tsid "B1" give "u42_M_B1"; orderHintKey builds
        // the same shape from the order hint key.
        return buildKey(PreferenceKey.APP_SHOWMATCHHINT) + '_' + tsid;

    }

    private String orderHintKey(String tsid) {
        return buildKey(PreferenceKey.APP_SHOWORDERHINT) + '_' + tsid;
    }

    protected void applyUpDownSettings(SettingsConfig settingsConfig) {
        // Reads the quote field groups; only the up/down mark and symbol status tags are used.
        for (SettingGroup grp : settingsConfig.getQuoteFieldSettingGroups()) {
            for (SettingItem itm : grp.items) {
                if (itm.tag.equalsIgnoreCase("showUpDownMark")) {
                    setShowUpDownMark(parseBoolean(itm.value));
                } else if (itm.tag.equalsIgnoreCase("showSymbolStatus")) {
                    setShowSymbolStatus(parseBoolean(itm.value));
                }
            }
        }
    }

    protected void applyAlertSettings(SettingsConfig settingsConfig) {
        // Reads the notification groups for the push auto-hide period, push sound and alert trade
        // button.
        for (SettingGroup grp : settingsConfig.getNotificationSettingGroups()) {
            for (SettingItem itm : grp.items) {
                if (itm.tag.equalsIgnoreCase("autoHideAlertMessage")) {
                    setPushNotifyAutoHidePeriod(parseInt(itm.value));
                } else if (itm.tag.equalsIgnoreCase("showPushNotificationTone")) {
                    setShowPushNotificationSound(parseBoolean(itm.value));
                } else if (itm.tag.equalsIgnoreCase("showAlertFastTrade")) {
                    setShowAlertFastTrade(parseBoolean(itm.value));
                }
            }
        }
    }

    protected void applyTradingSettings(SettingsConfig settingsConfig) {
        // For each tag except lightingOrder, a found broker setting supplies the value and the
        // server item is used only when no broker matches. Values change only for tags present in
        // the config, so a broker default whose tag is absent there is not applied.
        BrokerList.Broker.TradeDefaultSetting.LightOrderSetting lightingOrderSetting = getLightingOrderSetting();

        for (SettingGroup grp : settingsConfig.getLightingOrderGroup()) {
            for (SettingItem itm : grp.items) {
                if (itm.tag.equalsIgnoreCase("lightingOrder")) {
                    setLightingOrderEnable(parseBoolean(itm.value));
                } else if (itm.tag.equalsIgnoreCase("riskWarning")) {
                    if (lightingOrderSetting != null) {
                        setRiskWarningEnable(parseBoolean(lightingOrderSetting.riskWarning));
                    } else {
                        setRiskWarningEnable(parseBoolean(itm.value));
                    }
                } else if (itm.tag.equalsIgnoreCase("orderConfirm")) {
                    if (lightingOrderSetting != null) {
                        setOrderConfirmEnable(parseBoolean(lightingOrderSetting.orderConfirm));
                    } else {
                        setOrderConfirmEnable(parseBoolean(itm.value));
                    }
                } else if (itm.tag.equalsIgnoreCase("deleteOrderConfirm")) {
                    if (lightingOrderSetting != null) {
                        setDeleteOrderConfirmEnable(parseBoolean(lightingOrderSetting.deleteOrderConfirm));
                    } else {
                        setDeleteOrderConfirmEnable(parseBoolean(itm.value));
                    }
                } else if (itm.tag.equalsIgnoreCase("stockFlagPrice")) {
                    if (lightingOrderSetting != null) {
                        // The broker default is a numeric string mapped through fromValue; a
                        // string that does not parse gives fromValue(0).
                        setStockFlagPriceType(LightingOrderPriceType.fromValue(parseInt(lightingOrderSetting.stockSettingDefaultInfo.value)));
                    } else {
                        setStockFlagPriceType(LightingOrderPriceType.fromValue(parseInt(itm.value)));
                    }
                } else if (itm.tag.equalsIgnoreCase("optionFlagPrice")) {
                    if (lightingOrderSetting != null) {
                        setOptionFlagPriceType(LightingOrderPriceType.fromValue(parseInt(lightingOrderSetting.optionSettingDefaultInfo.value)));
                    } else {
                        setOptionFlagPriceType(LightingOrderPriceType.fromValue(parseInt(itm.value)));
                    }
                } else if (itm.tag.equalsIgnoreCase("autoLock")) {
                    if (lightingOrderSetting != null) {
                        setAutoLockSec(parseInt(lightingOrderSetting.autoLockSetting.value));
                    } else {
                        setAutoLockSec(parseInt(itm.value));
                    }
                } else if (itm.tag.equalsIgnoreCase("transactionReveal")) {
                    if (lightingOrderSetting != null) {
                        setTransactionRevealType(TransactionRevealType.fromValue(parseInt(lightingOrderSetting.transactionRevealSetting.value)));
                    } else {
                        setTransactionRevealType(TransactionRevealType.fromValue(parseInt(itm.value)));
                    }
                } else if (itm.tag.equalsIgnoreCase("dragChangePrice")) {
                    if (lightingOrderSetting != null) {
                        setDragChangePriceEnable(parseBoolean(lightingOrderSetting.drageChangePrice));
                    } else {
                        setDragChangePriceEnable(parseBoolean(itm.value));
                    }
                }
            }
        }

        // Rebuilt after the values from the same broker lookup; the chosen values are not checked
        // against these lists.
        applyDefaultFlags(lightingOrderSetting);
    }

    protected void applyDefaultFlags(BrokerList.Broker.TradeDefaultSetting.LightOrderSetting lightingOrderSetting) {
        // Clears the three lists in place, so a caller holding a list from the getters sees the
        // new contents.
        mStockFlagPriceOptionList.clear();
        mOptionFlagPriceOptionList.clear();
        mTransactionRevealOptionList.clear();
        // With no broker setting the choices are fixed, two for stock, two for option and two for
        // reveal.
        if (lightingOrderSetting == null) {
            mStockFlagPriceOptionList.add(LightingOrderPriceType.MarketPrice);
            mStockFlagPriceOptionList.add(LightingOrderPriceType.LimitUpDown);
            mOptionFlagPriceOptionList.add(LightingOrderPriceType.MarketPrice);
            mOptionFlagPriceOptionList.add(LightingOrderPriceType.RangeMarketPrice);

            mTransactionRevealOptionList.add(TransactionRevealType.GrandTotal);
            mTransactionRevealOptionList.add(TransactionRevealType.Single);
        } else {
            // Broker lists are comma-separated ints: "1,3" adds fromValue(1) then fromValue(3) in
            // that order, while "1, 3" adds fromValue(1) then fromValue(0), since Integer.valueOf
            // rejects the space.
            String[] stockPriceOptions = lightingOrderSetting.stockSettingDefaultInfo.list.split(",");
            int intOption = -1;
            for (String option : stockPriceOptions) {
                intOption = parseInt(option);
                mStockFlagPriceOptionList.add(LightingOrderPriceType.fromValue(intOption));
            }

            String[] optionPriceOptions = lightingOrderSetting.optionSettingDefaultInfo.list.split(",");
            intOption = -1;
            for (String option : optionPriceOptions) {
                intOption = parseInt(option);
                mOptionFlagPriceOptionList.add(LightingOrderPriceType.fromValue(intOption));
            }

            String[] stockRevealOptions = lightingOrderSetting.transactionRevealSetting.list.split(",");
            int revealType = 0;
            for (String revealOption : stockRevealOptions) {
                revealType = parseInt(revealOption);
                mTransactionRevealOptionList.add(TransactionRevealType.fromValue(revealType));
            }
        }
    }

    private void saveAllSettings(EncryptedPreference prefs) {
        // All three groups go into one transaction so a flush writes them together.
        prefs.beginTransaction();
        saveSettings(prefs);
        savePushNotifications(prefs);
        saveHintSettings(prefs);
        prefs.commitTransaction();
    }

    protected void saveSettings(EncryptedPreference prefs) {
        // Must use the same keys and encodings that loadSettings and loadFlagSettings read back:
        // booleans as 1 or 0 ints, enums by getValue, and the color flag as a boolean through
        // putBoolean4.
        prefs.putInt2(buildKey(PreferenceKey.APP_PREFERENCE_READY), mPreferenceReady ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_WAKELOCK), mWakeLock ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_AUTOLOGOUTPERIOD), mAutoLogoutPeriod);
        prefs.putInt2(buildKey(PreferenceKey.APP_PUSH_NOTIFY_AUTO_HIDE_PERIOD), mPushNotifyAutoHidePeriod);
        prefs.putInt2(buildKey(PreferenceKey.APP_MATCH_HINT_AUTO_HIDE_PERIOD), mMatchHintAutoHidePeriod);
        prefs.putInt2(buildKey(PreferenceKey.APP_SHOWSUBTITLE), mShowSubtitle ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_SHOWMATCHHINT), mShowMatchHint ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_SHOWORDERHINT), mShowOrderHint ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_SHOWMATCHHINTTONE), mShowMatchHintTone ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_SHOWPUSHNOTIFICATION), mShowPushNotification ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_SHOWPURCHASENOTIFICATION), mShowPurchaseNotification ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_SHOWPUSHNOTIFICATIONSOUND), mShowPushNotificationSound ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.ALERT_RECORD_SHOW_TRADE_BUTTON), mShowAlertFastTrade ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_SIMULATEUPDATE), mSimTradeDataPolicy);
        prefs.putInt2(buildKey(PreferenceKey.APP_SHOW_DAY_TRADING_INFO), mShowSymbolStatus ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_SHOW_UP_DOWN_MARK), mShowUpDownMark ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_LIGHTING_ORDER), mLightingOrderEnable ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_RISK_WARNING), mRiskWarningEnable ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_ORDER_CONFIRM), mOrderConfirmEnable ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_DELETE_ORDER_CONFIRM), mDeleteOrderConfirmEnable ? 1 : 0);
        prefs.putInt2(buildKey(PreferenceKey.APP_STOCK_FLAG_PRICE), mStockFlagPriceType.getValue());
        prefs.putInt2(buildKey(PreferenceKey.APP_OPTION_FLAG_PRICE), mOptionFlagPriceType.getValue());
        prefs.putInt2(buildKey(PreferenceKey.APP_AUTO_LOCK_SEC), mAutoLockSec);
        prefs.putInt2(buildKey(PreferenceKey.APP_TRANSACTION_REVEAL), mTransactionRevealType.getValue());
        prefs.putInt2(buildKey(PreferenceKey.APP_DRAG_CHANGE_PRICE), mDragChangePriceEnable ? 1 : 0);
        prefs.putBoolean4(buildKey(PreferenceKey.APP_COLOR_SETTING_DEFAULT), mIsUseDefaultColorSetting);
    }

    private void savePushNotifications(EncryptedPreference prefs) {
        // Stored as 1 or 0 so loadPushNotificationFlag can use -1 as its never-stored marker.
        for (String type : mShowPushNotificationMap.keySet()) {
            int value = mShowPushNotificationMap.get(type) ? 1 : 0;
            prefs.putInt2(pushNotificationKey(type), value);
        }

    }

    private void saveHintSettings(EncryptedPreference prefs) {
        // Written as booleans that reloadBrokerHints reads back with getBoolean; null entries are
        // skipped.
        for (String type : mShowMatchHintMap.keySet()) {
            Boolean value = mShowMatchHintMap.get(type);
            if (value == null) {
                continue;
            }
            prefs.putBoolean2(matchHintKey(type), value);
        }

        for (String type : mShowOrderHintMap.keySet()) {
            Boolean value = mShowOrderHintMap.get(type);
            if (value == null) {
                continue;
            }
            prefs.putBoolean2(orderHintKey(type), value);
        }
    }

    protected boolean parseBoolean(String strIntValue) {
        // Only the exact string "1" is true; "true", "0" and "" are all false.
        return strIntValue.equals("1");
    }

    protected int parseInt(String strIntValue) {
        // "15" gives 15, while "abc", "" or null gives 0 after the NumberFormatException is logged
        // at debug level.
        int result = 0;
        try {
            result = Integer.valueOf(strIntValue).intValue();
        } catch (NumberFormatException e) {
            logger.debug(e.getMessage());
        }
        return result;
    }

    public void loadFromServer() {
        // Order matters: server values, broker hints and push flags come before the trading
        // settings, and setPreferenceReady(true) then marks dirty when ready was false, so the
        // final flush writes every field with the ready flag of 1 and the next restoreFromStore
        // takes the stored path. loadPushNotificationSettings already flushes once midway if the
        // earlier steps changed anything.
        SettingsConfig settingsConfig = (SettingsConfig) AppObjectStore.get(DataTableType.SettingConfig);
        applyServerSettings(settingsConfig);
        reloadBrokerHints();
        applyUpDownSettings(settingsConfig);
        applyAlertSettings(settingsConfig);
        loadPushNotificationSettings(); //notification setting
        applyTradingSettings(settingsConfig);
        setPreferenceReady(true);
        saveFlashPlaceRiskNoticeConfirm(true);
        flushIfDirty();
    }

    private void notifyChangeListeners() {
        // Runs synchronously on the caller's thread, in list order.
        for (ChangeListener cb : mArrayCallback) {
            cb.onPreferencesChanged(this);
        }
    }

    protected void markDirtyAndNotify() {
        mDirty = true;
        notifyChangeListeners();
    }

    public void restoreFromStore() {
        // Entry point for loading; reads the shared app setting store and picks the stored or
        // server path.
        loadPreferenceReady(AppContextHolder.getAppSetting());
    }

    public void loadPushNotificationSettings() {
        // Rebuilds the map from the registry: types hidden from settings are skipped, and types
        // sharing an enable flag overwrite each other, so the last one wins.
        mShowPushNotificationMap.clear();
        Collection<MsgTypeDef> typeDefList = PushMsgRegistry.getInstance().getMsgTypes();
        for (MsgTypeDef def : typeDefList) {
            if (!def.isSettingVisible()) {
                continue;
            }
            loadPushNotificationFlag(def.mEnableFlag, def.isSettingValue());
            // For the adviser message type the flag is forced off in memory when the user's
            // adviser level is not paid; nothing marks dirty, so it reaches the store only if a
            // flush runs for another reason.
            if (PushMsgType.SC_Investment_Adviser.getName().equals(def.mType)
                    && !AccountService.getInstance().getUserInfo().getAdviserAuthLevel().isPayedMember()) {
                mShowPushNotificationMap.put(def.mEnableFlag, false);
            }
        }

        // Writes only if something else already marked the object dirty; the map changes above do
        // not set mDirty.
        flushIfDirty();
    }

    private void loadPushNotificationFlag(String flagName, boolean isVisibleValue) {
        // -1 is the not-stored marker and then the type's registry setting value is used; a stored
        // 1 means on and any other stored value means off.
        int result = AppContextHolder.getAppSetting().getInt2(pushNotificationKey(flagName), -1);
        if (result == -1) {
            mShowPushNotificationMap.put(flagName, isVisibleValue);
        } else {
            boolean isShow = (result == 1) ? true : false;
            mShowPushNotificationMap.put(flagName, isShow);
        }
    }

    public interface ChangeListener {
        /**
         * Called after each changed value; listeners read the new state through this object's
         * getters.
         */
        void onPreferencesChanged(AppPreferences pref);
    }

    public void setChartDrawerId(int instrumentId, int drawerId) {
        // Written to the store at once, outside the dirty and flush cycle; the id is remembered
        // only so saveAllToStore can delete the key later.
        mChartDrawerIDSet.add(instrumentId);
        AppContextHolder.getAppSetting().putInt2(chartDrawerKey(instrumentId), drawerId);
    }

    public int getChartDrawerId(int instrumentId) {
        // -1 when nothing was stored for this instrument under the current user.
        return AppContextHolder.getAppSetting().getInt2(chartDrawerKey(instrumentId), -1);
    }

    private String chartDrawerKey(int instrumentId) {
        return buildKey(PreferenceKey.ChartDrawerID) + '_' + instrumentId;
    }

    public List<LightingOrderPriceType> getStockFlagPriceOptions() {
        // Returns the live list, not a copy, and applyDefaultFlags clears and refills it on each
        // reload; the two getters below behave the same.
        return mStockFlagPriceOptionList;
    }

    public List<LightingOrderPriceType> getOptionFlagPriceOptions() {
        return mOptionFlagPriceOptionList;
    }

    public List<TransactionRevealType> getTransactionRevealOptions() {
        return mTransactionRevealOptionList;
    }

    public boolean isLightingOrderEnable() {
        return mLightingOrderEnable;
    }

    public void setLightingOrderEnable(boolean lightingOrderEnable) {
        if (mLightingOrderEnable == lightingOrderEnable) {
            return;
        }

        mLightingOrderEnable = lightingOrderEnable;
        markDirtyAndNotify();
    }

    public void setRiskWarningEnable(boolean riskWarningEnable) {
        if (mRiskWarningEnable == riskWarningEnable) {
            return;
        }

        mRiskWarningEnable = riskWarningEnable;
        markDirtyAndNotify();
    }

    public boolean isRiskWarningEnable() {
        return mRiskWarningEnable;
    }

    public void setOrderConfirmEnable(boolean orderConfirmEnable) {
        if (mOrderConfirmEnable == orderConfirmEnable) {
            return;
        }

        mOrderConfirmEnable = orderConfirmEnable;
        markDirtyAndNotify();
    }

    public boolean isOrderConfirmEnable() {
        return mOrderConfirmEnable;
    }

    public void setDeleteOrderConfirmEnable(boolean deleteOrderConfirmEnable) {
        if (mDeleteOrderConfirmEnable == deleteOrderConfirmEnable) {
            return;
        }

        mDeleteOrderConfirmEnable = deleteOrderConfirmEnable;
        markDirtyAndNotify();
    }

    public boolean isDeleteOrderConfirmEnable() {
        return mDeleteOrderConfirmEnable;
    }

    public void setStockFlagPriceType(LightingOrderPriceType stockFlagPriceType) {
        // Compared by identity, as the values are enum constants; the other lighting-order setters
        // below use the same change check.
        if (mStockFlagPriceType == stockFlagPriceType) {
            return;
        }

        mStockFlagPriceType = stockFlagPriceType;
        markDirtyAndNotify();
    }

    public LightingOrderPriceType getStockFlagPriceType() {
        return mStockFlagPriceType;
    }

    public void setOptionFlagPriceType(LightingOrderPriceType optionFlagPriceType) {
        if (mOptionFlagPriceType == optionFlagPriceType) {
            return;
        }

        mOptionFlagPriceType = optionFlagPriceType;
        markDirtyAndNotify();
    }

    public LightingOrderPriceType getOptionFlagPriceType() {
        return mOptionFlagPriceType;
    }

    public void setAutoLockSec(int autoLockSec) {
        // No range check; 0 arrives here when the server value does not parse.
        if (mAutoLockSec == autoLockSec) {
            return;
        }

        mAutoLockSec = autoLockSec;
        markDirtyAndNotify();
    }

    public int getAutoLockSec() {
        return mAutoLockSec;
    }

    public void setTransactionRevealType(TransactionRevealType transactionRevealType) {
        if (mTransactionRevealType == transactionRevealType) {
            return;
        }

        mTransactionRevealType = transactionRevealType;
        markDirtyAndNotify();
    }

    public TransactionRevealType getTransactionRevealType() {
        return mTransactionRevealType;
    }

    public void setDragChangePriceEnable(boolean dragChangePriceEnable) {
        if (mDragChangePriceEnable == dragChangePriceEnable) {
            return;
        }

        mDragChangePriceEnable = dragChangePriceEnable;
        markDirtyAndNotify();
    }

    public boolean isDragChangePriceEnable() {
        return mDragChangePriceEnable;
    }

    public boolean saveFlashPlaceRiskNoticeConfirm(boolean isEnable) {
        // Written straight to the store under the user-scoped key, bypassing mDirty; loadSettings
        // and loadFromServer both reset it to true.
        return AppContextHolder.getAppSetting().putBoolean4(buildKey(PreferenceKey.APP_FLASH_PLACE_RISK_NOTICE_CONFIRM), isEnable);
    }

    public boolean isFlashPlaceRiskNoticeConfirm() {
        // Reads true when nothing is stored for the current user.
        return AppContextHolder.getAppSetting().getBoolean(buildKey(PreferenceKey.APP_FLASH_PLACE_RISK_NOTICE_CONFIRM), true);
    }
}
