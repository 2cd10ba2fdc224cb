package com.library.res;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class ResourceTable
{
  /** String resource ids. */
  public static final class IndicatorStringRes
  {
    public final static int string_TAT_ChoiceIndicator = R.string.string_TAT_ChoiceIndicator;
  }
}
