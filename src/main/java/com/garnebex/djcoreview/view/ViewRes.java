package com.garnebex.djcoreview.view;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class ViewRes
{
  /** String resource ids. */
  public static final class StringResources
  {
    public final static int app_name = R.string.app_name;
    public final static int messageBoxConfirm = R.string.messageBoxConfirm;
  }
}
