/*
 * Builds the quote field setting groups once from the stored settings config, keeps only visible
 * groups and items, and indexes each kept item by tag. After building, it restores app preferences
 * and writes the current symbol status and up/down mark flags into their items as "1" or "0".
 * Later changes go through setItemValue, which updates only the item's value in memory.
 */
package com.garnebex.djcoreapp.controller.setting.quotefield;

import android.content.Context;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.preference.SettingsConfig;
import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcoreapp.controller.setting.data.SettingGroupData;
import com.garnebex.djcoreapp.controller.setting.data.SettingItemData;
import com.garnebex.djcoreapp.controller.setting.factory.SettingValues;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingRepository {
    protected final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Maps each tag to its item and is filled by buildGroups; when a tag repeats, the last item
     * wins.
     */
    private Map<String, SettingItemData> mItemMap = new HashMap<>();
    private List<SettingGroup> mSettingGroupList;
    private SettingValues mValueHelper;

    /**
     * Order matters: the groups must be built before applyDefaultFlags, because its lookups go
     * through mItemMap.
     */
    public SettingRepository(Context context) {
        mValueHelper = new SettingValues(context);
        mSettingGroupList = buildGroups((SettingsConfig) AppObjectStore.get(DataTableType.SettingConfig));
        AppPreferences appPrefs = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        appPrefs.restoreFromStore();
        applyDefaultFlags(appPrefs);
    }

    public List<SettingGroup> getSettingGroups() {
        return mSettingGroupList;
    }

    // Copies only the visible groups and items; groups left without items are skipped
    private List<SettingGroup> buildGroups(SettingsConfig settingsConfig) {
        // Cleared first so the index holds only the items built in this pass.
        mItemMap.clear();
        List<SettingGroup> result = new ArrayList<>();
        for (com.garnebex.djcore.data.settings.SettingGroup sourceGroup : settingsConfig.getQuoteFieldSettingGroups()) {
            if (sourceGroup.visible) {
                // The group is copied without items and only visible items are added to the copy,
                // so the empty check below tests the filtered list.
                com.garnebex.djcore.data.settings.SettingGroup settingGroup = sourceGroup.copyWithoutItems();
                SettingGroupData settingGroupData = new SettingGroupData(settingGroup);
                int j = 0;
                while (j < sourceGroup.items.size()) {
                    SettingItem sourceItem = sourceGroup.items.get(j);
                    if (sourceItem.visible) {
                        SettingItem settingItem = sourceItem.copy();
                        settingGroup.items.add(settingItem);
                        SettingItemData settingItemData = createItem(settingItem);
                        settingGroupData.addItem(settingItemData);
                        mItemMap.put(sourceItem.tag, settingItemData);
                    }
                    j++;
                }
                if (!settingGroup.items.isEmpty()) {
                    result.add(settingGroupData);
                }
            }
        }
        return result;
    }

    private SettingItemData createItem(SettingItem settingItem) {
        SettingItemData settingItemData = new SettingItemData(settingItem);
        // Tags are matched ignoring case, and only these two get the show/hide option map, which
        // fits the "1"/"0" values the presenter handles for them.
        if (settingItem.tag.equalsIgnoreCase("showUpDownMark") || settingItem.tag.equalsIgnoreCase("showSymbolStatus")) {
            settingItemData.setOptionMap(mValueHelper.getShowHideValueMap());
        }
        return settingItemData;
    }

    private void applyDefaultFlags(AppPreferences prefs) {
        loadSymbolStatus(prefs);
        loadUpDownMark(prefs);
    }

    public SettingItemData getItem(String tag) {
        SettingItemData item = mItemMap.get(tag);
        // A missing tag is logged and returned as null, and every caller here checks for null.
        if (item == null) {
            logger.error("Cannot find system setting item {}", tag);
        }
        return item;
    }

    private void loadSymbolStatus(AppPreferences prefs) {
        SettingItemData symbolStatus = getItem("showSymbolStatus");
        if (symbolStatus != null && symbolStatus.getData() != null) {
            // Stored as "1" or "0", the same values the presenter treats as enabled and disabled.
            symbolStatus.getData().value = prefs.isShowSymbolStatus() ? "1" : "0";
        }
    }

    private void loadUpDownMark(AppPreferences prefs) {
        SettingItemData upDownMarkData = getItem("showUpDownMark");
        if (upDownMarkData != null && upDownMarkData.getData() != null) {
            upDownMarkData.getData().value = prefs.isShowUpDownMark() ? "1" : "0";
        }
    }

    /**
     * Returns false when the tag is unknown or its item has no data, so the presenter skips the
     * refresh. No preference is written here.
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
