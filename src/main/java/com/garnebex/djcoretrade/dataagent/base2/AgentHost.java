/*
 * Contract an agent uses to reach its host: look up an account by key, detach itself, and reach
 * the service reference and name.
 */
package com.garnebex.djcoretrade.dataagent.base2;

import com.garnebex.djcore.data.account.TradeAccount;
import com.garnebex.djcoretrade.spotref.ServiceRef;

public interface AgentHost {
    TradeAccount getAccount(int accKey);

    void removeAgent(TradeAgentListener agent);

    ServiceRef getSvcRef();

    String getServiceName();
}
