package com.garnebex.djcoreview.trade.symbolselect.state;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.view.ResourceIds;

import java.util.HashMap;

/**
 * Each constant carries a group id, an id and a display name; fromID resolves a strategy by its
 * id.
 */
public enum Strategy {

	/** 不帶入任何策略 */
	StrategyNone(
	    /* GroupID */ "",
	    /* ID */     "",
	    /* Name */   ""
	),

	/** 自定義策略 */
	StrategyCustom(
	    /* GroupID */   "",
	    /* ID */        "-1",
	    /* Name */      ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_StrategyCustom)
    ),

	Strategy00(
	    /* GroupID */ "1",
	    /* ID */      "11",
	    /* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy00)
    ),

	Strategy01(
	    /* GroupID */ "1",
	    /* ID */      "12",
	    /* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy01)
    ),

	Strategy02(
			/* GroupID */ "1",
			/* ID */      "13",
			/* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy02)
	),


	Strategy10(
	    /* GroupID */ "2",
	    /* ID */      "21",
	    /* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy10)
    ),

	Strategy11(
	    /* GroupID */ "2",
	    /* ID */      "22",
	    /* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy11)
    ),

	Strategy12(
			/* GroupID */ "2",
			/* ID */      "23",
			/* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy12)
	),


	Strategy20(
	    /* GroupID */ "3",
	    /* ID */      "31",
	    /* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy20)
    ),

	Strategy21(
	    /* GroupID */ "3",
	    /* ID */      "32",
	    /* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy21)
     ),

	Strategy30(
	    /* GroupID */ "4",
	    /* ID */      "41",
	    /* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy30)
     ),

	Strategy31(
	    /* GroupID */ "4",
	    /* ID */      "42",
	    /* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy31)
     ),

	Strategy32(
	    /* GroupID */ "4",
	    /* ID */      "43",
	    /* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy32)
     ),

	Strategy33(
	    /* GroupID */ "4",
	    /* ID */      "44",
	    /* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy33)
     ),



	/**
	 * Strategy40 and Strategy41 share the empty id with StrategyNone, so fromID can never return
	 * them.
	 */
	Strategy40(
		    /* GroupID */ "",
				/* ID */ "",
	    /* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy40)
	),

	Strategy41(
		/* GroupID */ "",
		/* ID */ "",
		/* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy41)
	),

	/**
	 * Strategy42 and Strategy43 are later additions to groups 1 and 2, with ids 14 and 24.
	 */
	Strategy42(
			/* GroupID */ "1",
			/* ID */ "14",
			/* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy42)
	),

	Strategy43(
			/* GroupID */ "2",
			/* ID */ "24",
			/* Name */    ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Strategy43)
	);

	protected String mGroupID;

	protected String mID;

	protected String mName;

	/**
	 * Values are stored as given, with no validation, and the constructor does not reject a
	 * duplicate id.
	 */
	Strategy(String groupID, String iD, String name) {
		mGroupID = groupID;
		mID = iD;
		mName = name;
	}

	public String getGroupID() {
		return mGroupID;
	}

	public String getID() {
		return mID;
	}

	public String getName() {
		return mName;
	}

	/**
	 * Never returns null: a null or unknown id yields StrategyNone.
	 */
	public static Strategy fromID(String id) {
		return mIDMap.find(id);
	}

	private static class StrategyLookup {
		protected HashMap<String, Strategy> iDMap;

		protected HashMap<String, Strategy> nameMap;

		/**
		 * For a duplicate id the first constant declared with it wins, so the empty id maps to
		 * StrategyNone. Names read from the theme can collide too; for a duplicate name the later
		 * constant wins.
		 */
		StrategyLookup() {
			iDMap = new HashMap<String, Strategy>();
			nameMap = new HashMap<String, Strategy>();
			for(Strategy e : Strategy.values()) {
				if(!iDMap.containsKey(e.getID()))
					iDMap.put(e.getID(), e);
				nameMap.put(e.getName(), e);
			}
		}

		// unknown ids fall back to StrategyNone
		Strategy find(String id) {
			Strategy strategy = iDMap.get(id);
			if(strategy == null)
				strategy = StrategyNone;
			return strategy;
		}
	}

	/**
	 * These static fields are declared after the constants, so values() is already filled when the
	 * lookups are built.
	 */
	private static StrategyLookup mIDMap = new StrategyLookup();

	private static StrategyLookup mNameMap = new StrategyLookup();
}
