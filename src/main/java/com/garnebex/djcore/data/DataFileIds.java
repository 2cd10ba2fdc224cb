/*
 * Central list of file and bundle id strings, plus the data-set name that three helper methods
 * build into file names. Constants with %s or %d are templates for String.format; the others are
 * used as given. The data set starts as an empty string, and setDataSet changes it for every later
 * call of the helpers.
 */
package com.garnebex.djcore.data;

public class DataFileIds
{
        public static final String FILEID_LAUNCHER_PAGE = "LAUNCHER";

        public static final String FILE_LAUNCHER_LOGIN = "LAUNCHER_LOGIN";
        public static final String FILE_LAUNCHER_LOGOUT = "LAUNCHER_LOGOUT";

        /**
         * Template: String.format(FILEID_LAUNCHER_CONFIG, "A") gives "LAUNCHER_DATA_A"; the
         * startup variant works the same way with the STARTUP_ prefix.
         */
        public static final String FILEID_LAUNCHER_CONFIG = "LAUNCHER_DATA_%s";

        public static final String FILEID_STARTUP_LAUNCHER_PAGE = "STARTUP_LAUNCHER";

        public static final String FILEID_STARTUP_LAUNCHER_CONFIG = "STARTUP_LAUNCHER_DATA_%s";

        public static final String FILEID_BILLING_PAGE = "BILLING_PAGE";

        /**
         * Per-id variant of FILEID_BILLING_PAGE: the argument "T1" gives "BILLING_PAGE_T1".
         */
        public static final String FILEID_BILLING_PAGE_TSID = "BILLING_PAGE_%s";

        public static final String FILE_THEME = "theme.json";

        /**
         * Takes one string argument; as with every %s template here, a null argument is formatted
         * as the text "null".
         */
        public static final String FILEID_CUSTOM_HOMEPAGE = "CUSTOM_HOMEPAGE_CFG_JSN_%s";

        public static final String FILEID_BROKER_SHORTCUT = "BROKER_SHORTCUT_%s";

        public static final String FILEID_EMG_BROKER = "INFO.1";

        public static final String FILEID_BOOKMARK_DEFAULT = "BOOKMARK_DEFAULT";

        public static final String FILEID_SPREAD = "SPREAD";

        public static final String FILEID_REPORT = "REPORT";

        public static final String FILEID_SUPPORT_PUSH_MSG = "SUPPORT_PUSHMSG";

        public static final String FILEID_SUPPORT_PUSH_MSG_XTM = "SUPPORT_PUSHMSG_XTM";

        public static final String FILEID_PUSHMSGDEF = "PUSHMSG_DEF";

    /**
     * The three push message icon ids are fixed names that differ only in their last word and take
     * no format argument.
     */
    public static final String FILEID_PUSH_MSG_RADAR = "ICON_PUSH_MSG_RADAR";

    public static final String FILEID_PUSH_MSG_SENSOR = "ICON_PUSH_MSG_SENSOR";

    public static final String FILEID_PUSH_MSG_ALERT = "ICON_PUSH_MSG_ALERT";

    public static final String FILEID_WARRANT_SEARCH2 = "WARRANT_SEARCH2";

        /**
         * The value is static and shared by the process, so it changes the result of
         * getUIConfigFileName, getXtmUIConfigFileName and getPortfolioSidebarExtensionName for all
         * later calls.
         */
        public static void setDataSet(String dataSet)
        {
                gDataSet = dataSet;
        }

        /**
         * Starts empty, so before setDataSet is called the helpers return ".uiconfig.json",
         * ".xtm.uiconfig.json" and "PortfolioSidebarExtension_".
         */
        private static String gDataSet = "";

        /**
         * Fixed name without the data-set prefix; getUIConfigFileName builds the prefixed form.
         */
        public static final String FILE_UICONFIG = "uiconfig.json";

        public static final String FILE_XTM_UICONFIG = "xtm.uiconfig.json";

        public static final String FILEID_VERSION = "VERSION";

        public static final String FILE_FIELDTABLE = "fieldtable.json";

        public static final String FILE_TITLETABLE = "titletable.json";

        public static final String FILE_TATABLE = "ta_v2.json";

        public static final String FILE_CHARTTABLE = "chart_v2.json";

        public static final String FILE_CHARTODDTABLE = "chart_odd.json";

        public static final String FILE_INVESTMENT_TEST = "InvestmentTest";

        public static final String FILE_SETTING_CONFIG = "setting_config.json";

        public static final String FILE_PORTFOLIO_SIDEBAR_EXTENSION = "PortfolioSidebarExtension";

        public static final String FILE_CUSTOM_URL_SCHEME = "CustomURLScheme";

        public static final String FILE_ANNOUNCEMENT_TEMPLATE = "AnnouncementTemplate";

        public static final String FILE_ABOUT = "About";

        public static final String FILE_LOGO = "LOGO";

        public static final String FILE_LOGO_BG = "LOGO_BG";

        public static final String FILE_TAB_INFO = "TabInfo";

        public static final String FILE_TRADE_TITLE_TABLE = "TRADE_TITLE_TABLE";

        /**
         * Template for per-key title tables: "A" gives "TRADE_TITLE_TABLE_A".
         * FILE_TRADE_MULTI_TITLE_TABLE below is a separate fixed id.
         */
        public static final String FILE_TRADE_MULTI_TITLE_TABLE_FORMAT = "TRADE_TITLE_TABLE_%s";

        public static final String FILE_TRADE_MULTI_TITLE_TABLE = "TRADE_MULTI_TITLE_TABLE";

        public static final String FILE_TRADE_SCHEMA_TABLE = "TRADE_SCHEMA_TABLE";

        /**
         * Same pattern for schema patches: "A" gives "TRADE_SCHEMA_TABLE_PATCH_A".
         */
        public static final String FILE_TRADE_SCHEMA_TABLE_PATCH_FORMAT = "TRADE_SCHEMA_TABLE_PATCH_%s";

        public static final String FILE_TRADE_SCHEMA_TABLE_PATCH = "TRADE_SCHEMA_TABLE_PATCH";

        /**
         * The nineteen menu ids, MENU1 to MENU19, all follow this numbering.
         */
        public static final String FILE_HOMEPAGE_MENU_1 = "MENU1";

        public static final String FILE_HOMEPAGE_MENU_2 = "MENU2";

        public static final String FILE_HOMEPAGE_MENU_3 = "MENU3";

        public static final String FILE_HOMEPAGE_MENU_4 = "MENU4";

        public static final String FILE_HOMEPAGE_MENU_5 = "MENU5";

        public static final String FILE_HOMEPAGE_MENU_6 = "MENU6";

        public static final String FILE_HOMEPAGE_MENU_7 = "MENU7";

        public static final String FILE_HOMEPAGE_MENU_8 = "MENU8";
        //首頁功能選單
        public static final String FILE_HOMEPAGE_MENU_9 = "MENU9";

        public static final String FILE_HOMEPAGE_MENU_10 = "MENU10";

        public static final String FILE_HOMEPAGE_MENU_11 = "MENU11";

        public static final String FILE_HOMEPAGE_MENU_12 = "MENU12";

        public static final String FILE_HOMEPAGE_MENU_13 = "MENU13";

        public static final String FILE_HOMEPAGE_MENU_14 = "MENU14";

        public static final String FILE_HOMEPAGE_MENU_15 = "MENU15";

        public static final String FILE_HOMEPAGE_MENU_16 = "MENU16";

        public static final String FILE_HOMEPAGE_MENU_17 = "MENU17";

        public static final String FILE_HOMEPAGE_MENU_18 = "MENU18";

        public static final String FILE_HOMEPAGE_MENU_19 = "MENU19";

        /**
         * The twelve guide ids run from HELP1.4 to HELP12.4, and only the number before the dot
         * changes.
         */
        public static final String FILE_SETTING_GUIDE_1 = "HELP1.4";

        public static final String FILE_SETTING_GUIDE_2 = "HELP2.4";

        public static final String FILE_SETTING_GUIDE_3 = "HELP3.4";

        public static final String FILE_SETTING_GUIDE_4 = "HELP4.4";

        public static final String FILE_SETTING_GUIDE_5 = "HELP5.4";

        public static final String FILE_SETTING_GUIDE_6 = "HELP6.4";

        public static final String FILE_SETTING_GUIDE_7 = "HELP7.4";

        public static final String FILE_SETTING_GUIDE_8 = "HELP8.4";

        public static final String FILE_SETTING_GUIDE_9 = "HELP9.4";

        public static final String FILE_SETTING_GUIDE_10 = "HELP10.4";

        public static final String FILE_SETTING_GUIDE_11 = "HELP11.4";

        public static final String FILE_SETTING_GUIDE_12 = "HELP12.4";

        public static final String FILE_HOME_PAGE_INFO = "HomePageInfo";

        public static final String FILE_HOME = "HOME";

        public static final String FILE_HELP = "HELP";

        /**
         * Each bundle template takes one string: String.format(BUNDLEID_GROUP_FMT, "A") gives
         * "Group_A", and each X variant puts an X before the underscore.
         */
        public static final String BUNDLEID_DATASETX_FMT = "DataSetDataX_%s";

        public static final String BUNDLEID_DATASET_FMT = "DataSetData_%s";

        public static final String BUNDLEID_GROUPX_FMT = "GroupX_%s";

        public static final String BUNDLEID_GROUP_FMT = "Group_%s";

        public static final String BUNDLEID_SYSDATAX = "SystemDataX";

        public static final String BUNDLEID_SYSDATA = "SystemData";

        public static final String BUNDLEID_SYSDATA2 = "SystemData2";

        public static final String BUNDLEID_TRADE = "BrokerData";

        /**
         * Needs an integer argument: String.format(BUNDLEID_HELP_FMT, 3) gives "HELP.3", while a
         * String argument throws IllegalFormatConversionException.
         */
        public static final String BUNDLEID_HELP_FMT = "HELP.%d";

        public static final String BUNDLEID_PAGEDATA = "PageData";

        public static final String BUNDLEID_TEMP_UPDATE = "TempUpdate";

        /**
         * Template: "A" gives "DIRECTORY_A".
         */
        public static final String FILEID_DIRECTORY_FMT = "DIRECTORY_%s";

        public static final String TRADE_FILE_BEFORELOGIN_MESSAGE = "1000";

        public static final String TRADE_FILE_LOGINSCREEN = "1001";

        public static final String TRADE_FILE_AFTERLOGIN_MESSAGE = "1002";
        public static final String TRADE_FILE_DISCLAIMER = "1012";
        public static final String TRADE_FILE_OVERSEA_AUTHORIZATION = "1022";

    public static final String TRADE_FILE_STYLE = "Style";
    public static final String TRADE_FILE_TSCONFIG = "TSConfig";
    // Dynamic

    public static final String FILE_HAMI_ROBOT_BANNER = "BANNER_ROBOT_%s";

    /**
     * Formatted like the banner template: "A" gives "ICON_ROBOT_A".
     */
    public static final String FILE_HAMI_ROBOT_ICON = "ICON_ROBOT_%s";

    /**
     * Puts the current data set in front of the name: after setDataSet("abc") this returns
     * "abc.uiconfig.json", and a null data set yields "null.uiconfig.json".
     */
    public static final String getUIConfigFileName()
    {
        return gDataSet + ".uiconfig.json";
    }

        public static final String getXtmUIConfigFileName()
        {
                return gDataSet + ".xtm.uiconfig.json";
        }

        /**
         * Unlike the two file-name helpers, this one puts the data set after the name: "abc" gives
         * "PortfolioSidebarExtension_abc".
         */
        public static final String getPortfolioSidebarExtensionName()
        {
                return "PortfolioSidebarExtension_" + gDataSet;
        }

}
