/*
 * Shared constants for the data layer: sentinel values marking missing numbers and times, query
 * sizes and timing values, group IDs and group names, URL parameter keys, and String.format
 * templates for building symbol-list and indicator XML. The int and String fields are compile-time
 * constants, so Java copies their values into the classes that use them. A changed value therefore
 * takes effect only after those classes are recompiled.
 */
package com.garnebex.djcore.data.model;

public class DataConstants {
    /**
     * Double.MIN_VALUE is the smallest positive nonzero double, about 4.9e-324, so this sentinel
     * lies just above zero rather than at the most negative double.
     */
    public static final Double INVALID_VALUE = (Double.MIN_VALUE);
    public static final Integer INVALID_GINDEX = 0;
    /**
     * INT_INVALID_STR below is this same number as text, so Integer.parseInt(INT_INVALID_STR)
     * yields INT_INVALID; the two must change together.
     */
    public static final Integer INT_INVALID = -999999999;
    public static final String INT_INVALID_STR = "-999999999";
    /**
     * This is the decimal text of Integer.MIN_VALUE, a different marker from INT_INVALID_STR.
     */
    public static final String INT_INVALID_MIN_STR = "-2147483648";
    public static final String TIME_INVALID_STR = "0";
    /**
     * The same nine digits as INT_INVALID, but positive.
     */
    public static final String MARKETPRICE_VALUE_STR = "999999999";
    public static final String INVALID_VALUE_STR = "";
    public static final String WS_SUBPROTOCOL_MSGPKT = "xqmbbd4d2de8-ffc6-4577-a14a-48e6c7ac517b";
    public static final String USER_DATA_VERSION_EMPTY = "0";
    public static final String USER_DATA_VERSION_DEFAULT = "100";
    public static final int INVENTORY_NOTIFY_INTERVAL = 1500;

    public static final int TICKHIST_QUERYSIZE = 150;
    /**
     * Both history query sizes are 1024, against 150 for tick history.
     */
    public static final int HIST_QUERYSIZE_MIN = 1024;
    public static final int HIST_QUERYSIZE_DAY = 1024;

    /**
     * 30 * 1000 is 30000 and 5 * 60 * 1000 below is 300000; read as milliseconds, they are 30
     * seconds and 5 minutes.
     */
    public static final int CUSTOMGROUP_TIMEOUT_RAND_SEED = 30 * 1000;
    public static final int CUSTOMGROUP_TIMEOUT_WAIT_SECOND = 5 * 60 * 1000;
    public static final int CUSTOMGROUP_FETCH_POOL_SIZE = 10;
    public static final int RETRY_CACHE_SIZE = 8;


    public static final String GROUP_TYPE_WARRANTSELECT = "WarrantSelect";
    public static final String GROUP_SELECT_FUTURE = "tradeSymbolSelectFuture";
    public static final String GROUP_SELECT_OPTION = "tradeSymbolSelectOption";
    public static final String GROUP_ID_FUTUREOPTION = "FUTUREOPTION";
    public static final String GROUP_ID_WARRANT = "WARRANT";
    public static final String GROUP_ID_WARRANTSYMBOL = "WARRANTSYMBOL";
    public static final String GROUP_ID_WARRANTBROKER = "WARRANTBROKER";

    public static final String GROUP_ID_TW_STOCK = "TWSTOCK";
    public static final String GROUP_ID_INTERNATIONAL = "INTERNATIONAL";
    public static final String GROUP_ID_KGI_FEATURED_PORTFOLIO = "KGI_FEATURED_PORTFOLIO";
    public static final String GROUP_ID_KGI_FEATURED_PORTFOLIO_ROOT = "KGI_FEATURED_PORTFOLIO_ROOT";
    public static final String GROUP_ID_KGI_FEATURED_PORTFOLIO_USER = "KGI_FEATURED_PORTFOLIO_USER";

    public static final String GROUP_PORTFOLIO = "PORTFOLIO";
    public static final String GROUP_TREASURYSTOCK = "TREASURYSTOCK";
    public static final String GROUP_RECENTSYMBOL = "RECENTSYMBOL";
    public static final String GROUP_OVERSEASYMBOL = "OVERSEASYMBOL";
    public static final String GROUP_ID_TWSTOCKSTRATEGY = "TWSTOCKSTRATEGY";

    public static final String GROUP_AUTOSTRATEGY = "AUTOSTRATEGY";
    public static final String GROUP_ALL_AUTOSTRATEGY = "ALL_STRATEGY";
    public static final String GROUP_FREQACT = "FREQACT";
    public static final String GROUP_ALL_INVENTORY = "ALL_INVENTORY";
    /**
     * The FREQACT and HISTORY upload keys share the value "list", so both payload kinds use the
     * same list key.
     */
    public static final String FREQACT_UPLOAD_KEY_LIST = "list";
    public static final String FREQACT_UPLOAD_KEY_NAME = "name";
    public static final String FREQACT_UPLOAD_KEY_URI = "uri";
    /**
     * Takes two arguments in order, type then id; String.format(FREQACT_UPLOAD_URI_FORMAT, "a",
     * "b") gives "type=a&id=b".
     */
    public static final String FREQACT_UPLOAD_URI_FORMAT = "type=%s&id=%s";
    public static final String HISTORY_UPLOAD_KEY_LIST = "list";
    public static final String HISTORY_UPLOAD_KEY_SYMBOL = "symbol";
    public static final String HISTORY_UPLOAD_KEY_TIME = "time";

    public static final String TA_FAVINDICATOR = "FAVINDICATOR";
    public static final String JDKEY_HEADER = "JD-COOKIE";
    public static final String CHART_FAVINDICATOR = "CHARTFAVINDICATOR";

    /**
     * Each GROUPCATEGORY value is its own constant name, so the values stay unique as long as the
     * names do.
     */
    public static final String GROUPCATEGORY_SIDEBAR = "GROUPCATEGORY_SIDEBAR";
    public static final String GROUPCATEGORY_SIDEBARPORTFOLIO = "GROUPCATEGORY_SIDEBARPORTFOLIO";
    public static final String GROUPCATEGORY_SYMBOLSEARCH = "GROUPCATEGORY_SYMBOLSEARCH";
    public static final String GROUPCATEGORY_SELECTFUTURE = "GROUPCATEGORY_SELECTFUTURE";
    public static final String GROUPCATEGORY_SELECTOPTION = "GROUPCATEGORY_SELECTOPTION";
    public static final String GROUPCATEGORY_TRADESTOCK = "GROUPCATEGORY_TRADESTOCK";
    public static final String GROUPCATEGORY_TRADEEMG = "GROUPCATEGORY_TRADEEMG";
    public static final String GROUPCATEGORY_TRADEUS = "GROUPCATEGORY_TRADEUS";
    public static final String GROUPCATEGORY_TRADECN = "GROUPCATEGORY_TRADECN";
    public static final String GROUPCATEGORY_TRADEHK = "GROUPCATEGORY_TRADEHK";
    public static final String GROUPCATEGORY_TRADEJP = "GROUPCATEGORY_TRADEJP";
    public static final String GROUPCATEGORY_TRADESH = "GROUPCATEGORY_TRADESH";
    public static final String GROUPCATEGORY_TRADESZ = "GROUPCATEGORY_TRADESZ";
    public static final String GROUPCATEGORY_TRADESHSZ = "GROUPCATEGORY_TRADESHSZ";
    public static final String GROUPCATEGORY_TRADEOVERSEA = "GROUPCATEGORY_TRADEOVERSEA";
    public static final String GROUPCATEGORY_TRADESTOCKEMG = "GROUPCATEGORY_TRADESTOCKEMG";

    /**
     * Most GROUPNAME values equal a DataCategory constant name, so DataCategory.valueOf accepts
     * them. TradeFuture and TradeOption do not match, because the enum names those categories
     * SelectSymbolFuture and SelectSymbolOption.
     */
    public static final String GROUPNAME_SIDEBAR = "Sidebar";
    public static final String GROUPNAME_SIDEBARPORTFOLIO = "SidebarPortfolio";
    public static final String GROUPNAME_SYMBOLSEARCH = "SymbolSearch";
    public static final String GROUPNAME_TRADEFUTURE = "TradeFuture";
    public static final String GROUPNAME_TRADEOPTION = "TradeOption";
    public static final String GROUPNAME_TRADESTOCK = "SymbolTradeStock";
    public static final String GROUPNAME_TRADEEMG = "SymbolTradeEmg";
    public static final String GROUPNAME_TRADEUS = "SymbolTradeUS";
    public static final String GROUPNAME_TRADECN = "SymbolTradeCN";
    public static final String GROUPNAME_TRADEHK = "SymbolTradeHK";
    public static final String GROUPNAME_TRADEJP = "SymbolTradeJP";
    public static final String GROUPNAME_TRADESH = "SymbolTradeSH";
    public static final String GROUPNAME_TRADESZ = "SymbolTradeSZ";
    public static final String GROUPNAME_TRADESHSZ = "SymbolTradeSHSZ";
    public static final String GROUPNAME_TRADEOVERSEA = "SymbolTradeOversea";
    public static final String GROUPNAME_TRADESTOCKEMG = "SymbolTradeStockEmg";

    // PARAM KEY
    public static final String DJCOMMAND_URL_PARAM_LISTGROUPID = "listGroupID";
    /**
     * Spelling and letter case differ from key to key, for example SymbolID, billingmode and
     * TRADE_ACCOUNT_TYPE, so each key must be used exactly as written rather than derived from its
     * constant name.
     */
    public static final String DJCOMMAND_URL_PARAM_SYMBOLID = "SymbolID";
    public static final String DJCOMMAND_URL_PARAM_BS = "BS";
    public static final String DJCOMMAND_URL_PARAM_INDEX = "Index";
    public static final String DJCOMMAND_URL_PARAM_SUB_INDEX = "SubIndex";
    public static final String DJCOMMAND_URL_PARAM_SUPPORT_ACCOUNTTYPE = "TRADE_ACCOUNT_TYPE";
    public static final String DJCOMMAND_URL_PARAM_PAGEID = "PageID";
    public static final String DJCOMMAND_URL_PARAM_BILLINGMODE = "billingmode";

    public static final String DEFAULT_XML_ROOT_ELEMENT_BEGIN = "<Result>";
    public static final String DEFAULT_XML_ROOT_ELEMENT_END = "</Result>";
    public static final String DEFAULT_XML_END_ELEMENT = "/>";
    /**
     * Takes two arguments, Version then DefaultIdx: formatting with "3" and "0" gives <SymbolList
     * Version="3" DefaultIdx="0">, and DEFAULT_XML_SYMBOLLIST_ELEMENT_END closes it.
     */
    public static final String DEFAULT_XML_SYMBOLLIST_ELEMENT_BEGIN = "<SymbolList Version=\"%s\" DefaultIdx=\"%s\">";
    public static final String DEFAULT_XML_SYMBOLLIST_ELEMENT_END = "</SymbolList>";
    /**
     * Takes four arguments in order ID, Name, Value, Flag; the element closes itself, so no end
     * tag follows it.
     */
    public static final String DEFAULT_XML_LIST_ELEMENT = "<List ID=\"%s\" Name=\"%s\" Value=\"%s\" Flag=\"%s\"/>";
    /**
     * This begin and end pair has the same text as the CHARTFAVINDICATOR pair further down.
     */
    public static final String DEFAULT_XML_FAVINDICATOR_BEGIN = "<FavIndicator Version=\"%s\">";
    public static final String DEFAULT_XML_FAVINDICATOR_END = "</FavIndicator>";
    /**
     * Opens an IndicatorType tag without closing it. The IndGroupID and ScriptGUID fragments carry
     * no leading space, so the parts are joined with spaces and ended with
     * DEFAULT_XML_END_ELEMENT. For example, ID "7" and IndGroupID "2" give <IndicatorType ID="7"
     * IndGroupID="2"/>.
     */
    public static final String DEFAULT_XML_INDICATORTYPE_ID = "<IndicatorType ID=\"%s\"";
    public static final String DEFAULT_XML_INDICATORTYPE_INDGROUPID = "IndGroupID=\"%s\"";
    public static final String DEFAULT_XML_INDICATORTYPE_SCRIPTGUID = "ScriptGUID=\"%s\"";
    public static final String DEFAULT_XML_CHARTFAVINDICATOR_BEGIN = "<FavIndicator Version=\"%s\">";
    public static final String DEFAULT_XML_CHARTFAVINDICATOR_END = "</FavIndicator>";
    public static final String DEFAULT_XML_CHART_END_ELEMENT = "/>";
    /**
     * TAType is assembled from its parts the same way as IndicatorType, but closed with
     * DEFAULT_XML_CHART_END_ELEMENT.
     */
    public static final String DEFAULT_XML_TATYPE_ID = "<TAType ID=\"%s\"";
    public static final String DEFAULT_XML_TATYPE_INDGROUPID = "IndGroupID=\"%s\"";
    public static final String DEFAULT_XML_TATYPE_SCRIPTGUID = "ScriptGUID=\"%s\"";
}
