package com.garnebex.djcore.util;

import com.garnebex.djcore.version.NamedItem;

public enum CommandId implements NamedItem {
	/**
	 * NONE is the fallback that fromValue returns, and it is also the default mCmdID of a new
	 * UrlCommand.
	 */
	NONE("none"),
	/**
	 * UrlParser gives NAV to every syspage URL, whatever its context text.
	 */
	NAV("navPage"),
	NAV_BACK("backKey"),
	NAV_NEXT("forwardPage"),
	NAV_PREV("backPage"),
	REFRESH("refresh"),
	CHANGE_SYMBOL("changeSymbol"),
	PORTFOLIO_EDIT("editPortfolio"),
	PORTFOLIO_ADD("addPortfolio"),
	VIEW_LOGGING("log"),
	LOGOUT("logout"),
	SETTING("setting"),
	HOME("home"),
	SEARCH("search"),
	RESET_PAGE("clearPageData"),
	FAVORITE("favorite"),
	SAVE_WEBDATA("saveWebData"),
	MEMORY("memory"),

	/**
	 * UrlParser gives NAV_WEB to every http and https URL.
	 */
	NAV_WEB("openHtml"),

	PUSH_MSG_ON_OFF("pushMsgOnOff"),
	TRADE_SYMBOL("tradeSymbol"),
	BUY_SYMBOL("tradeBuy"),
	SELL_SYMBOL("tradeSell"),

	ABOUT("about"),

	SYSTEM_INFO("systemInfo"),

	SYS_STATUS("sysStatus"),

	SYS_SETTING("sysSetting"),

	SYS_MESSAGE("sysMessage"),

	FEEDBACK("feedback"),

	EXIT_ASSIST("exitModalAssist"),

	HELP("help"),
	EXE_COMMAND("exeCommand"),

	SIDEBAR("sidebar"),
	FULLTRADE("fulltrade"),
	SIDEBAR_ITEMSELECT("sidebarSelect"),
	ADD_FAV_ITEM("addFavItem"),
	REMOVE_FAV_ITEM("removeFavItem"),
	SEARCH_CHANGE("changeSymbolBySearch"),
	ANNOUNCE("announce"),

	OPEN_ASSIST_SYMBOL_PAGE("openSymbolPage"),
	OPEN_ASSIST_TRADEPAGE("openTradePage"),
	OPEN_ASSIST_BILLINGPAGE("openBillingPage"),
	OPEN_ASSIST_MESSAGE_CENTER("openMessageCenter"),
	OPEN_MESSAGE_ANNOUNCE("openMessageAnnounce"),
	OPEN_ASSIST_ACCOUNT("openAccPage"),

	SHOW_LOGIN_TRADE_ACCOUNT("showLoginTradeAccount"),
	SHOW_REAL_TRADE_ACCOUNT_DETAIL("showRealTradeAccountDetail"),

    NAV_WEB_HTML("openHtmlText"),
	OPEN_TRADE_SETTING_PAGE("openTradeSettingPage"),
	OPEN_LIGHTING_ORDER_SETTING_PAGE("openLightOrderSettingPage"),

	SYS_PHONE_SETTING("sysPhoneSetting"),

    CHANGE_MIMA("changePassword"),
	TRADE_CHANGE_MIMA("tradeChangePassword"),

    SIDEBAR_BACKVIEW("sidebarBack"),

	CHANGE_SIDEBAR("sidebarChange"),
	CHECK_EDITING_MODE("checkEditingMode"),

	CLOSE_ALL_POPUP("closeAllPopup"),

    OPEN_BROWSER("open_browser"),
    OPEN_BROWSER_LOGOUT("open_browser_logout"),
    LOGIN("login"),
    OPEN_SYMBOLHTML_PAGE("openDefaultSymbolHtmlPage"),

    EXIT_APP("exitApp"),

	POPUP_WEBVIEW_WINDOW_EXECUTE_LOADURL_COMMAND("popup_webview_window_execute_loadurl_command"),
	POPUP_WEBVIEW_WINDOW("popup_webview_window"),

    NOTIFY_ENTER_TA_CHARTMODE("notify_enter_ta_chartmode"),

   ANDROID_SYSTEM_SETTING("android_system_setting"),
   APPLICATION_DETAIL_SETTING("application_detail_setting"),
   POPUP_ONLINESIGNING_WINDOW("signConsent"),

    PUSH_NOTIFY_SETTING("push_notify_setting"),
	OPEN_INVESTMENT_ADVISER_NOTIFICATION_SETTING("openInvestmentNotificationSetting"),
	OPEN_AUTO_TRADE_NOTIFICATION_SETTING("openAutoTradeNotificationSetting"),

	CA_ACTIVATE("ca_activate"),

	OPEN_STOCK_SUBSCRIPTION_PAGE("openStockSubscriptionPage"),
	OPEN_SA_URL_PAGE("openSAUrlPage"),
	SIGN_CONSENT("signConsent"),
	MAIL_REPORT("mailReport"),
	OPEN_SENSOR_SETTING("openSensorSetting"),
	OPEN_ALERT_SETTING("openAlertSetting"),
	OPEN_STRATEGY_SETTING("openStrategySetting"),
	OPEN_INSTANT_NEWS("openInstantNews"),
	SWITCH_QUOTE_SERVER("switchServer"),
	SET_XTM_DEVICE_TOKEN("setXTMDeviceToken"),
	OPEN_QUOTE_PAGE("openQuotePage"),
	OPEN_PORTFOLIO_QUOTE_PAGE("openPortfolioQuotePage"),
	OPEN_XSAT("openXSAT"),
	SHOW_XSAT_CONNECTION("showXSATConnection"),
	OPEN_XQPC("openXQPC");

;

    /**
     * Enum constants are created before the other static fields, so values() already holds every
     * constant when this map is built.
     */
    static NamedMap<CommandId> BY_VALUE_MAP = new NamedMap<CommandId>(CommandId.values());

    /**
     * This string is what getName returns and what BY_VALUE_MAP is built from.
     */
    private String value = "";
    
    private CommandId(String value)
    {
    	this.value = value;
    }

    @Override
    public String getName() {
        return value;
    }
    
    /**
     * Looks the string up in BY_VALUE_MAP. For example, "openQuotePage" gives OPEN_QUOTE_PAGE,
     * while an unknown string such as "foo" gives NONE.
     */
    public static CommandId fromValue(String value) {
    	CommandId cmd = BY_VALUE_MAP.get(value);
    	// A null from the map means the string is unknown. Mapping that case to NONE means this
    	// method never returns null.
    	if (cmd == null)
    		return NONE;
    	
		return cmd;
	}

}
