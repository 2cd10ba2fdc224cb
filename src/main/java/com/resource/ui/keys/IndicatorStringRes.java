/*
 * Lets callers reach nineteen string resource ids through this class rather than through the
 * generated R class. Several other tables here, such as ChartResources, ResourceIds and
 * TAResources, nest a class with this same simple name, so a file can import only one of them and
 * must qualify the rest.
 */
package com.resource.ui.keys;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (strings). Each field is named after the
 * resource it points at, so callers keep their names while the resources live in one table.
 */
public final class IndicatorStringRes
{
  /**
   * Names stay in ASCII order, capitals before lower case, so BIAS precedes BR and BR precedes
   * BranchesOfTrading; adding a field in that order keeps duplicates easy to spot.
   */
  public final static int string_TAT_BIAS_Lookup = R.string.string_TAT_BIAS_Lookup;
  public final static int string_TAT_BR_Lookup = R.string.string_TAT_BR_Lookup;
  public final static int string_TAT_BranchesOfTrading = R.string.string_TAT_BranchesOfTrading;
  public final static int string_TAT_CCI_Lookup = R.string.string_TAT_CCI_Lookup;
  public final static int string_TAT_DMI_Lookup_ADX = R.string.string_TAT_DMI_Lookup_ADX;
  public final static int string_TAT_DMI_Lookup_DIMinus = R.string.string_TAT_DMI_Lookup_DIMinus;
  public final static int string_TAT_DMI_Lookup_DIPlus = R.string.string_TAT_DMI_Lookup_DIPlus;
  public final static int string_TAT_DistriIndex_MA = R.string.string_TAT_DistriIndex_MA;
  public final static int string_TAT_DistriIndex_OBT = R.string.string_TAT_DistriIndex_OBT;
  public final static int string_TAT_EMV = R.string.string_TAT_EMV;
  public final static int string_TAT_EMVA = R.string.string_TAT_EMVA;
  public final static int string_TAT_FastKD_Lookup_FD = R.string.string_TAT_FastKD_Lookup_FD;
  public final static int string_TAT_FastKD_Lookup_FK = R.string.string_TAT_FastKD_Lookup_FK;
  public final static int string_TAT_Foreign_Allexceed = R.string.string_TAT_Foreign_Allexceed;
  public final static int string_TAT_Foreign_Exceed = R.string.string_TAT_Foreign_Exceed;
  public final static int string_TAT_Foreign_Own = R.string.string_TAT_Foreign_Own;
  /**
   * Each value equals the int of its R field, so both resolve to the same text.
   */
  public final static int string_TAT_KD_Lookup_D = R.string.string_TAT_KD_Lookup_D;
  public final static int string_TAT_KD_Lookup_K = R.string.string_TAT_KD_Lookup_K;
  public final static int string_TAT_KD_Lookup_RSV = R.string.string_TAT_KD_Lookup_RSV;
}
