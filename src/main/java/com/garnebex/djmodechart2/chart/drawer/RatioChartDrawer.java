/*
 * Intraday drawer whose price axis is always a FlowRatioPriceScale, built from a ratio, the
 * previous close, the up and down limits, the price area's pixel rows and the formatter. The ratio
 * is taken from KEY_DEFAULT_RATIO when the drawer is constructed. The static resetState returns
 * that same default for other drawers to use.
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
import com.garnebex.djmodechart2.chart.drawer.scale.FlowRatioPriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.ChartDataAgentWrapperInterface;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;

public class RatioChartDrawer extends IntradayPriceAxisDrawer{
	
	/**
	 * Public and not final, so its value is read at construction time and whenever resetState is
	 * called.
	 */
	public static double KEY_DEFAULT_RATIO = 0.003;
	public static double KEY_FLOW_RATIO = -1;

	
	private boolean mUseFlowRatio = false;
	
	private double mRatio;
	
	public RatioChartDrawer(Context context, View view, ChartStyle styler,ChartSettings subChartStyler,PriceFormatter formatter,
							ChartStateListener stateListener, boolean isLookupMode, AbsTrendChartDrawerCallBack drawerCallback, 
							boolean isStock, boolean IsRowChart, int showData, MinTickType tickType, StockDetail stockDetail
			     			, SubChartDataSet dataSet, ChartVisibilityState visibilityState
			     			, boolean isDefaultCornerPosition, TradeDay data,boolean isInit,ChartDataAgentWrapperInterface agentInterface)
	{
		super(context, view, styler, subChartStyler, formatter, stateListener, isLookupMode, drawerCallback,
				isStock, IsRowChart, showData, tickType, stockDetail,dataSet,visibilityState
				,isDefaultCornerPosition,data,isInit,agentInterface);
		
		
		
		// Copied once here, so changing KEY_DEFAULT_RATIO later does not affect drawers already
		// built.
		mRatio = KEY_DEFAULT_RATIO;
		mUseFlowRatio = false;
		if(false)
		{
			if(IsRowChart)
				mRatio = KEY_FLOW_RATIO;
			else 
			    mRatio = KEY_DEFAULT_RATIO;
		}
	}
	
	@Override
	public PriceSeries createPriceModel()
	{

        // Every call builds a new scale from the current previous close, limits and pixel rows.
        return new FlowRatioPriceScale(mRatio, mIntradayChartData.mPreClose, mIntradayChartData.mUpLimit, mIntradayChartData.mDownLimit, mPriceShowStartY, mPriceShowEndY, mFormatter);
	}
	
	/**
	 * Resets nothing: it returns the current KEY_DEFAULT_RATIO, which PriceRatioChartDrawer uses
	 * as its flow-scale ratio.
	 */
	public static double resetState() {
		return KEY_DEFAULT_RATIO ; 
	}
}
