package com.tamodule.res;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (dimensions). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class TaResourceIds
{
  /** Dimension resource ids. */
  public static final class dimen
  {
    public final static int dimen_ta_mode_title_indicator_button_margin_h = R.dimen.dimen_ta_mode_title_indicator_button_margin_h;
  }
}
