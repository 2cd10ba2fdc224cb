/*
 * A titled group holding an ordered list of setting items.
 */
package com.garnebex.djcoreapp.controller.setting.model;

import java.util.List;

public interface SettingGroup {

  String getTitle();

  List<SettingData> getSettingItems();
}
