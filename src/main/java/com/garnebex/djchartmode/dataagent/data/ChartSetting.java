/*
 * Holds the shared settings of one indicator chart as public fields set by the constructor: main
 * chart or sub-chart, the sub-chart id, the indicator type and its TAParam.
 */
package com.garnebex.djchartmode.dataagent.data;

import com.garnebex.djcoreview.ta.param.TAParam;

import app.chart2.IndicatorType;

public class ChartSetting {
    //指標圖的共通設定

    public boolean mMainChart; //主圖 - true, 附圖 - false
    public int mSubChartId;
    public IndicatorType mModelID;
    public TAParam mParam;

    public ChartSetting(boolean mainChart, int subChartID, IndicatorType modelID, TAParam param) {
        mMainChart = mainChart;
        mSubChartId = subChartID;
        mModelID = modelID;
        mParam = param;
    }

}
