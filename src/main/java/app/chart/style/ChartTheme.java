/*
 * Builds and holds the colors, fonts and line widths a chart draws with, and hands them out
 * through the ChartStyle getters. createDefault reads font slots, field colors and UI colors from
 * the ThemeManager singleton and scales widths by the display density. It wraps these in
 * LineStyle, BackgroundLabelStyle and ThemedLabelStyle objects and passes them all to the private
 * constructor. Each paint getter builds a new Paint from one line styler per call, and each font
 * getter converts one label styler per call. A theme made with the public no-arg constructor stays
 * empty until copyTo fills it from a populated theme, and its getters need that to have happened
 * first.
 */
package app.chart.style;

import android.content.Context;
import android.graphics.Paint;

import app.chart.ChartStyle;
import app.draw.TextDrawer;
import app.chart.style.api.DefaultTextStyle;
import app.chart.style.api.FrameTriangleStyle;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.TextStyle;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcoreview.view.ResourceIds;

/**
 * Fields are protected, so subclasses and classes in this package can read and replace them
 * directly as well as through copyTo.
 */
public class ChartTheme implements ChartStyle {
    /**
     * Returned unchanged by getPadding; neither constructor sets it, so it stays 3 unless a
     * subclass reassigns it.
     */
    protected int mRetainRangePiexl = 3;
    /**
     * Returned by getPriceRange; set from the fixVolume argument that createDefault receives.
     */
    protected DrawModes.DrawMode mFixVolume;
    protected TextStyle mUIFont;
    protected int mBackgroundColor;
    protected int mFrameBackgroundColor;
    protected int mMinTickDataFillColor;
    protected int mVolumeColor;
    /**
     * Density-independent size that createDefault scales to get the lookup circle's width.
     */
    private static int LookupCircleDpi = 3;
    /**
     * Read by range(); the static block below replaces the 0 before any instance or static method
     * can use the class.
     */
    private static int LookupRadius = 0;
    static{
        // Runs once, when the class first initializes, so ThemeManager must already have display
        // metrics by then, and a later density change is not picked up. The int cast truncates, so
        // a scaled value of 17.9 becomes 17.
        LookupRadius = (int) DensityUtils.scaleByDensity(6.0F, ThemeManager.getInstance().getDisplayMetrics().densityDpi);
    }

    protected LineStyle mMinTickLineStyler;
    protected LineStyle mFramLineStyler;
    protected LineStyle mGridLineStyler;
    protected LineStyle mPreCloseLineStyler;
    protected LineStyle mLookupCircleLineStyler;
    protected LineStyle mLookupCrossLineStyler;

    protected BackgroundLabelStyle mTimeTextStyler;
    protected BackgroundLabelStyle mPriceGridTextDefaultStyler;
    protected BackgroundLabelStyle mPriceGridTextHighStyler;
    protected BackgroundLabelStyle mPriceGridTextLowStyler;
    protected BackgroundLabelStyle mPreCloseTextStyler;
    protected BackgroundLabelStyle mUperLimitTextStyler;
    protected BackgroundLabelStyle mDownLimitTextStyler;
    protected BackgroundLabelStyle mLookupPriceTextStyler;
    protected BackgroundLabelStyle mLookupTimeTextStyler;
    protected BackgroundLabelStyle mLookupLabelTextStyler;

    protected ThemedLabelStyle mHeightTextStyler;
    protected ThemedLabelStyle mLowTextStyler;
    protected BackgroundLabelStyle mLookupWindowKeyStyler;
    protected BackgroundLabelStyle mLookupWindowValueStyler;
    protected BackgroundLabelStyle mLookupWindowPriceUpStyler;
    protected BackgroundLabelStyle mLookupWindowPriceDownStyler;
    protected ColorPair mIndicatorSeperatorColor;

    /**
     * Every value is read from the ThemeManager singleton at call time, so a call after a theme
     * switch yields a theme with the new colors while themes built earlier keep the old ones. All
     * widths are scaled with the current densityDpi and truncated to int.
     */
    public static ChartTheme createDefault(Context context, TextStyle uiFont, DrawModes.DrawMode fixVolume) {//初始化參數

        // Font slots are fetched by index; the returned TextStyle objects supply the typefaces and
        // pixel sizes used by the label stylers below.
        final TextStyle timeStyle = ThemeManager.getInstance().getFont(25);
        final TextStyle hlStyle = ThemeManager.getInstance().getFont(26);
        final TextStyle lookStyle = ThemeManager.getInstance().getFont(27);
        ThemeManager.getInstance().getFont(28);
        final TextStyle windowStyle = ThemeManager.getInstance().getFont(29);

        final android.graphics.Typeface timeTypeface = timeStyle.typeface;
        final android.graphics.Typeface hlTypeface = windowStyle.typeface;
        final android.graphics.Typeface lkTypeface = windowStyle.typeface;

        final float timeTextSize = hlStyle.sizeInPx;
        final float hlTextSize = timeStyle.sizeInPx;
        final float lTextSize = timeStyle.sizeInPx;
        final float lTimeTextSize = hlStyle.sizeInPx;
        final float labelTextSize = lookStyle.sizeInPx;
        final float windowSize = lookStyle.sizeInPx;


        // Field colors 2 and 3 supply only the foreground text color of the high and low price
        // grid labels.
        final int fieldColorPrice = ThemeManager.getInstance().getFieldColor(2).foreground;
        final int fieldColorLow = ThemeManager.getInstance().getFieldColor(3).foreground;
        // Each getUiColor call returns a ColorPair; the int locals keep one side of it, while the
        // ColorPair locals keep both so the foreground can color text and the background can fill
        // a label Paint.
        final int backgroundColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_BG).background;
        final int frameBackgroundColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_FrameBG).background;
        final int gridLineColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_GridLineFG).foreground;
        final int minTickLineColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_TickDataFillColor).foreground;
        final int minTickFillColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_TickDataFillColor).background;
        final int volumeColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_overlapVolumeColor).foreground;
        final int preCloseLineColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_PreCloseLineFG).foreground;
        final ColorPair preCloseTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_PreCloseText);
        final ColorPair timeTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_CoordinateTimeText);
        final ColorPair priceTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_CoordinatePriceText);
        ThemeManager.getInstance().getFieldColor(4);
        ThemeManager.getInstance().getFieldColor(5);
        final int lookupLineColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupCrossLineFG).foreground;
        final int lookupPointColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupPointFG).foreground;
        final ColorPair lookupPriceColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupCroodinateText);
        final ColorPair lookupLabelColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupLabelText);

        final ColorPair lowTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LowText);
        final int lowFrameColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LowFrameFG).foreground;
        final ColorPair highTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_HighText);
        final int highFrameColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_HighFrameFG).foreground;
        final ColorPair uperLimitPriceTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_HighLimitPriceText);
        final ColorPair downLimitPriceTextColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LowLimitPriceText);

        final ColorPair indicatorSeperatorColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_IndicatorSeperatorColor);

        // Frame lines use scaleDimenWidth1 while grid, pre-close and cross lines use
        // scaleDimenWidth; both scale 1.0, so changing one leaves the other lines alone. The int
        // cast drops the fraction, so a scaled 2.75 becomes 2.
        int scaleDimenWidth1 = (int) DensityUtils.scaleByDensity(1.0F, ThemeManager.getInstance().getDisplayMetrics().densityDpi);
        int scaleDimenWidth = (int) DensityUtils.scaleByDensity(1.0F, ThemeManager.getInstance().getDisplayMetrics().densityDpi);
        int scaleDimenWidth2 = (int) DensityUtils.scaleByDensity(2.0F, ThemeManager.getInstance().getDisplayMetrics().densityDpi);
        // The circle width is LookupCircleDpi, 3, scaled by density; it is passed below as the
        // width of a FILL style.
        int circleRadius = (int) DensityUtils.scaleByDensity(LookupCircleDpi, ThemeManager.getInstance().getDisplayMetrics().densityDpi);
        int labelLineRadius = (int) DensityUtils.scaleByDensity(1.0F, ThemeManager.getInstance().getDisplayMetrics().densityDpi);

        // LineStyle arguments are anti-alias flag, paint style, color and pixel width; the
        // min-tick line is the widest here at 2 scaled units.
        final LineStyle minTickLineStyler = new LineStyle(true, Paint.Style.STROKE, minTickLineColor, scaleDimenWidth2);
        final LineStyle frameLineStyler = new LineStyle(true, Paint.Style.STROKE, gridLineColor, scaleDimenWidth1);
        final LineStyle gridLineStyler = new LineStyle(true, Paint.Style.STROKE, gridLineColor, scaleDimenWidth);
        final LineStyle preCloseLineStyler = new LineStyle(true, Paint.Style.STROKE, preCloseLineColor, scaleDimenWidth);
        final LineStyle lookupCircleLineStyler = new LineStyle(true, Paint.Style.FILL, lookupPointColor, circleRadius);
        // The cross line is the only line styler built with anti-aliasing off.
        final LineStyle lookupCrossLineStyler = new LineStyle(false, Paint.Style.FILL, lookupLineColor, scaleDimenWidth);

        // Each label gets its own new Paint colored with the background half of its ColorPair,
        // while the foreground half goes in as the text color, so no two label stylers are handed
        // the same Paint.
        Paint timePaint = new Paint();
        timePaint.setColor(timeTextColor.background);
        final BackgroundLabelStyle timeTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, timeTextColor.foreground, timeTypeface, timeTextSize, timePaint);
        Paint priceTextPaint = new Paint();
        priceTextPaint.setColor(priceTextColor.background);
        final BackgroundLabelStyle priceGridDefaultTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, priceTextColor.foreground, hlTypeface, hlTextSize, priceTextPaint);
        Paint priceHighGridTextPaint = new Paint();
        priceHighGridTextPaint.setColor(priceTextColor.background);
        // The high and low grid labels reuse the price label's background color but take their
        // text color from field colors 2 and 3.
        final BackgroundLabelStyle priceGridHighTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, fieldColorPrice, hlTypeface, hlTextSize, priceHighGridTextPaint);
        Paint priceLowGridTextPaint = new Paint();
        priceLowGridTextPaint.setColor(priceTextColor.background);
        final BackgroundLabelStyle priceGridLowTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, fieldColorLow, hlTypeface, hlTextSize, priceLowGridTextPaint);
        Paint preClosePaint = new Paint();
        preClosePaint.setColor(preCloseTextColor.background);
        final BackgroundLabelStyle preCloseTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, preCloseTextColor.foreground, hlTypeface, hlTextSize, preClosePaint);
        Paint uperLimitPaint = new Paint();
        // The limit labels fill their background Paints from the high and low text colors'
        // foregrounds and draw their text in the limit price colors.
        uperLimitPaint.setColor(highTextColor.foreground);
        final BackgroundLabelStyle uperLimitTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, uperLimitPriceTextColor.foreground, hlTypeface, hlTextSize, uperLimitPaint);
        Paint downLimitPaint = new Paint();
        downLimitPaint.setColor(lowTextColor.foreground);
        final BackgroundLabelStyle downLimitTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, downLimitPriceTextColor.foreground, hlTypeface, hlTextSize, downLimitPaint);
        Paint lPrPaint = new Paint();
        lPrPaint.setColor(lookupPriceColor.background);
        // The lookup price and time labels share lookupPriceColor and timeTypeface and differ only
        // in text size.
        final BackgroundLabelStyle lookupPriceTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupPriceColor.foreground, timeTypeface, lTextSize, lPrPaint);
        Paint lTimePaint = new Paint();
        lTimePaint.setColor(lookupPriceColor.background);
        final BackgroundLabelStyle lookupTimeTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupPriceColor.foreground, timeTypeface, lTimeTextSize, lTimePaint);
        Paint lLabelPaint = new Paint();
        lLabelPaint.setColor(lookupLabelColor.background);
        final BackgroundLabelStyle lookupLabelTextStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupLabelColor.foreground, timeTypeface, labelTextSize, lLabelPaint);
        Paint highLabelPaint = new Paint();
        highLabelPaint.setColor(highTextColor.background);
        // ThemedLabelStyle also takes the constants 10 and 3, the scaled labelLineRadius and a
        // frame color; the high and low labels pass identical numbers and differ only in their
        // colors.
        final ThemedLabelStyle heightTextStyler = new ThemedLabelStyle(true, Paint.Style.STROKE, highTextColor.foreground, timeTypeface, lTimeTextSize, 10, 3, labelLineRadius, highFrameColor, highLabelPaint);
        Paint lowPriceLabelPaint = new Paint();
        lowPriceLabelPaint.setColor(lowTextColor.background);
        final ThemedLabelStyle lowTextStyler = new ThemedLabelStyle(true, Paint.Style.STROKE, lowTextColor.foreground, timeTypeface, lTimeTextSize, 10, 3, labelLineRadius, lowFrameColor, lowPriceLabelPaint);

        // The four lookup-window stylers follow one pattern: one ColorPair, its background on a
        // new Paint, its foreground as text color, all at windowSize with timeTypeface.
        final ColorPair lookupWindowKeyColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupWindow_Key);
        Paint lookupWindowKeyPaint = new Paint();
        lookupWindowKeyPaint.setColor(lookupWindowKeyColor.background);
        final BackgroundLabelStyle lookupWindowKeyStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupWindowKeyColor.foreground, timeTypeface, windowSize, lookupWindowKeyPaint);

        final ColorPair lookupWindowValueColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupWindow_Value);
        Paint lookupWindowValuePaint = new Paint();
        lookupWindowValuePaint.setColor(lookupWindowValueColor.background);
        final BackgroundLabelStyle lookupWindowValueStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupWindowValueColor.foreground, timeTypeface, windowSize, lookupWindowValuePaint);

        final ColorPair lookupWindowPriceUpColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupWindow_PriceUp);
        Paint lookupWindowPriceUpPaint = new Paint();
        lookupWindowPriceUpPaint.setColor(lookupWindowPriceUpColor.background);
        final BackgroundLabelStyle lookupWindowPriceUpStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupWindowPriceUpColor.foreground, timeTypeface, windowSize, lookupWindowPriceUpPaint);

        final ColorPair lookupWindowPriceDownColor = ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LookupWindow_PriceDown);
        Paint lookupWindowPriceDownPaint = new Paint();
        lookupWindowPriceDownPaint.setColor(lookupWindowPriceDownColor.background);
        final BackgroundLabelStyle lookupWindowPriceDownStyler = new BackgroundLabelStyle(true, Paint.Style.STROKE, lookupWindowPriceDownColor.foreground, timeTypeface, windowSize, lookupWindowPriceDownPaint);

        // Arguments are positional and many share a type, so swapping two BackgroundLabelStyle
        // arguments still compiles but routes a style to the wrong getter; keep this order
        // identical to the private constructor's parameter list.
        return new ChartTheme(fixVolume, uiFont, backgroundColor, frameBackgroundColor, minTickFillColor, volumeColor,
                minTickLineStyler, frameLineStyler, gridLineStyler, preCloseLineStyler, lookupCircleLineStyler, lookupCrossLineStyler,
                timeTextStyler, priceGridDefaultTextStyler, priceGridHighTextStyler, priceGridLowTextStyler, preCloseTextStyler, uperLimitTextStyler,
                downLimitTextStyler, lookupPriceTextStyler, lookupTimeTextStyler, lookupLabelTextStyler, heightTextStyler, lowTextStyler,
                lookupWindowKeyStyler, lookupWindowValueStyler, lookupWindowPriceUpStyler, lookupWindowPriceDownStyler, indicatorSeperatorColor);
    }

    /**
     * Leaves every styler and ColorPair null and every color 0; getters such as getWhitePaint or
     * getLineFont dereference the stylers, so call copyTo from a theme made by createDefault
     * before using this one.
     */
    public ChartTheme() {
    }

    /**
     * Stores each argument as given, with no null checks; createDefault is the only caller shown.
     */
    private ChartTheme(DrawModes.DrawMode fixVolume, TextStyle uiFont, int backgroundColor, int frameBackgroundColor, int minTickFillColor, int volumeColor,
                       LineStyle minTickLineStyler, LineStyle frameLineStyler, LineStyle gridLineStyler,
                       LineStyle preCloseLineStyler, LineStyle lookupCircleLineStyler, LineStyle lookupCrossLineStyler, BackgroundLabelStyle timeTextStyler,
                       BackgroundLabelStyle priceGridTextDefaultStyler, BackgroundLabelStyle priceGridTextHighStyler,
                       BackgroundLabelStyle priceGridTextLowStyler, BackgroundLabelStyle preCloseTextStyler, BackgroundLabelStyle uperLimitTextStyler, BackgroundLabelStyle downLimitTextStyler,
                       BackgroundLabelStyle lookupPriceTextStyler, BackgroundLabelStyle lookupTimeTextStyler, BackgroundLabelStyle lookupLabelTextStyler,
                       ThemedLabelStyle heightTextStyler, ThemedLabelStyle lowTextStyler, BackgroundLabelStyle lookupWindowKeyStyler,
                       BackgroundLabelStyle lookupWindowValueStyler, BackgroundLabelStyle lookupWindowPriceUpStyler,
                       BackgroundLabelStyle lookupWindowPriceDownStyler, ColorPair indicatorSeperatorColor) {
        mFixVolume = fixVolume;
        mUIFont = uiFont;
        mBackgroundColor = backgroundColor;
        mFrameBackgroundColor = frameBackgroundColor;
        mMinTickDataFillColor = minTickFillColor;
        mVolumeColor = volumeColor;
        mMinTickLineStyler = minTickLineStyler;
        mFramLineStyler = frameLineStyler;
        mGridLineStyler = gridLineStyler;
        mPreCloseLineStyler = preCloseLineStyler;
        mLookupCircleLineStyler = lookupCircleLineStyler;
        mLookupCrossLineStyler = lookupCrossLineStyler;

        mTimeTextStyler = timeTextStyler;
        mPriceGridTextDefaultStyler = priceGridTextDefaultStyler;
        mPriceGridTextHighStyler = priceGridTextHighStyler;
        mPriceGridTextLowStyler = priceGridTextLowStyler;
        mPreCloseTextStyler = preCloseTextStyler;
        mUperLimitTextStyler = uperLimitTextStyler;
        mDownLimitTextStyler = downLimitTextStyler;
        mLookupPriceTextStyler = lookupPriceTextStyler;
        mLookupTimeTextStyler = lookupTimeTextStyler;
        mLookupLabelTextStyler = lookupLabelTextStyler;

        mHeightTextStyler = heightTextStyler;
        mLowTextStyler = lowTextStyler;

        mLookupWindowKeyStyler = lookupWindowKeyStyler;
        mLookupWindowValueStyler = lookupWindowValueStyler;
        mLookupWindowPriceUpStyler = lookupWindowPriceUpStyler;
        mLookupWindowPriceDownStyler = lookupWindowPriceDownStyler;
        mIndicatorSeperatorColor = indicatorSeperatorColor;
    }

    /**
     * Shares the styler objects by reference, so both themes then hold the same instances.
     * mRetainRangePiexl is not copied; the target keeps its own value, which is 3 for a no-arg
     * instance.
     */
    public void copyTo(ChartTheme theme) {
        // Overwrites the target's fields whether or not it was already populated, so earlier
        // values there are lost and nulls from this theme overwrite them too.
        theme.mFixVolume = mFixVolume;
        theme.mUIFont = mUIFont;
        theme.mBackgroundColor = mBackgroundColor;
        theme.mFrameBackgroundColor = mFrameBackgroundColor;
        theme.mMinTickDataFillColor = mMinTickDataFillColor;
        theme.mVolumeColor = mVolumeColor;

        // Colors above are ints and carry over by value; a styler object changed later through
        // either theme changes what both draw.
        theme.mMinTickLineStyler = mMinTickLineStyler;
        theme.mFramLineStyler = mFramLineStyler;
        theme.mGridLineStyler = mGridLineStyler;
        theme.mPreCloseLineStyler = mPreCloseLineStyler;
        theme.mLookupCircleLineStyler = mLookupCircleLineStyler;
        theme.mLookupCrossLineStyler = mLookupCrossLineStyler;

        theme.mTimeTextStyler = mTimeTextStyler;
        theme.mPriceGridTextDefaultStyler = mPriceGridTextDefaultStyler;
        theme.mPriceGridTextHighStyler = mPriceGridTextHighStyler;
        theme.mPriceGridTextLowStyler = mPriceGridTextLowStyler;
        theme.mPreCloseTextStyler = mPreCloseTextStyler;
        theme.mUperLimitTextStyler = mUperLimitTextStyler;
        theme.mDownLimitTextStyler = mDownLimitTextStyler;
        theme.mLookupPriceTextStyler = mLookupPriceTextStyler;
        theme.mLookupTimeTextStyler = mLookupTimeTextStyler;
        theme.mLookupLabelTextStyler = mLookupLabelTextStyler;

        theme.mHeightTextStyler = mHeightTextStyler;
        theme.mLowTextStyler = mLowTextStyler;

        theme.mLookupWindowKeyStyler = mLookupWindowKeyStyler;
        theme.mLookupWindowValueStyler = mLookupWindowValueStyler;
        theme.mLookupWindowPriceUpStyler = mLookupWindowPriceUpStyler;
        theme.mLookupWindowPriceDownStyler = mLookupWindowPriceDownStyler;
        theme.mIndicatorSeperatorColor = mIndicatorSeperatorColor;
    }

    @Override
    public int getWidth() {
        return mBackgroundColor;
    }

    @Override
    public int getHeight() {
        return mFrameBackgroundColor;
    }

    /**
     * Built fresh from the min-tick styler on each call, so a caller may change the returned Paint
     * without touching the theme; it is the only paint getter that also sets dither and a stroke
     * cap.
     */
    @Override
    public Paint getWhitePaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(mMinTickLineStyler.mIsAntAlias);
        paint.setColor(mMinTickLineStyler.mColor);
        paint.setStrokeWidth(mMinTickLineStyler.mLineWidth);
        paint.setStyle(mMinTickLineStyler.mPaintStyle);
        paint.setDither(true);
        paint.setStrokeCap(Paint.Cap.ROUND);      //圆滑
        return paint;
    }


    @Override
    public Paint getAxisPaint() {
        return null;
    }

    @Override
    public Paint getGridPaint() {
        return null;
    }

    /**
     * Same construction as getWhitePaint but from the frame line styler, without dither or cap.
     */
    @Override
    public Paint getRedPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(mFramLineStyler.mIsAntAlias);
        paint.setColor(mFramLineStyler.mColor);
        paint.setStrokeWidth(mFramLineStyler.mLineWidth);
        paint.setStyle(mFramLineStyler.mPaintStyle);
        return paint;
    }

    /**
     * Built from the grid line styler; a new Paint per call, so a caller drawing every frame pays
     * one allocation per call.
     */
    @Override
    public Paint getGrayPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(mGridLineStyler.mIsAntAlias);
        paint.setColor(mGridLineStyler.mColor);
        paint.setStrokeWidth(mGridLineStyler.mLineWidth);
        paint.setStyle(mGridLineStyler.mPaintStyle);
        return paint;
    }

    /**
     * Built from the pre-close line styler.
     */
    @Override
    public Paint getGreenPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(mPreCloseLineStyler.mIsAntAlias);
        paint.setColor(mPreCloseLineStyler.mColor);
        paint.setStrokeWidth(mPreCloseLineStyler.mLineWidth);
        paint.setStyle(mPreCloseLineStyler.mPaintStyle);
        return paint;
    }

    /**
     * Built from the lookup circle styler, whose FILL style and circleRadius width come from
     * createDefault.
     */
    @Override
    public Paint getBluePaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(mLookupCircleLineStyler.mIsAntAlias);
        paint.setColor(mLookupCircleLineStyler.mColor);
        paint.setStrokeWidth(mLookupCircleLineStyler.mLineWidth);
        paint.setStyle(mLookupCircleLineStyler.mPaintStyle);
        return paint;
    }

    /**
     * Built from the lookup cross styler, the one paint here with anti-aliasing off.
     */
    @Override
    public Paint getYellowPaint() {
        Paint paint = new Paint();
        paint.setAntiAlias(mLookupCrossLineStyler.mIsAntAlias);
        paint.setColor(mLookupCrossLineStyler.mColor);
        paint.setStrokeWidth(mLookupCrossLineStyler.mLineWidth);
        paint.setStyle(mLookupCrossLineStyler.mPaintStyle);
        return paint;
    }

    /**
     * Measures text height in the high label's font size and typeface through TextDrawer, building
     * a new DefaultTextStyle on each call.
     */
    @Override
    public float getBottomPadding() {
        DefaultTextStyle defaultTextStyle = new DefaultTextStyle();
        defaultTextStyle.setTextSize(mHeightTextStyler.getFontSize());
        defaultTextStyle.setTypeface(mHeightTextStyler.getTypeface());
        return TextDrawer.measureTextHeight(defaultTextStyle);
    }

    /**
     * Scales the bottom value by 1.2, so a bottom of 20 px gives a top of 24 px; it remeasures
     * each time through getBottomPadding.
     */
    @Override
    public float getTopPadding() {
        return getBottomPadding() * 1.2f;
    }

    /**
     * Uses the same font as getBottomPadding, so widths measured here agree with the padding
     * heights.
     */
    @Override
    public float measureText(String s) {
        DefaultTextStyle defaultTextStyle = new DefaultTextStyle();
        defaultTextStyle.setTextSize(mHeightTextStyler.getFontSize());
        defaultTextStyle.setTypeface(mHeightTextStyler.getTypeface());
        return TextDrawer.measureTextWidth(defaultTextStyle, s);
    }

    /**
     * Returns the drawing mode createDefault received, or null on a no-arg instance before copyTo.
     */
    @Override
    public DrawModes.DrawMode getPriceRange() {
        return mFixVolume;
    }

    @Override
    public int getPadding() {
        return mRetainRangePiexl;
    }

    /**
     * Each getter returns a new style from toTextStyle, so each call pays an allocation.
     */
    @Override
    public DefaultTextStyle getLineFont() {
        return mTimeTextStyler.toTextStyle();
    }

    @Override
    public DefaultTextStyle getFont1() {
        return mPriceGridTextDefaultStyler.toTextStyle();
    }

    @Override
    public DefaultTextStyle getSmallFont() {
        return mPriceGridTextHighStyler.toTextStyle();
    }

    @Override
    public DefaultTextStyle getBigFont() {
        return mPriceGridTextLowStyler.toTextStyle();
    }

    @Override
    public DefaultTextStyle getTextFont() {
        return mPreCloseTextStyler.toTextStyle();
    }


    @Override
    public DefaultTextStyle getFont2() {
        return mUperLimitTextStyler.toTextStyle();
    }

    @Override
    public DefaultTextStyle getFont3() {
        return mDownLimitTextStyler.toTextStyle();
    }

    @Override
    public DefaultTextStyle getFont4() {
        return mLookupPriceTextStyler.toTextStyle();
    }

    @Override
    public DefaultTextStyle getFont5() {
        return mLookupTimeTextStyler.toTextStyle();
    }

    /**
     * Converts the high themed label styler into a FrameTriangleStyle on each call; getInfo2 does
     * the same for the low one.
     */
    @Override
    public FrameTriangleStyle getInfo1() {
        return mHeightTextStyler.toFrameTriangleStyle();
    }

    @Override
    public FrameTriangleStyle getInfo2() {
        return mLowTextStyler.toFrameTriangleStyle();
    }

    @Override
    public DefaultTextStyle getAxisFont() {
        return mLookupWindowKeyStyler.toTextStyle();
    }

    @Override
    public DefaultTextStyle getTitleFont() {
        return mLookupWindowValueStyler.toTextStyle();
    }

    @Override
    public DefaultTextStyle getValueFont() {
        return mLookupWindowPriceUpStyler.toTextStyle();
    }

    @Override
    public DefaultTextStyle getLabelFont() {
        return mLookupWindowPriceDownStyler.toTextStyle();
    }

    /**
     * Returns the stored ColorPair object itself, the same one copyTo hands to other themes.
     */
    @Override
    public ColorPair getUiConfig() {
        return mIndicatorSeperatorColor;
    }

    @Override
    public int getMarginLeft() {
        return mMinTickDataFillColor;
    }

    @Override
    public int getMarginRight() {
        return mVolumeColor;
    }

    /**
     * Unlike the widths in createDefault, this ignores the device density, so the value is the
     * same on every screen; it is recomputed on each call.
     */
    @Override
    public int getSpacing() {
        // 10dp at the baseline density of 160 dpi
        return (int) DensityUtils.scaleByDensity(10.0F, 160);
    }

    @Override
    public DefaultTextStyle getFont6() {
        return mLookupLabelTextStyler.toTextStyle();
    }

    /**
     * Returns the radius fixed at class load; being static, it is shared by all instances and
     * untouched by copyTo.
     */
    @Override
    public int range() {
        return LookupRadius;
    }
}
