/*
 * Draws one sub-chart pane by keeping its layout rects, data window, visible range and lookup
 * state, and forwarding each of them to the current BaseIndicator, which does the indicator
 * drawing. updateIndicator swaps that indicator when the TAParam changes, re-seeds it from the
 * stored state and rewires the touch dispatcher and the lookup-value drawer. calculateFrameRect
 * derives the frame and price bounds from the drawer rect and the style, so setDrawerRect must be
 * called first. draw paints the content layers and then the lookup overlay on top.
 */
package com.garnebex.djchartmode.ta.main;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.garnebex.djchartmode.dataagent.data.ITADataAgent;
import com.garnebex.djchartmode.ta.chart.ChartDataListener;
import com.garnebex.djchartmode.ta.touch.series.DataWindow;
import com.garnebex.djchartmode.ta.tickstore.BarTimeAxis;
import com.garnebex.djchartmode.ta.indicator.BaseIndicator;
import com.garnebex.djchartmode.ta.indicator.EmptyIndicator;
import com.garnebex.djchartmode.ta.indicator.IndicatorFactory;
import com.garnebex.djchartmode.ta.param.ChartTabConfig;
import com.garnebex.djchartmode.ta.view.ScrollableIndicatorDrawer;
import com.garnebex.djchartmode.ta.view.TAView;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcoreview.ta.param.TAParam;

import app.chart.ChartSettings;
import app.chart.PriceConverter;
import app.chart.render.ChartHandler;
import app.chart.render.points.RectOverlapTracker;
import app.chart.style.ChartTheme2;
import app.draw.TextDrawer;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubChartDrawer
{
	private static final Logger logger = LoggerFactory.getLogger(SubChartDrawer.class);
	private static final int MODE_NONE = 0;
	protected Context		mContext;
	protected ChartSettings mStyler;
	protected SurfaceHolder mHolder;
	protected ChartDataListener mTopDrawer;
	protected PriceConverter mFormatter;
	protected Bitmap		mCacheBitmap, mCacheFramGridBitMap;
	protected Rect 			mDrawerRect, mFrameRect;
	protected BaseIndicator mIndicatorDrawer;
	protected ScrollableIndicatorDrawer mIndicatorLookupValueDrawer;
	protected ChildTouchDispatcher		mSubOnTouch;//手勢事件分派
	protected float	mTranslate = 0;
	protected int	bitmap = 0;
	protected DataWindow mTAHistoryData;
	protected BarTimeAxis mTimePosition;
	/**
	 * X pixel positions of the bold and thin vertical time grid lines, used only by drawTimeGrid.
	 */
	protected ArrayList<Integer> mGridThinTimeX, mGridBoldTimeX;
	protected LinkedHashMap<Double, String> mGridPrice;
	/**
	 * mGridStartTimeX is -1 after reset; mStartIndex and mRangeSize are kept here so a newly
	 * created indicator receives the same range.
	 */
	protected int	mGridStartTimeX,mRangeSize,mStartIndex;
	protected boolean mIsLookup = false;
	/**
	 * Set by setLookupData; drawLookupOverlay reads its index whenever lookup mode is on.
	 */
	protected DataWindow.Entry2 mLookupData;
	protected int	mLookupX;
	protected ITADataAgent mTADataAgent;
	protected TAParam mTAParam;
	protected TAView.IndicatorClickListener mListener;
	protected TAView.TAChartDoubleTapListener mDoubleTapListener;
	/**
	 * Holds the mode type given to the constructor, which is reapplied to every indicator that
	 * updateIndicator sets up.
	 */
	protected ChartTabConfig mTASettingModeType = new ChartTabConfig();
	protected ChartHandler mEventableCallback = null;
	/**
	 * The time grid is drawn only when this is true; full width widens the lookup strip to the
	 * drawer's right edge and suppresses the frame border.
	 */
	protected boolean mbDrawTimeGrid = false;
    protected boolean mbDrawFullWidth = true;
    protected boolean mbDrawIndicatorArea = true;
    protected RectOverlapTracker mDrawedRects; //記錄畫過的rect
    
    /**
     * Frame edges and price bounds are all computed by calculateFrameRect; they stay zero until it
     * runs.
     */
    protected int mFrameLeft;
    protected int mFrameRight;
    protected int mFrameTop;
    protected int mFrameBottom;
    protected int mFrameLeftPedding;
    protected int mPriceTextWidth;
    protected int mTextPaddingY;
    protected int mPriceOffsetY;
    protected int mPriceShowStartY;
    protected int mPriceShowEndY;
    protected Rect mIndicatorLookupDrawRect;

    /**
     * Starts with an EmptyIndicator so draw and setter calls have a target before updateIndicator
     * runs; this initial indicator is not registered with the touch dispatcher.
     */
    public SubChartDrawer(Context context, ChartSettings styler, ChartDataListener topDrawer, PriceConverter formatter, SurfaceHolder holder, int type){
		mContext = context;
		this.mStyler = styler;
		mTopDrawer = topDrawer;
		mFormatter = formatter;
		mSubOnTouch = new ChildTouchDispatcher();
        mDrawedRects = new RectOverlapTracker();
		mHolder = holder;
		mIndicatorDrawer = new EmptyIndicator(this.mStyler);
        mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
		mTASettingModeType.setSettingModeType(type);
		mIndicatorDrawer.setModeType(type);
		mIndicatorDrawer.setContext(mContext);
	}

	public void setStyler(ChartSettings styler)
	{
		this.mStyler = styler;
		mIndicatorDrawer.setStyler(styler);
	}

	/**
	 * Clears data, range and lookup state and drops both cache bitmaps; the grid lists become
	 * empty lists rather than null, while listeners and rects are kept.
	 */
	public void reset()
	{
		mGridStartTimeX = -1;
		mGridBoldTimeX = new ArrayList<Integer>();
		mGridThinTimeX = new ArrayList<Integer>();
		mTimePosition = null;
		mGridPrice = null;
		mTADataAgent = null;
		mTAHistoryData = null;
		mRangeSize = 0;
		mStartIndex = 0;
		mLookupData = null;
		mIsLookup = false;
		mIndicatorDrawer.resetState();
		mDrawedRects = new RectOverlapTracker();
		mCacheBitmap = null;
        mCacheFramGridBitMap = null;
	}

	/** Draw indicator on specified rect. **/
	public void setDrawerRect(Rect rect)
	{
		mDrawerRect = rect;
		if(mIndicatorDrawer != null)
			mIndicatorDrawer.setParentDrawerRect(rect);
	}


	public ChartTouchHandler getTouchDispatcher()
	{
		return mSubOnTouch;
	}

	public void setTimePosition(BarTimeAxis timePosition)
	{
		mTimePosition = timePosition;
		mIndicatorDrawer.setTimePosition(timePosition);
	}

	public void setGridTimes(int startX, ArrayList<Integer> positionsBold, ArrayList<Integer> positionsThin)
	{
        mGridStartTimeX = startX;
		mGridBoldTimeX = positionsBold;
		mGridThinTimeX = positionsThin;
	}

	/**
	 * Returns true when the indicator was replaced or cleared and false when the same parameters
	 * were applied again; equality is decided by TAParam.equals.
	 */
	public boolean updateIndicator(TAParam taParam, StockDetail symbolInfo, boolean support)
	{
		boolean changed = false;
		if(taParam == null)
		{
			// A null parameter swaps in an EmptyIndicator and keeps the old lookup drawer
			// registered but disabled; it returns early, skipping the re-seeding below.
			mSubOnTouch.removeChildTouchListener(mIndicatorDrawer);
			mIndicatorDrawer = new EmptyIndicator(mStyler);
            mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
            mIndicatorDrawer.setContext(mContext);
			mTAParam = taParam;
			if (mIndicatorLookupValueDrawer != null){
				mSubOnTouch.addChildTouchListener(mIndicatorLookupValueDrawer);
				mIndicatorLookupValueDrawer.setEnabled(false);
			}
			if(mIndicatorDrawer != null)
				mIndicatorDrawer.setParentDrawerRect(mDrawerRect);
			return true;
		}
		else if(mTAParam == null || !mTAParam.equals(taParam) )
		{
			mTAParam = taParam;
			mSubOnTouch.removeChildTouchListener(mIndicatorDrawer);
			// A new or different parameter creates a fresh indicator, which must be given the
			// stored listeners and be registered for touches, because the factory knows nothing of
			// them.
			mIndicatorDrawer = IndicatorFactory.create(taParam.getTAType(), mStyler);
			mIndicatorDrawer.setIndicatorClickListener(mListener);
			mIndicatorDrawer.setDoubleTapListener(mDoubleTapListener);
            mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
			mSubOnTouch.addChildTouchListener(mIndicatorDrawer);
			if(mIndicatorDrawer != null)
				mIndicatorDrawer.setParentDrawerRect(mDrawerRect);
			changed = true;
		}
		// Runs for changed and unchanged parameters alike, so the symbol info, support flag and
		// current data, range and rects are pushed on every call.
		mIndicatorDrawer.setSymbolInfo(symbolInfo);
		mIndicatorDrawer.setModeType(mTASettingModeType.getSettingModeType());
		mIndicatorDrawer.setTAHistoryData(mTAHistoryData);
        mIndicatorDrawer.setRange(mStartIndex, mRangeSize);
		mIndicatorDrawer.setTADataAgent(mTADataAgent);
		mIndicatorDrawer.setTimePosition(mTimePosition);
		mIndicatorDrawer.setSupport(support);
		mIndicatorDrawer.setTA(taParam.getTAType(), taParam);
        mIndicatorDrawer.setFrameRect(mFrameRect);
        mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
        mIndicatorDrawer.setPriceTextWidth(mPriceTextWidth);
        // The layout rect from the indicator sizes the new lookup-value drawer.
        Rect rect = mIndicatorDrawer.layoutRects();

        // The previous drawer is unregistered before a fresh one is added, so the dispatcher never
        // holds a stale one. The lookup drawer therefore always ends up after the indicator in
        // dispatch order.
        if (mIndicatorLookupValueDrawer != null)
            mSubOnTouch.removeChildTouchListener(mIndicatorLookupValueDrawer);

        mIndicatorLookupValueDrawer = new ScrollableIndicatorDrawer(mHolder, mTopDrawer, rect);
        mIndicatorLookupValueDrawer.setEnabled(true);
        mSubOnTouch.addChildTouchListener(mIndicatorLookupValueDrawer);
        mIndicatorDrawer.setContext(mContext);
        mIndicatorDrawer.setEventableCallback(mEventableCallback);
		return changed;
	}

    /**
     * A drawer rect with zero width and height collapses every frame value to 0. Otherwise the
     * frame is inset by padding, text height and half the rounded-up stroke width. For example,
     * drawer (0,0,400,200) with padding 10, text height 20, stroke 2, price width 60 and a
     * measured sample of 30 gives a frame of (11,21,339,199).
     */
    public Rect calculateFrameRect(){
        ChartTheme2.FrameStyle frameStyle = mStyler.getHelper();
        mFrameLeftPedding = frameStyle.m_frameLeftPedding;
        mPriceTextWidth = frameStyle.m_priceTextWidth;
        mTextPaddingY = frameStyle.m_textPaddingY;
        int m_textHight= frameStyle.m_textHight;
        int width = (int)Math.ceil(mStyler.getPaint3().getStrokeWidth());
        if (mDrawerRect.width() == 0 && mDrawerRect.height() == 0) {
            mFrameLeft = 0;
            mFrameTop = 0;
            mFrameRight = 0;
            mFrameBottom = 0;
            mPriceShowEndY = 0;
            mPriceShowStartY = 0;
            mFrameRect = new Rect(mFrameLeft, mFrameTop, mFrameRight, mFrameBottom);
            mIndicatorLookupDrawRect = new Rect(mFrameLeft, mDrawerRect.top, mFrameRight, mFrameTop);
        } else {
            int strokeWidth = width;
            int priceStrokeWidth = (int) mStyler.measureHeight("88888");
            mFrameLeft = mDrawerRect.left + mFrameLeftPedding + strokeWidth/2;
            mFrameTop = mDrawerRect.top + m_textHight + strokeWidth/2;
            // The right side reserves the larger of the configured price text width and the
            // measured five-digit sample, plus half the stroke.
            mFrameRight = mDrawerRect.right - Math.max(mPriceTextWidth, priceStrokeWidth) - strokeWidth/2;
            mFrameBottom = mDrawerRect.bottom - strokeWidth/2;
            // This value truncates the stroke width, whereas width above rounds it up; a stroke of
            // 1.5 gives 1 here and 2 above.
            int frameWidth = (int) mStyler.getPaint3().getStrokeWidth();
            if (mbDrawFullWidth) {
                int textHeight = TextDrawer.measureTextHeight(mStyler.getPaint2());
                // In full-width mode the upper price bound also clears one title text height. With
                // frame top 21, text height 15 and frame width 2, it is 21+1+15+2 = 39.
                mPriceShowEndY = mFrameTop + 1 + textHeight + frameWidth;
            } else
                mPriceShowEndY = mFrameTop + 1 + frameWidth;
            // The lower price bound sits just above the frame bottom, for example 199-1-2 = 196.
            mPriceShowStartY = mFrameBottom - 1 - frameWidth;
            mFrameRect = new Rect(mFrameLeft, mFrameTop, mFrameRight, mFrameBottom);
            // The lookup strip spans from the drawer top down to the frame top, above the plotting
            // area.
            if (mbDrawFullWidth)
                mIndicatorLookupDrawRect = new Rect(mFrameLeft, mDrawerRect.top, mDrawerRect.right, mFrameTop);
            else
                mIndicatorLookupDrawRect = new Rect(mFrameLeft, mDrawerRect.top, mFrameRight, mFrameTop);
        }

        logger.debug("calculateFrameDrawPosition mDrawerRect = " + mDrawerRect + ", mIndicatorLookupDrawRect = " + mIndicatorLookupDrawRect);
        // Pushes the new rects into the indicator and resizes the existing lookup drawer to the
        // indicator's new layout.
        mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
        mIndicatorDrawer.setPriceTextWidth(mPriceTextWidth);
        mIndicatorDrawer.setFrameRect(mFrameRect);
        Rect rect = mIndicatorDrawer.layoutRects();
        if(mIndicatorLookupValueDrawer != null)
            mIndicatorLookupValueDrawer.setDrawingRect(rect);
        return mFrameRect;
    }

    /**
     * 以價格顯示區間更新指標
     */
    public boolean updatePriceRange()
    {
        // Passes the lower and upper price y bounds to the indicator; refreshIfNeeded treats the
        // returned flag as a change of price range.
        return mIndicatorDrawer.onDoubleTapAt(mPriceShowStartY, mPriceShowEndY);
    }

    public void layoutPrices()
    {
        mIndicatorDrawer.onScrolled(mPriceShowStartY, mPriceShowEndY);
    }

    public void refreshIndicators()
    {
        // Price bounds are applied first, so the indicator's update, release and refresh steps see
        // the current range.
        updatePriceRange();

        mIndicatorDrawer.onUpdate();
        mIndicatorDrawer.hasData();
        mIndicatorDrawer.onRelease();
        mIndicatorDrawer.refresh();
	}

	public boolean refreshIfNeeded()
	{
		// The indicator cache is released when the price range changed or the indicator has data;
		// the return value reports only whether data exists.
		boolean changed = updatePriceRange();
		boolean drawData = mIndicatorDrawer.hasData();
		if(changed || drawData)
			resetIndicatorCache();
		return drawData;
	}

	public void resetIndicatorCache()
	{
		mIndicatorDrawer.onRelease();
	}

	public void releaseIndicatorCache(){
		mIndicatorDrawer.refresh();
	}

	public void clearIndicatorData(){
		mIndicatorDrawer.updateRange();
	}
	

	/**
	 * 歷史資料
	 */
	public void setHistoryData(DataWindow data)
	{
		mTAHistoryData = data;
		mIndicatorDrawer.setTAHistoryData(data);
	}
	
	public void setDataAgent(ITADataAgent agent)
	{
		mTADataAgent = agent;
		mIndicatorDrawer.setTADataAgent(agent);
	}

	/**
	 * 設定資料範圍
	 */
	public void setRange(int startIndex, int rangeSize)
	{
		mRangeSize = rangeSize;
		mStartIndex = startIndex;
		mIndicatorDrawer.setRange(startIndex, rangeSize);
	}
	/**
	 * 畫圖,先畫內容再畫前景
	 */
	public void draw(Canvas canvas)
	{
		drawContent(canvas);
		drawForeground(canvas);
	}
	public void setMode(int mode){
	}


	/**
	 * Nothing is drawn until a drawer rect is set. The layers are painted bottom to top: pane
	 * fill, frame fill, grid, title and border, indicator, then the extra hook.
	 */
	public void drawContent(Canvas canvas)
	{
		if(mDrawerRect != null)
		{
            fillBackground(canvas, mDrawerRect);
			drawFrame(canvas);
            drawGrid(canvas);
            drawAuxiliary(canvas);
            drawData(canvas);
            drawExtra(canvas);
				
		}
	}
	/** Draw foreground on canvas. **/
    public void drawForeground(Canvas canvas)
	{
		if(mDrawerRect != null)
		{
            drawLookupOverlay(canvas);
		}
	}
	protected void fillBackground(Canvas canvas, Rect targetRect){
		// The fill color comes from mStyler.getWidth().
		int color = mStyler.getWidth();
        Paint paint = new Paint();
		paint.setColor(color);
		canvas.drawRect(targetRect, paint);
	}

	protected void drawFrame(Canvas canvas)
	{
		drawBackgroundRect(canvas);
	}

	protected void drawGrid(Canvas canvas)
	{
		// Time grid lines go under the indicator's own auxiliary lines.
		if(mbDrawTimeGrid)
			drawTimeGrid(canvas);
		mIndicatorDrawer.drawAuxiliary(canvas);
	}
	
	
	protected void drawAuxiliary(Canvas canvas)
	{
        // The frame border is drawn only when not in full-width mode.
        if (!mbDrawFullWidth){
            drawFrameBorder(canvas);
        }
        mIndicatorDrawer.drawTitleBackground(canvas);
        mIndicatorDrawer.drawTitleButton(canvas);
	}

	/**
	 * 畫資料內容
	 */
	protected void drawData(Canvas canvas) {
		drawIndicator(canvas);
	}
	/**
	 * 畫查價線與指標數值
	 */
	protected void drawLookupOverlay(Canvas canvas){
		// In lookup mode the values shown are for the looked-up entry, so setLookupData must have
		// been called before setLookup(true).
		if(mIsLookup)
		{
        	drawLookupLine(canvas);
			if(mIndicatorLookupValueDrawer != null)
			{
				Bitmap bitmap = mIndicatorDrawer.createDataBitmap(mLookupData.mIndex);
				if(bitmap != null) {
					mIndicatorLookupValueDrawer.setContentBitmap(bitmap);
					mIndicatorLookupValueDrawer.drawContent(canvas);
				}
			}
		}
		else if(mTAHistoryData != null){
			// Outside lookup mode the values shown are for index start minus range plus 1, clamped
			// to 0; for example, start 99 with range 50 gives 50.
			int dateIndex = mStartIndex-mRangeSize+1;
			if(dateIndex < 0) dateIndex = 0;
			if(dateIndex >= 0 && mIndicatorLookupValueDrawer != null)
			{
				Bitmap bitmap = mIndicatorDrawer.createDataBitmap(dateIndex);
				if(bitmap != null) {
					mIndicatorLookupValueDrawer.setContentBitmap(bitmap);
					mIndicatorLookupValueDrawer.drawContent(canvas);
				}
			}
		}
	}


	protected void drawIndicator(Canvas canvas)
	{
		// Skips drawing only when history data and a time axis are both present and the data total
		// is 0.
		if(mTAHistoryData == null || mTimePosition == null || mTAHistoryData.getTotal() != 0) {
			mIndicatorDrawer.drawIndicator(canvas);
		}else {
            logger.debug("drawData::SubChartDrawer-No_Data");
        }
	}
    protected void drawFrameBorder(Canvas canvas) {
        Paint paint = mStyler.getPaint3();
        canvas.drawLine(mFrameLeft, mFrameTop, mFrameRight, mFrameTop, paint);
        canvas.drawLine(mFrameLeft, mFrameBottom, mFrameRight, mFrameBottom, paint);
        canvas.drawLine(mFrameLeft, mFrameTop, mFrameLeft, mFrameBottom, paint);
        canvas.drawLine(mFrameRight, mFrameTop, mFrameRight, mFrameBottom, paint);

    }
    /**
     * Fills the frame area with the color from mStyler.getHeight().
     */
    protected void drawBackgroundRect(Canvas canvas) {
        Paint paint = new Paint();
        paint.setColor(mStyler.getHeight());
        canvas.drawRect(mFrameLeft, mFrameTop, mFrameRight, mFrameBottom, paint);

    }

    protected void drawTimeGrid(Canvas canvas) {
		if(mTAHistoryData != null) {
			Paint gridPaint = mStyler.getPaint4();
			// The line at mGridStartTimeX is drawn first; after reset it is -1, just left of the
			// canvas. Bold and thin lines then share the same paint.
			canvas.drawLine(mGridStartTimeX, mFrameTop, mGridStartTimeX, mFrameBottom, gridPaint);
			if (mGridBoldTimeX != null) {
				for (int x : mGridBoldTimeX) {
					canvas.drawLine(x, mFrameTop, x, mFrameBottom, gridPaint);
				}
			}
			if (mGridThinTimeX != null) {
				for (int x : mGridThinTimeX) {
					canvas.drawLine(x, mFrameTop, x, mFrameBottom, gridPaint);
				}
			}
		}
	}

	protected void drawLookupLine(Canvas canvas)
	{
		// The vertical lookup line is drawn only with lookup mode on and lookup data set.
		if(mIsLookup && mLookupData != null)
		{
            Paint paint = mStyler.getPaint8();
            canvas.drawLine(mLookupX, mFrameTop, mLookupX, mFrameBottom, paint);
		}
	}

	public void setLookup(boolean lookup)
	{
		mIsLookup = lookup;
	}

	/**
	 * x is the pixel column where drawLookupLine places the vertical line.
	 */
	public void setLookupData(DataWindow.Entry2 data, int x)
	{
		mLookupData = data;
		mLookupX = x;
	}


    public void setListener(TAView.IndicatorClickListener listener)
    {
        mListener = listener;
		mIndicatorDrawer.setIndicatorClickListener(listener);
    }

	public void setDoubleTapListener(TAView.TAChartDoubleTapListener listener)
	{
		mDoubleTapListener = listener;
		mIndicatorDrawer.setDoubleTapListener(listener);
	}
	
	/** 釋放資源 **/
	public void release()
	{
		mContext = null;
		mStyler = null;
		mTopDrawer = null;
		mFormatter = null;
		mHolder = null;
		mListener = null;
		mDoubleTapListener = null;
		mIndicatorDrawer.setIndicatorClickListener((TAView.IndicatorClickListener) null);
		mIndicatorDrawer.setDoubleTapListener((TAView.TAChartDoubleTapListener) null);
		if(mSubOnTouch != null)
			mSubOnTouch.clearChildTouchListeners();
	}
	public void setEventableCallback(ChartHandler eventableCallback) {
		this.mEventableCallback = eventableCallback;
	}
    /**
     * Empty hook, called last in drawContent, so anything drawn here lies on top of the indicator
     * but under the lookup overlay.
     */
    public void drawExtra(Canvas canvas) {
    }
}
