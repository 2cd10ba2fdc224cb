/*
 * Concrete query agent whose holder is an AltPositionAgent and whose account kind comes from
 * MidModelFactory.futureOiPortalMid.
 */
package com.garnebex.djcoretrade.dataagent.oiquery;

import com.garnebex.djcore.data.account.BaseTradeAccount;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;

public class DefaultQueryAgent extends BaseQueryAgent2 {

    public DefaultQueryAgent(AgentHost host, int accountType, TradeSchemaHelper tradeSchema, ResponseCallback delegate) {
        super(host, accountType, tradeSchema, delegate);
    }

    @Override
    public BaseQueryAgent createHolder(TradeSchemaHelper schema) {
        // Called from the base constructor and uses only the given schema.
        return new AltPositionAgent(schema);
    }

    @Override
    int getAccountKind(BaseTradeAccount account) {
        // Ignores the account parameter and reads the inherited mTradeAccount field.
        return MidModelFactory.futureOiPortalMid(mTradeAccount);
    }
}
