/*
 * Holds the spot entry agent, which returns its wrapped agent cast to SpotOrderAgent.
 */
package com.garnebex.djmodebilling2.entry;

import com.garnebex.djcoretrade.dataagent.billing.spotagent.SpotOrderAgent;

public class SpotEntryAgentHolder {

    public static class SpotEntryAgent extends BillingEntryAgent {
        public SpotOrderAgent getSpotEntry() {
            return (SpotOrderAgent) getEntry();
        }
    }
}
