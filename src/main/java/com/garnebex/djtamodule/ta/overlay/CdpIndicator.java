package com.garnebex.djtamodule.ta.overlay;

import android.graphics.Canvas;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.resources.chart.ChartResources.IndicatorColorRes;
import com.resources.chart.ChartResources.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.ta.indicator.draw.BaseIndicatorPainter;

public class CdpIndicator extends BaseIndicatorPainter {

    /**
     * Shared across instances, and position i must match position i of lineColor.
     */
    private static String lineName[] = null;

    public CdpIndicator(ChartSettings styler) {
        super(styler);
        initLineColors();
        createNoDataBitmap();
        createReadingDataBitmap();
    }

    private static int lineColor[] = null;

    /**
     * Loads the five label strings, and only while lineName is still null.
     */
    private static void initLineColors() {

        if (lineName == null){
            lineName = new String[5];
            lineName[0] = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_CDP_AH);
            lineName[1] = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_CDP_NH);
            lineName[2] = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_CDP_CDP);
            lineName[3] = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_CDP_NL);
            lineName[4] = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_CDP_AL);
        }
    }

    /**
     * Loads the five foreground colours in the same order as the labels, guarded by its own null
     * check.
     */
    private static void createReadingDataBitmap() {
        if (lineColor == null) {
            lineColor = new int[5];
            lineColor[0] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_CDP_AH).foreground;
            lineColor[1] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_CDP_NH).foreground;
            lineColor[2] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_CDP_CDP).foreground;
            lineColor[3] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_CDP_NL).foreground;
            lineColor[4] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_CDP_AL).foreground;
        }
    }

    @Override
    public String getIndicatorName(int lineIndex) {
        return lineName[lineIndex];
    }

    @Override
    public int getLineColor(int lineIndex) {
        return lineColor[lineIndex];
    }

    /**
     * Every line is formatted the same way, whatever lineIndex is. The first element is the text
     * from VolumeFormatter.formatAmount, and the second is always empty.
     */
    @Override
    protected Pair2<String, String> formatValue(double value, int lineIndex) {
        return Pair2.of(VolumeFormatter.formatAmount(value), "");
    }

    /**
     * Has no body, so the constructor's call to it changes nothing.
     */
    private static void createNoDataBitmap() {
    }

    @Override
    public void drawIndicatorContent(Canvas canvas) {

    }
}
