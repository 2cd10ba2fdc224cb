/*
 * Plain data holder for a trade query result: a cookie, TDateRef records, a string parameter, an
 * error, a validity flag and query IDs.
 */
package com.garnebex.djcoretrade.tradequery;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcoretrade.dataagent.tdateref.TDateRefRecord;

import java.util.ArrayList;

public class QueryResult {
	
	public Object cookie = null;
	public ArrayList<TDateRefRecord> mTDateRefResult = new ArrayList<TDateRefRecord>();
	public String strParam;
	public NamedItem error;
	public boolean bValid;
	public String[] queryId;
}
