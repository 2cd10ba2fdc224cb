/*
 * Callback contract for holding results: summary records, detail report records, trade-data
 * notices and errors, each returned with its source object.
 */
package com.garnebex.djcoretrade.holding.api;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcoretrade.data.order.ProductType;
import com.garnebex.djcoretrade.dataagent.count.OrderRecord;
import com.garnebex.djcoretrade.dataagent.count.OrderReportRecord;

public interface HoldingCallback {
	public void onHoldingLoaded(Object pvSource, Object pvTag, String pvAction, OrderRecord pvData);
	public void onHoldingDetailLoaded(Object pvSource, Object pvTag, String pvAction, OrderReportRecord pvData);

	public void onError(Object pvSource, NamedItem pvError);
	/**
	 * Unlike the two load callbacks, this one passes an id and a product type instead of a data
	 * record.
	 */
	public void onTradeDataLoaded(Object pvSource, Object pvTag, String id, String pvAction, ProductType pvTT);

}
