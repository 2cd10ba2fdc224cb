/*
 * Re-exports resource ids from the R class generated for package djapp.app.xqm, so code under
 * com.garnebex.djmodechart2 reads them as AppResources.<group>.<name> and never imports that R.
 * Each field is fixed when the class loads, to the id its initializer names; there is no other
 * state and no call order. One resource kind can be spread over several nested classes (dimensions
 * over three, colours over two, strings over three), and a resource can have an alias in more than
 * one of them.
 */
package com.garnebex.djmodechart2;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (arrays, colours, dimensions, drawables, view
 * ids, layouts, strings). Each field is named after the resource it points at, so callers keep
 * their names while the resources live in one table.
 */
public final class AppResources
{
  /** Array resource ids. */
  public static final class ChartResources
  {
    /**
     * The only array alias. If the array is renamed or removed from the resources behind R, this
     * line stops compiling, and that is the one check that an alias still matches its resource.
     */
    public final static int chart_indicator_mapping_table = R.array.chart_indicator_mapping_table;
  }

  /** String resource ids. */
  public static final class ChartStrings
  {
    /**
     * Names in this class are kept in ASCII order, so capitals, digits and underscores sort before
     * lower case. For example, string_CHART_Setting comes before string_Chart_BidMatchDiff, and
     * sub2_ and subN_ come before sub_. A new entry keeps its place by the same rule.
     */
    public final static int app_name = R.string.app_name;
    public final static int exceed_max_fav_indicator_count = R.string.exceed_max_fav_indicator_count;
    public final static int fav_indicator_setting = R.string.fav_indicator_setting;
    public final static int fav_indicator_xs_indicator_prefix = R.string.fav_indicator_xs_indicator_prefix;
    public final static int longpress_indicator_button_add_fav_indicator = R.string.longpress_indicator_button_add_fav_indicator;
    public final static int longpress_indicator_button_remove_fav_indicator = R.string.longpress_indicator_button_remove_fav_indicator;
    public final static int main_chart_setting_title = R.string.main_chart_setting_title;
    public final static int messageBoxConfirm = R.string.messageBoxConfirm;
    public final static int string_CHART_Setting = R.string.string_CHART_Setting;
    public final static int string_Chart_BidMatchDiff = R.string.string_Chart_BidMatchDiff;
    public final static int string_Chart_CDP_AH = R.string.string_Chart_CDP_AH;
    public final static int string_Chart_CDP_AL = R.string.string_Chart_CDP_AL;
    public final static int string_Chart_CDP_NH = R.string.string_Chart_CDP_NH;
    public final static int string_Chart_CDP_NL = R.string.string_Chart_CDP_NL;
    public final static int string_Chart_NoQuotePrice = R.string.string_Chart_NoQuotePrice;
    public final static int string_GEN_Default = R.string.string_GEN_Default;
    public final static int string_TAT_BigAccBuySellOverNet = R.string.string_TAT_BigAccBuySellOverNet;
    public final static int string_TAT_BigBuySellOverNet = R.string.string_TAT_BigBuySellOverNet;
    public final static int string_TAT_NoData = R.string.string_TAT_NoData;
    public final static int string_TAT_RefProduct_Price = R.string.string_TAT_RefProduct_Price;
    public final static int string_TAT_RefProduct_Rise = R.string.string_TAT_RefProduct_Rise;
    public final static int string_TAT_RefProduct_Time = R.string.string_TAT_RefProduct_Time;
    public final static int string_TAT_RefProduct_TotalVolume = R.string.string_TAT_RefProduct_TotalVolume;
    public final static int string_TAT_RefProduct_Volume = R.string.string_TAT_RefProduct_Volume;
    public final static int string_TAT_RetailAccBuySellOverNet = R.string.string_TAT_RetailAccBuySellOverNet;
    public final static int string_TAT_TASetting_HideIndicatorItem_MainChart = R.string.string_TAT_TASetting_HideIndicatorItem_MainChart;
    public final static int string_TAT_TASetting_HideIndicatorItem_SubChart = R.string.string_TAT_TASetting_HideIndicatorItem_SubChart;
    public final static int string_TAT_TASetting_HideIndicatorItem_SwitchText_Hide = R.string.string_TAT_TASetting_HideIndicatorItem_SwitchText_Hide;
    public final static int string_TAT_TASetting_HideIndicatorItem_SwitchText_Show = R.string.string_TAT_TASetting_HideIndicatorItem_SwitchText_Show;
    public final static int string_TAT_TASetting_ShowOddText = R.string.string_TAT_TASetting_ShowOddText;
    public final static int string_TAT_TASetting_ShowWholeText = R.string.string_TAT_TASetting_ShowWholeText;
    public final static int string_TAT_WHOLEODD_DIFF = R.string.string_TAT_WHOLEODD_DIFF;
    public final static int string_ta_setting_group_hint_common_usage = R.string.string_ta_setting_group_hint_common_usage;
    /**
     * This class has three sub-chart title strings (sub_, sub2_ and subN_), while IdRes has ten
     * sub-chart setting ids.
     */
    public final static int sub2_chart_setting_title = R.string.sub2_chart_setting_title;
    public final static int subN_chart_setting_title = R.string.subN_chart_setting_title;
    public final static int sub_chart_setting_title = R.string.sub_chart_setting_title;
    public final static int ta_indicator_no_data_text = R.string.ta_indicator_no_data_text;
    public final static int ta_indicator_no_support_indicator_text = R.string.ta_indicator_no_support_indicator_text;
    public final static int ta_indicator_paid_only_text = R.string.ta_indicator_paid_only_text;
    public final static int ta_indicator_permission_dialog_message = R.string.ta_indicator_permission_dialog_message;
    public final static int ta_indicator_permission_dialog_official_website = R.string.ta_indicator_permission_dialog_official_website;
    public final static int ta_indicator_permission_dialog_ok = R.string.ta_indicator_permission_dialog_ok;
    public final static int ta_indicator_permission_dialog_title = R.string.ta_indicator_permission_dialog_title;
    public final static int ta_indicator_permission_indicator_mark = R.string.ta_indicator_permission_indicator_mark;
    public final static int ta_indicator_reading_data_text = R.string.ta_indicator_reading_data_text;
  }

  /** Color resource ids. */
  public static final class ColorRes
  {
    /**
     * The numbered indicator colours in this class run from 1 to 6. The sub-indicator colours are
     * separate: Colors holds four of them, numbered 1 to 4.
     */
    public final static int color_CHA_BG_bg = R.color.color_CHA_BG_bg;
    public final static int color_TAC_Indicator1 = R.color.color_TAC_Indicator1;
    public final static int color_TAC_Indicator2 = R.color.color_TAC_Indicator2;
    public final static int color_TAC_Indicator3 = R.color.color_TAC_Indicator3;
    public final static int color_TAC_Indicator4 = R.color.color_TAC_Indicator4;
    public final static int color_TAC_Indicator5 = R.color.color_TAC_Indicator5;
    public final static int color_TAC_Indicator6 = R.color.color_TAC_Indicator6;
    public final static int color_TAC_WholeOdd = R.color.color_TAC_WholeOdd;
    public final static int color_TAC_color_ta_use_other_index = R.color.color_TAC_color_ta_use_other_index;
    public final static int color_TAParams_Default = R.color.color_TAParams_Default;
    public final static int color_TAParams_FavIndicator = R.color.color_TAParams_FavIndicator;
    public final static int color_TAParams_Item_Default = R.color.color_TAParams_Item_Default;
    public final static int color_TAParams_Item_Select = R.color.color_TAParams_Item_Select;
    public final static int color_TAParams_Select = R.color.color_TAParams_Select;
    public final static int color_edit_button_can_edit = R.color.color_edit_button_can_edit;
    public final static int color_edit_button_can_not_edit = R.color.color_edit_button_can_not_edit;
  }

  /** Color resource ids. */
  public static final class Colors
  {
    /**
     * These four are the only sub-indicator colours; no other class declares more.
     */
    public final static int color_TAC_SubIndicator1 = R.color.color_TAC_SubIndicator1;
    public final static int color_TAC_SubIndicator2 = R.color.color_TAC_SubIndicator2;
    public final static int color_TAC_SubIndicator3 = R.color.color_TAC_SubIndicator3;
    public final static int color_TAC_SubIndicator4 = R.color.color_TAC_SubIndicator4;
  }

  /** Dimension resource ids. */
  public static final class DimenRes
  {
    public final static int dimen_chart_mode_title_indicator_button_height = R.dimen.dimen_chart_mode_title_indicator_button_height;
    /**
     * Dimens declares a field of the same name from the same R field, so both names give one id,
     * and changing the resource changes both.
     */
    public final static int dimen_chart_mode_title_indicator_height_main_chart = R.dimen.dimen_chart_mode_title_indicator_height_main_chart;
    public final static int dimen_progress_bar_normal = R.dimen.dimen_progress_bar_normal;
    public final static int dimen_ta_mode_title_indicator_button_margin_h = R.dimen.dimen_ta_mode_title_indicator_button_margin_h;
    public final static int dimen_ta_mode_title_indicator_height_main_chart = R.dimen.dimen_ta_mode_title_indicator_height_main_chart;
    /**
     * dimen declares a field of the same name from the same R field, so DimenRes and dimen return
     * the same id here.
     */
    public final static int dimen_ta_mode_title_indicator_height_sub_chart = R.dimen.dimen_ta_mode_title_indicator_height_sub_chart;
    public final static int dimen_ta_mode_title_indicator_title_width = R.dimen.dimen_ta_mode_title_indicator_title_width;
  }

  /** Dimension resource ids. */
  public static final class Dimens
  {
    /**
     * This is the only field in Dimens, and it has the same id as the DimenRes field of the same
     * name, since both read one R field.
     */
    public final static int dimen_chart_mode_title_indicator_height_main_chart = R.dimen.dimen_chart_mode_title_indicator_height_main_chart;
  }

  /** Drawable resource ids. */
  public static final class DrawableRes
  {
    /**
     * The two icon aliases are a plain drawable and its select_active variant. The three selector
     * drawables that follow are named for left, middle and right tabs.
     */
    public final static int icon_28_e_01 = R.drawable.icon_28_e_01;
    public final static int icon_28_e_01_select_active = R.drawable.icon_28_e_01_select_active;
    public final static int selector_symbol_ta_setting_tab_left = R.drawable.selector_symbol_ta_setting_tab_left;
    public final static int selector_symbol_ta_setting_tab_middle = R.drawable.selector_symbol_ta_setting_tab_middle;
    public final static int selector_symbol_ta_setting_tab_right = R.drawable.selector_symbol_ta_setting_tab_right;
  }

  /** View ids. */
  public static final class IdRes
  {
    /**
     * IdRes keeps the same ASCII name order as the other classes, so related ids with a shared
     * prefix stay next to each other.
     */
    public final static int id_activity_is_support_landscape = R.id.id_activity_is_support_landscape;
    public final static int id_dummy_seperator = R.id.id_dummy_seperator;
    public final static int id_dummy_seperator_body = R.id.id_dummy_seperator_body;
    public final static int id_edit_favindicator_listitem_drag_image = R.id.id_edit_favindicator_listitem_drag_image;
    public final static int id_edit_favindicator_listitem_indicator_name = R.id.id_edit_favindicator_listitem_indicator_name;
    public final static int id_edit_favindicator_listitem_indicator_platform = R.id.id_edit_favindicator_listitem_indicator_platform;
    public final static int id_edit_favindicator_listitem_remove_image = R.id.id_edit_favindicator_listitem_remove_image;
    public final static int id_edit_favindicator_listview = R.id.id_edit_favindicator_listview;
    public final static int id_hide_indicator_item = R.id.id_hide_indicator_item;
    public final static int id_show_whole_odd_group = R.id.id_show_whole_odd_group;
    public final static int id_symbol_chart_container = R.id.id_symbol_chart_container;
    public final static int id_symbol_chart_show_whole_odd_text = R.id.id_symbol_chart_show_whole_odd_text;
    public final static int id_symbol_chart_view_datetime = R.id.id_symbol_chart_view_datetime;
    public final static int id_symbol_chart_view_dynamic_info = R.id.id_symbol_chart_view_dynamic_info;
    public final static int id_symbol_chart_view_history = R.id.id_symbol_chart_view_history;
    public final static int id_symbol_chart_view_info_container = R.id.id_symbol_chart_view_info_container;
    public final static int id_symbol_chart_view_intraday = R.id.id_symbol_chart_view_intraday;
    public final static int id_symbol_chart_view_static_info = R.id.id_symbol_chart_view_static_info;
    public final static int id_symbol_chart_whole_odd_switch = R.id.id_symbol_chart_whole_odd_switch;
    public final static int id_symbol_chart_whole_odd_switch_text = R.id.id_symbol_chart_whole_odd_switch_text;
    public final static int id_symbol_ta_mainchart_list = R.id.id_symbol_ta_mainchart_list;
    public final static int id_symbol_ta_params_sub_view_all_freq_switcher = R.id.id_symbol_ta_params_sub_view_all_freq_switcher;
    public final static int id_symbol_ta_params_sub_view_list = R.id.id_symbol_ta_params_sub_view_list;
    public final static int id_symbol_ta_setting_checkbox = R.id.id_symbol_ta_setting_checkbox;
    public final static int id_symbol_ta_setting_checkbox_holder = R.id.id_symbol_ta_setting_checkbox_holder;
    public final static int id_symbol_ta_setting_enable_indicator_text = R.id.id_symbol_ta_setting_enable_indicator_text;
    public final static int id_symbol_ta_setting_group_hint = R.id.id_symbol_ta_setting_group_hint;
    public final static int id_symbol_ta_setting_icon_group = R.id.id_symbol_ta_setting_icon_group;
    public final static int id_symbol_ta_setting_item_group_text = R.id.id_symbol_ta_setting_item_group_text;
    public final static int id_symbol_ta_setting_item_text = R.id.id_symbol_ta_setting_item_text;
    public final static int id_symbol_ta_setting_main_chart = R.id.id_symbol_ta_setting_main_chart;
    /**
     * In ASCII order sub10 sorts before sub2, and the plain sub_ sorts after sub9. The ten
     * sub-chart setting ids (sub_ plus sub2 to sub10) are therefore not listed in numeric order.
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
    public final static int id_symbol_ta_setting_subpage_icon = R.id.id_symbol_ta_setting_subpage_icon;
    public final static int id_symbol_ta_setting_subpage_icon_holder = R.id.id_symbol_ta_setting_subpage_icon_holder;
    public final static int id_symbol_ta_setting_switch = R.id.id_symbol_ta_setting_switch;
    public final static int id_symbol_ta_setting_switch_text = R.id.id_symbol_ta_setting_switch_text;
    public final static int id_symbol_ta_setting_tabtext = R.id.id_symbol_ta_setting_tabtext;
    /**
     * The sub-chart list ids use the same ten names as the setting ids above, and their order is
     * shifted the same way: sub10chart_list comes first and the unnumbered subchart_list comes
     * last.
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
    public final static int id_ta_indicator_permission_notify_message_3 = R.id.id_ta_indicator_permission_notify_message_3;
    public final static int id_ta_setting_close = R.id.id_ta_setting_close;
    public final static int id_ta_setting_edit_favindicator = R.id.id_ta_setting_edit_favindicator;
    public final static int id_ta_setting_title = R.id.id_ta_setting_title;
    public final static int id_tradechart_delay_quote_hint_window = R.id.id_tradechart_delay_quote_hint_window;
    public final static int id_widget_text_title_bar_leftTextView = R.id.id_widget_text_title_bar_leftTextView;
    public final static int id_widget_text_title_bar_rightTextView = R.id.id_widget_text_title_bar_rightTextView;
    public final static int id_widget_text_title_bar_titleTextView = R.id.id_widget_text_title_bar_titleTextView;
  }

  /** Layout resource ids. */
  public static final class LayoutRes
  {
    public final static int layout_edit_favindicator = R.layout.layout_edit_favindicator;
    public final static int layout_edit_favindicator_list_item = R.layout.layout_edit_favindicator_list_item;
    public final static int layout_mode_symbol_chart = R.layout.layout_mode_symbol_chart;
    public final static int layout_permission_notify_view = R.layout.layout_permission_notify_view;
    public final static int layout_symbol_chart_param_row_view = R.layout.layout_symbol_chart_param_row_view;
    public final static int layout_symbol_chart_param_row_view_group = R.layout.layout_symbol_chart_param_row_view_group;
    public final static int layout_symbol_chart_param_subview = R.layout.layout_symbol_chart_param_subview;
    public final static int layout_symbol_chart_param_tablayout = R.layout.layout_symbol_chart_param_tablayout;
    public final static int layout_symbol_chart_param_view = R.layout.layout_symbol_chart_param_view;
  }

  /** String resource ids. */
  public static final class StringResources
  {
    /**
     * This class holds a single string alias. No string id has an alias in more than one of
     * ChartStrings, StringResources and Strings, so each string is reached only through the class
     * that declares it.
     */
    public final static int string_TAT_ChoiceIndicator = R.string.string_TAT_ChoiceIndicator;
  }

  /** String resource ids. */
  public static final class Strings
  {
    /**
     * None of these seven TAT aliases appears in ChartStrings, so each of their ids has exactly
     * one alias in AppResources.
     */
    public final static int string_TAT_AccuBAMatchSizeDiff = R.string.string_TAT_AccuBAMatchSizeDiff;
    public final static int string_TAT_AccuBTATSizeNet = R.string.string_TAT_AccuBTATSizeNet;
    public final static int string_TAT_BADIFF_FUTURE_OPTION = R.string.string_TAT_BADIFF_FUTURE_OPTION;
    public final static int string_TAT_BADIFF_TSE = R.string.string_TAT_BADIFF_TSE;
    public final static int string_TAT_BASIZEDIFF_FUTURE_OPTION = R.string.string_TAT_BASIZEDIFF_FUTURE_OPTION;
    public final static int string_TAT_BASIZEDIFF_TSE = R.string.string_TAT_BASIZEDIFF_TSE;
    public final static int string_TAT_BTATSizeNet = R.string.string_TAT_BTATSizeNet;
  }

  /** Dimension resource ids. */
  public static final class dimen
  {
    /**
     * This lower-case class holds three dimension aliases. Only the sub-chart title height is also
     * declared in DimenRes, and that copy reads the same R field.
     */
    public final static int dimen_chart_mode_lookup_btn_width = R.dimen.dimen_chart_mode_lookup_btn_width;
    public final static int dimen_chart_mode_lookup_height = R.dimen.dimen_chart_mode_lookup_height;
    public final static int dimen_ta_mode_title_indicator_height_sub_chart = R.dimen.dimen_ta_mode_title_indicator_height_sub_chart;
  }
}
