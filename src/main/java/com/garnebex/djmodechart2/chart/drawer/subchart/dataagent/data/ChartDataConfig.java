/*
 * Holds one chart's data request: whether it is the main chart, the sub-chart id, the indicator
 * model, and its parameters. All fields are public and set only by the constructor.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data;

import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;

public class ChartDataConfig {
    public boolean mMainChart;
    public int mSubChartId;
    public IndicatorMid mModelID;
    public ChartParam mParam;

    public ChartDataConfig(boolean mainChart, int subChartId, IndicatorMid modelID, ChartParam param) {
        mMainChart = mainChart;
        mSubChartId = subChartId;
        mModelID = modelID;
        mParam = param;
    }
}
