/*
 * Shows a setting as a titled check box and reports toggles as "1"/"0" value strings. The
 * constructor gets the views from the subclass before wiring listeners, so createViewHolder must
 * return a holder whose mCheckBox is already set. Binding sets the box from the current value
 * without notifying; only user clicks, on the box or anywhere on the row, reach the value change
 * listener.
 */
package com.garnebex.djcoreapp.controller.setting.view;

import android.content.Context;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;

public abstract class CheckBoxItem extends BaseSettingView {

  public static class CheckBoxHolder {

    public TextView mNameTextView;

    public View mDivider;

    public CheckBox mCheckBox;
  }

  private CheckBoxHolder mViewHolder;

  private OnValueChangeListener mValueChangeListener;

  private boolean mIsChecked = false;

  /**
   * Constructor.
   *
   * @param context context.
   */
  public CheckBoxItem(Context context) {
    super(context);
    mViewHolder = createViewHolder(mContentView);
    bindListeners();
  }

  private void bindListeners() {
    mViewHolder.mCheckBox.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mIsChecked = mViewHolder.mCheckBox.isChecked();
        notifyValueChanged(mIsChecked);
      }
    });

    // A row tap goes through performClick, so the box toggles and its own click listener fires;
    // both kinds of tap therefore reach notifyValueChanged by one path.
    mContentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        mViewHolder.mCheckBox.performClick();
      }
    });
  }

  protected void notifyValueChanged(boolean isChecked) {
    if (mValueChangeListener != null) {
      mValueChangeListener.onValueChanged(mSettingData, valueHelper.toValueString(isChecked));
    }
  }

  @Override
  protected void bindLabel(SettingData data) {
    mViewHolder.mNameTextView.setText(data.getTitle());
  }

  @Override
  protected void bindValue(SettingData data) {
    // A null or empty current value hides the row content and leaves the box untouched.
    if (DjHelper.isNullOrEmpty(data.getCurrentValue())) {
      setContentVisible(false);
      return;
    }

    setContentVisible(true);
    // setChecked does not fire the click listener, so re-binding never reports a change back.
    mIsChecked = isOn(data.getCurrentValue());
    mViewHolder.mCheckBox.setChecked(mIsChecked);
    mViewHolder.mCheckBox.setEnabled(data.isEnabled());
  }

  public void setValueChangeListener(OnValueChangeListener l) {
    mValueChangeListener = l;
  }

  protected abstract CheckBoxHolder createViewHolder(View contentView);
}
