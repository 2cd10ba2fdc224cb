/*
 * Gathers resource ids into nested tables of int constants, each one a static final copy of a
 * field of a generated class R, with no methods and no shared mutable state. A caller reads a
 * value such as AppResources.StringRes.string_TAT_NoData directly. Unlike the AppResources tables
 * in com.garnebex.resource and com.garnebex.resources, this file imports no R. By Java's name
 * rules, R here resolves to a class named R in com.garnebex.res itself, so its ints need not match
 * those tables' values for the same names.
 */
package com.garnebex.res;

/**
 * Holds only int aliases of generated resource ids (colours, dimensions, drawables, view ids,
 * layouts, strings). Each field is named after the resource it points at, so callers keep their
 * names while the resources live in one table.
 */
public final class AppResources
{
  /** Color resource ids. */
  public static final class ColorRes
  {
    /**
     * Every alias is a plain int with no annotation, so the compiler accepts a colour alias where
     * a string or layout id is expected. The table name is the only guard, so keep each alias in
     * the table that matches its R group, here R.color.
     */
    public final static int color_TAC_BranchesOfTradingIndicator = R.color.color_TAC_BranchesOfTradingIndicator;
    public final static int color_TAC_Indicator1 = R.color.color_TAC_Indicator1;
    public final static int color_TAC_Indicator2 = R.color.color_TAC_Indicator2;
    public final static int color_TAC_Indicator3 = R.color.color_TAC_Indicator3;
    public final static int color_TAC_Indicator4 = R.color.color_TAC_Indicator4;
    public final static int color_TAC_Indicator5 = R.color.color_TAC_Indicator5;
    public final static int color_TAC_Indicator6 = R.color.color_TAC_Indicator6;
    public final static int color_TAC_SubIndicator1 = R.color.color_TAC_SubIndicator1;
    public final static int color_TAC_SubIndicator2 = R.color.color_TAC_SubIndicator2;
    public final static int color_TAC_SubIndicator3 = R.color.color_TAC_SubIndicator3;
    public final static int color_TAC_SubIndicator4 = R.color.color_TAC_SubIndicator4;
    /**
     * Fields are kept in ASCII order, which puts upper case before lower case:
     * color_TAC_SubIndicator4 precedes color_TAC_color_ta_use_other_index because 'S' sorts before
     * 'c'.
     */
    public final static int color_TAC_color_ta_use_other_index = R.color.color_TAC_color_ta_use_other_index;
  }

  /** Drawable resource ids. */
  public static final class IconRes
  {
    /**
     * Both drawable aliases also appear in com.garnebex.resources.AppResources.IconRes, which
     * reads djapp.app.xqm.R instead of this package's R, so switching imports also switches the R
     * class behind the value.
     */
    public final static int icon_28_e_01 = R.drawable.icon_28_e_01;
    public final static int icon_28_e_01_select_active = R.drawable.icon_28_e_01_select_active;
  }

  /** String resource ids. */
  public static final class StringRes
  {
    /**
     * StringRes holds 51 aliases from R.string in the same case-sensitive order, so
     * string_TAT_DMI_Lookup_ADX sorts before string_TAT_DistriIndex_MA because 'M' precedes 'i'.
     */
    public final static int longpress_indicator_button_add_fav_indicator = R.string.longpress_indicator_button_add_fav_indicator;
    public final static int longpress_indicator_button_remove_fav_indicator = R.string.longpress_indicator_button_remove_fav_indicator;
    /**
     * The right-hand name must match the generated R.string field exactly or this class fails to
     * compile. The left-hand name is what callers use, so renaming it means updating each of them.
     */
    public final static int string_GEN_Default = R.string.string_GEN_Default;
    public final static int string_TAT_BBandWidth = R.string.string_TAT_BBandWidth;
    public final static int string_TAT_BBandWidth_EMA = R.string.string_TAT_BBandWidth_EMA;
    public final static int string_TAT_BIAS_Lookup = R.string.string_TAT_BIAS_Lookup;
    public final static int string_TAT_BR_Lookup = R.string.string_TAT_BR_Lookup;
    public final static int string_TAT_BranchesOfTrading = R.string.string_TAT_BranchesOfTrading;
    public final static int string_TAT_CCI_Lookup = R.string.string_TAT_CCI_Lookup;
    public final static int string_TAT_Change = R.string.string_TAT_Change;
    public final static int string_TAT_DMI_Lookup_ADX = R.string.string_TAT_DMI_Lookup_ADX;
    public final static int string_TAT_DMI_Lookup_DIMinus = R.string.string_TAT_DMI_Lookup_DIMinus;
    public final static int string_TAT_DMI_Lookup_DIPlus = R.string.string_TAT_DMI_Lookup_DIPlus;
    public final static int string_TAT_DistriIndex_MA = R.string.string_TAT_DistriIndex_MA;
    public final static int string_TAT_DistriIndex_OBT = R.string.string_TAT_DistriIndex_OBT;
    public final static int string_TAT_EMV = R.string.string_TAT_EMV;
    public final static int string_TAT_EMVA = R.string.string_TAT_EMVA;
    public final static int string_TAT_ERC = R.string.string_TAT_ERC;
    public final static int string_TAT_FastKD_Lookup_FD = R.string.string_TAT_FastKD_Lookup_FD;
    public final static int string_TAT_FastKD_Lookup_FK = R.string.string_TAT_FastKD_Lookup_FK;
    public final static int string_TAT_Foreign_Allexceed = R.string.string_TAT_Foreign_Allexceed;
    public final static int string_TAT_Foreign_Exceed = R.string.string_TAT_Foreign_Exceed;
    public final static int string_TAT_Foreign_Own = R.string.string_TAT_Foreign_Own;
    public final static int string_TAT_InVaild = R.string.string_TAT_InVaild;
    public final static int string_TAT_KDJ_Lookup_D = R.string.string_TAT_KDJ_Lookup_D;
    public final static int string_TAT_KDJ_Lookup_J = R.string.string_TAT_KDJ_Lookup_J;
    public final static int string_TAT_KDJ_Lookup_K = R.string.string_TAT_KDJ_Lookup_K;
    public final static int string_TAT_KDJ_Lookup_RSV = R.string.string_TAT_KDJ_Lookup_RSV;
    public final static int string_TAT_KD_Lookup_D = R.string.string_TAT_KD_Lookup_D;
    public final static int string_TAT_KD_Lookup_K = R.string.string_TAT_KD_Lookup_K;
    public final static int string_TAT_KD_Lookup_RSV = R.string.string_TAT_KD_Lookup_RSV;
    public final static int string_TAT_NoData = R.string.string_TAT_NoData;
    public final static int string_TAT_OBV_Lookup = R.string.string_TAT_OBV_Lookup;
    public final static int string_TAT_PSY_Lookup = R.string.string_TAT_PSY_Lookup;
    public final static int string_TAT_PVI_Lookup = R.string.string_TAT_PVI_Lookup;
    public final static int string_TAT_PercentB = R.string.string_TAT_PercentB;
    public final static int string_TAT_PercentBMA = R.string.string_TAT_PercentBMA;
    public final static int string_TAT_RC = R.string.string_TAT_RC;
    public final static int string_TAT_RSI_Lookup = R.string.string_TAT_RSI_Lookup;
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
    /**
     * These two sort after every string_ name because 't' follows 's'.
     */
    public final static int ta_indicator_no_data_text = R.string.ta_indicator_no_data_text;
    public final static int ta_indicator_reading_data_text = R.string.ta_indicator_reading_data_text;
  }

  /** Dimension resource ids. */
  public static final class dimen
  {
    /**
     * The lower-case class names dimen, id and layout match R's own inner classes. Inside
     * AppResources a bare id would mean the nested class below, so each initializer reaches the
     * generated ids through R as R.dimen, R.id or R.layout.
     */
    public final static int dimen_progress_bar_normal = R.dimen.dimen_progress_bar_normal;
  }

  /** View ids. */
  public static final class id
  {
    /**
     * The three id_widget_text_title_bar_* ids also appear in
     * com.garnebex.resources.AppResources.IdRes, where they are read from djapp.app.xqm.R.
     */
    public final static int id_symbol_ta_params_sub_view_all_freq_switcher = R.id.id_symbol_ta_params_sub_view_all_freq_switcher;
    public final static int id_symbol_ta_params_sub_view_list = R.id.id_symbol_ta_params_sub_view_list;
    public final static int id_widget_text_title_bar_leftTextView = R.id.id_widget_text_title_bar_leftTextView;
    public final static int id_widget_text_title_bar_rightTextView = R.id.id_widget_text_title_bar_rightTextView;
    public final static int id_widget_text_title_bar_titleTextView = R.id.id_widget_text_title_bar_titleTextView;
  }

  /** Layout resource ids. */
  public static final class layout
  {
    /**
     * layout comes last since lower-case class names follow upper-case ones, and 'l' follows 'd'
     * and 'i'.
     */
    public final static int layout_symbol_ta_param_subview = R.layout.layout_symbol_ta_param_subview;
  }
}
