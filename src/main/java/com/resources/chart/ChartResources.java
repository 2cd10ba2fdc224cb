/*
 * Splits its ids into a colour table and a string table, each a nested class reached as, for
 * example, ChartResources.IndicatorColorRes.color_TAC_SAR. An id from IndicatorColorRes names a
 * colour and one from IndicatorStringRes names a string, so each must go to the matching kind of
 * resource lookup.
 */
package com.resources.chart;

import djapp.app.xqm.R;

/**
 * Holds only int aliases of generated resource ids (colours, strings). Each field is named after
 * the resource it points at, so callers keep their names while the resources live in one table.
 */
public final class ChartResources
{
  /** Color resource ids. */
  public static final class IndicatorColorRes
  {
    /**
     * Colour fields run in ASCII order of their names, from the Alligator group through BBand,
     * CDP, Default, Indicator1 and MATrack to SAR; new fields should keep that order.
     */
    public final static int color_TAC_Alligator_Jaw = R.color.color_TAC_Alligator_Jaw;
    public final static int color_TAC_Alligator_Lip = R.color.color_TAC_Alligator_Lip;
    public final static int color_TAC_Alligator_Teeth = R.color.color_TAC_Alligator_Teeth;
    public final static int color_TAC_BBand_Indicator1 = R.color.color_TAC_BBand_Indicator1;
    public final static int color_TAC_BBand_Indicator2 = R.color.color_TAC_BBand_Indicator2;
    public final static int color_TAC_BBand_Indicator3 = R.color.color_TAC_BBand_Indicator3;
    public final static int color_TAC_CDP_AH = R.color.color_TAC_CDP_AH;
    public final static int color_TAC_CDP_AL = R.color.color_TAC_CDP_AL;
    public final static int color_TAC_CDP_CDP = R.color.color_TAC_CDP_CDP;
    public final static int color_TAC_CDP_NH = R.color.color_TAC_CDP_NH;
    public final static int color_TAC_CDP_NL = R.color.color_TAC_CDP_NL;
    /**
     * color_TAC_Default and color_TAC_Indicator1 also appear in ResourceIds.IndicatorColorRes,
     * read from the same R fields, so both classes yield identical ints and either can be used.
     */
    public final static int color_TAC_Default = R.color.color_TAC_Default;
    public final static int color_TAC_Indicator1 = R.color.color_TAC_Indicator1;
    public final static int color_TAC_MATrack_MA = R.color.color_TAC_MATrack_MA;
    public final static int color_TAC_MATrack_UB1 = R.color.color_TAC_MATrack_UB1;
    public final static int color_TAC_MATrack_UB2 = R.color.color_TAC_MATrack_UB2;
    public final static int color_TAC_MATrack_UB3 = R.color.color_TAC_MATrack_UB3;
    public final static int color_TAC_SAR = R.color.color_TAC_SAR;
  }

  /** String resource ids. */
  public static final class IndicatorStringRes
  {
    /**
     * This nested class shares its simple name with other IndicatorStringRes classes, so code that
     * imports two of them must qualify at least one, as ChartResources.IndicatorStringRes.
     */
    public final static int string_TAT_AligatorJaw = R.string.string_TAT_AligatorJaw;
    public final static int string_TAT_AligatorLip = R.string.string_TAT_AligatorLip;
    public final static int string_TAT_AligatorTooth = R.string.string_TAT_AligatorTooth;
    public final static int string_TAT_BBand_LookupDB = R.string.string_TAT_BBand_LookupDB;
    public final static int string_TAT_BBand_LookupMA = R.string.string_TAT_BBand_LookupMA;
    public final static int string_TAT_BBand_LookupUB = R.string.string_TAT_BBand_LookupUB;
    public final static int string_TAT_CDP_AH = R.string.string_TAT_CDP_AH;
    public final static int string_TAT_CDP_AL = R.string.string_TAT_CDP_AL;
    public final static int string_TAT_CDP_CDP = R.string.string_TAT_CDP_CDP;
    public final static int string_TAT_CDP_NH = R.string.string_TAT_CDP_NH;
    public final static int string_TAT_CDP_NL = R.string.string_TAT_CDP_NL;
    /**
     * The MAChannel fields sort before string_TAT_MA_Lookup because 'C' comes before '_' in ASCII;
     * keep that in mind when inserting.
     */
    public final static int string_TAT_MAChannel_LookupDB = R.string.string_TAT_MAChannel_LookupDB;
    public final static int string_TAT_MAChannel_LookupMA = R.string.string_TAT_MAChannel_LookupMA;
    public final static int string_TAT_MAChannel_LookupUB = R.string.string_TAT_MAChannel_LookupUB;
    public final static int string_TAT_MA_Lookup = R.string.string_TAT_MA_Lookup;
    public final static int string_TAT_SAR_Lookup = R.string.string_TAT_SAR_Lookup;
  }
}
