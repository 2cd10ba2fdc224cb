/*
 * Single-series price-grid renderer that shows values as integers with an empty second part and
 * uses the generic default name at every position. A lookup format string is loaded once into a
 * static field by the first instance constructed, and a tick formatter is created lazily.
 */
package com.garnebex.djtamodule.ta.indicator;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.tamodule.res.TAResources.IndicatorStringRes;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import app.chart2.VolumeFormatter;

public class OnBalanceVolumeIndicator extends PriceGridRenderer {
    private static String LookupFormatString;

    public OnBalanceVolumeIndicator(ChartSettings setting) {
        super(setting);
        // Runs on every construction; the null check inside loads the text only once per process.
        OnBalanceVolumeIndicator.this.initFormatStrings();
    }

    private static void initFormatStrings() {
        if (LookupFormatString == null) {
            LookupFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_OBV_Lookup);
        }
    }

    @Override
    public void initLineColors() {
        if (mPriceGridFormatter == null) {
            // Created on the first call and kept afterwards.
            mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
        }
    }

    @Override
    protected Pair2<String, String> formatValue(double value, int position) {
        // Integer formatting; the second element is always empty.
        return Pair2.of(VolumeFormatter.formatInteger(value), "");
    }

    @Override
    public String getIndicatorName(int position) {
        // The same default label is used for every position.
        return ThemeManager.getInstance().getUIText(IndicatorStringRes.string_GEN_Default);
    }

}
