package com.garnebex.djmodesymbolhtml;

/**
 * Holds only int aliases of generated resource ids (colours). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class ModuleResources
{
  /** Color resource ids. */
  public static final class SymbolColors
  {
    public final static int color_SYM_SAWebViewBG = R.color.color_SYM_SAWebViewBG;
  }
}
