/*
 * Offers eight colour ids and eighteen string ids from R in two nested classes. com.ui.res holds a
 * second class named ResourceIds, so a file that needs both must import one and write the other's
 * package in full. Ids here equal those of any same-named field elsewhere because each is read
 * from the same R field.
 */
package com.resources.ids;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (colours, strings). Each field is named after
 * the resource it points at, so callers keep their names while the resources live in one table.
 */
public final class ResourceIds
{
  /** Color resource ids. */
  public static final class IndicatorColorRes
  {
    /**
     * color_TAC_BranchesOfTradingIndicator also lives in com.resource.ui.keys.ColorRes and
     * com.ui.res.ResourceIds.ColorRes; all three read the same R.color field, so they hold one id.
     */
    public final static int color_TAC_BranchesOfTradingIndicator = R.color.color_TAC_BranchesOfTradingIndicator;
    public final static int color_TAC_Default = R.color.color_TAC_Default;
    public final static int color_TAC_Indicator1 = R.color.color_TAC_Indicator1;
    public final static int color_TAC_Indicator2 = R.color.color_TAC_Indicator2;
    public final static int color_TAC_Indicator3 = R.color.color_TAC_Indicator3;
    public final static int color_TAC_Indicator4 = R.color.color_TAC_Indicator4;
    public final static int color_TAC_Indicator5 = R.color.color_TAC_Indicator5;
    /**
     * Indicator1 through Indicator6 follow ASCII order, which matches their numbers only while no
     * number passes 9; an Indicator10 would sort between Indicator1 and Indicator2.
     */
    public final static int color_TAC_Indicator6 = R.color.color_TAC_Indicator6;
  }

  /** String resource ids. */
  public static final class IndicatorStringRes
  {
    /**
     * string_GEN_Default is repeated in TAResources and com.ui.res.ResourceIds from the same R
     * field, so those copies equal this one.
     */
    public final static int string_GEN_Default = R.string.string_GEN_Default;
    public final static int string_GEN_StockUnit = R.string.string_GEN_StockUnit;
    public final static int string_TAT_AR_Lookup = R.string.string_TAT_AR_Lookup;
    public final static int string_TAT_Diff = R.string.string_TAT_Diff;
    public final static int string_TAT_ShareHolding_Major = R.string.string_TAT_ShareHolding_Major;
    public final static int string_TAT_ShareHolding_Retail = R.string.string_TAT_ShareHolding_Retail;
    public final static int string_TAT_StockDayTrade_DayTrade = R.string.string_TAT_StockDayTrade_DayTrade;
    public final static int string_TAT_StockDayTrade_Rate = R.string.string_TAT_StockDayTrade_Rate;
    public final static int string_TAT_Top3CorporationOIBuy = R.string.string_TAT_Top3CorporationOIBuy;
    public final static int string_TAT_Top3CorporationOINet = R.string.string_TAT_Top3CorporationOINet;
    public final static int string_TAT_Top3CorporationOISell = R.string.string_TAT_Top3CorporationOISell;
    public final static int string_TAT_Top3CorporationSizeBuy = R.string.string_TAT_Top3CorporationSizeBuy;
    public final static int string_TAT_Top3CorporationSizeNet = R.string.string_TAT_Top3CorporationSizeNet;
    public final static int string_TAT_Top3CorporationSizeSell = R.string.string_TAT_Top3CorporationSizeSell;
    public final static int string_TAT_VAOsc_Lookup = R.string.string_TAT_VAOsc_Lookup;
    /**
     * VR precedes Volume_Lookup_MA since capital 'R' sorts before lower-case 'o'.
     */
    public final static int string_TAT_VR_Lookup = R.string.string_TAT_VR_Lookup;
    public final static int string_TAT_Volume_Lookup_MA = R.string.string_TAT_Volume_Lookup_MA;
    public final static int string_TAT_William_Lookup = R.string.string_TAT_William_Lookup;
  }
}
