/*
 * Draws and handles touch for the title strip and value readout shared by the indicator panes of a
 * trading chart, leaving each indicator's own plot to subclasses through the abstract recalculate,
 * drawContent, drawOverlay, release and getTitle. The owner pushes state in through setters:
 * styler, context, rects, scales, the data agent, intraday data, copied record lists and the
 * current indicator with its ChartParam. getLookupRect must run first, because it derives
 * mTitleRect and mLookupRec, and drawTitle, the touch handlers and every lookup bitmap read those
 * two rects. handleTouch turns gestures on the title into a click callback, a delayed long-press
 * favourite toggle, or a double tap anywhere in the frame. getLookupBitmap finds a data index,
 * either the latest or the one nearest a touched time, and renders each enabled line's label,
 * change marker and value into a bitmap.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Toast;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.AppContextHolder;
import com.garnebex.djcore.data.AppDebug;
import com.garnebex.djcore.data.AppObjectStore;
import com.garnebex.djcore.data.DataTableType;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.TickIndicator;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.data.uiconfig.UIConfig;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.thread.MainThread;
import com.garnebex.djcore.util.DensityUtils;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.Edges.Edge;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.TickRecord;
import com.garnebex.djmodechart2.chart.ChartDataPoint;
import com.garnebex.djmodechart2.chart.MinBaseDiffRecord;
import com.garnebex.djmodechart2.chart.MinuteBarRecord;
import com.garnebex.djmodechart2.chart.TradeChartView;
import com.garnebex.djmodechart2.chart.drawer.scale.PriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.SubChartTouchDispatcher;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.DataSeries;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.b.BarLayout;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.IChartDataAgent;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.LineDataStore;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.param.ChartParam;
import com.garnebex.djmodechart2.chart.param.ChartIndicatorManager;
import com.garnebex.djmodechart2.chart.param.ChartTabConfig;
import com.garnebex.djmodechart2.chart.param.IndicatorManager;
import com.garnebex.djtamodule.ta.util.TAUtils;
import app.chart.ChartSettings;
import app.chart.PriceConverter;
import app.chart.data.TimePoint;
import app.chart.render.ChartHandler;
import d.a.b.a.layout.TradeTimeXMapper;
import app.chart.style.api.DefaultArrowStyle;
import app.chart.style.api.DefaultTextStyle;
import app.draw.TextDrawer;
import app.draw.TriangleDrawer;

import dj.util.Triple;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the dispatcher's child touch listener, so touch events routed here are tested against
 * mTitleRect, mLookupRec and mFrameRect. Until getLookupRect has run, the two hit tests return
 * false and handleTouch declines every event.
 */
public abstract class AbstractIndicatorDrawer implements SubChartTouchDispatcher.ChildTouchListener {

    /**
     * Shared by all instances. Debug lines are written only when AppDebug logging is enabled, but
     * the double-tap lines are logged at info level on every test.
     */
    private static final Logger logger = LoggerFactory.getLogger(AbstractIndicatorDrawer.class);

    /**
     * Limits in milliseconds for a double tap, used by isDoubleTap. The gap must be strictly
     * between 40 and 300, so a gap of 120 passes while gaps of exactly 40 or 300 fail.
     */
    private static final int DOUBLE_TAP_TIMEOUT = 300;
    private static final int DOUBLE_TAP_MIN_TIME = 40;

    /**
     * These pixel sizes are computed once at class load from the theme's display density, and the
     * int cast drops any fraction of the scaled value. twoDpPixel is the left margin of every
     * lookup bitmap, and twentyDpPixel is the distance limit for a double tap.
     */
    protected final static int oneDpPixel = (int)DensityUtils.scaleByDensity(1f, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);
    protected final static int twoDpPixel = (int)DensityUtils.scaleByDensity(2f, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);
    protected final static int twentyDpPixel = (int)DensityUtils.scaleByDensity(20f, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);


    /**
     * When false, drawTitleBackground, drawTitle and drawBottomSeparator return at once, and
     * getLookupBitmap and the four message-bitmap methods return null.
     */
    protected boolean mbDrawIndicatorArea = true;

    /**
     * The whole drawer frame. A double tap counts only when the down lands inside it, and an up is
     * kept for the next double-tap test only when it lands inside it.
     */
    protected Rect mFrameRect;
    /**
     * Supplied by the owner. A zero width and zero height makes getLookupRect produce empty title
     * and lookup rects.
     */
    protected Rect mTopSpaceRect;
    /**
     * Derived in getLookupRect as the indicator button area. Touches inside it drive the click and
     * long-press logic.
     */
    protected Rect mTitleRect;
    /**
     * Derived in getLookupRect to the right of the title. Its height is the height of every lookup
     * bitmap, so an empty rect makes those methods return null.
     */
    protected Rect mLookupRec;
    /**
     * The value handleTouch returns for the event it is processing. reset() clears it.
     */
    protected boolean mIsHandleTouchEvent = false;

    /**
     * When false, getLookupBitmap shows the no-support message, and findLastValidIndex,
     * findNearestValidTime and getLatestIndex return their not-found values.
     */
    protected boolean mIsSupport;

    /**
     * Selects IndicatorManager over ChartIndicatorManager for favourites and chooses which chart
     * name table is read. It is also passed to ChartTabConfig.
     */
    protected boolean mIsOddMode;

    /**
     * Supplies the drawing sequence of line indices and which lines are enabled. Every index
     * search and the lookup readout iterate it.
     */
    protected ChartParam mParam;
    /**
     * Its mid keys every data-agent query and name lookup. drawTitle, the up branch of handleTouch
     * and the lookup methods call getMid() on it, so setChart must run first.
     */
    protected TickIndicator mChart;
    protected StockDetail mSymbolInfo;

    protected PriceConverter mFormatter;

    // text
    public static String EmptyString = null;
    /**
     * Static and shared, filled once by the first constructor from theme text. InVaildString is
     * the label shown for a line whose value is invalid.
     */
    public static String InVaildString = null;

    // default line color
    protected static int [] mDefaultLineColor = null;
    /**
     * Static, so setEnableChangeIndicator changes every drawer at once. It gates the long-press
     * toggle, the click callback, the title icon and the text layout used for sub charts.
     */
    protected static boolean mbEnableChangeIndicator = true;

    protected int mPriceTextWidth;
    /**
     * Tells main chart from sub chart. It starts as MAIN_CHART in the constructor and is changed
     * by setSettingMode.
     */
    protected ChartTabConfig mChartSettingModeType;

    /**
     * Time and price layout objects, stored for subclasses. reset() sets mTimePosition and
     * mPricePosition back to null.
     */
    protected BarLayout mTimePosition;
    protected TradeTimeXMapper mTimeRangePosition;
    protected PriceScale mPricePosition;

    /**
     * Visible range set by setRange and kept for subclasses.
     */
    protected int mStartIndex;
    protected int mRangeSize;

    // chart data
    protected DataSeries mChartIntradayData;
    /**
     * Each list starts empty, and its setter replaces it with a shallow clone of the argument.
     * Later adds or removals in the caller's list do not show here, but the records themselves are
     * shared. A null argument keeps the previous list.
     */
    protected ArrayList<TickRecord> mTick55DataList = new ArrayList<TickRecord>();         //開高低
    protected ArrayList<MinuteBarRecord> mTick60DataList = new ArrayList<MinuteBarRecord>();    //量
    protected ArrayList<MinBaseDiffRecord> mTick62DataList = new ArrayList<MinBaseDiffRecord>();   //內外盤
    protected ArrayList<ChartDataPoint> mRefProductDataList = new ArrayList<ChartDataPoint>();

    protected boolean mbDrawFullWidth = true;

    /**
     * Source of every indicator value and index. Without it the lookup methods return null and the
     * index searches return not-found.
     */
    protected IChartDataAgent mChartDataAgent;

    /**
     * Strings and colours are loaded before anything else, and the tab config always starts as
     * MAIN_CHART. Subclasses can rely on the statics being filled once construction returns.
     */
    public AbstractIndicatorDrawer(ChartSettings styler, boolean isOdd) {
        mIsOddMode = isOdd;
        initStrings();
        initDefaultLineColors();
        mStyler = styler;
        mChartSettingModeType = new ChartTabConfig(mIsOddMode);
        mChartSettingModeType.setSettingModeType(ChartTabConfig.MAIN_CHART);
    }

    /**
     * Runs its body only while EmptyString is null. Both strings are fetched in the same block, so
     * InVaildString is filled along with it.
     */
    private void initStrings() {
        if (EmptyString == null) {
            EmptyString = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_GEN_Default);
            InVaildString = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_TAT_NoData);
        }
    }

    /**
     * Fills the six shared colours only on first use. getLineColor indexes this array directly, so
     * valid line numbers are 0 to 5.
     */
    private void initDefaultLineColors() {
        if (null == mDefaultLineColor) { 
            mDefaultLineColor = new int[6];
            mDefaultLineColor[0] = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_Indicator1).foreground;
            mDefaultLineColor[1] = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_Indicator2).foreground;
            mDefaultLineColor[2] = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_Indicator3).foreground;
            mDefaultLineColor[3] = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_Indicator4).foreground;
            mDefaultLineColor[4] = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_Indicator5).foreground;
            mDefaultLineColor[5] = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_Indicator6).foreground;
        }
    }

    public void setSymbolInfo(StockDetail symbolInfo) {
        mSymbolInfo = symbolInfo;
    }
    
    /**
     * Clears the layout and data objects, so the owner must set them again before the next draw.
     * Rects, the data agent, the chart and the record lists are kept.
     */
    public void reset() {
        mTimePosition = null;
        mPricePosition = null;
        mChartIntradayData = null;
        mIsHandleTouchEvent = false;
    }

    public void setSettingMode(int settingModeType) {
        mChartSettingModeType.setSettingModeType(settingModeType);
    }

    protected ChartSettings mStyler;

    /**
     * The context is needed by loadDrawable, by drawTitle for orientation, and by the long-press
     * runnable for its toast.
     */
    public void setContext(Context context) {
        mContext = context;
    }
    public void setRange(int startPanel, int rangeSize) {
        mStartIndex = startPanel;
        mRangeSize = rangeSize;
    }

    public void setTimePosition(BarLayout bar) {
        mTimePosition = bar;
    }

    public void setTimeRangePosition(TradeTimeXMapper mapper) {
        mTimeRangePosition = mapper;
    }

    public void setChartDataAgent(IChartDataAgent dataAgent) {
        mChartDataAgent = dataAgent;
    }

    public void setPricePosition(PriceScale scale) {
        mPricePosition = scale;
    }

    public void setTopSpaceRect(Rect rect) {
        mTopSpaceRect = rect;
    }

    public void setFrameRect(Rect rect) {
        mFrameRect = rect;
    }

    public void setPriceTextWidth(int width) {
        mPriceTextWidth = width;
    }

    /**
     * Sets the indicator and its parameters together, so the mid and the line sequence always
     * describe the same chart.
     */
    public void setChart(TickIndicator type, ChartParam param) {
        mChart = type;
        mParam = param;
    }

    public void setSupport(boolean bSupport) {
        mIsSupport = bSupport;
    }
    
    public void setChartIntradayData(DataSeries intradayData) {
        mChartIntradayData = intradayData;
    }

    /**
     * The clone is unchecked because ArrayList.clone returns Object.
     */
    public void setTick55DataList(ArrayList<TickRecord> tick55DataList)
    {
        if(null != tick55DataList) {
            mTick55DataList = (ArrayList<TickRecord>)tick55DataList.clone();
        }
    }
    public void setTick60DataList(ArrayList<MinuteBarRecord> tick60DataList)
    {
        if(null != tick60DataList) {
            mTick60DataList = (ArrayList<MinuteBarRecord>)tick60DataList.clone();
        }
    }
    public void setTick62DataList(ArrayList<MinBaseDiffRecord> tick62DataList)
    {
        if(null != tick62DataList) {
            mTick62DataList = (ArrayList<MinBaseDiffRecord>)tick62DataList.clone();
        }
    }

    public void setRefProductDataList(ArrayList<ChartDataPoint> dataList) {
        if (null != dataList) {
            mRefProductDataList = (ArrayList<ChartDataPoint>)dataList.clone();
        }
    }

    // 取得 IndicatorTitle 顯示區域
    public Rect getLookupRect() {

        // A top space of 0 by 0 yields empty title and lookup rects, and getLookupBitmap then
        // returns null because the lookup height is 0. Otherwise the title takes a themed width at
        // the top-left, with its height chosen by main or sub mode.
        if (mTopSpaceRect.width() == 0 && mTopSpaceRect.height() == 0) {
            mTitleRect = new Rect(0, 0, 0, 0);
            mLookupRec = new Rect(0,0,0,0);
        } else {
            // These alignment settings persist on the shared paint5 style object. drawTitle and
            // drawBottomSeparator apply the same settings again before they draw.
            DefaultTextStyle styler5 = mStyler.getPaint5();
            styler5.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
            styler5.setTextHorizontalAlign(Paint.Align.CENTER);
            styler5.setTextVerticalAlign(VerticalAlignment.CENTER);

            int titleWidth = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_ta_mode_title_indicator_title_width);
            int titleHeight;
            if (mChartSettingModeType.isMainChart()) {
                titleHeight = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_ta_mode_title_indicator_height_main_chart);
            } else {
                titleHeight = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_ta_mode_title_indicator_height_sub_chart);
            }
            mTitleRect = new Rect(mTopSpaceRect.left, mTopSpaceRect.top, mTopSpaceRect.left + titleWidth, mTopSpaceRect.top + titleHeight);

            // The lookup area runs from the title's right edge to the top space's right edge and
            // shares the title's rows.
            mLookupRec = new Rect(mTitleRect.right, mTitleRect.top, mTopSpaceRect.right, mTitleRect.bottom);
            // The vertical inset shrinks the lookup area to the button height, and integer
            // division drops half a pixel. For a title of 40 and a button of 28 the inset is 6 on
            // each side, giving 28, while a title of 41 gives an inset of 6 and a height of 29.
            mLookupRec.inset(0, (mTitleRect.height() - mIndicatorButtonHeight)/2);
        }
        return mLookupRec;
    }

    /**
     * Fills a strip from x 0 to the top space's right edge across the title rows with paint6's
     * background colour. A new Paint is used, so the shared paint6 is left as it was.
     */
    public void drawTitleBackground(Canvas canvas) {
        if (!mbDrawIndicatorArea) return;

        int bgColor = mStyler.getPaint6().getBackgroundPaint().getColor();
        Paint bgPaint = new Paint();
        bgPaint.setColor(bgColor);

        Rect bgRect = new Rect();
        bgRect.left = 0;
        bgRect.top = mTitleRect.top;
        bgRect.right = mTopSpaceRect.right;
        bgRect.bottom = mTitleRect.bottom;
        canvas.drawRect(new RectF(bgRect), bgPaint);
    }
    /**
     * Draws the button outline and fill, the indicator name and an optional favourite icon. It
     * needs getLookupRect, setChart and setContext to have run.
     */
    public void drawTitle(Canvas canvas) {

        if(!mbDrawIndicatorArea)return;

        DefaultTextStyle styler5 = mStyler.getPaint5();
        styler5.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
        styler5.setTextHorizontalAlign(Paint.Align.CENTER);
        styler5.setTextVerticalAlign(VerticalAlignment.CENTER);

        // The colour is captured before the shader is set, and it becomes the border colour.
        // Setting the shader changes the shared paint5 background paint for later users as well.
        Paint bgPaint = styler5.getBackgroundPaint();
        int color = bgPaint.getColor();

        ColorPair ui3ColorPair = mStyler.getUi3();

        bgPaint.setStyle(Paint.Style.FILL);
        // The gradient runs vertically over the title rows, going from foreground at the top to
        // background at the middle and back to foreground at the bottom.
        bgPaint.setShader(new LinearGradient(0, mTitleRect.top, 0, mTitleRect.bottom, new int[]{ui3ColorPair.foreground, ui3ColorPair.background, ui3ColorPair.foreground}, new float[]{0f, 0.5f, 1f}, Shader.TileMode.MIRROR));

        UIConfig uiConfig = (UIConfig)AppObjectStore.get(DataTableType.UIConfig);
        String chartName = "";
        if(null != mChart) {
            // The name is looked up by mid in the table for the current mode. A missing entry
            // becomes an empty string, so text drawing never gets null.
            chartName = uiConfig.getChartParamNames(mIsOddMode).get(mChart.getMid());
            if (chartName == null) {
                chartName = "";
            }
        }
        // Before the query, the matching manager refreshes its data. The result chooses between
        // the active and the plain icon.
        boolean show = true;
        int chart_id = mChart.getMid();
        if (mIsOddMode) {
            mChartOddIndicatorManager.refreshChartData(true);
            show = mChartOddIndicatorManager.isIndicatorEnabled(chart_id);
        } else {
            mChartIndicatorManager.refreshIndicatorData(true);
            show = mChartIndicatorManager.hasIndicator(chart_id);
        }

        Drawable drawable = null;
        int buttonWidth = 0;
        int buttonHeight = 0;

        // 收藏按鈕
        if (mbEnableChangeIndicator && mbShowFavIconOnIndicatorButton) {
            // The icon is loaded only when both the change flag and the icon flag are set.
            // Otherwise the button width stays 0 and the title text keeps the full button width.
            if (show) {
                drawable = (BitmapDrawable)loadDrawable(AppResources.DrawableRes.icon_28_e_01_select_active);
            } else {
                drawable = (BitmapDrawable)loadDrawable(AppResources.DrawableRes.icon_28_e_01);
            }

            if (null != drawable) {
                buttonWidth = ((BitmapDrawable)drawable).getBitmap().getWidth();
                buttonHeight = ((BitmapDrawable)drawable).getBitmap().getHeight();
            }
        } else {
            buttonWidth = 0;
            buttonHeight = 0;
        }

        // Border
        int currentOrientation = mContext.getResources().getConfiguration().orientation;
        // The border is a 1dp anti-aliased stroke. In landscape it takes ui1's foreground instead
        // of the captured paint5 colour.
        int INDICATOR_BUTTON_BORDER_WIDTH_DP_VALUE = 1;
        int borderWidth = (int)DensityUtils.scaleByDensity(INDICATOR_BUTTON_BORDER_WIDTH_DP_VALUE, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(borderWidth);
        paint.setColor(color);

        // 橫向時描邊使用 ui1
        if (Configuration.ORIENTATION_LANDSCAPE == currentOrientation) {
            paint.setColor(mStyler.getUi1().foreground);
        }

        // 非橫向時填滿 indicator button 底色
        boolean bNeedToFillIndicatorButtonBackgroundColor = true;
        // When the orientation value equals 2 the button is only outlined. For any other value the
        // same rounded rect is drawn again filled in the stroke colour.
        if (2 == currentOrientation) {

            bNeedToFillIndicatorButtonBackgroundColor = false;
        }

        RectF indicatorButtonRect = new RectF(mTitleRect);
        // The horizontal inset is the themed margin, and the vertical inset centres a band of
        // mIndicatorButtonHeight. A title of 40 with a button of 28 insets 6 px at the top and
        // bottom.
        indicatorButtonRect.inset(mIndicatorButtonMarginH, (int)((indicatorButtonRect.height() - mIndicatorButtonHeight)/2f));
        int RADIUS = 5;
        canvas.drawRoundRect(indicatorButtonRect, RADIUS, RADIUS, paint);
        if (bNeedToFillIndicatorButtonBackgroundColor) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(indicatorButtonRect, RADIUS, RADIUS, paint);
        }

        // not main chart
        Rect titleRect = new Rect(mTitleRect);
        // Sub charts with changing enabled fit the name into the button minus the icon width, and
        // otherwise auto-size it into the whole title. Main charts in portrait auto-size into the
        // button minus the icon, and in other orientations use font6 across the whole title.
        if (!mChartSettingModeType.isMainChart()) {
            if (mbEnableChangeIndicator) {
                Rect title = new Rect();
                title.set(mTitleRect);
                title.inset(mIndicatorButtonMarginH, (int)((indicatorButtonRect.height() - mIndicatorButtonHeight)/2f));
                title.right -= buttonWidth;
                TextDrawer.drawFittedText(canvas, styler5, chartName, title, titleRect, false, 0);
            } else {
                if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
                    TextDrawer.drawAutoSizedText(canvas, styler5, chartName, titleRect, false, 0);
                } else {
                    TextDrawer.drawAutoSizedText(canvas, mStyler.getFont6(), chartName, titleRect, false, 0);
                }
            }
        } else {
            if (mChartSettingModeType.isMainChart()) {
                Rect title = new Rect();
                title.set(mTitleRect);
                title.inset(mIndicatorButtonMarginH, (int)((indicatorButtonRect.height() - mIndicatorButtonHeight)/2f));
                title.right -= buttonWidth;
                if (Configuration.ORIENTATION_PORTRAIT == currentOrientation) {
                    TextDrawer.drawAutoSizedText(canvas, styler5, chartName, title, false, 0);
                } else {
                    TextDrawer.drawAutoSizedText(canvas, mStyler.getFont6(), chartName, titleRect, false, 0);
                }
            }
        }

        // draw button image after drawString()
        // 不等於主圖再進行繪製動作
        if (!mChartSettingModeType.isMainChart() && (mbEnableChangeIndicator)) {
            // The icon is drawn after the text so it sits on top. It is right-aligned to the
            // title, centred vertically, and drawn only for sub charts.
            if (drawable != null) {
                int buttonX = mTitleRect.right - buttonWidth;
                int buttonY = mTitleRect.top + (mTitleRect.height() - buttonHeight)/2;
                drawable.setBounds(buttonX, buttonY, buttonX + buttonWidth, buttonY + buttonHeight);
                drawable.draw(canvas);
            }
        }
    }
    /**
     * Draws a line one pixel above the title's bottom across the top space's width, only when the
     * AppConfig flag is on. The shared paint4 is recoloured to ui2's foreground in the process.
     */
    public void drawBottomSeparator(Canvas canvas) {

        if(!mbDrawIndicatorArea)return;

        ColorPair ui2ColorPair = mStyler.getUi2();

        DefaultTextStyle styler5 = mStyler.getPaint5();
        styler5.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
        styler5.setTextHorizontalAlign(Paint.Align.CENTER);
        styler5.setTextVerticalAlign(VerticalAlignment.CENTER);

        styler5.getBackgroundPaint().getColor();

        RectF titleRect = new RectF(mTitleRect);

        Paint paint = mStyler.getPaint4();
        paint.setColor(ui2ColorPair.foreground);

        AppContextHolder.getInstance();
        // draw separator line at chart bottom area
        if (AppConfig.mbShowMainChartIndicatorBottomSeparate) {
            canvas.drawLine(mTopSpaceRect.left, titleRect.bottom - 1, mTopSpaceRect.right, titleRect.bottom - 1, paint);
        }
    }

    /**
     * Returns null for ids of 0 or less. inScaled is false, so the bitmap keeps its resource pixel
     * size, and drawTitle uses those raw pixel dimensions for the icon.
     */
    protected Drawable loadDrawable(int id) {
        Drawable drawable = null;
        if (id > 0) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), id, options);
            drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        }
        return drawable;
    }

    protected Context mContext = null;

    /**
     * Posted on a down inside the title and run after LONGPRESS_INTERVAL unless a move out of the
     * title, an up or a cancel removes it first. It returns at once for the main chart, in odd
     * mode or without a context.
     */
    class LongPressDetectRunnable implements Runnable {
        public void run() {
            if(!mbEnableChangeIndicator) return;

            if(mChartSettingModeType.isMainChart()) return;
            if (mIsOddMode) return;

            if(null == mContext) {
                if (AppDebug.isLogEnabled()) {
                    logger.debug("IndicatorButtonLongPressDetectRunnable::run(), mContext is null.");
                }
                return;
            }

            boolean no_more_quota = false;
            boolean show = true;
            int chart_id = mChart.getMid();
            if (mIsOddMode) {
                no_more_quota = !mChartOddIndicatorManager.canAddFavorite(chart_id);
            } else {
                // Without quota, the exceed-limit listener is cleared and the popup flag is set
                // without showing a toast. The flag still stops the following up from counting as
                // a click.
                no_more_quota = !mChartIndicatorManager.canAddIndicator(chart_id);
            }

            if (no_more_quota) {
                if (mIsOddMode) {
                    mChartOddIndicatorManager.setExceedLimitListener(null);
                } else {
                    mChartIndicatorManager.setExceedLimitListener(null);
                }
                mbPopupedToastMessage = true;
            } else {
                if (mIsOddMode) {
                    no_more_quota = !mChartOddIndicatorManager.isFavoriteEnabled();
                } else {
                    // If favourites are not loaded, nothing happens and the flag stays false, so
                    // the up that follows still fires the click listener.
                    no_more_quota = !mChartIndicatorManager.isFavoriteLoaded();
                }

                if (!no_more_quota) {
                    if (mIsOddMode) {
                        show = mChartOddIndicatorManager.isIndicatorEnabled(chart_id);
                    } else {
                        show = mChartIndicatorManager.hasIndicator(chart_id);
                    }

                    String messagePopup = "";
                    // An indicator that is already a favourite is removed, and one that is not is
                    // added through setSystemGroup. The toast text matches the action taken.
                    if (show) {
                        if (mIsOddMode) {
                            mChartOddIndicatorManager.removeFavorite(chart_id);
                        } else {
                            mChartIndicatorManager.removeIndicator(chart_id);
                        }
                        messagePopup = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.longpress_indicator_button_remove_fav_indicator);
                    } else {
                        if (mIsOddMode) {
                            mChartOddIndicatorManager.addFavorite(chart_id);
                        } else {
                            mChartIndicatorManager.setSystemGroup(chart_id);
                        }
                        messagePopup = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.longpress_indicator_button_add_fav_indicator);
                    }

                    // The callback is notified only after the favourite set has changed, and
                    // before the toast is shown.
                    if (mEventableCallback != null) {
                        mEventableCallback.handle(144, null);
                    }
                    Toast.makeText(mContext, messagePopup, Toast.LENGTH_LONG).show();
                    // Marking the toast stops handleTouch's up branch from treating this press as
                    // a click.
                    mbPopupedToastMessage = true;
                }
            }
        }
    }

    public void setIndicatorButtonClickListener(TradeChartView.IndicatorClickListener listener) {
        mIndicatorButtonClickListener = listener;
    }

    public void setChartDoubleTapListener(TradeChartView.DoubleTapListener listener) {
        mChartDoubleTapListener = listener;
    }

    protected LongPressDetectRunnable mIndicatorButtonLongPressDetectRunnable = null;
    /**
     * The delay in milliseconds before the long-press runnable runs.
     */
    protected int LONGPRESS_INTERVAL = 500;
    /**
     * Set only by a down inside the title and cleared on up or cancel. While it is set, moves
     * outside the title are still claimed.
     */
    protected boolean mbIsPressing = false;
    protected TradeChartView.IndicatorClickListener mIndicatorButtonClickListener;
    protected ChartHandler mEventableCallback = null;
    /**
     * Set by the long-press runnable. The up branch checks it to suppress the click, then clears
     * it.
     */
    protected boolean mbPopupedToastMessage = false;
    protected TradeChartView.DoubleTapListener mChartDoubleTapListener;

    /**
     * A private copy made with MotionEvent.obtain, which this class recycles when it replaces the
     * copy. It holds the last up that landed inside mFrameRect, or null.
     */
    private MotionEvent mPreviousUpEvent = null;

    /**
     * Returns whether this drawer consumes the event. It returns false until getLookupRect has
     * produced mTitleRect.
     */
    @Override
    public boolean handleTouch(View v, MotionEvent event) {

        if (mTitleRect == null) {
            mIsHandleTouchEvent = false;
            return mIsHandleTouchEvent;
        }

        // The mask strips the pointer index, so secondary-pointer actions are not matched by these
        // branches.
        int actionEvent = event.getAction() & MotionEvent.ACTION_MASK;
        if (actionEvent == MotionEvent.ACTION_DOWN) {
            if (AppDebug.isLogEnabled())
                logger.debug("<onTouch> down, mPreviousUpEvent({})", mPreviousUpEvent);

            int x = (int)event.getX();
            int y = (int)event.getY();

            // A down on the title resets the popup flag and arms the long press. It returns true
            // only when changing indicators is enabled.
            if (mTitleRect.contains(x, y)) {
                mIsHandleTouchEvent = false;
                mbPopupedToastMessage = false;
                if (mbEnableChangeIndicator) {
                    mIsHandleTouchEvent = true;
                    mIndicatorButtonLongPressDetectRunnable = new LongPressDetectRunnable();
                    MainThread.postDelayed(mIndicatorButtonLongPressDetectRunnable, LONGPRESS_INTERVAL);
                }
                mbIsPressing = true;

            } else {
                mIsHandleTouchEvent = false;
            }

            // A copy of the down is compared with the stored up. A double tap inside the frame
            // notifies the listener with the tab config and claims the event. The copy is recycled
            // right after the test.
            MotionEvent currentUpEvent = MotionEvent.obtain(event);
            if (null != mPreviousUpEvent && isDoubleTap(mPreviousUpEvent, currentUpEvent)) {
                if (mFrameRect != null) {
                    if (mFrameRect.contains(x, y)) {
                        if (mChartDoubleTapListener != null) {
                            logger.info("Enter AbsIndicatorDrawer DoubleTap");
                            mChartDoubleTapListener.onDoubleTap(mChartSettingModeType);
                            mIsHandleTouchEvent = true;
                        }
                    }
                }
            }
            currentUpEvent.recycle();
        } else if (actionEvent == MotionEvent.ACTION_MOVE) {

            int x = (int)event.getX();
            int y = (int)event.getY();

            // Moves inside the title are claimed. Outside it they are claimed only while a press
            // that began on the title is still active.
            if (mTitleRect.contains(x, y)) {
                mIsHandleTouchEvent = true;
            } else {
                if (mbIsPressing) {
                    mIsHandleTouchEvent = true;
                } else {
                    mIsHandleTouchEvent = false;
                }

                // remove long press if over indicator button
                if (mbEnableChangeIndicator) {
                    // Leaving the title cancels the pending long press, so the favourite toggle
                    // needs the finger to stay on the button.
                    MainThread.cancel(mIndicatorButtonLongPressDetectRunnable);
                    mIndicatorButtonLongPressDetectRunnable = null;
                }
            }
        } else if (actionEvent == MotionEvent.ACTION_UP) {
            if (AppDebug.isLogEnabled()) 
                logger.debug("<onTouch> up");

            MotionEvent upEvent = MotionEvent.obtain(event);

            // The pending long press is always cancelled on up, so a release before 500 ms never
            // runs the runnable.
            MainThread.cancel(mIndicatorButtonLongPressDetectRunnable);
            mIndicatorButtonLongPressDetectRunnable = null;

            int x = (int)event.getX();
            int y = (int)event.getY();

            // A click needs the down and the up both on the title and no long-press action in
            // between. The listener receives the current setting mode type, and only when changing
            // is enabled.
            if (mTitleRect.contains(x, y) && mbIsPressing && !mbPopupedToastMessage) {
                if (mIndicatorButtonClickListener != null) {
                    if (mbEnableChangeIndicator) {
                        mIndicatorButtonClickListener.onIndicatorClick(mChartSettingModeType.getSettingModeType());
                    }
                }
                mIsHandleTouchEvent = false;
            } else {
                // handle over the range of indicator button
                mIsHandleTouchEvent = false;
                IndicatorMid.fromMid(mChart.getMid());
                // On the main chart, an up inside the frame but outside the top space is claimed.
                if (mChartSettingModeType.getSettingModeType() == ChartTabConfig.MAIN_CHART) {
                    if (null != mFrameRect) {
                        if (mFrameRect.contains(x, y) && (null != mTopSpaceRect) && !mTopSpaceRect.contains(x, y)) {
                            mIsHandleTouchEvent = true;
                        }
                    }
                }
            }

            mbIsPressing = false;
            mbPopupedToastMessage = false;

            // The old stored up is recycled. The new copy is kept only when it landed inside the
            // frame, and is recycled otherwise, so at most one copy is held.
            if (null != mPreviousUpEvent) {
                mPreviousUpEvent.recycle();
            }
            mPreviousUpEvent = null;

            if (null != mFrameRect) {
                if (mFrameRect.contains(x, y)) {
                    mPreviousUpEvent = upEvent;
                }
            }
            if (mPreviousUpEvent != upEvent) {
                upEvent.recycle();
            }

        } else if (actionEvent == MotionEvent.ACTION_CANCEL) {
            // A cancel clears the pressed flag and removes a pending long-press runnable.
            MainThread.cancel(mIndicatorButtonLongPressDetectRunnable);
            mIndicatorButtonLongPressDetectRunnable = null;
            mbIsPressing = false;
        }

        return mIsHandleTouchEvent;
    }

    /**
     * Both hit tests return false until getLookupRect has created their rects.
     */
    @Override
    public boolean hitTest(int x, int y) {
        return mTitleRect != null && mTitleRect.contains(x, y);
    }

    @Override
    public boolean hitTestLookup(int x, int y) {
        return mLookupRec != null && mLookupRec.contains(x, y);
    }

    /**
     * The marker drawn before each lookup value: none draws nothing, up and down draw a triangle,
     * and event draws an equals sign.
     */
    protected enum ChangeState {
        none,
        event,
        up,
        down,
    }

    /**
     * Widths must match drawChangeState, because getLookupBitmap sizes the bitmap from them. up
     * and down measure an unpadded triangle whose length equals the width of "0", and event
     * measures "=".
     */
    protected int measureStateWidth(ChangeState changeState, DefaultTextStyle state) {
        if (changeState == ChangeState.none) {
            return 0;
        } else if (changeState == ChangeState.up 
                || changeState == ChangeState.down) {
            int measureTextWidth = TextDrawer.measureTextWidth(state, "0");
            DefaultArrowStyle arrowStyle = new DefaultArrowStyle();
            arrowStyle.setPadding(0, 0, 0, 0);
            arrowStyle.setTriangleLength(measureTextWidth);
            Rect rect = TriangleDrawer.measureTriangle(arrowStyle, 0, 0);
            return rect.width();
        } 
        return TextDrawer.measureTextWidth(state, "=");
    }

    /**
     * Arrows are sized to the text height from measureTextHeight, with 2 px of horizontal padding,
     * and anchored bottom-left at x and y. Fallback items use the other-index colour instead of
     * the numbered field colours.
     */
    protected void drawChangeState(ChangeState changeState, Canvas canvas, DefaultTextStyle state, int x, int y, boolean indexEqualFallback) {
        if (changeState == ChangeState.up) {
            DefaultArrowStyle arrowStyle = new DefaultArrowStyle();
            Paint testPaint = new Paint();
            testPaint.setTextSize(state.getTextSize());
            testPaint.setTypeface(state.getTypeface());
            int measureTextHeight = measureTextHeight(testPaint);
            arrowStyle.setPadding(2, 0, 2, 0);
            arrowStyle.setTriangleLength(measureTextHeight);
            if (indexEqualFallback) {
                arrowStyle.setTriangleColor(ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_color_ta_use_other_index).foreground);
            } else {
                arrowStyle.setTriangleColor(ThemeManager.getInstance().getFieldColor(2).foreground);
            }
            arrowStyle.setBackgroundColor(0);
            arrowStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);
            TriangleDrawer.drawTriangle(canvas, arrowStyle, x, y);
        } else if (changeState == ChangeState.down) {
            DefaultArrowStyle arrowStyle = new DefaultArrowStyle();
            Paint testPaint = new Paint();
            testPaint.setTextSize(state.getTextSize());
            testPaint.setTypeface(state.getTypeface());
            int measureTextHeight = measureTextHeight(testPaint);
            arrowStyle.setPadding(2, 0, 2, 0);
            // Sets the arrow direction to the bottom edge, the only difference from the up branch
            // apart from colour.
            arrowStyle.setDirection(Edge.BOTTOM);
            arrowStyle.setTriangleLength(measureTextHeight);
            if (indexEqualFallback) {
                arrowStyle.setTriangleColor(ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_color_ta_use_other_index).foreground);
            } else {
                arrowStyle.setTriangleColor(ThemeManager.getInstance().getFieldColor(3).foreground);
            }
            arrowStyle.setBackgroundColor(0);
            arrowStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);
            TriangleDrawer.drawTriangle(canvas, arrowStyle, x, y);
        } else if (changeState == ChangeState.event) {
            DefaultTextStyle textStyle = new DefaultTextStyle(state);
            textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
            if (indexEqualFallback) {
                textStyle.setTextColor(ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_color_ta_use_other_index).foreground);
            } else {
                textStyle.setTextColor(ThemeManager.getInstance().getFieldColor(1).foreground);
            }
            // The equals sign ignores y and is centred at half the lookup height, which is also
            // the vertical centre of the bitmap.
            TextDrawer.drawTextAt(canvas, textStyle, x, (mLookupRec.bottom - mLookupRec.top) / 2, "=", 0);
        } 
    }
    /**
     * Uses the bounds of "0" and takes the smaller of its width and height as one size for arrows.
     */
    protected int measureTextHeight(Paint paint) {
        Rect rect = new Rect();
        paint.getTextBounds("0", 0, 1, rect);
        return Math.min(rect.width(), rect.height());
    }

    /**
     * Starts false, which leaves drawTitle's icon width at 0.
     */
    private boolean mbShowFavIconOnIndicatorButton = false;
    /**
     * Returns null, a message bitmap or a readout. With a null timePoint it reads the latest
     * index, and otherwise it uses the valid time nearest the given point. When the index had to
     * fall back, markers are dropped.
     */
    public Bitmap getLookupBitmap(TimePoint timePoint) {
        if (!mIsSupport) {
            return getNoSupportBitmap();
        }

        if (null == mChartDataAgent) {
            return null;
        }

        boolean isRefProduct = (mChart.getMid() == TickIndicator.RefProduct.getMid());
        boolean isWholeOddDiff = (mChart.getMid() == TickIndicator.WholeOddDiff.getMid());

        // For non-foreign symbols, WholeOddDiff always shows no data, and RefProduct shows no data
        // unless in odd mode.
        if (!mSymbolInfo.isForeign()) {
            if (isWholeOddDiff) {
                return getNoDataBitmap();
            }

            if (isRefProduct && !mIsOddMode) {
                return getNoDataBitmap();
            }
        }
        // Each entry holds a label and value pair with its style and marker, the label and value
        // widths, and the marker width. The draw loop reads these back without measuring again.
        ArrayList<Triple<Triple<Pair2<String, String>, DefaultTextStyle, ChangeState>, Pair2<Integer, Integer>, Integer>> itemList = new ArrayList<>();
        int width = 0;
        // Set when the shown index is not the requested one, or when the last intraday time cannot
        // be mapped. When set, markers are removed.
        boolean isIndexEqualFallback = false; // index has changed to fallback index (last cross value)
        int index = -1;

        //計算目標位置的 valid index
        if (timePoint == null) {
            int lastIndex = getLatestIndex();
            // No latest index: with no intraday data the result is no data, and RefProduct with a
            // zero last count or WholeOddDiff with no agent data is also no data. Otherwise the
            // reading-data message is shown.
            if (-1 == lastIndex) {
                if ((null == mChartIntradayData || 0 == mChartIntradayData.getTotal())) {
                    return getNoDataBitmap();
                } else {

                    if (isRefProduct) {
                        if (0 == mChartDataAgent.getLastCount()) {
                            return getNoDataBitmap();
                        }
                    }

                    if (isWholeOddDiff) {
                        if (0 == mChartDataAgent.getDataSize()) {
                            return getNoDataBitmap();
                        }
                    }
                    return getReadingDataBitmap();
                }
            }

            // Searches backwards from the latest index. A result other than lastIndex means an
            // older index is shown, while -1 keeps lastIndex without marking a fallback.
            index = findLastValidIndex(lastIndex);
            //illegal
            if (LineDataStore.TIME_CAN_NOT_MAP_TO_INDEX == index) {
                return getNoDataBitmap();
            } else if (-1 != index) {
                isIndexEqualFallback = (index != lastIndex);
            } else {
                isIndexEqualFallback = false;
                index = lastIndex;
            }

            if (mChartIntradayData.getTotal() != 0) {
                DataSeries dataSeries = mChartIntradayData;
                int time = dataSeries.getItem(dataSeries.getTotal() - 1).mTimeValue.getTime();

                // If the time of the last intraday item cannot be mapped to a line index, the
                // readout is marked as fallback even when an index was found.
                int lineIndex = mChartDataAgent.getIndexValue(IndicatorMid.fromMid(mChart.getMid()), 0, time);
                if (LineDataStore.TIME_CAN_NOT_MAP_TO_INDEX == lineIndex) {
                    isIndexEqualFallback = true;
                }
            } else {
                isIndexEqualFallback = true;
            }
        } else {
            // index equal fallback time
            TimeOfDay time = timePoint.mTimeValue;

            int testTime = time.getTime();
            // first is the index and second is the matched time. A time of 0 means nothing was
            // found, and index then stays -1.
            Pair2<Integer, Integer> validIndexTimePair = findNearestValidTime(testTime);
            int fallbackValidIndex = validIndexTimePair.second;
            int fallbackValidIndexTarget = validIndexTimePair.first;
            if (0 != fallbackValidIndex) {
                // Fallback is marked when the matched time differs from the requested one. For a
                // request of 93000 matched at 92900 the readout counts as fallback.
                isIndexEqualFallback = (testTime != validIndexTimePair.second);
                index = fallbackValidIndexTarget;
            }
        }

        // The sequence sets the left-to-right order of the items. Disabled lines are skipped and
        // take no width.
        int[] seq = mParam.getDrawingLookupSequence();
        boolean bContainsInvalidValue = false;
        for (int lineIndex: seq) {
            boolean isEnabled = mParam.isLineEnable(lineIndex);
            if (!isEnabled) 
                continue;

            // Reads the value again for each line at the same index. An index of -1 from a failed
            // time search is passed to the agent unchanged.
            double value = mChartDataAgent.getHighValue(IndicatorMid.fromMid(mChart.getMid()), lineIndex, index);
            Triple<Pair2<String, String>, DefaultTextStyle, ChangeState> triple;
            if (value == DataConstants.INVALID_VALUE) {
                triple = getInvalidItem(lineIndex, index);
            } else {
                triple = getValueItem(lineIndex, index);
            }

            if (value == DataConstants.INVALID_VALUE) {
                bContainsInvalidValue = true;
            }

            if (isIndexEqualFallback) {
                // Triple is rebuilt because only the marker changes, while the strings and style
                // are kept.
                triple = Triple.of(triple.get1(), triple.get2(), ChangeState.none);
            }

            // 均線指標或參考商品不顯示漲跌狀態
            if (isMovingAverageMode(IndicatorMid.fromMid(mChart.getMid())) 
                || isRefProduct) {
                triple = Triple.of(triple.get1(), triple.get2(), ChangeState.none);
            }

            if (isIndexEqualFallback && ENABLE_CHANGE_COLOR_ON_NO_DATA_ITEM) {
                int color = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_color_ta_use_other_index).foreground;
                // The colour is set on the item's own style object, which for invalid items is the
                // font7 style returned by the styler.
                triple.get2().setTextColor(color);
            }
            triple.get2().setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);

            // Total width is the sum over items of label + marker + (value + 2). For example, 30 +
            // 8 + (40 + 2) gives 80 for one line. The bitmap is created with this width plus the start margin.
            int lineScaleWidth = TextDrawer.measureTextWidth(triple.get2(), triple.get1().first);
            int lineValueWidth = TextDrawer.measureTextWidth(triple.get2(), triple.get1().second);
            //space
            lineValueWidth += 2;

            // The marker width comes from the marker finally chosen, so items with their marker
            // removed add 0.
            int lineClosedWidth = measureStateWidth(triple.get3(), triple.get2());

            //merge list to draw/measure
            width += lineScaleWidth + lineClosedWidth + lineValueWidth;
            itemList.add(Triple.of(triple, Pair2.of(lineScaleWidth, lineValueWidth), lineClosedWidth));
        }

        // An empty readout or a zero-height lookup rect returns null before any bitmap is
        // allocated.
        if (width == 0 || mLookupRec.height() == 0) {
            return null;
        }

        // CDP
        if ((mChart.getMid() == TickIndicator.CDP.getMid()) 
                 && (bContainsInvalidValue)) {
            // CDP and RefProduct show no data if any enabled line is invalid, instead of a partial
            // readout.
            return getNoDataBitmap();
        }
        else if (isRefProduct && bContainsInvalidValue) {
            return getNoDataBitmap();
        }
        
        // The area flag is checked only after measuring, so a disabled area still runs the agent
        // queries but returns null.
        if (!mbDrawIndicatorArea) return null;

        final int margin = twoDpPixel;
        //draw background and text
        Bitmap bitmap = Bitmap.createBitmap(width + margin, mLookupRec.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        // The bitmap is filled with ui4's foreground before the text, so it is opaque.
        canvas.drawColor(mStyler.getUi4().foreground);
        // The first item starts at a 2dp margin, and the bitmap width includes this margin.
        int x = margin;
        for (Triple<Triple<Pair2<String, String>, DefaultTextStyle, ChangeState>, Pair2<Integer, Integer>, Integer> item: itemList) {
            String ind = item.get1().get1().first;
            String msg = item.get1().get1().second;
            DefaultTextStyle color = item.get1().get2();
            ChangeState changeState = item.get1().get3();
            color.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
            if (isIndexEqualFallback && ENABLE_CHANGE_COLOR_ON_NO_DATA_ITEM) {
                color.setTextColor(ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_color_ta_use_other_index).foreground);
            }
            int scaleWidth = item.get2().first;
            int valueWidth = item.get2().second;
            int closedWidth = item.get3();
            // drawTextAt returns a y position, which anchors the marker's bottom edge next to the
            // label.
            int nextY = TextDrawer.drawTextAt(canvas, color, x, mLookupRec.height() / 2, ind, 6);

            drawChangeState(changeState, canvas, color, x + scaleWidth, nextY, isIndexEqualFallback);
            // Advancing by the label and marker widths from the measuring pass keeps the layout
            // within width plus margin.
            x += scaleWidth + closedWidth;
            TextDrawer.drawTextAt(canvas, color, x, mLookupRec.height() / 2, msg, 6);
            x += valueWidth;
        }
        return bitmap;
    }

    /**
     * The reading, no-data, no-support and paid-only methods share one layout. They return null
     * for MID_None, a disabled area, no agent, empty text or a zero lookup height. Otherwise the
     * bitmap is the text width plus 2dp, filled with ui4, with the text at x = 2dp.
     */
    public Bitmap getReadingDataBitmap() {
        if (IndicatorMid.fromMid(mChart.getMid()) == IndicatorMid.MID_None) {
            return null;
        }
        if (!mbDrawIndicatorArea) {
            return null;
        }
        if (mChartDataAgent == null) {
            return null;
        }

        DefaultTextStyle textStyle = mStyler.getFont7();
        String chartNameS = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.ta_indicator_reading_data_text);
        int textWidth = TextDrawer.measureTextWidth(textStyle, chartNameS);
        if (textWidth == 0 || mLookupRec.height() == 0) {
            return null;
        }

        Bitmap bitmapPaidOnly = Bitmap.createBitmap(textWidth + twoDpPixel, mLookupRec.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmapPaidOnly);
        canvas2.drawColor(mStyler.getUi4().foreground);
        int x2 = twoDpPixel;
        textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
        TextDrawer.drawTextAt(canvas2, textStyle, x2, mLookupRec.height() / 2, chartNameS, 6);
        return bitmapPaidOnly;
    }

    public Bitmap getNoDataBitmap() {
        if (IndicatorMid.fromMid(mChart.getMid()) == IndicatorMid.MID_None) {
            return null;
        }
        if (!mbDrawIndicatorArea) {
            return null;
        }
        if (mChartDataAgent == null) {
            return null;
        }

        DefaultTextStyle textStyle = mStyler.getFont7();
        String chartNameS = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.ta_indicator_no_data_text);
        int textWidth = TextDrawer.measureTextWidth(textStyle, chartNameS);
        if (textWidth == 0 || mLookupRec.height() == 0) {
            return null;
        }

        Bitmap bitmapPaidOnly = Bitmap.createBitmap(textWidth + twoDpPixel, mLookupRec.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmapPaidOnly);
        canvas2.drawColor(mStyler.getUi4().foreground);
        int x2 = twoDpPixel;
        textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
        TextDrawer.drawTextAt(canvas2, textStyle, x2, mLookupRec.height() / 2, chartNameS, 6);
        return bitmapPaidOnly;
    }
    
    public Bitmap getNoSupportBitmap() {
        if (IndicatorMid.fromMid(mChart.getMid()) == IndicatorMid.MID_None) {
            return null;
        }
        if (!mbDrawIndicatorArea) {
            return null;
        }
        if (mChartDataAgent == null) {
            return null;
        }

        DefaultTextStyle textStyle = mStyler.getFont7();
        String chartNameS = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.ta_indicator_no_support_indicator_text);
        int textWidth = TextDrawer.measureTextWidth(textStyle, chartNameS);
        if (textWidth == 0 || mLookupRec.height() == 0) {
            return null;
        }

        Bitmap bitmapPaidOnly = Bitmap.createBitmap(textWidth + twoDpPixel, mLookupRec.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmapPaidOnly);
        canvas2.drawColor(mStyler.getUi4().foreground);
        int x2 = twoDpPixel;
        textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
        TextDrawer.drawTextAt(canvas2, textStyle, x2, mLookupRec.height() / 2, chartNameS, 6);
        return bitmapPaidOnly;
    }

    /**
     * Returns false when no chart is set, or when the user lacks pay authorisation and the
     * indicator needs a permission check. Otherwise it returns true.
     */
    public boolean checkPermission() {
        if (mChart == null) {
            return false;
        }

        boolean isAvailable = TAUtils.hasPayAuth();
        TickIndicator indicator = TickIndicator.fromMid(mChart.getMid());
        if (!isAvailable && indicator.needsPermissionCheck()) {
            return false;
        }
        return true;
    }

    public Bitmap getPaidOnlyBitmap() {
        if (IndicatorMid.fromMid(mChart.getMid()) == IndicatorMid.MID_None) {
            return null;
        }
        if (!mbDrawIndicatorArea) {
            return null;
        }
        if (mChartDataAgent == null) {
            return null;
        }

        DefaultTextStyle textStyle = mStyler.getFont7();
        String chartNameS = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.ta_indicator_paid_only_text);
        int textWidth = TextDrawer.measureTextWidth(textStyle, chartNameS);
        if (textWidth == 0 || mLookupRec.height() == 0) {
            return null;
        }

        Bitmap bitmapPaidOnly = Bitmap.createBitmap(textWidth + twoDpPixel, mLookupRec.height(), Bitmap.Config.ARGB_8888);
        Canvas canvas2 = new Canvas(bitmapPaidOnly);
        canvas2.drawColor(mStyler.getUi4().foreground);
        int x2 = twoDpPixel;
        textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
        TextDrawer.drawTextAt(canvas2, textStyle, x2, mLookupRec.height() / 2, chartNameS, 6);
        return bitmapPaidOnly;
    }

    /**
     * Subclasses recalculate from the data, report whether there is anything to draw, draw the
     * plot and overlay, free resources, and title each line. getValueItem prefixes each value with
     * getTitle(lineIndex).
     */
    public abstract void recalculate();
    public abstract boolean hasDrawableContent();

    public abstract void drawContent(Canvas canvas);

    public void onShow() {
    }
    public void onHide() {
    }
    public abstract void drawOverlay(Canvas canvas);
    public abstract void release();

    public abstract String getTitle(int idx);

    /**
     * Hooks with empty defaults for subclasses. handleTap returns false, meaning the tap is not
     * consumed.
     */
    public boolean handleTap(int x, int y) {
        return false;
    }
    
    public void onChartTouched(int x, int y) {
    }


    /**
     * The gap runs from the first event's event time to the second's down time. Both the gap and
     * the straight-line distance must pass. For events at (100,100) and (110,110) 150 ms apart,
     * the distance is about 14.1 and the tap passes if twentyDpPixel exceeds that.
     */
    private boolean isDoubleTap(MotionEvent firstUpEvent, MotionEvent secondDownEvent) {

        long deltaTime = secondDownEvent.getDownTime() - firstUpEvent.getEventTime();

        boolean bAbailableDuration;
        boolean bDistanceAvalid;

        double detectDistance;
        float deltaX;
        float deltaY;

        deltaX = firstUpEvent.getX() - secondDownEvent.getX();
        deltaY = firstUpEvent.getY() - secondDownEvent.getY();
        detectDistance = Math.sqrt(deltaX * deltaX + deltaY * deltaY);
        // Both bounds are strict, so gaps of exactly 40 or 300 ms fail.
        bAbailableDuration = DOUBLE_TAP_TIMEOUT >  deltaTime && DOUBLE_TAP_MIN_TIME < deltaTime;
        bDistanceAvalid = detectDistance < twentyDpPixel;
        logger.info("<CHART> DoubleTap Test, bAbailableDuration({}), detectDistance({}), deltaTime({})", bAbailableDuration, detectDistance, deltaTime);

        return bAbailableDuration && bDistanceAvalid;
    }

    public void setParentDrawerRect(Rect rect) {
        mParentDrawerRect = rect;
    }
    public void setCoordinatePriceRect(Rect rect) {
        mCoordinatePriceRect = rect;
    }
    protected Rect mParentDrawerRect = null;
    protected Rect mCoordinatePriceRect = null;

    /**
     * Only the title, separator and lookup bitmaps are controlled by this flag. Touch handling
     * still runs.
     */
    public void setDrawIndicatorArea(boolean enabled) {
        mbDrawIndicatorArea = enabled;
    }
    public boolean isDrawIndicatorArea() {
        return mbDrawIndicatorArea;
    }

    /**
     * The long-press runnable notifies this callback after adding or removing a favourite.
     */
    public void setEventableCallback(ChartHandler eventableCallback) {
        mEventableCallback = eventableCallback;
    }

    /**
     * Walks back from startIndex to the index of the first intraday item and returns the first
     * index where any enabled line has a valid high value. It returns -1 if nothing is valid, if
     * startIndex is below that first index, or if unsupported. mChartIntradayData must be set.
     */
    public int findLastValidIndex(int startIndex) {
        if (!mIsSupport) {
            return -1;
        }
        if (null == mChartDataAgent) {
            return -1;
        }
        int [] seq = mParam.getDrawingLookupSequence();
        TimeOfDay firstDataTimeValue = null;

        if (0 == mChartIntradayData.getTotal()) {
            return -1;
        }

        firstDataTimeValue = mChartIntradayData.getItem(0).mTimeValue;


        int time = firstDataTimeValue.getTime();
        IndicatorMid indicatoMid = IndicatorMid.fromMid(mChart.getMid());
        int firstDataIndex = mChartDataAgent.getIndexValue(indicatoMid, 0, time);

        int validIndex = -1;
        // The -1 check in the loop condition stops the outer loop once the inner loop has found a
        // value.
        for (int i = startIndex; i >= firstDataIndex && -1 == validIndex; --i) {
            for (int line: seq) {
                if (!mParam.isLineEnable(line)) {
                    continue;
                }
                double highValue = mChartDataAgent.getHighValue(IndicatorMid.fromMid(mChart.getMid()), line, i);
                if (highValue != DataConstants.INVALID_VALUE) {
                    validIndex = i;
                    break;
                }
            }
        }
        return validIndex;
    }

    /**
     * Steps back one minute at a time from startTime toward the first intraday time and returns
     * the first index and time where an enabled line has a valid low value. When nothing matches,
     * it returns (-1, 0).
     */
    public Pair2<Integer, Integer> findNearestValidTime(int startTime) {
        if (!mIsSupport) {
            return new Pair2<Integer, Integer>(-1, 0);
        }
        if (null == mChartDataAgent) {
            return new Pair2<Integer, Integer>(-1, 0);
        }

        if (0 == mChartIntradayData.getTotal()) {
            return new Pair2<Integer, Integer>(-1, 0);
        }

        //compare time duration
        int [] seq = mParam.getDrawingLookupSequence();

        TimeOfDay firstDataTimeValue = mChartIntradayData.getItem(0).mTimeValue;
        // Dividing by 100 drops the last two digits, so 93000 becomes 930 for minutesBetween.
        int firstDataHHMIN = firstDataTimeValue.getTime() / 100;
        int startHHMIN = startTime / 100;

        int validIndex = -1;
        //scan from start
        int count = minutesBetween(firstDataHHMIN, startHHMIN);

        Pair2<Integer, Integer> ret = null;
        // With a first time of 90000 and a start of 93000, count is 30, so the loop checks 31
        // times from 93000 back to 90000.
        for (int i = count; i >= 0 && -1 == validIndex; --i) {
            for (int line: seq) {
                if (!mParam.isLineEnable(line)) continue;

                double lowValue = mChartDataAgent.getLowValue(IndicatorMid.fromMid(mChart.getMid()), line, startTime);
                if (lowValue != DataConstants.INVALID_VALUE) {
                    // The index is mapped from the line that had the valid value, at the time that
                    // was tested.
                    validIndex = mChartDataAgent.getIndexValue(IndicatorMid.fromMid(mChart.getMid()), line, startTime);
                    ret = new Pair2<Integer, Integer>(validIndex, startTime);
                    break;
                } 
            }
            // The time moves back one minute once per outer loop, so every enabled line is
            // checked at the same time.
            startTime = previousTime(startTime);
        }

        //error recover to 0
        if (null == ret) {
            ret = new Pair2<Integer, Integer>(-1, 0);

        }
        return ret;
    }

    /**
     * Returns the forward distance in minutes between two HHMM values, wrapping past midnight.
     * (930, 1015) gives 45, and (2350, 10) gives 20, because the hour adds 24 and the minute
     * borrows 60.
     */
    private int minutesBetween(int startHHMIN, int endHHMIN) {
        int startH = startHHMIN / 100;
        int startM = startHHMIN % 100;
        int endH = endHHMIN / 100;
        int endM = endHHMIN % 100;

        int h = endH - startH;
        int m = endM - startM;
        if (h < 0) {
            h += 24;
        }
        if (m < 0) {
            m += 60;
            --h;
        }
        //to minutes
        return h * 60 + m;
    }

    /**
     * Returns the agent index of the last enabled line in the sequence, since each one overwrites
     * lastIndex. It returns 0 when no line is enabled, and -1 when unsupported or without an
     * agent.
     */
    public int getLatestIndex() {
        if (!mIsSupport) {
            return -1;
        }
        if (null == mChartDataAgent) {
            return -1;
        }
        int [] seq = mParam.getDrawingLookupSequence();

        int lastIndex = 0;
        for (int line: seq) {
            if (!mParam.isLineEnable(line)) {
                continue;
            }
            lastIndex = mChartDataAgent.getIndex(IndicatorMid.fromMid(mChart.getMid()), line);
        }
        return lastIndex;
    }

    /**
     * Takes off the last two digits, then subtracts one minute from the next two, borrowing from
     * the hour and wrapping at midnight. 93000 gives 92900, 90000 gives 85900, 0 gives 235900, and
     * any trailing two digits become 00.
     */
    private int previousTime(int fromHHMISSCC) {
        int hhmiss = fromHHMISSCC / 100;
        int h = hhmiss / 100;
        int mi = (hhmiss % 100) - 1;
        if (mi < 0) {
            mi += 60;
            --h;
            if (h < 0) {
                h += 24;
            }
        }
        mi = (h * 100 + mi) * 100;
        return mi;
    }

    /**
     * The no-data label is shown with an empty value in font7 and no marker. The line and index
     * arguments are not used here.
     */
    protected Triple<Pair2<String, String>, DefaultTextStyle, ChangeState> getInvalidItem(int lineIndex, int index) {
        DefaultTextStyle textStyle = mStyler.getFont7();
        return new Triple<Pair2<String, String>, DefaultTextStyle, ChangeState>(Pair2.of(InVaildString, ""), textStyle, ChangeState.none);
    }
    
    /**
     * Builds the label and value, coloured by line, with a marker from comparing against the
     * previous index. Data mids compare numerically, and other mids compare formatted text: equal
     * text is event, a larger value is up, otherwise down.
     */
    protected Triple<Pair2<String, String>, DefaultTextStyle, ChangeState> getValueItem(int lineIndex, int index) {
        DefaultTextStyle textStyle = createLineStyler(lineIndex);
        // CDP draws every line in colour 0 instead of its own line colour.
        if ((mChart.getMid() == TickIndicator.CDP.getMid())) {
            textStyle.setTextColor(getLineColor(0));
        }
        IndicatorMid mid = IndicatorMid.fromMid(mChart.getMid());
        double value = mChartDataAgent.getHighValue(mid, lineIndex, index);
        Pair2<String, String> format = formatValue(value, lineIndex);

        String unit = format.first;
        // For average-type mids the formatted value is in first, so the label carries the value
        // and the second string is empty.
        String text = getTitle(lineIndex) + unit;

        ChangeState state = ChangeState.none;
        if (index >= 0) {
            int indexPrev = index - 1;
            // The previous index is compared only when it lies below the agent's time index minus
            // one.
            if (indexPrev < mChartDataAgent.getTimeIndex(mid, lineIndex) - 1) {
                double prev = mChartDataAgent.getHighValue(mid, lineIndex, indexPrev);
                if (prev != DataConstants.INVALID_VALUE) {
                    if (mid.isData()) {
                        if (value > prev) {
                            state = ChangeState.up;
                        } else if (value < prev) {
                            state = ChangeState.down;
                        } else {
                            state = ChangeState.event;
                        }
                    } else {
                        state = ChangeState.down;
                        Pair2<String, String> prevFormat = formatValue(prev, lineIndex);
                        // Two values that format to the same text count as unchanged even when the
                        // doubles differ.
                        if (unit.contentEquals(prevFormat.first)) {
                            state = ChangeState.event;
                        } else if (value > prev) {
                            state = ChangeState.up;
                        }
                    }
                }
            }
        }

        // With no marker and no earlier valid index, the marker becomes event, so the first point
        // shows "=" instead of nothing.
        if (state == ChangeState.none) {
            int validIndex = findLastValidIndex(index - 1);
            if (-1 == validIndex) {
                state = ChangeState.event;
            }
        }

        return Triple.of(Pair2.of(text, format.second), textStyle, state);
    }

    /**
     * Data mids with symbol info use the market-based formatter. AVG and CDP with symbol info get
     * a spread-formatted value in first. Any other case, including missing symbol info, gives an
     * empty pair.
     */
    protected Pair2<String, String> formatValue(double value, int lineIndex) {
        IndicatorMid mid = IndicatorMid.fromMid(mChart.getMid());
        if (mid.isData()) {
            if (null != mSymbolInfo) {
                return IndicatorUnitFormatter.formatByMid(
                        mid, value,
                        mSymbolInfo.getMarketType().getValue(),
                        mSymbolInfo.getMarket().getMarket());
            }
        }
        else if (null != mSymbolInfo && isMovingAverageMode(mid)) {
            return Pair2.of(IndicatorUnitFormatter.formatSpreadByMid(mid, value, mSymbolInfo.getSpreadType(), mSymbolInfo.getPrecision()), "");
        }
        return Pair2.of("", "");
    }

    /**
     * True only for MID_AVG and MID_CDP. Those mids have no change markers and use spread
     * formatting.
     */
    private boolean isMovingAverageMode(IndicatorMid mid) {
        return (mid == IndicatorMid.MID_AVG || mid == IndicatorMid.MID_CDP);
    }

    /**
     * Reads the shared six-entry colour array, so the line must be 0 to 5.
     */
    public int getLineColor(int line) {
        return mDefaultLineColor[line];
    }
    /**
     * A copy of the shared paint6 style is recoloured and returned, so each call gets its own
     * object.
     */
    public DefaultTextStyle createLineStyler(int lineIndex) {
        DefaultTextStyle textStyle = new DefaultTextStyle(mStyler.getPaint6());
        textStyle.setTextColor(getLineColor(lineIndex));
        return textStyle;
    }

    /**
     * Singletons shared by every drawer. Favourite state changed here is seen by other panes too.
     */
    protected ChartIndicatorManager mChartIndicatorManager = ChartIndicatorManager.getInstance();
    protected IndicatorManager mChartOddIndicatorManager = IndicatorManager.getInstance();
    /**
     * When true, fallback readouts are drawn in the other-index colour.
     */
    private boolean ENABLE_CHANGE_COLOR_ON_NO_DATA_ITEM = false;

    public static void setEnableChangeIndicator(boolean b) {
        mbEnableChangeIndicator = b;
    }
    
    /**
     * Field initialisers run before the constructor body, so both sizes are ready for
     * getLookupRect and drawTitle. mIndicatorButtonHeight sets the button band and the lookup
     * height, and mIndicatorButtonMarginH sets the button's horizontal inset.
     */
    protected int mIndicatorButtonHeight = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_chart_mode_title_indicator_button_height);
    protected int mIndicatorButtonMarginH = ThemeManager.getInstance().getDimensionPixels(AppResources.DimenRes.dimen_ta_mode_title_indicator_button_margin_h);
}
