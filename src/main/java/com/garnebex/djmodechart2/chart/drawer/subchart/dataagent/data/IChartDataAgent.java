/*
 * Defines the operations a chart data agent provides: setup and listener registration, symbol,
 * trade-day and data input, history requests, per-indicator value queries, and lifecycle control.
 * ChartDataAgentWrapper forwards every one of these to a ChartDataAgent it owns. It also registers
 * itself through setListener so the agent's events come back to it.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodechart2.chart.ChartDataPoint;
import com.garnebex.djmodechart2.chart.MinBaseDiffRecord;
import com.garnebex.djmodechart2.chart.MinuteBarRecord;
import com.garnebex.djmodechart2.chart.TickRecord;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;

import dj.util.Triple;

import java.util.ArrayList;

import app.chart.data.TradeDay;

public interface IChartDataAgent {
    void reset();
    void initialize(DataManager djDataManager, SystemStatus systemStatus);
    void addConfig(ChartDataConfig config);
    /**
     * ChartDataAgentWrapper passes itself here and receives onConvertReady, onSymbolInfoReady and
     * onRequestStatus.
     */
    void setListener(ChartDataAgentListener listener);
    void setIndicatorModel(IndicatorMid modelID);
    void setTradeDay(TradeDay tradeDay);
    void setSymbolId(String symbolId);
    void setCandles(ArrayList<TickRecord> data);
    void setAutoUpdate(boolean autoUpdate);
    void setFields(Field[] fields, QuoteValue[] values);
    double getLowValue(IndicatorMid modelID, int subID, int lineID);
    int getTimeIndex(IndicatorMid modelID, int timestamp);
    void refresh();
    void setIndexData(ArrayList<MinuteBarRecord> marketData);
    void setDisplayCount(int count);
    /**
     * ChartDataAgentWrapper returns this result unchanged from its public requestHistoryData.
     */
    boolean requestHistoryData();
    void setBarData(ArrayList<MinBaseDiffRecord> data);
    int getIndexValue(IndicatorMid modelID, int subID, int lineID);
    Pair2<Double, Double> getValueRange(int id);
    void setLineData(ArrayList<ChartDataPoint> data);
    boolean hasMoreData();
    ArrayList<ChartDataConfig> getConfigs();
    double getHighValue(IndicatorMid modelID, int subID, int lineID);
    int getIndex(IndicatorMid modelID, int subID);
    StockDetail getSymbolInfo();
    boolean isDataFinished();
    void pause();
    /**
     * After calling this, ChartDataAgentWrapper drops its reference to the agent.
     */
    void release();
    void resume();
    void stop();
    int getDataSize();
    int getLastCount();
    Triple<Double, Double, Double> getLastValues();
    void onEvent(DataEvent dataEvent);
}
