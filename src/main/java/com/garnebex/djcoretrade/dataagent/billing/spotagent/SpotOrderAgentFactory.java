/*
 * Creates spot order agents for one trade service id, using the property that the billing config
 * holds for this factory's spot model name. When a schema set arrives it configures the shared
 * agent schema under its own service id, and createOrderAgent then builds agents over that schema.
 */
package com.garnebex.djcoretrade.dataagent.billing.spotagent;

import com.garnebex.djcore.data.schema.TradeFieldSchemaManager;
import com.garnebex.djcore.f.d.schema.SchemaSet;
import com.garnebex.djcoretrade.holding.list.core.ResponseCallback;
import com.garnebex.djcoretrade.config.BillingConfigManager;
import com.garnebex.djcoretrade.dataagent.billing.BillingDataAgent;
import com.garnebex.djcoretrade.dataagent.trade.TradeServiceHost;

import java.util.HashMap;

/**
 * 現貨agent工廠
 */

public class SpotOrderAgentFactory extends BillingDataAgent<AttributeItem, BillingSpotAgentRow, SpotOrderParams, SpotOrderAgent>
{
    public SpotOrderProperty mProperty = null;

    /**
     * mProperty stays null when there is no property map for mTSID or the map has no entry for the
     * spot model name, and createOrderAgent then returns null.
     */
    public SpotOrderAgentFactory(TradeServiceHost host, String tsid) {
        super(host, tsid);
        HashMap<String, SpotOrderProperty> propertyMap = BillingConfigManager.getInstance().getPropertyMap(mTSID);
        if(propertyMap != null) {
            mProperty = propertyMap.get(mSpotParamMIDName);
        }
    }

    @Override
    public void onEvent(SchemaSet schemaSet) {
        super.onEvent(schemaSet);
        //update schema
        String previousTSID = TradeFieldSchemaManager.getInstance().getTSID();
        TradeFieldSchemaManager.getInstance().setTSID(mTSID);
        SpotOrderAgent.configure(mSchemaSvc, mProperty);
        TradeFieldSchemaManager.getInstance().setTSID(previousTSID);
    }

    public SpotOrderAgent createOrderAgent(final int tradeAccount, ResponseCallback responseCallback) {

        if (mProperty == null)
            return null;

        SpotOrderAgent SpotOrderAgent = new SpotOrderAgent(this, tradeAccount, responseCallback,
                mSchemaSvc, mProperty);
        unregisterCallback(SpotOrderAgent);
        return SpotOrderAgent;
    }
}
