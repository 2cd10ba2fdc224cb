/*
 * Supplies labels and colors for a moving-average channel drawn by LineIndicator. The three format
 * strings and four colors are loaded once from ThemeManager into statics, with the MA color first
 * and then three upper-band colors. formatLabel reads TAParam_MAChannel from mParam and chooses
 * the center, upper or lower text according to the line index.
 */
package com.garnebex.djchartmode.ta.view.chart.indicator.lines;

import android.graphics.Canvas;

import app.chart.ChartSettings;

import com.garnebex.djchartmode.ta.indicator.LineIndicator;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.ta.param.TAParam_MAChannel;
import com.garnebex.resource.AppResources.ColorRes;
import com.garnebex.resource.AppResources.StringRes;

public class MAChannelIndicator extends LineIndicator
{
    private static String UpFormatString;
    private static String MAFormatString;
    private static String DownFormatString;

    /**
     * Index 0 holds the MA color and indices 1 to 3 the band colors; the array is shared by all
     * instances.
     */
    private static int[] lineColor;

    public MAChannelIndicator(ChartSettings settings)
    {
        super(settings);
        initStrings();
        initLineColors();
    }

    private static void initStrings()
    {
        if (UpFormatString == null)
        {
            UpFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_MAChannel_LookupUB);
            MAFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_MAChannel_LookupMA);
            DownFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_MAChannel_LookupDB);
        }
    }

    private static void initLineColors()
    {
        if (lineColor == null)
        {
            lineColor = new int[4];
            lineColor[0] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_MATrack_MA).foreground;
            lineColor[1] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_MATrack_UB1).foreground;
            lineColor[2] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_MATrack_UB2).foreground;
            lineColor[3] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_MATrack_UB3).foreground;
        }
    }

    @Override
    public void drawAuxiliary(Canvas c)
    {

    }

    @Override
    public String formatLabel(int index)
    {
        TAParam_MAChannel param = (TAParam_MAChannel) mParam;
        if (index == 0)
        {
            // Unlike the band labels, the period is passed without conversion, so the format
            // string must accept its type.
            return String.format(MAFormatString, param.m_period);
        }
        else
        {
            // Indices from 1 up to half the line count are upper bands scaled by the index; for
            // example, m_upPercent 5 at index 2 passes 10. Higher indices are lower bands with
            // multiple index - 3, so index 4 passes m_downPercent times 1.
            if (index <= param.getLineCount() / 2)
            {
                return String.format(UpFormatString, param.m_upPercent * index);
            }
            else
            {
                return String.format(DownFormatString, param.m_downPercent * (index - 3));
            }
        }
    }

    @Override
    public int getLineColor(int index)
    {
        return lineColor[index];
    }
}
