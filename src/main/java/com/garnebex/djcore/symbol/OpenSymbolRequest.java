/*
 * Request to open a symbol. By default it has empty IDs, MarketType.ST_NONE, sub-type -1 and list
 * "RECENTSYMBOL", and it forces a mode change.
 */
package com.garnebex.djcore.symbol;

import com.garnebex.djcore.data.model.MarketType;

public class OpenSymbolRequest {
	public String mSymbolID = "";
	public MarketType mST = MarketType.ST_NONE;
	public int mSST = -1;
	public String mListID = "RECENTSYMBOL";
	public String mModeID = "";
	public String mSubModeID = "";
	public String mSymbolChangeSource = "";
	public String mGroupSymbolIDs = "";
	public boolean mForceChangeMode = true;
	public Object mUserObject = null;

	public boolean mInDayTradeOdd = false;
}
