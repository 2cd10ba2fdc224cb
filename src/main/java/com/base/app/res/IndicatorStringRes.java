package com.base.app.res;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class IndicatorStringRes
{
  public final static int app_name = R.string.app_name;
  public final static int exceed_max_fav_indicator_count = R.string.exceed_max_fav_indicator_count;
  public final static int messageBoxConfirm = R.string.messageBoxConfirm;
}
