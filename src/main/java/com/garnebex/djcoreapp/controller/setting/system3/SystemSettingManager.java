/*
 * Builds the system settings screen data from the stored settings configuration, then fills each
 * item's value from saved app preferences. The constructor first turns the configured time periods
 * into two option lists, then walks the configured groups. Groups and items are filtered by
 * force-show and force-hide config strings, build mode and device support, and each kept item is
 * indexed by tag in mItemMap. Preferences are applied only after that map is filled, because every
 * value setter finds its item through getItem. Callers read the groups and lists through the
 * getters and change a value by tag with setItemValue.
 */
package com.garnebex.djcoreapp.controller.setting.system3;

import android.content.Context;
import android.os.Build;

import com.garnebex.djappbase.controller.login.biometric2.BiometricLoginManager;
import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.preference.SettingsConfig;
import com.garnebex.djcore.data.settings.SettingGroup;
import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcore.data.settings.TimePeriodSetting;
import com.garnebex.djcore.data.trade.TradeSystem;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.setting.data.SettingGroupData;
import com.garnebex.djcoreapp.controller.setting.data.SettingItemData;
import com.garnebex.djcoreapp.controller.setting.data.SettingOptionData;
import com.garnebex.djcoreapp.controller.setting.factory.SettingValues;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoretrade.defaults.TradeUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SystemSettingManager {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private Context mContext;
    /**
     * Maps item tag to its built data and is rebuilt by buildSettingGroups; an item that was
     * filtered out has no entry, so lookups for it return null.
     */
    private Map<String, SettingItemData> mItemMap = new HashMap<>();
    private SettingValues mValueHelper;
    private List<SettingOptionData> mHideTimeList;
    private List<SettingOptionData> mLogoutTimeList;
    private List<com.garnebex.djcoreapp.controller.setting.model.SettingGroup> mSettingGroupList;

    public SystemSettingManager(Context context) {
        mContext = context;

        mValueHelper = new SettingValues(context);

        SettingsConfig settingsConfig = (SettingsConfig) AppObjectStore.get(DataTableType.SettingConfig);
        // Both time lists must exist before the groups are built, since buildItemData turns them
        // into option maps through toTimeMap; a null list would give an empty option map.
        mHideTimeList = buildHideTimeList(settingsConfig);
        mLogoutTimeList = buildLogoutTimeList(settingsConfig);
        mSettingGroupList = buildSettingGroups(settingsConfig);

        /* - sync with AppPerferences */
        AppPreferences appPreferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        // Restoring first makes the values applied below reflect what is stored, not what the
        // object held before.
        appPreferences.restoreFromStore();
        applyPreferences(appPreferences);
        // The fingerprint switch is taken from the biometric manager's state for the current user,
        // not from AppPreferences.
        syncFingerPrintLogin();
    }


    public List<com.garnebex.djcoreapp.controller.setting.model.SettingGroup> getSettingGroupList() {
        return mSettingGroupList;
    }


    public List<SettingOptionData> getHideTimeList() {
        return mHideTimeList;
    }


    public List<SettingOptionData> getLogoutTimeList() {
        return mLogoutTimeList;
    }


    private List<com.garnebex.djcoreapp.controller.setting.model.SettingGroup> buildSettingGroups(SettingsConfig settingsConfig) {
        // These are plain strings checked with contains, so a tag matches as a substring: a tag
        // "trade" would match a list holding "tradeSetting".
        String showGroups = getConfigString("SYSTEM_SETTING_FORCE_SHOW_GROUP");
        String hideGroups = getConfigString("SYSTEM_SETTING_FORCE_HIDE_GROUP");

        // Clearing stops items from an earlier build from staying reachable through getItem.
        mItemMap.clear();

        List<com.garnebex.djcoreapp.controller.setting.model.SettingGroup> settingGroups = new ArrayList<>();
        List<SettingGroup> rawItems = settingsConfig.getSystemSettingGroups();

        for (SettingGroup item : rawItems) {
            /* 控制群組顯示與否 */
            if (!isGroupVisible(item, showGroups, hideGroups))
                continue;

            // The group copy is filled below with only the items that pass the filter.
            SettingGroup modGroup = item.copyWithoutItems();
            SettingGroupData newModGroup = new SettingGroupData(modGroup);
            boolean isTradeMode = AppContextHolder.getAppBuildInfo().isTradeMode();
            boolean isAlertMode = AppContextHolder.getAppBuildInfo().isAlertMode();

            /* 控制群組Item顯示(支援強制隱藏與顯示) */
            String forceShowItems = getConfigString("SYSTEM_SETTING_FORCE_SHOW_ITEM");
            String forceHideItems = getConfigString("SYSTEM_SETTING_FORCE_HIDE_ITEM");

            for (int indexItem = 0; indexItem < item.items.size(); indexItem++) {
                SettingItem settingItem = item.items.get(indexItem);

                logger.debug("{}, handlePopupSystemSettingView, item.name={}, item.mode={}, item.value={}, item.tag={}", "MainController", settingItem.name, settingItem.mode, settingItem.value, settingItem.tag);

                if (!isItemVisible(settingItem, forceShowItems, forceHideItems, isTradeMode, isAlertMode))
                    continue;

                // buildItemData may change the name and mode, and it is given the copy rather than
                // the configured item.
                SettingItem modSettingItem = settingItem.copy();
                SettingItemData newModSettingItem = buildItemData(modSettingItem);
                modGroup.items.add(modSettingItem);
                newModGroup.addItem(newModSettingItem);
                // Keyed by tag alone, so if two groups hold the same tag, the later item replaces
                // the earlier one in the map.
                mItemMap.put(settingItem.tag, newModSettingItem);
            }

            /* 如無任何Item,則不將此Group加入SettingGroups */
            if (newModGroup.getSettingItems().isEmpty())
                continue;

            /* 加入設定群組 */
            settingGroups.add(newModGroup);
        }

        // A group that is visible but has no visible items is left out of this list.
        return settingGroups;


    }

    /**
     * Picks the option map for each known tag; any other tag gets a SettingItemData with no option
     * map set. Tags are compared ignoring case here, but mItemMap lookups are exact.
     */
    private SettingItemData buildItemData(SettingItem settingItem) {
        SettingItemData result = new SettingItemData(settingItem);

        if(settingItem.tag.equalsIgnoreCase("fingerPrintLogin")) {
            result.setOptionMap(mValueHelper.getOpenCloseValueMap());
            // On Android 10 and above, a non-empty alias replaces the display name.
            if (Build.VERSION.SDK_INT >=  Build.VERSION_CODES.Q) {
                if (!DjHelper.isNullOrEmpty(settingItem.alias)) {
                    settingItem.name = settingItem.alias;
                }
            }
        }
        else if(settingItem.tag.equalsIgnoreCase("wakeLock")) {
            result.setOptionMap(mValueHelper.getOpenCloseValueMap());
        }
        else if(settingItem.tag.equalsIgnoreCase("showQuoteSubTitle")) {
            result.setOptionMap(mValueHelper.getShowHideValueMap());
        }
        else if(settingItem.tag.equalsIgnoreCase("showMatchHint")
                || settingItem.tag.equalsIgnoreCase("showOrderHint") ) {
            result.setOptionMap(mValueHelper.getOpenCloseValueMap());

            // Needs the current user info to be available; for systems where isXqOrMdj is true,
            // the item is shown as a switch button.
            boolean useSwitchButton = TradeSystem.isXqOrMdj(TradeAuthManager.getInstance2().getUserInfo().getTSID());
            if (useSwitchButton) {
                settingItem.mode = mContext.getString(R.string.system_setting_type_switch_button);
            }
        }
        else if(settingItem.tag.equalsIgnoreCase("showMatchHintTone")) {
            result.setOptionMap(mValueHelper.getOpenCloseValueMap());
        }
        else if(settingItem.tag.equalsIgnoreCase("autoLogoutPeriod")) {
            // Keys are the time periods as strings, so applyAutoLogoutPeriod can test a stored
            // value such as "30" against them.
            result.setOptionMap(toTimeMap(mLogoutTimeList));
        }
        else if(settingItem.tag.equalsIgnoreCase("matchHintAutoHide")) {
            result.setOptionMap(toTimeMap(mHideTimeList));
        }
        return result;
    }

    private Map<String, ? extends ValueOption> toTimeMap(List<SettingOptionData> timeList) {
        // Insertion order keeps the configured order of options; a repeated timePeriod replaces
        // the earlier option's value but keeps its place.
        Map<String, SettingOptionData> result = new LinkedHashMap<>();
        if (timeList == null)
            return result;

        for (SettingOptionData optionData : timeList) {
            result.put(String.valueOf(optionData.timePeriod), optionData);
        }
        return result;
    }

    private String getConfigString(String key) {
        Object objItems = AppConfig.getParameter(key);
        // A missing parameter becomes an empty string, which then matches no non-empty tag in the
        // contains checks.
        return (objItems == null) ? "" : (String) objItems;
    }

    private boolean isGroupVisible(SettingGroup item, String showGroups, String hideGroups) {
        // A group with a null or empty tag skips both force lists and falls back to its configured
        // visible flag; for groups, force-show wins over force-hide.
        if (item.tag != null && !item.tag.isEmpty()) {
            if (showGroups.contains(item.tag)) {
                return true;
            } else if (hideGroups.contains(item.tag)) {
                return false;
            }
        }
        return item.visible;
    }

    /**
     * The checks run in order: a hidden item needs to be force-shown, force-hide then overrides
     * even a force-shown item, and after that biometric support, the trade setting switch, trade
     * mode and alert mode can each still exclude it.
     */
    private boolean isItemVisible(SettingItem item, String forceShowItems, String forceHideItems, boolean isTradeMode, boolean isAlertMode) {
        /* 控制Item顯示與否 */
        if (!item.visible) {
            if (!forceShowItems.contains(item.tag)) {
                return false;
            }
        }

        /* 如強制排除,則不顯示 */
        if (forceHideItems.contains(item.tag)) {
            return false;
        }

        /* 檢查指紋圖辨是否啟用 */
        if (item.tag.equalsIgnoreCase("fingerPrintLogin")) {
            if (!BiometricLoginManager.getInstance().isBiometricLoginAvailable(mContext))
                return false;
        }

        /* 如交易設定不開放,則不顯示該項 */
        if (item.tag.equalsIgnoreCase("tradeSetting") && !TradeUtil.isTradeSettingEnabled()) {
            return false;
        }

        /* 如此項目為交易項目，但非交易版本，則不顯示該項 */
        if (item.trade && !isTradeMode) {
            return false;
        }

        /* 非警示版不顯示警示相關設定 */
        return !item.alert || isAlertMode;
    }

    /**
     * Each configured period becomes an unselected option carrying the same id, name and period.
     */
    private List<SettingOptionData> buildHideTimeList(SettingsConfig settingsConfig) {
        List<TimePeriodSetting> data = settingsConfig.getMsnAutoHideTimeItems();
        List<SettingOptionData> result = new ArrayList<>();
        for (TimePeriodSetting item : data){
            SettingOptionData newItem = new SettingOptionData();
            newItem.id = item.id;
            newItem.name = item.name;
            newItem.selected = false;
            newItem.timePeriod = item.timePeriod;
            result.add(newItem);
        }

        return result;
    }

    /**
     * Same conversion as buildHideTimeList, applied to the logout periods.
     */
    private List<SettingOptionData> buildLogoutTimeList(SettingsConfig settingsConfig) {
        List<TimePeriodSetting> data = settingsConfig.getLogoutTimeItems();
        List<SettingOptionData> result = new ArrayList<>();
        for (TimePeriodSetting item : data){
            SettingOptionData newItem = new SettingOptionData();
            newItem.id = item.id;
            newItem.name = item.name;
            newItem.selected = false;
            newItem.timePeriod = item.timePeriod;
            result.add(newItem);
        }

        return result;
    }

    /**
     * Each step looks its item up by tag and does nothing when that item was filtered out.
     */
    private void applyPreferences(AppPreferences appPreferences) {
        applyAutoLogoutPeriod(appPreferences);
        setWakeLock(appPreferences.isWakeLock());
        setShowQuoteSubTitle(appPreferences.isShowSubtitle());
        setShowOrderHint(appPreferences.isShowOrderHint());
        setShowMatchHint(appPreferences.isShowMatchHint());
        applyMatchHintAutoHide(appPreferences);
        setShowMatchHintTone(appPreferences.isShowMatchHintTone());

    }

    private void syncFingerPrintLogin() {
        setFingerPrintLogin(BiometricLoginManager.getInstance().isCurrentUserBiometricEnabled());
    }

    /**
     * Logs an error and returns null for an unknown tag, which every setter below treats as
     * nothing to do.
     */
    public SettingItemData getItem(String tag) {
        SettingItemData item = mItemMap.get(tag);
        if (item == null)
            logger.error("Cannot find system setting item {}", tag);
        return item;
    }


    private void applyAutoLogoutPeriod(AppPreferences appPreferences) {
        String newValue = String.valueOf(appPreferences.getAutoLogoutPeriod());

        SettingItemData item = getItem("autoLogoutPeriod");

        if (item == null || item.getData() == null) {
            return;
        }

        // Example: the stored period is 45 and the option keys are "30" and "60". Because 45 is
        // missing, the item's configured value, say "30", is parsed to 30 and saved back to the
        // preferences, and the item keeps "30". An unparsable value gives 0. When no option map is
        // set, the stored value is copied to the item unchecked.
        if (item.getOptions() != null && !item.getOptions().keySet().contains(newValue)) {
            // 如清單已載入所有項目，但設定值不存在於清單中，則以原來取得的值做為預設值
            String settingValue = item.getData().value;
            int defaultValue = 0;
            defaultValue = parseIntOrDefault(settingValue, defaultValue);

            appPreferences.setAutoLogoutPeriod(defaultValue);
            appPreferences.flushIfDirty();
        } else {
            // 清單未完整，或雖然已完成清單初始化，但確實可以在清單中找到設定值
            item.getData().value = newValue;
        }
    }

    /**
     * Returns the parsed number, or the given default when parsing fails; the failure is only
     * logged at debug level.
     */
    private int parseIntOrDefault(String strValue, int defaultValue) {
        try {
            defaultValue = Integer.valueOf(strValue);
        } catch (NumberFormatException e) {
            logger.debug(e.getMessage());
        }
        return defaultValue;
    }

    private void setWakeLock(boolean wakeLock) {
        /* 螢幕常駐item */
        setItemSwitchValue(getItem("wakeLock"), wakeLock);
    }

    private void setShowQuoteSubTitle(boolean showSubtitle) {
        /* 自選股名稱顯示item */
        setItemSwitchValue(getItem("showQuoteSubTitle"), showSubtitle);
    }

    private void setShowOrderHint(boolean showOrderHint) {
        /* 委託變動提示item */
        setItemSwitchValue(getItem("showOrderHint"), showOrderHint);
    }

    private void setShowMatchHint(boolean showMatchHint) {
        /* 成交回報提示item */
        setItemSwitchValue(getItem("showMatchHint"), showMatchHint);
    }

    private void applyMatchHintAutoHide(AppPreferences appPreferences) {

        String newValue = String.valueOf(appPreferences.getMatchHintAutoHidePeriod());

        /* 回報提示自動關閉時間 */
        SettingItemData item = getItem("matchHintAutoHide");

        if (item == null || item.getData() == null) {
            return;
        }

        // Unlike the logout period, this value is not checked against the option keys.
        item.getData().value = newValue;
    }

    private void setShowMatchHintTone(boolean showMatchHintTone) {
        /* 回報提示音 */
        setItemSwitchValue(getItem("showMatchHintTone"), showMatchHintTone);
    }

    private void setFingerPrintLogin(boolean showFingerPrintLogin) {
        /* 指紋登入 */
        setItemSwitchValue(getItem("fingerPrintLogin"), showFingerPrintLogin);
    }


    private void setItemSwitchValue(SettingItemData item, boolean isOn) {
        if (item == null || item.getData() == null) {
            return;
        }

        // Switch items store "1" for on and "0" for off.
        item.getData().value = isOn ? "1" : "0";
    }

    /**
     * Returns false when the tag has no item or the item has no data; the value is stored as
     * given, without checking it against the item's options.
     */
    public boolean setItemValue(String tag, String value) {
        SettingItemData item = getItem(tag);
        if (item == null || item.getData() == null) {
            return false;
        }
        item.getData().value = value;
        return true;
    }
}
