/*
 * Shared constants for the stock-strategy screens: integer strategy directions taken from the
 * trade Direction values, the package-name pattern and separators, user-log and color-type codes,
 * indices and keys for app-defined data, an error code and server newline tokens. All are static
 * finals, so the values built from other classes (the Direction values and the action-sheet color)
 * are computed once, when this class is initialized.
 */
package com.garnebex.djmodestockstrategy.common;

import android.graphics.Color;

import com.garnebex.djcoretrade.data.order.Direction;
import com.garnebex.djcoreview.widget.dialog.ActionSheet;

/**
 * 定義 選股策略 所使用的常數
 */
public class StrategyConstants {

    public static final String ERROR_EMPTY_VIEW = "Should not assign null view to init presenter!";

    /**
     * Parsed from the Direction values at class initialization; a non-numeric value would throw
     * NumberFormatException and fail the initialization of this class.
     */
    public static final int STRATEGY_NONE = Integer.parseInt(Direction.None.getValue());
    public static final int STRATEGY_BUY = Integer.parseInt(Direction.BUY.getValue());
    public static final int STRATEGY_SELL = Integer.parseInt(Direction.SELL.getValue());
    public static final int STRATEGY_GROUP_HIDDEN = -2;

    /**
     * 同一併檔下有多個策略時，名稱間以空格區隔
     * */
    public static final String CATEGORY_SEPARATOR = " ";

    /**
     * 系統定義併檔名的正規表示式<br>
     * e.g. 併檔名稱為 PKG_NAME_01(1)
     * */
    public static final String STRATEGY_FMT_PKG_NAME_RGX = "(.+)(?=\\(\\d+\\))";
    /**
     * Closing bracket of the "(n)" suffix that STRATEGY_FMT_PKG_NAME_RGX leaves out: for
     * PKG_NAME_01(1) the pattern matches PKG_NAME_01, because the lookahead requires "(1)" but
     * does not consume it.
     */
    public static final String SUFFIX_BRACE = ")";

    public static final String USR_LOG_STRATEGY_KGI = "1";
    public static final String USR_LOG_STRATEGY_COND = "2";
    public static final String USR_LOG_STRATEGY_MY = "3";

    public static final String COLOR_TYPE_PRICE = "2";
    public static final String COLOR_TYPE_PRICE_CHANGE = "3";
    public static final String COLOR_TYPE_PRICE_CHANGE_FIVE_DAYS = "4";

    /**
     * Color.parseColor turns the hex string into an int color and throws IllegalArgumentException
     * on an unknown format.
     */
    public static final int ACTION_SHEET_CANCEL_ITEM_COLOR = Color.parseColor(ActionSheet.ItemColor.Orange.getHex());

    public static final int DEFAULT_POS = -1;

    public static final String ERR_CODE_DUPLICATE_PKG_NAME = "710";

    /**
     * The two characters backslash and n, as they appear in server text; the _RGX form is the
     * regular expression that matches those same two characters, for example in replaceAll.
     */
    public static final String SERVER_NEW_LINE_TOKEN = "\\n";
    public static final String SERVER_NEW_LINE_TOKEN_RGX = "\\\\n";

    public static final boolean IS_HIDE_PRODUCT_VIEW = false;

    /**
     * Index of the launch type in the app-defined data.
     * */
    public static final int APP_DEFINED_INDEX_LAUNCH_TYPE = 0;
    /**
     * Index of the strategy package's extra parameter map in the app-defined data.
     * */
    public static final int APP_DEFINED_INDEX_STRATEGY_PKG_EXTRA_PARA_MAP = 1;

    public static final String APP_DEFINED_KEY_STRATEGY_PKG_ID = "PKG_ID";

    public static final String APP_DEFINED_KEY_STRATEGY_PKG_PRODUCT_INDEX = "PRODUCT_INDEX";


    public static final String APP_DEFINED_KEY_STRATEGY_PKG_CATEGORY = "PKG_CATEGORY";

    public static final String APP_DEFINED_KEY_STRATEGY_PKG_VIEW_CODE_URL = "PKG_VIEW_CODE_URL";
    public static final String APP_DEFINED_KEY_STRATEGY_PKG_VIEW_CODE_TITLE = "PKG_VIEW_CODE_TITLE";
    public static final String APP_DEFINED_KEY_STRATEGY_PKG_VIEW_CODE_CON_STRATEGY_OBJ_STR = "PKG_VIEW_CODE_CON_STRATEGY_OBJ_STR";
    public static final String APP_DEFINED_KEY_STRATEGY_PKG_MANAGE_BTN_STATUS = "PKG_MANAGE_BTN_STATUS";

    public static final int SUB_FOLDER_TYPE_EMPTY = -1;

    /**
     * Positions in the init data parameter list, read by index rather than by key.
     */
    public static final int INIT_DATA_PARA_STRATEGY_PKG_COUNT_INDEX = 0; // package ID #
    public static final int INIT_DATA_PARA_STRATEGY_COND_COUNT_INDEX = 1; // conditional ID #
    public static final int INIT_DATA_PARA_STRATEGY_BT_URL_INDEX = 2;
    public static final int INIT_DATA_PARA_STRATEGY_INSPECT_SCRIPT_INDEX = 3;
}
