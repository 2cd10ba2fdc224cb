/*
 * Single-series price-grid renderer. Values are formatted as amounts with an empty second part,
 * and every position shows the generic default name. A lookup format string is loaded once into a
 * static field by the first instance constructed.
 */
package com.garnebex.djtamodule.ta.indicator;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.tamodule.res.TAResources.IndicatorStringRes;

import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import app.chart2.VolumeFormatter;

public class NegativeVolumeIndexIndicator extends PriceGridRenderer {
    private static String LookupFormatString;

    public NegativeVolumeIndexIndicator(ChartSettings setting) {
        super(setting);
        // Runs on every construction, but the null check means only the first one loads the text.
        NegativeVolumeIndexIndicator.this.initFormatStrings();
    }

    private static void initFormatStrings() {
        if (LookupFormatString == null) {
            LookupFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_NVI_Lookup);
        }
    }

    @Override
    public void initLineColors() {
        if (mPriceGridFormatter == null) {
            // Created lazily and kept for later calls.
            mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
        }
    }

    @Override
    protected Pair2<String, String> formatValue(double value, int position) {
        // The second element of the pair is always empty.
        return Pair2.of(VolumeFormatter.formatAmount(value), "");
    }


    @Override
    public String getIndicatorName(int position) {
        // The same default label is used for every position.
        return ThemeManager.getInstance().getUIText(IndicatorStringRes.string_GEN_Default);
    }
}
