/*
 * Resolves the chart's colors, line widths, fonts and label styles from the shared ThemeManager
 * and serves them to drawing code through the ChartSettings getters. create reads fonts, UI colors
 * and field colors, scales dp values by display density and wraps the results in LineStyle,
 * BackgroundLabelStyle and ThemedLabelStyle objects. It then passes them all to the private
 * constructor, which stores them and derives FrameStyle sizes from two of the stored text stylers.
 * Getters return a stored value, build a new Paint from a LineStyle, or convert a label styler
 * into a text or frame-triangle style. copyInto moves every stored reference onto another
 * instance.
 */
package app.chart.style;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Typeface;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultTextStyle;
import app.chart.style.api.FrameTriangleStyle;
import app.draw.TextDrawer;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcoreview.view.ResourceIds;

/**
 * Each getter's meaning comes from its body, not its name: getWidth returns the chart background
 * color, getPaddingTop the up color and getMaxValue the data line width, so check the body before
 * using a getter.
 */
public class ChartTheme2 implements ChartSettings {
	/**
	 * Base values in dp that create turns into pixels through DensityUtils.scaleByDensity with the
	 * current display density; this one supplies both the data line width and the dot radius.
	 */
	private static int DataLineWidthDpi = 2;
	private static int LineWidthDpi = 1;
	private static int LookupCircleDpi = 3;
	/**
	 * Scaled once, when the class is loaded, with the density ThemeManager reports at that moment,
	 * so ThemeManager must be ready before ChartTheme2 is first touched, and a later density
	 * change is not picked up; getPaddingRight returns it.
	 */
	private static int LookupRadius = (int) DensityUtils.scaleByDensity(6, ThemeManager.getInstance().getDisplayMetrics().densityDpi);
	private static int HighLowFrameLineWidthDpi = 1;
	
	protected TextStyle mUIFont;
	protected int mLineWidth;
	/**
	 * When built by create this holds the same value as mLineWidth, because both come from one
	 * chained assignment.
	 */
	protected int mDotRedius;
	/**
	 * Packed color ints: the two backgrounds come from UI color entries, while up, down and even
	 * are foregrounds of field colors 2, 3 and 1.
	 */
	protected int mBackgroundColor;
	protected int mFrameBackgroundColor;
	protected int mUpColor;
	protected int mDownColor;
	protected int mEvenColor;
	/**
	 * Line stylers are never handed out directly; getPaint3, getPaint4, getPaint7 and getPaint8
	 * copy their fields into a new Paint on every call.
	 */
	protected LineStyle mFramLineStyler;
	protected LineStyle mGridLineStyler;
	protected LineStyle mLookupCircleLineStyler;
	protected LineStyle mLookupCrossLineStyler;
	/**
	 * Text stylers reach callers only through toTextStyle in the getters;
	 * mPriceGridTextDefaultStyler also sets the font that measureHeight uses.
	 */
	protected BackgroundLabelStyle mTimeTextStyler;
	protected BackgroundLabelStyle mPriceGridTextDefaultStyler;
	protected BackgroundLabelStyle mLookupPriceTextStyler;
	protected BackgroundLabelStyle mLookupTimeTextStyler;
	protected BackgroundLabelStyle mLookupLabelTextStyler;
	protected BackgroundLabelStyle mPriceTextHighStyler;
	protected BackgroundLabelStyle mPriceTextLowStyler;
	protected BackgroundLabelStyle mIndicatorTitleTextStyler;
	protected BackgroundLabelStyle mIndicatorTextStyler;
	protected BackgroundLabelStyle mIndicatorNoDataTextStyler;
	/**
	 * High and low label styles also carry a frame line width and frame color and are exposed
	 * through toFrameTriangleStyle; mHeightTextStyler also sets the font that measureText uses.
	 */
	protected ThemedLabelStyle mHeightTextStyler;
	protected ThemedLabelStyle mLowTextStyler;
	protected ColorPair mLookupWindowBackGroundColor;
	protected BackgroundLabelStyle mLookupWindowKeyStyler;
	protected BackgroundLabelStyle mLookupWindowKey2Styler;
	protected BackgroundLabelStyle mLookupWindowValueStyler;
	protected BackgroundLabelStyle mLookupWindowPriceUpStyler;
	protected BackgroundLabelStyle mLookupWindowPriceDownStyler;
	protected BackgroundLabelStyle mLandscapeIndicatorTextStyler;

	/**
	 * ColorPair values are returned exactly as stored, so every caller, and every theme filled by
	 * copyInto, shares the same objects.
	 */
	protected ColorPair mTAKBarUp;
	protected ColorPair mTAKBarDown;
	protected ColorPair mTAKBarEven;
	protected ColorPair mTABarUp;
	protected ColorPair mTABarDown;
	protected ColorPair mTABarEven;
	protected ColorPair mIndicatorTitleBtn;
	protected ColorPair mIndicatorTextBg;
	protected ColorPair mOverlapVolumeColor;
	protected ColorPair mLandscapeIndicatorButtonFrameColor;
	protected ColorPair mIndicatorSeperatorColor;	
	/**
	 * Derived in the constructor from text measurements, so it is only valid once both measuring
	 * stylers are set.
	 */
	protected FrameStyle mFrameStyle;
	
	/**
	 * Leaves every field null or zero; getters that read a styler or mFrameStyle throw
	 * NullPointerException until copyInto fills this instance.
	 */
	public ChartTheme2(){}
	/**
	 * Many neighbouring parameters share a type, so a swapped argument in create still compiles
	 * but silently mixes up styles; indicatorNoDataTextStyler sits near the end, apart from the
	 * other indicator stylers, and the call in create must follow this exact order.
	 */
	private ChartTheme2(
			TextStyle font,
			int lineWidth,
			int dotRadius,
			int bgColor,
			int frameBgColor,
			int upColor,
			int downColor,
			int evenColor,
			LineStyle framLineStyler,
			LineStyle gridLineStyler,
			LineStyle lookupCircleLineStyler,
			LineStyle lookupCrossLineStyler,
			BackgroundLabelStyle timeTextStyler,
			BackgroundLabelStyle createTextStyler,
			BackgroundLabelStyle lookupPriceTextStyler,
			BackgroundLabelStyle lookupTimeTextStyler,
			BackgroundLabelStyle lookupLabelTextStyler,
			BackgroundLabelStyle priceTextHighStyler,
			BackgroundLabelStyle priceTextLowStyler,
			BackgroundLabelStyle IndicatorTitleTextStyler,
			BackgroundLabelStyle IndicatorTextStyler,
			ThemedLabelStyle HeightTextStyler,
			ThemedLabelStyle LowTextStyler,
			ColorPair takBarUp,
			ColorPair takBarDown,
			ColorPair takBarEven,
			ColorPair taBarUp,
			ColorPair taBarDown,
			ColorPair taBarEven,
			ColorPair indicatorTitleBg, 
			ColorPair indicatorBg,
			ColorPair overlapVolumeColor,
			ColorPair landscapeIndicatorButtonFrameColor,
			ColorPair lookupWindowBackGroundColor,
			BackgroundLabelStyle lookupWindowKeyStyler,
			BackgroundLabelStyle lookupWindowKey2Styler,
			BackgroundLabelStyle lookupWindowValueStyler,
			BackgroundLabelStyle lookupWindowPriceUpStyler,
			BackgroundLabelStyle lookupWindowPriceDownStyler, 
			BackgroundLabelStyle landscapeIndicatorTextStyler,
			BackgroundLabelStyle indicatorNoDataTextStyler,
			ColorPair indicatorSeperatorColor)
	{
		mUIFont = font;
		mLineWidth = lineWidth;
		mDotRedius = dotRadius;
		mBackgroundColor = bgColor;
		mFrameBackgroundColor = frameBgColor;
		mUpColor = upColor;
		mDownColor = downColor;
		mEvenColor = evenColor;
		mFramLineStyler = framLineStyler;
		mGridLineStyler = gridLineStyler;
		mLookupCircleLineStyler = lookupCircleLineStyler;
		mLookupCrossLineStyler = lookupCrossLineStyler;
		mTimeTextStyler = timeTextStyler;
		mPriceGridTextDefaultStyler = createTextStyler;
		mLookupPriceTextStyler = lookupPriceTextStyler;
		mLookupTimeTextStyler = lookupTimeTextStyler;
		mLookupLabelTextStyler = lookupLabelTextStyler;
		mPriceTextHighStyler = priceTextHighStyler;
		mPriceTextLowStyler = priceTextLowStyler;
		mIndicatorTitleTextStyler = IndicatorTitleTextStyler;
		mIndicatorTextStyler = IndicatorTextStyler;
		mIndicatorNoDataTextStyler = indicatorNoDataTextStyler;
		mHeightTextStyler = HeightTextStyler;
		mLowTextStyler = LowTextStyler;
		mLookupWindowBackGroundColor = lookupWindowBackGroundColor;
		mLookupWindowKeyStyler = lookupWindowKeyStyler;
		mLookupWindowKey2Styler = lookupWindowKey2Styler;
		mLookupWindowValueStyler = lookupWindowValueStyler;
		mLookupWindowPriceUpStyler = lookupWindowPriceUpStyler;
		mLookupWindowPriceDownStyler = lookupWindowPriceDownStyler;
		mLandscapeIndicatorTextStyler = landscapeIndicatorTextStyler;

		mTAKBarUp = takBarUp;
		mTAKBarDown = takBarDown;
		mTAKBarEven = takBarEven;
		mTABarUp = taBarUp;
		mTABarDown = taBarDown;
		mTABarEven = taBarEven;
		mIndicatorTitleBtn = indicatorTitleBg;
		mIndicatorTextBg = indicatorBg;
		mOverlapVolumeColor = overlapVolumeColor;
		mLandscapeIndicatorButtonFrameColor = landscapeIndicatorButtonFrameColor;
		mIndicatorSeperatorColor = indicatorSeperatorColor;
		
		// Must come after all assignments above: measureHeight reads mPriceGridTextDefaultStyler
		// and measureText reads mHeightTextStyler, so moving this block earlier would dereference
		// null.
		mFrameStyle = new FrameStyle();
		mFrameStyle.m_frameLeftPedding = 0;
		// measureHeight returns a width, so this is the pixel width of five zeros in the price
		// grid font, truncated to an int.
		mFrameStyle.m_priceTextWidth = (int)measureHeight("00000");
		mFrameStyle.m_textPaddingY = 3;
		// Text height of the high-label font, truncated to an int.
		mFrameStyle.m_textHight = (int)measureText("M");
		// measureText ignores its argument, so this is 1.2 times the same height used for
		// m_textHight; a height of 20.5 gives 20 there and (int)24.6 = 24 here.
		mFrameStyle.m_lookupRectHight = (int)(measureText("國國國") * 1.2f);
	}
	
	/**
	 * Every value is read from ThemeManager.getInstance(), so the theme must be loaded first; each
	 * call builds a new instance with its own Paints and stylers, and overrideFontStyle is stored
	 * as mUIFont.
	 */
	public static ChartTheme2 create(Context context, TextStyle overrideFontStyle, TextStyle overrideTextStyle) {
		
		// Fonts are fetched by slot index; only their typeface and sizeInPx are read below, and
		// typeface and size may come from different slots in one styler.
		TextStyle font_25 = ThemeManager.getInstance().getFont(25);
		TextStyle font_26 = ThemeManager.getInstance().getFont(26);
		TextStyle font_27 = ThemeManager.getInstance().getFont(27);
		ThemeManager.getInstance().getFont(28);
		TextStyle font_29 = ThemeManager.getInstance().getFont(29);
		TextStyle font_33 = ThemeManager.getInstance().getFont(33);
		TextStyle font_32 = ThemeManager.getInstance().getFont(32);
		
		Typeface tf_font_25 = font_25.typeface;
		Typeface tf_font_29 = font_29.typeface;
		Typeface tf_font_33 = font_33.typeface;
		Typeface tf_font_32 = font_32.typeface;
		float fs_font_25 = font_25.sizeInPx;
		float fs_font_26 = font_26.sizeInPx;
		float fs_font_29 = font_29.sizeInPx;
		float fs_font_30 = font_26.sizeInPx;
		float fs_font_32 = font_32.sizeInPx;
		float fs_font_33 = font_26.sizeInPx;
		float fs_font_27 = font_27.sizeInPx;
		
		// line width and dot radius share the same scaled value
		int dotRadius;
		// Chained assignment gives line width and dot radius one value; the cast truncates, so a
		// scaled 4.5 becomes 4 for both.
		int lineWidth = dotRadius = (int) DensityUtils.scaleByDensity(DataLineWidthDpi, ThemeManager.getInstance().getDisplayMetrics().densityDpi);

		int bgColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_BG).background;
		int frameBgColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_FrameBG).background;
		// Up, down and even colors are field-color foregrounds; up and down also become the text
		// colors of the high and low price stylers further down.
		int upColor = ThemeManager.getInstance().getFieldColor(2).foreground;
		int downColor = ThemeManager.getInstance().getFieldColor(3).foreground;
		int evelColor = ThemeManager.getInstance().getFieldColor(1).foreground;
		
		// Supplies the color of both the frame and grid line styles, which end up as equal but
		// separate LineStyle objects.
		int gridLineColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_GridLineFG).foreground;

		ColorPair timeTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_CoordinateTimeText);
		ColorPair priceTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_CoordinatePriceText);
		ColorPair priceTextTAColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_TA_CoordinatePriceText);

		int lookupLineColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupCrossLineFG).foreground;
		int lookupPointColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupPointFG).foreground;
		
		ColorPair lookupPriceTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupCroodinateText); 
		ColorPair lookupLabelTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupLabelText); 
		ColorPair lowTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LowText); 
		int lowFrameColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LowFrameFG).foreground; 
		ColorPair highTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_HighText); 
		int highFrameColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_HighFrameFG).foreground; 
		
		ColorPair indicatorTitleColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_IndicatorTitleText); 
		ColorPair indicatorTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_IndicatorBg);  
		ColorPair indicatorNoDataTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_IndicatorNoDataText);  
		ColorPair takBarUp = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_TAC_KbarUp); 
		ColorPair takBarDown = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_TAC_KbarDown); 
		ColorPair takBarEven = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_TAC_KbarEvent); 
		ColorPair taBarUp = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_TAC_BarUp); 
		ColorPair taBarDown = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_TAC_BarDown); 
		ColorPair taBarEven = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_TAC_BarEvent); 
		ColorPair indicatorTitleBg = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_IndicatorTitleBtn); 
		ColorPair indicatorBg = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_IndicatorTextBg); 
		ColorPair overlapVolumeColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_overlapVolumeColor); 
		ColorPair landscapeIndicatorButtonFrameColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_TAC_color_LandscapeIndicatorButtonFrameColor); 
		ColorPair indicatorSeperatorColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_IndicatorSeperatorColor);	
		
		ColorPair lookupWindowBackgroundColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupWindowBackground);

		// Each dp constant is scaled and cast to int, which truncates toward zero, so a scaled
		// value below 1 becomes 0.
		int frameLineWidth = LineWidthDpi;
		frameLineWidth = (int) DensityUtils.scaleByDensity(frameLineWidth, ThemeManager.getInstance().getDisplayMetrics().densityDpi);
		
		int lookupFrameHighLowLineWidth = HighLowFrameLineWidthDpi;
		lookupFrameHighLowLineWidth = (int) DensityUtils.scaleByDensity(lookupFrameHighLowLineWidth, ThemeManager.getInstance().getDisplayMetrics().densityDpi);
		
		int lookupCircleRadius = LookupCircleDpi;
		lookupCircleRadius = (int) DensityUtils.scaleByDensity(lookupCircleRadius, ThemeManager.getInstance().getDisplayMetrics().densityDpi);
		
		// Placeholders only; each is assigned a real styler below before the constructor call.
		LineStyle framLineStyler = null;
		LineStyle gridLineStyler = null;
		LineStyle lookupCircleLineStyler = null;
		LineStyle lookupCrossLineStyler = null;
		BackgroundLabelStyle timeTextStyler = null;
		BackgroundLabelStyle createTextStyler = null;
		BackgroundLabelStyle lookupPriceTextStyler = null;
		BackgroundLabelStyle lookupTimeTextStyler = null;
		BackgroundLabelStyle lookupLabelTextStyler = null;
		BackgroundLabelStyle priceTextHighStyler = null;
		BackgroundLabelStyle priceTextLowStyler = null;
		BackgroundLabelStyle IndicatorTitleTextStyler = null;
		BackgroundLabelStyle IndicatorTextStyler = null;
		BackgroundLabelStyle IndicatorNoDataTextStyler = null;
		ThemedLabelStyle LowTextStyler = null;
		ThemedLabelStyle HeightTextStyler = null;		
		
		BackgroundLabelStyle lookupWindowKeyStyler = null;
		BackgroundLabelStyle lookupWindowKey2Styler = null;
		BackgroundLabelStyle lookupWindowValueStyler = null;
		BackgroundLabelStyle lookupWindowPriceUpStyler = null;
		BackgroundLabelStyle lookupWindowPriceDownStyler = null;
		
		BackgroundLabelStyle landscapeIndicatorTextStyler = null;
		
		// Frame and grid lines are anti-aliased strokes with the same color and width.
		framLineStyler = new LineStyle(true, Paint.Style.STROKE, gridLineColor, frameLineWidth);
		gridLineStyler = new LineStyle(true, Paint.Style.STROKE, gridLineColor, frameLineWidth);
		
		// The circle is a FILL style whose width slot carries the scaled circle radius; getPaint7
		// passes it on as the stroke width.
		lookupCircleLineStyler = new LineStyle(true, Paint.Style.FILL, lookupPointColor, lookupCircleRadius);
		// Only the lookup cross line turns anti-aliasing off.
		lookupCrossLineStyler = new LineStyle(false, Paint.Style.FILL, lookupLineColor, frameLineWidth);
		// Each label styler gets its own Paint so its background color stays independent; sharing
		// one Paint would leave every styler with the color of the last setColor call.
		Paint bgPaint = new Paint();
		bgPaint.setColor(timeTextColor.background);
		// Axis time labels use font slot 25's typeface with font slot 26's size.
		timeTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, timeTextColor.foreground, tf_font_25, fs_font_26, bgPaint);
				
		Paint bgPaint2 = new Paint();
		bgPaint2.setColor(priceTextTAColor.background);
		// The price-grid styler takes the TA coordinate price color rather than priceTextColor; it
		// becomes mPriceGridTextDefaultStyler, which measureHeight also uses for FrameStyle
		// widths.
		createTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, priceTextTAColor.foreground, tf_font_33, fs_font_29, bgPaint2);

		Paint bgPaint3 = new Paint();
		bgPaint3.setColor(priceTextColor.background);
		// High and low price texts share the coordinate price background but draw their text in
		// the up and down colors.
		priceTextHighStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, upColor, tf_font_33, fs_font_30, bgPaint3);

		Paint bgPaint4 = new Paint();
		bgPaint4.setColor(priceTextColor.background);
		priceTextLowStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, downColor, tf_font_33, fs_font_30, bgPaint4);

		Paint bgPaint5 = new Paint();
		bgPaint5.setColor(lookupPriceTextColor.background);
		// Lookup price and lookup time labels share one color pair and typeface and differ only in
		// text size.
		lookupPriceTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupPriceTextColor.foreground, tf_font_25, fs_font_25, bgPaint5);

		Paint bgPaint6 = new Paint();
		bgPaint6.setColor(lookupPriceTextColor.background);
		lookupTimeTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupPriceTextColor.foreground, tf_font_25, fs_font_26, bgPaint6);
		
		Paint bgPaint7 = new Paint();
		bgPaint7.setColor(lookupLabelTextColor.background);
		// The lookup label styler is stored and copied but is not returned by any getter in this
		// class.
		lookupLabelTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupLabelTextColor.foreground, tf_font_25, fs_font_32, bgPaint7);
	
		Paint bgPaint13 = new Paint();
		bgPaint13.setColor(highTextColor.background);
		// High and low labels get the same font, size, numeric settings and frame line width; they
		// differ only in their text color pair and frame color.
		HeightTextStyler = new ThemedLabelStyle(true, Paint.Style.STROKE, highTextColor.foreground, tf_font_25, fs_font_30, 10, 3, lookupFrameHighLowLineWidth, highFrameColor, bgPaint13);

		Paint bgPaint14 = new Paint();
		bgPaint14.setColor(lowTextColor.background);
		LowTextStyler = new ThemedLabelStyle(true, Paint.Style.STROKE, lowTextColor.foreground, tf_font_25, fs_font_30, 10, 3, lookupFrameHighLowLineWidth, lowFrameColor, bgPaint14);

		Paint bgPaint8 = new Paint();
		bgPaint8.setColor(indicatorTitleColor.background);
		// Indicator title, indicator text and no-data text all use font slot 25's typeface with
		// font slot 32's size, each with its own color pair.
		IndicatorTitleTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, indicatorTitleColor.foreground, tf_font_25, fs_font_32, bgPaint8);

		Paint bgPaint9 = new Paint();
		bgPaint9.setColor(indicatorTextColor.background);
		IndicatorTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, indicatorTextColor.foreground, tf_font_25, fs_font_32, bgPaint9);
		
		Paint bgPaint10 = new Paint();
		bgPaint10.setColor(indicatorNoDataTextColor.background);
		IndicatorNoDataTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, indicatorNoDataTextColor.foreground, tf_font_25, fs_font_32, bgPaint10);
		

		//lookupWindow
		ColorPair lookupWindowKeyColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupWindow_Key); 
		// All five lookup window stylers below use font slot 25's typeface and font slot 27's
		// size, each with its own color entry and background Paint.
		Paint bgPaint11 = new Paint();
		bgPaint11.setColor(lookupWindowKeyColor.background);
		lookupWindowKeyStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupWindowKeyColor.foreground, tf_font_25, fs_font_27, bgPaint11);
		
		ColorPair lookupWindowKey2Color = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupWindow_Key2); 
		Paint bgPaint12 = new Paint();
		bgPaint12.setColor(lookupWindowKey2Color.background);
		lookupWindowKey2Styler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupWindowKey2Color.foreground, tf_font_25, fs_font_27, bgPaint12);
			
		ColorPair lookupWindowValueColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupWindow_Value); 
		Paint bgPaint15 = new Paint();
		bgPaint15.setColor(lookupWindowValueColor.background);
		lookupWindowValueStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupWindowValueColor.foreground, tf_font_25, fs_font_27, bgPaint15);
		
		ColorPair lookupWindowPriceUpColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupWindow_PriceUp); 
		Paint bgPaint16 = new Paint();
		bgPaint16.setColor(lookupWindowPriceUpColor.background);
		lookupWindowPriceUpStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupWindowPriceUpColor.foreground, tf_font_25, fs_font_27, bgPaint16);
		
		ColorPair lookupWindowPriceDownColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupWindow_PriceDown); 
		Paint bgPaint17 = new Paint();
		bgPaint17.setColor(lookupWindowPriceDownColor.background);
		lookupWindowPriceDownStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupWindowPriceDownColor.foreground, tf_font_25, fs_font_27, bgPaint17);	
			
		//LandScape
		ColorPair landscapeIndicatorTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_TAC_color_LandscapeIndicatorText); 
		// Landscape indicator text uses the same typeface and size as the indicator stylers above.
		Paint bgPaint18 = new Paint();
		bgPaint18.setColor(landscapeIndicatorTextColor.background);
		landscapeIndicatorTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, landscapeIndicatorTextColor.foreground, tf_font_25, fs_font_32, bgPaint18);	
		
	
		// Arguments must follow the constructor's parameter order exactly, including the late
		// placement of the no-data styler.
		ChartTheme2 theme = new ChartTheme2(
			overrideFontStyle,
			lineWidth,
			dotRadius,
			bgColor,
			frameBgColor,
			upColor,
			downColor,
			evelColor,
			framLineStyler,
			gridLineStyler,
			lookupCircleLineStyler,
			lookupCrossLineStyler,
			
			timeTextStyler,
			createTextStyler,
			lookupPriceTextStyler,
			lookupTimeTextStyler,
			lookupLabelTextStyler,
			priceTextHighStyler,	
			priceTextLowStyler,
			IndicatorTitleTextStyler,
			IndicatorTextStyler,
			HeightTextStyler,
			LowTextStyler,	
			takBarUp,
			takBarDown,
			takBarEven,
			taBarUp, 
			taBarDown,
			taBarEven,
			indicatorTitleBg, 
			indicatorBg,
			overlapVolumeColor,
			landscapeIndicatorButtonFrameColor,			
			lookupWindowBackgroundColor, 
			
			lookupWindowKeyStyler,
			lookupWindowKey2Styler,
			lookupWindowValueStyler,
			lookupWindowPriceUpStyler,
			lookupWindowPriceDownStyler,
			landscapeIndicatorTextStyler,
			IndicatorNoDataTextStyler,
			indicatorSeperatorColor);

			
		return theme;
	}
	
	/**
	 * Returns the chart background color taken from color_CHA_BG, not a size.
	 */
	@Override
	public int getWidth() {
		return mBackgroundColor;
	}
	/**
	 * Returns the frame background color taken from color_CHA_FrameBG.
	 */
	@Override
	public int getHeight() {
		return mFrameBackgroundColor;
	}
	/**
	 * Returns the up color (field color 2); the two getters below return the down color (field
	 * color 3) and the even color (field color 1).
	 */
	@Override
	public int getPaddingTop() {
		return mUpColor;
	}
	@Override
	public int getPaddingBottom() {
		return mDownColor;
	}
	@Override
	public int getPaddingLeft() {
		return mEvenColor;
	}
	
	/**
	 * Builds a new Paint on every call from the frame line style, so a caller can change it
	 * without affecting the theme, at the cost of one allocation per call.
	 */
	@Override
	public Paint getPaint3() {
		Paint pe = new Paint();
		pe.setAntiAlias(mFramLineStyler.mIsAntAlias);
		pe.setColor(mFramLineStyler.mColor);
		pe.setStrokeWidth(mFramLineStyler.mLineWidth);
		pe.setStyle(mFramLineStyler.mPaintStyle);
		return pe;
	}

	/**
	 * Same approach for the grid line style; with create's values its result matches getPaint3.
	 */
	@Override
	public Paint getPaint4() {
		Paint pe = new Paint();
		pe.setAntiAlias(mGridLineStyler.mIsAntAlias);
		pe.setColor(mGridLineStyler.mColor);
		pe.setStrokeWidth(mGridLineStyler.mLineWidth);
		pe.setStyle(mGridLineStyler.mPaintStyle);
		return pe;
	}

	
	/**
	 * Lookup point paint: FILL style, with the scaled circle radius as its stroke width.
	 */
	@Override
	public Paint getPaint7() {
		Paint pe = new Paint();
		pe.setAntiAlias(mLookupCircleLineStyler.mIsAntAlias);
		pe.setColor(mLookupCircleLineStyler.mColor);
		pe.setStrokeWidth(mLookupCircleLineStyler.mLineWidth);
		pe.setStyle(mLookupCircleLineStyler.mPaintStyle);
		return pe;
	}
	/**
	 * Lookup cross-line paint; anti-aliasing is off because the styler was built with false.
	 */
	@Override
	public Paint getPaint8() {
		Paint pe = new Paint();
		pe.setAntiAlias(mLookupCrossLineStyler.mIsAntAlias);
		pe.setColor(mLookupCrossLineStyler.mColor);
		pe.setStrokeWidth(mLookupCrossLineStyler.mLineWidth);
		pe.setStyle(mLookupCrossLineStyler.mPaintStyle);
		return pe;
	}

	// The text height depends only on the font; the string itself is not measured.
	@Override
	public float measureText(String str) {
		// Because str is never read, an empty or null string gives the same height as any other.
		DefaultTextStyle bs = new DefaultTextStyle();
		bs.setTextSize(mHeightTextStyler.getFontSize());
		bs.setTypeface(mHeightTextStyler.getTypeface());		
		return TextDrawer.measureTextHeight(bs);
	}
	
	/**
	 * Returns the width of str in the price-grid font, despite the method's name; the constructor
	 * uses it for m_priceTextWidth.
	 */
	@Override
	public float measureHeight(String str) {
		DefaultTextStyle bs = new DefaultTextStyle();
		bs.setTextSize(mPriceGridTextDefaultStyler.getFontSize());
		bs.setTypeface(mPriceGridTextDefaultStyler.getTypeface());
		return TextDrawer.measureTextWidth(bs, str);
	}
	
	/**
	 * Converts the stored axis-time styler; the next three getters do the same for the price-grid,
	 * lookup-price and lookup-time stylers.
	 */
	@Override
	public DefaultTextStyle getPaint1() {
		return mTimeTextStyler.toTextStyle();
	}
	
	@Override
	public DefaultTextStyle getPaint2() {
		return mPriceGridTextDefaultStyler.toTextStyle();
	}
	
	@Override
	public DefaultTextStyle getPaint9() {
		return mLookupPriceTextStyler.toTextStyle();
	}
	
	@Override
	public DefaultTextStyle getPaint10() {
		return mLookupTimeTextStyler.toTextStyle();
	}
	
	/**
	 * Frame-triangle style for the high label; getFontInfo2 gives the low label's counterpart.
	 */
	@Override
	public FrameTriangleStyle getFontInfo() {
		return mHeightTextStyler.toFrameTriangleStyle();
	}
	
	@Override
	public FrameTriangleStyle getFontInfo2() {
		return mLowTextStyler.toFrameTriangleStyle();
	}
	
	/**
	 * Passes a fixed density of 160 instead of the device's density, so unlike the other scaled
	 * values this result does not change with display metrics.
	 */
	@Override
	public int getDigits() {
		return  (int)DensityUtils.scaleByDensity(10,160);
	}
	
	/**
	 * Indicator title and indicator text styles, converted on each call.
	 */
	@Override
	public DefaultTextStyle getPaint5() {
		return mIndicatorTitleTextStyler.toTextStyle();
	}
	
	@Override
	public DefaultTextStyle getPaint6() {
		return mIndicatorTextStyler.toTextStyle();
	}
	
	/**
	 * The next six getters return the TAC K-bar up, down and even pairs, then the TAC bar up, down
	 * and even pairs, as shared references.
	 */
	@Override
	public ColorPair getUi5() {
		return mTAKBarUp ;
	}

	@Override
	public ColorPair getUi6() {
		return mTAKBarDown; 
	}
	
	@Override
	public ColorPair getUi7() {
		return mTAKBarEven;
	}
	
	@Override
	public ColorPair getAxisUi() {
		return mTABarUp; 
	}
	

	@Override
	public ColorPair getLabelUi() {
		return mTABarDown; 
	}
	@Override
	public ColorPair getTitleUi() {
		return mTABarEven; 
	}
	
	/**
	 * Returns the data line width; getMinValue returns the dot radius, and create sets both to the
	 * same value.
	 */
	@Override
	public int getMaxValue() {
		return mLineWidth;
	}

	@Override
	public int getMinValue() {
		return mDotRedius;
	}
	
	/**
	 * Returns the shared FrameStyle itself; writing to its public fields changes the theme and
	 * every instance that took it through copyInto.
	 */
	@Override
	public FrameStyle getHelper() {
		return mFrameStyle;
	}
	
	/**
	 * Returns the static LookupRadius, which was scaled at class load rather than per instance.
	 */
	@Override
	public int getPaddingRight() {
		return LookupRadius;
	}
	
	/**
	 * Indicator title button color and, below, indicator text background color.
	 */
	@Override
	public ColorPair getUi3() {
		return mIndicatorTitleBtn; 
	}
	
	@Override
	public ColorPair getUi4() {
		return mIndicatorTextBg; 
	}
	
	/**
	 * Overlap volume color pair, returned as stored.
	 */
	@Override
	public ColorPair getValueUi() {
		return mOverlapVolumeColor;
	}
	
	/**
	 * Lookup window background pair; the five getters below return the key, second key, value,
	 * price-up and price-down text styles for that window.
	 */
	@Override
	public ColorPair getInfoUi() {
		return mLookupWindowBackGroundColor;
	}
	
	@Override
	public DefaultTextStyle getFont1() {
		return mLookupWindowKeyStyler.toTextStyle();
	}
	
	@Override
	public DefaultTextStyle getFont2() {
		return mLookupWindowKey2Styler.toTextStyle();
	}
	
	@Override
	public DefaultTextStyle getFont3() {
		return mLookupWindowValueStyler.toTextStyle();
	}
	
	@Override
	public DefaultTextStyle getFont4() {
		return mLookupWindowPriceUpStyler.toTextStyle();
	}
	
	@Override
	public DefaultTextStyle getFont5() {
		return mLookupWindowPriceDownStyler.toTextStyle();
	}
	
	/**
	 * Landscape indicator text style; getUi1 returns the matching landscape indicator button frame
	 * color.
	 */
	@Override
	public DefaultTextStyle getFont6() {
		return mLandscapeIndicatorTextStyler.toTextStyle();
	}
	
	@Override
	public ColorPair getUi1() {
		return mLandscapeIndicatorButtonFrameColor;
	}
	
	
	/**
	 * No-data text style for indicators; getUi2 returns the indicator separator color.
	 */
	@Override
	public DefaultTextStyle getFont7() {
		return mIndicatorNoDataTextStyler.toTextStyle();
	}
	@Override
	public ColorPair getUi2() {
		return mIndicatorSeperatorColor;
	}
	
	
	/**
	 * Non-static inner class, so each instance stays tied to the ChartTheme2 that created it; its
	 * public fields are set once in the constructor, with a left padding of 0 and a vertical text
	 * padding of 3.
	 */
	public class FrameStyle {
		public int m_frameLeftPedding;
		public int m_lookupRectHight;
		public int m_priceTextWidth;
		public int m_textHight;
		public int m_textPaddingY;
	}
	
	/**
	 * Shallow copy of every instance field: afterwards both themes share the same stylers,
	 * ColorPairs and FrameStyle, and later changes to any shared object show in both; other must
	 * not be null, and static fields are not touched.
	 */
	public void copyInto(ChartTheme2 other) {
		
		other.mUIFont = mUIFont;
		other.mLineWidth = mLineWidth;
		other.mDotRedius = mDotRedius;
		other.mBackgroundColor = mBackgroundColor;
		other.mFrameBackgroundColor = mFrameBackgroundColor;
		other.mUpColor = mUpColor;
		other.mDownColor = mDownColor;
		other.mEvenColor = mEvenColor;
		other.mTimeTextStyler = mTimeTextStyler;
		other.mPriceGridTextDefaultStyler = mPriceGridTextDefaultStyler;
		other.mFramLineStyler = mFramLineStyler;
		other.mGridLineStyler = mGridLineStyler;
		other.mLookupCircleLineStyler = mLookupCircleLineStyler;
		other.mLookupCrossLineStyler = mLookupCrossLineStyler;
		other.mPriceTextHighStyler = mPriceTextHighStyler;
		other.mPriceTextLowStyler = mPriceTextLowStyler;
		other.mLookupPriceTextStyler = mLookupPriceTextStyler;
		other.mLookupTimeTextStyler = mLookupTimeTextStyler;
		other.mLookupLabelTextStyler = mLookupLabelTextStyler;

		other.mIndicatorTitleTextStyler = mIndicatorTitleTextStyler;
		other.mIndicatorTextStyler = mIndicatorTextStyler;
		
		other.mLookupWindowBackGroundColor = mLookupWindowBackGroundColor;
		other.mLookupWindowKeyStyler = mLookupWindowKeyStyler;
		other.mLookupWindowKey2Styler = mLookupWindowKey2Styler;
		other.mLookupWindowValueStyler = mLookupWindowValueStyler;
		other.mLookupWindowPriceUpStyler = mLookupWindowPriceUpStyler;
		other.mLookupWindowPriceDownStyler = mLookupWindowPriceDownStyler;

		other.mLandscapeIndicatorTextStyler = mLandscapeIndicatorTextStyler;
		other.mIndicatorNoDataTextStyler = mIndicatorNoDataTextStyler;	
		
		other.mHeightTextStyler = mHeightTextStyler;
		other.mLowTextStyler = mLowTextStyler;
		
		other.mTAKBarUp = mTAKBarUp; 
		other.mTAKBarDown = mTAKBarDown; 
		other.mTAKBarEven = mTAKBarEven; 
		other.mTABarUp = mTABarUp; 
		other.mTABarDown = mTABarDown; 
		other.mTABarEven = mTABarEven; 
		other.mIndicatorTitleBtn = mIndicatorTitleBtn; 
		other.mIndicatorTextBg = mIndicatorTextBg; 
		other.mOverlapVolumeColor = mOverlapVolumeColor;
		other.mLandscapeIndicatorButtonFrameColor = mLandscapeIndicatorButtonFrameColor;
		other.mIndicatorSeperatorColor = mIndicatorSeperatorColor;
		// The shared FrameStyle still belongs to this source instance, because an inner-class
		// object keeps its creator as its enclosing instance.
		other.mFrameStyle = mFrameStyle;
	}

}
