package com.base.app.res;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (arrays). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class IndicatorArrayRes
{
  public final static int indicator_mapping_table = R.array.indicator_mapping_table;
}
