/*
 * Receives the result of a spot details query, or the parse-failure reason when the reply could
 * not be parsed.
 */
package com.garnebex.djcoretrade.dataagent.billing.spotagent;

import com.garnebex.djcoretrade.spotref.ServiceRef;

public interface SpotOrderCallback {
    void onResult4(ServiceRef svcRef, DetailsResult result);

    /**
     * 失敗
     *
     * @param errorMsg
     */
    void onError(ServiceRef svcRef, String errorMsg);
}
