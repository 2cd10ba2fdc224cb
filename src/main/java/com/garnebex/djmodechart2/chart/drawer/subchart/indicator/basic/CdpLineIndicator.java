package com.garnebex.djmodechart2.chart.drawer.subchart.indicator.basic;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Point;

import app.chart.ChartSettings;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djmodechart2.AppResources;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.LineIndicator;
import com.garnebex.djmodechart2.chart.drawer.subchart.indicator.ValuePointStore;

import java.util.ArrayList;

/**
 * 逆勢操作指標(CDP)
 */
public class CdpLineIndicator extends LineIndicator {
    /**
     * Blank title returned for any index beyond the four CDP labels.
     */
    private static String LookupFormatString;
    private static String LookupString_AH;
    private static String LookupString_NH;
    private static String LookupString_NL;
    private static String LookupString_AL;

    public CdpLineIndicator(ChartSettings settings, boolean tatWithTick) {
        super(settings, tatWithTick);

        initStrings();
    }

    /**
     * Each field is filled only while null, so the text read on the first construction stays in
     * use for the life of the class, even if the theme text changes later.
     */
    private static void initStrings() {
        if (null == LookupFormatString)
            LookupFormatString = " ";
        if (null == LookupString_AH)
            LookupString_AH = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_Chart_CDP_AH) + " ";
        if (null == LookupString_NH)
            LookupString_NH = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_Chart_CDP_NH) + " ";
        if (null == LookupString_NL)
            LookupString_NL = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_Chart_CDP_NL) + " ";
        if (null == LookupString_AL)
            LookupString_AL = ThemeManager.getInstance().getUIText(AppResources.ChartStrings.string_Chart_CDP_AL) + " ";
    }

    @Override
    public String getTitle(int i) {
        // Index 0 to 3 map to the AH, NH, NL and AL labels in that order, each with a trailing
        // space; any other index, including a negative one, gets a single space.
        if (0 == i)
            return LookupString_AH;
        else if (1 == i)
            return LookupString_NH;
        else if (2 == i)
            return LookupString_NL;
        else if (3 == i)
            return LookupString_AL;
        else
            return LookupFormatString;
    }

    @Override
    public void drawContent(Canvas canvas) {
        super.drawContent(canvas);
    }

    @Override
    public void drawOverlay(Canvas canvas) {
    }

    @Override
    protected void drawLine(Canvas canvas, int line, ValuePointStore pointStore) {

        ArrayList<Pair2<ValuePointStore.Trend, Point>> ptlist = pointStore.getValuePoints();
        if (ptlist.size() > 0) {
            Paint linePaint = new Paint();
            // Stroke is half the styler width and at least 1: width 5 gives 2, and width 1 gives
            // 0, which becomes 1.
            int n = mStyler.getWidth() / 2;
            int strokeWidth = (0 >= n) ? 1 : n;
            linePaint.setAntiAlias(true);
            linePaint.setStrokeWidth(strokeWidth);
            linePaint.setStyle(Paint.Style.STROKE);
            linePaint.setDither(true);
            linePaint.setStrokeCap(Paint.Cap.ROUND);

            linePaint.setColor(getLineColor(0));

            Path lpath = new Path();
            lpath.moveTo(ptlist.get(0).second.x, ptlist.get(0).second.y);
            for (int i = 0; i < ptlist.size(); ++i) {
                lpath.lineTo(ptlist.get(i).second.x, ptlist.get(i).second.y);
            }

            if (ptlist.size() > 0) {
                Point pt = ptlist.get(0).second;
                // 在第一個點的高度橫跨整個價格區畫一條直線
                canvas.drawLine(mCoordinatePriceRect.left, pt.y, mCoordinatePriceRect.right, pt.y, linePaint);
            }

            // The path is drawn after the horizontal line, so it appears over it where they cross.
            canvas.drawPath(lpath, linePaint);

        }
    }
}
