/*
 * Builds the localized two-choice option sets used by settings screens (open/close, show/hide,
 * enable/disable), and turns trade enums and booleans into display text or stored values. The
 * constructor reads each pair of labels from the Context's string resources and keeps both a list
 * form and a map form of each pair; only the maps are exposed. Each map is keyed by the stored
 * value, "1" for the on choice and "0" for the off choice, and keeps that insertion order, so
 * iteration yields the on choice first. toValueString produces the same "1"/"0" strings, so a
 * boolean turned into a value string can be looked up directly in any of the maps.
 */
package com.garnebex.djcoreapp.controller.setting.factory;

import android.content.Context;

import com.garnebex.djcoreapp.AppResources;
import com.garnebex.djcoreapp.controller.setting.model.ValueOption;
import com.garnebex.djcoretrade.data.order.AccountType;
import com.garnebex.djcoretrade.data.order.TimeInForce;
import com.garnebex.djcoretrade.data.setting.OddLotMode;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SettingValues {

  private final Logger logger = LoggerFactory.getLogger(getClass());

  /**
   * Stored value of the on choice in every pair; it is both the map key and what getValue returns,
   * so a saved "1" maps back to the open, show or enable label.
   */
  private static final String TRUE_VALUE = "1";

  /**
   * Stored value of the off choice; it is both the map key and the getValue result for close, hide
   * and disable.
   */
  private static final String FALSE_VALUE = "0";

  /**
   * Resource ids of the six labels; each is resolved through Context.getString when the sets are
   * built, and the resulting strings are captured, so the labels reflect the Context at
   * construction time.
   */
  private static final int RES_OPEN = AppResources.StringRes.string_widget_more_open;

  private static final int RES_CLOSE = AppResources.StringRes.string_widget_more_close;

  private static final int RES_SHOW = AppResources.StringRes.string_widget_more_show;

  private static final int RES_HIDE = AppResources.StringRes.string_widget_more_hide;

  private static final int RES_ENABLE = AppResources.StringRes.string_widget_more_enable;

  private static final int RES_DISABLE = AppResources.StringRes.string_widget_more_disable;

  /**
   * List forms of the three pairs, each holding the on option at index 0 and the off option at
   * index 1.
   */
  private List<ValueOption> mOpenCloseValues;

  private List<ValueOption> mShowHideValues;

  private List<ValueOption> mEnableDisableValues;

  /**
   * Map forms keyed by stored value; these are what the getters return.
   */
  private Map<String, ValueOption> mOpenCloseValueMap;

  private Map<String, ValueOption> mShowHideValueMap;

  private Map<String, ValueOption> mEnableDisableValueMap;

  /**
   * Each list and its matching map are built by separate calls, so getString runs twice per label
   * and the list and map hold distinct ValueOption objects with equal label and value; compare
   * options by getValue, not by identity.
   */
  public SettingValues(Context context) {
    this.mOpenCloseValues = createOpenCloseValues(context);
    this.mOpenCloseValueMap = createOpenCloseValueMap(context);
    this.mShowHideValues = createShowHideValues(context);
    this.mShowHideValueMap = createShowHideValueMap(context);
    this.mEnableDisableValues = createEnableDisableValues(context);
    this.mEnableDisableValueMap = createEnableDisableValueMap(context);
  }

  /**
   * Returns the stored map itself, not a copy, so a caller that changes it changes it for every
   * later caller of this instance; for example, get("1").getLabel() gives the open label.
   */
  public Map<String, ValueOption> getOpenCloseValueMap() {
    return mOpenCloseValueMap;
  }

  public Map<String, ValueOption> getShowHideValueMap() {
    return mShowHideValueMap;
  }

  public Map<String, ValueOption> getEnableDisableValueMap() {
    return mEnableDisableValueMap;
  }

  /**
   * Builds a two-entry list through the instance initializer of an anonymous ArrayList subclass;
   * open (value "1") is added before close (value "0").
   */
  private List<ValueOption> createOpenCloseValues(Context context) {
    final String open = context.getString(RES_OPEN);
    final String close = context.getString(RES_CLOSE);

    List<ValueOption> values = new ArrayList<ValueOption>() {
      {
        // open.
        add(new ValueOption() {
          @Override
          public String getLabel() {
            return open;
          }

          @Override
          public String getValue() {
            return TRUE_VALUE;
          }
        });

        // close.
        add(new ValueOption() {
          @Override
          public String getLabel() {
            return close;
          }

          @Override
          public String getValue() {
            return FALSE_VALUE;
          }
        });
      }
    };
    return values;
  }

  /**
   * Inserts open under "1" and then close under "0"; the LinkedHashMap keeps that order, so the
   * first value iterated is the open option, and each key equals its option's getValue.
   */
  private Map<String, ValueOption> createOpenCloseValueMap(Context context) {
    final String open = context.getString(RES_OPEN);
    final String close = context.getString(RES_CLOSE);

    Map<String, ValueOption> values = new LinkedHashMap<>();

    // open.
    values.put(TRUE_VALUE, new ValueOption() {
      @Override
      public String getLabel() {
        return open;
      }

      @Override
      public String getValue() {
        return TRUE_VALUE;
      }
    });

    // close.
    values.put(FALSE_VALUE, new ValueOption() {
      @Override
      public String getLabel() {
        return close;
      }

      @Override
      public String getValue() {
        return FALSE_VALUE;
      }
    });

    return values;
  }

  /**
   * Same shape as createOpenCloseValues, using the show and hide labels.
   */
  private List<ValueOption> createShowHideValues(Context context) {
    final String show = context.getString(RES_SHOW);
    final String hide = context.getString(RES_HIDE);

    List<ValueOption> values = new ArrayList<ValueOption>() {
      {
        // show.
        add(new ValueOption() {
          @Override
          public String getLabel() {
            return show;
          }

          @Override
          public String getValue() {
            return TRUE_VALUE;
          }
        });

        // hide.
        add(new ValueOption() {
          @Override
          public String getLabel() {
            return hide;
          }

          @Override
          public String getValue() {
            return FALSE_VALUE;
          }
        });
      }
    };
    return values;
  }

  /**
   * Same shape as createOpenCloseValueMap: show under "1", then hide under "0".
   */
  private Map<String, ValueOption> createShowHideValueMap(Context context) {
    final String show = context.getString(RES_SHOW);
    final String hide = context.getString(RES_HIDE);

    Map<String, ValueOption> values = new LinkedHashMap<>();

    // show.
    values.put(TRUE_VALUE, new ValueOption() {
      @Override
      public String getLabel() {
        return show;
      }

      @Override
      public String getValue() {
        return TRUE_VALUE;
      }
    });

    // hide.
    values.put(FALSE_VALUE, new ValueOption() {
      @Override
      public String getLabel() {
        return hide;
      }

      @Override
      public String getValue() {
        return FALSE_VALUE;
      }
    });

    return values;
  }

  /**
   * Same shape as createOpenCloseValues, using the enable and disable labels.
   */
  private List<ValueOption> createEnableDisableValues(Context context) {
    final String enable = context.getString(RES_ENABLE);
    final String disable = context.getString(RES_DISABLE);

    List<ValueOption> values = new ArrayList<ValueOption>() {
      {
        // enable.
        add(new ValueOption() {
          @Override
          public String getLabel() {
            return enable;
          }

          @Override
          public String getValue() {
            return TRUE_VALUE;
          }
        });

        // disable.
        add(new ValueOption() {
          @Override
          public String getLabel() {
            return disable;
          }

          @Override
          public String getValue() {
            return FALSE_VALUE;
          }
        });
      }
    };
    return values;
  }

  /**
   * Same shape as createOpenCloseValueMap: enable under "1", then disable under "0".
   */
  private Map<String, ValueOption> createEnableDisableValueMap(Context context) {
    final String enable = context.getString(RES_ENABLE);
    final String disable = context.getString(RES_DISABLE);

    Map<String, ValueOption> values = new LinkedHashMap<>();

    // enable.
    values.put(TRUE_VALUE, new ValueOption() {
      @Override
      public String getLabel() {
        return enable;
      }

      @Override
      public String getValue() {
        return TRUE_VALUE;
      }
    });

    // disable.
    values.put(FALSE_VALUE, new ValueOption() {
      @Override
      public String getLabel() {
        return disable;
      }

      @Override
      public String getValue() {
        return FALSE_VALUE;
      }
    });

    return values;
  }

  /**
   * Maps each listed odd-lot mode to its resource text; a constant with no case falls out of the
   * switch and returns null, and a null argument throws NullPointerException when the switch reads
   * it.
   */
  public String getTradeStockTypeText(Context context, OddLotMode value) {
    switch (value) {
      case NONE:
        return context.getString(AppResources.StringRes.string_default_trade_stock_tt_none);
      case NORMAL:
        return context.getString(AppResources.StringRes.string_default_trade_stock_tt_normal);
      case ODD:
        return context.getString(AppResources.StringRes.string_default_trade_stock_tt_odd);
    }
    return null;
  }

  /**
   * Account types with no case here return null, so callers must handle a missing label.
   */
  public String getOrderTypeText(Context context, AccountType value) {
    switch (value) {
      case STK_CASH:
        return context.getString(AppResources.StringRes.string_ot_cash);
      case STK_MARGIN_LONG:
        return context.getString(AppResources.StringRes.string_ot_margin_long);
      case STK_MARGIN_SHORT:
        return context.getString(AppResources.StringRes.string_ot_margin_short);
    }
    return null;
  }

  /**
   * Covers the four listed time-in-force values; any other constant gives null.
   */
  public String getConditionText(Context context, TimeInForce value) {
    switch (value) {
      case ROD:
        return context.getString(AppResources.StringRes.string_cond_rod);
      case FOK:
        return context.getString(AppResources.StringRes.string_cond_fok);
      case IOC:
        return context.getString(AppResources.StringRes.string_cond_ioc);
      case AON:
        return context.getString(AppResources.StringRes.string_cond_aon);
    }
    return null;
  }

  /**
   * Gives "1" for true and "0" for false, the same strings as TRUE_VALUE and FALSE_VALUE, so the
   * result is a valid key in each option map.
   */
  public String toValueString(boolean value) {
    return value ? "1" : "0";
  }
}
