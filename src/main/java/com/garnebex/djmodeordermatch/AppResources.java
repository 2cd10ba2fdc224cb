/*
 * Collects resource ids in one class: every field reads the same-named field of the R class
 * generated for this package, grouped by resource kind into nested classes. There is no method or
 * state, so colours, sizes, views and text only take shape when callers pass these ints to Android
 * calls such as getColor, getDimension, findViewById, LayoutInflater.inflate or getString. Some
 * resources can be reached twice, once through a capitalised group and once through a lower-case
 * group named like R's own nested classes; both read the same R field and so hold equal ints.
 */
package com.garnebex.djmodeordermatch;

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
     * Colour ids must be resolved with Context.getColor or Resources.getColor before use; passing
     * the id to a call that expects an ARGB value, such as setTextColor(int), paints with the id's
     * bits instead of the colour.
     */
    public final static int color_QUO_SymbolNameFG = R.color.color_QUO_SymbolNameFG;
    public final static int holding_query_gainloss_background = R.color.holding_query_gainloss_background;
    public final static int query_table_buy_text = R.color.query_table_buy_text;
    /**
     * The buy, sell and fail row colours are independent ids with nothing here linking them, so
     * choosing one per row is left to the caller.
     */
    public final static int query_table_row_buy = R.color.query_table_row_buy;
    public final static int query_table_row_divider = R.color.query_table_row_divider;
    public final static int query_table_row_fail = R.color.query_table_row_fail;
    public final static int query_table_row_sell = R.color.query_table_row_sell;
    public final static int query_table_sell_text = R.color.query_table_sell_text;
    public final static int trade_listview_first_column_text_color = R.color.trade_listview_first_column_text_color;
  }

  /** Dimension resource ids. */
  public static final class DimenRes
  {
    /**
     * Dimension ids yield pixels through Resources: getDimension returns a float already scaled
     * for the display, so a 10dp value on a screen of density 2.0 gives 20.0, and
     * getDimensionPixelSize rounds that to an int.
     */
    public final static int dimen_size_text_22sp = R.dimen.dimen_size_text_22sp;
    public final static int holding_query_gainloss_height = R.dimen.holding_query_gainloss_height;
    /**
     * Layout parameters, margins and padding take whole pixels, which getDimensionPixelSize or
     * getDimensionPixelOffset supply from these ids.
     */
    public final static int order_query_table_outline = R.dimen.order_query_table_outline;
    public final static int order_query_view_left_right = R.dimen.order_query_view_left_right;
    public final static int trade_holding_fut_divider_height = R.dimen.trade_holding_fut_divider_height;
    public final static int trade_holding_list_button_height = R.dimen.trade_holding_list_button_height;
    /**
     * Text-size dimensions come back from getDimension in pixels, while
     * TextView.setTextSize(float) reads its argument as sp; passing the pixel value there scales
     * it a second time, whereas setTextSize(TypedValue.COMPLEX_UNIT_PX, size) takes it as is.
     */
    public final static int trade_holding_list_header_text_size = R.dimen.trade_holding_list_header_text_size;
    public final static int trade_holding_list_text_size = R.dimen.trade_holding_list_text_size;
    public final static int trade_setting_item_height = R.dimen.trade_setting_item_height;
    public final static int trade_setting_no_filter_top_margin = R.dimen.trade_setting_no_filter_top_margin;
  }

  /** Drawable resource ids. */
  public static final class DrawableRes
  {
    public final static int bg_oq_table_buy_bottom_border = R.drawable.bg_oq_table_buy_bottom_border;
    public final static int bg_oq_table_sell_bottom_border = R.drawable.bg_oq_table_sell_bottom_border;
    public final static int bg_orderquery_table_buy = R.drawable.bg_orderquery_table_buy;
    public final static int bg_orderquery_table_sell = R.drawable.bg_orderquery_table_sell;
    /**
     * Holds the same int as drawable.bg_transparent below, because both read
     * R.drawable.bg_transparent; either reference works.
     */
    public final static int bg_transparent = R.drawable.bg_transparent;
    public final static int quote_field_view_border = R.drawable.quote_field_view_border;
    public final static int trade_holding_list_item_bg = R.drawable.trade_holding_list_item_bg;
  }

  /** View ids. */
  public static final class IdRes
  {
    /**
     * View ids are searched with findViewById in a tree built from a layout that declares them;
     * the call returns null when the id is missing from that tree, so each id goes with its
     * layout.
     */
    public final static int close_btn = R.id.close_btn;
    public final static int del_mod_btn = R.id.del_mod_btn;
    public final static int error_group = R.id.error_group;
    public final static int error_msg = R.id.error_msg;
    public final static int holding_gainloss_container = R.id.holding_gainloss_container;
    public final static int id_holding_catch_touch_view = R.id.id_holding_catch_touch_view;
    public final static int id_holding_query_query_cond_group = R.id.id_holding_query_query_cond_group;
    public final static int id_holding_query_query_condition = R.id.id_holding_query_query_condition;
    public final static int id_holding_query_query_date = R.id.id_holding_query_query_date;
    public final static int id_holding_quote_table_container = R.id.id_holding_quote_table_container;
    public final static int id_holding_quote_table_view = R.id.id_holding_quote_table_view;
    public final static int id_matchquery_fut_subtotal_buy_amount = R.id.id_matchquery_fut_subtotal_buy_amount;
    public final static int id_matchquery_fut_subtotal_sell_amount = R.id.id_matchquery_fut_subtotal_sell_amount;
    public final static int id_matchquery_subtotal_long = R.id.id_matchquery_subtotal_long;
    public final static int id_matchquery_subtotal_long_desc = R.id.id_matchquery_subtotal_long_desc;
    public final static int id_matchquery_subtotal_short = R.id.id_matchquery_subtotal_short;
    public final static int id_matchquery_subtotal_short_desc = R.id.id_matchquery_subtotal_short_desc;
    public final static int id_quote_field_option_table = R.id.id_quote_field_option_table;
    public final static int id_quote_info_row_header_container = R.id.id_quote_info_row_header_container;
    public final static int id_quote_info_row_hsv = R.id.id_quote_info_row_hsv;
    public final static int id_quote_info_row_info_container = R.id.id_quote_info_row_info_container;
    public final static int id_quote_info_row_root = R.id.id_quote_info_row_root;
    public final static int id_quote_table = R.id.id_quote_table;
    public final static int id_quote_tag_anchor_view = R.id.id_quote_tag_anchor_view;
    /**
     * Being R.id values, these ids are accepted as keys by View.setTag(int, Object), which rejects
     * keys that are not resource ids.
     */
    public final static int id_quote_tag_data_index = R.id.id_quote_tag_data_index;
    public final static int id_quote_tag_fid = R.id.id_quote_tag_fid;
    public final static int id_quote_tag_hit_cell = R.id.id_quote_tag_hit_cell;
    public final static int id_trade_holding_gainloss_desc = R.id.id_trade_holding_gainloss_desc;
    public final static int id_trade_holding_gainloss_title = R.id.id_trade_holding_gainloss_title;
    public final static int id_trade_holding_premiums_desc = R.id.id_trade_holding_premiums_desc;
    public final static int id_trade_holding_premiums_title = R.id.id_trade_holding_premiums_title;
    public final static int id_trade_holding_query_toolbar_view = R.id.id_trade_holding_query_toolbar_view;
    public final static int id_trade_matchquery_fut_subtotal = R.id.id_trade_matchquery_fut_subtotal;
    public final static int id_trade_matchquery_subtotal = R.id.id_trade_matchquery_subtotal;
    public final static int id_trade_query_toolbar_view = R.id.id_trade_query_toolbar_view;
    public final static int matchquery_filter_symbol_filter_view = R.id.matchquery_filter_symbol_filter_view;
    public final static int matchquery_filter_symbol_result = R.id.matchquery_filter_symbol_result;
    public final static int matchquery_subtotal_left_arrow = R.id.matchquery_subtotal_left_arrow;
    public final static int matchquery_subtotal_right_arrow = R.id.matchquery_subtotal_right_arrow;
    public final static int matchquery_subtotal_view_pager = R.id.matchquery_subtotal_view_pager;
    public final static int oq_bs_symbol_group = R.id.oq_bs_symbol_group;
    public final static int oq_detail_account = R.id.oq_detail_account;
    public final static int oq_detail_bs = R.id.oq_detail_bs;
    public final static int oq_detail_date = R.id.oq_detail_date;
    public final static int oq_detail_date_dock = R.id.oq_detail_date_dock;
    public final static int oq_detail_order_no = R.id.oq_detail_order_no;
    public final static int oq_detail_order_no_dock = R.id.oq_detail_order_no_dock;
    public final static int oq_detail_sellover = R.id.oq_detail_sellover;
    public final static int oq_detail_situation = R.id.oq_detail_situation;
    public final static int oq_detail_symbol1 = R.id.oq_detail_symbol1;
    public final static int oq_detail_symbol2 = R.id.oq_detail_symbol2;
    public final static int oq_detail_table = R.id.oq_detail_table;
    public final static int orderquery_detail_listview = R.id.orderquery_detail_listview;
    public final static int orderquery_query_cond_group = R.id.orderquery_query_cond_group;
    public final static int orderquery_query_condition = R.id.orderquery_query_condition;
    public final static int orderquery_query_date = R.id.orderquery_query_date;
    public final static int setting_filter_container = R.id.setting_filter_container;
    public final static int setting_filter_detail_text = R.id.setting_filter_detail_text;
    public final static int setting_filter_sum_detail_container = R.id.setting_filter_sum_detail_container;
    public final static int setting_filter_sum_text = R.id.setting_filter_sum_text;
    public final static int setting_refresh_text = R.id.setting_refresh_text;
    public final static int setting_row_refresh_text = R.id.setting_row_refresh_text;
    public final static int setting_row_title_setting_text = R.id.setting_row_title_setting_text;
    public final static int setting_title_setting_text = R.id.setting_title_setting_text;
    public final static int trade_filter_more_icon = R.id.trade_filter_more_icon;
    public final static int trade_filter_text = R.id.trade_filter_text;
    /**
     * Shares its name with LayoutRes.trade_setting_view but reads R.id instead of R.layout, so the
     * two are different resources: findViewById needs this one and LayoutInflater.inflate the
     * layout one.
     */
    public final static int trade_setting_view = R.id.trade_setting_view;
  }

  /** Layout resource ids. */
  public static final class LayoutRes
  {
    /**
     * Layout ids are passed to LayoutInflater.inflate, which creates a new view tree on every
     * call; inflating the same id twice gives two independent trees whose views carry the same
     * view ids.
     */
    public final static int layout_holding_gainloss = R.layout.layout_holding_gainloss;
    public final static int layout_match_query_fut_subtotal = R.layout.layout_match_query_fut_subtotal;
    public final static int layout_match_query_subtotal_item = R.layout.layout_match_query_subtotal_item;
    public final static int layout_oq_detail = R.layout.layout_oq_detail;
    public final static int layout_quote_field_view = R.layout.layout_quote_field_view;
    public final static int layout_quote_info_row = R.layout.layout_quote_info_row;
    public final static int match_query_subtotal = R.layout.match_query_subtotal;
    public final static int trade_filter_textview = R.layout.trade_filter_textview;
    public final static int trade_setting_view = R.layout.trade_setting_view;
    public final static int trade_setting_view_container = R.layout.trade_setting_view_container;
  }

  /** String resource ids. */
  public static final class StringRes
  {
    /**
     * String ids become text through getString, which picks the resource for the current locale;
     * where a string holds format specifiers, getString(id, args) fills them in.
     */
    public final static int action_msg_same_price = R.string.action_msg_same_price;
    public final static int future_unit = R.string.future_unit;
    public final static int messageBoxCancel = R.string.messageBoxCancel;
    public final static int messageBoxConfirm = R.string.messageBoxConfirm;
    public final static int messageBoxTitle = R.string.messageBoxTitle;
    public final static int messageWarning = R.string.messageWarning;
    public final static int odd_unit = R.string.odd_unit;
    public final static int price_unit = R.string.price_unit;
    public final static int string_msg_ca_apply_hint_no = R.string.string_msg_ca_apply_hint_no;
    public final static int string_msg_ca_apply_hint_yes = R.string.string_msg_ca_apply_hint_yes;
    public final static int string_widget_ca_notice = R.string.string_widget_ca_notice;
    public final static int trade_holding_query_gainloss_desc = R.string.trade_holding_query_gainloss_desc;
    public final static int trade_holding_query_gainloss_fut_desc = R.string.trade_holding_query_gainloss_fut_desc;
    public final static int trade_holding_query_gainloss_title_desc_all = R.string.trade_holding_query_gainloss_title_desc_all;
    public final static int trade_holding_query_gainloss_title_desc_cash = R.string.trade_holding_query_gainloss_title_desc_cash;
    public final static int trade_holding_query_gainloss_title_desc_daytrade = R.string.trade_holding_query_gainloss_title_desc_daytrade;
    public final static int trade_holding_query_gainloss_title_desc_margin = R.string.trade_holding_query_gainloss_title_desc_margin;
    public final static int trade_holding_query_gainloss_title_desc_odd = R.string.trade_holding_query_gainloss_title_desc_odd;
    public final static int trade_holdingquery_qty_different_hint = R.string.trade_holdingquery_qty_different_hint;
    public final static int trade_match_query_cash_long_desc = R.string.trade_match_query_cash_long_desc;
    public final static int trade_match_query_cash_short_desc = R.string.trade_match_query_cash_short_desc;
    public final static int trade_match_query_long_desc = R.string.trade_match_query_long_desc;
    public final static int trade_match_query_margin_long_long_desc = R.string.trade_match_query_margin_long_long_desc;
    public final static int trade_match_query_margin_long_short_desc = R.string.trade_match_query_margin_long_short_desc;
    public final static int trade_match_query_margin_short_long_desc = R.string.trade_match_query_margin_short_long_desc;
    public final static int trade_match_query_margin_short_short_desc = R.string.trade_match_query_margin_short_short_desc;
    public final static int trade_match_query_short_desc = R.string.trade_match_query_short_desc;
    public final static int trade_setting_filter_detail = R.string.trade_setting_filter_detail;
    public final static int trade_setting_filter_sum = R.string.trade_setting_filter_sum;
    public final static int trade_setting_title_item = R.string.trade_setting_title_item;
  }

  /** Dimension resource ids. */
  public static final class dimen
  {
    /**
     * This lower-case group is named like R's nested class; its one field reads the same R.dimen
     * field as DimenRes.trade_holding_fut_divider_height, so the two hold equal ints.
     */
    public final static int trade_holding_fut_divider_height = R.dimen.trade_holding_fut_divider_height;
  }

  /** Drawable resource ids. */
  public static final class drawable
  {
    public final static int bg_transparent = R.drawable.bg_transparent;
  }

  /** Layout resource ids. */
  public static final class layout
  {
    /**
     * These three layout ids exist only in this lower-case group and not in LayoutRes, so code
     * referring to them has to go through AppResources.layout.
     */
    public final static int layout_trade_holdingquery = R.layout.layout_trade_holdingquery;
    public final static int layout_trade_matchquery = R.layout.layout_trade_matchquery;
    public final static int layout_trade_orderquery = R.layout.layout_trade_orderquery;
  }
}
