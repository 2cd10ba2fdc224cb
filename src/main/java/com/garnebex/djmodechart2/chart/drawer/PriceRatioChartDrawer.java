/*
 * Intraday drawer that picks its price scale from the day's high relative to the previous close.
 * When a high is known and the previous close is valid, a symbol not flagged
 * mbIsFuturePriceDiffSymbol whose high exceeds twice the previous close gets a FlowRatioPriceScale
 * bounded by the limits. Every other case gets an AbsPriceScale around the previous close.
 */
package com.garnebex.djmodechart2.chart.drawer;

import android.content.Context;
import android.view.View;

import app.chart.ChartSettings;
import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.data.TradeDay;
import d.a.b.a.model.PriceSeries;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djmodechart2.chart.ChartStateListener;
import com.garnebex.djmodechart2.chart.drawer.scale.AbsPriceScale;
import com.garnebex.djmodechart2.chart.drawer.scale.FlowRatioPriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.ChartDataAgentWrapperInterface;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;

public class PriceRatioChartDrawer extends IntradayPriceAxisDrawer
{
	public PriceRatioChartDrawer(Context context, View view, ChartStyle	styler,ChartSettings subChartStyler, PriceFormatter	formatter,
							     ChartStateListener stateListener, boolean isLookupMode, AbsTrendChartDrawerCallBack drawerCallback, 
							     boolean isStock, boolean IsRowChart, int showData, MinTickType tickType, StockDetail stockDetail
			     				 , SubChartDataSet dataSet, ChartVisibilityState visibilityState
			     				 , boolean isDefaultCornerPosition, TradeDay data,boolean isInit,ChartDataAgentWrapperInterface agentInterface)
	{
		super(context, view, styler, subChartStyler, formatter, stateListener, isLookupMode, drawerCallback,
				isStock, IsRowChart, showData, tickType, stockDetail,dataSet,visibilityState
				,isDefaultCornerPosition,data,isInit,agentInterface);
	}
	
	@Override
	public PriceSeries createPriceModel()
	{
		// mHighPrice is text: an empty string goes straight to the default scale, and a
		// non-numeric one makes Double.valueOf throw NumberFormatException.
		if(!mIntradayChartData.mHighPrice.contentEquals("") && mIntradayChartData.mPreClose != DataConstants.INVALID_VALUE)
		{
			double maxVal = Double.valueOf(mIntradayChartData.mHighPrice);
			double preCloseVal = mIntradayChartData.mPreClose;
			// difference = 2 × preClose − high, which is negative only when the high exceeds twice
			// the previous close; previous close 10 with high 25 gives −5 (flow scale), while high
			// 15 gives 5 (default scale).
			double difference = preCloseVal - (maxVal - preCloseVal);

			if(!mbIsFuturePriceDiffSymbol && difference < 0)   //期貨有可能有負值
			{
				// The ratio comes from RatioChartDrawer's static default.
				double ratio = RatioChartDrawer.resetState() ;
			   return new FlowRatioPriceScale(ratio, mIntradayChartData.mPreClose, mIntradayChartData.mUpLimit, mIntradayChartData.mDownLimit, mPriceShowStartY, mPriceShowEndY, mFormatter);
			}
		}
		return new AbsPriceScale(0.003f, 0.015f, mIntradayChartData.mPreClose, mPriceShowStartY, mPriceShowEndY, mFormatter);
	}
	
	
}
