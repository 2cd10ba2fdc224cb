/*
 * Order-query sub-service that hands out query agents and keeps them supplied with schema. The
 * constructor sets its sub-service type and builds one TradeSchemaHelper from the name onStart
 * returns; onEvent loads each new SchemaSet into that helper and then calls onSchema on every
 * listener in mListQueryEntry. The three query factories each build a different agent around this
 * host, the given account flag, the shared helper and the callback, and pass the new agent to
 * unregisterCallback before returning it.
 */
package com.garnebex.djcoretrade.dataagent.query2;

import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.plain.query.PlainQueryParam;
import com.garnebex.djcoretrade.plain.query.PlainRidQueryParam;
import com.garnebex.djcoretrade.plain.query.PlainView;
import com.garnebex.djcoretrade.plain.query.PlainViewFactory;
import com.garnebex.djcoretrade.dataagent.base2.TradeAgentListener;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.dataagent.trade.BaseSubSvc;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OrderQueryService extends BaseSubSvc implements PlainViewFactory {
	private static final Logger logger = LoggerFactory.getLogger(OrderQueryService.class);
	
	public OrderQueryService(TradeServiceHost host) {
		super(host);
		
		mSubSvcType = SubSvcType.OrderQuery;
		
		// onStart is called from the constructor, so an override cannot rely on subclass fields,
		// which are not yet initialized.
		mSchemaSvc = new TradeSchemaHelper(onStart());
	}

	@Override
	public void onEvent(SchemaSet schema) {
		
		// The helper is updated before the loop, so every listener's onSchema sees the new schema.
		mSchemaSvc.setServiceSchema(schema);
		
		for (TradeAgentListener listener : mListQueryEntry) {
			listener.onSchema(mSchemaSvc);
		}
	}

	@Override
	protected String onStart() {
		return "djs:trade.V1";
	}

	@Override
	public PlainView<PlainQueryParam> queryPlains(int accountFlag, ResponseCallback callback) {
		RangedOrderQueryAgent query = new RangedOrderQueryAgent(this, accountFlag, mSchemaSvc, callback);
		unregisterCallback(query);
		return query;
	}

	@Override
	public PlainView<PlainQueryParam> queryPlainDetails(int accountFlag, ResponseCallback callback) {
		AccountOrderQuery query = new AccountOrderQuery(this, accountFlag, mSchemaSvc, callback);
		unregisterCallback(query);
		return query;
	}
	
	@Override
	public PlainView<PlainRidQueryParam> queryPlainEntries(int accountFlag, ResponseCallback callback) {
		OrderQueryAgent query = new OrderQueryAgent(this, accountFlag, mSchemaSvc, callback);
		unregisterCallback(query);
		return query;
	}
}
