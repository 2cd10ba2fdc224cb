/*
 * Reuses every query and row-parsing step of OptionPositionAgent unchanged and only reports model
 * name "35". That name reaches the filter and sort matching in BaseQueryAgent, while position rows
 * are still parsed through the parent's "30" lookups.
 */
package com.garnebex.djcoretrade.dataagent.oiquery;

import com.garnebex.djcoretrade.dataagent.base2.TradeSchemaHelper;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class AltPositionAgent extends OptionPositionAgent {
    private final static Logger logger = LoggerFactory.getLogger(AltPositionAgent.class);

    /**
     * Returned by getModelName, which BaseQueryAgent's constructor reads; a static constant is
     * used because that call runs before this class's instance fields are set.
     */
    private static final String MODEL_NAME = "35";

    public AltPositionAgent(TradeSchemaHelper schemaSvc) {
        super(schemaSvc);
    }

    @Override
    public String getModelName() {
        return MODEL_NAME;
    }

}
