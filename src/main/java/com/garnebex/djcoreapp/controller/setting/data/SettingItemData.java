/*
 * Wraps a core SettingItem as SettingData, reading the title, current value, subtitle and hint
 * straight from its name, value, mode and tag fields. Options come from a map set after
 * construction. The selected option is the map entry keyed by the current value.
 */
package com.garnebex.djcoreapp.controller.setting.data;

import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;

import java.util.Map;
import java.util.Set;

public class SettingItemData implements SettingData {
    private SettingItem mData;
    private Map<String, ? extends ValueOption> mOptionMap;
    private Set<String> mDisableOptionKeySet;
    /**
     * Items start enabled until setEnabled(false) is called.
     */
    private boolean mIsEnable = true;

    public SettingItemData(SettingItem data) {
        mData = data;
    }

    public void setOptionMap(Map<String, ? extends ValueOption> map) {
        mOptionMap = map;
    }

    public SettingItem getData() {
        return mData;
    }

    @Override
    public CharSequence getTitle() {
        return mData.name;
    }

    @Override
    public String getCurrentValue() {
        return mData.value;
    }

    @Override
    public String getSubtitle() {
        return mData.mode;
    }

    @Override
    public String getHint() {
        return mData.tag;
    }

    public void setEnabled(boolean isEnable) {
        mIsEnable = isEnable;
    }

    @Override
    public boolean isEnabled() {
        return mIsEnable;
    }

    @Override
    public Map<String, ? extends ValueOption> getOptions() {
        return mOptionMap;
    }

    @Override
    public ValueOption getSelectedOption() {
        // For example, a current value of "1" returns the option stored under key "1", or null if
        // there is none.
        return getOption(getCurrentValue());
    }

    public ValueOption getOption(String key) {
        // With no map set there are no options, so lookups return null instead of failing.
        if(mOptionMap == null) {
            return null;
        }
        return mOptionMap.get(key);
    }

    @Override
    public Set<String> getOptionKeys() {
        return mDisableOptionKeySet;
    }
}
