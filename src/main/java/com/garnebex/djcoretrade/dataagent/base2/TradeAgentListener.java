/*
 * Callbacks a host drives on its agents: schema arrival, a query response tagged with a message
 * code, error events, and disposal started by the host.
 */
package com.garnebex.djcoretrade.dataagent.base2;

import com.garnebex.djcore.status.SpotDataUpdateStatus;
import com.garnebex.djcore.event.NamedItem;
import com.garnebex.djcoretrade.spotref.ServiceRef;

public interface TradeAgentListener {
    void onSchema(TradeSchemaHelper tradeSchema);

    void onResponse(ServiceRef svcRef, int queryMsg, SpotDataUpdateStatus updateStatus);

    void onEvent(NamedItem i);

    void onDispose();
}
