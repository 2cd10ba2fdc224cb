/*
 * Creates billing web-query requests and keeps their shared trade schema in step with schema
 * updates. createRequest builds a BillingWebQueryRequest bound to this agent and its current
 * schema helper. onEvent lets the base agent process the new SchemaSet first, then pushes
 * mSchemaSvc into the request class's static schema field.
 */
package com.garnebex.djcoretrade.dataagent.billing.webquery;

import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcoretrade.dataagent.billing.BillingAttr;
import com.garnebex.djcoretrade.dataagent.billing.BillingDataAgent;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;

public class BillingWebQueryDataAgent extends BillingDataAgent<BillingAttr, BillingWebQueryRow, BillingWebQueryParams, BillingWebQueryRequest> {

    public BillingWebQueryDataAgent(TradeServiceHost svcHost, String serviceName) {
        super(svcHost, serviceName);
    }

    public BillingWebQueryRequest createRequest(int accKey, ResponseCallback respCB) {
        BillingWebQueryRequest req = new BillingWebQueryRequest(this, accKey, respCB, mSchemaSvc);
        this.unregisterCallback(req);
        return req;
    }

    @Override
    public void onEvent(SchemaSet schemaSet) {
        super.onEvent(schemaSet);
        BillingWebQueryRequest.setTradeSchema(mSchemaSvc);
    }
}
