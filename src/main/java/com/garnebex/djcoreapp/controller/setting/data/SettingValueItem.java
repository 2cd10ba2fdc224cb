/*
 * Wraps a core SettingEntry as SettingData, taking name, mode and tag from the entry but keeping
 * the current value separately, set through setSettingValue. Callers also set the option map and
 * the disabled-key set after construction. getSelectedOption looks up the option keyed by the
 * current value, and the item always reports itself as enabled.
 */
package com.garnebex.djcoreapp.controller.setting.data;

import com.garnebex.djcore.data.settings.SettingEntry;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;

import java.util.Map;
import java.util.Set;

public class SettingValueItem implements SettingData {
    private SettingEntry mData;
    private Map<String, ? extends ValueOption> mOptionMap;
    private Set<String> mDisableOptionKeySet;
    /**
     * Null until setSettingValue is called; it is not read from the entry.
     */
    private String mSettingValue;

    public SettingValueItem(SettingEntry data) {
        mData = data;
    }

    public SettingEntry getData() {
        return mData;
    }

    public void setOptionMap(Map<String, ? extends ValueOption> map) {
        mOptionMap = map;
    }

    public void setDisableOptionKeySet(Set<String> keys) {
        mDisableOptionKeySet = keys;
    }

    @Override
    public CharSequence getTitle() {
        return getName();
    }

    public String getName() {
        return mData.name;
    }

    @Override
    public String getCurrentValue() {
        return mSettingValue;
    }

    public void setSettingValue(String settingValue) {
        mSettingValue = settingValue;
    }

    @Override
    public String getSubtitle() {
        return mData.mode;
    }

    @Override
    public String getHint() {
        return mData.tag;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public Map<String, ? extends ValueOption> getOptions() {
        return mOptionMap;
    }

    @Override
    public ValueOption getSelectedOption() {
        return getOption(getCurrentValue());
    }

    public ValueOption getOption(String key) {
        // Without a map there are no options, so the lookup yields null.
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
