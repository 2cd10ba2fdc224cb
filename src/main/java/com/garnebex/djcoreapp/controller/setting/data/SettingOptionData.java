/*
 * Selectable option whose label is its name and whose value is its timePeriod as text; for
 * example, 15 becomes "15".
 */
package com.garnebex.djcoreapp.controller.setting.data;

import com.garnebex.djcoreapp.controller.setting.model.ValueOption;

public class SettingOptionData implements ValueOption {
    public int id;
    public boolean selected;
    public String name;
    public int timePeriod;

    @Override
    public String getLabel() {
        return name;
    }

    @Override
    public String getValue() {
        return String.valueOf(timePeriod);
    }
}
