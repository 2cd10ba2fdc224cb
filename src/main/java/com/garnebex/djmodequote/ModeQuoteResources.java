package com.garnebex.djmodequote;

/**
 * Holds only int aliases of generated resource ids (view ids). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class ModeQuoteResources
{
  /** View ids. */
  public static final class IdRes
  {
    public final static int id_quote_info_row_header_container = R.id.id_quote_info_row_header_container;
    public final static int id_quote_tag_anchor_view = R.id.id_quote_tag_anchor_view;
    public final static int id_quote_tag_fid = R.id.id_quote_tag_fid;
    public final static int id_quote_tag_hit_cell = R.id.id_quote_tag_hit_cell;
    public final static int id_quote_tag_is_put_side = R.id.id_quote_tag_is_put_side;
    public final static int id_quote_view = R.id.id_quote_view;
    public final static int id_t_quote_call_horizontalScrollView = R.id.id_t_quote_call_horizontalScrollView;
    public final static int id_t_quote_call_row = R.id.id_t_quote_call_row;
    public final static int id_t_quote_price = R.id.id_t_quote_price;
    public final static int id_t_quote_put_horizontalScrollView = R.id.id_t_quote_put_horizontalScrollView;
    public final static int id_t_quote_put_row = R.id.id_t_quote_put_row;
  }
}
