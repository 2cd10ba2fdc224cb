package com.garnebex.djmodetrade;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class ModeTradeResources
{
  /** String resource ids. */
  public static final class Strings
  {
    public final static int string_trade_buy = R.string.string_trade_buy;
    public final static int string_trade_sell = R.string.string_trade_sell;
  }
}
