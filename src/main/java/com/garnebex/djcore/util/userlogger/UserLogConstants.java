/*
 * Defines one string key and a large set of numbered PageId constants. Each PageId is a public
 * static field wrapping an int. When the PageId class initializes, a reflective pass over its
 * declared fields copies each field's own name into the object it holds and stores that object in
 * a shared map keyed by that name. Callers read getValue for the number, getName2 for the field
 * name and getAll for every registered constant. All of this depends on Java running static
 * initializers in textual order: constants first, then the map, then the registration block.
 */
package com.garnebex.djcore.util.userlogger;

import com.garnebex.djcore.version.KeyedItem;
import java.lang.reflect.Field;
import java.util.Collection;
import java.util.HashMap;

/**
 * Holds no state or behaviour of its own and is never instantiated here; it only groups the two
 * nested types.
 */
public class UserLogConstants {

    /**
     * A single-constant enum whose getKey yields "usertype", so UserTypeKey.UserType can be passed
     * wherever a KeyedItem is expected.
     */
    public enum UserTypeKey implements KeyedItem {
        UserType("usertype");

        /**
         * Assigned only by the constructor and never changed afterwards, so each constant's key is
         * fixed for the life of the enum.
         */
        private String mValue;

        UserTypeKey(String v) {
            mValue = v;
        }
        /**
         * Returns the string given to the constructor, so UserType.getKey() returns "usertype"
         * rather than the constant name "UserType".
         */
        @Override
        public String getKey() {
            return mValue;
        }
    }

    /**
     * A plain class rather than an enum, so the constants are ordinary objects. Their fields are
     * public and not final, which lets code reassign a field, and the name each one carries is
     * filled in reflectively by the static block below instead of being passed to the constructor.
     */
    public static class PageId {

        /**
         * Value 0 is used by no other constant here. Because NONE is itself a static PageId field,
         * it is named "NONE" and registered like every other constant.
         */
        public static PageId NONE = new PageId(0);
        //首頁
        public static PageId PAGE_HOME = new PageId(100010);
        //投資組合
        public static PageId PAGE_PORTFOLIO = new PageId(100020);
        //報價頁
        public static PageId PAGE_QUOTE = new PageId(100030);
        //彈跳報價頁
        public static PageId PAGE_POPUP_QUOTE = new PageId(100031);
        //新聞首頁
        public static PageId PAGE_NEWS = new PageId(100040);
        //交易下單首頁
        public static PageId PAGE_TRADE = new PageId(100050);
        //快速下單
        public static PageId PAGE_FLASH_PLACE = new PageId(100051);
        //訊息中心
        public static PageId PAGE_MESSAGE_CENTER = new PageId(100061);
        //個股行情頁
        public static PageId PAGE_SYMBOL = new PageId(100070);
        //新聞內文頁
        public static PageId PAGE_NEWS_CONTENT = new PageId(100080);
        //搜尋頁
        public static PageId PAGE_SEARCH = new PageId(100090);
        //智能選股頁
        public static PageId PAGE_STOCK_STRATEGY = new PageId(100100);


        //個股行情頁 side menu
        public static PageId SYMBOL_MENU = new PageId(110010);
        public static PageId SYMBOL_MENU_CHART = new PageId(110020);
        public static PageId SYMBOL_MENU_TA = new PageId(110030);
        public static PageId SYMBOL_MENU_BUY = new PageId(110040);
        public static PageId SYMBOL_MENU_SELL = new PageId(110050);
        public static PageId SYMBOL_MENU_ADD_PORTFOLIO = new PageId(110060);
        //main tool bar item
        public static PageId MAIN_TOOL_BAR_HOME = new PageId(120010);
        public static PageId MAIN_TOOL_BAR_PORTFOLIO = new PageId(120020);
        public static PageId MAIN_TOOL_BAR_QUOTE = new PageId(120030);
        public static PageId MAIN_TOOL_BAR_NEWS = new PageId(120040);
        public static PageId MAIN_TOOL_BAR_TRADE = new PageId(120050);
        public static PageId MAIN_TOOL_BAR_OEM = new PageId(120070);
        public static PageId MAIN_TOOL_BAR_STRATEGY = new PageId(120080);
        //首頁各項功能
        public static PageId PAGE_HOME_EDIT_SHORTCUT = new PageId(130010);
        public static PageId PAGE_HOME_SETTING = new PageId(130020);
        public static PageId PAGE_HOME_LOGOUT = new PageId(130030);
        /**
         * These two values, 130430 and 130440, sit above the launcher block that follows (130040
         * to 130420). Nothing checks for collisions, so a new constant's number must be compared
         * against the whole class, not just its neighbours.
         */
        public static PageId PAGE_HOME_WIDGET_SETTING = new PageId(130430);
        public static PageId PAGE_HOME_EXIT = new PageId(130440);
        //首頁各Launcher
        public static PageId PAGE_HOME_LAUNCHER_ITEM_001 = new PageId(130040);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_031 = new PageId(130050);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_022 = new PageId(130090);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_037 = new PageId(130060);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_038 = new PageId(130070);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_039 = new PageId(130150);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_032 = new PageId(130110);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_003 = new PageId(130120);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_004 = new PageId(130130);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_030 = new PageId(130140);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_018 = new PageId(130080);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_023 = new PageId(130320);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_024 = new PageId(130330);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_040 = new PageId(130340);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_050 = new PageId(130350);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_013 = new PageId(130230);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_014 = new PageId(130240);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_015 = new PageId(130250);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_016 = new PageId(130260);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_017 = new PageId(130270);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_036 = new PageId(130220);
        /**
         * This value, 120070, is also used by MAIN_TOOL_BAR_OEM, and ITEM_802 below shares 120080
         * with MAIN_TOOL_BAR_STRATEGY. Both objects of each pair are registered, because the map
         * is keyed by field name, but getValue returns the same number for both.
         */
        public static PageId PAGE_HOME_LAUNCHER_ITEM_906 = new PageId(120070);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_802 = new PageId(120080);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_033 = new PageId(130170);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_807 = new PageId(130360);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_804 = new PageId(130370);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_805 = new PageId(130380);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_806 = new PageId(130390);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_808 = new PageId(130400);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_809 = new PageId(130410);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_021 = new PageId(130420);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_009 = new PageId(130100);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_011 = new PageId(130101);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_026 = new PageId(130200);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_027 = new PageId(130210);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_035 = new PageId(130180);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_007 = new PageId(130160);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_008 = new PageId(130190);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_901 = new PageId(130280);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_911 = new PageId(130281);
        public static PageId PAGE_HOME_LAUNCHER_ITEM_902 = new PageId(130290);
        /**
         * Registered under the full field name, so the map key is
         * "PAGE_HOME_LAUNCHER_EXT_COM_GARNEBEX_ROB". Renaming any field here changes its map key
         * and its getName2 result.
         */
        public static PageId PAGE_HOME_LAUNCHER_EXT_COM_GARNEBEX_ROB = new PageId(130300);
        public static PageId PAGE_HOME_LAUNCHER_EXT_COM_GARNEBEX_NEWSAPP = new PageId(130310);
        public static PageId PAGE_HOME_FOREIGN_EXCHANGE = new PageId(130450);  //匯率

        //投資組合頁
        public static PageId PAGE_PORTFOLIO_SINGLE_LINE = new PageId(140010);
        public static PageId PAGE_PORTFOLIO_MULTI_LINE = new PageId(140020);
        public static PageId PAGE_PORTFOLIO_GRID = new PageId(140030);
        public static PageId PAGE_PORTFOLIO_FIELD_SETTING = new PageId(140040);
        public static PageId PAGE_PORTFOLIO_EDIT_PORTFOLIO = new PageId(140050);
        public static PageId PAGE_PORTFOLIO_MANAGE_ACCOUNT = new PageId(140060);
        public static PageId PAGE_PORTFOLIO_EDIT_GROUP = new PageId(140070);
        public static PageId PAGE_PORTFOLIO_EDIT_ITEM = new PageId(140080);
        public static PageId PAGE_PORTFOLIO_EDIT_ITEM_N = new PageId(140090);
        public static PageId PAGE_PORTFOLIO_NEW_PORTFOLIO_GROUP = new PageId(140100);
        public static PageId PAGE_PORTFOLIO_NEW_SYMBOL = new PageId(140110);


        //報價頁
        public static PageId PAGE_QUOTE_SINGLE_LINE = new PageId(150010);
        public static PageId PAGE_QUOTE_MULTI_LINE = new PageId(150020);
        public static PageId PAGE_QUOTE_GRID = new PageId(150030);
        public static PageId PAGE_QUOTE_EDIT_FAV = new PageId(150040);
        public static PageId PAGE_QUOTE_FIELD_SETTING = new PageId(150050);
        public static PageId PAGE_QUOTE_ADD_PORTFOLIO = new PageId(150060);

        //新聞
        public static PageId PAGE_NEWS_SOURCE_XN = new PageId(160010);
        public static PageId PAGE_NEWS_SOURCE_JN = new PageId(160020);
        public static PageId PAGE_NEWS_SOURCE_IS = new PageId(160040);
        public static PageId PAGE_NEWS_SOURCE_SH = new PageId(160050);
        public static PageId PAGE_NEWS_SOURCE_SZ = new PageId(160060);

        //交易下單
        public static PageId PAGE_TRADE_PLACE = new PageId(170010);
        public static PageId PAGE_TRADE_PLACE_CLEAR = new PageId(170020);
        public static PageId PAGE_TRADE_PLACE_CHANGE_SYMBOL = new PageId(170030);
        public static PageId PAGE_TRADE_PLACE_QTY = new PageId(170040);
        public static PageId PAGE_TRADE_PLACE_QTY_INCREASE = new PageId(170050);
        public static PageId PAGE_TRADE_PLACE_QTY_DECREASE = new PageId(170060);
        public static PageId PAGE_TRADE_PLACE_PRICE = new PageId(170070);
        public static PageId PAGE_TRADE_PLACE_PRICE_INCREASE = new PageId(170080);
        public static PageId PAGE_TRADE_PLACE_PRICE_DECREASE = new PageId(170090);
        public static PageId PAGE_TRADE_PLACE_BUY_CLICK = new PageId(170100);
        public static PageId PAGE_TRADE_PLACE_SELL_CLICK = new PageId(170110);
        public static PageId PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_PRICE = new PageId(170120);
        public static PageId PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_UP_LIMIT = new PageId(170130);
        public static PageId PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_DOWN_LIMIT = new PageId(170140);
        public static PageId PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_REF_PRICE = new PageId(170150);
        public static PageId PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_MARKET = new PageId(170160);
        public static PageId PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_MARKET_RANGE = new PageId(170170);
        public static PageId PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_TABLE_SWITCH = new PageId(170180);
        public static PageId PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_BUY_1 = new PageId(170190);
        public static PageId PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_SELL_1 = new PageId(170240);
        public static PageId PAGE_TRADE_PLACE_FIVE_PRICE_KEYBOARD_FLASH_PLACE = new PageId(170290);

        //交易
        public static PageId PAGE_TRADE_ORDER_STOCK = new PageId(180010);
        public static PageId PAGE_TRADE_MATCH_STOCK = new PageId(180020);
        public static PageId PAGE_TRADE_HOLDING_STOCK = new PageId(180030);
        public static PageId PAGE_TRADE_ORDER_FUT_OPT = new PageId(180040);
        public static PageId PAGE_TRADE_MATCH_FUT_OPT = new PageId(180050);
        public static PageId PAGE_TRADE_HOLDING_FUT_OPT = new PageId(180060);

        /**
         * The number inside each field name is not the field's value; for example,
         * PAGE_BILLING_MODEL_1012 holds 180390. Lookups should go through the field or its name,
         * not through that number.
         */
        public static PageId PAGE_BILLING_MODEL_1012 = new PageId(180390);
        public static PageId PAGE_BILLING_MODEL_1060 = new PageId(180080);
        public static PageId PAGE_BILLING_MODEL_1021 = new PageId(180090);
        public static PageId PAGE_BILLING_MODEL_1061 = new PageId(180100);
        public static PageId PAGE_BILLING_MODEL_1062 = new PageId(180110);
        public static PageId PAGE_BILLING_MODEL_1020 = new PageId(180120);
        public static PageId PAGE_BILLING_MODEL_1065 = new PageId(180130);
        public static PageId PAGE_BILLING_MODEL_1011 = new PageId(180140);
        public static PageId PAGE_BILLING_MODEL_1007 = new PageId(180160);
        public static PageId PAGE_BILLING_MODEL_1004 = new PageId(180170);
        public static PageId PAGE_BILLING_MODEL_1051 = new PageId(180420);
        public static PageId PAGE_BILLING_MODEL_1067 = new PageId(180440);
        public static PageId PAGE_BILLING_MODEL_2050 = new PageId(180190);
        public static PageId PAGE_BILLING_MODEL_2061 = new PageId(180230);
        public static PageId PAGE_BILLING_MODEL_2060 = new PageId(180240);
        public static PageId PAGE_BILLING_MODEL_2011 = new PageId(180250);
        public static PageId PAGE_BILLING_MODEL_2052 = new PageId(180260);
        public static PageId PAGE_BILLING_MODEL_2051 = new PageId(180270);
        public static PageId PAGE_BILLING_MODEL_2067 = new PageId(180450);
        public static PageId PAGE_TRADE_ORDER_OVERSEA = new PageId(180280);
        public static PageId PAGE_TRADE_MATCH_OVERSEA = new PageId(180290);
        public static PageId PAGE_TRADE_HOLDING_OVERSEA = new PageId(180300);
        public static PageId PAGE_BILLING_MODEL_3010 = new PageId(180310);
        public static PageId PAGE_BILLING_MODEL_3000 = new PageId(180320);
        public static PageId PAGE_BILLING_MODEL_3011 = new PageId(180330);
        public static PageId PAGE_BILLING_MODEL_3060 = new PageId(180340);
        public static PageId PAGE_BILLING_MODEL_3061 = new PageId(180350);
        public static PageId PAGE_BILLING_MODEL_3050 = new PageId(180360);
        public static PageId PAGE_BILLING_MODEL_3052 = new PageId(180370);
        public static PageId PAGE_BILLING_MODEL_3051 = new PageId(180380);
        /**
         * Fills 180070, a gap between PAGE_TRADE_HOLDING_FUT_OPT (180060) and
         * PAGE_BILLING_MODEL_1060 (180080), even though it is declared much later.
         */
        public static PageId PAGE_BILLING_MODEL_STOCK_SUBSCRIPTION = new PageId(180070);
        public static PageId PAGE_BILLING_MODEL_BANK_REMAIN = new PageId(180150);
        public static PageId PAGE_BILLING_MODEL_OPTION_DIVIDE_GROUP = new PageId(180220);
        public static PageId PAGE_BILLING_SECURITIES_BROKER_LIST = new PageId(180410);

        //告警設定單
        public static PageId PAGE_ALERT_ORDER_STRATEGY = new PageId(190010);

        //個股行情頁
        public static PageId PAGE_SYMBOL_ADD_PORTFOLIO_BUTTON = new PageId(200020);
        public static PageId PAGE_SYMBOL_BUY_BUTTON = new PageId(200030);
        public static PageId PAGE_SYMBOL_SELL_BUTTON = new PageId(200040);
        public static PageId PAGE_SYMBOL_PREVIOUS_SYMBOL = new PageId(200050);
        public static PageId PAGE_SYMBOL_NEXT_SYMBOL = new PageId(200060);
        public static PageId PAGE_SYMBOL_TODAY_PRICE_MODE_BUTTON = new PageId(200070);
        public static PageId PAGE_SYMBOL_TICK_MODE_BUTTON = new PageId(200080);
        public static PageId PAGE_SYMBOL_ALERT_MODE_BUTTON = new PageId(200090);
        public static PageId PAGE_SYMBOL_NEWS_MODE_BUTTON = new PageId(200100);
        public static PageId PAGE_SYMBOL_INFO_MODE_BUTTON = new PageId(200110);
        public static PageId PAGE_SYMBOL_SWITCH_TO_TA_BUTTON = new PageId(200120);
        public static PageId PAGE_SYMBOL_SWITCH_TO_CHART_BUTTON = new PageId(200130);
        public static PageId PAGE_SYMBOL_QUOTE_DETAIL_BUTTON = new PageId(200140);
        public static PageId PAGE_SYMBOL_QUOTE_FUTURE_BUTTON = new PageId(200150);
        public static PageId PAGE_SYMBOL_QUOTE_OPTION_BUTTON = new PageId(200160);
        public static PageId PAGE_SYMBOL_QUOTE_WARRANT_BUTTON = new PageId(200170);
        public static PageId PAGE_SYMBOL_PVH_MODE_BUTTON = new PageId(200180);
        public static PageId PAGE_SYMBOL_MODE_SWIPE = new PageId(200190);
        public static PageId PAGE_SYMBOL_SWITCH_TICK_MODE_BUTTON = new PageId(200200);
        public static PageId PAGE_SYMBOL_TA_INVOKE_SETTING_VIEW = new PageId(200210);
        public static PageId PAGE_SYMBOL_TA_CHANGE_FAV_INDICATOR = new PageId(200220);
        public static PageId PAGE_SYMBOL_TA_CHANGE_FREQ_DAY = new PageId(200230);
        public static PageId PAGE_SYMBOL_TA_CHANGE_FREQ_WEEK = new PageId(200240);
        public static PageId PAGE_SYMBOL_TA_CHANGE_FREQ_MONTH = new PageId(200250);
        public static PageId PAGE_SYMBOL_TA_CHANGE_FREQ_1MIN = new PageId(200270);
        public static PageId PAGE_SYMBOL_TA_CHANGE_FREQ_5MIN = new PageId(200280);
        public static PageId PAGE_SYMBOL_TA_CHANGE_FREQ_10MIN = new PageId(200290);
        public static PageId PAGE_SYMBOL_TA_CHANGE_FREQ_15MIN = new PageId(200300);
        public static PageId PAGE_SYMBOL_TA_CHANGE_FREQ_30MIN = new PageId(200310);
        public static PageId PAGE_SYMBOL_TA_CHANGE_FREQ_60MIN = new PageId(200320);
        public static PageId PAGE_SYMBOL_TA_CHANGE_LONGPRESS_LOOKUP = new PageId(200330);
        public static PageId PAGE_SYMBOL_TA_CHANGE_MAINCHART_INDICATOR = new PageId(200340);
        public static PageId PAGE_SYMBOL_TA_CHANGE_SUBCHART1_INDICATOR = new PageId(200350);
        public static PageId PAGE_SYMBOL_TA_CHANGE_SUBCHART2_INDICATOR = new PageId(200360);
        public static PageId PAGE_SYMBOL_TA_ROTATE = new PageId(200370);
        public static PageId PAGE_SYMBOL_CHART_SWITCH_DISPLAY_RANGE = new PageId(200380);
        public static PageId PAGE_SYMBOL_CHART_EXPAND = new PageId(200390);
        public static PageId PAGE_SYMBOL_CHART_INVOKE_SETTING_VIEW = new PageId(200400);
        public static PageId PAGE_SYMBOL_SUPPORT_PRESSURE_TABLE = new PageId(200410);

        //新聞內文頁
        public static PageId PAGE_NEWS_CONTENT_RELATED_SYMBOL = new PageId(210010);
        public static PageId PAGE_NEWS_CONTENT_TEXT_SIZE = new PageId(210020);
        public static PageId PAGE_NEWS_CONTENT_SHARE = new PageId(210040);
        public static PageId PAGE_NEWS_CONTENT_REFRESH = new PageId(210050);

        //智能選股
        public static PageId PAGE_STRATEGY_CARD_MODE = new PageId(230010);
        public static PageId PAGE_STRATEGY_LIST_MODE = new PageId(230020);
        public static PageId PAGE_STRATEGY_MANAGE_STRATEGY = new PageId(230030); //管理策略
        public static PageId PAGE_STRATEGY_ADD_STRATEGY = new PageId(230040);
        public static PageId PAGE_STRATEGY_INSPECT_RT = new PageId(230050);
        //選股條件檢視
        public static PageId PAGE_STRATEGY_INSPECT_COND = new PageId(230060);
        public static PageId PAGE_STRATEGY_EDIT_STRATEGY = new PageId(230070);
        public static PageId PAGE_STRATEGY_SAVE_AS_STRATEGY = new PageId(230080);
        public static PageId PAGE_STRATEGY_ADD_PORTFOLIO = new PageId(230090);
        public static PageId PAGE_STRATEGY_PAGE_BACK_TEST = new PageId(230100);
        public static PageId PAGE_STRATEGY_CHECK_SCRIPT = new PageId(230110);
        public static PageId PAGE_STRATEGY_BACK_TEST = new PageId(230120);


        //搜尋頁
        public static PageId PAGE_SEARCH_TYPE_SYMBOL = new PageId(220010);
        public static PageId PAGE_SEARCH_TYPE_NEWS = new PageId(220020);
        public static PageId PAGE_SEARCH_TYPE_ALERT = new PageId(220030);
        //搜尋結果
        public static PageId PAGE_SEARCH_SYMBOL = new PageId(220040);
        public static PageId PAGE_SEARCH_FUTURE = new PageId(220050);
        public static PageId PAGE_SEARCH_OPTION = new PageId(220060);
        /**
         * The mixed-case name is used as is, so the map key is exactly "PAGE_SEARCH_Warrant".
         * HashMap lookups are case-sensitive, so "PAGE_SEARCH_WARRANT" would find nothing.
         */
        public static PageId PAGE_SEARCH_Warrant = new PageId(220070);

        /**
         * Set only by the int constructor. An object built with the protected no-argument
         * constructor keeps 0, the same value as NONE.
         */
        protected int mValue;
        /**
         * Stays null until registerPageIds or setName assigns it. PageIds created outside this
         * class's static fields therefore report null from getName2.
         */
        protected String mName;
        /**
         * Must stay after every constant and before the static block. Java runs static
         * initializers top to bottom, so a constant declared below the block would still be null
         * when the block reads it, and it would be skipped, never named. If this map were moved
         * below the block, put would hit a null map; the exception is swallowed, and the map would
         * then be reset to empty.
         */
        protected static HashMap<String, PageId> mMap = new HashMap<>();

        // runs after the fields above are set, so every PageId gets its field name
        static {
            // Scans only the fields declared directly in PageId.class. The method is protected and
            // takes the class as a parameter, so calling it with another class scans that class's
            // declared fields into this same shared map.
            registerPageIds(PageId.class);
        }

        /**
         * Leaves mValue at 0 and mName null, for use by subclasses.
         */
        protected PageId() {}
        /**
         * Objects made through this constructor at run time are neither named nor registered, and
         * they do not appear in getAll.
         */
        public PageId(int v) {
            mValue = v;
        }
        public int getValue() {
            return mValue;
        }

        /**
         * After registration this returns the field name. For example, PAGE_QUOTE (100030) returns
         * "PAGE_QUOTE".
         */
        public String getName2() {
            return mName;
        }
        /**
         * Changing the name after registration does not re-key the map. The object stays under its
         * old field-name key while getName2 reports the new name.
         */
        public void setName(String s) {
            mName = s;
        }
        /**
         * Worked through for one field: the field PAGE_QUOTE has type PageId, get(null) returns
         * its object (value 100030), and the object is named "PAGE_QUOTE" and put under that key.
         * Fields of other types, such as mValue, mName and mMap, fail the type test and are passed
         * over.
         */
        protected static void registerPageIds(Class<?> clz) {
            // Any exception thrown inside the loop ends it. Fields not yet reached stay unnamed
            // and unregistered, and the empty catch reports nothing.
            try {
                // names each static PageId field after itself and registers it
                Field[] fs = clz.getDeclaredFields();
                // getDeclaredFields includes private, protected and instance fields. The Java
                // reflection API does not guarantee any particular order for them.
                for (int i=0; i<fs.length; i++) {
                    // An exact class comparison: a field declared with a subclass type of PageId
                    // does not match and is not registered.
                    if (fs[i].getType() == PageId.class) {
                        // Passing null as the target object works for static fields. For an
                        // instance field it throws, which the catch turns into an early end of the
                        // loop.
                        PageId t = (PageId) fs[i].get(null);
                        // Null here means the field had not been assigned when the scan ran, which
                        // happens to any constant declared below the static block.
                        if (t != null) {
                            String name = fs[i].getName();
                            if (!name.isEmpty()) {
                                t.setName(name);
                                // Field names are unique within one class, so a single scan never
                                // overwrites its own entries. A later scan of another class with a
                                // field of the same name would replace the entry.
                                mMap.put(t.getName2(), t);
                            }
                        }
                    }
                }
            } catch (Exception e) {}
        }
        /**
         * Returns HashMap's live values view, not a copy. Iteration order is unspecified, NONE is
         * included, and constants that share a value, such as the two holding 120070, appear as
         * separate elements.
         */
        public static Collection<PageId> getAll() {
            return mMap.values();
        }
    }
}
