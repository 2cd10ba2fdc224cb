/*
 * Receives the setting of a row the user tapped.
 */
package com.garnebex.djcoreapp.controller.setting.model;

public interface OnItemClickListener {

  void onItemClick(SettingData data);
}
