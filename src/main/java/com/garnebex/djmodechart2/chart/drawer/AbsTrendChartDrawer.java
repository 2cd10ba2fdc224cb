/*
 * Draws an intraday trend chart on a SurfaceView. The chart has a price area with optional volume,
 * a row of sub charts shown in expand mode, a time axis and a lookup read-out. Numbered chart
 * events come in through createHelper and become ChartTask objects. Each task's prepare step
 * rewrites shared fields such as expand mode, the current chart parameters, the intraday data and
 * the layout rects. Its draw step then paints through drawLayers and the main and sub drawers.
 * layoutCharts splits the view and derives every coordinate rect, refreshChart rebuilds layout,
 * time positions and ranges in a fixed order, and subclasses supply the data-specific drawing and
 * lookup search.
 */
package com.garnebex.djmodechart2.chart.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;

import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.data.uiconfig.ColorGradient;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.ChartDataPoint;
import com.garnebex.djmodechart2.chart.ChartStateListener;
import com.garnebex.djmodechart2.chart.ChartTouchListener;
import com.garnebex.djmodechart2.chart.DJChartView;
import com.garnebex.djmodechart2.chart.MinBaseDiffRecord;
import com.garnebex.djmodechart2.chart.MinuteBarRecord;
import com.garnebex.djmodechart2.chart.TickRecord;
import com.garnebex.djmodechart2.chart.TradeChartView;
import com.garnebex.djmodechart2.chart.MinTickChartWrapper.BitmapCallback;
import com.garnebex.djmodechart2.chart.drawer.subchart.AnalysisDrawer;
import com.garnebex.djmodechart2.chart.drawer.subchart.MainChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.subchart.SubChartDrawer;
import com.garnebex.djmodechart2.chart.drawer.subchart.SubChartTouchListener;
import com.garnebex.djmodechart2.chart.drawer.subchart.SubChartTouchTarget;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.ChartDataAgentWrapperInterface;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.DataSeries;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.a.TimeLocations;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.b.BarLayout;
import com.garnebex.djtamodule.tacoreview.ta.LookupListener;
import com.tamodule.res.TaResourceIds;

import app.chart.ChartSettings;
import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.data.TimePoint;
import app.chart.data.TradeDay;
import app.draw.TextDrawer;
import app.chart.render.ChartHandler;
import app.chart.render.points.RectOverlapTracker;
import d.a.b.a.layout.TradeTimeXMapper;
import app.chart.render.task.ChartTask;
import app.chart.style.DrawModes;
import app.chart.style.SimpleChartStyler;
import app.chart.style.api.DefaultTextStyle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base implementation for trend chart drawers with a main chart and sub charts.
 */
public abstract class AbsTrendChartDrawer extends DrawerBase implements ChartTouchListener.ChartDrawer, AnalysisDrawer
{
	protected static final String TAG = "AbsTrendChartDrawer2";
	/**
	 * Static, so it is shared by every instance. The constructor compares a new parameter set
	 * against it to decide whether to apply that set right away, then overwrites it with the new
	 * set.
	 */
	protected static SubChartDataSet	mLastTrendChartParam;
	private static final Logger logger = LoggerFactory.getLogger(AbsTrendChartDrawer.class);
	
	protected boolean				mIsLookupMode		= false;  // enable/diable lookup state
	protected Rect					mCoordinatePriceRect 	= new Rect();		// 主圖的座標區域
	protected Rect					mCoordinateVolumeRect	= new Rect();		// 成交量的座標區域
	
	protected Rect					mMainDrawerRect;				 // 主圖繪圖區域
	
	protected Bitmap				mCacheBitmap;
	/**
	 * Number of price grid lines. layoutCharts recomputes it from the price span and the text
	 * height, and clamps it between 2 and MAX_LINE_NUM.
	 */
	protected int					mMaxLineNum			= 8;	// 價格線最大格數
	/**
	 * Upper bound for mMaxLineNum in every layout branch.
	 */
	protected int					MAX_LINE_NUM		= 6;	// 六格
	
	protected boolean				mbDrawVolume		= true ;//是否繪製成交量
	protected boolean				mbDrawRadius		= false;//是否繪製成交量圓柱
	
	protected int					mGridStartTimeX;
	protected ArrayList<Integer>	mGridThinTimeX;
	protected ArrayList<Integer>	mGridBoldTimeX;
	
	/**
	 * Ruler string from the last layout that went past the early exit. Its measured width is
	 * compared with the new string's width to decide whether layout can be skipped.
	 */
	protected String				mCalculateFramePriceOrVolumeString = "";
	protected String				mCalculateFrameTimeString = "22";
	
	protected int					mAfterCloseX;
	protected int					mPreCloseX;
	protected int					mLookupBtnPaddingLeft;
	protected int					mLookupBtnPaddingTop;
	protected Rect					mLookupButtonRect;
	protected ScrollableDrawer		mLookupValueDrawer;
	protected int					mLookupX;
	protected int					mLookupY;
	protected int					mPriceEndOffsetY;
	protected int					mPriceShowEndY;
	protected int					mPriceShowStartY;
	protected int					mPriceStartOffsetY;
	protected int					mPriceVolumeInterval;
	protected int					mTextPaddingY;
	protected int					mTimeMarkLineHeight;
	protected int					mTimeOffsetX;
	protected BarLayout				mTimePosition;
	protected TradeTimeXMapper		mTimeRangePosition;
	protected int					mTimeRealShowEndX;
	protected int					mTimeRealShowStartX;
	/**
	 * After layoutCharts this is the height of the main chart only. The sub chart share of the
	 * view has already been taken off it.
	 */
	protected int					mTotalHeight;
	protected int					mTotalWidth;
	protected int					mVolumeShowEndY;
	protected int					mVolumeShowStartY;
	
	private SettleState				mSettleState;
	private String					mTradeState;
	
	//-----------------------------------------------------------------
	// 子圖表相關
	//-----------------------------------------------------------------
	
	private int						mMaxSupportSubChartCount = 0;
	/**
	 * Count of sub chart slots holding an indicator other than None. It is zero whenever expand
	 * mode is off, because countEnabledSubCharts returns 0 then.
	 */
	private int						mCurrentEnableSubTrendChartCount = 0;   	// 目前開啟的副圖數量
	protected SubChartDrawer[					]	mArraySubTrendChartDrawer=null;	// 子圖表繪圖類
	protected Rect[						]   		mArraySubFrameRect		=null;   		// 副圖所有的繪圖範圍
	
	//<!--子圖表相關-->	
	
	protected SurfaceView mSurfaceView = null;
	protected SurfaceHolder mHolder = null;
	protected SubChartTouchListener mOnTouchListener;    	// 主副圖的touch事件監聽
	protected DataSeries	mChartIntradayData;
	
	// 是否扩展模式
	protected boolean	mbExpandMode = false;
	// 是否為近遠期商品
	protected boolean	mbIsFuturePriceDiffSymbol = false;
	// 是否為EOD (end of day)股票
	protected boolean	mbIsEODDelayQuoteSymbol = false;
	// 是否为简洁模式(是指一种畫面, 不是参数)
	protected boolean	mUseSimpleMode = false;
	// 是否为flow time mode
	protected boolean	mUseFlowTime = false;
	// 每次flow time 要显示几分钟
	protected int		mFlowTimeTickSize = 120;
	// 是否绘制时间轴
	protected boolean	mbDrawTimeYCoordinate = true;
	// 是否绘绘制价格颜色gradient effect
	protected boolean	mbDrawPriceGradientEffect = true;
	// 判別是否為奇點圖
	protected boolean	mIsOddMode = false;
	// 要提供chart那些data
	protected MinTickType	mMinTickType = MinTickType.L2;

	protected LookupListener		mLookupWindowCallback = null;
	protected RemoveLookupRunnable	mRemoveLookupRunnable = null;
	// 是否为浮动的lookup视窗模式
	protected boolean				mbUseFloatingLookupWindow = false;
	// 是否放大lookup匡至全宽
	protected boolean				mShowFullWidthLookup = true;
	// 是否显示关闭lookup的键 
	protected boolean 				mShowLookupButton = true;
	// 是否绘制贯穿全宽的边框
	protected boolean				mbDrawFullWidth = true;
	// 提供资料的 source
	protected ChartDataAgentWrapperInterface mChartDataAgentWrapper;
	
	protected Context				mContext;
	protected boolean				mProductHasVolume;
	protected StockDetail			mSymbolInfo;
	protected RectOverlapTracker	mDrawedRects;
	protected ChartTouchListener	mChartViewListener;
	protected TimeLocations			mTimeGridDrawLocation;
	protected MainChartDrawer		mMainChartDrawer;
	protected SubChartDataSet		mTrendChartParam;
	protected TradeDay				mIntradayChartData;
	
	/**
	 * Builds the drawer tree: one main drawer and one SubChartDrawer per supported slot, plus the
	 * touch listeners. When the incoming parameter set matches the previous instance's, it also
	 * applies data, layout and parameters right away. The view must be a SurfaceView and a
	 * DJChartView, because it is cast to both.
	 */
	public AbsTrendChartDrawer(Context context, 
			View view,
			ChartStyle style,
			ChartSettings settings,
			PriceFormatter formatter,
			ChartStateListener stateListener,
			boolean	productHasVolume,
			AbsTrendChartDrawerCallBack callBack,
			boolean	useSimpleMode,
			boolean	useFlowTime,
			int		flowTimeTickSize,
			MinTickType	minTickType,
			StockDetail	SI,
			final SubChartDataSet trendChartParam,
			ChartVisibilityState visibleState,
			boolean	 expandMode,
			TradeDay data,
			boolean isOdd,
			ChartDataAgentWrapperInterface dataAgent) {

		super(view, style, settings, formatter);
		
		//<DataAgent lazy assign>
		mChartDataAgentWrapper = dataAgent;
		
		//<--奇點圖副圖-->
		mIsOddMode = isOdd;
		// The slot count depends on odd mode and sizes every per-slot array and loop in this
		// class. A count of zero leaves the drawer with no sub charts at all.
		mMaxSupportSubChartCount = ((UIConfig)AppObjectStore.get(DataTableType.UIConfig)).getChartMaxSupportSubChartCount(mIsOddMode);
		//<--奇點圖副圖-->
		
		this.mContext = context;
		this.mProductHasVolume = productHasVolume;
		this.mAbsTrendChartDrawerCallBack = callBack;
		this.mUseSimpleMode = useSimpleMode;
		this.mUseFlowTime = useFlowTime;
		this.mFlowTimeTickSize = flowTimeTickSize;
		mMinTickType = minTickType;
		this.mSymbolInfo = SI;
		
		mDrawedRects = new RectOverlapTracker();
		
		// Simple mode gets no ChartTouchListener, so mChartViewListener stays null there.
		if(false == mUseSimpleMode) {
			mChartViewListener = new ChartTouchListener(this, stateListener, view);
			view.setOnTouchListener(mChartViewListener);
		}
		mTimeGridDrawLocation = new TimeLocations();
		
		//<draw frames>		
		mSurfaceView = (SurfaceView)view;
		mHolder = mSurfaceView.getHolder();
		// Both arrays are filled slot by slot in the loop below, so no entry is null after
		// construction.
		mArraySubTrendChartDrawer =  new SubChartDrawer[mMaxSupportSubChartCount];
		mArraySubFrameRect = new Rect[mMaxSupportSubChartCount];
		
		mMainChartDrawer = new MainChartDrawer(context, settings, this, null, mHolder, this, (DJChartView)mView, mIsOddMode);
		
		//<draw frames>
		int i = 0;		 
		for (i=0;i<mMaxSupportSubChartCount;i++){

			mArraySubFrameRect[i] = new Rect();
			// Sub drawers are numbered from 1, which leaves index 0 free for the main chart. For
			// example, slot 0 gets number 1.
			mArraySubTrendChartDrawer[i] = new SubChartDrawer(context, settings, this, null, mHolder, i + 1, this, (DJChartView)mView, mIsOddMode);
			
		}
		SubChartTouchTarget[] mArrySubHandler=new SubChartTouchTarget[mMaxSupportSubChartCount];
		for (i = 0; i < mMaxSupportSubChartCount;i++){
			// Collects each sub drawer's touch handler so the combined listener can route touches
			// to the right chart area.
			mArrySubHandler[i]=mArraySubTrendChartDrawer[i].getTouchHandler();
		}
		mOnTouchListener=new SubChartTouchListener(this, mMainChartDrawer.getMainOnTouch(), mArrySubHandler,mContext);			
		// mSurfaceView is the same object as view, and a View holds a single OnTouchListener. This
		// call therefore replaces the ChartTouchListener set above with the SubChartTouchListener.
		mSurfaceView.setOnTouchListener(mOnTouchListener);
		mOnTouchListener.setLookupButtonRect(mLookupButtonRect);
		//如果是要做flow time的mode 拿掉手势控制
		if(false == mUseSimpleMode){
			mSurfaceView.setOnTouchListener(mOnTouchListener);
		}
		// Runs before the early returns below, so every instance initialises its subclass views
		// even when no parameters are applied.
		initChartViews();
		
		// With no parameters or no visibility state, nothing is applied and mLastTrendChartParam
		// keeps its old value.
		if(trendChartParam == null)
			return;	
		
		if(null == visibleState)	
			return;
		
		// 只有當參數與上次相同時才直接套用
		if(true == trendChartParam.isSameDataAs(mLastTrendChartParam)){
			
			// Everything from here on runs only when the new parameter set matches the one from
			// the previous instance.
			this.mbExpandMode = expandMode;
			mTrendChartParam = trendChartParam;
			int size = 0;
			mIntradayChartData = data;
			if(null != mIntradayChartData)
			{
				if(null != mIntradayChartData.mData)
				{
					size = mIntradayChartData.mData.size();
					applyChartData(mIntradayChartData);
				}
			}		
			// refreshChart runs even when no day data was given, with a size of 0, so layout and
			// time positions still exist before the drawers get their parameters.
			refreshChart(size);
			// Parameters are applied after refreshChart, so the drawers already have their rects
			// and time positions when they take their indicator settings.
			mMainChartDrawer.applyChartParam(mTrendChartParam.getMainParam(), mSymbolInfo, visibleState.isMainChartVisible(),  (DJChartView) mView, mIsOddMode);
			for (i = 0; i < mMaxSupportSubChartCount;i++){
				mArraySubTrendChartDrawer[i].updateChartParam( mTrendChartParam.getSubParam(i), mSymbolInfo, visibleState.isSubChartVisible(i),(DJChartView)mView, mIsOddMode);
			}
		}
		// Recorded even when it differed from the previous set. The next instance then compares
		// against this one.
		mLastTrendChartParam = trendChartParam;
	}
	
	public void setFuturePriceDiffSymbol(boolean isDiffSymbol){
		mbIsFuturePriceDiffSymbol = isDiffSymbol;
	}
	
	/**
	 * 設定圖表是否為EOD股票
	 */
	public void setEODDelayQuoteSymbol(boolean eodDelay) {
		// EOD mode caps drawLayers at the FrameBackground level, skips the time axis and makes
		// updateLookup do nothing. It is also passed on to the chart touch listener when one
		// exists (not in simple mode).
		mbIsEODDelayQuoteSymbol = eodDelay;
		
		if (mChartViewListener != null) {
			mChartViewListener.setEodDelayQuoteSymbol(eodDelay);
		}
	}
	
	/*
	 * 繪制chart 
	 * @param redrawAllLayers 是否允许绘制所有framePageData
	 * @param fromCache 是否从cache bitmap绘图
	 * @param triggerPoint trigger点位置
	 */
	public void drawWithTriggerPoint(Canvas canvas, boolean redrawAllLayers, boolean fromCache, DrawLevel level, Point triggerPoint)
	{
		//<背景色与边框-有无都要做的步驟>
		drawBackground(canvas);
		// The mask goes over the background but under the grid, high/low marks and labels, so
		// those stay visible above the shaded part. The other parameters are not used here.
		drawTriggerPoint(canvas, triggerPoint);
		drawGrid(canvas);
		drawHighLowLayer(canvas);
		drawCoordinateLayer(canvas);
	}
	
	/*
	 * Draws into the cache bitmap, from the cache bitmap, or directly onto the canvas,
	 * depending on the flags; the draw level decides which layers are drawn.
	 */
	public void drawLayers(Canvas canvas, boolean isWholeRefresh, boolean fromCacheBitmapOnly, DrawLevel drawLevel)
	{					
		// EOD股票最多只畫到FrameBackground層
		if (mbIsEODDelayQuoteSymbol) {
			// Caps the level at FrameBackground, keeping the lower of the two. For example, a
			// request at All becomes FrameBackground, while a request at Background stays
			// Background.
			int drawLevelValue = drawLevel.getLevel();
			drawLevel = DrawLevel.fromLevel(DrawLevel.FrameBackground.getLevel() <= drawLevelValue
					? DrawLevel.FrameBackground.getLevel() : drawLevelValue);
		}
		// The cache is rebuilt on a whole refresh, or when only the cache was requested but none
		// of the canvas size exists yet.
		if (((null==mCacheBitmap || !cacheFits(canvas)) && fromCacheBitmapOnly) || isWholeRefresh)
		{
			//<繪製所有的可視View>
			if(null == mCacheBitmap || !cacheFits(canvas)){
				// The cache bitmap is sized from the canvas and is recreated when the canvas
				// size changes.
				mCacheBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), Bitmap.Config.ARGB_8888);
			}
			// Layers are drawn into the cache first and then copied to the screen canvas in one
			// drawBitmap call.
			Canvas cacheCanvas = new Canvas(mCacheBitmap);
			int level = drawLevel.getLevel();
			
			// Simple mode ignores the level and always draws the same four layers.
			if(mUseSimpleMode){
				drawBackground(cacheCanvas);
				drawGrid(cacheCanvas);
				drawHighLowLayer(cacheCanvas);
				drawCoordinateLayer(cacheCanvas);
				canvas.drawBitmap(mCacheBitmap, 0, 0, null);
			}else{
				if(DrawLevel.Background.getLevel() <= level){
					drawBackground(cacheCanvas);
				}
				if(DrawLevel.FrameBackground.getLevel() <= level){
					drawFrameBackground(cacheCanvas);
				}
				if(DrawLevel.Grid.getLevel() <= level){
					drawGrid(cacheCanvas);
				}
				
				// The Data level decides only whether the partial border is drawn. The main chart
				// layer below is gated by the Coordinate level, together with the labels.
				if(DrawLevel.Data.getLevel() <= level){
					drawPartialBorder(cacheCanvas);
					
				}
				if(DrawLevel.Coordinate.getLevel() <= level){
					drawMainChartLayer(cacheCanvas, false, true);
				}
				if(DrawLevel.HighLow.getLevel() <= level){
					drawHighLowLayer(cacheCanvas);
				}
				if(DrawLevel.Coordinate.getLevel() <= level){
					drawCoordinateLayer(cacheCanvas);
				}
				// The time axis is painted on top of the copied cache and never stored in it, so
				// it stays current between cache rebuilds.
				canvas.drawBitmap(mCacheBitmap, 0, 0, null);
				// 時間層每次都直接畫在canvas上
				if(!mbIsEODDelayQuoteSymbol){
					drawTimeLayer(canvas);
				}
			}		
		}else if(fromCacheBitmapOnly){
			// This branch is reached only with a cache of the right size, because a missing or
			// mismatched cache sends the same flags into the rebuild branch above.
			canvas.drawBitmap(mCacheBitmap, 0, 0, null);
			if(false == mUseSimpleMode && !mbIsEODDelayQuoteSymbol){
				drawTimeLayer(canvas);
			}
		}
		else
		{
			//<不從Cache中取, 直接畫所有的東西>
			if(mUseSimpleMode){
				// Without cache flags every layer is painted straight onto the canvas, and
				// mCacheBitmap is left untouched.
				drawBackground(canvas);
				drawGrid(canvas);
				drawHighLowLayer(canvas);
				drawCoordinateLayer(canvas);
			}else{
				int level = drawLevel.getLevel();
				if(DrawLevel.Background.getLevel() <= level){
					drawBackground(canvas);
				}
				if(DrawLevel.FrameBackground.getLevel() <= level){
					drawFrameBackground(canvas);
				}
				if(DrawLevel.Grid.getLevel() <= level){
					drawGrid(canvas);
				}
				if(DrawLevel.Data.getLevel() <= level){
					drawPartialBorder(canvas);
				}
				if(DrawLevel.Coordinate.getLevel() <= level){
					drawMainChartLayer(canvas, false, true);
				}
				if(DrawLevel.HighLow.getLevel() <= level){
					drawHighLowLayer(canvas);
				}
				if(DrawLevel.Coordinate.getLevel() <= level){
					drawCoordinateLayer(canvas);
				}
				if (!mbIsEODDelayQuoteSymbol) {
					drawTimeLayer(canvas);
				}
			}
		}
	}
	
	private void drawBackground(Canvas canvas)
	{
		drawBackgroundColor(canvas);
	}
	
	private void drawFrameBackground(Canvas canvas)
	{
		drawFrameFill(canvas);
	}
	
	private void drawGrid(Canvas canvas)
	{
		if(mUseSimpleMode){
			drawGridLines(canvas, mUseSimpleMode);
		}
		else{
			drawCoordinateGrid(canvas);
			drawGridLines(canvas, mUseSimpleMode);
			drawGridLabels(canvas);
		}
	}
	
	
	private void drawPartialBorder(Canvas canvas)
	{
		// The border is drawn only when the frame is not full width.
		if(!mbDrawFullWidth)
			drawCoordinateBorder(canvas);
	}
	
	private void drawHighLowLayer(Canvas canvas)
	{
		drawHighLowMarks(canvas);
	}
	
	private void drawCoordinateLayer(Canvas canvas)
	{
		drawCoordinateLabels(canvas);
	}
	
	private void drawTimeLayer(Canvas canvas)
	{
		drawTimeAxis(canvas);
	}
	
	private void drawTriggerPoint(Canvas canvas, Point triggerPoint){
		drawSimpleChartMask(canvas, triggerPoint);
	}
	
	private void drawSimpleChartMask(Canvas canvas, Point triggerPoint)
	{
		// 如果triggerpoint以经是空的 就不画
		if(triggerPoint == null)
			return;
		
		// The mask covers the area left of the trigger time, inset by 2 px on every side. For
		// example, with the trigger at x=300 and mTotalHeight=200 the rect is (2,2)-(298,198).
		final float lineWidth = 2;
		mStyler.getBluePaint().getStrokeWidth();
		int timeLineX = 0; // trigger时间点
		timeLineX = triggerPoint.x;
		Rect rect = new Rect();
		rect.left		= (int) (lineWidth);
		rect.top		= (int) (lineWidth);
		rect.right		= (int) (timeLineX - lineWidth);
		rect.bottom		= (int) (mTotalHeight - lineWidth);
		Paint paint = mStyler.getRedPaint();
		
		// 呼叫gradient_color_simplechart_mask 跟 gradient_position_simplechart_mask 产生shader
		// 产生出来是一个从右到左的gradient
		int		colors[] = mContext.getResources().getIntArray(ResourceIds.array.gradient_color_simplechart_mask);
		String	pos_str[] = mContext.getResources().getStringArray(ResourceIds.array.gradient_position_simplechart_mask);
		// Gradient stops come from a string array and are parsed with Float.parseFloat, so each
		// entry must be a valid float. LinearGradient needs exactly one stop per color.
		float	positions[] = new float[pos_str.length];
		for ( int k = 0; k < positions.length; k++)
			positions[k] = Float.parseFloat(pos_str[k]);
		// The gradient starts at rect.right and ends at rect.left, so the first color sits next to
		// the trigger line and the last one at the left edge. CLAMP extends the end colors beyond
		// the stops.
		paint.setShader(new LinearGradient( 
				rect.right, //x0
				rect.top, //y0
				rect.left, //x1 
				rect.top, //y1
				colors, //colors
				positions, //positions
				Shader.TileMode.CLAMP)); 
		canvas.drawRect(rect, paint);
	}
	
	private void drawBackgroundColor(Canvas canvas)
	{
		
		if(false == mUseSimpleMode)
		{
			// The canvas is cleared to transparent first, then filled with the color int returned
			// by mStyler.getWidth(). In simple mode it stays transparent.
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
			canvas.drawColor(mStyler.getWidth());
		}
		else{
			canvas.drawColor(0, PorterDuff.Mode.CLEAR);
		}
		
		// The overlap tracker is emptied on each background pass, so overlap checks only see rects
		// from the current frame.
		mDrawedRects.clear();
	}
	
	private void drawFrameFill(Canvas canvas)
	{
		Paint paint = new Paint();
		paint.setColor(mStyler.getHeight());

		// In MIX mode price and volume share one area. With volume present, a single rect is
		// filled from the price top down to the volume bottom.
		if(mStyler.getPriceRange() == DrawModes.DrawMode.MIX) {

			if (mProductHasVolume) {
				canvas.drawRect(mCoordinatePriceRect.left, 
						mCoordinatePriceRect.top, 
						mCoordinatePriceRect.right, 
						mCoordinateVolumeRect.bottom, 
						paint);
			} else {
				canvas.drawRect(mCoordinatePriceRect.left, 
						mCoordinatePriceRect.top, 
						mCoordinatePriceRect.right, 
						mCoordinatePriceRect.bottom, 
						paint);
			}
		} else if (mStyler.getPriceRange() == DrawModes.DrawMode.SEPARATE) {
			// In SEPARATE mode the price and volume rects are filled on their own, which leaves
			// the gap between them (mPriceVolumeInterval) unfilled.
			if (mProductHasVolume) {
				canvas.drawRect(mCoordinatePriceRect, paint );
				canvas.drawRect(mCoordinateVolumeRect, paint);
			} else {
				canvas.drawRect(mCoordinatePriceRect, paint );
			}
		}
	}	
	
	/*
	 * 畫座標邊框
	 */
	private void drawCoordinateBorder(Canvas canvas){
	
		Paint paint = mStyler.getRedPaint();
			
		// MIX with volume outlines the combined price and volume area with four lines, because no
		// single Rect covers it.
		if (mStyler.getPriceRange() == DrawModes.DrawMode.MIX) {
			if (mProductHasVolume) {
				// 繪製指數/股票的座標邊框
				canvas.drawLine(mCoordinatePriceRect.left,
					    		mCoordinatePriceRect.top,
					    		mCoordinatePriceRect.right,
					    		mCoordinatePriceRect.top, 		// Top......
					    		paint);
				canvas.drawLine(mCoordinatePriceRect.left,
								mCoordinateVolumeRect.bottom,
								mCoordinatePriceRect.right,
								mCoordinateVolumeRect.bottom, 	// Bottom......
								paint);
				canvas.drawLine(mCoordinatePriceRect.left,
								mCoordinatePriceRect.top,
								mCoordinatePriceRect.left,
								mCoordinateVolumeRect.bottom, 	// Left......
								paint);
				canvas.drawLine(mCoordinatePriceRect.right,
								mCoordinatePriceRect.top,
								mCoordinatePriceRect.right,
								mCoordinateVolumeRect.bottom, 	// Right......
								paint);
			} 
			else {
				// 繪製指數/股票的座標邊框
				canvas.drawRect(mCoordinatePriceRect, paint);
			}
		} 
		else if (mStyler.getPriceRange() == DrawModes.DrawMode.SEPARATE) {
			if (mProductHasVolume) {
				canvas.drawRect(mCoordinatePriceRect, paint );
				canvas.drawRect(mCoordinateVolumeRect, paint);
			} else {
				canvas.drawRect(mCoordinatePriceRect, paint );
			}
		}
	}
	
	protected void drawUpLimit(Canvas canvas, String text, DefaultTextStyle style, Rect clientRect) { 
		
		// The style's background paint is copied, so the shader is set on a new Paint and not on
		// the paint the style held before.
		Paint backPaint = new Paint(style.getBackgroundPaint());
		int DarkBlack = Color.parseColor("#FF000000");		
	  	int backColor = backPaint.getColor();
		
		// The gradient runs over the aligned text rect and not over clientRect, so it lines up
		// with where the text background is painted.
		Rect rect = TextDrawer.alignRect(style,  clientRect);
		
		ColorGradient grad = ThemeManager.getInstance().getLinearGradient(ResourceIds.StringResources.string_GRACOLOR_SYM_CHART_Uplimit);
		int[] colorArray = mContext.getResources().getIntArray(ResourceIds.array.gradient_color_array_uplimit);
		ColorPair cp = ThemeManager.getInstance().getFieldColor(2);
		// Every color loaded from the resource array is replaced by the foreground of field color
		// 2. The array is used only for its length, which must match grad.mPosition.
		for (int i = 0; i < colorArray.length; ++i) {
			colorArray[i] = cp.foreground;
		}

		
		// With a theme gradient the loaded colors are used at the theme's stops. Without one, the
		// fill goes from the paint's own color (0 to 0.1) down to black at the bottom, mirrored
		// beyond the rect.
		backPaint.setShader((grad != null) ?
				new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, colorArray, grad.mPosition, Shader.TileMode.MIRROR) :
				new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, new int[] {backColor, backColor, DarkBlack}, new float[] {0.0f, 0.1f, 1.0f},  Shader.TileMode.MIRROR));
		// The caller's style keeps this shaded background paint after the call returns.
		style.setBackgroundPaint(backPaint);
		
		TextDrawer.drawTextWithBackground(canvas, style, text, clientRect, true, 0);
	}
	 
	
	protected void drawDownLimit(Canvas canvas, String text, DefaultTextStyle style, Rect clientRect) {	
		Paint backPaint = new Paint(style.getBackgroundPaint());
		int backColor = backPaint.getColor();
		int DarkBlack = Color.parseColor("#FF000000");
 		
		Rect rect = TextDrawer.alignRect(style, clientRect);
		ColorGradient grad = ThemeManager.getInstance().getLinearGradient(ResourceIds.StringResources.string_GRACOLOR_SYM_CHART_Downlimit);
		int[] colorArray = mContext.getResources().getIntArray(ResourceIds.array.gradient_color_array_downlimit);
		// Same scheme as drawUpLimit, but with field color 3.
		ColorPair cp = ThemeManager.getInstance().getFieldColor(3);
		for (int i = 0; i < colorArray.length; ++i) {
			colorArray[i] = cp.foreground;
		}
		

		// The fallback is the inverse of the up-limit one: black at the top, then the paint's
		// color from 0.9 to the bottom.
		backPaint.setShader((grad != null) ? 
				new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, colorArray, grad.mPosition, Shader.TileMode.MIRROR) :
				new LinearGradient(rect.left, rect.top, rect.left, rect.bottom, new int[] {DarkBlack,backColor, backColor}, new float[] {0.0f, 0.9f, 1.0f},  Shader.TileMode.MIRROR));
		style.setBackgroundPaint(backPaint);
		
		TextDrawer.drawTextWithBackground(canvas, style, text, clientRect, true/*force*/,0);
		
	}

	/*
	 * @brief 實作標題的繪圖
	 */
	protected Bitmap createLookupTitleBitmap(ArrayList<Pair2<String, DefaultTextStyle>> texts, DefaultTextStyle defaultTextStyle,Rect rect,int textY){
		// The minimum width adds up each text measured with the default style, then adds the side
		// padding twice. For example, texts of 40 and 60 px with a padding of 8 give 116 px.
		int minWidth = 0;
		for (Pair2<String, DefaultTextStyle> pair : texts) {
			minWidth += TextDrawer.measureTextBounds(defaultTextStyle, mCoordinatePriceRect.left, mPriceShowEndY, pair.first).width();
		}
		int padding = ThemeManager.getInstance().getDimensionPixels(TaResourceIds.dimen.dimen_ta_mode_title_indicator_button_margin_h);
		minWidth += padding * 2;

		// The bitmap takes the wider of the target rect and the measured minimum. Its height
		// always equals rect.height().
		int bitmapWidth = minWidth;
		if(rect.width()>minWidth)
			bitmapWidth = rect.width();
	    
		// 建立文字內容版本
		Bitmap bitmap = Bitmap.createBitmap(bitmapWidth, rect.height(), Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		
		// A floating lookup window gets the styler's fill color; otherwise the default text
		// style's background color is used.
		int fillColor = mStyler.getHeight();
		if(mbUseFloatingLookupWindow)			
			canvas.drawColor(fillColor);
		else
			canvas.drawColor(defaultTextStyle.getBackgroundPaint().getColor());
		
		int x = padding;
		// Texts are placed left to right. Each one is drawn with its own style, left and
		// vertically centred at textY, and x moves on by that text's measured width.
		for (Pair2<String, DefaultTextStyle> pair : texts) {
			String text = pair.first;
			DefaultTextStyle style = pair.second;
			// This changes the alignment on the caller's style objects.
			style.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.CENTER);
			
			TextDrawer.drawTextAt(canvas, style, x, textY, text, 0/*no repeat*/);
			
			x += TextDrawer.measureTextWidth(style, text);
		}
		
		// A separator line along the bottom edge is drawn only in docked mode, and only when the
		// build info asks for it.
		if(!mbUseFloatingLookupWindow && AppContextHolder.getAppBuildInfo().mbShowMainChartLookupSpaceBottomSeparate) {
			Paint paint = mStyler.getGrayPaint();
			paint.setColor(mStyler.getUiConfig().foreground);
			canvas.drawLine(0, rect.height()-1, bitmapWidth, rect.height(), paint);
		}

		return bitmap;
	}
	
	/**
	 * Compute chart layout and sub-frame rects based on current parameters.
	 * @return 是否改变
	 */
	protected boolean layoutCharts(boolean hasVolume, String calculateFramePriceOrVolumeString, String calculateFrameTimeString) {

		int				oldRulerWidth;		// 舊的Y軸字串寬度
		int				newRulerWidth;		// 新的Y軸字串寬度
		int				mBtnWidth;			// button寬度
		int				mBtnHeight;			// button高度
		
		// Ruler widths compare the previous string against the new one. A wider new string forces
		// a fresh layout even when the view size is unchanged.
		if (false == mUseSimpleMode) {
			oldRulerWidth = (int)mStyler.measureText(mCalculateFramePriceOrVolumeString);
			newRulerWidth = (int)mStyler.measureText(calculateFramePriceOrVolumeString);
			mStyler.measureText("8888");
			mBtnWidth = ThemeManager.getInstance().getDimensionPixels(AppResources.dimen.dimen_chart_mode_lookup_btn_width);
			// The lookup button is three quarters as tall as it is wide. For example, a width of
			// 40 px gives a height of 30 px.
			mBtnHeight = (int)(mBtnWidth* 3.0/4.0);
		} else {
			oldRulerWidth = 0;
			newRulerWidth = 0;
			mBtnWidth = 0;
			mBtnHeight = 0;
		}
		
		int view_w = mView.getWidth();
		int view_h = mView.getHeight();

		// A simple-chart bitmap request lays out against the bitmap size stored in mWidth/mHeight
		// and not the view size.
		if(mbIsSimpleChart){
			view_w = mWidth;
			view_h = mHeight;
		}

		// 依據目前開啟的副圖個數算出等下的比例		
		int cutTimes = countEnabledSubCharts(mTrendChartParam);
		// Layout weights per sub chart slot. Only the first two slots ever get a nonzero weight.
		int[] portions = new int[mMaxSupportSubChartCount]; // chart layout weights
		for (int mi = 0; mi < mMaxSupportSubChartCount;mi++){
			portions[mi] = 0;
		}
		mCurrentEnableSubTrendChartCount = cutTimes;

		// 主圖所占的份數
		int mainPartitions;
		// With one sub chart the split is main 3 to sub 2. With two it is main 3 to 1 + 1, so
		// either way the main chart gets three fifths of the height.
		if(cutTimes==0){
			mainPartitions =7;
		}
		else if(1 == cutTimes){
			portions[0] = 2;
			if(mMaxSupportSubChartCount>1)
				portions[1]=0;

			mainPartitions =3;
		}
		else if(2 == cutTimes){
			portions[0] = 1;
			portions[1] =1;
			mainPartitions =3;
		}
		else {
			mainPartitions = 0;
		}
		
		// sum up protions
		int subTotalHeight;
		if (mCurrentEnableSubTrendChartCount >0) {
			int d = 0;
			for (int ha = 0; ha < mMaxSupportSubChartCount;ha++){
				 d+= portions[ha];
			}
			
			// Example: view_h=1000 and one sub chart give main_h = 3*1000/5 = 600 and
			// subTotalHeight = 400. From here on view_h means the main chart height.
			int main_h = mainPartitions*view_h/(mainPartitions + d);
			subTotalHeight = view_h - main_h;
			view_h = main_h;
		} else {
			subTotalHeight = 0;
		}
		
		// Early exit when nothing changed, so callers that need a rebuilt lookup drawer or new
		// rects must change size, ruler width or the enabled sub-chart slots first.
		boolean[] subSlots = enabledSubSlots(mTrendChartParam);
		if (newRulerWidth <= oldRulerWidth && view_w == mTotalWidth && view_h == mTotalHeight
				&& Arrays.equals(subSlots, mLaidOutSubSlots)) {
			return false;
		}
		// The enabled-slot pattern is saved so the next call can tell when a sub chart was
		// switched on or off in place.
		mLaidOutSubSlots = subSlots;
		
		Pair2<Integer, Integer> btnSize = Pair2.of(mBtnWidth, mBtnHeight);
		int priceTextHeight = TextDrawer.measureTextHeight(mStyler.getFont1());
		int lookupSpace = ThemeManager.getInstance().getDimensionPixels(AppResources.dimen.dimen_chart_mode_lookup_height);
		mCalculateFramePriceOrVolumeString = calculateFramePriceOrVolumeString;
		mTotalWidth = view_w;
		// These are the main chart's size, not the whole view's, so every rect below fits inside
		// the main chart part.
		mTotalHeight = view_h;

		//[0]: Constant offset
		if (mUseSimpleMode) {
			// Simple mode has no axis labels, lookup space or tick marks, so every offset is zero.
			mTimeMarkLineHeight = 0;
			mTextPaddingY = 0;
			mTimeOffsetX = 0;
			mPriceEndOffsetY  = 0;
			mPriceStartOffsetY= 0;
		} else {
			mTimeMarkLineHeight = 10;	// 時間軸標注的線長
			mTextPaddingY = 3;
			mTimeOffsetX = (int)mStyler.measureText(calculateFrameTimeString)/2;
			// The price line keeps a band of two text paddings plus the lookup height free at both
			// its top and bottom edges.
			mPriceEndOffsetY  = mTextPaddingY*2 + lookupSpace;
			mPriceStartOffsetY= mTextPaddingY*2 + lookupSpace;
		}
		
		// 價量圖的份數: totalParts 為總份數, priceParts 為價格圖所占份數
		int totalParts;
		int priceParts;
		// MIX stacks volume inside the price area with 7 parts, 3 of them for price. Split mode
		// gives price 2 of 3 parts and leaves a 10 px gap before the volume rect.
		if  (mStyler.getPriceRange() ==  DrawModes.DrawMode.MIX) { // OverLap Drawing
			mPriceVolumeInterval = 0;
			totalParts = 7;
			priceParts = 3;
		} else { // Split Drawing
			mPriceVolumeInterval = 10;
			totalParts = 3;
			priceParts = 2;
		}
		
		if (mUseSimpleMode) {
			// Set up frame rect
			mCoordinatePriceRect.left		= 15;
			mCoordinatePriceRect.top		= 0;
			mCoordinatePriceRect.right		= mTotalWidth - 15;
			mCoordinatePriceRect.bottom		= mTotalHeight;
			
			// Point on reference time line 
			mAfterCloseX = mCoordinatePriceRect.right - mTimeOffsetX;
			
			//<---- Set up price chart range :   PRICE MAX/ MIN boundarys>
			mPriceShowEndY		= mCoordinatePriceRect.top 	+ mPriceEndOffsetY;
			mPriceShowStartY	= mCoordinatePriceRect.bottom	- mPriceStartOffsetY;

			mCoordinateVolumeRect = new Rect();
			mVolumeShowStartY = 0;
			mVolumeShowEndY = 0;
			
			//<---- price chart		:  grid line number>
			mMaxLineNum = (mPriceShowStartY - mPriceShowEndY)/priceTextHeight;
			if(mMaxLineNum > MAX_LINE_NUM)
				mMaxLineNum = MAX_LINE_NUM;
			if(mMaxLineNum < 2)
				mMaxLineNum = 2;
			
		} else { 
			// Set up frame rect
			if(mbDrawFullWidth){
				// Full width runs the frame to the right edge of the view. Otherwise a 15 px
				// margin is kept on the right. The left side always leaves room for the ruler plus
				// 15 px.
				mCoordinatePriceRect.left = newRulerWidth + 15;
				mCoordinatePriceRect.right		= mTotalWidth;
			}
			else{
				mCoordinatePriceRect.left		= newRulerWidth + 15;
				mCoordinatePriceRect.right		= mTotalWidth - 15;
			}
			// 浮動lookup視窗時不保留lookup空間
			if(mbUseFloatingLookupWindow)
	    		lookupSpace = 0;
			
			// In expand mode the price frame starts below the indicator title row reported by the
			// main drawer.
			if(mbExpandMode){
				mCoordinatePriceRect.top = getMainChartOffsetY() + lookupSpace;
			}
			else{
				mCoordinatePriceRect.top = 0+lookupSpace;
			}

			if (hasVolume) {
				float available;
				float reserved;
				if(mbExpandMode){
					available = mTotalHeight - lookupSpace - mPriceVolumeInterval - mTimeMarkLineHeight - mStyler.getTopPadding();
					reserved = getMainChartOffsetY();
				}
				else{
					available = mTotalHeight - lookupSpace - mPriceVolumeInterval - mTimeMarkLineHeight;
					reserved = mStyler.getTopPadding();
				}
				int volumeHeight = (int) ((available - reserved) / totalParts);
				
				if (mStyler.getPriceRange() == DrawModes.DrawMode.MIX) {
					if(mbExpandMode){
						// In MIX mode the price frame fills the full height and the volume rect
						// sits in its bottom slice. For example, with the numbers above and a top
						// of 40, the bottom is 570 and the volume top is 570 - 520/7 = 496.
						mCoordinatePriceRect.bottom		= (int)(mTotalHeight - lookupSpace - mTimeMarkLineHeight - mStyler.getTopPadding() - getMainChartOffsetY()+ mCoordinatePriceRect.top );
					}
					else{
						mCoordinatePriceRect.bottom		= (int)(mTotalHeight - lookupSpace - mTimeMarkLineHeight - mStyler.getTopPadding() + mCoordinatePriceRect.top );
					}	

					mCoordinateVolumeRect.left		= mCoordinatePriceRect.left;
					mCoordinateVolumeRect.bottom	= mCoordinatePriceRect.bottom;
					mCoordinateVolumeRect.top		= mCoordinateVolumeRect.bottom - volumeHeight;
					mCoordinateVolumeRect.right     = mCoordinatePriceRect.right;

				} else { // Region Mode Splited : Independent Drawing between Price / Volume
					// Split example with the numbers above: the price rect runs 40 to 386, and the
					// volume rect runs 396 to 569.
					mCoordinatePriceRect.bottom = mCoordinatePriceRect.top + priceParts * volumeHeight;
					mCoordinateVolumeRect.left		= mCoordinatePriceRect.left;
					mCoordinateVolumeRect.top		= mCoordinatePriceRect.bottom + mPriceVolumeInterval; 
					mCoordinateVolumeRect.right		= mCoordinatePriceRect.right;
					mCoordinateVolumeRect.bottom	= mCoordinateVolumeRect.top + volumeHeight;
				}
				
				// Price Chart boundray 
				mAfterCloseX = mCoordinatePriceRect.right - mTimeOffsetX;
				mPriceShowEndY		= mCoordinatePriceRect.top 	+ mPriceEndOffsetY;
				mPriceShowStartY	= mCoordinatePriceRect.bottom	- mPriceStartOffsetY;
				
				// Volume Chart boundray
				mVolumeShowStartY = mCoordinateVolumeRect.bottom;
				mVolumeShowEndY = mCoordinateVolumeRect.top;
				
				//<---- price chart :  grid line number>
				mMaxLineNum = (mPriceShowStartY - mPriceShowEndY)/(priceTextHeight*4/3);
				if(mMaxLineNum > MAX_LINE_NUM)
					mMaxLineNum = MAX_LINE_NUM;
				if(mMaxLineNum < 2)
					mMaxLineNum = 2;					
				
			} else {
				// No volume
				mCoordinatePriceRect.bottom		= (int)(mTotalHeight - lookupSpace - mTimeMarkLineHeight - mStyler.getTopPadding() + mCoordinatePriceRect.top );
				
				// Price Chart boundray 
				mAfterCloseX = mCoordinatePriceRect.right - mTimeOffsetX;
				mPriceShowEndY		= mCoordinatePriceRect.top 	+ mPriceEndOffsetY;
				mPriceShowStartY	= mCoordinatePriceRect.bottom	- mPriceStartOffsetY;
				
				// Volume Chart boundray
				mCoordinateVolumeRect = new Rect();
				mVolumeShowStartY = 0;
				mVolumeShowEndY = 0;
				
				//<---- price chart		:  grid line number>
				mMaxLineNum = (mPriceShowStartY - mPriceShowEndY)/(priceTextHeight);
				if(mMaxLineNum > MAX_LINE_NUM)
					mMaxLineNum = MAX_LINE_NUM;
				if(mMaxLineNum < 2)
					mMaxLineNum = 2;
			}
			
			// [Lookup Shaft Rect]
			Rect 	LookupRect;
			// The lookup band is the strip above the price frame. It spans the frame's width, or
			// the full view width when mShowFullWidthLookup is set.
			if(mbExpandMode){
				LookupRect = new Rect(mCoordinatePriceRect.left, getMainChartOffsetY(),mCoordinatePriceRect.right,mCoordinatePriceRect.top);
			}
			else{
				LookupRect = new Rect(mCoordinatePriceRect.left, 0, mCoordinatePriceRect.right, mCoordinatePriceRect.top);
			}
			if(mShowFullWidthLookup == true){
				if(mbExpandMode){
					LookupRect = new Rect(0, getMainChartOffsetY() ,mTotalWidth,mCoordinatePriceRect.top);
				}
				else{
					LookupRect = new Rect(0, 0 , mTotalWidth,mCoordinatePriceRect.top);
				}
			}
			// expand mode 時 button 要往下移指標標題的高度
			if(mbExpandMode){
				// In expand mode the button is also pushed down past the indicator title row.
				lookupSpace = lookupSpace+  getMainChartOffsetY();
			}
			// The button sits against the right edge. For example, a 40x30 button with lookupSpace
			// 40 spans (w-40, 40)-(w, 70), and its inner padding becomes 10 px left and 5 px top.
			mLookupButtonRect = new Rect (mTotalWidth - btnSize.first, lookupSpace , mTotalWidth, btnSize.second+lookupSpace);
			// Lookup Button padding
			mLookupBtnPaddingLeft = (int) (btnSize.first/4.0);
			mLookupBtnPaddingTop = (int) (btnSize.second/6.0);

			// A new ScrollableDrawer is made on every layout that gets past the early exit, and
			// the chart touch listener is pointed at it. Any scroll offset in the old drawer is
			// dropped.
			mLookupValueDrawer = new ScrollableDrawer((DJChartView) mView, LookupRect);
			mChartViewListener.setChildTouchListener(mLookupValueDrawer);

			if(mSymbolChartHelperCallBack!=null)
				mSymbolChartHelperCallBack.notifyLookupRectChanged(LookupRect);
		}
		
		// [Main Drawer Rect]
		mMainDrawerRect = new Rect();
		// The main drawer rect starts at the surface's own left and top and ends at the main chart
		// height computed above, not at the full view height.
		mMainDrawerRect.left	= mSurfaceView.getLeft();
		mMainDrawerRect.top		= mSurfaceView.getTop();
		mMainDrawerRect.right	= mTotalWidth;
		mMainDrawerRect.bottom 	= view_h;
		// Setting Paramenter Main Drawer
		mMainChartDrawer.setDrawerRect(mMainDrawerRect);
		// The main drawer derives its frame from the rects it was given, and that frame replaces
		// mMainDrawerRect.
		mMainChartDrawer.setCoordinatePriceRect(mCoordinatePriceRect);
		// reset chart layout
		mMainDrawerRect = mMainChartDrawer.calculateFrameRect();
				
		// [Sub Drawer Rect]
		if (mCurrentEnableSubTrendChartCount > 0 ) {

			int sub_height;
			if (cutTimes == 0) {
				sub_height = 0;
			} else {
				// Enabled sub charts share the sub height equally. For example, 400 px for two sub
				// charts gives 200 px each.
				sub_height = subTotalHeight / cutTimes;
			}
			int hideSubCount = 0;
			
			//<---- Calculate size/position of subchart>
			for(int i=0;i<mMaxSupportSubChartCount;i++){
				// ignore None type subChart
				if(mTrendChartParam.getSubChart(i) == TickIndicator.None){
					hideSubCount += 1;
					mArraySubFrameRect[i].left	= 0;
					mArraySubFrameRect[i].right	= 0;
					mArraySubFrameRect[i].top	= 0;
					mArraySubFrameRect[i].bottom= 0;
				}else{				
					mArraySubFrameRect[i].left	= 0;
					mArraySubFrameRect[i].right	= mTotalWidth;
					// Hidden slots are skipped when stacking, so the charts shown have no gaps.
					// For example, with slots [None, X], view_h 600 and a sub height of 400, slot
					// 1 spans 600 to 1000.
					mArraySubFrameRect[i].top	= (i-hideSubCount)*sub_height + view_h;
					mArraySubFrameRect[i].bottom= mArraySubFrameRect[i].top + sub_height;					
				}
				// Hidden slots still receive their zero rect, so a drawer never keeps an old
				// frame.
				mArraySubTrendChartDrawer[i].setDrawerRect(mArraySubFrameRect[i]);				
				mArraySubTrendChartDrawer[i].setCoordinatePriceRect(mCoordinatePriceRect);				
				mArraySubFrameRect[i] = mArraySubTrendChartDrawer[i].calculateFrameRect();
			}
		}else if(mCurrentEnableSubTrendChartCount==0){
			for(int i=0;i<mMaxSupportSubChartCount;i++){				
			
					// Outside expand mode, or when no sub chart is enabled, every slot is given an
					// empty rect.
					mArraySubFrameRect[i].left	= 0;
					mArraySubFrameRect[i].right	= 0;
					mArraySubFrameRect[i].top	= 0;
					mArraySubFrameRect[i].bottom= 0;
				
				mArraySubTrendChartDrawer[i].setDrawerRect(mArraySubFrameRect[i]);				
				mArraySubTrendChartDrawer[i].setCoordinatePriceRect(mCoordinatePriceRect);				
				mArraySubFrameRect[i] = mArraySubTrendChartDrawer[i].calculateFrameRect();
			}
		}
		
		return true;
	}
	
	/**
	 * Maps a message code and its parameter array to a task, or returns null when the event needs
	 * no drawing or its parameters are not in the expected shape. Several branches update fields
	 * right away, before any task runs.
	 */
	@Override
	public ChartTask createHelper(int messageCode, Object[] params)
	{
		super.createHelper(messageCode, params);
		// Every event but the price list update (20), the chart parameter change (112) and the
		// indicator update (97), which assign the intraday data, is ignored until intraday data has been assigned.
		if (null == mIntradayChartData && messageCode != 20 && messageCode != 112 && messageCode != 97)
			return null;
		switch(messageCode)
		{
			//<---- View Event>
			// EVENT_ON_VIEW_CREATED
			case 1 : {
				if(AppDebug.isDebuggable())
					logger.debug("ChartDrawerTask onEvent: DrawerEventCode.EVENT_ON_VIEW_CREATED");
				
				// View creation expects an empty (not null) parameter array.
				if(null == params || params.length != 0) return null;
				return new ViewCreatedTask();  
			}
			// EVENT_ON_VIEW_CHANGED
			case 2 : {
				if(AppDebug.isDebuggable())
					logger.debug("ChartDrawerTask onEvent: DrawerEventCode.EVENT_ON_VIEW_CHANGED");
				
				if(null != params) {
					int length = params.length;
				}
				return null;
			}
			// EVENT_ON_VIEW_DESTROYED
			case 3 : {
				if(AppDebug.isDebuggable())
					logger.debug("ChartDrawerTask onEvent: DrawerEventCode.EVENT_ON_VIEW_DESTROYED");
				
				if(null != params) {
					int length = params.length;
				}
				return null;
			}
			// EVENT_ON_SYMBOL_INFO_READY
			case 16: {
				if(AppDebug.isDebuggable())
					logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_SYMBOL_INFO_READY");
				
				if(null == params || params.length != 1) return null;
				return new SymbolInfoReadyTask(params[0]);
			}
			// EVENT_ON_VIEW_TOUCH_EVENT
			case 48 : {
				if(AppDebug.isDebuggable())
					logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_VIEW_TOUCH_EVENT");
				
				return null;
			}
			// EVENT_ON_VIEW_LOOKUP
			case 34:	{
				// In flow time mode lookup events are dropped entirely.
				if(mUseFlowTime)
					return null;

				if(AppDebug.isDebuggable())
					logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_VIEW_LOOKUP");
				
				if(null == params || params.length != 3) return null;
				// params[0] selects start or stop. Coordinates are read only when starting;
				// stopping uses (0,0).
				boolean isLookup = (Boolean)params[0];
				if (isLookup)
					return new LookupTask(isLookup,(Integer)params[1],(Integer)params[2],mbExpandMode);
				return new LookupTask(isLookup,0,0,mbExpandMode);
			}
			// EVENT_ON_VIEW_SIZE_CHANGE
			case 35 : {			
				if(AppDebug.isDebuggable())
					logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_VIEW_SIZE_CHANGE");
				
				if(null != params && params.length == 2)
					return new ViewSizeChangeTask(params[0], params[1]);
				// 參數不符時視同 EVENT_ON_DATA_CLEAR_ONLY
			}
			// EVENT_ON_DATA_CLEAR_ONLY
			case 64: {
				if(AppDebug.isDebuggable())
					logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_DATA_CLEAR_ONLY");
				
				// The data is cleared at once and no task is returned.
				clearDataState();
				return null;
			}
			//<---- Data gen>
			// EVENT_ON_DATA_PARTIAL_LIST_UPDATED
			case 19:
				if(AppDebug.isDebuggable())
					logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_DATA_PARTIAL_LIST_UPDATED");
				// 與 EVENT_ON_DATA_CLEAR 同樣處理
			// EVENT_ON_DATA_CLEAR
			case 21:
				if(AppDebug.isDebuggable())
					logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_DATA_CLEAR");
				
				// Codes 19 and 21 both produce a DataClearTask.
				return new DataClearTask();
			// EVENT_ON_DATA_PRICE_LIST_UPDATED
			case 20: {
				if(AppDebug.isDebuggable())
					logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_DATA_PRICE_LIST_UPDATED");
				
				// The five parameters are: data list, settle state, trade state, expand flag and
				// chart parameter set.
				if(null == params || params.length != 5) return null;
			
				//first refresh SettleState and trade state
				if (null != params[1]) {
					mSettleState = (SettleState)params[1];
				} else {
					mSettleState = null;
				}
				if (null != params[2]) {
					mTradeState = (String)params[2];
				} else {
					mTradeState = null;
				}
				// Settle and trade state are refreshed even when the data list is null and no task
				// is returned.
				if (null == params[0]) return null;
								
				return new PriceListUpdateTask(params[0],params[3],params[4]);
				
			}
			//<---- SubChart Event>
			// EVENT_ON_CLEAR_SUB_CHART
			case 96: {
				// Reaches the sub drawers only through the task's prepare, which resets each slot.
				return new ClearSubChartDataTask();
			}
			// EVENT_ON_SUBCHART_REALTIME_INDICATOR_DATA_UPDATE
			case 97: {
				// All nine parameters must be present. The first missing one is logged by index
				// and cancels the update.
				if(null == params || params.length != 9) return null;
				if(params[0] == null) {
					logger.info("<CHART>- EVENT_ON_SUBCHART_REALTIME_INDICATOR_DATA_UPDATE[0] null");
					return null;
				}
				if(params[1] == null) {
					logger.info("<CHART>-EVENT_ON_SUBCHART_REALTIME_INDICATOR_DATA_UPDATE[1] null");
					return null;
				}
				if(params[2] == null) {
					logger.info("<CHART>-EVENT_ON_SUBCHART_REALTIME_INDICATOR_DATA_UPDATE[2] null");
					return null;
				}
				if(params[3] == null) {
					logger.info("<CHART>-EVENT_ON_SUBCHART_REALTIME_INDICATOR_DATA_UPDATE[3] null");
					return null;
				}
				if(params[4] == null) {
					logger.info("<CHART>-EVENT_ON_SUBCHART_REALTIME_INDICATOR_DATA_UPDATE[4] null");
					return null;
				}
				if(params[5] == null) {
					logger.info("<CHART>-EVENT_ON_SUBCHART_REALTIME_INDICATOR_DATA_UPDATE[5] null");
					return null;
				}
				if(params[6] == null) {
					logger.info("<CHART>-EVENT_ON_SUBCHART_REALTIME_INDICATOR_DATA_UPDATE[6] null");
					return null;
				}
				if(params[7] == null) {
					logger.info("<CHART>-EVENT_ON_SUBCHART_REALTIME_INDICATOR_DATA_UPDATE[7] null");
					return null;
				}
				if(params[8] == null) {
					logger.info("<CHART>-EVENT_ON_SUBCHART_REALTIME_INDICATOR_DATA_UPDATE[8] null");
					return null;
				}
				
				// The odd-mode flag is taken from the drawer instead of from the event.
				return new RealtimeIndicatorTask(params[0], params[1], params[2], params[3], params[4], params[5], params[6], params[7], params[8], mIsOddMode);
			}
			// EVENT_ON_TRENDCHART_EXPAND_CHANGE
			case 98: {
				logger.info("<CHART> event:EVENT_ON_TRENDCHART_EXPAND_CHANGE");
				
				if(null == params || params.length != 3) {
					logger.info("<CHART> event:EVENT_ON_TRENDCHART_EXPAND_CHANGE - param not enough");
					return null;
				}
				if(params[0] == null) {
					logger.info("<CHART>-EVENT_ON_TRENDCHART_EXPAND_CHANGE[0] null");
					return null;
				}
				return new TrendExpandChangeTask(params[0], params[1], params[2]);
			}
			// EVENT_ON_SUBCHART_UPDATE
			case 99: {
				if(AppDebug.isDebuggable())
					logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_SUBCHART_UPDATE");
				
				if(null == params || params.length != 2) return null;
				if(params[0] == null)					return null;
				if(params[1] == null)					return null;
				return new SubChartUpdateTask(params[0], params[1]);
			}
			// 釋放主副圖的資料
			case 100: {
				// The drawers' data is released at once, with no redraw task.
				releaseDrawers();
				return null;
			}
			// EVENT_ON_GET_SIMPLE_TRENDCHART_BITMAP
			case 80: {
				logger.info("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_GET_SIMPLE_TRENDCHART_BITMAP");
				
				// The parameters are: data, settle state, trade state, symbol ID, trigger time,
				// width, height, scale ratio and callback.
				if(null == params || params.length != 9) return null;
				if (null != params[1]) {
					mSettleState = (SettleState)params[1];
				} else {
					mSettleState = null;
				}
				if (null != params[2]) {
					mTradeState = (String)params[2];
				} else {
					mTradeState = null;
				}
				if (null == params[0]) return null;
				if (null == params[3]) {
					logger.info("EVENT_ON_GET_SIMPLE_TRENDCHART_BITMAP, symbolID null, do nothing.");
					return null;
				}
				
				if (null == params[5] || null == params[6]
						|| 0 == (int)params[5] || 0 == (int)params[6]) {
					logger.info("EVENT_ON_GET_SIMPLE_TRENDCHART_BITMAP, bitmap size null or be 0, do nothing.");
					return null;
				}
				
				// Width and height must both be nonzero. A zero or missing size ends the request
				// before any drawer state changes.
				int w = (int)params[5];
				int h = (int)params[6];
				float ratio = (float)params[7];
				
				// The drawer switches to simple-chart sizing before the callback check, so a
				// request without a callback still changes the layout size. For example, 200x100
				// at ratio 1.5 gives 300x150.
				mbIsSimpleChart = true;
				mWidth = (int) (w * ratio);
				mHeight = (int) (h * ratio);
				
				if (null == params[8]) {
					logger.info("EVENT_ON_GET_SIMPLE_TRENDCHART_BITMAP, callback null, do nothing.");
					return null;
				}
				
				return new SimpleChartBitmapTask(params[0],
												 params[3],
												 params[4],
												 params[5],
												 params[6],				 
												 params[7],
												 params[8]);
			}
			// EVENT_ON_CHANGE_CHARTPARAMS
			case 112: {
				if(null == params || params.length != 10) {
					logger.info("<CHART> event:EVENT_ON_CHANGE_CHARTPARAMS - param not enough");
					return null;
				}
				
				// The ten parameters are cast in order to the update task's types. A wrong type
				// fails here with a ClassCastException.
				return new TrendChartUpdateTask((SubChartDataSet)params[0], 
												(StockDetail)params[1], 
												(ChartVisibilityState)params[2], 
												(boolean)params[3],  
												(TradeDay)params[4], 
												(ChartDataAgentWrapperInterface)params[5], 
												(ArrayList<TickRecord>) params[6],
												(ArrayList<MinuteBarRecord>) params[7],
												(ArrayList<ChartDataPoint>) params[8],
												(ArrayList<MinBaseDiffRecord>) params[9],
												mIsOddMode);
			}
		}
		// Codes not listed here produce no task.
		return null;
	}
	
	//************
	protected abstract void drawCoordinateGrid(Canvas canvas);
 	protected abstract void drawGridLines(Canvas canvas,boolean UseSimpleMode);
 	/**
 	 * SimpleChartBitmapTask looks up the trigger point in this map with the trigger time times 100
 	 * as its key.
 	 */
 	protected abstract void fillTimePointMap(Object data,HashMap<Integer, Point> TimePointMap);
 	/**
 	 * The return value decides whether SymbolInfoReadyTask draws anything.
 	 */
 	protected abstract boolean applyBasicData(Object basicData);
 	/**
 	 * A false result tells LookupTask that no lookup is active, which stops the lookup state and
 	 * drops the cache. LookupTask treats a switch of mIsLookupMode from false to true across this
 	 * call as the first lookup.
 	 */
 	protected abstract boolean handleLookup(boolean isLookup, int x, int y);		
 	/*
 	 * @return lookup 的資料 Index, 找不到時小於0 */
 	protected abstract int findLookupIndex(boolean isLookup, int x, int y);
 	protected abstract void drawGridLabels(Canvas canvas);	
 	/**
 	 * Takes the object given with price list, realtime and parameter events. The constructor and
 	 * TrendChartUpdateTask pass a TradeDay.
 	 */
 	protected abstract void applyChartData(Object chartData);
 	protected abstract void drawTimeAxis(Canvas canvas);	
 	protected abstract void drawHighLowMarks(Canvas canvas);
 	protected abstract void drawCoordinateLabels(Canvas canvas);
 	protected abstract void clearDataState();
 	/**
 	 * Used as the bar count for the shared time position layout.
 	 */
 	protected abstract int getDataCount();
 	/**
 	 * applyDataList reads these bounds to map prices onto the vertical pixel range.
 	 */
 	protected abstract double getMaxPriceValue();
 	protected abstract double getMinPriceValue();
 	protected abstract double getMaxVolumeValue();
 	/* return true : Need To Recalculate The Draw Method */
	protected abstract boolean refreshChartDataState();
 	/**
 	 * Called once from the constructor, after every drawer exists but before any parameters are
 	 * applied.
 	 */
 	protected abstract void initChartViews();
	//************
	
	private void clearCacheBitmap()
	{
		// Dropping the bitmap makes the next drawLayers call that asks for the cache create a new
		// one.
		mCacheBitmap = null;
	}
	
	private boolean cacheFits(Canvas canvas)
	{
		// Needs a non-null cache bitmap; callers check for null before calling this.
		return mCacheBitmap.getWidth() == canvas.getWidth() && mCacheBitmap.getHeight() == canvas.getHeight();
	}
	
	// 上次排版時開啟的副圖位置
	private boolean[] mLaidOutSubSlots;
	
	private boolean[] enabledSubSlots(SubChartDataSet param)
	{
		// Slots count as enabled only in expand mode, so turning expand mode off clears every flag
		// and forces a new layout.
		boolean[] enabled = new boolean[mMaxSupportSubChartCount];
		for (int i = 0; i < mMaxSupportSubChartCount; i++)
			enabled[i] = mbExpandMode && null != param && TickIndicator.None != param.getSubChart(i);
		return enabled;
	}
	
	/**
	 * Starts or moves a lookup by sending event 34 with true and the touch point through the
	 * view's handler. It then stops the parent from taking over the touch stream.
	 */
	@Override
	public void updateLookup(int downX, int downY)
	{
		// EODDelay 不显示lookup值
		if (mbIsEODDelayQuoteSymbol) {
			return;
		}
		
		if(mLookupWindowCallback != null){
			mLookupWindowCallback.startLookup();
		}
		// The layout [start flag, x, y] is the one createHelper checks for code 34.
		Object[] params = new Object[3];
	 
		params[0] = true;
		params[1] = downX;
		params[2] = downY;
		
		// 34: EVENT_ON_VIEW_LOOKUP
		((ChartHandler)mView).handle(34, params);
		
		// Keeps scrolling parents from stealing the gesture while the lookup follows the finger.
		if( (null != mView) && (null != mView.getParent()) ) {
			mView.getParent().requestDisallowInterceptTouchEvent(true);
		}
	}
	
	/**
	 * Ends the lookup by sending event 34 with false, hides the lookup window and gives touch
	 * interception back to the parent.
	 */
	@Override
	public void onLookupButtonPressed(int downX, int downY)
	{
		if(mLookupWindowCallback != null)
			mLookupWindowCallback.hideLookupWindow();
		
		// Clears the sub-chart handled flag so the next touch is routed again from the start.
		mOnTouchListener.resetSubChartEventHandled();
		
		Object[] params = new Object[3];
	 
		params[0] = false;
		params[1] = downX;
		params[2] = downY;
		
		// 34: EVENT_ON_VIEW_LOOKUP
		((ChartHandler)mView).handle(34, params);
		
		if( (null != mView) && (null != mView.getParent()) ) {
			mView.getParent().requestDisallowInterceptTouchEvent(false);
		}	
	}

	@Override
	public void stopLookup() {
		// Only informs the owner that the drawer changed; the lookup state itself is left alone.
		mAbsTrendChartDrawerCallBack.onDrawerUpdated();
	}

	@Override
	public void onDoubleTap() {
		// Outside lookup mode a double tap has no effect here. Inside it, a pending auto-hide is
		// cancelled.
		if(!mIsLookupMode)
			return;
		
		if(mRemoveLookupRunnable !=null){
			mRemoveLookupRunnable.cancel();
		}
	}

	/**
	 * Plans the automatic end of a lookup through a RemoveLookupRunnable posted on the view.
	 */
	@Override
	public void hideLookupAfter(long timeDelay) {
		if(!mIsLookupMode)
			return ;
		
		if (mRemoveLookupRunnable != null) {
			
			// A cancelled runnable is flagged so that, when it runs, it posts a new one at half
			// the delay. For example, 3000 ms becomes 1500 ms.
			if(true == mRemoveLookupRunnable.mIsCancel)
				mRemoveLookupRunnable.reschedule(timeDelay/2L);
			
			// A zero delay replaces the pending runnable with one posted for immediate execution.
			if(0L == timeDelay)
			{
				mRemoveLookupRunnable.cancel();
				mRemoveLookupRunnable = new RemoveLookupRunnable();
				mView.postDelayed(mRemoveLookupRunnable, timeDelay);
			}
		}
		else
		{
			// With nothing pending, a new runnable is posted at the full delay.
			mRemoveLookupRunnable = new RemoveLookupRunnable();
			mView.postDelayed(mRemoveLookupRunnable, timeDelay);
		}
		
	}
	
	@Override
	public boolean isBusy() { 
		// Reports busy while a lookup is shown.
		return mIsLookupMode;
	}

	@Override
	public void setLookupActive(boolean active) {
		if( (null != mView) && (null != mView.getParent()) ) {
			// Passes the flag straight to the parent's touch interception.
			mView.getParent().requestDisallowInterceptTouchEvent(active);
		}
	}
	
	/**
	 * Delayed task that ends the lookup unless it was cancelled. It can post one follow-up copy of
	 * itself when reschedule was called.
	 */
	private class RemoveLookupRunnable implements Runnable {    
		
		public boolean mIsCancel=false;
		public boolean mbReExecute = false;
		public long mDelayMillis = 0;
          
        public RemoveLookupRunnable() 
        {
        	
        }
        
        public void cancel()
        {
        	this.mIsCancel=true;
        }
        
        /**
         * The delay is kept for the follow-up run; the current posting is left as it is.
         */
        public void reschedule(long delayMillis)
        {
        	this.mbReExecute = true;
        	this.mDelayMillis = delayMillis;
        }
          
        /**
         * When not cancelled, it ends the lookup the same way the close button does and hides the
         * window. The field is always cleared, and a follow-up is posted if one was requested.
         */
        @Override
        public void run() {
        	
        	if (!mIsCancel) {
        		logger.info("<CHART> RemoveLookupRunable - Run");
        		
        		// lookup窗关闭时，会重绘lookup col上的数值
        		onLookupButtonPressed(0, 0);
				if (mLookupWindowCallback != null)
					mLookupWindowCallback.hideLookupWindow();				
        	}
        	mRemoveLookupRunnable = null;
        	
        	if(this.mbReExecute)
        	{
        		mRemoveLookupRunnable = new RemoveLookupRunnable();
        		mView.postDelayed(mRemoveLookupRunnable, mDelayMillis);
        	}
        }
        
        
    }
	
	/**
	 * The callback is also handed to the main drawer, so both react to lookup window events.
	 */
	public void setLookupWindowCallback(LookupListener lookupCallback)
	{
		mLookupWindowCallback = lookupCallback;
		mMainChartDrawer.setLookupWindowCallback(lookupCallback);
	}
	
	/**
	 * Told the lookup band rect every time the non-simple layout is rebuilt.
	 */
	public  interface LookupRectListener
	{
		public void notifyLookupRectChanged(Rect lookupRect);
	}
	private LookupRectListener mSymbolChartHelperCallBack;
	public void setSymbolChartHelperCallBack(LookupRectListener callBack){
		mSymbolChartHelperCallBack = callBack;
	}
	private AbsTrendChartDrawerCallBack mAbsTrendChartDrawerCallBack;
	/**
	 * Signalled from stopLookup.
	 */
	public interface AbsTrendChartDrawerCallBack
	{	
		void onDrawerUpdated();
	}
	

	
	/**
	 * First draw after the surface exists: a layout pass, then the base layers up to the
	 * Coordinate level.
	 */
	class ViewCreatedTask extends ChartTask
	{
		public ViewCreatedTask()
		{
			super(DrawLevel.Coordinate.getLevel(), false, false);
		}
		
		@Override
		public void prepare() {
			
			// Empty ruler strings measure as zero width, so only a size or sub-slot change can
			// push this layout past the early exit.
			layoutCharts(true, "", "");	
		}
		
		@Override
		public void draw(Canvas canvas) {


			drawLayers(canvas, isBuildCache(), isUseCache(), DrawLevel.fromLevel(getLevel())); 
			
		}
	}
	
	
	/**
	 * Applies a new expand flag and parameter set, then redraws the base layers and the chart
	 * drawers at every level.
	 */
	class ViewSizeChangeTask extends ChartTask
	{
		protected boolean mbExpand 					= false;
		protected SubChartDataSet mParam;

		public ViewSizeChangeTask(Object isExpand, Object SubChartDataSet)
		{
			super(DrawLevel.All.getLevel(), false, false);
			mParam = (SubChartDataSet)SubChartDataSet;
			mbExpand = (boolean)isExpand;
		}
		
		@Override
		public void prepare() {

			mTrendChartParam = mParam;
			mbExpandMode = mbExpand;			
			// Only the subclass data state is refreshed. Layout comes from the draw path that
			// follows.
			refreshChartDataState();		
		}

		@Override
		public void draw(Canvas canvas) {

			// 畫底
			drawLayers(canvas, isBuildCache(), isUseCache(), DrawLevel.fromLevel(getLevel())); 			
			// 畫主副圖
			drawMainAndExpandedSubCharts(canvas, isBuildCache(), isUseCache());			
		}
	}
	 
	
	/**
	 * Applies symbol basics and draws only when the subclass reports that something changed.
	 */
	class SymbolInfoReadyTask extends ChartTask
	{
		protected Object mBasicData;
		protected boolean mIsDraw;
		
		public SymbolInfoReadyTask(Object basicData)
		{
			super(DrawLevel.None.getLevel(), false, false);
			mBasicData = basicData;
		}
		
		@Override
		public void prepare() {
			mIsDraw = applyBasicData(mBasicData);
			// The basic data object is released once it has been applied.
			mBasicData = null;
		}

		@Override
		public void draw(Canvas canvas) {
			if(mIsDraw) {
				drawLayers(canvas, isBuildCache(), isUseCache(), DrawLevel.fromLevel(getLevel()));
			}
		}
	}
	 
	
	/**
	 * Starts, moves or ends a lookup. It updates the lookup state, hands the lookup point to every
	 * drawer and picks a cache strategy for the redraw.
	 */
	class LookupTask extends ChartTask{
	 
		boolean realLookup;
		boolean mIsLookup,mIsFirstLookup;
		int mDownX,mDownY;
		boolean mbExpand;
		
		public LookupTask(boolean isLookup , int x , int y , boolean isExpand)
		{
			super(DrawLevel.LookupPrice.getLevel(), true, false);
			mIsLookup = isLookup;
			mDownX = x;
			mDownY = y;
			mbExpand = isExpand;

		}
		
		@Override
		public void prepare() {
			
			mbExpandMode = mbExpand;

			// 先記下lookup是否已存在
			boolean isBegin = mIsLookupMode;

			// The subclass locates the lookup and reports whether one is active. Its result drives
			// the touch listener state and the cache.
			realLookup = handleLookup(mIsLookup, mDownX ,mDownY);
			
			if( realLookup == false) {
				mChartViewListener.stopLookup();

				clearCacheBitmap();
			}
			else {
				mChartViewListener.startLookup();				
			}
			// Only a switch from inactive to active counts as the first lookup, which makes the
			// draw step rebuild the cache once.
			if (isBegin == false && mIsLookupMode == true) {				
				mIsFirstLookup = true;
			}
			
			// 重设scroller
			if(mLookupValueDrawer!=null)
			{
				// Each lookup update resets the scroll position of the lookup value strip.
				mLookupValueDrawer.resetOffset();
			}
			
			if (mIntradayChartData != null){
				
				// Works on a copy of the day's points, so the lookup index is checked against a
				// fixed list.
				ArrayList<TimePoint> mData = new ArrayList<TimePoint>(mIntradayChartData.mData);
				int lookupIndex = findLookupIndex(mIsLookup, mDownX, mDownY);				
				TimePoint			lookupData =  null;
				if(lookupIndex>=0){
					lookupData = mData.get(lookupIndex);					
				}
				else{

					logger.info("<CHART> lookupIndex = -1, lookupData = null");
				}
				// A negative index passes null data. Enabling or disabling still follows
				// mIsLookup.
				mMainChartDrawer.setLookupData(lookupData, mLookupX);
				mMainChartDrawer.setLookupEnabled(mIsLookup);
				
				for(int i = 0; i<mMaxSupportSubChartCount; i++)
				{
					mArraySubTrendChartDrawer[i].setLookupData(lookupData, mLookupX);
					mArraySubTrendChartDrawer[i].setLookup(mIsLookup);
				}			
			}
		}

		@Override
		public void draw(Canvas canvas) {
			// No active lookup draws everything directly. The first lookup frame clears and
			// rebuilds the cache, and later frames reuse it, so only the time axis and the chart
			// drawers are painted again.
			if( realLookup == false) {
				setBuildCache(false);
				setUseCache(false);
			}
			else {
				if(mIsFirstLookup){
					clearCacheBitmap();
					setBuildCache(true);					 
				}else{
					setBuildCache(false);	
				}
				setUseCache(true);				
			}

			drawLayers(canvas, isBuildCache(), isUseCache(), DrawLevel.fromLevel(getLevel()));
			// 畫主副圖
			drawMainAndExpandedSubCharts(canvas, isBuildCache(), isUseCache());
		}
	}

 
	/**
	 * Clears the subclass data and redraws up to the frame background level only.
	 */
	class DataClearTask extends ChartTask
	{
		public DataClearTask()
		{
			super(DrawLevel.FrameBackground.getLevel(), false, false);
		}
		
		@Override
		public void prepare() {
			
			clearDataState();
		}

		@Override
		public void draw(Canvas canvas) {

			// 畫底
			drawLayers(canvas, isBuildCache(), isUseCache(), DrawLevel.fromLevel(getLevel()));
			
		}
	}
	  

	/**
	 * Applies a new data list with its expand flag and parameters, then redraws everything.
	 */
	class PriceListUpdateTask extends ChartTask
	{
		protected boolean mbExpand = false;
		protected SubChartDataSet mParam;
		protected Object mDataList;
		
		public PriceListUpdateTask(Object dataList, Object isExpand, Object SubChartDataSet)
		{
			super(DrawLevel.All.getLevel(), false, false);
			mDataList = dataList;
			mbExpand = (boolean)isExpand;
			mParam = (SubChartDataSet)SubChartDataSet;
		}
		
		@Override
		public void prepare() {

			mbExpandMode = mbExpand;
			
			mTrendChartParam = mParam;
			// apply data
			applyChartData(mDataList);
			
			mDataList = null;
		}

		@Override
		public void draw(Canvas canvas) {
			
			// The cache is rebuilt only during a lookup, so the lookup frames that follow can
			// reuse a bitmap that holds the new data.
			if( mIsLookupMode){
				setBuildCache(true);
			}
			else{
				setBuildCache(false);
			}
			
			drawLayers(canvas, isBuildCache(), isUseCache(), DrawLevel.fromLevel(getLevel())); 
			// 畫主副圖
			drawMainAndExpandedSubCharts(canvas, isBuildCache(), isUseCache());
		}
	}
	 
	
	/**
	 * Resets every sub drawer slot and repaints all of them.
	 */
	class ClearSubChartDataTask extends ChartTask
	{
		public ClearSubChartDataTask()
		{
			super(DrawLevel.FrameBackground.getLevel(), false, false);
			logger.info("<CHART> ClearSubChartDataTask");
		}
		
		@Override
		public void prepare() {
			for (int i = 0; i < mMaxSupportSubChartCount; i ++)
			{
				mArraySubTrendChartDrawer[i].reset();
			}
		}

		@Override
		public void draw(Canvas canvas) {
			
			drawSubChartsLayer(canvas, isBuildCache(), isUseCache(), DrawLevel.fromLevel(getLevel()));
		}
	}
	  

	/**
	 * Takes a new expand state with its parameters and day data, then runs a full refreshChart
	 * before redrawing.
	 */
	class TrendExpandChangeTask extends ChartTask
	{
		protected boolean mbExpand;
		protected SubChartDataSet mParam;
		protected TradeDay mChartData;
		
		public TrendExpandChangeTask(Object isExpand, Object SubChartDataSet, Object chartData)
		{
			super(DrawLevel.All.getLevel(), false, false);
			mbExpand = (boolean)isExpand;
			mParam = (SubChartDataSet)SubChartDataSet;
			mChartData = (TradeDay)chartData;
		}
		
		@Override
		public void prepare() {

			mbExpandMode = mbExpand;
			mTrendChartParam = mParam;
			mIntradayChartData = mChartData;
			
			// A null day or null point list is treated as zero points.
			int dataCount = 0;
			if(null != mIntradayChartData)
			{
				if(null != mIntradayChartData.mData)
				{
					dataCount = mIntradayChartData.mData.size();
				}
			}
			// refresh chart
			refreshChart(dataCount);
		}

		@Override
		public void draw(Canvas canvas) {

			// 畫底
			drawLayers(canvas, isBuildCache(), isUseCache(), DrawLevel.fromLevel(getLevel())); 
			
			// 畫主副圖
			drawMainAndExpandedSubCharts(canvas, isBuildCache(), isUseCache());
		}
	}
	 
	
	/**
	 * Feeds a realtime update to the main drawer and, in expand mode, to the sub drawers. It
	 * merges the new points into the running series.
	 */
	class RealtimeIndicatorTask extends ChartTask
	{
        protected ChartDataAgentWrapperInterface mDataAgent;
		protected boolean mbExpand;
		protected SubChartDataSet mParam;
		protected TradeDay mChartData;
		protected StockDetail mSI;
		protected ArrayList<TickRecord> mTick55Items;
		protected ArrayList<MinuteBarRecord> mTick60Items;
		protected ArrayList<MinBaseDiffRecord> mTick62Items;
		protected ArrayList<ChartDataPoint> mRefProductItems;
		protected DataSeries			mUpdateHistoryData;
		protected boolean				mIsOddMode;
	
		public RealtimeIndicatorTask(Object agent, Object chartData, Object SubChartDataSet, Object stockInfo, Object isExpand, Object tick55, Object tick60, Object refProductList, Object tick62, boolean isOdd)
		{
			super(DrawLevel.All.getLevel(), false, false);
			mDataAgent = (ChartDataAgentWrapperInterface)agent;
			mChartData = (TradeDay)chartData;
			mParam = (SubChartDataSet)SubChartDataSet;
			mSI = (StockDetail)stockInfo;
			mbExpand = (boolean)isExpand;
			mTick55Items = (ArrayList<TickRecord>)tick55;
			mTick60Items = (ArrayList<MinuteBarRecord>)tick60;
			mTick62Items = (ArrayList<MinBaseDiffRecord>)tick62;
			mRefProductItems = (ArrayList<ChartDataPoint>)refProductList;
			mIsOddMode = isOdd;
		}
		
		/**
		 * Copies the task's fields into the drawer's shared state and runs refreshChart. It then
		 * wraps the day's points in a DataSeries. mChartData must hold a non-null point list,
		 * since its size is read without a check.
		 */
		private boolean prepareRealtimeData() {
			
			// mChartDataAgentWrapper為null時, 使用task帶入的dataAgent
			if(mChartDataAgentWrapper == null)
				mChartDataAgentWrapper = mDataAgent; 
			
			mIntradayChartData = mChartData;
			mTrendChartParam = mParam;
			mSymbolInfo = mSI;
			mbExpandMode = mbExpand;
			int size = mIntradayChartData.mData.size();
			// draw chart
			refreshChart(size);
			
			ArrayList<TimePoint> expandData = new ArrayList<TimePoint>(mIntradayChartData.mData);
			// The series is built with size and size - 1 from the point count. For example, 240
			// points give (240, 239, 0, points).
			mUpdateHistoryData = new DataSeries(size, size - 1, 0, expandData);
			
			
			return true;
		}
		
		@Override
		public void prepare() {
			
			// The data is applied before the shared fields are replaced, so applyChartData still
			// sees the previous expand mode and parameters.
			applyChartData(mChartData);
			
			prepareRealtimeData();
			
			// The first update adopts the new series; later ones merge into the existing one.
			if(mChartIntradayData == null){
				mChartIntradayData = mUpdateHistoryData;
			}else{
				if(mUpdateHistoryData != null)
					mChartIntradayData.merge(mUpdateHistoryData);
			}			
			
			// The index of the last point. It is passed to refreshDataList, which rebuilds from
			// the whole list anyway.
			int startIndex = mIntradayChartData.mData.size() - 1;
			
			mMainChartDrawer.setChartIntradayData(mChartIntradayData);
			mMainChartDrawer.setTick55DataList(mTick55Items);
			mMainChartDrawer.setTick60DataList(mTick60Items);
			mMainChartDrawer.setTick62DataList(mTick62Items);
			mMainChartDrawer.setRefProductDataList(mRefProductItems);
			// 讓圖表裡的指標可以取的資料來呼叫計算程式
			mMainChartDrawer.setChartDataAgent(mChartDataAgentWrapper);
			
			// Outside expand mode the sub drawers keep their previous data.
			if(mbExpandMode) {
				for (int i = 0; i < mMaxSupportSubChartCount; i ++)
				{
					mArraySubTrendChartDrawer[i].setChartIntradayData(mChartIntradayData);
					mArraySubTrendChartDrawer[i].setTick55DataList(mTick55Items);
					mArraySubTrendChartDrawer[i].setTick60DataList(mTick60Items);
					mArraySubTrendChartDrawer[i].setTick62DataList(mTick62Items);
					mArraySubTrendChartDrawer[i].setRefProductDataList(mRefProductItems);
					// 讓圖表裡的指標可以取的資料來呼叫計算程式
					mArraySubTrendChartDrawer[i].setChartDataAgent(mChartDataAgentWrapper);
				}
			}
			
			refreshDataList(startIndex, 0);
		}

		/**
		 * Paints the main and expanded sub charts only, with no base layers.
		 */
		@Override
		public void draw(Canvas canvas) {
			// 畫更新後圖片
			drawMainAndExpandedSubCharts(canvas, true, false);
		}
	}
	 
	
	/**
	 * Applies a changed set of chart parameters with its data and redraws only when the main
	 * chart, a sub chart or the bar set changed.
	 */
	class TrendChartUpdateTask extends ChartTask
	{	
		protected ChartVisibilityState mVisibleStateParam = null;
		protected SubChartDataSet mParam;
		protected SubChartDataSet mOrgParam;
		protected StockDetail mSymbolInfo;
		protected boolean mbExpand = false;
		protected boolean mIsMainChange;
		protected boolean[] mArrayIsSubChange;
		protected boolean mIsKChange;
		protected DataSeries mUpdateHistoryData;
		
		TradeDay mIntradayData = null;
        ChartDataAgentWrapperInterface mDataAgent;
		ArrayList<TickRecord> mTick55Items = null;
		ArrayList<MinuteBarRecord> mTick60Items = null;
		ArrayList<MinBaseDiffRecord> mTick62Items = null;
        ArrayList<ChartDataPoint> mRefProductItems = null;
        boolean mIsOddMode =  false;
		
		public TrendChartUpdateTask(SubChartDataSet subChartDataSet, StockDetail stockDetail, ChartVisibilityState visibleState, boolean isExpand, TradeDay intradayData, ChartDataAgentWrapperInterface dataAgent,
				ArrayList<TickRecord> tick55Items, ArrayList<MinuteBarRecord> tick60Items, ArrayList<ChartDataPoint> refProductList, ArrayList<MinBaseDiffRecord> tick62Items, boolean isOdd)
		{
			super(DrawLevel.All.getLevel(), false, false);
			mParam = subChartDataSet;
			mSymbolInfo = stockDetail;
			mVisibleStateParam = visibleState;
			mbExpand = isExpand;
			mIntradayData = intradayData;
			mDataAgent = dataAgent;
			mArrayIsSubChange = new boolean[mMaxSupportSubChartCount];
			mTick55Items = tick55Items;
			mTick60Items = tick60Items;
			mTick62Items = tick62Items;
			mRefProductItems = refProductList;
			mIsOddMode = isOdd;
		}
		
		/**
		 * Sets the agent if none is set, applies the new day and wraps its points in a DataSeries.
		 * The day and its point list must not be null.
		 */
		private boolean prepareUpdateData() {
			
			// 加入dataAgent到mChartDataAgentWrapper
			if(mChartDataAgentWrapper == null)
				mChartDataAgentWrapper = mDataAgent; 
			
			mIntradayChartData = mIntradayData;
			// the day laid out first (its time axis), as the constructor applies it before its parameters
			applyChartData(mIntradayChartData);
			int size = mIntradayChartData.mData.size();
			
			ArrayList<TimePoint> tempArrayList = new ArrayList<TimePoint>(mIntradayChartData.mData);
			mUpdateHistoryData = new DataSeries(size, size - 1, 0, tempArrayList);
			
			return true;
		}
		
		@Override
		public void prepare() {
			
			// The previous parameter set is kept to detect a bar count or symbol change.
			mOrgParam = mTrendChartParam;
			mTrendChartParam = mParam;
			mbExpandMode = mbExpand;
			
			prepareUpdateData();
			
			if(mChartIntradayData == null){
				mChartIntradayData = mUpdateHistoryData;
			}else{
				if(mUpdateHistoryData != null)
					mChartIntradayData.merge(mUpdateHistoryData);
			}
			
			// A bar change is flagged when there was no previous set, or when the bar count or
			// symbol ID differs.
			if(	mOrgParam == null ||
				mOrgParam.getBarCount() != mTrendChartParam.getBarCount() ||
				!mOrgParam.getSymbolID().equals(mTrendChartParam.getSymbolID())) {
				mIsKChange = true;
			}
			else {
				mIsKChange = false;
			}

			refreshChart(mIntradayChartData.mData.size());
			
			mMainChartDrawer.setChartIntradayData(mChartIntradayData);
			mMainChartDrawer.setTick55DataList(mTick55Items);
			mMainChartDrawer.setTick60DataList(mTick60Items);
			mMainChartDrawer.setTick62DataList(mTick62Items);
			mMainChartDrawer.setRefProductDataList(mRefProductItems);
			// 讓圖表裡的指標可以取的資料來呼叫計算程式
			mMainChartDrawer.setChartDataAgent(mChartDataAgentWrapper);
			mIsMainChange = mMainChartDrawer.applyChartParam(mTrendChartParam.getMainParam(), mSymbolInfo, mVisibleStateParam.isMainChartVisible(),  (DJChartView) mView, mIsOddMode);
			
			
			
			boolean[] isSubChange = new boolean[mMaxSupportSubChartCount];
			boolean isSubSwap = false;
			for(int i = 0; i<mMaxSupportSubChartCount; i++)
			{
				mArraySubTrendChartDrawer[i].setChartIntradayData(mChartIntradayData);
				mArraySubTrendChartDrawer[i].setTick55DataList(mTick55Items);
				mArraySubTrendChartDrawer[i].setTick60DataList(mTick60Items);
				mArraySubTrendChartDrawer[i].setTick62DataList(mTick62Items);
				mArraySubTrendChartDrawer[i].setRefProductDataList(mRefProductItems);
				// 讓圖表裡的指標可以取的資料來呼叫計算程式
				mArraySubTrendChartDrawer[i].setChartDataAgent(mChartDataAgentWrapper);
				// Each slot gets the same data lists and agent before its parameters are applied.
				// The drawer reports whether anything changed.
				mArrayIsSubChange[i] = mArraySubTrendChartDrawer[i].updateChartParam(mTrendChartParam.getSubParam(i), mSymbolInfo, mVisibleStateParam.isSubChartVisible(i),  (DJChartView) mView, mIsOddMode);
				// A slot counts as switched when it goes from None to an indicator or from an
				// indicator to None; another change of indicator leaves the flag false.
				if(mArrayIsSubChange[i]){

					// 由None切換成其他指標, 或切換成None
					if(mParam.getSubChart(i) != TickIndicator.None){
						// mOrgParam 會有null狀況
						if(mOrgParam != null){
							if(mOrgParam.getSubChart(i) == TickIndicator.None){
								isSubChange[i] = true;
							}
						}
					}else{
						isSubChange[i] = true;
					}					
				}else{
					isSubChange[i] = false;
				}
				isSubSwap = (!isSubSwap && ! isSubChange[i])?false:true;
			}
		}

		@Override
		public void draw(Canvas canvas) {
			// Any true entry in mArrayIsSubChange turns this flag on.
			boolean isAnySubChange = false;
			for(int i = 0; i<mMaxSupportSubChartCount; i++)
			{
				isAnySubChange = (!isAnySubChange && !mArrayIsSubChange[i])?false:true;
			}
			// Nothing is drawn when no change was found or no canvas was given.
			if((mIsMainChange || isAnySubChange || mIsKChange) && null != canvas){
				// 畫主副圖
				drawMainAndExpandedSubCharts(canvas, false, false);
			}
		}
	}

	
	/**
	 * Applies a new sub chart layout and redraws the chart drawers.
	 */
	class SubChartUpdateTask extends ChartTask
	{
		SubChartDataSet mParam;
		
		boolean mbExpand = false;		
		
		
		public SubChartUpdateTask( Object isExpand, Object SubChartDataSet)
		{
			super(DrawLevel.All.getLevel(), false, false);
			mbExpand = (boolean)isExpand;
			mParam = (SubChartDataSet)SubChartDataSet;
		}
		
		@Override
		public void prepare() {
			mbExpandMode = mbExpand;
			mTrendChartParam = mParam;
			
			// The layout runs with empty ruler strings, so it only moves rects when the size or
			// the enabled slot pattern changed.
			layoutCharts(true, "", "");
		}

		@Override
		public void draw(Canvas canvas) {
			
			// 畫主副圖
			drawMainAndExpandedSubCharts(canvas, isBuildCache(), isUseCache());
		}
	}
	 
	 
	/**
	 * Renders an off-screen simple chart bitmap with a mask up to the trigger time, then passes it
	 * to the callback.
	 */
	class SimpleChartBitmapTask extends ChartTask
	{
		Object mDataList;
		
		Point mTriggerTimePt = null;
		String mSymbolID;
		String mTriggerTime;
		
		int mBmpW;
		int mBmpH;
		float mBmpRatio = 1f;
		
		BitmapCallback mCallback = null;
		
		public SimpleChartBitmapTask(Object data, Object symbolID, Object triggerTime, Object width, Object height, Object bmpRatio, Object callback)
		{
			super(DrawLevel.All.getLevel(), false, false);
			mDataList = data;
			mSymbolID = (String)symbolID;
			mTriggerTime = (String)triggerTime;
			
			mBmpW = (int)width;
			mBmpH = (int)height;
			
			if (null != bmpRatio) {
				mBmpRatio = (float)bmpRatio;
			}
			mCallback = (BitmapCallback)callback;
		}
		
		@Override
		public void prepare() {
			// 取回時間與座標的對應表
			HashMap<Integer, Point> tmpHashMap = new HashMap<Integer, Point>();
			// The map is keyed by time times 100. For example, a trigger time of "1030" looks up
			// key 103000. A non-numeric trigger time throws NumberFormatException, and a missing
			// key leaves the point null, so no mask is drawn.
			fillTimePointMap(mDataList, tmpHashMap);
			// 取trigger時間coordinate
			mTriggerTimePt = tmpHashMap.get(Integer.parseInt(mTriggerTime)*100);
			
			tmpHashMap.clear();
			mDataList = null;
		}
		
		@Override
		public void draw(Canvas canvas) {
			// The bitmap is drawn directly, without the cache.
			setBuildCache(false);
			int w = (int) (mBmpW * mBmpRatio);
			int h = (int) (mBmpH * mBmpRatio);
			
			// The bitmap size is the requested size times the ratio. For example, 200x100 at 1.5
			// gives 300x150. The styler must be a SimpleChartStyler for the cast on the next line.
			Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			Canvas bitmapCanvas = new Canvas(bitmap);
			((SimpleChartStyler)mStyler).setBmpRatio(mBmpRatio);
			
			drawWithTriggerPoint(bitmapCanvas, isBuildCache(), isUseCache(), DrawLevel.fromLevel(getLevel()), mTriggerTimePt);
			
			
			// The callback receives a new bitmap each time; this class keeps no reference to it.
			if (null != mCallback) {
				mCallback.onBitmapReady(mSymbolID, mTriggerTime, bitmap);
			}
		}
	}
	 
	
	/**
	 * Draws the main drawer's top part and tells it whether to keep an indicator area. It does
	 * nothing before any parameter set has been applied.
	 */
	public void drawMainChartLayer(Canvas canvas, boolean isWholeRefresh, boolean fromCacheBitmapOnly )
	{
		if (null == mTrendChartParam)
			return;
		
		if (null != mMainChartDrawer) {
			mMainChartDrawer.setDrawIndicatorArea(mbExpandMode);
			mMainChartDrawer.drawTop(canvas);
		}
	}	
	
	/**
	 * Draws the full main chart, then in expand mode each sub chart whose drawer reports a
	 * parameter change and whose slot is not None.
	 */
	public void drawMainAndExpandedSubCharts(Canvas canvas, boolean isWholeRefresh, boolean fromCacheBitmapOnly )
	{
		if (null == mTrendChartParam) {
			return;
		}
		
		mMainChartDrawer.setDrawIndicatorArea(mbExpandMode);
		
		// 主圖
		mMainChartDrawer.draw(canvas);
	
		// 副圖
		if (mbExpandMode) {
	
			for(int i=0; i<mMaxSupportSubChartCount; i++){
				// 如果改成none, 就不畫
				if(mArraySubTrendChartDrawer[i].isChangeChartParam() && mTrendChartParam.getSubChart(i) != TickIndicator.None)
				{
					mArraySubTrendChartDrawer[i].draw(canvas);
				}
			}
		}
		
	}

	/**
	 * Paints every sub drawer slot, whatever the parameters or expand mode.
	 */
	public void drawSubChartsLayer(Canvas canvas, boolean isWholeRefresh, boolean fromCacheBitmapOnly, DrawLevel drawLevel)
	{
		for(int i=0; i<mMaxSupportSubChartCount; i++){
			mArraySubTrendChartDrawer[i].draw(canvas);
		}
	}
	
	/**
	 * The same listener goes to the main drawer and to every sub drawer.
	 */
	public void setTradeChartListener(TradeChartView.IndicatorClickListener itemClickListener) {
		mMainChartDrawer.setIndicatorClickListener(itemClickListener);
		for (int i = 0; i < mMaxSupportSubChartCount; i ++) {
			mArraySubTrendChartDrawer[i].setListener(itemClickListener);
		}
	}

	public void setDoubleTapListener(TradeChartView.DoubleTapListener listener) {
		this.mMainChartDrawer.setDoubleTapListener(listener);
		for (int i = 0; i < mMaxSupportSubChartCount; i++) {
			this.mArraySubTrendChartDrawer[i].setDoubleTapListener(listener);
		}
	}

	/**
	 * Null checks guard each drawer, and the listener is passed to every drawer present.
	 */
	public void setPermissionListener(PermissionNotifyListener PermissionListener){
		if (null != mMainChartDrawer)
		{
			mMainChartDrawer.setPermissionNotifyStateCallback(PermissionListener);
		}
		for(int i=0; i<mMaxSupportSubChartCount; i++)
		{
			if (null != mArraySubTrendChartDrawer[i])
			{
				mArraySubTrendChartDrawer[i].setPermissionNotifyStateCallback(PermissionListener);
			}
		}
	}

	/**
	 * Receives a drawer's permission notice with its ID, enable flag and screen position.
	 */
	public interface PermissionNotifyListener
	{
		public void updatePermissionNotifyState(int ID, boolean isEnable, Rect showPos);
	}
	
	/**
	 * Rebuild order matters. Layout sets mAfterCloseX and the rects, which initTimePosition and
	 * the price ranges read. initTimePosition creates mTimePosition, which applyTimeRange needs.
	 */
	protected void refreshChart(int newDataCount)
	{
		layoutCharts(true, "", "");
	
		refreshChartDataState();
		// 重設mainDrawerRect and subDrawerRect
		syncDrawerRects();
		// 創造mTimePosition
		initTimePosition();
		// 計算價格位置與範圍
		prepareDrawers();					
		// reset drawers
		resetMainChartDrawer();	
		// 更新範圍
		applyTimeRange(newDataCount);
	}

	protected void resetMainChartDrawer() {

		// Only asks the main drawer for its TA data position; the value returned is not kept.
		mMainChartDrawer.getTADataPosition();
	}

	/**
	 * sync drawer rects
	 */
	protected void syncDrawerRects()
	{
		// 取得main chart圖邊框
		mMainDrawerRect = mMainChartDrawer.calculateFrameRect();
		// 取得副圖邊框
		for(int i=0; i<mMaxSupportSubChartCount; i++){ 

			// Each drawer's computed frame replaces the rect held for it, so these arrays match
			// what the drawers will use.
			mArraySubFrameRect[i] = mArraySubTrendChartDrawer[i].calculateFrameRect(); 
		}
	}

	/*
	 * 初始mTimePosition, 並設定其範圍 */
	protected void initTimePosition()
	{
		// The time position object is created once and shared by every drawer. Later calls only
		// update its bounds.
		if (null == mTimePosition) {
			mTimePosition = new BarLayout();
			mMainChartDrawer.setTimePosition(mTimePosition);
				
			for(int i=0; i<mMaxSupportSubChartCount; i++){ 
				mArraySubTrendChartDrawer[i].setTimePosition(mTimePosition);				
			}
		}
		// the time mapper is made anew when the day's trade time is laid out (updateTimeRange): the drawers take the current one
		mMainChartDrawer.setTimeRangePosition(mTimeRangePosition);
		// Passed again on every call, because the mapper object can be replaced between refreshes.
		for(int i=0; i<mMaxSupportSubChartCount; i++){ 
			mArraySubTrendChartDrawer[i].setTimeRangePosition(mTimeRangePosition);
		}

		// Bounds come from the subclass data count and the after-close x from the last layout.
		mTimePosition.setBounds(getDataCount() , mAfterCloseX);
	}

	/**
	 * prepare draw
	 */
	protected void prepareDrawers()
	{
		// The main drawer builds its price position and range, and each sub drawer checks and
		// updates its indicator range.
		mMainChartDrawer.createPricePosition();
		mMainChartDrawer.updatePriceRange();
	    for(int i=0; i<mMaxSupportSubChartCount; i++){ 
	    	mArraySubTrendChartDrawer[i].checkIndicatorRange();
	    	mArraySubTrendChartDrawer[i].updateIndicatorRange();
		}
	    	
	}

	/*
	* 更新各chart的範圍 */	 
	protected void applyTimeRange(int dataCount)
	{
		// The shared time layout is sized from the actual day's points, 0 when there is no day,
		// whatever count the caller passed.
		TradeDay priceHistoryData = mIntradayChartData;
		int newDataCount = (null!=priceHistoryData&&null!=priceHistoryData.mData) ? priceHistoryData.mData.size() : 0;
		mTimePosition.setCurrentCount(newDataCount);			
		int barCount = mTimePosition.getBoldPointType();
		
		int mstartTime = 0, mendTime = 0;
		// -1 gives a 0 to 0 range. Any other count sets both ends to it, for example 240 and 240.
		if( -1 == dataCount ) { // lookup				
			mstartTime = 0;
			mendTime = 0;
		} 
		else { // for general				
			mstartTime = dataCount;
			mendTime = dataCount;	
		}
		 
		
		// The bold-point value from the time layout becomes the bar width for every drawer.
		mMainChartDrawer.setBarWidth(barCount);
		mMainChartDrawer.updateRange(mstartTime, mendTime);

		for(int i=0; i<mMaxSupportSubChartCount; i++){
			mArraySubTrendChartDrawer[i].setBarWidth(barCount);
			mArraySubTrendChartDrawer[i].setRange(mstartTime, mendTime);
		}
	}
	
	/** refresh data list */ 
	protected void refreshDataList(int startTime, int endTime){
			
		// The parameters are not read. The whole day is copied and applied from the start.
		ArrayList<TimePoint> mData = new ArrayList<TimePoint>(mIntradayChartData.mData);
		
		applyDataList(mData);
	}

	
	protected void applyDataList(List<TimePoint> dataList)
	{
		// The time layout is cleared before each point is written again, so points from an earlier
		// list cannot remain.
		mTimePosition.clear(); 
		mTimePosition.setCurrentCount(dataList.size() );
		
		updateTimePositions(dataList);
		
		// The last argument is price per pixel. For example, max 105, min 95 and a span from y 400
		// to y 100 give 10/300 ≈ 0.033.
		mMainChartDrawer.updatePricePosition(mPriceShowStartY, mPriceShowEndY, getMaxPriceValue(),  getMinPriceValue(), (getMaxPriceValue() - getMinPriceValue()) / (mPriceShowStartY - mPriceShowEndY));

		// Sub indicators are recalculated only in expand mode.
		if(mbExpandMode){
			for(int i=0; i<mMaxSupportSubChartCount; i++) {
				mArraySubTrendChartDrawer[i].updateIndicator();
			}
		}			
	}
	
	/**
	 *	update time points
	 *  */
	private void updateTimePositions(List<TimePoint> dataList){
		 
		// Indexes are checked against the day's point count. Indexes from 0 up to the count itself
		// are accepted, and null points are skipped.
		int size = mIntradayChartData.mData.size();
		for (TimePoint point : dataList) {
			if(null != point){
				int index = point.mIndex;
				if(index <= size && index >= 0){
					mTimePosition.setTimeValue(index, point.mTimeValue);				
				}
			}
		}
	}
	
	/**
	 * Counts slots that are not None; the result is zero outside expand mode or with no
	 * parameters.
	 */
	private int countEnabledSubCharts(SubChartDataSet param)
	{
		if(!mbExpandMode)
			return 0;

		if(null == param)
			return 0;

		int count = 0;
		for(int i=0;i<mMaxSupportSubChartCount; i++)
		{
			TickIndicator indi = param.getSubChart(i);

			if(TickIndicator.None == indi)
				continue;

			count += 1;
		}
		return count;
	}


	/**
	 * release the data held by the drawers
	 */
	private void releaseDrawers() {
		// Resets the main and sub drawers, checking each for null first; the drawers themselves
		// stay in place for reuse.
		if( mMainChartDrawer != null)
			mMainChartDrawer.reset();
		
	    for(int i=0; i<mMaxSupportSubChartCount; i++)
	    {
	    	if( mArraySubTrendChartDrawer[i] != null)
		    	mArraySubTrendChartDrawer[i].reset();
		}
	}
	

	/**
	 * The height of the main drawer's indicator title row. Expand-mode layout shifts the price
	 * frame, lookup band and button down by this amount.
	 */
	public int getMainChartOffsetY()
	{
		return mMainChartDrawer.getIndicatorTitleHeight();
	}
	
	public boolean isTouchInProgress() {
		if(null ==  mOnTouchListener)
			return false;

		// False when no touch listener exists; otherwise the listener's pressed state.
		return mOnTouchListener.isPressing();
	}
	
	/**
	 * Returns y at x on the line through (Ox1,Oy1) and (Ox2,Oy2), working back from the second
	 * point. For example, (0,100), (10,200) and x=5 give 200 - 5*10 = 150.
	 */
	protected int interpolateY(int Ox1, int Oy1, int Ox2, int Oy2, int x) {
		float slope = (float)(Oy2 - Oy1) / (float)(Ox2 - Ox1);		 
		return (int) (Oy2 - (Ox2 - x) * slope);
	}
 
}
