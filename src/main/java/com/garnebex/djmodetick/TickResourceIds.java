/*
 * Aliases generated resource ids for arrays, colours, drawables, view ids, layouts, strings and
 * styleable attributes into nested classes grouped by kind, so code in this package can name them
 * through one table. Each field is a static final copy of the same-named field of the R class that
 * the unqualified name resolves to in this package, since nothing is imported. No nested class has
 * methods or mutable state, so there is no call order to keep. Every value is only an id: callers
 * still resolve it through Resources, a LayoutInflater, findViewById or obtainStyledAttributes
 * before it yields a colour, text, view or attribute value.
 */
package com.garnebex.djmodetick;

/**
 * Holds only int aliases of generated resource ids (arrays, colours, drawables, view ids, layouts,
 * strings, styleables). Each field is named after the resource it points at, so callers keep their
 * names while the resources live in one table.
 */
public final class TickResourceIds
{
  /** Array resource ids. */
  public static final class ArrayIds
  {
    /**
     * Array ids go to calls such as Resources.getStringArray or obtainTypedArray, not getString,
     * because the lookup kind must match the resource kind. The number of elements comes from the
     * resource file and is not recorded here, so code that indexes these arrays must check the
     * length it gets back rather than assume one.
     */
    public final static int quote_summary_bidask_headers = R.array.quote_summary_bidask_headers;
    public final static int quote_summary_bidask_labels = R.array.quote_summary_bidask_labels;
    /**
     * The emg headers array is a separate resource from quote_summary_bidask_headers above, with
     * its own id, so editing the elements of one in the resource file leaves the other unchanged.
     */
    public final static int quote_summary_emg_bidask_headers = R.array.quote_summary_emg_bidask_headers;
    public final static int quote_summary_updown_labels = R.array.quote_summary_updown_labels;
  }

  /** Color resource ids. */
  public static final class ColorKeys
  {
    /**
     * Each colour field holds a resource id, not an ARGB value. Resolve it with Context.getColor
     * or Resources.getColor before drawing; handing the id straight to a method such as
     * TextView.setTextColor(int) would read the id's bits as a colour and paint an unrelated
     * shade.
     */
    public final static int color_CHA_BG = R.color.color_CHA_BG;
    public final static int color_GEN_AskTextFG = R.color.color_GEN_AskTextFG;
    public final static int color_GEN_BAQueueAskBarBG = R.color.color_GEN_BAQueueAskBarBG;
    public final static int color_GEN_BAQueueBidBarBG = R.color.color_GEN_BAQueueBidBarBG;
    public final static int color_GEN_BAQueueDividerFG = R.color.color_GEN_BAQueueDividerFG;
    public final static int color_GEN_BAQueueTextFG = R.color.color_GEN_BAQueueTextFG;
    public final static int color_GEN_BidTextFG = R.color.color_GEN_BidTextFG;
    public final static int color_GEN_DefaultPercentageBarTextFG = R.color.color_GEN_DefaultPercentageBarTextFG;
    /**
     * The left, middle and right percentage bar backgrounds are three distinct colour resources,
     * so each can be changed in the resource file without touching the other two, and swapping two
     * fields only swaps which segment gets which colour.
     */
    public final static int color_GEN_DefaultPercentageLeftBarBG = R.color.color_GEN_DefaultPercentageLeftBarBG;
    public final static int color_GEN_DefaultPercentageMiddleBarBG = R.color.color_GEN_DefaultPercentageMiddleBarBG;
    public final static int color_GEN_DefaultPercentageRightBarBG = R.color.color_GEN_DefaultPercentageRightBarBG;
    public final static int color_GEN_ListDefaultHeader = R.color.color_GEN_ListDefaultHeader;
    public final static int color_GEN_RationBarBorderBG = R.color.color_GEN_RationBarBorderBG;
    public final static int color_SYM_DefaultRationBarBG = R.color.color_SYM_DefaultRationBarBG;
    public final static int color_SYM_EventRow = R.color.color_SYM_EventRow;
    public final static int color_SYM_EventSeparatorBG = R.color.color_SYM_EventSeparatorBG;
    public final static int color_SYM_TickPreMarketTrading = R.color.color_SYM_TickPreMarketTrading;
    public final static int color_SYM_TickRow = R.color.color_SYM_TickRow;
    /**
     * A colour resource id can point at a colour state list as well as a plain colour; for a state
     * list, getColor returns only its default colour, while getColorStateList keeps the per-state
     * values.
     */
    public final static int strategy_button_text_1 = R.color.strategy_button_text_1;
    public final static int strategy_button_text_2 = R.color.strategy_button_text_2;
  }

  /** Drawable resource ids. */
  public static final class DrawableIds
  {
    /**
     * Drawable ids are resolved with Context.getDrawable or applied through setImageResource or
     * setBackgroundResource. Drawables loaded from the same id share constant state, so mutate()
     * is needed before changing one if the others must stay as they are.
     */
    public final static int icon_warning_no_msg = R.drawable.icon_warning_no_msg;
    public final static int strategy_button_bg_1 = R.drawable.strategy_button_bg_1;
    public final static int strategy_button_bg_2 = R.drawable.strategy_button_bg_2;
  }

  /** View ids. */
  public static final class IdKeys
  {
    /**
     * View ids are looked up with findViewById on the tree that holds them. The search covers only
     * that tree, so the same id can appear in several layouts and each lookup finds the view in
     * the tree it was called on; when the view is absent the call returns null.
     */
    public final static int id_ask_price = R.id.id_ask_price;
    public final static int id_ask_size_bar = R.id.id_ask_size_bar;
    public final static int id_ask_total_size = R.id.id_ask_total_size;
    public final static int id_baqueue_listview = R.id.id_baqueue_listview;
    public final static int id_baqueue_refresh_progress = R.id.id_baqueue_refresh_progress;
    public final static int id_baqueue_sum = R.id.id_baqueue_sum;
    /**
     * The four basummary row item ids here and the four emg basummary row item ids below are eight
     * distinct ids, so a lookup with one set never returns a view tagged with the other.
     */
    public final static int id_basummary_row_item1 = R.id.id_basummary_row_item1;
    public final static int id_basummary_row_item2 = R.id.id_basummary_row_item2;
    public final static int id_basummary_row_item3 = R.id.id_basummary_row_item3;
    public final static int id_basummary_row_item4 = R.id.id_basummary_row_item4;
    public final static int id_bid_price = R.id.id_bid_price;
    public final static int id_bid_size_bar = R.id.id_bid_size_bar;
    public final static int id_bid_total_size = R.id.id_bid_total_size;
    public final static int id_chart_symbol_quote_view = R.id.id_chart_symbol_quote_view;
    public final static int id_emg_basummary_row_item1 = R.id.id_emg_basummary_row_item1;
    public final static int id_emg_basummary_row_item2 = R.id.id_emg_basummary_row_item2;
    public final static int id_emg_basummary_row_item3 = R.id.id_emg_basummary_row_item3;
    public final static int id_emg_basummary_row_item4 = R.id.id_emg_basummary_row_item4;
    public final static int id_event_view_no_mode_view = R.id.id_event_view_no_mode_view;
    public final static int id_pvh_list_nodata_view = R.id.id_pvh_list_nodata_view;
    public final static int id_pvh_refresh_progress = R.id.id_pvh_refresh_progress;
    /**
     * The pvh row items run from item1 to item5, while the pvh table header items run from item1
     * to item3, so code that walks rows and headers must bound each by its own count: five for a
     * row, three for the header.
     */
    public final static int id_pvh_row_item1 = R.id.id_pvh_row_item1;
    public final static int id_pvh_row_item2 = R.id.id_pvh_row_item2;
    public final static int id_pvh_row_item3 = R.id.id_pvh_row_item3;
    public final static int id_pvh_row_item4 = R.id.id_pvh_row_item4;
    public final static int id_pvh_row_item5 = R.id.id_pvh_row_item5;
    public final static int id_pvh_table = R.id.id_pvh_table;
    public final static int id_pvh_table_header = R.id.id_pvh_table_header;
    public final static int id_pvh_table_header_item1 = R.id.id_pvh_table_header_item1;
    public final static int id_pvh_table_header_item2 = R.id.id_pvh_table_header_item2;
    public final static int id_pvh_table_header_item3 = R.id.id_pvh_table_header_item3;
    /**
     * RadioGroup reports its checked button by view id, so the int from getCheckedRadioButtonId
     * can be compared directly with the five radio ids below. They are listed in name order,
     * intraday, one_month, one_year, six_month, three_month, which is not the order of the spans
     * their names suggest.
     */
    public final static int id_radio_group = R.id.id_radio_group;
    public final static int id_radio_intraday = R.id.id_radio_intraday;
    public final static int id_radio_one_month = R.id.id_radio_one_month;
    public final static int id_radio_one_year = R.id.id_radio_one_year;
    public final static int id_radio_six_month = R.id.id_radio_six_month;
    public final static int id_radio_three_month = R.id.id_radio_three_month;
    public final static int id_symbol_ba_summary_view = R.id.id_symbol_ba_summary_view;
    public final static int id_symbol_ba_summary_view_dock = R.id.id_symbol_ba_summary_view_dock;
    public final static int id_symbol_baqueue_view = R.id.id_symbol_baqueue_view;
    public final static int id_symbol_basummary_refresh_progress = R.id.id_symbol_basummary_refresh_progress;
    public final static int id_symbol_basummary_table_bottom = R.id.id_symbol_basummary_table_bottom;
    public final static int id_symbol_basummary_table_middle = R.id.id_symbol_basummary_table_middle;
    public final static int id_symbol_basummary_table_top = R.id.id_symbol_basummary_table_top;
    public final static int id_symbol_chart_view_history = R.id.id_symbol_chart_view_history;
    public final static int id_symbol_chart_view_intraday = R.id.id_symbol_chart_view_intraday;
    public final static int id_symbol_emg_basummary_refresh_progress = R.id.id_symbol_emg_basummary_refresh_progress;
    public final static int id_symbol_emg_basummary_table = R.id.id_symbol_emg_basummary_table;
    public final static int id_symbol_emg_basummary_view = R.id.id_symbol_emg_basummary_view;
    public final static int id_symbol_event_content = R.id.id_symbol_event_content;
    public final static int id_symbol_event_date = R.id.id_symbol_event_date;
    public final static int id_symbol_event_list_item = R.id.id_symbol_event_list_item;
    public final static int id_symbol_event_list_section_item = R.id.id_symbol_event_list_section_item;
    public final static int id_symbol_event_list_separator = R.id.id_symbol_event_list_separator;
    public final static int id_symbol_event_name = R.id.id_symbol_event_name;
    public final static int id_symbol_event_progressbar = R.id.id_symbol_event_progressbar;
    public final static int id_symbol_event_progressbar_linearlayout = R.id.id_symbol_event_progressbar_linearlayout;
    public final static int id_symbol_event_submode_title = R.id.id_symbol_event_submode_title;
    public final static int id_symbol_eventlist = R.id.id_symbol_eventlist;
    /**
     * id_symbol_inout_rationbar and id_symbol_inoutsize_rationbar differ by one word and are
     * separate ids; a lookup with the wrong one returns null or a different view, not an error.
     */
    public final static int id_symbol_inout_rationbar = R.id.id_symbol_inout_rationbar;
    public final static int id_symbol_inout_rationbar_default = R.id.id_symbol_inout_rationbar_default;
    public final static int id_symbol_inout_rationbar_default_text = R.id.id_symbol_inout_rationbar_default_text;
    public final static int id_symbol_inout_rationbar_dock = R.id.id_symbol_inout_rationbar_dock;
    public final static int id_symbol_inout_rationbar_insize_text = R.id.id_symbol_inout_rationbar_insize_text;
    public final static int id_symbol_inout_rationbar_outsize_text = R.id.id_symbol_inout_rationbar_outsize_text;
    public final static int id_symbol_inoutsize_rationbar = R.id.id_symbol_inoutsize_rationbar;
    public final static int id_symbol_list_title = R.id.id_symbol_list_title;
    public final static int id_symbol_pvh_submode_title = R.id.id_symbol_pvh_submode_title;
    public final static int id_symbol_simulate_list_pre_market_trading = R.id.id_symbol_simulate_list_pre_market_trading;
    public final static int id_symbol_simulate_tick_closemarket_btn = R.id.id_symbol_simulate_tick_closemarket_btn;
    public final static int id_symbol_simulate_tick_field_linearlayout = R.id.id_symbol_simulate_tick_field_linearlayout;
    public final static int id_symbol_simulate_tick_list_nodata_linearlayout = R.id.id_symbol_simulate_tick_list_nodata_linearlayout;
    public final static int id_symbol_simulate_tick_list_progressbar = R.id.id_symbol_simulate_tick_list_progressbar;
    public final static int id_symbol_simulate_tick_premarket_btn = R.id.id_symbol_simulate_tick_premarket_btn;
    public final static int id_symbol_simulate_title = R.id.id_symbol_simulate_title;
    public final static int id_symbol_strategy_content = R.id.id_symbol_strategy_content;
    public final static int id_symbol_strategy_filter_all = R.id.id_symbol_strategy_filter_all;
    public final static int id_symbol_strategy_filter_buy = R.id.id_symbol_strategy_filter_buy;
    public final static int id_symbol_strategy_filter_sell = R.id.id_symbol_strategy_filter_sell;
    public final static int id_symbol_strategy_fiveprice = R.id.id_symbol_strategy_fiveprice;
    public final static int id_symbol_strategy_list = R.id.id_symbol_strategy_list;
    public final static int id_symbol_strategy_monitor = R.id.id_symbol_strategy_monitor;
    public final static int id_symbol_strategy_monitor_add = R.id.id_symbol_strategy_monitor_add;
    public final static int id_symbol_strategy_monitor_delete = R.id.id_symbol_strategy_monitor_delete;
    public final static int id_symbol_strategy_monitor_edit = R.id.id_symbol_strategy_monitor_edit;
    public final static int id_symbol_strategy_monitor_edit_cancel = R.id.id_symbol_strategy_monitor_edit_cancel;
    public final static int id_symbol_strategy_monitor_edit_clear = R.id.id_symbol_strategy_monitor_edit_clear;
    public final static int id_symbol_strategy_monitor_edit_submit = R.id.id_symbol_strategy_monitor_edit_submit;
    public final static int id_symbol_strategy_monitor_edit_view_container = R.id.id_symbol_strategy_monitor_edit_view_container;
    public final static int id_symbol_strategy_monitor_view_container = R.id.id_symbol_strategy_monitor_view_container;
    public final static int id_symbol_strategy_recorder = R.id.id_symbol_strategy_recorder;
    public final static int id_symbol_strategy_title = R.id.id_symbol_strategy_title;
    public final static int id_symbol_strategy_type_monitor = R.id.id_symbol_strategy_type_monitor;
    public final static int id_symbol_strategy_type_recorder = R.id.id_symbol_strategy_type_recorder;
    public final static int id_symbol_tick_chart_title = R.id.id_symbol_tick_chart_title;
    public final static int id_symbol_tick_field_linearlayout = R.id.id_symbol_tick_field_linearlayout;
    public final static int id_symbol_tick_list_ask = R.id.id_symbol_tick_list_ask;
    public final static int id_symbol_tick_list_bid = R.id.id_symbol_tick_list_bid;
    public final static int id_symbol_tick_list_contributor = R.id.id_symbol_tick_list_contributor;
    public final static int id_symbol_tick_list_extend_root_view = R.id.id_symbol_tick_list_extend_root_view;
    public final static int id_symbol_tick_list_nodata_linearlayout = R.id.id_symbol_tick_list_nodata_linearlayout;
    public final static int id_symbol_tick_list_price = R.id.id_symbol_tick_list_price;
    public final static int id_symbol_tick_list_progressbar = R.id.id_symbol_tick_list_progressbar;
    public final static int id_symbol_tick_list_temp1 = R.id.id_symbol_tick_list_temp1;
    public final static int id_symbol_tick_list_temp2 = R.id.id_symbol_tick_list_temp2;
    public final static int id_symbol_tick_list_ticktype = R.id.id_symbol_tick_list_ticktype;
    public final static int id_symbol_tick_list_time = R.id.id_symbol_tick_list_time;
    public final static int id_symbol_tick_list_total_volume = R.id.id_symbol_tick_list_total_volume;
    public final static int id_symbol_tick_list_volume = R.id.id_symbol_tick_list_volume;
    /**
     * id_symbol_tick_odd_trade_Layout keeps its capital L because each initializer names its R
     * field exactly; changing the field's spelling without renaming the resource makes the
     * initializer fail to compile.
     */
    public final static int id_symbol_tick_odd_trade_Layout = R.id.id_symbol_tick_odd_trade_Layout;
    public final static int id_symbol_tick_oddlot_ask = R.id.id_symbol_tick_oddlot_ask;
    public final static int id_symbol_tick_oddlot_bid = R.id.id_symbol_tick_oddlot_bid;
    public final static int id_symbol_tick_oddlot_price = R.id.id_symbol_tick_oddlot_price;
    public final static int id_symbol_tick_oddlot_total_volume = R.id.id_symbol_tick_oddlot_total_volume;
    public final static int id_symbol_tick_oddtrade_down_layout = R.id.id_symbol_tick_oddtrade_down_layout;
    public final static int id_symbol_tick_oddtrade_top_layout = R.id.id_symbol_tick_oddtrade_top_layout;
    public final static int id_symbol_tick_post_match_volume = R.id.id_symbol_tick_post_match_volume;
    public final static int id_symbol_tick_quotesummary_title = R.id.id_symbol_tick_quotesummary_title;
    public final static int id_symbol_tick_related_listview = R.id.id_symbol_tick_related_listview;
    public final static int id_symbol_tick_related_title = R.id.id_symbol_tick_related_title;
    public final static int id_symbol_tick_ticktype_layout = R.id.id_symbol_tick_ticktype_layout;
    /**
     * The id_symobl_ fields keep the spelling of their R fields for the same reason, so renaming
     * the resource in its layout means renaming the R reference here too.
     */
    public final static int id_symobl_simulate_tick_list = R.id.id_symobl_simulate_tick_list;
    public final static int id_symobl_simulate_tick_list2 = R.id.id_symobl_simulate_tick_list2;
    public final static int id_symobl_symbolquoteview_ex = R.id.id_symobl_symbolquoteview_ex;
    public final static int id_symobl_tick_list = R.id.id_symobl_tick_list;
    public final static int id_tradechart_delay_quote_hint_window = R.id.id_tradechart_delay_quote_hint_window;
  }

  /** Layout resource ids. */
  public static final class LayoutIds
  {
    /**
     * Layout ids go to LayoutInflater.inflate or setContentView; the view ids in IdKeys can only
     * be found after the layout that declares them has been inflated into the tree being searched.
     */
    public final static int layout_symbol_basic_chart = R.layout.layout_symbol_basic_chart;
    public final static int layout_tick_baqueue_row = R.layout.layout_tick_baqueue_row;
    public final static int layout_tick_baqueue_view = R.layout.layout_tick_baqueue_view;
    public final static int layout_tick_basummary_view = R.layout.layout_tick_basummary_view;
    public final static int layout_tick_basummary_view_item = R.layout.layout_tick_basummary_view_item;
    public final static int layout_tick_detail_list_row_view = R.layout.layout_tick_detail_list_row_view;
    public final static int layout_tick_emg_basummary_view = R.layout.layout_tick_emg_basummary_view;
    public final static int layout_tick_emg_basummary_view_item = R.layout.layout_tick_emg_basummary_view_item;
    public final static int layout_tick_event_row_view = R.layout.layout_tick_event_row_view;
    public final static int layout_tick_event_view = R.layout.layout_tick_event_view;
    public final static int layout_tick_pvh_view = R.layout.layout_tick_pvh_view;
    public final static int layout_tick_pvh_view_item = R.layout.layout_tick_pvh_view_item;
    public final static int layout_tick_quotesummary_view = R.layout.layout_tick_quotesummary_view;
    public final static int layout_tick_rationbar_view = R.layout.layout_tick_rationbar_view;
    public final static int layout_tick_related = R.layout.layout_tick_related;
    public final static int layout_tick_simulate_list_view = R.layout.layout_tick_simulate_list_view;
    public final static int layout_tick_strategy = R.layout.layout_tick_strategy;
    public final static int layout_tick_strategy_2 = R.layout.layout_tick_strategy_2;
  }

  /** Layout resource ids. */
  public static final class LayoutKeys
  {
    /**
     * layout_tick_detail_list_row_view also appears in LayoutIds; both fields read the same R
     * field, so either alias gives the same int, and a change to that layout affects every caller
     * of both.
     */
    public final static int layout_tick_detail_list_row_view = R.layout.layout_tick_detail_list_row_view;
    public final static int layout_tick_detail_list_view = R.layout.layout_tick_detail_list_view;
  }

  /** Styleable arrays and attribute indexes. */
  public static final class RationbarStyleable
  {
    /**
     * Each int[] is the attribute set passed to obtainStyledAttributes. The assignment copies the
     * array reference, not the array, so this field and the R field share one array and a change
     * to an element through either shows through both.
     */
    public final static int[] BAQueueView = R.styleable.BAQueueView;
    /**
     * Each int after an array is an index into the TypedArray returned for that same array.
     * BAQueueView_colorKey, for instance, is meaningful only in a TypedArray obtained with
     * BAQueueView; used with another set it reads an unrelated slot or runs past the end. The
     * TypedArray should be recycled once its values are read.
     */
    public final static int BAQueueView_colorKey = R.styleable.BAQueueView_colorKey;
    public final static int BAQueueView_fontIndex = R.styleable.BAQueueView_fontIndex;
    /**
     * BAQueueView is the only set with a third index aliased here, quoteRowNum; for the other four
     * sets only colorKey and fontIndex are aliased.
     */
    public final static int BAQueueView_quoteRowNum = R.styleable.BAQueueView_quoteRowNum;
    public final static int[] BASummaryView = R.styleable.BASummaryView;
    public final static int BASummaryView_colorKey = R.styleable.BASummaryView_colorKey;
    public final static int BASummaryView_fontIndex = R.styleable.BASummaryView_fontIndex;
    public final static int[] EmgBASummaryView = R.styleable.EmgBASummaryView;
    public final static int EmgBASummaryView_colorKey = R.styleable.EmgBASummaryView_colorKey;
    public final static int EmgBASummaryView_fontIndex = R.styleable.EmgBASummaryView_fontIndex;
    public final static int[] PVHView = R.styleable.PVHView;
    public final static int PVHView_colorKey = R.styleable.PVHView_colorKey;
    public final static int PVHView_fontIndex = R.styleable.PVHView_fontIndex;
    /**
     * RationbarView is one of five styleable sets held in this nested class, alongside
     * BAQueueView, BASummaryView, EmgBASummaryView and PVHView.
     */
    public final static int[] RationbarView = R.styleable.RationbarView;
    public final static int RationbarView_colorKey = R.styleable.RationbarView_colorKey;
    public final static int RationbarView_fontIndex = R.styleable.RationbarView_fontIndex;
  }

  /** Array resource ids. */
  public static final class StringIds
  {
    /**
     * pvh_headers is read from R.array, not R.string, so it must be loaded with getStringArray or
     * a similar array call; getString with this id does not return the array's text.
     */
    public final static int pvh_headers = R.array.pvh_headers;
  }

  /** String resource ids. */
  public static final class StringKeys
  {
    /**
     * String ids resolve through Context.getString; a string with format placeholders needs
     * getString(id, args), since plain getString returns it with the placeholders unfilled.
     */
    public final static int index_quote_name = R.string.index_quote_name;
    public final static int messageBoxCancel = R.string.messageBoxCancel;
    public final static int messageWarning = R.string.messageWarning;
    public final static int pull_to_refresh_from_bottom_last_pull_time = R.string.pull_to_refresh_from_bottom_last_pull_time;
    public final static int strategy_alert_monitor_delete = R.string.strategy_alert_monitor_delete;
    public final static int strategy_alert_monitor_delete_msg_1 = R.string.strategy_alert_monitor_delete_msg_1;
    public final static int strategy_alert_monitor_delete_msg_2 = R.string.strategy_alert_monitor_delete_msg_2;
    public final static int strategy_alert_monitor_edit_button_edit = R.string.strategy_alert_monitor_edit_button_edit;
    public final static int strategy_alert_monitor_edit_button_submit = R.string.strategy_alert_monitor_edit_button_submit;
    public final static int strategy_bs_type_all = R.string.strategy_bs_type_all;
    public final static int strategy_bs_type_buy = R.string.strategy_bs_type_buy;
    public final static int strategy_bs_type_sell = R.string.strategy_bs_type_sell;
    public final static int strategy_title_1 = R.string.strategy_title_1;
    public final static int strategy_title_2 = R.string.strategy_title_2;
    public final static int string_FIN_RationBar = R.string.string_FIN_RationBar;
    public final static int string_GEN_Ask = R.string.string_GEN_Ask;
    public final static int string_GEN_Bid = R.string.string_GEN_Bid;
    public final static int string_GEN_Percentage = R.string.string_GEN_Percentage;
    public final static int string_GRACOLOR_SYM_Toolbar_BUTTON_Check = R.string.string_GRACOLOR_SYM_Toolbar_BUTTON_Check;
    public final static int string_GRACOLOR_SYM_Toolbar_BUTTON_UnCheck = R.string.string_GRACOLOR_SYM_Toolbar_BUTTON_UnCheck;
    public final static int string_SYM_EmgQuote_Submode_Title = R.string.string_SYM_EmgQuote_Submode_Title;
    public final static int string_SYM_simulated_tick_before_open = R.string.string_SYM_simulated_tick_before_open;
    public final static int string_sensor_no_trigger = R.string.string_sensor_no_trigger;
    /**
     * The seven weekday ids appear in name order, friday, monday, saturday, sunday, thursday,
     * tuesday, wednesday, so field order here says nothing about the week; code that maps a day
     * number to one of them needs its own table.
     */
    public final static int symbol_event_friday = R.string.symbol_event_friday;
    public final static int symbol_event_monday = R.string.symbol_event_monday;
    public final static int symbol_event_saturday = R.string.symbol_event_saturday;
    public final static int symbol_event_sunday = R.string.symbol_event_sunday;
    public final static int symbol_event_thursday = R.string.symbol_event_thursday;
    public final static int symbol_event_tuesday = R.string.symbol_event_tuesday;
    public final static int symbol_event_wednesday = R.string.symbol_event_wednesday;
  }
}
