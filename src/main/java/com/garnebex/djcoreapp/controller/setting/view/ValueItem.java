/*
 * Shows a setting as a titled row whose value text is the raw current value, and reports row taps
 * to an item click listener.
 */
package com.garnebex.djcoreapp.controller.setting.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;

public abstract class ValueItem extends BaseSettingView {

  public static class ValueHolder {

    public TextView nameTextView;

    public TextView valueTextView;
  }


  private ValueHolder mViewHolder;

  private OnItemClickListener mItemClickListener;

  /**
   * Constructor.
   *
   * @param context context.
   */
  public ValueItem(Context context) {
    super(context);
    mViewHolder = createViewHolder(mContentView);
  }

  @Override
  protected void bindLabel(SettingData data) {
    mViewHolder.nameTextView.setText(data.getTitle());
  }

  @Override
  protected void bindValue(SettingData data) {
    // The current value is shown as is, with no lookup among the options and no hiding when it is
    // null.
    mViewHolder.valueTextView.setText(data.getCurrentValue());
    bindItemClick(data);
    // The enabled state is read from the inherited mSettingData, not from the data argument.
    mContentView.setEnabled(mSettingData.isEnabled());
  }

  public void setItemClickListener(OnItemClickListener l) {
    mItemClickListener = l;
  }

  /**
   * Each bind replaces the row listener with one that reports the setting passed to this call.
   */
  protected void bindItemClick(final SettingData item) {
    mContentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mItemClickListener != null){
          mItemClickListener.onItemClick(item);
        }
      }
    });
  }

  protected abstract ValueHolder createViewHolder(View contentView);
}
