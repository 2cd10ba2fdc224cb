/*
 * Holds one chart entry's settings as public fields set once by the constructor: a main-chart
 * flag, a sub-chart id, an indicator type and its parameters.
 */
package com.garnebex.djtamodule.dataagent.data;

import app.chart2.IndicatorType;

import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;

public class ChartConfig {

	public boolean mMainChart;
	public int mSubChartId;
	public IndicatorType mModelID;
	public TAParam mParam;
	public ChartConfig(boolean bMainChart, int nSubChartId, IndicatorType id, TAParam param)
	{
		mMainChart = bMainChart;
		mSubChartId = nSubChartId;
		mModelID = id;
		mParam = param;
	}
}
