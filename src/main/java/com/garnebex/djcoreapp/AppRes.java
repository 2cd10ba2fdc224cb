package com.garnebex.djcoreapp;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class AppRes
{
  /** String resource ids. */
  public static final class StringRes
  {
    public final static int err_msg_trade_order_info = R.string.err_msg_trade_order_info;
    public final static int string_order_error_msg_cancel = R.string.string_order_error_msg_cancel;
    public final static int string_order_error_msg_ok = R.string.string_order_error_msg_ok;
  }
}
