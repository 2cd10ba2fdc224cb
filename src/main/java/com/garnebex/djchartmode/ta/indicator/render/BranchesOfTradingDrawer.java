/*
 * Draws one indicator as bars in a single theme colour, each measured from the bottom edge of the
 * frame, with a one-line legend naming the indicator. Every line, the range extension and the grid
 * labels all use the inherited mPricePosition. Grid values are formatted by an
 * AlternateScaledTickCalculator created on first use.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import android.graphics.Canvas;
import android.graphics.Point;

import java.util.Map;

import com.garnebex.res.AppResources;
import com.garnebex.djcore.data.uiconfig.ColorPair;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.view.draw.Alignment.HorizontalAlignment;
import com.garnebex.djcoreview.view.draw.Alignment.VerticalAlignment;
import com.garnebex.djchartmode.ta.indicator.IndicatorPoints;
import com.garnebex.djchartmode.ta.indicator.IndicatorPoints.Trend;
import app.chart.ChartSettings;
import app.chart.style.api.DefaultBoxStyle;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;

/**
 * BranchesOfTrading 指標<br> 副圖
 */
public class BranchesOfTradingDrawer extends PriceLabelIndicator
{
    protected final String mBranchesOfTrading;          // 指標名稱

    public BranchesOfTradingDrawer(ChartSettings csettings)
    {
        super(csettings);

        // Read from the theme for each instance, unlike the static strings of the other drawers.
        mBranchesOfTrading = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_BranchesOfTrading);
    }

    /**
     * 建立格線價格的格式器
     */
    @Override
    public void initStrings()
    {
        // Replaces the base class's default formatter; the null check keeps the first one created.
        if (mPriceGridFormatter == null)
            mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
    }

    /**
     * 顯示的Label
     * @param line 第幾行
     */
    @Override
    public String formatLabel(int line)
    {
        if (line == 0)
        {
            return mBranchesOfTrading + " ";
        }

        return EmptyString;
    }

    /**
     * 取得對應line的繪製型態
     * @param line 對照哪一條線
     * @return 繪製的型態
     */
    @Override
    protected DrawType getDrawType(int line)
    {
        // Every line is drawn as bars.
        return DrawType.bar;
    }

    /**
     * 取得對應繪製的Line的價格範圍
     * @param line 對照哪一條線
     */
    @Override
    protected IndicatorSeries getPositionForLine(int line)
    {
        // Each line extends the same scale that is used for the grid labels.
        return mPricePosition;
    }

    /**
     * 取得繪製的價格座標
     * @return 繪製的Line的格線
     */
    @Override
    protected IndicatorSeries getPricePosition()
    {
        return mPricePosition;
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
        ColorPair usedColor = new ColorPair();

        Map<Integer, Pair2<Trend, Point>> pointMap = point.getPointMap();

        int locationValue;

        if (pointMap.size() > 0)
        {
            // The baseline is the frame's bottom rather than a zero level, so each bar's height is
            // the point's distance from the bottom.
            locationValue = mFrameRect.bottom;

            // 繪製線
            for (Map.Entry<Integer, Pair2<Trend, Point>> entry : pointMap.entrySet())
            {
                Pair2<Trend, Point> pair2 = entry.getValue();

                Point pt = pair2.second;
                // Only points equal to EmptyPoint are skipped; no trend is checked, so every other
                // point is drawn in the same colour.
                if (pt != EmptyPoint)
                {
                    int x = pt.x;
                    int y = pt.y;

                    boxParam.setAlignment(HorizontalAlignment.CENTER, VerticalAlignment.BOTTOM);
                    usedColor = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_BranchesOfTradingIndicator);
                    boxParam.setRectColor(mStyler.getPaddingLeft());

                    // For example, a frame bottom of 400 and y of 250 give a height of 150; a
                    // height below oneDpPixel is raised to it.
                    int height = Math.abs(locationValue - y);

                    if (height < oneDpPixel)
                        height = oneDpPixel;

                    drawBox(canvas, boxParam, x, locationValue, barWidth, height, usedColor);
                }
            }
        }
    }
}
