package com.chart.resource;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (colours, strings). Each field is named after
 * the resource it points at, so callers keep their names while the resources live in one table.
 */
public final class ResourceIds
{
  /** Color resource ids. */
  public static final class ColorRes
  {
    public final static int color_TAC_SubIndicator1 = R.color.color_TAC_SubIndicator1;
    public final static int color_TAC_SubIndicator2 = R.color.color_TAC_SubIndicator2;
    public final static int color_TAC_SubIndicator3 = R.color.color_TAC_SubIndicator3;
    public final static int color_TAC_SubIndicator4 = R.color.color_TAC_SubIndicator4;
  }

  /** String resource ids. */
  public static final class IndicatorStringRes
  {
    public final static int string_TAT_BBandWidth = R.string.string_TAT_BBandWidth;
    public final static int string_TAT_BBandWidth_EMA = R.string.string_TAT_BBandWidth_EMA;
  }
}
