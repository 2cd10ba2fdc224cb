/*
 * Builds the in-memory model of the system settings screen from the UI configuration, then fills
 * each item's displayed value from stored preferences and login state. The constructor does all
 * the work in a fixed order. It reads the saved login and filters and copies the configured groups
 * and items into mSettingGroupList, indexing each copy by tag in mItemMap. It then loads the
 * logout and auto-hide period tables and writes preference and login values into the indexed
 * items. Callers later read or change items by tag; every setter reaches items only through
 * mItemMap, so a filtered-out item is skipped.
 */
package com.garnebex.djcoreapp.controller.setting.system;

import android.content.Context;

import com.garnebex.djappbase.login.LoginStore;
import com.garnebex.djappbase.controller.login.biometric2.BiometricLoginManager;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.account.UserAccountData;
import com.garnebex.djcore.data.alert.AlertCondition;
import com.garnebex.djcore.data.alert.Cond;
import com.garnebex.djcore.data.login.LoginInfo;
import com.garnebex.djcore.data.login.LoginType;
import com.garnebex.djcore.data.settings.AutoHideSetting;
import com.garnebex.djcore.data.settings.AutoLogoutSetting;
import com.garnebex.djcore.data.settings.SettingGroup;
import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.data.SettingOptionData;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoretrade.defaults.TradeUtil;
import com.garnebex.djdatasvc.SymbolService.SymbolDataManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 系統設定選項的邏輯
 * SystemSettingController
 */

@Deprecated

public class SystemSettingController {
    protected final Logger logger;
    private ThemeManager mUITheme;
    /**
     * Only groups left with at least one visible item after filtering; each holds copies, not the
     * configured objects.
     */
    private List<SettingGroup> mSettingGroupList;
    /**
     * Maps each kept item's tag to the same copy held in the group list, so writes through this
     * map change what the groups show; if two items share a tag, the later one wins here.
     */
    private Map<String, SettingItem> mItemMap;
    private LoginInfo mLoginParam;   // 只讀 (read only)
    /**
     * Logout period options; setItemTimePeriod looks up display names in this table.
     */
    private List<SettingOptionData> mLogoutTimeList;
    private List<SettingOptionData> mHideTimeList;
    private Context mContext;

    /**
     * Order matters: mItemMap must exist before loadSettingGroups fills it, mLoginParam must be
     * loaded before it because isItemVisible reads the login type, and both period tables must be
     * loaded before applyPreferences, whose time-period setters search them.
     */
    public SystemSettingController(Context context) {
        logger = LoggerFactory.getLogger(this.getClass());
        mUITheme = ThemeManager.getInstance();
        mItemMap = new HashMap<>();
        mContext = context;

        // 讀取登入資料
        LoginStore store = new LoginStore(AppContextHolder.getAppSetting());
        mLoginParam = store.loadLoginParam();

        // 載入設定群組與設定選項
        UIConfig uiConfig = (UIConfig) AppObjectStore.get(DataTableType.UIConfig);
        mSettingGroupList = loadSettingGroups(uiConfig);
        mLogoutTimeList = loadLogoutTimes(uiConfig);
        mHideTimeList = loadHideTimes(uiConfig);

        // 同步系統偏好 & 登入資料
        applyPreferences((AppPreferences) AppObjectStore.get(DataTableType.AppPreference));
        // Runs after the preference pass, so the fingerprint and purchase-notification switches
        // come from biometric and subscription state.
        applyLoginState();
    }

    //---------------------
    //   元件
    //---------------------
    // 取得指定的選項
    public SettingItem getItem(String tag) {
        // Returns null for a tag that was filtered out or never configured; the error is logged
        // but not thrown, and every caller in this class checks for null.
        SettingItem item = mItemMap.get(tag);
        if (item == null) {
            logger.error("Cannot find system setting item {}", tag);
        }
        return item;
    }

    // 更新顯示選項
    public boolean updateItem(String tag, ValueOption item) {
        // Returns false without changes when the tag has no kept item; otherwise always true.
        SettingItem view = getItem(tag);
        if (view == null) {
            return false;
        }
        // The three time-period items display the option's label, aboutApp takes the label as its
        // name and the value as its value, and any other tag stores the option's value.
        if (tag.equalsIgnoreCase("autoLogoutPeriod")) {
            view.value = item.getLabel();
        } else if (tag.equalsIgnoreCase("pushNotificationAutoHide")) {
            view.value = item.getLabel();
        } else if (tag.equalsIgnoreCase("matchHintAutoHide")) {
            view.value = item.getLabel();
        } else if (tag.equalsIgnoreCase("aboutApp")) {
            view.name = item.getLabel();
            view.value = item.getValue();
        } else {
            view.value = item.getValue();
        }

        return true;
    }

    //---------------------
    //   設定選項
    //---------------------
    // 載入群組與其選項清單
    private List<SettingGroup> loadSettingGroups(UIConfig uiConfig) {
        // Missing parameters come back as empty strings so the contains checks below never see
        // null.
        String forceShowGroup = getConfigValue("SYSTEM_SETTING_FORCE_SHOW_GROUP");
        String forceHideGroup = getConfigValue("SYSTEM_SETTING_FORCE_HIDE_GROUP");

        // Clearing the index first means only items from this pass remain indexed.
        mItemMap.clear();
        List<SettingGroup> groupList = new ArrayList<>();
        for (SettingGroup newGroup : uiConfig.getSettingItems()) {
            // 過濾選單群組
            if (!isGroupVisible(newGroup, forceShowGroup, forceHideGroup)) {
                continue;
            }

            // 建立群組
            SettingGroup group = newGroup.copyWithoutItems();

            // 讀取 App 的建置資料, 決定是否顯示部份選項
            boolean showTradeItems = AppContextHolder.getAppBuildInfo().isTradeMode();
            // Read from the build info; items flagged trade or alert are dropped when the matching
            // mode is off.
            boolean showAlertItems = AppContextHolder.getAppBuildInfo().isAlertMode();

            // 選項過濾條件
            String forceShowItem = getConfigValue("SYSTEM_SETTING_FORCE_SHOW_ITEM");
            String forceHideItem = getConfigValue("SYSTEM_SETTING_FORCE_HIDE_ITEM");

            // 設定選項
            for (int i = 0; i < newGroup.items.size(); ++i) {
                // Items are copied only after passing the filter, and extras such as an appended
                // user ID change only the copy.
                SettingItem inItem = newGroup.items.get(i);
                logger.debug("{}, handlePopupSystemSettingView, item.name={}, item.mode={}, item.value={}, item.tag={}",
                        "MainController", inItem.name, inItem.mode, inItem.value, inItem.tag);

                // 剔除子項目
                if (!isItemVisible(inItem, forceShowItem, forceHideItem, showTradeItems, showAlertItems)) {
                    continue;
                }

                // 新增選項
                SettingItem item = inItem.copy();

                // 調整特定選項的資料
                applyItemExtras(item);

                group.items.add(item);
                mItemMap.put(inItem.tag, item);
            }

            // 選項不為空, 則加入群組
            if (!group.items.isEmpty()) {
                // A group whose items were all filtered out is dropped, even when the group itself
                // is visible.
                groupList.add(group);
            }
        }
        return groupList;
    }

    private String getConfigValue(String key) {
        Object value = AppConfig.getParameter(key);
        // Null becomes the empty string; any other value is cast to String.
        return (value == null)? "": (String)value;
    }

    /**
     * The force lists are matched by substring, so a config value such as "display,trade" matches
     * a group tagged "trade"; forced show is checked before forced hide, so a tag in both lists
     * stays visible. Untagged groups ignore both lists.
     */
    private boolean isGroupVisible(SettingGroup group, String forceShowGroup, String forceHideGroup) {
        // 群組沒有 Tag: 使用設定檔的值
        if (group.tag == null || group.tag.isEmpty()) {
            return group.visible;
        }

        // 可強制顯示群組
        if (forceShowGroup.contains(group.tag)) {
            return true;
        }

        // 可強制隱藏群組
        if (forceHideGroup.contains(group.tag)) {
            return false;
        }

        return group.visible;
    }

    /**
     * Rules run in order and the first false wins. A configured-hidden item survives only if
     * force-shown, and forced hide is checked afterwards, so a tag in both lists is hidden, the
     * opposite of the group rule. For example, visible=false with the tag only in the show list
     * goes on to the remaining checks.
     */
    private boolean isItemVisible(
            SettingItem item,
            String forceShowItem, String forceHideItem,
            boolean showTradeItems, boolean showAlertItems) {

        // 強制顯示
        if (!item.visible && !forceShowItem.contains(item.tag)) {
            return false;
        }

        // 強制隱藏
        if (forceHideItem.contains(item.tag)) {
            return false;
        }

        // The fingerprint item needs biometric login to be available on this device.
        if (item.tag.equalsIgnoreCase("fingerPrintLogin")
                && !BiometricLoginManager.getInstance().isBiometricLoginAvailable(mContext))
        {
            return false;
        }

        // 是否為刪除選項
        if (item.tag.equalsIgnoreCase("wakeLock")
                && AppConfig.ENABLE_PATENT)
        {
            // wakeLock is removed whenever AppConfig.ENABLE_PATENT is set.
            return false;
        }

        // 判斷是否要顯示: 推播接收與音效
        if (mLoginParam.mLoginType == LoginType.FB
                && (item.tag.equalsIgnoreCase("showPushNotification")
                || item.tag.equalsIgnoreCase("showPushNotificationTone"))) {
            // Facebook logins get neither push-notification switch.
            return false;
        }

        // 是否為刪除選項
        if(item.tag.equalsIgnoreCase("tradeSetting") && !TradeUtil.isTradeSettingEnabled()){
            return false;
        }

        // 過濾交易項目
        if (item.trade && !showTradeItems) {
            return false;
        }

        // 過濾提醒項目
        if (item.alert && !showAlertItems) {
            return false;
        }

        return true;
    }

    /**
     * Only logoutApp and aboutApp get extra data; tags are compared ignoring case.
     */
    private void applyItemExtras(SettingItem item) {
        if (item.tag.equalsIgnoreCase("logoutApp")) {
            appendUserToLogoutName(item);
        } else if (item.tag.equalsIgnoreCase("aboutApp")) {
            setAboutAppName(item);
        }
    }

    /**
     * Appends a space and an ID to the item name. Facebook logins get the Facebook ID and the
     * default broker gets the user ID. Otherwise it is the UID of the account found under the
     * build's first TSID.
     */
    private void appendUserToLogoutName(SettingItem item) {
        // 帳號
        if (mLoginParam.mLoginType == LoginType.FB) {
            item.name += (" " + mLoginParam.mFacebookID);
        } else if (AppContextHolder.getAppBuildInfo().isDefaultBroker()) {
            item.name += (" " + mLoginParam.mUserID);
        } else {
            // 由帳號資料取得顯示的 ID
            UserAccountData data = TradeAuthManager.getInstance2()
                    .findAccountInfo(AppContextHolder.getAppBuildInfo().getFirstTSID(), mLoginParam.mUserID);
            // With no matching account the name is left unchanged.
            if (data != null) {
                item.name += (" " + data.getUID());
            }
        }
    }

    private void setAboutAppName(SettingItem item) {
        // 顯示程式名稱
        String theme_app_about = mContext.getString(AppResources.StringRes.string_widget_system_setting_aboutapp);
        // An empty resource string keeps the configured name and value.
        if (!theme_app_about.isEmpty()) {
            item.name = theme_app_about;
            item.value = theme_app_about;
        }
    }

    /**
     * Every option starts unselected; the period comes from autoLogoutPeriod and the id is copied
     * as is, which setItemTimePeriod later uses as a position.
     */
    private List<SettingOptionData> loadLogoutTimes(UIConfig uiConfig) {
        List<AutoLogoutSetting> list = uiConfig.getSettingTypes();
        List<SettingOptionData> values = new ArrayList<>();
        for (AutoLogoutSetting setting : list) {
            SettingOptionData timeDef = new SettingOptionData();
            timeDef.id = setting.id;
            timeDef.name = setting.name;
            timeDef.selected = false;
            timeDef.timePeriod = setting.autoLogoutPeriod;
            values.add(timeDef);
        }
        return values;
    }

    /**
     * Same shape as loadLogoutTimes, taking the period from autoHidePeriod; both auto-hide items
     * share this table.
     */
    private List<SettingOptionData> loadHideTimes(UIConfig uiConfig) {
        List<AutoHideSetting> list = uiConfig.getSettingGroups();
        List<SettingOptionData> values = new ArrayList<>();
        for (AutoHideSetting setting : list) {
            SettingOptionData timeDef = new SettingOptionData();
            timeDef.id = setting.id;
            timeDef.name = setting.name;
            timeDef.selected = false;
            timeDef.timePeriod = setting.autoHidePeriod;
            values.add(timeDef);
        }
        return values;
    }

    //---------------------
    //   應用使用者偏好
    //---------------------
    // 由系統紀錄的使用者偏好進行變更
    private void applyPreferences(AppPreferences preferences) {
        // 紀錄載入
        if (preferences.isPreferenceReady()) {
            // Ready preferences overwrite every mapped item.
            applyAllPreferences(preferences);

        } else {
            // When not ready, loadFromServer is called and then only the three time-period items
            // are set from the current preference values. The other items keep the values copied
            // from the configuration.
            preferences.loadFromServer();

            // 局部更新系統偏好
            setAutoLogoutPeriod(preferences.getAutoLogoutPeriod());
            setPushNotificationAutoHide(preferences.getPushNotifyAutoHidePeriod());
            setMatchHintAutoHide(preferences.getMatchHintAutoHidePeriod());
        }
    }

    // 由系統登入資料進行變更
    private void applyLoginState() {
        // Reflects whether biometric login is on for the current user, not only whether the device
        // supports it.
        setFingerPrintLogin(BiometricLoginManager.getInstance().isCurrentUserBiometricEnabled());

        // 已訂閱購買成功通知
        boolean subscribed = isConditionSubscribed();

        // 設定訂閱狀態
        setShowPurchaseNotification(subscribed);
    }

    // 同步使用者偏好的所有設定
    private void applyAllPreferences(AppPreferences preferences) {
        setAutoLogoutPeriod(preferences.getAutoLogoutPeriod());
        setWakeLock(preferences.isWakeLock());
        setShowQuoteSubTitle(preferences.isShowSubtitle());
        setSimulateUpdate(preferences.getSimTradeDataPolicy());
        setShowSymbolStatus(preferences.isShowSymbolStatus());
        setShowPushNotificationTone(preferences.isShowPushNotificationSound());
        setPushNotificationAutoHide(preferences.getPushNotifyAutoHidePeriod());
        setShowOrderHint(preferences.isShowOrderHint());
        setShowMatchHint(preferences.isShowMatchHint());
        setShowMatchHintTone(preferences.isShowMatchHintTone());
        setMatchHintAutoHide(preferences.getMatchHintAutoHidePeriod());
    }

    private void setFingerPrintLogin(boolean value) {
        setItemSwitch(getItem("fingerPrintLogin"), value);
    }

    private void setAutoLogoutPeriod(int period) {
        setItemTimePeriod(getItem("autoLogoutPeriod"), period, mLogoutTimeList);
    }

    private void setWakeLock(boolean wakelock) {
        setItemSwitch(getItem("wakeLock"), wakelock);
    }

    private void setShowQuoteSubTitle(boolean showquote) {
        setItemSwitch(getItem("showQuoteSubTitle"), showquote);
    }

    /**
     * Stores the policy number as decimal text, e.g. 2 becomes "2".
     */
    private void setSimulateUpdate(int update) {
        SettingItem item = getItem("simulateUpdate");
        if (item != null) {
            item.value = String.valueOf(update);
        }
    }

    private void setShowSymbolStatus(boolean showsymbol) {
        setItemSwitch(getItem("showSymbolStatus"), showsymbol);
    }

    private void setShowPushNotificationTone(boolean tone) {
        setItemSwitch(getItem("showPushNotificationTone"), tone);
    }

    private void setPushNotificationAutoHide(int autoHide) {
        setItemTimePeriod(getItem("pushNotificationAutoHide"), autoHide, mHideTimeList);
    }

    private void setShowOrderHint(boolean orderhint) {
        setItemSwitch(getItem("showOrderHint"), orderhint);
    }

    private void setShowMatchHint(boolean mashint) {
        setItemSwitch(getItem("showMatchHint"), mashint);
    }

    private void setMatchHintAutoHide(int autoHide) {
        setItemTimePeriod(getItem("matchHintAutoHide"), autoHide, mHideTimeList);
    }

    private void setShowMatchHintTone(boolean tone) {
        setItemSwitch(getItem("showMatchHintTone"), tone);
    }

    //---------------------
    //   內部公用
    //---------------------
    private void setItemSwitch(SettingItem view, boolean on) {
        if (view != null) {
            // Switch items hold "1" for on and "0" for off.
            view.value = (on) ? "1" : "0";
        }
    }

    /**
     * Shows the configured option name when the period matches an entry, otherwise the number
     * followed by the localized minute text. A null item or an empty table leaves the value
     * unchanged.
     */
    private void setItemTimePeriod(SettingItem view, int period, List<SettingOptionData> values) {
        if (view != null) {
            for (SettingOptionData item : values) {
                if (period == item.timePeriod) {
                    // On a match the name comes from the entry at position id - 1, so ids must run
                    // from 1 in table order; e.g. a match whose id is 3 shows values.get(2).name.
                    view.value = values.get(item.id - 1).name;
                    break;
                }
                // Written after every non-matching entry, so if nothing matches it remains as the
                // result, e.g. period 7 becomes "7" plus the minute text; a later match overwrites
                // it.
                view.value = String.valueOf(period) + mUITheme.getUIText(AppResources.StringRes.string_GEN_Minute);
            }
        }
    }
    private void setShowPurchaseNotification(boolean on) {
        setItemSwitch(getItem("showPurchaseNotification"), on);
    }

    // 是否已訂閱清單 (查詢失敗時視為已訂閱)
    private boolean isConditionSubscribed() {
        // This lookup is outside the try block, so an exception here propagates to the
        // constructor.
        AlertCondition cond = SymbolDataManager.getInstance().getAlertConditionSvc().getCondition("ConditionID_33");
        // Starts true so an exception thrown while reading or comparing the subscriptions leaves
        // the item shown as subscribed.
        boolean subscribed = true;

        try {
            List<Cond> conds = SymbolDataManager.getInstance().getSubscribeManager().getAllAlerts();
            // A null list counts as not subscribed, not as a failed query.
            if (conds != null) {
                for (Cond it : conds) {
                    // Returns true as soon as one subscribed alert has the same condition ID.
                    if (it.CondID.equals(cond.CondID)) {
                        return subscribed;
                    }
                }
            }
            // Reached only when the list was read without error and had no match.
            subscribed = false;
        } catch (Exception ex) {
            logger.error(ex.getMessage());
        }
        return subscribed;
    }
}
