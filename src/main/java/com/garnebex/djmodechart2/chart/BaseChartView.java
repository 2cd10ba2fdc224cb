/*
 * Custom Android view that turns numbered chart commands into ChartTask objects and runs them on a
 * worker handler. handle asks the current AbsTrendChartDrawer, which createChartDrawer picks from
 * the TradeDrawMode, to build a task for a command. Before the first onSizeChanged, some commands
 * are held in a deque and replayed in arrival order once a size is known. Each posted task runs in
 * a TaskRunnable that swaps in mCurrentTask and prepares it under the write lock of m_lockData,
 * then asks the view to invalidate. createChartDrawer must run before handle can produce anything,
 * and it pushes the stored flags and callbacks into each new drawer.
 */
package com.garnebex.djmodechart2.chart;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import app.chart.PriceFormatter;
import app.chart.data.TradeDay;
import app.chart.render.ChartHandler;
import app.chart.render.task.ChartTask;
import app.chart.style.ChartTheme;
import app.chart.style.PriceChartStyle;

import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djmodechart2.chart.DJChartView.TradeDrawMode;
import com.garnebex.djmodechart2.chart.drawer.AbsTrendChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.MainChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.PercentChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.PriceAxisDrawer;
import com.garnebex.djmodechart2.chart.drawer.PriceRatioChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.PriceVolumeDrawer;
import com.garnebex.djmodechart2.chart.drawer.RatioChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.ChartDataAgentWrapperInterface;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;
import com.garnebex.djtamodule.tacoreview.ta.LookupListener;

import dj.util.DJLock;

import java.util.ArrayDeque;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BaseChartView extends View implements Handler.Callback, AbsTrendChartDrawer.AbsTrendChartDrawerCallBack, ChartHandler

{

    private final Logger logger = LoggerFactory.getLogger(getClass());

    public interface ViewCallback
    {
        void onChartReady();
    }

    protected Context mContext;

    protected ChartTheme mChartStyler;
    protected PriceChartStyle mSubChartStyler;
    protected PriceFormatter mChartFormatter;
    protected ChartStateListener mChartEventHandler;

    /**
     * Null until createChartDrawer runs; while it is null, handle returns false and drops commands
     * instead of queueing them, and requestRedraw does nothing.
     */
    protected AbsTrendChartDrawer mChartDrawer;
    protected boolean mProductHasVolume;
    protected boolean mIsEnable = false;
    /**
     * This flag and the next are copied into each drawer that createChartDrawer builds; changing
     * them afterwards does not reach an existing drawer from this class.
     */
    protected boolean mbIsFuturePriceDiffSymbol = false;
    protected boolean mbIsEODDelayQuoteSymbol = false;
    protected TradeDrawMode mTradeDrawMode;
    protected ChartTask mCurrentTask;
    /**
     * Becomes true on the first onSizeChanged and is never cleared here, so commands are only held
     * back before the view's first size.
     */
    private boolean mIsSizeChanged = false;
    private ViewCallback mDJChartViewCallBack;
    /**
     * Shared with every TaskRunnable; its write lock covers the swap and prepare of mCurrentTask.
     */
    protected DJLock m_lockData = new DJLock(true);
    /**
     * This listener and the next are remembered so that drawers created later get the same ones.
     */
    protected LookupListener mLookupWindowCallback = null;
    protected AbsTrendChartDrawer.LookupRectListener mSymbolChartHelperCallback = null;
    /**
     * Takes this view as its callback; postTask sends every task's runnable here.
     */
    protected WorkerMessageHandler mWorkerThreadHandler = new WorkerMessageHandler(this);

    /**
     * 尺寸改變前，先存放部分事件
     */
    private ArrayDeque<ChartTask> mQueueBeforeSizeChange;

    public BaseChartView(Context context, ViewCallback chartViewCallBack)
    {
        super(context);
        mContext = context;
        setWillNotDraw(false);

        mDJChartViewCallBack = chartViewCallBack;
    }

    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh)
    {
        super.onSizeChanged(w, h, oldw, oldh);
        // Command 35 is sent before mIsSizeChanged is set, but it is not in the queueable set, so
        // it is posted directly and ahead of the replayed tasks.
        handle(35, new Object[0]);

        mIsSizeChanged = true;
        // - 執行正確的順序
        if (mQueueBeforeSizeChange != null && !mQueueBeforeSizeChange.isEmpty()) {
            // pollFirst on a deque filled with add takes the oldest entry first, so queued
            // commands keep their order; for example, 34 then 19 are posted as 34 then 19.
            while (!mQueueBeforeSizeChange.isEmpty()) {
                ChartTask task = mQueueBeforeSizeChange.pollFirst();
                if (task != null) {
                    postTask(task);
                }

            }
        }
    }

    public void setProductHasVolume(boolean value)
    {
        mProductHasVolume = value;
    }

    public void setChartStyler(ChartTheme chartStyler)
    {
        mChartStyler = chartStyler;
    }

    public void setSubChartStyler(PriceChartStyle chartStyler)
    {
        mSubChartStyler = chartStyler;
    }

    public void setChartFormatter(PriceFormatter chartFormatter)
    {
        mChartFormatter = chartFormatter;
    }

    public void setChartEventHandler(ChartStateListener eventHandler)
    {
        mChartEventHandler = eventHandler;
    }

    public void createChartDrawer(
        TradeDrawMode tradeDrawMode, boolean IsSimpleTrendChart, boolean bUseFlowTime,
        int flowTimeTickSize, MinTickType minTickType, StockDetail symbolInfo,
        SubChartDataSet subChartData, ChartVisibilityState ChartVisibilityState, boolean bPortrait, TradeDay MinTickData,
        ChartDataAgentWrapperInterface chartAgent)
    {
        // Each intraday mode gets its own drawer class with the same arguments; the switch result
        // replaces any previous drawer.
        switch (tradeDrawMode) {
            // 絕對值大小
            case IntradayPriceLimits:
                mChartDrawer = new PriceAxisDrawer(
                    mContext, this, mChartStyler, mSubChartStyler, mChartFormatter, mChartEventHandler, mProductHasVolume, this,
                    IsSimpleTrendChart, bUseFlowTime, flowTimeTickSize, minTickType, symbolInfo, subChartData, ChartVisibilityState, bPortrait,
                    MinTickData, false, chartAgent);
                break;
            // 相對昨收價格
            case IntradayAuto:
                mChartDrawer = new RatioChartDrawer(
                    mContext, this, mChartStyler, mSubChartStyler, mChartFormatter, mChartEventHandler, mProductHasVolume, this,
                    IsSimpleTrendChart, bUseFlowTime, flowTimeTickSize, minTickType, symbolInfo, subChartData, ChartVisibilityState, bPortrait,
                    MinTickData, false, chartAgent);
                break;
            case IntradayAutoAvg:
                mChartDrawer = new PercentChartDrawer(
                    mContext, this, mChartStyler, mSubChartStyler, mChartFormatter, mChartEventHandler, mProductHasVolume, this,
                    IsSimpleTrendChart, bUseFlowTime, flowTimeTickSize, minTickType, symbolInfo, subChartData, ChartVisibilityState, bPortrait,
                    MinTickData, false, chartAgent);
                break;
            case IntradayAutoMinimalRange:
                mChartDrawer = new PriceRatioChartDrawer(
                    mContext, this, mChartStyler, mSubChartStyler, mChartFormatter, mChartEventHandler, mProductHasVolume, this,
                    IsSimpleTrendChart, bUseFlowTime, flowTimeTickSize, minTickType, symbolInfo, subChartData, ChartVisibilityState, bPortrait,
                    MinTickData, false, chartAgent);
                break;
            // K 線
            case Histroy:
                // Histroy and Invalid pass false for bUseFlowTime whatever the caller asked; the
                // four intraday modes pass the caller's value through.
                mChartDrawer = new MainChartDrawer(
                    mContext, this, mChartStyler, mSubChartStyler, mChartFormatter, mChartEventHandler, mProductHasVolume, this,
                    IsSimpleTrendChart, false, flowTimeTickSize, minTickType, symbolInfo, subChartData, ChartVisibilityState, bPortrait,
                    MinTickData, false, chartAgent);
                break;
            case Invalid:
                mChartDrawer = new PriceVolumeDrawer(
                    mContext, this, mChartStyler, mSubChartStyler, mChartFormatter, mChartEventHandler, mProductHasVolume, this,
                    IsSimpleTrendChart, false, flowTimeTickSize, minTickType, symbolInfo, subChartData, ChartVisibilityState, bPortrait,
                    MinTickData, false, chartAgent);
                break;
        }
        // Flags and listeners held by the view are reapplied, so settings made before this drawer
        // existed take effect on it.
        mChartDrawer.setFuturePriceDiffSymbol(mbIsFuturePriceDiffSymbol);
        mChartDrawer.setEODDelayQuoteSymbol(mbIsEODDelayQuoteSymbol);

        mChartDrawer.setLookupWindowCallback(mLookupWindowCallback);
        // Goes through the setter, which stores the same listener again and forwards it to the new
        // drawer.
        setSymbolChartHelperCallBack(mSymbolChartHelperCallback);

        mTradeDrawMode = tradeDrawMode;
    }

    public void setEnable(boolean value)
    {
        // A redraw is requested only on a change from false to true, so setEnable(true) twice
        // sends command 1 once; the request goes out before mIsEnable changes.
        if (!mIsEnable && value) {
            requestRedraw();
        }
        mIsEnable = value;
    }

    @Override
    public void onDrawerUpdated() {
        mDJChartViewCallBack.onChartReady();
    }

    @Override
    public boolean handle(int commandTpe, Object[] paramslist)
    {
        if (mChartDrawer != null) {
            ChartTask task = mChartDrawer.createHelper(commandTpe, paramslist);
            if (task != null) {
                // 尺寸設定之前，部分事件先放入 queue 中
                if (!mIsSizeChanged && shouldQueueEvent(commandTpe)) {
                    if (mQueueBeforeSizeChange == null) {
                        mQueueBeforeSizeChange = new ArrayDeque<>();
                    }
                    mQueueBeforeSizeChange.add(task);

                } else {
                    postTask(task);
                }
                return true;
            }
        }
        return false;
    }

    public void postTask(ChartTask task)
    {
        if (task != null) {
            mWorkerThreadHandler.post(new TaskRunnable(this, m_lockData, task));
        }
    }

    /**
     * Runnable executed by mWorkerThreadHandler for a single task.
     */
    static class TaskRunnable implements Runnable
    {
        protected BaseChartView m_view;
        protected DJLock m_lock;
        protected ChartTask mTask;

        public TaskRunnable(BaseChartView view, DJLock lock, ChartTask task)
        {
            this.m_view = view;
            this.m_lock = lock;
            this.mTask = task;
        }

        /**
         * Reads only the first argument and always returns 0.
         */
        protected Integer runTask(ChartTask... params)
        {
            ChartTask task = params[0];
            // The unlock is not in a finally block, so an exception from prepare() leaves the
            // write lock held.
            m_lock.writeLock();
            // The assignment and prepare() sit in one write-locked section, so the swap and the
            // preparation happen together under m_lockData.
            m_view.mCurrentTask = task;
            m_view.mCurrentTask.prepare();
            m_lock.writeUnlock();
            return 0;
        }

        @Override
        public void run()
        {
            runTask(mTask);
            // The task's callback is cleared only after the lock has been released.
            mTask.setCallback(null);
            // postInvalidate() is used since this runs on the worker thread.
            m_view.postInvalidate();
        }
    }

    private void requestRedraw()
    {
        if (mChartDrawer != null) {
            // Command 1 goes through handle, so it still depends on createHelper returning a task.
            handle(1, new Object[0]);
        }
    }

    /**
     * The listener is stored even when no drawer exists yet; createChartDrawer forwards it later.
     */
    public void setSymbolChartHelperCallBack(AbsTrendChartDrawer.LookupRectListener charthelpercallback)
    {
        mSymbolChartHelperCallback = charthelpercallback;
        if (mChartDrawer != null) {
            mChartDrawer.setSymbolChartHelperCallBack(charthelpercallback);
        }
    }

    @Override
    public boolean handleMessage(Message msg)
    {
        int what = msg.what;
        return true;
    }


    /**
     * A command outside this list, such as 1 from requestRedraw or 35 from onSizeChanged, never
     * waits for a size.
     */
    private boolean shouldQueueEvent(int cmd)
    {

        return
            (
                     cmd == 34
                    || cmd == 19
                    || cmd == 20
                    || cmd == 16
                    || cmd == 21
            );
    }

}
