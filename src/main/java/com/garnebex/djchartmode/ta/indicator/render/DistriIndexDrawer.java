package com.garnebex.djchartmode.ta.indicator.render;

import com.garnebex.res.AppResources;
import com.garnebex.djcore.theme.ThemeManager;
import com.garnebex.djcoreview.ta.param.TAParam_DistriIndex;
import app.chart.ChartSettings;
import app.pricing.tick.AlternateScaledTickCalculator;
import d.a.b.a.model.IndicatorSeries;

/**
 * 家數指標<br> 副圖
 */
public class DistriIndexDrawer extends MarkerDrawer
{
    protected final String mstrDistriIndex;           // 家數指標
    protected final String mstrMA;  // MA

    public DistriIndexDrawer(ChartSettings csettings)
    {
        super(csettings);

        mstrDistriIndex = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_DistriIndex_OBT);
        mstrMA = ThemeManager.getInstance().getUIText(AppResources.StringRes.string_TAT_DistriIndex_MA);
    }

    /**
     * 建立格線價格的格式器
     */
    @Override
    public void initStrings()
    {
        // Created lazily on the first call, so later calls keep the same formatter.
        if (mPriceGridFormatter == null)
            mPriceGridFormatter = new AlternateScaledTickCalculator(mSymbolInfo);
    }

    /**
     * 顯示的Label
     * @param line 第幾行
     */
    @Override
    public String formatLabel(int line)
    {
        if (line == 0)
        {
            return mstrDistriIndex + " ";
        }
        else if (line == 1)
        {
            int mDay = ((TAParam_DistriIndex)mParam).mDay;
            return String.format(mstrMA, mDay) + " ";
        }

        return EmptyString;
    }

    /**
     * 取得對應line的繪製型態
     * @param line 對照哪一條線
     * @return 繪製的型態
     */
    @Override
    protected DrawType getDrawType(int line)
    {
        // DrawType.none makes MarkerDrawer's getPositionForLine return null, so such a line takes
        // no part in the range extension in hasData.
        if (line == 0)
            return DrawType.bar;
        else if (line == 1)
            return DrawType.line;
        else
            return DrawType.none;
    }

    /**
     * 取得繪製的價格座標
     * @return 繪製的Line的格線
     */
    @Override
    protected IndicatorSeries getPricePosition()
    {
        return mSymbetryPricePostition;
    }
}
