/*
 * Same shape as SettingGroupData but built on a core SettingSection, whose name becomes the title.
 * Items are appended with addItem and returned as the live internal list.
 */
package com.garnebex.djcoreapp.controller.setting.data;

import com.garnebex.djcore.data.settings.SettingSection;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.ArrayList;
import java.util.List;

public class SettingListGroup implements SettingGroup {
    private SettingSection mItemGroup;
    /**
     * Starts empty and keeps items in insertion order.
     */
    private List<SettingData> mDataList = new ArrayList<>();

    public SettingListGroup(SettingSection itemGroup) {
        this.mItemGroup = itemGroup;
    }

    @Override
    public String getTitle() {
        return mItemGroup.name;
    }

    @Override
    public List<SettingData> getSettingItems() {
        return mDataList;
    }

    public void addItem(SettingData item){
        mDataList.add(item);
    }
}
