/*
 * Draws one sub-chart panel: it works out the panel's frame and title strip, then paints
 * background, frame, time grid, indicator, title and lookup values onto a Canvas. The panel hands
 * the actual indicator work to an AbstractIndicatorDrawer and keeps copies of every input (rects,
 * data lists, range, listeners, data agent) so that updateChartParam can pass the full state to a
 * replacement indicator when the chart type changes. The expected call order is setDrawerRect and
 * setCoordinatePriceRect, then updateChartParam and calculateFrameRect, then the data and range
 * setters, then draw. Touches go to a ChildTouchDispatcher that holds the current indicator and a
 * ScrollableDrawer for the title area, which is rebuilt on each non-null updateChartParam.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.ChartDataPoint;
import com.garnebex.djmodechart2.chart.ChartTouchListener;
import com.garnebex.djmodechart2.chart.DJChartView;
import com.garnebex.djmodechart2.chart.MinBaseDiffRecord;
import com.garnebex.djmodechart2.chart.MinuteBarRecord;
import com.garnebex.djmodechart2.chart.TickRecord;
import com.garnebex.djmodechart2.chart.TradeChartView;
import com.garnebex.djmodechart2.chart.drawer.AbsTrendChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.DataSeries;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.b.BarLayout;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.IChartDataAgent;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.AbstractIndicatorDrawer;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorFactory;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.PlaceholderIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;
import com.garnebex.djmodechart2.chart.param.ChartTabConfig;
import app.chart.ChartSettings;
import app.chart.PriceConverter;
import app.chart.data.TimePoint;
import app.chart.render.ChartHandler;
import app.chart.render.points.RectOverlapTracker;
import d.a.b.a.layout.TradeTimeXMapper;
import app.chart.style.ChartTheme2;
import app.draw.TextDrawer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * 說明 : 副圖繪圖類別
 */
public class SubChartDrawer {
    private static final Logger logger = LoggerFactory.getLogger(SubChartDrawer.class);

    /** 無模式 */
    private static final int MODE_NONE = 0;

    protected Context mContext;

    /**
     * {@link ChartSettings}
     * <p>
     * 繪圖工具 ，封裝可通用繪圖工具
     */
    protected ChartSettings mStyler;

    /**
     * 副圖Frame
     */
    protected int mFrameLeft;
    /**
     * Together with mFrameLeft, these edges form the inner plot frame that calculateFrameRect
     * derives from mDrawerRect; all four are zero until mDrawerRect has a size.
     */
    protected int mFrameTop;
    protected int mFrameRight;
    protected int mFrameBottom;

    /** 副圖四邊界 */
    protected Rect mFrameRect;

    /** 左方偏移量 */
    protected int mFrameLeftPedding;
    /**
     * Visible window given by setRange and passed on to the indicator; a mRangeSize of 0 makes
     * drawLookupValue show the no-data title when not in lookup mode.
     */
    protected int mStartIndex;
    protected int mRangeSize;
    protected int mBarWidth;

    /**
     * Cached so that updateChartParam can hand it to a newly created indicator; reset clears it to
     * null.
     */
    protected BarLayout mTimePosition;

    protected PriceConverter mFormatter;

    /**
     * X of the first vertical grid line; reset sets it to -1 and clears the bold and thin lists,
     * and nothing in this class fills them.
     */
    protected int mGridStartTimeX;
    protected ArrayList<Integer> mGridBoldTimeX;
    protected ArrayList<Integer> mGridThinTimeX;
    protected LinkedHashMap<Double, String> mGridPrice;

    protected int bitmap = 0;// 繪圖模式
    protected float mTranslate = 0;

    /**
     * {@link ChartTabConfig}
     * <p>
     * 設定模式
     */
    protected ChartTabConfig mChartSettingModeType;
    /**
     * When true, drawForeground draws the vertical line at mLookupX and the title for mLookupData
     * instead of the default title.
     */
    protected boolean mIsLookup = false;
    protected int mLookupX;

    /** 繪圖輪廓 */
    protected Rect mDrawerRect;

    /**
     * {@link DataSeries}
     * <p>
     * 抽象資料
     */
    protected DataSeries mChartIntradayData;

    /**
     * The tick and reference lists are kept here only so that updateChartParam can pass them to a
     * new indicator; reset does not clear them.
     */
    protected ArrayList<TickRecord> mTick55DataList;

    protected ArrayList<MinuteBarRecord> mTick60DataList;

    protected ArrayList<MinBaseDiffRecord> mTick62DataList;

    protected ArrayList<ChartDataPoint> mRefProductDataList;

    /**
     * {@link ChartParam}
     * <p>
     * 副圖指標參數
     */
    protected ChartParam mChartParam;

    /**
     * {@link IChartDataAgent}
     * <p>
     * 資料操作輔助代理器
     */
    protected IChartDataAgent mChartDataAgent;

    /**
     * {@link ChartHandler}
     * <p>
     * 事件監聽器註冊，主要目的使當按下事件觸發時可以使Parent有所反應
     */
    protected ChartHandler mEventableCallback = null;

    /**
     * 是否顯示時間格線
     */
    protected boolean mbDrawTimeGrid = false;

    /**
     * Holds the current indicator and the title ScrollableDrawer as child touch listeners;
     * updateChartParam removes and adds entries as those objects are replaced.
     */
    protected ChildTouchDispatcher mSubOnTouch;
    protected RectOverlapTracker mDrawedRects;
    protected TimePoint mLookupData;
    /**
     * {@link ScrollableDrawer}
     * <p>
     * 所有觸摸事件繼承類別，主要目的是對UI做所有觸摸的處理
     */
    protected ScrollableDrawer mIndicatorLookupValueDrawer;

    protected Rect mCoordinatePriceRect;

    protected AnalysisDrawer mTopDrawer;

    /**
     * When true, the title strip reaches the drawer's right edge, mPriceShowEndY also leaves room
     * for one line of text, and drawIndicatorLayer skips the four-sided border.
     */
    protected boolean mbDrawFullWidth = true;

    protected boolean mbDrawIndicatorArea = true;

    /**
     * Vertical bounds given to the indicator's tap and touch checks; StartY sits near the frame
     * bottom and EndY near the frame top, so StartY is the larger value.
     */
    protected int mPriceShowEndY;
    protected int mPriceShowStartY;

    /** 圖表標題位置 */
    protected Rect mIndicatorLookupDrawRect;

    /**
     * {@link TradeTimeXMapper}
     * <p>
     * 可見對應X軸位置
     */
    protected TradeTimeXMapper mTimeRangePosition;

    /**
     * {@link AbstractIndicatorDrawer}
     * <p>
     * 副圖指標繪圖抽象類別
     */
    protected AbstractIndicatorDrawer mIndicatorDrawer;

    protected TradeChartView.IndicatorClickListener mListener;
    protected TradeChartView.DoubleTapListener mDoubleTapListener;

    protected int mTextPaddingY;
    protected ChartTouchListener.ChartDrawer mOnTouchListener;
    protected DJChartView mChartView;

    /**
     * {@link SurfaceHolder}
     * <p>
     * 管理SubSurfaceView的動作
     * 像是：管理創造、修改和摧毀SurfaceView
     */
    protected SurfaceHolder mHolder;

    /**
     * {@link Bitmap}
     * <p>
     * 源用於快取圖表繪圖
     */
    protected Bitmap mCacheBitmap;
    protected Bitmap mCacheFramGridBitMap;

    /**
     * Set to true by every updateChartParam call, including a null one, and set back to false only
     * in the constructor.
     */
    protected boolean mbChangeChartParam = false;

    protected int mPriceTextWidth;

    protected AbsTrendChartDrawer.PermissionNotifyListener mPermissionNotifyStateCallback = null;

    /**
     * 副圖Constructor
     *
     * @param context Context
     * @param styler ChartSettings
     * @param topDrawer AnalysisDrawer
     * @param formatter PriceConverter
     * @param holder SurfaceHolder
     * @param SettingModeType int
     * @param onTouchListener ChartTouchListener
     */
    public SubChartDrawer(Context context, ChartSettings styler, AnalysisDrawer topDrawer, PriceConverter formatter, SurfaceHolder holder, int SettingModeType, ChartTouchListener.ChartDrawer onTouchListener, DJChartView chartView, boolean isMainChart) {
        // Stores collaborators and starts with a placeholder indicator, so mIndicatorDrawer is
        // non-null from the start and the setters below can call it without a null check.
        mContext = context;
        mStyler = styler;
        mTopDrawer = topDrawer;
        mFormatter = formatter;
        mSubOnTouch = new ChildTouchDispatcher();
        mDrawedRects = new RectOverlapTracker();
        mHolder = holder;

        mIndicatorDrawer = new PlaceholderIndicator(mStyler, isMainChart);
        mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);

        // The tab config keeps the setting mode; updateChartParam later reads it back to pass to
        // whichever indicator is current.
        mChartSettingModeType = new ChartTabConfig(isMainChart);
        mChartSettingModeType.setSettingModeType(SettingModeType);
        mIndicatorDrawer.setSettingMode(SettingModeType);
        mIndicatorDrawer.setContext(mContext);

        mbChangeChartParam = false;
        mOnTouchListener = onTouchListener;
        mChartView = chartView;
    }

    /**
     * 重置副圖drawer
     */
    public void reset() {
        // Clears grid, range, data and lookup state and the bitmap caches, but keeps the current
        // indicator object (only its reset runs), the tick lists, the chart param and all rects.
        mGridStartTimeX = -1;
        mGridBoldTimeX = new ArrayList<>();
        mGridThinTimeX = new ArrayList<>();
        mTimePosition = null;
        mGridPrice = null;

        mChartDataAgent = null;

        mChartIntradayData = null;
        mRangeSize = 0;
        mStartIndex = 0;

        mLookupData = null;
        mIsLookup = false;

        // indicatorDrawer
        mIndicatorDrawer.reset();

        // draw rect list
        mDrawedRects = new RectOverlapTracker();
        mCacheBitmap = null;
        mCacheFramGridBitMap = null;

        // After this, a ScrollableDrawer built by a later updateChartParam receives null as its
        // touch listener until a new drawer is constructed.
        mOnTouchListener = null;
    }

    /**
     * 設置繪圖輪廓
     *
     * @param rect Rect
     */
    public void setDrawerRect(Rect rect) {
        // Must be called before calculateFrameRect, which reads mDrawerRect's width and height
        // without a null check.
        mDrawerRect = rect;

        if (mIndicatorDrawer != null) {
            mIndicatorDrawer.setParentDrawerRect(rect);
        }
    }

    public void setCoordinatePriceRect(Rect CoordinatePriceRect) {
        mCoordinatePriceRect = CoordinatePriceRect;

        if (mIndicatorDrawer != null) {
            mIndicatorDrawer.setCoordinatePriceRect(mCoordinatePriceRect);
        }
    }

    public SubChartTouchTarget getTouchHandler() {
        return mSubOnTouch;
    }

    /**
     * Both time-position setters cache the value and forward it to the current indicator; a
     * replacement indicator gets the cached values in updateChartParam.
     */
    public void setTimePosition(BarLayout timePosition) {
        mTimePosition = timePosition;
        mIndicatorDrawer.setTimePosition(mTimePosition);
    }

    public void setTimeRangePosition(TradeTimeXMapper timeRangePosition) {
        mTimeRangePosition = timeRangePosition;
        mIndicatorDrawer.setTimeRangePosition(mTimeRangePosition);
    }

    /**
     * 用來判斷副圖上的觸摸事件有沒有點擊著標題區，如果點的的是標題區，然後點的位置符合標題區裡邊的按鈕，則改變副圖指標，同時返回true。
     *
     * @return boolean true:點到標題區上，並改變指標了 false:沒有點到標題區
     */
    public boolean checkIndicatorRange() {
        // Delegates the hit test to the indicator using the price-area Y bounds from
        // calculateFrameRect; if it returns true, the indicator has switched itself to another
        // indicator.
        return mIndicatorDrawer.handleTap(mPriceShowStartY, mPriceShowEndY);
    }

    public void updateIndicatorRange() {
        mIndicatorDrawer.onChartTouched(mPriceShowStartY, mPriceShowEndY);
    }

    public void updateIndicator() {
        // Runs the tap check, then the indicator's show, content check, hide and recalculate steps
        // in this fixed order; none of the boolean results are used here.
        checkIndicatorRange();
        mIndicatorDrawer.onShow();
        mIndicatorDrawer.hasDrawableContent();
        mIndicatorDrawer.onHide();
        mIndicatorDrawer.recalculate();
    }

    public boolean updateChartParam(ChartParam chartParam, StockDetail symbolInfo, boolean isSupport, DJChartView chartView, boolean isMainChart) {
        boolean bResult = false;

        // Any call, even with an equal param, marks the parameters as changed for
        // isChangeChartParam.
        mbChangeChartParam = true;

        // A null param swaps in a fresh placeholder and returns true at once, without passing
        // data, range or listeners to it.
        if (chartParam == null) {

            mSubOnTouch.removeChildTouchListener(mIndicatorDrawer);

            mIndicatorDrawer = new PlaceholderIndicator(mStyler, isMainChart);
            mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
            mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);

            mIndicatorDrawer.getLookupRect();

            mIndicatorDrawer.setContext(mContext);

            // 讓外面可以收到要不要要重畫的訊息
            bResult = true;
            mChartParam = chartParam;

            // The existing title drawer is kept but registered again and disabled, so it stops
            // drawing content until a real indicator is set.
            if (mIndicatorLookupValueDrawer != null) {
                mSubOnTouch.addChildTouchListener(mIndicatorLookupValueDrawer);
                mIndicatorLookupValueDrawer.setIsEnable(false);
            }

            if (mIndicatorDrawer != null) {
                mIndicatorDrawer.setParentDrawerRect(mDrawerRect);
                mIndicatorDrawer.setCoordinatePriceRect(mCoordinatePriceRect);
            }

            return bResult;
        }

        // A new indicator is built only on the first call or when the param differs by equals;
        // with an equal param the current indicator is kept and just refreshed by the steps below.
        if (mChartParam == null || !mChartParam.equals(chartParam)) {
            bResult = true;
            mChartParam = chartParam;

            // The old indicator is unregistered from the dispatcher before being replaced so it no
            // longer receives touches.
            mSubOnTouch.removeChildTouchListener(mIndicatorDrawer);

            mIndicatorDrawer = IndicatorFactory.createIndicator(chartParam.getChartType(), mStyler, isMainChart);
            mIndicatorDrawer.setIndicatorButtonClickListener(mListener);
            mIndicatorDrawer.setChartDoubleTapListener(mDoubleTapListener);

            mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);

            mSubOnTouch.addChildTouchListener(mIndicatorDrawer);

            if (mIndicatorDrawer != null) {
                mIndicatorDrawer.setParentDrawerRect(mDrawerRect);
                mIndicatorDrawer.setCoordinatePriceRect(mCoordinatePriceRect);
            }

        }

        // Runs for both new and kept indicators: it pushes every cached input so a newly created
        // indicator starts with the same data, range and geometry as the one it replaced.
        mIndicatorDrawer.setSymbolInfo(symbolInfo);

        mIndicatorDrawer.setSettingMode(mChartSettingModeType.getSettingModeType());

        mIndicatorDrawer.setChartIntradayData(mChartIntradayData);
        mIndicatorDrawer.setTick55DataList(mTick55DataList);
        mIndicatorDrawer.setTick60DataList(mTick60DataList);
        mIndicatorDrawer.setTick62DataList(mTick62DataList);
        mIndicatorDrawer.setRefProductDataList(mRefProductDataList);

        mIndicatorDrawer.setRange(mStartIndex, mRangeSize);
        mIndicatorDrawer.setChartDataAgent(mChartDataAgent);
        mIndicatorDrawer.setTimePosition(mTimePosition);
        mIndicatorDrawer.setTimeRangePosition(mTimeRangePosition);

        mIndicatorDrawer.setSupport(isSupport);
        mIndicatorDrawer.setChart(chartParam.getChartType(), chartParam);
        mIndicatorDrawer.setFrameRect(mFrameRect);
        mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
        mIndicatorDrawer.setPriceTextWidth(mPriceTextWidth);

        // The title rect comes from the indicator after its frame and top-space rects are set, so
        // it follows the current layout.
        Rect rectIndicatorTitle = mIndicatorDrawer.getLookupRect();

        // The title drawer is rebuilt on each non-null call; the old one is unregistered first so
        // the dispatcher does not hold two.
        if (mIndicatorLookupValueDrawer != null) {
            mSubOnTouch.removeChildTouchListener(mIndicatorLookupValueDrawer);
        }
        mIndicatorLookupValueDrawer = new ScrollableDrawer(mHolder, mTopDrawer, rectIndicatorTitle, mOnTouchListener, chartView);
        mIndicatorLookupValueDrawer.setIsEnable(true);
        mSubOnTouch.addChildTouchListener(mIndicatorLookupValueDrawer);

        mIndicatorDrawer.setContext(mContext);

        mIndicatorDrawer.setEventableCallback(mEventableCallback);

        // True only when the indicator object was replaced, which tells the caller a redraw is
        // needed.
        return bResult;
    }

    /**
     * 計算副圖框線與標題區位置
     *
     * @return 副圖框線範圍
     */
    public Rect calculateFrameRect() {
        // Reads padding, price-column width, text padding and title height from the style; the
        // price width is kept for updateChartParam.
        ChartTheme2.FrameStyle style = mStyler.getHelper();

        mFrameLeftPedding = style.m_frameLeftPedding; // 左邊間隔
        mPriceTextWidth = style.m_priceTextWidth; // 價格文字寬
        mTextPaddingY = style.m_textPaddingY;
        int m_textHight = style.m_textHight; // 標題文字高度

        // Stroke width is rounded up and half of it inset on each side so the frame's border stays
        // inside mDrawerRect; a 1.5 px stroke gives 2, so each inset is 1.
        int frameBorderW = (int) Math.ceil(mStyler.getPaint3().getStrokeWidth());

        // 若沒有初始化繪圖的位置，就只先設定兩個寬和高
        if (mDrawerRect.width() == 0 && mDrawerRect.height() == 0) {
            // An unsized drawer yields an all-zero frame and a title strip from the drawer top
            // down to 0.
            mFrameLeft = 0;
            mFrameTop = 0;
            mFrameRight = 0;
            mFrameBottom = 0;

            mPriceShowEndY = 0;
            mPriceShowStartY = 0;

            mFrameRect = new Rect(mFrameLeft, mFrameTop, mFrameRight, mFrameBottom);

            mIndicatorLookupDrawRect = new Rect(mFrameLeft, mDrawerRect.top, mFrameRight, mFrameTop);
        } else {
            // Example: drawer (0,100,500,300), padding 10, title height 20, stroke 2, price width
            // 60, digit height 15 gives left 0+10+1=11, top 100+20+1=121, right
            // 500-max(60,15)-1=439, bottom 300-1=299; the right side reserves the wider of the
            // price column and the sample digit height.
            int dateHeight = (int) mStyler.measureHeight("88888");

            // 計算實際繪圖邊界
            mFrameLeft = mDrawerRect.left + mFrameLeftPedding + (frameBorderW / 2);
            mFrameTop = mDrawerRect.top + m_textHight + (frameBorderW / 2); // top+標題文字高度
            mFrameRight = mDrawerRect.right - Math.max(mPriceTextWidth, dateHeight) - (frameBorderW / 2);
            mFrameBottom = mDrawerRect.bottom - (frameBorderW / 2);

            int border = (int) mStyler.getPaint3().getStrokeWidth();
            // Continuing the example with full width and a text height of 12, EndY is
            // 121+2+1+12=136; without full width it would be 124.
            if (mbDrawFullWidth) {
                int drawingHeight = TextDrawer.measureTextHeight(mStyler.getPaint2());
                mPriceShowEndY = mFrameTop + border + 1 + drawingHeight;
            } else {
                mPriceShowEndY = mFrameTop + border + 1;
            }
            // StartY is one pixel plus the border above the frame bottom, 299-2-1=296 in the
            // example.
            mPriceShowStartY = mFrameBottom - border - 1;

            mFrameRect = new Rect(mFrameLeft, mFrameTop, mFrameRight, mFrameBottom);

            // The title strip spans from the drawer top to the frame top and starts at the frame's
            // left edge.
            if (mbDrawFullWidth) {
                mIndicatorLookupDrawRect = new Rect(mFrameLeft, mDrawerRect.top, mDrawerRect.right, mFrameTop);
            } else {
                mIndicatorLookupDrawRect = new Rect(mFrameLeft, mDrawerRect.top, mFrameRight, mFrameTop);
            }
        }

        if (AppDebug.isDebuggable()) {
            logger.debug("calculateFrameDrawPosition mDrawerRect = " + mDrawerRect + ", mIndicatorLookupDrawRect = " + mIndicatorLookupDrawRect);
        }

        // The new geometry is passed to the indicator before its lookup rect is read, because that
        // rect depends on it.
        mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
        mIndicatorDrawer.setPriceTextWidth(mPriceTextWidth);
        mIndicatorDrawer.setFrameRect(mFrameRect);

        // The title drawer, if it exists, is moved to the recomputed title rect instead of being
        // rebuilt.
        Rect rectIndicatorTitle = mIndicatorDrawer.getLookupRect();
        if (mIndicatorLookupValueDrawer != null) {
            mIndicatorLookupValueDrawer.setDrawingRect(rectIndicatorTitle);
        }
        return mFrameRect;
    }

    /**
     * Each data setter caches the list for updateChartParam and also passes it straight to the
     * current indicator.
     */
    public void setChartIntradayData(DataSeries data) {
        mChartIntradayData = data;
        mIndicatorDrawer.setChartIntradayData(data);
    }
    public void setTick55DataList(ArrayList<TickRecord> OrgDataList) {
        mTick55DataList = OrgDataList;
        mIndicatorDrawer.setTick55DataList(OrgDataList);
    }
    public void setTick60DataList(ArrayList<MinuteBarRecord> OrgDataList) {
        mTick60DataList = OrgDataList;
        mIndicatorDrawer.setTick60DataList(OrgDataList);
    }
    public void setTick62DataList(ArrayList<MinBaseDiffRecord> OrgDataList) {
        mTick62DataList = OrgDataList;
        mIndicatorDrawer.setTick62DataList(OrgDataList);
    }
    public void setRefProductDataList(ArrayList<ChartDataPoint> OrgDataList) {
        mRefProductDataList = OrgDataList;
        mIndicatorDrawer.setRefProductDataList(OrgDataList);
    }

    public void setChartDataAgent(IChartDataAgent chartDataAgent) {
        mChartDataAgent = chartDataAgent;
        mIndicatorDrawer.setChartDataAgent(chartDataAgent);
    }

    public void setBarWidth(int w) {
        mBarWidth = w;
    }

    /**
     * Cached and forwarded; the cached size also decides the no-data case in drawLookupValue.
     */
    public void setRange(int startIndex, int rangeSize) {
        mRangeSize = rangeSize;
        mStartIndex = startIndex;
        mIndicatorDrawer.setRange(startIndex, rangeSize);
    }

    /**
     * Content is painted first, so the lookup line and title drawn in drawForeground appear on top
     * of it.
     */
    public void draw(Canvas canvas) {
        drawContent(canvas);
        drawForeground(canvas);
    }

    public void setSettingMode(int SettingModeType) {
    }

    /**
     * 繪製副圖容器
     *
     * @param canvas Canvas
     */
    public void drawContent(Canvas canvas) {
        // 沒有繪圖輪廓的話，就直接return
        if (mDrawerRect != null) {

            // Painting order sets the layering: background, frame fill, grid and overlay, border
            // and title, then trend data inside drawPermissionState, then the empty hook.
            drawBackgroundRect(canvas, mDrawerRect);

            drawFrame(canvas);

            drawIndicator(canvas);

            drawIndicatorLayer(canvas);

            drawPermissionState(canvas);

            drawEmpty(canvas);
        }
    }

    /**
     * 如果需要在其他繪圖內容上再繪圖，請override 這個方法
     *
     * @param canvas
     */
    public void drawForeground(Canvas canvas) {
        // 沒有繪圖輪廓的話，就直接return
        if (mDrawerRect != null) {
            // Lookup values go on top of everything drawContent painted.
            drawLookupValue(canvas);
        }
    }

    /**
     * 設定是否處於長按查價狀態
     *
     * @param IsLookup boolean
     */
    public void setLookup(boolean IsLookup) {
        mIsLookup = IsLookup;
    }

    /**
     * Does nothing here; it runs last in drawContent so an override can paint over the panel.
     */
    public void drawEmpty(Canvas canvas) {

    }

    public void setLookupData(TimePoint point, int lookupX) {
        mLookupData = point;
        mLookupX = lookupX;
    }

    public boolean isChangeChartParam() {
        return mbChangeChartParam;
    }

    public void setListener(TradeChartView.IndicatorClickListener listener) {
        mListener = listener;
        mIndicatorDrawer.setIndicatorButtonClickListener(listener);
    }

    public void setDoubleTapListener(TradeChartView.DoubleTapListener listener) {
        mDoubleTapListener = listener;
        mIndicatorDrawer.setChartDoubleTapListener(listener);
    }

    public void setPermissionNotifyStateCallback(AbsTrendChartDrawer.PermissionNotifyListener callback) {
        mPermissionNotifyStateCallback = callback;
    }


    /**
     * The color comes from the styler's getWidth value and fills the whole drawer rect with a new
     * Paint each call.
     */
    protected void drawBackgroundRect(Canvas canvas, Rect drawRect) {
        int backgroundColor = mStyler.getWidth();
        Paint paint = new Paint();
        paint.setColor(backgroundColor);
        canvas.drawRect(drawRect, paint);
    }

    protected void drawFrame(Canvas canvas) {
        // The frame fill uses the styler's getHeight value as its color, applied to the inner
        // frame only.
        fillFrame(canvas);
    }

    protected void drawIndicator(Canvas canvas) {

        // 這是四邊框線內的繪圖
        if (!mIndicatorDrawer.checkPermission()) {
            // 無權限不進行任何繪圖

            return;
        }

        // Without permission, both the grid and the overlay are skipped, leaving only the filled
        // frame inside the border.
        if (mbDrawTimeGrid) {
            drawTimeGrid(canvas);
        }

        mIndicatorDrawer.drawOverlay(canvas);
    }

    protected void drawIndicatorLayer(Canvas canvas) {

        // 這是四邊框的繪圖
        if (!mbDrawFullWidth) {
            // 外框
            drawFrameBorder(canvas);
        }
        // 標題背景
        mIndicatorDrawer.drawTitleBackground(canvas);
        // 指標標題
        mIndicatorDrawer.drawTitle(canvas);
        AppContextHolder.getInstance();
        // 是否顯示副圖下方的邊界線
        if (AppConfig.mbShowSubChartBottomSeparate) {
            // Drawn only when the global config flag is set, after the title so it lies over the
            // title background.
            mIndicatorDrawer.drawBottomSeparator(canvas);
        }
    }

    protected void drawPermissionState(Canvas canvas) {
        // 回報給上層權限狀態
        if (mIndicatorDrawer.checkPermission()) {
            // With permission, the parent gets false and an empty rect, and the indicator's main
            // content is drawn here, after the title layer.
            Rect rect = new Rect();
            mPermissionNotifyStateCallback.updatePermissionNotifyState(mChartSettingModeType.mSettingModeType, false, rect);
            drawTrendData(canvas);
            return;
        }
        // Without permission, the reported area runs across the drawer's full width from below the
        // title strip to the frame bottom, so the parent can cover the plot area.
        Rect rect = new Rect(mDrawerRect.left, mIndicatorLookupDrawRect.bottom, mDrawerRect.right, mFrameRect.bottom);
        mPermissionNotifyStateCallback.updatePermissionNotifyState(mChartSettingModeType.mSettingModeType, true, rect);
    }

    protected void drawLookupValue(Canvas canvas) {

        // 這是四邊框線的外面繪圖，所以全區域
        // 如果無權限的情況下繪製只顯示當日的指標
        if (!mIndicatorDrawer.checkPermission()) {

            // Without permission, only the indicator's paid-only title bitmap is shown, whether or
            // not a lookup is active.
            Bitmap data = mIndicatorDrawer.getPaidOnlyBitmap();

            if (data != null) {
                mIndicatorLookupValueDrawer.setContentBitmap(data);
                mIndicatorLookupValueDrawer.draw(canvas);
            }

            return;
        }

        // 主動點擊事件的繪圖
        if (mIsLookup) {
            // 有點擊的情況
            if (mLookupData == null) {
                // 無資料的情況

                Bitmap data = mIndicatorDrawer.getNoDataBitmap();

                // The lookup state is on but has no point, so the no-data title is shown and no
                // vertical line is drawn.
                if (data != null) {
                    mIndicatorLookupValueDrawer.setContentBitmap(data);
                    mIndicatorLookupValueDrawer.draw(canvas);
                }

                return;
            }

            // 繪製點擊的線
            drawLookupLine(canvas);

            // The line is drawn first so the title bitmap, drawn after it, stays on top.
            if (mIndicatorLookupValueDrawer != null && mLookupData != null) {
                // 繪製點擊的內容
                Bitmap data = mIndicatorDrawer.getLookupBitmap(mLookupData);

                if (data != null) {
                    mIndicatorLookupValueDrawer.setContentBitmap(data);
                    mIndicatorLookupValueDrawer.draw(canvas);
                }
            }

        } else if (mChartIntradayData != null) {
            // Without lookup, the title shows the default values; an empty visible range shows the
            // no-data bitmap instead.
            int size = mRangeSize;

            if (size == 0) {
                // 無資料的情況

                Bitmap data = mIndicatorDrawer.getNoDataBitmap();

                if (data != null) {
                    mIndicatorLookupValueDrawer.setContentBitmap(data);
                    mIndicatorLookupValueDrawer.draw(canvas);
                }

                return;
            }

            // For any positive size the decrement leaves it at 0 or more, so only the null check
            // on the title drawer decides whether the title is drawn.
            --size;

            if (size < 0) {
                size = 0;
            }

            if (size >= 0 && mIndicatorLookupValueDrawer != null) {
                // 繪製點擊的內容

                Bitmap data = mIndicatorDrawer.getLookupBitmap(mLookupData);

                if (data != null) {
                    mIndicatorLookupValueDrawer.setContentBitmap(data);
                    mIndicatorLookupValueDrawer.draw(canvas);
                }
            }
        }
    }

    protected void drawTrendData(Canvas canvas) {
        // 有時間位置但沒有資料時不繪製指標
        if (mChartIntradayData != null && mTimePosition != null && mChartIntradayData.getTotal() == 0) {
            if (AppDebug.isDebuggable()) {
                logger.debug("drawData::SubTrendChartDrawer-No_Data");
            }
            return;
        }

        // A chart with a time position but zero total points returns earlier, so the indicator
        // content is not drawn.
        mIndicatorDrawer.drawContent(canvas);
    }

    /**
     * 繪製繪製指標區邊框邊界線
     *
     * @param canvas Canvas
     */
    protected void drawFrameBorder(Canvas canvas) {
        // Draws the frame's four edges with the same border paint whose stroke width set the
        // half-stroke insets in calculateFrameRect.
        Paint paint = mStyler.getPaint3();

        // 上邊線
        canvas.drawLine(mFrameLeft, mFrameTop, mFrameRight, mFrameTop, paint);
        // 下邊線
        canvas.drawLine(mFrameLeft, mFrameBottom, mFrameRight, mFrameBottom, paint);
        // 左邊線
        canvas.drawLine(mFrameLeft, mFrameTop, mFrameLeft, mFrameBottom, paint);
        // 右邊線
        canvas.drawLine(mFrameRight, mFrameTop, mFrameRight, mFrameBottom, paint);
    }

    /**
     * 塗底色
     *
     * @param canvas Canvas
     */
    protected void fillFrame(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(mStyler.getHeight());
        canvas.drawRect(mFrameLeft, mFrameTop, mFrameRight, mFrameBottom, paint);
    }

    /**
     * 繪製時間格線
     *
     * @param canvas
     */
    protected void drawTimeGrid(Canvas canvas) {
        if (mChartIntradayData != null) {
            Paint paint = mStyler.getPaint4();

            // The start line is drawn even when no grid positions were set; after reset its X is
            // -1.
            canvas.drawLine(mGridStartTimeX, mFrameTop, mGridStartTimeX, mFrameBottom, paint);

            // 粗線
            if (mGridBoldTimeX != null) {
                // Bold and thin lines use the same paint here and differ only in which list holds
                // them.
                for (int x : mGridBoldTimeX) {
                    canvas.drawLine(x, mFrameTop, x, mFrameBottom, paint);
                }
            }

            // 細線
            if (mGridThinTimeX != null) {
                for (int x : mGridThinTimeX) {
                    canvas.drawLine(x, mFrameTop, x, mFrameBottom, paint);
                }
            }

        }
    }

    /**
     * 繪製長按時的X線
     *
     * @param canvas
     */
    protected void drawLookupLine(Canvas canvas) {
        if (mIsLookup) {
            // The line starts below the theme's sub-chart title height instead of at the title
            // strip's bottom, and ends at the frame bottom.
            Paint paint = mStyler.getPaint8();

            // 從標題區下方開始繪製
            int titleIndicatorHeight = ThemeManager.getInstance().getDimensionPixels(AppResources.dimen.dimen_ta_mode_title_indicator_height_sub_chart);

            // mLookupX is given in the canvas's X coordinates by setLookupData.
            canvas.drawLine(mLookupX, mDrawerRect.top + titleIndicatorHeight, mLookupX, mFrameBottom, paint);
        }
    }
}
