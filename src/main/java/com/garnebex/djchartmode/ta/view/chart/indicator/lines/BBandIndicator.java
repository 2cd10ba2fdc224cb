/*
 * Names and colors the lines of a Bollinger band indicator drawn by LineIndicator. The three
 * format strings and a four-entry color table are loaded once from ThemeManager into statics on
 * first construction. formatLabel reads the current TAParam_BBand. Index 0 is the moving average.
 * Indices up to half the line count are upper bands, and the rest are lower bands. Each band is
 * labelled with its percent times a multiple.
 */
package com.garnebex.djchartmode.ta.view.chart.indicator.lines;

import android.graphics.Canvas;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

import com.garnebex.djchartmode.ta.indicator.LineIndicator;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.ta.param.TAParam_BBand;
import com.garnebex.resource.AppResources.ColorRes;
import com.garnebex.resource.AppResources.StringRes;

public class BBandIndicator extends LineIndicator
{
    private static String UpFormatString;
    private static String MAFormatString;
    private static String DownFormatString;

    private static int[] lineColor;

    public BBandIndicator(ChartSettings settings)
    {
        super(settings);
        initStrings();
        initLineColors();
    }

    private static void initStrings()
    {
        if (UpFormatString == null)
        {
            UpFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_BBand_LookupUB);
            MAFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_BBand_LookupMA);
            DownFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_BBand_LookupDB);
        }
    }

    private static void initLineColors()
    {
        if (lineColor == null)
        {
            lineColor = new int[4];
            lineColor[0] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_Indicator1).foreground;
            lineColor[1] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_BBand_Indicator1).foreground;
            lineColor[2] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_BBand_Indicator2).foreground;
            lineColor[3] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_BBand_Indicator3).foreground;
        }
    }

    @Override
    public void drawAuxiliary(Canvas c)
    {

    }

    /**
     * Scales the percent by the band multiple before formatting it as an amount; for example,
     * value 2 with factor 3 formats 6.
     */
    private String formatAmountValue(float value, int factor)
    {
        return VolumeFormatter.formatAmount(value * factor);
    }

    @Override
    public String formatLabel(int index)
    {
        TAParam_BBand param = (TAParam_BBand) mParam;
        // The period is concatenated with an empty string, so the format string receives it as
        // text.
        if (index == 0)
        {
            return String.format(MAFormatString, param.m_period + "");
        }
        else
        {
            // Worked example: if getLineCount() gave 7, then lineCount/2 is 3. Indices 1 to 3 use
            // m_upPercent times 1, 2 and 3, and indices 4 to 6 use m_downPercent times index - 3,
            // which is again 1, 2 and 3.
            if (index <= param.getLineCount() / 2)
            {
                return String.format(UpFormatString, formatAmountValue(param.m_upPercent, index));
            }
            else
            {
                return String.format(DownFormatString, formatAmountValue(param.m_downPercent, index - 3));
            }
        }
    }

    @Override
    public int getLineColor(int index)
    {
        return lineColor[index];
    }
}
