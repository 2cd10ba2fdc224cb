package com.garnebex.djmodestockstrategy;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class StrategyResources
{
  /** String resource ids. */
  public static final class StringRes
  {
    public final static int internal_error = R.string.internal_error;
    public final static int string_GEN_Net_Error = R.string.string_GEN_Net_Error;
    public final static int string_strategy_default_package_name_prefix = R.string.string_strategy_default_package_name_prefix;
  }
}
