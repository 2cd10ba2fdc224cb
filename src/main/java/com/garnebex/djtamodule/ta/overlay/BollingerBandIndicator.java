/*
 * Provides the legend labels and colours for a band overlay made of a middle average plus upper
 * and lower lines, drawn by LineIndicatorPainter. Labels combine three theme format strings with
 * the parameters in mParam, cast to TAParam_BBand. Colours come from a four-entry static array.
 * Both caches are static and filled on first construction, so every instance shares them.
 */
package com.garnebex.djtamodule.ta.overlay;

import android.graphics.Canvas;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;
import com.resources.chart.ChartResources.IndicatorColorRes;
import com.resources.chart.ChartResources.IndicatorStringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djtamodule.ta.indicator.draw.LineIndicatorPainter;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_BBand;

public class BollingerBandIndicator extends LineIndicatorPainter {

    public BollingerBandIndicator( ChartSettings styler){
        super(styler);

        initLineColors();
        createReadingDataBitmap();
    }

    /**
     * Format strings for the upper, middle and lower labels. All three are set together, so
     * checking UpFormatString alone is enough.
     */
    private static String UpFormatString = null;
    private static String MAFormatString = null;
    private static String DownFormatString = null;

    private static void initLineColors(){
        if (UpFormatString == null){
            UpFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_BBand_LookupUB);
            MAFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_BBand_LookupMA);
            DownFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_BBand_LookupDB);
        }
    }
    /**
     * Index 0 colours the average line, and indices 1 to 3 colour the band lines.
     */
    private static int lineColor[] = null;

    private static void createReadingDataBitmap() {
        if (lineColor == null) {
            lineColor = new int[4];
            lineColor[0] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_Indicator1).foreground;
            lineColor[1] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_BBand_Indicator1).foreground;
            lineColor[2] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_BBand_Indicator2).foreground;
            lineColor[3] = ThemeManager.getInstance().getUiColor(IndicatorColorRes.color_TAC_BBand_Indicator3).foreground;
        }
    }

    /**
     * Multiplies the per-step percentage by the step number and formats the product as an amount;
     * for example, 2.0 at step 2 gives 4.0.
     */
    private String formatPercent(float percent, int lineIndex) {

        return VolumeFormatter.formatAmount(percent * lineIndex);
    }

    /**
     * Index 0 is the average, labelled with its period. Indices up to half of getLineCount() are
     * upper lines. The rest are lower lines, whose step restarts at 1 because 3 is subtracted. For
     * example, with getLineCount() of 7, index 2 gets upPercent times 2 and index 5 gets
     * downPercent times 2.
     */
    @Override
    public String getIndicatorName(int lineIndex) {

        TAParam_BBand mParam = (TAParam_BBand) super.mParam;
        if (lineIndex == 0) {
            return String.format(MAFormatString, "" + mParam.m_period);
        } else if (lineIndex <= (mParam.getLineCount() / 2)) {
            return String.format(UpFormatString, formatPercent(mParam.m_upPercent, lineIndex));
        } else {
            return String.format(DownFormatString, formatPercent(mParam.m_downPercent, lineIndex - 3));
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
