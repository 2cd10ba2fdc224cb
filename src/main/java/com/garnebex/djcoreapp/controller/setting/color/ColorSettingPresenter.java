/*
 * Connects the stored color preference to the color settings display. load reads the app
 * preferences flag and tells the view which scheme is active. save writes the flag, flushes it and
 * pushes the same value to the shared theme manager. The boolean flag is true for DEFAULT and
 * false for HIGH_CONTRAST.
 */
package com.garnebex.djcoreapp.controller.setting.color;

import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.AppPreferences;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.theme.ThemeManager;

public class ColorSettingPresenter implements ColorSettingContract.Presenter {

    private ColorSettingContract.Display mView;
    private ColorSetting mColorSetting = ColorSetting.DEFAULT;

    public ColorSettingPresenter(ColorSettingContract.Display view) {
        mView = view;
    }

    @Override
    public void load() {
        ColorSetting colorSetting;

        AppPreferences appPreferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        // Only two schemes exist, so a false flag always means high contrast.
        if (appPreferences.isUseDefaultColorSetting()) {
            colorSetting = ColorSetting.DEFAULT;
        } else {
            colorSetting = ColorSetting.HIGH_CONTRAST;
        }

        mColorSetting = colorSetting;
        mView.showColorSetting(colorSetting);
    }

    @Override
    public void save(ColorSetting colorSetting) {
        AppPreferences appPreferences = (AppPreferences) AppObjectStore.get(DataTableType.AppPreference);
        appPreferences.setUseDefaultColorSetting(colorSetting == ColorSetting.DEFAULT);
        // The value is written to storage first and then applied to the live theme through the
        // theme manager singleton.
        appPreferences.flushIfDirty();

        ThemeManager themeManager = ThemeManager.getInstance();
        themeManager.setUseDefaultColorSetting(colorSetting == ColorSetting.DEFAULT);
    }
}
