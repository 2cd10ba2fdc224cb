/*
 * Renders three series against the one mPricePosition scale. Position 0 is drawn as bars coloured
 * by rise or fall, and positions 1 and 2 are lines labelled with the monthly and yearly ratio
 * texts. Position 0 values use the inherited formatting and the others are shown as percentages.
 * When AppConfig.mSupportMarginDayTradeRatio is set, fillLinePoints replaces the inherited
 * placement and stretches each row's visible values over the middle 80% of the scale. drawMarkers
 * colours the bars from row 0 of MID_MonthlyIncome.
 */
package com.garnebex.djtamodule.ta.indicator;

import android.graphics.Canvas;
import android.graphics.Point;

import com.garnebex.djcore.data.AppConfig;
import com.garnebex.djcore.data.model.DataConstants;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djtamodule.ta.indicator.draw.PointSeries;
import com.tamodule.res.TAResources.IndicatorStringRes;

import java.util.Map;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultBoxStyle;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;
import app.chart2.IndicatorType;
import app.chart2.VolumeFormatter;

public class MonthlyIncomeIndicator extends ArrowIndicatorRenderer {

    /**
     * Placeholder text that the constructor replaces with the localised label.
     */
    protected String mMonthlyIncome = "Error Text";
    /**
     * The trailing space separates the label from the value shown after it.
     */
    protected final String mMonthlyIncomeRatio_M = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MonthlyIncomeRatio_M) + " ";
    protected final String mMonthlyIncomeRatio_Y = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MonthlyIncomeRatio_Y) + " ";
    /**
     * Source model for the rise/fall colour array used by drawMarkers.
     */
    protected IndicatorType mModelID = IndicatorType.MID_MonthlyIncome;

    public MonthlyIncomeIndicator(ChartSettings setting) {
        super(setting);
        this.mMonthlyIncome = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MonthlyIncome);
    }

    @Override
    public void initLineColors() {
        if (mPriceGridFormatter == null) {
            mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
        }
    }

    @Override
    public String getIndicatorName(int position) {
        String strIncomeSource = EmptyString;
        // Position 0 gets a trailing space and position 2 a leading one; any other position gets
        // an empty name.
        if(position == 0)
            strIncomeSource = mMonthlyIncome + " ";
        else if(position == 1)
            strIncomeSource = mMonthlyIncomeRatio_M;
        else if(position == 2)
            strIncomeSource = " " + mMonthlyIncomeRatio_Y;

        return strIncomeSource;
    }

    @Override
    protected BaseIndicatorRenderer.DrawMode getDrawMode(int positionIdx) {
        if (positionIdx == 0)
            return BaseIndicatorRenderer.DrawMode.bar;
        else if (positionIdx == 1)
            return BaseIndicatorRenderer.DrawMode.line;
        else if (positionIdx == 2)
            return BaseIndicatorRenderer.DrawMode.line;

        return BaseIndicatorRenderer.DrawMode.none;
    }

    @Override
    protected Pair2<String, String> formatValue(double value, int position) {
        // Only position 0 uses the inherited formatting; every other position, including
        // out-of-range ones, is formatted as a percentage.
        if(position == 0)
            return super.formatValue(value, position);
        else
            return VolumeFormatter.formatPercent(value);
    }

    @Override
    protected IndicatorSeries getPositionFor(int pos) {
        // Positions 0 to 2 share one scale; any other position yields null.
        if(pos == 0)
            return mPricePosition;
        else if(pos == 1)
            return mPricePosition;
        else if(pos == 2)
            return mPricePosition;
        return null;
    }

    @Override
    protected IndicatorSeries getPricePosition() {
        return mPricePosition;
    }

    @Override
    protected void fillLinePoints(int rowIndex, int startIdx, int endIdx, PointSeries series, IndicatorSeries position) {
        // With the flag off the inherited placement is used and nothing below runs.
        if(!AppConfig.mSupportMarginDayTradeRatio)
        {
            super.fillLinePoints(rowIndex, startIdx, endIdx, series, position);
            return;
        }

        // Values are read from the model id held by mTA, not from mModelID.
        IndicatorType id = IndicatorType.fromMid(mTA.getModelId());

        double lastDate = DataConstants.INVALID_VALUE;
        Double high = Double.NEGATIVE_INFINITY;
        Double low = Double.POSITIVE_INFINITY;
        // First pass: scan from startIdx down to endIdx inclusive and find the high and low while
        // skipping INVALID_VALUE. If every value is invalid the bounds stay infinite, but the
        // second pass then adds no points.
        for (int date = startIdx; date >= endIdx; date--) {
            double value = mTADataAgent.getValue(id, rowIndex, date);

            if (value != DataConstants.INVALID_VALUE && value > high)
                high = value;

            if (value != DataConstants.INVALID_VALUE && value < low)
                low = value;
        }

        // keep a 10% margin above and below the plotted range
        Double leading_scale = 10.0;
        Double bottom_scale = 10.0;

        // The base value is treated as the upper end and the top value as the lower end; height is
        // their difference.
        double max_y = position.getBaseValue();
        double min_y = position.getTopValue();
        double height = max_y - min_y;
        // Example: base 200, top 0 gives height 200, leading 20, bottom 20, remain 160; high 50,
        // low 10 give range 40 and factor 4, so value 30 maps to 0 + 20 + 4 × 20 = 100.
        double leading = height * leading_scale / 100;
        double bottom = height * bottom_scale / 100;
        double remain = height - leading - bottom;
        // When every visible value is equal the range is zero and factor is not finite; the check
        // below keeps it from being used.
        double range = high - low;
        double factor = remain/range;

        // Half of the height, offset by min_y. It is used only when every visible value is
        // equal.
        double avgY = min_y + height/2;

        for (int date = startIdx; date >= endIdx; date--) {
            double value = mTADataAgent.getValue(id, rowIndex, date);
            if (value != DataConstants.INVALID_VALUE) {
                double adjustValue = 0;
                // The trend compares against lastDate, which holds the previous valid value and
                // starts at INVALID_VALUE.
                PointSeries.PointTrend trend = getTrendType(rowIndex, lastDate, value);
                // The x slot counts from startIdx: date equal to startIdx maps to slot 0.
                int x = mTimePosition.getXAt(startIdx - date);

                double factor_value = value-low;

                if(0 != high - low)
                {
                    adjustValue = min_y + bottom + factor * factor_value;
                }
                else
                {
                    adjustValue = avgY;
                }
                // Converts the scaled value into the pixel y of the scale.
                int index = position.indexOfValue(adjustValue);

                // Keyed by date index, so drawMarkers can match each point to its colour flag.
                series.addPoint(date, trend, new Point(x, index));
                // Only valid values update the trend reference.
                lastDate = value;
            }
        }
    }

    @Override
    protected void drawMarkers(Canvas canvas, int rangeIdx, PointSeries series) {
        int boxWidth = mTimePosition.getBarWidth();
        // Colours come from row 0 of MID_MonthlyIncome and are rebuilt on each draw.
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

            // Reference comparison skips the shared placeholder point.
            if(pt == EmptyPoint)
                continue;

            int x = pt.x;
            int y = pt.y;

            boxStyle.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.BOTTOM);

            // Indices past the array take the rising colours, like the last entry.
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

            // Height runs from the point to the frame bottom, with a minimum of oneDpPixel so
            // zero-height bars stay visible.
            boxHeight = Math.abs(mFrameRectBottom - y);
            if (boxHeight < oneDpPixel) {
                boxHeight = oneDpPixel;
            }
            drawBox(canvas, boxStyle, x, mFrameRectBottom, boxWidth, boxHeight, boxColors);
        }
    }

    // true marks a value rising against the next one; ties take the next entry's flag
    private boolean[] createReadingDataBitmap() {
        // The same downward scan as the bar renderer: the last entry is rising, each earlier one
        // compares against its successor, and ties copy the successor's flag.
        int volumeCount = mTADataAgent.getIndex(mModelID, 0);
        final boolean[] bitsColor = new boolean[volumeCount];
        for (int i = volumeCount - 1; i >= 0; i--) {
            bitsColor[i] = false;
            if (i == (volumeCount - 1)) {
                bitsColor[i] = true;
                continue;
            }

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
