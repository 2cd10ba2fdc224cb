/*
 * Base for billing sub-services on a trade service host, generic over the attribute, row,
 * query-parameter and query-agent types. Each schema set received in onEvent is passed into a
 * schema helper built at construction.
 */
package com.garnebex.djcoretrade.dataagent.billing;

import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;
import com.garnebex.djcoretrade.dataagent.trade.BaseSubSvc;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;
import com.garnebex.djcore.f.d.schema.SchemaSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 憑證
 */
public abstract class BillingDataAgent<Attr extends BillingAttr, Row extends BillingRow,
        QueryParam extends BillingQueryParam, Entry extends BillingQueryAgent<Attr, Row, QueryParam>>
        extends BaseSubSvc {

    private static final Logger logger = LoggerFactory.getLogger(BillingDataAgent.class);

    public String mSpotParamMIDName = "";

    public BillingDataAgent(TradeServiceHost host, String baseMidName) {
        super(host);
        mSpotParamMIDName = baseMidName;
        // onStart is called from the constructor, so an overriding version runs before the
        // subclass's own fields are initialized.
        mSchemaSvc = new TradeSchemaHelper(onStart());
    }

    @Override
    public void onEvent(SchemaSet schemaSet) {
        mSchemaSvc.setServiceSchema(schemaSet);
    }

    @Override
    public String onStart() {
        return "djs:billing";
    }
}
