/*
 * Query task that pairs a PositionDataAgent holder with the account kind given by
 * MidModelFactory.futureOiDetailMid. The constructor passes its arguments straight to
 * BaseQueryAgent2.
 */
package com.garnebex.djcoretrade.dataagent.oiquery;

import com.garnebex.djcore.data.account.BaseTradeAccount;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;

public class FuturesQueryTask extends BaseQueryAgent2 {

    public FuturesQueryTask(AgentHost host, int account, TradeSchemaHelper schema, ResponseCallback responseCallback) {
        super(host, account, schema, responseCallback);
    }

    @Override
    public BaseQueryAgent createHolder(TradeSchemaHelper schema) {
        return new PositionDataAgent(schema);
    }

    @Override
    int getAccountKind(BaseTradeAccount account) {
        return MidModelFactory.futureOiDetailMid(mTradeAccount);
    }
}
