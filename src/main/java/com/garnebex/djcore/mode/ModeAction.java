/*
 * Enumerates mode actions, each bound to an integer code that getVersionCode returns. The codes
 * are written in both decimal and hexadecimal, so their order in the source is not numeric order.
 * BY_VALUE_MAP is built from all constants and lets fromCode turn a decimal string back into a
 * constant.
 */
package com.garnebex.djcore.mode;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum ModeAction implements VersionedItem {
	/**
	 * The only negative code.
	 */
	AppDefined(-1),
	OpenPage(0),
	OpenSymbolPage(1),
	ShowIndicator(2),
	ShowBanner(3),
	ShowMenubar(4),
	Share(5),
	FullScreen(6),
	Member(7),
	SideBar(8),
	SideBarItemClick(9),
	/**
	 * 0x10 is 16, just above SymbolSearch(15) in value even though Command(10) follows it in the
	 * source.
	 */
	SideBarBackViewEnable(0x10),
	ChangeSideBar(0x11),

	Command(10),
	SymbolMenu(11),
	AddPortfolio(12),
	EditPortfolio(13),
	CommandID(14),
	SymbolSearch(15),
	FOSearchBox(0x10),

	ChangeSymbolID(20),
	ChangeListID(21),
	ChangeNewsID(22),
	AddFavItem(23),
	RemoveFavItem(24),
	CustomViewItemChange(25),
	ShowFunctionalHelp(26),
	ShowModeHelp(27),
	OpenTradePage(28),
	OpenOrderMatchPage(29),
	ScreenMask(30),
	TrackEvent(31),
	/**
	 * 0x20 is 32, continuing from TrackEvent(31).
	 */
	BadgeButton(0x20),
	OpenTradeAccount(0x21),


	ControlMode(0x22),
	RefreshTradePageBar(0x23),
	BadgeSegItem(0x24),
	StartFullScreenPopupView(0x25),
	EndFullScreenPopupView(0x26),
	StartNewsSearch(0x27),



	SensorSearchResult(0x28),
	StartTradeFOOrderSelectBoxView(0x29),
	EndTradeFOOrderSelectBoxView(0x2a),
	EndSearch(0x2b),
	SC_SensorSettingWebView(0x2c),

	PushMsgAction(0x2d),
	StartFullScreenStackView(0x2e),
	CloseSearchSoftKeyboard(0x2f),

	PushMsgOnOff(0x30),

	UpdateTradeSearchBackBtnAndTitle(0x31),


	StartNewsContentView(0x32),
	StartNewsSearchContentView(0x33),

	RemoveUnreadSensor(0x34),
	EditPortfolioItem(0x35),


	closeKeywordSearchChangeFullScreenTitleName(0x36),
	KeywordSearchCancleShowHideCancleBtn(0x37),
	PopupWebviewWindowExecuteLoadURLCommand(0x38),
	PopupWebviewWindow(0x39),

	clickSymbolSUMMARY(0x3a),
	NotifyEnterTAChartMode(0x3b),
	NotifyCharModeConfigChanged(0x3c),
	EditWarrantFilter(0x3e),
	PopupOnlineSigningWindow(0x3f),
	PushNotifySetting(0x41),
	MsnShowSymbolState(0x45),
	RelateSymbolGroupId(70),
	ChangeSymbolTickSubMode(0x47),
	ChangeSymbolHTMLSubMode(0x48),
	SC_AlertConditionSettingView(0x49),
	SC_AlertMonitorView(0x4a),
	MsnShowPortfolioSyncState(0x4b),

	ShowTouchEventCatchView(0x4c),
	PlayGifMovie(0x4d),
	OpenBrowser(0x4e),
	OpenBillingPage(0x4f),
	OpenQuoteFieldEdit(80),
	OpenMessageCenter(81),
	StatusBarHide(82),
	StatusBarShow(83),
	PendingDisplayRTMsg(86),
	AddPortfolioGroup(87),
	OpenFlashPlaceMenuOptionBox(88),
	OpenStockSubscriptionMode(89),

	OpenQuotePage(90),
	PauseMSN(91),
	ShowProcessingMsn(92),
	HideProcessingMsn(93),

	SymbolSearchStackMode(94),
	PauseProcessXPNS(95),
	OpenFlashPlace(96),
	OpenSaWebPage(98),
	OpenColorSetting(99),


	/**
	 * Launcher codes start at 0xC9, which is 201.
	 */
	LauncherUpdateBadgeCount(0xC9),
	LauncherLaunchItem(0xCA),
	LauncherEditMyFavorite(0xCB),
	LauncherSaveMyFavorite(0xCC),
	MenuBarShowHide(0xCD),

	/**
	 * 0x12D and 0x12E are 301 and 302.
	 */
	QueryAccountHoldingInfo(0x12D),
	ChangeAllHoldingInfoRefStatus(0x12E),
	;


	/**
	 * Filled from values() only after every constant exists, since an enum's static fields
	 * initialise after its constants.
	 */
	static IdItemMap<ModeAction> BY_VALUE_MAP = new IdItemMap<>(ModeAction.values());
	/**
	 * Set once by the constructor and read back only through getVersionCode.
	 */
	private int value = 0;
	private ModeAction(int val){
		this.value = val;
	}

	@Override
	public int getVersionCode() {
		return this.value;
	}

	/**
	 * Integer.parseInt reads decimal only, so "32" (BadgeButton's 0x20) is passed to the map,
	 * while "0x20", an empty string or null throw NumberFormatException before the map is
	 * consulted.
	 */
	public static ModeAction fromCode(String code){
		int val = Integer.parseInt(code);

		return BY_VALUE_MAP.get(val);
	}
}
