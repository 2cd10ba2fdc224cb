package com.tamodule.res;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class TAResources
{
  /** String resource ids. */
  public static final class IndicatorStringRes
  {
    public final static int string_GEN_Default = R.string.string_GEN_Default;
    public final static int string_TAT_Change = R.string.string_TAT_Change;
    public final static int string_TAT_ERC = R.string.string_TAT_ERC;
    public final static int string_TAT_MonthlyIncome = R.string.string_TAT_MonthlyIncome;
    public final static int string_TAT_MonthlyIncomeRatio_M = R.string.string_TAT_MonthlyIncomeRatio_M;
    public final static int string_TAT_MonthlyIncomeRatio_Y = R.string.string_TAT_MonthlyIncomeRatio_Y;
    public final static int string_TAT_NVI_Lookup = R.string.string_TAT_NVI_Lookup;
    public final static int string_TAT_OBBSAmount_GrandTotal = R.string.string_TAT_OBBSAmount_GrandTotal;
    public final static int string_TAT_OBBSAmount_NetBuySell = R.string.string_TAT_OBBSAmount_NetBuySell;
    public final static int string_TAT_OBV_Lookup = R.string.string_TAT_OBV_Lookup;
    public final static int string_TAT_PSY_Lookup = R.string.string_TAT_PSY_Lookup;
    public final static int string_TAT_PVI_Lookup = R.string.string_TAT_PVI_Lookup;
    public final static int string_TAT_PercentB = R.string.string_TAT_PercentB;
    public final static int string_TAT_PercentBMA = R.string.string_TAT_PercentBMA;
    public final static int string_TAT_RC = R.string.string_TAT_RC;
    public final static int string_TAT_RSI_Lookup = R.string.string_TAT_RSI_Lookup;
  }
}
