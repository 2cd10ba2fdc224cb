/*
 * Builds and draws the price grid of the intraday chart. createPricePosition maps the down-limit
 * to up-limit price range onto the shown pixel band. rescalePrice then fills mGridPrice, a map
 * from grid price to label, by stepping evenly up and down from the previous close.
 * getCalculateFrameString returns the widest label among previous close, limits, grid prices and
 * volume labels, for sizing the label column. drawTimeGrid draws the lines and right-aligned
 * labels in the column left of the price rectangle, and skips any line whose label would overlap a
 * rectangle already recorded in mDrawedRects. The price scale must exist before rescalePrice
 * yields entries, and mGridPrice must be non-null before a non-reset draw.
 */
package com.garnebex.djcoreview.chart.intraday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import d.a.b.a.model.PriceSeries;
import app.chart.style.api.DefaultTextStyle;
import app.draw.TextDrawer;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.chart.ChartEventHandler;
import com.garnebex.djcoreview.chart.price.LinearPriceScale;
import com.garnebex.djcoreview.view.draw.Alignment;
import price.step.PriceLimitCalculator;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represent day trends with price axis.
 */
public class IntradayPriceAxis extends AbstractIntradayChart {

    public IntradayPriceAxis(Context context,
                             View view,
                             ChartStyle chartStyle,
                             PriceFormatter priceFormatter,
                             ChartEventHandler chartEventHandler,
                             boolean chartEventEnabled,
                             AbsTrendChartDrawer.DrawerCallback callback,
                             boolean useDelayQuote,
                             boolean hasTrade,
                             int maxLineNum,
                             MinTickType mintick,
                             StockDetail stockDetail) {

        super(context, view, chartStyle, priceFormatter, chartEventHandler, chartEventEnabled, callback, useDelayQuote, hasTrade, maxLineNum, mintick, stockDetail);

    }

    @Override
    public PriceSeries createPricePosition() {
        // The up and down limits are the scale's ends. clearState reads getPriceAt(mPriceShowEndY)
        // as the top price, so the end Y is the top of the band.
        return new LinearPriceScale(mIntradayChartData.mUpLimit, mIntradayChartData.mDownLimit, mPriceShowStartY, mPriceShowEndY);
    }

    @Override
    public boolean clearCacheBitmap() {
        // True when anything the grid bitmap depends on is missing: the grid map, the scale, or a
        // valid previous close.
        return (mGridPrice == null || mPricePosition == null || mIntradayChartData.mPreClose == DataConstants.INVALID_VALUE.doubleValue());
    }

    @Override
    public void rescalePrice() {
        // Rescaling rebuilds the whole grid from the current scale and previous close.
        clearState();
    }

    @Override
    public String getCalculateFrameString() {
        // The widest label decides the width of the price label column.
        return relayoutPositions();
    }

    @Override
    public void drawTimeGrid(Canvas canvas, boolean cursorIsReset) {
        // When cursorIsReset is true, drawGrid draws only the previous close line; otherwise it
        // draws the full grid.
        drawGrid(canvas, cursorIsReset);

    }

    //refresh state to calculate for grid
    private void clearState() {

        // The map is replaced on each rebuild, and it stays empty when there is no scale yet.
        // Being a LinkedHashMap, it keeps insertion order: the first upper line, the lines rising
        // above it, then the first lower line and the lines falling below it.
        mGridPrice = new LinkedHashMap<Double, String>();

        if (mPricePosition != null) {

            // isPriceInRange is used here as the pixel y of a price; this one is the base line at
            // the previous close.
            int refreshBaseY = mPricePosition.isPriceInRange(mIntradayChartData.mPreClose);
            // Integer division gives each side half the lines. For example, mMaxLineNum 9 gives 4
            // above and 4 below.
            int lineNumForHighPart = mMaxLineNum / 2;
            int lineNumForLowPart = mMaxLineNum / 2;
            // Pixel gap between grid lines, the larger of the gaps needed above and below the
            // previous close. The division is done in floating point so Math.ceil rounds up; e.g.
            // 95 px above with 4 lines gives 24. Needs mMaxLineNum of at
            // least 2, or the divisor is zero.
            double office = Math.max(Math.ceil((double) (refreshBaseY - mPriceShowEndY) / lineNumForHighPart), Math.ceil((double) (mPriceShowStartY - refreshBaseY) / lineNumForLowPart));

            double topPrice = mPricePosition.getPriceAt(mPriceShowEndY);
            double baseValue = mIntradayChartData.mPreClose;
            // Because y grows downward, refreshBaseY - office is one grid gap above the base line.
            // The formatter picks the first upper grid price between that point and the top.
            double bottomPrice = mPricePosition.getPriceAt((int) (refreshBaseY - office));

            // As used here, the formatter returns a chosen price in first and its label in second.
            Pair2<Double, String> bestPair = mFormatter.formatRangeFull(bottomPrice, topPrice, baseValue, true, true);

            // The pixel gap from the base line to the chosen upper price is kept, so the first
            // lower line can mirror it below the base.
            double yDiff = refreshBaseY - mPricePosition.isPriceInRange(bestPair.first);

            mGridPrice.put(bestPair.first, bestPair.second);

            double priceDeltaInt = (bestPair.first - mIntradayChartData.mPreClose);
            if (priceDeltaInt > 0) {


                double price = bestPair.first;

                price = PriceLimitCalculator.add(price, priceDeltaInt);


                while (price < topPrice) {
                    Pair2<Double, String> pair = mFormatter.formatRangeFull(price, topPrice, baseValue, true, true);

                    // A first value of -1 is treated as no usable price, and prices at or above
                    // the top are dropped, so no label lands on the top border.
                    if (pair.first != -1 && pair.first < topPrice) {

                        mGridPrice.put(pair.first, pair.second);

                    }

                    price = PriceLimitCalculator.add(price, priceDeltaInt);
                }

            }

            double bottomPrice1 = mPricePosition.getPriceAt(mPriceShowStartY);
            // The lower half mirrors the upper half: its first line is chosen near the point yDiff
            // pixels below the base, bounded by the bottom price of the band.
            topPrice = mPricePosition.getPriceAt((int) (refreshBaseY + yDiff));
            bestPair = mFormatter.formatRangeFull(topPrice, baseValue, bottomPrice1, false, true);
            mPricePosition.isPriceInRange(bestPair.first);
            mGridPrice.put(bestPair.first, bestPair.second);
            // The downward step is the previous close minus the first lower price. Stepping stops
            // once a price reaches the bottom of the band.
            priceDeltaInt = (mIntradayChartData.mPreClose - bestPair.first);
            if (priceDeltaInt > 0) {

                double price = bestPair.first;
                price = PriceLimitCalculator.subtract(price, priceDeltaInt);

                while (price > bottomPrice1) {
                    Pair2<Double, String> pair = mFormatter.formatRangeFull(price, baseValue, bottomPrice1, false, true);

                    // As in the upper half, -1 results and prices at or below the bottom price are
                    // dropped.
                    if (pair.first != -1 && pair.first > bottomPrice1) {

                        mGridPrice.put(pair.first, pair.second);

                    }
                    price = PriceLimitCalculator.subtract(price, priceDeltaInt);
                }

            }
        }
    }

    // Finds the widest label string, used to size the price label column
    @SuppressWarnings("rawtypes")
    private String relayoutPositions() {
        // With no chart data the result stays at its initial value.
        String testString = "";

        if (mIntradayChartData != null) {
            String str = mFormatter.formatPrice(mIntradayChartData.mPreClose);
            int width = TextDrawer.measureTextWidth(mStyler.getFont1(), str);
            // The previous close label becomes the starting candidate only when its measured width
            // is positive.
            if (width > 0) {
                testString = str;
            } else {
                width = 0;
            }

            // up limit label
            str = mFormatter.formatPrice(mIntradayChartData.mUpLimit);
            int nStringWidth = TextDrawer.measureTextWidth(mStyler.getFont1(), str);
            // Comparisons are strict, so when two labels tie, the one measured first is kept.
            if (nStringWidth > width) {
                width = nStringWidth;
                testString = str;
            }

            // down limit label
            str = mFormatter.formatPrice(mIntradayChartData.mDownLimit);
            DefaultTextStyle textStyle = mStyler.getFont1();
            nStringWidth = TextDrawer.measureTextWidth(textStyle, str);
            if (nStringWidth > width) {
                width = nStringWidth;
                testString = str;
            }
            if (mGridPrice != null) {
                Iterator iter = mGridPrice.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry)iter.next();

                    str = (String) entry.getValue();
                    nStringWidth = TextDrawer.measureTextWidth(textStyle, str);
                    if (nStringWidth > width) {
                        width = nStringWidth;
                        testString = str;
                    }
                }
            }

            // Volume grid labels share the same column, so they also count toward its width.
            if (mGridVolume != null) {
                Iterator iter = mGridVolume.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry entry = (Map.Entry)iter.next();

                    str = (String) entry.getValue();
                    nStringWidth = TextDrawer.measureTextWidth(textStyle, str);
                    if (nStringWidth > width) {
                        width = nStringWidth;
                        testString = str;
                    }
                }
            }

        }

        return testString;
    }

    @SuppressWarnings("rawtypes")
    private void drawGrid(Canvas canvas, boolean cursorIsReset) {

        if (mPricePosition != null) {


            // Border, limit and grid lines use the green paint; the previous close line uses the
            // gray paint.
            Paint ceilPaint = mStyler.getGreenPaint();
            Paint lineKLinePaint = mStyler.getGrayPaint();

            if (cursorIsReset) {

                // previous close line
                int y = mPricePosition.isPriceInRange(mIntradayChartData.mPreClose);
                canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, lineKLinePaint);

            } else {
                // top and bottom border lines of the price area
                canvas.drawLine(mCoordinatePriceRect.left, mPriceShowStartY, mCoordinatePriceRect.right, mPriceShowStartY, ceilPaint);
                canvas.drawLine(mCoordinatePriceRect.left, mPriceShowEndY, mCoordinatePriceRect.right, mPriceShowEndY, ceilPaint);

                // up and down limit lines with their labels
                if (mIntradayChartData.mPreClose != mIntradayChartData.mUpLimit) {
                    int y = mPricePosition.isPriceInRange(mIntradayChartData.mUpLimit);
                    DefaultTextStyle textStyle = mStyler.getFont2();
                    textStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.CENTER);
                    textStyle.setTextHorizontalAlign(Paint.Align.RIGHT);
                    textStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
                    // The label box spans the column from x 0 to the price area's left edge,
                    // starting at the line's y and one text line tall. The rectangle returned by
                    // alignRect is what gets tested for overlap and recorded.
                    @SuppressWarnings("SuspiciousNameCombination") Rect paintRect = new Rect(0, y, mCoordinatePriceRect.left, y + TextDrawer.measureTextHeight(textStyle));
                    Rect rectM = TextDrawer.alignRect(textStyle, paintRect);
                    // A line and its label are drawn only when the label's aligned rectangle
                    // touches nothing drawn before. Drawing order therefore sets priority: limits
                    // first, then grid prices, then the previous close label.
                    if (!mDrawedRects.intersectsAny(rectM)) {
                        canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, ceilPaint);
                        drawUpLimitText(canvas, mFormatter.formatPrice(mIntradayChartData.mUpLimit), textStyle, paintRect);
                        mDrawedRects.addRect(rectM);
                    }
                }
                if (mIntradayChartData.mPreClose != mIntradayChartData.mDownLimit) {
                    int y = mPricePosition.isPriceInRange(mIntradayChartData.mDownLimit);
                    DefaultTextStyle textStyle = mStyler.getFont3();
                    textStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.CENTER);
                    textStyle.setTextHorizontalAlign(Paint.Align.RIGHT);
                    textStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
                    @SuppressWarnings("SuspiciousNameCombination") Rect paintRect = new Rect(0, y, mCoordinatePriceRect.left, y + TextDrawer.measureTextHeight(textStyle));
                    Rect rectM = TextDrawer.alignRect(textStyle, paintRect);
                    if (!mDrawedRects.intersectsAny(rectM)) {
                        canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, ceilPaint);

                        drawDownLimitText(canvas, mFormatter.formatPrice(mIntradayChartData.mDownLimit), textStyle, paintRect);
                        mDrawedRects.addRect(rectM);
                    }
                }

                {
                    // This loop has no null check, so rescalePrice must have run before this
                    // branch is reached.
                    Iterator iter = mGridPrice.entrySet().iterator();
                    while (iter.hasNext()) {
                        Map.Entry entry = (Map.Entry)iter.next();
                        double key = (double) entry.getKey();
                        String val = (String) entry.getValue();

                        int y = mPricePosition.isPriceInRange(key);

                        DefaultTextStyle textStyle;

                        // The text style follows the grid price's side of the previous close:
                        // small font above it, big font below it, text font when equal.
                        if (key > mIntradayChartData.mPreClose) {
                            textStyle = mStyler.getSmallFont();
                        } else if (key < mIntradayChartData.mPreClose) {
                            textStyle = mStyler.getBigFont();
                        } else {
                            textStyle = mStyler.getTextFont();
                        }

                        textStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.CENTER);
                        textStyle.setTextHorizontalAlign(Paint.Align.RIGHT);
                        textStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);

                        @SuppressWarnings("SuspiciousNameCombination") Rect paintRect = new Rect(0, y, mCoordinatePriceRect.left, y + TextDrawer.measureTextHeight(textStyle));
                        Rect rectM = TextDrawer.alignRect(textStyle, paintRect);
                        if (!mDrawedRects.intersectsAny(rectM)) {
                            canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, ceilPaint);
                            TextDrawer.drawTextInRect(canvas, textStyle, val, paintRect);
                            mDrawedRects.addRect(rectM);
                        }
                    }
                }

                // previous close line and its label
                {
                    int y = mPricePosition.isPriceInRange(mIntradayChartData.mPreClose);
                    // The previous close line is always drawn in this branch. Only its label
                    // depends on the overlap test, so it can be hidden by a grid label drawn
                    // earlier.
                    canvas.drawLine(mCoordinatePriceRect.left, y, mCoordinatePriceRect.right, y, lineKLinePaint);

                    DefaultTextStyle textStyle = mStyler.getFont1();

                    // When the previous close equals a limit, it takes that limit's style and draw
                    // call, because the limit line itself was skipped above.
                    if (mIntradayChartData.mPreClose == mIntradayChartData.mUpLimit) {
                        textStyle = mStyler.getFont2();
                    } else if (mIntradayChartData.mPreClose == mIntradayChartData.mDownLimit) {
                        textStyle = mStyler.getFont3();
                    }

                    textStyle.setAlignment(Alignment.HorizontalAlignment.LEFT, Alignment.VerticalAlignment.CENTER);
                    textStyle.setTextHorizontalAlign(Paint.Align.RIGHT);
                    textStyle.setTextVerticalAlign(Alignment.VerticalAlignment.CENTER);
                    @SuppressWarnings("SuspiciousNameCombination") Rect paintRect = new Rect(0, y, mCoordinatePriceRect.left, y + TextDrawer.measureTextHeight(textStyle));
                    Rect rectM = TextDrawer.alignRect(textStyle, paintRect);
                    if (!mDrawedRects.intersectsAny(rectM)) {

                        String priceval = mFormatter.formatPrice(mIntradayChartData.mPreClose);

                        if (mIntradayChartData.mPreClose == mIntradayChartData.mUpLimit) {

                            drawUpLimitText(canvas, priceval, textStyle, paintRect);

                        } else if (mIntradayChartData.mPreClose == mIntradayChartData.mDownLimit) {

                            drawDownLimitText(canvas, priceval, textStyle, paintRect);

                        } else {
                            TextDrawer.drawTextInRect(canvas, textStyle, priceval, paintRect);
                        }

                        mDrawedRects.addRect(rectM);
                    }
                }
            }
        }
    }
}
