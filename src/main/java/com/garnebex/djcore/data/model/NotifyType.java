/*
 * Lists notification categories, each with an int code and a display name. getVersionCode returns
 * the code and toString returns the name. fromValue resolves a code through BY_VALUE_MAP.
 */
package com.garnebex.djcore.data.model;

import com.garnebex.djcore.util.IdItemMap;
import com.garnebex.djcore.version.VersionedItem;

public enum NotifyType implements VersionedItem
{
	None(0,"None"),
	Portfolio(1,"Portfolio"),
	FavoriteQuoteGroup(2,"FavoriteQuoteGroup"),
	SymbolHistory(3,"SymbolHistory"),
	PushMsgDefine(4,"PushMsgDefine"),
	PushMsgSubscribe(5,"PushMsgSubscribe"),
	AutoStrategy(6,"AutoStrategy"),
	FavIndicator(7,"FavIndicator"),
	OptionSearchCondition(8,"OptionSearchCondition"),
	Alert(9,"Alert"),
	RobUserDefineConditionChanged(10,"RobUserDefineConditionChanged"),
	RobStrategyUpdated(11,"RobStrategyUpdated"),
	RobStrategySubscribeChanged(12,"RobStrategySubscribeChanged"),
	RobWatchListUpdated(13,"RobWatchListUpdated"),
	RobRobotCollectChanged(14,"RobRobotCollectChanged"),
	RobInvestTestChanged(15,"RobInvestTestChanged"),
	LauncherFavApp(16,"LauncherFavApp"),
    AutoTradeStatusChange(17,"AutoTradeStatusChange")
	
	;

	/**
	 * Built from values() during class initialization, which runs after every constant exists, so
	 * the map holds all of them.
	 */
	static IdItemMap<NotifyType> BY_VALUE_MAP =
		new IdItemMap<NotifyType>(NotifyType.values());
	private int value = 0;
    private String name = "";
	
	NotifyType(int value, String name)
	{
		this.value = value;
        this.name = name;
	}
	
	@Override
	public int getVersionCode()
	{
		return value;
	}

	@Override
	public String toString() {
	    return this.name;
    }
	
	/**
	 * Example: fromValue(9) resolves to Alert.
	 */
	public static NotifyType fromValue(int i)
	{
		return BY_VALUE_MAP.get(i);
	}	
}
