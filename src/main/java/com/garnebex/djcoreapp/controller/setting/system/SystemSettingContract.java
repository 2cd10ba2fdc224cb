package com.garnebex.djcoreapp.controller.setting.system;

import android.content.Context;

import com.garnebex.djcore.data.settings.SettingItem;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;

@Deprecated
public class SystemSettingContract {
    public SystemSettingContract() {
    }

    /**
     * Presenter side of the settings page; the view calls it for saving, reset and single-option
     * changes.
     */
    public interface Presenter {
        void savePreferences();

        void resetSettings(boolean isClearAllData, Context context);

        /**
         * Save settings to preference and notify settings changed.
         * @param key setting item key
         * @param option selected value
         */
        void onSettingChanged(String key, ValueOption option);
    }

    /**
     * View side; the presenter calls back through it after an option has been stored.
     */
    public interface View2 {
        void onSettingItemUpdated(String optionKey, SettingItem settingItem);
        void setShowMatchHintToneEnable(boolean enabled);
    }
}
