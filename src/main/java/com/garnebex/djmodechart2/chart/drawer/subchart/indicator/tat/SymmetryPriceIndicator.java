/*
 * Adds a second price axis, a PriceAxis made on the first tap, for lines a subclass marks as bars,
 * and draws those lines as up or down boxes measured from the price-zero level. This axis follows
 * the same lifecycle as the base scale: reset clears it, handleTap recreates it, and
 * onChartTouched and onShow update it after the base scale, so a tap must come first. onHide
 * builds the inherited grid before calling initDefaultLineColors.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.tat;

import android.graphics.Canvas;
import android.graphics.Point;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment;
import com.garnebex.djmodechart2.chart.drawer.scale.PriceScale;
import com.garnebex.djmodechart2.chart.drawer.subchart.a.b.a.PriceAxis;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.ValuePointStore;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.ValuePointStore.Trend;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultBoxStyle;

import java.util.ArrayList;

public abstract class SymmetryPriceIndicator extends LineBarIndicator {
    /**
     * Null until the first tap after construction or reset; subclasses may create it in their own
     * handleTap before this one runs.
     */
    protected PriceAxis mSymbetryPricePostition;

    public SymmetryPriceIndicator(ChartSettings chart, boolean isSupport) {
        super(chart, isSupport);
    }

    @Override
    public void reset() {
        super.reset();
        mSymbetryPricePostition = null;
    }

    @Override
    public boolean handleTap(int tapX, int tapY) {

        if (mSymbetryPricePostition == null) {
            mSymbetryPricePostition = new PriceAxis(tapX, tapY, 0.2F);
        }
        return super.handleTap(tapX, tapY);
    }

    @Override
    public void onChartTouched(int x, int y) {
        super.onChartTouched(x, y);
        mSymbetryPricePostition.setRange(x, y);
    }

    @Override
    public void onShow() {
        super.onShow();
        mSymbetryPricePostition.recalculate();
    }

    @Override
    protected PriceScale getLinePosition(int lineNo) {
        PriceScale pricePosition = null;
        if (mParam.isLineEnable(lineNo)) {
            // Lines of the line type use the base scale and bar lines use this axis; any other
            // type, or a disabled line, yields null.
            DrawType type = previousTime(lineNo);
            if (type == DrawType.line)
                pricePosition = mPricePosition;
            else if (type == DrawType.bar)
                pricePosition = mSymbetryPricePostition;
            return pricePosition;
        } else
            return null;
    }

    @Override
    protected Trend getDirection(int line, double currentValue, double pointerChange) {
        // Only the sign of pointerChange matters; currentValue is ignored, and a zero change gives
        // Even, which drawBar skips.
        if (pointerChange == 0)
            return Trend.Even;
        else if (pointerChange > 0)
            return Trend.Up;
        else
            return Trend.Down;
    }

    @Override
    protected void drawBar(Canvas canvas, int lineNo,
                           ValuePointStore pointStore) {
        int width = mTimePosition.getBarWidth();
        DefaultBoxStyle style = new DefaultBoxStyle();

        style.setPadding(0, 0, 0, 0);
        ColorPair color = mStyler.getTitleUi();
        ArrayList<Pair2<Trend, Point>> values = pointStore
                .getValuePoints();
        PriceScale pricePosition = getLinePosition(lineNo);
        if (values.size() > 0 && pricePosition != null) {
            // Every bar is measured from the y of price 0 on this line's axis.
            int valueY = pricePosition.getYForPrice(0.0);
            for (int i = 0; i < values.size(); i++) {
                Point point = values.get(i).second;
                Trend direction = values.get(i).first;
                // Empty points and Even trends draw nothing; each drawn point is Up or Down and
                // sets both the color and the box style before drawBox.
                if (point != EmptyPoint && direction != Trend.Even) {
                    int valueX = point.x;
                    int y = point.y;

                    if (direction == Trend.Up) {
                        color = mStyler.getAxisUi();
                        style.setRectColor(mStyler.getPaddingTop());
                        style.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.BOTTOM);
                    } else if (direction == Trend.Down) {
                        color = mStyler.getLabelUi();
                        style.setRectColor(mStyler.getPaddingBottom());
                        style.setAlignment(Alignment.HorizontalAlignment.CENTER, Alignment.VerticalAlignment.TOP);
                    }
                    int barHeight = Math.abs(valueY - y);
                    // Keeps tiny values visible: a point at the baseline gives barHeight 0 and is
                    // still drawn oneDpPixel tall.
                    int h = barHeight < oneDpPixel ? oneDpPixel : barHeight;
                    drawBox(canvas, style, valueX, valueY, width, h, color);
                }
            }
        }
    }

    @Override
    public void onHide() {
        super.onHide();
        initDefaultLineColors();
    }
}
