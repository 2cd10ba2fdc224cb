/*
 * Wraps a ChartDataAgent that it creates and owns, and passes most calls straight through to it.
 * It also registers itself as that agent's listener and relays the agent's notifications to a
 * ChartDataAgentCallback, adding the current symbol id and the last recorded chart view. The
 * *WithView setters and setChartView all write the same view field, and the callbacks read it.
 * When symbol info arrives, the callback hears of it first, and a history request follows. After
 * release() the agent reference is null; only getConfigs and release itself check for that.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodechart2.chart.ChartDataPoint;
import com.garnebex.djmodechart2.chart.MinBaseDiffRecord;
import com.garnebex.djmodechart2.chart.MinuteBarRecord;
import com.garnebex.djmodechart2.chart.TickRecord;
import com.garnebex.djmodechart2.chart.TradeChartView;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartDataAgent;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartDataAgentListener;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartDataAgentListener.RequestStatus;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartDataAgentListener.UpdateStatus;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartDataConfig;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.IChartDataAgent;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;

import dj.util.Triple;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import app.chart.data.TradeDay;

public class ChartDataAgentWrapper implements ChartDataAgentWrapperInterface, ChartDataAgentListener {

    private static final Logger logger = LoggerFactory.getLogger(ChartDataAgentWrapper.class);

    private static final int MESSAGE_UPDATE_CURRENT_STATUS  = 1;
    private static final int MESSAGE_REQUEST_DATA           = 2;
    private static final int MESSAGE_SYMBOL_INFO_READY      = 3;
    private static final int MESSAGE_DATA_UPDATE            = 4;
    private static final int MESSAGE_ARRAY[] = {
            MESSAGE_UPDATE_CURRENT_STATUS,
            MESSAGE_REQUEST_DATA,
            MESSAGE_DATA_UPDATE
    };
    /**
     * Static, so every wrapper instance shares one value, and the most recent setRequestCount call
     * from any instance sets it. requestHistoryData uses it as the end of the requested window.
     */
    private static int REQUEST_COUNT = 0;

    private String mSymbolID = null;
    /**
     * Requested window as (start, end). It starts at (0, 2), becomes (0, 0) when the symbol
     * changes, and becomes (0, REQUEST_COUNT) when history is requested through the public method.
     */
    private Pair2<Integer, Integer> mUIRequestRange = Pair2.of(0, 2);
    /**
     * Last view passed to a *WithView setter or to setChartView, kept as a plain Object. It is
     * handed back unchanged in onDataLoaded and onConvertReady.
     */
    private Object mActiveTradeChartView = null;
    private IChartDataAgent mChartDataAgent;
    private ChartDataAgentCallback mCallback;

    /**
     * Order matters here: the agent must exist before initialize and setListener forward to it.
     * The wrapper registers itself as the listener, so agent events come back here. mCallback is
     * assigned afterwards, and the notify methods skip null, so an event raised before that
     * assignment is not relayed.
     */
    public ChartDataAgentWrapper(DataManager DataManager, SystemStatus systemStatus, int requestCount, ChartDataAgentCallback callback) {
        mChartDataAgent = new ChartDataAgent();
        initialize(DataManager, systemStatus);
        setListener(this);
        mCallback = callback;
        setRequestCount(requestCount);
    }

    public void setRequestCount(int requestCount) {
        REQUEST_COUNT = requestCount;
    }

    /**
     * Used by onSymbolInfoReady. Unlike the public requestHistoryData, it leaves mUIRequestRange
     * as it is and discards the agent's boolean result.
     */
    private void requestHistory() {
        mChartDataAgent.requestHistoryData();
    }

    private void onRangeReset() {

    }

    /**
     * Collapses the window to (0, 0), then runs the onRangeReset hook.
     */
    private void resetRange(FreqType freqType) {
        // reset range
        mUIRequestRange = Pair2.of(0, 0);
        onRangeReset();
    }

    @Override
    public void setCandlesWithView(ArrayList<TickRecord> data, Object tradeChartView) {
        mActiveTradeChartView = tradeChartView;
        mChartDataAgent.setCandles(data);

    }

    @Override
    public void setIndexDataWithView(ArrayList<MinuteBarRecord> data, Object tradeChartView) {
        mActiveTradeChartView = tradeChartView;
        mChartDataAgent.setIndexData(data);
    }

    @Override
    public void setBarDataWithView(ArrayList<MinBaseDiffRecord> data, Object tradeChartView) {
        mActiveTradeChartView = tradeChartView;
        mChartDataAgent.setBarData(data);
    }

    @Override
    public void setLineDataWithView(ArrayList<ChartDataPoint> data, Object tradeChartView) {
        mActiveTradeChartView = tradeChartView;
        mChartDataAgent.setLineData(data);
    }

    @Override
    public void reset() {
        mChartDataAgent.reset();
    }

    @Override
    public void refresh() {
        mChartDataAgent.refresh();
    }

    @Override
    public void setDisplayCount(int count) {
        mChartDataAgent.setDisplayCount(count);
    }

    @Override
    public Pair2<Double, Double> getValueRange(int id) {
        return mChartDataAgent.getValueRange(id);
    }

    @Override
    public void setAutoUpdate(boolean autoUpdate) {
        mChartDataAgent.setAutoUpdate(autoUpdate);
    }

    /**
     * Resets the window before storing and forwarding the id. mSymbolID is the id that
     * notifyConvertReady reports.
     */
    @Override
    public void setSymbolId(String symbolId) {
        resetRange(FreqType.D);

        mSymbolID = symbolId;
        mChartDataAgent.setSymbolId(mSymbolID);
    }

    @Override
    public void setListener(ChartDataAgentListener listener) {
        mChartDataAgent.setListener(listener);
    }

    @Override
    public boolean requestHistoryData() {
        logger.info("<CHART>requestHistoryData:isDataFinish({}), (start, end) = ({},{})", mChartDataAgent.isDataFinished(), mUIRequestRange.first, mUIRequestRange.second);
        mUIRequestRange = Pair2.of(0, REQUEST_COUNT);
        logger.info("<CHART>requestHistoryData:send request (start, end) = ({},{})", mUIRequestRange.first, mUIRequestRange.second);

        return mChartDataAgent.requestHistoryData();
    }

    @Override
    public void addConfig(ChartDataConfig config) {
        mChartDataAgent.addConfig(config);
    }

    @Override
    public void setIndicatorModel(IndicatorMid modelID) {
        mChartDataAgent.setIndicatorModel(modelID);
    }

    @Override
    public boolean hasMoreData() {
        return mChartDataAgent.hasMoreData();
    }

    @Override
    public void setChartView(TradeChartView chartView) {
        mActiveTradeChartView = chartView;
    }

    @Override
    public ArrayList<ChartDataConfig> getConfigs() {
        // The agent is null after release(), so this returns a fresh empty list instead of
        // failing.
        if (mChartDataAgent == null) {
            return new ArrayList<>();
        }

        return mChartDataAgent.getConfigs();
    }

    @Override
    public double getHighValue(IndicatorMid modelID, int subID, int lineID) {
        return mChartDataAgent.getHighValue(modelID, subID, lineID);
    }

    @Override
    public double getLowValue(IndicatorMid modelID, int subID, int lineID) {
        return mChartDataAgent.getLowValue(modelID, subID, lineID);
    }

    @Override
    public int getIndexValue(IndicatorMid modelID, int subID, int lineID) {
        return mChartDataAgent.getIndexValue(modelID, subID, lineID);
    }

    @Override
    public int getIndex(IndicatorMid modelID, int subID) {
        return mChartDataAgent.getIndex(modelID, subID);
    }

    @Override
    public StockDetail getSymbolInfo() {
        return mChartDataAgent.getSymbolInfo();
    }

    @Override
    public int getTimeIndex(IndicatorMid modelID, int timestamp) {
        return mChartDataAgent.getTimeIndex(modelID, timestamp);
    }

    @Override
    public boolean isDataFinished() {
        return mChartDataAgent.isDataFinished();
    }

    @Override
    public void onEvent(DataEvent event) {
        mChartDataAgent.onEvent(event);
    }

    @Override
    public void setFields(Field[] fields, QuoteValue[] values) {
        mChartDataAgent.setFields(fields, values);
    }

    @Override
    public void onConvertReady(List<UpdateStatus> updates) {
        int start = mUIRequestRange.first;
        int end = mUIRequestRange.second;
        if (AppDebug.isDebuggable()) {
            logger.debug("<CHART> onChartDataAgentConvertReady List {}", updates);
        }

        notifyConvertReady(updates);
    }

    @Override
    public void onSymbolInfoReady(StockDetail symbolInfo) {
        logger.info("<CHART> sendRequestHistDataMessage()");

        notifyDataLoaded(symbolInfo);
        requestHistory();
    }

    @Override
    public void onRequestStatus(RequestStatus requestStatus) {
        // Only a status whose value is 0 is relayed, as onDataCleared. Every other status is
        // ignored here.
        if (requestStatus.getValue() == 0) {
            if (mCallback != null) {
                mCallback.onDataCleared();
            }
        }
    }

    @Override
    public void pause() {
        mChartDataAgent.pause();
    }

    @Override
    public void release() {
        mCallback = null;
        if (mChartDataAgent != null) {
            mChartDataAgent.release();
        }
        mChartDataAgent = null;
    }

    @Override
    public void resume() {
        mChartDataAgent.resume();
    }

    @Override
    public void stop() {
        mChartDataAgent.stop();
    }

    @Override
    public void initialize(DataManager DataManager, SystemStatus systemStatus) {
        mChartDataAgent.initialize(DataManager, systemStatus);
    }

    @Override
    public void setCandles(ArrayList<TickRecord> data) {
        mChartDataAgent.setCandles(data);
    }

    @Override
    public void setIndexData(ArrayList<MinuteBarRecord> data) {
        mChartDataAgent.setIndexData(data);
    }

    @Override
    public void setBarData(ArrayList<MinBaseDiffRecord> data) {
        mChartDataAgent.setBarData(data);
    }

    @Override
    public void setLineData(ArrayList<ChartDataPoint> data) {
        mChartDataAgent.setLineData(data);
    }

    @Override
    public int getDataSize() {
        return mChartDataAgent.getDataSize();
    }

    @Override
    public int getLastCount() {
        return mChartDataAgent.getLastCount();
    }

    @Override
    public Triple<Double, Double, Double> getLastValues() {
        return mChartDataAgent.getLastValues();
    }

    @Override
    public void setTradeDay(TradeDay tradeDay) {
        mChartDataAgent.setTradeDay(tradeDay);
    }

    /**
     * Both notify helpers do nothing when no callback is set, for example before construction
     * finishes or after release().
     */
    protected void notifyDataLoaded(StockDetail symbolInfo) {
        if (mCallback != null) {
            mCallback.onDataLoaded(symbolInfo, mActiveTradeChartView);
        }
    }

    protected void notifyConvertReady(List updates) {
        if (mCallback != null) {
            mCallback.onConvertReady(mSymbolID, updates, mActiveTradeChartView);
        }
    }
}
