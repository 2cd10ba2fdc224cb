/*
 * Turns a setting type string into a row view, and holds the three listeners that newly built rows
 * receive. createItemView compares the type, ignoring case, against one string resource after
 * another in a fixed order. It calls the abstract builder for the first match, passing the stored
 * listener that kind of row uses. Subclasses supply the builders and the group containers.
 * Listeners must be set before rows are created: each row gets the reference held at that moment,
 * and later setter calls don't reach it.
 */
package com.garnebex.djcoreapp.controller.setting.factory;

import android.content.Context;
import android.view.ViewGroup;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.model.OnEditTextWatcher;
import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingView;

public abstract class SettingViewFactory {

    /**
     * These are dimension resource ids, not pixels; subclasses turn them into the group bottom
     * margin and elevation through getDimenPixelSize.
     */
    protected static final int GROUP_MARGIN = AppResources.DimenRes.dimen_size_12dp;
    protected static final int GROUP_ELEVATION = AppResources.DimenRes.dimen_size_2dp;

    /**
     * Each listener field stays null until its setter is called, and rows built before then
     * receive null.
     */
    private OnItemClickListener mItemClickListener;
    private OnValueChangeListener mValueChangeListener;
    private OnEditTextWatcher mVolumeWatcher;

    // ================= public method ================= //

    //region createItemView
    public SettingView<SettingData> createItemView(Context context, ViewGroup container, String type) {

        // info item
        if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_info))) {
            // Each branch resolves a string resource and compares ignoring case, so a type
            // differing only in letter case still matches; the first match wins, and a null type
            // throws NullPointerException at this first comparison.
            return createInfoItem(context, container, mItemClickListener);
        }
        // text-button item
        else if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_button))) {
            // The button and value_button types build the same row with the same click listener,
            // so they behave alike.
            return createValueButtonItem(context, container, mItemClickListener);
        }
        // 文字內容
        else if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_value))) {
            // The value type reuses the value-button row but passes a null listener in place of
            // the stored one.
            return createValueButtonItem(context, container, null);
        }
        // 文字鏈結
        else if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_value_button))) {
            return createValueButtonItem(context, container, mItemClickListener);
        }
        // option-button item
        else if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_option_button))) {
            return createOptionButtonItem(context, container, mItemClickListener);
        }
        // checkbox item
        else if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_checkbox))) {
            return createCheckboxItem(context, container, mValueChangeListener);
        }
        // edittext item
        else if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_edittext))) {
            return createEditTextItem(context, container, mVolumeWatcher);
        }
        // switch item
        else if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_switcher))) {
            // The switcher type gets only the value listener, while switch_button below gets both
            // listeners.
            return createSwitcherItem(context, container, mValueChangeListener);
        }
        // switch item
        else if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_switch_button))) {
            return createSwitchButtonItem(context, container, mValueChangeListener, mItemClickListener);
        }
        // tab button
        else if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_tabButton))) {
            return createTabButtonItem(context, container, mValueChangeListener);
        }
        // radio button group
        else if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_radioGroup))) {
            return createRadioGroupItem(context, container, mValueChangeListener);
        }
        // switch with group
        else if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_groupTitleSwitch))) {
            return createGroupTitleSwitchItem(context, container, mValueChangeListener);
        }
        // reset button
        else if (isResetRow(context, type)) {
            // The reset type is matched through isResetRow and is the only type that builds a
            // button row.
            return createButtonItem(context, container, mItemClickListener);
        }
        // A type matching no resource yields null, so callers must handle a missing row.
        return null;
    }

    /**
     * Returns true only when type equals the reset type resource, ignoring case; like
     * createItemView, it throws on a null type.
     */
    public boolean isResetRow(Context context, String type) {
        if (type.equalsIgnoreCase(context.getString(AppResources.StringRes.system_setting_type_no_row_text_reset))) {
            return true;
        }
        return false;
    }
    //endregion createItemView

    /**
     * new item listener
     */
    public void setItemClickListener(OnItemClickListener itemClickListener) {
        // Only stored; rows already built keep the listener they were given.
        mItemClickListener = itemClickListener;
    }

    public void setValueChangeListener(OnValueChangeListener valueChangeListener) {
        mValueChangeListener = valueChangeListener;
    }

    /**
     * Only edittext rows receive this watcher.
     */
    public void setVolumeWatcher(OnEditTextWatcher volumeWatcher) {
        mVolumeWatcher = volumeWatcher;
    }


    // ================= protected method ================= //
    /**
     * abstract
     */
    abstract protected SettingView<SettingData> createInfoItem(Context context, ViewGroup container, OnItemClickListener listener);

    abstract protected SettingView<SettingData> createButtonItem(Context context, ViewGroup container, OnItemClickListener listener);

    abstract protected SettingView<SettingData> createCheckboxItem(Context context, ViewGroup container, OnValueChangeListener listener);

    /**
     * Receives only the value listener; createSwitchButtonItem takes an item click listener as
     * well.
     */
    abstract protected SettingView<SettingData> createSwitcherItem(Context context, ViewGroup container, OnValueChangeListener listener);

    abstract protected SettingView<SettingData> createSwitchButtonItem(Context context, ViewGroup container, OnValueChangeListener valueChangeListener, OnItemClickListener itemClickListener);

    /**
     * 右側顯示字串
     */
    abstract protected SettingView<SettingData> createValueButtonItem(Context context, ViewGroup container, OnItemClickListener listener);

    abstract protected SettingView<SettingData> createOptionButtonItem(Context context, ViewGroup container, OnItemClickListener listener);

    abstract protected SettingView<SettingData> createEditTextItem(Context context, ViewGroup container, OnEditTextWatcher listener);

    abstract protected SettingView<SettingData> createTabButtonItem(Context context, ViewGroup container, OnValueChangeListener listener);

    abstract protected SettingView<SettingData> createRadioGroupItem(Context context, ViewGroup container, OnValueChangeListener listener);

    abstract protected SettingView<SettingData> createGroupTitleSwitchItem(Context context, ViewGroup container, OnValueChangeListener listener);

    /**
     * createItemView never calls the two group builders below; callers build group containers and
     * titles apart from the rows.
     */
    abstract public ViewGroup createGroupView(Context context);

    abstract public ViewGroup createGroupTitleView(Context context, String title);
    /**
     * dimen pix size
     */
    protected int getDimenPixelSize(Context context, int resourceId) {
        // Default conversion through Resources.getDimensionPixelSize, which rounds to whole
        // pixels; subclasses may override it.
        return context.getResources().getDimensionPixelSize(resourceId);
    }

}
