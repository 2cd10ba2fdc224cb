package com.ui.res;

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
    public final static int color_TAC_BranchesOfTradingIndicator = R.color.color_TAC_BranchesOfTradingIndicator;
  }

  /** String resource ids. */
  public static final class IndicatorStringRes
  {
    public final static int string_GEN_Default = R.string.string_GEN_Default;
    public final static int string_TAT_ADI_Lookup = R.string.string_TAT_ADI_Lookup;
    public final static int string_TAT_KDJ_Lookup_D = R.string.string_TAT_KDJ_Lookup_D;
    public final static int string_TAT_KDJ_Lookup_J = R.string.string_TAT_KDJ_Lookup_J;
    public final static int string_TAT_KDJ_Lookup_K = R.string.string_TAT_KDJ_Lookup_K;
    public final static int string_TAT_KDJ_Lookup_RSV = R.string.string_TAT_KDJ_Lookup_RSV;
    public final static int string_TAT_LargeTrans_GrandTotal = R.string.string_TAT_LargeTrans_GrandTotal;
    public final static int string_TAT_LargeTrans_NetBuySell = R.string.string_TAT_LargeTrans_NetBuySell;
    public final static int string_TAT_MACD_Lookup_DIF = R.string.string_TAT_MACD_Lookup_DIF;
    public final static int string_TAT_MACD_Lookup_MACD = R.string.string_TAT_MACD_Lookup_MACD;
    public final static int string_TAT_MACD_Lookup_OSC = R.string.string_TAT_MACD_Lookup_OSC;
    public final static int string_TAT_MTM = R.string.string_TAT_MTM;
    public final static int string_TAT_MTM_SMA = R.string.string_TAT_MTM_SMA;
    public final static int string_TAT_MarginDayTradeRatio = R.string.string_TAT_MarginDayTradeRatio;
    public final static int string_TAT_MarginLongRatio = R.string.string_TAT_MarginLongRatio;
    public final static int string_TAT_MarginShortRatio = R.string.string_TAT_MarginShortRatio;
  }
}
