/*
 * Labels and colors a SAR dot indicator drawn by DotIndicator. The label is one format string
 * filled with the start, accumulate and highest values from TAParam_SAR, so it is the same for
 * every index. Only one color is loaded, so 0 is the only valid index for getLineColor.
 */
package com.garnebex.djchartmode.ta.view.chart.indicator.lines;

import android.graphics.Canvas;

import app.chart.ChartSettings;
import app.chart.style.api.DefaultTextStyle;

import com.garnebex.djchartmode.ta.indicator.DotIndicator;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.ta.param.TAParam_SAR;
import com.garnebex.resource.AppResources.ColorRes;
import com.garnebex.resource.AppResources.StringRes;

public class SarIndicator extends DotIndicator
{
    private static String LookupFormatString;
    /**
     * Read when the class is loaded rather than lazily, so ThemeManager must be ready by then.
     */
    private static int titleFontColor = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Default).foreground;
    private static int[] lineColor;

    public SarIndicator(ChartSettings settings)
    {
        super(settings);
        initStrings();
        initLineColors();
    }

    private static void initStrings()
    {
        if (LookupFormatString == null)
        {
            LookupFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_SAR_Lookup);
        }
    }

    private static void initLineColors()
    {
        if (lineColor == null)
        {
            lineColor = new int[1];
            lineColor[0] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_SAR).foreground;
        }
    }

    @Override
    public String formatLabel(int index)
    {
        TAParam_SAR param = (TAParam_SAR) mParam;
        return String.format(LookupFormatString, param.mStart, param.mAccumulate, param.mHighest);
    }

    @Override
    public int getLineColor(int index)
    {
        return lineColor[index];
    }

    @Override
    public DefaultTextStyle getLineStyle(int index)
    {
        // Takes paint6 from the styler and sets its text color to the default color before
        // returning it.
        DefaultTextStyle info = mStyler.getPaint6();
        info.setTextColor(titleFontColor);
        return info;
    }

    @Override
    public void drawAuxiliary(Canvas c)
    {

    }
}
