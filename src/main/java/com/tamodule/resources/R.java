package com.tamodule.resources;

/**
 * Holds only int aliases of generated resource ids (colours, dimensions, drawables, view ids,
 * layouts, strings, styleables). Each field is named after the resource it points at, so callers
 * keep their names while the resources live in one table.
 */
public final class R
{
  /** Color resource ids. */
  public static final class ColorRes
  {
    public final static int color_GEN_BackgroundLogoutTimeRow = djapp.app.xqm.R.color.color_GEN_BackgroundLogoutTimeRow;
    public final static int ta_freq_button_focus_pressed_text = djapp.app.xqm.R.color.ta_freq_button_focus_pressed_text;
    public final static int ta_freq_button_focus_selected_text = djapp.app.xqm.R.color.ta_freq_button_focus_selected_text;
    public final static int ta_freq_button_focus_unselected_text = djapp.app.xqm.R.color.ta_freq_button_focus_unselected_text;
    public final static int ta_freq_button_no_focus_unpressed_text = djapp.app.xqm.R.color.ta_freq_button_no_focus_unpressed_text;
  }

  /** Dimension resource ids. */
  public static final class DimenRes
  {
    public final static int ta_freq_table_alpha = djapp.app.xqm.R.dimen.ta_freq_table_alpha;
  }

  /** Drawable resource ids. */
  public static final class DrawableRes
  {
    public final static int bg_ta_minfreq_item_first = djapp.app.xqm.R.drawable.bg_ta_minfreq_item_first;
    public final static int bg_ta_minfreq_item_first_last = djapp.app.xqm.R.drawable.bg_ta_minfreq_item_first_last;
    public final static int bg_ta_minfreq_item_first_last_selected = djapp.app.xqm.R.drawable.bg_ta_minfreq_item_first_last_selected;
    public final static int bg_ta_minfreq_item_first_selected = djapp.app.xqm.R.drawable.bg_ta_minfreq_item_first_selected;
    public final static int bg_ta_minfreq_item_last = djapp.app.xqm.R.drawable.bg_ta_minfreq_item_last;
    public final static int bg_ta_minfreq_item_last_selected = djapp.app.xqm.R.drawable.bg_ta_minfreq_item_last_selected;
    public final static int bg_ta_minfreq_item_middle = djapp.app.xqm.R.drawable.bg_ta_minfreq_item_middle;
    public final static int bg_ta_minfreq_item_middle_selected = djapp.app.xqm.R.drawable.bg_ta_minfreq_item_middle_selected;
    public final static int bg_ta_toolbar_button_off = djapp.app.xqm.R.drawable.bg_ta_toolbar_button_off;
    public final static int bg_ta_toolbar_button_on = djapp.app.xqm.R.drawable.bg_ta_toolbar_button_on;
  }

  /** View ids. */
  public static final class IdRes
  {
    public final static int horizontal_bar = djapp.app.xqm.R.id.horizontal_bar;
    public final static int id_minute_label = djapp.app.xqm.R.id.id_minute_label;
    public final static int id_minute_select = djapp.app.xqm.R.id.id_minute_select;
    public final static int id_ta_freq_radio_day = djapp.app.xqm.R.id.id_ta_freq_radio_day;
    public final static int id_ta_freq_radio_group = djapp.app.xqm.R.id.id_ta_freq_radio_group;
    public final static int id_ta_freq_radio_minute = djapp.app.xqm.R.id.id_ta_freq_radio_minute;
    public final static int id_ta_freq_radio_month = djapp.app.xqm.R.id.id_ta_freq_radio_month;
    public final static int id_ta_freq_radio_week = djapp.app.xqm.R.id.id_ta_freq_radio_week;
    public final static int id_ta_min_table_cancel_button = djapp.app.xqm.R.id.id_ta_min_table_cancel_button;
    public final static int id_ta_setting_main = djapp.app.xqm.R.id.id_ta_setting_main;
    public final static int id_ta_setting_sub = djapp.app.xqm.R.id.id_ta_setting_sub;
    public final static int id_ta_toolbar_minute_table = djapp.app.xqm.R.id.id_ta_toolbar_minute_table;
    public final static int temp_horizontal_dock = djapp.app.xqm.R.id.temp_horizontal_dock;
  }

  /** String resource ids. */
  public static final class IndicatorStringRes
  {
    public final static int string_TAT_FreqAdjDay = djapp.app.xqm.R.string.string_TAT_FreqAdjDay;
    public final static int string_TAT_FreqAdjMonth = djapp.app.xqm.R.string.string_TAT_FreqAdjMonth;
    public final static int string_TAT_FreqAdjWeek = djapp.app.xqm.R.string.string_TAT_FreqAdjWeek;
    public final static int string_TAT_FreqDay = djapp.app.xqm.R.string.string_TAT_FreqDay;
    public final static int string_TAT_FreqMonth = djapp.app.xqm.R.string.string_TAT_FreqMonth;
    public final static int string_TAT_FreqWeek = djapp.app.xqm.R.string.string_TAT_FreqWeek;
    public final static int string_UIT_Cancel = djapp.app.xqm.R.string.string_UIT_Cancel;
    public final static int string_ta_min_1 = djapp.app.xqm.R.string.string_ta_min_1;
    public final static int string_ta_min_10 = djapp.app.xqm.R.string.string_ta_min_10;
    public final static int string_ta_min_15 = djapp.app.xqm.R.string.string_ta_min_15;
    public final static int string_ta_min_30 = djapp.app.xqm.R.string.string_ta_min_30;
    public final static int string_ta_min_5 = djapp.app.xqm.R.string.string_ta_min_5;
    public final static int string_ta_min_60 = djapp.app.xqm.R.string.string_ta_min_60;
    public final static int string_ta_minutes = djapp.app.xqm.R.string.string_ta_minutes;
    public final static int string_ta_minutes_suffix = djapp.app.xqm.R.string.string_ta_minutes_suffix;
  }

  /** Layout resource ids. */
  public static final class LayoutRes
  {
    public final static int layout_ta_toolbar = djapp.app.xqm.R.layout.layout_ta_toolbar;
    public final static int layout_ta_toolbar_min_dialog = djapp.app.xqm.R.layout.layout_ta_toolbar_min_dialog;
    public final static int layout_ta_toolbar_min_dialog_item = djapp.app.xqm.R.layout.layout_ta_toolbar_min_dialog_item;
  }

  /** Styleable arrays and attribute indexes. */
  public static final class StyleableRes
  {
    public final static int[] TAToolbar = djapp.app.xqm.R.styleable.TAToolbar;
    public final static int TAToolbar_fontIndex = djapp.app.xqm.R.styleable.TAToolbar_fontIndex;
    public final static int TAToolbar_lineNum = djapp.app.xqm.R.styleable.TAToolbar_lineNum;
  }
}
