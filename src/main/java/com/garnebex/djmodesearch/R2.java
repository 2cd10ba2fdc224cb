/*
 * Groups resource ids into nested classes by kind, each field reading the same-named field of the
 * R class generated for this package. Nothing here runs or holds state; callers resolve the ints
 * through Android calls such as getColor, getDrawable, findViewById, LayoutInflater.inflate or
 * getString.
 */
package com.garnebex.djmodesearch;

/**
 * Holds only int aliases of generated resource ids (colours, drawables, view ids, layouts,
 * strings). Each field is named after the resource it points at, so callers keep their names while
 * the resources live in one table.
 */
public final class R2
{
  /** Color resource ids. */
  public static final class Color2
  {
    public final static int color_NEW_NewsFont = R.color.color_NEW_NewsFont;
    public final static int color_SYM_SymbolSearchTextFG = R.color.color_SYM_SymbolSearchTextFG;
  }

  /** Drawable resource ids. */
  public static final class Drawable2
  {
    /**
     * Drawable ids are resolved with getDrawable or applied with setImageResource; the three here
     * read separate R.drawable fields, so the caller decides which one to show.
     */
    public final static int icon_warning_no_msg = R.drawable.icon_warning_no_msg;
    public final static int icon_warning_no_search_result = R.drawable.icon_warning_no_search_result;
    public final static int icon_warning_no_subscribe = R.drawable.icon_warning_no_subscribe;
  }

  /** View ids. */
  public static final class Id
  {
    /**
     * View ids are looked up with findViewById, which returns null for an id the searched tree
     * does not contain.
     */
    public final static int id_alert_search_list_item_symbol_id = R.id.id_alert_search_list_item_symbol_id;
    public final static int id_alert_search_list_item_symbol_name = R.id.id_alert_search_list_item_symbol_name;
    public final static int id_news_newssearch_searchitem = R.id.id_news_newssearch_searchitem;
    public final static int id_news_search_close = R.id.id_news_search_close;
    public final static int id_news_search_edittext = R.id.id_news_search_edittext;
    public final static int id_news_search_keyboard_button = R.id.id_news_search_keyboard_button;
    public final static int id_news_search_keyword_listview = R.id.id_news_search_keyword_listview;
    public final static int id_news_search_progressbar = R.id.id_news_search_progressbar;
    public final static int id_news_search_recent_listview = R.id.id_news_search_recent_listview;
    public final static int id_symbol_group_node_name = R.id.id_symbol_group_node_name;
    public final static int id_symbol_grouplist_arrow = R.id.id_symbol_grouplist_arrow;
    public final static int id_warning_list_nodata_view = R.id.id_warning_list_nodata_view;
    public final static int id_warning_list_progressbar_layout = R.id.id_warning_list_progressbar_layout;
    public final static int id_warning_search_listView = R.id.id_warning_search_listView;
  }

  /** Layout resource ids. */
  public static final class Layout2
  {
    /**
     * Layout ids for LayoutInflater.inflate; each call builds a new tree, and the ids in Id are
     * found inside such trees.
     */
    public final static int layout_news_search_list_row = R.layout.layout_news_search_list_row;
    public final static int layout_news_search_view = R.layout.layout_news_search_view;
    public final static int layout_warning_search_list_view = R.layout.layout_warning_search_list_view;
    public final static int layout_warning_search_list_view_item = R.layout.layout_warning_search_list_view_item;
  }

  /** String resource ids. */
  public static final class StringResources
  {
    /**
     * String ids here and in Strings below all read R.string fields; they are only split across
     * two class names, so both groups resolve through getString the same way.
     */
    public final static int string_sensor_no_search_result = R.string.string_sensor_no_search_result;
    public final static int string_sensor_no_subscribe = R.string.string_sensor_no_subscribe;
    public final static int string_sensor_no_trigger = R.string.string_sensor_no_trigger;
  }

  /** String resource ids. */
  public static final class Strings
  {
    public final static int string_TRA_FutureM_Order_Box_BuyTitle = R.string.string_TRA_FutureM_Order_Box_BuyTitle;
    public final static int string_TRA_FutureM_Order_Box_SellTitle = R.string.string_TRA_FutureM_Order_Box_SellTitle;
  }
}
