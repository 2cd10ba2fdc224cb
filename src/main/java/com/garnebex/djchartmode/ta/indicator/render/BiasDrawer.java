/*
 * Shows a Bias indicator panel with grid values formatted as percentages. Each legend line formats
 * one entry of the parameter's mBIASs array into a shared theme string that is loaded once.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import com.garnebex.res.AppResources;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_Bias;
import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

/**
 * Bias 指標
 */

public class BiasDrawer extends PriceGridDrawer
{
    private static String LookupFormatString; // 指标的格式

    public BiasDrawer(ChartSettings csettings)
    {
        super(csettings);

        initBiasStrings();
    }

    /**
     * Static, so a later construction finds the string already set and skips the theme lookup.
     */
    static private void initBiasStrings()
    {
        if (LookupFormatString == null)
            LookupFormatString = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_BIAS_Lookup);
    }

    /**
     * 取得格線價格格式
     * @param priceValue 價格
     * @param nWeightIndex 權值
     */
    @Override
    protected Pair2<String, String> formatValue(double priceValue, int nWeightIndex)
    {
        return VolumeFormatter.formatPercent(priceValue);
    }

    /**
     * 顯示Label<br>初始化需要的文字
     * @param line 第幾個字串
     */
    @Override
    public String formatLabel(int line)
    {
        TAParam_Bias param = (TAParam_Bias)mParam;

        return String.format(LookupFormatString, param.mBIASs[line]); // 圖例
    }
}
