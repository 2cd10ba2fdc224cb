/*
 * Supplies the three labels and colors of an Alligator line indicator; the line drawing itself
 * comes from BaseLineIndicator. The constructor fills two static arrays from ThemeManager the
 * first time an instance is built, and later instances reuse them. formatLabel and getLineColor
 * read these arrays by line index, so 0 to 2 are the valid indices.
 */
package com.garnebex.djchartmode.ta.view.chart.indicator.lines;

import android.graphics.Canvas;

import app.chart.ChartSettings;

import com.garnebex.djchartmode.ta.indicator.BaseLineIndicator;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.resource.AppResources.ColorRes;
import com.garnebex.resource.AppResources.StringRes;

public class AlligatorIndicator extends BaseLineIndicator
{
    /**
     * Shared by every instance and loaded only while null, so a text or color change made in
     * ThemeManager after the first construction is not picked up.
     */
    private static String[] lineName;
    private static int[] lineColor;

    public AlligatorIndicator(ChartSettings settings)
    {
        super(settings);
        initStrings();
        initLineColors();
    }

    private static void initStrings()
    {
        if (lineName == null)
        {
            lineName = new String[3];
            lineName[0] = ThemeManager.getInstance().getUIText(StringRes.string_TAT_AligatorJaw);
            lineName[1] = ThemeManager.getInstance().getUIText(StringRes.string_TAT_AligatorTooth);
            lineName[2] = ThemeManager.getInstance().getUIText(StringRes.string_TAT_AligatorLip);
        }
    }

    private static void initLineColors()
    {
        if (lineColor == null)
        {
            lineColor = new int[3];
            lineColor[0] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Alligator_Jaw).foreground;
            lineColor[1] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Alligator_Teeth).foreground;
            lineColor[2] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Alligator_Lip).foreground;
        }
    }

    /**
     * No drawing is added beyond what the base class does.
     */
    @Override
    public void drawAuxiliary(Canvas c)
    {

    }

    @Override
    public String formatLabel(int index)
    {
        return lineName[index];
    }

    @Override
    public int getLineColor(int index)
    {
        return lineColor[index];
    }
}
