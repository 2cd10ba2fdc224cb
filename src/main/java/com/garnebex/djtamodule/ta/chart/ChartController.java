/*
 * Renders a technical-analysis chart onto a SurfaceView as one main chart drawer, a fixed number
 * of sub chart drawers and a time axis, and turns view, data and touch events into queued draw
 * tasks. handle() and the touch callbacks wrap each event in a ChartData task and hand it to the
 * DrawScheduler. handleMessage() collects the posted runners on the worker handler and, 50 ms
 * later, runs the batch, locks the surface canvas, paints the frame and lookup label, and posts
 * it. The tasks share controller state: mStartIndex and mRangeSize select the visible window of
 * mTAHistoryData, mTimePosition maps bars to x positions for every drawer, and the lookup fields
 * track the crosshair. Layout must be rebuilt in the order redrawAll() uses: rects, frames, bar
 * layout, price areas, then the range.
 */
package com.garnebex.djtamodule.ta.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Message;
import android.view.Surface;
import android.view.SurfaceView;

import com.app.res.R;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.mode.WorkerMessageHandler;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.EmptyViews;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djtamodule.dataagent.ITADataAgentWrapper;
import com.garnebex.djtamodule.ta.mainchart.MainChartDrawer;
import com.garnebex.djtamodule.ta.mainchart.SubChartDrawer;
import com.garnebex.djtamodule.ta.mainchart.TouchHandler;
import com.garnebex.djtamodule.ta.history.HistoryData;
import com.garnebex.djtamodule.ta.chart.bar.BarLayout;
import com.garnebex.djtamodule.ta.history.label.LabelText;
import com.garnebex.djtamodule.ta.history.label.TimeLabels;
import com.garnebex.djtamodule.ta.param.ChartVisibilityState;
import com.garnebex.djtamodule.ta.util.TAUtils;
import com.garnebex.djtamodule.ta.view.TAView;
import com.garnebex.djtamodule.tacoreview.svc.symbol.state.SymbolState;
import com.garnebex.djtamodule.tacoreview.svc.symbol.state.TAUpdateStatusHolder;
import com.garnebex.djtamodule.tacoreview.ta.LookupListener;

import app.chart.ChartSettings;
import app.chart.PriceConverter;
import app.chart2.IndicatorType;
import app.chart2.PriceBar;
import app.draw.TextDrawer;
import app.chart.render.ChartHandler;
import app.chart.render.ChartRenderer;
import app.chart.render.SurfaceChartRenderer;
import app.chart.render.points.TickPoints;
import app.chart.render.task.ChartData;
import app.chart.render.task.DrawScheduler;
import app.chart.render.task.DrawTaskRunner;
import app.chart.style.api.DefaultTextStyle;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Draw controller of the TA chart.
 */
public class ChartController extends SurfaceChartRenderer implements Handler.Callback, TouchController,
        ChartDataReceiver {

    private static final Logger logger = LoggerFactory.getLogger(ChartController.class);

    /**
     * Static, so the last pinch zoom range is shared by every controller instance and survives a
     * ResetTask. Zero means no pinch has been recorded, and resetPinchRange() sets it back to
     * zero. adjustRangeSize() prefers it over DEFAULT_COUNT.
     */
    protected static int mLastPinchRangeSize = 0;
    /**
     * Number of bars that fit when MAX_COUNT is requested from the current bar layout, recomputed
     * in updateTimePosition(). setScale() uses it as the upper zoom limit instead of MAX_COUNT.
     */
    protected int EXCEPT_MAX_COUNT;

    protected Context mContext;
    /**
     * Surface width
     */
    protected int mTotalWidth;
    /**
     * Surface height
     */
    protected int mTotalHeight;

    protected ChartSettings mStyler;

    /**
     * Receives drawer centre points, applied range changes and more-data requests (indexAt) from
     * this controller.
     */
    protected ChartInteraction mDrawerView;

    /**
     * Default Range Size
     */
    protected int DEFAULT_COUNT;
    /**
     * Maximum Range Size
     */
    protected int MAX_COUNT;
    /**
     * Minimum Range Size
     */
    protected int MIN_COUNT;
    /**
     * Current chart parameters
     */
    protected SymbolState mTAChartParam;
    /**
     * Time interval
     */
    protected int mFreq;

    protected PriceConverter mTAFormatter;

    protected MainChartDrawer mMainChartDrawer;
    /**
     * Both drawer arrays and the rect arrays are indexed 0 .. mMaxSupportSubChartCount - 1, and a
     * hidden sub chart keeps its slot.
     */
    protected SubChartDrawer[] mArraySubChartDrawer = null;

    protected Rect mMainFrameRect;
    protected Rect mMainDrawerRect;

    protected Rect[] mArraySubDrawerRect = null;
    protected Rect[] mArraySubFrameRect = null;
    protected Rect mTimeRect;

    /**
     * Time label drawing grid
     */
    protected TimeLabels mTimeGridDrawLocation;
    /**
     * Highest data index in the visible range
     */
    protected int mStartIndex;
    /**
     * Number of visible bars
     */
    protected int mRangeSize;
    /**
     * Time domain information (main chart)
     */
    protected BarLayout mTimePosition;

    /**
     * True while the view is pinned to the newest bars. ChangeShowRangeTask sets it whenever
     * mStartIndex < mRangeSize, and TimeRangeDataTask then keeps the window on the newest page as
     * data arrives.
     */
    protected boolean mIsLast = true;

    protected ChartTouchHandler mOnTouchListener;
    /**
     * Cached chart bitmap, recreated when the chart size changes.
     */
    protected Bitmap mCacheBitmap;
    /**
     * Slots kept free at the newest edge of the window. Every place that snaps to the newest page
     * uses start = range - remain - 1, so range 60 with remain 0 gives start 59.
     */
    protected int mRemainBarSize = 0;
    /**
     * True while a crosshair lookup is shown. It chooses the drawFrame path and gates
     * drawLookupLabel, hideLookup and postLookupDelay.
     */
    protected boolean mIsLookup = false;

    /**
     * Pending auto-hide of the lookup. It is null when none is posted, and the task clears it
     * itself when it runs.
     */
    protected RemoveLookupTask mRemoveLookupRunnable = null;

    protected boolean mShowLookupButton = true;
    protected int mLookupButtonPaddingLeft;
    protected int mLookupButtonPaddingTop;
    /**
     * Hit rect of the lookup button. updateLookupButtonRect() recomputes it, and it is replaced by
     * the rect returned when the button is drawn.
     */
    protected Rect mLookupButtonRect;
    protected LookupListener mLookupWindowCallback = null;

    protected boolean mbDrawRadius = false;

    protected boolean mAlwaysDisplayTimeAxisBelowMainChart = true;

    /**
     * When true, every sampled time mark gets a grid line even if its label collided and was
     * dropped. When false, a grid line is kept only where a label was placed.
     */
    boolean mbShowOverlapTimeGrid = true;
    /**
     * X position of the start time marker
     */
    protected int mGridStartTimeX;
    /**
     * Grid x positions handed to every drawer by fillTimeValues(); both lists are rebuilt on each
     * call.
     */
    protected ArrayList<Integer> mGridBoldTimeX;
    protected ArrayList<Integer> mGridThinTimeX;
    /**
     * X positions of the tick marks whose labels were actually placed. Each list keeps the same
     * length and order as the matching label list in mTimeGridDrawLocation, which drawTimeAxis()
     * relies on when pairing them by index.
     */
    private final ArrayList<Integer> mLabelBoldTimeX = new ArrayList<Integer>();
    private final ArrayList<Integer> mLabelThinTimeX = new ArrayList<Integer>();
    protected int mBarWidth;
    protected int mTimeMarkLineHeight;
    /**
     * Set when new data held fewer bars than the range, so the range was shrunk for the time
     * being. mLastRangeSize keeps the range to restore once the data total exceeds it.
     */
    protected boolean mIsForceAdjustRangeSize;
    protected int mLastRangeSize;

    /**
     * Worker thread handler that delivers scheduler messages to handleMessage(). Its Handler is
     * given to the DrawScheduler on the view-created event.
     */
    protected WorkerMessageHandler mWorkerThreadHandler = new WorkerMessageHandler(this);

    /**
     * Runners waiting for the next execute message. Both lists are only touched from
     * handleMessage(), and the second is scratch space for removeLookupTasks().
     */
    protected LinkedList<DrawTaskRunner> mDrawTaskList = new LinkedList<>();
    protected LinkedList<DrawTaskRunner> mRemoveDrawTaskList = new LinkedList<>();

    /**
     * Read once from the UIConfig entry in AppObjectStore at construction. Every per-sub-chart
     * array and loop in this class is sized by it.
     */
    protected int mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getTaMaxSupportSubChartCount();

    /**
     * History entry under the crosshair, with its snapped x in mMyLookupX. It is kept across
     * redraws, so the crosshair follows the same bar after resizes and data updates.
     */
    protected HistoryData.HistoryEntry mLookupData;
    protected int mMyLookupX;

    /**
     * True when the crosshair sits on the newest entry known to the main drawer. TimeRangeDataTask
     * then moves it to the new last entry as data arrives.
     */
    protected boolean mIsLastLookup;

    /**
     * Horizontal drag distance that setLookupPosition() accumulates until it covers at least one
     * bar width. It is reset to 0 after each step, on release() and on reset.
     */
    protected float mTranslate = 0;

    /**
     * Start index at the beginning of the current gesture. Zero means not captured yet, so the
     * next gesture reads mStartIndex again.
     */
    private int mLastStartIndex = 0;

    private int mLastMyLookupX = 0;
    /**
     * Last x sent to requestLookupTask(); a repeated x queues nothing. setCursor() resets it to 0.
     */
    private int mLastTouchLookupX = 0;

    protected ITADataAgentWrapper mTADataAgentWrapper;

    /**
     * Bars loaded so far. It is null until the first TimeRangeDataTask and again after ResetTask,
     * and the range and gesture code check it before acting.
     */
    protected HistoryData mTAHistoryData;

    public ChartController(Context context, SurfaceView view, ChartInteraction drawer, ChartSettings styler, PriceConverter
            formatter, int defaultCount, int maxCount, int minCount) {
        // Builds the main drawer and one sub drawer per supported slot, numbered from 1, all
        // sharing the styler, formatter and surface holder. It also creates the DrawScheduler,
        // combines the main and sub drawer touch handlers into a ChartTouchHandler installed on
        // the surface, and registers this controller as every drawer's event callback. The three
        // range counts are stored as given and not checked against each other.
        super(view, null);
        mContext = context;
        DEFAULT_COUNT = defaultCount;
        MAX_COUNT = maxCount;
        MIN_COUNT = minCount;
        mStyler = styler;
        mDrawerView = drawer;
        mTAFormatter = formatter;
        mTimeGridDrawLocation = new TimeLabels();

        mArraySubChartDrawer = new SubChartDrawer[mMaxSupportSubChartCount];
        mArraySubFrameRect = new Rect[mMaxSupportSubChartCount];

        mMainChartDrawer = new MainChartDrawer(context, mStyler, this, this, formatter, mHolder);
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubChartDrawer[i] = new SubChartDrawer(context, mStyler, this, formatter, mHolder, i + 1);
        }

        mDrawExcutor = new DrawScheduler();

        TouchHandler[] mArraySubDrawerTouchListener = new TouchHandler[mMaxSupportSubChartCount];
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubDrawerTouchListener[i] = mArraySubChartDrawer[i].getSubOnTouch();
        }

        mOnTouchListener = new ChartTouchHandler(this, mMainChartDrawer.getTouchHandler(), mArraySubDrawerTouchListener);
        mSurfaceView.setOnTouchListener(mOnTouchListener);

        setEventableCallback(this);
    }

    /**
     * Puts this controller's touch handler back after another listener replaced it on the surface.
     */
    public void restoreTouchListener() {
        mSurfaceView.setOnTouchListener(this.mOnTouchListener);
    }

    /**
     * Swaps the styler here and in every existing drawer. Layout is not recomputed, so sizes
     * measured with the old styler stay until the next redrawAll().
     */
    public void setDrawerConfig(ChartSettings styler) {
        mStyler = styler;

        if (mMainChartDrawer != null) {
            mMainChartDrawer.setStyler(styler);
        }

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubChartDrawer[i].setStyler(styler);
            }
        }
    }

    /**
     * Only the main drawer gets the new formatter; sub drawers keep the one passed at
     * construction.
     */
    public void setFormatter(PriceConverter formatter) {
        mTAFormatter = formatter;

        if (mMainChartDrawer != null) {
            mMainChartDrawer.setFormatter(formatter);
        }
    }

    /**
     * Dispatches view, data and touch events by code. Each drawing event becomes a task on the
     * DrawScheduler, so the work runs on the worker thread. Returns true only when codes 1, 64, 17
     * and 112 are accepted. Code 80, 21 and 144 events are acted on but still return false, as
     * does any unknown code.
     */
    @Override
    public boolean handle(int code, Object[] param) {
        if (1 == code) {
            if (AppDebug.isDebuggable()) {
                logger.debug("EVENT_ON_VIEW_CREATED");
            }
            // The view-created event must carry an empty parameter array. It binds the scheduler
            // to the worker handler before queuing InitTask and starting. If the worker has no
            // handler yet, nothing is queued and false is returned.
            if (param != null && param.length == 0) {
                Handler handler = mWorkerThreadHandler.getHandler();
                if (handler != null) {
                    if (mDrawExcutor != null) {
                        mDrawExcutor.setHandler(handler);
                        mDrawExcutor.draw(new InitTask());
                        mDrawExcutor.startDraw();
                    }
                } else {
                    return false;
                }
                return true;
            }
            return false;
        } else if (64 == code) {
            if (AppDebug.isDebuggable()) {
                logger.debug("EVENT_ON_VIEW_SIZE_CHANGE");
            }
            if (mDrawExcutor != null) {
                mDrawExcutor.draw(new SizeChangeTask());
            }
            return true;
        } else if (17 == code) {
            if (AppDebug.isDebuggable()) {
                logger.debug("EVENT_ON_TIME_RANGE_DATA_READY");
            }
            // Data-ready parameters are, in order, the data agent, the update status and whether a
            // real-time bar was added. Any other count is rejected.
            if (param != null && param.length == 3) {
                ITADataAgentWrapper dataAgent = (ITADataAgentWrapper) param[0];
                TAUpdateStatusHolder.TAUpdateStatus tmpTimeRangeDataUpdateStatus = (TAUpdateStatusHolder.TAUpdateStatus) param[1];
                Boolean tmpIsRTNew = (Boolean) param[2];
                if (mDrawExcutor != null) {
                    mDrawExcutor.draw(new TimeRangeDataTask(dataAgent, tmpTimeRangeDataUpdateStatus, tmpIsRTNew));

                }
                return true;
            } else {
                return false;
            }
        } else if (80 == code) {
            // A lock event disables scrolling on the touch handler while the lock is held; it
            // queues no drawing.
            if (param != null && param.length == 1) {
                boolean isLock = (Boolean) param[0];
                if (AppDebug.isDebuggable()) {
                    logger.debug("EVENT_ON_LOCK_TOUCHEVENT {}" + isLock);
                }

                mOnTouchListener.setScrollable(!isLock);
            }
        } else if (112 == code) {
            if (AppDebug.isDebuggable()) {
                logger.debug("EVENT_ON_CHANGE_TAPARAMS");
            }
            // Parameters arrive as state, stock detail, frequency, visibility. The task
            // constructor takes the frequency before the stock detail, hence the reordering.
            if (param != null && param.length == 4) {
                SymbolState param0 = (SymbolState) param[0];
                StockDetail param1 = (StockDetail) param[1];
                Integer param2 = (Integer) param[2];
                ChartVisibilityState param3 = (ChartVisibilityState) param[3];
                if (mDrawExcutor != null) {
                    mDrawExcutor.draw(new ChangeParamTask(param0, param2, param1, param3));
                }
                return true;
            }
        } else if (21 == code) {
            if (AppDebug.isDebuggable()) {
                logger.debug("EVENT_ON_DATA_CLEAR");
            }
            // Pending drawing is cancelled before ResetTask is queued, so no earlier task paints
            // old data after the reset. The flag decides whether the no-data message is drawn.
            if (param != null && param.length == 1) {
                if (mDrawExcutor != null) {
                    mDrawExcutor.cancelDraw();

                    boolean isDrawNoDataText = (Boolean) param[0];
                    mDrawExcutor.draw(new ResetTask(isDrawNoDataText));
                }
            }
        } else if (144 == code) {
            if (mDrawExcutor != null) {
                if (AppDebug.isDebuggable()) {
                    logger.debug("EVENT_ON_UPDATE_INDICATOR_BUTTON");
                }
                mDrawExcutor.draw(new UpdateIndicatorTask());
            }
        }

        return false;
    }

    public void setViewListener(TAView.IndicatorButtonClickListener listener) {
        if (mMainChartDrawer != null) {
            mMainChartDrawer.setListener(listener);
        }
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubChartDrawer[i].setListener(listener);
            }
        }
    }

    public void setDoubleTapListener(TAView.ChartDoubleTapListener listener) {
        if (mMainChartDrawer != null) {
            mMainChartDrawer.setDoubleTapListener(listener);
        }
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubChartDrawer[i].setDoubleTapListener(listener);
            }
        }
    }

    /**
     * Splits the surface height by weight into the main drawer, the time axis and the sub drawers,
     * pushes the rects to the drawers and the touch handler, and returns true. When the size is
     * unchanged and isForce is false, it returns false and keeps the old rects.
     */
    protected boolean updateLayout(boolean isForce) {
        boolean tmpHasLayoutChange;
        int tmpSurfaceWidth = mSurfaceView.getWidth();
        int tmpSurfaceHeight = mSurfaceView.getHeight();

        if (mTotalWidth != tmpSurfaceWidth || mTotalHeight != tmpSurfaceHeight || isForce) {
            tmpHasLayoutChange = true;
        } else {
            tmpHasLayoutChange = false;
        }

        if (tmpHasLayoutChange) {
            mTotalWidth = tmpSurfaceWidth;
            mTotalHeight = tmpSurfaceHeight;
            // Fixed 5 px tick length, which is also added to the time axis height below.
            mTimeMarkLineHeight = 5;
        } else {
            return false;
        }

        int mainAreaWeight = 3;

        // without chart parameters every sub chart is shown
        int tmpRealSubChartCount = mMaxSupportSubChartCount;
        int[] tmpSubChartWeightArray = new int[mMaxSupportSubChartCount];
        Set<Integer> tmpSubChartShowIndexSet = new HashSet<>();
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            tmpSubChartShowIndexSet.add(i);
        }
        // With chart parameters, only sub charts whose indicator is not None are counted and laid
        // out.
        if (mTAChartParam != null) {
            tmpSubChartShowIndexSet.clear();
            tmpRealSubChartCount = 0;
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (TechnicalIndicator.None != mTAChartParam.getSubTA(i)) {
                    tmpRealSubChartCount++;
                    tmpSubChartShowIndexSet.add(i);
                }
            }
        }

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            tmpSubChartWeightArray[i] = 0;
        }

        // Weights: no sub chart gives main 7. One gives main 3 and that sub 2. Two give main 3 and
        // each sub 1. Three or more give main 40 and each sub 60 / n by integer division, so n = 7
        // leaves 8 each and a total of 96.
        if (tmpRealSubChartCount == 0) {
            mainAreaWeight = 7;
        } else if (1 == tmpRealSubChartCount) {
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (tmpSubChartShowIndexSet.contains(i)) {
                    tmpSubChartWeightArray[i] = 2;
                }
            }
        } else if (2 == tmpRealSubChartCount) {
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (tmpSubChartShowIndexSet.contains(i)) {
                    tmpSubChartWeightArray[i] = 1;
                }
            }
        } else {
            mainAreaWeight = 40;
            int subZoneWeight = 60;
            int tmpSubChartWeight = subZoneWeight / tmpRealSubChartCount;

            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (tmpSubChartShowIndexSet.contains(i)) {
                    tmpSubChartWeightArray[i] = tmpSubChartWeight;
                }
            }
        }
        int subChartWeightSum = 0;
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            subChartWeightSum += tmpSubChartWeightArray[i];
        }
        int tmpTotalWeight = mainAreaWeight + subChartWeightSum;
        int titleHeight = (int) mStyler.measureText("Test");
        int timeTextHeight = (int) mStyler.measureText("0") + mTimeMarkLineHeight;
        int drawerTop = mSurfaceView.getTop();
        // Height left for weighting after one title row per visible chart (including the main
        // chart) and the time row. Example: height 1000, title 20, time row 15, two subs gives
        // 1000 - 3*20 - 15 = 925. Main gets 20 + 3*925/5 = 575 and each sub 20 + 185 = 205, and
        // 575 + 15 + 205 + 205 = 1000.
        int tmpTotalHeight = mTotalHeight - (tmpRealSubChartCount + 1) * titleHeight - timeTextHeight;

        mMainDrawerRect = new Rect();
        mMainDrawerRect.left = mSurfaceView.getLeft();
        mMainDrawerRect.top = drawerTop;
        mMainDrawerRect.right = mTotalWidth;
        mMainDrawerRect.bottom = mMainDrawerRect.top + titleHeight + mainAreaWeight * tmpTotalHeight / tmpTotalWeight;

        int tmpNowTop = mMainDrawerRect.bottom;

        if (mMainChartDrawer != null) {
            mMainChartDrawer.setDrawerRect(mMainDrawerRect);
        }

        // The time axis goes either directly under the main chart or, when the flag is false,
        // below the last sub chart. tmpNowTop carries the running top either way.
        if (mAlwaysDisplayTimeAxisBelowMainChart) {
            mTimeRect = new Rect();
            mTimeRect.left = mSurfaceView.getLeft();
            mTimeRect.top = tmpNowTop;
            mTimeRect.right = mTotalWidth;
            mTimeRect.bottom = mTimeRect.top + timeTextHeight;

            tmpNowTop = mTimeRect.bottom;
        }

        mArraySubDrawerRect = new Rect[mMaxSupportSubChartCount];
        // Without parameters every slot gets space. With parameters, hidden slots get an empty
        // Rect and take no height.
        if (mTAChartParam == null) {
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubDrawerRect[i] = new Rect();
                mArraySubDrawerRect[i].left = mSurfaceView.getLeft();
                mArraySubDrawerRect[i].top = tmpNowTop;
                mArraySubDrawerRect[i].right = mTotalWidth;
                mArraySubDrawerRect[i].bottom = mArraySubDrawerRect[i].top + titleHeight + tmpSubChartWeightArray[i] * tmpTotalHeight / tmpTotalWeight;

                tmpNowTop = mArraySubDrawerRect[i].bottom;
            }
        } else {
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (tmpSubChartShowIndexSet.contains(i)) {
                    mArraySubDrawerRect[i] = new Rect();

                    mArraySubDrawerRect[i].left = mSurfaceView.getLeft();
                    mArraySubDrawerRect[i].top = tmpNowTop;
                    mArraySubDrawerRect[i].right = mTotalWidth;
                    mArraySubDrawerRect[i].bottom = mArraySubDrawerRect[i].top + titleHeight + tmpSubChartWeightArray[i] * tmpTotalHeight / tmpTotalWeight;

                    tmpNowTop = mArraySubDrawerRect[i].bottom;
                } else {
                    mArraySubDrawerRect[i] = new Rect();
                }
            }
        }

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubChartDrawer[i].setDrawerRect(mArraySubDrawerRect[i]);
            }
        }

        if (!mAlwaysDisplayTimeAxisBelowMainChart) {
            mTimeRect = new Rect();
            mTimeRect.left = mSurfaceView.getLeft();
            mTimeRect.top = tmpNowTop;
            mTimeRect.right = mTotalWidth;
            mTimeRect.bottom = mTimeRect.top + timeTextHeight;

            tmpNowTop = mTimeRect.bottom;
        }

        // Touch routing uses the same rects, so it is refreshed together with the drawers.
        mOnTouchListener.setRects(mMainDrawerRect, mArraySubDrawerRect);

        return true;
    }

    /**
     * Asks each drawer for its frame rect and trims the time axis to the main frame's right edge.
     * It sizes the lookup button from a theme dimension L: width L, height 3L/4, left padding L/4,
     * top padding height/6. With L = 48 that gives 48 by 36 with paddings 12 and 6, placed against
     * the main rect's right edge below the title text and lookup rows. updateLayout() must run
     * first to set mTimeRect and mMainDrawerRect.
     */
    protected void updateLookupButtonRect() {
        if (mMainChartDrawer != null) {
            mMainFrameRect = mMainChartDrawer.computeLayout();
        }

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubFrameRect[i] = mArraySubChartDrawer[i].calculateFramePosition();
            }
        }

        mTimeRect.right = mMainFrameRect.right;

        int squareLength =
                ThemeManager.getInstance().getDimensionPixels(R.dimen.dimen_ta_mode_lookup_button_height);
        double tmpLength = squareLength;
        int rectWidth = squareLength;
        int rectHeight = (int) (3.0 * tmpLength / 4.0);
        mLookupButtonPaddingLeft = (int) (tmpLength / 4.0);
        mLookupButtonPaddingTop = (int) (rectHeight / 6.0);
        int top = mMainDrawerRect.top + mStyler.getHelper().m_textHight + mStyler.getHelper().m_lookupRectHight + mLookupButtonPaddingTop;
        mLookupButtonRect = new Rect(mMainDrawerRect.right - rectWidth, top, mMainDrawerRect.right, top + rectHeight);
    }

    /**
     * Sends the centre of the main frame and of every sub frame to mDrawerView. Every sub frame
     * rect must already exist, so updateLookupButtonRect() has to run first.
     */
    protected void updateDrawerCenters() {
        int centerXMainDrawer = (mMainFrameRect.left + mMainFrameRect.right) / 2;
        int centerYMainDrawer = (mMainFrameRect.top + mMainFrameRect.bottom) / 2;

        int[] arrayCenterSubDrawer = new int[mMaxSupportSubChartCount];
        int[] arrayCenterSubDrawerY = new int[mMaxSupportSubChartCount];

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            arrayCenterSubDrawer[i] = (mArraySubFrameRect[i].left + mArraySubFrameRect[i].right) / 2;
            arrayCenterSubDrawerY[i] = (mArraySubFrameRect[i].top + mArraySubFrameRect[i].bottom) / 2;
        }

        mDrawerView.applyLayout(centerXMainDrawer, centerYMainDrawer, arrayCenterSubDrawer, arrayCenterSubDrawerY);
    }

    /**
     * Creates the shared BarLayout on first use and hands the same instance to every drawer, so
     * all charts place bars at identical x positions. ResetTask nulls it, so a fresh one is
     * created and shared again. The layout spans the main frame's width, and EXCEPT_MAX_COUNT is
     * recomputed for that width.
     */
    protected void updateTimePosition() {
        if (mTimePosition == null) {
            mTimePosition = new BarLayout();

            if (mMainChartDrawer != null) {
                mMainChartDrawer.setTimePosition(mTimePosition);
            }
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].setTimeSeries(mTimePosition);
                }
            }
        }

        mTimePosition.setBounds(mMainFrameRect.left, mMainFrameRect.right);

        EXCEPT_MAX_COUNT = mTimePosition.getVisibleBarCount(MAX_COUNT);
    }

    /**
     * The main drawer first takes its price position and applies the price range, then every sub
     * drawer checks and updates its price area.
     */
    protected void refreshDrawers() {
        if (mMainChartDrawer != null) {
            mMainChartDrawer.getPricePosition();
            mMainChartDrawer.applyPriceRange();
        }
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubChartDrawer[i].checkPriceArea();
                mArraySubChartDrawer[i].updatePriceArea();
            }
        }
    }

    protected void invalidateMainDrawer() {
        if (mMainChartDrawer != null) {
            mMainChartDrawer.getTADataPosition();
        }
    }

    /**
     * Sets the visible bar count and start index on the shared bar layout, then pushes the bar
     * width and range to every drawer; adjustType chooses the rule.
     */
    protected void adjustRangeSize(int adjustType) {

        // Nothing shown yet (after construction or ResetTask): use the last pinch size if any,
        // else DEFAULT_COUNT, and start on the newest page. DEFAULT_COUNT 60 with remain 0 gives
        // start 59.
        if (mStartIndex == 0 && mRangeSize == 0) {
            if (0 != mLastPinchRangeSize) {

                mTimePosition.setCount(mLastPinchRangeSize);

                mRangeSize = mLastPinchRangeSize;
            } else {

                mTimePosition.setCount(DEFAULT_COUNT);

                mRangeSize = DEFAULT_COUNT;
            }

            mBarWidth = mTimePosition.getBarWidth();

            mStartIndex = mRangeSize - mRemainBarSize - 1;

            if (mMainChartDrawer != null) {
                mMainChartDrawer.setBarWidth(mBarWidth);

                mMainChartDrawer.setRange(mStartIndex, mRangeSize);
            }
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].setMode(mBarWidth);

                    mArraySubChartDrawer[i].setRange(mStartIndex, mRangeSize);
                }
            }
        } else if (adjustType == -1) {
            if (0 != mLastPinchRangeSize) {

                mTimePosition.setCount(mLastPinchRangeSize);

                mRangeSize = mLastPinchRangeSize;
            }

            mBarWidth = mTimePosition.getBarWidth();

            if (mMainChartDrawer != null) {
                mMainChartDrawer.setBarWidth(mBarWidth);

                mMainChartDrawer.setRange(mStartIndex, mRangeSize);
            }
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].setMode(mBarWidth);

                    mArraySubChartDrawer[i].setRange(mStartIndex, mRangeSize);
                }
            }
        } else {
            // Any other value is a bar count from initUpdateHistData(). The range is cut back to
            // the recorded pinch size only when more bars exist than that size: 500 bars with
            // pinch 80 sets 80, while 50 bars leave the range alone.
            if (0 != mLastPinchRangeSize && adjustType > mLastPinchRangeSize) {

                mTimePosition.setCount(mLastPinchRangeSize);

                mRangeSize = mLastPinchRangeSize;
            }

            mBarWidth = mTimePosition.getBarWidth();

            if (mMainChartDrawer != null) {
                mMainChartDrawer.setBarWidth(mBarWidth);

                mMainChartDrawer.setRange(mStartIndex, mRangeSize);
            }
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].setMode(mBarWidth);

                    mArraySubChartDrawer[i].setRange(mStartIndex, mRangeSize);
                }
            }
        }
    }

    /**
     * Returns false and changes nothing when start and range already match. Otherwise it resets
     * the bar layout to the new count and updates every drawer. Callers use the result to decide
     * whether to reload the visible slice and relabel the time axis.
     */
    protected boolean setShowRange(int left, int right) {
        if (mStartIndex == left && mRangeSize == right) {
            return false;
        }

        mStartIndex = left;

        mRangeSize = right;

        mTimePosition.reset(mRangeSize);

        mBarWidth = mTimePosition.getBarWidth();

        if (mMainChartDrawer != null) {
            mMainChartDrawer.setBarWidth(mBarWidth);

            mMainChartDrawer.setRange(mStartIndex, mRangeSize);
        }

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubChartDrawer[i].setMode(mBarWidth);

                mArraySubChartDrawer[i].setRange(mStartIndex, mRangeSize);
            }
        }

        if (AppDebug.isDebuggable()) {
            logger.debug("calculateChangeShowRange mStartIndex = " + mStartIndex + ", mRangeSize = " + mRangeSize + ", mBarWidth = " + mBarWidth +
                    ", left = " + mMainFrameRect.left + ", right = " + mMainFrameRect.right);
        }

        return true;
    }

    /**
     * Decides what each drawer must redo from which parts of the update overlap the visible index
     * window, and returns whether anything visible changed. The window runs from mStartIndex down
     * to mStartIndex - mRangeSize + 1, floored at 0.
     */
    protected boolean drawChart(HistoryData dataFrame, TAUpdateStatusHolder.TAUpdateStatus updateStatus, boolean isFinish) {

        int showStart = mStartIndex;
        int showEnd = showStart - mRangeSize + 1;
        if (showEnd < 0) {
            showEnd = 0;
        }

        int updateMainStart = updateStatus.mainTAStart;
        int updateMainEnd = updateStatus.mainTAEnd;

        int updateSubStart = updateStatus.subTAStart;
        int updateSubEnd = updateStatus.subTAEnd;

        boolean isNeedComputePriceArea = false;

        boolean isNeedUpdateTA = false;
        boolean isNeedUpdateHista = false;
        boolean isNeedUpdateSubTA = false;

        // New bars inside the window update the bar layout's times and may move the main price
        // range.
        if (updateStatus.histUpdate) {
            if (dataFrame != null) {
                if (isRangeVisible(showStart, showEnd, dataFrame.getStartIndex(), dataFrame.getEndIndex())) {
                    applyTimeValues(dataFrame.subList(dataFrame.getStartIndex(), dataFrame.getEndIndex()));

                    if (mMainChartDrawer != null) {
                        isNeedComputePriceArea = mMainChartDrawer.calcPricePosition(dataFrame);
                    }

                    isNeedUpdateHista = true;
                }
            }
        }

        // A main indicator update forces a price-area recompute when the indicator is visible.
        if (updateStatus.mainTAUpdate) {
            if (isRangeVisible(showStart, showEnd, updateMainStart, updateMainEnd)) {

                boolean isIndicatorVisible = mMainChartDrawer != null && mMainChartDrawer.isIndicatorVisible();

                if (isNeedComputePriceArea || isIndicatorVisible) {
                    isNeedComputePriceArea = true;
                }

                isNeedUpdateTA = true;
            }
        }

        if (AppDebug.isDebuggable()) {
            logger.debug("showStart = " + showStart + ", showEnd = " + showEnd + ", updateSubStart = " + updateSubStart + ", updateSubEnd = " + updateSubEnd);
        }
        // Sub charts refresh when their update overlaps, and always when isFinish is set;
        // TimeRangeDataTask passes its real-time flag here.
        if ((updateStatus.subTAUpdate && isRangeVisible(showStart, showEnd, updateSubStart, updateSubEnd)) || isFinish) {
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].updateIndicatorState();
                    mArraySubChartDrawer[i].resumeIndicator();
                }
            }
            isNeedUpdateSubTA = true;
        }

        // Order matters: the price grid is recomputed and the indicator paused before data
        // positions are rebuilt, and data points are added before the indicator resumes.
        if (isNeedComputePriceArea) {
            if (mMainChartDrawer != null) {
                mMainChartDrawer.computePriceGrid();

                mMainChartDrawer.pauseIndicator();

                mMainChartDrawer.rebuildDataPositions();
            }
        }

        if (isNeedUpdateHista) {
            if (mMainChartDrawer != null) {
                mMainChartDrawer.addDataPoints(dataFrame);
            }
        }

        if (isNeedUpdateTA) {
            if (mMainChartDrawer != null) {
                mMainChartDrawer.resumeIndicator();
            }
        }

        return isNeedUpdateHista || isNeedUpdateTA || isNeedUpdateSubTA;
    }

    /**
     * After a relayout, recomputes the main price grid and pauses the indicators on every drawer.
     */
    private void refreshIndicators() {
        if (mMainChartDrawer != null) {
            mMainChartDrawer.computePriceGrid();

            mMainChartDrawer.pauseIndicator();
        }

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubChartDrawer[i].pauseIndicator();
            }
        }
    }

    /**
     * Clamps the start to the last stored index and, when that puts the end above the start, sets
     * the end to 0, then loads that slice. With 100 bars, start 150 and end 120 become 99 and 0,
     * while start 120 and end 61 become 99 and 61.
     */
    protected void loadHistorySegment(int startIndex, int endIndex) {
        if (startIndex >= mTAHistoryData.getTotal()) {
            startIndex = mTAHistoryData.getTotal() - 1;
            if (endIndex > startIndex) {
                endIndex = 0;
            }
        }

        applyTimeData(mTAHistoryData.subList(startIndex, endIndex));
    }

    /**
     * Rebuilds the bar layout from scratch for mRangeSize slots and fills the times that fall in
     * the window. The main drawer then updates its visible window and each sub drawer prepares its
     * indicators.
     */
    protected void applyTimeData(List<HistoryData.HistoryEntry> dataList) {

        mTimePosition.clear();

        mTimePosition.setCount(mRangeSize);

        applyTimeValues(dataList);

        if (mMainChartDrawer != null) {
            mMainChartDrawer.updateVisibleWindow();
        }

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubChartDrawer[i].prepareIndicators();
            }
        }
    }

    /**
     * Each entry goes to slot mStartIndex - index, so the start index lands in slot 0. With start
     * 59 and range 60, index 59 goes to slot 0 and index 0 to slot 59. Indexes 60 and -1 are
     * skipped, as are null entries.
     */
    private void applyTimeValues(List<HistoryData.HistoryEntry> dataList) {
        for (HistoryData.HistoryEntry entry : dataList) {
            if (entry != null) {
                int index = entry.mIndex;
                if (index <= mStartIndex && index > mStartIndex - mRangeSize) {
                    mTimePosition.setTimeValue(mStartIndex - index, entry.mTimeValue);
                }
            }
        }
    }

    /**
     * Rebuilds the time labels and grid positions for the current window and hands the grid to
     * every drawer. Labels are placed first for the start entry, then bold marks, then thin marks.
     * Each new label is kept only if it does not hit one already placed, so earlier kinds win
     * overlaps. Does nothing before data exists. When the start index is outside the data, it
     * clears labels and grid and sets the start x to -1.
     */
    protected void fillTimeValues() {
        if (mTAHistoryData != null) {
            mTimeGridDrawLocation.clear();
            mLabelBoldTimeX.clear();
            mLabelThinTimeX.clear();

            int freq = mFreq;
            int showStart = mStartIndex;

            if (showStart < mTAHistoryData.getTotal() && showStart >= 0) {
                HistoryData.HistoryEntry firstEntry = mTAHistoryData.getEntry(showStart);

                List<TimeOfDay> timeMarksBold = mTimePosition.getSampledValues(freq, true);
                List<TimeOfDay> timeMarksThin = mTimePosition.getSampledValues(freq, false);

                int labelTop = mTimeRect.top + mTimeMarkLineHeight;

                // The start label is re-aligned to the frame edge it would cross instead of being
                // moved, then measured again at the same x.
                if (firstEntry != null) {
                    int x = mTimePosition.getXOfTimeValue(firstEntry.mTimeValue);
                    String timeText = BarLayout.formatTime(freq, BarLayout.START_POINT, firstEntry.mTimeValue);

                    DefaultTextStyle textStyle = mStyler.getPaint1();

                    textStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
                    textStyle.setTextHorizontalAlign(Paint.Align.CENTER);
                    textStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
                    Rect textSize = TextDrawer.measureTextBounds(textStyle, x, labelTop, timeText);

                    if (textSize.left < mMainFrameRect.left) {
                        textStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);
                        textSize = TextDrawer.measureTextBounds(textStyle, x, labelTop, timeText);
                    } else if (textSize.right > mMainFrameRect.right) {
                        textStyle.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.TOP);
                        textSize = TextDrawer.measureTextBounds(textStyle, x, labelTop, timeText);
                    }

                    if (!mTimeGridDrawLocation.hitTest(textSize)) {
                        LabelText drawerCache = new LabelText(timeText, textSize);

                        mTimeGridDrawLocation.setStartLabel(drawerCache);

                        mGridStartTimeX = x;
                    }
                }

                mGridBoldTimeX = new ArrayList<Integer>();
                for (TimeOfDay dataTime : timeMarksBold) {
                    int x = mTimePosition.getXOfTimeValue(dataTime);
                    String timeText = BarLayout.formatTime(freq, BarLayout.BOLD_POINT, dataTime);

                    DefaultTextStyle textStyle = mStyler.getPaint1();

                    textStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
                    textStyle.setTextHorizontalAlign(Paint.Align.CENTER);
                    textStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
                    Rect textSize = TextDrawer.measureTextBounds(textStyle, x, labelTop, timeText);
                    // Bold and thin labels that would leave the frame are slid inside it, keeping
                    // their width, so such a label is no longer centred on its tick.
                    if (textSize.left < mMainFrameRect.left) {
                        int textLengthKeep = textSize.width();
                        textSize.left = mMainFrameRect.left;
                        textSize.right = textSize.left + textLengthKeep;
                    } else if (textSize.right > mMainFrameRect.right) {
                        int textLengthKeep = textSize.width();
                        textSize.right = mMainFrameRect.right;
                        textSize.left = textSize.right - textLengthKeep;
                    }

                    // Whether the grid line follows the label decision depends on
                    // mbShowOverlapTimeGrid.
                    if (mbShowOverlapTimeGrid) {
                        if (!mTimeGridDrawLocation.hitTest(textSize)) {
                            mTimeGridDrawLocation.addBoldLabel(new LabelText(timeText, textSize));
                            mLabelBoldTimeX.add(x);
                        }
                        mGridBoldTimeX.add(x);
                    } else {
                        if (!mTimeGridDrawLocation.hitTest(textSize)) {
                            mTimeGridDrawLocation.addBoldLabel(new LabelText(timeText, textSize));
                            mLabelBoldTimeX.add(x);

                            mGridBoldTimeX.add(x);
                        }
                    }
                }

                mGridThinTimeX = new ArrayList<Integer>();
                for (TimeOfDay dataTime : timeMarksThin) {
                    int x = mTimePosition.getXOfTimeValue(dataTime);
                    String timeText = BarLayout.formatTime(freq, BarLayout.THIN_POINT, dataTime);

                    DefaultTextStyle textStyle = mStyler.getPaint1();

                    textStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
                    textStyle.setTextHorizontalAlign(Paint.Align.CENTER);
                    textStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

                    Rect textSize = TextDrawer.measureTextBounds(textStyle, x, labelTop, timeText);
                    if (textSize.left < mMainFrameRect.left) {
                        int textLengthKeep = textSize.width();
                        textSize.left = mMainFrameRect.left;
                        textSize.right = textSize.left + textLengthKeep;
                    } else if (textSize.right > mMainFrameRect.right) {
                        int textLengthKeep = textSize.width();
                        textSize.right = mMainFrameRect.right;
                        textSize.left = textSize.right - textLengthKeep;
                    }

                    if (mbShowOverlapTimeGrid) {
                        if (!mTimeGridDrawLocation.hitTest(textSize)) {
                            mTimeGridDrawLocation.addThinLabel(new LabelText(timeText, textSize));
                            mLabelThinTimeX.add(x);
                        }
                        mGridThinTimeX.add(x);
                    } else {
                        if (!mTimeGridDrawLocation.hitTest(textSize)) {
                            mTimeGridDrawLocation.addThinLabel(new LabelText(timeText, textSize));
                            mLabelThinTimeX.add(x);
                            mGridThinTimeX.add(x);
                        }
                    }
                }

                if (mMainChartDrawer != null) {
                    mMainChartDrawer.setGridTimes(mGridStartTimeX, mGridBoldTimeX, mGridThinTimeX);
                }
                for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                    if (mArraySubChartDrawer[i] != null) {
                        mArraySubChartDrawer[i].setGridTimes(mGridStartTimeX, mGridBoldTimeX, mGridThinTimeX);
                    }
                }
                return;
            }

            mGridStartTimeX = -1;
            mGridBoldTimeX.clear();
            mGridThinTimeX.clear();
        }
    }

    /**
     * Rebuilds the layout in dependency order: forced rects, frames and lookup button, bar layout
     * bounds, price areas, main data positions, the range with rule -1, and drawer centres. It
     * clears the force-adjust flag, so TimeRangeDataTask no longer restores mLastRangeSize
     * afterwards.
     */
    protected void redrawAll() {
        updateLayout(true);

        updateLookupButtonRect();

        updateTimePosition();

        refreshDrawers();

        invalidateMainDrawer();

        adjustRangeSize(-1);

        updateDrawerCenters();

        mIsForceAdjustRangeSize = false;
    }

    /**
     * Turns lookup on in every drawer, asks the main drawer for the entry at x and snaps the
     * crosshair to that entry's x. mIsLastLookup compares entries by reference with the main
     * drawer's last entry. When no entry is found, the previous entry and x are kept. Lookup
     * switches off again only if there has never been an entry.
     */
    private void updateLookup(int myLookupX) {
        mIsLookup = true;

        if (mMainChartDrawer != null) {
            mMainChartDrawer.setLookupMode(true);
        }
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubChartDrawer[i].setLookup(true);
            }
        }

        // Both queries need the main drawer; without it no entry is found and the crosshair cannot
        // move.
        Pair2<Integer, HistoryData.HistoryEntry> tmpLookupDate = mMainChartDrawer != null ? mMainChartDrawer.getDataAt(myLookupX) : null;
        Map.Entry<HistoryData.HistoryEntry, TickPoints> tmpLast = mMainChartDrawer != null ? mMainChartDrawer.getLastDataEntry() : null;

        if (tmpLast != null && tmpLookupDate != null && tmpLast.getKey() == tmpLookupDate.second) {
            mIsLastLookup = true;
        } else {
            mIsLastLookup = false;
        }

        if (tmpLookupDate != null) {
            mMyLookupX = tmpLookupDate.first;
            mLookupData = tmpLookupDate.second;
        }

        if (mMainChartDrawer != null) {
            mMainChartDrawer.setLookupData(mLookupData, mMyLookupX);
        }
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubChartDrawer[i].setLookupData(mLookupData, mMyLookupX);
            }
        }

        if (mLookupData == null) {
            mIsLookup = false;
            if (mMainChartDrawer != null) {
                mMainChartDrawer.setLookupMode(false);
            }
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].setLookup(false);
                }
            }
        }
    }

    /**
     * Clears the canvas with the colour from mStyler.getWidth(), paints the charts by one of three
     * paths, then the time axis. With isDrawLookup, or a clear request with a missing or
     * wrong-size cache, all drawer content is re-rendered into mCacheBitmap, which is blitted with
     * the overlays on top. A clear request with a valid cache only blits and overlays. Otherwise
     * the drawers paint straight onto the canvas and the cache is left as it was.
     */
    protected void drawFrame(Canvas canvas, boolean isDrawLookup, boolean isClearLookup) {
        canvas.drawColor(mStyler.getWidth());

        if ((mCacheBitmap == null && isClearLookup) || (mCacheBitmap != null && isClearLookup && !isCacheValid()) || isDrawLookup) {
            // redraw the chart into the cached bitmap, then draw the overlays on top
            if (mCacheBitmap == null || !isCacheValid()) {
                // The bitmap is recreated only when missing or sized differently from the last
                // layout; otherwise the old bitmap is drawn over.
                mCacheBitmap = Bitmap.createBitmap(getChartWidth(), getChartHeight(), Bitmap.Config.ARGB_8888);
            }
            Canvas bitmapCanvix = new Canvas(mCacheBitmap);
            if (mMainChartDrawer != null) {
                mMainChartDrawer.drawContent(bitmapCanvix);
            }
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].drawContent(bitmapCanvix);
                }
            }

            // Overlays go onto the surface canvas, not into the cache, so the cache keeps only the
            // chart content.
            canvas.drawBitmap(mCacheBitmap, 0, 0, null);
            if (mMainChartDrawer != null) {
                mMainChartDrawer.drawOverlay(canvas);
            }
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].drawLookup(canvas);
                }
            }
        } else if (isClearLookup) {
            canvas.drawBitmap(mCacheBitmap, 0, 0, null);
            if (mMainChartDrawer != null) {
                mMainChartDrawer.drawOverlay(canvas);
            }
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].drawLookup(canvas);
                }
            }
        } else {
            if (mMainChartDrawer != null) {
                mMainChartDrawer.draw(canvas);
            }
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].drawAll(canvas);
                }
            }
        }

        drawAxis(canvas, true);
    }

    /**
     * Requires a non-null cache, which callers check first. It compares against the last laid-out
     * size, which is -1 by -1 right after a reset.
     */
    private boolean isCacheValid() {
        boolean tmpIsValid = false;
        if (mCacheBitmap.getWidth() == getChartWidth() && mCacheBitmap.getHeight() == getChartHeight()) {
            tmpIsValid = true;
        }
        return tmpIsValid;
    }

    /**
     * Fills the time rect with the background colour. For each placed label it then draws a tick
     * of mTimeMarkLineHeight down from the axis top, plus the text at the rect stored by
     * fillTimeValues().
     */
    protected void drawTimeAxis(Canvas canvas) {
        int color = mStyler.getWidth();
        Paint paint = new Paint();
        paint.setColor(color);
        canvas.drawRect(mTimeRect, paint);

        Paint linePaint = mStyler.getPaint4();
        DefaultTextStyle textStyle = mStyler.getPaint1();

        textStyle.setTextHorizontalAlign(Paint.Align.CENTER);
        textStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

        LabelText startLabel = mTimeGridDrawLocation.getStartLabel();
        if (startLabel != null) {
            // The start tick uses the x recorded when its label was placed.
            canvas.drawLine(mGridStartTimeX, mTimeRect.top, mGridStartTimeX, mTimeRect.top + mTimeMarkLineHeight, linePaint);
            TextDrawer.drawTextBlock(canvas, textStyle, startLabel.getLocation(), startLabel.getText());
        }

        ArrayList<LabelText> boldLabels = mTimeGridDrawLocation.getBoldLabels();
        for (int i = 0; i < boldLabels.size(); i++) {
            // Each drawn label has its x at the same index in the label x list.
            int x = mLabelBoldTimeX.get(i);
            LabelText timeMarkCache = boldLabels.get(i);

            canvas.drawLine(x, mTimeRect.top, x, mTimeRect.top + mTimeMarkLineHeight, linePaint);
            TextDrawer.drawTextBlock(canvas, textStyle, timeMarkCache.getLocation(), timeMarkCache.getText());
        }

        ArrayList<LabelText> thinLabels = mTimeGridDrawLocation.getThinLabels();
        for (int i = 0; i < thinLabels.size(); i++) {
            int x = mLabelThinTimeX.get(i);
            LabelText timeMarkCache = thinLabels.get(i);

            canvas.drawLine(x, mTimeRect.top, x, mTimeRect.top + mTimeMarkLineHeight, linePaint);
            TextDrawer.drawTextBlock(canvas, textStyle, timeMarkCache.getLocation(), timeMarkCache.getText());
        }

        AppContextHolder.getInstance();
        if (AppConfig.mbShowMainChartBottomSeparate) {
            // separator line below the time axis
            ColorPair tmpColor = mStyler.getUi2();
            Paint tmpPaint = mStyler.getPaint4();
            tmpPaint.setColor(tmpColor.foreground);
            // The separator sits one pixel above the time rect's bottom, so it stays inside the
            // rect.
            canvas.drawLine(mMainDrawerRect.left, mTimeRect.bottom - 1, mMainDrawerRect.right, mTimeRect.bottom - 1, tmpPaint);
        }
    }

    /**
     * Draws the localized no-data message centred in the main frame and in each non-empty sub
     * frame, so hidden sub charts stay blank.
     */
    private void drawNoDataText(Canvas canvas) {
        String message = ThemeManager.getInstance().getUIText(R.string.string_TAT_NoData);
        DefaultTextStyle paints = mStyler.getFont7();
        int centerMainDrawerX = (mMainFrameRect.left + mMainFrameRect.right) / 2;
        int centerMainDrawerY = (mMainFrameRect.top + mMainFrameRect.bottom) / 2;
        paints.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.CENTER);
        paints.setTextHorizontalAlign(Paint.Align.CENTER);
        paints.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
        TextDrawer.drawTextAt(canvas, paints, centerMainDrawerX, centerMainDrawerY, message, 0);

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubFrameRect[i].isEmpty()) {
                continue;
            }
            int centerSubDrawerX = (mArraySubFrameRect[i].left + mArraySubFrameRect[i].right) / 2;
            int centerSubDrawerY = (mArraySubFrameRect[i].top + mArraySubFrameRect[i].bottom) / 2;
            TextDrawer.drawTextAt(canvas, paints, centerSubDrawerX, centerSubDrawerY, message, 0);
        }
    }

    private void drawAxis(Canvas canvas, boolean isClearLookup) {
        drawTimeAxis(canvas);
    }

    /**
     * Draws the button only during lookup. It stores the rect returned by the draw call, which the
     * touch handler then uses for hits on the button.
     */
    protected void drawLookupButton(Canvas canvas) {
        if (mIsLookup) {
            mLookupButtonRect = ChartRenderer.drawBitmapRect(canvas, mContext, mLookupButtonRect.left, mLookupButtonRect.top, mLookupButtonRect
                            .width(), mLookupButtonRect.height(), mLookupButtonPaddingLeft, mLookupButtonPaddingTop, mLookupButtonPaddingLeft,
                    mLookupButtonPaddingTop);

            mOnTouchListener.setLookupRect(mLookupButtonRect);
        }
    }

    /**
     * Draws the crosshair entry's formatted time at the top of the time axis, centred on x but
     * anchored to the frame's left or right edge when it would overflow. The corner radius is used
     * only when mbDrawRadius is set. Nothing is drawn unless lookup is on and an entry is given.
     */
    protected void drawLookupLabel(Canvas canvas, HistoryData.HistoryEntry myLookupData, int myLookupX) {
        if (mIsLookup && myLookupData != null) {
            int round = mStyler.getPaddingRight();
            if (!mbDrawRadius) {
                round = 0;
            }
            int labelTop = mTimeRect.top;
            String timeText = mTAFormatter.formatTime(mFreq, myLookupData.mTimeValue);
            DefaultTextStyle textStyle = mStyler.getPaint10();
            textStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
            textStyle.setTextHorizontalAlign(Paint.Align.CENTER);
            textStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
            Rect textSize = TextDrawer.measureTextBounds(textStyle, myLookupX, labelTop, timeText);
            if (textSize.left < mMainFrameRect.left) {
                textStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);
                TextDrawer.drawTextAt(canvas, textStyle, mMainFrameRect.left, labelTop, timeText, round);
            } else if (textSize.right > mMainFrameRect.right) {
                textStyle.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.TOP);
                TextDrawer.drawTextAt(canvas, textStyle, mMainFrameRect.right, labelTop, timeText, round);
            } else {
                TextDrawer.drawTextAt(canvas, textStyle, myLookupX, labelTop, timeText, round);
            }

            if (mShowLookupButton) {
                drawLookupButton(canvas);
            }

        }
    }

    /**
     * Pinch zoom. The new range is the last pinch range divided by scale, since the bar width
     * cancels, so 60 bars at scale 1.5 give 40. It is clamped to MIN_COUNT..EXCEPT_MAX_COUNT, then
     * the start moves so the lowest visible index stays put. A ChangeShowRangeTask is requested
     * only when the start or range really change, and each accepted step becomes the base for the
     * next.
     */
    @Override
    public void setScale(float scale) {
        if (mTimePosition != null && mTAHistoryData != null) {
            if (mLastStartIndex == 0) {
                mLastStartIndex = mStartIndex;
            }

            if (mLastPinchRangeSize == 0) {
                mLastPinchRangeSize = mRangeSize;
            }

            int newRangeSize = 0;

            int minCount = MIN_COUNT;
            int maxCount = EXCEPT_MAX_COUNT;

            double defaultBarWidth = mTimePosition.getBarWidth();

            // A zero bar width falls back to four thirds of the last known width in integer maths,
            // so 9 gives 12.
            if (defaultBarWidth == 0) {
                defaultBarWidth = mBarWidth * 4 / 3;
            }

            double scaledBarWidth = scale * defaultBarWidth;

            newRangeSize = (int) (defaultBarWidth * mLastPinchRangeSize / scaledBarWidth);

            if (newRangeSize > minCount) {
                if (newRangeSize >= maxCount) {
                    newRangeSize = maxCount;
                }
            } else {
                newRangeSize = minCount;
            }

            if (newRangeSize != mLastPinchRangeSize) {
                // zoom in or out

                int halfLastRangeSize = mLastPinchRangeSize / 2;

                int newStartIndex = 0;

                // Keeps start - range fixed. A last start of 99 with range 60 shows 99..40; a new
                // range of 40 gives start 79, still ending at 40.
                newStartIndex = mLastStartIndex - mLastPinchRangeSize + newRangeSize;

                if (newStartIndex >= mTAHistoryData.getTotal()) {
                    newStartIndex = mTAHistoryData.getTotal() - 1;
                }

                // At the oldest bar with the whole history in view, the range cannot exceed the
                // bar count plus the free slots: 30 bars with remain 0 cap a 40-bar range at 30.
                if (newStartIndex == mTAHistoryData.getTotal() - 1 && newStartIndex - newRangeSize <= 0 && mTAHistoryData.getTotal() != 0) {
                    if (mTAHistoryData.getTotal() + mRemainBarSize < newRangeSize) {
                        newRangeSize = mTAHistoryData.getTotal() + mRemainBarSize;
                    }
                }

                // The start is lifted to at least range - 1 so the window never runs below index
                // 0; a start equal to the range also becomes range - 1.
                if (newStartIndex <= newRangeSize) {
                    newStartIndex = newRangeSize - 1;
                }

                // A change in start or range triggers a redraw.
                if (mLastStartIndex != newStartIndex || mLastPinchRangeSize != newRangeSize) {
                    mLastPinchRangeSize = newRangeSize;
                    mLastStartIndex = newStartIndex;

                    requestChangeShowRange(newStartIndex, newRangeSize, false);
                }
            }
        }
    }

    /**
     * Drag scrolling. transX is multiplied by 5 and accumulated; once the total covers a bar
     * width, the start moves by whole bars. For example, width 12 and an accumulated 35 give a
     * jump of 2, and the leftover is dropped. A positive drag raises the start index up to the
     * last bar, and a negative drag lowers it toward the newest page.
     */
    @Override
    public void setLookupPosition(int transX, int transY) {
        if (mLastStartIndex == 0) {
            mLastStartIndex = mStartIndex;
        }

        if (mTimePosition != null && mTAHistoryData != null) {
            mTranslate += transX * 5;

            double defaulxtSpacing = mTimePosition.getBarWidth();
            if (defaulxtSpacing <= 0) {
                defaulxtSpacing = mBarWidth * 4 / 3;
            }

            // Below one bar width nothing moves, and the distance keeps accumulating across calls.
            float abs = Math.abs(mTranslate);
            if (abs >= defaulxtSpacing) {
                int jump = (int) (abs / defaulxtSpacing);

                if (jump < 1) {
                    jump = 1;
                }

                if (mTranslate > 0) {
                    // moving backward

                    int newStartIndex = mStartIndex + jump;

                    if (newStartIndex >= mTAHistoryData.getTotal()) {
                        newStartIndex = mTAHistoryData.getTotal() - 1;
                    }

                    // A change is requested only while the current start is inside the data and
                    // the new start passes the gesture's last start.
                    if (mStartIndex < mTAHistoryData.getTotal()) {
                        if (newStartIndex > mLastStartIndex) {
                            requestChangeShowRange(newStartIndex, mRangeSize, false);

                            mLastStartIndex = newStartIndex;
                        }
                    }
                } else {
                    // moving forward

                    int newStartIndex = mStartIndex - jump;

                    // Lowering past the newest page snaps to it: with range 60 and remain 0, any
                    // new start of 60 or less becomes 59.
                    if (mRangeSize - newStartIndex >= mRemainBarSize) {
                        newStartIndex = mRangeSize - mRemainBarSize - 1;
                    }

                    if (newStartIndex >= mTAHistoryData.getTotal()) {
                        newStartIndex = mTAHistoryData.getTotal() - 1;
                    }

                    // Requested only when the window stays within remain free slots of the newest
                    // page and the start drops below the gesture's last start.
                    if (mRangeSize - 1 - newStartIndex <= mRemainBarSize) {
                        if (newStartIndex < mLastStartIndex) {
                            requestChangeShowRange(newStartIndex, mRangeSize, false);

                            mLastStartIndex = newStartIndex;
                        }
                    }
                }

                mTranslate = 0;
            }
        }
    }

    /**
     * Ends a gesture: drops the pending drag distance and queues a task that copies mStartIndex
     * into mLastStartIndex after the queued range changes have run, so the next gesture starts
     * from the applied position.
     */
    @Override
    public void release() {
        mTranslate = 0;

        requestSyncLastStart();
    }

    /**
     * Touch moves become crosshair lookup tasks rather than scrolling here.
     */
    @Override
    public void scrollBy(int x, int y) {
        requestLookupTask(x, y);
    }

    /**
     * Queues a crosshair move that paints only while lookup is on, and tells the lookup window
     * listener that a lookup started.
     */
    @Override
    public void setCrosshair(int ox, int oy) {
        if (mDrawExcutor != null) {
            mDrawExcutor.draw(new LookupMoveTask(ox, oy));
        }

        if (mLookupWindowCallback != null) {
            mLookupWindowCallback.startLookup();
        }
    }

    @Override
    public void postDelayed(Runnable runnable, long delayMillis) {
        mSurfaceView.postDelayed(runnable, delayMillis);
    }

    @Override
    public void setPressing(boolean isPressing) {
        mDrawerView.setScrollable(isPressing);
    }

    /**
     * Only marks the pending auto-hide as cancelled. The runnable still fires, skips the hide and
     * honours any reschedule.
     */
    @Override
    public void hideLookup() {
        if (!mIsLookup) {
            return;
        }

        if (mRemoveLookupRunnable != null) {
            mRemoveLookupRunnable.cancel();
        }
    }

    /**
     * Posts an auto-hide after durationMillis when none is pending. If one is pending but
     * cancelled, it is told to post a fresh one after half the duration when it fires, so 3000 ms
     * becomes 1500 ms. A pending task that is not cancelled is left alone.
     */
    @Override
    public void postLookupDelay(long durationMillis) {
        if (!mIsLookup) {
            return;
        }

        if (mRemoveLookupRunnable != null) {
            if (mRemoveLookupRunnable.mIsCancel) {
                mRemoveLookupRunnable.reschedule(durationMillis / 2);
            }
        } else {
            mRemoveLookupRunnable = new RemoveLookupTask();
            postDelayed(mRemoveLookupRunnable, durationMillis);
        }
    }

    @Override
    public boolean isHolding() {
        return mIsLookup;
    }

    /**
     * Detaches the controller. It releases and drops every drawer, drops the scheduler so later
     * event calls skip their drawing, releases the touch handler and sets an empty touch listener
     * on the surface. A ResetTask run afterwards does nothing because its drawer checks fail.
     */
    public void release4() {

        mContext = null;
        mStyler = null;
        mDrawerView = null;
        mTAFormatter = null;

        if (mMainChartDrawer != null) {
            mMainChartDrawer.release();
            mMainChartDrawer = null;
        }
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubChartDrawer[i].release();
                mArraySubChartDrawer[i] = null;
            }
        }

        mDrawExcutor = null;

        if (mOnTouchListener != null) {
            mOnTouchListener.release();
        }
        if (mSurfaceView != null) {
            mSurfaceView.setOnTouchListener(EmptyViews.EMPTY_ON_TOUCH_LISTENER);
        }

        mTADataAgentWrapper = null;
    }

    public void setEventableCallback(ChartHandler eventableCallback) {
        if (mMainChartDrawer != null) {
            mMainChartDrawer.setEventableCallback(eventableCallback);
        }
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            if (mArraySubChartDrawer[i] != null) {
                mArraySubChartDrawer[i].setEventableCallback(eventableCallback);
            }
        }
    }

    /**
     * Clears the pinch range shared by all controllers, so the next empty range starts from
     * DEFAULT_COUNT.
     */
    public static void resetPinchRange() {
        mLastPinchRangeSize = 0;
    }

    public void setLookupWindowCallback(LookupListener callback) {
        mLookupWindowCallback = callback;

        if (mMainChartDrawer != null) {
            mMainChartDrawer.setLookupWindowCallback(callback);
        }
    }

    /**
     * Forwards the flag to the main drawer's lookup mode setter.
     */
    public void setAutoScale(boolean autoScale) {
        if (mMainChartDrawer != null) {
            mMainChartDrawer.setLookupMode(autoScale);
        }
    }

    /**
     * Turns overlapped volume on or off in the main drawer; does nothing without one.
     */
    public void setShowVolume(boolean isFutureKChart) {
        if (mMainChartDrawer == null) {
            return;
        }
        mMainChartDrawer.setOverlapVolumeEnabled(isFutureKChart);
    }

    public int getOriginalIndicatorHeight() {
        if (mMainChartDrawer == null) {
            return 0;
        }
        return mMainChartDrawer.getOriginalIndicatorHeight();
    }

    public int getMainChartOffsetY() {
        if (mMainChartDrawer == null) {
            return 0;
        }
        return mMainChartDrawer.getLookupHeight();
    }

    /**
     * Collects matching runners first and removes them afterwards, since removing while iterating
     * a LinkedList would throw ConcurrentModificationException.
     */
    protected void removeLookupTasks() {
        for (DrawTaskRunner e : mDrawTaskList) {
            if (e.mDrawerTask instanceof LookupTask) {
                mRemoveDrawTaskList.add(e);
            }
        }
        if (mRemoveDrawTaskList.size() > 0) {
            for (DrawTaskRunner e : mRemoveDrawTaskList) {
                mDrawTaskList.remove(e);
            }

            mRemoveDrawTaskList.clear();
        }
    }

    /**
     * Runs on the worker handler for every scheduler message and always returns true.
     */
    @Override
    public boolean handleMessage(Message msg) {
        Canvas canvas = null;
        switch (msg.what) {
            case DrawScheduler.MSG_POST_DRAW_TASK: {
                // queue a draw task; only the latest lookup task is kept
                if (((DrawTaskRunner) msg.obj).mDrawerTask instanceof LookupTask) {
                    removeLookupTasks();
                }

                mDrawTaskList.add((DrawTaskRunner) msg.obj);

                // Each posted task adds another delayed execute message. The flush removes the
                // remaining ones, so a batch is painted only once.
                mWorkerThreadHandler.postDelayedMessage(null, 50, DrawScheduler.MSG_EXECUTE_DRAW_TASK);

                break;
            }

            case DrawScheduler.MSG_EXECUTE_DRAW_TASK: {
                // execute the queued draw tasks
                if (mDrawTaskList.size() == 0 || mHolder == null) {
                    break;
                }

                try {
                    canvas = mHolder.lockCanvas();
                } catch (Exception e) {
                    logger.info("<TA> holder lock fail, do nothing, e=[{}]", e.toString());
                }

                if (canvas == null) {
                    break;
                }

                if (AppDebug.isDebuggable()) {
                    logger.debug("MSG_EXECUTE_DRAW_TASK size 1 {}", mDrawTaskList.size());
                }

                // Only the last runner of the batch is flagged mNeedPaint before the batch runs in
                // posting order.
                mDrawTaskList.getLast().mNeedPaint = true;

                for (DrawTaskRunner task : mDrawTaskList) {
                    task.run();
                }

                if (AppDebug.isDebuggable()) {
                    logger.debug("MSG_EXECUTE_DRAW_TASK size 2");
                }

                // After the batch, the frame is painted onto the canvas locked above: with lookup
                // on, the cache is rebuilt; with lookup off, the drawers draw directly.
                if (mIsLookup) {
                    drawFrame(canvas, true, false);
                    drawLookupLabel(canvas, mLookupData, mMyLookupX);
                } else {
                    drawFrame(canvas, false, false);
                    drawLookupLabel(canvas, mLookupData, mMyLookupX);
                }

                if (AppDebug.isDebuggable()) {
                    logger.debug("MSG_EXECUTE_DRAW_TASK size 3");
                }

                Surface surface = mHolder.getSurface();
                // The canvas is posted only while the surface is valid. A posting failure is
                // logged, and the batch is still cleared.
                if (mHolder != null && surface != null && surface.isValid()) {
                    try {
                        mHolder.unlockCanvasAndPost(canvas);
                    } catch (Exception e) {
                        e.printStackTrace();
                        logger.error("<TA> MSG_EXECUTE_DRAW_TASK : unlockCanvasAndPost(canvas) fail, do thing.");
                    }
                }
                if (AppDebug.isDebuggable()) {
                    logger.debug("MSG_EXECUTE_DRAW_TASK size 4");
                }

                mDrawTaskList.clear();

                // Drops the execute messages queued by this batch's posts, so they do not run on
                // an empty list.
                mWorkerThreadHandler.removeMessages(DrawScheduler.MSG_EXECUTE_DRAW_TASK);

                break;
            }

            // Discards queued runners without painting them.
            case DrawScheduler.MSG_CLEAR_DRAW_TASK:
                // drop the queued draw tasks
                mDrawTaskList.clear();

                break;

            default:
                break;
        }

        return true;
    }

    /**
     * Callers pass the visible start and end indexes followed by the update's two bounds. Returns
     * false when both bounds lie above the visible start or both lie below the visible end, and
     * true on any overlap. With window 99..40, bounds 120 and 110 give false, while 60 and 20 give
     * true.
     */
    private boolean isRangeVisible(int rangeWidth, int start, int endEdge, int lastStartEdge) {
        if (endEdge > rangeWidth && lastStartEdge > rangeWidth) {
            return false;
        }

        if (start > endEdge && start > lastStartEdge) {
            return false;
        }

        return true;
    }

    /**
     * Returns the controller to its empty state and repaints. prepare() does nothing unless the
     * main drawer and every sub drawer exist, so it has no effect after release4().
     */
    class ResetTask implements ChartData {

        boolean mIsDrawNoDataText;

        public ResetTask(boolean isDrawNoDataText) {
            mIsDrawNoDataText = isDrawNoDataText;
        }

        @Override
        public void prepare() {

            // reset only when every sub chart drawer is present
            boolean tmpHasNullSubChartDrawer = true;
            if (mArraySubChartDrawer != null) {
                tmpHasNullSubChartDrawer = false;
                for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                    if (mArraySubChartDrawer[i] == null) {
                        tmpHasNullSubChartDrawer = true;
                        break;
                    }
                }
            }
            if (mMainChartDrawer == null || tmpHasNullSubChartDrawer) {
                return;
            }
            mTranslate = 0;

            // -1 never equals a surface size, so the next updateLayout() sees a change and
            // isCacheValid() fails.
            mTotalWidth = -1;
            mTotalHeight = -1;

            mMainChartDrawer.reset();
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].reset();
                }
            }

            mGridStartTimeX = -1;
            mGridBoldTimeX = new ArrayList<Integer>();
            mGridThinTimeX = new ArrayList<Integer>();

            mTimeGridDrawLocation = new TimeLabels();

            // A null bar layout makes updateTimePosition() create and share a new one.
            mTimePosition = null;

            mTAHistoryData = null;
            mMainChartDrawer.setHistoryData((HistoryData) null);
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].setHistoryData((HistoryData) null);
                }
            }

            // The parameter state is replaced with the result of copy4() and its bar count set to
            // 0, which the next ChangeParamTask compares against.
            if (mTAChartParam != null) {
                mTAChartParam = mTAChartParam.copy4();
                mTAChartParam.setBarCount(0);
            }

            // Range and start of 0 make adjustRangeSize() take its initial branch during the
            // redraw below.
            mRangeSize = 0;
            mStartIndex = 0;
            mRemainBarSize = 0;

            mIsLast = true;
            mIsLookup = false;

            mLookupData = null;

            mMainChartDrawer.setLookupMode(false);
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].setLookup(false);
                }
            }

            mCacheBitmap = null;

            redrawAll();
        }

        @Override
        public void execute() {
            Canvas canvas = null;

            canvas = mHolder.lockCanvas(null);
            if (canvas == null) {
                return;
            }

            drawFrame(canvas, false, false);

            // Lookup is off after the reset, so no label is drawn here.
            drawLookupLabel(canvas, mLookupData, 0);

            if (mIsDrawNoDataText) {
                drawNoDataText(canvas);
            }

            mHolder.unlockCanvasAndPost(canvas);
        }

        @Override
        public boolean isCacheable() {
            return false;
        }
    }

    class UpdateIndicatorTask implements ChartData {
        @Override
        public void prepare() {
        }

        @Override
        public void execute() {
            Canvas canvas = null;
            canvas = mHolder.lockCanvas(null);
            if (canvas == null) {
                return;
            }

            drawFrame(canvas, false, false);

            drawLookupLabel(canvas, mLookupData, mMyLookupX);

            mHolder.unlockCanvasAndPost(canvas);
        }

        @Override
        public boolean isCacheable() {
            return false;
        }
    }

    /**
     * Lays out only when no data has arrived; if data already exists, the current layout is just
     * repainted.
     */
    class InitTask implements ChartData {
        @Override
        public void prepare() {
            if (mTAHistoryData == null) {
                redrawAll();
            }
        }

        @Override
        public void execute() {
            Canvas canvas = null;

            canvas = mHolder.lockCanvas(null);
            if (canvas == null) {
                return;
            }

            drawFrame(canvas, false, false);

            drawLookupLabel(canvas, mLookupData, mMyLookupX);

            mHolder.unlockCanvasAndPost(canvas);
        }

        @Override
        public boolean isCacheable() {
            return false;
        }
    }

    /**
     * Lays out everything again for the new size, pauses indicators and rebuilds time labels.
     * During lookup it also recomputes the crosshair x from the stored entry, because pixel
     * positions moved.
     */
    class SizeChangeTask implements ChartData {
        @Override
        public void prepare() {
            redrawAll();

            refreshIndicators();

            fillTimeValues();

            if (mIsLookup) {
                if (mMainChartDrawer != null) {
                    mMyLookupX = mMainChartDrawer.getDataX(mLookupData);

                    mMainChartDrawer.setLookupData(mLookupData, mMyLookupX);
                } else {
                    mMyLookupX = 0;
                    logger.info("<TA> DrawSizeChangeTask::mMainChartDrawer is null, mMyLookupX = 0");
                }

                for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                    if (mArraySubChartDrawer[i] != null) {
                        mArraySubChartDrawer[i].setLookupData(mLookupData, mMyLookupX);
                    }
                }
            }
        }

        @Override
        public void execute() {
            Canvas canvas = null;

            canvas = mHolder.lockCanvas(null);

            if (canvas == null) {
                return;
            }

            drawFrame(canvas, false, false);

            drawLookupLabel(canvas, mLookupData, mMyLookupX);

            mHolder.unlockCanvasAndPost(canvas);
        }

        @Override
        public boolean isCacheable() {
            return false;
        }
    }

    /**
     * Merges a data update into mTAHistoryData, moves the window to follow new bars, passes the
     * data to the drawers, decides what to redraw and repositions the crosshair. All the work is
     * in prepare(); execute() paints only when mIsNeedRedraw is set.
     */
    class TimeRangeDataTask implements ChartData {

        protected TAUpdateStatusHolder.TAUpdateStatus mUpdateStatus;

        protected boolean mIsStop = false;

        protected ITADataAgentWrapper mDataAgent;
        private boolean mIsRTNew;
        protected HistoryData mUpdateHistoryData;
        protected boolean mIsNeedRedraw;

        public TimeRangeDataTask(ITADataAgentWrapper dataAgent, TAUpdateStatusHolder.TAUpdateStatus initUpdateStatus,
                                 boolean isRTNew) {
            mUpdateStatus = initUpdateStatus;
            mDataAgent = dataAgent;
            mIsRTNew = isRTNew;
        }

        /**
         * Loads the updated bar slice for the current frequency. Returns false when there is no
         * history update, the frequency has no bar type, the data set is empty, or the agent's
         * current model is a different type, which also sets mIsStop. Before fetching, it adjusts
         * the range by the bar count and caps the end index at count - 1.
         */
        private boolean initUpdateHistData() {
            mTADataAgentWrapper = mDataAgent;

            boolean tmpIsNewData = false;
            if (mUpdateStatus.histUpdate) {

                IndicatorType histModeID = TAUtils.toMidDataType(mFreq);

                if (IndicatorType.MID_None == histModeID) {
                    if (AppDebug.isDebuggable()) {
                        logger.debug("histModeID is not KLine mid.");
                    }
                    return false;
                }

                int gCount = mTADataAgentWrapper.getCount(histModeID);
                if (gCount == 0) {
                    return false;
                }

                adjustRangeSize(gCount);

                int startIndex = mUpdateStatus.histStart;
                int endIndex = mUpdateStatus.histEnd;

                if (endIndex >= gCount) {
                    endIndex = gCount - 1;
                }

                // The slice is not fetched when the agent has moved to another bar type.
                if (mTADataAgentWrapper.getCurrentModelID() != histModeID) {
                    mIsStop = true;
                    return false;
                }
                ArrayList<PriceBar> dataSet = mTADataAgentWrapper.getItems(histModeID, startIndex, (endIndex));
                if (AppDebug.isDebuggable()) {
                    logger.debug("initUpdateHistData startIndex={} endIndex={} total={} histModeID={}", startIndex, endIndex, gCount, histModeID);
                }
                mUpdateHistoryData = new HistoryData(gCount, startIndex, endIndex, dataSet);
                tmpIsNewData = true;
            }
            return tmpIsNewData;
        }

        /**
         * Reloads the single bar just above the update's end index, capped at the last index, and
         * copies it into the history. An update ending at 0 with 500 bars fetches bar 1.
         */
        private void updateRightDataToLeft(HistoryData rightViewModule) {
            IndicatorType histModeID = TAUtils.toMidDataType(mFreq);

            int gCount = rightViewModule.getTotal();
            int start = rightViewModule.getEndIndex() + 1;
            if (start >= rightViewModule.getTotal()) {
                start = rightViewModule.getTotal() - 1;
            }

            ArrayList<PriceBar> dataSet = mTADataAgentWrapper.getItems(histModeID, start, start);
            HistoryData leftViewModule = new HistoryData(gCount, start, start, dataSet);

            mTAHistoryData.copyFrom(leftViewModule);
        }

        @Override
        public void prepare() {
            boolean tmpIsNewData = false;

            tmpIsNewData = initUpdateHistData();

            // Nothing to draw when there is neither earlier data nor a new slice.
            if (mTAHistoryData == null && !tmpIsNewData) {
                return;
            }

            // The first slice becomes the history directly. Later slices are appended for a
            // real-time bar, followed by the neighbouring bar reload, or copied in otherwise.
            if (mTAHistoryData == null) {
                mTAHistoryData = mUpdateHistoryData;
                tmpIsNewData = true;
            } else {
                if (mUpdateHistoryData != null) {
                    if (mIsRTNew) {
                        mTAHistoryData.append(mUpdateHistoryData);
                        updateRightDataToLeft(mUpdateHistoryData);
                    } else {
                        mTAHistoryData.copyFrom(mUpdateHistoryData);
                    }
                }
                tmpIsNewData = false;
            }

            boolean isNeedComputePriceArea = mIsRTNew;

            // When pinned to the newest page and the start has run past the data, the start is
            // clamped to the last bar. The range is shrunk when the data plus free slots are fewer
            // than the range, and the old range is remembered: 30 bars with range 60 and remain 0
            // shrink to 30. Otherwise the start is reset to range - 1.
            if (mIsLast) {
                if (mStartIndex >= mTAHistoryData.getTotal()) {
                    mStartIndex = mTAHistoryData.getTotal() - 1;

                    int newRangeSize = mRangeSize;

                    if (mTAHistoryData.getTotal() != 0 && mTAHistoryData.getTotal() + mRemainBarSize < mRangeSize) {
                        newRangeSize = mTAHistoryData.getTotal() + mRemainBarSize;

                        if (AppDebug.isDebuggable()) {
                            logger.debug("force adjust");
                        }
                        mIsForceAdjustRangeSize = true;
                        mLastRangeSize = mRangeSize;
                    }

                    isNeedComputePriceArea = setShowRange(mStartIndex, newRangeSize);
                } else {
                    int start = mRangeSize - 1;
                    if (start < 0) {
                        start = 0;
                    }

                    isNeedComputePriceArea = setShowRange(start, mRangeSize);
                }

                if (mIsRTNew) {
                    isNeedComputePriceArea = true;
                }
            } else if (mIsRTNew) {
                // When scrolled back, a new real-time bar moves the start up by one, for example
                // 120 to 121.
                isNeedComputePriceArea = setShowRange(mStartIndex + 1, mRangeSize);
            }

            // Restores the remembered range once the data outgrows it; range 60 with remain 0
            // gives start 59.
            if (mIsForceAdjustRangeSize) {

                if (mTAHistoryData.getTotal() > mLastRangeSize) {

                    mStartIndex = mLastRangeSize - mRemainBarSize - 1;
                    mIsForceAdjustRangeSize = false;
                    isNeedComputePriceArea = setShowRange(mStartIndex, mLastRangeSize);
                }
            }

            if (mMainChartDrawer != null) {
                mMainChartDrawer.setHistoryData(mTAHistoryData);
                mMainChartDrawer.setDataAgent(mTADataAgentWrapper);
            }
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].setHistoryData(mTAHistoryData);
                    mArraySubChartDrawer[i].setDataAgent(mTADataAgentWrapper);
                }
            }

            // The visible slice is reloaded only when the range or start changed or a real-time
            // bar arrived.
            if (isNeedComputePriceArea) {
                // load the visible data range

                int loadStart = mStartIndex;
                int loadEnd = loadStart - mRangeSize + 1;

                loadHistorySegment(loadStart, loadEnd);
            }

            // The non-short-circuit OR makes drawChart() run even when the data is new.
            mIsNeedRedraw = tmpIsNewData | drawChart(mUpdateHistoryData, mUpdateStatus, mIsRTNew);

            if (isNeedComputePriceArea || mIsNeedRedraw) {
                // update grid and lookup

                fillTimeValues();

                // If the crosshair was on the newest bar, it sticks to the new newest bar.
                // Otherwise it keeps its index, raised to the window's lowest index, or lowered by
                // one when pinned to the newest page and a real-time bar arrived; then its x is
                // recomputed.
                if (mIsLookup && mLookupData != null) {
                    Map.Entry<HistoryData.HistoryEntry, TickPoints> tmpLast = null;
                    if (mMainChartDrawer != null) {
                        tmpLast = mMainChartDrawer.getLastDataEntry();
                    }
                    if (mIsLastLookup && tmpLast != null) {
                        mLookupData = tmpLast.getKey();
                        mMyLookupX = tmpLast.getValue().getPricePoint().x;
                    } else {
                        int lookupIndex = mLookupData.mIndex;
                        if (lookupIndex < (mStartIndex - mRangeSize + 1)) {
                            lookupIndex = mStartIndex - mRangeSize + 1;
                        } else if (!mIsLast && mIsRTNew) {
                            // no ops
                        } else if (mIsLast && mIsRTNew) {
                            --lookupIndex;
                        }

                        mLookupData = mTAHistoryData.getEntry(lookupIndex);

                        if (mMainChartDrawer != null) {
                            mMyLookupX = mMainChartDrawer.getDataX(mLookupData);
                        } else {
                            mMyLookupX = 0;
                            logger.info("<TA> DrawTimeRangeDataReadyTask::mMainChartDrawer is null, mMyLookupX = 0");
                        }
                    }
                    if (mMainChartDrawer != null) {
                        mMainChartDrawer.setLookupData(mLookupData, mMyLookupX);
                    }

                    for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                        if (mArraySubChartDrawer[i] == null) {
                            continue;
                        }
                        if (mArraySubChartDrawer[i] != null) {
                            mArraySubChartDrawer[i].setLookupData(mLookupData, mMyLookupX);
                        }
                    }
                }
            }
        }

        @Override
        public void execute() {
            if (mIsNeedRedraw) {
                Canvas canvas = null;

                canvas = mHolder.lockCanvas(null);
                if (canvas == null) {
                    return;
                }

                if (mIsLookup) {
                    drawFrame(canvas, true, false);
                    drawLookupLabel(canvas, mLookupData, mMyLookupX);
                } else {
                    drawFrame(canvas, false, false);
                    drawLookupLabel(canvas, mLookupData, mMyLookupX);
                }

                mHolder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public boolean isCacheable() {
            return true;
        }
    }

    /**
     * Moves the window to a requested start and range. The constructor clamps the request against
     * the data agent when the task is created, not when it runs. prepare() applies it, loads the
     * slice, rebuilds labels and updates mIsLast.
     */
    class ChangeShowRangeTask implements ChartData {
        protected int mChangeStartIndex;
        protected int mChangeRangeSize;

        protected boolean isNeedRequestData = false;

        protected boolean isDraw = false;

        protected int mMinCount = -1;

        protected boolean mIsRangeSizeChange = false;

        public ChangeShowRangeTask(int changeStartIndex, int changeRangeSize) {
            int kLineCount = TAUtils.getStartIndex(mTADataAgentWrapper);
            int minValue = TAUtils.getMinIndex(mTADataAgentWrapper);
            HistoryData tmpHistoryData = mTAHistoryData;
            int histEnd = tmpHistoryData != null ? tmpHistoryData.getEndIndex() : 0;

            if (AppDebug.isDebuggable()) {
                logger.debug("DrawChangeShowRangeTask constructor startIndex {}, rangeSize {}, minValue {}, " +
                                "histEnd {} kLineCount {} isFinish {}", changeStartIndex, changeRangeSize, minValue, histEnd,
                        kLineCount, mTADataAgentWrapper.isDataComplete());
            }

            // mMinCount is the lower of the loaded history's end index and the agent's minimum
            // index minus 1.
            mMinCount = Math.min(histEnd, minValue - 1);

            // With complete data the start is capped at kLineCount - 1. With incomplete data, a
            // start at or past mMinCount becomes mMinCount - 1, the range is capped at start + 1,
            // and prepare() requests more data. For example, mMinCount 200, start 230 and range 80
            // become start 199 and range 80.
            if (mTADataAgentWrapper.isDataComplete() && changeStartIndex >= kLineCount) {
                mChangeStartIndex = kLineCount - 1;
            } else if (!mTADataAgentWrapper.isDataComplete()) {
                if (changeStartIndex >= mMinCount) {
                    mChangeStartIndex = mMinCount - 1;

                    if (changeRangeSize > mChangeStartIndex + 1) {
                        changeRangeSize = mChangeStartIndex + 1;
                    }

                    isNeedRequestData = true;
                } else {
                    mChangeStartIndex = changeStartIndex;
                }
            } else {
                mChangeStartIndex = changeStartIndex;
            }

            // mChangeRangeSize still holds its default 0 here, so any non-zero requested range is
            // flagged as a range change.
            if (mChangeRangeSize != changeRangeSize) {
                mChangeRangeSize = changeRangeSize;
                mIsRangeSizeChange = true;
            }
        }

        @Override
        public void prepare() {
            if (mTAHistoryData != null) {
                isDraw = true;

                // A negative range falls back to start + 1 bars, or to the current range floored
                // at 0 when the start is negative too.
                if (mChangeRangeSize < 0) {
                    if (mChangeStartIndex >= 0) {
                        mChangeRangeSize = mChangeStartIndex + 1;
                    } else {
                        if (mRangeSize < 0) {
                            mRangeSize = 0;
                        }
                        mChangeRangeSize = mRangeSize;
                    }
                }

                int showStart = mChangeStartIndex;
                // The loaded slice reaches one index below the visible window.
                int showEnd = mChangeStartIndex - mChangeRangeSize;
                if (showEnd < 0) {
                    showEnd = 0;
                }

                if (isNeedRequestData && !mTADataAgentWrapper.isDataComplete()) {
                    mDrawerView.indexAt(mMinCount);
                }

                boolean tmpIsChangeRangeStute = setShowRange(mChangeStartIndex, mChangeRangeSize);

                if (tmpIsChangeRangeStute) {
                    loadHistorySegment(showStart, showEnd);

                    fillTimeValues();

                    // The view counts as pinned to the newest page whenever the start is below the
                    // range, for example start 59 with range 60.
                    if (mStartIndex < mRangeSize) {
                        mIsLast = true;
                    } else {
                        mIsLast = false;
                    }
                } else {
                    isDraw = false;
                }

                // mDrawerView learns the applied range and start only when the range was flagged
                // as changed.
                if (mIsRangeSizeChange) {
                    mDrawerView.setRange(mRangeSize, mStartIndex);
                }
            }

        }

        @Override
        public void execute() {
            if (isDraw) {
                Canvas canvas = null;

                canvas = mHolder.lockCanvas(null);
                if (canvas == null) {
                    return;
                }

                drawFrame(canvas, false, false);

                drawLookupLabel(canvas, mLookupData, mMyLookupX);

                mHolder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public boolean isCacheable() {
            return true;
        }
    }

    /**
     * Copies mStartIndex into mLastStartIndex on the worker after earlier queued range changes,
     * and paints nothing.
     */
    class SyncLastStartTask implements ChartData {

        public SyncLastStartTask() {
        }

        @Override
        public void prepare() {
            mLastStartIndex = mStartIndex;
        }

        @Override
        public void execute() {

        }

        @Override
        public boolean isCacheable() {
            return true;
        }
    }

    /**
     * Applies new chart parameters and frequency. prepare() flags a bar change when there were no
     * previous parameters or the frequency, bar count or symbol differ, and asks each drawer
     * whether its indicator changed. It lays out again only when a sub chart was hidden or newly
     * shown. execute() repaints if anything changed.
     */
    class ChangeParamTask implements ChartData {

        boolean mIsKChange;
        boolean mIsMainChange;
        boolean[] mArrayIsSubChange;

        protected SymbolState mParam;
        protected SymbolState mOrgParam;
        protected int mMyFreq;
        protected StockDetail mSymbolInfo;
        protected ChartVisibilityState mVisibleStateParam = null;

        public ChangeParamTask(SymbolState param, int myFreq, StockDetail tmpSymbolInfo, ChartVisibilityState visibleStateParam) {
            mParam = param;
            mSymbolInfo = tmpSymbolInfo;
            mMyFreq = myFreq;
            mVisibleStateParam = visibleStateParam;
            mArrayIsSubChange = new boolean[mMaxSupportSubChartCount];
        }

        @Override
        public void prepare() {

            mFreq = mMyFreq;

            mOrgParam = mTAChartParam;

            mTAChartParam = mParam;

            if (mOrgParam == null || mOrgParam.getFreq() != mTAChartParam.getFreq() || mOrgParam.getBarCount() != mTAChartParam
                    .getBarCount() || !mOrgParam.getSymbolID().equals(mTAChartParam.getSymbolID())) {
                mIsKChange = true;
            } else {
                mIsKChange = false;
            }

            // False also when there is no main drawer; mVisibleStateParam must be non-null here.
            mIsMainChange = mMainChartDrawer != null && mMainChartDrawer.updateTAParam(mTAChartParam.getMainParam(), mSymbolInfo,
                    mFreq, mVisibleStateParam.isMainChartVisible());
            boolean[] tmpArrayIsSubChange = new boolean[mMaxSupportSubChartCount];
            boolean tmpIsSubChange = false;
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                // Each slot's flag is that drawer's own change result, and a missing drawer counts
                // as unchanged.
                mArrayIsSubChange[i] = (mArraySubChartDrawer[i] != null && mArraySubChartDrawer[i].updateIndicator(mTAChartParam
                        .getSubParam(i), mSymbolInfo, mVisibleStateParam.isSubChartVisible(i)));

                // a sub chart was hidden or newly shown, so the layout changes
                tmpArrayIsSubChange[i] = mArrayIsSubChange[i] &&
                        (mParam.getSubTA(i) == TechnicalIndicator.None || (mOrgParam != null && mOrgParam.getSubTA(i) ==
                                TechnicalIndicator.None));
                tmpIsSubChange |= tmpArrayIsSubChange[i];
            }

            if (tmpIsSubChange) {
                redrawAll();
                refreshIndicators();
            }
        }

        @Override
        public void execute() {
            // Counts every sub change, including those that did not affect the layout.
            boolean tmpIsSubChange = false;
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                tmpIsSubChange |= mArrayIsSubChange[i];
            }
            if (mIsMainChange || tmpIsSubChange || mIsKChange) {
                Canvas canvas = null;

                canvas = mHolder.lockCanvas(null);
                if (canvas == null) {
                    return;
                }

                drawFrame(canvas, false, false);

                drawLookupLabel(canvas, mLookupData, mMyLookupX);

                mHolder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public boolean isCacheable() {
            return false;
        }
    }

    /**
     * Turns lookup off everywhere, hides the lookup window and repaints from the cached chart.
     * With lookup off, no label or button is drawn.
     */
    class ClearLookupTask implements ChartData {
        @Override
        public void prepare() {
            mIsLookup = false;

            if (mMainChartDrawer != null) {
                mMainChartDrawer.setLookupMode(false);
            }

            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (mArraySubChartDrawer[i] != null) {
                    mArraySubChartDrawer[i].setLookup(false);
                }
            }

            if (mLookupWindowCallback != null) {
                mLookupWindowCallback.hideLookupWindow();
            }
        }

        @Override
        public void execute() {
            Canvas canvas = null;

            canvas = mHolder.lockCanvas(null);
            if (canvas == null) {
                return;
            }

            drawFrame(canvas, false, true);

            drawLookupLabel(canvas, mLookupData, 0);

            mHolder.unlockCanvasAndPost(canvas);
        }

        @Override
        public boolean isCacheable() {
            return false;
        }
    }

    /**
     * Moves the crosshair to the touched x and repaints through the cache path, so the charts are
     * re-rendered only when the cache is missing or the wrong size.
     */
    class LookupTask implements ChartData {
        int mX;
        int mY;

        public LookupTask(int x, int y) {
            mX = x;

            mY = y;
        }

        @Override
        public void prepare() {
            updateLookup(mX);
        }

        @Override
        public void execute() {
            Canvas canvas = null;

            canvas = mHolder.lockCanvas(null);
            if (canvas == null) {
                return;
            }

            drawFrame(canvas, false, true);

            drawLookupLabel(canvas, mLookupData, mMyLookupX);

            mHolder.unlockCanvasAndPost(canvas);
        }

        @Override
        public boolean isCacheable() {
            return true;
        }
    }

    /**
     * Moves the crosshair and, if lookup stays on, re-renders all chart content into the cache
     * before painting the overlays.
     */
    class LookupMoveTask implements ChartData {
        int mX;
        int mY;

        public LookupMoveTask(int x, int y) {
            mX = x;

            mY = y;
        }

        @Override
        public void prepare() {
            updateLookup(mX);
        }

        @Override
        public void execute() {
            if (mIsLookup) {

                Canvas canvas = null;

                canvas = mHolder.lockCanvas(null);
                if (canvas == null) {
                    return;
                }

                drawFrame(canvas, true, false);

                drawLookupLabel(canvas, mLookupData, mMyLookupX);

                mHolder.unlockCanvasAndPost(canvas);
            }
        }

        @Override
        public boolean isCacheable() {
            return false;
        }
    }

    /**
     * Delayed auto-hide for the lookup. cancel() only suppresses the hide, and reschedule() makes
     * the run post a replacement after mDelayMillis.
     */
    private class RemoveLookupTask implements Runnable {
        public boolean mIsCancel = false;
        public boolean mbReExecute = false;
        public long mDelayMillis = 0;

        public RemoveLookupTask() {
        }

        public void cancel() {
            mIsCancel = true;
        }

        public void reschedule(long delayMillis) {
            mbReExecute = true;
            mDelayMillis = delayMillis;
        }

        /**
         * Unless cancelled, queues a lookup clear and hides the window. It then clears the
         * controller's reference and, when rescheduled, posts and stores a new task.
         */
        @Override
        public void run() {
            if (!mIsCancel) {
                setCursor(0, 0);

                if (mLookupWindowCallback != null) {
                    mLookupWindowCallback.hideLookupWindow();
                }
            }

            mRemoveLookupRunnable = null;

            if (mbReExecute) {
                mRemoveLookupRunnable = new RemoveLookupTask();
                postDelayed(mRemoveLookupRunnable, mDelayMillis);
            }
        }
    }

    /**
     * Queues a ClearLookupTask regardless of x and y, and resets the x trackers so the next touch
     * at any x queues a lookup.
     */
    @Override
    public void setCursor(int x, int y) {
        if (mDrawExcutor != null) {
            mDrawExcutor.draw(new ClearLookupTask());
        }
        mLastMyLookupX = 0;
        mLastTouchLookupX = 0;
    }

    /**
     * Last laid-out size, which is -1 after a reset until the next layout.
     */
    public int getChartWidth() {
        return mTotalWidth;
    }

    public int getChartHeight() {
        return mTotalHeight;
    }

    /**
     * Lets outside code queue its own draw task on the same scheduler.
     */
    @Override
    public void onDataChanged(ChartData data) {
        if (mDrawExcutor != null) {
            mDrawExcutor.draw(data);
        }
    }

    /**
     * Nothing is queued until history exists.
     */
    private void requestChangeShowRange(int startIndex, int rangeSize, boolean mIsNeedSync) {
        if (mTAHistoryData != null) {
            mDrawExcutor.draw(new ChangeShowRangeTask(startIndex, rangeSize));
        }
    }

    private void requestSyncLastStart() {
        if (mDrawExcutor != null) {
            mDrawExcutor.draw(new SyncLastStartTask());
        }
    }

    /**
     * Skips an x equal to the last one sent, so repeated moves at the same column queue nothing.
     */
    private void requestLookupTask(int x, int y) {
        if (mLastTouchLookupX == x) {
            return;
        }

        mLastTouchLookupX = x;

        if (mDrawExcutor != null) {
            mDrawExcutor.draw(new LookupTask(x, y));
        }
    }

}
