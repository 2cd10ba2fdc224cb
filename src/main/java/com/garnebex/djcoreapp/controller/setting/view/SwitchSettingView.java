/*
 * Setting row with an on/off switch, a description and an optional arrow. bindLabel sets the title
 * and shows the arrow only when the subtitle matches the switch-button type string. bindValue
 * shows the selected option's label and sets the switch from the current value. A user toggle
 * reaches checkedChangeListener, which turns the boolean into a value string through valueHelper
 * and reports it with the stored SettingData. Arrow taps go to the OnItemClickListener instead.
 */
package com.garnebex.djcoreapp.controller.setting.view;

import android.content.Context;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;

import com.garnebex.djcore.util.EmptyViews;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;

public abstract class SwitchSettingView extends BaseSettingView {

    private SwitchViewHolder mViewHolder;
    private OnItemClickListener mItemClickListener;
    private OnValueChangeListener valueListener;

    private CompoundButton.OnCheckedChangeListener checkedChangeListener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // The boolean is converted by valueHelper, so the reported string follows that
            // helper's format rather than this class.
            if (valueListener != null) valueListener.onValueChanged(mSettingData, valueHelper.toValueString(isChecked));
        }
    };

    public void setValueListener(OnValueChangeListener listener) {
        valueListener = listener;
    }

    public SwitchSettingView(Context context) {
        super(context);
        // Built after super returns, because mContentView only exists once the base constructor
        // has run.
        mViewHolder = createViewHolder(mContentView);
    }

    @Override
    protected void bindLabel(SettingData data) {
        mViewHolder.nameTextView.setText(data.getTitle());

        // The subtitle is used as a type selector and compared ignoring case. A null subtitle
        // throws NullPointerException.
        String type = data.getSubtitle();

        if (type.equalsIgnoreCase(getString(AppResources.StringRes.system_setting_type_switch_button))) {
            mViewHolder.arrowImage.setVisibility(View.VISIBLE);
            // The listener reads mSettingData when tapped, so it reports the data from the latest
            // updateSetting, which can differ from the data bound here.
            mViewHolder.arrowImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (mItemClickListener != null) mItemClickListener.onItemClick(mSettingData);
                }
            });
        } else {
            mViewHolder.arrowImage.setVisibility(View.GONE);
            // The listener is cleared as well as hidden, so a reused row left over from an earlier
            // bind cannot fire it.
            mViewHolder.arrowImage.setOnClickListener(null);
        }
    }

    @Override
    protected void bindValue(SettingData data) {
        ValueOption option = data.getSelectedOption();
        // With no selected option, the description keeps whatever text an earlier bind left in it.
        if (option != null) {
            mViewHolder.descTextView.setText(option.getLabel());
        }
        // The real listener is swapped out while setChecked runs. Otherwise every bind or refresh
        // would report its own value back as a user change.
        mViewHolder.switcher.setOnCheckedChangeListener(EmptyViews.getEmptyCheckedChangeListener());
        // isOn treats only "1" as checked, and a null current value throws NullPointerException.
        mViewHolder.switcher.setChecked(isOn(data.getCurrentValue()));
        mViewHolder.switcher.setOnCheckedChangeListener(checkedChangeListener);
        mViewHolder.descTextView.setEnabled(data.isEnabled());
        // Only the description and the switch follow isEnabled; the title and the arrow stay as
        // they are.
        mViewHolder.switcher.setEnabled(data.isEnabled());
    }

    protected abstract SwitchViewHolder createViewHolder(View view);

    public void setItemClickListener(OnItemClickListener listener) {
        mItemClickListener = listener;
    }

    public static class SwitchViewHolder {

        public ImageView arrowImage;
        public TextView nameTextView;
        public TextView descTextView;
        public SwitchCompat switcher;

    }
}
