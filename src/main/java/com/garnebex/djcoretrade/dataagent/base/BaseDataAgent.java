/*
 * Gives data agents no-op reset and stop hooks plus a host reference, which is taken from
 * TradeServiceHost when the object is built and dropped again by detachHost.
 */
package com.garnebex.djcoretrade.dataagent.base;

import com.garnebex.djcoretrade.service.TradeServiceHost;

public abstract class BaseDataAgent implements DataAgentLifecycle {

    protected ServiceProvider mDataAgentHost = TradeServiceHost.getDataAgent();

    @Override
    public void reset(final String accountID, final boolean isLoginBackground) {

    }

    @Override
    public void onStop() {

    }

    @Override
    public void detachHost() {
        mDataAgentHost = null;
    }

}
