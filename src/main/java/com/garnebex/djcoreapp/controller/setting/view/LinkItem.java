/*
 * Shows a setting as a titled row that displays the label of its selected option and reports row
 * taps to an item click listener. When no option is selected, or the selected one has a null or
 * empty value, the first option in the options map is shown instead. With no options at all, the
 * row content is hidden.
 */
package com.garnebex.djcoreapp.controller.setting.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

public abstract class LinkItem extends BaseSettingView {

  public class LinkHolder {

    public TextView nameTextView;

    public ShadowTextView valueTextView;
  }

  private LinkHolder mViewHolder;

  private OnItemClickListener mItemClickListener;

  /**
   * Constructor.
   *
   * @param context context.
   */
  public LinkItem(Context context) {
    super(context);
    mViewHolder = createViewHolder(mContentView);
  }

  public void setItemClickListener(OnItemClickListener l) {
    mItemClickListener = l;
  }

  @Override
  protected void bindLabel(SettingData data) {
    mViewHolder.nameTextView.setText(data.getTitle());
  }

  @Override
  protected void bindValue(SettingData data) {
    ValueOption option = data.getSelectedOption();
    if (option == null || DjHelper.isNullOrEmpty(option.getValue())) {
      if (data.getOptions() == null || data.getOptions().isEmpty()) {
        setContentVisible(false);
        return;
      }
      // Takes the first entry in the map's iteration order; for a LinkedHashMap filled by
      // insertion, that is the first option added.
      option = data.getOptions().values().iterator().next();
    }
    setContentVisible(true);

    mViewHolder.valueTextView.setText(option.getLabel());
    bindItemClick(data);
    mContentView.setEnabled(data.isEnabled());
    mViewHolder.valueTextView.setEnabled(data.isEnabled());
  }

  /**
   * Captures the data passed in, so a tap reports the setting from the latest bind; each bind
   * replaces the previous listener.
   */
  protected void bindItemClick(final SettingData item) {
    mContentView.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (mItemClickListener != null) {
          mItemClickListener.onItemClick(item);
        }
      }
    });
  }

  protected abstract LinkHolder createViewHolder(View contentView);
}
