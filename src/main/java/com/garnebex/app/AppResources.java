package com.garnebex.app;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class AppResources
{
  /** String resource ids. */
  public static final class StringRes
  {
    public final static int symbol_ta_parameter_masd_difs_large_difl_error = R.string.symbol_ta_parameter_masd_difs_large_difl_error;
    public final static int symbol_ta_parameter_masd_difs_large_difl_error_message = R.string.symbol_ta_parameter_masd_difs_large_difl_error_message;
    public final static int symbol_ta_parameter_sar_start_highest_error = R.string.symbol_ta_parameter_sar_start_highest_error;
    public final static int symbol_ta_parameter_sar_start_highest_error_message = R.string.symbol_ta_parameter_sar_start_highest_error_message;
  }
}
