/*
 * Holds two navigation node ids, each paired with its stock detail.
 */
package com.garnebex.djcore.util.symbol;

import com.garnebex.djcore.data.model.StockDetail;

public class SymbolNavNodes {
	public String navNodeID;
	public StockDetail symbolInfo;
	
	public String navNodeID2;
	public StockDetail symbolInfo2;
}
