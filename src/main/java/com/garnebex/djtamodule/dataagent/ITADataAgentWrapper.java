/*
 * Extends the data agent contract with a requested bar window, a request size, a completeness
 * check, status scheduling and the current symbol, plus a listener for the client that consumes
 * the results.
 */
package com.garnebex.djtamodule.dataagent;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djtamodule.dataagent.data.ITADataAgent;
import com.garnebex.djtamodule.dataagent.data.ITADataAgentCallback;

import app.chart2.IndicatorType;

import java.util.List;

public interface ITADataAgentWrapper extends ITADataAgent {

    void setRequestCount(int requestCount);

    void setRequestRange(int start, int end);

    boolean isDataComplete();

    IndicatorType getCurrentModelID();

    void setRequestStart(int start);

    void scheduleStatusUpdate();

    String getSymbolID();

    /**
     * Client-side listener that receives a finish signal, a stock detail and lists of update
     * statuses.
     */
    interface Callback {
        void onFinished();

        void onDataReady(StockDetail stockDetail);

        void onConvertReady(List<ITADataAgentCallback.UpdateStatus> notifycationList);
    }

}
