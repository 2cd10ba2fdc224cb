/*
 * RelativeLayout that stacks a full-size DJChartView under a centred progress bar and passes chart
 * setup and tag requests straight through to it. Redraw requests from the chart come back through
 * onChartAction and are reported, with this view, to the TradeChartViewCallBack. Both constructors
 * build the children, so the chart view exists before any setter is called. The setup setters must
 * be called before setTradeDrawMode, because DJChartView builds its drawer from them.
 */
package com.garnebex.djcoreview.chart;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.chart.intraday.AbsTrendChartDrawer;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.widget.XProgressBar;

import app.chart.PriceFormatter;
import app.chart.render.ChartHandler;
import app.chart.style.ChartTheme;

public class TradeChartView extends RelativeLayout implements ChartHandler,
		DJChartView.DJChartViewCallBack {

	protected DJChartView mDjChartView;

	protected XProgressBar mProgressbar;

	/**
	 * Kept only for callers; nothing in this class reads it.
	 */
	protected String mSymbolID;

	private TradeChartViewCallBack mTradeChartViewCallBack;

	public interface TradeChartViewCallBack {
		public void onTradeChartChanged(TradeChartView tradeChartView);
	}

	@Override
	public void onChartAction() {
		// The callback must be set before the chart requests a redraw, as it is not checked for
		// null.
		mTradeChartViewCallBack.onTradeChartChanged(this);
	}

	public DJChartView getDJChartView() {
		return mDjChartView;
	}

	public TradeChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initViews(context);
	}

	public TradeChartView(Context context) {
		super(context);
		initViews(context);
	}

	public void setSymbolID(String symbolID) {
		this.mSymbolID = symbolID;
	}

	public String getSymbolID() {
		return mSymbolID;
	}

	public void setTradeChartViewCallBack(
			TradeChartViewCallBack tradeChartVCallBack) {
		this.mTradeChartViewCallBack = tradeChartVCallBack;
	}

	private void initViews(Context context) {

		mDjChartView = new DJChartView(context, this);
		// Gives the chart view a fixed id from ResourceIds.
		mDjChartView.setId(ResourceIds.Id.id_surface_view);
		RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
				ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		mDjChartView.setLayoutParams(lp);
		mDjChartView.setFocusable(true);
		// Added first, so the progress bar added afterwards is drawn above the chart.
		this.addView(mDjChartView, lp);

		mProgressbar = new XProgressBar(context);
		// The progress bar is a square sized in pixels from a theme dimension.
		int d = ThemeManager.getInstance().getDimensionPixels(
				ResourceIds.Dimen.dimen_progress_bar_normal);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(d,
				d);// RelativeLayout.LayoutParams(这里填宽，这里填高)
		params.addRule(RelativeLayout.CENTER_IN_PARENT);// 设置控件的显示位置，这里为居中显示。
		mProgressbar.setLayoutParams(params);
		this.addView(mProgressbar);
	}

	public void setProgressBarVisible(boolean isVisible) {
		// INVISIBLE rather than GONE, so the bar keeps its place in the layout while hidden.
		if (isVisible)
			mProgressbar.setVisibility(View.VISIBLE);
		else
			mProgressbar.setVisibility(View.INVISIBLE);
	}

	public void setEnable(boolean bEnable) {
		mDjChartView.setEnable(bEnable);
	}

	public void setProductHasVolume(boolean hasVolume) {
		mDjChartView.setProductHasVolume(hasVolume);
	}

	public void setChartStyler(ChartTheme chartStyler) {
		mDjChartView.setChartStyler(chartStyler);
	}

	public void setChartFormatter(PriceFormatter chartFormatter) {
		mDjChartView.setChartFormatter(chartFormatter);
	}

	public void setTradeChartEventHandler(ChartEventHandler chartEventHandler) {
		mDjChartView.setChartEventHandler(chartEventHandler);
	}

	public void setTradeDrawMode(DJChartView.TradeDrawMode tradeDrawMode,
			boolean isEightFivePrice, boolean isFuture, int nUpPrice,
			MinTickType minTickType, StockDetail mainStockDetail) {
		// The chart view builds a new drawer from the setup values already passed to it.
		mDjChartView.setTradeDrawMode(tradeDrawMode, isEightFivePrice,
				isFuture, nUpPrice, minTickType, mainStockDetail);
	}

	public void setIsFuturePriceDiffSymbol(boolean isFuture) {
		mDjChartView.setIsFuturePriceDiffSymbol(isFuture);
	}

	public void setIsEODDelayQuoteSymbol(boolean isEODDelayQuoteSymbol) {
		mDjChartView.setIsEODDelayQuoteSymbol(isEODDelayQuoteSymbol);
	}

	public DJChartView.TradeDrawMode getCurrentMode() {
		return mDjChartView.getCurrentMode();
	}

	@Override
	public boolean handle(int tag, Object[] params) {
		// Returns true only if the chart view created a task for the tag, whether that task was
		// posted or queued.
		return mDjChartView.handle(tag, params);
	}

	public boolean isDrawerReady() {
		// True only while the current drawer reports lookup active.
		return mDjChartView.isChartDrawerReady();
	}

	public void setSymbolChartHelperCallBack(
			AbsTrendChartDrawer.SymbolChartCallback symbolChartCallback) {
		// DJChartView keeps the callback and passes it on to any drawer built later by
		// setTradeDrawMode.
		if (mDjChartView != null) {
			mDjChartView.setSymbolChartHelperCallBack(symbolChartCallback);
		}
	}
}
