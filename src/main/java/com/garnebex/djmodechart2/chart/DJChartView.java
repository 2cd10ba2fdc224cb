/*
 * Draws a stock chart on a SurfaceView by turning surface callbacks, size changes, mode switches
 * and chart events into messages on a WorkerMessageHandler, whose handleMessage does the queued
 * work in arrival order. A mode switch builds one AbsTrendChartDrawer subclass, which turns event
 * ids into ChartTask objects. Those tasks collect in mChartDrawerTaskList, and one delayed
 * MSG_DRAW_TASK prepares and draws the whole batch on a single locked canvas. Some event ids that
 * arrive before the first size change are held in a separate queue and drawn once the size is
 * applied. The surface holder, the pending-draw flag and both task lists are shared state that
 * these messages update in sequence.
 */
package com.garnebex.djmodechart2.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.PixelFormat;
import android.os.Handler;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.AbsTrendChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.DrawLevel;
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
import app.chart.PriceFormatter;
import app.chart.data.TradeDay;
import app.chart.render.ChartHandler;
import app.chart.render.task.ChartTask;
import app.chart.style.ChartTheme;
import app.chart.style.PriceChartStyle;

import dj.util.DJLock;

import java.util.Iterator;
import java.util.LinkedList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Handler.Callback lets the WorkerMessageHandler built with this view deliver every MSG_ code to
 * handleMessage, and ChartHandler.handle is the entry point for chart events.
 */
public class DJChartView extends SurfaceView implements Handler.Callback, SurfaceHolder.Callback, AbsTrendChartDrawer.AbsTrendChartDrawerCallBack, ChartHandler {

    private final Logger logger = LoggerFactory.getLogger(getClass());
    /**
     * Updated only when setMode actually builds a drawer, so a switch skipped during a touch
     * leaves the previous mode here.
     */
    protected TradeDrawMode mTradeDrawMode;
    protected ChartTheme mChartStyler;
    protected PriceChartStyle mSubChartStyler;
    protected PriceFormatter mChartFormatter;
    protected ChartStateListener mChartEventHandler;
    /**
     * Replaced as a whole on each mode switch and null until the first one; the public methods
     * check it for null before use.
     */
    protected AbsTrendChartDrawer mChartDrawer;
    /**
     * Used only to detect the false-to-true transition in setEnable.
     */
    protected boolean mIsEnable = false;
    /**
     * This flag and the next are kept here so that setMode can apply them to every newly built
     * drawer.
     */
    protected boolean mbIsFuturePriceDiffSymbol = false;
    protected boolean mbIsEODDelayQuoteSymbol = false;
    protected DJLock m_lockData = new DJLock(true);
    /**
     * These listeners are stored for the same reason, so a drawer created later receives the same
     * callbacks as the current one.
     */
    protected LookupListener mLookupWindowCallback = null;
    protected AbsTrendChartDrawer.LookupRectListener mSymbolChartHelperCallback = null;
    protected AbsTrendChartDrawer.PermissionNotifyListener mPermissionNotifyStateCallback = null;
    protected boolean mProductHasVolume;
    /**
     * The last task prepared by a DrawerTaskRunnable.
     */
    protected ChartTask mCurrentTask;
    protected WorkerMessageHandler mWorkerThreadHandler = new WorkerMessageHandler(this);
    /**
     * Pending tasks that the next MSG_DRAW_TASK draws in one batch; handleEvent keeps at most one
     * task per event code here.
     */
    protected LinkedList<ChartTask> mChartDrawerTaskList = new LinkedList<ChartTask>();
    protected TradeChartView.IndicatorClickListener mIndicatorButtonClickListener;
    protected TradeChartView.DoubleTapListener mChartDoubleTapListener;
    protected SubChartDataSet mTrendChartParam;
    /**
     * Set on surface created or changed and nulled on destroy; executeDrawTaskList and eraseView
     * draw only while it is non-null.
     */
    private SurfaceHolder mHolder = null;
    private final static int MSG_DRAW_TASK = 10000;
    private final static int MSG_SURFACE_CREATED = 10001;
    private final static int MSG_SURFACE_CHANGED = 10002;
    private final static int MSG_SURFACE_DESTROYED = 10003;
    private final static int MSG_SET_MODE = 10004;
    private final static int MSG_EVENT = 10006;
    private final static int MSG_SIZE_CHANGED = 10007;
    private final static int MSG_CLEAR_DRAWERTASK_LIST = 10008;
    private DJChartViewCallback mDJChartViewCallBack;
    private SurfaceUpdateCallback mDJChartViewSurfaceUpdateCallBack;
    protected boolean mbExpandMode = false; //true:橫向
    /**
     * True while a MSG_DRAW_TASK is pending, so postDrawTask never queues a second one.
     */
    protected boolean mDrawTaskMagPosted = false;
    protected Context mContext;
    /**
     * Passed to each new drawer and copied onto the dataset in setTrendChartParam.
     */
    protected boolean mIsOddMode = false;
    /**
     * Tasks for queueable events created before the first size change; the list is created on
     * first use.
     */
    private LinkedList<ChartTask> mQueueBeforeSizeChange;
    /**
     * Set once by applySizeChange and never cleared here, so after the first size change queueable
     * events go straight to mChartDrawerTaskList.
     */
    private boolean mIsSizeChanged = false;

    /**
     * Chooses which drawer subclass setMode builds; Invalid still builds a working
     * PriceVolumeDrawer.
     */
    public enum TradeDrawMode {
        Invalid,
        IntradayPriceLimits,//即時走勢
        IntradayAuto,//即時走勢
        IntradayAutoAvg,//即時走勢
        IntradayAutoMinimalRange,//即時走勢
        Histroy//歷史(日、周、月線)
    }

    /**
     * addCallback routes the surface lifecycle to this view. setWillNotDraw(false) clears the flag
     * SurfaceView sets by default, so View drawing callbacks still run. The surface stays behind
     * the window and uses a transparent pixel format.
     */
    public DJChartView(Context context, DJChartViewCallback callback) {
        super(context);
        mContext = context;
        setWillNotDraw(false);
        mDJChartViewCallBack = callback;
        this.setZOrderOnTop(false);
        getHolder().addCallback(this);
        getHolder().setFormat(PixelFormat.TRANSPARENT);
    }

    public void setSurfaceUpdateCallback(SurfaceUpdateCallback callback) {
        mDJChartViewSurfaceUpdateCallBack = callback;
    }

    /**
     * Android calls this on the UI thread; the work is deferred to the handler so that it is
     * ordered with the surface and event messages.
     */
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mWorkerThreadHandler.sendMessage(null, MSG_SIZE_CHANGED);// Callback : handleMessage
    }

    /**
     * Event 35 is not queueable, so it goes to the main list even though mIsSizeChanged is still
     * false at that point. The held tasks are then drawn at once, before the 35 task, which waits
     * for the delayed batch. If no canvas is available, the held queue is left uncleared.
     */
    private void applySizeChange() {
        Object[] params = {mbExpandMode, mTrendChartParam};
        // handleEvent drops this event when no drawer exists yet.
        handleEvent(35, params);
        mIsSizeChanged = true;
        if (mQueueBeforeSizeChange != null && !mQueueBeforeSizeChange.isEmpty()) {
            executeDrawTaskList(mQueueBeforeSizeChange);
        }
    }

    public void setProductHasVolume(boolean hasVolume) {
        mProductHasVolume = hasVolume;
    }

    public void setChartStyler(ChartTheme styler) {
        mChartStyler = styler;
    }

    public void setSubChartStyler(PriceChartStyle styler) {
        mSubChartStyler = styler;
    }

    public void setChartFormatter(PriceFormatter formatter) {
        mChartFormatter = formatter;
    }

    public void setChartEventHandler(ChartStateListener handler) {
        mChartEventHandler = handler;
    }

    /**
     * Draws straight onto the caller's canvas at every level, without using the task queue.
     */
    public void drawChart(Canvas canvas) {
        if (mChartDrawer != null) {
            mChartDrawer.drawLayers(canvas, false, true, DrawLevel.All);
        }
    }

    /**
     * Draws only the main chart and the expanded subcharts, again outside the task queue.
     */
    public void drawOverlay(Canvas canvas) {
        if (mChartDrawer != null) {
            mChartDrawer.drawMainAndExpandedSubCharts(canvas, false, true);
        }
    }

    public void setIsFuturePriceDiffSymbol(boolean isFuturePriceDiffSymbol) {
        this.mbIsFuturePriceDiffSymbol = isFuturePriceDiffSymbol;
    }

    /**
     * Stores the flag for future drawers and also pushes it to the current one; the listener
     * setters below follow the same pattern.
     */
    public void setIsEODDelayQuoteSymbol(boolean isEODDelayQuoteSymbol) {
        this.mbIsEODDelayQuoteSymbol = isEODDelayQuoteSymbol;
        if (mChartDrawer != null) {
            mChartDrawer.setEODDelayQuoteSymbol(isEODDelayQuoteSymbol);
        }

    }

    public void setOnIndicatorButtonClickListener(TradeChartView.IndicatorClickListener listener) {
        mIndicatorButtonClickListener = listener;
        if (mChartDrawer != null) {
            mChartDrawer.setTradeChartListener(mIndicatorButtonClickListener);
        }
    }

    public void setTradeChartDoubleTapListener(TradeChartView.DoubleTapListener listener) {
        mChartDoubleTapListener = listener;
        if (mChartDrawer != null) {
            mChartDrawer.setDoubleTapListener(mChartDoubleTapListener);
        }
    }

    /**
     * The arguments travel in this exact order, and handleMessage unpacks them by index 0 to 10,
     * so adding a parameter means changing both places.
     */
    public void postSetMode(TradeDrawMode setMode, boolean outerInvalidate, boolean forceScreenCapture, int initialRange,
                            MinTickType tick_type, StockDetail stkIns, SubChartDataSet subChartDataSet, ChartVisibilityState chartVisibilityState, boolean isEODDelay, TradeDay tradeDay, ChartDataAgentWrapperInterface chartAgentWrapper) {
        mWorkerThreadHandler.sendMessage(MSG_SET_MODE, setMode, outerInvalidate, forceScreenCapture, initialRange,
                tick_type, stkIns, subChartDataSet, chartVisibilityState, isEODDelay, tradeDay, chartAgentWrapper);
    }

    /**
     * If the current drawer reports a touch in progress, the whole switch is skipped: no drawer,
     * mode or draw changes. The caller has to post the switch again later.
     */
    protected void setMode(TradeDrawMode setMode, boolean outerInvalidate, boolean forceScreenCapture, int initialRange,
                           MinTickType tick_type, StockDetail stkIns, SubChartDataSet subChartDataSet, ChartVisibilityState chartVisibilityState, boolean isEODDelay, TradeDay tradeDay, ChartDataAgentWrapperInterface chartAgentWrapper) {
        if (mChartDrawer != null && mChartDrawer.isTouchInProgress()) {
            if (AppDebug.isDebuggable()) {
                logger.debug("setMode, pressing, not change chart Drawer");
            }
            return;
        }
        switch (setMode) {
            case IntradayPriceLimits:
                mChartDrawer = new PriceAxisDrawer(mContext, this, mChartStyler,
                        mSubChartStyler, mChartFormatter, mChartEventHandler,
                        mProductHasVolume, this, outerInvalidate, forceScreenCapture, initialRange, tick_type, stkIns, subChartDataSet, chartVisibilityState, isEODDelay, tradeDay, mIsOddMode, chartAgentWrapper);
                break;

            case IntradayAuto:
                mChartDrawer = new RatioChartDrawer(mContext, this, mChartStyler,
                        mSubChartStyler, mChartFormatter, mChartEventHandler,
                        mProductHasVolume, this, outerInvalidate, forceScreenCapture, initialRange, tick_type, stkIns, subChartDataSet, chartVisibilityState, isEODDelay, tradeDay, mIsOddMode, chartAgentWrapper);
                break;

            case IntradayAutoAvg:
                mChartDrawer = new PercentChartDrawer(mContext, this, mChartStyler,
                        mSubChartStyler, mChartFormatter, mChartEventHandler,
                        mProductHasVolume, this, outerInvalidate, forceScreenCapture, initialRange, tick_type, stkIns, subChartDataSet, chartVisibilityState, isEODDelay, tradeDay, mIsOddMode, chartAgentWrapper);
                break;

            case IntradayAutoMinimalRange:
                mChartDrawer = new PriceRatioChartDrawer(mContext, this, mChartStyler,
                        mSubChartStyler, mChartFormatter, mChartEventHandler,
                        mProductHasVolume, this, outerInvalidate, forceScreenCapture, initialRange, tick_type, stkIns, subChartDataSet, chartVisibilityState, isEODDelay, tradeDay, mIsOddMode, chartAgentWrapper);
                break;

            // History and Invalid always pass false for forceScreenCapture, whatever the caller
            // requested.
            case Histroy:
                mChartDrawer = new MainChartDrawer(mContext, this, mChartStyler,
                        mSubChartStyler, mChartFormatter, mChartEventHandler,
                        mProductHasVolume, this, outerInvalidate, false, initialRange, tick_type, stkIns, subChartDataSet, chartVisibilityState, isEODDelay, tradeDay, mIsOddMode, chartAgentWrapper);
                break;

            case Invalid:
                mChartDrawer = new PriceVolumeDrawer(mContext, this, mChartStyler,
                        mSubChartStyler, mChartFormatter, mChartEventHandler,
                        mProductHasVolume, this, outerInvalidate, false, initialRange, tick_type, stkIns, subChartDataSet, chartVisibilityState, isEODDelay, tradeDay, mIsOddMode, chartAgentWrapper);
                break;
        }

        // A new drawer starts without the view's stored flags and listeners, so each one is
        // applied again; the two setters below store the same field again and pass it on.
        mChartDrawer.setFuturePriceDiffSymbol(mbIsFuturePriceDiffSymbol);
        mChartDrawer.setEODDelayQuoteSymbol(mbIsEODDelayQuoteSymbol);
        mChartDrawer.setLookupWindowCallback(mLookupWindowCallback);
        mChartDrawer.setTradeChartListener(mIndicatorButtonClickListener);
        mChartDrawer.setDoubleTapListener(mChartDoubleTapListener);
        //set SymbolChartHelperCallBack
        setSymbolChartHelperCallBack(mSymbolChartHelperCallback);
        //set PermissionNotify State CallBack
        setPermissionNotifyStateCallBack(mPermissionNotifyStateCallback);
        // update mode to save value
        mTradeDrawMode = setMode;
        // Schedules the batch draw; nothing in this method clears mChartDrawerTaskList.
        postDrawTask();
    }

    public TradeDrawMode getCurrentMode() {
        return mTradeDrawMode;
    }

    /**
     * Only a false-to-true change sends event 1. For example, calling setEnable(true) twice sends
     * it once, and setEnable(false) sends nothing.
     */
    public void setEnable(boolean enable) {
        if (AppDebug.isDebuggable()) {
            logger.debug("setEnable mChartDrawer = {}", mChartDrawer);
        }
        if (!mIsEnable && enable) {
            notifyEnabled();
        }
        mIsEnable = enable;
    }

    @Override
    public void onDrawerUpdated() {
        mDJChartViewCallBack.onChartReady();
    }

    /**
     * Can be called from any thread. It forwards the id and parameters as MSG_EVENT so that
     * handleEvent runs in handler order, and it returns true whether or not the handler exists.
     */
    @Override
    public boolean handle(int messageId, Object param[]) {
        if (mWorkerThreadHandler != null) {
            mWorkerThreadHandler.sendMessage(MSG_EVENT, messageId, param);
        }
        return true;
    }

    /**
     * Nothing happens without a drawer. Before the first size change, codes 34, 19, 20, 16 and 21
     * are held back, while other codes such as 1 or 35 go to the main list. After the first size
     * change, every code goes to the main list.
     */
    protected void handleEvent(int messageId, Object[] param) {
        if (mChartDrawer != null) {
            if (mIsSizeChanged || !isQueueableEvent(messageId)) {
                if (AppDebug.isDebuggable()) {
                    logger.debug("handleMessage {}", messageId);
                }

                // drop an earlier pending task of the same type
                Iterator<ChartTask> iterator = mChartDrawerTaskList.iterator();
                while (iterator.hasNext()) {
                    ChartTask task = iterator.next();
                    if (task.getEventCode() == messageId) {
                        if (AppDebug.isDebuggable()) {
                            logger.debug("remove previous task {}", messageId);
                        }
                        // The break is needed because calling next() after changing the list would
                        // throw ConcurrentModificationException; removing only the first match is
                        // enough, since the list holds one task per code.
                        mChartDrawerTaskList.remove(task);
                        break;
                    }
                }

                // The drawer decides whether an event yields a task. If it returns null, a draw is
                // still posted, and executeDrawTaskList returns early when the list is empty.
                ChartTask helper = mChartDrawer.createHelper(messageId, param);
                if (helper != null) {
                    // Message 21 runs its prepare step at once, on this worker thread, before it
                    // is queued; it is still queued afterwards, so executeDrawTaskList runs
                    // prepare again before drawing it.
                    if (messageId == 21) {
                        helper.prepare();
                    }
                    helper.setEventCode(messageId);
                    // Placing 21 at the head makes it draw first in the batch, under any tasks
                    // added after it.
                    if (messageId == 21) {
                        mChartDrawerTaskList.addFirst(helper);
                    } else {
                        mChartDrawerTaskList.add(helper);
                    }
                }
                postDrawTask();
            } else {
                // before the first size change, these events are kept until the view has its size
                ChartTask helper = mChartDrawer.createHelper(messageId, param);
                if (helper != null) {
                    if (mQueueBeforeSizeChange == null) {
                        mQueueBeforeSizeChange = new LinkedList<>();
                    }
                    mQueueBeforeSizeChange.add(helper);
                }
            }
        }
    }

    /**
     * Bypasses the list and the pending flag. The posted runnable prepares and draws this one task
     * with its own canvas lock, and a null task is ignored.
     */
    public void executeDrawerTask(ChartTask chartTask) {
        if (AppDebug.isDebuggable()) {
            logger.debug("executeDrawerTask {}", chartTask);
        }
        if (chartTask != null) {
            mWorkerThreadHandler.post(new DrawerTaskRunnable(this, m_lockData, chartTask));
        }
    }

    private void notifyEnabled() {
        if (mChartDrawer != null) {
            handle(1, new Object[]{});
        }
    }

    public void setLookupWindowCallback(LookupListener callback) {
        mLookupWindowCallback = callback;
        if (mChartDrawer != null) {
            mChartDrawer.setLookupWindowCallback(callback);
        }
    }

    /**
     * Reports false when no drawer exists.
     */
    public boolean isDrawerBusy() {
        if (mChartDrawer != null) {
            return mChartDrawer.isBusy();
        }
        return false;
    }

    /**
     * Calls hideLookupAfter with a zero delay on the current drawer.
     */
    public void resetDrawer() {
        if (mChartDrawer != null) {
            mChartDrawer.hideLookupAfter(0L);
        }
    }

    public void setSymbolChartHelperCallBack(AbsTrendChartDrawer.LookupRectListener callback) {
        mSymbolChartHelperCallback = callback;
        if (mChartDrawer != null) {
            mChartDrawer.setSymbolChartHelperCallBack(callback);
        }
    }

    public void setPermissionNotifyStateCallBack(AbsTrendChartDrawer.PermissionNotifyListener callback) {
        mPermissionNotifyStateCallback = callback;
        if (mChartDrawer != null) {
            mChartDrawer.setPermissionListener(callback);
        }
    }

    //Release
    public void release() {
        // Callbacks are dropped, the worker handler is cleared through its own methods, and the
        // drawer's lookup callbacks are detached; mChartDrawer itself stays referenced.
        mDJChartViewCallBack = null;
        mChartFormatter = null;
        mChartEventHandler = null;
        mLookupWindowCallback = null;
        mSymbolChartHelperCallback = null;
        mPermissionNotifyStateCallback = null;
        if (mWorkerThreadHandler != null) {
            mWorkerThreadHandler.removeDefaultMessages();
            mWorkerThreadHandler.clearHandler();
        }
        if (mChartDrawer != null) {
            mChartDrawer.setLookupWindowCallback((LookupListener) null);
            mChartDrawer.setSymbolChartHelperCallBack((AbsTrendChartDrawer.LookupRectListener) null);
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        if (AppDebug.isDebuggable()) {
            logger.debug("surfaceCreated {}", holder);
        }
        // Passes getHolder() rather than the callback argument; handleMessage stores it as
        // mHolder.
        mWorkerThreadHandler.sendMessage(getHolder(), MSG_SURFACE_CREATED); // Callback : handleMessage
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        if (AppDebug.isDebuggable()) {
            logger.debug("surfaceChanged {} {} {} {}", holder, format, width, height);
        }
        mWorkerThreadHandler.sendMessage(getHolder(), MSG_SURFACE_CHANGED); // Callback : handleMessage
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        if (AppDebug.isDebuggable()) {
            logger.debug("surfaceDestroyed");
        }
        mWorkerThreadHandler.sendMessage(null, MSG_SURFACE_DESTROYED); // Callback : handleMessage
    }

    /**
     * Runs on the handler's thread, so the holder, the pending flag and the task lists change only
     * here or through messages posted here.
     */
    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case MSG_SURFACE_CREATED:
            case MSG_SURFACE_CHANGED:
                //Surface create 或 size change 時重繪失敗代表重置
                mHolder = (SurfaceHolder) msg.obj;
                // A draw posted for the old surface is removed and the flag reset; without the
                // reset the flag would stay true and postDrawTask would never post again.
                mWorkerThreadHandler.removeMessages(MSG_DRAW_TASK);
                mDrawTaskMagPosted = false;
                // Fills the new surface with the background colour before any pending tasks are
                // redrawn.
                eraseView();
                postDrawTask();//檢查是否有待執行任務
                break;

            case MSG_SURFACE_DESTROYED:
                mHolder = null;
                mWorkerThreadHandler.removeMessages(MSG_DRAW_TASK);
                mDrawTaskMagPosted = false;
                // Pending tasks are discarded with the surface, so they are not replayed when a
                // new surface is created.
                mChartDrawerTaskList.clear();//清空
                break;

            case MSG_DRAW_TASK:
                executeDrawTaskList(mChartDrawerTaskList);
                // The flag is reset even if the draw returned early without a canvas; tasks left
                // in the list are then retried by the next postDrawTask.
                mDrawTaskMagPosted = false;
                break;

            case MSG_SET_MODE:
                // The indices follow the argument order used in postSetMode.
                Object[] param = (Object[]) msg.obj;
                setMode((TradeDrawMode) param[0],// setMode
                        (Boolean) param[1], // outerInvalidate
                        (Boolean) param[2], // forceScreenCapture
                        (Integer) param[3], // initialRange
                        (MinTickType) param[4], // tick_type
                        (StockDetail) param[5], // stkIns
                        (SubChartDataSet) param[6],
                        (ChartVisibilityState) param[7],
                        (Boolean) param[8], // is DelayQuote Symbol
                        (TradeDay) param[9],
                        (ChartDataAgentWrapperInterface) param[10]);
                break;

            case MSG_EVENT:
                // As sent by handle: index 0 is the Integer event id and index 1 is its Object[]
                // parameters.
                Object[] mparam = (Object[]) msg.obj;
                int msgType = (Integer) mparam[0];
                param = (Object[]) mparam[1];
                handleEvent(msgType, param);
                break;

            case MSG_SIZE_CHANGED:
                applySizeChange();
                break;

            case MSG_CLEAR_DRAWERTASK_LIST:
                mChartDrawerTaskList.clear();
                break;
        }
        return true;
    }

    /**
     * Any early return leaves taskList untouched, so the tasks wait for a later draw. All tasks
     * share one locked canvas and appear as one frame.
     */
    protected void executeDrawTaskList(LinkedList<ChartTask> taskList) {
        if (AppDebug.isDebuggable()) {
            logger.debug("executeDrawTaskList");
        }

        if (taskList.size() == 0) {
            return;
        }

        if (mHolder == null) {
            return;
        }

        Canvas surfaceCanvas = mHolder.lockCanvas();
        if (surfaceCanvas == null) {
            return;
        }

        for (ChartTask task : taskList) {
            if (AppDebug.isDebuggable()) {
                logger.debug("{} execute", task);
            }
            try {
                task.prepare();
                task.draw(surfaceCanvas);
            } catch (Exception e) {
                // A failing task is logged and skipped, and the remaining tasks still run.
                logger.error("{} execute error {}", task, e);
            }
        }

        // The list is cleared before the canvas is posted, so failed tasks are dropped along with
        // successful ones.
        taskList.clear();

        mHolder.unlockCanvasAndPost(surfaceCanvas);
        if (AppDebug.isDebuggable()) {
            logger.debug("surfaceHolder.unlockCanvasAndPost");
        }
        if (mDJChartViewSurfaceUpdateCallBack != null) {
            mDJChartViewSurfaceUpdateCallBack.onChartViewSurfaceUpdated();
        }
    }

    /**
     * Fills the whole surface with the theme background colour and notifies the surface-update
     * callback, just as a batch draw does.
     */
    protected void eraseView() {
        if (AppDebug.isDebuggable()) {
            logger.debug("eraseView");
        }
        if (mHolder == null) {
            return;
        }

        Canvas surfaceCanvas = mHolder.lockCanvas();
        if (surfaceCanvas == null) {
            return;
        }
        surfaceCanvas.drawColor(ThemeManager.getInstance().getColor(AppResources.ColorRes.color_CHA_BG_bg));

        mHolder.unlockCanvasAndPost(surfaceCanvas);
        if (AppDebug.isDebuggable()) {
            logger.debug("surfaceHolder.unlockCanvasAndPost");
        }

        if (mDJChartViewSurfaceUpdateCallBack != null) {
            mDJChartViewSurfaceUpdateCallBack.onChartViewSurfaceUpdated();
        }
    }

    /**
     * Coalesces requests. For example, three events in quick succession post a single
     * MSG_DRAW_TASK, which draws all three tasks together after the 100 delay.
     */
    protected void postDrawTask() {
        if (AppDebug.isDebuggable()) {
            logger.debug("postDrawRunnable");
        }

        if (mWorkerThreadHandler == null) {
            return;
        }
        if (!mDrawTaskMagPosted) {
            mWorkerThreadHandler.postDelayedMessage(null, 100, MSG_DRAW_TASK);
            mDrawTaskMagPosted = true;
        }
    }

    /**
     * Hiding removes the pending draw and clears the list through a message, so any MSG_EVENT
     * already queued adds its task first and is then cleared. Showing the view does not post a
     * draw.
     */
    public void setSurfaceViewVisible(boolean visible) {
        if (AppDebug.isDebuggable()) {
            logger.debug("setSurfaceViewVisible {}", visible);
        }
        if (visible) {
            setVisibility(View.VISIBLE);
        } else {
            setVisibility(View.INVISIBLE);
            mWorkerThreadHandler.removeMessages(MSG_DRAW_TASK);
            mWorkerThreadHandler.sendMessage(null, MSG_CLEAR_DRAWERTASK_LIST);
            mDrawTaskMagPosted = false;
        }
    }

    public void setExpandMode(boolean expandMode) {
        mbExpandMode = expandMode;
    }

    /**
     * Copies the current odd mode onto the dataset; a later setIsOddMode does not reach it. A null
     * dataset throws NullPointerException at setOddMode.
     */
    public void setTrendChartParam(SubChartDataSet dataSet) {
        mTrendChartParam = dataSet;
        mTrendChartParam.setOddMode(mIsOddMode);
    }

    /**
     * Read by setMode for drawers built afterwards and by setTrendChartParam.
     */
    public void setIsOddMode(boolean isOddMode) {
        mIsOddMode = isOddMode;
    }

    public interface DJChartViewCallback {
        public void onChartReady();
    }

    public interface SurfaceUpdateCallback {
        public void onChartViewSurfaceUpdated();
    }

    /**
     * Prepares and draws a single task outside the batch queue.
     */
    static class DrawerTaskRunnable implements Runnable {
        protected ChartTask mTask;
        protected DJChartView m_view;
        protected DJLock m_lock;

        public DrawerTaskRunnable(DJChartView mView, DJLock lock, ChartTask task) {
            this.m_view = mView;
            this.m_lock = lock;
            this.mTask = task;
        }

        /**
         * Only the first task is used: it becomes the view's mCurrentTask and is prepared, and the
         * return value is always 0.
         */
        protected Integer executeTask(ChartTask... tasks) {
            m_view.mCurrentTask = tasks[0];
            m_view.mCurrentTask.prepare();
            return 0;
        }

        @Override
        public void run() {
            this.executeTask(mTask);
            SurfaceHolder surfaceHolder = m_view.getHolder();
            if (surfaceHolder == null) {
                return;
            }
            Canvas surfaceCanvas = surfaceHolder.lockCanvas();
            if (surfaceCanvas == null) {
                return;
            }
            try {
                mTask.draw(surfaceCanvas);
            } finally {
                surfaceHolder.unlockCanvasAndPost(surfaceCanvas);
            }
        }
    }

    // events that are held back until the first size change
    private boolean isQueueableEvent(int messageType) {
        // Exactly these five codes are held; 35 is not, so applySizeChange's own event is never
        // held back.
        return (messageType == 34 ||
                messageType == 19 ||
                messageType == 20 ||
                messageType == 16 ||
                messageType == 21);
    }


}
