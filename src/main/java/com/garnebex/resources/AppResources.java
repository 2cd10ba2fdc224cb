/*
 * Gathers int aliases of resource ids from djapp.app.xqm.R into seven nested tables: an array,
 * colours, a dimension, drawables, view ids, layouts and strings. Each field is a static final
 * copy of one R field and there are no methods, so callers read values such as
 * AppResources.StringRes.app_name directly. Classes named AppResources also exist in
 * com.garnebex.res and com.garnebex.resource, so the import decides which table a caller sees.
 */
package com.garnebex.resources;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (arrays, colours, dimensions, drawables, view
 * ids, layouts, strings). Each field is named after the resource it points at, so callers keep
 * their names while the resources live in one table.
 */
public final class AppResources
{
  /** Array resource ids. */
  public static final class ArrayResources
  {
    /**
     * The int is the id of an array resource, not the array itself, so a caller still loads the
     * entries through the platform's Resources using this id.
     */
    public final static int indicator_mapping_table = R.array.indicator_mapping_table;
  }

  /** Color resource ids. */
  public static final class ColorRes
  {
    public final static int color_TAParams_Default = R.color.color_TAParams_Default;
    public final static int color_TAParams_FavIndicator = R.color.color_TAParams_FavIndicator;
    public final static int color_TAParams_Item_Default = R.color.color_TAParams_Item_Default;
    public final static int color_TAParams_Item_Select = R.color.color_TAParams_Item_Select;
    public final static int color_TAParams_Select = R.color.color_TAParams_Select;
    /**
     * This name sorts after every color_TAParams_* name because lower-case 'x' follows upper-case
     * 'T'.
     */
    public final static int color_xqm_non_support_favorite_indicator = R.color.color_xqm_non_support_favorite_indicator;
  }

  /** Dimension resource ids. */
  public static final class DimenRes
  {
    public final static int dimen_size_12dp = R.dimen.dimen_size_12dp;
  }

  /** Drawable resource ids. */
  public static final class IconRes
  {
    /**
     * icon_28_e_01 and its select_active variant are also in
     * com.garnebex.res.AppResources.IconRes, which reads that package's R, so the two tables can
     * hold different ints for the same name.
     */
    public final static int icon_28_e_01 = R.drawable.icon_28_e_01;
    public final static int icon_28_e_01_select_active = R.drawable.icon_28_e_01_select_active;
    public final static int icon_pc = R.drawable.icon_pc;
    public final static int icon_script = R.drawable.icon_script;
  }

  /** View ids. */
  public static final class IdRes
  {
    public final static int id_edit_favindicator_listitem_drag_image = R.id.id_edit_favindicator_listitem_drag_image;
    public final static int id_edit_favindicator_listitem_indicator_name = R.id.id_edit_favindicator_listitem_indicator_name;
    public final static int id_edit_favindicator_listitem_indicator_platform = R.id.id_edit_favindicator_listitem_indicator_platform;
    public final static int id_edit_favindicator_listitem_remove_image = R.id.id_edit_favindicator_listitem_remove_image;
    public final static int id_edit_favindicator_listview = R.id.id_edit_favindicator_listview;
    public final static int id_symbol_ta_setting_checkbox = R.id.id_symbol_ta_setting_checkbox;
    public final static int id_symbol_ta_setting_icon_group = R.id.id_symbol_ta_setting_icon_group;
    public final static int id_symbol_ta_setting_item_group_text = R.id.id_symbol_ta_setting_item_group_text;
    public final static int id_symbol_ta_setting_item_text = R.id.id_symbol_ta_setting_item_text;
    public final static int id_symbol_ta_setting_subpage_icon = R.id.id_symbol_ta_setting_subpage_icon;
    /**
     * The title-bar ids also appear in com.garnebex.res.AppResources.id, backed there by that
     * package's own R instead of djapp.app.xqm.R.
     */
    public final static int id_widget_text_title_bar_leftTextView = R.id.id_widget_text_title_bar_leftTextView;
    public final static int id_widget_text_title_bar_rightTextView = R.id.id_widget_text_title_bar_rightTextView;
    public final static int id_widget_text_title_bar_titleTextView = R.id.id_widget_text_title_bar_titleTextView;
  }

  /** Layout resource ids. */
  public static final class LayoutRes
  {
    public final static int layout_edit_favindicator = R.layout.layout_edit_favindicator;
    public final static int layout_edit_favindicator_list_item = R.layout.layout_edit_favindicator_list_item;
    /**
     * Also aliased in com.garnebex.resource.AppResources.LayoutRes from the same djapp.app.xqm.R,
     * so both fields hold the same int.
     */
    public final static int layout_symbol_ta_param_row_view = R.layout.layout_symbol_ta_param_row_view;
    public final static int layout_symbol_ta_param_row_view_group = R.layout.layout_symbol_ta_param_row_view_group;
  }

  /** String resource ids. */
  public static final class StringRes
  {
    public final static int app_name = R.string.app_name;
    /**
     * These strings follow ASCII order: fav_indicator_setting precedes
     * fav_indicator_xs_indicator_prefix since 's' comes before 'x'.
     */
    public final static int exceed_max_fav_indicator_count = R.string.exceed_max_fav_indicator_count;
    public final static int fav_indicator_setting = R.string.fav_indicator_setting;
    public final static int fav_indicator_xs_indicator_prefix = R.string.fav_indicator_xs_indicator_prefix;
    public final static int messageBoxConfirm = R.string.messageBoxConfirm;
    public final static int string_TAT_ChoiceIndicator = R.string.string_TAT_ChoiceIndicator;
  }
}
