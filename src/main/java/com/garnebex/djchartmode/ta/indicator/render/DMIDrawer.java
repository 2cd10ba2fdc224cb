package com.garnebex.djchartmode.ta.indicator.render;

import com.garnebex.res.AppResources;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcore.util.Pair2;
import com.garnebex.djcoreview.ta.param.TAParam_DMI;
import app.chart.ChartSettings;
import app.chart2.VolumeFormatter;

/**
 * DMI 指標
 */

public class DMIDrawer extends PriceGridDrawer
{
    private static String DMIPlusFormatString;// 指标的格式
    private static String DMIMinusFormatString; // 指标的格式
    private static String DMIADXFormatString; // 指标的格式

    public DMIDrawer(ChartSettings settings)
    {
        super(settings);

        initDMIStrings();
    }

    private void initDMIStrings()
    {
        // Only the first string is tested because the three are always set together in this block.
        if (DMIPlusFormatString == null)
        {
            DMIPlusFormatString = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_DMI_Lookup_DIPlus);
            DMIMinusFormatString = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_DMI_Lookup_DIMinus);
            DMIADXFormatString = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_DMI_Lookup_ADX);
        }
    }

    /**
     * 取得格線價格格式
     * @param priceValue 價格
     * @param decimalWeightIndex 權值
     */
    @Override
    protected Pair2<String, String> formatValue(double priceValue, int decimalWeightIndex)
    {
        // Only the first part of the pair carries text; decimalWeightIndex is not used.
        return Pair2.of(VolumeFormatter.formatAmount(priceValue), "");
    }

    /**
     * 顯示Label<br>初始化需要的文字
     * @param line 第幾個字串
     */
    @Override
    public String formatLabel(int line)
    {
        TAParam_DMI param = (TAParam_DMI)mParam;
        int mDay = param.mDay;

        if (line == 0)
            return String.format(DMIPlusFormatString, mDay); // 圖例
        else if (line == 1)
            return String.format(DMIMinusFormatString, mDay);
        else if (line == 2)
            return String.format(DMIADXFormatString, mDay);

        return EmptyString;
    }
}
