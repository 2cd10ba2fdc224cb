/*
 * Labels a KDJ panel with four series, K, D, J and RSV, formatted as percentages, with grid
 * handling left to PriceGridDrawer.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import com.garnebex.djcoreview.ta.param.TAParam_KDJ;
import com.garnebex.res.AppResources.StringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

public class KDJIndicator extends PriceGridDrawer {

    private static String KFormatString;
    private static String DFormatString;
    private static String RSVFormatStirng;
    private static String JFormatString;

    public KDJIndicator(ChartSettings chartSettings) {
        super(chartSettings);
        initLineColors();
    }

    /**
     * Loads all four label texts once into static fields shared by every instance, guarded by the
     * test on KFormatString.
     */
    private void initLineColors() {
        if (KFormatString == null) {
            KFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_KDJ_Lookup_K);
            DFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_KDJ_Lookup_D);
            RSVFormatStirng = ThemeManager.getInstance().getUIText(StringRes.string_TAT_KDJ_Lookup_RSV);
            JFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_KDJ_Lookup_J);
        }
    }


    /**
     * Every series is shown as a percentage.
     */
    @Override
    protected Pair2<String, String> formatValue(double value, int index) {
        return VolumeFormatter.formatPercent(value);
    }

    /**
     * J, at index 2, is returned unformatted, while RSV sits at index 3 after it; K and D add
     * mRSVWeight and mKWeight after the day count.
     */
    @Override
    public String formatLabel(int index) {
        TAParam_KDJ param = (TAParam_KDJ) (mParam);
        if (index == 0) {
            return String.format(KFormatString, param.mDay, param.mRSVWeight);
        } else if (index == 1) {
            return String.format(DFormatString, param.mDay, param.mKWeight);
        } else if (index == 2) {
            return JFormatString;
        } else if (index == 3) {
            return String.format(RSVFormatStirng, param.mDay);
        }
        return EmptyString;
    }
}
