/*
 * Declares what a chart data agent offers. It is configured with a status listener, chart settings
 * and a K-line frequency, asked to fetch data through a DataManager and SystemStatus, and then
 * queried per IndicatorType for bars, line values, flags and the last index. Readiness checks,
 * status lists, clearData and release cover its lifecycle, and onEvent takes DataEvent callbacks.
 */
package com.garnebex.djchartmode.dataagent.data;

import app.chart2.IndicatorType;
import app.chart2.PriceBar;
import com.garnebex.djcore.data.DataManager;
import com.garnebex.djcore.data.SystemStatus;
import com.garnebex.djcore.data.model.FreqType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.event.DataEvent;

import java.util.ArrayList;

public interface ITADataAgent {

    /**
     * The listener receives TADataAgentListener callbacks: lists of status updates, period changes
     * and errors.
     */
    void setStatusListener(TADataAgentListener l);

    void setUpdateStatus(ChartSetting status);

    void setKLineInfo(FreqType freqType);

    void requestData(DataManager dm, SystemStatus ss);

    void update();

    void refresh();

    IndicatorType createDataSet(FreqType freqType);

    /**
     * 在切換商品時需要做的事情。
     */
    void bindKLineInfo(String symbol, FreqType freqType);

    void setDataSet(IndicatorType mid);

    /**
     * Select 左、右按鈕需要知道最後一個元素在哪裡。
     * 這個IndexList沒辦法告訴你第一個、最後一個有Value的Index，所以另外提供此函數給 TAFragment。
     */
    int getLastIndex(IndicatorType mid);

    ArrayList<PriceBar> getBarRange(IndicatorType mid, int indexStart, int indexEnd);

    double getValueAt(IndicatorType mid, int arrayIndex, int lineIndex);

    int getFlagAt(IndicatorType mid, int arrayIndex);

    /**
     * 確認是否有足夠的條件，讓指標資料集合會被建立（是否所需要的資料都取得）
     */
    boolean isDataReady();

    boolean isHistDataFinished();

    ArrayList<ChartSetting> getUpdateStatusList();

    StockDetail getPeriodType();

    FreqType getKLineInfo();

    boolean hasRealTimeData();

    void clearData();

    void release();

    void onEvent(DataEvent event);
}
