/*
 * Receives spot data for a service reference, along with a cookie and a CommandStatus.
 */
package com.garnebex.djcoretrade.spotlistener;

import com.garnebex.djcore.status.CommandStatus;
import com.garnebex.djcoretrade.spotref.ServiceRef;

public interface SpotDataListener {
	void onData(ServiceRef _spotSvc, Object pCookie, CommandStatus status);
}
