/*
 * Receives callbacks for a spot service: open and close, then quotes, depth and trades, each with
 * its own status type, plus reset. onUpdate alone takes an int type value and a
 * SpotDataUpdateStatus instead of the ServiceRef.
 */
package com.garnebex.djcoretrade.spotlistener;

import com.garnebex.djcore.status.ServiceEndStatus;
import com.garnebex.djcore.status.ServiceRefStatus;
import com.garnebex.djcore.status.ServiceUnrefStatus;
import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcoretrade.spotref.ServiceRef;

public interface SpotTickListener {
	void onOpen(ServiceRef _spotSvc);
	void onQuote(ServiceRef _spotSvc, ServiceEndStatus status);
	void onDepth(ServiceRef _spotSvc, ServiceRefStatus status);
	void onTrade(ServiceRef _spotSvc, ServiceUnrefStatus status);
	void onUpdate(int pTypes, SpotDataUpdateStatus pStatus);
	void onClose(ServiceRef _spotSvc);
	/**
	 * Reset callback happened when data ready
	 */
	void onReset(ServiceRef _spotSvc);
}
