package com.garnebex.djcoreapp.controller.setting.model;

import android.view.ViewGroup;

/**
 * A setting row view; bindData sets it up for an item and refreshData updates it later.
 */
public interface SettingView<DataClass> {

  /**
   * Get root view for this component.
   *
   * @return root view.
   */
  ViewGroup getContainer();

  /**
   * Set data to view.
   *
   * @param data data.
   */
  void bindData(DataClass data);

  /**
   * Refresh data.
   *
   * @param data data.
   */
  void refreshData(DataClass data);
}
