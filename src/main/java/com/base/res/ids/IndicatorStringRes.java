package com.base.res.ids;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class IndicatorStringRes
{
  public final static int string_GEN_ChangePercent = R.string.string_GEN_ChangePercent;
  public final static int string_GEN_Close = R.string.string_GEN_Close;
  public final static int string_GEN_High = R.string.string_GEN_High;
  public final static int string_GEN_Low = R.string.string_GEN_Low;
  public final static int string_GEN_Open = R.string.string_GEN_Open;
  public final static int string_GEN_Rise = R.string.string_GEN_Rise;
  public final static int string_TAT_InVaild = R.string.string_TAT_InVaild;
  public final static int string_TRA_Qty = R.string.string_TRA_Qty;
  public final static int string_UIT_Day = R.string.string_UIT_Day;
}
