/*
 * Adapts a core settings group to the screen's SettingGroup model. The title comes from the
 * group's name, and the item list starts empty and grows only through addItem. getSettingItems
 * returns the internal list itself, so changes callers make to it show up here.
 */
package com.garnebex.djcoreapp.controller.setting.data;

import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.ArrayList;
import java.util.List;

public class SettingGroupData implements SettingGroup {

    private com.garnebex.djcore.data.settings.SettingGroup mItemGroup;
    private List<SettingData> mDataList = new ArrayList<>();

    public SettingGroupData(com.garnebex.djcore.data.settings.SettingGroup itemGroup) {
        this.mItemGroup = itemGroup;
    }

    @Override
    public String getTitle() {
        return mItemGroup.groupName;
    }

    @Override
    public List<SettingData> getSettingItems() {
        return mDataList;
    }

    public void addItem(SettingData item){
        mDataList.add(item);
    }
}
