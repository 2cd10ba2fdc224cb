package com.garnebex.djmodetrade;

/**
 * Holds only int aliases of generated resource ids (colours, strings). Each field is named after
 * the resource it points at, so callers keep their names while the resources live in one table.
 */
public final class TradeModeResources
{
  /** Color resource ids. */
  public static final class ColorIds
  {
    public final static int color_SYM_TitleTextFG = R.color.color_SYM_TitleTextFG;
  }

  /** String resource ids. */
  public static final class StringIds
  {
    public final static int string_hint_select_stk = R.string.string_hint_select_stk;
  }
}
