/*
 * Shows a setting as a titled editable text field and relays its edits and focus changes to an
 * OnEditTextWatcher, together with the field, the error text view and the current setting. Binding
 * replaces the field text while the relay is detached, so only user typing reaches the watcher.
 * setFocused, clearActivated and scheduleCursorToEnd let the owner drive focus, the activated
 * state and the cursor from outside.
 */
package com.garnebex.djcoreapp.controller.setting.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcoreapp.controller.setting.model.OnEditTextWatcher;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;

public abstract class EditTextItem extends BaseSettingView {

  public static class EditTextHolder {

    public TextView nameTextView;

    public EditText valueEditText;

    public TextView errorTextView;
  }

  private EditTextHolder mViewHolder;

  /**
   * Receives every relayed callback; bindValue attaches the text and focus listeners only while
   * this is non-null, so set it before binding.
   */
  private OnEditTextWatcher mVolumeWatcher;

  /**
   * Constructor.
   *
   * @param context context.
   */
  public EditTextItem(Context context) {
    super(context);
    mViewHolder = createViewHolder(context, mContentView);
  }

  public void setVolumeWatcher(OnEditTextWatcher volumeWatcher) {
    this.mVolumeWatcher = volumeWatcher;
  }

  @Override
  protected void bindLabel(SettingData data) {
    mViewHolder.nameTextView.setText(data.getTitle());
  }

  @Override
  protected void bindValue(SettingData data) {
    String value = data.getCurrentValue();
    // Only null hides the row; an empty string still shows an empty field.
    if (value == null) {
      setContentVisible(false);
      return;
    }
    setContentVisible(true);

    // Detaching first keeps the setText call below from reaching the watcher as if it were user
    // input; the listener is re-attached afterwards.
    mViewHolder.valueEditText.removeTextChangedListener(valueTextWatcher);
    // Keep the cursor position while replacing the text.
    int selectionStart = mViewHolder.valueEditText.getSelectionStart();
    mViewHolder.valueEditText.setText(value);
    // Clamps the old cursor into the new text: a cursor at 7 over new text "12" lands at 2, and -1
    // (no selection) becomes 0.
    mViewHolder.valueEditText.setSelection(Math.max(0, Math.min(selectionStart, mViewHolder.valueEditText.length())));

    // addTextChangedListener appends to a list, so the earlier remove is what keeps the same
    // watcher from being registered twice across binds.
    if (mVolumeWatcher != null) {
      mViewHolder.valueEditText.addTextChangedListener(valueTextWatcher);
      mViewHolder.valueEditText.setOnFocusChangeListener(editTextFocusChangeListener);
    }
    mViewHolder.valueEditText.setEnabled(data.isEnabled());
  }

  /**
   * With autoFocused true the whole text is selected so that typing replaces it; in both cases the
   * field takes focus and stays activated until clearActivated is called.
   */
  public void setFocused(boolean autoFocused) {
    if (autoFocused) {
      mViewHolder.valueEditText.selectAll();
    }
    mViewHolder.valueEditText.requestFocus();
    mViewHolder.valueEditText.setActivated(true);
  }

  public void clearActivated() {
    mViewHolder.valueEditText.setActivated(false);
  }

  /**
   * After 100 ms on the main thread, places the cursor at length minus one, clamped to 0, and
   * drops focus; for text "123" the cursor goes to 2, before the last character.
   */
  public void scheduleCursorToEnd() {
    MainThread.postDelayed(new Runnable() {
      @Override
      public void run() {
        if (mViewHolder.valueEditText != null) {
          int position = mViewHolder.valueEditText.length() - 1;
          position = position < 0 ? 0 : position;
          mViewHolder.valueEditText.setSelection(position, position);
          mViewHolder.valueEditText.clearFocus();
        }
      }
    }, 100L);
  }

  protected abstract EditTextHolder createViewHolder(Context context, View rootView);

  /**
   * Field initializers run before the constructor body, so these listeners exist before bindValue
   * can attach them.
   */
  private TextWatcher valueTextWatcher = new TextWatcher() {
    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
      mVolumeWatcher.beforeTextChanged(mViewHolder.valueEditText, mViewHolder.errorTextView, mSettingData, s, start, count, after);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
      mVolumeWatcher.onTextChanged(mViewHolder.valueEditText, mViewHolder.errorTextView, mSettingData, s, start, before, count);
    }

    @Override
    public void afterTextChanged(Editable s) {
      mVolumeWatcher.afterTextChanged(mViewHolder.valueEditText, mViewHolder.errorTextView, mSettingData, s);
    }
  };

  private View.OnFocusChangeListener editTextFocusChangeListener = new View.OnFocusChangeListener() {
    @Override
    public void onFocusChange(View v, boolean hasFocus) {
      mVolumeWatcher.onFocusChanged(mViewHolder.valueEditText, mViewHolder.errorTextView, mSettingData, hasFocus, mViewHolder.valueEditText.getText().toString());
    }
  };

}
