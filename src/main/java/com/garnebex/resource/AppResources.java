/*
 * Collects int aliases of resource ids from djapp.app.xqm.R into nested tables for colours, a
 * dimension, drawable selectors, view ids, layouts and strings. There are no methods and no
 * mutable state; each field is a static final copy of one R field, read by callers through names
 * such as AppResources.IdRes.id_ta_setting_close. View ids are split between IdRes and id, and
 * layouts between LayoutRes and layout, so a caller has to know which table holds a name. Naming
 * the wrong table fails to compile as an unknown symbol. Nested tables, like the fields inside
 * them, are listed in ASCII order, upper case first.
 */
package com.garnebex.resource;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (colours, dimensions, drawables, view ids,
 * layouts, strings). Each field is named after the resource it points at, so callers keep their
 * names while the resources live in one table.
 */
public final class AppResources
{
  /** Color resource ids. */
  public static final class ColorRes
  {
    /**
     * color_TAC_Indicator1 and color_TAC_Default are also aliased in Res.ColorRes, which imports
     * the same djapp.app.xqm.R, so either field yields the same int. The color_TAC_Indicator1 in
     * com.garnebex.res.AppResources reads a different R.
     */
    public final static int color_TAC_Alligator_Jaw = R.color.color_TAC_Alligator_Jaw;
    public final static int color_TAC_Alligator_Lip = R.color.color_TAC_Alligator_Lip;
    public final static int color_TAC_Alligator_Teeth = R.color.color_TAC_Alligator_Teeth;
    public final static int color_TAC_BBand_Indicator1 = R.color.color_TAC_BBand_Indicator1;
    public final static int color_TAC_BBand_Indicator2 = R.color.color_TAC_BBand_Indicator2;
    public final static int color_TAC_BBand_Indicator3 = R.color.color_TAC_BBand_Indicator3;
    public final static int color_TAC_CDP_AH = R.color.color_TAC_CDP_AH;
    public final static int color_TAC_CDP_AL = R.color.color_TAC_CDP_AL;
    public final static int color_TAC_CDP_CDP = R.color.color_TAC_CDP_CDP;
    public final static int color_TAC_CDP_NH = R.color.color_TAC_CDP_NH;
    public final static int color_TAC_CDP_NL = R.color.color_TAC_CDP_NL;
    public final static int color_TAC_Default = R.color.color_TAC_Default;
    public final static int color_TAC_Indicator1 = R.color.color_TAC_Indicator1;
    public final static int color_TAC_MATrack_MA = R.color.color_TAC_MATrack_MA;
    public final static int color_TAC_MATrack_UB1 = R.color.color_TAC_MATrack_UB1;
    public final static int color_TAC_MATrack_UB2 = R.color.color_TAC_MATrack_UB2;
    public final static int color_TAC_MATrack_UB3 = R.color.color_TAC_MATrack_UB3;
    public final static int color_TAC_SAR = R.color.color_TAC_SAR;
    /**
     * The color_edit_button_* pair follows every color_TAC_* name because lower-case 'e' sorts
     * after upper-case 'T'.
     */
    public final static int color_edit_button_can_edit = R.color.color_edit_button_can_edit;
    public final static int color_edit_button_can_not_edit = R.color.color_edit_button_can_not_edit;
  }

  /** Dimension resource ids. */
  public static final class DimenRes
  {
    /**
     * This dimen_progress_bar_normal reads djapp.app.xqm.R.dimen, while the same-named field in
     * com.garnebex.res.AppResources.dimen reads the R of that package.
     */
    public final static int dimen_progress_bar_normal = R.dimen.dimen_progress_bar_normal;
  }

  /** Drawable resource ids. */
  public static final class IconRes
  {
    /**
     * The tab selectors are read from R.drawable, the same R group as plain icons, which is why
     * they sit in IconRes.
     */
    public final static int selector_symbol_ta_setting_tab_left = R.drawable.selector_symbol_ta_setting_tab_left;
    public final static int selector_symbol_ta_setting_tab_middle = R.drawable.selector_symbol_ta_setting_tab_middle;
    public final static int selector_symbol_ta_setting_tab_right = R.drawable.selector_symbol_ta_setting_tab_right;
  }

  /** View ids. */
  public static final class IdRes
  {
    /**
     * IdRes lists 35 view ids, sorted as text: id_dummy_seperator precedes id_hide_indicator_item
     * because 'd' comes before 'h'.
     */
    public final static int id_dummy_seperator = R.id.id_dummy_seperator;
    public final static int id_hide_indicator_item = R.id.id_hide_indicator_item;
    public final static int id_show_volume_overlap_group = R.id.id_show_volume_overlap_group;
    public final static int id_symbol_ta_mainchart_list = R.id.id_symbol_ta_mainchart_list;
    public final static int id_symbol_ta_setting_enable_indicator_text = R.id.id_symbol_ta_setting_enable_indicator_text;
    public final static int id_symbol_ta_setting_main_chart = R.id.id_symbol_ta_setting_main_chart;
    public final static int id_symbol_ta_setting_show_volume_overlap_switch = R.id.id_symbol_ta_setting_show_volume_overlap_switch;
    public final static int id_symbol_ta_setting_show_volume_overlap_switch_text = R.id.id_symbol_ta_setting_show_volume_overlap_switch_text;
    public final static int id_symbol_ta_setting_show_volume_overlap_text = R.id.id_symbol_ta_setting_show_volume_overlap_text;
    /**
     * Numbered ids sort as text, not as numbers: sub10 precedes sub2 because '1' precedes '2', and
     * sub_chart follows sub9 because '_' sorts after every digit. This gives ten setting ids, from
     * sub10 through sub_chart.
     */
    public final static int id_symbol_ta_setting_sub10_chart = R.id.id_symbol_ta_setting_sub10_chart;
    public final static int id_symbol_ta_setting_sub2_chart = R.id.id_symbol_ta_setting_sub2_chart;
    public final static int id_symbol_ta_setting_sub3_chart = R.id.id_symbol_ta_setting_sub3_chart;
    public final static int id_symbol_ta_setting_sub4_chart = R.id.id_symbol_ta_setting_sub4_chart;
    public final static int id_symbol_ta_setting_sub5_chart = R.id.id_symbol_ta_setting_sub5_chart;
    public final static int id_symbol_ta_setting_sub6_chart = R.id.id_symbol_ta_setting_sub6_chart;
    public final static int id_symbol_ta_setting_sub7_chart = R.id.id_symbol_ta_setting_sub7_chart;
    public final static int id_symbol_ta_setting_sub8_chart = R.id.id_symbol_ta_setting_sub8_chart;
    public final static int id_symbol_ta_setting_sub9_chart = R.id.id_symbol_ta_setting_sub9_chart;
    public final static int id_symbol_ta_setting_sub_chart = R.id.id_symbol_ta_setting_sub_chart;
    public final static int id_symbol_ta_setting_switch = R.id.id_symbol_ta_setting_switch;
    public final static int id_symbol_ta_setting_switch_text = R.id.id_symbol_ta_setting_switch_text;
    public final static int id_symbol_ta_setting_tabtext = R.id.id_symbol_ta_setting_tabtext;
    /**
     * Each numbered setting id above has a list id with the same number here, ten in all.
     * subchart_list follows sub9chart_list because 'c' sorts after '9', not '_' as for the setting
     * ids.
     */
    public final static int id_symbol_ta_sub10chart_list = R.id.id_symbol_ta_sub10chart_list;
    public final static int id_symbol_ta_sub2chart_list = R.id.id_symbol_ta_sub2chart_list;
    public final static int id_symbol_ta_sub3chart_list = R.id.id_symbol_ta_sub3chart_list;
    public final static int id_symbol_ta_sub4chart_list = R.id.id_symbol_ta_sub4chart_list;
    public final static int id_symbol_ta_sub5chart_list = R.id.id_symbol_ta_sub5chart_list;
    public final static int id_symbol_ta_sub6chart_list = R.id.id_symbol_ta_sub6chart_list;
    public final static int id_symbol_ta_sub7chart_list = R.id.id_symbol_ta_sub7chart_list;
    public final static int id_symbol_ta_sub8chart_list = R.id.id_symbol_ta_sub8chart_list;
    public final static int id_symbol_ta_sub9chart_list = R.id.id_symbol_ta_sub9chart_list;
    public final static int id_symbol_ta_subchart_list = R.id.id_symbol_ta_subchart_list;
    /**
     * The id_ta_setting_* ids close the table since 'ta_' sorts after 'symbol_'.
     */
    public final static int id_ta_setting_close = R.id.id_ta_setting_close;
    public final static int id_ta_setting_edit_favindicator = R.id.id_ta_setting_edit_favindicator;
    public final static int id_ta_setting_title = R.id.id_ta_setting_title;
  }

  /** Layout resource ids. */
  public static final class LayoutRes
  {
    /**
     * layout_symbol_ta_param_row_view is also aliased in
     * com.garnebex.resources.AppResources.LayoutRes; both files import djapp.app.xqm.R, so the two
     * fields hold the same int.
     */
    public final static int layout_symbol_ta_param_row_view = R.layout.layout_symbol_ta_param_row_view;
    public final static int layout_symbol_ta_param_tablayout = R.layout.layout_symbol_ta_param_tablayout;
    public final static int layout_symbol_ta_param_view = R.layout.layout_symbol_ta_param_view;
  }

  /** String resource ids. */
  public static final class StringRes
  {
    public final static int main_chart_setting_title = R.string.main_chart_setting_title;
    public final static int string_GEN_ChangePercent = R.string.string_GEN_ChangePercent;
    public final static int string_GEN_Close = R.string.string_GEN_Close;
    public final static int string_GEN_High = R.string.string_GEN_High;
    public final static int string_GEN_Low = R.string.string_GEN_Low;
    public final static int string_GEN_Open = R.string.string_GEN_Open;
    public final static int string_GEN_Rise = R.string.string_GEN_Rise;
    /**
     * These string aliases spell AligatorJaw, AligatorLip and AligatorTooth, while the colour
     * aliases above use Alligator_Jaw, Alligator_Lip and Alligator_Teeth. Each must match its R
     * field as written, so a search on one spelling misses the other.
     */
    public final static int string_TAT_AligatorJaw = R.string.string_TAT_AligatorJaw;
    public final static int string_TAT_AligatorLip = R.string.string_TAT_AligatorLip;
    public final static int string_TAT_AligatorTooth = R.string.string_TAT_AligatorTooth;
    public final static int string_TAT_BBand_LookupDB = R.string.string_TAT_BBand_LookupDB;
    public final static int string_TAT_BBand_LookupMA = R.string.string_TAT_BBand_LookupMA;
    public final static int string_TAT_BBand_LookupUB = R.string.string_TAT_BBand_LookupUB;
    public final static int string_TAT_CDP_AH = R.string.string_TAT_CDP_AH;
    public final static int string_TAT_CDP_AL = R.string.string_TAT_CDP_AL;
    public final static int string_TAT_CDP_CDP = R.string.string_TAT_CDP_CDP;
    public final static int string_TAT_CDP_NH = R.string.string_TAT_CDP_NH;
    public final static int string_TAT_CDP_NL = R.string.string_TAT_CDP_NL;
    /**
     * string_TAT_InVaild is also aliased in com.garnebex.res.AppResources.StringRes, which reads
     * the R of that package rather than djapp.app.xqm.R.
     */
    public final static int string_TAT_InVaild = R.string.string_TAT_InVaild;
    public final static int string_TAT_MAChannel_LookupDB = R.string.string_TAT_MAChannel_LookupDB;
    public final static int string_TAT_MAChannel_LookupMA = R.string.string_TAT_MAChannel_LookupMA;
    public final static int string_TAT_MAChannel_LookupUB = R.string.string_TAT_MAChannel_LookupUB;
    public final static int string_TAT_MA_Lookup = R.string.string_TAT_MA_Lookup;
    public final static int string_TAT_SAR_Lookup = R.string.string_TAT_SAR_Lookup;
    public final static int string_TAT_Setting = R.string.string_TAT_Setting;
    /**
     * The four HideIndicatorItem strings run MainChart, SubChart, SwitchText_Hide, SwitchText_Show
     * in ASCII order: 'M' precedes 'S', and 'Sub' precedes 'Swi' since 'u' sorts before 'w'.
     */
    public final static int string_TAT_TASetting_HideIndicatorItem_MainChart = R.string.string_TAT_TASetting_HideIndicatorItem_MainChart;
    public final static int string_TAT_TASetting_HideIndicatorItem_SubChart = R.string.string_TAT_TASetting_HideIndicatorItem_SubChart;
    public final static int string_TAT_TASetting_HideIndicatorItem_SwitchText_Hide = R.string.string_TAT_TASetting_HideIndicatorItem_SwitchText_Hide;
    public final static int string_TAT_TASetting_HideIndicatorItem_SwitchText_Show = R.string.string_TAT_TASetting_HideIndicatorItem_SwitchText_Show;
    public final static int string_TAT_TASetting_ShowMainChartVolumeOverlapText = R.string.string_TAT_TASetting_ShowMainChartVolumeOverlapText;
    public final static int string_TRA_Qty = R.string.string_TRA_Qty;
    public final static int string_UIT_Day = R.string.string_UIT_Day;
    /**
     * The three chart-setting titles close the table in ASCII order: '2' precedes 'N', which
     * precedes '_'.
     */
    public final static int sub2_chart_setting_title = R.string.sub2_chart_setting_title;
    public final static int subN_chart_setting_title = R.string.subN_chart_setting_title;
    public final static int sub_chart_setting_title = R.string.sub_chart_setting_title;
  }

  /** View ids. */
  public static final class id
  {
    /**
     * This lower-case id table is a second view-id table beside IdRes. Its name matches R.id, so
     * inside AppResources a bare id means this class, and each initializer reaches the generated
     * ids as R.id.
     */
    public final static int id_activity_is_support_landscape = R.id.id_activity_is_support_landscape;
    public final static int id_field_view_holder = R.id.id_field_view_holder;
    public final static int id_symbol_ta_view = R.id.id_symbol_ta_view;
    public final static int id_ta_bar_holder = R.id.id_ta_bar_holder;
    public final static int id_ta_toolbar = R.id.id_ta_toolbar;
    public final static int id_ta_toolbar_to_chart = R.id.id_ta_toolbar_to_chart;
  }

  /** Layout resource ids. */
  public static final class layout
  {
    /**
     * layout_tapacket2 is in the lower-case layout table, not LayoutRes, so callers read it as
     * AppResources.layout.layout_tapacket2.
     */
    public final static int layout_tapacket2 = R.layout.layout_tapacket2;
  }
}
