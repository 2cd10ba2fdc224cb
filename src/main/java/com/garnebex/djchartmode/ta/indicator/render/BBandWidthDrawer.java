/*
 * Supplies the text for a band-width indicator panel. Grid values are shown as percentages. The
 * legend has two lines: the band period and the EMA frequency, both taken from the indicator's
 * parameters. Both format strings are static, so they are read from the theme once and shared by
 * every instance.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import com.garnebex.res.AppResources;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_BBandWidth;
import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

/**
 * 布林通道寬度指標
 */

public class BBandWidthDrawer extends PriceGridDrawer
{
    private static String BBandWidthFormatString; // 指标的格式
    private static String EMAFormatString;

    public BBandWidthDrawer(ChartSettings settings)
    {
        super(settings);

        initBBandWidthStrings();
    }

    private void initBBandWidthStrings()
    {
        // Only the first string is checked because both are always assigned together in this
        // block.
        if (BBandWidthFormatString == null)
        {
            BBandWidthFormatString = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_BBandWidth) + " ";
            EMAFormatString = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_BBandWidth_EMA);
        }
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
        TAParam_BBandWidth param = (TAParam_BBandWidth)mParam;
        int period = param.m_period;
        int EMA = param.m_maFreq;

        if (line == 0)
            return String.format(BBandWidthFormatString, period);
        else if (line == 1)
            return String.format(EMAFormatString, EMA);

        return EmptyString; // 圖例
    }
}
