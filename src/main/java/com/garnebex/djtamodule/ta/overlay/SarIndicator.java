/*
 * Supplies the legend label, colour and text style for a single-series dotted overlay drawn by
 * DotIndicatorPainter. The label fills one theme format string with the start, accumulate and
 * highest values of the TAParam_SAR in mParam. The format string and colour are static and loaded
 * on first construction.
 */
package com.garnebex.djtamodule.ta.overlay;

import android.graphics.Canvas;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultTextStyle;
import com.resources.chart.ChartResources.IndicatorColorRes;
import com.resources.chart.ChartResources.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djtamodule.ta.indicator.draw.DotIndicatorPainter;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_SAR;

public class SarIndicator extends DotIndicatorPainter {



    public SarIndicator( ChartSettings styler){
        super(styler);

        initLineColors();
        createReadingDataBitmap();
    }

    private static String LookupFormatString = null;

    private static void initLineColors(){
        if (LookupFormatString == null) {
            LookupFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_SAR_Lookup);
        }
    }
    private static int lineColor[] = null;

    private static void createReadingDataBitmap() {
        if (lineColor == null) {
            // There is one entry, so getLineColor accepts only index 0.
            lineColor = new int[1];
            lineColor[0] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_SAR).foreground;
        }
    }

    @Override
    public String getIndicatorName(int lineIndex) {

        TAParam_SAR mParam = (TAParam_SAR) super.mParam;

        // The series has a single line, so every lineIndex gets this same label.
        return String.format(LookupFormatString, mParam.mStart, mParam.mAccumulate, mParam.mHighest);
    }

    @Override
    public int getLineColor(int lineIndex){
        return lineColor[lineIndex];
    }

    /**
     * Read when the class is first loaded, so ThemeManager must be ready before SarIndicator is
     * first used.
     */
    private static int titleFontColor = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_Default).foreground;

    /**
     * Sets the default indicator colour on the style object getPaint6 returns, then returns that
     * same object. Every line therefore gets the same style and colour.
     */
    @Override
    public DefaultTextStyle getLineStyler(int lineIndex) {

        DefaultTextStyle txtStyler = this.mStyler.getPaint6();
        txtStyler.setTextColor(titleFontColor);
        return txtStyler;
    }

    @Override
    public void drawIndicatorContent(Canvas canvas) {

    }
}
