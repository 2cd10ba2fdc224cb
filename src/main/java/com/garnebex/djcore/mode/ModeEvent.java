/*
 * Lists mode event kinds, each with an integer code in bands: 0–99, 100–226, 300 and 400–408.
 * Nothing in the enum reads the code back, so callers work with the constants themselves.
 */
package com.garnebex.djcore.mode;

public enum ModeEvent {
	AppDefined(-1),

	InitData(0),
	ModeData(1),
	Activate(4),
	Rotate(6),
	ApplyModeParam(7),
	ModeFlag(10),
	/**
	 * These three share names and codes 20, 21 and 22 with ModeAction.
	 */
	ChangeSymbolID(20),
	ChangeListID(21),
	ChangeNewsID(22),
	SyncSymbolID(23),

	SyncListID(24),
	SyncActiveSymbol(25),
	ChangeSymbolUp(26),
	ChangeSymbolDown(27),

	ChangePaneTab(28),
	SetLoginState(29),
	Refresh(99),

	RefreshBadge(100),
	CheckingOpenEditingView(101),
	ClosingAllOpenView(102),
	SearchByKeyWord(103),
	SearchTabChange(104),
	HandleKeywordClick(105),
	ActivateClick(106),
	GetOptionMenuView(200),
	NewsKeywordChange(201),
	SidebarStateChange(202),
	SearchTradeTypeChange(203),
	SearchClearData(204),
	ResetUIToDefault(205),
	AlertKeywordChange(206),
	SearchFutureMTradeMode(207),
	SearchOptionMonthID(208),
	ChangeToSubMode(209),
	OnAnimationStart(210),
	UpdateTradeTitleVisibility(211),
	ReturnTradeSymbolGroup(212),
	CheckSymbol(213),
	SimTradeDatePolicyChange(214),
	AnimationStart(215),
	AnimationEnd(216),
	SetISymbolTitleView(217),
	UpdateSymbolTitleView(218),
	SearchOverseaDataParam(219),
	ShowSymbolStatusChanged(220),
	ShowUpDownMarkChanged(221),
	ShowOptionPopupMenu(222),
	ModeUserObject(223),
	SetTradeAccount(224),
	ColorSettingChanged(225),
	CloseSearch(226),
	KeyEvent(300),

	SetLauncherConfig(400),
	LauncherAddBookmark(401),
	LauncherAddToMyFavorite(402),
	LauncherStartEditMyFavorite(403),
	LauncherEndEditMyFavorite(404),
	LauncherMyFavoriteUpdated(405),

	WarrantSearchCondition(406),

	ClearMemory(407),
	LeaveTrade(408),
	;


	/**
	 * Set once by the constructor and otherwise unread within this enum.
	 */
	private int value = 0;
	private ModeEvent(int val){
		this.value = val;
	}

}
