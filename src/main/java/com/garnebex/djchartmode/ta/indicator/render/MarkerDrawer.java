/*
 * Base for indicators whose bars sit on a second scale, mSymbetryPricePostition, kept alongside
 * the inherited mPricePosition. The second scale is created in onDoubleTapAt, resized in
 * onScrolled and reset in onUpdate, so onDoubleTapAt must run before the other two.
 * getPositionForLine sends line-type lines to mPricePosition and bar-type lines to the second
 * scale. drawBar draws each point as a box from that scale's zero level, coloured by the sign of
 * its value. onRelease builds the grid and then normalizes its labels.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.ArrayList;

import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djchartmode.ta.indicator.IndicatorPoints;
import com.garnebex.djchartmode.ta.indicator.IndicatorPoints.Trend;
import com.garnebex.djchartmode.ta.scale.RatePriceScale;
import app.chart.ChartSettings;
import d.a.b.a.model.IndicatorSeries;
import app.chart.style.api.DefaultBoxStyle;

/**
 * 柱狀圖使用對稱價格座標繪製的指標基本類別
 */
public abstract class MarkerDrawer extends LineBarIndicator
{
    protected RatePriceScale mSymbetryPricePostition;

    public MarkerDrawer(ChartSettings csettings)
    {
        super(csettings);
    }

    /**
     * 重置狀態
     */
    @Override
    public void resetState()
    {
        super.resetState();

        // Clearing it here lets the next onDoubleTapAt build a fresh scale for the new span.
        mSymbetryPricePostition = null;
    }

    /**
     * 建立價格座標
     * @param lowY 繪製範圍頂點
     * @param highY 繪製範圍底部
     */
    @Override
    public boolean onDoubleTapAt(int lowY, int highY)
    {
        if (mSymbetryPricePostition == null)
        {
            // Built only when absent, so later taps keep the existing scale; the 0.2f is passed to
            // RatePriceScale as given.
            mSymbetryPricePostition = new RatePriceScale(lowY, highY, 0.2f);
        }

        return super.onDoubleTapAt(lowY, highY);
    }

    /**
     * 重新設定繪製範圍
     * @param lowY 繪製範圍頂點
     * @param highY 繪製範圍底部
     */
    @Override
    public void onScrolled(int lowY, int highY)
    {
        super.onScrolled(lowY, highY);
        // Dereferenced without a check, so onDoubleTapAt must have created the scale first.
        mSymbetryPricePostition.setSpan(lowY, highY);
    }

    /**
     * 清除價格範圍
     */
    @Override
    public void onUpdate()
    {
        super.onUpdate();
        // Reset together with the inherited scale so the next hasData pass rebuilds both ranges
        // from the data.
        mSymbetryPricePostition.reset();
    }

    /**
     * 取得對應繪製的Line的價格範圍
     * @param line 對照哪一條線
     */
    @Override
    protected IndicatorSeries getPositionForLine(int line)
    {
        // A disabled line returns null, which hasData skips and which drawBar treats as nothing to
        // draw.
        if (mParam.isLineEnable(line) == true)
        {
            DrawType type = getDrawType(line);

            if (type == DrawType.line)
                return mPricePosition;
            else if (type == DrawType.bar)
                return mSymbetryPricePostition;
        }

        return null;
    }

    /**
     * 依數值的正負決定方向
     * @param index 序號
     * @param lastValue 前一個值
     * @param nextValue 判斷方向的值
     */
    @Override
    protected Trend compareDirection(int index, double lastValue, double nextValue)
    {
        // lastValue is not used; only the sign of nextValue decides, so -2.5 gives Down and 0
        // gives Even.
        if (nextValue == 0)
            return Trend.Even;
        if (nextValue > 0)
            return Trend.Up;
        else
            return Trend.Down;
    }

    /**
     * 繪製柱狀圖
     * @param canvas 繪圖的物件
     * @param index - 第幾條線
     * @param point - 繪製的點
     */
    @Override
    protected void drawBar(Canvas canvas, int index, IndicatorPoints point)
    {
        int barWidth = mTimePosition.getBarWidth();

        DefaultBoxStyle boxParam = new DefaultBoxStyle();
        boxParam.setPadding(0, 0, 0, 0);
        // Starting colour only; each drawn point replaces it according to its trend.
        ColorPair usedColor = mStyler.getTitleUi();

        ArrayList<Pair2<Trend, Point>> pointList = point.getPoints();
        IndicatorSeries position = getPositionForLine(index);

        if (pointList.size() > 0 && position != null)
        {
            // Screen y of the value 0 on the chosen scale, used as the baseline that every bar is
            // measured from.
            int locationValue = position.indexOfValue(0.0);
            // 繪製線
            for (int i = 0; i < pointList.size(); i++)
            {
                Point pt = pointList.get(i).second;
                Trend trend = pointList.get(i).first;

                // Even points, whose value is zero, are skipped, so zero values draw no bar.
                if (pt != EmptyPoint && trend != Trend.Even)
                {
                    int x = pt.x;
                    int y = pt.y;

                    // Up points use the axis colours with bottom alignment, and Down points use
                    // the label colours with top alignment, both placed at the zero baseline.
                    if (trend == Trend.Up)
                    {
                        usedColor = mStyler.getAxisUi();
                        boxParam.setRectColor(mStyler.getPaddingTop());
                        boxParam.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
                    }
                    else if (trend == Trend.Down)
                    {
                        usedColor = mStyler.getLabelUi();
                        boxParam.setRectColor(mStyler.getPaddingBottom());
                        boxParam.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.TOP);
                    }

                    // For example, baseline 200 and y 150 give height 50; a height below
                    // oneDpPixel is raised to it so the bar stays visible.
                    int height = Math.abs(locationValue - y);

                    if (height < oneDpPixel)
                        height = oneDpPixel;

                    drawBox(canvas, boxParam, x, locationValue, barWidth, height, usedColor);
                }
            }
        }
    }

    /**
     * 計算格線價格
     */
    @Override
    public void onRelease()
    {
        super.onRelease();
        // Runs after super.onRelease so the normalization sees the freshly computed grid prices.
        normalizeGridPrices();
    }
}
