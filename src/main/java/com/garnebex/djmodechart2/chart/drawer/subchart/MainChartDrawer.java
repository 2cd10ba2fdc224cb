/*
 * Lays out and draws the main indicator panel of a trade chart, holding a price scale and a
 * slot-by-slot point cache while a swappable indicator drawer does the actual painting. Layout
 * comes first: setDrawerRect, then calculateFrameRect for the Y band, then createPricePosition and
 * getTADataPosition. Data setters and updateRange follow, then applyChartParam or
 * refreshIndicatorData fill the cache and recalculate. Every input is stored here and forwarded,
 * because applyChartParam may replace the drawer and must hand the new one the same state and
 * re-register it with the touch dispatcher. Drawing is split into base (titles, separators),
 * overlay (lookup values) and top (content, shown only with permission).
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
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.ChartDataPoint;
import com.garnebex.djmodechart2.chart.ChartTouchListener;
import com.garnebex.djmodechart2.chart.DJChartView;
import com.garnebex.djmodechart2.chart.MinBaseDiffRecord;
import com.garnebex.djmodechart2.chart.MinuteBarRecord;
import com.garnebex.djmodechart2.chart.TickRecord;
import com.garnebex.djmodechart2.chart.TradeChartView;
import com.garnebex.djmodechart2.chart.drawer.AbsTrendChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.scale.MinStepPriceScale;
import com.garnebex.djmodechart2.chart.drawer.scale.PriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.DataSeries;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.b.BarLayout;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.b.TaHistoryCache;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.IChartDataAgent;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.AbstractIndicatorDrawer;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorFactory;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.PlaceholderIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;
import com.garnebex.djmodechart2.chart.param.ChartTabConfig;
import com.garnebex.djtamodule.tacoreview.ta.LookupListener;
import app.chart.ChartSettings;
import app.chart.PriceConverter;
import app.chart.data.TimePoint;
import app.chart.render.ChartHandler;
import app.chart.render.points.RectOverlapTracker;
import app.chart.render.points.TickPoints;
import d.a.b.a.layout.TradeTimeXMapper;
import app.chart.style.ChartTheme2;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Fields left null mean "not set yet"; several methods dereference mPricePosition, mTADataPosition
 * and the lookup drawers without checks, so the call order in the overview matters.
 */
public class MainChartDrawer {
    private static final Logger logger = LoggerFactory.getLogger(MainChartDrawer.class);

    protected ChartSettings mStyler;
    protected Context mContext;
    protected AnalysisDrawer mTopDrawer;
    protected SubChartTouchDispatcher mMainOnTouch;
    protected RectOverlapTracker mDrawedRects;
    protected SurfaceHolder mHolder;
    protected BarLayout mTimePosition;
    protected PriceScale mPricePosition;

    protected LinkedHashMap<Double, String> mGridPrice;
    protected ArrayList<Integer> mGridBoldTimeX;    //bold time grid data (x position)
    protected ArrayList<Integer> mGridThinTimeX;    //thin time grid data (x position)
    /**
     * Set to -1 by reset, the value used here for "no day grid position".
     */
    protected int mGridStartTimeX;     //day grid x position;

    protected DataSeries mChartIntradayData;
    protected ArrayList<TickRecord> mTick55DataList;
    protected ArrayList<MinuteBarRecord> mTick60DataList;
    protected ArrayList<MinBaseDiffRecord> mTick62DataList;
    protected ArrayList<ChartDataPoint> mRefProductDataList;
    protected IChartDataAgent mChartDataAgent;
    /**
     * mStartIndex and mRangeSize define the visible window: addTickData maps a point to slot
     * mStartIndex - mIndex and accepts only slots 0 to mRangeSize - 1.
     */
    protected int mRangeSize;
    protected int mStartIndex;
    protected PriceConverter mFormatter;

    protected int mLookupX;
    protected int mLookupY;
    protected TimePoint mLookupData;
    protected int bitmap = 0;
    protected Bitmap mCacheBitmap;

    protected boolean mIsLookup = false;
    protected TradeTimeXMapper mTimeRangePosition;

    /**
     * Drawer top plus title text height plus half the frame stroke; calculateFrameRect builds the
     * price area's top from it.
     */
    protected int mOriginalIndicatorHeight; // 原始的 指標高度
    protected int mFrameLeft;
    protected int mFrameTop;
    protected int mFrameRight;
    protected int mFrameBottom;

    protected Rect mFrameRect;
    protected Rect mIndicatorLookupDrawRect;
    protected Rect mCoordinatePriceRect; // 座標軸顯示 rect;
    protected Rect mDrawerRect;

    protected int mFrameLeftPedding;
    protected int mPriceTextWidth;
    protected int mTextPaddingY;
    protected int mBarWidth;

    /**
     * mPriceShowStartY is the lower edge (larger y) and mPriceShowEndY the upper one, so the scale
     * runs from frame bottom up to the lookup strip.
     */
    protected int mPriceShowStartY;
    protected int mPriceShowEndY;
    protected int mPriceOffsetY;

    protected TradeChartView.IndicatorClickListener mListener;
    protected TradeChartView.DoubleTapListener mDoubleTapListener;

    protected ChartHandler mEventableCallback = null;
    protected LookupListener mLookupWindowCallback = null;
    protected TaHistoryCache mTADataPosition;
    /**
     * Never null: it starts as a PlaceholderIndicator, and applyChartParam only swaps it for
     * another instance.
     */
    protected AbstractIndicatorDrawer mIndicatorDrawer; // 指標
    /**
     * Created by calculateFrameRect; setLookupEnabled dereferences it, so layout must run first.
     */
    protected ScrollableDrawer mLookupValueDrawer;
    /**
     * Created only by applyChartParam, and drawLookupLayer uses it on several paths without a null
     * check.
     */
    protected ScrollableDrawer mIndicatorLookupValueDrawer;
    protected ChartParam mChartParam;
    protected boolean mbUseFloatingLookupWindow = false;
    protected boolean mbDrawTimeGrid = false;
    protected StockDetail mSymbolInfo;
    protected boolean mbSupportOverlapVolume = false;

    private final int DEFAULT_VOLUME_DISPLAY_RATIO = 3; // 預設交易量指標顯示的比例為 1/3
    /**
     * The cast keeps this from being integer division: 1 / 3.0 gives about 0.333 rather than 0.
     */
    protected double mOverlapVolumeDisplayRatio = 1 / (double) DEFAULT_VOLUME_DISPLAY_RATIO;
    private static final int MODE_NONE = 0;

    /**
     * Pixel count for one density-independent pixel, computed once when the class loads from the
     * display density known at that time.
     */
    private static final int oneDpPixel = (int) DensityUtils.scaleByDensity(1.0F,
                    ThemeManager.getInstance().getDisplayMetrics2().densityDpi);

    protected boolean mbDrawFullWidth = true;
    protected boolean mbDrawRadius = false;
    protected boolean mbDrawIndicatorArea = true; // 是否繪製指標 area

    protected boolean mbChangeChartParam = false;
    protected ChartTouchListener.ChartDrawer mOnTouchListener;
    protected DJChartView mChartView;

    protected AbsTrendChartDrawer.PermissionNotifyListener mPermissionNotifyStateCallback = null;

    /**
     * The placeholder drawer set up here is not registered with the touch dispatcher until
     * calculateFrameRect or applyChartParam adds it.
     */
    public MainChartDrawer(Context context, ChartSettings style, AnalysisDrawer topDrawer, PriceConverter formatter, SurfaceHolder holder, ChartTouchListener.ChartDrawer onTouchListener, DJChartView chartView, boolean bPermission) {
        mContext = context;
        mStyler = style;
        mTopDrawer = topDrawer;
        mFormatter = formatter;
        mMainOnTouch = new SubChartTouchDispatcher();
        mDrawedRects = new RectOverlapTracker();
        mHolder = holder;
        mIndicatorDrawer = new PlaceholderIndicator(mStyler, bPermission);
        mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
        mIndicatorDrawer.setSettingMode(ChartTabConfig.MAIN_CHART);
        mIndicatorDrawer.setContext(mContext);
        mbChangeChartParam = false;

        mOnTouchListener = onTouchListener;
        mChartView = chartView;
    }

    /**
     * Clears data, layout helpers and lookup state but keeps frame rects, listeners, chart param
     * and the current indicator drawer. Because mTADataPosition becomes null, getTADataPosition
     * must be called again before updateRange or refreshIndicatorData.
     */
    public void reset() {
        mGridStartTimeX = -1;
        mGridBoldTimeX = new ArrayList<Integer>();
        mGridThinTimeX = new ArrayList<Integer>();
        mTimePosition = null;
        mPricePosition = null;
        mGridPrice = null;
        mTADataPosition = null;
        mChartDataAgent = null;
        mChartIntradayData = null;
        mRangeSize = 0;
        mStartIndex = 0;
        mLookupData = null;
        mIsLookup = false;
        mIndicatorDrawer.reset();
        mDrawedRects = new RectOverlapTracker();
        mCacheBitmap = null;
    }

    public void setDrawerRect(Rect rect) {
        mDrawerRect = rect;
    }

    /**
     * Stored as well as forwarded so a drawer created later by applyChartParam receives the same
     * rect.
     */
    public void setCoordinatePriceRect(Rect rect) {
        mCoordinatePriceRect = rect;

        if (mIndicatorDrawer != null)
            mIndicatorDrawer.setCoordinatePriceRect(rect);
    }

    public SubChartTouchTarget getMainOnTouch() {
        return mMainOnTouch;
    }

    public void setTimePosition(BarLayout pos) {
        mTimePosition = pos;
        mIndicatorDrawer.setTimePosition(pos);
    }

    public void setTimeRangePosition(TradeTimeXMapper rangePos) {
        mTimeRangePosition = rangePos;
        mIndicatorDrawer.setTimeRangePosition(rangePos);
    }

    /**
     * 更換指標
     *
     * @return 回傳是否設定成功 如果與原來相同 則不需要重新設定
     */
    public boolean applyChartParam(ChartParam param, StockDetail symbolInfo, boolean bPermission, DJChartView chartView, boolean bIsRefProduct) {
        // Three outcomes: a null param installs a placeholder, a param that differs from the
        // current one builds a new drawer, and an equal param keeps the drawer and returns false.
        // Symbol info, price scale flags and data refresh are applied in all three cases.
        mbChangeChartParam = true;
        boolean bRet = false;
        if (param == null) {
            // The old drawer is unregistered before being replaced so the dispatcher does not keep
            // routing touches to it.
            mMainOnTouch.removeChildTouchListener(mIndicatorDrawer);

            mIndicatorDrawer = new PlaceholderIndicator(mStyler, bIsRefProduct);
            mIndicatorDrawer.setSupport(bPermission);
            // The placeholder is told the previous mChartParam, since mChartParam only becomes
            // null at the end of this branch.
            mIndicatorDrawer.setChart(TickIndicator.None, mChartParam);
            mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
            mIndicatorDrawer.setIndicatorButtonClickListener(mListener);
            mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
            mIndicatorDrawer.setContext(mContext);
            mIndicatorDrawer.setCoordinatePriceRect(mCoordinatePriceRect);
            Rect rect = mIndicatorDrawer.getLookupRect();

            if (mIndicatorLookupDrawRect != null) {
                mMainOnTouch.removeChildTouchListener(mIndicatorLookupValueDrawer);
            }
            mIndicatorLookupValueDrawer = new ScrollableDrawer(mHolder, mTopDrawer, rect, mOnTouchListener, chartView);
            mIndicatorLookupValueDrawer.setIsEnable(true);
            mMainOnTouch.addChildTouchListener(mIndicatorDrawer);
            mMainOnTouch.addChildTouchListener(mIndicatorLookupValueDrawer);

            mChartParam = param;
            bRet = true;
        } else if (mChartParam == null || !mChartParam.equals(param)) {
            mChartParam = param;
            mMainOnTouch.removeChildTouchListener(mIndicatorDrawer);
            // The factory's drawer starts with none of the old drawer's state, so the following
            // lines push every stored list, range, layout helper, rect and listener into it; a new
            // input field must be added here too.
            mIndicatorDrawer = IndicatorFactory.createIndicator(mChartParam.getChartType(), mStyler, bIsRefProduct);
            mIndicatorDrawer.setSettingMode(ChartTabConfig.MAIN_CHART);
            mIndicatorDrawer.setChartIntradayData(mChartIntradayData);

            mIndicatorDrawer.setTick55DataList(mTick55DataList);
            mIndicatorDrawer.setTick60DataList(mTick60DataList);
            mIndicatorDrawer.setTick62DataList(mTick62DataList);
            mIndicatorDrawer.setRefProductDataList(mRefProductDataList);
            mIndicatorDrawer.setRange(mStartIndex, mRangeSize);
            mIndicatorDrawer.setChartDataAgent(mChartDataAgent);
            mIndicatorDrawer.setTimePosition(mTimePosition);
            mIndicatorDrawer.setTimeRangePosition(mTimeRangePosition);
            mIndicatorDrawer.setPricePosition(mPricePosition);
            mIndicatorDrawer.setSupport(bPermission);
            mIndicatorDrawer.setChart(mChartParam.getChartType(), mChartParam);
            mIndicatorDrawer.setFrameRect(mFrameRect);
            mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
            mIndicatorDrawer.setIndicatorButtonClickListener(mListener);
            mIndicatorDrawer.setChartDoubleTapListener(mDoubleTapListener);
            mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
            mIndicatorDrawer.setCoordinatePriceRect(mCoordinatePriceRect);

            // Read after setFrameRect and setTopSpaceRect above, so the new lookup value drawer is
            // sized from the rects just given to this indicator.
            Rect rect = mIndicatorDrawer.getLookupRect();
            if (mIndicatorLookupDrawRect != null) {
                mMainOnTouch.removeChildTouchListener(mIndicatorLookupValueDrawer);
            }
            mIndicatorLookupValueDrawer = new ScrollableDrawer(mHolder, mTopDrawer, rect, mOnTouchListener, chartView);
            mIndicatorLookupValueDrawer.setIsEnable(true);
            // The indicator and its lookup drawer are registered together, so the dispatcher sees
            // both of them for the new indicator.
            mMainOnTouch.addChildTouchListener(mIndicatorDrawer);
            mMainOnTouch.addChildTouchListener(mIndicatorLookupValueDrawer);
            bRet = true;
        }

        mSymbolInfo = symbolInfo;
        mIndicatorDrawer.setSymbolInfo(mSymbolInfo);

        boolean isPriceDiff = false;
        if (mSymbolInfo != null) {
            // A Taiwan futures symbol with sub-type 1 counts as a price-difference contract. For
            // example, market TW_FUTURE with sub-type 1 turns automatic recalculation of the scale
            // off, while sub-type 0 leaves it on.
            isPriceDiff = isTwFuturesContract(mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());
        }

        if (mPricePosition != null) {
            mPricePosition.setRecalcEnabled(!isPriceDiff);
            // The formatter's scale goes in as the down price; with no formatter it is 0.
            mPricePosition.setDownPrice(getFormatterValue());
        }

        // Data is refreshed only when a series exists; bRet decides whether the drawer is released before recalculation.
        if (mChartIntradayData != null) {
            refreshIndicatorData(bRet);
        }

        // Context and event callback are set after the branches, so they reach the drawer even
        // when the param was unchanged.
        mIndicatorDrawer.setContext(mContext);
        mIndicatorDrawer.setEventableCallback(mEventableCallback);
        return bRet;
    }


    /**
     * Requires setDrawerRect first. Worked example: drawer top 0, bottom 500, text height 20,
     * stroke 2 (half is 1), title dimension 30, lookup height 40 and text padding 5 give
     * mOriginalIndicatorHeight 21, mFrameTop 51, mPriceShowEndY 91, mFrameBottom 499 and
     * mPriceShowStartY 494.
     */
    public Rect calculateFrameRect() {
        Rect rect;
        Rect lookupRect = null;
        ChartTheme2.FrameStyle helper = mStyler.getHelper();
        mFrameLeftPedding = helper.m_frameLeftPedding;
        mPriceTextWidth = helper.m_priceTextWidth;
        mTextPaddingY = helper.m_textPaddingY;

        int textheigtht = helper.m_textHight;
        int lookupRectHight = helper.m_lookupRectHight;

        // The sample digits give a text size that reserves room for the price labels on the right
        // edge alongside the themed price text width.
        String measureStr = "88888";
        int textWidth = (int) mStyler.measureHeight(measureStr);
        int width = (int) Math.ceil(mStyler.getPaint3().getStrokeWidth());

        mOriginalIndicatorHeight = textheigtht + mDrawerRect.top + width / 2;
        // With the indicator area off, the lookup strip takes no height and the right margin uses
        // only mPriceTextWidth.
        if (!mIndicatorDrawer.isDrawIndicatorArea()) {
            lookupRectHight = 0;
            textWidth = 0;
        }


        mFrameLeft = mDrawerRect.left + mFrameLeftPedding + width / 2;
        // Replaced a few lines later by mPriceOffsetY, which adds the main chart title height.
        mFrameTop = mDrawerRect.top + textheigtht + width / 2;
        mFrameRight = mDrawerRect.right - Math.max(mPriceTextWidth, textWidth) - width / 2;
        mFrameBottom = mDrawerRect.bottom - width / 2;

        mPriceOffsetY = mOriginalIndicatorHeight + ThemeManager.getInstance().getDimensionPixels(AppResources.Dimens.dimen_chart_mode_title_indicator_height_main_chart);
        mFrameTop = mPriceOffsetY;
        mPriceShowEndY = mPriceOffsetY + lookupRectHight;
        mPriceShowStartY = mFrameBottom - mTextPaddingY;

        // The main lookup value drawer covers a strip of lookup height directly under the frame
        // top.
        rect = new Rect(mFrameLeft, mFrameTop, mFrameRight, mFrameTop + lookupRectHight);
        // The old lookup drawer is unregistered before its replacement is built, so repeated
        // layout passes do not leave stale listeners.
        if (mLookupValueDrawer != null) {
            mMainOnTouch.removeChildTouchListener(mLookupValueDrawer);
        }
        mLookupValueDrawer = new ScrollableDrawer(mHolder, mTopDrawer, rect, mOnTouchListener, mChartView);

        mFrameRect = new Rect(mFrameLeft, mFrameTop, mFrameRight, mFrameBottom);

        // Full width stretches the indicator title strip to the drawer's right edge, over the
        // price label column; otherwise it stops at the frame.
        if (mbDrawFullWidth) {
            mIndicatorLookupDrawRect = new Rect(mFrameLeft, mDrawerRect.top, mDrawerRect.right, mFrameTop);
        } else {
            mIndicatorLookupDrawRect = new Rect(mFrameLeft, mDrawerRect.top, mFrameRight, mFrameTop);
        }
        mIndicatorDrawer.setFrameRect(mFrameRect);
        mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
        mIndicatorDrawer.getLookupRect();
        mMainOnTouch.addChildTouchListener(mLookupValueDrawer);
        mMainOnTouch.addChildTouchListener(mIndicatorDrawer);

        lookupRect = mIndicatorDrawer.getLookupRect();
        // Only resized if applyChartParam has already created it; otherwise it is built later with
        // the lookup rect of that time.
        if (mIndicatorLookupValueDrawer != null) {
            mIndicatorLookupValueDrawer.setDrawingRect(lookupRect);
        }
        return mFrameRect;
    }

    /**
     * The scale is built once, with the Y band from calculateFrameRect; later calls only update
     * the recalculation flag, so band changes go through updatePriceRange.
     */
    public PriceScale createPricePosition() {
        boolean isPriceDiff = false;
        if (mSymbolInfo != null) {
            isPriceDiff = isTwFuturesContract(mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());
        }

        if (mPricePosition == null) {
            mPricePosition = new MinStepPriceScale(0.16, 0, mPriceShowStartY, mPriceShowEndY, !isPriceDiff, getFormatterValue());
            mIndicatorDrawer.setPricePosition(mPricePosition);
        } else {
            mPricePosition.setRecalcEnabled(!isPriceDiff);
        }
        return mPricePosition;
    }

    private double getFormatterValue() {
        double result = 0d;
        // Returns 0 when no formatter was given, and that 0 is passed to the price scale as its
        // down price.
        if (mFormatter != null) {
            result = mFormatter.getScale();
        }
        return result;
    }

    private boolean isTwFuturesContract(int marketType, int rank) {
        return marketType == MarketType.TW_FUTURE.getValue() &&
                rank == 1;
    }

    /**
     * Lazily created at the current window size. updateRange and refreshIndicatorData dereference
     * the cache, so this must run before them.
     */
    public TaHistoryCache getTADataPosition() {
        if (mTADataPosition == null) {
            mTADataPosition = new TaHistoryCache();
            mTADataPosition.resize(mRangeSize);
        }
        return mTADataPosition;
    }

    /**
     * Requires createPricePosition; reapplies the Y band after calculateFrameRect has changed it.
     */
    public void updatePriceRange() {
        mPricePosition.setRange(mPriceShowStartY, mPriceShowEndY);
    }

    public void updatePricePosition(int startY, int endY,
                                    double highPrice, double lowPrice, double priceRange) {
        // The indicator is recalculated right after the scale changes so its drawn values match
        // the new mapping.
        mPricePosition.setScale(startY, endY,
                highPrice, lowPrice, priceRange);
        refreshIndicators();
    }

    public void refreshIndicatorData(boolean bRecalculate) {
        // The end index is clamped so an empty window still asks for index 0. For example, start
        // 100 and size 50 pass 100 and 49 to getItems.
        int startIndex = mStartIndex;
        int endIndex = mRangeSize - 1;
        if (endIndex < 0) endIndex = 0;

        List<TimePoint> items = mChartIntradayData.getItems(startIndex, endIndex);

        // The scale is recalculated before any point is cached, so the Y values computed in
        // addTickData use the updated mapping.
        mPricePosition.recalculate();

        boolean isPriceDiff = false;
        if (mSymbolInfo != null) {
            isPriceDiff = isTwFuturesContract(mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());
            if (AppDebug.isDebuggable()) {
                logger.debug("isPriceDiff = {} st = {}  sst = {}  id = ", isPriceDiff, mSymbolInfo.getMarketType(), mSymbolInfo.getSubSymbolType(), mSymbolInfo.getCode());
            }
        }
        mPricePosition.setRecalcEnabled(!isPriceDiff);

        // The cache is emptied and resized to the current window before refilling, so slots from
        // an earlier window do not survive.
        mTADataPosition.clear();
        mTADataPosition.resize(mRangeSize);

        for (TimePoint tp : items) {
            if (tp == null) continue;
            addTickData(tp);
        }

        // After a parameter change the new drawer is released and then recalculated. A plain
        // data refresh recalculates its values.
        if (bRecalculate) {
            // With bRecalculate set, as after a new param, the drawer is released before
            // recalculation.
            mIndicatorDrawer.release();
        }
        refreshIndicators();
    }

    public void refreshIndicators() {
        mIndicatorDrawer.recalculate();
    }

    protected void addTickData(TimePoint data) {
        if (mTimePosition == null || data == null) return;
        // Slot 0 is the point whose mIndex equals mStartIndex. For example, with start 100 and
        // size 50, index 97 goes to slot 3, index 101 gives -1 and is skipped, and index 50 gives
        // slot 50 and is skipped.
        int index = mStartIndex - data.mIndex;
        if (index < 0 || index >= mRangeSize) return;

        TickPoints entry = new TickPoints();
        // The time is recorded in its slot of the layout, then its x pixel is read back.
        mTimePosition.setTimeValue(index, data.mTimeValue);
        int x = mTimePosition.getPositionOf(data.mTimeValue);

        // The price point takes its y from the price scale; the volume point gets the same x with
        // y fixed at 0.
        entry.setPricePoint(x, mPricePosition.getYForPrice(data.mPrice));
        entry.setVolumePoint(x, 0);

        mTADataPosition.setEntry(index, data, entry);
    }


    /**
     * Each data setter stores its value as well as forwarding it, so applyChartParam can hand the
     * same data to a replacement drawer.
     */
    public void setChartIntradayData(DataSeries chartData) {
        mChartIntradayData = chartData;
        mIndicatorDrawer.setChartIntradayData(mChartIntradayData);
    }

    public void setTick55DataList(ArrayList<TickRecord> tick55DataList) {
        mTick55DataList = tick55DataList;
        mIndicatorDrawer.setTick55DataList(mTick55DataList);
    }

    public void setTick60DataList(ArrayList<MinuteBarRecord> tick60DataList) {
        mTick60DataList = tick60DataList;
        mIndicatorDrawer.setTick60DataList(mTick60DataList);
    }

    public void setTick62DataList(ArrayList<MinBaseDiffRecord> tick62DataList) {
        mTick62DataList = tick62DataList;
        mIndicatorDrawer.setTick62DataList(mTick62DataList);
    }

    public void setRefProductDataList(ArrayList<ChartDataPoint> refProductDataList) {
        mRefProductDataList = refProductDataList;
        mIndicatorDrawer.setRefProductDataList(mRefProductDataList);
    }

    public void setChartDataAgent(IChartDataAgent dataAgent) {
        mChartDataAgent = dataAgent;
        mIndicatorDrawer.setChartDataAgent(mChartDataAgent);
    }

    /**
     * Only resizes the cache and tells the drawer the new window; points are not recomputed until
     * refreshIndicatorData runs.
     */
    public void updateRange(int startIndex, int rangeSize) {
        mRangeSize = rangeSize;
        mStartIndex = startIndex;

        mTADataPosition.resize(mRangeSize);
        mIndicatorDrawer.setRange(startIndex, rangeSize);
    }

    public void setBarWidth(int w) {
        mBarWidth = w;
    }


    /**
     * Content is not part of this pass; drawTop draws it separately and only when the indicator
     * reports permission.
     */
    public void draw(Canvas canvas) {
        drawBase(canvas);
        drawOverlay(canvas);
    }

    public void drawBase(Canvas canvas) {
        drawIndicatorLayers(canvas);
    }

    public void drawOverlay(Canvas canvas) {
        drawLookupLayer(canvas);
    }

    public void drawTop(Canvas canvas) {
        drawSpecialLayer(canvas);
    }

    /**
     * Set PermissionNotifyStateCallback
     *
     * @param callback callback
     */
    public void setPermissionNotifyStateCallback(AbsTrendChartDrawer.PermissionNotifyListener callback) {
        mPermissionNotifyStateCallback = callback;
    }

    /**
     * The indicator draws its own title and separator first, then a full-width bottom line is
     * added only when the app config flag is on.
     */
    protected void drawIndicatorLayers(Canvas canvas) {
        mIndicatorDrawer.drawTitleBackground(canvas);
        mIndicatorDrawer.drawTitle(canvas);
        mIndicatorDrawer.drawBottomSeparator(canvas);
        AppContextHolder.getInstance();
        if (AppConfig.mbShowMainChartBottomSeparate)
            drawBottomSeparator(canvas);
    }

    protected void drawSpecialLayer(Canvas canvas) {
        if (mIndicatorDrawer.checkPermission()) {
            drawDataLayer(canvas);
        }
    }

    protected void drawLookupLayer(Canvas canvas) {
        // Without permission only the paid-only bitmap is shown and the method returns, so no
        // lookup or no-data content appears.
        if (!mIndicatorDrawer.checkPermission()) {
            Bitmap data = mIndicatorDrawer.getPaidOnlyBitmap();
            if (data != null) {
                mIndicatorLookupValueDrawer.setContentBitmap(data);
                mIndicatorLookupValueDrawer.draw(canvas);
            }

            return;
        }

        if (mIsLookup) {
            if (mIndicatorLookupValueDrawer == null) {
                return;
            }
            // In lookup mode with a selected point, that point's values are shown.
            if (mLookupData != null) {
                Bitmap data = mIndicatorDrawer.getLookupBitmap(mLookupData);
                if (data != null) {
                    mIndicatorLookupValueDrawer.setContentBitmap(data);
                    mIndicatorLookupValueDrawer.draw(canvas);
                }
            } else {
                boolean bCDPMode = false;
                if (mChartParam != null) {
                    bCDPMode = mChartParam.getChartType() == TickIndicator.RefProduct ? true : false;
                }
                boolean cdpMode = false;
                if (mChartParam != null) {
                    cdpMode = mChartParam.getChartType() == TickIndicator.CDP ? true : false;
                }
                // RefProduct and CDP still ask for a lookup bitmap with a null point, while other
                // indicators show their no-data image.
                if (bCDPMode || cdpMode) {
                    if (mIndicatorLookupValueDrawer != null) {
                        Bitmap data = mIndicatorDrawer.getLookupBitmap(mLookupData);
                        if (data != null) {
                            mIndicatorLookupValueDrawer.setContentBitmap(data);
                            mIndicatorLookupValueDrawer.draw(canvas);
                        }
                    }
                } else {
                    Bitmap bitmap = mIndicatorDrawer.getNoDataBitmap();
                    if (bitmap != null) {
                        mIndicatorLookupValueDrawer.setContentBitmap(bitmap);
                        mIndicatorLookupValueDrawer.draw(canvas);
                    }
                }
                //當視窗移到無資料的地方,將window關閉
                MainThread.post(new Runnable() {

                    @Override
                    public void run() {
                        if (mLookupWindowCallback != null) {
                            mLookupWindowCallback.hideLookupWindow();
                        }
                    }

                });
            }

        } else {
            if (mChartIntradayData == null) {
                return;
            }

            boolean cdpMode = false;
            if (mChartParam != null) {
                cdpMode = mChartParam.getChartType() == TickIndicator.CDP ? true : false;
            }
            boolean bRefProduct = false;
            if (mChartParam != null) {
                bRefProduct = mChartParam.getChartType() == TickIndicator.RefProduct ? true : false;
            }
            // An empty window shows the no-data image, except for CDP and RefProduct, which fall
            // through to their lookup bitmap.
            if (mRangeSize == 0 && !cdpMode && !bRefProduct) {
                Bitmap data = mIndicatorDrawer.getNoDataBitmap();
                if (data != null) {
                    mIndicatorLookupValueDrawer.setContentBitmap(data);
                    mIndicatorLookupValueDrawer.draw(canvas);
                }
                return;
            }

            int endIndex = mRangeSize - 1;
            if (endIndex < 0) endIndex = 0;

            int index = endIndex;
            if (index < 0) return;

            if (mIndicatorLookupValueDrawer != null) {
                // Outside lookup mode the bitmap is requested for mLookupData, which may be null
                // or a point left from an earlier lookup.
                Bitmap data = mIndicatorDrawer.getLookupBitmap(mLookupData);
                if (data != null) {
                    mIndicatorLookupValueDrawer.setContentBitmap(data);
                    mIndicatorLookupValueDrawer.draw(canvas);
                }
            }
        }
    }


    protected void drawDataLayer(Canvas canvas) {
        // CDP content is drawn whatever the data state; with a series and a time layout, an empty
        // series draws only for RefProduct, and in every other case content is drawn.
        if (mChartParam != null && mChartParam.getChartType() == TickIndicator.CDP) {
            mIndicatorDrawer.drawContent(canvas);
        } else if (mChartIntradayData != null && mTimePosition != null) {
            if (mChartIntradayData.getTotal() == 0) {
                if (AppDebug.isDebuggable())
                    logger.debug("drawData::MainChartDrawer-No_Data");

                if (mChartParam != null && mChartParam.getChartType() == TickIndicator.RefProduct) //'代表mChartParam.mChartType
                    mIndicatorDrawer.drawContent(canvas);
            } else {
                mIndicatorDrawer.drawContent(canvas);
            }
        } else {
            mIndicatorDrawer.drawContent(canvas);
        }
    }


    protected void drawBottomSeparator(Canvas canvas) {
        ColorPair uiStyle = mStyler.getUi2();
        Paint paintBottomLine = mStyler.getPaint4();
        paintBottomLine.setColor(uiStyle.foreground);
        // Android rect bottoms are exclusive, which is why the line is drawn one row above this
        // edge.
        int y = mDrawerRect.bottom;

        // The line runs one pixel above the bottom, across the full width.
        canvas.drawLine(mDrawerRect.left, y - 1, mDrawerRect.right, y - 1, paintBottomLine);

    }

    /**
     * Requires calculateFrameRect first. Turning lookup off also clears the dispatcher's lookup
     * state and scrolls the lookup drawer back to its start.
     */
    public void setLookupEnabled(boolean isLookup) {
        mIsLookup = isLookup;
        if (!mIsLookup) {
            mMainOnTouch.clearLookup();
            mLookupValueDrawer.resetOffset();
            mLookupValueDrawer.setIsEnable(false);
        } else {
            mLookupValueDrawer.setIsEnable(true);
        }
    }

    public void setLookupData(TimePoint data, int curX) {
        mLookupData = data;
        mLookupX = curX;

        // A null point leaves mLookupY at its last value while mLookupX is still updated.
        if (mLookupData != null) {
            mLookupY = mPricePosition.getYForPrice(mLookupData.mPrice);
        }
    }

    /**
     * Stored so that drawers created later by applyChartParam get the same listener.
     */
    public void setIndicatorClickListener(TradeChartView.IndicatorClickListener listener) {
        mListener = listener;
        mIndicatorDrawer.setIndicatorButtonClickListener(listener);
    }

    public void setDoubleTapListener(TradeChartView.DoubleTapListener listener) {
        mDoubleTapListener = listener;
        mIndicatorDrawer.setChartDoubleTapListener(listener);
    }

    public void setLookupWindowCallback(LookupListener listener) {
        mLookupWindowCallback = listener;
    }

    /**
     * The frame layout changes only on the next calculateFrameRect, which reads this flag back
     * from the indicator drawer.
     */
    public void setDrawIndicatorArea(boolean isDraw) {
        mbDrawIndicatorArea = isDraw;
        if (mIndicatorDrawer != null)
            mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
    }

    /**
     * The same dimension that calculateFrameRect adds above the price area.
     */
    public int getIndicatorTitleHeight() {
        return ThemeManager.getInstance().getDimensionPixels(AppResources.Dimens.dimen_chart_mode_title_indicator_height_main_chart);
    }
}
