/*
 * Receives either a query's result object or a NamedItem error, each with a cookie.
 */
package com.garnebex.djcoretrade.tradequery;

import com.garnebex.djcore.event.NamedItem;

public interface QueryResultListener {

	void onQueryError(Object cookie, NamedItem error);
	void onQueryResult(Object cookie, Object queryResult);
	
}
