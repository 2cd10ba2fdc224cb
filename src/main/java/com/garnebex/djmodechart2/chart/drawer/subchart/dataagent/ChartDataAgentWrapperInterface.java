/*
 * Extends the chart data agent contract with setters that also take the chart view, a setter for
 * the view itself, and a nested callback interface through which data-loaded, conversion-ready and
 * data-cleared events are reported. ChartDataAgentWrapper implements it.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodechart2.chart.ChartDataPoint;
import com.garnebex.djmodechart2.chart.MinBaseDiffRecord;
import com.garnebex.djmodechart2.chart.MinuteBarRecord;
import com.garnebex.djmodechart2.chart.TickRecord;
import com.garnebex.djmodechart2.chart.TradeChartView;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartDataAgentListener.UpdateStatus;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.IChartDataAgent;

import java.util.ArrayList;
import java.util.List;

import app.chart.data.TradeDay;

public interface ChartDataAgentWrapperInterface extends IChartDataAgent {
    /**
     * Receiver for relayed agent events. In ChartDataAgentWrapper the view argument is the last
     * view that was recorded, and symbolID is the id last passed to setSymbolId.
     */
    interface ChartDataAgentCallback {
        void onDataLoaded(StockDetail symbolInfo, Object tradeChartView);
        void onConvertReady(String symbolID, List<UpdateStatus> updates, Object tradeChartView);
        void onDataCleared();
    }

    @Override
    void reset();
    @Override
    void setTradeDay(TradeDay tradeDay);
    void setChartView(TradeChartView chartView);
    /**
     * Same as setCandles, but the given view is first recorded as the active view; the other
     * *WithView methods work the same way.
     */
    void setCandlesWithView(ArrayList<TickRecord> data, Object chartView);
    @Override
    void setAutoUpdate(boolean autoUpdate);
    @Override
    void refresh();
    @Override
    void setDisplayCount(int count);
    void setIndexDataWithView(ArrayList<MinuteBarRecord> data, Object chartView);
    @Override
    Pair2<Double, Double> getValueRange(int id);
    void setBarDataWithView(ArrayList<MinBaseDiffRecord> data, Object chartView);
    void setLineDataWithView(ArrayList<ChartDataPoint> data, Object chartView);
}
