package com.garnebex.djcore;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class CoreResources
{
  /** String resource ids. */
  public static final class StringIds
  {
    public final static int string_sc_sensor_name = R.string.string_sc_sensor_name;
  }
}
