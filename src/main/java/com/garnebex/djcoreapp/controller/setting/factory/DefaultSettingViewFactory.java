/*
 * Supplies the concrete views for each kind of setting row that SettingViewFactory's type dispatch
 * asks for, plus the containers that hold the rows. Each row method builds an anonymous subclass
 * of a row class. It overrides createContentView to inflate a fixed layout against the given
 * container, and createViewHolder to pick that layout's child views out by id, then attaches the
 * listener passed in before returning the row. Group containers and group titles are built in code
 * instead, as vertical LinearLayouts sized from dimension resources. All sizes go through
 * getDimenPixelSize, so resource dimensions become whole pixels.
 */
package com.garnebex.djcoreapp.controller.setting.factory;

import android.content.Context;
import android.content.res.ColorStateList;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.core.view.ViewCompat;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.model.OnEditTextWatcher;
import com.garnebex.djcoreapp.controller.setting.model.OnItemClickListener;
import com.garnebex.djcoreapp.controller.setting.model.OnValueChangeListener;
import com.garnebex.djcoreapp.controller.setting.model.SettingData;
import com.garnebex.djcoreapp.controller.setting.model.SettingView;
import com.garnebex.djcoreapp.controller.setting.view.ButtonItem;
import com.garnebex.djcoreapp.controller.setting.view.CheckBoxItem;
import com.garnebex.djcoreapp.controller.setting.view.EditTextItem;
import com.garnebex.djcoreapp.controller.setting.view.LinkItem;
import com.garnebex.djcoreapp.controller.setting.view.RadioSettingView;
import com.garnebex.djcoreapp.controller.setting.view.SwitchItem;
import com.garnebex.djcoreapp.controller.setting.view.SwitchSettingView;
import com.garnebex.djcoreapp.controller.setting.view.TabSettingView;
import com.garnebex.djcoreapp.controller.setting.view.ValueItem;
import com.garnebex.djcoreapp.controller.setting.view.ValueSettingView;
import com.garnebex.djcoreview.widget.text.ShadowTextView;

public class DefaultSettingViewFactory extends SettingViewFactory {


    public DefaultSettingViewFactory() {
    }

    @Override
    protected SettingView<SettingData> createInfoItem(Context context, ViewGroup container, OnItemClickListener listener) {
        // Info rows pair a name TextView with a value TextView from the info item layout;
        // createItemView hands this method the factory's current item click listener.
        ValueItem valueItem = new ValueItem(context) {
            @Override
            protected View createContentView(Context context) {
                LayoutInflater inflater = LayoutInflater.from(context);
                // Inflating with the container as parent but attachToRoot false gives the root the
                // LayoutParams type that container generates, without adding it, so whoever
                // receives the row decides where it goes.
                return inflater.inflate(AppResources.LayoutRes.layout_setting_info_item, container, false);
            }

            @Override
            protected ValueHolder createViewHolder(View rootView) {
                ValueHolder holder = new ValueHolder();
                // Each cast must match the view type declared in the layout: a mismatch throws
                // ClassCastException here, and an id missing from the layout leaves the field
                // null.
                holder.nameTextView = (TextView) rootView.findViewById(AppResources.IdRes.id_setting_info_item_nameTextView);
                holder.valueTextView = (TextView) rootView.findViewById(AppResources.IdRes.id_setting_info_item_valueTextView);
                return holder;
            }
        };
        // The listener is set only after the anonymous subclass is fully constructed and may be
        // null.
        valueItem.setItemClickListener(listener);
        return valueItem;
    }

    @Override
    protected SettingView<SettingData> createButtonItem(Context context, ViewGroup container, OnItemClickListener listener) {
        // Button rows expose a single TextView found by the no-row text button id; createItemView
        // builds them for the reset type.
        ButtonItem buttonItem = new ButtonItem(context) {
            @Override
            protected View createContentView(Context context) {
                LayoutInflater inflater = LayoutInflater.from(context);
                return inflater.inflate(AppResources.LayoutRes.layout_setting_text_button_item, container, false);
            }

            @Override
            protected ButtonHolder createViewHolder(View rootView) {
                ButtonHolder holder = new ButtonHolder();
                holder.buttonTextView = (TextView) rootView.findViewById(AppResources.IdRes.id_setting_no_row_text_button_TextView);
                return holder;
            }
        };
        buttonItem.setItemClickListener(listener);
        return buttonItem;
    }

    @Override
    protected SettingView<SettingData> createCheckboxItem(Context context, ViewGroup container, OnValueChangeListener listener) {
        // Checkbox rows report through the value change listener, not an item click listener; the
        // holder keeps the label, the CheckBox and a divider view.
        CheckBoxItem checkBoxItem = new CheckBoxItem(context) {
            @Override
            protected View createContentView(Context context) {
                LayoutInflater inflater = LayoutInflater.from(context);
                return inflater.inflate(AppResources.LayoutRes.layout_setting_checkbox_item, container, false);
            }

            @Override
            protected CheckBoxHolder createViewHolder(View rootView) {
                CheckBoxHolder holder = new CheckBoxHolder();
                holder.mNameTextView = (TextView) rootView.findViewById(AppResources.IdRes.id_setting_checkbox_item_nameTextView);
                holder.mCheckBox = (CheckBox) rootView.findViewById(AppResources.IdRes.id_setting_checkbox_item_checkbox);
                holder.mDivider = mContentView.findViewById(AppResources.IdRes.id_setting_item_divider);
                return holder;
            }
        };
        checkBoxItem.setValueChangeListener(listener);
        return checkBoxItem;
    }

    @Override
    protected SettingView<SettingData> createSwitcherItem(Context context, ViewGroup container, OnValueChangeListener listener) {
        // A plain switcher reuses the switch-button row with a null item click listener; the
        // switch_button type in createItemView passes both listeners to the same method, so the
        // two types differ only in that listener.
        return createSwitchButtonItem(context, container, listener, null);
    }

    @Override
    protected SettingView<SettingData> createSwitchButtonItem(Context context, ViewGroup container, OnValueChangeListener valueChangeListener, OnItemClickListener itemClickListener) {
        // Switch rows hold a name, a description, the SwitchCompat and an arrow image; both
        // listeners are attached exactly as given, and either may be null.
        SwitchSettingView switchItem = new SwitchSettingView(context) {
            @Override
            protected View createContentView(Context context) {
                LayoutInflater inflater = LayoutInflater.from(context);
                return inflater.inflate(AppResources.LayoutRes.layout_setting_switch_item, container, false);
            }

            @Override
            protected SwitchViewHolder createViewHolder(View rootView) {
                SwitchViewHolder holder = new SwitchViewHolder();
                holder.nameTextView = (TextView) rootView.findViewById(AppResources.IdRes.id_widget_more_setting_switch_item_nameTextView);
                holder.descTextView = (TextView) rootView.findViewById(AppResources.IdRes.id_widget_more_setting_switch_item_descTextView);
                holder.switcher = (SwitchCompat) rootView.findViewById(AppResources.IdRes.id_widget_more_setting_switch_item_switch);
                holder.arrowImage = (ImageView) rootView.findViewById(AppResources.IdRes.id_setting_switch_item_arrowImageView);
                return holder;
            }
        };
        switchItem.setValueListener(valueChangeListener);
        switchItem.setItemClickListener(itemClickListener);
        return switchItem;
    }

    @Override
    protected SettingView<SettingData> createValueButtonItem(Context context, ViewGroup container, OnItemClickListener listener) {
        // Value-button rows show the value in a ShadowTextView next to an arrow image;
        // createItemView routes the button, value and value_button types here, the value type with
        // a null listener.
        ValueSettingView valueItem = new ValueSettingView(context) {
            @Override
            protected View createContentView(Context context) {
                LayoutInflater inflater = LayoutInflater.from(context);
                return inflater.inflate(AppResources.LayoutRes.layout_setting_value_button_item, container, false);
            }

            @Override
            protected ValueViewHolder createViewHolder(View rootView) {
                ValueViewHolder holder = new ValueViewHolder();
                holder.nameTextView = (TextView) rootView.findViewById(AppResources.IdRes.id_setting_value_button_item_nameTextView);
                holder.valueTextView = (ShadowTextView) rootView.findViewById(AppResources.IdRes.id_setting_value_button_item_valueTextView);
                holder.arrowImageView = (ImageView) rootView.findViewById(AppResources.IdRes.id_setting_value_button_item_arrowImageView);
                return holder;
            }
        };
        valueItem.setItemClickListener(listener);
        return valueItem;
    }

    @Override
    protected SettingView<SettingData> createEditTextItem(Context context, ViewGroup container, OnEditTextWatcher listener) {
        // EditText rows are the only rows whose holder builder also receives the Context, which it
        // needs to resolve colors.
        EditTextItem editTextItem = new EditTextItem(context) {
            @Override
            protected View createContentView(Context context) {
                LayoutInflater inflater = LayoutInflater.from(context);
                return inflater.inflate(AppResources.LayoutRes.layout_setting_edittext_item, container, false);
            }

            @Override
            protected EditTextHolder createViewHolder(Context context, View rootView) {
                EditTextHolder holder = new EditTextHolder();

                holder.nameTextView = (TextView) rootView.findViewById(AppResources.IdRes.id_setting_edittext_item_nameTextView);
                holder.errorTextView = (TextView) rootView.findViewById(AppResources.IdRes.id_setting_edittext_item_errorTextView);

                // Both entries resolve to the same white, so the entered text stays white whether
                // or not the field is activated.
                int[] colors = {
                        ContextCompat.getColor(context, AppResources.ColorRes.White),
                        ContextCompat.getColor(context, AppResources.ColorRes.White)
                };
                // ColorStateList uses the first spec that matches the view's current states, and
                // the empty spec matches any state, so it must stay last; placed first, it would
                // hide the activated entry.
                int[][] states = new int[][]{
                        new int[]{android.R.attr.state_activated}, // activated
                        new int[]{}, // default
                };
                // States and colors are paired by index, so both arrays must keep the same length
                // and order.
                ColorStateList colorStateList = new ColorStateList(states, colors);


                holder.valueEditText = (EditText) rootView.findViewById(AppResources.IdRes.id_setting_edittext_item_valueEditText);
                // The color is set once, when the holder is built, before the holder is returned
                // to the row.
                holder.valueEditText.setTextColor(colorStateList);

                return holder;
            }
        };
        // The watcher is attached through setVolumeWatcher; createItemView supplies the factory's
        // OnEditTextWatcher here.
        editTextItem.setVolumeWatcher(listener);
        return editTextItem;
    }

    @Override
    protected SettingView<SettingData> createOptionButtonItem(Context context, ViewGroup container, OnItemClickListener listener) {

        // Option-button rows are LinkItem subclasses with a name TextView and a ShadowTextView
        // value, wired to an item click listener.
        LinkItem optionItem = new LinkItem(context) {
            @Override
            protected View createContentView(Context context) {
                LayoutInflater inflater = LayoutInflater.from(context);
                return inflater.inflate(AppResources.LayoutRes.layout_setting_option_button_item, container, false);
            }

            @Override
            protected LinkHolder createViewHolder(View rootView) {
                LinkHolder holder = new LinkHolder();
                holder.nameTextView = (TextView) rootView.findViewById(AppResources.IdRes.id_setting_option_button_item_nameTextView);
                holder.valueTextView = (ShadowTextView) rootView.findViewById(AppResources.IdRes.id_setting_option_button_item_valueTextView);
                return holder;
            }
        };
        optionItem.setItemClickListener(listener);
        return optionItem;
    }

    @Override
    protected SettingView<SettingData> createTabButtonItem(Context context, ViewGroup container, OnValueChangeListener listener) {

        // Tab rows hold a name and a LinearLayout for the buttons; the four overrides below give
        // TabSettingView the drawables for the first, last and middle buttons and the color
        // resource for their text.
        TabSettingView tabItem = new TabSettingView(context) {
            @Override
            protected View createContentView(Context context) {
                LayoutInflater inflater = LayoutInflater.from(context);
                return inflater.inflate(AppResources.LayoutRes.layout_setting_tab_button_item, container, false);
            }

            @Override
            protected TabViewHolder createViewHolder(View rootView) {
                TabViewHolder holder = new TabViewHolder();
                holder.nameTextView = (TextView) rootView.findViewById(AppResources.IdRes.id_widget_more_setting_tab_button_item_nameTextView);
                holder.buttonLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.id_widget_more_setting_tab_button_item_buttonLayout);
                return holder;
            }

            @Override
            protected int getFirstBackgroundRes() {
                // These return resource ids only; TabSettingView decides which button gets which
                // background.
                return AppResources.DrawableRes.drawable_setting_tab_button_left;
            }

            @Override
            protected int getLastBackgroundRes() {
                return AppResources.DrawableRes.drawable_setting_tab_button_right;
            }

            @Override
            protected int getMiddleBackgroundRes() {
                return AppResources.DrawableRes.drawable_setting_tab_button_middle;
            }

            @Override
            protected int getTextColorRes() {
                return AppResources.ColorRes.color_setting_tab_button_text;
            }
        };
        tabItem.setSettingValueChangeListener(listener);
        return tabItem;
    }

    @Override
    protected SettingView<SettingData> createRadioGroupItem(Context context, ViewGroup container, OnValueChangeListener listener) {
        // Radio rows hold a name and a LinearLayout for the options; createOptionView builds one
        // option row per call.
        RadioSettingView radioItem = new RadioSettingView(context) {
            @Override
            protected View createContentView(Context context) {
                LayoutInflater inflater = LayoutInflater.from(context);
                return inflater.inflate(AppResources.LayoutRes.layout_setting_radio_group_item, container, false);
            }

            @Override
            protected RootViewHolder createViewHolder(View rootView) {
                RootViewHolder holder = new RootViewHolder();
                holder.nameTextView = (TextView) rootView.findViewById(AppResources.IdRes.id_setting_radio_group_nameTextView);
                holder.optionLayout = (LinearLayout) rootView.findViewById(AppResources.IdRes.id_setting_radio_group_optionLayout);
                return holder;
            }

            @Override
            protected OptionViewHolder createOptionView(Context context, ViewGroup container) {
                // Each option row is inflated against the given container without being attached,
                // so its root is kept in the holder alongside its TextView and RadioButton.
                View contentView = LayoutInflater.from(context).inflate(AppResources.LayoutRes.layout_setting_radio_group_option_item, container, false);

                OptionViewHolder optionHolder = new OptionViewHolder();
                optionHolder.rootView = contentView;
                optionHolder.nameTextView = (TextView) contentView.findViewById(AppResources.IdRes.id_setting_radio_group_option_nameTextView);
                optionHolder.radioButton = (RadioButton) contentView.findViewById(AppResources.IdRes.id_setting_ratdo_group_option_ratioButton);
                return optionHolder;
            }
        };

        radioItem.setValueChangeListener(listener);
        return radioItem;
    }

    @Override
    protected SettingView<SettingData> createGroupTitleSwitchItem(Context context, ViewGroup container, OnValueChangeListener listener) {
        // Group-title switch rows show a title, a description and a SwitchCompat, and they take
        // only a value change listener.
        SwitchItem switchItem = new SwitchItem(context) {
            @Override
            protected View createContentView(Context context) {
                LayoutInflater inflater = LayoutInflater.from(context);
                return inflater.inflate(AppResources.LayoutRes.layout_setting_group_title_switch_item, container, false);
            }

            @Override
            protected SwitchHolder createViewHolder(View view) {
                SwitchHolder holder = new SwitchHolder();
                holder.titleTextView = (TextView) view.findViewById(AppResources.IdRes.id_setting_group_title_switch_titleTextView);
                holder.descTextView = (TextView) view.findViewById(AppResources.IdRes.id_setting_group_title_switch_descTextView);
                holder.switchCompat = (SwitchCompat) view.findViewById(AppResources.IdRes.id_setting_group_title_switch_switch);
                return holder;
            }
        };
        switchItem.setValueListener(listener);
        return switchItem;
    }

    /**
     * Builds a group heading in code: a vertical LinearLayout holding the title TextView and then
     * a divider, added in that order so the divider sits under the text.
     */
    @Override
    public ViewGroup createGroupTitleView(Context context, String groupTitle) {

        // root view
        LinearLayout.LayoutParams rootViewLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // padding
        int horizontalPadding = getDimenPixelSize(context, AppResources.DimenRes.dimen_size_8dp);
        // Top and bottom paddings come from separate dimension resources, each converted to whole
        // pixels like the horizontal padding.
        int bottomPadding = getDimenPixelSize(context, AppResources.DimenRes.dimen_size_11dp);
        int topPadding = getDimenPixelSize(context, AppResources.DimenRes.dimen_size_23dp);

        TextView groupNameView = new TextView(context);
        groupNameView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        groupNameView.setPadding(horizontalPadding, topPadding, horizontalPadding, bottomPadding);
        // With font padding off, the TextView's height follows the padding set above and the glyph
        // bounds, without the font's extra ascent and descent space.
        groupNameView.setIncludeFontPadding(false);
        // getDimenPixelSize has already converted the sp dimension to pixels, so the size is set
        // in COMPLEX_UNIT_PX to avoid scaling it a second time.
        groupNameView.setTextSize(TypedValue.COMPLEX_UNIT_PX, getDimenPixelSize(context, AppResources.DimenRes.dimen_size_text_18sp));
        groupNameView.setTextColor(ContextCompat.getColor(context, AppResources.ColorRes.color_setting_groupName_text));
        groupNameView.setText(groupTitle);
        // These LinearLayout params replace the WRAP_CONTENT params set above, so the title
        // matches its parent's width; being LinearLayout params, they also suit the groupLayout it
        // is added to.
        groupNameView.setLayoutParams(rootViewLayoutParams);

        // The divider fills the group's width and takes its height from the divider dimension, in
        // pixels.
        LinearLayout.LayoutParams dividerLayoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                getDimenPixelSize(context, AppResources.DimenRes.dimen_setting_divider_height));

        View divider = new View(context);
        // The background is given a color resource id, which setBackgroundResource loads as a
        // drawable of that color.
        divider.setBackgroundResource(AppResources.ColorRes.color_setting_divider);
        divider.setLayoutParams(dividerLayoutParams);
        
        LinearLayout groupLayout = new LinearLayout(context);
        groupLayout.setOrientation(LinearLayout.VERTICAL);
        groupLayout.addView(groupNameView);
        groupLayout.addView(divider);

        return groupLayout;
    }

    /**
     * Delegates straight to Resources.getDimensionPixelSize, which rounds to an integer pixel
     * count, so every size built in this class is a whole number of pixels.
     */
    @Override
    protected int getDimenPixelSize(Context context, int resourceId) {
        return context.getResources().getDimensionPixelSize(resourceId);
    }

    /**
     * Builds an empty vertical container for a group's rows, with the group background, a bottom
     * margin and elevation; rows are added by the caller.
     */
    @Override
    public ViewGroup createGroupView(Context context) {
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Only the bottom margin is set, from the base class's GROUP_MARGIN, so the gap between
        // stacked groups comes from the upper group.
        layoutParams.setMargins(0, 0, 0, getDimenPixelSize(context, GROUP_MARGIN));

        // create view
        LinearLayout groupLayout = new LinearLayout(context);
        groupLayout.setOrientation(LinearLayout.VERTICAL);
        groupLayout.setBackgroundResource(AppResources.ColorRes.color_setting_group_bg);
        groupLayout.setLayoutParams(layoutParams);
        // Making the group focusable, in touch mode as well, lets the container itself hold focus.
        groupLayout.setFocusable(true);
        groupLayout.setFocusableInTouchMode(true);
        // ViewCompat applies elevation only where the platform supports it and does nothing on
        // older versions; the depth is GROUP_ELEVATION converted to pixels.
        ViewCompat.setElevation(groupLayout, getDimenPixelSize(context, GROUP_ELEVATION));
        return groupLayout;
    }
}
