/*
 * Receives request outcomes: a typed response with a success flag, an error, or a change in cancel
 * status.
 */
package com.garnebex.djcoretrade.holding.request;

import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcoretrade.data.order2.OrderResponse;

public interface RequestListener {
	public void onResponse(String pvType, boolean pvSuccess, OrderResponse pvResponse);
	public void onError(NamedItem pvError);
	public void onStatusChanged(CancelStatus pvStatus);
}
