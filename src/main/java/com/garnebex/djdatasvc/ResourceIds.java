/*
 * Defines a fixed table of named int constants, all public static final fields of the nested
 * StringIds class, with no methods that read or change them. The 645 names are listed in
 * case-sensitive ASCII order, and their values rise strictly with them, from 2131689519 at the top
 * to 2131692081 at the bottom. Because each value is larger than the one before it, no two names
 * share a value, though many numbers in that range are skipped. Callers read the fields directly.
 * All but two are compile-time constants that javac copies into calling code, while
 * string_TRA_AllAccount and string_TRA_AllAutoStrategy are assigned in a static block and read at
 * run time.
 */
package com.garnebex.djdatasvc;

/**
 * ResourceIds declares no fields or methods of its own and serves only as the enclosing name for
 * StringIds, so every value is reached as ResourceIds.StringIds.name. Being final, it cannot be
 * subclassed to add or shadow entries.
 */
public final class ResourceIds {
    /**
     * StringIds is a static nested class, so its fields need no ResourceIds instance. Every field
     * is a public static final int, 645 in all. Of these, 643 are compile-time constants whose
     * literals javac inlines at each use site. If one of those values changes, code compiled
     * against the old value keeps the old literal until it is rebuilt.
     */
    public static final class StringIds {
        /**
         * This is the lowest value in the table, 2131689519. The run 2131689519–2131689524 is
         * consecutive through action_msg_invalid_step, and then the next entry jumps to
         * 2131689528, so 2131689525–2131689527 do not appear here.
         */
        public static final int action_msg_empty_price = 2131689519;
        public static final int action_msg_empty_qty = 2131689520;
        public static final int action_msg_invalid_oversea_qty_prefix = 2131689521;
        public static final int action_msg_invalid_oversea_qty_suffix = 2131689522;
        public static final int action_msg_invalid_price = 2131689523;
        public static final int action_msg_invalid_step = 2131689524;
        /**
         * The two order quantity entries take 2131689528 and 2131689529. The next entry,
         * app_fail_initapp, starts at 2131689565, leaving the 35 numbers from 2131689530 to
         * 2131689564 unused in this table.
         */
        public static final int action_msg_order_max_qty = 2131689528;
        public static final int action_msg_order_min_qty = 2131689529;
        /**
         * The five app_fail_ entries hold the consecutive values 2131689565–2131689569. app_name
         * then takes 2131689571, skipping 2131689570. app_name sorts after
         * app_fail_nulllogincontroller because 'n' follows 'f', and its value follows in the same
         * order.
         */
        public static final int app_fail_initapp = 2131689565;
        public static final int app_fail_initcontroller = 2131689566;
        public static final int app_fail_initdataservice = 2131689567;
        public static final int app_fail_initlogincontroller = 2131689568;
        public static final int app_fail_nulllogincontroller = 2131689569;
        public static final int app_name = 2131689571;
        public static final int app_select_nameserver = 2131689572;
        public static final int app_select_nameserver_default = 2131689573;
        /**
         * Ordering is by raw character code, so caMsg_ sorts before ca_: 'M' (77) is lower than
         * '_' (95). That is why the eleven caMsg_ entries, 2131689582–2131689592, come before
         * ca_cancel at 2131689594.
         */
        public static final int caMsg_error_main_action_text = 2131689582;
        public static final int caMsg_title = 2131689583;
        public static final int caMsg_title_activate = 2131689584;
        public static final int caMsg_title_activate_btn = 2131689585;
        public static final int caMsg_title_apply = 2131689586;
        public static final int caMsg_title_apply_btn = 2131689587;
        public static final int caMsg_title_check = 2131689588;
        public static final int caMsg_title_delete = 2131689589;
        public static final int caMsg_title_extend = 2131689590;
        public static final int caMsg_title_extend_btn = 2131689591;
        public static final int caMsg_title_reg = 2131689592;
        /**
         * The ca_ entries are not consecutive. ca_cancel is 2131689594, ca_expire to ca_no_ca run
         * 2131689597–2131689601, and ca_valid is 2131689605, so 2131689595–2131689596 and
         * 2131689602–2131689604 are absent.
         */
        public static final int ca_cancel = 2131689594;
        public static final int ca_expire = 2131689597;
        public static final int ca_expire_date = 2131689598;
        public static final int ca_going_expire = 2131689599;
        public static final int ca_no_activate = 2131689600;
        public static final int ca_no_ca = 2131689601;
        public static final int ca_valid = 2131689605;
        /**
         * The common_ prefix covers eighteen entries, from the enable button through
         * common_signin_button_text_long. They hold the unbroken run 2131689640–2131689657, one
         * value per line.
         */
        public static final int common_google_play_services_enable_button = 2131689640;
        public static final int common_google_play_services_enable_text = 2131689641;
        public static final int common_google_play_services_enable_title = 2131689642;
        public static final int common_google_play_services_install_button = 2131689643;
        public static final int common_google_play_services_install_text = 2131689644;
        public static final int common_google_play_services_install_title = 2131689645;
        public static final int common_google_play_services_notification_channel_name = 2131689646;
        public static final int common_google_play_services_notification_ticker = 2131689647;
        public static final int common_google_play_services_unknown_issue = 2131689648;
        public static final int common_google_play_services_unsupported_text = 2131689649;
        public static final int common_google_play_services_update_button = 2131689650;
        public static final int common_google_play_services_update_text = 2131689651;
        public static final int common_google_play_services_update_title = 2131689652;
        public static final int common_google_play_services_updating_text = 2131689653;
        public static final int common_google_play_services_wear_update_text = 2131689654;
        public static final int common_open_on_phone = 2131689655;
        public static final int common_signin_button_text = 2131689656;
        public static final int common_signin_button_text_long = 2131689657;
        /**
         * The four err_msg_price_ entries take 2131689668–2131689671 without gaps, in the same
         * order as their name suffixes high, low, under_fee and zero.
         */
        public static final int err_msg_price_high = 2131689668;
        public static final int err_msg_price_low = 2131689669;
        public static final int err_msg_price_under_fee = 2131689670;
        public static final int err_msg_price_zero = 2131689671;
        /**
         * The twelve estWidthText_ entries form three runs: 2131689682–2131689686, then
         * 2131689689–2131689693, then 2131689712–2131689713. PriceChange_1..3 precede Price_1
         * because 'C' (67) is lower than '_' (95), and their values 2131689690–2131689692 precede
         * 2131689693 accordingly.
         */
        public static final int estWidthText_Annotate_1 = 2131689682;
        public static final int estWidthText_BidAsk_1 = 2131689683;
        public static final int estWidthText_BidAsk_2 = 2131689684;
        public static final int estWidthText_BidAsk_Total = 2131689685;
        public static final int estWidthText_Date_1 = 2131689686;
        public static final int estWidthText_OI_1 = 2131689689;
        public static final int estWidthText_PriceChange_1 = 2131689690;
        public static final int estWidthText_PriceChange_2 = 2131689691;
        public static final int estWidthText_PriceChange_3 = 2131689692;
        public static final int estWidthText_Price_1 = 2131689693;
        public static final int estWidthText_Time_1 = 2131689712;
        public static final int estWidthText_Volume_1 = 2131689713;
        /**
         * These three entries are single values spread apart: 2131689720, then 2131689730 and
         * 2131689731. After them, internal_error on the next line jumps to 2131689856.
         */
        public static final int fcm_fallback_notification_channel_label = 2131689720;
        public static final int ftropt_unit = 2131689730;
        public static final int future_unit = 2131689731;
        public static final int internal_error = 2131689856;
        /**
         * The lighting_order_ entries take 2131689890–2131689892 for the three flagPrice names and
         * 2131689894–2131689895 for the two transaction_reveal names. 2131689893 is not used here.
         */
        public static final int lighting_order_flagPrice_limitUpDown = 2131689890;
        public static final int lighting_order_flagPrice_marketPrice = 2131689891;
        public static final int lighting_order_flagPrice_rangeMarketPrice = 2131689892;
        public static final int lighting_order_transaction_reveal_grandTotal = 2131689894;
        public static final int lighting_order_transaction_reveal_single = 2131689895;
        /**
         * The eight messageBox entries are consecutive, 2131689925–2131689932.
         * messageBoxButton_OK_1 leads because 'B' precedes 'C', and messageBoxTitle precedes
         * messageBox_no because 'T' (84) is lower than '_' (95). messageWarning closes the run at
         * 2131689932.
         */
        public static final int messageBoxButton_OK_1 = 2131689925;
        public static final int messageBoxCancel = 2131689926;
        public static final int messageBoxConfirm = 2131689927;
        public static final int messageBoxLogout = 2131689928;
        public static final int messageBoxTitle = 2131689929;
        public static final int messageBox_no = 2131689930;
        public static final int messageBox_yes = 2131689931;
        public static final int messageWarning = 2131689932;
        /**
         * nonReusable is 2131689983 and odd_unit is 2131690001. The step across 2131690000 is
         * ordinary int ordering, so the ascending rule still holds between these two lines.
         */
        public static final int nonReusable = 2131689983;
        public static final int odd_unit = 2131690001;
        /**
         * The oq_ entries hold 2131690019–2131690021 for the three TT_ names, 2131690023 for
         * oq_buy, 2131690046 for oq_sell, and 2131690050–2131690051 for the two session names.
         * Uppercase TT_ sorts before lowercase buy.
         */
        public static final int oq_TT_PreOrder = 2131690019;
        public static final int oq_TT_Stop = 2131690020;
        public static final int oq_TT_Trade = 2131690021;
        public static final int oq_buy = 2131690023;
        public static final int oq_sell = 2131690046;
        public static final int oq_session_after = 2131690050;
        public static final int oq_session_normal = 2131690051;
        /**
         * Isolated values follow: price_unit 2131690059, the two query_server entries
         * 2131690070–2131690071, status_bar_notification_info_overflow 2131690118 and stock_unit
         * 2131690119. After these, the string_ block begins.
         */
        public static final int price_unit = 2131690059;
        public static final int query_server = 2131690070;
        public static final int query_server_error = 2131690071;
        public static final int status_bar_notification_info_overflow = 2131690118;
        public static final int stock_unit = 2131690119;
        /**
         * From here to string_TAT_William_Lookup at 2131690426 there are 280 entries across a span
         * of 290 numbers. The only ten numbers skipped inside that span are 2131690205–2131690208
         * and 2131690211–2131690216, both in the string_LOG_ group below.
         */
        public static final int string_CA_Title_Extend = 2131690137;
        public static final int string_CHART_Setting = 2131690138;
        public static final int string_CHA_ChartTerm = 2131690139;
        public static final int string_CHA_Intraday = 2131690140;
        public static final int string_CHA_OneMonth = 2131690141;
        public static final int string_CHA_OneYear = 2131690142;
        public static final int string_CHA_SixMonth = 2131690143;
        public static final int string_CHA_ThreeMonth = 2131690144;
        public static final int string_Chart_Avg = 2131690145;
        public static final int string_Chart_BidMatchDiff = 2131690146;
        public static final int string_Chart_CDP_AH = 2131690147;
        public static final int string_Chart_CDP_AL = 2131690148;
        public static final int string_Chart_CDP_NH = 2131690149;
        public static final int string_Chart_CDP_NL = 2131690150;
        public static final int string_Chart_NoQuotePrice = 2131690151;
        public static final int string_ERR_NetworkError = 2131690152;
        public static final int string_ERR_SystemError = 2131690153;
        public static final int string_FIN_AfterHour = 2131690154;
        public static final int string_FIN_IntraDay = 2131690155;
        public static final int string_FIN_OddLot = 2131690156;
        public static final int string_FIN_RationBar = 2131690157;
        /**
         * The string_GEN_ group is 32 entries long and fully consecutive, 2131690158–2131690189.
         * Because the order is case-sensitive, names such as string_GEN_Ask and
         * string_GEN_AskLabel sit side by side, with the shorter name first.
         */
        public static final int string_GEN_Ask = 2131690158;
        public static final int string_GEN_AskLabel = 2131690159;
        public static final int string_GEN_Bid = 2131690160;
        public static final int string_GEN_BidLabel = 2131690161;
        public static final int string_GEN_Big = 2131690162;
        public static final int string_GEN_ChangePercent = 2131690163;
        public static final int string_GEN_ChinaUnit = 2131690164;
        public static final int string_GEN_Close = 2131690165;
        public static final int string_GEN_Default = 2131690166;
        public static final int string_GEN_DefaultNoData = 2131690167;
        public static final int string_GEN_FutureUnit = 2131690168;
        public static final int string_GEN_GldUnit = 2131690169;
        public static final int string_GEN_GldUnit_s = 2131690170;
        public static final int string_GEN_High = 2131690171;
        public static final int string_GEN_LogoutMessage = 2131690172;
        public static final int string_GEN_Low = 2131690173;
        public static final int string_GEN_Minute = 2131690174;
        public static final int string_GEN_Net_Error = 2131690175;
        public static final int string_GEN_Net_Timeout = 2131690176;
        public static final int string_GEN_NoActiveNetwork = 2131690177;
        public static final int string_GEN_OddUnit = 2131690178;
        public static final int string_GEN_Open = 2131690179;
        public static final int string_GEN_Percentage = 2131690180;
        public static final int string_GEN_Rise = 2131690181;
        public static final int string_GEN_SizeUnit = 2131690182;
        public static final int string_GEN_Small = 2131690183;
        public static final int string_GEN_Spot_Connected = 2131690184;
        public static final int string_GEN_Spot_Connecting = 2131690185;
        public static final int string_GEN_Spot_Disconnected = 2131690186;
        public static final int string_GEN_Spot_NoActiveNetwork = 2131690187;
        public static final int string_GEN_StockUnit = 2131690188;
        public static final int string_GEN_Time = 2131690189;
        /**
         * The five string_GRACOLOR_ entries take 2131690190–2131690194. The string_LOG_ERR_ group
         * follows directly at 2131690195 without a gap.
         */
        public static final int string_GRACOLOR_Default = 2131690190;
        public static final int string_GRACOLOR_SYM_CHART_Downlimit = 2131690191;
        public static final int string_GRACOLOR_SYM_CHART_Uplimit = 2131690192;
        public static final int string_GRACOLOR_SYM_Toolbar_BUTTON_Check = 2131690193;
        public static final int string_GRACOLOR_SYM_Toolbar_BUTTON_UnCheck = 2131690194;
        public static final int string_LOG_ERR_InvalidAccount = 2131690195;
        public static final int string_LOG_ERR_InvalidCampID = 2131690196;
        public static final int string_LOG_ERR_InvalidIDCharacter = 2131690197;
        public static final int string_LOG_ERR_InvalidIId = 2131690198;
        public static final int string_LOG_ERR_InvalidPassword = 2131690199;
        public static final int string_LOG_ERR_InvalidSubCompany = 2131690200;
        public static final int string_LOG_ERR_LoginErrorTerm = 2131690201;
        public static final int string_LOG_ERR_LoginFail = 2131690202;
        public static final int string_LOG_ERR_LoginUnknownFail = 2131690203;
        /**
         * This is the first gap inside the string_ block. string_LOG_XQAccountExists is 2131690204
         * but string_LOG_XQLoginTerm is 2131690209, so 2131690205–2131690208 do not appear in this
         * table.
         */
        public static final int string_LOG_XQAccountExists = 2131690204;
        public static final int string_LOG_XQLoginTerm = 2131690209;
        /**
         * The second gap: string_LOG_XQOKMsg is 2131690210 and string_LOG_XTAccountHint is
         * 2131690217, so 2131690211–2131690216 are skipped. No other number between 2131690137 and
         * 2131690426 is missing.
         */
        public static final int string_LOG_XQOKMsg = 2131690210;
        public static final int string_LOG_XTAccountHint = 2131690217;
        public static final int string_LOG_XTClear = 2131690218;
        public static final int string_LOG_XTLogin = 2131690219;
        public static final int string_LOG_XTLoginTerm = 2131690220;
        public static final int string_LOG_XTRememberAccount = 2131690221;
        /**
         * The string_NEW_ group runs 23 entries, 2131690222–2131690244, with no gaps.
         * string_NEW_ERR_NewsErrorTerm comes first because uppercase 'E' and 'R' sort ahead of the
         * mixed-case names that follow.
         */
        public static final int string_NEW_ERR_NewsErrorTerm = 2131690222;
        public static final int string_NEW_EmailShare = 2131690223;
        public static final int string_NEW_FBMsgTitle = 2131690224;
        public static final int string_NEW_FBShare = 2131690225;
        public static final int string_NEW_LineShare = 2131690226;
        public static final int string_NEW_News = 2131690227;
        public static final int string_NEW_NewsContentUpdate = 2131690228;
        public static final int string_NEW_NewsDefaultTitle = 2131690229;
        public static final int string_NEW_NewsNoData = 2131690230;
        public static final int string_NEW_NewsProvider = 2131690231;
        public static final int string_NEW_NewsRelated = 2131690232;
        public static final int string_NEW_NewsSearch = 2131690233;
        public static final int string_NEW_NewsSearchHint = 2131690234;
        public static final int string_NEW_NewsShare = 2131690235;
        public static final int string_NEW_NewsShareFail = 2131690236;
        public static final int string_NEW_NewsShareSuccess = 2131690237;
        public static final int string_NEW_NewsTerm = 2131690238;
        public static final int string_NEW_NoNewsData = 2131690239;
        public static final int string_NEW_NoRelatedSymbol = 2131690240;
        public static final int string_NEW_NoSharing = 2131690241;
        public static final int string_NEW_SharingCaption = 2131690242;
        public static final int string_NEW_SharingMailSignature = 2131690243;
        public static final int string_NEW_SharingName = 2131690244;
        /**
         * The string_POR_ group covers seventeen consecutive values, 2131690245–2131690261. The
         * four string_POR_ERR_ names sit between AddPortfolioTitle and EditPortfolio in the same
         * ASCII order.
         */
        public static final int string_POR_AddPortfolio = 2131690245;
        public static final int string_POR_AddPortfolioGroup = 2131690246;
        public static final int string_POR_AddPortfolioItem = 2131690247;
        public static final int string_POR_AddPortfolioItemTitle = 2131690248;
        public static final int string_POR_AddPortfolioTitle = 2131690249;
        public static final int string_POR_ERR_AtLeastOneGroup = 2131690250;
        public static final int string_POR_ERR_GroupDuplicated = 2131690251;
        public static final int string_POR_ERR_GroupInvalidString = 2131690252;
        public static final int string_POR_ERR_GroupNameEmpty = 2131690253;
        public static final int string_POR_EditPortfolio = 2131690254;
        public static final int string_POR_EditPortfolioTitle = 2131690255;
        public static final int string_POR_Portfolio = 2131690256;
        public static final int string_POR_PortfolioGroupName = 2131690257;
        public static final int string_POR_PortfolioTerm = 2131690258;
        public static final int string_POR_SaveError = 2131690259;
        public static final int string_POR_SaveSuccess = 2131690260;
        public static final int string_POR_WaitForSavePortfolio = 2131690261;
        /**
         * string_QUO_resetQuoteToDefault (2131690270) comes before string_QuoteErrorTerm
         * (2131690271). Comparing "QUO_" with "Quot", uppercase 'U' (85) sorts before lowercase
         * 'u' (117), so the order is case-sensitive rather than alphabetical by letter.
         */
        public static final int string_QUO_Quote = 2131690262;
        public static final int string_QUO_QuoteAddFav = 2131690263;
        public static final int string_QUO_QuoteAddFavDesc = 2131690264;
        public static final int string_QUO_QuoteFavItemMax = 2131690265;
        public static final int string_QUO_QuoteFieldSetting = 2131690266;
        public static final int string_QUO_QuoteGroupName = 2131690267;
        public static final int string_QUO_QuoteRemoveFav = 2131690268;
        public static final int string_QUO_QuoteRemoveFavDesc = 2131690269;
        public static final int string_QUO_resetQuoteToDefault = 2131690270;
        public static final int string_QuoteErrorTerm = 2131690271;
        public static final int string_QuoteTerm = 2131690272;
        /**
         * The string_SYM_ group spans 33 consecutive values, 2131690273–2131690305. The
         * lowercase-led names such as string_SYM_not_supported and the quote_summary entries
         * follow all uppercase-led SYM names, as ASCII order requires.
         */
        public static final int string_SYM_Alert_Submode_Title1 = 2131690273;
        public static final int string_SYM_Alert_Submode_Title2 = 2131690274;
        public static final int string_SYM_Chart_Submode_Title = 2131690275;
        public static final int string_SYM_EmgQuote_Submode_Title = 2131690276;
        public static final int string_SYM_Event_Submode_Title = 2131690277;
        public static final int string_SYM_NewTickApproach = 2131690278;
        public static final int string_SYM_PVH_Submode_Title = 2131690279;
        public static final int string_SYM_Quote_Submode_Title = 2131690280;
        public static final int string_SYM_Related_Submode_Title = 2131690281;
        public static final int string_SYM_Simulated_Submode_Title = 2131690282;
        public static final int string_SYM_Simulated_Submode_Title_2 = 2131690283;
        public static final int string_SYM_Symbol = 2131690284;
        public static final int string_SYM_SymbolEventNoData = 2131690285;
        public static final int string_SYM_SymbolNoData = 2131690286;
        public static final int string_SYM_SymbolSearchDefaultTitle = 2131690287;
        public static final int string_SYM_SymbolSearchHint = 2131690288;
        public static final int string_SYM_SymbolSearchNoData = 2131690289;
        public static final int string_SYM_SymbolSearchTitle = 2131690290;
        public static final int string_SYM_SymbolSearch_fullscreen_title = 2131690291;
        public static final int string_SYM_SymbolSearch_fullscreen_title2 = 2131690292;
        public static final int string_SYM_SymbolTickNoData = 2131690293;
        public static final int string_SYM_TickPreMarketTrading = 2131690294;
        public static final int string_SYM_Tick_Submode_Title = 2131690295;
        public static final int string_SYM_Warrant_Submode_Title = 2131690296;
        public static final int string_SYM_not_supported = 2131690297;
        public static final int string_SYM_quote_summary_best_ask_size = 2131690298;
        public static final int string_SYM_quote_summary_best_bid_size = 2131690299;
        public static final int string_SYM_simulated_tick_before_close = 2131690300;
        public static final int string_SYM_simulated_tick_before_open = 2131690301;
        public static final int string_SYM_support_pressure_table_Submode_Title = 2131690302;
        public static final int string_SYM_support_pressure_table_Submode_Title1 = 2131690303;
        public static final int string_SYM_support_pressure_table_level_price = 2131690304;
        public static final int string_SYM_support_pressure_table_level_type = 2131690305;
        /**
         * The string_TAT_ group is the longest consecutive run in this table: 121 entries holding
         * 2131690306–2131690426, from string_TAT_ADI_Lookup to string_TAT_William_Lookup, one
         * number per entry.
         */
        public static final int string_TAT_ADI_Lookup = 2131690306;
        public static final int string_TAT_AR_Lookup = 2131690307;
        public static final int string_TAT_AccuBAMatchSizeDiff = 2131690308;
        public static final int string_TAT_AccuBTATSizeNet = 2131690309;
        public static final int string_TAT_AligatorJaw = 2131690310;
        public static final int string_TAT_AligatorLip = 2131690311;
        public static final int string_TAT_AligatorTooth = 2131690312;
        public static final int string_TAT_BADIFF_FUTURE_OPTION = 2131690313;
        public static final int string_TAT_BADIFF_TSE = 2131690314;
        public static final int string_TAT_BASIZEDIFF_FUTURE_OPTION = 2131690315;
        public static final int string_TAT_BASIZEDIFF_TSE = 2131690316;
        public static final int string_TAT_BBandWidth = 2131690317;
        public static final int string_TAT_BBandWidth_EMA = 2131690318;
        public static final int string_TAT_BBand_LookupDB = 2131690319;
        public static final int string_TAT_BBand_LookupMA = 2131690320;
        public static final int string_TAT_BBand_LookupUB = 2131690321;
        public static final int string_TAT_BIAS_Lookup = 2131690322;
        public static final int string_TAT_BR_Lookup = 2131690323;
        public static final int string_TAT_BTATSizeNet = 2131690324;
        public static final int string_TAT_BigAccBuySellOverNet = 2131690325;
        public static final int string_TAT_BigBuySellOverNet = 2131690326;
        public static final int string_TAT_BranchesOfTrading = 2131690327;
        public static final int string_TAT_CCI_Lookup = 2131690328;
        public static final int string_TAT_CDP_AH = 2131690329;
        public static final int string_TAT_CDP_AL = 2131690330;
        public static final int string_TAT_CDP_CDP = 2131690331;
        public static final int string_TAT_CDP_NH = 2131690332;
        public static final int string_TAT_CDP_NL = 2131690333;
        public static final int string_TAT_Change = 2131690334;
        public static final int string_TAT_ChoiceIndicator = 2131690335;
        public static final int string_TAT_DMI_Lookup_ADX = 2131690336;
        public static final int string_TAT_DMI_Lookup_DIMinus = 2131690337;
        public static final int string_TAT_DMI_Lookup_DIPlus = 2131690338;
        public static final int string_TAT_Diff = 2131690339;
        public static final int string_TAT_DistriIndex_MA = 2131690340;
        public static final int string_TAT_DistriIndex_OBT = 2131690341;
        public static final int string_TAT_DistriIndex_Unit = 2131690342;
        public static final int string_TAT_EMV = 2131690343;
        public static final int string_TAT_EMVA = 2131690344;
        public static final int string_TAT_ERC = 2131690345;
        public static final int string_TAT_FastKD_Lookup_FD = 2131690346;
        public static final int string_TAT_FastKD_Lookup_FK = 2131690347;
        public static final int string_TAT_Foreign_Allexceed = 2131690348;
        public static final int string_TAT_Foreign_Exceed = 2131690349;
        public static final int string_TAT_Foreign_Own = 2131690350;
        /**
         * The Freq entries show the same case-sensitive rule inside one group. FreqAdjDay,
         * FreqAdjMonth and FreqAdjWeek (2131690351–2131690353) come before FreqDay (2131690354)
         * because 'A' precedes 'D'.
         */
        public static final int string_TAT_FreqAdjDay = 2131690351;
        public static final int string_TAT_FreqAdjMonth = 2131690352;
        public static final int string_TAT_FreqAdjWeek = 2131690353;
        public static final int string_TAT_FreqDay = 2131690354;
        public static final int string_TAT_FreqMin = 2131690355;
        public static final int string_TAT_FreqMonth = 2131690356;
        public static final int string_TAT_FreqWeek = 2131690357;
        public static final int string_TAT_InVaild = 2131690358;
        public static final int string_TAT_KDJ_Lookup_D = 2131690359;
        public static final int string_TAT_KDJ_Lookup_J = 2131690360;
        public static final int string_TAT_KDJ_Lookup_K = 2131690361;
        public static final int string_TAT_KDJ_Lookup_RSV = 2131690362;
        public static final int string_TAT_KD_Lookup_D = 2131690363;
        public static final int string_TAT_KD_Lookup_K = 2131690364;
        public static final int string_TAT_KD_Lookup_RSV = 2131690365;
        public static final int string_TAT_LargeTrans_GrandTotal = 2131690366;
        public static final int string_TAT_LargeTrans_NetBuySell = 2131690367;
        public static final int string_TAT_MACD_Lookup_DIF = 2131690368;
        public static final int string_TAT_MACD_Lookup_MACD = 2131690369;
        public static final int string_TAT_MACD_Lookup_OSC = 2131690370;
        public static final int string_TAT_MAChannel_LookupDB = 2131690371;
        public static final int string_TAT_MAChannel_LookupMA = 2131690372;
        public static final int string_TAT_MAChannel_LookupUB = 2131690373;
        public static final int string_TAT_MA_Lookup = 2131690374;
        public static final int string_TAT_MTM = 2131690375;
        public static final int string_TAT_MTM_SMA = 2131690376;
        public static final int string_TAT_MarginDayTradeRatio = 2131690377;
        public static final int string_TAT_MarginLongRatio = 2131690378;
        public static final int string_TAT_MarginShortRatio = 2131690379;
        public static final int string_TAT_MinTableTitle = 2131690380;
        public static final int string_TAT_MonthlyIncome = 2131690381;
        public static final int string_TAT_MonthlyIncomeRatio_M = 2131690382;
        public static final int string_TAT_MonthlyIncomeRatio_Y = 2131690383;
        public static final int string_TAT_NVI_Lookup = 2131690384;
        public static final int string_TAT_NoData = 2131690385;
        public static final int string_TAT_OBBSAmount_GrandTotal = 2131690386;
        public static final int string_TAT_OBBSAmount_NetBuySell = 2131690387;
        public static final int string_TAT_OBV_Lookup = 2131690388;
        public static final int string_TAT_PSY_Lookup = 2131690389;
        public static final int string_TAT_PVI_Lookup = 2131690390;
        public static final int string_TAT_PercentB = 2131690391;
        public static final int string_TAT_PercentBMA = 2131690392;
        public static final int string_TAT_RC = 2131690393;
        public static final int string_TAT_RSI_Lookup = 2131690394;
        public static final int string_TAT_RefProduct_Price = 2131690395;
        public static final int string_TAT_RefProduct_Rise = 2131690396;
        public static final int string_TAT_RefProduct_Time = 2131690397;
        public static final int string_TAT_RefProduct_TotalVolume = 2131690398;
        public static final int string_TAT_RefProduct_Volume = 2131690399;
        public static final int string_TAT_RetailAccBuySellOverNet = 2131690400;
        public static final int string_TAT_SAR_Lookup = 2131690401;
        public static final int string_TAT_Setting = 2131690402;
        public static final int string_TAT_ShareHolding_Major = 2131690403;
        public static final int string_TAT_ShareHolding_Retail = 2131690404;
        public static final int string_TAT_StockDayTrade_DayTrade = 2131690405;
        public static final int string_TAT_StockDayTrade_Rate = 2131690406;
        /**
         * The seven string_TAT_TASetting_ entries hold 2131690407–2131690413. After them come the
         * six Top3Corporation names at 2131690414–2131690419, keeping the run unbroken.
         */
        public static final int string_TAT_TASetting_HideIndicatorItem_MainChart = 2131690407;
        public static final int string_TAT_TASetting_HideIndicatorItem_SubChart = 2131690408;
        public static final int string_TAT_TASetting_HideIndicatorItem_SwitchText_Hide = 2131690409;
        public static final int string_TAT_TASetting_HideIndicatorItem_SwitchText_Show = 2131690410;
        public static final int string_TAT_TASetting_ShowMainChartVolumeOverlapText = 2131690411;
        public static final int string_TAT_TASetting_ShowOddText = 2131690412;
        public static final int string_TAT_TASetting_ShowWholeText = 2131690413;
        public static final int string_TAT_Top3CorporationOIBuy = 2131690414;
        public static final int string_TAT_Top3CorporationOINet = 2131690415;
        public static final int string_TAT_Top3CorporationOISell = 2131690416;
        public static final int string_TAT_Top3CorporationSizeBuy = 2131690417;
        public static final int string_TAT_Top3CorporationSizeNet = 2131690418;
        public static final int string_TAT_Top3CorporationSizeSell = 2131690419;
        public static final int string_TAT_VAOsc_Lookup = 2131690420;
        public static final int string_TAT_VR_Lookup = 2131690421;
        public static final int string_TAT_ValueOutOfRange = 2131690422;
        public static final int string_TAT_ValueOutOfRangeDescription = 2131690423;
        public static final int string_TAT_Volume_Lookup_MA = 2131690424;
        public static final int string_TAT_WHOLEODD_DIFF = 2131690425;
        public static final int string_TAT_William_Lookup = 2131690426;
        /**
         * This is a blank final rather than a constant variable: it has no initializer and gets
         * 2131690427 in the static block below. Reading it compiles to a field access, not an
         * inlined literal, and the first such read initializes StringIds. It also cannot serve as
         * a switch case label, since case labels require constant expressions.
         */
        public static final int string_TRA_AllAccount;
        /**
         * This is the second blank final, set to 2131690428 in the static block. Together with the
         * field above it fills the numbers between string_TAT_William_Lookup (2131690426) and
         * string_TRA_AutoStrategy (2131690429), so ascending order holds. javac requires the
         * static block to assign it exactly once.
         */
        public static final int string_TRA_AllAutoStrategy;
        /**
         * From here the values run without gaps from 2131690429 through string_URLSA_title at
         * 2131690535. Counting both blank finals, the string_TRA_ group spans
         * 2131690427–2131690479.
         */
        public static final int string_TRA_AutoStrategy = 2131690429;
        public static final int string_TRA_Buy = 2131690430;
        public static final int string_TRA_Buy_Price = 2131690431;
        public static final int string_TRA_CloseAll = 2131690432;
        /**
         * The six string_TRA_Connect_ entries take 2131690433–2131690438. Connected, Connecting
         * and Disconnect come first because uppercase 'C' and 'D' sort before 'L', 'T' and 'W'.
         */
        public static final int string_TRA_Connect_Connected = 2131690433;
        public static final int string_TRA_Connect_Connecting = 2131690434;
        public static final int string_TRA_Connect_Disconnect = 2131690435;
        public static final int string_TRA_Connect_LongPolling = 2131690436;
        public static final int string_TRA_Connect_TCP = 2131690437;
        public static final int string_TRA_Connect_WebSocket = 2131690438;
        public static final int string_TRA_FutureM_Order_Box_BuyTitle = 2131690439;
        public static final int string_TRA_FutureM_Order_Box_SellTitle = 2131690440;
        public static final int string_TRA_Future_Order_Box_Title = 2131690441;
        public static final int string_TRA_HoldingQuote = 2131690442;
        public static final int string_TRA_MarketPrice = 2131690443;
        public static final int string_TRA_MatchReport = 2131690444;
        public static final int string_TRA_MenuMatch = 2131690445;
        public static final int string_TRA_Month = 2131690446;
        public static final int string_TRA_New_Password = 2131690447;
        public static final int string_TRA_New_Password_Confirm = 2131690448;
        public static final int string_TRA_OptionM_Order_Box_Title = 2131690449;
        public static final int string_TRA_Option_Call = 2131690450;
        public static final int string_TRA_Option_Order_Box_Title = 2131690451;
        public static final int string_TRA_Option_PUT = 2131690452;
        public static final int string_TRA_Option_StrikePrice = 2131690453;
        public static final int string_TRA_Original_Password = 2131690454;
        public static final int string_TRA_Price = 2131690455;
        public static final int string_TRA_Product1 = 2131690456;
        public static final int string_TRA_Product2 = 2131690457;
        public static final int string_TRA_Qty = 2131690458;
        public static final int string_TRA_Sell = 2131690459;
        public static final int string_TRA_Sell_Price = 2131690460;
        /**
         * The string_TRA_Strategy entries use two-digit suffixes and hold 2131690461–2131690476.
         * string_TRA_StrategyCustom follows at 2131690477 because the digit '4' (52) sorts before
         * 'C' (67).
         */
        public static final int string_TRA_Strategy00 = 2131690461;
        public static final int string_TRA_Strategy01 = 2131690462;
        public static final int string_TRA_Strategy02 = 2131690463;
        public static final int string_TRA_Strategy10 = 2131690464;
        public static final int string_TRA_Strategy11 = 2131690465;
        public static final int string_TRA_Strategy12 = 2131690466;
        public static final int string_TRA_Strategy20 = 2131690467;
        public static final int string_TRA_Strategy21 = 2131690468;
        public static final int string_TRA_Strategy30 = 2131690469;
        public static final int string_TRA_Strategy31 = 2131690470;
        public static final int string_TRA_Strategy32 = 2131690471;
        public static final int string_TRA_Strategy33 = 2131690472;
        public static final int string_TRA_Strategy40 = 2131690473;
        public static final int string_TRA_Strategy41 = 2131690474;
        public static final int string_TRA_Strategy42 = 2131690475;
        public static final int string_TRA_Strategy43 = 2131690476;
        public static final int string_TRA_StrategyCustom = 2131690477;
        public static final int string_TRA_TotalQty = 2131690478;
        public static final int string_TRA_TradeSetting = 2131690479;
        /**
         * string_Tradebutton_Type1 follows string_TRA_TradeSetting because uppercase 'R' (82)
         * sorts before lowercase 'r' (114). The four Type entries hold 2131690480–2131690483.
         */
        public static final int string_Tradebutton_Type1 = 2131690480;
        public static final int string_Tradebutton_Type2 = 2131690481;
        public static final int string_Tradebutton_Type3 = 2131690482;
        public static final int string_Tradebutton_Type4 = 2131690483;
        /**
         * The string_UIT_ group has 41 entries, 2131690484–2131690524, all consecutive. Pairs such
         * as string_UIT_Day and string_UIT_Day_K sit together because a name sorts before any
         * longer name it is a prefix of.
         */
        public static final int string_UIT_About = 2131690484;
        public static final int string_UIT_AdjDay_K = 2131690485;
        public static final int string_UIT_AdjMonth_K = 2131690486;
        public static final int string_UIT_AdjWeek_K = 2131690487;
        public static final int string_UIT_Back = 2131690488;
        public static final int string_UIT_Cancel = 2131690489;
        public static final int string_UIT_Close = 2131690490;
        public static final int string_UIT_Complete = 2131690491;
        public static final int string_UIT_Confirm = 2131690492;
        public static final int string_UIT_ConnectStatu = 2131690493;
        public static final int string_UIT_Day = 2131690494;
        public static final int string_UIT_Day_K = 2131690495;
        public static final int string_UIT_Delete = 2131690496;
        public static final int string_UIT_Edit = 2131690497;
        public static final int string_UIT_ExitApp = 2131690498;
        public static final int string_UIT_Ignore = 2131690499;
        public static final int string_UIT_Intraday = 2131690500;
        public static final int string_UIT_LogoutTime = 2131690501;
        public static final int string_UIT_Min = 2131690502;
        public static final int string_UIT_Min_K = 2131690503;
        public static final int string_UIT_Month = 2131690504;
        public static final int string_UIT_Month_K = 2131690505;
        public static final int string_UIT_No = 2131690506;
        public static final int string_UIT_OneMonth = 2131690507;
        public static final int string_UIT_OneYear = 2131690508;
        public static final int string_UIT_Reset = 2131690509;
        public static final int string_UIT_Retry = 2131690510;
        public static final int string_UIT_Save = 2131690511;
        public static final int string_UIT_Select = 2131690512;
        public static final int string_UIT_Setting = 2131690513;
        public static final int string_UIT_SixMonth = 2131690514;
        public static final int string_UIT_Submit = 2131690515;
        public static final int string_UIT_SwitchOff = 2131690516;
        public static final int string_UIT_SwitchOn = 2131690517;
        public static final int string_UIT_SystemGuideTitle = 2131690518;
        public static final int string_UIT_SystemSetting = 2131690519;
        public static final int string_UIT_ThreeMonth = 2131690520;
        public static final int string_UIT_Warning = 2131690521;
        public static final int string_UIT_Week = 2131690522;
        public static final int string_UIT_Week_K = 2131690523;
        public static final int string_UIT_Yes = 2131690524;
        public static final int string_UNI_Billion = 2131690525;
        public static final int string_UNI_Billion_En = 2131690526;
        public static final int string_UNI_HundredMillion = 2131690527;
        public static final int string_UNI_HundredThousand = 2131690528;
        public static final int string_UNI_Million = 2131690529;
        public static final int string_UNI_Million_En = 2131690530;
        public static final int string_UNI_TenThousand = 2131690531;
        public static final int string_UNI_Thousand = 2131690532;
        public static final int string_UNI_Thousand_En = 2131690533;
        public static final int string_UNI_Trillion = 2131690534;
        public static final int string_URLSA_title = 2131690535;
        /**
         * The lowercase string_ names start here at 2131690682. Lowercase 'c' (99) sorts after
         * uppercase 'U' (85), so this group follows all the uppercase-led string_ names. The
         * values jump 147 above 2131690535.
         */
        public static final int string_confirm_view_custom_day_trade_text = 2131690682;
        /**
         * string_custom_preorder is 2131690687, and the two string_custom_trade_confirm_ entries
         * are 2131690689–2131690690. 2131690688 does not appear in this table.
         */
        public static final int string_custom_preorder = 2131690687;
        public static final int string_custom_trade_confirm_date_fo = 2131690689;
        public static final int string_custom_trade_confirm_info_text = 2131690690;
        /**
         * The values spread out from here: string_day and the two day_trade entries are
         * 2131690693–2131690695, string_diff_user_login_msg is 2131690699, string_field_price is
         * 2131690730 and string_hour is 2131690886.
         */
        public static final int string_day = 2131690693;
        public static final int string_day_trade_off = 2131690694;
        public static final int string_day_trade_on = 2131690695;
        public static final int string_diff_user_login_msg = 2131690699;
        public static final int string_field_price = 2131690730;
        public static final int string_hour = 2131690886;
        /**
         * string_minutes at 2131691001 is the first value above 2131691000. The nine
         * string_msg_ca_ entries that follow are consecutive, 2131691064–2131691072.
         */
        public static final int string_minutes = 2131691001;
        public static final int string_msg_ca_apply_hint = 2131691064;
        public static final int string_msg_ca_apply_hint_no = 2131691065;
        public static final int string_msg_ca_apply_hint_yes = 2131691066;
        public static final int string_msg_ca_data_error = 2131691067;
        public static final int string_msg_ca_delete_hint = 2131691068;
        public static final int string_msg_ca_extend_hint = 2131691069;
        public static final int string_msg_ca_extend_hint_no = 2131691070;
        public static final int string_msg_ca_extend_hint_yes = 2131691071;
        public static final int string_msg_ca_no_ca_error = 2131691072;
        /**
         * Three isolated runs come next: string_order_cmd_timeout 2131691118, the two
         * portfolio_upload entries 2131691221–2131691222, and the three quote_delay entries
         * 2131691235–2131691237.
         */
        public static final int string_order_cmd_timeout = 2131691118;
        public static final int string_portfolio_upload_btn_name = 2131691221;
        public static final int string_portfolio_upload_msg = 2131691222;
        public static final int string_quote_delay_1440_min = 2131691235;
        public static final int string_quote_delay_close = 2131691236;
        public static final int string_quote_delay_x_min = 2131691237;
        /**
         * string_sc_sensor_name is 2131691261 and string_second is 2131691267. The nine
         * string_sensor_ entries that follow hold 2131691271–2131691279 without gaps.
         */
        public static final int string_sc_sensor_name = 2131691261;
        public static final int string_second = 2131691267;
        public static final int string_sensor_bs_dec_buy = 2131691271;
        public static final int string_sensor_bs_dec_none = 2131691272;
        public static final int string_sensor_bs_dec_sell = 2131691273;
        public static final int string_sensor_no_alert_user_subscribe = 2131691274;
        public static final int string_sensor_no_search_result = 2131691275;
        public static final int string_sensor_no_subscribe = 2131691276;
        public static final int string_sensor_no_trigger = 2131691277;
        public static final int string_sensor_no_trigger_radar = 2131691278;
        public static final int string_sensor_radar_help_link = 2131691279;
        /**
         * The four setting_grid_view_bottom entries take 2131691294–2131691297. The ten
         * string_settle_state_ entries follow at 2131691318–2131691327, with the numbered
         * simulate_trading names in digit order.
         */
        public static final int string_setting_grid_view_bottom_futures = 2131691294;
        public static final int string_setting_grid_view_bottom_option = 2131691295;
        public static final int string_setting_grid_view_bottom_title = 2131691296;
        public static final int string_setting_grid_view_bottom_warrants = 2131691297;
        public static final int string_settle_state_extend_trading = 2131691318;
        public static final int string_settle_state_invalid = 2131691319;
        public static final int string_settle_state_normal = 2131691320;
        public static final int string_settle_state_not_ready = 2131691321;
        public static final int string_settle_state_settle = 2131691322;
        public static final int string_settle_state_simulate_trading1 = 2131691323;
        public static final int string_settle_state_simulate_trading2 = 2131691324;
        public static final int string_settle_state_simulate_trading3 = 2131691325;
        public static final int string_settle_state_simulate_trading4 = 2131691326;
        public static final int string_settle_state_stop_trading = 2131691327;
        /**
         * string_target_screen_with is 2131691433. The four string_trade_state_ and two
         * string_trade_subcompany_ entries then hold the consecutive values 2131691638–2131691643.
         */
        public static final int string_target_screen_with = 2131691433;
        public static final int string_trade_state_default = 2131691638;
        public static final int string_trade_state_normal = 2131691639;
        public static final int string_trade_state_pause_down = 2131691640;
        public static final int string_trade_state_pause_up = 2131691641;
        public static final int string_trade_subcompany_future = 2131691642;
        public static final int string_trade_subcompany_stock = 2131691643;
        /**
         * string_unit is 2131691658, followed by the six string_updown_state_ entries at
         * 2131691659–2131691664. The two string_warrant_ entries are 2131691666 and 2131691668,
         * skipping 2131691667.
         */
        public static final int string_unit = 2131691658;
        public static final int string_updown_state_down_minus = 2131691659;
        public static final int string_updown_state_down_triangle = 2131691660;
        public static final int string_updown_state_even = 2131691661;
        public static final int string_updown_state_not_sed = 2131691662;
        public static final int string_updown_state_up_plus = 2131691663;
        public static final int string_updown_state_up_triangle = 2131691664;
        public static final int string_warrant_Edit = 2131691666;
        public static final int string_warrant_filter_search = 2131691668;
        /**
         * The string_widget_ca_ entries run 2131691732–2131691738, 2131691741–2131691757, then
         * 2131691759–2131691763. The numbers 2131691739–2131691740 and 2131691758 are absent, the
         * last one between string_widget_ca_error_pwd and string_widget_ca_extend_cancel_content.
         */
        public static final int string_widget_ca_activate_ad = 2131691732;
        public static final int string_widget_ca_activate_birth = 2131691733;
        public static final int string_widget_ca_activate_day_text = 2131691734;
        public static final int string_widget_ca_activate_month_text = 2131691735;
        public static final int string_widget_ca_activate_pid = 2131691736;
        public static final int string_widget_ca_activate_roc = 2131691737;
        public static final int string_widget_ca_activate_year_text = 2131691738;
        public static final int string_widget_ca_apply_ca_birthday_hint = 2131691741;
        public static final int string_widget_ca_apply_ca_birthday_text = 2131691742;
        public static final int string_widget_ca_apply_ca_capwd_empty = 2131691743;
        public static final int string_widget_ca_apply_ca_date_cant_empty = 2131691744;
        public static final int string_widget_ca_apply_ca_date_empty = 2131691745;
        public static final int string_widget_ca_apply_ca_date_error = 2131691746;
        public static final int string_widget_ca_apply_ca_date_picker_text = 2131691747;
        public static final int string_widget_ca_apply_ca_loginpwd_empty = 2131691748;
        public static final int string_widget_ca_apply_ca_verify_ca_birthday_tip_message = 2131691749;
        public static final int string_widget_ca_apply_ca_verify_ca_pwd_edit_hint = 2131691750;
        public static final int string_widget_ca_apply_cancel_content = 2131691751;
        public static final int string_widget_ca_birth_empty = 2131691752;
        public static final int string_widget_ca_enter_cert_pwd = 2131691753;
        public static final int string_widget_ca_enter_pid = 2131691754;
        public static final int string_widget_ca_enter_pwd = 2131691755;
        public static final int string_widget_ca_error_pid = 2131691756;
        public static final int string_widget_ca_error_pwd = 2131691757;
        public static final int string_widget_ca_extend_cancel_content = 2131691759;
        public static final int string_widget_ca_hint_Cert_pwd = 2131691760;
        public static final int string_widget_ca_hint_pid = 2131691761;
        public static final int string_widget_ca_hint_pwd = 2131691762;
        public static final int string_widget_ca_notice = 2131691763;
        /**
         * The 25 system_setting_item_tag_ entries hold the unbroken run 2131691882–2131691906.
         * Mixed-case suffixes such as match_hint_auto_hide sort after manageAccount because '_'
         * (95) is lower than 'n' (110) only after the shared "ma" prefix is compared.
         */
        public static final int system_setting_item_tag_aboutApp = 2131691882;
        public static final int system_setting_item_tag_autoLogoutPeriod = 2131691883;
        public static final int system_setting_item_tag_exitApp = 2131691884;
        public static final int system_setting_item_tag_fingerPrintLogin = 2131691885;
        public static final int system_setting_item_tag_logoutApp = 2131691886;
        public static final int system_setting_item_tag_manageAccount = 2131691887;
        public static final int system_setting_item_tag_match_hint_auto_hide = 2131691888;
        public static final int system_setting_item_tag_pushNotification_auto_hide = 2131691889;
        public static final int system_setting_item_tag_reportBug = 2131691890;
        public static final int system_setting_item_tag_resetDefault = 2131691891;
        public static final int system_setting_item_tag_settingPushNotification = 2131691892;
        public static final int system_setting_item_tag_showMatchHint = 2131691893;
        public static final int system_setting_item_tag_showMatchHintTone = 2131691894;
        public static final int system_setting_item_tag_showOrderHint = 2131691895;
        public static final int system_setting_item_tag_showPurchaseNotification = 2131691896;
        public static final int system_setting_item_tag_showPushNotification = 2131691897;
        public static final int system_setting_item_tag_showPushNotificationTone = 2131691898;
        public static final int system_setting_item_tag_showQuoteSubTitle = 2131691899;
        public static final int system_setting_item_tag_showSymbolStatus = 2131691900;
        public static final int system_setting_item_tag_simulateUpdate = 2131691901;
        public static final int system_setting_item_tag_systemMsg = 2131691902;
        public static final int system_setting_item_tag_systemStatus = 2131691903;
        public static final int system_setting_item_tag_tradeSetting = 2131691904;
        public static final int system_setting_item_tag_userGuide = 2131691905;
        public static final int system_setting_item_tag_wakeLock = 2131691906;
        /**
         * The trade_orderquery_ entries take 2131692036 and then 2131692040–2131692042, leaving
         * 2131692037–2131692039 out of this table.
         */
        public static final int trade_orderquery_condition = 2131692036;
        public static final int trade_orderquery_selectInterval = 2131692040;
        public static final int trade_orderquery_setting_refresh_item = 2131692041;
        public static final int trade_orderquery_setting_title_item = 2131692042;
        /**
         * From here through trade_setting_item_tag_trade_stk_ot, thirty entries hold
         * 2131692048–2131692077 with no gaps. The twelve group_tag names come first, because
         * "group" sorts before "tag" ('g' precedes 't').
         */
        public static final int trade_setting_item_group_tag_change_product_price = 2131692048;
        public static final int trade_setting_item_group_tag_change_product_qty = 2131692049;
        public static final int trade_setting_item_group_tag_change_product_symbol = 2131692050;
        public static final int trade_setting_item_group_tag_fut_volume = 2131692051;
        public static final int trade_setting_item_group_tag_opt_volume = 2131692052;
        public static final int trade_setting_item_group_tag_reset_action = 2131692053;
        public static final int trade_setting_item_group_tag_send_order_price = 2131692054;
        public static final int trade_setting_item_group_tag_send_order_qty = 2131692055;
        public static final int trade_setting_item_group_tag_send_order_symbol = 2131692056;
        public static final int trade_setting_item_group_tag_stk_odd_volume = 2131692057;
        public static final int trade_setting_item_group_tag_stk_volume = 2131692058;
        public static final int trade_setting_item_group_tag_trade_pt = 2131692059;
        public static final int trade_setting_item_tag_bsdirect = 2131692060;
        public static final int trade_setting_item_tag_buy_pt = 2131692061;
        public static final int trade_setting_item_tag_futureTradeConfirm = 2131692062;
        public static final int trade_setting_item_tag_maxFURVolume = 2131692063;
        public static final int trade_setting_item_tag_maxOPTVolume = 2131692064;
        public static final int trade_setting_item_tag_maxOrderQtySwitch = 2131692065;
        public static final int trade_setting_item_tag_maxOverseaFURVolume = 2131692066;
        public static final int trade_setting_item_tag_maxSTKOddVolume = 2131692067;
        public static final int trade_setting_item_tag_maxSTKVolume = 2131692068;
        public static final int trade_setting_item_tag_optionTradeConfirm = 2131692069;
        public static final int trade_setting_item_tag_overseaFutureTradeConfirm = 2131692070;
        public static final int trade_setting_item_tag_sell_pt = 2131692071;
        public static final int trade_setting_item_tag_stockTradeConfirm = 2131692072;
        public static final int trade_setting_item_tag_trade_fut_cond = 2131692073;
        public static final int trade_setting_item_tag_trade_opt_cond = 2131692074;
        public static final int trade_setting_item_tag_trade_stk_cond = 2131692075;
        public static final int trade_setting_item_tag_trade_stk_default_tt = 2131692076;
        public static final int trade_setting_item_tag_trade_stk_ot = 2131692077;
        /**
         * These are the last two entries, 2131692080 and 2131692081, the highest value in the
         * table. That maximum sits 15,791,566 below Integer.MAX_VALUE (2147483647). An int literal
         * above that limit would be rejected at compile time.
         */
        public static final int trade_summary_detail_setting_detail_item = 2131692080;
        public static final int trade_summary_detail_setting_summary_item = 2131692081;

        static {
            // This static block runs once, when StringIds is initialized, and gives the two blank
            // finals their only assignment. It is what makes string_TRA_AllAccount 2131690427.
            // Removing this line would leave that final field unassigned, and javac would refuse
            // to compile the class.
            string_TRA_AllAccount = 2131690427;
            // This line gives string_TRA_AllAutoStrategy its only assignment, 2131690428. The two
            // assignments read no other field, so their relative order in this block has no effect
            // on either value.
            string_TRA_AllAutoStrategy = 2131690428;
        }
    }
}
