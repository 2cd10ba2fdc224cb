/*
 * A trade sub-service of type MatchQuery that owns one TradeSchemaHelper and hands it to the
 * agents it creates. The constructor builds the helper from the schema name that onStart returns.
 * When the service schema arrives in onEvent, it is stored on the helper and pushed to every
 * listener in mListQueryEntry through onSchema. queryMatches and queryMatchDetails each build a
 * new agent for a trade account and return it as a MatchView.
 */
package com.garnebex.djcoretrade.dataagent.query;

import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcoretrade.dataagent.base2.TradeAgentListener;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.dataagent.trade.BaseSubSvc;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.match.query.MatchView;
import com.garnebex.djcoretrade.match.query.MatchViewFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MatchQueryService extends BaseSubSvc implements MatchViewFactory {
  private static final Logger logger = LoggerFactory.getLogger(MatchQueryService.class);

  public MatchQueryService(TradeServiceHost hostAgent) {
    super(hostAgent);
    mSubSvcType = SubSvcType.MatchQuery;

    // onStart here only returns the schema name, which the constructor uses to build the helper.
    mSchemaSvc = new TradeSchemaHelper(onStart());
  }

  @Override
  protected String onStart() {
    return "djs:trade.V1";
  }

  @Override
  public void onEvent(SchemaSet schemaSet) {
    // The helper is updated before listeners are notified, so each onSchema call sees the new
    // schema.
    mSchemaSvc.setServiceSchema(schemaSet);
    for (TradeAgentListener l : mListQueryEntry) {
      l.onSchema(mSchemaSvc);
    }
  }

  @Override
  public MatchView queryMatches(int tradeAccountKey, ResponseCallback responseCB) {
    SpotQueryAgent response = new SpotQueryAgent(this, tradeAccountKey, mSchemaSvc, responseCB);
    unregisterCallback(response);
    return response;
  }

  @Override
  public MatchView queryMatchDetails(int tradeAccountKey, ResponseCallback responseCB) {
    MatchDetailQueryAgent response =
        new MatchDetailQueryAgent(this, tradeAccountKey, mSchemaSvc, responseCB);
    unregisterCallback(response);
    return response;
  }

}
