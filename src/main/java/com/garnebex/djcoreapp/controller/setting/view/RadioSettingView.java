/*
 * Setting row that shows one radio row per option. bindLabel discards the old rows and builds new
 * ones in the options map's iteration order. bindValue checks the row whose tag equals the
 * selected value, or hides the whole content when no value is selected. Every row's root view and
 * radio button carry the option value as their tag and share one click listener. That listener
 * forwards the value, with the last stored SettingData, to the OnValueChangeListener, and it
 * changes no checked state itself.
 */
package com.garnebex.djcoreapp.controller.setting.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public abstract class RadioSettingView extends BaseSettingView {

    private List<OptionViewHolder> mOptionViewHolderList = new ArrayList<>();
    private RootViewHolder mViewHolder;
    private OnValueChangeListener mValueChangeListener;

    private View.OnClickListener radioButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Views without a String tag are ignored, so only option rows built by createOptionRow
            // report a value.
            if (view.getTag() == null || !(view.getTag() instanceof String)) {
                return;
            }
            String value = (String) view.getTag();
            if (mValueChangeListener != null) {
                // mSettingData comes from the latest updateSetting, so a click before any bind
                // passes null.
                mValueChangeListener.onValueChanged(mSettingData, value);
            }
        }
    };

    public void setValueChangeListener(OnValueChangeListener listener) {
        mValueChangeListener = listener;
    }

    public RadioSettingView(Context context) {
        super(context);
        // The holder can only be built once the base constructor has created mContentView. It
        // supplies optionLayout and nameTextView.
        mViewHolder = createViewHolder(mContentView);
    }

    @Override
    protected void bindLabel(SettingData data) {
        // The options map must not be null, because addOptions iterates its values directly.
        addOptions(data.getOptions());
        mViewHolder.nameTextView.setText(data.getTitle());

        // A null or empty title hides the name view rather than leaving a blank line.
        boolean isVisible = !DjHelper.isNullOrEmpty(data.getTitle());
        mViewHolder.nameTextView.setVisibility(isVisible ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void bindValue(SettingData data) {
        ValueOption option = data.getSelectedOption();
        // With no selected option, or an empty value, the whole content is hidden, and selection
        // and enabling are skipped.
        if (option == null || DjHelper.isNullOrEmpty(option.getValue())) {
            setContentVisible(false);
            return;
        }
        setContentVisible(true);
        selectOption(option.getValue());
        setOptionsEnabled(data.isEnabled());
    }

    private void selectOption(String value) {
        for (OptionViewHolder holder : mOptionViewHolderList) {
            // The tag equals the option value set in createOptionRow. For options "a", "b" and "c"
            // with value "b", only b ends up checked. Duplicate values would check every matching
            // row.
            if (holder.radioButton.getTag().equals(value)) {
                holder.radioButton.setChecked(true);
                continue;
            }
            holder.radioButton.setChecked(false);
        }
    }

    protected void setOptionsEnabled(boolean bool) {
        for (OptionViewHolder holder : mOptionViewHolderList) {
            // Both the row and its button are disabled, so a tap on either sends nothing.
            holder.rootView.setEnabled(bool);
            holder.radioButton.setEnabled(bool);
        }
    }

    private void addOptions(Map<String, ? extends ValueOption> options) {
        // Rows from an earlier bind are removed from optionLayout before the holder list is
        // cleared, so binding a second time replaces the rows.
        for (OptionViewHolder oldHolder : mOptionViewHolderList) {
            mViewHolder.optionLayout.removeView(oldHolder.rootView);
        }
        mOptionViewHolderList.clear();
        for (ValueOption option : options.values()) {
            OptionViewHolder holder = createOptionRow(option);
            mOptionViewHolderList.add(holder);
            mViewHolder.optionLayout.addView(holder.rootView);
        }
    }

    private OptionViewHolder createOptionRow(ValueOption option) {
        // The subclass only inflates the row. addOptions attaches it to optionLayout.
        OptionViewHolder holder = createOptionView(mContext, mViewHolder.optionLayout);
        holder.nameTextView.setText(option.getLabel());

        // Both the row and the button carry the same value, so a tap on either reports the same
        // option.
        holder.rootView.setTag(option.getValue());
        holder.rootView.setOnClickListener(radioButtonClickListener);

        holder.radioButton.setTag(option.getValue());
        holder.radioButton.setOnClickListener(radioButtonClickListener);
        return holder;
    }

    protected abstract RootViewHolder createViewHolder(View view);

    protected abstract OptionViewHolder createOptionView(Context context, ViewGroup parent);

    /**
     * Views found by the subclass in the content view. optionLayout receives the rows built by
     * addOptions.
     */
    public static class RootViewHolder {

        public LinearLayout optionLayout;
        public TextView nameTextView;

    }

    /**
     * Views of one option row, as created by createOptionView.
     */
    public static class OptionViewHolder {

        public TextView nameTextView;
        public View rootView;
        public RadioButton radioButton;

    }
}
