/*
 * Collects int aliases of this package's generated resource ids in nested classes grouped by kind,
 * so other code can write BillingResources.color.x instead of R.color.x. Nothing is computed: each
 * field copies one R field when its nested class is first loaded, and no field depends on another.
 * Some kinds have two spellings, capitalised (Color, Dimen, Drawable, StringRes) and lower case,
 * and the same id can appear in both, as messageBoxCancel does. An id only names a resource;
 * callers still resolve it through a Context's Resources to get a colour, size, drawable or text.
 */
package com.garnebex.djmodebilling2;

/**
 * Holds only int aliases of generated resource ids (colours, dimensions, drawables, view ids,
 * layouts, strings, styleables). Each field is named after the resource it points at, so callers
 * keep their names while the resources live in one table.
 */
public final class BillingResources
{
  /** Color resource ids. */
  public static final class Color
  {
    /**
     * Holds the id, not the colour; resolve it with ContextCompat.getColor or Resources.getColor
     * before calling a setter that takes an ARGB int, because passing the id itself there would
     * paint an unrelated colour.
     */
    public final static int color_default_CC000000 = R.color.color_default_CC000000;
  }

  /** Dimension resource ids. */
  public static final class Dimen
  {
    /**
     * A dimen id becomes pixels only through Resources, for example getDimensionPixelSize, which
     * scales a dp value by the screen density: a value declared as 3dp comes back as 6 pixels on a
     * density-2.0 screen.
     */
    public final static int dimen_size_3dp = R.dimen.dimen_size_3dp;
  }

  /** Drawable resource ids. */
  public static final class Drawable
  {
    /**
     * Apply it with setBackgroundResource or load it with ContextCompat.getDrawable; reading the
     * alias itself loads nothing.
     */
    public final static int bg_trade_billing_sub_dialog = R.drawable.bg_trade_billing_sub_dialog;
  }

  /** String resource ids. */
  public static final class StringRes
  {
    /**
     * The same two ids also appear in the lower-case string class below; both copies read the same
     * R field, so either gives the same text.
     */
    public final static int messageBoxCancel = R.string.messageBoxCancel;
    public final static int messageBoxConfirm = R.string.messageBoxConfirm;
    public final static int messageWarning = R.string.messageWarning;
    /**
     * Resolve it with Context.getString, or with getString(id, args) when the text holds format
     * arguments; the alias does not show which.
     */
    public final static int string_billing_filter_date_period = R.string.string_billing_filter_date_period;
    /**
     * This field and the two above it have no twin in the lower-case string class, so they can be
     * reached only through StringRes.
     */
    public final static int string_billing_logout_program = R.string.string_billing_logout_program;
  }

  /** Color resource ids. */
  public static final class color
  {
    /**
     * The lower-case classes use R's own class and field names, so moving a reference from R.color
     * to BillingResources.color only means changing the outer class.
     */
    public final static int color_BILLING_SUBSCRIPTION_FIELDTEXT_CANDELETE = R.color.color_BILLING_SUBSCRIPTION_FIELDTEXT_CANDELETE;
    public final static int color_BILLING_SUBSCRIPTION_FIELDTEXT_CANORDER = R.color.color_BILLING_SUBSCRIPTION_FIELDTEXT_CANORDER;
    public final static int color_BILLING_SUBSCRIPTION_FIELDTEXT_WIN_THE_LOT = R.color.color_BILLING_SUBSCRIPTION_FIELDTEXT_WIN_THE_LOT;
    public final static int color_TRA_TradeSelectTab = R.color.color_TRA_TradeSelectTab;
    public final static int color_billing_listview_buy_title_child = R.color.color_billing_listview_buy_title_child;
    public final static int color_billing_listview_buy_title_group = R.color.color_billing_listview_buy_title_group;
    public final static int color_billing_listview_content_1 = R.color.color_billing_listview_content_1;
    public final static int color_billing_listview_content_2 = R.color.color_billing_listview_content_2;
    public final static int color_billing_listview_content_3 = R.color.color_billing_listview_content_3;
    public final static int color_billing_listview_content_4 = R.color.color_billing_listview_content_4;
    /**
     * A colour is resolved against the configuration current at that call, so a resource with
     * night or other qualified values gives whichever one applies.
     */
    public final static int color_billing_listview_row_dark = R.color.color_billing_listview_row_dark;
    public final static int color_billing_listview_row_light = R.color.color_billing_listview_row_light;
    public final static int color_billing_listview_sell_title_child = R.color.color_billing_listview_sell_title_child;
    public final static int color_billing_listview_sell_title_group = R.color.color_billing_listview_sell_title_group;
    public final static int color_billing_listview_special_title_group_name = R.color.color_billing_listview_special_title_group_name;
    public final static int color_billing_listview_title = R.color.color_billing_listview_title;
    public final static int color_billing_listview_title_child_1 = R.color.color_billing_listview_title_child_1;
    public final static int color_billing_listview_title_child_2 = R.color.color_billing_listview_title_child_2;
    public final static int color_billing_listview_title_child_name = R.color.color_billing_listview_title_child_name;
    public final static int color_billing_listview_title_group_1 = R.color.color_billing_listview_title_group_1;
    public final static int color_billing_listview_title_group_2 = R.color.color_billing_listview_title_group_2;
    public final static int color_billing_listview_title_group_name = R.color.color_billing_listview_title_group_name;
    /**
     * Digits in a field name are part of the declared resource name; the field's int value is the
     * id assigned at build time and is not a colour.
     */
    public final static int color_default_FFB3B3B3 = R.color.color_default_FFB3B3B3;
    public final static int color_default_text = R.color.color_default_text;
    public final static int color_default_white = R.color.color_default_white;
    /**
     * Renaming a field here changes only the alias; the R field on the right must keep the
     * resource's own name or the build cannot find it.
     */
    public final static int color_xnumberpicker_button_enable_color = R.color.color_xnumberpicker_button_enable_color;
    public final static int text_color_auto_suggestion_edittext_control_clearable_edit_text = R.color.text_color_auto_suggestion_edittext_control_clearable_edit_text;
    public final static int tradebar_sell_button_hint_text_color_disable = R.color.tradebar_sell_button_hint_text_color_disable;
    public final static int tradebar_sell_button_hint_text_color_enable = R.color.tradebar_sell_button_hint_text_color_enable;
    /**
     * Aliases that share a prefix and differ only in the last word are separate resources;
     * resolving one says nothing about the values of the others.
     */
    public final static int tradebar_sell_button_hint_text_color_settle = R.color.tradebar_sell_button_hint_text_color_settle;
  }

  /** Dimension resource ids. */
  public static final class dimen
  {
    /**
     * Read with getDimensionPixelSize, a fractional pixel result is rounded and a nonzero size
     * becomes at least one pixel; getDimensionPixelOffset truncates instead.
     */
    public final static int dimen_billing_block_listview_divider_height = R.dimen.dimen_billing_block_listview_divider_height;
    public final static int dimen_billing_child_type_title_height = R.dimen.dimen_billing_child_type_title_height;
    public final static int dimen_billing_content_field_height = R.dimen.dimen_billing_content_field_height;
    public final static int dimen_billing_general_type_title_height = R.dimen.dimen_billing_general_type_title_height;
    public final static int dimen_billing_group_type_title_height = R.dimen.dimen_billing_group_type_title_height;
    public final static int dimen_billing_title_header_field_size = R.dimen.dimen_billing_title_header_field_size;
    public final static int dimen_billing_title_height = R.dimen.dimen_billing_title_height;
    /**
     * Dimen above and this dimen are separate classes; a name added to one cannot be reached
     * through the other.
     */
    public final static int dimen_size_2dp = R.dimen.dimen_size_2dp;
    public final static int dimen_size_36dp = R.dimen.dimen_size_36dp;
    public final static int dimen_size_8dp = R.dimen.dimen_size_8dp;
    public final static int dimen_size_text_16dp = R.dimen.dimen_size_text_16dp;
    /**
     * Each alias is public static final, so it is read without an instance; the nested class is
     * initialised the first time any of its fields is accessed.
     */
    public final static int keyboard_margin = R.dimen.keyboard_margin;
  }

  /** Drawable resource ids. */
  public static final class drawable
  {
    /**
     * The drawable is inflated only when the id is passed to setImageResource,
     * setBackgroundResource or ContextCompat.getDrawable, not when this field is read.
     */
    public final static int arrow_down_empty = R.drawable.arrow_down_empty;
    public final static int bg_black = R.drawable.bg_black;
    public final static int bg_trade_edittext_field = R.drawable.bg_trade_edittext_field;
    public final static int bg_transparent = R.drawable.bg_transparent;
    public final static int bg_widget_xnumberpicker_text_disable = R.drawable.bg_widget_xnumberpicker_text_disable;
    public final static int icon_account_menu_more_on = R.drawable.icon_account_menu_more_on;
    /**
     * If a resource is removed, its R reference on the right stops the build, so an alias can
     * never point at a resource that no longer exists.
     */
    public final static int icon_network_error = R.drawable.icon_network_error;
    public final static int icon_no_data = R.drawable.icon_no_data;
    public final static int nodatatemp = R.drawable.nodatatemp;
  }

  /** View ids. */
  public static final class id
  {
    /**
     * findViewById matches against ids set in layouts or by setId, and returns null when no view
     * in the searched hierarchy carries the id.
     */
    public final static int billing_web_account_list = R.id.billing_web_account_list;
    public final static int billing_webview = R.id.billing_webview;
    public final static int billing_webview_progress_bar = R.id.billing_webview_progress_bar;
    public final static int billing_webview_query_condition = R.id.billing_webview_query_condition;
    public final static int billing_webview_toolbar = R.id.billing_webview_toolbar;
    /**
     * findViewById searches only the calling view and its descendants, so a layout's ids are found
     * only after that layout has been inflated into the searched hierarchy.
     */
    public final static int id_billing_autosuggestion_dropdown_list = R.id.id_billing_autosuggestion_dropdown_list;
    public final static int id_billing_autosuggestion_dropdown_list_dock = R.id.id_billing_autosuggestion_dropdown_list_dock;
    public final static int id_billing_autosuggestion_dropdown_list_progressbar = R.id.id_billing_autosuggestion_dropdown_list_progressbar;
    public final static int id_billing_autosuggestion_edittext_bottom_mask = R.id.id_billing_autosuggestion_edittext_bottom_mask;
    public final static int id_billing_autosuggestion_edittext_container = R.id.id_billing_autosuggestion_edittext_container;
    public final static int id_billing_autosuggestion_edittext_controller = R.id.id_billing_autosuggestion_edittext_controller;
    public final static int id_billing_autosuggestion_edittext_holder_layout = R.id.id_billing_autosuggestion_edittext_holder_layout;
    public final static int id_billing_autosuggestion_edittext_top_mask = R.id.id_billing_autosuggestion_edittext_top_mask;
    /**
     * When several views in one hierarchy share an id, findViewById returns the first one its
     * traversal reaches, so the view it is called on decides which one is found.
     */
    public final static int id_billing_detail_cost_edittext_field = R.id.id_billing_detail_cost_edittext_field;
    public final static int id_billing_detail_cost_state_button_field = R.id.id_billing_detail_cost_state_button_field;
    public final static int id_billing_detail_list_view_close_btn = R.id.id_billing_detail_list_view_close_btn;
    public final static int id_billing_detail_list_view_content_dock = R.id.id_billing_detail_list_view_content_dock;
    public final static int id_billing_detail_list_view_title = R.id.id_billing_detail_list_view_title;
    public final static int id_billing_edittext_field_text = R.id.id_billing_edittext_field_text;
    public final static int id_billing_filter_symbol_filter_view = R.id.id_billing_filter_symbol_filter_view;
    public final static int id_billing_filter_symbol_result = R.id.id_billing_filter_symbol_result;
    public final static int id_billing_footer_content_dock = R.id.id_billing_footer_content_dock;
    /**
     * Every alias is a plain int, so passing a view id where a layout or string id is expected
     * compiles, but fails or finds a different resource at run time.
     */
    public final static int id_billing_listview_swiperefresh_dock = R.id.id_billing_listview_swiperefresh_dock;
    public final static int id_billing_native_2_footer_dock = R.id.id_billing_native_2_footer_dock;
    public final static int id_billing_native_2_viewcontroller_dock = R.id.id_billing_native_2_viewcontroller_dock;
    public final static int id_billing_native_account_list_view = R.id.id_billing_native_account_list_view;
    public final static int id_billing_native_close = R.id.id_billing_native_close;
    public final static int id_billing_native_footer_dock = R.id.id_billing_native_footer_dock;
    public final static int id_billing_native_keyboard_holder_layout = R.id.id_billing_native_keyboard_holder_layout;
    /**
     * Fields are listed in sorted order; a new id belongs at its sorted place, and the order has
     * no effect on the values.
     */
    public final static int id_billing_native_list_view = R.id.id_billing_native_list_view;
    public final static int id_billing_native_list_view_1 = R.id.id_billing_native_list_view_1;
    public final static int id_billing_native_list_view_2 = R.id.id_billing_native_list_view_2;
    public final static int id_billing_native_query_condition = R.id.id_billing_native_query_condition;
    public final static int id_billing_native_query_date = R.id.id_billing_native_query_date;
    public final static int id_billing_native_query_range = R.id.id_billing_native_query_range;
    public final static int id_billing_native_title = R.id.id_billing_native_title;
    public final static int id_billing_native_title_background = R.id.id_billing_native_title_background;
    public final static int id_billing_native_toolbar = R.id.id_billing_native_toolbar;
    public final static int id_billing_online_credit_edittext_field = R.id.id_billing_online_credit_edittext_field;
    public final static int id_billing_online_credit_query_condition = R.id.id_billing_online_credit_query_condition;
    public final static int id_billing_online_credit_query_date = R.id.id_billing_online_credit_query_date;
    public final static int id_billing_online_credit_state_button_field = R.id.id_billing_online_credit_state_button_field;
    public final static int id_billing_order_trade_button_field = R.id.id_billing_order_trade_button_field;
    public final static int id_billing_select_symbol_control = R.id.id_billing_select_symbol_control;
    public final static int id_billing_select_symbol_control_row_symbol_id = R.id.id_billing_select_symbol_control_row_symbol_id;
    public final static int id_billing_select_symbol_control_row_symbol_name = R.id.id_billing_select_symbol_control_row_symbol_name;
    public final static int id_billing_symbol_menu_popup_field = R.id.id_billing_symbol_menu_popup_field;
    public final static int id_btn_select_down = R.id.id_btn_select_down;
    public final static int id_daq_widget_trade_button_field = R.id.id_daq_widget_trade_button_field;
    public final static int id_filter_main_setting_type = R.id.id_filter_main_setting_type;
    public final static int id_filter_main_setting_value = R.id.id_filter_main_setting_value;
    public final static int id_quote_header_info = R.id.id_quote_header_info;
    public final static int id_quote_header_info_scroll_view = R.id.id_quote_header_info_scroll_view;
    public final static int id_quote_header_title = R.id.id_quote_header_title;
    public final static int id_quote_info_row_header_container = R.id.id_quote_info_row_header_container;
    public final static int id_quote_info_row_hsv = R.id.id_quote_info_row_hsv;
    public final static int id_quote_info_row_info_container = R.id.id_quote_info_row_info_container;
    public final static int id_quote_info_row_root = R.id.id_quote_info_row_root;
    public final static int id_quote_listview = R.id.id_quote_listview;
    public final static int id_quote_listview_empty_scrollview = R.id.id_quote_listview_empty_scrollview;
    public final static int id_quote_listview_empty_view = R.id.id_quote_listview_empty_view;
    public final static int id_quote_loading = R.id.id_quote_loading;
    public final static int id_quote_no_mode_view = R.id.id_quote_no_mode_view;
    /**
     * Any id here can serve as a View.setTag(int, Object) key; the platform requires such keys to
     * be application resource ids and throws IllegalArgumentException for a plain int.
     */
    public final static int id_quote_tag_anchor_view = R.id.id_quote_tag_anchor_view;
    public final static int id_quote_tag_data_index = R.id.id_quote_tag_data_index;
    public final static int id_quote_tag_fid = R.id.id_quote_tag_fid;
    public final static int id_quote_tag_hit_cell = R.id.id_quote_tag_hit_cell;
    public final static int id_quote_tag_hit_view = R.id.id_quote_tag_hit_view;
    /**
     * The generic findViewById casts to the type the caller asks for, so asking for the wrong view
     * class throws ClassCastException at that assignment.
     */
    public final static int id_select_symbol_control_edittext = R.id.id_select_symbol_control_edittext;
    public final static int id_select_symbol_control_edittext_dock = R.id.id_select_symbol_control_edittext_dock;
    public final static int id_select_symbol_control_extra_btn = R.id.id_select_symbol_control_extra_btn;
    public final static int id_select_symbol_control_extra_btn_dock = R.id.id_select_symbol_control_extra_btn_dock;
    public final static int id_select_symbol_control_search_btn_dock = R.id.id_select_symbol_control_search_btn_dock;
    public final static int id_select_symbol_control_settle_text_dock = R.id.id_select_symbol_control_settle_text_dock;
    public final static int id_select_symbol_control_text = R.id.id_select_symbol_control_text;
    public final static int id_select_symbol_control_text_dock = R.id.id_select_symbol_control_text_dock;
    public final static int id_select_symbol_control_text_progressbar = R.id.id_select_symbol_control_text_progressbar;
    public final static int id_trade_billing_state_btn = R.id.id_trade_billing_state_btn;
    public final static int not_support_close = R.id.not_support_close;
    public final static int not_support_msg = R.id.not_support_msg;
    public final static int not_support_title = R.id.not_support_title;
  }

  /** Layout resource ids. */
  public static final class layout
  {
    /**
     * Pass to LayoutInflater.inflate; with a parent and attachToRoot false, the root gets layout
     * params suited to that parent but is not added to it.
     */
    public final static int layout_billing_autosuggestion_dropdown_list = R.layout.layout_billing_autosuggestion_dropdown_list;
    public final static int layout_billing_detail_list_view = R.layout.layout_billing_detail_list_view;
    public final static int layout_billing_edittext_field = R.layout.layout_billing_edittext_field;
    public final static int layout_billing_fieldtextview = R.layout.layout_billing_fieldtextview;
    public final static int layout_billing_fieldtextview_value = R.layout.layout_billing_fieldtextview_value;
    public final static int layout_billing_footer_container = R.layout.layout_billing_footer_container;
    public final static int layout_billing_info_row = R.layout.layout_billing_info_row;
    /**
     * Each inflate builds a new view tree, so two inflations of the same layout give independent
     * views whose child ids repeat.
     */
    public final static int layout_billing_native = R.layout.layout_billing_native;
    public final static int layout_billing_native_2 = R.layout.layout_billing_native_2;
    public final static int layout_billing_not_support = R.layout.layout_billing_not_support;
    public final static int layout_billing_online_credit = R.layout.layout_billing_online_credit;
    public final static int layout_billing_state_button_field = R.layout.layout_billing_state_button_field;
    /**
     * Layout names that differ only by a suffix are separate resources with separate ids; the
     * caller decides which one to inflate.
     */
    public final static int layout_billing_webview = R.layout.layout_billing_webview;
    public final static int layout_billing_webview2 = R.layout.layout_billing_webview2;
    public final static int layout_billing_widget_auto_suggestion_edittext_control = R.layout.layout_billing_widget_auto_suggestion_edittext_control;
    public final static int layout_billing_widget_listview = R.layout.layout_billing_widget_listview;
    public final static int layout_billing_widget_listview_2 = R.layout.layout_billing_widget_listview_2;
    public final static int layout_billing_widget_select_symbol_control_text_row = R.layout.layout_billing_widget_select_symbol_control_text_row;
    public final static int layout_daq_trade_button_field = R.layout.layout_daq_trade_button_field;
  }

  /** String resource ids. */
  public static final class string
  {
    /**
     * getString resolves against the current locale, so the same alias can give different text
     * under a different configuration.
     */
    public final static int estWidthText_Text_4 = R.string.estWidthText_Text_4;
    public final static int ids_no_data = R.string.ids_no_data;
    /**
     * Same R ids as StringRes.messageBoxCancel and messageBoxConfirm; keeping both spellings lets
     * callers of either class compile.
     */
    public final static int messageBoxCancel = R.string.messageBoxCancel;
    public final static int messageBoxConfirm = R.string.messageBoxConfirm;
    public final static int messageBoxTitle = R.string.messageBoxTitle;
    /**
     * getText keeps styling spans and getString drops them; the alias works with both.
     */
    public final static int sort_down_sign = R.string.sort_down_sign;
    public final static int sort_up_sign = R.string.sort_up_sign;
    public final static int string_GEN_Net_Error = R.string.string_GEN_Net_Error;
    public final static int string_QUO_QuoteFieldSetting = R.string.string_QUO_QuoteFieldSetting;
    public final static int string_billing_detail_cost_ok_message = R.string.string_billing_detail_cost_ok_message;
    public final static int string_billing_detail_title = R.string.string_billing_detail_title;
    public final static int string_billing_intraday_dac_section_title = R.string.string_billing_intraday_dac_section_title;
    public final static int string_billing_order_cert_missing = R.string.string_billing_order_cert_missing;
    public final static int string_billing_order_fail = R.string.string_billing_order_fail;
    public final static int string_billing_subscription_cancel_ready_msg = R.string.string_billing_subscription_cancel_ready_msg;
    public final static int string_billing_subscription_ready_msg = R.string.string_billing_subscription_ready_msg;
    public final static int string_billing_withdraw_cancel_ok = R.string.string_billing_withdraw_cancel_ok;
    public final static int string_billing_withdraw_send_ok = R.string.string_billing_withdraw_send_ok;
    /**
     * getString(id, args) formats with String.format rules; if the text needs an argument that is
     * not supplied, MissingFormatArgumentException is thrown at that call.
     */
    public final static int string_hint_select_symbol_s = R.string.string_hint_select_symbol_s;
    public final static int string_msg_ca_apply_hint_no = R.string.string_msg_ca_apply_hint_no;
    public final static int string_msg_ca_apply_hint_yes = R.string.string_msg_ca_apply_hint_yes;
    public final static int string_trade_billing_intraday_cancel_btn = R.string.string_trade_billing_intraday_cancel_btn;
    public final static int string_trade_billing_intraday_msgbox_msg = R.string.string_trade_billing_intraday_msgbox_msg;
    public final static int string_trade_billing_intraday_msgbox_title = R.string.string_trade_billing_intraday_msgbox_title;
    public final static int string_trade_billing_margin_withdrawing_action_btn = R.string.string_trade_billing_margin_withdrawing_action_btn;
    public final static int string_trade_billing_margin_withdrawing_msgbox_msg = R.string.string_trade_billing_margin_withdrawing_msgbox_msg;
    public final static int string_trade_billing_margin_withdrawing_msgbox_title = R.string.string_trade_billing_margin_withdrawing_msgbox_title;
    public final static int string_widget_ca_notice = R.string.string_widget_ca_notice;
    public final static int trade_billing_st_subscription_cancel = R.string.trade_billing_st_subscription_cancel;
    public final static int trade_billing_st_subscription_dialog_cancel = R.string.trade_billing_st_subscription_dialog_cancel;
    public final static int trade_billing_st_subscription_dialog_purchase = R.string.trade_billing_st_subscription_dialog_purchase;
    public final static int trade_billing_st_subscription_dialog_title = R.string.trade_billing_st_subscription_dialog_title;
    public final static int trade_billing_st_subscription_purchase = R.string.trade_billing_st_subscription_purchase;
    public final static int trade_billing_st_subscription_status_cancel_success = R.string.trade_billing_st_subscription_status_cancel_success;
    public final static int trade_billing_st_subscription_status_out_of_date = R.string.trade_billing_st_subscription_status_out_of_date;
  }

  /** Styleable arrays and attribute indexes. */
  public static final class styleable
  {
    /**
     * The whole attribute array is passed to obtainStyledAttributes; the returned TypedArray is
     * indexed by the int constants that follow and must be recycled after reading.
     */
    public final static int[] BillingListView = R.styleable.BillingListView;
    /**
     * An index, not an attribute id: use it as a position in the TypedArray obtained with
     * BillingListView, for example getBoolean(index, default).
     */
    public final static int BillingListView_enable_swipe_refresh = R.styleable.BillingListView_enable_swipe_refresh;
    public final static int BillingListView_header_field_height = R.styleable.BillingListView_header_field_height;
    public final static int BillingListView_header_field_text_color = R.styleable.BillingListView_header_field_text_color;
    /**
     * An index into the same TypedArray; if the attribute holds a resource reference,
     * getResourceId returns it, and returns the given default when the attribute is not set.
     */
    public final static int BillingListView_header_field_text_layout = R.styleable.BillingListView_header_field_text_layout;
  }
}
