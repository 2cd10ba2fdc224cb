/*
 * Lists the two color schemes the settings screen can switch between: default and high contrast.
 */
package com.garnebex.djcoreapp.controller.setting.color;

public enum ColorSetting {
    DEFAULT,
    HIGH_CONTRAST
}
