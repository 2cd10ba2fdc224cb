/*
 * Declares what a technical-analysis chart data agent offers. It reads indicator values, counts
 * and price bars by indicator type, line and index from the left. It takes in a data manager and
 * system status, a frequency listener, chart configuration and an ITADataAgentCallback. It reports
 * whether it is enabled, running and data-ready. It has the lifecycle calls reload, clearData,
 * refresh and release, and receives data events through onEvent.
 */
package com.garnebex.djtamodule.dataagent.data;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteTable;
import com.garnebex.djcore.event.DataEvent;

import app.chart2.IndicatorType;
import app.chart2.PriceBar;

import java.util.ArrayList;

public interface ITADataAgent {

    double getValue(IndicatorType indicatorType, int line, int indexFromLeft);

    int getIndex(IndicatorType key, int itemIndex);

    void setDataListener(FreqType freqType);

    void setConverter(DataManager dataManager, SystemStatus systemStatus);

    void setCallback(ITADataAgentCallback taDataAgentCallback);

    void setUpdateStatus(ChartConfig appliedModel);

    void setTimeSeries(IndicatorType indicatorType);

    void setParamInfo(String s, QuoteTable quoteTable);

    void setStringParam(String s, FreqType freqType);

    int getCount(IndicatorType indicatorType);

    int getItemCount(IndicatorType indicatorType, int line);
    IndicatorType getKLineModelID(FreqType freqType);

    ArrayList<PriceBar> getItems(IndicatorType key, int startIndexFromLeft, int endIndexFromLeft);
    boolean isValid(IndicatorType indicatorType);

    boolean isEnabled();

    boolean isRunning();

    ArrayList<ChartConfig> getUpdateStatuses();

    StockDetail getStatus();

    FreqType getDataInfo();

    boolean isDataReady();

    void reload();

    void clearData();

    void refresh();

    void release();

    void onEvent(DataEvent dataEvent);
}
