/*
 * Registers result listeners and runs queries over accounts and date-time strings. Results are
 * reported through a QueryCallback that receives the query, a QueryResult and a cookie.
 */
package com.garnebex.djcoretrade.tradequery;

import com.garnebex.djcoretrade.data.order.ProductType;

public interface TradeQuery {
    void registerCallback(QueryResultListener cb);
	void unregisterCallback(QueryResultListener cb);

	void query(ProductType[] accounts, String[] datetime, QueryCallback cb, Object cookie);
	
	public interface QueryCallback {
		void onQueryComplete(TradeQuery query, QueryResult data, Object cookie);
	}
	
}
