package com.garnebex.djmodealert;

/**
 * Holds only int aliases of generated resource ids (colours, drawables, view ids, layouts,
 * strings). Each field is named after the resource it points at, so callers keep their names while
 * the resources live in one table.
 */
public final class QtyHandler
{
  /** Color resource ids. */
  public static final class UiConstants
  {
    public final static int alert_list_item_beware_color = R.color.alert_list_item_beware_color;
    public final static int warning_list_item_trade_text_color = R.color.warning_list_item_trade_text_color;
  }

  /** Drawable resource ids. */
  public static final class drawable
  {
    public final static int alert_list_item_trade_bg = R.drawable.alert_list_item_trade_bg;
    public final static int alert_list_item_trade_buy_bg = R.drawable.alert_list_item_trade_buy_bg;
    public final static int alert_list_item_trade_disable_bg = R.drawable.alert_list_item_trade_disable_bg;
    public final static int alert_list_item_trade_sell_bg = R.drawable.alert_list_item_trade_sell_bg;
  }

  /** View ids. */
  public static final class id
  {
    public final static int id_warning_list_item_debug_pos = R.id.id_warning_list_item_debug_pos;
    public final static int id_warning_list_item_go_trade = R.id.id_warning_list_item_go_trade;
    public final static int id_warning_list_item_hit_price = R.id.id_warning_list_item_hit_price;
    public final static int id_warning_list_item_hit_time = R.id.id_warning_list_item_hit_time;
    public final static int id_warning_list_item_jump_to_symbol = R.id.id_warning_list_item_jump_to_symbol;
    public final static int id_warning_list_item_price_change_field = R.id.id_warning_list_item_price_change_field;
    public final static int id_warning_list_item_sensor_name = R.id.id_warning_list_item_sensor_name;
    public final static int id_warning_list_item_setting = R.id.id_warning_list_item_setting;
    public final static int id_warning_list_item_symbol_name = R.id.id_warning_list_item_symbol_name;
    public final static int id_warning_list_item_type_icon = R.id.id_warning_list_item_type_icon;
    public final static int id_warning_list_item_unknown_type_description = R.id.id_warning_list_item_unknown_type_description;
  }

  /** Layout resource ids. */
  public static final class layout
  {
    public final static int layout_alert_list_item = R.layout.layout_alert_list_item;
  }

  /** String resource ids. */
  public static final class string
  {
    public final static int string_sensor_bs_dec_buy = R.string.string_sensor_bs_dec_buy;
    public final static int string_sensor_bs_dec_none = R.string.string_sensor_bs_dec_none;
    public final static int string_sensor_bs_dec_sell = R.string.string_sensor_bs_dec_sell;
  }
}
