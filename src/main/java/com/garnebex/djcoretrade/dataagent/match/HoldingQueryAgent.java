/*
 * Hands out MatchQueryAgent2 detail sources, one per account key, all tied to the "djs:trade.V1"
 * schema. The constructor builds the shared TradeSchemaHelper from onStart before any event
 * arrives. onEvent stores each new SchemaSet in that helper and then passes it to every listener
 * in mListQueryEntry. createDetailSource gives each new source the same helper instance.
 */
package com.garnebex.djcoretrade.dataagent.match;

import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcoretrade.dataagent.base2.TradeAgentListener;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.dataagent.trade.BaseSubSvc;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.holding.list.model.HoldingDetailSourceFactory;
import com.garnebex.djcoretrade.holding.list.model.HoldingQuery;
import com.garnebex.djcoretrade.holding.list.model.HoldingTextSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoldingQueryAgent extends BaseSubSvc implements HoldingDetailSourceFactory
{
	private static final Logger logger = LoggerFactory.getLogger(HoldingQueryAgent.class);
	
	public HoldingQueryAgent(TradeServiceHost host)
	{
		super(host);
		mSubSvcType = SubSvcType.HoldingQuery;
		// onStart is called from the constructor only to get the schema name, so mSchemaSvc is
		// non-null before onEvent or createDetailSource can run.
		mSchemaSvc = new TradeSchemaHelper(onStart());
	}
	@Override
	protected String onStart()
	{
		return "djs:trade.V1";
	}
	
	@Override
	public void onEvent(SchemaSet schemaSet)
	{
		// The SchemaSet is stored before the loop, so every listener's onSchema sees a helper that
		// already holds the new schema.
		mSchemaSvc.setServiceSchema(schemaSet);
		for (TradeAgentListener listener : mListQueryEntry) {
			listener.onSchema(mSchemaSvc);
		}
	}

	@Override
	public HoldingTextSource<HoldingQuery> createDetailSource(int accKey, final ResponseCallback queryEntryCB)
	{
		// Each call builds a new MatchQueryAgent2 for accKey that shares this agent's mSchemaSvc
		// instance, and then passes it to unregisterCallback before returning it.
		final MatchQueryAgent2 source = new MatchQueryAgent2(this, accKey, mSchemaSvc, queryEntryCB);
		this.unregisterCallback(source);
		return source;
	}

}
