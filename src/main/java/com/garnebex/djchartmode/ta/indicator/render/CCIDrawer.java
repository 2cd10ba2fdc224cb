/*
 * Shows a CCI indicator panel with grid values formatted as amounts. Each legend line formats the
 * matching mDays entry into a format string that is loaded once from the theme and shared by all
 * instances.
 */
package com.garnebex.djchartmode.ta.indicator.render;

import com.garnebex.res.AppResources;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_CCI;
import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

/**
 * CCI 指標
 */

public class CCIDrawer extends PriceGridDrawer
{
    private static String LookupFormatString; // 指标的格式

    public CCIDrawer(ChartSettings csettings)
    {
        super(csettings);

        initCCIStrings();
    }

    static private void initCCIStrings()
    {
        if (LookupFormatString == null)
            LookupFormatString = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_CCI_Lookup);
    }

    /**
     * 取得格線價格格式
     * @param priceValue 價格
     * @param nWeightIndex 權值
     */
    @Override
    protected Pair2<String, String> formatValue(double priceValue, int nWeightIndex)
    {
        // Only the first element of the pair carries text; the second is always empty and
        // nWeightIndex is not used.
        return Pair2.of(VolumeFormatter.formatAmount(priceValue), "");
    }

    /**
     * 顯示Label<br>初始化需要的文字
     * @param line 第幾個字串
     */
    @Override
    public String formatLabel(int line)
    {
        TAParam_CCI param = (TAParam_CCI)mParam;

        return String.format(LookupFormatString, param.mDays[line]); // 圖例
    }
}
