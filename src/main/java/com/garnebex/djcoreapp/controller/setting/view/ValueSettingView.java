/*
 * Setting row whose layout depends on its subtitle, compared ignoring case against three type
 * strings. The button type shows an arrow and hides the value text, the value type shows only the
 * styled value text, and the value-button type shows both. bindLabel sets visibility and styling
 * for the type. bindValue then fills the value text or installs a click handler that passes the
 * SettingData to the OnItemClickListener. A subtitle that matches none of the three leaves the
 * arrow, value text and click handler as an earlier bind left them.
 */
package com.garnebex.djcoreapp.controller.setting.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

public abstract class ValueSettingView extends BaseSettingView {

    private ValueViewHolder mViewHolder;
    private OnItemClickListener mItemClickListener;

    public ValueSettingView(Context context){
        super(context);
        mViewHolder = createViewHolder(mContentView);
    }

    private boolean isButtonType(String type) {
        // A null type throws NullPointerException in each of these checks.
        return type.equalsIgnoreCase(getString(AppResources.StringRes.system_setting_type_button));
    }

    private boolean isValueType(String type) {
        return type.equalsIgnoreCase(getString(AppResources.StringRes.system_setting_type_value));
    }

    private boolean isValueButtonType(String type) {
        return type.equalsIgnoreCase(getString(AppResources.StringRes.system_setting_type_value_button));
    }

    @Override
    protected void bindLabel(SettingData data) {
        mViewHolder.nameTextView.setText(data.getTitle());

        String type = data.getSubtitle();

        if (isButtonType(type)) {
            mViewHolder.arrowImageView.setVisibility(View.VISIBLE);
            // INVISIBLE keeps the value text's space, so the title layout does not shift between
            // types.
            mViewHolder.valueTextView.setVisibility(View.INVISIBLE);
        } else if (isValueType(type)) {
            mViewHolder.arrowImageView.setVisibility(View.GONE);
            mViewHolder.valueTextView.setVisibility(View.VISIBLE);
            // The color, size, auto-size and shadow are set only for the value type. If the row is
            // rebound as another type, it keeps these settings.
            mViewHolder.valueTextView.setTextColor(ContextCompat.getColor(mContext, AppResources.ColorRes.color_default_77));
            mViewHolder.valueTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimen(AppResources.DimenRes.dimen_size_text_20sp));
            // 文字大小等比縮放
            TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(mViewHolder.valueTextView, 10, 20, 1, TypedValue.COMPLEX_UNIT_SP);
            // The shadow is turned off only for the value type; the other types leave it as it
            // was.
            mViewHolder.valueTextView.setShadowEnabled(false);
        } else if (isValueButtonType(type)) {
            mViewHolder.arrowImageView.setVisibility(View.VISIBLE);
            mViewHolder.valueTextView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void bindValue(SettingData data) {
        String type = data.getSubtitle();

        if (isButtonType(type)) {
            bindButton(data);
        } else if (isValueType(type)) {
            bindValueText(data);
        } else if (isValueButtonType(type)) {
            bindValueButton(data);
        }
        // Only the content view's own enabled state changes here; child views are not touched by
        // this call.
        mContentView.setEnabled(data.isEnabled());
    }

    private void bindButton(SettingData data) {
        // A button row shows no value, so binding it only installs the click handler.
        bindItemClick(data);
    }

    private void bindValueText(SettingData data) {
        // The value type shows the raw current value, never an option label.
        mViewHolder.valueTextView.setText(data.getCurrentValue());
    }

    private void bindValueButton(SettingData data) {
        ValueOption option = data.getSelectedOption();
        bindItemClick(data);

        // If there is no selected option or its value is empty, the raw current value is shown;
        // otherwise the option's label is. With a current value of "3" and an option labelled
        // "Three", the row shows "Three".
        if (option == null || DjHelper.isNullOrEmpty(option.getValue())) {
            mViewHolder.valueTextView.setText(data.getCurrentValue());
        } else {
            mViewHolder.valueTextView.setText(option.getLabel());
        }
    }

    protected void bindItemClick(SettingData item) {
        // A new listener is made on each bind, and it reports the item given here rather than
        // mSettingData. A later bind as the value type does not remove it.
        mContentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mItemClickListener != null) mItemClickListener.onItemClick(item);
            }
        });
    }

    protected abstract ValueViewHolder createViewHolder(View view);

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    /**
     * Non-static, so each holder needs an enclosing ValueSettingView instance to be created.
     */
    public class ValueViewHolder {

        public TextView nameTextView;
        public ImageView arrowImageView;
        public ShadowTextView valueTextView;

    }
}
