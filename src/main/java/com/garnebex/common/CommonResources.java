package com.garnebex.common;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (colours, strings). Each field is named after
 * the resource it points at, so callers keep their names while the resources live in one table.
 */
public final class CommonResources
{
  /** Color resource ids. */
  public static final class ColorRes
  {
    public final static int color_Warrant_Search_text_default = R.color.color_Warrant_Search_text_default;
    public final static int color_Warrant_Search_text_select = R.color.color_Warrant_Search_text_select;
  }

  /** String resource ids. */
  public static final class StringRes
  {
    public final static int string_TAT_ValueOutOfRange = R.string.string_TAT_ValueOutOfRange;
    public final static int string_TAT_ValueOutOfRangeDescription = R.string.string_TAT_ValueOutOfRangeDescription;
  }
}
