/*
 * Builds and holds the in-memory model behind the notification-settings screen. The constructor
 * reads the setting config and the push message type registry, then builds the auto-hide option
 * list before the groups. It then copies saved preferences into the items' values and reads
 * whether the system allows notifications. Every built item is indexed by its tag in one map,
 * which getItem, the apply methods and setItemValue all read. Values are strings: "1" or "0" for
 * switches, and a period number for auto-hide.
 */
package com.garnebex.djcoreapp.controller.setting.mvp;

import android.content.Context;

import androidx.core.app.NotificationManagerCompat;

import com.garnebex.djappbase.service.TradeAuthManager;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.pushmsg.model.xml.MsgTypeDef;
import com.garnebex.djcore.data.pushmsg.model.xml.SubMsgType;
import com.garnebex.djcore.data.pushmsg.PushMsgType;
import com.garnebex.djcore.data.pushmsg.model.PushMsgRegistry;
import com.garnebex.djcore.data.preference.SettingsConfig;
import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcore.data.settings.TimePeriodSetting;
import com.garnebex.djcoreapp.R;
import com.garnebex.djcoreapp.controller.setting.data.SettingGroupData;
import com.garnebex.djcoreapp.controller.setting.data.SettingItemData;
import com.garnebex.djcoreapp.controller.setting.data.SettingOptionData;
import com.garnebex.djcoreapp.controller.setting.factory.SettingValues;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 資料處理
 */
public class SettingRepository {

    protected final Logger logger = LoggerFactory.getLogger(getClass());

    private List<SettingGroup> mSettingGroupList;
    private List<SettingOptionData> mHideTimeList;
    private Map<String, SettingItemData> mItemMap = new HashMap<>();

    private Context mContext;
    private SettingValues mValueHelper;
    private Collection<MsgTypeDef> mElemPushMsgTypeList;

    public SettingRepository(Context context) {
        mContext = context;
        mValueHelper = new SettingValues(mContext);

        // 設定檔
        SettingsConfig settingConfig = ((SettingsConfig) AppObjectStore.get(DataTableType.SettingConfig));
        // 推播訊息設定取得
        mElemPushMsgTypeList = PushMsgRegistry.getInstance().getMsgTypes();
        // Must run before buildSettingGroups, because createItemData reads mHideTimeList; while it
        // is still null, the auto-hide item would get an empty option map.
        mHideTimeList = buildHideTimeList(settingConfig);
        mSettingGroupList = buildSettingGroups(settingConfig, mElemPushMsgTypeList);

        // 使用者設定檔
        AppPreferences config = ((AppPreferences) AppObjectStore.get(DataTableType.AppPreference));
        // Preferences are restored from storage before their values are copied onto the items, so
        // the items show saved state.
        config.restoreFromStore();
        applyPreferences(config);
        updatePushStatus(context);
    }

    public List<SettingGroup> getSettingGroups() {
        return mSettingGroupList;
    }

    public List<SettingOptionData> getHideTimeList() {
        return mHideTimeList;
    }

    private List<SettingGroup> buildSettingGroups(SettingsConfig config, Collection<MsgTypeDef> pushMsgTypeList) {

        mItemMap.clear();

        List<SettingGroup> settingGroups = new ArrayList<>();
        com.garnebex.djcore.data.settings.SettingGroup groupData;
        SettingGroupData groupContent;
        SettingItem tempItem;
        SettingItem tempItemCopy;
        SettingItemData tempItemContent;

        for (com.garnebex.djcore.data.settings.SettingGroup group : config.getNotificationSettingGroups()) {

            // 隱藏的群組忽略
            if (!group.visible) {
                continue;
            }

            // 群組
            groupData = group.copyWithoutItems();
            groupContent = new SettingGroupData(groupData);

            for (int i = 0; i < group.items.size(); i++) {
                // 條目
                tempItem = group.items.get(i);

                // 隱藏的條目忽略
                if (!tempItem.visible) {
                    continue;
                }

                tempItemCopy = tempItem.copy();
                groupData.items.add(tempItemCopy);

                // 通知設定各條目
                tempItemContent = createItemData(tempItemCopy);
                groupContent.addItem(tempItemContent);
                // A repeated tag replaces the earlier map entry, while both items stay in their
                // group.
                mItemMap.put(tempItem.tag, tempItemContent);
            }

            // Only the group tagged "notificationManagerGroup" gets one extra item per visible
            // top-level push message type, appended after its configured items.
            if (groupData.tag != null && groupData.tag.equals("notificationManagerGroup")) {
                // 取類別資料
                addNotificationItems(groupData, groupContent, pushMsgTypeList);
            }

            // A group left with no items, for example one whose items are all hidden, is dropped.
            if (!groupContent.getSettingItems().isEmpty()) {
                settingGroups.add(groupContent);
            }
        }

        return settingGroups;
    }

    private SettingItemData createItemData(SettingItem tempItem) {
        SettingItemData tempItemContent;
        tempItemContent = new SettingItemData(tempItem);

        // 自動滅頁設定設定選項
        if (tempItem.tag.equalsIgnoreCase("autoHideAlertMessage")) {
            tempItemContent.setOptionMap(buildTimePeriodMap());
            // 聲音
        } else if (tempItem.tag.equalsIgnoreCase("showPushNotificationTone")
                       || tempItem.tag.equalsIgnoreCase("showAlertFastTrade")
                       || tempItem.tag.equalsIgnoreCase("offlinePushMessage")) {
            tempItemContent.setOptionMap(mValueHelper.getEnableDisableValueMap());

        }
        return tempItemContent;
    }

    private Map<String, ? extends ValueOption> buildTimePeriodMap() {

        // Keys are the period as text, so a period of 30 becomes "30", kept in hide-time list
        // order; applyAutoHideTime checks saved values against these keys.
        Map map = new LinkedHashMap<String, ValueOption>();

        if (mHideTimeList == null) {
            return map;
        }

        for (SettingOptionData item : mHideTimeList) {
            map.put(String.valueOf(item.timePeriod), item);
        }

        return map;
    }

    private void addNotificationItems(com.garnebex.djcore.data.settings.SettingGroup groupData, SettingGroupData groupContent, Collection<MsgTypeDef> pushMsgTypeList) {

        SettingItem settingItem;
        SettingItemData viewItem;

        for (MsgTypeDef entry : pushMsgTypeList) {

            // Sub-types are skipped so that only top-level types get a row; sub-types matter only
            // through hasMultipleSubTypes.
            if (entry instanceof SubMsgType) {
                continue;
            }

            // 不顯示的
            if (!entry.isSettingVisible()) {
                continue;
            }

            settingItem = new SettingItem();
            settingItem.name = entry.mName;
            settingItem.value = entry.mSettingValue;
            // The tag is the prefix plus the type's enable flag, so flag "3.1" gives
            // "TAG_NOTIFICATION_SETTING_PREFIX_3.1"; the presenter and view strip the prefix to
            // get the flag back.
            settingItem.tag = toPrefixedTag(entry.mEnableFlag);
            settingItem.mode = getSwitchLabel(entry);
            settingItem.visible = true;
            // 無投顧權限時名稱加上（*）
            if (PushMsgType.SC_Investment_Adviser.getName().equals(entry.mType) && !TradeAuthManager.getInstance().getUserInfo().getAdviserAuthLevel().isPayedMember()) {
                settingItem.name += "*";
            }
            groupData.items.add(settingItem);

            // 通知設定各條目
            viewItem = new SettingItemData(settingItem);
            viewItem.setOptionMap(mValueHelper.getEnableDisableValueMap());
            groupContent.addItem(viewItem);
            mItemMap.put(settingItem.tag, viewItem);
        }
    }

    private String getSwitchLabel(MsgTypeDef msgType) {
        if (isSwitchButton(msgType)) {
            return mContext.getString(R.string.system_setting_type_switch_button);
        } else {
            return mContext.getString(R.string.system_setting_type_switcher);
        }
    }

    private boolean isSwitchButton(MsgTypeDef msgType) {
        // SC_Alert types get the switch-button label only for flags "3" and "3.1". SC_Sensor and
        // SC_HawkEye types always get it. Adviser and auto-trade types get it only with more than
        // one visible sub-type. Every other type gets the switcher label.
        if (msgType.mType.equals(PushMsgType.SC_Alert.getName())) {
            // 僅 3 與 3.1 顯示開關，其他為展開選單
            return msgType.mEnableFlag.equals("3") || msgType.mEnableFlag.equals("3.1");
        } else if (msgType.mType.equals(PushMsgType.SC_Sensor.getName())
                       || msgType.mType.equals(PushMsgType.SC_HawkEye.getName())
                       || (msgType.mType.equals(PushMsgType.SC_Investment_Adviser.getName()) && hasMultipleSubTypes(msgType))
                       || (msgType.mType.equals(PushMsgType.SC_Auto_Trade.getName()) && hasMultipleSubTypes(msgType))) {
            // 顯示開關
            return true;
        }

        return false;
    }

    private boolean hasMultipleSubTypes(MsgTypeDef mainType) {
        if (mainType.mSubTypeList == null || mainType.mSubTypeList.isEmpty()) {
            return false;
        }

        int count = 0;
        for (MsgTypeDef item : mainType.mSubTypeList) {
            // Returns as soon as a second visible sub-type is counted; for sub-types visible,
            // hidden, visible, it returns true on the third.
            if (item.isSettingVisible() && ++count > 1) {
                return true;
            }
        }
        return false;
    }

    private String toPrefixedTag(String key) {
        return "TAG_NOTIFICATION_SETTING_PREFIX_" + key;
    }

    private List<SettingOptionData> buildHideTimeList(SettingsConfig config) {

        List<TimePeriodSetting> rawDataList = config.getMsnAutoHideTimeItems();

        List<SettingOptionData> dataList = new ArrayList<SettingOptionData>();
        SettingOptionData data;

        for (TimePeriodSetting msnData : rawDataList) {

            data = new SettingOptionData();
            data.id = msnData.id;
            data.name = msnData.name;
            data.selected = false;
            data.timePeriod = msnData.timePeriod;
            dataList.add(data);
        }

        return dataList;
    }

    public void applyPreferences(AppPreferences config) {

        applyAutoHideTime(config);
        applyPushTone(config.isShowPushNotificationSound());
        applyFastTrade(config.isShowAlertFastTrade());

        // Applies the saved flag for each visible type, including types that have no row. For
        // those, getItem logs an error and the value is dropped.
        for (MsgTypeDef entry : mElemPushMsgTypeList) {

            // 不顯示的
            if (!entry.isSettingVisible()) {
                continue;
            }

            applyNotificationSetting(entry.mEnableFlag, config.isShowPushNotificationFor(entry.mEnableFlag));

        }
    }

    private void updatePushStatus(Context context) {
        SettingItemData item = getItem("offlinePushMessage");
        // The offline push item reflects the system's notification permission for the app, not a
        // stored preference: "1" when enabled, "0" otherwise.
        applyItemValue(item, NotificationManagerCompat.from(context).areNotificationsEnabled());
    }

    public SettingItemData getItem(String hint) {

        SettingItemData item = mItemMap.get(hint);
        if (item == null) {
            // Unknown tags are logged and return null, so every caller must check the result.
            logger.error("Cannot find system setting item {}", hint);
        }

        return item;
    }

    private void applyAutoHideTime(AppPreferences config) {

        String value = String.valueOf(config.getPushNotifyAutoHidePeriod());

        SettingItemData item = getItem("autoHideAlertMessage");
        if (item == null || item.getData() == null) {
            return;
        }

        // A saved period that is not among the options, such as 45 when only 30 and 60 are
        // offered, is overwritten in storage with the item's configured value, parsed with 0 as
        // fallback. The item keeps its configured value. With no option map, the saved value is
        // taken as is.
        if (item.getOptions() != null && !item.getOptions().keySet().contains(value)) {
            // Fall back to the item's default value.
            config.setPushNotifyAutoHidePeriod(parseIntOrDefault(item.getData().value, 0));
            config.flushIfDirty();
            return;
        }

        item.getData().value = value;
    }

    private int parseIntOrDefault(String value, int defaultValue) {

        try {
            defaultValue = Integer.valueOf(value);
        } catch (NumberFormatException nfe) {
            logger.debug(nfe.getMessage());
        }
        return defaultValue;
    }

    private void applyPushTone(boolean isEnable) {
        applyItemValue(getItem("showPushNotificationTone"), isEnable);
    }

    private void applyFastTrade(boolean isEnable) {
        applyItemValue(getItem("showAlertFastTrade"), isEnable);
    }

    private void applyNotificationSetting(String key, boolean isEnable) {
        applyItemValue(getItem(toPrefixedTag(key)), isEnable);
    }

    private void applyItemValue(SettingItemData item, boolean isEnable) {
        if (item != null && item.getData() != null) {
            // Switches hold "1" for on and "0" for off; a missing item is skipped here after
            // getItem has logged it.
            item.getData().value = isEnable ? "1" : "0";
        }
    }

    /**
     * Returns false, changing nothing, when the tag is unknown or its item has no data; the
     * presenter then skips saving and refreshing.
     */
    public boolean setItemValue(String hint, String value) {

        SettingItemData item = getItem(hint);
        if (item == null || item.getData() == null) {
            return false;
        }

        item.getData().value = value;
        return true;
    }

    public void refresh() {

        // Re-reads only the system notification permission; config and saved preferences are not
        // reloaded.
        updatePushStatus(mContext);
    }
}
