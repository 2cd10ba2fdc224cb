package com.garnebex.djcore;

/**
 * Holds only int aliases of generated resource ids (dimensions, strings). Each field is named
 * after the resource it points at, so callers keep their names while the resources live in one
 * table.
 */
public final class DataAgentManager
{
  /** Dimension resource ids. */
  public static final class DimenIds
  {
    public final static int dimen_font_size_default_16sp = R.dimen.dimen_font_size_default_16sp;
    public final static int dimen_font_size_default_17sp = R.dimen.dimen_font_size_default_17sp;
    public final static int dimen_font_size_default_18sp = R.dimen.dimen_font_size_default_18sp;
    public final static int dimen_font_size_dp_large = R.dimen.dimen_font_size_dp_large;
    public final static int dimen_font_size_dp_small = R.dimen.dimen_font_size_dp_small;
    public final static int dimen_font_size_dp_small2 = R.dimen.dimen_font_size_dp_small2;
    public final static int dimen_font_size_dp_xsmall = R.dimen.dimen_font_size_dp_xsmall;
    public final static int dimen_font_size_large = R.dimen.dimen_font_size_large;
    public final static int dimen_font_size_large2 = R.dimen.dimen_font_size_large2;
    public final static int dimen_font_size_large3 = R.dimen.dimen_font_size_large3;
    public final static int dimen_font_size_large4 = R.dimen.dimen_font_size_large4;
    public final static int dimen_font_size_large5 = R.dimen.dimen_font_size_large5;
    public final static int dimen_font_size_large6 = R.dimen.dimen_font_size_large6;
    public final static int dimen_font_size_large7 = R.dimen.dimen_font_size_large7;
    public final static int dimen_font_size_small = R.dimen.dimen_font_size_small;
    public final static int dimen_font_size_small2 = R.dimen.dimen_font_size_small2;
    public final static int dimen_font_size_xlarge = R.dimen.dimen_font_size_xlarge;
    public final static int dimen_font_size_xlarge2 = R.dimen.dimen_font_size_xlarge2;
    public final static int dimen_font_size_xsmall = R.dimen.dimen_font_size_xsmall;
    public final static int dimen_font_size_xsmall2 = R.dimen.dimen_font_size_xsmall2;
  }

  /** String resource ids. */
  public static final class StringIds
  {
    public final static int string_quote_delay = R.string.string_quote_delay;
    public final static int string_quote_delay_1440_min = R.string.string_quote_delay_1440_min;
    public final static int string_quote_delay_close = R.string.string_quote_delay_close;
    public final static int string_quote_delay_x_min = R.string.string_quote_delay_x_min;
    public final static int string_settle_state_extend_trading = R.string.string_settle_state_extend_trading;
    public final static int string_settle_state_invalid = R.string.string_settle_state_invalid;
    public final static int string_settle_state_normal = R.string.string_settle_state_normal;
    public final static int string_settle_state_not_ready = R.string.string_settle_state_not_ready;
    public final static int string_settle_state_settle = R.string.string_settle_state_settle;
    public final static int string_settle_state_simulate_trading1 = R.string.string_settle_state_simulate_trading1;
    public final static int string_settle_state_simulate_trading2 = R.string.string_settle_state_simulate_trading2;
    public final static int string_settle_state_simulate_trading3 = R.string.string_settle_state_simulate_trading3;
    public final static int string_settle_state_simulate_trading4 = R.string.string_settle_state_simulate_trading4;
    public final static int string_settle_state_stop_trading = R.string.string_settle_state_stop_trading;
    public final static int settlement_hk_cas = R.string.settlement_hk_cas;
    public final static int settlement_hk_vcm = R.string.settlement_hk_vcm;
    public final static int settlement_hk_pre_opening_session = R.string.settlement_hk_pre_opening_session;
    public final static int string_target_screen_with = R.string.string_target_screen_with;
    public final static int string_trade_state_normal = R.string.string_trade_state_normal;
    public final static int string_trade_state_pause_down = R.string.string_trade_state_pause_down;
    public final static int string_trade_state_pause_up = R.string.string_trade_state_pause_up;
    public final static int string_updown_state_down_minus = R.string.string_updown_state_down_minus;
    public final static int string_updown_state_down_triangle = R.string.string_updown_state_down_triangle;
    public final static int string_updown_state_even = R.string.string_updown_state_even;
    public final static int string_updown_state_not_sed = R.string.string_updown_state_not_sed;
    public final static int string_updown_state_up_plus = R.string.string_updown_state_up_plus;
    public final static int string_updown_state_up_triangle = R.string.string_updown_state_up_triangle;
  }
}
