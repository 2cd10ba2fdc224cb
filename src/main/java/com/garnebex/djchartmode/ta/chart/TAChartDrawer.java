/*
 * Runs a technical-analysis chart on a SurfaceView: one main price drawer, a configurable number
 * of sub-chart drawers and a time axis, stacked vertically and painted through a DrawScheduler.
 * Integer event codes reach handle() and touch gestures arrive through the listener callbacks;
 * each becomes a ChartData task whose prepare step updates shared state and whose execute step
 * locks the surface canvas and paints. That shared state is the visible window (mStartIndex,
 * mRangeSize), the history DataWindow, the BarTimeAxis and the lookup fields, and it is pushed
 * into every drawer so all panes render the same bars. A relayout must run computeLayout,
 * updateFrameRects, initTimePosition, refreshDrawers and adjustRangeSize in that order, because
 * each step reads rectangles or counts set by the one before.
 */
package com.garnebex.djchartmode.ta.chart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceView;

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
import app.chart.style.api.DefaultTextStyle;

import com.garnebex.djchartmode.dataagent.TADataAgentApi;
import com.garnebex.djchartmode.ta.main.MainChartDrawer;
import com.garnebex.djchartmode.ta.main.SubChartDrawer;
import com.garnebex.djchartmode.ta.touch.series.DataWindow;
import com.garnebex.djchartmode.ta.touch.series.labels.AxisLabels;
import com.garnebex.djchartmode.ta.touch.series.labels.LabelText;
import com.garnebex.djchartmode.ta.tickstore.BarTimeAxis;
import com.garnebex.djchartmode.ta.param.ChartVisibility;
import com.garnebex.djchartmode.ta.period.TAPeriodHelper;
import com.garnebex.djchartmode.ta.view.TAView;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.EmptyViews;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoreview.svc.symbol.state.SymbolTAState;
import com.garnebex.djcoreview.svc.symbol.state.TAUpdateHolder.TAUpdateStatus;
import com.garnebex.djcoreview.ta.LookupDataUpdater;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.res.AppResources;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Acts as the surface renderer and also as the action and data listener that its own drawers and
 * touch handler call back into, so gestures and drawer updates all end up as tasks on the same
 * mDrawExcutor.
 */
public class TAChartDrawer extends SurfaceChartRenderer implements
        ChartActionListener, ChartDataListener {

    private static final Logger logger = LoggerFactory.getLogger(TAChartDrawer.class);

    //--------------------定義相關的常數--------------------
    protected int DEFAULT_COUNT; //預設K棒數
    protected int MAX_COUNT; //最大K棒數
    protected int MIN_COUNT; //最小K棒數

    /**
     * Static, so a pinch range chosen on one chart is reused by every instance when it next sets
     * its window; 0 means no pinch yet, and resetPinchRange restores that.
     */
    protected static int mLastPinchRangeSize = 0;

    //--------------------定義為protected方便外部程式取用--------------------
    protected Context mContext;
    protected int mFreq; //頻率
    protected Rect mTimeRect; //時間尺的區域
    protected ChartSettings mStyler; //Paint等元素
    protected ChartViewport mDrawerView;
    protected PriceConverter mTAFormatter;
    protected MainChartDrawer mMainChartDrawer; //主圖繪製器
    protected int mMaxSupportSubChartCount; //最大支援指標張數
    protected ChartTouchHandler mOnTouchListener;
    protected SymbolTAState mTAChartParam; //圖型繪製參數
    //--------------------主圖和指標圖周圍的頁框--------------------
    protected Rect mMainDrawerRect; //主圖的實際矩形
    protected Rect mMainFrameRect; //主圖的具體畫圖層面的矩形
    //--------------------各繪圖區域當前的尺寸--------------------
    protected int mBarWidth; //一條蠟燭的寬度
    protected int mTotalWidth; //水平總寬度
    protected int mTotalHeight; //垂直總高度
    //--------------------主要記錄當前的繪圖範圍，即當前位於螢幕範圍內的元素--------------------
    protected DataWindow mTAHistoryData; //K棒資料結構
    protected BarTimeAxis mTimePosition; //每個繪圖位置(像素的X座標)所對應的時間點
    //--------------------繪圖邏輯用的記錄項--------------------
    protected float mTranslate = 0.0f; //拖動的X軸方向的偏移量
    protected SubChartDrawer[] mArraySubChartDrawer = null; //指標繪製器
    protected Rect[] mArraySubDrawerRect = null; //副圖的實際矩形
    protected Rect[] mArraySubFrameRect = null; //副圖的具體畫圖層面的矩形
    /**
     * Extra bar slots beyond the data: added to the bar total when compared with the range size
     * and subtracted when a start index is derived from a range size. Shown code only ever sets it
     * to 0.
     */
    protected int mRemainBarSize = 0;
    //--------------------時間尺相關--------------------
    protected int mGridStartTimeX; //開頭時間網格線的x座標
    protected ArrayList<Integer> mGridBoldTimeX; //粗時間網格線串列
    protected ArrayList<Integer> mGridThinTimeX; //細時間網格線串列
    protected AxisLabels mTimeGridDrawLocation; //所有的時間點和對應的邊界座標
    protected int mTimeMarkLineHeight; //時間軸短線的長度
    /**
     * When true the time axis sits directly under the main chart and above the sub-charts; when
     * false computeLayout places it after the last sub-chart.
     */
    protected boolean mAlwaysDisplayTimeAxisBelowMainChart = true;
    //--------------------開始索引--------------------
    protected int mStartIndex;
    /**
     * The visible window covers bar indices mStartIndex - mRangeSize + 1 up to mStartIndex, so
     * mStartIndex is the highest index on screen. Both being 0 marks a chart that has not yet set
     * a window, which adjustRangeSize treats as first entry.
     */
    protected int mRangeSize;
    protected boolean mIsLast = true; //是否顯示到最新的資料
    /**
     * Upper bar count for zooming, taken from MAX_COUNT after BarTimeAxis.clampCount limits it to
     * the current frame width; set in initTimePosition and read by setZoom.
     */
    protected int EXCEPT_MAX_COUNT;
    //--------------------查價--------------------
    protected DataWindow.Entry2 mLookupData;
    /**
     * X coordinate of the looked-up bar in the main chart; kept together with mLookupData and
     * pushed as a pair to all drawers.
     */
    protected int mMyLookupX;
    protected boolean mIsLookup = false;
    /**
     * Pending delayed task that clears the lookup cursor; null when none is posted.
     * RemoveLookupTask.run sets it back to null, or replaces it when a reschedule was requested.
     */
    protected RemoveLookupTask mRemoveLookupRunnable = null;
    //--------------------強制調整顯示範圍--------------------
    protected boolean mIsForceAdjustRangeSize;
    /**
     * When incoming history has fewer bars than the visible range, HistUpdateTask shrinks the
     * range, sets mIsForceAdjustRangeSize and saves the old range here; once the total exceeds
     * this value the saved range is restored and the flag cleared.
     */
    protected int mLastRangeSize; //上一次顯示的資料量
    //--------------------查價按鈕開關--------------------
    protected boolean mShowLookupButton = false;
    /**
     * True when the looked-up bar is the first entry of the main drawer, so a history update keeps
     * following that entry instead of a fixed index.
     */
    protected boolean mIsLastLookup;

    //--------------------快取圖面--------------------
    // 快取圖面的尺寸是否與目前繪圖區域相同
    private boolean isCacheValid() {
        // Only meaningful when mCacheBitmap is non-null; every caller checks for null first.
        // ResetTask sets the totals to -1, which makes any old bitmap invalid until computeLayout
        // restores real sizes.
        return mCacheBitmap.getWidth() == getTotalWidth() && mCacheBitmap.getHeight() == getTotalHeight();
    }

    /**
     * Off-screen image of the main and sub-chart bodies without lookup overlays, so cursor-only
     * redraws can blit it and paint just the foreground on top.
     */
    protected Bitmap mCacheBitmap;
    //--------------------DataAgent的提供者--------------------
    protected TADataAgentApi mTADataAgentWrapper;

    //--------------------查價按鈕--------------------
    protected LookupDataUpdater mLookupWindowCallback = null;
    /**
     * Hit area of the lookup button, anchored to the top-right of the main drawer rect;
     * drawLookupButton replaces it with the rect actually drawn and hands that to the touch
     * handler.
     */
    protected Rect mLookupButtonRect;
    protected int mLookupButtonPaddingTop;   // 文字上方邊界與圖像上方邊界距離
    protected int mLookupButtonPaddingLeft;  // 文字左邊邊界與圖像左邊邊界距離

    /**
     * When false, drawLookupInfo passes 0 instead of the styler's getPaddingRight value to
     * drawTextAt.
     */
    protected boolean mbDrawRadius = false;

    /**
     * Delayed task that clears the lookup cursor. cancel() stops the clear without removing the
     * task from the view's queue; reschedule() makes the task, when it runs, post a fresh instance
     * after the stored delay.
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

        @Override
        public void run() {
            // A cancelled task still runs to this point; it skips the clear but still releases the
            // field and may chain a new task.
            if (!mIsCancel) {
                resetCursor(0, 0);
            }
            mRemoveLookupRunnable = null;
            // Only set through setAnimationDuration, which asks a cancelled pending task to post a
            // successor at half the duration, so the cursor disappears a while after the touch
            // ends.
            if (mbReExecute) {
                mRemoveLookupRunnable = new RemoveLookupTask();
                postAfter(mRemoveLookupRunnable, mDelayMillis);
            }
        }
    }

    //-----------------------------------------Chart Drawer建構子-----------------------------------------
    public TAChartDrawer(Context context, SurfaceView surface, ChartViewport parent, final ChartSettings styler,
                         PriceConverter formatter, int defaultCount, int maxCount, int minCount) {
        // The base renderer owns mSurfaceView and mHolder; they are used below for touch wiring
        // and are given to each drawer.
        super(surface, null);
        //--------------------宣告和初始化必要的物件--------------------

        mContext = context;
        DEFAULT_COUNT = defaultCount;
        MAX_COUNT = maxCount;
        MIN_COUNT = minCount;
        mStyler = styler;
        mDrawerView = parent;
        mTAFormatter = formatter;

        //--------------------初始化各繪圖物件--------------------
        mTimeGridDrawLocation = new AxisLabels();

        //--------------------準備支援的展示指標張數--------------------
        mMaxSupportSubChartCount = ((UIConfig) AppObjectStore.get(DataTableType.UIConfig)).getTaMaxSupportSubChartCount();
        // Array sizes come from the UI configuration and stay fixed for this instance; every
        // per-sub-chart loop in the class runs over all mMaxSupportSubChartCount slots, active or
        // not.
        mArraySubChartDrawer = new SubChartDrawer[mMaxSupportSubChartCount];
        mArraySubFrameRect = new Rect[mMaxSupportSubChartCount];
        // The main drawer receives this object twice, as its settings callback and as its data
        // listener, so updates it produces return through onDataUpdate.
        mMainChartDrawer = new MainChartDrawer(mContext, mStyler, this, this, mTAFormatter, mHolder);
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubChartDrawer[i] = new SubChartDrawer(mContext, mStyler, this, mTAFormatter, mHolder, i + 1);
        }

        //--------------------繪圖任務的執行器--------------------
        mDrawExcutor = new DrawScheduler();

        //--------------------觸控事件分派--------------------
        com.garnebex.djchartmode.ta.main.ChartTouchHandler[] subDispatchers = new com.garnebex.djchartmode.ta.main.ChartTouchHandler[mMaxSupportSubChartCount];
        // Drawers must exist before this loop because their touch dispatchers are collected here;
        // the fully qualified type is the one from the main package, unlike the field's
        // ChartTouchHandler from this package.
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            subDispatchers[i] = mArraySubChartDrawer[i].getTouchDispatcher();
        }
        // The touch handler gets the main drawer's handler plus one dispatcher per sub slot, and
        // routes by the rects later given through setRects.
        mOnTouchListener = new ChartTouchHandler(this, mMainChartDrawer.getTouchHandler(), subDispatchers);
        mSurfaceView.setOnTouchListener(mOnTouchListener);

        // Runs last because it forwards this object into every drawer created above.
        setOnChangeListener(this);
    }

    /**
     * Reattaches the stored handler, e.g. after release() or other code replaced the surface's
     * listener.
     */
    public void restoreTouchListener() {
        mSurfaceView.setOnTouchListener(mOnTouchListener);
    }

    //---------------------------------------外部程式呼叫的方法---------------------------------------
    public void setStyler(ChartSettings styler) {
        mStyler = styler; //設定繪圖物件
        mMainChartDrawer.setStyler(styler);
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubChartDrawer[i].setStyler(styler);
        }
    }

    //設定格式化用的Formatter
    public void setFormatter(PriceConverter taFormatter) {
        // Only the main drawer gets the new formatter; sub drawers keep the one passed at
        // construction.
        mTAFormatter = taFormatter;
        mMainChartDrawer.setFormatter(taFormatter);
    }

    /**
     * Maps event codes to work: 1 view created, 64 size change, 17 history ready, 80 gesture lock,
     * 112 parameter change, 21 data clear, 144 indicator button refresh. Most codes only queue a
     * task, so the actual work happens later in the scheduler; a code returns true only on the
     * paths that end with return true, the rest reach the final return false.
     */
    @Override
    public boolean handle(int eventType, Object[] params) {
        if (1 == eventType) {
            logger.debug("EVENT_ON_VIEW_CREATED");
            // The view-created event must carry an empty array and a live handler; the scheduler
            // needs that handler, so a null params array or no handler leaves the chart unstarted.
            if (params != null && params.length == 0 && mSurfaceView.getHandler() != null) { //確保參數合乎規定
                if (mDrawExcutor != null) {
                    mDrawExcutor.setHandler(mSurfaceView.getHandler());
                    // drawFirst puts InitDataTask ahead of anything already queued, so the layout
                    // exists before other tasks use the rects.
                    mDrawExcutor.drawFirst(new InitDataTask());  //讓初始化成為第1個任務
                    mDrawExcutor.startDraw();
                }
                return true;
            }
        } 
        else if (64 == eventType) {
            logger.debug("EVENT_ON_VIEW_SIZE_CHANGE");
            if (mDrawExcutor != null) {
                mDrawExcutor.draw(new ViewSizeTask());
            }
            return true;
        } 
        else if (17 == eventType) {
            logger.debug("EVENT_ON_TIME_RANGE_DATA_READY");
            // params holds the data agent, the update status and a Boolean that becomes
            // HistUpdateTask's real-time flag; any other length is ignored.
            if (params != null && params.length == 3) {
                //相應資料準備好的事件
                TADataAgentApi taDataAgent = (TADataAgentApi) params[0];
                TAUpdateStatus updateStatus = (TAUpdateStatus) params[1];
                Boolean forceUpdate = (Boolean) params[2];
                if (mDrawExcutor != null) {
                    mDrawExcutor.draw(new HistUpdateTask(taDataAgent, updateStatus, forceUpdate));
                }
                return true;
            }
        } 
        else if (80 == eventType) {
            if (params != null && params.length == 1) {
                //鎖定手勢
                boolean lock = (Boolean) params[0];
                logger.debug("EVENT_ON_LOCK_TOUCHEVENT {}" + lock);
                // A locked chart only stops scrolling in the touch handler; other gestures are
                // still routed.
                mOnTouchListener.setScrollable(!lock);
            }
        }
        else if (112 == eventType) {
            logger.debug("EVENT_ON_CHANGE_TAPARAMS");
            // params holds the new SymbolTAState, the symbol details, the frequency and the
            // visibility flags, in that order.
            if (params != null && params.length == 4) {
                //當參數發生改變時
                SymbolTAState taParam = (SymbolTAState) params[0];
                StockDetail symbolInfo = (StockDetail) params[1];
                int freq = (Integer) params[2];
                ChartVisibility param = (ChartVisibility) params[3];
                if (mDrawExcutor != null) {
                    mDrawExcutor.draw(new ParamChangeTask(taParam, freq, symbolInfo, param));
                }
                return true;
            }
        } 
        else if (21 == eventType) {
            logger.debug("EVENT_ON_DATA_CLEAR");
            if (params != null && params.length == 1) {
                if (mDrawExcutor != null) {
                    // Drops queued tasks before the reset so none of them draws stale history
                    // after the state is cleared.
                    mDrawExcutor.cancelDraw();
                    boolean isDrawNoDataText = (Boolean) params[0];
                    mDrawExcutor.draw(new ResetTask(isDrawNoDataText));
                }
            }
        } 
        else if (144 == eventType && mDrawExcutor != null) {
            logger.debug("EVENT_ON_UPDATE_INDICATOR_BUTTON");
            mDrawExcutor.draw(new LookupDrawTask());
        }
        return false;
    }
    
    public void setDrawListener(TAView.IndicatorClickListener callback) {
        mMainChartDrawer.setIndicatorClickListener(callback);
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubChartDrawer[i].setListener(callback);
        }
    }

    public void setLayoutListener(TAView.TAChartDoubleTapListener callback) {
        mMainChartDrawer.setDoubleTapListener(callback);
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubChartDrawer[i].setDoubleTapListener(callback);
        }
    }

    /**
     * Splits the surface height among the main chart, the time axis and the active sub-charts by
     * weights, and returns false without touching any rect when the size is unchanged and
     * forceLayout is false. Example with one active sub-chart, height 1000, title 20, time 15:
     * layoutHeight = 1000 - 2*20 - 15 = 945, main bottom = 20 + 3*945/5 = 587, time axis 587 to
     * 602, sub = 20 + 2*945/5 = 398, ending at 1000.
     */
    protected boolean computeLayout(boolean forceLayout) {
        //--------------------計算有TA指標的張數，決定圖表比例--------------------
        int width = mSurfaceView.getWidth();
        int height = mSurfaceView.getHeight();
        // Comparing against the stored totals also catches the -1 values ResetTask writes, so the
        // next layout after a reset always runs.
        if (!(mTotalWidth != width || mTotalHeight != height || forceLayout)) {
            // 如果螢幕沒有改變大小，就不需要重新計算座標
            return false;
        }
        mTotalWidth = width;
        mTotalHeight = height;
        mTimeMarkLineHeight = 5;

        //--------------------判定有沒有開啟副圖--------------------
        int[] showSubChartCount = new int[mMaxSupportSubChartCount];
        // Without parameters every slot counts as active, so all sub rects get space; with
        // parameters only slots whose sub indicator is not None count.
        int activeSubChartCnt = mMaxSupportSubChartCount;
        Set<Integer> setOfHasActiveSubChart = new HashSet<>();
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            setOfHasActiveSubChart.add(i);
        }
        if (mTAChartParam != null) {
            setOfHasActiveSubChart.clear();
            activeSubChartCnt = 0;
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                TechnicalIndicator tid = mTAChartParam.getSubTA(i);
                if (TechnicalIndicator.None != tid) {
                    activeSubChartCnt++;
                    setOfHasActiveSubChart.add(i);
                }
            }
        }
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            showSubChartCount[i] = 0;
        }
        //主圖與各副圖分配高度的權重
        int mainWeight = 3;
        // Weights by active count: none gives main 7 and total 7; one gives 3 and 2 (total 5); two
        // gives 3, 1 and 1 (total 5); three or more gives main 40 and each sub 60/n, e.g. four
        // subs get 15 each for a total of 100.
        if (0 == activeSubChartCnt) {
            mainWeight = 7;
        }
        else if (1 == activeSubChartCnt) {
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (setOfHasActiveSubChart.contains(i)) {
                    showSubChartCount[i] = 2;
                }
            }
        }
        else if (2 == activeSubChartCnt) {
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (setOfHasActiveSubChart.contains(i)) {
                    showSubChartCount[i] = 1;
                }
            }
        }
        else {
            mainWeight = 40;
            int subWeight = 60 / activeSubChartCnt;
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (setOfHasActiveSubChart.contains(i)) {
                    showSubChartCount[i] = subWeight;
                }
            }
        }
        // The divisor sums the actual weights, so integer division in 60/n (e.g. 7 subs at 8 each,
        // total 96) still fills the layout height apart from rounding.
        int totalRelated = mainWeight;
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            totalRelated += showSubChartCount[i];
        }

        //--------------------依權重分配圖表高度--------------------
        int titleHeight = (int) mStyler.measureText("Test");
        // The time axis height is one digit's measured value plus the tick mark length set just
        // above.
        int timeHeight = (int) mStyler.measureText("0") + mTimeMarkLineHeight;
        int y = mSurfaceView.getTop();
        //總高度扣除時間軸與各圖標題列，再依權重分配給各繪圖區域
        int layoutHeight = mTotalHeight - (activeSubChartCnt + 1) * titleHeight - timeHeight;

        mMainDrawerRect = new Rect(); //主圖
        mMainDrawerRect.left = mSurfaceView.getLeft();
        mMainDrawerRect.top = y;
        mMainDrawerRect.right = mTotalWidth;
        // The main rect's bottom becomes the running y from which the next area starts; the time
        // axis and sub rects are stacked from it in order.
        mMainDrawerRect.bottom = y + titleHeight + mainWeight * layoutHeight / totalRelated; //計算Rect的底部
        y = mMainDrawerRect.bottom; //下次要從這個位置開始
        mMainChartDrawer.setDrawerRect(mMainDrawerRect);

        if (mAlwaysDisplayTimeAxisBelowMainChart) {
            mTimeRect = new Rect(); //時間軸
            mTimeRect.left = mSurfaceView.getLeft();
            mTimeRect.top = y;
            mTimeRect.right = mTotalWidth;
            mTimeRect.bottom = y + timeHeight;
            y = mTimeRect.bottom;
        }

        mArraySubDrawerRect = new Rect[mMaxSupportSubChartCount];
        // With no parameters every slot is stacked with its weight; otherwise inactive slots get
        // an empty Rect, which drawNoData and the drawers see as having no area.
        if (null == mTAChartParam) {
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubDrawerRect[i] = new Rect();
                mArraySubDrawerRect[i].left = mSurfaceView.getLeft();
                mArraySubDrawerRect[i].top = y;
                mArraySubDrawerRect[i].right = mTotalWidth;
                mArraySubDrawerRect[i].bottom = y + titleHeight + showSubChartCount[i] * layoutHeight / totalRelated;
                y = mArraySubDrawerRect[i].bottom;
            }
        } else {
            //只有開啟的副圖才分配高度
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                boolean isSubExist = setOfHasActiveSubChart.contains(i);
                if (isSubExist) {
                    mArraySubDrawerRect[i] = new Rect();
                    mArraySubDrawerRect[i].left = mSurfaceView.getLeft();
                    mArraySubDrawerRect[i].top = y;
                    mArraySubDrawerRect[i].right = mTotalWidth;
                    mArraySubDrawerRect[i].bottom = y + titleHeight + showSubChartCount[i] * layoutHeight / totalRelated;
                    y = mArraySubDrawerRect[i].bottom;

                } else {
                    mArraySubDrawerRect[i] = new Rect();
                }
            }
        }

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubChartDrawer[i].setDrawerRect(mArraySubDrawerRect[i]);
        }
        if (!mAlwaysDisplayTimeAxisBelowMainChart) {
            mTimeRect = new Rect(); //時間軸
            mTimeRect.left = mSurfaceView.getLeft();
            mTimeRect.top = y;
            mTimeRect.right = mTotalWidth;
            mTimeRect.bottom = y + timeHeight;
            y = mTimeRect.bottom;
        }

        // The touch handler gets the new rects every time a layout runs, so hit testing follows
        // the current split.
        mOnTouchListener.setRects(mMainDrawerRect, mArraySubDrawerRect);
        return true;
    }

    //--------------------取得各圖實際繪圖的矩形，並計算查價按鈕位置--------------------
    protected void updateFrameRects() {
        // Frame rects are the inner plotting areas each drawer derives from the drawer rects set
        // in computeLayout, so this must follow it; the time axis takes its right edge from the
        // main frame.
        mMainFrameRect = mMainChartDrawer.layoutFrame();

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubFrameRect[i] = mArraySubChartDrawer[i].calculateFrameRect();
        }

        //時間軸的右邊座標來自主圖的右邊座標
        mTimeRect.right = mMainFrameRect.right;

        //---------------------查價按鈕----------------------
        int rectWidth = (int) mStyler.measureHeight("88888");
        // The button is 3/4 as tall as wide; e.g. a measured width of 80 gives height 60, left
        // padding 80/4 = 20 and top padding 60/6 = 10.
        int rectHeight = (int) (rectWidth * (3d / 4d));
        mLookupButtonRect = new Rect(
                mMainDrawerRect.right - rectWidth,
                mMainDrawerRect.top,
                mMainDrawerRect.right,
                mMainDrawerRect.top + rectHeight
        );

        mLookupButtonPaddingLeft = (int) (rectWidth / 4.0d);
        mLookupButtonPaddingTop = (int) (rectHeight / 6.0d);
    }

    //將主圖和副圖的中心座標，通知上層繪圖物件
    protected void notifyCenterChanged() {
        // Centers come from frame rects, so updateFrameRects must have run; inactive sub slots
        // report the center of whatever frame their drawer computed.
        int x = (mMainFrameRect.left + mMainFrameRect.right) / 2;
        int y = (mMainFrameRect.top + mMainFrameRect.bottom) / 2;
        int[] xs = new int[mMaxSupportSubChartCount];
        int[] ys = new int[mMaxSupportSubChartCount];
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            xs[i] = (mArraySubFrameRect[i].left + mArraySubFrameRect[i].right) / 2;
            ys[i] = (mArraySubFrameRect[i].top + mArraySubFrameRect[i].bottom) / 2;
        }

        mDrawerView.onLayoutChanged(x, y, xs, ys);
    }

    //初始化當前圖示中各個位置所對應的時間點
    protected void initTimePosition() {
        // One BarTimeAxis is created lazily and shared by all drawers; ResetTask nulls it so the
        // next call builds and rebinds a new one.
        if (null == mTimePosition) {
            mTimePosition = new BarTimeAxis(); //建立主要的時間點物件
            mMainChartDrawer.setTimePosition(mTimePosition);
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartDrawer[i].setTimePosition(mTimePosition); //主圖有了，副圖也要有
            }
        }
        // The axis spans the main frame's horizontal extent, and MAX_COUNT is clamped against it,
        // which makes EXCEPT_MAX_COUNT depend on the current width.
        mTimePosition.setRange(mMainFrameRect.left, mMainFrameRect.right); //將時間點物件的左右兩端設定好
        EXCEPT_MAX_COUNT = mTimePosition.clampCount(MAX_COUNT);
    }

    //依據當前的參數，通知Drawer們更新資料
    protected void refreshDrawers() {
        mMainChartDrawer.getPricePosition();
        mMainChartDrawer.updatePriceSpan();

        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubChartDrawer[i].updatePriceRange();
            mArraySubChartDrawer[i].layoutPrices();
        }
    }

    protected void clearDrawerCache() {
        mMainChartDrawer.getTADataPosition();
    }

    /**
     * Picks the visible range size and pushes bar width and window to all drawers. maxSize 0 is
     * never passed here; -1 comes from refreshAll and a bar count comes from loadHistoryData. The
     * first branch wins whenever both index and size are 0, whatever maxSize is.
     */
    protected void adjustRangeSize(int maxSize) {
        // First entry: the range is the last pinch size or DEFAULT_COUNT, and the start is chosen
        // so the window ends at index 0; e.g. DEFAULT_COUNT 60 with no remaining bars gives
        // mStartIndex 59.
        if (0 == mStartIndex && 0 == mRangeSize) {//當一開始進入時，此兩值皆0
            if (0 != mLastPinchRangeSize) { //縮放過時沿用上次縮放的數量
                mTimePosition.setCount(mLastPinchRangeSize);
                mRangeSize = mLastPinchRangeSize;
            } else {
                mTimePosition.setCount(DEFAULT_COUNT); //預設顯示數量
                mRangeSize = DEFAULT_COUNT;
            }
            //---設定每條K棒含間距的總寬---
            mBarWidth = mTimePosition.getBarWidth();
            // Uses mRangeSize set just above, so the start always matches the range picked in this
            // branch.
            mStartIndex = mRangeSize - mRemainBarSize - 1;
            mMainChartDrawer.setBarWidth(mBarWidth);
            mMainChartDrawer.setRange(mStartIndex, mRangeSize);
            for (int j = 0; j < mMaxSupportSubChartCount; j++) {
                mArraySubChartDrawer[j].setMode(mBarWidth);
                mArraySubChartDrawer[j].setRange(mStartIndex, mRangeSize);
            }
        } else if (maxSize == -1) {
            if (0 != mLastPinchRangeSize) { //縮放過時沿用上次縮放的數量
                mTimePosition.setCount(mLastPinchRangeSize);
                mRangeSize = mLastPinchRangeSize;
            }
            //---設定每條K棒含間距的總寬---
            mBarWidth = mTimePosition.getBarWidth();
            mMainChartDrawer.setBarWidth(mBarWidth);
            mMainChartDrawer.setRange(mStartIndex, mRangeSize);
            for (int j = 0; j < mMaxSupportSubChartCount; j++) {
                mArraySubChartDrawer[j].setMode(mBarWidth);
                mArraySubChartDrawer[j].setRange(mStartIndex, mRangeSize);
            }
        } else {
            // With real data the pinch size is reapplied only when there are more bars than it,
            // e.g. 30 bars and a pinch of 50 keeps the current range.
            if (0 != mLastPinchRangeSize && maxSize > mLastPinchRangeSize) {
                //若資料量大於上次縮放的數量
                mTimePosition.setCount(mLastPinchRangeSize);
                mRangeSize = mLastPinchRangeSize;
            }
            //---設定每條K棒含間距的總寬---
            mBarWidth = mTimePosition.getBarWidth();
            mMainChartDrawer.setBarWidth(mBarWidth);
            mMainChartDrawer.setRange(mStartIndex, mRangeSize);
            for (int j = 0; j < mMaxSupportSubChartCount; j++) {
                mArraySubChartDrawer[j].setMode(mBarWidth);
                mArraySubChartDrawer[j].setRange(mStartIndex, mRangeSize);
            }
        }
    }

    /**
     * Returns false and changes nothing when the window is unchanged; callers use the result to
     * decide whether to reload the range and rebuild the time grid.
     */
    protected boolean setShowRange(int startIndex, int resize) {
        if (mStartIndex == startIndex && mRangeSize == resize) {
            return false;
        }
        mStartIndex = startIndex;
        mRangeSize = resize;
        // resetCount, unlike setCount in setHistoryList, is used here without clearing stored time
        // values; the bar width is read only after it so it reflects the new count.
        mTimePosition.resetCount(mRangeSize);
        //---設定圖片尺寸---
        mBarWidth = mTimePosition.getBarWidth();

        mMainChartDrawer.setBarWidth(mBarWidth);
        mMainChartDrawer.setRange(mStartIndex, mRangeSize);
        for (int j = 0; j < mMaxSupportSubChartCount; j++) {
            mArraySubChartDrawer[j].setMode(mBarWidth);
            mArraySubChartDrawer[j].setRange(mStartIndex, mRangeSize);
        }
        logger.debug("calculateChangeShowRange mStartIndex = " + mStartIndex + ", mRangeSize = " + mRangeSize + ", mBarWidth = " + mBarWidth + ", left = " + mMainFrameRect.left + ", right = " + mMainFrameRect.right);
        return true;
    }

    //依更新的範圍與目前顯示範圍是否重疊，更新主圖與副圖
    protected boolean updateData(DataWindow taHistoryData, TAUpdateStatus updateStatus, boolean isRealTime) {
        // Compares each updated index range with the visible window and only recomputes the parts
        // that overlap, returning true when history, main indicators or sub-charts changed. The
        // price grid and indicator range are recalculated before tick positions, then the history
        // ticks, then the indicator refresh.
        int showStart = mStartIndex;  // 顯示範圍的起始index
        // Clamped at 0 so a window larger than the data, e.g. start 20 with range 60, still
        // overlaps updates starting at index 0.
        int showEnd = showStart - mRangeSize + 1;   // 顯示範圍的結束index
        if (showEnd < 0) {
            showEnd = 0;
        }
        int updateMainTAStart = updateStatus.mainTAStart;
        int updateMainTAEnd = updateStatus.mainTAEnd;
        int updateSubTAStart = updateStatus.subTAStart;
        int updateSubTAEnd = updateStatus.subTAEnd;
        boolean mainUpdated = false;
        boolean histChanged = false;
        boolean mainTAChanged = false;
        boolean subChanged = false;

        //1. 先處理主圖
        if (updateStatus.histUpdate && null != taHistoryData &&
                isRangeOverlap(showStart, showEnd, taHistoryData.getStartIndex(), taHistoryData.getEndIndex())) {
            // Only the part of the update that falls inside the window is written into the shared
            // time axis, via fillTimePosition's index check.
            fillTimePosition(taHistoryData.getRange(
                    taHistoryData.getStartIndex(), taHistoryData.getEndIndex()));

            mainUpdated = mMainChartDrawer.calculatePricePosition(taHistoryData);
            histChanged = true;
        }

        //2. 處理指標
        if (updateStatus.mainTAUpdate &&
                isRangeOverlap(showStart, showEnd, updateMainTAStart, updateMainTAEnd)) {
            //如果指標所裝載的範圍與目前顯示範圍重疊，才需更新
            if (mMainChartDrawer.hasIndicatorData()) {
                // Main-indicator data that overlaps the window forces a price grid recompute only
                // when the main drawer actually has indicator data.
                mainUpdated = true;
            }
            mainTAChanged = true;
        }
        logger.debug("showStart = " + showStart + ", showEnd = " + showEnd + ", updateSubStart = " + updateSubTAStart
                + ", updateSubEnd = " + updateSubTAEnd);

        //3. 處理副圖
        if ((updateStatus.subTAUpdate &&
                isRangeOverlap(showStart, showEnd, updateSubTAStart, updateSubTAEnd))
                || isRealTime) {
            // Real-time updates always refresh every sub drawer, overlap or not.
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartDrawer[i].refreshIfNeeded();
                mArraySubChartDrawer[i].releaseIndicatorCache();
            }
            subChanged = true;
        }

        if (mainUpdated) {
            mMainChartDrawer.calculatePriceGrid();
            mMainChartDrawer.updateIndicatorRange();
            mMainChartDrawer.recalculateTickPositions();
        }

        if (histChanged) {
            mMainChartDrawer.calculateTickPositions(taHistoryData);
        }

        if (mainTAChanged) {
            mMainChartDrawer.refreshIndicator();
        }
        // A true result makes HistUpdateTask redraw even when it is not the first load.
        return histChanged || mainTAChanged || subChanged;
    }

    //重置繪圖區域
    private void resetDrawers() {
        mMainChartDrawer.calculatePriceGrid();
        mMainChartDrawer.updateIndicatorRange();
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubChartDrawer[i].resetIndicatorCache();
        }
    }

    protected void loadRange(int maxIndex, int minIndex) {
        // Clamps the request to the data: e.g. total 80 with maxIndex 99 and minIndex 90 becomes
        // 79 and 0, because the old minIndex lies above the new maximum.
        if (maxIndex >= mTAHistoryData.getTotal()) {//若右端時間點索引大於等於總節點量
            maxIndex = mTAHistoryData.getTotal() - 1;//最大索引設定為總節點量-1
            if (minIndex > maxIndex) {
                minIndex = 0;
            }
        }
        setHistoryList(mTAHistoryData.getRange(maxIndex, minIndex));
    }

    protected void setHistoryList(List<DataWindow.Entry2> rthList) {
        //--------------------將時間戳記的索引記憶下來--------------------
        mTimePosition.clear();
        // The axis is cleared and resized before the entries are written, so positions of bars not
        // in the list stay empty; drawers refresh only after the shared axis has been refilled.
        mTimePosition.setCount(mRangeSize);
        fillTimePosition(rthList);

        mMainChartDrawer.refreshData();
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubChartDrawer[i].refreshIndicators();
        }
    }

    private void fillTimePosition(List<DataWindow.Entry2> rthList) {
        //--------------------將顯示範圍內的時間點填入--------------------
        for (DataWindow.Entry2 entry : rthList) {
            // Null entries in the list are skipped.
            if (null == entry) {
                continue;
            }
            int entryIndex = entry.mIndex;
            // Keeps only indices inside the window and maps them to offsets from mStartIndex; e.g.
            // start 99, range 50 accepts 50..99, index 99 goes to position 0 and index 50 to
            // position 49.
            if (entryIndex <= mStartIndex && entryIndex > mStartIndex - mRangeSize) {
                int position = mStartIndex - entryIndex;
                mTimePosition.setTimeValue(position, entry.mTimeValue);
            }
        }
    }

    //依據起迄索引更新時間網格線
    protected void updateTimeGrid() {
        // Rebuilds the time labels for the window: a label at the bar at mStartIndex, then sampled
        // bold and thin times. Each label is kept only if hitTest reports false for its rect, and
        // its x is added in step, so the x lists stay index-aligned with the label lists
        // drawTimeAxis reads.
        if (null != mTAHistoryData) {
            mTimeGridDrawLocation.clear();
            int freq = mFreq;
            // An mStartIndex outside the loaded bars skips all labels and falls to the reset
            // below.
            if (mStartIndex < mTAHistoryData.getTotal() && mStartIndex >= 0) {
                DataWindow.Entry2 endPoint = mTAHistoryData.getEntry(mStartIndex);
                List<TimeOfDay> boldTimes = mTimePosition.getSampledValues(freq, true);
                List<TimeOfDay> thinTimes = mTimePosition.getSampledValues(freq, false);
                // Labels start below the tick marks drawn at the top of the time rect.
                int timeTop = mTimeRect.top + mTimeMarkLineHeight;
                // 先去建立基礎的文本和位置
                if (null != endPoint) {
                    int timeX = mTimePosition.getXOfValue(endPoint.mTimeValue);
                    String timeStr = BarTimeAxis.formatTimeLabel(freq, BarTimeAxis.START_POINT, endPoint.mTimeValue);
                    DefaultTextStyle paint = mStyler.getPaint1();
                    paint.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
                    paint.setTextHorizontalAlign(Paint.Align.CENTER);
                    paint.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
                    Rect postion = TextDrawer.measureTextBounds(paint, timeX, timeTop, timeStr);

                    // The start label keeps its anchor x and switches alignment to the left or
                    // right edge when the centered text would leave the main frame.
                    if (postion.left < mMainFrameRect.left) {
                        paint.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);
                        postion = TextDrawer.measureTextBounds(paint, timeX, timeTop, timeStr);
                    } else if (postion.right > mMainFrameRect.right) {
                        paint.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.TOP);
                        postion = TextDrawer.measureTextBounds(paint, timeX, timeTop, timeStr);
                    }

                    if (!mTimeGridDrawLocation.hitTest(postion)) {
                        mTimeGridDrawLocation.setStartTimeLocation(new LabelText(timeStr, postion));
                        mGridStartTimeX = timeX;
                    }
                }

                int timeX;
                String timeStr;
                Rect timePostion;
                // Fresh lists are allocated each pass, so drawers given the previous lists keep
                // their own copies of the old grid.
                mGridBoldTimeX = new ArrayList<>();
                for (TimeOfDay timeValue : boldTimes) {
                    timeX = mTimePosition.getXOfValue(timeValue);

                    timeStr = BarTimeAxis.formatTimeLabel(freq, BarTimeAxis.BOLD_POINT, timeValue);
                    DefaultTextStyle paint = mStyler.getPaint1();
                    paint.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
                    paint.setTextHorizontalAlign(Paint.Align.CENTER);
                    paint.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
                    timePostion = TextDrawer.measureTextBounds(paint, timeX, timeTop, timeStr);
                    // Bold and thin labels are shifted by whole width instead of realigned, e.g. a
                    // 40 px label whose left is 5 px past the frame edge becomes frame left to
                    // frame left + 40.
                    if (timePostion.left < mMainFrameRect.left) {
                        int w = timePostion.width();
                        timePostion.left = mMainFrameRect.left;
                        timePostion.right = timePostion.left + w;
                    } else if (timePostion.right > mMainFrameRect.right) {
                        int w = timePostion.width();
                        timePostion.right = mMainFrameRect.right;
                        timePostion.left = timePostion.right - w;
                    }

                    if (!mTimeGridDrawLocation.hitTest(timePostion)) {
                        mTimeGridDrawLocation.addBoldTimeLocation(new LabelText(timeStr, timePostion));
                        mGridBoldTimeX.add(timeX);
                    }
                }

                mGridThinTimeX = new ArrayList<>();
                for (TimeOfDay timeValue : thinTimes) {
                    timeX = mTimePosition.getXOfValue(timeValue);

                    timeStr = BarTimeAxis.formatTimeLabel(freq, BarTimeAxis.THIN_POINT, timeValue);

                    DefaultTextStyle paint = mStyler.getPaint1();
                    paint.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
                    paint.setTextHorizontalAlign(Paint.Align.CENTER);
                    paint.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

                    timePostion = TextDrawer.measureTextBounds(paint, timeX, timeTop, timeStr);

                    if (timePostion.left < mMainFrameRect.left) {
                        int w = timePostion.width();
                        timePostion.left = mMainFrameRect.left;
                        timePostion.right = timePostion.left + w;
                    } else if (timePostion.right > mMainFrameRect.right) {
                        int w = timePostion.width();
                        timePostion.right = mMainFrameRect.right;
                        timePostion.left = timePostion.right - w;
                    }

                    if (!mTimeGridDrawLocation.hitTest(timePostion)) {
                        mTimeGridDrawLocation.addThinTimeLocation(new LabelText(timeStr, timePostion));
                        mGridThinTimeX.add(timeX);
                    }
                }

                // Every drawer gets the same x positions so vertical grid lines line up across all
                // panes.
                mMainChartDrawer.setTimeGrid(mGridStartTimeX, mGridBoldTimeX, mGridThinTimeX);
                for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                    mArraySubChartDrawer[i].setGridTimes(mGridStartTimeX, mGridBoldTimeX, mGridThinTimeX);
                }
                return;
            }
            // -1 marks the start line as absent.
            mGridStartTimeX = -1;
            mGridBoldTimeX.clear();
            mGridThinTimeX.clear();
        }

    }

    //當重設時，以此方法重來一次
    protected void refreshAll() {
        // Forced layout runs even when the size is unchanged; adjustRangeSize(-1) then keeps the
        // current window unless this is first entry.
        computeLayout(true);
        updateFrameRects();
        initTimePosition();
        refreshDrawers();
        clearDrawerCache();

        adjustRangeSize(-1);
        notifyCenterChanged();
        // A full relayout drops any pending restore of a force-shrunk range.
        mIsForceAdjustRangeSize = false;
    }

    //找出離x最近的K棒，設定為查價資料
    private void lookupAt(int x) {
        // Lookup mode is switched on before searching and switched back off if no bar is found, so
        // drawers always see a matching flag and data pair.
        mIsLookup = true;

        mMainChartDrawer.setLookup(true);
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubChartDrawer[i].setLookup(true);
        }

        Pair2<Integer, DataWindow.Entry2> lookupData = mMainChartDrawer.findNearestTick(x); //主圖中離x最近的K棒

        Map.Entry<DataWindow.Entry2, TickPoints> current = mMainChartDrawer.getFirstEntry();
        // Identity comparison: the nearest bar counts as the latest only when it is the very
        // object keyed first in the main drawer.
        if (current != null && current.getKey() == lookupData.second) {
            mIsLastLookup = true;
        } else {
            mIsLastLookup = false;
        }

        mMyLookupX = lookupData.first; //最近點的主圖X座標
        mLookupData = lookupData.second; //最近點的K棒物件

        mMainChartDrawer.setLookupData(mLookupData, mMyLookupX);
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubChartDrawer[i].setLookupData(mLookupData, mMyLookupX);
        }

        if (mLookupData == null) {
            mIsLookup = false;

            mMainChartDrawer.setLookup(false);
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartDrawer[i].setLookup(false);
            }
        }
    }

    //依據參數繪圖，可使用快取圖面
    protected void drawContent(Canvas canvas, boolean bForceDraw, boolean useCache) {
        // The canvas is cleared with the value returned by the styler's getWidth, which
        // drawTimeAxis also uses as the axis background.
        canvas.drawColor(mStyler.getWidth());
        // Three paths: rebuild the cache when it is wanted but missing or the wrong size, or when
        // forced; reuse it when wanted and valid; otherwise draw straight to the screen. A forced
        // draw rebuilds the cache even when useCache is false, so later cached draws match it.
        if ((null == mCacheBitmap && useCache) || (null != mCacheBitmap && useCache && !isCacheValid()) || bForceDraw) {
            //重新以目前繪圖的尺寸建立快取
            if (null == mCacheBitmap || !isCacheValid()) {
                // A new bitmap is allocated only when missing or sized differently from the
                // current totals; otherwise the old one is redrawn in place.
                mCacheBitmap = Bitmap.createBitmap(
                        getTotalWidth(),
                        getTotalHeight(),
                        Bitmap.Config.ARGB_8888);
            }
            //以新的繪圖區域渲染元素
            Canvas cacheCanvas = new Canvas(mCacheBitmap);

            // Chart bodies go into the cache, but lookup overlays and sub foregrounds are painted
            // on the screen canvas after the blit, so the cached image never contains a cursor.
            mMainChartDrawer.drawChart(cacheCanvas);
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartDrawer[i].drawContent(cacheCanvas);
            }

            canvas.drawBitmap(mCacheBitmap, 0f, 0f, null);

            mMainChartDrawer.drawLookup(canvas);
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartDrawer[i].drawForeground(canvas);
            }
        } else if (useCache) {
            //直接使用快取圖面
            canvas.drawBitmap(mCacheBitmap, 0f, 0f, null);
            mMainChartDrawer.drawLookup(canvas);

            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartDrawer[i].drawForeground(canvas);
            }
        } else {
            //完全沒用到快取的繪圖
            mMainChartDrawer.draw(canvas);
            // This path calls each drawer's draw, not the cache split of body and foreground.
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartDrawer[i].draw(canvas);
            }
        }
        // The time axis is painted last on every path, on top of the chart areas.
        drawAll(canvas, true);
    }

    //繪製時間軸
    protected void drawTimeAxis(Canvas canvas) {
        // The axis rect is first filled with the background value so labels from the previous
        // frame are covered.
        int backColor = mStyler.getWidth();

        Paint p = new Paint();
        p.setColor(backColor);
        canvas.drawRect(mTimeRect, p);
        Paint timePinPaint = mStyler.getPaint4();
        DefaultTextStyle style = mStyler.getPaint1();
        style.setTextHorizontalAlign(Paint.Align.CENTER);
        style.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
        // 繪製開頭時間的垂直線和文字
        LabelText ttrInfo = mTimeGridDrawLocation.getStartTimeLocation();

        if (null != ttrInfo) {
            canvas.drawLine(mGridStartTimeX, mTimeRect.top, mGridStartTimeX, mTimeRect.top + mTimeMarkLineHeight, timePinPaint);
            TextDrawer.drawTextBlock(canvas, style, ttrInfo.getLocationRect(), ttrInfo.getValueString());
        }

        // 繪製粗時間網格線和文字

        ArrayList<LabelText> lstBoldTim = mTimeGridDrawLocation.getBoldTimeLocationList();
        int boldX;

        for (int i = 0; i < lstBoldTim.size(); i++) {
            // Relies on mGridBoldTimeX having one x for each stored label, in the same order, as
            // updateTimeGrid builds them.
            boldX = mGridBoldTimeX.get(i);

            ttrInfo = lstBoldTim.get(i);

            canvas.drawLine(boldX, mTimeRect.top, boldX, mTimeRect.top + mTimeMarkLineHeight, timePinPaint);
            TextDrawer.drawTextBlock(canvas, style, ttrInfo.getLocationRect(), ttrInfo.getValueString());
        }

        // 繪製細時間網格線和文字

        ArrayList<LabelText> lstThinTim = mTimeGridDrawLocation.getThinTimeLocationList();
        int thinX;

        for (int i = 0; i < lstThinTim.size(); i++) {
            thinX = mGridThinTimeX.get(i);

            ttrInfo = lstThinTim.get(i);

            canvas.drawLine(thinX, mTimeRect.top, thinX, mTimeRect.top + mTimeMarkLineHeight, timePinPaint);
            TextDrawer.drawTextBlock(canvas, style, ttrInfo.getLocationRect(), ttrInfo.getValueString());
        }
    }

    //在主圖和各副圖中央繪製無資料文字
    private void drawNoData(Canvas canvas) {
        // Draws the text at the main frame center and at each sub frame center.
        String contentString = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_NoData);
        DefaultTextStyle paint = mStyler.getPaint2();
        int centerX = (mMainFrameRect.left + mMainFrameRect.right) / 2;
        int centerY = (mMainFrameRect.top + mMainFrameRect.bottom) / 2;
        paint.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.CENTER);
        paint.setTextHorizontalAlign(Paint.Align.CENTER);
        paint.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
        TextDrawer.drawTextAt(canvas, paint, centerX, centerY, contentString, 0);
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            // Empty frames, which computeLayout gives inactive sub slots, get no text.
            if (mArraySubFrameRect[i].isEmpty()) {
                continue;
            }
            centerX = (mArraySubFrameRect[i].left + mArraySubFrameRect[i].right) / 2;
            centerY = (mArraySubFrameRect[i].top + mArraySubFrameRect[i].bottom) / 2;
            TextDrawer.drawTextAt(canvas, paint, centerX, centerY, contentString, 0);
        }
    }

    /**
     * isFromFGDraw is not read; the method only draws the time axis.
     */
    private void drawAll(Canvas canvas, boolean isFromFGDraw) {
        drawTimeAxis(canvas);
    }

    //繪製查價按鈕
    protected void drawLookupButton(Canvas canvas) {
        // The button is drawn only during lookup, and the rect returned by drawBitmapRect is what
        // the touch handler later tests.
        if (mIsLookup) {
            Context context = mContext;
            mLookupButtonRect = ChartRenderer.drawBitmapRect(canvas, context, mLookupButtonRect.left, mLookupButtonRect.top,
                    mLookupButtonRect.width(), mLookupButtonRect.height(), mLookupButtonPaddingLeft,
                    mLookupButtonPaddingTop, mLookupButtonPaddingLeft, mLookupButtonPaddingTop);

            mOnTouchListener.setLookupRect(mLookupButtonRect);
        }
    }

    //繪製查價點的時間
    protected void drawLookupInfo(Canvas canvas, DataWindow.Entry2 lookupData, int lookupX) {
        // Does nothing outside lookup or with no bar, which is why tasks that clear the lookup can
        // pass 0 as the x.
        if (mIsLookup && null != lookupData) {
            int animHeight = mStyler.getPaddingRight();
            if (!mbDrawRadius) {
                animHeight = 0;
            }

            int timeTop = mTimeRect.top;
            String timeText = mTAFormatter.formatTime(mFreq, lookupData.mTimeValue);

            DefaultTextStyle paint = mStyler.getPaint10();
            paint.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
            paint.setTextHorizontalAlign(Paint.Align.CENTER);
            paint.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
            // The label is measured centered on the lookup x; when it would cross a main frame
            // edge it is redrawn aligned to that edge instead.
            Rect timePostion = TextDrawer.measureTextBounds(paint, lookupX, timeTop, timeText);
            //超出主圖左右邊界時，改為靠邊對齊
            if (timePostion.left < mMainFrameRect.left) {
                paint.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);
                TextDrawer.drawTextAt(canvas, paint, mMainFrameRect.left, timeTop, timeText, animHeight);
            } else if (timePostion.right > mMainFrameRect.right) {
                paint.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.TOP);
                TextDrawer.drawTextAt(canvas, paint, mMainFrameRect.right, timeTop, timeText, animHeight);
            } else {
                TextDrawer.drawTextAt(canvas, paint, lookupX, timeTop, timeText, animHeight);
            }
            if (mShowLookupButton) {
                drawLookupButton(canvas);
            }
        }
    }

    /*-----------------------------畫圖任務---------------------------*/
    class InitDataTask implements ChartData {

        /**
         * Builds the layout only when no history is loaded yet; if history already arrived, its
         * task did the setup.
         */
        @Override
        public void prepare() {
            if (null == mTAHistoryData) {
                refreshAll();
            }
        }

        @Override
        public boolean isCacheable() {
            return false;
        }

        @Override
        public void execute() {
            // Each task paints inside lockCanvas and unlockCanvasAndPost; a null canvas, e.g. when
            // the surface is not ready, skips the frame.
            Canvas canvas = mHolder.lockCanvas(null);
            if (null != canvas) {
                drawContent(canvas, false, false);
                drawLookupInfo(canvas, mLookupData, mMyLookupX);
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    // 更新歷史資料
    class HistUpdateTask implements ChartData {
        /**
         * Set when the agent has switched to another data mode; prepare does not read it.
         */
        protected boolean mIsStop = false;
        protected boolean mIsNeedRedraw;
        protected TAUpdateStatus mUpdateStatus;
        protected TADataAgentApi mDataAgent;
        protected DataWindow mUpdateHistoryData;

        public HistUpdateTask(TADataAgentApi dataAgent,
                              TAUpdateStatus updateStatus, boolean isRTNew) {
            mUpdateStatus = updateStatus;
            mDataAgent = dataAgent;
            mIsRTNew = isRTNew;
        }

        /**
         * Fetches the bars named by the update status into mUpdateHistoryData, returning false
         * when the frequency has no bar data type, the agent reports 0 for the last index, or the
         * agent's model no longer matches. The shared agent field is replaced first, even on those
         * early returns.
         */
        private boolean loadHistoryData() {
            boolean hasHistData = false;
            mTADataAgentWrapper = mDataAgent;
            if (mUpdateStatus.histUpdate) {
                IndicatorType histModeID = TAPeriodHelper.toMidDataType(mFreq);
                if(IndicatorType.MID_None == histModeID) {
                    logger.debug("histModeID is not KLine mid.");
                    return false;
                }
                int maxSize = mTADataAgentWrapper.getLastIndex(histModeID);
                if(0 == maxSize){
                    return false;
                }

                // The range size is settled from the bar count before the end index is clamped to
                // maxSize - 1.
                adjustRangeSize(maxSize);
                int startIndex = mUpdateStatus.histStart;
                int endIndex = mUpdateStatus.histEnd;
                if (endIndex >= maxSize) {
                    endIndex = maxSize - 1;
                }
                // The model check follows adjustRangeSize, so the range may already have been
                // updated when the fetch is abandoned.
                if (mTADataAgentWrapper.getModelId() != histModeID) { //資料來源已切換成其他模式
                    mIsStop = true;
                    return hasHistData;
                }

                //取區間上的所有K棒
                ArrayList<PriceBar> lisHist = mTADataAgentWrapper.getBarRange(histModeID, startIndex, endIndex);
                logger.debug("initUpdateHistData startIndex={} endIndex={} total={} histModeID={}", startIndex, endIndex, maxSize, histModeID);

                mUpdateHistoryData = new DataWindow(maxSize, startIndex, endIndex, lisHist);

                hasHistData = true;
            }
            return hasHistData;
        }

        /**
         * Reads the single bar after the window's end index, clamped to the last bar, and copies
         * it into the shared history; e.g. total 200 with end 199 reads bar 199 again.
         */
        private void appendLatestBar(DataWindow taHistoryData) {
            IndicatorType histModeID = TAPeriodHelper.toMidDataType(mFreq);
            int maxSize = taHistoryData.getTotal();
            int startIdx = taHistoryData.getEndIndex() + 1;
            if (startIdx >= taHistoryData.getTotal()) {
                startIdx = taHistoryData.getTotal() - 1;
            }
            ArrayList<PriceBar> lisHist = mTADataAgentWrapper.getBarRange(histModeID, startIdx, startIdx);
            mTAHistoryData.copyFrom(new DataWindow(maxSize, startIdx, startIdx, lisHist));
        }

        /**
         * Declared after the constructor; having no initializer, the value set there is kept.
         */
        private boolean mIsRTNew;

        @Override
        public void prepare() {
            // 取得更新的histData
            boolean hasHistUpdate = loadHistoryData();

            // Nothing to do when there is neither old nor new history.
            if (null == mTAHistoryData && !hasHistUpdate) {
                return;
            }

            boolean isFirst = false;
            // The first update adopts the new window as the shared history; later ones either
            // append (real-time) plus the latest bar, or replace contents with copyFrom.
            if (null == mTAHistoryData) { //第一次
                mTAHistoryData = mUpdateHistoryData;
                isFirst = true;
            } else if (null != mUpdateHistoryData) {
                if (mIsRTNew) {
                    mTAHistoryData.append(mUpdateHistoryData);
                    appendLatestBar(mUpdateHistoryData);
                } else {
                    mTAHistoryData.copyFrom(mUpdateHistoryData);
                }
            }

            // Real-time updates start out needing a range reload; the branches below may overwrite
            // this with setShowRange's result.
            boolean setShowRange = mIsRTNew; // 如果是即時資料要重新取得ShowRange

            if (mIsLast) {
                // When showing the latest bars and the start lies beyond the data, the start moves
                // to the last bar and the range shrinks to fit; e.g. range 60 and 25 bars gives
                // start 24, range 25, with 60 saved for later restore.
                if (mStartIndex >= mTAHistoryData.getTotal()) {
                    mStartIndex = mTAHistoryData.getTotal() - 1;
                    int resize = mRangeSize;

                    if (mTAHistoryData.getTotal() != 0 && (mTAHistoryData.getTotal() + mRemainBarSize) < mRangeSize) {
                        // 當資料量小於顯示的資料量時，強制縮小rangeSize，並記錄原本的數量
                        resize = mTAHistoryData.getTotal() + mRemainBarSize;
                        logger.debug("force adjust");
                        mIsForceAdjustRangeSize = true;
                        mLastRangeSize = mRangeSize;
                    }
                    setShowRange = setShowRange(mStartIndex, resize);
                } else {
                    // Keeps the window ending at index 0; e.g. range 60 gives start 59.
                    int startIndex = mRangeSize - 1;
                    if (startIndex < 0) {
                        startIndex = 0;
                    }
                    setShowRange = setShowRange(startIndex, mRangeSize);
                }
                if (mIsRTNew) {
                    setShowRange = true;
                }
            } else {
                // Away from the latest bars, a real-time update moves the start up by one index.
                if (mIsRTNew) {
                    int startIndex = mStartIndex + 1;
                    setShowRange = setShowRange(startIndex, mRangeSize);
                }
            }

            // Restores the saved range once there are more bars than it; e.g. saved 60 and 61 bars
            // gives start 59 and range 60.
            if (mIsForceAdjustRangeSize && mTAHistoryData.getTotal() > mLastRangeSize) {
                //資料量已足夠時，還原先前強制縮小的rangeSize
                mStartIndex = mLastRangeSize - mRemainBarSize - 1;
                mIsForceAdjustRangeSize = false;
                setShowRange = setShowRange(mStartIndex, mLastRangeSize);
            }

            //設定資料視窗
            mMainChartDrawer.setHistoryData(mTAHistoryData);
            // Every drawer is given the shared history and agent before the range load below reads
            // them.
            mMainChartDrawer.setTADataAgent(mTADataAgentWrapper);
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartDrawer[i].setHistoryData(mTAHistoryData);
                mArraySubChartDrawer[i].setDataAgent(mTADataAgentWrapper);
            }

            // The window is loaded from mStartIndex down to its lowest visible index.
            if (setShowRange) {
                int startIndex = mStartIndex;
                int endIndex = mStartIndex - mRangeSize + 1;
                loadRange(startIndex, endIndex);
            }

            // The first load always redraws, even if updateData finds no overlap.
            boolean needDrawImg = isFirst;
            boolean updated = updateData(mUpdateHistoryData, mUpdateStatus, mIsRTNew);
            mIsNeedRedraw = needDrawImg | updated;

            if (setShowRange || mIsNeedRedraw) {
                updateTimeGrid();
                // After the window moves, a lookup either follows the latest entry or keeps its
                // bar index. An index below the window's lowest, e.g. 40 with start 99 and range
                // 50, is raised to 50; at the latest bars a real-time update lowers it by one.
                if (mIsLookup && null != mLookupData) {
                    Map.Entry<DataWindow.Entry2, TickPoints> current = mMainChartDrawer.getFirstEntry();
                    if (mIsLastLookup && current != null) {  // 上次查價的是最後一個點時，繼續查價最後一個點
                        mLookupData = current.getKey();
                        mMyLookupX = current.getValue().getPricePoint().x;
                    } else {
                        int newIndex = mLookupData.mIndex;
                        if (newIndex < mStartIndex - mRangeSize + 1) {
                            newIndex = mStartIndex - mRangeSize + 1;
                        } else if (mIsLast && mIsRTNew) {
                            newIndex--;
                        }
                        mLookupData = mTAHistoryData.getEntry(newIndex);
                        mMyLookupX = mMainChartDrawer.getTickX(mLookupData);
                    }
                    mMainChartDrawer.setLookupData(mLookupData, mMyLookupX);
                    for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                        mArraySubChartDrawer[i].setLookupData(mLookupData, mMyLookupX);
                    }
                }
            }

        }

        @Override
        public boolean isCacheable() {
            return true;
        }

        @Override
        public void execute() {
            // During lookup the cache is forced to rebuild so later cached cursor moves show the
            // new data.
            if (mIsNeedRedraw) {
                Canvas canvas = mHolder.lockCanvas(null);
                if (null != canvas) {
                    if (mIsLookup) {
                        drawContent(canvas, true, false);
                        drawLookupInfo(canvas, mLookupData, mMyLookupX);
                    } else {
                        drawContent(canvas, false, false);
                        drawLookupInfo(canvas, mLookupData, mMyLookupX);
                    }
                    mHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Turns lookup off and repaints from the cache, which never contains the cursor, so the
     * crosshair disappears without redrawing the charts.
     */
    class ClearLookupTask implements ChartData {
        @Override
        public boolean isCacheable() {
            return false;
        }

        @Override
        public void prepare() {
            mIsLookup = false;
            mMainChartDrawer.setLookup(false);
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartDrawer[i].setLookup(false);
            }
        }

        @Override
        public void execute() {
            Canvas canvas = mHolder.lockCanvas(null);
            if (null != canvas) {
                drawContent(canvas, false, true);
                // mIsLookup is already false here, so drawLookupInfo draws nothing.
                drawLookupInfo(canvas, mLookupData, 0);
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    // 螢幕surface大小改變
    class ViewSizeTask implements ChartData {

        @Override
        public boolean isCacheable() {
            return false;
        }

        /**
         * Redoes the whole layout, resets drawer caches and time labels, then recomputes the
         * lookup x for the same bar under the new width.
         */
        @Override
        public void prepare() {
            refreshAll();
            resetDrawers();
            updateTimeGrid();
            if (mIsLookup) {
                mMyLookupX = mMainChartDrawer.getTickX(mLookupData);
                mMainChartDrawer.setLookupData(mLookupData, mMyLookupX);
                for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                    mArraySubChartDrawer[i].setLookupData(mLookupData, mMyLookupX);
                }
            }
        }

        @Override
        public void execute() {
            Canvas canvas = mHolder.lockCanvas(null);
            if (null != canvas) {
                drawContent(canvas, false, false);
                drawLookupInfo(canvas, mLookupData, mMyLookupX);
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Moves the cursor to the bar nearest mX and forces a cache rebuild; if no bar is found
     * lookupAt turns lookup off and nothing is drawn.
     */
    class LookupMoveTask implements ChartData {
        int mX;
        int mY;

        public LookupMoveTask(int x, int y) {
            mX = x;
            mY = y;
        }

        @Override
        public boolean isCacheable() {
            return false;
        }

        @Override
        public void prepare() {
            lookupAt(mX);
        }

        @Override
        public void execute() {
            if (mIsLookup) {
                Canvas canvas = mHolder.lockCanvas(null);
                if (null != canvas) {
                    drawContent(canvas, true, false);
                    drawLookupInfo(canvas, mLookupData, mMyLookupX);
                    mHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Repaints the current state without changing it; queued for event 144.
     */
    class LookupDrawTask implements ChartData {
        @Override
        public boolean isCacheable() {
            return false;
        }

        @Override
        public void prepare() {

        }

        @Override
        public void execute() {
            Canvas canvas = mHolder.lockCanvas(null);
            if (null != canvas) {
                drawContent(canvas, false, false);
                drawLookupInfo(canvas, mLookupData, mMyLookupX);
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Same lookup step as LookupMoveTask, but repaints from the cache, so the cached bodies are
     * reused and only overlays change.
     */
    class LookupChangeTask implements ChartData {
        int mX;
        int mY;

        public LookupChangeTask(int x, int y) {
            mX = x;
            mY = y;
        }

        @Override
        public boolean isCacheable() {
            return true;
        }

        @Override
        public void prepare() {
            lookupAt(mX);
        }

        @Override
        public void execute() {
            Canvas canvas = mHolder.lockCanvas(null);
            if (null != canvas) {
                drawContent(canvas, false, true);
                drawLookupInfo(canvas, mLookupData, mMyLookupX);
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    // 判斷兩個範圍是否有重疊
    private boolean isRangeOverlap(int targetStart, int targetEnd, int sourceStart, int sourceEnd) {
        // Ranges run from a higher start index down to a lower end index. False when both source
        // ends lie above the target start; otherwise true when the target end is at or below
        // either source end. E.g. target 99..50: source 120..100 gives false, 60..30 gives true,
        // 40..10 gives false.
        if (sourceStart > targetStart && sourceEnd > targetStart) {
            return false;
        }
        return targetEnd <= sourceStart || targetEnd <= sourceEnd;
    }

    /**
     * Moves or resizes the visible window; the constructor clamps the request against loaded
     * history using the shared agent and history, so both must be set before a task is built.
     */
    class ChangeShowRangeTask implements ChartData {
        protected boolean isDraw = false;
        protected boolean isNeedRequestData = false;
        protected int mChangeStartIndex;
        protected int mChangeRangeSize;
        protected int mMinCount = -1;
        protected boolean mIsRangeSizeChange = false;

        public ChangeShowRangeTask(int index, int rangeSize) {

            int lastIndex = TAPeriodHelper.getLastIndex(mTADataAgentWrapper);
            int minValue = TAPeriodHelper.getMinIndex(mTADataAgentWrapper);
            int histEnd = mTAHistoryData.getEndIndex();
            logger.debug("DrawChangeShowRangeTask constructor startIndex {}, rangeSize {}, minValue {}, " +
                            "histEnd {} kLineCount {} isFinish {}", index, rangeSize, minValue, histEnd, lastIndex,
                    mTADataAgentWrapper.hasRealTimeData());

            // The lowest loaded boundary: the smaller of the history end index and the agent's
            // minimum index minus one.
            mMinCount = Math.min(histEnd, minValue - 1);
            // With complete history, a start at or past the last index becomes lastIndex - 1. With
            // incomplete history, a start at or above the boundary is clamped below it and the
            // range capped; e.g. boundary 150, index 180, range 200 becomes start 149, range 150,
            // and more data is requested.
            if (mTADataAgentWrapper.isHistoryComplete() && index >= lastIndex) {
                mChangeStartIndex = lastIndex - 1;
            } else if (!mTADataAgentWrapper.isHistoryComplete()) {
                if (index >= mMinCount) {//當開始索引大於最小索引時
                    mChangeStartIndex = mMinCount - 1; //修正開始索引，使不超過最小索引
                    if (rangeSize > mMinCount) //當顯示範圍大於最小索引時
                    {
                        rangeSize = mMinCount; //修正顯示範圍，使不超過最小索引
                    }
                    isNeedRequestData = true;
                } else {
                    mChangeStartIndex = index;
                }
            } else {
                mChangeStartIndex = index;
            }

            // mChangeRangeSize still holds its default 0 here, so any non-zero rangeSize is stored
            // and marked as a size change.
            if (mChangeRangeSize != rangeSize) {
                mChangeRangeSize = rangeSize;
                mIsRangeSizeChange = true;
            }
        }

        @Override
        public boolean isCacheable() {
            return true;
        }

        @Override
        public void prepare() {
            if (null != mTAHistoryData) {
                isDraw = true;
                // A negative size means cover everything up to the start, e.g. start 79 gives
                // range 80; with a negative start the current range is used, clamped to 0.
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
                // The lower bound is start minus size, clamped at 0, and goes to loadRange, which
                // clamps again against the data.
                int max = mChangeStartIndex;
                int min = mChangeStartIndex - mChangeRangeSize;
                if (min < 0) {
                    min = 0;
                }
                // getPosition is called with the boundary only while history is still incomplete.
                if (isNeedRequestData && !mTADataAgentWrapper.isHistoryComplete()) {
                    mDrawerView.getPosition(mMinCount);
                }
                if (setShowRange(mChangeStartIndex, mChangeRangeSize)) {
                    loadRange(max, min);
                    updateTimeGrid();
                    // The chart counts as showing the latest bars when the window reaches index 0;
                    // e.g. range 60 with start 59 sets mIsLast, start 60 clears it.
                    if (mStartIndex < mRangeSize) {
                        mIsLast = true;
                    } else {
                        mIsLast = false;
                    }
                } else {
                    isDraw = false;
                }
                // The parent view is told the new range and start whenever the constructor marked
                // a size change, even if the window itself was unchanged.
                if (mIsRangeSizeChange) {
                    mDrawerView.setVisibleRange(mRangeSize, mStartIndex);
                }
            }

        }

        @Override
        public void execute() {
            if (isDraw) {
                Canvas canvas = mHolder.lockCanvas(null);
                if (null != canvas) {
                    drawContent(canvas, false, false);
                    drawLookupInfo(canvas, mLookupData, mMyLookupX);
                    mHolder.unlockCanvasAndPost(canvas);
                }
            }
        }
    }

    /**
     * Applies new indicator parameters to each drawer and relayouts only when a sub-chart is
     * switched on or off; repaints if the main indicator, any sub-chart or the bar source changed.
     */
    class ParamChangeTask implements ChartData {

        boolean[] mArrayIsSubChange;
        boolean mIsMainChange;
        boolean mIsKChange;

        protected SymbolTAState mParam;
        protected StockDetail mSymbolInfo;

        public ParamChangeTask(SymbolTAState param, int freq,
                               StockDetail symbolInfo, ChartVisibility visibleStateParam) {
            mParam = param;
            mSymbolInfo = symbolInfo;
            mMyFreq = freq;
            mVisibleStateParam = visibleStateParam;
            mArrayIsSubChange = new boolean[mMaxSupportSubChartCount];
        }

        @Override
        public boolean isCacheable() {
            return false;
        }

        @Override
        public void prepare() {
            mFreq = mMyFreq;
            mOrgParam = mTAChartParam;
            mTAChartParam = mParam;

            // The bar source counts as unchanged only when frequency, bar count and symbol ID all
            // match the previous parameters; no previous parameters counts as changed.
            if (mOrgParam != null && mOrgParam.getFreq() == mTAChartParam.getFreq()
                    && mOrgParam.getBarCount() == mTAChartParam.getBarCount()
                    && mOrgParam.getSymbolID().equals(mTAChartParam.getSymbolID())) {
                mIsKChange = false;
            } else {
                mIsKChange = true;
            }

            mIsMainChange = mMainChartDrawer.setTAParam(mTAChartParam.getMainParam(), mSymbolInfo, mFreq,
                    mVisibleStateParam.isMainChartVisible());

            boolean reDrawer[] = new boolean[mMaxSupportSubChartCount];
            boolean isSubChange = false;
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArrayIsSubChange[i] = mArraySubChartDrawer[i].updateIndicator(
                        mTAChartParam.getSubParam(i), mSymbolInfo, mVisibleStateParam.isSubChartVisible(i));
                if (mArrayIsSubChange[i]) {
                    // A relayout is needed when a changed slot goes from None to an indicator, or
                    // when it is now None. With no previous parameters, a newly active slot does
                    // not trigger one.
                    if (mParam.getSubTA(i) != TechnicalIndicator.None) {
                        // 副圖由關閉變成開啟時需重新配置
                        if (mOrgParam != null && mOrgParam.getSubTA(i) == TechnicalIndicator.None) {
                            reDrawer[i] = true;
                        }
                    } else {
                        reDrawer[i] = true;
                    }
                }

                if (isSubChange || reDrawer[i]) {
                    isSubChange = true;
                }
            }

            // Only a slot being switched on or off triggers a full relayout and cache reset.
            if (isSubChange) {
                refreshAll();
                resetDrawers();
            }

        }

        @Override
        public void execute() {
            boolean isSubChange = false;
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                if (isSubChange || mArrayIsSubChange[i]) {
                    isSubChange = true;
                }
            }

            // Parameter changes in a slot that did not need relayout still repaint here.
            if (mIsMainChange || isSubChange || mIsKChange) {
                Canvas canvas = mHolder.lockCanvas(null);
                if (null != canvas) {
                    drawContent(canvas, false, false);
                    drawLookupInfo(canvas, mLookupData, mMyLookupX);
                    mHolder.unlockCanvasAndPost(canvas);
                }
            }
        }

        protected SymbolTAState mOrgParam;
        protected int mMyFreq;
        /**
         * Declared after the constructor but initialized before its body runs, so this null does
         * not overwrite the argument stored there.
         */
        protected ChartVisibility mVisibleStateParam = null;

    }

    /**
     * Returns the chart to its first-entry state and repaints, optionally with a no-data message.
     */
    class ResetTask implements ChartData {
        boolean mIsDrawNoDataText;

        public ResetTask(boolean isDrawNoDataText) {
            mIsDrawNoDataText = isDrawNoDataText;
        }

        @Override
        public boolean isCacheable() {
            return false;
        }

        @Override
        public void prepare() {
            boolean isReseted = false;
            // A null array or any null sub drawer means release() has run, and the reset is
            // skipped.
            if (null != mArraySubChartDrawer) {
                isReseted = true;
                for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                    if (mArraySubChartDrawer[i] == null) {
                        isReseted = false;
                        break;
                    }
                }
            }

            // 繪製器已被釋放時不重設
            if (null == mMainChartDrawer || !isReseted) {
                return;
            }
            // Negative totals make the next computeLayout run and invalidate the cache size check.
            mTranslate = 0.0f;
            mTotalWidth = -1;
            mTotalHeight = -1;

            mMainChartDrawer.reset();
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartDrawer[i].reset();
            }

            // 清除時間相關的物件
            mGridStartTimeX = -1;
            mGridBoldTimeX = new ArrayList<>();
            mGridThinTimeX = new ArrayList<>();
            mTimeGridDrawLocation = new AxisLabels();

            mTimePosition = null;
            mTAHistoryData = null;
            mMainChartDrawer.setHistoryData(null);
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartDrawer[i].setHistoryData(null);
            }

            // A copy with bar count 0 replaces the parameters, so a later ParamChangeTask sees a
            // bar count mismatch and counts the bar source as changed.
            if (mTAChartParam != null) {
                mTAChartParam = mTAChartParam.copy2();
                mTAChartParam.setBarCount(0);
            }
            mRangeSize = 0;
            mStartIndex = 0;
            mRemainBarSize = 0;
            mIsLast = true;
            mIsLookup = false;
            mLookupData = null;
            mMainChartDrawer.setLookup(false);
            for (int i = 0; i < mMaxSupportSubChartCount; i++) {
                mArraySubChartDrawer[i].setLookup(false);
            }

            mCacheBitmap = null;
            // Because start and range are now 0 and the axis is null, refreshAll builds a new axis
            // and adjustRangeSize takes its first-entry branch.
            refreshAll();
        }

        @Override
        public void execute() {
            Canvas canvas = mHolder.lockCanvas(null);
            if (null != canvas) {
                drawContent(canvas, false, false);
                // Lookup was just cleared, so only the charts, time axis and optional no-data text
                // are drawn.
                drawLookupInfo(canvas, mLookupData, 0);
                if (mIsDrawNoDataText) {
                    drawNoData(canvas);
                }
                mHolder.unlockCanvasAndPost(canvas);
            }
        }
    }

    /**
     * Drawers send their own tasks here, and they join the same queue as events and gestures.
     */
    @Override
    public void onDataUpdate(ChartData data) {
        mDrawExcutor.draw(data);
    }

    /**
     * 設定圖型縮放比例
     */
    @Override
    public void setZoom(float resize) {
        // Turns a pinch scale into a new bar count: the count shrinks when bars get wider. E.g.
        // range 60, width 10, scale 1.5 gives width 15 and 600/15 = 40 bars, clamped to MIN_COUNT
        // and EXCEPT_MAX_COUNT.
        if (!(null == mTimePosition || null == mTAHistoryData)) {
            final int minCount = MIN_COUNT;
            int maxCount = EXCEPT_MAX_COUNT;
            // With a zero axis width the fallback uses integer division, e.g. bar width 9 gives
            // 12.
            double originWidth = mTimePosition.getBarWidth();

            if (originWidth == 0) {
                originWidth = 4 * mBarWidth / 3;
            }

            double newWidth = resize * originWidth;
            int newCount = (int) ((mRangeSize * originWidth) / newWidth);

            if (newCount <= minCount) {
                newCount = minCount;
            } else if (newCount >= maxCount) {
                newCount = maxCount;
            }

            if (newCount != mRangeSize) {
                // Keeps the lowest visible index fixed: start 99, range 60 has lowest 40; with 40
                // bars the start becomes 79, lowest still 40.
                int startIdx = mStartIndex - mRangeSize + newCount;

                if (startIdx >= mTAHistoryData.getTotal()) {
                    startIdx = mTAHistoryData.getTotal() - 1;
                }
                // At the last bar with a window reaching index 0, the count is capped at the bar
                // total plus remaining slots.
                if(startIdx == mTAHistoryData.getTotal() - 1 && (startIdx-newCount) <= 0) {
                    if (mTAHistoryData.getTotal() != 0 && (mTAHistoryData.getTotal() + mRemainBarSize) < newCount) {
                        // 當資料量小於要顯示的資料量時，縮小顯示數量
                        newCount = mTAHistoryData.getTotal() + mRemainBarSize;

                    }
                }

                // A start at or below the count is moved to count - 1, so the window ends at index
                // 0.
                if (startIdx <= newCount) {
                    startIdx = newCount - 1;
                }

                if (mStartIndex != startIdx || mRangeSize != newCount) {
                    // The pinch size is recorded before the change task runs, so first-entry and
                    // history updates on any instance reuse it.
                    mLastPinchRangeSize = newCount; //mLastPinchRangeSize是static的
                    requestDraw(startIdx, newCount, false);
                }
            }
        }
    }

    /**
     * 依水平拖曳的距離移動顯示範圍
     */
    @Override
    public void setCrosshair(int distanceX, int distanceY) {
        if (null == mTimePosition || null == mTAHistoryData) {
            return;
        }
        // Drag distance accumulates across calls, and the window moves by whole bar widths only;
        // e.g. 35 px at a 10 px width moves 3 bars, and the remaining 5 px are dropped when
        // mTranslate is reset.
        mTranslate += distanceX;
        final float velocity = Math.abs(mTranslate);
        double minBar = mTimePosition.getBarWidth();

        if (minBar <= 0) {
            minBar = 4 * mBarWidth / 3;
        }

        //累積的距離超過一根K棒寬度時才移動
        if (velocity >= minBar) {
            int stepCount = (int) (velocity / minBar);

            // Positive drag raises the start index, clamped to the last bar.
            if (mTranslate > 0) {
                int mainRightEndPos = mStartIndex + stepCount;
                if (mainRightEndPos >= mTAHistoryData.getTotal()) {
                    mainRightEndPos = mTAHistoryData.getTotal() - 1;
                }
                if (mStartIndex < mTAHistoryData.getTotal()) {
                    requestDraw(mainRightEndPos, mRangeSize, false);
                }
            } else {
                int mainRightEndPos = mStartIndex - stepCount;

                // Negative drag lowers the start, but not below mRangeSize - mRemainBarSize - 1;
                // e.g. range 60, no remaining bars, start 62 dragged 5 bars stops at 59.
                if ((mRangeSize - mainRightEndPos) >= mRemainBarSize) {
                    mainRightEndPos = mRangeSize - mRemainBarSize - 1;
                }

                if (mainRightEndPos >= mTAHistoryData.getTotal()) {
                    mainRightEndPos = mTAHistoryData.getTotal() - 1;
                }

                if (mRangeSize - 1 - mainRightEndPos <= mRemainBarSize) {
                    requestDraw(mainRightEndPos, mRangeSize, false);
                }

            }
            mTranslate = 0;
        }
    }

    @Override
    public void resetCursor(int x, int y) {
        // Queued instead of done directly, so clearing the cursor runs in order with other drawing
        // tasks.
        mDrawExcutor.draw(new ClearLookupTask());
    }

    @Override
    public void reset() {
        mTranslate = 0;
    }

    public int getTotalWidth() {
        return mTotalWidth;
    }

    public int getTotalHeight() {
        return mTotalHeight;
    }

    @Override
    public void nudgeCursor(int x, int y) {
        // Both cursor moves queue a lookup task; this one forces a cache rebuild, while scrollTo
        // reuses the cache.
        mDrawExcutor.draw(new LookupMoveTask(x, y));
    }

    @Override
    public void scrollTo(int x, int y) {
        postLookupMove(x, y);
    }

    private void postLookupMove(int x, int y) {
        mDrawExcutor.draw(new LookupChangeTask(x, y));
    }

    private void requestDraw(int startIndex, int rangeSize, boolean isLastRangeSize) {
        if (null != mTAHistoryData) {
            // No task is queued until history exists, because the task's constructor reads the
            // shared history and agent.
            mDrawExcutor.draw(new ChangeShowRangeTask(startIndex, rangeSize));
        }
    }

    @Override
    public void postAfter(Runnable event, long delayMillis) {
        mSurfaceView.postDelayed(event, delayMillis);
    }

    @Override
    public boolean isAnimating() {
        // Reports lookup mode, which the touch side reads through this listener method.
        return mIsLookup;
    }

    @Override
    public void setPressing(boolean isDown) {
        mDrawerView.setScrollable(isDown);
    }

    @Override
    public void showCrosshair() {
        if (!mIsLookup) {
            return;
        }
        // Marks the pending clear as cancelled; the task stays queued and runs without clearing.
        if (null != mRemoveLookupRunnable) {
            mRemoveLookupRunnable.cancel();
        }
    }

    @Override
    public void setAnimationDuration(long duration) {
        if (!mIsLookup) {
            return;
        }
        if (null != mRemoveLookupRunnable) {
            // A pending, cancelled clear is asked to post a new one at half the duration when it
            // runs; a pending one that is not cancelled is left alone; otherwise a new clear is
            // posted after the full duration.
            if (mRemoveLookupRunnable.mIsCancel) {
                mRemoveLookupRunnable.reschedule(duration / 2);
            }
        } else {
            mRemoveLookupRunnable = new RemoveLookupTask();
            postAfter(mRemoveLookupRunnable, duration);
        }
    }

    /**
     * Drops references and detaches listeners; handle() checks the scheduler for null and
     * ResetTask checks the drawers, so events arriving later do nothing. A pending cursor-clear
     * task is removed from the view queue.
     */
    public void release() {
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
        if (null != mRemoveLookupRunnable && mSurfaceView != null) {
            mSurfaceView.removeCallbacks(mRemoveLookupRunnable);
        }
        mRemoveLookupRunnable = null;
        mDrawExcutor = null;
        if (null != mOnTouchListener) {
            mOnTouchListener.release();
        }
        if (mSurfaceView != null) {
            // Installs an empty touch listener so touches after release reach none of the
            // handlers; restoreTouchListener puts the original back.
            mSurfaceView.setOnTouchListener(EmptyViews.EMPTY_ON_TOUCH_LISTENER);
        }
        mTADataAgentWrapper = null;
    }

    /**
     * Needs the drawers, so it cannot be called after release().
     */
    public void setOnChangeListener(ChartHandler callback) {
        mMainChartDrawer.setEventableCallback(callback);
        for (int i = 0; i < mMaxSupportSubChartCount; i++) {
            mArraySubChartDrawer[i].setEventableCallback(callback);
        }
    }

    /**
     * Clears the pinch size shared by all instances, so the next first entry uses DEFAULT_COUNT.
     */
    public static void resetPinchRange() {
        mLastPinchRangeSize = 0;
    }

    public void setLookupCallback(LookupDataUpdater callback) {
        mLookupWindowCallback = callback;
        // Only the main drawer receives the callback; the field keeps a copy.
        mMainChartDrawer.setLookupWindowCallback(callback);
    }

    public void setGridVisible(boolean visible) {
        // Passes the flag to the main drawer's setSupportOverlapVolume.
        mMainChartDrawer.setSupportOverlapVolume(visible);
    }

    public void setMainGridVisible(boolean visible) {
        if (mMainChartDrawer == null) {
            return;
        }
        mMainChartDrawer.setDrawIndicatorArea(visible);
    }

    public int getOriginalIndicatorHeight() {
        if (mMainChartDrawer == null) {
            return 0;
        }
        return mMainChartDrawer.getOriginalIndicatorHeight();
    }

    /**
     * 取得可視數量
     */
    public int getMainVisibleCount() {
        // Returns 0 after release(); otherwise the main drawer's getLookupAreaHeight value.
        if (mMainChartDrawer == null) {
            return 0;
        }
        return mMainChartDrawer.getLookupAreaHeight();
    }
}
