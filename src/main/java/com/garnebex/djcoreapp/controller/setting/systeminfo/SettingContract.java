/*
 * Contract between the system-info settings screen and its presenter: the presenter loads setting
 * groups and handles item taps, and answers through the view by showing groups or opening a web
 * page.
 */
package com.garnebex.djcoreapp.controller.setting.systeminfo;

import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingGroup;

import java.util.List;

public class SettingContract {
    public interface SettingView {
        void showSettingGroups(List<SettingGroup> groupList);
        void openWebPage(String url, String title);
    }

    public interface SettingPresenter {
        void loadSettings();
        void handleItemClick(String tag, SettingData settingData);
    }
}
