/*
 * Chart data-agent interface that adds paging to ITADataAgent: a page size, the bar range the UI
 * shows, whether history is complete, and the current data set and symbol.
 */
package com.garnebex.djchartmode.dataagent;

import com.garnebex.djchartmode.dataagent.data.ITADataAgent;
import com.garnebex.djchartmode.dataagent.data.TADataAgentListener;
import com.garnebex.djcore.data.model.StockDetail;

import app.chart2.IndicatorType;

import java.util.List;

public interface TADataAgentApi extends ITADataAgent {

    /**
     * Receives symbol details and batches of update ranges.
     */
    interface DataCallback {
        void onSymbolInfoReady(StockDetail stockDetail);

        void onDataUpdate(List<TADataAgentListener.UpdateStatus> list);
    }

    void setRequestCount(int REQUEST_COUNT);

    void setUIRequestRange(int start, int end);

    boolean isHistoryComplete();

    IndicatorType getModelId();

    void resetRangeStart(int start);

    void refresh2();


    String getSymbolId();
}
