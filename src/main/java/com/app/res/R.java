package com.app.res;

/**
 * Holds only int aliases of generated resource ids (colours, dimensions, drawables, strings). Each
 * field is named after the resource it points at, so callers keep their names while the resources
 * live in one table.
 */
public final class R
{
  /** Color resource ids. */
  public static final class ColorRes
  {
    public final static int color_TAC_Indicator1 = djapp.app.xqm.R.color.color_TAC_Indicator1;
    public final static int color_TAC_Indicator2 = djapp.app.xqm.R.color.color_TAC_Indicator2;
    public final static int color_TAC_Indicator3 = djapp.app.xqm.R.color.color_TAC_Indicator3;
    public final static int color_TAC_Indicator4 = djapp.app.xqm.R.color.color_TAC_Indicator4;
    public final static int color_TAC_Indicator5 = djapp.app.xqm.R.color.color_TAC_Indicator5;
    public final static int color_TAC_Indicator6 = djapp.app.xqm.R.color.color_TAC_Indicator6;
    public final static int color_TAC_color_ta_use_other_index = djapp.app.xqm.R.color.color_TAC_color_ta_use_other_index;
  }

  /** Dimension resource ids. */
  public static final class DimenRes
  {
    public final static int dimen_ta_mode_title_indicator_button_height = djapp.app.xqm.R.dimen.dimen_ta_mode_title_indicator_button_height;
    public final static int dimen_ta_mode_title_indicator_button_margin_h = djapp.app.xqm.R.dimen.dimen_ta_mode_title_indicator_button_margin_h;
    public final static int dimen_ta_mode_title_indicator_height_main_chart = djapp.app.xqm.R.dimen.dimen_ta_mode_title_indicator_height_main_chart;
    public final static int dimen_ta_mode_title_indicator_height_sub_chart = djapp.app.xqm.R.dimen.dimen_ta_mode_title_indicator_height_sub_chart;
    public final static int dimen_ta_mode_title_indicator_title_width = djapp.app.xqm.R.dimen.dimen_ta_mode_title_indicator_title_width;
  }

  /** Drawable resource ids. */
  public static final class DrawableRes
  {
    public final static int icon_28_e_01 = djapp.app.xqm.R.drawable.icon_28_e_01;
    public final static int icon_28_e_01_select_active = djapp.app.xqm.R.drawable.icon_28_e_01_select_active;
    public final static int icon_star_hollow_active = djapp.app.xqm.R.drawable.icon_star_hollow_active;
    public final static int icon_star_solid_active = djapp.app.xqm.R.drawable.icon_star_solid_active;
  }

  /** String resource ids. */
  public static final class IndicatorStringRes
  {
    public final static int longpress_indicator_button_add_fav_indicator = djapp.app.xqm.R.string.longpress_indicator_button_add_fav_indicator;
    public final static int longpress_indicator_button_remove_fav_indicator = djapp.app.xqm.R.string.longpress_indicator_button_remove_fav_indicator;
    public final static int string_GEN_Default = djapp.app.xqm.R.string.string_GEN_Default;
    public final static int string_TAT_InVaild = djapp.app.xqm.R.string.string_TAT_InVaild;
    public final static int ta_indicator_no_data_text = djapp.app.xqm.R.string.ta_indicator_no_data_text;
    public final static int ta_indicator_no_support_indicator_text = djapp.app.xqm.R.string.ta_indicator_no_support_indicator_text;
    public final static int ta_indicator_reading_data_text = djapp.app.xqm.R.string.ta_indicator_reading_data_text;
  }

  /** Dimension resource ids. */
  public static final class dimen
  {
    public final static int dimen_ta_mode_lookup_button_height = djapp.app.xqm.R.dimen.dimen_ta_mode_lookup_button_height;
  }

  /** String resource ids. */
  public static final class string
  {
    public final static int string_TAT_NoData = djapp.app.xqm.R.string.string_TAT_NoData;
  }
}
