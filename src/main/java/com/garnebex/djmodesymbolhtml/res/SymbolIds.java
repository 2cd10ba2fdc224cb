package com.garnebex.djmodesymbolhtml.res;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (view ids). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class SymbolIds
{
  public final static int id_sa_view_no_mode_view = R.id.id_sa_view_no_mode_view;
  public final static int id_sa_webview = R.id.id_sa_webview;
}
