/*
 * Holding-info sub-service that owns the trade schema helper and hands out HoldingInfoEntry
 * objects for accounts. Schema updates are not passed to the base class. onEvent only stores the
 * SchemaSet in HoldingInfoEntry's static field, which getHoldingList needs before it can decode
 * rows.
 */
package com.garnebex.djcoretrade.dataagent.holdinginfo;

import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.dataagent.trade.BaseSubSvc;
import com.garnebex.djcoretrade.dataagent.trade.SubSvcType;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HoldingInfoDataAgent extends BaseSubSvc {
    private static final Logger logger = LoggerFactory.getLogger(HoldingInfoDataAgent.class);

    public HoldingInfoDataAgent(TradeServiceHost host) {
        super(host);
        this.mSubSvcType = SubSvcType.HoldingInfo;
        // Calls onStart here only to obtain the schema name for the helper.
        mSchemaSvc = new TradeSchemaHelper(onStart());
    }

    @Override
    protected String onStart() {
        return "djs:trade.V1";
    }

    @Override
    public void onEvent(SchemaSet schemaSet){
        HoldingInfoEntry.setTradeSchema(schemaSet);
    }

    public HoldingInfoEntry createEntry(int accKey, ResponseCallback respCB) {
        HoldingInfoEntry entry = new HoldingInfoEntry(this, accKey, respCB, getServiceName());
        this.unregisterCallback(entry);
        return entry;
    }
}
