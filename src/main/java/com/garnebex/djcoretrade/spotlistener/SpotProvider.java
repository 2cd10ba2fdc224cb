/*
 * Gives access to a ServiceRef through getSpotService.
 */
package com.garnebex.djcoretrade.spotlistener;

import com.garnebex.djcoretrade.spotref.ServiceRef;

public interface SpotProvider {

	ServiceRef getSpotService();
	
}
