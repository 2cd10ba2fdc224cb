package com.garnebex.djmodesymbolhtml.res;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (layouts). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class SymbolLayouts
{
  public final static int layout_symbol_sa_view = R.layout.layout_symbol_sa_view;
}
