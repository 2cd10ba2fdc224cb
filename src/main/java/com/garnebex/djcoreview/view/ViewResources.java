package com.garnebex.djcoreview.view;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class ViewResources
{
  /** String resource ids. */
  public static final class StringResources
  {
    public final static int estWidthText_Text_1 = R.string.estWidthText_Text_1;
    public final static int string_exch_desc_fs = R.string.string_exch_desc_fs;
    public final static int string_exch_desc_fx = R.string.string_exch_desc_fx;
    public final static int string_exch_desc_hk = R.string.string_exch_desc_hk;
    public final static int string_exch_desc_jp = R.string.string_exch_desc_jp;
    public final static int string_exch_desc_ks = R.string.string_exch_desc_ks;
    public final static int string_exch_desc_sh = R.string.string_exch_desc_sh;
    public final static int string_exch_desc_sz = R.string.string_exch_desc_sz;
    public final static int string_exch_desc_te = R.string.string_exch_desc_te;
    public final static int string_exch_desc_tw = R.string.string_exch_desc_tw;
    public final static int string_exch_desc_tw_otc = R.string.string_exch_desc_tw_otc;
    public final static int string_exch_desc_us = R.string.string_exch_desc_us;
  }
}
