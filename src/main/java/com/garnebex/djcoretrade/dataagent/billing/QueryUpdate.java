/*
 * Pairs the current query parameters with a spot update status; the agent hands one to ready
 * listeners after loading rows.
 */
package com.garnebex.djcoretrade.dataagent.billing;

import com.garnebex.djcore.status.SpotDataUpdateStatus;

public class QueryUpdate<QueryParam extends BillingQueryParam> {

    public QueryParam queryParam;
    public SpotDataUpdateStatus updateStatus;

    public QueryUpdate(QueryParam queryParam, SpotDataUpdateStatus updateStatus) {
        this.queryParam = queryParam;
        this.updateStatus = updateStatus;
    }
}
