/*
 * Looks up the spot data provider for a named exchange.
 */
package com.garnebex.djcoretrade.dataagent.base;

import com.garnebex.djcoretrade.spotlistener.SpotProvider;

public interface ServiceProvider {

    public SpotProvider getSpotDataService(final String exchange);
}
