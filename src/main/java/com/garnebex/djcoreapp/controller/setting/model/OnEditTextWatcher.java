/*
 * Relays the platform text-change callbacks and focus changes of a settings edit field; each call
 * also carries the field, a companion text view and the setting being edited, so one watcher can
 * serve many rows.
 */
package com.garnebex.djcoreapp.controller.setting.model;

import android.text.Editable;
import android.widget.EditText;
import android.widget.TextView;

public interface OnEditTextWatcher {

  void beforeTextChanged(EditText editText, TextView textView, SettingData data, CharSequence s, int start, int count, int after);

  void onTextChanged(EditText editText, TextView textView, SettingData data, CharSequence s, int start, int before, int count);

  void afterTextChanged(EditText editText, TextView textView, SettingData data, Editable s);

  void onFocusChanged(EditText editText, TextView textView, SettingData data, boolean hasFocus, String text);
}
