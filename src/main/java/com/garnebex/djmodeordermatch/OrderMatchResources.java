package com.garnebex.djmodeordermatch;

/**
 * Holds only int aliases of generated resource ids (view ids). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class OrderMatchResources
{
  /** View ids. */
  public static final class IdRes
  {
    public final static int id_quote_info_row_header_container = R.id.id_quote_info_row_header_container;
    public final static int id_quote_info_row_hsv = R.id.id_quote_info_row_hsv;
    public final static int id_quote_info_row_info_container = R.id.id_quote_info_row_info_container;
    public final static int id_quote_info_row_root = R.id.id_quote_info_row_root;
    public final static int id_quote_tag_anchor_view = R.id.id_quote_tag_anchor_view;
    public final static int id_quote_tag_data_index = R.id.id_quote_tag_data_index;
    public final static int id_quote_tag_fid = R.id.id_quote_tag_fid;
    public final static int id_quote_tag_hit_cell = R.id.id_quote_tag_hit_cell;
  }
}
