/*
 * Plots one trading day's intraday price line and volume bars onto a Canvas, together with
 * time-axis labels, a volume grid, high/low arrows and a lookup crosshair with its value box. Data
 * enters through refreshData: updateChartData copies the TradeDay into mIntradayChartData and, on
 * first use, when pre-close or open change, or when the day's limits fall outside the price scale,
 * initPositions rebuilds the layout, time mapper, price scale and volume scale. The volume range,
 * layout and stored ticks are then refreshed, and fillTickPositions turns each incoming TimePoint
 * into pixel points held in mMinTickPosition. The overridden draw hooks read that shared state,
 * and text placement goes through mDrawedRects so later labels skip areas already taken.
 * Subclasses supply the price scale, the frame-measuring label and bitmap cache handling.
 */
package com.garnebex.djmodechart2.chart.drawer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.Shader;
import android.view.View;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcore.util.ViewUtils;
import com.garnebex.djcore.util.tradetime.TimeOfDay;
import com.garnebex.djcore.util.tradetime.TradeTimeRange;
import com.garnebex.djcoreview.view.ResourceIds;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djmodechart2.chart.ChartStateListener;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.ChartDataAgentWrapperInterface;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.ChartVisibilityState;
import com.garnebex.djmodechart2.chart.drawer.subchart.dataagent.data.SubChartDataSet;
import app.chart.ChartSettings;
import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import app.chart.data.TimePoint;
import app.chart.data.TradeDay;
import app.draw.ArrowDrawer;
import app.draw.TextDrawer;
import app.chart.render.points.TickPoints;
import app.chart.render.points.TickPointsIndex;
import d.a.b.a.layout.TradeTimeXMapper;
import d.a.b.a.layout.XPosition;
import d.a.b.a.model.PriceSeries;
import d.a.b.a.volume.VolumeScale;
import app.chart.render.task.ChartTask;
import app.chart.style.DrawModes;
import app.chart.style.api.DefaultTextStyle;
import app.chart.style.api.FrameTriangleStyle;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Vector;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Abstract base that subclasses finish by providing the price scale (createPriceModel), the
 * measuring label used for layout (getMarkLabel) and bitmap cache handling (clearCacheBitmap,
 * releaseDrawers). The parent's hook methods are mapped onto private drawing routines, and
 * parent-declared coordinates such as mPreCloseX, mTimeRealShowStartX and mTimeRealShowEndX are
 * set here by updateTimeRange and read by the drawing steps.
 */
public abstract class IntradayChartDrawer extends AbsTrendChartDrawer {

    /**
     * Reports high/low strings from the data that Double.parseDouble rejects; such a failure only
     * suppresses that one mark.
     */
    private static final Logger logger = LoggerFactory.getLogger(IntradayChartDrawer.class);

    /**
     * Maps prices to y pixels via isPriceInRange and reports the visible top and bottom prices. It
     * is null until initPositions first runs and again after resetState, so getMaxPriceValue and
     * getMinPriceValue need data applied first.
     */
    protected PriceSeries mPricePosition;
    /**
     * Maps volumes to y pixels; created by initPositions over mVolumeShowStartY..mVolumeShowEndY.
     * Its max volume is raised by updateVolumeRange whenever a point's volume exceeds it.
     */
    protected VolumeScale mVolumePosition;
    /**
     * True when the last lookupAt snapped to the rightmost stored index. refreshData then moves
     * mLookupX to the new rightmost index before redoing the lookup, so the crosshair follows
     * newly arriving ticks instead of staying on an old one.
     */
    protected boolean isLookupLastNode = false;
    /**
     * TimePoint under the crosshair, set by lookupAt and read by drawGrid for the price, time and
     * volume texts. A failed lookup leaves the previous value in place.
     */
    protected TimePoint mLookupMinTickData;
    /**
     * Index from TimePoint to its TickPoints (price, volume and, for L2, high/low/open pixel
     * points) plus the pre-close points. Created by initChartViews and replaced with an empty
     * index by resetState.
     */
    protected TickPointsIndex mMinTickPosition;
    protected LinkedHashMap<Double, String> mGridPrice;
    /**
     * Volume grid values mapped to their label text, in ascending insertion order. Replaced by
     * updateVolumeRange whenever the max volume grows, filled only in SEPARATE price-range mode,
     * and null until the first growth; drawFrameBackground draws nothing while it is null or
     * empty.
     */
    protected LinkedHashMap<Double, String> mGridVolume;

    protected Pair2<Double, String> mPreCloseMarkPrice;

    /**
     * Chooses how the price line is stroked: true sends the points to drawRedGreenPath, which
     * colours each segment by its side of the pre-close level; false draws one Path with the paint
     * from getWhitePaint. drawHighLowLayer applies the same choice to its connecting lines.
     */
    protected boolean mbDrawRedGreenPath = true;
    /**
     * Starts true and is set false by addTickPointsForIndex whenever a tick is added to the price
     * path; nothing in this class sets it back. drawHighLowLayer draws the line from a tick to its
     * reported high or low only while it is true.
     */
    protected boolean mDrawHighLowLineSilently = true;
    /**
     * Running comparison values for L2 path building: addTickPointsForIndex compares a tick's high
     * and low against these and then overwrites them with that tick's values. drawPartialBorder
     * sets both to the pre-close before each pass, so the first tick is compared with the
     * pre-close.
     */
    double mPreHighPrice = -1;
    double mPreLowPrice = 999999999.0;

    /**
     * When false and the parsed high equals the parsed low, drawHighLowLayer keeps one mark: the
     * high if it is at or above the pre-close, otherwise the low.
     */
    protected boolean mbDrawBothHighLowAtSameTickIndex = false;
    /**
     * When true, segments lying on the pre-close level go to the neutral path; when false, only
     * the first two segments do, and later flat segments follow the side of the previous segment.
     */
    protected boolean mbDrawEvenColor = false;

    /**
     * Length in dp, converted with ViewUtils.dpToPx, by which the last L2 tick's line is extended
     * to the right of its price point.
     */
    protected float LAST_POINT_LINE_EXTEND_WIDTH = 3.0F;


    /**
     * Passes every argument to the parent, then turns off vertical time grid lines and the
     * gradient fill under the price line. These assignments follow super(...) so they override
     * whatever the parent constructor set.
     */
    public IntradayChartDrawer(Context context,
                               View target,
                               ChartStyle styler,
                               ChartSettings settings,
                               PriceFormatter formatter,
                               ChartStateListener listener,
                               boolean simple,
                               AbsTrendChartDrawer.AbsTrendChartDrawerCallBack callBack,
                               boolean mUseFlowTime,
                               boolean hasVolume,
                               int flowTickSize,
                               MinTickType minTickType,
                               StockDetail mDetail,
                               SubChartDataSet mSubChartDataSet, ChartVisibilityState mChartVisibilityState, boolean mUseFloatingLookupData, TradeDay chartData, boolean mLookupZoom, ChartDataAgentWrapperInterface mChartDataAgentWrapper) {
        super(context, target, styler, settings, formatter, listener, simple, callBack, mUseFlowTime, hasVolume, flowTickSize, minTickType, mDetail, mSubChartDataSet, mChartVisibilityState, mUseFloatingLookupData, chartData, mLookupZoom, mChartDataAgentWrapper);
        mbDrawTimeYCoordinate = false;
        mbDrawPriceGradientEffect = false;
    }

    /**
     * Every task type falls to the default branch and is built by the parent.
     */
    @Override
    public ChartTask createHelper(int taskType, Object... params) {
        switch (taskType) {
            default:
                return super.createHelper(taskType, params);
        }
    }

    /**
     * Returns whether a cached bitmap was dropped. refreshData calls releaseDrawers only when this
     * returns true, whereas initPositions calls both regardless of the result.
     */
    public abstract boolean clearCacheBitmap();

    public abstract void releaseDrawers();

    /**
     * Text handed to layoutCharts by refreshData in the slot where updateLayout passes
     * mCalculateFramePriceOrVolumeString and initPositions passes the string "10".
     */
    public abstract String getMarkLabel();

    /**
     * Called by initPositions to create a fresh price scale, which is then given the pre-close (or
     * the open) and the day's up/down limits through isInBand.
     */
    public abstract PriceSeries createPriceModel();


    /**
     * The parent's grid hook draws the time-axis tick marks and labels; the vertical grid lines
     * inside drawTimeMarks stay off unless mbDrawTimeYCoordinate is set again after construction.
     */
    @Override
    protected void drawCoordinateGrid(Canvas canvas) {
        drawTimeMarks(canvas);
    }

    @Override
    protected void drawGridLabels(Canvas canvas) {
        // draw the volume grid lines and their labels
        drawFrameBackground(canvas);
    }


    /**
     * Draws the lookup lines, labels and value window.
     */
    @Override
    protected void drawTimeAxis(Canvas canvas) {
        // drawGrid returns without drawing unless lookup mode is on and lookupAt has found a data
        // point.
        drawGrid(canvas);
    }

    /**
     * Draws the price line, its gradient and the volume bars.
     */
    @Override
    protected void drawHighLowMarks(Canvas canvas) {
        // drawPartialBorder draws nothing when no price scale exists or no tick points are stored
        // yet.
        drawPartialBorder(canvas);
    }

    /**
     * Draws the high and low price marks.
     */
    @Override
    protected void drawCoordinateLabels(Canvas canvas) {
        // In simple mode drawHighLowLayer draws no arrows, so at most the connecting lines appear.
        drawHighLowLayer(canvas);
    }


    /**
     * Returns true when updateChartData rebuilt the positions (first data, changed pre-close or
     * open, or limits outside the scale), false when it only copied new values in.
     */
    @Override
    protected boolean applyBasicData(Object data) {
        return updateChartData(data);
    }


    /**
     * Full data refresh without recording time-to-pixel points.
     */
    @Override
    protected void applyChartData(Object data) {
        refreshData(data, null);
    }

    /**
     * Same refresh as applyChartData, but fillTickPositions also records each incoming point's
     * pixel position in the given map, keyed by its time value.
     */
    @Override
    protected void fillTimePointMap(Object data, HashMap<Integer, Point> mTimePointMap) {
        refreshData(data, mTimePointMap);
    }

    /**
     * Drops data, scales and lookup state so the next refresh starts from scratch.
     */
    @Override
    protected void clearDataState() {
        resetState();
    }

    /**
     * Returns the resulting lookup mode; enabling fails when no data point lies under x.
     */
    @Override
    protected boolean handleLookup(boolean enable, int x, int y) {
        return updateLookupMode(enable, x, y);
    }

    /**
     * Returns the data index under x, or -1 when lookup is disabled or no index is found; y is not
     * used.
     */
    @Override
    protected int findLookupIndex(boolean enable, int x, int y) {
        return lookupIndex(enable, x, y);
    }

    @Override
    protected int getDataCount() {
        // 0 before initChartViews has created the index.
        return (mMinTickPosition == null) ? 0 : mMinTickPosition.getPointsList().size();
    }

    @Override
    protected double getMaxPriceValue() {
        // Top of the visible price range; needs mPricePosition, so only valid after the first data
        // refresh.
        return mPricePosition.getTopY();
    }

    @Override
    protected double getMinPriceValue() {
        return mPricePosition.getBottomY();
    }

    @Override
    protected double getMaxVolumeValue() {
        // Current volume maximum, which grows as larger volumes arrive.
        return mVolumePosition.getMaxVolume();
    }

    @Override
    protected boolean refreshChartDataState() {
        // Re-lays the chart and, when the layout moved, rescales the stored ticks.
        return updateLayout();
    }

    @Override
    protected void initChartViews() {
        // Empty index until refreshData adds points; resetState replaces it the same way.
        mMinTickPosition = new TickPointsIndex();
    }

    /**
     * Look up index X position.
     */
    private int lookupIndex(boolean lookupMode, int lookup_x, int lookup_y) {
        // Snaps x to the nearest stored x via findNearestXIndex and keeps it in mLookupX as a side
        // effect, then maps that x to a data index. Unlike lookupAt, it leaves mLookupMinTickData,
        // mLookupY and isLookupLastNode untouched.
        int index = -1;

        if (lookupMode) {
            // 找距离最近的时间Node
            mLookupX = mMinTickPosition.findNearestXIndex(lookup_x);
            Integer key = mMinTickPosition.getIndexAt(mLookupX);
            if (key != null) {
                index = key.intValue();
            }
        }

        return index;
    }

    /**
     * Draws the time axis marks and labels, plus optional vertical grid lines.
     *
     * @param canvas
     */
    private void drawTimeMarks(Canvas canvas) {

        Paint axisPaint = mStyler.getRedPaint();
        if (mIntradayChartData != null && mIntradayChartData.mTradeTime != null) {
            // Per trade-time range, the times that should get a label. A range missing from this
            // map is skipped, so its period gets no marks.
            Map<TradeTimeRange, ArrayList<TimeOfDay>> timePoints = mTimeRangePosition.buildTimePoints(mUseFlowTime);
            ArrayList<TradeTimeRange> rTimeRangeRectList = mIntradayChartData.mTradeTime.getRanges();
            // Iterates a copy of the day's points, used in flow-time mode to find the data index
            // whose time matches a label.
            ArrayList<TimePoint> mDataList = new ArrayList<>(mIntradayChartData.mData);

            for (TradeTimeRange rTimeRangeRect : rTimeRangeRectList) {
                ArrayList<TimeOfDay> mTimePoint = timePoints.get(rTimeRangeRect);

                if (mTimePoint == null)
                    continue;

                for (int indexTp = 0; indexTp < mTimePoint.size(); indexTp++) {
                    TimeOfDay t = mTimePoint.get(indexTp);
                    XPosition position = new XPosition();

                    //動態抓time對應的x座標
                    if (mUseFlowTime) {
                        // In flow-time mode the first label of a range with several labels is
                        // skipped; a range with a single label keeps it.
                        if (mTimePoint.size() > 1 && indexTp == 0)
                            continue;

                        int x_color_index = 0;
                        TimeOfDay __temp_time = null;
                        boolean gotThisXIndex = false;

                        // Linear search for the first point whose time matches the label after
                        // integer division by 100, e.g. 93005 and 93059 both give 930 and match
                        // each other. The label then sits at that point's column, because
                        // flow-time x depends on the data index rather than on clock time.
                        for (int i = 0; i < mDataList.size(); i++) {
                            __temp_time = mDataList.get(i).mTimeValue;
                            //只要時頭跟分鐘就好。
                            if ((__temp_time.getTime() / 100 == t.getTime() / 100)) {
                                x_color_index = i;
                                gotThisXIndex = true;
                                break;
                            }
                        }
                        //已經找到Y-AXIS位置了(x_color_index)
                        if (gotThisXIndex && __temp_time != null) {
                            position = mTimeRangePosition.getTickPosition(x_color_index, mTimeRealShowStartX, __temp_time);

                        } else {
                            // No matching point means no x position in flow-time mode, so the
                            // label is dropped.
                            continue;
                        }

                    } else {
                        // Fixed-time mode places the label from the time itself, so it appears
                        // even before any data arrives for it.
                        position = mTimeRangePosition.getPosition(t, true, false);
                    }

                    int timeX = position.getX();

                    // Labels right of the visible end are dropped; positions left of the start are
                    // not checked here.
                    if (timeX > mTimeRealShowEndX)
                        continue;

                    // Labels hang below the volume area when the product has volume, else below
                    // the price area.
                    int timeY = mProductHasVolume ? mCoordinateVolumeRect.bottom : mCoordinatePriceRect.bottom;

                    String timeText = mFormatter.formatTime(t, mUseFlowTime);

                    DefaultTextStyle mLookupTextStyle = mStyler.getLineFont();
                    int length = TextDrawer.measureTextWidth(mLookupTextStyle, "0");
                    // Padding of one "0" width on each side widens the measured box, so labels
                    // that pass the overlap test keep at least that gap between them.
                    mLookupTextStyle.setPadding(length, 0, length, 0);
                    mLookupTextStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
                    mLookupTextStyle.setTextHorizontalAlign(Paint.Align.CENTER);//必須
                    mLookupTextStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);//必須
                    // The measured box is what the overlap test and mDrawedRects use; if text
                    // placed earlier by this or another method already claimed the area, the whole
                    // mark, tick line and grid line included, is skipped.
                    Rect MeasureRect = TextDrawer.measureTextBounds(mLookupTextStyle, timeX, timeY, timeText);

                    /**
                     * Skip labels overlapping the ones already drawn.
                     */
                    if (mDrawedRects.intersectsAny(MeasureRect))
                        continue;


                    // MIX mode draws one vertical line from the bottom of the volume area (or the
                    // price area when there is no volume) up to the price top; SEPARATE draws one
                    // line per area so the gap between them stays clear. Other modes draw no
                    // vertical line.
                    if (mbDrawTimeYCoordinate) {
                        /**
                         * Draw Y coordinate
                         * 至底部
                         */
                        if (mStyler.getPriceRange() == DrawModes.DrawMode.MIX) //混合
                        {
                            if (mProductHasVolume) {
                                canvas.drawLine(timeX, mCoordinateVolumeRect.bottom, timeX, mCoordinatePriceRect.top, axisPaint);
                            } else {
                                canvas.drawLine(timeX, mCoordinatePriceRect.bottom, timeX, mCoordinatePriceRect.top, axisPaint);
                            }
                        } else if (mStyler.getPriceRange() == DrawModes.DrawMode.SEPARATE) {//分離
                            if (mProductHasVolume) {
                                canvas.drawLine(timeX, mCoordinateVolumeRect.bottom, timeX, mCoordinateVolumeRect.top, axisPaint);
                                canvas.drawLine(timeX, mCoordinatePriceRect.bottom, timeX, mCoordinatePriceRect.top, axisPaint);
                            } else {
                                canvas.drawLine(timeX, mCoordinatePriceRect.bottom, timeX, mCoordinatePriceRect.top, axisPaint);
                            }

                        }
                    }

                    // A short tick of mTimeMarkLineHeight hangs below the axis and the label is
                    // drawn beneath it.
                    canvas.drawLine(timeX, timeY, timeX, timeY + mTimeMarkLineHeight, axisPaint);
                    TextDrawer.drawTextAt(canvas, mLookupTextStyle, timeX, timeY + mTimeMarkLineHeight, timeText, 6);

                    // Registered after drawing so later labels avoid this one.
                    mDrawedRects.addRect(MeasureRect);

                }

            }
        }
    }


    /**
     * Draws the volume grid lines and their labels.
     *
     * @param canvas
     */
    private void drawFrameBackground(Canvas canvas) {
        // Grid lines and labels are drawn only once trade-time data exists; each label goes in the
        // left margin at its volume's y.
        Paint axisPaint = mStyler.getRedPaint();

        if (mIntradayChartData != null && mIntradayChartData.mTradeTime != null) {

            LinkedHashMap<Double, String> gridPercent = mGridVolume;
            if (gridPercent != null) {

                for (Map.Entry<Double, String> entry : gridPercent.entrySet()) {
                    double price = entry.getKey();
                    String percent = entry.getValue();
                    // Keys are volume values mapped to y by the volume scale, so a rebuilt
                    // mGridVolume after the max grows moves the lines.
                    int y = mVolumePosition.toY(price);
                    int x = 0;
                    // The text box runs from x 0 to the left edge of the price area with its top
                    // at y and one text line high; alignRect then yields the vertically centred
                    // box used for overlap checks, and the text is right-aligned against the
                    // chart.
                    int right = mCoordinatePriceRect.left;

                    DefaultTextStyle style = mStyler.getTextFont();
                    style.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.CENTER);
                    style.setTextHorizontalAlign(Paint.Align.RIGHT);
                    style.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);//必須

                    int bottom = TextDrawer.measureTextHeight(style) + y;

                    Rect textRect = new Rect(x, y, right, bottom);
                    Rect rect = TextDrawer.alignRect(style, textRect);//必須

                    // An overlapping label also suppresses its grid line.
                    if (mDrawedRects.intersectsAny(rect))
                        continue;

                    // The grid line spans the price area's width at the volume's y.
                    canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, axisPaint);

                    TextDrawer.drawTextInRect(canvas, style, percent, textRect);

                    mDrawedRects.addRect(rect);
                }

            }

        }

    }


    /**
     * Draws the lookup lines, labels and value window.
     */
    private void drawGrid(Canvas canvas) {
        //	If don't set the lookup mode, don't need to draw.
        if (!mIsLookupMode) {
            return;
        }

        // lookupAt sets this; if a lookup never succeeded it is still null and nothing is drawn.
        TimePoint dataPoint = mLookupMinTickData;
        if (dataPoint == null) {
            return;
        }

        // The styler's range() is passed as the last drawTextAt argument for the time label,
        // replaced by 0 when mbDrawRadius is false.
        int mLookupRadius = mStyler.range();

        mLookupRadius = mbDrawRadius ? mLookupRadius : 0;

        Paint linePaint = mStyler.getYellowPaint();
        mStyler.getAxisPaint();

        // The horizontal crosshair runs at mLookupY across the price area. The value box's bottom
        // is where the vertical crosshair starts when the product has volume; otherwise it starts
        // at the price area's top. Both vertical variants run down to mTotalHeight.
        Rect mLookupBound = mLookupValueDrawer.getDrawingRect();

        // draw lookup horizontal and vertical lines
        canvas.drawLine(mCoordinatePriceRect.left, mLookupY, mCoordinatePriceRect.right, mLookupY, linePaint);

        if (mProductHasVolume) {
            canvas.drawLine(mLookupX, mLookupBound.bottom, mLookupX, mTotalHeight, linePaint);
        } else {
            canvas.drawLine(mLookupX, mCoordinatePriceRect.top, mLookupX, mTotalHeight, linePaint);
        }


        // Price of the looked-up point; it feeds the price label and the change versus the
        // pre-close.
        double mLookupValue = dataPoint.mPrice;

        String priceLabel = mFormatter.formatPrice(mLookupValue);

        /**
         * Prepare the lookup price label style on the y axis.
         */
        Alignment.HorizontalAlignment priceAlignH = Alignment.HorizontalAlignment.LEFT;
        Alignment.VerticalAlignment priceAlignV = Alignment.VerticalAlignment.CENTER;

        DefaultTextStyle lookupPriceTextStyle = mStyler.getFont4();

        lookupPriceTextStyle.setAlignment(priceAlignH, priceAlignV); // align 必須
        lookupPriceTextStyle.setTextHorizontalAlign(Paint.Align.RIGHT);
        lookupPriceTextStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

        Rect lookupPriceRect = new Rect(0,
                mLookupY,
                mCoordinatePriceRect.left,
                mLookupY + TextDrawer.measureTextHeight(lookupPriceTextStyle)
        );

        /**
         * Draw the lookup time label on x axis.
         */
        String timeLabel = mFormatter.formatTimeShort(mLookupMinTickData.mTimeValue, mUseFlowTime);
        DefaultTextStyle lookupTimeTextStyle = mStyler.getFont5();
        lookupTimeTextStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);  // align 必須
        lookupTimeTextStyle.setTextHorizontalAlign(Paint.Align.CENTER);
        lookupTimeTextStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

        // The time label's top sits one text height above the bottom of the view, so it occupies
        // the last text line.
        int offset = mTotalHeight - TextDrawer.measureTextHeight(lookupTimeTextStyle);

        Rect lookupTimeRect = TextDrawer.measureTextBounds(lookupTimeTextStyle, mLookupX, offset, timeLabel);

        // Centred on the crosshair unless that would cross an edge of the price area: e.g. a 60 px
        // label centred 10 px right of the left edge would start 20 px past it, so it is
        // left-aligned at the edge instead; the right edge is handled the same way.
        if (lookupTimeRect.left < mCoordinatePriceRect.left) {
            lookupTimeTextStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);
            TextDrawer.drawTextAt(canvas, lookupTimeTextStyle, mCoordinatePriceRect.left, offset, timeLabel, mLookupRadius);
        } else if (lookupTimeRect.right > mCoordinatePriceRect.right) {
            lookupTimeTextStyle.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.TOP);
            TextDrawer.drawTextAt(canvas, lookupTimeTextStyle, mCoordinatePriceRect.right, offset, timeLabel, mLookupRadius);
        } else {
            TextDrawer.drawTextAt(canvas, lookupTimeTextStyle, mLookupX, offset, timeLabel, mLookupRadius);
        }

        /**
         * 此處價位，以昨收收盤來當作判斷依據
         */
        Pair2<Integer, String> percentPair
                = mFormatter.rangeOf(mIntradayChartData.mPreClose, mLookupValue);

        DefaultTextStyle lookupTextStyle = mStyler.getAxisFont();
        DefaultTextStyle lookupValueTextStyle = mStyler.getTitleFont();

        DefaultTextStyle lookupPercentTextStyle = null;

        // rangeOf compares the lookup price with the pre-close; its sign picks the style for the
        // price and change text (0 title font, negative label font, positive value font). The
        // three branches cover every int, so the style is set before use.
        if (percentPair.first == 0) {
            lookupPercentTextStyle = mStyler.getTitleFont();
        } else if (percentPair.first < 0) {
            lookupPercentTextStyle = mStyler.getLabelFont();
        } else if (percentPair.first > 0) {
            lookupPercentTextStyle = mStyler.getValueFont();
        }

        lookupTextStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
        lookupValueTextStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
        lookupPercentTextStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);


        // Captions come from ThemeManager UI texts, so they follow the current theme's language.
        String timeText = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_Time);
        String priceText = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Price);
        String changeText = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_GEN_Rise);
        String percentText = percentPair.second;
        // Caption/value pairs in fixed order: time, price, change, then quantity and total
        // quantity when the product has volume. The floating window and createLookupTitleBitmap
        // both receive this list.
        ArrayList<Pair2<String, DefaultTextStyle>> texts = new ArrayList<>();

        texts.add(new Pair2<String, DefaultTextStyle>(timeText, lookupTextStyle));
        texts.add(new Pair2<String, DefaultTextStyle>(timeLabel, mStyler.getTitleFont()));

        texts.add(new Pair2<String, DefaultTextStyle>(priceText, lookupTextStyle));
        texts.add(new Pair2<String, DefaultTextStyle>(priceLabel, lookupPercentTextStyle));

        texts.add(new Pair2<String, DefaultTextStyle>(changeText, lookupTextStyle));
        texts.add(new Pair2<String, DefaultTextStyle>(percentText, lookupPercentTextStyle));

        if (mProductHasVolume) {
            /**
             * VOL
             */
            String vText = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_Qty);
            // Volumes are scaled by mVolumeFS through formatWithScale and suffixed with
            // mVolumeUnit.
            String vTextContent = "" + mFormatter.formatWithScale(mLookupMinTickData.mVolume, mIntradayChartData.mVolumeFS) + mIntradayChartData.mVolumeUnit;
            texts.add(new Pair2<String, DefaultTextStyle>(vText, lookupTextStyle));
            texts.add(new Pair2<String, DefaultTextStyle>(vTextContent, mStyler.getTitleFont()));

            /**
             * TOTAL VOL
             */
            String tvText = ThemeManager.getInstance().getUIText(ResourceIds.StringResources.string_TRA_TotalQty);
            String tvTextContent = mFormatter.formatWithScale(mLookupMinTickData.mTotalVolume, mIntradayChartData.mVolumeFS) + mIntradayChartData.mVolumeUnit;

            texts.add(new Pair2<String, DefaultTextStyle>(tvText, lookupTextStyle));
            texts.add(new Pair2<String, DefaultTextStyle>(tvTextContent, mStyler.getTitleFont()));

        }

        // With a floating window and a callback, the texts go to the callback and nothing else is
        // drawn on the canvas here, including the lookup button.
        if (mbUseFloatingLookupWindow && mLookupWindowCallback != null) {
            /**
             * Hand the lookup data to the floating lookup window.
             */
            mLookupWindowCallback.updateLookupData(texts, mLookupX, mLookupBound);
        } else {
            Rect mBitmapRect = null;
            // Full-width mode uses a box across the whole view above the price area, starting at
            // getMainChartOffsetY() in expand mode and at 0 otherwise; else the value drawer's own
            // rectangle is used.
            if (mShowFullWidthLookup) {
                if (mbExpandMode) {
                    mBitmapRect = new Rect(0, getMainChartOffsetY(), mTotalWidth, mCoordinatePriceRect.top);
                } else {
                    mBitmapRect = new Rect(0, 0, mTotalWidth, mCoordinatePriceRect.top);
                }

            } else {
                mBitmapRect = mLookupBound;
            }

            // Renders the pairs into a bitmap sized to that box, with half its height passed as
            // the last argument, and lets the value drawer paint it.
            Bitmap bitmap = createLookupTitleBitmap(texts, lookupTextStyle, mBitmapRect, mBitmapRect.height() / 2);
            mLookupValueDrawer.setContentBitmap(bitmap);
            mLookupValueDrawer.drawContent(canvas);

            if (mShowLookupButton) {
                // Redraws the button at the rectangle kept from earlier, stores the returned one
                // and passes it to the touch listener so taps are tested against where it was
                // actually drawn. mLookupButtonRect must be non-null here.
                mLookupButtonRect = drawLookupButton(canvas, mContext, mLookupButtonRect.left, mLookupButtonRect.top, mLookupButtonRect.width(), mLookupButtonRect.height(), mLookupBtnPaddingLeft, mLookupBtnPaddingTop, mLookupBtnPaddingLeft, mLookupBtnPaddingTop);
                mOnTouchListener.setLookupButtonRect(mLookupButtonRect);
            }
        }
    }


    /**
     * 部分價格線
     *
     * @param canvas
     */
    private void drawPartialBorder(Canvas canvas) {
        // Stroke width is set on the paint from getWhitePaint, 1 in simple mode and 2 otherwise;
        // that paint strokes the line when red/green colouring is off.
        Paint paint = mStyler.getWhitePaint();

        if (mUseSimpleMode) {
            paint.setStrokeWidth(1);
        } else {
            paint.setStrokeWidth(2);

        }

        // Works on a copy of the tick list, taken before the emptiness check.
        ArrayList<TickPoints> mTickPoints = mMinTickPosition.copyPointsList();

        // No price scale or no ticks: nothing is drawn, volume bars included.
        if (mPricePosition == null || mMinTickPosition.getPointsList().size() <= 0) {
            return;
        }

        TickPoints mPreClosePoints = mMinTickPosition.getPreClosePoints();
        Point mPrePoint = mPreClosePoints.getPricePoint();


        ArrayList<Point> pathPoints = new ArrayList<Point>();
        Path path = new Path();


        // In fixed-time mode with a known pre-close, the line starts at the left edge at the
        // pre-close level, runs to the pre-close x, then flat to the first tick's x, so the price
        // line joins the first tick from the pre-close level. The first two points are left out
        // when the pre-close x lies left of the price area.
        if (!mUseFlowTime && mPreClosePoints != TickPoints.EmptyTickPoints) {
            if (mPrePoint.x >= mCoordinatePriceRect.left) {
                pathPoints.add(new Point(mCoordinatePriceRect.left, mPrePoint.y));

                pathPoints.add(new Point(mPrePoint.x, mPrePoint.y));
            }


            if (mTickPoints.size() > 0) {
                TickPoints tempTickPoint = mTickPoints.get(0);

                if (tempTickPoint != TickPoints.EmptyTickPoints) {
                    if (tempTickPoint.getPricePoint().x != mPreCloseX)
                        pathPoints.add(new Point(tempTickPoint.getPricePoint().x, mPrePoint.y));
                }
            }


        }

        boolean drawAfterClose = false;


        // Resets the L2 running high/low so the first tick in this pass is compared with the
        // pre-close.
        mPreHighPrice = mIntradayChartData.mPreClose;

        mPreLowPrice = mIntradayChartData.mPreClose;


        // Walks consecutive pairs up to the second-to-last tick, clipping to the price area; the
        // last tick is appended after the loop. A pair with an empty tick at either end adds
        // nothing, so a gap also drops the tick just before it.
        for (int index = 0; index < mTickPoints.size() - 1; ++index) {
            TickPoints first = mTickPoints.get(index);
            TickPoints second = mTickPoints.get(index + 1);

            if (first == TickPoints.EmptyTickPoints || second == TickPoints.EmptyTickPoints) {
                continue;
            }

            int x1 = first.getPricePoint().x;
            int y1 = first.getPricePoint().y;
            int x2 = second.getPricePoint().x;
            int y2 = second.getPricePoint().y;

            // Segments wholly left of the area are skipped.
            if (x2 < mCoordinatePriceRect.left) {
                continue;
            }

            // First point inside the area: a point left of the left edge is replaced by the
            // interpolated point on that edge; otherwise addTickPoints adds the tick's points,
            // which for L2 can be several.
            if (x1 <= mCoordinatePriceRect.right) {
                if (x1 < mCoordinatePriceRect.left) {
                    y1 = interpolateY(x1, y1, x2, y2, mCoordinatePriceRect.left);
                    x1 = mCoordinatePriceRect.left;

                    pathPoints.add(new Point(x1, y1));
                } else {
                    addTickPoints(pathPoints, mTickPoints, index);
                }

                // Second point at or past the right edge: the segment is cut at the edge, the loop
                // stops and drawAfterClose keeps the last tick from being appended beyond it.
                if (x2 >= mCoordinatePriceRect.right) {
                    y2 = interpolateY(x1, y1, x2, y2, mCoordinatePriceRect.right);
                    x2 = mCoordinatePriceRect.right;
                    pathPoints.add(new Point(x2, y2));
                    drawAfterClose = true;
                    break;
                }
            } else {
                // First point already past the right edge: nothing further can be inside.
                break;
            }
        }

        // draw the last tick
        if (mTickPoints.size() > 0 && !drawAfterClose) {
            // With a single tick the loop above never runs and this is the only tick added.
            TickPoints lastTickPoint = mTickPoints.get(mTickPoints.size() - 1);

            if (lastTickPoint != TickPoints.EmptyTickPoints) {
                addTickPoints(pathPoints, mTickPoints, mTickPoints.size() - 1);
            }
        }

		/*
         * Build the price path.
		 */
        for (int index = 0; index < pathPoints.size(); ++index) {
            // The Path serves the plain stroke and the gradient; drawRedGreenPath works from the
            // point list itself.
            Point pt = pathPoints.get(index);
            if (index == 0) {
                path.moveTo(pt.x, pt.y);
            } else {
                path.lineTo(pt.x, pt.y);
            }
        }

        if (pathPoints.size() > 0) {

            // The pre-close price point is the reference level for the colour split.
            if (mbDrawRedGreenPath) {
                drawRedGreenPath(canvas, pathPoints, mPrePoint);
            } else {
                canvas.drawPath(path, paint);
            }
			/*
			 * Draw price gradient effect.
			 */
            if (mbDrawPriceGradientEffect) {
                // The gradient area copies the price path and extends it down to the price bottom
                // at the last x, across to the first x, and up to the price top there; filling
                // closes the shape.
                Path priceGradientPath = new Path(path);
                priceGradientPath.lineTo(pathPoints.get(pathPoints.size() - 1).x,
                        mCoordinatePriceRect.bottom);
                priceGradientPath.lineTo(pathPoints.get(0).x, mCoordinatePriceRect.bottom);

                priceGradientPath.lineTo(pathPoints.get(0).x, mCoordinatePriceRect.top);

                Paint priceGradientPaint = new Paint();
                priceGradientPaint.setStyle(Paint.Style.FILL);

                /**
                 * 面積漸層色 顏色變深效果，取最高點區間
                 */
                Point highestPoint = null;
                if (mIntradayChartData.mHighPriceIndex != -1) {
                    TimePoint tempPoint = mIntradayChartData.mData.get(mIntradayChartData.mHighPriceIndex);
                    highestPoint = mMinTickPosition.getPoint(tempPoint);
                }

                Point startPoint = null;
                Point endPoint = null;
                if (highestPoint == null) {
                    startPoint = mPreClosePoints.getPricePoint();
                } else {
                    endPoint = mPreClosePoints.getPricePoint();
                    startPoint = new Point();
                    startPoint.y = Math.min(highestPoint.y, endPoint.y);
                    startPoint.x = highestPoint.x;
                }

                // Vertical shader from mPriceShowEndY to mPriceShowStartY: the colour from
                // getMarginLeft() holds for the first 20 % and fades to 0, fully transparent, at
                // the far end.
                int gradientColor = mStyler.getMarginLeft();

                Shader mGradient = new LinearGradient(0, mPriceShowEndY, 0, mPriceShowStartY,
                        new int[]{gradientColor, gradientColor, 0},
                        new float[]{0, 0.2f, 1}, Shader.TileMode.MIRROR);


                priceGradientPaint.setShader(mGradient);
                canvas.drawPath(priceGradientPath, priceGradientPaint);
            }


            /**
             * Draw vol path.
             */
            if (mProductHasVolume) {
                // Volume bars are vertical lines from mVolumeShowStartY to each non-empty tick's
                // volume y, coloured by getMarginRight(), drawn only when mbDrawVolume is set and
                // the price path has points; they are not clipped to the visible x range.
                Paint volumePaint = new Paint();
                volumePaint.setAntiAlias(true);
                volumePaint.setStrokeWidth(2);
                volumePaint.setColor(mStyler.getMarginRight());

                if (mbDrawVolume) {
                    for (TickPoints tickPoint : mTickPoints) {
                        if (tickPoint != TickPoints.EmptyTickPoints) {
                            canvas.drawLine(tickPoint.getVolumePoint().x, mVolumeShowStartY, tickPoint.getVolumePoint().x,
                                    tickPoint.getVolumePoint().y, volumePaint);
                        }
                    }
                }
            }
        }
    }


    /**
     * A NEW WAY TO FILL POINTS INTO POINTS LIST.
     */
    private void addTickPoints(ArrayList<Point> mPathPoints, ArrayList<TickPoints> mTickPoints, int index) {
        // Delegates to addTickPointsForIndex.
        addTickPointsForIndex(mPathPoints, mTickPoints, index);
    }

    /**
     * Adds the path points of the tick at the given index.
     */
    private void addTickPointsForIndex(ArrayList<Point> mPathPoints, ArrayList<TickPoints> mTickPoints, int index) {

        // The tick index doubles as an index into the day's data, so ticks past the data count add
        // nothing.
        if (index >= mIntradayChartData.mData.size())
            return;

        mDrawHighLowLineSilently = false;

        if (mMinTickType == MinTickType.L2) {

            double dataHigh = mIntradayChartData.mData.get(index).mHigh;

            double dataLow = mIntradayChartData.mData.get(index).mLow;

            // The last tick gets open, high, low and price points plus a short flat stub to the
            // right of the price point.
            boolean isLastPointAtIndex = (mTickPoints.size() - 1 == index);

            // A tick whose range exceeds the previous tick's on both sides gets its full
            // open-high-low-price sequence; one that only beats the previous high gets just its
            // high point, only the previous low just its low point, otherwise just the price
            // point. E.g. previous 10.5/10.2 and this tick 10.6/10.3 add only the high point.
            boolean isNewPrice = (dataHigh > mPreHighPrice && dataLow < mPreLowPrice);

            if (isLastPointAtIndex) {
                mPathPoints.add(mTickPoints.get(index).getOpenPricePoint());
                mPathPoints.add(mTickPoints.get(index).getHighPricePoint());
                mPathPoints.add(mTickPoints.get(index).getLowPricePoint());
                mPathPoints.add(mTickPoints.get(index).getPricePoint());
                Point p = mTickPoints.get(index).getPricePoint();

                int toread = ViewUtils.dpToPx(mContext, LAST_POINT_LINE_EXTEND_WIDTH);
                mPathPoints.add(new Point(p.x + toread, p.y));
            } else if (isNewPrice) {
                mPathPoints.add(mTickPoints.get(index).getOpenPricePoint());
                mPathPoints.add(mTickPoints.get(index).getHighPricePoint());
                mPathPoints.add(mTickPoints.get(index).getLowPricePoint());
                mPathPoints.add(mTickPoints.get(index).getPricePoint());
            } else if (dataHigh > mPreHighPrice) {//a new top price
                mPathPoints.add(mTickPoints.get(index).getHighPricePoint());
            } else if (dataLow < mPreLowPrice) {//a new low price
                mPathPoints.add(mTickPoints.get(index).getLowPricePoint());
            } else
            {
                mPathPoints.add(mTickPoints.get(index).getPricePoint());
            }
            // The comparison values become this tick's own high and low, so the next tick is
            // judged against its neighbour, not the day's extremes.
            mPreHighPrice = dataHigh;
            mPreLowPrice = dataLow;
        } else //實時線
        {

            // Other tick types add just the price point.
            mPathPoints.add(mTickPoints.get(index)
                    .getPricePoint());
        }


    }


    /**
     * Draw high and low layer.
     */
    private void drawHighLowLayer(Canvas canvas) {

        // High and low come from the day's text fields parsed as doubles and are placed at the
        // tick given by mHighPriceIndex and mLowPriceIndex. A mark needs a valid index, a
        // non-empty point and a parsable string; otherwise that side is left out.
        if (mIntradayChartData != null && mMinTickPosition != null) {

            /**
             * Get high & low value and position from mIntradayChartData.
             */
            String highPriceStr = mIntradayChartData.mHighPrice;
            double highValue = DataConstants.INVALID_VALUE;
            TimePoint highTimePoint = null;
            String lowPriceStr = mIntradayChartData.mLowPrice;

            double lowValue = DataConstants.INVALID_VALUE;
            TimePoint lowTimePoint = null;
            int maxSize = mIntradayChartData.mData.size();

            boolean isHighOK = false;
            boolean isLowOK = false;

            if (mIntradayChartData.mHighPriceIndex != -1
                    && maxSize > mIntradayChartData.mHighPriceIndex) {
                highTimePoint = mIntradayChartData.mData.get(mIntradayChartData.mHighPriceIndex);
                if (highTimePoint != TimePoint.Empty) {
                    try {
                        highValue = Double.parseDouble(highPriceStr);
                        isHighOK = true;
                    } catch (Exception e) {
                        // A parse failure leaves the value invalid and the flag false, so only
                        // this mark is skipped.
                        logger.error("<CHART>Server data [high] parse error, exception msg=[{}]", e.getMessage());
                    }

                }
            }

            if (mIntradayChartData.mLowPriceIndex != -1
                    && maxSize > mIntradayChartData.mLowPriceIndex) {
                lowTimePoint = mIntradayChartData.mData.get(mIntradayChartData.mLowPriceIndex);
                if (lowTimePoint != TimePoint.Empty) {
                    try {
                        lowValue = Double.parseDouble(lowPriceStr);
                        isLowOK = true;
                    } catch (Exception e) {
                        logger.error("<CHART>Server data [low] parse error, exception msg=[{}]", e.getMessage());
                    }
                }
            }

            /**
             * New rule of draw both high and low values at the same tick.
             */
            if (!mbDrawBothHighLowAtSameTickIndex && highValue == lowValue && highValue != DataConstants.INVALID_VALUE) {
                // E.g. high and low both 10.0: with pre-close 9.8 only the high mark remains, with
                // pre-close 10.2 only the low.
                isHighOK = (highValue >= mIntradayChartData.mPreClose);
                isLowOK = (!isHighOK);
            }

			/*
			 * Draw high price layer while the high TimePoint is existed and high value is valid.
			 */
            TickPoints prePoints = mMinTickPosition.getPreClosePoints();
            // The pre-close price point is the reference level for the red/green colouring of the
            // connecting lines.
            Point prePoint = prePoints.getPricePoint();
            Paint paint = mStyler.getWhitePaint();

            if (isHighOK && highTimePoint != null) {
                Point highTickPoint = mMinTickPosition.getPoint(highTimePoint);
                if (highTickPoint != null && highTimePoint != TimePoint.Empty) {
                    /**
                     * The position that high value mark will be drawn at.
                     */
                    Point highPosition = new Point(highTickPoint);
                    // When the reported high is above the tick's price, the mark moves up to the
                    // high's y and, while mDrawHighLowLineSilently is still true, a line joins the
                    // tick to it; otherwise the mark sits on the tick.
                    if (highValue > highTimePoint.mPrice) {
                        highPosition.y = mPricePosition
                                .isPriceInRange(highValue);
                        if (mUseSimpleMode) {
                            paint.setStrokeWidth(1);

                        } else {

                            paint.setStrokeWidth(2);

                        }
                        if (mDrawHighLowLineSilently) {
                            if (mbDrawRedGreenPath) {
                                ArrayList<Point> points = new ArrayList<Point>();
                                points.add(highTickPoint);
                                points.add(highPosition);
                                drawRedGreenPath(canvas, points, prePoint);
                            } else {
                                canvas.drawLine(highTickPoint.x, highTickPoint.y, highPosition.x, highPosition.y, paint);
                            }
                        }
                    }

				/*
				 * Draw high mark arrow.
				 */
                    if (!mUseSimpleMode) // 极简模式，不会画高低点
                    {
                        // The arrow's padding comes from getSpacing(), its frame colour from field
                        // colour 2, and it is anchored bottom-left at the mark. If its bounds
                        // would end less than 2 px short of the price area's right edge or past
                        // it, it is right-aligned instead.
                        int sharpSize = mStyler.getSpacing();

                        FrameTriangleStyle highTextStyle = mStyler
                                .getInfo1();


                        int topColorId = ThemeManager.getInstance().getFieldColor(2).foreground;


                        highTextStyle.setFrameColor(topColorId);

                        highTextStyle.setPadding(sharpSize, sharpSize / 2, sharpSize, sharpSize / 2);
                        highTextStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.BOTTOM);

                        Rect mBound = ArrowDrawer.getOffsetBounds(highTextStyle, highPosition.x, highPosition.y, highPriceStr);
                        if (mBound.right + 2 > mCoordinatePriceRect.right) {
                            highTextStyle.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.BOTTOM);
                            ArrowDrawer.drawArrow(canvas, highTextStyle, highPosition.x, highPosition.y, highPriceStr);

                        } else {
                            ArrowDrawer.drawArrow(canvas, highTextStyle, highPosition.x, highPosition.y, highPriceStr);
                        }
                    }
                }
            }

			/*
			 * Draw low price layer while the low TimePoint is existed and low value is valid.
			 */
            if (isLowOK && lowTimePoint != null) {
                // The low side mirrors the high side: the mark drops to the low's y when that is
                // below the tick's price, uses getInfo2 with field colour 3, and is anchored
                // top-left, flipping to right alignment near the right edge.
                Point lowTickPoint = mMinTickPosition.getPoint(lowTimePoint);

                if (lowTickPoint != null && lowTimePoint != TimePoint.Empty) {

                    /**
                     * The position that low value mark will be drawn at.
                     */
                    Point lowPosition = new Point(lowTickPoint);

                    if (lowValue < lowTimePoint.mPrice) {
                        lowPosition.y = mPricePosition
                                .isPriceInRange(lowValue);

                        if (mUseSimpleMode) {
                            paint.setStrokeWidth(1);
                        } else {
                            paint.setStrokeWidth(2);
                        }

                        if (mDrawHighLowLineSilently) {

                            if (mbDrawRedGreenPath) {
                                ArrayList<Point> points = new ArrayList<Point>();
                                points.add(lowTickPoint);
                                points.add(lowPosition);
                                drawRedGreenPath(canvas, points, prePoint);
                            } else {
                                canvas.drawLine(lowTickPoint.x, lowTickPoint.y, lowPosition.x, lowPosition.y, paint);
                            }
                        }
                    }

				/*
				 * Draw low mark arrow.
				 */
                    if (!mUseSimpleMode) {
                        int sharpSize = mStyler.getSpacing();
                        FrameTriangleStyle lowTextStyle = mStyler.getInfo2();

                        int topColorId = ThemeManager.getInstance().getFieldColor(3).foreground;

                        lowTextStyle.setFrameColor(topColorId);
                        lowTextStyle.setPadding(sharpSize, sharpSize / 2, sharpSize, sharpSize / 2);
                        lowTextStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.TOP);

                        Rect mBound = ArrowDrawer.getOffsetBounds(lowTextStyle, lowPosition.x, lowPosition.y, lowPriceStr);

                        if (mBound.right + 2 > mCoordinatePriceRect.right) {
                            lowTextStyle.setAlignment(Alignment.HorizontalAlignment.RIGHT, Alignment.VerticalAlignment.TOP);
                            ArrowDrawer.drawArrow(canvas, lowTextStyle, lowPosition.x, lowPosition.y, lowPriceStr);
                        } else {
                            ArrowDrawer.drawArrow(canvas, lowTextStyle, lowPosition.x, lowPosition.y, lowPriceStr);
                        }
                    }
                }
            }
        }
    }


    /**
     * Decides whether the scales must be rebuilt before taking the new TradeDay in; returns true
     * only when they were. dataSource must be a TradeDay.
     */
    private boolean updateChartData(Object dataSource) {
        boolean refreshDataStartPoint = false;

        if (mIntradayChartData != null && this.mPricePosition != null) {
            double maxV = mPricePosition.getTopY();
            double minV = mPricePosition.getBottomY();

            // A limit outside the current visible range forces a rebuild, e.g. range 9.0 to 11.0
            // with a new up limit of 11.5.
            if (((TradeDay) dataSource).mUpLimit > maxV || ((TradeDay) dataSource).mDownLimit < minV) {
                refreshDataStartPoint = true;
            }
        }

		/*
		 * Recompute all X Range and Y range while Open value and PreClose value is changed.
		 */
        boolean dataSetChanged = mIntradayChartData != null ? (mIntradayChartData.mPreClose != ((TradeDay) dataSource).mPreClose
                || mIntradayChartData.mOpenPrice != ((TradeDay) dataSource).mOpenPrice ? true : false)
                : false;


        // On the first call the given TradeDay becomes the held instance; later calls copyFrom
        // into the existing one, so the drawer keeps using the same object.
        if (mIntradayChartData == null || dataSetChanged || refreshDataStartPoint || this.mPricePosition == null) {
            if (mIntradayChartData == null) {
                mIntradayChartData = (TradeDay) dataSource;
            }

            mIntradayChartData.copyFrom((TradeDay) dataSource);
            // Rebuilds layout, time mapper, price scale and volume scale from the copied data.
            initPositions();
            // The reference level is the pre-close, or the open when no pre-close is known; with
            // neither, the pre-close points are Empty and drawPartialBorder skips its lead-in.
            double preClose = (mIntradayChartData.mPreClose != DataConstants.INVALID_VALUE ? mIntradayChartData.mPreClose : mIntradayChartData.mOpenPrice);


            if (preClose != DataConstants.INVALID_VALUE) {
                // The pre-close volume point sits at volume 0, the baseline, at mPreCloseX;
                // rebuildTickPoints recomputes the same pair after layout changes.
                double preCloseVolume = 0;
                int preCloseY = mVolumePosition.toY(preCloseVolume);
                int prePriceY = mPricePosition.isPriceInRange(preClose);

                Point prePoint = new Point(mPreCloseX, prePriceY);
                Point preVolumePoint = new Point(mPreCloseX, preCloseY);

			/*
			 * Set pre-close ticks.
			 */
                mMinTickPosition.setPreClosePoints(new TickPoints(prePoint, preVolumePoint));
            } else {
                // Note: It is possible to be Empty in the case where opening price
                // is unknown
                mMinTickPosition.setPreClosePoints(TickPoints.EmptyTickPoints);
            }

            return true;
        } else {
            mIntradayChartData.copyFrom((TradeDay) dataSource);
        }

        return false;
    }


    /**
     * Refresh data.
     */
    private void refreshData(Object dataSource, HashMap<Integer, Point> mTimePointMap) {
        // Scales must exist and reflect the new pre-close and limits before any point is mapped,
        // so this runs first.
        applyBasicData(dataSource);
        // The cast fails with ClassCastException for anything but a TradeDay.
        TradeDay mInData = (TradeDay) dataSource;


        // Only the points in this TradeDay are mapped below; earlier points keep their stored
        // ticks.
        ArrayList<TimePoint> mList = new ArrayList<>(mInData.mData);

        // Resizes the tick list to the day's bar count before points are put.
        mMinTickPosition.resizePoints(mIntradayChartData.mBarCount);

        boolean isCacheCleared = clearCacheBitmap();
        if (isCacheCleared) {
            releaseDrawers();
        }

        // Volume range first, so a larger max is in place before stored ticks are rebuilt.
        boolean isVolumeRangeChanged = updateVolumeRange(mList);
		/*
		 * Dependence operation - update time range.
		 */
        String STR = getMarkLabel();

        // Re-lays with the subclass's mark label; a changed layout needs a new time mapping before
        // points are positioned.
        boolean isChartLayoutChanged = layoutCharts(mProductHasVolume, STR,
                mCalculateFrameTimeString);
        if (isChartLayoutChanged)
            updateTimeRange();

        // A change of cache, volume scale or layout invalidates stored pixel positions, so
        // existing ticks are recomputed before the new ones are added.
        if (isCacheCleared || isVolumeRangeChanged || isChartLayoutChanged)
            rebuildTickPoints();

        fillTickPositions(mList, mTimePointMap);

        /*
		 * Update lookup value while chart is in lookup mode.
		 */
        if (mIsLookupMode) {
            // Following the newest tick: jump to the current rightmost x, then re-run the lookup
            // at the kept coordinates so the crosshair and value box match the fresh data.
            if (isLookupLastNode) {
                mLookupX = mMinTickPosition.getMaxXIndex();
            }
            handleLookup(mIsLookupMode, mLookupX, mLookupY);
        }
    }

    /**
     * Reset chart state.
     */
    private void resetState() {
        // Nulling mIntradayChartData makes the next updateChartData start over and rebuild the
        // scales.
        this.mIsLookupMode = false;
        this.isLookupLastNode = false;
        this.mPricePosition = null;
        this.mVolumePosition = null;
        this.mTimeRangePosition = null;
        this.mIntradayChartData = null;
        this.mLookupMinTickData = null;
        this.mMinTickPosition = new TickPointsIndex();
    }


    /**
     * Enabling keeps lookup mode only if lookupAt finds a point; disabling switches it off without
     * further checks.
     */
    private boolean updateLookupMode(boolean isLookupMode, int lookup_x, int lookup_y) {
        if (isLookupMode) {
            this.mIsLookupMode = lookupAt(lookup_x, lookup_y);
        } else {
            this.mIsLookupMode = isLookupMode;
        }

        return this.mIsLookupMode;
    }

    /**
     * Updates the layout of the price, volume and time positions.
     *
     * @return Whether the layout has been changed.
     */
    private boolean updateLayout() {
        // Lays out with mCalculateFramePriceOrVolumeString; when positions move, the time mapper,
        // price scale and volume scale get the new bounds, the cached bitmaps are dropped when a
        // price scale exists, and stored ticks are recomputed.
        boolean isLayoutChanged = layoutCharts(mProductHasVolume, mCalculateFramePriceOrVolumeString,
                mCalculateFrameTimeString);
        if (isLayoutChanged) {
            if (mTimeRangePosition != null)
                mTimeRangePosition.layoutPositions(mTimeRealShowStartX, mTimeRealShowEndX,
                        mStyler.getPadding(), mPreCloseX, mAfterCloseX);

            if (mPricePosition != null) {
                mPricePosition.setRange(mPriceShowStartY, mPriceShowEndY);

                clearCacheBitmap();
                releaseDrawers();
            }

            if (mVolumePosition != null)
                mVolumePosition.setYRange(mVolumeShowStartY, mVolumeShowEndY);

            rebuildTickPoints();
        }

        return isLayoutChanged;
    }


    /**
     * Lookup at the specific dataPoint.
     *
     * @return whether it is successful.
     */
    private boolean lookupAt(int x, int y) {

        // Snaps x to the nearest stored x and notes whether it is the rightmost one. mLookupX is
        // updated even when no data point is found.
        mLookupX = mMinTickPosition.findNearestXIndex(x);
        int maxNodeIndex = mMinTickPosition.getMaxXIndex();

        if (mLookupX == maxNodeIndex) {
            isLookupLastNode = true;
        } else {
            isLookupLastNode = false;
        }

        Integer key = mMinTickPosition.getIndexAt(mLookupX);
        // The data index must be within the day's points; a hit stores the point and its price y
        // for drawGrid. On failure the previous mLookupMinTickData stays.
        if (key != null && key < mIntradayChartData.mData.size()) {
            TimePoint dataPoint = mIntradayChartData.mData.get(key.intValue());
            if (dataPoint != null) {
                mLookupMinTickData = dataPoint;
                mLookupY = mPricePosition.isPriceInRange(dataPoint.mPrice);
                return true;
            }
        }

        return false;
    }

    /**
     * Fill entire tick points using tick values and intraday report server data.
     */
    private void fillTickPositions(ArrayList<TimePoint> mLine, HashMap<Integer, Point> mTimePointMap) {

        // Needs both the time mapper and the price scale; before initPositions nothing is mapped.
        if (mTimeRangePosition == null || mPricePosition == null) {
            return;
        }

        XPosition prePoint;

        TimePoint tempP = null;
        boolean hasPreviousTick = false;
        boolean containsAfterCloseTick = false;

        // When the list starts past index 0, as in an update for later points, the stored point
        // just before it seeds hasPreviousTick and whether that point sits at the after-close x.
        // Both flags are then passed to getPosition with the first point.
        if (mLine.size() > 0) {
            tempP = mLine.get(0);
            if (tempP != null && tempP != TimePoint.Empty && tempP.mIndex > 0) {
                TimePoint temp_TimeOfday
                        = mIntradayChartData.mData.get(tempP.mIndex - 1);
                if (temp_TimeOfday != TimePoint.Empty && temp_TimeOfday != null) {
                    hasPreviousTick = true;
                    containsAfterCloseTick = mMinTickPosition.getPoint(temp_TimeOfday).x == mAfterCloseX;
                }
            }
        }


        for (int i = 0; i < mLine.size(); i++) {
            TimePoint dataPoint = mLine.get(i);

            if (dataPoint == TimePoint.Empty || dataPoint == null) {
                continue;
            }

            TickPoints tick = new TickPoints();

            double volume = dataPoint.mVolume;


            //time
            if (mUseFlowTime) {
                // Flow-time x comes from the position i within this list; fixed-time x comes from
                // the time plus the two flags.
                prePoint = mTimeRangePosition.getTickPosition(i, mTimeRealShowStartX, dataPoint.mTimeValue);
            } else {
                prePoint = mTimeRangePosition.getPosition(dataPoint.mTimeValue, hasPreviousTick, containsAfterCloseTick);
            }
            // A placed point sets hasPreviousTick; a point in after-close time also sets
            // containsAfterCloseTick for the rest of the pass.
            if (prePoint != null) {
                if (prePoint.isAfterCloseTime()) {
                    hasPreviousTick = true;
                    containsAfterCloseTick = true;
                } else {
                    hasPreviousTick = true;
                }
            }

            int _x = prePoint.getX();
            int _y = mPricePosition.isPriceInRange(dataPoint.mPrice);
            tick.setPricePoint(_x, _y);

            // Keyed by time value, so two points with the same time keep the later one's position.
            if (mTimePointMap != null) {
                mTimePointMap.put(dataPoint.mTimeValue.getTime(), new Point(_x, _y));
            }

            // Volume bar top for this tick, at the same x as its price point.
            tick.setVolumePoint(_x, mVolumePosition.toY(volume));


            /**
             * Fill these high/low/open values.
             */
            if (mMinTickType == MinTickType.L2) {
                double dataHigh = dataPoint.mHigh;
                double dataLow = dataPoint.mLow;
                double dataOpen = dataPoint.mOpen;

                int _yHigh = mPricePosition.isPriceInRange(dataHigh);
                int _yLow = mPricePosition.isPriceInRange(dataLow);
                int _yOpen = mPricePosition.isPriceInRange(dataOpen);


                tick.setHighPricePoint(_x, _yHigh);
                tick.setLowPricePoint(_x, _yLow);
                tick.setOpenPricePoint(_x, _yOpen);
            }

			/*
			 * Try to update hash tick points.
			 */
            mMinTickPosition.putPoint(dataPoint, tick);
        }
    }


    /**
     * Updates the max volume and rebuilds the volume grid when it grows.
     *
     * @param mLine
     */
    private boolean updateVolumeRange(ArrayList<TimePoint> mLine) {
        // Raises the max volume to the largest non-empty point volume in the list; this method
        // does not lower it. Only when it grew is the volume grid rebuilt.
        boolean isVolumeRangeChanged = false;
        // Update volume range.

        if (mTimeRangePosition != null && mLine != null) {

            /**
             * Calculate max volume.
             */
            for (TimePoint dataPoint : mLine) {
                if (dataPoint != null && dataPoint != TimePoint.Empty) {
                    double volume = dataPoint.mVolume;

                    double limit = mVolumePosition.getMaxVolume();
                    if (limit < volume) {
                        mVolumePosition.setMaxVolume(volume);
                        isVolumeRangeChanged = true;
                    }
                }
            }

        }

        if (isVolumeRangeChanged) {

            // New grid map on each growth; it stays empty unless the price range mode is SEPARATE.
            mGridVolume = new LinkedHashMap<Double, String>();

            if (mStyler.getPriceRange() == DrawModes.DrawMode.SEPARATE) {
                double endY = mVolumePosition.getEndYVolume();
                // Grid step: the volume area's pixel height divided by four times getTopPadding()
                // gives the number of steps; the end volume divided by that number, passed through
                // spread with the max volume, gives the step. E.g. a 100 px area and top padding 5
                // give 20 and then 5, an end volume of 1000 gives 200, and if spread returns 200
                // the lines sit at 200, 400, 600 and 800.
                float mGridDensity = mStyler.getTopPadding() * 4;

                int mVolumeFix = (int) mGridDensity;

                float range = mVolumeShowStartY - mVolumeShowEndY;

                double divideRangeFix = range / mVolumeFix;

                double divideRange = mVolumePosition.getEndYVolume() / divideRangeFix;

                double tempV = mFormatter.spread(divideRange, mVolumePosition.getMaxVolume());

                // A zero step would never reach endY, so no lines are added then; values at or
                // above endY are excluded.
                if (tempV != 0) {
                    double startX = tempV;
                    while (!(startX >= endY)) {

                        double price = startX;
                        String percent = mFormatter.formatPercent(price);
                        mGridVolume.put(price, percent);

                        startX += tempV;
                    }
                }
            }

        }
        return isVolumeRangeChanged;
    }

    /**
     * refresh tick points.
     */
    private void rebuildTickPoints() {

        // Recomputes pixel positions of ticks already stored after a scale or layout change;
        // without a price scale there is nothing to map.
        if (mPricePosition == null) {
            return;
        }

        // Same reference rule as updateChartData: pre-close, else open, else Empty pre-close
        // points.
        double preClose = mIntradayChartData.mPreClose;
        if (preClose == DataConstants.INVALID_VALUE) {
            preClose = mIntradayChartData.mOpenPrice;
        }

        if (preClose != DataConstants.INVALID_VALUE) {
            int prePriceY = mPricePosition.isPriceInRange(preClose);

            double preCloseVolume = 0;
            int preCloseY = mVolumePosition.toY(preCloseVolume);

            Point prePoint = new Point(mPreCloseX, prePriceY);
            Point preVolumePoint = new Point(mPreCloseX, preCloseY);
			/*
			 * Set pre-close ticks.
			 */
            mMinTickPosition.setPreClosePoints(new TickPoints(prePoint, preVolumePoint));

        } else {
            // Note: It is possible to be Empty in the case where opening price
            // is unknown
            mMinTickPosition.setPreClosePoints(TickPoints.EmptyTickPoints);
        }

        Vector<TickPoints> tpVector = mMinTickPosition.getPointsList();

        if (mIntradayChartData != null) {
            ArrayList<TimePoint> mData = new ArrayList<TimePoint>(mIntradayChartData.mData);

            XPosition position;
            // These play the roles of containsAfterCloseTick (containsNot) and hasPreviousTick
            // (notinclude) in fillTickPositions and are updated the same way; both start false
            // because the rebuild begins at index 0.
            boolean containsNot = false;
            boolean notinclude = false;
            for (int i = 0; i < Math.min(tpVector.size(), mData.size()); ++i) {
                // Tick slot i is paired with data point i, so the tick list and the day's data
                // must share indexing.
                TickPoints oriTickPoint = tpVector.get(i);
                // refreshData resizes the vector to mBarCount, which may exceed the data held so
                // far, so only indices present in both are rebuilt.
                TimePoint dataPoint = mData.get(i);

                if (dataPoint == null || dataPoint == TimePoint.Empty) {
                    continue;
                }

				/*
                 * Re-layout the X range of price and volume coordinates.
				 */
                if (mUseFlowTime) {
                    position = mTimeRangePosition.getTickPosition(i, mTimeRealShowStartX, dataPoint.mTimeValue);
                } else {
                    position = mTimeRangePosition.getPosition(dataPoint.mTimeValue, notinclude, containsNot);
                }


                if (position != null) {
                    if (position.isAfterCloseTime()) {
                        containsNot = true;
                        notinclude = true;
                    } else {
                        notinclude = true;
                    }
                }

                // Fresh Point copies are filled with the new coordinates and stored under the data
                // point, so the old TickPoints objects are not modified.
                if (mMinTickType == MinTickType.L2) {
                    Point pricePoint = new Point(oriTickPoint.getPricePoint());
                    Point volumePoint = new Point(oriTickPoint.getVolumePoint());
                    Point highPricePoint = new Point(oriTickPoint.getHighPricePoint());
                    Point lowPricePoint = new Point(oriTickPoint.getLowPricePoint());
                    Point openPricePoint = new Point(oriTickPoint.getOpenPricePoint());

                    TickPoints tickPoint = new TickPoints(pricePoint, volumePoint, highPricePoint, lowPricePoint,
                            openPricePoint);
                    pricePoint.x = position.getX();
                    pricePoint.y = mPricePosition.isPriceInRange(dataPoint.mPrice);
                    volumePoint.x = pricePoint.x;
                    volumePoint.y = mVolumePosition.toY(dataPoint.mVolume);

                    highPricePoint.x = position.getX();
                    highPricePoint.y = mPricePosition.isPriceInRange(dataPoint.mHigh);
                    lowPricePoint.x = position.getX();
                    lowPricePoint.y = mPricePosition.isPriceInRange(dataPoint.mLow);
                    openPricePoint.x = position.getX();
                    openPricePoint.y = mPricePosition.isPriceInRange(dataPoint.mOpen);

                    mMinTickPosition.putPoint(dataPoint, tickPoint);
                } else {
                    TickPoints tickPoint;

                    Point pricePoint = new Point(oriTickPoint.getPricePoint());
                    Point volumePoint = new Point(oriTickPoint.getVolumePoint());
                    tickPoint = new TickPoints(pricePoint, volumePoint);

                    pricePoint.x = position.getX();
                    pricePoint.y = mPricePosition.isPriceInRange(dataPoint.mPrice);
                    volumePoint.x = pricePoint.x;
                    volumePoint.y = mVolumePosition.toY(dataPoint.mVolume);

                    mMinTickPosition.putPoint(dataPoint, tickPoint);
                }
            }

        }
    }

    /**
     * Initialize all positions of calculation dependence. Such as time position, price position and volume position.
     */
    private void initPositions() {
        // init chart draw area
        layoutCharts(mProductHasVolume, "10",
                mCalculateFrameTimeString);

        // Layout comes first because the volume scale below takes mVolumeShowStartY and
        // mVolumeShowEndY from it and updateTimeRange reads the price area's edges.
        updateTimeRange();

        mPricePosition = createPriceModel();
        // isInBand receives the pre-close, or the open when the pre-close is unknown, with the
        // day's limits; with neither known it is not called.
        if (mIntradayChartData.mPreClose != DataConstants.INVALID_VALUE) {
            mPricePosition.isInBand(mIntradayChartData.mPreClose, mIntradayChartData.mUpLimit, mIntradayChartData.mDownLimit);
        } else if (mIntradayChartData.mOpenPrice != DataConstants.INVALID_VALUE) {
            mPricePosition.isInBand(mIntradayChartData.mOpenPrice, mIntradayChartData.mUpLimit, mIntradayChartData.mDownLimit);
        }

        clearCacheBitmap();
        releaseDrawers();

        mVolumePosition = new VolumeScale(mVolumeShowStartY, mVolumeShowEndY);
    }

    /**
     * Sets the x range the time mapper maps into whenever a new mapper is built; equals returns
     * false for a null mapper, so the first call always builds one.
     */
    private void updateTimeRange() {
	   /*
		* Rebuild the time mapper only when the trade time differs.
		*/
        if (!mIntradayChartData.mTradeTime.equals(mTimeRangePosition)) {
            mTimeRangePosition = new TradeTimeXMapper(mIntradayChartData.mTradeTime);
            if (mUseFlowTime) {
                // Flow-time mode spreads ticks over the full price-area width from its left edge,
                // with mFlowTimeTickSize as the spacing input to computeTickPixel.
                mPreCloseX = mCoordinatePriceRect.left;
                mTimeRealShowStartX = mCoordinatePriceRect.left;
                mTimeRealShowEndX = mCoordinatePriceRect.right;
                mTimeRangePosition.computeTickPixel(mTimeRealShowStartX, mTimeRealShowEndX, mFlowTimeTickSize);
            } else {
                // Fixed-time mode puts the pre-close mTimeOffsetX right of the left edge and
                // insets the session 10 px from the pre-close and after-close x: e.g. left 50 and
                // offset 20 give pre-close 70 and start 80, and with after-close 500 the end is
                // 490.
                mPreCloseX = mCoordinatePriceRect.left + mTimeOffsetX;
                mTimeRealShowStartX = mPreCloseX + 10;
                mTimeRealShowEndX = mAfterCloseX - 10;
                mTimeRangePosition.layoutPositions(mTimeRealShowStartX, mTimeRealShowEndX, mStyler.getPadding(),
                        mPreCloseX, mAfterCloseX);
            }
        }
    }

    /**
     * Draw green red path.
     *
     * @param prePoints the reference point, segments are colored by their side of its horizontal line
     */
    private void drawRedGreenPath(Canvas canvas, ArrayList<Point> mPathPoints, Point prePoints) {

        // Needs at least one segment. Screen y grows downward, so isAbove (y at or above the
        // reference) means a price at or above the reference level. Above-level pieces go to
        // lowPath and are drawn with field colour 2, below-level pieces to highPath with field
        // colour 3, neutral ones to normalPath with the base paint.
        if (mPathPoints.size() < 2) {
            return;
        }

        Paint mLinePaint = mStyler.getWhitePaint();

        Paint normalPaint = new Paint(mLinePaint);
        normalPaint.setColor(ThemeManager.getInstance().getFieldColor(2).foreground);

        Paint highPaint = new Paint(mLinePaint);
        highPaint.setColor(ThemeManager.getInstance().getUiColor(ResourceIds.ColorIds.color_CHA_LowFrameFG).foreground);

        int red = ThemeManager.getInstance().getFieldColor(3).foreground;

        highPaint.setColor(red);


        // Drawing order at the end is normalPath, then highPath, then lowPath, so where pieces
        // overlap the above-level colour ends up on top.
        Path normalPath = new Path();
        Path lowPath = new Path();
        Path highPath = new Path();


        // Side of the previous segment: true after an above-level or neutral piece, false after a
        // below-level one; flat segments after the first two follow it.
        boolean bLastpointkknormal = true;
        for (int i = 0; i < mPathPoints.size() - 1; ++i) {
            Point ptCur = mPathPoints.get(i);
            Point ptNex = mPathPoints.get(i + 1);

            int ret = classifySegment(ptCur, ptNex, prePoints);
            if (2 == ret) {
                if (mbDrawEvenColor) { // 當是一直線則是平盤
                    normalPath.moveTo(ptCur.x, ptCur.y);
                    normalPath.lineTo(ptNex.x, ptNex.y);
                    bLastpointkknormal = true;
                } else {
                    if (i == 0) {
                        normalPath.moveTo(ptCur.x, ptCur.y);
                        normalPath.lineTo(ptNex.x, ptNex.y);

                    } else if (i == 1) {
                        normalPath.moveTo(ptCur.x, ptCur.y);
                        normalPath.lineTo(ptNex.x, ptNex.y);
                        bLastpointkknormal = true;
                    } else {
                        if (bLastpointkknormal) {
                            lowPath.moveTo(ptCur.x, ptCur.y);
                            lowPath.lineTo(ptNex.x, ptNex.y);
                        } else {
                            highPath.moveTo(ptCur.x, ptCur.y);
                            highPath.lineTo(ptNex.x, ptNex.y);
                        }
                    }
                }
                continue;
            } else if (1 == ret) {
			   // 线段跨过水平线，先在水平线与当前线段交点处断开
                Point pt = intersectionPoint(ptCur, ptNex, prePoints);
                if (null == pt) {
				    continue;
				}
                // A crossing is split at the reference level; isAbove counts a point on the level
                // as above. E.g. reference y 100, current y 80 and next y 130 give an intersection
                // at y 100: the part from the intersection to the next point goes to highPath, the
                // part from the current point to it to lowPath.
                boolean bCurAbove = isAbove(ptCur, prePoints);
                boolean bNexAbove = isAbove(ptNex, prePoints);
                // Both counted above here means one end lies on the level and the other above it,
                // so the whole segment is above-level.
                if (bCurAbove && bNexAbove) {
				    // 两点都在水平线上方
                    lowPath.moveTo(ptCur.x, ptCur.y);
                    lowPath.lineTo(ptNex.x, ptNex.y);
                    bLastpointkknormal = true;
                    continue;
                } else if (bCurAbove && !bNexAbove) //上到下
                {
				    // 分割线段
				    highPath.moveTo(ptNex.x, ptNex.y);
				    highPath.lineTo(pt.x, pt.y);

                    // A current point exactly on the level is not strictly above, so only the
                    // below-level part is drawn and the side becomes below; e.g. current y 100 and
                    // next 130 give the intersection at the current point and the whole segment
                    // goes to highPath.
                    if (ptCur.y < prePoints.y) {
					    // 当前点在水平线上方
					    lowPath.moveTo(ptCur.x, ptCur.y);
                        lowPath.lineTo(pt.x, pt.y);
                        bLastpointkknormal = true;
                        continue;
                    }
                } else if (!bCurAbove && bNexAbove) {
                    //下到上
				    // 分割线段
					highPath.moveTo(ptCur.x, ptCur.y);
				    highPath.lineTo(pt.x, pt.y);
                    // Mirror case: a next point on the level leaves only the below-level part,
                    // from the current point up to the level.
                    if (ptNex.y < prePoints.y) {
					    // 下一点在水平线上方
					    lowPath.moveTo(ptNex.x, ptNex.y);
                        lowPath.lineTo(pt.x, pt.y);

                        bLastpointkknormal = true;
                        continue;
                    }
                } else {
                    //在水平线下方
                    highPath.moveTo(ptCur.x, ptCur.y);
                    highPath.lineTo(ptNex.x, ptNex.y);
                }
                bLastpointkknormal = false;
            } else {
                // Both ends strictly on one side: the current point's side decides the whole
                // segment.
                boolean bCurAbove = isAbove(ptCur, prePoints);

                if (bCurAbove) {
                    lowPath.moveTo(ptCur.x, ptCur.y);
                    lowPath.lineTo(ptNex.x, ptNex.y);
                    bLastpointkknormal = true;
                    continue;
                } else {
                    highPath.moveTo(ptCur.x, ptCur.y);
                    highPath.lineTo(ptNex.x, ptNex.y);
                    bLastpointkknormal = false;
                    continue;
                }
            }
        }

        // draw the flat segments
        canvas.drawPath(normalPath, mLinePaint);
        // draw the segments below the reference line
        canvas.drawPath(highPath, highPaint);
        // draw the segments above the reference line
        canvas.drawPath(lowPath, normalPaint);
    }

    /**
     * Returns the coefficients [B, A, C] of the line B * x + A * y = C through the two points.
     */
    private ArrayList<Integer> lineCoefficients(Point firstPoint, Point lastPoint) {
        // With dx and dy the differences, B is |dy| and A is |dx|, negated when dx and dy have the
        // same sign; then B*x + A*y = C holds at both points. E.g. (0,0) to (10,20): B 20, A -10,
        // C 0, that is 20x - 10y = 0. A vertical segment gives A 0, a horizontal one B 0.
        ArrayList<Integer> coefficients = new ArrayList<Integer>();

        int A = lastPoint.x - firstPoint.x;//水平差距
        int B = lastPoint.y - firstPoint.y;

        boolean sameDirection = (A * B > 0);

        A = Math.abs(A);
        B = Math.abs(B);

        A = sameDirection ? -1 * A : A;

        int C = firstPoint.x * B + firstPoint.y * A;

        coefficients.add(B);
        coefficients.add(A);
        coefficients.add(C);

        return coefficients;
    }

    /**
     * True only when both ends lie exactly on the reference level; a flat segment elsewhere is not
     * horizontal here and classifies as one side.
     */
    private boolean isHorizontal(Point firstPoint, Point lastPoint, Point prePoints) {
        return (firstPoint.y == prePoints.y && lastPoint.y == prePoints.y);
    }

    /**
     * Returns 2 for a segment on the reference level, 0 when both ends are strictly on the same
     * side (product of offsets positive), and 1 otherwise, which includes touching the level at
     * one end. E.g. reference 100 with ends 90 and 95 gives (-10)(-5) = 50, so 0.
     */
    private int classifySegment(Point curPt, Point nextPt, Point prePoints) {
		/*
		 * If the current segment is horizontal
		 */
        if (isHorizontal(curPt, nextPt, prePoints)) {
            return 2;
        }

		/*
		 * If the current segment is above or below to reference line
		 */
        else if ((curPt.y - prePoints.y) * (nextPt.y - prePoints.y) > 0) {
            return 0;
        }

		/*
		 * Else, the current segment intersects reference line.
		 */
        else {
            return 1;
        }
    }


    /**
     * Smaller y is higher on screen, so a point on the level counts as above.
     */
    private boolean isAbove(Point curPt, Point prePoints) {
        return ((curPt.y - prePoints.y) <= 0) ? true : false;
    }


    /**
     * If intersected, return the intersection point; else return null
     */
    private Point intersectionPoint(Point curPt, Point nextPt, Point prePoints) {
	   /*
	    * Check the current segment whether is horizontal or not
		*/
        int ret = classifySegment(curPt, nextPt, prePoints);
        // Returns a point on the reference level for class 1 and 2 segments and null for class 0;
        // endpoints lying on the level are returned as they are.
        if (2 == ret) {
		    // horizontal
            return curPt;
        } else if (0 == ret) {
		    // no intersection
            return null;
        } else if (curPt.y == prePoints.y) {
		    // current ptCur is on the reference line
            return curPt;
        } else if (nextPt.y == prePoints.y) {
		    // next ptNex is on the reference line
            return nextPt;
        } else {

		    // actual intersection
            ArrayList<Integer> CL = lineCoefficients(curPt, nextPt);
            if (3 != CL.size()) {
                return null;
            }

            int B = CL.get(0);
            int A = CL.get(1);
            int C = CL.get(2);

            // if B == 0 the segment is horizontal and never crosses the reference line
            if (B == 0) {
                return null;
            }

            // otherwise, calculate the intersection point
            Point pt = new Point();
            // Solves B*x + A*y = C at y = reference: x = (C - A*y) / B, rounded. E.g. (0,0) to
            // (10,20) with reference y 10: B 20, A -10, C 0 give x = 100 / 20 = 5, so the point is
            // (5, 10).
            pt.y = prePoints.y;
            pt.x = Math.round(1.0f * (C - A * prePoints.y) / B);

            return pt;
        }
    }
}
