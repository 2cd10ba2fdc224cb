/*
 * Labels, colors and formats the five lines of a CDP indicator on top of BaseLineIndicator's
 * drawing. Names and colors are looked up once from ThemeManager into static five-entry arrays in
 * the same AH, NH, CDP, NL, AL order, so one index selects a matching label and color. Line values
 * are shown as amounts through VolumeFormatter.
 */
package com.garnebex.djchartmode.ta.view.chart.indicator.lines;

import android.graphics.Canvas;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

import com.garnebex.djchartmode.ta.indicator.BaseLineIndicator;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.resource.AppResources.ColorRes;
import com.garnebex.resource.AppResources.StringRes;

public class CdpIndicator extends BaseLineIndicator
{
    /**
     * Both arrays are shared across instances and filled only while null; valid indices are 0 to
     * 4.
     */
    private static String[] lineName;
    private static int[] lineColor;

    public CdpIndicator(ChartSettings settings)
    {
        super(settings);
        initStrings();
        initLineColors();
        initDefaults();
    }

    private static void initStrings()
    {
        if (lineName == null)
        {
            lineName = new String[5];
            lineName[0] = ThemeManager.getInstance().getUIText(StringRes.string_TAT_CDP_AH);
            lineName[1] = ThemeManager.getInstance().getUIText(StringRes.string_TAT_CDP_NH);
            lineName[2] = ThemeManager.getInstance().getUIText(StringRes.string_TAT_CDP_CDP);
            lineName[3] = ThemeManager.getInstance().getUIText(StringRes.string_TAT_CDP_NL);
            lineName[4] = ThemeManager.getInstance().getUIText(StringRes.string_TAT_CDP_AL);
        }
    }

    private static void initLineColors()
    {
        if (lineColor == null)
        {
            lineColor = new int[5];
            lineColor[0] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_CDP_AH).foreground;
            lineColor[1] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_CDP_NH).foreground;
            lineColor[2] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_CDP_CDP).foreground;
            lineColor[3] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_CDP_NL).foreground;
            lineColor[4] = ThemeManager.getInstance().getUiColor(ColorRes.color_TAC_CDP_AL).foreground;
        }
    }

    private static void initDefaults()
    {
    }

    /**
     * No drawing is added beyond the base class lines.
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

    /**
     * Replaces the base value text: the first element is the value formatted as an amount, and the
     * second element is always an empty string.
     */
    @Override
    protected Pair2<String, String> formatValue(double value, int index)
    {
        return Pair2.of(VolumeFormatter.formatAmount(value), "");
    }

    @Override
    public int getLineColor(int index)
    {
        return lineColor[index];
    }
}
