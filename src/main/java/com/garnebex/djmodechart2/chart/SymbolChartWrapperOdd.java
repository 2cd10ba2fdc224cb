package com.garnebex.djmodechart2.chart;

import android.content.Context;

import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;

/**
 * The chart wrapper of the odd-lot symbol page (DJOddSymbolChartMode): the same intraday, history
 * and sub-chart work as SymbolChartWrapper, with the odd-lot visibility state, under the names
 * that page uses.
 */
public class SymbolChartWrapperOdd extends SymbolChartWrapper {

    public interface ViewCallback extends ChartCallback {
    }

    public SymbolChartWrapperOdd(ModeHost host, int period, ViewCallback callback, Context context, UIConfig uiConfig, boolean useSimpleMode) {
        super(host, period, callback, context, uiConfig, useSimpleMode);
        mVisibilityState = new ChartVisibilityState(true);
    }

    public void attachView(TradeChartView view) {
        bindView(view);
    }

    /** args: the period (Integer) and the view it is drawn on. */
    public void initPeriod(Object[] args) {
        postChangeCurrentPeriod((Integer) args[0], (TradeChartView) args[1]);
    }

    /** Takes the symbol's settings and drawer list again. */
    public void clearUpdateStatus() {
        applySymbolConfig();
    }

    public void resumeDataAgent() {
        postOnResume();
    }

    public void destroy() {
        postDestroy();
    }

    public void setSymbolID(TradeChartView view, String symbolID) {
        postChangeSymbolID(view, symbolID);
    }

    public void reConvert(TradeChartView view) {
        postConverterReconvert(view);
    }

    public void refreshTradingTime(TradeChartView view) {
        postRefreshAfterTradingTimeChange(view);
    }

    public void resetIntradayView(TradeChartView view) {
        flushHandler(view);
    }

    public void loadIntradayData(TradeChartView view) {
        postInitIntradayDrawer(view);
    }

    public void loadHistoryData(TradeChartView view) {
        postInitHistoryDrawer(view);
    }

    /** The frame without data, for a symbol that cannot be drawn. */
    public void showIntradayFrame(TradeChartView view) {
        postInitInvalidSymbolDrawer(view);
    }

    public void updateViewState(TradeChartView view) {
        markParamDirtyAndDraw(view);
    }

    public void onMinTick(Object obj, TradeChartView view) {
        postHandleSymbolMinTick(obj, view);
    }

    public void onTick(Object obj, TradeChartView view) {
        postHandleSymbolTick(obj, view);
    }

    public void onTickList(Object obj, TradeChartView view) {
        postHandleSymbolTickList(obj, view);
    }

    public void onSunRise(DataEvent event, TradeChartView view) {
        postHandleSunRise(event, view);
    }

    public void resetView(TradeChartView view) {
        postClearView(view);
    }

    public void deleteSymbolKeyRef() {
        postDeleteSymbolKeyRef();
    }

    /** Requests the symbol's data when it is not requested yet. */
    public void publishData(TradeChartView view) {
        postToVisibleForChartHelper(view);
    }

    /** Draws the data held again. */
    public void reloadData(TradeChartView view) {
        postQuoteTableUpdate(view);
    }

    public void setViewVisible(boolean visible, TradeChartView view) {
        postSetActiveRef(visible, view);
    }

    /** Lets the sub-chart data agent run again when the page shows. */
    public void pauseAll() {
        postOnResume();
    }

    public void pauseDrawing() {
        postOnPause();
    }

    public void setSettleState(SettleState settleState) {
        postSetStateInfo(settleState);
    }

    public void updateQuote(Field[] quoteFields, Field[] chartFields, QuoteValue[] chartItems, TradeChartView view) {
        postUpdateChartValues(quoteFields, chartFields, chartItems, view);
    }

    public void clearWrapperData() {
        postClearWrapperData();
    }

    public void clearCallback() {
        postClearCallback();
    }

    public DisplayRangeResult getDisplayIconType(StockDetail info) {
        return getDisplayRangeType(info);
    }

    public SubChartDataSet getCurrentChartParam() {
        return getCurrentTrendChartParamCopy();
    }

    public void changeChartParam(SubChartDataSet previous, SubChartDataSet current) {
        compareParamUpdate(previous, current);
    }

    public void setChartParam(SubChartDataSet param) {
        setCurrentTrendChartParam(param);
    }

    public void refreshChart(TradeChartView view) {
        drawChart(view);
    }

    public void setExpandMode(TradeChartView view, boolean expand) {
        postExpandMode(view, expand);
    }

    public int getActiveSubChartCount(SubChartDataSet param) {
        return countActiveSubCharts(param);
    }
}
