package com.base.res;

/**
 * Holds only int aliases of generated resource ids (colours, drawables, view ids, layouts,
 * strings). Each field is named after the resource it points at, so callers keep their names while
 * the resources live in one table.
 */
public final class R
{
  /** Color resource ids. */
  public static final class ColorRes
  {
    public final static int color_TAParams_Default = djapp.app.xqm.R.color.color_TAParams_Default;
    public final static int color_TAParams_FavIndicator = djapp.app.xqm.R.color.color_TAParams_FavIndicator;
    public final static int color_TAParams_Item_Default = djapp.app.xqm.R.color.color_TAParams_Item_Default;
    public final static int color_TAParams_Item_Select = djapp.app.xqm.R.color.color_TAParams_Item_Select;
    public final static int color_TAParams_Select = djapp.app.xqm.R.color.color_TAParams_Select;
    public final static int color_edit_button_can_edit = djapp.app.xqm.R.color.color_edit_button_can_edit;
    public final static int color_edit_button_can_not_edit = djapp.app.xqm.R.color.color_edit_button_can_not_edit;
  }

  /** Drawable resource ids. */
  public static final class DrawableRes
  {
    public final static int drawable_28_e_01 = djapp.app.xqm.R.drawable.drawable_28_e_01;
    public final static int drawable_28_f_01 = djapp.app.xqm.R.drawable.drawable_28_f_01;
    public final static int icon_star_hollow_active = djapp.app.xqm.R.drawable.icon_star_hollow_active;
    public final static int icon_star_hollow_non_active = djapp.app.xqm.R.drawable.icon_star_hollow_non_active;
    public final static int icon_star_solid_active = djapp.app.xqm.R.drawable.icon_star_solid_active;
    public final static int icon_star_solid_non_active = djapp.app.xqm.R.drawable.icon_star_solid_non_active;
  }

  /** View ids. */
  public static final class IdRes
  {
    public final static int id_symbol_ta_setting_checkbox = djapp.app.xqm.R.id.id_symbol_ta_setting_checkbox;
    public final static int id_symbol_ta_setting_checkbox_holder = djapp.app.xqm.R.id.id_symbol_ta_setting_checkbox_holder;
    public final static int id_symbol_ta_setting_group_hint = djapp.app.xqm.R.id.id_symbol_ta_setting_group_hint;
    public final static int id_symbol_ta_setting_icon_group = djapp.app.xqm.R.id.id_symbol_ta_setting_icon_group;
    public final static int id_symbol_ta_setting_item_group_text = djapp.app.xqm.R.id.id_symbol_ta_setting_item_group_text;
    public final static int id_symbol_ta_setting_item_text = djapp.app.xqm.R.id.id_symbol_ta_setting_item_text;
    public final static int id_symbol_ta_setting_subpage_icon = djapp.app.xqm.R.id.id_symbol_ta_setting_subpage_icon;
    public final static int id_symbol_ta_setting_subpage_icon_holder = djapp.app.xqm.R.id.id_symbol_ta_setting_subpage_icon_holder;
    public final static int id_ta_setting_edit_favindicator = djapp.app.xqm.R.id.id_ta_setting_edit_favindicator;
  }

  /** String resource ids. */
  public static final class IndicatorStringRes
  {
    public final static int longpress_indicator_button_add_fav_indicator = djapp.app.xqm.R.string.longpress_indicator_button_add_fav_indicator;
    public final static int longpress_indicator_button_remove_fav_indicator = djapp.app.xqm.R.string.longpress_indicator_button_remove_fav_indicator;
    public final static int string_ta_setting_group_hint_common_usage = djapp.app.xqm.R.string.string_ta_setting_group_hint_common_usage;
  }

  /** Layout resource ids. */
  public static final class LayoutRes
  {
    public final static int layout_symbol_ta_param_row_view = djapp.app.xqm.R.layout.layout_symbol_ta_param_row_view;
    public final static int layout_symbol_ta_param_row_view_group = djapp.app.xqm.R.layout.layout_symbol_ta_param_row_view_group;
  }
}
