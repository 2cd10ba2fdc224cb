/*
 * Receives a setting together with the new value string chosen for it.
 */
package com.garnebex.djcoreapp.controller.setting.model;

public interface OnValueChangeListener {

  void onValueChanged(SettingData data, String value);
}
