/*
 * Aliases generated resource ids for colours, dimensions, drawables, view ids, layouts and strings
 * into nested classes, so code in this package reads them through one table instead of naming R
 * directly. Each field is a static final int set from the same-named field of the R class that the
 * unqualified name resolves to in this package, since nothing is imported. There are no methods,
 * no mutable state and no required call order. IdRes and ViewIds overlap: thirteen view ids appear
 * in both, and each pair reads the same R field, so either alias yields the same int.
 */
package com.garnebex.djmodetrade;

/**
 * Holds only int aliases of generated resource ids (colours, dimensions, drawables, view ids,
 * layouts, strings). Each field is named after the resource it points at, so callers keep their
 * names while the resources live in one table.
 */
public final class AppResources
{
  /** Color resource ids. */
  public static final class ColorIds
  {
    /**
     * Colour fields are resource ids, so they must be resolved with getColor before use; the id
     * read as a colour is not the intended value. Red here is a resource name, so its colour comes
     * from the resource file, not from android.graphics.Color.RED.
     */
    public final static int Red = R.color.Red;
    public final static int color_SYM_SymbolTextFG = R.color.color_SYM_SymbolTextFG;
    public final static int color_SYM_TitleTextFG = R.color.color_SYM_TitleTextFG;
    public final static int color_TRA_OptionMSymblName = R.color.color_TRA_OptionMSymblName;
    public final static int color_TRA_OptionMSymblNameHint = R.color.color_TRA_OptionMSymblNameHint;
    public final static int color_TRA_OptionMSymblNameSettle = R.color.color_TRA_OptionMSymblNameSettle;
    public final static int color_TRA_TradeConfirmAccountFG = R.color.color_TRA_TradeConfirmAccountFG;
    public final static int color_TRA_TradeOrderBtnHighlightFG = R.color.color_TRA_TradeOrderBtnHighlightFG;
    public final static int color_TRA_TradeOrderDefaultBG = R.color.color_TRA_TradeOrderDefaultBG;
    /**
     * The two xnumberpicker colours are separate resources from the tradebar and trade order
     * colours around them, so editing one in the resource file leaves the others unchanged.
     */
    public final static int color_xnumberpicker_button_enable_color = R.color.color_xnumberpicker_button_enable_color;
    public final static int color_xnumberpicker_hint_text = R.color.color_xnumberpicker_hint_text;
    public final static int text_color_trade_order_confirm_buy = R.color.text_color_trade_order_confirm_buy;
    public final static int text_color_trade_order_confirm_sell = R.color.text_color_trade_order_confirm_sell;
    public final static int text_color_trade_order_confirm_status = R.color.text_color_trade_order_confirm_status;
    public final static int text_color_tradebar_stock_subview_tt_after_price = R.color.text_color_tradebar_stock_subview_tt_after_price;
    /**
     * The sell button hint text has separate disable and enable colour ids; nothing in this class
     * tracks button state, so the caller picks the id that matches the state and resolves it each
     * time that state changes.
     */
    public final static int tradebar_sell_button_hint_text_color_disable = R.color.tradebar_sell_button_hint_text_color_disable;
    public final static int tradebar_sell_button_hint_text_color_enable = R.color.tradebar_sell_button_hint_text_color_enable;
  }

  /** Dimension resource ids. */
  public static final class DimenIds
  {
    /**
     * Dimension ids resolve with getDimension, which returns a float in pixels,
     * getDimensionPixelSize, which rounds, or getDimensionPixelOffset, which truncates. If a
     * resource were 8.5dp on a 1.5 density screen, the pixel value is 12.75: getDimension gives
     * 12.75, getDimensionPixelSize gives 13 and getDimensionPixelOffset gives 12.
     */
    public final static int dimen_trade_button_padding = R.dimen.dimen_trade_button_padding;
    /**
     * dimen_trade_button_padding_2 is its own resource with its own id, so editing its value does
     * not change dimen_trade_button_padding, and a caller that wants both changed must edit both
     * resources.
     */
    public final static int dimen_trade_button_padding_2 = R.dimen.dimen_trade_button_padding_2;
  }

  /** Drawable resource ids. */
  public static final class DrawableIds
  {
    /**
     * The left, middle, right and single tradetype button backgrounds are four distinct drawable
     * ids. Drawables loaded from one id share constant state, so a caller that tints or alters one
     * instance should call mutate() first, or the change can show on every button using that id.
     */
    public final static int bg_order_tradetype_stock_tradetype_button_left = R.drawable.bg_order_tradetype_stock_tradetype_button_left;
    public final static int bg_order_tradetype_stock_tradetype_button_middle = R.drawable.bg_order_tradetype_stock_tradetype_button_middle;
    public final static int bg_order_tradetype_stock_tradetype_button_right = R.drawable.bg_order_tradetype_stock_tradetype_button_right;
    public final static int bg_order_tradetype_stock_tradetype_button_single = R.drawable.bg_order_tradetype_stock_tradetype_button_single;
    /**
     * The orderquery table buy and sell backgrounds, like the trade order buy and sell buttons
     * below, are separate drawable ids, so each side's look can change without touching the other.
     */
    public final static int bg_orderquery_table_buy = R.drawable.bg_orderquery_table_buy;
    public final static int bg_orderquery_table_sell = R.drawable.bg_orderquery_table_sell;
    public final static int bg_trade_order_buy_btn = R.drawable.bg_trade_order_buy_btn;
    public final static int bg_trade_order_confirm_btn_enable = R.drawable.bg_trade_order_confirm_btn_enable;
    public final static int bg_trade_order_sell_btn = R.drawable.bg_trade_order_sell_btn;
    public final static int bg_tradebar_stock_subview_button = R.drawable.bg_tradebar_stock_subview_button;
    public final static int bg_widget_xnumberpicker_text_disable = R.drawable.bg_widget_xnumberpicker_text_disable;
    public final static int divider_order_confirm_horizontal = R.drawable.divider_order_confirm_horizontal;
    public final static int divider_order_confirm_horizontal_2 = R.drawable.divider_order_confirm_horizontal_2;
    /**
     * style_buytab_background and style_selltab_background come from R.drawable despite the style_
     * prefix, so they go to setBackgroundResource or getDrawable, not to a style or theme
     * parameter.
     */
    public final static int style_buytab_background = R.drawable.style_buytab_background;
    public final static int style_selltab_background = R.drawable.style_selltab_background;
  }

  /** View ids. */
  public static final class IdRes
  {
    /**
     * View ids are found with findViewById on an inflated tree; the search covers only that tree,
     * so the tradebar and order ids below resolve only after the layout that declares them has
     * been inflated, and a miss returns null.
     */
    public final static int id_autosuggestion_dropdown_list = R.id.id_autosuggestion_dropdown_list;
    public final static int id_cancel_btn_gap = R.id.id_cancel_btn_gap;
    public final static int id_confirm_dock = R.id.id_confirm_dock;
    public final static int id_confirm_table_container = R.id.id_confirm_table_container;
    public final static int id_order_select_symbol_control_row_symbol_id = R.id.id_order_select_symbol_control_row_symbol_id;
    public final static int id_order_select_symbol_control_row_symbol_name = R.id.id_order_select_symbol_control_row_symbol_name;
    public final static int id_oversea_disp_symbol_dock = R.id.id_oversea_disp_symbol_dock;
    public final static int id_select_area_btn = R.id.id_select_area_btn;
    public final static int id_select_area_btn_dock = R.id.id_select_area_btn_dock;
    public final static int id_select_oversea_symbol_id = R.id.id_select_oversea_symbol_id;
    public final static int id_select_oversea_symbol_name = R.id.id_select_oversea_symbol_name;
    public final static int id_select_symbol_control_hint_dock = R.id.id_select_symbol_control_hint_dock;
    public final static int id_select_symbol_control_settle_text_dock = R.id.id_select_symbol_control_settle_text_dock;
    public final static int id_select_symbol_control_text = R.id.id_select_symbol_control_text;
    public final static int id_select_symbol_display_dock = R.id.id_select_symbol_display_dock;
    public final static int id_select_symbol_id = R.id.id_select_symbol_id;
    public final static int id_select_symbol_name = R.id.id_select_symbol_name;
    /**
     * id_tab_content and id_tabview_indicator_dock also appear in ViewIds; both copies read the
     * same R field, so a view found through either alias is the same view.
     */
    public final static int id_tab_content = R.id.id_tab_content;
    public final static int id_tabview_indicator_dock = R.id.id_tabview_indicator_dock;
    /**
     * The trade order confirm ids cover the title, action message, info cells and the cancel,
     * close, query and send buttons, each a distinct id. A click handler can compare View.getId()
     * with these fields in an if chain, which works whether or not the R values are compile-time
     * constants, while a switch on them needs constants.
     */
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
    public final static int id_trade_order_confirm_send_btn = R.id.id_trade_order_confirm_send_btn;
    public final static int id_trade_order_confirm_title = R.id.id_trade_order_confirm_title;
    /**
     * Each order kind here has its own buy, clear and sell button ids (emerge, future, oversea),
     * while the stock ones live only in ViewIds; a handler shared across kinds must compare
     * against every set it serves.
     */
    public final static int id_trade_order_emerge_buy_btn = R.id.id_trade_order_emerge_buy_btn;
    public final static int id_trade_order_emerge_clear_btn = R.id.id_trade_order_emerge_clear_btn;
    public final static int id_trade_order_emerge_sell_btn = R.id.id_trade_order_emerge_sell_btn;
    public final static int id_trade_order_future_buy_btn = R.id.id_trade_order_future_buy_btn;
    public final static int id_trade_order_future_clear_btn = R.id.id_trade_order_future_clear_btn;
    public final static int id_trade_order_future_sell_btn = R.id.id_trade_order_future_sell_btn;
    public final static int id_trade_order_future_tab_content = R.id.id_trade_order_future_tab_content;
    public final static int id_trade_order_oversea_buy_btn = R.id.id_trade_order_oversea_buy_btn;
    public final static int id_trade_order_oversea_clear_btn = R.id.id_trade_order_oversea_clear_btn;
    public final static int id_trade_order_oversea_sell_btn = R.id.id_trade_order_oversea_sell_btn;
    public final static int id_trade_order_sub_viewdock = R.id.id_trade_order_sub_viewdock;
    public final static int id_trade_order_tab_buy = R.id.id_trade_order_tab_buy;
    public final static int id_trade_order_tab_sell = R.id.id_trade_order_tab_sell;
    public final static int id_tradebar = R.id.id_tradebar;
    /**
     * Bailmoney, like calcstock and premium below, comes as separate group, progress and value
     * view ids, so updating one of the three views does not touch the other two.
     */
    public final static int id_tradebar_bailmoney_group = R.id.id_tradebar_bailmoney_group;
    public final static int id_tradebar_bailmoney_progress = R.id.id_tradebar_bailmoney_progress;
    public final static int id_tradebar_bailmoney_value = R.id.id_tradebar_bailmoney_value;
    public final static int id_tradebar_btn_multi = R.id.id_tradebar_btn_multi;
    public final static int id_tradebar_btn_single = R.id.id_tradebar_btn_single;
    public final static int id_tradebar_combobox_account = R.id.id_tradebar_combobox_account;
    public final static int id_tradebar_condgroup = R.id.id_tradebar_condgroup;
    public final static int id_tradebar_emerge_btn_five_price = R.id.id_tradebar_emerge_btn_five_price;
    public final static int id_tradebar_emerge_btn_tt_odd = R.id.id_tradebar_emerge_btn_tt_odd;
    public final static int id_tradebar_emerge_btn_tt_set = R.id.id_tradebar_emerge_btn_tt_set;
    public final static int id_tradebar_emerge_button = R.id.id_tradebar_emerge_button;
    /**
     * The future tradebar button ids include auto, daytrade, fok, ioc, rod, offset and openint
     * beside the price choices; each is distinct and nothing here groups them, so which buttons
     * exclude each other is decided in the layout or in caller code.
     */
    public final static int id_tradebar_future_btn_auto = R.id.id_tradebar_future_btn_auto;
    public final static int id_tradebar_future_btn_daytrade = R.id.id_tradebar_future_btn_daytrade;
    public final static int id_tradebar_future_btn_five_price = R.id.id_tradebar_future_btn_five_price;
    public final static int id_tradebar_future_btn_fok = R.id.id_tradebar_future_btn_fok;
    public final static int id_tradebar_future_btn_ioc = R.id.id_tradebar_future_btn_ioc;
    public final static int id_tradebar_future_btn_limit_price = R.id.id_tradebar_future_btn_limit_price;
    public final static int id_tradebar_future_btn_market_price = R.id.id_tradebar_future_btn_market_price;
    public final static int id_tradebar_future_btn_marketrange_price = R.id.id_tradebar_future_btn_marketrange_price;
    public final static int id_tradebar_future_btn_offset = R.id.id_tradebar_future_btn_offset;
    public final static int id_tradebar_future_btn_openint = R.id.id_tradebar_future_btn_openint;
    public final static int id_tradebar_future_btn_rod = R.id.id_tradebar_future_btn_rod;
    public final static int id_tradebar_future_button = R.id.id_tradebar_future_button;
    public final static int id_tradebar_info_calcstock_group = R.id.id_tradebar_info_calcstock_group;
    public final static int id_tradebar_info_calcstock_progress = R.id.id_tradebar_info_calcstock_progress;
    public final static int id_tradebar_info_calcstock_value = R.id.id_tradebar_info_calcstock_value;
    public final static int id_tradebar_option_btn_five_price = R.id.id_tradebar_option_btn_five_price;
    public final static int id_tradebar_option_btn_limit_price = R.id.id_tradebar_option_btn_limit_price;
    public final static int id_tradebar_option_btn_market_price = R.id.id_tradebar_option_btn_market_price;
    public final static int id_tradebar_option_btn_marketrange_price = R.id.id_tradebar_option_btn_marketrange_price;
    public final static int id_tradebar_option_button = R.id.id_tradebar_option_button;
    public final static int id_tradebar_ordertypegroup = R.id.id_tradebar_ordertypegroup;
    public final static int id_tradebar_oversea_btn_five_price = R.id.id_tradebar_oversea_btn_five_price;
    public final static int id_tradebar_oversea_btn_limit_price = R.id.id_tradebar_oversea_btn_limit_price;
    public final static int id_tradebar_oversea_button = R.id.id_tradebar_oversea_button;
    public final static int id_tradebar_oversea_currency_group = R.id.id_tradebar_oversea_currency_group;
    /**
     * Premium has a label id here, whereas the calcstock label id appears only in ViewIds, so code
     * that sets both labels needs both nested classes.
     */
    public final static int id_tradebar_premium_group = R.id.id_tradebar_premium_group;
    public final static int id_tradebar_premium_label = R.id.id_tradebar_premium_label;
    public final static int id_tradebar_premium_progress = R.id.id_tradebar_premium_progress;
    public final static int id_tradebar_premium_value = R.id.id_tradebar_premium_value;
    public final static int id_tradebar_priceselect_btn = R.id.id_tradebar_priceselect_btn;
    public final static int id_tradebar_priceselect_picker = R.id.id_tradebar_priceselect_picker;
    public final static int id_tradebar_qtyselect_picker = R.id.id_tradebar_qtyselect_picker;
    public final static int id_tradebar_single_multi_group = R.id.id_tradebar_single_multi_group;
    public final static int id_tradebar_stock_button = R.id.id_tradebar_stock_button;
    /**
     * The symbolselect ids come as a base form plus _1 and _2 variants for both view and dock,
     * each a distinct id, so finding view_1 never returns the base view or view_2.
     */
    public final static int id_tradebar_symbolselect_control = R.id.id_tradebar_symbolselect_control;
    public final static int id_tradebar_symbolselect_dock = R.id.id_tradebar_symbolselect_dock;
    public final static int id_tradebar_symbolselect_textview = R.id.id_tradebar_symbolselect_textview;
    public final static int id_tradebar_symbolselect_view = R.id.id_tradebar_symbolselect_view;
    public final static int id_tradebar_symbolselect_view_1 = R.id.id_tradebar_symbolselect_view_1;
    public final static int id_tradebar_symbolselect_view_2 = R.id.id_tradebar_symbolselect_view_2;
    public final static int id_tradebar_symbolselect_view_dock = R.id.id_tradebar_symbolselect_view_dock;
    public final static int id_tradebar_symbolselect_view_dock_1 = R.id.id_tradebar_symbolselect_view_dock_1;
    public final static int id_tradebar_symbolselect_view_dock_2 = R.id.id_tradebar_symbolselect_view_dock_2;
    /**
     * The multi and single tab content ids match btn_multi and btn_single above and the
     * tab_content layouts in LayoutIds only by name; nothing in this class ties them together, so
     * a caller must keep the pairing itself.
     */
    public final static int id_tradebar_tab_content_multi = R.id.id_tradebar_tab_content_multi;
    public final static int id_tradebar_tab_content_single = R.id.id_tradebar_tab_content_single;
    public final static int id_tradebar_trade_unit_group = R.id.id_tradebar_trade_unit_group;
    public final static int id_tradebar_trade_unit_value = R.id.id_tradebar_trade_unit_value;
    public final static int id_tradebar_tradetypegroup = R.id.id_tradebar_tradetypegroup;
  }

  /** Layout resource ids. */
  public static final class LayoutIds
  {
    /**
     * Layout ids go to LayoutInflater.inflate or setContentView. The _2 and _3 variants are
     * separate layouts, so a view id found in one is present in another only if that layout also
     * declares it, and a lookup after inflating the wrong variant returns null.
     */
    public final static int layout_autosuggestion_dropdown_list = R.layout.layout_autosuggestion_dropdown_list;
    public final static int layout_trade_order_2 = R.layout.layout_trade_order_2;
    public final static int layout_trade_order_confirm_2 = R.layout.layout_trade_order_confirm_2;
    public final static int layout_trade_order_emerge_subview = R.layout.layout_trade_order_emerge_subview;
    public final static int layout_trade_order_emerge_view = R.layout.layout_trade_order_emerge_view;
    public final static int layout_trade_order_emerge_view_2 = R.layout.layout_trade_order_emerge_view_2;
    public final static int layout_trade_order_emerge_view_3 = R.layout.layout_trade_order_emerge_view_3;
    public final static int layout_trade_order_future_subview = R.layout.layout_trade_order_future_subview;
    public final static int layout_trade_order_future_tab_content_multi = R.layout.layout_trade_order_future_tab_content_multi;
    public final static int layout_trade_order_future_tab_content_single = R.layout.layout_trade_order_future_tab_content_single;
    public final static int layout_trade_order_future_view = R.layout.layout_trade_order_future_view;
    public final static int layout_trade_order_future_view_2 = R.layout.layout_trade_order_future_view_2;
    public final static int layout_trade_order_option_tab_content_multi = R.layout.layout_trade_order_option_tab_content_multi;
    public final static int layout_trade_order_option_tab_content_single = R.layout.layout_trade_order_option_tab_content_single;
    public final static int layout_trade_order_option_view = R.layout.layout_trade_order_option_view;
    public final static int layout_trade_order_option_view_2 = R.layout.layout_trade_order_option_view_2;
    public final static int layout_trade_order_oversea_subview = R.layout.layout_trade_order_oversea_subview;
    public final static int layout_trade_order_oversea_view = R.layout.layout_trade_order_oversea_view;
    public final static int layout_trade_order_oversea_view_2 = R.layout.layout_trade_order_oversea_view_2;
    public final static int layout_trade_order_oversea_view_3 = R.layout.layout_trade_order_oversea_view_3;
    /**
     * Each inflate of layout_trade_order_radio_btn yields a new view instance, so a caller that
     * builds several radio buttons from it gets independent views that must each be added to their
     * group.
     */
    public final static int layout_trade_order_radio_btn = R.layout.layout_trade_order_radio_btn;
    public final static int layout_trade_order_stock_subview_2 = R.layout.layout_trade_order_stock_subview_2;
    public final static int layout_trade_order_stock_view = R.layout.layout_trade_order_stock_view;
    public final static int layout_trade_order_stock_view_2 = R.layout.layout_trade_order_stock_view_2;
    public final static int layout_trade_order_stock_view_3 = R.layout.layout_trade_order_stock_view_3;
    public final static int layout_widget_order_select_symbol_control_text_row = R.layout.layout_widget_order_select_symbol_control_text_row;
    public final static int layout_widget_oversea_select_symbol_control = R.layout.layout_widget_oversea_select_symbol_control;
  }

  /** String resource ids. */
  public static final class StringIds
  {
    /**
     * String ids resolve with getString. The oversea qty prefix and suffix below are two separate
     * strings, so any text placed between them is joined in caller code, not in the resources.
     */
    public final static int action_msg_empty_price = R.string.action_msg_empty_price;
    public final static int action_msg_empty_qty = R.string.action_msg_empty_qty;
    public final static int action_msg_invalid_oversea_qty_prefix = R.string.action_msg_invalid_oversea_qty_prefix;
    public final static int action_msg_invalid_oversea_qty_suffix = R.string.action_msg_invalid_oversea_qty_suffix;
    public final static int action_msg_invalid_price = R.string.action_msg_invalid_price;
    public final static int action_msg_invalid_step = R.string.action_msg_invalid_step;
    public final static int action_msg_order_cancel = R.string.action_msg_order_cancel;
    public final static int action_msg_order_cancel_fail = R.string.action_msg_order_cancel_fail;
    public final static int action_msg_order_cancel_success = R.string.action_msg_order_cancel_success;
    /**
     * action_msg_order_max_qty and action_msg_order_min_qty are separate messages; if a string
     * holds format placeholders, getString(id, args) fills them, while getString(id) leaves them
     * as written.
     */
    public final static int action_msg_order_max_qty = R.string.action_msg_order_max_qty;
    public final static int action_msg_order_min_qty = R.string.action_msg_order_min_qty;
    public final static int action_msg_preorder_prefix = R.string.action_msg_preorder_prefix;
    public final static int action_msg_preorder_success = R.string.action_msg_preorder_success;
    public final static int action_msg_sending = R.string.action_msg_sending;
    public final static int action_msg_title_error = R.string.action_msg_title_error;
    public final static int app_name = R.string.app_name;
    /**
     * The four price error strings, high, low, under_fee and zero, are separate ids; this table
     * holds only ids, so choosing which one to show is done by the caller.
     */
    public final static int err_msg_price_high = R.string.err_msg_price_high;
    public final static int err_msg_price_low = R.string.err_msg_price_low;
    public final static int err_msg_price_under_fee = R.string.err_msg_price_under_fee;
    public final static int err_msg_price_zero = R.string.err_msg_price_zero;
    public final static int err_msg_trade_order_info = R.string.err_msg_trade_order_info;
    public final static int err_msg_trade_order_tdate = R.string.err_msg_trade_order_tdate;
    public final static int err_msg_trade_order_trade_id = R.string.err_msg_trade_order_trade_id;
    public final static int estWidthText_Text_2 = R.string.estWidthText_Text_2;
    public final static int estWidthText_Text_3 = R.string.estWidthText_Text_3;
    public final static int estWidthText_Text_4 = R.string.estWidthText_Text_4;
    /**
     * ftropt_unit, future_unit, odd_unit, price_unit, stock_unit and string_unit are six distinct
     * string ids, separate from string_GEN_GldUnit_s, so changing the text of one unit leaves the
     * others as they are.
     */
    public final static int ftropt_unit = R.string.ftropt_unit;
    public final static int future_unit = R.string.future_unit;
    public final static int messageBoxCancel = R.string.messageBoxCancel;
    public final static int messageBoxConfirm = R.string.messageBoxConfirm;
    public final static int odd_unit = R.string.odd_unit;
    /**
     * The oq_ strings cover PreOrder, Stop and Trade, buy and sell, and after and normal sessions,
     * each a distinct id.
     */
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
    public final static int string_after_price = R.string.string_after_price;
    public final static int string_bailmoney = R.string.string_bailmoney;
    public final static int string_can_day_trade_alert = R.string.string_can_day_trade_alert;
    public final static int string_can_day_trade_alert_default = R.string.string_can_day_trade_alert_default;
    /**
     * The condition strings aon, fok, ioc and rod are four separate ids; the future tradebar has
     * button ids for fok, ioc and rod in IdRes, but no button id for aon appears in this class.
     */
    public final static int string_cond_aon = R.string.string_cond_aon;
    public final static int string_cond_fok = R.string.string_cond_fok;
    public final static int string_cond_ioc = R.string.string_cond_ioc;
    public final static int string_cond_rod = R.string.string_cond_rod;
    public final static int string_confirm_view_custom_day_trade_text = R.string.string_confirm_view_custom_day_trade_text;
    public final static int string_custom_preorder = R.string.string_custom_preorder;
    public final static int string_custom_trade_confirm_info_text = R.string.string_custom_trade_confirm_info_text;
    public final static int string_day_trade_off = R.string.string_day_trade_off;
    public final static int string_day_trade_on = R.string.string_day_trade_on;
    public final static int string_downlimit_price = R.string.string_downlimit_price;
    public final static int string_emerge = R.string.string_emerge;
    public final static int string_hint_select_price = R.string.string_hint_select_price;
    public final static int string_hint_select_qty = R.string.string_hint_select_qty;
    public final static int string_hint_select_stk = R.string.string_hint_select_stk;
    public final static int string_hint_select_symbol_m = R.string.string_hint_select_symbol_m;
    public final static int string_hint_select_symbol_s = R.string.string_hint_select_symbol_s;
    public final static int string_market_price = R.string.string_market_price;
    public final static int string_marketrange_price = R.string.string_marketrange_price;
    public final static int string_optType_c = R.string.string_optType_c;
    public final static int string_optType_p = R.string.string_optType_p;
    /**
     * The _s fields, string_ot_cash_s, string_ot_margin_long_s and string_ot_margin_short_s, are
     * separate strings from their unsuffixed forms, so each pair can hold different text and a
     * caller picks the form it needs.
     */
    public final static int string_ot_auto = R.string.string_ot_auto;
    public final static int string_ot_cash = R.string.string_ot_cash;
    public final static int string_ot_cash_s = R.string.string_ot_cash_s;
    public final static int string_ot_f_daytrade = R.string.string_ot_f_daytrade;
    public final static int string_ot_margin_long = R.string.string_ot_margin_long;
    public final static int string_ot_margin_long_s = R.string.string_ot_margin_long_s;
    public final static int string_ot_margin_short = R.string.string_ot_margin_short;
    public final static int string_ot_margin_short_s = R.string.string_ot_margin_short_s;
    public final static int string_ot_offset = R.string.string_ot_offset;
    public final static int string_ot_openint = R.string.string_ot_openint;
    public final static int string_pre_price = R.string.string_pre_price;
    public final static int string_premium = R.string.string_premium;
    public final static int string_select_country = R.string.string_select_country;
    public final static int string_trade_buy = R.string.string_trade_buy;
    public final static int string_trade_order_confirm = R.string.string_trade_order_confirm;
    public final static int string_trade_order_fail = R.string.string_trade_order_fail;
    public final static int string_trade_order_success = R.string.string_trade_order_success;
    public final static int string_trade_sell = R.string.string_trade_sell;
    /**
     * string_tt_after, string_tt_normal, string_tt_odd and string_tt_set are four ids; the emerge
     * tradebar has button ids only for tt_odd and tt_set.
     */
    public final static int string_tt_after = R.string.string_tt_after;
    public final static int string_tt_normal = R.string.string_tt_normal;
    public final static int string_tt_odd = R.string.string_tt_odd;
    public final static int string_tt_set = R.string.string_tt_set;
    public final static int string_unit = R.string.string_unit;
    public final static int string_uplimit_price = R.string.string_uplimit_price;
  }

  /** View ids. */
  public static final class ViewIds
  {
    /**
     * ViewIds holds 29 view ids, 13 of which also appear in IdRes and read the same R fields; the
     * other 16, such as the stock buttons, the day trade button and the info descriptions, appear
     * only here.
     */
    public final static int id_tab_content = R.id.id_tab_content;
    public final static int id_tabview_indicator_dock = R.id.id_tabview_indicator_dock;
    /**
     * The stock buy, clear and sell button ids exist only in this nested class, unlike the emerge,
     * future and oversea sets, which are in IdRes.
     */
    public final static int id_trade_order_stock_buy_btn = R.id.id_trade_order_stock_buy_btn;
    public final static int id_trade_order_stock_clear_btn = R.id.id_trade_order_stock_clear_btn;
    public final static int id_trade_order_stock_sell_btn = R.id.id_trade_order_stock_sell_btn;
    public final static int id_tradebar_combobox_account = R.id.id_tradebar_combobox_account;
    /**
     * StringIds holds string_day_trade_on and string_day_trade_off as separate strings; which one
     * goes with this button's state is chosen by caller code, since nothing here links them.
     */
    public final static int id_tradebar_day_trade_btn = R.id.id_tradebar_day_trade_btn;
    public final static int id_tradebar_info_calcstock_group = R.id.id_tradebar_info_calcstock_group;
    public final static int id_tradebar_info_calcstock_label = R.id.id_tradebar_info_calcstock_label;
    public final static int id_tradebar_info_calcstock_progress = R.id.id_tradebar_info_calcstock_progress;
    public final static int id_tradebar_info_calcstock_value = R.id.id_tradebar_info_calcstock_value;
    public final static int id_tradebar_info_main_control_desc = R.id.id_tradebar_info_main_control_desc;
    /**
     * The mark descriptions, short sell desc, short sell dt and warn msg desc, are three distinct
     * ids, so each view is found and filled on its own.
     */
    public final static int id_tradebar_info_mark_short_sell_desc = R.id.id_tradebar_info_mark_short_sell_desc;
    public final static int id_tradebar_info_mark_short_sell_dt = R.id.id_tradebar_info_mark_short_sell_dt;
    public final static int id_tradebar_info_mark_warn_msg_desc = R.id.id_tradebar_info_mark_warn_msg_desc;
    public final static int id_tradebar_info_qty_marges_desc = R.id.id_tradebar_info_qty_marges_desc;
    public final static int id_tradebar_ordertypegroup = R.id.id_tradebar_ordertypegroup;
    public final static int id_tradebar_priceselect_btn = R.id.id_tradebar_priceselect_btn;
    public final static int id_tradebar_qtyselect_picker = R.id.id_tradebar_qtyselect_picker;
    /**
     * The five stock price button ids, downlimit, five, limit, preclose and uplimit, are distinct;
     * nothing here marks them as a group, so any one-of-five selection is kept by the layout or
     * the caller.
     */
    public final static int id_tradebar_stock_btn_downlimit_price = R.id.id_tradebar_stock_btn_downlimit_price;
    public final static int id_tradebar_stock_btn_five_price = R.id.id_tradebar_stock_btn_five_price;
    public final static int id_tradebar_stock_btn_limit_price = R.id.id_tradebar_stock_btn_limit_price;
    public final static int id_tradebar_stock_btn_preclose_price = R.id.id_tradebar_stock_btn_preclose_price;
    public final static int id_tradebar_stock_btn_uplimit_price = R.id.id_tradebar_stock_btn_uplimit_price;
    public final static int id_tradebar_symbolselect_control = R.id.id_tradebar_symbolselect_control;
    public final static int id_tradebar_trade_unit_group = R.id.id_tradebar_trade_unit_group;
    /**
     * id_tradebar_trade_unit_label appears only here, while the group and value ids beside it are
     * also in IdRes, so code that sets the label must use this nested class.
     */
    public final static int id_tradebar_trade_unit_label = R.id.id_tradebar_trade_unit_label;
    public final static int id_tradebar_trade_unit_value = R.id.id_tradebar_trade_unit_value;
    public final static int id_tradebar_tradetypegroup = R.id.id_tradebar_tradetypegroup;
  }
}
