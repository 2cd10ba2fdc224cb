/*
 * Two-line renderer for the %B value and its moving average. Both values are formatted as amounts.
 * Names come from two static format strings loaded once and filled with the periods from the
 * TAParam_PercentB held in mParam.
 */
package com.garnebex.djtamodule.ta.indicator;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_PercentB;
import com.tamodule.res.TAResources.IndicatorStringRes;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

public class PercentBIndicator extends PriceGridRenderer {

    private static String PercentBFormatString;
    private static String MAFormatString;

    public PercentBIndicator(ChartSettings setting) {
        super(setting);
        PercentBIndicator.this.initFormatStrings();
    }


    /**
     * Both strings are loaded together, guarded only by the first one being null.
     */
    private void initFormatStrings() {
        if (PercentBFormatString == null) {
            // A trailing space is appended to each format so the value follows after a gap.
            PercentBFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_PercentB) + " ";
            MAFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_PercentBMA) + " ";
        }
    }

    @Override
    protected Pair2<String, String> formatValue(double value, int position) {
        return Pair2.of(VolumeFormatter.formatAmount(value), "");
    }

    @Override
    public String getIndicatorName(int position) {
        // mParam must hold a TAParam_PercentB, otherwise the cast throws ClassCastException.
        TAParam_PercentB param = (TAParam_PercentB) mParam;
        int timePeriod = param.m_period;
        int // average of %B
                timePeriodMA = param.m_maFreq;

        // Position 0 uses m_period, position 1 uses m_maFreq, and any other position gets an empty
        // name.
        if (position == 0)
            return String.format(PercentBFormatString, timePeriod);
        else if (position == 1)
            return String.format(MAFormatString, timePeriodMA);

        return EmptyString;
    }
}
