/*
 * Holds the fields of a symbol query in public fields, with paired node ids and base infos. Only
 * listID, needClearData and the two base infos have initial values.
 */
package com.garnebex.djcore.util.symbol;

import com.garnebex.djcore.data.model.SymbolInfo;

public class SymbolQuery {
	public String navNodeID;
	public String navNodeID2;
	public String currencyCode;
	public String lotSize;
	public String preClose;
	
	public SymbolInfo symbolBaseInfo = null;
	public SymbolInfo symbolBaseInfo2 = null;
	
	public String listID = "";
	public boolean needClearData = false;
	public String tradeID;
}
