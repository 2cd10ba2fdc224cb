/*
 * Draws reference-product lines in a half-transparent form of the theme's foreground color. A
 * single stored point becomes a circle, while more points become the path built by the base class.
 * Five titles (time, price, rise, volume, total volume) are read from theme UI text per instance
 * in the constructor. Values for those same five indices are formatted with units by
 * IndicatorUnitFormatter, passing mIsOddMode.
 */
package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.basic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import app.chart.ChartSettings;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.IndicatorUnitFormatter;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.LineIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.ValuePointStore;

import java.util.ArrayList;

/**
 * 參考商品指標
 */
public class RefProductIndicator extends LineIndicator {
    private static String LookupFormatString;

    /**
     * Title labels, each with a trailing space, fixed at construction from the theme's UI text and
     * not shared between instances.
     */
    protected final String mTime;
    protected final String mPrice;
    protected final String mRise;
    protected final String mVolume;
    protected final String mTotalVolume;

    public RefProductIndicator(ChartSettings settings, boolean tatWithTick) {
        super(settings, tatWithTick);

        mTime = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_TAT_RefProduct_Time) + " ";
        mPrice = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_TAT_RefProduct_Price) + " ";
        mRise = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_TAT_RefProduct_Rise) + " ";
        mVolume = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_TAT_RefProduct_Volume) + " ";
        mTotalVolume = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_TAT_RefProduct_TotalVolume) + " ";

        initStrings();
    }

    private static void initStrings() {
        if (null == LookupFormatString)
            LookupFormatString = " ";
    }

    @Override
    public String getTitle(int i) {
        // Indices 0 to 4 map to the five labels in declaration order; any other index gets
        // EmptyString.
        if (0 == i)
            return mTime;
        else if (1 == i)
            return mPrice;
        else if (2 == i)
            return mRise;
        else if (3 == i)
            return mVolume;
        else if (4 == i)
            return mTotalVolume;
        else
            return EmptyString;
    }

    @Override
    public int getLineColor(int lineIndex) {
        // 所有線全部使用顏色設定的前景色
        return ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_WholeOdd).foreground;
    }

    @Override
    protected Path buildPath(ArrayList<Pair2<ValuePointStore.Trend, Point>> ptlist) {
        return super.buildPath(ptlist);
    }

    @Override
    protected Pair2<String, String> formatValue(double value, int indicatorIndex) {
        // Indices outside 0 to 4 fall back to the raw double as text with an empty unit, e.g. 12.5
        // becomes "12.5" and "".
        if (0 <= indicatorIndex && 4 >= indicatorIndex)
            return IndicatorUnitFormatter.formatWithUnit(indicatorIndex, value, mIsOddMode);
        else
            return new Pair2<String, String>(value + "", "");
    }

    @Override
    protected void drawLine(Canvas canvas, int line, ValuePointStore pointStore) {

        ArrayList<Pair2<ValuePointStore.Trend, Point>> ptlist = pointStore.getValuePoints();
        if (ptlist.size() > 0) {
            Paint linePaint = new Paint();
            int width = mStyler.getWidth();
            linePaint.setAntiAlias(true);
            // The stroke uses the full styler width, which also sets the radius of the
            // single-point circle below.
            linePaint.setStrokeWidth(width);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setDither(true);
            linePaint.setStrokeCap(Paint.Cap.ROUND);

            linePaint.setColor(previousTime(line));

            // One point cannot form a path segment, so a circle of radius width/2 is drawn at it
            // with the same stroke paint.
            if (1 == ptlist.size()) {
                canvas.drawCircle(ptlist.get(0).second.x, ptlist.get(0).second.y, (float) (width) / 2, linePaint);
            } else {
                canvas.drawPath(buildPath(ptlist), linePaint);
            }
        }
    }

    /**
     * Keeps the RGB bits of the theme foreground and sets alpha to 0x80, about half opacity:
     * 0xFF336699 becomes 0x80336699. The line argument is not used, so every line gets the same
     * color.
     */
    public int previousTime(int line) {
        int color = ThemeManager.getInstance().getUiColor(AppResources.ColorRes.color_TAC_WholeOdd).foreground;
        return color & 0xFFFFFF | 0x80000000;
    }

    /**
     * Nothing is drawn over the chart for this indicator.
     */
    @Override
    public void drawOverlay(Canvas canvas) {

    }
}
