/*
 * Draws one indicator pane of a chart onto a Canvas and hands all indicator-specific painting and
 * touch handling to a replaceable BaseIndicatorView. Callers push state through setters (drawer
 * rect, history data, range, time series, grid x positions, listeners). Each value is stored here
 * and also forwarded to the current indicator drawer. updateIndicator swaps that drawer when the
 * TAParam changes and replays the stored state onto it, so a new drawer starts out consistent.
 * calculateFramePosition turns mDrawerRect and the style into the frame, price bounds and lookup
 * strip, so setDrawerRect must run before it. drawAll paints the content layers first and then the
 * lookup value strip on top.
 */
package com.garnebex.djtamodule.ta.mainchart;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.SurfaceHolder;

import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djtamodule.dataagent.data.ITADataAgent;
import com.garnebex.djtamodule.ta.chart.ChartDataReceiver;
import com.garnebex.djtamodule.ta.history.HistoryData;
import com.garnebex.djtamodule.ta.chart.bar.BarLayout;
import com.garnebex.djtamodule.ta.indicator.draw.BaseIndicatorView;
import com.garnebex.djtamodule.ta.indicator.draw.IndicatorFactory;
import com.garnebex.djtamodule.ta.indicator.draw.NullIndicatorPainter;
import com.garnebex.djtamodule.ta.param.ChartTabSettings;
import com.garnebex.djtamodule.ta.view.ScrollableDrawer;
import com.garnebex.djtamodule.ta.view.TAView;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam;

import app.chart.ChartSettings;
import app.chart.PriceConverter;
import app.draw.TextDrawer;
import app.chart.render.ChartHandler;
import app.chart.render.points.RectOverlapTracker;
import app.chart.style.ChartTheme2;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SubChartDrawer {
    protected Context mContext;
    protected ChartSettings mStyler;
    protected ChartDataReceiver mTopDrawer;
    protected PriceConverter mFormatter;
    protected ChildTouchDispatcher mSubOnTouch;

    protected BarLayout mTimePosition;
    /**
     * StartY is the lower (larger y) bound and EndY the upper (smaller y) bound of the price area,
     * both set in calculateFramePosition and passed in that order to the indicator drawer.
     */
    protected int mPriceShowStartY, mPriceShowEndY;
    protected int mPriceTextWidth;
    protected int mFrameLeft, mFrameRight, mFrameTop, mFrameBottom;
    protected int mTextPaddingY;
    protected int mFrameLeftPedding;
    protected Rect mFrameRect;
    protected Rect mDrawerRect;
    protected ArrayList<Integer> mGridBoldTimeX;
    protected ArrayList<Integer> mGridThinTimeX;
    protected int mGridStartTimeX;
    protected LinkedHashMap<Double, String> mGridPrice;
    protected SurfaceHolder mHolder;
    protected ITADataAgent mTADataAgent;
    protected HistoryData mTAHistoryData;
    /**
     * mStartIndex and mRangeSize describe the visible window of history entries; drawLookupValue
     * derives its fallback index from them.
     */
    protected int mRangeSize, mStartIndex;
    protected int mPriceOffsetY;
    protected boolean mbDrawTimeGrid = true;
    protected boolean mbDrawFirstIndexTimeGrid = false;
    /**
     * Widens the lookup strip to the drawer's right edge, lowers the upper price bound by one text
     * height, and suppresses the frame border when true.
     */
    protected boolean mbDrawFullWidth = true;//Indicator是否畫滿全寬

    protected RectOverlapTracker mDrawedRects;

    protected Rect mIndicatorLookupDrawRect;
    protected ScrollableDrawer mIndicatorLookupValueDrawer;

    protected Bitmap mCacheBitmap;
    protected Bitmap mCacheFramGridBitMap;
    /**
     * The entry and x position shown while lookup mode is on; mLookupData must be set before
     * mIsLookup is turned on, because drawLookupValue reads its mIndex.
     */
    protected HistoryData.HistoryEntry mLookupData;
    protected int mLookupX;

    private final static int MODE_NONE = 0;
    protected float mTranslate = 0;
    protected TAView.IndicatorButtonClickListener mListener;
    protected TAView.ChartDoubleTapListener mDoubleTapListener;
    protected int bitmap = 0;

    protected BaseIndicatorView mIndicatorDrawer;
    protected boolean mIsLookup = false;
    protected TAParam mTAParam;
    /**
     * Holds the mode type given to the constructor; updateIndicator reapplies it to every
     * indicator drawer, including newly created ones.
     */
    protected ChartTabSettings mTASettingModeType = new ChartTabSettings();
    protected ChartHandler mEventableCallback = null;

    protected boolean mbDrawIndicatorArea = true;
    private final static Logger logger = LoggerFactory.getLogger(SubChartDrawer.class);

    /**
     * Starts with a NullIndicatorPainter so every mIndicatorDrawer call has a target before any
     * indicator is chosen; the placeholder is not registered with the touch dispatcher.
     */
    public SubChartDrawer(Context context, ChartSettings style, ChartDataReceiver topDrawer, PriceConverter formater, SurfaceHolder holder, int modeType) {
        this.mContext = context;
        this.mStyler = style;
        this.mTopDrawer = topDrawer;
        this.mFormatter = formater;
        this.mSubOnTouch = new ChildTouchDispatcher();
        this.mDrawedRects = new RectOverlapTracker();

        this.mHolder = holder;
        mIndicatorDrawer = new NullIndicatorPainter(this.mStyler);
        mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
        mTASettingModeType.setSettingModeType(modeType);
        mIndicatorDrawer.setModeType(modeType);
        mIndicatorDrawer.setContext(this.mContext);
    }

    /**
     * Only the current drawer receives the new style directly; any drawer that updateIndicator
     * creates later is built from mStyler.
     */
    public void setStyler(ChartSettings style) {
        this.mStyler = style;
        mIndicatorDrawer.setStyler(style);
    }

    /**
     * Clears data, range, lookup state and grid positions, leaving the grid lists empty rather
     * than null and the start x at -1. The current indicator drawer, listeners, style and rects
     * are kept.
     */
    public void reset() {
        this.mGridStartTimeX = -1;
        this.mGridBoldTimeX = new ArrayList<>();
        this.mGridThinTimeX = new ArrayList<>();
        this.mTimePosition = null;
        this.mGridPrice = null;
        this.mTADataAgent = null;
        this.mTAHistoryData = null;
        this.mRangeSize = 0;
        this.mStartIndex = 0;
        this.mLookupData = null;
        this.mIsLookup = false;

        mIndicatorDrawer.reset();

        this.mDrawedRects = new RectOverlapTracker();

        this.mCacheBitmap = null;
        this.mCacheFramGridBitMap = null;
    }

    public void setDrawerRect(Rect rect) {
        this.mDrawerRect = rect;
        if (mIndicatorDrawer != null)
            mIndicatorDrawer.setParentDrawerRect(rect);
    }

    /**
     * The owner forwards MotionEvents through this dispatcher, which offers them to the indicator
     * drawer and the lookup value drawer.
     */
    public TouchHandler getSubOnTouch() {
        return mSubOnTouch;
    }

    public void setTimeSeries(BarLayout position) {
        this.mTimePosition = position;
        mIndicatorDrawer.setTimePosition(position);
    }


    /**
     * The lists are stored by reference, so later changes the caller makes to them show up on the
     * next drawTimeGrid.
     */
    public void setGridTimes(int startX, ArrayList<Integer> boldX, ArrayList<Integer> thinX) {
        this.mGridStartTimeX = startX;
        this.mGridBoldTimeX = boldX;
        this.mGridThinTimeX = thinX;
    }

    /**
     * Returns true only when the indicator drawer was replaced, which includes the null-param
     * case. When the drawer is kept, its state is still refreshed from the current fields on every
     * call.
     */
    public boolean updateIndicator(TAParam param, StockDetail security, boolean onlySupport) {
        boolean bIndicatorChanged = false;

        // With no param, a placeholder replaces the drawer and the method returns early. The
        // existing lookup drawer is moved to the end of the dispatch list and disabled rather than
        // rebuilt.
        if (param == null) {
            mSubOnTouch.removeChildTouchListener(mIndicatorDrawer);

            mIndicatorDrawer = new NullIndicatorPainter(mStyler);
            mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);
            mIndicatorDrawer.setContext(mContext);
            this.mTAParam = param;

            if (mIndicatorLookupValueDrawer != null) {
                mSubOnTouch.addChildTouchListener(mIndicatorLookupValueDrawer);
                mIndicatorLookupValueDrawer.setEnable(false);
            }

            if (mIndicatorDrawer != null) {
                mIndicatorDrawer.setParentDrawerRect(mDrawerRect);
            }

            return true;
        }

        // Equality goes through TAParam.equals, so an equal param in a different instance keeps
        // the current drawer.
        if (this.mTAParam == null || !this.mTAParam.equals(param)) {
            this.mTAParam = param;

            // The old drawer is unregistered before being replaced, so it stops receiving touches.
            this.mSubOnTouch.removeChildTouchListener(mIndicatorDrawer);

            // The new drawer gets the stored click and double-tap listeners here; context and
            // event callback follow at the end of the method.
            mIndicatorDrawer = IndicatorFactory.create(param.getTAType(), mStyler);
            mIndicatorDrawer.setIndicatorButtonClickListener(mListener);
            mIndicatorDrawer.setChartDoubleTapListener(mDoubleTapListener);
            mIndicatorDrawer.setDrawIndicatorArea(mbDrawIndicatorArea);

            // The indicator drawer is added before the lookup drawer is re-added, so on every
            // non-null update the indicator drawer gets the first chance at a touch.
            mSubOnTouch.addChildTouchListener(mIndicatorDrawer);

            if (mIndicatorDrawer != null) {
                mIndicatorDrawer.setParentDrawerRect(mDrawerRect);
            }

            bIndicatorChanged = true;
        }

        // Replays all stored state so that a kept drawer and a freshly created one both reflect
        // the latest data, range, frame and top strip.
        mIndicatorDrawer.setSymbolInfo(security);
        mIndicatorDrawer.setModeType(mTASettingModeType.getSettingModeType());
        mIndicatorDrawer.setHistoryData(mTAHistoryData);
        mIndicatorDrawer.setRange(mStartIndex, mRangeSize);
        mIndicatorDrawer.setTADataAgent(mTADataAgent);
        mIndicatorDrawer.setTimePosition(mTimePosition);
        mIndicatorDrawer.setIsSupport(onlySupport);
        mIndicatorDrawer.setTAAndParam(param.getTAType(), param);
        mIndicatorDrawer.setFrameRect(mFrameRect);
        mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
        mIndicatorDrawer.setPriceTextWidth(mPriceTextWidth);

        // The rect computed by the drawer becomes the drawing area of the new lookup value drawer.
        Rect rect = mIndicatorDrawer.computeRects();

        // the lookup value drawer is rebuilt on every update
        if (mIndicatorLookupValueDrawer != null) {
            mSubOnTouch.removeChildTouchListener(mIndicatorLookupValueDrawer);
        }

        mIndicatorLookupValueDrawer = new ScrollableDrawer(this.mHolder, mTopDrawer, rect);
        mIndicatorLookupValueDrawer.setEnable(true);
        mSubOnTouch.addChildTouchListener(mIndicatorLookupValueDrawer);
        mIndicatorDrawer.setContext(mContext);
        mIndicatorDrawer.setEventableCallback(mEventableCallback);

        return bIndicatorChanged;
    }

    /**
     * Requires a non-null mDrawerRect. The returned frame rect is also stored, and the drawer's
     * recomputed rect is pushed to the lookup drawer.
     */
    public Rect calculateFramePosition() {
        final ChartTheme2.FrameStyle frame = mStyler.getHelper();
        mFrameLeftPedding = frame.m_frameLeftPedding;
        mPriceTextWidth = frame.m_priceTextWidth;
        mTextPaddingY = frame.m_textPaddingY;
        final int textHight = frame.m_textHight;
        // Half of this rounded-up stroke width is inset on each frame edge so lines drawn on the
        // frame stay inside the drawer rect.
        final int strokeWidth = (int) Math.ceil(mStyler.getPaint3().getStrokeWidth());

        // Only a 0x0 rect zeroes everything; a rect with zero width but nonzero height still goes
        // through the full calculation.
        if (this.mDrawerRect.width() == 0 && this.mDrawerRect.height() == 0) {
            this.mFrameLeft = 0;
            this.mFrameTop = 0;
            this.mFrameRight = 0;
            this.mFrameBottom = 0;
            this.mPriceShowEndY = 0;
            this.mPriceShowStartY = 0;

            this.mFrameRect = new Rect(this.mFrameLeft, this.mFrameTop, this.mFrameRight, this.mFrameBottom);
            this.mIndicatorLookupDrawRect = new Rect(this.mFrameLeft, this.mDrawerRect.top, this.mFrameRight, this.mFrameTop);
        } else {

            // The right margin reserves the larger of the style's price text width and the
            // measured width of a five-character sample.
            int priceTextWidth2 = (int) mStyler.measureText("88888");
            this.mFrameLeft = this.mDrawerRect.left + this.mFrameLeftPedding + (strokeWidth / 2);
            this.mFrameTop = this.mDrawerRect.top + textHight + (strokeWidth / 2);
            // Example: drawer (0,100,1000,400), padding 10, stroke 2, text height 30, price width
            // 80 with the sample measuring 60 give a frame of (11,131,919,399).
            this.mFrameRight = this.mDrawerRect.right - Math.max(mPriceTextWidth, priceTextWidth2) - (strokeWidth / 2);
            this.mFrameBottom = this.mDrawerRect.bottom - (strokeWidth / 2);
            // Unlike strokeWidth above, this cast truncates. With stroke 2 the price bounds sit 3
            // px inside the frame: StartY = 399 - 3 = 396, and EndY = 131 + 3, plus one paint2
            // text height when full width.
            int dashPathMinYDiff = (int) mStyler.getPaint3().getStrokeWidth();
            if (mbDrawFullWidth) {
                int textHeight = TextDrawer.measureTextHeight(mStyler.getPaint2());
                mPriceShowEndY = this.mFrameTop + dashPathMinYDiff + 1 + textHeight;
            } else {
                mPriceShowEndY = this.mFrameTop + dashPathMinYDiff + 1;
            }

            // Indicator drawers receive StartY as the lower bound and EndY as the upper one.
            mPriceShowStartY = this.mFrameBottom - (dashPathMinYDiff + 1);
            this.mFrameRect = new Rect(this.mFrameLeft, this.mFrameTop, this.mFrameRight, this.mFrameBottom);


            // The lookup strip spans from the drawer's top to the frame top, e.g.
            // (11,100,1000,131) at full width or (11,100,919,131) otherwise.
            if (mbDrawFullWidth) {
                this.mIndicatorLookupDrawRect = new Rect(this.mFrameLeft, this.mDrawerRect.top, this.mDrawerRect.right, this.mFrameTop);
            } else {
                this.mIndicatorLookupDrawRect = new Rect(this.mFrameLeft, this.mDrawerRect.top, this.mFrameRight, this.mFrameTop);
            }

        }

        logger.debug("calculateFrameDrawPosition mDrawerRect = " + this.mDrawerRect
                + ", mIndicatorLookupDrawRect = " + this.mIndicatorLookupDrawRect);

        // The frame values are forwarded here as well as in updateIndicator, so a resize reaches
        // the current drawer without a param change.
        mIndicatorDrawer.setTopSpaceRect(mIndicatorLookupDrawRect);
        mIndicatorDrawer.setPriceTextWidth(mPriceTextWidth);
        mIndicatorDrawer.setFrameRect(mFrameRect);
        Rect rect = mIndicatorDrawer.computeRects();
        if (mIndicatorLookupValueDrawer != null)
            mIndicatorLookupValueDrawer.setDrawingRect(rect);

        return this.mFrameRect;
    }

    /**
     * Returns the indicator drawer's isTouchConsumed answer for the current price bounds, which
     * are valid only after calculateFramePosition.
     */
    public boolean checkPriceArea() {
        return mIndicatorDrawer.isTouchConsumed(mPriceShowStartY, mPriceShowEndY);
    }

    public void updatePriceArea() {
        mIndicatorDrawer.onSizeChanged(mPriceShowStartY, mPriceShowEndY);
    }

    public void setMode(int mode) {


    }


    public void drawOverlay(Canvas canvas) {

    }


    /**
     * The call order matches what the indicator drawer expects: price range check, onReset,
     * hasData, then layout and param change. The results of checkPriceArea and hasData are
     * discarded here.
     */
    public void prepareIndicators() {
        this.checkPriceArea();
        mIndicatorDrawer.onReset();
        mIndicatorDrawer.hasData();
        mIndicatorDrawer.onLayoutChanged();
        mIndicatorDrawer.onParamChanged();
    }


    /**
     * Relays out the indicator when either the price check or hasData is true, but returns only
     * hasData.
     */
    public boolean updateIndicatorState() {
        boolean validIndicator = this.checkPriceArea();
        boolean hasData = mIndicatorDrawer.hasData();

        if (validIndicator || hasData) {
            this.invalidateIndicator();
        }

        return hasData;
    }


    public void pauseIndicator() {
        mIndicatorDrawer.onDataChanged();
    }


    public void resumeIndicator() {
        mIndicatorDrawer.onParamChanged();
    }


    public void invalidateIndicator() {
        mIndicatorDrawer.onLayoutChanged();
    }


    public void drawAll(Canvas canvas) {
        drawContent(canvas);
        drawLookup(canvas);
    }

    /**
     * Layers are painted back to front: background, frame fill, grid lines and indicator content,
     * then border, title, button and separator, then chart data, and drawOverlay last. Nothing is
     * drawn while mDrawerRect is null.
     */
    public void drawContent(Canvas canvas) {
        if (this.mDrawerRect != null) {
            fillBackground(canvas, this.mDrawerRect);
            drawFrameBackground(canvas);
            drawGridAndIndicator(canvas);
            drawFrameAndIndicators(canvas);
            drawData(canvas);
            drawOverlay(canvas);
        }
    }

    public void drawLookup(Canvas canvas) {
        if (this.mDrawerRect != null) {
            drawLookupValue(canvas);
        }
    }

    protected void fillBackground(Canvas ca, Rect rect) {
        final int bgColor = (mStyler.getWidth());
        final Paint paint = new Paint();
        paint.setColor(bgColor);
        ca.drawRect(rect, paint);
    }

    protected void drawFrameBackground(Canvas ca) {
        drawFullBackground(ca);
    }

    protected void drawGridAndIndicator(Canvas ca) {
        if (mbDrawTimeGrid) {
            drawTimeGrid(ca);
        }

        mIndicatorDrawer.drawIndicatorContent(ca);
    }

    protected void drawFrameAndIndicators(Canvas ca) {
        if (!mbDrawFullWidth)
            drawFrameBorder(ca);
        mIndicatorDrawer.drawTitleBackground(ca);
        mIndicatorDrawer.drawIndicatorButton(ca);
        mIndicatorDrawer.drawBottomSeparator(ca);
    }

    protected void drawData(Canvas ca) {
        drawIndicatorData(ca);
    }

    /**
     * In lookup mode the vertical line and the value bitmap follow the selected entry. Otherwise
     * the values of a fixed index are shown, and only when history data exists.
     */
    protected void drawLookupValue(Canvas ca) {
        if (mIsLookup) {
            drawLookupLine(ca);
            if (mIndicatorLookupValueDrawer != null) {
                // A null bitmap from the indicator drawer simply skips the value strip for this
                // frame.
                Bitmap b = mIndicatorDrawer.createIndicatorBitmap(mLookupData.mIndex);
                if (b != null) {
                    mIndicatorLookupValueDrawer.setContentBitmap(b);
                    mIndicatorLookupValueDrawer.draw(ca);
                }
            }
        } else {
            if (mTAHistoryData == null) {
                return;
            }
            // Lowest index of the mRangeSize-long window that ends at mStartIndex, clamped at 0:
            // start 99 and range 50 give 50, while start 10 and range 50 give 0.
            int lastDateIndex = (mStartIndex - mRangeSize + 1) < 0 ? 0 : (mStartIndex - mRangeSize + 1);
            if (lastDateIndex < 0) return;

            if (mIndicatorLookupValueDrawer != null) {
                Bitmap b = mIndicatorDrawer.createIndicatorBitmap(lastDateIndex);
                if (b != null) {
                    mIndicatorLookupValueDrawer.setContentBitmap(b);
                    mIndicatorLookupValueDrawer.draw(ca);
                }
            }
        }
    }

    /**
     * Skips drawChart only when both history data and time positions are set and the history is
     * empty; if either is missing, the drawer is still asked to draw.
     */
    protected void drawIndicatorData(Canvas ca) {
        if (this.mTAHistoryData != null && this.mTimePosition != null) {
            final int total = this.mTAHistoryData.getTotal();
            if (total == 0) {
                logger.debug("drawData::SubChartDrawer-No_Data");
                return;
            }
        }
        mIndicatorDrawer.drawChart(ca);
    }

    protected void drawFrameBorder(Canvas ca) {
        Paint paint = mStyler.getPaint3();

        ca.drawLine(this.mFrameLeft, this.mFrameTop, this.mFrameRight, this.mFrameTop, paint);
        ca.drawLine(this.mFrameLeft, this.mFrameBottom, this.mFrameRight, this.mFrameBottom, paint);
        ca.drawLine(this.mFrameLeft, this.mFrameTop, this.mFrameLeft, this.mFrameBottom, paint);
        ca.drawLine(this.mFrameRight, this.mFrameTop, this.mFrameRight, this.mFrameBottom, paint);
    }

    protected void drawFullBackground(Canvas ca) {
        final Paint paint = new Paint();
        paint.setColor(mStyler.getHeight());
        ca.drawRect(this.mFrameLeft, this.mFrameTop, this.mFrameRight, this.mFrameBottom, paint);
    }

    /**
     * Nothing is drawn without history data. The start line is off by default and is -1 after
     * reset. Bold and thin lines share paint4 and span the full frame height.
     */
    protected void drawTimeGrid(Canvas ca) {
        if (this.mTAHistoryData != null) {
            final Paint paint = mStyler.getPaint4();

            if (mbDrawFirstIndexTimeGrid) {
                // draw startTime
                ca.drawLine(mGridStartTimeX, this.mFrameTop, mGridStartTimeX, this.mFrameBottom, paint);
            }

            if (this.mGridBoldTimeX != null) {
                for (Integer timeX : this.mGridBoldTimeX) {
                    ca.drawLine(timeX, this.mFrameTop, timeX, this.mFrameBottom, paint);
                }
            }

            if (this.mGridThinTimeX != null) {
                for (Integer timeX : this.mGridThinTimeX) {
                    ca.drawLine(timeX, this.mFrameTop, timeX, this.mFrameBottom, paint);
                }
            }

        }
    }

    /**
     * Draws the vertical cursor across the frame height at mLookupX; it is drawn only when lookup
     * is on and an entry is set.
     */
    protected void drawLookupLine(Canvas ca) {
        if (mIsLookup && mLookupData != null) {
            final Paint paint = mStyler.getPaint8();
            ca.drawLine(mLookupX, this.mFrameTop, mLookupX, this.mFrameBottom, paint);
        }
    }

    public void setLookup(boolean isLookup) {
        this.mIsLookup = isLookup;
    }

    public void setLookupData(HistoryData.HistoryEntry data, int x) {
        this.mLookupData = data;
        this.mLookupX = x;
    }

    /**
     * Stored as well as forwarded, so a drawer created later by updateIndicator receives the same
     * listener.
     */
    public void setListener(TAView.IndicatorButtonClickListener listener) {
        mListener = listener;
        mIndicatorDrawer.setIndicatorButtonClickListener(listener);
    }


    public void setDoubleTapListener(TAView.ChartDoubleTapListener listener) {
        mDoubleTapListener = listener;
        mIndicatorDrawer.setChartDoubleTapListener(listener);
    }


    /**
     * Drops context, style, holder and listeners and empties the dispatcher. Drawing or
     * calculateFramePosition afterwards would dereference the nulled mStyler, so the object is not
     * meant to be used again.
     */
    public void release() {
        mContext = null;
        mStyler = null;
        mTopDrawer = null;
        mFormatter = null;
        mHolder = null;
        mListener = null;
        mDoubleTapListener = null;

        mIndicatorDrawer.setIndicatorButtonClickListener(null);
        mIndicatorDrawer.setChartDoubleTapListener(null);
        if (mSubOnTouch != null) {
            mSubOnTouch.clearChildTouchListeners();
        }
    }

    /**
     * Only stored here; the drawer receives it at the end of the next updateIndicator.
     */
    public void setEventableCallback(ChartHandler callback) {
        mEventableCallback = callback;
    }


    /**
     * Stored for replay in updateIndicator and forwarded to the current drawer; drawTimeGrid,
     * drawLookupValue and drawIndicatorData also check it.
     */
    public void setHistoryData(HistoryData taHistoryData) {
        mTAHistoryData = taHistoryData;
        mIndicatorDrawer.setHistoryData(taHistoryData);
    }

    public void setDataAgent(ITADataAgent dataAgent) {
        this.mTADataAgent = dataAgent;
        mIndicatorDrawer.setTADataAgent(dataAgent);
    }

    /**
     * The argument order is start then size, the reverse of the field assignments above; the
     * drawer receives the same order.
     */
    public void setRange(int startIndex, int rangeSize) {
        this.mRangeSize = rangeSize;
        this.mStartIndex = startIndex;
        mIndicatorDrawer.setRange(startIndex, rangeSize);
    }
}
