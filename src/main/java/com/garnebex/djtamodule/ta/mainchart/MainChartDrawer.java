package com.garnebex.djtamodule.ta.mainchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.base.res.ids.DimenRes;
import com.base.res.ids.IndicatorStringRes;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djtamodule.dataagent.data.ITADataAgent;
import com.garnebex.djtamodule.ta.chart.ChartDataReceiver;
import com.garnebex.djtamodule.ta.chart.TouchController;
import com.garnebex.djtamodule.ta.history.HistoryData;
import com.garnebex.djtamodule.ta.history.HistoryData.HistoryEntry;
import com.garnebex.djtamodule.ta.chart.bar.BarLayout;
import com.garnebex.djtamodule.ta.chart.bar.TickDataManager;
import com.garnebex.djtamodule.ta.chart.bar.scale.LinearPriceScale;
import com.garnebex.djtamodule.ta.indicator.draw.BaseIndicatorView;
import com.garnebex.djtamodule.ta.indicator.draw.IndicatorFactory;
import com.garnebex.djtamodule.ta.indicator.draw.NullIndicatorPainter;
import com.garnebex.djtamodule.ta.param.ChartTabSettings;
import com.garnebex.djtamodule.ta.view.ScrollableDrawer;
import com.garnebex.djtamodule.ta.view.TAView;
import com.garnebex.djtamodule.tacoreview.svc.symbol.taparam.TAParamPrefence;
import com.garnebex.djtamodule.tacoreview.ta.LookupListener;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;

import app.chart.ChartSettings;
import app.chart.PriceConverter;
import app.chart.render.ChartHandler;
import app.chart.render.points.RectOverlapTracker;
import app.chart.render.points.TickPoints;
import d.a.b.a.model.IndicatorSeries;
import app.draw.ArrowDrawer;
import app.draw.BoxDrawer;
import app.draw.TextDrawer;
import price.step.PriceLimitCalculator;
import price.step.VolumeScaleCalculator;
import app.chart.style.ChartTheme2;
import app.chart.style.api.DefaultBoxStyle;
import app.chart.style.api.DefaultTextStyle;
import app.chart.style.api.FrameTriangleStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds all layout rectangles, scales, window bounds and lookup state as fields shared by the
 * setters, layout, data-mapping and drawing methods. Most drawing methods read these fields
 * without re-checking them, so the setup order described for this drawer must be kept.
 */
public class MainChartDrawer {
    /**
     * (DEBUG) logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(MainChartDrawer.class);

    /** 1dp 的pixel數量 */
    private static final int oneDpPixel = (int) DensityUtils.scaleByDensity(1.0F,
            ThemeManager.getInstance().getDisplayMetrics2().densityDpi);

    /** not in operation */
    private static final int MODE_NONE = 0x00;

    //region attributes
    /** (external) the application context. */
    protected Context mContext;
    /** (external) style of chart-frame. */
    protected ChartSettings mStyler;
    /** (external) interface for top-drawer. */
    protected ChartDataReceiver mTopDrawer;
    /** (external) the formatter for y-axis text format. */
    protected PriceConverter mFormatter;
    /** (external) data agent */
    protected ITADataAgent mTADataAgent;
    /** (external) first x in the bottom line of period grid */
    protected int mGridStartTimeX;
    /** (external) time points for period grid */
    protected ArrayList<Integer> mGridBoldTimeX;
    /** (external) time points for period grid */
    protected ArrayList<Integer> mGridThinTimeX;
    /** (internal) map of price of y axis value to price y-axis text */
    protected LinkedHashMap<Double, String> mGridPrice;
    /** (external) The data holder */
    protected HistoryData mTAHistoryData;
    /** (external) The time layout */
    protected BarLayout mTimePosition;
    /** (internal) The Data Position Array */
    protected TickDataManager mTADataPosition;
    /** (internal) The Price layout */
    protected IndicatorSeries mPricePosition;
    /** (internal) The entity list of lookup */
    protected HistoryEntry mLookupData;
    /** (external) The true drawer rect */
    protected Rect mDrawerRect;
    /** (external) The touch handler */
    protected TaGestureHandler mMainOnTouch;
    /** (external) The symbol information. */
    protected StockDetail mSymbolInfo;
    /** (external) frequency for formatting time. **/
    protected int mFreq;
    /** (external) width of one bar **/
    protected int mBarWidth;
    /** (internal) number of bars in the visible range */
    protected int mRangeSize;
    /** (internal) starting data index of the visible range */
    protected int mStartIndex;
    /** (internal) The backing bitmap for faster drawing. */
    protected Bitmap mCacheBitmap;
    /**
     * Plain counter field that none of the methods here read or write.
     */
    protected int bitmap = 0;
    /** (internal) Ture when user hold on the graph */
    protected boolean mIsLookup = false;
    /** (internal) x of lookup cross-line */
    protected int mLookupX;
    /** (internal) y of lookup cross-line */
    protected int mLookupY;

    /** (external) parameter of TA settings */
    protected TAParam mTAParam;
    /** (internal) The drawer for indicator */
    protected BaseIndicatorView mIndicatorDrawer;
    /** (external) The drawer holder */
    protected SurfaceHolder mHolder;
    /** (external) parameters for TA view. */
    protected TAView.IndicatorButtonClickListener mListener;
    /** (external) double tap listener for chart. */
    protected TAView.ChartDoubleTapListener mDoubleTapListener;
    /**
     * (internal) The value drawer for the lookup information box.
     */
    protected ScrollableDrawer mLookupValueDrawer;
    /**
     * (internal) The value drawer for indicator.
     */
    protected ScrollableDrawer mIndicatorLookupValueDrawer;
    /**
     * (internal) The drawing rect of lookup value drawer.
     */
    protected Rect mIndicatorLookupDrawRect;
    /** (external) */
    protected ChartHandler mEventableCallback = null;

    /** (internal) The drawing related rectangle. */
	protected Rect mFrameRect;
	/**
	 * Frame edges in drawer coordinates, filled by computeLayout and read by every drawing method;
	 * the top edge is replaced there by mOriginalIndicatorHeight after first being computed from
	 * the drawer top.
	 */
	protected int mFrameLeft;
	protected int mFrameTop;
	protected int mFrameRight;
	protected int mFrameBottom;
    /** (internal) @see DimenRes.dimen_ta_mode_title_indicator_height_main_chart */
    protected int mOriginalIndicatorHeight;
    /** (internal) relative y axis of bottom of price */
    protected int mPriceOffsetY;
    /** (internal) the padding used inside the frame. */
    protected int mFrameLeftPedding;
    /** (internal) right text field width */
    protected int mPriceTextWidth;
    /** (internal) end level of number display */
    protected int mPriceShowEndY;
    /** (internal) first level of number display start */
    protected int mPriceShowStartY;
    /** (internal) top text field height */
    protected int mTextPaddingY;
    /** (external callback) handle to operate data */
    protected LookupListener mLookupWindowCallback = null;
    /** (external) should show lookup windows/ overlap ? */
    protected boolean mbUseFloatingLookupWindow = false;
    /** (external) 是否要畫格子 */
    protected boolean mbDrawTimeGrid = true;
    /** (external) 是否要畫交易時段的第一決 格子 */
    protected boolean mbDrawFirstIndexTimeGrid = false;
    /**
     * When true, drawBar paints a volume column rising from the frame bottom beneath each candle
     * body.
     */
    protected boolean mbSupportOverlapVolume = false;
    private final int DEFAULT_VOLUME_DISPLAY_RATIO = 4;
    /**
     * Fraction of the frame height reached by the largest visible volume; with 0.25 and a frame
     * 400 px tall, the largest volume column is 100 px high.
     */
    protected double mOverlapVolumeDisplayRatio = 0.25;
    /** 要畫全圖寬或是減去畫價格的空間*/
    protected boolean mbDrawFullWidth = true;
    /** 要求 lookup box 畫四個圓角 */
    protected boolean mbDrawRadius = false;

    /**
     * 紀錄已經畫過了的區域
     */
    protected RectOverlapTracker mDrawedRects;

    /**
     * Copied into every indicator drawer this class creates; when false, computeLayout gives the
     * indicator title row zero height and zero price width.
     */
    protected boolean mbDrawIndicatorArea = true;

    //endregion

    /**
     * <p>
     * Constructor.
     * <p>
     *
     * @param context
     * @param styler
     * @param topDrawer
     * @param touchController
     * @param formatter
     */
    public MainChartDrawer(Context context,
                           ChartSettings styler,
                           ChartDataReceiver topDrawer,
                           TouchController touchController,
                           PriceConverter formatter,
                           SurfaceHolder holder) {
        // Only references are stored here; no layout is computed, so setDrawerRect and
        // computeLayout must follow before drawing.
        mContext = context;
        mStyler = styler;
        mTopDrawer = topDrawer;
        mFormatter = formatter;

        // Wraps the touch controller in a gesture handler; child listeners such as the lookup
        // drawers and the indicator are added to it later by computeLayout and updateTAParam.
        mMainOnTouch = new TaGestureHandler(touchController, mContext);

        // Tracks the price-label rectangles already drawn in a frame, so drawPriceGrid can drop
        // labels that would overlap.
        mDrawedRects = new RectOverlapTracker();

        mHolder = holder;
        // Starts with a null painter, so mIndicatorDrawer exists before any TAParam is set and the
        // setters can forward to it directly.
        mIndicatorDrawer = new NullIndicatorPainter(mStyler);
        mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
        mIndicatorDrawer.setModeType(ChartTabSettings.MAIN_CHART);
        mIndicatorDrawer.setContext(mContext);
    }

    //region setter
    /**
     * Set the styler.
     *
     * @param styler
     */
    public void setStyler(ChartSettings styler) {
        mStyler = styler;
        // Forwards the style, so the indicator layer draws with the same chart styles as the bars.
        mIndicatorDrawer.setStyler(mStyler);
    }

    /**
     * set the formatter for y-axis to use.
     *
     * @param formatter
     */
    public void setFormatter(PriceConverter formatter) {
        mFormatter = formatter;
        // The indicator layer is given the same formatter used for the y-axis labels.
        mIndicatorDrawer.setFormatter(mFormatter);
    }

    /**
     * Reset the time-dependent attributes
     */
    public void reset() {
        // Clears everything that depends on the current symbol and frequency; -1 marks that there
        // is no first grid line position yet.
        mGridStartTimeX = -1;
        // The grid lists become empty rather than null, so drawTimeGrid draws no vertical lines
        // until setGridTimes runs.
        mGridBoldTimeX = new ArrayList<Integer>();
        mGridThinTimeX = new ArrayList<Integer>();
        mTimePosition = null;
        // After reset the price scale and the point store are null, so getPricePosition and
        // getTADataPosition must be called again before setRange or reloadData.
        mPricePosition = null;
        mGridPrice = null;
        mTADataPosition = null;
        mTADataAgent = null;
        mTAHistoryData = null;
        mRangeSize = 0;
        mStartIndex = 0;
        mLookupData = null;
        mIsLookup = false;
        // The current indicator drawer is reset in place, not replaced, so its listeners and touch
        // registration stay as they are.
        mIndicatorDrawer.reset();
        mDrawedRects = new RectOverlapTracker();
        // Drops the cached bitmap so no image from the previous data set is reused.
        mCacheBitmap = null;
    }

    /**
     * set the rectangle of this chart layer. (lower level)
     *
     * @param rect
     */
    public void setDrawerRect(Rect rect) {
        // computeLayout reads all four edges of this rect, so it must be set before layout.
        mDrawerRect = rect;
    }

    /**
     * get the touch handler.
     * <p>
     *     This object will use the touch handler to resolve lookup-mode.
     * </p>
     *
     * @return
     */
    public TouchHandler getTouchHandler() {
        // Returns the handler that also owns the child listeners registered by this class, so
        // callers and this drawer share one lookup state.
        return mMainOnTouch;
    }

    /**
     * set or get the axis of time (x-axis).
     *
     * @param timeLayout
     */
    public void setTimePosition(BarLayout timeLayout) {
        mTimePosition = timeLayout;
        // The indicator drawer gets the same time layout, so its points line up with the bars on
        // x.
        mIndicatorDrawer.setTimePosition(mTimePosition);
    }

    /**
     * set the time-stamps of grids.
     *
     * @param startTimeX
     * @param boldTimeX
     * @param thinTimeX
     */
    public void setGridTimes(int startTimeX,
                             ArrayList<Integer> boldTimeX,
                             ArrayList<Integer> thinTimeX) {
        // The lists are kept by reference and drawTimeGrid iterates them on every frame, so
        // changes the caller makes to them later show up on the next draw.
        mGridStartTimeX = startTimeX;
        mGridBoldTimeX = boldTimeX;
        mGridThinTimeX = thinTimeX;
    }

    /**
     * 設定圖表指標的TAParam參數設定
     * @param param
     * @return true 表示指標已更換; false 表示參數相同未變更
     */
    public boolean updateTAParam(TAParam param, StockDetail symbolInfo, int freq, boolean isSupportTAIndicator) {
        // Stays true in the null branch and in the changed-parameter branch; only a non-null param
        // equal to the current one (by TAParam.equals) makes it false.
        boolean isSuccess = true;
        // A null param installs a NullIndicatorPainter; it receives the previous mTAParam together
        // with TechnicalIndicator.None before mTAParam is cleared.
        if (param == null) {
            // The old drawer is removed from the gesture handler before it is replaced, so touch
            // events reach only the drawer that is current.
            mMainOnTouch.removeChildTouchListener(mIndicatorDrawer);
            mIndicatorDrawer = new NullIndicatorPainter(mStyler);
            mIndicatorDrawer.setIsSupport(isSupportTAIndicator);
            mIndicatorDrawer.setTAAndParam(TechnicalIndicator.None, mTAParam);
            mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
            mIndicatorDrawer.setIndicatorButtonClickListener(mListener);
            mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
            mIndicatorDrawer.setContext(mContext);

            // update scrollable drawer
            Rect drawingRect = mIndicatorDrawer.computeRects();
            // The old indicator value drawer is unregistered only once computeLayout has set
            // mIndicatorLookupDrawRect.
            if(mIndicatorLookupDrawRect != null){
                mMainOnTouch.removeChildTouchListener(mIndicatorLookupValueDrawer);
            }
            // A new scrollable drawer is built over the rect that computeRects returns for the
            // indicator values.
            mIndicatorLookupValueDrawer = new ScrollableDrawer(mHolder,mTopDrawer,drawingRect);
            mIndicatorLookupValueDrawer.setEnable(true);
            // The indicator is registered first and its value drawer second, the same order as in
            // the other branch.
            mMainOnTouch.addChildTouchListener(mIndicatorDrawer);
            mMainOnTouch.addChildTouchListener(mIndicatorLookupValueDrawer);
            // mTAParam becomes null here, so the next non-null param never compares equal and
            // always rebuilds the drawer.
            mTAParam = param ;
        } else {
            if (mTAParam != null && mTAParam.equals(param)) {
                // Same parameters: the drawer is kept, but the frequency, symbol and data reload
                // below still run, with isSuccess false.
                isSuccess = false;
            } else {
                mTAParam = param;
                mMainOnTouch.removeChildTouchListener(mIndicatorDrawer);
                // The factory picks a painter for the TA type; the new drawer starts empty, so
                // every piece of state the old one had is copied into it below.
                mIndicatorDrawer = IndicatorFactory.create(mTAParam.getTAType(), mStyler);
                mIndicatorDrawer.setModeType(ChartTabSettings.MAIN_CHART);
                mIndicatorDrawer.setHistoryData(mTAHistoryData);
                // Gives the new drawer the current visible window, so its values cover the same
                // bars as the main chart.
                mIndicatorDrawer.setRange(mStartIndex, mRangeSize);
                mIndicatorDrawer.setTADataAgent(mTADataAgent);
                mIndicatorDrawer.setTimePosition(mTimePosition);
                mIndicatorDrawer.setPricePosition(mPricePosition);
                mIndicatorDrawer.setIsSupport(isSupportTAIndicator);
                mIndicatorDrawer.setTAAndParam(mTAParam.getTAType(), mTAParam);
                // mFrameRect and mIndicatorLookupDrawRect are null until computeLayout has run at
                // least once.
                mIndicatorDrawer.setFrameRect(mFrameRect);
                mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
                mIndicatorDrawer.setIndicatorButtonClickListener(mListener);
                mIndicatorDrawer.setChartDoubleTapListener(mDoubleTapListener);
                mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);

                // update scrollable drawer
                Rect drawingRect = mIndicatorDrawer.computeRects();
                if(mIndicatorLookupDrawRect != null){
                    mMainOnTouch.removeChildTouchListener(mIndicatorLookupValueDrawer);
                }
                mIndicatorLookupValueDrawer = new ScrollableDrawer(mHolder, mTopDrawer, drawingRect);
                mIndicatorLookupValueDrawer.setEnable(true);
                mMainOnTouch.addChildTouchListener(mIndicatorDrawer);
                mMainOnTouch.addChildTouchListener(mIndicatorLookupValueDrawer);
            }
        }

        // Applies to all three branches; drawLookupLine formats the lookup date with this
        // frequency.
        mFreq = freq;

        mSymbolInfo = symbolInfo;
        mIndicatorDrawer.setSymbolInfo(mSymbolInfo);

        // mSymbolInfo must be non-null here, since its market type is read without a check.
        boolean isTwFuture = isTwFutureContract(
                mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());

        if (mPricePosition != null) {
            // The price scale is hidden for TW_FUTURE symbols with sub-type 1, and its low value
            // takes the formatter's decimal scale.
            mPricePosition.setVisible(!isTwFuture);
            mPricePosition.setLowValue(getFormatterScale());
        }

        if (mTAHistoryData != null) {
            // reloadData(true) detaches the indicator drawer after remapping the points;
            // reloadData(false) checks indicator visibility and resumes the indicator.
            reloadData(isSuccess);
        }
        mIndicatorDrawer.setContext(mContext);
        // The callback stored by setEventableCallback reaches the indicator drawer only here, so a
        // new callback takes effect on the next updateTAParam.
        mIndicatorDrawer.setEventableCallback(mEventableCallback);
        return isSuccess;
    }
    //endregion

    /**
     * Compute our layout.
     * <p>
     * <p>
     * The height and width <b>MUST</b> be decided by the container.
     *
     * @return
     */
    public Rect computeLayout() {

        ChartTheme2.FrameStyle helper = mStyler.getHelper();
        // Paddings and text sizes come from the styler's frame style each time, so a styler change
        // takes effect on the next layout.
        mFrameLeftPedding = helper.m_frameLeftPedding;
        mPriceTextWidth = helper.m_priceTextWidth;
        mTextPaddingY = helper.m_textPaddingY;
        int textHight = helper.m_textHight;

        // The title row uses the lookup height dimension; it is reset to zero below when the
        // indicator area is hidden.
        int titleHeight = ThemeManager.getInstance().getDimensionPixels(DimenRes.dimen_ta_mode_lookup_height);
        // The width of a five-digit sample is measured and acts as a lower bound for the right
        // margin, next to mPriceTextWidth.
        int priceWidth = (int) mStyler.measureHeight("88888");
        // Stroke width of the frame border paint, rounded up; half of it insets each frame edge so
        // a border line centred on that edge stays inside the drawer rect.
        int stokeWidth = (int) Math.ceil(mStyler.getPaint3().getStrokeWidth());
        mOriginalIndicatorHeight = ThemeManager.getInstance().getDimensionPixels(DimenRes.dimen_ta_mode_title_indicator_height_main_chart);
        ThemeManager.getInstance().getDimensionPixels(DimenRes.dimen_ta_mode_title_indicator_button_margin_h);

        // indicator 沒有要畫的話，所佔據的空間為 0
        if (!mIndicatorDrawer.isDrawIndicatorArea()){
            // With the indicator area hidden, the right margin falls back to mPriceTextWidth alone
            // and mPriceShowEndY equals mOriginalIndicatorHeight.
            titleHeight = 0;
            priceWidth = 0;
        }

        mFrameLeft = mDrawerRect.left + mFrameLeftPedding + (stokeWidth / 2);
        mFrameTop = mDrawerRect.top + textHight + (stokeWidth / 2);
        // Reserves the larger of the two price widths on the right; for example drawer right 1080,
        // mPriceTextWidth 120, priceWidth 90 and stroke 2 give 1080 - 120 - 1 = 959.
        mFrameRight = mDrawerRect.right - Math.max(mPriceTextWidth, priceWidth) - (stokeWidth / 2);
        mFrameBottom = mDrawerRect.bottom - (stokeWidth / 2);

        mPriceOffsetY = mOriginalIndicatorHeight;
        // The frame top is replaced by the indicator height, so the frame starts directly below
        // the indicator strip.
        mFrameTop = mOriginalIndicatorHeight;
        // The price span runs from mPriceShowStartY at the bottom to mPriceShowEndY at the top;
        // with indicator height 40, title 36 and frame bottom 799, prices map between y 759 and y
        // 76.
        mPriceShowEndY = mOriginalIndicatorHeight + titleHeight;
        mPriceShowStartY = mFrameBottom - mOriginalIndicatorHeight;

        Rect rect = null;
        if (mIndicatorDrawer.isDrawIndicatorArea()){
            // With the indicator area shown, the lookup strip sits directly below the indicator
            // strip and is titleHeight tall.
            rect = new Rect(mFrameLeft,
                    mOriginalIndicatorHeight,
                    mDrawerRect.right,
                    mOriginalIndicatorHeight + titleHeight);
        }else{  // 畫寬的lookup box
            // With the indicator area hidden, the lookup strip starts at y 0 and uses the full
            // lookup height dimension.
            int _lookupHeight = ThemeManager.getInstance().getDimensionPixels(DimenRes.dimen_ta_mode_lookup_height);
            rect = new Rect(mFrameLeft
                    , 0
                    , mDrawerRect.right
                    , _lookupHeight
                );
        }

        // update scrollable drawer
        if (mLookupValueDrawer != null) {
            // The previous lookup drawer is unregistered before it is replaced, so repeated
            // layouts do not leave several lookup drawers on the gesture handler.
            mMainOnTouch.removeChildTouchListener(mLookupValueDrawer);
        }
        // A new lookup drawer is made on every layout; setLookupMode enables it later when lookup
        // starts.
        mLookupValueDrawer = new ScrollableDrawer(mHolder, mTopDrawer, rect);

        mFrameRect = new Rect(mFrameLeft, mFrameTop, mFrameRight, mFrameBottom);

        // 左上角黑色半透明Box
        if(mbDrawFullWidth){
            // In full-width mode the indicator-value box reaches the drawer's right edge and
            // covers the price column; otherwise it stops at the frame's right edge.
            mIndicatorLookupDrawRect = new Rect(mFrameLeft, mDrawerRect.top,
                    mDrawerRect.right , mFrameTop);
        }else{
            mIndicatorLookupDrawRect = new Rect(mFrameLeft, mDrawerRect.top,
                    mFrameRight , mFrameTop);
        }

        // The indicator needs the final frame and top-space rects before computeRects can place
        // its title and buttons.
        mIndicatorDrawer.setFrameRect(mFrameRect);
        mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
        mIndicatorDrawer.computeRects();
        mMainOnTouch.addChildTouchListener(mLookupValueDrawer);
        // Both the lookup drawer and the indicator drawer are registered again after each layout.
        mMainOnTouch.addChildTouchListener(mIndicatorDrawer);

        // update scrollable drawer
        Rect drawingRect = mIndicatorDrawer.computeRects();
        // An existing indicator value drawer is resized to the recomputed rect; if there is none
        // yet, updateTAParam creates it.
        if (null != mIndicatorLookupValueDrawer) {
            mIndicatorLookupValueDrawer.setDrawingRect(drawingRect);

        }

        // The returned frame is the area where bars and price lines are drawn; the caller uses it
        // to size neighbouring layers.
        return mFrameRect;
    }

    /**
     * @return the price position.
     */
    public IndicatorSeries getPricePosition() {
        // The price scale is hidden for TW_FUTURE sub-type 1 symbols, and remains visible when no
        // symbol is set yet.
        boolean isPriceDiff = false;
        if (mSymbolInfo != null) {
            isPriceDiff = isTwFutureContract(
                    mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());
        }
        if (null == mPricePosition) {
            // Created once, with the vertical pixel span taken at this moment, so computeLayout
            // must already have set mPriceShowStartY and mPriceShowEndY; later span changes go
            // through applyPriceRange.
            LinearPriceScale priceScale = new LinearPriceScale(0.16, 0, mPriceShowStartY, mPriceShowEndY, !isPriceDiff, getFormatterScale());
            mPricePosition = priceScale;
            // The indicator drawer shares this scale object, so both layers map prices to the same
            // y values.
            mIndicatorDrawer.setPricePosition(priceScale);
        } else {
            // An existing scale only has its visibility refreshed; its range and span are left as
            // they are.
            mPricePosition.setVisible(!isPriceDiff);
        }
        return mPricePosition;
    }

    /**
     * Get scale of text decimal points.
     *
     * @return
     */
    private double getFormatterScale(){
        // Returns 0 when no formatter has been set.
        double scale = 0.0;
        if (mFormatter != null) {
            scale = mFormatter.getScale();
        }
        return scale;
    }

    /**
     * Check whether the symbol is from TW-Future(台灣期貨) and the sub-type value is 1.
     *
     * @param st
     * @param sst
     * @return
     */
    private boolean isTwFutureContract(int st, int sst) {
        // True only for a TW_FUTURE market value combined with sub-type 1; callers hide the price
        // scale in that case.
        return st == MarketType.TW_FUTURE.getValue()
                && sst == 1;
    }

    /**
     * Creates the point store lazily; if this runs before setRange it is sized to 0 until setRange
     * resizes it.
     */
    public TickDataManager getTADataPosition() {
        if (mTADataPosition == null) {
            mTADataPosition = new TickDataManager();
            mTADataPosition.resize(mRangeSize);
        }
        return mTADataPosition;
    }

    /**
     * Re-applies the pixel span after a new layout; mPricePosition must already exist.
     */
    public void applyPriceRange() {
        mPricePosition.setSpan(mPriceShowStartY, mPriceShowEndY);
    }

    /**
     * Remaps the window ending at mStartIndex: it refits the price scale, rebuilds the grid and
     * points, then resumes the indicator.
     */
    public void updateVisibleWindow() {
        // Lowest index in the window; entries from this index up to mStartIndex give offsets 0 to
        // mRangeSize - 1, for example start 99 and range 50 give 50 to 99.
        int index = mStartIndex - mRangeSize + 1;
        // Only when mStartIndex is past the data, the assignment inside the condition clamps it to
        // the last index as a side effect; with 30 entries, start 99 and range 50, the start
        // becomes 29 and 50 > 29 resets the lower bound to 0.
        if(mStartIndex >= mTAHistoryData.getTotal() && index > (mStartIndex = mTAHistoryData.getTotal() - 1)){
            index = 0;
        }
        if (index < 0) {
            index = 0;
        }

        // The slice is requested with the higher index first and the lower bound second, the same
        // order drawDataBars uses.
        List<HistoryEntry> subList = mTAHistoryData.subList(mStartIndex, index);
        // The scale is reset before the slice is scanned, so calcPricePosition starts from a fresh
        // scale for this window.
        mPricePosition.reset();

        boolean isPriceDiff = isTwFutureContract(
                mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());

        mPricePosition.setVisible(!isPriceDiff);
        // The low value is the formatter's decimal scale, which computePriceGrid multiplies by the
        // text height.
        mPricePosition.setLowValue(getFormatterScale());

        isIndicatorVisible();

        // Order matters: the range is fitted first, computePriceGrid then adjusts the scale's
        // width and height, and only after that are points mapped through indexOfValue.
        calcPricePosition(subList);

        computePriceGrid();

        // Cleared and resized so no points from the previous window remain.
        mTADataPosition.clear();
        mTADataPosition.resize(mRangeSize);
        for (HistoryEntry entry : subList) {
            if (entry != null) {
                // addDataPoint also skips entries whose offset falls outside the window.
                addDataPoint(entry);
            }
        }

        resumeIndicator();
    }

    /**
     * Remaps the current window and, depending on the flag, either resumes the indicator or
     * detaches it.
     */
    public void reloadData(boolean isUpdateTAData) {
        // Unlike updateVisibleWindow, the lower bound is one lower (start 99 and range 50 give 49)
        // and mStartIndex is not clamped; entry 49 has offset 50 and is then skipped by the offset
        // checks.
        int index = mStartIndex - mRangeSize < 0 ? 0 : mStartIndex - mRangeSize;
        List<HistoryEntry> subList = mTAHistoryData.subList(mStartIndex, index);
        mPricePosition.reset();

        boolean isPriceDiff = isTwFutureContract(
                mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());

        logger.debug("isPriceDiff = {} st = {}  sst = {}  id = ",isPriceDiff,
                mSymbolInfo.getMarketType(), mSymbolInfo.getSubSymbolType(),
                mSymbolInfo.getCode());

        mPricePosition.setVisible(!isPriceDiff);
        // When the indicator was just replaced, the visibility check is skipped and the drawer is
        // detached at the end instead of resumed.
        if (!isUpdateTAData) {
            isIndicatorVisible();
        }
        // The same order as updateVisibleWindow: range first, then grid, then points, since point
        // y values depend on the final scale.
        calcPricePosition(subList);

        computePriceGrid();

        mTADataPosition.clear();
        mTADataPosition.resize(mRangeSize);
        for (HistoryEntry entry : subList) {
            if (entry != null) {
                addDataPoint(entry);
            }
        }

        if (!isUpdateTAData) {
            resumeIndicator();
        } else {
            // Called after the points are rebuilt, when isUpdateTAData is true.
            mIndicatorDrawer.onDetached();
        }
    }

    /**
     * Builds an ordered map from price to label text, starting at the top of the scale and
     * stepping down.
     */
    public void computePriceGrid() {
        // A new map is made on every call, so with no scale or no history the grid is empty and
        // drawPriceGrid draws only the bottom line in full-width mode.
        mGridPrice = new LinkedHashMap<Double, String>();
        if (mPricePosition == null) {
            return;
        }
        if (mTAHistoryData != null && mTAHistoryData.getTotal() > 0) {
            int maxTextH ;
            double step = 0;
            DefaultTextStyle tticPaint = mStyler.getPaint2();
            // Text height of the label style, used with the scale's low value to form the value
            // passed to updateRange.
            maxTextH = TextDrawer.measureTextHeight(tticPaint);
            // n等分點，扣除上下最邊邊的，為n+1
            int partCount = 5;
            // The range is split into five parts to get a first estimate of the step; base 110 and
            // top 100 give 2.
            double tempStep = (mPricePosition.getBaseValue() - mPricePosition.getTopValue()) / partCount;
            double temp = 0;

            double maxV = mPricePosition.getBaseValue();
            double minV = mPricePosition.getTopValue();
            double originUp = maxV;
            double originDown = minV;

            double n = mPricePosition.getLowValue() * maxTextH;
            mFormatter.updateRange(maxV, minV, partCount, n);
            temp = mFormatter.getValue();
            // The formatter picks the step from the interval tempStep ± temp; if it returns 0,
            // temp itself becomes the step.
            step = mFormatter.formatRange(tempStep, tempStep + temp, tempStep - temp
                    , true).first;
            if (step == 0) {
                step = temp;
            }

            // 抓最接近的 Y 軸價格
            Pair2<Double, String> tempData = mFormatter.formatPair(maxV, true, maxV + step / 2);
            // The top price is snapped with a bound half a step above it; the result becomes the
            // scale's width and the first grid value. Pairs are compared by identity with
            // InvalidPricePair.
            if (tempData != PriceConverter.InvalidPricePair) {
                mPricePosition.setWidth(tempData.first);
                maxV = tempData.first.doubleValue();
            }

            // The first label is the snapped top, kept within the original range from originUp to
            // originDown.
            tempData = mFormatter.formatRange(maxV, originUp, originDown, true);
            if (tempData != PriceConverter.InvalidPricePair) {
                mGridPrice.put(tempData.first, tempData.second);
                // Steps go through PriceLimitCalculator.subtract, and each valid pair goes into
                // the map; insertion order keeps the labels from top to bottom, and a repeated
                // price overwrites its label.
                double nextPrice = PriceLimitCalculator.subtract(tempData.first, step);
                // The step must be positive, or the loop below would never move down to
                // originDown.
                if (step > 0) {
                    // With top 110, step 2 and originDown 100, this adds 108, 106, 104 and 102,
                    // then stops at 100.
                    while (nextPrice > originDown) {
                        tempData = mFormatter.formatPair(nextPrice, false, originDown);
                        logger.debug("calculatePriceGrid pricePair = "  + tempData.first + ", string  = " + tempData.second);
                        if (tempData != PriceConverter.InvalidPricePair) {
                            mGridPrice.put(tempData.first, tempData.second);
                        }
                        nextPrice = PriceLimitCalculator.subtract(nextPrice, step);
                    }

                    // The value at or below the bottom is formatted with a bound half a step
                    // lower, for example 100 with bound 99; it becomes the scale height and the
                    // last grid label.
                    tempData = mFormatter.formatPair(nextPrice, false, originDown - step / 2);
                    if (tempData != PriceConverter.InvalidPricePair) {
                        mPricePosition.setHeight(tempData.first.doubleValue());
                        mGridPrice.put (tempData.first, tempData.second);
                    }
                }
            }
        }
    }

    /**
     * Reports whether the indicator drawer currently has data.
     */
    public boolean isIndicatorVisible() {
        return mIndicatorDrawer.hasData();
    }

    /**
     * Pause the running indicator. (External call)
     */
    public void pauseIndicator() {
        // Forwards to the indicator's onDataChanged.
        mIndicatorDrawer.onDataChanged();
    }

    /**
     * Resume the indicator use the specific parameter. (external call)
     */
    public void resumeIndicator() {
        // Forwards to the indicator's onParamChanged, which the reload paths call after the points
        // are rebuilt.
        mIndicatorDrawer.onParamChanged();
    }

    /**
     * Calculate the position of price chart (y axis).
     *
     * @param history
     * @return
     */
    public boolean calcPricePosition(HistoryData history) {
        // Scans the history's own start-to-end slice; calcPricePosition still keeps only entries
        // inside the current window.
        return calcPricePosition(history.subList(history.getStartIndex(), history.getEndIndex()));
    }

    /**
     * Calculate the position of price chart (y axis).
     *
     * @param history
     * @return true if value changed
     */
    protected boolean calcPricePosition(List<HistoryEntry> history) {

        // Stays false when the scale is null or no entry lies in the window.
        boolean priceChange = false;

        if (mPricePosition != null) {
            // INVALID_VALUE means "not set yet", so the first entry in the window fills all three
            // values whatever its size.
            double maxHigh = DataConstants.INVALID_VALUE, minLow = DataConstants.INVALID_VALUE, maxOffset = DataConstants.INVALID_VALUE;
            for (HistoryEntry i : history) {
                if (i != null) {
                    int offset = mStartIndex - i.mIndex;
                    // An entry counts only when its offset lies in 0 to mRangeSize - 1; null
                    // entries are skipped.
                    if (offset < mRangeSize && offset >= 0) {
                        double higher = i.getHigh();
                        double low = i.getLow();
                        double offsetValue = i.getVolume();
                        if (higher > maxHigh || maxHigh == DataConstants.INVALID_VALUE) {
                            maxHigh = higher;
                        }
                        if (low < minLow || minLow == DataConstants.INVALID_VALUE) {
                            minLow = low;
                        }
                        if (offsetValue > maxOffset || maxOffset == DataConstants.INVALID_VALUE) {
                            maxOffset = offsetValue;
                        }
                    }
                }
            }

            boolean upChanged = false;
            boolean downChanged = false;

            if (maxHigh != DataConstants.INVALID_VALUE) {
                // upChanged and downChanged take the boolean results of isAboveValue and
                // isBelowValue for the window's highest high and lowest low.
                upChanged = mPricePosition.isAboveValue(maxHigh);
            }
            if (minLow != DataConstants.INVALID_VALUE) {
                downChanged = mPricePosition.isBelowValue(minLow);
            }

            if (maxOffset != DataConstants.INVALID_VALUE){
                // The largest visible volume is stored as the scale's offset; drawBar divides each
                // bar's volume by it.
                mPricePosition.setOffset(maxOffset);
            }

            logger.debug("calculatePricePosition up = " + mPricePosition.getBaseValue()
                    + ", down = " + mPricePosition.getTopValue());

            // check should update chart?
            if (upChanged || downChanged) {
                // The result is true when either bound call returned true.
                priceChange = true;
            }
        }

        return priceChange;
    }

    /**
     * Add a data point to the chart.
     *
     * @param data
     */
    public void addDataPoints(HistoryData data) {
        // Passes every entry of the history's start-to-end slice on; addDataPoint drops those
        // outside the window.
        List<HistoryEntry> list = data.subList(data.getStartIndex(), data.getEndIndex());
        for (HistoryEntry i : list) {
            addDataPoint(i);
        }
    }

    /**
     * Add a data point into the internal task pool for main-chart
     */
    protected void addDataPoint(HistoryEntry i) {
        // Needs mTimePosition, mPricePosition and mTADataPosition; only mTimePosition and the
        // entry are checked here.
        if (mTimePosition != null && i != null) {
            // Slot of the entry in the window; mStartIndex 99 and entry index 95 give slot 4.
            int offset = (mStartIndex - i.mIndex);
            if (offset >= 0 && offset < mRangeSize) {
                TickPoints value = new TickPoints();
                int itemX = mTimePosition.getXOfTimeValue(i.mTimeValue);
                // x comes from the entry's time and y from its close on the price scale; the
                // volume point uses the same x with y 0.
                value.setPricePoint(itemX, mPricePosition.indexOfValue(i.getClose()));
                value.setVolumePoint(itemX, 0);
                mTADataPosition.setTickData(offset, i, value);
            }
        }
    }

    /*
     * Just rebuild the data position after pricePosition already set and reseted.
     */
    public void rebuildDataPositions() {
        // Recomputes pixel points for the entries already stored, for use after the scale has
        // changed, without scanning the history again.
        Set<Map.Entry<HistoryEntry, TickPoints>> entrySet
                = mTADataPosition.getDayTickDataPointsMap().entrySet();
        // New points are collected in a separate map and written back afterwards, so the map being
        // iterated is not updated during iteration.
        Map<HistoryEntry, TickPoints> tempTickPointsMap = new HashMap<HistoryEntry, TickPoints>();
        for (Map.Entry<HistoryEntry, TickPoints> entry : entrySet) {
            HistoryEntry key = entry.getKey();
            TickPoints value = new TickPoints();
            Point pricePoint = new Point();
            Point volumePoint = new Point();
            pricePoint.x = mTimePosition.getXOfTimeValue(key.mTimeValue);
            pricePoint.y = mPricePosition.indexOfValue(key.getClose());
            volumePoint.x = pricePoint.x;
            volumePoint.y = 0;
            value.setPricePoint(pricePoint);
            value.setVolumePoint(volumePoint);
            tempTickPointsMap.put(key, value);
        }

        for (HistoryEntry i : tempTickPointsMap.keySet()) {
            int offset = (mStartIndex - i.mIndex);
            // Entries outside the window are logged and not written back.
            if (offset >= 0 && offset < mRangeSize) {
                mTADataPosition.setTickData(offset,
                        i,
                        tempTickPointsMap.get(i));
            } else {
                logger.info("mRangeSize={}, index={}, out of range, do nothing.", mRangeSize, offset);
            }
        }
    }

    public Pair2<Integer, HistoryEntry> getDataAt(int x) {
        // Finds the stored slot nearest to the x coordinate and returns that slot with its entry.
        int offsetIndex = mTADataPosition.findNearestTickX(x);
        HistoryEntry key = mTADataPosition.getTickData(offsetIndex);
        return new Pair2<Integer, HistoryEntry>(offsetIndex, key);
    }

    public Map.Entry<HistoryEntry, TickPoints> getLastDataEntry() {
        // Returns the point store's first entry.
        return mTADataPosition.getFirstEntry();
    }

    /**
     * Returns the stored point's x for the entry, or -1 when the entry has no point; drawBar
     * centres the candle on this value.
     */
    public int getDataX(HistoryEntry i) {
        Point location = mTADataPosition.getPoint(i);
        if (location != null) {
            return location.x;
        }
        return -1;
    }

    //region setter
    public void setHistoryData(HistoryData values) {
        // The indicator drawer shares the same history object.
        mTAHistoryData = values;
        mIndicatorDrawer.setHistoryData(mTAHistoryData);
    }

    public void setDataAgent(ITADataAgent agent) {
        mTADataAgent = agent;
        mIndicatorDrawer.setTADataAgent(mTADataAgent);
    }

    /**
     * mTADataPosition must already exist, since it is resized here without a check; the indicator
     * drawer gets the same window.
     */
    public void setRange(int startIndex, int range) {
        mRangeSize = range;
        mStartIndex = startIndex;
        mTADataPosition.resize(range);
        mIndicatorDrawer.setRange(startIndex, range);
    }

    public void setBarWidth(int width) {
        // Used as the candle body width; the wick is a quarter of it.
        mBarWidth = width;
    }
    //endregion

    //region drawing methods chain

    /**
     * Draw the content.
     * @param canvas
     */
    public void draw(Canvas canvas) {
        // Content is drawn first and the overlay second, so the crosshair and lookup strips appear
        // on top.
        drawContent(canvas);
        drawOverlay(canvas);
    }

    public void drawContent(Canvas canvas) {
        // for key layers.
        drawBackground(canvas);
        // Layer order: background, frame fill, grids, border and indicator header, bars with the
        // indicator chart, then the high/low labels on top of the bars.
        drawFrame(canvas);
        drawGrids(canvas);
        drawBorderAndIndicators(canvas);
        drawDataLayer(canvas);
        drawLabels(canvas);
    }

    public void drawOverlay(Canvas canvas) {
        // for overlaid indicators.
        drawLookupValues(canvas);
    }

    /**
     * Draw the background of chart.
     *
     * @param canvas
     */
    protected void drawBackground(Canvas canvas) {
        // Fills the whole canvas, including the price column, before the frame fill covers the
        // frame rect.
        canvas.drawColor(mStyler.getWidth());
    }

    /**
     * draw the frame of chart : the background of the deawing area
     *
     * @param canvas
     */
    protected void drawFrame(Canvas canvas) {
        // Only the frame rect is filled; the price column keeps the background colour.
        drawFrameFill(canvas);
    }

    /**
     * draw the grids of time & price.
     *
     * @param canvas
     */
    protected void drawGrids(Canvas canvas) {
        // Time grid lines are optional, but price grid lines are always drawn when a grid exists.
        if (mbDrawTimeGrid) {
            drawTimeGrid(canvas);
        }
        drawPriceGrid(canvas);
    }

    /**
     * draw the indicator header row.
     *
     * @param canvas
     */
    protected void drawBorderAndIndicators(Canvas canvas) {
        if (!mbDrawFullWidth) {
            // The frame border is skipped in full-width mode, where price lines run across the
            // whole drawer instead.
            drawFrameBorder(canvas);
        }
        // The indicator header pieces are drawn in this order: title background, buttons, bottom
        // separator.
        mIndicatorDrawer.drawTitleBackground(canvas);
        mIndicatorDrawer.drawIndicatorButton(canvas);
        mIndicatorDrawer.drawBottomSeparator(canvas);
    }


    /**
     * Only the price bars and indicator chart form the data layer.
     */
    protected void drawDataLayer(Canvas canvas) {
        //draw the data position for now.
        drawPriceData(canvas);
    }

    /**
     * draw the extreme values & the nowPrice
     *
     * @param canvas
     */
    public void drawLabels(Canvas canvas) {
        // Draws only the high/low arrow labels.
        drawExtremeLabels(canvas);
    }
    //endregion

    /**
     * draw the title row and lookup header row (the information section, 最上層帶有資訊的文字列)
     * @param canvas
     */
    protected void drawLookupValues(Canvas canvas) {

        // draw lookup top header row.
        if (mIsLookup) {
            // During lookup the crosshair and lookup strip come first, then the indicator values
            // for the entry under the touch point; mLookupData must be non-null while lookup is
            // on.
            drawLookupLine(canvas);
            if (mIndicatorLookupValueDrawer != null) {
                Bitmap indicatorString = mIndicatorDrawer.createIndicatorBitmap(mLookupData.mIndex);
                // Nothing is drawn when the indicator returns no bitmap for that index.
                if (indicatorString != null) {
                    mIndicatorLookupValueDrawer.setContentBitmap(indicatorString);
                    mIndicatorLookupValueDrawer.draw(canvas);
                }
            }
        } else {

            // Don't draw info when no data.
            if (mTAHistoryData != null) {
                // reason to check if index val is non-negative
                int index = mStartIndex - mRangeSize + 1;
                // Without lookup, the indicator values shown are those of the lowest index in the
                // window; start 99 and range 50 give index 50.
                index = index < 0 ? 0 : index;

                if (index >= 0) {
                    if (mIndicatorLookupValueDrawer != null) {
                        Bitmap indicatorString = mIndicatorDrawer.createIndicatorBitmap(index);
                        if (indicatorString != null) {
                            mIndicatorLookupValueDrawer.setContentBitmap(indicatorString);
                            mIndicatorLookupValueDrawer.draw(canvas);
                        }
                    }
                }
            }
        }

    }

    protected void drawPriceData(Canvas canvas) {

        // Bars and the indicator chart are skipped only when history and time layout exist and the
        // history is empty; in every other case both are drawn.
        if (mTAHistoryData != null && mTimePosition != null && mTAHistoryData.getTotal() == 0) {
            logger.debug("drawData::MainChartDrawer-No_Data");
        }
        else {
            drawDataBars(canvas);

            mIndicatorDrawer.drawChart(canvas);
        }
    }

    /**
     * draw the frame border
     *
     * @param canvas
     */
    protected void drawFrameBorder(Canvas canvas) {

        // The same stroke paint whose width computeLayout used to inset the frame edges.
        Paint paint = mStyler.getPaint3();
        canvas.drawLine(mFrameLeft, mFrameTop, mFrameRight, mFrameTop, paint);
        canvas.drawLine(mFrameLeft, mFrameBottom, mFrameRight, mFrameBottom, paint);
        canvas.drawLine(mFrameLeft, mFrameTop, mFrameLeft, mFrameBottom, paint);
        canvas.drawLine(mFrameRight, mFrameTop, mFrameRight, mFrameBottom, paint);
    }

    /**
     * Fill the frame area.
     *
     * @param canvas
     */
    protected void drawFrameFill(Canvas canvas) {
        // A new Paint is created on every draw.
        Paint fillPaint = new Paint();
        fillPaint.setColor(mStyler.getHeight());
        canvas.drawRect(mFrameLeft, mFrameTop, mFrameRight, mFrameBottom, fillPaint);
    }

    /**
     * Draw the grids of time. (vertical lines)
     *
     * @param canvas
     */
    protected void drawTimeGrid(Canvas canvas) {

        // No vertical lines are drawn before history is set.
        if (mTAHistoryData == null) {
            return;
        }
        // draw the date gap & first.
        Paint gridPaint = mStyler.getPaint4();
        // The first-index line is drawn only when enabled; mGridStartTimeX is -1 after reset.
        if (mbDrawFirstIndexTimeGrid) {
            canvas.drawLine(mGridStartTimeX, mFrameTop, mGridStartTimeX, mFrameBottom, gridPaint);
        }
        logger.debug("drawTimeGrid (" + mGridStartTimeX + ", " + mFrameTop + ", "+ mGridStartTimeX + ", " + mFrameBottom);

        // draw gap between day.
        if (mGridBoldTimeX != null) {
            // Bold and thin time lines use the same paint here and span the frame from top to
            // bottom.
            for (int i = 0; i < mGridBoldTimeX.size(); i++) {
                int temp = mGridBoldTimeX.get(i);
                canvas.drawLine(temp, mFrameTop, temp, mFrameBottom, gridPaint);
            }
        }
        // draw thin-line.
        if (mGridThinTimeX != null) {
            for (int i = 0; i < mGridThinTimeX.size(); i++) {
                int temp = mGridThinTimeX.get(i);
                canvas.drawLine(temp, mFrameTop, temp, mFrameBottom, gridPaint);
            }
        }
    }

    /**
     * Draw gird lines for price axis (horizontal lines)
     *
     * @param canvas
     */
    protected void drawPriceGrid(Canvas canvas) {

        // Labels are drawn from the top price down, each one skipped if it would overlap a label
        // already drawn.
        if (mGridPrice != null) {

            // Cleared on every draw, so only labels of this frame are compared.
            mDrawedRects.clear();
            Paint gridPaint = mStyler.getPaint4();

            int sw = (int) Math.ceil(mStyler.getPaint3().getStrokeWidth());
            for (Map.Entry<Double, String> i : mGridPrice.entrySet()) {
                Double key = i.getKey();
                String value = i.getValue();
                // Pixel y of the grid price on the current scale.
                int textY = mPricePosition.indexOfValue(key);
                Rect textDrawingRect;


                // left-center align
                DefaultTextStyle textStyle = mStyler.getPaint2();
                // The shared label style is set to left/centre alignment on every iteration,
                // because other code can change the same style object.
                textStyle.setAlignment(HorizontalAlignment.LEFT,
                        VerticalAlignment.CENTER);
                textStyle.setTextHorizontalAlign(Paint.Align.LEFT);
                textStyle.setTextVerticalAlign(VerticalAlignment.CENTER);

                // In full-width mode the label is vertically centred on its line; otherwise its
                // top edge sits on the line.
                if(mbDrawFullWidth){
                    int typeHeight = TextDrawer.measureTextHeight(textStyle);
                    TextDrawer.measureTextWidth(textStyle, value);
                    textDrawingRect = new Rect(mFrameRight + sw, textY - typeHeight / 2, mFrameRight + mPriceTextWidth, textY + typeHeight / 2);
                }else{
                    textDrawingRect = new Rect(mFrameRight + sw, textY, mFrameRight + mPriceTextWidth, textY + TextDrawer.measureTextHeight(textStyle));
                }
                Rect measureTextBound = TextDrawer.alignRect(textStyle, textDrawingRect);
                // skip drawing the price text and line if location conflicts with other drawn rects.
                if (!mDrawedRects.intersectsAny(measureTextBound)) {

                    if(mbDrawFullWidth){
                        // In full-width mode the price line spans from x 0 to the drawer's right
                        // edge; otherwise it stays within the frame.
                        canvas.drawLine(0, textY, mDrawerRect.right, textY, gridPaint);
                    }else{
                        canvas.drawLine(mFrameLeft, textY, mFrameRight, textY, gridPaint);
                    }


                    TextDrawer.drawAutoSizedText(canvas, textStyle, value,
                            textDrawingRect, false, 0);

                    // Only labels actually drawn are recorded, so a skipped label cannot block
                    // later ones.
                    mDrawedRects.addRect(measureTextBound);
                }
            }

            if(mbDrawFullWidth){
                // In full-width mode a closing line is drawn along the drawer's bottom edge.
                canvas.drawLine(0, mDrawerRect.bottom , mFrameRect.right * 2, mDrawerRect.bottom , gridPaint);
            }
        }
    }

    /**
     * Draw high and low labels.
     * (the 箭頭標籤 on the chart)
     *
     * @param canvas
     */
    protected void drawExtremeLabels(final Canvas canvas) {
        // Needs mTimePosition and mPricePosition too; only history and the point store are checked
        // here.
        if (mTAHistoryData != null && mTADataPosition != null) {
            // The extremes come from the entries stored in the point store, which covers the
            // current window.
            HistoryEntry maxPrice = mTADataPosition.findMaxTick();
            HistoryEntry minPrice = mTADataPosition.findMinTick();

            if (maxPrice != null) {
                int maxX = mTimePosition.getXOfTimeValue(maxPrice.mTimeValue);
                // The high arrow points at the high of the entry found as the maximum.
                int maxY = mPricePosition.indexOfValue(maxPrice.getHigh());
                //upper extreme
                String maxString = mFormatter.formatPrice(maxPrice.getHigh());

                // decide on the direction of arrow-------------------------
                final int TEXT_PADDING_VALUE = mStyler.getDigits();
                // The style object comes from the styler and is changed in place, so its alignment
                // is set back to left before every measurement.
                final FrameTriangleStyle charMaxHighFontInfo = mStyler.getFontInfo();

                charMaxHighFontInfo.setFrameColor(ThemeManager.getInstance().getFieldColor(2).foreground);
                // Padding comes from the styler's digits value, full horizontally and half
                // vertically; 8 gives 8, 4, 8, 4.
                charMaxHighFontInfo.setPadding(TEXT_PADDING_VALUE, TEXT_PADDING_VALUE / 2, TEXT_PADDING_VALUE, TEXT_PADDING_VALUE / 2);
                charMaxHighFontInfo.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);

                // 如果放在右邊且超過股價的位置，就將它放在左邊
                Rect arrowMaxOffsetRect = ArrowDrawer
                        .getOffsetBounds(charMaxHighFontInfo, maxX, maxY
                                , maxString);
                // If the label drawn to the right would cross the frame's right edge, the
                // alignment switches to right so the label is drawn on the other side of the
                // point.
                if (arrowMaxOffsetRect.right > mFrameRight) {
                    charMaxHighFontInfo.setAlignment(HorizontalAlignment.RIGHT, VerticalAlignment.BOTTOM);
                    ArrowDrawer.drawArrow(canvas, charMaxHighFontInfo, maxX, maxY, maxString);
                } else {
                    ArrowDrawer.drawArrow(canvas, charMaxHighFontInfo, maxX, maxY, maxString);
                }

            }

            if (minPrice != null) {
                int minX = mTimePosition.getXOfTimeValue(minPrice.mTimeValue);
                // The low arrow points at the low of the entry found as the minimum.
                int minY = mPricePosition.indexOfValue(minPrice.getLow());

                //arrow-decide on the direction of arrow---------------------------------
                final int TEXT_PADDING_VALUE = mStyler.getDigits();
                String minString = mFormatter.formatPrice(minPrice.getLow());
                final FrameTriangleStyle charMinLowFontInfo = mStyler.getFontInfo2();

                charMinLowFontInfo.setFrameColor(ThemeManager.getInstance().getFieldColor(3).foreground);
                charMinLowFontInfo.setPadding(TEXT_PADDING_VALUE, TEXT_PADDING_VALUE / 2, TEXT_PADDING_VALUE, TEXT_PADDING_VALUE / 2);
                charMinLowFontInfo.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
                // 如果放在右邊且超過股價的位置，就將它放在左邊
                Rect arrowMinOffsetRect = ArrowDrawer
                        .getOffsetBounds(charMinLowFontInfo, minX, minY, minString);

                // Same flip rule as the high label, with the label below the point.
                if (arrowMinOffsetRect.right > mFrameRight) {
                    charMinLowFontInfo.setAlignment(HorizontalAlignment.RIGHT, VerticalAlignment.TOP);
                    ArrowDrawer.drawArrow(canvas, charMinLowFontInfo, minX, minY, minString);
                } else {
                    ArrowDrawer.drawArrow(canvas, charMinLowFontInfo, minX, minY, minString);
                }
            }
        }
    }

    /**
     * draw the K-bar with color.
     * @param canvas
     */
    protected void drawDataBars(Canvas canvas) {
        if (mTAHistoryData != null && mTimePosition != null) {
            // Same window as updateVisibleWindow: from mStartIndex down to mStartIndex -
            // mRangeSize + 1, clamped at 0.
            int index = mStartIndex - mRangeSize + 1;
            if (index < 0) {
                index = 0;
            }
            HistoryData history = mTAHistoryData;
            List<HistoryEntry> subList = history.subList(mStartIndex, index);
            for (HistoryEntry i : subList) {
                if (i != null) {
                    // Null entries are skipped.
                    drawBar(canvas, i);
                }
            }
        }
    }

    /**
     * Draw single bar
     * @param canvas
     * @param data
     */
    protected void drawBar(Canvas canvas, HistoryEntry data) {

        // A new box style per bar, with no padding, so measured boxes match the computed sizes
        // exactly.
        DefaultBoxStyle boxStyle = new DefaultBoxStyle();
        boxStyle.setPadding(0, 0, 0, 0);

        // check if is K bar.
        double close = data.getClose();
        double open = data.getOpen();
        double high = data.getHigh();
        double low = data.getLow();
        // Pixel distance from the high's y to the low's y; it is the full length of the wick.
        int barHeight = mPricePosition.indexOfValue(low) - mPricePosition.indexOfValue(high);

        // The body is anchored at the close's y: a rising bar grows downward from it toward the
        // open, a falling bar grows upward, and a flat bar is centred on it.
        if (close > open) {
            boxStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.TOP);
        } else if (close == open) {
            boxStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
        } else {
            boxStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
        }

        // Body height is the pixel distance between open and close, or one dp for a flat bar.
        int boxHeight =
                close > open ? mPricePosition.indexOfValue(open) - mPricePosition.indexOfValue(close)
                        : close == open ? oneDpPixel : mPricePosition.indexOfValue(close) - mPricePosition.indexOfValue(open);

        // Kept at least one dp tall, so a body whose open and close map to the same pixel still
        // shows.
        if (boxHeight < oneDpPixel) {
            boxHeight = oneDpPixel;
        }
        // Named barWidth but holds the candle's centre x, or -1 when the entry has no stored
        // point.
        int barWidth = getDataX(data);
        Rect boxRect =  BoxDrawer.measureBox(boxStyle, barWidth, mPricePosition.indexOfValue(close), mBarWidth, boxHeight);

        // draw volume bar
        if (mbSupportOverlapVolume) {
            ColorPair lineColor = this.mStyler.getValueUi();

            Paint volumePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            volumePaint.setAntiAlias(true);
            volumePaint.setColor(lineColor.foreground);
            volumePaint.setStyle(Paint.Style.FILL_AND_STROKE);

            // Volume column height is frame height × ratio × volume / largest volume; frame 400,
            // ratio 0.25, largest volume 2000 and volume 500 give 25 px, from frameBottom - 25
            // down to frameBottom - 1.
            int volumeDisplayHeight = (int)((double)(mFrameBottom - mFrameTop) * mOverlapVolumeDisplayRatio);
            double volumeMax = mPricePosition.getOffset();
            double volume = data.getVolume();
            double tempVolume = volume / volumeMax;
            double drawingVolume = volumeDisplayHeight * tempVolume;
            float drawingHeight = (float)((double)mFrameBottom - drawingVolume);

            float drawingLeft = boxRect.left;
            float drawingRight = boxRect.right;
            float drawingTop = drawingHeight;
            float drawingBottom = mFrameBottom - 1;
            // Drawn before the body, so the candle paints over its own volume column.
            canvas.drawRect(drawingLeft, drawingTop, drawingRight, drawingBottom, volumePaint);
        }

        // draw box.
        Paint boxFillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        boxFillPaint.setAntiAlias(true);
        ColorPair colorStyle;

        // Rising, flat and falling bars each take their own colour pair from the styler.
        if (close > open) {
            colorStyle = mStyler.getUi5();
        } else if (close == open) {
            colorStyle = mStyler.getUi7();
        } else {
            colorStyle = mStyler.getUi6();
        }
        // The body is filled with the pair's background colour, then outlined in its foreground
        // colour one pixel inside the fill rect.
        boxFillPaint.setColor(colorStyle.background);
        boxFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        canvas.drawRect(boxRect, boxFillPaint);

        Rect rect = new Rect();
        rect.left = boxRect.left + 1;
        rect.top = boxRect.top + 1;
        rect.right = boxRect.right - 1;
        rect.bottom = boxRect.bottom - 1;
        boxFillPaint.setColor(colorStyle.foreground);
        boxFillPaint.setStyle(Paint.Style.STROKE);
        canvas.drawRect(rect, boxFillPaint);

        boxStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.TOP);
        // Wick width is a quarter of the bar width with a minimum of 1: width 10 gives 2, width 3
        // gives 0 and is raised to 1.
        int w = mBarWidth / 4;
        if (w == 0) {
            w = 1;
        }
        // The wick rect runs from the high's y over the full high-to-low height, centred on the
        // same x as the body.
        Rect candleRect = BoxDrawer.measureBox(boxStyle, barWidth, mPricePosition.indexOfValue(high),
                w, barHeight);

        boxFillPaint.setColor(colorStyle.foreground);
        boxFillPaint.setStyle(Paint.Style.FILL_AND_STROKE);
        // The wick is drawn as two pieces, above and below the body, so the body outline is not
        // painted over.
        canvas.drawRect(candleRect.left, candleRect.top, candleRect.right,
                boxRect.top, boxFillPaint);
        canvas.drawRect(candleRect.left, boxRect.bottom, candleRect.right,
                candleRect.bottom, boxFillPaint);
    }

    /**
     * Draw the cross line of lookup and the lookup information.
     * @param canvas
     */
    protected void drawLookupLine(Canvas canvas) {

        // Runs only in lookup mode with real data; the Empty entry is skipped like null.
        if (mIsLookup && mLookupData != null && mLookupData != HistoryEntry.Empty) {
            mStyler.getPaint9();
            Paint crossLine = mStyler.getPaint8();
            mStyler.getPaint8();
            // Crosshair lines stay within the frame: horizontal at the close's y, vertical at the
            // touch x.
            canvas.drawLine(mFrameLeft, mLookupY, mFrameRight, mLookupY, crossLine);
            canvas.drawLine(mLookupX, mFrameTop, mLookupX, mFrameBottom, crossLine);

            //-----------------------------------------------------------------------------------------------
            double curClose = mLookupData.getClose();
            String curPrice = mFormatter.formatPrice(curClose);

            // Price tag style for the crosshair, set to left/centre alignment.
            DefaultTextStyle lookupDollorInfo = mStyler.getPaint9();
            lookupDollorInfo.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
            lookupDollorInfo.setTextHorizontalAlign(Paint.Align.LEFT);
            lookupDollorInfo.setTextVerticalAlign(VerticalAlignment.CENTER);

            Rect curPriceRect = new Rect(mFrameRight,
                    mLookupY,
                    mFrameRight + mPriceTextWidth, mLookupY + TextDrawer.measureTextHeight(lookupDollorInfo));

            //-----------------------------------------------------------------------------------------------

            // 標題文字
            DefaultTextStyle fontInfoTopLeftUp = mStyler.getFont1();
            // 漲跌與數量標題文字
            DefaultTextStyle fontInfoTopLeftUpValue = mStyler.getFont2();
            // Styles: titles use font 1, the change and quantity titles use font 2, and plain
            // values use font 3.
            mStyler.getFont1();
            // 數值文字
            DefaultTextStyle fontInfoTopRightEquals = mStyler.getFont3();


            String noObservation = ThemeManager.getInstance()
                    .getUIText(IndicatorStringRes.string_TAT_InVaild);

            //---------------------------------------------------------------------------------
            int yesterdayIndex = mLookupData.mIndex + 1;
            // mIndex + 1 is treated as the previous bar, and the change and percentage are
            // measured from its close.
            double yesterdayClose = DataConstants.INVALID_VALUE;

            // If there is no previous bar, for example at the last index, both values show the
            // invalid-value text with sign 0.
            Pair2<Integer, String> tempSpan = Pair2.of(0, noObservation);
            Pair2<Integer, String> tempPercent = Pair2.of(0, noObservation);

            DefaultTextStyle directionColor = fontInfoTopRightEquals;
            if (yesterdayIndex >= 0 && yesterdayIndex < mTAHistoryData.getTotal()) {
                HistoryEntry entry = mTAHistoryData.getEntry(yesterdayIndex);
                if (entry != null && entry != HistoryEntry.Empty) {
                    yesterdayClose = entry.getClose();
                    tempSpan = mFormatter.rangeOf(yesterdayClose, curClose);
                    tempPercent = mFormatter.spread(yesterdayClose, curClose);

                    // Colour follows the sign of the spread: 0 uses font 3, negative font 5,
                    // positive font 4.
                    if (tempPercent.first == 0) {
                        directionColor = mStyler.getFont3();
                    }
                    else if (tempPercent.first < 0) {
                        directionColor = mStyler.getFont5();
                    }
                    else if (tempPercent.first > 0) {
                        directionColor = mStyler.getFont4();
                    }
                }
            }
            //---------------------------------------------------------------------------------

            String today = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_UIT_Day);
            // Date text follows the frequency set by updateTAParam.
            String date = mFormatter.formatTime(mFreq, mLookupData.mTimeValue);
            String openText = ThemeManager.getInstance()
                    .getUIText(IndicatorStringRes.string_GEN_Open);
            String openValue = mFormatter.formatPrice(mLookupData.getOpen());
            String highText = ThemeManager.getInstance()
                    .getUIText(IndicatorStringRes.string_GEN_High);
            String highValue = mFormatter.formatPrice(mLookupData.getHigh());
            String lowText = ThemeManager.getInstance()
                    .getUIText(IndicatorStringRes.string_GEN_Low);
            String lowValue = mFormatter.formatPrice(mLookupData.getLow());
            String closeText = ThemeManager.getInstance()
                    .getUIText(IndicatorStringRes.string_GEN_Close);
            String closeValue = mFormatter.formatPrice(mLookupData.getClose());
            String rangeText = ThemeManager.getInstance()
                    .getUIText(IndicatorStringRes.string_GEN_Rise);
            String rangeValue = tempSpan.second;
            String percentageText = ThemeManager.getInstance()
                    .getUIText(IndicatorStringRes.string_GEN_ChangePercent);
            String percentageValue = tempPercent.second;
            String valueText =
                    ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TRA_Qty);
            // Volume is formatted with a unit chosen by market type and sub-type, and the number
            // and unit are joined with no space.
            Pair2<String, String> quantityPair =
                    VolumeScaleCalculator.formatVolumeWithUnit(mLookupData.getVolume(), mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());

            String valueValueYesterday = quantityPair.first + quantityPair.second;

            // Items alternate label and value in a fixed order: open, high, low, close, change and
            // percentage, then quantity when enabled.
            ArrayList<Pair2<String, DefaultTextStyle>> dateLookupItems = new ArrayList<>();
            dateLookupItems.add(new Pair2<>(openText, fontInfoTopLeftUp));
            dateLookupItems.add(new Pair2<>(openValue, fontInfoTopRightEquals));
            dateLookupItems.add(new Pair2<>(highText, fontInfoTopLeftUp));
            dateLookupItems.add(new Pair2<>(highValue, fontInfoTopRightEquals));
            dateLookupItems.add(new Pair2<>(lowText, fontInfoTopLeftUp));
            dateLookupItems.add(new Pair2<>(lowValue, fontInfoTopRightEquals));
            dateLookupItems.add(new Pair2<>(closeText, fontInfoTopLeftUp));
            dateLookupItems.add(new Pair2<>(closeValue, fontInfoTopRightEquals));
            dateLookupItems.add(new Pair2<>(rangeText, fontInfoTopLeftUpValue));
            dateLookupItems.add(new Pair2<>(rangeValue, directionColor));
            dateLookupItems.add(new Pair2<>(percentageText, fontInfoTopLeftUpValue));
            dateLookupItems.add(new Pair2<>(percentageValue, directionColor));

            // 根據當前的政策決定是否要將量畫上去
            // 根據參數表
            boolean isMainChartShowVolume = TAParamPrefence.getInstance().isMainChartShowVolume();
            // 根據系統變數
            AppContextHolder.getAppBuildInfo();
            boolean isOldXQMStyleTA = AppConfig.mIsOldXQMStyleTA;
            // Quantity is added when either the stored preference or the app configuration flag
            // asks for it.
            if (isMainChartShowVolume || isOldXQMStyleTA ){
                dateLookupItems.add(new Pair2<String, DefaultTextStyle>(valueText, fontInfoTopLeftUpValue));
                dateLookupItems.add(new Pair2<>(valueValueYesterday, fontInfoTopRightEquals));
            }
            Rect lookSpaceRect = mLookupValueDrawer.getDrawingRect();
            // In floating-window mode the items, the touch x and the strip rect go to the
            // callback, and nothing is drawn here.
            if (mbUseFloatingLookupWindow && mLookupWindowCallback != null){
                mLookupWindowCallback.updateLookupData(dateLookupItems, mLookupX, lookSpaceRect );

            } else {
                // A strip with zero width or height is skipped; a zero height would make
                // Bitmap.createBitmap throw.
                if (lookSpaceRect.width() == 0 || lookSpaceRect.height() == 0) {
                    logger.info("<TA> lookupSpaceRect.width({}), lookupSpaceRect.height({}), do not draw lookup.", lookSpaceRect.width(), lookSpaceRect.height());
                    return;
                }
                // Text is centred vertically at half the strip height.
                Bitmap lookupInfoBitmap = buildLookupBitmap(dateLookupItems, fontInfoTopLeftUp, lookSpaceRect, lookSpaceRect.height() / 2);

                // The lookup drawer draws the bitmap into its strip rect.
                mLookupValueDrawer.setContentBitmap(lookupInfoBitmap);

                mLookupValueDrawer.draw(canvas);
            }
        }
    }

    /* 點擊十字線的資訊框資料內容繪製
     *  */
    private Bitmap buildLookupBitmap(ArrayList<Pair2<String, DefaultTextStyle>> strings, DefaultTextStyle fontDefault, Rect lookupInfoRect, int textY){
        // Width is estimated by measuring every item with the default font; drawing below advances
        // x using each item's own font, so the two sums can differ.
        int lookupWidth = 0;
        DefaultTextStyle fontInfo = fontDefault;
        for (Pair2<String, DefaultTextStyle> item: strings) {
            lookupWidth += TextDrawer.measureTextWidth(fontDefault, item.first);
        }
        int padding = ThemeManager.getInstance().getDimensionPixels(DimenRes.dimen_ta_mode_title_indicator_button_margin_h);
        // Padding on both sides; 700 px of text with 16 px padding needs 732 px, which a 1000 px
        // strip widens to 1000, while 1100 px of text gives a bitmap wider than the strip.
        lookupWidth += padding * 2;
        if(lookupInfoRect.width() > lookupWidth){
            lookupWidth = lookupInfoRect.width();
        }

        // The bitmap is as tall as the strip and at least as wide, and is redrawn on every lookup
        // frame.
        Bitmap bitmap = Bitmap.createBitmap(lookupWidth, lookupInfoRect.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        ColorPair bg = mStyler.getInfoUi();
        canvas.drawColor(bg.background);

        int xDistance = padding;
        for(Pair2<String, DefaultTextStyle> string : strings){
            String showInfo = string.first;
            fontInfo = string.second;
            // The item's shared style is left/centre aligned in place, so the text is centred on
            // textY.
            fontInfo.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
            TextDrawer.drawTextAt(canvas, fontInfo, xDistance, textY, showInfo, 0);
            // Items follow each other with no gap beyond the outer padding.
            xDistance += TextDrawer.measureTextWidth(fontInfo, showInfo);
        }

        // 底下的分隔線
        if (!mbUseFloatingLookupWindow) {
            AppContextHolder.getAppBuildInfo();
            if (AppConfig.mbShowMainChartLookupSpaceBottomSeparate) {
                Paint p = mStyler.getPaint4();
                p.setColor(mStyler.getUi2().foreground);

                canvas.drawLine(0, lookupInfoRect.height() - 1, lookupWidth, lookupInfoRect.height(), p);
            }
        }

        return bitmap;
    }

    /**
     * Update the lookup status.
     * @param isLookup
     */
    public void setLookupMode(boolean isLookup) {
        // Leaving lookup resets the gesture handler's lookup state, clears the strip's scroll
        // offset and disables the strip drawer; entering lookup enables it again.
        mIsLookup = isLookup;
        if (!isLookup) {
            mMainOnTouch.resetLookup();
            if (mLookupValueDrawer != null) {
                mLookupValueDrawer.resetOffset();
                mLookupValueDrawer.setEnable(false);
            }
        } else {
            if (mLookupValueDrawer != null) {
                mLookupValueDrawer.setEnable(true);
            }
        }
    }

    /**
     * set the lookup y and the information for lookup information box.
     * @param data
     * @param x
     */
    public void setLookupData(HistoryEntry data , int x) {
        // Stores the entry and touch x; the crosshair y is the close on the current scale. A null
        // entry keeps the previous y, and drawLookupLine then draws nothing.
        mLookupData = data;
        mLookupX = x;
        if (mLookupData != null) {
            mLookupY = mPricePosition.indexOfValue(mLookupData.getClose());
        }
    }

    /**
     * Set the listener of IndicatorButton.
     * @param listener
     */
    public void setListener(TAView.IndicatorButtonClickListener listener) {
        mListener = listener;
        // Forwarded now and also copied into every indicator drawer that updateTAParam creates.
        mIndicatorDrawer.setIndicatorButtonClickListener(mListener);
    }

    /**
     * Set the listener of double tap event.
     *
     * @param doubleTapListener
     */
    public void setDoubleTapListener(TAView.ChartDoubleTapListener doubleTapListener) {
        mDoubleTapListener = doubleTapListener;
        // Forwarded now and also copied into every indicator drawer that updateTAParam creates
        // except the null painter.
        mIndicatorDrawer.setChartDoubleTapListener(mDoubleTapListener);
    }



    /**
     * Drops external references; afterwards the drawer cannot draw, since most methods read
     * mStyler and mFormatter directly.
     */
    public void release() {
        mContext = null;
        mStyler = null;
        mTopDrawer = null;
        mFormatter = null;

        mHolder = null;
        mListener = null;
        mDoubleTapListener = null;

        mIndicatorDrawer.setIndicatorButtonClickListener((TAView.IndicatorButtonClickListener) null);
        // mDoubleTapListener is already null here, so this clears the indicator's double-tap
        // listener as well.
        mIndicatorDrawer.setChartDoubleTapListener(mDoubleTapListener);

        if(mMainOnTouch != null) {
            // Releases the gesture handler and the child listeners registered on it.
            mMainOnTouch.release();
        }
    }

    public void setEventableCallback(ChartHandler callback) {
        // Stored only; updateTAParam passes it on to the indicator drawer.
        mEventableCallback = callback;
    }

    public void setLookupWindowCallback(LookupListener l)
    {
        // Used by drawLookupLine only when mbUseFloatingLookupWindow is true.
        mLookupWindowCallback = l;
    }

    /**
     * 可以設定 是否要支援將成交量疊加顯示
     * @param isSupport
     */
    public void setOverlapVolumeEnabled(boolean isSupport) {
        // Read by drawBar on the next draw.
        mbSupportOverlapVolume = isSupport;
    }

    /**
     *
     * @param isDraw
     *          * true: 要顯示指標列
     *          * false: 不要顯示指標列
     */
    public void setIndicatorAreaVisible(boolean isDraw){
        // Takes effect on the layout at the next computeLayout, and is copied into every indicator
        // drawer created later.
        mbDrawIndicatorArea = isDraw;
        if(mIndicatorDrawer != null){
            mIndicatorDrawer.setDrawIndicatorArea(isDraw);
        }
    }

    /**
     * Get lookup height
     * */
    public int getLookupHeight(){
        // 0 before the first computeLayout, the indicator height when the indicator area is
        // hidden, and twice that height when shown; 40 gives 40 or 80.
        if(mLookupValueDrawer == null){
            return 0;
        }else if(!mIndicatorDrawer.isDrawIndicatorArea()){
            return mOriginalIndicatorHeight;
        }else{
            return mOriginalIndicatorHeight * 2;
        }
    }

    /**
     * Get original indicator height
     * */
    public int getOriginalIndicatorHeight(){
        // Value read from the dimension resource during the last computeLayout.
        return mOriginalIndicatorHeight;
    }

}
