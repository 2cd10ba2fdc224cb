package com.resource.ui.keys;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (colours). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class ColorRes
{
  public final static int color_TAC_BranchesOfTradingIndicator = R.color.color_TAC_BranchesOfTradingIndicator;
  public final static int color_TAC_SubIndicator1 = R.color.color_TAC_SubIndicator1;
  public final static int color_TAC_SubIndicator2 = R.color.color_TAC_SubIndicator2;
  public final static int color_TAC_SubIndicator3 = R.color.color_TAC_SubIndicator3;
}
