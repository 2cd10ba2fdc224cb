/*
 * Shows a BR indicator panel with grid values formatted as percentages. The legend comes from one
 * theme format string filled with the day count from the parameters. The string is static, loaded
 * on the first construction and reused by all instances.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import com.garnebex.res.AppResources;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_BR;
import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

/**
 * BR 指標
 */

public class BRDrawer extends PriceGridDrawer
{
    private static String BRFormatString; // 指标的格式

    public BRDrawer(ChartSettings settings)
    {
        super(settings);

        initBRStrings();
    }

    private void initBRStrings()
    {
        if (BRFormatString == null)
        {
            BRFormatString = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_BR_Lookup);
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
        // The line index is ignored, so every line receives the same label carrying the same day
        // count.
        int mDay = ((TAParam_BR)mParam).mDay;

        return String.format(BRFormatString, mDay); // 圖例
    }
}
