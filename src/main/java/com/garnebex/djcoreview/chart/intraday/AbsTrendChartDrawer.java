/*
 * Lays out and paints an intraday trend chart on an Android view. Grids, the time axis, high/low
 * marks, axis labels and lookup logic are left to subclasses through abstract hooks. Events reach
 * createExecutor, which maps an integer code to a ChartTask. Each task's prepare updates layout,
 * data or lookup state, and its draw calls drawChart with the task's level and cache flags.
 * drawChart paints layers in a fixed order, either straight to the canvas or into a reusable
 * bitmap that later frames replay while only the time axis is redrawn. updateLayout computes the
 * frame rectangles and show ranges that the frame layers and subclasses read.
 */
package com.garnebex.djcoreview.chart.intraday;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.SettleState;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.uiconfig.ColorGradient;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.chart.ChartEventHandler;
import com.garnebex.djcoreview.chart.ChartTouchHandler;
import com.garnebex.djcoreview.chart.DJChartView;
import com.garnebex.djcoreview.view.ResourceIds.StringResources;
import com.garnebex.djcoreview.view.draw.Alignment;
import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.render.ChartHandler;
import app.chart.render.ChartRenderer;
import app.chart.render.points.RectOverlapTracker;
import app.chart.render.task.ChartTask;
import app.chart.style.DrawModes;
import app.chart.style.api.DefaultTextStyle;
import app.draw.ArrowDrawer;
import app.draw.TextDrawer;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Touch lookups reach it as LookupListener callbacks, which are turned back into lookup events on
 * the view so they follow the same task path as other events.
 */
public abstract class AbsTrendChartDrawer extends ChartRenderer implements ChartTouchHandler.LookupListener {
    private static final Logger logger = LoggerFactory.getLogger(AbsTrendChartDrawer.class);
    protected static final String TAG = "AbsTrendChartDrawer2";
    /**
     * Price label text from the last relayout. Its measured width is compared with a new candidate
     * string to decide whether the left margin must grow.
     */
    protected String mCalculateFramePriceOrVolumeString = "";
    protected String mCalculateFrameTimeString = "22";
    protected boolean mIsLookupMode = false;
    /**
     * Layout metrics filled by updateLayout. The Show Y values are the inner drawing limits of the
     * price and volume areas: start is the lower edge (larger y) and end the upper. mTotalWidth
     * and mTotalHeight hold the view size the layout was computed for.
     */
    protected int mTimeOffsetX, mPriceEndOffsetY, mPriceStartOffsetY, mPriceVolumeInterval, mTimeMarkLineHeight, mTextPaddingY, mAfterCloseX, mTimeRealShowStartX, mTimeRealShowEndX, mPriceShowStartY, mPriceShowEndY, mVolumeShowStartY, mVolumeShowEndY, mTotalHeight, mTotalWidth;
    protected int mLookupX, mLookupY, mPreCloseX;
    protected Rect mCoordinatePriceRect = new Rect(), mCoordinateVolumeRect = new Rect();
    protected Context mContext;
    protected boolean mProductHasVolume;
    /**
     * mMaxLineNum is recomputed by updateLayout and kept between 2 and MAX_LINE_NUM.
     */
    protected int mMaxLineNum = 8, MAX_LINE_NUM = 6;
    protected boolean mbIsFuturePriceDiffSymbol = false;
    protected boolean mbIsEODDelayQuoteSymbol = false;
    protected int mLookupBtnPaddingLeft, mLookupBtnPaddingTop;
    protected Rect mLookupButtonRect;
    protected ScrollableDrawer mLookupValueDrawer;
    protected ChartTouchHandler mChartViewListener;
    /**
     * Offscreen copy of the layered chart. It is created at the canvas size on first need and kept
     * until clearCacheBitmap drops it.
     */
    protected Bitmap mCacheBitmap;
    protected boolean mUseSimpleMode = false;
    protected boolean mUseFlowTime = false;
    protected int mFlowTimeTickSize = 120;
    protected MinTickType mMinTickType = MinTickType.L2;
    /**
     * Rectangles already painted in the current pass. They are emptied at the start of each
     * background pass.
     */
    protected RectOverlapTracker mDrawedRects;
    protected StockDetail mSymbolInfo;
    private SettleState mSettleState;
    private String mTradeState;
    private DrawerCallback mAbsTrendChartDrawerCallBack;
    private SymbolChartCallback mSymbolChartHelperCallBack;

    public AbsTrendChartDrawer(Context context, View view, ChartStyle position, PriceFormatter payload, ChartEventHandler handler,
                               boolean productHasVolume, DrawerCallback callback,
                               boolean useSimpleMode, boolean useFlowTime, int flowTickSize, MinTickType mMinTickSize, StockDetail productInfo) {
        super(view, position, payload);
        mContext = context;
        mProductHasVolume = productHasVolume;
        mAbsTrendChartDrawerCallBack = callback;

        mUseSimpleMode = useSimpleMode;
        mUseFlowTime = useFlowTime;
        mFlowTimeTickSize = flowTickSize;
        mMinTickType = mMinTickSize;
        mSymbolInfo = productInfo;

        mDrawedRects = new RectOverlapTracker();

        // Simple mode gets no touch handling, so mChartViewListener stays null there.
        // setEODDelayQuoteSymbol checks for that, and updateLayout only touches the listener in
        // its non-simple branch.
        if (mUseSimpleMode == false) {
            // 設定 DJChartView 的 Touch Listener
            mChartViewListener = new ChartTouchHandler(this, handler, view);
            view.setOnTouchListener(mChartViewListener);
            view.setOnClickListener(mChartViewListener);
            if (mUseFlowTime == false) {
                // 若使用跑馬燈時間軸，不使用長按事件
                view.setOnLongClickListener(mChartViewListener);
            }
        }
    }

    public void setFuturePriceDiffSymbol(boolean isFuturePriceDiffSymbol) {
        mbIsFuturePriceDiffSymbol = isFuturePriceDiffSymbol;
    }

    public void setEODDelayQuoteSymbol(boolean b) {
        mbIsEODDelayQuoteSymbol = b;
        if (mChartViewListener != null)
            mChartViewListener.setEodDelayQuoteSymbol(b);
    }

    public void drawChart(Canvas canvas, boolean pushCache, boolean usingCache, DrawLevel level) {

        // force the draw level to FrameBackground while draw EODDelayQuoteSymbol
        if (mbIsEODDelayQuoteSymbol) {
            // Clamps the level to at most FrameBackground, so only layers whose threshold is no
            // higher than FrameBackground are painted. The time axis is also skipped for these
            // symbols further down.
            int mLev = (level.getValue() >= DrawLevel.FrameBackground.getValue()) ? DrawLevel.FrameBackground.getValue() : level.getValue();
            level = DrawLevel.fromValue(mLev);
        }

        // Rebuild path: taken when a cached frame is wanted but none exists, or when the caller
        // forces a fresh cache. Because of this, the replay branch below only runs with a non-null
        // bitmap.
        if ((mCacheBitmap == null && usingCache) || pushCache) {
            if (mCacheBitmap == null) {
                mCacheBitmap = Bitmap.createBitmap(canvas.getWidth(), canvas.getHeight(), android.graphics.Bitmap.Config.ARGB_8888);
            }
            Canvas cacheCanvas = new Canvas(mCacheBitmap);

            int levelValue = level.getValue();
            if (mUseSimpleMode) {
                drawBackground(cacheCanvas);
                drawGrid(cacheCanvas);
                drawHighLow(cacheCanvas);
                drawCoordinate(cacheCanvas);

                canvas.drawBitmap(mCacheBitmap, 0, 0, null);
            } else {
                // Each layer is drawn only when the requested level reaches its threshold, so a
                // task with a lower level repaints just the lower layers into the cache.
                if (levelValue >= DrawLevel.Background.getValue()) {
                    drawBackground(cacheCanvas);
                }
                if (levelValue >= DrawLevel.FrameBackground.getValue()) {
                    drawFrameBackground(cacheCanvas);
                }
                if (levelValue >= DrawLevel.Grid.getValue()) {
                    drawGrid(cacheCanvas);
                }
                if (levelValue >= DrawLevel.Data.getValue()) {
                    drawData(cacheCanvas);
                }
                if (levelValue >= DrawLevel.HighLow.getValue()) {
                    drawHighLow(cacheCanvas);
                }
                if (levelValue >= DrawLevel.Coordinate.getValue()) {
                    drawCoordinate(cacheCanvas);
                }

                // 一次把內容置入畫布
                canvas.drawBitmap(mCacheBitmap, 0, 0, null);
                // Time marks go onto the live canvas after the bitmap, never into the cache, so
                // every replayed frame redraws them fresh.
                if (!mbIsEODDelayQuoteSymbol) {
                    drawTimeMarks(canvas);
                }
            }
        } else if (usingCache) {
            // 讓圖表自行控制使用快取來繪圖
            canvas.drawBitmap(mCacheBitmap, 0, 0, null);
            // The replay reuses every cached layer and only repaints the time axis on top. It
            // keeps the same simple-mode and delayed-quote exclusions as the rebuild path.
            if (!mUseSimpleMode && !mbIsEODDelayQuoteSymbol) {
                drawTimeMarks(canvas);
            }
        } else {
            // Direct path with no bitmap involved. In simple mode the four layers are drawn
            // regardless of level and no time axis is added.
            if (mUseSimpleMode) {
                drawBackground(canvas);
                drawGrid(canvas);
                drawHighLow(canvas);
                drawCoordinate(canvas);
            } else {
                int levelValue = level.getValue();
                if (levelValue >= DrawLevel.Background.getValue()) {
                    drawBackground(canvas);
                }
                if (levelValue >= DrawLevel.FrameBackground.getValue()) {
                    drawFrameBackground(canvas);
                }
                if (levelValue >= DrawLevel.Grid.getValue()) {
                    drawGrid(canvas);
                }
                if (levelValue >= DrawLevel.Data.getValue()) {
                    drawData(canvas);
                }
                if (levelValue >= DrawLevel.HighLow.getValue()) {
                    drawHighLow(canvas);
                }
                if (levelValue >= DrawLevel.Coordinate.getValue()) {
                    drawCoordinate(canvas);
                }

                if (!mbIsEODDelayQuoteSymbol) {
                    drawTimeMarks(canvas);
                }
            }
        }

    }

    private void drawBackground(Canvas canvas) {
        this.drawBackgroundColor(canvas);
    }

    private void drawFrameBackground(Canvas canvas) {
        this.drawFrameFill(canvas);
    }

    /**
     * Simple mode draws only the time grid; subclasses receive the mode flag to adapt it.
     */
    private void drawGrid(Canvas canvas) {
        if (mUseSimpleMode) {
            drawTimeGrid(canvas, mUseSimpleMode);
        } else {
            drawPriceGrid(canvas);
            drawTimeGrid(canvas, mUseSimpleMode);
            drawVolumeGrid(canvas);
        }
    }

    private void drawData(Canvas canvas) {
        this.drawFrameLines(canvas);
    }

    private void drawHighLow(Canvas canvas) {
        this.drawHighLowMarks(canvas);
    }

    private void drawCoordinate(Canvas canvas) {
        this.drawCoordinateLabels(canvas);
    }

    private void drawTimeMarks(Canvas canvas) {
        this.drawTimeAxis(canvas);
    }

    private void drawBackgroundColor(Canvas canvas) {
        // Simple mode skips the wipe and the fill, so its layers paint over whatever the target
        // already holds.
        if (mUseSimpleMode == false) {
            canvas.drawColor(0, PorterDuff.Mode.CLEAR);
            // 開啟快取繪圖後在快取的畫布上要先將原本的圖塗去
            canvas.drawColor(mStyler.getWidth());
        }

        // 所有畫圖功能在這邊才開始，清空上次的範圍
        mDrawedRects.clear();
    }

    protected abstract void drawPriceGrid(Canvas canvas);

    protected abstract void drawTimeGrid(Canvas canvas, boolean mUseSimpleMode);

    protected abstract void drawVolumeGrid(Canvas canvas);

    protected abstract void drawTimeAxis(Canvas canvas);

    /**
     * Fills the frame area. In MIX mode with volume, one rectangle spans from the price top to the
     * volume bottom. In SEPARATE mode each area is filled on its own, so the gap between them
     * stays unfilled. Any other mode fills nothing.
     */
    private void drawFrameFill(Canvas canvas) {
        Paint mPaint = new Paint();
        mPaint.setColor(mStyler.getHeight());
        if (mStyler.getPriceRange() == DrawModes.DrawMode.MIX) {
            if (mProductHasVolume) {
                canvas.drawRect(mCoordinatePriceRect.left, mCoordinatePriceRect.top, mCoordinatePriceRect.right
                        , mCoordinateVolumeRect.bottom, mPaint);
            } else {
                canvas.drawRect(mCoordinatePriceRect.left, mCoordinatePriceRect.top, mCoordinatePriceRect.right
                        , mCoordinatePriceRect.bottom, mPaint);
            }
        } else if (mStyler.getPriceRange() == DrawModes.DrawMode.SEPARATE) {
            if (mProductHasVolume) {
                canvas.drawRect(mCoordinatePriceRect, mPaint);
                canvas.drawRect(mCoordinateVolumeRect, mPaint);
            } else {
                canvas.drawRect(mCoordinatePriceRect, mPaint);
            }
        }
    }

    /**
     * Outlines the frame in the same way. MIX with volume draws four lines around the combined
     * price-plus-volume block, so no divider appears between the two areas. SEPARATE outlines each
     * rectangle.
     */
    private void drawFrameLines(Canvas canvas) {
        Paint mPaint = mStyler.getRedPaint();
        if (mStyler.getPriceRange() == DrawModes.DrawMode.MIX) {
            if (mProductHasVolume) {
                canvas.drawLine(mCoordinatePriceRect.left, mCoordinatePriceRect.top, mCoordinatePriceRect.right
                        , mCoordinatePriceRect.top, mPaint);
                canvas.drawLine(mCoordinatePriceRect.left, mCoordinateVolumeRect.bottom, mCoordinatePriceRect.right
                        , mCoordinateVolumeRect.bottom, mPaint);
                canvas.drawLine(mCoordinatePriceRect.left, mCoordinatePriceRect.top
                        , mCoordinatePriceRect.left, mCoordinateVolumeRect.bottom, mPaint);
                canvas.drawLine(mCoordinatePriceRect.right, mCoordinatePriceRect.top
                        , mCoordinatePriceRect.right, mCoordinateVolumeRect.bottom, mPaint);
            } else {
                canvas.drawRect(mCoordinatePriceRect, mPaint);
            }
        } else if (mStyler.getPriceRange() == DrawModes.DrawMode.SEPARATE) {
            // separate
            if (mProductHasVolume) {
                canvas.drawRect(mCoordinatePriceRect, mPaint);
                canvas.drawRect(mCoordinateVolumeRect, mPaint);
            } else {
                canvas.drawRect(mCoordinatePriceRect, mPaint);
            }
        }
    }

    /**
     * Paints text over a vertical gradient spanning the aligned background rect. A theme gradient
     * is used when present. Otherwise the background colour holds for the top 10% and then fades
     * to opaque black at the bottom.
     */
    protected void drawUpLimitText(Canvas canvas, String text, DefaultTextStyle payload, Rect area) {
        // Copying keeps the original paint untouched, but setBackgroundPaint below puts the shaded
        // copy into the caller's style, so the style carries the gradient after the call.
        Paint mPaint = new Paint(payload.getBackgroundPaint());
        int mEndColor = Color.parseColor("#FF000000");
        int mStartColor = mPaint.getColor();
        Rect mBackgroundAlign = TextDrawer.alignRect(payload, area);
        ColorGradient mLinearGradient = ThemeManager.getInstance().getLinearGradient(StringResources.string_GRACOLOR_SYM_CHART_Uplimit);
        Shader shader;
        if (mLinearGradient != null) {
            shader = new LinearGradient(mBackgroundAlign.left, mBackgroundAlign.top
                    , mBackgroundAlign.left, mBackgroundAlign.bottom
                    , mLinearGradient.mColors, mLinearGradient.mPosition, Shader.TileMode.MIRROR);
        } else {
            shader = new LinearGradient(mBackgroundAlign.left, mBackgroundAlign.top
                    , mBackgroundAlign.left, mBackgroundAlign.bottom
                    , new int[]{mStartColor, mStartColor, mEndColor}
                    , new float[]{0f, 0.1f, 1.0f}, Shader.TileMode.MIRROR);
        }
        mPaint.setShader(shader);
        payload.setBackgroundPaint(mPaint);
        TextDrawer.drawTextWithBackground(canvas, payload, text, area, true, 0);
    }

    /**
     * Mirror of drawUpLimitText. The fallback runs from opaque black at the top to the background
     * colour at 90% and holds it to the bottom.
     */
    protected void drawDownLimitText(Canvas canvas, String text, DefaultTextStyle payload, Rect area) {
        Paint mPaint = new Paint(payload.getBackgroundPaint());
        int mStartColor = mPaint.getColor();
        int mEndColor = Color.parseColor("#FF000000");
        Rect mBackgroundAlign = TextDrawer.alignRect(payload, area);
        ColorGradient mLinearGradient = ThemeManager.getInstance().getLinearGradient(StringResources.string_GRACOLOR_SYM_CHART_Downlimit);
        Shader shader ;
        if(mLinearGradient != null ){
            shader = new LinearGradient(mBackgroundAlign.left, mBackgroundAlign.top
                    , mBackgroundAlign.left, mBackgroundAlign.bottom
                    ,mLinearGradient.mColors
                    ,mLinearGradient.mPosition, Shader.TileMode.MIRROR);
        }else{
            shader = new LinearGradient(mBackgroundAlign.left, mBackgroundAlign.top
                    , mBackgroundAlign.left, mBackgroundAlign.bottom
                    , new int[]{mEndColor, mStartColor, mStartColor}
                    , new float[]{0f, 0.9f, 1f}, Shader.TileMode.MIRROR);
        }
        mPaint.setShader(shader);
        payload.setBackgroundPaint(mPaint);
        TextDrawer.drawTextWithBackground(canvas, payload, text, area, true, 0);
    }

    /**
     * Recomputes the frame rectangles and show ranges, and returns true when it did. It runs only
     * when the view size differs from the stored one or, outside simple mode, when the candidate
     * price string measures wider than the stored one. A narrower string alone never triggers a
     * relayout.
     */
    protected boolean updateLayout(boolean useVolume, String fakeCalculatePriceString, String fakeCalculateTimeString) {

        boolean bNeedToUpdate = false;

        int fakeCompensate = 0;
        int fakeTextWidth = 0;
        int testVolumeWidth = 0;
        int tempTest = 0;
        int labelHeight = 0;

        if (mUseSimpleMode == false) {
            int textWidth = (int) mStyler.measureText(mCalculateFramePriceOrVolumeString);
            fakeTextWidth = (int) mStyler.measureText(fakeCalculatePriceString);

            // 修正Mix的作法
            testVolumeWidth = (int) mStyler.measureText("8888");
            // The label column width is the wider of the price string and a four-digit volume
            // sample. The label height is three quarters of it, e.g. a width of 40 gives 30.
            tempTest = Math.max(fakeTextWidth, testVolumeWidth);
            labelHeight = (int) (tempTest * 3.0 / 4.0);

            fakeCompensate = textWidth;
        }

        // 目前畫面寬度
        int width = mView.getWidth();
        int height = mView.getHeight();
        if (fakeTextWidth > fakeCompensate || width != mTotalWidth || height != mTotalHeight) {

            // 價格與成交量文字高寬
            Pair2<Integer, Integer> priceOrVolDimens = Pair2.of(tempTest, labelHeight);
            int textHeight = ArrowDrawer.measureHeight(mStyler.getInfo1());
            int yAsisHeight = (int)mStyler.getBottomPadding();
            mCalculateFramePriceOrVolumeString = fakeCalculatePriceString;
            mTotalWidth = width;
            mTotalHeight = height;

            if (mUseSimpleMode) {
                mTimeMarkLineHeight = 0;
                mTextPaddingY = 0;
                mTimeOffsetX = 0;
                mPriceEndOffsetY = 0;
                mPriceStartOffsetY = 0;
            } else {
                mTimeMarkLineHeight = 10;
                mTextPaddingY = 3;
                mTimeOffsetX = (int) mStyler.measureText(fakeCalculateTimeString)/2;
                // The price show range is inset on each side by twice the padding plus the text
                // height. For example, 2*3+12 = 18 pixels for 12-pixel text, so the top and bottom
                // labels fit inside the frame.
                mPriceEndOffsetY = mTextPaddingY * 2 + textHeight;
                mPriceStartOffsetY = mTextPaddingY * 2 + textHeight;
            }

            // 配置數值 Frame 佈局
            int ratioDiv;    //比重
            int priceLineNum;
            // MIX overlays volume on the lower quarter of the price frame with no gap. Otherwise
            // price takes two of three height shares and volume one, separated by 10 pixels.
            if (mStyler.getPriceRange() == DrawModes.DrawMode.MIX) {
                mPriceVolumeInterval = 0;
                ratioDiv = 4;
                priceLineNum = 3;
            } else {
                mPriceVolumeInterval = 10;    //Price與Volume距離
                ratioDiv = 3;
                priceLineNum = 2;
            }

            if (mUseSimpleMode) {

                // Simple mode uses a 10-pixel margin on each side and the full view height.
                mCoordinatePriceRect.left = 0 + 100 - 90;
                mCoordinatePriceRect.top = 0;
                mCoordinatePriceRect.right = mTotalWidth - 100 + 90;
                mCoordinatePriceRect.bottom = mTotalHeight;

                mAfterCloseX = mCoordinatePriceRect.right - mTimeOffsetX;
                mPriceShowEndY = mCoordinatePriceRect.top + mPriceEndOffsetY;
                mPriceShowStartY = mCoordinatePriceRect.bottom - mPriceStartOffsetY;

                mCoordinateVolumeRect = new Rect();
                mVolumeShowStartY = 0;
                mVolumeShowEndY = 0;

                // Integer division by the text height, then clamped into the range 2 to
                // MAX_LINE_NUM.
                mMaxLineNum = (mPriceShowStartY - mPriceShowEndY) / textHeight;
                if (mMaxLineNum > MAX_LINE_NUM) {
                    mMaxLineNum = MAX_LINE_NUM;
                }
                if (mMaxLineNum < 2) {// 至少兩條線
                    mMaxLineNum = 2;
                }

                bNeedToUpdate = true;

            } else {
                // tempTest already includes fakeTextWidth, so this is the label column width plus
                // 10.
                mCoordinatePriceRect.left = Math.max(fakeTextWidth, priceOrVolDimens.first.intValue()) + 10;
                mCoordinatePriceRect.top = yAsisHeight + 0;
                mCoordinatePriceRect.right = mTotalWidth - 10;

                if (useVolume) {

                    int ratioHeight = (int) ((mTotalHeight - yAsisHeight - mPriceVolumeInterval - mTimeMarkLineHeight - mStyler.getTopPadding()) / ratioDiv);

                    if (mStyler.getPriceRange() == DrawModes.DrawMode.MIX) {

                        mCoordinatePriceRect.bottom = (int) (mTotalHeight - yAsisHeight - mTimeMarkLineHeight - mStyler.getTopPadding() + mCoordinatePriceRect.top);

                        mCoordinateVolumeRect.left = mCoordinatePriceRect.left;
                        mCoordinateVolumeRect.bottom = mCoordinatePriceRect.bottom;
                        mCoordinateVolumeRect.top = mCoordinateVolumeRect.bottom - ratioHeight;
                        mCoordinateVolumeRect.right = mCoordinatePriceRect.right;
                    } else {
                        // separate
                        mCoordinatePriceRect.bottom = mCoordinatePriceRect.top + (priceLineNum * ratioHeight);

                        mCoordinateVolumeRect.left = mCoordinatePriceRect.left;
                        mCoordinateVolumeRect.top = mCoordinatePriceRect.bottom + mPriceVolumeInterval;
                        mCoordinateVolumeRect.right = mCoordinatePriceRect.right;
                        mCoordinateVolumeRect.bottom = mCoordinateVolumeRect.top + ratioHeight;
                    }

                    mAfterCloseX = mCoordinatePriceRect.right - mTimeOffsetX;
                    mPriceShowEndY = mCoordinatePriceRect.top + mPriceEndOffsetY;
                    mPriceShowStartY = mCoordinatePriceRect.bottom - mPriceStartOffsetY;

                    mVolumeShowStartY = mCoordinateVolumeRect.bottom;
                    mVolumeShowEndY = mCoordinateVolumeRect.top;

                    // Line spacing here is a third more than the text height. For example, a
                    // 324-pixel range with 12-pixel text gives 324/16 = 20, which is clamped to
                    // MAX_LINE_NUM (6 by default).
                    mMaxLineNum = (mPriceShowStartY - mPriceShowEndY) / (textHeight * 4 / 3);
                    if (mMaxLineNum > MAX_LINE_NUM) {
                        mMaxLineNum = MAX_LINE_NUM;
                    }
                    if (mMaxLineNum < 2) {// 至少兩條線
                        mMaxLineNum = 2;
                    }

                } else {
                    mCoordinatePriceRect.bottom = (int) (mTotalHeight - yAsisHeight - mTimeMarkLineHeight - mStyler.getTopPadding() + mCoordinatePriceRect.top);

                    mAfterCloseX = mCoordinatePriceRect.right - mTimeOffsetX;
                    mPriceShowEndY = mCoordinatePriceRect.top + mPriceEndOffsetY;
                    mPriceShowStartY = mCoordinatePriceRect.bottom - mPriceStartOffsetY;

                    // Without volume, the volume rect is replaced by an empty one and its show
                    // range is zeroed.
                    mCoordinateVolumeRect = new Rect();
                    mVolumeShowStartY = 0;
                    mVolumeShowEndY = 0;

                    mMaxLineNum = (mPriceShowStartY - mPriceShowEndY) / textHeight;
                    if (mMaxLineNum > MAX_LINE_NUM) {
                        mMaxLineNum = MAX_LINE_NUM;
                    }
                    if (mMaxLineNum < 2) {// 至少兩條線
                        mMaxLineNum = 2;
                    }
                }

                // 初始化 Lookup 需要用到的位置與大小資訊
                Rect mValueLookupRect = new Rect(
                        mCoordinatePriceRect.left,
                        0,
                        mCoordinatePriceRect.right,
                        mCoordinatePriceRect.top
                );
                // The lookup value strip spans the frame width above the price area. The button
                // sits in the label column left of the frame, sized from the label dimensions. Its
                // paddings are a quarter of the width and a sixth of the height, so 40 by 30 gives
                // 10 and 5.
                mLookupButtonRect = new Rect(
                        mCoordinatePriceRect.left - priceOrVolDimens.first.intValue(),
                        0,
                        mCoordinatePriceRect.left,
                        priceOrVolDimens.second.intValue()
                );
                mLookupBtnPaddingLeft = (int) (priceOrVolDimens.first.intValue() / 4.0);
                mLookupBtnPaddingTop = (int) (priceOrVolDimens.second.intValue() / 6.0);
                // A new scroll drawer is built on each relayout and handed to the touch listener.
                // mChartViewListener is non-null here because this branch runs only outside simple
                // mode.
                mLookupValueDrawer = new ScrollableDrawer((DJChartView) mView, mValueLookupRect);
                mChartViewListener.setChildTouchListener(mLookupValueDrawer);

                if (mSymbolChartHelperCallBack != null)
                    mSymbolChartHelperCallBack.onRectChanged(mValueLookupRect);

                bNeedToUpdate = true;
            }

        }

        return bNeedToUpdate;
    }

    protected abstract void applyData(Object param);

    protected abstract void clearData();

    protected abstract boolean updateData(Object basicData);

    protected abstract void drawHighLowMarks(Canvas canvas);

    protected abstract void drawCoordinateLabels(Canvas canvas);

    protected abstract boolean processLookup(boolean state, int x, int y);

    protected abstract boolean refreshChart();

    /**
     * Returns null for codes that produce no task and for parameter arrays of the wrong length.
     */
    @Override
    public ChartTask createExecutor(int eventCode, Object[] params) {
        super.createExecutor(eventCode, params);
        switch (eventCode) {
            case 1:
                logger.debug("ChartDrawerTask onEvent: DrawerEventCode.EVENT_ON_VIEW_CREATED");
                return (params != null && params.length == 0) ? new CoordinateTask() : null;
            case 2:
                logger.debug("ChartDrawerTask onEvent: DrawerEventCode.EVENT_ON_VIEW_CHANGED");
                return null;
            case 3:
                logger.debug("ChartDrawerTask onEvent: DrawerEventCode.EVENT_ON_VIEW_DESTROYED");
                return null;
            case 35:
                logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_VIEW_SIZE_CHANGE");
                return new ViewSizeChangeTask();
            case 16:
                logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_SYMBOL_INFO_READY");
                return (params != null && params.length == 1) ? new BasicDataTask(params[0]) : null;
            case 20:
                logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_DATA_PRICE_LIST_UPDATED");
                // Settle and trade states are stored whenever the array has three entries, even
                // when the price list itself is null and no task results.
                if (params != null && params.length == 3) {
                    if (params[1] != null) {
                        mSettleState = (SettleState) params[1];
                    } else {
                        mSettleState = null;
                    }
                    if (params[2] != null) {
                        mTradeState = (String) params[2];
                    } else {
                        mTradeState = null;
                    }
                    return (params[0] != null) ? new DataUpdateTask(params[0]) : null;
                } else {
                    return null;
                }

            case 19:
                logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_DATA_PARTIAL_LIST_UPDATED");
                return null;
            // Clears data at once with no redraw. Code 21, by contrast, returns a task that clears
            // in prepare and repaints up to the frame background.
            case 64:
                logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_DATA_CLEAR_ONLY");
                clearData();
                return null;
            case 21:
                logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_DATA_CLEAR");
                return new FrameBackgroundTask();
            case 34:
                logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_VIEW_LOOKUP");

                // When lookup ends, the coordinates are dropped and zeros passed.
                if (params != null && params.length == 3) {
                    boolean isLookup = (Boolean) params[0];
                    if (isLookup) {
                        return new LookupTask((Boolean) params[0], (Integer) params[1], (Integer) params[2]);
                    } else {
                        return new LookupTask((Boolean) params[0], 0, 0);
                    }
                } else {
                    return null;
                }

            case 48:
                logger.debug("ChartDrawerTask onEvent: TrendDrawerEventCode.EVENT_ON_VIEW_TOUCH_EVENT");
                return null;
            default:
                return null;
        }
    }

    private void clearCacheBitmap() {
        mCacheBitmap = null;
    }

    /**
     * Moves are re-sent through the view's handler as code 34, with the three-entry array that
     * createExecutor expects. Delayed-quote symbols ignore moves, but their end events still pass
     * so lookup can close.
     */
    @Override
    public void onLookupMove(int x, int y) {
        if (mbIsEODDelayQuoteSymbol) return;

        Object[] params = {true, x, y};
        ((ChartHandler) mView).handle(34, params);
    }

    @Override
    public void onLookupEnd(int x, int y) {
        Object[] params = {false, x, y};
        ((ChartHandler) mView).handle(34, params);
    }

    /**
     * A tap only asks the owner for a redraw through the callback given at construction.
     */
    @Override
    public void onLookupTap() {
        mAbsTrendChartDrawerCallBack.requestRedraw();
    }

    /**
     * Relies on the touch listener, which exists only when simple mode is off.
     */
    public boolean isLookupActive() {
        return mChartViewListener.confirmLookupTap();
    }

    /**
     * Linear interpolation: the slope (lastX - lastPrice)/(x - temp) is scaled by x - currentX and
     * subtracted from lastX. Example: temp 0, lastPrice 100, x 10, lastX 200, currentX 5 give a
     * slope of 10 and 200 - 50 = 150. Because the division is in float, x equal to temp gives an
     * infinite or NaN ratio instead of an exception.
     */
    protected int interpolateY(int temp, int lastPrice, int x, int lastX, int currentX) {
        return (int) (lastX - ((x - currentX) * ((float) (lastX - lastPrice) / (x - temp))));
    }

    /**
     * Renders label tokens left to right into a new bitmap at least as wide as area, widening to
     * the summed token widths when they overflow. Each token is bottom-aligned at y = textHeight,
     * and the next one starts where the previous measured width ends.
     */
    protected Bitmap buildLabelBitmap(ArrayList<Pair2<String, DefaultTextStyle>> info, DefaultTextStyle payload, Rect area, int textHeight){
        int lookUpValueLineWidth = 0;
        for (Pair2<String, DefaultTextStyle> pair : info) {

            Rect textBound = TextDrawer.measureTextBounds(payload, mCoordinatePriceRect.left, mPriceShowEndY, pair.first);
            lookUpValueLineWidth += textBound.width();
        }
        Bitmap bitmap = Bitmap.createBitmap(area.width() > lookUpValueLineWidth ? area.width() : lookUpValueLineWidth, area.height(), Bitmap.Config.ARGB_8888);
        Canvas buffer = new Canvas(bitmap);
        buffer.drawColor(mStyler.getHeight());
        int nextXPosition = 0;
        for (Pair2<String, DefaultTextStyle> pair : info) {
            String token = pair.first;
            DefaultTextStyle param = pair.second;
            // This changes the alignment on each pair's own style object.
            param.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.BOTTOM);
            TextDrawer.drawTextAt(buffer, param, nextXPosition, textHeight, token, 0);
            nextXPosition += TextDrawer.measureTextWidth(param, token);
        }
        return bitmap;
    }

    public void setSymbolChartCallback(SymbolChartCallback cb) {
        mSymbolChartHelperCallBack = cb;
    }

    public interface DrawerCallback {
        void requestRedraw();
    }

    public interface SymbolChartCallback {
        void onRectChanged(Rect rect);
    }

    /**
     * Relayout on view creation passes useVolume true regardless of mProductHasVolume, with empty
     * strings, then draws up to the coordinate layer.
     */
    class CoordinateTask extends ChartTask {
        public CoordinateTask() {
            super(DrawLevel.Coordinate.getValue(), false, false);
        }

        @Override
        public void prepare() {
            updateLayout(true, "", "");
        }

        @Override
        public void draw(Canvas canvas) {
            drawChart(canvas, isBuildCache(), isUseCache(), DrawLevel.fromValue(getLevel()));
        }
    }

    /**
     * Draws only when updateData reports a change. The data reference is released after prepare so
     * the task holds no payload.
     */
    class BasicDataTask extends ChartTask {
        protected Object mBasicData;
        protected boolean mIsDraw;

        public BasicDataTask(Object data) {
            super(DrawLevel.None.getValue(), false, false);
            this.mBasicData = data;
        }

        @Override
        public void prepare() {
            mIsDraw = updateData(mBasicData);
            mBasicData = null;
        }

        @Override
        public void draw(Canvas canvas) {
            if (mIsDraw) {
                drawChart(canvas, isBuildCache(), isUseCache(), DrawLevel.fromValue(getLevel()));
            }
        }
    }

    class DataUpdateTask extends ChartTask {
        Object mDataList;

        public DataUpdateTask(Object data) {
            super(DrawLevel.All.getValue(), false, false);
            this.mDataList = data;
        }

        @Override
        public void prepare() {
            applyData(mDataList);
            mDataList = null;
        }

        /**
         * A cache is built only while lookup is active, so the following lookup frames can replay
         * it instead of redrawing the data.
         */
        @Override
        public void draw(Canvas canvas) {
            if (mIsLookupMode) {
                setBuildCache(true);
            } else {
                setBuildCache(false);
            }
            drawChart(canvas, isBuildCache(), isUseCache(), DrawLevel.fromValue(getLevel()));
        }
    }

    class FrameBackgroundTask extends ChartTask {
        public FrameBackgroundTask() {
            super(DrawLevel.FrameBackground.getValue(), false, false);
        }

        @Override
        public void prepare() {
            clearData();
        }

        @Override
        public void draw(Canvas canvas) {
            drawChart(canvas, isBuildCache(), isUseCache(), DrawLevel.fromValue(getLevel()));
        }
    }

    class LookupTask extends ChartTask {
        int mDownX, mDownY;
        boolean mIsLookup, realLookup, mIsFirstLookup;

        public LookupTask(boolean isLookup, int downX, int downY) {
            super(DrawLevel.LookupPrice.getValue(), true, false);
            mIsLookup = isLookup;
            mDownX = downX;
            mDownY = downY;
        }

        /**
         * mIsLookupMode is read before processLookup, so a false-to-true change made during that
         * call marks the first lookup frame.
         */
        @Override
        public void prepare() {
            boolean isLastTouch = mIsLookupMode;
            realLookup = processLookup(mIsLookup, mDownX, mDownY);

            // A rejected lookup stops touch lookup and drops the cache, so the next draw paints
            // directly.
            if(realLookup == false) {
                mChartViewListener.stopLookup();
                clearCacheBitmap();
            } else {
                mChartViewListener.startLookup();
            }

            if(isLastTouch == false && mIsLookupMode == true) {
                mIsFirstLookup = true;
            }
            if(mLookupValueDrawer != null) {
                mLookupValueDrawer.resetOffset();
            }
        }

        @Override
        public void draw(Canvas canvas) {
            if(realLookup == false) {
                setBuildCache(false);
                setUseCache(false);
            } else {
                // The first lookup frame rebuilds the cache at LookupPrice level; later frames
                // only replay it and add the time axis.
                if(mIsFirstLookup) {
                    // 第一次查價時清除快取重繪
                    clearCacheBitmap();
                    setBuildCache(true);
                } else {
                    setBuildCache(false);
                }
                setUseCache(true);
            }
            drawChart(canvas, isBuildCache(), isUseCache(), DrawLevel.fromValue(getLevel()));
        }
    }

    /**
     * On a size change, the subclass is asked to refresh, then all levels are drawn.
     */
    class ViewSizeChangeTask extends ChartTask {
        public ViewSizeChangeTask() {
            super(DrawLevel.All.getValue(), false, false);
        }

        @Override
        public void prepare() {
            boolean dontUse = refreshChart();
        }

        @Override
        public void draw(Canvas canvas) {
            drawChart(canvas, isBuildCache(), isUseCache(), DrawLevel.fromValue(getLevel()));
        }
    }
}
