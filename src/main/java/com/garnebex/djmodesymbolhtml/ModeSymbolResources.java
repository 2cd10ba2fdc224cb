package com.garnebex.djmodesymbolhtml;

/**
 * Holds only int aliases of generated resource ids (colours, dimensions). Each field is named
 * after the resource it points at, so callers keep their names while the resources live in one
 * table.
 */
public final class ModeSymbolResources
{
  /** Dimension resource ids. */
  public static final class DimenRes
  {
    public final static int sa_popup_menu_title_sep_width = R.dimen.sa_popup_menu_title_sep_width;
  }

  /** Color resource ids. */
  public static final class SymbolColors
  {
    public final static int color_SYM_SAWebViewBG = R.color.color_SYM_SAWebViewBG;
  }
}
