/*
 * Pairs a presenter that loads and saves the color choice with a display that shows the active
 * scheme.
 */
package com.garnebex.djcoreapp.controller.setting.color;

public class ColorSettingContract {

    public interface Presenter {
        void load();

        void save(ColorSetting colorSetting);
    }

    public interface Display {
        void showColorSetting(ColorSetting colorSetting);
    }
}
