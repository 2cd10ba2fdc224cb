/*
 * Gives names to Android resource ids taken from the generated R class, split by resource kind:
 * StringRes copies R.string ids, ColorRes copies R.color ids, StyleRes copies R.style ids, and
 * Strings repeats a small set of StringRes entries. No field holds text, a color or a style; each
 * is an int handle that a caller passes to a platform resource lookup to get the value. Every line
 * names one R field directly, so deleting or renaming a resource makes this file fail to compile
 * until the matching line changes too. Most field names equal the resource name, and the few that
 * differ are marked where they occur.
 */
package com.garnebex.djcoretrade;

/**
 * Has no state or methods of its own and only nests the four id tables, so a caller writes a path
 * such as ResourceIds.ColorRes.Red. The numbers behind these ids are assigned by the resource
 * build and can change between builds, so callers should keep the field reference rather than
 * store the int or compare it with a literal.
 */
public final class ResourceIds
{
  /**
   * String resource ids, set out in blocks by name prefix with blank lines between blocks. Each
   * field is read by name, so the order of lines and blocks has no effect on lookups and a new id
   * can go in any block.
   */
  public static final class StringRes
  {
    public final static int action_msg_empty_price = R.string.action_msg_empty_price;
    /**
     * From here, field and resource names part ways. action_msg_empty_qty reads
     * R.string.action_msg_empty_quantity_fo, so a search for the field name finds the callers and
     * a search for the resource name finds only this line. Keep both names in mind when renaming
     * either one.
     */
    public final static int action_msg_empty_qty = R.string.action_msg_empty_quantity_fo;
    /**
     * The word oversea appears only in the field names on this line and the next. The resources
     * are action_msg_invalid_qty_prefix_fo and action_msg_invalid_appendix_qty_suffix_fo, and the
     * second also has appendix in its name, which the field lacks.
     */
    public final static int action_msg_invalid_oversea_qty_prefix = R.string.action_msg_invalid_qty_prefix_fo;
    public final static int action_msg_invalid_oversea_qty_suffix = R.string.action_msg_invalid_appendix_qty_suffix_fo;
    /**
     * These two fields match their resource names exactly, unlike the lines around them.
     */
    public final static int action_msg_invalid_price = R.string.action_msg_invalid_price;
    public final static int action_msg_invalid_step = R.string.action_msg_invalid_step;
    /**
     * Max and min in the field names map to resources named over_max_order_qty_fo and
     * under_min_order_qty_fo, so the word order differs between field and resource as well as the
     * _fo tail.
     */
    public final static int action_msg_order_max_qty = R.string.action_msg_over_max_order_qty_fo;
    public final static int action_msg_order_min_qty = R.string.action_msg_under_min_order_qty_fo;


    /**
     * In the caMsg block, each field ending in _btn reads a resource of exactly the same name.
     * Each other field reads a resource with a longer name: a _capital_hx or _ca tail is added,
     * and in some the verb gains CA, for example caMsg_title_check reading
     * caMsg_title_checkCA_capital_hx.
     */
    public final static int caMsg_error_main_action_text = R.string.caMsg_error_main_action_text_capital_hx;
    public final static int caMsg_title = R.string.caMsg_title_ca;
    public final static int caMsg_title_activate = R.string.caMsg_title_activate_ca;
    public final static int caMsg_title_activate_btn = R.string.caMsg_title_activate_btn;
    /**
     * The field says apply, but the resource it reads says getCA, so a search for apply in the
     * string tables does not find the resource behind this id.
     */
    public final static int caMsg_title_apply = R.string.caMsg_title_getCA_capital_hx;
    public final static int caMsg_title_apply_btn = R.string.caMsg_title_apply_btn;
    public final static int caMsg_title_check = R.string.caMsg_title_checkCA_capital_hx;
    /**
     * Strings.caMsg_title_delete reads the same R field, so the two ids are equal ints. If this
     * mapping is changed, the line in Strings has to change with it, or the two names will start
     * to give different text.
     */
    public final static int caMsg_title_delete = R.string.caMsg_title_deleteCA_capital_hx;
    public final static int caMsg_title_extend = R.string.caMsg_title_extendCA_capital_hx;
    public final static int caMsg_title_extend_btn = R.string.caMsg_title_extend_btn;
    /**
     * reg here maps to regCA_capital_hx and follows the same pattern as check, delete and extend
     * above.
     */
    public final static int caMsg_title_reg = R.string.caMsg_title_regCA_capital_hx;

    /**
     * Five of the seven ca_ fields read a resource with _capital_hx added: ca_cancel, ca_expire,
     * ca_going_expire, ca_no_activate and ca_valid. ca_expire_date and ca_no_ca read resources
     * with their own names.
     */
    public final static int ca_cancel = R.string.ca_cancel_capital_hx;
    public final static int ca_expire = R.string.ca_expire_capital_hx;
    public final static int ca_expire_date = R.string.ca_expire_date;
    public final static int ca_going_expire = R.string.ca_going_expire_capital_hx;
    public final static int ca_no_activate = R.string.ca_no_activate_capital_hx;
    public final static int ca_no_ca = R.string.ca_no_ca;
    public final static int ca_valid = R.string.ca_valid_capital_hx;

    /**
     * From here to the end of StringRes, each field reads the R.string entry of the same name.
     * These unit ids are separate resources from the string_GEN_ unit ids further down, such as
     * string_GEN_FutureUnit, even where the words overlap, so changing one set has no effect on
     * the other.
     */
    public final static int ftropt_unit = R.string.ftropt_unit;
    public final static int future_unit = R.string.future_unit;
    public final static int odd_unit = R.string.odd_unit;
    public final static int stock_unit = R.string.stock_unit;

    /**
     * This id sits apart from the other oq_ ids near the end of this class, such as oq_TT_Stop and
     * oq_TT_Trade. It is one block in the list and takes part in no order.
     */
    public final static int oq_TT_PreOrder = R.string.oq_TT_PreOrder;

    public final static int price_unit = R.string.price_unit;

    /**
     * string_CA_Title_Extend and caMsg_title_extend above read two different R entries, so they
     * can hold different text; choose one on purpose when showing an extend title.
     */
    public final static int string_CA_Title_Extend = R.string.string_CA_Title_Extend;
    public final static int string_QuoteErrorTerm = R.string.string_QuoteErrorTerm;
    public final static int string_QuoteTerm = R.string.string_QuoteTerm;

    /**
     * Chart ids come under two prefixes, string_CHART_, string_CHA_ and string_Chart_, which
     * differ only in letter case or length. Each is its own field, so a search should try every
     * form.
     */
    public final static int string_CHART_Setting = R.string.string_CHART_Setting;
    public final static int string_CHA_ChartTerm = R.string.string_CHA_ChartTerm;
    public final static int string_CHA_Intraday = R.string.string_CHA_Intraday;
    public final static int string_CHA_OneMonth = R.string.string_CHA_OneMonth;
    public final static int string_CHA_OneYear = R.string.string_CHA_OneYear;
    public final static int string_CHA_SixMonth = R.string.string_CHA_SixMonth;
    public final static int string_CHA_ThreeMonth = R.string.string_CHA_ThreeMonth;
    public final static int string_Chart_Avg = R.string.string_Chart_Avg;
    public final static int string_Chart_BidMatchDiff = R.string.string_Chart_BidMatchDiff;
    /**
     * The string_Chart_CDP_ ids have four suffixes (AH, AL, NH, NL). The string_TAT_CDP_ block
     * further down has the same four plus CDP, and these are separate resources from that block.
     */
    public final static int string_Chart_CDP_AH = R.string.string_Chart_CDP_AH;
    public final static int string_Chart_CDP_AL = R.string.string_Chart_CDP_AL;
    public final static int string_Chart_CDP_NH = R.string.string_Chart_CDP_NH;
    public final static int string_Chart_CDP_NL = R.string.string_Chart_CDP_NL;
    public final static int string_Chart_NoQuotePrice = R.string.string_Chart_NoQuotePrice;

    /**
     * The two string_ERR_ ids are separate resources from string_GEN_Net_Error and
     * string_GEN_Net_Timeout in the next block.
     */
    public final static int string_ERR_NetworkError = R.string.string_ERR_NetworkError;
    public final static int string_ERR_SystemError = R.string.string_ERR_SystemError;

    public final static int string_FIN_AfterHour = R.string.string_FIN_AfterHour;
    public final static int string_FIN_IntraDay = R.string.string_FIN_IntraDay;
    public final static int string_FIN_OddLot = R.string.string_FIN_OddLot;
    public final static int string_FIN_RationBar = R.string.string_FIN_RationBar;

    /**
     * General ids shared across screens. Where a name here looks like a name in another block,
     * such as Ask and Bid against the TRA and GEN color ids, they are still separate R.string
     * entries.
     */
    public final static int string_GEN_Ask = R.string.string_GEN_Ask;
    public final static int string_GEN_AskLabel = R.string.string_GEN_AskLabel;
    public final static int string_GEN_Bid = R.string.string_GEN_Bid;
    public final static int string_GEN_BidLabel = R.string.string_GEN_BidLabel;
    public final static int string_GEN_Big = R.string.string_GEN_Big;
    public final static int string_GEN_ChangePercent = R.string.string_GEN_ChangePercent;
    public final static int string_GEN_Close = R.string.string_GEN_Close;
    public final static int string_GEN_Default = R.string.string_GEN_Default;
    public final static int string_GEN_DefaultNoData = R.string.string_GEN_DefaultNoData;
    /**
     * The string_GEN_ unit fields ChinaUnit, FutureUnit, GldUnit, OddUnit and StockUnit are also
     * exported by Strings from the same R fields. string_GEN_GldUnit_s on the line after GldUnit
     * has no entry there.
     */
    public final static int string_GEN_ChinaUnit = R.string.string_GEN_ChinaUnit;
    public final static int string_GEN_FutureUnit = R.string.string_GEN_FutureUnit;
    public final static int string_GEN_GldUnit = R.string.string_GEN_GldUnit;
    public final static int string_GEN_GldUnit_s = R.string.string_GEN_GldUnit_s;
    public final static int string_GEN_High = R.string.string_GEN_High;
    public final static int string_GEN_LogoutMessage = R.string.string_GEN_LogoutMessage;
    public final static int string_GEN_Low = R.string.string_GEN_Low;
    public final static int string_GEN_Minute = R.string.string_GEN_Minute;
    /**
     * There is no space before the equals sign on this line and the next. This has no effect on
     * the value; each still copies the R field of the same name.
     */
    public final static int string_GEN_Net_Error= R.string.string_GEN_Net_Error;
    public final static int string_GEN_Net_Timeout= R.string.string_GEN_Net_Timeout;
    public final static int string_GEN_NoActiveNetwork = R.string.string_GEN_NoActiveNetwork;
    public final static int string_GEN_OddUnit = R.string.string_GEN_OddUnit;
    public final static int string_GEN_Open = R.string.string_GEN_Open;
    public final static int string_GEN_Percentage = R.string.string_GEN_Percentage;
    public final static int string_GEN_Rise = R.string.string_GEN_Rise;
    public final static int string_GEN_SizeUnit = R.string.string_GEN_SizeUnit;
    public final static int string_GEN_Small = R.string.string_GEN_Small;
    /**
     * The Spot_ connection ids are separate resources from the string_TRA_Connect_ ids in the
     * trade block. Showing the connection state for one feature does not change the text of the
     * other.
     */
    public final static int string_GEN_Spot_Connected = R.string.string_GEN_Spot_Connected;
    public final static int string_GEN_Spot_Connecting = R.string.string_GEN_Spot_Connecting;
    public final static int string_GEN_Spot_Disconnected = R.string.string_GEN_Spot_Disconnected;
    public final static int string_GEN_Spot_NoActiveNetwork = R.string.string_GEN_Spot_NoActiveNetwork;
    public final static int string_GEN_StockUnit = R.string.string_GEN_StockUnit;
    public final static int string_GEN_Time = R.string.string_GEN_Time;

    /**
     * Despite the color words in their names, these are R.string ids. A lookup gives back a
     * string, not a color, so they cannot be passed where a color resource id is expected.
     */
    public final static int string_GRACOLOR_Default = R.string.string_GRACOLOR_Default;
    public final static int string_GRACOLOR_SYM_CHART_Downlimit = R.string.string_GRACOLOR_SYM_CHART_Downlimit;
    public final static int string_GRACOLOR_SYM_CHART_Uplimit = R.string.string_GRACOLOR_SYM_CHART_Uplimit;
    public final static int string_GRACOLOR_SYM_Toolbar_BUTTON_Check = R.string.string_GRACOLOR_SYM_Toolbar_BUTTON_Check;
    public final static int string_GRACOLOR_SYM_Toolbar_BUTTON_UnCheck = R.string.string_GRACOLOR_SYM_Toolbar_BUTTON_UnCheck;

    /**
     * Login ids come under a string_LOG_ERR_ prefix for the error texts and a string_LOG_XQ/XT
     * prefix for the others. All of them are plain string ids.
     */
    public final static int string_LOG_ERR_InvalidAccount = R.string.string_LOG_ERR_InvalidAccount;
    public final static int string_LOG_ERR_InvalidCampID = R.string.string_LOG_ERR_InvalidCampID;
    public final static int string_LOG_ERR_InvalidIDCharacter = R.string.string_LOG_ERR_InvalidIDCharacter;
    public final static int string_LOG_ERR_InvalidIId = R.string.string_LOG_ERR_InvalidIId;
    public final static int string_LOG_ERR_InvalidPassword = R.string.string_LOG_ERR_InvalidPassword;
    public final static int string_LOG_ERR_InvalidSubCompany = R.string.string_LOG_ERR_InvalidSubCompany;
    public final static int string_LOG_ERR_LoginErrorTerm = R.string.string_LOG_ERR_LoginErrorTerm;
    public final static int string_LOG_ERR_LoginFail = R.string.string_LOG_ERR_LoginFail;
    public final static int string_LOG_ERR_LoginUnknownFail = R.string.string_LOG_ERR_LoginUnknownFail;
    public final static int string_LOG_XQAccountExists = R.string.string_LOG_XQAccountExists;
    public final static int string_LOG_XQLoginTerm = R.string.string_LOG_XQLoginTerm;
    public final static int string_LOG_XQOKMsg = R.string.string_LOG_XQOKMsg;
    public final static int string_LOG_XTAccountHint = R.string.string_LOG_XTAccountHint;
    public final static int string_LOG_XTClear = R.string.string_LOG_XTClear;
    public final static int string_LOG_XTLogin = R.string.string_LOG_XTLogin;
    public final static int string_LOG_XTLoginTerm = R.string.string_LOG_XTLoginTerm;
    public final static int string_LOG_XTRememberAccount = R.string.string_LOG_XTRememberAccount;

    /**
     * News ids, including the sharing texts.
     */
    public final static int string_NEW_ERR_NewsErrorTerm = R.string.string_NEW_ERR_NewsErrorTerm;
    public final static int string_NEW_EmailShare = R.string.string_NEW_EmailShare;
    public final static int string_NEW_FBMsgTitle = R.string.string_NEW_FBMsgTitle;
    public final static int string_NEW_FBShare = R.string.string_NEW_FBShare;
    public final static int string_NEW_LineShare = R.string.string_NEW_LineShare;
    public final static int string_NEW_News = R.string.string_NEW_News;
    public final static int string_NEW_NewsContentUpdate = R.string.string_NEW_NewsContentUpdate;
    public final static int string_NEW_NewsDefaultTitle = R.string.string_NEW_NewsDefaultTitle;
    public final static int string_NEW_NewsNoData = R.string.string_NEW_NewsNoData;
    public final static int string_NEW_NewsProvider = R.string.string_NEW_NewsProvider;
    public final static int string_NEW_NewsRelated = R.string.string_NEW_NewsRelated;
    public final static int string_NEW_NewsSearch = R.string.string_NEW_NewsSearch;
    public final static int string_NEW_NewsSearchHint = R.string.string_NEW_NewsSearchHint;
    public final static int string_NEW_NewsShare = R.string.string_NEW_NewsShare;
    public final static int string_NEW_NewsShareFail = R.string.string_NEW_NewsShareFail;
    public final static int string_NEW_NewsShareSuccess = R.string.string_NEW_NewsShareSuccess;
    public final static int string_NEW_NewsTerm = R.string.string_NEW_NewsTerm;
    public final static int string_NEW_NoNewsData = R.string.string_NEW_NoNewsData;
    public final static int string_NEW_NoRelatedSymbol = R.string.string_NEW_NoRelatedSymbol;
    public final static int string_NEW_NoSharing = R.string.string_NEW_NoSharing;
    public final static int string_NEW_SharingCaption = R.string.string_NEW_SharingCaption;
    public final static int string_NEW_SharingMailSignature = R.string.string_NEW_SharingMailSignature;
    public final static int string_NEW_SharingName = R.string.string_NEW_SharingName;

    /**
     * Portfolio ids. The string_POR_ERR_ entries sit in the middle of the block, sorted by name,
     * not at its end.
     */
    public final static int string_POR_AddPortfolio = R.string.string_POR_AddPortfolio;
    public final static int string_POR_AddPortfolioGroup = R.string.string_POR_AddPortfolioGroup;
    public final static int string_POR_AddPortfolioItem = R.string.string_POR_AddPortfolioItem;
    public final static int string_POR_AddPortfolioItemTitle = R.string.string_POR_AddPortfolioItemTitle;
    public final static int string_POR_AddPortfolioTitle = R.string.string_POR_AddPortfolioTitle;
    public final static int string_POR_EditPortfolio = R.string.string_POR_EditPortfolio;
    public final static int string_POR_EditPortfolioTitle = R.string.string_POR_EditPortfolioTitle;
    public final static int string_POR_ERR_AtLeastOneGroup = R.string.string_POR_ERR_AtLeastOneGroup;
    public final static int string_POR_ERR_GroupDuplicated = R.string.string_POR_ERR_GroupDuplicated;
    public final static int string_POR_ERR_GroupInvalidString = R.string.string_POR_ERR_GroupInvalidString;
    public final static int string_POR_ERR_GroupNameEmpty = R.string.string_POR_ERR_GroupNameEmpty;
    public final static int string_POR_Portfolio = R.string.string_POR_Portfolio;
    public final static int string_POR_PortfolioGroupName = R.string.string_POR_PortfolioGroupName;
    public final static int string_POR_PortfolioTerm = R.string.string_POR_PortfolioTerm;
    public final static int string_POR_SaveError = R.string.string_POR_SaveError;
    public final static int string_POR_SaveSuccess = R.string.string_POR_SaveSuccess;
    public final static int string_POR_WaitForSavePortfolio = R.string.string_POR_WaitForSavePortfolio;

    /**
     * Quote list ids. string_QUO_resetQuoteToDefault starts with a lower-case letter after the
     * prefix, unlike the others, and the field keeps that spelling.
     */
    public final static int string_QUO_Quote = R.string.string_QUO_Quote;
    public final static int string_QUO_QuoteAddFav = R.string.string_QUO_QuoteAddFav;
    public final static int string_QUO_QuoteAddFavDesc = R.string.string_QUO_QuoteAddFavDesc;
    public final static int string_QUO_QuoteFavItemMax = R.string.string_QUO_QuoteFavItemMax;
    public final static int string_QUO_QuoteFieldSetting = R.string.string_QUO_QuoteFieldSetting;
    public final static int string_QUO_QuoteGroupName = R.string.string_QUO_QuoteGroupName;
    public final static int string_QUO_QuoteRemoveFav = R.string.string_QUO_QuoteRemoveFav;
    public final static int string_QUO_QuoteRemoveFavDesc = R.string.string_QUO_QuoteRemoveFavDesc;
    public final static int string_QUO_resetQuoteToDefault = R.string.string_QUO_resetQuoteToDefault;

    /**
     * Symbol screen ids. Several titles come in numbered pairs (Title1/Title2, Title/Title_2,
     * title/title2), each its own resource.
     */
    public final static int string_SYM_Alert_Submode_Title1 = R.string.string_SYM_Alert_Submode_Title1;
    public final static int string_SYM_Alert_Submode_Title2 = R.string.string_SYM_Alert_Submode_Title2;
    public final static int string_SYM_Chart_Submode_Title = R.string.string_SYM_Chart_Submode_Title;
    public final static int string_SYM_EmgQuote_Submode_Title = R.string.string_SYM_EmgQuote_Submode_Title;
    public final static int string_SYM_Event_Submode_Title = R.string.string_SYM_Event_Submode_Title;
    public final static int string_SYM_NewTickApproach = R.string.string_SYM_NewTickApproach;
    public final static int string_SYM_PVH_Submode_Title = R.string.string_SYM_PVH_Submode_Title;
    public final static int string_SYM_Quote_Submode_Title = R.string.string_SYM_Quote_Submode_Title;
    public final static int string_SYM_Related_Submode_Title = R.string.string_SYM_Related_Submode_Title;
    public final static int string_SYM_Simulated_Submode_Title = R.string.string_SYM_Simulated_Submode_Title;
    public final static int string_SYM_Simulated_Submode_Title_2 = R.string.string_SYM_Simulated_Submode_Title_2;
    public final static int string_SYM_Symbol = R.string.string_SYM_Symbol;
    public final static int string_SYM_SymbolEventNoData = R.string.string_SYM_SymbolEventNoData;
    public final static int string_SYM_SymbolNoData = R.string.string_SYM_SymbolNoData;
    public final static int string_SYM_SymbolSearchDefaultTitle = R.string.string_SYM_SymbolSearchDefaultTitle;
    public final static int string_SYM_SymbolSearchHint = R.string.string_SYM_SymbolSearchHint;
    public final static int string_SYM_SymbolSearchNoData = R.string.string_SYM_SymbolSearchNoData;
    public final static int string_SYM_SymbolSearchTitle = R.string.string_SYM_SymbolSearchTitle;
    public final static int string_SYM_SymbolSearch_fullscreen_title = R.string.string_SYM_SymbolSearch_fullscreen_title;
    public final static int string_SYM_SymbolSearch_fullscreen_title2 = R.string.string_SYM_SymbolSearch_fullscreen_title2;
    public final static int string_SYM_SymbolTickNoData = R.string.string_SYM_SymbolTickNoData;
    public final static int string_SYM_Tick_Submode_Title = R.string.string_SYM_Tick_Submode_Title;
    public final static int string_SYM_TickPreMarketTrading = R.string.string_SYM_TickPreMarketTrading;
    public final static int string_SYM_Warrant_Submode_Title = R.string.string_SYM_Warrant_Submode_Title;
    public final static int string_SYM_not_supported = R.string.string_SYM_not_supported;
    public final static int string_SYM_quote_summary_best_ask_size = R.string.string_SYM_quote_summary_best_ask_size;
    public final static int string_SYM_quote_summary_best_bid_size = R.string.string_SYM_quote_summary_best_bid_size;
    public final static int string_SYM_simulated_tick_before_close = R.string.string_SYM_simulated_tick_before_close;
    public final static int string_SYM_simulated_tick_before_open = R.string.string_SYM_simulated_tick_before_open;
    public final static int string_SYM_support_pressure_table_Submode_Title = R.string.string_SYM_support_pressure_table_Submode_Title;
    public final static int string_SYM_support_pressure_table_Submode_Title1 = R.string.string_SYM_support_pressure_table_Submode_Title1;
    public final static int string_SYM_support_pressure_table_level_price = R.string.string_SYM_support_pressure_table_level_price;
    public final static int string_SYM_support_pressure_table_level_type = R.string.string_SYM_support_pressure_table_level_type;

    /**
     * Technical analysis ids. This is the largest string block. Field names follow their resources
     * exactly, including spellings such as Aligator and InVaild, so a search has to use those
     * forms.
     */
    public final static int string_TAT_ADI_Lookup = R.string.string_TAT_ADI_Lookup;
    public final static int string_TAT_AR_Lookup = R.string.string_TAT_AR_Lookup;
    public final static int string_TAT_AccuBAMatchSizeDiff = R.string.string_TAT_AccuBAMatchSizeDiff;
    public final static int string_TAT_AccuBTATSizeNet = R.string.string_TAT_AccuBTATSizeNet;
    /**
     * These three use Aligator and Tooth, while the matching color ids in ColorRes use Alligator
     * and Teeth (color_TAC_Alligator_Jaw and so on), so string and color names for the same lines
     * do not share a spelling.
     */
    public final static int string_TAT_AligatorJaw = R.string.string_TAT_AligatorJaw;
    public final static int string_TAT_AligatorLip = R.string.string_TAT_AligatorLip;
    public final static int string_TAT_AligatorTooth = R.string.string_TAT_AligatorTooth;
    /**
     * BADIFF and BASIZEDIFF each come in two variants, _FUTURE_OPTION and _TSE, as four separate
     * resources. Choosing between them is left to callers.
     */
    public final static int string_TAT_BADIFF_FUTURE_OPTION = R.string.string_TAT_BADIFF_FUTURE_OPTION;
    public final static int string_TAT_BADIFF_TSE = R.string.string_TAT_BADIFF_TSE;
    public final static int string_TAT_BASIZEDIFF_FUTURE_OPTION = R.string.string_TAT_BASIZEDIFF_FUTURE_OPTION;
    public final static int string_TAT_BASIZEDIFF_TSE = R.string.string_TAT_BASIZEDIFF_TSE;
    public final static int string_TAT_BBandWidth = R.string.string_TAT_BBandWidth;
    public final static int string_TAT_BBandWidth_EMA = R.string.string_TAT_BBandWidth_EMA;
    public final static int string_TAT_BBand_LookupDB = R.string.string_TAT_BBand_LookupDB;
    public final static int string_TAT_BBand_LookupMA = R.string.string_TAT_BBand_LookupMA;
    public final static int string_TAT_BBand_LookupUB = R.string.string_TAT_BBand_LookupUB;
    public final static int string_TAT_BIAS_Lookup = R.string.string_TAT_BIAS_Lookup;
    public final static int string_TAT_BR_Lookup = R.string.string_TAT_BR_Lookup;
    public final static int string_TAT_BTATSizeNet = R.string.string_TAT_BTATSizeNet;
    public final static int string_TAT_BigAccBuySellOverNet = R.string.string_TAT_BigAccBuySellOverNet;
    public final static int string_TAT_BigBuySellOverNet = R.string.string_TAT_BigBuySellOverNet;
    public final static int string_TAT_BranchesOfTrading = R.string.string_TAT_BranchesOfTrading;
    public final static int string_TAT_CCI_Lookup = R.string.string_TAT_CCI_Lookup;
    /**
     * The five string_TAT_CDP_ suffixes (AH, AL, CDP, NH, NL) match the five color_TAC_CDP_ ids in
     * ColorRes one for one.
     */
    public final static int string_TAT_CDP_AH = R.string.string_TAT_CDP_AH;
    public final static int string_TAT_CDP_AL = R.string.string_TAT_CDP_AL;
    public final static int string_TAT_CDP_CDP = R.string.string_TAT_CDP_CDP;
    public final static int string_TAT_CDP_NH = R.string.string_TAT_CDP_NH;
    public final static int string_TAT_CDP_NL = R.string.string_TAT_CDP_NL;
    public final static int string_TAT_Change = R.string.string_TAT_Change;
    public final static int string_TAT_ChoiceIndicator = R.string.string_TAT_ChoiceIndicator;
    public final static int string_TAT_DMI_Lookup_ADX = R.string.string_TAT_DMI_Lookup_ADX;
    public final static int string_TAT_DMI_Lookup_DIMinus = R.string.string_TAT_DMI_Lookup_DIMinus;
    public final static int string_TAT_DMI_Lookup_DIPlus = R.string.string_TAT_DMI_Lookup_DIPlus;
    public final static int string_TAT_Diff = R.string.string_TAT_Diff;
    public final static int string_TAT_DistriIndex_MA = R.string.string_TAT_DistriIndex_MA;
    public final static int string_TAT_DistriIndex_OBT = R.string.string_TAT_DistriIndex_OBT;
    public final static int string_TAT_DistriIndex_Unit = R.string.string_TAT_DistriIndex_Unit;
    public final static int string_TAT_EMV = R.string.string_TAT_EMV;
    public final static int string_TAT_EMVA = R.string.string_TAT_EMVA;
    public final static int string_TAT_ERC = R.string.string_TAT_ERC;
    public final static int string_TAT_FastKD_Lookup_FD = R.string.string_TAT_FastKD_Lookup_FD;
    public final static int string_TAT_FastKD_Lookup_FK = R.string.string_TAT_FastKD_Lookup_FK;
    public final static int string_TAT_Foreign_Allexceed = R.string.string_TAT_Foreign_Allexceed;
    public final static int string_TAT_Foreign_Exceed = R.string.string_TAT_Foreign_Exceed;
    public final static int string_TAT_Foreign_Own = R.string.string_TAT_Foreign_Own;
    /**
     * Frequency ids come as FreqAdj (Day, Month, Week) and Freq (Day, Min, Month, Week). There is
     * a FreqMin but no FreqAdjMin.
     */
    public final static int string_TAT_FreqAdjDay = R.string.string_TAT_FreqAdjDay;
    public final static int string_TAT_FreqAdjMonth = R.string.string_TAT_FreqAdjMonth;
    public final static int string_TAT_FreqAdjWeek = R.string.string_TAT_FreqAdjWeek;
    public final static int string_TAT_FreqDay = R.string.string_TAT_FreqDay;
    public final static int string_TAT_FreqMin = R.string.string_TAT_FreqMin;
    public final static int string_TAT_FreqMonth = R.string.string_TAT_FreqMonth;
    public final static int string_TAT_FreqWeek = R.string.string_TAT_FreqWeek;
    public final static int string_TAT_InVaild = R.string.string_TAT_InVaild;
    /**
     * KDJ has four lookup ids (D, J, K, RSV) and plain KD has three (D, K, RSV). These are
     * separate resources even where the suffix is shared.
     */
    public final static int string_TAT_KDJ_Lookup_D = R.string.string_TAT_KDJ_Lookup_D;
    public final static int string_TAT_KDJ_Lookup_J = R.string.string_TAT_KDJ_Lookup_J;
    public final static int string_TAT_KDJ_Lookup_K = R.string.string_TAT_KDJ_Lookup_K;
    public final static int string_TAT_KDJ_Lookup_RSV = R.string.string_TAT_KDJ_Lookup_RSV;
    public final static int string_TAT_KD_Lookup_D = R.string.string_TAT_KD_Lookup_D;
    public final static int string_TAT_KD_Lookup_K = R.string.string_TAT_KD_Lookup_K;
    public final static int string_TAT_KD_Lookup_RSV = R.string.string_TAT_KD_Lookup_RSV;
    public final static int string_TAT_LargeTrans_GrandTotal = R.string.string_TAT_LargeTrans_GrandTotal;
    public final static int string_TAT_LargeTrans_NetBuySell = R.string.string_TAT_LargeTrans_NetBuySell;
    public final static int string_TAT_MACD_Lookup_DIF = R.string.string_TAT_MACD_Lookup_DIF;
    public final static int string_TAT_MACD_Lookup_MACD = R.string.string_TAT_MACD_Lookup_MACD;
    public final static int string_TAT_MACD_Lookup_OSC = R.string.string_TAT_MACD_Lookup_OSC;
    public final static int string_TAT_MAChannel_LookupDB = R.string.string_TAT_MAChannel_LookupDB;
    public final static int string_TAT_MAChannel_LookupMA = R.string.string_TAT_MAChannel_LookupMA;
    public final static int string_TAT_MAChannel_LookupUB = R.string.string_TAT_MAChannel_LookupUB;
    public final static int string_TAT_MA_Lookup = R.string.string_TAT_MA_Lookup;
    public final static int string_TAT_MTM = R.string.string_TAT_MTM;
    public final static int string_TAT_MTM_SMA = R.string.string_TAT_MTM_SMA;
    public final static int string_TAT_MarginDayTradeRatio = R.string.string_TAT_MarginDayTradeRatio;
    public final static int string_TAT_MarginLongRatio = R.string.string_TAT_MarginLongRatio;
    public final static int string_TAT_MarginShortRatio = R.string.string_TAT_MarginShortRatio;
    public final static int string_TAT_MinTableTitle = R.string.string_TAT_MinTableTitle;
    public final static int string_TAT_MonthlyIncome = R.string.string_TAT_MonthlyIncome;
    public final static int string_TAT_MonthlyIncomeRatio_M = R.string.string_TAT_MonthlyIncomeRatio_M;
    public final static int string_TAT_MonthlyIncomeRatio_Y = R.string.string_TAT_MonthlyIncomeRatio_Y;
    public final static int string_TAT_NVI_Lookup = R.string.string_TAT_NVI_Lookup;
    public final static int string_TAT_NoData = R.string.string_TAT_NoData;
    public final static int string_TAT_OBBSAmount_GrandTotal = R.string.string_TAT_OBBSAmount_GrandTotal;
    public final static int string_TAT_OBBSAmount_NetBuySell = R.string.string_TAT_OBBSAmount_NetBuySell;
    public final static int string_TAT_OBV_Lookup = R.string.string_TAT_OBV_Lookup;
    public final static int string_TAT_PSY_Lookup = R.string.string_TAT_PSY_Lookup;
    public final static int string_TAT_PVI_Lookup = R.string.string_TAT_PVI_Lookup;
    public final static int string_TAT_PercentB = R.string.string_TAT_PercentB;
    public final static int string_TAT_PercentBMA = R.string.string_TAT_PercentBMA;
    public final static int string_TAT_RC = R.string.string_TAT_RC;
    public final static int string_TAT_RSI_Lookup = R.string.string_TAT_RSI_Lookup;
    public final static int string_TAT_RefProduct_Price = R.string.string_TAT_RefProduct_Price;
    public final static int string_TAT_RefProduct_Rise = R.string.string_TAT_RefProduct_Rise;
    public final static int string_TAT_RefProduct_Time = R.string.string_TAT_RefProduct_Time;
    public final static int string_TAT_RefProduct_TotalVolume = R.string.string_TAT_RefProduct_TotalVolume;
    public final static int string_TAT_RefProduct_Volume = R.string.string_TAT_RefProduct_Volume;
    public final static int string_TAT_RetailAccBuySellOverNet = R.string.string_TAT_RetailAccBuySellOverNet;
    public final static int string_TAT_SAR_Lookup = R.string.string_TAT_SAR_Lookup;
    public final static int string_TAT_Setting = R.string.string_TAT_Setting;
    public final static int string_TAT_ShareHolding_Major = R.string.string_TAT_ShareHolding_Major;
    public final static int string_TAT_ShareHolding_Retail = R.string.string_TAT_ShareHolding_Retail;
    public final static int string_TAT_StockDayTrade_DayTrade = R.string.string_TAT_StockDayTrade_DayTrade;
    public final static int string_TAT_StockDayTrade_Rate = R.string.string_TAT_StockDayTrade_Rate;
    /**
     * The TASetting ids in this run are all separate strings. The Hide and Show switch texts are
     * two resources, not one resource with a parameter.
     */
    public final static int string_TAT_TASetting_HideIndicatorItem_MainChart = R.string.string_TAT_TASetting_HideIndicatorItem_MainChart;
    public final static int string_TAT_TASetting_HideIndicatorItem_SubChart = R.string.string_TAT_TASetting_HideIndicatorItem_SubChart;
    public final static int string_TAT_TASetting_HideIndicatorItem_SwitchText_Hide = R.string.string_TAT_TASetting_HideIndicatorItem_SwitchText_Hide;
    public final static int string_TAT_TASetting_HideIndicatorItem_SwitchText_Show = R.string.string_TAT_TASetting_HideIndicatorItem_SwitchText_Show;
    public final static int string_TAT_TASetting_ShowMainChartVolumeOverlapText = R.string.string_TAT_TASetting_ShowMainChartVolumeOverlapText;
    public final static int string_TAT_TASetting_ShowOddText = R.string.string_TAT_TASetting_ShowOddText;
    public final static int string_TAT_TASetting_ShowWholeText = R.string.string_TAT_TASetting_ShowWholeText;
    /**
     * The Top3Corporation ids form two sets of three (OI and Size, each with Buy, Net and Sell).
     */
    public final static int string_TAT_Top3CorporationOIBuy = R.string.string_TAT_Top3CorporationOIBuy;
    public final static int string_TAT_Top3CorporationOINet = R.string.string_TAT_Top3CorporationOINet;
    public final static int string_TAT_Top3CorporationOISell = R.string.string_TAT_Top3CorporationOISell;
    public final static int string_TAT_Top3CorporationSizeBuy = R.string.string_TAT_Top3CorporationSizeBuy;
    public final static int string_TAT_Top3CorporationSizeNet = R.string.string_TAT_Top3CorporationSizeNet;
    public final static int string_TAT_Top3CorporationSizeSell = R.string.string_TAT_Top3CorporationSizeSell;
    public final static int string_TAT_VAOsc_Lookup = R.string.string_TAT_VAOsc_Lookup;
    public final static int string_TAT_VR_Lookup = R.string.string_TAT_VR_Lookup;
    public final static int string_TAT_ValueOutOfRange = R.string.string_TAT_ValueOutOfRange;
    public final static int string_TAT_ValueOutOfRangeDescription = R.string.string_TAT_ValueOutOfRangeDescription;
    public final static int string_TAT_Volume_Lookup_MA = R.string.string_TAT_Volume_Lookup_MA;
    public final static int string_TAT_WHOLEODD_DIFF = R.string.string_TAT_WHOLEODD_DIFF;
    public final static int string_TAT_William_Lookup = R.string.string_TAT_William_Lookup;

    /**
     * Trade ids. The blocks that follow (Tradebutton, UIT, UNI) are separate prefixes. string_TRA_
     * here is not the same as the trade_ prefix used by the setting and query ids near the end.
     */
    public final static int string_TRA_AllAccount = R.string.string_TRA_AllAccount;
    public final static int string_TRA_AllAutoStrategy = R.string.string_TRA_AllAutoStrategy;
    public final static int string_TRA_AutoStrategy = R.string.string_TRA_AutoStrategy;
    public final static int string_TRA_Buy = R.string.string_TRA_Buy;
    public final static int string_TRA_Buy_Price = R.string.string_TRA_Buy_Price;
    public final static int string_TRA_CloseAll = R.string.string_TRA_CloseAll;
    /**
     * The connection state ids (Connected, Connecting, Disconnect) sit next to three transport ids
     * (LongPolling, TCP, WebSocket). All six are separate resources.
     */
    public final static int string_TRA_Connect_Connected = R.string.string_TRA_Connect_Connected;
    public final static int string_TRA_Connect_Connecting = R.string.string_TRA_Connect_Connecting;
    public final static int string_TRA_Connect_Disconnect = R.string.string_TRA_Connect_Disconnect;
    public final static int string_TRA_Connect_LongPolling = R.string.string_TRA_Connect_LongPolling;
    public final static int string_TRA_Connect_TCP = R.string.string_TRA_Connect_TCP;
    public final static int string_TRA_Connect_WebSocket = R.string.string_TRA_Connect_WebSocket;
    /**
     * Order box titles: futures gets separate buy and sell titles under FutureM and one shared
     * title under Future, while options have OptionM and Option titles with no buy/sell split.
     */
    public final static int string_TRA_FutureM_Order_Box_BuyTitle = R.string.string_TRA_FutureM_Order_Box_BuyTitle;
    public final static int string_TRA_FutureM_Order_Box_SellTitle = R.string.string_TRA_FutureM_Order_Box_SellTitle;
    public final static int string_TRA_Future_Order_Box_Title = R.string.string_TRA_Future_Order_Box_Title;
    public final static int string_TRA_HoldingQuote = R.string.string_TRA_HoldingQuote;
    public final static int string_TRA_MarketPrice = R.string.string_TRA_MarketPrice;
    public final static int string_TRA_MatchReport = R.string.string_TRA_MatchReport;
    public final static int string_TRA_MenuMatch = R.string.string_TRA_MenuMatch;
    public final static int string_TRA_Month = R.string.string_TRA_Month;
    /**
     * There is no space after the equals sign here. The field still copies the R field of the same
     * name.
     */
    public final static int string_TRA_New_Password =R.string.string_TRA_New_Password;
    public final static int string_TRA_New_Password_Confirm = R.string.string_TRA_New_Password_Confirm;
    public final static int string_TRA_OptionM_Order_Box_Title = R.string.string_TRA_OptionM_Order_Box_Title;
    /**
     * string_TRA_Option_Call and string_TRA_Option_PUT differ in letter case after the prefix, and
     * each field matches its resource's case.
     */
    public final static int string_TRA_Option_Call = R.string.string_TRA_Option_Call;
    public final static int string_TRA_Option_Order_Box_Title = R.string.string_TRA_Option_Order_Box_Title;
    public final static int string_TRA_Option_PUT = R.string.string_TRA_Option_PUT;
    public final static int string_TRA_Option_StrikePrice = R.string.string_TRA_Option_StrikePrice;
    public final static int string_TRA_Original_Password = R.string.string_TRA_Original_Password;
    public final static int string_TRA_Price = R.string.string_TRA_Price;
    public final static int string_TRA_Product1 = R.string.string_TRA_Product1;
    public final static int string_TRA_Product2 = R.string.string_TRA_Product2;
    public final static int string_TRA_Qty = R.string.string_TRA_Qty;
    public final static int string_TRA_Sell = R.string.string_TRA_Sell;
    public final static int string_TRA_Sell_Price = R.string.string_TRA_Sell_Price;
    /**
     * The strategy ids carry two-digit suffixes in groups of different sizes: 00-02, 10-12, 20-21,
     * 30-33 and 40-43, plus StrategyCustom. There is no 03, 13, 22 or 34, so code that turns a
     * number into one of these fields has to treat those gaps itself.
     */
    public final static int string_TRA_Strategy00 = R.string.string_TRA_Strategy00;
    public final static int string_TRA_Strategy01 = R.string.string_TRA_Strategy01;
    public final static int string_TRA_Strategy02 = R.string.string_TRA_Strategy02;
    public final static int string_TRA_Strategy10 = R.string.string_TRA_Strategy10;
    public final static int string_TRA_Strategy11 = R.string.string_TRA_Strategy11;
    public final static int string_TRA_Strategy12 = R.string.string_TRA_Strategy12;
    public final static int string_TRA_Strategy20 = R.string.string_TRA_Strategy20;
    public final static int string_TRA_Strategy21 = R.string.string_TRA_Strategy21;
    public final static int string_TRA_Strategy30 = R.string.string_TRA_Strategy30;
    public final static int string_TRA_Strategy31 = R.string.string_TRA_Strategy31;
    public final static int string_TRA_Strategy32 = R.string.string_TRA_Strategy32;
    public final static int string_TRA_Strategy33 = R.string.string_TRA_Strategy33;
    public final static int string_TRA_Strategy40 = R.string.string_TRA_Strategy40;
    public final static int string_TRA_Strategy41 = R.string.string_TRA_Strategy41;
    public final static int string_TRA_Strategy42 = R.string.string_TRA_Strategy42;
    public final static int string_TRA_Strategy43 = R.string.string_TRA_Strategy43;
    public final static int string_TRA_StrategyCustom = R.string.string_TRA_StrategyCustom;
    public final static int string_TRA_TotalQty = R.string.string_TRA_TotalQty;
    public final static int string_TRA_TradeSetting = R.string.string_TRA_TradeSetting;

    /**
     * Four trade-button type ids, numbered 1 to 4 with no 0.
     */
    public final static int string_Tradebutton_Type1 = R.string.string_Tradebutton_Type1;
    public final static int string_Tradebutton_Type2 = R.string.string_Tradebutton_Type2;
    public final static int string_Tradebutton_Type3 = R.string.string_Tradebutton_Type3;
    public final static int string_Tradebutton_Type4 = R.string.string_Tradebutton_Type4;

    /**
     * UI text ids. The K-suffixed forms (Day_K, Week_K, Month_K, Min_K, AdjDay_K and others) are
     * resources separate from the plain Day, Week, Month and Min ids.
     */
    public final static int string_UIT_About = R.string.string_UIT_About;
    public final static int string_UIT_AdjDay_K = R.string.string_UIT_AdjDay_K;
    public final static int string_UIT_AdjMonth_K = R.string.string_UIT_AdjMonth_K;
    public final static int string_UIT_AdjWeek_K = R.string.string_UIT_AdjWeek_K;
    public final static int string_UIT_Back = R.string.string_UIT_Back;
    public final static int string_UIT_Cancel = R.string.string_UIT_Cancel;
    public final static int string_UIT_Close = R.string.string_UIT_Close;
    public final static int string_UIT_Complete = R.string.string_UIT_Complete;
    public final static int string_UIT_Confirm = R.string.string_UIT_Confirm;
    /**
     * The name ends in ConnectStatu, matching its resource, so searches must use that spelling.
     */
    public final static int string_UIT_ConnectStatu = R.string.string_UIT_ConnectStatu;
    public final static int string_UIT_Day = R.string.string_UIT_Day;
    public final static int string_UIT_Day_K = R.string.string_UIT_Day_K;
    public final static int string_UIT_Delete = R.string.string_UIT_Delete;
    public final static int string_UIT_Edit = R.string.string_UIT_Edit;
    public final static int string_UIT_ExitApp = R.string.string_UIT_ExitApp;
    public final static int string_UIT_Ignore = R.string.string_UIT_Ignore;
    public final static int string_UIT_Intraday = R.string.string_UIT_Intraday;
    public final static int string_UIT_LogoutTime = R.string.string_UIT_LogoutTime;
    public final static int string_UIT_Min = R.string.string_UIT_Min;
    public final static int string_UIT_Min_K = R.string.string_UIT_Min_K;
    public final static int string_UIT_Month = R.string.string_UIT_Month;
    public final static int string_UIT_Month_K = R.string.string_UIT_Month_K;
    public final static int string_UIT_No = R.string.string_UIT_No;
    public final static int string_UIT_OneMonth = R.string.string_UIT_OneMonth;
    public final static int string_UIT_OneYear = R.string.string_UIT_OneYear;
    public final static int string_UIT_Reset = R.string.string_UIT_Reset;
    public final static int string_UIT_Retry = R.string.string_UIT_Retry;
    public final static int string_UIT_Save = R.string.string_UIT_Save;
    public final static int string_UIT_Select = R.string.string_UIT_Select;
    public final static int string_UIT_Setting = R.string.string_UIT_Setting;
    public final static int string_UIT_SixMonth = R.string.string_UIT_SixMonth;
    public final static int string_UIT_Submit = R.string.string_UIT_Submit;
    public final static int string_UIT_SwitchOff = R.string.string_UIT_SwitchOff;
    public final static int string_UIT_SwitchOn = R.string.string_UIT_SwitchOn;
    public final static int string_UIT_SystemGuideTitle = R.string.string_UIT_SystemGuideTitle;
    public final static int string_UIT_SystemSetting = R.string.string_UIT_SystemSetting;
    public final static int string_UIT_ThreeMonth = R.string.string_UIT_ThreeMonth;
    public final static int string_UIT_Warning = R.string.string_UIT_Warning;
    public final static int string_UIT_Week = R.string.string_UIT_Week;
    public final static int string_UIT_Week_K = R.string.string_UIT_Week_K;
    public final static int string_UIT_Yes = R.string.string_UIT_Yes;

    /**
     * Number-unit ids. Only Billion, Million and Thousand have an _En variant. HundredMillion,
     * HundredThousand, TenThousand and Trillion have none, so a caller that switches to the _En
     * forms has no id for those four.
     */
    public final static int string_UNI_Billion = R.string.string_UNI_Billion;
    public final static int string_UNI_Billion_En = R.string.string_UNI_Billion_En;
    public final static int string_UNI_HundredMillion = R.string.string_UNI_HundredMillion;
    public final static int string_UNI_HundredThousand = R.string.string_UNI_HundredThousand;
    public final static int string_UNI_Million = R.string.string_UNI_Million;
    public final static int string_UNI_Million_En = R.string.string_UNI_Million_En;
    public final static int string_UNI_TenThousand = R.string.string_UNI_TenThousand;
    public final static int string_UNI_Thousand = R.string.string_UNI_Thousand;
    public final static int string_UNI_Thousand_En = R.string.string_UNI_Thousand_En;
    public final static int string_UNI_Trillion = R.string.string_UNI_Trillion;
    public final static int string_URLSA_title = R.string.string_URLSA_title;


    /**
     * The estWidthText_ ids are string resources like the others. The numbered suffixes (_1, _2,
     * _3, _Total) are separate entries with no link between them in this code.
     */
    public final static int estWidthText_Annotate_1 = R.string.estWidthText_Annotate_1;
    public final static int estWidthText_BidAsk_1 = R.string.estWidthText_BidAsk_1;
    public final static int estWidthText_BidAsk_2 = R.string.estWidthText_BidAsk_2;
    public final static int estWidthText_BidAsk_Total = R.string.estWidthText_BidAsk_Total;
    public final static int estWidthText_Date_1 = R.string.estWidthText_Date_1;
    public final static int estWidthText_OI_1 = R.string.estWidthText_OI_1;
    public final static int estWidthText_PriceChange_1 = R.string.estWidthText_PriceChange_1;
    public final static int estWidthText_PriceChange_2 = R.string.estWidthText_PriceChange_2;
    public final static int estWidthText_PriceChange_3 = R.string.estWidthText_PriceChange_3;
    public final static int estWidthText_Price_1 = R.string.estWidthText_Price_1;
    public final static int estWidthText_Time_1 = R.string.estWidthText_Time_1;
    public final static int estWidthText_Volume_1 = R.string.estWidthText_Volume_1;

    /**
     * Three flagPrice ids and two transaction_reveal ids under the lighting_order_ prefix. The
     * name is spelled lighting and matches the resource.
     */
    public final static int lighting_order_flagPrice_limitUpDown = R.string.lighting_order_flagPrice_limitUpDown;
    public final static int lighting_order_flagPrice_marketPrice = R.string.lighting_order_flagPrice_marketPrice;
    public final static int lighting_order_flagPrice_rangeMarketPrice = R.string.lighting_order_flagPrice_rangeMarketPrice;
    public final static int lighting_order_transaction_reveal_grandTotal = R.string.lighting_order_transaction_reveal_grandTotal;
    public final static int lighting_order_transaction_reveal_single = R.string.lighting_order_transaction_reveal_single;

    /**
     * Time-unit ids. string_second is not here but in the sensor block below, so a caller looking
     * for all time units should look there as well.
     */
    public final static int string_day = R.string.string_day;
    public final static int string_day_trade_off = R.string.string_day_trade_off;
    public final static int string_day_trade_on = R.string.string_day_trade_on;

    public final static int string_diff_user_login_msg = R.string.string_diff_user_login_msg;

    public final static int string_field_price = R.string.string_field_price;
    public final static int string_hour = R.string.string_hour;
    public final static int string_minutes = R.string.string_minutes;

    /**
     * The CA message ids. string_msg_ca_delete_hint is also exported by Strings from the same R
     * field. The apply and extend hints each come with _yes and _no variants, while the delete
     * hint has none.
     */
    public final static int string_msg_ca_apply_hint = R.string.string_msg_ca_apply_hint;
    public final static int string_msg_ca_apply_hint_no = R.string.string_msg_ca_apply_hint_no;
    public final static int string_msg_ca_apply_hint_yes = R.string.string_msg_ca_apply_hint_yes;
    public final static int string_msg_ca_data_error = R.string.string_msg_ca_data_error;
    public final static int string_msg_ca_delete_hint = R.string.string_msg_ca_delete_hint;
    public final static int string_msg_ca_extend_hint = R.string.string_msg_ca_extend_hint;
    public final static int string_msg_ca_extend_hint_no = R.string.string_msg_ca_extend_hint_no;
    public final static int string_msg_ca_extend_hint_yes = R.string.string_msg_ca_extend_hint_yes;
    public final static int string_msg_ca_no_ca_error= R.string.string_msg_ca_no_ca_error;

    /**
     * A single id for the order command timeout text. It is separate from string_GEN_Net_Timeout.
     */
    public final static int string_order_cmd_timeout = R.string.string_order_cmd_timeout;

    public final static int string_portfolio_upload_btn_name = R.string.string_portfolio_upload_btn_name;
    public final static int string_portfolio_upload_msg = R.string.string_portfolio_upload_msg;

    /**
     * Three quote-delay ids. The numbers in the names are part of the resource names and are not
     * read by this code.
     */
    public final static int string_quote_delay_1440_min = R.string.string_quote_delay_1440_min;
    public final static int string_quote_delay_close = R.string.string_quote_delay_close;
    public final static int string_quote_delay_x_min = R.string.string_quote_delay_x_min;

    /**
     * Sensor ids. string_second on the next line uses two spaces after the equals sign and belongs
     * with the time-unit ids above by name only.
     */
    public final static int string_sc_sensor_name = R.string.string_sc_sensor_name;
    public final static int string_second =  R.string.string_second;
    public final static int string_sensor_bs_dec_buy = R.string.string_sensor_bs_dec_buy;
    public final static int string_sensor_bs_dec_none = R.string.string_sensor_bs_dec_none;
    public final static int string_sensor_bs_dec_sell = R.string.string_sensor_bs_dec_sell;
    public final static int string_sensor_no_alert_user_subscribe = R.string.string_sensor_no_alert_user_subscribe;
    public final static int string_sensor_no_search_result = R.string.string_sensor_no_search_result;
    public final static int string_sensor_no_subscribe = R.string.string_sensor_no_subscribe;
    public final static int string_sensor_no_trigger = R.string.string_sensor_no_trigger;
    public final static int string_sensor_no_trigger_radar = R.string.string_sensor_no_trigger_radar;
    /**
     * This is a string id like the others. Whatever text it names is fetched through the normal
     * string lookup.
     */
    public final static int string_sensor_radar_help_link = R.string.string_sensor_radar_help_link;

    /**
     * The grid-view bottom ids have a title plus three choices (futures, option, warrants), each
     * its own resource.
     */
    public final static int string_setting_grid_view_bottom_futures = R.string.string_setting_grid_view_bottom_futures;
    public final static int string_setting_grid_view_bottom_option = R.string.string_setting_grid_view_bottom_option;
    public final static int string_setting_grid_view_bottom_title = R.string.string_setting_grid_view_bottom_title;
    public final static int string_setting_grid_view_bottom_warrants = R.string.string_setting_grid_view_bottom_warrants;

    /**
     * Settle-state ids. simulate_trading comes in four numbered forms (1 to 4), each a separate
     * resource.
     */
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

    public final static int string_target_screen_with = R.string.string_target_screen_with;

    /**
     * Trade-state ids, including a default entry next to normal and the two pause states.
     */
    public final static int string_trade_state_default = R.string.string_trade_state_default;
    public final static int string_trade_state_normal = R.string.string_trade_state_normal;
    public final static int string_trade_state_pause_down = R.string.string_trade_state_pause_down;
    public final static int string_trade_state_pause_up = R.string.string_trade_state_pause_up;

    /**
     * Both subcompany ids are also exported by Strings from the same R fields, so the two names
     * give the same int.
     */
    public final static int string_trade_subcompany_future = R.string.string_trade_subcompany_future;
    public final static int string_trade_subcompany_stock = R.string.string_trade_subcompany_stock;

    public final static int string_unit = R.string.string_unit;

    /**
     * Up/down state ids. Each direction has two forms (minus or plus, and triangle), and even and
     * not_sed stand alone.
     */
    public final static int string_updown_state_down_minus = R.string.string_updown_state_down_minus;
    public final static int string_updown_state_down_triangle = R.string.string_updown_state_down_triangle;
    public final static int string_updown_state_even = R.string.string_updown_state_even;
    public final static int string_updown_state_not_sed = R.string.string_updown_state_not_sed;
    public final static int string_updown_state_up_plus = R.string.string_updown_state_up_plus;
    public final static int string_updown_state_up_triangle = R.string.string_updown_state_up_triangle;

    public final static int string_warrant_Edit = R.string.string_warrant_Edit;
    public final static int string_warrant_filter_search = R.string.string_warrant_filter_search;

    /**
     * CA widget ids. The activate block has ad and roc entries next to the year, month and day
     * texts, and all are plain strings.
     */
    public final static int string_widget_ca_activate_ad = R.string.string_widget_ca_activate_ad;
    public final static int string_widget_ca_activate_birth = R.string.string_widget_ca_activate_birth;
    public final static int string_widget_ca_activate_day_text = R.string.string_widget_ca_activate_day_text;
    public final static int string_widget_ca_activate_month_text = R.string.string_widget_ca_activate_month_text;
    public final static int string_widget_ca_activate_pid = R.string.string_widget_ca_activate_pid;
    public final static int string_widget_ca_activate_roc = R.string.string_widget_ca_activate_roc;
    public final static int string_widget_ca_activate_year_text = R.string.string_widget_ca_activate_year_text;

    /**
     * The apply_ca ids include two date-empty forms, date_cant_empty and date_empty, which are
     * different resources.
     */
    public final static int string_widget_ca_apply_ca_birthday_hint = R.string.string_widget_ca_apply_ca_birthday_hint;
    public final static int string_widget_ca_apply_ca_birthday_text = R.string.string_widget_ca_apply_ca_birthday_text;
    public final static int string_widget_ca_apply_ca_capwd_empty = R.string.string_widget_ca_apply_ca_capwd_empty;
    public final static int string_widget_ca_apply_ca_date_cant_empty = R.string.string_widget_ca_apply_ca_date_cant_empty;
    public final static int string_widget_ca_apply_ca_date_empty = R.string.string_widget_ca_apply_ca_date_empty;
    public final static int string_widget_ca_apply_ca_date_error = R.string.string_widget_ca_apply_ca_date_error;
    public final static int string_widget_ca_apply_ca_date_picker_text = R.string.string_widget_ca_apply_ca_date_picker_text;
    public final static int string_widget_ca_apply_ca_loginpwd_empty = R.string.string_widget_ca_apply_ca_loginpwd_empty;
    public final static int string_widget_ca_apply_ca_verify_ca_birthday_tip_message = R.string.string_widget_ca_apply_ca_verify_ca_birthday_tip_message;
    public final static int string_widget_ca_apply_ca_verify_ca_pwd_edit_hint = R.string.string_widget_ca_apply_ca_verify_ca_pwd_edit_hint;
    public final static int string_widget_ca_apply_cancel_content = R.string.string_widget_ca_apply_cancel_content;

    public final static int string_widget_ca_birth_empty = R.string.string_widget_ca_birth_empty;

    /**
     * The enter_, error_ and hint_ ids use overlapping suffixes (pid, pwd, cert pwd).
     * hint_Cert_pwd has a capital C and enter_cert_pwd does not, and each field matches its
     * resource's case.
     */
    public final static int string_widget_ca_enter_cert_pwd = R.string.string_widget_ca_enter_cert_pwd;
    public final static int string_widget_ca_enter_pid = R.string.string_widget_ca_enter_pid;
    public final static int string_widget_ca_enter_pwd = R.string.string_widget_ca_enter_pwd;
    public final static int string_widget_ca_error_pid = R.string.string_widget_ca_error_pid;
    public final static int string_widget_ca_error_pwd = R.string.string_widget_ca_error_pwd;
    public final static int string_widget_ca_extend_cancel_content = R.string.string_widget_ca_extend_cancel_content;

    public final static int string_widget_ca_hint_Cert_pwd = R.string.string_widget_ca_hint_Cert_pwd;
    public final static int string_widget_ca_hint_pid = R.string.string_widget_ca_hint_pid;
    public final static int string_widget_ca_hint_pwd = R.string.string_widget_ca_hint_pwd;
    public final static int string_widget_ca_notice = R.string.string_widget_ca_notice;

    /**
     * Setting item ids. Despite tag in the names, each is an R.string id, so a lookup gives back
     * text.
     */
    public final static int system_setting_item_tag_aboutApp = R.string.system_setting_item_tag_aboutApp;
    public final static int system_setting_item_tag_autoLogoutPeriod = R.string.system_setting_item_tag_autoLogoutPeriod;
    public final static int system_setting_item_tag_exitApp = R.string.system_setting_item_tag_exitApp;
    public final static int system_setting_item_tag_fingerPrintLogin = R.string.system_setting_item_tag_fingerPrintLogin;
    public final static int system_setting_item_tag_logoutApp = R.string.system_setting_item_tag_logoutApp;
    public final static int system_setting_item_tag_manageAccount = R.string.system_setting_item_tag_manageAccount;
    public final static int system_setting_item_tag_match_hint_auto_hide = R.string.system_setting_item_tag_match_hint_auto_hide;
    public final static int system_setting_item_tag_pushNotification_auto_hide = R.string.system_setting_item_tag_pushNotification_auto_hide;
    public final static int system_setting_item_tag_reportBug = R.string.system_setting_item_tag_reportBug;
    public final static int system_setting_item_tag_resetDefault = R.string.system_setting_item_tag_resetDefault;
    public final static int system_setting_item_tag_settingPushNotification = R.string.system_setting_item_tag_settingPushNotification;
    public final static int system_setting_item_tag_showMatchHint = R.string.system_setting_item_tag_showMatchHint;
    public final static int system_setting_item_tag_showMatchHintTone = R.string.system_setting_item_tag_showMatchHintTone;
    public final static int system_setting_item_tag_showOrderHint = R.string.system_setting_item_tag_showOrderHint;
    public final static int system_setting_item_tag_showPurchaseNotification = R.string.system_setting_item_tag_showPurchaseNotification;
    public final static int system_setting_item_tag_showPushNotification = R.string.system_setting_item_tag_showPushNotification;
    public final static int system_setting_item_tag_showPushNotificationTone = R.string.system_setting_item_tag_showPushNotificationTone;
    public final static int system_setting_item_tag_showQuoteSubTitle = R.string.system_setting_item_tag_showQuoteSubTitle;
    public final static int system_setting_item_tag_showSymbolStatus = R.string.system_setting_item_tag_showSymbolStatus;
    public final static int system_setting_item_tag_simulateUpdate = R.string.system_setting_item_tag_simulateUpdate;
    public final static int system_setting_item_tag_systemMsg = R.string.system_setting_item_tag_systemMsg;
    public final static int system_setting_item_tag_systemStatus = R.string.system_setting_item_tag_systemStatus;
    public final static int system_setting_item_tag_tradeSetting = R.string.system_setting_item_tag_tradeSetting;
    public final static int system_setting_item_tag_userGuide = R.string.system_setting_item_tag_userGuide;
    public final static int system_setting_item_tag_wakeLock = R.string.system_setting_item_tag_wakeLock;

    /**
     * Order query ids. The next pair adds the _setting_ part to the prefix.
     */
    public final static int trade_orderquery_condition = R.string.trade_orderquery_condition;
    public final static int trade_orderquery_selectInterval = R.string.trade_orderquery_selectInterval;

    public final static int trade_orderquery_setting_refresh_item = R.string.trade_orderquery_setting_refresh_item;
    public final static int trade_orderquery_setting_title_item = R.string.trade_orderquery_setting_title_item;

    /**
     * group_tag ids here and item_tag ids in the next block are separate sets even where their
     * suffixes overlap, such as fut_volume against maxFURVolume.
     */
    public final static int trade_setting_item_group_tag_change_product_price = R.string.trade_setting_item_group_tag_change_product_price;
    public final static int trade_setting_item_group_tag_change_product_qty = R.string.trade_setting_item_group_tag_change_product_qty;
    public final static int trade_setting_item_group_tag_change_product_symbol = R.string.trade_setting_item_group_tag_change_product_symbol;
    public final static int trade_setting_item_group_tag_fut_volume = R.string.trade_setting_item_group_tag_fut_volume;
    public final static int trade_setting_item_group_tag_opt_volume = R.string.trade_setting_item_group_tag_opt_volume;
    public final static int trade_setting_item_group_tag_reset_action = R.string.trade_setting_item_group_tag_reset_action;
    public final static int trade_setting_item_group_tag_send_order_price = R.string.trade_setting_item_group_tag_send_order_price;
    public final static int trade_setting_item_group_tag_send_order_qty = R.string.trade_setting_item_group_tag_send_order_qty;
    public final static int trade_setting_item_group_tag_send_order_symbol = R.string.trade_setting_item_group_tag_send_order_symbol;
    public final static int trade_setting_item_group_tag_stk_odd_volume = R.string.trade_setting_item_group_tag_stk_odd_volume;
    public final static int trade_setting_item_group_tag_stk_volume = R.string.trade_setting_item_group_tag_stk_volume;
    public final static int trade_setting_item_group_tag_trade_pt = R.string.trade_setting_item_group_tag_trade_pt;

    /**
     * Trade setting item ids. Each product kind has its own TradeConfirm id (future, option,
     * overseaFuture, stock) and its own max-volume id.
     */
    public final static int trade_setting_item_tag_bsdirect = R.string.trade_setting_item_tag_bsdirect;
    public final static int trade_setting_item_tag_buy_pt = R.string.trade_setting_item_tag_buy_pt;
    public final static int trade_setting_item_tag_futureTradeConfirm = R.string.trade_setting_item_tag_futureTradeConfirm;
    public final static int trade_setting_item_tag_maxFURVolume = R.string.trade_setting_item_tag_maxFURVolume;
    public final static int trade_setting_item_tag_maxOPTVolume = R.string.trade_setting_item_tag_maxOPTVolume;
    public final static int trade_setting_item_tag_maxOrderQtySwitch = R.string.trade_setting_item_tag_maxOrderQtySwitch;
    public final static int trade_setting_item_tag_maxOverseaFURVolume = R.string.trade_setting_item_tag_maxOverseaFURVolume;
    public final static int trade_setting_item_tag_maxSTKOddVolume = R.string.trade_setting_item_tag_maxSTKOddVolume;
    public final static int trade_setting_item_tag_maxSTKVolume = R.string.trade_setting_item_tag_maxSTKVolume;
    public final static int trade_setting_item_tag_optionTradeConfirm = R.string.trade_setting_item_tag_optionTradeConfirm;
    public final static int trade_setting_item_tag_overseaFutureTradeConfirm = R.string.trade_setting_item_tag_overseaFutureTradeConfirm;
    public final static int trade_setting_item_tag_sell_pt = R.string.trade_setting_item_tag_sell_pt;
    public final static int trade_setting_item_tag_stockTradeConfirm = R.string.trade_setting_item_tag_stockTradeConfirm;
    public final static int trade_setting_item_tag_trade_fut_cond = R.string.trade_setting_item_tag_trade_fut_cond;
    public final static int trade_setting_item_tag_trade_opt_cond = R.string.trade_setting_item_tag_trade_opt_cond;
    public final static int trade_setting_item_tag_trade_stk_cond = R.string.trade_setting_item_tag_trade_stk_cond;
    public final static int trade_setting_item_tag_trade_stk_default_tt = R.string.trade_setting_item_tag_trade_stk_default_tt;
    public final static int trade_setting_item_tag_trade_stk_ot = R.string.trade_setting_item_tag_trade_stk_ot;

    /**
     * The last two StringRes ids before the GCM block.
     */
    public final static int trade_summary_detail_setting_detail_item = R.string.trade_summary_detail_setting_detail_item;
    public final static int trade_summary_detail_setting_summary_item = R.string.trade_summary_detail_setting_summary_item;


    ///###GCM
    public final static int common_google_play_services_enable_button = R.string.common_google_play_services_enable_button;
    /**
     * These names are the ones used by the Google Play services and Firebase messaging libraries.
     * When a library supplies them, an upgrade that drops one makes the matching line fail to
     * compile.
     */
    public final static int common_google_play_services_enable_text = R.string.common_google_play_services_enable_text;
    public final static int common_google_play_services_enable_title = R.string.common_google_play_services_enable_title;
    public final static int common_google_play_services_install_button = R.string.common_google_play_services_install_button;
    public final static int common_google_play_services_install_text = R.string.common_google_play_services_install_text;
    public final static int common_google_play_services_install_title = R.string.common_google_play_services_install_title;
    public final static int common_google_play_services_notification_channel_name = R.string.common_google_play_services_notification_channel_name;
    public final static int common_google_play_services_notification_ticker = R.string.common_google_play_services_notification_ticker;
    public final static int common_google_play_services_unknown_issue = R.string.common_google_play_services_unknown_issue;
    public final static int common_google_play_services_unsupported_text = R.string.common_google_play_services_unsupported_text;
    public final static int common_google_play_services_update_button = R.string.common_google_play_services_update_button;
    public final static int common_google_play_services_update_text = R.string.common_google_play_services_update_text;
    public final static int common_google_play_services_update_title = R.string.common_google_play_services_update_title;
    public final static int common_google_play_services_updating_text = R.string.common_google_play_services_updating_text;
    public final static int common_google_play_services_wear_update_text = R.string.common_google_play_services_wear_update_text;
    public final static int common_open_on_phone = R.string.common_open_on_phone;
    public final static int common_signin_button_text = R.string.common_signin_button_text;
    public final static int common_signin_button_text_long = R.string.common_signin_button_text_long;
    public final static int fcm_fallback_notification_channel_label = R.string.fcm_fallback_notification_channel_label;



    /**
     * Application-level ids. The app_fail_ entries are separate texts for separate init steps, not
     * one text with a parameter.
     */
    public final static int app_name = R.string.app_name;
    public final static int app_select_nameserver = R.string.app_select_nameserver;
    public final static int app_select_nameserver_default = R.string.app_select_nameserver_default;
    public final static int app_fail_initapp = R.string.app_fail_initapp;
    public final static int app_fail_initcontroller = R.string.app_fail_initcontroller;
    public final static int app_fail_initdataservice = R.string.app_fail_initdataservice;
    public final static int app_fail_initlogincontroller = R.string.app_fail_initlogincontroller;
    public final static int app_fail_nulllogincontroller = R.string.app_fail_nulllogincontroller;

    /**
     * Price error ids. Four separate resources covering high, low, under fee and zero.
     */
    public final static int err_msg_price_high = R.string.err_msg_price_high;
    public final static int err_msg_price_low = R.string.err_msg_price_low;
    public final static int err_msg_price_under_fee = R.string.err_msg_price_under_fee;
    public final static int err_msg_price_zero = R.string.err_msg_price_zero;

    public final static int internal_error = R.string.internal_error;

    /**
     * Message box ids. messageBox_no and messageBox_yes differ from the UIT Yes and No ids and
     * from messageBoxConfirm and messageBoxCancel, so two dialogs can word the same button
     * differently.
     */
    public final static int messageBox_no = R.string.messageBox_no;
    public final static int messageBox_yes = R.string.messageBox_yes;
    public final static int messageBoxButton_OK_1 = R.string.messageBoxButton_OK_1;
    public final static int messageBoxCancel = R.string.messageBoxCancel;
    public final static int messageBoxConfirm = R.string.messageBoxConfirm;
    public final static int messageBoxLogout = R.string.messageBoxLogout;
    public final static int messageBoxTitle = R.string.messageBoxTitle;
    public final static int messageWarning = R.string.messageWarning;

    public final static int nonReusable = R.string.nonReusable;

    /**
     * The rest of the oq_ ids. oq_TT_PreOrder is higher up in this class, not here.
     */
    public final static int oq_buy = R.string.oq_buy;
    public final static int oq_session_after = R.string.oq_session_after;
    public final static int oq_session_normal = R.string.oq_session_normal;
    public final static int oq_sell = R.string.oq_sell;
    public final static int oq_TT_Stop = R.string.oq_TT_Stop;
    public final static int oq_TT_Trade = R.string.oq_TT_Trade;

    public final static int query_server = R.string.query_server;
    public final static int query_server_error = R.string.query_server_error;

    /**
     * This name matches a resource that the androidx core library uses for notifications.
     */
    public final static int status_bar_notification_info_overflow = R.string.status_bar_notification_info_overflow;

    /**
     * The custom trade-confirm ids and the day-trade confirm text are separate entries. The _fo
     * tail is part of the resource name as well as the field.
     */
    public final static int string_custom_trade_confirm_date_fo = R.string.string_custom_trade_confirm_date_fo;
    public final static int string_custom_trade_confirm_info_text = R.string.string_custom_trade_confirm_info_text;

    public final static int string_confirm_view_custom_day_trade_text = R.string.string_confirm_view_custom_day_trade_text;

    public final static int string_custom_preorder = R.string.string_custom_preorder;

  }

  /**
   * Color resource ids. Many names come in pairs, X and X_bg, which are two separate R.color
   * entries: reading one never gives the other, so code that colors both a foreground and a
   * background needs both ids.
   */
  public static final class ColorRes
  {
    /**
     * Plain named colors. Numbered variants such as Gray2 to Gray8 and LightGray2 to LightGray5
     * are separate resources with no order implied by this code.
     */
    public final static int Background = R.color.Background;
    public final static int Black = R.color.Black;
    public final static int BlackScreen = R.color.BlackScreen;
    public final static int BlackTransparent = R.color.BlackTransparent;
    public final static int Blue = R.color.Blue;
    public final static int Brown = R.color.Brown;
    public final static int DarkGray = R.color.DarkGray;
    public final static int DarkGray2 = R.color.DarkGray2;
    public final static int DarkGray3 = R.color.DarkGray3;
    public final static int Gray = R.color.Gray;
    public final static int Gray2 = R.color.Gray2;
    public final static int Gray3 = R.color.Gray3;
    public final static int Gray4 = R.color.Gray4;
    public final static int Gray5 = R.color.Gray5;
    public final static int Gray6 = R.color.Gray6;
    public final static int Gray7 = R.color.Gray7;
    public final static int Gray8 = R.color.Gray8;
    public final static int Green = R.color.Green;
    public final static int LightGray = R.color.LightGray;
    public final static int LightGray2 = R.color.LightGray2;
    public final static int LightGray3 = R.color.LightGray3;
    public final static int LightGray4 = R.color.LightGray4;
    public final static int LightGray5 = R.color.LightGray5;
    public final static int NavyGradient1 = R.color.NavyGradient1;
    public final static int NavyGradient2 = R.color.NavyGradient2;
    public final static int NavyGradient3 = R.color.NavyGradient3;
    public final static int Red = R.color.Red;
    public final static int Transparent = R.color.Transparent;
    public final static int White = R.color.White;
    public final static int White2 = R.color.White2;
    public final static int Yellow = R.color.Yellow;

    /**
     * Account manager colors. Four of these have _bg partners, while SimGame, SubGroup and
     * Systrade stand alone.
     */
    public final static int color_AccMgr_Account_Name = R.color.color_AccMgr_Account_Name;
    public final static int color_AccMgr_Account_Name_bg = R.color.color_AccMgr_Account_Name_bg;
    public final static int color_AccMgr_Detail_Account_Name = R.color.color_AccMgr_Detail_Account_Name;
    public final static int color_AccMgr_Detail_Account_Name_bg = R.color.color_AccMgr_Detail_Account_Name_bg;
    public final static int color_AccMgr_SimGame_Name = R.color.color_AccMgr_SimGame_Name;
    public final static int color_AccMgr_SubGroup_Name = R.color.color_AccMgr_SubGroup_Name;
    public final static int color_AccMgr_Systrade_Name = R.color.color_AccMgr_Systrade_Name;
    /**
     * Billing colors. Most come with a _bg partner. The SUBSCRIPTION ids do not.
     */
    public final static int color_BILLING_BillingColor = R.color.color_BILLING_BillingColor;
    public final static int color_BILLING_BillingColor_bg = R.color.color_BILLING_BillingColor_bg;
    public final static int color_BILLING_FODebitAndCreditRowBG = R.color.color_BILLING_FODebitAndCreditRowBG;
    public final static int color_BILLING_FODebitAndCreditRowBG_bg = R.color.color_BILLING_FODebitAndCreditRowBG_bg;
    public final static int color_BILLING_FODebitAndCreditRowSep = R.color.color_BILLING_FODebitAndCreditRowSep;
    public final static int color_BILLING_FODebitAndCreditRowSep_bg = R.color.color_BILLING_FODebitAndCreditRowSep_bg;
    public final static int color_BILLING_FOEquityRow = R.color.color_BILLING_FOEquityRow;
    public final static int color_BILLING_FOEquityRow_bg = R.color.color_BILLING_FOEquityRow_bg;
    public final static int color_BILLING_FOOnlineCreditRow_IntradayDACBG = R.color.color_BILLING_FOOnlineCreditRow_IntradayDACBG;
    public final static int color_BILLING_FOOnlineCreditRow_IntradayDACBG_bg = R.color.color_BILLING_FOOnlineCreditRow_IntradayDACBG_bg;
    public final static int color_BILLING_FOOnlineCreditRow_IntradayDACSep = R.color.color_BILLING_FOOnlineCreditRow_IntradayDACSep;
    public final static int color_BILLING_FOOnlineCreditRow_IntradayDACSep_bg = R.color.color_BILLING_FOOnlineCreditRow_IntradayDACSep_bg;
    public final static int color_BILLING_FOOnlineCreditRow_MarginWithdrawingBG = R.color.color_BILLING_FOOnlineCreditRow_MarginWithdrawingBG;
    public final static int color_BILLING_FOOnlineCreditRow_MarginWithdrawingBG_bg = R.color.color_BILLING_FOOnlineCreditRow_MarginWithdrawingBG_bg;
    public final static int color_BILLING_FOOnlineCreditRow_MarginWithdrawingSep = R.color.color_BILLING_FOOnlineCreditRow_MarginWithdrawingSep;
    public final static int color_BILLING_FOOnlineCreditRow_MarginWithdrawingSep_bg = R.color.color_BILLING_FOOnlineCreditRow_MarginWithdrawingSep_bg;
    public final static int color_BILLING_Mail_Report_Email = R.color.color_BILLING_Mail_Report_Email;
    public final static int color_BILLING_Mail_Report_Email_bg = R.color.color_BILLING_Mail_Report_Email_bg;
    public final static int color_BILLING_SUBSCRIPTION_FIELDTEXT_CANDELETE = R.color.color_BILLING_SUBSCRIPTION_FIELDTEXT_CANDELETE;
    public final static int color_BILLING_SUBSCRIPTION_FIELDTEXT_CANORDER = R.color.color_BILLING_SUBSCRIPTION_FIELDTEXT_CANORDER;
    public final static int color_BILLING_SUBSCRIPTION_FIELDTEXT_WIN_THE_LOT = R.color.color_BILLING_SUBSCRIPTION_FIELDTEXT_WIN_THE_LOT;
    public final static int color_BILLING_SUBSCRIPTION_ROW_BACKGROUND = R.color.color_BILLING_SUBSCRIPTION_ROW_BACKGROUND;
    public final static int color_BILLING_SubOnlineCreditRow_IntradayDACBG = R.color.color_BILLING_SubOnlineCreditRow_IntradayDACBG;
    public final static int color_BILLING_SubOnlineCreditRow_IntradayDACBG_bg = R.color.color_BILLING_SubOnlineCreditRow_IntradayDACBG_bg;
    public final static int color_BILLING_SubOnlineCreditRow_IntradayDACSep = R.color.color_BILLING_SubOnlineCreditRow_IntradayDACSep;
    public final static int color_BILLING_SubOnlineCreditRow_IntradayDACSep_bg = R.color.color_BILLING_SubOnlineCreditRow_IntradayDACSep_bg;
    public final static int color_BILLING_SubOnlineCreditRow_MarginWithdrawingBG = R.color.color_BILLING_SubOnlineCreditRow_MarginWithdrawingBG;
    public final static int color_BILLING_SubOnlineCreditRow_MarginWithdrawingBG_bg = R.color.color_BILLING_SubOnlineCreditRow_MarginWithdrawingBG_bg;
    public final static int color_BILLING_SubOnlineCreditRow_MarginWithdrawingSep = R.color.color_BILLING_SubOnlineCreditRow_MarginWithdrawingSep;
    public final static int color_BILLING_SubOnlineCreditRow_MarginWithdrawingSep_bg = R.color.color_BILLING_SubOnlineCreditRow_MarginWithdrawingSep_bg;
    /**
     * Blue, Green, Purple, Red and Tan each have a _bg and a _bolder id, spread through this class
     * in name order. bolder is spelled that way in every one and matches the resources.
     */
    public final static int color_Blue_bg = R.color.color_Blue_bg;
    public final static int color_Blue_bolder = R.color.color_Blue_bolder;
    /**
     * Chart colors. Most names have a _bg partner, but Chart_DateTime, the Chart_ state colors and
     * LookupWindowBolder do not.
     */
    public final static int color_CHA_BG = R.color.color_CHA_BG;
    public final static int color_CHA_BG_bg = R.color.color_CHA_BG_bg;
    public final static int color_CHA_ChartColor = R.color.color_CHA_ChartColor;
    public final static int color_CHA_ChartColor_bg = R.color.color_CHA_ChartColor_bg;
    public final static int color_CHA_Chart_DateTime = R.color.color_CHA_Chart_DateTime;
    public final static int color_CHA_Chart_DynamicState = R.color.color_CHA_Chart_DynamicState;
    public final static int color_CHA_Chart_StaticState = R.color.color_CHA_Chart_StaticState;
    public final static int color_CHA_CoordinatePriceText = R.color.color_CHA_CoordinatePriceText;
    public final static int color_CHA_CoordinatePriceText_bg = R.color.color_CHA_CoordinatePriceText_bg;
    public final static int color_CHA_CoordinateTimeText = R.color.color_CHA_CoordinateTimeText;
    public final static int color_CHA_CoordinateTimeText_bg = R.color.color_CHA_CoordinateTimeText_bg;
    public final static int color_CHA_FrameBG = R.color.color_CHA_FrameBG;
    public final static int color_CHA_FrameBG_bg = R.color.color_CHA_FrameBG_bg;
    public final static int color_CHA_GridLineFG = R.color.color_CHA_GridLineFG;
    public final static int color_CHA_GridLineFG_bg = R.color.color_CHA_GridLineFG_bg;
    public final static int color_CHA_HighFrameFG = R.color.color_CHA_HighFrameFG;
    public final static int color_CHA_HighFrameFG_bg = R.color.color_CHA_HighFrameFG_bg;
    public final static int color_CHA_HighLimitPriceText = R.color.color_CHA_HighLimitPriceText;
    public final static int color_CHA_HighLimitPriceText_bg = R.color.color_CHA_HighLimitPriceText_bg;
    public final static int color_CHA_HighText = R.color.color_CHA_HighText;
    public final static int color_CHA_HighText_bg = R.color.color_CHA_HighText_bg;
    public final static int color_CHA_IndicatorBg = R.color.color_CHA_IndicatorBg;
    public final static int color_CHA_IndicatorBg_bg = R.color.color_CHA_IndicatorBg_bg;
    public final static int color_CHA_IndicatorNoDataText = R.color.color_CHA_IndicatorNoDataText;
    public final static int color_CHA_IndicatorNoDataText_bg = R.color.color_CHA_IndicatorNoDataText_bg;
    public final static int color_CHA_IndicatorSeperatorColor = R.color.color_CHA_IndicatorSeperatorColor;
    public final static int color_CHA_IndicatorSeperatorColor_bg = R.color.color_CHA_IndicatorSeperatorColor_bg;
    public final static int color_CHA_IndicatorTextBg = R.color.color_CHA_IndicatorTextBg;
    public final static int color_CHA_IndicatorTextBg_bg = R.color.color_CHA_IndicatorTextBg_bg;
    public final static int color_CHA_IndicatorTitleBtn = R.color.color_CHA_IndicatorTitleBtn;
    public final static int color_CHA_IndicatorTitleBtn_bg = R.color.color_CHA_IndicatorTitleBtn_bg;
    public final static int color_CHA_IndicatorTitleText = R.color.color_CHA_IndicatorTitleText;
    public final static int color_CHA_IndicatorTitleText_bg = R.color.color_CHA_IndicatorTitleText_bg;
    public final static int color_CHA_LookupCroodinateText = R.color.color_CHA_LookupCroodinateText;
    public final static int color_CHA_LookupCroodinateText_bg = R.color.color_CHA_LookupCroodinateText_bg;
    public final static int color_CHA_LookupCrossLineFG = R.color.color_CHA_LookupCrossLineFG;
    public final static int color_CHA_LookupCrossLineFG_bg = R.color.color_CHA_LookupCrossLineFG_bg;
    public final static int color_CHA_LookupLabelText = R.color.color_CHA_LookupLabelText;
    public final static int color_CHA_LookupLabelText_bg = R.color.color_CHA_LookupLabelText_bg;
    public final static int color_CHA_LookupPointFG = R.color.color_CHA_LookupPointFG;
    public final static int color_CHA_LookupPointFG_bg = R.color.color_CHA_LookupPointFG_bg;
    public final static int color_CHA_LookupWindowBackground = R.color.color_CHA_LookupWindowBackground;
    public final static int color_CHA_LookupWindowBackground_bg = R.color.color_CHA_LookupWindowBackground_bg;
    public final static int color_CHA_LookupWindowBolder = R.color.color_CHA_LookupWindowBolder;
    /**
     * Key, Key2, Key2_bg, Key_bg appear in sorted name order, so the _bg partner of Key comes
     * after Key2's pair, not right after Key.
     */
    public final static int color_CHA_LookupWindow_Key = R.color.color_CHA_LookupWindow_Key;
    public final static int color_CHA_LookupWindow_Key2 = R.color.color_CHA_LookupWindow_Key2;
    public final static int color_CHA_LookupWindow_Key2_bg = R.color.color_CHA_LookupWindow_Key2_bg;
    public final static int color_CHA_LookupWindow_Key_bg = R.color.color_CHA_LookupWindow_Key_bg;
    public final static int color_CHA_LookupWindow_PriceDown = R.color.color_CHA_LookupWindow_PriceDown;
    public final static int color_CHA_LookupWindow_PriceDown_bg = R.color.color_CHA_LookupWindow_PriceDown_bg;
    public final static int color_CHA_LookupWindow_PriceUp = R.color.color_CHA_LookupWindow_PriceUp;
    public final static int color_CHA_LookupWindow_PriceUp_bg = R.color.color_CHA_LookupWindow_PriceUp_bg;
    public final static int color_CHA_LookupWindow_Value = R.color.color_CHA_LookupWindow_Value;
    public final static int color_CHA_LookupWindow_Value_bg = R.color.color_CHA_LookupWindow_Value_bg;
    public final static int color_CHA_LowFrameFG = R.color.color_CHA_LowFrameFG;
    public final static int color_CHA_LowFrameFG_bg = R.color.color_CHA_LowFrameFG_bg;
    public final static int color_CHA_LowLimitPriceText = R.color.color_CHA_LowLimitPriceText;
    public final static int color_CHA_LowLimitPriceText_bg = R.color.color_CHA_LowLimitPriceText_bg;
    public final static int color_CHA_LowText = R.color.color_CHA_LowText;
    public final static int color_CHA_LowText_bg = R.color.color_CHA_LowText_bg;
    public final static int color_CHA_PreCloseLineFG = R.color.color_CHA_PreCloseLineFG;
    public final static int color_CHA_PreCloseLineFG_bg = R.color.color_CHA_PreCloseLineFG_bg;
    public final static int color_CHA_PreCloseText = R.color.color_CHA_PreCloseText;
    public final static int color_CHA_PreCloseText_bg = R.color.color_CHA_PreCloseText_bg;
    public final static int color_CHA_TickDataFillColor = R.color.color_CHA_TickDataFillColor;
    public final static int color_CHA_TickDataFillColor_bg = R.color.color_CHA_TickDataFillColor_bg;
    public final static int color_CHA_overlapVolumeColor = R.color.color_CHA_overlapVolumeColor;
    public final static int color_CHA_overlapVolumeColor_bg = R.color.color_CHA_overlapVolumeColor_bg;
    /**
     * General colors. Not every name here has a _bg partner.
     */
    public final static int color_GEN_AboutVersion = R.color.color_GEN_AboutVersion;
    public final static int color_GEN_AboutVersion_bg = R.color.color_GEN_AboutVersion_bg;
    public final static int color_GEN_AddPortfolioRowBottomDividerBG = R.color.color_GEN_AddPortfolioRowBottomDividerBG;
    public final static int color_GEN_AddPortfolioRowBottomDividerBG_bg = R.color.color_GEN_AddPortfolioRowBottomDividerBG_bg;
    public final static int color_GEN_AddPortfolioSeperatorBG = R.color.color_GEN_AddPortfolioSeperatorBG;
    public final static int color_GEN_AddPortfolioSeperatorBG_bg = R.color.color_GEN_AddPortfolioSeperatorBG_bg;
    public final static int color_GEN_App = R.color.color_GEN_App;
    public final static int color_GEN_App_bg = R.color.color_GEN_App_bg;
    public final static int color_GEN_AskTextFG = R.color.color_GEN_AskTextFG;
    public final static int color_GEN_AskTextFG_bg = R.color.color_GEN_AskTextFG_bg;
    public final static int color_GEN_BAQueueAskBarBG = R.color.color_GEN_BAQueueAskBarBG;
    public final static int color_GEN_BAQueueAskBarBG_bg = R.color.color_GEN_BAQueueAskBarBG_bg;
    public final static int color_GEN_BAQueueBidBarBG = R.color.color_GEN_BAQueueBidBarBG;
    public final static int color_GEN_BAQueueBidBarBG_bg = R.color.color_GEN_BAQueueBidBarBG_bg;
    public final static int color_GEN_BAQueueColor = R.color.color_GEN_BAQueueColor;
    public final static int color_GEN_BAQueueColor_bg = R.color.color_GEN_BAQueueColor_bg;
    public final static int color_GEN_BAQueueDividerFG = R.color.color_GEN_BAQueueDividerFG;
    public final static int color_GEN_BAQueueDividerFG_bg = R.color.color_GEN_BAQueueDividerFG_bg;
    public final static int color_GEN_BAQueueTextFG = R.color.color_GEN_BAQueueTextFG;
    public final static int color_GEN_BAQueueTextFG_bg = R.color.color_GEN_BAQueueTextFG_bg;
    /**
     * color_GEN_BAQueueTextValueFG has no _bg id, unlike the BAQueue colors before it.
     */
    public final static int color_GEN_BAQueueTextValueFG = R.color.color_GEN_BAQueueTextValueFG;
    public final static int color_GEN_BackgroundLogoutTimeRow = R.color.color_GEN_BackgroundLogoutTimeRow;
    public final static int color_GEN_BackgroundLogoutTimeRow_bg = R.color.color_GEN_BackgroundLogoutTimeRow_bg;
    public final static int color_GEN_BidTextFG = R.color.color_GEN_BidTextFG;
    public final static int color_GEN_BidTextFG_bg = R.color.color_GEN_BidTextFG_bg;
    public final static int color_GEN_ClearableEditTextBG = R.color.color_GEN_ClearableEditTextBG;
    public final static int color_GEN_ClearableEditTextBG_bg = R.color.color_GEN_ClearableEditTextBG_bg;
    public final static int color_GEN_CloseQuoteFG = R.color.color_GEN_CloseQuoteFG;
    public final static int color_GEN_CloseQuoteFG_bg = R.color.color_GEN_CloseQuoteFG_bg;
    /**
     * color_GEN_Default's _bg partner is further down at color_GEN_Default_bg, after the
     * DefaultText ids, because the list is sorted by full name.
     */
    public final static int color_GEN_Default = R.color.color_GEN_Default;
    public final static int color_GEN_DefaultDialogTitleFG = R.color.color_GEN_DefaultDialogTitleFG;
    public final static int color_GEN_DefaultDialogTitleFG_bg = R.color.color_GEN_DefaultDialogTitleFG_bg;
    public final static int color_GEN_DefaultDividerFG = R.color.color_GEN_DefaultDividerFG;
    public final static int color_GEN_DefaultDividerFG_bg = R.color.color_GEN_DefaultDividerFG_bg;
    public final static int color_GEN_DefaultNoDataHintTextFG = R.color.color_GEN_DefaultNoDataHintTextFG;
    public final static int color_GEN_DefaultNoDataHintTextFG_bg = R.color.color_GEN_DefaultNoDataHintTextFG_bg;
    public final static int color_GEN_DefaultNoDataViewBG = R.color.color_GEN_DefaultNoDataViewBG;
    public final static int color_GEN_DefaultNoDataViewBG_bg = R.color.color_GEN_DefaultNoDataViewBG_bg;
    /**
     * color_GEN_DefaultPercentageBar_bg comes after DefaultPercentageBarTextFG_bg for the same
     * reason, so the pairs cross over in this run.
     */
    public final static int color_GEN_DefaultPercentageBar = R.color.color_GEN_DefaultPercentageBar;
    public final static int color_GEN_DefaultPercentageBarTextFG = R.color.color_GEN_DefaultPercentageBarTextFG;
    public final static int color_GEN_DefaultPercentageBarTextFG_bg = R.color.color_GEN_DefaultPercentageBarTextFG_bg;
    public final static int color_GEN_DefaultPercentageBar_bg = R.color.color_GEN_DefaultPercentageBar_bg;
    public final static int color_GEN_DefaultPercentageLeftBarBG = R.color.color_GEN_DefaultPercentageLeftBarBG;
    public final static int color_GEN_DefaultPercentageLeftBarBG_bg = R.color.color_GEN_DefaultPercentageLeftBarBG_bg;
    public final static int color_GEN_DefaultPercentageMiddleBarBG = R.color.color_GEN_DefaultPercentageMiddleBarBG;
    public final static int color_GEN_DefaultPercentageMiddleBarBG_bg = R.color.color_GEN_DefaultPercentageMiddleBarBG_bg;
    public final static int color_GEN_DefaultPercentageRightBarBG = R.color.color_GEN_DefaultPercentageRightBarBG;
    public final static int color_GEN_DefaultPercentageRightBarBG_bg = R.color.color_GEN_DefaultPercentageRightBarBG_bg;
    public final static int color_GEN_DefaultTextEdit = R.color.color_GEN_DefaultTextEdit;
    public final static int color_GEN_DefaultTextEdit_bg = R.color.color_GEN_DefaultTextEdit_bg;
    public final static int color_GEN_DefaultTextHightLightFG = R.color.color_GEN_DefaultTextHightLightFG;
    public final static int color_GEN_DefaultTextHightLightFG_bg = R.color.color_GEN_DefaultTextHightLightFG_bg;
    public final static int color_GEN_Default_bg = R.color.color_GEN_Default_bg;
    public final static int color_GEN_DelayQuoteFG = R.color.color_GEN_DelayQuoteFG;
    public final static int color_GEN_DelayQuoteFG_bg = R.color.color_GEN_DelayQuoteFG_bg;
    public final static int color_GEN_Dialog = R.color.color_GEN_Dialog;
    public final static int color_GEN_DialogColor = R.color.color_GEN_DialogColor;
    public final static int color_GEN_DialogColor_bg = R.color.color_GEN_DialogColor_bg;
    public final static int color_GEN_DialogFrameFG = R.color.color_GEN_DialogFrameFG;
    public final static int color_GEN_DialogFrameFG_bg = R.color.color_GEN_DialogFrameFG_bg;
    public final static int color_GEN_DialogItemFG = R.color.color_GEN_DialogItemFG;
    public final static int color_GEN_DialogItemFG_bg = R.color.color_GEN_DialogItemFG_bg;
    public final static int color_GEN_DialogItemSelected = R.color.color_GEN_DialogItemSelected;
    public final static int color_GEN_DialogItemSelected_bg = R.color.color_GEN_DialogItemSelected_bg;
    public final static int color_GEN_DialogListViewDividerFG = R.color.color_GEN_DialogListViewDividerFG;
    public final static int color_GEN_DialogListViewDividerFG_bg = R.color.color_GEN_DialogListViewDividerFG_bg;
    public final static int color_GEN_DialogListViewTitle = R.color.color_GEN_DialogListViewTitle;
    public final static int color_GEN_DialogListViewTitle_bg = R.color.color_GEN_DialogListViewTitle_bg;
    public final static int color_GEN_DialogTabBG = R.color.color_GEN_DialogTabBG;
    public final static int color_GEN_DialogTabBG_bg = R.color.color_GEN_DialogTabBG_bg;
    public final static int color_GEN_DialogTabTitleFG = R.color.color_GEN_DialogTabTitleFG;
    public final static int color_GEN_DialogTabTitleFG_bg = R.color.color_GEN_DialogTabTitleFG_bg;
    public final static int color_GEN_DialogTabTitleSelected = R.color.color_GEN_DialogTabTitleSelected;
    public final static int color_GEN_DialogTabTitleSelected_bg = R.color.color_GEN_DialogTabTitleSelected_bg;
    public final static int color_GEN_DialogTitleFG = R.color.color_GEN_DialogTitleFG;
    public final static int color_GEN_DialogTitleFG_bg = R.color.color_GEN_DialogTitleFG_bg;
    public final static int color_GEN_Dialog_bg = R.color.color_GEN_Dialog_bg;
    public final static int color_GEN_EODQuoteFG = R.color.color_GEN_EODQuoteFG;
    public final static int color_GEN_EODQuoteFG_bg = R.color.color_GEN_EODQuoteFG_bg;
    public final static int color_GEN_GeneralColor = R.color.color_GEN_GeneralColor;
    public final static int color_GEN_GeneralColor_bg = R.color.color_GEN_GeneralColor_bg;
    public final static int color_GEN_HLStateCurrentTextFG = R.color.color_GEN_HLStateCurrentTextFG;
    public final static int color_GEN_HLStateCurrentTextFG_bg = R.color.color_GEN_HLStateCurrentTextFG_bg;
    public final static int color_GEN_HLStateLineFG = R.color.color_GEN_HLStateLineFG;
    public final static int color_GEN_HLStateLineFG_bg = R.color.color_GEN_HLStateLineFG_bg;
    public final static int color_GEN_ListDefaultHeader = R.color.color_GEN_ListDefaultHeader;
    public final static int color_GEN_ListDefaultHeader_bg = R.color.color_GEN_ListDefaultHeader_bg;
    public final static int color_GEN_LogoutTimeSelected = R.color.color_GEN_LogoutTimeSelected;
    public final static int color_GEN_LogoutTimeSelected_bg = R.color.color_GEN_LogoutTimeSelected_bg;
    public final static int color_GEN_NoDataViewColor = R.color.color_GEN_NoDataViewColor;
    public final static int color_GEN_NoDataViewColor_bg = R.color.color_GEN_NoDataViewColor_bg;
    public final static int color_GEN_PercentageBarColor = R.color.color_GEN_PercentageBarColor;
    public final static int color_GEN_PercentageBarColor_bg = R.color.color_GEN_PercentageBarColor_bg;
    public final static int color_GEN_PopupText = R.color.color_GEN_PopupText;
    public final static int color_GEN_PopupText_bg = R.color.color_GEN_PopupText_bg;
    public final static int color_GEN_Portfolio = R.color.color_GEN_Portfolio;
    public final static int color_GEN_PortfolioClearableEditTextBG = R.color.color_GEN_PortfolioClearableEditTextBG;
    public final static int color_GEN_PortfolioClearableEditTextBG_bg = R.color.color_GEN_PortfolioClearableEditTextBG_bg;
    public final static int color_GEN_PortfolioColor = R.color.color_GEN_PortfolioColor;
    public final static int color_GEN_PortfolioColor_bg = R.color.color_GEN_PortfolioColor_bg;
    public final static int color_GEN_PortfolioProcessingViewBG = R.color.color_GEN_PortfolioProcessingViewBG;
    public final static int color_GEN_PortfolioProcessingViewBG_bg = R.color.color_GEN_PortfolioProcessingViewBG_bg;
    public final static int color_GEN_PortfolioSection = R.color.color_GEN_PortfolioSection;
    public final static int color_GEN_PortfolioSection_bg = R.color.color_GEN_PortfolioSection_bg;
    public final static int color_GEN_Portfolio_bg = R.color.color_GEN_Portfolio_bg;
    public final static int color_GEN_RationBarBorderBG = R.color.color_GEN_RationBarBorderBG;
    public final static int color_GEN_RationBarBorderBG_bg = R.color.color_GEN_RationBarBorderBG_bg;
    public final static int color_GEN_SettingTitle = R.color.color_GEN_SettingTitle;
    public final static int color_GEN_SettingTitle_bg = R.color.color_GEN_SettingTitle_bg;
    public final static int color_GEN_SettleStatFG = R.color.color_GEN_SettleStatFG;
    public final static int color_GEN_SettleStatFG_bg = R.color.color_GEN_SettleStatFG_bg;
    public final static int color_GEN_SettleStatSimulateTradingFG = R.color.color_GEN_SettleStatSimulateTradingFG;
    public final static int color_GEN_SettleStatSimulateTradingFG_bg = R.color.color_GEN_SettleStatSimulateTradingFG_bg;
    public final static int color_GEN_SubModeBG = R.color.color_GEN_SubModeBG;
    public final static int color_GEN_SubModeBG_bg = R.color.color_GEN_SubModeBG_bg;
    public final static int color_GEN_SubModeColor = R.color.color_GEN_SubModeColor;
    public final static int color_GEN_SubModeColor_bg = R.color.color_GEN_SubModeColor_bg;
    public final static int color_GEN_SystemGuideBG = R.color.color_GEN_SystemGuideBG;
    public final static int color_GEN_SystemGuideBG_bg = R.color.color_GEN_SystemGuideBG_bg;
    public final static int color_GEN_SystemSettingColor = R.color.color_GEN_SystemSettingColor;
    public final static int color_GEN_SystemSettingColor_bg = R.color.color_GEN_SystemSettingColor_bg;
    public final static int color_GEN_SystemSettingListBG = R.color.color_GEN_SystemSettingListBG;
    public final static int color_GEN_SystemSettingListBG_bg = R.color.color_GEN_SystemSettingListBG_bg;
    public final static int color_GEN_TradeStateFG = R.color.color_GEN_TradeStateFG;
    public final static int color_GEN_TradeStateFG_bg = R.color.color_GEN_TradeStateFG_bg;
    public final static int color_GEN_UpdownStateFG = R.color.color_GEN_UpdownStateFG;
    public final static int color_GEN_UpdownStateFG_bg = R.color.color_GEN_UpdownStateFG_bg;
    public final static int color_GEN_XButton = R.color.color_GEN_XButton;
    public final static int color_GEN_XButton_bg = R.color.color_GEN_XButton_bg;
    public final static int color_GEN_XToolbarColor = R.color.color_GEN_XToolbarColor;
    public final static int color_GEN_XToolbarColor_bg = R.color.color_GEN_XToolbarColor_bg;
    public final static int color_GEN_XToolbarLine = R.color.color_GEN_XToolbarLine;
    public final static int color_GEN_XToolbarLine_bg = R.color.color_GEN_XToolbarLine_bg;
    /**
     * The prefix color_GEN_ appears twice in this field and also in its resource. Both sides
     * match, so a search must use the doubled form.
     */
    public final static int color_GEN_color_GEN_WarrantFilterClearableEditTextBG = R.color.color_GEN_color_GEN_WarrantFilterClearableEditTextBG;
    public final static int color_GEN_color_GEN_WarrantFilterClearableEditTextBG_bg = R.color.color_GEN_color_GEN_WarrantFilterClearableEditTextBG_bg;
    /**
     * The nDialog spelling is part of both field and resource name.
     */
    public final static int color_GEN_nDialogListViewRow = R.color.color_GEN_nDialogListViewRow;
    public final static int color_GEN_nDialogListViewRow_bg = R.color.color_GEN_nDialogListViewRow_bg;
    public final static int color_Green_bg = R.color.color_Green_bg;
    public final static int color_Green_bolder = R.color.color_Green_bolder;
    /**
     * News colors. NewsContent, NewsContentBG and the other content ids each have their own _bg
     * partner, and these are listed out of pair order because of sorting.
     */
    public final static int color_NEW_News = R.color.color_NEW_News;
    public final static int color_NEW_NewsBackground = R.color.color_NEW_NewsBackground;
    public final static int color_NEW_NewsBackground_bg = R.color.color_NEW_NewsBackground_bg;
    public final static int color_NEW_NewsContent = R.color.color_NEW_NewsContent;
    public final static int color_NEW_NewsContentBG = R.color.color_NEW_NewsContentBG;
    public final static int color_NEW_NewsContentBG_bg = R.color.color_NEW_NewsContentBG_bg;
    public final static int color_NEW_NewsContentDialogFG = R.color.color_NEW_NewsContentDialogFG;
    public final static int color_NEW_NewsContentDialogFG_bg = R.color.color_NEW_NewsContentDialogFG_bg;
    public final static int color_NEW_NewsContentSepBG = R.color.color_NEW_NewsContentSepBG;
    public final static int color_NEW_NewsContentSepBG_bg = R.color.color_NEW_NewsContentSepBG_bg;
    public final static int color_NEW_NewsContentWatermarkFG = R.color.color_NEW_NewsContentWatermarkFG;
    public final static int color_NEW_NewsContentWatermarkFG_bg = R.color.color_NEW_NewsContentWatermarkFG_bg;
    public final static int color_NEW_NewsContent_bg = R.color.color_NEW_NewsContent_bg;
    public final static int color_NEW_NewsDate = R.color.color_NEW_NewsDate;
    public final static int color_NEW_NewsDate_bg = R.color.color_NEW_NewsDate_bg;
    public final static int color_NEW_NewsFont = R.color.color_NEW_NewsFont;
    public final static int color_NEW_NewsFont_bg = R.color.color_NEW_NewsFont_bg;
    public final static int color_NEW_NewsListDivider = R.color.color_NEW_NewsListDivider;
    public final static int color_NEW_NewsListDivider_bg = R.color.color_NEW_NewsListDivider_bg;
    public final static int color_NEW_NewsListModeTitleFG = R.color.color_NEW_NewsListModeTitleFG;
    public final static int color_NEW_NewsListModeTitleFG_bg = R.color.color_NEW_NewsListModeTitleFG_bg;
    public final static int color_NEW_NewsProviderSelectedFG = R.color.color_NEW_NewsProviderSelectedFG;
    public final static int color_NEW_NewsProviderSelectedFG_bg = R.color.color_NEW_NewsProviderSelectedFG_bg;
    public final static int color_NEW_NewsProviderTitle = R.color.color_NEW_NewsProviderTitle;
    public final static int color_NEW_NewsProviderTitle_bg = R.color.color_NEW_NewsProviderTitle_bg;
    public final static int color_NEW_NewsProviderUnSelectedFG = R.color.color_NEW_NewsProviderUnSelectedFG;
    public final static int color_NEW_NewsProviderUnSelectedFG_bg = R.color.color_NEW_NewsProviderUnSelectedFG_bg;
    public final static int color_NEW_NewsRow = R.color.color_NEW_NewsRow;
    public final static int color_NEW_NewsRow_bg = R.color.color_NEW_NewsRow_bg;
    public final static int color_NEW_NewsTitle = R.color.color_NEW_NewsTitle;
    public final static int color_NEW_NewsTitle_bg = R.color.color_NEW_NewsTitle_bg;
    public final static int color_NEW_NewsToolbarTitleFG = R.color.color_NEW_NewsToolbarTitleFG;
    public final static int color_NEW_NewsToolbarTitleFG_bg = R.color.color_NEW_NewsToolbarTitleFG_bg;
    public final static int color_NEW_News_bg = R.color.color_NEW_News_bg;
    public final static int color_Purple_bg = R.color.color_Purple_bg;
    public final static int color_Purple_bolder = R.color.color_Purple_bolder;
    /**
     * Quote list colors. EvenRow and OddRow are separate resources, each with a _bg id.
     */
    public final static int color_QUO_Base = R.color.color_QUO_Base;
    public final static int color_QUO_Base_bg = R.color.color_QUO_Base_bg;
    public final static int color_QUO_EvenRow = R.color.color_QUO_EvenRow;
    public final static int color_QUO_EvenRow_bg = R.color.color_QUO_EvenRow_bg;
    public final static int color_QUO_FieldSelectedFG = R.color.color_QUO_FieldSelectedFG;
    public final static int color_QUO_FieldSelectedFG_bg = R.color.color_QUO_FieldSelectedFG_bg;
    public final static int color_QUO_FieldUnSelectedFG = R.color.color_QUO_FieldUnSelectedFG;
    public final static int color_QUO_FieldUnSelectedFG_bg = R.color.color_QUO_FieldUnSelectedFG_bg;
    public final static int color_QUO_GroupBase = R.color.color_QUO_GroupBase;
    public final static int color_QUO_GroupBase_bg = R.color.color_QUO_GroupBase_bg;
    public final static int color_QUO_GroupDividerFG = R.color.color_QUO_GroupDividerFG;
    public final static int color_QUO_GroupDividerFG_bg = R.color.color_QUO_GroupDividerFG_bg;
    public final static int color_QUO_GroupHitBG = R.color.color_QUO_GroupHitBG;
    public final static int color_QUO_GroupHitBG_bg = R.color.color_QUO_GroupHitBG_bg;
    public final static int color_QUO_GroupNameText = R.color.color_QUO_GroupNameText;
    public final static int color_QUO_GroupNameText_bg = R.color.color_QUO_GroupNameText_bg;
    public final static int color_QUO_GroupTitleFG = R.color.color_QUO_GroupTitleFG;
    public final static int color_QUO_GroupTitleFG_bg = R.color.color_QUO_GroupTitleFG_bg;
    public final static int color_QUO_OddRow = R.color.color_QUO_OddRow;
    public final static int color_QUO_OddRow_bg = R.color.color_QUO_OddRow_bg;
    public final static int color_QUO_Quote = R.color.color_QUO_Quote;
    public final static int color_QUO_QuoteItem = R.color.color_QUO_QuoteItem;
    public final static int color_QUO_QuoteItem_bg = R.color.color_QUO_QuoteItem_bg;
    public final static int color_QUO_Quote_bg = R.color.color_QUO_Quote_bg;
    public final static int color_QUO_Row = R.color.color_QUO_Row;
    public final static int color_QUO_RowHitFG = R.color.color_QUO_RowHitFG;
    public final static int color_QUO_RowHitFG_bg = R.color.color_QUO_RowHitFG_bg;
    public final static int color_QUO_Row_bg = R.color.color_QUO_Row_bg;
    public final static int color_QUO_SubTitle = R.color.color_QUO_SubTitle;
    public final static int color_QUO_SubTitle_bg = R.color.color_QUO_SubTitle_bg;
    public final static int color_QUO_SymbolNameFG = R.color.color_QUO_SymbolNameFG;
    public final static int color_QUO_SymbolNameFG_bg = R.color.color_QUO_SymbolNameFG_bg;
    public final static int color_QUO_Title = R.color.color_QUO_Title;
    public final static int color_QUO_TitleGradient = R.color.color_QUO_TitleGradient;
    public final static int color_QUO_TitleGradient_bg = R.color.color_QUO_TitleGradient_bg;
    public final static int color_QUO_Title_bg = R.color.color_QUO_Title_bg;
    public final static int color_Red_bg = R.color.color_Red_bg;
    public final static int color_Red_bolder = R.color.color_Red_bolder;
    /**
     * The two Mask ids have no _bg partner. PreCloseLine and TriggerPoint do.
     */
    public final static int color_SIMPLE_CHA_Mask_1 = R.color.color_SIMPLE_CHA_Mask_1;
    public final static int color_SIMPLE_CHA_Mask_2 = R.color.color_SIMPLE_CHA_Mask_2;
    public final static int color_SIMPLE_CHA_PreCloseLine = R.color.color_SIMPLE_CHA_PreCloseLine;
    public final static int color_SIMPLE_CHA_PreCloseLine_bg = R.color.color_SIMPLE_CHA_PreCloseLine_bg;
    public final static int color_SIMPLE_CHA_TriggerPoint = R.color.color_SIMPLE_CHA_TriggerPoint;
    public final static int color_SIMPLE_CHA_TriggerPoint_bg = R.color.color_SIMPLE_CHA_TriggerPoint_bg;
    /**
     * Symbol screen colors. SymbolSearchDefaultTitleFG has no _bg partner.
     */
    public final static int color_SYM_DefaultRationBarBG = R.color.color_SYM_DefaultRationBarBG;
    public final static int color_SYM_DefaultRationBarBG_bg = R.color.color_SYM_DefaultRationBarBG_bg;
    public final static int color_SYM_EventRow = R.color.color_SYM_EventRow;
    public final static int color_SYM_EventRow_bg = R.color.color_SYM_EventRow_bg;
    public final static int color_SYM_EventSeparatorBG = R.color.color_SYM_EventSeparatorBG;
    public final static int color_SYM_EventSeparatorBG_bg = R.color.color_SYM_EventSeparatorBG_bg;
    /**
     * The up-limit and down-limit gradient end colors here are separate from the
     * gradient_color_array_ ids near the end of this class.
     */
    public final static int color_SYM_PriceTextGradientEndColorDownLimit = R.color.color_SYM_PriceTextGradientEndColorDownLimit;
    public final static int color_SYM_PriceTextGradientEndColorDownLimit_bg = R.color.color_SYM_PriceTextGradientEndColorDownLimit_bg;
    public final static int color_SYM_PriceTextGradientEndColorUpLimit = R.color.color_SYM_PriceTextGradientEndColorUpLimit;
    public final static int color_SYM_PriceTextGradientEndColorUpLimit_bg = R.color.color_SYM_PriceTextGradientEndColorUpLimit_bg;
    public final static int color_SYM_SALoadingViewBG = R.color.color_SYM_SALoadingViewBG;
    public final static int color_SYM_SALoadingViewBG_bg = R.color.color_SYM_SALoadingViewBG_bg;
    public final static int color_SYM_SANoModeViewFG = R.color.color_SYM_SANoModeViewFG;
    public final static int color_SYM_SANoModeViewFG_bg = R.color.color_SYM_SANoModeViewFG_bg;
    public final static int color_SYM_SAPopupMenuTitle = R.color.color_SYM_SAPopupMenuTitle;
    public final static int color_SYM_SAPopupMenuTitleHighlight = R.color.color_SYM_SAPopupMenuTitleHighlight;
    public final static int color_SYM_SAPopupMenuTitleHighlight_bg = R.color.color_SYM_SAPopupMenuTitleHighlight_bg;
    public final static int color_SYM_SAPopupMenuTitle_bg = R.color.color_SYM_SAPopupMenuTitle_bg;
    public final static int color_SYM_SAWebViewBG = R.color.color_SYM_SAWebViewBG;
    public final static int color_SYM_SAWebViewBG_bg = R.color.color_SYM_SAWebViewBG_bg;
    public final static int color_SYM_SettingTextFG = R.color.color_SYM_SettingTextFG;
    public final static int color_SYM_SettingTextFG_bg = R.color.color_SYM_SettingTextFG_bg;
    public final static int color_SYM_Symbol = R.color.color_SYM_Symbol;
    public final static int color_SYM_SymbolEventDate = R.color.color_SYM_SymbolEventDate;
    public final static int color_SYM_SymbolEventDate_bg = R.color.color_SYM_SymbolEventDate_bg;
    public final static int color_SYM_SymbolIndicatorBG = R.color.color_SYM_SymbolIndicatorBG;
    public final static int color_SYM_SymbolIndicatorBG_bg = R.color.color_SYM_SymbolIndicatorBG_bg;
    public final static int color_SYM_SymbolSearchBG = R.color.color_SYM_SymbolSearchBG;
    public final static int color_SYM_SymbolSearchBG_bg = R.color.color_SYM_SymbolSearchBG_bg;
    public final static int color_SYM_SymbolSearchDefaultTitleFG = R.color.color_SYM_SymbolSearchDefaultTitleFG;
    public final static int color_SYM_SymbolSearchPortfolioTitle = R.color.color_SYM_SymbolSearchPortfolioTitle;
    public final static int color_SYM_SymbolSearchPortfolioTitle_bg = R.color.color_SYM_SymbolSearchPortfolioTitle_bg;
    public final static int color_SYM_SymbolSearchSelectorBG = R.color.color_SYM_SymbolSearchSelectorBG;
    public final static int color_SYM_SymbolSearchSelectorBG_bg = R.color.color_SYM_SymbolSearchSelectorBG_bg;
    public final static int color_SYM_SymbolSearchTextFG = R.color.color_SYM_SymbolSearchTextFG;
    public final static int color_SYM_SymbolSearchTextFG_bg = R.color.color_SYM_SymbolSearchTextFG_bg;
    public final static int color_SYM_SymbolTextFG = R.color.color_SYM_SymbolTextFG;
    public final static int color_SYM_SymbolTextFG_bg = R.color.color_SYM_SymbolTextFG_bg;
    public final static int color_SYM_Symbol_bg = R.color.color_SYM_Symbol_bg;
    public final static int color_SYM_TickPreMarketTrading = R.color.color_SYM_TickPreMarketTrading;
    public final static int color_SYM_TickPreMarketTrading_bg = R.color.color_SYM_TickPreMarketTrading_bg;
    public final static int color_SYM_TickRow = R.color.color_SYM_TickRow;
    public final static int color_SYM_TickRow_bg = R.color.color_SYM_TickRow_bg;
    public final static int color_SYM_TitleTextFG = R.color.color_SYM_TitleTextFG;
    public final static int color_SYM_TitleTextFG_bg = R.color.color_SYM_TitleTextFG_bg;
    /**
     * Alligator here and Aligator in the string_TAT_ ids name the same three lines with different
     * spellings, and Teeth here pairs with Tooth there.
     */
    public final static int color_TAC_Alligator_Jaw = R.color.color_TAC_Alligator_Jaw;
    public final static int color_TAC_Alligator_Jaw_bg = R.color.color_TAC_Alligator_Jaw_bg;
    public final static int color_TAC_Alligator_Lip = R.color.color_TAC_Alligator_Lip;
    public final static int color_TAC_Alligator_Lip_bg = R.color.color_TAC_Alligator_Lip_bg;
    public final static int color_TAC_Alligator_Teeth = R.color.color_TAC_Alligator_Teeth;
    public final static int color_TAC_Alligator_Teeth_bg = R.color.color_TAC_Alligator_Teeth_bg;
    /**
     * BBand has three indicator colors, each with a _bg id, separate from the general
     * color_TAC_Indicator1 to 6 set below.
     */
    public final static int color_TAC_BBand_Indicator1 = R.color.color_TAC_BBand_Indicator1;
    public final static int color_TAC_BBand_Indicator1_bg = R.color.color_TAC_BBand_Indicator1_bg;
    public final static int color_TAC_BBand_Indicator2 = R.color.color_TAC_BBand_Indicator2;
    public final static int color_TAC_BBand_Indicator2_bg = R.color.color_TAC_BBand_Indicator2_bg;
    public final static int color_TAC_BBand_Indicator3 = R.color.color_TAC_BBand_Indicator3;
    public final static int color_TAC_BBand_Indicator3_bg = R.color.color_TAC_BBand_Indicator3_bg;
    /**
     * Bar and Kbar colors each come in Down, Event and Up forms, six resources in all, plus _bg
     * partners.
     */
    public final static int color_TAC_BarDown = R.color.color_TAC_BarDown;
    public final static int color_TAC_BarDown_bg = R.color.color_TAC_BarDown_bg;
    public final static int color_TAC_BarEvent = R.color.color_TAC_BarEvent;
    public final static int color_TAC_BarEvent_bg = R.color.color_TAC_BarEvent_bg;
    public final static int color_TAC_BarUp = R.color.color_TAC_BarUp;
    public final static int color_TAC_BarUp_bg = R.color.color_TAC_BarUp_bg;
    public final static int color_TAC_BranchesOfTradingIndicator = R.color.color_TAC_BranchesOfTradingIndicator;
    public final static int color_TAC_BranchesOfTradingIndicator_bg = R.color.color_TAC_BranchesOfTradingIndicator_bg;
    /**
     * The five CDP colors line up one for one with the string_TAT_CDP_ ids (AH, AL, CDP, NH, NL).
     */
    public final static int color_TAC_CDP_AH = R.color.color_TAC_CDP_AH;
    public final static int color_TAC_CDP_AH_bg = R.color.color_TAC_CDP_AH_bg;
    public final static int color_TAC_CDP_AL = R.color.color_TAC_CDP_AL;
    public final static int color_TAC_CDP_AL_bg = R.color.color_TAC_CDP_AL_bg;
    public final static int color_TAC_CDP_CDP = R.color.color_TAC_CDP_CDP;
    public final static int color_TAC_CDP_CDP_bg = R.color.color_TAC_CDP_CDP_bg;
    public final static int color_TAC_CDP_NH = R.color.color_TAC_CDP_NH;
    public final static int color_TAC_CDP_NH_bg = R.color.color_TAC_CDP_NH_bg;
    public final static int color_TAC_CDP_NL = R.color.color_TAC_CDP_NL;
    public final static int color_TAC_CDP_NL_bg = R.color.color_TAC_CDP_NL_bg;
    public final static int color_TAC_Default = R.color.color_TAC_Default;
    public final static int color_TAC_Default_bg = R.color.color_TAC_Default_bg;
    /**
     * Six main indicator colors and, further down, four SubIndicator colors. Code that cycles
     * through them by number has to stop at 6 and 4.
     */
    public final static int color_TAC_Indicator1 = R.color.color_TAC_Indicator1;
    public final static int color_TAC_Indicator1_bg = R.color.color_TAC_Indicator1_bg;
    public final static int color_TAC_Indicator2 = R.color.color_TAC_Indicator2;
    public final static int color_TAC_Indicator2_bg = R.color.color_TAC_Indicator2_bg;
    public final static int color_TAC_Indicator3 = R.color.color_TAC_Indicator3;
    public final static int color_TAC_Indicator3_bg = R.color.color_TAC_Indicator3_bg;
    public final static int color_TAC_Indicator4 = R.color.color_TAC_Indicator4;
    public final static int color_TAC_Indicator4_bg = R.color.color_TAC_Indicator4_bg;
    public final static int color_TAC_Indicator5 = R.color.color_TAC_Indicator5;
    public final static int color_TAC_Indicator5_bg = R.color.color_TAC_Indicator5_bg;
    public final static int color_TAC_Indicator6 = R.color.color_TAC_Indicator6;
    public final static int color_TAC_Indicator6_bg = R.color.color_TAC_Indicator6_bg;
    public final static int color_TAC_KbarDown = R.color.color_TAC_KbarDown;
    public final static int color_TAC_KbarDown_bg = R.color.color_TAC_KbarDown_bg;
    public final static int color_TAC_KbarEvent = R.color.color_TAC_KbarEvent;
    public final static int color_TAC_KbarEvent_bg = R.color.color_TAC_KbarEvent_bg;
    public final static int color_TAC_KbarUp = R.color.color_TAC_KbarUp;
    public final static int color_TAC_KbarUp_bg = R.color.color_TAC_KbarUp_bg;
    /**
     * The MATrack colors are MA plus UB1 to UB3. There is no lower-band id in this set.
     */
    public final static int color_TAC_MATrack_MA = R.color.color_TAC_MATrack_MA;
    public final static int color_TAC_MATrack_MA_bg = R.color.color_TAC_MATrack_MA_bg;
    public final static int color_TAC_MATrack_UB1 = R.color.color_TAC_MATrack_UB1;
    public final static int color_TAC_MATrack_UB1_bg = R.color.color_TAC_MATrack_UB1_bg;
    public final static int color_TAC_MATrack_UB2 = R.color.color_TAC_MATrack_UB2;
    public final static int color_TAC_MATrack_UB2_bg = R.color.color_TAC_MATrack_UB2_bg;
    public final static int color_TAC_MATrack_UB3 = R.color.color_TAC_MATrack_UB3;
    public final static int color_TAC_MATrack_UB3_bg = R.color.color_TAC_MATrack_UB3_bg;
    public final static int color_TAC_SAR = R.color.color_TAC_SAR;
    public final static int color_TAC_SAR_bg = R.color.color_TAC_SAR_bg;
    public final static int color_TAC_SubIndicator1 = R.color.color_TAC_SubIndicator1;
    public final static int color_TAC_SubIndicator1_bg = R.color.color_TAC_SubIndicator1_bg;
    public final static int color_TAC_SubIndicator2 = R.color.color_TAC_SubIndicator2;
    public final static int color_TAC_SubIndicator2_bg = R.color.color_TAC_SubIndicator2_bg;
    public final static int color_TAC_SubIndicator3 = R.color.color_TAC_SubIndicator3;
    public final static int color_TAC_SubIndicator3_bg = R.color.color_TAC_SubIndicator3_bg;
    public final static int color_TAC_SubIndicator4 = R.color.color_TAC_SubIndicator4;
    public final static int color_TAC_SubIndicator4_bg = R.color.color_TAC_SubIndicator4_bg;
    public final static int color_TAC_TAColor = R.color.color_TAC_TAColor;
    public final static int color_TAC_TAColor_bg = R.color.color_TAC_TAColor_bg;
    /**
     * FreqMinFocus_bg is listed after FreqMinFocusNoBG_bg because of name sorting, so each
     * FreqMinFocus id and its partner are not next to each other.
     */
    public final static int color_TAC_TAToolbarFreqMinFocus = R.color.color_TAC_TAToolbarFreqMinFocus;
    public final static int color_TAC_TAToolbarFreqMinFocusNoBG = R.color.color_TAC_TAToolbarFreqMinFocusNoBG;
    public final static int color_TAC_TAToolbarFreqMinFocusNoBG_bg = R.color.color_TAC_TAToolbarFreqMinFocusNoBG_bg;
    public final static int color_TAC_TAToolbarFreqMinFocus_bg = R.color.color_TAC_TAToolbarFreqMinFocus_bg;
    public final static int color_TAC_TAToolbarFreqMinTextFG = R.color.color_TAC_TAToolbarFreqMinTextFG;
    public final static int color_TAC_TAToolbarFreqMinTextFG_bg = R.color.color_TAC_TAToolbarFreqMinTextFG_bg;
    public final static int color_TAC_WholeOdd = R.color.color_TAC_WholeOdd;
    public final static int color_TAC_WholeOdd_bg = R.color.color_TAC_WholeOdd_bg;
    public final static int color_TAC_color_LandscapeIndicatorButtonFrameColor = R.color.color_TAC_color_LandscapeIndicatorButtonFrameColor;
    public final static int color_TAC_color_LandscapeIndicatorButtonFrameColor_bg = R.color.color_TAC_color_LandscapeIndicatorButtonFrameColor_bg;
    public final static int color_TAC_color_LandscapeIndicatorText = R.color.color_TAC_color_LandscapeIndicatorText;
    public final static int color_TAC_color_LandscapeIndicatorText_bg = R.color.color_TAC_color_LandscapeIndicatorText_bg;
    public final static int color_TAC_color_ta_use_other_index = R.color.color_TAC_color_ta_use_other_index;
    public final static int color_TAC_color_ta_use_other_index_bg = R.color.color_TAC_color_ta_use_other_index_bg;
    /**
     * Two prefixes exist, color_TAParam_ and color_TAParams_. The two TAParam row ids have no _bg
     * partner.
     */
    public final static int color_TAParam_row_view_default = R.color.color_TAParam_row_view_default;
    public final static int color_TAParam_row_view_hold = R.color.color_TAParam_row_view_hold;
    public final static int color_TAParams_Default = R.color.color_TAParams_Default;
    public final static int color_TAParams_Default_bg = R.color.color_TAParams_Default_bg;
    public final static int color_TAParams_EditTextColor = R.color.color_TAParams_EditTextColor;
    public final static int color_TAParams_EditTextColor_bg = R.color.color_TAParams_EditTextColor_bg;
    /**
     * EditText_bolder and EditText_bolder_error are two separate colors with no _bg partners. The
     * error form is its own resource, not a state of the first.
     */
    public final static int color_TAParams_EditText_bolder = R.color.color_TAParams_EditText_bolder;
    public final static int color_TAParams_EditText_bolder_error = R.color.color_TAParams_EditText_bolder_error;
    public final static int color_TAParams_FavIndicator = R.color.color_TAParams_FavIndicator;
    public final static int color_TAParams_FavIndicator_bg = R.color.color_TAParams_FavIndicator_bg;
    public final static int color_TAParams_GroupItem_Bg = R.color.color_TAParams_GroupItem_Bg;
    public final static int color_TAParams_GroupItem_Text = R.color.color_TAParams_GroupItem_Text;
    public final static int color_TAParams_Item_Default = R.color.color_TAParams_Item_Default;
    public final static int color_TAParams_Item_Select = R.color.color_TAParams_Item_Select;
    public final static int color_TAParams_Item_Text = R.color.color_TAParams_Item_Text;
    public final static int color_TAParams_ListView_Item_Seperator = R.color.color_TAParams_ListView_Item_Seperator;
    public final static int color_TAParams_RadioButtonColor = R.color.color_TAParams_RadioButtonColor;
    public final static int color_TAParams_Select = R.color.color_TAParams_Select;
    public final static int color_TAParams_Select_bg = R.color.color_TAParams_Select_bg;
    public final static int color_TA_CoordinatePriceText = R.color.color_TA_CoordinatePriceText;
    public final static int color_TA_CoordinatePriceText_bg = R.color.color_TA_CoordinatePriceText_bg;
    /**
     * Trade screen colors, sorted by name so that _bg ids sometimes come after a longer name. For
     * example, OptionMSymblName_bg follows the Hint and Settle variants.
     */
    public final static int color_TRA_BillingSTStageTableRowBuy = R.color.color_TRA_BillingSTStageTableRowBuy;
    public final static int color_TRA_BillingSTStageTableRowBuy_bg = R.color.color_TRA_BillingSTStageTableRowBuy_bg;
    public final static int color_TRA_BillingSTStageTableRowSell = R.color.color_TRA_BillingSTStageTableRowSell;
    public final static int color_TRA_BillingSTStageTableRowSell_bg = R.color.color_TRA_BillingSTStageTableRowSell_bg;
    public final static int color_TRA_FutureMFieldBG = R.color.color_TRA_FutureMFieldBG;
    public final static int color_TRA_FutureMFieldBG_bg = R.color.color_TRA_FutureMFieldBG_bg;
    public final static int color_TRA_FutureMOrderBoxBottomBG = R.color.color_TRA_FutureMOrderBoxBottomBG;
    public final static int color_TRA_FutureMOrderBoxBottomBG_bg = R.color.color_TRA_FutureMOrderBoxBottomBG_bg;
    public final static int color_TRA_FutureMProductField = R.color.color_TRA_FutureMProductField;
    public final static int color_TRA_FutureMProductField_bg = R.color.color_TRA_FutureMProductField_bg;
    public final static int color_TRA_FutureMProductName = R.color.color_TRA_FutureMProductName;
    public final static int color_TRA_FutureMProductName_bg = R.color.color_TRA_FutureMProductName_bg;
    public final static int color_TRA_FutureOrderBoxBG = R.color.color_TRA_FutureOrderBoxBG;
    public final static int color_TRA_FutureOrderBoxBG_bg = R.color.color_TRA_FutureOrderBoxBG_bg;
    public final static int color_TRA_HoldingBuy = R.color.color_TRA_HoldingBuy;
    public final static int color_TRA_HoldingBuy_bg = R.color.color_TRA_HoldingBuy_bg;
    public final static int color_TRA_HoldingSell = R.color.color_TRA_HoldingSell;
    public final static int color_TRA_HoldingSell_bg = R.color.color_TRA_HoldingSell_bg;
    public final static int color_TRA_OptionFieldBG = R.color.color_TRA_OptionFieldBG;
    public final static int color_TRA_OptionFieldBG_bg = R.color.color_TRA_OptionFieldBG_bg;
    public final static int color_TRA_OptionFieldText = R.color.color_TRA_OptionFieldText;
    public final static int color_TRA_OptionFieldText_bg = R.color.color_TRA_OptionFieldText_bg;
    public final static int color_TRA_OptionMSymblName = R.color.color_TRA_OptionMSymblName;
    public final static int color_TRA_OptionMSymblNameHint = R.color.color_TRA_OptionMSymblNameHint;
    public final static int color_TRA_OptionMSymblNameHint_bg = R.color.color_TRA_OptionMSymblNameHint_bg;
    public final static int color_TRA_OptionMSymblNameSettle = R.color.color_TRA_OptionMSymblNameSettle;
    public final static int color_TRA_OptionMSymblNameSettle_bg = R.color.color_TRA_OptionMSymblNameSettle_bg;
    public final static int color_TRA_OptionMSymblName_bg = R.color.color_TRA_OptionMSymblName_bg;
    public final static int color_TRA_OptionOrderBoxBG = R.color.color_TRA_OptionOrderBoxBG;
    public final static int color_TRA_OptionOrderBoxBG_bg = R.color.color_TRA_OptionOrderBoxBG_bg;
    public final static int color_TRA_OptionOrderBoxBottomBG = R.color.color_TRA_OptionOrderBoxBottomBG;
    public final static int color_TRA_OptionOrderBoxBottomBG_bg = R.color.color_TRA_OptionOrderBoxBottomBG_bg;
    /**
     * OptionStrikePrice_bg is listed after the Yellow pair for the same sorting reason.
     */
    public final static int color_TRA_OptionStrikePrice = R.color.color_TRA_OptionStrikePrice;
    public final static int color_TRA_OptionStrikePriceYellow = R.color.color_TRA_OptionStrikePriceYellow;
    public final static int color_TRA_OptionStrikePriceYellow_bg = R.color.color_TRA_OptionStrikePriceYellow_bg;
    public final static int color_TRA_OptionStrikePrice_bg = R.color.color_TRA_OptionStrikePrice_bg;
    public final static int color_TRA_SelectBoxGeneralText = R.color.color_TRA_SelectBoxGeneralText;
    public final static int color_TRA_SelectBoxGeneralText_bg = R.color.color_TRA_SelectBoxGeneralText_bg;
    public final static int color_TRA_Trade = R.color.color_TRA_Trade;
    public final static int color_TRA_TradeConfirmAccountFG = R.color.color_TRA_TradeConfirmAccountFG;
    public final static int color_TRA_TradeConfirmAccountFG_bg = R.color.color_TRA_TradeConfirmAccountFG_bg;
    public final static int color_TRA_TradeConfirmActionMsgFG = R.color.color_TRA_TradeConfirmActionMsgFG;
    public final static int color_TRA_TradeConfirmActionMsgFG_bg = R.color.color_TRA_TradeConfirmActionMsgFG_bg;
    public final static int color_TRA_TradeDelModQtyMsgFG = R.color.color_TRA_TradeDelModQtyMsgFG;
    public final static int color_TRA_TradeDelModQtyMsgFG_bg = R.color.color_TRA_TradeDelModQtyMsgFG_bg;
    public final static int color_TRA_TradeListFirstColumn = R.color.color_TRA_TradeListFirstColumn;
    public final static int color_TRA_TradeListFirstColumn_bg = R.color.color_TRA_TradeListFirstColumn_bg;
    public final static int color_TRA_TradeOrderAccLoginStatusListItemText = R.color.color_TRA_TradeOrderAccLoginStatusListItemText;
    public final static int color_TRA_TradeOrderAccLoginStatusListItemText_bg = R.color.color_TRA_TradeOrderAccLoginStatusListItemText_bg;
    public final static int color_TRA_TradeOrderAccountPopupWhiteSelectFG = R.color.color_TRA_TradeOrderAccountPopupWhiteSelectFG;
    public final static int color_TRA_TradeOrderAccountPopupWhiteSelectFG_bg = R.color.color_TRA_TradeOrderAccountPopupWhiteSelectFG_bg;
    public final static int color_TRA_TradeOrderAccountPopupWhiteUnSelectFG = R.color.color_TRA_TradeOrderAccountPopupWhiteUnSelectFG;
    public final static int color_TRA_TradeOrderAccountPopupWhiteUnSelectFG_bg = R.color.color_TRA_TradeOrderAccountPopupWhiteUnSelectFG_bg;
    public final static int color_TRA_TradeOrderAccountText = R.color.color_TRA_TradeOrderAccountText;
    public final static int color_TRA_TradeOrderAccountText_bg = R.color.color_TRA_TradeOrderAccountText_bg;
    /**
     * The TradeOrder button and default-background colors come with _2 variants. Each _2 id has
     * its own _bg, and sorting puts the _2 pair between an id and its _bg.
     */
    public final static int color_TRA_TradeOrderBtnHighlightFG = R.color.color_TRA_TradeOrderBtnHighlightFG;
    public final static int color_TRA_TradeOrderBtnHighlightFG_2 = R.color.color_TRA_TradeOrderBtnHighlightFG_2;
    public final static int color_TRA_TradeOrderBtnHighlightFG_2_bg = R.color.color_TRA_TradeOrderBtnHighlightFG_2_bg;
    public final static int color_TRA_TradeOrderBtnHighlightFG_bg = R.color.color_TRA_TradeOrderBtnHighlightFG_bg;
    public final static int color_TRA_TradeOrderBtnOffFG_2 = R.color.color_TRA_TradeOrderBtnOffFG_2;
    public final static int color_TRA_TradeOrderBtnOffFG_2_bg = R.color.color_TRA_TradeOrderBtnOffFG_2_bg;
    public final static int color_TRA_TradeOrderDefaultBG = R.color.color_TRA_TradeOrderDefaultBG;
    public final static int color_TRA_TradeOrderDefaultBG_2 = R.color.color_TRA_TradeOrderDefaultBG_2;
    public final static int color_TRA_TradeOrderDefaultBG_2_bg = R.color.color_TRA_TradeOrderDefaultBG_2_bg;
    public final static int color_TRA_TradeOrderDefaultBG_bg = R.color.color_TRA_TradeOrderDefaultBG_bg;
    public final static int color_TRA_TradeSelectTab = R.color.color_TRA_TradeSelectTab;
    public final static int color_TRA_TradeSelectTab_bg = R.color.color_TRA_TradeSelectTab_bg;
    public final static int color_TRA_TradeUnSelectTab = R.color.color_TRA_TradeUnSelectTab;
    public final static int color_TRA_TradeUnSelectTab_bg = R.color.color_TRA_TradeUnSelectTab_bg;
    public final static int color_TRA_Trade_bg = R.color.color_TRA_Trade_bg;
    public final static int color_Tan_bg = R.color.color_Tan_bg;
    public final static int color_Tan_bolder = R.color.color_Tan_bolder;
    public final static int color_URLSA_Menu = R.color.color_URLSA_Menu;
    public final static int color_URLSA_Menu_bg = R.color.color_URLSA_Menu_bg;
    public final static int color_URLSA_Title = R.color.color_URLSA_Title;
    public final static int color_URLSA_Title_bg = R.color.color_URLSA_Title_bg;
    /**
     * Match_Day_Price_text and Match_Day_Price_title use a capital D, while
     * color_Warrant_Match_day_Price uses a lower-case d. They are three distinct fields and
     * resources.
     */
    public final static int color_Warrant_Match_Day_Price_text = R.color.color_Warrant_Match_Day_Price_text;
    public final static int color_Warrant_Match_Day_Price_title = R.color.color_Warrant_Match_Day_Price_title;
    public final static int color_Warrant_Match_day_Price = R.color.color_Warrant_Match_day_Price;
    public final static int color_Warrant_OutMoney_Bottom_block_bg = R.color.color_Warrant_OutMoney_Bottom_block_bg;
    public final static int color_Warrant_OutMoney_Price = R.color.color_Warrant_OutMoney_Price;
    public final static int color_Warrant_OutMoney_Price_text = R.color.color_Warrant_OutMoney_Price_text;
    public final static int color_Warrant_OutMoney_Price_title = R.color.color_Warrant_OutMoney_Price_title;
    public final static int color_Warrant_OutMoney_Top_block_bg = R.color.color_Warrant_OutMoney_Top_block_bg;
    public final static int color_Warrant_Search = R.color.color_Warrant_Search;
    public final static int color_Warrant_Search_bg = R.color.color_Warrant_Search_bg;
    public final static int color_Warrant_Search_condition_name_select = R.color.color_Warrant_Search_condition_name_select;
    public final static int color_Warrant_Search_condition_name_select_bg = R.color.color_Warrant_Search_condition_name_select_bg;
    public final static int color_Warrant_Search_text_default = R.color.color_Warrant_Search_text_default;
    public final static int color_Warrant_Search_text_select = R.color.color_Warrant_Search_text_select;
    public final static int color_Warrant_Search_title = R.color.color_Warrant_Search_title;
    /**
     * Disabled-button colors in start, center and end positions, each with a _selector variant
     * that is its own resource.
     */
    public final static int color_btn_disable_bg_center = R.color.color_btn_disable_bg_center;
    public final static int color_btn_disable_bg_center_selector = R.color.color_btn_disable_bg_center_selector;
    public final static int color_btn_disable_bg_end = R.color.color_btn_disable_bg_end;
    public final static int color_btn_disable_bg_end_selector = R.color.color_btn_disable_bg_end_selector;
    public final static int color_btn_disable_bg_start = R.color.color_btn_disable_bg_start;
    public final static int color_btn_disable_bg_start_selector = R.color.color_btn_disable_bg_start_selector;
    public final static int color_default_text = R.color.color_default_text;
    public final static int color_edit_button_can_edit = R.color.color_edit_button_can_edit;
    public final static int color_edit_button_can_not_edit = R.color.color_edit_button_can_not_edit;
    /**
     * Field index colors run from 00 to 22, each with a bg and an fg id, with no gaps in that
     * range.
     */
    public final static int color_field_index_00_bg = R.color.color_field_index_00_bg;
    public final static int color_field_index_00_fg = R.color.color_field_index_00_fg;
    public final static int color_field_index_01_bg = R.color.color_field_index_01_bg;
    public final static int color_field_index_01_fg = R.color.color_field_index_01_fg;
    public final static int color_field_index_02_bg = R.color.color_field_index_02_bg;
    public final static int color_field_index_02_fg = R.color.color_field_index_02_fg;
    public final static int color_field_index_03_bg = R.color.color_field_index_03_bg;
    public final static int color_field_index_03_fg = R.color.color_field_index_03_fg;
    public final static int color_field_index_04_bg = R.color.color_field_index_04_bg;
    public final static int color_field_index_04_fg = R.color.color_field_index_04_fg;
    public final static int color_field_index_05_bg = R.color.color_field_index_05_bg;
    public final static int color_field_index_05_fg = R.color.color_field_index_05_fg;
    public final static int color_field_index_06_bg = R.color.color_field_index_06_bg;
    public final static int color_field_index_06_fg = R.color.color_field_index_06_fg;
    public final static int color_field_index_07_bg = R.color.color_field_index_07_bg;
    public final static int color_field_index_07_fg = R.color.color_field_index_07_fg;
    public final static int color_field_index_08_bg = R.color.color_field_index_08_bg;
    public final static int color_field_index_08_fg = R.color.color_field_index_08_fg;
    public final static int color_field_index_09_bg = R.color.color_field_index_09_bg;
    public final static int color_field_index_09_fg = R.color.color_field_index_09_fg;
    public final static int color_field_index_10_bg = R.color.color_field_index_10_bg;
    public final static int color_field_index_10_fg = R.color.color_field_index_10_fg;
    public final static int color_field_index_11_bg = R.color.color_field_index_11_bg;
    public final static int color_field_index_11_fg = R.color.color_field_index_11_fg;
    public final static int color_field_index_12_bg = R.color.color_field_index_12_bg;
    public final static int color_field_index_12_fg = R.color.color_field_index_12_fg;
    public final static int color_field_index_13_bg = R.color.color_field_index_13_bg;
    public final static int color_field_index_13_fg = R.color.color_field_index_13_fg;
    public final static int color_field_index_14_bg = R.color.color_field_index_14_bg;
    public final static int color_field_index_14_fg = R.color.color_field_index_14_fg;
    public final static int color_field_index_15_bg = R.color.color_field_index_15_bg;
    public final static int color_field_index_15_fg = R.color.color_field_index_15_fg;
    public final static int color_field_index_16_bg = R.color.color_field_index_16_bg;
    public final static int color_field_index_16_fg = R.color.color_field_index_16_fg;
    public final static int color_field_index_17_bg = R.color.color_field_index_17_bg;
    public final static int color_field_index_17_fg = R.color.color_field_index_17_fg;
    public final static int color_field_index_18_bg = R.color.color_field_index_18_bg;
    public final static int color_field_index_18_fg = R.color.color_field_index_18_fg;
    public final static int color_field_index_19_bg = R.color.color_field_index_19_bg;
    public final static int color_field_index_19_fg = R.color.color_field_index_19_fg;
    public final static int color_field_index_20_bg = R.color.color_field_index_20_bg;
    public final static int color_field_index_20_fg = R.color.color_field_index_20_fg;
    public final static int color_field_index_21_bg = R.color.color_field_index_21_bg;
    public final static int color_field_index_21_fg = R.color.color_field_index_21_fg;
    public final static int color_field_index_22_bg = R.color.color_field_index_22_bg;
    public final static int color_field_index_22_fg = R.color.color_field_index_22_fg;
    public final static int color_login_text = R.color.color_login_text;
    public final static int color_login_text2 = R.color.color_login_text2;
    public final static int color_message_box_title_text = R.color.color_message_box_title_text;
    public final static int color_mode_base_background = R.color.color_mode_base_background;
    public final static int color_online_sign_details_agree_button_disable = R.color.color_online_sign_details_agree_button_disable;
    public final static int color_online_sign_details_webview_bgcolor = R.color.color_online_sign_details_webview_bgcolor;
    /**
     * The x-button colors have normal start, center and end plus pressed solid and stroke. Each
     * has a _selector variant.
     */
    public final static int color_selector_xbutton_item_normal_center = R.color.color_selector_xbutton_item_normal_center;
    public final static int color_selector_xbutton_item_normal_center_selector = R.color.color_selector_xbutton_item_normal_center_selector;
    public final static int color_selector_xbutton_item_normal_end = R.color.color_selector_xbutton_item_normal_end;
    public final static int color_selector_xbutton_item_normal_end_selector = R.color.color_selector_xbutton_item_normal_end_selector;
    public final static int color_selector_xbutton_item_normal_start = R.color.color_selector_xbutton_item_normal_start;
    public final static int color_selector_xbutton_item_normal_start_selector = R.color.color_selector_xbutton_item_normal_start_selector;
    public final static int color_selector_xbutton_item_pressed_solid = R.color.color_selector_xbutton_item_pressed_solid;
    public final static int color_selector_xbutton_item_pressed_solid_selector = R.color.color_selector_xbutton_item_pressed_solid_selector;
    public final static int color_selector_xbutton_item_pressed_stroke = R.color.color_selector_xbutton_item_pressed_stroke;
    public final static int color_selector_xbutton_item_pressed_stroke_selector = R.color.color_selector_xbutton_item_pressed_stroke_selector;
    public final static int color_styles_widget_ta_tab_text_color = R.color.color_styles_widget_ta_tab_text_color;
    public final static int color_styles_widget_ta_tab_text_color_selected = R.color.color_styles_widget_ta_tab_text_color_selected;
    public final static int color_ta_touchlist_background = R.color.color_ta_touchlist_background;

    /**
     * The warrant call and put colors are separate from the string_TRA_Option_Call and
     * string_TRA_Option_PUT texts.
     */
    public final static int warrant_name_call = R.color.warrant_name_call;
    public final static int warrant_name_put = R.color.warrant_name_put;
    /**
     * Three up-limit and three down-limit gradient steps, numbered 1 to 3.
     */
    public final static int gradient_color_array_uplimit_1 = R.color.gradient_color_array_uplimit_1;
    public final static int gradient_color_array_uplimit_2 = R.color.gradient_color_array_uplimit_2;
    public final static int gradient_color_array_uplimit_3 = R.color.gradient_color_array_uplimit_3;
    public final static int gradient_color_array_downlimit_1 = R.color.gradient_color_array_downlimit_1;
    public final static int gradient_color_array_downlimit_2 = R.color.gradient_color_array_downlimit_2;
    public final static int gradient_color_array_downlimit_3 = R.color.gradient_color_array_downlimit_3;

    /**
     * High-contrast field colors exist only for indices 02 to 09, 14, 15 and 17, out of the 00 to
     * 22 range above. A caller that swaps in high-contrast ids has to fall back to the normal
     * color_field_index_ ids for 00, 01, 10 to 13, 16 and 18 to 22.
     */
    public final static int high_contrast_color_field_index_02_bg = R.color.high_contrast_color_field_index_02_bg;
    public final static int high_contrast_color_field_index_03_bg = R.color.high_contrast_color_field_index_03_bg;
    public final static int high_contrast_color_field_index_04_bg = R.color.high_contrast_color_field_index_04_bg;
    public final static int high_contrast_color_field_index_05_bg = R.color.high_contrast_color_field_index_05_bg;
    public final static int high_contrast_color_field_index_06_bg = R.color.high_contrast_color_field_index_06_bg;
    public final static int high_contrast_color_field_index_07_bg = R.color.high_contrast_color_field_index_07_bg;
    public final static int high_contrast_color_field_index_08_bg = R.color.high_contrast_color_field_index_08_bg;
    public final static int high_contrast_color_field_index_09_bg = R.color.high_contrast_color_field_index_09_bg;
    public final static int high_contrast_color_field_index_14_bg = R.color.high_contrast_color_field_index_14_bg;
    public final static int high_contrast_color_field_index_15_bg = R.color.high_contrast_color_field_index_15_bg;
    public final static int high_contrast_color_field_index_17_bg = R.color.high_contrast_color_field_index_17_bg;

    /**
     * The fg set covers exactly the same eleven indices as the bg set above, so each high-contrast
     * bg id has a matching fg id.
     */
    public final static int high_contrast_color_field_index_02_fg = R.color.high_contrast_color_field_index_02_fg;
    public final static int high_contrast_color_field_index_03_fg = R.color.high_contrast_color_field_index_03_fg;
    public final static int high_contrast_color_field_index_04_fg = R.color.high_contrast_color_field_index_04_fg;
    public final static int high_contrast_color_field_index_05_fg = R.color.high_contrast_color_field_index_05_fg;
    public final static int high_contrast_color_field_index_06_fg = R.color.high_contrast_color_field_index_06_fg;
    public final static int high_contrast_color_field_index_07_fg = R.color.high_contrast_color_field_index_07_fg;
    public final static int high_contrast_color_field_index_08_fg = R.color.high_contrast_color_field_index_08_fg;
    public final static int high_contrast_color_field_index_09_fg = R.color.high_contrast_color_field_index_09_fg;
    public final static int high_contrast_color_field_index_14_fg = R.color.high_contrast_color_field_index_14_fg;
    public final static int high_contrast_color_field_index_15_fg = R.color.high_contrast_color_field_index_15_fg;
    public final static int high_contrast_color_field_index_17_fg = R.color.high_contrast_color_field_index_17_fg;

    /**
     * These names match color resources of the androidx core and Google sign-in libraries. When
     * such a library supplies one, an upgrade that drops it makes this line fail to compile.
     */
    public final static int notification_action_color_filter = R.color.notification_action_color_filter;
    public final static int notification_icon_bg_color = R.color.notification_icon_bg_color;
    public final static int notification_material_background_media_default_color = R.color.notification_material_background_media_default_color;
    public final static int primary_text_default_material_dark = R.color.primary_text_default_material_dark;
    public final static int androidx_core_ripple_material_light = R.color.androidx_core_ripple_material_light;
    public final static int androidx_core_secondary_text_default_material_light = R.color.androidx_core_secondary_text_default_material_light;
    public final static int ripple_material_light = R.color.ripple_material_light;
    public final static int secondary_text_default_material_dark = R.color.secondary_text_default_material_dark;
    public final static int secondary_text_default_material_light = R.color.secondary_text_default_material_light;
    public final static int common_google_signin_btn_text_dark = R.color.common_google_signin_btn_text_dark;
    public final static int common_google_signin_btn_text_light = R.color.common_google_signin_btn_text_light;
    public final static int common_google_signin_btn_text_dark_default = R.color.common_google_signin_btn_text_dark_default;
    public final static int common_google_signin_btn_text_dark_disabled = R.color.common_google_signin_btn_text_dark_disabled;
    public final static int common_google_signin_btn_text_dark_focused = R.color.common_google_signin_btn_text_dark_focused;
    public final static int common_google_signin_btn_text_dark_pressed = R.color.common_google_signin_btn_text_dark_pressed;
    public final static int common_google_signin_btn_text_light_default = R.color.common_google_signin_btn_text_light_default;
    public final static int common_google_signin_btn_text_light_disabled = R.color.common_google_signin_btn_text_light_disabled;
    public final static int common_google_signin_btn_text_light_focused = R.color.common_google_signin_btn_text_light_focused;
    public final static int common_google_signin_btn_text_light_pressed = R.color.common_google_signin_btn_text_light_pressed;
    public final static int common_google_signin_btn_tint = R.color.common_google_signin_btn_tint;

    /**
     * Query table colors. Row colors for fail, buy and sell, and text colors only for buy and
     * sell.
     */
    public final static int query_table_row_fail = R.color.query_table_row_fail;
    public final static int query_table_row_buy = R.color.query_table_row_buy;
    public final static int query_table_row_sell = R.color.query_table_row_sell;
    public final static int query_table_buy_text = R.color.query_table_buy_text;
    public final static int query_table_sell_text = R.color.query_table_sell_text;
    public final static int query_table_row_divider = R.color.query_table_row_divider;

    /**
     * The ta_ colors that follow have no _bg partners and use lower-case names, unlike the
     * color_TAC_ set above.
     */
    public final static int ta_indicator_permission_notify_message = R.color.ta_indicator_permission_notify_message;
    public final static int ta_indicator_permission_notify_message_url = R.color.ta_indicator_permission_notify_message_url;

    public final static int ta_indicator_function_item_bg = R.color.ta_indicator_function_item_bg;
    public final static int ta_indicator_function_item_text = R.color.ta_indicator_function_item_text;
    public final static int ta_indicator_function_item_switch_text = R.color.ta_indicator_function_item_switch_text;

    public final static int ta_toolbar_bg = R.color.ta_toolbar_bg;

    public final static int ta_tabbg_on = R.color.ta_tabbg_on;
    public final static int ta_tabbg_off = R.color.ta_tabbg_off;
    public final static int ta_tab_on_text = R.color.ta_tab_on_text;
    public final static int ta_tab_off_text = R.color.ta_tab_off_text;
    public final static int ta_setting_title = R.color.ta_setting_title;
    public final static int ta_setting_params_bolder = R.color.ta_setting_params_bolder;
    public final static int ta_setting_params_edittext_frame_color = R.color.ta_setting_params_edittext_frame_color;
    public final static int ta_setting_listitem_pressed = R.color.ta_setting_listitem_pressed;
    public final static int ta_setting_dummy_seperator = R.color.ta_setting_dummy_seperator;
    public final static int ta_setting_params_ma_radiogroup_separator_color = R.color.ta_setting_params_ma_radiogroup_separator_color;
    public final static int ta_setting_params_ma_radio_unchecked_text_color = R.color.ta_setting_params_ma_radio_unchecked_text_color;
    public final static int ta_setting_params_ma_radio_checked_text_color = R.color.ta_setting_params_ma_radio_checked_text_color;
    public final static int ta_setting_params_apply_all_bg = R.color.ta_setting_params_apply_all_bg;
    public final static int ta_setting_params_apply_all_text = R.color.ta_setting_params_apply_all_text;

    public final static int ta_toolbar_switch_to_chart_btn_bg = R.color.ta_toolbar_switch_to_chart_btn_bg;

    public final static int ta_tab_bar_seperator_color = R.color.ta_tab_bar_seperator_color;

    /**
     * Frequency button colors split by focus and press state. The focus set has selected,
     * unselected, pressed and unpressed text, while the no-focus set has only pressed and
     * unpressed.
     */
    public final static int ta_freq_button_bolder = R.color.ta_freq_button_bolder;
    public final static int ta_freq_min_listitem_unpressed = R.color.ta_freq_min_listitem_unpressed;
    public final static int ta_freq_min_listitem_pressed = R.color.ta_freq_min_listitem_pressed;
    public final static int ta_freq_button_focus_unselected_text = R.color.ta_freq_button_focus_unselected_text;
    public final static int ta_freq_button_focus_selected_text = R.color.ta_freq_button_focus_selected_text;
    public final static int ta_freq_button_focus_unpressed_text = R.color.ta_freq_button_focus_unpressed_text;
    public final static int ta_freq_button_focus_pressed_text = R.color.ta_freq_button_focus_pressed_text;
    public final static int ta_freq_button_no_focus_unpressed_text = R.color.ta_freq_button_no_focus_unpressed_text;
    public final static int ta_freq_button_no_focus_pressed_text = R.color.ta_freq_button_no_focus_pressed_text;
    public final static int ta_freq_button_bg = R.color.ta_freq_button_bg;

  }

  /**
   * Style resource ids. The TextAppearance_Compat and Widget_Compat names match styles that the
   * androidx core library supplies for notifications, next to two styles whose names appear only
   * in this list.
   */
  public static final class StyleRes
  {
    public final static int Dialog = R.style.Dialog;
    public final static int TextAppearance_Compat_Notification = R.style.TextAppearance_Compat_Notification;
    public final static int TextAppearance_Compat_Notification_Info = R.style.TextAppearance_Compat_Notification_Info;
    public final static int TextAppearance_Compat_Notification_Info_Media = R.style.TextAppearance_Compat_Notification_Info_Media;
    public final static int TextAppearance_Compat_Notification_Line2 = R.style.TextAppearance_Compat_Notification_Line2;
    public final static int TextAppearance_Compat_Notification_Line2_Media = R.style.TextAppearance_Compat_Notification_Line2_Media;
    public final static int TextAppearance_Compat_Notification_Media = R.style.TextAppearance_Compat_Notification_Media;
    public final static int TextAppearance_Compat_Notification_Time = R.style.TextAppearance_Compat_Notification_Time;
    public final static int TextAppearance_Compat_Notification_Time_Media = R.style.TextAppearance_Compat_Notification_Time_Media;
    public final static int TextAppearance_Compat_Notification_Title = R.style.TextAppearance_Compat_Notification_Title;
    public final static int TextAppearance_Compat_Notification_Title_Media = R.style.TextAppearance_Compat_Notification_Title_Media;
    public final static int Widget_Compat_NotificationActionContainer = R.style.Widget_Compat_NotificationActionContainer;
    public final static int Widget_Compat_NotificationActionText = R.style.Widget_Compat_NotificationActionText;
    public final static int Widget_Support_CoordinatorLayout = R.style.Widget_Support_CoordinatorLayout;
    public final static int dialog_corner_transparent_bg_style = R.style.dialog_corner_transparent_bg_style;
  }

  /**
   * String resource ids read under the name Strings. Each points at the same resource as the
   * StringRes field of that name, where one exists.
   */
  public static final class Strings
  {
    /**
     * Reads the CA-suffixed resource, the same as StringRes.caMsg_title_delete, not a resource
     * named caMsg_title_delete. Both fields hold the same int.
     */
    public final static int caMsg_title_delete = R.string.caMsg_title_deleteCA_capital_hx;
    public final static int string_GEN_ChinaUnit = R.string.string_GEN_ChinaUnit;
    public final static int string_GEN_FutureUnit = R.string.string_GEN_FutureUnit;
    public final static int string_GEN_GldUnit = R.string.string_GEN_GldUnit;
    public final static int string_GEN_OddUnit = R.string.string_GEN_OddUnit;
    public final static int string_GEN_StockUnit = R.string.string_GEN_StockUnit;
    /**
     * Same R field as StringRes.string_TRA_MarketPrice. Since both names give one int, a check
     * such as id == StringRes.string_TRA_MarketPrice is true when it is given this field.
     */
    public final static int string_TRA_MarketPrice = R.string.string_TRA_MarketPrice;
    public final static int string_msg_ca_delete_hint = R.string.string_msg_ca_delete_hint;
    /**
     * The two subcompany ids here and in StringRes read the same resources. Editing one mapping
     * without the other would make the two classes give different text for the same name.
     */
    public final static int string_trade_subcompany_future = R.string.string_trade_subcompany_future;
    public final static int string_trade_subcompany_stock = R.string.string_trade_subcompany_stock;
  }
}
