/*
 * Holds the two interfaces between the settings screen and its presenter: the view shows groups
 * and refreshes single items by tag, and the listener receives load and value-change events.
 */
package com.garnebex.djcoreapp.controller.setting.quotefield;

import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.List;

public class SettingContract {
    public interface SettingView {
        void showSettings(List<SettingGroup> list);

        void updateItem(String tag, SettingData settingData);
    }

    public interface SettingChangeListener {
        void onLoad();

        void onValueChanged(String tag, String value);
    }
}
