package com.app.resource;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (colours, drawables, view ids, layouts,
 * strings). Each field is named after the resource it points at, so callers keep their names while
 * the resources live in one table.
 */
public final class DataAgentManager
{
  /** Color resource ids. */
  public static final class ColorRes
  {
    public final static int color_TAParams_Default = R.color.color_TAParams_Default;
    public final static int color_xqm_non_support_favorite_indicator = R.color.color_xqm_non_support_favorite_indicator;
  }

  /** Drawable resource ids. */
  public static final class DrawableRes
  {
    public final static int icon_pc = R.drawable.icon_pc;
    public final static int icon_script = R.drawable.icon_script;
  }

  /** String resource ids. */
  public static final class IDS
  {
    public final static int fav_indicator_xs_indicator_prefix = R.string.fav_indicator_xs_indicator_prefix;
  }

  /** View ids. */
  public static final class IdRes
  {
    public final static int id_edit_favindicator_listitem_drag_image = R.id.id_edit_favindicator_listitem_drag_image;
    public final static int id_edit_favindicator_listitem_indicator_name = R.id.id_edit_favindicator_listitem_indicator_name;
    public final static int id_edit_favindicator_listitem_indicator_platform = R.id.id_edit_favindicator_listitem_indicator_platform;
    public final static int id_edit_favindicator_listitem_remove_image = R.id.id_edit_favindicator_listitem_remove_image;
  }

  /** Layout resource ids. */
  public static final class LayoutRes
  {
    public final static int layout_edit_favindicator_list_item = R.layout.layout_edit_favindicator_list_item;
  }
}
