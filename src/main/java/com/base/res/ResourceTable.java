package com.base.res;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (dimensions). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class ResourceTable
{
  /** Dimension resource ids. */
  public static final class Dimens
  {
    public final static int dimen_progress_bar_normal = R.dimen.dimen_progress_bar_normal;
  }
}
