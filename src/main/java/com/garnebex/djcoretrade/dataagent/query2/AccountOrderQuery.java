/*
 * Ranged order query that differs from RangedOrderQueryAgent only in its account key: getAccKey
 * returns MidModelFactory.nextMid(mTradeAccount), computed anew on each call.
 */
package com.garnebex.djcoretrade.dataagent.query2;

import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.dataagent.command.MidModelFactory;
import com.garnebex.djcoretrade.dataagent.base2.AgentHost;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;

public class AccountOrderQuery extends RangedOrderQueryAgent {

	public AccountOrderQuery(AgentHost host, int accountKey, TradeSchemaHelper schema, ResponseCallback callback) {
		super(host, accountKey, schema, callback);
	}
	
	@Override
	protected int getAccKey() {
		return MidModelFactory.nextMid(mTradeAccount);
	}
	
}
