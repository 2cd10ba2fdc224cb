/*
 * Sub-service that creates the offset query tasks for an account and keeps their schema up to
 * date. The constructor builds a TradeSchemaHelper from the identifier returned by onStart. Every
 * schema event is stored there and then passed to each registered listener. queryOffsetsBy picks
 * an option-style task according to the commodity list, and queryOffsets always creates a futures
 * task. Each task is given this service as its host and is returned to the caller as an
 * OffsetView.
 */
package com.garnebex.djcoretrade.dataagent.oiquery;

import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.dataagent.base2.TradeAgentListener;
import com.garnebex.djcoretrade.dataagent.trade.BaseSubSvc;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.offset.query.OffsetQueryParam;
import com.garnebex.djcoretrade.offset.query.OffsetView;
import com.garnebex.djcoretrade.offset.query.OffsetViewFactory;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * query sum position
 */

public class OiQueryService extends BaseSubSvc implements OffsetViewFactory {
    private final static Logger logger = LoggerFactory.getLogger(OiQueryService.class);

    public OiQueryService(TradeServiceHost svcHost) {
        super(svcHost);
        mSubSvcType = SubSvcType.OIQuery;
        // onStart is called from the constructor, so an override must not depend on subclass
        // instance state.
        mSchemaSvc = new TradeSchemaHelper(onStart());
    }

    @Override
    public void onEvent(SchemaSet schema) {
        // The shared helper is updated before the listeners are notified, so each listener
        // receives the new schema through it.
        mSchemaSvc.setServiceSchema(schema);

        for (TradeAgentListener listener : mListQueryEntry) {
            listener.onSchema(mSchemaSvc);
        }
    }

    @Override
    public OffsetView<OffsetQueryParam> queryOffsetsBy(int account, ResponseCallback responseCallback, String commList) {
        BaseQueryAgent2 sub;
        // Only a value of "35", in any letter case, selects DefaultQueryAgent; null or any other
        // value falls through to OptionQueryTask.
        if (commList != null && commList.equalsIgnoreCase("35")) {
            sub = new DefaultQueryAgent(this, account, mSchemaSvc, responseCallback);

        } else
            sub = new OptionQueryTask(this, account, mSchemaSvc, responseCallback);
        unregisterCallback(sub);
        return sub;
    }

    @Override
    public OffsetView<OffsetQueryParam> queryOffsets(int account, ResponseCallback responseCallback) {
        // The commodity list is ignored here, and the task is always a FuturesQueryTask.
        FuturesQueryTask sub = new FuturesQueryTask(this, account, mSchemaSvc, responseCallback);
        unregisterCallback(sub);
        return sub;
    }

    @Override
    protected String onStart() {
        return "djs:trade.V1";
    }
}
