package com.garnebex.djcoretrade;

/**
 * Holds only int aliases of generated resource ids (colours). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class TradeRes
{
  /** Color resource ids. */
  public static final class ColorRes
  {
    public final static int color_TRA_HoldingBuy = R.color.color_TRA_HoldingBuy;
    public final static int color_TRA_HoldingSell = R.color.color_TRA_HoldingSell;
    public final static int color_TRA_TradeListFirstColumn = R.color.color_TRA_TradeListFirstColumn;
  }
}
