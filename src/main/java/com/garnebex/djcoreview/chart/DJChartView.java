/*
 * Custom View that draws a chart through a drawer chosen by TradeDrawMode. Requests arrive as
 * integer tags through handle; the drawer turns each tag into a ChartTask, which is posted to the
 * UI thread, prepared under the write lock as mCurrentTask, and then drawn by onDraw under the
 * read lock. Tasks for a small set of tags wait in a queue until the first onSizeChanged and are
 * then posted in order. The styler, formatter, event handler and volume flag must be set before
 * setTradeDrawMode, since the new drawer receives them when it is constructed.
 */
package com.garnebex.djcoreview.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.util.Log;
import android.view.View;

import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcoreview.chart.intraday.AbsTrendChartDrawer;
import com.garnebex.djcoreview.chart.intraday.AutoRatioPriceChart;
import com.garnebex.djcoreview.chart.intraday.DrawLevel;
import com.garnebex.djcoreview.chart.intraday.FixedRatioPriceChart;
import com.garnebex.djcoreview.chart.intraday.IntradayLayout;
import com.garnebex.djcoreview.chart.intraday.IntradayPriceAxis;
import com.garnebex.djcoreview.chart.intraday.PriceVolumeOverlay;
import com.garnebex.djcoreview.chart.intraday.RatioPriceChart;

import app.chart.PriceFormatter;
import app.chart.render.ChartHandler;
import app.chart.render.task.ChartTask;
import app.chart.style.ChartTheme;

import dj.util.DJLock;

import java.util.ArrayDeque;

public class DJChartView extends View implements AbsTrendChartDrawer.DrawerCallback,ChartHandler{

	public interface DJChartViewCallBack {
		public void onChartAction();
	}

	private DJChartViewCallBack mDJChartViewCallBack;

	public enum TradeDrawMode {
		Invalid, IntradayPriceLimits, IntradayAuto,
		IntradayAutoAvg, IntradayAutoMinimalRange, Histroy,
	}

	protected Context mContext;

	/**
	 * Kept so that notifyEnabled fires only on a change from disabled to enabled.
	 */
	protected boolean mIsEnable = false;

	/**
	 * Created lazily by handle and holds deferred tasks until the first size change.
	 */
	private ArrayDeque<ChartTask> mQueueBeforeSizeChange;

	protected ChartTheme mChartStyler;
	protected PriceFormatter mChartFormatter;
	protected ChartEventHandler mChartEventHandler;

	protected AbsTrendChartDrawer mChartDrawer;

	protected boolean mbIsFuturePriceDiffSymbol = false;
	protected boolean mbIsEODDelayQuoteSymbol = false;

	/**
	 * Set by onSizeChanged and never cleared here, so only tasks that arrive before the first size
	 * change are deferred.
	 */
	private boolean mIsSizeChanged = false;
	protected boolean mProductHasVolume;
	protected TradeDrawMode mTradeDrawMode;
	/**
	 * Guards mCurrentTask between TaskRunnable's prepare and onDraw.
	 */
	protected DJLock m_lockData = new DJLock(true);
	protected ChartTask mCurrentTask;

	protected AbsTrendChartDrawer.SymbolChartCallback mSymbolChartHelperCallback = null;

	@Override
	public void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Tag 35 is sent before mIsSizeChanged is set, but it is not in the deferred set, so it is
		// posted at once if the drawer makes a task for it.
		handle(35, new Object[] {});
		mIsSizeChanged = true;
		if (mQueueBeforeSizeChange != null
				&& !mQueueBeforeSizeChange.isEmpty()) {
			// Drains in insertion order; post still runs each task later on the UI thread.
			while (!mQueueBeforeSizeChange.isEmpty()) {
				ChartTask executor = mQueueBeforeSizeChange.pollFirst();
				if (executor != null) {
					postTask(executor);
				}
			}
		}
	}

	public boolean isChartDrawerReady() {
		if (mChartDrawer != null) {
			// Ready means the drawer reports lookup active; false when there is no drawer.
			return mChartDrawer.isLookupActive();
		}
		return false;
	}

	public DJChartView(Context context, DJChartViewCallBack djChartVCallBack) {
		super(context);
		mContext = context;
		// Makes sure onDraw is called for this view.
		this.setWillNotDraw(false);
		mDJChartViewCallBack = djChartVCallBack;
	}

	public void setProductHasVolume(boolean hasVolume) {
		mProductHasVolume = hasVolume;
	}

	public void setChartStyler(ChartTheme chartStyler) {
		mChartStyler = chartStyler;
	}

	public void setChartFormatter(PriceFormatter chartFormatter) {
		mChartFormatter = chartFormatter;
	}

	public void setChartEventHandler(ChartEventHandler chartEventHandler) {
		mChartEventHandler = chartEventHandler;
	}

	public void drawChart(Canvas dc) {
		if (mChartDrawer != null) {
			mChartDrawer.drawChart(dc, false, true, DrawLevel.All);
		}
	}

	public void setIsFuturePriceDiffSymbol(boolean isFuture) {
		mbIsFuturePriceDiffSymbol = isFuture;
	}

	public void setIsEODDelayQuoteSymbol(boolean isEODDelayQuoteSymbol) {
		mbIsEODDelayQuoteSymbol = isEODDelayQuoteSymbol;
		if (mChartDrawer != null) {
			mChartDrawer.setEODDelayQuoteSymbol(mbIsEODDelayQuoteSymbol);
		}
	}

	/**
	 * Replaces any previous drawer with a new one built from the current styler, formatter, event
	 * handler and volume flag; the Histroy and Invalid modes pass false for isFuture whatever the
	 * caller gives.
	 */
	public void setTradeDrawMode(TradeDrawMode tradeDrawMode,
			boolean isEightFivePrice, boolean isFuture, int nUpPrice,
			MinTickType minTickType, StockDetail mainStockDetail) {

		switch (tradeDrawMode) {
		case IntradayPriceLimits:
			mChartDrawer = new IntradayPriceAxis(mContext, this, mChartStyler,
					mChartFormatter, mChartEventHandler, mProductHasVolume,
					this, isEightFivePrice, isFuture, nUpPrice, minTickType,
					mainStockDetail);
			break;
		case IntradayAuto:
			mChartDrawer = new RatioPriceChart(mContext, this, mChartStyler,
					mChartFormatter, mChartEventHandler, mProductHasVolume,
					this, isEightFivePrice, isFuture, nUpPrice, minTickType,
					mainStockDetail);
			break;
		case IntradayAutoAvg:
			mChartDrawer = new FixedRatioPriceChart(mContext, this,
					mChartStyler, mChartFormatter, mChartEventHandler,
					mProductHasVolume, this, isEightFivePrice, isFuture,
					nUpPrice, minTickType, mainStockDetail);
			break;
		case IntradayAutoMinimalRange:
			mChartDrawer = new AutoRatioPriceChart(mContext, this, mChartStyler,
					mChartFormatter, mChartEventHandler, mProductHasVolume,
					this, isEightFivePrice, isFuture, nUpPrice, minTickType,
					mainStockDetail);
			break;
		case Histroy:
			mChartDrawer = new PriceVolumeOverlay(mContext, this, mChartStyler,
					mChartFormatter, mChartEventHandler, mProductHasVolume,
					this, isEightFivePrice, false, nUpPrice, minTickType, mainStockDetail);
			break;
		case Invalid:
			mChartDrawer = new IntradayLayout(mContext, this, mChartStyler,
					mChartFormatter, mChartEventHandler, mProductHasVolume,
					this, isEightFivePrice, false, nUpPrice, minTickType, mainStockDetail);
			break;
		default:
			break;
		}
		// Setters only forward the flags to a drawer that already exists, so the flags are
		// reapplied to the new one here.
		mChartDrawer.setFuturePriceDiffSymbol(mbIsFuturePriceDiffSymbol);
		mChartDrawer.setEODDelayQuoteSymbol(mbIsEODDelayQuoteSymbol);

		// Hands the saved callback to the new drawer.
		setSymbolChartHelperCallBack(mSymbolChartHelperCallback);
		mTradeDrawMode = tradeDrawMode;
	}

	public TradeDrawMode getCurrentMode() {
		return mTradeDrawMode;
	}

	public void setEnable(boolean bEnable) {

		// Only a change from false to true sends tag 1, and only if a drawer exists.
		if (!mIsEnable && bEnable) {
			notifyEnabled();
		}

		mIsEnable = bEnable;
	}

	@Override
	public void requestRedraw() {
		// Passed to the owner; TradeChartView, for example, reports the change to its own
		// callback.
		mDJChartViewCallBack.onChartAction();

	}

	@Override
	public boolean handle(int tag, Object[] params) {
		if (mChartDrawer != null) {
			// Returns false when there is no drawer or the drawer makes no task for the tag;
			// otherwise returns true, whether the task was posted or queued.
			ChartTask executor = mChartDrawer.createExecutor(tag, params);
			if (executor != null) {
				// For example, tag 19 before the first size change is queued; tag 19 afterwards,
				// or tag 1 at any time, is posted directly.
				if (!mIsSizeChanged && shouldDeferTask(tag)) {
					if (mQueueBeforeSizeChange == null) {
						mQueueBeforeSizeChange = new ArrayDeque<ChartTask>();
					}
					// held back until onSizeChanged has run
					mQueueBeforeSizeChange.add(executor);
				} else {
					postTask(executor);
				}
				return true;
			}
		}
		return false;
	}

	/**
	 * post runs the task later on the UI thread, so prepare and the redraw never run inside handle
	 * itself.
	 */
	public synchronized void postTask(ChartTask executor) {
		if (executor != null) {
			post(new TaskRunnable(this, m_lockData, executor));
		}
	}

	private void notifyEnabled() {
		if (mChartDrawer != null) {
			handle(1, new Object[] {});
		}
	}

	/**
	 * Runs on the UI thread: it makes the task current and prepares it under the write lock, then
	 * invalidates so that onDraw draws it.
	 */
	static class TaskRunnable implements Runnable {
		protected ChartTask mTask;
		protected DJLock m_lock;
		protected DJChartView m_view;

		public TaskRunnable(DJChartView view, DJLock lock, ChartTask task) {
			m_view = view;
			m_lock = lock;
			mTask = task;
		}

		protected Integer runTask(ChartTask... tasks) {
			ChartTask task = tasks[0];
			// Holding the write lock across the swap and prepare keeps onDraw, which takes the
			// read lock, from drawing the task midway.
			m_lock.writeLock();
			m_view.mCurrentTask = task;
			m_view.mCurrentTask.prepare();
			m_lock.writeUnlock();
			return 0;
		}

		@Override
		public void run() {
			runTask(mTask);
			// invalidate schedules onDraw, which then draws the task just prepared.
			m_view.invalidate();
		}
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Draws only the most recently prepared task; nothing is drawn until the first task has
		// run.
		m_lockData.readLock();
		if (mCurrentTask != null) {
			mCurrentTask.draw(canvas);
			Log.w(
					"SymbolChartIssue",
					"onDraw: "
							+ mCurrentTask.getClass().getSimpleName()
							+ ":"
							+ Integer.toHexString(System
									.identityHashCode(mCurrentTask)));
		}
		m_lockData.readUnlock();
	}

	public void setSymbolChartHelperCallBack(
			AbsTrendChartDrawer.SymbolChartCallback symbolChartHelperCallback) {
		mSymbolChartHelperCallback = symbolChartHelperCallback;
		if (mChartDrawer != null) {
			mChartDrawer.setSymbolChartCallback(mSymbolChartHelperCallback);
		}
	}

	/**
	 * Tags that handle queues until after the first onSizeChanged; every other tag is posted at
	 * once.
	 */
	private boolean shouldDeferTask(int tag) {
		return tag == 34 || tag == 19
				|| tag == 20 || tag == 16
				|| tag == 21;
	}

}
