/*
 * Two-line renderer for the rate of change and its companion series. Values are formatted as
 * amounts with an empty second part. Names fill two static format strings, loaded once, with the
 * lengths from the TAParam_RC in mParam.
 */
package com.garnebex.djtamodule.ta.indicator;

import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djtamodule.tacoreview.ta.param.TAParam_RC;
import com.tamodule.res.TAResources.IndicatorStringRes;

import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

public class RateOfChangeIndicator extends PriceGridRenderer {
    private static String RCFormatString, ERCFormatString;

    public RateOfChangeIndicator(ChartSettings setting) {
        super(setting);
        RateOfChangeIndicator.this.initFormatStrings();
    }

    /**
     * Both strings are loaded together, guarded only by the first being null.
     */
    private void initFormatStrings() {
        if (RCFormatString == null) {
            RCFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_RC);
            ERCFormatString = ThemeManager.getInstance().getUIText(IndicatorStringRes.string_TAT_ERC);
        }
    }

    @Override
    protected Pair2<String, String> formatValue(double value, int position) {
        // The second element of the pair is always empty.
        return Pair2.of(VolumeFormatter.formatAmount(value), "");
    }


    @Override
    public String getIndicatorName(int position) {
        // mParam must hold a TAParam_RC, otherwise the cast throws.
        TAParam_RC param = (TAParam_RC) mParam;
        int mLENGTH = param.mLENGTH;
        int mLENGTH_ERC = param.mLENGTH_ERC;

        String strTemp = EmptyString;

        // Position 0 uses mLENGTH, position 1 uses mLENGTH_ERC, and any other position gets an
        // empty name.
        if(position == 0)
        {
            strTemp = String.format(RCFormatString, mLENGTH);
        }
        else if(position == 1)
        {
            strTemp = String.format(ERCFormatString, mLENGTH_ERC);
        }

        return strTemp;
    }
}
