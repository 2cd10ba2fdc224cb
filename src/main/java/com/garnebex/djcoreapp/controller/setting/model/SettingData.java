package com.garnebex.djcoreapp.controller.setting.model;

import java.util.Map;
import java.util.Set;

/**
 * One setting entry; getCurrentValue and getSelectedOption describe the same stored value, as a
 * raw string and as its matching option.
 */
public interface SettingData {

  /**
   * Get title.
   *
   * @return title.
   */
  CharSequence getTitle();

  /**
   * Get display subtitle.
   *
   * @return subtitle.
   */
  String getSubtitle();

  /**
   * Get hint.
   *
   * @return hint.
   */
  String getHint();

  /**
   * Get display options for selection.
   *
   * @return options.
   */
  Map<String, ? extends ValueOption> getOptions();

  /**
   * Get the key set for options. The keys are actual values.
   *
   * @return key set for options.
   */
  Set<String> getOptionKeys();

  /**
   * Get single value.
   *
   * @return current value.
   */
  String getCurrentValue();

  /**
   * May be null; the switch row skips its value binding and the link row falls back to the first
   * option.
   */
  ValueOption getSelectedOption();

  boolean isEnabled();

}
