/*
 * Receives per-item callbacks for a SpotRef: a detail and detail updates with a SpotRefStatus, and
 * a summary with a SpotUnrefStatus.
 */
package com.garnebex.djcoretrade.spotlistener;

import com.garnebex.djcore.status.SpotRefStatus;
import com.garnebex.djcore.status.SpotUnrefStatus;
import com.garnebex.djcoretrade.spotref.SpotRef;

public interface SpotDetailListener {
	
	void onDetail(SpotRef item, SpotRefStatus status);
	void onSummary(SpotRef item, SpotUnrefStatus status);
	void onDetailUpdate(SpotRef item, SpotRefStatus status);
	
}
