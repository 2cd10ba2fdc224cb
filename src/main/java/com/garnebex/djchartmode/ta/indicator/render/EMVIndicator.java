/*
 * Supplies the labels and value text for a two-series EMV panel drawn by PriceGridDrawer. Series 0
 * is EMV and series 1 its average, and both labels take the day count from TAParam_EMV.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import com.garnebex.djcoreview.ta.param.TAParam_EMV;
import com.garnebex.res.AppResources.StringRes;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

public class EMVIndicator extends PriceGridDrawer {

    private static String EMVFormatString;
    private static String SMAFormatString;

    public EMVIndicator(ChartSettings chartSettings) {
        super(chartSettings);
        initLineColors();
    }

    /**
     * Loads both label formats once into static fields shared by every instance; only the first
     * field is tested, so both are always set together.
     */
    private void initLineColors() {
        if (EMVFormatString == null) {
            EMVFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_EMV) + " ";
            SMAFormatString = ThemeManager.getInstance().getUIText(StringRes.string_TAT_EMVA);
        }
    }

    /**
     * Values use precise volume formatting with an empty second part.
     */
    @Override
    protected Pair2<String, String> formatValue(double value, int index) {
        return Pair2.of(VolumeFormatter.formatPrecise(value), "");
    }

    /**
     * Index 0 gives the EMV label and index 1 the average; any other index gets EmptyString.
     */
    @Override
    public String formatLabel(int index) {
        TAParam_EMV param = (TAParam_EMV) (mParam);
        int day = param.mDay;
        if (index == 0) {
            return String.format(EMVFormatString, day);
        } else if (index == 1) {
            return String.format(SMAFormatString, day);
        }
        return EmptyString;
    }
}
