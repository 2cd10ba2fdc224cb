/*
 * Gathers into static nested holders public static final copies of fields from R's own nested
 * holders (bool, color, dimen, drawable, id, layout, raw, string, style, styleable), so code reads
 * a value as AppResources.<Holder>.<name>, for example AppResources.AppId.action_btn, which equals
 * R.id.action_btn. There are no methods, instances or mutable state, and each field is set once. R
 * is used with no import, so Java resolves it to the type R in this same package,
 * com.garnebex.djappbase, not to any R imported elsewhere. Each holder keeps its fields in
 * character-code order, and a few string names are reachable through more than one holder.
 */
package com.garnebex.djappbase;

/**
 * Holds only int aliases of generated resource ids (booleans, colours, dimensions, drawables, view
 * ids, layouts, raw files, strings, styles, styleables). Each field is named after the resource it
 * points at, so callers keep their names while the resources live in one table.
 */
public final class AppResources
{
  /** Boolean resource ids. */
  public static final class AppBool
  {
    /**
     * Each entry holds the int that R.bool gives under the same name, not a true or false value,
     * so the flag's meaning is decided by whatever reads that id. If the R field read here is
     * itself a constant expression, the Java compiler folds the value into every caller of this
     * field, and callers built against an older value keep it until they are recompiled.
     */
    public final static int launcher_can_add_fav = R.bool.launcher_can_add_fav;
    public final static int launcher_symbol_search_bar = R.bool.launcher_symbol_search_bar;
    public final static int launcher_symbol_search_button = R.bool.launcher_symbol_search_button;
  }

  /** Color resource ids. */
  public static final class AppColor
  {
    /**
     * Entries are in character-code order, where upper-case letters sort before lower-case ones,
     * so color_CHA_BG, color_SYM_TitleTextFG and color_TRA_HoldingBuy come before
     * color_default_17. Keeping this order lets a maintainer find a name quickly and see at once
     * whether an addition would duplicate a neighbour.
     */
    public final static int color_CHA_BG = R.color.color_CHA_BG;
    public final static int color_SYM_TitleTextFG = R.color.color_SYM_TitleTextFG;
    public final static int color_SYM_TitleTextFG_bg = R.color.color_SYM_TitleTextFG_bg;
    public final static int color_TRA_HoldingBuy = R.color.color_TRA_HoldingBuy;
    public final static int color_TRA_HoldingSell = R.color.color_TRA_HoldingSell;
    /**
     * The digits in color_default_17, _22, _27 and _79 are part of the names and are compared as
     * characters, not numbers; the stored ints come only from the matching R.color fields.
     */
    public final static int color_default_17 = R.color.color_default_17;
    public final static int color_default_22 = R.color.color_default_22;
    public final static int color_default_27 = R.color.color_default_27;
    public final static int color_default_79 = R.color.color_default_79;
    /**
     * The letters and digits after color_default_ are part of the name only; the field stores
     * R.color.color_default_FFB3B3B3, whatever that holds, and no number is read from the name. It
     * sorts after color_default_79 because '7' (55) precedes 'F' (70).
     */
    public final static int color_default_FFB3B3B3 = R.color.color_default_FFB3B3B3;
    public final static int color_default_white = R.color.color_default_white;
    /**
     * The four color_facebook_login_button_background_ entries run disabled, enabled, item1, item2
     * in character order, so a new suffix has to be slotted into that sequence rather than
     * appended at the end of the group.
     */
    public final static int color_facebook_login_button_background_disabled = R.color.color_facebook_login_button_background_disabled;
    public final static int color_facebook_login_button_background_enabled = R.color.color_facebook_login_button_background_enabled;
    public final static int color_facebook_login_button_background_item1 = R.color.color_facebook_login_button_background_item1;
    public final static int color_facebook_login_button_background_item2 = R.color.color_facebook_login_button_background_item2;
    /**
     * color_login_text_background has a plain and a _disabled entry, while
     * color_register_text_background has _disabled and _enabled; the two families do not have
     * matching suffixes, so code that handles both cannot assume the same set of states exists for
     * each.
     */
    public final static int color_login_text_background = R.color.color_login_text_background;
    public final static int color_login_text_background_disabled = R.color.color_login_text_background_disabled;
    public final static int color_main_toolbar_text = R.color.color_main_toolbar_text;
    public final static int color_main_toolbar_text_on = R.color.color_main_toolbar_text_on;
    public final static int color_msn_single_view_title_text_color_fail = R.color.color_msn_single_view_title_text_color_fail;
    public final static int color_msn_single_view_title_text_color_normal = R.color.color_msn_single_view_title_text_color_normal;
    public final static int color_register_text_background_disabled = R.color.color_register_text_background_disabled;
    public final static int color_register_text_background_enabled = R.color.color_register_text_background_enabled;
    /**
     * The three msn_bs_type_ ids differ only by suffix (buy, none, sell); nothing in this holder
     * maps a value to one of them, so choosing among the three is left to the caller.
     */
    public final static int msn_bs_type_buy = R.color.msn_bs_type_buy;
    public final static int msn_bs_type_none = R.color.msn_bs_type_none;
    public final static int msn_bs_type_sell = R.color.msn_bs_type_sell;
    public final static int msn_match_title_bg = R.color.msn_match_title_bg;
    /**
     * msn_single_layout_highlight_color_from and _to are two separate R.color ids; nothing here
     * ties them together, so a caller that uses them as a pair must read both fields.
     */
    public final static int msn_single_layout_highlight_color_from = R.color.msn_single_layout_highlight_color_from;
    public final static int msn_single_layout_highlight_color_to = R.color.msn_single_layout_highlight_color_to;
    public final static int msn_strategy_title_bg = R.color.msn_strategy_title_bg;
    public final static int msn_strategy_unread_text = R.color.msn_strategy_unread_text;
    public final static int msn_unread_text = R.color.msn_unread_text;
  }

  /** Dimension resource ids. */
  public static final class AppDimen
  {
    /**
     * Entries hold R.dimen ids, not sizes. Character order puts dimen_size_18dp before
     * dimen_size_8dp, because '1' precedes '8', and both before dimen_size_text_16sp, because '8'
     * precedes 't'.
     */
    public final static int dimen_main_toolbar_height = R.dimen.dimen_main_toolbar_height;
    public final static int dimen_shadow_dx = R.dimen.dimen_shadow_dx;
    public final static int dimen_shadow_dy = R.dimen.dimen_shadow_dy;
    public final static int dimen_shadow_radius = R.dimen.dimen_shadow_radius;
    public final static int dimen_size_18dp = R.dimen.dimen_size_18dp;
    public final static int dimen_size_8dp = R.dimen.dimen_size_8dp;
    public final static int dimen_size_text_16sp = R.dimen.dimen_size_text_16sp;
    public final static int dimen_size_text_18sp = R.dimen.dimen_size_text_18sp;
    /**
     * The launcher_mode_button_badge_ prefix also appears as
     * id_launcher_mode_button_badge_text_view in AppId and as layout_launcher_mode_badge in
     * AppLayout, but no field here links the margins to those views; the connection exists only in
     * the names.
     */
    public final static int launcher_mode_button_badge_margin_right = R.dimen.launcher_mode_button_badge_margin_right;
    public final static int launcher_mode_button_badge_margin_top = R.dimen.launcher_mode_button_badge_margin_top;
    public final static int login_xq_loginbutton_minwidth = R.dimen.login_xq_loginbutton_minwidth;
    public final static int margin_default = R.dimen.margin_default;
  }

  /** Drawable resource ids. */
  public static final class AppDrawable
  {
    /**
     * Entries hold R.drawable ids; icon_d_01 and icon_d_02 are distinct fields. notification_icon
     * also reads R.drawable but sits in the lower-case drawable holder further down, so callers
     * must use that holder to reach it.
     */
    public final static int bg_login = R.drawable.bg_login;
    public final static int icon_d_01 = R.drawable.icon_d_01;
    public final static int icon_d_02 = R.drawable.icon_d_02;
  }

  /** View ids. */
  public static final class AppId
  {
    /**
     * These six names start with upper-case letters, so in character-code order they come before
     * action_btn and every id_ entry; a new upper-case name belongs in this leading group, not
     * among the lower-case ones.
     */
    public final static int ImageButton_Close = R.id.ImageButton_Close;
    public final static int RelativeLayout_InstantMsgBox = R.id.RelativeLayout_InstantMsgBox;
    public final static int TextView_Content = R.id.TextView_Content;
    public final static int TextView_Time = R.id.TextView_Time;
    public final static int TextView_Title = R.id.TextView_Title;
    public final static int ViewPager_Content = R.id.ViewPager_Content;
    public final static int action_btn = R.id.action_btn;
    public final static int id_catch_touch = R.id.id_catch_touch;
    public final static int id_default_page_container_page_holder = R.id.id_default_page_container_page_holder;
    public final static int id_djpage_container_stack = R.id.id_djpage_container_stack;
    public final static int id_launcher_ad_web_view = R.id.id_launcher_ad_web_view;
    public final static int id_launcher_btn_app_setting = R.id.id_launcher_btn_app_setting;
    public final static int id_launcher_btn_mode = R.id.id_launcher_btn_mode;
    public final static int id_launcher_btn_symbol_search = R.id.id_launcher_btn_symbol_search;
    public final static int id_launcher_category_tab = R.id.id_launcher_category_tab;
    public final static int id_launcher_category_viewpager = R.id.id_launcher_category_viewpager;
    public final static int id_launcher_holder = R.id.id_launcher_holder;
    /**
     * id_launcher_login_button_Image_view sorts before id_launcher_login_button_button because 'I'
     * (73) precedes 'b' (98) in character codes, even though it reads as if it should come later.
     */
    public final static int id_launcher_login_button = R.id.id_launcher_login_button;
    public final static int id_launcher_login_button_Image_view = R.id.id_launcher_login_button_Image_view;
    public final static int id_launcher_login_button_button = R.id.id_launcher_login_button_button;
    public final static int id_launcher_menu_edit_shortcut = R.id.id_launcher_menu_edit_shortcut;
    public final static int id_launcher_menu_logout = R.id.id_launcher_menu_logout;
    public final static int id_launcher_menu_setting = R.id.id_launcher_menu_setting;
    public final static int id_launcher_mode_button_badge_text_view = R.id.id_launcher_mode_button_badge_text_view;
    public final static int id_launcher_mode_button_container = R.id.id_launcher_mode_button_container;
    public final static int id_launcher_pane_container = R.id.id_launcher_pane_container;
    public final static int id_launcher_pane_edit_fav_container = R.id.id_launcher_pane_edit_fav_container;
    public final static int id_launcher_pane_view_pager = R.id.id_launcher_pane_view_pager;
    public final static int id_launcher_sidebar_close_button = R.id.id_launcher_sidebar_close_button;
    public final static int id_launcher_sidebar_list = R.id.id_launcher_sidebar_list;
    public final static int id_launcher_sidebar_open_button = R.id.id_launcher_sidebar_open_button;
    public final static int id_launcher_sidebar_title = R.id.id_launcher_sidebar_title;
    public final static int id_launcher_sidebar_title_description = R.id.id_launcher_sidebar_title_description;
    public final static int id_launcher_symbol_search_container = R.id.id_launcher_symbol_search_container;
    public final static int id_launcher_symbol_search_edit = R.id.id_launcher_symbol_search_edit;
    public final static int id_launcher_symbol_search_icon = R.id.id_launcher_symbol_search_icon;
    public final static int id_launcher_symbol_search_list_view = R.id.id_launcher_symbol_search_list_view;
    public final static int id_launcher_symbol_search_symbol_id = R.id.id_launcher_symbol_search_symbol_id;
    public final static int id_launcher_symbol_search_symbol_name = R.id.id_launcher_symbol_search_symbol_name;
    public final static int id_launcher_title_bar_app_name = R.id.id_launcher_title_bar_app_name;
    public final static int id_launcher_title_layout = R.id.id_launcher_title_layout;
    public final static int id_launcher_title_logo = R.id.id_launcher_title_logo;
    /**
     * The id_login_xq_ and id_login_xt_ groups share several suffixes (btnLogin,
     * checkRememberAccount, checkRememberPassword, editAccount, editPassword, progressbar), but
     * each is its own R.id entry, so matching pairs need not hold equal values and one group
     * cannot stand in for the other.
     */
    public final static int id_login_xq_btnFacebookLogin = R.id.id_login_xq_btnFacebookLogin;
    public final static int id_login_xq_btnLogin = R.id.id_login_xq_btnLogin;
    public final static int id_login_xq_btnReg = R.id.id_login_xq_btnReg;
    public final static int id_login_xq_checkRememberAccount = R.id.id_login_xq_checkRememberAccount;
    public final static int id_login_xq_checkRememberPassword = R.id.id_login_xq_checkRememberPassword;
    public final static int id_login_xq_editAccount = R.id.id_login_xq_editAccount;
    public final static int id_login_xq_editPassword = R.id.id_login_xq_editPassword;
    public final static int id_login_xq_footerBtnDock = R.id.id_login_xq_footerBtnDock;
    public final static int id_login_xq_progressbar = R.id.id_login_xq_progressbar;
    public final static int id_login_xq_textForgotPassword = R.id.id_login_xq_textForgotPassword;
    public final static int id_login_xt_btnLogin = R.id.id_login_xt_btnLogin;
    public final static int id_login_xt_btnOption = R.id.id_login_xt_btnOption;
    public final static int id_login_xt_btnSearch = R.id.id_login_xt_btnSearch;
    public final static int id_login_xt_btnSearch_dock = R.id.id_login_xt_btnSearch_dock;
    public final static int id_login_xt_checkEnableOversea = R.id.id_login_xt_checkEnableOversea;
    public final static int id_login_xt_checkRememberAccount = R.id.id_login_xt_checkRememberAccount;
    public final static int id_login_xt_checkRememberPassword = R.id.id_login_xt_checkRememberPassword;
    public final static int id_login_xt_checkShowPasswd = R.id.id_login_xt_checkShowPasswd;
    public final static int id_login_xt_editAccount = R.id.id_login_xt_editAccount;
    public final static int id_login_xt_editPassword = R.id.id_login_xt_editPassword;
    public final static int id_login_xt_labelAccount = R.id.id_login_xt_labelAccount;
    public final static int id_login_xt_login_pw_container = R.id.id_login_xt_login_pw_container;
    public final static int id_login_xt_login_pw_net = R.id.id_login_xt_login_pw_net;
    public final static int id_login_xt_login_pw_voice = R.id.id_login_xt_login_pw_voice;
    public final static int id_login_xt_progressbar = R.id.id_login_xt_progressbar;
    /**
     * subCompanySpinner precedes subCompany_dock because 'S' (83) sorts before '_' (95).
     */
    public final static int id_login_xt_subCompanySpinner = R.id.id_login_xt_subCompanySpinner;
    public final static int id_login_xt_subCompany_dock = R.id.id_login_xt_subCompany_dock;
    public final static int id_main_bottom = R.id.id_main_bottom;
    public final static int id_main_layout = R.id.id_main_layout;
    public final static int id_msn_accinfo = R.id.id_msn_accinfo;
    public final static int id_msn_bs1 = R.id.id_msn_bs1;
    public final static int id_msn_bs2 = R.id.id_msn_bs2;
    public final static int id_msn_categoryLayout = R.id.id_msn_categoryLayout;
    public final static int id_msn_categoryTextView = R.id.id_msn_categoryTextView;
    /**
     * closeImageView, close_one and closeall follow character-code order: 'I' (73), then '_' (95),
     * then 'a' (97), which is why the underscore name sits between the two camel-case ones.
     */
    public final static int id_msn_closeImageView = R.id.id_msn_closeImageView;
    public final static int id_msn_close_one = R.id.id_msn_close_one;
    public final static int id_msn_closeall = R.id.id_msn_closeall;
    public final static int id_msn_contentRootLayout = R.id.id_msn_contentRootLayout;
    public final static int id_msn_from = R.id.id_msn_from;
    public final static int id_msn_highLightLayout = R.id.id_msn_highLightLayout;
    public final static int id_msn_iconImageView = R.id.id_msn_iconImageView;
    public final static int id_msn_layout_holder = R.id.id_msn_layout_holder;
    public final static int id_msn_match_message = R.id.id_msn_match_message;
    public final static int id_msn_match_state = R.id.id_msn_match_state;
    /**
     * matchcount follows match_message and match_state because '_' (95) precedes 'c' (99).
     */
    public final static int id_msn_matchcount = R.id.id_msn_matchcount;
    public final static int id_msn_messageTextView = R.id.id_msn_messageTextView;
    public final static int id_msn_messageTextView1 = R.id.id_msn_messageTextView1;
    public final static int id_msn_messageTextView2 = R.id.id_msn_messageTextView2;
    /**
     * The same R.id.id_msn_message_list value is also exposed as
     * AppResources.id.id_msn_message_list further down; both fields hold the same int, so removing
     * either breaks only the callers that use that path.
     */
    public final static int id_msn_message_list = R.id.id_msn_message_list;
    public final static int id_msn_metaLayout = R.id.id_msn_metaLayout;
    /**
     * id_msn_multi_message_layout and id_msn_multi_msg_close_all are here, while
     * id_msn_multi_message_handle, _root and _title live in the lower-case id holder, so the
     * multi-message view ids are split across two holders.
     */
    public final static int id_msn_multi_message_layout = R.id.id_msn_multi_message_layout;
    public final static int id_msn_multi_msg_close_all = R.id.id_msn_multi_msg_close_all;
    public final static int id_msn_no_desc = R.id.id_msn_no_desc;
    public final static int id_msn_priceTextView = R.id.id_msn_priceTextView;
    public final static int id_msn_prod1 = R.id.id_msn_prod1;
    public final static int id_msn_prod2 = R.id.id_msn_prod2;
    public final static int id_msn_progressTextView = R.id.id_msn_progressTextView;
    public final static int id_msn_progress_icon = R.id.id_msn_progress_icon;
    public final static int id_msn_progress_progressbar = R.id.id_msn_progress_progressbar;
    public final static int id_msn_quantityTextView = R.id.id_msn_quantityTextView;
    public final static int id_msn_sequenceTextView = R.id.id_msn_sequenceTextView;
    public final static int id_msn_single_message_container = R.id.id_msn_single_message_container;
    public final static int id_msn_single_message_layout = R.id.id_msn_single_message_layout;
    public final static int id_msn_strategy_first_line_msg = R.id.id_msn_strategy_first_line_msg;
    public final static int id_msn_strategy_message = R.id.id_msn_strategy_message;
    public final static int id_msn_strategy_sec_line_msg = R.id.id_msn_strategy_sec_line_msg;
    public final static int id_msn_strategy_time = R.id.id_msn_strategy_time;
    public final static int id_msn_strategy_unknown_type = R.id.id_msn_strategy_unknown_type;
    /**
     * symbolLayout1/2 and symbolTextView1/2 come before the symbol_state_ group because 'L' and
     * 'T' sort before '_'.
     */
    public final static int id_msn_symbolLayout1 = R.id.id_msn_symbolLayout1;
    public final static int id_msn_symbolLayout2 = R.id.id_msn_symbolLayout2;
    public final static int id_msn_symbolTextView1 = R.id.id_msn_symbolTextView1;
    public final static int id_msn_symbolTextView2 = R.id.id_msn_symbolTextView2;
    public final static int id_msn_symbol_state_close = R.id.id_msn_symbol_state_close;
    public final static int id_msn_symbol_state_text_view = R.id.id_msn_symbol_state_text_view;
    public final static int id_msn_symbol_state_time_text_view = R.id.id_msn_symbol_state_time_text_view;
    public final static int id_msn_title = R.id.id_msn_title;
    public final static int id_msn_title_container = R.id.id_msn_title_container;
    public final static int id_sidebar_drawer = R.id.id_sidebar_drawer;
    public final static int id_sidebar_view = R.id.id_sidebar_view;
    public final static int id_symbol_page_container = R.id.id_symbol_page_container;
    /**
     * The six id_symbol_pane_button_ entries sort by suffix as back, news, sa, search, ss, ta; sa
     * precedes search because 'a' precedes 'e', and radioGroup follows them all because 'b'
     * precedes 'r'.
     */
    public final static int id_symbol_pane_button_back = R.id.id_symbol_pane_button_back;
    public final static int id_symbol_pane_button_news = R.id.id_symbol_pane_button_news;
    public final static int id_symbol_pane_button_sa = R.id.id_symbol_pane_button_sa;
    public final static int id_symbol_pane_button_search = R.id.id_symbol_pane_button_search;
    public final static int id_symbol_pane_button_ss = R.id.id_symbol_pane_button_ss;
    public final static int id_symbol_pane_button_ta = R.id.id_symbol_pane_button_ta;
    public final static int id_symbol_pane_radioGroup = R.id.id_symbol_pane_radioGroup;
    public final static int id_symbol_pane_title_view_holder = R.id.id_symbol_pane_title_view_holder;
    /**
     * Every id_symboltitle_ entry follows every id_symbol_ one because '_' (95) sorts before 't'
     * (116) at the first differing character.
     */
    public final static int id_symboltitle_alert_button = R.id.id_symboltitle_alert_button;
    public final static int id_symboltitle_ask_button = R.id.id_symboltitle_ask_button;
    public final static int id_symboltitle_bid_button = R.id.id_symboltitle_bid_button;
    public final static int id_symboltitle_change = R.id.id_symboltitle_change;
    public final static int id_symboltitle_change_ratio = R.id.id_symboltitle_change_ratio;
    public final static int id_symboltitle_change_sign = R.id.id_symboltitle_change_sign;
    public final static int id_symboltitle_dock_1 = R.id.id_symboltitle_dock_1;
    public final static int id_symboltitle_dock_2 = R.id.id_symboltitle_dock_2;
    public final static int id_symboltitle_main_relativelayout = R.id.id_symboltitle_main_relativelayout;
    public final static int id_symboltitle_price = R.id.id_symboltitle_price;
    public final static int id_symboltitle_price_layout = R.id.id_symboltitle_price_layout;
    public final static int id_symboltitle_symbol_name = R.id.id_symboltitle_symbol_name;
    public final static int id_symboltitle_volume = R.id.id_symboltitle_volume;
    public final static int id_symboltitle_volume_unit = R.id.id_symboltitle_volume_unit;
    public final static int id_syspage_framelayout = R.id.id_syspage_framelayout;
    /**
     * These two ids lack the id_ prefix, so they sort after id_syspage_framelayout; a search for
     * launcher view ids has to look both among the id_launcher_ entries above and here.
     */
    public final static int launcher_sidebar_list_row_icon = R.id.launcher_sidebar_list_row_icon;
    public final static int launcher_sidebar_list_row_text = R.id.launcher_sidebar_list_row_text;
    public final static int nonRTMsgContent = R.id.nonRTMsgContent;
    public final static int nonRTMsgGroup = R.id.nonRTMsgGroup;
    public final static int notify_text = R.id.notify_text;
  }

  /** Layout resource ids. */
  public static final class AppLayout
  {
    /**
     * Entries hold R.layout ids. layout_djpage_base_2 sits between layout_djpage_base and
     * layout_djpage_container_base because a name sorts before any longer name it prefixes, and
     * 'b' precedes 'c'.
     */
    public final static int layout_default_main_tool_bar = R.layout.layout_default_main_tool_bar;
    public final static int layout_djpage_base = R.layout.layout_djpage_base;
    public final static int layout_djpage_base_2 = R.layout.layout_djpage_base_2;
    public final static int layout_djpage_container_base = R.layout.layout_djpage_container_base;
    public final static int layout_instant_message = R.layout.layout_instant_message;
    public final static int layout_instant_message_content = R.layout.layout_instant_message_content;
    public final static int layout_instant_message_webview = R.layout.layout_instant_message_webview;
    public final static int layout_launcher_just_page = R.layout.layout_launcher_just_page;
    public final static int layout_launcher_just_pane = R.layout.layout_launcher_just_pane;
    public final static int layout_launcher_mode_badge = R.layout.layout_launcher_mode_badge;
    public final static int layout_launcher_page = R.layout.layout_launcher_page;
    public final static int layout_launcher_pane = R.layout.layout_launcher_pane;
    public final static int layout_launcher_popup_menu = R.layout.layout_launcher_popup_menu;
    public final static int layout_launcher_sidebar_row = R.layout.layout_launcher_sidebar_row;
    public final static int layout_launcher_symbol_search_list_item = R.layout.layout_launcher_symbol_search_list_item;
    public final static int layout_login_xq = R.layout.layout_login_xq;
    public final static int layout_login_xt = R.layout.layout_login_xt;
    /**
     * layout_login_xt_iid is a separate R.layout entry; although its name extends layout_login_xt,
     * nothing here derives one from the other.
     */
    public final static int layout_login_xt_iid = R.layout.layout_login_xt_iid;
    public final static int layout_main = R.layout.layout_main;
    public final static int layout_mainframe = R.layout.layout_mainframe;
    public final static int layout_msn_content = R.layout.layout_msn_content;
    public final static int layout_msn_matchreport = R.layout.layout_msn_matchreport;
    public final static int layout_msn_matchreport_cell = R.layout.layout_msn_matchreport_cell;
    public final static int layout_msn_processing = R.layout.layout_msn_processing;
    public final static int layout_msn_strategy_cell = R.layout.layout_msn_strategy_cell;
    public final static int layout_msn_symbol_state = R.layout.layout_msn_symbol_state;
    public final static int layout_msn_trade_content = R.layout.layout_msn_trade_content;
    public final static int layout_password_change_password = R.layout.layout_password_change_password;
    public final static int layout_portfolio_notify_view = R.layout.layout_portfolio_notify_view;
    public final static int layout_symbol_page_container = R.layout.layout_symbol_page_container;
    public final static int layout_symbol_pane_bar = R.layout.layout_symbol_pane_bar;
    public final static int layout_symbol_title_view = R.layout.layout_symbol_title_view;
  }

  /** Raw resource ids. */
  public static final class AppRaw
  {
    /**
     * Holds only the int for R.raw.msnotify; nothing in this class opens or reads the raw content,
     * so the field is just a handle for whatever code consumes it.
     */
    public final static int msnotify = R.raw.msnotify;
  }

  /** String resource ids. */
  public static final class AppResources2
  {
    /**
     * This holder carries R.string ids. app_name here, in AppString and in Strings all read
     * R.string.app_name, so the three fields are equal and interchangeable; deleting one affects
     * only callers of that path.
     */
    public final static int app_name = R.string.app_name;
    public final static int ids_logout_autologout = R.string.ids_logout_autologout;
    public final static int ids_logout_backgroundauto = R.string.ids_logout_backgroundauto;
    public final static int ids_logout_dupuser = R.string.ids_logout_dupuser;
    public final static int ids_logout_reauthfail = R.string.ids_logout_reauthfail;
    public final static int ids_logout_unknown = R.string.ids_logout_unknown;
    public final static int ids_mainframe_mbox_confirmexit = R.string.ids_mainframe_mbox_confirmexit;
    public final static int index_quote_name = R.string.index_quote_name;
    public final static int login_jdauth_chooser_jdauth_market = R.string.login_jdauth_chooser_jdauth_market;
    public final static int login_jdauth_chooser_jdauth_tw = R.string.login_jdauth_chooser_jdauth_tw;
    public final static int login_jdauth_chooser_title = R.string.login_jdauth_chooser_title;
    public final static int login_xt_remember_password = R.string.login_xt_remember_password;
    public final static int messageBoxCancel = R.string.messageBoxCancel;
    public final static int messageBoxConfirm = R.string.messageBoxConfirm;
    public final static int messageWarning = R.string.messageWarning;
    public final static int string_GEN_LogoutMessage = R.string.string_GEN_LogoutMessage;
    /**
     * string_LOG_ERR_InvalidPassword also appears in AppString, and both fields read
     * R.string.string_LOG_ERR_InvalidPassword. string_LOG_ERR_InvalidAccount exists only in
     * AppString and the two login-failure entries only in the lower-case string holder, so this
     * name family spans three holders.
     */
    public final static int string_LOG_ERR_InvalidIId = R.string.string_LOG_ERR_InvalidIId;
    public final static int string_LOG_ERR_InvalidPassword = R.string.string_LOG_ERR_InvalidPassword;
    public final static int string_LOG_ERR_InvalidSubCompany = R.string.string_LOG_ERR_InvalidSubCompany;
    public final static int string_LOG_XQAccountExists = R.string.string_LOG_XQAccountExists;
    public final static int string_LOG_XQOKMsg = R.string.string_LOG_XQOKMsg;
    /**
     * Only these two string_fingerprint_ names are here, while the other seven are in Strings; no
     * fingerprint name appears in both holders, so a caller has to use the one that defines it.
     */
    public final static int string_fingerprint_no_biometric_tip = R.string.string_fingerprint_no_biometric_tip;
    public final static int string_fingerprint_no_fingerprint_tip = R.string.string_fingerprint_no_fingerprint_tip;
    public final static int string_iid_login_invalid_account = R.string.string_iid_login_invalid_account;
    public final static int string_iid_login_invalid_password = R.string.string_iid_login_invalid_password;
    public final static int string_widget_system_setting_logout_message_title = R.string.string_widget_system_setting_logout_message_title;
    public final static int symbol_submode_analysis = R.string.symbol_submode_analysis;
    public final static int symbol_submode_pop = R.string.symbol_submode_pop;
  }

  /** String resource ids. */
  public static final class AppString
  {
    /**
     * A second string holder; app_name and string_LOG_ERR_InvalidPassword repeat entries from
     * AppResources2 and read the same two R.string fields, so each pair holds equal ints.
     */
    public final static int app_name = R.string.app_name;
    public final static int homepage_login_text = R.string.homepage_login_text;
    public final static int homepage_logout_text = R.string.homepage_logout_text;
    public final static int ids_login_facebook_login = R.string.ids_login_facebook_login;
    public final static int instant_message_title = R.string.instant_message_title;
    public final static int matchreport_confirm_message = R.string.matchreport_confirm_message;
    public final static int msn_match_message_title = R.string.msn_match_message_title;
    public final static int msn_order_message_title = R.string.msn_order_message_title;
    public final static int msn_strategy_message_title = R.string.msn_strategy_message_title;
    /**
     * The three string_GEN_Spot_ entries are independent ids; Connected sorts before Connecting
     * because 'e' precedes 'i'.
     */
    public final static int string_GEN_Spot_Connected = R.string.string_GEN_Spot_Connected;
    public final static int string_GEN_Spot_Connecting = R.string.string_GEN_Spot_Connecting;
    public final static int string_GEN_Spot_Disconnected = R.string.string_GEN_Spot_Disconnected;
    public final static int string_LOG_ERR_InvalidAccount = R.string.string_LOG_ERR_InvalidAccount;
    public final static int string_LOG_ERR_InvalidPassword = R.string.string_LOG_ERR_InvalidPassword;
    public final static int string_LOG_XQAccountHint = R.string.string_LOG_XQAccountHint;
    public final static int string_msn_adviser = R.string.string_msn_adviser;
    public final static int string_msn_announcement = R.string.string_msn_announcement;
    public final static int string_msn_autoTrade = R.string.string_msn_autoTrade;
    public final static int string_msn_current_price = R.string.string_msn_current_price;
    public final static int string_msn_event = R.string.string_msn_event;
    public final static int string_msn_hawkEye = R.string.string_msn_hawkEye;
    public final static int string_msn_message_index = R.string.string_msn_message_index;
    public final static int string_msn_news = R.string.string_msn_news;
    public final static int string_msn_radar = R.string.string_msn_radar;
    public final static int string_msn_sensor_description = R.string.string_msn_sensor_description;
    public final static int string_msn_sensor_description_alert = R.string.string_msn_sensor_description_alert;
    public final static int string_msn_stockPurchase = R.string.string_msn_stockPurchase;
    public final static int string_msn_strategy = R.string.string_msn_strategy;
    public final static int string_msn_warning = R.string.string_msn_warning;
    public final static int string_password_account_xxx = R.string.string_password_account_xxx;
    public final static int string_password_change_password_success_and_logout = R.string.string_password_change_password_success_and_logout;
    /**
     * The eleven string_password_hint_iid_ entries are in alphabetical, not numeric, order: eight,
     * five, four, nine, one, prefix, seven, six, suffix, three, two. A new word such as ten would
     * go between suffix and three, since 'e' precedes 'h'.
     */
    public final static int string_password_hint_iid_eight = R.string.string_password_hint_iid_eight;
    public final static int string_password_hint_iid_five = R.string.string_password_hint_iid_five;
    public final static int string_password_hint_iid_four = R.string.string_password_hint_iid_four;
    public final static int string_password_hint_iid_nine = R.string.string_password_hint_iid_nine;
    public final static int string_password_hint_iid_one = R.string.string_password_hint_iid_one;
    public final static int string_password_hint_iid_prefix = R.string.string_password_hint_iid_prefix;
    public final static int string_password_hint_iid_seven = R.string.string_password_hint_iid_seven;
    public final static int string_password_hint_iid_six = R.string.string_password_hint_iid_six;
    public final static int string_password_hint_iid_suffix = R.string.string_password_hint_iid_suffix;
    public final static int string_password_hint_iid_three = R.string.string_password_hint_iid_three;
    public final static int string_password_hint_iid_two = R.string.string_password_hint_iid_two;
    public final static int string_password_iid_empty = R.string.string_password_iid_empty;
    public final static int string_password_invalid_iid = R.string.string_password_invalid_iid;
    public final static int string_sync = R.string.string_sync;
    /**
     * The five trade_acc_ entries come last in this holder because 't' follows the 's' of
     * string_sync; trade_acc_new_psw_diff precedes trade_acc_new_psw_empty because 'd' precedes
     * 'e'.
     */
    public final static int trade_acc_confirm_psw_empty = R.string.trade_acc_confirm_psw_empty;
    public final static int trade_acc_modify_password = R.string.trade_acc_modify_password;
    public final static int trade_acc_new_psw_diff = R.string.trade_acc_new_psw_diff;
    public final static int trade_acc_new_psw_empty = R.string.trade_acc_new_psw_empty;
    public final static int trade_acc_org_psw_empty = R.string.trade_acc_org_psw_empty;
  }

  /** Style resource ids. */
  public static final class AppStyle
  {
    /**
     * AppStyle sorts before AppStyleable because a shorter name sorts before a longer name that it
     * prefixes; the field holds the int from R.style.InstantMessageDialog and nothing more.
     */
    public final static int InstantMessageDialog = R.style.InstantMessageDialog;
  }

  /** Styleable arrays and attribute indexes. */
  public static final class AppStyleable
  {
    /**
     * This field refers to the same int[] object as R.styleable.SymbolTitleView, because assigning
     * an array in Java copies the reference, not the elements; final fixes only the reference, so
     * a write into either array shows through both. An array field is never a compile-time
     * constant, so its value is read when AppStyleable is initialised, not folded into callers.
     */
    public final static int[] SymbolTitleView = R.styleable.SymbolTitleView;
    /**
     * A plain int paired by name with the SymbolTitleView array above; both read the same
     * R.styleable family, so code that combines the two gets a matching array and index from one
     * place.
     */
    public final static int SymbolTitleView_colorKey = R.styleable.SymbolTitleView_colorKey;
  }

  /** String resource ids. */
  public static final class Strings
  {
    /**
     * A third holder with app_name, equal to the other two because all read R.string.app_name.
     * string_UIT_Cancel precedes the string_fingerprint_ entries because 'U' (85) comes before 'f'
     * (102).
     */
    public final static int app_name = R.string.app_name;
    public final static int string_UIT_Cancel = R.string.string_UIT_Cancel;
    public final static int string_fingerprint_confirm_biometric_desc = R.string.string_fingerprint_confirm_biometric_desc;
    public final static int string_fingerprint_confirm_desc = R.string.string_fingerprint_confirm_desc;
    public final static int string_fingerprint_follow_tip_to_validate = R.string.string_fingerprint_follow_tip_to_validate;
    public final static int string_fingerprint_init_error = R.string.string_fingerprint_init_error;
    public final static int string_fingerprint_press_fingerprint = R.string.string_fingerprint_press_fingerprint;
    public final static int string_fingerprint_press_fingerprint_to_validate = R.string.string_fingerprint_press_fingerprint_to_validate;
    public final static int string_fingerprint_validate_biometric = R.string.string_fingerprint_validate_biometric;
  }

  /** Drawable resource ids. */
  public static final class drawable
  {
    /**
     * The lower-case holders drawable, id, layout and string repeat R's nested names, so
     * AppResources.drawable.notification_icon reads like R.drawable.notification_icon. They sort
     * after Strings and every App- holder because lower-case letters follow upper-case ones.
     */
    public final static int notification_icon = R.drawable.notification_icon;
  }

  /** View ids. */
  public static final class id
  {
    /**
     * The six id_common_titleBar_ ids exist only in this holder; left and right each have an
     * ImageView and a TextView entry, and camel case puts leftImageView before leftTextView
     * because 'I' precedes 'T'.
     */
    public final static int id_common_titleBar_leftImageView = R.id.id_common_titleBar_leftImageView;
    public final static int id_common_titleBar_leftTextView = R.id.id_common_titleBar_leftTextView;
    public final static int id_common_titleBar_middleLayout = R.id.id_common_titleBar_middleLayout;
    public final static int id_common_titleBar_rightImageView = R.id.id_common_titleBar_rightImageView;
    public final static int id_common_titleBar_rightTextView = R.id.id_common_titleBar_rightTextView;
    public final static int id_common_titleBar_titleTextView = R.id.id_common_titleBar_titleTextView;
    /**
     * Holds the same value as AppResources.AppId.id_msn_message_list, since both read
     * R.id.id_msn_message_list, so callers of either holder get the same int.
     */
    public final static int id_msn_message_list = R.id.id_msn_message_list;
    public final static int id_msn_multi_message_handle = R.id.id_msn_multi_message_handle;
    public final static int id_msn_multi_message_root = R.id.id_msn_multi_message_root;
    public final static int id_msn_multi_message_title = R.id.id_msn_multi_message_title;
    public final static int id_symbol_pane_title_view = R.id.id_symbol_pane_title_view;
  }

  /** Layout resource ids. */
  public static final class layout
  {
    /**
     * layout_common_title_bar is linked to the id_common_titleBar_ ids above by name only; nothing
     * here checks that those views belong to this layout.
     */
    public final static int layout_common_title_bar = R.layout.layout_common_title_bar;
    public final static int layout_mode_symbol_tilte_view = R.layout.layout_mode_symbol_tilte_view;
  }

  /** String resource ids. */
  public static final class string
  {
    /**
     * These two login-failure strings sit apart from the string_LOG_ERR_ entries in AppResources2
     * and AppString, so a caller looking for a string_LOG_ERR_ name has to check all three
     * holders.
     */
    public final static int string_LOG_ERR_LoginFail = R.string.string_LOG_ERR_LoginFail;
    public final static int string_LOG_ERR_LoginUnknownFail = R.string.string_LOG_ERR_LoginUnknownFail;
  }
}
