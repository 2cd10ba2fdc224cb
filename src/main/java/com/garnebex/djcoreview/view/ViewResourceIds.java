package com.garnebex.djcoreview.view;

/**
 * Holds only int aliases of generated resource ids (dimensions, view ids, layouts). Each field is
 * named after the resource it points at, so callers keep their names while the resources live in
 * one table.
 */
public final class ViewResourceIds
{
  /** Dimension resource ids. */
  public static final class DimenIds
  {
    public final static int dimen_size_4dp = R.dimen.dimen_size_4dp;
  }

  /** View ids. */
  public static final class IdRes
  {
    public final static int id_delay_quote_hint_text = R.id.id_delay_quote_hint_text;
    public final static int id_lookup_window_key = R.id.id_lookup_window_key;
    public final static int id_lookup_window_value = R.id.id_lookup_window_value;
  }

  /** Layout resource ids. */
  public static final class LayoutIds
  {
    public final static int layout_delay_quote_hint_window = R.layout.layout_delay_quote_hint_window;
    public final static int layout_lookup_window_item = R.layout.layout_lookup_window_item;
  }
}
