/*
 * Receives a spot event for a service, with its CommandToken, a cookie and a CancelStatus.
 */
package com.garnebex.djcoretrade.spotlistener;

import com.garnebex.djcore.status.CancelStatus;
import com.garnebex.djcoretrade.spotref.ServiceRef;

public interface SpotEventListener {
	void onSpotEvent(ServiceRef _spotSvc, ServiceRef.CommandToken nCode, Object pCookie, CancelStatus pStatus);
}
