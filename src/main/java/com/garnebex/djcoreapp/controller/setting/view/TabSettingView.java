/*
 * Setting row drawn as a strip of tab buttons. bindOptions fills buttonLayout from the options
 * map, skipping values found in the option key set. It gives the first, last and middle buttons
 * their own backgrounds and margins, so together they form one strip. Each button is a FrameLayout
 * tagged with its option value and wraps a ShadowTextView. A tap selects the matching button at
 * once and then reports the value with the stored SettingData. bindValue hides the row when
 * nothing is selected; otherwise it marks the selected button and sets each button's enabled
 * state.
 */
package com.garnebex.djcoreapp.controller.setting.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.TextViewCompat;

import com.garnebex.djcore.util.DjHelper;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.model.NumberedValueOption;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

import java.util.Map;
import java.util.Set;

public abstract class TabSettingView extends BaseSettingView {

    private TabViewHolder mViewHolder;
    private OnValueChangeListener settingValueChangeListener;

    private View.OnClickListener TabButtonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // Only views that carry a String tag, which are the FrameLayouts from
            // createButtonView, react to a tap.
            if (view.getTag() ==null || !(view.getTag() instanceof String)) {
                return;
            }
            String value = (String) view.getTag();
            // The button is selected before the value is reported, so the strip shows the new
            // choice without waiting for a refresh.
            selectButton(value);
            // There is no null check, so the listener must be set before the first tap, or a
            // NullPointerException follows.
            settingValueChangeListener.onValueChanged(mSettingData, value);
        }
    };

    public void setSettingValueChangeListener(OnValueChangeListener listener) {
        settingValueChangeListener = listener;
    }

    public TabSettingView(Context context) {
        super(context);
        // Built after super returns, because mContentView only exists once the base constructor
        // has run.
        mViewHolder = createViewHolder(mContentView);
    }

    @Override
    protected void bindLabel(SettingData data) {
        // getOptionKeys serves as the exclusion set: an option whose value is in it gets no
        // button.
        bindOptions(data.getOptions(), data.getOptionKeys());
        mViewHolder.nameTextView.setText(data.getTitle());
    }

    @Override
    protected void bindValue(SettingData data) {
        ValueOption option = data.getSelectedOption();

        if (option == null || DjHelper.isNullOrEmpty(option.getValue())) {
            setContentVisible(false);
            return;
        }
        setContentVisible(true);
        selectButton(option.getValue());
        // refreshData reaches only bindValue, so a refresh with a new key set disables the
        // now-excluded buttons instead of removing them.
        setButtonsEnabled(data.isEnabled(), data.getOptionKeys());
    }

    protected void bindOptions(Map<String, ? extends ValueOption> options, Set<String> filterSet) {
        // Buttons from an earlier bind are removed, so a second bindLabel replaces the set.
        mViewHolder.buttonLayout.removeAllViews();
        if (options == null || options.isEmpty()) {
            return;
        }
        // A 1dp margin in pixels, used on every side of the first button and on the top, right and
        // bottom of the others.
        final int padding = mContext.getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_size_1dp);
        int addedCount = 0;
        // This first pass counts the buttons that will exist, so the second pass can tell which
        // one is last. For options A, B, C and D with B excluded, addedCount is 3.
        for (ValueOption option : options.values()) {
            if (isNotExcluded(filterSet, option.getValue())) {
                addedCount++;
            }
        }

        int index = 0;
        for (ValueOption option : options.values()) {
            if (!isNotExcluded(filterSet, option.getValue())) {
                continue;
                //當此Option不在filterSet時才新增按鈕
            }

            boolean shouldSetPadding = false;

            LinearLayout.LayoutParams layoutParams;

            // For a NumberedValueOption, its min and max values are passed as the width and height
            // of the layout params, and the button gets no inner padding.
            if (option instanceof NumberedValueOption) {
                NumberedValueOption numOption = (NumberedValueOption)option;
                layoutParams = new LinearLayout.LayoutParams(numOption.getMinValue(), numOption.getMaxValue());
            } else {
                // Other options wrap their content and get the 8dp by 4dp inner padding from
                // createButtonView.
                layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                shouldSetPadding = true;
            }

            View buttonView;

            // index counts only the buttons added, and the last-button check uses the count of
            // options that are not excluded.
            if (index == 0) {
                // A lone button takes the first style, because index 0 is tested before the
                // last-button check. With A, C and D from the example, A is first, C is middle and
                // D is last.
                layoutParams.setMargins(padding, padding, padding, padding);
                buttonView = createFirstButton(option, shouldSetPadding);
            }else if (index == addedCount - 1) {
                // Left margins after the first button are 0, so each gap between buttons is a
                // single 1dp margin.
                layoutParams.setMargins(0, padding, padding, padding);
                buttonView = createLastButton(option, shouldSetPadding);
            } else {
                layoutParams.setMargins(0, padding, padding, padding);
                buttonView = createMiddleButton(option, shouldSetPadding);
            }
            // The click listener goes on the FrameLayout, which carries the tag the listener
            // reads.
            buttonView.setOnClickListener(TabButtonClickListener);
            mViewHolder.buttonLayout.addView(buttonView, layoutParams);
            index ++;
        }
    }

    protected abstract TabViewHolder createViewHolder(View view);

    protected abstract int getFirstBackgroundRes();

    protected abstract int getLastBackgroundRes();

    protected abstract int getMiddleBackgroundRes();

    protected abstract int getTextColorRes();

    private View createFirstButton(ValueOption option, boolean shouldSetPadding) {
        View buttonView = createButtonView(mContext, option, shouldSetPadding);
        buttonView.setBackgroundResource(getFirstBackgroundRes());
        return buttonView;
    }

    private View createLastButton(ValueOption option, boolean shouldSetPadding) {
        View buttonView = createButtonView(mContext, option, shouldSetPadding);
        buttonView.setBackgroundResource(getLastBackgroundRes());
        return buttonView;
    }

    private View createMiddleButton(ValueOption option, boolean shouldSetPadding) {
        View buttonView = createButtonView(mContext, option, shouldSetPadding);
        buttonView.setBackgroundResource(getMiddleBackgroundRes());
        return buttonView;
    }

    private View createButtonView(Context context, ValueOption option, boolean shouldSetPadding) {
        ShadowTextView textView = new ShadowTextView(context);
        textView.setText(option.getLabel());
        textView.setLines(1);
        // The text size is the 18sp dimension converted to pixels, and the auto-size set below
        // lets the label shrink to fit.
        textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, context.getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_size_text_18sp));
        textView.setTextColor(ContextCompat.getColorStateList(context, getTextColorRes()));
        textView.setGravity(Gravity.CENTER);
        textView.setIncludeFontPadding(false);
        // The label copies its parent's drawable state, so the color state list follows the
        // FrameLayout's selected and enabled states set by selectButton and setButtonsEnabled.
        textView.setDuplicateParentStateEnabled(true);

        ViewUtils.setFont(textView, AppResources.FontIds.FontBold);
        textView.setShadowEnabled(true);
        // Uniform auto-size scales the label between 12sp and 18sp in 1sp steps.
        TextViewCompat.setAutoSizeTextTypeUniformWithConfiguration(textView, 12, 18, 1, TypedValue.COMPLEX_UNIT_SP);

        FrameLayout layout = new FrameLayout(mContext);
        // selectButton, setButtonsEnabled and the click listener all read this tag.
        layout.setTag(option.getValue());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.CENTER;
        layout.addView(textView, params);
        if (shouldSetPadding) {
            int lp = context.getResources().getDimensionPixelSize(AppResources.DimenRes.dimen_size_8dp);
            // lp is the horizontal padding of 8dp and hp the vertical padding of 4dp.
            int hp = context.getResources().getDimensionPixelOffset(AppResources.DimenRes.dimen_size_4dp);
            layout.setPadding(lp, hp, lp, hp);
        }
        return layout;
    }

    protected void selectButton(String value) {
        for (int i = 0; i < mViewHolder.buttonLayout.getChildCount(); i++) {
            View buttonView = mViewHolder.buttonLayout.getChildAt(i);
            // Each child's tag is compared with the value, so no button is selected when nothing
            // matches. A child without a tag would throw NullPointerException, which is why
            // buttonLayout must hold only buttons added by bindOptions.
            if (buttonView.getTag().equals(value)) {
                buttonView.setSelected(true);
            } else {
                buttonView.setSelected(false);
            }
        }
    }

    private void setButtonsEnabled(boolean enabled, Set<String> filterSet) {
        mViewHolder.buttonLayout.setEnabled(enabled);
        for (int i = 0; i < mViewHolder.buttonLayout.getChildCount(); i++) {
            View buttonView = mViewHolder.buttonLayout.getChildAt(i);
            // A button stays disabled if its value is in the current key set, even when the row is
            // enabled.
            buttonView.setEnabled(enabled && isNotExcluded(filterSet, (String)buttonView.getTag()));
        }
    }

    private boolean isNotExcluded(Set<String> filterSet, String queryValue) {
        // A null set excludes nothing, so every option gets a button and stays enabled.
        return (filterSet == null || !filterSet.contains(queryValue));
    }

    /**
     * Views found by the subclass in the content view. bindOptions owns all of buttonLayout's
     * children.
     */
    public static class TabViewHolder {

        public TextView nameTextView;
        public LinearLayout buttonLayout;

    }

}
