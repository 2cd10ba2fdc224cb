/*
 * Gathers Android resource ids from the generated R class into nine nested holder classes, one per
 * resource kind, so the rest of the module reads ids through SymbolResources instead of through R.
 * Every field is static and final and is assigned straight from the R field of the same name, so
 * an alias and its R entry always point at the same resource. Nothing here loads or resolves
 * anything: callers hand these ints to Resources, LayoutInflater, findViewById or
 * obtainStyledAttributes. There is no mutable state and no call order to respect.
 */
package com.garnebex.djmodesymbol;

/**
 * Holds only int aliases of generated resource ids (arrays, colours, dimensions, drawables, view
 * ids, layouts, strings, styleables). Each field is named after the resource it points at, so
 * callers keep their names while the resources live in one table.
 */
public final class SymbolResources
{
  /** Array resource ids. */
  public static final class ArrayRes
  {
    /**
     * Array ids go to Resources calls such as getStringArray or obtainTypedArray; passing one to a
     * getter for a different resource kind makes Resources throw NotFoundException rather than
     * return a default.
     */
    public final static int quote_summary_bidask_headers = R.array.quote_summary_bidask_headers;
    public final static int quote_summary_bidask_labels = R.array.quote_summary_bidask_labels;
    /**
     * This alias and quote_summary_bidask_headers are two distinct ids, so a caller that switches
     * between them picks the array by which field it reads, not by any flag held here.
     */
    public final static int quote_summary_emg_bidask_headers = R.array.quote_summary_emg_bidask_headers;
    public final static int quote_summary_updown_labels = R.array.quote_summary_updown_labels;
    /**
     * The two pvh header arrays are separate resources, and neither is derived from the other; a
     * caller picks one by which field it reads.
     */
    public final static int string_array_pvh_headers_title_price = R.array.string_array_pvh_headers_title_price;
    public final static int string_array_pvh_headers_title_pvh = R.array.string_array_pvh_headers_title_pvh;
  }

  /** Color resource ids. */
  public static final class ColorRes
  {
    /**
     * Color ids are plain ints and not colour values: they must be resolved, for example through
     * ContextCompat.getColor, before being passed to setTextColor or setBackgroundColor, or the id
     * itself will be painted as an ARGB value.
     */
    public final static int color_CHA_BG = R.color.color_CHA_BG;
    public final static int color_GEN_AskTextFG = R.color.color_GEN_AskTextFG;
    public final static int color_GEN_BidTextFG = R.color.color_GEN_BidTextFG;
    /**
     * Assigned from R like every other field, so renaming the colour in resources means updating
     * both this line and every reader of the alias.
     */
    public final static int color_SYM_TickPreMarketTrading = R.color.color_SYM_TickPreMarketTrading;
    /**
     * The numbered default colours are kept under the names they have in R; the numbers carry no
     * meaning that this class checks or uses.
     */
    public final static int color_default_14 = R.color.color_default_14;
    public final static int color_default_16 = R.color.color_default_16;
    public final static int color_default_41 = R.color.color_default_41;
    /**
     * Separate resource from color_default_41 above; the two ids differ, so code wanting one
     * cannot obtain the other by reading the neighbouring field.
     */
    public final static int color_default_41_A50 = R.color.color_default_41_A50;
    /**
     * The high_contrast colours sit beside normal variants with the same stem, such as
     * color_pvh_percentage_bar_left_bg and its high_contrast twin; each is its own id, and
     * choosing between them is left to the caller.
     */
    public final static int color_default_price_down_high_contrast = R.color.color_default_price_down_high_contrast;
    public final static int color_default_price_up_high_contrast = R.color.color_default_price_up_high_contrast;
    public final static int color_default_white = R.color.color_default_white;
    public final static int color_field_index_06_fg = R.color.color_field_index_06_fg;
    public final static int color_mode_quote_summary_row_default_value_text = R.color.color_mode_quote_summary_row_default_value_text;
    /**
     * The pvh colours here share the pvh prefix with the pvh dimensions, drawables, ids and
     * layouts further down, but nothing in this class links them; each is an independent id.
     */
    public final static int color_pvh_ba_size = R.color.color_pvh_ba_size;
    /**
     * Even and odd row backgrounds are two ids, so alternating rows must pick one by position
     * parity in the caller, for example position % 2 == 0 selects the even id.
     */
    public final static int color_pvh_list_item_bg_even = R.color.color_pvh_list_item_bg_even;
    public final static int color_pvh_list_item_bg_odd = R.color.color_pvh_list_item_bg_odd;
    /**
     * The left, middle and right bar colours are three ids with no ordering enforced here; any
     * mapping from bar segment to colour lives in the code that reads them.
     */
    public final static int color_pvh_percentage_bar_left_bg = R.color.color_pvh_percentage_bar_left_bg;
    public final static int color_pvh_percentage_bar_left_bg_high_contrast = R.color.color_pvh_percentage_bar_left_bg_high_contrast;
    public final static int color_pvh_percentage_bar_middle_bg = R.color.color_pvh_percentage_bar_middle_bg;
    public final static int color_pvh_percentage_bar_right_bg = R.color.color_pvh_percentage_bar_right_bg;
    public final static int color_pvh_percentage_bar_right_bg_high_contrast = R.color.color_pvh_percentage_bar_right_bg_high_contrast;
    public final static int color_pvh_percentage_bar_text = R.color.color_pvh_percentage_bar_text;
    public final static int color_pvh_volume = R.color.color_pvh_volume;
    public final static int color_symbol_ba_summary_view_list_view_item_optional = R.color.color_symbol_ba_summary_view_list_view_item_optional;
    public final static int color_symbol_emg_ba_summary_view_list_view_item_bg = R.color.color_symbol_emg_ba_summary_view_list_view_item_bg;
    public final static int color_symbol_emg_ba_summary_view_list_view_title_bg = R.color.color_symbol_emg_ba_summary_view_list_view_title_bg;
    public final static int color_symbol_emg_ba_summary_view_title_text = R.color.color_symbol_emg_ba_summary_view_title_text;
    /**
     * Like the pvh row colours above, this pair gives one id per row parity; a list whose rows
     * alternate must select between the two fields itself.
     */
    public final static int color_symbol_support_pressure_table_full_list_view_item_bg_even = R.color.color_symbol_support_pressure_table_full_list_view_item_bg_even;
    public final static int color_symbol_support_pressure_table_full_list_view_item_bg_odd = R.color.color_symbol_support_pressure_table_full_list_view_item_bg_odd;
    /**
     * Only the tick time field has its own colour alias here; tick rows otherwise take their
     * backgrounds from the even and odd row colours below.
     */
    public final static int color_symbol_tick_field_time = R.color.color_symbol_tick_field_time;
    /**
     * The header colours for after hour and odd are separate ids, so a tick header changes colour
     * only when the caller swaps which of these it reads.
     */
    public final static int color_symbol_tick_header_text_after_hour = R.color.color_symbol_tick_header_text_after_hour;
    public final static int color_symbol_tick_header_text_odd = R.color.color_symbol_tick_header_text_odd;
    public final static int color_symbol_tick_row_even_bg = R.color.color_symbol_tick_row_even_bg;
    public final static int color_symbol_tick_row_odd_bg = R.color.color_symbol_tick_row_odd_bg;
  }

  /** Dimension resource ids. */
  public static final class DimenRes
  {
    /**
     * Dimension ids resolve through Resources.getDimension, which returns a float in pixels, or
     * getDimensionPixelSize, which rounds to an int; both scale the stored value by the screen
     * density.
     */
    public final static int dimen_pvh_item_height = R.dimen.dimen_pvh_item_height;
    public final static int dimen_pvh_item_volume_bar_height = R.dimen.dimen_pvh_item_volume_bar_height;
    public final static int dimen_pvh_item_volume_height = R.dimen.dimen_pvh_item_volume_height;
    public final static int dimen_pvh_item_volume_list_view_left_margin = R.dimen.dimen_pvh_item_volume_list_view_left_margin;
    public final static int dimen_pvh_item_volume_price_text_height = R.dimen.dimen_pvh_item_volume_price_text_height;
    /**
     * A text size resolved with getDimension is already in pixels, so passing it to setTextSize
     * needs the TypedValue.COMPLEX_UNIT_PX unit, or it would be scaled a second time as sp.
     */
    public final static int dimen_pvh_item_volume_price_text_size = R.dimen.dimen_pvh_item_volume_price_text_size;
    /**
     * When resolved with getDimensionPixelSize, a value that is nonzero but smaller than one pixel
     * rounds up to 1 rather than to 0, so a dimension like this one still yields a visible line on
     * low density screens.
     */
    public final static int dimen_size_1dp = R.dimen.dimen_size_1dp;
  }

  /** Drawable resource ids. */
  public static final class DrawableRes
  {
    /**
     * The two numbered drawables keep their R names; the numbers are part of those names and are
     * not read or checked by this class.
     */
    public final static int drawable_28_g_03 = R.drawable.drawable_28_g_03;
    public final static int drawable_28_g_04 = R.drawable.drawable_28_g_04;
    /**
     * The up and down limit drawables are separate ids; a caller shows one or the other, and
     * nothing here stops both from being applied at once.
     */
    public final static int drawable_mode_support_pressure_table_price_down_limit = R.drawable.drawable_mode_support_pressure_table_price_down_limit;
    public final static int drawable_mode_support_pressure_table_price_up_limit = R.drawable.drawable_mode_support_pressure_table_price_up_limit;
    /**
     * The ration bar drawables come in four per side: plain, clip, and a high_contrast form of
     * each, eight ids in total, all independent of one another.
     */
    public final static int drawable_ration_bar_left = R.drawable.drawable_ration_bar_left;
    /**
     * A drawable id is resolved with ContextCompat.getDrawable or setBackgroundResource; two views
     * given the same id can share the same underlying constant state, so changes made to one
     * through mutate are the only changes that stay local.
     */
    public final static int drawable_ration_bar_left_clip = R.drawable.drawable_ration_bar_left_clip;
    public final static int drawable_ration_bar_left_clip_high_contrast = R.drawable.drawable_ration_bar_left_clip_high_contrast;
    public final static int drawable_ration_bar_left_high_contrast = R.drawable.drawable_ration_bar_left_high_contrast;
    public final static int drawable_ration_bar_right = R.drawable.drawable_ration_bar_right;
    public final static int drawable_ration_bar_right_clip = R.drawable.drawable_ration_bar_right_clip;
    public final static int drawable_ration_bar_right_clip_high_contrast = R.drawable.drawable_ration_bar_right_clip_high_contrast;
    public final static int drawable_ration_bar_right_high_contrast = R.drawable.drawable_ration_bar_right_high_contrast;
    /**
     * The three line background drawables for the emg summary list differ only in which edges
     * carry a line, so a list can pick top, bottom or both by item position, for example top for
     * the first row and bottom for the rest.
     */
    public final static int drawable_symbol_emg_ba_summary_view_list_view_item_bottom_line_bg = R.drawable.drawable_symbol_emg_ba_summary_view_list_view_item_bottom_line_bg;
    public final static int drawable_symbol_emg_ba_summary_view_list_view_item_top_bottom_line_bg = R.drawable.drawable_symbol_emg_ba_summary_view_list_view_item_top_bottom_line_bg;
    public final static int drawable_symbol_emg_ba_summary_view_list_view_item_top_line_bg = R.drawable.drawable_symbol_emg_ba_summary_view_list_view_item_top_line_bg;
    /**
     * The only drawable alias for the after hour tick list; it sits apart from the tick row
     * colours, which are colour ids and not drawables.
     */
    public final static int drawable_tick_list_view_after_hour_black_background = R.drawable.drawable_tick_list_view_after_hour_black_background;
  }

  /** View ids. */
  public static final class IdRes
  {
    /**
     * View ids go to findViewById on a view or activity; the call returns null when no view with
     * this id exists in the inflated hierarchy, so code using an id must inflate the layout that
     * declares it first.
     */
    public final static int id_baqueue_listview = R.id.id_baqueue_listview;
    public final static int id_baqueue_refresh_progress = R.id.id_baqueue_refresh_progress;
    public final static int id_baqueue_sum = R.id.id_baqueue_sum;
    /**
     * The four basummary row item ids are reused inside every inflated row; findViewById called on
     * a row view searches only that row, which keeps the same id from clashing across rows.
     */
    public final static int id_basummary_row_item1 = R.id.id_basummary_row_item1;
    public final static int id_basummary_row_item2 = R.id.id_basummary_row_item2;
    public final static int id_basummary_row_item3 = R.id.id_basummary_row_item3;
    public final static int id_basummary_row_item4 = R.id.id_basummary_row_item4;
    /**
     * The emg row item ids mirror the basummary ones above but are separate ids, so a row inflated
     * from one layout family cannot be filled through the other family's ids.
     */
    public final static int id_emg_basummary_row_item1 = R.id.id_emg_basummary_row_item1;
    public final static int id_emg_basummary_row_item2 = R.id.id_emg_basummary_row_item2;
    public final static int id_emg_basummary_row_item3 = R.id.id_emg_basummary_row_item3;
    public final static int id_emg_basummary_row_item4 = R.id.id_emg_basummary_row_item4;
    /**
     * Two back button ids exist, this pvh one and id_mode_title_button_back; a click handler keyed
     * on one will not fire for the other.
     */
    public final static int id_mode_pvh_title_button_back = R.id.id_mode_pvh_title_button_back;
    public final static int id_mode_quote_summary_related_symbol_view_desc = R.id.id_mode_quote_summary_related_symbol_view_desc;
    public final static int id_mode_quote_summary_related_symbol_view_feature_button = R.id.id_mode_quote_summary_related_symbol_view_feature_button;
    public final static int id_mode_quote_summary_related_symbol_view_odd_symbol_button = R.id.id_mode_quote_summary_related_symbol_view_odd_symbol_button;
    public final static int id_mode_quote_summary_related_symbol_view_option_button = R.id.id_mode_quote_summary_related_symbol_view_option_button;
    public final static int id_mode_quote_summary_related_symbol_view_toggle_button = R.id.id_mode_quote_summary_related_symbol_view_toggle_button;
    public final static int id_mode_quote_summary_related_symbol_view_warrant_button = R.id.id_mode_quote_summary_related_symbol_view_warrant_button;
    /**
     * Ask and bid each have price, size bar and total size ids, six in all, which lets one layout
     * hold both sides at once.
     */
    public final static int id_mode_symbol_ask_price = R.id.id_mode_symbol_ask_price;
    public final static int id_mode_symbol_ask_size_bar = R.id.id_mode_symbol_ask_size_bar;
    public final static int id_mode_symbol_ask_total_size = R.id.id_mode_symbol_ask_total_size;
    public final static int id_mode_symbol_bid_price = R.id.id_mode_symbol_bid_price;
    public final static int id_mode_symbol_bid_size_bar = R.id.id_mode_symbol_bid_size_bar;
    public final static int id_mode_symbol_bid_total_size = R.id.id_mode_symbol_bid_total_size;
    /**
     * Views holding a no-data state sit beside the table and progress ids, so showing one usually
     * means hiding the others through setVisibility in the caller.
     */
    public final static int id_mode_symbol_pvh_list_nodata_view = R.id.id_mode_symbol_pvh_list_nodata_view;
    public final static int id_mode_symbol_pvh_refresh_progress = R.id.id_mode_symbol_pvh_refresh_progress;
    public final static int id_mode_symbol_pvh_table = R.id.id_mode_symbol_pvh_table;
    public final static int id_mode_symbol_pvh_table_header = R.id.id_mode_symbol_pvh_table_header;
    /**
     * The three pvh header item ids match the header arrays near the top of this class only by
     * being used together in the caller; this class does not tie each index to a header.
     */
    public final static int id_mode_symbol_pvh_table_header_item1 = R.id.id_mode_symbol_pvh_table_header_item1;
    public final static int id_mode_symbol_pvh_table_header_item2 = R.id.id_mode_symbol_pvh_table_header_item2;
    public final static int id_mode_symbol_pvh_table_header_item3 = R.id.id_mode_symbol_pvh_table_header_item3;
    public final static int id_mode_symbol_pvh_table_holder = R.id.id_mode_symbol_pvh_table_holder;
    public final static int id_mode_symbol_pvh_volume_nodataview = R.id.id_mode_symbol_pvh_volume_nodataview;
    public final static int id_mode_symbol_pvh_volume_price_holder = R.id.id_mode_symbol_pvh_volume_price_holder;
    public final static int id_mode_symbol_pvh_volume_text_container = R.id.id_mode_symbol_pvh_volume_text_container;
    public final static int id_mode_symbol_quote_related_view = R.id.id_mode_symbol_quote_related_view;
    public final static int id_mode_symbol_quote_summary_view = R.id.id_mode_symbol_quote_summary_view;
    public final static int id_mode_symbol_support_pressure_table_list_view = R.id.id_mode_symbol_support_pressure_table_list_view;
    public final static int id_mode_symbol_support_pressure_table_list_view_item_container = R.id.id_mode_symbol_support_pressure_table_list_view_item_container;
    public final static int id_mode_symbol_support_pressure_table_list_view_item_desc_text = R.id.id_mode_symbol_support_pressure_table_list_view_item_desc_text;
    /**
     * Names such as filed and symobl are kept exactly as in R, because each alias must name an
     * existing R field or this file fails to compile.
     */
    public final static int id_mode_symbol_support_pressure_table_list_view_item_price_filed = R.id.id_mode_symbol_support_pressure_table_list_view_item_price_filed;
    public final static int id_mode_symbol_support_pressure_table_list_view_item_price_filed_background = R.id.id_mode_symbol_support_pressure_table_list_view_item_price_filed_background;
    public final static int id_mode_symbol_web_view = R.id.id_mode_symbol_web_view;
    public final static int id_mode_symbol_web_view_progressbar = R.id.id_mode_symbol_web_view_progressbar;
    public final static int id_mode_title_button_back = R.id.id_mode_title_button_back;
    public final static int id_pvh_mode = R.id.id_pvh_mode;
    /**
     * Six pvh row item ids are aliased here, against four for the basummary and emg rows; a row
     * adapter that fills cells by index must stay within the count its layout declares.
     */
    public final static int id_pvh_row_item1 = R.id.id_pvh_row_item1;
    public final static int id_pvh_row_item2 = R.id.id_pvh_row_item2;
    public final static int id_pvh_row_item3 = R.id.id_pvh_row_item3;
    public final static int id_pvh_row_item4 = R.id.id_pvh_row_item4;
    public final static int id_pvh_row_item5 = R.id.id_pvh_row_item5;
    public final static int id_pvh_row_item6 = R.id.id_pvh_row_item6;
    /**
     * The left and right ration bar view ids pair with the left and right ration bar drawables
     * above, though the pairing is made by callers and not here.
     */
    public final static int id_ration_bar_left = R.id.id_ration_bar_left;
    public final static int id_ration_bar_right = R.id.id_ration_bar_right;
    public final static int id_symbol_basummary_refresh_progress = R.id.id_symbol_basummary_refresh_progress;
    public final static int id_symbol_basummary_table_bottom = R.id.id_symbol_basummary_table_bottom;
    public final static int id_symbol_basummary_table_middle = R.id.id_symbol_basummary_table_middle;
    public final static int id_symbol_basummary_table_top = R.id.id_symbol_basummary_table_top;
    public final static int id_symbol_emg_basummary_refresh_progress = R.id.id_symbol_emg_basummary_refresh_progress;
    public final static int id_symbol_emg_basummary_table = R.id.id_symbol_emg_basummary_table;
    public final static int id_symbol_emg_basummary_table_header = R.id.id_symbol_emg_basummary_table_header;
    /**
     * The rationbar dock and its default, insize and outsize text ids belong together;
     * findViewById on the dock view finds the three texts only if they are its descendants.
     */
    public final static int id_symbol_inout_rationbar_default_text = R.id.id_symbol_inout_rationbar_default_text;
    public final static int id_symbol_inout_rationbar_dock = R.id.id_symbol_inout_rationbar_dock;
    public final static int id_symbol_inout_rationbar_insize_text = R.id.id_symbol_inout_rationbar_insize_text;
    public final static int id_symbol_inout_rationbar_outsize_text = R.id.id_symbol_inout_rationbar_outsize_text;
    public final static int id_symbol_mode_pvh_title_bar = R.id.id_symbol_mode_pvh_title_bar;
    public final static int id_symbol_mode_pvh_title_bar_more_button = R.id.id_symbol_mode_pvh_title_bar_more_button;
    public final static int id_symbol_mode_pvh_view = R.id.id_symbol_mode_pvh_view;
    public final static int id_symbol_mode_support_pressure_table_title_bar = R.id.id_symbol_mode_support_pressure_table_title_bar;
    public final static int id_symbol_mode_support_pressure_table_title_bar_more_button = R.id.id_symbol_mode_support_pressure_table_title_bar_more_button;
    public final static int id_symbol_mode_tick_title_bar = R.id.id_symbol_mode_tick_title_bar;
    public final static int id_symbol_mode_tick_title_bar_more_button = R.id.id_symbol_mode_tick_title_bar_more_button;
    /**
     * The to_left and to_right button ids are two separate views; which direction each one moves
     * is decided by the listener set on it, not by anything in this class.
     */
    public final static int id_symbol_mode_title_bar_btn_to_left = R.id.id_symbol_mode_title_bar_btn_to_left;
    public final static int id_symbol_mode_title_bar_btn_to_right = R.id.id_symbol_mode_title_bar_btn_to_right;
    /**
     * The five price mode ids name the child views of that mode; any one of them may be null after
     * findViewById when the inflated layout variant does not contain it.
     */
    public final static int id_symbol_page_five_price_mode_ba_summary_view = R.id.id_symbol_page_five_price_mode_ba_summary_view;
    public final static int id_symbol_page_five_price_mode_baqueue_view = R.id.id_symbol_page_five_price_mode_baqueue_view;
    public final static int id_symbol_page_five_price_mode_emg_basummary_view = R.id.id_symbol_page_five_price_mode_emg_basummary_view;
    public final static int id_symbol_page_five_price_mode_inoutsize_rationbar = R.id.id_symbol_page_five_price_mode_inoutsize_rationbar;
    public final static int id_symbol_quote_refresh_progress = R.id.id_symbol_quote_refresh_progress;
    public final static int id_symbol_quote_table = R.id.id_symbol_quote_table;
    public final static int id_symbol_tick_after_hour_title = R.id.id_symbol_tick_after_hour_title;
    public final static int id_symbol_tick_field_linearlayout = R.id.id_symbol_tick_field_linearlayout;
    public final static int id_symbol_tick_list_ask = R.id.id_symbol_tick_list_ask;
    public final static int id_symbol_tick_list_bid = R.id.id_symbol_tick_list_bid;
    public final static int id_symbol_tick_list_contributor = R.id.id_symbol_tick_list_contributor;
    public final static int id_symbol_tick_list_extend_root_view = R.id.id_symbol_tick_list_extend_root_view;
    public final static int id_symbol_tick_list_nodata_linearlayout = R.id.id_symbol_tick_list_nodata_linearlayout;
    public final static int id_symbol_tick_list_price = R.id.id_symbol_tick_list_price;
    public final static int id_symbol_tick_list_progressbar = R.id.id_symbol_tick_list_progressbar;
    /**
     * The temp1 and temp2 ids are aliased like the rest, and their names are used here exactly as
     * they appear in R.
     */
    public final static int id_symbol_tick_list_temp1 = R.id.id_symbol_tick_list_temp1;
    public final static int id_symbol_tick_list_temp2 = R.id.id_symbol_tick_list_temp2;
    public final static int id_symbol_tick_list_ticktype = R.id.id_symbol_tick_list_ticktype;
    public final static int id_symbol_tick_list_time = R.id.id_symbol_tick_list_time;
    public final static int id_symbol_tick_list_total_volume = R.id.id_symbol_tick_list_total_volume;
    public final static int id_symbol_tick_list_volume = R.id.id_symbol_tick_list_volume;
    /**
     * The oddlot ids parallel the regular tick list price, bid, ask and total volume ids but are
     * distinct, so a binder must look up the set matching the layout it inflated.
     */
    public final static int id_symbol_tick_oddlot_ask = R.id.id_symbol_tick_oddlot_ask;
    public final static int id_symbol_tick_oddlot_bid = R.id.id_symbol_tick_oddlot_bid;
    public final static int id_symbol_tick_oddlot_price = R.id.id_symbol_tick_oddlot_price;
    public final static int id_symbol_tick_oddlot_total_volume = R.id.id_symbol_tick_oddlot_total_volume;
    public final static int id_symbol_tick_post_match_volume = R.id.id_symbol_tick_post_match_volume;
    public final static int id_symbol_tick_ticktype_layout = R.id.id_symbol_tick_ticktype_layout;
    public final static int id_symbol_title_mode_buy_price_text_view = R.id.id_symbol_title_mode_buy_price_text_view;
    public final static int id_symbol_title_mode_buy_text_view = R.id.id_symbol_title_mode_buy_text_view;
    public final static int id_symbol_title_mode_info_container = R.id.id_symbol_title_mode_info_container;
    public final static int id_symbol_title_mode_price_change_ratio_text_view = R.id.id_symbol_title_mode_price_change_ratio_text_view;
    /**
     * Landscape ids are separate from their portrait counterparts, so code that supports both
     * orientations must query the id that belongs to the layout currently inflated, or it will
     * receive null.
     */
    public final static int id_symbol_title_mode_price_change_ratio_text_view_landscape = R.id.id_symbol_title_mode_price_change_ratio_text_view_landscape;
    public final static int id_symbol_title_mode_price_change_text_view = R.id.id_symbol_title_mode_price_change_text_view;
    public final static int id_symbol_title_mode_price_change_text_view_landscape = R.id.id_symbol_title_mode_price_change_text_view_landscape;
    public final static int id_symbol_title_mode_price_text_view = R.id.id_symbol_title_mode_price_text_view;
    public final static int id_symbol_title_mode_price_text_view_landscape = R.id.id_symbol_title_mode_price_text_view_landscape;
    public final static int id_symbol_title_mode_sell_price_text_view = R.id.id_symbol_title_mode_sell_price_text_view;
    public final static int id_symbol_title_mode_sell_text_view = R.id.id_symbol_title_mode_sell_text_view;
    public final static int id_symbol_title_mode_symbol_name = R.id.id_symbol_title_mode_symbol_name;
    public final static int id_symbol_title_mode_symbol_name_landscape = R.id.id_symbol_title_mode_symbol_name_landscape;
    public final static int id_symbol_title_mode_title_view = R.id.id_symbol_title_mode_title_view;
    public final static int id_symbol_title_mode_volume_landscape = R.id.id_symbol_title_mode_volume_landscape;
    /**
     * This id and id_symbol_tick_list_extend_root_view are unrelated ints; the shared tick wording
     * implies no parent or child relation in the view tree.
     */
    public final static int id_symobl_tick_list = R.id.id_symobl_tick_list;
    /**
     * The pair label and value ids belong to the text view pair layout below; inflating that
     * layout many times repeats both ids, so each pair must be searched from its own root.
     */
    public final static int id_text_view_pair_label = R.id.id_text_view_pair_label;
    public final static int id_text_view_pair_value = R.id.id_text_view_pair_value;
  }

  /** Layout resource ids. */
  public static final class LayoutRes
  {
    /**
     * Layout ids go to LayoutInflater.inflate; the inflated views carry the view ids listed above,
     * and a layout id can never stand in for a view id or the reverse.
     */
    public final static int layout_mode_symbol_baqueue_view = R.layout.layout_mode_symbol_baqueue_view;
    public final static int layout_mode_symbol_baqueue_view_row = R.layout.layout_mode_symbol_baqueue_view_row;
    public final static int layout_mode_symbol_basummary_view = R.layout.layout_mode_symbol_basummary_view;
    /**
     * Item and row layouts are inflated once per list entry, usually from an adapter, while the
     * matching view layouts above them are inflated once for the container.
     */
    public final static int layout_mode_symbol_basummary_view_item = R.layout.layout_mode_symbol_basummary_view_item;
    public final static int layout_mode_symbol_emg_basummary_view = R.layout.layout_mode_symbol_emg_basummary_view;
    public final static int layout_mode_symbol_emg_basummary_view_item = R.layout.layout_mode_symbol_emg_basummary_view_item;
    /**
     * Two item layouts exist for the emg summary, this item0 and the plain item; an adapter using
     * both must report two view types, or recycled rows of one layout get bound as the other.
     */
    public final static int layout_mode_symbol_emg_basummary_view_item0 = R.layout.layout_mode_symbol_emg_basummary_view_item0;
    /**
     * The odd variant is a separate layout, so switching the five price mode between its normal
     * and odd forms means inflating a different resource, not toggling a flag.
     */
    public final static int layout_mode_symbol_five_price_mode = R.layout.layout_mode_symbol_five_price_mode;
    public final static int layout_mode_symbol_five_price_mode_odd = R.layout.layout_mode_symbol_five_price_mode_odd;
    public final static int layout_mode_symbol_pvh_full_price_page = R.layout.layout_mode_symbol_pvh_full_price_page;
    public final static int layout_mode_symbol_pvh_view = R.layout.layout_mode_symbol_pvh_view;
    public final static int layout_mode_symbol_pvh_view_item = R.layout.layout_mode_symbol_pvh_view_item;
    public final static int layout_mode_symbol_pvh_view_volume = R.layout.layout_mode_symbol_pvh_view_volume;
    public final static int layout_mode_symbol_pvh_view_volume_bottom_text = R.layout.layout_mode_symbol_pvh_view_volume_bottom_text;
    public final static int layout_mode_symbol_pvh_volume = R.layout.layout_mode_symbol_pvh_volume;
    public final static int layout_mode_symbol_quote_summary = R.layout.layout_mode_symbol_quote_summary;
    public final static int layout_mode_symbol_quote_summary_view = R.layout.layout_mode_symbol_quote_summary_view;
    public final static int layout_mode_symbol_quote_summary_view_item = R.layout.layout_mode_symbol_quote_summary_view_item;
    public final static int layout_mode_symbol_rationbar_view = R.layout.layout_mode_symbol_rationbar_view;
    public final static int layout_mode_symbol_support_pressure_table = R.layout.layout_mode_symbol_support_pressure_table;
    public final static int layout_mode_symbol_support_pressure_table_full = R.layout.layout_mode_symbol_support_pressure_table_full;
    public final static int layout_mode_symbol_support_pressure_table_full_list_item = R.layout.layout_mode_symbol_support_pressure_table_full_list_item;
    public final static int layout_mode_symbol_support_pressure_table_list_item = R.layout.layout_mode_symbol_support_pressure_table_list_item;
    public final static int layout_mode_symbol_text_view_pair = R.layout.layout_mode_symbol_text_view_pair;
    public final static int layout_mode_symbol_tick_detail_header_text_view = R.layout.layout_mode_symbol_tick_detail_header_text_view;
    public final static int layout_mode_symbol_tick_detail_list_row_view = R.layout.layout_mode_symbol_tick_detail_list_row_view;
    public final static int layout_mode_symbol_tick_detail_list_view = R.layout.layout_mode_symbol_tick_detail_list_view;
    /**
     * The after hour and odd tick list layouts are two more variants of the tick detail list; each
     * is its own id, and a caller picks one by which field it reads.
     */
    public final static int layout_mode_symbol_tick_detail_list_view_after_hour = R.layout.layout_mode_symbol_tick_detail_list_view_after_hour;
    public final static int layout_mode_symbol_tick_detail_list_view_odd = R.layout.layout_mode_symbol_tick_detail_list_view_odd;
    /**
     * Three landscape title layouts stand beside the portrait title view; Android does not choose
     * between these names by orientation, so the caller inflates the one it wants.
     */
    public final static int layout_mode_symbol_title_mode_landscape = R.layout.layout_mode_symbol_title_mode_landscape;
    public final static int layout_mode_symbol_title_view = R.layout.layout_mode_symbol_title_view;
    public final static int layout_mode_symbol_title_view_landscape = R.layout.layout_mode_symbol_title_view_landscape;
    public final static int layout_mode_symbol_web_view = R.layout.layout_mode_symbol_web_view;
  }

  /** String resource ids. */
  public static final class StringRes
  {
    /**
     * String ids resolve with getString or getText; a string holding format specifiers needs
     * getString with arguments, and plain getString returns the specifiers unfilled.
     */
    public final static int string_GEN_Ask = R.string.string_GEN_Ask;
    public final static int string_GEN_Bid = R.string.string_GEN_Bid;
    /**
     * Kept as an id like the others, so the caller decides how the resolved text is combined with
     * a number.
     */
    public final static int string_GEN_Percentage = R.string.string_GEN_Percentage;
    public final static int string_SYM_PVH_Submode_Title = R.string.string_SYM_PVH_Submode_Title;
    /**
     * The best ask size and best bid size strings are separate ids, so each side of the quote
     * summary reads its own label.
     */
    public final static int string_SYM_quote_summary_best_ask_size = R.string.string_SYM_quote_summary_best_ask_size;
    public final static int string_SYM_quote_summary_best_bid_size = R.string.string_SYM_quote_summary_best_bid_size;
    public final static int string_SYM_support_pressure_table_Submode_Title1 = R.string.string_SYM_support_pressure_table_Submode_Title1;
    public final static int string_field_price = R.string.string_field_price;
    /**
     * Four odd in day trade strings are aliased here, for high, low, open and pre close, each as
     * its own id.
     */
    public final static int string_mode_quote_summary_odd_in_day_trade_high = R.string.string_mode_quote_summary_odd_in_day_trade_high;
    public final static int string_mode_quote_summary_odd_in_day_trade_low = R.string.string_mode_quote_summary_odd_in_day_trade_low;
    public final static int string_mode_quote_summary_odd_in_day_trade_open = R.string.string_mode_quote_summary_odd_in_day_trade_open;
    public final static int string_mode_quote_summary_odd_in_day_trade_pre_close = R.string.string_mode_quote_summary_odd_in_day_trade_pre_close;
    public final static int string_mode_quote_summary_related_symbol_desc_odd = R.string.string_mode_quote_summary_related_symbol_desc_odd;
    /**
     * The ask price odd and bid price odd strings mirror the title view's sell and buy text ids
     * above, but the link is made only by the code that sets the text.
     */
    public final static int string_mode_symbol_title_view_ask_price_odd = R.string.string_mode_symbol_title_view_ask_price_odd;
    public final static int string_mode_symbol_title_view_bid_price_odd = R.string.string_mode_symbol_title_view_bid_price_odd;
    /**
     * Both relate strings are plain ids; which of them a related view shows is decided by the
     * caller, not by this class.
     */
    public final static int string_relate_board = R.string.string_relate_board;
    public final static int string_relate_odd = R.string.string_relate_odd;
  }

  /** Styleable arrays and attribute indexes. */
  public static final class Styleable
  {
    /**
     * Each int[] alias holds the very array object held by R, not a copy, because array assignment
     * in Java copies only the reference; writing into it changes what R and every reader of this
     * alias see.
     */
    public final static int[] DJBAQueueView = R.styleable.DJBAQueueView;
    /**
     * The int fields after each array are indexes into that array's TypedArray; for example
     * getDimensionPixelSize(DJBAQueueView_android_textSize, fallback) returns the fallback when
     * the attribute is unset, and the TypedArray must be recycled after use.
     */
    public final static int DJBAQueueView_android_fontFamily = R.styleable.DJBAQueueView_android_fontFamily;
    public final static int DJBAQueueView_android_textSize = R.styleable.DJBAQueueView_android_textSize;
    public final static int DJBAQueueView_android_textStyle = R.styleable.DJBAQueueView_android_textStyle;
    /**
     * quoteRowNum is read as an index into the DJBAQueueView attributes only; using it with the
     * TypedArray of another styleable reads an unrelated slot.
     */
    public final static int DJBAQueueView_quoteRowNum = R.styleable.DJBAQueueView_quoteRowNum;
    /**
     * The emg summary styleable has fontFamily, textSize and textStyle indexes aliased here, the
     * same three as DJBAQueueView but without a row count entry.
     */
    public final static int[] DJEmgBASummaryView = R.styleable.DJEmgBASummaryView;
    public final static int DJEmgBASummaryView_android_fontFamily = R.styleable.DJEmgBASummaryView_android_fontFamily;
    public final static int DJEmgBASummaryView_android_textSize = R.styleable.DJEmgBASummaryView_android_textSize;
    public final static int DJEmgBASummaryView_android_textStyle = R.styleable.DJEmgBASummaryView_android_textStyle;
    /**
     * The quote summary mode styleable has three attribute indexes here: columnSize, oddMode and
     * visibleRowCount.
     */
    public final static int[] DJSymbolQuoteSummaryMode = R.styleable.DJSymbolQuoteSummaryMode;
    /**
     * Index fields such as this one are positions in the DJSymbolQuoteSummaryMode array and only
     * mean something inside a TypedArray obtained with that same array.
     */
    public final static int DJSymbolQuoteSummaryMode_columnSize = R.styleable.DJSymbolQuoteSummaryMode_columnSize;
    public final static int DJSymbolQuoteSummaryMode_oddMode = R.styleable.DJSymbolQuoteSummaryMode_oddMode;
    public final static int DJSymbolQuoteSummaryMode_visibleRowCount = R.styleable.DJSymbolQuoteSummaryMode_visibleRowCount;
  }

  /** Styleable arrays and attribute indexes. */
  public static final class StyleableRes
  {
    /**
     * The DJBASummaryView array and its three indexes are a separate styleable from
     * DJEmgBASummaryView, so each view type must obtain its attributes with its own array.
     */
    public final static int[] DJBASummaryView = R.styleable.DJBASummaryView;
    public final static int DJBASummaryView_android_fontFamily = R.styleable.DJBASummaryView_android_fontFamily;
    public final static int DJBASummaryView_android_textSize = R.styleable.DJBASummaryView_android_textSize;
    public final static int DJBASummaryView_android_textStyle = R.styleable.DJBASummaryView_android_textStyle;
    /**
     * Only the array itself is aliased for this styleable in this class, so passing it to
     * obtainStyledAttributes yields a TypedArray whose indexes must be taken from R.
     */
    public final static int[] DJSymbolSupportPressureTableMode = R.styleable.DJSymbolSupportPressureTableMode;
  }
}
