/*
 * Lays out and draws the horizontal price grid of an intraday chart on top of a price scale that
 * subclasses supply through createPricePosition. rescalePrice rebuilds the cached mGridPrice map
 * and the previous-close mark mPreCloseMarkPrice from mPricePosition and mFormatter, stepping
 * outward from the previous close until the visible top or bottom or the up or down limit is
 * reached. drawTimeGrid only reads that cache, so rescalePrice must run after the scale changes.
 * getCalculateFrameString returns the widest label so the label column can be sized. Whenever the
 * previous close is invalid, the open price stands in for it.
 */
package com.garnebex.djcoreview.chart.intraday;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import app.chart.ChartStyle;
import app.chart.PriceFormatter;
import price.step.PriceLimitCalculator;
import app.draw.TextDrawer;
import app.chart.style.api.DefaultTextStyle;

import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.model.Exchange;
import com.garnebex.djcore.data.model.MinTickType;
import com.garnebex.djcore.data.model.StockDetail;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.chart.ChartEventHandler;
import com.garnebex.djcoreview.chart.intraday.AbsTrendChartDrawer.DrawerCallback;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;

import java.util.LinkedHashMap;
import java.util.Locale;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class PriceGridChart extends AbstractIntradayChart {
    private static final Logger logger = LoggerFactory.getLogger(PriceGridChart.class);

    public PriceGridChart(Context context, View ownerView, ChartStyle style, PriceFormatter formatter, ChartEventHandler handler, boolean showFingerValue, DrawerCallback drawerCallback, boolean useFlowTime, boolean bUseFlowRatio, int nMaxLineNum, MinTickType minticktype, StockDetail symbolInfo) {
        super(context, ownerView, style, formatter, handler, showFingerValue, drawerCallback, useFlowTime, bUseFlowRatio, nMaxLineNum, minticktype, symbolInfo);
    }

    /**
     * The time-grid hook draws price lines here; with bDrawMarkOnly set, only the dashed
     * previous-close line is drawn.
     */
    @Override
    protected void drawTimeGrid(Canvas canvas, boolean bDrawMarkOnly) {
        drawPriceLines(canvas, bDrawMarkOnly);
    }

    @Override
    public boolean clearCacheBitmap() {
        return clearState();
    }

    @Override
    public void rescalePrice() {
        relayoutPositions();
    }

    @Override
    public String getCalculateFrameString() {
        return buildVolumeGrid();
    }

    /**
     * Feeds the session extremes to the price scale. With no high or low index (both −1), it
     * passes the reference price to both calls and reports true. Otherwise it parses the high and
     * low strings and reports true if either call returns true. It returns false when there is no
     * index and no usable reference price.
     */
    private boolean clearState() {
        int nLowPriceIndex = mIntradayChartData.mLowPriceIndex;
        int nHighPriceIndex = mIntradayChartData.mHighPriceIndex;

        double dPreClose = mIntradayChartData.mPreClose;
        // If both the previous close and the open price are invalid and no index is set, neither
        // branch runs and the result is false.
        if (dPreClose == DataConstants.INVALID_VALUE)
            dPreClose = mIntradayChartData.mOpenPrice;

        if (nLowPriceIndex == -1 && nHighPriceIndex == -1 && dPreClose != DataConstants.INVALID_VALUE) {
            mPricePosition.getYForPrice(dPreClose);
            mPricePosition.getClampedYForPrice(dPreClose);
            return true;
        }
        else if (nLowPriceIndex != -1 || nHighPriceIndex != -1) {
            boolean bSetHighPrice = false;
            boolean bSetLowPrice = false;

            // A parse failure on the high string skips the low entirely, leaving both flags false;
            // an empty or non-numeric string is logged, not thrown.
            try {
                double dHighPrice = Double.parseDouble(mIntradayChartData.mHighPrice);
                double dLowPrice = Double.parseDouble(mIntradayChartData.mLowPrice);
                bSetHighPrice = mPricePosition.getYForPrice(dHighPrice);
                bSetLowPrice = mPricePosition.getClampedYForPrice(dLowPrice);
            }
            catch(Exception ex) {
                logger.error(ex.getMessage());
            }

            return (bSetHighPrice || bSetLowPrice);
        }

        return false;
    }

    /**
     * Counts the characters after the first '.'; for example "12.345" gives 3 and "7" gives 0.
     */
    static private int countDecimals(String strValue) {
        int nCountDecimals = 0;
        int nPos = strValue.indexOf(".");

        if (nPos != -1)
            nCountDecimals = strValue.length() - (nPos + 1);

        return nCountDecimals;
    }

    private void relayoutPositions() {
        // Both caches are reset first, so any early return leaves an empty grid and an invalid
        // mark, and drawing then shows nothing.
        mGridPrice = new LinkedHashMap<>();
        mPreCloseMarkPrice = PriceFormatter.InvalidPricePair;

        if (mPricePosition == null)
            return;

        double dPreClose = mIntradayChartData.mPreClose;
        if (dPreClose == DataConstants.INVALID_VALUE)
            dPreClose = mIntradayChartData.mOpenPrice;

        if (dPreClose == DataConstants.INVALID_VALUE)
            return;

        // Formats the reference price against the per-pixel price; if formatting fails, the raw
        // double text is used. The block after the loops replaces this mark whenever any grid line
        // was produced.
        mPreCloseMarkPrice = mFormatter.formatWithDigits(dPreClose, mPricePosition.getPerPixelPrice(), 6, false);
        if (mPreCloseMarkPrice == PriceFormatter.InvalidPricePair)
            mPreCloseMarkPrice = Pair2.of(dPreClose, String.valueOf(dPreClose));

        int nTextHeight = TextDrawer.measureTextHeight(mStyler.getFont1());
        // This is the span per grid line, getTopY − getBottomY divided by mMaxLineNum; for
        // example, 110 and 90 with 4 lines give 5.
        double dPriceMiddle = (mPricePosition.getTopY() - mPricePosition.getBottomY()) / mMaxLineNum;

        double dPriceTop = mPricePosition.getTopY();
        // This is the price covered by one label height, used as the minimum spacing between
        // labels; for example, 20 px at 0.01 per pixel gives 0.2.
        double dPriceInterval = nTextHeight * mPricePosition.getPerPixelPrice();

        // US symbols get at least two decimals: 12.5 yields 1, which is raised to 2, while 3.1415
        // keeps 4. Other markets pass −1 instead.
        if (mSymbolInfo.getMarket() == Exchange.US) {
            int nDecimals = countDecimals(String.valueOf(dPreClose));
            if (nDecimals < 2)
                nDecimals = 2;
            mFormatter.updateRange(dPriceTop, dPreClose, mMaxLineNum, dPriceInterval, nDecimals);
        }
        else
            mFormatter.updateRange(dPriceTop, dPreClose, mMaxLineNum, dPriceInterval, -1);

        // The step is the per-line span rounded by the formatter, or the formatter's gap value
        // when the rounding gives 0; both loops are skipped when the step is not positive.
        double dGap = mFormatter.getValue();
        double dDefStep = mFormatter.formatRange(dPriceMiddle, dPriceMiddle + dGap, dPriceMiddle - dGap, true).first;
        double dStep = dDefStep != 0.0 ? dDefStep : dGap;

        // Grid lines above the previous close, stopping at the up limit
        if (dStep > 0.0) {
            // The cursor starts one step above the reference price. Each candidate is snapped by
            // formatRangeFull and accepted only if it is valid, not above the top, and different
            // from the last accepted price, so snapping onto the same value adds no duplicate
            // line.
            double dCursorPrice = PriceLimitCalculator.add(dPreClose, dStep);
            double dLastPrice = dPreClose;

            boolean bIsExistTop = false;
            while (dCursorPrice <= dPriceTop && bIsExistTop == false) {
                Pair2<Double, String> pair = mFormatter.formatRangeFull(dCursorPrice, dPriceTop, dPreClose, true, true);

                if (pair != PriceFormatter.InvalidPricePair && pair.first <= dPriceTop && dLastPrice != pair.first) {
                    double dCursorNextPrice = PriceLimitCalculator.add(pair.first, dStep);

                    double dDiffCursorUpLimit = mIntradayChartData.mUpLimit - dCursorPrice;
                    double dDiffNextCursorUpLimit = mIntradayChartData.mUpLimit - dCursorNextPrice;

                    Pair2<Double, String> pair2 = mFormatter.formatRangeFull(mIntradayChartData.mUpLimit, dPriceTop, dPreClose, false, true);

                    // A negative product means the up limit lies between this cursor and the next
                    // one; for example, limit 11.0, cursor 10.8 and next 11.2 give 0.2 × −0.2 < 0.
                    if (dDiffNextCursorUpLimit * dDiffCursorUpLimit < 0) {
                        if (pair2.first != DataConstants.INVALID_VALUE) {
                            // The cursor line is kept only if it sits more than one label height
                            // from the limit; otherwise only the limit line is drawn, so the two
                            // labels cannot overlap. Either way, no line is placed above the
                            // limit.
                            if (Math.abs(dDiffCursorUpLimit) > dPriceInterval) {
                                mGridPrice.put(pair.first, pair.second);
                                mGridPrice.put(pair2.first, pair2.second);
                            }
                            else
                                mGridPrice.put(pair2.first, pair2.second);

                            bIsExistTop = true;
                        }
                        else
                            mGridPrice.put(pair.first, pair.second);
                    }
                    else {
                        // If the limit is not between the steps: with no valid limit, or a cursor
                        // still below it, the cursor line is added; at or past the limit, one line
                        // is added (the cursor if equal, else the limit) and the walk stops.
                        if (pair2.first == DataConstants.INVALID_VALUE)
                            mGridPrice.put(pair.first, pair.second);
                        else if (pair.first < pair2.first)
                            mGridPrice.put(pair.first, pair.second);
                        else {
                            if (pair.first == pair2.first)
                                mGridPrice.put(pair.first, pair.second);
                            else
                                mGridPrice.put(pair2.first, pair2.second);

                            bIsExistTop = true;
                        }
                    }

                    dLastPrice = pair.first;
                    // The next step starts from the snapped price rather than the raw cursor, so
                    // rounding does not build up drift.
                    dCursorPrice = PriceLimitCalculator.add(pair.first, dStep);
                    continue;
                }

                // When snapping fails or is rejected, the raw cursor just advances one step.
                dCursorPrice = PriceLimitCalculator.add(dCursorPrice, dStep);
            }

            // After the loop, the cursor is the first price above the top. It is snapped against
            // the top plus one label height, which allows one extra line just above the visible
            // top unless the limit already ended the walk.
            Pair2<Double, String> pair = mFormatter.formatRangeFull(dCursorPrice, dPriceTop + dPriceInterval, dPreClose, true, true);

            if (pair != PriceFormatter.InvalidPricePair && bIsExistTop == false) {
                mPricePosition.isHighInRange(pair.first);

                double dCursorTopPrice = pair.first;

                // With no up limit this extra line is kept; otherwise the same spacing rule as
                // inside the loop decides between the cursor, the limit, or both.
                if (mIntradayChartData.mUpLimit == DataConstants.INVALID_VALUE)
                    mGridPrice.put(pair.first, pair.second);
                else {
                    Pair2<Double, String> pair2 = mFormatter.formatRangeFull(mIntradayChartData.mUpLimit, dPriceTop + dPriceInterval, dPreClose, true, true);
                    if (pair2.first != DataConstants.INVALID_VALUE) {
                        if (Math.abs(mIntradayChartData.mUpLimit - dCursorTopPrice) > dPriceInterval) {
                            mGridPrice.put(pair.first, pair.second);
                            mGridPrice.put(pair2.first, pair2.second);
                        }
                        else
                            mGridPrice.put(pair2.first, pair2.second);
                    }
                    else
                        mGridPrice.put(pair.first, pair.second);
                }
            }
        }

        // The bottom price is read at mPriceShowStartY; the downward walk mirrors the upward one,
        // using subtract, ≥ comparisons and the down limit.
        double dPriceBottom = mPricePosition.getPriceAt(mPriceShowStartY);

        // Grid lines below the previous close, stopping at the down limit
        if (dStep > 0.0) {
            double dCursorPrice = PriceLimitCalculator.subtract(dPreClose, dStep);
            double dLastPrice = dPreClose;

            boolean bIsExistBottom = false;
            while (dCursorPrice >= dPriceBottom && !bIsExistBottom) {
                Pair2<Double, String> pair = mFormatter.formatRangeFull(dCursorPrice, dPreClose, dPriceBottom, false, true);

                if (pair != PriceFormatter.InvalidPricePair && pair.first >= dPriceBottom && dLastPrice != pair.first) {
                    double dCursorNextPrice = PriceLimitCalculator.subtract(pair.first, dStep);

                    double dDiffCursorDownLimit = mIntradayChartData.mDownLimit - dCursorPrice;
                    double dDiffNextCursorDownLimit = mIntradayChartData.mDownLimit - dCursorNextPrice;

                    Pair2<Double, String> pair2 = mFormatter.formatRangeFull(mIntradayChartData.mDownLimit, dPreClose, dPriceBottom, false, true);

                    // A negative product means the down limit lies between this cursor and the
                    // next lower one.
                    if (dDiffNextCursorDownLimit * dDiffCursorDownLimit < 0) {
                        if (pair2.first != DataConstants.INVALID_VALUE) {
                            if (Math.abs(dDiffCursorDownLimit) > dPriceInterval) {
                                mGridPrice.put(pair.first, pair.second);
                                mGridPrice.put(pair2.first, pair2.second);
                            } else
                                mGridPrice.put(pair2.first, pair2.second);

                            bIsExistBottom = true;
                        } else
                            mGridPrice.put(pair.first, pair.second);
                    } else {
                        // With no valid limit, or a cursor still above it, the cursor line is
                        // added; otherwise one line at the limit (or at the cursor if equal) ends
                        // the walk.
                        if (pair2.first == DataConstants.INVALID_VALUE)
                            mGridPrice.put(pair.first, pair.second);
                        else if (pair.first > pair2.first)
                            mGridPrice.put(pair.first, pair.second);
                        else {
                            if (pair.first == pair2.first)
                                mGridPrice.put(pair.first, pair.second);
                            else
                                mGridPrice.put(pair2.first, pair2.second);

                            bIsExistBottom = true;
                        }
                    }

                    dLastPrice = pair.first;
                    // The next step starts from the snapped price, so rounding does not build up
                    // drift.
                    dCursorPrice = PriceLimitCalculator.subtract(pair.first, dStep);
                    continue;
                }

                dCursorPrice = PriceLimitCalculator.subtract(dCursorPrice, dStep);
            }

            // One extra line below the visible bottom, within one label height, is allowed, and
            // its price is handed to the scale through setDownPrice.
            Pair2<Double, String> pair = mFormatter.formatRangeFull(dCursorPrice, dPreClose, dPriceBottom - dPriceInterval, false, true);

            if (pair != PriceFormatter.InvalidPricePair && !bIsExistBottom) {
                double dCursorDownPrice = pair.first;

                mPricePosition.setDownPrice(pair.first);

                if (mIntradayChartData.mDownLimit == DataConstants.INVALID_VALUE) {
                    // With no down limit, a negative price gets no line unless
                    // mbIsFuturePriceDiffSymbol is set.
                    if (pair.first < 0 && !mbIsFuturePriceDiffSymbol)
                        ;
                    else
                        mGridPrice.put(pair.first, pair.second);
                }
                else {
                    Pair2<Double, String> pair2 = mFormatter.formatRangeFull(mIntradayChartData.mDownLimit, dPreClose, dPriceBottom - dPriceInterval, true, true);
                    if (pair2.first != DataConstants.INVALID_VALUE) {
                        if (Math.abs(mIntradayChartData.mDownLimit - dCursorDownPrice) > dPriceInterval) {
                            mGridPrice.put(pair.first, pair.second);
                            mGridPrice.put(pair2.first, pair2.second);
                        }
                        else
                            mGridPrice.put(pair2.first, pair2.second);
                    }
                    else
                        mGridPrice.put(pair.first, pair.second);
                }
            }
        }

        // Give the previous-close label as many decimals as the first grid label
        if (mGridPrice.size() != 0) {
            // mGridPrice keeps insertion order, so its first entry is the first line found above
            // the reference price, or below it when none was found above. For example, the label
            // "10.50" gives 2 decimals, so a previous close of 10.5 becomes the mark "10.50".
            Map.Entry<Double, String> firstEntry = mGridPrice.entrySet().iterator().next();
            String strValue = firstEntry.getValue();
            int decimals = strValue.indexOf(".");
            if( decimals == -1 ) {
                decimals =0;
            } else {
                decimals = strValue.length()-decimals-1;
            }
            // Locale.US keeps '.' as the separator, so Double.parseDouble can read the string
            // back.
            String value = String.format(Locale.US, "%."+ decimals +"f", dPreClose);
            mPreCloseMarkPrice = Pair2.of(Double.parseDouble(value),value);
        }
    }

    /**
     * Draws the cached grid and previous-close mark. Each label and its line are skipped if the
     * label rectangle overlaps one already recorded in mDrawedRects, so crowded labels are dropped
     * rather than drawn over each other.
     */
    private void drawPriceLines(Canvas canvas, boolean bDrawMarkOnly) {
        if (mPricePosition == null)
            return;

        Paint paintLine = mStyler.getGrayPaint();
        Paint paintGap = mStyler.getGreenPaint();
        // The dashed previous-close line uses the gray paint in flow-time mode and the green paint
        // otherwise.
        Paint paintDash = mUseFlowTime ? mStyler.getGrayPaint() : paintGap;

        double dPreClose = mIntradayChartData.mPreClose;

        if (dPreClose == DataConstants.INVALID_VALUE)
            dPreClose = mIntradayChartData.mOpenPrice;

        if (bDrawMarkOnly) {
            if (mPreCloseMarkPrice != PriceFormatter.InvalidPricePair && dPreClose != DataConstants.INVALID_VALUE) {
                int nHeight = mPricePosition.isPriceInRange(dPreClose);
                canvas.drawLine(mCoordinatePriceRect.left, (float)nHeight, mCoordinatePriceRect.right, (float)nHeight, paintDash);
            }
        }
        else {
            for( Map.Entry<Double, String> entry : mGridPrice.entrySet() ) {
                double dPrice = entry.getKey();
                String strPrice = entry.getValue();

                // isPriceInRange is used here as the price-to-y conversion for the line.
                int nHeight = mPricePosition.isPriceInRange(dPrice);

                DefaultTextStyle textStyle = null;

                // In flow-time mode every label uses font1. Otherwise, the up limit, the down
                // limit, prices above the previous close, prices below it, and a price equal to it
                // each get their own style.
                if (mUseFlowTime)
                    textStyle = mStyler.getFont1();
                else {
                    if (dPrice == mIntradayChartData.mUpLimit)
                        textStyle = mStyler.getFont2();
                    else if (dPrice == mIntradayChartData.mDownLimit)
                        textStyle = mStyler.getFont3();
                    else {
                        if (dPrice > dPreClose)
                            textStyle = mStyler.getSmallFont();
                        else if (dPrice < dPreClose)
                            textStyle = mStyler.getBigFont();
                        else
                            textStyle = mStyler.getFont1();
                    }
                }

                // The style is reconfigured on every pass so that the label is right-aligned in a
                // rectangle running from x = 0 to the left edge of the price coordinate area, one
                // text height tall from the line's y.
                textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
                textStyle.setTextHorizontalAlign(Paint.Align.RIGHT);
                textStyle.setTextVerticalAlign(VerticalAlignment.CENTER);

                Rect textRect = new Rect(0, nHeight, mCoordinatePriceRect.left, nHeight + TextDrawer.measureTextHeight(textStyle));
                Rect alignedRect = TextDrawer.alignRect(textStyle, textRect);

                if (!mDrawedRects.intersectsAny(alignedRect)) {
                    canvas.drawLine(mCoordinatePriceRect.left, (float) nHeight, mCoordinatePriceRect.right, (float) nHeight, paintLine);

                    if (dPrice == mIntradayChartData.mUpLimit)
                        drawUpLimitText(canvas, strPrice, textStyle, textRect);
                    else if (dPrice == mIntradayChartData.mDownLimit)
                        drawDownLimitText(canvas, strPrice, textStyle, textRect);
                    else
                        TextDrawer.drawTextInRect(canvas, textStyle, strPrice, textRect);

                    mDrawedRects.addRect(alignedRect);
                }
            }

            // Outside flow-time mode, a solid line is drawn at the rounded mark price. The dashed
            // line below marks the exact reference price, and the two can differ by rounding.
            if (!mUseFlowTime && mPreCloseMarkPrice != PriceFormatter.InvalidPricePair) {
                int nHeight = mPricePosition.isPriceInRange(mPreCloseMarkPrice.first);
                canvas.drawLine(mCoordinatePriceRect.left, (float)nHeight, mCoordinatePriceRect.right, (float)nHeight, paintLine);
            }

            if (mPreCloseMarkPrice != PriceFormatter.InvalidPricePair && dPreClose != DataConstants.INVALID_VALUE) {
                int nHeight = mPricePosition.isPriceInRange(dPreClose);
                canvas.drawLine(mCoordinatePriceRect.left, (float)nHeight, mCoordinatePriceRect.right, (float)nHeight, paintDash);

                double dPreCloseMarkPrice = mPreCloseMarkPrice.first;
                // The label sits at the rounded mark price and passes through the same overlap
                // check as the grid labels.
                int nMarkHeight = mPricePosition.isPriceInRange(dPreCloseMarkPrice);
                String strPrice = mPreCloseMarkPrice.second;

                DefaultTextStyle textStyle = null;

                if (mUseFlowTime)
                    textStyle = mStyler.getFont1();
                else {
                    // The mark label uses the plain text font unless the mark equals the up or
                    // down limit.
                    textStyle = mStyler.getTextFont();

                    if (dPreCloseMarkPrice == mIntradayChartData.mUpLimit)
                        textStyle = mStyler.getFont2();
                    else if (dPreCloseMarkPrice == mIntradayChartData.mDownLimit)
                        textStyle = mStyler.getFont3();
                }

                textStyle.setAlignment(HorizontalAlignment.LEFT, VerticalAlignment.CENTER);
                textStyle.setTextHorizontalAlign(Paint.Align.RIGHT);
                textStyle.setTextVerticalAlign(VerticalAlignment.CENTER);

                Rect textRect = new Rect(0, nMarkHeight, mCoordinatePriceRect.left, nMarkHeight + TextDrawer.measureTextHeight(textStyle));
                Rect alignedRect = TextDrawer.alignRect(textStyle, textRect);

                if (!mDrawedRects.intersectsAny(alignedRect)) {
                    if (dPreCloseMarkPrice == mIntradayChartData.mUpLimit)
                        drawUpLimitText(canvas, strPrice, textStyle, textRect);
                    else if (dPreCloseMarkPrice == mIntradayChartData.mDownLimit)
                        drawDownLimitText(canvas, strPrice, textStyle, textRect);
                    else
                        TextDrawer.drawTextInRect(canvas, textStyle, strPrice, textRect);

                    mDrawedRects.addRect(alignedRect);
                }
            }
        }
    }

    /**
     * Returns the widest string, measured in the text font, among the previous-close mark, the
     * grid labels and mGridVolume, or "" when nothing is measurable. On equal widths the earlier
     * string is kept, and the mark counts only when its width is above zero.
     */
    private String buildVolumeGrid() {
        String strLongestLength = "";

        if (mIntradayChartData != null) {
            DefaultTextStyle textStyle = mStyler.getTextFont();

            int nOldStringWidth = 0;

            if( mPreCloseMarkPrice != PriceFormatter.InvalidPricePair ) {
                int nTempStringWidth = TextDrawer.measureTextWidth(textStyle, mPreCloseMarkPrice.second);
                if( nTempStringWidth > 0 ) {
                    strLongestLength = mPreCloseMarkPrice.second;
                    nOldStringWidth = nTempStringWidth;
                }
            }

            if (mGridPrice != null) {
                for (Map.Entry<Double, String> entry : mGridPrice.entrySet()) {
                    String str = entry.getValue();

                    int nTempStringWidth = TextDrawer.measureTextWidth(textStyle, str);
                    if (nTempStringWidth > nOldStringWidth) {
                        strLongestLength = str;
                        nOldStringWidth = nTempStringWidth;
                    }
                }
            }

            if (mGridVolume != null) {
                for (Map.Entry<Double, String> entry : mGridVolume.entrySet()) {
                    String str = entry.getValue();

                    int nTempStringWidth = TextDrawer.measureTextWidth(textStyle, str);
                    if (nTempStringWidth > nOldStringWidth) {
                        strLongestLength = str;
                        nOldStringWidth = nTempStringWidth;
                    }
                }
            }
        }

        return strLongestLength;
    }
}
