/*
 * Base for sub-chart line indicators that lays a labelled horizontal price grid over the chart. A
 * first tap creates the MinStepPriceScale that onChartTouched and onShow then update, so those
 * calls need a prior tap. onHide fills mGridPrice with rounded prices stepping down from the axis
 * top, using the tick calculator from initStrings. drawOverlay then draws each stored price as a
 * line plus a label and skips any label that would overlap one already drawn. reset drops the
 * grid, so nothing is drawn until onHide rebuilds it.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.data.model.UsedDataType;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.scale.MinStepPriceScale;
import com.garnebex.djmodechart2.chart.drawer.scale.PriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorMid;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.LineIndicator;

import app.chart.ChartSettings;
import app.draw.TextDrawer;
import price.step.PriceLimitCalculator;
import app.pricing.tick.LogTickCalculator;
import app.pricing.tick.TickCalculator;
import app.chart.render.points.RectOverlapTracker;
import app.chart.style.api.DefaultTextStyle;

import java.util.LinkedHashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PriceGridIndicator extends LineIndicator {
    private static final Logger logger = LoggerFactory.getLogger(PriceGridIndicator.class);

    /**
     * Holds the text rectangles drawn in the current drawOverlay pass; it is cleared at the start
     * of each pass and used to drop overlapping labels.
     */
    protected RectOverlapTracker mDrawedRects = new RectOverlapTracker();

    /**
     * Maps grid price to label text in insertion order, which is top to bottom as built in onHide;
     * it is null until onHide runs and again after reset.
     */
    protected LinkedHashMap<Double, String> mGridPrice;

    /**
     * Rounds and steps grid prices; subclasses choose the type in initStrings, and setSymbolInfo
     * forwards symbol changes once it exists.
     */
    protected TickCalculator mPriceGridFormatter;

    /**
     * Shared by all instances and filled from the theme only at the first construction.
     */
    private static int[] lineColor;

    public PriceGridIndicator(ChartSettings chart, boolean isSupport) {
        super(chart, isSupport);
        initLineColors();
    }

    private static void initLineColors() {
        if (lineColor == null) {
            lineColor = new int[4];
            lineColor[0] = ThemeManager.getInstance().getUiColor(AppResources.Colors.color_TAC_SubIndicator1).foreground;
            lineColor[1] = ThemeManager.getInstance().getUiColor(AppResources.Colors.color_TAC_SubIndicator2).foreground;
            lineColor[2] = ThemeManager.getInstance().getUiColor(AppResources.Colors.color_TAC_SubIndicator3).foreground;
            lineColor[3] = ThemeManager.getInstance().getUiColor(AppResources.Colors.color_TAC_SubIndicator4).foreground;
        }
    }

    @Override
    public void setSymbolInfo(StockDetail symbolInfo) {
        super.setSymbolInfo(symbolInfo);
        if (mPriceGridFormatter != null)
            mPriceGridFormatter.setSymbolInfo(symbolInfo);
    }

    @Override
    public void reset() {
        super.reset();
        if (mGridPrice != null) {
            mGridPrice.clear();
            mGridPrice = null;
        }
    }

    @Override
    public boolean handleTap(int tapX, int tapY) {
        // Only the first tap creates the scale and reports true; later taps keep the existing
        // scale and return false.
        if (mPricePosition == null) {
            mPricePosition = new MinStepPriceScale(0.009999999776482582, 0.009999999776482582,
                    tapX, tapY, false, 0.0);
            return true;
        }
        return false;
    }

    @Override
    public void onChartTouched(int x, int y) {
        mPricePosition.setRange(x, y);
    }

    @Override
    public void onShow() {
        mPricePosition.recalculate();
    }

    protected void initStrings() {
        if (mPriceGridFormatter == null)
            mPriceGridFormatter = new LogTickCalculator(mSymbolInfo);
    }

    @Override
    public boolean hasDrawableContent() {
        boolean ret = false;
        if (mIsSupport) {
            // Each line scans from index 0 to the last index of the data list that matches the
            // used data type; other data types scan only index 0, and an empty list is clamped to
            // 0.
            for (int i = 0; i < mParam.getLineCount(); i++) {
                int stopIndex = 0;

                PriceScale linePricePosition = getLinePosition(i);
                if (UsedDataType.Tick55 == mChart.getUsedDataType())
                    stopIndex = mTick55DataList.size() - 1;
                else if (UsedDataType.Tick60 == mChart.getUsedDataType())
                    stopIndex = mTick60DataList.size() - 1;
                else if (UsedDataType.Tick62 == mChart.getUsedDataType())
                    stopIndex = mTick62DataList.size() - 1;
                else if (UsedDataType.RefProduct == mChart.getUsedDataType())
                    stopIndex = mRefProductDataList.size() - 1;

                if (stopIndex < 0)
                    stopIndex = 0;

                if (linePricePosition != null)
                    ret |= updateLine(i, 0, stopIndex, linePricePosition);
            }
        }
        return ret;
    }

    /**
     * Finds the min and max of the line's values over start..end, ignoring INVALID_VALUE, and
     * reports whether either falls in the scale's range. A disabled line, or one with only invalid
     * values, returns false. For the values 3, INVALID and -2, max 3 is tested with isPriceInRange
     * and min -2 with isHighInRange.
     */
    private boolean updateLine(int line, int start, int end, PriceScale pricePosition) {
        double min = DataConstants.INVALID_VALUE;
        double max = DataConstants.INVALID_VALUE;

        if (mParam.isLineEnable(line))
            for (int i = start; i <= end; i++) {
                double v = mChartDataAgent.getHighValue(
                        IndicatorMid.fromMid(mChart.getMid()), line, i);
                if (v != DataConstants.INVALID_VALUE) {
                    if (v > max || max == DataConstants.INVALID_VALUE)
                        max = v;
                    if (v < min || min == DataConstants.INVALID_VALUE)
                        min = v;
                }
            }

        boolean isInRangeMax = false;
        boolean isInRangeMin = false;
        if (max != DataConstants.INVALID_VALUE)
            isInRangeMax = pricePosition.isPriceInRange(max);
        if (min != DataConstants.INVALID_VALUE)
            isInRangeMin = pricePosition.isHighInRange(min);
        return isInRangeMax || isInRangeMin;
    }

    @Override
    public void onHide() {
        if (mIsSupport) {
            mGridPrice = new LinkedHashMap<>();

            final int priceCount = 3;
            final PriceScale pricePostion = getPricePosition();

            int textHeight = TextDrawer
                    .measureTextHeight(mStyler.getPaint2());
            // Places the top grid price half a text height inside the frame.
            int startY = mFrameRect.top + textHeight / 2;
            int endY = mFrameRect.bottom;
            double topPrice = pricePostion.getPriceAt(startY);
            double downPrice = pricePostion.getPriceAt(endY);
            // For example, top 103 and bottom 97 give a target gap of 2 across the three
            // intervals; estimateGridGap is the price covered by one text height.
            double gridGap = (topPrice - downPrice) / priceCount;
            double estimateGridGap = textHeight
                    * pricePostion.getPerPixelPrice();

            initStrings();
            mPriceGridFormatter.calibrate(topPrice, downPrice, priceCount,
                    estimateGridGap);

            double priceRange = mPriceGridFormatter.getTickSize();

            // Searches around the target gap within one tick on either side; a usable result (not
            // 0 and not INVALID) replaces the tick size as the step.
            Pair2<Double, String> nextGridPrice = mPriceGridFormatter
                    .findNearestPrice(gridGap, gridGap + priceRange, gridGap - priceRange, true);
            double adjustGridGap = nextGridPrice.first;

            if (adjustGridGap != 0 && adjustGridGap != DataConstants.INVALID_VALUE)
                priceRange = adjustGridGap;

            double max = (topPrice + downPrice) / 2;

            // step too small: only a single grid line in the middle
            if (priceRange < 0.0000005) {
                mGridPrice.put(max, String.valueOf(max));
                // Zeroing the step skips the stepping loop below, leaving the midpoint as the only
                // grid entry.
                priceRange = 0;
            }

            if (priceRange > 0) {
                double startGridPrice = topPrice;
                // Steps down from the top until the price passes the bottom, but keeps going until
                // at least five entries exist. If rounding leaves prices unchanged, top 103,
                // bottom 97 and step 2 give 103, 101, 99 and 97, then 95 only to reach five.
                while ((startGridPrice > downPrice && priceRange > 0)
                        || mGridPrice.size() < 5) {
                    nextGridPrice = mPriceGridFormatter.roundPrice(startGridPrice, false);
                    logger.debug("calculatePriceGrid value = " + nextGridPrice.first + ", startGridPrice = " + startGridPrice + ", downPrice = " + downPrice + ", priceRange = " + priceRange);
                    // Once five entries exist, the first rounded price below the bottom ends the
                    // method instead of being stored.
                    if (nextGridPrice.first >= downPrice || mGridPrice.size() < 5)
                        mGridPrice.put(nextGridPrice.first, nextGridPrice.second);
                    else
                        return;

                    // Steps from the rounded price rather than the raw one, so each entry lies one
                    // step below the previous stored value.
                    startGridPrice = PriceLimitCalculator.subtract(
                            nextGridPrice.first,
                            priceRange);
                }
            }
        }
    }

    public void initDefaultLineColors() {
        if (mGridPrice == null) return;
        PriceScale priceScale = getPricePosition();
        final double topPrice = priceScale.getTopPrice();
        final double downPrice = priceScale.getDownPrice();
        final int offset = mGridPrice.size();
    }

    @Override
    public void drawOverlay(Canvas canvas) {
        if (mIsSupport && mGridPrice != null) {
            PriceScale pricePostion = getPricePosition();
            Paint drawer = mStyler.getPaint4();
            // set strokeWidth to text padding
            int strokeWidth = (int) Math.ceil(mStyler.getPaint3().getStrokeWidth());
            mDrawedRects.clear();
            for (Map.Entry<Double, String> data : mGridPrice.entrySet()) {
                double price = data.getKey();
                final String text = data.getValue();
                int y = pricePostion.getYForPrice(price);

                DefaultTextStyle textStyle = mStyler.getPaint2();
                textStyle.setAlignment(
                        Alignment.HorizontalAlignment.LEFT,
                        Alignment.VerticalAlignment.CENTER);
                textStyle.setTextHorizontalAlign(Paint.Align.LEFT);
                textStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
                Rect textRect = null;
                // Full-width labels are centred vertically on the grid line at the frame's left;
                // otherwise the label starts at the line and hangs below it from the top-space
                // area's left.
                if (mbDrawFullWidth) {
                    int height = TextDrawer.measureTextHeight(textStyle);
                    int top = y - height / 2;
                    textRect = new Rect(
                            mFrameRect.left + strokeWidth,
                            top,
                            mFrameRect.left + strokeWidth + mPriceTextWidth,
                            top + height);
                } else {
                    textRect = new Rect(
                            mTopSpaceRect.left + strokeWidth,
                            y,
                            mTopSpaceRect.left + strokeWidth + mPriceTextWidth,
                            y + TextDrawer.measureTextHeight(textStyle));
                }
                Rect textDrawRect = TextDrawer.alignRect(textStyle, textRect);
                logger.debug("drawGrid textDrawRect = " + textDrawRect);

                // A label that would overlap an earlier one also suppresses its grid line, so
                // crowded prices simply disappear.
                if (!mDrawedRects.intersectsAny(textDrawRect)) {
                    if (mbDrawFullWidth)
                        canvas.drawLine(0, y, mParentDrawerRect.right, y,
                                drawer);
                    else
                        canvas.drawLine(
                                mTopSpaceRect.left,
                                y,
                                mTopSpaceRect.right,
                                y,
                                drawer);
                    TextDrawer
                            .drawAutoSizedText(canvas, textStyle, text, textRect,
                                    false, 0);
                    mDrawedRects.addRect(textDrawRect);
                }
            }

            if (mbDrawFullWidth) {
                canvas.drawLine(0, mFrameRect.bottom, mFrameRect.right * 2, mFrameRect.bottom, drawer);
            }
        }
    }

    @Override
    public int getLineColor(int line) {
        return lineColor[line];
    }

    protected PriceScale getPricePosition() {
        return mPricePosition;
    }

    protected PriceScale getLinePosition(int lineNo) {
        // All lines share one scale here; SymmetryPriceIndicator chooses per line and returns null
        // for lines without one.
        return mPricePosition;
    }
}
