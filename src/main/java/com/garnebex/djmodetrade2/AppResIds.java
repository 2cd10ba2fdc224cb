/*
 * Maps generated Android resource ids onto static int and int[] fields, grouped in nested classes
 * by resource kind, so code can write AppResIds.ColorRes.Red instead of R.color.Red. There are no
 * methods. Each field is assigned once, when its nested class is first initialized, by reading the
 * matching field of R, so every alias equals R's id. Several nested classes cover the same
 * resource kind and repeat the same resource, so different aliases for one resource hold equal
 * ints. Nothing here resolves a resource: a Context or Resources call still has to turn each id
 * into a color, size, string, view or layout.
 */
package com.garnebex.djmodetrade2;

/**
 * Holds only int aliases of generated resource ids (colours, dimensions, drawables, view ids,
 * layouts, strings, styleables). Each field is named after the resource it points at, so callers
 * keep their names while the resources live in one table.
 */
public final class AppResIds
{
  /** Color resource ids. */
  public static final class Color
  {
    /**
     * R.color.Black is aliased here and again in ColorIds, ColorRes, Colors and color. All five
     * fields hold the same int, so any of them can be compared with another, or with
     * R.color.Black, using a plain ==.
     */
    public final static int Black = R.color.Black;
  }

  /** Color resource ids. */
  public static final class ColorIds
  {
    /**
     * This holds a color resource id, not an ARGB value. To paint with it, resolve it through
     * Resources or ContextCompat.getColor first. Passing it straight to setTextColor(int) would
     * treat the id's bits as a color.
     */
    public final static int Black = R.color.Black;
    /**
     * Only the _2 variant of the default order background is aliased in this class. The unsuffixed
     * color_TRA_TradeOrderDefaultBG lives in ColorRes. The two are separate resources, so their
     * ids differ and cannot be swapped for each other.
     */
    public final static int color_TRA_TradeOrderDefaultBG_2 = R.color.color_TRA_TradeOrderDefaultBG_2;
    /**
     * A color resource may be a state list. For such a resource, getColorStateList keeps the
     * per-state colors, while getColor returns a single default color.
     */
    public final static int text_selector_trade_order_button = R.color.text_selector_trade_order_button;
    /**
     * The same resource is also aliased in ColorRes and color with an equal value. ColorRes also
     * carries the matching _disable entry, which this class does not list.
     */
    public final static int tradebar_sell_button_hint_text_color_enable = R.color.tradebar_sell_button_hint_text_color_enable;
  }

  /** Color resource ids. */
  public static final class ColorRes
  {
    /**
     * This is the broadest color table. It is the only nested class that holds Red, the enabled
     * and disabled hint colors, and the confirm-screen buy, sell and status text colors.
     */
    public final static int Black = R.color.Black;
    public final static int Red = R.color.Red;
    /**
     * Like every field here, the right side is a field of R, not a literal. Whether the alias is a
     * compile-time constant, and so can appear as a switch case label, depends on whether that R
     * field is itself a constant.
     */
    public final static int color_SYM_TitleTextFG = R.color.color_SYM_TitleTextFG;
    public final static int color_TRA_TradeConfirmAccountFG = R.color.color_TRA_TradeConfirmAccountFG;
    public final static int color_TRA_TradeOrderDefaultBG = R.color.color_TRA_TradeOrderDefaultBG;
    public final static int text_color_trade_order_confirm_buy = R.color.text_color_trade_order_confirm_buy;
    public final static int text_color_trade_order_confirm_sell = R.color.text_color_trade_order_confirm_sell;
    public final static int text_color_trade_order_confirm_status = R.color.text_color_trade_order_confirm_status;
    public final static int text_color_tradebar_stock_subview_tt_after_price = R.color.text_color_tradebar_stock_subview_tt_after_price;
    public final static int text_color_tradebar_stock_subview_xnumberpicker_hint = R.color.text_color_tradebar_stock_subview_xnumberpicker_hint;
    /**
     * Paired with the enable entry that follows. The two ids differ, so showing a button as
     * enabled or disabled comes down to choosing one of these two ints and resolving it.
     */
    public final static int tradebar_sell_button_hint_text_color_disable = R.color.tradebar_sell_button_hint_text_color_disable;
    public final static int tradebar_sell_button_hint_text_color_enable = R.color.tradebar_sell_button_hint_text_color_enable;
  }

  /** Color resource ids. */
  public static final class Colors
  {
    /**
     * A single-entry alias of R.color.Black, equal to Color.Black, ColorIds.Black, ColorRes.Black
     * and color.Black.
     */
    public final static int Black = R.color.Black;
  }

  /** Dimension resource ids. */
  public static final class DimenIds
  {
    /**
     * A dimension id becomes a size only through Resources. getDimension returns a float in
     * pixels, getDimensionPixelSize rounds to an int of at least one pixel for a nonzero size, and
     * getDimensionPixelOffset truncates. The id itself is not a size.
     */
    public final static int dimen_auto_suggestion_control_listview_divider_height = R.dimen.dimen_auto_suggestion_control_listview_divider_height;
    public final static int dimen_auto_suggestion_control_text_view_dock_radius = R.dimen.dimen_auto_suggestion_control_text_view_dock_radius;
    public final static int dimen_auto_suggestion_dropdown_list_row_view_height = R.dimen.dimen_auto_suggestion_dropdown_list_row_view_height;
    /**
     * The 4sp and 5sp entries are separate resources. The number in each name cannot be read back
     * from the id, which is an opaque generated int; the actual size comes only from resolving it.
     */
    public final static int dimen_size_4sp = R.dimen.dimen_size_4sp;
    public final static int dimen_size_5sp = R.dimen.dimen_size_5sp;
    /**
     * The lowercase dimen class holds the other size ids, and the two dimension tables share no
     * field. A size must be looked up in whichever of the two lists it.
     */
    public final static int dimen_trade_button_padding_2 = R.dimen.dimen_trade_button_padding_2;
  }

  /** Drawable resource ids. */
  public static final class DrawableIds
  {
    /**
     * A drawable id is passed to calls such as setBackgroundResource or ContextCompat.getDrawable.
     * The int carries no drawable of its own until one of those calls loads it.
     */
    public final static int drawable_trade_order_bg_corner_3dp_green = R.drawable.drawable_trade_order_bg_corner_3dp_green;
    public final static int drawable_trade_order_bg_corner_3dp_red = R.drawable.drawable_trade_order_bg_corner_3dp_red;
    public final static int drawable_trade_order_bg_corner_3dp_white = R.drawable.drawable_trade_order_bg_corner_3dp_white;
    /**
     * The left, mid and right selectors are three separate resources. Nothing in this table ties
     * them together except their names.
     */
    public final static int selector_trade_bar_left_bg = R.drawable.selector_trade_bar_left_bg;
    public final static int selector_trade_bar_mid_bg = R.drawable.selector_trade_bar_mid_bg;
    public final static int selector_trade_bar_right_bg = R.drawable.selector_trade_bar_right_bg;
  }

  /** Drawable resource ids. */
  public static final class DrawableRes
  {
    /**
     * DrawableRes, DrawableIds and the lowercase drawable class share no field. Each drawable
     * alias exists in exactly one of the three, so a new drawable needs a field added to just one
     * table.
     */
    public final static int bg_orderquery_table_buy = R.drawable.bg_orderquery_table_buy;
    public final static int bg_orderquery_table_sell = R.drawable.bg_orderquery_table_sell;
    public final static int bg_trade_order_confirm_btn_enable = R.drawable.bg_trade_order_confirm_btn_enable;
    public final static int divider_order_confirm_horizontal_2_v2 = R.drawable.divider_order_confirm_horizontal_2_v2;
    public final static int divider_order_confirm_horizontal_v2 = R.drawable.divider_order_confirm_horizontal_v2;
    /**
     * The buy_left and sell_left corner drawables are distinct ids. Choosing between them for a
     * buy or sell order is a plain selection of one int.
     */
    public final static int drawable_trade_order_bg_corner_3dp_buy_left = R.drawable.drawable_trade_order_bg_corner_3dp_buy_left;
    public final static int drawable_trade_order_bg_corner_3dp_sell_left = R.drawable.drawable_trade_order_bg_corner_3dp_sell_left;
  }

  /** View ids. */
  public static final class IdIds
  {
    /**
     * View ids are what findViewById takes. The lookup returns null when no view in the searched
     * hierarchy carries the id, so having the id does not guarantee a match in a given layout.
     */
    public final static int id_id_tradebar_cond_icon = R.id.id_id_tradebar_cond_icon;
    public final static int id_ll_trade_info_container = R.id.id_ll_trade_info_container;
    public final static int id_ll_trade_info_label = R.id.id_ll_trade_info_label;
    /**
     * Also listed in IdRes and id with the same value. One view id can appear in several layouts,
     * and findViewById returns the first match in its depth-first search.
     */
    public final static int id_trade_order_five_price_keyboard = R.id.id_trade_order_five_price_keyboard;
    public final static int id_trade_order_request_price_btn = R.id.id_trade_order_request_price_btn;
    public final static int id_tradebar_cond_block = R.id.id_tradebar_cond_block;
    public final static int id_tradebar_cond_text = R.id.id_tradebar_cond_text;
    public final static int id_tradebar_info_calcstock_progress = R.id.id_tradebar_info_calcstock_progress;
    public final static int id_tradebar_priceselect_btn = R.id.id_tradebar_priceselect_btn;
    public final static int id_tradebar_qtyselect_picker = R.id.id_tradebar_qtyselect_picker;
    public final static int id_tradebar_symbolselect_control = R.id.id_tradebar_symbolselect_control;
    public final static int id_tv_trade_info_value = R.id.id_tv_trade_info_value;
  }

  /** View ids. */
  public static final class IdRes
  {
    /**
     * The largest view-id table. It repeats several ids that are also kept in IdIds, Ids and id,
     * for example id_tradebar_qtyselect_picker, and every repeat holds the same int.
     */
    public final static int id_action_type = R.id.id_action_type;
    public final static int id_action_type_bs = R.id.id_action_type_bs;
    /**
     * The buy, sell and bs action ids are distinct resources. Code that checks a clicked view's
     * getId() can compare it with these fields directly, subject to the compile-time-constant
     * point noted in ColorRes.
     */
    public final static int id_action_type_buy = R.id.id_action_type_buy;
    public final static int id_action_type_gp = R.id.id_action_type_gp;
    public final static int id_action_type_sell = R.id.id_action_type_sell;
    public final static int id_autosuggestion_dropdown_list = R.id.id_autosuggestion_dropdown_list;
    public final static int id_cancel_btn_gap = R.id.id_cancel_btn_gap;
    public final static int id_confirm_dock = R.id.id_confirm_dock;
    public final static int id_confirm_table_container = R.id.id_confirm_table_container;
    public final static int id_id_tradebar_tradetypegroup_dock = R.id.id_id_tradebar_tradetypegroup_dock;
    public final static int id_id_tradebar_tradetypegroup_icon = R.id.id_id_tradebar_tradetypegroup_icon;
    public final static int id_id_tradebar_tradetypegroup_item = R.id.id_id_tradebar_tradetypegroup_item;
    public final static int id_order_select_symbol_control_multipleline_row_symbol_name = R.id.id_order_select_symbol_control_multipleline_row_symbol_name;
    public final static int id_order_select_symbol_control_row_symbol_id = R.id.id_order_select_symbol_control_row_symbol_id;
    public final static int id_order_select_symbol_control_row_symbol_name = R.id.id_order_select_symbol_control_row_symbol_name;
    public final static int id_oversea_disp_symbol_dock = R.id.id_oversea_disp_symbol_dock;
    public final static int id_select_oversea_symbol_id = R.id.id_select_oversea_symbol_id;
    public final static int id_select_oversea_symbol_name = R.id.id_select_oversea_symbol_name;
    public final static int id_select_symbol_control_search_btn_dock = R.id.id_select_symbol_control_search_btn_dock;
    public final static int id_select_symbol_control_symbol_dock = R.id.id_select_symbol_control_symbol_dock;
    public final static int id_select_symbol_control_text = R.id.id_select_symbol_control_text;
    public final static int id_select_symbol_control_text_progressbar = R.id.id_select_symbol_control_text_progressbar;
    public final static int id_trade_order_confirm_action_msg = R.id.id_trade_order_confirm_action_msg;
    public final static int id_trade_order_confirm_action_msg_title = R.id.id_trade_order_confirm_action_msg_title;
    public final static int id_trade_order_confirm_bstype = R.id.id_trade_order_confirm_bstype;
    public final static int id_trade_order_confirm_cancel_btn = R.id.id_trade_order_confirm_cancel_btn;
    public final static int id_trade_order_confirm_close_btn = R.id.id_trade_order_confirm_close_btn;
    public final static int id_trade_order_confirm_info_account = R.id.id_trade_order_confirm_info_account;
    public final static int id_trade_order_confirm_info_account_group = R.id.id_trade_order_confirm_info_account_group;
    public final static int id_trade_order_confirm_info_dispNo = R.id.id_trade_order_confirm_info_dispNo;
    public final static int id_trade_order_confirm_info_price = R.id.id_trade_order_confirm_info_price;
    public final static int id_trade_order_confirm_info_status = R.id.id_trade_order_confirm_info_status;
    public final static int id_trade_order_confirm_info_symbol = R.id.id_trade_order_confirm_info_symbol;
    public final static int id_trade_order_confirm_info_table = R.id.id_trade_order_confirm_info_table;
    public final static int id_trade_order_confirm_info_tdate = R.id.id_trade_order_confirm_info_tdate;
    public final static int id_trade_order_confirm_info_tt_ot = R.id.id_trade_order_confirm_info_tt_ot;
    public final static int id_trade_order_confirm_query_btn = R.id.id_trade_order_confirm_query_btn;
    /**
     * The send, cancel, close and query buttons on the confirm layout have separate ids, so one
     * click listener can tell them apart by getId().
     */
    public final static int id_trade_order_confirm_send_btn = R.id.id_trade_order_confirm_send_btn;
    public final static int id_trade_order_confirm_title = R.id.id_trade_order_confirm_title;
    public final static int id_trade_order_five_price_keyboard = R.id.id_trade_order_five_price_keyboard;
    public final static int id_trade_order_request_price_btn = R.id.id_trade_order_request_price_btn;
    public final static int id_trade_order_select_symbol_control_row1 = R.id.id_trade_order_select_symbol_control_row1;
    public final static int id_trade_order_select_symbol_control_row2 = R.id.id_trade_order_select_symbol_control_row2;
    public final static int id_tradebar_area_group = R.id.id_tradebar_area_group;
    public final static int id_tradebar_currency_group = R.id.id_tradebar_currency_group;
    public final static int id_tradebar_info_calcstock_group = R.id.id_tradebar_info_calcstock_group;
    public final static int id_tradebar_info_calcstock_label = R.id.id_tradebar_info_calcstock_label;
    public final static int id_tradebar_info_calcstock_progress = R.id.id_tradebar_info_calcstock_progress;
    public final static int id_tradebar_info_calcstock_value = R.id.id_tradebar_info_calcstock_value;
    public final static int id_tradebar_info_dock = R.id.id_tradebar_info_dock;
    public final static int id_tradebar_info_main_control_desc = R.id.id_tradebar_info_main_control_desc;
    public final static int id_tradebar_info_mark_short_sell_desc = R.id.id_tradebar_info_mark_short_sell_desc;
    public final static int id_tradebar_info_mark_short_sell_dt = R.id.id_tradebar_info_mark_short_sell_dt;
    public final static int id_tradebar_info_mark_warn_msg_desc = R.id.id_tradebar_info_mark_warn_msg_desc;
    public final static int id_tradebar_info_qty_marges_desc = R.id.id_tradebar_info_qty_marges_desc;
    public final static int id_tradebar_ordertypegroup = R.id.id_tradebar_ordertypegroup;
    public final static int id_tradebar_priceselect_picker = R.id.id_tradebar_priceselect_picker;
    public final static int id_tradebar_qtyselect_picker = R.id.id_tradebar_qtyselect_picker;
    /**
     * The cash, margin long and margin short buttons carry separate ids. Like every field here,
     * they are final and fixed once the class has been initialized.
     */
    public final static int id_tradebar_stock_btn_ot_cash = R.id.id_tradebar_stock_btn_ot_cash;
    public final static int id_tradebar_stock_btn_ot_margin_long = R.id.id_tradebar_stock_btn_ot_margin_long;
    public final static int id_tradebar_stock_btn_ot_margin_short = R.id.id_tradebar_stock_btn_ot_margin_short;
    public final static int id_tradebar_symbolselect_control = R.id.id_tradebar_symbolselect_control;
    public final static int id_tradebar_trade_unit_group = R.id.id_tradebar_trade_unit_group;
    public final static int id_tradebar_trade_unit_label = R.id.id_tradebar_trade_unit_label;
    public final static int id_tradebar_trade_unit_string = R.id.id_tradebar_trade_unit_string;
    public final static int id_tradebar_trade_unit_value = R.id.id_tradebar_trade_unit_value;
  }

  /** View ids. */
  public static final class Ids
  {
    /**
     * Ids mixes trade_bar spellings, such as id_trade_bar_price_select_btn, with the tradebar
     * spellings used in other tables, such as id_tradebar_priceselect_btn. These are different
     * resources with different ids, not aliases of each other.
     */
    public final static int id_action_type_stk_day_trade = R.id.id_action_type_stk_day_trade;
    public final static int id_cond_container = R.id.id_cond_container;
    public final static int id_id_tradebar_cond_icon = R.id.id_id_tradebar_cond_icon;
    public final static int id_ll_trade_info_container = R.id.id_ll_trade_info_container;
    public final static int id_trade_bar_price_select_btn = R.id.id_trade_bar_price_select_btn;
    public final static int id_trade_bar_qty_select_picker = R.id.id_trade_bar_qty_select_picker;
    public final static int id_trade_bar_symbol_select_control = R.id.id_trade_bar_symbol_select_control;
    /**
     * id_trade_five_price is a different resource from id_trade_order_five_price_keyboard, which
     * is listed in IdIds, IdRes and id.
     */
    public final static int id_trade_five_price = R.id.id_trade_five_price;
    public final static int id_trade_order_request_price_btn = R.id.id_trade_order_request_price_btn;
    public final static int id_tradebar_info_calcstock_progress = R.id.id_tradebar_info_calcstock_progress;
    public final static int id_tv_cond = R.id.id_tv_cond;
    public final static int id_tv_trade_info_label = R.id.id_tv_trade_info_label;
    public final static int id_tv_trade_info_value = R.id.id_tv_trade_info_value;
  }

  /** Layout resource ids. */
  public static final class LayoutRes
  {
    /**
     * Layout ids go to LayoutInflater.inflate or setContentView. With a parent and attachToRoot
     * false, inflate uses the parent only for layout params and returns the new view. With
     * attachToRoot true, it adds the tree to the parent and returns the parent.
     */
    public final static int layout_autosuggestion_dropdown_list_2 = R.layout.layout_autosuggestion_dropdown_list_2;
    public final static int layout_trade_order_confirm_v2 = R.layout.layout_trade_order_confirm_v2;
    public final static int layout_trade_order_container_future = R.layout.layout_trade_order_container_future;
    public final static int layout_trade_order_container_option = R.layout.layout_trade_order_container_option;
    public final static int layout_trade_order_container_oversea = R.layout.layout_trade_order_container_oversea;
    /**
     * Also aliased in the lowercase layout class with the same value. It is the only layout
     * repeated between the two layout tables.
     */
    public final static int layout_trade_order_container_stock_emg = R.layout.layout_trade_order_container_stock_emg;
    public final static int layout_trade_order_controller_emg = R.layout.layout_trade_order_controller_emg;
    public final static int layout_trade_order_controller_future_m = R.layout.layout_trade_order_controller_future_m;
    public final static int layout_trade_order_controller_future_s = R.layout.layout_trade_order_controller_future_s;
    public final static int layout_trade_order_controller_stock = R.layout.layout_trade_order_controller_stock;
    public final static int layout_trade_order_controller_stock_continuous_trading = R.layout.layout_trade_order_controller_stock_continuous_trading;
    /**
     * The single and multi future layouts are separate resources, as are the future_s and future_m
     * controllers. Picking the single or multi form is a choice between two ids.
     */
    public final static int layout_trade_order_future_multi = R.layout.layout_trade_order_future_multi;
    public final static int layout_trade_order_future_single = R.layout.layout_trade_order_future_single;
    public final static int layout_trade_order_option_m_subview = R.layout.layout_trade_order_option_m_subview;
    public final static int layout_trade_order_option_s_subview = R.layout.layout_trade_order_option_s_subview;
    public final static int layout_trade_order_oversea_area_radio_btn = R.layout.layout_trade_order_oversea_area_radio_btn;
    public final static int layout_trade_order_subview_base = R.layout.layout_trade_order_subview_base;
    public final static int layout_trade_order_subview_emgstock = R.layout.layout_trade_order_subview_emgstock;
    public final static int layout_trade_order_subview_oversea = R.layout.layout_trade_order_subview_oversea;
    public final static int layout_trade_order_subview_stock = R.layout.layout_trade_order_subview_stock;
    public final static int layout_trade_order_subview_stock_continuous = R.layout.layout_trade_order_subview_stock_continuous;
    public final static int layout_widget_order_select_symbol_control_text_row = R.layout.layout_widget_order_select_symbol_control_text_row;
    public final static int layout_widget_trade_order_fo_select_symbol_control_multi = R.layout.layout_widget_trade_order_fo_select_symbol_control_multi;
    public final static int layout_widget_trade_order_fo_select_symbol_control_single = R.layout.layout_widget_trade_order_fo_select_symbol_control_single;
  }

  /** String resource ids. */
  public static final class StringIds
  {
    /**
     * String ids resolve through getString or getText. getString(id, args...) formats the text
     * with String.format rules, so any placeholders in a string are filled only by arguments
     * passed at that call.
     */
    public final static int action_msg_empty_price = R.string.action_msg_empty_price;
    public final static int action_msg_invalid_price = R.string.action_msg_invalid_price;
    public final static int action_msg_invalid_step = R.string.action_msg_invalid_step;
    public final static int action_msg_order_cancel = R.string.action_msg_order_cancel;
    public final static int action_msg_order_cancel_fail = R.string.action_msg_order_cancel_fail;
    public final static int action_msg_order_cancel_success = R.string.action_msg_order_cancel_success;
    public final static int action_msg_preorder_prefix = R.string.action_msg_preorder_prefix;
    public final static int action_msg_preorder_success = R.string.action_msg_preorder_success;
    public final static int action_msg_sending = R.string.action_msg_sending;
    public final static int action_msg_title_error = R.string.action_msg_title_error;
    /**
     * Equal to R.string.app_name.
     */
    public final static int app_name = R.string.app_name;
    public final static int err_msg_price_high = R.string.err_msg_price_high;
    public final static int err_msg_price_low = R.string.err_msg_price_low;
    public final static int err_msg_price_under_fee = R.string.err_msg_price_under_fee;
    public final static int err_msg_price_zero = R.string.err_msg_price_zero;
    public final static int err_msg_trade_order_info = R.string.err_msg_trade_order_info;
    public final static int err_msg_trade_order_tdate = R.string.err_msg_trade_order_tdate;
    public final static int err_msg_trade_order_trade_id = R.string.err_msg_trade_order_trade_id;
    public final static int error_msg_max_qty = R.string.error_msg_max_qty;
    public final static int ftropt_unit = R.string.ftropt_unit;
    public final static int future_unit = R.string.future_unit;
    /**
     * The messageBox title, confirm and cancel texts are three separate ids, each resolved on its
     * own.
     */
    public final static int messageBoxCancel = R.string.messageBoxCancel;
    public final static int messageBoxConfirm = R.string.messageBoxConfirm;
    public final static int messageBoxTitle = R.string.messageBoxTitle;
    public final static int odd_unit = R.string.odd_unit;
    public final static int oq_TT_PreOrder = R.string.oq_TT_PreOrder;
    public final static int oq_TT_Stop = R.string.oq_TT_Stop;
    public final static int oq_TT_Trade = R.string.oq_TT_Trade;
    public final static int oq_buy = R.string.oq_buy;
    public final static int oq_sell = R.string.oq_sell;
    public final static int oq_session_after = R.string.oq_session_after;
    public final static int oq_session_normal = R.string.oq_session_normal;
    public final static int price_unit = R.string.price_unit;
    public final static int stock_unit = R.string.stock_unit;
    public final static int string_GEN_GldUnit_s = R.string.string_GEN_GldUnit_s;
    public final static int string_UIT_Setting = R.string.string_UIT_Setting;
    public final static int string_after_price = R.string.string_after_price;
    public final static int string_auto_suggestion_edit_text_hint = R.string.string_auto_suggestion_edit_text_hint;
    public final static int string_bailmoney = R.string.string_bailmoney;
    public final static int string_broker_cer_missing = R.string.string_broker_cer_missing;
    public final static int string_buy = R.string.string_buy;
    public final static int string_calcstock = R.string.string_calcstock;
    public final static int string_can_day_trade_alert = R.string.string_can_day_trade_alert;
    /**
     * The four cond strings are separate ids. Mapping a chosen condition to its label means
     * selecting one of these fields.
     */
    public final static int string_cond_aon = R.string.string_cond_aon;
    public final static int string_cond_fok = R.string.string_cond_fok;
    public final static int string_cond_ioc = R.string.string_cond_ioc;
    public final static int string_cond_rod = R.string.string_cond_rod;
    public final static int string_confirm_view_custom_day_trade_text = R.string.string_confirm_view_custom_day_trade_text;
    public final static int string_custom_preorder = R.string.string_custom_preorder;
    public final static int string_custom_trade_confirm_info_text = R.string.string_custom_trade_confirm_info_text;
    public final static int string_downlimit_price = R.string.string_downlimit_price;
    public final static int string_emerge = R.string.string_emerge;
    public final static int string_future = R.string.string_future;
    public final static int string_hint_select_price = R.string.string_hint_select_price;
    public final static int string_hint_select_qty = R.string.string_hint_select_qty;
    public final static int string_hint_select_stk = R.string.string_hint_select_stk;
    public final static int string_hint_select_symbol_fo = R.string.string_hint_select_symbol_fo;
    public final static int string_item_can_always_short_title = R.string.string_item_can_always_short_title;
    public final static int string_item_can_mark_title = R.string.string_item_can_mark_title;
    public final static int string_item_long_quota_qty_title = R.string.string_item_long_quota_qty_title;
    public final static int string_item_long_quota_state_title = R.string.string_item_long_quota_state_title;
    public final static int string_item_long_ratio_title = R.string.string_item_long_ratio_title;
    public final static int string_item_short_quota_state_title = R.string.string_item_short_quota_state_title;
    public final static int string_item_short_quota_title = R.string.string_item_short_quota_title;
    public final static int string_item_short_ratio_title = R.string.string_item_short_ratio_title;
    public final static int string_limit_price = R.string.string_limit_price;
    public final static int string_market_price = R.string.string_market_price;
    public final static int string_marketrange_price = R.string.string_marketrange_price;
    public final static int string_msg_ca_apply_hint_no = R.string.string_msg_ca_apply_hint_no;
    public final static int string_msg_ca_apply_hint_yes = R.string.string_msg_ca_apply_hint_yes;
    public final static int string_optType_c = R.string.string_optType_c;
    public final static int string_optType_p = R.string.string_optType_p;
    public final static int string_ot_auto = R.string.string_ot_auto;
    public final static int string_ot_auto_s = R.string.string_ot_auto_s;
    public final static int string_ot_cash_s = R.string.string_ot_cash_s;
    public final static int string_ot_f_daytrade = R.string.string_ot_f_daytrade;
    public final static int string_ot_f_daytrade_s = R.string.string_ot_f_daytrade_s;
    public final static int string_ot_margin_long_s = R.string.string_ot_margin_long_s;
    public final static int string_ot_margin_short_s = R.string.string_ot_margin_short_s;
    public final static int string_ot_offset = R.string.string_ot_offset;
    public final static int string_ot_offset_short_s = R.string.string_ot_offset_short_s;
    public final static int string_ot_openint = R.string.string_ot_openint;
    public final static int string_ot_openint_short_s = R.string.string_ot_openint_short_s;
    public final static int string_pre_price = R.string.string_pre_price;
    public final static int string_premium = R.string.string_premium;
    public final static int string_select_country = R.string.string_select_country;
    public final static int string_sell = R.string.string_sell;
    public final static int string_stock = R.string.string_stock;
    public final static int string_stock_margin_info_can_mark = R.string.string_stock_margin_info_can_mark;
    public final static int string_stock_margin_info_can_short = R.string.string_stock_margin_info_can_short;
    public final static int string_stock_margin_info_msg_list_title_data = R.string.string_stock_margin_info_msg_list_title_data;
    public final static int string_stock_margin_info_msg_list_title_item = R.string.string_stock_margin_info_msg_list_title_item;
    public final static int string_stock_margin_info_msg_title = R.string.string_stock_margin_info_msg_title;
    public final static int string_stock_margin_info_no_long_quota = R.string.string_stock_margin_info_no_long_quota;
    public final static int string_stock_margin_info_no_mark = R.string.string_stock_margin_info_no_mark;
    public final static int string_stock_margin_info_no_short = R.string.string_stock_margin_info_no_short;
    public final static int string_stock_margin_info_no_short_quota = R.string.string_stock_margin_info_no_short_quota;
    public final static int string_stock_margin_info_normal = R.string.string_stock_margin_info_normal;
    public final static int string_submit_max_qty_dialog = R.string.string_submit_max_qty_dialog;
    public final static int string_trade_buy = R.string.string_trade_buy;
    public final static int string_trade_buy_systrade = R.string.string_trade_buy_systrade;
    public final static int string_trade_order = R.string.string_trade_order;
    public final static int string_trade_order_confirm = R.string.string_trade_order_confirm;
    public final static int string_trade_order_confirm_stk_day_trade = R.string.string_trade_order_confirm_stk_day_trade;
    public final static int string_trade_order_fail = R.string.string_trade_order_fail;
    public final static int string_trade_order_select_symbol_hint = R.string.string_trade_order_select_symbol_hint;
    public final static int string_trade_order_success = R.string.string_trade_order_success;
    public final static int string_trade_sell = R.string.string_trade_sell;
    public final static int string_trade_sell_systrade = R.string.string_trade_sell_systrade;
    public final static int string_trade_unit = R.string.string_trade_unit;
    public final static int string_tt_after = R.string.string_tt_after;
    public final static int string_tt_after_odd = R.string.string_tt_after_odd;
    public final static int string_tt_intraday_odd = R.string.string_tt_intraday_odd;
    public final static int string_tt_normal = R.string.string_tt_normal;
    public final static int string_tt_normal_s = R.string.string_tt_normal_s;
    public final static int string_tt_odd = R.string.string_tt_odd;
    public final static int string_tt_odd_s = R.string.string_tt_odd_s;
    public final static int string_tt_set = R.string.string_tt_set;
    public final static int string_unit = R.string.string_unit;
    public final static int string_uplimit_price = R.string.string_uplimit_price;
    public final static int string_widget_ca_notice = R.string.string_widget_ca_notice;
    /**
     * The fields in this table are in ASCII order, so within a shared prefix, names that start
     * with an uppercase letter come before lowercase ones, as in string_GEN and string_UIT ahead
     * of string_after. Adding an entry in the same order keeps a name easy to find.
     */
    public final static int trade_clearorder = R.string.trade_clearorder;
  }

  /** String resource ids. */
  public static final class StringRes
  {
    /**
     * Repeats string_emerge and string_stock from StringIds with equal values, and adds
     * string_oversea, which StringIds lacks.
     */
    public final static int string_emerge = R.string.string_emerge;
    public final static int string_oversea = R.string.string_oversea;
    public final static int string_stock = R.string.string_stock;
  }

  /** Styleable arrays and attribute indexes. */
  public static final class StyleableRes
  {
    /**
     * An R.styleable array lists the attribute ids of one declare-styleable. Pass it to
     * obtainStyledAttributes, read the returned TypedArray at the index fields that follow, and
     * call recycle on it when done.
     */
    public final static int[] TradeOrder_FO_SelectSymbol_Control = R.styleable.TradeOrder_FO_SelectSymbol_Control;
    /**
     * Each index is a position in TradeOrder_FO_SelectSymbol_Control, not an attribute id. It
     * means something only with a TypedArray obtained from that array, and reading an attribute
     * the XML left unset returns the getter's default value.
     */
    public final static int TradeOrder_FO_SelectSymbol_Control_SelectSymbol_TradeType = R.styleable.TradeOrder_FO_SelectSymbol_Control_SelectSymbol_TradeType;
    public final static int TradeOrder_FO_SelectSymbol_Control_SelectSymbol_hint = R.styleable.TradeOrder_FO_SelectSymbol_Control_SelectSymbol_hint;
    public final static int TradeOrder_FO_SelectSymbol_Control_SelectSymbol_search_icon_align = R.styleable.TradeOrder_FO_SelectSymbol_Control_SelectSymbol_search_icon_align;
  }

  /** View ids. */
  public static final class TradeBarIds
  {
    /**
     * Holds only the two emgstock button ids, and neither appears in any other table here.
     */
    public final static int id_tradebar_emgstock_btn_tt_stk_emg = R.id.id_tradebar_emgstock_btn_tt_stk_emg;
    public final static int id_tradebar_emgstock_btn_tt_stk_odd = R.id.id_tradebar_emgstock_btn_tt_stk_odd;
  }

  /** Color resource ids. */
  public static final class color
  {
    /**
     * The lowercase color class mirrors R.color by name. All three of its fields also appear in
     * ColorIds, with equal values.
     */
    public final static int Black = R.color.Black;
    public final static int text_selector_trade_order_button = R.color.text_selector_trade_order_button;
    public final static int tradebar_sell_button_hint_text_color_enable = R.color.tradebar_sell_button_hint_text_color_enable;
  }

  /** Dimension resource ids. */
  public static final class dimen
  {
    /**
     * The lowercase dimen class mirrors R.dimen by name. Its two sizes appear in no other table
     * here.
     */
    public final static int dimen_size_130sp = R.dimen.dimen_size_130sp;
    public final static int dimen_size_8sp = R.dimen.dimen_size_8sp;
  }

  /** Drawable resource ids. */
  public static final class drawable
  {
    /**
     * The lowercase drawable class mirrors R.drawable by name. The 0dp and 5dp corner drawables
     * are aliased only here, while the 3dp variants are in DrawableIds and DrawableRes.
     */
    public final static int drawable_trade_order_bg_corner_0dp_sell_center = R.drawable.drawable_trade_order_bg_corner_0dp_sell_center;
    public final static int drawable_trade_order_bg_corner_5dp_buy_left = R.drawable.drawable_trade_order_bg_corner_5dp_buy_left;
    public final static int drawable_trade_order_bg_corner_5dp_sell_right = R.drawable.drawable_trade_order_bg_corner_5dp_sell_right;
  }

  /** View ids. */
  public static final class id
  {
    /**
     * The lowercase id class mirrors R.id by name, so AppResIds.id.x and R.id.x read alike and
     * hold the same int for every field here.
     */
    public final static int id_action_type_bs = R.id.id_action_type_bs;
    public final static int id_action_type_stk_day_trade = R.id.id_action_type_stk_day_trade;
    public final static int id_id_tradebar_cond_icon = R.id.id_id_tradebar_cond_icon;
    public final static int id_ll_trade_info_container = R.id.id_ll_trade_info_container;
    public final static int id_ll_trade_info_label = R.id.id_ll_trade_info_label;
    public final static int id_trade_order_bottom_btn_left = R.id.id_trade_order_bottom_btn_left;
    public final static int id_trade_order_bottom_btn_right = R.id.id_trade_order_bottom_btn_right;
    public final static int id_trade_order_bottom_dock = R.id.id_trade_order_bottom_dock;
    public final static int id_trade_order_btn_gp_ot = R.id.id_trade_order_btn_gp_ot;
    public final static int id_trade_order_controller_dock = R.id.id_trade_order_controller_dock;
    public final static int id_trade_order_five_price_keyboard = R.id.id_trade_order_five_price_keyboard;
    public final static int id_trade_order_request_price_btn = R.id.id_trade_order_request_price_btn;
    public final static int id_trade_order_sub_viewdock = R.id.id_trade_order_sub_viewdock;
    /**
     * Like every field, this is only an id. The layout XML that assigns it decides which view
     * carries it.
     */
    public final static int id_tradebar = R.id.id_tradebar;
    public final static int id_tradebar_btn_multi = R.id.id_tradebar_btn_multi;
    public final static int id_tradebar_btn_single = R.id.id_tradebar_btn_single;
    public final static int id_tradebar_combobox_account = R.id.id_tradebar_combobox_account;
    public final static int id_tradebar_cond_block = R.id.id_tradebar_cond_block;
    public final static int id_tradebar_cond_text = R.id.id_tradebar_cond_text;
    /**
     * The stock, future, option, oversea and emerge buttons have one id each in this table, so a
     * handler can compare getId() with each of them in turn.
     */
    public final static int id_tradebar_emerge_button = R.id.id_tradebar_emerge_button;
    public final static int id_tradebar_future_button = R.id.id_tradebar_future_button;
    public final static int id_tradebar_info_calcstock_group = R.id.id_tradebar_info_calcstock_group;
    public final static int id_tradebar_info_calcstock_label = R.id.id_tradebar_info_calcstock_label;
    public final static int id_tradebar_info_calcstock_progress = R.id.id_tradebar_info_calcstock_progress;
    public final static int id_tradebar_info_calcstock_value = R.id.id_tradebar_info_calcstock_value;
    public final static int id_tradebar_option_button = R.id.id_tradebar_option_button;
    public final static int id_tradebar_oversea_button = R.id.id_tradebar_oversea_button;
    public final static int id_tradebar_priceselect_btn = R.id.id_tradebar_priceselect_btn;
    public final static int id_tradebar_priceselect_picker = R.id.id_tradebar_priceselect_picker;
    public final static int id_tradebar_qtyselect_picker = R.id.id_tradebar_qtyselect_picker;
    public final static int id_tradebar_single_multi_group = R.id.id_tradebar_single_multi_group;
    public final static int id_tradebar_stock_button = R.id.id_tradebar_stock_button;
    public final static int id_tradebar_symbolselect_control = R.id.id_tradebar_symbolselect_control;
    public final static int id_tradebar_trade_unit_group = R.id.id_tradebar_trade_unit_group;
    public final static int id_tradebar_trade_unit_label = R.id.id_tradebar_trade_unit_label;
    public final static int id_tradebar_trade_unit_string = R.id.id_tradebar_trade_unit_string;
    public final static int id_tradebar_trade_unit_value = R.id.id_tradebar_trade_unit_value;
    public final static int id_tradebar_tradetypegroup = R.id.id_tradebar_tradetypegroup;
    public final static int id_tv_trade_info_value = R.id.id_tv_trade_info_value;
  }

  /** Layout resource ids. */
  public static final class layout
  {
    /**
     * The lowercase layout class mirrors R.layout by name. It holds the base container layout,
     * which LayoutRes does not list.
     */
    public final static int layout_trade_order_container_base = R.layout.layout_trade_order_container_base;
    public final static int layout_trade_order_container_stock_emg = R.layout.layout_trade_order_container_stock_emg;
  }
}
