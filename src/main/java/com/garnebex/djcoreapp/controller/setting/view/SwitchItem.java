/*
 * Shows a setting as a titled switch with a description that names the selected option, and
 * reports user toggles to the value listener as "1"/"0" value strings. The switch and description
 * are visible only when the setting has options, and the switch state comes from the selected
 * option's value.
 */
package com.garnebex.djcoreapp.controller.setting.view;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garnebex.djcore.util.EmptyViews;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;

public abstract class SwitchItem extends BaseSettingView {

  public static class SwitchHolder {

    public TextView titleTextView;

    public TextView descTextView;

    public SwitchCompat switchCompat;
  }

  private SwitchHolder mViewHolder;

  private OnValueChangeListener valueListener;

  /**
   * Kept as a single field so that bindValue can detach it and restore the same instance around
   * programmatic changes.
   */
  private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
      if (valueListener != null) {
        valueListener.onValueChanged(mSettingData, valueHelper.toValueString(isChecked));
      }
    }
  };

  /**
   * Constructor.
   *
   * @param context context.
   */
  public SwitchItem(Context context) {
    super(context);
    mViewHolder = createViewHolder(mContentView);
  }

  public void setValueListener(OnValueChangeListener valueListener) {
    this.valueListener = valueListener;
  }

  @Override
  protected void bindLabel(SettingData data) {
    mViewHolder.titleTextView.setText(data.getTitle());
  }

  @Override
  protected void bindValue(SettingData data) {
    ValueOption option = data.getSelectedOption();
    // With no selected option, the description text and switch state keep whatever an earlier bind
    // set.
    if (option != null) {
      mViewHolder.descTextView.setText(option.getLabel());
      // A do-nothing listener is installed while setChecked runs, so binding a value does not call
      // the value listener; the real listener is restored right after.
      mViewHolder.switchCompat.setOnCheckedChangeListener(EmptyViews.getEmptyCheckedChangeListener());
      mViewHolder.switchCompat.setChecked(isOn(option.getValue()));
      mViewHolder.switchCompat.setOnCheckedChangeListener(checkedChangeListener);
    }

    // Visibility depends on the options alone: a null or empty map hides both the switch and the
    // description even when a selected option exists.
    if (data.getOptions() == null || data.getOptions().isEmpty()) {
      hideDescription();
    } else {
      showDescription();
    }

    mViewHolder.switchCompat.setEnabled(data.isEnabled());
  }

  private void showDescription() {
    mViewHolder.descTextView.setVisibility(View.VISIBLE);
    mViewHolder.switchCompat.setVisibility(View.VISIBLE);
  }

  private void hideDescription() {
    mViewHolder.descTextView.setVisibility(View.GONE);
    mViewHolder.switchCompat.setVisibility(View.GONE);
  }

  protected abstract SwitchHolder createViewHolder(View contentView);

}
