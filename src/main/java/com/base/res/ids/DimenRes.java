package com.base.res.ids;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (dimensions). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class DimenRes
{
  public final static int dimen_ta_mode_lookup_height = R.dimen.dimen_ta_mode_lookup_height;
  public final static int dimen_ta_mode_title_indicator_button_margin_h = R.dimen.dimen_ta_mode_title_indicator_button_margin_h;
  public final static int dimen_ta_mode_title_indicator_height_main_chart = R.dimen.dimen_ta_mode_title_indicator_height_main_chart;
}
