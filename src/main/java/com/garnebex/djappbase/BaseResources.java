package com.garnebex.djappbase;

/**
 * Holds only int aliases of generated resource ids (dimensions). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class BaseResources
{
  /** Dimension resource ids. */
  public static final class AppDimen
  {
    public final static int dimen_shadow_dx = R.dimen.dimen_shadow_dx;
    public final static int dimen_shadow_dy = R.dimen.dimen_shadow_dy;
    public final static int dimen_shadow_radius = R.dimen.dimen_shadow_radius;
  }
}
