package com.garnebex.djcoreapp.controller.setting.model;

/**
 * A selectable choice pairing display text with the string that gets stored.
 */
public interface ValueOption {

  /**
   * Get label text.
   *
   * @return label.
   */
  String getLabel();

  /**
   * Get value.
   *
   * @return value.
   */
  String getValue();
}
