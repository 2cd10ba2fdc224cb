/*
 * Provides the shared base for chart indicators. Subclasses supply series drawing, line labels and
 * data checks, while this class lays out and paints the indicator title button, handles touches on
 * it, and renders the value readout bitmap. A host calls the setters (styler, context, top space
 * rect, parameters, data agent) and then layoutRects before any draw method, because those methods
 * read the rectangles it computes. Touches arrive through onChildTouch, which posts a delayed
 * long-press task that toggles the indicator as a favourite and reports clicks and double taps to
 * listeners. createDataBitmap reads values through the data agent and uses findValidIndex,
 * buildEntry and formatValue to turn each enabled line into a label, mark and value drawn left to
 * right.
 */
package com.garnebex.djchartmode.ta.indicator;

import android.content.Context;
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

import com.garnebex.res.AppResources.ColorRes;
import com.garnebex.res.AppResources.IconRes;
import com.garnebex.res.AppResources.StringRes;
import com.garnebex.djchartmode.dataagent.data.ITADataAgent;
import com.garnebex.djchartmode.ta.touch.series.DataWindow;
import com.garnebex.djchartmode.ta.tickstore.BarTimeAxis;
import com.garnebex.djchartmode.ta.main.ChartTouchController.ChildTouchListener;
import com.garnebex.djchartmode.ta.param.ChartTabConfig;
import com.garnebex.djchartmode.ta.param.TAParamManager;
import com.garnebex.djchartmode.ta.view.TAView;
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
import com.garnebex.djcoreview.ta.param.TAParam;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djcoreview.view.draw.Edges.Edge;

import app.chart.ChartSettings;
import app.chart.PriceConverter;
import app.chart.render.ChartHandler;
import d.a.b.a.model.IndicatorSeries;
import app.chart.style.api.DefaultArrowStyle;
import app.chart.style.api.DefaultTextStyle;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;
import app.draw.TextDrawer;
import app.draw.TriangleDrawer;

import dj.util.Triple;

import java.util.ArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Implements the child touch callback so the chart's touch controller can route events here; the
 * boolean returned by onChildTouch says whether this indicator took the event.
 */
public abstract class BaseIndicator implements ChildTouchListener {

    private final static Logger logger = LoggerFactory.getLogger(BaseIndicator.class);

    /**
     * When false, the title background, button and dividers are skipped and createDataBitmap
     * returns null for normal values; the reading-data and no-data bitmaps are still built.
     */
    protected boolean mbDrawIndicatorArea = true;

    /**
     * Holds whether this indicator sits on the main chart or a sub chart; the constructor sets
     * main chart, and the long-press task and title text drawing branch on it.
     */
    protected ChartTabConfig mTASettingModeType = new ChartTabConfig();

    /**
     * Result of the last onChildTouch call, also cleared by resetState.
     */
    protected boolean mIsHandleTouchEvent = false;

    /**
     * 是否畫滿全版
     */
    protected boolean mbDrawFullWidth = true;

    /**
     * 取得母圖的區域
     */
    protected Rect mParentDrawerRect = null;

    /**
     * 1dp = ? pixel
     */
    protected final static int oneDpPixel = (int) DensityUtils.scaleByDensity(1.0f, ThemeManager
            .getInstance().getDisplayMetrics2().densityDpi);
    /**
     * 2dp = ? pixel
     */
    protected final static int twoDpPixel = (int) DensityUtils.scaleByDensity(2.0f, ThemeManager
            .getInstance().getDisplayMetrics2().densityDpi);

    /**
     * 長按總時間 ms
     */
    protected int LONGPRESS_INTERVAL = 500;

    /**
     * True from a DOWN inside the title until UP or CANCEL; while set, MOVE events outside the
     * title are still claimed and the UP may count as a click.
     */
    protected boolean mbIsPressing = false;

    /**
     * Set by setFrameRect; double taps and saved UP copies are only considered inside it, and a
     * null value disables both.
     */
    protected Rect mFrameRect;   // 邊框區域

    // Indicator定義為None 、0 、空時顯示的Message
    public static String EmptyString = null;
    /**
     * Both strings are filled once, by the first constructor call, and shared by all instances;
     * InVaildString is appended to a line label when its value is invalid.
     */
    public static String InVaildString = null;

    /**
     * Six theme colours read once on first construction; getLineColor indexes this array directly,
     * so valid line indexes are 0 to 5 and any other index throws.
     */
    protected static int[] mDefaultLineColor = null;

    /**
     * 是否允許更換副圖指標，預設為允許
     */
    protected static boolean mbEnableChangeIndicator = true;

    /**
     * Runs LONGPRESS_INTERVAL ms after a DOWN on the title unless the press moves out, lifts or is
     * cancelled first. It toggles the indicator in the favourites list and sets
     * mbPopupedToastMessage so the UP that ends the press is not also treated as a click.
     */
    class IndicatorLongPressRunnable implements Runnable {

        public IndicatorLongPressRunnable() {
        }

        @Override
        public void run() {
            // Guards are checked in order: changing disabled for all instances, main chart, and no
            // context each end the task with no effect.
            if (!mbEnableChangeIndicator) {
                return;
            }

            if (mTASettingModeType.isMainChart()) {
                return;
            }
            if (mContext == null) {
                logger.debug("IndicatorButtonLongPressDetectRunnable::run(), mContext is null.");
                return;
            }

            // The indicator id is the key for every favourites call below.
            int mid = mTA.getMid();

            // When the list is full no add or remove is done, even if the indicator is already
            // selected; the flag is still set so the release does not click.
            if (!mTAIndicatorManager.canAddIndicator(mid)) {
                mTAIndicatorManager.showExceedLimitMessage(null);
                mbPopupedToastMessage = true;
            } else {
                // If favourites are not loaded yet, the task returns without setting the flag, so
                // the later UP can still fire a normal click.
                if (!mTAIndicatorManager.isFavoriteLoaded()) {
                    return;
                }

                // Selection is read before toggling because the message below must describe the
                // change just made.
                boolean isSelected = mTAIndicatorManager.isIndicatorSelected(mid);

                // 新增或移除指標
                String toastMessage = null;
                if (isSelected) {
                    mTAIndicatorManager.removeIndicator(mid);
                } else {
                    mTAIndicatorManager.addIndicator(mid);
                }

                // The host callback is told after the list has changed, so it sees the new state.
                if (null != mEventableCallback) {
                    mEventableCallback.handle(
                            144,
                            null
                    );
                }

                // 直接顯示加入或移除我的訊息
                toastMessage = isSelected ? ThemeManager.getInstance()
                        .getUIText(StringRes.longpress_indicator_button_remove_fav_indicator) :
                        ThemeManager.getInstance()
                        .getUIText(StringRes.longpress_indicator_button_add_fav_indicator);

                Toast.makeText(mContext, toastMessage, Toast.LENGTH_LONG).show();
                mbPopupedToastMessage = true;
            }
        }
    }

    protected PriceConverter mFormatter;

    protected StockDetail mSymbolInfo;

    protected TechnicalIndicator mTA;
    protected TAParam mParam;
    /**
     * Chooses between the value readout and the no-data notice in createDataBitmap, and gates
     * findValidIndex.
     */
    protected boolean mIsSupport;
    protected BarTimeAxis mTimePosition;
    protected IndicatorSeries mPricePosition;

    protected DataWindow mTAHistoryData;
    protected ITADataAgent mTADataAgent;

    /**
     * Visible bar range from setRange; this class only stores it for subclasses.
     */
    protected int mStartIndex;
    protected int mRangeSize;

    protected Context mContext = null;
    /**
     * Handle to the pending long-press task so MOVE, UP and CANCEL can cancel it; a new task
     * replaces it on each DOWN in the title when changing is allowed.
     */
    protected IndicatorLongPressRunnable mIndicatorButtonLongPressDetectRunnable = null;
    protected ChartHandler mEventableCallback = null;
    /**
     * Set when the long-press task shows a toast; suppresses the click on the following UP and is
     * cleared on each DOWN in the title and on each UP.
     */
    protected boolean mbPopupedToastMessage = false;

    /**
     * 圖的風格與版型設定
     */
    protected ChartSettings mStyler;

    /**
     * Shared singleton that holds the favourites list.
     */
    protected TAParamManager mTAIndicatorManager = TAParamManager.getInstance();

    /**
     * Receives the mode type when the title is clicked and changing is allowed.
     */
    protected TAView.IndicatorClickListener mIndicatorButtonClickListener;

    /**
     * Receives the mode config when a double tap lands inside the frame.
     */
    protected TAView.TAChartDoubleTapListener mChartDoubleTapListener;

    /**
     * ThemeManager must be ready by the first construction, since the shared strings and colours
     * are read from it here. The mode starts as main chart until setModeType is called.
     */
    public BaseIndicator(ChartSettings styler) {
        initStrings();
        initLineColors();

        mStyler = styler;
        mTASettingModeType.setSettingModeType(ChartTabConfig.MAIN_CHART);
    }

    /**
     * Only EmptyString is tested, so both strings are loaded together the first time and kept
     * afterwards.
     */
    private void initStrings() {
        if (EmptyString == null) {
            EmptyString = ThemeManager.getInstance().getUIText(StringRes.string_GEN_Default);
            InVaildString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_InVaild);
        }
    }

    private void initLineColors() {
        if (mDefaultLineColor == null) {
            mDefaultLineColor = new int[6];
            mDefaultLineColor[0] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator1).foreground;
            mDefaultLineColor[1] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator2).foreground;
            mDefaultLineColor[2] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator3).foreground;
            mDefaultLineColor[3] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator4).foreground;
            mDefaultLineColor[4] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator5).foreground;
            mDefaultLineColor[5] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator6).foreground;
        }
    }

    public void setStyler(ChartSettings styler) {
        mStyler = styler;
    }

    public void setFormatter(PriceConverter formatter) {
        mFormatter = formatter;
    }

    public void setSymbolInfo(StockDetail detail) {
        mSymbolInfo = detail;
    }

    /**
     * Clears the data references and the touch result; the press flags, pending long press and
     * saved UP event are left as they are.
     */
    public void resetState() {
        this.mTimePosition = null;
        this.mPricePosition = null;
        this.mTAHistoryData = null;
        this.mIsHandleTouchEvent = false;
    }

    public void setModeType(int modeType) {
        mTASettingModeType.setSettingModeType(modeType);
    }


    public void setContext(Context context) {
        mContext = context;
    }

    public void setRange(int startIndex, int rangeSize) {
        mStartIndex = startIndex;
        mRangeSize = rangeSize;
    }

    public void setTimePosition(BarTimeAxis timePosition) {
        mTimePosition = timePosition;
    }

    public void setTADataAgent(ITADataAgent TADataAgent) {
        mTADataAgent = TADataAgent;
    }

    public void setPricePosition(IndicatorSeries pricePosition) {
        mPricePosition = pricePosition;
    }

    /**
     * Subclasses recompute their visible range here.
     */
    public abstract void updateRange();

    /**
     * The title rect is null until layoutRects runs, and until then onChildTouch declines every
     * event.
     */
    protected Rect mTitleRect;
    protected Rect mLookupRec;
    protected Rect mTopSpaceRect;

    protected int mPriceTextWidth;

    public void setTopSpaceRect(Rect topSpaceRect) {
        mTopSpaceRect = topSpaceRect;
    }

    public void setFrameRect(Rect frameRect) {
        mFrameRect = frameRect;
    }

    public void setPriceTextWidth(int priceTextWidth) {
        mPriceTextWidth = priceTextWidth;
    }

    /**
     * mParam supplies the line order and enabled flags used by createDataBitmap and
     * findValidIndex; mTA supplies the indicator id used for names, values and favourites.
     */
    public void setTA(TechnicalIndicator ta, TAParam param) {
        mTA = ta;
        mParam = param;
    }

    public void setSupport(boolean isSupport) {
        mIsSupport = isSupport;
    }

    public void setTAHistoryData(DataWindow historyData) {
        mTAHistoryData = historyData;
    }

    /**
     * Needs mTopSpaceRect and mStyler set first. Otherwise the title width is that of a fixed
     * five-character sample measured 5 px in from the top space's left, and the lookup rect fills
     * the rest of the row. Returns the lookup rect, whose height createDataBitmap uses for its
     * bitmap.
     */
    public Rect layoutRects() {
        // Both sizes must be zero for the empty layout; a zero width with a non-zero height still
        // goes to the measured layout.
        if (mTopSpaceRect.width() == 0 && mTopSpaceRect.height() == 0) {
            mTitleRect = new Rect(0, 0, 0, 0);
            mLookupRec = new Rect(0, 0, 0, 0);
        } else {
            DefaultTextStyle titleStyle = mStyler.getPaint5();
            titleStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
            titleStyle.setTextHorizontalAlign(Paint.Align.CENTER);
            titleStyle.setTextVerticalAlign(VerticalAlignment.CENTER);
            mTitleRect = TextDrawer.measureTextBounds(titleStyle, mTopSpaceRect.left + 5, mTopSpaceRect.top, "國國國國國");
            mLookupRec = new Rect(mTitleRect.right, mTitleRect.top, mTopSpaceRect.right, mTitleRect.bottom);

            // The title grows by both margins while the lookup rect only shifts down by them,
            // keeping the text height. Example: text bounds top 0 and bottom 20 give a title rect
            // 0..28 and a lookup rect 4..24, the same band drawTitleButton insets the button to.
            mTitleRect.bottom = mTitleRect.bottom + mIndicatorButtonTopMargin + mIndicatorButtonBottompMargin;
            mLookupRec.top = mLookupRec.top + mIndicatorButtonTopMargin;
            mLookupRec.bottom = mLookupRec.bottom + mIndicatorButtonBottompMargin;
        }

        return mLookupRec;
    }

    public abstract void drawIndicator(Canvas canvas);

    /**
     * Fills a band from x 0 to the top space's right edge over the title rect's height, in
     * paint6's background colour; layoutRects must have run first.
     */
    public void drawTitleBackground(Canvas canvas) {
        if (mbDrawIndicatorArea == false) {
            return;
        }

        int bgColor = mStyler.getPaint6().getBackgroundPaint().getColor();

        Paint paint = new Paint();
        paint.setColor(bgColor);

        Rect rect = new Rect();
        rect.left = 0;
        rect.top = mTitleRect.top;
        rect.right = mTopSpaceRect.right;
        rect.bottom = mTitleRect.bottom;

        canvas.drawRect(new RectF(rect), paint);
    }

    /**
     * 指標按鈕上方的空白
     */
    private int mIndicatorButtonTopMargin = 4;
    /**
     * 指標按鈕下方的空白
     */
    private int mIndicatorButtonBottompMargin = 4;

    /**
     * Draws the rounded title button with the indicator name and, when enabled, a favourite icon.
     * Needs layoutRects, mContext and mTA; the name comes from the UI config table keyed by the
     * indicator id and stays empty when there is no entry.
     */
    public void drawTitleButton(Canvas canvas) {
        if (mbDrawIndicatorArea == false) {
            return;
        }

        DefaultTextStyle titleStyle = mStyler.getPaint5();
        titleStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
        titleStyle.setTextHorizontalAlign(Paint.Align.CENTER);
        titleStyle.setTextVerticalAlign(VerticalAlignment.CENTER);

        // The paint's plain colour is saved for the outline, then the paint gets a fill style and
        // a vertical gradient running ui3 foreground, background, foreground from the title's top
        // to its bottom.
        Paint backPaint = titleStyle.getBackgroundPaint();
        int backgroundClr = backPaint.getColor();
        ColorPair ui3 = mStyler.getUi3();
        backPaint.setStyle(Paint.Style.FILL);

        float y1 = (float) mTitleRect.top;
        float y2 = (float) mTitleRect.bottom;

        int colorArray[] = {ui3.foreground, ui3.background, ui3.foreground};
        float[] positions = {0.0f, 0.5f, 1.0f};
        backPaint.setShader(new LinearGradient(0, y1, 0, y2, colorArray, positions, Shader.TileMode.MIRROR));

        UIConfig uiData = (UIConfig) (AppObjectStore.get(DataTableType.UIConfig));

        String title = "";
        if (mTA != null) {
            String taParamIntentKey = uiData.getTaParamNames().get(mTA.getMid());
            if (taParamIntentKey != null) {
                title = taParamIntentKey;
            }
        }

        int mid = mTA.getMid();

        // 重新載入最愛指標，用來判斷是否要顯示愛心
        mTAIndicatorManager.refreshIndicators(true);

        //是否為最愛
        boolean isIndicatorSelected = mTAIndicatorManager.isIndicatorSelected(mid);

        BitmapDrawable iconRes = null;
        int iconResW = 0;
        int iconResH = 0;

        // The icon stays null and its size 0 x 0 unless both the favourite icon flag and the
        // change permission are on; with zero width the text clip below covers the whole title
        // rect.
        if (true == mbShowFavIconOnIndicatorButton) {
            if (mbEnableChangeIndicator) {
                if (isIndicatorSelected) {
                    iconRes = (BitmapDrawable) loadDrawable(IconRes.icon_28_e_01_select_active);
                    if (iconRes != null) {
                        iconResW = iconRes.getBitmap().getWidth();
                        iconResH = iconRes.getBitmap().getHeight();
                    }

                } else {
                    iconRes = (BitmapDrawable) loadDrawable(IconRes.icon_28_e_01);
                    if (iconRes != null) {
                        iconResW = iconRes.getBitmap().getWidth();
                        iconResH = iconRes.getBitmap().getHeight();
                    }
                }
            }
        }

        int orientation = mContext.getResources().getConfiguration().orientation;
        // ori: 1, for portrait view.
        // ori: 2, for landscape view

        int oneDpPixel = (int) DensityUtils.scaleByDensity(1.0f, ThemeManager.getInstance().getDisplayMetrics2().densityDpi);
        boolean isAddRect = false;
        Paint paint = new Paint();
        paint.setStyle(Paint.Style.STROKE);
        paint.setAntiAlias(true);
        paint.setStrokeWidth(oneDpPixel);
        paint.setColor(backgroundClr);
        // Orientation 2 draws only an outline in ui1's foreground; any other value draws the
        // outline and then fills the same rounded rect with the saved background colour.
        if (2 == orientation) {
            paint.setColor(mStyler.getUi1().foreground);
        } else {
            isAddRect = true;
        }

        Rect newTitleRect = mTitleRect;
        RectF newRect = new RectF(newTitleRect);
        // The button is inset by both margins so it covers the text band, while the title rect
        // keeps the extra space for touches.
        newRect.top += mIndicatorButtonTopMargin;
        newRect.bottom -= mIndicatorButtonBottompMargin;

        canvas.drawRoundRect(newRect, 5, 5, paint);
        if (isAddRect) {
            paint.setStyle(Paint.Style.FILL);
            canvas.drawRoundRect(newRect, 5, 5, paint);
        }

        Rect titleRect = new Rect(mTitleRect);

        titleRect.top += mIndicatorButtonTopMargin;
        titleRect.bottom -= mIndicatorButtonBottompMargin;

        // Sub charts that allow changing clip the text short of the icon width at the right; other
        // sub charts and the main chart auto-size the text, using font6 when not in portrait.
        if (!mTASettingModeType.isMainChart()) {
            if (mbEnableChangeIndicator) {
                Rect clipRect = new Rect();
                clipRect.set(mTitleRect);
                clipRect.right -= iconResW;
                TextDrawer.drawFittedText(canvas, titleStyle, title, clipRect, titleRect, false, 0);
            } else {
                if (orientation == 1) {
                    TextDrawer.drawAutoSizedText(canvas, titleStyle, title, titleRect, false, 0);
                } else {
                    TextDrawer.drawAutoSizedText(canvas, mStyler.getFont6(), title, titleRect, false, 0);
                }
            }

        } else if (mTASettingModeType.isMainChart()) {
            if (orientation == 1) {
                TextDrawer.drawAutoSizedText(canvas, titleStyle, title, titleRect, false, 0);
            } else {
                TextDrawer.drawAutoSizedText(canvas, mStyler.getFont6(), title, titleRect, false, 0);
            }
        }

        // The icon is right-aligned in the title and centred vertically; for a 28 px title and a
        // 20 px icon, y is top + 4.
        if ((!mTASettingModeType.isMainChart()) && mbEnableChangeIndicator && iconRes != null) {
            int x = mTitleRect.right - iconResW;
            int y = mTitleRect.top + (mTitleRect.height() - iconResH) / 2;
            iconRes.setBounds(x, y, x + iconResW, y + iconResH);
            iconRes.draw(canvas);
        }

    }

    /**
     * Draws two lines in ui2's foreground across the top space width, one on the title's top edge
     * and one on its bottom edge.
     */
    public void drawTitleDividers(Canvas canvas) {
        if (mbDrawIndicatorArea == false) {
            return;
        }

        ColorPair lineColor = mStyler.getUi2();

        DefaultTextStyle titleStyle = mStyler.getPaint5();
        titleStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.TOP);
        titleStyle.setTextHorizontalAlign(Paint.Align.CENTER);
        titleStyle.setTextVerticalAlign(VerticalAlignment.CENTER);
        int backgroundClr = titleStyle.getBackgroundPaint().getColor();

        RectF titleF = new RectF(mTitleRect);
        Paint paint = new Paint();
        paint.setColor(lineColor.foreground);

        canvas.drawLine(mTopSpaceRect.left, titleF.top, mTopSpaceRect.right, titleF.top, paint);
        // The lower line sits at bottom - 1 because a Rect's bottom edge is exclusive, keeping the
        // line inside the title.
        canvas.drawLine(mTopSpaceRect.left, titleF.bottom - 1, mTopSpaceRect.right, titleF.bottom - 1, paint);

    }

    /**
     * Decodes with inScaled off, so the bitmap keeps its pixel size instead of being scaled for
     * screen density; ids of 0 or below return null. Needs mContext.
     */
    protected Drawable loadDrawable(int resId) {
        BitmapDrawable drawable = null;
        if (resId > 0) {
            BitmapFactory.Options opt = new BitmapFactory.Options();
            opt.inScaled = false;
            Bitmap bitmap = BitmapFactory.decodeResource(mContext.getResources(), resId, opt);
            drawable = new BitmapDrawable(mContext.getResources(), bitmap);
        }
        return drawable;
    }

    public void setIndicatorClickListener(TAView.IndicatorClickListener listener) {
        mIndicatorButtonClickListener = listener;
    }

    public void setDoubleTapListener(TAView.TAChartDoubleTapListener listener) {
        mChartDoubleTapListener = listener;
    }

    /**
     * Copy of the last UP inside the frame, kept so the next DOWN can be timed against it; it is
     * recycled before being replaced.
     */
    private MotionEvent mPreviousUpEvent = null;

    /**
     * Returns whether this indicator takes the event; the flags set here carry the press from DOWN
     * through MOVE to UP or CANCEL.
     */
    @Override
    public boolean onChildTouch(View v, MotionEvent event) {

        //如果mTitleRect為null,代表指標提示列上面沒東西,  所以不需做判斷
        if (mTitleRect == null) {
            mIsHandleTouchEvent = false;
            return mIsHandleTouchEvent;
        }

        // Masking drops the pointer index bits; any action not handled below returns the previous
        // result unchanged.
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // A DOWN in the title starts a press and, when changing is allowed, schedules the
                // long-press task.
                if (mTitleRect.contains(x, y)) {
                    mIsHandleTouchEvent = true;
                    if (mbEnableChangeIndicator) {
                        mIndicatorButtonLongPressDetectRunnable = new IndicatorLongPressRunnable();
                        MainThread.postDelayed(mIndicatorButtonLongPressDetectRunnable, LONGPRESS_INTERVAL);
                    }

                    mbIsPressing = true;
                    mbPopupedToastMessage = false;
                } else {
                    mIsHandleTouchEvent = false;
                }

                // deal with double tap
                MotionEvent currentDownEvent = MotionEvent.obtain(event);
                // The saved UP and this DOWN count as a double tap only when the DOWN is inside
                // the frame; this check runs for any DOWN, on the title or not.
                if ((mPreviousUpEvent != null) && isDoubleTap(mPreviousUpEvent, currentDownEvent)) {
                    if (mFrameRect != null && mFrameRect.contains(x, y)) {
                        if (mChartDoubleTapListener != null) {
                            mChartDoubleTapListener.onDoubleTap(mTASettingModeType);
                        }
                    }
                }
                // The copy is only needed for the time check, so it is recycled here.
                currentDownEvent.recycle();
            }
            break;
            case MotionEvent.ACTION_MOVE: {
                int x = (int) event.getX();
                int y = (int) event.getY();

                // Leaving the title keeps the event claimed while pressed and cancels the long
                // press; moving inside the title leaves the long press pending.
                if (mTitleRect.contains(x, y)) {
                    mIsHandleTouchEvent = true;
                } else {
                    if (mbIsPressing) {
                        mIsHandleTouchEvent = true;
                    } else {
                        mIsHandleTouchEvent = false;
                    }
                    if (mbEnableChangeIndicator) {
                        MainThread.cancel(mIndicatorButtonLongPressDetectRunnable);
                        mIndicatorButtonLongPressDetectRunnable = null;
                    }
                }
            }
            break;
            case MotionEvent.ACTION_UP: {
                // deal with double tap
                MotionEvent currentDownEvent = MotionEvent.obtain(event);

                // The long press is cancelled on every UP, whether or not changing is allowed.
                MainThread.cancel(mIndicatorButtonLongPressDetectRunnable);
                mIndicatorButtonLongPressDetectRunnable = null;

                int x = (int) event.getX();
                int y = (int) event.getY();

                // A click needs the UP inside the title, an active press and no toast from the
                // long press; the listener is called only when changing is allowed, but the event
                // is claimed either way.
                if (mTitleRect.contains(x, y) && mbIsPressing && !mbPopupedToastMessage) {
                    if (mIndicatorButtonClickListener != null) {
                        if (mbEnableChangeIndicator) {
                            mIndicatorButtonClickListener.onIndicatorClick(mTASettingModeType.getSettingModeType());
                        }
                    }

                    mIsHandleTouchEvent = true;
                } else {
                    mIsHandleTouchEvent = false;
                }

                // Press state is reset on every UP, so a new press must start with a DOWN.
                mbIsPressing = false;
                mbPopupedToastMessage = false;

                // The earlier UP copy is recycled before it is replaced. The new copy is kept only
                // for UPs inside the frame; outside the frame it is recycled at once.
                if (null != mPreviousUpEvent) {
                    mPreviousUpEvent.recycle();
                }
                mPreviousUpEvent = null;
                if (mFrameRect != null && mFrameRect.contains(x, y)) {
                    mPreviousUpEvent = currentDownEvent;
                } else {
                    currentDownEvent.recycle();
                }
            }

            break;

            case MotionEvent.ACTION_CANCEL: {
                // A cancelled gesture is reported as handled only for a press on the title, the
                // press ends, and the long press runnable is cancelled.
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
     * Measures from the saved UP's event time to the new DOWN's down time; the gap must be
     * strictly between 40 and 300 ms. Example: 120 ms is a double tap, while 30 ms or exactly 300
     * ms is not.
     */
    private boolean isDoubleTap(MotionEvent firstUp, MotionEvent secondDown) {
        long deltaTime = secondDown.getDownTime() - firstUp.getEventTime();
        return ((DOUBLE_TAP_TIMEOUT > deltaTime) && (DOUBLE_TAP_MIN_TIME < deltaTime));
    }

    private final static int DOUBLE_TAP_TIMEOUT = 300;
    private final static int DOUBLE_TAP_MIN_TIME = 40;

    public abstract void drawAuxiliary(Canvas canvas);

    /**
     * Empty by default; subclasses can react to scrolling here.
     */
    public void onScrolled(int startIndex, int rangeSize) {
    }

    public abstract String formatLabel(int lineIndex);

    public abstract boolean hasData();

    public abstract void refresh();

    public abstract void onUpdate();

    /**
     * Declines the double tap by default.
     */
    public boolean onDoubleTapAt(int x, int y) {
        return false;
    }

    public void onRelease() {
    }

    public void setParentDrawerRect(Rect rect) {
        mParentDrawerRect = rect;
    }

    public void setDrawIndicatorArea(boolean enable) {
        mbDrawIndicatorArea = enable;
    }

    public boolean isDrawIndicatorArea() {
        return mbDrawIndicatorArea;
    }

    /**
     * 用來決定是否要繪製收藏的愛心Icon, default false
     */
    private boolean mbShowFavIconOnIndicatorButton = false;

    public void showShader() {

    }

    /**
     * none draws nothing, up and down draw triangles, and event draws an equals sign, as drawMark
     * and measureMarkWidth show.
     */
    public enum MarkType {
        none,
        event,
        up,
        down,
    }

    /**
     * 測量上升或下降三角型 mark。
     */
    protected int measureMarkWidth(MarkType markType, DefaultTextStyle textStyle) {
        // For up and down, the triangle length is set to the width of a 0 in the given style with
        // no padding, and the measured triangle's width is returned; event returns the width of an
        // equals sign.
        if (markType == MarkType.none) {
            //不畫標記
            return 0;
        } else if ((markType == MarkType.up) || (markType == MarkType.down)) {
            //畫上升或下降三角型 mark
            int textWidth = TextDrawer.measureTextWidth(textStyle, "0");
            DefaultArrowStyle arrowStyle = new DefaultArrowStyle();
            arrowStyle.setPadding(0, 0, 0, 0);
            arrowStyle.setTriangleLength(textWidth);
            Rect rect = TriangleDrawer.measureTriangle(arrowStyle, 0, 0);
            return rect.width();
        } else { // ( markType == MarkType.event )
            //畫相等 mark
            return TextDrawer.measureTextWidth(textStyle, "=");
        }
    }

    /**
     * 畫上升或下降 mark。
     */
    protected void drawMark(MarkType markType, final Canvas canvas, final DefaultTextStyle textStyle, int baselineX, int baselineY, boolean isOverlayIndicator) {
        // Triangles use a length equal to the smaller side of the digit 0's bounds, with 2 px
        // padding left and right. Up uses field colour 2 and down field colour 3, or the
        // other-index colour when the caller sets isOverlayIndicator.
        if (markType == MarkType.up) {
            //畫上升三角型 mark
            DefaultArrowStyle arrowStyle = new DefaultArrowStyle();

            Paint curPaint = new Paint();
            curPaint.setTextSize(textStyle.getTextSize());
            curPaint.setTypeface(textStyle.getTypeface());
            int digitSize = measureDigitSize(curPaint);
            arrowStyle.setPadding(2, 0, 2, 0);
            arrowStyle.setTriangleLength(digitSize);
            if (isOverlayIndicator) {
                arrowStyle.setTriangleColor(ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_color_ta_use_other_index).foreground);
            } else {
                arrowStyle.setTriangleColor(ThemeManager.getInstance().getFieldColor(2).foreground);
            }
            arrowStyle.setBackgroundColor(0);
            arrowStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);
            TriangleDrawer.drawTriangle(canvas, arrowStyle, baselineX, baselineY);
        } else if (markType == MarkType.down) {
            //畫下降三角型 mark
            DefaultArrowStyle arrowStyle = new DefaultArrowStyle();

            Paint curPaint = new Paint();
            curPaint.setTextSize(textStyle.getTextSize());
            curPaint.setTypeface(textStyle.getTypeface());
            int digitSize = measureDigitSize(curPaint);
            arrowStyle.setPadding(2, 0, 2, 0);
            arrowStyle.setDirection(Edge.BOTTOM);
            arrowStyle.setTriangleLength(digitSize);
            if (isOverlayIndicator) {
                arrowStyle.setTriangleColor(ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_color_ta_use_other_index).foreground);
            } else {
                arrowStyle.setTriangleColor(ThemeManager.getInstance().getFieldColor(3).foreground);
            }

            arrowStyle.setBackgroundColor(0);
            arrowStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.BOTTOM);
            TriangleDrawer.drawTriangle(canvas, arrowStyle, baselineX, baselineY);
        } else if (markType == MarkType.event) {
            //畫相等 mark
            DefaultTextStyle tmpTextStyle = new DefaultTextStyle(textStyle);
            tmpTextStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
            if (isOverlayIndicator) {
                tmpTextStyle.setTextColor(ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_color_ta_use_other_index).foreground);
            } else {
                tmpTextStyle.setTextColor(ThemeManager.getInstance().getFieldColor(1).foreground);
            }

            // The equals sign is centred on half the top space height, not on baselineY; a 40 px
            // top space puts it at y 20.
            int drawerHeight = mTopSpaceRect.bottom - mTopSpaceRect.top;

            TextDrawer.drawTextAt(canvas, tmpTextStyle, baselineX, drawerHeight / 2, "=", 0);
        }
    }

    /**
     * Returns the smaller side of the digit 0's bounds; bounds 12 wide and 16 tall give 12.
     */
    protected int measureDigitSize(Paint paint) {
        Rect rect =  new Rect();

        paint.getTextBounds("0", 0, 1, rect);

        return Math.min(rect.width(), rect.height());
    }


    /**
     * 建立手動查值的資料圖，顯示在主要畫面頂端的空白處
     */
    public Bitmap createDataBitmap(int startIndex) {
        // A supported indicator with a data agent gives a row of label, mark and value entries, or
        // a reading-data notice when any enabled line is invalid; an unsupported indicator other
        // than none gives a no-data notice. All three bitmaps take the lookup rect's height, so
        // layoutRects must have run.
        if (mIsSupport) {
            if (mTADataAgent != null) {

                // 找最近有計算結果的位置
                final int validIndex = findValidIndex(startIndex);
                final boolean isOverlayIndicator;
                final int finalStartIndex;
                // A found index replaces the requested one, and the entries are recoloured when it
                // is a later bar than requested; with none found the requested index is used
                // unchanged. Example: startIndex 5 with the first valid data at 8 reads bar 8 and
                // sets the flag.
                if (-1 != validIndex) {
                    finalStartIndex = validIndex;
                    isOverlayIndicator = (validIndex != startIndex);
                } else {
                    //找不到
                    finalStartIndex = startIndex;
                    isOverlayIndicator = false;
                }


                boolean isInvalidOverlayIndicator = false;
                ArrayList<Triple<Triple<Pair2<String, String>, DefaultTextStyle, MarkType>, Pair2<Integer, Integer>, Integer>> texts =
                        new ArrayList<Triple<Triple<Pair2<String, String>, DefaultTextStyle, MarkType>, Pair2<Integer, Integer>, Integer>>();

                //疊在主圖上的指標，圖上可設定顯示哪幾條線，所以用另外一個陣列來記名單。
                //而且，也可能直接在程式內拿掉某幾條線。
                final int[] lineIndexes = mParam.getDrawingLookupSequence();

                // Widths are gathered in one pass so the bitmap can be sized before anything is
                // drawn.
                int totalTextWidth = 0;
                for (int lineIndex : lineIndexes) {
                    if (!mParam.isLineEnable(lineIndex)) {
                        //這條線不需畫
                        continue;
                    }

                    double curValue = mTADataAgent.getValueAt(
                            IndicatorType.fromMid(mTA.getMid()),
                            lineIndex, finalStartIndex);

                    Triple<Pair2<String, String>, DefaultTextStyle, MarkType> item;

                    if (curValue == DataConstants.INVALID_VALUE) {
                        item = buildInvalidEntry(lineIndex, finalStartIndex);
                    } else {
                        item = buildEntry(lineIndex, finalStartIndex);
                    }

                    // An invalid value ends the loop at once and switches to the reading-data
                    // bitmap; entries already gathered are dropped.
                    if(curValue == DataConstants.INVALID_VALUE){
                        isInvalidOverlayIndicator = true;
                        break;
                    }

                    if (isOverlayIndicator) {
                        ColorPair ui3 = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_color_ta_use_other_index);
                        item.get2().setTextColor(ui3.foreground);
                    }

                    Triple<Pair2<String, String>, DefaultTextStyle, MarkType> triple = item;
                    DefaultTextStyle textStyle = item.get2();
                    textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);

                    int name = TextDrawer.measureTextWidth(textStyle, item.get1().first);
                    // Each entry adds name plus mark plus padded value width to the total.
                    // Example: name 30, mark 8 and value text 40 add 80.
                    int value = TextDrawer.measureTextWidth(textStyle, item.get1().second) + 2;// 為了讓值與值之間要有space, 這裡將值的長度多加上 2 pixel

                    int mark = measureMarkWidth(triple.get3(), textStyle);
                    totalTextWidth += name + mark + value;
                    texts.add(Triple.of(triple, Pair2.of(name, value), mark));
                }

                ///indicator沒有值時, 要繪製 Reading data
                if(isInvalidOverlayIndicator){
                    if (mTADataAgent != null) {

                        DefaultTextStyle textStyle = mStyler.getFont7();

                        String text = ThemeManager.getInstance().getUIText(
                                StringRes.ta_indicator_reading_data_text);

                        int textWidth = TextDrawer.measureTextWidth(textStyle, text);
                        // Bitmap.createBitmap rejects a zero width or height, so that case falls
                        // through to null.
                        if (textWidth == 0 || mLookupRec.height() == 0) {

                        } else {
                            Bitmap bitmap = Bitmap.createBitmap(textWidth + twoDpPixel, mLookupRec.height(), Bitmap.Config.ARGB_8888);

                            Canvas canvas = new Canvas(bitmap);
                            canvas.drawColor(mStyler.getUi4().foreground);

                            // The text starts 2 dp in, and the bitmap is 2 dp wider than the
                            // text so the end of the text fits.
                            int offsetX = twoDpPixel;
                            textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
                            TextDrawer.drawTextAt(canvas, textStyle, offsetX, mTopSpaceRect.height() / 2, text, 6);

                            return bitmap;
                        }
                    }

                    return null;
                }

                // A zero total means no enabled lines, for example an empty lookup sequence; the
                // area flag is checked only here, after the values have been read.
                if (totalTextWidth == 0) {
                    return null;
                } else if (mbDrawIndicatorArea == false) {
                    return null;
                }

                Bitmap bitmap = Bitmap.createBitmap(totalTextWidth, mLookupRec.height(), Bitmap.Config.ARGB_8888);

                Canvas canvas = new Canvas(bitmap);
                canvas.drawColor(mStyler.getUi4().foreground);

                // Entries are laid out left to right from 2 dp: name at offsetX, mark right after
                // the name, value after the mark, and the next entry after the padded value width.
                // With the 30, 8 and 42 widths above, the value starts at 2 dp + 38 and the next
                // entry at 2 dp + 80.
                int offsetX = twoDpPixel;
                for (Triple<Triple<Pair2<String, String>, DefaultTextStyle, MarkType>, Pair2<Integer, Integer>, Integer> text : texts) {
                    String leftText = text.get1().get1().first;
                    String rightText = text.get1().get1().second;

                    DefaultTextStyle textStyle = text.get1().get2();
                    MarkType markType = text.get1().get3();
                    textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);

                    if (isOverlayIndicator) {
                        ColorPair ui3 = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_color_ta_use_other_index);
                        textStyle.setTextColor(ui3.foreground);
                    }

                    int nameWidth = text.get2().first;
                    int valueWidth = text.get2().second;
                    int markWidth = text.get3();

                    // The int returned by drawing the name is passed to drawMark as the triangle's
                    // y.
                    int centerY = TextDrawer.drawTextAt(canvas, textStyle, offsetX, mTopSpaceRect.height() / 2, leftText, 6);
                    drawMark(markType, canvas, textStyle, offsetX + nameWidth, centerY, isOverlayIndicator);
                    int valueLeft = offsetX + (nameWidth + markWidth);
                    TextDrawer.drawTextAt(canvas, textStyle, valueLeft, mTopSpaceRect.height() / 2, rightText, 6);

                    offsetX = valueLeft + valueWidth;
                }

                return bitmap;
            }

            return null;
        } else {
            // Unsupported indicators show nothing for the none type and a no-data notice
            // otherwise.
            if (IndicatorType.fromMid(mTA.getMid()) == IndicatorType.MID_None) {
                // 指標為none時不顯示圖片
                return null;
            } else {
                if (mTADataAgent != null) {
                    DefaultTextStyle textStyle = mStyler.getFont7();
                    String text = ThemeManager.getInstance().getUIText(
                            StringRes.ta_indicator_no_data_text);

                    int textWidth = TextDrawer.measureTextWidth(textStyle, text);
                    if (textWidth == 0 || mLookupRec.height() == 0) {

                    } else {
                        Bitmap bitmap = Bitmap.createBitmap(textWidth + twoDpPixel, mLookupRec.height(), Bitmap.Config.ARGB_8888);

                        Canvas canvas = new Canvas(bitmap);
                        canvas.drawColor(mStyler.getUi4().foreground);

                        int offsetX = twoDpPixel;
                        textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
                        TextDrawer.drawTextAt(canvas, textStyle, offsetX, mTopSpaceRect.height() / 2, text, 6);

                        return bitmap;
                    }
                }

                return null;
            }
        }
    }

    /**
     * 依照 pos 回傳有效的位置，若 pos 的位置有效，則回傳 pos；若 pos 的位置無效，則回傳之後的第一個有效位置；若找不到有效的位置，
     * 則回傳 -1。
     *
     * @param pos 指定的位置
     * @return 有效的位置
     */
    public int findValidIndex(int pos) {
        // Returns -1 without searching when unsupported or when no agent is set.
        if (!mIsSupport || (mTADataAgent == null)) {
            return -1;
        }

        //先找到有哪幾條線？
        final int[] indexes = mParam.getDrawingLookupSequence();
        final ITADataAgent agent = mTADataAgent;
        // The upper bound is the agent's last index for a data set built from its current K-line
        // info.
        final IndicatorType dataSet = agent.createDataSet(agent.getKLineInfo());
        int maxPos = agent.getLastIndex(dataSet);
        int curPos = pos;

        int findPos = -1;
        // Scans from pos up to, but not including, maxPos and stops at the first position where
        // any enabled line has a valid value. Example: pos 10 and maxPos 12 check 10 and 11 and
        // return -1 if both are invalid; pos 12 or more returns -1 at once.
        while ((curPos < maxPos) && (findPos == -1)) {
            for (int lineIndex : indexes) {
                if (!mParam.isLineEnable(lineIndex)) {
                    continue;
                }


                //這一點是 invalid 的嗎 ?
                double value = mTADataAgent.getValueAt(
                        IndicatorType.fromMid(mTA.getMid()),
                        lineIndex, curPos);
                if (value != DataConstants.INVALID_VALUE) {
                    //這一點是 valid 的
                    findPos = curPos;
                    break;
                }
            }

            //繼續找下一點
            ++curPos;
        }

        return findPos;
    }

    /**
     * 產生無效的 entry 資料。
     */
    protected Triple<Pair2<String, String>, DefaultTextStyle, MarkType> buildInvalidEntry(int lineIndex, int startIndex) {
        // The label and invalid text both go into the left string with an empty value and no mark,
        // so only the name width and the 2 px value padding count.
        DefaultTextStyle textStyle = getLineStyle(lineIndex);

        String label1 = formatLabel(lineIndex);
        String label2 = InVaildString;
        String leftText = label1 + label2;

        return new Triple<Pair2<String, String>, DefaultTextStyle, MarkType>(
                Pair2.of(leftText, ""),
                textStyle,
                MarkType.none
        );
    }

    /**
     * 產生正確的 entry 資料。
     */
    protected Triple<Pair2<String, String>, DefaultTextStyle, MarkType> buildEntry(int lineIndex, int startIndex) {
        // The left text is the line label plus the first formatted part; the right text is the
        // second part, drawn after the mark.
        DefaultTextStyle lineStyle = getLineStyle(lineIndex);


        IndicatorType indicatorType = IndicatorType.fromMid(mTA.getMid());
        double lineValue = mTADataAgent.getValueAt(indicatorType, lineIndex, startIndex);

        Pair2<String, String> values = formatValue(lineValue, lineIndex);
        String label1 = formatLabel(lineIndex);
        String label2 = values.first;

        String leftText = label1 + label2;
        String rightText = values.second;
        MarkType markType = MarkType.none;
        // The mark compares this bar with the next, so startIndex + 1 must stay below the agent's
        // flag value. Example: a flag of 50 allows startIndex 0 to 48, reading bar 49 at most;
        // startIndex 49, or an invalid next value, gets no mark.
        if ((startIndex >= 0) && (startIndex < (mTADataAgent.getFlagAt(indicatorType, lineIndex) - 1))) {
            double rightValue = mTADataAgent.getValueAt(indicatorType, lineIndex, startIndex + 1);

            if (rightValue != DataConstants.INVALID_VALUE) {

                // Data types compare raw values: higher than the next bar is up, lower is down,
                // equal is event. Other types start from down, become event when both values
                // format to the same text, such as both printing 10.00, and become up when this
                // value is higher.
                if (indicatorType.isDataType()) {
                    markType = lineValue > rightValue ? MarkType.up : (lineValue < rightValue ? MarkType.down : MarkType.event);
                } else {
                    markType = MarkType.down;

                    if (label2.contentEquals(formatValue(rightValue, lineIndex).first)) {
                        markType = MarkType.event;
                    } else if (lineValue > rightValue) {
                        markType = BaseIndicator.MarkType.up;
                    }
                }
            }
        }

        return Triple.of(Pair2.of(leftText, rightText), lineStyle, markType);
    }

    /**
     * Lists the indicator types whose values are formatted with the symbol's spread type and
     * precision instead of as data values.
     */
    private boolean isOverlayIndicator(IndicatorType type) {
        return type == IndicatorType.MID_MA
                || type == IndicatorType.MID_Aligator
                || type == IndicatorType.MID_CDP
                || type == IndicatorType.MID_MATrack
                || type == IndicatorType.MID_BBand
                || type == IndicatorType.MID_SAR;
    }

    /**
     * 將資料轉為字串。
     */
    protected Pair2<String, String> formatValue(double value, int lineIndex) {

        IndicatorType indicatorType = IndicatorType.fromMid(mTA.getMid());

        // Without symbol info, data types fall through to the overlay check, which also needs
        // symbol info, and so end with two empty strings.
        if (indicatorType.isDataType()) {

            if (mSymbolInfo != null) {
                return VolumeFormatter.formatValue(
                        indicatorType,
                        value,
                        mSymbolInfo.getMarketType().getValue(),
                        mSymbolInfo.getMarket().getMarket()
                );
            }

        }

        // Overlay values give one formatted string and an empty right part; any other case returns
        // two empty strings, so the entry shows only its label.
        if (mSymbolInfo != null && isOverlayIndicator(indicatorType)) {
            return Pair2.of(
                    VolumeFormatter.formatOverlayValue(
                            indicatorType,
                            value,
                            mSymbolInfo.getSpreadType(),
                            mSymbolInfo.getPrecision()
                    ),
                    ""
            );
        }

        return Pair2.of("", "");
    }

    public int getLineColor(int lineIndex) {
        return mDefaultLineColor[lineIndex];
    }

    /**
     * This returns a copy of the shared paint6 style with its colour set, so each call gets its
     * own object and keeps its own colour.
     */
    public DefaultTextStyle getLineStyle(int lineIndex) {
        DefaultTextStyle textStyle = new DefaultTextStyle(mStyler.getPaint6());
        textStyle.setTextColor(getLineColor(lineIndex));
        return textStyle;
    }

    /**
     * Receives a notice after the long-press task changes the favourites list.
     */
    public void setEventableCallback(ChartHandler callback) {
        mEventableCallback = callback;
    }

    /**
     * Static, so it switches the long-press task, click reporting and the title clip mode for
     * every instance at once.
     */
    public static void setEnableChangeIndicator(boolean enable) {
        mbEnableChangeIndicator = enable;
    }
}
