package com.garnebex.djchartmode.ta.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.garnebex.resource.AppResources.StringRes;
import com.garnebex.djchartmode.dataagent.data.ITADataAgent;
import com.garnebex.djchartmode.ta.chart.ChartActionListener;
import com.garnebex.djchartmode.ta.chart.ChartDataListener;
import com.garnebex.djchartmode.ta.touch.series.DataWindow;
import com.garnebex.djchartmode.ta.touch.series.DataWindow.Entry2;
import com.garnebex.djchartmode.ta.tickstore.BarTimeAxis;
import com.garnebex.djchartmode.ta.tickstore.TickDataStore;
import com.garnebex.djchartmode.ta.scale.PaddedPriceScale;
import com.garnebex.djchartmode.ta.indicator.BaseIndicator;
import com.garnebex.djchartmode.ta.indicator.EmptyIndicator;
import com.garnebex.djchartmode.ta.indicator.IndicatorFactory;
import com.garnebex.djchartmode.ta.param.ChartTabConfig;
import com.garnebex.djchartmode.ta.view.ScrollableIndicatorDrawer;
import com.garnebex.djchartmode.ta.view.TAView;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MarketType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.svc.symbol.taparam.TAParamPrefence;
import com.garnebex.djcoreview.ta.LookupDataUpdater;
import com.garnebex.djcoreview.ta.param.TAParam;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;

import app.chart.ChartSettings;
import app.chart.PriceConverter;
import price.step.PriceLimitCalculator;
import price.step.VolumeScaleCalculator;
import app.draw.ArrowDrawer;
import app.draw.BoxDrawer;
import app.draw.TextDrawer;
import app.chart.render.ChartHandler;
import app.chart.render.points.RectOverlapTracker;
import app.chart.render.points.TickPoints;
import d.a.b.a.model.IndicatorSeries;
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

public class MainChartDrawer {
	private static final Logger logger = LoggerFactory.getLogger(MainChartDrawer.class);
	/**
	 * One density-independent pixel converted to screen pixels at the display density; used as the
	 * minimum candle body height and as the body height when open equals close.
	 */
	private static final int oneDpPixel = (int)DensityUtils.scaleByDensity(1.0F, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);

	//outlook related states
	protected ChartSettings mStyler; //style holder
	protected PriceConverter mFormatter;
	protected int mFrameLeft;
	protected int mFrameTop;
	protected int mFrameRight;
	protected int mFrameBottom;
	protected int mBarWidth;
	protected int mPriceOffsetY;
	protected int mTextPaddingY;
	protected int mPriceShowStartY;
	protected int mPriceShowEndY;
	protected int mPriceTextWidth;
	protected int mFrameLeftPedding;
	protected Rect mFrameRect; //whole rectangle of the render frame
	/**
	 * Outer rectangle the whole chart may use; must be set through setDrawerRect before
	 * layoutFrame, which derives every frame coordinate from it.
	 */
	protected Rect mDrawerRect;
	/**
	 * Strip above the frame, from the drawer top down to the frame top, given to the indicator as
	 * its title space; it spans the full drawer width or stops at the frame's right edge depending
	 * on mbDrawFullWidth.
	 */
	protected Rect mIndicatorLookupDrawRect;
	protected SurfaceHolder mHolder;
	protected ChartDataListener mTopDrawer; //for the indicator lookup dialog
	protected int bitmap = 0;
	private static final int MODE_NONE = 0;
	protected Bitmap mCacheBitmap;
	/**
	 * Rectangles of price labels already placed in the current pass; drawPriceGrid clears it and
	 * skips any label that would overlap one already placed.
	 */
	protected RectOverlapTracker mDrawedRects;
	protected TAView.IndicatorClickListener mListener;
	protected TAView.TAChartDoubleTapListener mDoubleTapListener;
	protected Context mContext;
	/**
	 * When true, price grid lines and the indicator title strip span the whole drawer width and
	 * the frame outline is not drawn; otherwise they stop at the frame edges and the outline is
	 * drawn.
	 */
	protected boolean mbDrawFullWidth;


	/**
	 * X of the first vertical line drawn by drawTimeGrid; -1 after reset.
	 */
	protected int mGridStartTimeX;
	protected ArrayList<Integer> mGridThinTimeX;
	protected ArrayList<Integer> mGridBoldTimeX;
	/**
	 * Grid price values mapped to their label text, in the order calculatePriceGrid inserts them,
	 * from the upper value downward; drawPriceGrid follows that order, so upper labels win when
	 * labels overlap. A repeated value overwrites its label instead of adding a line.
	 */
	protected LinkedHashMap<Double, String> mGridPrice;
	/**
	 * Drawer top plus title text height plus half the frame stroke, computed in layoutFrame;
	 * getLookupAreaHeight returns it once or doubled.
	 */
	protected int mOriginalIndicatorHeight; //original indicator and title height


	//data related states
	protected int mFreq; //symbol freq type
	protected ITADataAgent mTADataAgent; //data agent of the chart
	protected DataWindow mTAHistoryData; //store the historical data during plotting
	protected TickDataStore mTADataPosition; //index : relative position on the rendering window.
	protected BarTimeAxis mTimePosition; //top down: from startIndex - rangeSize + 1 ~ startIndex
	protected IndicatorSeries mPricePosition; //bottom up: value in the mTADataPosition is the relative position on the rendering window.
	protected StockDetail mSymbolInfo; //global info about the symbol for formatting
	protected TAParam mTAParam; //technical indicator parameters.
	protected BaseIndicator mIndicatorDrawer; //indicator drawer
	/**
	 * Index of the right-most displayed entry; a bar's slot is mStartIndex minus the entry's
	 * mIndex, so valid slots run from 0 to mRangeSize - 1.
	 */
	protected int mStartIndex;
	protected int mRangeSize; //total displaying points

	//ordinate lookup related states
	protected boolean mIsLookup = false; //to notify if using ordinate lookup function
	protected int mLookupX; //x of the looked up data point
	protected int mLookupY; //y of the looked up data point
	protected Entry2 mLookupData; //the actual ordinate data which will be showed in the render board
	protected ChartTouchController mMainOnTouch; //for lookup events listening
	protected ScrollableIndicatorDrawer mIndicatorLookupValueDrawer; //drawer for indicator dialog
	protected ScrollableIndicatorDrawer mLookupValueDrawer; //drawer for ordinate lookup dialog
	protected ChartHandler mEventableCallback = null; //for event implementer to get the drawing engine
    protected LookupDataUpdater mLookupWindowCallback = null;
	protected boolean mbUseFloatingLookupWindow = false;

	protected boolean mbDrawTimeGrid = false;
	protected boolean mbSupportOverlapVolume = false;
	private final int DEFAULT_VOLUME_DISPLAY_RATIO = 3;
	/**
	 * Fraction of the frame height that the tallest overlaid volume bar may reach when
	 * mbSupportOverlapVolume is set; one third here.
	 */
	protected double mOverlapVolumeDisplayRatio = 0.3333333333333333;

	/**
	 * When true the lookup price label gets rounded corners whose radius equals the styler's right
	 * padding.
	 */
	protected boolean mbDrawRadius = false;
	protected boolean mbDrawIndicatorArea = true;

	
	/**
	 * Starts with an EmptyIndicator so every setter and draw call that forwards to
	 * mIndicatorDrawer has a target before setTAParam picks a real indicator; the touch controller
	 * is created here and kept until release.
	 */
	public MainChartDrawer(Context context, ChartSettings style, ChartDataListener topDrawer, 
			ChartActionListener listener, PriceConverter formatter, SurfaceHolder holder) {
		mbDrawFullWidth = true;
		mOriginalIndicatorHeight = 0;
		mContext = context;
		mStyler = style;
		mTopDrawer = topDrawer;
		mFormatter = formatter;
		mMainOnTouch = new ChartTouchController(listener, mContext);
		mDrawedRects = new RectOverlapTracker();
		mHolder = holder;
		mIndicatorDrawer = new EmptyIndicator(mStyler);
		mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
        mIndicatorDrawer.setModeType(ChartTabConfig.MAIN_CHART);
		mIndicatorDrawer.setContext(mContext);

	}
	
	/**
	 * Forwards the style to the current indicator; an indicator created later by setTAParam
	 * receives mStyler at creation.
	 */
	public void setStyler(ChartSettings style)
	{
		mStyler = style;
		mIndicatorDrawer.setStyler(mStyler);
	}

	public void setFormatter(PriceConverter formatter)
	{
		mFormatter = formatter;
		mIndicatorDrawer.setFormatter(mFormatter);
	}

	/**
	 * reset the states for the new plotting
	 */
	public void reset() {
		// -1 marks that no time grid start has been supplied; empty lists rather than null keep
		// drawTimeGrid's loops harmless.
		mGridStartTimeX = -1;
		mGridBoldTimeX = new ArrayList<Integer>();
		mGridThinTimeX = new ArrayList<Integer>();

		mTimePosition = null;
		mPricePosition = null;
		mGridPrice = null;

		// Dropping the point store makes getTADataPosition build a fresh one sized for the next
		// range; setRange dereferences it, so getTADataPosition has to run again before setRange.
		mTADataPosition = null;
		mTADataAgent = null;
		mTAHistoryData = null;

		mRangeSize = 0;
		mStartIndex = 0;

		mLookupData = null;
		mIsLookup = false;

		mIndicatorDrawer.resetState();
		mDrawedRects = new RectOverlapTracker();

		mCacheBitmap = null;
	}
	
	public void setDrawerRect(Rect rect) {
		mDrawerRect = rect;
	}
	
	/**
	 * Returns the shared controller through which touches reach the lookup drawers and the
	 * indicator.
	 */
	public ChartTouchHandler getTouchHandler() {
		return mMainOnTouch;
	}
	
	/**
	 * The axis is shared with the indicator, and an indicator built later by setTAParam receives
	 * it too.
	 */
	public void setTimePosition(BarTimeAxis timePosition) {
		this.mTimePosition = timePosition;
		mIndicatorDrawer.setTimePosition(mTimePosition);
	}
	
	/**
	 * The values are stored as given and drawn only while mbDrawTimeGrid is true.
	 */
	public void setTimeGrid(int marketCloseTimeX, ArrayList<Integer> boldXList, ArrayList<Integer> thinXList) {

		mGridStartTimeX = marketCloseTimeX;
		mGridBoldTimeX = boldXList;
		mGridThinTimeX = thinXList;
	}
	
	/**
	 * Installs the indicator for taParam and refreshes symbol-dependent scale state. A null
	 * parameter always installs a fresh EmptyIndicator and reports a change; a non-null one
	 * rebuilds the indicator only when it differs from the current parameter by equals, so passing
	 * an equal parameter again keeps the existing drawer and returns false. symbolInfo must be
	 * non-null because its market type is read unconditionally. With history present, updateData
	 * runs with the change flag, so a new indicator gets onUpdate instead of refresh.
	 */
	public boolean setTAParam(TAParam taParam, StockDetail symbolInfo, int freq, boolean isDroppedDueToTAPlatformSupport) {
		boolean isChanged = false;
		
		if(taParam == null) {
			// The old drawer is unregistered before being replaced so the controller stops routing
			// touches to it.
			mMainOnTouch.removeChildTouchListener(mIndicatorDrawer);
			mIndicatorDrawer = new EmptyIndicator(mStyler);
			mIndicatorDrawer.setModeType(ChartTabConfig.MAIN_CHART);
			mIndicatorDrawer.setSupport(isDroppedDueToTAPlatformSupport);
			mIndicatorDrawer.setTA(TechnicalIndicator.None, mTAParam);
			mIndicatorDrawer.setFrameRect(mFrameRect);
			mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
			mIndicatorDrawer.setIndicatorClickListener(mListener);
			mIndicatorDrawer.setDoubleTapListener(mDoubleTapListener);
			mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
			mIndicatorDrawer.setContext(mContext);
			// The indicator lays itself out from the frame and title rectangles; the rectangle it
			// returns becomes the area of the indicator value drawer created below.
			Rect indicatorRect = mIndicatorDrawer.layoutRects();
			// The title strip exists only after layoutFrame has run, so before that the old value
			// drawer is not unregistered here.
			if (mIndicatorLookupDrawRect != null) { //workaround for the initial indicator selection
				mMainOnTouch.removeChildTouchListener(mIndicatorLookupValueDrawer);
			}
			mIndicatorLookupValueDrawer = new ScrollableIndicatorDrawer(mHolder, mTopDrawer, indicatorRect);
			mIndicatorLookupValueDrawer.setEnabled(true);
			mMainOnTouch.addChildTouchListener(mIndicatorDrawer);
			mMainOnTouch.addChildTouchListener(mIndicatorLookupValueDrawer);
			mTAParam = taParam;
			isChanged = true;
		}
		else {
			// An equal parameter skips the whole rebuild, keeping the indicator's computed state.
			if(mTAParam == null || !mTAParam.equals(taParam)) {
				isChanged = true;
				mTAParam = taParam;
				mMainOnTouch.removeChildTouchListener(mIndicatorDrawer);

				mIndicatorDrawer = IndicatorFactory.create(mTAParam.getTAType(), mStyler);
				mIndicatorDrawer.setModeType(ChartTabConfig.MAIN_CHART);
				//to inject depending data
				mIndicatorDrawer.setTAHistoryData(mTAHistoryData);
				mIndicatorDrawer.setRange(mStartIndex, mRangeSize);
				mIndicatorDrawer.setTADataAgent(mTADataAgent);
				mIndicatorDrawer.setTimePosition(mTimePosition);
				mIndicatorDrawer.setPricePosition(mPricePosition);

				mIndicatorDrawer.setSupport(isDroppedDueToTAPlatformSupport);
				mIndicatorDrawer.setTA(mTAParam.getTAType(), mTAParam);
				mIndicatorDrawer.setFrameRect(mFrameRect);
				mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
				mIndicatorDrawer.setIndicatorClickListener(mListener);
				mIndicatorDrawer.setDoubleTapListener(mDoubleTapListener);
				mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
				Rect indicatorRect = mIndicatorDrawer.layoutRects();

				if (mIndicatorLookupDrawRect != null) { //workaround for the initial indicator selection
					mMainOnTouch.removeChildTouchListener(mIndicatorLookupValueDrawer);
				}
				mIndicatorLookupValueDrawer = new ScrollableIndicatorDrawer(mHolder, mTopDrawer, indicatorRect);
				mIndicatorLookupValueDrawer.setEnabled(true);
				mMainOnTouch.addChildTouchListener(mIndicatorDrawer);
				mMainOnTouch.addChildTouchListener(mIndicatorLookupValueDrawer);
			}
		}
		
		
		
		mFreq = freq;
		mSymbolInfo = symbolInfo;
		mIndicatorDrawer.setSymbolInfo(mSymbolInfo);
		boolean isPriceDiff = false;
		{
			isPriceDiff = isPriceDiff(mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());
		}
		
		// Only an existing scale is updated here; a scale created later by getPricePosition
		// computes the same visibility itself.
		if(mPricePosition != null) {
			mPricePosition.setVisible(!isPriceDiff);
            mPricePosition.setLowValue(getPriceScale());
		}

		// Without history there is nothing to position, so the recomputation waits for a later
		// updateData or refreshData.
		if(mTAHistoryData != null) {
			updateData(isChanged);
		}

		mIndicatorDrawer.setContext(mContext);
		mIndicatorDrawer.setEventableCallback(mEventableCallback);

		return isChanged;
	}
	
	/**
	 * Derives the frame, the lookup row and the title strip from mDrawerRect and the style helper,
	 * rebuilds the ordinate lookup drawer, and pushes the new rectangles to the indicator. Must
	 * run after setDrawerRect and before the first getPricePosition, because the price span is
	 * read from mPriceShowStartY and mPriceShowEndY. Each call replaces mLookupValueDrawer and
	 * adds it and the indicator to the touch controller again.
	 */
	public Rect layoutFrame() {
		ChartTheme2.FrameStyle helper = mStyler.getHelper();
		mFrameLeftPedding = helper.m_frameLeftPedding;
		mPriceTextWidth = helper.m_priceTextWidth;
		mTextPaddingY = helper.m_textPaddingY;
		int textHight = helper.m_textHight;
		int lookupRectHight = helper.m_lookupRectHight;

        // The width reserved right of the frame is the larger of the price label width and this
        // measured height, which drops to zero together with the lookup strip when the indicator
        // area is hidden.
        int indicatorHight = (int) mStyler.measureHeight("88888");
		if(!mIndicatorDrawer.isDrawIndicatorArea()) { //subtract the indicator height if we don't draw it.
			indicatorHight = 0;
			lookupRectHight = 0; //subtract the lookup hight as well. We will draw the data row text on the font.
		}
		
		// Half the frame stroke is kept inside each edge so the outline is not cut off at the
		// drawer border.
		int strokeWidth = (int)Math.ceil(mStyler.getPaint3().getStrokeWidth());
		mOriginalIndicatorHeight = mDrawerRect.top + textHight + strokeWidth/2;
		mFrameLeft = mDrawerRect.left + mFrameLeftPedding + strokeWidth/2;
		mFrameTop = mDrawerRect.top + textHight + strokeWidth/2;
		mFrameRight = mDrawerRect.right - Math.max(mPriceTextWidth, indicatorHight) - strokeWidth/2;
		mFrameBottom = mDrawerRect.bottom - strokeWidth/2;

		//price show up to away from frame rect (both end)
		mPriceOffsetY = (int)mStyler.measureText("0") + mTextPaddingY * 2;
		// The frame top computed above is replaced by the padded text offset, independent of
		// mDrawerRect.top; a measured "0" of 10 with 3 px padding gives a top at 16.
		mFrameTop = mPriceOffsetY;
		// Prices map between these two y values: the start sits one text offset above the frame
		// bottom and the end one lookup-row height below the frame top, leaving room for the
		// lookup row and the lowest label.
		mPriceShowEndY = mFrameTop + lookupRectHight;
		mPriceShowStartY = mFrameBottom - mPriceOffsetY;
		
	    // The ordinate lookup row runs from the frame's left edge to the drawer's right edge along
	    // the top of the frame.
	    Rect drawerRect = new Rect(mFrameLeft, mFrameTop, mDrawerRect.right, mFrameTop + lookupRectHight);
	    // The previous lookup drawer is unregistered first so only the new one receives touches.
	    if(mLookupValueDrawer != null)
	    {
	    	mMainOnTouch.removeChildTouchListener(mLookupValueDrawer);
	    }
	    mLookupValueDrawer = new ScrollableIndicatorDrawer(mHolder, mTopDrawer, drawerRect);
		mFrameRect = new Rect(mFrameLeft, mFrameTop, mFrameRight, mFrameBottom);

		if(mbDrawFullWidth) {
			mIndicatorLookupDrawRect = new Rect(mFrameLeft, mDrawerRect.top, mDrawerRect.right, mFrameTop);
		} else {
			mIndicatorLookupDrawRect = new Rect(mFrameLeft, mDrawerRect.top, mFrameRight, mFrameTop);
		}


		mIndicatorDrawer.setFrameRect(mFrameRect);
		mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
		mIndicatorDrawer.layoutRects();

		mMainOnTouch.addChildTouchListener(mLookupValueDrawer);
		mMainOnTouch.addChildTouchListener(mIndicatorDrawer);

		// for the indicator lookup value
		Rect indicatorRect = mIndicatorDrawer.layoutRects();
		if(mIndicatorLookupValueDrawer != null) {
			mIndicatorLookupValueDrawer.setDrawingRect(indicatorRect);
		}

	    return mFrameRect;
	}
	
	
	/**
	 * Creates the price scale on the first call from the current show span and the formatter's
	 * scale; later calls only refresh its visibility, so after a relayout updatePriceSpan is what
	 * moves the span. Without symbol info the scale is visible.
	 */
	public IndicatorSeries getPricePosition() {
		boolean isPriceDiff = false;
		if (mSymbolInfo != null) {
			isPriceDiff = isPriceDiff(mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());
		}

		if(mPricePosition == null) {
            mPricePosition = new PaddedPriceScale(0.16, 0.0, mPriceShowStartY, mPriceShowEndY, !isPriceDiff, getPriceScale());
			mIndicatorDrawer.setPricePosition(mPricePosition);
		}
		else {
			mPricePosition.setVisible(!isPriceDiff);
		}
		

		return mPricePosition;
	}


    /**
     * Zero when no formatter has been set.
     */
    private double getPriceScale() {
	    if(mFormatter != null) {
            return mFormatter.getScale();
        }
        return 0;
    }




    /**
     * True only for the TW_FUTURE market type with sub-type 1; callers then hide the price scale.
     */
    private boolean isPriceDiff(int type, int state) {
		return type == MarketType.TW_FUTURE.getValue() && state == 1;
	}
	
	/**
	 * Created lazily with mRangeSize slots; reset drops it so the next call builds one sized for
	 * the new range.
	 */
	public TickDataStore getTADataPosition() {
		if(mTADataPosition == null) {
			mTADataPosition = new TickDataStore();
			mTADataPosition.resize(mRangeSize);
		}
		
		return mTADataPosition;
	}
	
	/**
	 * Pushes the span from the last layoutFrame into the scale; mPricePosition must already exist.
	 */
	public void updatePriceSpan() {
		mPricePosition.setSpan(mPriceShowStartY, mPriceShowEndY);
	}
	
	/**
	 * Recomputes the scale, the price grid, each visible bar's point and the indicator from the
	 * history window, clamping mStartIndex to the last entry first. History, scale, point store
	 * and symbol info must all be set. Unlike updateData it also resets the scale's low value and
	 * always calls refreshIndicator.
	 */
	public void refreshData() {
		
		final int endIndex = mStartIndex;
		int startIndex = endIndex - mRangeSize + 1;

		// clamp the start index to the last available entry
		if (mStartIndex >= mTAHistoryData.getTotal() && startIndex > (mStartIndex = mTAHistoryData.getTotal() - 1)) {
			startIndex = 0;
		}

		if (startIndex < 0) {
			startIndex = 0;
		}
		
		// Fetched from the end index down to the start index, the same argument order drawCandles
		// uses.
		List<Entry2> entries = mTAHistoryData.getRange(mStartIndex, startIndex);
		
		mPricePosition.reset();
		boolean isPriceDiff = isPriceDiff(mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());
		mPricePosition.setVisible(!isPriceDiff);
        mPricePosition.setLowValue(getPriceScale());

		hasIndicatorData();

		// The scale's range must be settled before the grid values and before any bar is mapped to
		// y, since both read it.
		calculatePricePosition(entries);
		calculatePriceGrid();

		// Clearing and resizing drops points left from a previous window; entries outside the
		// range are then skipped in calculateTickPosition.
		mTADataPosition.clear();
		mTADataPosition.resize(mRangeSize);
		
		for(Entry2 entry : entries) {
			if(entry != null) {
				calculateTickPosition(entry);
			}
		}

		refreshIndicator();
	}
	
	
	/**
	 * 注意, 要將 indicator 與 data 分開計算
	 * @param isIndicatorChanged 
	 */
	public void updateData(boolean isIndicatorChanged) {
		
		// Same recomputation as refreshData without clamping mStartIndex. When the indicator was
		// just replaced only onUpdate is called on it; otherwise hasIndicatorData and
		// refreshIndicator run as in refreshData.
		final int endIndex = mStartIndex;
		// One entry more than the range is fetched, but calculatePricePosition and
		// calculateTickPosition ignore any slot outside 0 to mRangeSize - 1: for mStartIndex 100
		// and range 30 the fetch covers 70 to 100 and entry 70, at slot 30, is skipped.
		int startIndex = endIndex - mRangeSize;
		if(startIndex < 0) {
			startIndex = 0;
		}
		
		List<Entry2> entries = mTAHistoryData.getRange(endIndex, startIndex);
		
		mPricePosition.reset();
		boolean isPriceDiff = isPriceDiff(mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());
		logger.debug("isPriceDiff = {} st = {}  sst = {}  id = ",isPriceDiff, mSymbolInfo.getMarketType(), mSymbolInfo.getSubSymbolType(), mSymbolInfo.getCode());
		mPricePosition.setVisible(!isPriceDiff);

		if(!isIndicatorChanged) {
			hasIndicatorData();
		}
		
		calculatePricePosition(entries);
		calculatePriceGrid();
		
		mTADataPosition.clear();
		mTADataPosition.resize(mRangeSize);
		
		for(Entry2 entry : entries) {
			if(entry != null) {
				calculateTickPosition(entry);
			}
		}


		if(!isIndicatorChanged) {
			refreshIndicator();
		}
		else {
			mIndicatorDrawer.onUpdate();
		}
	}
	
	/**
	 * Fills mGridPrice with price levels about one fifth of the scale's range apart, walking from
	 * its base value down to its top value, snapped by the formatter, and writes the snapped outer
	 * labels back into the scale through setWidth and setHeight. Leaves an empty map when there is
	 * no scale or no history.
	 */
	public void calculatePriceGrid() {
		mGridPrice = new LinkedHashMap<Double, String>();
		if(mPricePosition != null && mTAHistoryData != null && mTAHistoryData.getTotal() > 0) {
			int baseTextHight = TextDrawer.measureTextHeight(mStyler.getPaint2());
			double gridTotal = 5;
			
			// Raw step for five intervals; a base of 100 and a top of 50 give 10.
			double valueThreshold = (mPricePosition.getBaseValue() - mPricePosition.getTopValue()) / gridTotal;
			double up = mPricePosition.getBaseValue(); // 最上方的座標值
			double down = mPricePosition.getTopValue();
			double height = mPricePosition.getLowValue() * baseTextHight; // Y 座標對應到 Value 的大小

			mFormatter.updateRange(up, down, (int)gridTotal, height);
			double chosenGrid = mFormatter.getValue();
			double lastPos, nextPos;
			// The step is probed one chosen grid either side of the raw step, and formatRange
			// picks the grid value in that window; a zero result falls back to the chosen grid.
			lastPos = valueThreshold - chosenGrid;
			nextPos = valueThreshold + chosenGrid;
			double gridValue = mFormatter.formatRange(valueThreshold, nextPos, lastPos, true).first;
			
			//If grid Value == 0, than use mChosenGrid.
			if(gridValue == 0) {
				gridValue = chosenGrid;
			}
			
			// Half a step of headroom is allowed when snapping the top and bottom labels.
			double areaThreshold = gridValue / 2;
			double calcBase = up;
			
			//if top Value exist.top Value is valid
			Pair2<Double,String> topValue = mFormatter.formatPair(calcBase, true, calcBase + areaThreshold);
			if(topValue != PriceConverter.InvalidPricePair) {
				calcBase = topValue.first;
				mPricePosition.setWidth(topValue.first);
			}
			
			Pair2<Double, String> basePair = mFormatter.formatRange(calcBase, up, down, true);
			if(basePair != PriceConverter.InvalidPricePair) {
				mGridPrice.put(basePair.first, basePair.second);
				// Labels are added top-down, one step apart, while the value stays above down.
				// With a first label of 100, step 10 and down 62, labels 90, 80 and 70 follow; the
				// loop stops at 60, which is then offered as the bottom label bounded by down
				// minus half a step.
				double calcValue = PriceLimitCalculator.subtract(basePair.first, gridValue);
				
				// A non-positive step would never pass down, so the walk runs only for a positive
				// step.
				if(gridValue > 0) {
					for(; calcValue > down; calcValue = PriceLimitCalculator.subtract(calcValue, gridValue)) {
						Pair2<Double, String> calcPair = mFormatter.formatPair(calcValue, false, down);
						logger.debug("calculatePriceGrid " + "pricePair = " +calcPair.first + ", string  = " + calcPair.second);
						
						if(calcPair != PriceConverter.InvalidPricePair) {
							mGridPrice.put(calcPair.first, calcPair.second);
						}
					}
					
					//bottom value exist and is valid
					Pair2<Double, String> bottomValue = mFormatter.formatPair(calcValue, false, down - areaThreshold);
					if(bottomValue != PriceConverter.InvalidPricePair) {
						mPricePosition.setHeight(bottomValue.first);
						mGridPrice.put(bottomValue.first, bottomValue.second);
					}
				}
			}

		}
	}
	
	public boolean hasIndicatorData() {
		return mIndicatorDrawer.hasData();
	}
	
	public void updateIndicatorRange() {
		mIndicatorDrawer.updateRange();
	}
	
	public void refreshIndicator() {
		mIndicatorDrawer.refresh();
	}

	/**
	 * Scans the window's whole range, from its start to its end index.
	 */
	public boolean calculatePricePosition(DataWindow dataWindow) {
		return calculatePricePosition(dataWindow.getRange(dataWindow.getStartIndex(), dataWindow.getEndIndex()));
	}
	
	/**
	* @param entries 傳入資料 list
	 */
	protected boolean calculatePricePosition(List<Entry2> entries) {
		// Finds the highest high, lowest low and largest volume among entries whose slot is in the
		// visible range, offers the extremes to the scale and stores the largest volume as its
		// offset, which drawCandle reads as the full-height volume. Returns true when either
		// extreme reports a change; with no scale or no qualifying entry it returns false and does
		// not touch the scale.
		boolean isPricePositionChanged = false;

		if(mPricePosition != null) {
			// INVALID_VALUE marks that nothing has been seen yet, so the first qualifying entry
			// sets all three.
			double up = DataConstants.INVALID_VALUE;
			double down = DataConstants.INVALID_VALUE;
			double maximumVolume = DataConstants.INVALID_VALUE;
			
			for(Entry2 data : entries) {
				if(data != null) {
					int relativeIndex = mStartIndex - data.mIndex;
					// With mStartIndex 100 and range 30, entry 71 has slot 29 and counts; entry 70
					// has slot 30 and is skipped.
					if(relativeIndex < mRangeSize && relativeIndex >= 0) {
						double high = data.getHigh();
						double low = data.getLow();
						double volume = data.getVolume();
						
						if(high > up || up == DataConstants.INVALID_VALUE) {
							up = high;
						}
						
						if(low < down || down == DataConstants.INVALID_VALUE) {
							down = low;
						}
						
						if(volume > maximumVolume || maximumVolume == DataConstants.INVALID_VALUE) {
							maximumVolume = volume;
						}
					}
				}
			}
			
			boolean changeTopValue = false;
			if(up != DataConstants.INVALID_VALUE) {
				changeTopValue = mPricePosition.isAboveValue(up);
			}
			
			boolean changeBaseValue = false;
			if(down != DataConstants.INVALID_VALUE) {
				changeBaseValue = mPricePosition.isBelowValue(down);
			}
			
			if(maximumVolume != DataConstants.INVALID_VALUE) {
				mPricePosition.setOffset(maximumVolume);
			}


			logger.debug("calculatePricePosition " + "up = " + mPricePosition.getBaseValue() + ", down = " + mPricePosition.getTopValue());

			if(changeTopValue || changeBaseValue) {
				isPricePositionChanged = true;
			}
			
			
		}
		
		return isPricePositionChanged;
	}
	

	/**
	 * calculateTickPosition drops null entries and those outside the visible slots.
	 */
	public void calculateTickPositions(DataWindow dataWindow) {
		List<Entry2> entries = dataWindow.getRange(dataWindow.getStartIndex(), dataWindow.getEndIndex());
		for(Entry2 data : entries) {
			calculateTickPosition(data);
		}
	}
	
	/**
	 * Stores the entry's point in its slot: x from the time axis for its time, y from the price
	 * scale for its close, and a volume point on the same x at y 0. Does nothing until a time axis
	 * is set.
	 */
	protected void calculateTickPosition(Entry2 entry) {
		if(mTimePosition != null && entry != null) {
			int index = mStartIndex - entry.mIndex;
			if(index >= 0 && index < mRangeSize) {
				TickPoints points = new TickPoints();
				int pointX = mTimePosition.getXOfValue(entry.mTimeValue);
				points.setPricePoint(pointX, mPricePosition.indexOfValue(entry.getClose()));
				points.setVolumePoint(pointX, 0);
				mTADataPosition.setTick(index, entry, points);
			}
		}
	}
	
	/**
	 * calculate and maintain any data depends on main chart. like the signal
	 */
	public void recalculateTickPositions() {
		// Recomputes the point of every entry already in the store from the current time axis and
		// price scale, so points follow a scale change without refetching history.
		Set<Map.Entry<Entry2, TickPoints>> entries = mTADataPosition.getPointsMap().entrySet();
		// New points go into a separate map first, so the store is written only after iteration
		// over its own map has finished.
		Map<Entry2, TickPoints> points = new HashMap<Entry2, TickPoints>();
		
		for(Map.Entry<Entry2, TickPoints> entry : entries) {
			Entry2 tickData = entry.getKey();
			TickPoints tickPoints = new TickPoints();
			Point pricePoint = new Point();
			Point volumePoint = new Point();
			
			pricePoint.x = mTimePosition.getXOfValue(tickData.mTimeValue);
			pricePoint.y = mPricePosition.indexOfValue(tickData.getClose());
			volumePoint.x = pricePoint.x;
			volumePoint.y = 0;
			tickPoints.setPricePoint(pricePoint);
			tickPoints.setVolumePoint(volumePoint);
			
			points.put(tickData, tickPoints);
		}

		for(Entry2 tickData : points.keySet()) {
			//mStartIndex is the right most element.
			int index = mStartIndex - tickData.mIndex;
			// An entry whose slot now lies outside the range is logged and left as it was.
			if(index < 0 || index >= mRangeSize)
			{
				logger.info("mRangeSize={}, index={}, out of range, do nothing.", mRangeSize, index);
			}
			else {


				mTADataPosition.setTick(index, tickData, points.get(tickData));
			}
		}
	}
	
	/**
	 * Snaps the x to the nearest stored bar and returns that x with the bar's entry.
	 */
	public Pair2<Integer,Entry2> findNearestTick(int pointX) {
		int x = mTADataPosition.findNearestX(pointX);
		Entry2 tick = mTADataPosition.getTickDataByX(x);
		return new Pair2<Integer, Entry2>(x, tick);
	}
	
	public Map.Entry<Entry2, TickPoints> getFirstEntry() {
		return mTADataPosition.getFirstEntry();
	}

	/**
	 * -1 when the entry has no stored point, such as one outside the visible range.
	 */
	public int getTickX(Entry2 currTick) {
		Point pt = mTADataPosition.getPoint(currTick);
		return pt != null ? pt.x : -1;
	}
	
	/**
	 * The same window is handed to the indicator; updateData, refreshData and the draw methods
	 * read it.
	 */
	public void setHistoryData(DataWindow data) {
		mTAHistoryData = data;
		mIndicatorDrawer.setTAHistoryData(mTAHistoryData);
	}
	
	public void setTADataAgent(ITADataAgent dataAgent) {
		mTADataAgent = dataAgent;
		mIndicatorDrawer.setTADataAgent(mTADataAgent);
	}
	
	/**
	 * Also resizes the point store and forwards the range to the indicator; the store must exist,
	 * so getTADataPosition has to be called first.
	 */
	public void setRange(int startIndex, int rangeSize) {
		mRangeSize = rangeSize;
		mStartIndex = startIndex;
		mTADataPosition.resize(mRangeSize);
		mIndicatorDrawer.setRange(mStartIndex, rangeSize);
	}
	
	public void setBarWidth(int barWidth) {
		mBarWidth = barWidth;
	}
	
	/**
	 * The lookup overlay is painted last so the crosshair and its row sit above the chart.
	 */
	public void draw(Canvas canvas) {
		drawChart(canvas);
		drawLookup(canvas);
	}
	
	/**
	 * Layers are painted back to front: background, frame fill, grid, indicator title, candles
	 * with indicator, then the max/min arrows.
	 */
	public void drawChart(Canvas canvas) {
		drawBackground(canvas);
		drawFrameBackground(canvas);
		drawGrid(canvas);
		drawIndicatorTitle(canvas);
		drawDataLayer(canvas);
		drawExtremeMarks(canvas);
	}
	
	
	public void drawLookup(Canvas canvas) {
		drawLookupLayer(canvas);
	}

	protected void drawBackground(Canvas canvas) {
		// The whole canvas is filled with the color int returned by the styler's getWidth.
		canvas.drawColor(mStyler.getWidth());
	}
	
	protected void drawFrameBackground(Canvas canvas) {
		drawFrameFill(canvas);
	}
	
	protected void drawGrid(Canvas canvas) {
		// Time lines are drawn only when mbDrawTimeGrid is set; price lines always.
		if(mbDrawTimeGrid) {
			drawTimeGrid(canvas);
		}
		drawPriceGrid(canvas);
	}


	protected void drawIndicatorTitle(Canvas canvas) {

		// The frame outline is drawn only in the narrow layout.
		if(!mbDrawFullWidth) {
			drawFrame(canvas);
		}
		mIndicatorDrawer.drawTitleBackground(canvas);
		mIndicatorDrawer.drawTitleButton(canvas);
		mIndicatorDrawer.drawTitleDividers(canvas);
	}
	
	
	protected void drawDataLayer(Canvas canvas) {
		drawData(canvas);
	}
	
	public void drawExtremeMarks(Canvas canvas) {
		drawMaxMinPrice(canvas); //最大/最小值 標註
	}
	
	/**
	 * While looking up, the crosshair row is drawn and the indicator values shown for the
	 * looked-up entry; otherwise the indicator values of the lowest visible index, mStartIndex -
	 * mRangeSize + 1 clamped at 0, are shown, which is 71 for mStartIndex 100 and range 30.
	 */
	protected void drawLookupLayer(Canvas canvas) {
		if(mIsLookup) {
			drawLookupValues(canvas);
			

			if(mIndicatorLookupValueDrawer != null) {
				// mLookupData must be non-null here because its index is read before any check.
				Bitmap lookupBitmap = mIndicatorDrawer.createDataBitmap(mLookupData.mIndex);
				if(lookupBitmap != null) {
					mIndicatorLookupValueDrawer.setContentBitmap(lookupBitmap);
					mIndicatorLookupValueDrawer.drawContent(canvas);
				}
			}
		}
		else if (mTAHistoryData != null ) {
			int indicatorIndex = mStartIndex - mRangeSize + 1;

			if (indicatorIndex < 0)
				indicatorIndex = 0;

			if(indicatorIndex >= 0) {
				if(mIndicatorLookupValueDrawer != null) {
					Bitmap lookupBitmap = mIndicatorDrawer.createDataBitmap(indicatorIndex);
					if(lookupBitmap != null) {
						mIndicatorLookupValueDrawer.setContentBitmap(lookupBitmap);
						mIndicatorLookupValueDrawer.drawContent(canvas);
					}
				}
			}
		}
	}
	
	protected void drawData(Canvas canvas) {
		
		// Drawing is skipped only when history and a time axis both exist and the history is
		// empty; with no history drawCandles draws nothing while the indicator still draws.
		if(mTAHistoryData != null && mTimePosition != null && mTAHistoryData.getTotal() == 0) {
			// no data
			logger.debug("drawData::" + "MainChartDrawer" + "-" + "No_Data");
			//do nothing if no_data
		}
		else {

			drawCandles(canvas);
			mIndicatorDrawer.drawIndicator(canvas);

		}
	}

	protected void drawFrame(Canvas canvas) {
		Paint paint = mStyler.getPaint3();
		canvas.drawLine(mFrameLeft, mFrameTop, mFrameRight, mFrameTop, paint);
		canvas.drawLine(mFrameLeft, mFrameBottom, mFrameRight, mFrameBottom, paint);
		canvas.drawLine(mFrameLeft, mFrameTop, mFrameLeft, mFrameBottom, paint);
		canvas.drawLine(mFrameRight, mFrameTop, mFrameRight, mFrameBottom, paint);
	}
	
	protected void drawFrameFill(Canvas canvas) {
		Paint paint = new Paint();
		paint.setColor(mStyler.getHeight());
		canvas.drawRect(mFrameLeft, mFrameTop, mFrameRight, mFrameBottom, paint);
	}
	
	/**
	 * All three kinds of vertical line use the thin grid paint; nothing is drawn until history is
	 * set.
	 */
	protected void drawTimeGrid(Canvas canvas) {
		if(mTAHistoryData != null)
		{
			Paint paintThin = mStyler.getPaint4();
			canvas.drawLine(mGridStartTimeX, mFrameTop, mGridStartTimeX, mFrameBottom, paintThin);
			logger.debug("drawTimeGrid " +"(" + mGridStartTimeX + ", " + mFrameTop + ", " + mGridStartTimeX + ", " + mFrameBottom);
			if(mGridBoldTimeX != null) {
				for(Integer positionX : mGridBoldTimeX) {
					canvas.drawLine(positionX, mFrameTop, positionX, mFrameBottom, paintThin);
				}
			}
			
			if(mGridThinTimeX != null) {
				for(Integer positionX : mGridThinTimeX) {
					canvas.drawLine(positionX, mFrameTop, positionX, mFrameBottom, paintThin);
				}
			}
		}
	}
	
	/**
	 * For each grid value, top-down in map order, draws a line and a label right of the frame,
	 * skipping both when the aligned label rectangle overlaps one drawn earlier in this pass.
	 */
	protected void drawPriceGrid(Canvas canvas) {
		if(mGridPrice != null)
		{
			mDrawedRects.clear();
			Paint paint = mStyler.getPaint4();
			int strokeWidth = (int)Math.ceil(mStyler.getPaint3().getStrokeWidth());
			for(Map.Entry<Double, String> item : mGridPrice.entrySet()) {
				double value = item.getKey();
				String text = item.getValue();
				int pointY = mPricePosition.indexOfValue(value);
				DefaultTextStyle textStyle = mStyler.getPaint2();
				textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
				textStyle.setTextHorizontalAlign(Paint.Align.LEFT);
				textStyle.setTextVerticalAlign(VerticalAlignment.CENTER);
				Rect textRect;
				// In the full-width layout the label is centred vertically on its line; otherwise
				// its rectangle starts at the line and extends one text height down.
				if(mbDrawFullWidth) {
                    int textHight = TextDrawer.measureTextHeight(textStyle);
                    int textWidth = TextDrawer.measureTextWidth(textStyle, text);
                    textRect = new Rect(mFrameRight + strokeWidth, pointY - textHight / 2, mFrameRight + mPriceTextWidth, pointY + textHight / 2);
                } else {
                    textRect = new Rect(mFrameRight + strokeWidth, pointY, mFrameRight + mPriceTextWidth, TextDrawer.measureTextHeight(textStyle) + pointY);
                }

				Rect alignedRect = TextDrawer.alignRect(textStyle, textRect);
				if(!mDrawedRects.intersectsAny(alignedRect)) {
				    if(mbDrawFullWidth) {
                        canvas.drawLine(0, pointY, mDrawerRect.right, pointY, paint);
                    } else {
				        canvas.drawLine(mFrameLeft, pointY, mFrameRight, pointY, paint);
                    }
					TextDrawer.drawAutoSizedText(canvas, textStyle, text, textRect, false, 0);
					mDrawedRects.addRect(alignedRect);
				}
			}

			// The full-width layout adds a closing line along the drawer's bottom edge.
			if(mbDrawFullWidth) {
                canvas.drawLine(0, mDrawerRect.bottom, mFrameRect.right * 2, mDrawerRect.bottom, paint);
            }
		}
	}
	
	/**
	 * Marks the highest-high and lowest-low entries found in the point store with arrow labels
	 * showing the formatted price. Each label starts left-aligned at its bar and flips to right
	 * alignment when its measured bounds would pass the frame's right edge; the high label uses
	 * bottom and the low label top vertical alignment.
	 */
	protected void drawMaxMinPrice(Canvas canvas) {
		if(mTAHistoryData != null && mTADataPosition != null)
		{
			Entry2 maximumTick = mTADataPosition.findMaxTick();
			Entry2 minimumTick = mTADataPosition.findMinTick();
			
			
			if(maximumTick != null) {
				int pointX = mTimePosition.getXOfValue(maximumTick.mTimeValue);
				int pointY = mPricePosition.indexOfValue(maximumTick.getHigh());
				String text = mFormatter.formatPrice(maximumTick.getHigh());
				
				int digits = mStyler.getDigits();
				FrameTriangleStyle textStyle = mStyler.getFontInfo();
				// Padding comes from getDigits: 8 gives 8, 4, 8, 4.
				textStyle.setPadding(digits, digits/2, digits, digits/2);
				textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);
				Rect bb = ArrowDrawer.getOffsetBounds(textStyle, pointX, pointY, text);
				if(bb.right>mFrameRight)
				{
					textStyle.setAlignment(HorizontalAlignment.RIGHT, VerticalAlignment.BOTTOM);
					ArrowDrawer.drawArrow(canvas, textStyle, pointX, pointY, text);
				}
				else
					ArrowDrawer.drawArrow(canvas, textStyle, pointX, pointY, text);

			}
			
			if(minimumTick != null) {
				int pointX = mTimePosition.getXOfValue(minimumTick.mTimeValue);
				int pointY = mPricePosition.indexOfValue(minimumTick.getLow());
				String text = mFormatter.formatPrice(minimumTick.getLow());
				
				int digits = mStyler.getDigits();
				FrameTriangleStyle textStyle = mStyler.getFontInfo2();
				textStyle.setPadding(digits, digits/2, digits, digits/2);
				textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
				Rect bb = ArrowDrawer.getOffsetBounds(textStyle, pointX, pointY, text);
				if(bb.right>mFrameRight)
				{
					textStyle.setAlignment(HorizontalAlignment.RIGHT, VerticalAlignment.TOP);
					ArrowDrawer.drawArrow(canvas, textStyle, pointX, pointY, text);
				}
				else
					ArrowDrawer.drawArrow(canvas, textStyle, pointX, pointY, text);

			}
		}

	}
	
	/**
	 * Draws each non-null entry from mStartIndex back to mStartIndex - mRangeSize + 1, clamped at
	 * 0; for mStartIndex 100 and range 30 that is entries 71 to 100.
	 */
	protected void drawCandles(Canvas canvas) {

		if(mTAHistoryData != null && mTimePosition != null)
		{

			final int endIndex = mStartIndex;
			int startIndex = endIndex - mRangeSize + 1;
			if(startIndex < 0) {
				startIndex = 0;
			}
			List<Entry2> entries = mTAHistoryData.getRange(endIndex, startIndex);

			for(Entry2 entry : entries) {
				if(entry != null) {
					drawCandle(canvas, entry);
				}
			}

		}

	}

	/**
	 * Draws one candlestick at the entry's stored x: a filled body with a 1 px inset outline, a
	 * wick split above and below the body, and, when enabled, a volume bar rising from the frame
	 * bottom.
	 */
	protected void drawCandle(Canvas canvas, Entry2 data)
	{

		DefaultBoxStyle boxStyle = new DefaultBoxStyle();
		boxStyle.setPadding(0, 0, 0, 0);

		//OHLC
		double closing = data.getClose();
		double opening = data.getOpen();
		double high = data.getHigh();
		double low = data.getLow();

		//to verticle dimension unit = Pixel
		int boxHeight;
		ColorPair colors;
		// Wick length in pixels, from the high's y to the low's y.
		int lineHeight = mPricePosition.indexOfValue(low) - mPricePosition.indexOfValue(high);
		// Direction picks the color pair and the body's vertical alignment; the body is placed
		// from the close's y with a height equal to the distance between the open's and close's y.
		if (closing > opening)
		{
			colors = mStyler.getUi5(); //highlight
			boxHeight = mPricePosition.indexOfValue(opening) - mPricePosition.indexOfValue(closing);
            boxStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.TOP);
		}
		else if (closing == opening)
		{
			colors = mStyler.getUi7();
			// A flat bar still gets a one-dp body so it stays visible.
			boxHeight = oneDpPixel;
            boxStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.CENTER);
		}
		else
		{
			colors = mStyler.getUi6(); //lowlight
			boxHeight = mPricePosition.indexOfValue(closing) - mPricePosition.indexOfValue(opening);
            boxStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
		}

		// Whatever the sign of the difference, a body is never thinner than one dp.
		boxHeight = boxHeight< oneDpPixel? oneDpPixel : boxHeight;
		//price bar. rect will be [x - (w/2), x + (w/2), y - (h/2), y + (h/2) ]
		int pointX = getTickX(data);
		int pointY = mPricePosition.indexOfValue(closing);
		Rect boxRect = BoxDrawer.measureBox(boxStyle, pointX, pointY, mBarWidth, boxHeight);

		if(mbSupportOverlapVolume) {
			ColorPair overlapColors = mStyler.getValueUi();
			Paint overlapPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
			overlapPaint.setAntiAlias(true);
			overlapPaint.setColor(overlapColors.foreground);
			overlapPaint.setStyle(Paint.Style.FILL_AND_STROKE);

			// A 300 px frame at ratio 1/3 allows 100 px; a volume of 500 against a maximum of 2000
			// gives a 25 px bar whose top sits 25 px above the frame bottom.
			int overLapPriceHeight = (int)((mFrameBottom - mFrameTop) * mOverlapVolumeDisplayRatio);
			double maximumVolume = mPricePosition.getOffset(); // 最大量
			double volumePosition = data.getVolume() / maximumVolume;
			volumePosition *= overLapPriceHeight;
			float top = (float)(mFrameBottom - volumePosition);
			canvas.drawRect(boxRect.left, top, boxRect.right, mFrameBottom -1, overlapPaint);
		}

		//draw candle with wire
		Paint itemPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		itemPaint.setAntiAlias(true);
		itemPaint.setColor(colors.background);
		itemPaint.setStyle(Paint.Style.FILL_AND_STROKE);

		// The body is filled with the background color first, then outlined 1 px inside its edge
		// with the foreground color.
		canvas.drawRect(boxRect, itemPaint);
		Rect drawRect = new Rect();
		drawRect.left = boxRect.left + 1;
		drawRect.top = boxRect.top + 1;
		drawRect.right = boxRect.right - 1;
		drawRect.bottom = boxRect.bottom - 1;
		itemPaint.setColor(colors.foreground);
		itemPaint.setStyle(Paint.Style.STROKE);
		canvas.drawRect(drawRect, itemPaint);

		//intraday price line
		//draw wire
        boxStyle.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.TOP);

        // Wick width is a quarter of the bar width, at least 1: a bar width of 9 gives 2, and 3
        // gives 0, which becomes 1.
        int minorBarWidth = mBarWidth/4;
		int width = minorBarWidth!=0? minorBarWidth : 1;
		Rect lineRect = BoxDrawer.measureBox(boxStyle, pointX, mPricePosition.indexOfValue(high), width, lineHeight);
		itemPaint.setColor(colors.foreground);
		itemPaint.setStyle(Paint.Style.FILL_AND_STROKE);
		// The wick is drawn in two pieces, from the high to the body top and from the body bottom
		// to the low, so it never covers the body.
		canvas.drawRect(lineRect.left, lineRect.top, lineRect.right, boxRect.top, itemPaint);
		canvas.drawRect(lineRect.left, boxRect.bottom, lineRect.right, lineRect.bottom, itemPaint);
	}

	
	/**
	 * Draws the crosshair at mLookupX and mLookupY, the close's price label right of the frame,
	 * and a row of label/value pairs for open, high, low, close, change, change percent and, when
	 * the preference enables it, volume. The row goes to the floating window callback when that
	 * mode is on, otherwise into a bitmap shown by the lookup drawer. Needs history, symbol info
	 * and a prior layoutFrame.
	 */
	protected void drawLookupValues(Canvas canvas)
	{
		if(mIsLookup && mLookupData != null && mLookupData != DataWindow.Entry2.Empty)
		{
			int offsetRight = mStyler.getPaddingRight();
			int roundRectRadius = mbDrawRadius ? offsetRight : 0;
			Paint paintLookupLine = mStyler.getPaint8();
			Paint paintCrossPoint = mStyler.getPaint7();
			
			canvas.drawLine(mFrameLeft, mLookupY, mFrameRight, mLookupY, paintLookupLine); //x-axis
			canvas.drawLine(mLookupX, mFrameTop, mLookupX, mFrameBottom, paintLookupLine); //y-axis
			canvas.drawCircle(mLookupX, mLookupY, paintCrossPoint.getStrokeWidth(), paintCrossPoint); //intersection point
			
			double price = mLookupData.getClose();
			String priceText = mFormatter.formatPrice(price);

			DefaultTextStyle textStyle = mStyler.getPaint9();
            textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
            textStyle.setTextHorizontalAlign(Paint.Align.LEFT);
            textStyle.setTextVerticalAlign(VerticalAlignment.CENTER);
			// The price label's rectangle starts at the lookup y and extends one text height down.
			Rect priceRect = new Rect(mFrameRight, mLookupY, mFrameRight + mPriceTextWidth, mLookupY + TextDrawer.measureTextHeight(textStyle));
			TextDrawer.drawAutoSizedText(canvas, textStyle, priceText, priceRect, true, roundRectRadius);
			


			DefaultTextStyle titleStyle = mStyler.getFont1();
			DefaultTextStyle upStyle = mStyler.getFont2();
			DefaultTextStyle middleStyle = mStyler.getFont1();
			DefaultTextStyle lowStyle = mStyler.getFont3();
			String invalidValueText = ThemeManager.getInstance().getUIText(StringRes.string_TAT_InVaild);

			
			DefaultTextStyle textStyle2 = null;
			int ranking = 0;
			//使用前一筆資料- 收盤價
			double lastClosingPrice = DataConstants.INVALID_VALUE;
			// Change and change percent keep the invalid text and the plain low style whenever no
			// reference entry is found.
			Pair2<Integer,String> amountPair = Pair2.of(ranking, invalidValueText);
			Pair2<Integer, String> perAmountPair = Pair2.of(ranking, invalidValueText);
			// The reference close comes from the entry at mIndex + 1, read only when that index
			// lies within the history.
			int ind = mLookupData.mIndex + 1;

			if(ind >= 0 && ind < mTAHistoryData.getTotal()) {
				Entry2 lastEntry2 = mTAHistoryData.getEntry(ind);
				if (lastEntry2 != null && lastEntry2 != DataWindow.Entry2.Empty) {
					lastClosingPrice = lastEntry2.getClose(); //上一筆資料的收盤價
					amountPair = mFormatter.rangeOf(lastClosingPrice, price);
					perAmountPair = mFormatter.spread(lastClosingPrice, price);

					// The sign of perAmountPair.first picks the style of both change values.
					if (perAmountPair.first == 0) {
						textStyle2 = mStyler.getFont3(); // 平盤
					} else if (perAmountPair.first < 0) {
						textStyle2 = mStyler.getFont5(); // 跌
					} else if (perAmountPair.first > 0) {
						textStyle2 = mStyler.getFont4(); // 漲
					} else {
						textStyle2 = lowStyle;
					}
				} else {
					textStyle2 = lowStyle; //invalid case. because we don't have yesterday's data.
				}

			}
			else {
				textStyle2 = lowStyle; //invalid case. because we don't have yesterday's data.
			}

            String day = ThemeManager.getInstance().getUIText(StringRes.string_UIT_Day);
            String time = mFormatter.formatTime(mFreq, mLookupData.mTimeValue);
            String text1 = ThemeManager.getInstance().getUIText(StringRes.string_GEN_Open);
            String value1 = mFormatter.formatPrice(mLookupData.getOpen());
            String text2 = ThemeManager.getInstance().getUIText(StringRes.string_GEN_High);
            String value2 = mFormatter.formatPrice(mLookupData.getHigh());
            String text3 = ThemeManager.getInstance().getUIText(StringRes.string_GEN_Low);
            String value3 = mFormatter.formatPrice(mLookupData.getLow());
            String text4 = ThemeManager.getInstance().getUIText(StringRes.string_GEN_Close);
            String value4 = mFormatter.formatPrice(mLookupData.getClose());
            String text5 = ThemeManager.getInstance().getUIText(StringRes.string_GEN_Rise);
            String value5 = amountPair.second;
            String text6 = ThemeManager.getInstance().getUIText(StringRes.string_GEN_ChangePercent);
            String value6 = perAmountPair.second;
            String text7 = ThemeManager.getInstance().getUIText(StringRes.string_TRA_Qty);
            Pair2<String, String> v = VolumeScaleCalculator.formatVolumeWithUnit(mLookupData.getVolume(), mSymbolInfo.getMarketType().getValue(), mSymbolInfo.getSubSymbolType());
            String value7 = v.first + v.second;

            // Labels and values alternate, each carrying its own style; the change values use the
            // direction style chosen above.
            ArrayList<Pair2<String,DefaultTextStyle>> lines = new ArrayList<Pair2<String,DefaultTextStyle>>();
            lines.add(new Pair2(text1, titleStyle));
            lines.add(new Pair2(value1, lowStyle));
            lines.add(new Pair2(text2, titleStyle));
            lines.add(new Pair2(value2, lowStyle));
            lines.add(new Pair2(text3, titleStyle));
            lines.add(new Pair2(value3, lowStyle));
            lines.add(new Pair2(text4, titleStyle));
            lines.add(new Pair2(value4, lowStyle));
            lines.add(new Pair2(text5, upStyle));
            lines.add(new Pair2(value5, textStyle2));
            lines.add(new Pair2(text6, upStyle));
            lines.add(new Pair2(value6, textStyle2));

            if(TAParamPrefence.getInstance().isMainChartShowVolume()) {
				lines.add(new Pair2<String, DefaultTextStyle>(text7, upStyle));
				lines.add(new Pair2<String, DefaultTextStyle>(value7, lowStyle));
            }

            Rect bb = mLookupValueDrawer.getDrawingRect();
            if(mbUseFloatingLookupWindow && mLookupWindowCallback != null) {
			    mLookupWindowCallback.updateLookupData(lines, mLookupX, bb);
            } else {
                // The bitmap height is what alignOffset returns for centred alignment and the
                // helper's text height.
                Bitmap lookupBitmap = createLookupBitmap(lines, titleStyle, bb, mLookupValueDrawer.alignOffset(ScrollableIndicatorDrawer.Alignment.CENTER, mStyler.getHelper().m_textHight));
                mLookupValueDrawer.setContentBitmap(lookupBitmap);
                mLookupValueDrawer.drawContent(canvas);
            }
        }
	}

	/**
	 * Lays the pieces left to right in one bitmap of height headerHight on the info background
	 * color, each bottom-aligned on the bitmap's last row.
	 */
	private Bitmap createLookupBitmap(ArrayList<Pair2<String,DefaultTextStyle>> lines, DefaultTextStyle headerStyle, Rect bb, int headerHight) {
        int lineWidthSum = 0;
        for(Pair2<String,DefaultTextStyle> line : lines) {
            lineWidthSum += TextDrawer.measureTextWidth(headerStyle, line.first);
        }

        //Header outer size
		int w = bb.width() > lineWidthSum ? bb.width() : lineWidthSum;
		Bitmap bitmap = Bitmap.createBitmap(w, headerHight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		canvas.drawColor(mStyler.getInfoUi().background);

        //from left to right
		int lineLeft = 0;
		for(Pair2<String,DefaultTextStyle> line : lines) {
			String text = line.first;
			DefaultTextStyle style = line.second;
			style.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);
			// Each piece advances the pen by its width in its own style.
			TextDrawer.drawTextAt(canvas, style, lineLeft, headerHight, text, 0);
			int lineWidth = TextDrawer.measureTextWidth(style, text);
            lineLeft += lineWidth;
		}
		
		return bitmap;
	}
	
	/**
	 * Turning lookup off also ends the controller's lookup state and resets the drawer's scroll
	 * offset before disabling it; layoutFrame must have created the lookup drawer.
	 */
	public void setLookup(boolean isLookup) {
		mIsLookup = isLookup;
		if(!isLookup) {
			mMainOnTouch.disableLookup();
			mLookupValueDrawer.resetOffset();
			mLookupValueDrawer.setEnabled(false);
		}
		else {
			mLookupValueDrawer.setEnabled(true);
		}
	}
	
	/**
	 * The y follows the entry's close through the price scale; a null entry keeps the previous y.
	 */
	public void setLookupData(Entry2 lookupData, int pointX) {
		mLookupData = lookupData;
		mLookupX = pointX;
		if(mLookupData != null) {
			mLookupY = mPricePosition.indexOfValue(mLookupData.getClose());
		}
	}
	
	public void setIndicatorClickListener(TAView.IndicatorClickListener listener) {
		mListener = listener;
		mIndicatorDrawer.setIndicatorClickListener(mListener);
	}
	
	public void setDoubleTapListener(TAView.TAChartDoubleTapListener listener) {
		mDoubleTapListener = listener;
		mIndicatorDrawer.setDoubleTapListener(mDoubleTapListener);
	}
	
	/**
	 * Drops the references to context, styles, formatter, surface holder and listeners, clears the
	 * indicator's listeners and releases the touch controller.
	 */
	public void release() {
		mContext = null;
		mStyler = null;
		mTopDrawer = null;
		mFormatter = null;
		mHolder = null;
		mListener = null;
		mDoubleTapListener = null;
		mIndicatorDrawer.setIndicatorClickListener((TAView.IndicatorClickListener) null);
		mIndicatorDrawer.setDoubleTapListener(mDoubleTapListener);
		if (mMainOnTouch != null)
			mMainOnTouch.release();
	}
	
	public void setEventableCallback(ChartHandler callback) {
		mEventableCallback = callback;
	}

	public void setLookupWindowCallback(LookupDataUpdater callback) {
	    mLookupWindowCallback = callback;
    }

	public void setSupportOverlapVolume(boolean enableIt) {
		mbSupportOverlapVolume = enableIt;

	}

	/**
	 * The flag changes the heights reserved in layoutFrame, so it shows after the next
	 * layoutFrame; indicators built later by setTAParam receive it too.
	 */
	public void setDrawIndicatorArea(boolean enableDrawingArea) {
		mbDrawIndicatorArea = enableDrawingArea;
		if(mIndicatorDrawer != null) {
			mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
		}
	}

	/**
	 * 0 before the first layoutFrame; otherwise the original indicator height, doubled while the
	 * indicator area is drawn.
	 */
	public int getLookupAreaHeight() {
		//there might be other components in main chart, such as symbol caption, time row
		//these parts are higher than the lookup drawing part
		if(mLookupValueDrawer == null)
			return 0;


		if(!mIndicatorDrawer.isDrawIndicatorArea()) {
			return mOriginalIndicatorHeight;
		}
		else {
			return  mOriginalIndicatorHeight * 2;
		}
	}

	public int getOriginalIndicatorHeight() {
		return mOriginalIndicatorHeight;
	}



}
