/*
 * Declares the presenter operations that the system notification settings screen calls.
 */
package com.garnebex.djcoreapp.controller.setting.system2;

public class SystemSettingContract {

    interface Presenter {
        void loadSettings();

        void setSettingValue(String key, String newValue);

        void saveSettings();
    }
}
