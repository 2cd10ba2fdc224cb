/*
 * Shows a setting as a single button whose text is the setting title and whose enabled state
 * follows the setting. A subclass supplies the button view through createViewHolder, which the
 * constructor calls once with the inherited content view, and clicks are forwarded to the item
 * click listener when one is set.
 */
package com.garnebex.djcoreapp.controller.setting.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;

public abstract class ButtonItem extends BaseSettingView {

  public static class ButtonHolder {

    public TextView buttonTextView;
  }

  private ButtonHolder mViewHolder;

  private OnItemClickListener mItemClickListener;

  /**
   * Constructor.
   *
   * @param context context.
   */
  public ButtonItem(Context context) {
    super(context);
    mViewHolder = createViewHolder(mContentView);
  }

  public void setItemClickListener(OnItemClickListener l) {
    mItemClickListener = l;
  }

  @Override
  protected void bindLabel(SettingData data) {
    mViewHolder.buttonTextView.setText(data.getTitle());
    // The listener reads mSettingData when the click happens rather than the data passed here, and
    // each bind replaces the previous listener with a new one.
    mViewHolder.buttonTextView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mItemClickListener != null) {
          mItemClickListener.onItemClick(mSettingData);
        }
      }
    });
  }

  @Override
  protected void bindValue(SettingData data) {
    mViewHolder.buttonTextView.setEnabled(data.isEnabled());
  }

  protected abstract ButtonHolder createViewHolder(View contentView);
}
