/*
 * Draws one series as vertical bars that rise from the bottom of the frame, coloured by whether
 * each value went up or down against the next entry. drawMarkers walks the point map of the series
 * and picks one of two colour sets for each index from the boolean array that
 * createReadingDataBitmap builds from row 0 of mModelID. Then it calls drawBox once per point.
 * Name, scale and position lookups all resolve to the single shared mPricePosition.
 */
package com.garnebex.djtamodule.ta.indicator;

import android.graphics.Canvas;
import android.graphics.Point;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries;

import java.util.Map;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultBoxStyle;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;
import app.chart2.IndicatorType;

public class BarChartIndicator extends ArrowIndicatorRenderer {
    protected String mPercent = "Error Unit";
    /**
     * Model whose row 0 values decide the rise/fall colouring in createReadingDataBitmap.
     */
    protected IndicatorType mModelID = IndicatorType.MID_None;

    public BarChartIndicator(ChartSettings setting) {
        super(setting);
    }

    @Override
    public void initLineColors() {
        // Created only on the first call; later calls keep the existing formatter.
        if (mPriceGridFormatter == null) {
            mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
        }
    }

    @Override
    public String getIndicatorName(int position) {
        // No label is shown for any position.
        return EmptyString;
    }

    @Override
    protected BaseIndicatorRenderer.DrawMode getDrawMode(int positionIdx) {
        // Every series index is drawn as bars.
        return BaseIndicatorRenderer.DrawMode.bar;
    }

    @Override
    protected IndicatorSeries getPositionFor(int pos) {
        // All positions share the one price scale.
        return mPricePosition;
    }

    @Override
    protected IndicatorSeries getPricePosition() {
        return mPricePosition;
    }

    @Override
    protected void drawMarkers(Canvas canvas, int rangeIdx, PointSeries series) {
        // Bar width comes from the time axis, so each box fills one time slot.
        int boxWidth = mTimePosition.getBarWidth();
        // Rebuilt on every draw, so colours follow the current data.
        boolean[] readingData = createReadingDataBitmap();
        DefaultBoxStyle boxStyle = new DefaultBoxStyle();
        boxStyle.setPadding(0, 0, 0, 0);
        ColorPair boxColors = new ColorPair();
        Map<Integer, Pair2<PointSeries.PointTrend, Point>> points = series.getPointMap();

        if (points.size() <= 0)
            return;

        int mFrameRectBottom = mFrameRect.bottom;
        int idx = 0, countArr = readingData.length;
        int boxHeight = 0;

        for (Map.Entry<Integer, Pair2<PointSeries.PointTrend, Point>> entry : points.entrySet()) {

            idx = entry.getKey();

            Pair2<PointSeries.PointTrend, Point> tuple = entry.getValue();
            Point pt = tuple.second;

            // Reference comparison: points that are the shared EmptyPoint placeholder are skipped.
            if(pt == EmptyPoint)
                continue;

            int x = pt.x;
            int y = pt.y;

            // Centre/bottom alignment makes the box sit centred on x and grow upward from the
            // bottom y passed to drawBox.
            boxStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.BOTTOM);

            // Indices past the end of the array take the rising colours, the same as the last
            // entry.
            if (idx < countArr) {
                if (readingData[idx]) {
                    boxColors = mStyler.getAxisUi();
                    boxStyle.setRectColor(mStyler.getPaddingTop());
                } else {
                    boxColors = mStyler.getLabelUi();
                    boxStyle.setRectColor(mStyler.getPaddingBottom());
                }
            } else {
                boxColors = mStyler.getAxisUi();
                boxStyle.setRectColor(mStyler.getPaddingTop());
            }

            // Example: frame bottom 400, y 250 gives 150; a point at y 400 gives 0, which is
            // raised to oneDpPixel so flat values still show a sliver.
            boxHeight = Math.abs(mFrameRectBottom - y);
            if (boxHeight < oneDpPixel) {
                boxHeight = oneDpPixel;
            }

            drawBox(canvas, boxStyle, x, mFrameRectBottom, boxWidth, boxHeight, boxColors);

        }
    }

    // true marks a value rising against the next one; ties take the next entry's flag
    private boolean[] createReadingDataBitmap() {
        // A zero count yields an empty array, so every point then takes the rising colours in
        // drawMarkers.
        int volumeCount = mTADataAgent.getIndex(mModelID, 0);
        final boolean[] bitsColor = new boolean[volumeCount];
        for (int i = volumeCount - 1; i >= 0; i--) {
            bitsColor[i] = false;
            // The last entry has no successor to compare with, so it is marked rising.
            if (i == (volumeCount - 1)) {
                bitsColor[i] = true;
                continue;
            }

            // Example: 10 at i against 8 at i+1 gives true. An equal pair copies the flag at i+1,
            // which is already set because the loop runs downward.
            double lastPrice = mTADataAgent.getValue(mModelID, 0, i);
            double lastTick = mTADataAgent.getValue(mModelID, 0, i+1);

            if (lastPrice > lastTick) {
                bitsColor[i] = true;
            } else if (lastPrice < lastTick) {
                bitsColor[i] = false;
            } else {
                bitsColor[i] = bitsColor[i + 1];
            }
        }

        return bitsColor;
    }
}
