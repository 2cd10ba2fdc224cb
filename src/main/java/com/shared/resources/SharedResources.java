package com.shared.resources;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (drawables, strings). Each field is named after
 * the resource it points at, so callers keep their names while the resources live in one table.
 */
public final class SharedResources
{
  /** Drawable resource ids. */
  public static final class DrawableRes
  {
    public final static int drawable_28_e_01 = R.drawable.drawable_28_e_01;
    public final static int drawable_28_f_01 = R.drawable.drawable_28_f_01;
    public final static int icon_star_hollow_active = R.drawable.icon_star_hollow_active;
    public final static int icon_star_hollow_non_active = R.drawable.icon_star_hollow_non_active;
    public final static int icon_star_solid_active = R.drawable.icon_star_solid_active;
    public final static int icon_star_solid_non_active = R.drawable.icon_star_solid_non_active;
  }

  /** String resource ids. */
  public static final class IndicatorStringRes
  {
    public final static int longpress_indicator_button_add_fav_indicator = R.string.longpress_indicator_button_add_fav_indicator;
    public final static int longpress_indicator_button_remove_fav_indicator = R.string.longpress_indicator_button_remove_fav_indicator;
  }
}
