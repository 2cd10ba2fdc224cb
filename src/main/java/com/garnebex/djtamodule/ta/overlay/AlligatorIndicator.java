/*
 * Supplies the legend text and line colours for a three-line overlay. The drawing itself comes
 * from BaseIndicatorPainter, because drawIndicatorContent adds nothing. The constructor fills two
 * static arrays from ThemeManager, labels first and then colours. getIndicatorName and
 * getLineColor look entries up by line index 0 to 2, in jaw, tooth, lip order.
 */
package com.garnebex.djtamodule.ta.overlay;

import android.graphics.Canvas;

import app.chart.ChartSettings;
import com.resources.chart.ChartResources.IndicatorColorRes;
import com.resources.chart.ChartResources.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djtamodule.ta.indicator.draw.BaseIndicatorPainter;

public class AlligatorIndicator extends BaseIndicatorPainter {

    /**
     * Shared by every instance and filled on first construction only, so positions 0, 1 and 2 must
     * stay in step with lineColor.
     */
    private static String lineName[] = null;

    public AlligatorIndicator( ChartSettings styler) {
        super(styler);

        initLineColors();
        createReadingDataBitmap();
    }

    private static int lineColor[] = null;

    /**
     * Despite its name, this loads the three label strings, not colours, and the null check makes
     * it run once per process.
     */
    private static void initLineColors(){

        if (lineName == null) {
            lineName = new String[3];
            lineName[0] = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_AligatorJaw);
            lineName[1] = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_AligatorTooth);
            lineName[2] = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_AligatorLip);
        }
    }

    /**
     * Loads the three line colours from the theme's foreground values, once, guarded by the null
     * check.
     */
    private static void createReadingDataBitmap() {
        if (lineColor == null) {
            lineColor = new int[3];
            lineColor[0] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_Alligator_Jaw).foreground;
            lineColor[1] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_Alligator_Teeth).foreground;
            lineColor[2] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_Alligator_Lip).foreground;
        }
    }

    /**
     * Any index outside 0 to 2 throws ArrayIndexOutOfBoundsException, as does getLineColor.
     */
    @Override
    public String getIndicatorName(int lineIndex) {
        return lineName[lineIndex];
    }

    @Override
    public int getLineColor(int lineIndex){
        return lineColor[lineIndex];
    }

    @Override
    public void drawIndicatorContent(Canvas canvas) {

    }
}
