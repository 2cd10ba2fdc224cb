/*
 * Provides the legend labels and colours for a channel overlay: a moving average with upper and
 * lower offset lines, drawn by LineIndicatorPainter. Labels are built from three theme format
 * strings and the TAParam_MAChannel values in mParam. Colours come from a static four-entry array.
 * Both caches are filled on first construction and shared by every instance.
 */
package com.garnebex.djtamodule.ta.overlay;

import android.graphics.Canvas;

import app.chart.ChartSettings;
import com.resources.chart.ChartResources.IndicatorColorRes;
import com.resources.chart.ChartResources.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djtamodule.ta.indicator.draw.LineIndicatorPainter;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_MAChannel;

public class MaChannelIndicator extends LineIndicatorPainter {

    public MaChannelIndicator(ChartSettings styler){
        super(styler);

        initLineColors();
        createReadingDataBitmap();
    }

    /**
     * All three are set together in initLineColors, so the null test on UpFormatString covers them
     * all.
     */
    private static String UpFormatString = null;
    private static String MAFormatString = null;
    private static String DownFormatString = null;

    private static void initLineColors(){

        if (UpFormatString == null){
            UpFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MAChannel_LookupUB);
            MAFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MAChannel_LookupMA);
            DownFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_MAChannel_LookupDB);
        }
    }
    /**
     * Index 0 colours the average, and indices 1 to 3 colour the offset lines.
     */
    private static int lineColor[] = null;

    private static void createReadingDataBitmap() {
        if (lineColor == null) {
            lineColor = new int[4];
            lineColor[0] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_MATrack_MA).foreground;
            lineColor[1] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_MATrack_UB1).foreground;
            lineColor[2] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_MATrack_UB2).foreground;
            lineColor[3] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_MATrack_UB3).foreground;
        }
    }

    /**
     * Index 0 shows the period. Indices up to half of getLineCount() show upPercent times the
     * index, and the rest show downPercent times the index minus 3. Unlike the Bollinger labels,
     * the raw product goes straight into String.format, so the format strings decide how it
     * prints; with an upPercent of 1.5, index 2 passes 3.0.
     */
    @Override
    public String getIndicatorName(int lineIndex) {

        TAParam_MAChannel mParam = (TAParam_MAChannel) super.mParam;
        if (lineIndex == 0) {
            return String.format(MAFormatString, mParam.m_period);
        } else if (lineIndex <= (mParam.getLineCount() / 2)) {
            return String.format(UpFormatString, mParam.m_upPercent * lineIndex);
        } else {
            return String.format(DownFormatString, mParam.m_downPercent * (lineIndex - 3));
        }
    }

    @Override
    public int getLineColor(int lineIndex){
        return lineColor[lineIndex];
    }

    @Override
    public void drawIndicatorContent(Canvas canvas) {

    }
}
