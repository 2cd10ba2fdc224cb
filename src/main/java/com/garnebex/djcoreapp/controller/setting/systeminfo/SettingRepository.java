/*
 * Gathers the system-info page's data once, at construction. The new-feature and user-guide URLs
 * come from the cached broker configuration. The visible groups and items come from the stored
 * settings config, wrapped as SettingGroupData and SettingItemData. parseUrls must run before
 * buildSettingGroups, because visibility of the new-feature item depends on the parsed URL. The
 * getters return these stored results without rebuilding them.
 */
package com.garnebex.djcoreapp.controller.setting.systeminfo;

import android.content.Context;
import android.text.TextUtils;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.TradeDataManager;
import com.garnebex.djcore.data.preference.SettingsConfig;
import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcore.data.trade.broker.BrokerConfiguration;
import com.garnebex.djcore.data.trade.broker.UrlConfig;
import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.setting.data.SettingGroupData;
import com.garnebex.djcoreapp.controller.setting.data.SettingItemData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SettingRepository {
    private List<SettingGroup> mSettingGroupList;
    /**
     * These start as empty strings and stay empty when no matching URL entry exists.
     */
    private String newFeatureUrl = "";
    private String userGuideUrl = "";
    private String announceUrl = "";
    /**
     * Item wrappers keyed by the item's tag; a later item with a duplicate tag replaces the
     * earlier one.
     */
    private Map<String, SettingItemData> mItemMap = new HashMap<>();

    public SettingRepository(Context context) {
        SettingsConfig settingsConfig = (SettingsConfig) AppObjectStore.get(DataTableType.SettingConfig);
        // This must come before buildSettingGroups, whose visibility check reads newFeatureUrl.
        parseUrls();
        mSettingGroupList = buildSettingGroups(settingsConfig);
    }

    public List<SettingGroup> getSettingGroups() {
        return mSettingGroupList;
    }

    public String getNewFeatureUrl() {
        return newFeatureUrl;
    }

    public String getUserGuideUrl() {
        return userGuideUrl;
    }

    private void parseUrls() {
        BrokerConfiguration brokerConfig = TradeDataManager.getInstance().getTradeCache();
        // With no cached broker configuration or no URL list, all URLs stay empty.
        if (brokerConfig != null && brokerConfig.urls != null && brokerConfig.urls.urlList != null) {
            for (UrlConfig.UrlEntry urlItem : brokerConfig.urls.urlList) {
                // Entries with an empty key are skipped and unknown keys are ignored; if a key
                // repeats, the last value wins.
                if (!TextUtils.isEmpty(urlItem.key)) {
                    switch (urlItem.key) {
                        case "AnnounceLink":
                            this.announceUrl = urlItem.value;
                            break;
                        case "NewFunctionLink":
                            this.newFeatureUrl = urlItem.value;
                            break;
                        case "UserGuideLink":
                            this.userGuideUrl = urlItem.value;
                            break;
                    }
                }
            }
        }
    }

    private List<SettingGroup> buildSettingGroups(SettingsConfig settingsConfig) {
        mItemMap.clear();
        List<SettingGroup> groupList = new ArrayList<>();
        List<com.garnebex.djcore.data.settings.SettingGroup> settingGroupList = settingsConfig.getSystemInfoSettingGroups();
        for (int i = 0; i < settingGroupList.size(); i++) {
            com.garnebex.djcore.data.settings.SettingGroup group = settingGroupList.get(i);
            if (group.visible) {
                // The copy starts without items and receives copies of the visible items only, so
                // items are added to the copy and not to the config's own group.
                com.garnebex.djcore.data.settings.SettingGroup groupCopy = group.copyWithoutItems();
                SettingGroupData groupData = new SettingGroupData(groupCopy);
                for (SettingItem item : group.items) {
                    if (isItemVisible(item)) {
                        SettingItem itemCopy = item.copy();
                        groupCopy.items.add(itemCopy);

                        SettingItemData itemData = new SettingItemData(itemCopy);
                        groupData.addItem(itemData);
                        mItemMap.put(item.tag, itemData);
                    }
                }
                // Groups left with no visible items are dropped.
                if (!groupData.getSettingItems().isEmpty()) {
                    groupList.add(groupData);
                }
            }
        }
        return groupList;
    }

    private boolean isItemVisible(SettingItem item) {
        // Items marked hidden in the config never show.
        if (!item.visible) {
            return false;
        }
        // The new-feature item shows only when a NewFunctionLink URL was parsed; every other
        // visible item shows.
        if (item.tag.equalsIgnoreCase("newFeature")) {
            return !DjHelper.isNullOrEmpty(newFeatureUrl);
        } else {
            return true;
        }
    }
}
