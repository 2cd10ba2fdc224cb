/*
 * Names the preference keys used across the app as enum constants, each tied to the literal string
 * under which its value is stored. Code reads and writes through a constant's getKey(), as
 * EncryptedPreference's KeyedItem overloads do, so the string and not the constant name is what
 * lands in SharedPreferences. Changing a string leaves values saved under the old one unread,
 * while renaming a constant keeps them. TitleTableManager prefixes some keys per user before use,
 * such as QUOTE_TITLE_TABLE and TRADE_TITLE_TABLE.
 */
package com.garnebex.djcore.data.preference;

import com.garnebex.djcore.version.KeyedItem;

public enum PreferenceKey implements KeyedItem
{
    APP_SETTING_NAME("xqm4"),
    /**
     * Each caller chooses whether these sign-in values are written encrypted, through the bEncrypt
     * flag of getString and putString; the key itself carries no such choice.
     */
    LOGIN_TYPE("login.logintype"),
    LOGIN_TSID("login.tsid"),
    LOGIN_USERID("login.userid"),
    LOGIN_FULLUSERID("login.fulluserid"),
    LOGIN_FACEBOOKID("login.facebookid"),
    LOGIN_BRANCHID("login.branchid"),
    LOGIN_LOGINMODEID("login.loginmodeid"),

    LOGIN_PASSWORD("login.password"),

    LOGIN_PASSWORD_TYPE("login.passwordtype"),

    LOGIN_REMEMBER_USERID("login.rememberuserid"),

    LOGIN_REMEMBER_PASSWORD("login.rememberpassword"),

    LOGIN_REMEMBER_COMPID("login.remembercompid"),

    LOGIN_ENABLE_OVERSEA("login.enableoversea"),

    LOGIN_MASK_PASSWD("login.maskpasswd"),

    LOGIN_ACCOUNTS("login.accounts"),

    LOGIN_IID_PID_TYPE("login.iid.aid.type"),

    LOGIN_IID_USERID("login.iid.userid"),

    LOGIN_IID_PASSWORD("login.iid.password"),

    LOGIN_IID_PASSWORD_TYPE("login.iid.passwordType"),

    LOGIN_IID_REMEMBER_USERID("login.iid.rememberuserid"),

    LOGIN_IID_REMEMBER_PASSWORD("login.iid.rememberpassword"),

    LOGIN_AID_USERID("login.aid.userid"),

    LOGIN_AID_BRANCH("login.aid.branch"),

    LOGIN_AID_PASSWORD("login.aid.password"),

    LOGIN_AID_PASSWORD_TYPE("login.aid.passwordType"),

    LOGIN_AID_REMEMBER_USERID("login.aid.rememberuserid"),

    LOGIN_AID_REMEMBER_PASSWORD("login.aid.rememberpassword"),

    /**
     * The getter a caller uses fixes each value's type, and SharedPreferences throws
     * ClassCastException when a key is read as a different type from the one written.
     */
    APP_PREFERENCE_READY("app.preferenceready"),

    APP_FINGERPRINT_LOGIN("app.fingerprintlogin"),

    APP_BIOMETRIC_NO_ASK("app.fingerprintlogin.noAskAgain"),

    APP_WAKELOCK("app.wakelock"),

    APP_AUTOLOGOUTPERIOD("app.autologoutperiod"),

    APP_PUSH_NOTIFY_AUTO_HIDE_PERIOD("app.pushnotifyautohideperiod"),

    APP_MATCH_HINT_AUTO_HIDE_PERIOD("app.matchhintautohideperiod"),

    APP_SHOWSUBTITLE("app.showsubtitle"),

    APP_SHOWMATCHHINT("app.showmatchhint"),

    APP_SHOWORDERHINT("app.showorderhint"),

    APP_SHOWMATCHHINTTONE("app.showmatchhinttone"),

    APP_SHOWPUSHNOTIFICATION("app.showpushnotification"),

    APP_SHOWPURCHASENOTIFICATION("app.showpurchasenotification"),

    APP_SHOWPUSHNOTIFICATIONSOUND("app.showpushnotificationsound"),

    APP_SIMULATEUPDATE("app.simulateupdate"),

    APP_SHOW_DAY_TRADING_INFO("app.showdaytradinginfo"),

    APP_SHOW_UP_DOWN_MARK("app.showUpDownMark"),

    APP_SKIP_LOGOUT("app.skiplogout"),

    APP_LIGHTING_ORDER("app.lightingOrder"), // 閃電下單(一鍵下單)

    APP_RISK_WARNING("app.riskWarning"),

    APP_ORDER_CONFIRM("app.orderConfirm"), // 確認下單

    APP_DELETE_ORDER_CONFIRM("app.deleteOrderConfirm"), // 確認刪單

    APP_STOCK_FLAG_PRICE("app.stockFlagPrice"),

    APP_OPTION_FLAG_PRICE("app.optionFlagPrice"),

    APP_AUTO_LOCK_SEC("app.autoLockSec"),

    APP_TRANSACTION_REVEAL("app.transactionReveal"), // 顯示成交揭示

    APP_DRAG_CHANGE_PRICE("app.dragChangePrice"), // 設定開啟允許拖曳調整委託價格

    APP_FLASH_PLACE_RISK_NOTICE_CONFIRM("app.flashPlaceRiskNoticeConfirm"),

    APP_COLOR_SETTING_DEFAULT("app.colorSettingDefault"), // 顏色設定

    /**
     * From here the constants drop the upper-case naming but work the same way: the key is exactly
     * the string given, case included.
     */
    TradeSettingDataPreference("trade_setting_data"),

    TradeSettingDefaultAccount("default_trade_account"),

    NewsSearchKeyword("NewsSearchKeyword"),

    NewsProviderParams("NewsProviderParams"),

    NewsContentFontSize("NewsContentFontSize"),

    NewsContentTextSizeIndex("NewsContentTextSizeIndex"),

    SAMode("SAMode"),

    // Technical Analysis
    TAParamPreference("ta_params_list"),

    ChartParamPreference("chart_params_list"),

    ChartOddParamPreference("chart_odd_params_list"),

    ChartDrawerID("STID"),

    /**
     * quote
     */
    QUOTE_GROUP_PARENT_NAME("group_parant_name"),
    QUOTE_LAST_GROUP_ROOT_ID("last_group_root_id"),
    QUOTE_FIRST_INIT_GROUP_ROOT_ID("first_init_group_root_id"),
    QUOTE_FIRST_INIT_GROUP_ID("first_init_group_id"),
    QUOTE_TITLE_TABLE_PREFERENCE_NAME("quote_title_table_pref_name"),
    /**
     * TitleTableManager uses this key with a user-id prefix to store the whole quote column layout
     * as JSON; TRADE_TITLE_TABLE below does the same for the trade layout.
     */
    QUOTE_TITLE_TABLE("QuoteTitleTable"),
    TRADE_TITLE_TABLE("TradeTitleTable"),
    QUOTE_SIDE_BAR_BROWSE_RECORD("quote_sidebar_browse_record"),// 側邊選單
    QUOTE_SIDE_BAR_ALL_BROWSE_RECORD_KEY("quote_sidebar_all_browse_key"),
    // launcher
    LAUNCHER_LAST_ACTIVE_MODE_INDEX("launcher_last_active_mode_index"),
    LAUNCHER_SHOW_DRAG_DROP_HELP("launcher_show_drag_drop_help"),
    WARRANT_SEARCH_HISTORY("warrant_search_history"),
    ALERT_RECORD_SHOW_TRADE_BUTTON("alert_record_show_trade_button"),

    // Order Setting
    FLASH_PLACE_ORDER_CONFIRM_TODAY("flash_place_confirm_today"),
    FLASH_PLACE_DELETE_CONFIRM_TODAY("flash_place_confirm_today"),

    // Order place cache
    PLACE_CACHE_LIST("place_cache_list"),
    PLACE_CACHE_KEEP_ORDER_AFTER_SENDING("place_cache_keep_order_after_sending"),

    // Order Strategy
    STOCK_STRATEGY_FIRST_OPEN_TUTORIAL("stock_strategy_first_open_tutorial"),
    STOCK_STRATEGY_USER_DEF_PARA("stock_strategy_user_def_para"),

    LAUNCHER_DATA_FAV_APP("launcherfavorite.json"),
    HOME_PAGE_INFO("xqm.homePageInfo"),

    // Chart
    CHART_PERMISSION_NOTIFY_DIALOG_SHOWN("chart_permission_notify_dialog_shown"),

    // Version
    DONT_SHOW_VERSION_TOO_OLD("is_show_version_too_old"),

    STOCK_ODD_FEE_MSG_TODAY("stock_odd_fee_msg_today"),
    //show color setting hint or not
    SHOW_COLOR_SETTING_HINT("show_color_setting_hint"),

    SHOW_IMPORT_BROKER_PORTFOLIO_DIALOG("show_import_broker_portfolio_dialog"),

    UID_ACCOUNT_SETTING_NAME("uid_account_setting_name"),

    UID_ACCOUNT_DATA_KEY("uid_account_data_key");

    /**
     * Set once by the constructor and returned unchanged by getKey.
     */
    protected String m_value;

    private PreferenceKey(String value)
    {
        m_value = value;
    }

    /**
     * Lets any constant be passed wherever a KeyedItem key is accepted.
     */
    @Override
    public String getKey()
    {
        return m_value;
    }
}
