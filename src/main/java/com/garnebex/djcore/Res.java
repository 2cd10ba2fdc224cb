package com.garnebex.djcore;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class Res
{
  /** String resource ids. */
  public static final class StringIds
  {
    public final static int string_UNI_Billion_En = R.string.string_UNI_Billion_En;
    public final static int string_UNI_HundredMillion = R.string.string_UNI_HundredMillion;
    public final static int string_UNI_Million_En = R.string.string_UNI_Million_En;
    public final static int string_UNI_TenThousand = R.string.string_UNI_TenThousand;
    public final static int string_UNI_Thousand_En = R.string.string_UNI_Thousand_En;
    public final static int string_day = R.string.string_day;
    public final static int string_hour = R.string.string_hour;
    public final static int string_minutes = R.string.string_minutes;
    public final static int string_second = R.string.string_second;
  }
}
