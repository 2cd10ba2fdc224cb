/*
 * Draws the shared parts of one technical-indicator panel on an Android canvas and handles touches
 * on its title button, while subclasses draw the chart itself and name the lines. Owners push
 * state in through the setters (style, symbol, data agent, indicator and parameters, rectangles)
 * and then call computeRects, which splits the top strip into the title button and the value strip
 * beside it. The drawing calls, onChildTouch and createIndicatorBitmap all read those rectangles,
 * so computeRects must run first. createIndicatorBitmap renders each enabled line's name, trend
 * sign and value at a bar index into a bitmap the size of the value strip. A tap on the title
 * reports a click, a long press toggles the indicator as a favourite, and two quick taps inside
 * the frame report a double tap.
 */
package com.garnebex.djtamodule.ta.indicator.draw;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;

import app.chart.ChartSettings;
import app.chart.PriceConverter;
import app.draw.TextDrawer;
import app.draw.TriangleDrawer;
import app.chart.render.ChartHandler;
import d.a.b.a.model.IndicatorSeries;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;
import app.chart.style.api.DefaultTextStyle;
import app.chart.style.api.DefaultArrowStyle;

import com.app.res.R;
import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TechnicalIndicator;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.userlogger.UserLogConstants;
import com.garnebex.djcore.util.userlogger.UserLogDispatcher;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.Edges;
import com.garnebex.djcoreview.widget.toast.ToastHelper;
import com.garnebex.djtamodule.dataagent.data.ITADataAgent;
import com.garnebex.djtamodule.ta.history.HistoryData;
import com.garnebex.djtamodule.ta.chart.bar.BarLayout;
import com.garnebex.djtamodule.ta.mainchart.TaGestureHandler;
import com.garnebex.djtamodule.ta.param.ChartTabSettings;
import com.garnebex.djtamodule.ta.param.TAParamManager;
import com.garnebex.djtamodule.ta.view.TAView;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;

import dj.util.Triple;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses must supply drawChart, drawIndicatorContent, the data and parameter change callbacks,
 * hasData and getIndicatorName; onChildTouch fulfils the gesture handler's child-touch interface.
 */
public abstract class BaseIndicatorView implements TaGestureHandler.ChildTouchListener
{
	private static final Logger logger = LoggerFactory.getLogger(BaseIndicatorView.class);

	/**
	 * Its mid selects the data series in the agent, the title text in UIConfig and the favourite
	 * state; drawIndicatorButton, the long-press runnable and the bitmap paths dereference it, so
	 * setTAAndParam must come first.
	 */
	protected TechnicalIndicator mTA;
	/**
	 * When false, createIndicatorBitmap returns the no-support bitmap and findFirstValidIndex
	 * returns -1 without touching the data agent.
	 */
	protected boolean mIsSupport;
	protected HistoryData mTAHistoryData;
	protected StockDetail mSymbolInfo;
	protected BarLayout mTimePosition;
	protected IndicatorSeries mPricePosition;
	protected PriceConverter mFormatter;
	protected ITADataAgent mTADataAgent;

	protected int mStartIndex;
	protected int mRangeSize;
	/**
	 * When false, the title background, button and separator are skipped, and
	 * createIndicatorBitmap returns null once it has measured the lines.
	 */
	protected boolean mbDrawIndicatorArea = true;
	protected boolean mbDrawFullWidth = true;

	/**
	 * Shared by every instance and filled once by the first constructor with six theme colours;
	 * getLineColor indexes it, so line indices run 0 to 5.
	 */
	protected static int mDefaultLineColor[] = null;

	/**
	 * Static texts loaded once from the theme on first construction; InVaildString is appended to
	 * a line name when that line's value is the invalid sentinel.
	 */
	public static String EmptyString = null;
	public static String InVaildString = null;

	/**
	 * Pixel sizes fixed at class load from the display density; twoDpPixel is the left padding in
	 * the readout bitmaps and twentyDpPixel the largest distance between taps that still counts as
	 * a double tap.
	 */
	protected static final int oneDpPixel = (int)DensityUtils.scaleByDensity(1, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);
	protected static final int twoDpPixel = (int)DensityUtils.scaleByDensity(2, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);
	protected static final int twentyDpPixel = (int)DensityUtils.scaleByDensity(20, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);

	protected int mPriceTextWidth;

	/**
	 * Chart area used by onChildTouch: a down or up outside it takes no part in double-tap
	 * detection.
	 */
	protected Rect mFrameRect;
	/**
	 * Strip above the chart that computeRects splits; it must be set before computeRects runs.
	 */
	protected Rect mTopSpaceRect;
	/**
	 * Button area: the title methods draw in it, and it is the hit area for press, click and long
	 * press.
	 */
	protected Rect mTitleRect;
	/**
	 * Readout strip to the right of the title button; its height becomes the height of every
	 * bitmap built here.
	 */
	protected Rect mLookupRec;
	protected Rect mParentDrawerRect = null;

	protected int LONGPRESS_INTERVAL = 500; //a numeric value in milliseconds
	/**
	 * True from a down on the title until the next up or cancel; it keeps a drag that leaves the
	 * title reported as handled, and a click requires it.
	 */
	protected boolean mbIsPressing = false;

	protected Context mContext = null;
	/**
	 * Posted on a down over the title and cancelled on a move out of it, on up and on cancel; if
	 * it runs, the press becomes a long press.
	 */
	protected IndicatorButtonLongPressDetectRunnable mIndicatorButtonLongPressDetectRunnable = null;
	/**
	 * Set by the long-press runnable once it has acted; while it is true the up is not reported as
	 * a click. Each down and up clears it.
	 */
	protected boolean mbPopupedToastMessage = false;
	protected TAParamManager mTAIndicatorManager = TAParamManager.getInstance();
	/**
	 * Copy of the last up that landed in the frame, compared with the next down for a double tap;
	 * this class owns it and recycles it before replacing it.
	 */
	private MotionEvent mPreviousUpEvent = null;
	protected TAParam mParam;
	protected ChartSettings mStyler;
	protected ChartHandler mEventableCallback = null;
	protected TAView.IndicatorButtonClickListener mIndicatorButtonClickListener;
	/**
	 * Chooses main-chart or sub-chart behaviour for title height, icon, text layout and long
	 * press; it starts as main chart and changes through setModeType.
	 */
	protected ChartTabSettings mTASettingModeType = new ChartTabSettings();

	/**
	 * Value onChildTouch returns; an action the switch does not handle returns whatever the last
	 * handled action left here.
	 */
	protected boolean mIsHandleTouchEvent = false;

	protected int mIndicatorButtonHeight;
	protected TAView.ChartDoubleTapListener mChartDoubleTapListener;

	/**
	 * Gap in milliseconds between the stored up and the new down; a double tap needs it strictly
	 * between the minimum and this timeout.
	 */
	private static final int DOUBLE_TAP_TIMEOUT = 300;
	private static final int DOUBLE_TAP_MIN_TIME = 40;
	/**
	 * Static, so setEnableChangeIndicator switches the favourite icon, the long press and the
	 * click report for every instance at once.
	 */
	protected static boolean mbEnableChangeIndicator = true;
	private boolean mbShowFavIconOnIndicatorButton;
	protected int mIndicatorButtonMarginH;

	/**
	 * Reads the favourite-icon build flag and the button dimensions from the theme, fills the
	 * static texts and colours if no earlier instance has, and starts in main-chart mode.
	 */
	public BaseIndicatorView(ChartSettings style)
	{
		AppConfig theAppBuildInfo = AppContextHolder.getAppBuildInfo();
		mbShowFavIconOnIndicatorButton = theAppBuildInfo.mbTAShowFavIconOnIndicatorButton;
		mIndicatorButtonHeight = ThemeManager.getInstance().getDimensionPixels(R.DimenRes.dimen_ta_mode_title_indicator_button_height);
		mIndicatorButtonMarginH = ThemeManager.getInstance().getDimensionPixels(R.DimenRes.dimen_ta_mode_title_indicator_button_margin_h);
		initEmptyStrings();
		initLineColors();
		mStyler = style;
		mTASettingModeType.setSettingModeType(ChartTabSettings.MAIN_CHART);
	}

	private void initEmptyStrings()
	{
		// The check on EmptyString alone guards both strings, since they are always assigned
		// together.
		if (null == EmptyString)
		{
			EmptyString = ThemeManager.getInstance().getUIText(R.IndicatorStringRes.string_GEN_Default);
			InVaildString = ThemeManager.getInstance().getUIText(R.IndicatorStringRes.string_TAT_InVaild);
		}
	}

	private void initLineColors()
	{
		if (null == mDefaultLineColor)
		{
			mDefaultLineColor = new int[6];
			mDefaultLineColor[0] = ThemeManager.getInstance().getUiColor(R.ColorRes.color_TAC_Indicator1).foreground;
			mDefaultLineColor[1] = ThemeManager.getInstance().getUiColor(R.ColorRes.color_TAC_Indicator2).foreground;
			mDefaultLineColor[2] = ThemeManager.getInstance().getUiColor(R.ColorRes.color_TAC_Indicator3).foreground;
			mDefaultLineColor[3] = ThemeManager.getInstance().getUiColor(R.ColorRes.color_TAC_Indicator4).foreground;
			mDefaultLineColor[4] = ThemeManager.getInstance().getUiColor(R.ColorRes.color_TAC_Indicator5).foreground;
			mDefaultLineColor[5] = ThemeManager.getInstance().getUiColor(R.ColorRes.color_TAC_Indicator6).foreground;
		}
	}

	public void setStyler(ChartSettings style)
	{
		mStyler = style;
	}

	public void setFormatter(PriceConverter priceFormatter)
	{
		mFormatter = priceFormatter;
	}

	public void setSymbolInfo(StockDetail symbolInfo)
	{
		mSymbolInfo = symbolInfo;
	}

	public abstract void drawChart(Canvas canvas);

	/**
	 * Drops the layout positions and history data and clears the touch result; the rectangles, the
	 * press state and the stored up event stay as they are.
	 */
	public void reset()
	{
		mTimePosition = null;
		mPricePosition = null;
		mTAHistoryData = null;
		mIsHandleTouchEvent = false;
	}

	public void setModeType(int type)
	{
		mTASettingModeType.setSettingModeType(type);
	}

	public void setContext(Context context)
	{
		mContext = context;
	}

	public void setRange(int iStartIndex, int iRangeSize)
	{
		mStartIndex = iStartIndex;
		mRangeSize = iRangeSize;
	}

	public void setTimePosition(BarLayout timePosition)
	{
		mTimePosition = timePosition;
	}

	public void setTADataAgent(ITADataAgent theTADataAgent)
	{
		mTADataAgent = theTADataAgent;
	}

	public void setPricePosition(IndicatorSeries pricePosition)
	{
		mPricePosition = pricePosition;
	}

	/**
	 * The base class never reports a touch as consumed; subclasses can override it.
	 */
	public boolean isTouchConsumed(int X, int Y)
	{
		return false;
	}

	public void onLayoutChanged()
	{

	}

	/** Resets the price scale before new data is drawn; painters with a scale override it. */
	public void onReset()
	{

	}

	public void onSizeChanged(int iWidth, int iHeight)
	{

	}

	public void setTopSpaceRect(Rect topSpaceRect)
	{
		mTopSpaceRect = topSpaceRect;
	}

	public void setFrameRect(Rect frameRect)
	{
		mFrameRect = frameRect;
	}

	public void setPriceTextWidth(int priceTextWidth)
	{
		mPriceTextWidth = priceTextWidth;
	}

	public void setTAAndParam(TechnicalIndicator ta, TAParam param)
	{
		mTA = ta;
		mParam = param;
	}

	public void setIsSupport(boolean isSupport)
	{
		mIsSupport = isSupport;
	}

	public void setHistoryData(HistoryData historyData)
	{
		mTAHistoryData = historyData;
	}

	/**
	 * Example: a top strip (0,100,1080,200), title width 240, title height 60 and button height 40
	 * give a title (0,100,240,160) and a readout (240,100,1080,160). The readout is then inset by
	 * (60-40)/2 = 10 to (240,110,1080,150), which is returned. The method also sets alignments on
	 * the style returned by getPaint5.
	 */
	public Rect computeRects()
	{
		// Only a strip with both width and height zero counts as empty; both rectangles then
		// become zero-sized, so the bitmap builders later return null on zero height.
		boolean bIsEmptyTitleRect = (0 == mTopSpaceRect.width() && 0 == mTopSpaceRect.height());
		if (bIsEmptyTitleRect)
		{
			mTitleRect = new Rect(0, 0, 0, 0);
			mLookupRec = new Rect(0, 0, 0, 0);
		}
		else
		{
			DefaultTextStyle paintTitle = mStyler.getPaint5();
			paintTitle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
			paintTitle.setTextHorizontalAlign(Paint.Align.CENTER);
			paintTitle.setTextVerticalAlign(VerticalAlignment.CENTER);

			int nIndicatorTitleWidth = ThemeManager.getInstance().getDimensionPixels(R.DimenRes.dimen_ta_mode_title_indicator_title_width);
			// A main chart and a sub chart take different title heights from the theme.
			int nIndicatorTitleHeight = (mTASettingModeType.isMainChart()) ? ThemeManager.getInstance().getDimensionPixels(R.DimenRes.dimen_ta_mode_title_indicator_height_main_chart) : ThemeManager.getInstance().getDimensionPixels(R.DimenRes.dimen_ta_mode_title_indicator_height_sub_chart);
			mTitleRect = new Rect(mTopSpaceRect.left, mTopSpaceRect.top, mTopSpaceRect.left + nIndicatorTitleWidth, mTopSpaceRect.top + nIndicatorTitleHeight);

			mLookupRec = new Rect(mTitleRect.right, mTitleRect.top, mTopSpaceRect.right, mTitleRect.bottom);
			// A title shorter than the button gives a negative inset, which makes the readout
			// taller instead.
			mLookupRec.inset(0, (mTitleRect.height() - mIndicatorButtonHeight) / 2);
		}
		return mLookupRec;
	}

	public abstract void drawIndicatorContent(Canvas canvas);

	/**
	 * Fills a band from x = 0 to the right edge of the top strip over the title's vertical span,
	 * in the colour of paint6's background paint.
	 */
	public void drawTitleBackground(Canvas canvas)
	{
		if (false == mbDrawIndicatorArea)
			return;
		int backgroundColor = mStyler.getPaint6().getBackgroundPaint().getColor();
		Paint backgroundPaint = new Paint();
		backgroundPaint.setColor(backgroundColor);

		Rect backgroundRect = new Rect();
		backgroundRect.left = 0;
		backgroundRect.top = mTitleRect.top;
		backgroundRect.right = mTopSpaceRect.right;
		backgroundRect.bottom = mTitleRect.bottom;
		canvas.drawRect(new RectF(backgroundRect), backgroundPaint);
	}

	/**
	 * Draws the rounded button in the title rectangle, its title text and, on a sub chart, the
	 * favourite icon; it reads mTitleRect and mContext, so computeRects and setContext must come
	 * first.
	 */
	public void drawIndicatorButton(Canvas canvas)
	{
		if (false == mbDrawIndicatorArea)
			return;
		DefaultTextStyle detailStyle = mStyler.getPaint5();
		detailStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
		detailStyle.setTextHorizontalAlign(Paint.Align.CENTER);
		detailStyle.setTextVerticalAlign(VerticalAlignment.CENTER);

		Paint detailTextBGP = detailStyle.getBackgroundPaint();
		// The background colour is read before the gradient is set; it later colours the button
		// frame.
		int backgroundIndex = detailTextBGP.getColor();

		ColorPair ui3ColorPair = mStyler.getUi3();
		detailTextBGP.setStyle(Paint.Style.FILL);
		// A vertical gradient over the title height, with the foreground at top and bottom and the
		// background in the middle.
		detailTextBGP.setShader(new LinearGradient(0, mTitleRect.top, 0, mTitleRect.bottom, new int[]{ui3ColorPair.foreground, ui3ColorPair.background, ui3ColorPair.foreground}, new float[]{0f, 0.5f, 1.0f}, Shader.TileMode.MIRROR));

		UIConfig uiConfig = (UIConfig)AppObjectStore.get(DataTableType.UIConfig);
		String indicatorTitleString = "";
		if (null != mTA)
		{
			// The title comes from UIConfig keyed by the indicator mid; with no entry the text
			// stays empty.
			String indicatorTitles = uiConfig.getTaParamNames().get(mTA.getMid());
			if (null != indicatorTitles)
			{
				indicatorTitleString = indicatorTitles;
			}
		}

		int theCurrentMid = mTA.getMid();
		mTAIndicatorManager.reloadIndicators(true);
		// Whether this mid is a favourite, tested after the manager reloads its list, picks the
		// filled or hollow icon below.
		boolean hasIndicator = mTAIndicatorManager.hasIndicator(theCurrentMid);
		Drawable theDrawable = null;
		int iconWidth =0 ;
		int iconHeight = 0 ;

		// An icon is chosen only when changing indicators is allowed and the build shows favourite
		// icons: the filled one for a favourite and the hollow one otherwise, with the old-style
		// flag picking the set. Its size is the bitmap's pixel size; with no icon both sizes stay
		// 0.
		if (mbEnableChangeIndicator && mbShowFavIconOnIndicatorButton)
		{
			if (hasIndicator)
			{
				if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA){
					theDrawable = (BitmapDrawable)drawableOf(R.DrawableRes.icon_star_solid_active);
				}else {
					theDrawable = (BitmapDrawable)drawableOf(R.DrawableRes.icon_28_e_01_select_active);
				}
			}
			else
			{
				if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA) {
					theDrawable = (BitmapDrawable)drawableOf(R.DrawableRes.icon_star_hollow_active);
				}else{
					theDrawable = (BitmapDrawable)drawableOf(R.DrawableRes.icon_28_e_01);
				}
			}

			if (null != theDrawable)
			{
				iconWidth = ((BitmapDrawable)theDrawable).getBitmap().getWidth();
				iconHeight = ((BitmapDrawable)theDrawable).getBitmap().getHeight();
			}
		}

		int currentOrientation = mContext.getResources().getConfiguration().orientation;

		int buttonFrameLineWith = (int)DensityUtils.scaleByDensity(1, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);
		Paint buttonFrameP = new Paint();
		buttonFrameP.setStyle(Paint.Style.STROKE);
		buttonFrameP.setAntiAlias(true);
		buttonFrameP.setStrokeWidth(buttonFrameLineWith);
		buttonFrameP.setColor(backgroundIndex);
		boolean bFillButton = false;
		// The new style in landscape draws only an outline in ui1's foreground colour; every other
		// case draws the outline and then fills it in the captured background colour.
		if (false == AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA && Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
			buttonFrameP.setColor(mStyler.getUi1().foreground);
		} else {
			bFillButton = true;
		}

		Rect indicatorRect = this.mTitleRect;
		RectF drawRect = new RectF(indicatorRect);
		// Inset horizontally by the margin and vertically so the height equals the button height;
		// a title 60 high and a button 40 high give 10 on the top and bottom edges.
		drawRect.inset(mIndicatorButtonMarginH, (int) ((drawRect.height() - mIndicatorButtonHeight) / 2));
		float drawRectRadiusWidth = 5.0f;
		float drawRectRadiusHeight = 5.0f;
		canvas.drawRoundRect(drawRect, drawRectRadiusWidth, drawRectRadiusHeight, buttonFrameP);
		if(bFillButton) {
			buttonFrameP.setStyle(Paint.Style.FILL);
			canvas.drawRoundRect(drawRect, drawRectRadiusWidth, drawRectRadiusHeight, buttonFrameP);
		}

		Rect newDrawRectTemp = this.mTitleRect;
		// An integer copy with the same inset, used as the text area; copying leaves mTitleRect
		// unchanged.
		Rect newDrawRect = new Rect(newDrawRectTemp);
		int insetX = mIndicatorButtonMarginH;
		int insetY = (int)((drawRect.height() - mIndicatorButtonHeight) / 2);
		newDrawRect.inset(insetX, insetY);

		// On a main chart the title fills the whole inset button; in landscape the new style
		// switches to font6.
		if (mTASettingModeType.isMainChart())
		{
			if (Configuration.ORIENTATION_PORTRAIT == currentOrientation)
			{
				TextDrawer.drawAutoSizedText(canvas, detailStyle, indicatorTitleString, newDrawRect, false, 0);
			}
			else
			{
				if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA)
				{
					TextDrawer.drawAutoSizedText(canvas, detailStyle, indicatorTitleString, newDrawRect, false, 0);
				}
				else
				{
					TextDrawer.drawAutoSizedText(canvas, mStyler.getFont6(), indicatorTitleString, newDrawRect, false, 0);
				}
			}
		}
		else
		{
			// On a sub chart with changing allowed, the text area is shortened on the right to
			// leave room for the icon: by its own height in the old style and by the icon bitmap
			// width in the new style. drawFittedText also gets the full area.
			if (mbEnableChangeIndicator)
			{
				Rect drawTextRectTmp = new Rect();
				drawTextRectTmp.set(this.mTitleRect);
				insetX = mIndicatorButtonMarginH;
				insetY = (int)((drawRect.height() - mIndicatorButtonHeight) / 2);
				drawTextRectTmp.inset(insetX, insetY);
				if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA)
				{
					drawTextRectTmp.right -= drawTextRectTmp.height();
				}
				else
				{
					drawTextRectTmp.right -= iconWidth;
				}

				TextDrawer.drawFittedText(canvas, detailStyle, indicatorTitleString, drawTextRectTmp, newDrawRect, false, 0);
			}
			else
			{
				if (Configuration.ORIENTATION_PORTRAIT == currentOrientation)
				{
					TextDrawer.drawAutoSizedText(canvas, detailStyle, indicatorTitleString, newDrawRect, false, 0);
				}
				else
				{
					if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA)
					{
						TextDrawer.drawAutoSizedText(canvas, detailStyle, indicatorTitleString, newDrawRect, false, 0);
					}
					else
					{
						TextDrawer.drawAutoSizedText(canvas, mStyler.getFont6(), indicatorTitleString, newDrawRect, false, 0);
					}
				}
			}
		}

		// The icon is drawn only on a sub chart. The old style draws it as a square as tall as the
		// inset button, flush with the inset right edge; the new style uses the bitmap's own size,
		// flush with the title's right edge. Both centre it vertically: a title at top 100 and 60
		// high with a 28-pixel icon gives a top of 116.
		if (false == mTASettingModeType.isMainChart())
		{
			if (mbEnableChangeIndicator && (null != theDrawable))
			{
				int imageDrawLeft = 0;
				if (AppContextHolder.getAppBuildInfo().mIsOldXQMStyleTA)
				{
					Rect drawRectTmp = new Rect();
					drawRectTmp.set(this.mTitleRect);
					insetX = mIndicatorButtonMarginH;
					insetY = (int)((drawRect.height() - mIndicatorButtonHeight) / 2);
					drawRectTmp.inset(insetX, insetY);
					iconWidth = iconHeight = drawRectTmp.height();
					imageDrawLeft = drawRectTmp.right - iconWidth;
				}
				else
				{
					imageDrawLeft = this.mTitleRect.right - iconWidth;
				}

				int imageDrawTop = this.mTitleRect.top + (this.mTitleRect.height() - iconHeight) / 2;
				int imageDrawRight = iconWidth + imageDrawLeft;
				int imageDrawBottom = iconHeight + imageDrawTop;

				theDrawable.setBounds(imageDrawLeft, imageDrawTop, imageDrawRight, imageDrawBottom);
				theDrawable.draw(canvas);
			}
		}
	}

	/**
	 * Sets the style alignments and the separator colour, but draws the line only when the build
	 * enables the main-chart bottom separator.
	 */
	public void drawBottomSeparator(Canvas canvas)
	{
		if (false == mbDrawIndicatorArea)
			return;
		ColorPair ui2ColorPair = mStyler.getUi2();
		DefaultTextStyle detailStyle = mStyler.getPaint5();
		detailStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
		detailStyle.setTextHorizontalAlign(Paint.Align.CENTER);
		detailStyle.setTextVerticalAlign(VerticalAlignment.CENTER);

		Paint tempTextP = detailStyle.getBackgroundPaint();
		tempTextP.getColor();
		RectF rect = new RectF(this.mTitleRect);
		// paint4 from the style is recoloured with ui2's foreground and used for the line.
		Paint barSepP = mStyler.getPaint4();
		barSepP.setColor(ui2ColorPair.foreground);

		AppConfig theAppBuildInfo = AppContextHolder.getAppBuildInfo();
		if (theAppBuildInfo.mbShowMainChartIndicatorBottomSeparate)
		{
			// The line runs level, 1 px above the title bottom, from the left to the right.
			canvas.drawLine(mTopSpaceRect.left, rect.bottom - 1, mTopSpaceRect.right, rect.bottom - 1, barSepP);
		}
	}

	//Just from resource, NOT use cache
	protected Drawable drawableOf(int drawable_res_id)
	{
		// Decodes with inScaled off, so the bitmap keeps the resource's pixel size without density
		// scaling; an id of 0 or below gives null. drawIndicatorButton takes the icon size from
		// this bitmap.
		BitmapDrawable db = null;

		if (drawable_res_id > 0)
		{
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inScaled = false;
			Bitmap bitmap = null;
			bitmap = BitmapFactory.decodeResource(mContext.getResources(), drawable_res_id, opt);
			db = new BitmapDrawable(mContext.getResources(), bitmap);
		}

		return db;
	}

	public void setIndicatorButtonClickListener(TAView.IndicatorButtonClickListener listener)
	{
		mIndicatorButtonClickListener = listener;
	}

	public void setChartDoubleTapListener(TAView.ChartDoubleTapListener infoTAChartDoubleTapListener)
	{
		mChartDoubleTapListener = infoTAChartDoubleTapListener;
	}

	/**
	 * Posted on a down over the title and run by MainThread after LONGPRESS_INTERVAL unless a move
	 * out, an up or a cancel removes it; it acts only on a sub chart with changing allowed and a
	 * context set.
	 */
	class IndicatorButtonLongPressDetectRunnable implements Runnable
	{
		public IndicatorButtonLongPressDetectRunnable()
		{
			//do nothing
		}

		@Override
		public void run()
		{
			if (false == mbEnableChangeIndicator)
				return;
			if (true == mTASettingModeType.isMainChart())
			{
				return;
			}

			if (null == mContext)
			{
				logger.debug("IndicatorButtonLongPressDetectRunnable::run(), mContext is null.");
				return;
			}

			int theCurrentMid = mTA.getMid();
			// When canAddFavorite refuses this mid, nothing is toggled, but the press is still
			// marked so the up is not taken as a click.
			if (false == mTAIndicatorManager.canAddFavorite(theCurrentMid))
			{
				mTAIndicatorManager.setExceedLimitListener(null);
				mbPopupedToastMessage = true;
			}
			else
			{
				// When hasFavChanged reports false, the runnable returns without marking the
				// press, so the following up still counts as a click.
				if (false == mTAIndicatorManager.hasFavChanged())
				{
					return;
				}

				// The state before the toggle decides both the action and the toast: a favourite
				// is removed, and anything else is added as a system favourite.
				boolean hasIndicator = mTAIndicatorManager.hasIndicator(theCurrentMid);
				if (hasIndicator) //fav indicator
				{
					mTAIndicatorManager.removeFavorite(theCurrentMid);
				}
				else //not fav indicator
				{
					mTAIndicatorManager.addSystemFavorite(theCurrentMid);
				}

				if (null != mEventableCallback)
				{
					mEventableCallback.handle(144, null);
				}

				String toastString = null;
				if (hasIndicator)
				{
					toastString = ThemeManager.getInstance().getUIText(R.IndicatorStringRes.longpress_indicator_button_remove_fav_indicator);
				}
				else
				{
					toastString = ThemeManager.getInstance().getUIText(R.IndicatorStringRes.longpress_indicator_button_add_fav_indicator);
				}
				UserLogDispatcher.logEventWithTag(this, UserLogConstants.PageId.PAGE_SYMBOL_TA_CHANGE_FAV_INDICATOR.getValue(), "2");
				ToastHelper.show(mContext, toastString, 3000);

				// Marking the press after acting stops the coming up from also reporting a click.
				mbPopupedToastMessage = true;
			}
		}
	}

	public void onDetached()
	{
	}

	@Override
	public boolean onChildTouch(View v, MotionEvent event)
	{
		// Before computeRects has run there is no title rectangle, so no touch is handled.
		if (null == mTitleRect)
		{
			mIsHandleTouchEvent = false;
			return mIsHandleTouchEvent;
		}

		int action = event.getAction();
		// Masking drops the pointer index; actions not listed, such as a second pointer going
		// down, change nothing and return the previous result.
		switch (action & MotionEvent.ACTION_MASK)
		{
			case MotionEvent.ACTION_DOWN:
			{
				int nTouchX = (int)event.getX();
				int nTouchY = (int)event.getY();

				// Only a down on the title starts a press and schedules the long press; it also
				// clears the flag left by an earlier long press.
				if (mTitleRect.contains(nTouchX, nTouchY))
				{
					mIsHandleTouchEvent = true;
					if (mbEnableChangeIndicator)
					{
						mIndicatorButtonLongPressDetectRunnable = new IndicatorButtonLongPressDetectRunnable();
						MainThread.postDelayed(mIndicatorButtonLongPressDetectRunnable, LONGPRESS_INTERVAL);
					}
					mbIsPressing = true;
					mbPopupedToastMessage = false;
				}
				else
				{
					mIsHandleTouchEvent = false;
				}

				// This copy is only compared and then recycled.
				MotionEvent ev = MotionEvent.obtain(event);
				// The double-tap test runs on every down, on the title or not, against the up
				// stored from the last tap in the frame; the listener fires only when this down
				// also lands in the frame.
				if (null != mPreviousUpEvent && isDoubleTap(mPreviousUpEvent, ev))
				{
					if (null != mFrameRect && mFrameRect.contains(nTouchX, nTouchY))
					{
						if (null != mChartDoubleTapListener)
						{
							mChartDoubleTapListener.onChartDoubleTap(mTASettingModeType);
						}
					}
				}
				ev.recycle();
			}
			break;
			case MotionEvent.ACTION_MOVE:
			{
				int nTouchX = (int)event.getX();
				int nTouchY = (int)event.getY();

				// Moving off the title cancels the pending long press, but a press that began on
				// the title stays reported as handled.
				if (mTitleRect.contains(nTouchX, nTouchY))
				{
					mIsHandleTouchEvent = true;
				}
				else
				{
					if (mbIsPressing)
					{
						mIsHandleTouchEvent = true;
					}
					else
					{
						mIsHandleTouchEvent = false;
					}

					if (mbEnableChangeIndicator)
					{
						MainThread.cancel(mIndicatorButtonLongPressDetectRunnable);
						mIndicatorButtonLongPressDetectRunnable = null;
					}
				}
			}
			break;
			case MotionEvent.ACTION_UP:
			{
				MotionEvent ev = MotionEvent.obtain(event);
				// Cancelling first means the long press can no longer fire once the finger is up;
				// cancel is given null when no press was started.
				MainThread.cancel(mIndicatorButtonLongPressDetectRunnable);
				mIndicatorButtonLongPressDetectRunnable = null;

				int theTouchX = (int)event.getX();
				int theTouchY = (int)event.getY();

				// A click needs the press to have started on the title, the up to land on it and
				// no long-press action in between; the listener also needs changing to be allowed.
				if (mTitleRect.contains(theTouchX, theTouchY) && mbIsPressing && (!mbPopupedToastMessage))
				{
					if ((null != mIndicatorButtonClickListener) && (mbEnableChangeIndicator))
					{
						mIndicatorButtonClickListener.onIndicatorButtonClick(mTASettingModeType.getSettingModeType());
					}
					mIsHandleTouchEvent = true;
				}
				else
				{
					mIsHandleTouchEvent = false;
				}
				mbIsPressing = false;
				mbPopupedToastMessage = false;

				// The old stored up is recycled before it is dropped, since obtained events go
				// back to the pool.
				if (null != mPreviousUpEvent)
				{
					mPreviousUpEvent.recycle();
				}
				mPreviousUpEvent = null;

				// Only ups inside the frame are kept for double tap detection. An up outside
				// leaves none, which also ends any pending double tap, and its copy is recycled.
				if (null != mFrameRect && mFrameRect.contains(theTouchX, theTouchY))
				{
					mPreviousUpEvent = ev;
				}
				else
				{
					ev.recycle();
				}
			}
			break;
			// A cancel is reported as consumed only for a press on the title, so the chart's own
			// gesture handling sees the others; it ends the press and cancels any pending long
			// press.
			case MotionEvent.ACTION_CANCEL:
			{
				MainThread.cancel(mIndicatorButtonLongPressDetectRunnable);
				mIndicatorButtonLongPressDetectRunnable = null;
				mIsHandleTouchEvent = mbIsPressing;
				mbIsPressing = false;
			}
			break;
		}
		return mIsHandleTouchEvent;
	}

	/**
	 * Sign drawn between a line's title and its value: none draws nothing, event an equals sign,
	 * and up and down a triangle.
	 */
	public enum TrendState
	{
		none,
		event,
		up,
		down
	}

	/**
	 * Width reserved for the sign during layout: zero for none, the width of "=" for event, and
	 * for up or down a triangle whose length is the width of "0", with no padding.
	 */
	protected int measureSignWidth(TrendState trendState, DefaultTextStyle contentStyle)
	{
		int trendSignWidth = 0;
		switch (trendState)
		{
			case none:
			{
				trendSignWidth = 0;
			}
			break;
			case event:
			{
				trendSignWidth = TextDrawer.measureTextWidth(contentStyle, "=");
			}
			break;
			case up:
			case down:
			{
				int indicatorHeight = TextDrawer.measureTextWidth(contentStyle, "0");
				DefaultArrowStyle triangleStyle = new DefaultArrowStyle();
				triangleStyle.setPadding(0, 0, 0, 0);
				triangleStyle.setTriangleLength(indicatorHeight);

				Rect triangleSize = TriangleDrawer.measureTriangle(triangleStyle, 0, 0);
				trendSignWidth = triangleSize.width();
			}
			break;
		}
		return trendSignWidth;
	}

	/**
	 * Draws the sign at (left, textCenterY): up and down triangles anchored at their bottom-left
	 * in theme field colours 2 and 3, and event an equals sign in field colour 1.
	 * useOtherIndexColor replaces each of these colours with the other-index colour.
	 */
	protected void drawSign(TrendState trendState,
							Canvas canvas,
							DefaultTextStyle contentStyle,
							int left,
							int textCenterY,
							boolean useOtherIndexColor)
	{
		if (trendState == TrendState.up)
		{
			DefaultArrowStyle triStyle = new DefaultArrowStyle();
			Paint measurePaint = new Paint();
			measurePaint.setTextSize(contentStyle.getTextSize());
			measurePaint.setTypeface(contentStyle.getTypeface());
			// The triangle length is measureDigitHeight for the style's text size and typeface.
			int size = measureDigitHeight(measurePaint);

			triStyle.setPadding(2, 0, 2, 0);
			triStyle.setTriangleLength(size);
			if (useOtherIndexColor)
			{
				int nOtherIndexColor = ThemeManager.getInstance().getUiColor(R.ColorRes.color_TAC_color_ta_use_other_index).foreground;
				triStyle.setTriangleColor(nOtherIndexColor);
			}
			else
			{
				triStyle.setTriangleColor(ThemeManager.getInstance().getFieldColor(2).foreground);
			}
			triStyle.setBackgroundColor(Color.TRANSPARENT);
			triStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);

			TriangleDrawer.drawTriangle(canvas, triStyle, left, textCenterY);
		}
		else if (trendState == TrendState.down)
		{
			DefaultArrowStyle triStyle = new DefaultArrowStyle();
			Paint measurePaint = new Paint();
			measurePaint.setTextSize(contentStyle.getTextSize());
			measurePaint.setTypeface(contentStyle.getTypeface());
			int size = measureDigitHeight(measurePaint);

			triStyle.setPadding(2, 0, 2, 0);
			triStyle.setDirection(Edges.Edge.BOTTOM);
			triStyle.setTriangleLength(size);
			if (useOtherIndexColor)
			{
				int nOtherIndexColor = ThemeManager.getInstance().getUiColor(R.ColorRes.color_TAC_color_ta_use_other_index).foreground;
				triStyle.setTriangleColor(nOtherIndexColor);
			}
			else
			{
				triStyle.setTriangleColor(ThemeManager.getInstance().getFieldColor(3).foreground);
			}
			triStyle.setBackgroundColor(Color.TRANSPARENT);
			triStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);

			TriangleDrawer.drawTriangle(canvas, triStyle, left, textCenterY);
		}
		else if (trendState == TrendState.event)
		{
			DefaultTextStyle signStyle = new DefaultTextStyle(contentStyle);
			signStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
			if (useOtherIndexColor)
			{
				int nOtherIndexColor = ThemeManager.getInstance().getUiColor(R.ColorRes.color_TAC_color_ta_use_other_index).foreground;
				signStyle.setTextColor(nOtherIndexColor);
			}
			else
			{
				signStyle.setTextColor(ThemeManager.getInstance().getFieldColor(1).foreground);
			}
			TextDrawer.drawTextAt(canvas, signStyle, left, (mLookupRec.bottom - mLookupRec.top) / 2, "=", 0);
		}
	}

	/**
	 * Returns the smaller side of the "0" glyph bounds; a glyph 14 wide and 20 tall gives 14.
	 */
	protected int measureDigitHeight(Paint paint)
	{
		Rect bounds = new Rect();
		paint.getTextBounds("0", 0, 1, bounds);

		return Math.min(bounds.width(), bounds.height());
	}

	/**
	 * Returns the no-support bitmap when the indicator is unsupported and null with no data agent.
	 * Otherwise it measures every enabled line in drawing order before choosing between null, the
	 * no-data or reading bitmap, and the full readout.
	 */
	public Bitmap createIndicatorBitmap(int nIndex)
	{
		int currentLookupIndex = nIndex;

		if (mIsSupport)
		{
			if (null != mTADataAgent)
			{
				// When nIndex has no valid value, the first later index with one is shown instead,
				// in the other-index colour and without trend signs; -1 means none exists, and
				// nIndex is kept.
				int nLookupIndex = findFirstValidIndex(nIndex);
				boolean useOtherIndexColor = false;
				boolean noData = true;
				boolean indexOut = true;
				if ( -1 != nLookupIndex)
				{
					currentLookupIndex = nLookupIndex;
					useOtherIndexColor = (nLookupIndex != nIndex);
				}

				int drawWidth = 0;
				ArrayList<Triple> contentSpecList = new ArrayList<Triple>();
				int[] drawingLookupSequence = mParam.getDrawingLookupSequence();
				for (int lineIndex : drawingLookupSequence)
				{
					Triple<Pair2<String, String>, DefaultTextStyle, TrendState> interpretationResult = null;

					if (!mParam.isLineEnable(lineIndex))
						continue;

					// A positive item count on any enabled line clears noData.
					int oneMaxDegitCount = mTADataAgent.getItemCount(IndicatorType.fromMid(mTA.getMid()), lineIndex);
					if (oneMaxDegitCount > 0)
					{
						noData = false;
					}

					double lnValue = mTADataAgent.getValue(IndicatorType.fromMid(mTA.getMid()), lineIndex, currentLookupIndex);
					// A value equal to the INVALID_VALUE sentinel shows the line name with the
					// invalid text and no value.
					if (lnValue == DataConstants.INVALID_VALUE.doubleValue())
					{
						interpretationResult = buildInvalidValueTriple(lineIndex, currentLookupIndex);
					}
					else
					{
						interpretationResult = buildValueTriple(lineIndex, currentLookupIndex);
					}

					if (useOtherIndexColor)
					{
						interpretationResult = new Triple<Pair2<String, String>, DefaultTextStyle, TrendState>(interpretationResult.get1(), interpretationResult.get2(), TrendState.none);
					}

					// A lookup index below any line's count clears indexOut.
					if (currentLookupIndex < oneMaxDegitCount)
					{
						indexOut = false;
					}

					if (useOtherIndexColor)
					{
						ColorPair otherIndexColorPair = ThemeManager.getInstance().getUiColor(R.ColorRes.color_TAC_color_ta_use_other_index);
						interpretationResult.get2().setTextColor(otherIndexColorPair.foreground);
					}

					interpretationResult.get2().setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
					int titleWidth = TextDrawer.measureTextWidth(interpretationResult.get2(), interpretationResult.get1().first);
					// Each value gets 2 extra pixels as a gap before the next line.
					int contentWidth = TextDrawer.measureTextWidth(interpretationResult.get2(), interpretationResult.get1().second) + 2;
					int signWidth = measureSignWidth(interpretationResult.get3(), interpretationResult.get2());
					// Example: a title 60 wide, a sign 10 wide and a value 40 wide add 60 + 10 +
					// 42 = 112; two such lines give a bitmap 224 wide.
					drawWidth += (titleWidth + signWidth + contentWidth);

					// The measured widths travel with the texts, so the drawing loop below places
					// each part without measuring again.
					Triple contentSpecs = Triple.of(
						interpretationResult,
						Pair2.of(titleWidth, contentWidth),
						signWidth);
					contentSpecList.add(contentSpecs);
				}

				// No enabled lines, all of them measuring zero, or a zero-height strip means there is
				// nothing to draw. This is checked before the data states.
				if (0 == drawWidth || 0 == mLookupRec.height())
					return null;

				// Width and height are checked before this flag, and the flag before the data
				// states.
				if (false == mbDrawIndicatorArea)
				{
					return null;
				}

				// With no data on any line, isValid picks between the no-data text and the
				// reading-data text.
				if (noData)
				{
					if (true == mTADataAgent.isValid(IndicatorType.fromMid(mTA.getMid())))
					{
						return createNoDataBitmap();
					}
					else
					{
						return createReadingDataBitmap();
					}
				}

				// Some line has data, but no line's count reaches the lookup index, so there is
				// nothing to show there.
				if (indexOut)
				{
					return createNoDataBitmap();
				}

				//Create bitmap.
				final Bitmap bitmap = Bitmap.createBitmap(drawWidth, mLookupRec.height(), Bitmap.Config.ARGB_8888);
				Canvas temp = new Canvas(bitmap);
				// The bitmap background is ui4's foreground colour.
				temp.drawColor(mStyler.getUi4().foreground);

				// Drawing starts 2 dp in and advances past each title and sign and then past each
				// value; in the example the second line's title starts at 2 dp plus 112.
				int left = BaseIndicatorView.twoDpPixel;
				for (Triple theSpec : contentSpecList)
				{
					String titleText = ((Triple<Pair2<String, String>, DefaultTextStyle, TrendState>)theSpec.get1()).get1().first;
					String contentText = ((Triple<Pair2<String, String>, DefaultTextStyle, TrendState>)theSpec.get1()).get1().second;
					DefaultTextStyle s = ((Triple<Pair2<String, String>, DefaultTextStyle, TrendState>)theSpec.get1()).get2();
					TrendState sign = ((Triple<Pair2<String, String>, DefaultTextStyle, TrendState>)theSpec.get1()).get3();
					s.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
					if (useOtherIndexColor)
					{
						int nOtherIndexColor = ThemeManager.getInstance().getUiColor(R.ColorRes.color_TAC_color_ta_use_other_index).foreground;
						s.setTextColor(nOtherIndexColor);
					}
					int nTitleWidth = ((Pair2<Integer, Integer>)theSpec.get2()).first;
					int nContentWidth = ((Pair2<Integer, Integer>)theSpec.get2()).second;
					int nSignWidth = ((Integer)theSpec.get3()).intValue();

					// the sign goes after the title; its vertical position is the value returned by drawing the title
					drawSign(sign, temp, s, left + nTitleWidth, TextDrawer.drawTextAt(temp, s, left, mLookupRec.height() / 2, titleText, 6), useOtherIndexColor);
					left += nTitleWidth + nSignWidth;
					TextDrawer.drawTextAt(temp, s, left, mLookupRec.height() / 2, contentText, 6);
					left += nContentWidth;
				}

				return bitmap;
			}
			return null;
		}
		else
		{
			return createNoSupportBitmap();
		}
	}

	/**
	 * Builds a bitmap as wide as the reading-data text plus 2 dp and as tall as the readout strip,
	 * with the text left-aligned and vertically centred. It gives null with no data agent or when
	 * either size is zero. The no-data and no-support builders do the same with their own texts
	 * and also give null for the MID_None indicator.
	 */
	private Bitmap createReadingDataBitmap()
	{
		Bitmap bitmap = null;
		if (null != mTADataAgent)
		{
			DefaultTextStyle noDataStyle = mStyler.getFont7();
			String noDataText = ThemeManager.getInstance().getUIText(R.IndicatorStringRes.ta_indicator_reading_data_text);
			int drawWidth = TextDrawer.measureTextWidth(noDataStyle, noDataText);
			if (0 == drawWidth || 0 == mLookupRec.height())
			{
				return bitmap;
			}

			//Create bitmap.
			bitmap = Bitmap.createBitmap(drawWidth + BaseIndicatorView.twoDpPixel, mLookupRec.height(), Bitmap.Config.ARGB_8888);

			Canvas temp = new Canvas(bitmap);
			temp.drawColor(mStyler.getUi4().foreground);

			int left = BaseIndicatorView.twoDpPixel;
			noDataStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);

			TextDrawer.drawTextAt(
				temp,
				noDataStyle,
				left,
				mLookupRec.height() / 2,
				noDataText,
				6);
		}
		return bitmap;
	}

	private Bitmap createNoDataBitmap()
	{
		// The MID_None indicator gets no bitmap at all.
		if (IndicatorType.fromMid(mTA.getMid()) == IndicatorType.MID_None)
			return null;
		Bitmap bitmap = null;
		if (null != mTADataAgent)
		{
			DefaultTextStyle noDataStyle = mStyler.getFont7();
			String noDataText = ThemeManager.getInstance().getUIText(R.IndicatorStringRes.ta_indicator_no_data_text);
			int drawWidth = TextDrawer.measureTextWidth(noDataStyle, noDataText);
			if (0 == drawWidth || 0 == mLookupRec.height())
			{
				return bitmap;
			}

			//Create bitmap.
			bitmap = Bitmap.createBitmap(drawWidth + BaseIndicatorView.twoDpPixel, mLookupRec.height(), Bitmap.Config.ARGB_8888);

			Canvas temp = new Canvas(bitmap);
			temp.drawColor(mStyler.getUi4().foreground);

			int left = BaseIndicatorView.twoDpPixel;
			noDataStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);

			TextDrawer.drawTextAt(
				temp,
				noDataStyle,
				left,
				mLookupRec.height() / 2,
				noDataText,
				6);
		}
		return bitmap;
	}

	private Bitmap createNoSupportBitmap()
	{
		if (IndicatorType.fromMid(mTA.getMid()) == IndicatorType.MID_None)
			return null;
		Bitmap bitmap = null;
		if (null != mTADataAgent)
		{
			DefaultTextStyle noSupportStyle = mStyler.getFont7();
			String noSupportText = ThemeManager.getInstance().getUIText(R.IndicatorStringRes.ta_indicator_no_support_indicator_text);
			int drawWidth = TextDrawer.measureTextWidth(noSupportStyle, noSupportText);
			if (0 == drawWidth || 0 == mLookupRec.height())
			{
				return bitmap;
			}

			//Create bitmap.
			bitmap = Bitmap.createBitmap(drawWidth + BaseIndicatorView.twoDpPixel, mLookupRec.height(), Bitmap.Config.ARGB_8888);

			Canvas temp = new Canvas(bitmap);
			temp.drawColor(mStyler.getUi4().foreground);

			int left = BaseIndicatorView.twoDpPixel;
			noSupportStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);

			TextDrawer.drawTextAt(
				temp,
				noSupportStyle,
				left,
				mLookupRec.height() / 2,
				noSupportText,
				6);
		}
		return bitmap;
	}

	public int findFirstValidIndex(int nIndex)
	{
		if (false == mIsSupport)
		{
			return -1;
		}

		if (null == mTADataAgent)
		{
			return -1;
		}

		int[] drawingLookupSequence = mParam.getDrawingLookupSequence();

		IndicatorType theTimeSeries = mTADataAgent.getKLineModelID(mTADataAgent.getDataInfo());
		if (!theTimeSeries.isKLine())
		{
			logger.info("mid({}) is not KLine model ID, return -1", theTimeSeries.getMid());
			return -1;
		}
		int nTACount = mTADataAgent.getCount(theTimeSeries);
		int nLookupIndex = -1;
		// The outer loop's condition stops the scan as soon as an index is found; the break only
		// leaves the line loop.
		for (int index = nIndex; index < nTACount && -1 == nLookupIndex; ++index)
		{
			for (int lineIndex : drawingLookupSequence)
			{
				if (!mParam.isLineEnable(lineIndex))
					continue;

				double lnValue = mTADataAgent.getValue(IndicatorType.fromMid(mTA.getMid()), lineIndex, index);
				if (lnValue != DataConstants.INVALID_VALUE.doubleValue())
				{
					nLookupIndex = index;
					break;
				}
			}
		}

		return nLookupIndex;
	}

	/**
	 * Gives the line name plus the invalid text as the title, an empty value and no trend sign.
	 */
	protected Triple<Pair2<String, String>, DefaultTextStyle, TrendState> buildInvalidValueTriple(int lineIndex, int lookupIndex)
	{
		DefaultTextStyle valueStyle = getLineStyler(lineIndex);

		String c = getIndicatorName(lineIndex);
		c = c + InVaildString;

		return new Triple<Pair2<String, String>, DefaultTextStyle, TrendState>(Pair2.of(c, ""), valueStyle, TrendState.none);
	}

	/**
	 * The title is the line name followed by the first formatted part, and the second formatted
	 * part becomes the value text. The trend compares against the value at lookupIndex + 1.
	 */
	protected Triple<Pair2<String, String>, DefaultTextStyle, TrendState> buildValueTriple(int lineIndex, int lookupIndex)
	{
		DefaultTextStyle contentStyle = getLineStyler(lineIndex);

		IndicatorType ts = IndicatorType.fromMid(mTA.getMid());
		double v = mTADataAgent.getValue(ts, lineIndex, lookupIndex);
		Pair2<String, String> sv = formatValue(v, lineIndex);
		String c = sv.first;

		String title = getIndicatorName(lineIndex);
		c = title + c;

		TrendState s = TrendState.none;
		// lookupIndex + 1 stays below the agent's getIndex count for the line; an invalid
		// neighbour leaves the state at none.
		if (lookupIndex >= 0 && lookupIndex < mTADataAgent.getIndex(ts, lineIndex) - 1)
		{
			double preValue = mTADataAgent.getValue(ts, lineIndex, lookupIndex + 1);
			if (preValue != DataConstants.INVALID_VALUE.doubleValue())
			{
				// Data types compare raw numbers. Other types compare the formatted text first, so
				// values that are equal once formatted show "=": at precision 2, 10.004 against
				// 10.001 both read "10.00" and give event, not up. Types that formatValue leaves
				// empty always match, so they give event whenever the neighbour is valid.
				if (ts.isDataType())
				{
					s = (v > preValue)
						? TrendState.up
						: ((v < preValue)
							   ? TrendState.down
							   : TrendState.event
					);
				}
				else
				{
					s = TrendState.down;
					if (sv.first.contentEquals(formatValue(preValue, lineIndex).first))
					{
						s = TrendState.event;
					}
					else if (v > preValue){
						s = TrendState.up;
					}
				}
			}
		}
		return Triple.of(Pair2.of(c, sv.second), contentStyle, s);
	}

	/**
	 * Data types use VolumeFormatter with the market's volume unit and sub-symbol type. The six
	 * moving-average-like types use the overlay format with the symbol's spread type and
	 * precision, plus an empty second part. Anything else, or no symbol info, gives two empty
	 * strings.
	 */
	protected Pair2<String, String> formatValue(
		double value,
		int lineIndex)
	{
		IndicatorType ts = IndicatorType.fromMid(mTA.getMid());
		if (ts.isDataType() && mSymbolInfo != null)
		{
			return VolumeFormatter.formatValue(ts, value, mSymbolInfo.getMarketType().getVolumeUnit(), mSymbolInfo.getSubSymbolType());
		}
		else if (mSymbolInfo != null && isMovingAverageType(ts))
		{
			return Pair2.of(VolumeFormatter.formatOverlayValue(ts, value, mSymbolInfo.getSpreadType(), mSymbolInfo.getPrecision()), "");
		}
		return Pair2.of("", "");
	}

	private boolean isMovingAverageType(IndicatorType type)
	{
		return type == IndicatorType.MID_MA || type == IndicatorType.MID_Aligator ||type == IndicatorType.MID_CDP ||type == IndicatorType.MID_MATrack ||type == IndicatorType.MID_BBand ||type == IndicatorType.MID_SAR;
	}

	/**
	 * Valid only for indices 0 to 5, the six colours loaded at first construction.
	 */
	public int getLineColor(int nLineIndex)
	{
		return mDefaultLineColor[nLineIndex];
	}

	/**
	 * A copy of the shared paint6 style gets the colour, so each call keeps its own colour.
	 */
	public DefaultTextStyle getLineStyler(int nLineIndex)
	{
		DefaultTextStyle paint = new DefaultTextStyle(mStyler.getPaint6());
		paint.setTextColor(getLineColor(nLineIndex));
		return paint;
	}

	public abstract void onDataChanged();

	public abstract void onParamChanged();

	public abstract boolean hasData();

	public abstract String getIndicatorName(int nIndex);

	public void setEventableCallback(ChartHandler eventableCallBack)
	{
		mEventableCallback = eventableCallBack;
	}

	/**
	 * Static, so it changes the setting for every existing and later instance.
	 */
	public static void setEnableChangeIndicator(boolean bFlag)
	{
		mbEnableChangeIndicator = bFlag;
	}

	/**
	 * A test for determining if the given {@code MotionEvent} instances
	 * constitute a double tap.
	 *
	 * @param previous The previous taps {@link android.view.MotionEvent}.
	 * @param current  The current tap to be added.
	 * @return A value indicating whether the given taps constitute a double tap.
	 */
	private boolean isDoubleTap(MotionEvent previous, MotionEvent current)
	{
		// Measured from the stored up's event time to the new down's down time. Example: an up at
		// 1000 ms and a down at 1200 ms give 200, inside the 40 to 300 window; taps at (100,100)
		// and (112,109) are 15 pixels apart, which passes while 15 is below twentyDpPixel.
		final long deltaTime = current.getDownTime() - previous.getEventTime();

		boolean bAbailableDuration = DOUBLE_TAP_TIMEOUT > deltaTime && DOUBLE_TAP_MIN_TIME < deltaTime;

		double detectDistance = Math.sqrt((previous.getX() - current.getX()) * (previous.getX() - current.getX()) + (previous.getY() - current.getY()) * (previous.getY() - current.getY()));
		// The distance must be strictly below twentyDpPixel.
		boolean bAbailableDistance = detectDistance < twentyDpPixel;
		logger.info("<TA> DoubleTap Test, bAbailableDuration({}), detectDistance({})", bAbailableDuration, detectDistance);
		return bAbailableDuration && bAbailableDistance;
	}

	public void setParentDrawerRect(Rect parentRect)
	{
		mParentDrawerRect = parentRect;
	}

	public void setDrawIndicatorArea(boolean bFlag)
	{
		mbDrawIndicatorArea = bFlag;
	}

	public boolean isDrawIndicatorArea()
	{
		return mbDrawIndicatorArea;
	}
}
