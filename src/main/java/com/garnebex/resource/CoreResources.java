package com.garnebex.resource;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (colours). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class CoreResources
{
  /** Color resource ids. */
  public static final class ColorRes
  {
    public final static int color_Warrant_Search_text_default = R.color.color_Warrant_Search_text_default;
    public final static int color_Warrant_Search_text_select = R.color.color_Warrant_Search_text_select;
  }
}
