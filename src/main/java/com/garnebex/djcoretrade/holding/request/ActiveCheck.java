/*
 * Returned when a request is created, so that callers can ask whether that request is still
 * active.
 */
package com.garnebex.djcoretrade.holding.request;

public interface ActiveCheck {
	public boolean isActive();
}
