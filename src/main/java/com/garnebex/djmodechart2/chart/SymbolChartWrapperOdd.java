package com.garnebex.djmodechart2.chart;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

import app.chart.data.TradeDay;
import dj.util.Triple;

import com.garnebex.djcore.data.model.QuoteData;
import com.garnebex.djcore.data.model.QuoteDataType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.Tick;
import com.garnebex.djcore.data.quote.QuoteValue;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.event.DataEvent;
import com.garnebex.djcore.field.Field;
import com.garnebex.djcore.mode.ModeHost;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoretrade.calculate.QuoteFormatUtil;
import com.garnebex.djcoreview.chart.data.model.BarPoint;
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

    /** The odd-lot trades (tick OddPrice) are referred to. */
    protected boolean mIsOddTickRef = false;

    /**
     * The odd-lot day: the chart's minute bars are made from the odd-lot trades (tick OddPrice, as
     * the odd-lot ticks tab takes them): each minute's last price, open, high and low, its volume
     * (shares) and the day's volume to it. The minute series of MinTickRef, whose first update
     * calls this, is the board lot's: the request names no session, and the symbol service hands
     * this chart the series that the board-lot page's chart of the same symbol refers to; the
     * odd-lot trades' arrival calls it again (onTickList).
     */
    @Override
    protected synchronized void processMinTickData(int start, int end, TradeChartView pView) {
        if (mSymbolKey == null) {
            return;
        }
        if (!mIsOddTickRef) {
            mSymbolKey.addTickRef(QuoteDataType.OddPrice, 150);
            mIsOddTickRef = true;
        }
        Tick odd = mSymbolKey.createTick(QuoteDataType.OddPrice);
        if (odd == null) {
            return;
        }
        mMinTickDataList.clear();
        double total = 0;
        for (int i = odd.getStartIndex(); i <= odd.getEndIndex(); i++) {
            QuoteData data = odd.getItem(i);
            if (data == null) {
                continue;
            }
            int time = Integer.parseInt(data.getValue(47).toString());
            double price = Double.parseDouble(QuoteFormatUtil.applyDecimalScale(data.getValue(48).toString(), mSymbolInfo.getPrecision()));
            double volume = Double.parseDouble(data.getValue(51).toString());
            total += volume;
            BarPoint bar = mMinTickDataList.get(time / 100);
            mMinTickDataList.put(time / 100, bar == null ? new BarPoint(normalizeTime(time) / 100 * 100, price, volume, total, price, price, price)
                    : new BarPoint(bar.getTime(), price, bar.getVolume() + volume, total, bar.getOpen(), Math.max(bar.getHigh(), price), Math.min(bar.getLow(), price)));
        }
        mSymbolKey.releaseTick(odd);
        if (!mMinTickDataList.isEmpty() && mDayChartAttrFromQuote != null) {
            ArrayList<BarPoint> dataList = new ArrayList<BarPoint>(mMinTickDataList.values());
            mDayChartAttr = buildDayChartAttr(dataList);
            if (mDayChartAttr != null) {
                pushIntradayData(new TradeDay(mDayChartAttr, 0, dataList.size() - 1, dataList.size(), dataList), pView);
            }
        }
    }

    /** The day's high and low marks: those of the odd-lot bars (the minute series' are the board lot's). */
    @Override
    protected Pair2<Triple<String, Integer, Integer>, Triple<String, Integer, Integer>> computeDayRange(List<BarPoint> chartDataList) {
        if (chartDataList == null || chartDataList.isEmpty() || mSpreadTable == null) {
            return super.computeDayRange(chartDataList);
        }
        BarPoint high = chartDataList.get(0), low = high;
        for (BarPoint bar : chartDataList) {
            high = bar.getHigh() > high.getHigh() ? bar : high;
            low = bar.getLow() < low.getLow() ? bar : low;
        }
        return Pair2.of(Triple.of(mSpreadTable.formatSpread(high.getHigh()), -1, high.getTime()), Triple.of(mSpreadTable.formatSpread(low.getLow()), -1, low.getTime()));
    }

    @Override
    protected void releaseAllRefs() {
        super.releaseAllRefs();
        if (mIsOddTickRef && mSymbolKey != null) {
            mSymbolKey.unrefTick(QuoteDataType.OddPrice);
            mIsOddTickRef = false;
        }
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

    /** The board lot's trades go to the parent's tick task; the odd-lot trades draw the odd-lot day. */
    public void onTickList(Object obj, TradeChartView view) {
        postHandleSymbolTickList(obj, view);
        mExecutor.execute(() -> {
            for (Object item : (List<?>) obj) {
                List<?> content = (List<?>) item;
                if (content.get(2) == QuoteDataType.OddPrice && mIsOddTickRef && mCurrentPeriod == 0 && mSymbolKey != null && mSymbolKey.isSameSymbol((String) content.get(0))) {
                    processMinTickData(0, 0, view);
                    return;
                }
            }
        });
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
