/*
 * Reports either an order event or a NamedItem error, each with a cookie.
 */
package com.garnebex.djcoretrade.tradeapi;

import com.garnebex.djcore.event.NamedItem;

public interface ResultCallback {
	void onEvent(Object cookie, Object order);
	void onError(Object cookie, NamedItem error);
}
