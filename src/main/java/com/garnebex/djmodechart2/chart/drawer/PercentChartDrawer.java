/*
 * Intraday drawer whose price axis is a LinearPriceScale built around the previous close.
 * Construction and all other behaviour pass unchanged to IntradayPriceAxisDrawer.
 */
package com.garnebex.djmodechart2.chart.drawer;

import android.content.Context;
import android.view.View;

import app.chart.ChartSettings;
import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.data.TradeDay;
import d.a.b.a.model.PriceSeries;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djmodechart2.chart.ChartStateListener;
import com.garnebex.djmodechart2.chart.drawer.scale.LinearPriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.ChartDataAgentWrapperInterface;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;

public class PercentChartDrawer extends IntradayPriceAxisDrawer
{
	public PercentChartDrawer(Context context, View view, ChartStyle	styler,ChartSettings subChartStyler,PriceFormatter	formatter,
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
		// Centres the scale on mPreClose and spans the pixel rows from mPriceShowStartY to
		// mPriceShowEndY. The 0.2f is passed to LinearPriceScale as given, and the formatter is
		// handed on for label text.
		return new LinearPriceScale(0.2f, mIntradayChartData.mPreClose, mPriceShowStartY
		 		, mPriceShowEndY, mFormatter);
	}
}
